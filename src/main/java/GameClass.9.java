import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Drawing, text, sprite, font and game-startup members of GameClass. Members used here but
// declared elsewhere in the class:
//   boolean gameLoad(boolean justoptions)
//   static final byte[] remaps
//   static final byte[] charWidths
//   void Renderer_Open()
//   void Renderer_DrawClippedIndexedBmp(int spr, int ImageL, int ImageT, int ImageW, int ImageH, int ImageIX, int ImageIY)
//   void Renderer_DrawClippedIndexedBmp(int spr, int ImageL, int ImageT, int ImageW, int ImageH, int ImageIX, int ImageIY, boolean flipHoriz)
//   void Renderer_DrawText(String pStr, int Font, int Align, int colour, int X, int Y)
//   void Renderer_DrawTextVirtual(String pStr, int Font, int Align, int colour, int X, int Y)
//   void RFM_Open()
//   int RFM_ILoad(String archive, int Flags, String filename)
//   int convertXToBuild(int x)
//   int convertYToBuild(int y)
//   int convertCoordToBuild(int x)
//   void GameControl_OpenArea()
//   void Hud_OpenGame()
//   void GameControl_StartEventText(int eventText, int pages)
//   void Renderer_RepaintNow()
class GameClass extends Canvas
{

	static SorrowMIDlet theApp;
	static AI ai;
	static Map map;
	boolean areWeLoadingGame;
	static byte areaNumber = 0;
	static byte stageNumber = 0;
	static short levelNumber = 0;
	boolean gameInterupted;
	boolean gameLoading;
	int frameCounter;
	long trialTimerLastUpdateTime;
	static byte[] tgaData;
	int tgaWidth;
	int tgaHeight;
	int tgaPaletteOffset;
	int tgaPixelDataOffset;
	static byte[][] fontSprites = new byte[2][7];
	static final byte[] fontHeights = { 10, 8 };
	static final byte[] fontWidths = { 10, 8 };
	static Image loadedSprite;
	Graphics canvasGraphics;
	Graphics currentDrawGraphics;
	int B_W;
	boolean forceUppercase;
	int RL_ScreenOffCount;
	int R_ClipL;
	int R_ClipT;
	int R_ClipW;
	int R_ClipH;
	Image[] RFIimage;
	String clearScreenImmediateString;
	static int gameState;
	static int eventsComplete;
	static int bossDead;

	Image loadImage( String archive, String filename )
	{
		Image	image = null;

		filename = new StringBuffer().append( filename ).append( ".png" ).toString();

		int	size = theApp.fileLoad( archive, filename, null, true, 0, 0 );

		// A size of 0 returns null and creates no image.
		if ( size == 0 )
		{
			return null;
		}

		byte[]	array = new byte[size];

		theApp.fileLoad( archive, filename, array, false, 0, 0 );

		image = Image.createImage( array, 0, array.length );

		array = null;

		return image;

	}

	protected void hideNotify()
	{
		theApp.pauseApp();
	}

	protected void showNotify()
	{
		// Restarts the trial timer base when the canvas is shown again.
		trialTimerLastUpdateTime = System.currentTimeMillis();

		if ( theApp != null )
		{
			theApp.paused = false;
		}
	}



	void Game_ClearScreenImmediate( String str )
	{
		Graphics g = canvasGraphics;

		// Kept in a field because drawing happens during the repaint, not here.
		clearScreenImmediateString = str;

		Renderer_RepaintNow();
	}

	void Game_ClearScreenImmediate1( Graphics g )
	{
		if ( g == null )
		{
			return;
		}

		// Clear screen
		g.setColor( 0x00000000 );
		g.fillRect( R_ClipL, R_ClipT, R_ClipW, R_ClipH );
		Renderer_DrawTextVirtual( clearScreenImmediateString, 0, 0x05, 0x00FFFFFF, 0, 0 );

	}

	void garbageCollect()
	{
		System.gc();
	}

	int convertXToVirtual( int x )
	{
		// Measured from the clip's left edge, so the clip's left edge maps to virtual 0.
		x -= R_ClipL;
		return convertCoordToVirtual( x );
	}

