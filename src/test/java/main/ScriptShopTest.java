package main;

import static org.junit.Assert.*;

import org.junit.Test;

public class ScriptShopTest {
	@Test
	public void eventTriggerElderTextAndShopDoor() throws Exception {
		Play.newGame();
		Actor player = GameBase.player;

		// Crossing the event trigger (type 29) runs event 1's rows in order while eventRunning is set.
		Play.place(760, 360);
		assertTrue(Play.waitFor(() -> GameBase.eventRunning, 5));
		// Off-camera actors wait, so the player walks on to bring the event's actors into view,
		// then up to the soldier whose fight row ends once it has closed in and stands.
		Play.place(850, 360);
		assertTrue(Play.waitFor(() -> GameBase.levelData[1][7] == 99, 200));
		assertEquals(975 << 8, Play.actor(8).posX, 512);
		Play.place(930, 360);
		assertTrue(Play.waitFor(() -> !GameBase.eventRunning, 200));
		for(int i = 0; i < GameBase.levelData.length; ++i) {
			assertEquals(99, GameBase.levelData[i][7]);
		}
		assertEquals(360 << 8, Play.actor(9).posY, 512);
		assertEquals(-1, Play.actor(8).effectIndex);

		// UP beside the elder (type 12, tier 0) shows text 40 the first time, 41 after.
		Play.place(140, 330);
		Play.key(-1);
		assertEquals(11, GameBase.nextScreen);
		assertEquals(0, MainGameCanvas.sealFlags[9]);
		while(GameBase.nextScreen == 11) {
			Play.key(-6);
		}
		assertEquals(7, GameBase.nextScreen);
		Play.key(-1);
		assertEquals(11, GameBase.nextScreen);
		Play.key(-7);

		// UP at the door opens the shop; a potion costs its price and lands in the bag.
		GameData.money = 1000;
		Play.place(220, 310);
		Play.key(-1);
		assertTrue(Play.waitFor(() -> GameBase.nextScreen == 12, 5));
		Play.key(-5);
		assertEquals(1000 - GameData.getItemBuyPrice(0), GameData.money);
		assertEquals(0, GameData.getSlotItem(1));
		assertEquals(1, GameData.getSlotCount(1));

		// Leaving reloads the stage and puts the player back at the door.
		Play.key(-7);
		assertTrue(Play.waitFor(() -> GameBase.nextScreen == 7 && player.flags[3], 5));
		assertEquals(220 << 8, player.posX);
		assertEquals(310 << 8, player.posY);
		assertEquals(-1, MainGameCanvas.returnX);
	}
}
