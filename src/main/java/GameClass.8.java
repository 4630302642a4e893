import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameClass extends Canvas
{
    static SorrowMIDlet theApp;
    static AI ai;
    static Map map;
    int language;
    int[] Menu_x = new int[33];
    int[] Menu_y = new int[33];
    int[] Menu_flags = new int[33];
    String[] Menu_Strings = new String[33];
    String[] exptext = {"EXP", "EXP", "Esp", "Erp", "Exp", "Exp"};
    String[] nexttext = {"NEXT", "SUIV.", "Succ.", "N\u00e4chst", "Sig.", "Sig."};
    static long gameTime;

    //===================================================================
    // Stats menu
    //===================================================================
    void Menu_SetupStatsMenu()
    {
        int h = 4680;
        // Attributes are recalculated first so the totals read below are current.
        ai.Player_CalcAttributes(false);
        FE_ResetMenu();
        Menu_LoadBackground(0);
        Menu_SetAllFlagsInMenu(266500);
        Menu_SetXCoords(15000, 0, 32);

        // hp / mp
        Menu_Strings[0] = " " + ai.playerhp + "/" + ai.playermaxhp;
        Menu_y[0] = 32740;
        Menu_Strings[1] = " " + ai.playermp + "/" + ai.playermaxmp;
        Menu_y[1] = 32740 + h;

        int y = 42740;
        // Attribute rows are spaced at 27/40 of the hp/mp spacing: 4680 * 27 / 40 is 3159.
        h = h * 27 / 40;
        Menu_SetYCoords(y, h, 2, 6);
        Menu_SetYCoords(y, h, 22, 25);
        // This range covers slot 7, but slots 7 and 8 are positioned explicitly below. Those
        // assignments must come after this call to take effect.
        Menu_SetXCoords(2500, 2, 7);
        Menu_SetXCoords(20000, 22, 25);

        // attribute names and values
        int i;
        for (i = 2; i < 6; i++)
        {
            // Slots 2 to 5 hold the names from resources 23 to 26. Slots 22 to 25 hold the
            // matching totals from playerTotalAttr[2] to playerTotalAttr[5].
            Menu_Strings[2 + i - 2] = Menu_GetResourceString(23 + i - 2);
            Menu_Strings[22 + i - 2] = "" + AI.playerTotalAttr[i];
        }
        Menu_Strings[7] = "" + AI.playerTotalAttr[0];
        Menu_x[7] = 50000;
        Menu_y[7] = 42740;
        Menu_Strings[8] = "" + AI.playerTotalAttr[1];
        Menu_x[8] = 50000;
        Menu_y[8] = 42740 + h;

        // play time, map coverage, gold
        Menu_SetXCoords(46000, 9, 11);
        Menu_SetYCoords(51545, h, 9, 11);
        // gameTime is in milliseconds. For example, 3723000 becomes 01:02:03. Hours are not
        // capped, so 100 hours or more shows three digits.
        long hours = gameTime / 3600000L;
        long mins = gameTime % 3600000L / 60000L;
        long secs = gameTime % 60000L / 1000L;
        Menu_Strings[9] = "";
        if (hours < 10L)
        {
            Menu_Strings[9] += "0";
        }
        Menu_Strings[9] += hours + ":";
        if (mins < 10L)
        {
            Menu_Strings[9] += "0";
        }
        Menu_Strings[9] += mins + ":";
        if (secs < 10L)
        {
            Menu_Strings[9] += "0";
        }
        Menu_Strings[9] += secs;
        Menu_Strings[10] = "" + map.percenthi + "." + map.percentlo + "%";
        Menu_Strings[11] = "" + ai.playerGold;

        // experience and experience still needed for the next level
        Menu_SetXCoords(40000, 12, 13);
        Menu_SetYCoords(62500, h, 12, 13);
        Menu_Strings[12] = "" + ai.playerExperience;
        // secs is reused to hold the experience still needed. It is clamped so a player past the
        // threshold sees 0 rather than a negative number.
        secs = AI.playerNextExperience - ai.playerExperience;
        if (secs < 0L)
        {
            secs = 0L;
        }
        Menu_Strings[13] = "" + secs;
        Menu_SetFlagsInMenu(266497, 12, 13);
        Menu_SetXCoords(20000, 26, 27);
        Menu_SetYCoords(62500, h, 26, 27);
        // language must be 0 to 5 to index both tables.
        Menu_Strings[26] = exptext[language];
        Menu_Strings[27] = nexttext[language];
        Menu_SetFlagsInMenu(266497, 26, 27);

        // level
        Menu_Strings[14] = "" + AI.playerLevel;
        Menu_x[14] = 11800;
        Menu_y[14] = 26250;
        Menu_flags[14] = 266500;

        // labels
        Menu_SetFlagsInMenu(4356, 15, 21);
        Menu_SetXCoords(26000, 15, 21);
        // Label rows are one small-font line plus 3 pixels apart, converted to virtual units.
        Menu_SetYCoords(2000, convertCoordToVirtual(Renderer_GetFontHeight(0) + 3), 15, 21);
        for (i = 0; i < 6; i++)
        {
            // Slots 15 to 20 take resources 8 to 13, and slot 21 takes resource 46.
            Menu_Strings[15 + i] = Menu_GetResourceString(8 + i);
        }
        Menu_Strings[21] = Menu_GetResourceString(46);
        Menu_SetupSoftKeys(196612);
    }

    //===================================================================
    // Fonts
    //===================================================================
    // pairs of (base character, accent) for accented characters
    static final byte[] remaps = {65, 96, 65, 97, 65, 98, 65, 99, 65, 100, 65, 0, 65, 0, 67, 101, 69, 96, 69, 97, 69,
            98, 69, 100, 73, 96, 73, 97, 73, 98, 73, 100, 73, 0, 78, 99, 79, 96, 79, 97, 79, 98, 79, 99, 79, 100, 73, 0,
            73, 0, 85, 96, 85, 97, 85, 98, 85, 100, 73, 0, 73, 0, 83, 83, 97, 96, 97, 97, 97, 98, 97, 99, 97, 100, 97,
            0, 97, 0, 99, 101, 101, 96, 101, 97, 101, 98, 101, 100, 105, 96, 105, 97, 105, 98, 105, 100, 105, 0, 110,
            99, 111, 96, 111, 97, 111, 98, 111, 99, 111, 100, 111, 0, 111, 0, 117, 96, 117, 97, 117, 98, 117, 100, 117,
            0, 117, 0, 117, 0};
    static final int MEDIUM_FONT_WIDTH = 10;
    static final int MEDIUM_FONT_HEIGHT = 10;
    static final int SMALL_FONT_WIDTH = 8;
    static final int SMALL_FONT_HEIGHT = 8;
    // per-character widths, medium font followed by small font
    static final byte[] charWidths = {5, 4, 8, 8, 10, 10, 10, 4, 8, 8, 8, 8, 4, 8, 4, 10, 10, 10, 10, 10, 10, 10, 10,
            10, 10, 10, 4, 4, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 4, 10, 10, 10, 10, 10, 10, 10, 10, 10,
            10, 10, 10, 10, 10, 10, 10, 10, 7, 10, 7, 8, 10, 10, 9, 9, 9, 9, 9, 9, 9, 9, 4, 9, 9, 4, 10, 9, 9, 9, 9, 8,
            9, 8, 9, 9, 10, 9, 9, 9, 8, 4, 8, 11, 0, 4, 3, 6, 6, 8, 8, 8, 3, 6, 6, 6, 6, 3, 6, 3, 8, 8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 3, 3, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 3, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
            8, 5, 8, 5, 6, 8, 8, 7, 7, 7, 7, 7, 7, 7, 7, 3, 7, 8, 3, 8, 7, 7, 7, 7, 5, 7, 5, 7, 7, 8, 7, 7, 7, 6, 3, 6,
            8, 0};
    static final int MEDIUM_FONT = 0;
    static final int SMALL_FONT = 1;
    static final int FLASH_FONT = 32;
    static final int NUM_FONTS = 2;
    static final int WHITE = 0;
    static final int RED = 1;
    static final int BLUE = 2;
    static final int GREEN = 3;
    static final int CYAN = 4;
    static final int MAGENTA = 5;
    static final int YELLOW = 6;
    static final int NUM_COLOURS = 7;
    static byte[][] fontSprites = new byte[2][7];
    static final byte[] fontHeights = {10, 8};
    static final byte[] fontWidths = {10, 8};
    static Image loadedSprite;
    static Image whiteLoadedSprite;
    static String[] outputStrings = new String[30];
    static final int BORDER = 2;
    static int virtualBorder;

    //===================================================================
    // Renderer
    //===================================================================
    Graphics canvasGraphics;
    Graphics currentDrawGraphics;
    Image pImage;
    int B_W;
    int B_H;
    static final int V_W = 65536;
    static final int V_SHIFT = 16;
    static int V_H;
    int virtualPixelWidth;
    boolean forceUppercase;
    int RL_ScreenOffCount;
    int physicalScreenWidth;
    static final int RTA_X = 0;
    static final int RTA_XC = 1;
    static final int RTA_XR = 2;
    static final int RTA_Y = 0;
    static final int RTA_YC = 4;
    static final int RTA_YB = 8;
    static final int RTA_YSB = 16;
    static final int RTA_ADDLINE = 32;
    static final int RTA_CENTRE_AROUND_X = 64;
    static final int RTA_FORCE_UPPERCASE = 128;
    static final int RF_IIMAGE = 0;
    static final int RF_RESID = 1;
    static final int RF_IMAX = 96;
    int R_CellScrW;
    int R_CellScrH;
    int R_ClipL;
    int R_ClipR;
    int R_ClipT;
    int R_ClipB;
    int Normal_R_ClipB;
    int R_ClipW;
    int R_ClipH;
    int R_XOff;
    int R_YOff;
    int textWidth;
    Image[] RFIimage;
    int renderFrame;
    static final int TGA_MIRROR_NONE = 0;
    static final int TGA_MIRROR_BELOW = 1;
    static final int TGA_MIRROR = 2;
    static boolean createExtraWhiteTGA;
    String clearScreenImmediateString;
    static final int TGA_ID_LENGTH_OFFSET = 0;
    static final int TGA_COLOUR_MAP_ENTRY_SIZE_OFFSET = 7;
    static final int TGA_COLOUR_MAP_LENGTH_OFFSET = 5;
    static final int TGA_WIDTH_OFFSET = 12;
    static final int TGA_HEIGHT_OFFSET = 14;
    static final int TGA_HEADER_SIZE = 18;
    static final int TGA_PALETTE_SIZE = 768;
    static final int TCM_WIDTH_OFFSET = 0;
    static final int TCM_HEIGHT_OFFSET = 2;
    static final int TCM_COLOURS_OFFSET = 4;
    static final int TCM_PALETTE_OFFSET = 5;
    static final int NUMBER_OF_TUNES = 5;
    static final int eGameControlState_Normal = 0;
    static final int eGameControlState_Menu = 1;
    static final int eGameControlState_Event = 3;
    static final int eGameControlState_Warp = 4;
    static final int eGameControlState_GameOver = 6;
    static int gameState;
    static int eventsComplete;
    static int bossDead;
    static final int SHOP_ACTIVE_FLAG = 1;
    static final byte FORCED_NOWHERE = 0;
    static final byte FORCED_OFF_TOP = 1;
    static final byte FORCED_OFF_LEFT = 2;
    static final byte FORCED_OFF_RIGHT = 3;
    static final byte FORCED_OFF_BOTTOM = 4;

    // -------------------------------------------------------------------
    void Renderer_initClass(SorrowMIDlet app)
    {
        theApp = app;
        setDisplay();
        currentDrawGraphics = canvasGraphics;
        // setDisplay must run first because it sets B_W and B_H. With 297 and 240, V_H is 19464192
        // / 240, which is 81100.
        V_H = B_H * 65536 / B_W;
    }

    // -------------------------------------------------------------------
    void setDisplay()
    {
        setFullScreenMode(true);
        B_W = 240;
        B_H = 297;
    }

    // -------------------------------------------------------------------
    void Renderer_Set_R_ClipB(int val)
    {
        // Only one saved value is kept. Calling this twice before Renderer_Reset_R_ClipB loses the
        // original bottom.
        Normal_R_ClipB = R_ClipB;
        R_ClipB = val;
    }

    // -------------------------------------------------------------------
    void Renderer_Reset_R_ClipB()
    {
        R_ClipB = Normal_R_ClipB;
    }

    // -------------------------------------------------------------------
    void Renderer_Open()
    {
        Renderer_SetVars();
    }

    // -------------------------------------------------------------------
    void Renderer_SetVars()
    {
        R_CellScrW = getWidth();
        R_CellScrH = getHeight();
        // The reported height is replaced by the build height, so R_YOff is 0 whenever B_H is also
        // 297.
        R_CellScrH = 297;
        // centre the build area on the screen
        R_XOff = (R_CellScrW - B_W) / 2;
        R_YOff = (R_CellScrH - B_H) / 2;
        R_ClipL = R_XOff;
        R_ClipR = R_ClipL + B_W;
        // On a screen narrower than B_W the offset is negative. The clip then spans the whole
        // screen instead of starting off-screen.
        if (R_ClipL < 0)
        {
            R_ClipL = 0;
            R_ClipR = R_CellScrW;
        }
        R_ClipT = R_YOff;
        R_ClipB = R_ClipT + B_H;
        if (R_ClipT < 0)
        {
            R_ClipT = 0;
            R_ClipB = R_CellScrH;
        }
        R_ClipW = R_ClipR - R_ClipL;
        R_ClipH = R_ClipB - R_ClipT;
        textWidth = B_W;
        virtualPixelWidth = convertCoordToVirtual(1);
        virtualBorder = convertCoordToVirtual(2);
    }

    // -------------------------------------------------------------------
    void Renderer_Close()
    {
    }

    // -------------------------------------------------------------------
    void Renderer_DrawClippedIndexedBmp(int spr, int ImageL, int ImageT, int ImageW, int ImageH, int ImageIX,
            int ImageIY)
    {
        if (spr == 0)
        {
            return;
        }
        if (RFIimage[spr] == null)
        {
            return;
        }
        Graphics g = currentDrawGraphics;
        int ImageR = ImageL + ImageW;
        int ImageB = ImageT + ImageH;
        // The >= tests let an image whose right or bottom edge lies exactly on the clip edge pass
        // the visibility check.
        if (ImageR >= R_ClipL && ImageL < R_ClipR && ImageB >= R_ClipT && ImageT < R_ClipB)
        {
            // Only the bottom is trimmed here. The left, right and top rely on the clip rectangle
            // set next.
            if (ImageT + ImageH >= R_ClipB)
            {
                ImageH = R_ClipB - ImageT;
            }
            currentDrawGraphics.setClip(ImageL, ImageT, ImageW, ImageH);
            currentDrawGraphics.drawImage(RFIimage[spr], ImageL - ImageIX, ImageT - ImageIY, 0);
            // The clip is put back to the full build area so later draws are not confined to this
            // image's rectangle.
            currentDrawGraphics.setClip(R_ClipL, R_ClipT, R_ClipW, R_ClipH);
        }
    }

    // -------------------------------------------------------------------
    void Renderer_DrawClippedIndexedBmp(int spr, int ImageL, int ImageT, int ImageW, int ImageH, int ImageIX,
            int ImageIY, boolean flipHoriz)
    {
        if (spr == 0)
        {
            return;
        }
        if (RFIimage[spr] == null)
        {
            return;
        }
        Graphics g = currentDrawGraphics;
        int ImageR = ImageL + ImageW;
        int ImageB = ImageT + ImageH;
        // The visibility test and bottom trim match the unflipped overload.
        if (ImageR >= R_ClipL && ImageL < R_ClipR && ImageB >= R_ClipT && ImageT < R_ClipB)
        {
            if (ImageT + ImageH >= R_ClipB)
            {
                ImageH = R_ClipB - ImageT;
            }
            currentDrawGraphics.setClip(ImageL, ImageT, ImageW, ImageH);
            if (flipHoriz)
            {
                // transform 2 = mirrored
                currentDrawGraphics.drawRegion(RFIimage[spr], 0, 0, RFIimage[spr].getWidth(), RFIimage[spr].getHeight(),
                        2, ImageL - ImageIX, ImageT - ImageIY, 0);
            }
            else
            {
                // Transform 0 draws the image unchanged, and anchor 0 is top-left.
                currentDrawGraphics.drawRegion(RFIimage[spr], 0, 0, RFIimage[spr].getWidth(), RFIimage[spr].getHeight(),
                        0, ImageL - ImageIX, ImageT - ImageIY, 0);
            }
            currentDrawGraphics.setClip(R_ClipL, R_ClipT, R_ClipW, R_ClipH);
        }
    }

    // -------------------------------------------------------------------
    void Renderer_DrawBmp(int sprite, int ImageL, int ImageT)
    {
        if (RFIimage[sprite] != null)
        {
            currentDrawGraphics.drawImage(RFIimage[sprite], ImageL, ImageT, 0);
        }
    }

    // -------------------------------------------------------------------
    void Renderer_DrawBmpVirtual(int sprite, int ImageL, int ImageT)
    {
        if (RFIimage[sprite] != null)
        {
            currentDrawGraphics.drawImage(RFIimage[sprite], convertXToBuild(ImageL), convertYToBuild(ImageT), 0);
        }
    }

    // -------------------------------------------------------------------
    void Renderer_SetTextWidth(int width)
    {
        if (width != -1)
        {
            // width is virtual. For example, 32768 with B_W 240 gives 120 pixels. A value of -1
            // restores the full build width.
            textWidth = width * B_W / 65536;
        }
        else
        {
            textWidth = B_W;
        }
    }

    // -------------------------------------------------------------------
    void Renderer_DrawText(String pStr, int Font, int Align, int colour, int X, int Y)
    {
        // The low nibble selects the font. Higher bits such as FLASH_FONT are dropped for
        // measuring but still passed whole to the draw call.
        int FontAEE = Font & 0xf;
        int stringWidth = Renderer_GetStringWidth(pStr, FontAEE);
        if ((Align & RTA_XR) != 0)
        {
            stringWidth = Renderer_GetStringWidth(pStr, FontAEE);
            X = B_W - stringWidth + R_ClipL - 2;
        }
        if ((Align & RTA_CENTRE_AROUND_X) != 0)
        {
            stringWidth = Renderer_GetStringWidth(pStr, FontAEE);
            X = X - (stringWidth >> 1) + R_ClipL;
        }
        // This is tested after RTA_XR and RTA_CENTRE_AROUND_X, so it overrides any X they
        // computed.
        if ((Align & RTA_XC) != 0)
        {
            X = -1;
        }
        if ((Align & RTA_YC) != 0)
        {
            // Y is taken as the height of the block being centred. For example, B_H 297 and Y 10
            // give 143 plus R_ClipT.
            Y = (B_H - Y >> 1) + R_ClipT;
        }
        if ((Align & RTA_YB) != 0)
        {
            // For a 10-pixel font, RTA_YB gives 282 and RTA_YSB gives 277, both plus R_ClipT. If
            // both are set, RTA_YSB wins.
            Y = B_H - Renderer_GetFontHeight(FontAEE) * 3 / 2 + R_ClipT;
        }
        if ((Align & RTA_YSB) != 0)
        {
            Y = B_H - (Renderer_GetFontHeight(FontAEE) << 1) + R_ClipT;
        }
        // The flag is reset on every call, so uppercase never carries over to the next string.
        if ((Align & RTA_FORCE_UPPERCASE) != 0)
        {
            forceUppercase = true;
        }
        else
        {
            forceUppercase = false;
        }
        drawStringWithOutline(pStr, X, Y, currentDrawGraphics, Font, colour, Font);
    }

    // -------------------------------------------------------------------
    void Renderer_DrawTextVirtual(String pStr, int Font, int Align, int colour, int X, int Y)
    {
        Renderer_DrawText(pStr, Font, Align, colour, convertXToBuild(X), convertYToBuild(Y));
    }

    // -------------------------------------------------------------------
    // returns the virtual width in the high 16 bits and the pixel height in the low 16 bits
    int Renderer_CalcTextWH(String pStr, int Font)
    {
        int FontAEE = Font & 0xf;
        int H = 0;
        int W = 0;
        int FontH = Renderer_GetFontHeight(FontAEE);
        int lines = createSplitStrings(pStr, outputStrings, Font, 0);
        // Wrapped text is reported as the full virtual width.
        if (lines > 1)
        {
            H = FontH * lines;
            W = 65536;
        }
        else
        {
            H = FontH;
            W = convertCoordToVirtual(Renderer_GetStringWidth(pStr, FontAEE));
        }
        return ((W << 16) & ~0xffff) | (H & 0xffff);
    }

    // -------------------------------------------------------------------
    int Renderer_GetSpriteWidthVirtual(int ResID)
    {
        return convertCoordToVirtual(RFIimage[ResID].getWidth());
    }

    // -------------------------------------------------------------------
    int Renderer_GetSpriteHeightVirtual(int ResID)
    {
        return convertCoordToVirtual(RFIimage[ResID].getHeight());
    }

    // -------------------------------------------------------------------
    int Renderer_GetSpriteWidth(int ResID)
    {
        return RFIimage[ResID].getWidth();
    }

    // -------------------------------------------------------------------
    int Renderer_GetSpriteHeight(int ResID)
    {
        return RFIimage[ResID].getHeight();
    }

    //===================================================================
    // Image library
    //===================================================================
    void RFM_Open()
    {
        RFM_IEmptyLib();
        Renderer_FontOpen();
    }

    // -------------------------------------------------------------------
    void RFM_Close()
    {
        int Index = 96;
        // The post-decrement visits slots 95 down to 0.
        while (Index-- != 0)
        {
            if (RFIimage[Index] != null)
            {
                RFIimage[Index] = null;
            }
        }
        RFM_IEmptyLib();
    }

    // -------------------------------------------------------------------
    void RFM_Remove(int Index)
    {
        RFIimage[Index] = null;
    }

    // -------------------------------------------------------------------
    int RFM_ILoad(String archive, int Flags, String filename)
    {
        Image pBrewRes = loadImage(archive, filename);
        if (pBrewRes == null)
        {
            // 0 signals a failed load, because slot 0 is never used for an image.
            return 0;
        }
        int Index = RFM_IFindSlot();
        RFIimage[Index] = pBrewRes;
        return Index;
    }

    // -------------------------------------------------------------------
    int RFM_ICreate(int w, int h)
    {
        Image image = Image.createImage(w, h);
        if (image == null)
        {
            return 0;
        }
        int Index = RFM_IFindSlot();
        RFIimage[Index] = image;
        return Index;
    }

    // -------------------------------------------------------------------
    // target 0 is the screen, anything else is an image slot
    Graphics Renderer_SetDrawTarget(int target)
    {
        if (target != 0)
        {
            // Only mutable images, such as those from RFM_ICreate, give a Graphics. Getting one
            // from an immutable image throws IllegalStateException.
            currentDrawGraphics = RFIimage[target].getGraphics();
        }
        else
        {
            currentDrawGraphics = canvasGraphics;
        }
        return currentDrawGraphics;
    }

    // -------------------------------------------------------------------
    int RFM_ILoadRAW(int width, int height, int palette, byte[] idata, byte[] pal, int trans, int flips, int imgStart,
            int palStart, boolean upsideDown, int mirror, boolean metablock)
    {
        if (metablock)
        {
            createMetablockFromRawData(width, height, palette, idata, pal, trans, flips, imgStart, palStart, upsideDown,
                    mirror, 24);
        }
        else
        {
            createImageFromRawData(width, height, palette, idata, pal, trans, flips, imgStart, palStart, upsideDown,
                    mirror, 24);
        }
        // The create call leaves its result in loadedSprite. Both statics are cleared after
        // storing, so they hold no image between loads.
        int Index = RFM_IFindSlot();
        RFIimage[Index] = loadedSprite;
        loadedSprite = null;
        whiteLoadedSprite = null;
        return Index;
    }

    // -------------------------------------------------------------------
    void RFM_IUnload(int ResID, boolean garbage)
    {
        // Slot 0 is the "nothing loaded" value, so unloading it does nothing.
        if (ResID == 0)
        {
            return;
        }
        RFIimage[ResID] = null;
        if (garbage)
        {
            theApp.garbageCollect();
        }
    }

    // -------------------------------------------------------------------
    // slot 0 is reserved; returns 65535 when the library is full
    int RFM_IFindSlot()
    {
        // Slot 0 is never handed out, so 0 can mean "no image" to every caller. The limit of 96
        // matches RF_IMAX.
        for (int Index = 1; Index < 96; Index++)
        {
            if (RFIimage[Index] == null)
            {
                return Index;
            }
        }
        return 65535;
    }

    // -------------------------------------------------------------------
    void RFM_IEmptyLib()
    {
        for (int Index = 0; Index < 96; Index++)
        {
            RFIimage[Index] = null;
        }
    }

    //===================================================================
    // Virtual (16.16, width based) to build coordinates, rounded
    //===================================================================
    int convertXToBuild(int x)
    {
        // Virtual coordinates are fractions of the clip width, with 65536 being the full width.
        // Bit 15 set means a remainder of at least half a pixel, so adding 65536 rounds up. For
        // example, with R_ClipW 240, x 137 gives 32880, which becomes 98416 and then 1 pixel. x
        // must stay under about 8.9 million for the product to fit in an int.
        x *= R_ClipW;
        if ((x & 0x8000) != 0)
        {
            x += 65536;
        }
        return (x >> 16) + R_ClipL;
    }

    // -------------------------------------------------------------------
    int convertYToBuild(int y)
    {
        // Y is scaled by the width, not the height, because virtual units are width based. V_H is
        // the virtual height of the build area.
        y *= R_ClipW;
        if ((y & 0x8000) != 0)
        {
            y += 65536;
        }
        return (y >> 16) + R_ClipT;
    }

    // -------------------------------------------------------------------
    int convertCoordToBuild(int x)
    {
        // This is the same rounding as convertXToBuild without the clip offset, so it suits widths
        // and distances rather than positions.
        x *= R_ClipW;
        if ((x & 0x8000) != 0)
        {
            x += 65536;
        }
        return x >> 16;
    }

    // -------------------------------------------------------------------
    // busy-waits for the given number of seconds
    void waitSeconds(long seconds)
    {
        // The deadline is in milliseconds. The loop spins and blocks the calling thread for the
        // whole wait.
        seconds = seconds * 1000L + System.currentTimeMillis();
        while (System.currentTimeMillis() < seconds)
        {
        }
    }
}
