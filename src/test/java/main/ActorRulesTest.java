/*
 * Checks Actor's movement, collision, hit and damage rules by calling its methods directly on a
 * small fixed world. Before each test, world rebuilds every static the actors read: six sprite
 * files, an open 20-row by 40-column map of 16 px tiles, stage 301 and twenty inactive actor
 * slots, with a player holding the starting weapon. Positions and velocities are fixed point with
 * 8 fractional bits, so a pixel value is written as x << 8. Tests switch nextScreen to 7 when they
 * need moveWithCollision to run.
 */
package main;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import unnamed.MapLoader;

/** Movement, collision, hit and damage rules of Actor, driven without the emulator. */
public class ActorRulesTest {
	/**
	 * Each call reads /data/s<id>.bin again, so a test can edit the returned sprite without
	 * touching the shared copies in GameBase.sprites.
	 */
	static Sprite sprite(int id) throws Exception {
		Sprite s = new Sprite();
		s.read(new DataInputStream(ActorRulesTest.class.getResourceAsStream("/data/s" + id + ".bin")), id);
		return s;
	}

	/** flags: 1 faces right, 2 mirrors Y, 8 active; x, y in pixels; lim = left, right limit. */
	static Actor act(int type, int state, int flags, int x, int y, int... lim) {
		// reset runs before load so that no earlier state, such as a launch height, carries into
		// the new actor.
		Actor a = new Actor();
		a.reset();
		// The record holds type, state, flags, four zeros, x, y and the two limits; with no limits
		// both are 0, and the actors built that way in these tests move without being clamped.
		a.load(new short[]{(short) type, (short) state, (short) flags, 0, 0, 0, 0, (short) x, (short) y,
			(short) (lim.length > 0 ? lim[0] : 0), (short) (lim.length > 0 ? lim[1] : 0)}, 0, 19);
		return a;
	}

	/** The player in attack form 1, facing left, on its first attack-box frame. */
	static Actor hitter(int state, int x, int y) {
		// Flags 8 alone means active and facing left; one animate step moves off frame 0 onto the
		// frame with the attack box.
		Actor p = act(1, state, 8, x, y);
		p.animate();
		// Every hit test puts the attacker in slot 0, which is the slot the target's update hits
		// against.
		return GameBase.enemies[0] = p;
	}

	static Actor target(int type, int state, int x, int y) {
		// Slot 19 holds the target, away from slots 7 to 16 where the launch test finds the spark.
		return GameBase.enemies[19] = act(type, state, 8, x, y);
	}

	@Before
	public void world() throws Exception {
		// Only ids 0, 1, 31, 38, 42 and 45 are loaded; any other id stays null.
		GameBase.sprites = new Sprite[114];
		for(int id : new int[]{0, 1, 31, 38, 42, 45}) {
			GameBase.sprites[id] = sprite(id);
		}
		GameBase.stageId = 301;
		// Screen 8 keeps moveWithCollision from moving anything until a test sets 7.
		GameBase.nextScreen = 8;
		GameBase.eventRunning = GameBase.paused = GameBase.soundEnabled = false;
		GameBase.aiEnabled = true;
		GameBase.scrollX = GameBase.scrollY = 0;
		MainGameCanvas.worldFrozen = MainGameCanvas.inBattle = MainGameCanvas.inputLocked = false;
		// A fresh array of zeros leaves every tile open, so each test builds only the walls it
		// needs.
		MapLoader.tiles = new int[20][40];
		MapLoader.tileWidth = MapLoader.tileHeight = 16;
		GameData.currentTitle = 0;
		// The old actors are dropped before the GameData resets below and the new array is built
		// only after them.
		GameBase.enemies = null;
		GameData.clearInventory();
		GameData.resetPlayer();
		GameData.giveStartingWeapon();
		GameData.statBonuses[0][4] = -200; // no critical doubling: a roll equals getAttack(0)
		GameData.titlesUnlocked[7] = false;
		GameBase.enemies = new Actor[20];
		for(int i = 0; i < 20; ++i) {
			// Slot 18 gets type 45, slots 7 to 16 type 42 and the rest type 0; flags 0 leaves them
			// all inactive until a test sets flags[3].
			GameBase.enemies[i] = act(i == 18 ? 45 : i >= 7 && i <= 16 ? 42 : 0, 0, 0, 0, 0);
			GameBase.enemies[i].slot = i;
		}
	}

