/*
 * Lays out and draws text through GraphicsHelper. Strings have their colour and control markers
 * removed, are split into lines by TextTable.splitText against a width, and are then drawn line by
 * line with alignment. drawPage and countPages/layoutLines page through long text, with drawPage
 * returning where the next page starts, while wrapLine cuts one line to a width. The line arrays
 * are reused, so each call overwrites the previous layout.
 */
import javax.microedition.lcdui.Graphics;

public class TextRenderer
{

	static TextRenderer instance = new TextRenderer();

	static final int FLAG_LEFT = 1;
	static final int FLAG_RIGHT = 2;
	static final int FLAG_TOP = 4;
	static final int FLAG_BOTTOM = 8;
	static final int FLAG_CENTER = 16;
	static final int FLAG_VCENTER = 32;
	/**
	 * 12 is FLAG_TOP | FLAG_BOTTOM.
	 */
	static final int FLAG_MIDDLE = 12;
	static final int ALIGN_NONE = 0x0;
	static final int ALIGN_LEFT = 0x1;
	static final int ALIGN_RIGHT = 0x2;
	/**
	 * 3 is ALIGN_LEFT | ALIGN_RIGHT.
	 */
	static final int ALIGN_CENTER = 0x3;
	static final int ALIGN_TOP = 0x4;
	static final int ALIGN_BOTTOM = 0x5;
	TextMetrics font = new TextMetrics();

	int[] lineWidths = new int[70];
	String[] lines = new String[70];
	int lineCount = 0;
	int startLine;

	int textWidth;
	int fontHeight;
	/** Lines per page that UnitMenuState asks for on its tab pages. */
	int maxPageHeight;

	int color;

	int fontSize;

	/**
	 * Holds drawPage's split lines; lineTotal counts them and pageStart is the next line not yet
	 * drawn.
	 */
	String[] wrapped = new String[100];
	int pageStart = 0;
	int lineTotal = 0;

	/**
	 * Measures pStr's width into textWidth and takes the font height from the loaded font.
	 */
	boolean load(String pStr)
	{
		textWidth = GraphicsHelper.textWidth(pStr);
		fontHeight = GraphicsHelper.textHeight();
		startLine = 0;
		fontSize = WidgetRenderer.instance.zeroColor;
		return true;
	}

	void setColor(int r, int g, int b)
	{
		color = GraphicsHelper.packRgb(r, g, b);
	}

