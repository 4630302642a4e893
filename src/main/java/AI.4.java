/**
 * Drives the game's non-player objects. It loads enemy and item data and sprites once per game,
 * resets and respawns objects for each area, and spawns effects such as splats, blood drops,
 * flames and small bats. Every object lives in the shared AI_Vars int array and is addressed by a
 * base offset plus a field index; AI_SetValue writes those fields and AI_Destroy zeroes the slot.
 * AI_OpenGame must run before AI_OpenArea and before any move-state lookup, because it loads
 * AI_Moves and fills AI_ScriptIndexes. AI_CloseGame later drops the spec tables.
 */
class AI implements Runnable
{
	GameClass game;
	Map map;
	SorrowMIDlet theApp;
	int littleNumberSprite;
	int littleNumberWidth;
	int littleNumberHeight;
	
	byte eventActive;

	/**
	 * Flat storage for all live objects. Each object is a base offset into this array, and its
	 * fields sit at base plus a small index; for example, AI_CreateLittleBat puts the horizontal
	 * speed at offset 6.
	 */
	int[] AI_Vars = new int[1200];
	int AI_Index;
	boolean AI_GraphicsLoaded;
	short[] enemySpec;
	char[] Enemy_Filenames;
	short[] enemyFilenameIndexes;
	/**
	 * Start offset in AI_Moves of each of the 71 move scripts, filled once by AI_OpenGame.
	 */
	int[] AI_ScriptIndexes = new int[71];

	boolean shopdebounce, shopActive;
	long timeSinceShop;
	short[] buyList;

	short[] pickupItemSpec;
	short[] useItemSpec, weaponItemSpec, equipItemSpec, accessoryItemSpec;

	final static int DRYAD_WALK_ANIM = 3;
	final static int DRYAD_TIME_BETWEEN_ATTACKS = 10;

	final static int MANTICORE_WALK_OFFSET = 0;
	final static int MANTICORE_WALK_FRAMES = 2;
	final static int MANTICORE_WALK_ANIM = 2;
	final static int MANTICORE_ATTACK_OFFSET = 2;
	final static int MANTICORE_ATTACK_FRAMES = 1;
	final static int MANTICORE_ATTACK_ANIM = 3;
	final static int MANTICORE_DX = 4;
	final static int MANTICORE_TIME_BETWEEN_ATTACKS = 5;

	final static int KILLERFISH_DX = 12;
	final static int KILLERFISH_SWIM_OFFSET = 0;
	final static int KILLERFISH_SWIM_FRAMES = 2;
	final static int KILLERFISH_SWIM_ANIM = 1;
	final static int KILLERFISH_ATTACK_OFFSET = 0;
	final static int KILLERFISH_ATTACK_FRAMES = 2;
	final static int KILLERFISH_ATTACK_ANIM = 1;

	final static int SKULLARCHER_WALK_OFFSET = 0;
	final static int SKULLARCHER_WALK_FRAMES = 3;
	final static int SKULLARCHER_WALK_ANIM = 2;
	final static int SKULLARCHER_ATTACK_OFFSET = 3;
	final static int SKULLARCHER_ATTACK_FRAMES = 1;
	final static int SKULLARCHER_ATTACK_ANIM = 3;
	final static int SKULLARCHER_TIME_BETWEEN_ATTACKS = 10;

	final static int ZOMBIE_SPAWN_OFFSET = 0;
	final static int ZOMBIE_SPAWN_FRAMES = 1;
	final static int ZOMBIE_WALK1_OFFSET = 2;
	final static int ZOMBIE_WALK1_FRAMES = 2;
	final static int ZOMBIE_WALK2_OFFSET = 4;
	final static int ZOMBIE_WALK2_FRAMES = 2;
	final static int ZOMBIE_DESTROY_OFFSET = 0;
	final static int ZOMBIE_DESTROY_FRAMES = 1;
	final static int ZOMBIE_SPAWN_TIME = 3;
	final static int ZOMBIE_WALK_ANIM = 3;
	final static int ZOMBIE_DX = 4;
	final static int ZOMBIE_ACTIVE_TIME = 16;
	final static int ZOMBIE_SPAWN_FREQUENCY = 5;
	final static int ZOMBIE_SPAWN_DISTANCE = 5;

