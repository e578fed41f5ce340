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
