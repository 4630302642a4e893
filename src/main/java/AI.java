/**
 * Holds a Runnable's links to the game object, the map, the MIDlet and a Thread, plus the constant
 * tables that game code reads by id. Int fields hold the number and size of a little-number sprite
 * and of an event sprite. The short[] spec fields are laid out by the *_SPEC_* offset constants.
 * The static constants form separate groups: collision bit flags, item-kind codes with high flag
 * bits, damage-attribute bits, sequential soul and skill ids, back-to-back item id ranges, event
 * ids and sprite ids. Each group is numbered on its own, so equal values in different groups are
 * unrelated.
 */
class AI implements Runnable
{
	GameClass game;
	Map map;
	SorrowMIDlet theApp;
	Thread t;
	
	/**
	 * Collision values are bit flags: FOOT is bit 0 and HEAD is bit 1, so HEAD_OR_FOOT is 1 | 2 =
	 * 3, and (c & COLLISION_HEAD_OR_FOOT) != 0 is true for either.
	 */
	static final byte COLLISION_NONE = 0;
	static final byte COLLISION_FOOT = 1;
	static final byte COLLISION_HEAD = 2;
	static final byte COLLISION_HEAD_OR_FOOT = 3;
	/**
	 * V_FLIP shares value 2 with HEAD, and H_FLIP and DAMAGE share 4, so what such a bit means
	 * depends on which set of flags a value is read as; WATER (8) and 45SLOPE (64) have bits of
	 * their own.
	 */
	static final byte COLLISION_V_FLIP = 2;
	static final byte COLLISION_H_FLIP = 4;
	static final byte COLLISION_DAMAGE = 4;
	static final byte COLLISION_WATER = 8;
	static final byte COLLISION_45SLOPE = 64;
	
	/**
	 * Item kinds are plain numbers from 0 to 14, not bits. Several aliases share one value, such
	 * as ITEM_IS_SOUL_SKILL and SOUL_SKILL at 1, so either name selects the same kind.
	 */
	static final int ITEM_IS_ENEMY = 0;
	static final int ITEM_IS_SOUL_SKILL = 1;
	static final int SOUL_SKILL = 1;
	static final int ITEM_IS_SOUL_BODY = 2;
	static final int ITEM_IS_SOUL_BODY_ENCHANTED = 2;
	static final int SOUL_BODY = 2;
	static final int ITEM_IS_SOUL_SP = 3;
	static final int ITEM_IS_SOUL_SP_GUARDIAN = 3;
	static final int SOUL_SP = 3;
	static final int ITEM_IS_SOUL_SUB = 4;
	static final int SOUL_SUB = 4;
	static final int ITEM_IS_SOUL_SUB_BULLET = 4;
	static final int ITEM_IS_USE_ITEM = 5;
	static final int ITEM_IS_WEAPON_ITEM = 6;
	static final int ITEM_IS_EQUIP_ITEM = 7;
	static final int ITEM_IS_ACCESSORY_ITEM = 8;
	static final int ITEM_IS_PICKUP_ITEM = 9;
	static final int ITEM_IS_ENEMY_WEAPON = 10;
	static final int ITEM_IS_PLAYER_WEAPON = 11;
	static final int ITEM_IS_CANDLE = 12;
	static final int ITEM_IS_NONINTERACTIVE = 13;
	static final int ITEM_IS_EVENT_CHARACTER = 14;
	
	/**
	 * These are the single bits 0x80, 0x40 and 0x20, all above the largest kind code 14 (0x0E).
	 * One of them can share an int with a kind without clashing: 0x80 | 9 gives 0x89, and 0x89 &
	 * 0x1F gives back 9.
	 */
	static final int ITEM_IS_FOREGROUND = 0x80;
	static final int ITEM_NOT_ON_GROUND = 0x40;
	static final int ITEM_CENTRE_Y = 0x20;
	
	/**
	 * Equal to Integer.MAX_VALUE, the largest int.
	 */
	static final int DROP_MONEY = 2147483647;
	
	/**
	 * A shift of 5 scales by 32: 100 >> 5 is 3, and 3 << 5 is 96.
	 */
	static final int GBA_BLOCK_SHIFT = 5;
	
	int littleNumberSprite;
	int littleNumberWidth;
	int littleNumberHeight;
	
