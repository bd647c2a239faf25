/*
 * Static drawing and input helpers for a MIDP game. Anchor math in alignX and alignY feeds the
 * image, region and bitmap-font text calls, which resolve the position themselves and then draw
 * from the top-left corner. Colour, clip and font state are remembered in static fields, and
 * drawClippedImage needs setClipSize to have been called so it can restore the full clip.
 * queueEvent fills one slot for a key press and one for a key release, which takeKeyPress and
 * takeKeyRelease drain. Resources load from the jar, and two RecordStore readers copy record 1
 * into static fields of AbstractWidget and BattleScene.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Helper utility class with game logic and rendering code
public class GraphicsHelper 
{
	Boolean flag = new Boolean(true);
	 
	/**
	 * Spins on its own thread while loopRunning is true, yielding and then sleeping 10 ms each
	 * pass. Any exception, including an interrupt, is swallowed, so only clearing loopRunning
	 * stops it.
	 */
	static class SleepLoop implements Runnable
	{
		public void run()
		{

			while (loopRunning)
			{
				try
				{
					Thread.yield();
					Thread.sleep(10);
				}
				catch (Exception e)
				{
				}

			}
		}
	}

	/**
	 * drawClippedImage resets the clip to this size after each draw. Both values stay 0 until
	 * setClipSize runs, and a 0 by 0 clip hides all later drawing on that Graphics.
	 */
	public static int fullClipWidth = 0;
	public static int fullClipHeight = 0;

	public static void reset()
	{
	}

	public static void setClipSize( int width, int height )
	{
		fullClipWidth = width;
		fullClipHeight = height;
	}
	public final static int KEY_0 = Canvas.KEY_NUM0;
	public final static int KEY_1 = Canvas.KEY_NUM1;
	public final static int KEY_2 = Canvas.KEY_NUM2;
	public final static int KEY_3 = Canvas.KEY_NUM3;
	public final static int KEY_4 = Canvas.KEY_NUM4;
	public final static int KEY_5 = Canvas.KEY_NUM5;
	public final static int KEY_6 = Canvas.KEY_NUM6;
	public final static int KEY_7 = Canvas.KEY_NUM7;
	public final static int KEY_8 = Canvas.KEY_NUM8;
	public final static int KEY_9 = Canvas.KEY_NUM9;
	public final static int KEY_UP = -1;
	public final static int KEY_DOWN = -2;
	public final static int KEY_RIGHT = -4;
	public final static int KEY_LEFT = -3;
	public final static int KEY_FIRE = -5;
	public final static int KEY_POUND = Canvas.KEY_POUND;
	public final static int KEY_STAR = Canvas.KEY_STAR;
	public final static int KEY_SOFT_LEFT = -6;
	public final static int KEY_SOFT_LEFT_2 = -6;
	public final static int KEY_SOFT_RIGHT = -7;
	public final static int KEY_SPECIAL = -124;
	public final static int KEY_UNKNOWN = -1000;

	public static boolean stateFlag = false;

	public static void setGraphics( Graphics g )
	{
		currentGraphics = g;
	}

	public static Font getFont( int i )
	{
		return font;
	}

	public static void applyFont( Graphics g )
	{
		g.setFont( font );
	}

	public static void translateOrigin( Graphics g, int x, int y )
	{
		g.translate( x, y );
	}

	/**
	 * Resolves the anchor against the image size, then draws from that top-left corner:
	 * HCENTER_VCENTER at (100, 50) for a 40 by 20 image draws from (80, 40).
	 */
	public static void drawAligned( Graphics g, Image img, int x, int y, int anchor )
	{
		g.drawImage( img, alignX(x, img.getWidth(), anchor), alignY(y, img.getHeight(), anchor), Graphics.TOP | Graphics.LEFT);
	}

	public static void drawImageAt( Graphics g, Image img, int x, int y )
	{
		g.drawImage( img, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Checks LEFT, then HCENTER, then RIGHT, so the first bit found wins, and with no horizontal
	 * bit x is returned. Integer halving rounds down for positive widths: HCENTER at 100 with
	 * width 41 gives 80.
	 */
	public static int alignX( int x, int width, int anchor )
	{
		if ((anchor & LEFT) != 0)
			return x;

		if ((anchor & HCENTER) != 0)
			return x - width / 2;

		if ((anchor & RIGHT) != 0)
			return x - width;
		return x;
	}

	/**
	 * Same priority scheme: TOP, then VCENTER, then BOTTOM. BASELINE alone is treated like TOP and
	 * returns y.
	 */
	public static int alignY( int y, int height, int anchor )
	{
		if ((anchor & GraphicsHelper.TOP) != 0)
			return y;
		if ((anchor & GraphicsHelper.VCENTER) != 0)
			return y - height / 2;
		if ((anchor & GraphicsHelper.BOTTOM) != 0)
			return y - height;
		return y;
	}

	public static void drawAlignedText( Graphics g, String text, int x, int y, int anchor )
	{
		// BitmapFont draws through the Graphics it holds, so g is handed to it before drawing.
		BitmapFont.instance.graphics=g;
		Font font = (BitmapFont.instance.graphics).getFont();
		int alignedX = alignX( x, textWidth( text ), anchor );
		int alignedY = alignY( y, textHeight(), anchor );
		
		// Empty text only logs, so nothing is drawn.
		if(text.length() > 0)
		{
			BitmapFont.instance.drawAligned( text, alignedX, alignedY, Graphics.TOP | Graphics.LEFT);
		}else{
			System.out.println(" Stirng == null");
		}
	}

	public static void drawText( Graphics g, String text, int x, int y )
	{
		BitmapFont.instance.graphics=g;
		Font font = (BitmapFont.instance.graphics).getFont();
		BitmapFont.instance.drawAligned( text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static int textWidth( String text )
	{
		return BitmapFont.instance.stringWidth(text);
	}

	public static int textHeight()
	{
		return BitmapFont.instance.getHeight();
	}

	public static int clipLeft = 0;
	public static int clipTop = 0;
	public static int clipWidth = 0;
	public static int clipHeight = 0;
	public static int currentColor;

	public static int[] valuePair = new int[2];

	/**
	 * Clips at column 0 when x is negative and keeps only the visible part: x -10 with width 30
	 * gives a clip 20 wide from 0, and x -40 with width 30 gives an empty one. A negative y is
	 * passed through unchanged.
	 */
	public static void setClipRect( Graphics g, int x, int y, int width, int height )
	{
		clipLeft = x;
		clipTop = y;
		clipWidth = width;
		clipHeight = height;

	try{
		if( x < 0 )
		{
			if( width + x > 0 )
		 g.setClip( 0, y, width + x, height );
			else
		 g.setClip( 0, 0, 0, 0 );
		}
		else
		 g.setClip( x, y, width, height ); 
		
		} catch( Exception e )
		{
	 		 System.out.println( "Clip Exception: "+e );
		}
	}

	public static int getClipLeft()
	{
		return clipLeft;
	}

	public static int getClipTop()
	{
		return clipTop;
	}

	public static Image createPaletteImage( byte paletteIndexedData[], int imageIndex, int paletteRGB[], int paletteMode[] )
	{
		Image image=null;
		System.out.println( "SetPalette Err!!" );
		return image;
	}

	public static void drawLine( Graphics g, int x1, int y1, int x2, int y2 )
	{
		g.drawLine( x1, y1, x2, y2 );	 
	}

	public static void drawRectSafe( Graphics g, int x, int y, int width, int height )
	{
		if( (width < 0) || (height < 0) )
			return;

			g.drawRect( x, y, width, height );	
	}

	/**
	 * Fills height + 1 rows: height 10 at y 0 covers rows 0 to 10. A negative width or height
	 * fills nothing.
	 */
	public static void fillRectSafe( Graphics g, int x, int y, int width, int height )
	{
	  	if( (width < 0) || (height < 0) )
			return;

		g.fillRect( x, y, width, height + 1 );	 
	}

	/**
	 * Splits 0xRRGGBB into components and drops the top byte, so 0x80FF8000 gives 255, 128, 0.
	 */
	public static void setColorRgb( Graphics g, int rgbColor )
	{
		int r = (rgbColor >> 16) & 0xff;
		int green = (rgbColor >> 8) & 0xff;
		int b = rgbColor & 0xff;
		setColorComponents( g, r, green, b );
	}

	/**
	 * currentColor follows only this method and setColorRgb. The pen-based calls and fillRectColor
	 * set g directly and leave it as it was.
	 */
	public static void setColorComponents( Graphics g, int red, int green, int blue )
	{
		currentColor = (red << 16) + (green << 8) + blue;
		g.setColor( red, green, blue );
	}

	/**
	 * Masks each component to 0..255 before shifting, so 256 becomes 0 and -1 becomes 255. For
	 * example, (255, 128, 0) packs to 0xFF8000.
	 */
	public static int packRgb( int r, int g, int b )
	{
		r &= 255;
		g &= 255;
		b &= 255;
		return (r << 16 & 0xff0000) | (g << 8 & 0xff00) | b & 255;
	}

	public static int getCurrentColor()
	{
		return currentColor;
	}

	/** The pen keeps a style (1 = solid) and an RGB colour for the pen-based drawing calls. */
	public static void setStyle( Pen pen, int style, int rgbColor )
	{
		pen.style = style;
		pen.color = rgbColor;
	}

	/**
	 * Only the pen's colour is used here and in drawRect; its style is not read.
	 */
	public static void fillRect( Graphics g, int x, int y, int width, int height, Pen pen )
	{
		g.setColor( pen.color );
		g.fillRect( x, y, width, height );
	}

	public static void drawRect( Graphics g, int x, int y, int width, int height, Pen pen )
	{
		g.setColor( pen.color );
		g.drawRect( x, y, width, height );
	}

	/** Fills from corner x1, y1 to corner x2, y2, both included. */
	public static void fillBox( Graphics g, int x1, int y1, int x2, int y2, Pen pen )
	{
		g.setColor( pen.color );
		// If x2 < x1 or y2 < y1, the size is zero or negative and Graphics fills nothing. Corners
		// (2, 3) to (5, 3) fill a 4 by 1 strip.
		g.fillRect( x1, y1, x2 - x1 + 1, y2 - y1 + 1 );
	}

	public static long currentTime()
	{
		return System.currentTimeMillis();
	}

	public static int frameDelay = 0;

	public static void setFrameDelay( int delay )
	{
		frameDelay = delay;
	}

	/**
	 * Fills %s, %d, %02d, %03d and %04d in order from a1..a5; a zero-padded %d is padded to its
	 * width. "%%" gives a single %.
	 */
	public static String formatString( String fmt, Object a1, Object a2, Object a3, Object a4, Object a5 )
	{
		// Arguments are used left to right, one per %s or %d. A null argument, or a placeholder
		// past the fifth, prints null.
		Object[] args = { a1, a2, a3, a4, a5 };
		StringBuffer sb = new StringBuffer();
		int next = 0;
		int len = fmt.length();
		for( int i = 0; i < len; i++ )
		{
			char c = fmt.charAt( i );
			if( c != '%' || i + 1 >= len )
			{
				sb.append( c );
				continue;
			}
			int j = i + 1;
			if( fmt.charAt( j ) == '%' )
			{
				sb.append( '%' );
				i = j;
				continue;
			}
			int width = 0;
			// Digits after % are read as a pad width: %03d gives 3, and %12s gives 12.
			while( j < len && fmt.charAt( j ) >= '0' && fmt.charAt( j ) <= '9' )
			{
				width = width * 10 + (fmt.charAt( j ) - '0');
				j++;
			}
			// With no s or d after the digits, only the % is copied and the loop resumes on the
			// next character. So %5x prints as %5x and uses no argument.
			if( j >= len || (fmt.charAt( j ) != 's' && fmt.charAt( j ) != 'd') )
			{
				sb.append( c );
				continue;
			}
			String v = String.valueOf( next < args.length ? args[next] : null );
			next++;
			// Pads with zeros whether or not the width starts with 0, and for %s too: %3d with 7
			// gives 007. A value already as wide, such as 1234 with %03d, is not cut.
			for( int k = v.length(); k < width; k++ )
				sb.append( '0' );
			sb.append( v );
			i = j;
		}
		return sb.toString();
	}

	public void paint(Graphics g)
	{
		
	}
	
	public static Graphics currentGraphics;

	/**
	 * When Image.createImage throws, such as for a missing resource, the name is logged and null
	 * is returned; callers must check for null.
	 */
	public static Image loadImage( String name )
	{
		Image image = null;

		try
		{
			image = Image.createImage( name );
		}
		catch( Exception e )
		{
			System.out.println( "CreateImage Fail: Filename = "+name );
		}
		return image;
	}

	/**
	 * Any failure, including a null array, gives null without logging.
	 */
	public static Image createImageFromBytes(byte data[])
	{
		Image image = null;
		
			try {
				
				image = Image.createImage(  data, 0, data.length );
				
			} catch (Exception e)
			{	
			}
		
		data = null;
		return image;
	}

	/**
	 * Fills the new mutable image with 0xFF00FF instead of the default white. If the image cannot
	 * be created, the failure is logged and null is returned.
	 */
	public static Image createBlankImage(int width, int height)
	{
		Image image = null;
		
		try 
		{
			image = Image.createImage(  width, height );
			
			Graphics g = image.getGraphics();
			
			GraphicsHelper.setColorRgb(g,0xff00ff);
			GraphicsHelper.fillRectSafe(g, 0, 0, width, height);
		} 
		catch( Exception e )
		{	
			System.out.println("Create Image Fail: "+e);
		}
		
		return image;
	}
	
	/**
	 * Decodes length bytes from offset. A range outside the array, or data that cannot be decoded,
	 * is logged and gives null.
	 */
	public static Image createImageRange( byte aByteData[], int offset, int length )
	{
		Image image = null;
  		try
		{
		image = Image.createImage( aByteData, offset, length );
		}
		catch( Exception e )
		{
			System.out.println( "CreateImage Fail: byte[] 2 " );
		}
		aByteData = null;
		return image;
	}

	private static int renderMode = 0;

	private static int pendingValue = 0;

	public static Font font = null;

	/**
	 * Only kinds 1 (key pressed) and 2 (key released) are kept. A second key of the same kind is
	 * dropped until takeKeyPress or takeKeyRelease clears its flag, so the first queued key wins.
	 */
	public static void queueEvent( int kind, int keyCode )
	{
		switch (kind)
		{
		case 1:
			{
				if( !keyPressQueued )
				{
					keyPressQueued = true;
					queuedKeyPress = keyCode;
				}
			}
		break;
		case 2:
			{
				if( !keyReleaseQueued )
				{
					keyReleaseQueued = true;
					queuedKeyRelease = keyCode;
				}
			}
		break;
		}
	}

	public static boolean keyPressQueued = false;

	public static boolean keyReleaseQueued = false;

	public static int queuedKeyPress = 0;

	public static int queuedKeyRelease = 0;

	public static String message = null;

	/**
	 * Returns whether a key press was queued and clears the flag, so each queued key is reported
	 * once; the key stays readable through getQueuedKeyPress.
	 */
	public static boolean takeKeyPress()
	{
		boolean flag;
		{
			flag = keyPressQueued;
			if( keyPressQueued )
				flag = true;
			keyPressQueued = false;
		}
		return flag;
	}

	public static boolean takeKeyRelease()
	{
		boolean flag;
		{
			flag = keyReleaseQueued;
			if( keyReleaseQueued )
				flag = true;
			keyReleaseQueued = false;
		}
		return flag;
	}

	public static int getQueuedKeyPress()
	{
		return queuedKeyPress;
	}

	public static int getQueuedKeyRelease()
	{
		return queuedKeyRelease;
	}

	/**
	 * Names containing logo always load from the jar. Other names load only while loadMode is 0
	 * and otherwise give null, as if missing. A missing resource or a read error gives null after
	 * logging.
	 */
	public static byte[] loadResource( String name )
	{
		InputStream stream = null;
	 	byte data[] = null;
 		
		try
		{
			if (name.indexOf("logo") > -1)
				stream = GraphicsHelper.class.getResourceAsStream(name);
			else
			{
				if (loadMode == 0)
					stream = GraphicsHelper.class.getResourceAsStream(name);
			}
			if (stream == null)
			{
				System.out.println("0 loadResource ERR : name : " + name);
				return null;
			}

			// Reads until the end of the stream, as available() may report less than the whole
			// resource and one read may deliver only part of it.
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			for (int n; (n = stream.read(chunk)) > 0; )
				out.write(chunk, 0, n);
			data = out.toByteArray();

			stream.close();
				
			System.out.println( "loadResource name : " + name );
			return data;

		}
		catch (Exception exception)
		{
				System.out.println("1 loadResource ERR : name : " + name);
		}
		return null;
	}

	/**
	 * Graphics.setColor(int) ignores the top byte, so alpha bits in color have no effect on the
	 * fill.
	 */
	public static void fillRectColor( Graphics g, int color, int x, int y, int width, int height )
	{
	 	if( true )
		{
			{
				int buff[] = null;

				int w = width;
				int h = height;
				
				buff = new int[ w* h ];
   				
				for( int i = 0; i < buff.length; i++ )
				{
					buff[i] = color;

				}
				
				g.setColor(color);
				g.fillRect(x,y,w,h);
				
				if( buff != null )				
					buff = null;
				
			}
		}
	}
	
	public static void drawNothing(Graphics g, int x, int y, int width, int height, int color, int extra)
	{
	}
	
	// Adds Integer.MIN_VALUE to the color before filling
	public static void fillRectOffset(Graphics g, int x, int y, int width, int height, int color, int extra)
	{
		// For color in 0 to 0xFFFFFF, adding Integer.MIN_VALUE only sets the top bit (0x123456
		// becomes 0x80123456). setColor ignores that bit, so the fill uses color as given.
		fillRectColor(g, Integer.MIN_VALUE + color, x, y, width, height);
	}

	public static Image passImage(Image image, int transform)
	{
		return image;
	}

	public static boolean newFlag = false;

	/**
	 * Opens the store, creating it if absent. When it has records, reads record ID 1 as five
	 * big-endian ints: AbstractWidget.frameDelay, then playerLevel, countdown, playerScore and
	 * playerLives of BattleScene.instance, which must already exist. A short record stops at the
	 * first missing int; values read before it stay assigned and the stack trace is printed.
	 */
	public static void loadSettings( String name )
	{
		RecordStore recordStore = null;
		ByteArrayInputStream byteInStream = null;
		DataInputStream dataInStream = null;
		
		try
		{
			recordStore = RecordStore.openRecordStore( name, true );
			
			if( recordStore.getNumRecords() > 0 )
			{
				byte buffer[] = null;

				buffer = recordStore.getRecord( 1 );
				byteInStream = new ByteArrayInputStream( buffer );
				dataInStream = new DataInputStream( byteInStream );


				AbstractWidget.frameDelay = dataInStream.readInt();
				
				BattleScene.instance.playerLevel = dataInStream.readInt();

				BattleScene.instance.countdown = dataInStream.readInt();

				BattleScene.instance.playerScore = dataInStream.readInt();

				BattleScene.instance.playerLives = dataInStream.readInt();


				buffer = null;
				dataInStream.close();
				byteInStream.close();
			}
			recordStore.closeRecordStore();

		}
		catch (Exception exception)
		{
		exception.printStackTrace();
		}
	}
	/**
	 * Uses the same store handling as loadSettings, but record 1 holds one 24-byte entry per
	 * element of AbstractWidget.saveSlots, whose objects must already exist. A record shorter than
	 * 24 times saveSlots.length fails partway: slots read before that keep their new values, and
	 * only the file name is logged.
	 */
	public static void loadPlayerFile( String filename )
	{
		RecordStore recordStore = null;
  		ByteArrayInputStream byteInStream = null;
		DataInputStream dataInStream = null;

		try
		{
			recordStore = RecordStore.openRecordStore( filename, true );
			
			if( recordStore.getNumRecords() > 0 )
			{
				byte buffer[] = null;

				buffer = recordStore.getRecord( 1 );
				byteInStream = new ByteArrayInputStream( buffer );
				dataInStream = new DataInputStream( byteInStream );


		// One record per save slot. Fields are read in a fixed order of byte, byte, short, short,
		// byte, byte, long, long; the two longs are narrowed to int, so values past the int range
		// lose their high bits.
		for (int i = 0; i < AbstractWidget.saveSlots.length; i++) {
		AbstractWidget.saveSlots[i].job = dataInStream.readByte();
		System.out.println("222222222222222222222");
		AbstractWidget.saveSlots[i].month = dataInStream.readByte();
		AbstractWidget.saveSlots[i].day  = dataInStream.readShort();
		AbstractWidget.saveSlots[i].year =  dataInStream.readShort();
		AbstractWidget.saveSlots[i].played  = dataInStream.readByte();
		AbstractWidget.saveSlots[i].level = dataInStream.readByte();
		AbstractWidget.saveSlots[i].playTime = (int) dataInStream.readLong();
		AbstractWidget.saveSlots[i].bestTime  = (int) dataInStream.readLong();		
		}

				buffer = null;
				dataInStream.close();
				byteInStream.close();
			}
			recordStore.closeRecordStore();

		}
		catch( Exception e )
		{
 		System.out.println( "load_file error :: filename - " + filename );

		}
	}

	public static void setRenderMode( Graphics g, int mode, int value )
	{
		if (mode < 0)
		{
			pendingValue = value;
			return;
		}

		renderMode = mode;
		// A negative value with a valid mode keeps the previous pending value.
		if (value >= 0)
			pendingValue = value;

		switch (renderMode)
		{
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;

		default:
			break;
		}
	}

	public static long timeStamp = 0L;

	/**
	 * Draws the whole image with drawRegion, using transform 3 (Sprite.TRANS_ROT180) when mirror
	 * is 2 and transform 2 (Sprite.TRANS_MIRROR) for any other value. The anchor is resolved
	 * first, so drawRegion gets 0, which MIDP treats as TOP | LEFT.
	 */
	public static void drawRegionAligned( Graphics g, int x, int y, Image image, int mirror,
            int anchor )
    {
		if(mirror == 2){	
		  g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 3, alignX( x, image.getWidth(), anchor ) , alignY( y, image.getHeight(), anchor ), 0);
 		} else
		{	 
			g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2,  alignX( x, image.getWidth(), anchor ) , alignY( y, image.getHeight(), anchor ), 0);
		}
	}

    /**
     * Makes the same transform choice for the width by height region at startX, startY. The anchor
     * is resolved against the region's size, not the whole image's.
     */
    public static void drawRegionSized( Graphics g, int x, int y, Image image, int startX,  int startY, int width, int height,
            int mirror, int anchor )
    {
    	if( mirror == 2 )
    	{
 			g.drawRegion( image, startX, startY, width, height, 3, alignX( x, width, anchor ), alignY( y, height, anchor ), 0 );

    	} else
		{
			g.drawRegion( image, startX, startY, width, height, 2, alignX( x, width, anchor ) , alignY( y, height, anchor ), 0 );	
		}		
     }

	private static Image cachedImage;

	private static Graphics cachedGraphics;
	
	public static volatile boolean loopRunning = false;
	
	/**
	 * Shows the width by height window of img that starts at xOffset, yOffset. img is drawn
	 * shifted left and up by the offsets, under a clip of the window's size at the anchor-resolved
	 * position. Above the top edge the clip loses the hidden rows: start_y -5 with height 20 clips
	 * 15 rows from 0. The clip is then reset to 0, 0, fullClipWidth, fullClipHeight.
	 */
	public static void drawClippedImage(Graphics g, int xPos, int yPos, Image img, int xOffset, int yOffset, int width, int height, int anchor)
    {
		if(img == null) return;
        int start_x = alignX(xPos, width, anchor);
        int start_y = alignY(yPos, height, anchor);
        int curClipY = start_y >= 0 ? start_y : 0;
        int curClipHeight = (height + (start_y < 0 ? start_y : 0));
        GraphicsHelper.setClipRect(g, start_x, curClipY, width, curClipHeight);
        g.drawImage( img, (start_x - xOffset), (start_y - yOffset),  Graphics.TOP | Graphics.LEFT);
        g.setClip(0,0, fullClipWidth, fullClipHeight);
    }

	public static boolean soundOn = true;

	public static int level = 0;

	public static int counter = 0;

	public static int score = 0;

	private static int last_index = -1;

	public static boolean ready = false;

 	public static String softKeyLabels[] = {
			"",""		};
	
	static int loadMode = 0;

	static final String resourceNames[] = {	
		"gdata0.dat","initset.dat","system.dat"
	};

	static String label = "";
	 
	public final static int ZERO = 0;
	/**
	 * Anchor bits for alignX and alignY. Their values equal MIDP's Graphics anchors, so Graphics
	 * constants give the same result.
	 */
	public final static int TOP = 1 << 4;
	public final static int HCENTER = 1 << 0;
	public final static int VCENTER = 1 << 1;
	public final static int LEFT = 1 << 2;
	public final static int RIGHT = 1 << 3;
	public final static int BOTTOM = 1 << 5;
	public final static int BASELINE = 1 << 6;
	public final static int ANCHOR_TOP_LEFT = TOP | LEFT;
 
	/**
	 * Marks soft keys as set and stores each label as a fresh char array; a null label clears that
	 * side.
	 */
	public static final void setSoftKeyLabels(String left, String right)
	{
		Common.softKeysSet = true;
		
		if (left == null)
			Common.leftSoftKey = null;
		else
			Common.leftSoftKey = left.toCharArray();
		if (right == null)
			Common.rightSoftKey = null;
		else
			Common.rightSoftKey = right.toCharArray();
	}

	public static final void setSoftKeyChars(char left[], char right[])
	{
		Common.softKeysSet = true;
		Common.leftSoftKey = left;
		Common.rightSoftKey = right;
	}
	/**
	 * Combined anchors, named for the bits they join (HCENTER | VCENTER is 1 | 2 = 3).
	 */
	public final static int HCENTER_VCENTER = HCENTER | VCENTER;
	public final static int LEFT_VCENTER = LEFT | VCENTER;
	public final static int RIGHT_VCENTER = RIGHT | VCENTER;
	public final static int HCENTER_TOP = HCENTER | TOP;
	public final static int RIGHT_TOP = RIGHT | TOP;
	public final static int HCENTER_BOTTOM = HCENTER | BOTTOM;
	public final static int LEFT_BOTTOM = LEFT | BOTTOM;
	public final static int RIGHT_BOTTOM = RIGHT | BOTTOM;
	public final static int NONE = -1;
	public final static int INDEX_ZERO = 0;
	public final static int STATE_ONE = 1;
	public final static int STATE_TWO = 2;
	public final static int STATE_THREE = 3;
	public final static int STATE_SIX = 6;
	public final static int STATE_SEVEN = 7;

}
