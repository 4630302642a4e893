/*
 * Loads, draws and queries the play area of one room at a time, and keeps the world map of rooms
 * and exits. Map_OpenGame runs once: it sets the block size, loads the original map records of
 * each kept stage and cuts links into removed stages. Map_OpenArea readies a room by calling
 * Map_LoadArea, which reads the remapped block set's srn data, hit data and block images, and then
 * Map_SetupExits, which unpacks the room's exits. Map_Update moves the camera, Map_CheckExit turns
 * the player position into an original-map cell and matches it against those exits, and Map_Render
 * refreshes a wrapping 256-pixel back buffer and copies it to the screen. Map_GetFloor,
 * Map_GetCeiling and Map_GetWater walk 8-pixel char rows through Map_GetCollision; positions are
 * kept in virtual units and converted to pixels through game. Visited rooms live in the
 * areasVisited bitset, indexed by level number, which feeds both the completion percentage and
 * Map_RenderMap.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Map
    {
    /**
     * Set by Map_initClass, which has to run first, because the methods here rely on these
     * references for loading, drawing, conversion and player state.
     */
    GameClass               game;
    SorrowMIDlet                theApp;
    AI                      ai;
    
    int                     maxMetaBlocks           = 0;
    int                     maxHitBlocks            = 0;

    /**
     * Set true only at the very end of Map_LoadArea and cleared by Map_UnloadArea. Map_Render
     * draws nothing while it is false, and the unload guard uses it so resources are released
     * once.
     */
    boolean                 Map_GraphicsLoaded;

    /**
     * Lets stage 0 and stage 9 areas share outsideAreas. Example: remapped stage 9 area 1 is
     * searched as 1 + 64 = 65, which is listed, while stage 0 area 1 stays 1, which is not.
     */
    static final byte       STAGE9_MASK             = 64;

    static final byte[]     outsideAreas            =   // Areas outside of the castle, stage 9 areas have STAGE9_MASK added
        {
        0,
        2,
        3,
        9,
        12,
        64,
        65,
        82,
        87
        };

    /**
     * Image handle from game.RFM_ILoad in Map_LoadArea, released in Map_UnloadArea.
     */
    int                     backBlockImage;

    // Layout of the metablocks in a block image
    static final int    BLOCKS_ACROSS_IMAGE         = 8;
    /**
     * Metablock n sits at column n & 7 and row n >> 3 of a block image that is 8 blocks wide.
     */
    static final int    BLOCKS_ACROSS_IMAGE_MASK    = BLOCKS_ACROSS_IMAGE - 1;
    static final int    BLOCKS_ACROSS_IMAGE_SHIFT   = 3;

    /**
     * With one block down per image the mask is 0, so the render code always takes source row 0
     * and chooses the page with blockNumber / METABLOCKS_PER_SCREEN instead. Example: block 19 is
     * on page 2, column 3.
     */
    static final int    BLOCKS_DOWN_IMAGE           = 1;
    static final int    BLOCKS_DOWN_IMAGE_MASK      = BLOCKS_DOWN_IMAGE - 1;
    
    static final int        MAX_BLOCK_TEXTURE_PAGES = 64;     // Up to 512 32x 32 metablocks

    // Map scroll direction flags

    static final byte SCROLLED_NOWHERE  = 0;
    /**
     * Bit flags that Map_Update combines into mapScrolled; Map_RenderLayer reads them to redraw
     * only the newly exposed edges.
     */
    static final byte SCROLLED_LEFT     = 1;
    static final byte SCROLLED_RIGHT    = 2;
    static final byte SCROLLED_UP       = 4;
    static final byte SCROLLED_DOWN     = 8;

    int                     mapScrolled;

    static final int        PIXELS_ACROSS_METABLOCK         = 32;

    static final int        MAX_CHARFILE_SIZE               = 0x8000;
    static final int        MAX_MODFILE_SIZE                = 0x3000;
    static final int        MAX_SRNFILE_SIZE                = 56000;
    static final int        MAX_PALETTEFILE_SIZE            = 0x3000;
    static final int        MAX_HITFILE_SIZE                = 0x2000;

	/**
	 * Row stride of the metablock pixel buffer: 8 blocks of 32 pixels, so 256 bytes.
	 */
	static final int                         PIXELS_ACROSS_METABLOCK_IMAGE   = PIXELS_ACROSS_METABLOCK * BLOCKS_ACROSS_IMAGE;
    
    /**
     * Scroll kinds stored per layer in layerScroll, taken from the low five bits of each layer's
     * scroll byte. Map_GetLayerXY handles NOP, RASTER_00, HALF_LR and the three OPTION kinds; any
     * other value leaves the layer at the camera position.
     */
    static final int                         ROL_KIND_NOP                    =   0;
    static final int                         ROL_KIND_NORMAL                 =   1;
    static final int                         ROL_KIND_HALF_LR                =   2;
    static final int                         ROL_KIND_OPTION_LR              =   3;
    static final int                         ROL_KIND_OPTION_UD              =   4;
    static final int                         ROL_KIND_OPTION_LRUD            =   5;
    static final int                         ROL_KIND_RASTER_00              =   6;
    static final int                         ROL_KIND_RASTER_01              =   7;
    static final int                         ROL_KIND_RASTER_02              =   8;
    
    static final int                         ROL_KIND_SPECIAL_040A           =   9;
    static final int                         ROL_KIND_SPECIAL_040B           =  10;
    static final int                         ROL_KIND_SPECIAL_0504           =  11;
    static final int                         ROL_KIND_SPECIAL_0507           =  12;
    static final int                         ROL_KIND_SPECIAL_0616           =  13;
    static final int                         ROL_KIND_SPECIAL_0701           =  14;
    static final int                         ROL_KIND_SPECIAL_0704           =  15;
    static final int                         ROL_KIND_SPECIAL_0708           =  16;
    static final int                         ROL_KIND_SPECIAL_0721           =  17;
    static final int                         ROL_KIND_SPECIAL_0725           =  18;
    static final int                         ROL_KIND_SPECIAL_0900           =  19;
    static final int                         ROL_KIND_SPECIAL_0904           =  20;
    static final int                         ROL_KIND_SPECIAL_0907           =  21;
    static final int                         ROL_KIND_SPECIAL_0a05           =  22;
    static final int                         ROL_KIND_SPECIAL_0B00           =  23;
    static final int                         ROL_KIND_SPECIAL_0B0B           =  24;
    
    static final int                         ROL_NOT_DEFINED                 =  28;

    /**
     * Bit i set means stage i is left out: its original map is not loaded, its areas are neither
     * counted nor drawn, and exits into it are cut.
     */
    short                   stagesRemoved;

    byte[]                  pickupItems;
    
    /**
     * Entering this room needs three items (see Map_CheckExit); Map_LoadArea sets
     * game.draculaLevel from this pair.
     */
    static final int        DRACULA_AREA            = 4;
    static final int        DRACULA_STAGE           = 9;

    /**
     * Denominator of the completion percentage, worked out in Map_OpenGame.
     */
    int                     numAreasInGame;
    
    /**
     * Byte offset of the current room's record inside originalMap[originalMapStage]. It is set at
     * the end of Map_LoadArea and read by Map_SetupExits and Map_CheckExit.
     */
    int                     originalMapIndex        = 0;
    int                     originalMapStage        = 0;

    /**
     * Bitset of visited levels: level i is bit i & 31 of word i >> 5. Example: level 45 is word 1,
     * bit 13.
     */
    int []                  areasVisited;
    
    /**
     * Four ints per exit, in the order x, y, target stage, target area, filled by Map_SetupExits;
     * numExits says how many of them are valid.
     */
    int []                  exitList;
    int                     numExits;
    static final int        MAX_EXITS               = 8;    // Max exits on a room

    /**
     * LEFT_EXIT is also the X value -1 that Map_SetupExits stores for nibble 15, and Map_FindExit
     * compares exits against it.
     */
    static final int        LEFT_EXIT               = -1;   // Option you can pass to findExit
    static final int        RIGHT_EXIT              = +1;

    static final boolean    BUILD_ORIGINAL_MAP      = false; // Build map code

    /**
     * Areas per stage for stages 0 to 10, 301 in all. Prefix sums turn (stage, area) into a level
     * number and back.
     */
    static final byte[]     numAreasInStage         = {
                                                            0x2D,
                                                            0x11,
                                                            0x16,
                                                            0x1D,
                                                            0x16,
                                                            0x0F,
                                                            0x23,
                                                            0x38,
                                                            0x17,
                                                            0x1A,
                                                            0x0B
                                                        };

    /**
     * srnHeader holds two ints per area of the current block set's srn file: stage plus area <<
     * 16, then the entry's file offset. The slot after the last pair holds the file length, so
     * every entry's size is the next offset minus its own.
     */
    static final int        SRN_HEADER_AREA_AND_STAGE   = 0;
    static final int        SRN_HEADER_FILE_POSITION    = 1;
    static final int        MAX_AREAS_PER_STAGE         = 56;
    int[]                   srnHeader                   = new int[ MAX_AREAS_PER_STAGE * 2 + 2 ]; 
    /**
     * Block set whose table of contents is held in srnHeader. It starts at -1 so that the first
     * Map_LoadArea builds the table.
     */
    int                     srnStage                    = -1;
    
    /**
     * Completion split into whole percent and tenths, e.g. 66 and 6 for 66.6.
     */
    byte                    percenthi, percentlo;
    
    /**
     * A remaps entry packs the block set in bits 10-15, the stage in bits 6-9 and the area in bits
     * 0-5. Example: block set 3, stage 3, area 1 is (3 << 10) | (3 << 6) | 1.
     */
    static final int        REMAP_BLOCKSET_MASK         = 0x3f;
    static final int        REMAP_BLOCKSET_SHIFT        = 10;
    static final int        REMAP_STAGE_MASK            = 0x0f;
    static final int        REMAP_STAGE_SHIFT           = 6;
    static final int        REMAP_AREA_MASK             = 0x3f;
    static final int        REMAP_AREA_SHIFT            = 0;
    
    /**
     * Indexed by level number; gives the block set and srn stage/area that Map_LoadArea really
     * loads for that level. Several levels hold the same value and so load the same data.
     */
    static final short[]    remaps                      = 
        {
        0x0000, 0x4001, 0x0002, 0x0003, 0x4004, 0x0005, 0x0003, 0x4004, 
        0x0015, 0x0009, 0x0003, 0x0029, 0x000C, 0x000D, 0x400E, 0x000F, 
        0x0010, 0x0011, 0x0012, 0x0013, 0x0014, 0x0015, 0x0012, 0x0019, 
        0x0012, 0x0019, 0x0012, 0x4004, 0x4004, 0x4004, 0x4004, 0x400E, 
        0x4004, 0x0021, 0x4004, 0x0023, 0x400E, 0x0012, 0x0026, 0x0028, 
        0x0028, 0x0029, 0x0010, 0x0005, 0x002C, 0x0440, 0x0441, 0x0442, 
        0x0443, 0x0444, 0x0445, 0x0446, 0x0447, 0x0448, 0x0449, 0x0442, 
        0x044B, 0x4001, 0x4004, 0x400E, 0x044F, 0x0442, 0x0880, 0x0881, 
        0x0882, 0x0883, 0x0887, 0x0880, 0x0886, 0x0887, 0x0891, 0x0889, 
        0x088A, 0x088B, 0x400E, 0x4004, 0x088E, 0x0893, 0x0890, 0x0891, 
        0x0892, 0x0893, 0x0894, 0x0895, 0x0CC0, 0x0CC1, 0x0CC2, 0x0CC1, 
        0x0CC4, 0x0CC5, 0x0CC6, 0x0CC7, 0x0CC8, 0x0CC9, 0x0CCA, 0x0CD3, 
        0x0CCC, 0x0CCD, 0x0CCE, 0x0CCF, 0x0CD0, 0x4001, 0x0CCE, 0x0CD3, 
        0x0CD4, 0x400E, 0x400E, 0x4004, 0x0CD8, 0x0CD9, 0x0CD3, 0x0CDB, 
        0x0CDC, 0x1100, 0x1101, 0x1102, 0x1103, 0x1104, 0x1105, 0x1106, 
        0x1107, 0x1108, 0x1107, 0x110A, 0x110B, 0x110D, 0x110D, 0x110E, 
        0x4004, 0x1110, 0x1111, 0x1112, 0x1113, 0x400E, 0x4001, 0x1540, 
        0x1541, 0x1542, 0x1543, 0x1544, 0x1545, 0x4004, 0x4004, 0x1548, 
        0x1548, 0x1548, 0x400E, 0x400E, 0x1548, 0x4004, 0x1980, 0x1981, 
        0x1984, 0x1981, 0x1984, 0x1985, 0x1986, 0x1987, 0x1988, 0x1989, 
        0x1984, 0x1980, 0x198C, 0x1985, 0x1986, 0x400E, 0x4001, 0x1981, 
        0x1992, 0x1993, 0x1994, 0x1986, 0x1996, 0x1984, 0x1986, 0x1999, 
        0x199A, 0x1981, 0x199A, 0x199A, 0x199A, 0x400E, 0x19A0, 0x199A, 
        0x4004, 0x1DC0, 0x1DC1, 0x1DC2, 0x1DC3, 0x1DC4, 0x1DC5, 0x1DC9, 
        0x1DC7, 0x1DCF, 0x1DC9, 0x1DCA, 0x1DCB, 0x1DCC, 0x1DD4, 0x1DCE, 
        0x1DCF, 0x1DD0, 0x1DD1, 0x1DD2, 0x1DD3, 0x1DD4, 0x1DD5, 0x1DD6, 
        0x1DD7, 0x1DD8, 0x1DD9, 0x1DEC, 0x1DC7, 0x1DDC, 0x1DDD, 0x1DDE, 
        0x1DDF, 0x1DDF, 0x1DE1, 0x1DD0, 0x1DE3, 0x1DE4, 0x1DE5, 0x4004, 
        0x400E, 0x4001, 0x400E, 0x1DEA, 0x1DEB, 0x1DEC, 0x1DED, 0x1DC7, 
        0x1DD4, 0x400E, 0x1DF1, 0x1DF2, 0x1DF3, 0x1DE4, 0x1DE3, 0x1DD0, 
        0x1DD0, 0x2200, 0x2201, 0x2202, 0x2203, 0x2204, 0x2205, 0x2207, 
        0x2207, 0x2208, 0x2209, 0x2209, 0x2209, 0x220C, 0x220D, 0x220E, 
        0x220F, 0x220F, 0x220F, 0x220F, 0x2213, 0x2214, 0x400E, 0x4001, 
        0x2640, 0x2641, 0x2642, 0x2643, 0x2644, 0x2645, 0x2646, 0x2647, 
        0x2648, 0x2649, 0x264E, 0x264B, 0x264C, 0x264D, 0x264E, 0x264F, 
        0x2650, 0x2650, 0x2652, 0x2653, 0x2654, 0x2654, 0x400E, 0x2657, 
        0x4004, 0x4001
        };

    /**
     * Level numbers of the warp rooms. Entry 0 is treated as always visited by Map_OpenArea,
     * Map_IncWarpRoomIndex and Map_RenderMap.
     */
    short []                warpRooms                   =
        {
        1,
        57,
        101,
        134,
        166,
        225,
        263,
        289
        };
    
    /**
     * Number of visited warp rooms, with entry 0 always counted; worked out in Map_OpenArea.
     */
    int                     numWarpRoomsVisited;
    /**
     * Selected entry of warpRooms, moved by Map_SetWarpRoomIndex and Map_IncWarpRoomIndex and
     * highlighted by Map_RenderMap in warp mode.
     */
    int                     warpRoomIndex;

    /**
     * Level numbers that Map_IsLevelSave reports as save rooms.
     */
    short []                saveRooms                   =
        {
        14,
        31,
        36,
        59,
        74,
        105,
        106,
        133,
        146,
        147,
        165,
        181,
        224,
        226,
        233,
        262,
        233,
        262,
        286,
        303,
        320,
        332
        };
    
    /**
     * Floor height at the middle of layer 0, searched from two blocks above the bottom; set last
     * in Map_LoadArea.
     */
    int                     Map_FloorInCentre;

    /**
     * Levels scanned by the map loops; this equals the first ten entries of numAreasInStage added
     * up (290).
     */
    static final int        MAX_AREAS               = 290;
    static final int        MAX_STAGES              =  10;
    
    // Layout of an area record in the original map data, followed by its exit records

    static final int        ORIGINAL_MAP_SIZE                   = 0;
    
    /**
     * Original map record, one per area. Byte 0 packs the width (high nibble) and height (low
     * nibble) in cells; bytes 1 and 2 are the cell X and Y, byte 3 is the area, and byte 4 holds
     * the stage (low nibble) and exit count (high nibble). One 7-byte record per exit follows.
     * Example: a room with 3 exits takes 5 + 3 * 7 = 26 bytes.
     */
    static final int        ORIGINAL_MAP_WIDTH_SHIFT            = 4;
    static final int        ORIGINAL_MAP_WIDTH_MASK             = 15;
    static final int        ORIGINAL_MAP_HEIGHT_SHIFT           = 0;
    static final int        ORIGINAL_MAP_HEIGHT_MASK            = 15;

    static final int        ORIGINAL_MAP_X                      = ORIGINAL_MAP_SIZE             + 1;
    static final int        ORIGINAL_MAP_Y                      = ORIGINAL_MAP_X                + 1;

    static final int        ORIGINAL_MAP_AREA                   = ORIGINAL_MAP_Y                + 1;
    static final int        ORIGINAL_MAP_STAGE                  = ORIGINAL_MAP_AREA             + 1;

    static final int        ORIGINAL_MAP_STAGE_SHIFT            = 0;
    static final int        ORIGINAL_MAP_STAGE_MASK             = 15;

    static final int        ORIGINAL_MAP_NUMEXITS               = ORIGINAL_MAP_STAGE;   // Shares the byte with the stage

    static final int        ORIGINAL_MAP_NUMEXITS_SHIFT         = 4;
    static final int        ORIGINAL_MAP_NUMEXITS_MASK          = 15;

    static final int        ORIGINAL_MAP_EXITS                  = ORIGINAL_MAP_NUMEXITS         + 1;

    static final int        ORIGINAL_MAP_EXIT_X                 = 0;
    static final int        ORIGINAL_MAP_EXIT_X_SHIFT           = 4;
    static final int        ORIGINAL_MAP_EXIT_X_MASK            = 15;
    static final int        ORIGINAL_MAP_EXIT_Y                 = 0;
    static final int        ORIGINAL_MAP_EXIT_Y_SHIFT           = 0;
    static final int        ORIGINAL_MAP_EXIT_Y_MASK            = 15;
    /**
     * Exit record: byte 0 packs the exit cell X and Y, then come the target stage, target area, X
     * and Y offsets, and new X and Y.
     */
    static final int        ORIGINAL_MAP_EXIT_STAGE             = ORIGINAL_MAP_EXIT_X           + 1;
    static final int        ORIGINAL_MAP_EXIT_AREA              = ORIGINAL_MAP_EXIT_STAGE       + 1;
    static final int        ORIGINAL_MAP_EXIT_OFFSETX           = ORIGINAL_MAP_EXIT_AREA        + 1;
    static final int        ORIGINAL_MAP_EXIT_OFFSETY           = ORIGINAL_MAP_EXIT_OFFSETX     + 1;
    /**
     * The offsets are doubled when Map_CheckExit copies them into game.oldLevelXAdjust and
     * oldLevelYAdjust.
     */
    static final int        ORIGINAL_MAP_EXIT_OFFSET_SHIFT      = 1;
    static final int        ORIGINAL_MAP_EXIT_NEWX              = ORIGINAL_MAP_EXIT_OFFSETY     + 1;
    /**
     * New X and Y are used as (byte << 5) >> 8, that is in eighths of a cell; Map_CheckExit shows
     * a worked example.
     */
    static final int        ORIGINAL_MAP_EXIT_NEWX_SHIFT        = 5;
    static final int        ORIGINAL_MAP_EXIT_NEWY              = ORIGINAL_MAP_EXIT_NEWX        + 1;
    static final int        ORIGINAL_MAP_EXIT_LENGTH            = ORIGINAL_MAP_EXIT_NEWY        + 1; // In bytes

    static final int        MAP_NORMAL_ROOM_COLOUR              = 0x0000ff;
    static final int        MAP_WARP_ROOM_COLOUR                = 0xffff00;
    static final int        MAP_SAVE_ROOM_COLOUR                = 0xff0000;
    static final int        MAP_UNVISITED_COLOUR                = 0x7f7f7f;
    static final int        MAP_CURRENT_ROOM_COLOUR             = 0x00ff00;
    static final int        MAP_ROOM_OUTLINE_COLOUR             = 0xffffff;
    static final int        MAP_EXIT_COLOUR                     = 0x000000;

    /**
     * Per stage, the area records read by Map_FindAreaInOriginalMap. Map_RemoveExits edits the
     * exits in place, so the edits last until Map_Close drops the data.
     */
    byte [][]               originalMap;
    int                     originalMapLength;

    /**
     * Pixels per original-map cell on the world map.
     */
    static final int        DRAW_MAP_MULTIPLIER     = 7;
    static final int        DRAW_MAP_X              = 0;
    static final int        DRAW_MAP_Y              = DRAW_MAP_X + 1;
    static final int        DRAW_MAP_VAR_SIZE       = DRAW_MAP_Y + 1;

    /**
     * Appended to the two-digit block set, e.g. block set 3 reads "03" plus this suffix.
     */
    static final String     SRN_FILE_EXTENSION              = "_v1.srn";

    /**
     * Written over an exit's position byte to cut the link. Map_SetupExits reads it back as X 7
     * and Y 15, which it turns into -1.
     */
    static final short      END_OF_LINK_DATA            = (short)0x7F;
    static final short      LINK_STAGE                  = 0;
    static final short      LINK_AREA                   = LINK_STAGE + 1;
    static final short      LINK_CHECKX                 = LINK_AREA + 1;
    static final short      LINK_CHECKY                 = LINK_CHECKX + 1;
    static final short      LINK_OFFSETX                = LINK_CHECKY + 1;
    static final short      LINK_OFFSETY                = LINK_OFFSETX + 1;
    static final short      LINK_NEWX                   = LINK_OFFSETY + 1;
    static final short      LINK_NEWY                   = LINK_NEWX + 1;
    static final short      LENGTH_OF_LINK_DATA         = LINK_NEWY + 1; // In bytes
    
    /**
     * One short per layer 0 block, selecting that block's 16-byte entry in hitArray; read by
     * Map_GetCollision.
     */
    short []                hitMetaBlocks;
    
    int                     gbaVirtualScreenSize;           // Virtual size of one cell of the original map
    /**
     * Frames of screen shake left. Each frame Map_Update adds up to SHAKE_AMOUNT either way on
     * both axes.
     */
    int                     shakeTimer;
    static final int        SHAKE_AMOUNT         = 500;

    /**
     * Virtual width of one 32-pixel block; charVirtualWidth below is a quarter of it, one 8-pixel
     * char.
     */
    int                     pixelVirtualWidth;
	int                     blockVirtualWidth;
	int                     charVirtualWidth;

    int                     blockImageWidth;

    static final int        MAX_METABLOCKS  = 170;

    /**
     * The srn header describes three layers, but only NUM_LAYERS_TO_DRAW of them (layer 0) gets
     * tile data and is drawn.
     */
    static final int        NUM_LAYERS              = 3;
    static final int        NUM_LAYERS_TO_DRAW      = 1;
    
    /**
     * Per-layer values from Map_LoadArea: widths and heights in blocks, layerGBAWidth and
     * layerGBAHeight in 8-block units, sizes in blocks, extents of non-zero tiles and scroll
     * kinds.
     */
    int []                  layerWidth          = new int[ NUM_LAYERS ];
    int []                  layerGBAWidth       = new int[ NUM_LAYERS ];
    int []                  layerHeight         = new int[ NUM_LAYERS ];
    int []                  layerGBAHeight      = new int[ NUM_LAYERS ];
    int []                  layerSize           = new int[ NUM_LAYERS ];
	int []                  layerBlockRight     = new int[ NUM_LAYERS ];
	int []                  layerBlockBottom    = new int[ NUM_LAYERS ];
    int []                  layerScroll         = new int[ NUM_LAYERS ];
    /**
     * Row-major tile indexes into the block images; only layers[0] is allocated.
     */
    short [] []             layers              = new short[ NUM_LAYERS ] [  ];
    int []                  layerX              = new int[ NUM_LAYERS ];
    int []                  layerY              = new int[ NUM_LAYERS ];

    int                     numberOfLayers;

    static final int        CHARS_ACROSS_METABLOCK      = 4;
    static final int        PIXELS_ACROSS_CHAR          = 8;
    static final int        PIXELS_PER_CHAR             = PIXELS_ACROSS_CHAR * PIXELS_ACROSS_CHAR;
    static final int        METABLOCK_PIXEL_SIZE        = PIXELS_ACROSS_METABLOCK * PIXELS_ACROSS_METABLOCK;
    static final int        PIXELS_DOWN_METABLOCK_IMAGE = PIXELS_ACROSS_METABLOCK;
    static final int        METABLOCKS_PER_SCREEN       = 8;
		
    /**
     * Image handles, each holding a row of 8 metablocks, filled by Map_BuildMetaBlocks.
     */
    int []                  blockSprites        = new int[ MAX_BLOCK_TEXTURE_PAGES ];

    /**
     * Layer 0 size in other units: 8-block cells here, then virtual units, then 8-pixel chars.
     */
    int                     layer0GBAWidth;
    int                     layer0GBAHeight;

    int                     layer0VirtualWidth;
    int                     layer0VirtualHeight;

    int                     layer0CharWidth;
    int                     layer0CharHeight;

    /**
     * Viewport in blocks, set to 8 by 8 by Map_OpenGame.
     */
    int                     screenBlockT        = 0;
    int                     screenBlockW;
    int                     screenBlockH;
    int                     screenBlockB;

    /**
     * The visible view is one block smaller than the buffer on each axis: 7 * 32 = 224 pixels.
     */
    int                     mapPixelWidthVisible;
    int                     mapPixelHeightVisible;
    int                     mapPixelXOffset;
    int                     mapPixelYOffset;
    int                     mapVirtualWidthVisible;
    int                     mapVirtualHeightVisible;
    int                     screenVirtualWidth;
    int                     screenVirtualHeight;
    
    /**
     * 256-pixel wrapping cache of layer 0; Map_RenderLayer fills it and Map_DumpBackBuffer unwraps
     * it.
     */
    Image                   backBuffer;
    Graphics                backBufferGraphics;

    /**
     * Hit library: 16 collision bytes per hit block, one per char, row-major.
     */
    byte [ ]                hitArray;

    int                     mapX;                       // Global map coords
    int                     mapY;
    
    int                     lastMapX;                   // Used to find out when map scrolled off screen
    int                     lastMapY;

    /**
     * Where Map_Update moves mapX and mapY toward; set through Map_setMapCoords.
     */
    int                     mapTargetX;
    int                     mapTargetY;
    
    /**
     * When set, the next Map_setMapCoords jumps the camera straight to its target; Map_OpenArea
     * sets it.
     */
    boolean                 mapSnap;

    static final int        MAP_SMOOTH              = 1;

    int                     mapMaxX;                    // Limits scrolling
    int                     mapMaxY;
    int                     mapMinY;
    int                     bottomOfMap;

    /**
     * Collision byte per 8-pixel char, taken from the hit library. Bit 0 marks surfaces to stand
     * on (Map_GetFloor), bit 1 ceilings (Map_GetCeiling) and bit 3 water. V_FLIP and H_FLIP share
     * their values with HEAD and DAMAGE; Map_GetSlopeHeight reads 0x04 as the flip of a slope.
     */
    static final byte       COLLISION_NONE          = 0x00;
    static final byte       COLLISION_FOOT          = 0x01;
    static final byte       COLLISION_HEAD          = 0x02;
    static final byte       COLLISION_HEAD_OR_FOOT  = 0x03;
    static final byte       COLLISION_V_FLIP        = 0x02;
    static final byte       COLLISION_H_FLIP        = 0x04;
    static final byte       COLLISION_DAMAGE        = 0x04;
    static final byte       COLLISION_WATER         = 0x08;             // Deep water
    static final byte       COLLISION_WATERFALL     = 0x10;       
    /**
     * Either of the top two bits marks a char that is not a full square; its surface height comes
     * from Map_GetSlopeHeight.
     */
    static final byte       COLLISION_45SLOPE       = (byte)0x40;
    static final byte       COLLISION_ODDSLOPE      = (byte)0x80;

    static final byte       HEAD_CHAR               = 0;
    static final byte       FOOT_CHAR               = 1;
    static final byte       SLOPE_CHAR              = 3;
    static final byte       SLOPE_WATER_CHAR        = 4;
    static final byte       H_FLIP_CHAR             = 5;
    static final byte       V_FLIP_CHAR             = 10;

    static final int        NUM_COLLISION_IMAGES    = 5;

	int                     numberOfMetaBlocks;
    boolean                 metaBlocksLoaded;
    boolean                 onlyOneLayer;
    /**
     * Cleared by Map_LoadArea when the remapped area appears in outsideAreas.
     */
    boolean                 insideArea;
    
	void                    Map_initClass( GameClass g )
        {
        game = g;
        
        theApp                  = GameClass.theApp;
        ai                      = GameClass.ai;
        }

    /**
     * Readies the current room. It resets the camera to the origin and sets mapSnap, so the next
     * Map_setMapCoords jumps instead of gliding. Map_LoadArea must run before Map_SetupExits
     * because it sets originalMapIndex. The room is marked visited before the warp count and the
     * percentage are worked out, so both include it.
     */
    boolean                 Map_OpenArea()
        {
        int                     area;
		int                     i;
        
        // Init position variables
        
		mapSnap         = true;
        mapX            = 0;
        mapY            = 0;
        mapTargetX      = 0;
        mapTargetY      = 0;

        Map_LoadArea();
        Map_AddAreaVisited( GameClass.stageNumber, GameClass.areaNumber );

        numWarpRoomsVisited     = 1;
        
        // Entry 0 is counted without a check, so the count starts at 1. warpRooms holds level
        // numbers, which is what Map_IsAreaVisited takes.
        for( i = 1 ; i < warpRooms.length ; i++ )
            {
            if( Map_IsAreaVisited( warpRooms[ i ] ) )
                {
                numWarpRoomsVisited++;
                }
            }

		// Cuts every stage 2 exit that leads to stage 2 area 13, the room Map_RenderMap leaves off
		// the map. The match reads only the target stage and area bytes, which the cut leaves
		// alone, so repeating this on each room entry rewrites the same bytes.
		Map_RemoveExits( 2, 13, 2 );
		Map_SetupExits( );
        
        // Calculate the percentage of the map discovered

        area = 0;
        
        // Counts the set bits for levels 0 to MAX_AREAS - 1; no stage filter is applied here.
        for( i = 0 ; i < MAX_AREAS ; i++ )
            {
            int         mask        = ( 1 << (i & 31) );

            if( ( areasVisited[ i >> 5 ] & mask ) != 0 )
                {
                area++;
                }
            }
		
		// Tenths of a percent, clamped to 0..1000. Example: 120 visited of 180 gives 120 * 1000 /
		// 180 = 666, so percenthi is 66 and percentlo is 6.
		area		= theApp.limit( area * 1000 / numAreasInGame, 0, 1000 );

        percenthi   = (byte)( area / 10 );
        percentlo   = (byte)( area % 10 );
		
		theApp.garbageCollect();

		// Forces a full back-buffer rebuild; otherwise Map_RenderLayer redraws only the edges
		// exposed by scrolling.
		game.drawFullScreen		= true;

        return( true );
        }

    /**
     * One-time setup needed before any room opens. It fixes the 8 by 8 viewport, allocates the
     * visited bitset and exit list, derives the virtual block size and HUD position, loads the
     * original map of each kept stage, cuts links into removed stages and creates the back buffer.
     */
    boolean                 Map_OpenGame()
        {
		final int			blocksAcross	= 8;
		final int			blocksDown		= 8;

		// Init tile stuff

		screenBlockH    = blocksDown;
		screenBlockW    = blocksAcross;

        // Ten ints give 320 bits, enough for the 301 levels that numAreasInStage adds up to.
        areasVisited    = new int[10];

        pickupItems     = new byte[ MAX_AREAS ];
        exitList        = new int[ MAX_EXITS << 2 ];

		// 256 pixels, one screen of blocks, in virtual units, then passed to
		// theApp.divideWithRemainder with the 8 blocks across a screen to give one block.
		blockVirtualWidth	= game.convertCoordToVirtual( 256 );
		blockVirtualWidth	= theApp.divideWithRemainder( blockVirtualWidth, METABLOCKS_PER_SCREEN );
		// The HUD top sits 8 - 1.5 = 6.5 block widths down; with a block width of 256 virtual
		// units that is 2048 - 384 = 1664.
		game.hudYVirtual	=   blockVirtualWidth * screenBlockH
							  - blockVirtualWidth * 3 / 2;
		game.hudY			= game.convertYToBuild( game.hudYVirtual );

        // Level 0 (stage 0 area 0) counts as visited from the start.
        Map_AddAreaVisited( 0, 0 );

        // Load the original map data of every stage that is not removed
        
        stagesRemoved   = 1400;     // Mask of removed stages: 3, 4, 5, 6, 8 and 10

        // Indexed by stage; slots of removed stages stay null, which Map_FindAreaInOriginalMap
        // checks for.
        originalMap     = new byte[ MAX_STAGES ][];
        
        numAreasInGame = 0;
        
        // Covers all 11 stages of numAreasInStage, while originalMap has MAX_STAGES (10) slots;
        // stage 10 is in the removed mask, so slot 10 is never written.
        for( int i = 0 ; i < numAreasInStage.length ; i++ )
            {
            if( ( stagesRemoved &  ( 1 << i ) ) == 0 )
                {
                numAreasInGame  += numAreasInStage[i];

				if( i == 5 )		// Stage 5 has three sub rooms that are not counted
					{
					numAreasInGame -= 3;
					}
                
                game.theApp.addResourceDirectory( "" );
    
                String  filename    = "o" + i + ".bin";

                // Two-pass load: the first call, given no buffer, supplies the array length, and
                // the second fills the array. The same pattern is used for the whole-file loads
                // further down.
                originalMap[ i ]    = new byte[theApp.fileLoad( "om", filename, null, true, 0, 0 )];
            
                theApp.fileLoad( "om", filename, originalMap[ i ], false, 0, 0 );
                }
            }

        numAreasInGame--;
            
        // Runs only after every kept stage is loaded, since each call edits exits in other stages'
        // records. Each call cuts links into a different stage, so the order of the calls does not
        // matter.
        Map_RemoveStage( 10 );
        Map_RemoveStage( 8 );
        Map_RemoveStage( 6 );
        Map_RemoveStage( 5 );
        Map_RemoveStage( 4 );
        Map_RemoveStage( 3 );
        
        // 256 by 256 pixels, 8 blocks of 32 each way. Map_RenderLayer draws map pixel (x, y) at (x
        // mod 256, y mod 256).
        backBuffer                              = Image.createImage( screenBlockW * PIXELS_ACROSS_METABLOCK, screenBlockH * PIXELS_ACROSS_METABLOCK );
        backBufferGraphics                      = backBuffer.getGraphics();
		backBufferGraphics.setColor( 0 );
			
		// 300 by 300 covers the whole 256 by 256 image.
		backBufferGraphics.fillRect( 0, 0, 300, 300 );		// Clear the back buffer

        return( true );
        }

    /**
     * Drops the original map data and the back buffer; Map_OpenGame must run again before the map
     * is used.
     */
    boolean                 Map_Close()
        {
        originalMap        = null;

        backBufferGraphics  = null;
        backBuffer          = null;
        
        theApp.garbageCollect();

        return( true );
        }
        
    /**
     * Sets where the camera heads. A layer 0 scroll kind of ROL_KIND_NOP pins the target Y at 0;
     * otherwise Y is held between mapMinY and mapMaxY. X is always held between 0 and mapMaxX, so
     * Map_LoadArea must have set these limits. With mapSnap the camera jumps at once and a full
     * redraw is requested; the flag is then cleared so later calls let Map_Update glide.
     */
    void                    Map_setMapCoords( int x, int y )
        {
        if( layerScroll[0] == ROL_KIND_NOP ) // NOT SCROLLING
            {
            mapTargetX      = theApp.limit( x, 0, mapMaxX );
            mapTargetY      = 0;
            }
        else
            {
            mapTargetX      = theApp.limit( x, 0, mapMaxX );
            mapTargetY      = theApp.limit( y, mapMinY, mapMaxY );
            }
        
        if( mapSnap )
            {
            game.drawFullScreen   = true;
            mapX            = mapTargetX;
            mapY            = mapTargetY;
            mapSnap         = false;
            }
        }
		
    /**
     * Turns virtual coordinates into a row-major block index, clamping each axis into the grid so
     * points off the map give edge blocks. Example: with blockVirtualWidth 256 and width 16, x
     * 1000 is column 3 and y 600 is row 2, so the index is 3 + 2 * 16 = 35.
     */
    int                     Map_GetBlockIndex( int x, int y, int width, int height )
        {
        return(     theApp.limit( x / blockVirtualWidth, 0, width  - 1 ) 
                  + theApp.limit( y / blockVirtualWidth, 0, height - 1 ) * width );
        }

    /**
     * Finds the floor under a virtual point and returns its height in virtual units, or
     * Integer.MAX_VALUE when there is none. The search works in pixels on 8-pixel char rows. A
     * char counts as floor when it has the foot bit, or, when water is set, the foot or water bit.
     * From open space it steps down to the first floor char; from inside floor it climbs to the
     * topmost floor char.
     */
    int                     Map_GetFloor( int x, int y, boolean water )
        {
        boolean                 gotblank  = false;
        int                     test      = COLLISION_FOOT;
        // Pixel Y of the last char row: layerHeight blocks of 32 pixels, less one 8-pixel char.
        int                     maxy      = layerHeight[ 0 ] * 32 - 8;
		byte					col;
        
        x       = game.convertCoordToBuild( x );
        y       = game.convertCoordToBuild( y );

        // Snaps to the top of the char row, e.g. pixel 101 becomes 96.
        y       /= 8;
        y       *= 8;
        
        if( water )
            {
            test += COLLISION_WATER;
            }

        // Example: from row 96, if rows 96 and 104 lack the tested bit and row 112 has it, the
        // loop leaves y at 112.
        for( col = Map_GetCollision( x, y ) ; ( col & test ) == 0 ; col = Map_GetCollision( x, y ) )
            {
            gotblank    = true; // Note that we are in an air block

            y       += 8;

            if( y < -32 )
                {
                y = -32;
                }
            
            // Stepped past the last row without finding floor.
            if( y > maxy )
                {
                // Special case for an area whose bottom is not filled in
                if(    game.remapStageNumber != 6 ||
					   game.remapAreaNumber != 0x1a || 
					   game.areaNumber == 0x1d )
					{

	                // Every case except remapped stage 6 area 0x1a (when the real area is not
	                // 0x1d) reports no floor.
	                return( Integer.MAX_VALUE );
		            }
					else
					{
	                // That one area reports a floor one block and two chars above the bottom of
	                // layer 0.
	                return( layer0VirtualHeight - blockVirtualWidth - ( charVirtualWidth << 1 ) );
					}				   
                }
            }     

        // Started inside floor: climb while the tested bit holds, then step back down one row onto
        // the topmost floor char. Reaching row 0 while still solid reports no floor.
        if( gotblank == false ) // Then lift it until we are not on a solid block
            {
            while( ( Map_GetCollision( x, y ) & test ) != 0 )
                {
                y -= 8;

                if( y < 0 )
                    {
                    return( Integer.MAX_VALUE );
                    }
                }
            
            y += 8;
            }
          
        col = Map_GetCollision( x, y );  
        
        // Any bit above the low six (0x40 slope, 0x80 odd slope) means the char is not a full
        // square, so Map_GetSlopeHeight gives the surface; plain chars give the char top.
        if( ( col & ~0x3f ) != 0 ) // SLOPES AND ODD SHAPES ---------------------------------------------------
            {
            return( Map_GetSlopeHeight( x, y, col ) );
            }
        else    // BLOCK STYLE COLLIDING ------------------------------------------------------------------------------------------
            {
            y /= 8;
            y *= 8;

            return( game.convertCoordToVirtual( y ) );
            }
        }

    /**
     * Searches upward from a virtual point for the nearest char with the head bit and returns its
     * height in virtual units. A point below the layer gives 0, and passing the top row gives
     * -40000. Only the 45-degree bit sends the char to Map_GetSlopeHeight here, while Map_GetFloor
     * sends either of the top two bits.
     */
    int                     Map_GetCeiling( int x, int y )
        {
		byte					            col;
        
        if( y > layer0VirtualHeight )
            {
            return( 0 );
            }

        x       = game.convertCoordToBuild( x );
        y       = game.convertCoordToBuild( y );
        
        while( ( Map_GetCollision( x, y ) & COLLISION_HEAD ) == COLLISION_NONE )
            {
            y -= 8;
            
            if( y < 0 )
                {
                return( -40000 );
                }
            }

        col   = Map_GetCollision( x, y );
        
        if( ( col & COLLISION_45SLOPE ) != 0 ) // SLOPES AND ODD SHAPES ---------------------------------------------------
            {
            return( Map_GetSlopeHeight( x, y, col ) );
            }
        else    // BLOCK STYLE COLLIDING ------------------------------------------------------------------------------------------
            {
            // Top of the found char row, e.g. pixel 75 gives row 9 and height 72.
            y /= 8;

            return( game.convertCoordToVirtual( y *  8 ) );    
            }
        }

    /**
     * Finds the water surface above a point. Starting one char up, it climbs past empty chars; the
     * first non-empty char must carry the water bit, otherwise the result is Integer.MAX_VALUE. It
     * then climbs while chars have the head or water bit and returns the top of the last such char
     * in virtual units, or -32 if this reaches row 0.
     */
    int                     Map_GetWater( int x, int y )    // Find how high the water is
        {
		byte					            col;
        
        if( y > layer0VirtualHeight )
            {
            return( Integer.MAX_VALUE );
            }
            
        x       = game.convertCoordToBuild( x );
        y       = game.convertCoordToBuild( y );

        y -= 8;
        
        while( Map_GetCollision( x, y ) == COLLISION_NONE )
            {
            y -= 8;
            
            if( y < 0 )
                {
                return( Integer.MAX_VALUE );
                }
            }

        col   = Map_GetCollision( x, y );
        
        if( ( col & COLLISION_WATER ) == COLLISION_NONE )
            {
            return( Integer.MAX_VALUE );
            }
            
        // Example: from pixel 200 the scan starts at 192; if 192 is empty, 184 and 176 are water
        // and 168 is clear, the loop stops at 168 and the result is (168 / 8 + 1) * 8 = 176.
        while( ( Map_GetCollision( x, y ) & ( COLLISION_HEAD | COLLISION_WATER ) ) != COLLISION_NONE )
            {
            y -= 8;
            
            if( y < 0 )
                {
                return( -32 );
                }
            }

        y /= 8;
        y++;
        
        return( game.convertCoordToVirtual( y * 8 ) );
        }
        
    /**
     * Releases the room's tile layers, every one of the MAX_BLOCK_TEXTURE_PAGES page handles, the
     * background image and the hit library; the flag makes a second call do nothing.
     */
    void                    Map_UnloadArea()
        {
        if( Map_GraphicsLoaded == true )	// Ensure that we do not try to close it twice
            {
            layers      = null;

            for( int i = 0 ; i < MAX_BLOCK_TEXTURE_PAGES ; i++ )
                {
                game.RFM_IUnload( blockSprites[i], false );
                }

            game.RFM_IUnload( backBlockImage, false );
            theApp.garbageCollect();
				 
            hitArray    = null;

            Map_GraphicsLoaded   = false;

            theApp.garbageCollect();
            }
        }

    /**
     * Surface height of a slope or odd-shaped char at pixel (x, y), in virtual units. basey is the
     * bottom of the char row, so basey - 8 is its top and perc is how far the surface lies below
     * that top.
     */
    int                     Map_GetSlopeHeight( int x, int y, byte col )
        {
        int                         perc;
        // Example: y 100 is row 12, so basey is 13 * 8 = 104 and the char top is 96.
        int                         basey   = y / 8;
        basey++;
        basey   *= 8;

        if( ( col & COLLISION_ODDSLOPE ) != COLLISION_NONE )  // IRREGULAR SLOPES //////////////////////////////////////////
            {
            if( ( col & COLLISION_45SLOPE ) != COLLISION_NONE )
                {
                // Odd slope with the 45 bit: bits 4 and 5 give 0 to 3 quarter-char steps, so perc
                // is 0, 2, 4 or 6 pixels.
                perc    = ( col & 0x30 ) >> 4;
                perc    = perc * 8 >> 2;

                return( game.convertCoordToVirtual( basey + perc - 8 ) );
                }

                {
                // Odd slope without the 45 bit: bit 5 alone picks 0 or 4 pixels, a half-char step.
                perc    = ( col & 0x20 ) >> 5;
                perc    = perc * 8 >> 1;

                return( game.convertCoordToVirtual( basey + perc - 8 ) );
                }
            }

        // 45 DEGREE SLOPES ///////////////////////////////////////////////////////////////////

        x   %= 8;
        // 45-degree slope: the surface moves one pixel down per pixel across. Example: x 13, y 100
        // gives perc 5 and a surface at 104 + 5 - 8 = 101; with the flip bit it is 8 - 5 = 3,
        // giving 99.
        perc    = x;

        if( ( col & COLLISION_H_FLIP ) != 0 )
            {
            perc = 8 - perc;
            }

        return( game.convertCoordToVirtual( basey + perc - 8 ) );
        }

    /**
     * Reads the collision byte at pixel (x, y) on layer 0. A block is 4 by 4 chars of 8 pixels,
     * and its hit entry is 16 bytes, one per char, row-major. Rows above or below the layer count
     * as empty, while columns past either side are pinned to the outer char column of the edge
     * block, so the side edges carry on outward. Needs hitMetaBlocks and hitArray from
     * Map_LoadArea.
     */
    byte                    Map_GetCollision( int x, int y )
        {
		int         		Width   = layerWidth [0];
		int         		Height  = layerHeight[0];
        int         		bx      = x >> 5;
        int         		by      = y >> 5;
		int          		charx	= ( x & 31 ) >> 3;
		int                 chary   = ( y & 31 ) >> 3;
		int                 index;
		int                 blockNumber;
		
		if( by < 0 || by >= Height || chary < 0 )
			{
			return( COLLISION_NONE );
			}

	    if( bx < 0 )
			{
			bx = 0;
			charx = 0;
			}
			else if( bx >= Width )
				{
				bx		= Width - 1;
				charx	= 3;
				}
			else if( charx < 0 )
				{
				charx	= 0;
				}

        // Example: pixel (70, 45) is block column 2, row 1, char column 0, char row 1; with width
        // 16 the block index is 18 and the byte is hitArray[hitMetaBlocks[18] * 16 + 4].
        index           = by * Width + bx;
        blockNumber     = hitMetaBlocks[ index ];
        charx           = ( chary << 2 ) + charx;
		
        return( (byte)( 0xff & hitArray[ ( blockNumber << 4 ) + charx ] ) );
        }
		
    /**
     * Same lookup for virtual coordinates, converted to pixels first.
     */
    byte                 Map_GetCollisionVirtual( int x, int y )
        {
        x       = game.convertCoordToBuild( x );
        y       = game.convertCoordToBuild( y );

		return( Map_GetCollision( x, y ) );
		}

    /**
     * Remembers the previous camera, steps it toward the target with theApp.moveTowards, clamps
     * it, adds any shake, then records which way it moved so Map_RenderLayer can redraw only the
     * newly exposed rows and columns.
     */
    void                    Map_Update()
        {
        lastMapX        = mapX;
        lastMapY        = mapY;
        
        mapX            = theApp.moveTowards( mapTargetX, mapX, MAP_SMOOTH );
        mapY            = theApp.moveTowards( mapTargetY, mapY, MAP_SMOOTH );
            
        mapX            = theApp.limit( mapX, 0, mapMaxX );             // Ensure map is always in valid limits
        mapY            = theApp.limit( mapY, mapMinY, mapMaxY );

        // Shake is added after clamping, so the camera can sit up to SHAKE_AMOUNT outside its
        // limits, and the jitter also sets scroll flags, causing edge redraws.
        if( shakeTimer != 0 )
            {
            mapX   	        += theApp.randomNumberLimit( SHAKE_AMOUNT * 2 )            - SHAKE_AMOUNT;
            mapY   	        += theApp.randomNumberLimit( SHAKE_AMOUNT * 2 )            - SHAKE_AMOUNT;

            shakeTimer--;
            }
            
		// Record which way the map scrolled
		 
		mapScrolled       = SCROLLED_NOWHERE;
        	
        // Flags come from the final position, shake included; at most one of left and right and
        // one of up and down is set.
        if( mapX > lastMapX )
            {
            mapScrolled  |= SCROLLED_RIGHT;
            }
        else if( mapX < lastMapX )
            {   
            mapScrolled  |= SCROLLED_LEFT;
            }

        if( mapY > lastMapY )
            {
            mapScrolled  |= SCROLLED_DOWN;
            }
        else if( mapY < lastMapY )
            {   
            mapScrolled  |= SCROLLED_UP;
            }
        
        // Stage 7 area 12 always sits one char above the top, as in Map_GetLayerXY. This is set
        // after the flags, so the pinned value becomes the next call's lastMapY.
        if( game.areaNumber == 12 && game.stageNumber == 7 )
		    mapY	= -charVirtualWidth;
        }
        
    /**
     * Checks whether the player has left the room through an exit. The position becomes an
     * original-map cell of gbaVirtualScreenSize virtual units, with -1 off the left or top, and is
     * matched against each exit in exitList. On a match it fills game's target stage, area,
     * direction, level adjusts and new player position, marks the target visited and returns true.
     * Otherwise it may hold the player at the top edge, and it returns false.
     */
    boolean					Map_CheckExit()
        {
        int         		GBAWidth        = layer0GBAWidth;
        int         		GBAHeight       = layer0GBAHeight;
        int         		sx;
        int         		sy;
        int         		exit;
        int					x0, y0;
        int					i;
		int					x, y;
		int					offsety, mx, my;
				
		// No exit is taken once game.draculaDead is set.
		if( game.draculaDead != 0 )
		    {
			return( false );
			}
				 
        sx  = ai.playerMapX;
        sy  = ai.playerMapY;

		// Stage 8 area 3: unless the player is a bat, being within a block of the bottom pushes
		// the test point one block lower into the cell below, and horizontal speed is zeroed.
		if( game.areaNumber == 3 && game.stageNumber == 8 )
		    {
			if( ai.playerState != AI.PLAYERSTATE_BAT && sy > layer0VirtualHeight - blockVirtualWidth )
			    {
				sy += blockVirtualWidth;

				ai.playerDX = 0;
				}
			}
			
		// Moving up within a block and a char of the top pushes the test point four blocks higher;
		// it becomes negative, so y0 is -1 and exits above the room can match.
		if( sy <= blockVirtualWidth + charVirtualWidth && ai.playerDY < 0 )
		    {
			sy -= blockVirtualWidth * 4;
			}
			
		// Integer division would round small negatives to cell 0, so negatives become -1
		// explicitly.
		if( sx < 0 )
		    {
			x0	= -1;
			}
			else
				{
				x0 = sx / gbaVirtualScreenSize;
				}
		
		if( sy < 0 )
		    {
			y0	= -1;
			}
			else
				{
				y0 = sy / gbaVirtualScreenSize;
				}

		// i walks the exit records in step with the exit loop, so on a match it points at the same
		// exit's offset and destination bytes.
		i	 = originalMapIndex + ORIGINAL_MAP_EXITS;

		for( exit = 0 ; exit < numExits ; exit++ )
			{
			x	= exitList[ (exit << 2) ];
			y	= exitList[ (exit << 2)+1 ];

			// For these two rooms the exit cells from Map_SetupExits are compared as stored.
			if( game.stageNumber == 9 && game.areaNumber == 1 )
			    {
				// Exit coordinates used unchanged
				}
			else if( game.stageNumber == 5 && game.areaNumber == 5 )
			    {
				// Exit coordinates used unchanged
				}
				else
					{
					// Elsewhere, an exit cell inside the room is moved to column GBAWidth, the
					// cell just right of the room, and exits past the right or bottom edge are
					// pulled back to GBAWidth or GBAHeight. Example: in a room 2 cells wide, an
					// exit stored at (1, 0) becomes (2, 0).
					if( x >= 0 && x < GBAWidth && y >= 0 && y < GBAHeight )
						{
						if( x >= 0 && x < GBAWidth )
							{
							x = GBAWidth;
							}
						else
							{
							y = GBAHeight;
							}
						}
					
					if( x > GBAWidth )
						{
						x = GBAWidth;
						}
						
					if( y > GBAHeight )
						{
						y = GBAHeight;
						}
					}

				if( x == x0 && y == y0 )
					{
					game.forceNewStage = (byte)exitList[ (exit << 2)+2 ];

					// A target stage of 10 or more cancels the exit: forceNewStage is reset and no
					// exit is reported.
					if( game.forceNewStage >= 10 )
					    {
						game.forceNewStage = -1;
						return( false );
						}

					// Direction follows the side crossed: 3 for the right edge, 2 for the left, 1
					// for the top, otherwise 4 (the bottom).
					if( x0 == layer0GBAWidth )
					    {
						game.forcedDirection = 3;
						}
					else if( x0 < 0 )
					    {
						game.forcedDirection = 2;
						}
					else if( y0 < 0 )
					    {
						game.forcedDirection = 1;
						}
					else
						{
						game.forcedDirection = 4;
						}
						
					game.forceNewArea	= (byte)exitList[ (exit << 2)+3 ];
					
					// The DRACULA_STAGE, DRACULA_AREA room opens only when Player_CheckForItem is
					// non-zero for all of items 132, 133 and 134. Otherwise a text box is shown,
					// the targets are cleared and the player is put back at the last position.
					if( game.forceNewStage == DRACULA_STAGE && game.forceNewArea == DRACULA_AREA )
					    {
						if(    ai.Player_CheckForItem( 132, AI.ITEM_IS_USE_ITEM )    == 0  
							|| ai.Player_CheckForItem( 133, AI.ITEM_IS_USE_ITEM )    == 0  
							|| ai.Player_CheckForItem( 134, AI.ITEM_IS_USE_ITEM )    == 0 )
							{
							game.Hud_InitSoulTextBox( game.Menu_GetResourceString( GameClass.TEXT_THRONE_ROOM ) );
							game.forceNewStage	= -1;
							game.forceNewArea	= -1;
							
							ai.Player_ResetToLastPosition( );
							
							return( false );
							}
						}
					
					// Offsets from this exit's record, doubled by the shift.
					game.oldLevelXAdjust = originalMap[ originalMapStage ][ i + ORIGINAL_MAP_EXIT_OFFSETX ] << ORIGINAL_MAP_EXIT_OFFSET_SHIFT;
					game.oldLevelYAdjust = originalMap[ originalMapStage ][ i + ORIGINAL_MAP_EXIT_OFFSETY ] << ORIGINAL_MAP_EXIT_OFFSET_SHIFT;
		
					// The position inside the cell is kept. Leaving left makes sx negative, so one
					// cell is added to land near the right of the new cell; otherwise sx is taken
					// mod the cell size. Leaving upward also lifts two chars, and leaving downward
					// adds one block.
					if( sx < 0 )
						{
						sx		+= gbaVirtualScreenSize;
						}
					else
						{
						sx		%= gbaVirtualScreenSize;
						}
					
					if( sy < 0 )
						{
						sy              += gbaVirtualScreenSize;
						sy				-= charVirtualWidth * 2;
						}
					else
						{
						sy				%= gbaVirtualScreenSize;

						if( game.forcedDirection == 4 )
							{
							sy				+= blockVirtualWidth;
							}
						}
											
					// 256 units to one original map cell
					
					mx  = originalMap[ originalMapStage ][ i + ORIGINAL_MAP_EXIT_NEWX ] << ORIGINAL_MAP_EXIT_NEWX_SHIFT;
					my  = originalMap[ originalMapStage ][ i + ORIGINAL_MAP_EXIT_NEWY ] << ORIGINAL_MAP_EXIT_NEWX_SHIFT;

					// (byte << 5) >> 8 is the byte divided by 8 rounding down, so the destination
					// is in eighths of a cell. Example: a stored 40 gives 1280 >> 8 = 5 cells,
					// then 5 * gbaVirtualScreenSize.
					mx  >>= 8;
					my  >>= 8;
					mx *= gbaVirtualScreenSize;
					my *= gbaVirtualScreenSize;

					game.newLevelPlayerScreenX  = sx + mx;
					game.newLevelPlayerScreenY  = sy + my;
							
					Map_AddAreaVisited( game.forceNewStage, game.forceNewArea );

					return( true );
					}
					
				// A non-matching exit moves i on to the next 7-byte record.
				i += ORIGINAL_MAP_EXIT_LENGTH;
				}

		// No exit taken: a player above offsety (one char, or 0 as a bat) is put one char down and
		// stopped.
		offsety		= charVirtualWidth;
		
		if( ai.playerState == AI.PLAYERSTATE_BAT )
		    {
			offsety	= 0;
			}
			
		if( ai.playerMapY < offsety )
		    {
			ai.playerMapY   = charVirtualWidth;
			ai.playerDY     = 0;
			ai.playerDX     = 0;
			}
			
        return( false );
        }

        
    /**
     * Draws the play area. Map_GetLayerXY runs before the layer is drawn into the back buffer,
     * then the AI layers 2 and 1 are rendered, then Map_DumpBackBuffer copies the buffer out.
     * Nothing is drawn until Map_LoadArea has finished.
     */
    void                    Map_Render( )
        {
        if( Map_GraphicsLoaded == false )
            {
            return;
            }
        	
        Map_RenderBackground(   );	// Fills in unused space with black

        Map_GetLayerXY( );			// Works out the layer positions

        Map_RenderLayer( 0 );		// Level background tiles

        GameClass.ai.AI_Render( 2 );

		GameClass.ai.AI_Render( 1 ); // Draw all objects (layered)
        
        Map_DumpBackBuffer( );
        
		// For areas that Map_LoadArea flags, the band from pixel row 224 down to the HUD top is
		// painted black after the copy.
		if( clearBelowFloor )
		    {
			game.currentDrawGraphics.setColor( 0 );
			int		h = 224;
			game.currentDrawGraphics.fillRect( 0, h, game.B_W, game.hudY - h );
			}
        }

    /**
     * Example: stage 1 area 3 is level 45 + 3 = 48, so word 48 >> 5 = 1 gets bit 48 & 31 = 16.
     */
    void                    Map_AddAreaVisited( int stage, int area )
        {
		int         		i = 0;

		i	= Map_ConvertStageAndAreaToLevel( stage, area );
		
        int         mask    = 1 << ( i & 0x1f );
        
		areasVisited[ i >> 5 ]	|= mask;            
        }

    /**
     * The level is the area plus the sizes of all earlier stages in numAreasInStage. Example:
     * stage 2 area 3 gives 45 + 17 + 3 = 65.
     */
    int                     Map_ConvertStageAndAreaToLevel( int stage, int area )
        {
        int         		i;
        int         		level   = 0;
        
        for( i = 0 ; i < stage ; i++ )
            {
            level   += numAreasInStage[i];
            }

        return( area + level );
        }

    /**
     * Reverse of Map_ConvertStageAndAreaToLevel, packed as stage << 16 plus area; callers split it
     * with >> 16 and & 0xffff. Example: level 50 passes stage 0 (total 45) and stops in stage 1
     * (total 62 > 50), giving stage 1 area 50 - 45 = 5.
     */
    int                     Map_ConvertLevelToStageAndArea( int level )
        {
        int         		i;
        int         		oldLevelCount;
        int         		levelCount;

        oldLevelCount   = 0;
        levelCount      = 0;
        
        // Leaves i one past the stage that holds the level, hence the i-- below; level must be
        // below 301, the table's total.
        for( i = 0 ; levelCount <= level ; i++ )
            {
            oldLevelCount   = levelCount;

            levelCount  += numAreasInStage[i];
            }

        level   -= oldLevelCount;
        i--;
        
        return( ( i << 16 ) + level );
        }

    boolean                 Map_IsLevelWarp( int i )
        {
	    return( Map_IsLevelSaveOrWarp( warpRooms, i ) );
	    }
	
    boolean                 Map_IsLevelSave( int i )
        {
	    return( Map_IsLevelSaveOrWarp( saveRooms, i ) );
	    }

    /**
     * Linear search of a room list for a level number.
     */
    boolean                 Map_IsLevelSaveOrWarp( short []array, int i )
        {
		int         		j;
		int         		end = array.length;

		for( j = 0 ; j < end ; j++ )
			{
			if( i == array[j] )
			    {
				return( true );
				}
			}

		return( false );
	    }
	
	/**
	 * Horizontal pan of the world map in cells, clamped into [minMapScroll, maxMapScroll] on each
	 * Map_RenderMap call.
	 */
	int						mapScroll		= 0;
	
	int						minMapScroll	= 0;
	int						maxMapScroll	= 0;
												  
	/**
	 * Width of the pan range, in cells.
	 */
	static final int		MAP_SCROLL_WIDTH	= 48;
	