	int convertCoordToVirtual( int width )
	{
		// Virtual units scale the screen width B_W to 0x10000. With B_W 176, 88 pixels gives
		// 32768.
		int	i = ( width << 16 ) / B_W;

		return( i );
	}

	int convertVirtualToCoord( int width )
	{
		int	pw = ( width * B_W );

		// Rounds to the nearest pixel: a low half of 0x8000 or more carries one. With B_W 176 and
		// width 200, 35200 is 0x8980, which rounds up to 1.
		if ( ( pw & 0xffff ) > 0x7fff )
		{
			pw += 0x10000;
		}

		return( pw >> 16 );
	}

	int convertYToVirtual( int y )
	{
		y -= R_ClipT;
		return convertCoordToVirtual( y );
	}

	void Renderer_SetScreenOff()
	{
		RL_ScreenOffCount = 5;
		Game_ClearScreenImmediate( "" );
	}

	void Renderer_ClearScreen()
	{
		Graphics g = currentDrawGraphics;
		g.setColor( 0x00000000 );
		g.fillRect( 0, 0, ( ( Displayable )this ).getWidth(), ( ( Displayable )this ).getHeight() );
	}

	void Renderer_CreateImageTCMarray( byte[] data, int transparent, int mirror )
	{
		int	width = readShortFromByteArray( data, 0 );
		int	height = readShortFromByteArray( data, 2 );

		// Byte 4 is the colour count, where 0 means 256. Pixel data follows the 5-byte header and
		// 2 bytes per colour, so 16 colours start pixels at offset 37.
		int	colours = data[4];

		if ( colours == 0 )
		{
			colours = 256;
		}

		int	pixels = 5 + ( colours * 2 );

		createImageFromRawData( width, height, colours, data, data, transparent, 0, pixels, 5, false, mirror, 16 );
	}

	int readIntFromByteArray( byte[] array, int offset )
	{
		// Little-endian 32-bit read.
		int	val = array[offset + 0] & 0x000000ff;

		val += ( array[offset + 1] & 0x000000ff ) << 8;
		val += ( array[offset + 2] & 0x000000ff ) << 16;
		val += ( array[offset + 3] & 0x000000ff ) << 24;

		return val;
	}

	short readShortFromByteArray( byte[] array, int offset )
	{
		short	val = ( short )( array[offset + 0] & 0x000000ff );

		// Little-endian. Casting to short turns values of 0x8000 and above negative.
		val += ( array[offset + 1] & 0x000000ff ) << 8;

		return val;
	}








	void loadTGA( String archiveNumber, String filename )
	{
		filename = new StringBuffer().append( filename ).append( ".tga" ).toString();

		// The first call, with true, only returns the size. The second fills the buffer.
		int	size = theApp.fileLoad( archiveNumber, filename, tgaData, true, 0, 0 );

		tgaData = new byte[size];

		theApp.fileLoad( archiveNumber, filename, tgaData, false, 0, 0 );
		// The TGA header holds width at byte 12 and height at byte 14. Byte 0 is the ID length,
		// and the 18-byte header plus ID precedes a 256-entry, 3-byte palette.
		tgaWidth = readShortFromByteArray( tgaData, 12 );
		tgaHeight = readShortFromByteArray( tgaData, 14 );
		tgaPaletteOffset = tgaData[0] + 18;
		tgaPixelDataOffset = tgaPaletteOffset + ( 256 * 3 );
	}

	int Renderer_GetTGAPixel( int x, int y )
	{
		// One byte per pixel in row order. The index is tripled for a 3-byte palette entry, so
		// index 5 starts 15 bytes in.
		int	colourindex = tgaPixelDataOffset + x + ( y * tgaWidth );
		colourindex = tgaData[colourindex] & 0x000000ff;
		colourindex += ( colourindex << 1 );
		colourindex += tgaPaletteOffset;
		// The first palette byte lands in bits 0-7 and the third in bits 16-23.
		int	colour = tgaData[colourindex++] & 0x000000ff;
		colour += ( tgaData[colourindex++] & 0x000000ff ) << 8;
		colour += ( tgaData[colourindex++] & 0x000000ff ) << 16;
		return colour;
	}

