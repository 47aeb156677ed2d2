/*
 * Runs the player-controlled actor as a per-frame state machine. update() branches on state, reads
 * Input and the environment flags kept as Actor statics (onFloor, canGrab, inWater, onLadder and
 * others), and changes state through setState followed by setAnim or playAnim. setState also sets
 * the property bits and cameraMode for the new state and places the body on the rope; updateCamera
 * turns cameraMode or cameraOverride into a camera position. Attacks pass through checkAttack, the
 * combo tracker (updateComboInput then advanceCombo) and attack(), which hits overlapping enemies
 * and queues a hit effect that render draws. Separate routines run the rope swing, ladder, box
 * pushing and leaps.
 */
import javax.microedition.lcdui.Graphics;

public final class Player extends Actor {

	/**
	 * Read by checkAttack and, when teamMode is 0, by attack. update sets both targets to null at
	 * the end of every call, so they hold a value only if set again before the next update.
	 */
	Enemy primaryTarget;

	Enemy secondaryTarget;

	/**
	 * Health restored by init and on each respawn in state 11.
	 */
	static short startHealth = 100;

	/**
	 * When true, update skips the state machine but still clears both targets.
	 */
	static boolean frozen = false;

	/**
	 * Read from property 16399 in init. When it is 0, the direct jump, crouch and turn keys work
	 * in several states. When it is nonzero, setState uses camera mode 1292 instead of 2060, state
	 * 2 needs stamina to start, and checkAttack marks every attack start with flag 1073807360.
	 */
	static int inputMode = 0;

	/**
	 * Only used in the 33554432 camera mode, where it also locks the camera.
	 */
	public static boolean followCamera = false;

	/**
	 * Counts frames in state 2 before returnToIdle. Both checks that use it increment it only
	 * after their earlier conditions pass, because && short-circuits, and each resets it to 0 when
	 * it fires.
	 */
	private int stuckCounter = 0;

	/**
	 * With 0, attack tests one stored target. With any other value it scans every live actor (the
	 * default is 1).
	 */
	private static int teamMode = 1;

	/**
	 * hitCount, cooldownTimer and attackPending reset together once 16 frames pass after the last
	 * hit.
	 */
	static int hitCount;

	/**
	 * Counts frames only while attackPending is set, and each landed hit puts it back to 0.
	 */
	private static int cooldownTimer;

	static boolean attackPending;

	/**
	 * Slot in effects holding the current hit effect, so a new hit replaces the old effect rather
	 * than stacking.
	 */
	private int effectIndex = 0;

	boolean isHidden;

	int pendingFrame;

	int startX;

	int startY;

	private boolean hitThisFrame;

	/**
	 * actionQueued, ropeInReach and hitThisFrame are cleared at the end of each processed update.
	 * A queued action therefore has to be raised again every frame, or states 1, 19 and 30 fall
	 * back to state 6.
	 */
	boolean actionQueued;

	/**
	 * Selects the state checkEnvironment enters: 0 goes to 19, 1 to 18, 2 to 20 and 3 to 30. State
	 * 20 also drops out when it is 4.
	 */
	int actionType;

	int targetX;

	int targetY;

	int targetDir;

	/**
	 * minX and maxX bound posX in states 19 and 30, and minY is the lowest posY allowed when
	 * entering state 18. All three are in the same shifted units as posX.
	 */
	int minX;

	int maxX;

	int minY;

	/**
	 * Lengthening the rope to this value or past it drops the player out of state 24.
	 */
	int maxRopeLength;

	boolean ropeAdjustable;

	/**
	 * Rope radius in pixels. It is shifted left by 8 wherever it is turned into a position.
	 */
	int ropeLength;

	/**
	 * Added to swingAngle each frame and held within plus or minus maxSwing.
	 */
	private int swingVelocity;

	/**
	 * Added to swingVelocity each frame. Its sign flips each time the swing passes the centre
	 * after a turn.
	 */
	private int swingStep = 2;

	/**
	 * Pivot of the rope. In state 24, posX and posY are rebuilt from it every frame.
	 */
	int homeX;

	int homeY;

	int swingAngle;

	/**
	 * Makes checkEnvironment enter state 24, unless state 24 was left 5 frames ago or less.
	 */
	boolean ropeInReach;

	int spawnDelay;

	/**
	 * While true, updateSwing does nothing and the next key 4 or key 8 press starts a fresh swing
	 * at speed 8.
	 */
	boolean swingAtRest = true;

	/**
	 * canSwingUp and canSwingDown allow one push per half swing. They are set again on each
	 * reversal and when the swing comes to rest.
	 */
	private boolean canSwingUp;

	private boolean canSwingDown;

	private boolean swingingUp;

	/**
	 * Set on each reversal. The centre-crossing check in updateSwing only acts while it is set.
	 */
	private boolean swingTurned;

	private int maxSwing = 15;

	private int swingAccel = 2;

	/**
	 * Frames of idling in animation [0][0] before the [0][1] idle animation plays.
	 */
	private int idleDelay = 60;

	/**
	 * Frames left to match the next combo key. updateComboInput sets it to -1 after a match, and
	 * advanceCombo sets it back to 10.
	 */
	private int comboTimer;

	/**
	 * One row per combo and one key mask per step, read as keyMasks[row][comboStep]. Every step of
	 * both rows uses key 16384.
	 */
	private static int[][] keyMasks = {{16384, 16384, 16384}, {16384, 16384, 16384}};

	/**
	 * Animation ids played per combo row and step. Row 0 plays 40, 41 and 42.
	 */
	private static int[][] comboActions = {{40, 41, 42}, {61, 62, 63}};

	/**
	 * Number of combo rows, 2 here, and the bit count used in comboMask.
	 */
	private static int comboCount = keyMasks.length;

	/**
	 * Bit i is set while combo row i can still continue. checkAttack resets it to row 0 alone.
	 */
	private static int comboMask;

	/**
	 * Step index shared by all rows. It grows by one in advanceCombo each time a step plays.
	 */
	private static byte comboStep;

	/**
	 * Row matched by updateComboInput, or -1 when none is waiting to play.
	 */
	private static int comboIndex;

	/**
	 * Fixed pool of 20 effect slots. A null slot is free, render draws the filled slots and frees
	 * the finished ones.
	 */
	private Effect[] effects = new Effect[20];

	/**
	 * Starts the player at full health in state 0. A positive inventory[1] starts the special
	 * meter stats[13] full at 90 with specialLevel 2. Otherwise both are 0.
	 */
	@Override
    final void init() {
		super.init();
		inputMode = getProperty(16399);
		this.stats[0] = startHealth;
		if (Game.inventory[1] <= 0) {
			Game.specialLevel = 0;
			this.stats[13] = 0;
		} else {
			Game.specialLevel = 2;
			this.stats[13] = 90;
		}
		setState(0);
		setAnim(Anims.ids[0][0]);
		// 16777217 sets bits 0 and 24 of properties. Entering state 24 clears bit 24, and leaving
		// it sets bit 24 again.
		properties |= 16777217;
		syncPosition();
		Actor.cameraLocked = false;
		cameraOverride = 0;
	}

	/**
	 * Applies state-specific property and camera settings, but only after the base setState
	 * accepts the state. It returns false with no changes when the base refuses, and callers such
	 * as state 0 check that result before setting an animation.
	 */
	@Override
    final boolean setState(int i) {
		if (!super.setState(i)) {
			return false;
		}
		// In states 0 to 4, property bit 0 is set only while no relativeMisc is attached. Every
		// other state clears it.
		if (i == 1 || i == 0 || i == 2 || i == 3 || i == 4) {
			if (relativeMisc != null) {
				properties &= ~1;
			} else {
				properties |= 1;
			}
		} else {
			properties &= ~1;
		}

		// Each state change clears this flag group and sets flag 1073750016 again. States 13, 26
		// and 28 clear that flag afterwards.
		clearFlag(1509949440);
		if (inputMode != 0) {
			// Worked through updateCamera, 2060 (0x080C) places the camera 80 pixels above the
			// player with no horizontal offset. 1292 (0x050C) keeps the 80 pixels and shifts the
			// camera 45 pixels to the right.
			cameraMode = 1292;
		} else {
			cameraMode = 2060;
		}
		setFlag(1073750016);
		switch (i) {
			case 13:
			case 26:
				clearFlag(1073750016);
				break;

			case 16:
				updateLeap();
				break;

			case 19:
				// 1545 (0x0609) gives a 20 pixel rise and a 30 pixel right shift. 2056 (case 28)
				// centres the camera on the player.
				cameraMode = 1545;
				break;

			// The swing starts at centre height 64 with velocity -8, or 8 when the facing is -1,
			// with the body ropeLength pixels below home.
			case 24:
				posX = homeX;
				posY = homeY + (ropeLength << 8);
				swingingUp = getFacing() == -1;
				swingAngle = 64;
				swingTurned = true;
				swingAtRest = false;
				canSwingUp = true;
				canSwingDown = true;
				swingVelocity = getFacing() != -1 ? -8 : 8;
				swingStep = getFacing() != -1 ? -swingAccel : swingAccel;
				// Clears bit 24 and sets bit 5 while on the rope. Leaving through the attack key,
				// or by reaching maxRopeLength, reverses both changes.
				properties &= 0xfeffffff;
				properties |= 32;
				break;

			case 28:
				cameraMode = 2056;
				clearFlag(1073750016);
				break;

			default:
				break;
		}
		return true;
	}

