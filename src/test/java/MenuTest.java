/*
 * Drives the game through the Phone harness with key presses and hand-run frames to check the
 * menus end to end: save and continue, continue without a save, pause, options, help and exit. The
 * game keeps its state in statics shared by all tests, so each test begins with Phone.newGame,
 * Phone.mainMenu or Phone.restart. Menu items are reached by counting UP and DOWN presses from the
 * first item, with FIRE choosing and the soft keys as the menu's commands.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest {
    @Test
    public void saveThenContinueRestoresTheGame() throws Exception {
        // Builds a game worth saving (a coin taken, the lever pulled, the first enemy put in phase
        // 3), then notes the positions that continuing must bring back.
        Phone.newGame();
        PlayTest.standAt(60);
        Phone.frames(4, 50);
        assertEquals(1, Actor.coins);
        Actor lever = GameState.hazards[0];
        PlayTest.standAt(lever.posX - 17);
        Phone.press(Phone.FIRE);
        Phone.frames(10, 50);
        GameState.enemies[0].setPhase(3);
        Phone.frames(1, 50);
        Actor player = GameState.player;
        int x = player.posX;
        int platformY = GameState.platforms[0].movePos;
        int gateY = GameState.platforms[2].posY;

        // Pause, Save (item 1), then Main menu (item 3) from the same pause menu, then Continue
        // (item 1) in the main menu.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.state);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);

        assertEquals(2, GameState.state);
        // A new player object shows the level was reloaded, not resumed.
        assertTrue(player != GameState.player);
        assertEquals(x, GameState.player.posX);
        assertEquals(1, Actor.coins);
        // Level 1 starts with 7 blocks; the coin taken earlier stays gone.
        assertEquals(6, GameState.blockCount);
        assertEquals(3, GameState.enemies[0].state);
        assertFalse(GameState.enemies[0].visible);
        assertEquals(1, GameState.hazards[0].state);
        assertEquals(platformY, GameState.platforms[0].movePos);
        assertEquals(gateY, GameState.platforms[2].posY);
    }

    @Test
    public void continueWithoutSaveStaysInMainMenu() throws Exception {
        try {
            // With no save store, loadRecord throws inside continueGame.
            RecordStore.deleteRecordStore(Constants.SAVE_STORE);
        } catch (Exception noSave) {
        }
        Phone.mainMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.state);
        assertEquals(1, GameState.screen);
    }

    @Test
    public void pauseFreezesPlayUntilResumed() throws Exception {
        Phone.newGame();
        Actor platform = GameState.platforms[1];
        // The pause menu has four items; while it is open, ten frames leave the moving platform
        // where it was, and the other soft key closes it.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, GameState.menu.itemCount);
        int x = platform.posX;
        Phone.frames(10, 50);
        assertEquals(x, platform.posX);
        Phone.press(Phone.SOFT_RIGHT);
        assertNull(GameState.menu);
        Phone.frames(10, 50);
        assertTrue(platform.posX > x);
    }

    @Test
    public void optionsActAtOnceAndSurviveANewStart() throws Exception {
        Phone.mainMenu();
        boolean music = GameState.musicOn;
        GameState.name = "Ann";
        // Options is item 2; FIRE on item 1 flips Music and applies it at once.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(!music, GameState.musicOn);
        assertTrue(GameState.soundEnabled);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, GameState.screen);

        // The statics are reset by hand, so only the stored record can bring the values back after
        // the restart.
        GameState.musicOn = music;
        GameState.name = "";
        Phone.restart();
        assertEquals(!music, GameState.musicOn);
        assertEquals("Ann", GameState.name);

        // Sound off silences the music too, though Music stays checked
        Phone.mainMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Music is forced on before FIRE on item 0 turns sound off.
        GameState.menu.checked[1] = true;
        Phone.press(Phone.FIRE);
        assertFalse(GameState.soundEnabled);
        assertNull(SoundCanvas.currentSound);
    }

    @Test
    public void helpScrollStopsAtItsLastPage() throws Exception {
        Phone.mainMenu();
        // Two UPs from New game wrap round to Help, item 3.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        ListWidget help = GameState.menu;
        assertEquals(ListWidget.MENU_KIND_SCROLL, help.kind);
        Phone.frames(1, 50);
        assertTrue(help.visibleCount < help.itemCount);
        // Thirty presses go past the end; topIndex must stop where the last page fills the box.
        for (int i = 0; i < 30; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(help.itemCount - help.visibleCount, help.topIndex);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, GameState.screen);
    }

    @Test
    public void exitSavesSettingsAndEndsTheMidlet() throws Exception {
        Phone.mainMenu();
        GameState.name = "Exit";
        // One UP wraps to Exit; the stored settings then hold the name set just before.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(9, GameState.state);
        assertNull(Game.instance);
        DataInputStream settings = Game.loadRecord(Constants.CONFIG_STORE);
        settings.readBoolean();
        settings.readBoolean();
        assertEquals("Exit", settings.readUTF());
    }
}