	void loadTCM( String archiveNumber, StringBuffer filename, int mirror )
	{
		byte[]	data = null;

		// Appends to the caller's buffer, so the caller's filename ends with ".tcm" afterwards.
		filename.append( ".tcm" );

		int	size = theApp.fileLoad( archiveNumber, filename.toString(), data, true, 0, 0 );

		data = new byte[size];

		theApp.fileLoad( archiveNumber, filename.toString(), data, false, 0, 0 );
		Renderer_CreateImageTCMarray( data, 256, mirror );
		data = null;
		theApp.garbageCollect();
	}

	void createImageFromRawData( int width, int height, int palette, byte[] data, byte[] pal, int trans, int flips,
		int sp, int palStart, boolean upsideDown, int mirror, int bitsPerPaletteEntry )
	{
		byte	lastpixel = ( byte )0xffffffff;

		loadedSprite = Image.createImage( width, height );

		Graphics g = loadedSprite.getGraphics();

		int	i = sp;

		g.setColor( 0x00404068 );
		g.fillRect( 0, 0, width, height );


		if ( map.insideArea )
		{
			g.drawImage( RFIimage[map.backBlockImage], 0, 0, 0 );
		}

		for ( int y = 0; y < height; y++ )
		{
			for ( int x = 0; x < width; x++ )
			{
				byte	pixel = data[i++];

				// Pixels whose low nibble is 0 are skipped, leaving the fill or back block image
				// showing through.
				if ( ( pixel & 0x0F ) != 0x00 )
				{
					// The colour is set only when the pixel byte changes from the previous drawn
					// one.
					if ( lastpixel != pixel )
					{
						int	colourindex = ( pixel & 0x000000ff ) + palStart;
						colourindex += ( colourindex << 1 );
						int	colour = pal[colourindex++] & 0x000000ff;
						colour += ( pal[colourindex++] & 0x000000ff ) << 8;
						colour += ( pal[colourindex++] & 0x000000ff ) << 16;
						g.setColor( colour );
					}
					g.fillRect( x, y, 1, 1 );
					lastpixel = pixel;
				}
			}

		}

	}

	void Renderer_DrawClippedIndexedBmpVirtual( int sprite, int ImageL, int ImageT,
		int ImageW, int ImageH, int ImageIX, int ImageIY )
	{
		Renderer_DrawClippedIndexedBmp( sprite, convertXToBuild( ImageL ), convertYToBuild( ImageT ),
			convertCoordToBuild( ImageW ), convertCoordToBuild( ImageH ), convertCoordToBuild( ImageIX ),
			convertCoordToBuild( ImageIY ) );
	}

	void Renderer_DrawClippedIndexedBmpVirtual( int sprite, int ImageL, int ImageT,
		int ImageW, int ImageH, int ImageIX, int ImageIY, boolean flipHoriz )
	{
		Renderer_DrawClippedIndexedBmp( sprite, convertXToBuild( ImageL ), convertYToBuild( ImageT ),
			convertCoordToBuild( ImageW ), convertCoordToBuild( ImageH ), convertCoordToBuild( ImageIX ),
			convertCoordToBuild( ImageIY ), flipHoriz );
	}



	void Renderer_FillRect( int x, int y, int w, int h, int colour )
	{
		Graphics g = currentDrawGraphics;
		g.setColor( colour );
		g.fillRect( x, y, w, h );
	}

	void Renderer_DrawLine( int x, int y, int x1, int y1, int colour )
	{
		Graphics g = currentDrawGraphics;
		g.setColor( colour );
		g.drawLine( x, y, x1, y1 );
	}

	void Renderer_DrawLineVitual( int x, int y, int x1, int y1, int colour, Graphics g )
	{
		Renderer_DrawLine( convertXToBuild( x ), convertYToBuild( y ), convertXToBuild( x1 ), convertYToBuild( y1 ), colour );
	}



	void Renderer_DrawRect( int x, int y, int w, int h, int colour )
	{
		Graphics g = currentDrawGraphics;
		g.setColor( colour );
		g.drawRect( x, y, w, h );
	}

