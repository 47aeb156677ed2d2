/*
 * Checks fighting from the player's side: strike chains and the gauge in stats[13], the specials
 * on keys 16, 32 and 64, pushing against enemies, hurt, death, lives and game over. faceEnemy puts
 * the player left of the enemy at column 38 with a long respawn timer. Fire is then tapped with
 * exact frame counts, so each result depends on which frame of an animation a press lands in.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Strikes and combos, specials, hurt, death and game over, blockers. */
public class FightTest extends Play {

	/** Stands the player left of the first enemy, in the respawn grace so the enemy does not strike. */
	Actor faceEnemy() {
		at(35, 15);
		Game.respawnTimer = 1000;
		frames(8);
		return actorAt(38);
	}

	@Test
	public void strikesChainTheComboWhileHitsLandAndKill() {
		Actor enemy = faceEnemy();
		player.stats[13] = 50;
		tap(16384);
		assertEquals(8, player.state);
		assertTrue(playing(8, 0));
		frames(3);
		// The first strike lands on its third frame for 17 damage: 40 to 23.
		assertEquals(40 - 17, enemy.stats[0]);
		assertEquals(1, Player.hitCount);
		tap(16384);
		frames(1);
		assertEquals(41, player.anim);
		// The second strike chains into animation 41 and raises the gauge from 50 to 72.
		assertEquals(72, player.stats[13]);
		frames(1);
		tap(16384);
		frames(6);
		assertEquals(42, player.anim);
		// The third strike kills: state 11, one kill counted and the HUD ending in K1.
		assertTrue(enemy.stats[0] <= 0);
		assertEquals(11, enemy.state);
		assertEquals(1, Game.statistics[3]);
		assertTrue(Game.hud.endsWith("K1"));
		assertEquals(3, Player.hitCount);
		frames(20);
		// After 20 quiet frames the hit count is back to 0 and the player is idle.
		assertEquals(0, Player.hitCount);
		assertEquals(0, player.state);
	}

	@Test
	public void aLateOrMissedPressEndsTheCombo() {
		faceEnemy();
		tap(16384);
		// A press 12 frames after the strike does not chain: the player is idle within 6 frames.
		frames(12);
		tap(16384);
		assertTrue(until(0, 6) >= 0);
		// At column 26, away from the enemy, a quick second press does not chain either, because
		// the first strike hit nothing.
		at(26, 15);
		tap(16384);
		frames(1);
		tap(16384);
		frames(6);
		assertEquals(0, player.state);
	}

	@Test
	public void theGaugeStopsAtNinetyOrRaisesTheSpecialLevel() {
		faceEnemy();
		Game.specialLevel = 1;
		player.stats[13] = 85;
		tap(16384);
		frames(2);
		tap(16384);
		frames(6);
		// At special level 1, a gain from 85 past 90 raises the level to 2 and empties the gauge.
		assertEquals(2, Game.specialLevel);
		assertEquals(0, player.stats[13]);
		player.stats[13] = 85;
		// Health 100 keeps the enemy alive, so the second round of strikes also lands.
		actorAt(38).stats[0] = 100;
		tap(16384);
		frames(6);
		assertEquals(2, Game.specialLevel);
		// At level 2 the same gain stops the gauge at 90.
		assertEquals(90, player.stats[13]);
	}

	@Test
	public void aStrikeAtAnEnemysBackIsStateNine() {
		at(40, 15);
		tap(4);
		frames(10);
		hold(4, 4);
		frames(2);
		// Walking left past the enemy leaves the player at 38 * 16 + 24, at its back.
		assertEquals(38 * 16 + 24, x());
		tap(16384);
		assertEquals(9, player.state);
		frames(4);
		assertTrue(actorAt(38).stats[0] < 40);
	}

	@Test
	public void specialsSpendItemsOrGaugeAndFinishersShake() {
		at(190, 15);
		tap(16);
		assertTrue(playing(8, 8));
		// Key 16 spends one of the two starting items.
		assertEquals(1, Game.inventory[1]);
		frames(1);
		assertTrue(Game.shaking);
		// The finisher shakes the screen under game state 18, which returns to 0 once the player
		// is idle again.
		assertEquals(18, Game.gameState);
		assertTrue(until(0, 20) >= 0);
		frames(12);
		assertEquals(0, Game.gameState);
		// With no items left, key 16 spends the special level and the gauge, emptying both; a
		// third press does nothing.
		tap(16);
		assertEquals(0, Game.inventory[1]);
		assertEquals(0, Game.specialLevel);
		assertEquals(0, player.stats[13]);
		until(0, 20);
		tap(16);
		assertEquals(0, player.state);
		tap(32);
		assertTrue(playing(48, 0));
		until(0, 20);
		player.stats[13] = 20;
		// Key 64 is refused with a gauge of 20; at 35 it plays and leaves 15.
		tap(64);
		assertEquals(0, player.state);
		player.stats[13] = 35;
		tap(64);
		assertTrue(playing(48, 1));
		assertEquals(15, player.stats[13]);
	}

	@Test
	public void walkingIntoAnEnemyStopsFlushAndARunningStrikeShovesIt() {
		Actor enemy = faceEnemy();
		frames(10);
		hold(8, 6);
		// The walk stops flush, with centres 16 pixels apart.
		assertEquals(enemy.posX - (16 << 8), player.posX);
		at(35, 15);
		// Moving the enemy to column 42 leaves room for a run before reaching it.
		enemy.posX = 42 * 16 + 8 << 8;
		tap(8);
		frames(1);
		hold(8, 3);
		assertEquals(2, player.state);
		Input.press(8);
		until(8, 10);
		Input.press(16384);
		frames(1);
		Input.release(8 | 16384);
		// Fire during the run gives the running strike, variant 5 of state 8.
		assertTrue(playing(8, 5));
		int from = enemy.posX;
		frames(3);
		assertTrue(enemy.posX > from);
	}

	@Test
	public void enemyStrikesHurtAndDeathCostsALifeThenRespawns() {
		at(35, 15);
		// Waits for the enemy's first hit, which takes 10 health.
		while (player.stats[0] == 100) {
			frames(1);
		}
		frames(1);
		assertEquals(90, player.stats[0]);
		assertTrue(player.state == 10 || player.prevState == 10);
		// Health 10 makes the next hit fatal.
		player.stats[0] = 10;
		assertTrue(until(11, 30) >= 0);
		assertTrue(until(0, 40) >= 0);
		// Death costs a life, 3 to 2, refills health to 100 and sets the respawn timer to within 2
		// of 120.
		assertEquals(2, Game.inventory[0]);
		assertEquals(100, player.stats[0]);
		assertEquals(120, Game.respawnTimer + 1, 2);
		frames(30);
		assertEquals(100, player.stats[0]);
	}

	@Test
	public void theLastLifeEndsInGameOverAndSpikesKillAtOnce() {
		// One life left and the nearby enemy already dead, so walking right meets only the spikes.
		Game.inventory[0] = 1;
		at(48, 15);
		actorAt(46).stats[0] = 0;
		Game.respawnTimer = 1000;
		hold(8, 10);
		assertEquals(11, player.state);
		assertTrue(playing(11, 1));
		// The death never returns to idle: lives reach 0, game state 4 follows and stateTime stops
		// counting.
		assertTrue(until(0, 20) < 0);
		assertEquals(0, Game.inventory[0]);
		assertEquals(4, Game.gameState);
		int time = player.stateTime;
		frames(5);
		assertEquals(time, player.stateTime);
	}
}
