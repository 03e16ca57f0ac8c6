/*
 * Draws text from a strip of glyph images held in an ImageFont and measures it. Each character
 * maps to a glyph index. Codes up to 160 are offset from firstChar, with a to z folded onto the
 * capitals. Codes above 160 go through a fixed lookup table. Space and tilde only advance the pen.
 * drawCharColored and charWidth apply the same width rules, so measuring and drawing stay in step.
 * The string, multi-line and word-wrap methods are built on these two. load must run before any
 * drawing, because every width and height comes from the loaded glyphs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	/**
	 * Source of every glyph width, glyph height and blit used here. lineHeight is its glyphHeight.
	 */
	public ImageFont glyphs = new ImageFont();
	/**
	 * Code of the character stored at glyph index 0. Subtracting it from a character code gives
	 * that character's glyph index.
	 */
	public int firstChar;

	/**
	 * Must be called before any draw or measure call. glyphWidths is handed on to the ImageFont,
	 * and the widths become the advances returned by charWidth and drawChar.
	 */
	final public void load(Image image, char firstChar, short[] glyphWidths) {
		this.firstChar = firstChar;
		this.glyphs.load(image, glyphWidths);
	}

	final public int drawChar(Graphics g, char c, int x, int y) {
		return this.drawCharColored(g, c, x, y, -1);
	}

	/**
	 * Returns the horizontal advance, without letter spacing. A color of -1 draws no background.
	 * Any other color first fills a box one pixel larger than the glyph on every side.
	 */
	final public int drawCharColored(Graphics g, char c, int x, int y,
			int color) {
		int advance = 0;
		if (c != ' ' && c <= 160) {
			// With firstChar 33, 'a' (97) gives 64, and the shift below makes that 32, the same
			// index as 'A' (65 - 33). Lowercase letters therefore reuse the uppercase glyphs.
			int glyphIndex = c - this.firstChar;
			if (c > 96 && c < 123) {
				glyphIndex -= 32;
			}

			// Tilde draws nothing and advances 2, the same value charWidth gives it.
			if (c == 126) {
				return 2;
			}

			advance = this.glyphs.glyphWidth(glyphIndex);
			if (color != -1) {
				g.setClip(0, 0, 176, 208);
				g.setColor(color);
				g.fillRect(x - 1, y - 1 - Draw.baseY, advance + 2, this.glyphs.glyphHeight + 2);
			}

			// A zero-width glyph is still measured but not blitted.
			if (advance > 0) {
				this.glyphs.drawGlyph(g, x, y - Draw.baseY, glyphIndex);
			}
		} else if (c > 160) {
			int fallbackIndex = this.glyphIndex(c);
			advance = this.glyphs.glyphWidth(fallbackIndex);
			if (color != -1) {
				g.setClip(0, 0, 176, 416);
				g.setColor(color);
				g.fillRect(x - 1, y - 1 - Draw.baseY, advance + 2, this.glyphs.glyphHeight + 2);
			}

			this.glyphs.drawGlyph(g, x, y - Draw.baseY, fallbackIndex);
		} else {
			// Reached only for a space, which advances 2 pixels and draws nothing.
			advance = 2;
		}

		return advance;
	}

	/**
	 * Maps a character above 160 to a glyph index. Listed characters return their table value
	 * minus 30, so 'é' gives 100 - 94 + 64 = 70. Unlisted characters return 120 as is.
	 */
	private int glyphIndex(char c) {
		int glyphCode = 0;
		switch(c) {
		case '¡':
			glyphCode = 115;
			break;
		case '©':
			glyphCode = 120;
			break;
		case '°':
			glyphCode = 122;
			break;
		case 'º':
			glyphCode = 123;
			break;
		case '¿':
			glyphCode = 124;
			break;
		case 'À':
			glyphCode = 97;
			break;
		case 'Á':
			glyphCode = 103;
			break;
		case 'Ä':
			glyphCode = 94;
			break;
		case 'È':
		case 'è':
			glyphCode = 101;
			break;
		case 'É':
		case 'é':
			glyphCode = 100;
			break;
		case 'Ì':
			glyphCode = 98;
			break;
		case 'Í':
		case 'í':
			glyphCode = 118;
			break;
		case 'Î':
		case 'î':
			glyphCode = 135;
			break;
		case 'Ñ':
		case 'ñ':
			glyphCode = 119;
			break;
		case 'Ó':
		case 'ó':
			glyphCode = 102;
			break;
		case 'Ö':
			glyphCode = 96;
			break;
		case 'Ù':
		case 'ù':
			glyphCode = 99;
			break;
		case 'Ú':
			glyphCode = 104;
			break;
		case 'Ü':
			glyphCode = 95;
			break;
		case 'Ý':
		case 'ý':
			glyphCode = 131;
			break;
		case 'ß':
			glyphCode = 121;
			break;
		case 'à':
			glyphCode = 109;
			break;
		case 'á':
			glyphCode = 117;
			break;
		case 'ä':
			glyphCode = 106;
			break;
		case 'ç':
			glyphCode = 112;
			break;
		case 'ê':
			glyphCode = 111;
			break;
		case 'ï':
			glyphCode = 134;
			break;
		case 'ò':
			glyphCode = 116;
			break;
		case 'ô':
			glyphCode = 113;
			break;
		case 'ö':
			glyphCode = 107;
			break;
		case 'ú':
			glyphCode = 114;
			break;
		case 'û':
			glyphCode = 136;
			break;
		case 'ü':
			glyphCode = 105;
			break;
		case 'Č':
		case 'č':
			glyphCode = 126;
			break;
		case 'Ď':
		case 'ď':
			glyphCode = 132;
			break;
		case 'Ě':
		case 'ě':
			glyphCode = 128;
			break;
		case 'Ř':
		case 'ř':
			glyphCode = 127;
			break;
		case 'Š':
		case 'š':
			glyphCode = 133;
			break;
		case 'Ů':
		case 'ů':
			glyphCode = 129;
			break;
		case 'Ž':
		case 'ž':
			glyphCode = 130;
			break;
		case '„':
			glyphCode = 125;
			break;
		default:
			return 120;
		}

		return glyphCode - 94 + 64;
	}

	final public int drawString(Graphics g, String text, int x, int y, int letterSpacing) {
		return this.drawStringClipped(g, text, x, y, letterSpacing, 0, 0, -1, 0, 208);
	}

	final public int drawStringAligned(Graphics g, String text, int x, int y, int letterSpacing, int charCount, int align) {
		return this.drawStringClipped(g, text, x, y, letterSpacing, charCount, align, -1, 0, 208);
	}

	final public int drawStringAlignedColored(Graphics g, String text, int x, int y, int letterSpacing, int charCount, int align, int color) {
		return this.drawStringClipped(g, text, x, y, letterSpacing, charCount, align, color, 0, 208);
	}

	/**
	 * Returns the pen x after the last character, with letterSpacing added after every character.
	 * Chained calls can therefore continue from the result. A charCount of 0, or one past the end,
	 * means the whole string.
	 */
	public final int drawStringClipped(Graphics g, String text, int x, int y, int letterSpacing, int charCount, int align, int color, int clipTop, int clipBottom) {
		g.setClip(0, 0, 176, 208);
		if (text != null) {
			if (charCount <= 0 || charCount > text.length()) {
				charCount = text.length();
			}

			// 1 centres the text on x, 2 right-aligns it
			switch(align) {
			case 1:
				// Centring moves the start left by half the measured width. For example, width 40
				// at x 88 starts drawing at 68.
				x -= this.stringWidth(text, letterSpacing, charCount) >> 1;
				break;
			case 2:
				x -= this.stringWidth(text, letterSpacing, charCount);
				break;
			default:
				break;
			}

			// A baseline outside the open range (clipTop, clipBottom) is not drawn, but x still
			// advances by the measured widths. The returned end position is the same either way.
			if (y > clipTop && y < clipBottom) {
				for (int i = 0; i < charCount; ++i) {
					x += this.drawCharColored(g, text.charAt(i), x, y, color) + letterSpacing;
				}
			} else {
				for (int i = 0; i < charCount; ++i) {
					x += this.charWidth(text.charAt(i)) + letterSpacing;
				}
			}
		}

		return x;
	}

	final public int drawStringUntil(Graphics g, String text, char separator, int x, int y, int letterSpacing, int lineSpacing, int charCount) {
		return this.drawStringUntilClip(g, text, separator, x, y, letterSpacing, lineSpacing, charCount, 0, 208);
	}

	/**
	 * Each separator character returns the pen to the starting x and moves down one line plus
	 * lineSpacing. Drawing stops once y passes clipBottom. Lines at or above clipTop only advance.
	 * The result is y plus one line height, the bottom of the last line reached.
	 */
	public final int drawStringUntilClip(Graphics g, String text, char separator, int x, int y, int letterSpacing, int lineSpacing, int charCount, int clipTop, int clipBottom) {
		int startX = x;
		g.setClip(0, 0, 176, 208);
		if (text != null) {
			if (charCount <= 0 || charCount > text.length()) {
				charCount = text.length();
			}

			for (int i = 0; i < charCount && y <= clipBottom; ++i) {
				char c = text.charAt(i);
				if (c == separator) {
					x = startX;
					y += this.lineHeight() + lineSpacing;
				} else if (y > clipTop) {
					x += this.drawCharColored(g, c, x, y, -1) + letterSpacing;
				} else {
					x += this.charWidth(c) + letterSpacing;
				}
			}
		}

		return y + this.lineHeight();
	}

	/**
	 * Applies the same rules as drawCharColored without drawing. Space and tilde are 2 wide, codes
	 * up to 160 use the offset index, and higher codes use the lookup table.
	 */
	public final int charWidth(char c) {
		int advance = 2;
		if (c != ' ' && c != 126 && c <= 160) {
			int glyphIndex = c - this.firstChar;
			if (c > 96 && c < 123) {
				glyphIndex -= 32;
			}

			advance = this.glyphs.glyphWidth(glyphIndex);
		} else if (c > 160) {
			int fallbackIndex = this.glyphIndex(c);
			advance = this.glyphs.glyphWidth(fallbackIndex);
		}

		return advance;
	}

	/**
	 * Adds letterSpacing after every measured character, trailing one included. A maxChars of 0
	 * means the full length.
	 */
	public final int stringWidth(String text, int letterSpacing, int maxChars) {
		int width = 0;
		if (maxChars == 0) {
			maxChars = text.length();
		}

		if (text != null) {
			for (int i = 0; i < maxChars; ++i) {
				width += this.charWidth(text.charAt(i)) + letterSpacing;
			}
		}

		return width;
	}

	public final int lineHeight() {
		return this.glyphs.glyphHeight;
	}

	/**
	 * Draws text into a box maxWidth wide and returns the height the wrapped text takes.
	 * scrollOffset moves every line vertically. Only lines whose baseline lies inside the
	 * visibleHeight band below y are drawn; the rest are just measured.
	 */
	public final int wrapText(Graphics g, String text, char separator, int x, int y, int maxWidth, int visibleHeight, int scrollOffset, int letterSpacing, int lineSpacing) {
		if (text == null) {
			return 0;
		} else {
			int lineHeight = this.lineHeight();
			int lineX = 0;
			int cursorY = y + scrollOffset;
			// The width of 'W' is kept back as a margin, so a line breaks before its last glyph
			// can run past maxWidth.
			int wrapWidth = maxWidth - this.charWidth('W');
			int textLength = text.length();
			for (int i = 0; i < textLength; ++i) {
				char c = text.charAt(i);
				if (c != separator) {
					// only lines inside the visible band are drawn
					if (cursorY > y - lineHeight && cursorY < y + visibleHeight) {
						lineX += this.drawChar(g, c, x + lineX, cursorY);
					} else {
						lineX += this.charWidth(c);
					}
				}

				// The break after the last character counts the final line in the returned height.
				if (lineX > wrapWidth || c == separator || i == textLength - 1) {
					cursorY += lineHeight + lineSpacing;
					lineX = 0;
				}

				lineX += letterSpacing;
				if (c == ' ') {
					// At a space, the next word runs up to the next space or separator. It is
					// measured and moved to a new line if it would cross wrapWidth.
					int nextSpace = text.indexOf(32, i + 1);
					if (nextSpace == -1) {
						nextSpace = text.length();
					}

					int nextSeparator = text.indexOf(separator, i + 1);
					if (nextSeparator == -1) {
						nextSeparator = text.length();
					}

					// break before a word that would not fit on this line
					if (lineX + this.stringWidth(text.substring(i, Math.min(nextSpace, nextSeparator) - 1), 1, 0) > wrapWidth) {
						cursorY += lineHeight + lineSpacing;
						lineX = 0;
					}
				}
			}

			// Takes off the trailing lineSpacing. Two lines with lineHeight 8 and lineSpacing 2
			// move cursorY by 20 and return 18.
			return cursorY - y - scrollOffset - lineSpacing;
		}
	}

	/**
	 * With a null Graphics and a zero visibleHeight, the band test in wrapText is false for every
	 * line (cursorY starts at 0 and never drops below 0). Nothing is drawn, and only the height
	 * comes back.
	 */
	final public int measureWrapped(String text, char separator, int maxWidth, int letterSpacing, int lineSpacing) {
		return this.wrapText(null, text, separator, 0, 0, maxWidth, 0, 0, letterSpacing, lineSpacing);
	}
}