	void Renderer_FillRectVirtual( int x, int y, int w, int h, int colour )
	{
		Renderer_FillRect( convertXToBuild( x ), convertYToBuild( y ), convertCoordToBuild( w ), convertCoordToBuild( h ), colour );
	}

	void Renderer_DrawRectVirtual( int x, int y, int w, int h, int colour )
	{
		Renderer_DrawRect( convertXToBuild( x ), convertYToBuild( y ), convertCoordToBuild( w ), convertCoordToBuild( h ), colour );
	}



	int Renderer_GetStringWidthVirtual( String string, int f )
	{
		int	font = f & 0x0F;
		int	len = Renderer_GetStringWidth( string, font );
		len = convertCoordToVirtual( len );
		return len;
	}

	int Renderer_GetFontHeightVirtual( int f )
	{
		return convertCoordToVirtual( Renderer_GetFontHeight( f ) );
	}

	int Renderer_GetFontHeight( int f )
	{
		// The upper bits of f carry flags such as flashing. Only the low nibble selects the font,
		// 0 or 1.
		int	font = f & 0x0F;
		return ( fontHeights[font] );
	}

	void Renderer_FontOpen()
	{
		GameClass.theApp.addResourceDirectory( "" );
		fontSprites[0][0] = ( byte )RFM_ILoad( SorrowMIDlet.MENU_ARCHIVE, 0, "font" );
		fontSprites[1][0] = ( byte )RFM_ILoad( SorrowMIDlet.MENU_ARCHIVE, 0, "litfontw" );
		fontSprites[1][1] = ( byte )RFM_ILoad( SorrowMIDlet.MENU_ARCHIVE, 0, "litfontr" );
		fontSprites[1][4] = ( byte )RFM_ILoad( SorrowMIDlet.MENU_ARCHIVE, 0, "litfontc" );
	}

	int Renderer_GetStringWidth( String pStr, int font )
	{
		int	i = 0;
		int	w = 0;
		int	len = pStr.length();

		while ( i < len )
		{
			int	chr = pStr.charAt( i++ ) & 0x000000ff;

			// Measuring stops at the first control character, so the width covers only the text
			// before it.
			if ( chr < 0x20 )
			{
				return ( w );
			}
			// Matches the upper-casing that Renderer_DrawChar applies to font 1.
			if ( ( font & 0x0F ) == 1 && chr > 'a' - 1 && chr < 'z' + 1 )
			{
				chr -= 32;
			}
			w += Renderer_GetCharWidth( chr, font & 0x0F );
		}
		return ( w );
	}