	/**
	 * Turns the effective camera mode into a position and passes it to Game.setCamera. Flag bits
	 * 24, 27 and 25 can only come from the high byte of cameraOverride, and they are checked in
	 * that order with the first match winning.
	 */
	@Override
    public final void updateCamera() {
		// high byte from the override, low two bytes from the override if set, else from the mode
		int mode = cameraOverride & ~0xffffff;
		mode |= ((cameraOverride & 0xff) != 0 ? cameraOverride : cameraMode) & 0xff;
		mode |= ((cameraOverride & 0xff00) != 0 ? cameraOverride : cameraMode) & 0xff00;
		// The low byte sets the vertical lift, (value - 8) * 20 pixels. The second byte sets the
		// horizontal shift, (value - 8) * 15 pixels. For mode 0x050C this gives camY = y - 80,
		// offsetX = -45 and camX = x + 45.
		int camY = (posY >> 8) - ((mode & 0xff) - 8) * 20;
		int offsetX = ((mode & 0xff00) - 2048 >> 8) * 15;
		int camX = (posX >> 8) - offsetX;
		// Bit 24 fixes X on camTargetX and bit 27 fixes Y on camTargetY. Both also lock the
		// camera.
		if ((mode & 16777216) != 0) {
			camX = Actor.camTargetX;
			lockCamera();
		} else if ((mode & 134217728) != 0) {
			camY = Actor.camTargetY;
			lockCamera();
		} else if ((mode & 33554432) != 0) {
			// A range narrower than 240 is rebuilt as 240 pixels centred on camTargetX. Otherwise
			// X is clamped 120 pixels inside each end, with the test shifted by offsetX. Y always
			// follows camTargetY in this mode.
			if (Actor.camMaxX - Actor.camMinX < 240) {
				camX = Actor.camTargetX;
				Actor.camMinX = Actor.camTargetX - 120;
				Actor.camMaxX = Actor.camTargetX + 120;
			} else if (posX >> 8 < Actor.camMinX + 120 + offsetX) {
				camX = Actor.camMinX + 120;
			} else if (posX >> 8 > Actor.camMaxX - 120 + offsetX) {
				camX = Actor.camMaxX - 120;
			}
			camY = Actor.camTargetY;
			if (followCamera) {
				lockCamera();
			}
		}
		Game.setCamera(camX, camY);
		// With none of the three bits set, the override lasts a single call and falls back to
		// cameraMode on the next one.
		if ((mode & 16777216) == 0 && (mode & 134217728) == 0 && (mode & 33554432) == 0) {
			cameraOverride = 0;
		}
	}

