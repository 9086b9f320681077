import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

/**
 * Writes the game's data files: lev.pak, obj.pak, menu.pak, gr.pak, gr0.pak and snd.bin, in the
 * formats Game, Actor and SoundCanvas read. Art is blank single-colour boxes, sounds placeholder
 * bytes. Run: java tools/MakeData.java src/main/resources
 */
public class MakeData {
    static File dir;

    public static void main(String[] args) throws IOException {
        dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        dir.mkdirs();

        // sprite sheets by id; a frame is {width, height, x, y, colour}; ids from 1024 are mirrored
        pak("gr0.pak", new int[] {1, 2, 3, 4, 5, 6, 7, 8, 800, 801, 802, 803, 1024, 1025, 1026},
            sheet(48, 16, new int[][] {{48, 16, 0, 0, 0x8B5A2B}}), // platform
            sheet(8, 8, new int[][] {{8, 8, 0, 0, 0xFFD700}, {6, 8, 1, 0, 0xFFD700}}), // coin
            sheet(8, 8, new int[][] {{8, 8, 0, 0, 0x00E0FF}, {6, 6, 1, 1, 0x00E0FF}}), // gem
            sheet(8, 8, new int[][] {{8, 8, 0, 0, 0xFF8000}, {6, 6, 1, 1, 0xFF8000}}), // shot
            sheet(16, 16, new int[][] {{4, 16, 2, 0, 0xE0E0E0}, {4, 16, 10, 0, 0xE0E0E0}}), // lever
            sheet(16, 48, new int[][] {{16, 48, 0, 0, 0x909090}}), // gate
            sheet(32, 32, new int[][] {{32, 32, 0, 0, 0x800000}}), // crusher
            sheet(16, 16, new int[][] {{16, 8, 0, 8, 0xFF00FF}, {16, 6, 0, 10, 0xFF00FF}}), // pad
            sheet(4, 4, new int[][] {{4, 4, 0, 0, 0xC0C0C0}, {2, 2, 1, 1, 0xC0C0C0}}), // debris
            sheet(17, 9, new int[][] {{17, 9, 0, 0, 0xFFFFFF}, {17, 9, 0, 0, 0xFFFFFF}}), // arrows
            sheet(8, 8, new int[][] {{8, 8, 0, 0, 0xFFD700}, {8, 8, 0, 0, 0x00E0FF},
                {8, 8, 0, 0, 0xFF4040}}), // HUD icons: coin, gem, kill
            sheet(12, 12, new int[][] {{12, 12, 0, 0, 0xFFFF80}, {8, 8, 2, 2, 0xFFFF80}}), // impact
            sheet(50, 50, new int[][] {{16, 41, 17, 9, 0x3050FF}, {18, 39, 17, 11, 0x3050FF}}), // player
            sheet(24, 24, new int[][] {{20, 24, 2, 0, 0xE02020}, {20, 22, 2, 2, 0xE02020}}), // walker
            sheet(24, 24, new int[][] {{24, 20, 0, 2, 0xA020C0}, {22, 20, 1, 2, 0xA020C0}})); // hanger
        pak("gr.pak", new int[] {1},
            sheet(16, 16, new int[][] {{16, 16, 0, 0, 0x7A4A20}, {16, 16, 0, 0, 0x606870}}));

        int[][] player = {{0, 1}, {0}, {1, 1}, {0}, {0}, {1}, {0}, {0, 1}, {1}};
        int[][] enemy = {{0, 1}, {0}, {1, 1}, {0}, {0}};
        int[][] shot = {{0, 1}, {0, 1}};
        // type id = kind * 32 + n: sprite, width, height, update delay, sequences, shorts, bytes
        pak("obj.pak", new int[] {0, 32, 33, 64, 96, 128, 160, 161, 192, 224, 256, 288, 320},
            type(1024, 50, 50, 50, mirrored(player, 2), new int[] {160}, new int[0]),
            type(1025, 24, 24, 60, mirrored(enemy, 2), new int[] {161, 3000}, new int[] {2}),
            type(1026, 24, 24, 60, mirrored(enemy, 2), new int[] {-1, 0}, new int[] {-2}),
            type(8, 16, 16, 100, null, new int[0], new int[0]), // bounce pad
            type(1, 48, 16, 50, null, new int[0], new int[] {2, 0}), // vertical platform
            type(1, 48, 16, 50, null, new int[0], new int[] {2, 0}), // horizontal platform
            type(4, 8, 8, 40, shot, new int[0], new int[] {9, 30, 33, 30}), // player's shot
            type(4, 8, 8, 40, shot, new int[0], new int[] {-8, 8, 24, 8}), // enemy's shot
            type(2, 8, 8, 200, null, new int[0], new int[0]), // coin
            type(3, 8, 8, 200, null, new int[0], new int[0]), // gem
            type(5, 16, 16, 100, null, new int[0], new int[0]), // lever
            type(6, 16, 48, 50, null, new int[0], new int[] {4}), // gate
            type(7, 32, 32, 50, null, new int[0], new int[] {4})); // crusher

        pak("lev.pak", new int[] {1, 2}, level1(), level2());

        pak("menu.pak", new int[] {1, 2, 3, 4, 5, 6, 7, 8, 10},
            strings("On", "Off"),
            strings("New game", "Continue", "Options", "Help", "Exit"),
            strings("Resume", "Save", "Options", "Main menu"),
            strings("Sound", "Music"),
            strings("Collect every gem", "to finish a level.", "", "Left/right, 4/6: walk",
                "Up, 2: jump", "Fire, 5: shoot for a", "coin, or pull a lever", "Soft keys: pause",
                "", "Jump on enemies", "to beat them.", "Mind the pits,", "shots and crushers.",
                "Bounce pads launch", "you when you land", "on them."),
            strings(" 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8",
                "wxyz9"),
            strings("Sound", "Name", "Options", "Help", "Well done", "Menu", "Paused"),
            strings("Coins", "Gems", "Kills"),
            sheet(176, 208, new int[][] {{176, 208, 0, 0, 0x204060}})); // menu picture

        // snd.bin: 0 music, 1 shot, 2 death or kill, 3 gem, 4 coin, 5 bounce, 6 level end
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(7);
        for (int i = 0; i < 7; i++) {
            out.writeShort(8);
            for (int j = 0; j < 8; j++) {
                out.writeByte(i);
            }
        }
        write("snd.bin", bytes.toByteArray());
    }

