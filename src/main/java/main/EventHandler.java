package main;

/**
 * Runs a stage event's script rows from GameBase.levelData, one after another, while
 * GameBase.eventRunning is set. Row columns: 0 kind (6 play loops, 7 walk to cellX, 8 walk to
 * cellY, 41 fight), 1 event id, 2 actor (stage index from baseIndex), 3 loops, 4 loops left,
 * 5 state, 6 target cell, 7 done (99).
 */
public final class EventHandler {
	static int baseIndex;
	static int count;
	/**
	 * The running event's step: 0 for its first row, 1 for the next, and so on.
	 */
	static int step;
	private static int event = -1;
	private static int row = -1;

	/**
	 * Starts the event a type 29 trigger names.
	 */
	static void applyEvent(int n) {
		trigger(n);
	}

	/**
	 * Starts event id at its first row not yet done; an event whose rows are all done does
	 * nothing.
	 */
	static void trigger(int id) {
		event = id;
		row = -1;
		step = 0;
		next();
	}

	/**
	 * Called each tick: once the running row is marked 99 the next one starts.
	 */
	static void update() {
		if(event != -1 && GameBase.levelData[row][7] == 99) {
			if(GameBase.levelData[row][0] == 8) {
				GameBase.enemies[baseIndex + GameBase.levelData[row][2]].flags[1] = false;
			}

			++step;
			next();
		}
	}

	private static void next() {
		for(int i = row + 1; i < GameBase.levelData.length; ++i) {
			short[] r = GameBase.levelData[i];
			if(r[1] == event && r[7] != 99) {
				row = i;
				GameBase.eventRunning = true;
				Actor actor = GameBase.enemies[baseIndex + r[2]];
				if(r[0] == 7) {
					actor.cellX = r[6];
					actor.setFacing(r[6] << 8 > actor.posX);
				} else if(r[0] == 8) {
					actor.cellY = r[6];
					// flags[1] mirrors the state's Y motion, so the walk heads for the target row.
					actor.flags[1] = r[6] << 8 < actor.posY;
				} else if(r[0] == 6) {
					r[4] = r[3];
				}

				actor.setAction(r[5], 1);
				actor.effectIndex = i;
				return;
			}
		}

		event = -1;
		GameBase.eventRunning = false;
	}
}
