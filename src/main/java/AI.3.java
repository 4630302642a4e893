/**
 * Holds the fixed data that drives enemies: sprite ids, per-enemy lookup tables, the opcodes and
 * state markers of a byte-coded movement script, the ids of the movement scripts, and per-enemy
 * tuning numbers for speed, animation frames and attack timing. One enemy number indexes
 * Enemy_Sprites for its sprite, EnemyName_Remaps for the enemy whose name it borrows, and
 * AI_Scripts for its movement script id. The values in AI_Scripts all lie in 0 to 70, the range of
 * the MOVE_ ids and of AI_ScriptIndexes. The only per-object state is the two filename fields and
 * AI_ScriptIndexes. The filename fields start null and AI_ScriptIndexes starts zero-filled, so
 * lookups through them need them filled first.
 */
class AI implements Runnable {

	/**
	 * Sprite ids for shared effects and objects. They continue the numbering used in
	 * Enemy_Sprites, whose last entries run 80 to 94, so for example 81 here is also a value that
	 * table hands out.
	 */
	static final int SPRITE_elev = 81;
	static final int SPRITE_balore1 = 82;
	static final int SPRITE_balore2 = 83;
	static final int SPRITE_blast2 = 84;
	static final int SPRITE_g3 = 85;
	static final int SPRITE_g2 = 86;
	static final int SPRITE_events = 87;
	static final int SPRITE_r = 88;
	static final int SPRITE_magic = 89;
	static final int SPRITE_echo = 90;
	static final int SPRITE_punch = 91;
	static final int SPRITE_lightning = 92;
	static final int SPRITE_bullet = 93;
	static final int SPRITE_littlebat = 94;

	// A list of the sprites for each enemy
	static final int Enemy_Sprites[] = {
			0, 1, 2, 3, 0, 0, 4, 5, 6, 7, 7, 0, 0, 2, 2, 8, 9, 10, 11, 12, 13, 13, 13, 13,
			0, 14, 11, 15, 16, 16, 17, 18, 0, 19, 20, 20, 21, 21, 22, 22, 23, 24, 25, 25, 26, 27, 27, 28, 29, 30, 31,
			32, 29, 29, 0, 33, 0, 1, 0, 0, 14, 13, 34, 35, 0, 36, 0, 37, 38, 38, 32, 0, 39, 39, 35, 35, 20, 40, 41, 41,
			0, 37, 0, 42, 37, 37, 43, 37, 44, 29, 19, 18, 18, 18, 45, 46, 0, 33, 47, 47, 47, 45, 33, 48, 48, 49, 0, 50,
			50, 0, 36, 29, 37, 0, 51, 52, 53, 54, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 0, 65, 0, 67, 68,
			69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 83, 84, 85, 86, 87, 87, 88, 89, 90, 91, 92, 40,
			93, 94, 80
	};

	// For each enemy, the index of the enemy whose name it uses
	static final byte EnemyName_Remaps[] = {
			0, 1, 2, 3, 0, 0, 6, 7, 8, 9, 10, 0, 0, 2, 2, 15, 16, 17, 26, 19, 20, 20,
			20, 20, 0, 25, 26, 27, 28, 29, 30, 92, 0, 90, 34, 34, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 89,
			49, 50, 70, 89, 89, 0, 55, 0, 57, 0, 0, 25, 20, 62, 63, 0, 65, 0, 67, 68, 69, 70, 0, 72, 72, 74, 63, 34, 77,
			78, 79, 0, 67, 0, 83, 67, 67, 86, 67, 88, 89, 90, 92, 92, 92, 94, 95, 0, 97, 98, 99, 100, 94, 102, 103, 104,
			105, 0, 107, 108, 0, 110, 89, 67, 0
	};

	/**
	 * Per-object fields with no initializer, so both are null until assigned, and any read before
	 * that throws NullPointerException.
	 */
	char Enemy_Filenames[];
	short enemyFilenameIndexes[];

	/**
	 * Indexed by item type. Slot 0 is null, so type 0 must be excluded before use, and types 1 to
	 * 4 all share one name.
	 */
	static final String Item_Filenames[] = {null, "its", "its", "its", "its", "itu", "itw", "ite", "ita", "itp"};

	// All the movement scripts

