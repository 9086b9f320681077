/*
 * Runs the game on one canvas: drawFrame first advances whatever `state` calls for (a loading
 * step, or a play frame when no menu is open) and then paints it, with any ListWidget menu painted
 * on top. While a menu exists it receives every key, and its commands come back through
 * commandAction, which switches on `screen` to open further menus, apply settings, or start,
 * continue, save and free levels. A level lives in static actor arrays with separate counts.
 * loadLevel fills them from lev.pak, play updates each kind every frame and drawPlay paints them.
 * saveGame and continueGame write and read them in the same order.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas: start-up, menus, levels and saves. Each frame drawFrame updates, then draws.
 */
class GameState extends SoundCanvas implements CommandListener {
    // 0 start-up, 1 menus, 2 playing, 9 exiting
    static int state;
    // play sub-mode: 0 play, 10 lever sequence, 11 level end
    static int mode;
    /**
     * In the lever sequence (mode 10), 0 until the lever and its platform have been triggered,
     * then 1 while the sequence waits for DELAY_BLINK to pass.
     */
    static int introStep;
    /**
     * The lever that started mode 10; its maxPos is the index in platforms of the platform it
     * drives.
     */
    static Actor focusActor;
    /**
     * Start of the current timed sequence in SoundCanvas.lastFrameTime units; play compares the
     * elapsed time against LEVEL_END_DELAY, DELAY_BLINK or RESPAWN_DELAY.
     */
    static long lastTickTime;
    // set in normal play; the player can only be hurt while it is set
    static boolean showHud;
    // no vertical camera follow during a jump
    static boolean cameraLocked;
    // the 176x192 view in level pixels
    static int cameraX;
    static int cameraY;
    /**
     * Right and bottom edges of the view in level pixels, recomputed by moveCamera together with
     * cameraX and cameraY.
     */
    static int viewRight;
    static int viewBottom;
    /**
     * Background tile layer of the loaded level, null when none is loaded; freeLevel releases it
     * together with tileSet.
     */
    static TileLayer layerBack;
    static TileSet tileSet;
    static Actor player;
    /**
     * Each actor array grows by 8 through addActor when full, so the matching count below, not the
     * array length, tells how many slots hold actors.
     */
    static Actor[] enemies = new Actor[8];
    static Actor[] platforms = new Actor[8];
    static Actor[] hazards = new Actor[8];
    static Actor[] blocks = new Actor[8];
    static Actor[] effects = new Actor[8];
    static Actor[] particles = new Actor[8];
    static int enemyCount;
    static int platformCount;
    static int hazardCount;
    static int blockCount;
    static int effectCount;
    static int particleCount;
    // 0 spinner arrow, 1 HUD icons, 2 shot impact
    static Sprite[] sprites;
    /**
     * Sheets from findFrame keyed by their Integer id; entries outlive levels, so each sheet is
     * read from the pak once per run.
     */
    static Hashtable frameCache = new Hashtable();
    /**
     * Both flags and name are stored by saveSettings and read back in the constructor.
     */
    static boolean soundEnabled = true;
    static boolean musicOn = true;
    // true when the level's actor type table must be read
    static boolean reloadLevel;
    /**
     * Number of loading steps load has started; it advances by one each frame until the main menu
     * shows.
     */
    static int loadStep;
    static String name = "";
    /**
     * Number of the current level, used as its resource id in lev.pak; play moves to the end
     * screen once it passes the number of ids in that pak.
     */
    static int level;
    // counters at the level's start, given back after a death
    static short startCoins;
    static short startGems;
    static short startKills;
    /**
     * Main menu background, taken from the first image of sheet 10 in menu.pak by loading step 1.
     */
    static Image picture;
    static Font font;
    static ListWidget menu;
    // the menu shown: 0 sound question, 1 main, 2 name, 3 options, 4 help, 5 pause, 6 end
    static int screen;

