/*
 * Drives the player through the pool, a bar and a hook between columns 131 and 176. It checks the
 * swim variants of state 30, the bar state 19 and the hook state 20 against exact pixel rows.
 * walkIn returns with right still pressed, so each caller releases it when it no longer wants to
 * move.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Water, bars and hooks. */
public class WaterBarTest extends Play {

	/** Walks from the left bank into the deep pool. */
	void walkIn() {
		at(131, 15);
		Input.press(8);
		// Right is still pressed when this returns.
		assertTrue(until(30, 20) >= 0);
	}

	@Test
	public void walksIntoThePoolSwimsAtTheSurfaceAndClimbsOutAtTheBank() {
		walkIn();
		// Walking in swims at the surface, with feet on row 15's last pixel.
		assertTrue(playing(30, 8));
		assertEquals(16 * 16 - 1, y());
		// Still holding right reaches the far bank and walks out in state 1.
		assertTrue(until(1, 60) >= 0);
		frames(6);
		Input.release(8);
		assertTrue(x() > 141 * 16 + 8);
		frames(6);
		assertEquals(0, player.state);
		assertEquals(255, y());
	}

	@Test
	public void divesSwimsUnderAndSinksWhenLeaving() {
		walkIn();
		frames(4);
		Input.release(8);
		frames(2);
		assertTrue(playing(30, 7));
		tap(2);
		// Down dives: variant 9, with feet one pixel lower, on row 16's first pixel.
		assertTrue(playing(30, 9));
		assertEquals(16 * 16, y());
		frames(5);
		assertTrue(playing(30, 0));
		int from = x();
		hold(8, 4);
		assertTrue(playing(30, 1));
		assertTrue(x() > from);
		frames(2);
		// Another down tap ends in the fall state 6.
		tap(2);
		assertEquals(6, player.state);
	}

	@Test
	public void fallingInSplashesAndATapOfUpSurfaces() {
		at(136, 12);
		assertTrue(until(30, 10) >= 0);
		// Falling in plays the splash, variant 4, and leaves particles running.
		assertTrue(playing(30, 4));
		assertFalse(Game.particlesDone());
		tap(1);
		frames(1);
		// A second up tap inside the tap window surfaces at once in variant 5, and the particles
		// are done.
		tap(1);
		assertTrue(playing(30, 5));
		assertTrue(Game.particlesDone());
		assertEquals(16 * 16 - 1, y());
		frames(5);
		assertTrue(playing(30, 7));
		at(136, 12);
		until(30, 10);
		// Left alone after the splash, the player takes more than 20 frames to reach state 6.
		assertTrue(until(6, 60) > 20);
	}

	@Test
	public void risingIntoDeepWaterDoesNotSplash() {
		// From row 18, up rises through deep water straight into swim variant 0, with no
		// particles.
		at(136, 18);
		tap(1);
		frames(1);
		assertEquals(30, player.state);
		assertTrue(playing(30, 0));
		assertTrue(Game.particlesDone());
	}

	@Test
	public void upInShallowWaterLeapsOut() {
		at(147, 16);
		// Standing at column 147, row 16, sets inWater, so two up taps leap out through state 16.
		assertTrue(Actor.inWater);
		tap(1);
		tap(1);
		assertEquals(16, player.state);
		assertTrue(until(5, 20) >= 0);
	}

	@Test
	public void hangsFromABarMovesAlongStrikesAndDrops() {
		at(155, 15);
		hold(8, 2);
		tap(1);
		assertTrue(until(19, 4) >= 0);
		// Hanging from the bar puts the feet at 12 * 16 - 1 = 191.
		assertEquals(12 * 16 - 1, y());
		frames(6);
		assertTrue(playing(19, 1));
		int from = x();
		hold(8, 6);
		assertTrue(x() > from);
		frames(6);
		tap(16384);
		assertTrue(playing(19, 3));
		frames(6);
		tap(2);
		assertEquals(6, player.state);
		assertTrue(until(7, 20) >= 0);
		// Down drops to the floor at 18 * 16 - 1 = 287.
		assertEquals(18 * 16 - 1, y());
	}

	@Test
	public void theBarKeepsThePlayerBetweenItsEnds() {
		at(155, 15);
		hold(8, 2);
		tap(1);
		until(19, 4);
		hold(8, 60);
		// Long holds stop at the bar's ends, 164 * 16 - 8 and 156 * 16 + 8.
		assertEquals(164 * 16 - 8, x());
		tap(4);
		hold(4, 60);
		assertEquals(156 * 16 + 8, x());
	}

	@Test
	public void aHookHoldsThePlayerStrikingUntilTheEndOfItsRunOrAJump() {
		at(168, 15);
		tap(1);
		assertTrue(until(20, 4) >= 0);
		assertEquals(168 * 16 + 8, x());
		assertEquals(12 * 16 - 1, y());
		assertTrue(playing(20, 0));
		assertTrue(until(6, 40) >= 0);
		// The hook carries the player to within 8 pixels of column 176, then lets go into the fall
		// and idle.
		assertTrue(x() >= 176 * 16 - 8);
		assertTrue(until(0, 20) >= 0);
		at(168, 15);
		tap(1);
		until(20, 4);
		frames(4);
		// Up while on the hook jumps off into state 5.
		tap(1);
		assertEquals(5, player.state);
	}
}