	// Draws one character and returns the width it takes up
	int Renderer_DrawChar( int x, int y, int font, int chr, int colour, Graphics g )
	{
		int	remapchar = 0;

		font &= 0x0F;
		chr &= 0x000000ff;

		if ( font == 1 )
		{
			// Font 1 draws a-z and codes above 223 as their upper-case forms, 32 codes lower.
			if ( chr > 96 && chr < 123 )
			{
				chr -= 32;
			}
			else if ( chr > 223 )
			{
				chr -= 32;
			}
		}

		// Space and '@' take space width but draw nothing.
		if ( chr == 0x20 || chr == 0x40 )
		{
			return Renderer_GetCharWidth( 32, font );
		}

		if ( chr >= 0x20 )
		{
			if ( chr > 127 )
			{
				if ( chr >= 192 )
				{
					// Codes from 192 come from remaps as pairs: a base glyph followed by an
					// overlay glyph drawn next to or over it.
					remapchar = remaps[( ( chr - 192 ) << 1 ) + 1];
					chr = remaps[( chr - 192 ) << 1];
				}
				else if ( chr == 156 )
				{
					if ( !forceUppercase && font != 1 )
					{
						chr = 92;
					}
					else
					{
						chr = 135;
					}
				}
				else if ( chr == 191 )
				{
					chr = 134;
				}
				else
				{
					// Codes 128 to 191 other than 156 and 191 draw nothing and return width 0.
					return 0;
				}
			}
			if ( forceUppercase )
			{
				if ( chr > 96 && chr < 123 )
				{
					chr -= 32;
				}
			}

			// The glyph sheet holds 32 cells per row, starting at code 32. In font 0, 'A' (65)
			// becomes cell 33: row 1, column 1, so offx is 10 and offy is 10.
			chr -= 32;
			int	w = Renderer_GetCharWidth( chr + 32, font );
			int	h = fontHeights[font];
			int	offx = ( chr % 32 ) * fontWidths[font];
			int	offy = ( chr / 32 ) * h;
			// Clipping to one cell and drawing the whole sheet offset shows just this glyph.
			// drawString restores the full clip afterwards.
			g.setClip( x, y, w, h );
			g.drawImage( RFIimage[fontSprites[font][colour]], x - offx, y - offy, 0 );
			if ( remapchar != 0 )
			{ // draw remap character;
				// An 'S' overlay sits to the right of the base. 'e' sits one pixel lower. Other
				// overlays sit a line above, or two pixels closer when the base is lower case.
				if ( remapchar == 'S' )
				{
					remapchar -= 32;
					x += w;
				}
				else if ( remapchar != 'e' )
				{
					chr += 32;
					y -= ( Renderer_GetFontHeight( font ) + 1 );
					if ( chr >= '`' )
					{
						y += 2;
					}
				}
				else
				{
					y += 1;
				}

				offx = ( remapchar % 32 ) * fontWidths[font];
				offy = ( remapchar / 32 ) * h;
				g.setClip( x, y, w, h );
				g.drawImage( RFIimage[fontSprites[font][colour]], x - offx, y - offy, 0 );
			}

			if ( chr == '<' )
			{
				w++;
			}
			// 51 is 'S' less 32, so the width doubles to cover both glyphs.
			if ( remapchar == 51 )
			{
				w <<= 1;
			}
			return w;
		}
		return 0;
	}

	int drawStringWithOutline( String text, int x, int y, Graphics g, int f, int colour, int outlineOrShadow )
	{
		// Returns the line height, not the end x that drawString gives.
		drawString( text, x, y, g, f, colour );
		return Renderer_GetFontHeight( f );
	}

	int drawString( String text, int x, int y, Graphics g, int f, int colour )
	{
		int	i = 0;
		int	len = text.length();

		// Colour picks a font sprite set. Values outside 0 to 7 fall back to 0.
		if ( colour > 7 || colour < 0 )
		{
			colour = 0;
		}

		// Flashing text is hidden on alternate frame blocks
		if ( ( f & 0x20 ) != 0 && ( frameCounter & 8 ) == 0 )
		{
			return 0;
		}

		// x of -1 centres the text
		if ( x == -1 )
		{
			// Centred within the clip width B_W, offset by the clip's left edge.
			x = R_ClipL + ( ( B_W - Renderer_GetStringWidth( text, f ) ) >> 1 );
		}

		for ( ; i < len; i++ )
		{
			char	chr = ( char )( text.charAt( i ) & 0x000000ff );
			x += Renderer_DrawChar( x, y, f, chr, colour, g );
		}

		// Renderer_DrawChar narrows the clip per glyph, so the full clip is restored here.
		g.setClip( R_ClipL, R_ClipT, R_ClipW, R_ClipH );
		return x;
	}

	int Renderer_GetCharWidth( int chr, int font )
	{
		// charWidths holds 96 entries per font, for codes 32 to 127.
		int	i = font * 96;

		chr &= 0x000000ff;

		if ( chr < 32 )
		{
			int	unused = 0;
		}
		if ( chr > 192 )
		{
			chr = remaps[( chr - 192 ) << 1];
		}
		if ( forceUppercase && chr > 96 && chr < 123 )
		{
			chr -= 32;
		}

		int	w;

		if ( chr > 127 )
		{
			w = charWidths[31] + 1;
		}
		else
		{
			w = charWidths[chr - 32 + i];
		}

		int	mx;

		if ( font == 0 )
		{
			mx = 10;
		}
		else
		{
			mx = 8;
		}

		// Capped at the font's cell width (10 or 8) so a glyph never spills into the next cell.
		w = theApp.limit( w, 0, mx );
		return w;
	}

	void Renderer_SetClipFullScreen()
	{
		currentDrawGraphics.setClip( R_ClipL, R_ClipT, R_ClipW, R_ClipH );
	}

