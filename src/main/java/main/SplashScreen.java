/*
 * Runs the startup logo sequence and the two-step exit dialog, drawing through the inherited
 * static graphics and switching screens by writing the inherited nextScreen. The constructor loads
 * eleven logo images. The caller then invokes drawLogo once per frame: while
 * MainGameCanvas.menuMode is 0 it shows a still screen and waits for a soft key, then plays an
 * animation driven by logoTick. Once logoTick passes 80 it hands off to the intro screen and drops
 * its images. updateExit is a separate per-frame screen whose step is kept in logoState and whose
 * background is loaded only while it is shown.
 */
package main;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;
import unnamed.Metrics;
import unnamed.TextDraw;

public final class SplashScreen extends GameBase {
	/**
	 * Set in the constructor and nulled once the animation ends; drawImage skips nulls, so an
	 * image that failed to load or was released draws nothing.
	 */
	private Image logoMain;
	private Image logoSmall;
	private Image logoCenter;
	private Image logoGame;
	private Image logoBackground;
	private Image logoText1;
	private Image logoText2;
	private Image logoDown;
	private Image logoMiddle;
	private Image logoUp;
	private Image logoAsk;
	private Image exitBackground;
	public static boolean isSL = true;
	/**
	 * Used only by updateExit as the dialog step, 0 or 1; drawLogo never reads it.
	 */
	private int logoState = 0;
	private int logoXC = 0;
	private int logoXPC = 0;
	/**
	 * Animation frame counter for menuMode 1. drawLogo increments it after drawing, so the first
	 * animated frame uses tick 0.
	 */
	private int logoTick = 0;
	private MainGameCanvas engine = null;
	
	public SplashScreen(MainGameCanvas engine) {
		this.engine = engine;
		// Collects garbage before eleven images are allocated on a small heap.
		System.gc();

		// One try covers all loads, so if one throws, it and every image after it stay null and
		// the sequence runs with those pieces missing.
		try {
			this.logoMain = Image.createImage("/logo/logo_m.png");
			this.logoSmall = Image.createImage("/logo/logo_s.png");
			this.logoCenter = Image.createImage("/logo/logo_c.png");
			this.logoGame = Image.createImage("/logo/logo_g.png");
			this.logoBackground = Image.createImage("/logo/logo_bg.png");
			this.logoText1 = Image.createImage("/logo/logo_t1.png");
			this.logoText2 = Image.createImage("/logo/logo_t2.png");
			this.logoUp = Image.createImage("/logo/logo_up.png");
			this.logoMiddle = Image.createImage("/logo/logo_middle.png");
			this.logoDown = Image.createImage("/logo/logo_down.png");
			this.logoAsk = Image.createImage("/logo/logo_ask.png");
		} catch (IOException e) {
			System.out.println("ddddddddddddd = " + e);
		}

	}

	/**
	 * State 0 asks for confirmation: SOFT_LEFT moves to state 1 and SOFT_RIGHT returns to a screen.
	 * In state 1 either key closes the MIDlet, and SOFT_LEFT first issues a platform request.
	 */
	public final void updateExit() {
		// Loaded only when the exit screen is first drawn and cleared again when the player backs
		// out, so it uses no memory at other times.
		if(this.exitBackground == null) {
			this.exitBackground = ImageLoader.load("/logo/exit_bg.png");
		}

		this.drawImage(this.exitBackground, 0, 0);
		if(this.logoState == 0) {
			// 240 and 320 match the screen size that drawLogo fills, and the y value places the
			// text a fixed distance above the vertical centre, 160.
			TextDraw.drawText(graphics, "\u786e\u8ba4\u9000\u51fa", -1, 160 - Metrics.lineHeight - 40, 16770143, 0, Graphics.TOP | Graphics.LEFT);
			TextDraw.drawChoices(graphics, "\u662f", "\u5426", 240, 320, 0);
		} else if(this.logoState == 1) {
			TextDraw.drawText(graphics, "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", -1, 160 - Metrics.lineHeight - 50, 16770143, 0, Graphics.TOP | Graphics.LEFT);
			TextDraw.drawText(graphics, "\u5c3d\u5728\u6e38\u620f\u9891\u9053", -1, 160 - Metrics.lineHeight - 20, 16770143, 0, Graphics.TOP | Graphics.LEFT);
			TextDraw.drawText(graphics, "wap.portal.example", -1, 160 - Metrics.lineHeight + 10, 16770143, 0, Graphics.TOP | Graphics.LEFT);
			TextDraw.drawChoices(graphics, "\u786e\u8ba4", "\u9000\u51fa", 240, 320, 0);
		}

		// Keys are checked after drawing, so a change of logoState shows on the next call.
		if(MainGameCanvas.isKeyDown(GameCanvas.SOFT_LEFT)) {
			if(this.logoState == 0) {
				this.logoState = 1;
			} else if(this.logoState == 1) {
				// A failed request is only logged; destroyApp still runs, so the MIDlet closes
				// either way.
				try {
					cMIDlet.instance.platformRequest("http://games.portal.example/gamecms/go/jpgd");
				} catch (ConnectionNotFoundException e) {
					System.out.println("\u8fde\u63a5\u7f51\u7edc\u51fa\u9519 = " + e);
				}

				cMIDlet.instance.destroyApp(true);
			}
		} else if(MainGameCanvas.isKeyDown(GameCanvas.SOFT_RIGHT)) {
			if(this.logoState == 0) {
				// Goes back to FIRST_MENU while firstBoot is set and to MENU otherwise, and drops
				// the background so the next visit reloads it.
				nextScreen = MainGameCanvas.firstBoot?MainGameCanvas.FIRST_MENU:MainGameCanvas.MENU;
				if(this.exitBackground != null) {
					this.exitBackground = null;
				}
				this.logoState = 0;
			} else if(this.logoState == 1) {
				cMIDlet.instance.destroyApp(true);
			}
		}

	}

