/*
 * Draws one side-scrolling background layer: a fixed top image, a bottom image repeated
 * horizontally at tileY, and placed objects, all taken from a static image cache shared by every
 * layer. loadImages must run before draw, filling the cache slots listed in imageIndices and
 * picking topImage and tileImage from them; releaseImages empties the whole cache.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A single scrolling background layer assembled from a shared Image cache
// via tiles, objects, and top image markers.
public final class MapLayer {
    public int baseY;
    // On disk: 1B per index; negative means none.
    public int topImageIndex;
    public int bottomImageIndex;
    public int imageCount;
    public int[] imageIndices;
    public int objectCount;
    public int[] objectX;
    public int[] objectY;
    public int[] objectImageIds;
    public Image topImage;
    public Image tileImage;
    public int tileY;

    // ---- shared image cache (all layers reference the same Image objects) ----
    public static final String[] imagePaths = {"/map/1_background",   // 0
        	"/map/1_ground",        // 1
        	"/map/1_object_0",      // 2
        	"/map/1_object_1",      // 3
        	"/map/1_object_2",      // 4
        	"/map/2_ground",        // 5
        	"/map/2_object_2",      // 6
        	"/map/2_object_1",      // 7
        	"/map/3_object_1_1",    // 8
        	"/map/3_object_1_2",    // 9
        	"/map/3_object_1_3",    // 10
        	"/map/3_object_1_4",    // 11
        	"/map/3_object_3_1",    // 12
        	"/map/3_object_3_2",    // 13
        	"/map/3_object_3_3",    // 14
        	"/map/3_pattern_back_1",// 15
        	"/map/3_pattern_back_2",// 16
        	"/map/4_ground",        // 17
        	"/map/4_object_1",      // 18
        	"/map/4_object_2",      // 19
        	"/map/5_ground",        // 20
        	"/map/5_object_1",      // 21
        	"/map/2_object_0",      // 22
        	"/map/5_object_3",      // 23
        	"/map/2_object_7",      // 24
        	"/map/4_object_1_1"     // 25
        };
    public static Image[] imageCache = new Image[imagePaths.length];

    public final void loadImages() throws Exception {
        // Only this palette's slots are loaded, so the top, bottom and object image ids must be in
        // the palette or already cached by another layer.
        for (int i = 0; i < imageCount; i++)
            imageCache[imageIndices[i]] = Image.createImage(imagePaths[imageIndices[i]]);
        if (topImageIndex >= 0) topImage = imageCache[topImageIndex];
        if (bottomImageIndex >= 0) tileImage = imageCache[bottomImageIndex];
        // Puts the tile's bottom edge on baseY: baseY 180 with a 40-pixel tile gives tileY 140.
        tileY = baseY - tileImage.getHeight();
    }

    public final void releaseImages() {
        topImage = null;
        tileImage = null;
        // The whole shared cache is cleared, not just this layer's slots, so any layer must call
        // loadImages again before drawing.
        for (int i = 0; i < imageCache.length; i++) {
            imageCache[i] = null;
        }
    }

    public final void draw(Graphics g, int scrollX, int clipLeft, int clipRight) {
        // Clears the clip area with whatever colour is currently set.
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        if (topImage != null) {
            g.drawImage(topImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        if (tileImage != null) {
            int tw = tileImage.getWidth();
            int x = 0;
            while (x < clipLeft - tw) x += tw;
            while (x < clipRight) {
                g.drawImage(tileImage, x + scrollX, tileY, Graphics.LEFT | Graphics.TOP);
                x += tw;
            }
        }
        for (int i = 0; i < objectCount; i++) {
            Image img = imageCache[objectImageIds[i]];
            // Objects are drawn only when their horizontal span overlaps clipLeft..clipRight;
            // positions are layer coordinates shifted by scrollX.
            if (objectX[i] + img.getWidth() > clipLeft && objectX[i] < clipRight)
                g.drawImage(img, objectX[i] + scrollX, objectY[i], Graphics.LEFT | Graphics.TOP);
        }
    }
}