    /**
     * Reads the stored settings, then opens the sound question as a spinner preselected from the
     * stored sound setting and centred horizontally at TITLE_Y.
     */
    GameState() throws Exception {
        super(true);
        state = 0;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // a first start has no settings yet
        try {
            // Fields are read in the order saveSettings writes them: sound, music, name. If the
            // record is missing or short the exception is ignored, and the defaults or the values
            // read so far stay.
            DataInputStream in = Game.loadRecord(Constants.CONFIG_STORE);
            soundEnabled = in.readBoolean();
            musicOn = in.readBoolean();
            name = in.readUTF();
        } catch (Exception ignore) {
        }
        // Sprites must exist before showMenu, which hands sprites[0] to the menu as its scroll
        // panel.
        makeSprites();
        showMenu(0, ListWidget.MENU_KIND_SPINNER, 0, strings(1));
        // Index 0 answers yes: commandAction enables sound exactly when index 0 is chosen.
        menu.selectedIndex = soundEnabled ? 0 : 1;
        // Subtraction binds tighter than >>, so this is half the width left beside the menu, e.g.
        // (176 - 100) >> 1 = 38 for a 100-pixel menu on a 176-pixel screen.
        menu.x = Constants.SCREEN_WIDTH - menu.contentWidth >> 1;
        menu.y = Constants.TITLE_Y;
    }

    /**
     * Builds the arrow, HUD icon and 12x12 impact sprites; because findFrame caches, a repeat call
     * only makes new Sprite objects over the same sheets.
     */
    static void makeSprites() {
        sprites = new Sprite[] {
            new Sprite(findFrame(Constants.RESOURCE_801), Constants.ARROW_WIDTH, Constants.ARROW_HEIGHT),
            new Sprite(findFrame(Constants.RESOURCE_802), Constants.HUD_ICON_SIZE, Constants.HUD_ICON_SIZE),
            new Sprite(findFrame(Constants.RESOURCE_803), 12, 12)
        };
    }

