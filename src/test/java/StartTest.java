/*
 * Drives the game through the Phone helper, which restarts or starts it, presses keys and runs
 * frames, then checks the shared static GameState. The tests cover the sound question leading
 * through loading to the main menu, menu cursor wrapping, and the mirrored frames of a sprite
 * sheet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundAnswerLeadsThroughLoadingToMainMenu() throws Exception {
        Phone.restart();
        assertEquals(0, GameState.state);
        assertEquals(ListWidget.MENU_KIND_SPINNER, GameState.menu.kind);
        // From index 0, DOWN selects the second entry; the asserts below show that FIRE there
        // turns off both sound and music.
        GameState.menu.selectedIndex = 0;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertFalse(GameState.soundEnabled);
        assertFalse(GameState.musicOn);
        Phone.frames(1, 50);
        assertEquals(1, GameState.loadStep);
        assertEquals(0, GameState.state);
        Phone.frames(4, 50);
        assertEquals(1, GameState.state);
        assertEquals(ListWidget.MENU_KIND_LIST, GameState.menu.kind);
        assertNotNull(GameState.menu.background);
    }

    @Test
    public void mainMenuMovesAndWraps() throws Exception {
        Phone.mainMenu();
        assertTrue(GameState.soundEnabled);
        ListWidget menu = GameState.menu;
        Phone.frames(1, 50);
        // UP from index 0 wraps to 4, the last entry, and DOWN from there wraps back to 0.
        Phone.press(Phone.UP);
        assertEquals(4, menu.selectedIndex);
        Phone.press(Phone.DOWN);
        assertEquals(0, menu.selectedIndex);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Two DOWNs reach index 2, and FIRE there opens a checkbox menu.
        Phone.press(Phone.FIRE);
        assertEquals(ListWidget.MENU_KIND_CHECKBOX, GameState.menu.kind);
    }

    @Test
    public void sheetGivesImagesAndMirroredCopies() throws Exception {
        Phone.start();
        TileSet player = GameState.findFrame(1024);
        assertEquals(4, player.images.length);
        assertEquals(18, player.images[3].getWidth());
        assertEquals(39, player.images[3].getHeight());
        assertEquals(17, player.offsetX[1]);
        // Frame 3 mirrors frame 1 about the 50-wide sheet: 50 - 17 - 18 = 15, while its y offset
        // of 11 stays the same.
        assertEquals(50 - 17 - 18, player.offsetX[3]);
        assertEquals(11, player.offsetY[3]);
    }
}