	static final short START_OF_MOVE_STATE = 127 ;
	/**
	 * MOVE_END has the same value, 127, as START_OF_MOVE_STATE, so a script reader cannot tell
	 * them apart by value alone and must rely on position. The seven state markers run 112 to 118
	 * in order, so state n is MOVE_STATE1 + n - 1; for example MOVE_STATE4 is 112 + 3 = 115. All
	 * eight marker values sit above every opcode declared here, the highest of which is SPAWN_AI
	 * at 82.
	 */
	static final short MOVE_END = 127 ;
	static final short MOVE_STATE1 = 112 ;
	static final short MOVE_STATE2 = 113 ;
	static final short MOVE_STATE3 = 114 ;
	static final short MOVE_STATE4 = 115 ;
	static final short MOVE_STATE5 = 116 ;
	static final short MOVE_STATE6 = 117 ;
	static final short MOVE_STATE7 = 118 ;

	/**
	 * Placement choice for a newly started enemy; only the two values 0 and 1 exist.
	 */
	static final int START_ON_FLOOR = 0 ;
	static final int START_ON_ROOF = 1 ;


	/**
	 * Opcodes and the movement kinds form separate number spaces: SETMOVEMENT and
	 * MOVEMENT_WALK_TOWARDS_PLAYER are both 1, so the value alone does not say which one is meant.
	 */
	static final byte SETMOVEMENT = 1;
	/**
	 * The movement kinds declared here and those from MOVEMENT_WALK_TOWARDS_PLAYER_FLAT onward
	 * together fill 1 to 21 with no gaps or repeats. A new kind would therefore take 22.
	 */
	static final byte MOVEMENT_WALK_TOWARDS_PLAYER = 1 ;
	static final byte MOVEMENT_WALK_BOUNCE = 2 ;
	static final byte MOVEMENT_FLY_AROUND_PLAYER = 6 ;
	static final byte MOVEMENT_AIM_AT_PLAYER = 11 ;
	static final byte MOVEMENT_ROLL_DOWNHILL = 12 ;
	static final byte MOVEMENT_SWIM_BOUNCE = 13 ;
	static final byte MOVEMENT_FACE_PLAYER = 14 ;
	static final byte MOVEMENT_FLY_Y_IS_YSTART = 15 ;
	static final byte MOVEMENT_BOUNCE_OFF_WALLS = 16;
	static final byte MOVEMENT_SIN_Y = 17 ;
	static final byte MOVEMENT_ACCEL_AT_PLAYER = 18 ;
	static final byte MOVEMENT_WALK_TO_DIST_FROM_PLAYER = 19 ;
	static final byte MOVEMENT_BOUNCE_VERTICALLY = 20 ;
	static final byte MOVEMENT_SPIRAL_OUT = 21;
	/**
	 * Opcodes 37 to 39 set wall distance and solidity, just after the speed opcodes at 32 to 36.
	 */
	static final byte SET_MIN_WALL_DIST = 37 ;
	static final byte SET_SOLID_TOP = 38 ;
	static final byte SET_SOLID = 39 ;
	static final byte SETBODYFRAME = 47;
	/**
	 * Condition tests use 51, 52, 55 to 59 and 61 to 63. The values 53, 54 and 60 in between are
	 * IF_RANDOM_GREATER_THAN, SET_TIME_BEFORE_CHECKCONDITION and GOTO, so a range check cannot
	 * tell whether a value is a condition.
	 */
	static final byte CHECKCONDITION_BELOW_PLAYER = 51 ;
	static final byte CHECKCONDITION_REACHED_TARGET = 58;
	static final byte CHECKCONDITION_PLAYER_Y_DISTANCE = 61 ;
	static final byte CHECKCONDITION_PLAYER_X_DISTANCE = 62 ;
	static final byte CHECKCONDITION_HIT_FLOOR = 63 ;

	// Creates an enemy object
	static final byte SPAWN_AI = 82;
	/**
	 * Takes 36, the slot right after INITSPEED_DY at 35.
	 */
	static final byte INITSPEED_RANDOM_DX = 36;
	static final byte IF_RANDOM_GREATER_THAN = 53 ;