	/**
	 * Each attribute is a single bit except NORMAL, which is zero and so sets no bit. Several can
	 * be combined in one short, for example FIRE | ICE = 0x0006.
	 */
	static final short G_ATTR_NORMAL = 0x0000;
	static final short G_ATTR_KNIFE = 0x0001;
	static final short G_ATTR_FIRE = 0x0002;
	static final short G_ATTR_ICE = 0x0004;
	static final short G_ATTR_THUNDER = 0x0008;
	static final short G_ATTR_DARK = 0x0010;
	static final short G_ATTR_HOLY = 0x0020;
	static final short G_ATTR_POISON = 0x0040;
	static final short G_ATTR_CURSE = 0x0080;
	static final short G_ATTR_STONE = 0x0100;
	
	/**
	 * Combines the eight bits from FIRE to STONE into 0x01FE (510), leaving out KNIFE, GUN and
	 * BLOOD, so x & WEAPON_EFFECT_MASK keeps only those eight.
	 */
	static final short WEAPON_EFFECT_MASK = G_ATTR_FIRE | G_ATTR_ICE | G_ATTR_THUNDER | G_ATTR_DARK | G_ATTR_HOLY | G_ATTR_POISON | G_ATTR_CURSE | G_ATTR_STONE;
	
	static final short G_ATTR_GUN = 0x1000;
	static final short G_ATTR_BLOOD = 0x4000;
	
	/**
	 * Consecutive ids running from 0 (NONE) through 57, one apart, so they work as ordinals rather
	 * than bits.
	 */
	static final short G_SW_NONE = 0,
		G_SW_SPEAR = 1,
		G_SW_BAT_ECHO = 2,
		G_SW_BONE = 3,
		G_SW_WATER = 4,
		G_SW_AXE = 5,
		G_SW_MAGIC_ARROW = 6,
		G_SW_K_FISH = 7,
		G_SW_B_CROW = 8,
		G_SW_ZOMBIE_A = 9,
		G_SW_SUMMONS_S = 10,
		G_SW_SONG = 11,
		G_SW_D_CUTTER = 12,
		G_SW_DURGA_SWORD = 13,
		G_SW_THROW_ROCK = 14,
		G_SW_RUNCAT = 15,
		G_SW_SPIDER_NET = 16,
		G_SW_NOMIMAN = 17,
		G_SW_KNIFE1 = 18,
		G_SW_THROW_CURRY = 19,
		G_SW_EAGLE = 20,
		G_SW_THROW_MAD = 21,
		G_SW_STONE_LASER = 22,
		G_SW_GEYSER = 23,
		G_SW_KNIFE3 = 24,
		G_SW_MINE = 25,
		G_SW_UNI = 26,
		G_SW_MAN_EATER = 27,
		G_SW_UKOBACH = 28,
		G_SW_FISH_HEAD = 29,
		G_SW_DISK = 30,
		G_SW_NIGHTMARE = 31,
		G_SW_SLIME = 32,
		G_SW_DRYAD = 33,
		G_SW_KNIFE2 = 34,
		G_SW_PUNCH = 35,
		G_SW_UPPER = 36,
		G_SW_P_WAVE = 37,
		G_SW_MANDRAGORA = 38,
		G_SW_SKEL_BEAM = 39,
		G_SW_SCARMIGLIONE = 40,
		G_SW_THROW_SKULL = 41,
		G_SW_GLADIATOR = 42,
		G_SW_MANASPARK = 43,
		G_SW_DRACULA_FIRE = 44,
		G_SW_THUNDER = 45,
		G_SW_VALKYRIE = 46,
		G_SW_THROW_BOMB = 47,
		G_SW_BIG_AXE = 48,
		G_SW_LEGION = 49,
		G_SW_BALOR = 50,
		G_SW_DOLL = 51,
		G_SW_INVISIBLE = 52,
		G_SW_ASTRAL = 53,
		G_SW_HANGEDMAN = 54,
		G_SW_WORLD = 55,
		G_SW_LAST = 56,
		G_SW_CAGNAZZO = 57;
	