	final static int CATOBLEPAS_WALK_OFFSET = 0;
	final static int CATOBLEPAS_WALK_FRAMES = 3;
	final static int CATOBLEPAS_WALK_ANIM = 2;
	final static int CATOBLEPAS_ATTACK_OFFSET = 4;
	final static int CATOBLEPAS_ATTACK_FRAMES = 1;
	final static int CATOBLEPAS_ATTACK_ANIM = 5;
	final static int CATOBLEPAS_TIME_BETWEEN_ATTACKS = 10;
	final static int CATOBLEPAS_FREEZE_TIME = 4;
	final static int CATOBLEPAS_ATTACK_TIME = 3;
	final static int CATOBLEPAS_DX = 4;
	final static int BLOOD_TIME = 10;

	final static int WORM_WALK_OFFSET = 0;
	final static int WORM_BODY_OFFSET = 1;
	final static int WORM_WALK_FRAMES = 1;
	final static int WORM_WALK_ANIM = 2;
	final static int WORM_DX = 4;

	final static int DEADRIDER_WALK_OFFSET = 0;
	final static int DEADRIDER_WALK_FRAMES = 3;
	final static int DEADRIDER_WALK_ANIM = 1;
	final static int DEADRIDER_DX = 36;

	final static int COCKATRICE_WALK_OFFSET = 0;
	final static int COCKATRICE_WALK_FRAMES = 2;
	final static int COCKATRICE_WALK_ANIM = 2;
	final static int COCKATRICE_DX = 6;
	final static int COCKATRICE_FREEZE_TIME = 4;
	final static int COCKATRICE_ATTACK_TIME = 3;
	final static int COCKATRICE_TIME_BETWEEN_ATTACKS = 10;

	final static int AXEARMOUR_WALK_OFFSET = 0;
	final static int AXEARMOUR_WALK_FRAMES = 3;
	final static int AXEARMOUR_THROWAXE_OFFSET = 3;
	final static int AXEARMOUR_THROWAXE_FRAMES = 1;
	final static int AXEARMOUR_WALK_ANIM = 2;
	final static int AXEARMOUR_THROWAXE_ANIM = 2;
	final static int AXEARMOUR_DX = 4;
	final static int AXEARMOUR_THROW_TIME = 8;

	final static int CREAKINGSKULL_WALK_OFFSET = 0;
	final static int CREAKINGSKULL_WALK_FRAMES = 1;
	final static int CREAKINGSKULL_DX = 1;
	final static int CREAKINGSKULL_ATTACK_TIME = 16;
	final static int CREAKINGSKULL_FREEZE_TIME = 8;

	final static int UNE_GROW_OFFSET = 0;
	final static int UNE_GROW_FRAMES = 2;
	final static int UNE_GROW_ANIM = 2;
	final static int UNE_STAND_OFFSET = 2;
	final static int UNE_STAND_FRAMES = 2;
	final static int UNE_STAND_ANIM = 2;
	final static int UNE_ATTACK_OFFSET = 4;
	final static int UNE_ATTACK_FRAMES = 1;
	final static int UNE_ATTACK_ANIM = 3;
	final static int UNE_ATTACK_TIME = 12;

	final static int BONEPILLAR_STAND_OFFSET = 0;
	final static int BONEPILLAR_STAND_FRAMES = 1;
	final static int BONEPILLAR_STAND_ANIM = 1;
	final static int BONEPILLAR_ATTACK_OFFSET = 1;
	final static int BONEPILLAR_ATTACK_FRAMES = 1;
	final static int BONEPILLAR_ATTACK_ANIM = 3;
	final static int BONEPILLAR_ATTACK_TIME = 6;

	final static int SOUL_SPEED = 32;
	final static int BONE_DY = -50;
	final static int BONE_DX = 12;
	final static int SPEAR_DY = -20;
	final static int SPEAR_DX = 48;
	final static int BAT_SPEED = 18;
	final static int UNEBLOB_DY = -40;
	final static int UNEBLOB_DX = 24;
	final static int AXE_DY = -60;
	final static int AXE_DX = 32;
	final static int AXE_ACCEL = 100;
	final static int MEDUSA_DY = 1;
	final static int MEDUSA_DX = 16;
	final static int MEDUSA_DY_SPEED = 26;
	final static int LITTLEBAT_SPAWN_TIME = 4;
	final static int BLAST_SPEED = 10;
	final static int FLAMEBREATH_DX = 24;
	final static int SPIRAL_BLAST_ANGLE_SPEED = 2;
	final static int SPIRAL_BLAST_OUT_SPEED = 30;
	final static int GRAHAM_WEAPON1_FIRE_TIME = 10;
	final static int BEAM_ON_TIME = 1;
	final static int LIGHTNING_TIME = 2;

