/*
 * Renders text on a J2ME Graphics using a 12x12 bitmap font loaded from a resource. load fills
 * charSet and glyphs in matching order, so a character's position in charSet is the index of its
 * glyph. The drawing methods look each character up that way and plot every set bit as one pixel.
 * Width depends only on the character code: codes below 127 advance 6 pixels and all others 12.
 * The width methods apply the same rule to place text for each anchor, and graphics must be set
 * before any drawing call.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BitmapFont {
   int[] g_aiBuffer;
   Graphics graphics;
   Vector glyphs;
   /**
    * Character codes in file order; charSet.indexOf(c) gives the glyph index into glyphs, so when
    * a code appears twice only its first glyph is ever found.
    */
   String charSet;
   public static BitmapFont instance;
   final int SINGLEBYTE_CHAR_WIDTH = 6;
   final int DOUBLEBYTE_CHAR_WIDTH = 12;
   final int glyphHeight = 12;

   public BitmapFont() {
      charSet = "";
   }

   // Reads the character set followed by one 12x12 bitmap per character.
   public void load(String name) throws IOException {
      this.glyphs = new Vector();
      InputStream in = this.getClass().getResourceAsStream(
            "/" + name + ".mcd");
      // The count is a 4-byte big-endian integer; e.g. bytes 00 00 01 2C give 300 characters, and
      // then 4 + 300 * 2 + 300 * 24 = 7804 bytes are read in all.
      int count = in.read() << 24 | in.read() << 16 | in.read() << 8
            | in.read();

      for (int index = 0; index < count; ++index) {
         int high = in.read();
         int low = in.read();
         // Each code is two bytes, high byte first, and is appended to whatever charSet already
         // holds rather than replacing it.
         this.charSet = this.charSet + "" + (char) (high << 8 | low);
      }

      for (int index = 0; index < count; ++index) {
         BitmapFont.Glyph glyph = this.new Glyph();
         glyph.clear();

         // Each row is a 16-bit value. Drawing reads bit 11 as the leftmost column and bit 0 as
         // column 11, so the top 4 bits of a row never show.
         for (int row = 0; row < 12; ++row) {
            int high = in.read();
            int low = in.read();
            glyph.rows[row] = high << 8 | low;
         }

         this.glyphs.addElement(glyph);
      }

      in.close();
   }

   // The anchor combines the Graphics LEFT/HCENTER/RIGHT and TOP/VCENTER/BOTTOM bits.
   public void drawAligned(String text, int x, int y, int anchor) {
      // VCENTER lifts the text by 6, half the 12-pixel height, and BOTTOM lifts it by the full
      // height. HCENTER shifts it left by half the width (>> 1 rounds down) and RIGHT by the full
      // width. E.g. "AB" is 12 wide, so HCENTER|TOP at x = 50 starts drawing at 44. Any other
      // anchor value, including one with only one axis bit, draws at x, y as LEFT|TOP does.
      switch (anchor) {
      case Graphics.HCENTER | Graphics.VCENTER:
         this.drawString(text, x - (this.stringWidth(text) >> 1), y - 6);
         break;
      case Graphics.LEFT | Graphics.VCENTER:
         this.drawString(text, x, y - 6);
         break;
      case Graphics.RIGHT | Graphics.VCENTER:
         this.drawString(text, x - this.stringWidth(text), y - 6);
         break;
      case Graphics.HCENTER | Graphics.TOP:
         this.drawString(text, x - (this.stringWidth(text) >> 1), y);
         break;
      case Graphics.LEFT | Graphics.TOP:
         this.drawString(text, x, y);
         break;
      case Graphics.RIGHT | Graphics.TOP:
         this.drawString(text, x - this.stringWidth(text), y);
         break;
      case Graphics.HCENTER | Graphics.BOTTOM:
         this.drawString(text, x - (this.stringWidth(text) >> 1),
               y - this.glyphHeight);
         break;
      case Graphics.LEFT | Graphics.BOTTOM:
         this.drawString(text, x, y - this.glyphHeight);
         break;
      case Graphics.RIGHT | Graphics.BOTTOM:
         this.drawString(text, x - this.stringWidth(text), y - this.glyphHeight);
         break;
      default:
         this.drawString(text, x, y);
      }

   }

   public int charWidth(char ch) {
      return ch < 127 ? SINGLEBYTE_CHAR_WIDTH : DOUBLEBYTE_CHAR_WIDTH;
   }

   public int getHeight() {
      return glyphHeight;
   }

   public int stringWidth(String text) {
      // Empty text returns 0 early. E.g. two letters plus one code above 127 measure 6 + 6 + 12 =
      // 24.
      if (text.equals("")) {
         return 0;
      } else {
         char[] chars = text.toCharArray();
         int width = 0;

         for (int index = 0; index < chars.length; ++index) {
            if (chars[index] < 127) {
               width += SINGLEBYTE_CHAR_WIDTH;
            } else {
               width += DOUBLEBYTE_CHAR_WIDTH;
            }
         }

         return width;
      }
   }

   public int charsWidth(char[] chars) {
      // A null array measures 0 instead of throwing; otherwise the sum follows the same 6/12 rule
      // as stringWidth.
      if (chars == null) {
         return 0;
      } else {
         int width = 0;

         for (int index = 0; index < chars.length; ++index) {
            if (chars[index] < 127) {
               width += SINGLEBYTE_CHAR_WIDTH;
            } else {
               width += DOUBLEBYTE_CHAR_WIDTH;
            }
         }

         return width;
      }
   }

   /**
    * Draws at the top-left corner x, y through graphics, which has to be set before this is called. NUL
    * characters are skipped and take up no space.
    */
   public void drawString(String text, int x, int y) {
      int advance = 0;
      char[] chars = text.toCharArray();
      int[] glyphRows = null;

      for (int index = 0; index < chars.length; ++index) {
         if (chars[index] != 0) {
            boolean missing = true;
            // indexOf returns the first match; -1 marks the character as missing, and glyphRows is
            // then not read for it.
            int glyphIndex = this.charSet.indexOf(chars[index]);
            if (glyphIndex != -1) {
               glyphRows = ((BitmapFont.Glyph) this.glyphs.elementAt(glyphIndex)).rows;
               missing = false;
            }

            // A character missing from the font is drawn as a filled cell.
            for (int pixel = 0; pixel < 144; ++pixel) {
               // pixel / 12 is the row and pixel % 12 the column, so 144 steps cover the cell.
               // E.g. pixel 27 is row 2, column 3, tested with the mask 1 << 8.
               int bit = missing ? 0 : (glyphRows[pixel / 12] & 1 << 11 - pixel % 12);
               if (missing) {
                  // Each pixel is a one-pixel drawLine in the current Graphics colour. The cell is
                  // always 12 wide, so for a code below 127, which advances only 6, the right half
                  // of its cell overlaps the next character.
                  this.graphics.drawLine(x + advance + pixel % 12, y + pixel / 12,
                        x + advance + pixel % 12, y + pixel / 12);
               } else if (bit != 0) {
                  this.graphics.drawLine(x + advance + pixel % 12, y + pixel / 12,
                        x + advance + pixel % 12, y + pixel / 12);
               }
            }

            if (chars[index] < 127) {
               advance += SINGLEBYTE_CHAR_WIDTH;
            } else {
               advance += DOUBLEBYTE_CHAR_WIDTH;
            }
         }
      }

   }

   /**
    * Copies length characters from offset, so length is a count and not an end index. The
    * text is trimmed before it is measured and placed.
    */
   public void drawChars(char[] data, int offset, int length, int x,
         int y, int anchor) {
      // arraycopy throws if offset + length runs past data. trim then drops leading and trailing
      // characters up to space, NULs included, before any measuring.
      char[] copy = new char[length];
      System.arraycopy(data, offset, copy, 0, length);
      String text = String.valueOf(copy);
      text = text.trim();
      char[] chars = text.toCharArray();
      // The placement is the same as in drawAligned, measured with charsWidth on the trimmed
      // characters.
      switch (anchor) {
      case Graphics.HCENTER | Graphics.VCENTER:
         this.drawCharArray(chars,
               x - (this.charsWidth(chars) >> 1), y - 6);
         break;
      case Graphics.LEFT | Graphics.VCENTER:
         this.drawCharArray(chars, x, y - 6);
         break;
      case Graphics.RIGHT | Graphics.VCENTER:
         this.drawCharArray(chars, x - this.charsWidth(chars), y - 6);
         break;
      case Graphics.HCENTER | Graphics.TOP:
         this.drawCharArray(chars,
               x - (this.charsWidth(chars) >> 1), y);
         break;
      case Graphics.LEFT | Graphics.TOP:
         this.drawCharArray(chars, x, y);
         break;
      case Graphics.RIGHT | Graphics.TOP:
         this.drawCharArray(chars, x - this.charsWidth(chars), y);
         break;
      case Graphics.HCENTER | Graphics.BOTTOM:
         this.drawCharArray(chars,
               x - (this.charsWidth(chars) >> 1), y - this.glyphHeight);
         break;
      case Graphics.LEFT | Graphics.BOTTOM:
         this.drawCharArray(chars, x, y - this.glyphHeight);
         break;
      case Graphics.RIGHT | Graphics.BOTTOM:
         this.drawCharArray(chars, x - this.charsWidth(chars), y - this.glyphHeight);
         break;
      default:
         this.drawCharArray(chars, x, y);
      }

   }

   public void drawCharArray(char[] chars, int x, int y) {
      int advance = 0;

      for (int index = 0; index < chars.length; ++index) {
         boolean missing = true;
         // Unlike drawString, which skips a NUL, a NUL here ends the whole draw, so nothing after
         // it is shown.
         if (chars[index] == 0) {
            return;
         }

         int glyphIndex = this.charSet.indexOf(chars[index]);
         int[] glyphRows = null;
         if (glyphIndex != -1) {
            glyphRows = ((BitmapFont.Glyph) this.glyphs.elementAt(glyphIndex)).rows;
            missing = false;
         }

         // A character missing from the font is drawn as a filled cell.
         for (int pixel = 0; pixel < 144; ++pixel) {
            int bit = missing ? 0 : (glyphRows[pixel / 12] & 1 << 11 - pixel % 12);
            if (missing) {
               this.graphics.drawLine(x + advance + pixel % 12, y + pixel / 12,
                     x + advance + pixel % 12, y + pixel / 12);
            } else if (bit != 0) {
               this.graphics.drawLine(x + advance + pixel % 12, y + pixel / 12,
                     x + advance + pixel % 12, y + pixel / 12);
            }
         }

         if (chars[index] < 127) {
            advance += SINGLEBYTE_CHAR_WIDTH;
         } else {
            advance += DOUBLEBYTE_CHAR_WIDTH;
         }
      }

   }

   /**
    * Bitmap of one character, stored by load in the same order as charSet.
    */
   class Glyph {
      int[] rows;

      /**
       * Allocates a fresh 12-row array, so each glyph owns its rows; load calls it before filling
       * them.
       */
      void clear() {
         this.rows = new int[12];
      }
   }
}
