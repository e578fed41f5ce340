package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: its thread ticks the engine once per frame through paint, and key events
 * fill GameBase's key masks.
 */
public class GameCanvas extends Canvas implements Runnable {
	static final int UP = 4 | 16384;
	static final int DOWN = 256 | 131072;
	static final int LEFT = 16 | 4096;
	static final int RIGHT = 64 | 8192;
	static final int FIRE = 32 | 262144;
	static final int STAR = 1024;
	static final int POUND = 2048;
	static final int SOFT_LEFT = 32768;
	static final int SOFT_RIGHT = 65536;
	static final int FRAME_MS = 60;
	private int pressed = 0;
	private int released = 0;

	public GameCanvas() {
		this.setFullScreenMode(true);
	}

	public void run() {
		// The host ends the MIDlet's threads once it is destroyed; a paused canvas keeps waiting.
		while(true) {
			long start = System.currentTimeMillis();
			if(!GameBase.paused) {
				this.repaint();
				this.serviceRepaints();
			}

			long left = FRAME_MS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(left > 5 ? left : 5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected void paint(Graphics g) {
		// Key events wait while a frame runs, so a frame sees one key state throughout.
		synchronized(this) {
			GameBase.graphics = g;
			GameBase.keyPressed = this.pressed;
			GameBase.keyReleased = this.released;
			this.pressed = 0;
			this.released = 0;
			if(cMIDlet.engine != null) {
				cMIDlet.engine.tick();
			}
		}
	}

	/**
	 * Digits 0-9 take bits 0-9, * and # bits 10 and 11; the arrows, fire and the soft keys add their
	 * own bits, so LEFT is key 4 or the left arrow.
	 */
	int maskOf(int keyCode) {
		if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 1 << (keyCode - KEY_NUM0);
		} else if(keyCode == KEY_STAR) {
			return STAR;
		} else if(keyCode == KEY_POUND) {
			return POUND;
		} else if(keyCode == -6) {
			return SOFT_LEFT;
		} else if(keyCode == -7) {
			return SOFT_RIGHT;
		}

		int action = 0;
		try {
			action = this.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}

		switch(action) {
		case Canvas.UP:
			return 16384;
		case Canvas.DOWN:
			return 131072;
		case Canvas.LEFT:
			return 4096;
		case Canvas.RIGHT:
			return 8192;
		case Canvas.FIRE:
			return 262144;
		default:
			return 0;
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		int mask = this.maskOf(keyCode);
		GameBase.keyState |= mask;
		this.pressed |= mask;
	}

	protected synchronized void keyReleased(int keyCode) {
		int mask = this.maskOf(keyCode);
		GameBase.keyState &= ~mask;
		this.released |= mask;
	}

	public void showNotify() {
		GameBase.paused = false;
	}

	public void hideNotify() {
		GameBase.paused = true;
		GameBase.keyState = 0;
	}
}
