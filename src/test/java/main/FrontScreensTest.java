package main;

import static org.junit.Assert.*;

import org.microemu.MIDletBridge;

import org.junit.Test;

public class FrontScreensTest {
	@Test
	public void logoStoryMenuTextsExitPromptAndPause() throws Exception {
		Play.start();
		assertEquals(8, GameBase.nextScreen);
		Play.key(-6);
		assertTrue(GameBase.soundEnabled);
		assertTrue(Play.waitFor(() -> GameBase.nextScreen == 6, 120));
		// The story pages forward with the left soft key, then the first-boot menu shows.
		while(GameBase.nextScreen == 6) {
			Play.key(-6);
		}
		assertEquals(9, GameBase.nextScreen);
		assertEquals(1, cMIDlet.engine.introState);

		Play.key(-2);
		Play.key(-5);
		assertEquals(11, GameBase.nextScreen);
		Play.key(-7);
		assertEquals(9, GameBase.nextScreen);

		Play.key(-1);
		Play.key(-1);
		Play.key(-5);
		assertEquals(10, GameBase.nextScreen);
		Play.key(-7);
		assertEquals(9, GameBase.nextScreen);

		cMIDlet.instance.pauseApp();
		assertTrue(GameBase.paused);
		int frozen = GameBase.tickCounter;
		Thread.sleep(300);
		assertEquals(frozen, GameBase.tickCounter);
		cMIDlet.instance.startApp();
		assertFalse(GameBase.paused);
		assertTrue(Play.waitFor(() -> GameBase.tickCounter > frozen + 3, 20));

		Play.key(-5);
		assertEquals(10, GameBase.nextScreen);
		Play.key(-6);
		Play.key(-6);
		// Confirming twice requests the page and closes the MIDlet: the host drops its context.
		assertTrue(Play.waitFor(() -> MIDletBridge.getMIDletContext(cMIDlet.instance) == null, 20));
	}
}
