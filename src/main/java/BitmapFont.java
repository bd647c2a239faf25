import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font drawn pixel by pixel with 12x12 glyphs; characters below 127 advance 6 pixels,
 * others advance 12.
 */
public class BitmapFont {
   int[] g_aiBuffer;
   Graphics graphics;
   Vector vGlyphs;
   String g_sCharSet;
   public static BitmapFont instance;
   final int SINGLEBYTE_CHAR_WIDTH = 6;
   final int DOUBLEBYTE_CHAR_WIDTH = 12;
   final int glyphHeight = 12;

   public BitmapFont() {
      g_sCharSet = "";
   }

   // Reads the character set followed by one 12x12 bitmap per character.
   public void load(String name) throws IOException {
      // Each load replaces the glyph list, but the character set string is appended to, so a
      // second load would misalign characters with their glyphs.
      this.vGlyphs = new Vector();
      InputStream in = this.getClass().getResourceAsStream(
            "/" + name + ".mcd");
      // The glyph count is a big-endian 32-bit value built from four single bytes.
      int count = in.read() << 24 | in.read() << 16 | in.read() << 8
            | in.read();

      for (int index = 0; index < count; ++index) {
         int high = in.read();
         int low = in.read();
         // Each character is stored as two big-endian bytes; its position in this string is the
         // index of its glyph.
         this.g_sCharSet = this.g_sCharSet + "" + (char) (high << 8 | low);
      }

      for (int index = 0; index < count; ++index) {
         BitmapFont.Glyph glyph = this.new Glyph();
         glyph.clear();

         for (int row = 0; row < 12; ++row) {
            int high = in.read();
            int low = in.read();
            // Each row is 16 bits wide, but only the top 12 bits of the low 12 are drawn, with bit
            // 11 as the leftmost pixel.
            glyph.g_aiGlyphData[row] = high << 8 | low;
         }

         this.vGlyphs.addElement(glyph);
      }

      in.close();
   }

   // The anchor combines the Graphics LEFT/HCENTER/RIGHT and TOP/VCENTER/BOTTOM bits.
   public void drawAligned(String text, int x, int y, int anchor) {
      // The anchor is matched only as whole sums. For example 3 is HCENTER|VCENTER and 20 is
      // LEFT|TOP. Any other value draws at x, y unchanged.
      switch (anchor) {
      case 3:
         // VCENTER moves the text up by half of the 12-pixel glyph height.
         this.drawString(text, x - (this.stringWidth(text) >> 1), y - 6);
         break;
      case 6:
         this.drawString(text, x, y - 6);
         break;
      case 10:
         this.drawString(text, x - this.stringWidth(text), y - 6);
         break;
      case 17:
         this.drawString(text, x - (this.stringWidth(text) >> 1), y);
         break;
      case 20:
         this.drawString(text, x, y);
         break;
      case 24:
         this.drawString(text, x - this.stringWidth(text), y);
         break;
      case 33:
         this.drawString(text, x - (this.stringWidth(text) >> 1),
               y - '\f');
         break;
      case 36:
         this.drawString(text, x, y - '\f');
         break;
      case 40:
         this.drawString(text, x - this.stringWidth(text), y - '\f');
         break;
      default:
         this.drawString(text, x, y);
      }

   }

   public int charWidth(char ch) {
      // This matches the advance used in drawString: for example "Ab" measures 12 and two wide
      // characters measure 24.
      return ch < 127 ? 6 : 12;
   }

   public int getHeight() {
      return 12;
   }

   public int stringWidth(String text) {
      if (text.equals("")) {
         return 0;
      } else {
         char[] g_acChars = text.toCharArray();
         int width = 0;

         for (int index = 0; index < g_acChars.length; ++index) {
            if (g_acChars[index] < 127) {
               width += 6;
            } else {
               width += 12;
            }
         }

         return width;
      }
   }

   public int charsWidth(char[] g_acChars) {
      if (g_acChars == null) {
         return 0;
      } else {
         int width = 0;

         for (int index = 0; index < g_acChars.length; ++index) {
            if (g_acChars[index] < 127) {
               width += 6;
            } else {
               width += 12;
            }
         }

         return width;
      }
   }

