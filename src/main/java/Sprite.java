/*
 * Draws one frame at a time from a TileSet's images, each shifted by that frame's stored offset,
 * and tests a collision box against other sprites and against a TileLayer's byte cells. The frame
 * arrays are the TileSet's own, taken by reference, so TileSet.release, which nulls each image
 * slot, also empties the frames of every Sprite built from it. Frames advance either straight
 * through frames or, after setFrameSequence, through a chosen index sequence; collision uses only
 * the box set by setBounds, not width or height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Sprite {
    int x;
    int y;
    /**
     * Box offset and size relative to x and y; all are zero until setBounds is called, so an unset
     * box has no area.
     */
    int boxX;
    int boxY;
    int boxWidth;
    int boxHeight;
    /**
     * Written only when collidesWithTiles returns true; otherwise they keep the last hit.
     */
    int hitTileX;
    int hitTileY;
    int width;
    int height;
    int frameCount;
    int frameIndex;
    /**
     * Index into frames; frameIndex is the position within frameSequence and is used only while
     * animated is true.
     */
    int currentFrame;
    Image[] frames;
    int[] frameSequence;
    boolean animated;
    short[] frameOffsetX;
    short[] frameOffsetY;

    Sprite(TileSet tileSet, int width, int height) throws NullPointerException, IllegalArgumentException {
        this.frames = tileSet.images;
        this.frameOffsetX = tileSet.offsetX;
        this.frameOffsetY = tileSet.offsetY;
        this.width = width;
        this.height = height;
        this.frameCount = this.frames.length;
        // Kept at least 1 so the wrap in nextFrame leaves currentFrame at 0 for an empty set.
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
     * With a sequence set, only the position changes and the shown frame waits for nextFrame,
     * which increments first: setFrame(2) then nextFrame shows sequence[3].
     */
    final void setFrame(int frameIndex) throws IndexOutOfBoundsException {
        if (this.animated) {
            this.frameIndex = frameIndex;
        } else {
            this.currentFrame = frameIndex;
        }
    }

    final void setCurrentFrame(int frame) {
        this.currentFrame = frame;
    }

    /**
     * Each frame is shifted by its own offset.
     */
    void paint(Graphics graphics) {
        graphics.drawImage(this.frames[this.currentFrame],
                this.x + this.frameOffsetX[this.currentFrame],
                this.y + this.frameOffsetY[this.currentFrame], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * With sequence {4, 5, 6} at position 2, the position wraps to 0 and frame 4 is shown.
     */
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
     * Returns the sequence length, not frameCount, and throws NullPointerException when no
     * sequence is set.
     */
    final int getFrameCount() {
        return this.frameSequence.length;
    }

    /**
     * Null returns to stepping straight through frames from frame 0; an empty array throws
     * ArrayIndexOutOfBoundsException on reading its first entry.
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
     * Sets the collision box: its offset from x, y and its size.
     */
    final void setBounds(int boxX, int boxY, int boxWidth, int boxHeight) {
        this.boxX = boxX;
        this.boxY = boxY;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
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
        int left = this.x + this.boxX;
        int top = this.y + this.boxY;
        int right = left + this.boxWidth;
        int bottom = top + this.boxHeight;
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
                // Cells are stored row by row, colCount per row, so row 2 of a 10-column layer
                // starts at index 20.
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
     * Compares the two boxes with rectsOverlap's exclusive edges, so boxes that only share an edge
     * do not collide.
     */
    final boolean collidesWith(Sprite other, boolean flag) {
        int otherLeft = other.x + other.boxX;
        int otherTop = other.y + other.boxY;
        int left = this.x + this.boxX;
        int top = this.y + this.boxY;
        return Game.rectsOverlap(otherLeft, otherTop, otherLeft + other.boxWidth, otherTop + other.boxHeight,
                left, top, left + this.boxWidth, top + this.boxHeight);
    }
}