	byte[] AI_Moves;
	final static byte[] Item_SpritesAcrossAndDown = { 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 8, 4, 8, 8, 8, 3, 20, 1, 9, 1 };
	byte[] Enemy_SpritesAcrossAndDown;

	final static short DEV_ENMSET = 10;
	final static short DEV_ELEVATOR = 23;
	final static short DEV_EVENT = 32;

	final static short BOSS_DRACULA = 0;
	final static short BOSS_DEATH = 1;
	final static short BOSS_BELMONDO = 2;
	final static short BOSS_BALOR = 3;
	final static short BOSS_CHAOS = 4;
	final static short BOSS_SKULL = 5;
	final static short BOSS_MANEATER = 6;
	final static byte bosses[] = {'S', 'm', 'R', '_', '8', '/', 'i'};
	
	final static int NUM_AIS_PER_LEVEL = 30;
	byte[] AI_SpawnInfo = new byte[90], AI_Spawned;
	int numSpawnCoords;
	byte[] AI_Positions;
	int AI_PositionsSize, AI_PositionIndex, AI_PositionCurrentIndex;
	int currentAINum;
	final static int ROOM_OBJECT_X = 0;
	final static int ROOM_OBJECT_Y = 1;
	final static int ROOM_OBJECT_SETKIND = 2;
	final static int ROOM_OBJECT_KIND = 3;
	final static int ROOM_OBJECT_PARAM0_HI = 4;
	final static int ROOM_OBJECT_PARAM0_LO = 5;
	final static int ROOM_OBJECT_PARAM1_HI = 6;
	final static int ROOM_OBJECT_PARAM1_LO = 7;

	final static int ROOM_PICKUP_NUMBER = 6;
	
	/**
	 * Byte size of one room-object record; the ROOM_OBJECT_ constants above are field offsets
	 * inside such a record.
	 */
	final static int ROOM_OBJECT_SIZE = 8;

	final static short ESET_KIND_NONE = 0x0;
	final static short ESET_KIND_ENEMY = 0x1;
	final static short ESET_KIND_SHIKAKE = 0x2;
	final static short ESET_KIND_CANDLE = 0x3;
	final static short ESET_KIND_ITEM = 0x4;
	final static short ESET_KIND_ITEM2 = 0x5;
	final static short ESET_KIND_ITEM3 = 0x6;

	int AI_SpawnWithTime;
	int aiSpawnTimer;
	final static int FRAMES_BETWEEN_AIS = 30;
	int AI_LittleBatLayer = 0;
	int AI_LittleBatTimer;
	final static int TIME_BETWEEN_LITTLEBATS = 30;
	final static int LITTLEBAT_LO_DX = 400;
	final static int LITTLEBAT_HI_DX = 1200;
	final static int LITTLEBAT_ANIM = 3;
	short[] AI_SpriteNumbers = new short[167];
	short[] AI_SpriteNumbersBlink = new short[167];
	/**
	 * Equals 32768, the 0x8000 bit that AI_OpenArea tests in AI_SpriteNumbers to decide whether a
	 * sprite's width survives into the next area.
	 */
	final static int AI_SPRITE_PERMANENT = 256 << 7;
	final static int AI_SPRITE_PERMANENT_INVERSE = 32767;
	final static int AI_SPRITE_FLIPX = 1;
	int[] AI_VirtualSpriteHeights = new int[167];
	int[] AI_VirtualSpriteWidths = new int[167];

	short[] Item_SpriteNumbers = new short[10];
	int[] Item_SpriteVirtualHeights = new int[10];
	int[] Item_SpriteVirtualWidths = new int[10];

	final static int AI_SPLAT_MAX_TIME = 45;
	final static int AI_SPLAT_SPEED = 200;

	boolean AI_CloseGame()
	{
		// Releases the spec tables and buy list loaded by AI_OpenGame and always returns true;
		// AI_Moves and the sprite tables are kept.
		useItemSpec = null;
		weaponItemSpec = null;
		equipItemSpec = null;
		accessoryItemSpec = null;
		pickupItemSpec = null;
		enemySpec = null;
		buyList = null;
		return true;
	}

	void AI_UpdateSplat(int object)
	{
		// The offset-5 value drops by AI_SPLAT_SPEED on every call, and the object is removed once
		// its offset-8 value is above AI_SPLAT_MAX_TIME, that is 46 or more.
		AI_Vars[object + 5] -= AI_SPLAT_SPEED;
		if (AI_Vars[object + 8] > AI_SPLAT_MAX_TIME)
		{
			AI_Destroy(object);
		}
	}

