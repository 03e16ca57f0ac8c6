/*
 * Runs short looping effect animations that are recycled through a static pool. obtain pops the
 * last pooled sprite or builds a new one, then calls setup, which places it at a random offset
 * around a source unit's body and resets frame, lifetime and flags. update steps one frame per
 * call and hands each wrap to onAnimEnd, which rewinds and counts down lifetime until active turns
 * false. release pushes the sprite back for reuse, and loadImages must fill the shared frame
 * arrays before any of them is passed in.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EffectSprite extends Battle
{

    public EffectSprite()
    {
    }

    public final void loadImages()
        throws Exception
    {
        effect2Frames[0] = Image.createImage("/common/atef_2.png");
        effect3Frames[0] = Image.createImage("/common/atef_3.png");
        effect4Frames[0] = Image.createImage("/common/atef_4_1.png");
        effect4Frames[1] = Image.createImage("/common/atef_4_2.png");
        effect5Frames[0] = Image.createImage("/common/atef_5_1.png");
        effect5Frames[1] = Image.createImage("/common/atef_5_2.png");
        effect5Frames[2] = Image.createImage("/common/atef_5_3.png");
        effect6Frames[0] = Image.createImage("/common/atef_6_1.png");
        effect6Frames[1] = Image.createImage("/common/atef_6_2.png");
    }

    public final void release()
    {
        pool.addElement(this);
    }

    public final EffectSprite obtain(Image frames[], Battle source, int lifetime)
    {
        int size;
        EffectSprite s;
        // Taking from the end of the Vector makes reuse last-in first-out and avoids shifting
        // elements.
        if ((size = pool.size()) == 0)
        {
            s = new EffectSprite();
        } else
        {
            s = (EffectSprite)pool.elementAt(size - 1);
            pool.removeElementAt(size - 1);
        }
        s.setup(frames, source, lifetime);
        return s;
    }

    public final void setup(Image frames[], Battle source, int lifetime)
    {
        // Offsets come from the source's current body image, which must be at least 2 pixels wide
        // and high because half of each size is used as a modulus divisor.
        Image imgSrc = source.normalImages[source.currentFrame.bodyImage];
        int w = imgSrc.getWidth();
        int h = imgSrc.getHeight();
        this.frames = frames;
        // place the effect at a random spot around the source's body
        posX = source.posX + StageScreen2.instance.random.nextInt() % (w >> 1);
        posY = source.posY + 1;
        // nextInt can be negative, so the remainder spans both sides: for h = 40 the height lands
        // between source.height - 39 and source.height - 1.
        height = (source.height - (h >> 1)) + StageScreen2.instance.random.nextInt() % (h >> 1);
        frame = 0;
        this.lifetime = lifetime;
        active = true;
        dying = false;
        // Every frame is drawn with the first frame's half sizes.
        halfWidth = frames[0].getWidth() >> 1;
        halfHeight = frames[0].getHeight() >> 1;
    }

    public final void moveByFrame()
    {
    }

    public final void update()
    {
        frame++;
        // Checking before paint keeps frame a valid index, since onAnimEnd sets it back to 0.
        if (frame >= frames.length)
            onAnimEnd(0);
    }

    public final void drawShadow(Graphics g, int color)
    {
    }

    public final void paint(Graphics g)
    {
        StageScreen2.instance.clipScreen(g);
        // The anchor is top-left, so subtracting the half sizes centres the frame on the position.
        g.drawImage(frames[frame], (viewOffsetX + posX) - halfWidth, (posY + height) - halfHeight, Graphics.TOP | Graphics.LEFT);
    }

    public final void act()
    {
    }

    public final void onAnimEnd(int anim)
    {
        frame = 0;
        // lifetime counts whole loops: with 3 frames and lifetime 2 the sixth update clears
        // active, while a lifetime of 0 or less never counts down.
        if (lifetime > 0)
        {
            lifetime--;
            if (lifetime == 0)
                if (active)
                    active = false;
        }
    }

    public Image frames[];
    public int frame;
    public int lifetime;
    private static Vector pool = new Vector();
    public static Image effect2Frames[] = new Image[1];
    public static Image effect3Frames[] = new Image[1];
    public static Image effect4Frames[] = new Image[2];
    public static Image effect5Frames[] = new Image[3];
    public static Image effect6Frames[] = new Image[2];
    public int halfWidth;
    public int halfHeight;
}
