/*
 * Holds frame images with per-frame draw offsets; release nulls every image slot, then drops all
 * three arrays.
 */
import javax.microedition.lcdui.Image;

class TileSet {
    Image[] images;
    int width;
    int height;
    short[] offsetX;
    short[] offsetY;

    void release() {
        for (int i = 0; i < this.images.length; ++i) {
            this.images[i] = null;
        }

        this.images = null;
        this.offsetY = null;
        this.offsetX = null;
    }
}
