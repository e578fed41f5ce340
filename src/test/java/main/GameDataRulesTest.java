/*
 * Checks GameData's inventory, potions, equipment, stat sums, descriptions, money and exp titles,
 * levelling and mp rules by calling its static methods. setUp resets each static the rules read,
 * including the private spentMoney and eventCounter through reflection, so no test sees another's
 * counters. Inventory rows are int arrays: column 0 is 0 for a used slot and -1 for an empty one,
 * column 1 the item id, column 2 the stack count.
 */
package main;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class GameDataRulesTest {
	static int[][] inv() { return GameData.inventory; }

	// item ids of the used slots from slot 0, then the next slot must be empty
	static void assertItems(int... ids) {
		for(int i = 0; i < ids.length; i++) {
			assertEquals(0, inv()[i][0]);
			assertEquals(ids[i], inv()[i][1]);
		}
		assertEquals(-1, inv()[ids.length][0]);
		assertEquals(-1, inv()[ids.length][1]);
	}

	/**
	 * Writes a private static int field of GameData.
	 */
	static void setPrivate(String name, int value) throws Exception {
		Field f = GameData.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(null, value);
	}

	@Before
	public void setUp() throws Exception {
		GameBase.stageId = 301;
		GameBase.enemies = null;
		GameData.currentTitle = 0;
		GameData.clearInventory();
		GameData.resetPlayer();
		GameData.money = 0;
		GameData.titlesUnlocked = new boolean[9];
		GameData.titlesUnlocked[0] = true;
		// -1 marks each shortcut as unset.
		MainGameCanvas.mpShortcutSlot = -1;
		MainGameCanvas.hpShortcutSlot = -1;
		MainGameCanvas.levelUpPending = false;
		setPrivate("spentMoney", 0);
		setPrivate("eventCounter", 0);
	}

	@Test
	public void addItemStacksOrSplitsAndDeletionPacksSlots() {
		// Category 0 stacks: the two adds of item 3 end in one slot holding 5.
		GameData.addItem(0, 3, 2);
		GameData.addItem(0, 4, 1);
		GameData.addItem(0, 3, 3);
		// Category 1 items take one slot each, with count -1.
		GameData.addItem(1, 6, 2);
		GameData.addItem(1, 12, 1);
		assertItems(3, 4, 6, 6, 12);
		assertEquals(5, inv()[0][2]);
		assertEquals(1, inv()[1][2]);
		assertEquals(-1, inv()[2][2]);
		GameData.upgradeSlot(4);
		inv()[4][3] = 2;

		GameData.deleteSlot(1);
		assertItems(3, 6, 6, 12);
		// Deleting slot 1 moves the whole row from slot 4, level data included, into slot 3.
		assertArrayEquals(new int[] {0, 12, -1, 2, 1}, inv()[3]);
		GameData.removeItem(0, 2);
		assertItems(3, 6, 6, 12);
		assertEquals(3, inv()[0][2]);
		// Removing a stack's last units deletes its slot and packs the rest.
		GameData.removeItem(0, 3);
		assertItems(6, 6, 12);
		// a non-consumable loses its whole slot whatever the amount
		GameData.removeItem(1, 5);
		assertItems(6, 12);
		// with every slot taken by other items, a stackable unit is dropped
		GameData.addItem(1, 6, inv().length);
		GameData.addItem(0, 3, 1);
		assertEquals(6, inv()[inv().length - 1][1]);
	}

	@Test
	public void potionsRestoreCapCountDownAndClearOnlyTheirShortcut() {
		GameData.hp[0] = 10;
		GameData.mp[0] = 0;
		GameData.addItem(0, 3, 1);
		// Item 0 restores mp; item 3 restores hp.
		GameData.addItem(0, 0, 2);
		GameData.addItem(0, 4, 1);
		GameData.addItem(0, 18, 1);
		MainGameCanvas.hpShortcutSlot = 0;
		MainGameCanvas.mpShortcutSlot = 1;

		assertTrue(GameData.useItem(1, 1));
		// mp rises 0 to 20, then only to 30 on the second use: the cap is 30 here.
		assertEquals(20, GameData.mp[0]);
		assertEquals(10, GameData.hp[0]);
		assertEquals(1, inv()[1][2]);
		assertTrue(GameData.useItem(1, 1));
		assertEquals(30, GameData.mp[0]);
		assertItems(3, 4, 18);
		// Using up the stack deletes slot 1 and clears the mp shortcut only; item 3 stays in slot
		// 0, so the hp shortcut still holds 0.
		assertEquals(-1, MainGameCanvas.mpShortcutSlot);
		assertEquals(0, MainGameCanvas.hpShortcutSlot);

		MainGameCanvas.mpShortcutSlot = 7;
		assertTrue(GameData.useItem(0, 1));
		// Item 3 adds 50: 10 becomes 60; item 4 then stops at the 100 cap.
		assertEquals(60, GameData.hp[0]);
		assertItems(4, 18);
		assertEquals(-1, MainGameCanvas.hpShortcutSlot);
		assertEquals(7, MainGameCanvas.mpShortcutSlot);
		assertTrue(GameData.useItem(0, 1));
		assertEquals(100, GameData.hp[0]);

		// id 18 restores nothing and clears no shortcut
		MainGameCanvas.hpShortcutSlot = 3;
		assertTrue(GameData.useItem(0, 1));
		assertEquals(100, GameData.hp[0]);
		assertItems();
		assertEquals(3, MainGameCanvas.hpShortcutSlot);
		assertEquals(7, MainGameCanvas.mpShortcutSlot);
	}

	@Test
	public void equippingKeepsOneItemPerTypeAndSetsWeaponIndex() {
		GameData.addItem(1, 6, 1);
		GameData.addItem(1, 7, 1);
		GameData.addItem(1, 9, 1);
		GameData.addItem(1, 12, 1);
		GameData.addItem(1, 14, 1);
		// Equipment returns false from useItem; states show 2 for equipped and 0 for not.
		assertFalse(GameData.useItem(0, 1));
		assertFalse(GameData.useItem(2, 1));
		assertFalse(GameData.useItem(3, 1));
		assertFalse(GameData.useItem(1, 1));
		assertFalse(GameData.useItem(4, 1));
		// Items 7 and 14 replace 6 and 12, which are left unequipped.
		int[] states = {0, 2, 2, 0, 2};
		for(int i = 0; i < states.length; i++) {
			assertEquals(states[i], GameData.getSlotState(i));
		}
		assertEquals(2, MainGameCanvas.weaponIndex);

		GameData.equipWeapon(12);
		assertEquals(2, GameData.getSlotState(3));
		assertEquals(0, GameData.getSlotState(4));
		// Item 13 is not held: item 12 is unequipped and the equipped armour in slot 1 is
		// untouched.
		GameData.equipWeapon(13);
		assertEquals(0, GameData.getSlotState(3));
		assertEquals(2, GameData.getSlotState(1));

		GameData.clearInventory();
		MainGameCanvas.weaponIndex = 5;
		GameData.giveStartingWeapon();
		// The starting weapon is item 12, equipped, with weaponIndex reset to 0.
		assertItems(12);
		assertEquals(2, GameData.getSlotState(0));
		assertEquals(0, MainGameCanvas.weaponIndex);
	}

	@Test
	public void attackAndDefenseAddScaledEquipmentAndTitleBonuses() {
		// Level 1 base: attack 40, defense 2, max hp 100.
		assertEquals(40, GameData.getAttack(0));
		assertEquals(2, GameData.getDefense(0));
		assertEquals(100, GameData.getMaxHp(0));

		GameData.giveStartingWeapon();
		assertEquals(50, GameData.getAttack(0));
		GameData.upgradeSlot(0);
		GameData.upgradeSlot(0);
		assertEquals(60, GameData.getAttack(0)); // 10 at level 3 = 20

		GameData.addItem(1, 8, 1);
		GameData.addItem(1, 9, 1);
		GameData.useItem(1, 1);
		GameData.useItem(2, 1);
		GameData.upgradeSlot(1);
		GameData.upgradeSlot(1);
		// armour 70 at level 3: 70+3+5 = 78, 78+3+5 = 86; boots 5 at level 1
		assertEquals(2 + 86 + 5, GameData.getDefense(0));

		GameData.currentTitle = 1;
		// Title 1 adds 10 attack, title 5 adds 20 defense (93 to 113), title 3 doubles max hp.
		assertEquals(70, GameData.getAttack(0));
		GameData.currentTitle = 5;
		assertEquals(113, GameData.getDefense(0));
		GameData.currentTitle = 3;
		assertEquals(200, GameData.getMaxHp(0));
	}

	@Test
	public void itemDescriptionListsNameLevelFiguresAndPrices() {
		// The -1 id gives the empty-slot text; the second argument is the item level.
		assertEquals("无可用物品。", GameData.getItemDescription(-1, 1));
		assertEquals("中级血药：体力恢复200。购买价格：100，出售价格：50。神奇药水，恢复人物较多HP。",
				GameData.getItemDescription(4, 0));
		assertTrue(GameData.getItemDescription(1, 0).contains("法力恢复110。"));
		assertEquals("铁戟：等级3 ，攻击+20。购买价格：100，出售价格：50。一把生了绣的普通战戟。",
				GameData.getItemDescription(12, 3));
		assertTrue(GameData.getItemDescription(8, 2).contains("：等级2 ，防御+78。"));
		// Item 13 lists its bonus but has no price part.
		String unsold = GameData.getItemDescription(13, 1);
		assertTrue(unsold.contains("攻击+150。"));
		assertFalse(unsold.contains("价格"));
	}

	@Test
	public void moneyTitlesBalanceAndUpgradeCost() {
		boolean[] t = GameData.titlesUnlocked;
		GameData.addMoney(99999);
		// Title 5 unlocks when money first reaches 100000, title 8 at 500000; hasMoney is
		// inclusive.
		assertFalse(t[5]);
		GameData.addMoney(1);
		assertTrue(t[5]);
		assertFalse(t[8]);
		GameData.addMoney(399999);
		assertFalse(t[8]);
		GameData.addMoney(1);
		assertTrue(t[8]);
		assertTrue(GameData.hasMoney(500000));
		assertFalse(GameData.hasMoney(500001));

		// Title 6 counts money spent: reaching 100000 unlocks it and restarts the spent total, so
		// the next unlock needs another 100000.
		GameData.spendMoney(99999);
		assertFalse(t[6]);
		GameData.spendMoney(1);
		assertTrue(t[6]);
		assertEquals(400000, GameData.money);
		t[6] = false;
		GameData.spendMoney(99999);
		assertFalse("spent total restarts", t[6]);
		GameData.spendMoney(1);
		assertTrue(t[6]);

		// Upgrading to level 3 costs 1500.
		assertEquals(1500, GameData.getUpgradeCost(3));
	}

	@Test
	public void experienceLevelsUpRecursivelyExceptWhereStagesSayOtherwise() {
		// Slot 18 is switched on at a level-up and moved to the player's x in slot 0.
		GameBase.enemies = new Actor[19];
		GameBase.enemies[0] = new Actor();
		GameBase.enemies[18] = new Actor();
		GameBase.enemies[0].posX = 11;
		GameData.hp[0] = 1;
		GameData.mp[0] = 0;
		// 100 reaches level 2, 130 more level 3, leaving 5; hp and mp refill to 200 and 50.
		GameData.addExp(100 + 130 + 5);
		assertEquals(3, GameData.level[0]);
		assertEquals(5, GameData.exp[0]);
		assertEquals(200, GameData.hp[0]);
		assertEquals(50, GameData.mp[0]);
		assertTrue(GameBase.enemies[18].flags[3]);
		assertEquals(11, GameBase.enemies[18].posX);
		assertTrue(MainGameCanvas.levelUpPending);
		// Level 3 needs 180: 5 + 174 = 179 falls one short, so 1 more makes level 4 with 0 left.
		GameData.addExp(174);
		assertEquals(3, GameData.level[0]);
		GameData.addExp(1);
		assertEquals(4, GameData.level[0]);
		assertEquals(0, GameData.exp[0]);

		GameBase.stageId = 101;
		// At stage 101 the exp is announced but not added.
		GameData.addExp(1000);
		assertEquals("获得：经验 1000", MainGameCanvas.dialog.notices[0]);
		assertEquals(0, GameData.exp[0]);
		assertEquals(4, GameData.level[0]);

		// null enemies: touching them would throw
		GameBase.enemies = null;
		// These stages level up with enemies null and never set levelUpPending.
		for(int stage : new int[] {403, 603, 702}) {
			GameBase.stageId = stage;
			GameData.resetPlayer();
			MainGameCanvas.levelUpPending = false;
			GameData.addExp(100);
			assertEquals(2, GameData.level[0]);
			assertFalse(MainGameCanvas.levelUpPending);
		}

		// At level 50 no further level is gained.
		GameData.level[0] = 50;
		GameData.exp[0] = 0;
		GameData.addExp(99999);
		assertEquals(50, GameData.level[0]);
		assertEquals(25090, GameData.exp[0]);
	}

	@Test
	public void consumeMpOnlyFromStageGroupThreeWhenEnough() {
		// Below stage 300 mp is free; from 300 it is taken only when enough remains, so 21 of 20
		// is refused and 20 of 20 leaves 0.
		GameBase.stageId = 299;
		GameData.consumeMp(0, 10);
		assertEquals(30, GameData.mp[0]);
		GameBase.stageId = 300;
		GameData.consumeMp(0, 10);
		assertEquals(20, GameData.mp[0]);
		GameData.consumeMp(0, 21);
		assertEquals(20, GameData.mp[0]);
		GameData.consumeMp(0, 20);
		assertEquals(0, GameData.mp[0]);
	}

	@Test
	public void roadblocksAndUnlockTitleAnnounceNewTitlesOnly() {
		boolean[] t = GameData.titlesUnlocked;
		for(int round = 0; round < 2; round++) {
			// Five calls unlock title 7, and the counter restarts so the next round needs five
			// again.
			t[7] = false;
			for(int i = 0; i < 4; i++) {
				GameData.countEvent();
			}
			assertFalse(t[7]);
			GameData.countEvent();
			assertTrue(t[7]);
		}
		assertEquals("获得称号：机关高手", MainGameCanvas.dialog.message);

		GameData.unlockTitle(2);
		assertTrue(t[2]);
		assertEquals("获得称号：威猛悍将", MainGameCanvas.dialog.message);
		// A title already unlocked, or title 0 while locked, is not unlocked and sets no message.
		MainGameCanvas.dialog.message = null;
		GameData.unlockTitle(2);
		t[0] = false;
		GameData.unlockTitle(0);
		assertFalse(t[0]);
		assertNull(MainGameCanvas.dialog.message);

		t[0] = true;
		assertEquals(3, GameData.countTrue(t));
		// countTrue counts set entries; indicesOfTrue returns their indices in order.
		assertArrayEquals(new int[] {0, 2, 7}, GameData.indicesOfTrue(3, t));
	}
}