/**
 * Draws the world map. Every room of a kept stage that the player has visited, is in, or may see
 * through a map item appears as a filled rectangle of 7 pixels per cell, with a white outline and
 * black exit marks. Positions are taken relative to the room of stage 0 area 0, centred on the
 * screen and panned by mapScroll. In warp mode the highlight is the selected warp room instead of
 * the current level.
 */
void    Map_RenderMap( boolean warp )
	{
	int         		i          		= 0;
	int         		level      		= 0;
	int         		sx         		= 0;
	int         		sy         		= 0;
	
	int         		levelToHighlight	= game.levelNumber;
	
	// Screen centre in pixels, the origin for room positions.
	sx	=  game.R_CellScrW >> 1;
	sy	=  game.R_CellScrH >> 1;
	
	if( warp )
		{
		levelToHighlight	= warpRooms[ warpRoomIndex ];
		}

	boolean 	hasMapItem1     = ( ai.Player_CheckForItem( 129, AI.ITEM_IS_USE_ITEM ) == 1 );
	boolean 	hasMapItem2     = ( ai.Player_CheckForItem( 130, AI.ITEM_IS_USE_ITEM ) == 1 );
	boolean 	hasMapItem3     = ( ai.Player_CheckForItem( 131, AI.ITEM_IS_USE_ITEM ) == 1 );

	int         		area, stage, x, y;
	int         		mask, w, h, col;
    int					numExits, exit;
	int					dx, dy;
	int					startx, starty, cx;
	
	area    = Map_ConvertLevelToStageAndArea( levelToHighlight );
	stage   = ( area >> 16 ) & 0xffff;
	area    &= 0xffff;
	

	// Rows are measured from the first room's Y, and the pan range from its X. At maxMapScroll the
	// first room lands on the centre column; lower values slide the map left one cell (7 pixels)
	// per step, down to 48 cells.
	i                                  	= Map_FindAreaInOriginalMap( 0, 0 );
	startx	                           	= originalMap[ 0 ][ i + ORIGINAL_MAP_X ];                                    
	starty	                           	= originalMap[ 0 ][ i + ORIGINAL_MAP_Y ];                                    

	i                                  	= Map_FindAreaInOriginalMap( stage, area );
	cx	                              	= originalMap[ stage ][ i + ORIGINAL_MAP_X ];

	maxMapScroll						= cx - startx;
	minMapScroll						= maxMapScroll - MAP_SCROLL_WIDTH;
	mapScroll							= theApp.limit( mapScroll, minMapScroll, maxMapScroll );
		
	for( level = 0 ; level < MAX_AREAS ; level++ )
		{
		area    = Map_ConvertLevelToStageAndArea( level );
		stage   = ( area >> 16 ) & 0xffff;
		area    &= 0xffff;

		mask    = ( 1 << ( level & 0x1f ) );

		// Left off the map: stage 2 area 0xd, every area of a removed stage, and the stage 5 sub
		// rooms 6, 7 and 0xe.
		if(    ( stage != 2      || area != 0xd	 )
			&& ( stagesRemoved & ( 1 << stage ) ) == 0	
            && ( stage != 5 || ( area != 6 && area != 7 && area != 0xe ) )		// Sub rooms
            ) 
			{
			// A room shows if it was visited, if it is the current room, if Player_CheckForItem
			// returns 1 for the item covering its stages (129 for 0-1, 130 for 2-7, 131 for 8 and
			// up), or in warp mode for the first warp room.
			if(    ( areasVisited[ level >> 5 ] & mask ) != 0
				 || (    game.areaNumber == area
					  && game.stageNumber == stage )
				 || (    hasMapItem1 
					  && stage < 2 )
				 || (    hasMapItem2 
				      && stage >= 2
					  && stage <= 7 )
				 || (    hasMapItem3
					  && stage > 7 )
				 || (    warp && level == warpRooms[0] )
				 )
				{
				i                                  	= Map_FindAreaInOriginalMap( stage, area );

				numExits	                       	= ( originalMap[ stage ][ i + ORIGINAL_MAP_NUMEXITS ] >> ORIGINAL_MAP_NUMEXITS_SHIFT ) & ORIGINAL_MAP_NUMEXITS_MASK;   
				x	                              	= originalMap[ stage ][ i + ORIGINAL_MAP_X ];                                    
				y	                              	= originalMap[ stage ][ i + ORIGINAL_MAP_Y ];                                   

                // A room at (-1, -1) has no place on the map.
                if( x == -1 && y == -1 )
                    {
                    continue;
                    }

 				x                                  	-= cx;
 				y	                               	-= starty;
				
				x									+= mapScroll;
				
				// Size byte: width in the high nibble, height in the low nibble, in cells; e.g.
				// 0x21 is 2 cells by 1, drawn 14 by 7 pixels.
				w	                               	= originalMap[ stage ][ i + ORIGINAL_MAP_SIZE ];
				h	                               	= w & ORIGINAL_MAP_HEIGHT_MASK;
				w	                               	= ( w >> ORIGINAL_MAP_WIDTH_SHIFT ) & ORIGINAL_MAP_WIDTH_MASK;
				
				x	                               	*= DRAW_MAP_MULTIPLIER;
				y	                               	*= DRAW_MAP_MULTIPLIER;
				
				w	                               	*= DRAW_MAP_MULTIPLIER;
				h	                               	*= DRAW_MAP_MULTIPLIER;
				
				x	                               	+= sx;
				y	                               	+= sy;
					
				// Visited rooms take the warp colour first, then save, then normal; rooms shown
				// for any other reason are grey.
				if( ( areasVisited[ level >> 5 ] & mask ) != 0 )
				    {
                    if( Map_IsLevelWarp( level ) )
                        {
                        col = MAP_WARP_ROOM_COLOUR;
                        }
                    else if( Map_IsLevelSave( level ) )
                        {
                       	col = MAP_SAVE_ROOM_COLOUR;
                        }
                    else
                        {
						col = MAP_NORMAL_ROOM_COLOUR;
                        }
					}
					else
						{
						col = MAP_UNVISITED_COLOUR;
						}

				game.Renderer_FillRect( x, y, w, h, col );

				// Blinks on bit 2 of the frame counter, four frames on and four off. The player's
				// cell becomes a 7-pixel square, clamped to stay inside the room's rectangle.
				if(    level == levelToHighlight 
					 && ( game.frameCounter & 4 ) != 0 )
					{
					dx	= ai.playerMapX / gbaVirtualScreenSize;
					dy	= ai.playerMapY / gbaVirtualScreenSize;
					
					dx	*= DRAW_MAP_MULTIPLIER;
					dy	*= DRAW_MAP_MULTIPLIER;
					
					if( dx > w - DRAW_MAP_MULTIPLIER )
						{
						dx	= w - DRAW_MAP_MULTIPLIER;
						}							
						
					if( dy > h - DRAW_MAP_MULTIPLIER )
						{
						dy	= h - DRAW_MAP_MULTIPLIER;
						}
						
					game.Renderer_FillRect( x + dx, y + dy, DRAW_MAP_MULTIPLIER, DRAW_MAP_MULTIPLIER, MAP_CURRENT_ROOM_COLOUR );						
					}
							
				game.Renderer_DrawRect( x, y, w, h, MAP_ROOM_OUTLINE_COLOUR );

				// i now points at the first 7-byte exit record.
				i	                                    += ORIGINAL_MAP_EXITS;

				for( exit = 0 ; exit < numExits ; exit++ )
					{
					// Stage 5 area 5 exit 0 and links into stage 0xA are not marked.
					if( stage == 5 && area == 5 && exit == 0 )	// This exit is not drawn
					    {
						}
                    else if( originalMap[ stage ][ i + ORIGINAL_MAP_EXIT_STAGE ] == (byte)0xA )
					    {	// Exit leads to an underground room
						}
					    else
						{
				        // The exit byte holds the cell X in the high nibble and Y in the low
				        // nibble. The byte is signed, so a high nibble of 15 shifts down to -1,
				        // and the shifts below sign-extend the low nibble the same way. Example:
				        // 0x2F gives dx 2, dy -1; 0xF2 gives dx -1, dy 2.
				        dx	= originalMap[ stage ][ i + ORIGINAL_MAP_EXIT_X ];
                        dy  = dx;

                        dx		= ( dx >> ORIGINAL_MAP_EXIT_X_SHIFT );
                        // Sign extend the Y nibble
				        dy   <<= ( 32 - ( ORIGINAL_MAP_EXIT_Y_SHIFT + 4 ) );
						dy	>>= 32 - ( ORIGINAL_MAP_EXIT_Y_SHIFT + 4 );
						
				        dx	*= DRAW_MAP_MULTIPLIER;
				        dy	*= DRAW_MAP_MULTIPLIER;
                    	        	    				
						// If the exit's column is within the room, the mark is a 5-pixel
						// horizontal line at that column on the top or bottom edge, with dy -1
						// lifted to the top. Otherwise it is a vertical line at that row on the
						// left or right side, with dx -1 moved to the left edge.
						if( dx < w && dx >= 0 )
							{
							if( dy < 0 )
								{
								dy	= 0;
								}
								
							game.Renderer_DrawRect( dx + x + 1, dy + y    , DRAW_MAP_MULTIPLIER - 2, 0                        , MAP_EXIT_COLOUR );
							}
						else							
							{
							if( dx < 0 )
								{
								dx	= 0;
								}
								
							game.Renderer_DrawRect( dx     + x    , dy + y + 1, 0                        , DRAW_MAP_MULTIPLIER - 2, MAP_EXIT_COLOUR );
							}
						}
					i	                                    += ORIGINAL_MAP_EXIT_LENGTH;
					}
				}
        		}
			}
		}

	/**
	 * Returns the byte offset of the (stage, area) record in originalMap[stage], stepping over
	 * records of 5 bytes plus 7 per exit. The loop ends only on a match, so the area must be
	 * present; an unloaded stage returns 0. Example: if the first record has 2 exits, the second
	 * starts at 5 + 2 * 7 = 19.
	 */
	int             Map_FindAreaInOriginalMap( int stage, int area )
		{
		int             j   = 0;
        
        if( originalMap[ stage ] == null )
            {
            return( 0 );
            }
		
		do
			{
			if(    originalMap[ stage ][ j + ORIGINAL_MAP_AREA ]      == area
				&& ( originalMap[ stage ][ j + ORIGINAL_MAP_STAGE    ] & ORIGINAL_MAP_STAGE_MASK ) == stage 
			  )
				{
				break;
				}
			
			int         off = originalMap[ stage ][ j + ORIGINAL_MAP_NUMEXITS ];

			off >>= ORIGINAL_MAP_NUMEXITS_SHIFT;

			off &= ORIGINAL_MAP_NUMEXITS_MASK;

			off *= ORIGINAL_MAP_EXIT_LENGTH;

			off += ORIGINAL_MAP_EXITS;
			
			j += off;
			}
		while( true );
		
		return( j );
		}