	/**
	 * Advances the player by one frame: hit cooldown, pushing against a blocking actor, movement
	 * and collision, the hit reaction, combo input, then the handler for the current state. It
	 * finishes by clearing the per-frame flags and the targets.
	 */
	@Override
    final void update() {
		// A suspended player is still processed while gameState is 13 or 14.
		if (Game.gameState != 13 && Game.gameState != 14 && isSuspended()) {
			return;
		}
		// The state machine runs only when no script is active or the script actor's property
		// 16399 is neither 0 nor 1, and the player is not frozen.
		if ((Game.scriptIndex < 0 || Game.scriptActor.getProperty(16399) != 0 && Game.scriptActor.getProperty(16399) != 1) && !frozen) {
			stateTime++;
			if (attackPending) {
				cooldownTimer++;
			}
			// Runs after the increment. For example, a hit at cooldown 0 is cleared on the 16th
			// pending frame, together with the effect and flag 1073807360.
			if (cooldownTimer > 15) {
				cooldownTimer = 0;
				hitCount = 0;
				attackPending = false;
				removeEffect(effectIndex);
				clearFlag(1073807360);
			}
			// Uses the whole-pixel speed as the probe direction and falls back to the facing when
			// that speed is 0.
			int direction = velX >> 8;
			if (direction == 0) {
				direction = getFacing();
			}
			Actor blocker;
			if ((blocker = findBlocker(direction, -1)) != null && blocker.stats[0] > 0) {
				// While pushing is blocked, in water, or in states 28, 12, 8 or 9, the blocker
				// takes the offset and the player's horizontal motion stops. Otherwise the player
				// takes the offset.
				if (Actor.pushBlocked || Actor.inWater || state == 28 || state == 12 || state == 8 || state == 9) {
					blocker.pushOffset = blocker.edgeDistance(this) - (this.posX + this.velX);
					this.accelX = 0;
					this.velX = 0;
				} else {
					this.pushOffset = this.edgeDistance(blocker) - (this.posX + this.velX);
				}
			}
			// Movement and collisions run before the hit check, so a hit reaction chosen below is
			// based on this frame's contacts.
			applyMovement();
			checkCollisions();
			// Flag 1074790400 is set by damage. It is handled once here and cleared at the end of
			// this block.
			if (hasFlag(1074790400)) {
				removeEffect(effectIndex);
				// Health at 0 or below plays the first death animation in state 11. For example,
				// 10 health after a 25 point hit is -15 and counts as death.
				if (stats[0] <= 0) {
					setState(11);
					playAnim(Anims.ids[11][0], -1, 3);
					setFlag(1107296256);
				} else {
					// States 5 and 6 get animation [5][11] and then switch to state 10 below,
					// keeping that animation. States 19 and 24 only change animation and stay
					// where they are.
					if (state == 5 || state == 6) {
						setAnim(Anims.ids[5][11]);
					}
					if (state == 19) {
						setAnim(Anims.ids[19][2]);
					} else if (state == 24) {
						setAnim(Anims.ids[24][0]);
					} else {
						if (state == 4 || state == 38) {
							setAnim(Anims.ids[4][4]);
						}
						// The hit reaction is state 10. An airborne player is given a downward
						// velY of 2048 as it starts.
						if (state != 10) {
							if (!Actor.onFloor) {
								velY = 2048;
							}
							setState(10);
						}
					}
				}
				clearFlag(1074790400);
			}
			// Runs before the state switch, so a combo key pressed this frame is already matched
			// when states 8 and 9 call advanceCombo.
			updateComboInput();
			if (Actor.inDeathZone && state != 11) {
				setState(11);
				setFlag(1107296256);
				setAnim(Anims.ids[11][1]);
			}
			Player player = this;
			switch (state) {
				// Two-phase death: [11][0] runs until flag 1140850688, then [11][1]. When the
				// second phase ends, one unit of inventory[0] is taken, with 0 as the floor.
				case 11:
					if (anim == Anims.ids[11][0]) {
						if (hasFlag(1140850688)) {
							setAnim(Anims.ids[11][1]);
						}
					} else if (hasFlag(1140850688)) {
						Game.inventory[0]--;
						Game.inventory[0] = Game.inventory[0] >= 0 ? Game.inventory[0] : 0;
						// With none left, the mode switches to 1001 with nextMode 4. Otherwise the
						// player revives in state 0 with full health and a 120-frame respawn
						// timer.
						if (Game.inventory[0] <= 0) {
							Game.updateHud();
							Game.setMode(1001);
							Game.nextMode = 4;
						} else {
							Game.respawnTimer = 120;
							stats[0] = startHealth;
							setState(0);
							setAnim(Anims.ids[0][0]);
						}
					}
					break;

				case 27:
					// Once the [27][0] climb animation ends, the player stands in state 0 at the
					// position the climb left it.
					if (anim == Anims.ids[27][0] && player.hasFlag(1140850688)) {
						player.clearFlag(1107296256);
						player.onRelativeChanged();
						player.setState(0);
						player.playAnim(Anims.ids[0][0], 8, 3);
						player.clearFlag(1107296256);
					}
					break;

				case 23:
					// Holding or pressing key 1 while a grab point is in reach moves the player
					// onto it and enters state 12.
					if (Actor.canGrab && (Input.pressed(1) || Input.held(1))) {
						player.posX = Actor.grabX;
						player.posY = Actor.grabY;
						player.setState(12);
						player.setAnim(Anims.ids[12][0]);
						player.setFlag(1107296256);
					}
					if (player.anim == Anims.ids[23][0] && player.hasFlag(1140850688)) {
						player.setAnim(Anims.ids[23][1]);
					}
					if (player.anim == Anims.ids[23][1]) {
						if (Input.pressed(1)) {
							player.setAnim(Anims.ids[23][2]);
						}
						if (Input.pressed(2)) {
							player.setAnim(Anims.ids[23][3]);
						}
					} else if (player.anim == Anims.ids[23][2]) {
						// While key 1 is held and the box top is above the origin, vertical speed
						// is held at 0. Releasing key 1 returns to [23][1].
						if (Input.held(1)) {
							player.getBox(1, Actor.tmpBox);
							if (Actor.tmpBox[3] < 0) {
								player.velY = 0;
							}
						} else {
							player.setAnim(Anims.ids[23][1]);
						}
					} else if (player.anim == Anims.ids[23][3]) {
						if (!Input.held(2)) {
							player.setAnim(Anims.ids[23][1]);
						}
						player.getBox(1, Actor.tmpBox);
						// Key 2 in [23][3] drops into the fall state once the box bottom is below
						// the origin.
						if (Actor.tmpBox[3] > 0) {
							player.setState(6);
							player.playAnim(Anims.ids[6][0], -1, 1);
						}
					} else if (player.anim == 11) {
						player.getBox(0, Actor.tmpBox);
						player.setState(8);
						player.setAnim(Anims.ids[36][1]);
					}
					break;

				case 10:
					// When the reaction animation ends, the player goes back to state 0 or 4 if it
					// came from one of them. Any other earlier state goes through returnToIdle.
					if (player.hasFlag(1140850688)) {
						player.clearFlag(1509949440);
						if (player.prevState == 0) {
							player.setState(player.prevState);
							player.setAnim(Anims.ids[0][0]);
						} else if (player.prevState == 4) {
							player.setState(player.prevState);
							player.setAnim(Anims.ids[4][0]);
						} else {
							player.returnToIdle();
						}
					}
					break;

				case 9:
				case 8:
					// Frame 1 of the special animations [8][7] and [8][8], and frames 1 and 25 of
					// [8][9], set mode 18 and a 10-frame screen shake of type 2. checkAttack picks
					// [8][6 + specialLevel], so levels 1 and 2 give [8][7] and [8][8].
					if (player.anim == Anims.ids[8][7] && player.stateTime == 1
							|| player.anim == Anims.ids[8][8] && player.stateTime == 1
							|| player.anim == Anims.ids[8][9] && (player.stateTime == 1 || player.stateTime == 25)) {
						Game.setMode(18);
						Game.shakeType = 2;
						Game.shakeTime = 10;
						Game.shaking = true;
						if (player.hasFlag(1140850688)) {
							player.setState(0);
							player.setAnim(Anims.ids[0][0]);
						}
					}
					// The attack is applied with power 17 while standing or while the animation
					// runs. When it ends, advanceCombo plays the next combo step or the player
					// returns to state 0. An animation that ends in mid-air drops to state 6.
					if (Actor.onFloor || !player.hasFlag(1140850688)) {
						player.attack(17);
						if (player.hasFlag(1140850688)) {
							if (!player.advanceCombo()) {
								player.setState(0);
								player.setAnim(Anims.ids[0][0]);
							}
							player.clearFlag(1073807360);
						}
					} else {
						player.setState(6);
						player.setAnim(Anims.ids[6][0]);
					}
					break;

				case 5:
					if (!player.checkEnvironment()) {
						// checkEnvironment has priority. When it changes state, the jump logic is
						// skipped for this frame.
						if (Input.pressed(player.getMoveKey(false)) && inputMode == 0) {
							player.turn();
						}
						if (inputMode == 0) {
							// In input mode 0, key 4 and key 8 set the horizontal speed directly
							// to 8 pixels per frame, left or right.
							if (Input.pressed(4)) {
								player.velX = -2048;
							}
							if (Input.pressed(8)) {
								player.velX = 2048;
							}
						}
						// A ledge grab needs a grab point, a gap of more than 5 frames since
						// leaving state 13, and velY below gravity << 9. That prevents regrabbing
						// the same ledge at once or grabbing while falling fast.
						if (Actor.canGrab && (player.prevState != 13 || player.stateTime > 5) && player.velY < TileMap.gravity << 9) {
							player.posX = Actor.grabX;
							player.posY = Actor.grabY;
							player.setState(13);
							player.setAnim(Anims.ids[13][0]);
						} else {
							// Jump animation chains: [5][0] goes to [5][1] or [5][3] depending on
							// flag 1073743872, which state 2 sets when [5][5] cannot be set. Each
							// chain ends in an animation that lands in state 7 when the floor is
							// reached.
							if (player.anim == Anims.ids[5][0]) {
								if (player.hasFlag(1140850688)) {
									if (player.hasFlag(1073743872)) {
										player.setAnim(Anims.ids[5][1]);
									} else {
										player.setAnim(Anims.ids[5][3]);
									}
								}
							} else if (player.anim == Anims.ids[5][1]) {
								if (player.hasFlag(1140850688)) {
									player.clearFlag(1090519040);
									player.setAnim(Anims.ids[5][2]);
								}
							} else if (player.anim == Anims.ids[5][3]) {
								if (player.hasFlag(1140850688)) {
									player.clearFlag(1090519040);
									player.setAnim(Anims.ids[5][4]);
								}
							} else if (player.anim == Anims.ids[5][4] || player.anim == Anims.ids[5][11]) {
								if (Actor.onFloor) {
									player.setState(7);
									player.setAnim(Anims.ids[7][0]);
								}
							} else if (player.anim == Anims.ids[5][8]) {
								if (player.hasFlag(1140850688)) {
									player.setAnim(Anims.ids[5][9]);
								}
							} else if (player.anim == Anims.ids[5][9]) {
								if (player.hasFlag(1140850688)) {
									player.clearFlag(1090519040);
									player.setAnim(Anims.ids[5][10]);
								}
							} else if (player.anim == Anims.ids[5][10]) {
								if (Actor.onFloor) {
									player.setState(7);
									player.setAnim(Anims.ids[7][0]);
								}
							}
							// The [5][5] chain is checked separately from the one above and lands
							// with [7][1] instead of [7][0].
							if (player.anim == Anims.ids[5][5]) {
								if (player.hasFlag(1140850688)) {
									player.setAnim(Anims.ids[5][6]);
								}
							} else if (player.anim == Anims.ids[5][6]) {
								if (player.hasFlag(1140850688)) {
									player.clearFlag(1090519040);
									player.setAnim(Anims.ids[5][7]);
								}
							} else if (player.anim == Anims.ids[5][7]) {
								if (Actor.onFloor) {
									player.setState(7);
									player.setAnim(Anims.ids[7][1]);
								}
							}
						}
					}
					break;

				case 6:
					// A ladder caught while falling is entered at once. vars[0] = 1 lets
					// updateLadder accept input on the first ladder frame.
					if (Actor.onLadder) {
						player.setState(28);
						player.setFlag(1342177280);
						player.vars[0] = 1;
						player.setAnim(Anims.ids[28][0]);
						player.posX = Actor.grabX;
						// Places the origin one box height, box[3] - box[1] pixels, above the grab
						// point.
						player.posY = Actor.grabY - (player.box[3] - player.box[1] << 8);
					} else if (!player.checkEnvironment()) {
						if (Actor.onFloor) {
							player.setState(7);
							player.setAnim(Anims.ids[7][0]);
						}
					}
					break;

				case 7:
					// After landing, the player waits for the landing animation to end before
					// returning to idle, and falls again if the floor disappears first.
					if (Actor.onFloor) {
						if (player.hasFlag(1140850688)) {
							player.returnToIdle();
						}
					} else {
						player.setState(6);
						player.setAnim(Anims.ids[6][0]);
					}
					break;

				case 12:
					// [12][1] leads into state 13 and [12][0] leads back to idle, each when its
					// animation ends.
					if (player.anim == Anims.ids[12][1]) {
						if (player.hasFlag(1140850688)) {
							player.setState(13);
							player.setFacing(player.getFacing());
							player.setAnim(Anims.ids[13][0]);
						}
					} else if (player.anim == Anims.ids[12][0]) {
						if (player.hasFlag(1140850688)) {
							player.returnToIdle();
						}
					}
					break;

				case 4:
					// Invulnerability is cleared each frame in this state and held at 1 only while
					// [4][1] plays.
					player.invulnerable = 0;
					if (!Actor.onFloor) {
						player.setState(6);
						// On losing the floor, the player turns when the slide flag for the facing
						// side is off and velX points the opposite way.
						if (!Actor.canSlideRight && player.getFacing() == 1 && player.velX < 0) {
							player.turn();
						} else if (!Actor.canSlideLeft && player.getFacing() == -1 && player.velX > 0) {
							player.turn();
						}
						player.setAnim(Anims.ids[6][0]);
					}
					if (player.anim == Anims.ids[4][5] && player.hasFlag(1140850688)) {
						player.setAnim(Anims.ids[4][0]);
					}
					if (player.anim == Anims.ids[4][0]) {
						// From [4][0], the first matching input wins: the backward key turns, a
						// tap forward after 5 frames plays [4][1], a press or hold forward plays
						// [4][2], key 2 near a switch enters state 12, and key 1 stands up.
						if (Input.pressed(player.getMoveKey(false))) {
							player.turn();
						} else if (Input.tapped(player.getMoveKey(true)) && player.stateTime > 5) {
							player.setAnim(Anims.ids[4][1]);
						} else if (Input.pressed(player.getMoveKey(true)) || Input.held(player.getMoveKey(true))) {
							player.clearFlag(1107296256);
							player.setAnim(Anims.ids[4][2]);
						} else if (Input.pressed(2) && Actor.switchNearby) {
							player.setState(12);
							player.posX = Actor.switchX;
							player.posY = Actor.switchY;
							player.setFacing(Actor.switchDir);
							player.setAnim(Anims.ids[12][1]);
						} else if (Input.pressed(1)) {
							player.returnToIdle();
						}
					} else if (player.anim == Anims.ids[4][3]) {
						player.attack(17);
						// The [4][3] attack animation keeps playing while key 16384 is pressed or
						// held.
						if (player.hasFlag(1140850688) && !Input.pressed(16384) && !Input.held(16384)) {
							player.setAnim(Anims.ids[4][0]);
						}
					} else if (player.anim == Anims.ids[4][2]) {
						if (player.hasFlag(1140850688) && !Input.held(player.getMoveKey(true))) {
							player.setAnim(Anims.ids[4][0]);
						} else if (Input.tapped(player.getMoveKey(true)) && player.stateTime > 5) {
							player.setAnim(Anims.ids[4][1]);
						}
					} else if (player.anim == Anims.ids[4][1]) {
						player.invulnerable = 1;
						if (player.hasFlag(1140850688)) {
							player.invulnerable = 0;
							player.stateTime = 0;
							player.setAnim(Anims.ids[4][0]);
						}
					} else if (player.anim == Anims.ids[4][6] && player.hasFlag(1140850688)) {
						player.setState(0);
						player.setAnim(Anims.ids[0][0]);
					}
					break;

				case 2:
					// Key 16384 in this state becomes an attack at once with animation [8][5],
					// before the floor check.
					if (Input.pressed(16384) && player.state == 2) {
						player.setState(8);
						player.setAnim(Anims.ids[8][5]);
					} else if (Actor.onFloor) {
						player.checkAttack();
						player.checkSpecial();
						// Key 2 drops into state 4. Key 1 jumps, preferring [5][5] and falling
						// back to [5][0] with flag 1073743872.
						if (Input.pressed(2) && inputMode == 0) {
							player.setState(4);
							player.setAnim(Anims.ids[4][5]);
						} else if (Input.pressed(1) && inputMode == 0) {
							player.setState(5);
							if (!player.setAnim(Anims.ids[5][5])) {
								player.setAnim(Anims.ids[5][0]);
								player.setFlag(1073743872);
							}
							// Lifts the player 2 pixels (512 >> 8) and detaches any relativeMisc
							// through onContact type 2 before the jump.
							player.posY -= 512;
							player.onContact(2, player.relativeMisc);
							player.setFlag(1107296256);
						} else {
							// The run ends after more than 6 counted frames: either the animation
							// ended with the forward key up, or the forward key is held with no
							// stamina left.
							if (player.hasFlag(1140850688) && !Input.held(player.getMoveKey(true)) && player.stuckCounter++ > 6) {
								player.returnToIdle();
								player.stuckCounter = 0;
							}
							if (Input.held(player.getMoveKey(true)) && Game.stamina <= 0 && player.stuckCounter++ > 6) {
								player.returnToIdle();
								player.stuckCounter = 0;
							}
							// Holding forward at an edge enters state 14, placing posX box[8]
							// pixels behind edgeX.
							if (!Actor.edgeAhead || !Input.held(player.getMoveKey(true))) {
								break;
							}
							player.setState(14);
							player.posX = Actor.edgeX - (player.box[8] << 8);
							player.playAnim(Anims.ids[14][0], 8, -1);
						}
					} else {
						player.setState(6);
						player.setAnim(Anims.ids[6][0]);
					}
					break;

				case 0:
					// The first matching rule wins and most branches break out of the switch. A
					// floor loss drops to state 6 before any input is read.
					if (!Actor.onFloor) {
						player.setState(6);
						player.setAnim(Anims.ids[6][0]);
						break;
					}
					player.checkSpecial();
					if (inputMode == 0) {
						if (Input.pressed(player.getMoveKey(false)) || Input.held(player.getMoveKey(false))) {
							player.turn();
							break;
						}
					} else if (Input.held(4) && player.anim != Anims.ids[0][2]) {
						player.setAnim(Anims.ids[0][2]);
					} else if (!Input.held(4) && player.anim != Anims.ids[0][0]) {
						player.setAnim(Anims.ids[0][0]);
					}
					player.checkAttack();
					if (player.anim == Anims.ids[0][0]) {
						// Animation [0][1] starts once idleFor(idleDelay) holds (60 by default)
						// and no key is down.
						if (player.idleFor(player.idleDelay) && !Input.anyKeyDown()) {
							player.setAnim(Anims.ids[0][1]);
						}
						// Key 2 picks the first option available: a ladder below enters state 28
						// at the grab point, a nearby switch enters state 12, and otherwise the
						// player crouches in state 4 with stateTime 5.
						if (Input.pressed(2) && inputMode == 0) {
							if (Actor.ladderBelow) {
								player.setState(28);
								player.posX = Actor.grabX;
								player.posY = Actor.grabY;
								player.setFlag(1241513984);
								player.setAnim(Anims.ids[28][2]);
							} else {
								if (Actor.switchNearby) {
									player.setState(12);
									player.posX = Actor.switchX;
									player.posY = Actor.switchY;
									player.setFacing(Actor.switchDir);
									player.setAnim(Anims.ids[12][1]);
									break;
								}
								if (player.setState(4)) {
									player.setAnim(Anims.ids[4][5]);
									player.stateTime = 5;
									break;
								}
							}
						}
						// A forward tap starts state 2. Outside input mode 0 it also needs stamina
						// above 0. When setState refuses, the input falls through to the checks
						// below.
						if (Input.tapped(player.getMoveKey(true))) {
							if (inputMode == 0 && player.setState(2)) {
								player.setAnim(Anims.ids[2][0]);
								player.clearFlag(1107296256);
								break;
							}
							if (inputMode != 0 && Game.stamina > 0 && player.setState(2)) {
								player.setAnim(Anims.ids[2][0]);
								player.clearFlag(1107296256);
								break;
							}
						}
						// With no forward input, key 1 held beside a climbable box climbs it in
						// state 27. Otherwise a key 1 press in mode 0 jumps with animation [5][0]
						// and flag 1073743872 cleared.
						if (!Input.held(player.getMoveKey(true)) && !Input.pressed(player.getMoveKey(true))) {
							if (Input.held(1) && player.canClimbBox()) {
								player.posX = Actor.climbX;
								player.posY = Actor.climbY;
								player.setState(27);
								player.setFlag(1107296256);
								player.setAnim(Anims.ids[27][0]);
								break;
							}
							if (Input.pressed(1) && inputMode == 0) {
								player.setState(5);
								player.setAnim(Anims.ids[5][0]);
								player.setFlag(1107296256);
								player.clearFlag(1073743872);
								player.posY -= 512;
								player.onContact(2, player.relativeMisc);
							}
							break;
						}
						// A held or pressed forward key that did not start state 2 moves the
						// player in state 1.
						player.setState(1);
						player.setAnim(Anims.ids[1][0]);
						player.clearFlag(1107296256);
					} else if (player.anim == Anims.ids[0][1] && player.hasFlag(1140850688)) {
						player.setAnim(Anims.ids[0][0]);
					}
					break;

				case 3:
					// After a run ends, the player waits for the animation to end before going
					// back to state 0, and falls if the floor is gone.
					if (Actor.onFloor) {
						if (player.hasFlag(1140850688)) {
							player.setState(0);
							player.setAnim(Anims.ids[0][0]);
						}
					} else {
						player.setState(6);
						player.setAnim(Anims.ids[6][0]);
					}
					break;

				case 16:
					updateLeap();
					break;

				case 20:
					// Applies power 20 each frame. Key 1 jumps off. Water or actionType 4 drops
					// the player into state 6.
					player.attack(20);
					if (Input.pressed(1)) {
						player.setState(5);
						player.playAnim(Anims.ids[5][1], 0, 1);
						player.setFlag(1107296256);
					} else if (Actor.inWater || player.actionType == 4) {
						player.setState(6);
						player.playAnim(Anims.ids[6][0], 8, 3);
					}
					break;

				case 19:
					System.out.println("m_y111111111111111111111111============================" + player.posY);
					player.getHitBox(1, Actor.tmpBox);
					// Clamps the hit box inside minX..maxX, using next frame's position, and
					// zeroes velX at a bound. posY is then pinned to targetY every frame.
					if (player.posX + player.velX + (Actor.tmpBox[0] << 8) < player.minX) {
						player.posX = player.minX - (Actor.tmpBox[0] << 8);
						player.velX = 0;
					} else if (player.posX + player.velX + (Actor.tmpBox[2] << 8) > player.maxX) {
						player.posX = player.maxX - (Actor.tmpBox[2] << 8);
						player.velX = 0;
					}
					player.posY = player.targetY;
					if (player.hasFlag(1140850688)) {
						player.setAnim(Anims.ids[19][1]);
					}
					if (player.anim == Anims.ids[19][1]) {
						if (Input.pressed(player.getMoveKey(true)) || Input.held(player.getMoveKey(true))) {
							player.setAnim(Anims.ids[19][0]);
						} else if (Input.pressed(player.getMoveKey(false)) || Input.held(player.getMoveKey(false))) {
							player.turn();
							player.setAnim(Anims.ids[19][0]);
						} else if (Input.pressed(16384)) {
							player.setAnim(Anims.ids[19][3]);
						} else if (Input.pressed(2) || !player.actionQueued) {
							player.setState(6);
							player.playAnim(Anims.ids[6][0], -1, 1);
						}
					} else if (player.anim == Anims.ids[19][0]) {
						if (Input.held(player.getMoveKey(true)) || Input.held(player.getMoveKey(false))) {
							if (Input.pressed(16384)) {
								player.setAnim(Anims.ids[19][3]);
							}
						} else {
							player.setAnim(Anims.ids[19][1]);
						}
					} else if (player.anim == Anims.ids[19][3]) {
						player.attack(10);
						if (player.hasFlag(1140850688)) {
							player.setAnim(Anims.ids[19][1]);
						}
					} else if (player.anim == Anims.ids[19][2]) {
						if (player.hasFlag(1140850688)) {
							player.setAnim(Anims.ids[19][1]);
						}
					}
					break;

				case 15:
					player.setState(6);
					player.setAnim(Anims.ids[6][0]);
					break;

				case 24:
					// Each directional rope animation returns to [24][0] once it ends and its key
					// is released.
					if (player.hasFlag(1140850688) && (player.anim == Anims.ids[24][1] && !Input.held(4)
							|| player.anim == Anims.ids[24][2] && !Input.held(8)
							|| player.anim == Anims.ids[24][4] && !Input.held(2)
							|| player.anim == Anims.ids[24][3] && !Input.held(1))) {
						player.setAnim(Anims.ids[24][0]);
					}
					// The attack key lets go of the rope into a jump, [5][1], and undoes the
					// property bit changes made on entry.
					if (Input.pressed(16384)) {
						player.setState(5);
						player.playAnim(Anims.ids[5][1], 0, 1);
						player.setFlag(1107296256);
						player.properties |= 16777216;
						player.properties &= -33;
					} else {
						// With ropeAdjustable, key 1 shortens the radius by 2, down to 5. Key 2
						// lengthens it by 5, and reaching maxRopeLength drops out into state 6.
						if (player.ropeAdjustable && (Input.pressed(1) || Input.held(1))) {
							player.ropeLength -= 2;
							if (player.ropeLength < 5) {
								player.ropeLength = 5;
							}
							if (player.anim != Anims.ids[24][3]) {
								player.setAnim(Anims.ids[24][3]);
								player.clearFlag(1107296256);
							}
						}
						if (player.ropeAdjustable && (Input.pressed(2) || Input.held(2))) {
							player.ropeLength += 5;
							if (player.anim != Anims.ids[24][4]) {
								player.setAnim(Anims.ids[24][4]);
								player.clearFlag(1107296256);
							}
							if (player.ropeLength >= player.maxRopeLength) {
								player.setState(6);
								player.playAnim(Anims.ids[6][0], -1, 3);
								player.properties |= 16777216;
								player.properties &= -33;
								break;
							}
						}
						// Key 4 pushes once per half swing, since canSwingUp returns on reversal
						// or rest. From rest it starts at 8; moving positive it gains 4; otherwise
						// it grows by half in its own sign, so -10 becomes -15.
						if (Input.held(4) && player.canSwingUp) {
							if (player.anim != Anims.ids[24][1]) {
								player.setAnim(Anims.ids[24][1]);
								player.setFlag(1107296256);
							}
							if (player.swingAtRest) {
								player.swingVelocity = 8;
								player.swingAtRest = false;
								player.swingingUp = true;
								player.swingTurned = false;
								player.swingStep = -player.swingAccel;
							} else if (player.swingVelocity > 0) {
								player.swingVelocity += 4;
							} else {
								player.swingVelocity -= Math.abs(player.swingVelocity / 2);
							}
							player.canSwingUp = false;
						}
						if (Input.held(8) && player.canSwingDown) {
							if (player.anim != Anims.ids[24][2]) {
								player.setAnim(Anims.ids[24][2]);
								player.setFlag(1107296256);
							}
							if (player.swingAtRest) {
								player.swingVelocity = -8;
								player.swingAtRest = false;
								player.swingingUp = false;
								player.swingTurned = false;
								player.swingStep = player.swingAccel;
							} else if (player.swingVelocity < 0) {
								player.swingVelocity -= 4;
							} else {
								player.swingVelocity += Math.abs(player.swingVelocity / 2);
							}
							player.canSwingDown = false;
						}
						// Position is recomputed from homeX/homeY every frame with Trig.polarX/Y
						// of ropeLength << 8 and swingAngle. Any other write to posX or posY is lost
						// while in this state.
						player.updateSwing();
						int offsetX = Trig.polarX(player.ropeLength << 8, player.swingAngle);
						int offsetY = Trig.polarY(player.ropeLength << 8, player.swingAngle);
						player.posX = player.homeX + offsetX;
						player.posY = player.homeY + offsetY;
					}
					break;

				case 29:
					player.attack(10);
					if (player.hasFlag(1140850688)) {
						player.setState(0);
						player.setAnim(Anims.ids[0][0]);
						player.clearFlag(1073807360);
					}
					break;

				case 28:
					updateLadder();
					break;

				case 13:
					if (Input.pressed(1)) {
						player.setState(12);
						player.setAnim(Anims.ids[12][0]);
						player.setFlag(1107296256);
					} else if (Input.pressed(2)) {
						player.setState(6);
						player.playAnim(Anims.ids[6][0], 8, 1);
						player.velX = 0;
					} else if (player.anim == Anims.ids[13][3]) {
						if (player.hasFlag(1140850688)) {
							player.setAnim(Anims.ids[13][0]);
						}
					} else if (player.anim == Anims.ids[13][1]) {
						if (player.stateTime >= 30) {
							player.setState(6);
							player.playAnim(Anims.ids[6][0], 8, 1);
							player.velX = 0;
						}
					} else if (player.anim == Anims.ids[13][2]) {
						if (player.hasFlag(1140850688)) {
							player.setAnim(Anims.ids[13][0]);
						}
					}
					break;

				case 14:
					if (player.anim == Anims.ids[14][0]) {
						if (Input.pressed(1)) {
							player.setState(16);
							player.playAnim(Anims.ids[16][0], 8, -1);
						} else if (Actor.canGrab) {
							player.posX = Actor.grabX;
							player.posY = Actor.grabY;
							player.setState(13);
							player.setAnim(Anims.ids[13][0]);
						} else if (!Input.held(player.getMoveKey(true)) || player.hasFlag(1140850688)) {
							player.setFlag(1107296256);
							player.setAnim(Anims.ids[14][1]);
						}
					} else if (player.anim == Anims.ids[14][1]) {
						if (Input.pressed(1)) {
							player.setState(16);
							player.playAnim(Anims.ids[16][0], 8, -1);
						} else if (Actor.onFloor) {
							player.setState(7);
							player.playAnim(Anims.ids[7][0], 8, -1);
						}
					} else if (player.anim == Anims.ids[14][2]) {
						if (player.hasFlag(1140850688)) {
							player.setState(5);
							player.playAnim(Anims.ids[5][1], 8, -1);
							player.turn();
						}
					}
					break;

				case 30:
					// Adds frameDelta to the per-frame increment already applied at the top of
					// update.
					player.stateTime += player.frameDelta();
					if (player.anim == Anims.ids[30][4]) {
						// In [30][4], a tap on key 1 with no ceiling climbs out to targetY and
						// stops the particles. Otherwise the player falls once the particles
						// finish.
						if (Input.tapped(1) && !Actor.underCeiling) {
							player.setAnim(Anims.ids[30][5]);
							Game.stopParticles();
							player.posY = player.targetY;
						} else if (Game.particlesDone()) {
							player.setState(6);
							player.playAnim(Anims.ids[6][0], -1, 1);
						}
					} else if (player.anim == Anims.ids[30][5]) {
						if (player.hasFlag(1140850688)) {
							player.setAnim(Anims.ids[30][7]);
						}
					} else if (player.anim == Anims.ids[30][0]) {
						if (Input.pressed(player.getMoveKey(true)) || Input.held(player.getMoveKey(true))) {
							player.setAnim(Anims.ids[30][1]);
						} else if (Input.pressed(player.getMoveKey(false))) {
							player.turn();
						} else if (Input.pressed(2) || !player.actionQueued) {
							player.setState(6);
							player.playAnim(Anims.ids[6][0], -1, 1);
						}
					} else if (player.anim == Anims.ids[30][1]) {
						if (player.actionQueued) {
							if (!Input.held(player.getMoveKey(true))) {
								player.setAnim(Anims.ids[30][0]);
							}
						} else {
							player.setState(6);
							player.playAnim(Anims.ids[6][0], -1, 1);
						}
					} else if (player.anim == Anims.ids[30][6]) {
						if (player.hasFlag(1140850688)) {
							player.setAnim(Anims.ids[30][7]);
						}
					} else if (player.anim == Anims.ids[30][7]) {
						if (Input.pressed(player.getMoveKey(true)) || Input.held(player.getMoveKey(true))) {
							player.setAnim(Anims.ids[30][8]);
						} else if (Input.pressed(player.getMoveKey(false))) {
							player.turn();
						} else if (Input.pressed(2) || Input.held(2)) {
							player.setAnim(Anims.ids[30][9]);
							// Key 2 places the body 1 pixel (256) below targetY for the [30][9]
							// animation, which returns to [30][0] when it ends.
							player.posY = player.targetY + 256;
						} else if (Input.pressed(1)) {
							player.setState(5);
							player.setAnim(Anims.ids[5][0]);
							player.setFlag(1107296256);
						}
					} else if (player.anim == Anims.ids[30][8]) {
						// A ledge top ahead turns the [30][8] movement into walking in state 1.
						// Otherwise it continues only while the action stays queued.
						if (Actor.ledgeTop) {
							player.setState(1);
							player.setAnim(Anims.ids[1][0]);
							player.clearFlag(1107296256);
						} else if (player.actionQueued) {
							if (!Input.held(player.getMoveKey(true))) {
								player.setAnim(Anims.ids[30][7]);
							}
						} else {
							player.setState(6);
							player.playAnim(Anims.ids[6][0], -1, 1);
						}
					} else if (player.anim == Anims.ids[30][2]) {
						if (player.hasFlag(1140850688)) {
							player.setAnim(Anims.ids[30][7]);
						}
					} else if (player.anim == Anims.ids[30][9]) {
						if (player.hasFlag(1140850688)) {
							player.setAnim(Anims.ids[30][0]);
						}
					} else if (player.anim == Anims.ids[30][10]) {
						if (player.hasFlag(1140850688)) {
							player.setAnim(Anims.ids[30][7]);
						}
					} else if (player.anim == Anims.ids[30][3] && player.hasFlag(1140850688)) {
						player.setAnim(Anims.ids[30][0]);
					}
					break;

				case 34:
					if (player.anim == Anims.ids[34][0] && player.hasFlag(1140850688)) {
						player.setAnim(Anims.ids[34][1]);
					}
					if (Actor.onFloor) {
						// On the floor: the backward key turns, key 1 stands, forward walks unless
						// in water, and a tap on key 4 with no ceiling stands.
						if (Input.pressed(player.getMoveKey(false)) || Input.held(player.getMoveKey(false))) {
							player.turn();
						} else if (Input.pressed(1)) {
							player.setState(0);
							player.setAnim(Anims.ids[0][0]);
						} else if ((Input.held(player.getMoveKey(true)) || Input.pressed(player.getMoveKey(true))) && !Actor.inWater) {
							player.setState(1);
							player.setAnim(Anims.ids[1][0]);
							player.clearFlag(1107296256);
						} else if ((Input.pressed(1) || Input.tapped(4)) && !Actor.underCeiling) {
							if (Actor.inWater || Actor.nearWater) {
								player.turn();
								player.spawnSplash(player.posX >> 8, player.posY >> 8);
							}
							player.setState(0);
							player.setAnim(Anims.ids[0][0]);
						}
					} else {
						player.setState(6);
						player.setAnim(Anims.ids[6][0]);
					}
					break;

				case 35:
					// Applies power 1000 and stays invulnerable until [35][0] ends.
					player.attack(1000);
					player.invulnerable = 1;
					if (player.anim == Anims.ids[35][0] && player.hasFlag(1140850688)) {
						player.setState(0);
						player.playAnim(Anims.ids[0][0], 8, -1);
						player.invulnerable = 0;
					}
					break;

				case 36:
					if (player.anim == Anims.ids[36][0]) {
						if (player.hasFlag(1140850688)) {
							player.setAnim(Anims.ids[36][1]);
						}
					} else if (player.anim == Anims.ids[36][1]) {
						// In [36][1], key 2 pressed or held leads through [36][3] back to state 0.
						if (!Input.pressed(2) && !Input.held(2)) {
							if (Input.pressed(16384)) {
							}
						} else {
							player.setAnim(Anims.ids[36][3]);
						}
					} else if (player.anim == Anims.ids[36][2]) {
						if (player.hasFlag(1140850688)) {
							player.setAnim(Anims.ids[36][1]);
						}
					} else if (player.anim == Anims.ids[36][3] && player.hasFlag(1140850688)) {
						player.setState(0);
						player.setAnim(Anims.ids[0][0]);
					}
					break;

				case 26:
					updatePush();
					break;

				case 45:
					if (player.anim == Anims.ids[45][0] && player.hasFlag(1140850688)) {
						player.setAnim(Anims.ids[45][1]);
					}
					// Only acts in scene 11. A hidden player sets mode 8. Otherwise the player
					// returns to startX/startY, the camera follows, section 1 reloads and play
					// resumes.
					if (Game.scene == 11) {
						if (player.isHidden) {
							Game.setMode(8);
						} else {
							player.posX = player.startX;
							player.posY = player.startY;
							player.syncPosition();
							player.updateCamera();
							Game.loadSection(1);
							Game.setPaused(false);
							Game.reloaded = true;
							player.setAnim(Anims.ids[45][2]);
						}
					}
					// When [45][2] ends, the player is back in state 0 and switches 12 and 13 are
					// set to 0.
					if (player.anim == Anims.ids[45][2] && player.hasFlag(1140850688)) {
						player.setState(0);
						player.setAnim(Anims.ids[0][0]);
						Game.setSwitch(0, 12);
						Game.setSwitch(0, 13);
					}
					break;

				case 46:
					if (player.anim == Anims.ids[46][0] && player.hasFlag(1140850688)) {
						player.setState(0);
						player.setAnim(Anims.ids[0][0]);
					}
					break;

				case 1:
					// A queued action sends the walker to state 30 at targetY. Action type 3 waits
					// until the state is 3 frames old.
					if (player.actionQueued && (player.actionType != 3 || player.stateTime >= 3)) {
						player.posY = player.targetY;
						player.setState(30);
						player.setAnim(Anims.ids[30][8]);
						break;
					}
					if (!Actor.onFloor) {
						player.setState(6);
						player.setAnim(Anims.ids[6][0]);
						break;
					}
					player.checkAttack();
					// The same forward tap rules as state 0 start state 2 from walking.
					if (Input.tapped(player.getMoveKey(true))) {
						if (inputMode == 0 && player.setState(2)) {
							player.setAnim(Anims.ids[2][0]);
							player.clearFlag(1107296256);
							break;
						}
						if (inputMode != 0 && Game.stamina > 0 && player.setState(2)) {
							player.setAnim(Anims.ids[2][0]);
							player.clearFlag(1107296256);
							break;
						}
					}
					if (Input.pressed(1) && inputMode == 0) {
						player.setState(5);
						player.setAnim(Anims.ids[5][0]);
						player.setFlag(1107296256);
						player.posY -= 512;
						player.onContact(2, player.relativeMisc);
						break;
					}
					// Releasing forward after more than 3 frames stops the walk.
					if (!Input.held(player.getMoveKey(true)) && player.stateTime > 3) {
						player.setState(0);
						player.setAnim(Anims.ids[0][0]);
					}
					break;

				case 48:
					// Only [48][1] applies power 17 while it runs. Both animations return to state
					// 0 when they end.
					if (player.anim == Anims.ids[48][1]) {
						if (player.hasFlag(1140850688)) {
							player.setState(0);
							player.setAnim(Anims.ids[0][0]);
						} else {
							player.attack(17);
						}
					} else if (player.hasFlag(1140850688)) {
						player.setState(0);
						player.setAnim(Anims.ids[0][0]);
					}
					break;

				case 49:
					if (player.hasFlag(1140850688)) {
						player.setState(0);
						player.setAnim(Anims.ids[0][0]);
					}
					break;

				default:
					break;
			}
			// These per-frame triggers must be raised again before the next update to carry over.
			player.actionQueued = false;
			player.ropeInReach = false;
			player.hitThisFrame = false;
		}
		// Runs even when the state machine was skipped.
		this.primaryTarget = null;
		secondaryTarget = null;
	}

