/*
 * Indexes the game's pak resource files and gives the rest of the program streams into them, plus
 * record-store and small array helpers. The constructor reads each pak's index into three
 * Hashtables keyed by the "/"-prefixed path, then shows a GameState canvas and starts its thread.
 * Sequential reading shares static fields as one cursor: openPak positions resourceStream at the
 * first entry, nextChunk skips the current entry and advances, currentStream advances while the
 * caller reads the bytes, and closePak drops the cursor. seekResource opens a separate stream at
 * one id and leaves that cursor alone.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Game extends MIDlet {
    static Game instance;
    static GameState display;
    static DataInputStream resourceStream;
    static short currentId;
    static int currentIndex;
    static short[] idTable;
    static int[] sizeTable;
    static String currentPak;
    static short[] seekIds;
    static byte[] byteBuffer;
    static int foundIndex;
    static int seekOffset;
    static Hashtable idTables = new Hashtable();
    static Hashtable offsetTables = new Hashtable();
    static Hashtable sizeTables = new Hashtable();
    static Hashtable unusedTable;

    public Game() throws Exception {
        // Assigned first because loadPakIndex calls instance.getClass().
        instance = this;
        loadPakIndex("lev.pak");
        loadPakIndex("obj.pak");
        loadPakIndex("menu.pak");
        loadPakIndex("gr.pak");
        loadPakIndex("gr0.pak");

        // Only gr1.pak is optional: if its index cannot be read, no tables are stored for it,
        // while a failure on any earlier pak leaves the constructor before the canvas is shown.
        try {
            loadPakIndex("gr1.pak");
        } catch (Exception ignore) {
        }

        display = new GameState();
        Display.getDisplay(this).setCurrent(display);
        display.startThread();
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    /**
     * Any exception is swallowed, and if saveSettings throws, the state change to 9 is skipped.
     */
    public void destroyApp(boolean unconditional) {
        try {
            GameState.saveSettings();
            GameState.state = 9;
        } catch (Exception ignore) {
        }
    }

    /**
     * destroyApp runs before notifyDestroyed so settings are saved while the MIDlet is still
     * alive.
     */
    static void exit() {
        SoundCanvas.stopSound(SoundCanvas.SOUND_INTRO);
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * The flag is stored in GameState.soundEnabled. Sound is refreshed only when enabling, and
     * loadStep is reset either way.
     */
    static void setSoundEnabled(boolean enabled) {
        GameState.soundEnabled = enabled;
        if (enabled) {
            SoundCanvas.updateSound();
        }

        GameState.loadStep = 0;
    }

    /**
     * Reads a short count, then that many modified-UTF-8 strings, each with its own 2-byte length;
     * a negative count throws NegativeArraySizeException.
     */
    static String[] readStringArray(DataInputStream stream) throws Exception {
        short length = stream.readShort();
        String[] result = new String[length];

        for (int i = 0; i < length; i++) {
            result[i] = stream.readUTF();
        }

        return result;
    }

    /**
     * currentPak keeps the name without the slash, which nextChunk compares against, while the
     * table lookups use the slashed key. The pak's index must already be loaded, or idTable is
     * null and idTable[currentIndex] throws NullPointerException.
     */
    static void openPak(String pakPath) throws Exception {
        currentPak = pakPath;
        pakPath = "/" + pakPath;
        idTable = (short[]) idTables.get(pakPath);
        sizeTable = (int[]) sizeTables.get(pakPath);
        currentIndex = 0;
        currentId = idTable[currentIndex];
        resourceStream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(pakPath));
        resourceStream.skipBytes(((int[]) offsetTables.get(pakPath))[currentIndex]);
    }

    static void closePak() throws Exception {
        resourceStream.close();
        resourceStream = null;
        idTable = null;
        sizeTable = null;
    }

    /**
     * Skips the whole current chunk, so the stream must sit at that chunk's start; after a chunk
     * has been read, currentStream is the call that advances.
     */
    static void nextChunk() throws Exception {
        try {
            resourceStream.skipBytes(sizeTable[currentIndex]);
            ++currentIndex;
            currentId = idTable[currentIndex];
        } catch (ArrayIndexOutOfBoundsException ignore) {
            // Graphics continue in the next pak file
            Game.closePak();

            if (currentPak.equals("gr0.pak")) {
                Game.openPak("gr1.pak");
            } else if (currentPak.equals("gr1.pak")) {
                Game.openPak("gr2.pak");
            }
        }
    }

    /**
     * Moves to the next entry without moving the stream, so the caller reads the chunk itself. At
     * the end it stops updating currentId instead of switching paks.
     */
    static DataInputStream currentStream() throws Exception {
        // Right after openPak, currentIndex becomes 1 and currentId names entry 1 while the caller
        // still reads entry 0's bytes.
        ++currentIndex;
        if (currentIndex < idTable.length) {
            currentId = idTable[currentIndex];
        }

        return resourceStream;
    }

    static void loadPakIndex(String pakPath) throws Exception {
        pakPath = "/" + pakPath;
        DataInputStream data =
                new DataInputStream(instance.getClass().getResourceAsStream(pakPath));
        int count = data.readInt();
        short[] ids = new short[count];
        int[] offsets = new int[count];
        int[] totalSizes = new int[count];

        // Each index entry: resource id, chunk size, start offset
        for (int i = 0; i < count; i++) {
            // Only the low 16 bits of each id are kept, so 65537 is stored as 1.
            ids[i] = (short) data.readInt();
            totalSizes[i] = data.readInt();
            offsets[i] = data.readInt();
        }

        idTables.put(pakPath, ids);
        offsetTables.put(pakPath, offsets);
        sizeTables.put(pakPath, totalSizes);
        data.close();
    }

    /**
     * Linear search over the shorts; the int id is compared after sign extension, so (short) 40000
     * is found by passing -25536, never 40000. An unknown id leaves foundIndex at -1, and the
     * offset lookup throws ArrayIndexOutOfBoundsException. The caller owns and closes the returned
     * stream.
     */
    static DataInputStream seekResource(String pakPath, int resourceId) throws Exception {
        pakPath = "/" + pakPath;
        seekIds = (short[]) idTables.get(pakPath);
        foundIndex = -1;

        for (seekOffset = 0; seekOffset < seekIds.length; ++seekOffset) {
            if (resourceId == seekIds[seekOffset]) {
                foundIndex = seekOffset;
                break;
            }
        }

        seekOffset = ((int[]) offsetTables.get(pakPath))[foundIndex];
        DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(pakPath));
        stream.skipBytes(seekOffset);
        return stream;
    }

    /**
     * A count of zero or less returns null, not an empty array, so callers must check for null.
     */
    static int[] readIntArray(DataInputStream stream) throws Exception {
        int[] result = null;
        short length = stream.readShort();
        if (length > 0) {
            result = new int[length];

            for (int i = 0; i < length; i++) {
                result[i] = stream.readInt();
            }

            return result;
        } else {
            return result;
        }
    }

    static void readFully(DataInputStream stream, byte[] buffer, int offset, int length) throws Exception {
        stream.readFully(buffer, offset, length);
    }

    /**
     * Overwrites the first record the enumeration yields, so the store holds a single record; on
     * an empty store nextRecordId throws, and the catch adds the first record instead.
     */
    static void saveRecord(String recordStoreName, ByteArrayOutputStream out) throws Exception {
        RecordStore store = RecordStore.openRecordStore(recordStoreName, true);

        try {
            store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), out.toByteArray(), 0, out.size());
        } catch (Exception ignore) {
            store.addRecord(out.toByteArray(), 0, out.size());
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Opens without creating, so a store never saved throws RecordStoreNotFoundException.
     * nextRecord returns a copy of the bytes, so the stream stays readable after the store is
     * closed.
     */
    static DataInputStream loadRecord(String recordStoreName) throws Exception {
        RecordStore store = RecordStore.openRecordStore(recordStoreName, false);
        RecordEnumeration recordEnum = store.enumerateRecords(null, null, false);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(recordEnum.nextRecord());
        DataInputStream stream = new DataInputStream(byteStream);
        store.closeRecordStore();
        return stream;
    }

    /**
     * Edges are exclusive: with the first box spanning x 0 to 16 and the second starting at 16, 16
     * < 16 fails, so boxes that only touch do not overlap.
     */
    static boolean rectsOverlap(int left1, int top1, int right1, int bottom1,
                                int left2, int top2, int right2, int bottom2) {
        return left2 < right1
                && top2 < bottom1
                && right2 > left1
                && bottom2 > top1;
    }

    /**
     * Type 0 is String[], 1 Sprite[], 2 Actor[], 3 ListWidget[]; other codes do nothing, and a
     * code that does not match the array's class throws ClassCastException. Each loop's update
     * part runs after its body, so every element is released before its slot is nulled.
     */
    static void clearArray(Object array, int type) {
        if (array == null) {
            return;
        }

        switch (type) {
            case 0: {
                String[] stringArray = (String[]) array;

                for (int i = stringArray.length; --i >= 0; stringArray[i] = null) {
                }

                return;
            }
            case 1: {
                Sprite[] spriteArray = (Sprite[]) array;

                for (int i = spriteArray.length; --i >= 0; spriteArray[i] = null) {
                    if (spriteArray[i] != null) {
                        spriteArray[i].release();
                    }
                }

                return;
            }
            case 2: {
                Actor[] actorArray = (Actor[]) array;

                for (int i = actorArray.length; --i >= 0; actorArray[i] = null) {
                    if (actorArray[i] != null) {
                        actorArray[i].dispose();
                    }
                }

                return;
            }
            case 3: {
                ListWidget[] listArray = (ListWidget[]) array;

                for (int i = listArray.length; --i >= 0; listArray[i] = null) {
                    if (listArray[i] != null) {
                        listArray[i].release();
                    }
                }

                return;
            }
            default:
        }
    }
}
