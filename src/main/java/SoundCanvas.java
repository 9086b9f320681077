import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class SoundCanvas extends FullCanvas implements Runnable
{

  Thread thread;

  static byte buffer[] = new byte[1];
  static int mirroredAdler;
  static int mirroredCrc;
  static int bufPos;
  static int width;
  static int height;
  static int chunkLen;

  static final int SOUND_INTRO = 0;

  static Sound currentSound;
  static Sound sounds[];

  static long lastFrameTime;

  SoundCanvas(boolean flag)
  {
    try
    {
      DataInputStream in = new DataInputStream("L".getClass().getResourceAsStream("/snd.bin"));
      // The stream holds one count byte, then for each sound a big-endian 16-bit length and its
      // bytes.
      sounds = new Sound[in.read()];
      for (int i = 0; i < sounds.length; i++) {
        byte b[] = new byte[in.read() << 8 | in.read()];
        in.readFully(b);
        sounds[i] = new Sound(b, 1);
      }
      in.close();
    }
    catch (Exception exception){}
  }

  static void playSound(int index) {
    try {
      if (currentSound != null) {
        currentSound.stop();
      }
      currentSound = sounds[index];
      // The intro music gets a repeat count of 200, others play once.
      currentSound.play(index == SOUND_INTRO ? 200 : 1);
    } catch (Exception exception) {
      currentSound = null;
    }
  }

  static void stopSound(int index) {
    try {
      if (currentSound != null) {
        currentSound.stop();
      }
    } catch (Exception exception) {}
    currentSound = null;
  }

  static void idle(){
  }

  public synchronized void startThread() {
    thread = new Thread(this);
    thread.start();
  }

  public synchronized void stopThread() {
    thread = null;
  }

  public void paint(Graphics g) {
    drawFrame(g);
  }

  
  abstract void drawFrame(Graphics g);

  static TileSet readSpriteSheet(short id, DataInputStream in)
    throws Exception
  {
    TileSet tileSet = new TileSet();
    tileSet.width = in.readShort();
    tileSet.height = in.readShort();
    short frameCount = in.readShort();
    // ids from 1024 up also store a mirrored copy of every frame
    int imageCount = id >= 1024 ? frameCount << 1 : frameCount;
    tileSet.images = new Image[imageCount];
    tileSet.offsetX = new short[imageCount];
    tileSet.offsetY = new short[imageCount];
    for (int k = 0; k < frameCount; k++) {
      int length = in.readInt();
     
      // The buffer only grows, and it has to hold the whole rebuilt image of length bytes.
      if (length > buffer.length) buffer = new byte[length]; 
      tileSet.images[k] = readImage(length, in);
      tileSet.offsetX[k] = in.readShort();
      tileSet.offsetY[k] = in.readShort();
      if (id >= 1024) {
        // Mirrored frames go in the second half of the arrays. For a set width of 32, x 4 and an
        // image width of 10, the mirrored x is 18.
        tileSet.offsetX[(frameCount + k)] = (short)(tileSet.width - tileSet.offsetX[k] - (tileSet.images[(frameCount + k)] = mirrorImage(length)).getWidth());
        tileSet.offsetY[(frameCount + k)] = tileSet.offsetY[k];
      }
    }
    return tileSet;
  }

  static void resetBuffer() {
    buffer = new byte[1];
  }

  // Rebuilds a PNG in the buffer from the packed stream: signature, IHDR,
  // PLTE, optional tRNS, an IDAT holding a stored deflate block, and IEND.
  static Image readImage(int length, DataInputStream in)
    throws Exception
  {
    bufPos = 0;
    bufPos = writeIntBE(buffer, -1991225785, bufPos);
    bufPos = writeIntBE(buffer, 218765834, bufPos);
    bufPos = writeIntBE(buffer, 13, bufPos);
    bufPos = writeIntBE(buffer, 1229472850, bufPos);
    width = in.readInt();
    height = in.readInt();
    bufPos = writeIntBE(buffer, width, bufPos);
    bufPos = writeIntBE(buffer, height, bufPos);
    buffer[(bufPos++)] = 8;
    buffer[(bufPos++)] = 3;
    buffer[(bufPos++)] = 0;
    buffer[(bufPos++)] = 0;
    buffer[(bufPos++)] = 0;
    bufPos = writeIntBE(buffer, in.readInt(), bufPos);
    int paletteLength = in.readInt();
    bufPos = writeIntBE(buffer, paletteLength, bufPos);
    bufPos = writeIntBE(buffer, 1347179589, bufPos);
    Game.readFully(in, buffer, bufPos, paletteLength);
    bufPos += paletteLength;
    bufPos = writeIntBE(buffer, in.readInt(), bufPos);
    if (in.readBoolean()) {
      bufPos = writeIntBE(buffer, 1, bufPos);
      bufPos = writeIntBE(buffer, 1951551059, bufPos);
      buffer[(bufPos++)] = 0;
      bufPos = writeIntBE(buffer, 1088870502, bufPos);
    }

    chunkLen = in.readInt();
    // The IDAT data is the zlib header (2 bytes), the stored-block header (5) and the Adler-32 (4)
    // around the pixels, hence 11. LEN is 16 bits, so chunkLen must stay at or below 65535.
    bufPos = writeIntBE(buffer, chunkLen + 11, bufPos);
    bufPos = writeIntBE(buffer, 1229209940, bufPos);
    buffer[(bufPos++)] = 120;
    buffer[(bufPos++)] = -38;
    buffer[(bufPos++)] = 1;
    buffer[(bufPos++)] = (byte)chunkLen;
    buffer[(bufPos++)] = (byte)(chunkLen >> 8);
    // Stored-block NLEN must be the ones' complement of LEN, and -(x + 1) equals ~x for each byte.
    buffer[(bufPos++)] = (byte) (- (buffer[(bufPos - 3)] + 1));
    buffer[(bufPos++)] = (byte) (-(buffer[(bufPos - 3)] + 1));

    Game.readFully(in, buffer, bufPos, chunkLen);
    bufPos += chunkLen;
    bufPos = writeIntBE(buffer, in.readInt(), bufPos);
    bufPos = writeIntBE(buffer, in.readInt(), bufPos);
    bufPos = writeIntBE(buffer, 0, bufPos);
    bufPos = writeIntBE(buffer, 1229278788, bufPos);
    bufPos = writeIntBE(buffer, -1371381630, bufPos);
    mirroredAdler = in.readInt();
    mirroredCrc = in.readInt();
    return Image.createImage(buffer, 0, length);
  }

  // Flips the image last built in the buffer horizontally, in place,
  // after writing the checksums of the mirrored data.
  static Image mirrorImage(int length)
  {
    // Relies on bufPos, width, height, chunkLen and the mirrored checksums left by the readImage
    // call just before. The checksums of the mirrored data replace the Adler-32 and IDAT CRC, which
    // sit 20 and 16 bytes before the end because the 12-byte IEND chunk follows them.
    writeIntBE(buffer, mirroredAdler, bufPos - 20);
    writeIntBE(buffer, mirroredCrc, bufPos - 16);

    // Moves bufPos to the start of the raw rows. Each row is one filter byte then width palette
    // bytes.
    bufPos -= chunkLen + 20;

    // For width 5: 2 swaps per row, stride 6, and left then advances 4 to the next row's first
    // pixel. An odd middle pixel stays put.
    int swaps = width >> 1;
    int stride = width + 1;
    int rowSkip = stride - swaps;
    int left = bufPos + 1;
    for (int row = 0; row < height; row++) {
      int right = left + stride - 2;
      for (int swap = 0; swap < swaps; swap++) {
        byte tmp = buffer[left];

        buffer[left++] = buffer[right];
        buffer[right--] = tmp;
 
      }
      left += rowSkip;
    }

    return Image.createImage(buffer, 0, length);
  }

  static int writeIntBE(byte buf[], int value, int offset) {
    buf[(offset++)] = (byte)(value >> 24);
    buf[(offset++)] = (byte)(value >> 16);
    buf[(offset++)] = (byte)(value >> 8);
    buf[(offset++)] = (byte)value;
    return offset;
  }

  public void run() {
    Thread current = Thread.currentThread();
    try {
      // Ends once stopThread clears thread or startThread replaces it.
      while (current == this.thread) {
        lastFrameTime = System.currentTimeMillis();
        repaint();
        serviceRepaints();
        Thread.sleep(1L);
        Thread.yield();
      }
    }
    catch (Exception e)
    {
    }
  }

  static int mapKey(int keyCode) {
    switch (keyCode) {
    case -5:
      return 7;
    case -4:
      return 6;
    case -3:
      return 5;
    case -2:
      return 4;
    case -1:
      return 3;
    case -6:
      return 1;
    case -7:
    case -8:
      return 2;
    case KEY_NUM0:
    case KEY_NUM1:
    case KEY_NUM2:
    case KEY_NUM3:
    case KEY_NUM4:
    case KEY_NUM5:
    case KEY_NUM6:
    case KEY_NUM7:
    case KEY_NUM8:
    case KEY_NUM9:
    case KEY_POUND:
    case KEY_STAR:
      // Digits, '#' and '*' pass through as their character codes. Anything unlisted maps to 0.
      return keyCode;
    }
    return 0;
  }

  static void updateSound() {
    if ((!GameState.soundEnabled) || (!GameState.musicOn)) {
      stopSound(SOUND_INTRO);
    }
    if ((GameState.state != 2) && GameState.soundEnabled &&
      (GameState.musicOn))
      playSound(SOUND_INTRO);
  }
}
