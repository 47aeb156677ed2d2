/*
 * Drives the player into ledges, a cliff edge and a ladder from fixed tiles, and checks states,
 * facing and the exact pixel each move ends on. Positions come from Play.x and Play.y in whole
 * pixels, so 13 * 16 - 1 = 207 is the last pixel row above row 13: feet standing on that ledge.
 * Between the two runs in a test, Play.at resets the player and lets it settle for 8 frames.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Ledges, drop-offs, cliff edges and ladders. */
public class ClimbTest extends Play {

	@Test
	public void jumpsAtALedgeHangsClimbsUpOrDrops() {
		at(53, 15);
		tap(1);
		assertTrue(until(13, 6) >= 0);
		// The hang pins the player 8 pixels left of column 54's edge, with feet 23 pixels below
		// row 13's top.
		assertEquals(54 * 16 - 8, x());
		assertEquals(13 * 16 + 23, y());
		tap(1);
		assertEquals(12, player.state);
		assertTrue(until(0, 8) >= 0);
		// Climbing up ends standing on the ledge at 207, at least half a tile past its edge.
		assertEquals(13 * 16 - 1, y());
		assertTrue(x() >= 54 * 16 + 8);
		at(53, 15);
		tap(1);
		until(13, 6);
		// Down during the hang lets go into the fall, state 6, which lands on the floor at 255,
		// the last pixel of row 15.
		tap(2);
		assertEquals(6, player.state);
		assertTrue(until(7, 10) >= 0);
		assertEquals(255, y());
	}

	@Test
	public void downAtADropOffTurnsAndLowersIntoTheHang() {
		at(61, 12);
		tap(2);
		assertEquals(12, player.state);
		// Down at a drop-off turns the player back toward the edge, standing at 62 * 16 + 8.
		assertEquals(-1, player.getFacing());
		assertEquals(62 * 16 + 8, x());
		assertTrue(until(13, 6) >= 0);
		tap(1);
		assertTrue(until(0, 8) >= 0);
		assertEquals(13 * 16 - 1, y());
	}

	@Test
	public void runningToACliffTeetersThenLeapsBackOrDrops() {
		at(55, 12);
		tap(8);
		frames(1);
		// Right stays pressed after the double tap, so the run carries on to the cliff edge.
		Input.press(8);
		assertTrue(until(14, 20) >= 0);
		// Teetering stops 4 pixels past column 62's edge.
		assertEquals(62 * 16 + 4, x());
		Input.release(8);
		frames(1);
		tap(1);
		assertEquals(16, player.state);
		assertTrue(until(5, 20) >= 0);
		assertEquals(-1, player.getFacing());
		// Up during the teeter leaps back left at -3840 through state 16 into the jump state 5.
		assertEquals(-3840, player.velX);
		at(55, 12);
		tap(8);
		frames(1);
		Input.press(8);
		until(14, 20);
		Input.release(8);
		assertTrue(until(7, 20) >= 0);
		assertEquals(255, y());
	}

	@Test
	public void climbsDownAndUpALadderAndStepsOffSnappedToTheTile() {
		Game.respawnTimer = 1000;
		at(74, 12);
		tap(2);
		assertEquals(28, player.state);
		frames(10);
		hold(2, 8);
		int low = y();
		// Eight frames of down carry the feet below 239, the last pixel of row 14.
		assertTrue(low > 239);
		Input.press(1);
		assertTrue(until(0, 30) >= 0);
		Input.release(1);
		// Climbing up steps off the top snapped to row 12's last pixel, 207.
		assertEquals(13 * 16 - 1, y());
		tap(2);
		frames(10);
		Input.press(2);
		assertTrue(until(0, 40) >= 0);
		Input.release(2);
		// Climbing down steps off at the ladder's foot, 19 * 16 - 1 = 303.
		assertEquals(19 * 16 - 1, y());
	}

	@Test
	public void jumpsOffSidewaysStrikesBesideAndSlidesDown() {
		Game.respawnTimer = 1000;
		at(74, 12);
		tap(2);
		frames(10);
		tap(16384);
		frames(1);
		assertEquals(28, player.state);
		assertTrue(playing(28, 0));
		hold(2, 9);
		frames(16);
		assertEquals(28, player.state);
		Actor enemy = actorAt(77);
		// The enemy is less than 24 pixels away, given in the 1/256-pixel units of posX.
		assertTrue(enemy.posX - player.posX < 24 << 8);
		tap(16384);
		assertTrue(playing(28, 3));
		frames(3);
		assertEquals(10, enemy.state);
		// The side strike leaves the enemy in state 10 with its health still 40.
		assertEquals(40, enemy.stats[0]);
		frames(4);
		tap(4);
		assertTrue(playing(28, 5));
		assertTrue(until(6, 10) >= 0);
		assertTrue(x() < 74 * 16);
		at(74, 12);
		tap(2);
		// Down, a short wait, then two downs inside the tap window give the slide, variant 4,
		// which ends at the ladder's foot.
		frames(4);
		tap(2);
		frames(1);
		tap(2);
		assertTrue(playing(28, 4));
		assertTrue(until(0, 20) >= 0);
		assertEquals(19 * 16 - 1, y());
	}
}
