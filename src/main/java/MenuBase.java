/*
 * Base for full-screen menus. onEnter makes the list start at y 1 and span the full 208-px height,
 * draw clears the background before the parent draws, and the exit key returns to the title
 * screen.
 */
import javax.microedition.lcdui.Graphics;

public class MenuBase extends MenuScreen2 {

    public void onEnter() {
        super.onEnter();
        listHeight = 208;
        listTop = 1;
    }

    public void draw(Graphics g) {
        GameCanvas.instance.fillBackground(g, 0);
        super.draw(g);
    }

    public void onKeyPressed(int key) {
        if (GameCanvas.instance.isExitKey(key)) {
            setNextScreen(GameCanvas.instance.titleScreen);
        }
    }

    /**
     * The item offset is returned unchanged from highlightY.
     */
    public int itemY() {
        return highlightY;
    }
}
