/*
 * Checks camera zones and override values against Game.cameraX and cameraY, and drives poses the
 * player is forced into by set. Each test starts from Play's fresh game and steps frames by hand,
 * so every assertion reads the result after an exact frame count. Override values are written
 * straight into player.cameraOverride together with Actor's camera target and range fields, and
 * then checked one frame later.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Camera zones, and the states a caller sets. */
public class CameraStateTest extends Play {

	/**
	 * Forces the state together with the first animation Anims.ids lists for it, as Play.at does
	 * for state 0, so a pose can be tested without first reaching it by keys.
	 */
	void set(int state) {
		player.setState(state);
		player.setAnim(Anims.ids[state][0]);
	}

	@Test
	public void aCameraZoneHoldsTheViewWithinItsRangeUntilLeft() {
		at(188, 15);
		// At column 188 the view is held at the zone's left edge, 186 * 16 = 2976, instead of
		// being centred on the player.
		assertEquals(186 * 16, Game.cameraX);
		assertEquals(0, Game.cameraY);
		at(195, 15);
		// Inside the zone the camera centres again: the player's x minus half of the 240-pixel
		// view.
		assertEquals(x() - 120, Game.cameraX);
		at(204, 15);
		// Near the zone's right end the view stops with its right edge on column 206: 3296 - 240 =
		// 3056.
		assertEquals(206 * 16 - 240, Game.cameraX);
		// A right tap, then a pause longer than the 8-frame tap window, so the 24-frame hold that
		// follows walks right without running.
		tap(8);
		frames(8);
		hold(8, 24);
		frames(2);
		assertEquals(0, player.cameraOverride);
		assertEquals(x() - 120, Game.cameraX);
		// Once the zone is left, the vertical view sits 80 + 160 = 240 pixels above the player.
		assertEquals(y() - 80 - 160, Game.cameraY);
	}

	@Test
	public void overridesPinLastOneFrameWithoutALockBitAndANarrowRangeIsRecentred() {
		player.cameraOverride = 16777216;
		Actor.camTargetX = 500;
		frames(1);
		// The view follows the target: 500 - 120 = 380, and the camera lock is set.
		assertEquals(380, Game.cameraX);
		assertTrue(Actor.cameraLocked);
		frames(1);
		// With this value the camera stays pinned: one frame later, with the target unchanged, it
		// still reads 380.
		assertEquals(380, Game.cameraX);
		player.cameraOverride = 134217728;
		Actor.camTargetY = 40;
		frames(1);
		// A vertical target of 40 gives 40 - 160 = -120.
		assertEquals(-120, Game.cameraY);
		player.cameraOverride = 33554432;
		Actor.camMinX = 400;
		Actor.camMaxX = 600;
		Actor.camTargetX = 500;
		frames(1);
		assertEquals(380, Game.cameraX);
		// The 400..600 range is narrower than the 240-pixel view, so it is recentred on the
		// target: 500 - 120 = 380 to 380 + 240 = 620.
		assertEquals(380, Actor.camMinX);
		assertEquals(620, Actor.camMaxX);
		player.cameraOverride = 2060 - 256;
		frames(1);
		// This value moves the view 15 pixels off centre for one frame and is then cleared to 0;
		// the next frame is centred again.
		assertEquals(x() - 120 + 15, Game.cameraX);
		assertEquals(0, player.cameraOverride);
		frames(1);
		assertEquals(x() - 120, Game.cameraX);
	}

	@Test
	public void ropeClimbRestAndTheOtherPosesReturnToIdle() {
		at(190, 15);
		set(23);
		frames(6);
		assertTrue(playing(23, 1));
		hold(1, 4);
		assertTrue(y() < 255);
		frames(1);
		assertTrue(playing(23, 1));
		tap(2);
		frames(1);
		// Down during the rope climb lets go, into the fall state 6.
		assertEquals(6, player.state);
		at(190, 15);
		set(34);
		frames(6);
		assertTrue(playing(34, 1));
		tap(1);
		// Up at rest in state 34 goes straight back to idle on the same frame.
		assertEquals(0, player.state);
		set(36);
		frames(6);
		assertTrue(playing(36, 1));
		tap(2);
		// Down in state 36 first plays its variant 3, and idle follows within 8 frames.
		assertTrue(playing(36, 3));
		assertTrue(until(0, 8) >= 0);
		set(46);
		assertTrue(until(0, 8) >= 0);
		set(49);
		assertTrue(until(0, 8) >= 0);
	}

	@Test
	public void theSuperStrikeKillsWithPowerAThousandAndIsInvulnerable() {
		Actor enemy = actorAt(38);
		at(35, 15);
		// A long respawn timer keeps the enemy from striking during the test.
		Game.respawnTimer = 1000;
		frames(8);
		set(35);
		frames(4);
		assertEquals(1, player.invulnerable);
		// A power of 1000 takes the enemy's 40 health down to -960, and one kill is counted.
		assertEquals(40 - 1000, enemy.stats[0]);
		assertEquals(1, Game.statistics[3]);
		assertTrue(until(0, 12) >= 0);
		assertEquals(0, player.invulnerable);
	}

	@Test
	public void stateFortyFiveInSceneElevenTakesThePlayerBackToTheStart() {
		at(190, 15);
		Game.scene = 11;
		Game.switches[12] = 5;
		Game.switches[13] = 5;
		actorAt(38).stats[0] = 0;
		set(45);
		frames(1);
		// The player is back at column 3's centre, 3 * 16 + 8 = 56, in scene 1, with the section
		// reloaded.
		assertEquals(3 * 16 + 8, x());
		assertEquals(1, Game.scene);
		assertTrue(Game.reloaded);
		// The reload restores the enemy's health to 40 and keeps the player as the first actor.
		assertEquals(40, actorAt(38).stats[0]);
		assertSame(player, Game.actors[Game.firstActor]);
		assertTrue(playing(45, 2));
		assertTrue(until(0, 8) >= 0);
		assertEquals(0, Game.switches[12]);
		assertEquals(0, Game.switches[13]);
		// A hidden player put into the same state in scene 11 moves the game to state 8 instead.
		player.isHidden = true;
		Game.scene = 11;
		set(45);
		frames(1);
		assertEquals(8, Game.gameState);
	}

	@Test
	public void aScriptOrFrozenHaltsTheStateMachineAndSuspendedPlayersWaitOutsideStatesThirteenAndFourteen() {
		// With a script running, holding right leaves the player idle.
		Game.scriptIndex = 0;
		Game.scriptActor = actorAt(38);
		hold(8, 3);
		assertEquals(0, player.state);
		Game.scriptIndex = -1;
		Player.frozen = true;
		try {
			hold(8, 3);
			assertEquals(0, player.state);
		} finally {
			Player.frozen = false;
		}
		player.cameraOverride = 16777216;
		Actor.camTargetX = 3000;
		frames(2);
		// With this override set, stateTime stays the same over 3 frames; under game state 13 it
		// counts on, 3 frames giving 3 more.
		int time = player.stateTime;
		frames(3);
		assertEquals(time, player.stateTime);
		Game.gameState = 13;
		frames(3);
		assertEquals(time + 3, player.stateTime);
	}
}
