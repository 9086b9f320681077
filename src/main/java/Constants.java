/**
 * Holds the program's shared numeric and string settings as package-private static final fields,
 * with no methods and no state that changes. Each field is a primitive or String set from a
 * literal, so it is a compile-time constant that javac copies into every class that reads it. A
 * changed value therefore only takes effect in classes recompiled after the change. Most groups
 * count 0, 1, 2 upward and serve as codes, while the FLAG groups are single bits that can be OR-ed
 * into one int.
 */
class Constants {
    static final int PAGE_0 = 0;
    static final int PAGE_1 = 1;
    static final int PAGE_2 = 2;
    static final int PAGE_3 = 3;
    static final int PAGE_5 = 5;
    static final int PAGE_6 = 6;
    static final int PAGE_7 = 7;
    static final int PAGE_8 = 8;
    static final int PAGE_9 = 9;
    static final int PAGE_10 = 10;
    static final int PAGE_11 = 11;
    static final int PAGE_12 = 12;
    static final int PAGE_13 = 13;
    /**
     * Because these switches are compile-time false, a test such as if (DEBUG_MODE) is constant,
     * and javac leaves the guarded code out of the class file; turning one on means recompiling
     * each class that reads it.
     */
    static final boolean DEBUG_MODE = false;
    static final boolean SHOW_FPS = false;
    static final int DEBUG_LEVEL = 5;
    static final boolean DEMO_MODE = false;
    static final int BUFFER_SIZE = 8192;
    static final int BUFFER_OFFSET = 0;
    static final boolean CHEAT_MODE = false;
    /**
     * CANVAS_WIDTH and CANVAS_HEIGHT repeat this 176 by 208 pair as separate fields, so a new
     * screen size has to be set in both places.
     */
    static final int SCREEN_WIDTH = 176;
    static final int SCREEN_HEIGHT = 208;
    /**
     * The view keeps the full 176-pixel width but is 192 high, 16 pixels less than the 208-pixel
     * screen; MENU_BOTTOM holds the same 192.
     */
    static final int VIEW_WIDTH = 176;
    static final int VIEW_HEIGHT = 192;
    /**
     * Game builds its pak paths by adding a literal "/" in the same way, which makes
     * Class.getResourceAsStream resolve them from the root of the application JAR rather than from
     * a package.
     */
    static final String PATH_PREFIX = "/";
    static final int VIEW_X = 0;
    static final int VIEW_Y = 0;
    static final int LAYER_0 = 0;
    static final int LAYER_1 = 1;
    static final int LAYER_2 = 2;
    static final int LAYER_3 = 3;
    static final int LAYER_4 = 4;
    static final int LAYER_5 = 5;
    static final int LAYER_6 = 6;
    static final int LAYER_7 = 7;
    static final int HUD_X = 0;
    static final int HUD_HEIGHT = 12;
    static final int HUD_ICON_SIZE = 8;
    static final int FONT_HEIGHT = 12;
    static final int LINE_HEIGHT = 18;
    static final int LINE_SPACING = 19;
    /**
     * 168 is the 176-pixel screen width less BORDER_X on each side: 176 - 2 * 4.
     */
    static final int TEXT_WIDTH = 168;
    static final int TEXT_BOTTOM = 176;
    /**
     * TILE_SIZE and CELL_SIZE are both 16 but are separate fields, so editing one leaves code that
     * reads the other unchanged.
     */
    static final int TILE_SIZE = 16;
    static final int MENU_TOP = 0;
    static final int MENU_BOTTOM = 192;
    static final int MENU_PADDING = 2;
    static final int TITLE_X = 45;
    static final int TITLE_Y = 97;
    static final int TITLE_WIDTH = 166;
    static final int TITLE_HEIGHT = 50;
    static final int ARROW_WIDTH = 17;
    static final int ARROW_HEIGHT = 9;
    static final int ARROW_X = 16;
    static final int ARROW_Y = 41;
    static final int BORDER_X = 4;
    static final int BORDER_Y = 4;
    static final int ALIGN_0 = 0;
    static final int ALIGN_1 = 1;
    static final int ALIGN_2 = 2;
    /**
     * Same value as ALIGN_2, so the two cannot be told apart, and Java rejects both as case labels
     * in one switch; the same holds for STATE_5_ALT, ACTION_9_ALT, EVENT_9_ALT and STAGE_4_ALT.
     */
    static final int ALIGN_2_ALT = 2;
    static final int ALIGN_3 = 3;
    static final int STATE_0 = 0;
    static final int STATE_1 = 1;
    static final int STATE_2 = 2;
    static final int STATE_3 = 3;
    static final int STATE_4 = 4;
    static final int STATE_5 = 5;
    static final int STATE_5_ALT = 5;
    static final int STATE_6 = 6;
    static final int STATE_7 = 7;
    static final int STATE_8 = 8;
    static final int STATE_9 = 9;
    static final int ACTION_0 = 0;
    static final int ACTION_1 = 1;
    static final int ACTION_2 = 2;
    static final int ACTION_3 = 3;
    static final int ACTION_4 = 4;
    static final int ACTION_5 = 5;
    static final int ACTION_6 = 6;
    static final int ACTION_7 = 7;
    static final int ACTION_8 = 8;
    static final int ACTION_9 = 9;
    static final int ACTION_9_ALT = 9;
    static final int ACTION_10 = 10;
    static final int ACTION_11 = 11;
    static final int ACTION_12 = 12;
    static final int ACTION_13 = 13;
    static final int ACTION_14 = 14;
    static final int ACTION_15 = 15;
    static final int ACTION_16 = 16;
    static final int ACTION_17 = 17;
    /**
     * Each ROW_OFFSET_n equals n * ROW_OFFSET_STEP, for example ROW_OFFSET_3 = 3 * 32 = 96; all
     * eleven are literals, so a new step means editing each by hand.
     */
    static final int ROW_OFFSET_STEP = 32;
    static final int ROW_OFFSET_0 = 0;
    static final int ROW_OFFSET_1 = 32;
    static final int ROW_OFFSET_2 = 64;
    static final int ROW_OFFSET_3 = 96;
    static final int ROW_OFFSET_4 = 128;
    static final int ROW_OFFSET_5 = 160;
    static final int ROW_OFFSET_6 = 192;
    static final int ROW_OFFSET_7 = 224;
    static final int ROW_OFFSET_8 = 256;
    static final int ROW_OFFSET_9 = 288;
    static final int ROW_OFFSET_10 = 320;
    static final int ITEM_0 = 0;
    static final int ITEM_1 = 1;
    static final int ITEM_2 = 2;
    static final int ITEM_3 = 3;
    static final int ITEM_4 = 4;
    static final int ITEM_5 = 5;
    static final int ITEM_6 = 6;
    static final int ITEM_7 = 7;
    static final int ITEM_8 = 8;
    static final int ITEM_9 = 9;
    static final int ITEM_10 = 10;
    static final int DELAY_LONG = 3000;
    static final int KIND_0 = 0;
    static final int KIND_1 = 1;
    static final int KIND_2 = 2;
    static final int KIND_3 = 3;
    static final int KIND_5 = 5;
    /**
     * Ten single bits, bits 0 to 9; all of them OR-ed give 1023, and (mask & FLAG_8) != 0 tests
     * one.
     */
    static final int FLAG_1 = 1;
    static final int FLAG_2 = 2;
    static final int FLAG_4 = 4;
    static final int FLAG_8 = 8;
    static final int FLAG_16 = 16;
    static final int FLAG_32 = 32;
    static final int FLAG_64 = 64;
    static final int FLAG_128 = 128;
    static final int FLAG_256 = 256;
    static final int FLAG_512 = 512;
    static final int LIVES_MAX = 4;
    static final int SPEED_MIN = 1;
    static final int SPEED_STEP = 1;
    static final int STEP_X = 1;
    static final int STEP_Y = 2;
    static final int SPEED_MAX = 2;
    static final int LEVEL_MAX = 9;
    static final int SCORE_DIGITS = 5;
    static final int DELAY_MEDIUM = 2000;
    static final int DELAY_SHORT = 100;
    static final int DELAY_BLINK = 500;
    static final int BLINK_COUNT = 3;
    static final int FRAME_DELAY = 15;
    static final int MESSAGE_DELAY = 2000;
    /**
     * Packed 0xRRGGBB value in the form MIDP Graphics.setColor(int) takes: 16777215 is 0xFFFFFF,
     * every channel full. COLOR_LIGHT_RED is 0xFF6060, COLOR_GRAY 0x606060 and COLOR_TEAL
     * 0x1A5D68.
     */
    static final int COLOR_WHITE = 16777215;
    static final int SOUND_0 = 0;
    static final int SOUND_1 = 1;
    static final int SOUND_2 = 2;
    static final int SOUND_3 = 3;
    static final int SOUND_4 = 4;
    static final int SOUND_5 = 5;
    static final int SOUND_6 = 6;
    /**
     * SOUND_LAST and MUSIC_LAST hold the highest code, not a count: sounds run 0 to 6 (seven) and
     * music 0 to 5 (six), so a loop over them continues while i <= the LAST value.
     */
    static final int SOUND_LAST = 6;
    static final int MUSIC_0 = 0;
    static final int MUSIC_1 = 1;
    static final int MUSIC_2 = 2;
    static final int MUSIC_3 = 3;
    static final int MUSIC_4 = 4;
    static final int MUSIC_5 = 5;
    static final int MUSIC_LAST = 5;
    static final int COLOR_LIGHT_RED = 16736352;
    static final int COLOR_GRAY = 6316128;
    static final int MENU_0 = 0;
    static final int MENU_1 = 1;
    static final int MENU_2 = 2;
    static final int MENU_3 = 3;
    static final int MENU_4 = 4;
    static final int MENU_5 = 5;
    static final int MENU_6 = 6;
    static final int MENU_7 = 7;
    static final int MENU_VISIBLE_ITEMS = 4;
    /**
     * These strings have the form Game.saveRecord and Game.loadRecord pass to
     * RecordStore.openRecordStore; MIDP store names are 1 to 32 characters and case-sensitive, so
     * renaming one leaves data saved earlier under the old name.
     */
    static final String CONFIG_STORE = "fxcbcfg";
    static final String SAVE_STORE = "fxcbsv";
    static final int OPTION_0 = 0;
    static final int OPTION_1 = 1;
    static final int OPTION_2 = 2;
    static final int OPTION_3 = 3;
    static final int OPTION_4 = 4;
    static final int OPTION_5 = 5;
    static final int OPTION_6 = 6;
    static final int OPTION_7 = 7;
    static final int OPTION_8 = 8;
    static final int ANIM_0 = 0;
    static final int ANIM_1 = 1;
    static final int ANIM_2 = 2;
    static final int ANIM_3 = 3;
    static final int ANIM_4 = 4;
    /**
     * Eleven single bits up to bit 10; all OR-ed give 2047, and the flags from 256 upward do not
     * fit in a byte, so a mask holding them needs at least a short.
     */
    static final int TILE_FLAG_1 = 1;
    static final int TILE_FLAG_2 = 2;
    static final int TILE_FLAG_4 = 4;
    static final int TILE_FLAG_8 = 8;
    static final int TILE_FLAG_16 = 16;
    static final int TILE_FLAG_32 = 32;
    static final int TILE_FLAG_64 = 64;
    static final int TILE_FLAG_128 = 128;
    static final int TILE_FLAG_256 = 256;
    static final int TILE_FLAG_512 = 512;
    static final int TILE_FLAG_1024 = 1024;
    static final int OBJECT_SIZE = 24;
    static final int SIDE_0 = 0;
    static final int SIDE_1 = 1;
    static final int CELL_SIZE = 16;
    static final int OBJECT_0 = 0;
    static final int OBJECT_1 = 1;
    static final int OBJECT_2 = 2;
    static final int OBJECT_3 = 3;
    static final int OBJECT_4 = 4;
    static final int OBJECT_5 = 5;
    static final int OBJECT_6 = 6;
    static final int OBJECT_7 = 7;
    static final int OBJECT_8 = 8;
    static final int OBJECT_9 = 9;
    static final int OBJECT_10 = 10;
    static final int OBJECT_11 = 11;
    static final int OBJECT_12 = 12;
    static final int KEY_FLAG_1 = 1;
    static final int KEY_FLAG_2 = 2;
    static final int KEY_FLAG_4 = 4;
    static final int KEY_FLAG_8 = 8;
    static final int KEY_FLAG_16 = 16;
    static final int KEY_FLAG_32 = 32;
    static final int KEY_FLAG_64 = 64;
    static final int MILLIS_PER_SECOND = 1000;
    /**
     * Typed short; 1024 is 1 << 10, so for non-negative values multiplying by it equals a left
     * shift by 10 and dividing equals a right shift by 10.
     */
    static final short FIXED_ONE = 1024;
    static final int SCALE = 2;
    static final int PLAYER_0 = 0;
    static final int PLAYER_1 = 1;
    static final short MARK_0 = 0;
    static final short MARK_1 = 1;
    static final short PHASE_0 = 0;
    static final short PHASE_1 = 1;
    static final short PHASE_2 = 2;
    static final int MAX_RECORD_SIZE = 1024;
    static final int DIR_0 = 0;
    static final int DIR_1 = 1;
    static final int DIR_2 = 2;
    static final int DIR_3 = 3;
    static final int CANVAS_WIDTH = 176;
    static final int CANVAS_HEIGHT = 208;
    static final int EFFECT_0 = 0;
    static final int EFFECT_1 = 1;
    static final int EFFECT_2 = 2;
    static final int EFFECT_3 = 3;
    static final int EFFECT_4 = 4;
    static final int SWITCH_OFF = 0;
    static final int SWITCH_ON = 1;
    static final int ORIENTATION_0 = 0;
    static final int ORIENTATION_1 = 1;
    static final int ITEM_KIND_0 = 0;
    static final int ITEM_KIND_1 = 1;
    static final int ITEM_KIND_2 = 2;
    static final int ITEM_KIND_3 = 3;
    static final int ITEM_KIND_4 = 4;
    static final int EVENT_0 = 0;
    static final int EVENT_1 = 1;
    static final int EVENT_2 = 2;
    static final int EVENT_3 = 3;
    static final int EVENT_4 = 4;
    static final int EVENT_5 = 5;
    static final int EVENT_6 = 6;
    static final int EVENT_7 = 7;
    static final int EVENT_8 = 8;
    static final int EVENT_9 = 9;
    static final int EVENT_9_ALT = 9;
    static final int EVENT_10 = 10;
    static final int STAGE_0 = 0;
    static final int STAGE_1 = 1;
    static final int STAGE_2 = 2;
    static final int STAGE_3 = 3;
    static final int STAGE_4 = 4;
    static final int STAGE_4_ALT = 4;
    static final int STAGE_5 = 5;
    static final int BASE_INDEX = 0;
    static final int FACING_0 = 0;
    static final int FACING_1 = 1;
    static final int FIRST_INDEX = 0;
    static final int START_INDEX = 0;
    static final int CORNER_0 = 0;
    static final int CORNER_1 = 1;
    static final int CORNER_2 = 2;
    static final int CORNER_3 = 3;
    /**
     * These movement values are bytes, limited to -128..127. In MIDP screen coordinates y grows
     * downward, so a negative change in y moves up.
     */
    static final byte GRAVITY = 4;
    static final byte FALL_STEP = 4;
    static final byte MAX_FALL = 8;
    /**
     * If GRAVITY is added once per step, -19 goes -15, -11, -7, -3, then 1, turning positive on
     * the fifth step; -26 turns positive on the seventh (-26 + 7 * 4 = 2).
     */
    static final byte JUMP_SPEED = -19;
    static final byte HIGH_JUMP_SPEED = -26;
    static final int MOVE_STEP = 8;
    static final int RUN_STEP = 10;
    static final int RESPAWN_DELAY = 2000;
    static final int SCORE_STEP = 100;
    static final int ENEMY_STEP = 8;
    static final int BONUS_SCORE = 800;
    static final byte BOUNCE_SPEED = 15;
    static final byte BOUNCE_BACK = -5;
    static final byte BOUNCE_REST = 0;
    static final int LEVEL_END_DELAY = 3000;
    static final int COLOR_TEAL = 1727848;
    static final int START_LIVES = 3;
    static final int RESOURCE_801 = 801;
    static final int FRAME_STEP = 2;
    static final int FRAME_18 = 18;
    static final int FRAME_19 = 19;
    static final short FRAME_NONE = 0;
    static final short STATUS_0 = 0;
    static final short STATUS_1 = 1;
    static final int RESOURCE_802 = 802;
    static final int RESOURCE_803 = 803;
    static final int SLOT_0 = 0;
    static final int SLOT_1 = 1;
    static final int SLOT_2 = 2;
    static final int SLOT_3 = 3;
    static final int SLOT_4 = 4;
    static final int SLOT_5 = 5;
    static final int SLOT_PADDING = 4;
    static final int SLOT_BOTTOM = 188;
}
