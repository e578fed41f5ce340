package main;

import static org.junit.Assert.*;

import org.junit.Test;

public class StageTest {
	@Test
	public void newGameWalksIntoTheCrateAndStops() throws Exception {
		Play.newGame();
		Actor player = GameBase.player;
		assertEquals(7, GameBase.nextScreen);
		assertFalse(MainGameCanvas.firstBoot);
		// The entry marker (type 28) placed the player, who holds the starting weapon.
		assertEquals(60 << 8, player.posX);
		assertEquals(368 << 8, player.posY);
		assertEquals(12, GameData.getSlotItem(0));
		assertEquals(2, GameData.getSlotState(0));

		// The crate fills columns 20-21 (x 320-351) in the player's rows.
		cMIDlet.canvas.keyPressed(-4);
		int last = -1;
		for(int i = 0; i < 200 && player.posX != last; ++i) {
			last = player.posX;
			Play.ticks(3);
		}
		cMIDlet.canvas.keyReleased(-4);
		assertEquals(320 - 1 - player.hitbox[2], player.posX >> 8);
		assertTrue(player.flags[0]);
		assertTrue("the camera follows", GameBase.scrollX > 100);

		// Walking down takes the player below the crate, then right past it.
		Play.key(-2, 16);
		assertTrue(player.posY - (10 << 8) >> 8 > 383);
		Play.key(-4, 10);
		assertTrue(player.posX >> 8 > 330);

		// Fire starts the weapon's attack form; a second fire chains to the next attack state.
		Play.key(-5);
		assertEquals(1, player.typeId);
		Play.key(-5);
		assertTrue(Play.waitFor(() -> player.typeId == 1 && player.state == 1, 10));
		assertTrue(Play.waitFor(() -> player.typeId == 0, 20));
	}
}
