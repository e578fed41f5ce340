/*
 * Runs one entity slot of GameBase.enemies: load fills it from a short[] level record, and update
 * advances it once per tick by moving it through the tile map with moveWithCollision, then running
 * a state machine chosen by typeId. States change only through setAction and changeType, which
 * load the frame, hitbox and motion values from the shared Sprite spec; animate then sets ready
 * when the state's frame list wraps, and most handlers wait for ready before picking the next
 * state. Hits on enemies run through checkHit, applyDamage and chooseAction, and hits on the
 * player in slot 0 through overlapsHitbox and knockback. State is shared with GameBase,
 * MainGameCanvas, SceneLoader, EventHandler and GameData, whose static fields are read and written
 * throughout.
 */
package main;

import unnamed.MapLoader;
import unnamed.RandomUtil;

/**
 * Each instance is reused across stages: reset empties it and load fills it from a level record.
 */
public class Actor {
   /**
    * info is a new Sprite made by load; update writes typeId into its sequence on every tick that
    * runs, so a type change made by changeType shows up from the next update.
    */
   Sprite info;
   /**
    * spec is the shared definition for typeId, taken from GameBase.sprites. setAction, animate and
    * updateHitbox read its frame lists, motions and boxes, so it must be set before any state
    * change; load and changeType keep it in step with typeId.
    */
   Sprite spec;
   /**
    * slot is this actor's index in GameBase.enemies. Several types reach their neighbours through
    * it: types 24, 26 and 33 place spawned actors in slot + 1, type 19 respawns the slots just
    * below it, and type 24 on stage 707 reads slot - 1 and slot - 2.
    */
   int slot;
   int typeId;
   /**
    * frozen comes from flag bit 32. When it is set, update skips both the map movement and the
    * per-type logic of the normal branch, but velocity is still integrated and the event branch
    * still runs.
    */
   private boolean frozen;
   boolean hidden;
   /**
    * flags[0] means facing right and mirrors X motion and the hitbox, flags[1] mirrors Y motion,
    * flags[2] marks actors that pushAllies may shove, and flags[3] is the active bit: update does
    * nothing while it is false, and many states clear it to remove the actor.
    */
   boolean[] flags;
   /**
    * hitbox holds the current frame's body box in pixels relative to the position: left, top,
    * right, bottom. updateHitbox rebuilds it from spec.boxes and mirrors the horizontal pair when
    * the actor faces right.
    */
   int[] hitbox;
   /**
    * attackBox is scratch space that overlapsHitbox writes when this actor is the one tested as
    * the attacker; its contents only hold until the next such call.
    */
   private int[] attackBox;
   /**
    * speed carries the facing in its sign: load and setSpeed set it from baseSpeed or from the
    * given value, and setFacing negates it.
    */
   int speed = 24;
   int baseSpeed = 44;
   int accel = -44;
   // positions and velocities are fixed point with 8 fractional bits
   int posX;
   int posY;
   int velX;
   int velY;
   int accelX;
   int accelY;
   /**
    * cellX and cellY are pixel targets for event kinds 7 and 8 in update; the actor counts as
    * arrived when its fixed point position is within one velocity step of target << 8.
    */
   int cellX = 0;
   int cellY = 0;
   /**
    * effectIndex is the row of GameBase.levelData that drives this actor while an event runs, or
    * -1 for none; update drops the link once that row's condition is met.
    */
   int effectIndex;
   /**
    * leftLimit and rightLimit are fixed point patrol edges. atBoundary ignores them when both are
    * zero, and moveWithCollision only clamps when both are positive. Type 19 reads leftLimit >> 8
    * as a count of actors to respawn instead.
    */
   int leftLimit;
   int rightLimit;
   /**
    * level is the enemy level that sets hp, power, armor, gold and drops. Some types reuse it:
    * type 19 keeps its remaining waves here, type 29 passes it as an event id, and type 36 uses it
    * as a count of actors to remove.
    */
   int level;
   int hp;
   /**
    * lastType holds the type an actor had before it turned into a drop; isDead sets it, and
    * onPickup and type 47 read it to choose rewards. Type 19 reads -1 and -2 in it as scroll
    * modes, and type 40 uses it as a tick counter in state 6.
    */
   int lastType;
   /**
    * cooldown drops by one on each update that runs; while it is above zero, checkHit and
    * knockback ignore hits. checkHit sets it to 3 on an enemy and knockback sets it to 15 on the
    * player.
    */
   int cooldown;
   private boolean engaged;
   boolean halted;
   private boolean blocked;
   /**
    * animIndex is the current frame index into spec.boxes, or -1 while the state is -1; update
    * returns false at once for -1, so such an actor does not tick.
    */
   int animIndex;
   byte animTimer;
   /**
    * state is the current action number; what it means depends on typeId. -1 means no action and
    * is set by reset and by setAction(-1, ...).
    */
   int state;
   int stateTime;
   boolean hitPending;
   /**
    * ready is set by animate when the state's frame list wraps and cleared by every setAction, so
    * handlers that test it wait for one full play of the current animation before moving on.
    */
   boolean ready;
   /**
    * tileAbove, tileBelow, tileLeft and tileRight record the tile found at each edge during the
    * last move. moveWithCollision first sets them to -1, and a -1 left after the move means that
    * side was not touched and still needs a probe.
    */
   int tileAbove;
   int tileBelow;
   int tileLeft;
   int tileRight;
   /**
    * rangeBounds is a pixel x range: type 19 fires while the player is strictly inside it, and
    * each actor that type 19 respawns takes its y from its own rangeBounds[1].
    */
   int[] rangeBounds;
   /**
    * acted is set to 1 by updateAi and back to 0 when a type 47 drop is collected; update keeps
    * ticking an actor in slot 7 or above that is out of sight only while acted is 1.
    */
   int acted;
   /**
    * lockPosY remembers, in fixed point, the y at which a launching hit began; 0 means no lock.
    * lockY sets it, reachedLock clears it, and checkHit and collideX measure from it while it is
    * set.
    */
   int lockPosY = 0;
   /**
    * idleCount counts AI ticks spent close to the player; once it passes 6, a special action is
    * chosen.
    */
   private int idleCount;
   /**
    * stuckCount counts AI ticks with no target in range; past 6, randomAction picks a move. Types
    * 12 and 15 reuse it to remember a key hint on screen: 1 while it is shown, -1 after it has
    * been cleared.
    */
   private int stuckCount;
   private boolean paused;
   /**
    * attackPower is the value applyDamage subtracts the player's defense from when this actor hits
    * the player; load sets it per type and type 32 reloads it when it revives.
    */
   private int attackPower = 0;
   /**
    * locked is true from lockY until reachedLock. While it is set, collideX measures rows from the
    * lock height and collideY stops snapping, so a launched actor passes solid tiles on the way up
    * and down.
    */
   private boolean locked = false;
   /**
    * wanderCounter and wanderLimit let a walking actor give up after a random number of ticks;
    * resetWander picks the limit and tickWander counts toward it.
    */
   private int wanderCounter = 0;
   private int wanderLimit = 0;

   /**
    * The arrays are allocated once here; reset clears their contents in place rather than making
    * new ones.
    */
   public Actor() {
      this.flags = new boolean[4];
      this.hitbox = new int[4];
      this.attackBox = new int[4];
      this.rangeBounds = new int[2];
   }

   /**
    * Returns the actor to an empty slot: no sprite, no action (state -1), no event link, no lock
    * and all flags false, so update leaves it idle. Fields not touched here, such as hp, level,
    * slot and the patrol limits, keep their old values until load or other code sets them.
    */
   public final void reset() {
      this.attackPower = 0;
      this.maxHp = 0;
      this.lockPosY = 0;
      this.locked = false;
      this.info = null;
      this.spec = null;
      this.posX = 0;
      this.posY = 0;
      this.cellX = 0;
      this.cellY = 0;
      this.velX = 0;
      this.velY = 0;
      this.accelX = 0;
      this.accelY = 0;
      this.idleCount = 0;

      for(int i = 0; i < 4; ++i) {
         this.flags[i] = false;
         this.hitbox[i] = 0;
         this.attackBox[i] = 0;
      }

      this.animIndex = 0;
      this.animTimer = 0;
      this.state = -1;
      this.stateTime = 0;
      this.typeId = 0;
      this.stuckCount = 0;
      this.hitPending = false;
      this.ready = false;
      this.cooldown = 0;
      this.effectIndex = -1;
      this.engaged = false;
      this.halted = false;
      this.blocked = false;
      this.frozen = false;
      this.hidden = false;
      this.paused = false;
   }

   /**
    * maxHp is the hp a full restore goes back to, and type 19 copies it into hp when it respawns
    * actors. It stays 0 for types whose stats load does not set.
    */
   int maxHp = 0;

   /**
    * Reads eleven shorts starting at index, in this order: type, initial state, flag bits, level,
    * lastType, the two range bounds, x, y, left limit and right limit. The four coordinates are in
    * pixels and are shifted into fixed point, so x = 100 gives posX = 25600.
    */
   public void load(short[] data, int index, int slot) {
      this.info = new Sprite();
      this.info.sequence = -1;
      this.slot = slot;
      this.typeId = data[index++];
      this.spec = GameBase.sprites[this.typeId];
      this.state = data[index++];
      // Bits 1, 2, 4 and 8 fill flags[0] to flags[3], bit 32 sets frozen and bit 64 sets hidden;
      // bit 16 is not read here. For example, a value of 9 makes the actor face right and start
      // active.
      short flagBits = data[index++];
      this.flags[0] = (flagBits & 1) != 0;
      this.flags[1] = (flagBits & 2) != 0;
      this.flags[2] = (flagBits & 4) != 0;
      this.flags[3] = (flagBits & 8) != 0;
      this.frozen = (flagBits & 32) != 0;
      this.hidden = (flagBits & 64) != 0;
      // The sign of speed has to match the facing now, because setFacing only negates speed and
      // never sets its sign.
      this.speed = this.flags[0] ? this.baseSpeed : -this.baseSpeed;
      this.level = data[index++];
      this.lastType = data[index++];
      this.rangeBounds[0] = data[index++];
      this.rangeBounds[1] = data[index++];
      this.posX = data[index++] << 8;
      this.posY = data[index++] << 8;
      this.leftLimit = data[index++] << 8;
      this.rightLimit = data[index] << 8;
      // setAction runs only after spec and the facing flags are set, since it reads spec for
      // frames and boxes and mirrors the state's motion values by flags[0] and flags[1].
      this.setAction(this.state, 1);
      this.accel = -44;
      this.effectIndex = -1;
      this.idleCount = 0;
      this.stuckCount = 0;
      // On stage 706 none of the type-based stats below are applied, so hp, maxHp and attackPower
      // keep whatever values the actor already held.
      if (GameBase.stageId != 706) {
         switch(this.typeId) {
         // Type 22 returns instead of breaking; nothing follows the switch, so the effect is the
         // same.
         case 22:
            this.hp = 100000;
            this.maxHp = this.hp;
            this.attackPower = 350;
            return;
         case 23:
            this.hp = 30000;
            this.maxHp = this.hp;
            this.attackPower = 180;
            break;
         case 24:
            this.hp = 15000;
            this.maxHp = this.hp;
            this.attackPower = 150;
            break;
         case 25:
            this.hp = 7000;
            this.maxHp = this.hp;
            this.attackPower = 100;
            break;
         case 26:
            // stageId / 100 is the stage's hundreds digit, e.g. 609 / 100 = 6. Hundreds digits
            // other than 1 and 6 leave type 26's stats untouched.
            switch(GameBase.stageId / 100) {
            case 1:
               this.hp = 6000;
               this.maxHp = this.hp;
               this.attackPower = 50;
            default:
               break;
            case 6:
               this.hp = 50000;
               this.maxHp = this.hp;
               this.attackPower = 250;
            }
            break;
         // Types 31 to 33 take their level from the stage's hundreds digit, so a digit of 8 gives
         // level 13; any other digit keeps the level read from the record. hp and power then come
         // from GameData for that level, and lastType becomes the actor's own type.
         case 31:
         case 32:
         case 33:
            this.lastType = this.typeId;
            switch(GameBase.stageId / 100) {
            case 1:
               this.level = 1;
               break;
            case 3:
               this.level = 3;
               break;
            case 4:
               this.level = 5;
               break;
            case 5:
               this.level = 7;
               break;
            case 8:
               this.level = 13;
            }

            this.hp = GameData.getEnemyMaxHp(this.level, false);
            this.maxHp = this.hp;
            this.attackPower = GameData.getEnemyPower(this.level, false);
            break;
         // Types 37 to 41 only get hp 100; maxHp and attackPower are left as they were.
         case 37:
         case 38:
         case 39:
         case 40:
         case 41:
            this.hp = 100;
         }

      }
   }

   public final boolean isReady() {
      return this.ready;
   }

   /**
    * Facing and speed follow the held direction key, with left checked first; with neither key
    * held they keep their previous values. flags[0] is set directly, and setAction(1, 1) then
    * reloads velX from the motions table with the new facing, so the mirroring that setFacing does
    * is not needed here.
    */
   public final void setSpeed(int unused, int value) {
      int keys;
      if (((keys = GameBase.keyPressed) & GameCanvas.LEFT) != 0) {
         this.flags[0] = false;
         this.speed = -value;
      } else if ((keys & GameCanvas.RIGHT) != 0) {
         this.speed = value;
         this.flags[0] = true;
      }

      this.idleCount = 0;
      this.setAction(1, 1);
   }