	/**
	 * Consecutive ids from 0 to 25, with G_SP_LAST as the top value.
	 */
	static final short G_SP_NONE = 0,
		G_SP_REV = 1,
		G_SP_CHG_BAT = 2,
		G_SP_SP_DASH = 3,
		G_SP_C_FIRE = 4,
		G_SP_M_SHIELD = 5,
		G_SP_F_SHIELD = 6,
		G_SP_F_GUARD = 7,
		G_SP_GREAT = 8,
		G_SP_STONE_B = 9,
		G_SP_FIRE = 10,
		G_SP_ORAORA = 11,
		G_SP_BIGGOLEM = 12,
		G_SP_SHADOW = 13,
		G_SP_SKULL_ARM = 14,
		G_SP_MEDUSA_H = 15,
		G_SP_VACUUM = 16,
		G_SP_HP_RECOVER = 17,
		G_SP_CHG_DEVIL = 18,
		G_SP_CHG_DIABLO = 19,
		G_SP_CHG_KARI = 20,
		G_SP_PRAY = 21,
		G_SP_IMPA = 22,
		G_SP_ALASTOR = 23,
		G_SP_DEATH = 24,
		G_SP_LAST = 25;

	/**
	 * Consecutive ids from 0 to 36. Each stat group runs in steps of one, so STR_UP1 + 3 is
	 * STR_UP4 (22 + 3 = 25).
	 */
	static final short G_BD_NONE = 0,
		G_BD_HAMON = 1,
		G_BD_WATER = 2,
		G_BD_AVOID = 3,
		G_BD_ND_MOTION = 4,
		G_BD_CANCEL = 5,
		G_BD_EYE = 6,
		G_BD_HP_PLUNDER = 7,
		G_BD_AKUJIKI = 8,
		G_BD_CHARISMA = 9,
		G_BD_HP_RESTORE = 10,
		G_BD_MP_RESTORE = 11,
		G_BD_ZOMBIE = 12,
		G_BD_BERSERKER = 13,
		G_BD_COLLECTOR = 14,
		G_BD_BASILISK = 15,
		G_BD_ERINYS = 16,
		G_BD_MIMIC = 17,
		G_BD_ARCHDEMON = 18,
		G_BD_NO_POISON = 19,
		G_BD_NO_CURSE = 20,
		G_BD_NO_STONE = 21,
		G_BD_STR_UP1 = 22,
		G_BD_STR_UP2 = 23,
		G_BD_STR_UP3 = 24,
		G_BD_STR_UP4 = 25,
		G_BD_CON_UP1 = 26,
		G_BD_CON_UP2 = 27,
		G_BD_CON_UP3 = 28,
		G_BD_CON_UP4 = 29,
		G_BD_INT_UP1 = 30,
		G_BD_INT_UP2 = 31,
		G_BD_INT_UP3 = 32,
		G_BD_INT_UP4 = 33,
		G_BD_LUC_UP1 = 34,
		G_BD_LUC_UP2 = 35,
		G_BD_LAST = 36;
	
	/**
	 * Consecutive ids from 0 to 7, ending with G_SKILL_LAST.
	 */
	static final short G_SKILL_NONE = 0,
		G_SKILL_B_DASH = 1,
		G_SKILL_SLIDING = 2,
		G_SKILL_D_JUMP = 3,
		G_SKILL_KICK = 4,
		G_SKILL_HI_JUMP = 5,
		G_SKILL_TIME_STOP = 6,
		G_SKILL_LAST = 7;
	
	/**
	 * Both markers lie above the highest item id, IID_2000YEN at 141, so neither equals a real
	 * item id.
	 */
	static final short EMPTY_ITEM_SLOT = 255;
	static final short IID_ITEM_NONE = 254;
	
	/**
	 * Item ids form back-to-back ranges, where each BASE plus its MAX gives the next BASE: 0 + 25
	 * = 25 for weapons. An id minus its base gives its place within its range.
	 */
	static final short BASE_USE_ITEM = 0,
		IID_POTION = 0,
		IID_H_POTION = 1,
		IID_EX_POTION = 2,
		IID_MEAT = 3,
		IID_G_MEAT = 4,
		IID_M_UP = 5,
		IID_H_M_UP = 6,
		IID_MANA_UP = 7,
		IID_ANTIDOTE = 8,
		IID_UNCURSE = 9,
		IID_MONJA = 10,
		IID_CURRY = 11,
		IID_NOODLES = 12,
		IID_CREAM_SODA = 13,
		IID_CREAM_PUFF = 14,
		IID_MILK = 15,
		IID_COFFEE = 16,
		IID_TEA = 17,
		IID_PUDDING = 18,
		IID_STRAWBERRY = 19,
		IID_MELON = 20,
		IID_GRAPE = 21,
		IID_PERSIMMON = 22,
		IID_D_MEAT = 23,
		IID_D_MILK = 24,
		MAX_USE_ITEM = 25;
	