    /**
     * The sheet of graphics id, read once from gr0.pak (and the paks after it), then cached.
     */
    static TileSet findFrame(int id) {
        // Hashtable keys must be objects, so the id is boxed; equal Integers find the same entry.
        Integer key = new Integer(id);
        TileSet set = (TileSet) frameCache.get(key);
        if (set == null) {
            try {
                // A sheet missing from the cache means a scan from the start of gr0.pak, chunk by
                // chunk, until the chunk id matches.
                Game.openPak("gr0.pak");
                while (Game.currentId != id) {
                    Game.nextChunk();
                }
                set = SoundCanvas.readSpriteSheet((short) id, Game.currentStream());
                Game.closePak();
                frameCache.put(key, set);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return set;
    }

    /**
     * Reads the string array stored under id in menu.pak; showMenu takes menu titles from id 7 and
     * showEnd its labels from id 8.
     */
    static String[] strings(int id) throws Exception {
        DataInputStream in = Game.seekResource("menu.pak", id);
        String[] result = Game.readStringArray(in);
        in.close();
        return result;
    }

    /**
     * Shows a menu with the title at index titleIndex of menu.pak's title array.
     */
    void showMenu(int newScreen, int kind, int titleIndex, String[] items) throws Exception {
        // The title array is read afresh for every menu and indexed by titleIndex; if that read
        // throws, the previous menu and screen remain.
        menu = new ListWidget(kind, items.length, strings(7)[titleIndex],
                ListWidget.MENU_STYLE_LEFT | ListWidget.MENU_STYLE_CX | ListWidget.MENU_STYLE_CY
                | ListWidget.MENU_STYLE_SOLID | ListWidget.MENU_STYLE_FRAME
                | ListWidget.MENU_STYLE_SOFTKEY, font, Constants.COLOR_TEAL,
                Constants.COLOR_WHITE, Constants.COLOR_WHITE, Constants.COLOR_GRAY);
        menu.scrollPanel = sprites[0];
        for (int i = 0; i < items.length; i++) {
            menu.addItem(items[i]);
        }
        // layout computes contentHeight, so the height cap below must follow it.
        menu.layout();
        // long texts scroll within a box that leaves room for the soft keys
        if (menu.contentHeight > 160) {
            menu.contentHeight = 160;
        }
        // Routes the menu's OK and other commands to commandAction, which reads screen to know
        // what was answered.
        menu.listener = this;
        screen = newScreen;
    }

    /**
     * Setting state 1 stops drawFrame from running load or play; the background is the picture
     * read by the second loading step.
     */
    void showMainMenu() throws Exception {
        state = 1;
        showMenu(1, ListWidget.MENU_KIND_LIST, 5, strings(2));
        menu.background = picture;
        SoundCanvas.updateSound();
    }

    /**
     * Checkbox 0 is sound and 1 is music, opened with the current values so commandAction can
     * store them unchanged or toggled.
     */
    void showOptions() throws Exception {
        showMenu(3, ListWidget.MENU_KIND_CHECKBOX, 2, strings(4));
        menu.checked[0] = soundEnabled;
        menu.checked[1] = musicOn;
    }

    public void commandAction(Command command, Displayable displayable) {
        // Only OK counts as acceptance; any other command type backs out where a case checks ok.
        boolean ok = command.getCommandType() == Command.OK;
        // Read before the switch because several branches replace menu with a new one.
        int index = menu.selectedIndex;
        try {
            switch (screen) {
            case 0: // sound question; music follows the answer
                if (ok) {
                    // Answering no switches music off as well, while yes keeps the stored music
                    // choice. Dropping the menu lets drawFrame start the loading steps, which run
                    // only while state is 0 and menu is null.
                    musicOn &= index == 0;
                    menu = null;
                    Game.setSoundEnabled(index == 0);
                }
                break;
            case 1: // main menu: New game, Continue, Options, Help, Exit
                if (!ok) {
                    break;
                }
                if (index == 0) {
                    // Name entry prefilled with the stored name; keyChars supplies the letters for
                    // the keypad.
                    showMenu(2, ListWidget.MENU_KIND_INPUT, 1, new String[] {name});
                    menu.keyChars = strings(6);
                    // room for the 15 characters typeKey allows
                    menu.contentWidth = Constants.TEXT_WIDTH;
                } else if (index == 1) {
                    try {
                        continueGame();
                    } catch (Exception noSave) {
                        // the main menu stays
                    }
                } else if (index == 2) {
                    showOptions();
                } else if (index == 3) {
                    showMenu(4, ListWidget.MENU_KIND_SCROLL, 3, strings(5));
                    // room for the lines beside the scroll bar
                    menu.contentWidth = Constants.TEXT_WIDTH;
                } else {
                    // The frame thread is stopped before the MIDlet exits, so no further frame
                    // runs.
                    stopThread();
                    Game.exit();
                }
                break;
            case 2: // name entry, then level 1
                // This case ignores ok, so any command confirms the name. Counters are zeroed
                // before loadLevel so that the reload branch records zero as the start counters.
                name = menu.items[0];
                Actor.coins = Actor.gems = Actor.kills = 0;
                level = 1;
                reloadLevel = true;
                loadLevel();
                break;
            case 3: // options apply at once and are kept
                // On OK the choices take effect and are stored, but the options menu stays open.
                // Only another command leaves it, back to pause during play or to the main menu
                // otherwise.
                if (ok) {
                    musicOn = menu.checked[1];
                    Game.setSoundEnabled(menu.checked[0]);
                    SoundCanvas.updateSound();
                    saveSettings();
                } else if (state == 2) {
                    showMenu(5, ListWidget.MENU_KIND_LIST, 6, strings(3));
                } else {
                    showMainMenu();
                }
                break;
            case 5: // pause: Resume, Save, Options, Main menu
                // Dropping the menu resumes play, since drawFrame runs play only while menu is
                // null. Save keeps the pause menu open.
                if (!ok || index == 0) {
                    menu = null;
                } else if (index == 1) {
                    saveGame();
                } else if (index == 2) {
                    showOptions();
                } else {
                    // The level is freed before leaving, so its actors and tiles are released and
                    // the counts reset.
                    freeLevel();
                    showMainMenu();
                }
                break;
            // Help (4) and end (6) screens return to the main menu on any command.
            default: // help and end screens
                showMainMenu();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field order here must match the reads in the constructor.
     */
    static void saveSettings() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(soundEnabled);
        out.writeBoolean(musicOn);
        out.writeUTF(name);
        Game.saveRecord(Constants.CONFIG_STORE, bytes);
    }

    /**
     * The level number, then each actor's state; the blocks left are written as readActor reads
     * them, so taken coins and gems stay gone.
     */
    static void saveGame() throws Exception {
        // Only the block count is written. Enemy, platform and hazard counts come back from the
        // level file when continueGame reloads it, and their states are read into the same slots
        // in the same order.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(level);
        player.saveState(out);
        saveActors(out, enemies, enemyCount);
        saveActors(out, platforms, platformCount);
        saveActors(out, hazards, hazardCount);
        out.writeShort(blockCount);
        saveActors(out, blocks, blockCount);
        Game.saveRecord(Constants.SAVE_STORE, bytes);
    }

    /**
     * Writes actors 0..count-1 in array order; loadActors depends on that order.
     */
    static void saveActors(DataOutputStream out, Actor[] actors, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            actors[i].saveState(out);
        }
    }

    /**
     * Needs the array already filled by loadLevel with at least count actors; each one overwrites
     * its own state from the stream.
     */
    static void loadActors(DataInputStream in, Actor[] actors, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            actors[i].loadState(in);
        }
    }

    /**
     * With no save loadRecord throws, and the main menu stays.
     */
    static void continueGame() throws Exception {
        // The level is loaded first so the layer and every actor exist, then the saved states
        // replace the fresh ones.
        DataInputStream in = Game.loadRecord(Constants.SAVE_STORE);
        level = in.readShort();
        reloadLevel = true;
        loadLevel();
        player.loadState(in);
        loadActors(in, enemies, enemyCount);
        loadActors(in, platforms, platformCount);
        loadActors(in, hazards, hazardCount);
        // The level's own blocks are dropped and replaced by the saved list, so collected coins
        // and gems are not recreated; addActor grows the array if the save holds more than fit.
        Game.clearArray(blocks, 2);
        blockCount = in.readShort();
        for (int i = 0; i < blockCount; i++) {
            blocks = addActor(blocks, i, Actor.readActor(in));
        }
        in.close();
        // Start counters are taken again once the save has been read, so a later death restores
        // the counters as they stand after continuing.
        startCoins = Actor.coins;
        startGems = Actor.gems;
        startKills = Actor.kills;
    }

    /**
     * Releases everything a level holds and zeroes all six counts; with no level loaded the null
     * checks skip the player and the layer. Arrays keep any length addActor gave them.
     */
    static void freeLevel() {
        if (player != null) {
            player.dispose();
            player = null;
        }
        Game.clearArray(enemies, 2);
        Game.clearArray(platforms, 2);
        Game.clearArray(hazards, 2);
        Game.clearArray(blocks, 2);
        Game.clearArray(effects, 2);
        Game.clearArray(particles, 2);
        enemyCount = platformCount = hazardCount = blockCount = effectCount = particleCount = 0;
        if (layerBack != null) {
            layerBack.release();
            // tileSet is released under layerBack's check because loadLevel creates both together.
            tileSet.release();
            layerBack = null;
        }
    }

    /**
     * Reads level `level` from lev.pak into the layer and the actor arrays and starts play. A
     * restart after a death (reloadLevel false) keeps the type table and gives back the counters
     * of the level's start.
     */
    static void loadLevel() throws Exception {
        // freeLevel runs first, so a restart or the next level starts from empty arrays and zero
        // counts.
        freeLevel();
        if (reloadLevel) {
            Actor.clearActorTable();
            startCoins = Actor.coins;
            startGems = Actor.gems;
            startKills = Actor.kills;
        } else {
            Actor.coins = startCoins;
            Actor.gems = startGems;
            Actor.kills = startKills;
        }
        // Level record layout: tile sheet id in gr.pak, two shorts passed in argument order to
        // TileLayer, the cell data, the actor type table, then an actor count followed by the
        // actors.
        DataInputStream in = Game.seekResource("lev.pak", level);
        short tileId = in.readShort();
        DataInputStream tiles = Game.seekResource("gr.pak", tileId);
        tileSet = SoundCanvas.readSpriteSheet(tileId, tiles);
        tiles.close();
        layerBack = new TileLayer(in.readShort(), in.readShort(), tileSet, tileSet.width,
                tileSet.height);
        Game.readFully(in, layerBack.cells, 0, layerBack.cells.length);
        Actor.loadActorTable(in);
        makeSprites();
        for (int n = in.readShort(); n > 0; n--) {
            Actor actor = Actor.readActor(in);
            // The kind sits above the low five bits of type: a type of 70 gives 70 >> 5 = 2, a
            // bounce pad. Any kind not matched here lands in platforms and is updated by
            // updateMovement.
            switch (actor.type >> 5) {
            case Actor.ACTOR_PLAYER:
                player = actor;
                break;
            case Actor.ACTOR_ENEMY:
                enemies = addActor(enemies, enemyCount++, actor);
                break;
            // Levers go to hazards, where play updates them with updateVisibility.
            case Actor.ACTOR_LEVER:
                hazards = addActor(hazards, hazardCount++, actor);
                break;
            case 2: // bounce pad
            case Actor.ACTOR_COIN:
            case Actor.ACTOR_GEM:
                // Pads, coins and gems share blocks, the only array that saveGame stores with its
                // own count.
                blocks = addActor(blocks, blockCount++, actor);
                break;
            default:
                platforms = addActor(platforms, platformCount++, actor);
                break;
            }
        }
        in.close();
        // Play starts in mode 0 with the HUD on, so the player can be hurt, and with the camera
        // unlocked; clearing menu lets drawFrame run play on the next frame.
        SoundCanvas.resetBuffer();
        state = 2;
        mode = 0;
        showHud = true;
        cameraLocked = false;
        menu = null;
        SoundCanvas.stopSound(SoundCanvas.SOUND_INTRO);
        // Places the camera on the player now, so the first frame of the level draws at the right
        // spot.
        moveCamera();
    }

    /**
     * Stores actor at index count and returns the array, or a new one 8 slots larger when full (a
     * ninth enemy turns 8 slots into 16). Callers must keep the returned array and raise their
     * count themselves.
     */
    static Actor[] addActor(Actor[] actors, int count, Actor actor) {
        if (count == actors.length) {
            Actor[] grown = new Actor[count + 8];
            System.arraycopy(actors, 0, grown, 0, count);
            actors = grown;
        }
        actors[count] = actor;
        return actors;
    }

    /**
     * Searches from the end, shifts the later actors down one to keep their order, clears the
     * freed last slot and returns the new count. An actor not found leaves count unchanged. play
     * walks the arrays from the end, so a removal at i during such a loop only moves actors
     * already visited.
     */
    static int removeActor(Actor[] actors, int count, Actor actor) {
        for (int i = count - 1; i >= 0; i--) {
            if (actors[i] == actor) {
                System.arraycopy(actors, i + 1, actors, i, count - i - 1);
                actors[--count] = null;
                break;
            }
        }
        return count;
    }

    /**
     * Centres the view on the player, limited to the level. With a 176-pixel view, a 34-pixel-wide
     * player at x 150 gives 150 + 17 - 88 = 79, and at x 10 the result -61 is clamped to 0.
     */
    static void moveCamera() {
        cameraX = clamp(player.posX + (player.width >> 1) - (Constants.VIEW_WIDTH >> 1),
                layerBack.pixelWidth - Constants.VIEW_WIDTH);
        // During a jump cameraLocked keeps cameraY where it was, so only the horizontal scroll
        // follows.
        if (!cameraLocked) {
            cameraY = clamp(player.posY + (player.height >> 1) - (Constants.VIEW_HEIGHT >> 1),
                    layerBack.pixelHeight - Constants.VIEW_HEIGHT);
        }
        viewRight = cameraX + Constants.VIEW_WIDTH;
        viewBottom = cameraY + Constants.VIEW_HEIGHT;
    }

    /**
     * Checks max first: when the layer is smaller than the view, max is negative and is returned
     * as it is.
     */
    static int clamp(int value, int max) {
        return value > max ? max : value < 0 ? 0 : value;
    }

    /**
     * One frame of play: the lever, death and level-end sequences, every actor by kind, the
     * camera.
     */
    void play() throws Exception {
        // Level end: nothing updates until LEVEL_END_DELAY has passed, then the next level loads
        // or, past the last id in lev.pak, the end screen shows. With two levels, finishing level
        // 2 makes level 3 > 2.
        if (mode == 11) {
            if (SoundCanvas.lastFrameTime - lastTickTime > Constants.LEVEL_END_DELAY) {
                level++;
                if (level > ((short[]) Game.idTables.get("/lev.pak")).length) {
                    showEnd();
                } else {
                    reloadLevel = true;
                    loadLevel();
                }
            }
            return;
        }
        // Lever sequence: the player is not updated and the HUD is hidden, so it cannot be hurt,
        // while every other actor keeps moving.
        if (mode == 10) {
            showHud = false;
            if (introStep == 0) {
                // On its first frame the lever toggles and sends its platform an event chosen by
                // the lever's state after the toggle.
                focusActor.toggleAnim();
                platforms[focusActor.maxPos].handleEvent(focusActor.state == 0 ? 0 : 4);
                introStep = 1;
            } else if (SoundCanvas.lastFrameTime - lastTickTime > Constants.DELAY_BLINK) {
                mode = 0;
                showHud = true;
            }
        } else {
            // Player state 3 is the dead state. The HUD goes off so nothing hurts the player
            // again, and after RESPAWN_DELAY the level restarts with reloadLevel false, which
            // gives back the level's start counters.
            if (player.state == 3) {
                showHud = false;
                if (SoundCanvas.lastFrameTime - lastTickTime > Constants.RESPAWN_DELAY) {
                    reloadLevel = false;
                    loadLevel();
                    // loadLevel replaced every array, so the rest of this frame is skipped.
                    return;
                }
            }
            player.update();
        }
        for (int i = enemyCount - 1; i >= 0; i--) {
            enemies[i].updateEnemy();
        }
        for (int i = platformCount - 1; i >= 0; i--) {
            platforms[i].updateMovement();
        }
        for (int i = hazardCount - 1; i >= 0; i--) {
            hazards[i].updateVisibility();
        }
        boolean gemLeft = false;
        // Collected items leave blocks during this loop, so gems are counted only in a second pass
        // over what remains.
        for (int i = blockCount - 1; i >= 0; i--) {
            Actor block = blocks[i];
            if (block.type >> 5 == 2) {
                block.updateBouncePad();
            } else {
                block.collectItem();
            }
        }
        for (int i = blockCount - 1; i >= 0; i--) {
            gemLeft |= blocks[i].type >> 5 == Actor.ACTOR_GEM;
        }
        for (int i = effectCount - 1; i >= 0; i--) {
            effects[i].updateProjectile();
        }
        for (int i = particleCount - 1; i >= 0; i--) {
            particles[i].updateParticle();
        }
        moveCamera();
        // The level ends when no gem is left, but not during the lever sequence or while the
        // player is dead; the HUD goes off and the delay counts from this frame.
        if (!gemLeft && mode == 0 && player.state != 3) {
            mode = 11;
            showHud = false;
            lastTickTime = SoundCanvas.lastFrameTime;
            if (soundEnabled) {
                SoundCanvas.playSound(6);
            }
        }
    }

    /**
     * Frees the level and shows the name with the coin, gem and kill totals as a scrolling screen;
     * state 1 stops drawFrame from running play.
     */
    void showEnd() throws Exception {
        freeLevel();
        state = 1;
        String[] labels = strings(8);
        showMenu(6, ListWidget.MENU_KIND_SCROLL, 4, new String[] {name,
                labels[0] + " " + Actor.coins, labels[1] + " " + Actor.gems,
                labels[2] + " " + Actor.kills});
        SoundCanvas.updateSound();
    }

    void drawFrame(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        try {
            // Loading steps run only after the sound question has been answered and its menu
            // dropped.
            if (state == 0 && menu == null) {
                load(g);
            } else if (state == 2) {
                // An open menu pauses play, but the level is still drawn under it.
                if (menu == null) {
                    play();
                }
                // play may have ended the game through showEnd, which frees the level, so state is
                // checked again before drawing.
                if (state == 2) {
                    drawPlay(g);
                }
            }
            if (menu != null) {
                // Only the sound question gets its title drawn here, one line above the menu.
                if (screen == 0) {
                    g.setColor(Constants.COLOR_WHITE);
                    g.drawString(menu.title, Constants.SCREEN_WIDTH >> 1,
                            menu.y - Constants.LINE_HEIGHT, Graphics.TOP | Graphics.HCENTER);
                }
                menu.paint(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One loading step a frame after the sound question, under a progress bar, then the main menu.
     */
    void load(Graphics g) throws Exception {
        // loadStep++ picks the step and then counts it. After step 0 the bar is 136 * 1 / 3 = 45
        // pixels wide and after step 1 it is 90. Step 2 opens the main menu and returns before
        // drawing the bar.
        switch (loadStep++) {
        case 0:
            findFrame(800);
            break;
        case 1:
            DataInputStream in = Game.seekResource("menu.pak", 10);
            picture = SoundCanvas.readSpriteSheet((short) 10, in).images[0];
            in.close();
            break;
        default:
            SoundCanvas.resetBuffer();
            showMainMenu();
            return;
        }
        g.setColor(Constants.COLOR_WHITE);
        g.drawRect(20, Constants.TITLE_Y, 136, 8);
        g.fillRect(20, Constants.TITLE_Y, 136 * loadStep / 3, 8);
    }

    void drawPlay(Graphics g) {
        // Clips to the view and shifts the origin by the camera so actors paint at level
        // coordinates; both are undone before the HUD.
        g.setClip(0, 0, Constants.VIEW_WIDTH, Constants.VIEW_HEIGHT);
        g.translate(-cameraX, -cameraY);
        // Painted back to front: tiles, platforms, hazards, blocks, enemies, shots and particles,
        // with the player last, on top.
        layerBack.paint(g);
        drawActors(g, platforms, platformCount);
        drawActors(g, hazards, hazardCount);
        drawActors(g, blocks, blockCount);
        // Enemies paint themselves instead of having their frame painted.
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].visible) {
                enemies[i].paint(g);
            }
        }
        drawActors(g, effects, effectCount);
        drawActors(g, particles, particleCount);
        // The player is drawn without a visible check.
        player.frame.paint(g);
        g.translate(cameraX, cameraY);
        g.setClip(0, 0, getWidth(), getHeight());
        // HUD below the view: coins, gems, kills
        g.setFont(font);
        short[] counters = {Actor.coins, Actor.gems, Actor.kills};
        // Icons and numbers sit in columns 58 pixels apart, icons at x 4, 62, 120 and numbers 12
        // pixels to their right at 16, 74, 132; sprite frame i is the icon for counter i.
        for (int i = 0; i < 3; i++) {
            Sprite icon = sprites[1];
            icon.setCurrentFrame(i);
            icon.setPosition(4 + 58 * i, Constants.VIEW_HEIGHT + 4);
            icon.paint(g);
            g.setColor(Constants.COLOR_WHITE);
            g.drawString("" + counters[i], 16 + 58 * i, Constants.VIEW_HEIGHT + 2,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Paints the frames of visible actors only, in array order.
     */
    static void drawActors(Graphics g, Actor[] actors, int count) {
        for (int i = 0; i < count; i++) {
            if (actors[i].visible) {
                actors[i].frame.paint(g);
            }
        }
    }

    protected void keyPressed(int keyCode) {
        int key = SoundCanvas.mapKey(keyCode);
        // With a menu open every key goes to it; outside play keys are ignored.
        if (menu != null) {
            menu.keyPressed(key);
            return;
        }
        if (state != 2) {
            return;
        }
        // Mapped keys 1 and 2 open the pause menu instead of moving the player.
        if (key == 1 || key == 2) {
            try {
                showMenu(5, ListWidget.MENU_KIND_LIST, 6, strings(3));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // the player acts from the ground in normal play; in the air the keys only steer
        boolean acts = mode == 0 && (player.state == 0 || player.state == 1 || player.state == 8);
        // Each action answers both a mapped direction code and its digit key ('4', '6', '2', '5').
        // Direction flags are set even when acts is false, so a held key can steer in the air, but
        // the state change needs acts.
        switch (key) {
        case 5:
        case '4':
            Actor.leftKey = true;
            if (acts) {
                player.setState(10);
            }
            break;
        case 6:
        case '6':
            Actor.rightKey = true;
            if (acts) {
                player.setState(9);
            }
            break;
        case 3:
        case '2':
            Actor.upKey = true;
            if (acts) {
                player.setState(5);
            }
            break;
        case 7:
        case '5':
            if (acts) {
                player.setState(4);
            }
            break;
        }
    }

    /**
     * Clears the held-direction flag; releasing up or any other key ends here.
     */
    protected void keyReleased(int keyCode) {
        switch (SoundCanvas.mapKey(keyCode)) {
        case 5:
        case '4':
            Actor.leftKey = false;
            break;
        case 6:
        case '6':
            Actor.rightKey = false;
            break;
        case 3:
        case '2':
            Actor.upKey = false;
            return;
        default:
            return;
        }
        // releasing a direction stops the walk at the next grid step
        if (player != null && player.state == 1 && menu == null) {
            // Only a walking player (state 1) is switched; the null check covers releases when no
            // level is loaded.
            player.setState(8);
        }
    }
}