/**
 * Fills layer layerNumber from big-endian 16-bit values starting at data[Index], row by row.
 * Returns the furthest column and row holding a non-zero tile, each reduced by 5 and floored at 0,
 * packed as column << 16 plus row. Example: the last non-zero tile at column 20, row 9 gives (15
 * << 16) + 4.
 */
int      Map_CopySRNData( int layerNumber, byte []data, int Index )
    {
    short []    layer                       = layers[ layerNumber ];
    int         Width                 	    = layerWidth[ layerNumber ];
    int         Height                	    = layerHeight[ layerNumber ];
    int         maxx                               = 0;
    int         maxy                               = 0;
	int         x, y, i;

    i = 0;

    for( y = 0 ; y < Height ; y++ )
        {
        for( x = 0 ; x < Width ; x++ )
            {
            layer[ i ]                  = (short)( ( ( data[ Index + ( i << 1 )       ] & 0xff ) << 8 )
                                                   +                  
                                                   ( ( data[ Index + ( i << 1 ) + 1  ] & 0xff )      ) );

            if( layer[ i ] != 0 )
                {
                if( x > maxx )
                    {
                    maxx    = x;
                    }
                if( y > maxy )
                    {
                    maxy    = y;
                    }
                }

            i++;
            }
        }

    maxx    = theApp.limit( maxx - 5, 0, Width );
    maxy    = theApp.limit( maxy - 5, 0, Height );

    return( ( maxx << 16 ) + maxy );
    }