	/**
	 * 25 + 59 = 84 reaches BASE_EQUIP_ITEM. IID_KATANA sits 53 - 25 = 28 places into this range.
	 */
	static final short BASE_WEAPON_ITEM = 25,
		IID_KNIFE = 25,
		IID_BASELARD = 26,
		IID_C_KNIFE = 27,
		IID_SHORT_S = 28,
		IID_BASTARD_S = 29,
		IID_WHIP_S = 30,
		IID_BALMUNG = 31,
		IID_GRADIUS = 32,
		IID_MILLIKAN = 33,
		IID_RAHAB = 34,
		IID_DURANDAL = 35,
		IID_LAEVATAIN = 36,
		IID_MYSTLETAIN = 37,
		IID_GRAM = 38,
		IID_FRUNTING = 39,
		IID_BURTGANG = 40,
		IID_KALADBOLG = 41,
		IID_VJAYA = 42,
		IID_BROAD_S = 43,
		IID_SCIMITAR = 44,
		IID_CLAYMORE = 45,
		IID_GREAT_S = 46,
		IID_JOYEUSE = 47,
		IID_DAINSLEF = 48,
		IID_CLAIMHSOLAIS = 49,
		IID_ASCALON = 50,
		IID_FINAL_S = 51,
		IID_SINAI = 52,
		IID_KATANA = 53,
		IID_OSAFUNE = 54,
		IID_ONIKIRI = 55,
		IID_KUNITSUNA = 56,
		IID_YASUTSUNA = 57,
		IID_MURAMASA = 58,
		IID_HAMMER = 59,
		IID_WAR_HAMMER = 60,
		IID_EXCALIBUR = 61,
		IID_THOR_HAMMER = 62,
		IID_B_AXE = 63,
		IID_DEATH_SCYTHE = 64,
		IID_RAPIER = 65,
		IID_ESTOC = 66,
		IID_KATAR = 67,
		IID_SPEAR = 68,
		IID_TRIDENT = 69,
		IID_LANCE = 70,
		IID_PARTIZAN = 71,
		IID_GAEBOLG = 72,
		IID_GUNGNUR = 73,
		IID_RONGINUS = 74,
		IID_PUNCH0 = 75,
		IID_PUNCH1 = 76,
		IID_PUNCH2 = 77,
		IID_PUNCH3 = 78,
		IID_POISON_P = 79,
		IID_HAND_GUN = 80,
		IID_SILVER_GUN = 81,
		IID_CP_LASER = 82,
		IID_VALMANVE = 83,
		MAX_WEAPON_ITEM = 59;
		
	/**
	 * 84 + 25 = 109 reaches BASE_ACCESSORY_ITEM.
	 */
	static final short BASE_EQUIP_ITEM = 84,
		IID_CLOTH0 = 84,
		IID_CLOTH1 = 85,
		IID_CLOTH2 = 86,
		IID_CLOTH3 = 87,
		IID_CLOTH4 = 88,
		IID_CLOTH5 = 89,
		IID_CLOTH6 = 90,
		IID_CLOTH7 = 91,
		IID_CLOTH8 = 92,
		IID_L_PLATE = 93,
		IID_C_PLATE = 94,
		IID_I_PLATE = 95,
		IID_ST_PLATE = 96,
		IID_SI_PLATE = 97,
		IID_G_PLATE = 98,
		IID_E_THING = 99,
		IID_R_PLATE = 100,
		IID_S_ROBE = 101,
		IID_E_ROBE = 102,
		IID_D_ROBE = 103,
		IID_D_MAIL = 104,
		IID_F_MAIL = 105,
		IID_W_MAIL = 106,
		IID_B_MAIL = 107,
		IID_A_JACKET = 108,
		MAX_EQUIP_ITEM = 25;
	
	/**
	 * 109 + 20 = 129, which is IID_MAP1, so the ids that follow start right after the accessories.
	 */
	static final short BASE_ACCESSORY_ITEM = 109,
		IID_MANTLE = 109,
		IID_R_MANTLE = 110,
		IID_D_MANTLE = 111,
		IID_PENDANT0 = 112,
		IID_H_PENDANT = 113,
		IID_MUFFLER = 114,
		IID_R_MUFFLER = 115,
		IID_R_BELT = 116,
		IID_B_BELT = 117,
		IID_D_NECKLACE = 118,
		IID_BRISINGAMEN = 119,
		IID_S_RING = 120,
		IID_B_TEARS = 121,
		IID_OMAMORI = 122,
		IID_RARE_RING = 123,
		IID_S_EATER = 124,
		IID_L_RING = 125,
		IID_SH_RING = 126,
		IID_G_RING = 127,
		IID_CH_RING = 128,
		MAX_ACCESSORY_ITEM = 20;
	