    /**
     * 64 x 14 tiles: a ceiling to bump, a wall, two pits, a ledge, a gate in a wall, and one actor
     * of each kind.
     */
    static byte[] level1() throws IOException {
        byte[] cells = new byte[64 * 14];
        fill(cells, 64, 0, 12, 64, 2, 1); // floor
        fill(cells, 64, 28, 12, 2, 2, 0); // pit
        fill(cells, 64, 46, 12, 7, 2, 0); // pit under the horizontal platform
        fill(cells, 64, 0, 0, 1, 12, 2); // walls at both ends
        fill(cells, 64, 63, 0, 1, 12, 2);
        fill(cells, 64, 4, 6, 3, 1, 2); // ceiling
        fill(cells, 64, 8, 6, 1, 1, 2); // the hanging enemy's anchor
        fill(cells, 64, 12, 10, 1, 2, 2); // wall to jump over
        fill(cells, 64, 38, 7, 7, 1, 2); // ledge
        fill(cells, 64, 55, 0, 1, 9, 2); // wall above the gate
        return level(64, 14, cells, new int[] {0, 32, 33, 64, 96, 128, 160, 161, 192, 224, 256,
            288, 320}, new int[][] {
                {0, 24, 142, 0}, // player: x, y, facing left
                {32, 380, 168, 300, 420, 380, 1}, // walker: x, y, min, max, position, facing left
                {33, 124, 112, 112, 168, 112, 0}, // hanger on its thread, moving on y
                {96, 560, 176, 96, 176, 176}, // vertical platform: x, y, min, max, position
                {128, 736, 192, 736, 800, 736}, // horizontal platform over the pit
                {288, 880, 144, 96, 144, 144}, // gate, platform 2
                {320, 944, 16, 16, 160, 16}, // crusher
                {-256, 856, 176, 0, 0, 2}, // lever: x, y, state byte, min, platform index
                {64, 512, 176}, // bounce pad
                {192, 80, 184}, {192, 104, 184}, {192, 168, 184}, // coins
                {224, 516, 40}, {224, 680, 104}, {224, 990, 184}}); // gems
    }

    static byte[] level2() throws IOException {
        byte[] cells = new byte[24 * 14];
        fill(cells, 24, 0, 12, 24, 2, 1);
        fill(cells, 24, 0, 0, 1, 12, 2);
        fill(cells, 24, 23, 0, 1, 12, 2);
        fill(cells, 24, 10, 10, 2, 2, 2);
        return level(24, 14, cells, new int[] {0, 160, 192, 224}, new int[][] {
            {0, 24, 142, 0}, {192, 100, 184}, {224, 300, 184}});
    }

    static void fill(byte[] cells, int cols, int x, int y, int w, int h, int tile) {
        for (int r = y; r < y + h; r++) {
            for (int c = x; c < x + w; c++) {
                cells[r * cols + c] = (byte) tile;
            }
        }
    }

