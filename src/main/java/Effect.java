/*
 * Pooled sprite effects built from one template that loads the shared images and sequences. spawn
 * takes an instance from a static pool, or makes a new one, copies the template into it, places it
 * and starts an animation; release puts it back in the pool. onAnimEnd loops the animation, chains
 * 5 into 6 and ends the effect when its timer runs out. act turns animations 7 and 8 into coin
 * pickups when they touch the hero, and animation 9 draws extra bars under the sprite.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Effect extends Battle
{
    /**
     * Shared by every Effect: release pushes onto it and obtain takes the most recently released
     * one, so instances are reused last-in first-out.
     */
    private static Vector pool;
    /**
     * Number of animation ends left before onAnimEnd deactivates the effect; 0 or a negative value
     * means the animation keeps looping.
     */
    public int timer;
    
    static {
        Effect.pool = new Vector();
    }
    
    public final void loadSprites() throws Exception {
        super.loadImages("sprite/ef", 20, 6);
        super.loadSequences("/sprite/ef.cif");
    }
    
    /**
     * Takes a copy of this template effect at (x, y) running animation animIndex for timer cycles.
     */
    public final Effect spawn(final int animIndex, final int x, final int y, final int timer) {
        final Effect effect;
        (effect = this.obtain()).setPosition(x, y);
        effect.start(animIndex, timer);
        effect.moveByFrame();
        return effect;
    }
    
    public final void release() {
        Effect.pool.addElement(this);
    }
    
    // Reuses a pooled effect when one is available.
    public final Effect obtain() {
        Effect instance;
        final int size;
        if ((size = Effect.pool.size()) == 0) {
            instance = new Effect();
        }
        else {
            instance = (Effect)Effect.pool.elementAt(size - 1);
            Effect.pool.removeElementAt(size - 1);
        }
        this.copyTo(instance);
        return instance;
    }
    
    /**
     * Left empty, so calls to translate never move an effect.
     */
    public final void translate(final int dx, final int dy, final int dh) {
    }
    
    public final void drawShadow(final Graphics graphics, final int color) {
        if (super.animIndex == 9) {
            super.drawShadow(graphics, color);
        }
    }
    
    public final void paint(final Graphics graphics) {
        if (super.animIndex == 9) {
            StageScreen2.instance.clipScreen(graphics);
            if (super.frameIndex == 0) {
                graphics.setColor(13421776);
                // Only x gets SpriteActor.viewOffsetX added; y is used unshifted.
                graphics.fillRect(super.posX + SpriteActor.viewOffsetX - 6, super.posY - 148 - 75, 12, 148);
                graphics.setColor(16777215);
                graphics.fillRect(super.posX + SpriteActor.viewOffsetX - 3, super.posY - 148 - 75, 6, 148);
            }
            else if (super.frameIndex == 1) {
                graphics.setColor(13421776);
                graphics.fillRect(super.posX + SpriteActor.viewOffsetX - 6, super.posY - 148 - 30, 12, 148);
                graphics.setColor(16777215);
                graphics.fillRect(super.posX + SpriteActor.viewOffsetX - 3, super.posY - 148 - 30, 6, 148);
            }
            else if (super.frameIndex == 2) {
                graphics.setColor(16777215);
                graphics.fillRect(super.posX + SpriteActor.viewOffsetX - 1, super.posY - 208 - 5, 2, 208);
            }
        }
        super.paint(graphics);
    }
    
    public final void start(final int animIndex, final int timer) {
        super.setAnimation(animIndex);
        super.moveByFrame();
        this.timer = timer;
        super.direction = 1;
        super.active = true;
        super.dying = false;
    }
    
    /**
     * Runs when an animation finishes, and height is cleared in every case. Example: an effect
     * spawned with timer 2 on a looping animation ends twice, timer goes 2, 1, 0, and the second
     * end deactivates it.
     */
    public final void onAnimEnd(final int anim) {
        super.height = 0;
        if (anim == 5) {
            // Outside the final stage, animation 5 hands over to 6 and returns before the timer
            // countdown.
            if (!StageScreen2.instance.isFinalStage()) {
                super.setAnimation(6);
                return;
            }
            super.active = false;
        }
        else if (anim == 6) {
            // When animation 6 ends, the hero is put back on the stage and the effect ends.
            StageScreen2.instance.addActor(StageScreen2.instance.hero);
            super.active = false;
        }
        else {
            super.setAnimation(anim);
        }
        if (this.timer > 0 && --this.timer == 0 && super.active) {
            super.active = false;
        }
    }
    
    public final void act() {
        // Only animations 7 and 8 can be collected, and only on a frame whose hit boxes touch the
        // current actor.
        if (Battle.updatesEnabled && (super.animIndex == 7 || super.animIndex == 8) && super.currentFrame.hasHitBoxes && this.collides(StageScreen2.instance.hero)) {
            if (super.animIndex == 8) {
                GameState.coins += 5;
            }
            else {
                ++GameState.coins;
            }
            StageScreen2.instance.updateHudStrings();
            // With timer 1, the next animation end deactivates the pickup.
            this.timer = 1;
            if (GameState.musicOn) {
                MusicPlayer.play(2);
            }
        }
    }
}