	void AI_Destroy(int object)
	{
		// Clearing a slot whose type value is 'S' also sets the global draculaDead flag before the
		// type is zeroed.
		if (AI_Vars[object + 0] == 'S')
		{
			GameClass.draculaDead = 1;
		}
		// Zeroing offsets 0 and 12 frees the slot; all other fields keep their old values until
		// the slot is reused.
		AI_Vars[object + 0] = 0;
		AI_Vars[object + 12] = 0;
	}

	int AI_SetValue(int object, int value, int index)
	{
		// Stores the value in the object's field and returns it, so callers can set and use a
		// value in one expression.
		AI_Vars[object + index] = value;
		return AI_Vars[object + index];
	}

	void AI_CreateSplat(int x, int y, int w, int h, int dy, boolean isBlood)
	{
		// y moves up by a quarter of h twice, so the splat appears at y - h/4 and the follow-up
		// effect at y - h/2; for y = 200 and h = 40 these are 190 and 180.
		y -= (h >> 2);
		int object = AI_Create(131, x, y, 128);
		// If the splat cannot be created, no sound and no secondary effect are produced.
		if (object < 0) { return; }
		AI_SetValue(object, dy, 2);
		// Alternates between effect 2 and effect 3 according to the parity of the frame counter.
		theApp.startSFX(2 + (game.frameCounter & 1));
		y -= (h >> 2);
		if (isBlood)
		{
			AI_CreateBloodDrop(x, y);
			object = 138;
		}
		else
		{
			object = 140;
		}
		// Creates type 138 for blood, after a separate blood drop, or type 140 otherwise; the slot
		// this returns is not checked.
		object = AI_Create(object, x, y, 141);
	}

	void AI_CreateBloodDrop(int x, int y)
	{
		int object = AI_Create(139, x, y, 13);
		if (object >= 0)
		{
			// Offset 7 gets a negative value at least 1000 in size, and offset 6 a value spread
			// around zero within about 1700 either way, so each drop differs.
			AI_SetValue(object, -((theApp.randomNumberLimit(1000)) + 1000), 7);
			AI_SetValue(object, (theApp.randomNumberLimit(3400)) - 1700, 6);
		}
	}

	void AI_CreateFlame(int other, int x, int y)
	{
		int flameSize = AI_VirtualSpriteWidths[132];
		int width = AI_VirtualSpriteWidths[other];
		int height = AI_VirtualSpriteHeights[other];
		int flameheight = AI_VirtualSpriteHeights[132];
		// Integer division gives one flame per whole flame-sized tile. A 100 by 50 object with
		// 20-wide flames gets 5 * 2 = 10 flames, and an object smaller than one flame in either
		// direction gets none.
		int numFlames = (width / flameSize) * (height / flameSize);

		// The spreading range is the object's size minus one flame, clamped to at least 1 so the
		// random range stays positive even when the object is no bigger than a flame.
		width = theApp.limit(width - flameSize, 1, Integer.MAX_VALUE);
		height = theApp.limit(height - flameSize, 1, Integer.MAX_VALUE);
		while (numFlames > 0)
		{
			AI_Create(132, x + theApp.randomNumberLimit(width), y + theApp.randomNumberLimit(height) + flameheight, 141);
			--numFlames;
		}
	}

	int AI_IsOffScreen(int x, int y, int w, int h)
	{
		int sw = map.mapVirtualWidthVisible;
		int sh = map.mapVirtualHeightVisible;
		int sx = map.mapX;
		int sy = map.mapY;

		// x is taken as the horizontal centre and y as the bottom edge, so the box is first
		// shifted to its top-left corner.
		x -= (w >> 1);
		y -= h;

		// Returns 1 only when the box lies wholly outside the visible map rectangle; a box that
		// touches an edge counts as on screen. With mapX 0 and width 100, a 20-wide box centred at
		// 110 spans 100 to 120 and still returns 0.
		if (x + w < sx) { return 1; }
		if (x > sx + sw) { return 1; }

		if (y + h < sy) { return 1; }
		if (y > sy + sh) { return 1; }

		return 0;
	}

