/*
 * Draws text glyphs cut from one horizontal strip image. load stores the strip and each glyph's
 * width, and computes where each glyph starts. drawGlyph clips to one glyph's cell and shifts the
 * strip left so only that glyph shows, returning its advance width. load must run before the other
 * methods, which read its arrays.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont {
	public short[] glyphWidths;
	public short[] glyphOffsets;
	public int glyphHeight;
	public Image image;

	public final void load(final Image image, final short[] glyphWidths) {
		this.image = image;
		this.glyphWidths = glyphWidths;
		this.glyphHeight = image.getHeight();
		// each glyph starts where the previous one ends in the strip image
		glyphOffsets = new short[glyphWidths.length];
		for (int i = 0; i < glyphWidths.length - 1; i++) {
			// Offsets are running sums of the widths before each glyph, with glyphOffsets[0] left
			// at its default 0; widths {3,5,4} give offsets {0,3,8}.
			glyphOffsets[i + 1] = (short) (glyphOffsets[i] + glyphWidths[i]);
		}
	}

	public final int drawGlyph(final Graphics g, final int x, final int y,
			final int glyphIndex) {
		int glyphW;
		if (glyphIndex >= this.glyphWidths.length) {
			glyphW = 0;
		} else {
			g.setClip(x, y, this.glyphWidths[glyphIndex], this.glyphHeight);
			g.drawImage(this.image, x - this.glyphOffsets[glyphIndex], y, Graphics.TOP | Graphics.LEFT);
			glyphW = this.glyphWidths[glyphIndex];
		}

		return glyphW;
	}

	public final int glyphWidth(final int glyphIndex) {
		return glyphIndex >= this.glyphWidths.length || glyphIndex < 0 ? 0 : this.glyphWidths[glyphIndex];
	}
}