	/**
	 * Ids 129 to 141 have no BASE or MAX constant and continue the numbering past the accessory
	 * range.
	 */
	static final short IID_MAP1 = 129,
		IID_MAP2 = 130,
		IID_MAP3 = 131,
		IID_A_DOC1 = 132,
		IID_A_DOC2 = 133,
		IID_A_DOC3 = 134,
		IID_1YEN = 135,
		IID_10YEN = 136,
		IID_50YEN = 137,
		IID_100YEN = 138,
		IID_500YEN = 139,
		IID_1000YEN = 140,
		IID_2000YEN = 141;
	
	/**
	 * Numbered from 1, so the value 0 matches no constant in this group.
	 */
	static final int EV_GRAHAM1_TEXT = 1;
	static final int EV_YOKO1_TEXT = 2;
	static final int EV_BELMONT1_TEXT = 3;
	static final int EV_GRAHAM2_TEXT = 4;
	static final int EV_YOKO2_TEXT = 5;
	static final int EV_BELMONT2_TEXT = 6;
	static final int EV_HAMMER_TEXT = 7;
	static final int EV_MINA_TEXT = 8;
	static final int EV_GRAHAM3_TEXT = 9;
	static final int EV_GAMECOMPLETED_TEXT = 10;
	
	byte eventActive;
	
	int eventSpriteNumber;
	int eventSpriteWidth;
	int eventSpriteHeight;
	
	/**
	 * Consecutive ids from 0 to 31. Sub-numbered names such as EV_EVENT09_02 take their own slot
	 * in the sequence rather than sharing the value of EV_EVENT09.
	 */
	static final short EV_TEST1 = 0,
		EV_TEST2 = 1,
		EV_BELMONDO1 = 2,
		EV_EVENT01 = 3,
		EV_EVENT02 = 4,
		EV_EVENT03 = 5,
		EV_EVENT04 = 6,
		EV_EVENT05 = 7,
		EV_EVENT06 = 8,
		EV_EVENT07 = 9,
		EV_EVENT08 = 10,
		EV_EVENT09 = 11,
		EV_EVENT09_02 = 12,
		EV_EVENT09_03 = 13,
		EV_EVENT09_04 = 14,
		EV_EVENT09_05 = 15,
		EV_EVENT09_06 = 16,
		EV_EVENT09_08 = 17,
		EV_EVENT09_09 = 18,
		EV_EVENT10 = 19,
		EV_EVENT10_02 = 20,
		EV_EVENT10_03 = 21,
		EV_EVENT11 = 22,
		EV_EVENT12 = 23,
		EV_EVENT13 = 24,
		EV_EVENT14 = 25,
		EV_EVENT14_02 = 26,
		EV_EVENT15 = 27,
		EV_EVENT16 = 28,
		EV_GAMECOMPLETED = 29,
		EV_EVENTSK = 30,
		EV_EVENTJB_END2 = 31;
	
	/**
	 * NONE is 0 and the six sprites run from 1 to 6, so NUM_EVENT_SPRITES counts them without NONE
	 * and also equals the highest id.
	 */
	static final int EVENT_SPRITE_NONE = 0;
	static final int EVENT_SPRITE_MINA = 1;
	static final int EVENT_SPRITE_BELMONT = 2;
	static final int EVENT_SPRITE_GRAHAM = 3;
	static final int EVENT_SPRITE_HAMMER = 4;
	static final int EVENT_SPRITE_YOKO = 5;
	static final int EVENT_SPRITE_YOKO_DEAD = 6;
	static final int NUM_EVENT_SPRITES = 6;
	
	static final int EVENT_TYPE_REMOVE_AI = 1;
	static final int EVENT_TYPE_LEAVE_WEAPON = 2;
	