	/**
	 * Takes health only when not invulnerable and still alive, and sets the flag update reads as a
	 * hit. It returns whether the damage applied. Health can go below 0, and update treats any
	 * value at 0 or below as death.
	 */
	final boolean damage(int amount) {
		if (invulnerable <= 0 && stats[0] > 0) {
			stats[0] -= amount;
			setFlag(1074790400);
			return true;
		}
		return false;
	}

	/**
	 * Key 32 plays [48][0] at no cost. Key 64 plays [48][1] only when the meter is above 20 and
	 * takes 20 from it, so a meter of 30 drops to 10.
	 */
	private void checkSpecial() {
		if (Input.pressed(32)) {
			setState(48);
			setAnim(Anims.ids[48][0]);
		} else if (Input.pressed(64) && stats[13] > 20) {
			setState(48);
			setAnim(Anims.ids[48][1]);
			stats[13] -= 20;
			stats[13] = stats[13] >= 0 ? stats[13] : 0;
		}
	}

	/**
	 * Counts a hit on a target in state 10 without overlap, but only at frames 42 and 84 of
	 * animation [8][9].
	 */
	private boolean isFinisherHit(Actor target) {
		if (target.isInState(10) && anim == Anims.ids[8][9] && (stateTime == 42 || stateTime == 84)) {
			return true;
		}
		return false;
	}