    /**
     * A record's first value is its type id (negated for the lever, whose state is a byte), then
     * shorts; a trailing 0 or 1 of the player and enemies is their facing.
     */
    static byte[] level(int cols, int rows, byte[] cells, int[] types, int[][] actors)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeShort(cols);
        out.writeShort(rows);
        out.write(cells);
        out.writeShort(types.length);
        for (int i = 0; i < types.length; i++) {
            out.writeShort(types[i]);
        }
        out.writeShort(actors.length);
        for (int i = 0; i < actors.length; i++) {
            int[] a = actors[i];
            int kind = Math.abs(a[0]) >> 5;
            out.writeShort(Math.abs(a[0]));
            for (int j = 1; j < a.length; j++) {
                if (a[0] < 0 && j == 3) {
                    out.writeByte(a[j]);
                } else if ((kind == 0 || kind == 1) && j == a.length - 1) {
                    out.writeBoolean(a[j] != 0);
                } else {
                    out.writeShort(a[j]);
                }
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Right-facing sequences, then the same on the mirrored frames that follow the sheet's own.
     */
    static int[][] mirrored(int[][] right, int frames) {
        int[][] all = new int[right.length * 2][];
        for (int i = 0; i < right.length; i++) {
            all[i] = right[i];
            all[right.length + i] = new int[right[i].length];
            for (int j = 0; j < right[i].length; j++) {
                all[right.length + i][j] = right[i][j] + frames;
            }
        }
        return all;
    }

    static byte[] type(int sprite, int w, int h, int delay, int[][] sequences, int[] shorts,
            int[] bytes) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        out.writeShort(sprite);
        out.writeShort(w);
        out.writeShort(h);
        out.writeShort(delay);
        out.writeShort(sequences == null ? 0 : sequences.length);
        for (int i = 0; sequences != null && i < sequences.length; i++) {
            out.writeShort(sequences[i].length);
            for (int j = 0; j < sequences[i].length; j++) {
                out.writeInt(sequences[i][j]);
            }
        }
        for (int i = 0; i < shorts.length; i++) {
            out.writeShort(shorts[i]);
        }
        for (int i = 0; i < bytes.length; i++) {
            out.writeByte(bytes[i]);
        }
        return data.toByteArray();
    }

    static byte[] strings(String... items) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(items.length);
        for (int i = 0; i < items.length; i++) {
            out.writeUTF(items[i]);
        }
        return bytes.toByteArray();
    }

    /**
     * Short width (the mirror axis), short height, short frame count; per frame the PNG length,
     * the packed PNG and the frame's x and y.
     */
    static byte[] sheet(int width, int height, int[][] frames) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(width);
        out.writeShort(height);
        out.writeShort(frames.length);
        for (int i = 0; i < frames.length; i++) {
            int[] f = frames[i];
            int rows = f[1] * (f[0] + 1);
            // signature, IHDR, PLTE with one colour, IDAT with a stored block, IEND
            out.writeInt(8 + 25 + 15 + 12 + rows + 11 + 12);
            packedPng(out, f[0], f[1], f[4]);
            out.writeShort(f[2]);
            out.writeShort(f[3]);
        }
        return bytes.toByteArray();
    }

    /**
     * A box of one palette colour: the PNG's chunks without their fixed parts, plus the checksums
     * of the mirrored rows.
     */
    static void packedPng(DataOutputStream out, int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(ihdr);
        header.writeBytes("IHDR");
        header.writeInt(w);
        header.writeInt(h);
        header.write(new byte[] {8, 3, 0, 0, 0});
        byte[] palette = {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb};
        byte[] rows = new byte[h * (w + 1)];
        out.writeInt(w);
        out.writeInt(h);
        out.writeInt(crc("", ihdr.toByteArray()));
        out.writeInt(palette.length);
        out.write(palette);
        out.writeInt(crc("PLTE", palette));
        out.writeBoolean(false);
        out.writeInt(rows.length);
        out.write(rows);
        for (int pass = 0; pass < 2; pass++) {
            Adler32 adler = new Adler32();
            adler.update(rows);
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            idat.write(new byte[] {0x78, (byte) 0xDA, 1, (byte) rows.length,
                (byte) (rows.length >> 8), (byte) ~rows.length, (byte) (~rows.length >> 8)});
            idat.write(rows);
            new DataOutputStream(idat).writeInt((int) adler.getValue());
            out.writeInt((int) adler.getValue());
            out.writeInt(crc("IDAT", idat.toByteArray()));
            // the mirrored rows: each row's pixels reversed
            for (int r = 0; r < h; r++) {
                for (int a = r * (w + 1) + 1, b = a + w - 1; a < b; a++, b--) {
                    byte t = rows[a];
                    rows[a] = rows[b];
                    rows[b] = t;
                }
            }
        }
    }

    static int crc(String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        return (int) crc.getValue();
    }

    /**
     * Int count, then per chunk its id, size and offset from the file's start, then the chunks.
     */
    static void pak(String file, int[] ids, byte[]... chunks) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(ids.length);
        int offset = 4 + 12 * ids.length;
        for (int i = 0; i < ids.length; i++) {
            out.writeInt(ids[i]);
            out.writeInt(chunks[i].length);
            out.writeInt(offset);
            offset += chunks[i].length;
        }
        for (int i = 0; i < chunks.length; i++) {
            out.write(chunks[i]);
        }
        write(file, bytes.toByteArray());
    }

    static void write(String file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(dir, file));
        out.write(data);
        out.close();
    }
}
