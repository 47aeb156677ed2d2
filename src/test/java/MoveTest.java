/*
 * Covers movement from the start: idle, walking and turning, the double-tap run and input mode 1,
 * jumps and air steering, falling and landing, and crouch, roll and crawl. Keys are the Input bits
 * 1 up, 2 down, 4 left and 8 right. The ten-frame pauses outlast Input's 8-frame tap window, so
 * the next pair of taps counts afresh.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Start, walk and run, jump and fall, crouch and crawl. */
public class MoveTest extends Play {

	@Test
	public void startsIdleAtTheStartWithTheHudAndTheCameraOnThePlayer() {
		assertEquals(0, player.state);
		// The start tile is column 3: 3 * 16 + 8 = 56.
		assertEquals(3 * 16 + 8, x());
		assertEquals(100, player.stats[0]);
		assertEquals(3, Game.inventory[0]);
		assertEquals(2, Game.inventory[1]);
		assertEquals(2, Game.specialLevel);
		assertEquals(90, player.stats[13]);
		// Row 16, below the floor, is solid.
		assertEquals(TileMap.SOLID, TileMap.tileAt(5, 16));
		// The HUD reads health, lives, special level, gauge and kills.
		assertEquals("HP 100  L3  S2  G90  K0", Game.hud);
		assertEquals(x() - 120, Game.cameraX);
		hold(8, 10);
		assertEquals(x() - 120, Game.cameraX);
	}

	@Test
	public void walksTurnsRunsAndStops() {
		hold(8, 6);
		assertEquals(1, player.state);
		assertTrue(x() > 56 + 16);
		frames(6);
		assertEquals(0, player.state);
		int walked = x();
		// A tap against the facing only turns, without moving.
		tap(4);
		assertEquals(-1, player.getFacing());
		assertEquals(walked, x());
		frames(10);
		hold(4, 4);
		assertTrue(x() < walked);
		frames(10);
		tap(8);
		frames(10);
		tap(8);
		frames(1);
		// The second right tap, made within the window, starts the run, state 2.
		hold(8, 4);
		assertEquals(2, player.state);
		Input.press(8);
		int from = x();
		frames(2);
		// Running covers 8 pixels a frame: 16 in two frames.
		assertEquals(16, x() - from);
		Input.release(8);
		// Letting go brakes through state 3 back to idle.
		assertTrue(until(3, 12) >= 0);
		assertTrue(until(0, 12) >= 0);
		frames(62);
		// After 62 more idle frames the idle plays its variant 1.
		assertTrue(playing(0, 1));
	}

	@Test
	public void inputModeOneRunsOnlyWithStamina() {
		Player.inputMode = 1;
		try {
			tap(8);
			frames(1);
			// With no stamina the double tap only walks.
			Game.stamina = 0;
			tap(8);
			assertEquals(1, player.state);
			frames(10);
			tap(8);
			frames(1);
			Game.stamina = 3;
			hold(8, 2);
			assertEquals(2, player.state);
			Input.press(8);
			// With stamina 3 the run lasts more than 8 frames before braking.
			assertTrue(until(3, 14) > 8);
			Input.release(8);
		} finally {
			// Resets to mode 0 even when an assertion fails, so later tests are not affected.
			Player.inputMode = 0;
		}
	}

	@Test
	public void jumpsStraightUpOrForwardAndSteersInTheAir() {
		at(190, 15);
		tap(1);
		int top = y();
		for (int i = 0; i < 8; i++) {
			frames(1);
			top = Math.min(top, y());
		}
		assertEquals(5, player.state);
		// The straight jump keeps x at the column centre and rises more than 32 pixels.
		assertEquals(190 * 16 + 8, x());
		assertTrue(255 - top > 32);
		assertTrue(until(0, 20) >= 0);
		tap(1);
		frames(2);
		tap(4);
		// Left in the air steers at -2048 and turns the player.
		assertEquals(-2048, player.velX);
		assertEquals(-1, player.getFacing());
		assertTrue(until(0, 20) >= 0);
		frames(10);
		tap(8);
		frames(10);
		tap(8);
		frames(1);
		hold(8, 3);
		// Up while running gives the forward jump, variant 5 of state 5, which carries more than
		// 40 pixels before state 7.
		Input.press(1 | 8);
		frames(1);
		assertTrue(playing(5, 5));
		Input.release(1 | 8);
		int from = x();
		assertTrue(until(7, 20) > 0);
		assertTrue(x() - from > 40);
	}

	@Test
	public void fallsIntoAGapAndLandsAndACeilingStopsTheRise() {
		at(14, 15);
		hold(8, 8);
		assertTrue(until(6, 10) >= 0);
		assertTrue(until(7, 10) >= 0);
		// Falling into the gap lands on the last pixel of row 17.
		assertEquals(17 * 16 + 15, y());
		at(11, 15);
		tap(1);
		frames(3);
		// A ceiling cuts the jump short: three frames later the feet are still at 250 or lower,
		// within 5 pixels of the floor.
		assertTrue(y() >= 250);
	}

	@Test
	public void crouchesRollsCrawlsAndStaysDownUnderALowCeiling() {
		at(21, 15);
		tap(2);
		frames(2);
		assertEquals(4, player.state);
		tap(8);
		frames(1);
		tap(8);
		assertTrue(playing(4, 1));
		frames(1);
		// The roll makes the player invulnerable, and it ends back in the crawl with the flag
		// cleared.
		assertEquals(1, player.invulnerable);
		frames(8);
		assertTrue(playing(4, 0));
		assertEquals(0, player.invulnerable);
		int from = x();
		hold(8, 20);
		assertTrue(x() > from + 24);
		assertTrue(x() > 24 * 16);
		tap(1);
		frames(3);
		// Under the low ceiling, up keeps the player crouched.
		assertEquals(4, player.state);
		hold(8, 30);
		assertTrue(x() > 30 * 16 + 8);
		frames(6);
		tap(1);
		frames(4);
		// Clear of the ceiling, up returns the player to idle.
		assertEquals(0, player.state);
	}
}