	/**
	 * Hits enemies with the given power while the attack box from getBox(2) has nonzero width and
	 * height and canAttack allows. Each hit sets flag 1073807360, adds to hitCount, restarts the
	 * cooldown, replaces the hit effect, and counts a kill in statistics[3].
	 */
	private void attack(int power) {
		getBox(2, Actor.tmpBox);
		if (Actor.tmpBox[0] != Actor.tmpBox[2] && Actor.tmpBox[1] != Actor.tmpBox[3]) {
			if (canAttack()) {
				Actor target = null;
				if (teamMode == 0) {
					// Picks primaryTarget when the flip flag (also passed to sprite.draw) is set,
					// and secondaryTarget otherwise.
					target = hasFlag(-2147483647) ? primaryTarget : secondaryTarget;
					if (overlaps(target) || isFinisherHit(target)) {
						setFlag(1073807360);
						hitCount++;
						cooldownTimer = 0;
						attackPending = true;
						removeEffect(effectIndex);
						// The effect sits 190 pixels (240 - 50) right of the camera's left edge,
						// level with its top.
						effectIndex = addEffect(Game.spriteIds[51], (short) 0, Game.cameraX + 240 - 50, Game.cameraY, 40, 110, true, (byte) 1, 72);
						target.setFlag(1082130432);
						hit(target, power);
						if (target.stats[0] <= 0) {
							Game.statistics[3]++;
						}
						onHitLanded();
					}
				} else {
					// Walks the actor list from firstActor through nextActor. Every live actor
					// whose type flag has bit 0, with flag -2147483640 and in contact, is hit in
					// the same frame, and each hit replaces the one effect.
					for (int i = Game.firstActor; i != -1; i = Game.nextActor[i]) {
						target = Game.actors[i];
						if ((Game.typeFlags[target.type] & 1) != 0
								&& target.stats[0] > 0
								&& target.hasFlag(-2147483640)
								&& (overlaps(target) || isFinisherHit(target))) {
							setFlag(1073807360);
							hitCount++;
							cooldownTimer = 0;
							attackPending = true;
							removeEffect(effectIndex);
							effectIndex = addEffect(Game.spriteIds[51], (short) 0, Game.cameraX + 240
									- 50, Game.cameraY, 40, 110, true, (byte) 1, 72);
							target.setFlag(1082130432);
							hit(target, power);
							if (target.stats[0] <= 0) {
								Game.statistics[3]++;
							}
							onHitLanded();
						}
					}
				}
			}
		}
	}