	/**
	 * Sixty-four bytes written as eight rows of eight. Java bytes are signed, which is why some
	 * entries appear negative.
	 */
	static final byte[] events = {
		0,0,0,0,0,0,0,0,
		19,1,37,0,50,0,67,1,
		0,0,86,0,98,2,0,0,
		0,0,0,0,0,0,0,0,
		0,0,0,0,0,0,0,0,
		0,0,0,0,0,0,0,0,
		0,0,116,0,0,0,0,0,
		0,0,-96,0,-109,1,0,0
	};
	
	/**
	 * Values from 0 to 4, with ALTER_NONE as the zero case.
	 */
	static final short ALTER_NONE = 0;
	static final short ALTER_HP = 1;
	static final short ALTER_MP = 2;
	static final short ALTER_STATUS = 3;
	static final short ALTER_ATTACK = 4;
	
	/**
	 * Equal to 32767, Short.MAX_VALUE, the largest value a short[] spec entry can hold.
	 */
	static final int SPEC_END = 32767;
	
	/**
	 * Offsets 0 to 4 within one use-item record, with USE_ITEM_SPEC_LENGTH as the record size.
	 * With records laid end to end, the price of record 3 sits at 3 * 5 + 3 = 18.
	 */
	static final int USE_ITEM_SPEC_NUMBER = 0;
	static final int USE_ITEM_SPEC_ALTER = 1;
	static final int USE_ITEM_SPEC_AMOUNT = 2;
	static final int USE_ITEM_SPEC_PRICE = 3;
	static final int USE_ITEM_SPEC_SPRITE = 4;
	static final int USE_ITEM_SPEC_LENGTH = 5;
	short[] useItemSpec;
	
	/**
	 * Offsets 0 to 12 within a thirteen-entry record. With records laid end to end, record 2's
	 * DEFENSE sits at 2 * 13 + 3 = 29.
	 */
	static final int WEAPON_OR_EQUIP_ITEM_SPEC_NUMBER = 0;
	static final int WEAPON_OR_EQUIP_ITEM_SPEC_EQUIP_TYPE = 1;
	static final int WEAPON_OR_EQUIP_ITEM_SPEC_ATTACK = 2;
	static final int WEAPON_OR_EQUIP_ITEM_SPEC_DEFENSE = 3;
	static final int WEAPON_OR_EQUIP_ITEM_SPEC_STR = 4;
	static final int WEAPON_OR_EQUIP_ITEM_SPEC_CON = 5;
	static final int WEAPON_OR_EQUIP_ITEM_SPEC_INT = 6;
	static final int WEAPON_OR_EQUIP_ITEM_SPEC_LCK = 7;
	static final int WEAPON_OR_EQUIP_ITEM_SPEC_STRENGTH = 8;
	static final int WEAPON_OR_EQUIP_ITEM_SPEC_WEAKNESS = 9;
	static final int WEAPON_OR_EQUIP_ITEM_SPEC_PRICE = 10;
	static final int WEAPON_OR_EQUIP_ITEM_SPEC_SPRITE = 11;
	static final int WEAPON_OR_EQUIP_ITEM_SPEC_INGAME_SPRITE = 12;
	static final int WEAPON_OR_EQUIP_ITEM_SPEC_LENGTH = 13;
	
	short[] weaponItemSpec;
	short[] equipItemSpec;
	short[] accessoryItemSpec;
	
	/**
	 * Pickup kinds from 0 to 8. ITEM_OTHER and ITEM_USE both equal 2, so they name one kind.
	 */
	static final short ITEM_HEART = 0,
		ITEM_MONEY = 1,
		ITEM_OTHER = 2,
		ITEM_USE = 2,
		ITEM_WEAPON = 3,
		ITEM_EQUIP = 4,
		ITEM_SOUL_SUB = 5,
		ITEM_SOUL_SP = 6,
		ITEM_SOUL_BODY = 7,
		ITEM_SKILL = 8;
	
	/**
	 * Offsets 0 to 3 within a four-entry pickup record.
	 */
	static final int PICKUP_ITEM_SPEC_NUMBER = 0;
	static final int PICKUP_ITEM_SPEC_TYPE = 1;
	static final int PICKUP_ITEM_SPEC_AMOUNT = 2;
	static final int PICKUP_ITEM_SPEC_SPRITE = 3;
	static final int PICKUP_ITEM_SPEC_LENGTH = 4;
	
	short[] pickupItemSpec;
	
	/**
	 * Values 0, 1 and 4; no constant in this group takes 2 or 3.
	 */
	static final short NONE = 0;
	static final short SWEEP = 1;
	static final short GUN = 4;
}
