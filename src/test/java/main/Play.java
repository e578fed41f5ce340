package main;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the emulator does, and plays it through
 * the canvas's key events.
 */
final class Play {
	static void start() throws Exception {
		org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "main.cMIDlet"});
		waitFor(() -> GameBase.tickCounter > 2, 200);
	}

	/**
	 * Skips the logo (silent) and the story, then picks "start game" in the menu.
	 */
	static void newGame() throws Exception {
		start();
		key(-7);
		waitFor(() -> GameBase.nextScreen == 6, 120);
		key(-7);
		key(-5);
		waitFor(() -> GameBase.nextScreen == 7 && GameBase.player.flags[3], 20);
	}

	/**
	 * The stage's n-th actor.
	 */
	static Actor actor(int n) {
		return GameBase.enemies[EventHandler.baseIndex + n];
	}

	/**
	 * Puts the player at x, y (pixels) between two frames, the view on it.
	 */
	static void place(int x, int y) throws InterruptedException {
		synchronized(cMIDlet.canvas) {
			GameBase.player.posX = x << 8;
			GameBase.player.posY = y << 8;
			SceneLoader.focusCamera(true, GameBase.player);
		}
		ticks(1);
	}

	interface Condition {
		boolean holds();
	}

	/**
	 * Waits up to ticks frames for the condition; false when it never held.
	 */
	static boolean waitFor(Condition condition, int ticks) throws InterruptedException {
		int end = GameBase.tickCounter + ticks;
		long deadline = System.currentTimeMillis() + ticks * 200L + 5000;
		while(GameBase.tickCounter < end && System.currentTimeMillis() < deadline) {
			if(condition.holds()) {
				return true;
			}

			Thread.sleep(5);
		}

		return condition.holds();
	}

	static void ticks(int n) throws InterruptedException {
		int end = GameBase.tickCounter + n;
		waitFor(() -> GameBase.tickCounter >= end, n);
	}

	/**
	 * Presses and releases a key, held for the given number of frames.
	 */
	static void key(int keyCode, int frames) throws InterruptedException {
		cMIDlet.canvas.keyPressed(keyCode);
		ticks(frames);
		cMIDlet.canvas.keyReleased(keyCode);
		ticks(1);
	}

	static void key(int keyCode) throws InterruptedException {
		key(keyCode, 1);
	}
}