   /**
    * Draws at the top-left corner x, y through graphics, which has to be set before this is called. NUL
    * characters are skipped and take up no space.
    */
   public void drawString(String g_sString, int g_iX, int g_iY) {
      int g_iSkip = 0;
      char[] g_acChars = g_sString.toCharArray();
      int[] g_aiGlyph = null;

      for (int index = 0; index < g_acChars.length; ++index) {
         if (g_acChars[index] != 0) {
            boolean g_bPlain = true;
            // The lookup is a linear search of the character set on every character.
            int glyphIndex = this.g_sCharSet.indexOf(g_acChars[index]);
            if (glyphIndex != -1) {
               g_aiGlyph = ((BitmapFont.Glyph) this.vGlyphs.elementAt(glyphIndex)).g_aiGlyphData;
               g_bPlain = false;
            }

            // A character missing from the font is drawn as a filled cell.
            for (int pixel = 0; pixel < 144; ++pixel) {
               // Pixel p lies in row p/12 and column p%12. For example pixel 13 is row 1, column
               // 1, and it tests mask 1<<10.
               int bit = g_bPlain ? 0 : (g_aiGlyph[pixel / 12] & 1 << 11 - pixel % 12);
               if (g_bPlain) {
                  this.graphics.drawLine(g_iX + g_iSkip + pixel % 12, g_iY + pixel / 12,
                        g_iX + g_iSkip + pixel % 12, g_iY + pixel / 12);
               } else if (bit != 0) {
                  this.graphics.drawLine(g_iX + g_iSkip + pixel % 12, g_iY + pixel / 12,
                        g_iX + g_iSkip + pixel % 12, g_iY + pixel / 12);
               }
            }

            // The pen moves by the character width even though the whole 12-pixel cell is drawn,
            // so narrow glyphs must keep their pixels in the left 6 columns.
            if (g_acChars[index] < 127) {
               g_iSkip += 6;
            } else {
               g_iSkip += 12;
            }
         }
      }

   }

   /**
    * Copies g_iLength characters from g_iOffset, so g_iLength is a count and not an end index. The
    * text is trimmed before it is measured and placed.
    */
   public void drawChars(char[] data, int g_iOffset, int g_iLength, int x,
         int y, int anchor) {
      char[] copy = new char[g_iLength];
      System.arraycopy(data, g_iOffset, copy, 0, g_iLength);
      String text = String.valueOf(copy);
      text = text.trim();
      char[] chars = text.toCharArray();
      switch (anchor) {
      case 3:
         this.drawCharArray(chars,
               x - (this.charsWidth(chars) >> 1), y - 6);
         break;
      case 6:
         this.drawCharArray(chars, x, y - 6);
         break;
      case 10:
         this.drawCharArray(chars, x - this.charsWidth(chars), y - 6);
         break;
      case 17:
         this.drawCharArray(chars,
               x - (this.charsWidth(chars) >> 1), y);
         break;
      case 20:
         this.drawCharArray(chars, x, y);
         break;
      case 24:
         this.drawCharArray(chars, x - this.charsWidth(chars), y);
         break;
      case 33:
         this.drawCharArray(chars,
               x - (this.charsWidth(chars) >> 1), y - '\f');
         break;
      case 36:
         this.drawCharArray(chars, x, y - '\f');
         break;
      case 40:
         this.drawCharArray(chars, x - this.charsWidth(chars), y - '\f');
         break;
      default:
         this.drawCharArray(chars, x, y);
      }

   }

   /**
    * Unlike drawString, the first NUL ends the drawing, so a NUL-padded buffer draws only its
    * text.
    */
   public void drawCharArray(char[] g_acChars, int g_iX, int g_iY) {
      int g_iSkip = 0;

      for (int index = 0; index < g_acChars.length; ++index) {
         boolean g_bPlain = true;
         if (g_acChars[index] == 0) {
            return;
         }

         int glyphIndex = this.g_sCharSet.indexOf(g_acChars[index]);
         int[] g_aiGlyph = null;
         if (glyphIndex != -1) {
            g_aiGlyph = ((BitmapFont.Glyph) this.vGlyphs.elementAt(glyphIndex)).g_aiGlyphData;
            g_bPlain = false;
         }

         // A character missing from the font is drawn as a filled cell.
         for (int pixel = 0; pixel < 144; ++pixel) {
            int bit = g_bPlain ? 0 : (g_aiGlyph[pixel / 12] & 1 << 11 - pixel % 12);
            if (g_bPlain) {
               this.graphics.drawLine(g_iX + g_iSkip + pixel % 12, g_iY + pixel / 12,
                     g_iX + g_iSkip + pixel % 12, g_iY + pixel / 12);
            } else if (bit != 0) {
               this.graphics.drawLine(g_iX + g_iSkip + pixel % 12, g_iY + pixel / 12,
                     g_iX + g_iSkip + pixel % 12, g_iY + pixel / 12);
            }
         }

         if (g_acChars[index] < 127) {
            g_iSkip += 6;
         } else {
            g_iSkip += 12;
         }
      }

   }

   /**
    * Holds the 12 row bitmaps of one character; clear must run before any row is written.
    */
   class Glyph {
      int[] g_aiGlyphData;

      void clear() {
         this.g_aiGlyphData = new int[12];
      }
   }
}