	/**
	 * Fills one tile column over all 20 rows.
	 */
	static void column(int col, int tile) {
		for(int[] row : MapLoader.tiles) {
			row[col] = tile;
		}
	}

	@Test
	public void collideXSnapsAgainstSolidColumnsAndTheLeftMapEdge() {
		column(5, 3);
		column(2, 3);
		// With a body from -12 to 12, x 70 puts the right edge at 82, inside column 5 at 80..95.
		Actor a = act(31, 0, 0, 70, 100); // body -12..12: right edge 82 is in column 5
		assertTrue(a.collideX(1, false));
		// 5 * 16 - 1 - 12 = 67: the right edge lands on 79, the last pixel before the column. The
		// shift binds after the arithmetic.
		assertEquals(5 * 16 - 1 - 12 << 8, a.posX);
		a.posX = 45 << 8; // left edge 33 is in column 2
		assertTrue(a.collideX(-1, false));
		// 3 * 16 + 12 = 60: the left edge lands on 48, the first pixel right of column 2.
		assertEquals(3 * 16 + 12 << 8, a.posX);
		a.posX = 5 << 8; // left edge -7 is off the map, column 0 itself is open
		assertTrue(a.collideX(-1, false));
		// Off the map tileAt returns 3, so the left edge stops at x 0 and the centre at 12.
		assertEquals(12 << 8, a.posX);
		column(5, 4);
		a.posX = 70 << 8;
		// Tile 4 never blocks sideways.
		assertFalse(a.collideX(1, false));
		assertEquals(70 << 8, a.posX);
	}

	@Test
	public void collideYTile3StopsBothWaysTile4OnlyFromAbove() {
		// Row 8 spans y 128..143.
		Arrays.fill(MapLoader.tiles[8], 3); // y 128..143
		Actor a = act(31, 0, 0, 100, 130);
		assertTrue(a.collideY(1, false));
		// Feet at 130 are inside row 8 and snap up to 127.
		assertEquals(8 * 16 - 1 << 8, a.posY);
		a.posY = 150 << 8; // head (y - 10) at 140
		assertTrue(a.collideY(-1, false));
		// The head sits 10 px above posY; 9 * 16 + 10 = 154 puts it at 144, just below the row.
		assertEquals(9 * 16 + 10 << 8, a.posY);
		Arrays.fill(MapLoader.tiles[8], 4);
		a.posY = 150 << 8;
		// Moving up, tile 4 is passed through and posY is kept.
		assertFalse(a.collideY(-1, false));
		assertEquals(150 << 8, a.posY);
		a.posY = 130 << 8;
		assertTrue(a.collideY(1, false));
		// falling onto tile 4 ends the fall
		GameBase.nextScreen = 7;
		// Feet start at 120 with 4 px per tick and growing, so within two ticks they cross 127 and
		// the fall lands on row 8.
		a.posY = 120 << 8;
		a.velY = 1024;
		a.accelY = 256;
		a.moveWithCollision(false);
		a.moveWithCollision(false);
		assertEquals(0, a.velY);
		assertEquals(0, a.accelY);
		assertTrue(a.collideY(1, false));
	}

