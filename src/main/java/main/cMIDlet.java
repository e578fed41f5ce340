/*
 * MIDlet entry point: the constructor stores itself in instance and builds the canvas and engine.
 * startApp shows the canvas and starts its thread when GameBase.paused is false, and calls
 * showNotify otherwise. pauseApp and destroyApp hide the game or close it.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {
	static cMIDlet instance;
	static GameCanvas canvas;
	static MainGameCanvas engine;

	public cMIDlet() {
		instance = this;
		canvas = new GameCanvas();
		engine = new MainGameCanvas();
	}

	public void startApp() {
		if(!GameBase.paused) {
			Display.getDisplay(instance).setCurrent(canvas);
			(new Thread(canvas)).start();
		} else {
			canvas.showNotify();
		}

	}

	public void pauseApp() {
		if(!GameBase.paused) {
			canvas.hideNotify();
		}

	}

	public void destroyApp(boolean unconditional) {
		Display.getDisplay(instance).setCurrent(null);
		this.notifyDestroyed();
	}
}
