/*
 * The game engine that GameCanvas ticks once a frame: tick bumps tickCounter and runs the screen
 * held in nextScreen, and each screen draws itself and picks the next one by assigning nextScreen.
 * Menu, text and intro screens page through wrapped lines with showPage; showText records which
 * screen to return to. A stage frame runs in a fixed order: level-up setup, EventHandler.update,
 * player input, every actor's update and animation, the camera, then drawing. The shop is opened
 * through subMenuOpen and left by reloading the stage with enterStage. Key presses come from
 * GameBase.keyPressed, which holds only the presses since the previous frame.
 */
package main;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Metrics;
import unnamed.TextDraw;

/**
 * The engine: GameCanvas calls tick once a frame, and the screen in nextScreen updates and draws
 * itself. 8 logo, 6 opening story, 5 and 9 main menu, 10 exit prompt, 11 text, 7 stage, 12 shop.
 */
public class MainGameCanvas extends GameBase {
	static final int MENU = 5;
	static final int INTRO = 6;
	static final int STAGE = 7;
	static final int LOGO = 8;
	static final int FIRST_MENU = 9;
	static final int EXIT = 10;
	static final int TEXT = 11;
	static final int SHOP = 12;
	/**
	 * Mp taken by consumeMp each time key 3 starts the skill form.
	 */
	static final int SKILL_MP = 10;
	// weaponIndex 0-5 picks the player's attack form
	static final int[] ATTACK_FORMS = {1, 6, 7, 8, 9, 10};
	static final String[] MENU_ITEMS = {"\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"};
	/**
	 * Indexed by the keyHelp codes; drawHud draws only codes 1 to 5, so 0 and -1 show nothing.
	 */
	static final String[] KEY_HELP = {"", "\u4e0a\u952e\uff1a\u4ea4\u8c08/\u8fdb\u5165", "", "", "", "\u6682\u672a\u5f00\u653e"};
	/**
	 * The tab order carries meaning: shopTab 0-2 are buy tabs, 3-5 list the bag, 6 lists titles,
	 * and shopEntries, shopAction, drawShop and entryName all branch on shopTab < 3 and < 6.
	 */
	static final String[] SHOP_TABS = {"\u8d2d\u4e70\u836f\u54c1", "\u8d2d\u4e70\u9632\u5177", "\u8d2d\u4e70\u6b66\u5668", "\u6211\u7684\u836f\u54c1", "\u6211\u7684\u9632\u5177", "\u6211\u7684\u6b66\u5668", "\u79f0\u53f7"};
	SoundPlayer soundPlayer = new SoundPlayer();
	int introState;
	static int menuMode = 0;
	/**
	 * Indexed by image id; SceneLoader loads each image only while its entry is null, so images
	 * stay cached across stages.
	 */
	static Image[] spriteImages = new Image[114];
	/**
	 * Chooses between screens 9 and 5 in toMenu; startGame clears it, so menus after the first
	 * game use screen 5.
	 */
	static boolean firstBoot = true;
	static boolean inputLocked;
	static boolean worldFrozen;
	static boolean inBattle;
	static boolean fightActive;
	static boolean subMenuOpen;
	static boolean levelUpVisible;
	static boolean levelUpPending;
	static int returnX = -1;
	static int returnY = -1;
	static int mpShortcutSlot = -1;
	/**
	 * Bag slot the * key uses, tried before mpShortcutSlot; -1 means none.
	 */
	static int hpShortcutSlot = -1;
	static byte weaponIndex;
	static byte sealTier;
	static int[] sealFlags = {0, -1, 0, 0, 0, 0, 0, 0, 0, -1};
	static Dialog dialog = new Dialog();
	private static int[] keyHelp = {-1, -1};
	private static int effectTicks;
	private static int levelUpTicks;
	private static int combo;
	/**
	 * Starting far in the past makes the first gap exceed 30 while the tick counter is small, so
	 * no combo shows before a hit.
	 */
	private static int lastHitTick = -100;
	private static boolean chainQueued;
	private static int lastTapKey;
	/**
	 * Same idea for the 6-tick double-tap window in controlPlayer.
	 */
	private static int lastTapTick = -100;
	private static String[] texts;
	private static String[] textLines;
	private static int textPage;
	private static int textPerPage;
	private static int textReturn;
	private static int menuIndex;
	private static int shopTab;
	private static int shopIndex;
	private static int[][] shopStock;
	private SplashScreen splash;
	private String[] storyLines;