	/**
	 * Advances the swing while not at rest. swingAngle stays within 0..128 with 64 as the
	 * centre, and swingVelocity within plus or minus maxSwing (15). Starting at 64 with velocity
	 * 8 and step -2, the height goes 70, 74, 76, 76 and then reverses.
	 */
	final void updateSwing() {
		// A reversal happens when the velocity no longer points in the current direction. The
		// direction flips, speed drops to 0 and both pushes are allowed again.
		if (!swingAtRest) {
			if (!swingingUp && swingVelocity >= 0
					|| swingingUp && swingVelocity <= 0) {
				swingingUp = !swingingUp;
				swingVelocity = 0;
				swingTurned = true;
				canSwingDown = true;
				canSwingUp = true;
			} else if ((swingingUp && swingAngle >= 64 || !swingingUp
					&& swingAngle <= 64)
					&& swingTurned) {
				// Crossing the centre after a turn at speed 2 or less stops the swing and
				// recentres X. A faster crossing flips the step sign and snaps the angle to 64.
				if (Math.abs(swingVelocity) <= 2) {
					swingAtRest = true;
					swingVelocity = 0;
					if (state == 24) {
						posX = homeX;
					}
					canSwingDown = true;
					canSwingUp = true;
					return;
				}
				swingStep = -swingStep;
				swingTurned = false;
				swingAngle = 64;
			}
			swingVelocity += swingStep;
			// For example, 14 plus step 2 gives 16, which is clamped to 15.
			if (Math.abs(swingVelocity) >= maxSwing) {
				swingVelocity = swingVelocity > 0 ? maxSwing : -maxSwing;
			}
			swingAngle += swingVelocity;
			if (swingAngle < 0) {
				swingAngle = 0;
			} else if (swingAngle > 128) {
				swingAngle = 128;
			}
		}
	}

	/**
	 * Returns true when it has taken over the state, so callers skip their own handling for the
	 * frame. The order of checks is queued action, rope, ledge grab, then swimming up. Each entry
	 * is refused if the same state was left 3 frames ago or less (5 for states 30, 24 and 13).
	 */
	private boolean checkEnvironment() {
		// Any queued action returns true, even when its guard blocks entry.
		if (actionQueued) {
			if (actionType == 0 && (prevState != 19 || stateTime > 3)) {
				System.out
						.println("m_y============================" + posY);
				posY = targetY;
				if (posX < minX) {
					posX = minX;
				} else if (posX > maxX) {
					posX = maxX;
				}
				setState(19);
				setAnim(Anims.ids[19][1]);
			} else if (actionType == 2 && (prevState != 20 || stateTime > 3)) {
				posX = targetX;
				posY = targetY;
				setFacing(targetDir);
				setState(20);
				setAnim(Anims.ids[20][0]);
			} else if (actionType == 1 && (prevState != 18 || stateTime > 3)) {
				posX = targetX;
				setState(18);
				playAnim(Anims.ids[18][1], -1, 1);
				if (posY < minY) {
					posY = minY;
				}
			} else if (actionType == 3 && (prevState != 30 || stateTime > 5)) {
				// Enters 1 pixel (256) below targetY, clamped to minX..maxX. Entering while not
				// rising (velY - accelY at 0 or above) plays [30][4] with particles. Otherwise it
				// plays [30][0].
				posY = targetY + 256;
				setState(30);
				if (posX < minX) {
					posX = minX;
				} else if (posX > maxX) {
					posX = maxX;
				}
				if (velY - accelY >= 0) {
					setAnim(Anims.ids[30][4]);
					Game.spawnParticles(false, (posX >> 8) - 30, posY >> 8, 0, 1, 35, 6, 34, 5, 255, 2, 2, 1);
				} else {
					setAnim(Anims.ids[30][0]);
				}
			}
			clearFlag(1107296256);
			return true;
		} else if (ropeInReach && (prevState != 24 || stateTime > 5)) {
			playAnim(Anims.ids[24][0], -1, 1);
			setState(24);
			clearFlag(1107296256);
			return true;
		} else if (Actor.canGrab && (prevState != 13 || stateTime > 5)) {
			posX = Actor.grabX;
			posY = Actor.grabY;
			// From state 0 the grab plays [13][3], which settles into [13][0]. Other states start
			// at [13][0].
			if (prevState == 0) {
				setState(13);
				setAnim(Anims.ids[13][3]);
			} else {
				setState(13);
				setAnim(Anims.ids[13][0]);
			}
			return true;
		}
		// In water, horizontal speed is dropped. A key 1 press also moves the player 8 pixels
		// forward and sets a 15 pixel per frame speed in the facing direction.
		if (Actor.inWater) {
			velX = 0;
			if ((Input.pressed(1) || hasFlag(1074003968)) && Actor.canSwimUp) {
				setState(16);
				setAnim(Anims.ids[16][0]);
				playAnim(34, 8, -1);
				if (Input.pressed(1)) {
					if (getFacing() == 1) {
						posX += 2048;
					} else {
						posX -= 2048;
					}
					velX = getFacing() != 1 ? -3840 : 3840;
				}
				return true;
			}
		}
		// Under a ceiling, upward speed is cancelled while downward speed is kept.
		if (Actor.underCeiling && velY < 0) {
			velY = 0;
		}
		return false;
	}

	/**
	 * When [16][0] ends, the player turns and jumps into state 5 at 15 pixels per frame (3840) in
	 * the new facing.
	 */
	private void updateLeap() {
		if (anim == Anims.ids[16][0] && hasFlag(1140850688)) {
			setState(5);
			playAnim(Anims.ids[5][1], 8, -1);
			turn();
			velX = getFacing() != 1 ? -3840 : 3840;
		}
	}