boolean Map_IsAreaVisited( int level )
    {
	int mask    = 1 << ( level & 0x1f );
    
	if( ( areasVisited[ level >> 5 ] & mask ) != 0 )
		{
		return( true );
		}

    return( false );
    }
	
/**
 * Finds level's index in warpRooms; the loop has no other way out, so level must be a warp room.
 */
void    Map_SetWarpRoomIndex( int level )
    {
	int         i = 0;
	
	for( i = 0 ; ; i++ )
		{
		if( level == warpRooms[i] )
			{
			warpRoomIndex = i;
			break;
			}
		}
	}
	
/**
 * Moves to the next visited warp room, wrapping round. Index 0 ends the search even if unvisited,
 * in line with its always-counted status. Example: with 8 rooms, from index 6 with room 7
 * unvisited it stops at 0.
 */
void                    Map_IncWarpRoomIndex()
    {
    do
        {
        warpRoomIndex++;
        
		warpRoomIndex	%= warpRooms.length;
        } while( Map_IsAreaVisited( warpRooms[ warpRoomIndex ] ) == false && warpRoomIndex != 0 );
    }
	
// Work out which map exits cant be reached and are therefore closed in the graphics data

void 		Map_BlockExits( )
	{
	// Walks the block rows from the second down to the one above the last, testing a point half a
	// char in from the left edge and one three chars in from the right edge. An open block with no
	// exit on that side and row is filled from the block below, but only after a solid block has
	// been met on that side higher up.
	int             y;
	int             x1, x2;

	boolean        hitsolidleft;
	boolean        hitsolidright;
	
	hitsolidleft        = false;
	hitsolidright       = false;
	
	x1  = charVirtualWidth >> 1;

	x2  = layer0VirtualWidth - charVirtualWidth * 3;
	
	for( y = ( charVirtualWidth >> 1 ) + blockVirtualWidth ; y < layer0VirtualHeight - blockVirtualWidth ; y += blockVirtualWidth )
                {										 
                if( Map_IsBlockSolid( x1, y ) == 0 )
                    {
                    // (y >> 3) / blockVirtualWidth equals y / gbaVirtualScreenSize, the
                    // original-map cell row that exitList holds.
                    if( ! Map_FindExit( LEFT_EXIT, ( ( y >> 3 ) / blockVirtualWidth ) ) )
                        {
                        if( hitsolidleft )
                            {
                            Map_CopyMetablockBelow( x1, y );
                            }	
                        }
                    }
                else
                    {
                    hitsolidleft = true;
                    }

                if( Map_IsBlockSolid( x2, y ) == 0 )
                    {
                    if( ! Map_FindExit( RIGHT_EXIT, ( ( y >> 3 ) / blockVirtualWidth ) ) )
                        {
                        if( hitsolidright )
                            {
                            Map_CopyMetablockBelow( x2, y );
                            }
                        }
                    }
                else
                    {
                    hitsolidright = true;
                    }
                }
	}