	public MainGameCanvas() {
		this.splash = new SplashScreen(this);
	}

	/**
	 * One frame of the screen in nextScreen.
	 */
	void tick() {
		// Bumped before the screen runs; combo, double-tap and HUD timing all compare against it.
		++tickCounter;
		switch(nextScreen) {
		case LOGO:
			this.splash.drawLogo();
			break;
		case INTRO:
			this.updateIntro();
			break;
		case MENU:
		case FIRST_MENU:
			this.updateMenu();
			break;
		case EXIT:
			this.splash.updateExit();
			break;
		case TEXT:
			updateText();
			break;
		case STAGE:
			this.updateStage();
			break;
		case SHOP:
			this.updateShop();
			break;
		default:
			break;
		}
	}

	/**
	 * True when a key of the mask was pressed this tick.
	 */
	static boolean isKeyDown(int mask) {
		// keyPressed holds only presses since the last frame, so a press is seen in one tick only.
		return (keyPressed & mask) != 0;
	}

	/**
	 * UP or key 2 pressed this tick; consume takes the press so no later reader sees it.
	 */
	static boolean isUpPressed(boolean consume) {
		boolean up = isKeyDown(GameCanvas.UP);
		if(up && consume) {
			// UP carries both the key-2 bit and the arrow bit, so both are cleared.
			keyPressed &= ~GameCanvas.UP;
		}

		return up;
	}

	private static boolean isHeld(int mask) {
		// keyState is the held set, kept by the key events and cleared on hideNotify.
		return (keyState & mask) != 0;
	}

	private static boolean confirmed() {
		return isKeyDown(GameCanvas.SOFT_LEFT | GameCanvas.FIRE);
	}

	private void toMenu() {
		nextScreen = firstBoot ? FIRST_MENU : MENU;
	}

	private void updateIntro() {
		// The story is wrapped once, on the first intro frame, to 220 px lines.
		if(this.storyLines == null) {
			this.storyLines = wrap(GameData.storyText[0], 220);
		}

		// Lines that fit between the top margin and the soft-key row; with a 20 px line height
		// that is 260 / 20 = 13.
		int perPage = (320 - 60) / Metrics.lineHeight;
		int page = showPage(this.storyLines, this.introState, perPage, "\u7ee7\u7eed", "\u8df3\u8fc7");
		if(page >= 0) {
			this.introState = page;
		}

		// Past the last page, or skipped with -1, the menu follows; e.g. 30 lines at 13 a page:
		// confirming on page 2 returns 3, and 3 * 13 = 39 >= 30.
		if(page < 0 || page * perPage >= this.storyLines.length) {
			this.toMenu();
		}
	}