	void AI_CreateLittleBat() 
	{
		int dy = GameClass.V_H;
		int x = map.mapX + map.charVirtualWidth;
		// Speed is LITTLEBAT_LO_DX plus a random part drawn from the 800 gap between the low and
		// high limits.
		int dx = LITTLEBAT_LO_DX + theApp.randomNumberLimit(LITTLEBAT_HI_DX - LITTLEBAT_LO_DX);
		// About half the time the bat starts near the opposite side instead and flies with its
		// speed negated.
		if (theApp.randomNumber256() > 128)
		{
			x = map.mapX + 65536 - (map.charVirtualWidth << 1);
			dx = -dx;
		}
		int y = map.mapY;
		// The vertical start lies between a quarter and a half of V_H below mapY.
		y += theApp.randomNumberLimit(dy >> 2);
		y += (dy >> 2);
		int newAI = AI_Create(164, x, y, 0);
		if (newAI >= 0)
		{
			// Offset 6 holds the horizontal speed chosen above.
			AI_SetValue(newAI, dx, 6);
		}
	}

	void AI_OpenGame()
	{
		int i;
		int index = 0;

		buyList = new short[60];
		// All 60 buy-list entries start as 0xff.
		theApp.fillShortArray(buyList, (short) 0xff);
		timeSinceShop = -(1000 * 2000);

		// The probe call packs two counts into one int: the high 16 bits size the character buffer
		// and the low 16 bits give the number of strings, and one extra index slot is allocated.
		int size = game.Game_LoadStringArray("monnames", null, null, true);
		int numb = size >> 16;
		size &= 0xffff;
		enemyFilenameIndexes = new short[size + 1];
		Enemy_Filenames = new char[numb];
		game.Game_LoadStringArray("monnames", enemyFilenameIndexes, Enemy_Filenames, false);

		GameClass.theApp.addResourceDirectory("");
		String fileBase = "aimoves.bin";
		 
		// Each file is read twice: a probe call with a null buffer and true returns its byte
		// length, then the second call fills the buffer.
		AI_Moves = new byte[theApp.fileLoad(null, fileBase, null, true, 0, 0)];
		theApp.fileLoad(null, fileBase, AI_Moves, false, 0, 0);

		fileBase = "aisprsize.bin";
		Enemy_SpritesAcrossAndDown = new byte[theApp.fileLoad(null, fileBase, null, true, 0, 0)];
		theApp.fileLoad(null, fileBase, Enemy_SpritesAcrossAndDown, false, 0, 0);

		GameClass.theApp.addResourceDirectory("");
		fileBase = "espec.bin";

		enemySpec = new short[theApp.fileLoad("sp", fileBase, null, true, 0, 0)];
		theApp.fileLoadShort("sp", fileBase, enemySpec, false, 0, 0);

		fileBase = "uspec.bin";
		// The byte length is halved because the data is read as 16-bit values.
		useItemSpec = new short[theApp.fileLoad("sp", fileBase, null, true, 0, 0) >> 1];
		theApp.fileLoadShort("sp", fileBase, useItemSpec, false, 0, 0);

		fileBase = "wspec.bin";
		weaponItemSpec = new short[theApp.fileLoad("sp", fileBase, null, true, 0, 0) >> 1];
		theApp.fileLoadShort("sp", fileBase, weaponItemSpec, false, 0, 0);

		fileBase = "qspec.bin";
		equipItemSpec = new short[theApp.fileLoad("sp", fileBase, null, true, 0, 0) >> 1];
		theApp.fileLoadShort("sp", fileBase, equipItemSpec, false, 0, 0);

		fileBase = "aspec.bin";
		accessoryItemSpec = new short[theApp.fileLoad("sp", fileBase, null, true, 0, 0) >> 1];
		theApp.fileLoadShort("sp", fileBase, accessoryItemSpec, false, 0, 0);

		fileBase = "pspec.bin";
		pickupItemSpec = new short[theApp.fileLoad("sp", fileBase, null, true, 0, 0) >> 1];
		theApp.fileLoadShort("sp", fileBase, pickupItemSpec, false, 0, 0);

		AI_LoadSprite(9, 0, AI_SPRITE_PERMANENT);
		AI_LoadSprite(7, 0, AI_SPRITE_PERMANENT);
		AI_LoadSprite(8, 0, AI_SPRITE_PERMANENT);
		AI_LoadSprite(5, 0, AI_SPRITE_PERMANENT);
		AI_LoadSprite(1, 0, AI_SPRITE_PERMANENT);
		AI_LoadSprite(6, 0, AI_SPRITE_PERMANENT);

		/* share sprites */
		for (i = 2; i <= 4; ++i)
		{
			// Item sprite slots 2 to 4 reuse slot 1's sprite number and virtual size instead of
			// loading their own.
			Item_SpriteVirtualWidths[i] = Item_SpriteVirtualWidths[1];
			Item_SpriteVirtualHeights[i] = Item_SpriteVirtualHeights[1];
			Item_SpriteNumbers[i] = Item_SpriteNumbers[1];
		}

		AI_LoadSprite(0, 147, AI_SPRITE_PERMANENT);

		AI_LoadSprite(0, 132, AI_SPRITE_PERMANENT);
		AI_LoadSprite(13, 138, AI_SPRITE_PERMANENT);

		AI_LoadSprite(0, 164, AI_SPRITE_PERMANENT);

		AI_LoadSprite(13, 158, AI_SPRITE_PERMANENT);
		AI_LoadSprite(0, 142, AI_SPRITE_PERMANENT);

		AI_LoadSprite(0, 140, AI_SPRITE_PERMANENT);
		AI_LoadSprite(13, 139, AI_SPRITE_PERMANENT);
		AI_LoadSprite(0, 141, AI_SPRITE_PERMANENT);

		GameClass.theApp.addResourceDirectory("");
		littleNumberSprite = game.RFM_ILoad(SorrowMIDlet.MONSTER_ARCHIVE, 0, "litnum");
		littleNumberWidth = game.Renderer_GetSpriteWidth(littleNumberSprite) / 10;
		littleNumberHeight = game.Renderer_GetSpriteWidth(littleNumberSprite);

		/* each move script ends with a pair of 127 bytes */
		for (i = 0; i < 71; ++i)
		{
			// Walks AI_Moves once, recording where each script starts and skipping its two-byte
			// 127,127 end marker; for bytes 4,9,127,127,6,127,127 the first two starts are 0 and
			// 4. The file must hold at least 71 terminated scripts, or the scan runs past the
			// array.
			AI_ScriptIndexes[i] = index;
			while (!((AI_Moves[index + 0] == 127) && (AI_Moves[index + 1] == 127)))
			{
				++index;
			}
			index += 2;
		}
	}

