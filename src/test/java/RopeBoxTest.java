/*
 * Plays rope swings and a pushable box, taking the box as the actor nearest column 113 and
 * following the link through player.ropeLength and relativeMisc. On a rope the player hangs 60
 * pixels below row 9's top, and at rest sits right under the pivot, at x 89 * 16 or 103 * 16. Box
 * tests hold left or right for many frames, then read the positions of both the box and the
 * player.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Rope swings and boxes. */
public class RopeBoxTest extends Play {

	@Test
	public void jumpingIntoARopeCatchesItPumpsAndJumpsOffFlyingOn() {
		at(81, 15);
		tap(8);
		frames(1);
		// Right stays pressed for a run, and up then jumps toward the rope.
		Input.press(8);
		frames(3);
		Input.press(1);
		frames(1);
		Input.release(1 | 8);
		assertTrue(until(24, 14) >= 0);
		// The catch snaps the player under the pivot: 1424, and 144 + 60 = 204.
		assertEquals(89 * 16, x());
		assertEquals(9 * 16 + 60, y());
		hold(8, 3);
		assertTrue(playing(24, 2));
		assertTrue(x() != 89 * 16);
		frames(2);
		// Fire lets go into a jump that keeps the swing's speed: more than 24 pixels in 6 frames.
		tap(16384);
		assertEquals(5, player.state);
		int from = x();
		frames(6);
		assertTrue(x() > from + 24);
		assertEquals(5, player.state);
	}

	@Test
	public void aSwingLeftAloneComesToRestUnderThePivot() {
		at(102, 12);
		assertEquals(24, player.state);
		hold(4, 2);
		assertTrue(x() != 103 * 16);
		frames(40);
		// With no keys the swing settles under the pivot at 103 * 16.
		assertEquals(103 * 16, x());
		assertEquals(9 * 16 + 60, y());
	}

	@Test
	public void upShortensAndDownLengthensAnAdjustableRopeLettingGoAtItsLongest() {
		at(102, 12);
		hold(1, 5);
		assertTrue(playing(24, 3));
		// Up shortens the rope to 50 and raises the player.
		assertEquals(50, player.ropeLength);
		assertTrue(y() < 9 * 16 + 56);
		// Holding down lengthens the rope until it lets go into the fall within 9 frames.
		Input.press(2);
		frames(9);
		assertEquals(6, player.state);
		Input.release(2);
	}

	@Test
	public void pushesPullsLetsGoAndAWallStopsTheBox() {
		Actor box = actorAt(113);
		at(109, 15);
		hold(8, 10);
		assertEquals(26, player.state);
		int pushed = box.posX;
		// Pushing right moves the box past its column.
		assertTrue(pushed > 113 * 16 << 8);
		hold(4, 6);
		assertTrue(box.posX < pushed);
		// Pulling left keeps the box linked as relativeMisc.
		assertSame(box, player.relativeMisc);
		frames(2);
		assertTrue(playing(26, 1));
		// Fire lets go of the box.
		tap(16384);
		assertEquals(0, player.state);
		frames(10);
		hold(8, 80);
		// Pushed right, the box stops against the wall 16 pixels left of column 122, and the
		// player stays in the push.
		assertEquals(122 * 16 - 16, box.posX >> 8);
		assertEquals(26, player.state);
		assertTrue(playing(26, 0));
	}

	@Test
	public void climbsOntoTheBoxStandsOnItAndWalksOff() {
		Actor box = actorAt(113);
		at(109, 15);
		hold(8, 10);
		frames(2);
		hold(1, 3);
		// Up beside the box climbs it in state 27 and ends standing on its top at 239.
		assertEquals(27, player.state);
		assertTrue(until(0, 8) >= 0);
		assertEquals(14 * 16 + 15, y());
		frames(10);
		assertEquals(14 * 16 + 15, y());
		assertSame(box, player.relativeMisc);
		hold(4, 12);
		assertTrue(until(0, 20) >= 0);
		assertEquals(255, y());
		// Walking off drops the player back to the floor and clears the link.
		assertNull(player.relativeMisc);
	}

	@Test
	public void noClimbOntoABoxWithATileOverhead() {
		Actor box = actorAt(113);
		// With the box under a tile, up does not climb.
		box.posX = 12 * 16 << 8;
		at(8, 15);
		hold(8, 8);
		frames(2);
		assertEquals(26, player.state);
		hold(1, 3);
		assertEquals(26, player.state);
	}

	@Test
	public void aBoxPushedIntoAGapFallsAndThePlayerLetsGo() {
		Actor box = actorAt(113);
		box.posX = 110 * 16 << 8;
		at(113, 15);
		tap(4);
		frames(10);
		hold(4, 40);
		// The box falls below the floor, and the player stops pushing.
		assertTrue(box.posY > 255 << 8);
		assertTrue(player.state != 26);
	}
}