	@Test
	public void moveWithCollisionSplitsFastStepsAndRespectsLimits() {
		// Column 10 spans x 160..175.
		column(10, 3); // x 160..175
		Actor a = act(31, 0, 0, 130, 100);
		// 48 px in one tick would carry the right edge from 142 to 190, past the whole wall,
		// unless the step is split.
		a.velX = 48 << 8; // three tiles in one tick
		assertFalse(a.moveWithCollision(false)); // not on the stage screen
		assertEquals(130 << 8, a.posX);
		GameBase.nextScreen = 7;
		MainGameCanvas.worldFrozen = true;
		assertFalse(a.moveWithCollision(false));
		MainGameCanvas.worldFrozen = false;
		assertTrue(a.moveWithCollision(false));
		// 10 * 16 - 1 - 12 = 147: the split step stops with the right edge on 159.
		assertEquals(10 * 16 - 1 - 12 << 8, a.posX);

		// Limits 60 and 200 bound x; this actor starts already left of 60.
		Actor b = act(31, 0, 0, 50, 100, 60, 200);
		b.velX = -512;
		b.moveWithCollision(false);
		// Outside the limit, a step further out is refused while a step back toward the range is
		// taken, so 50 stays 50 and then moves to 52.
		assertEquals(50 << 8, b.posX);
		b.velX = 512;
		b.moveWithCollision(false);
		assertEquals(52 << 8, b.posX);
		b.posX = 210 << 8;
		b.moveWithCollision(false);
		assertEquals(210 << 8, b.posX);
		b.velX = -512;
		b.moveWithCollision(false);
		// Right of 200 the same rule holds: a step right keeps 210, a step left gives 208.
		assertEquals(208 << 8, b.posX);
	}

	@Test
	public void setActionMirrorsVelocitiesAnimateLoopsAndSetFacingFlips() throws Exception {
		assertEquals(512, act(31, 1, 1, 0, 0).velX); // walk is -512 in the left-facing art
		Actor a = act(31, 0, 1 | 2, 0, 0);
		a.spec = sprite(31);
		// Each action owns four shorts from index action * 4: velX, velY, accelX, accelY.
		System.arraycopy(new short[]{300, -600, 40, 20}, 0, a.spec.motions, 11 * 4, 4);
		a.setAction(11, 1);
		// Facing right negates the x pair and flag 2 negates the y pair.
		assertArrayEquals(new int[]{-300, 600, -40, -20}, new int[]{a.velX, a.velY, a.accelX, a.accelY});
		a.flags[0] = a.flags[1] = false;
		a.setAction(11, 1);
		assertArrayEquals(new int[]{300, -600, 40, 20}, new int[]{a.velX, a.velY, a.accelX, a.accelY});

		// hitbox[1] is the box top: -12 while lying on the first frame, -48 once standing on the
		// last.
		Actor b = act(31, 5, 0, 0, 0); // lie, lie, hurt, hurt, stand, stand
		assertEquals(-12, b.hitbox[1]);
		for(int i = 1; i < 6; ++i) {
			b.animate();
			assertFalse(b.ready);
			assertEquals(b.spec.getStateFrame(5, i), b.animIndex);
		}
		assertEquals(-48, b.hitbox[1]);
		// The step after the sixth frame wraps to frame 0, sets ready and clears stateTime.
		b.animate();
		assertTrue(b.ready);
		assertEquals(0, b.stateTime);
		assertEquals(b.spec.getStateFrame(5, 0), b.animIndex);
		b.setAction(1, 1);
		assertFalse(b.ready);
		b.spec = sprite(31);
		// Each frame's box takes eight entries starting at animIndex << 3; entry 0 is the left
		// edge.
		b.spec.boxes[b.animIndex << 3] = -20; // body box -20..12 facing left
		b.setFacing(true);
		// Facing right mirrors -20..12 into -12..20 and flips the walk velocity to 512.
		assertArrayEquals(new int[]{-12, 20}, new int[]{b.hitbox[0], b.hitbox[2]});
		assertEquals(512, b.velX);
		assertEquals(44, b.speed);
		// A second setFacing(true) leaves velX alone, so the flip is applied only on a real change
		// of facing.
		b.setFacing(true);
		assertEquals(512, b.velX);
	}