	private void updateMenu() {
		graphics.setColor(0x101830);
		graphics.fillRect(0, 0, 240, 320);
		for(int i = 0; i < MENU_ITEMS.length; ++i) {
			int y = 110 + i * (Metrics.lineHeight + 14);
			if(i == menuIndex) {
				graphics.setColor(0x805020);
				graphics.fillRect(60, y - 4, 120, Metrics.lineHeight + 8);
			}

			TextDraw.drawText(graphics, MENU_ITEMS[i], -1, y, i == menuIndex ? 0xffff80 : 0xffffff, 0, 0);
		}

		TextDraw.drawChoices(graphics, "\u786e\u5b9a", null, 240, 320, 0);
		if(isKeyDown(GameCanvas.UP)) {
			// Adding length - 1 before the modulo wraps 0 up to 3 without a negative remainder.
			menuIndex = (menuIndex + MENU_ITEMS.length - 1) % MENU_ITEMS.length;
		} else if(isKeyDown(GameCanvas.DOWN)) {
			menuIndex = (menuIndex + 1) % MENU_ITEMS.length;
		} else if(confirmed()) {
			switch(menuIndex) {
			case 0:
				startGame();
				break;
			case 1:
				// nextScreen is still 5 or 9 here, so the text returns to the same menu.
				showText(GameData.helpText, 14, nextScreen);
				break;
			case 2:
				showText(GameData.aboutText, 14, nextScreen);
				break;
			default:
				nextScreen = EXIT;
				break;
			}
		}
	}

	/**
	 * A new game: stats, an empty bag with the starting weapon, then stage stageId.
	 */
	static void startGame() {
		GameData.resetPlayer();
		GameData.clearInventory();
		GameData.giveStartingWeapon();
		hpShortcutSlot = -1;
		mpShortcutSlot = -1;
		returnX = -1;
		returnY = -1;
		firstBoot = false;
		// If loading fails the menu stays on screen, with the player already reset.
		enterStage();
	}

	/**
	 * Loads stage stageId afresh and shows it.
	 */
	static void enterStage() {
		try {
			SceneLoader.load(stageId);
		} catch (IOException e) {
			System.out.println("stage " + stageId + " = " + e);
			return;
		}

		inputLocked = false;
		worldFrozen = false;
		inBattle = false;
		fightActive = false;
		levelUpVisible = false;
		levelUpPending = false;
		chainQueued = false;
		combo = 0;
		selected = -1;
		// Clearing the timers keeps numbers and notices from the last stage off the new one.
		dialog.clear();
		setKeyHelpCodes(-1, -1);
		nextScreen = STAGE;
	}

	/**
	 * Shows lines a page at a time on screen 11, then returns to returnScreen.
	 */
	static void showText(String[] lines, int perPage, int returnScreen) {
		textLines = lines;
		textPage = 0;
		textPerPage = perPage;
		textReturn = returnScreen;
		// Nothing is drawn here; updateText draws the first page on the next tick.
		nextScreen = TEXT;
	}

	/**
	 * Shows dialogue text id from /data/text.txt, n lines a page, and returns to the stage.
	 */
	static void startTextScroll(int id, int n) {
		if(texts == null) {
			// Read once and kept for the rest of the run.
			texts = readTexts();
		}

		// Ids must lie in 0-99. An unknown id wraps to no lines, so updateText draws one blank
		// page and returns to the stage in the same tick, because 0 * n >= 0.
		showText(wrap(texts[id] == null ? "" : texts[id], 220), n, STAGE);
	}

	private static String[] readTexts() {
		// Each key in the file must be an integer from 0 to 99 to fit this table.
		String[] result = new String[100];
		try {
			InputStream in = MainGameCanvas.class.getResourceAsStream("/data/text.txt");
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			do {
				c = reader.read();
				// A line ends at '\n' or at the end of the stream, and trim removes a trailing
				// '\r'.
				if(c == '\n' || c == -1) {
					String text = line.toString().trim();
					int eq = text.indexOf('=');
					// eq > 0 skips lines without '=' or with an empty key; "12=text" stores "text"
					// at 12, and a later line with the same key overwrites it.
					if(eq > 0) {
						result[Integer.parseInt(text.substring(0, eq))] = text.substring(eq + 1);
					}

					line.setLength(0);
				} else {
					line.append((char)c);
				}
			} while(c != -1);

			reader.close();
		} catch (IOException e) {
			System.out.println("texts = " + e);
		}

		return result;
	}

	private static void updateText() {
		int page = showPage(textLines, textPage, textPerPage, "\u7ee7\u7eed", "\u8fd4\u56de");
		if(page >= 0) {
			textPage = page;
		}

		// Same exit rule as the intro; an empty textLines returns at once.
		if(page < 0 || page * textPerPage >= textLines.length) {
			nextScreen = textReturn;
		}
	}