/**
 * Copies the block and hit entry from the row below into the block at (x, y). The row above gets
 * them too unless it is fully solid (all four char rows). Map_BlockExits' row range keeps both
 * neighbours inside the layer.
 */
void    Map_CopyMetablockBelow( int x, int y )
    {
    
    int             index;
    short           block, col;
    
    index = Map_GetBlockIndex( x, y, layerWidth[0], layerHeight[0] );

    block           = layers[0][ index + layerWidth[0] ];
    col             = hitMetaBlocks[ index + layerWidth[0] ];

    layers[0][ index ]          = block;
    hitMetaBlocks[ index ]      = col;

    if( Map_IsBlockSolid( x, y - blockVirtualWidth ) != 4 )
        {
        layers[0][ index - layerWidth[0] ]   = block;
        hitMetaBlocks[ index - layerWidth[0] ]   = col;
        }
    }
	
/**
 * Counts how many of the four char rows of the block area starting at virtual (x, y) hold a char
 * with the head or foot bit: 0 is fully open, 4 fully solid.
 */
int             Map_IsBlockSolid( int x, int y )
    {
    int             solidLines  = 0x0;
    int             which;
    boolean        lineSolid;
    
    for( int iy = 0 ; iy < charVirtualWidth << 2 ; iy += charVirtualWidth )
        {
        lineSolid = false;

        for( int ix = 0 ; ix < charVirtualWidth << 2 ; ix += charVirtualWidth )
            {
            which = Map_GetCollisionVirtual( x + ix, y + iy );

            if( ( which & COLLISION_HEAD_OR_FOOT ) != 0 )
                {
                lineSolid = true;
                }
            }

        if( lineSolid )
            {
            solidLines++;
            }
        }

    return( solidLines );
    }
    
/**
 * Tells whether an exit lies on the given side at original-map row y. X -1 marks a left exit; any
 * other X, Integer.MAX_VALUE included, counts as right.
 */
boolean Map_FindExit( int side, int y )
    {
    int             i;
    
    for( i = 0 ; i < numExits ; i++ )
        {
        int             exitX  = exitList[ i << 2 ];

        if( exitList[ ( i << 2 )+1 ] == y )
            {
            if( side == RIGHT_EXIT && exitX != LEFT_EXIT )
                {
                return( true );
                }
            else if( side == LEFT_EXIT && exitX == LEFT_EXIT )
                {
                return( true );
                }
            }
        }

    return( false );
    }

/**
 * Unpacks the current room's exits into exitList as (x, y, stage, area) from the record at
 * originalMapIndex, which Map_LoadArea must have set. A nibble of 15 becomes -1, the cell just off
 * the left or top.
 */
void    Map_SetupExits( )
	{
    int                         exit;
    int                         x, y;

	int         		        currentStage    = game.stageNumber;
	int         		        i               = originalMapIndex;

	// Count up exits
    
	numExits		= ( originalMap[ currentStage ][ i + ORIGINAL_MAP_NUMEXITS ] >> ORIGINAL_MAP_NUMEXITS_SHIFT ) & ORIGINAL_MAP_NUMEXITS_MASK;

	// Process them

	i += ORIGINAL_MAP_EXITS;

	for( exit = 0 ; exit < numExits ; exit++ )
		{
		x = originalMap[ currentStage ][ i + ORIGINAL_MAP_EXIT_X ];
		y = x & ORIGINAL_MAP_EXIT_Y_MASK;
		x = ( x >> ORIGINAL_MAP_EXIT_X_SHIFT ) & ORIGINAL_MAP_EXIT_X_MASK;

		if( x == 15 )	// 15 stands for -1
			{
			x = -1;
			}

		if( y == 15 )
			{
			y = -1;
			}

		int     stage = originalMap[ currentStage ][ i + ORIGINAL_MAP_EXIT_STAGE ];

		// Links to stage 0xA and above get Integer.MAX_VALUE coordinates.
		if( stage >= 0xa )	// Underground room
		    {
			x = Integer.MAX_VALUE;
			y = Integer.MAX_VALUE;
			}

		exitList[ (exit << 2) ]		= x;
		exitList[ (exit << 2)+1 ]	= y;

		exitList[ (exit << 2)+2 ]	= stage;
		exitList[ (exit << 2)+3 ]	= originalMap[ currentStage ][ i + ORIGINAL_MAP_EXIT_AREA ];

		i += ORIGINAL_MAP_EXIT_LENGTH;
		}
	}

/**
 * Cuts the exits in every area of stage that lead to targStage and, unless targArea is -1 (any
 * area), to targArea, by overwriting the exit's position byte. Removed stages have no data and are
 * skipped.
 */
void    Map_RemoveExits( int stage, int targArea, int targStage )
    {
    int             numAreas    = numAreasInStage[ stage ];

    if( ( stagesRemoved & ( 1 << stage ) ) != 0 )
        {
        return;
        }
    
    for( int area = 0 ; area < numAreas ; area++ )
        {
        int         i               = Map_FindAreaInOriginalMap( stage, area );
        int         numExits        = ( originalMap[ stage ][ i + ORIGINAL_MAP_NUMEXITS    ] >> ORIGINAL_MAP_NUMEXITS_SHIFT ) & ORIGINAL_MAP_NUMEXITS_MASK;   
        
        i += ORIGINAL_MAP_EXITS;

        for( int exit = 0 ; exit < numExits ; exit++ )
            {
            if ( 	targStage == originalMap[ stage ][ i + ORIGINAL_MAP_EXIT_STAGE ]
                    &&  (    targArea == originalMap[ stage ][ i + ORIGINAL_MAP_EXIT_AREA ]  
                         ||  targArea == -1 ) )
                {
                originalMap  [ stage ][ i + ORIGINAL_MAP_EXIT_X         ] = (byte)END_OF_LINK_DATA;     // Kill the link on map and level
                originalMap  [ stage ][ i + ORIGINAL_MAP_EXIT_X         ] = (byte)END_OF_LINK_DATA;     // Kill the link on map and level
                }
            
            i += ORIGINAL_MAP_EXIT_LENGTH;
            }
        }
    }

/**
 * For each level in a kept stage, cuts every link from that level's stage into stage; a stage is
 * processed once per level it owns, writing the same bytes each time.
 */