	static final byte MOVEMENT_WALK_TOWARDS_PLAYER_FLAT = 3 ;
	static final byte MOVEMENT_WALK_BOUNCE_FLAT = 4 ;
	static final byte MOVEMENT_WALK_TOWARDS_PLAYER_BOUNCE_FLAT = 5 ;
	static final byte MOVEMENT_FLY_ABOVE_PLAYER = 7 ;
	static final byte MOVEMENT_FLY_AT_PLAYER = 8 ;
	static final byte MOVEMENT_PROJECTILE = 9 ;
	static final byte MOVEMENT_FREEZE = 10 ;
	/**
	 * Speed opcodes come in pairs, SETSPEED at 32 and 33 and INITSPEED at 34 and 35. The x axis is
	 * always on the even value.
	 */
	static final byte SETSPEED_DX = 32;
	static final byte SETSPEED_DY = 33;
	static final byte INITSPEED_DX = 34;
	static final byte INITSPEED_DY = 35;
	static final byte SETFRAMES = 48 ;
	static final byte CHECKCONDITION_OFFSCREEN = 52 ;
	static final byte SET_TIME_BEFORE_CHECKCONDITION = 54 ;
	static final byte CHECKCONDITION_PLAYER_DISTANCE_IN_FRONT = 55 ;
	static final byte CHECKCONDITION_TIMER = 56 ;
	static final byte CHECKCONDITION_PLAYER_DISTANCE = 57 ;
	static final byte CHECKCONDITION_ANIM_FINISHED = 59 ;
	static final byte GOTO = 60 ;
	/**
	 * Attack opcodes occupy 64 to 67 with no gaps.
	 */
	static final byte SETATTACK_SETTIME = 64 ;
	static final byte SETATTACK_NOW = 65 ;
	static final byte SETWEAPON_TYPE = 66 ;
	static final byte SETATTACK_PUNCH = 67 ;
	/**
	 * Lifecycle opcodes run 80 to 82: SETSTART_POSITION, KILL_AI, then SPAWN_AI.
	 */
	static final byte SETSTART_POSITION = 80 ;
	static final byte KILL_AI = 81 ;




	/**
	 * Movement script ids are numbered 0 to 70 with no gaps, and the values in AI_Scripts pick
	 * from this list. For example, the first enemy's entry 43 is MOVE_BLANK and the second's 16 is
	 * MOVE_VALK.
	 */
	static final int MOVE_SPIRALBLAST = 0 ;
	static final int MOVE_ELEVATOR = 1 ;
	static final int MOVE_BLOCK = 2 ;
	static final int MOVE_SKELETON = 3 ;
	static final int MOVE_GOLEM = 4 ;
	static final int MOVE_BUER = 5 ;
	static final int MOVE_KILLERDOLL = 6 ;
	static final int MOVE_MIMIC = 7 ;
	static final int MOVE_EYE = 8 ;
	static final int MOVE_IMP = 9 ;
	static final int MOVE_GHOST = 10 ;
	static final int MOVE_SIREN = 11 ;
	static final int MOVE_UKOBACK = 12 ;
	static final int MOVE_WINGEDSKELETON = 13 ;
	static final int MOVE_MANEATER = 14 ;
	static final int MOVE_LILITH = 15 ;
	static final int MOVE_VALK = 16 ;
	static final int MOVE_CAGNAZZO = 17 ;
	static final int MOVE_DEMON = 18 ;
	static final int MOVE_WHITEDRAGON = 19;
	static final int MOVE_ZOMBIEOFFICER = 20 ;
	static final int MOVE_MINOTAUR = 21 ;
	static final int MOVE_BUTCHER = 22 ;
	static final int MOVE_ARACHNE = 23;
	static final int MOVE_TRITON = 24 ;
	static final int MOVE_CURLY = 25 ;
	static final int MOVE_WEREWOLF = 26 ;
	static final int MOVE_PERSEPHONE = 27 ;
	static final int MOVE_BOMBARM = 28 ;
	static final int MOVE_DRYAD = 29 ;
	static final int MOVE_MANTICORE = 30;
	static final int MOVE_KILLERFISH = 31 ;
	static final int MOVE_SKULLARCHER = 32 ;
	static final int MOVE_ZOMBIE = 33 ;
	static final int MOVE_BLOOD = 34 ;
	static final int MOVE_CATOBLEPAS = 35;
	static final int MOVE_WORM = 36 ;
	static final int MOVE_DEADRIDER = 37 ;
	static final int MOVE_COCKATRICE = 38;
	static final int MOVE_AXEARMOUR = 39 ;
	static final int MOVE_CREAKINGSKULL = 40 ;
	static final int MOVE_BONEPILLAR = 41 ;
	static final int MOVE_UNE = 42 ;
	static final int MOVE_BLANK = 43 ;
	static final int MOVE_HAMMER = 44 ;
	static final int MOVE_BLANKNOTONFLOOR = 45 ;
	static final int MOVE_ANIM3 = 46 ;
	static final int MOVE_CANDLE = 47 ;
	static final int MOVE_FLAME = 48;
	static final int MOVE_SPLASH = 49 ;
	static final int MOVE_SOUL = 50;
	static final int MOVE_STANDINGFLAME = 51 ;
	static final int MOVE_NUMBER = 52 ;

