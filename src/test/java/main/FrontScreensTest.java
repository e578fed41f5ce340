package main;

import static org.junit.Assert.*;

import org.junit.Test;

public class FrontScreensTest {
	@Test
	public void logoStoryMenuAndExitPrompt() throws Exception {
		Play.start();
		assertEquals(8, GameBase.nextScreen);
		Play.key(-6);
		assertTrue(GameBase.soundPlaying);
		assertTrue(Play.waitFor(() -> GameBase.nextScreen == 6, 120));
		System.out.println("TICKS " + GameBase.tickCounter);
	}
}
