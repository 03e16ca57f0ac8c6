/*
 * A zone that reacts to an actor standing in it. activate places the effect and starts idle
 * animation 3. updateTouch switches to animation 4, with sound 3, when the actor's position enters
 * the zone, and back to 3 when it leaves. createEffect must run first, since effect is null until
 * then.
 */
import javax.microedition.lcdui.Graphics;

public final class TouchZone
{
    public int centerY;
    public Effect effect;
    public boolean touching;
    public boolean active;
    public int centerX;
    
    public TouchZone() {
        this.touching = false;
        this.active = false;
    }
    
    public final void createEffect() throws Exception {
        this.effect = StageScreen2.instance.effects.obtain();
    }
    
    public final void draw(final Graphics graphics) {
        if (!this.active) {
            return;
        }
        this.effect.moveByFrame();
        this.effect.paint(graphics);
        this.effect.update();
    }
    
    public final void updateTouch(final Battle battle) {
        this.touching = false;
        if (!this.active) {
            return;
        }
        this.touching = true;
        // The zone spans 13 pixels on each side of centerX and 7 above and below centerY, edges
        // included. Centered at (100, 50), a position of (113, 57) touches and (114, 50) does not.
        if (battle.posX < this.centerX - 13 || battle.posX > this.centerX + 13 || battle.posY < this.centerY - 7 || battle.posY > this.centerY + 7) {
            this.touching = false;
        }
        if (this.touching) {
            if (this.effect.animIndex == 3) {
                if (GameState.musicOn) {
                    MusicPlayer.play(3);
                }
                this.effect.start(4, -1);
            }
        }
        else if (this.effect.animIndex == 4) {
            this.effect.start(3, -1);
        }
    }
    
    public final void activate(final int x, final int y) {
        this.active = true;
        this.centerX = x;
        this.centerY = y;
        this.effect.setPosition(x, y);
        this.effect.start(3, -1);
    }
}