void    Map_RemoveStage( int stage )
    {
    for( int i = 0 ; i < MAX_AREAS ; i++ )
        {
        int     	thisarea    = Map_ConvertLevelToStageAndArea( i );
        int         thisstage   = ( thisarea >> 16 ) & 0xffff;
        
        thisarea                &= 0xffff;
        
        if( ( stagesRemoved & ( 1 << thisstage ) ) == 0 )
            {
            Map_RemoveExits( thisstage, -1, stage );
            }
        }
    }
	
	// Level building from the block, palette and srn data

	final static int 		pngTransparentArray []		= { 0x0 };
	
	/**
	 * Palette library header: bytes 0-1 are the big-endian offset of the colour data, and area
	 * records start at byte 4.
	 */
	final static int 		PALETTE_DATA_OFFSET		= 0;
	final static int 		PALETTE_NUMBER_OFFSET	= PALETTE_DATA_OFFSET + 2;
	final static int 		PALETTE_HEADER_SIZE		= PALETTE_NUMBER_OFFSET + 2;

	final static int 		B3_CHAR_FLIP_SHIFT			= 4;
	final static int 		B2_CHAR_FLIP_SHIFT			= 6;

	/**
	 * Bits 14-15 of a tile value hold its flip; bits 0-13 select its mod entry.
	 */
	final static int 		METABLOCK_FLIP_SHIFT		= 14;

	final static int 		FLIP_V						= 1;
	final static int 		FLIP_H						= 2;

	/**
	 * srn area header, 8 bytes: stage, area (low 7 bits), then a size byte and a scroll byte for
	 * each of the three layers. Layer 0's hit data and tiles follow, then any other layers, two
	 * bytes per block each.
	 */
	final static int 		SRNM_STAGE					= 0;
	final static int 		SRNM_AREA					= 1;
	final static int 		SRNM_LAYER_X_SIZE			= 2;
	final static int 		SRNM_LAYER_X_SCROLL			= 3;
	final static int 		SRNM_LAYER_Y_SIZE			= 4;
	final static int 		SRNM_LAYER_Y_SCROLL			= 5;
	final static int 		SRNM_LAYER_Z_SIZE			= 6;
	final static int 		SRNM_LAYER_Z_SCROLL			= 7;  
	final static int 		SRNM_HEADER_SIZE			= SRNM_LAYER_Z_SCROLL + 1;

	/**
	 * Layer size byte: height in bits 0-2 and width in bits 3-6, each in units of 8 blocks.
	 * Example: 0x12 gives width 2 and height 2, so 16 by 16 blocks.
	 */
	final static int 		SRNM_HEIGHT_SHIFT			= 0;
	final static int 		SRNM_WIDTH_SHIFT			= 3;

	final static int 		SRNM_ALPHA_SHIFT			= 7;

	final static int 		SRNM_HEIGHT_MASK			= 7;
	final static int 		SRNM_WIDTH_MASK				= 0xf;
	final static int 		SRNM_ALPHA_MASK             = 1;

	final static int 		SRNM_PRIORITY_SHIFT			= 5;
	final static int 		SRNM_PRIORITY_MASK			= 7;

	/**
	 * The low five bits of the scroll byte are the ROL_KIND value.
	 */
	final static int 		SRNM_SCROLL_SHIFT			= 0;
	final static int 		SRNM_SCROLL_MASK			= 31;

	/**
	 * Builds the block images for one area. metablocks lists the distinct tile values (slot 0
	 * blank, -1 for unused slots), and numMetablocks is that count rounded up to a multiple of 8.
	 * It builds a 16-palette colour table for the area, renders each metablock into an 8-bit
	 * indexed buffer 256 pixels wide, and uploads it as 256 by 32 pages of 8 blocks into
	 * blockSprites.
	 */
	void				Map_BuildMetaBlocks( short [] metablocks, int numMetablocks, int blockSet, int areaToLoad )
		{
		int					i, j;
		
		// 16 palettes of 16 colours, 3 bytes each; slots not filled stay zero.
		byte []				metablockpalette        = new byte[ 16 * 16 * 3 ];
		int					destPaletteIndex        = 0;
		byte []				palettes;
		byte []				mod;
		String 				filename;
		int					sourcePaletteIndex;
		String 				blockFileName			= null;

		int					sourcePaletteStart;

		game.theApp.addResourceDirectory( "" );
        	
		palettes                = new byte[ theApp.fileLoad( null, "pal_lib" + "_v1" + ".col", null, true, 0, 0 ) ];

		theApp.fileLoad( null, "pal_lib" + "_v1" + ".col", palettes, false, 0, 0 );
		
		sourcePaletteStart  = ((palettes[0] & 0xff) << 8 ) + ((palettes[1] & 0xff) );

		// Two-digit file stem, e.g. block set 3 gives "03".
		filename                	= "" + ( blockSet / 10 ) + ( blockSet % 10 );
		
		blockFileName				= filename + "_8x8" + ".csr";

		byte []          chars							= new byte[ theApp.fileLoad( null, blockFileName, null, true, 0, 0 ) ];

		theApp.fileLoad( null, blockFileName, chars, false, 0, 0 );

		// Block set 16 reads the "16" char and mod files but is looked up as 0 in the palette
		// library.
		if( blockSet == 16 )
			{
			blockSet = 0;
			}
	
		int             headerIndex    			= PALETTE_HEADER_SIZE;
		int				area, stage;
		int				numPalettes				= 0;

		// Each record is an area byte, a byte with the stage in the low nibble and the palette
		// count in the high nibble, then that many palette numbers; adding the previous count
		// skips its list. The loop ends only on a matching record.
		do
			{
			headerIndex             += numPalettes;
			area                    = palettes[ headerIndex++ ] & 0xff;
			stage                   = ( palettes[ headerIndex   ] & 0xf );
			numPalettes             = ( ( palettes[ headerIndex++ ] >> 4 ) & 0xf );
			}
		while( area != areaToLoad || stage != blockSet );

		for( i = 0 ; i < numPalettes ; i++ )
			{
			sourcePaletteIndex  = palettes[ headerIndex++ ] & 0xff;

			// 0xff leaves the palette slot black; other values select 32 bytes (16 two-byte
			// colours) from the colour data.
			if( sourcePaletteIndex != 0xff )
				{
				sourcePaletteIndex  <<= 5;
				sourcePaletteIndex  += sourcePaletteStart;
                
				for( j = 0 ; j < 16 ; j++ )
                    {
                    int         col;

                    col     = palettes[ sourcePaletteIndex++ ] & 0xff;
                    col     <<= 8;
                    col     += palettes[ sourcePaletteIndex++ ] & 0xff;
                    
                    // Each colour is 15 bits, five per channel with red lowest, and each channel
                    // moves to the top of a byte. Example: 0x03E0 gives 0, 0xF8, 0, and 0x7FFF
                    // gives 0xF8 for all three.
                    metablockpalette    [ destPaletteIndex++ ] = (byte)( (   col << 3 ) & 0xf8 );
                    metablockpalette    [ destPaletteIndex++ ] = (byte)( (  col >>  2 ) & 0xf8 );
                    metablockpalette    [ destPaletteIndex++ ] = (byte)( (  col >>  7 ) & 0xf8 );
                    }
				}
				else
					{
					destPaletteIndex    += 16 * 3;
					}
			}

		palettes                    = null;
        
        theApp.garbageCollect( );
        
		blockFileName				= filename + "_b2" + ".mod";
		
		mod                 = new byte[ theApp.fileLoad( null, blockFileName, null, true, 0, 0 ) ];

		theApp.fileLoad( null, blockFileName, mod, false, 0, 0 );

		byte [ ]					metablockPixels;
		
        // One byte per pixel, palette number * 16 plus colour index; 8 blocks share each 256-pixel
        // row band, so each group of 8 takes 256 * 32 bytes.
        metablockPixels            	= new byte[ numMetablocks * PIXELS_ACROSS_METABLOCK * PIXELS_ACROSS_METABLOCK ];

		for( i = 0 ; i < numMetablocks ; i++ )
			{
			int             metablockNumber    = metablocks[i];

			// -1 marks slots past the last distinct tile; they stay blank.
			if( metablockNumber == -1 )
				{
				continue;
				}
				
            theApp.Yield();
			// The low 14 bits pick the mod entry and the top two bits carry the tile's flip.
			Map_DrawMetablock( mod, metablocks[i] & 0x3fff, chars, metablockPixels, i, metablocks[i] & 0xc000, true );
			}
			
		mod                     	= null;
		chars                     	= null;
        
        theApp.garbageCollect();
        
        i       = 0;
        
        // Each full group of 8 blocks becomes one page, and the final group is uploaded after the
        // loop. Since numMetablocks is a multiple of 8, that last page is a full 32 rows. Example:
        // 24 blocks give pages 0 and 1 in the loop and page 2 after it.
        while( numMetablocks > METABLOCKS_PER_SCREEN )
            {
            blockSprites[ i ] 		= game.RFM_ILoadRAW( 256, 256 / METABLOCKS_PER_SCREEN, 256, metablockPixels, metablockpalette, 16, 0, 256 * 32 * i, 0, false, 0, true );
            i++;
            numMetablocks           -= METABLOCKS_PER_SCREEN;
            }
            
        blockSprites[ i ] 		= game.RFM_ILoadRAW( 256, 256 / METABLOCKS_PER_SCREEN * ( numMetablocks / METABLOCKS_PER_SCREEN ), 256, metablockPixels, metablockpalette, 16, 0, 256 * 32 * i, 0, false, 0, true );

		metablockPixels             = null;
        metablockpalette            = null;

        theApp.garbageCollect( );

		}

	/**
	 * Draws mod entry modnumber into slot metablocknumber of the pixel buffer as 4 by 4 chars. The
	 * tile's flip reverses the char order across (H) or down (V) and is XORed with each char's own
	 * flip, so the pixels inside each char turn as well. Entry 0 is left blank.
	 */
	void       				Map_DrawMetablock( byte [] mod, int modnumber, byte [] chars, byte [] metablockpixels, int metablocknumber, int metaflip, boolean b )
		{
		int             		metablockindex;
		int             		lineadd     		= CHARS_ACROSS_METABLOCK;   
		int             		charadd;
		int             		lineindex;
		int             		modindex;
		int             		charindex;
		int             		charnumber;
		int             		palette;
		int             		flip;

		if( modnumber == 0 )
			{
			return;
			}
		
		metaflip    >>= METABLOCK_FLIP_SHIFT;
		metaflip    &= 3;

		if( ( metaflip & FLIP_H ) != 0 )
			{
			lineindex   = CHARS_ACROSS_METABLOCK - 1;
			charadd     = -1;
			}
			else
				{
				lineindex   = 0;
				charadd     = 1;
				}

		if( ( metaflip & FLIP_V ) != 0 )
			{
			lineindex   += CHARS_ACROSS_METABLOCK * ( CHARS_ACROSS_METABLOCK - 1 );
			lineadd     = -CHARS_ACROSS_METABLOCK;
			}

		// Slot n is at column n & 7 and row n >> 3 of 32-pixel cells in the 256-wide buffer.
		// Example: slot 10 starts at 2 * 32 + 1 * 32 * 256 = 8256.
		metablockindex  = ( metablocknumber & BLOCKS_ACROSS_IMAGE_MASK ) * PIXELS_ACROSS_METABLOCK + ( metablocknumber >> BLOCKS_ACROSS_IMAGE_SHIFT ) * PIXELS_ACROSS_METABLOCK * PIXELS_ACROSS_METABLOCK_IMAGE;
		// Each mod entry is 16 chars of 2 bytes after a 4-byte header, so entry m starts at 4 + 32
		// * m.
		modindex        = 4 + modnumber * CHARS_ACROSS_METABLOCK * CHARS_ACROSS_METABLOCK * 2;	// 2 bytes per char
		
		for( int y = 0 ; y < CHARS_ACROSS_METABLOCK ; y++ )
			{
			charindex       = lineindex;
			
			for( int x = 0 ; x < CHARS_ACROSS_METABLOCK ; x++ )
				{
				// First byte: flip in bits 6-7, palette in bits 2-5, char number bits 8-9 in bits
				// 0-1; second byte: char number bits 0-7, giving 0 to 1023. The signed shift can
				// set higher bits in flip, but only bits 0 and 1 are tested later.
				flip            = mod[ modindex ] >> B2_CHAR_FLIP_SHIFT;
				flip            ^= metaflip;
				
				palette         = ( mod[ modindex ] >> 2 ) & 0xf; 
				
                charnumber      = ( mod[ modindex++ ] & 0x3 ) << 8;
				charnumber      += mod[ modindex++ ] & 0xff;
				
				Map_DrawChar( chars, charnumber, metablockpixels, metablockindex, charindex, palette, flip );

				charindex       += charadd;
				}
				
			lineindex += lineadd;
			}
		}

	/**
	 * Copies one 8 by 8 char, stored at 4 bits per pixel (32 bytes, left pixel in the high
	 * nibble), into char cell metacharnumber (0-15, row-major) of a metablock, writing palette *
	 * 16 plus the colour nibble. V flip writes the rows bottom to top; H flip writes each row
	 * right to left.
	 */
	void 				Map_DrawChar( byte [] chars, int charnumber, byte [] metablockpixels, int metablockindex, int metacharnumber, int palette, int flip )
		{
		int         			add;
		int             		charindex;
		int             		charx, chary;
		int						val;

		charindex   = charnumber * PIXELS_PER_CHAR / 2;	// 2 pixels per byte

		palette <<= 4;
		
		// Example: cell 6 is column 2, row 1, so it starts 16 pixels across and 8 * 256 bytes
		// down.
		charx   = ( metacharnumber % CHARS_ACROSS_METABLOCK ) * PIXELS_ACROSS_CHAR;
		chary   = ( metacharnumber / CHARS_ACROSS_METABLOCK ) * PIXELS_ACROSS_CHAR;
		chary   *= PIXELS_ACROSS_METABLOCK_IMAGE;
		
		metablockindex  += charx + chary;
		
		if( ( flip & FLIP_V ) != 0 )
			{
			add              = -PIXELS_ACROSS_METABLOCK_IMAGE;
			metablockindex   += PIXELS_ACROSS_METABLOCK_IMAGE * ( PIXELS_ACROSS_CHAR - 1 );
			}
			else
				{
				add = PIXELS_ACROSS_METABLOCK_IMAGE;
				}

		if( ( flip & FLIP_H ) != 0 )
			{
			for( int y = 0 ; y < PIXELS_ACROSS_CHAR ; y++ )
				{
				val     = chars[ charindex++ ];

				// + binds tighter than &, so each value is (nibble + palette * 16) & 0xff; e.g.
				// palette 3 and nibble 5 give 53.
				metablockpixels[ metablockindex + PIXELS_ACROSS_CHAR - 1 ]       = (byte)( ( ( val >> 4 ) & 0xf ) + palette & 0xff );
				metablockpixels[ metablockindex + PIXELS_ACROSS_CHAR - 2 ]	     = (byte)( ( ( val >> 0 ) & 0xf ) + palette & 0xff );
				
				val     = chars[ charindex++ ];
				
				metablockpixels[ metablockindex + PIXELS_ACROSS_CHAR - 3 ]       = (byte)( ( ( val >> 4 ) & 0xf ) + palette & 0xff );
				metablockpixels[ metablockindex + PIXELS_ACROSS_CHAR - 4 ]	     = (byte)( ( ( val >> 0 ) & 0xf ) + palette & 0xff );
				
				val   = chars[ charindex++ ];
				
				metablockpixels[ metablockindex + PIXELS_ACROSS_CHAR - 5 ]       = (byte)( ( ( val >> 4 ) & 0xf ) + palette & 0xff );
				metablockpixels[ metablockindex + PIXELS_ACROSS_CHAR - 6 ]	     = (byte)( ( ( val >> 0 ) & 0xf ) + palette & 0xff );
				
				val   = chars[ charindex++ ];

				metablockpixels[ metablockindex + PIXELS_ACROSS_CHAR - 7 ]       = (byte)( ( ( val >> 4 ) & 0xf ) + palette & 0xff );
				metablockpixels[ metablockindex + PIXELS_ACROSS_CHAR - 8 ]	     = (byte)( ( ( val >> 0 ) & 0xf ) + palette & 0xff );

				metablockindex   += add;
				}
			}
			else
				{
				for( int y = 0 ; y < PIXELS_ACROSS_CHAR ; y++ )
					{
					val     = chars[ charindex++ ];

					metablockpixels[ metablockindex + 0 ]	 = (byte)( ( ( val >> 4 ) & 0xf ) + palette & 0xff );
					metablockpixels[ metablockindex + 1 ]    = (byte)( ( ( val >> 0 ) & 0xf ) + palette & 0xff );

					val     = chars[ charindex++ ];
					
					metablockpixels[ metablockindex + 2 ]	 = (byte)( ( ( val >> 4 ) & 0xf ) + palette & 0xff );
					metablockpixels[ metablockindex + 3 ]	 = (byte)( ( ( val >>  0 ) & 0xf ) + palette & 0xff );
					
					val   = chars[ charindex++ ];
					
					metablockpixels[ metablockindex + 4 ]	 = (byte)( ( ( val >>  4 ) & 0xf ) + palette & 0xff );
					metablockpixels[ metablockindex + 5 ]    = (byte)( ( ( val >>  0 ) & 0xf ) + palette & 0xff );
					
					val   = chars[ charindex++ ];
					
					metablockpixels[ metablockindex + 6 ]	 = (byte)( ( ( val >>  4 ) & 0xf ) + palette & 0xff );
					metablockpixels[ metablockindex + 7 ]	 = (byte)( ( ( val >>  0 ) & 0xf ) + palette & 0xff );

					metablockindex   += add;
					}
				}		
		}

    /**
     * Set by Map_LoadArea for three remap values and read by Map_Render.
     */
    boolean		        clearBelowFloor		    = false;

	/**
	 * Loads everything for game.stageNumber and game.areaNumber. The level is looked up in remaps
	 * to pick the block set and the srn area to read. It reads layer sizes, hit data and layer 0
	 * tiles, swaps tile values for indexes into a compact list of distinct tiles, builds block
	 * images from that list, sets scroll limits, finds the room in originalMap and loads the hit
	 * library. Map_GraphicsLoaded is set only at the end.
	 */
	void 				Map_LoadArea( )
		{
		int         	y;
    	int             i, j;
    	String 			srnFileName;
    	int					val;
    	int					select;
    	int					searchArea;
		
		int 				stageToLoad;
		int 				areaToLoad;
		int 				blockSet;

		// Load Level Tiles

		numberOfLayers  = 0;
        
        int             areaNumber    = game.areaNumber;
        int             stageNumber   = game.stageNumber;

        if(     areaNumber  == DRACULA_AREA
			 && stageNumber == DRACULA_STAGE  )
            {
        	game.draculaLevel    = true;
            }
        else
            {
        	game.draculaLevel    = false;
            }

        stageToLoad     = Map_ConvertStageAndAreaToLevel( stageNumber, areaNumber );
		
		stageToLoad     = remaps[ stageToLoad ];
         
		// These three remap values switch on the black band below the floor in Map_Render.
		if( stageToLoad == 3 || stageToLoad == 0x1100 || stageToLoad == 0x2640 )
		    {
			clearBelowFloor	= true;
			}
			else
				{
				clearBelowFloor = false;
				}
                
        // areaToLoad is taken before stageToLoad is overwritten with its own field.
        blockSet        = ( stageToLoad >> REMAP_BLOCKSET_SHIFT    ) & REMAP_BLOCKSET_MASK;
        areaToLoad      = ( stageToLoad >> REMAP_AREA_SHIFT        ) & REMAP_AREA_MASK;
        stageToLoad     = ( stageToLoad >> REMAP_STAGE_SHIFT       ) & REMAP_STAGE_MASK;
		
		game.remapStageNumber  = (byte)stageToLoad;
		game.remapAreaNumber   = (byte)areaToLoad;
		
        onlyOneLayer    = true;
        insideArea      = true;

        searchArea      = game.remapAreaNumber;
        
        // Only stages 0 and 9 can hold outside areas; a remapped stage 9 area gets STAGE9_MASK
        // added before the outsideAreas lookup.
        if( GameClass.stageNumber == 0 || GameClass.stageNumber == 9 )
            {
            if( game.remapStageNumber == 9 )
                {
                searchArea      += STAGE9_MASK;
                }
			for( i = 0 ; i < outsideAreas.length ; i++ )
				{
				if( outsideAreas[i] == searchArea )
					{
					insideArea = false;
					}
				}
            }

        game.theApp.addResourceDirectory( "" );
                
        if( blockSet == 16 )
            {
            srnFileName      = "block0";
            }
        else
            {
            srnFileName      = "block" + blockSet;
            }
		
        // Block set 16 uses the block0 image.
        backBlockImage                 = game.RFM_ILoad( null, 0, srnFileName );

        val               = Map_ConvertStageAndAreaToLevel( stageNumber, areaNumber );
                
        game.isSave	   = Map_IsLevelSave( val );
        game.isWarp    = Map_IsLevelWarp( val );
		// A char is a quarter of a block, as 8 pixels are of 32.
		charVirtualWidth = blockVirtualWidth >> 2;	// Virtual width of an 8 pixel char

        game.theApp.addResourceDirectory( "" );
        
        srnFileName    = ""+( blockSet / 10 ) + ( blockSet % 10 ) + SRN_FILE_EXTENSION ;

		// Open srn, generate table of contents

        if( blockSet != srnStage )
            {
            // The table of contents is rebuilt only when the block set differs from srnStage;
            // otherwise the cached srnHeader is reused, and only this area's slice is read further
            // down.
            byte [] srndata             = new byte[ theApp.fileLoad( null, srnFileName, null, true, 0, 0 ) ];
            
            theApp.fileLoad( null, srnFileName, srndata, false, 0, 0 );
            
            for( i = 0 ; i < NUM_LAYERS ; i++ )
                {
                layerSize[ i ] = 0;
                }

            i = 0;

            // Each area is a header, hit data and layer 0 data (2 bytes per block each), then layers 1 and 2
            for( j = 0 ; j < srndata.length ; j += ( layerSize[ 0 ] << 2 ) + ( layerSize[ 1 ] << 1 ) + ( layerSize[ 2 ] << 1 ) + SRNM_HEADER_SIZE )
                {
                // The loop steps by the length of the entry just read: 8 header bytes, four bytes
                // per layer 0 block (hit and tile) and two per block for layers 1 and 2. Example:
                // a 16 by 16 layer 0 alone gives 8 + 256 * 4 = 1032 bytes.
                int         thisArea    = ( srndata[   j + SRNM_AREA  ]        ) & 0x7f;
                int         thisStage   = ( srndata[   j + SRNM_STAGE ]        );

                srnHeader[ i++ ]        = ( thisStage & 0xffff ) + ( thisArea << 16 );
                srnHeader[ i++ ]        = j;

                for( int layerNumber = 0 ; layerNumber < NUM_LAYERS ; layerNumber++ )
                    {
                    val = srndata[ j + SRNM_LAYER_X_SIZE + ( layerNumber << 1 ) ];

                    if( val != 0 )
                        {
                        int         w, h;

                        w       = ( val >> SRNM_WIDTH_SHIFT     ) & SRNM_WIDTH_MASK;
                        w       <<= 3;

                        h       = ( val >> SRNM_HEIGHT_SHIFT    ) & SRNM_HEIGHT_MASK;
                        h       <<= 3;

                        layerSize[ layerNumber ]      = w * h;
                        }
                    else
                        {
                        layerSize[ layerNumber ]      = 0;
                        }
                    }
                }

            // The slot after the last pair gets the file length, so the last entry's size can be
            // found like the others.
            srnHeader[ i + SRN_HEADER_FILE_POSITION ]  = srndata.length;

            
            srndata     = null;

            theApp.garbageCollect();
            
            srnStage    = blockSet;
            }

        // Finds the pair for the remapped stage and area; the loop exits only on a match, leaving
        // i two past it.
        for( i = 0 ; ; )
            {
            int             areaAndStage   = srnHeader[ i + SRN_HEADER_AREA_AND_STAGE ];
                 
            int             thisArea    = ( areaAndStage >> 16 ) & 0xffff;
            int             thisStage   = ( areaAndStage & 0xffff );
               
            i += 2;

            if( thisArea == areaToLoad && thisStage == stageToLoad )
                {
                break;
                }
            }

        // offset is the matched pair's file position, and size runs to the next pair's position,
        // or to the file length for the last entry.
        int             offset          = srnHeader[   i + SRN_HEADER_FILE_POSITION     - 2 ];
        int             size            = srnHeader[   i + SRN_HEADER_FILE_POSITION ]
                                          - srnHeader[ i + SRN_HEADER_FILE_POSITION - 2 ];

        byte []         srndata         = new byte[ size ];

  		// Reads only this area's bytes, size of them from offset.
  		theApp.fileLoad( null, srnFileName, srndata, false, size, offset );
        
        j   = 0;

		// Widths and heights become block counts (units of 8), while layer0GBAWidth and
		// layer0GBAHeight stay in 8-block cells.
		for( i = 0 ; i < NUM_LAYERS ; i++ )
			{
			val = srndata[ j + SRNM_LAYER_X_SIZE + ( i << 1 ) ];
			
			if( val != 0 )
				{
				layerWidth  [ i ]  = ( val >> SRNM_WIDTH_SHIFT  ) & SRNM_WIDTH_MASK;
				layerWidth  [ i ] <<= 3;
				
				layerHeight [ i ]  = ( val >> SRNM_HEIGHT_SHIFT ) & SRNM_HEIGHT_MASK;
				layerHeight [ i ] <<= 3;

				if( i == 0 )
				    {
					layer0GBAWidth      = ( layerWidth [ i ] >> 3 );
					layer0GBAHeight     = ( layerHeight[ i ] >> 3 );
					}

				layerGBAWidth[ i ]  = layerWidth [ i ] >> 3;
				layerGBAHeight[ i ] = layerHeight[ i ] >> 3;
				
				layerSize[ i ]      = layerWidth [ i ] * layerHeight[ i ];

				numberOfLayers++;
				}
				else
					{
					layerSize[ i ]      = 0;
					}
			}

		// Get raw layer data, we will set these to tilesets remaps later on		
		
		layers      = null;
		// Only layer 0 gets tile storage; layers 1 and 2 are read for their sizes only.
		layers      = new short [ NUM_LAYERS_TO_DRAW ][ ];

        for( i = 0 ; i < NUM_LAYERS_TO_DRAW ; i++ )
            {
            layers[i]    = null;
            
			if( layerSize[i] != 0 )
                {           
                layers[i]      = new short[ layerSize[i] ];

				if( i == 0 )
				    {
					layer0VirtualWidth  = layerWidth [ 0 ] * blockVirtualWidth;
					layer0VirtualHeight = layerHeight[ 0 ] * blockVirtualWidth;
					
					layer0CharWidth     = layerWidth [ 0 ] << 2;
					layer0CharHeight    = layerHeight[ 0 ] << 2;

				    }
					
				layerScroll[i]      = ( srndata[ j + SRNM_LAYER_X_SCROLL + ( i << 1 ) ] >> SRNM_SCROLL_SHIFT ) & SRNM_SCROLL_MASK;
                }
            }
            
		// Hit flag data

		j += SRNM_HEADER_SIZE;
		// Hit data follows the 8-byte header: one big-endian short per layer 0 block, selecting
		// its hit-library entry.
		select              = j;

		hitMetaBlocks       = new short[ layerSize[0] ];
		
		for( i = 0 ; i < layerSize[0] << 1 ; i += 2 )
			{
			hitMetaBlocks[ i >> 1 ]       = (short)( ( ( srndata[ select + i        ] & 0xff ) << 8 )
													 + ( ( srndata[ select + i + 1  ] & 0xff )      ) );
			}

		j                   += layerSize[0] * 2;
		select              = j;
		
		// Block data

        for( i = 0 ; i < NUM_LAYERS_TO_DRAW ; i++ )
            {
            if( layerSize[i] != 0 )
                {
				// Tile data follows the hit data; the returned extent is split into
				// layerBlockRight and layerBlockBottom for Map_GetLayerXY.
				val = Map_CopySRNData( i, srndata, select );

				layerBlockRight [ i ]       = val;
				layerBlockBottom[ i ]       = val & 0xffff;
				layerBlockRight [ i ]       >>= 16;

				j                   += layerSize[i] * 2;
				select              = j;
                }
            }

		srndata     = null;
        theApp.garbageCollect();
        
		// Generate compacted metablock list
		
		i          = 0;
		
		for( j = 0 ; j < NUM_LAYERS_TO_DRAW ; j++ )
			{
			i = i + layerSize[j];
			}
			
		// Sized for every tile being different and filled with -1, so unused slots are skipped by
		// Map_BuildMetaBlocks; slot 0 is set to the blank tile 0.
		short []         metablocks    = new short[ i ];
		
		theApp.fillShortArray( metablocks, (short)( -1 ) );

		i               = 0;
		metablocks[i++] = 0;
		
		for( j = 0 ; j < NUM_LAYERS_TO_DRAW ; j++ )
			{
			short []                tempArray   = layers[j];
			
			for( int k = 0 ; k < layerSize[j] ; k++ )
				{
				// Linear search of the values listed so far; y == i means the value is new and is
				// appended. Example: tiles 0, 5, 5, 9 leave the list 0, 5, 9 with i = 3.
				for( y = 0 ; metablocks[y] != tempArray[k] && y < i ; y++ )
					{
					}

				if( y == i )	// It's a new metablock we have to add
					{
					metablocks[i++]   = tempArray[k];
					}
				}
			}													 

		// Rounded up to whole pages of 8, e.g. 13 distinct values become 16.
		int			numberOfMetaBlocks	= ( ( i + METABLOCKS_PER_SCREEN - 1 ) / METABLOCKS_PER_SCREEN ) * METABLOCKS_PER_SCREEN;

        // Keep track of the area with the most metablocks

		if( numberOfMetaBlocks > game.maxmetablocks )
			{
			// Keeps in game the area that needs the most blocks so far.
			game.maxmetablockarea           = game.areaNumber;
			game.maxmetablockstage          = game.stageNumber;
			game.maxmetablocks              = numberOfMetaBlocks;
            }
            
        Map_BuildMetaBlocks( metablocks, numberOfMetaBlocks, blockSet, areaToLoad );
 
   		// Each tile value is replaced by its index in the compact list, which is also its slot in
   		// the block images; in the example above tile 9 becomes 2. Every tile was added to the
   		// list, so the search always ends on a match.
   		for( j = 0 ; j < NUM_LAYERS_TO_DRAW ; j++ )
			{
			short []        tempArray   = layers[j];
			short           tmpShort;
			
			for( int k = 0 ; k < layerSize[j] ; k++ )
				{
				tmpShort    = (short)( tempArray[k] & 0xffff );

				for( y = 0 ; metablocks[y] != tmpShort ; y++ )
					{
					}

				tempArray[k] = (short)( y );
				}
			}
		
		metablocks      = null;
        theApp.garbageCollect();

		
		// Calculate vars for scrolling region

		mapPixelWidthVisible    = ( screenBlockW - 1 ) * PIXELS_ACROSS_METABLOCK;                       // Max scroll locations ( in pixels )
		// The visible span is one block less than the 8-block buffer, 224 pixels, centred across
		// game.B_W.
		mapVirtualWidthVisible  = ( screenBlockW - 1 ) * blockVirtualWidth;
        
        mapPixelXOffset         = ( game.B_W - mapPixelWidthVisible ) >> 1;
        mapPixelYOffset         = 0;

        mapPixelHeightVisible   = ( screenBlockH - 1 ) * PIXELS_ACROSS_METABLOCK;
		mapVirtualHeightVisible = ( screenBlockH - 1 ) * blockVirtualWidth;

		screenVirtualHeight		= screenBlockH * blockVirtualWidth;
		screenVirtualWidth		= screenBlockW * blockVirtualWidth;
		
		// Camera limits: X stops half a block short of the layer width minus the visible width,
		// and Y at the layer height minus a full screen; both are floored at 0. Example: a layer
		// 16 blocks wide gives 16 - 7 - 0.5 = 8.5 block widths of travel.
		mapMaxX                 = layerWidth [ 0 ] * blockVirtualWidth - mapVirtualWidthVisible - ( blockVirtualWidth >> 1 );
		bottomOfMap             = layerHeight[ 0 ] * blockVirtualWidth;
		mapMaxY                 = layerHeight[ 0 ] * blockVirtualWidth - screenVirtualHeight;

		if( mapMaxY < 0 )
			{
			mapMaxY = 0;
			}
			
		if( mapMaxX < 0 )
			{
			mapMaxX = 0;
			}
			
		// Rooms taller than one cell keep the top block row off screen.
		if( layer0GBAHeight > 1 )
		    {
			mapMinY = blockVirtualWidth;	// So that player can't see very top of map on Y AXIS    
			}
		else
		    {
			mapMinY = 0;
			}

		// One original-map cell is 8 blocks.
		gbaVirtualScreenSize	= blockVirtualWidth << 3;
			
		// The record that Map_SetupExits and Map_CheckExit read; Map_OpenArea calls Map_SetupExits
		// after this.
		originalMapIndex		= Map_FindAreaInOriginalMap( game.stageNumber, game.areaNumber );
		originalMapStage		= game.stageNumber;
		
		// Load and build hit array
        
		game.theApp.addResourceDirectory( "" );
        
        hitArray             = new byte[ theApp.fileLoad( null, "hit_lib" + "_v1" + ".hit", null, true, 0, 0 ) ];

		theApp.fileLoad( null, "hit_lib" + "_v1" + ".hit", hitArray, false, 0, 0 );

		// Needs hitMetaBlocks and hitArray from above, so it comes last.
		Map_FloorInCentre        = Map_GetFloor( layer0VirtualWidth >> 1, layer0VirtualHeight - ( blockVirtualWidth << 1 ), false );
        
        Map_GraphicsLoaded   = true;
		}