	/**
	 * The count resumes at 53 right after MOVE_NUMBER at 52; the blank line above skips no value.
	 */
	static final int MOVE_BAT = 53 ;
	static final int MOVE_CROW = 54 ;
	static final int MOVE_BONE = 55;
	static final int MOVE_SPEAR = 56;
	static final int MOVE_BLOODDROP = 57 ;
	static final int MOVE_BLOODSPLAT = 58 ;
	static final int MOVE_UNEBLOB = 59 ;
	static final int MOVE_AXE = 60;
	static final int MOVE_MEDUSA = 61 ;
	static final int MOVE_LITTLEBAT = 62 ;
	static final int MOVE_BEAM = 63 ;
	static final int MOVE_FLAMEBREATH = 64;
	static final int MOVE_BLAST = 65;
	static final int MOVE_SPRAY = 66 ;
	static final int MOVE_PUNCH = 67 ;
	static final int MOVE_ECHO = 68 ;
	static final int MOVE_LIGHTNING = 69;
	static final int MOVE_BREATH = 70 ;

	/**
	 * Must stay one more than the highest id, MOVE_BREATH at 70, because it sizes
	 * AI_ScriptIndexes. A move added as 71 without raising this would index past the end of that
	 * array.
	 */
	static final int NUMBER_OF_MOVES = 71 ;

	/**
	 * One slot per movement script id, held per object and zero-filled at construction.
	 */
	int AI_ScriptIndexes[] = new int[NUMBER_OF_MOVES] ;

	// Movement script used by each enemy
	static final byte AI_Scripts[] = {
			43, 16, 26, 31, 43, 43, 30, 42, 13, 11, 11, 19, 19, 26, 26, 23, 33, 27, 24, 10, 4,
			4, 4, 4, 43, 13, 24, 8, 35, 35, 10, 28, 43, 39, 20, 20, 18, 18, 18, 18, 20, 20, 25, 25, 61, 15, 15, 40, 21,
			7, 10, 12, 21, 21, 43, 37, 43, 16, 43, 43, 13, 4, 53, 54, 43, 22, 43, 3, 9, 9, 12, 43, 6, 6, 54, 54, 20, 43,
			5, 5, 43, 3, 43, 43, 3, 3, 29, 3, 32, 21, 39, 28, 28, 28, 41, 43, 43, 37, 17, 17, 17, 41, 37, 11, 11, 14,
			43, 38, 38, 43, 22, 21, 3, 43, 47, 55, 60, 65, 66, 60, 55, 64, 59, 68, 56, 55, 65, 65, 63, 51, 55, 52, 48,
			0, 43, 43, 43, 34, 58, 57, 58, 49, 50, 43, 56, 60, 55, 48, 1, 43, 43, 43, 0, 45, 45, 44, 43, 2, 58, 68, 67,
			69, 55, 60, 62, 70, 67
	};