	/**
	 * Splits 0xRRGGBB into its three channels and packs them again through GraphicsHelper.packRgb.
	 */
	void setColorRgb(int rgb)
	{
		color = GraphicsHelper.packRgb((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
	}

	int drawText(Graphics g, String text, int mode, int x, int y, int width, int areaHeight, int startLine, int align)
	{
		return drawPage(g, text, mode, x, y, width, areaHeight, startLine, align);
	}

	// Draws the wrapped lines from pStartLine on until the area is full; returns the next line index
	int drawPage(Graphics g, String str, int pMode, int pX, int pY, int pW, int pAreaHeight, int pStartLine, int pAlign)
	{
		int pStartX = pX;
		int pStartY = pY;
		// The nested removeAll calls remove text entries 504 to 508, the five $...$ tags and the
		// two-character "$" codes before wrapping to pW, so markers take up no width.
		lineTotal = TextTable.splitText(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(str, TextTable.instance.getText(504)), TextTable.instance.getText(505)), TextTable.instance.getText(506)), TextTable.instance.getText(507)), TextTable.instance.getText(508)), "$노랑$"), "$흰색$"), "$주황$"), "$빨강$"), "$그린$"), "$-"), "$+"), "$1"), "$3"), "$)"), "$:"), "$("), "$@"), "$*"), "$ "), pW, wrapped, 0);
		pageStart = pStartLine;
		// Vertical centring and bottom alignment place the lines in the area.
		if(pAlign != GraphicsHelper.ANCHOR_TOP_LEFT)
		{
			// textHeight counts every line, not only those from pStartLine, and a block taller
			// than the area gives a negative offset that starts drawing above pY.
			int textHeight = lineTotal * font.lineHeight;
			if((pAlign & GraphicsHelper.VCENTER) > 0)
			{
				pY = pY + (pAreaHeight - textHeight) / 2;
			}
			else if((pAlign & GraphicsHelper.BOTTOM) > 0)
			{
				pY = pY + (pAreaHeight - textHeight);
			}
		}
		GraphicsHelper.setColorRgb(g, color);
		int i;
		// Right alignment and centring are measured from pX.
		for(i = pageStart; i < lineTotal; i++)
		{
			int n;
			if((pAlign & GraphicsHelper.RIGHT) > 0)
				n = pStartX + pW - GraphicsHelper.textWidth(wrapped[i]);
			else if((pAlign & GraphicsHelper.HCENTER) > 0)
				n = pStartX + (pW - GraphicsHelper.textWidth(wrapped[i])) / 2;
			else
				n = pStartX;
			GraphicsHelper.drawAlignedText(g, wrapped[i], n, pY - 1, GraphicsHelper.ANCHOR_TOP_LEFT);
			pY += font.lineHeight;
			if(pStartY + pAreaHeight <= pY - 2 + font.lineHeight)
				break;
		}
		// When every line fits, the loop ends with i equal to lineTotal, and lineTotal + 1 is
		// returned.
		pageStart = i + 1;
		return pageStart;
	}

	/**
	 * Takes pStr from pStart, cuts it at the first '|', newline or NUL found after its first
	 * character, trims it until its width is under maxWidth, and then removes one '$' lying before
	 * the last character. For "ab$cd|ef" from 0, the cut gives "ab$cd", the '$' is removed, "abcd"
	 * is stored and 5 is returned, the index of the '|'.
	 */
	int wrapLine(String pStr, int pReserved, int pStart, int maxWidth, int[] widths, String[] out, int index)
	{
		String str = "";
		str = pStr.substring(pStart);
		int i = str.length();
		int pos = str.indexOf("|");
		if(pos > 0 && i > pos)
			i = pos;
		pos = str.indexOf("\n");
		if(pos > 0 && i > pos)
			i = pos;
		pos = str.indexOf("\0");
		if(pos > 0 && i > pos)
			i = pos;
		str = str.substring(0, i);
		int m = GraphicsHelper.textWidth(str);
		for(; m >= maxWidth; m = GraphicsHelper.textWidth(str))
			str = str.substring(0, str.length() - 1);

		int dropped = 0;
		if(m < maxWidth)
		{
			// drop the first '$' marker inside the line
			int flagPos = str.length() - 1;
			int p = str.indexOf("$");
			if(p < 0)
				p = 9999999;
			if(p < flagPos)
			{
				String s1 = str.substring(0, p);
				String s2 = str.substring(p + 1);
				str = new StringBuffer().append(s1).append(s2).toString();
				dropped = 1;
			}
		}
		m = GraphicsHelper.textWidth(str);
		for(; m >= maxWidth; m = GraphicsHelper.textWidth(str))
			str = str.substring(0, str.length() - 1);

		widths[index] = m;
		out[index] = str;
		// The return value advances by the drawn length plus a dropped '$'.
		return pStart + str.length() + dropped;
	}

	int countPages(String text, int index, int areaHeight, short[] pages)
	{
		int nPages = 0;
		// Each page keeps 2 pixels spare: areaHeight 50 with lineHeight 12 gives 4 lines per page,
		// and 10 lines make 2 full pages plus 1 for the remainder. An area under lineHeight + 2
		// gives 0, and layoutLines then divides by it.
		int nCountPerPage = (areaHeight - 2) / font.lineHeight;
		System.out.println(new StringBuffer().append("MjoyFont.GetStrArray() areaHeight : ").append(areaHeight).toString());
		System.out.println(new StringBuffer().append("MjoyFont.GetStrArray() m_pDefaultFontData.NEXT_LINE_HEIGHT : ").append(font.lineHeight).toString());
		System.out.println(new StringBuffer().append("MjoyFont.GetStrArray() nCountPerPage : ").append(nCountPerPage).toString());
		System.out.println(new StringBuffer().append("MjoyFont.GetStrArray() pStr.length() : ").append(text.length()).toString());
		int totalLines = layoutLines(text, index, nCountPerPage, pages);
		nPages = totalLines / nCountPerPage + (totalLines % nCountPerPage <= 0 ? 0 : 1);
		return nPages;
	}

	// Splits the text into lines and fills the first line index of each page; returns the line count
	int layoutLines(String text, int index, int lines, short[] pages)
	{
		// Removes the same markers as drawPage, except that the last pass removes every remaining
		// '$'; index goes where drawPage passes its width, and the lines are written into
		// TextTable.cache.
		int totalLines = TextTable.splitText(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(Common.removeAll(text, TextTable.instance.getText(504)), TextTable.instance.getText(505)), TextTable.instance.getText(506)), TextTable.instance.getText(507)), TextTable.instance.getText(508)), "$노랑$"), "$흰색$"), "$주황$"), "$빨강$"), "$그린$"), "$-"), "$+"), "$1"), "$3"), "$)"), "$:"), "$("), "$@"), "$*"), "$"), index, TextTable.cache, 0);
		// With pages null, the offsets go into a new local array, so the caller gets only the line
		// count.
		if(pages == null)
		{
			pages = new short[20];
		}
		int nPageTotal = totalLines / lines + (totalLines % lines <= 0 ? 0 : 1);
		for(int i = 0; i < nPageTotal; i++)
		{
			// Page i starts at line i * lines, so 4 per page gives 0, 4, 8; more pages than pages
			// holds throws.
			pages[i] = (short) (i * lines);
		}
		return totalLines;
	}

	int drawLines(Graphics g, String pStr, int pMode, int pX, int pY, int pColor, int pCountPerPage, int pLeftMargin, int pAlignFlags)
	{
		int endLine = 0;
		int a = 0;
		int i = 0;
		int l = 0;
		int j = 0;
		int k1 = 0;
		int l1 = 0;
		int startX = pX;
		int startY = pY;
		int targetWidth = -1;
		endLine = WidgetRenderer.instance.width;
		// pColor is passed as the wrap width, and the split lines replace the ones already in
		// lines.
		lineCount = TextTable.splitText(pStr, pColor, lines, 0);
		int k2 = 1;
		int yi = pY - font.lineHeight;
		if(pMode == 0)
		{
			int alignedX;
			switch(pAlignFlags)
			{
			case ALIGN_LEFT:
			case ALIGN_CENTER:
				alignedX = startX - GraphicsHelper.textWidth(lines[j]);
				break;

			case ALIGN_TOP:
				alignedX = startX - GraphicsHelper.textWidth(lines[j]) / 2;
				break;

			default:
				alignedX = startX;
				break;
			}
			pY = yi + font.lineHeight;
		}
		GraphicsHelper.setColorRgb(g, color);
		// applyStateColor is called with startLine, which load sets to 0, and it is called again
		// with 0 after drawing.
		WidgetRenderer.instance.applyStateColor(g, startLine);
		for(int n = 0; n < lineCount; n++)
		{
			// Lines are spaced by lineHeight, as pY steps.
			GraphicsHelper.drawAlignedText(g, lines[n], startX, startY + n * font.lineHeight, GraphicsHelper.HCENTER);
		}
		WidgetRenderer.instance.applyStateColor(g, 0);
		// Returns the whole string's length, however many lines were drawn.
		return pStr.length();
	}
}