/**
 * Brings the back buffer up to date for the camera. The buffer is a wrapping window: map pixel (x,
 * y) is kept at (x mod w, y mod h). With game.drawFullScreen every block in view is drawn;
 * otherwise only the rows and columns exposed in the mapScrolled directions are drawn and the rest
 * is reused from earlier calls. Drawing goes to backBufferGraphics and is switched back to
 * game.canvasGraphics at the end.
 */
void					Map_RenderLayer( int layerNumber )
	{
	int             	Size                	   	= layerSize[ layerNumber ];
	int             	Width                   	= layerWidth[ layerNumber ];
	int             	Height                  	= layerHeight[ layerNumber ];

	short []       		layer                   	= layers[ layerNumber ];
	int             	grW                    		= layerBlockRight[ layerNumber ] - 1;
	int             	grH                    		= layerBlockBottom[ layerNumber ];
	int             	w                       	= backBuffer.getWidth( );             // Size of viewport
	int             	h                       	= backBuffer.getHeight( );

    game.currentDrawGraphics   = backBufferGraphics;
    
	if( Size != 0 )
		{
		int             x                  			= mapX;
		int             y                   		= mapY;
        
		if( Height == 8 && screenBlockH == 8 )
			{
			y = 0;	// Room is one screen high, always draw from the top
			}

		// A room 8 blocks wide can move at most one block sideways.
		if( Width == 8 )
			{
			x    = theApp.limit( x, 0, blockVirtualWidth );
			}
			
		x = game.convertCoordToBuild( x );
		y = game.convertCoordToBuild( y );
		
		// Index of the block at the camera's top-left. Example: pixel (100, 70) in a 16-wide layer
		// is block 3 + 2 * 16 = 35.
		int             blockLineIndex    	= x / PIXELS_ACROSS_METABLOCK + ( y / PIXELS_ACROSS_METABLOCK ) * Width;

        if( blockLineIndex > Size )
            {
            game.currentDrawGraphics   = game.canvasGraphics;
            return;
            }
            
		// Where that block goes in the wrapped buffer, snapped to the block grid.
		x					%= w;
		y					%= h;

		x					/= PIXELS_ACROSS_METABLOCK;
		x					*= PIXELS_ACROSS_METABLOCK;

		y					/= PIXELS_ACROSS_METABLOCK;
		y					*= PIXELS_ACROSS_METABLOCK;
		
		int         		xstore      		= x;
    	
        if( game.drawFullScreen )
			{
			for( int dy = 0 ; dy < screenBlockH ; dy++ )
				{
				x =	xstore;
				
				// Keeps the row start inside the layer; Map_RenderLayerHorLine also wraps each
				// index modulo Size.
				if( blockLineIndex + screenBlockW > Size )
				    {
					blockLineIndex   -= Size;
					}

				if( blockLineIndex < 0 )
				    {
					blockLineIndex   = 0;
					}

				Map_RenderLayerHorLine( x, y, blockLineIndex, layer, w, Size );

				y += PIXELS_ACROSS_METABLOCK;

				if( y >= h )
				    {
					y -= h;
					}

				blockLineIndex += Width;
				}
			}
			else	// We count on the fact that the old graphics are valid and use them to prevent rebuild of current blocks
				{
				int     tempy               = y;
				int     tempBlockLineIndex  = blockLineIndex;

				// Scrolling up exposes the top row. A move of more than a quarter block may skip
				// rows, so further rows below it are redrawn, one per block width of movement.
				if( ( mapScrolled & SCROLLED_UP ) != 0 )
					{
					Map_RenderLayerHorLine( x, y, blockLineIndex, layer, w, Size );
					
					if( theApp.abs( lastMapY - mapY ) > blockVirtualWidth >> 2 ) // Map moved more than one line
						{
						for( int locLastMapY = lastMapY ; locLastMapY >= mapY ; locLastMapY -= blockVirtualWidth )
							{
							y += PIXELS_ACROSS_METABLOCK;

							if( y >= h )
								{
								y -= h;
								}

							blockLineIndex += Width;
							
							if( blockLineIndex + screenBlockW > Size )
								{
								blockLineIndex   -= Size;
								}

							Map_RenderLayerHorLine( x, y, blockLineIndex, layer, w, Size );
							}
						}
					}

				// Scrolling down exposes the bottom row, 7 rows below the top; a larger move also
				// redraws rows above it.
				if( ( mapScrolled & SCROLLED_DOWN ) != 0 )
					{
					tempy               = y;
					y                   = ( y + PIXELS_ACROSS_METABLOCK * ( screenBlockH - 1 ) ) % h;
					blockLineIndex                   += Width * ( screenBlockH - 1 );
					Map_RenderLayerHorLine( xstore, y, blockLineIndex, layer, w, Size );
					
					if( theApp.abs( lastMapY - mapY ) > blockVirtualWidth >> 2 ) // Map moved more than one line
						{
						for( int locLastMapY = lastMapY ; locLastMapY <= mapY ; locLastMapY += blockVirtualWidth )
							{
							y -= PIXELS_ACROSS_METABLOCK;

							if( y < 0 )
								{
								y += h;
								}

							blockLineIndex -= Width;
							if( blockLineIndex < 0 )
						    	{
								blockLineIndex = 0;
								}
							Map_RenderLayerHorLine( x, y, blockLineIndex, layer, w, Size );
							}
						}
					}

				// Back to the top-left before doing columns.
				y = tempy;
				blockLineIndex = tempBlockLineIndex;

				// Columns work the same way: left exposes the left column, right the column 7
				// blocks across.
				if( ( mapScrolled & SCROLLED_LEFT ) != 0 )
					{
					Map_RenderLayerVertLine( x, y, blockLineIndex, layer, h, Width, Size );

					if( theApp.abs( lastMapX - mapX ) > blockVirtualWidth >> 2 ) // Map moved more than one column
						{
						for( int locLastMapX = lastMapX ; locLastMapX >= mapX ; locLastMapX -= blockVirtualWidth )
							{
							x += PIXELS_ACROSS_METABLOCK;

							if( x >= w )
								{
								x -= w;
								}

							blockLineIndex++;

							Map_RenderLayerVertLine( x, y, blockLineIndex, layer, h, Width, Size );
							}
						}
					}

				if( ( mapScrolled & SCROLLED_RIGHT ) != 0 )
					{
					x           = ( x + ( screenBlockW - 1 ) * PIXELS_ACROSS_METABLOCK ) % w;
					 blockLineIndex   += screenBlockW - 1;


					Map_RenderLayerVertLine( x, y, blockLineIndex, layer, h, Width, Size );
					if( theApp.abs( lastMapX - mapX ) > blockVirtualWidth >> 2 ) // Map moved more than one column
						{
						for( int locLastMapX = lastMapX ; locLastMapX <= mapX ; locLastMapX += blockVirtualWidth )
							{
							x -= PIXELS_ACROSS_METABLOCK;

							if( x < 0 )
								{
								x += w;
								}

							blockLineIndex--;
							if( blockLineIndex < 0 )
						    	{
								blockLineIndex = 0;
								}
							Map_RenderLayerVertLine( x, y, blockLineIndex, layer, h, Width, Size );
							}
						}

					}
				}
			
			onlyOneLayer    = false;
			}

    game.currentDrawGraphics   = game.canvasGraphics;
	}