	int Renderer_DrawTextMultipleVirtual( String pStr, int Font, int Align, int BGR0, int X, int Y, int maxWidth )
	{
		int	y = Renderer_DrawTextMultiple( pStr, Font, Align, BGR0, convertXToBuild( X ), convertYToBuild( Y ),
			convertCoordToBuild( maxWidth ) );
		return convertYToVirtual( y );
	}

	int Renderer_GetTextHeightMultipleVirtual( String pStr, int Font, int maxWidth )
	{
		int	y = Renderer_GetTextHeightMultiple( pStr, Font, convertCoordToBuild( maxWidth ) );
		return convertYToVirtual( y );
	}

	int Renderer_DrawTextMultiple( String pStr, int Font, int Align, int BGR0, int X, int Y, int maxWidth )
	{
		String[]	strings = new String[40];
		int	fontHeight = Renderer_GetFontHeight( Font ) + 4;

		// forceUppercase stays set after return and affects later width and draw calls until the
		// next call here.
		if ( ( Align & 0x80 ) != 0 )
		{
			forceUppercase = true;
		}
		else
		{
			forceUppercase = false;
		}

		int	numStrings = createSplitStrings( pStr, strings, Font, maxWidth );

		for ( int i = 0; i < numStrings; i++ )
		{
			Renderer_DrawText( strings[i], Font, Align, BGR0, X, Y );
			// Empty lines only take half a line
			if ( strings[i].compareTo( "" ) == 0 )
			{
				Y += fontHeight >> 1;
			}
			else
			{
				Y += fontHeight;
			}
		}

		strings = null;
		return Y;
	}

	int Renderer_GetTextHeightMultiple( String pStr, int Font, int maxWidth )
	{
		int	y = 0;
		String[]	strings = new String[20];
		int	fontHeight = Renderer_GetFontHeight( Font ) + 4;
		int	numStrings = createSplitStrings( pStr, strings, Font, maxWidth );

		for ( int i = 0; i < numStrings; i++ )
		{
			// Every line counts the full pitch, including empty lines that
			// Renderer_DrawTextMultiple advances by only half. The text must split into at most 20
			// lines.
			y += fontHeight;
		}

		strings = null;
		return y;
	}

	// Splits text into lines that fit maxWidth, breaking at spaces; ':' forces a line break
	int createSplitStrings( String text, String[] output, int f, int maxWidth )
	{
		int	font = f & 0x0F;
		char	currentChar = '\0';
		boolean	endoftext = false;
		int	numStrings = 0;

		// A maxWidth of 0 means the clip width.
		if ( maxWidth == 0 )
		{
			maxWidth = R_ClipW;
		}

		int	index = output.length;

		while ( index-- != 0 )
		{
			output[index] = null;
		}

		while ( !endoftext )
		{
			String	tempString = "";
			int	lastSpacePosition = 0;
			index = 0;
			boolean	endofline = false;

			// Grows the line until it reaches maxWidth, the text ends, or a ':' ends the line. The
			// last space or ':' seen is the break point.
			for ( ; Renderer_GetStringWidth( tempString, font ) < maxWidth && index < text.length() && !endofline; index++ )
			{
				currentChar = text.charAt( index );
				tempString = new StringBuffer().append( tempString ).append( currentChar ).toString();
				if ( currentChar == ' ' || currentChar == ':' )
				{
					lastSpacePosition = index;
				}
				if ( currentChar == ':' )
				{
					endofline = true;
				}
			}

			if ( lastSpacePosition == 0 )
			{
				index = 0;
				endofline = false;
				for ( ; index < tempString.length() && !endofline; index++ )
				{
					currentChar = tempString.charAt( index );
					if ( currentChar == ':' )
					{
						lastSpacePosition = index;
						endofline = true;
					}
				}
			}

			// The rest of the text fits, so it becomes the last line whole.
			if ( Renderer_GetStringWidth( tempString, font ) <= maxWidth && index >= text.length() )
			{
				lastSpacePosition = text.length();
				endoftext = true;
			}

			// The break character is dropped. The next line starts just after it.
			tempString = tempString.substring( 0, lastSpacePosition );

			if ( !endoftext )
			{
				text = text.substring( lastSpacePosition + 1, text.length() );
			}

			output[numStrings++] = tempString;
		}

		return numStrings;
	}

