import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless phone, loaded by the system class loader so
 * tests share its statics, stops its frame thread and runs frames and keys by hand.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7;
    static Graphics graphics;

    static GameState start() throws Exception {
        if (Game.display == null) {
            Headless.main(new String[] {"--appclassloader", "system", "Game"});
            for (int i = 0; i < 200 && Game.display == null; i++) {
                Thread.sleep(50);
            }
            Game.display.stopThread();
            Thread.sleep(200);
            graphics = Image.createImage(176, 220).getGraphics();
        }
        return Game.display;
    }

    /** A new start of the MIDlet, as the phone makes it: the sound question shows. */
    static GameState restart() throws Exception {
        start();
        new Game();
        Game.display.stopThread();
        Thread.sleep(100);
        return Game.display;
    }

    /** A new start answered with sound on, through the loading steps into the main menu. */
    static void mainMenu() throws Exception {
        restart();
        GameState.menu.selectedIndex = 0;
        press(FIRE);
        frames(5, 50);
    }

    /** From the main menu: New game, the name confirmed, level 1 shown. */
    static void newGame() throws Exception {
        mainMenu();
        press(FIRE);
        press(SOFT_LEFT);
        frames(1, 50);
    }

    /** Runs frames of ms milliseconds each. */
    static void frames(int count, int ms) {
        for (int i = 0; i < count; i++) {
            SoundCanvas.lastFrameTime += ms;
            Game.display.drawFrame(graphics);
        }
    }

    static void press(int keyCode) {
        Game.display.keyPressed(keyCode);
        Game.display.keyReleased(keyCode);
    }
}