	@Test
	public void launchHitLocksHeightDamagesAndCooldownBlocksRepeats() {
		// State 3 is the hitter state that launches: the target goes to state 11 and records its y
		// in lockPosY.
		Actor p = hitter(3, 130, 100);
		Actor s = target(31, 0, 100, 100);
		assertTrue(s.overlapsHitbox(p));
		int hp = s.hp, atk = GameData.getAttack(0);
		s.update();
		assertEquals(11, s.state);
		assertEquals(100 << 8, s.lockPosY);
		assertEquals(hp - atk, s.hp);
		// Cooldown 3 blocks the next two updates; the third lands a second hit because the hitter
		// still overlaps.
		assertEquals(3, s.cooldown);
		assertTrue(GameBase.enemies[7].flags[3]); // a spark in the first free spark slot
		s.update();
		s.update();
		assertEquals(hp - atk, s.hp);
		s.update();
		assertEquals(hp - 2 * atk, s.hp);
	}

	@Test
	public void launchedActorIgnoresFloorUntilItLandsAtLockHeight() {
		// Rows 10 to 19 are solid from y 160, so y 159 stands on the floor.
		for(int r = 10; r < 20; ++r) {
			Arrays.fill(MapLoader.tiles[r], 3);
		}
		GameBase.nextScreen = 7;
		Actor p = hitter(3, 130, 159);
		Actor s = target(31, 0, 100, 159);
		s.update();
		assertEquals(159 << 8, s.lockPosY);
		s.posY = 170 << 8;
		// While lockPosY is set the floor is ignored, even with the feet 10 px inside it.
		assertFalse(s.collideY(1, false));
		assertEquals(170 << 8, s.posY);
		s.posY = 159 << 8;
		// The hitter is switched off so the rising target is not hit again.
		p.flags[3] = false;
		int top = s.posY;
		for(int i = 0; i < 60 && s.state != 14; ++i) {
			s.update();
			s.animate();
			top = Math.min(top, s.posY);
		}
		// The actor rises at least 10 px, then lands in state 14 exactly on lockPosY, which is
		// cleared; after that the floor snaps it again.
		assertTrue(top < 150 << 8);
		assertEquals(14, s.state);
		assertEquals(159 << 8, s.posY);
		assertEquals(0, s.lockPosY);
		s.posY = 170 << 8;
		assertTrue(s.collideY(1, false));
		assertEquals(159 << 8, s.posY);
	}

	@Test
	public void resetWhileLaunchedStandsOnTheFloorAgain() {
		Arrays.fill(MapLoader.tiles[10], 3);
		hitter(3, 130, 159);
		Actor s = target(31, 0, 100, 159);
		s.update();
		assertEquals(159 << 8, s.lockPosY);
		// reset clears lockPosY, so the reloaded actor at y 170 is pushed out of row 10 to 159
		// again.
		s.reset();
		s.load(new short[]{31, 0, 8, 0, 0, 0, 0, 100, 170, 0, 0}, 0, 19);
		assertTrue(s.collideY(1, false));
		assertEquals(159 << 8, s.posY);
	}

	@Test
	public void lightHitStaggersFarOrLevelUpTimeHitsDoNothing() {
		Actor p = hitter(0, 130, 75);
		Actor s = target(31, 0, 100, 100);
		int hp = s.hp;
		// At 25 px above, the boxes overlap but the hit deals nothing: the vertical gap is too
		// large.
		assertTrue(s.overlapsHitbox(p)); // 25 px above: the box still touches
		s.update();
		assertEquals(hp, s.hp);
		// An active slot 18 blocks every hit, leaving state, hp and cooldown as they were.
		GameBase.enemies[18].flags[3] = true;
		p.posY = 100 << 8;
		s.update();
		assertEquals(0, s.state);
		assertEquals(hp, s.hp);
		assertEquals(0, s.cooldown);
		GameBase.enemies[18].flags[3] = false;
		// 24 px above is close enough; state 0 gives a stagger, state 7, with no launch height.
		p.posY = 76 << 8;
		s.update();
		assertEquals(7, s.state);
		assertEquals(hp - GameData.getAttack(0), s.hp);
		assertEquals(0, s.lockPosY);
	}