   /**
    * Returns true once the actor has reached the patrol edge it is walking toward: at or left of
    * leftLimit while facing left, or at or right of rightLimit while facing right. For example,
    * with leftLimit 25600 and posX 25000, it returns true when facing left and false when facing
    * right.
    */
   private boolean atBoundary() {
      if (this.leftLimit == 0 && this.rightLimit == 0) {
         return false;
      } else if (this.posX > this.leftLimit || this.flags[0]) {
         return this.posX >= this.rightLimit && this.flags[0];
      } else {
         return true;
      }
   }

   /**
    * Tests a point 16 px ahead in the facing direction. Horizontally it compares with
    * SceneLoader's scene bounds widened by 60 px (the right bound also adds the view width);
    * vertically it compares with the scrolled view widened by 60 px. All values are in pixels.
    */
   public static boolean isOffScreen(int x, boolean right, int y) {
      int probeX;
      if ((probeX = x + (right ? 16 : -16)) >= SceneLoader.rightBound + SceneLoader.VIEW_W + 60 && right) {
         return true;
      } else if ((probeX <= SceneLoader.leftBound - 60 && !right) || y >= GameBase.scrollY + SceneLoader.VIEW_H + 60) {
         return true;
      } else {
         return y <= GameBase.scrollY - 60;
      }
   }

   /**
    * True when the pixel point lies outside the current view widened by 60 px on every side; with
    * scrollX 0, x = -61 returns true and x = -59 does not.
    */
   public static boolean isOutOfView(int x, int y) {
      if (x < GameBase.scrollX + SceneLoader.VIEW_W + 60 && x > GameBase.scrollX - 60 && y < GameBase.scrollY + SceneLoader.VIEW_H + 60 && y > GameBase.scrollY - 60) {
         return false;
      }
      return true;
   }

   /**
    * Probes for a wall only on the side the actor faces, then adds the off-screen test from
    * isOffScreen. A probe that finds a solid tile also snaps posX against that wall inside
    * collideX.
    */
   private boolean hasObstacle() {
      boolean facing = this.flags[0];
      if ((this.collideX(-1, true) && !facing || this.collideX(1, true) && facing)
          || isOffScreen(this.posX >> 8, this.flags[0], this.posY >> 8)) {
         return true;
      }
      return false;
   }

   /**
    * The limit is a multiple of 20 ticks, starting at 20; a roll of 2 gives 60.
    */
   private void resetWander() {
      this.wanderCounter = 0;
      this.wanderLimit = RandomUtil.nextInt(5) * 20 + 20;
   }

   /**
    * Returns true once every wanderLimit calls and restarts the count, so a walk ends after the
    * chosen number of ticks unless another exit ends it first.
    */
   private boolean tickWander() {
      this.wanderCounter++;
      if (this.wanderCounter >= this.wanderLimit) {
         this.wanderCounter = 0;
         return true;
      }
      return false;
   }

   /**
    * spec is fetched again only when the type really changes, but setAction runs in both cases, so
    * changing to the same type still restarts the given action from its first frame.
    */
   public final void changeType(int newType, int action) {
      if (this.typeId == newType) {
         this.setAction(action, 1);
      } else {
         this.typeId = newType;
         this.spec = GameBase.sprites[this.typeId];
         this.setAction(action, 1);
      }
   }

   /**
    * Turns the slot at index into a copy of this actor: the same flags, including the active bit,
    * the same position, the given type and action 19. A target that is already active is left
    * alone. halted makes collideX and collideY return false for the copy, so it moves through
    * walls.
    */
   private void spawnClone(int index, int newType, int unused, int x, int y) {
      if (GameBase.enemies[index].flags[3]) {
         return;
      }
      GameBase.enemies[index].flags[0] = this.flags[0];
      GameBase.enemies[index].flags[1] = this.flags[1];
      GameBase.enemies[index].flags[2] = this.flags[2];
      GameBase.enemies[index].flags[3] = this.flags[3];
      GameBase.enemies[index].posX = x;
      GameBase.enemies[index].posY = y;
      GameBase.enemies[index].halted = true;
      GameBase.enemies[index].changeType(newType, 19);
   }

