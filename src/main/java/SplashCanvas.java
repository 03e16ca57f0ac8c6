import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class SplashCanvas extends FullCanvas implements Runnable {

	private Image barImage;
	private Image backgroundImage;
	private int canvasWidth;
	private int canvasHeight;
	private int centerX;
	private int barY;
	private int leftEdge;
	private int barHeight;
	private int rightEdge;
	private String message;
	private XMen midlet;
	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * The x position of the moving piece, falling 6 pixels per step; Integer.MIN_VALUE marks
	 * message mode.
	 */
	private int slideX;
	private int centerY;

	private SplashCanvas(XMen midlet, String message) {
		super();
		this.canvasWidth = this.getWidth();
		this.canvasHeight = this.getHeight();
		this.slideX = this.canvasWidth;
		this.centerX = this.canvasWidth >> 1;
		this.centerY = this.canvasHeight >> 1;

		try {
			this.backgroundImage = Image.createImage("/mf0");
			this.barImage = Image.createImage("/mf1");
		} catch (Exception e) {
		}

		// paint uses the image's top 35 rows as the bar; barHeight is the rest of the image's
		// height, which is the length of the lines drawn below the bar.
		this.barHeight = this.barImage.getHeight() - 35;
		this.barY = this.centerY - 17;
		this.leftEdge = this.centerX - (this.barImage.getWidth() >> 1);
		// The reveal clip in paint stops here, 10 pixels short of the image's right side.
		this.rightEdge = this.leftEdge + this.barImage.getWidth() - 10;
		this.message = message;
		this.midlet = midlet;
	}

	public static final Canvas startSplash(XMen midlet) {
		SplashCanvas canvas = new SplashCanvas(midlet, null);
		(new Thread(canvas)).start();
		return canvas;
	}

	public static final Canvas startMessage(String message) {
		SplashCanvas canvas = new SplashCanvas(null, message);
		// This is set after the constructor has set slideX to the width and before the thread
		// starts, so the first paint already sees message mode.
		canvas.slideX = Integer.MIN_VALUE;
		(new Thread(canvas)).start();
		return canvas;
	}

	public final int getWidth() {
		// The width is fixed because the constructor derives centerX from it (88) and then the bar
		// edges from centerX.
		return 176;
	}

	public final int getHeight() {
		return super.getHeight();
	}

	public final void run() {
		if (this.message != null) {
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
			}

			// Message mode has no midlet, so it ends by quitting through GameCanvas.
			GameCanvas.instance.quit();
		} else {
			this.slideX = this.canvasWidth;

			this.repaint();
			// slideX only moves while the canvas is shown, so the slide pauses when the canvas is
			// hidden. With width 176 and centerX 88, it takes 45 steps from 176 to -94, about 3.6
			// s. paint can shorten this.
			while (this.slideX >= -this.centerX) {
				try {
					Thread.sleep(80L);
				} catch (InterruptedException e) {
				}

				if (this.isShown()) {
					this.repaint(0, this.barY, this.canvasWidth, this.barHeight + 35);
					this.slideX -= 6;
				}
			}

			long startTime = System.currentTimeMillis();
			this.midlet.loadApp();
			long elapsed;
			// This pads the total to one second; for example, a 300 ms load sleeps 700 ms more.
			if ((elapsed = System.currentTimeMillis() - startTime) < 1000L) {
				try {
					Thread.sleep(1000L - elapsed);
				} catch (InterruptedException e) {
				}
			}

			try {
				this.midlet.startApp();
			} catch (MIDletStateChangeException e) {
			}

		}
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
		g.drawImage(this.backgroundImage, this.centerX, this.centerY, Graphics.VCENTER | Graphics.HCENTER);
		if (this.message != null) {
			g.setColor(0xffffff);
			g.setFont(font);
			GameCanvas.instance.textFont.drawStringAligned(g, this.message, this.centerX, this.canvasHeight - (this.centerY >> 2), 1, 0, 1);
			if (this.slideX == Integer.MIN_VALUE) {
				GameCanvas.instance.textFont.drawStringAligned(g, "(c)2005 Example Studio", this.centerX, this.centerY >> 2, 1, 0, 1);
			}
		}

		g.setClip(0, this.barY, this.canvasWidth, 35);
		// In phase 1 the clip from slideX+38 to rightEdge shows the part of the bar already
		// passed. Then a 40-pixel window at slideX draws the image's left 40 columns as the moving
		// piece.
		if (this.slideX >= this.leftEdge) {
			g.clipRect(this.slideX + 38, this.barY, this.rightEdge - (this.slideX + 38), 35);
			g.drawImage(this.barImage, this.centerX, this.barY, Graphics.TOP | Graphics.HCENTER);
			g.setClip(0, this.barY, this.canvasWidth, 35);
			g.clipRect(this.slideX, this.barY, 40, 35);
			g.drawImage(this.barImage, this.slideX, this.barY, Graphics.TOP | Graphics.LEFT);
		} else if (this.slideX == Integer.MIN_VALUE) {
			g.drawImage(this.barImage, this.centerX, this.barY, Graphics.TOP | Graphics.HCENTER);
		} else if (this.leftEdge - this.slideX < this.centerX) {
			g.drawImage(this.barImage, this.centerX, this.barY, Graphics.TOP | Graphics.HCENTER);
			if (this.barHeight == 0) {
				// With no height below the bar this phase has nothing to draw, so slideX jumps
				// ahead by centerX to skip it.
				this.slideX -= this.centerX;
			} else {
				g.setColor(0xffffff);
				g.setClip(this.centerX - (this.leftEdge - this.slideX), this.barY + 35, 1 + (this.leftEdge - this.slideX << 1), this.barHeight);
				g.fillRect(this.centerX - (this.leftEdge - this.slideX), this.barY + 35, 1, this.barHeight);
				g.fillRect(this.centerX + (this.leftEdge - this.slideX), this.barY + 35, 1, this.barHeight);
				g.drawImage(this.barImage, this.centerX, this.barY, Graphics.TOP | Graphics.HCENTER);
			}
		} else {
			// In the last phase the clip grows to the whole image height so the full image shows.
			g.setClip(0, this.barY, this.canvasWidth, 35 + this.barHeight);
			g.drawImage(this.barImage, this.centerX, this.barY, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
