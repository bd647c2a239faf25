/*
 * Draws widgets, bitmap digits and a wrapping background through lcdui Graphics for one shared
 * renderer object. initBuffers must run first: it binds targetGraphics and bufferGraphics to
 * Common.graphics, creates the offscreen image, loads the palettes, measures each colour channel's
 * bit position and width from entries of the current palette, and fills colorTable with colours
 * packed to that layout. The drawing methods clip their rectangle against the clip fields, the
 * layout size or an item's size, move the source offset by the same amount, and draw through
 * GraphicsHelper. A state id picks a render mode and level (applyStateColor), a level for fills
 * (getStateColor) or a filtered image (getStateImage), and most state-aware methods call
 * applyStateColor(g, 0) afterwards to restore the default mode. Digits and frame pieces are cut
 * from an item's image as 4 by 6 glyphs and 7 by 7 corners.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WidgetRenderer {
    /**
     * Created when the class loads; field initialisers only allocate palettes and colorTable and
     * set margin and topInset, so initBuffers must run on this object before any drawing method
     * uses penStyle, the Graphics fields or the palettes.
     */
    static WidgetRenderer instance = new WidgetRenderer();
    static final int MODE_NORMAL = 0;
    static final int MODE_PRESSED = 1;
    static final int MODE_FOCUSED = 2;
    static final int MODE_DISABLED = 3;
    static final int MODE_HOVER = 4;
    static final int MODE_SELECTED = 5;
    static final int ROLE_BACKGROUND = 0;
    static final int ROLE_TEXT = 1;
    static final int ROLE_BORDER = 2;
    static final int ROLE_SHADOW = 3;
    static final int ROLE_HIGHLIGHT = 4;
    static final int ROLE_FOCUS = 5;
    static final int ROLE_ICON = 6;
    static final int ROLE_CURSOR = 7;
    static final int ROLE_ACCENT = 8;
    static final int ROLE_ITEM = 9;
    static final int ROLE_LABEL = 10;
    static final int ROLE_HEADER = 11;
    static final int ROLE_FOOTER = 12;
    static final int ROLE_SELECTED = 13;
    static final int ROLE_DISABLED_TEXT = 14;
    static final int ROLE_PROGRESS = 15;
    static final int ROLE_SCROLL = 16;
    static final int ROLE_GRID = 17;
    static final int ROLE_LINK = 18;
    static final int ROLE_ERROR = 19;
    static final int ROLE_WARNING = 20;
    static final int ROLE_OK = 21;
    static final int ROLE_INFO = 22;
    static final int ROLE_MARK = 23;
    static final int ROLE_EXTRA = 24;
    static final int ALIGN_LEFT = 0;
    static final int ALIGN_CENTER = 1;
    static final int ALIGN_RIGHT = 2;
    static final int ALIGN_JUSTIFY = 3;
    static final int DIGIT_0 = 0;
    static final int DIGIT_1 = 1;
    static final int DIGIT_2 = 2;
    static final int DIGIT_3 = 3;
    static final int DIGIT_4 = 4;
    static final int DIGIT_5 = 5;
    static final int DIGIT_6 = 6;
    static final int DIGIT_7 = 7;
    static final int DIGIT_8 = 8;
    static final int DIGIT_9 = 9;
    static final int DIGIT_10 = 10;
    static final int DIGIT_11 = 11;
    static final int EDGE_TOP = 0;
    static final int EDGE_LEFT = 1;
    static final int EDGE_RIGHT = 2;
    static final int EDGE_BOTTOM = 3;
    static final int EDGE_CENTER = 4;
    static final int ORIENTATION_HORIZONTAL = 0;
    static final int ORIENTATION_VERTICAL = 1;
    /**
     * Scratch cursor for scanColorBits; after a scan it holds the bit just past the run it
     * counted, or 31 when no bit below 31 was set.
     */
    int bitPos;
    int rowHeight;
    int colHeight;
    /**
     * Clip rectangle used by drawClippedRegion, drawBorderRect, fillClippedRect and
     * drawClippedRect; clipRight and clipBottom are edge coordinates, not sizes, as setClip(0, 0,
     * width, height) shows.
     */
    int clipLeft;
    int clipTop;
    int clipRight;
    int clipBottom;
    int cellSize;
    /**
     * How far an 8-bit component is shifted right to fit its channel: 8 minus the channel width
     * that scanColorBits found.
     */
    int redShift;
    int greenShift;
    int blueShift;
    /**
     * Number of contiguous set bits in each channel mask, counted from its lowest set bit.
     */
    int redBits;
    int greenBits;
    int blueBits;
    /**
     * Lowest set bit of each channel mask, where packColorByShift places the reduced component.
     */
    int redPos;
    int greenPos;
    int bluePos;
    /**
     * Channels of the last colour given to setPenRgb, one byte each; setPenColor does not update
     * them.
     */
    byte curRed;
    byte curGreen;
    byte curBlue;
    /**
     * Style holder created in initBuffers; setPenColor and setPenRgb set its colour and fillBox,
     * the line helpers, drawBorderRect and drawClippedRect read it, so set the pen before those
     * calls.
     */
    Pen penStyle;
    /**
     * Taken from Common.graphics; frames, lines and the wrapping background are drawn on it, and
     * initBuffers makes it the same object as bufferGraphics.
     */
    Graphics targetGraphics;
    /**
     * Graphics of offscreenImage, a bufferWidth by bufferHeight image that drawScrollingBackground
     * copies to targetGraphics in four pieces.
     */
    Graphics offscreenGraphics;
    Image offscreenImage;
    /**
     * Surface for state-based fills, overlays and icon draws; it is Common.graphics after
     * initBuffers.
     */
    Graphics bufferGraphics;
    Graphics drawGraphics;
    int margin = 4;
    Item canvasState;
    /**
     * State of the 64-bit generator in nextRandom, seeded once in initBuffers from
     * GraphicsHelper.currentTime.
     */
    long randomSeed;
    /**
     * Current 256-entry palette; computeColorShifts reads its entries 2, 3, 5 and 6, so it must be
     * set before that call.
     */
    int[] palette;
    /**
     * Twelve slots: initBuffers loads slots 0 to 8 and 10 from resources, gives slot 9 a
     * zero-filled 256-entry array and leaves slot 11 null.
     */
    int[][] palettes = new int[12][];
    int zeroColor;
    int whiteColor;
    /** Palette entries 3, 5 and 6: the red, green and blue channel masks scanColorBits measures. */
    int redMask;
    int greenMask;
    int blueMask;
    int accentColor;
    int selectedIndex;
    /**
     * Colour of the full-area fills made by states 15 to 18 and by paintOverlayAt.
     */
    int overlayColor;
    /**
     * 28 packed colours built in initBuffers: entries 0 to 4 copy zeroColor, whiteColor and the
     * three channel masks, entry 21 repeats zeroColor, and the rest come from packColorByShift.
     */
    int[] colorTable = new int[28];
    int originX;
    int clipOffsetY;
    /**
     * Layout size from Common; drawScaledIcon clips to it. bufferWidth and bufferHeight equal it
     * after initBuffers and size the offscreen image.
     */
    int width;
    int height;
    int bufferWidth;
    int bufferHeight;
    /**
     * Rows kept free at the top: drawScaledIcon and drawSliderHandle clip above it, the clip set
     * at the end of initBuffers starts at it, and the wrapping background is drawn below it.
     */
    int topInset = 0;
    /**
     * Static state of computeChecksum, shared by every call and never reset there, so a result
     * depends on all earlier calls.
     */
    static int hashState;
    static int hashMultiplier;
    static int hashIncrement;
    static long hashValue;
    /**
     * Percentage used by state 12; the level is alphaPercent / 100 * 255 evaluated left to right
     * in integers, so 50 gives 0 and 100 gives 255.
     */
    int alphaPercent;
    int fillMode;
    int cursorX;
    int lineStep;
    boolean dirty;
    /**
     * When above zero, the next wrapping-background draw moves down 2 rows and clears it, so it
     * lasts one frame.
     */
    byte scrollPending;
    int unusedA;
    int tintColor;

    static final int min(int a0, int a1) {
        return (a0 < a1 ? a0 : a1);
    }

    static final int max(int a0, int a1) {
        return (a0 > a1 ? a0 : a1);
    }

    /**
     * Passes every argument straight to drawClippedImage.
     */
    void drawTiledImage(Item item, int sx, int sy, int width, int height, Image sprite, int mirror, int dx, int dy, int stateId) {
        this.drawClippedImage(item, sx, sy, width, height, sprite, mirror, dx, dy, stateId);
    }

    /**
     * Clips a sprite rectangle to the item's own image bounds, then draws it there under the given
     * state. A negative destination moves the source start by the same amount: dx -3, sx 10 and
     * width 20 become dx 0, sx 13 and width 17.
     */
    void drawClippedImage(Item item, int sx, int sy, int width, int height, Image sprite, int mirror, int dx, int dy, int stateId) {
        if (dx < 0) {
            sx -= dx;
            width += dx;
            dx = 0;
        }
        if (dy < 0) {
            sy -= dy;
            height += dy;
            dy = 0;
        }
        // The right and bottom limits are the item's width and height, exclusive; a destination
        // already past them makes the size negative and the check below returns.
        if ((dx + width) > item.width) {
            width = item.width - dx;
        }
        if ((dy + height) > item.height) {
            height = item.height - dy;
        }
        if ((width < 1) || (height < 1)) {
            return;
        }
        // The state is applied before the draw and reset to 0 after it, so later drawing on the
        // same Graphics is not affected.
        // One Graphics serves all three calls, as getGraphics hands out a new one each time.
        Graphics g = item.image.getGraphics();
        this.applyStateColor(g, stateId);
        // 20 equals Graphics.TOP | Graphics.LEFT in lcdui.
        GraphicsHelper.drawClippedImage(g, dx, dy, sprite, sx, sy, width, height, 20);
        this.applyStateColor(g, 0);
    }

    /**
     * Like drawClippedImage but clipped to the clip fields and drawn on the given Graphics, with
     * no state. With clipLeft 10, dx 4, srcX 0 and width 30, dx - clipLeft is -6, so srcX becomes
     * 6, width 24 and dx 10.
     */
    void drawClippedRegion(Graphics g, int srcX, int srcY, int width, int height, Image sprite, int dx, int dy) {
        if (dx < this.clipLeft) {
            srcX -= (dx - this.clipLeft);
            width += (dx - this.clipLeft);
            dx = this.clipLeft;
        }
        if (dy < this.clipTop) {
            srcY -= (dy - this.clipTop);
            height += (dy - this.clipTop);
            dy = this.clipTop;
        }
        // clipRight is exclusive here: with clipRight 100, dx 90 and width 30 the width drops to
        // 10.
        if ((dx + width) > this.clipRight) {
            width = this.clipRight - dx;
        }
        if ((dy + height) > this.clipBottom) {
            height = this.clipBottom - dy;
        }
        if ((width < 1) || (height < 1)) {
            return;
        }
        GraphicsHelper.drawClippedImage(g, dx, dy, sprite, srcX, srcY, width, height, 20);
    }

    /**
     * Sets up all renderer state; the order matters because later steps read what earlier ones
     * set.
     */
    void initBuffers() {
        // Both names point at one Graphics, so fills through bufferGraphics and lines through
        // targetGraphics land on the same surface.
        this.targetGraphics = (this.bufferGraphics = Common.graphics);
        this.originX = 0;
        this.clipOffsetY = this.topInset;
        this.width = Common.layoutWidth;
        this.height = Common.layoutHeight;
        this.bufferWidth = this.width;
        this.bufferHeight = this.height;
        this.offscreenImage = Image.createImage(this.bufferWidth, this.bufferHeight);
        this.drawGraphics = (this.offscreenGraphics = this.offscreenImage.getGraphics());
        this.penStyle = new Pen();
        // The pen starts white so the two fills below clear the offscreen image and the target.
        GraphicsHelper.setStyle(this.penStyle, 1, GraphicsHelper.packRgb(255, 255, 255));
        GraphicsHelper.fillRect(this.offscreenGraphics, 0, 0, this.bufferWidth, this.bufferHeight, this.penStyle);
        GraphicsHelper.fillRect(this.targetGraphics, 0, 0, this.width, this.height, this.penStyle);
        // Masking clears the sign bit and the high word, so the seed starts as a non-negative
        // 31-bit value.
        this.randomSeed = (2147483647L & GraphicsHelper.currentTime());
        this.curRed = 0;
        this.curGreen = 0;
        this.curBlue = 0;
        this.fillMode = 1;
        this.cursorX = 0;
        this.lineStep = 2;
        this.selectedIndex = -1;
        // the colour paintOverlay darkens the screen with (black)
        this.overlayColor = 0;
        this.setClip(0, 0, this.width, this.height);
        // Each resource must hold at least 768 bytes, three per palette entry, or loadPalette
        // throws.
        this.palettes[1] = this.loadPalette(30071);
        this.palettes[2] = this.loadPalette(30070);
        this.palettes[3] = this.loadPalette(30072);
        this.palettes[0] = this.loadPalette(30073);
        this.palettes[4] = this.loadPalette(30074);
        this.palettes[5] = this.loadPalette(30075);
        this.palettes[6] = this.loadPalette(30076);
        this.palettes[7] = this.loadPalette(30077);
        this.palettes[8] = this.loadPalette(30078);
        this.palettes[10] = this.loadPalette(30079);
        // Slot 9 gets a blank table of zeros instead of a resource.
        this.palettes[9] = new int[256];
        // Slot 2 becomes current before computeColorShifts, which reads the channel masks from it.
        this.setPalette(this.palettes[2]);
        this.computeColorShifts();
        this.setClip(0, 0, this.width, this.height);
        this.colorTable[0] = this.zeroColor;
        this.colorTable[1] = this.whiteColor;
        this.colorTable[2] = this.redMask;
        this.colorTable[3] = this.greenMask;
        this.colorTable[4] = this.blueMask;
        // These entries need the shifts and positions computed just above; packing earlier would
        // use the fields' default zeros.
        this.colorTable[5] = this.packColorByShift(255, 150, 0);
        this.colorTable[6] = this.packColorByShift(0, 100, 0);
        this.colorTable[7] = this.packColorByShift(0, 20, 150);
        this.colorTable[8] = this.packColorByShift(0, 30, 200);
        this.colorTable[9] = this.packColorByShift(100, 0, 100);
        this.colorTable[10] = this.packColorByShift(150, 0, 150);
        this.colorTable[11] = this.packColorByShift(100, 0, 0);
        this.colorTable[12] = this.packColorByShift(150, 0, 0);
        this.colorTable[13] = this.packColorByShift(50, 50, 0);
        this.colorTable[14] = this.packColorByShift(80, 80, 0);
        this.colorTable[15] = this.packColorByShift(0, 0, 100);
        this.colorTable[16] = this.packColorByShift(0, 0, 200);
        this.colorTable[17] = this.packColorByShift(0, 70, 0);
        this.colorTable[18] = this.packColorByShift(255, 255, 0);
        this.colorTable[19] = this.packColorByShift(50, 50, 50);
        this.colorTable[20] = this.packColorByShift(180, 180, 180);
        this.colorTable[21] = this.zeroColor;
        this.colorTable[22] = this.packColorByShift(100, 100, 255);
        this.colorTable[23] = this.packColorByShift(0, 100, 255);
        this.colorTable[24] = this.packColorByShift(255, 100, 0);
        this.colorTable[25] = this.packColorByShift(10, 255, 20);
        this.colorTable[26] = this.packColorByShift(120, 120, 250);
        this.colorTable[27] = this.packColorByShift(200, 0, 100);
		
        // The pen turns black for the fill that ends setup.
        this.setPenColor(0, 0, 0);
        // From here the clip starts at topInset, so the fill below leaves the top topInset rows of
        // the offscreen image white and blackens the rest; with topInset 0 the whole image turns
        // black.
        this.setClip(0, this.topInset, this.width, this.height);
        this.drawBorderRect(this.offscreenGraphics, 0, 0, this.bufferWidth, this.bufferHeight);
    }

    void setClip(int left, int top, int right, int bottom) {
        this.clipLeft = left;
        this.clipTop = top;
        this.clipRight = right;
        this.clipBottom = bottom;
    }

    void setPalette(int[] palette) {
        this.palette = palette;
    }

    /**
     * Reads the channel masks from the current palette, measures each with scanColorBits, and
     * turns widths into shifts. A mask of five bits starting at bit 11 gives redPos 11, redBits 5
     * and redShift 3.
     */
    void computeColorShifts() {
        this.zeroColor = 0;
        this.whiteColor = GraphicsHelper.packRgb(255, 255, 255);
        this.accentColor = this.palette[2];
        this.redMask = this.palette[3];
        this.greenMask = this.palette[5];
        this.blueMask = this.palette[6];
        this.scanColorBits(this.redMask);
        this.scanColorBits(this.greenMask);
        this.scanColorBits(this.blueMask);
        this.redShift = 8 - this.redBits;
        this.greenShift = 8 - this.greenBits;
        this.blueShift = 8 - this.blueBits;
    }

    // Finds the lowest set bit of a channel mask and counts how many bits the channel spans.
    void scanColorBits(int color) {
        this.bitPos = 0;
        // Looks only at bits 0 to 30; a mask with none of those set changes no channel and leaves
        // bitPos at 31.
        while (this.bitPos < 31) {
            if ((color & 1 << this.bitPos) > 0) {
                // Which channel is filled is chosen by comparing against the stored colors. If two
                // of redMask, greenMask and blueMask are equal, the first matching
                // branch wins, and the later channel keeps its old position and width.
                if (color == this.redMask) {
                    this.redPos = this.bitPos;
                    this.redBits = 0;
                    // Counts the run of ones from the lowest set bit and stops at the first zero,
                    // so bits above a gap are ignored. Bit 31 never counts: 1 << 31 is negative,
                    // so the test fails there before the bitPos bound matters.
                    while (((color & 1 << this.bitPos) > 0) && (this.bitPos < 32)) {
                        this.redBits++;
                        this.bitPos++;
                    }
                }
                else if (color == this.greenMask) {
                    this.greenPos = this.bitPos;
                    this.greenBits = 0;
                    while (((color & 1 << this.bitPos) > 0) && (this.bitPos < 32)) {
                        this.greenBits++;
                        this.bitPos++;
                    }
                }
                else if (color == this.blueMask) {
                    this.bluePos = this.bitPos;
                    this.blueBits = 0;
                    while (((color & 1 << this.bitPos) > 0) && (this.bitPos < 32)) {
                        this.blueBits++;
                        this.bitPos++;
                    }
                }
                // Returns after the first run whichever branch ran, so a mask equal to none of the
                // three stored masks only moves bitPos.
                return;
            }
            this.bitPos++;
        }
    }

    /**
     * Turns the signed 16-bit read into 0 to 65535: a result of -1 becomes 65535.
     */
    int readUint16(byte data[], int offset) {
        int value = Common.readShort(data, offset);
        return (value >= 0 ? value : value + 65536);
    }

    /**
     * Inclusive range: min 3, max 5 and a raw 10 give 10 % 3 + 3 = 4. max must not be min - 1,
     * since the divisor would be zero and % would throw ArithmeticException.
     */
    int nextRandomInRange(int min, int max) {
        return nextRandom() % (max - min + 1) + min;
    }

    /**
     * Advances a 64-bit linear congruential state, wrapping modulo 2^64 as long arithmetic does,
     * and returns bits 32 to 47, so results run from 0 to 65535.
     */
    int nextRandom() {
        this.randomSeed = this.randomSeed * 6364136223846793005L + 1L;
        return (int) ((this.randomSeed >> 32) &65535L);
    }

    /**
     * Uses + rather than |, so a component above 255 carries into the next channel; 255, 150, 0
     * gives 0xFF9600.
     */
    int packRgb(int r, int g, int b) {
        return (r << 16) + (g << 8) + b;
    }

    /**
     * Reduces each 8-bit component to its channel width and moves it to the channel's position,
     * using the layout from computeColorShifts. With a red channel of 5 bits at bit 11, r 255
     * becomes 255 >> 3 = 31, then 31 << 11.
     */
    int packColorByShift(int r, int g, int b) {
        return r >> this.redShift << this.redPos |
                g >> this.greenShift << this.greenPos |
                b >> this.blueShift << this.bluePos;
    }

    /**
     * Sets pen style 1 with the packed colour; curRed, curGreen and curBlue keep their old values.
     */
    void setPenColor(int r, int g, int b) {
        GraphicsHelper.setStyle(this.penStyle, 1, GraphicsHelper.packRgb(r, g, b));
    }

    /**
     * Fills, not outlines, the clipped rectangle with the pen. Left and top are clamped to the
     * clip, but an overlong right or bottom is cut so it ends at clipRight + 2 or clipBottom + 2:
     * with clipRight 100, x 90 and width 30, width becomes 30 - 18 = 12, ending at 102.
     */
    void drawBorderRect(Graphics g, int x, int y, int width, int height) {
        if (x < this.clipLeft) {
            width += (x - this.clipLeft);
            x = this.clipLeft;
        }
        if (y < this.clipTop) {
            height += (y - this.clipTop);
            y = this.clipTop;
        }
        if ((x + width) > this.clipRight) {
            width -= (x + width - this.clipRight - 2);
        }
        if ((y + height) > this.clipBottom) {
            height -= (y + height - this.clipBottom - 2);
        }
        // Nothing is drawn for a zero or negative size left by clipping.
        if ((width <= 0) || (height <= 0)) {
            return;
        }
        GraphicsHelper.fillRect(g, x, y, width, height, this.penStyle);
    }

    /**
     * Builds 256 packed colours from consecutive r, g, b bytes of the resource, each read as
     * unsigned; fewer than 768 bytes throws ArrayIndexOutOfBoundsException.
     */
    int[] loadPalette(int resId) {
        int[] palette = new int[256];
        byte[] data = ImageLoader.instance.loadBytesById(resId);
        for (int i = 0; i < 256; i++) {
            int r = Common.unsignedByte(data[i * 3]);
            int g = Common.unsignedByte(data[i * 3 + 1]);
            int b = Common.unsignedByte(data[i * 3 + 2]);
            palette[i] = GraphicsHelper.packRgb(r, g, b);
        }
        // The byte array goes to ImageLoader.dropObject once copied and is not read after.
        ImageLoader.instance.dropObject(data);
        return palette;
    }

    int readUnsignedByte(byte[] data, int offset) {
        return Common.unsignedByte(data[offset]);
    }

    /**
     * The cast keeps the low 16 bits of Common.readShort's result as a signed short.
     */
    short readShort(byte[] data, int offset) {
        return (short) Common.readShort(data, offset);
    }

    int readInt32(byte[] data, int offset) {
        return Common.readInt(data, offset);
    }

    /**
     * Delegates the parse at offset to ShortRect.parse.
     */
    ShortRect decodeResource(byte[] data, int offset) {
        return ShortRect.parse(data, offset);
    }

    /**
     * Fills a clipped rectangle on bufferGraphics with color at the level the state gives.
     * Clipping matches drawBorderRect, so an overlong rectangle may end 2 pixels past clipRight or
     * clipBottom.
     */
    void fillClippedRect(int x, int y, int width, int height, int color, int stateId) {
        if (x < this.clipLeft) {
            width += (x - this.clipLeft);
            x = this.clipLeft;
        }
        if (y < this.clipTop) {
            height += (y - this.clipTop);
            y = this.clipTop;
        }
        if ((x + width) > this.clipRight) {
            width -= (x + width - this.clipRight - 2);
        }
        if ((y + height) > this.clipBottom) {
            height -= (y + height - this.clipBottom - 2);
        }
        if ((width <= 0) || (height <= 0)) {
            return;
        }
        // For most states getStateColor only returns a level here; states 15 to 18 also fill the
        // whole buffer with overlayColor before this rectangle is drawn.
        int oldColor = getStateColor(this.bufferGraphics, stateId);
        GraphicsHelper.setColorRgb(this.bufferGraphics, color);
        GraphicsHelper.fillRectOffset(this.bufferGraphics, x, y, width, height, color, oldColor);
        // Resets bufferGraphics to state 0 so the next draw starts from the default mode.
        this.applyStateColor(this.bufferGraphics, 0);
    }

    /**
     * Outlines with the pen instead of filling; clipping is the same as drawBorderRect.
     */
    void drawClippedRect(Graphics g, int x, int y, int width, int height) {
        if (x < this.clipLeft) {
            width += (x - this.clipLeft);
            x = this.clipLeft;
        }
        if (y < this.clipTop) {
            height += (y - this.clipTop);
            y = this.clipTop;
        }
        if ((x + width) > this.clipRight) {
            width -= (x + width - this.clipRight - 2);
        }
        if ((y + height) > this.clipBottom) {
            height -= (y + height - this.clipBottom - 2);
        }
        if ((width <= 0) || (height <= 0)) {
            return;
        }
        GraphicsHelper.drawRect(g, x, y, width, height, this.penStyle);
    }

    /**
     * Draws a pen-coloured panel with its four corner pixels left out: a top row from x + 1 to x +
     * width - 2, the middle rows at full width through the clipped drawBorderRect, and a bottom
     * row like the top. The two fillBox rows are not clipped.
     */
    void drawFramedPanel(int x, int y, int width, int height, int color) {
        this.setPenRgb(color);
        this.fillBox(this.targetGraphics, x + 1, y, x + width - 2, y);
        this.drawBorderRect(this.targetGraphics, x, y + 1, width, height - 2);
        this.fillBox(this.targetGraphics, x + 1, y + height - 1, x + width - 2, y + height - 1);
    }

    /**
     * Splits 0xRRGGBB into three bytes, stores them and sets the pen from them.
     */
    void setPenRgb(int color) {
        this.curRed = (byte) (color >> 16 & 255);
        this.curGreen = (byte) (color >> 8 & 255);
        this.curBlue = (byte) (color & 255);
        GraphicsHelper.setStyle(this.penStyle, 1, GraphicsHelper.packRgb(this.curRed, this.curGreen, this.curBlue));
    }

    /**
     * Outlines a box in white at state 4, leaving the outer corner pixels out and adding one pixel
     * diagonally inside each corner, so the corners read as rounded.
     */
    void drawRoundedBox(int x, int y, int width, int height) {
		this.packColorByShift(184, 184, 184);
        this.fillClippedRect(x + 1, y, width - 2, 1, 16777215, 4);
        this.fillClippedRect(x + 1, y + height - 1, width - 2, 1, 16777215, 4);
        this.fillClippedRect(x, y + 1, 1, height - 2, 16777215, 4);
        this.fillClippedRect(x + width - 1, y + 1, 1, height - 2, 16777215, 4);
        this.fillClippedRect(x + 1, y + 1, 1, 1, 16777215, 4);
        this.fillClippedRect(x + 1, y + height - 2, 1, 1, 16777215, 4);
        this.fillClippedRect(x + width - 2, y + 1, 1, 1, 16777215, 4);
        this.fillClippedRect(x + width - 2, y + height - 2, 1, 1, 16777215, 4);
    }

    /**
     * Draws a framed button from pieces of item.image. The state picks the inner fill, inset 2
     * pixels on each side; four 7 by 7 corners follow, then a dark outer and a light inner line
     * between the corners.
     */
    void drawButtonFrame(Item item, int x, int y, int width, int height, int stateId) {
        int bx = x + 2;
        int by = y + 2;
        int bw = width - 4;
        int bh = height - 4;
        // States 0 to 3 fill the inner box with black at state 4, after any corner art; state 4
        // fills it at state 0; other values leave it unfilled. Because the fills come after the
        // icons, they land on top of them.
        if (stateId == 0) {
            this.fillClippedRect(bx, by, bw, bh, 0, 4);
        }
        else if (stateId == 1) {
            // Source pieces by state: 1 takes a 29 by 31 piece at 0, 0; 2 a 12 by 12 piece at 56,
            // 0; 3 adds a second 29 by 31 piece from 29, 0 placed at the bottom-right.
            this.drawScaledIcon(0, this.bufferGraphics, 0, 0, 29, 31, item.image, item.width, bx, by, 4);
            this.fillClippedRect(bx, by, bw - 29, 31, 0, 4);
            this.fillClippedRect(bx, by, bw, bh, 0, 4);
        }
        else if (stateId == 2) {
            this.drawScaledIcon(0, this.bufferGraphics, 56, 0, 12, 12, item.image, item.width, bx, by, 4);
            this.fillClippedRect(bx, by, bw, 12, 0, 4);
            this.fillClippedRect(bx, by, bw, bh, 0, 4);
        }
        else if (stateId == 3) {
            this.drawScaledIcon(0, this.bufferGraphics, 0, 0, 29, 31, item.image, item.width, bx, by, 4);
            this.drawScaledIcon(0, this.bufferGraphics, 29, 0, 29, 31, item.image, item.width, bx + bw - 29, by + bh - 31, 4);
            this.fillClippedRect(bx, by, 29, bh, 0, 4);
            this.fillClippedRect(bx + bw - 29, by, 29, bh, 0, 4);
            this.fillClippedRect(bx, by, bw - 29, bh, 0, 4);
        }
        else if (stateId == 4) {
            this.fillClippedRect(bx, by, bw, bh, 0, 0);
        }
        // Corner pieces are stacked in the column at x 68 of item.image, 7 rows apart: top-left,
        // top-right, bottom-left, bottom-right.
        this.drawScaledIcon(0, this.bufferGraphics, 68, 0, 7, 7, item.image, item.width, x, y, 0);
        this.drawScaledIcon(0, this.bufferGraphics, 68, 7, 7, 7, item.image, item.width, x + width - 7, y, 0);
        this.drawScaledIcon(0, this.bufferGraphics, 68, 14, 7, 7, item.image, item.width, x, y + height - 7, 0);
        this.drawScaledIcon(0, this.bufferGraphics, 68, 21, 7, 7, item.image, item.width, x + width - 7, y + height - 7, 0);
        this.setPenColor(48, 48, 48);
        // Lines run between the corners, so their length is width - 14 or height - 14; a button of
        // 14 or less leaves them empty because the line helpers skip non-positive lengths.
        this.drawHorizontalLine(this.targetGraphics, x + 7, y, width - 14);
        this.drawHorizontalLine(this.targetGraphics, x + 7, y + height - 1, width - 14);
        this.drawVerticalLine(this.targetGraphics, x, y + 7, height - 14);
        this.drawVerticalLine(this.targetGraphics, x + width - 1, y + 7, height - 14);
        this.setPenColor(192, 192, 192);
        this.drawHorizontalLine(this.targetGraphics, x + 7, y + 1, width - 14);
        this.drawHorizontalLine(this.targetGraphics, x + 7, y + height - 2, width - 14);
        this.drawVerticalLine(this.targetGraphics, x + 1, y + 7, height - 14);
        this.drawVerticalLine(this.targetGraphics, x + width - 2, y + 7, height - 14);
    }

    /** Fills from corner x, y to corner x2, y2, both included, with the pen colour. */
    void fillBox(Graphics g, int x, int y, int x2, int y2) {
        GraphicsHelper.fillBox(g, x, y, x2, y2, this.penStyle);
    }

    /**
     * A width of 1 fills one pixel; zero or less draws nothing.
     */
    void drawHorizontalLine(Graphics g, int x, int y, int width) {
        if (width > 0) GraphicsHelper.fillBox(g, x, y, x + width - 1, y, this.penStyle);
    }

    void drawVerticalLine(Graphics g, int x, int y, int height) {
        if (height > 0) GraphicsHelper.fillBox(g, x, y, x, y + height - 1, this.penStyle);
    }

    /**
     * Draws a sprite region onto g after clipping it to the layout size, with the top bound at
     * topInset instead of 0. The state chooses a filtered image and mirrorMode chooses how the
     * region is read.
     */
    void drawScaledIcon(int mirrorMode, Graphics g, int srcX, int srcY, int width, int height, Image sprite, int xscale, int dx, int dy, int stateId) {
        if (dx < 0) {
            srcX -= dx;
            width += dx;
            dx = 0;
        }
        if (dy < this.topInset) {
            srcY -= (dy - this.topInset);
            height += (dy - this.topInset);
            dy = this.topInset;
        }
        if ((dx + width) > this.width) {
            width = this.width - dx;
        }
        if ((dy + height) > this.height) {
            height = this.height - dy;
        }
        if ((width < 1) || (height < 1))
            return;
        // A null image, from states 19 and 20 or from state 12 at level 255, means nothing is
        // drawn.
        Image view = getStateImage(sprite, stateId);
        if (view == null)
            return;
        switch (mirrorMode) {
            case 0:
                GraphicsHelper.drawClippedImage(g, dx, dy, view, srcX, srcY, width, height, 20);
                break;

            case 1:
                // The source x is mirrored across the sprite's width: width 75, srcX 68 and region
                // width 7 give 0. Modes 1 and 3 pass transform 1, modes 4 and 5 pass transform 2.
                GraphicsHelper.drawRegionSized(g, dx, dy, view, sprite.getWidth() - srcX - width, srcY, width, height, 1, 20);
                break;

            case 2:
                GraphicsHelper.drawClippedImage(g, dx, dy, view, srcX, srcY, width, height, 20);
                break;

            case 3:
                GraphicsHelper.drawRegionSized(g, dx, dy, view, sprite.getWidth() - srcX - width, srcY, width, height, 1, 20);
                break;

            case 4:
                // Mode 4 reads from source x 0 rather than srcX.
                GraphicsHelper.drawRegionSized(g, dx, dy, view, 0, srcY, width, height, 2, 20);
                break;

            case 5:
                GraphicsHelper.drawRegionSized(g, dx, dy, view, sprite.getWidth() - srcX - width, srcY, width, height, 2, 20);
                break;

            default:
                GraphicsHelper.drawClippedImage(g, dx, dy, view, srcX, srcY, width, height, 20);
                break;
        }
        // Reached only after a draw; the early returns above skip this reset.
        this.applyStateColor(g, 0);
    }

    /**
     * Returns the alpha level for a state. States 15 to 18 also fill the whole buffer with
     * overlayColor as a side effect. An unknown id is returned unchanged.
     */
    int getStateColor(Graphics g, int stateId) {
        // Starting from the id makes an unknown id come back as itself.
        int stateColor = stateId;
        switch (stateId) {
            case 0:
                stateColor = 0;
                break;
			
            case 1:
                stateColor = 255;
                break;
			
            case 2:
                stateColor = 0;
                break;
			
            case 3:
                stateColor = 178;
                break;
			
            case 4:
                stateColor = 127;
                break;
			
            case 5:
                stateColor = 50;
                break;
			
            case 6:
                stateColor = 0;
                break;
			
            case 7:
                stateColor = 178;
                break;
			
            case 8:
                stateColor = 127;
                break;
			
            case 9:
                stateColor = 50;
                break;
			
            case 10:
                stateColor = 0;
                break;
			
            case 11:
                stateColor = 255;
                break;
			
            case 12:
                stateColor = this.alphaPercent / 100 * 255;
                break;
			
            case 13:
                stateColor = 255;
                break;
			
            case 14:
                stateColor = 0;
                break;
			
            case 15:
                stateColor = 178;
                // For states 15 to 18 the colour is set on g but the fill goes to bufferGraphics;
                // fillClippedRect, paintOverlayAt and drawSliderHandle pass bufferGraphics itself,
                // so there both are one object.
                GraphicsHelper.setColorRgb(g, this.overlayColor);
                GraphicsHelper.fillRectOffset(this.bufferGraphics, 0, 0, this.bufferWidth, this.bufferHeight, this.overlayColor, stateColor);
                break;
			
            case 16:
                stateColor = 127;
                GraphicsHelper.setColorRgb(g, this.overlayColor);
                GraphicsHelper.fillRectOffset(this.bufferGraphics, 0, 0, this.bufferWidth, this.bufferHeight, this.overlayColor, stateColor);
                break;
			
            case 17:
                stateColor = 50;
                GraphicsHelper.setColorRgb(g, this.overlayColor);
                GraphicsHelper.fillRectOffset(this.bufferGraphics, 0, 0, this.bufferWidth, this.bufferHeight, this.overlayColor, stateColor);
                break;
			
            case 18:
                stateColor = 0;
                GraphicsHelper.setColorRgb(g, this.overlayColor);
                GraphicsHelper.fillRectOffset(this.bufferGraphics, 0, 0, this.bufferWidth, this.bufferHeight, this.overlayColor, stateColor);
                break;
			
            case 19:
                stateColor = 255;
                break;
			
            case 20:
                stateColor = 255;
                break;
			
            case 21:
                stateColor = 0;
                break;
			
            case 22:
                stateColor = 0;
                break;
			
            case 23:
                stateColor = 0;
                break;
			
            default:
                break;
		}
        return stateColor;
    }

    /**
     * Sets g's render mode and level for a state through GraphicsHelper.setRenderMode; the level
     * matches what getStateColor returns for the same id. State 0 is the reset used after draws,
     * and unknown ids leave g as it is.
     */
    void applyStateColor(Graphics g, int stateId) {
        switch (stateId) {
            case 0:
                GraphicsHelper.setRenderMode(g, 0, 0);
                break;
				
            case 1:
                GraphicsHelper.setRenderMode(g, 2, 255);
                break;
				
            case 2:
                GraphicsHelper.setRenderMode(g, 7, 0);
                break;
				
            case 3:
                GraphicsHelper.setRenderMode(g, 1, 178);
                break;
				
            case 4:
                GraphicsHelper.setRenderMode(g, 1, 127);
                break;
				
            case 5:
                GraphicsHelper.setRenderMode(g, 1, 50);
                break;
				
            case 6:
                GraphicsHelper.setRenderMode(g, 0, 0);
                break;
				
            case 7:
                GraphicsHelper.setRenderMode(g, 1, 178);
                break;
				
            case 8:
                GraphicsHelper.setRenderMode(g, 1, 127);
                break;
				
            case 9:
                GraphicsHelper.setRenderMode(g, 1, 50);
                break;
				
            case 10:
                GraphicsHelper.setRenderMode(g, 0, 0);
                break;
				
            case 11:
                GraphicsHelper.setRenderMode(g, 2, 255);
                break;
				
            case 12:
                GraphicsHelper.setRenderMode(g, 1, this.alphaPercent / 100 * 255);
                break;
				
            case 13:
                GraphicsHelper.setRenderMode(g, 2, 255);
                break;
				
            case 14:
                GraphicsHelper.setRenderMode(g, 6, 0);
                break;
				
            // States 15 to 17 set a level and then cover the buffer area of g with overlayColor;
            // state 18 does the same in mode 0.
            case 15:
                GraphicsHelper.setRenderMode(g, 1, 178);
                GraphicsHelper.setColorRgb(g, this.overlayColor);
                GraphicsHelper.fillRectSafe(g, 0, 0, this.bufferWidth, this.bufferHeight);
                break;
				
            case 16:
                GraphicsHelper.setRenderMode(g, 1, 127);
                GraphicsHelper.setColorRgb(g, this.overlayColor);
                GraphicsHelper.fillRectSafe(g, 0, 0, this.bufferWidth, this.bufferHeight);
                break;
				
            case 17:
                GraphicsHelper.setRenderMode(g, 1, 50);
                GraphicsHelper.setColorRgb(g, this.overlayColor);
                GraphicsHelper.fillRectSafe(g, 0, 0, this.bufferWidth, this.bufferHeight);
                break;
				
            case 18:
                GraphicsHelper.setRenderMode(g, 0, 0);
                GraphicsHelper.setColorRgb(g, this.overlayColor);
                GraphicsHelper.fillRectSafe(g, 0, 0, this.bufferWidth, this.bufferHeight);
                break;
				
            case 19:
                GraphicsHelper.setRenderMode(g, 1, 255);
                break;
				
            case 20:
                GraphicsHelper.setRenderMode(g, 1, 255);
                break;
				
            case 21:
                GraphicsHelper.setRenderMode(g, 6, 0);
                break;
				
            case 22:
                GraphicsHelper.setRenderMode(g, 6, 0);
                break;
				
            case 23:
                GraphicsHelper.setRenderMode(g, 6, 0);
                break;
				
            default:
                break;
        }
    }

    /**
     * Picks the image for a state: 3, 4, 5 and 7, 8, 9 pass the image with levels 178, 127 and 50;
     * 19 and 20 give null; 15 to 18 and unknown ids fall through to the plain image.
     */
    Image getStateImage(Image img, int stateId) {
        switch (stateId) {
            case 0:
                return img;
				
            case 1:
                return img;
				
            case 2:
                return img;
				
            case 3:
                return GraphicsHelper.passImage(img, 178);
				
            case 4:
                return GraphicsHelper.passImage(img, 127);
				
            case 5:
                return GraphicsHelper.passImage(img, 50);
				
            case 6:
                return img;
				
            case 7:
                return GraphicsHelper.passImage(img, 178);
				
            case 8:
                return GraphicsHelper.passImage(img, 127);
				
            case 9:
                return GraphicsHelper.passImage(img, 50);
				
            case 10:
                return img;
				
            case 11:
                return img;
				
            case 12:
                // With alphaPercent from 100 to 199 the level is 255 and null is returned, so
                // nothing is drawn.
                return (this.alphaPercent / 100 * 255 == 255 ? null : GraphicsHelper.passImage(img, this.alphaPercent / 100 * 255));
				
            case 13:
                return img;
				
            case 14:
                return img;
				
            case 19:
            case 20:
                return null;
				
            case 21:
                return img;
				
            case 22:
                return img;
				
            case 23:
                return img;
				
            default:
                break;
        }
        return img;
    }

    /**
     * Draws the number at the end of str with 4 by 6 glyphs from item.image, row picking the glyph
     * row. A '/' or '+' anywhere in str draws just that one glyph at x and stops.
     */
    void drawNumberText(Item item, String str, int x, int y, int align, int row) {
        int len = str.length();
        int digitWidth = 4;
        int digitHeight = 6;
        int yOffset = row * digitHeight;
        // Align 1 moves x left by the whole string's width, 4 pixels per character, so the text
        // ends at the given x.
        if (align == 1) {
            x -= len * digitWidth;
        }
        if (str.indexOf("/") > -1) {
            drawScaledIcon(0, this.bufferGraphics, 4 *digitWidth, yOffset, digitWidth, digitHeight, item.image, item.width, x, y, 0);
            return;
        }
        if (str.indexOf("+") > -1) {
            drawScaledIcon(0, this.bufferGraphics, 0 *digitWidth, yOffset, digitWidth, digitHeight, item.image, item.width, x, y, 0);
            return;
        }
        int i = 0;
        int j = 0;
        String numStr = "";
        // Take the part after the last space as the number.
        for (int k = 0; k < len; k++) {
            // Each pass skips one space; once none remains numStr is set to the rest, and later
            // passes set it again to the same value. A string with no space is taken whole; one
            // ending in a space leaves an empty numStr and parseInt throws NumberFormatException.
            j = str.indexOf(" ", i);
            if (j >= 0) {
                i = j + 1;
            } else {
                numStr = str.substring(i);
            }
        }
        int num = Integer.parseInt(numStr);
        // The number's own length is the digit count; its digits stand where they stand in str.
        // For "Lv 7", 7 is drawn alone, 3 places to the right of x.
        for (int digit = numStr.length(); digit > 0; digit--) {
            // decimalPlaces is 10 to the power digit - 1: for num 305, digit 3 gives 100 and draws
            // 3, then 0, then 5. "007" draws 0, 0, 7, since the loop counts numStr's characters,
            // not num's digits.
            int decimalPlaces = 1;
            for (int i2 = 1; i2 < digit; i2++)
                decimalPlaces *= 10;
            int decimalDigit = num / decimalPlaces;
            num %= decimalPlaces;
            // Digit glyphs start at x 20 of the strip, one every 4 pixels, so 9 sits at 56.
            int srcX = 20 + decimalDigit * digitWidth;
            drawScaledIcon(0, this.bufferGraphics, srcX, yOffset, digitWidth, digitHeight, item.image, item.width, x + digitWidth * (len - digit), y, 0);
        }
    }

    /**
     * Mixes len bytes into the static hash state, adds each mixed value to hashValue and returns
     * the running total. The do-while reads data[0] even when len is 0 or less.
     */
    long computeChecksum(byte[] data, int len) {
        int index = 0;
        int tag;
        do {
            // Shift binds before ^, so each signed byte is XORed with hashState >> 8.
            tag = data[index] ^hashState >> 8;
            hashState = (tag + hashState) * hashMultiplier + hashIncrement;
            hashValue += tag;
        } while (++index < len);
        return hashValue;
    }

    /**
     * Passes straight to paintOverlayAt.
     */
    void paintOverlay(int stateId) {
        paintOverlayAt(stateId);
    }

    /**
     * Covers the whole layout area with overlayColor at the state's level, then resets
     * bufferGraphics to state 0. For states 15 to 18 getStateColor has already filled the buffer
     * once, so the area is covered twice.
     */
    void paintOverlayAt(int stateId) {
        int oldColor = this.getStateColor(this.bufferGraphics, stateId);
        GraphicsHelper.setColorRgb(this.bufferGraphics, this.overlayColor);
        GraphicsHelper.fillRectOffset(this.bufferGraphics, 0, 0, this.width, this.height, this.overlayColor, oldColor);
        this.applyStateColor(this.bufferGraphics, 0);
    }

    // Screens call this with their palette (a palettes entry) before loading their images.
    void drawBackground(int[] palette) {
        // Only swaps the palette reference; the channel layout and colorTable from initBuffers are
        // not recomputed.
        setPalette(palette);
    }

    // Draws the offscreen image wrapped around the map view position, in four quadrants.
    void drawScrollingBackground(int stateId) {
        int yOffset = 0;
        // The remainder picks the buffer column and row shown at the top-left. With bufferWidth
        // 240 and viewX 250, scrollX is 10: buffer columns 10 to 239 go to target x 0 to 229 and
        // columns 0 to 9 to 230 to 239. Java's % keeps the sign, so a negative view gives a
        // negative scrollX.
        int scrollX = GameMap.instance.viewX % this.bufferWidth;
        int scrollY = GameMap.instance.viewY % this.bufferHeight;
        int scrollW1 = this.bufferWidth;
        int scrollH1 = this.bufferHeight;
        int scrollW2 = scrollX;
        int scrollH2 = scrollY;
        int scrollW3 = scrollW1 - scrollW2;
        int scrollH3 = scrollH1 - scrollH2;
        // A pending scroll shifts all four pieces down 2 rows and takes 2 rows from the lower
        // pieces, and from the upper pieces too when scrollY is 0 and they fill the whole height.
        // Clearing the flag limits this to one frame.
        if (this.scrollPending > 0) {
            yOffset = 2;
            scrollH2 -= 2;
            if (this.bufferHeight == scrollH3) {
                scrollH3 -= 2;
            }
            this.scrollPending = 0;
        }
        // Upper pieces come from buffer rows scrollY down; the buffer's left slice goes to target
        // x scrollW3 and its right slice to x 0.
        GraphicsHelper.drawClippedImage(this.targetGraphics, scrollW3, yOffset + this.topInset, this.offscreenImage, 0, scrollY, scrollW2, scrollH3, 20);
        GraphicsHelper.drawClippedImage(this.targetGraphics, 0, yOffset + this.topInset, this.offscreenImage, scrollX, scrollY, scrollW3, scrollH3, 20);
        // Lower pieces take buffer rows 0 to scrollY - 1 and sit below the upper ones, scrollH3
        // rows further down.
        GraphicsHelper.drawClippedImage(this.targetGraphics, 0, yOffset + scrollH3 + this.topInset, this.offscreenImage, scrollX, 0, scrollW3, scrollH2, 20);
        GraphicsHelper.drawClippedImage(this.targetGraphics, scrollW3, yOffset + scrollH3 + this.topInset, this.offscreenImage, 0, 0, scrollW2, scrollH2, 20);
    }

    /**
     * Same steps as drawScrollingBackground, including clearing scrollPending.
     */
    void drawScrollingBackgroundAlt(int stateId) {
        int yOffset = 0;
        int scrollX = GameMap.instance.viewX % this.bufferWidth;
        int scrollY = GameMap.instance.viewY % this.bufferHeight;
        int scrollW1 = this.bufferWidth;
        int scrollH1 = this.bufferHeight;
        int scrollW2 = scrollX;
        int scrollH2 = scrollY;
        int scrollW3 = scrollW1 - scrollW2;
        int scrollH3 = scrollH1 - scrollH2;
        if (this.scrollPending > 0) {
            yOffset = 2;
            scrollH2 -= 2;
            if (this.bufferHeight == scrollH3) {
                scrollH3 -= 2;
            }
            this.scrollPending = 0;
        }
        GraphicsHelper.drawClippedImage(this.targetGraphics, scrollW3, yOffset + this.topInset, this.offscreenImage, 0, scrollY, scrollW2, scrollH3, 20);
        GraphicsHelper.drawClippedImage(this.targetGraphics, 0, yOffset + this.topInset, this.offscreenImage, scrollX, scrollY, scrollW3, scrollH3, 20);
        GraphicsHelper.drawClippedImage(this.targetGraphics, 0, yOffset + scrollH3 + this.topInset, this.offscreenImage, scrollX, 0, scrollW3, scrollH2, 20);
        GraphicsHelper.drawClippedImage(this.targetGraphics, scrollW3, yOffset + scrollH3 + this.topInset, this.offscreenImage, 0, 0, scrollW2, scrollH2, 20);
    }

    /**
     * Clips to 0 and topInset at the top-left and to the buffer size, ending at most 2 pixels past
     * it, on the other sides; then caps the height at twice the width and fills at state 4.
     */
    void drawSliderHandle(int x, int y, int width, int height, int color, int orientation) {
        int ty = this.topInset;
        if (x < 0) {
            width += x;
            x = 0;
        }
        if (y < ty) {
            height += (y - ty);
            y = ty;
        }
        if ((x + width) > this.bufferWidth) {
            width -= (x + width - this.bufferWidth - 2);
        }
        if ((y + height) > this.bufferHeight) {
            height -= (y + height - this.bufferHeight - 2);
        }
        // Width 5 and height 20 give height 10.
        if ((width <<1) < height) {
            height = (width <<1);
        }
        if ((width <= 0) || (height <= 0)) {
            return;
        }
        int oldColor = getStateColor(this.bufferGraphics, 4);
        GraphicsHelper.setColorRgb(this.bufferGraphics, color);
        GraphicsHelper.fillRectOffset(this.bufferGraphics, x + width, y, x + width - height / 2, y + height, color, oldColor);
        this.applyStateColor(this.bufferGraphics, 0);
    }

    /**
     * Draws the top, left and bottom edges, each one pixel thick and without the corner pixels; no
     * right edge is drawn.
     */
    void drawPanelEdges(int x, int y, int width, int height, int color, int stateId) {
        this.fillClippedRect(x + 1, y, width - 2, 1, color, stateId);
        this.fillClippedRect(x, y + 1, 1, height - 2, color, stateId);
        this.fillClippedRect(x + 1, y + height - 1, width - 2, 1, color, stateId);
    }

    /**
     * Draws a vertical track 8 pixels wide and width pixels long in black at state 4, its stepped
     * outer columns rounding the ends, and a 4 by 11 thumb outline in white at state 5.
     */
    void drawProgressBar(int x, int y, int width, int index, int count) {
        int offset = 0;
        if (count > 1) {
            // The thumb travels width - 15 pixels: width 100, count 5 and index 2 give 85 * 2 / 4
            // = 42. A count of 1 or less keeps it at the top.
            offset = (width - 4 - 11) * index / (count - 1);
        }
        this.fillClippedRect(x, y + 2, 1, width - 4, 0, 4);
        this.fillClippedRect(x + 1, y + 1, 1, width - 2, 0, 4);
        this.fillClippedRect(x + 2, y, 4, width, 0, 4);
        this.fillClippedRect(x + 6, y + 1, 1, width - 2, 0, 4);
        this.fillClippedRect(x + 7, y + 2, 1, width - 4, 0, 4);
        this.drawPanelEdges(x + 2, y + 2 + offset, 4, 11, 16777215, 5);
    }

    // Draws a nine-digit number with separators before the sixth and third digit from the right.
    void drawDigitRow(Item item, int value, int x, int y, int row) {
        int xOffset = 0;
        int digitWidth = 4;
        int digitHeight = 6;
        int textX = xOffset;
        int yOffset = row * digitHeight;
        // Always draws nine digits with leading zeros and two separator glyphs: 1234567 shows as
        // 001 234 567, 40 pixels wide. Values of 1,000,000,000 or more give a first digit above 9,
        // whose srcX lands beyond glyph 9's cell at 56.
        for (int i = 9; i > 0; i--) {
            int divisor = 1;
            for (int j = 1; j < i; j++)
                divisor *= 10;
            // The zero check only skips the division; value / divisor would also give 0.
            int digit = (value == 0 ? 0 : value / divisor);
            value %= divisor;
            if (i == 6 || i == 3) {
                // The separator glyph sits at x 12 of the strip and advances only 2 pixels, so the
                // next digit covers the right half of its 4-pixel cell.
                this.drawScaledIcon(0, this.bufferGraphics, 3 * digitWidth, yOffset, digitWidth, digitHeight, item.image, item.width, x + xOffset, y, 0);
                xOffset += 2;
            }
            int srcX = 20 + digit * digitWidth;
            this.drawScaledIcon(0, this.bufferGraphics, srcX, yOffset, digitWidth, digitHeight, item.image, item.width, x + xOffset, y, 0);
            xOffset += digitWidth;
        }
    }
}