	/**
	 * Tuning numbers for blood drops and sprays. Their scale is far larger than the per-enemy
	 * speeds below (SPRAY_SPEED 2000 against SKELETON_DX 4), so check how each is applied before
	 * mixing them.
	 */
	static final int BLOODDROP_DY = 1000;
	static final int BLOODDROP_DX = 1700;
	static final int SPRAY_SPEED = 2000;
	static final int MIN_WEAPON_SPEED = 1000000;
	static final int DROP_BLOOD_TIME = 10;
	/**
	 * Frame constants share one layout. Each OFFSET is the first frame of an animation and each
	 * FRAMES is its length, and a later offset equals the earlier offset plus its frame count. The
	 * skeleton walks on frames 0 to 2 and throws from 0 + 3 = 3, using frames 3 and 4. Changing
	 * one frame count therefore means moving every later offset.
	 */
	static final int SKELETON_WALK_OFFSET = 0;
	static final int SKELETON_WALK_FRAMES = 3;
	static final int SKELETON_THROWBONE_OFFSET = 3;
	static final int SKELETON_THROWBONE_FRAMES = 2;
	static final int SKELETON_WALK_ANIM = 2;
	static final int SKELETON_THROWBONE_ANIM = 2;
	/**
	 * Declared byte rather than int, as are GOLEM_DX and KILLERDOLL_DX, so it can only hold -128
	 * to 127.
	 */
	static final byte SKELETON_DX = 4;
	static final int SKELETON_THROW_TIME = 8;
	/**
	 * The golem walks on frames 0 to 3, followed by its single attack frame at 0 + 4 = 4.
	 */
	static final int GOLEM_WALK_OFFSET = 0;
	static final int GOLEM_WALK_FRAMES = 4;
	static final int GOLEM_ATTACK_OFFSET = 4;
	static final int GOLEM_WALK_ANIM = 2;
	static final int GOLEM_ATTACK_FRAMES = 1;
	static final int GOLEM_ATTACK_ANIM = 4;
	static final byte GOLEM_DX = 4;
	static final int GOLEM_THROW_TIME = 4;
	static final int GOLEM_TIME_BETWEEN_ATTACKS = 10;
	static final int GOLEM_FREEZE_TIME = 4;
	static final int ELEVATOR_SPEED = 10;
	static final int BUER_DX = 12;
	/**
	 * The killer doll sits on frame 0 and flies on frames 1 and 2, starting at 0 + 1 = 1.
	 */
	static final int KILLERDOLL_SIT_OFFSET = 0;
	static final int KILLERDOLL_SIT_FRAMES = 1;
	static final int KILLERDOLL_FLY_OFFSET = 1;
	static final int KILLERDOLL_FLY_FRAMES = 2;
	static final int KILLERDOLL_FLY_ANIM = 2;
	static final byte KILLERDOLL_DX = 4;
	static final int KILLERDOLL_THROW_TIME = 4;
	static final int KILLERDOLL_SPEED = 40;
	/**
	 * Three animations sit back to back. Sit is at 0 for 1 frame, grow at 1 for 2 frames, and fly
	 * starts at 1 + 2 = 3, covering frames 3 and 4.
	 */
	static final int MIMIC_SIT_OFFSET = 0;
	static final int MIMIC_SIT_FRAMES = 1;
	static final int MIMIC_GROW_OFFSET = 1;
	static final int MIMIC_GROW_FRAMES = 2;
	static final int MIMIC_GROW_ANIM = 2;
	static final int MIMIC_FLY_OFFSET = 3;
	static final int MIMIC_FLY_FRAMES = 2;
	static final int MIMIC_FLY_ANIM = 4;
	static final int MIMIC_SPEED = 20;
	static final int EYE_FLY_OFFSET = 0;
	static final int EYE_FLY_FRAMES = 4;
	static final int EYE_FLY_ANIM = 4;
	static final int EYE_SPEED = 80;
	static final int IMP_FLY_OFFSET = 0;
	static final int IMP_FLY_FRAMES = 2;
	static final int IMP_FLY_ANIM = 2;
	static final int IMP_SPEED = 20;
	static final int GHOST_FLY_OFFSET = 0;
	static final int GHOST_FLY_FRAMES = 2;
	static final int GHOST_FLY_ANIM = 1;
	static final int GHOST_SPEED = 20;
	static final int SIREN_SPEED = 40;
	static final int SIREN_FLY_OFFSET = 0;
	static final int SIREN_FLY_FRAMES = 2;
	static final int SIREN_FLY_ANIM = 2;
	/**
	 * Fire chances reuse a few values: 48 for SIREN, VALK, CAGNAZZO and DEMON, and 64 for LILITH.
	 */
	static final int SIREN_FIRE_CHANCE = 48;
	static final int UKOBACK_SPEED = 10;
	static final int UKOBACK_FLY_OFFSET = 0;
	static final int UKOBACK_FLY_FRAMES = 2;
	static final int UKOBACK_FLY_ANIM = 2;
	static final int UKOBACK_FIRE_TIME = 15;
	static final int WINGEDSKELETON_SPEED = 40;
	static final int WINGEDSKELETON_FLY_OFFSET = 0;
	static final int WINGEDSKELETON_FLY_FRAMES = 2;
	static final int WINGEDSKELETON_FLY_ANIM = 2;
	static final int MANEATER_SPEED = 40;
	static final int MANEATER_FLY_OFFSET = 0;
	static final int MANEATER_FLY_FRAMES = 2;
	static final int MANEATER_FLY_ANIM = 6;
	static final int LILITH_SPEED = 40;
	static final int LILITH_FLY_OFFSET = 0;
	static final int LILITH_FLY_FRAMES = 2;
	static final int LILITH_FLY_ANIM = 4;
	static final int LILITH_FIRE_CHANCE = 64;
	/**
	 * VALK and CAGNAZZO each pair a normal speed with a lower attack speed: 22 then 10, and 16
	 * then 8.
	 */
	static final int VALK_SPEED = 22;
	static final int VALK_ATTACK_SPEED = 10;
	static final int VALK_FLY_OFFSET = 0;
	static final int VALK_FLY_FRAMES = 2;
	static final int VALK_FLY_ANIM = 2;
	static final int VALK_FIRE_CHANCE = 48;
	static final int VALK_FREEZE_TIME = 8;
	static final int VALK_ATTACK_TIME = 1;
	static final int CAGNAZZO_SPEED = 16;
	static final int CAGNAZZO_ATTACK_SPEED = 8;
	static final int CAGNAZZO_FLY_OFFSET = 0;
	static final int CAGNAZZO_FLY_FRAMES = 2;
	static final int CAGNAZZO_FLY_ANIM = 2;
	static final int CAGNAZZO_FIRE_CHANCE = 48;
	static final int CAGNAZZO_FREEZE_TIME = 8;
	static final int CAGNAZZO_ATTACK_TIME = 1;
	/**
	 * Dragon frames are fly at 0, attack at 1 and a separate body frame at 2. DRAGON_FIRE_CHANCE
	 * 127 is far above the 48 or 64 used by the other shooters.
	 */
	static final int DRAGON_FLY_OFFSET = 0;
	static final int DRAGON_FLY_FRAMES = 1;
	static final int DRAGON_ATTACK_OFFSET = 1;
	static final int DRAGON_ATTACK_ANIM = 2;
	static final int DRAGON_BODY_OFFSET = 2;
	static final int DRAGON_FIRE_CHANCE = 127;
	static final int DEMON_SPEED = 40;
	static final int DEMON_FLY_OFFSET = 0;
	static final int DEMON_FLY_FRAMES = 1;
	static final int DEMON_FLY_ANIM = 1;
	static final int DEMON_FIRE_CHANCE = 48;
	/**
	 * The zombie officer walks on frames 0 and 1 and attacks on frame 2, at offset 0 + 2.
	 */
	static final int ZOMBIEOFFICER_WALK_OFFSET = 0;
	static final int ZOMBIEOFFICER_WALK_FRAMES = 2;
	static final int ZOMBIEOFFICER_WALK_ANIM = 2;
	static final int ZOMBIEOFFICER_ATTACK_OFFSET = 2;
	static final int ZOMBIEOFFICER_ATTACK_FRAMES = 1;
	static final int ZOMBIEOFFICER_ATTACK_ANIM = 3;
	static final int ZOMBIEOFFICER_TIME_BETWEEN_ATTACKS = 5;
	/**
	 * The minotaur has two attack frames, 2 and 3, after walk frames 0 and 1.
	 */
	static final int MINOTAUR_WALK_OFFSET = 0;
	static final int MINOTAUR_WALK_FRAMES = 2;
	static final int MINOTAUR_WALK_ANIM = 2;
	static final int MINOTAUR_ATTACK_OFFSET = 2;
	static final int MINOTAUR_ATTACK_FRAMES = 2;
	static final int MINOTAUR_ATTACK_ANIM = 3;
	static final int MINOTAUR_DX = 6;
	static final int MINOTAUR_TIME_BETWEEN_ATTACKS = 5;
	static final int BUTCHER_WALK_OFFSET = 0;
	static final int BUTCHER_WALK_FRAMES = 2;
	static final int BUTCHER_WALK_ANIM = 2;
	static final int BUTCHER_ATTACK_OFFSET = 2;
	static final int BUTCHER_ATTACK_FRAMES = 1;
	static final int BUTCHER_ATTACK_ANIM = 3;
	static final int BUTCHER_TIME_BETWEEN_ATTACKS = 5;
	static final int ARACHNE_WALK_OFFSET = 0;
	static final int ARACHNE_WALK_FRAMES = 2;
	static final int ARACHNE_WALK_ANIM = 2;
	static final int ARACHNE_DX = 6;
	static final int ARACHNE_TIME_BETWEEN_ATTACKS = 5;
	static final int TRITON_WALK_OFFSET = 0;
	static final int TRITON_WALK_FRAMES = 1;
	static final int TRITON_WALK_ANIM = 2;
	static final int TRITON_DX = 6;
	static final int TRITON_TIME_BETWEEN_ATTACKS = 5;
	/**
	 * CURLY has no attack frames of its own; its attack only changes speed, from CURLY_DX 4 to
	 * CURLY_ATTACK_DX 32, eight times as fast.
	 */
	static final int CURLY_WALK_OFFSET = 0;
	static final int CURLY_WALK_FRAMES = 4;
	static final int CURLY_WALK_ANIM = 2;
	static final int CURLY_DX = 4;
	static final int CURLY_ATTACK_DX = 32;
	static final int CURLY_TIME_BETWEEN_ATTACKS = 5;
	static final int CURLY_ATTACK_TIME = 2;
	static final int WEREWOLF_WALK_OFFSET = 0;
	static final int WEREWOLF_WALK_FRAMES = 2;
	static final int WEREWOLF_WALK_ANIM = 2;
	static final int WEREWOLF_ATTACK_OFFSET = 2;
	static final int WEREWOLF_ATTACK_FRAMES = 1;
	static final int WEREWOLF_ATTACK_ANIM = 2;
	static final int WEREWOLF_DX = 4;
	static final int WEREWOLF_ATTACK_DX = 32;
	static final int WEREWOLF_TIME_BETWEEN_ATTACKS = 5;
	static final int WEREWOLF_ATTACK_TIME = 2;
	static final int WEREWOLF_FREEZE_TIME = 4;
	/**
	 * PERSEPHONE uses three one-frame poses in a row: stand at 0, ready at 1 and attack at 2.
	 */
	static final int PERSEPHONE_STAND_OFFSET = 0;
	static final int PERSEPHONE_STAND_FRAMES = 1;
	static final int PERSEPHONE_STAND_ANIM = 2;
	static final int PERSEPHONE_READY_ATTACK_OFFSET = 1;
	static final int PERSEPHONE_READY_ATTACK_FRAMES = 1;
	static final int PERSEPHONE_READY_ATTACK_ANIM = 2;
	static final int PERSEPHONE_ATTACK_OFFSET = 2;
	static final int PERSEPHONE_ATTACK_FRAMES = 1;
	static final int PERSEPHONE_ATTACK_ANIM = 2;
	static final int PERSEPHONE_DX = 4;
	static final int PERSEPHONE_ATTACK_DX = 32;
	static final int PERSEPHONE_TIME_BETWEEN_ATTACKS = 5;
	static final int PERSEPHONE_ATTACK_TIME = 2;
	static final int PERSEPHONE_FREEZE_TIME = 4;
	/**
	 * BOMBARM follows the same walk-then-attack layout: walk on frames 0 and 1, attack at 2.
	 */
	static final int BOMBARM_WALK_OFFSET = 0;
	static final int BOMBARM_WALK_FRAMES = 2;
	static final int BOMBARM_WALK_ANIM = 2;
	static final int BOMBARM_ATTACK_OFFSET = 2;
	static final int BOMBARM_ATTACK_FRAMES = 1;
	static final int BOMBARM_ATTACK_ANIM = 3;
	static final int BOMBARM_DX = 4;
	static final int BOMBARM_TIME_BETWEEN_ATTACKS = 5;
	/**
	 * DRYAD starts the same way, walking on frames 0 and 1.
	 */
	static final int DRYAD_WALK_OFFSET = 0;
	static final int DRYAD_WALK_FRAMES = 2;
}
