/**
 * Holds the player's fields, tuning constants and lifecycle steps, plus one enemy helper that
 * spawns a money drop scaled by player level. The calls have to come in order: Player_initClass
 * wires in the game, map and app references, then Player_OpenGame sets up inventory, level and
 * graphics. After that, Player_OpenArea places the player each time an area opens. Player_OpenArea
 * takes the start position from the map centre, from the level-transition fields on GameClass, or
 * from loaded values, snaps it to a floor and resets the player. playerState is a bit set built
 * from FLOOR, AIR, WATER and the other single-bit flags, and the PLAYERSTATE constants are fixed
 * combinations of them.
 */
class AI
	implements Runnable
{
	/**
	 * These three references are empty until Player_initClass copies them from GameClass, and
	 * Player_OpenGame, Player_LoadGraphics and Player_OpenArea all go through them.
	 */
	GameClass game;
	Map map;
	SorrowMIDlet theApp;

	/**
	 * Spawns a money drop through AI_Create, choosing its type number from the static playerLevel
	 * and the equipped accessory.
	 */
	void AI_CreateMoney(int x, int y)
	{
		int val;
		// The level bands are below 5, then 5 to 9, then 10 and up. For example, level 7 gives
		// 136.
		if(playerLevel < 5)
		{
			val = 135;
		}
		else
		{
			if(playerLevel < 10)
			{
				val = 136;
			}
			else
			{
				val = 138;
			}
		}
		// Wearing accessory number 127 raises the chosen value by 2, so level 7 gives 138 instead
		// of 136.
		if(playerAccessory == 127)
		{
			val += 2;
		}
		AI_Create(val,x,y,73);
	}
		/**
		 * Only the first Player_OpenArea call sees this as true and clears it. That first call
		 * takes the new-game or loaded-game placement, and every later call uses the
		 * level-transition placement.
		 */
		boolean newGame = true;
	static final short[] bulletSoulInfo = {
		0, (short)-28652, (short)-24822, (short)29455, 0, (short)29716, (short)30474, 0, 
		0, (short)30730, 0, 0, 0, (short)-28391, (short)-28140, 0, 
		(short)31503, 0, (short)31754, 0, 0, 0, (short)-32738, 0, 
		(short)31774, 0, (short)-24024, 0, 0, (short)30991, 0, 0, 
		(short)31252, 0, (short)31764, (short)-24566, (short)-24556, 0, 0, 0, 
		0, 0, 0, 0, (short)31026, (short)-24290, (short)-28391, (short)30745, 
		(short)29736, 0, (short)-24476, 0, 0, 0, 0, 0, 
		0, (short)-24546
	};
			static final short G_SP_REV_MAX_DY = 525;
				static final short GUARDIAN_SOUL_MP_SPEED = 1;
				static final short C_FIRE_FREQUENCY = 1;
				static final short C_FIRE_ROTATE_SPEED = 27;
				static final short FIRE_DISTANCE = (short)2000;
				static final short FIRE_NUMBER = 13;
				static final short FIRE_FREQUENCY = 1;
				static final short F_SHIELD_FREQUENCY = 1;
				static final short F_SHIELD_ROTATE_SPEED = 28;
			static final int SPIKE_DAMAGE = 100;
			static final int PLAYER_MP_RECOVERY_SPEED = 31;
			int debugCamera = 0;
			int nodie = 0;
			boolean playerOnFloor = false;
			boolean playerAttacking = false;
			static final int HIPPO_DAMAGE = 30;
			int hippogryphActive;
			static final int NORMAL_JUMP = 0;
			static final int DOUBLE_JUMP = 1;
			static final int HIPPO_JUMP = 2;
			static final int PLAYER_WATER_DY = -600;
			static final int PLAYER_WATER_DY_ACCEL = -60;
			static final int FLOOR = 1;
			static final int AIR = 2;
			static final int WATER = 4;
			static final int CROUCH = 8;
			static final int ATTACK = 16;
			static final int BAT = 32;
			static final int HIT = 64;
			static final int DEAD = 128;
			static final int BACKDASH = 256;
			static final int DROPDOWN = 512;
			static final int WARP = 1024;
			static final int STONE = 2048;
			static final int STAND = 4096;
			static final int SLIDE = 8192;
			/**
			 * Each composite equals the OR of its single-bit flags. For example, 4097 is
			 * STAND|FLOOR (4096+1), 8201 is SLIDE|CROUCH|FLOOR (8192+8+1) and 4353 is
			 * STAND|BACKDASH|FLOOR (4096+256+1).
			 */
			static final int PLAYERSTATE_ONFLOOR = 4097;
			static final int PLAYERSTATE_SLIDE = 8201;
			static final int PLAYERSTATE_CROUCHING = 9;
			static final int PLAYERSTATE_INWATER = 4;
			static final int PLAYERSTATE_WATERATTACK = 20;
			static final int PLAYERSTATE_BACKDASH = 4353;
			/**
			 * JUMPING is STAND|AIR (4096+2), while DROPDOWN is DROPDOWN|AIR (512+2) and leaves out
			 * STAND.
			 */
			static final int PLAYERSTATE_JUMPING = 4098;
			static final int PLAYERSTATE_DROPDOWN = 514;
			static final int PLAYERSTATE_WARPING = 1025;
			static final int PLAYERSTATE_BAT = 32;
			/**
			 * The stand, jump and crouch attacks add ATTACK (16) to their base states: 4113, 4114
			 * and 25 (CROUCH|ATTACK|FLOOR).
			 */
			static final int PLAYERSTATE_STANDATTACK = 4113;
			static final int PLAYERSTATE_JUMPATTACK = 4114;
			static final int PLAYERSTATE_CROUCHATTACK = 25;
			/**
			 * HIT is STAND|HIT (4096+64) with no FLOOR or AIR bit. STONE is STONE|FLOOR (2048+1).
			 */
			static final int PLAYERSTATE_HIT = 4160;
			static final int PLAYERSTATE_DEAD = 128;
			static final int PLAYERSTATE_STONE = 2049;
			static final int PLAYER_SCREEN_X = 32768;
			static final int PLAYER_SCREEN_Y = 49152;
			static final int MIN_BACKDASH_DISTANCE = 16000;
			static final int BACKDASH_SPEED = 3072;
			static final int CROUCH_TO_DROPDOWN_TIME = 9;
			/**
			 * These inventory arrays are allocated in Player_OpenGame, so they stay null until it
			 * has run.
			 */
			short[] Player_BulletSoulObjectNumbers;
			short[] Player_GuardianSoulObjectNumbers;
				int guardianSoulActive;
			int playerGuardianSoul;
			short[] Player_EnchantedSoulObjectNumbers;
			short[] Player_SkillSoulObjectNumbers;
			boolean gotBackDash;
			short[] Player_WeaponItemNumbers;
			short[] Player_EquipItemNumbers;
			short[] Player_AccessoryItemNumbers;
			short[] Player_UseItemNumbers;
			int playerExperience;
			int playerWeapon;
			int playerEquip;
			int playerAccessory;
			int playerBulletSoul;
			int playerEnchantedSoul;
			int playerhp;
			int playermaxhp;
			static final int MAX_PLAYER_HP = 999;
			static final int MAX_PLAYER_MP = 999;
			int attackedhp;
			int hithp;
			int playermp;
			int playermaxmp;
			int playerCurse;
			int playerPoison;
			int playerStone;
			int playerGold;
			boolean bulletSoulActive;
			static final int NEW_PLAYER_SIZE = 33;
			static final int OLD_PLAYER_SIZE = 37;
			static final int PLAYER_ARM_X_STANDING = 0;
			static final int PLAYER_ARM_Y_STANDING = -25;
			static final int PLAYER_ARM_X_WATER = 4;
			static final int PLAYER_ARM_Y_WATER = -31;
			static final int PLAYER_ARM_X_CROUCHING = 0;
			static final int PLAYER_ARM_Y_CROUCHING = -12;
			static final int PLAYER_ARM_X_JUMPING = 1;
			static final int PLAYER_ARM_Y_JUMPING = -25;
			static final int WEAPON_SPRITE_BULLET = 0;
			static final int WEAPON_SPRITE_LANCE = 1;
			static final int WEAPON_SPRITE_DAGGER = 2;
			static final int WEAPON_SPRITE_SHORTSWORD = 3;
			static final int WEAPON_SPRITE_LONGSWORD = 4;
			static final int WEAPON_SPRITE_TWOHANDEDSWORD = 5;
			static final int WEAPON_SPRITE_AXE = 6;
			static final int WEAPON_SPRITE_HAMMER = 7;
			static final int WEAPON_SPRITE_ARM = 8;
			static final int NUM_WEAPON_SPRITES = 9;
			static final int WEAPON_SPRITE_X = 0;
			static final int WEAPON_SPRITE_Y = 1;
			static final int WEAPON_SPRITE_W = 2;
			static final int WEAPON_SPRITE_H = 3;
			static final int WEAPON_SPRITE_PIVOTX = 4;
			static final int WEAPON_SPRITE_PIVOTY = 5;
			static final int NUM_WEAPON_SPRITE_VARS = 6;
			static final int WEAPON_STAGE_1 = 0;
			static final int WEAPON_STAGE_2 = 1;
			static final int WEAPON_STAGE_3 = 2;
			static final int WEAPON_STAGE_4 = 3;
			static final int NUM_WEAPON_STAGES = 4;
			int playerWeaponFrames;
			int weaponSprWidth;
			int weaponSprHeight;
			int playerWeaponStage;
			int playerWeaponWorldX;
			int playerWeaponWorldY;
			int playerWeaponWorldWidth;
			int playerWeaponWorldHeight;
			int playerWeaponX;
			int playerWeaponY;
			int playerWeaponScreenX;
			int playerWeaponScreenY;
			int playerWeaponPivotX;
			int playerWeaponPivotY;
			int playerWeaponW;
			int playerWeaponH;
			int playerArmX;
			int playerArmY;
			int playerArmScreenX;
			int playerArmScreenY;
			int playerArmPivotX;
			int playerArmPivotY;
			int playerArmPivotToHandX;
			int playerArmPivotToHandY;
			int playerArmW;
			int playerArmH;
			int playerToArmPivotX;
			int playerToArmPivotY;
			int weaponSprite;
			static final short ORIGINAL_WEAPON_SPRITE_WIDTH = 183;
			/**
			 * The values are measured against a weapon sheet 183 pixels wide, as
			 * ORIGINAL_WEAPON_SPRITE_WIDTH says. Player_OpenGame rewrites them in place to fit the
			 * width of the sheet actually loaded.
			 */
			short[] weaponSpriteOffsets = {
			0, 0, 4, 3, 0, 1, 0, 0, 4, 3, 0, 1, 0, 0, 4, 3, 0, 1, 0, 0, 
			4, 3, 0, 1, 4, 0, 31, 3, 0, 1, 4, 0, 31, 3, 0, 1, 4, 0, 
			31, 3, 0, 1, 4, 0, 31, 3, 0, 1, 123, 0, 20, 8, 0, 4, 123, 0, 
			20, 8, 0, 4, 123, 0, 20, 8, 0, 4, 123, 0, 20, 8, 0, 4, 
			87, 0, 14, 14, 14, 14, 101, 0, 7, 20, 4, 20, 109, 0, 14, 14, 
			0, 14, 123, 0, 20, 8, 0, 4, 0, 11, 17, 17, 17, 17, 17, 11, 
			8, 25, 4, 25, 0, 28, 17, 17, 0, 17, 32, 22, 25, 8, 0, 4, 
			35, 0, 22, 22, 22, 22, 57, 0, 8, 31, 4, 31, 65, 0, 22, 22, 
			0, 22, 0, 3, 31, 8, 0, 4, 127, 20, 17, 21, 20, 17, 144, 20, 
			13, 26, 4, 26, 151, 0, 21, 17, 0, 17, 157, 17, 26, 13, 0, 4, 
			77, 23, 18, 18, 18, 18, 95, 20, 12, 24, 6, 24, 108, 14, 19, 19, 
			0, 19, 127, 8, 24, 12, 0, 6, 25, 30, 10, 12, 10, 12, 37, 30, 
			6, 14, 3, 14, 44, 31, 10, 12, 0, 12, 56, 31, 12, 5, 0, 3
			};
			static final short[] armPivotToHandOffsets = {
			-8, -9, 0, -11, 8, -9, 8, 0
			};
			int playerWeaponAttackType;
			int playerWeaponInGameSprite;
			static final int ATT = 0;
			static final int DEF = 1;
			static final int STR = 2;
			static final int CON = 3;
			static final int INT = 4;
			static final int LCK = 5;
			static final int MAX_ATTR = 6;
				/**
				 * These static arrays are indexed by ATT through LCK (0 to 5), and MAX_ATTR gives
				 * their length of six.
				 */
				static short[] playerTotalAttr = new short[6];
				static short[] playerAddAttr = new short[6];
				static short[] playerSoulAttr = new short[6];
				static short[] playerBaseAttr = new short[6];
			static int playerNextExperience;
			static short playerLevel;
			byte playerJumpCount;
			boolean hippoJumpActive;
			boolean playerInWater;
			boolean lastPlayerInWater;
			static int playerMapStartX;
			static int playerMapStartY;
			static int playerMapX;
			static int playerMapY;
			static int playerLastMapY;
			static int playerLastMapX;
			static int playerMaxX;
			static int playerMaxY;
			static int playerMinX;
			static int playerMinY;
			static int playerSprVirtualWidth;
			static int playerSprVirtualHeight;
			static int playerIX;
			static int playerIY;
			static int playerFrame;
			static int playerSprFrame;
			static int playerFrameTimer;
			static int playerAttackTimer;
			static final int FRAMES_BETWEEN_ATTACKS = 4;
			static int playerFlipTimer;
			static int playerFlipTimerDirection;
			static final int FLIP_TIME = 2;
			int playerArmHeightStood;
			int playerArmHeightCrouch;
			int playerTimer;
			int playerDY;
			int playerDX;
			int playerDirection;
			static final int GRAVITY = 375;
			static final int PLAYER_MAX_GRAVITY = 2503;
			static final int PLAYER_RUN_SPEED = 1608;
			static final int SLIDE_SPEED = 3216;
			static final int MIN_SLIDE_SPEED = 229;
			static final int PLAYER_JUMP_SPEED = 3300;
			static final int PLAYER_DEAD_DY = 1100;
			static final int PLAYER_DEAD_DX = 366;
			int playerScreenX;
			int playerScreenY;
			int waterYOffset;
			/**
			 * Player_LoadGraphics fills these two slots with the handles of the "p1" and "p2"
			 * sheets.
			 */
			int[] playerSprite = new int[2];
			int playerDeadSprite;
			int playerDeadSpriteVirtualWidth;
			int playerDeadSpriteVirtualHeight;
			static final int PLAYER_CURSE_TIME = 120;
			static final int PLAYER_POISON_TIME = 120;
			static final int PLAYER_STONE_TIME = 120;
			/**
			 * Holds an OR of the flag bits above, usually one of the PLAYERSTATE combinations.
			 * Player_OpenGame and Player_OpenArea both start it at 4097, standing on the floor.
			 */
			int playerState;
			int requestedPlayerState;
			boolean playerHasHitSomething;
			static final int NUM_SPRITES_X = 4;
			static final int NUM_RUN_FRAMES = 8;
			static final int NUM_JUMPUP_FRAMES = 1;
			static final int NUM_JUMPDOWN_FRAMES = 1;
			static final int NUM_STAND_FRAMES = 2;
			static final int RUN_OFFSET = 0;
			static final int JUMPUP_OFFSET = 0;
			static final int JUMPDOWN_OFFSET = 1;
			static final int STAND_OFFSET = 2;
			static final int STAND_ATTACK_OFFSET = 4;
			static final int CROUCH_OFFSET = 5;
			static final int CROUCH_ATTACK_OFFSET = 6;
			static final int JUMP_ATTACK_OFFSET = 7;
			static final int BACKDASH_OFFSET = 8;
			static final int HIT_OFFSET = 8;
			static final int STONE_OFFSET = 9;
			static final int BAT_OFFSET = 10;
			static final int NUM_BAT_FRAMES = 4;
			static final int BAT_ANIM_SPEED = 2;
			static final int PLAYER_BAT_SPEED = 2000;
			static final int SLIDE_OFFSET = 14;
			static final int HIPPO_OFFSET = 15;
			static final int JUMPING_OFFSET = 4;
			static final int RUN_ANIM_SPEED = 2;
			static final int HIT_ANIM_SPEED = 16;
			static final int PLAYER_HIT_BY_SKELETON_DX = 2000;
			static final int PLAYER_HIT_DX = 0;
			static final int ATTACK_ANIM_SPEED = 1;
			static final int TIME_BETWEEN_HITS = 25;
			int hitTimer;
			static final int HEAD_CHAR = 0;
			static final int LEFT_CHAR = 1;
			static final int RIGHT_CHAR = 2;
			static final int RIGHT_FOOT_CHAR = 3;
			static final int LEFT_FOOT_CHAR = 4;
			static final int UNDERFOOT_CHAR = 5;
			static final int AT_FOOT_CHAR = 6;
			static final int DROPDOWN_CHAR = 7;
			static final int CENTRE_CHAR = 8;
			static final int HEAD_CHAR1 = 9;
			static final int NUM_COLLISION_CHARS = 10;
			/**
			 * Indexed by HEAD_CHAR through HEAD_CHAR1, so there are NUM_COLLISION_CHARS slots.
			 */
			byte[] playerCollisionChars = new byte[10];
			static final int PLAYER_BOB_SPEED = 27;
			static final int PLAYER_BOB_HEIGHT = 700;

	/**
	 * Has to run before Player_OpenGame, which calls theApp and game and, through graphics
	 * loading, depends on both.
	 */
	void Player_initClass(GameClass gameClass)
	{
		game = gameClass;
		theApp = GameClass.theApp;
		map = GameClass.map;
	}
	boolean Player_OpenGame()
	{
		// The array sizes set how many soul and item slots the inventory has.
		Player_BulletSoulObjectNumbers = new short[56];
		Player_GuardianSoulObjectNumbers = new short[25];
		Player_EnchantedSoulObjectNumbers = new short[36];
		Player_SkillSoulObjectNumbers = new short[7];
		Player_WeaponItemNumbers = new short[59];
		Player_EquipItemNumbers = new short[25];
		Player_AccessoryItemNumbers = new short[20];
		Player_UseItemNumbers = new short[25];
		// Every slot starts at 255. The first slot of the bullet, guardian and enchanted soul
		// lists is then set to 0, while the skill soul list stays all 255.
		theApp.fillShortArray(Player_BulletSoulObjectNumbers,(short)255);
		Player_BulletSoulObjectNumbers[0] = 0;
		theApp.fillShortArray(Player_GuardianSoulObjectNumbers,(short)255);
		Player_GuardianSoulObjectNumbers[0] = 0;
		theApp.fillShortArray(Player_EnchantedSoulObjectNumbers,(short)255);
		Player_EnchantedSoulObjectNumbers[0] = 0;
		theApp.fillShortArray(Player_SkillSoulObjectNumbers,(short)255);
		Player_ClearEquipment();
		// Items 25 and 84 are added before playerWeapon and playerEquip are set to those same
		// numbers, so the equipped pieces are also in the inventory.
		Player_AddItem(25,6);
		Player_AddItem(84,7);
		GameClass game = this.game;
		Player_AddItem(0,5);
		playerWeapon = 25;
		playerEquip = 84;
		playerAccessory = 254;
		GameClass gameRef1 = this.game;
		Player_SetLevel(0);
		// Graphics have to load before the scaling loop, because the loop divides by
		// weaponSprWidth, which Player_LoadGraphics sets.
		Player_LoadGraphics();
		// Scale the offsets from the original sprite width to the loaded one
		for(int i=0;i<weaponSpriteOffsets.length;i++)
		{
			// Multiplying before dividing keeps the integer precision. For example, with a
			// 122-pixel sheet an offset of 123 becomes 123*122/183 = 82.
			weaponSpriteOffsets[i] = (short)(weaponSpriteOffsets[i] * weaponSprWidth / 183);
		}
		guardianSoulActive = 0;
		// 4097 is STAND|FLOOR. Player_LevelUp runs last, after level 0 and the starting equipment
		// are in place.
		playerState = 4097;
		Player_LevelUp();
		return true;
	}
	void Player_LoadGraphics()
	{
		int flip = 1;
		new StringBuffer();
		SorrowMIDlet theAppRef = theApp;
		SorrowMIDlet theAppRef1 = theApp;
		theAppRef.addResourceDirectory("");
		int[] playerSprite = this.playerSprite;
		GameClass game = this.game;
		SorrowMIDlet theAppRef2 = theApp;
		playerSprite[0] = game.RFM_ILoad(SorrowMIDlet.PLAYER_ARCHIVE,0,"p1");
		int[] playerSpriteRef = this.playerSprite;
		GameClass gameRef1 = this.game;
		SorrowMIDlet theAppRef3 = theApp;
		playerSpriteRef[1] = gameRef1.RFM_ILoad(SorrowMIDlet.PLAYER_ARCHIVE,0,"p2");
		// The p1 sheet is four frames wide (NUM_SPRITES_X), so its virtual width is divided by 4
		// to get one frame. Its height is halved on the next lines.
		playerSprVirtualWidth = theApp.divideWithRemainder(game.Renderer_GetSpriteWidthVirtual(this.playerSprite[0]),4);
		playerSprVirtualHeight = game.Renderer_GetSpriteHeightVirtual(this.playerSprite[0]);
		playerSprVirtualHeight >>= 1;
		GameClass gameRef2 = this.game;
		SorrowMIDlet theAppRef4 = theApp;
		playerDeadSprite = gameRef2.RFM_ILoad(SorrowMIDlet.PLAYER_ARCHIVE,0,"dead");
		GameClass gameRef3 = this.game;
		SorrowMIDlet theAppRef5 = theApp;
		weaponSprite = gameRef3.RFM_ILoad(SorrowMIDlet.PLAYER_ARCHIVE,0,"weap");
		playerDeadSpriteVirtualWidth = game.Renderer_GetSpriteWidthVirtual(playerDeadSprite) >> 1;
		playerDeadSpriteVirtualHeight = game.Renderer_GetSpriteHeightVirtual(playerDeadSprite) >> 1;
		// Arm heights are fixed fractions of the frame height, 180/256 when standing and 80/256
		// when crouching. For example, a height of 48 gives 8640>>8 = 33 and 3840>>8 = 15.
		playerArmHeightStood = playerSprVirtualHeight * 180 >> 8;
		playerArmHeightCrouch = playerSprVirtualHeight * 80 >> 8;
		// These are the weapon sheet's plain pixel sizes rather than virtual ones, and
		// Player_OpenGame scales weaponSpriteOffsets by this width.
		weaponSprWidth = game.Renderer_GetSpriteWidth(weaponSprite);
		weaponSprHeight = game.Renderer_GetSpriteHeight(weaponSprite);
	}
	void Player_UnLoadGraphics()
	{
		// A non-zero playerDeadSprite serves as the sign that graphics are loaded. Zeroing it
		// below makes a second call do nothing.
		if(playerDeadSprite != 0)
		{
			game.RFM_IUnload(playerSprite[0],false);
			game.RFM_IUnload(playerSprite[1],false);
			game.RFM_IUnload(playerDeadSprite,false);
			game.RFM_IUnload(weaponSprite,false);
			playerDeadSprite = 0;
			theApp.garbageCollect();
		}
	}
	boolean Player_OpenArea()
	{
		// On the first area of a session, loading a level save or starting a new game places the
		// player at the centre of layer 0. Loading any other level keeps whatever playerMapX and
		// playerMapY already hold.
		if(newGame)
		{
			newGame = false;
			if(game.areWeLoadingGame)
			{
				if(map.Map_IsLevelSave(GameClass.levelNumber))
				{
					// Both axes are multiplied by blockVirtualWidth. For example, a width of 20
					// blocks with a block width of 4096 gives 20*4096>>1 = 40960.
					playerMapX = map.layerWidth[0] * map.blockVirtualWidth >> 1;
					playerMapY = map.layerHeight[0] * map.blockVirtualWidth >> 1;
				}
			}
			else
			{
				playerMapX = map.layerWidth[0] * map.blockVirtualWidth >> 1;
				playerMapY = map.layerHeight[0] * map.blockVirtualWidth >> 1;
			}
			// The start point is moved onto a floor below it. The extra flag passed to
			// Map_GetFloor is true only when playerEnchantedSoul is 1.
			playerMapY = map.Map_GetFloor(playerMapX,playerMapY,playerEnchantedSoul == 1);
			playerState = 4097;
		}
		else
		{
			// dist is two char widths, and it is used when entering from the right
			// (forcedDirection 2).
			int dist = map.charVirtualWidth << 1;
			GameClass game = this.game;
			GameClass gameRef1 = this.game;
			// Normal transitions copy the entry point that GameClass holds for the new level. A
			// forced warp entry ignores that point and uses the map centre instead.
			if(!GameClass.forceWarpEntry)
			{
				GameClass gameRef2 = this.game;
				playerMapX = GameClass.newLevelPlayerScreenX;
				GameClass gameRef3 = this.game;
				playerMapY = GameClass.newLevelPlayerScreenY;
				GameClass gameRef4 = this.game;
				byte forcedDirection = GameClass.forcedDirection;
				gameRef4 = this.game;
				// Entering with forcedDirection 1 moves the player down one block when the layer
				// is 8 blocks tall and guardianSoulActive is not 2. Stage 1, area 3 always gets
				// that one-block shift.
				if(forcedDirection == 1)
				{
					GameClass gameRef5 = this.game;
					if(guardianSoulActive != 2)
					{
						if(map.layerHeight[0] == 8)
						{
							playerMapY += map.blockVirtualWidth;
						}
					}
					gameRef5 = this.game;
					if(GameClass.stageNumber == 1)
					{
						gameRef5 = this.game;
						if(GameClass.areaNumber == 3)
						{
							playerMapY += map.blockVirtualWidth;
						}
					}
				}
				gameRef4 = this.game;
				byte forcedDirection1 = GameClass.forcedDirection;
				gameRef4 = this.game;
				if(forcedDirection1 == 2)
				{
					// Right-side entry puts the player two chars in from the right edge of layer
					// 0.
					playerMapX = map.layer0VirtualWidth - dist;
				}
			}
			else
			{
				playerMapX = map.layerWidth[0] * map.blockVirtualWidth >> 1;
				playerMapY = map.layerHeight[0] * map.blockVirtualWidth >> 1;
			}
			GameClass gameRef2 = this.game;
			// The warp flag is cleared after use, so only the next area entry sees it.
			GameClass.forceWarpEntry = false;
		}
		// The start values keep only the position above its low 8 bits. The last-position fields
		// are set equal to the current position, so the first comparison against them shows no
		// movement.
		playerMapStartX = playerMapX >> 8;
		playerMapStartY = playerMapY >> 8;
		playerLastMapY = playerMapY;
		playerLastMapX = playerMapX;
		GameClass game = this.game;
		byte forcedDirection = GameClass.forcedDirection;
		GameClass gameRef1 = this.game;
		// Player_Reset gets true for every entry direction except 1.
		Player_Reset(forcedDirection != 1);
		playerInWater = false;
		theApp.garbageCollect();
		return true;
	}
}