	/**
	 * Draws one page of lines and returns the page to show next: the following one on confirm (past
	 * the last page when it was the last), -1 on the right soft key.
	 */
	private static int showPage(String[] lines, int page, int perPage, String left, String right) {
		// The clip is reset to the full 240x320 screen before the background is cleared.
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0x182038);
		graphics.fillRect(0, 0, 240, 320);
		// The last page may be short; the index check stops at the end of lines.
		for(int i = 0; i < perPage && page * perPage + i < lines.length; ++i) {
			TextDraw.drawText(graphics, lines[page * perPage + i], 10, 20 + i * Metrics.lineHeight, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
		}

		TextDraw.drawChoices(graphics, left, right, 240, 320, 0);
		// Confirm is checked first, so pressing both keys in one tick advances the page.
		if(confirmed()) {
			return page + 1;
		}

		return isKeyDown(GameCanvas.SOFT_RIGHT) ? -1 : page;
	}

	/**
	 * Breaks text into lines no wider than width pixels.
	 */
	static String[] wrap(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		int w = 0;
		// Greedy by character width, so lines break inside words; e.g. with 12 px characters and
		// width 220, 18 characters take 216 px and the 19th starts a new line. Empty text gives an
		// empty array.
		for(int i = 0; i < text.length(); ++i) {
			int cw = Metrics.font.charWidth(text.charAt(i));
			if(w + cw > width) {
				lines.addElement(text.substring(start, i));
				start = i;
				w = 0;
			}

			w += cw;
		}

		if(start < text.length()) {
			lines.addElement(text.substring(start));
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private void updateStage() {
		if(subMenuOpen) {
			// openShop sets nextScreen to 12, so this runs once; the shop clears subMenuOpen when
			// it is left.
			openShop();
			return;
		}

		if(levelUpPending) {
			// The world freezes while the level-up effect in slot 18 plays; updateType45 releases it.
			levelUpPending = false;
			worldFrozen = true;
			inputLocked = true;
			levelUpTicks = 40;
			enemies[18].setAction(0, 1);
		}

		// Events advance before input and actor updates, so a row that starts now acts this same
		// tick.
		EventHandler.update();
		Actor player = enemies[0];
		// Until the stage's entry marker activates it, flags[3] is false and input is ignored.
		if(!inputLocked && player.flags[3]) {
			controlPlayer(player);
		}

		for(int i = 0; i < enemies.length; ++i) {
			if(enemies[i].update()) {
				enemies[i].animate();
			}
		}

		// enemies[cameraTarget] may be any actor, not only the player.
		SceneLoader.focusCamera(false, enemies[cameraTarget]);
		if(SceneLoader.sceneActive) {
			// While a wave holds the view, the player stays inside it.
			player.posX = Math.max(scrollX + 12 << 8, Math.min(scrollX + 228 << 8, player.posX));
		}

		this.drawStage(player);
	}

	/**
	 * Walk, attack, chain, skill (key 3), dash (key 9 or a double tap) and the potion shortcut (*).
	 */
	private static void controlPlayer(Actor p) {
		if(isKeyDown(GameCanvas.STAR)) {
			// The hp shortcut is preferred over the mp one when both are set.
			int slot = hpShortcutSlot != -1 ? hpShortcutSlot : mpShortcutSlot;
			if(slot != -1) {
				GameData.useItem(slot, 1);
			}
		}

		if(p.typeId == 0) {
			// In state 4 the player takes no input and returns to idle once the animation is
			// ready.
			if(p.state == 4) {
				if(p.ready) {
					p.setAction(0, 1);
				}

				return;
			}

			boolean doubleTap = false;
			int tap = isKeyDown(GameCanvas.LEFT) ? GameCanvas.LEFT : isKeyDown(GameCanvas.RIGHT) ? GameCanvas.RIGHT : 0;
			if(tap != 0) {
				// The same direction twice within 6 ticks dashes, e.g. taps at ticks 100 and 105;
				// lastTapKey is set to 0 so a third tap cannot dash again.
				doubleTap = tap == lastTapKey && tickCounter - lastTapTick <= 6;
				lastTapKey = doubleTap ? 0 : tap;
				lastTapTick = tickCounter;
			}

			// Priority from here down: attack, skill, dash, walk, then UP, DOWN and idle.
			if(isKeyDown(GameCanvas.FIRE)) {
				chainQueued = false;
				p.changeType(ATTACK_FORMS[weaponIndex], 0);
			} else if(isKeyDown(1 << 3)) {
				GameData.consumeMp(0, SKILL_MP);
				p.changeType(3, 0);
			} else if(isKeyDown(1 << 9) || doubleTap) {
				if(doubleTap) {
					p.setFacing(tap == GameCanvas.RIGHT);
				}

				p.changeType(2, 0);
			} else if(isHeld(GameCanvas.LEFT | GameCanvas.RIGHT)) {
				// With both held, LEFT wins.
				boolean right = !isHeld(GameCanvas.LEFT);
				// Facing and speed are set only on a change, so holding a direction does not
				// restart the walk each tick.
				if(p.state != 1 || p.flags[0] != right) {
					p.setFacing(right);
					p.setSpeed(0, p.baseSpeed);
				}
			} else if(isHeld(GameCanvas.UP)) {
				if(p.state != 2) {
					p.setAction(2, 1);
				}
			} else if(isHeld(GameCanvas.DOWN)) {
				if(p.state != 3) {
					p.setAction(3, 1);
				}
			} else if(p.state != 0) {
				p.setAction(0, 1);
			}
		} else if(p.typeId == 2 || p.typeId == 3) {
			if(p.ready) {
				// The skill form plays states 0, 1 and 2 in turn before returning to form 0.
				if(p.typeId == 3 && p.state < 2) {
					p.setAction(p.state + 1, 1);
				} else {
					p.changeType(0, 0);
				}
			}
		} else if(p.typeId == 1 || p.typeId >= 6 && p.typeId <= 10) {
			// A FIRE press at any point in a move queues the next move, up to state 9; without one
			// the form falls back to 0 when the move is ready.
			if(isKeyDown(GameCanvas.FIRE)) {
				chainQueued = true;
			}

			if(p.ready) {
				if(chainQueued && p.state < 9) {
					p.setAction(p.state + 1, 1);
				} else {
					p.changeType(0, 0);
				}

				chainQueued = false;
			}
		}
	}

	private void drawStage(Actor player) {
		Graphics g = graphics;
		g.setClip(0, 0, 240, 320);
		SceneLoader.drawMap(g);
		// Actors are drawn from the back (smaller y) to the front.
		int[] order = new int[enemies.length];
		int n = 0;
		for(int i = 0; i < enemies.length; ++i) {
			Actor a = enemies[i];
			if(a.flags[3] && !a.hidden && a.animIndex != -1) {
				int k = n++;
				// Insertion sort on posY; actors with equal y keep slot order. Only active, shown
				// actors with an animation are drawn.
				while(k > 0 && enemies[order[k - 1]].posY > a.posY) {
					order[k] = order[k - 1];
					--k;
				}

				order[k] = i;
			}
		}

		for(int i = 0; i < n; ++i) {
			Actor a = enemies[order[i]];
			a.spec.draw((a.posX >> 8) - scrollX, (a.posY >> 8) - scrollY, a.flags[0], false, a.animIndex);
		}

		// Clip restored to the whole screen before the texts and HUD.
		g.setClip(0, 0, 240, 320);
		dialog.draw(g, player);
		this.drawHud(g);
	}

	private void drawHud(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 2 * Metrics.lineHeight + 4);
		drawBar(g, 4, 4, GameData.getHp(0), GameData.getMaxHp(0), 0xd02020);
		drawBar(g, 4, 4 + Metrics.lineHeight, GameData.getMp(0), GameData.getMaxMp(0), 0x2040d0);
		TextDraw.drawText(g, "HP " + GameData.getHp(0) + "/" + GameData.getMaxHp(0), 8, 2, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
		TextDraw.drawText(g, "MP " + GameData.getMp(0) + "/" + GameData.getMaxMp(0), 8, 2 + Metrics.lineHeight, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
		TextDraw.drawText(g, "Lv" + GameData.getLevel(0) + " " + GameData.getExp(0) + "/" + GameData.getExpToNextLevel(0), 236, 2, 0xffff80, 0, Graphics.TOP | Graphics.RIGHT);
		TextDraw.drawText(g, "$" + GameData.money, 236, 2 + Metrics.lineHeight, 0xffd040, 0, Graphics.TOP | Graphics.RIGHT);
		// Shown for 30 ticks after the last hit, and only from two hits up.
		if(tickCounter - lastHitTick <= 30 && combo > 1) {
			TextDraw.drawText(g, combo + " \u8fde\u51fb", 236, 4 + 2 * Metrics.lineHeight, 0xff8040, 1, Graphics.TOP | Graphics.RIGHT);
		}

		for(int i = 0; i < 2; ++i) {
			if(keyHelp[i] > 0 && keyHelp[i] < KEY_HELP.length) {
				TextDraw.drawText(g, KEY_HELP[keyHelp[i]], -1, 300 - i * Metrics.lineHeight, 0x80ff80, 1, 0);
			}
		}

		if(levelUpVisible) {
			TextDraw.drawText(g, "\u5347\u7ea7\uff01 Lv" + GameData.getLevel(0), -1, 90, 0xffff00, 2, 0);
			// Counts down the levelUpTicks that updateStage set to 40; the banner hides at zero.
			if(--levelUpTicks <= 0) {
				levelUpVisible = false;
			}
		}

		if(effectTicks > 0) {
			// The effect flashes a frame around the screen every other tick.
			if((effectTicks & 1) == 0) {
				g.setColor(0xffffff);
				for(int i = 0; i < 4; ++i) {
					g.drawRect(i, i, 239 - 2 * i, 319 - 2 * i);
				}
			}

			--effectTicks;
		}
	}

	private static void drawBar(Graphics g, int x, int y, int value, int max, int colour) {
		g.setColor(0x303030);
		g.fillRect(x, y, 100, Metrics.lineHeight - 2);
		g.setColor(colour);
		// Scaled to 100 px, e.g. 30 of 120 fills 25 px; a zero max draws an empty bar.
		g.fillRect(x, y, max > 0 ? 100 * value / max : 0, Metrics.lineHeight - 2);
	}

	/**
	 * Key hint codes shown on the stage; -1 shows none.
	 */
	static void setKeyHelpCodes(int a, int b) {
		keyHelp[0] = a;
		keyHelp[1] = b;
	}

	static void showFloatingText(String text) {
		dialog.floating = text;
		dialog.floatingTicks = Dialog.TEXT_TICKS;
	}

	static void showNotice(String text) {
		dialog.showNotice(text);
	}

	static void showMessage(String text) {
		dialog.message = text;
		dialog.messageTicks = Dialog.TEXT_TICKS;
	}

	/**
	 * Flashes the screen for n ticks.
	 */
	static void startEffect(int n) {
		effectTicks = n;
	}

	/**
	 * Hits less than 30 ticks apart add up; 30 of them unlock title 1.
	 */
	static void onHitCombo(int n) {
		// A gap over 30 ticks starts a new count; hits at 100 and 125 add up, and one at 160
		// starts over.
		if(tickCounter - lastHitTick > 30) {
			combo = 0;
		}

		combo += n;
		lastHitTick = tickCounter;
		// Called again on every hit once the count reaches 30.
		if(combo >= 30) {
			GameData.unlockTitle(1);
		}
	}

	private static void openShop() {
		// Stock is built anew each time the shop opens.
		shopStock = GameData.createDefaultInventory();
		shopTab = 0;
		shopIndex = 0;
		nextScreen = SHOP;
	}

	/**
	 * The current tab's entries: stock rows for the buy tabs, inventory slots for the own tabs,
	 * title numbers for the last tab.
	 */
	private static int[] shopEntries() {
		if(shopTab < 3) {
			return GameData.listItemsOfCategory(shopTab, GameData.countItemsOfCategory(shopTab, shopStock), shopStock);
		} else if(shopTab < 6) {
			int[][] bag = GameData.getInventory();
			return GameData.listItemsOfCategory(shopTab - 3, GameData.countItemsOfCategory(shopTab - 3, bag), bag);
		}

		return GameData.indicesOfTrue(GameData.countTrue(GameData.titlesUnlocked), GameData.titlesUnlocked);
	}

	private void updateShop() {
		if(isKeyDown(GameCanvas.LEFT | GameCanvas.RIGHT)) {
			// Adding length - 1 steps left with wraparound, e.g. tab 0 to tab 6; LEFT wins if both
			// are pressed.
			shopTab = (shopTab + (isKeyDown(GameCanvas.LEFT) ? SHOP_TABS.length - 1 : 1)) % SHOP_TABS.length;
			shopIndex = 0;
		}

		int[] entries = shopEntries();
		if(isKeyDown(GameCanvas.UP) && shopIndex > 0) {
			--shopIndex;
		} else if(isKeyDown(GameCanvas.DOWN) && shopIndex < entries.length - 1) {
			++shopIndex;
		}

		// Leaving is checked before any purchase or use in the same tick.
		if(isKeyDown(GameCanvas.SOFT_RIGHT)) {
			// Leaving reloads the stage; its entry marker puts the player back at the door.
			subMenuOpen = false;
			enterStage();
			return;
		}

		if(shopIndex < entries.length) {
			this.shopAction(entries[shopIndex]);
			// Using, selling or buying may change the list, so it is rebuilt and the index
			// clamped; e.g. selling the last of three entries at index 2 moves the cursor to 1.
			entries = shopEntries();
			if(shopIndex >= entries.length) {
				shopIndex = Math.max(0, entries.length - 1);
			}
		}

		this.drawShop(entries);
	}

	private void shopAction(int entry) {
		if(shopTab < 3) {
			// Column 1 of a stock row is the item id.
			int id = shopStock[entry][1];
			if(confirmed()) {
				int price = GameData.getItemBuyPrice(id);
				if(GameData.hasMoney(price)) {
					GameData.spendMoney(price);
					GameData.addItem(GameData.getItemType(id) == 1 ? 0 : 1, id, 1);
					showNotice("\u8d2d\u4e70\uff1a" + GameData.getItemName(id));
				} else {
					showNotice("\u91d1\u5e01\u4e0d\u8db3");
				}
			}
		} else if(shopTab < 6) {
			int id = GameData.getSlotItem(entry);
			if(confirmed()) {
				GameData.useItem(entry, 1);
			} else if(isKeyDown(GameCanvas.STAR)) {
				// On the potion tab * sets a shortcut; on the gear tabs it buys an upgrade.
				if(shopTab == 3) {
					// Potions 0-2 restore mp, 3-5 hp.
					if(id <= 2) {
						mpShortcutSlot = entry;
					} else if(id <= 5) {
						hpShortcutSlot = entry;
					}
				} else {
					int cost = GameData.getUpgradeCost(GameData.getSlotLevel(entry));
					if(GameData.hasMoney(cost)) {
						GameData.spendMoney(cost);
						GameData.upgradeSlot(entry);
					} else {
						showNotice("\u91d1\u5e01\u4e0d\u8db3");
					}
				}
			} else if(isKeyDown(GameCanvas.POUND) && GameData.getItemSellPrice(id) > 0) {
				GameData.addMoney(GameData.getItemSellPrice(id));
				GameData.removeItem(entry, 1);
			}
		} else if(confirmed()) {
			GameData.currentTitle = entry;
		}
	}

	private void drawShop(int[] entries) {
		Graphics g = graphics;
		g.setClip(0, 0, 240, 320);
		g.setColor(0x201810);
		g.fillRect(0, 0, 240, 320);
		int lh = Metrics.lineHeight;
		TextDraw.drawText(g, "< " + SHOP_TABS[shopTab] + " >", -1, 2, 0xffff80, 0, 0);
		TextDraw.drawText(g, "$" + GameData.money + "  \u653b" + GameData.getAttack(0) + " \u9632" + GameData.getDefense(0)
			+ " HP" + GameData.getHp(0) + "/" + GameData.getMaxHp(0), -1, 2 + lh, 0xffd040, 0, 0);
		// Shows six rows; once the index passes 5 the selection sits on the last row, e.g. index 7
		// shows entries 2-7.
		int first = Math.max(0, shopIndex - 5);
		for(int i = first; i < entries.length && i < first + 6; ++i) {
			// Rows start below the two header lines.
			int y = 8 + (2 + i - first) * lh;
			if(i == shopIndex) {
				g.setColor(0x604020);
				g.fillRect(4, y, 232, lh);
			}

			TextDraw.drawText(g, this.entryName(entries[i]), 8, y, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
		}

		String about = "";
		if(shopIndex < entries.length) {
			int entry = entries[shopIndex];
			if(shopTab < 3) {
				about = GameData.getItemDescription(shopStock[entry][1], 0);
			} else if(shopTab < 6) {
				about = GameData.getItemDescription(GameData.getSlotItem(entry), GameData.getSlotLevel(entry))
					+ (shopTab == 3 ? "" : "\u5347\u7ea7\uff1a" + GameData.getUpgradeCost(GameData.getSlotLevel(entry)));
			} else {
				about = GameData.getTitleText(entry, 1) + "\u3002" + GameData.getTitleText(entry, 2);
			}
		}

		// The description is wrapped to 226 px and cut to 5 lines.
		String[] lines = wrap(about, 226);
		for(int i = 0; i < lines.length && i < 5; ++i) {
			TextDraw.drawText(g, lines[i], 8, 10 + 8 * lh + i * lh, 0xc0e0ff, 0, Graphics.TOP | Graphics.LEFT);
		}

		String keys = shopTab < 3 ? "\u8d2d\u4e70" : shopTab == 3 ? "\u4f7f\u7528 *\u5feb\u6377 #\u51fa\u552e" : shopTab < 6 ? "\u88c5\u5907 *\u5347\u7ea7 #\u51fa\u552e" : "\u4f69\u6234";
		TextDraw.drawChoices(g, keys, "\u79bb\u5f00", 240, 320, 0);
		// Notices from shopAction show here, and their timers count down while the shop is open.
		dialog.draw(g, player);
	}

	private String entryName(int entry) {
		if(shopTab < 3) {
			int id = shopStock[entry][1];
			return GameData.getItemName(id) + "  " + GameData.getItemBuyPrice(id);
		} else if(shopTab < 6) {
			String name = GameData.getItemName(GameData.getSlotItem(entry));
			if(shopTab == 3) {
				boolean shortcut = entry == hpShortcutSlot || entry == mpShortcutSlot;
				return name + " x" + GameData.getSlotCount(entry) + (shortcut ? " [*]" : "");
			}

			// Slot state 2 marks an equipped item.
			return name + " Lv" + GameData.getSlotLevel(entry) + (GameData.getSlotState(entry) == 2 ? " [\u88c5\u5907]" : "");
		}

		return GameData.getTitleText(entry, 0) + (entry == GameData.currentTitle ? " [\u4f69\u6234]" : "");
	}
}
