package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's full-screen canvas, which no package registry serves: a plain
 * MIDP 2.0 Canvas switched to full-screen mode, with only what the game calls.
 */
public abstract class FullCanvas extends Canvas {
	/**
	 * Unlike Nokia's FullCanvas, addCommand here does not throw IllegalStateException.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
