import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class SoundCanvas extends FullCanvas implements Runnable
{

  Thread thread;

  static byte buffer[] = new byte[1];
  static int seedA;
  static int seedB;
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
      // Index 0 gets a repeat count of 200, others play once.
      currentSound.play(index == 0 ? 200 : 1);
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

  static TileSet readSpriteSheet(short mode, DataInputStream in)
    throws Exception
  {
    TileSet tileSet = new TileSet();
    tileSet.tileCount = in.readShort();
    tileSet.tileWidth = in.readShort();
    short frameCount = in.readShort();
    // modes from 1024 up also store a mirrored copy of every frame
    int i = mode >= 1024 ? frameCount << 1 : frameCount;
    tileSet.images = new Image[i];
    tileSet.tileX = new short[i];
    tileSet.tileY = new short[i];
    for (int k = 0; k < frameCount; k++) {
      int j = in.readInt();
     
      // The buffer only grows, and it has to hold the whole rebuilt image of j bytes.
      if (j > buffer.length) buffer = new byte[j]; 
      tileSet.images[k] = readImage(j, in);
      tileSet.tileX[k] = in.readShort();
      tileSet.tileY[k] = in.readShort();
      if (mode >= 1024) {
        // Mirrored frames go in the second half of the arrays. For tileCount 32, x 4 and width 10,
        // the mirrored x is 18.
        tileSet.tileX[(frameCount + k)] = (short)(tileSet.tileCount - tileSet.tileX[k] - (tileSet.images[(frameCount + k)] = mirrorImage(j)).getWidth());
        tileSet.tileY[(frameCount + k)] = tileSet.tileY[k];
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
    int j = in.readInt();
    bufPos = writeIntBE(buffer, j, bufPos);
    bufPos = writeIntBE(buffer, 1347179589, bufPos);
    Game.readFully(in, buffer, bufPos, j);
    bufPos += j;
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
    seedA = in.readInt();
    seedB = in.readInt();
    return Image.createImage(buffer, 0, length);
  }

  // Flips the image last built in the buffer horizontally, in place,
  // after writing the checksums of the mirrored data.
  static Image mirrorImage(int length)
  {
    // Relies on bufPos, width, height, chunkLen and the seeds left by the readImage call just
    // before. The checksums of the mirrored data replace the Adler-32 and IDAT CRC, which sit 20
    // and 16 bytes before the end because the 12-byte IEND chunk follows them.
    writeIntBE(buffer, seedA, bufPos - 20);
    writeIntBE(buffer, seedB, bufPos - 16);

    // Moves bufPos to the start of the raw rows. Each row is one filter byte then width palette
    // bytes.
    bufPos -= chunkLen + 20;

    // For width 5: 2 swaps per row, stride 6, and m then advances 4 to the next row's first pixel.
    // An odd middle pixel stays put.
    int i = width >> 1;
    int j = width + 1;
    int k = j - i;
    int m = bufPos + 1;
    for (int n = 0; n < height; n++) {
      int i1 = m + j - 2;
      for (int i2 = 0; i2 < i; i2++) {
        byte tmp = buffer[m];

        buffer[m++] = buffer[i1];
        buffer[i1--] = tmp;
 
      }
      m += k;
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
    case 48:
    case 49:
    case 50:
    case 51:
    case 52:
    case 53:
    case 54:
    case 55:
    case 56:
    case 57:
    case 35:
    case 42:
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
      playSound(0);
  }
}