	@Test
	public void leechTitleHealsAndEveryHitDealsAtLeastOne() {
		// Title 4 heals the player by 20% of the attack dealt, rounded down by the integer
		// division.
		GameData.currentTitle = 4;
		GameData.hp[0] = 10;
		hitter(0, 130, 100);
		Actor r = target(38, 0, 100, 100);
		int atk = GameData.getAttack(0);
		r.update();
		assertEquals(100 - atk, r.hp);
		assertEquals(10 + atk * 20 / 100, GameData.hp[0]);
		GameData.currentTitle = 0;
		// An attack bonus of -1000 pushes the attack below zero, yet the hit still removes 1 hp
		// and heals nothing.
		GameData.statBonuses[0][2] = -1000;
		// Clearing the cooldown lets the second hit land at once.
		r.cooldown = 0;
		r.update();
		assertEquals(100 - atk - 1, r.hp);
		assertEquals(10 + atk * 20 / 100, GameData.hp[0]);
	}

	@Test
	public void enemyAttackKnocksPlayerBackOnceAndHurtsFromStage200() {
		Actor p = GameBase.enemies[0] = act(0, 0, 8, 80, 100);
		Actor s = target(31, 6, 100, 100);
		// Two animate steps take the attack from wind-up to its hit frame.
		s.animate();
		s.animate(); // wind, wind, hit
		assertTrue(p.overlapsHitbox(s));
		int hp = GameData.hp[0];
		s.update();
		assertEquals(4, p.state);
		assertEquals(15, p.cooldown);
		// The attacker is at x 100, right of the player at 80, so the player turns to face right.
		assertTrue(p.flags[0]); // turned toward the attacker
		int dmg = GameData.getEnemyPower(3, false) - GameData.getDefense(0);
		assertEquals(hp - dmg, GameData.hp[0]);
		// Back in state 0 the player still has cooldown 15, so the second swing neither knocks
		// back nor hurts.
		p.setAction(0, 1);
		s.update();
		assertEquals(0, p.state);
		assertEquals(hp - dmg, GameData.hp[0]);

		GameBase.stageId = 101;
		p = GameBase.enemies[0] = act(1, 0, 8, 80, 100);
		s = target(31, 6, 100, 100);
		s.animate();
		s.animate();
		s.update();
		// At stage 101 a player in type 1 is put back to type 0 and knocked back, but hp stays the
		// same.
		assertEquals(0, p.typeId);
		assertEquals(4, p.state);
		assertEquals(15, p.cooldown);
		assertEquals(hp - dmg, GameData.hp[0]);
	}

	@Test
	public void roadblockBreaksInOneHitWithTitle7AndFiveUnlockIt() {
		GameData.currentTitle = 7;
		hitter(0, 130, 100);
		for(int n = 1; n <= 5; ++n) {
			Actor r = target(38, 0, 100, 100);
			r.update();
			assertEquals(1, r.state);
			assertTrue(r.hp <= 0);
			boolean sawState2 = false;
			// The roadblock plays through state 2 while dying and turns inactive within 40 ticks.
			for(int i = 0; i < 40 && r.flags[3]; ++i) {
				r.update();
				r.animate();
				sawState2 |= r.state == 2;
			}
			assertTrue(sawState2);
			assertFalse(r.flags[3]);
			assertEquals("after roadblock " + n, n == 5, GameData.titlesUnlocked[7]);
		}
		assertEquals(12, GameData.getSlotItem(0)); // the inventory is kept
	}
}
