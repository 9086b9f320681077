/*
 * Draws an on-screen menu and handles its keys. It has several kinds: a plain list, a checkbox
 * list, a list that scrolls one row per key, a one-line multi-tap text input, and a left/right
 * spinner that shows one item. A caller fills the items, sets position and colours, calls layout()
 * to size the box, then calls paint() each frame and passes key codes to keyPressed(). paint()
 * records how many rows fit in visibleCount, and keyPressed() uses that to keep the selection on
 * screen, so layout and at least one paint should come before navigation. Timing reads
 * SoundCanvas.lastFrameTime for the marquee, the cursor blink and the multi-tap timeout.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ListWidget {
  // values of kind
  static final int MENU_KIND_LIST = 0, MENU_KIND_CHECKBOX = 1, MENU_KIND_SCROLL = 2,
      MENU_KIND_INPUT = 3, MENU_KIND_SPINNER = 5;
  // bits of style
  static final int MENU_STYLE_LEFT = 0x1, MENU_STYLE_CENTER = 0x2, MENU_STYLE_RIGHT = 0x4,
      MENU_STYLE_CX = 0x8, MENU_STYLE_CY = 0x10, MENU_STYLE_SOFTKEY = 0x20,
      MENU_STYLE_SHADOW = 0x40, MENU_STYLE_SOLID = 0x80, MENU_STYLE_FRAME = 0x100,
      MENU_STYLE_ROUND = 0x200;
  /**
   * Size of the frame the widget is laid out in. It is used to centre the box with
   * MENU_STYLE_CX/CY, to span the selection bar across the width, and to pin the soft-key labels
   * to the bottom corners.
   */
  static final int MENU_FRAME_WIDTH = 176, MENU_FRAME_HEIGHT = 208;
  static final int BLACK = 0, SCROLL_TRACK = 0xC0C0F0, SCROLL_THUMB = 0x606060;

  /**
   * selectedIndex is the highlighted item. itemCount is how many of the items slots are filled,
   * and addItem keeps it within items.length.
   */
  int kind, itemCount, selectedIndex;
  String[] items;
  boolean[] checked;
  String title;
  String[] keyChars;
  CommandListener listener;
  Image background;
  /**
   * Two-frame sprite for the spinner: frame 1 is drawn at the left edge and frame 0 at the right
   * edge.
   */
  Sprite scrollPanel;

  Font font;
  /**
   * topIndex is the item shown in the first visible row. visibleCount is the row count found by
   * the last paint; it is Integer.MAX_VALUE after layout() until paint runs.
   */
  int style, contentWidth, contentHeight, x, y,
      fillColor, textColor, borderColor, highlightColor, topIndex, visibleCount;

  /**
   * lastMoveTime starts the two-second marquee delay and is reset on each move. blinkStartTime
   * sets the phase of the input cursor blink. lastKeyTime times the one-second multi-tap window.
   */
  long lastMoveTime, blinkStartTime, lastKeyTime;
  /**
   * charIndex is the position within the current key's character string during multi-tap. lastKey
   * is the previous key, so a different key starts a new character.
   */
  byte charIndex;
  int lastKey;
  boolean upperCase;

  ListWidget(int menuType, int itemCapacity, String title, int barStyle, Font font,
             int fillColor, int textColor, int edgeColor, int highlightColor) {
    this.kind = menuType;
    setItemCapacity(itemCapacity);
    this.title = title;
    this.style = barStyle;
    this.font = font;
    this.fillColor = fillColor;
    this.textColor = textColor;
    this.borderColor = edgeColor;
    this.highlightColor = highlightColor;
  }

  /**
   * Computes the box size from the font, title and items. Each row is the font height plus 2, so a
   * 12-pixel font with 3 items gives a height of 14 * 3 = 42. The round style adds 2 per row (48),
   * and a title adds another font height plus 4 for its row and separator line. The width is the
   * widest of the title and items, plus padding.
   */
  void layout() {
    contentWidth = 0;
    contentHeight = (font.getHeight() + 2) * itemCount - 2 + 1 + 1;
    if ((style & MENU_STYLE_ROUND) != 0)
      contentHeight += 2 * itemCount;
    if (title.length() > 0) {
      contentHeight += font.getHeight() + 4;
      contentWidth = font.stringWidth(title);
    }
    for (int i = 0; i < itemCount; i++)
      if (font.stringWidth(items[i]) > contentWidth)
        contentWidth = font.stringWidth(items[i]);
    // Reset so that nothing limits scrolling until paint() works out how many rows really fit.
    visibleCount = Integer.MAX_VALUE;
    switch (kind) {
      case MENU_KIND_SPINNER:
        contentHeight = font.getHeight();
        contentHeight = scrollPanel.height > contentHeight ? scrollPanel.height : contentHeight;
        // The panel is drawn at both the left and right edges, so its width is added once per
        // side.
        contentWidth += (scrollPanel.width << 1) + 10;
        break;
      // Falls through on purpose: a checkbox list gets 14 pixels for the box plus the 8 pixels of
      // padding every list gets, 22 in all.
      case MENU_KIND_CHECKBOX:
        contentWidth += 14;
      default:
        contentWidth += 8;
        break;
    }
  }

  /**
   * Items past the capacity set by setItemCapacity are dropped without notice.
   */
  void addItem(String text) {
    if (itemCount == items.length)
      return;
    items[itemCount] = text;
    itemCount++;
  }

  /**
   * Replaces the item array with an empty one of the new size. The checked flags are only
   * allocated for checkbox lists, so kind must be set before this is called, as the constructor
   * does.
   */
  void setItemCapacity(int itemCapacity) {
    Game.clearArray(items, 0);
    items = new String[itemCapacity];
    if (kind == MENU_KIND_CHECKBOX)
      checked = new boolean[itemCapacity];
  }

  void paint(Graphics graphics) {
    graphics.setFont(font);
    // Spinner: left arrow frame, then the selected item centred across the box, then the right
    // arrow frame.
    if (kind == MENU_KIND_SPINNER) {
      scrollPanel.setCurrentFrame(1);
      scrollPanel.setPosition(x, y);
      scrollPanel.paint(graphics);
      int textX = x + contentWidth / 2;
      int textY = y + (scrollPanel.height - font.getHeight()) / 2;
      // The shadow is the text drawn in black at the four diagonal one-pixel offsets, before the
      // coloured text goes on top.
      if ((style & MENU_STYLE_SHADOW) != 0) {
        graphics.setColor(BLACK);
        graphics.drawString(items[selectedIndex], textX - 1, textY + 1, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(items[selectedIndex], textX + 1, textY - 1, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(items[selectedIndex], textX - 1, textY - 1, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(items[selectedIndex], textX + 1, textY + 1, Graphics.TOP | Graphics.HCENTER);
      }
      graphics.setColor(textColor);
      graphics.drawString(items[selectedIndex], textX, textY, Graphics.TOP | Graphics.HCENTER);
      scrollPanel.setCurrentFrame(0);
      scrollPanel.setPosition(x + contentWidth - scrollPanel.width, y);
      scrollPanel.paint(graphics);
    } else {
      // The first paint starts the marquee timer, so a long selected item waits two seconds from
      // when the menu appears.
      if (lastMoveTime == 0)
        lastMoveTime = SoundCanvas.lastFrameTime;
      // The subtraction binds before the shift, so this is (176 - contentWidth) / 2; a 100-pixel
      // box gets x = 38.
      if ((style & MENU_STYLE_CX) != 0)
        x = MENU_FRAME_WIDTH - contentWidth >> 1;
      if ((style & MENU_STYLE_CY) != 0)
        y = MENU_FRAME_HEIGHT - contentHeight >> 1;
      if ((style & MENU_STYLE_SOLID) != 0) {
        if (background == null) {
          graphics.setColor(fillColor);
          graphics.fillRect(x, y, contentWidth, contentHeight);
        } else {
          // The background image is clipped to the box, and the caller's clip is restored
          // afterwards.
          int clipX = graphics.getClipX();
          int clipY = graphics.getClipY();
          int clipWidth = graphics.getClipWidth();
          int clipHeight = graphics.getClipHeight();
          graphics.setClip(x, y, contentWidth, contentHeight);
          graphics.drawImage(background, x, y, 0);
          graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
      }
      // innerHeight is the box minus a one-pixel margin at top and bottom. It shrinks by the title
      // row and its 2-pixel rule when a title is shown.
      int innerHeight = contentHeight - 1 - 1;
      int itemHeight = font.getHeight() + 2;
      if ((style & MENU_STYLE_ROUND) != 0)
        itemHeight += 2;
      int textX = x + 4;
      int textY = y + 1;
      if (title.length() > 0) {
        int titleX = x + (contentWidth - font.stringWidth(title) >> 1);
        if ((style & MENU_STYLE_SHADOW) != 0) {
          graphics.setColor(BLACK);
          graphics.drawString(title, titleX - 1, textY + 1, Graphics.TOP | Graphics.LEFT);
          graphics.drawString(title, titleX + 1, textY - 1, Graphics.TOP | Graphics.LEFT);
          graphics.drawString(title, titleX - 1, textY - 1, Graphics.TOP | Graphics.LEFT);
          graphics.drawString(title, titleX + 1, textY + 1, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(textColor);
        graphics.drawString(title, titleX, textY, Graphics.TOP | Graphics.LEFT);
        textY += itemHeight;
        graphics.setColor(borderColor);
        graphics.drawLine(x + 5, textY, x + contentWidth - 6, textY);
        textY += 2;
        innerHeight -= itemHeight + 2;
      }
      // The +2 lets the last row do without its 2-pixel gap. With a 12-pixel font, three items and
      // no title, innerHeight is 40 and itemHeight is 14, so (40 + 2) / 14 = 3 rows. The count is
      // then cut to the items left from topIndex.
      int rows = (innerHeight + 2) / itemHeight;
      if (rows > itemCount - topIndex)
        rows = itemCount - topIndex;
      // Stored for keyPressed(), which scrolls by this many rows.
      visibleCount = rows;
      // Spare pixels that don't make a whole row are split above and below the rows to centre them
      // vertically.
      int leftover = innerHeight - rows * itemHeight;
      int rowY;
      int listTop = rowY = textY + (leftover >> 1);
      int listHeight = innerHeight - leftover;
      // A 3-pixel strip is kept free on the right for the scrollbar, but only when some items are
      // hidden.
      int scrollbarOffset = rows < itemCount ? 3 : 0;
      // scratch value: a row position for the boxes below, then the text's alignment offset
      int pos = innerHeight;
      // Rounded rows: each is first a black rounded rectangle offset by two pixels as a drop
      // shadow. The row itself goes on top in the highlight colour if selected, or the fill colour
      // otherwise.
      if ((style & MENU_STYLE_ROUND) != 0) {
        pos = rowY;
        for (int i = 0; i < rows; i++) {
          graphics.setColor(BLACK);
          graphics.fillRoundRect(x + 3, pos + 3, contentWidth - 3 - scrollbarOffset,
                  itemHeight - 2 - 2, 5, 5);
          graphics.setColor(topIndex + i == selectedIndex ? highlightColor : fillColor);
          graphics.fillRoundRect(x + 1, pos + 1, contentWidth - 3 - scrollbarOffset,
                  itemHeight - 2 - 2, 5, 5);
          pos += itemHeight;
        }
      }
      // Square-style lists mark the selection with a bar across the full frame width, not only the
      // box.
      if ((kind == MENU_KIND_LIST || kind == MENU_KIND_CHECKBOX) && itemCount != 0
          && (style & MENU_STYLE_ROUND) == 0) {
        graphics.setColor(highlightColor);
        graphics.fillRect(0, rowY + (selectedIndex - topIndex) * itemHeight, MENU_FRAME_WIDTH,
                itemHeight - 2 + 2);
      }
      if (kind == MENU_KIND_CHECKBOX) {
        // Checkbox rows: an 8-pixel white box with a black 10-pixel outline, centred vertically in
        // the row at (itemHeight - 9) / 2. It is filled with a 5-pixel square when the item is
        // checked, and the text then starts 14 pixels further right.
        pos = rowY + (itemHeight - 8 - 1 >> 1);
        for (int i = 0; i < rows; i++) {
          graphics.setColor(0xffffff);
          graphics.drawRect(textX, pos, 8, 8);
          graphics.setColor(BLACK);
          graphics.drawRect(textX - 1, pos - 1, 10, 10);
          if (checked[topIndex + i])
            graphics.fillRect(textX + 2, pos + 2, 5, 5);
          pos += itemHeight;
        }
        textX += 14;
      }
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      int textAreaWidth = textX - x;
      // Width left for text after the left indent, a 3-pixel right margin and the scrollbar strip;
      // the text is clipped to it.
      textAreaWidth = contentWidth - textAreaWidth - 1 - 2 - scrollbarOffset;
      graphics.setClip(textX, rowY, textAreaWidth, rows * itemHeight);
      int textWidth = 0;
      for (int i = 0; i < rows; i++) {
        int scrollOffset = 0;
        textWidth = font.stringWidth(items[topIndex + i]);
        if (topIndex + i == selectedIndex) {
          if (kind == MENU_KIND_LIST || kind == MENU_KIND_CHECKBOX) {
            // a selected item wider than the area scrolls back and forth after two seconds
            int overflow = textWidth - textAreaWidth;
            if (overflow > 0) {
              // Moves one pixel per 100 ms after the two-second wait, then goes back and forth
              // across the overflow. With an overflow of 20 and a distance of 25, 25 / 20 = 1 is
              // odd, so the offset is 20 - 25 % 20 = 15, on the way back.
              int scrollDistance = (int) (SoundCanvas.lastFrameTime - lastMoveTime - 2000L) / 100;
              if (scrollDistance > 0) {
                scrollOffset = (scrollDistance / overflow & 1) == 0 ? scrollDistance % overflow
                        : overflow - scrollDistance % overflow;
                // Right-aligned text scrolls the other way.
                if ((style & MENU_STYLE_RIGHT) != 0)
                  scrollOffset = -scrollOffset;
              } else {
                scrollOffset = 0;
              }
            }
          }
        }
        // Left style puts the text at the area's left edge. Otherwise the text is right-aligned,
        // and the centre style halves that offset to centre it.
        pos = (style & MENU_STYLE_LEFT) != 0 ? 0 : textAreaWidth - textWidth;
        if ((style & MENU_STYLE_CENTER) != 0)
          pos >>= 1;
        int itemX = textX - scrollOffset + pos;
        if ((style & MENU_STYLE_SHADOW) != 0) {
          graphics.setColor(BLACK);
          graphics.drawString(items[topIndex + i], itemX - 1, rowY + 1, Graphics.TOP | Graphics.LEFT);
          graphics.drawString(items[topIndex + i], itemX + 1, rowY - 1, Graphics.TOP | Graphics.LEFT);
          graphics.drawString(items[topIndex + i], itemX - 1, rowY - 1, Graphics.TOP | Graphics.LEFT);
          graphics.drawString(items[topIndex + i], itemX + 1, rowY + 1, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(textColor);
        graphics.drawString(items[topIndex + i], itemX, rowY, Graphics.TOP | Graphics.LEFT);
        rowY += itemHeight;
      }
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      // The input cursor shows for 500 ms and hides for 500 ms, drawn just after the text. It uses
      // the width and alignment offset left over from the last row drawn.
      if (kind == MENU_KIND_INPUT)
        if (((SoundCanvas.lastFrameTime - blinkStartTime) / 500L & 1L) == 0L) {
          graphics.setColor(highlightColor);
          graphics.drawLine(textX + textWidth + pos - 1, rowY - itemHeight + 1,
                  textX + textWidth + pos - 1, rowY - 2);
        }
      String softLeft, softRight;
      int softBarHeight, softLeftWidth;
      // Scrollbar track down the right edge of the rows; the thumb's height and offset are the
      // visible share and the start of the list. With a 42-pixel track, 3 of 6 rows shown and
      // topIndex 3, the thumb is 21 pixels long and starts 21 pixels down.
      if (rows < itemCount) {
        graphics.setColor(SCROLL_TRACK);
        graphics.fillRect(x + contentWidth - 3 - 1, listTop, 3, listHeight);
        int thumbHeight = listHeight * rows / itemCount;
        graphics.setColor(SCROLL_THUMB);
        graphics.fillRect(x + contentWidth - 3 - 1, listTop + listHeight * topIndex / itemCount, 3, thumbHeight);
      }
      if ((style & MENU_STYLE_FRAME) != 0) {
        graphics.setColor(borderColor);
        graphics.drawRect(x, y, contentWidth - 1, contentHeight - 1);
      }
      // Soft-key labels sit in white boxes in the bottom corners of the frame. Both boxes take the
      // width of "select" plus 4, and "back" is centred in the right one.
      if ((style & MENU_STYLE_SOFTKEY) != 0) {
        softLeft = "select";
        softRight = "back";
        softLeftWidth = font.stringWidth(softLeft) + 4;
        softBarHeight = font.getHeight();
        graphics.setColor(0xffffff);
        graphics.fillRect(0, MENU_FRAME_HEIGHT - softBarHeight, softLeftWidth, softBarHeight);
        graphics.fillRect(MENU_FRAME_WIDTH - softLeftWidth, MENU_FRAME_HEIGHT - softBarHeight, softLeftWidth, softBarHeight);
        graphics.setColor(BLACK);
        graphics.drawString(softLeft, 2, MENU_FRAME_HEIGHT - softBarHeight, 0);
        graphics.drawString(softRight, MENU_FRAME_WIDTH - softLeftWidth + (softLeftWidth -
                font.stringWidth(softRight) >> 1), MENU_FRAME_HEIGHT - softBarHeight, 0);
        graphics.drawRect(0, MENU_FRAME_HEIGHT - softBarHeight, softLeftWidth - 1, softBarHeight - 1);
        graphics.drawRect(MENU_FRAME_WIDTH - softLeftWidth, MENU_FRAME_HEIGHT - softBarHeight,
                softLeftWidth - 1, softBarHeight - 1);
      }
    }
  }

  /**
   * For commands the listener must also be a Displayable, since it is passed as the source of the
   * command.
   */
  void keyPressed(int key) {
    // Input mode edits items[0], which must already hold a string.
    if (kind == MENU_KIND_INPUT) {
      // 1 confirms, 2 deletes the last character, any other key types
      switch (key) {
        case 1:
          listener.commandAction(new Command("", Command.OK, 1), (Displayable) listener);
          return;
        case 2:
          if (items[0].length() > 0)
            items[0] = items[0].substring(0, items[0].length() - 1);
          return;
        default:
          items[0] = typeKey(items[0], key);
          return;
      }
    }
    // 1, 7 and 5 confirm, 2 goes back, 3, 5 and the 2/4 keys move up, 4, 6 and the 6/8 keys move down
    switch (key) {
      case 1:
      case 7:
      case Canvas.KEY_NUM5:
        // In a checkbox list, confirming toggles the selected item before the listener is told.
        if (kind == MENU_KIND_CHECKBOX)
          checked[selectedIndex] = !checked[selectedIndex];
        listener.commandAction(new Command("", Command.OK, 1), (Displayable) listener);
        break;
      case 2:
        listener.commandAction(new Command("", Command.BACK, 1), (Displayable) listener);
        break;
      case 3:
      case 5:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM4:
        // Moving up wraps from the first item to the last and scrolls the view to show the final
        // page. A scroll list doesn't wrap and stops at 0.
        selectedIndex--;
        if (selectedIndex < 0) {
          if (kind == MENU_KIND_SCROLL) {
            selectedIndex = 0;
          } else {
            selectedIndex = itemCount - 1;
            topIndex = itemCount - visibleCount;
          }
        }
        // Any move restarts the marquee's two-second wait.
        lastMoveTime = SoundCanvas.lastFrameTime;
        // The view follows the selection up when it goes above the first visible row. A scroll
        // list always keeps topIndex equal to selectedIndex.
        if (topIndex <= selectedIndex && kind != MENU_KIND_SCROLL)
          break;
        topIndex = selectedIndex;
        break;
      case 4:
      case 6:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM8:
        selectedIndex++;
        // A scroll list moves the view rather than a highlight, stopping when the last page is
        // shown; other kinds wrap back to the top.
        if (kind == MENU_KIND_SCROLL) {
          if (selectedIndex > itemCount - visibleCount)
            selectedIndex = itemCount - visibleCount;
          topIndex = selectedIndex;
        } else if (selectedIndex >= itemCount) {
          topIndex = 0;
          selectedIndex = 0;
        }
        lastMoveTime = SoundCanvas.lastFrameTime;
        // When the selection passes the last visible row, the view scrolls so it becomes the
        // bottom row. With 3 rows visible and topIndex 0, moving to item 3 sets topIndex to 1.
        if (topIndex > selectedIndex - visibleCount || itemCount == 0)
          break;
        topIndex = selectedIndex - visibleCount + 1;
        break;
    }
  }


  /**
   * Multi-tap text entry that returns the new text after one key. The time since the previous key
   * decides whether a repeated digit cycles the last character or adds a new one. keyChars must
   * hold one string per digit key, and keys that are neither digits nor pound only update the
   * timer.
   */
  String typeKey(String current, int pressedKey) {
    long elapsed = SoundCanvas.lastFrameTime - lastKeyTime;
    lastKeyTime = SoundCanvas.lastFrameTime;
    // The pound key flips the case and, if pressed within a second of the last key, recases the
    // character just typed. It also becomes lastKey, so the next digit always starts a new
    // character.
    if (pressedKey == Canvas.KEY_POUND) {
      upperCase = !upperCase;
      if (current.length() > 0 && elapsed < 1000L)
        current = current.substring(0, current.length() - 1)
                + (upperCase ? Character.toUpperCase(current.charAt(current.length() - 1))
                : Character.toLowerCase(current.charAt(current.length() - 1)));
      lastKey = pressedKey;
    } else if (pressedKey >= Canvas.KEY_NUM0 && pressedKey <= Canvas.KEY_NUM9) {
      String keyChars = this.keyChars[pressedKey - Canvas.KEY_NUM0];
      if (upperCase)
        keyChars = keyChars.toUpperCase();
      // A new key, or the same key after a second has passed, appends the key's first character;
      // appending stops at 15 characters.
      if (current.length() == 0 || lastKey != pressedKey) {
        lastKey = pressedKey;
        charIndex = 0;
        if (current.length() < 15)
          current = current + keyChars.charAt(0);
      } else if (elapsed >= 1000L) {
        charIndex = 0;
        if (current.length() < 15)
          current = current + keyChars.charAt(0);
      } else {
        // Same key within a second: the last character is replaced by the next one in the key's
        // string, wrapping round. A three-character key cycles back to its first character on the
        // fourth press.
        charIndex++;
        if (charIndex >= keyChars.length())
          charIndex = 0;
        current = current.substring(0, current.length() - 1) + keyChars.charAt(charIndex);
      }
    }
    return current;
  }

  /**
   * Drops every reference held, so the widget can't be laid out or painted afterwards.
   */
  void release() {
    Game.clearArray(items, 0);
    Game.clearArray(keyChars, 0);
    keyChars = null;
    items = null;
    checked = null;
    title = null;
    background = null;
    scrollPanel = null;
    listener = null;
    font = null;
  }
}