	/**
	 * Runs state 26 while attached to relativeMisc: [26][0] and [26][1] wait for input, [26][2]
	 * pushes and [26][3] pulls. Each moving frame, followBox keeps the player against the box.
	 */
	private void updatePush() {
		if (!Actor.onFloor) {
			setState(6);
			setAnim(Anims.ids[6][0]);
			return;
		}
		if (anim == Anims.ids[26][1]) {
			if (Input.held(4) || Input.held(8)) {
				boolean left = Input.held(4);
				// Holding toward the box pushes ([26][2]). Holding away from it pulls ([26][3])
				// only if not blocked; otherwise nothing moves this frame.
				if (left && posX > relativeMisc.posX || !left && posX < relativeMisc.posX) {
					setAnim(Anims.ids[26][2]);
				} else if (!canPush()) {
					return;
				} else {
					setAnim(Anims.ids[26][3]);
				}
				followBox();
			} else if (Input.pressed(16384) || Input.pressed(2)) {
				relativeMisc.velX = 0;
				posX += hasFlag(-2147483647) ? -1024 : 1024;
				setState(0);
				setAnim(Anims.ids[0][0]);
			} else if (Input.held(1) && canClimbBox()) {
				posX = Actor.climbX;
				posY = Actor.climbY;
				setState(27);
				setFlag(1107296256);
				setAnim(Anims.ids[27][0]);
			}
		} else if (anim == Anims.ids[26][0]) {
			if (Input.held(4) || Input.held(8)) {
				boolean left = Input.held(4);
				if (left && posX > relativeMisc.posX || !left && posX < relativeMisc.posX) {
					setAnim(Anims.ids[26][2]);
				} else if (!canPush()) {
					return;
				} else {
					setAnim(Anims.ids[26][3]);
				}
				followBox();
			} else if (Input.held(1) && canClimbBox()) {
				posX = Actor.climbX;
				posY = Actor.climbY;
				setState(27);
				setFlag(1107296256);
				setAnim(Anims.ids[27][0]);
			}
		} else if (anim == Anims.ids[26][2]) {
			followBox();
			// Pushing returns to [26][0] and stops the box when the player stops or releases the
			// key for its facing.
			if (relativeMisc != null
					&& (velX == 0 || anim == Anims.ids[26][2]
							&& (getFacing() == -1 && !Input.held(4) || getFacing() == 1 && !Input.held(8)))) {
				setAnim(Anims.ids[26][0]);
				relativeMisc.velX = 0;
			}
		} else if (anim == Anims.ids[26][3]) {
			// Pulling returns to [26][1] and stops the box when the key opposite the facing is
			// released or pushing becomes blocked.
			if (anim == Anims.ids[26][3]
					&& (getFacing() == 1 && !Input.held(4) || getFacing() == -1 && !Input.held(8) || !canPush())) {
				setAnim(Anims.ids[26][1]);
				relativeMisc.velX = 0;
			}
		}
	}

	/**
	 * Runs state 28 by animation: [28][0] climbing, [28][1] and [28][2] getting off at the bottom
	 * and top, [28][4] sliding down, [28][5] stepping off sideways, [28][3] striking. Climbing
	 * moves 4 pixels per frame (1024).
	 */
	private void updateLadder() {
		if (anim == Anims.ids[28][0]) {
			// Uses the non-short-circuit | so both input checks are always evaluated.
			boolean up = Input.held(1) | Input.pressed(1);
			boolean down = Input.held(2) | Input.pressed(2);
			boolean left = Input.held(4) | Input.pressed(4);
			boolean right = Input.held(8) | Input.pressed(8);
			if (velY < 0 && !Actor.onLadder && !Actor.underCeiling) {
				getBox(1, Actor.tmpBox);
				// Snaps the origin to the last pixel row of the tile holding the box top. For
				// example, a top of 37 gives 37 / 16 = 2, 2 * 16 + 15 = 47, shifted left by 8.
				posY = ((Actor.tmpBox[1] / 16 << 4) + 16 - 1) << 8;
				clearFlag(1241513984);
				setAnim(Anims.ids[28][2]);
			} else {
				// Moving down onto the floor counts as down being held and forces the ended flag,
				// so the bottom dismount below can run this frame.
				if (velY > 0 && Actor.onFloor) {
					down = true;
					setFlag(1140850688);
				} else if (velY > 0 && !Actor.onLadder) {
					setState(6);
					playAnim(Anims.ids[6][0], -1, 1);
				}
				clearFlag(1342177280);
				// A tap on key 2 starts the [28][4] slide down.
				if (Input.tapped(2)) {
					clearFlag(1509949440);
					setAnim(Anims.ids[28][4]);
				} else {
					if (Input.pressed(16384)) {
						getHitBox(1, Actor.tmpBox);
						Actor target;
						if ((target = findTarget(-1, 1, 20, 0, -1)) != null
								&& target.stats[0] > 0) {
							setAnim(Anims.ids[28][3]);
						}
					}
					// vars[0] = 1, set on ladder entry, forces the ended flag for one frame so
					// input works at once.
					if (vars[0] == 1) {
						setFlag(1140850688);
						vars[0] = 0;
					}
					if (hasFlag(1140850688)) {
						if (up && velY <= 0 || down && velY >= 0) {
							if (!up || !Actor.underCeiling) {
								// Frame 0 clears flag 1207959552 and any other frame sets it.
								// [28][1] and [28][2] later use it to choose between staying on
								// the ladder and getting off.
								if (frame == 0) {
									setFlag(1107296256);
									clearFlag(1207959552);
									setAnim(Anims.ids[28][0]);
								} else {
									setFlag(1107296256);
									setFlag(1207959552);
									setAnim(Anims.ids[28][0]);
								}
								velY = up ? -1024 : 1024;
							}
							if (down) {
								if (Actor.onFloor) {
									getBox(1, Actor.tmpBox);
									posY = ((Actor.tmpBox[3] / 16 << 4) + 16 - 1) << 8;
									clearFlag(1241513984);
									setFlag(1107296256);
									setAnim(Anims.ids[28][1]);
								}
							} else if (up && !Actor.onLadder && !Actor.underCeiling) {
								getBox(1, Actor.tmpBox);
								posY = ((Actor.tmpBox[1] / 16 << 4) + 16 - 1) << 8;
								clearFlag(1241513984);
								setAnim(Anims.ids[28][2]);
							}
						} else if (left || right) {
							if (left) {
								setFacing(-1);
								clearFlag(1509949440);
								setAnim(Anims.ids[28][5]);
							} else {
								clearFlag(1509949440);
								setFacing(1);
								setAnim(Anims.ids[28][5]);
							}
						} else {
							// With no direction held, vertical motion stops and frameStep is set
							// to -1.
							frameStep = -1;
							velY = 0;
						}
					}
				}
			}
		} else if (anim == Anims.ids[28][1]) {
			if (hasFlag(1140850688)) {
				clearFlag(1107296256);
				if (!hasFlag(1207959552)) {
					setState(0);
					setAnim(Anims.ids[0][0]);
				} else {
					clearFlag(1207959552);
					setFlag(1342177280);
					setAnim(Anims.ids[28][0]);
					// Getting back onto the ladder lifts the body box[3] + 1 pixels.
					posY -= box[3] + 1 << 8;
					vars[0] = 1;
				}
			}
		} else if (anim == Anims.ids[28][2]) {
			if (hasFlag(1207959552)) {
				if (hasFlag(1140850688)) {
					setFlag(1342177280);
					vars[0] = 1;
					setAnim(Anims.ids[28][0]);
				}
			} else if (hasFlag(1140850688)) {
				setState(0);
				setAnim(Anims.ids[0][0]);
			}
		} else if (anim == Anims.ids[28][4]) {
			// The slide strikes with power 100 and ends in state 0, snapped to the tile under the
			// box bottom, once the floor is reached.
			attack(100);
			if (velY > 0 && !Actor.onLadder) {
				setState(6);
				playAnim(Anims.ids[6][0], -1, 1);
			}
			if (Actor.onFloor) {
				getBox(1, Actor.tmpBox);
				posY = ((Actor.tmpBox[3] / 16 << 4) + 16 - 1) << 8;
				setState(0);
				setAnim(Anims.ids[0][0]);
			}
		} else if (anim == Anims.ids[28][5]) {
			checkEnvironment();
			if (hasFlag(1140850688)) {
				// After the side step ends, the body drops box[3] pixels and plays [5][4] while
				// still in state 28. It is handled by the next branch.
				posY += box[3] << 8;
				setFlag(1107296256);
				setAnim(Anims.ids[5][4]);
			}
		} else if (anim == Anims.ids[5][4]) {
			checkEnvironment();
			if (hasFlag(1140850688)) {
				setState(6);
				clearFlag(1090519040);
				playAnim(Anims.ids[6][0], -1, 1);
			} else {
				if (Actor.onFloor) {
					clearFlag(1107296256);
					setState(7);
					setAnim(Anims.ids[7][0]);
				}
				if (Actor.onLadder) {
					setState(28);
					setFlag(1342177280);
					vars[0] = 1;
					setAnim(Anims.ids[28][0]);
					posX = Actor.grabX;
					posY = Actor.grabY - (box[3] - box[1] << 8);
				}
			}
		} else if (anim == Anims.ids[28][6]) {
			if (hasFlag(1140850688)) {
				setAnim(Anims.ids[28][0]);
			}
		} else if (anim == Anims.ids[28][3]) {
			attack(0);
			if (hasFlag(1140850688)) {
				setAnim(Anims.ids[28][0]);
			}
		}
	}

	/**
	 * Draws the sprite at its pixel position minus the camera, mirrored by the flip flag. Each
	 * live effect is then drawn at the player's screen position.
	 */
	final void render(Graphics graphics) {
		if (spriteIndex < 0) {
			return;
		}
		Sprite sprite = Game.sprites[spriteIndex];
		int screenX = (posX >> 8) - Game.cameraX;
		int screenY = (posY >> 8) - Game.cameraY;
		sprite.draw(graphics, anim, frame, screenX, screenY, hasFlag(-2147483647), null);
		boolean flipped = hasFlag(-2147483647);
		int i = 0;
		while (i < effects.length) {
			// an effect that has finished playing is dropped
			if (effects[i] != null && effects[i].draw(graphics, screenX, screenY, flipped)) {
				effects[i] = null;
			}
			i++;
		}
	}

	/**
	 * Returns key 8 or key 4. The forward key (argument true) is 4 when the flip flag is set and 8
	 * otherwise. false gives the opposite key. For example, true with the flag set gives true ^
	 * true = false, which is 4.
	 */
	private int getMoveKey(boolean pressed) {
		return pressed ^ hasFlag(-2147483647) ? 8 : 4;
	}

