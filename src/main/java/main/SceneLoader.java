package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.ImageLoader;
import unnamed.MapLoader;

/**
 * Loads a stage (map, sprites, images, actor records, script rows) and runs its camera: scrollX
 * stays between leftBound and rightBound, which a wave narrows while sceneActive is set.
 */
public final class SceneLoader {
	// slot 0 is the player, 1-6 its side, 7-16 hit sparks, 18 the level-up effect
	static final int FIRST_STAGE_SLOT = 19;
	static final int VIEW_W = 240;
	static final int VIEW_H = 320;
	static int leftBound;
	static int rightBound;
	static boolean sceneActive;
	private static int stageLeft;
	private static int stageRight;
	private static int sceneLeft;
	private static int sceneRight;

	/**
	 * Reads /data/stage<id>.bin; the player, sparks and level-up slots are loaded before the
	 * stage's own actors, because Actor.update reads info on every slot that can become active.
	 */
	static void load(int id) throws IOException {
		DataInputStream in = new DataInputStream(SceneLoader.class.getResourceAsStream("/data/stage" + id + ".bin"));
		try {
			GameBase.mapWidth = in.readShort();
			GameBase.mapHeight = in.readShort();
			GameBase.tileSize = in.readShort();
			GameBase.mapData = new int[GameBase.mapHeight][GameBase.mapWidth];
			for(int row = 0; row < GameBase.mapHeight; ++row) {
				for(int col = 0; col < GameBase.mapWidth; ++col) {
					GameBase.mapData[row][col] = in.readByte();
				}
			}

			MapLoader.tiles = GameBase.mapData;
			MapLoader.tileWidth = GameBase.tileSize;
			MapLoader.tileHeight = GameBase.tileSize;
			GameBase.spriteIds = readShorts(in, in.readShort());
			short[] imageIds = readShorts(in, in.readShort());
			for(int i = 0; i < imageIds.length; ++i) {
				if(MainGameCanvas.spriteImages[imageIds[i]] == null) {
					MainGameCanvas.spriteImages[imageIds[i]] = ImageLoader.load("/img/" + imageIds[i] + ".png");
				}
			}

			GameBase.sprites = new Sprite[MainGameCanvas.spriteImages.length];
			for(int i = 0; i < GameBase.spriteIds.length; ++i) {
				int spriteId = GameBase.spriteIds[i];
				DataInputStream data = new DataInputStream(SceneLoader.class.getResourceAsStream("/data/s" + spriteId + ".bin"));
				GameBase.sprites[spriteId] = new Sprite();
				GameBase.sprites[spriteId].read(data, spriteId);
				GameBase.sprites[spriteId].loadImage();
				data.close();
			}

			int count = in.readShort();
			EventHandler.baseIndex = FIRST_STAGE_SLOT;
			EventHandler.count = count;
			GameBase.enemies = new Actor[FIRST_STAGE_SLOT + count];
			for(int slot = 0; slot < FIRST_STAGE_SLOT; ++slot) {
				GameBase.enemies[slot] = slot == 0 ? GameBase.player : new Actor();
				GameBase.enemies[slot].reset();
			}

			// The player waits for the stage's entry marker (type 28) to place and activate it.
			GameBase.player.load(new short[]{0, 0, 1 | 4, 0, 0, 0, 0, 0, 0, 0, 0}, 0, 0);
			for(int i = 0; i < GameData.sparkSlots.length; ++i) {
				GameBase.enemies[GameData.sparkSlots[i]].load(new short[]{42, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, 0, GameData.sparkSlots[i]);
			}

			GameBase.enemies[18].load(new short[]{45, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, 0, 18);
			short[] record = new short[11];
			for(int i = 0; i < count; ++i) {
				for(int k = 0; k < 11; ++k) {
					record[k] = in.readShort();
				}

				GameBase.enemies[FIRST_STAGE_SLOT + i] = new Actor();
				GameBase.enemies[FIRST_STAGE_SLOT + i].reset();
				GameBase.enemies[FIRST_STAGE_SLOT + i].load(record, 0, FIRST_STAGE_SLOT + i);
			}

			int rows = in.readShort();
			GameBase.levelData = new short[rows][];
			for(int i = 0; i < rows; ++i) {
				GameBase.levelData[i] = readShorts(in, 8);
			}
		} finally {
			in.close();
		}

		GameBase.cameraTarget = 0;
		GameBase.eventRunning = false;
		EventHandler.step = 0;
		stageLeft = 0;
		stageRight = Math.max(0, GameBase.mapWidth * GameBase.tileSize - VIEW_W);
		finishScene();
		GameBase.scrollX = 0;
		GameBase.scrollY = Math.max(0, GameBase.mapHeight * GameBase.tileSize - VIEW_H);
	}

	private static short[] readShorts(DataInputStream in, int n) throws IOException {
		short[] values = new short[n];
		for(int i = 0; i < n; ++i) {
			values[i] = in.readShort();
		}

		return values;
	}

	/**
	 * Centres the view on the actor, clamped to the bounds; without snap it moves at most 8 px a
	 * tick.
	 */
	static void focusCamera(boolean snap, Actor actor) {
		int target = (actor.posX >> 8) - VIEW_W / 2;
		if(!snap) {
			target = Math.max(GameBase.scrollX - 8, Math.min(GameBase.scrollX + 8, target));
		}

		GameBase.scrollX = Math.max(leftBound, Math.min(rightBound, target));
	}

	/**
	 * Locks the view inside map x left..right (right is the view's right edge) for a wave.
	 */
	static void scrollTo(int left, int right) {
		sceneLeft = left;
		sceneRight = right;
		leftBound = left;
		rightBound = Math.max(left, right - VIEW_W);
		sceneActive = true;
	}

	static void finishScene() {
		leftBound = stageLeft;
		rightBound = stageRight;
		sceneActive = false;
	}

	/**
	 * True until the view is locked in the wave's range, then while a fighter in that range (60 px
	 * margin, where waves enter) is alive.
	 */
	static boolean isSceneBlocked() {
		if(!sceneActive || GameBase.scrollX < leftBound || GameBase.scrollX > rightBound) {
			return true;
		}

		for(int i = EventHandler.baseIndex; i < GameBase.enemies.length; ++i) {
			Actor a = GameBase.enemies[i];
			int x = a.posX >> 8;
			if(a.flags[3] && x >= sceneLeft - 60 && x <= sceneRight + 60
				&& (a.typeId >= 22 && a.typeId <= 26 || a.typeId >= 30 && a.typeId <= 35)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True when the actor's x lies within 60 px of the view.
	 */
	static boolean canSee(Actor actor) {
		int x = actor.posX >> 8;
		return x > GameBase.scrollX - 60 && x < GameBase.scrollX + VIEW_W + 60;
	}

	/**
	 * The first active actor on the player's side (slots 0-6) whose attack box hits the actor.
	 */
	static Actor findCollider(Actor actor) {
		for(int i = 0; i < 7; ++i) {
			Actor other = GameBase.enemies[i];
			if(other != actor && other.flags[3] && actor.overlapsHitbox(other)) {
				return other;
			}
		}

		return null;
	}

	/**
	 * Plays /sound/sound<id>.wav when sound was chosen on the logo screen; n is its priority.
	 */
	static void playSfx(int id, int n) {
		if(GameBase.soundEnabled) {
			cMIDlet.engine.soundPlayer.play("sound" + id, false, n);
		}
	}

	/**
	 * True while the stage's n-th actor is active.
	 */
	static boolean hasItem(int n) {
		return GameBase.enemies[EventHandler.baseIndex + n].flags[3];
	}

	/**
	 * Fills the view with the map's tiles: open floor, solid walls and ledges.
	 */
	static void drawMap(Graphics g) {
		int size = GameBase.tileSize;
		for(int row = GameBase.scrollY / size; row <= (GameBase.scrollY + VIEW_H) / size; ++row) {
			for(int col = GameBase.scrollX / size; col <= (GameBase.scrollX + VIEW_W) / size; ++col) {
				int tile = MapLoader.tileAt(col, row);
				g.setColor(tile == 3 ? 0x4a4a58 : tile == 4 ? 0x7a5a3a : ((col + row) & 1) == 0 ? 0xb89e70 : 0xb09468);
				g.fillRect(col * size - GameBase.scrollX, row * size - GameBase.scrollY, size, size);
			}
		}
	}
}
