import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Sprite {
    int x;
    int y;
    int width;
    int height;
    int boundX;
    int boundY;
    int hitTileX;
    int hitTileY;
    int offsetX;
    int offsetY;
    int frameCount;
    int frameIndex;
    int currentFrame;
    Image[] frames;
    int[] frameSequence;
    boolean animated;
    short[] frameOffsetX;
    short[] frameOffsetY;

    /**
     * The tile set's arrays are shared, not copied. frameCount is at least 1, so nextFrame can
     * wrap even with no images.
     */
    Sprite(TileSet tileSet, int offsetX, int offsetY) throws NullPointerException, IllegalArgumentException {
        this.frames = tileSet.images;
        this.frameOffsetX = tileSet.offsetX;
        this.frameOffsetY = tileSet.offsetY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.frameCount = this.frames.length;
        if (this.frameCount == 0) {
            this.frameCount = 1;
        }

    }

    void release() {
        this.frameSequence = null;
        this.frameOffsetY = null;
        this.frameOffsetX = null;
        this.frames = null;
    }

    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * In sequence mode only the index changes, and the drawn frame updates on the next nextFrame
     * call.
     */
    final void setFrame(int frameIndex) throws IndexOutOfBoundsException {
        if (this.animated) {
            this.frameIndex = frameIndex;
        } else {
            this.currentFrame = frameIndex;
        }
    }

    final void setOffset(int i) {
        this.currentFrame = i;
    }

    /**
     * 0x14 is Graphics.TOP | LEFT (16 | 4). Each frame is shifted by its own offset.
     */
    void paint(Graphics graphics) {
        graphics.drawImage(this.frames[this.currentFrame],
                this.x + this.frameOffsetX[this.currentFrame],
                this.y + this.frameOffsetY[this.currentFrame], 0x14);
    }

    final void nextFrame() {
        if (this.animated) {
            this.frameIndex++;
            if (this.frameIndex >= this.frameSequence.length) {
                this.frameIndex = 0;
            }

            this.currentFrame = this.frameSequence[this.frameIndex];
        } else {
            this.currentFrame++;
            if (this.currentFrame >= this.frameCount) {
                this.currentFrame = 0;
            }
        }

    }

    /**
     * Throws NullPointerException when no sequence is set.
     */
    final int getFrameCount() {
        return this.frameSequence.length;
    }

    /**
     * null switches back to plain frame order from frame 0. An empty array throws on the first
     * lookup.
     */
    final void setFrameSequence(int[] sequence) {
        this.frameSequence = sequence;
        this.animated = true;
        this.frameIndex = 0;
        if (sequence == null) {
            this.animated = false;
            this.currentFrame = 0;
        } else {
            this.currentFrame = this.frameSequence[this.frameIndex];
        }

    }

    /**
     * width and height act as the box's offset from x, y, and boundX, boundY as its size.
     */
    final void setBounds(int width, int height, int boundX, int boundY) {
        this.width = width;
        this.height = height;
        this.boundX = boundX;
        this.boundY = boundY;
    }

    /**
     * The box is clamped to the layer's edges. Then cells are scanned row by row, left to right,
     * and the first non-zero one is stored in hitTileX and hitTileY, counted from the layer's
     * origin. With 16-pixel tiles and the origin at 0, left 40 gives column 2, and a right edge of
     * 48 still checks column 3.
     */
    final boolean collidesWithTiles(TileLayer tileLayer, boolean testSolid) {
        int originX = tileLayer.originX;
        int originY = tileLayer.originY;
        int originRight = originX + tileLayer.pixelWidth;
        int originBottom = originY + tileLayer.pixelHeight;
        int tileWidth = tileLayer.tileWidth;
        int tileHeight = tileLayer.tileHeight;
        int left = this.x + this.width;
        int top = this.y + this.height;
        int right = left + this.boundX;
        int bottom = top + this.boundY;
        if (!Game.rectsOverlap(originX, originY, originRight, originBottom, left, top, right, bottom)) {
            return false;
        } else {
            int startTileX = left > originX ? (left - originX) / tileWidth : 0;
            int startTileY = top > originY ? (top - originY) / tileHeight : 0;
            int endTileX = right >= originRight ? tileLayer.colCount - 1 : (right - originX) / tileWidth;
            int endTileY = bottom >= originBottom ? tileLayer.rowCount - 1 : (bottom - originY) / tileHeight;
            byte[] tiles = tileLayer.cells;
            int tileRow = startTileY;

            // Remember the first non-empty tile covered by the bounds
            while (tileRow <= endTileY) {
                int rowOffset = tileRow * tileLayer.colCount;

                for (int tileColumn = startTileX; tileColumn <= endTileX; tileColumn++) {
                    if (tiles[rowOffset + tileColumn] != 0) {
                        this.hitTileX = tileColumn;
                        this.hitTileY = tileRow;
                        return true;
                    }
                }

                tileRow++;
            }

            return false;
        }
    }

    /**
     * Uses the same box convention as setBounds, with the strict overlap of rectsOverlap.
     */
    final boolean collidesWith(Sprite other, boolean flag) {
        int otherLeft = other.x + other.width;
        int otherTop = other.y + other.height;
        int left = this.x + this.width;
        int top = this.y + this.height;
        return Game.rectsOverlap(otherLeft, otherTop, otherLeft + other.boundX, otherTop + other.boundY,
                left, top, left + this.boundX, top + this.boundY);
    }
}
