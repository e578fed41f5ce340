/*
 * Drives a whole game through the Play helpers and the running MIDlet to check kills, drops,
 * level-up and a camera-locking wave trigger. Tests edit shared actors and game data only inside
 * synchronized blocks on the canvas, then wait on ticks or conditions.
 */
package main;

import static org.junit.Assert.*;

import org.junit.Test;

public class CombatTest {
	/**
	 * Searches every notice slot, so the check passes whichever slot got the text.
	 */
	private static boolean noticed(String text) {
		for(int i = 0; i < MainGameCanvas.dialog.notices.length; ++i) {
			if(text.equals(MainGameCanvas.dialog.notices[i])) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void soldierDiesIntoExpAndGoldThenLevelUpAndWaves() throws Exception {
		Play.newGame();
		Actor player = GameBase.player;
		Actor soldier = Play.actor(3);
		synchronized(cMIDlet.canvas) {
			soldier.posX = player.posX + (30 << 8);
			soldier.posY = player.posY;
			// One hp left lets a single attack kill the soldier.
			soldier.hp = 1;
		}

		// Hit, fall, die into a pickup (type 46) that pays exp, then gold (type 47) on touch.
		Play.key(-5);
		assertTrue(Play.waitFor(() -> soldier.typeId == 47, 80));
		// (3 * 3 * 15 + 20) / 5 + 28 = 155 / 5 + 28 = 59 exp.
		assertTrue(noticed("\u83b7\u5f97\uff1a\u7ecf\u9a8c " + ((3 * 3 * 15 + 20) / 5 + 28)));
		assertEquals((3 * 3 * 15 + 20) / 5 + 28, GameData.getExp(0));
		assertTrue(soldier.hp <= 0);
		Play.waitFor(() -> player.typeId == 0, 20);
		synchronized(cMIDlet.canvas) {
			// Standing on the pickup's spot is what collects the gold.
			player.posX = soldier.posX;
			player.posY = soldier.posY;
		}
		assertTrue(Play.waitFor(() -> GameData.money == GameData.getEnemyGold(3, false), 10));
		assertFalse(soldier.flags[3]);
		assertTrue(noticed("\u83b7\u5f97\uff1a\u91d1\u5e01 15"));

		// A level-up freezes the world while slot 18 plays, then releases it.
		synchronized(cMIDlet.canvas) {
			// Adding exactly the exp still needed moves level 1 to level 2 with nothing carried
			// over.
			GameData.addExp(GameData.getExpToNextLevel(0));
		}
		assertEquals(2, GameData.getLevel(0));
		Play.ticks(2);
		assertTrue(MainGameCanvas.worldFrozen && MainGameCanvas.inputLocked && GameBase.enemies[18].flags[3]);
		assertTrue(MainGameCanvas.levelUpVisible);
		assertTrue(Play.waitFor(() -> !MainGameCanvas.worldFrozen, 40));
		assertFalse(MainGameCanvas.inputLocked);
		assertFalse(GameBase.enemies[18].flags[3]);

		// The wave trigger locks the camera on 1240-1480, then revives its two soldiers per wave.
		Actor wave = Play.actor(15);
		Play.place(1300, 360);
		assertTrue(Play.waitFor(() -> SceneLoader.sceneActive && wave.level == 1, 60));
		assertEquals(1240, GameBase.scrollX);
		assertTrue(Play.actor(13).flags[3] && Play.actor(14).flags[3]);
		assertTrue(SceneLoader.isSceneBlocked());
		Play.key(-4, 60);
		// 1240 + 228 = 1468 is the furthest x the player reaches in the locked view.
		assertTrue("the player stays in the locked view", player.posX >> 8 <= 1240 + 228);
		// Switching both soldiers off twice clears two waves, after which the trigger turns itself
		// off.
		for(int n = 0; n < 2; ++n) {
			synchronized(cMIDlet.canvas) {
				Play.actor(13).flags[3] = false;
				Play.actor(14).flags[3] = false;
			}
			Play.ticks(3);
		}
		assertTrue(Play.waitFor(() -> !wave.flags[3], 10));
		assertFalse(SceneLoader.sceneActive);
		// The right scroll bound returns to the map width in pixels minus the 240 px screen.
		assertEquals(GameBase.mapWidth * GameBase.tileSize - 240, SceneLoader.rightBound);
	}
}
