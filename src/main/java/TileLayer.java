/*
 * Holds a grid of tile indices and draws the part that falls inside a fixed 176x192 view. Cells
 * are stored row by row: 0 means empty, and any other value n draws image n - 1 of the tile set,
 * shifted by that tile's x and y offsets. paint() intersects the layer's rectangle with the view
 * and finds the first cell plus how many columns and rows cover the overlap. It then walks the
 * cell array row by row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileLayer {
  int originX, originY, pixelWidth, pixelHeight, tileHeight, tileWidth, rowCount, colCount;
  byte[] cells;
  Image[] tileImages;
  short[] tileOffsetX, tileOffsetY;
  
  /**
   * The image and offset arrays are taken from the tile set by reference, so the layer and the
   * tile set share them.
   */
  public TileLayer(int colCount, int rowCount, TileSet tileSet, int tileWidth, int tileHeight) {
    tileImages = tileSet.images;
    tileOffsetX = tileSet.offsetX;
    tileOffsetY = tileSet.offsetY;
    
    this.colCount = colCount;
    this.rowCount = rowCount;
    
    cells = new byte[this.colCount * this.rowCount];
    this.tileWidth = tileWidth;
    this.tileHeight = tileHeight;
    
    pixelWidth = this.tileWidth * this.colCount;
    pixelHeight = this.tileHeight * this.rowCount;
  }
  
  
  public void paint(Graphics graphic) {
    // Visible bounds in layer space: the fixed 176x192 view with the translation taken off.
    int worldClipRight = 175 - graphic.getTranslateX();
    int worldClipBottom = 191 - graphic.getTranslateY();
    int worldClipLeft = worldClipRight - 176;
    int worldClipTop = worldClipBottom - 192;
    int layerRight = originX + pixelWidth - 1;
    int layerLeft = originX;
    int layerBottom = originY + pixelHeight - 1;
    int layerTop = originY;
    int right = layerRight < worldClipRight ? layerRight : worldClipRight;
    int bottom = layerBottom < worldClipBottom ? layerBottom : worldClipBottom;
    int left = layerLeft > worldClipLeft ? layerLeft : worldClipLeft;
    int top = layerTop > worldClipTop ? layerTop : worldClipTop;
    
    // Nothing is drawn when the layer and the view don't overlap.
    if (left >= right || top >= bottom) return;
    
    int colStart = (left - originX) / this.tileWidth;
    // colEnd and rowEnd are counts of columns and rows to draw, not end indices.
    int colEnd = (right - originX) / this.tileWidth - colStart + 1;
    int rowStart = (top - originY) / this.tileHeight;
    int rowEnd = (bottom - originY) / this.tileHeight - rowStart + 1;
    int drawX = originX + colStart * this.tileWidth;
    int drawY = originY + rowStart * this.tileHeight;
    int rowOffset = colCount * rowStart + colStart;
    // Cells to skip after a drawn row to reach the first drawn column of the next row: with 20
    // columns and 12 drawn, it skips 8.
    int rowsPerScreen = colCount - colEnd;
    
    while (--rowEnd >= 0) {
      int offsetDrawX = drawX;
      int columnsPerScreen = colEnd;
      
      while (--columnsPerScreen >= 0) {
        int cell = cells[rowOffset++];
        if (cell != 0) {
          int imageIx = cell - 1;
          graphic.drawImage(tileImages[imageIx], offsetDrawX + tileOffsetX[imageIx], drawY + tileOffsetY[imageIx], Graphics.TOP | Graphics.LEFT);
        }
        offsetDrawX += this.tileWidth;
      }
      rowOffset += rowsPerScreen;
      drawY += this.tileHeight;
    }
    
  }
  
  
  public void release() {
    this.cells = null;
    this.tileOffsetY = null;
    this.tileOffsetX = null;
    this.tileImages = null;
  }
}