	static byte currentEvent = 0;
	static byte eventPages = 0;
	static byte eventStringIndex = 0;
	static byte eventScreen = 0;
	static byte draculaDead;
	static final byte DRACULA_DEAD_TIMER = 15;
	static boolean draculaLevel;
	static boolean isWarp;
	static boolean warpActivated = false;
	static boolean isSave;
	static int newLevelPlayerScreenY;
	static int newLevelPlayerScreenX;
	static int newLevelScreenY;
	static int newLevelScreenX;
	static int oldLevelXAdjust;
	static int oldLevelYAdjust;
	static final int STATS_PLAYER_STATS = 0;
	static final int STATS_SOULS = 1;
	static final int NUM_STAT_SCREENS = 2;
	static int currentGameControlState;
	static int nextGameControlState;
	static long gameStartTime;
	static long gameTime;
	static int gameTimeSeconds;
	static int percentCompleted;
	int hudSprite;
	int hudXVirtual;
	int hudYVirtual;
	int hudY;
	String Hud_TextBoxString;
	String Hud_SoulTextBoxString;
	int Hud_TextBoxTimer;
	int textBoxLeftSprite;
	int textBoxRightSprite;
	int textBoxMidSprite;
	int playerHpDrawn;
	int playerMpDrawn;
	static final int TEXT_BOX_Y = 1000;
	static final int LARGE_TEXT_BOX_Y = 10000;
	static final int LARGE_TEXT_BOX_HEIGHT_ADD = 2500;
	static final int TEXT_BOX_BORDER = 500;
	static final int TEXT_BOX_BACK_COLOUR = 0x00008080;
	static final int TEXT_BOX_COLOUR = 0x00FFFFFF;
	static final int TEXT_BOX_ON_TIME = 60;
	int largeTextBoxHeight;
	static final int HUD_OFFSET = 2500;

	void GameControl_InitClass( SorrowMIDlet app )
	{
		theApp = app;
	}

	boolean GameControl_OpenGame()
	{
		// Resource and renderer setup must come before the player, map and HUD load their data.
		RFM_Open();
		Renderer_Open();

		gameState = 0;
		eventsComplete = 0;
		bossDead = 0;
		gameInterupted = false;
		gameLoading = true;

		map = new Map();
		GameClass.ai = new AI();
		GameClass.ai.Player_initClass( this );
		GameClass.ai.startLoadingScreen( 2 );
		GameClass.ai.Player_OpenGame();
		map.Map_initClass( this );
		map.Map_OpenGame();
		Hud_OpenGame();
		GameClass.ai.AI_OpenGame();

		if ( areWeLoadingGame )
		{
			// A failed load falls back to treating this as a new game.
			if ( !gameLoad( false ) )
			{
				areWeLoadingGame = false;
			}
			// Backdated by the saved play time, so 90 saved seconds start the clock 90000 ms
			// earlier.
			gameStartTime = System.currentTimeMillis() - gameTimeSeconds * 1000;
		}
		else
		{
			areaNumber = 0;
			stageNumber = 0;
			gameStartTime = System.currentTimeMillis();
		}

		// Derived only after area and stage are final for either a loaded or a new game.
		levelNumber = ( short )map.Map_ConvertStageAndAreaToLevel( stageNumber, areaNumber );
		GameControl_OpenArea();
		currentGameControlState = 0;

		// Opening event text at the very start of the game
		if ( areaNumber == 0 && stageNumber == 0 )
		{
			GameControl_StartEventText( 0, 3 );
		}

		if ( areWeLoadingGame )
		{
			nextGameControlState = 0;
		}

		currentGameControlState = nextGameControlState;
		return true;
	}

	boolean GameControl_Close()
	{
		map.Map_Close();
		ai.AI_CloseGame();
		// Clearing the statics makes the next GameControl_OpenGame build a fresh map and AI.
		map = null;
		ai = null;
		return true;
	}

}