   /**
    * spawnSpark turns slots into type 42. In states 0 to 8, such an actor removes itself once its
    * animation has played through.
    */
   private void updateType42() {
      switch(this.state) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
         if (this.ready) {
            this.flags[3] = false;
         }
         break;
      default:
         break;
      }
   }

   /**
    * While an event runs, this deactivates the actor, unfreezes the world and unlocks input on
    * every call; it does the same in state 0 once the animation has finished. setAction(0, 1)
    * restarts state 0 each time.
    */
   private void updateType45() {
      if (GameBase.eventRunning) {
         this.flags[3] = false;
         MainGameCanvas.worldFrozen = false;
         MainGameCanvas.inputLocked = false;
         this.setAction(0, 1);
      }

      switch(this.state) {
      case 0:
         if (this.ready) {
            this.flags[3] = false;
            MainGameCanvas.worldFrozen = false;
            MainGameCanvas.inputLocked = false;
            this.setAction(0, 1);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Picks the spark's action from what struck. For a type 1 hitter, states 0 to 6 map to
    * themselves, 7 maps to 6 and 9 maps to 7, and any other state gives no spark; every other
    * hitter type maps to index 8. The index is then looked up in GameData.sparkActions.
    */
   private void spawnSpark(Actor other) {
      int action = -1;
      if (other.typeId == 1) {
         switch(other.state) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
            action = other.state;
            break;
         case 7:
            action = other.state - 1;
            break;
         case 9:
            action = other.state - 2;
            break;
         default:
            break;
         }
      } else {
         action = 8;
      }

      if (action == -1) {
         return;
      }
      int baseAction = GameData.sparkActions[action];
      // Takes the first inactive slot from GameData.sparkSlots, places it 2 px (512) below this actor
      // facing the other way, and stops. If every slot is active, nothing spawns.
      for(int n = 0; n < GameData.sparkSlots.length; ++n) {
         if (!GameBase.enemies[GameData.sparkSlots[n]].flags[3]) {
            int sparkSlot = GameData.sparkSlots[n];
            if (!GameBase.enemies[sparkSlot].flags[3]) {
               GameBase.enemies[sparkSlot].flags[0] = !this.flags[0];
               GameBase.enemies[sparkSlot].flags[1] = this.flags[1];
               GameBase.enemies[sparkSlot].flags[2] = this.flags[2];
               GameBase.enemies[sparkSlot].flags[3] = this.flags[3];
               GameBase.enemies[sparkSlot].posX = this.posX;
               GameBase.enemies[sparkSlot].posY = this.posY + 512;
               GameBase.enemies[sparkSlot].lastType = this.lastType;
               GameBase.enemies[sparkSlot].stuckCount = this.stuckCount;
               GameBase.enemies[sparkSlot].setFacing(!this.flags[0]);
               // Turning the slot into type 42 hands it to updateType42, which removes it after
               // its animation.
               GameBase.enemies[sparkSlot].changeType(42, baseAction);
            }
            return;
         }
      }
   }

   /**
    * The full melee state machine that update runs for type 31 during events. State 0 idles and
    * chases, 1 to 3 walk, 4 to 6 recover, and 7, 8, 10 to 12 and 17 are hit reactions. 13 and 18
    * lead to the landing state 14, and 9 turns the actor into a type 46 drop once its animation
    * ends.
    */
   private void updateAi() {
      Actor player;
      // Contact damage needs the player's body to meet this actor's attack box, the player to be
      // in a targetable state, and the player to be within 20 px vertically (5120 is 20 << 8).
      if ((player = GameBase.enemies[0]).overlapsHitbox(this) && isTargetable(player)
          && this.isWithinY(5120)) {
         player.knockback(this, player.posX < this.posX);
      }

      // Setting acted lets update keep ticking this actor after it leaves the visible area.
      this.acted = 1;
      switch(this.state) {
      case 0:
         // The idle AI runs only when input is free, the player is within 360 px horizontally, no
         // hit landed this tick, the AI switch is on and the current animation has finished.
         // Within 200 px on both axes it turns and chases; otherwise, after 7 tries, it starts a
         // random move.
         if (!MainGameCanvas.inputLocked && this.isNear() && !this.checkHit() && GameBase.aiEnabled && this.ready) {
            if (this.isWithinX(200 << 8) && this.isWithinY(200 << 8) && isTargetable(player)) {
               if (!this.isFacing(player)) {
                  this.setFacing(!this.flags[0]);
               }
               this.chaseTarget(player);
               return;
            }
            ++this.stuckCount;
            if (this.stuckCount > 6) {
               this.randomAction();
               this.stuckCount = 0;
               this.resetWander();
               return;
            }
         }
         break;
      case 1:
      case 2:
      case 3:
         if (MainGameCanvas.inputLocked) {
            this.setAction(0, 1);
            return;
         }
         // A walking actor stops when the AI is switched off, hands over to stopWhenClose when the
         // player is in range, and otherwise stops at a wall, at the end of its wander time or at
         // a patrol edge. Because of the short-circuit order, tickWander only counts on ticks
         // without an obstacle.
         if (this.isNear() && !this.checkHit()) {
            if (!GameBase.aiEnabled) {
               this.setAction(0, 1);
               return;
            }
            if (this.isWithinX(200 << 8) && this.isWithinY(200 << 8) && isTargetable(player)) {
               if (this.ready) {
                  this.stopWhenClose(player);
                  return;
               }
               break;
            }
            if (this.hasObstacle() || this.tickWander() || this.atBoundary()) {
               this.setAction(0, 1);
               return;
            }
         }
         break;
      case 4:
      case 5:
      case 6:
         if (!this.checkHit() && this.ready) {
            this.setAction(0, 1);
            return;
         }
         break;
      case 7:
         if (!this.checkHit() && this.ready) {
            // A hit that lands while the actor is above its lock height sends it to falling state
            // 13; otherwise it goes to recovery state 5.
            if (this.posY < this.lockPosY && this.lockPosY != 0) {
               this.setAction(13, 1);
               return;
            }
            this.setAction(5, 1);
            return;
         }
         break;
      case 8:
         if (this.ready) {
            this.setAction(13, 1);
            return;
         }
         break;
      case 9:
         if (this.ready) {
            this.changeType(46, 0);
            return;
         }
         break;
      case 10:
      case 11:
      case 12:
      case 17:
         if (!this.checkHit() && this.ready) {
            this.setAction(13, 1);
            return;
         }
         break;
      case 13:
         // With no lock set, the actor lands at once. With a lock, it lands when it is back down
         // at the lock height, which reachedLock also snaps it to.
         if (!this.checkHit()) {
            if (!this.hasLock()) {
               this.setAction(14, 1);
               SceneLoader.playSfx(8, 4);
            }

            if (this.reachedLock()) {
               this.setAction(14, 1);
               SceneLoader.playSfx(8, 4);
               return;
            }
         }
         break;
      case 14:
         if (this.ready) {
            this.setAction(5, 1);
            return;
         }
         break;
      case 18:
         // isOffScreenX uses a margin 20 px inside each view edge, so this fires as soon as the
         // actor's origin comes within 20 px of either edge.
         if (isOffScreenX(this.posX >> 8)) {
            this.setAction(13, 1);
            SceneLoader.playSfx(8, 4);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Returns false without doing anything when the actor is inactive, has no frame, sits in slot 7
    * or above out of sight without having acted, or when the game is paused. Otherwise it moves
    * the actor, integrates velocity, runs the type logic and returns true.
    */
   public boolean update() {
      if (!this.flags[3]) {
         return false;
      } else if (this.animIndex == -1) {
         return false;
      } else if (this.slot >= 7 && this.acted != 1 && !SceneLoader.canSee(this)) {
         return false;
      } else if (GameBase.paused) {
         return false;
      } else {
         this.info.sequence = this.typeId;
         if (this.cooldown > 0) {
            --this.cooldown;
         }

         // Only types 0, 2, 18, 20, 21, 22, 24, 26, 31, 32, 33, 40, 43 and 47 are moved through
         // the tile map here; every type still gets the velocity changes below.
         if (!this.frozen) {
            switch(this.typeId) {
            case 0:
            case 2:
               this.moveWithCollision(false);
               break;
            default:
               if (this.typeId != 18 && this.typeId != 20 && this.typeId != 21 && this.typeId != 40
                   && this.typeId != 43 && this.typeId != 47) {
                  switch(this.typeId) {
                  case 22:
                  case 24:
                  case 26:
                     this.moveWithCollision(false);
                     break;
                  default:
                     if (this.typeId == 31 || this.typeId == 32 || this.typeId == 33) {
                        this.moveWithCollision(false);
                     }
                  }
               } else {
                  this.moveWithCollision(false);
               }
            }
         }

         // Acceleration is added after the move, so a value loaded by setAction first affects the
         // position on the following tick. velY is then capped at 4096, which is 16 px per tick,
         // for every type except 65.
         this.velX += this.accelX;
         this.velY += this.accelY;
         if (this.typeId != 65 && this.velY > 4096) {
            this.velY = 4096;
         }

         // During an event, the type switch only runs the contact, spark, type 45 and pickup
         // logic. Everything else is driven by the levelData row this actor is linked to, whose
         // column 0 selects the kind of condition.
         if (GameBase.eventRunning) {
            switch(this.typeId) {
            case 22: {
               Actor player;
               if ((player = GameBase.enemies[0]).overlapsHitbox(this) && isTargetable(player)) {
                  player.knockback(this, player.posX < this.posX);
               }
               break;
            }
            case 42:
               this.updateType42();
               break;
            case 45:
               this.updateType45();
               break;
            case 46:
               this.onPickup();
               break;
            default:
               break;
            }

            // An actor with no event row has nothing more to do and still counts as updated.
            if (this.effectIndex < 0) {
               return true;
            }

            // Kind 41 runs the type 31 AI on every EventHandler step except 1. On steps other than
            // 0, 1, 3, 5, 7 and 9, the row is also finished once the actor is idle and
            // SceneLoader.hasItem(2) is false.
            if (GameBase.levelData[this.effectIndex][0] == 41) {
               switch(EventHandler.step) {
               case 0:
               case 3:
               case 5:
               case 7:
               case 9:
                  switch(this.typeId) {
                  case 31:
                     this.updateAi();
                     break;
                  default:
                     break;
                  }
                  break;
               case 1:
                  break;
               default:
                  switch(this.typeId) {
                  case 31:
                     this.updateAi();
                     break;
                  default:
                     break;
                  }

                  if (!SceneLoader.hasItem(2) && this.typeId == 31 && this.state == 0) {
                     GameBase.levelData[this.effectIndex][7] = 99;
                     this.effectIndex = -1;
                  }
                  break;
               }
            } else if (GameBase.levelData[this.effectIndex][0] == 6) {
               // Kind 6 waits for the animation to finish. With a positive column 3, column 4
               // counts down once per finished play and the row ends when it reaches 0, so 3 means
               // three plays; otherwise the first finished play ends the row.
               if (this.ready) {
                  if (GameBase.levelData[this.effectIndex][3] > 0) {
                     --GameBase.levelData[this.effectIndex][4];
                     if (GameBase.levelData[this.effectIndex][4] == 0) {
                        GameBase.levelData[this.effectIndex][7] = 99;
                        this.effectIndex = -1;
                     }
                  } else {
                     GameBase.levelData[this.effectIndex][7] = 99;
                     this.effectIndex = -1;
                  }
               }
            } else if (GameBase.levelData[this.effectIndex][0] == 7) {
               // The window reaches one velocity step to each side, so a moving actor cannot step
               // past the target: cellX 200 with velX 512 accepts posX from 50688 to 51712. On
               // arrival the state drops by 4, so 5 becomes 1.
               if (this.posX >= (this.cellX << 8) - Math.abs(this.velX) && this.posX <= (this.cellX << 8) + Math.abs(this.velX)) {
                  this.setAction(this.state - 4, 1);
                  GameBase.levelData[this.effectIndex][7] = 99;
                  this.effectIndex = -1;
               }
            } else if (GameBase.levelData[this.effectIndex][0] == 8 && this.posY >= (this.cellY << 8) - Math.abs(this.velY) && this.posY <= (this.cellY << 8) + Math.abs(this.velY)) {
               this.setAction(this.state - 4, 1);
               GameBase.levelData[this.effectIndex][7] = 99;
               this.effectIndex = -1;
            }
         } else if (!this.frozen) {
            Actor player;
            switch(this.typeId) {
            case 12:
               this.updateType12();
               break;
            case 15:
               player = GameBase.enemies[0];
               // Clears the key hint once, when it is showing and the player has moved off the
               // actor or is more than 12 px away vertically or 24 px horizontally; setting -1
               // keeps it from being cleared again on every tick.
               if (this.isNear() && !this.isOverlapping() && this.stuckCount == 1 && (!this.isWithinY(3072) || !this.isWithinX(6144))) {
                  MainGameCanvas.setKeyHelpCodes(-1, -1);
                  this.stuckCount = -1;
               }

               switch(this.state) {
               case 0:
                  if (this.isNear() && this.isOverlapping() && this.isWithinY(6144)) {
                     MainGameCanvas.setKeyHelpCodes(5, -1);
                     this.stuckCount = 1;
                  }
                  break;
               case 1:
                  if (!MainGameCanvas.inputLocked && this.isNear() && this.isOverlapping() && this.isWithinY(6144)) {
                     MainGameCanvas.setKeyHelpCodes(1, -1);
                     this.stuckCount = 1;
                     // Pressing up while the hint is shown returns the player to type 0, opens the
                     // sub menu and stores a return point 10 px below this actor's origin.
                     if (this.typeId == 15 && MainGameCanvas.isUpPressed(true)) {
                        player.resetToBase(0);
                        MainGameCanvas.subMenuOpen = true;
                        // The player's position is stored in returnX and returnY, so that a type 28
                        // actor can restore it later.
                        MainGameCanvas.returnY = (this.posY >> 8) + 10;
                        MainGameCanvas.returnX = this.posX >> 8;
                     }
                  }
                  break;
               default:
                  break;
               }
               break;
            case 19:
               // Type 19 acts only while the player is strictly inside rangeBounds. If the scene
               // allows it, each pass with level above 0 uses up one wave and respawns the
               // leftLimit >> 8 actors in the slots just below this one; at level 0 it finishes
               // the scene and removes itself.
               if ((player = GameBase.enemies[0]).posX >> 8 > this.rangeBounds[0] && player.posX >> 8 < this.rangeBounds[1]) {
                  if (!SceneLoader.isSceneBlocked()) {
                     if (this.level > 0) {
                        --this.level;

                        // For example, slot 20 with leftLimit 768 respawns slots 19, 18 and 17.
                        // Each comes back as its lastType with full hp, 30 px outside the left or
                        // right view edge at random, at the height given by its own
                        // rangeBounds[1].
                        for(int i = 0; i < this.leftLimit >> 8; ++i) {
                           int type = GameBase.enemies[this.slot - (i + 1)].lastType;
                           GameBase.enemies[this.slot - (i + 1)].changeType(type, 0);
                           GameBase.enemies[this.slot - (i + 1)].flags[3] = true;
                           GameBase.enemies[this.slot - (i + 1)].hp = GameBase.enemies[this.slot - (i + 1)].maxHp;
                           int spawnX = RandomUtil.nextInt(2) == 0 ? GameBase.scrollX - 30 : GameBase.scrollX + SceneLoader.VIEW_W + 30;
                           GameBase.enemies[this.slot - (i + 1)].posX = spawnX << 8;
                           GameBase.enemies[this.slot - (i + 1)].posY = GameBase.enemies[this.slot - (i + 1)].rangeBounds[1] << 8;
                        }
                     } else if (this.level == 0) {
                        SceneLoader.finishScene();
                        this.flags[3] = false;
                     }
                  } else if (!SceneLoader.sceneActive) {
                     // While the scene is blocked and not active, the camera is asked to scroll to
                     // the range; lastType -1 keeps the current left edge and -2 uses the current
                     // right edge in place of the bounds.
                     SceneLoader.scrollTo(this.lastType == -1 ? GameBase.scrollX : this.rangeBounds[0], this.lastType == -2 ? GameBase.scrollX + SceneLoader.VIEW_W : this.rangeBounds[1]);
                  }
               }
               break;
            case 20:
               // halted makes the map collision return false, and moveWithCollision then uses the
               // whole velocity as each step; blocked has the same effect on collision.
               this.halted = true;
               this.blocked = true;
               break;
            case 21:
               this.halted = true;
               break;
            case 22:
               this.updateType22();
               break;
            case 24:
               // Type 24 follows the same plan as updateType22 but with different special moves:
               // state 15 leads to 16 and spawns a copy in slot + 1, and how it dies depends on
               // the stage.
               if ((player = GameBase.enemies[0]).overlapsHitbox(this) && isTargetable(player)) {
                  player.knockback(this, player.posX < this.posX);
               }

               switch(this.state) {
               case 0:
                  if (!MainGameCanvas.inputLocked && this.isNear() && !this.checkHit() && GameBase.aiEnabled && this.ready) {
                     // Within 200 px and facing the player, a roll of 3 or less starts the spawn
                     // move. Closer than 60 px, the seventh close tick picks the spawn move or
                     // action 6 at random and restarts the count.
                     if (this.isNearPlayer(200, 24) && RandomUtil.nextInt(10) <= 3) {
                        this.setAction(15, 1);
                     } else if (this.isNearPlayer(60, 24)) {
                        ++this.idleCount;
                        if (this.idleCount > 6) {
                           int roll;
                           if ((roll = RandomUtil.nextInt(10)) <= 3) {
                              this.setAction(15, 1);
                           } else if (roll <= 9) {
                              this.setAction(6, 1);
                           }

                           this.idleCount = 0;
                        }
                     } else if (this.isWithinX(200 << 8) && this.isWithinY(200 << 8) && isTargetable(player)) {
                        if (!this.isFacing(player)) {
                           this.setFacing(!this.flags[0]);
                        }
                        this.chaseTarget(player);
                     } else {
                        ++this.stuckCount;
                        if (this.stuckCount > 6) {
                           this.randomAction();
                           this.stuckCount = 0;
                           this.resetWander();
                        }
                     }
                  }
                  break;
               case 1:
               case 2:
               case 3:
                  if (MainGameCanvas.inputLocked) {
                     this.setAction(0, 1);
                     break;
                  }

                  if (this.isNear() && !this.checkHit()) {
                     if (!GameBase.aiEnabled) {
                        this.setAction(0, 1);
                        break;
                     }

                     if (this.isNearPlayer(60, 24)) {
                        this.setAction(0, 1);
                        break;
                     }

                     if (this.isWithinX(200 << 8) && this.isWithinY(200 << 8) && isTargetable(player)) {
                        if (this.ready) {
                           this.stopWhenClose(player);
                        }
                     } else if (this.hasObstacle() || this.tickWander() || this.atBoundary()) {
                        this.setAction(0, 1);
                     }
                  }
                  break;
               case 4:
                  if (!this.checkHit() && this.ready) {
                     this.setAction(0, 1);
                  }
                  break;
               case 5:
                  if (!this.checkHit() && this.ready) {
                     // On stage 707, the actor enters its final state 9 only when the two slots
                     // below it are both in state 22; otherwise it goes to state 22 itself.
                     if (this.isDead()) {
                        if (GameBase.stageId == 707) {
                           if (GameBase.enemies[this.slot - 1].state == 22 && GameBase.enemies[this.slot - 2].state == 22) {
                              this.setAction(9, 1);
                           } else {
                              this.setAction(22, 1);
                           }
                        } else {
                           this.setAction(9, 1);
                        }
                     } else {
                        this.setAction(6, 1);
                     }
                  }
                  break;
               case 6:
                  if (this.ready) {
                     this.setAction(0, 1);
                  }
                  break;
               case 7:
                  if (!this.checkHit() && this.ready) {
                     if (this.posY < this.lockPosY && this.lockPosY != 0) {
                        this.setAction(13, 1);
                     } else {
                        this.setAction(5, 1);
                     }
                  }
                  break;
               case 8:
                  if (this.ready) {
                     this.setAction(13, 1);
                  }
                  break;
               case 9:
                  if (this.ready) {
                     // sealFlags entries hold progress values: 1 here means the event is due, and
                     // setting 2 keeps it from firing again. On stage 707 the actor stays in state
                     // 9 when its event fires instead of becoming a drop; on stage 408 it still
                     // becomes one.
                     if (GameBase.stageId == 408 && MainGameCanvas.sealFlags[4] == 1) {
                        EventHandler.trigger(4081);
                        MainGameCanvas.sealFlags[4] = 2;
                     }

                     if (GameBase.stageId == 707 && MainGameCanvas.sealFlags[7] == 1) {
                        EventHandler.trigger(7071);
                        MainGameCanvas.sealFlags[7] = 2;
                     } else {
                        this.changeType(46, 0);
                     }
                  }
                  break;
               case 10:
               case 11:
               case 12:
               case 17:
                  if (!this.checkHit() && this.ready) {
                     this.setAction(13, 1);
                  }
                  break;
               case 13:
                  if (!this.checkHit()) {
                     if (!this.hasLock()) {
                        this.setAction(14, 1);
                        SceneLoader.playSfx(8, 4);
                     }

                     if (this.reachedLock()) {
                        this.setAction(14, 1);
                        SceneLoader.playSfx(8, 4);
                     }
                  }
                  break;
               case 14:
                  // While recovering near a view edge, the actor is pulled 5 px back inside. When
                  // it faces left, its right edge plus 5 px is tested and posX moves 5 px left;
                  // facing right is the mirror case.
                  if (isOffScreenX(!this.flags[0] ? this.hitbox[2] + (this.posX >> 8) + 5 : this.hitbox[0] + (this.posX >> 8) - 5)) {
                     this.posX = !this.flags[0] ? (this.posX >> 8) - 5 << 8 : (this.posX >> 8) + 5 << 8;
                  }

                  if (this.ready) {
                     this.setAction(5, 1);
                  }
                  break;
               case 15:
                  if (this.ready) {
                     this.setAction(16, 1);
                     // The copy in slot + 1 faces the same way and appears at this actor's
                     // position with action 19; nothing happens if that slot is already active.
                     if (!GameBase.enemies[this.slot + 1].flags[3]) {
                        GameBase.enemies[this.slot + 1].setFacing(this.flags[0]);
                        this.spawnClone(this.slot + 1, 24, 19, this.posX, this.posY);
                     }
                  }
                  break;
               case 16:
                  if (this.ready) {
                     this.setAction(0, 1);
                  }
                  break;
               case 18:
                  // Same as state 14 but with 20 px, and the actor also moves to falling state 13
                  // with a sound.
                  if (isOffScreenX(!this.flags[0] ? this.hitbox[2] + (this.posX >> 8) + 20 : this.hitbox[0] + (this.posX >> 8) - 20)) {
                     this.posX = !this.flags[0] ? (this.posX >> 8) - 20 << 8 : (this.posX >> 8) + 20 << 8;
                     this.setAction(13, 1);
                     SceneLoader.playSfx(8, 4);
                  }
                  break;
               case 19:
                  // A spawned copy removes itself once it leaves the widened view or runs past the
                  // scene bounds.
                  if (isOutOfView(this.posX >> 8, this.posY >> 8) || isOffScreen(this.posX >> 8, this.flags[0], this.posY >> 8)) {
                     this.flags[3] = false;
                  }
                  break;
               default:
                  break;
               }
               break;
            // Type 26 follows type 24 with a 240 px chase range and a one-in-ten chance of the
            // special move while walking within 150 px; its death ends the scene unless stage
            // 609's event is due.
            case 26:
               if ((player = GameBase.enemies[0]).overlapsHitbox(this) && isTargetable(player)) {
                  player.knockback(this, player.posX < this.posX);
               }

               switch(this.state) {
               case 0:
                  if (!MainGameCanvas.inputLocked && this.isNear() && !this.checkHit() && GameBase.aiEnabled && this.ready) {
                     if (this.isNearPlayer(200, 24) && RandomUtil.nextInt(10) <= 3) {
                        this.setAction(15, 1);
                     } else if (this.isNearPlayer(60, 24)) {
                        ++this.idleCount;
                        if (this.idleCount > 6) {
                           int roll;
                           if ((roll = RandomUtil.nextInt(10)) <= 3) {
                              this.setAction(15, 1);
                           } else if (roll <= 9) {
                              this.setAction(6, 1);
                           }

                           this.idleCount = 0;
                        }
                     } else if (this.isWithinX(240 << 8) && this.isWithinY(240 << 8) && isTargetable(player)) {
                        if (!this.isFacing(player)) {
                           this.setFacing(!this.flags[0]);
                        }
                        this.chaseTarget(player);
                     } else {
                        ++this.stuckCount;
                        if (this.stuckCount > 6) {
                           this.randomAction();
                           this.stuckCount = 0;
                           this.resetWander();
                        }
                     }
                  }
                  break;
               case 1:
               case 2:
               case 3:
                  if (MainGameCanvas.inputLocked) {
                     this.setAction(0, 1);
                     break;
                  }

                  if (this.isNear() && !this.checkHit()) {
                     if (!GameBase.aiEnabled) {
                        this.setAction(0, 1);
                        break;
                     }

                     if (this.isNearPlayer(150, 24) && RandomUtil.nextInt(10) == 5) {
                        this.setAction(15, 1);
                        break;
                     }

                     if (this.isNearPlayer(60, 24)) {
                        this.setAction(0, 1);
                        break;
                     }

                     if (this.isWithinX(240 << 8) && this.isWithinY(240 << 8) && isTargetable(player)) {
                        if (this.ready) {
                           this.stopWhenClose(player);
                        }
                     } else if (this.hasObstacle() || this.tickWander() || this.atBoundary()) {
                        this.setAction(0, 1);
                     }
                  }
                  break;
               case 4:
                  if (!this.checkHit() && this.ready) {
                     this.setAction(0, 1);
                  }
                  break;
               case 5:
                  if (!this.checkHit() && this.ready) {
                     if (this.isDead()) {
                        this.setAction(9, 1);
                     } else {
                        this.setAction(6, 1);
                     }
                  }
                  break;
               case 6:
                  if (this.ready) {
                     this.setAction(0, 1);
                  }
                  break;
               case 7:
                  if (!this.checkHit() && this.ready) {
                     if (this.posY < this.lockPosY && this.lockPosY != 0) {
                        this.setAction(13, 1);
                     } else {
                        this.setAction(5, 1);
                     }
                  }
                  break;
               case 8:
                  if (this.ready) {
                     this.setAction(13, 1);
                  }
                  break;
               case 9:
                  if (this.ready) {
                     // On stage 609 with the event due, the event fires and the actor stays in
                     // state 9; otherwise it becomes a drop and the scene finishes.
                     if (GameBase.stageId == 609 && MainGameCanvas.sealFlags[6] == 1) {
                        EventHandler.trigger(6091);
                        MainGameCanvas.sealFlags[6] = 2;
                     } else {
                        this.changeType(46, 0);
                        SceneLoader.finishScene();
                     }
                  }
                  break;
               case 10:
               case 11:
               case 12:
               case 17:
                  if (!this.checkHit() && this.ready) {
                     this.setAction(13, 1);
                  }
                  break;
               case 13:
                  if (!this.checkHit()) {
                     if (!this.hasLock()) {
                        this.setAction(14, 1);
                        SceneLoader.playSfx(8, 4);
                     }

                     if (this.reachedLock()) {
                        this.setAction(14, 1);
                        SceneLoader.playSfx(8, 4);
                     }
                  }
                  break;
               case 14:
                  if (isOffScreenX(!this.flags[0] ? this.hitbox[2] + (this.posX >> 8) + 5 : this.hitbox[0] + (this.posX >> 8) - 5)) {
                     this.posX = !this.flags[0] ? (this.posX >> 8) - 5 << 8 : (this.posX >> 8) + 5 << 8;
                  }

                  if (this.ready) {
                     this.setAction(5, 1);
                  }
                  break;
               case 15:
                  if (this.ready) {
                     this.setAction(16, 1);
                     if (!GameBase.enemies[this.slot + 1].flags[3]) {
                        GameBase.enemies[this.slot + 1].setFacing(this.flags[0]);
                        this.spawnClone(this.slot + 1, 26, 19, this.posX, this.posY);
                     }
                  }
                  break;
               case 16:
                  if (this.ready) {
                     this.setAction(0, 1);
                  }
                  break;
               case 18:
                  if (isOffScreenX(!this.flags[0] ? this.hitbox[2] + (this.posX >> 8) + 20 : this.hitbox[0] + (this.posX >> 8) - 20)) {
                     this.posX = !this.flags[0] ? (this.posX >> 8) - 20 << 8 : (this.posX >> 8) + 20 << 8;
                     this.setAction(13, 1);
                     SceneLoader.playSfx(8, 4);
                  }
                  break;
               case 19:
                  this.halted = true;
                  if (isOutOfView(this.posX >> 8, this.posY >> 8) || isOffScreen(this.posX >> 8, this.flags[0], this.posY >> 8)) {
                     this.flags[3] = false;
                  }
                  break;
               default:
                  break;
               }
               break;
            case 28:
               // Type 28 is a spawn marker: in state 0 it places the player once and removes
               // itself, and stage 100 skips it entirely.
               if (GameBase.stageId != 100) {
                  player = GameBase.enemies[0];
                  if (this.state == 0) {
                     // selected -1 means a normal entry: the player is placed at this marker, or
                     // at the stored return position, which is then cleared.
                     if (GameBase.selected == -1) {
                        player.setFacing(this.flags[0]);
                        // Stages 201, 202, 801 and 809 start differently: 201 gives the player
                        // action 10, while 202, 801 and 809 point the camera at an event actor.
                        // Every other stage returns the player to type 0.
                        if (GameBase.stageId == 201) {
                           player.setAction(10, 1);
                        } else if (GameBase.stageId == 202) {
                           player.flags[3] = false;
                           GameBase.cameraTarget = EventHandler.baseIndex + 1;
                        } else if (GameBase.stageId != 801 && GameBase.stageId != 809) {
                           player.changeType(0, 0);
                        } else {
                           player.flags[3] = false;
                           GameBase.cameraTarget = EventHandler.baseIndex + 2;
                        }

                        // The player ends up active with flags[2] set, so pushAllies can shove it.
                        player.flags[3] = true;
                        player.flags[2] = true;
                        this.flags[3] = false;
                        // A stored return point takes priority over the marker's position and is
                        // cleared after use, so it applies to one entry only.
                        if (MainGameCanvas.returnX != -1) {
                           player.posX = MainGameCanvas.returnX << 8;
                           MainGameCanvas.returnX = -1;
                        } else {
                           player.posX = this.posX;
                        }

                        if (MainGameCanvas.returnY != -1) {
                           player.posY = MainGameCanvas.returnY << 8;
                           MainGameCanvas.returnY = -1;
                        } else {
                           player.posY = this.posY;
                        }

                        SceneLoader.focusCamera(true, GameBase.enemies[GameBase.cameraTarget]);
                     } else {
                        this.flags[3] = false;
                        player.posX = GameBase.enemies[EventHandler.baseIndex + EventHandler.count - 1].posX - 20;
                        player.posY = 94208;
                        if (MainGameCanvas.returnX != -1) {
                           player.posX = MainGameCanvas.returnX << 8;
                        }

                        if (MainGameCanvas.returnY != -1) {
                           player.posY = MainGameCanvas.returnY << 8;
                        }

                        player.setFacing(GameBase.enemies[EventHandler.baseIndex + EventHandler.count - 1].flags[0]);
                        player.changeType(0, 0);
                        SceneLoader.focusCamera(true, GameBase.enemies[GameBase.cameraTarget]);
                     }
                  }
               }
               break;
            case 29:
               // Type 29 fires EventHandler.applyEvent with its level as the event id and resets
               // GameBase.selected to -1. State 0 fires on any overlap with the player; state 1
               // fires only when the player is also within 16 px vertically (4096).
               this.halted = true;
               if (this.state == 0) {
                  if (SceneLoader.canSee(this) && this.isOverlapping()) {
                     EventHandler.applyEvent(this.level);
                     GameBase.selected = -1;
                  }
               } else if (this.state == 1 && SceneLoader.canSee(this) && this.isOverlapping() && this.isWithinY(4096)) {
                  EventHandler.applyEvent(this.level);
                  GameBase.selected = -1;
               }
               break;
            case 30:
            case 31:
            case 35:
               // Types 30, 31 and 35 share a simpler melee plan: they chase within 200 px, and
               // when closer than 60 px and facing the player they count ticks and then pick
               // action 6 or 4.
               if ((player = GameBase.enemies[0]).overlapsHitbox(this) && isTargetable(player)) {
                  player.knockback(this, player.posX < this.posX);
               }

               // isDead is called here only for its side effects, storing the type in lastType and
               // calling GameData.tick; the state does not change.
               if (this.hp <= 0) {
                  this.isDead();
               }

               switch(this.state) {
               case 0:
                  if (!MainGameCanvas.inputLocked && this.isNear() && !this.checkHit() && GameBase.aiEnabled) {
                     if (this.ready) {
                        if (this.isNearPlayer(60, 24)) {
                           ++this.idleCount;
                           if (this.idleCount > 6) {
                              // After 6 close ticks, a roll of 3 or less picks action 6; otherwise
                              // action 4 is chosen and the count restarts.
                              if (RandomUtil.nextInt(5) <= 3) {
                                 this.setAction(6, 1);
                              } else {
                                 this.setAction(4, 1);
                                 this.idleCount = 0;
                              }
                           }
                        } else {
                           if (this.isWithinX(200 << 8) && this.isWithinY(200 << 8) && isTargetable(player)) {
                              if (!this.isFacing(player)) {
                                 this.setFacing(!this.flags[0]);
                              }

                              this.chaseTarget(player);
                              break;
                           }

                           ++this.stuckCount;
                           if (this.stuckCount > 6) {
                              this.randomAction();
                              this.stuckCount = 0;
                              this.resetWander();
                           }
                        }
                     }
                  }
                  break;
               case 1:
               case 2:
               case 3:
                  if (MainGameCanvas.inputLocked) {
                     this.setAction(0, 1);
                     break;
                  } else {
                     if (this.isNear() && !this.checkHit()) {
                        if (!GameBase.aiEnabled) {
                           this.setAction(0, 1);
                           break;
                        }

                        if (this.isNearPlayer(60, 24)) {
                           this.setAction(0, 1);
                           break;
                        }

                        if (this.isWithinX(200 << 8) && this.isWithinY(200 << 8) && isTargetable(player)) {
                           if (this.ready) {
                              this.stopWhenClose(player);
                           }
                           break;
                        }

                        if (this.hasObstacle() || this.tickWander() || this.atBoundary()) {
                           this.setAction(0, 1);
                        }
                     }
                     break;
                  }
               case 4:
                  if (!this.checkHit() && this.ready) {
                     this.setAction(0, 1);
                  }
                  break;
               case 5:
                  if (!this.checkHit() && this.ready) {
                     if (this.isDead()) {
                        this.setAction(9, 1);
                     } else {
                        this.setAction(0, 1);
                     }
                  }
                  break;
               case 6:
                  if (!this.checkHit() && this.ready) {
                     this.setAction(0, 1);
                  }
                  break;
               case 7:
                  if (!this.checkHit() && this.ready) {
                     if (this.posY < this.lockPosY && this.lockPosY != 0) {
                        this.setAction(13, 1);
                     } else {
                        this.setAction(5, 1);
                     }
                  }
                  break;
               case 8:
                  if (this.ready) {
                     this.setAction(13, 1);
                  }
                  break;
               case 9:
                  if (this.ready) {
                     this.changeType(46, 0);
                  }
                  break;
               case 10:
               case 11:
               case 12:
               case 17:
                  if (!this.checkHit() && this.ready) {
                     this.setAction(13, 1);
                  }
                  break;
               case 13:
                  if (!this.checkHit()) {
                     if (!this.hasLock()) {
                        this.setAction(14, 1);
                        SceneLoader.playSfx(8, 4);
                     }

                     if (this.reachedLock()) {
                        this.setAction(14, 1);
                        SceneLoader.playSfx(8, 4);
                     }
                  }
                  break;
               case 14:
                  if (this.ready) {
                     this.setAction(5, 1);
                  }
                  break;
               case 18:
                  if (isOffScreenX(this.posX >> 8)) {
                     this.setAction(13, 1);
                     SceneLoader.playSfx(8, 4);
                  }
                  break;
               default:
                  break;
               }
               break;
            case 32:
               // Type 32 keeps pushing the player away. When its hp runs out it plays state 2 and
               // then returns as a type 31 enemy with fresh stats for its level.
               if ((player = GameBase.enemies[0]).overlapsHitbox(this) && isTargetable(player)) {
                  player.knockback(this, player.posX < this.posX);
               }

               if (this.hp <= 0 && this.state != 2) {
                  this.setAction(2, 1);
               }

               switch(this.state) {
               case 0:
                  // While idle and near, it shoves the player and turns to face them.
                  if (!MainGameCanvas.inputLocked && this.isNear() && !this.checkHit()) {
                     this.pushAllies();
                     if (!this.isFacing(player)) {
                        this.setFacing(!this.flags[0]);
                     }
                  }
                  break;
               case 1:
                  this.pushAllies();
                  if (!this.checkHit()) {
                     if (this.ready) {
                        if (this.isDead()) {
                           this.setAction(2, 1);
                        } else {
                           this.setAction(0, 1);
                        }
                     }
                  }
                  break;
               case 2:
                  if (this.ready) {
                     this.hp = GameData.getEnemyMaxHp(this.level, false);
                     this.maxHp = this.hp;
                     this.attackPower = GameData.getEnemyPower(this.level, false);
                     this.changeType(31, 0);
                  }
                  break;
               default:
                  break;
               }
               break;
            case 33:
               // Type 33 keeps its distance: within 240 px and facing the player, it counts ticks
               // and then uses action 6, which places the actor in slot + 1 56 px (14336) ahead of
               // it at the same height.
               if ((player = GameBase.enemies[0]).overlapsHitbox(this) && isTargetable(player)
                   && this.isWithinY(5120)) {
                  player.knockback(this, player.posX < this.posX);
               }

               if (this.hp <= 0) {
                  this.isDead();
               }

               switch(this.state) {
               case 0:
                  if (!MainGameCanvas.inputLocked && this.isNear() && !this.checkHit() && GameBase.aiEnabled) {
                     if (this.ready) {
                        if (this.isNearPlayer(240, 24)) {
                           ++this.idleCount;
                           if (this.idleCount > 6) {
                              this.setAction(6, 1);
                           }
                        } else if (this.isWithinX(200 << 8) && this.isWithinY(200 << 8) && isTargetable(player)) {
                           if (!this.isFacing(player)) {
                              this.setFacing(!this.flags[0]);
                           }

                           // Inside chase range it moves only vertically: down when its feet are
                           // at least 10 px above the player's origin, up when it is more than 20
                           // px below, and otherwise it stays idle.
                           if (this.posY + (this.hitbox[3] + 10 << 8) <= player.posY) {
                              this.setAction(3, 1);
                           } else if (this.posY - 5120 > player.posY) {
                              this.setAction(2, 1);
                           } else {
                              this.setAction(0, 1);
                           }
                        } else {
                           ++this.stuckCount;
                           if (this.stuckCount > 6) {
                              // After 7 idle tries it picks one of four outcomes: 2 moves up, 3
                              // moves down, and 0 or 1 keep it idle.
                              switch(RandomUtil.nextInt(4)) {
                              case 2:
                                 this.setAction(2, 1);
                                 break;
                              case 3:
                                 this.setAction(3, 1);
                              }

                              this.stuckCount = 0;
                              this.resetWander();
                           }
                        }
                     }
                  }
                  break;
               case 2:
               case 3:
                  if (MainGameCanvas.inputLocked) {
                     this.setAction(0, 1);
                     break;
                  } else {
                     if (this.isNear() && !this.checkHit()) {
                        if (!GameBase.aiEnabled) {
                           this.setAction(0, 1);
                           break;
                        }

                        if (this.isNearPlayer(240, 24)) {
                           this.setAction(0, 1);
                           break;
                        }

                        if (this.isWithinX(200 << 8) && this.isWithinY(200 << 8) && isTargetable(player)) {
                           if (this.ready) {
                              this.stopWhenClose(player);
                           }
                        } else if (this.hasObstacle() || this.tickWander() || this.atBoundary()) {
                           this.setAction(0, 1);
                        }
                     }
                     break;
                  }
               case 4:
                  if (!this.checkHit() && this.ready) {
                     this.setAction(0, 1);
                  }
                  break;
               case 5:
                  if (!this.checkHit() && this.ready) {
                     if (this.isDead()) {
                        this.setAction(9, 1);
                     } else {
                        this.setAction(0, 1);
                     }
                  }
                  break;
               case 6:
                  if (!this.checkHit() && this.ready) {
                     this.setAction(16, 1);
                     GameBase.enemies[this.slot + 1].flags[3] = true;
                     GameBase.enemies[this.slot + 1].setFacing(this.flags[0]);
                     GameBase.enemies[this.slot + 1].posY = this.posY;
                     if (!this.flags[0]) {
                        GameBase.enemies[this.slot + 1].posX = this.posX - 14336;
                     } else {
                        GameBase.enemies[this.slot + 1].posX = this.posX + 14336;
                     }
                  }
                  break;
               case 7:
                  if (!this.checkHit() && this.ready) {
                     if (this.posY < this.lockPosY && this.lockPosY != 0) {
                        this.setAction(13, 1);
                     } else {
                        this.setAction(5, 1);
                     }
                  }
                  break;
               case 8:
                  if (this.ready) {
                     this.setAction(13, 1);
                  }
                  break;
               case 9:
                  if (this.ready) {
                     this.changeType(46, 0);
                  }
                  break;
               case 10:
               case 11:
               case 12:
               case 17:
                  if (!this.checkHit() && this.ready) {
                     this.setAction(13, 1);
                  }
                  break;
               case 13:
                  if (!this.checkHit()) {
                     if (!this.hasLock()) {
                        this.setAction(14, 1);
                        SceneLoader.playSfx(8, 4);
                     }

                     if (this.reachedLock()) {
                        this.setAction(14, 1);
                        SceneLoader.playSfx(8, 4);
                     }
                  }
                  break;
               case 14:
                  if (this.ready) {
                     this.setAction(5, 1);
                  }
                  break;
               case 15:
                  // State 15 is for a spawned actor: it moves with halted set and removes itself
                  // once it leaves the view or the scene bounds.
                  this.halted = true;
                  if (isOutOfView(this.posX >> 8, this.posY >> 8) || isOffScreen(this.posX >> 8, this.flags[0], this.posY >> 8)) {
                     this.flags[3] = false;
                  }
                  break;
               case 16:
                  if (this.ready) {
                     this.setAction(0, 1);
                  }
                  break;
               case 18:
                  if (isOffScreenX(this.posX >> 8)) {
                     this.setAction(13, 1);
                     SceneLoader.playSfx(8, 4);
                  }
                  break;
               default:
                  break;
               }
               break;
            case 36:
               // Type 36 acts only on the stage screen; contact damage needs the player within 30
               // px vertically (7680).
               if (GameBase.nextScreen == MainGameCanvas.STAGE) {
                  if ((player = GameBase.enemies[0]).overlapsHitbox(this) && isTargetable(player)
                      && this.isWithinY(7680)) {
                     player.knockback(this, player.posX < this.posX);
                  }

                  // Stages 103, 407, 705 and 806 follow a fixed script. When the player passes x
                  // 700 px, the text starts and the player becomes type 5; once event actors 13
                  // and 14 are gone, event actors 4 to 12 are removed and the player returns to
                  // type 0. The stages listed below follow the same steps, keyed to this actor's
                  // level.
                  if (GameBase.stageId != 103 && GameBase.stageId != 407
                      && GameBase.stageId != 705 && GameBase.stageId != 806) {
                     if ((GameBase.stageId == 503 || GameBase.stageId == 506
                          || GameBase.stageId == 602 || GameBase.stageId == 605
                          || GameBase.stageId == 606 || GameBase.stageId == 608
                          || GameBase.stageId == 808 || GameBase.stageId == 804) && this.level > 1) {
                        // sealFlags[1] goes from -1 to 0 when the player comes within 60 px
                        // (15360), and from 0 to 1 once the first two event actors are both gone;
                        // at that point level actors starting at baseIndex + 2 are removed.
                        if (MainGameCanvas.sealFlags[1] == -1) {
                           if (this.isWithinX(15360)) {
                              MainGameCanvas.sealFlags[1] = 0;
                              MainGameCanvas.startTextScroll(5, 13);
                              player.changeType(5, 0);
                           }
                        } else if (MainGameCanvas.sealFlags[1] == 0
                                   && !GameBase.enemies[EventHandler.baseIndex].flags[3]
                                   && !GameBase.enemies[EventHandler.baseIndex + 1].flags[3]) {
                           for(int i = 0; i < this.level; ++i) {
                              GameBase.enemies[EventHandler.baseIndex + i + 2].flags[3] = false;
                           }

                           player.changeType(0, 0);
                           MainGameCanvas.sealFlags[1] = 1;
                        }
                     }
                  } else if (MainGameCanvas.sealFlags[1] == -1) {
                     if (player.posX >> 8 > 700) {
                        MainGameCanvas.sealFlags[1] = 0;
                        MainGameCanvas.startTextScroll(5, 13);
                        player.changeType(5, 0);
                     }
                  } else if (MainGameCanvas.sealFlags[1] == 0
                             && !GameBase.enemies[EventHandler.baseIndex + 13].flags[3]
                             && !GameBase.enemies[EventHandler.baseIndex + 14].flags[3]) {
                     for(int i = 0; i < 9; ++i) {
                        GameBase.enemies[EventHandler.baseIndex + i + 4].flags[3] = false;
                     }

                     player.changeType(0, 0);
                     MainGameCanvas.sealFlags[1] = 1;
                  }

                  switch(this.state) {
                  case 0:
                     // The push is skipped while the player is type 5 in state 10.
                     if (player.typeId == 5 && player.state == 10) {
                        break;
                     }

                     this.pushAllies();
                     break;
                  default:
                     break;
                  }
               }
               break;
            case 38:
               // Type 38 pushes the player while it is not being hit; on death it plays states 1
               // and 2 and then removes itself.
               switch(this.state) {
               case 0:
                  if (!this.checkHit()) {
                     this.pushAllies();
                  }

                  if (this.isDead()) {
                     this.setAction(1, 1);
                  }
                  break;
               case 1:
                  if (this.ready) {
                     this.setAction(2, 1);
                  }
                  break;
               case 2:
                  if (this.ready) {
                     // Once its final animation ends, this actor removes itself and counts toward
                     // title 7.
                     this.flags[3] = false;
                     GameData.countEvent();
                  }
                  break;
               default:
                  break;
               }
               break;
            case 40:
               if ((player = GameBase.enemies[0]).overlapsHitbox(this) && isTargetable(player)
                   && this.isWithinY(6144)) {
                  player.knockback(this, player.posX < this.posX);
               }

               // Type 40's states: 1 pushes and takes hits within 20 px, and 2 and 3 play out its
               // death. 4 patrols at y 385 px (98560) and wraps to 50 px past the right view edge
               // once its right edge passes scrollX. 5 waits until a push happens, and 6 pauses
               // before returning to 5.
               switch(this.state) {
               case 1:
                  this.halted = true;
                  if (this.isWithinY(5120)) {
                     this.pushAllies();
                     this.checkHit();
                  }

                  if (this.isDead()) {
                     this.setAction(2, 1);
                  }
                  break;
               case 2:
                  if (this.ready) {
                     this.setAction(3, 1);
                  }
                  break;
               case 3:
                  if (this.ready) {
                     this.flags[3] = false;
                  }
                  break;
               case 4:
                  this.pushAllies();
                  this.posY = 98560;
                  this.halted = true;
                  if ((this.posX >> 8) + this.hitbox[2] < GameBase.scrollX) {
                     this.posX = GameBase.scrollX + SceneLoader.VIEW_W + 50 << 8;
                     this.posY = 98560;
                  }
                  break;
               case 5:
                  this.checkHit();
                  if (this.pushAllies()) {
                     this.setAction(6, 1);
                  }
                  break;
               case 6:
                  this.pushAllies();
                  // lastType serves as a tick counter here: counting from 0, the 42nd tick sees 41
                  // > 40, resets the counter and returns to state 5.
                  if (this.lastType++ > 40) {
                     this.lastType = 0;
                     this.setAction(5, 1);
                  }
                  break;
               default:
                  break;
               }
               break;
            case 42:
               this.updateType42();
               break;
            case 45:
               this.updateType45();
               break;
            case 46:
               this.onPickup();
               break;
            case 47:
               // Type 47 is the drop left behind by onPickup. Touching it within 24 px vertically
               // removes it and pays gold based on the original type in lastType, such as 2000 for
               // type 24.
               this.halted = false;
               this.blocked = false;
               switch(this.state) {
               case 0:
                  if (this.isOverlapping() && this.isWithinY(6144)) {
                     this.flags[3] = false;
                     this.acted = 0;
                     if (this.lastType >= 30 && this.lastType <= 35) {
                        GameData.addMoney(GameData.getEnemyGold(this.level, false));
                     } else if (this.lastType == 26) {
                        if (GameBase.stageId == 105) {
                           GameData.addMoney(500);
                        } else {
                           GameData.addMoney(4000);
                        }
                     } else if (this.lastType == 25) {
                        GameData.addMoney(1000);
                     } else if (this.lastType == 24) {
                        GameData.addMoney(2000);
                     } else if (this.lastType == 23) {
                        GameData.addMoney(3000);
                     }
                  }
                  break;
               default:
                  break;
               }
               break;
            default:
               break;
            }
         }

         return true;
      }
   }

   /**
    * Checks the body's left edge (dir -1) or right edge (any other dir) against the map, snaps
    * posX out of the first solid tile (type 3) it finds, and returns true when one was found. A
    * halted or blocked actor always gets false. With probe set, the column checked is one pixel
    * beyond the edge.
    */
   public final boolean collideX(int dir, boolean probe) {
      if (!this.halted && !this.blocked) {
         int tileX = this.posX >> 8;
         int probeX;
         if (dir == -1) {
            probeX = tileX + this.hitbox[0];
            if (probe) {
               probeX--;
            }
         } else {
            probeX = tileX + this.hitbox[2];
            if (probe) {
               probeX++;
            }
         }

         // A negative x gives column -1 directly, because integer division would round -5 / 16
         // toward zero, to column 0.
         int column;
         if (probeX < 0) {
            column = -1;
         } else {
            column = probeX / MapLoader.tileWidth;
         }

         // Rows run from 9 px above the origin down to the bottom of the body; while locked, they
         // are measured from the lock height instead of the current y.
         int rowStart;
         int rowEnd;
         if (this.locked) {
            rowStart = ((this.lockPosY >> 8) - 10 + 1) / MapLoader.tileHeight;
            rowEnd = ((this.lockPosY >> 8) + this.hitbox[3]) / MapLoader.tileHeight;
         } else {
            rowStart = ((this.posY >> 8) - 10 + 1) / MapLoader.tileHeight;
            rowEnd = ((this.posY >> 8) + this.hitbox[3]) / MapLoader.tileHeight;
         }

         byte tile = 0;
         // Rows are scanned from the bottom up, and the first solid tile stops the scan.
         for(int row = rowEnd; row >= rowStart; --row) {
            if ((tile = MapLoader.tileAt(column, row)) == 3) {
               // Snap example with tileWidth 16 and hitbox[0] -8: moving left into column 5 puts
               // the left edge at x 96, so posX becomes 104 << 8. Moving right, the right edge
               // lands 1 px before the column.
               if (dir == -1 || dir == 0 && this.flags[0]) {
                  this.posX = (column + 1) * MapLoader.tileWidth - this.hitbox[0] << 8;
               } else {
                  this.posX = column * MapLoader.tileWidth - 1 - this.hitbox[2] << 8;
               }

               // probe is reused to mean "record the tile", so a blocking hit is stored in
               // tileLeft/tileRight even when the call was not a probe.
               probe = true;
               break;
            }
         }

         if (probe) {
            if (dir == -1) {
               this.tileLeft = tile;
            } else if (dir == 1) {
               this.tileRight = tile;
            }
         }

         if (tile == 3) {
            return true;
         }
      }

      return false;
   }

   /**
    * Checks the head, 10 px above the origin, when dir is negative, or the feet, at origin plus
    * hitbox[3], when it is positive, across every column the body spans, and snaps posY out of a
    * type 3 tile.
    */
   public final boolean collideY(int dir, boolean probe) {
      if (!this.halted && !this.blocked) {
         int leftCol = ((this.posX >> 8) + this.hitbox[0]) / MapLoader.tileWidth;
         int rightCol = ((this.posX >> 8) + this.hitbox[2]) / MapLoader.tileWidth;
         int probeY = this.posY >> 8;
         if (dir < 0) {
            probeY -= 10;
            if (probe) {
               probeY -= 1;
            }
         } else if (dir > 0) {
            probeY += this.hitbox[3];
            if (probe) {
               probeY += 1;
            }
         }

         // Points from -15 to -1 px are mapped to row -1, because truncating division would map
         // them to row 0.
         int tileRow = probeY / MapLoader.tileHeight;
         if (probeY < 0 && probeY > -16) {
            tileRow = -1;
         }

         byte tile = 0;
         for(int col = leftCol; col <= rightCol; ++col) {
            if ((tile = MapLoader.tileAt(col, tileRow)) == 3) {
               // A locked actor gets false without any snap, so a launch is not stopped by solid
               // tiles.
               if (this.locked) {
                  return false;
               }

               if (dir == -1) {
                  this.posY = (tileRow + 1) * MapLoader.tileHeight + 10 << 8;
               } else if (dir == 1) {
                  this.posY = tileRow * MapLoader.tileHeight - 1 - this.hitbox[3] << 8;
               }

               probe = true;
               break;
            }
         }

         if (probe) {
            if (dir < 0) {
               this.tileAbove = tile;
            } else if (dir > 0) {
               this.tileBelow = tile;
            }
         }

         // Upward, only type 3 counts. Downward, types 3 and 4 both count as ground, but since
         // only 3 stops the scan, a 4 is reported only when it lies in the last column checked,
         // and it does not snap.
         if (dir == -1) {
            if (tile == 3) {
               return true;
            }
            return false;
         } else if (tile >= 3 && tile <= 4) {
            return true;
         }
      }

      return false;
   }

   /**
    * Moves the actor by its current velocity in sub-steps, checking collision after each X and Y
    * step, and returns true when the move ran. It does nothing on screens other than the stage,
    * while the world is frozen or a battle is on, and, unless ignoreX is set, when both velocities
    * are zero.
    */
   public boolean moveWithCollision(boolean ignoreX) {
      if (GameBase.nextScreen != MainGameCanvas.STAGE) {
         return false;
      } else if (!MainGameCanvas.worldFrozen && !MainGameCanvas.inBattle) {
         if (!ignoreX && this.velX == 0 && this.velY == 0) {
            return false;
         } else {
            // The step count keeps each sub-step under one tile: with tileWidth 16 and velX 10240
            // (40 px), 10240 / 16 >> 8 = 2, so the move takes 3 steps of 3413.
            int steps = Math.max(
                Math.abs(this.velX / MapLoader.tileWidth) >> 8,
                Math.abs(this.velY / MapLoader.tileHeight) >> 8) + 1;
            int stepX = this.halted ? this.velX : this.velX / steps;
            int stepY = this.halted ? this.velY : this.velY / steps;
            this.tileLeft = -1;
            this.tileRight = -1;
            this.tileAbove = -1;
            this.tileBelow = -1;
            // Outside the patrol limits, horizontal motion that would go further out is dropped;
            // this applies only when both limits are positive.
            if (this.leftLimit > 0 && this.rightLimit > 0) {
               if (this.posX < this.leftLimit && stepX < 0) {
                  stepX = 0;
               }

               if (this.posX > this.rightLimit && stepX > 0) {
                  stepX = 0;
               }
            }

            for(int s = 0; s < steps; ++s) {
               this.posX += stepX;
               // A collision on one axis zeroes that axis' step for the remaining sub-steps, while
               // the other axis keeps moving.
               if (this.velX != 0) {
                  boolean hitX;
                  if (this.velX > 0) {
                     hitX = this.collideX(1, false);
                  } else {
                     hitX = this.collideX(-1, false);
                  }

                  if (hitX) {
                     stepX = 0;
                  }
               }

               this.posY += stepY;
               if (this.velY != 0) {
                  boolean hitY;
                  if (this.velY > 0) {
                     hitY = this.collideY(1, false);
                  } else {
                     hitY = this.collideY(-1, false);
                  }

                  if (hitY) {
                     stepY = 0;
                  }
               }
            }

            // On stages whose hundreds digit is 5, enemy types 30 to 35 in states up to 5 are held
            // between y 298 px (76288) and 415 px (106240).
            if (GameBase.stageId / 100 == 5 && this.state <= 5
                && (this.typeId == 30 || this.typeId == 31 || this.typeId == 32
                    || this.typeId == 33 || this.typeId == 34
                    || this.typeId == 35)) {
               if (this.posY <= 76288) {
                  this.posY = 76288;
               }

               if (this.posY >= 106240) {
                  this.posY = 106240;
               }
            }

            // A zero Y step means the actor landed or hit a ceiling: velY is cleared, and on
            // landing accelY is cleared too, so the downward pull stops until setAction loads it
            // again. velY is also cleared when its size was smaller than steps, since the division
            // then gives 0.
            if (stepY == 0) {
               if (this.velY > 0) {
                  this.accelY = 0;
               }

               this.velY = 0;
            }

            // Sides not touched during the move are probed afterwards so the tile fields describe
            // the surroundings; such a probe can also snap the position.
            if (this.tileLeft == -1 && this.velX <= 0) {
               this.collideX(-1, true);
            }

            if (this.tileRight == -1 && this.velX >= 0) {
               this.collideX(1, true);
            }

            if (this.tileAbove == -1 && this.velY <= 0) {
               this.collideY(-1, true);
            }

            if (this.tileBelow == -1 && this.velY >= 0) {
               this.collideY(1, true);
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Turning mirrors the current motion instead of reloading it, so the action keeps running with
    * velocity, acceleration and speed reversed and the hitbox flipped.
    */
   public final void setFacing(boolean right) {
      if (this.flags[0] == right) {
         return;
      }

      this.flags[0] = right;

      this.velX = -this.velX;
      this.accelX = -this.accelX;
      this.speed = -this.speed;
      this.updateHitbox(true);
   }

   /**
    * Starts newState from its first frame: clears ready, loads the frame and hitbox, and takes
    * velocity and acceleration from spec.motions. State -1 instead sets animIndex to -1, which
    * update treats as nothing to run.
    */
   final void setAction(int newState, int param) {
      this.ready = false;
      this.state = newState;
      // For -1 the hitbox ends up zeroed, because updateHitbox skips the box lookup when animIndex
      // is -1.
      if (this.state == -1) {
         this.animIndex = -1;
         this.stateTime = -1;
         this.updateHitbox(true);
      } else {
         this.stateTime = 0;
         this.animTimer = 0;
         this.animIndex = this.spec.getStateFrame(this.state, this.stateTime);
         this.hitPending = false;
         this.updateHitbox(true);
         // motions has four entries per state: velX, velY, accelX, accelY. For example, state 3
         // reads indices 12..15. flags[0] mirrors the X pair and flags[1] mirrors the Y pair.
         this.velX = this.spec.motions[this.state << 2];
         if (this.flags[0]) {
            this.velX = -this.velX;
         }

         this.velY = this.spec.motions[(this.state << 2) + 1];
         if (this.flags[1]) {
            this.velY = -this.velY;
         }

         this.accelX = this.spec.motions[(this.state << 2) + 2];
         if (this.flags[0]) {
            this.accelX = -this.accelX;
         }

         this.accelY = this.spec.motions[(this.state << 2) + 3];
         if (this.flags[1]) {
            this.accelY = -this.accelY;
         }

      }
   }

   /**
    * Steps the state's frame list by one tick and refreshes the hitbox. ready is set when the list
    * ends, and the list starts again.
    */
   final void animate() {
      ++this.stateTime;
      int frame = this.spec.getStateFrame(this.state, this.stateTime);
      if (frame == -1) {
         this.ready = true;
         this.stateTime = 0;
         frame = this.spec.getStateFrame(this.state, 0);
      }

      this.animIndex = frame;
      this.updateHitbox(true);
   }

   /**
    * With recalc false, the cached box is returned unchanged; callers that read the player's box
    * use this so they do not rebuild it.
    */
   private int[] updateHitbox(boolean recalc) {
      if (!recalc) {
         return this.hitbox;
      }

      for(int i = 0; i < 4; ++i) {
         this.hitbox[i] = 0;
      }

      short[] boxes = this.spec.boxes;
      if (this.animIndex != -1 && boxes != null) {
         // boxes holds 8 shorts per animation frame. 0..3 is the body box (left, top, right,
         // bottom) and 4..7 is the attack box read by overlapsHitbox.
         this.hitbox[1] = boxes[(this.animIndex << 3) + 1];
         this.hitbox[3] = boxes[(this.animIndex << 3) + 3];
         // Mirroring swaps and negates the two sides: a box from -8 to 12 becomes -12 to 8 when
         // facing right.
         if (this.flags[0]) {
            this.hitbox[0] = (byte)(-boxes[(this.animIndex << 3) + 2]);
            this.hitbox[2] = (byte)(-boxes[this.animIndex << 3]);
         } else {
            this.hitbox[0] = boxes[this.animIndex << 3];
            this.hitbox[2] = boxes[(this.animIndex << 3) + 2];
         }
      }

      return this.hitbox;
   }

   /**
    * True when the player is less than 360 px away horizontally.
    */
   private boolean isNear() {
      if (Math.abs(this.posX - GameBase.enemies[0].posX) >> 8 < 360) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Ranges are in fixed point, so 200 << 8 means 200 px.
    */
   private boolean isWithinX(int range) {
      if (Math.abs(this.posX - GameBase.enemies[0].posX) <= range) {
         return true;
      } else {
         return false;
      }
   }

   private boolean isWithinY(int range) {
      if (Math.abs(this.posY - GameBase.enemies[0].posY) <= range) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * True when the player is within range px horizontally and 24 px vertically, in front of this
    * actor and in a targetable state.
    */
   private boolean isNearPlayer(int range, int unused) {
      Actor player = GameBase.enemies[0];
      if (this.isWithinX(range << 8) && this.isWithinY(6144) && this.isFacing(player)
          && isTargetable(player)) {
         return true;
      }
      return false;
   }

   /**
    * True when the player lies on the side flags[0] points to; at equal x it counts as facing only
    * when the actor faces left.
    */
   private boolean isFacing(Actor other) {
      if (this.posX - other.posX < 0 ? this.flags[0] : !this.flags[0]) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Types 0, 5, 11, 44, 48, 49 and 113 can be hit only in states 0 to 3, types 1 and 6 to 10 can
    * always be hit, and every other type cannot be hit.
    */
   private static boolean isTargetable(Actor other) {
      if (other.typeId == 0 || other.typeId == 5 || other.typeId == 11 || other.typeId == 44
          || other.typeId == 48 || other.typeId == 49 || other.typeId == 113) {
         if (other.state <= 3) {
            return true;
         }
      } else if (other.typeId == 1 || other.typeId == 6 || other.typeId == 7 || other.typeId == 8
          || other.typeId == 9 || other.typeId == 10) {
         return true;
      }

      return false;
   }

   /**
    * Only the first lock counts: later launches before reachedLock clears it keep the original
    * height.
    */
   private void lockY() {
      if (this.lockPosY != 0) {
         return;
      }

      this.lockPosY = this.posY;
      this.locked = true;
   }

   /**
    * Takes at most one hit per call, from SceneLoader.findCollider. Returns true whenever a hit is
    * registered, even for types that do not react to it, and callers use that to skip their AI for
    * the tick.
    */
   private boolean checkHit() {
      Actor hitter;
      if ((hitter = SceneLoader.findCollider(this)) == null) {
         return false;
      }

      // Outside stage 102, the hitter must be within 24 px vertically of the actor, or of its lock
      // height while it is launched.
      if (GameBase.stageId != 102) {
         if (this.lockPosY == 0) {
            if (Math.abs(hitter.posY - this.posY >> 8) > 24) {
               return false;
            }
         } else if (Math.abs(hitter.posY - this.lockPosY >> 8) > 24) {
            return false;
         }
      }

      // While slot 18 is active no hits land. Otherwise fightActive is set for any collider that
      // passed the height test, even one the cooldown then rejects.
      if (GameBase.enemies[18].flags[3]) {
         return false;
      } else {
         MainGameCanvas.fightActive = true;

         if (this.cooldown != 0) {
            return false;
         } else {
            // Hitter types up to 11 add to the combo, and a cooldown of 3 then keeps further hits
            // out for the next few ticks.
            if (hitter.typeId <= 11) {
               MainGameCanvas.onHitCombo(1);
            }

            this.cooldown = 3;
            int action = 0;
            // The hitter's type and state pick a reaction code from 1 to 7 for chooseAction; a
            // type 1 hitter in state 4, for example, gives 3. A type 5 hitter is deactivated by
            // the hit, and a type 41 hitter deals damage without a spark.
            switch(hitter.typeId) {
            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
               this.applyDamage(hitter, this.typeId);
               switch(hitter.state) {
               case 0:
               case 1:
               case 2:
                  action = 1;
                  break;
               case 3:
                  action = 2;
                  break;
               case 4:
                  action = 3;
                  break;
               case 5:
                  action = 4;
                  break;
               case 6:
               case 7:
                  action = 4;
                  break;
               case 9:
                  action = 7;
                  break;
               default:
                  break;
               }

               this.spawnSpark(hitter);
               break;
            case 2:
               this.applyDamage(hitter, this.typeId);
               switch(hitter.state) {
               case 0:
                  action = 1;
                  break;
               case 2:
                  action = 7;
                  break;
               default:
                  break;
               }

               this.spawnSpark(hitter);
               break;
            case 3:
               this.applyDamage(hitter, this.typeId);
               switch(hitter.state) {
               case 0:
                  action = 6;
                  break;
               case 1:
               case 2:
                  action = 7;
                  break;
               default:
                  action = 0;
                  break;
               }

               this.spawnSpark(hitter);
               break;
            case 5:
               hitter.flags[3] = false;
               this.applyDamage(hitter, this.typeId);
               action = 1;
               this.spawnSpark(hitter);
               break;
            case 41:
               this.applyDamage(hitter, this.typeId);
               action = 1;
               break;
            default:
               break;
            }

            // Only types 22 to 26 and 31 to 33 react with a new state; other types just take the
            // damage.
            switch(this.typeId) {
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
               this.chooseAction(action);
               break;
            default:
               if (this.typeId == 31 || this.typeId == 32 || this.typeId == 33) {
                  this.chooseAction(action);
               }
            }

            return true;
         }
      }
   }

   /**
    * Reaction codes map to states: 1 to 7, 2 to 11, 3 to 10, 4 to 12, 5 to 8, 6 to 17 and 7 to 18.
    * Codes 2, 4, 6 and 7 also lock the height, so the actor later falls back to it; code 0 changes
    * nothing. Type 32 always goes to state 1.
    */
   private void chooseAction(int action) {
      switch(this.typeId) {
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 31:
      case 33:
         switch(action) {
         case 1:
            this.setAction(7, 1);
            SceneLoader.playSfx(2, 2);
            break;
         case 2:
            SceneLoader.playSfx(2, 2);
            this.setAction(11, 1);
            this.lockY();
            break;
         case 3:
            this.setAction(10, 1);
            break;
         case 4:
            this.setAction(12, 1);
            this.lockY();
            break;
         case 5:
            this.setAction(8, 1);
            break;
         case 6:
            this.setAction(17, 1);
            this.lockY();
            break;
         case 7:
            this.setAction(18, 1);
            this.lockY();
            break;
         default:
            break;
         }
         break;
      case 32:
         this.setAction(1, 1);
         break;
      default:
         break;
      }

   }

   /**
    * type is the struck actor's own type. Player types read hp from GameData slot 0 and write the
    * result back there, while every other type loses hp directly. Both paths deal at least 1
    * damage, and the number is shown at the top of the actor's box.
    */
   private void applyDamage(Actor hitter, int type) {
      int damage = 0;
      switch(type) {
      case 0:
      case 5:
      case 11:
      case 44:
      case 48:
      case 49:
      case 113:
         this.hp = GameData.getHp(0);
         int rawDamage;
         // Hazard types 37 to 41 take 10% of current hp, so 850 hp loses 85. Type 36 gives -10,
         // which the minimum turns into 1. Enemies use their power, or a fixed value in special
         // states, minus the player's defense.
         switch(hitter.typeId) {
         case 36:
            rawDamage = -10;
            break;
         case 37:
            rawDamage = this.hp * 10 / 100;
            break;
         case 38:
            rawDamage = this.hp * 10 / 100;
            break;
         case 39:
            rawDamage = this.hp * 10 / 100;
            break;
         case 40:
            rawDamage = this.hp * 10 / 100;
            break;
         case 41:
            rawDamage = this.hp * 10 / 100;
            break;
         default:
            int power = 0;
            switch(hitter.typeId) {
            case 22:
               if (hitter.state != 15 && hitter.state != 19) {
                  power = hitter.attackPower;
               } else {
                  power = 700;
               }
               break;
            case 23:
            case 31:
            case 32:
            case 33:
               power = hitter.attackPower;
               break;
            case 24:
               if (hitter.state == 19) {
                  power = 350;
               } else {
                  power = hitter.attackPower;
               }
               break;
            case 25:
               if (hitter.state == 15) {
                  power = 300;
               } else {
                  power = hitter.attackPower;
               }
               break;
            case 26:
               if (GameBase.stageId / 100 == 1) {
                  if (hitter.state == 19) {
                     power = 200;
                  } else {
                     power = hitter.attackPower;
                  }
               } else if (hitter.state == 19) {
                  power = 450;
               } else {
                  power = hitter.attackPower;
               }
               break;
            default:
               break;
            }
            rawDamage = power - GameData.getDefense(0);
            break;
         }

         damage = rawDamage > 0 ? rawDamage : 1;
         GameData.damageHp(0, damage);
         this.hp = GameData.getHp(0);
         break;
      default:
         // Enemies take the rolled player damage minus a reduction: level armor for types 38 and
         // 40, or a fixed amount for the larger types. A roll of 120 against type 24 deals 100.
         int rolled = GameData.rollDamage(0);
         switch(this.typeId) {
         case 38:
            if (GameData.currentTitle == 7) {
               // With title 7, type 38 takes one point more than its hp, so it dies in one
               // hit.
               damage = this.hp + 1;
            } else if (hitter.typeId == 2 && hitter.state < 4 || hitter.typeId != 2) {
               damage = rolled - GameData.getEnemyArmor(this.level, false);
            }
            break;
         case 40:
            if (this.state == 5) {
               this.setAction(6, 1);
            } else {
               damage = rolled - GameData.getEnemyArmor(this.level, false);
            }
            break;
         default:
            int reduce = 0;
            switch(this.typeId) {
            case 22:
            case 23:
               reduce = 50;
               break;
            case 24:
               reduce = 20;
               break;
            case 25:
               reduce = 10;
               break;
            case 26:
               reduce = GameBase.stageId / 100 == 1 ? 10 : 30;
               break;
            default:
               break;
            }
            damage = rolled - reduce;
            break;
         }

         if (damage <= 0) {
            damage = 1;
         }

         this.hp -= damage;
         if (GameData.currentTitle == 4) {
            // Title 4 heals the player by 20% of the damage dealt, e.g. 150 damage heals 30.
            GameData.restoreHp(0, damage * 20 / 100);
         }
         break;
      }

      MainGameCanvas.dialog.showDamage(this.posX >> 8, (this.posY >> 8) + this.hitbox[1], damage);
   }

   /**
    * Shoves the player and allies out of this actor's body. Nothing moves when the player's bottom
    * is more than 30 px above this origin, or when this actor's bottom is more than 10 px above
    * the player's origin. Otherwise each active actor with flags[2] in the first slots moves
    * toward the edge by 8 px (2048) adjusted by its own velX, or snaps to the edge, and then
    * collides. Returns true when a push happened.
    */
   private boolean pushAllies() {
      Actor player = GameBase.enemies[0];
      if (this.posY - 7680 > player.posY + (player.hitbox[3] << 8)) {
         return false;
      } else if (this.posY + (this.hitbox[3] << 8) < player.posY - 2560) {
         return false;
      } else if (this.posX > player.posX) {
         // edge is where the player's origin sits when its right side touches this actor's left
         // side, so the player overlaps when its origin is right of edge.
         int edge = this.posX + (this.hitbox[0] - player.updateHitbox(false)[2] << 8);
         if (player.posX > edge) {
            // Slots 0 to 5 are pushed left here; slots 0 to 6 are pushed right in the branch
            // below.
            for(int i = 0; i < 6; ++i) {
               Actor ally;
               if ((ally = GameBase.enemies[i]) != null && ally.flags[2] && ally.flags[3]) {
                  if (ally.posX - edge > 2048) {
                     ally.posX -= 2048 + ally.velX;
                  } else {
                     ally.posX = edge;
                  }

                  ally.collideX(-1, false);
                  ally.collideY(1, false);
               }
            }

            return true;
         }
      } else {
         int edge = this.posX + (this.hitbox[2] - player.updateHitbox(false)[0] << 8);
         if (player.posX < edge) {
            for(int i = 0; i < 7; ++i) {
               Actor ally;
               if ((ally = GameBase.enemies[i]) != null && ally.flags[2] && ally.flags[3]) {
                  if (edge - ally.posX > 2048) {
                     ally.posX += 2048 - ally.velX;
                  } else {
                     ally.posX = edge;
                  }

                  ally.collideX(1, false);
                  ally.collideY(1, false);
               }
            }

            return true;
         }
      }

      return false;
   }

   /**
    * True when the player's body overlaps this actor's body, edges included; an inactive actor
    * never counts as overlapping.
    */
   private boolean isOverlapping() {
      if (!this.flags[3]) {
         return false;
      } else {
         Actor player = GameBase.enemies[0];
         if (this.posY + (this.hitbox[1] << 8) > player.posY + (player.hitbox[3] << 8)) {
            return false;
         } else if (this.posY + (this.hitbox[3] << 8) < player.posY + (player.hitbox[1] << 8)) {
            return false;
         } else {
            if (this.posX > player.posX) {
               int edge = this.posX + (this.hitbox[0] - player.updateHitbox(false)[2] << 8);
               if (player.posX >= edge) {
                  return true;
               }
            } else {
               int edge = this.posX + (this.hitbox[2] - player.updateHitbox(false)[0] << 8);
               if (player.posX <= edge) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * Called on the player with an enemy as other, so it tests the enemy's attack box against the
    * player's body. It overwrites other.attackBox on every call.
    */
   final boolean overlapsHitbox(Actor other) {
      short[] boxes = other.spec.boxes;

      for(int i = 0; i < 4; ++i) {
         other.attackBox[i] = 0;
      }

      if (other.animIndex != -1 && boxes != null) {
         if (other.flags[0]) {
            other.attackBox[0] = -boxes[(other.animIndex << 3) + 4 + 2];
            other.attackBox[2] = -boxes[(other.animIndex << 3) + 4];
         } else {
            other.attackBox[0] = boxes[(other.animIndex << 3) + 4];
            other.attackBox[2] = boxes[(other.animIndex << 3) + 4 + 2];
         }

         other.attackBox[1] = boxes[(other.animIndex << 3) + 4 + 1];
         other.attackBox[3] = boxes[(other.animIndex << 3) + 4 + 3];
      }

      int[] box = other.attackBox;
      int otherX = other.posX;
      int otherY = other.posY;
      // Equal left and right mean the frame has no attack area. Otherwise dx and dy move the box
      // into the player's frame: an enemy 10 px to the right with an attack box from 0 to 20 meets
      // a player body from -5 to 12, since 10 ≤ 12 and 30 ≥ -5, provided the vertical test also
      // passes.
      if (box[0] != box[2]) {
         int[] targetHitbox = this.updateHitbox(false);
         int dx = otherX - this.posX >> 8;
         int dy = otherY - this.posY >> 8;
         if (dx + box[0] > targetHitbox[2] || dy + box[1] > targetHitbox[3]) {
            return false;
         }

         if (dx + box[2] >= targetHitbox[0] && dy + box[3] >= targetHitbox[1]) {
            return true;
         }
      }

      return false;
   }

   /**
    * Puts the player into action 4 facing the attacker, keeping type 5 if it already is one and
    * using type 0 otherwise, and gives it a cooldown of 15. Nothing happens while slot 18 is
    * active. Damage applies only on stages whose hundreds digit is above 1, and spareValue rises
    * by 5 while it is below 100.
    */
   private void knockback(Actor other, boolean right) {
      if (this.cooldown > 0) {
         return;
      } else if (GameBase.enemies[18].flags[3]) {
         return;
      } else {
         this.setFacing(right);
         if (this.typeId == 5) {
            this.changeType(5, 4);
         } else {
            this.changeType(0, 4);
         }

         this.spawnSpark(other);
         this.cooldown = 15;
         if (GameData.spareValue < 100) {
            GameData.spareValue += 5;
         }

         if (GameBase.stageId / 100 > 1) {
            this.applyDamage(other, this.typeId);
         }

      }
   }

   /**
    * Runs after a dead enemy has become type 46. Once the animation ends, a drop lying in a tile
    * of value 3 or more is removed without rewards. Otherwise it may add an item based on level
    * and shows a floating text, grants experience based on the original type, and becomes a type
    * 47 drop that pays gold.
    */
   private void onPickup() {
      switch(this.state) {
      case 0:
         if (this.ready) {
            if (MapLoader.tileAt(
                (this.posX >> 8) / MapLoader.tileHeight,
                ((this.posY >> 8) + (this.hitbox[1] / 2)) / MapLoader.tileHeight) >= 3) {
               this.flags[3] = false;
               return;
            }

            // Levels 1, 3 and 5 give item 3 on a roll of 2 or less, levels 7, 9 and 11 give item 4
            // on a roll of 1 or less, and level 13 gives item 5 only on a roll of 0.
            switch(this.level) {
            case 1:
            case 3:
            case 5:
               if (RandomUtil.nextInt(10) <= 2) {
                  GameData.addItem(0, 3, 1);
                  MainGameCanvas.showFloatingText("获得：初级回血露");
               }
               break;
            case 7:
            case 9:
            case 11:
               if (RandomUtil.nextInt(10) <= 1) {
                  GameData.addItem(0, 4, 1);
                  MainGameCanvas.showFloatingText("获得：中级回血露");
               }
               break;
            case 13:
               if (RandomUtil.nextInt(10) <= 0) {
                  GameData.addItem(0, 5, 1);
                  MainGameCanvas.showFloatingText("获得：高级回血露");
               }
               break;
            default:
               break;
            }

            switch(this.lastType) {
            case 23:
               GameData.addExp(15000);
               break;
            case 24:
               GameData.addExp(3000);
               break;
            case 25:
               GameData.addExp(2000);
               break;
            case 26:
               if (GameBase.stageId == 105) {
                  GameData.addExp(500);
               } else {
                  GameData.addExp(4000);
               }
               break;
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
               GameData.grantKillExp(this.level, false);
               break;
            default:
               break;
            }

            this.changeType(47, 0);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Each call with hp at or below zero stores the type in lastType and calls GameData.tick, so
    * callers that test it again repeat those effects.
    */
   private boolean isDead() {
      if (this.hp <= 0) {
         this.lastType = this.typeId;
         GameData.tick();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Picks one of four moves from a roll: walk left, walk right, or states 2 and 3, which
    * chaseTarget uses to close in upward and downward.
    */
   private void randomAction() {
      switch(RandomUtil.nextInt(4)) {
      case 0:
         this.setFacing(false);
         this.setAction(1, 1);
         break;
      case 1:
         this.setFacing(true);
         this.setAction(1, 1);
         break;
      case 2:
         this.setAction(2, 1);
         break;
      case 3:
         this.setAction(3, 1);
      }

   }

   /**
    * Horizontal gaps come before vertical ones: it walks right when there is at least 10 px of
    * space before the player's left edge, and walks left in the mirror case. Otherwise it takes
    * state 3 when its feet are at least 10 px above the player's origin, state 2 when it is more
    * than 20 px below, and idles when neither holds.
    */
   private void chaseTarget(Actor other) {
      if (this.posX + (this.hitbox[2] + 10 << 8) <= other.posX + (other.hitbox[0] << 8)) {
         this.setFacing(true);
         this.setAction(1, 1);
      } else if (this.posX + (this.hitbox[0] - 10 << 8) > other.posX + (other.hitbox[2] << 8)) {
         this.setFacing(false);
         this.setAction(1, 1);
      } else if (this.posY + (this.hitbox[3] + 10 << 8) <= other.posY) {
         this.setAction(3, 1);
      } else if (this.posY - 5120 > other.posY) {
         this.setAction(2, 1);
      } else {
         this.setAction(0, 1);
      }
   }

   /**
    * Ends a walk once the gap that chaseTarget checks is closed: state 1 stops within 10 px in the
    * facing direction, state 2 once it is no longer 20 px below, and state 3 once its feet pass 10
    * px above the player. A state 1 walk that is not yet close falls through to the break.
    */
   private void stopWhenClose(Actor other) {
      switch(this.state) {
      case 1:
         if (!this.flags[0]) {
            if (this.posX + (this.hitbox[0] - 10 << 8) < other.posX + (other.hitbox[2] << 8)) {
               this.setAction(0, 1);
               return;
            }
         } else if (this.posX + (this.hitbox[2] + 10 << 8) > other.posX + (other.hitbox[0] << 8)) {
            this.setAction(0, 1);
            return;
         }
      case 4:
      default:
         break;
      case 2:
         if (this.posY - 5120 < other.posY) {
            this.setAction(0, 1);
            return;
         }
         break;
      case 3:
         if (this.posY + (this.hitbox[3] + 10 << 8) > other.posY) {
            this.setAction(0, 1);
         }
      }

   }

   /**
    * True when x is within 20 px of either view edge or beyond it.
    */
   private static boolean isOffScreenX(int x) {
      if (x < GameBase.scrollX + SceneLoader.VIEW_W - 20 && x > GameBase.scrollX + 20) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * With a lock set, it snaps back to the lock height and clears the lock; with no lock, any y of
    * 0 or more counts as reached. The landing sound plays in both cases.
    */
   private boolean reachedLock() {
      if (this.posY >= this.lockPosY) {
         if (this.lockPosY != 0) {
            this.posY = this.lockPosY;
            this.locked = false;
            this.lockPosY = 0;
         }

         SceneLoader.playSfx(2, 4);
         return true;
      } else {
         return false;
      }
   }

   private boolean hasLock() {
      if (this.lockPosY == 0) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Type 22's plan is the same chase and hit handling as updateAi, plus special moves 15 and 19
    * when near the player and a death event on stage 809.
    */
   private void updateType22() {
      Actor player;
      if ((player = GameBase.enemies[0]).overlapsHitbox(this) && isTargetable(player)) {
         player.knockback(this, player.posX < this.posX);
      }

      switch(this.state) {
      case 0:
         if (!MainGameCanvas.inputLocked && this.isNear() && !this.checkHit() && GameBase.aiEnabled && this.ready) {
            // Within 200 px and facing the player, a roll of 3 or less picks state 15, then a
            // second roll of 6 or less picks 19; if neither hits, it goes on to the 60 px check.
            if (this.isNearPlayer(200, 24)) {
               if (RandomUtil.nextInt(10) <= 3) {
                  this.setAction(15, 1);
                  return;
               }

               if (RandomUtil.nextInt(10) <= 6) {
                  this.setAction(19, 1);
                  return;
               }
            }

            if (this.isNearPlayer(60, 24)) {
               ++this.idleCount;
               // Past 6 close ticks, a roll of 0 to 3 picks 15, 4 to 6 picks 6, and anything
               // higher picks 19.
               if (this.idleCount > 6) {
                  int roll;
                  if ((roll = RandomUtil.nextInt(10)) <= 3) {
                     this.setAction(15, 1);
                  } else if (roll <= 6) {
                     this.setAction(6, 1);
                  } else {
                     this.setAction(19, 1);
                  }

                  this.idleCount = 0;
                  return;
               }
               break;
            }

            if (this.isWithinX(200 << 8) && this.isWithinY(200 << 8) && isTargetable(player)) {
               if (!this.isFacing(player)) {
                  this.setFacing(!this.flags[0]);
               }

               this.chaseTarget(player);
               return;
            }

            this.stuckCount++;
            if (this.stuckCount > 6) {
               this.randomAction();
               this.stuckCount = 0;
               this.resetWander();
               return;
            }
         }
         break;
      case 1:
      case 2:
      case 3:
         if (MainGameCanvas.inputLocked) {
            this.setAction(0, 1);
            return;
         }

         if (this.isNear() && !this.checkHit()) {
            if (!GameBase.aiEnabled) {
               this.setAction(0, 1);
               return;
            }

            if (this.isNearPlayer(60, 24)) {
               this.setAction(0, 1);
               return;
            }

            if (this.isWithinX(200 << 8) && this.isWithinY(200 << 8) && isTargetable(player)) {
               if (this.ready) {
                  this.stopWhenClose(player);
                  return;
               }
               break;
            }

            if (this.hasObstacle() || this.tickWander() || this.atBoundary()) {
               this.setAction(0, 1);
               return;
            }
         }
         break;
      case 4:
         if (!this.checkHit() && this.ready) {
            this.setAction(0, 1);
            return;
         }
         break;
      case 5:
         if (!this.checkHit() && this.ready) {
            if (this.isDead()) {
               this.setAction(9, 1);
               return;
            }

            this.setAction(6, 1);
            return;
         }
         break;
      case 6:
         if (this.ready) {
            this.setAction(0, 1);
            return;
         }
         break;
      case 7:
         if (!this.checkHit() && this.ready) {
            if (this.posY < this.lockPosY && this.lockPosY != 0) {
               this.setAction(13, 1);
               return;
            }

            this.setAction(5, 1);
            return;
         }
         break;
      case 8:
         if (this.ready) {
            this.setAction(13, 1);
            return;
         }
         break;
      case 9:
         if (this.ready) {
            // This check needs sealFlags[8] to be 2, one step later than the other bosses' checks;
            // it sets the flag to 3, and the actor still becomes a drop.
            if (GameBase.stageId == 809 && MainGameCanvas.sealFlags[8] == 2) {
               MainGameCanvas.sealFlags[8] = 3;
               EventHandler.trigger(8091);
               this.changeType(46, 0);
               return;
            }

            this.changeType(46, 0);
            return;
         }
         break;
      case 10:
      case 11:
      case 12:
      case 17:
         if (!this.checkHit() && this.ready) {
            this.setAction(13, 1);
            return;
         }
         break;
      case 13:
         if (!this.checkHit()) {
            if (!this.hasLock()) {
               this.setAction(14, 1);
               SceneLoader.playSfx(8, 4);
            }

            if (this.reachedLock()) {
               this.setAction(14, 1);
               SceneLoader.playSfx(8, 4);
               return;
            }
         }
         break;
      case 14:
         if (isOffScreenX(
             !this.flags[0] ? this.hitbox[2] + (this.posX >> 8) + 5 : this.hitbox[0] + (this.posX >> 8) - 5)) {
            this.posX = !this.flags[0] ? (this.posX >> 8) - 5 << 8
                  : (this.posX >> 8) + 5 << 8;
         }

         if (this.ready) {
            this.setAction(5, 1);
            return;
         }
         break;
      case 15:
      case 19:
         if (this.ready) {
            this.setAction(0, 1);
            return;
         }
         break;
      case 18:
         if (isOffScreenX(
             !this.flags[0] ? this.hitbox[2] + (this.posX >> 8) + 20 : this.hitbox[0] + (this.posX >> 8) - 20)) {
            this.posX = !this.flags[0] ? (this.posX >> 8) - 20 << 8
                  : (this.posX >> 8) + 20 << 8;
            this.setAction(13, 1);
            SceneLoader.playSfx(8, 4);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Type 12 has five states, each one a tier. Pressing up while overlapping stores the tier in
    * sealTier, resets the player and starts a text: state 0 shows 40 the first time and 41
    * afterwards, and state n from 1 to 4 shows 41 + n.
    */
   private void updateType12() {
      Actor player = GameBase.enemies[0];
      // The hint is cleared once the player is off the actor and more than 24 px away vertically
      // or 30 px away horizontally (7680).
      if (this.isNear() && !this.isOverlapping() && this.stuckCount == 1 && (!this.isWithinY(6144) || !this.isWithinX(7680))) {
         MainGameCanvas.setKeyHelpCodes(-1, -1);
         this.stuckCount = -1;
      }

      switch(this.state) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
         if (!MainGameCanvas.inputLocked && this.isNear() && this.isOverlapping() && this.isWithinY(6144)) {
            MainGameCanvas.setKeyHelpCodes(1, -1);
            this.stuckCount = 1;
            if (MainGameCanvas.isUpPressed(true)) {
               MainGameCanvas.sealTier = (byte)this.state;
               player.changeType(0, 0);
               switch(this.state) {
               case 0:
                  if (MainGameCanvas.sealFlags[9] == -1) {
                     MainGameCanvas.sealFlags[9] = 0;
                     MainGameCanvas.startTextScroll(40, 13);
                     return;
                  }
                  MainGameCanvas.startTextScroll(41, 13);
                  return;
               case 1:
                  MainGameCanvas.startTextScroll(42, 13);
                  return;
               case 2:
                  MainGameCanvas.startTextScroll(43, 13);
                  return;
               case 3:
                  MainGameCanvas.startTextScroll(44, 13);
                  return;
               case 4:
                  MainGameCanvas.startTextScroll(45, 13);
                  break;
               default:
                  break;
               }
            }
         }
         break;
      default:
         break;
      }
   }

   /**
    * Returns this actor to type 0 with the given action.
    */
   public final void resetToBase(int action) {
      this.changeType(0, action);
   }
}
