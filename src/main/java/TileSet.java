import javax.microedition.lcdui.Image;

class TileSet {
    Image[] images;
    int tileCount;
    int tileWidth;
    short[] tileX;
    short[] tileY;

    /**
     * images is null afterwards, so a second call throws.
     */
    void release() {
        for (int i = 0; i < this.images.length; ++i) {
            this.images[i] = null;
        }

        this.images = null;
        this.tileY = null;
        this.tileX = null;
    }
}
