/*
 * Plays level 1 through the Phone harness, placing the player with standAt or moving it by keys
 * and running 50 ms frames. The tests check what each kind of actor does: walls, jumps and the
 * locked camera, shots and their coin cost, enemy kills both ways, deaths by touch, shot, pit and
 * crusher with the restart that follows, and the lever and gate. They also cover carrying
 * platforms, the bounce pad, the run through both levels to the end screen and multi-tap name
 * entry. Positions are level pixels, with a standing player at y 142.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    /**
     * Read on each call because a restart replaces the player object.
     */
    static Actor player() {
        return GameState.player;
    }

    /** Puts the player standing on the floor at x, facing right, and lets the camera follow. */
    static Actor standAt(int x) {
        Actor player = GameState.player;
        player.posX = x;
        player.posY = 142;
        player.facingLeft = false;
        Phone.frames(2, 50);
        return player;
    }

    @Test
    public void levelOneLoadsEveryKind() throws Exception {
        Phone.newGame();
        // Level 1 holds 2 enemies, 4 platform-like actors, 1 lever and 7 pads, coins and gems.
        assertEquals(2, GameState.state);
        assertEquals(1, GameState.level);
        assertEquals(64, GameState.layerBack.colCount);
        assertEquals(2, GameState.enemyCount);
        assertEquals(4, GameState.platformCount);
        assertEquals(1, GameState.hazardCount);
        assertEquals(7, GameState.blockCount);
        assertTrue(GameState.showHud);
    }

    @Test
    public void walkStopsAtWallAndCameraFollows() throws Exception {
        Phone.newGame();
        Actor player = standAt(150);
        int cameraX = GameState.cameraX;
        // Pressed without release, so right stays held for all twenty frames.
        Game.display.keyPressed(Phone.RIGHT);
        Phone.frames(20, 50);
        // 158 = 12 * 16 - 34, the same 34-pixel gap before a solid edge that gateBlocksPlayer
        // expects at the gate.
        assertEquals(12 * 16 - 34, player.posX);
        assertEquals(0, player.state);
        assertTrue(GameState.cameraX > cameraX);
        Game.display.keyReleased(Phone.RIGHT);
    }

    @Test
    public void jumpHitsCeilingAndLandsWithCameraLocked() throws Exception {
        Phone.newGame();
        Actor player = standAt(24);
        int cameraY = GameState.cameraY;
        // The first jump, from x 24, must rise above y 82, and while cameraLocked is set cameraY
        // must not move.
        Phone.press(Phone.UP);
        int top = player.posY;
        for (int i = 0; i < 40; i++) {
            Phone.frames(1, 50);
            top = Math.min(top, player.posY);
            if (GameState.cameraLocked) {
                assertEquals(cameraY, GameState.cameraY);
            }
        }
        assertTrue(top < 142 - 60);
        assertEquals(142, player.posY);
        assertEquals(0, player.state);

        // At x 60 a ceiling cuts the jump short, so the player never rises above y 80 before
        // landing again at 142.
        standAt(60);
        Phone.press(Phone.UP);
        top = player.posY;
        for (int i = 0; i < 40; i++) {
            Phone.frames(1, 50);
            top = Math.min(top, player.posY);
        }
        assertTrue(top > 80);
        assertEquals(142, player.posY);
    }

    @Test
    public void shotCostsCoinAndKillsEnemy() throws Exception {
        Phone.newGame();
        Actor enemy = GameState.enemies[0];
        Actor player = standAt(300);
        // With no coins FIRE launches nothing; with one coin the shot spends it, kills the first
        // enemy and leaves 8 particles.
        Phone.press(Phone.FIRE);
        Phone.frames(5, 50);
        assertEquals(0, GameState.effectCount);
        Actor.coins = 1;
        Phone.press(Phone.FIRE);
        Phone.frames(15, 50);
        assertEquals(0, Actor.coins);
        assertEquals(1, Actor.kills);
        assertEquals(3, enemy.state);
        assertFalse(enemy.visible);
        assertEquals(8, GameState.particleCount);
        assertEquals(0, player.state);
    }

    @Test
    public void shotStopsAtWall() throws Exception {
        Phone.newGame();
        standAt(150);
        Actor.coins = 1;
        Phone.press(Phone.FIRE);
        Phone.frames(3, 50);
        Actor shot = GameState.effects[0];
        // Waits up to five more frames for the shot to reach state 1, which must happen before x
        // 208 = 13 * 16 and without a kill.
        for (int i = 0; i < 5 && shot.state == 0; i++) {
            Phone.frames(1, 50);
        }
        assertEquals(1, shot.state);
        assertTrue(shot.posX < 13 * 16);
        assertEquals(0, Actor.kills);
    }

    @Test
    public void landingOnEnemyKillsIt() throws Exception {
        Phone.newGame();
        Actor enemy = GameState.enemies[0];
        standAt(enemy.posX - 13);
        // Dropped from y 100 onto the enemy, the player kills it and survives.
        player().posX = enemy.posX - 13;
        player().posY = 100;
        Phone.frames(10, 50);
        assertEquals(1, Actor.kills);
        assertEquals(3, enemy.state);
        assertTrue(player().state != 3);
    }

    @Test
    public void enemyTouchKillsAndLevelRestartsWithStartCounters() throws Exception {
        Phone.newGame();
        Actor enemy = GameState.enemies[0];
        Actor player = standAt(enemy.posX - 30);
        // Coins are raised only after the level recorded 0 as its start count, so the restart must
        // bring them back to 0.
        Actor.coins = 2;
        Phone.frames(5, 50);
        assertEquals(3, player.state);
        assertFalse(GameState.showHud);
        // Forty-five more frames (2250 ms) cover the respawn delay; the new player starts at x 24,
        // and reloadLevel stays false on this restart path.
        Phone.frames(45, 50);
        assertNotSame(player, GameState.player);
        assertEquals(0, Actor.coins);
        assertEquals(24, GameState.player.posX);
        assertTrue(GameState.showHud);
        assertFalse(GameState.reloadLevel);
    }

    @Test
    public void enemyShotKillsPlayer() throws Exception {
        Phone.newGame();
        Actor enemy = GameState.enemies[0];
        Actor player = standAt(300);
        enemy.spawnTime = SoundCanvas.lastFrameTime - 3000;
        for (int i = 0; i < 40 && player.state != 3; i++) {
            Phone.frames(1, 50);
        }
        assertEquals(3, player.state);
        assertEquals(1, GameState.effects[0].state);
        // The enemy is over 50 pixels away, so the kill came from its shot, which ended in state
        // 1.
        assertTrue(enemy.posX > player.posX + 50);
    }

    @Test
    public void pitKillsPlayer() throws Exception {
        Phone.newGame();
        // x 431 is 17 pixels left of 28 * 16 = 448; twenty frames there end in the dead state 3.
        Actor player = standAt(28 * 16 - 17);
        Phone.frames(20, 50);
        assertEquals(3, player.state);
    }

    @Test
    public void leverMovesGateOnEveryPull() throws Exception {
        Phone.newGame();
        Actor gate = GameState.platforms[2];
        Actor lever = GameState.hazards[0];
        standAt(lever.posX - 17);
        Phone.frames(10, 50);
        // The gate rests at y 144. The first pull switches to mode 10 and, within 30 frames,
        // raises the gate to 96 and returns to mode 0; each further pull moves it the other way.
        assertEquals(144, gate.posY);
        Phone.press(Phone.FIRE);
        assertEquals(10, GameState.mode);
        Phone.frames(30, 50);
        assertEquals(1, lever.state);
        assertEquals(1, lever.frame.currentFrame);
        assertEquals(96, gate.posY);
        assertEquals(0, GameState.mode);
        Phone.press(Phone.FIRE);
        Phone.frames(30, 50);
        assertEquals(0, lever.state);
        assertEquals(144, gate.posY);
        Phone.press(Phone.FIRE);
        Phone.frames(30, 50);
        assertEquals(96, gate.posY);
    }

    @Test
    public void gateBlocksPlayer() throws Exception {
        Phone.newGame();
        Actor gate = GameState.platforms[2];
        Actor player = standAt(gate.posX - 60);
        Game.display.keyPressed(Phone.RIGHT);
        Phone.frames(20, 50);
        Game.display.keyReleased(Phone.RIGHT);
        // Walking right stops 34 pixels before the gate's x.
        assertEquals(gate.posX - 34, player.posX);
    }

    @Test
    public void platformCarriesPlayer() throws Exception {
        Phone.newGame();
        Actor platform = GameState.platforms[1];
        Actor player = standAt(platform.posX);
        int offset = player.posX - platform.posX;
        Phone.frames(10, 50);
        // While riding, the player stays at floor height and keeps the same gap to the platform.
        assertEquals(142, player.posY);
        assertEquals(offset, player.posX - platform.posX);
        assertTrue(platform.posX > 736);
        // at the path's end he steps off onto the floor; the platform goes back without him
        Phone.frames(20, 50);
        Game.display.keyPressed(Phone.RIGHT);
        Phone.frames(10, 50);
        Game.display.keyReleased(Phone.RIGHT);
        Phone.frames(5, 50);
        int x = player.posX;
        // Eighty frames later the platform is back left of 780, while the player, now on the
        // floor, has not moved.
        Phone.frames(80, 50);
        assertTrue(platform.posX < 780);
        assertEquals(x, player.posX);
    }

    @Test
    public void crusherKillsPlayerInside() throws Exception {
        Phone.newGame();
        Actor crusher = GameState.platforms[3];
        Actor player = standAt(crusher.posX - 9);
        // Standing 9 pixels into the crusher's x, the player is dead within 80 frames.
        Phone.frames(80, 50);
        assertEquals(3, player.state);
    }

    @Test
    public void bouncePadLaunchesPlayerToGem() throws Exception {
        Phone.newGame();
        // From x 495 = 512 - 17, a jump rises past y 0 and collects a gem.
        Actor player = standAt(512 - 17);
        Phone.press(Phone.UP);
        int top = player.posY;
        for (int i = 0; i < 40; i++) {
            Phone.frames(1, 50);
            top = Math.min(top, player.posY);
        }
        assertTrue(top < 0);
        assertEquals(1, Actor.gems);
    }

    @Test
    public void lastGemLeadsToNextLevelThenEndScreen() throws Exception {
        Phone.newGame();
        for (int level = 1; level <= 2; level++) {
            Actor player = standAt(24);
            // Every gem is moved next to the player at y 184, its frame with it. Five frames later
            // the level-end mode 11 must be on, and 70 more pass the delay into the next level.
            for (int i = GameState.blockCount - 1; i >= 0; i--) {
                Actor block = GameState.blocks[i];
                if (block.type >> 5 == Actor.ACTOR_GEM) {
                    block.posX = player.posX + 20;
                    block.posY = 184;
                    block.frame.setPosition(block.posX, block.posY);
                }
            }
            Phone.frames(5, 50);
            assertEquals(11, GameState.mode);
            Phone.frames(70, 50);
        }
        // After level 2 the end screen lists the totals, four gems over both levels, and FIRE
        // leads back to the main menu list.
        assertEquals(1, GameState.state);
        assertEquals(ListWidget.MENU_KIND_SCROLL, GameState.menu.kind);
        assertEquals(4, Actor.gems);
        Phone.press(Phone.FIRE);
        assertEquals(ListWidget.MENU_KIND_LIST, GameState.menu.kind);
    }

    @Test
    public void nameEntryTypesWithMultiTap() throws Exception {
        Phone.mainMenu();
        Phone.press(Phone.FIRE);
        // Sixteen SOFT_RIGHT presses erase any stored name of up to 15 characters.
        for (int i = 0; i < 16; i++) {
            Phone.press(Phone.SOFT_RIGHT);
        }
        // Two taps of '2' give B. After the 1100 ms frame the next key starts a new letter, so '3'
        // gives D, and SOFT_LEFT confirms and starts level 1.
        Phone.press('2');
        Phone.press('2');
        Phone.press('#');
        Phone.frames(1, 1100);
        Phone.press('3');
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("BD", GameState.name);
        assertEquals(2, GameState.state);
    }
}