	/**
	 * Reacts to contact of the given type with another actor. Types 1 and 3 attach it as
	 * relativeMisc (except during [5][0]), type 4 detaches and re-applies movement, and type 2
	 * detaches, stops the box and leaves state 26.
	 */
	final void onContact(int type, Actor other) {
		switch (type) {
			case 3:
				if ((relativeMisc == null || !relativeMisc.equals(other)) && anim != Anims.ids[5][0]) {
					relativeMisc = other;
					onRelativeChanged();
				}
				// Attaching to a type-4 actor sets the shared climbX to its X.
				if (relativeMisc != null && relativeMisc.hasType(4)) {
					Actor.climbX = relativeMisc.posX;
				}
				break;

			case 4:
				if (relativeMisc != null && relativeMisc.equals(other)) {
					relativeMisc = null;
					applyMovement();
				}
				break;

			case 2:
				if (relativeMisc != null && relativeMisc.equals(other)) {
					relativeMisc.velX = 0;
					relativeMisc = null;
					if (state == 26) {
						setState(0);
						setAnim(Anims.ids[0][0]);
					}
				}
				break;

			case 1:
				if ((relativeMisc == null || !relativeMisc.equals(other)) && anim != Anims.ids[5][0]) {
					relativeMisc = other;
					onRelativeChanged();
				}
				if (other != null && touches(other)) {
					// Touching a type-16 actor within 4 pixels vertically (1024) starts pushing.
					// Walking or running starts [26][0] on contact, unless in water or blocked.
					// Standing needs a press of key 16384 to start [26][1], and clears input
					// afterwards.
					if (state == 1 || state == 2) {
						if (other.hasType(16)
								&& Math.abs(posY - other.posY) < 1024
								&& !Actor.inWater && !Actor.pushBlocked) {
							setState(26);
							setAnim(Anims.ids[26][0]);
							followBox();
							return;
						}
					} else if (state == 0
							&& other.hasType(16)
							&& Input.pressed(16384)
							&& Math.abs(posY - other.posY) < 1024) {
						setState(26);
						setAnim(Anims.ids[26][1]);
						followBox();
						Input.clear();
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Copies the player's velX to the box and places the player flush against it. With the flip
	 * flag the player's left edge meets the box's right edge, otherwise the player's right edge
	 * meets its left. In water, only the [26][0] and [26][1] animations stay attached, and the
	 * rest release the box.
	 */
	private void followBox() {
		if (relativeMisc == null) {
			Debug.check(false, "m_relativeMisc is null(in followBox())");
			return;
		}
		relativeMisc.velX = velX;
		relativeMisc.getHitBox(1, Actor.tmpBox);
		getHitBox(1, Actor.tmpBox2);
		if (hasFlag(-2147483647)) {
			if (Actor.inWater && anim != Anims.ids[26][1] && anim != Anims.ids[26][0]) {
				onContact(2, relativeMisc);
			} else {
				posX = relativeMisc.posX + (Actor.tmpBox[2] - Actor.tmpBox2[0] << 8);
			}
		} else if (!Actor.inWater || anim == Anims.ids[26][1] || anim == Anims.ids[26][0]) {
			posX = relativeMisc.posX + (Actor.tmpBox[0] - Actor.tmpBox2[2] << 8);
		} else {
			onContact(2, relativeMisc);
		}
	}

	/**
	 * Pushing and pulling are allowed whenever the shared pushBlocked flag is clear.
	 */
	private static boolean canPush() {
		if (!Actor.pushBlocked) {
			return true;
		}
		return false;
	}

	/**
	 * Fails if a solid tile appears anywhere in the scanned column. Otherwise it succeeds only beside a
	 * type-16 relativeMisc at the same pixel Y, and sets climbX/climbY to that box's top corner, 1
	 * pixel up.
	 */
	private boolean canClimbBox() {
		// Probes the column one tile back toward the player from 15 pixels past the leading box
		// edge. For example, x 100, box[2] 8, facing right: (100 + 8 + 15) / 16 = 7, minus 1 gives
		// column 6.
		int column = ((posX >> 8) + (getFacing() != -1 ? box[2] + 15 : box[0] - 15)) / 16;
		column += getFacing() != -1 ? -1 : 1;
		int bottomRow = ((posY >> 8) + box[3]) / 16;
		int topRow = ((posY >> 8) + box[1]) / 16;
		// Scans upward as far again as the body's row span. Rows 8 to 10 give a scan of rows 6 to
		// 10.
		int firstRow = topRow - (bottomRow - topRow);
		for (int row = firstRow; row <= bottomRow; row++) {
			if (TileMap.tileAt(column, row) == TileMap.SOLID) {
				return false;
			}
		}
		if (relativeMisc != null && relativeMisc.hasType(16)) {
			relativeMisc.getHitBox(1, Actor.tmpBox);
			short[] otherBox = Actor.tmpBox;
			if (posY >> 8 == relativeMisc.posY >> 8) {
				if (hasFlag(-2147483647) && posX > relativeMisc.posX) {
					Actor.climbX = relativeMisc.posX + (otherBox[2] << 8);
					Actor.climbY = relativeMisc.posY + (otherBox[1] << 8) - 256;
					return true;
				}
				if (!hasFlag(-2147483647) && posX < relativeMisc.posX) {
					Actor.climbX = relativeMisc.posX + (otherBox[0] << 8);
					Actor.climbY = relativeMisc.posY + (otherBox[1] << 8) - 256;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * While comboTimer is above 0, it counts down and looks for the first live combo row whose key
	 * for the current step is pressed. It records that row and drops the other rows whose key is
	 * not pressed or which are on their last step. The timer is then set to -1 so nothing more
	 * matches until advanceCombo rearms it.
	 */
	private void updateComboInput() {
		if (comboTimer <= 0) {
			return;
		}
		comboTimer--;
		for (int i = 0; i < comboCount; i++) {
			if ((comboMask & 1 << i) != 0
					&& Input.pressed(keyMasks[i][comboStep])) {
				comboIndex = i;
				for (int other = 0; other < comboCount; other++) {
					if (i != other && (comboMask & 1 << other) != 0
							&& (!Input.pressed(keyMasks[other][comboStep])
									|| comboStep >= keyMasks[other].length - 1)) {
						comboMask &= ~(1 << other);
					}
				}
				comboTimer = -1;
				return;
			}
		}
	}

	/**
	 * Plays the next step of the matched row and returns true, or returns false when no row is
	 * waiting. With flag 1073807360 set in input mode 0, the meter gains 11 twice when it stays at
	 * 90 or below (60 becomes 82). A first addition that goes past 90 raises specialLevel below 2
	 * and empties the meter, or caps it at 90 at level 2.
	 */
	private boolean advanceCombo() {
		if (comboIndex < 0) {
			return false;
		}
		if (hasFlag(1073807360) && inputMode == 0) {
			if ((stats[13] += 11) > 90) {
				if (Game.specialLevel < 2) {
					Game.specialLevel++;
					stats[13] = 0;
				} else {
					stats[13] = 90;
				}
			} else {
				stats[13] += 11;
			}
		}
		// Without a landed hit, only step 0 can play, so later steps need the previous one to
		// connect.
		if (!hasFlag(1073807360) && comboStep != 0) {
			return false;
		}
		setAnim(comboActions[comboIndex][comboStep]);
		comboTimer = 10;
		// Once a row's last step plays it leaves comboMask. For example, row 0 plays 40, 41 and 42
		// across three calls.
		if (++comboStep >= comboActions[comboIndex].length) {
			comboMask &= ~(1 << comboIndex);
		}
		comboIndex = -1;
		return true;
	}

	/**
	 * On key 16384 it chooses the attack. A press is a plain combo attack in state 8 unless some
	 * target is in contact one way but not the other and in reach within 16, which gives state 9
	 * instead. A key that is only held does nothing. It then handles the state 2 attack and the
	 * special key 16.
	 */
	private void checkAttack() {
		if (Input.pressed(16384) || Input.held(16384)) {
			getHitBox(1, Actor.tmpBox);
			short[] hitBox = Actor.tmpBox;
			int attackType;
			// 1 = plain attack, 2 = a target is in reach, -1 = button only held
			if ((attackType = (Input.pressed(16384) ? (primaryTarget == null
					|| primaryTarget.touches(this)
					|| !primaryTarget.inReach(posX, posY, hitBox, 16) || !touches(primaryTarget))
					&& (secondaryTarget == null
							|| secondaryTarget.touches(this)
							|| !secondaryTarget.inReach(posX, posY, hitBox, 16)
							|| !touches(secondaryTarget)) ? 1 : 2 : -1)) == 1) {
				// Restarts the combo on row 0 at step 0, then matches the press and plays the
				// first step in the same frame, which is why updateComboInput runs before
				// advanceCombo.
				setState(8);
				comboTimer = 10;
				comboIndex = -1;
				comboMask = 0;
				comboMask |= 1;
				comboStep = 0;
				if (inputMode != 0) {
					setFlag(1073807360);
				}
				updateComboInput();
				advanceCombo();
				if (primaryTarget != null) {
					primaryTarget.onAttacked(this);
				} else if (secondaryTarget != null) {
					secondaryTarget.onAttacked(this);
				}
			} else if (attackType == 2) {
				setState(9);
				setAnim(Anims.ids[9][0]);
			}
		}
		if (Input.pressed(16384) && state == 2) {
			setState(8);
			setAnim(Anims.ids[8][5]);
		} else if (Input.pressed(16) && Game.specialLevel > 0) {
			setState(8);
			setAnim(Anims.ids[8][6 + Game.specialLevel]);
			Game.inventory[1]--;
			Game.inventory[1] = Game.inventory[1] >= 0 ? Game.inventory[1] : 0;
			Game.updateHud();
			if (Game.inventory[1] <= 0) {
				stats[13] = 0;
				Game.specialLevel = 0;
			}
		}
	}

	/**
	 * Picks the resting state. Under a ceiling it is state 4 with stateTime 5, from state 2 it is
	 * state 3, from state 4 it is [4][6], and otherwise state 0. underCeiling is read after getBox
	 * and Actor.adjustBox run on the player's box.
	 */
	final void returnToIdle() {
		if (state == 12) {
			playAnim(Anims.ids[0][0], 8, -1);
		}
		setAnim(Anims.ids[0][0]);
		getBox(1, Actor.tmpBox);
		Actor.adjustBox(Actor.tmpBox, getFacing());
		if (Actor.underCeiling) {
			setState(4);
			setAnim(Anims.ids[4][0]);
			stateTime = 5;
		} else if (state == 2) {
			setState(3);
			setAnim(Anims.ids[3][0]);
		} else if (state == 4) {
			setState(4);
			setAnim(Anims.ids[4][6]);
		} else {
			setState(0);
			setAnim(Anims.ids[0][0]);
		}
	}

	public final byte[][] getFrames() {
		return null;
	}
	
	/**
	 * Puts a new Effect at x, y in the first free slot and returns its index, or -1 when all 20
	 * slots are in use.
	 */
	private int addEffect(short effectSprite, short spare, int x, int y, int width, int height, boolean flip, byte layer, int duration) {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i] == null) {
				effects[i] = new Effect(effectSprite, (short) 0, x, y, 40, 110, 1, 72);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Frees one slot. render also frees slots whose effect has ended.
	 */
	private void removeEffect(int index) {
		if (effects[index] != null) {
			effects[index] = null;
		}
	}
}
