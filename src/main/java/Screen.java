/*
 * Base screen with empty hooks. GameCanvas2.setScreen calls onExit on the old screen and onEnter
 * on the new one, paint reaches draw, and key events reach the key hooks.
 */
import javax.microedition.lcdui.Graphics;

public class Screen
{
    public int state;
    
    public void onEnter() {
    }
    
    public void onExit() {
    }
    
    public void draw(final Graphics graphics) {
    }
    
    public void onKeyPressed(final int key) {
    }
    
    public void onKeyReleased(final int key) {
    }
    
    public final String toString() {
        return new StringBuffer().append("Screen ").append(this.getClass().toString()).toString();
    }
}