/**
 * Draws screenBlockW blocks along one buffer row from (x, y), wrapping x at the buffer width and
 * the index at the layer size. Block n comes from page n / 8, column n & 7.
 */
void			Map_RenderLayerHorLine( int x, int y, int index, short []layer, int w, int layerSize )
	{
 	int                 ix;
	int                 iy;
	int					dx, blockNumber;
	
	for( dx = 0 ; dx < screenBlockW ; dx++ )
		{
		index		   %= layerSize;
		
		blockNumber     = layer[ index++ ];
		ix              = blockNumber & BLOCKS_ACROSS_IMAGE_MASK;
        iy              = blockNumber >> BLOCKS_ACROSS_IMAGE_SHIFT;
		iy				&= BLOCKS_DOWN_IMAGE_MASK;

		ix				*= PIXELS_ACROSS_METABLOCK;
		iy				*= PIXELS_ACROSS_METABLOCK;
		
		game.Renderer_DrawClippedIndexedBmp( blockSprites[ blockNumber / METABLOCKS_PER_SCREEN ], x, y, PIXELS_ACROSS_METABLOCK, PIXELS_ACROSS_METABLOCK, ix, iy );

		x += PIXELS_ACROSS_METABLOCK;
		
		if( x >= w )
		    {
			x -= w;
			}
		}
	}

/**
 * Column version of Map_RenderLayerHorLine: y wraps at the buffer height and the index steps a
 * whole layer row per block.
 */
void			Map_RenderLayerVertLine( int x, int y, int index, short []layer, int h, int layerWidth, int layerSize )
	{
 	int                 ix;
	int                 iy;
	int                 dy;
	int					blockNumber;
	
	for( dy = 0 ; dy < screenBlockH ; dy++ )
		{
		index		   %= layerSize;
		
		blockNumber     = layer[ index ];
		ix              = blockNumber & BLOCKS_ACROSS_IMAGE_MASK;
        iy              = blockNumber >> BLOCKS_ACROSS_IMAGE_SHIFT;
		iy				&= BLOCKS_DOWN_IMAGE_MASK;

		ix				*= PIXELS_ACROSS_METABLOCK;
		iy				*= PIXELS_ACROSS_METABLOCK;
		
		game.Renderer_DrawClippedIndexedBmp( blockSprites[ blockNumber / METABLOCKS_PER_SCREEN ], x, y, PIXELS_ACROSS_METABLOCK, PIXELS_ACROSS_METABLOCK, ix, iy );                      

        y += PIXELS_ACROSS_METABLOCK;
		
		if( y >= h )
		    {
			y -= h;
			}
			
		index	+= layerWidth;
		}
	}

    /**
     * Copies the visible 224 by 224 pixels of the wrapping buffer to the screen at
     * convertXToBuild(0), convertYToBuild(0). The view starts at (camera mod w, camera mod h), so
     * it splits into up to four pieces: from that point to the buffer's right and bottom edges,
     * then the wrapped left columns, bottom rows and corner. Each piece is clipped, and the whole
     * image is drawn offset so the wanted part lands inside the clip.
     */
    void            Map_DumpBackBuffer( )
        {
        int             w       = backBuffer.getWidth( );
        int             h       = backBuffer.getHeight( );
		int             x   = game.convertCoordToBuild( mapX );
        int             y   = game.convertCoordToBuild( mapY );

        int             scrw    = ( screenBlockW - 1 ) * PIXELS_ACROSS_METABLOCK;
        int             scrh    = ( screenBlockH - 1 ) * PIXELS_ACROSS_METABLOCK;

        int             scrx    = game.convertXToBuild( 0 );
        int             scry    = game.convertYToBuild( 0 );
        
        x %= w;
        y %= h;

        
        int             x0, y0, w0, h0;

        x0      = 0;
        y0      = 0;
        w0      = w - x;
        h0      = h - y;

        int             x1, y1, w1, h1;

        // Example: w 256 and x 100 give w0 = 156 and a wrapped piece of 224 - 156 = 68 placed
        // right after it.
        x1      = w0;
        y1      = y0;
        w1      = scrw - w0;
        h1      = h0;
        
        int             x2, y2, w2, h2;

        x2      = w0;
        y2      = h0;
        w2      = w1;
        h2      = scrh - h0;
        
        int             x3, y3, w3, h3;
        
        x3      = 0;
        y3      = y2;
        w3      = w0;
        h3      = h2;
        
		// Don't draw over the HUD
		
		if( y0 + scry + h0 > game.hudY ) 
		    {
			// Trims the piece at the HUD top. Pieces 0 and 1 share a top and pieces 2 and 3 lie
			// below them, so once a piece is fully hidden every later one is too, and the method
			// returns.
			h0 = game.hudY - ( y0 + scry );
			
			if( h0 <= 0 )
			    {
				return;
				}
			}
			
        game.currentDrawGraphics.setClip( x0 + scrx, y0 + scry, w0, h0 );
        // Drawing the image at (-x, -y) from the screen origin puts buffer pixel (x, y) at the
        // clip's corner.
        game.currentDrawGraphics.drawImage( backBuffer, -x + scrx, -y + scry, 0 );
        
		if( y1 + scry + h1 > game.hudY ) 
		    {
			h1 = game.hudY - ( y1 + scry );
			if( h1 <= 0 )
			    {
				return;
				}
			}

        game.currentDrawGraphics.setClip( x1 + scrx, y1 + scry, w1, h1 );
	    // Buffer column 0 is placed at w0, right after piece 0.
	    game.currentDrawGraphics.drawImage( backBuffer, w0 + scrx, -y + scry, 0 );

		if( y2 + scry + h2 > game.hudY ) 
		    {
			h2 = game.hudY - ( y2 + scry );
			if( h2 <= 0 )
			    {
				return;
				}
			}

		game.currentDrawGraphics.setClip( x2 + scrx, y2 + scry, w2, h2 );
        game.currentDrawGraphics.drawImage( backBuffer, w0 + scrx, h0 + scry, 0 );

		if( y3 + scry + h3 > game.hudY ) 
		    {
			h3 = game.hudY - ( y3 + scry );
			if( h3 <= 0 )
			    {
				return;
				}
			}

		game.currentDrawGraphics.setClip( x3 + scrx, y3 + scry, w3, h3 );
        game.currentDrawGraphics.drawImage( backBuffer, -x + scrx, h0 + scry, 0 );

        game.Renderer_SetClipFullScreen();
        }
        
    /**
     * Blacks out the map area from the top of the screen down to the HUD.
     */
    void             Map_RenderBackground( )
        {
		game.Renderer_FillRectVirtual( 0, 0, screenBlockW * blockVirtualWidth, game.hudYVirtual, 0x0 );
        }

    /**
     * Works out each drawn layer's scroll position into layerX and layerY from the camera and the
     * layer's scroll kind. NOP and RASTER_00 follow the camera, HALF_LR moves X at half speed, and
     * the OPTION kinds scale X, Y or both by this layer's content extent over layer 0's. Empty
     * layers sit at 0, 0.
     */
    void			Map_GetLayerXY( )
	    {
		int         		layerNumber;
		int 				Size, Scroll, Width, Height;
		
		int         		grW, grH;		 
	
		for( layerNumber = 0 ; layerNumber < NUM_LAYERS_TO_DRAW ; layerNumber++ )
			{
			Size = layerSize[ layerNumber ];
		
			Scroll	 = layerScroll[ layerNumber ];
		
			Width    = layerWidth[ layerNumber ];
			Height   = layerHeight[ layerNumber ];
			grW      = layerBlockRight[ layerNumber ] - 1;
			grH		 = layerBlockBottom[ layerNumber ];	  
		
			int                 x                           = 0;
			int                 y                           = 0;
			
			if( Size != 0 )
				{
				x			= mapX;
				y			= mapY;
				
				switch( Scroll )
					{
					case ROL_KIND_NOP: 
					case ROL_KIND_RASTER_00:
						if(   layerNumber    == 2 
							&& ! game.isSave 
							&& ! game.isWarp 
							&&   layerScroll[ 0 ] != ROL_KIND_NOP )

							{
							x = 0;
							y = 0;
							}
						break;    // NOT SCROLLING
				
					case ROL_KIND_HALF_LR: x >>= 1; break;   // Half x scroll 
				
					// Full Y Scrolling
				
					case ROL_KIND_OPTION_LR: x = ( x * grW ) / layerBlockRight [ 0 ]; break;  
					// Example: grH 19 against a layer 0 bottom extent of 40 moves the layer 19/40
					// as far as the camera.
					case ROL_KIND_OPTION_UD: y = ( y * grH ) / layerBlockBottom[ 0 ]; break;
					case ROL_KIND_OPTION_LRUD: 
						x = ( x * grW ) / layerBlockRight [ 0 ]; 
						y = ( y * grH ) / layerBlockBottom[ 0 ]; 
						break;
					}
			
				// Same one-screen-high and 8-block-wide rules as Map_RenderLayer, with the stage 7
				// area 0xc offset from Map_Update.
				if( Height == 8 && screenBlockH == 8 )
					{
					y = 0;	// Room is one screen high, always draw from the top

					if( game.areaNumber == 0xc && game.stageNumber == 7 )
						y	= -charVirtualWidth;
					}

				if( Width == 8 )
					{
					x    = theApp.limit( x, 0, blockVirtualWidth );
					}
				}

				
			layerX[layerNumber]     = x;
			layerY[layerNumber]     = y;
			}
	    }
	}