	/**
	 * menuMode 0 shows a still screen until a key is pressed. Mode 1 plays one animation frame per
	 * call, driven by logoTick.
	 */
	public final void drawLogo() {
		// The whole 240x320 screen is cleared each call, which is all that shows once the images
		// are released.
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		if(MainGameCanvas.menuMode == 0) {
			this.drawImage(this.logoGame, 52, 80);
			this.drawImage(this.logoAsk, 0, 261);
		} else if(MainGameCanvas.menuMode == 1) {
			// Base y of 131. Ticks 0 and 1 keep it; ticks 2, 3 and 4 move it to 133, 143 and 146.
			// Tick 5 matches neither branch and shows only the background, as does tick 9 inside
			// the later branch.
			int logoY = 131;
			this.drawImage(this.logoBackground, 0, 0);
			if(this.logoTick < 5) {
				if(this.logoTick == 2) {
					logoY = 133;
				} else if(this.logoTick == 3) {
					logoY = 143;
				} else if(this.logoTick == 4) {
					logoY = 146;
				}

				this.drawImage(this.logoMain, 44, logoY);
				// Both text images sit 7 pixels below the main logo, so they move with it.
				this.drawImage(this.logoText1, 97, logoY + 7);
				this.drawImage(this.logoText2, 148, logoY + 7);
			} else if(this.logoTick > 5) {
				// one frame of the logo assembly animation per tick
				if(this.logoTick == 6 || this.logoTick == 10) {
					this.drawImage(this.logoDown, 95, 123);
				} else if(this.logoTick == 7) {
					this.drawImage(this.logoMiddle, 95, 122);
				} else if(this.logoTick == 8) {
					this.drawImage(this.logoUp, 95, 123);
				} else if(this.logoTick == 11) {
					this.drawImage(this.logoMiddle, 95, 122);
					this.drawImage(this.logoUp, 147, 123);
				} else if(this.logoTick == 12) {
					this.drawImage(this.logoUp, 95, 122);
					this.drawImage(this.logoMiddle, 147, 123);
				} else if(this.logoTick == 13) {
					this.drawImage(this.logoDown, 43, 123);
					this.drawImage(this.logoUp, 147, 123);
				} else if(this.logoTick == 14) {
					this.drawImage(this.logoMiddle, 43, 122);
					this.drawImage(this.logoDown, 95, 123);
				} else if(this.logoTick == 15) {
					this.drawImage(this.logoUp, 43, 123);
					this.drawImage(this.logoMiddle, 95, 122);
					this.drawImage(this.logoDown, 147, 123);
				} else if(this.logoTick == 16) {
					this.drawImage(this.logoUp, 95, 123);
					this.drawImage(this.logoMiddle, 147, 122);
				} else if(this.logoTick == 17) {
					this.drawImage(this.logoDown, 43, 123);
					this.drawImage(this.logoUp, 147, 123);
				} else if(this.logoTick == 18) {
					this.drawImage(this.logoMiddle, 43, 122);
					this.drawImage(this.logoDown, 95, 123);
				} else if(this.logoTick == 19) {
					this.drawImage(this.logoUp, 43, 123);
					this.drawImage(this.logoMain, 97, 141);
					this.drawImage(this.logoDown, 147, 123);
				} else if(this.logoTick == 20) {
					this.drawImage(this.logoMain, 97, 138);
					this.drawImage(this.logoMiddle, 147, 122);
				} else if(this.logoTick == 21) {
					this.drawImage(this.logoDown, 43, 123);
					this.drawImage(this.logoMain, 97, 134);
					this.drawImage(this.logoUp, 147, 123);
				} else if(this.logoTick == 22) {
					this.drawImage(this.logoMiddle, 43, 122);
					this.drawImage(this.logoMain, 97, 131);
				} else if(this.logoTick == 23) {
					this.drawImage(this.logoUp, 43, 123);
					this.drawImage(this.logoMain, 97, 131);
					this.drawImage(this.logoDown, 147, 123);
				} else if(this.logoTick == 24) {
					this.drawImage(this.logoMain, 97, 129);
					this.drawImage(this.logoMiddle, 147, 122);
				} else if(this.logoTick == 25) {
					// logoCenter goes to y 146, 143, 133, 131, 127 and 129 over ticks 25 to 30 and
					// settles at 131 from tick 31 on.
					this.drawImage(this.logoCenter, 44, 146);
					this.drawImage(this.logoMain, 97, 131);
					this.drawImage(this.logoUp, 147, 123);
				} else if(this.logoTick == 26) {
					this.drawImage(this.logoCenter, 44, 143);
					this.drawImage(this.logoMain, 97, 131);
				} else if(this.logoTick == 27) {
					this.drawImage(this.logoCenter, 44, 133);
					this.drawImage(this.logoMain, 97, 131);
					this.drawImage(this.logoDown, 147, 123);
				} else if(this.logoTick == 28) {
					this.drawImage(this.logoCenter, 44, 131);
					this.drawImage(this.logoMain, 97, 131);
					this.drawImage(this.logoMiddle, 147, 122);
				} else if(this.logoTick == 29) {
					this.drawImage(this.logoCenter, 44, 127);
					this.drawImage(this.logoMain, 97, 131);
					this.drawImage(this.logoUp, 147, 123);
				} else if(this.logoTick == 30) {
					this.drawImage(this.logoCenter, 44, 129);
					this.drawImage(this.logoMain, 97, 131);
				} else if(this.logoTick == 31) {
					this.drawImage(this.logoCenter, 44, 131);
					this.drawImage(this.logoMain, 97, 131);
					// logoSmall rises from 151 through 148, 141 and 134, and rests at 136 for
					// every tick above 34 until the hand-off.
					this.drawImage(this.logoSmall, 151, 151);
				} else if(this.logoTick == 32) {
					this.drawImage(this.logoCenter, 44, 131);
					this.drawImage(this.logoMain, 97, 131);
					this.drawImage(this.logoSmall, 151, 148);
				} else if(this.logoTick == 33) {
					this.drawImage(this.logoCenter, 44, 131);
					this.drawImage(this.logoMain, 97, 131);
					this.drawImage(this.logoSmall, 151, 141);
				} else if(this.logoTick == 34) {
					this.drawImage(this.logoCenter, 44, 131);
					this.drawImage(this.logoMain, 97, 131);
					this.drawImage(this.logoSmall, 151, 134);
				} else if(this.logoTick > 34) {
					this.drawImage(this.logoCenter, 44, 131);
					this.drawImage(this.logoMain, 97, 131);
					this.drawImage(this.logoSmall, 151, 136);
				}
			}
		}

		if(MainGameCanvas.menuMode == 0) {
			// SOFT_LEFT turns sound on and starts "sound1"; SOFT_RIGHT starts the animation and
			// leaves soundEnabled as it was.
			if(MainGameCanvas.isKeyDown(GameCanvas.SOFT_LEFT)) {
				soundEnabled = true;
				MainGameCanvas.menuMode = 1;
				// soundEnabled was set just above, so the music always starts on this key.
				if(soundEnabled) {
					this.engine.soundPlayer.play("sound1", true, 1);
				}
			} else if(MainGameCanvas.isKeyDown(GameCanvas.SOFT_RIGHT)) {
				MainGameCanvas.menuMode = 1;
			}
		} else if(MainGameCanvas.menuMode > 0) {
			++this.logoTick;
			// After 81 ticks the counter and menuMode are reset, the intro screen is requested and every
			// logo image is released. Later calls draw only the black fill.
			if(this.logoTick > 80) {
				this.logoTick = 0;
				MainGameCanvas.menuMode = 0;
				nextScreen = MainGameCanvas.INTRO;
				// Resets the engine's intro step so the intro screen starts from its beginning.
				this.engine.introState = 0;
				this.logoMain = null;
				this.logoSmall = null;
				this.logoCenter = null;
				this.logoGame = null;
				this.logoBackground = null;
				this.logoText1 = null;
				this.logoText2 = null;
				this.logoUp = null;
				this.logoMiddle = null;
				this.logoDown = null;
				this.logoAsk = null;
				System.gc();
			}
		}

	}

	/**
	 * Anchor 0 is treated by MIDP as TOP|LEFT, so x and y are the image's top-left corner.
	 */
	private void drawImage(Image image, int x, int y) {
		if(image != null) {
			graphics.drawImage(image, x, y, 0);
		}

	}
}