	boolean AI_OpenArea()
	{
		AI_GraphicsLoaded = false;
		AI_Index = 0;
		eventActive = 0;
		shopdebounce = false;
		shopActive = false;
		GameClass.theApp.addResourceDirectory("");

		// Picks the small-bat layer from the layerScroll values: {3,5,0} gives 1 and {3,3,0} gives
		// 2. Any set where layers 0 and 2 match, such as {0,3,0}, ends as 0 through the check
		// below.
		if (map.layerScroll[2] == 0 && (map.layerScroll[1] != map.layerScroll[0]))
		{
			AI_LittleBatLayer = 1;
		}
		else if ((map.layerScroll[2] == 0) && (map.layerScroll[1] == map.layerScroll[0]))
		{
			AI_LittleBatLayer = 2;
		}
		else
		{
			AI_LittleBatLayer = 0;
		}

		if (map.layerScroll[0] == map.layerScroll[2])
		{
			AI_LittleBatLayer = 0;
		}

		AI_LittleBatTimer = TIME_BETWEEN_LITTLEBATS;
		aiSpawnTimer = FRAMES_BETWEEN_AIS;

		for (int j = 0; j < 167; j++)
		{
			// Sprites without the AI_SPRITE_PERMANENT bit have their widths cleared; the permanent
			// ones loaded in AI_OpenGame keep theirs.
			if (!((AI_SpriteNumbers[j] & 0x8000) != 0))
			{
				AI_VirtualSpriteWidths[j] = 0;
			}
		}

		// Existing objects are removed before the new area's objects are set up and loaded, and
		// exits are blocked only after that.
		AI_DestroyAll();
		AI_SetupAndLoadAis();
		map.Map_BlockExits();
		theApp.garbageCollect();
		return true;
	}
	
	/**
	 * Searches forward from moveNum for a 127 byte followed by index and returns the position just
	 * after that pair, or -1 on reaching the 127,127 end marker. For bytes 5,127,2,9 starting at m
	 * with index 2, it returns m + 3. An index of 127 is never found, because that pair is read as
	 * the end marker first.
	 */
	int AI_FindMoveState(byte[] array, short index, int moveNum)
	{
		while (!((array[moveNum + 1] == 127) && (array[moveNum + 0] == 127)))
		{
			if (array[moveNum + 1] == index)
			{
				if (array[moveNum + 0] == 127)
				{
					return moveNum + 2;
				}
			}
			++moveNum;
		}
		return -1;
	}	
}
