/*
 * Holds the state of an animated actor: position and height, facing, body and effect images, and
 * frame sequences parsed from a binary resource. update advances one frame of the current
 * sequence. At the sequence end it starts the next queued animation, or calls onAnimEnd, which by
 * default returns to idle. moveByFrame applies each frame's movement, clamped to static bounds
 * shared by all actors. paintFrame draws back effect pieces, then the body, then front pieces,
 * flipping them column by column when facing left. Animation and drawing read the sequences and
 * images, so loadImages and loadSequences come first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteActor
{
    public SpriteActor() {
        this.idleAnim = 0;
        this.animIndex = 0;
        this.frameIndex = 0;
        this.queueSize = 0;
        // Up to five animations can wait; further queueAnim calls are dropped.
        this.animQueue = new int[5];
        this.name = "";
        // The reach range starts inverted so the first hit box read sets both ends.
        this.minReach = 1000;
        this.maxReach = 0;
    }
    
    /**
     * Also faces right, clears height and queue, and restarts at idle only when sequences are
     * loaded.
     */
    public final void setPosition(final int x, final int y) {
        this.posX = x;
        this.posY = y;
        this.height = 0;
        this.direction = 1;
        if (this.sequences != null) {
            this.restart();
        }
        // restart already clears the queue through setAnimation; this line covers the case where
        // sequences are null.
        this.queueSize = 0;
    }
    
    /**
     * Shares, rather than duplicates, the image arrays and sequences, so both actors use the same
     * objects; position, animation and queue state stay as they were.
     */
    public final void copyTo(final SpriteActor target) {
        target.name = this.name;
        target.normalImages = this.normalImages;
        target.mirroredImages = this.mirroredImages;
        target.normalEffectImages = this.normalEffectImages;
        target.mirroredEffectImages = this.mirroredEffectImages;
        target.sequences = this.sequences;
        target.minReach = this.minReach;
        target.maxReach = this.maxReach;
    }
    
    /**
     * After this, animation and drawing need a fresh load.
     */
    public final void releaseImages() {
        this.normalImages = null;
        this.mirroredImages = null;
        this.normalEffectImages = null;
        this.mirroredEffectImages = null;
        this.sequences = null;
    }
    
    /**
     * Returns false when the sequence wraps, with frameIndex back at 0 and currentFrame set to
     * frame 0; a 3-frame sequence gives indices 1, 2, then 0 and false.
     */
    private boolean advanceFrame(final ItemArray sequence) {
        if (++this.frameIndex >= sequence.items.length) {
            this.frameIndex = 0;
            this.currentFrame = this.sequences[this.animIndex].get(this.frameIndex);
            return false;
        }
        this.currentFrame = this.sequences[this.animIndex].get(this.frameIndex);
        return true;
    }
    
    public final void restart() {
        this.setAnimation(this.idleAnim);
    }
    
    public final void resetOffset(final int anim) {
        // The index is ignored; only height is cleared.
        this.height = 0;
    }
    
    public void onAnimEnd(final int anim) {
        this.restart();
        this.height = 0;
    }
    
    public void setAnimation(final int animIndex) {
        // Out-of-range indices change nothing.
        if (animIndex < 0 || animIndex >= this.sequences.length) {
            return;
        }
        // Starting an animation directly drops any queued ones.
        this.queueSize = 0;
        this.animIndex = animIndex;
        this.frameIndex = 0;
        this.currentFrame = this.sequences[this.animIndex].get(this.frameIndex);
        this.resetOffset(this.animIndex);
    }
    
    /**
     * Returns the last queued animation, which plays last, or else the current one; playing 10
     * with 11 queued gives 11.
     */
    public final int getCurrentAnim() {
        if (this.queueSize > 0) {
            return this.animQueue[this.queueSize - 1];
        }
        return this.animIndex;
    }
    
    public void queueAnim(final int animation) {
        if (animation < 0 || animation >= this.sequences.length) {
            return;
        }
        // From idle the new animation starts at once; otherwise it waits in the queue.
        if (this.animIndex == this.idleAnim) {
            this.setAnimation(animation);
            return;
        }
        if (this.queueSize < this.animQueue.length) {
            this.animQueue[this.queueSize++] = animation;
        }
    }
    
    /**
     * Bounds are static, so one call applies to every actor.
     */
    public static final void setBounds(final int left, final int top, final int right, final int bottom) {
        SpriteActor.minX = left;
        SpriteActor.minY = top;
        SpriteActor.maxX = right;
        SpriteActor.maxY = bottom;
    }
    
    /**
     * x and y are clamped to the shared bounds; height is not clamped.
     */
    public void translate(final int dx, final int dy, final int dh) {
        this.posX += dx;
        this.posY += dy;
        this.height += dh;
        if (this.posX < SpriteActor.minX) {
            this.posX = SpriteActor.minX;
        }
        if (this.posX > SpriteActor.maxX) {
            this.posX = SpriteActor.maxX;
        }
        if (this.posY < SpriteActor.minY) {
            this.posY = SpriteActor.minY;
        }
        if (this.posY > SpriteActor.maxY) {
            this.posY = SpriteActor.maxY;
        }
    }
    
    public void moveByFrame() {
        // moveX is mirrored by direction, ground y never changes here, and moveHeight is added to
        // height.
        this.translate(this.currentFrame.moveX * this.direction, 0, this.currentFrame.moveHeight);
    }
    
    public void update() {
        if (!this.advanceFrame(this.sequences[this.animIndex])) {
            if (this.queueSize > 0) {
                // setAnimation clears queueSize, so it is saved and restored before the front
                // entry is removed: with queue [11, 12], 11 starts, the size drops to 1 and 12
                // moves to the front.
                int queueSize = this.queueSize;
                this.setAnimation(this.animQueue[0]);
                this.queueSize = queueSize;
                if (--this.queueSize > 0) {
                    System.arraycopy(this.animQueue, 1, this.animQueue, 0, this.queueSize);
                }
                this.resetOffset(this.animIndex);
                return;
            }
            // With an empty queue, onAnimEnd decides what follows.
            this.onAnimEnd(this.animIndex);
        }
    }
    
    public void paint(final Graphics graphics) {
        // viewOffsetX shifts every actor sideways; height is added to y, so a negative height
        // draws the sprite higher.
        this.paintFrame(graphics, this.posX + SpriteActor.viewOffsetX, this.posY + this.height);
    }
    
    // Draws the image flipped horizontally, one pixel column at a time.
    public final void drawMirrored(final Image image, final Graphics graphics, final int x, final int y, final int anchor) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(255);
        final int width = image.getWidth();
        final int height = image.getHeight();
        // Each pass clips to column x+i and draws the image from x + 2i - width + 1, so that
        // column shows source column width-1-i: with width 4, column x shows source column 3 and
        // column x+3 shows column 0.
        for (int i = 0; i < width; ++i) {
            graphics.setClip(x + i, y, 1, height);
            graphics.drawImage(image, x + i + i - width + 1, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    public void paintFrame(final Graphics graphics, final int x, final int y) {
        // bodyAlt and effectAlt swap which array each direction uses.
        final Image[] bodyImages = this.currentFrame.bodyAlt ? ((this.direction != 1) ? this.normalImages : this.mirroredImages) : ((this.direction != 1) ? this.mirroredImages : this.normalImages);
        final Image[] effectImages = this.currentFrame.effectAlt ? ((this.direction != 1) ? this.normalEffectImages : this.mirroredEffectImages) : ((this.direction != 1) ? this.mirroredEffectImages : this.normalEffectImages);
        // The anchor depends on direction but only right-facing draws pass it to drawImage.
        final int anchor = (this.direction == 1) ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.RIGHT;
        for (int i = 0; i < this.currentFrame.subCount; ++i) {
            // Back pieces are drawn only when their image index falls inside the effect array.
            if (!this.currentFrame.frontLayer[i] && this.currentFrame.subImage[i] >= 0 && this.currentFrame.subImage[i] < effectImages.length) {
                graphics.setClip(0, 0, 176, 208);
                if (this.direction == 1) {
                    graphics.drawImage(effectImages[this.currentFrame.subImage[i]], x + this.currentFrame.subX[i] * this.direction, y + this.currentFrame.subY[i], anchor);
                }
                else {
                    // Facing left, x is moved left by the image width so the flipped piece ends
                    // where the offset points: x 100, subX 10, width 16 gives a left edge of 74.
                    this.drawMirrored(effectImages[this.currentFrame.subImage[i]], graphics, x + this.currentFrame.subX[i] * this.direction - effectImages[this.currentFrame.subImage[i]].getWidth(), y + this.currentFrame.subY[i], anchor);
                }
            }
        }
        // The body lies between the back and front pieces.
        graphics.setClip(0, 0, 176, 208);
        if (this.direction == 1) {
            graphics.drawImage(bodyImages[this.currentFrame.bodyImage], x + this.currentFrame.bodyX * this.direction, y + this.currentFrame.bodyY, anchor);
        }
        else {
            this.drawMirrored(bodyImages[this.currentFrame.bodyImage], graphics, x + this.currentFrame.bodyX * this.direction - bodyImages[this.currentFrame.bodyImage].getWidth(), y + this.currentFrame.bodyY, anchor);
        }
        for (int j = 0; j < this.currentFrame.subCount; ++j) {
            if (this.currentFrame.frontLayer[j]) {
                graphics.setClip(0, 0, 176, 208);
                if (this.direction == 1) {
                    graphics.drawImage(effectImages[this.currentFrame.subImage[j]], x + this.currentFrame.subX[j] * this.direction, y + this.currentFrame.subY[j], anchor);
                }
                else {
                    this.drawMirrored(effectImages[this.currentFrame.subImage[j]], graphics, x + this.currentFrame.subX[j] * this.direction - effectImages[this.currentFrame.subImage[j]].getWidth(), y + this.currentFrame.subY[j], anchor);
                }
            }
        }
    }
    
    public final void loadImages(final String path, final int bodyCount, final int effectCount) throws Exception {
        // Image indices run on through the pack: 22 body and 20 effect images read 0 to 21, then
        // 22 to 41.
        final PackFile packFile = new PackFile(path);
        packFile.compressed = true;
        int index = 0;
        this.normalImages = new Image[bodyCount];
        this.mirroredImages = new Image[bodyCount];
        for (int i = 0; i < bodyCount; ++i) {
            this.normalImages[i] = packFile.getImage(index++).toImage();
            // Both arrays hold the same Image objects; flipping happens at draw time in
            // drawMirrored.
            this.mirroredImages[i] = this.normalImages[i];
        }
        this.normalEffectImages = new Image[effectCount];
        this.mirroredEffectImages = new Image[effectCount];
        for (int j = 0; j < effectCount; ++j) {
            this.normalEffectImages[j] = packFile.getImage(index++).toImage();
            this.mirroredEffectImages[j] = this.normalEffectImages[j];
        }
    }
    
    public final void loadSequences(final String path) throws Exception {
        final byte[] resource;
        // A missing resource leaves the current sequences in place.
        if ((resource = ResourceLoader.readResource(path)) == null) {
            return;
        }
        // Byte 0 is the sequence count; each sequence has a frame-count byte and then its frames,
        // and every field read first advances pos.
        int pos = 1;
        final byte sequenceCount;
        // Counts are signed bytes, so a count byte above 127 reads as negative.
        final ItemArray[] sequences = new ItemArray[sequenceCount = resource[0]];
        for (int i = 0; i < sequenceCount; ++i) {
            sequences[i] = new ItemArray(resource[pos]);
            for (int j = 0; j < sequences[i].items.length; ++j) {
                // The frame is built from its flags byte, whose six low bits select the optional
                // blocks read below.
                final Frame frame = new Frame(resource[++pos]);
                sequences[i].items[j] = frame;
                frame.hasSubFrames = ((frame.flags & 0x1) != 0);
                frame.effectAlt = ((frame.flags & 0x2) != 0);
                frame.bodyAlt = ((frame.flags & 0x4) != 0);
                frame.hasBodyBoxes = ((frame.flags & 0x8) != 0);
                frame.hasHitBoxes = ((frame.flags & 0x10) != 0);
                frame.hasTags = ((frame.flags & 0x20) != 0);
                final byte moveX = resource[++pos];
                final byte moveY = resource[++pos];
                frame.bodyImage = resource[++pos];
                final byte bodyX = resource[++pos];
                final byte bodyY = resource[++pos];
                // movement is taken relative to the previous frame's body offset
                frame.moveX = moveX + bodyX - ((j == 0) ? bodyX : (-sequences[i].items[j - 1].bodyX));
                frame.moveHeight = moveY + bodyY - ((j == 0) ? bodyY : (-sequences[i].items[j - 1].bodyY));
                // Offsets are stored negated and serve as the origin for every box and sub-image
                // position below.
                frame.bodyX = -bodyX;
                frame.bodyY = -bodyY;
                final int originX = -bodyX;
                final int originY = -bodyY;
                if (frame.hasBodyBoxes) {
                    final byte count = frame.byteBoxCount = resource[++pos];
                    frame.byteX1 = new byte[count];
                    frame.byteY1 = new byte[count];
                    frame.byteX2 = new byte[count];
                    frame.byteY2 = new byte[count];
                    for (int k = 0; k < count; ++k) {
                        // Each coordinate is a little-endian 16-bit value plus the origin,
                        // narrowed to a byte, so results outside -128..127 wrap.
                        frame.byteX1[k] = (byte)(originX + ResourceLoader.readShortLE(resource[++pos], resource[++pos]));
                        frame.byteY1[k] = (byte)(originY + ResourceLoader.readShortLE(resource[++pos], resource[++pos]));
                        frame.byteX2[k] = (byte)(originX + ResourceLoader.readShortLE(resource[++pos], resource[++pos]));
                        frame.byteY2[k] = (byte)(originY + ResourceLoader.readShortLE(resource[++pos], resource[++pos]));
                    }
                }
                else {
                    frame.byteBoxCount = 0;
                }
                if (frame.hasHitBoxes) {
                    final byte count = frame.boxCount = resource[++pos];
                    frame.x1 = new short[count];
                    frame.y1 = new short[count];
                    frame.x2 = new short[count];
                    frame.y2 = new short[count];
                    for (int k = 0; k < count; ++k) {
                        // Hit boxes keep 16-bit coordinates.
                        frame.x1[k] = (short)(originX + ResourceLoader.readShortLE(resource[++pos], resource[++pos]));
                        frame.y1[k] = (short)(originY + ResourceLoader.readShortLE(resource[++pos], resource[++pos]));
                        frame.x2[k] = (short)(originX + ResourceLoader.readShortLE(resource[++pos], resource[++pos]));
                        frame.y2[k] = (short)(originY + ResourceLoader.readShortLE(resource[++pos], resource[++pos]));
                        final short x2 = frame.x2[k];
                        // minReach and maxReach track only the x2 edges of the short boxes, across
                        // every frame of every sequence. Starting at 1000 and 0 means the first
                        // box always replaces both.
                        if (this.minReach > x2) {
                            this.minReach = x2;
                        }
                        if (this.maxReach < x2) {
                            this.maxReach = x2;
                        }
                    }
                }
                else {
                    frame.boxCount = 0;
                }
                if (frame.hasSubFrames) {
                    // low 3 bits hold the count; a set bit from bit 7 downwards puts that sub-image behind the body
                    final byte subFlags = resource[++pos];
                    final int subCount = subFlags & 0x7;
                    frame.subCount = (byte) subCount;
                    frame.subX = new short[subCount];
                    frame.subY = new short[subCount];
                    frame.subImage = new byte[subCount];
                    frame.frontLayer = new boolean[subCount];
                    // The mask starts at bit 7: subFlags 0x82 gives two pieces, the first behind
                    // the body (bit 7 set) and the second in front (bit 6 clear).
                    int mask = 128;
                    for (int k = 0; k < subCount; ++k) {
                        frame.frontLayer[k] = ((subFlags & mask) == 0);
                        frame.subX[k] = (short)(originX + ResourceLoader.readShortLE(resource[++pos], resource[++pos]));
                        frame.subY[k] = (short)(originY + ResourceLoader.readShortLE(resource[++pos], resource[++pos]));
                        frame.subImage[k] = resource[++pos];
                        mask >>= 1;
                    }
                }
                else {
                    frame.subCount = 0;
                }
                if (frame.hasTags) {
                    // Tags are kept as raw bytes.
                    final byte count = frame.tagCount = resource[++pos];
                    frame.tags = new byte[count];
                    for (int k = 0; k < count; ++k) {
                        frame.tags[k] = resource[++pos];
                    }
                }
                else {
                    frame.tagCount = 0;
                }
            }
            // pos sits on the last byte read, so one step lands on the next sequence's count byte.
            ++pos;
        }
        // Sequences are replaced only after the whole parse, so an exception partway through
        // leaves the previous set.
        this.sequences = sequences;
    }
    
    public String name = "";
    public Image[] normalImages;
    public Image[] mirroredImages;
    public Image[] normalEffectImages;
    public Image[] mirroredEffectImages;
    public ItemArray[] sequences;
    public Frame currentFrame;
    public int animIndex;
    public int frameIndex;
    public int posX;
    public int posY;
    public int height;
    public int direction;
    public boolean active;
    public int minReach;
    public int maxReach;
    public int idleAnim;
    public int[] animQueue;
    public int queueSize;
    /**
     * These statics are shared by every actor: the horizontal view shift and the movement bounds.
     */
    public static int viewOffsetX;
    public static int minX;
    public static int minY;
    public static int maxX;
    public static int maxY;
}
