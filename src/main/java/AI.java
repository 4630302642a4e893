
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

/**
 * Defines the fixed numbering that the game objects share, plus the state of the active objects.
 * AI_Vars is one flat int array sized for 30 runs of 40 ints each. The AI_ offsets pick a field
 * inside a run. Several offsets share a slot, so one object type's reading of a slot replaces
 * another's. Type ids run from 0 for none, through 1 to 113 for enemies, then the candle, weapon
 * and effect ids up to 166. The SPRITE_, WEAPON_INGAME_SPRITE_ and ENEMY_SPEC_ constants are
 * number spaces of their own.
 */
    /**
     * Weapon sprite numbers 0 to 7 form their own range, apart from the SPRITE_ ids further down,
     * so the same number can name different things in the two sets.
     */
    static final int WEAPON_INGAME_SPRITE_BULLET = 0;
    static final int WEAPON_INGAME_SPRITE_LANCE = 1;
    static final int WEAPON_INGAME_SPRITE_DAGGER = 2;
    static final int WEAPON_INGAME_SPRITE_SHORTSWORD = 3;
    static final int WEAPON_INGAME_SPRITE_LONGSWORD = 4;
    static final int WEAPON_INGAME_SPRITE_TWOHANDEDSWORD = 5;

    static final int WEAPON_INGAME_SPRITE_AXE = 6;
    static final int WEAPON_INGAME_SPRITE_HAMMER = 7;

    /**
     * Eight signed bytes whose values all fit in 0 to 127, so, unlike newItems, no cast is needed.
     */
    static final byte[] itemRepositions = {13, 0, 2, 2, 44, 0, 1, 2};

    /**
     * The (byte) cast on 0x85 is required because 133 exceeds byte's maximum of 127. The stored
     * value is therefore -123, and a reader wanting 133 back must mask it with 0xFF.
     */
    static final byte[] newItems =
            {
                34, 0, 8, 8, 0x05, (byte) 0x85, 7, 0, 8, 8, 0x02, 1, 8,
                7, 8, 8, 0x03, 2, 30, 0, 8, 8, 0x06, 29, 24,
                9, 8, 8, 0x05, 18, 27, 0, 8, 8, 0x06, 33, 7,
                38, 8, 8, 0x05, 6,

            };

    static final int PRICE_MULT = 50;

    boolean shopdebounce;

    static final int MIN_SHOP_DISTANCE = 17000;

    int AI_MinXDist;

    /**
     * Field offsets within one object's block of ints; every offset is below NUM_AI_VARIABLES, so
     * it stays inside the block.
     */
    static final int AI_ID = 0;   //int AI identification number
    static final int AI_OFFSCREEN = 1;   //int Offscreen distance
    static final int AI_POWER = 2;   //int Power description
    static final int AI_HITPOINTS = 3;   //int Hitpoints or shots
    static final int AI_X = 4;   //int X Location
    static final int AI_Y = 5;   //int Y Location

    static final int AI_DX = 6;   //int X velocity
    /**
     * Same slot as AI_DX, so an object uses index 6 either as X velocity or as angle speed, and
     * writing one overwrites the other.
     */
    static final int AI_ANGLE_SPEED = 6;
    static final int AI_DY = 7;   //int Y velocity
    /**
     * Shares index 7 with AI_DY and AI_WAS_HIT_TIME, so an object type can rely on only one of
     * these three meanings at a time.
     */
    static final int AI_SPIRAL_OUT_SPEED = 7;

    static final int AI_TIMER = 8;   //int AI countdown priority

    static final int AI_MOVETYPE = 9;   //int AI movement type

    static final int AI_SPRITE = 10;   //int AI sprite index
    static final int BOOK_SPRITE = 27;

    static final int AI_FRAME = 11;
    static final int AI_ITEM_TYPE = 12;   //int AI Item Type

    /**
     * Three adjacent slots, 13 to 15, pair a condition with its comparison value and the state to
     * move to.
     */
    static final int AI_CONDITION_TO_CHECK = 13;
    static final int AI_CONDITION_VALUE = 14;
    static final int AI_CONDITION_NEXTSTATE = 15;

    static final int AI_WEAPON_TYPE = 16;
    static final int AI_WEAPON_VALUE = 17;

    static final int AI_START_FRAME = 18;   //int AI starting image
    static final int AI_NUM_FRAMES = 19;   //int number of animation frames
    static final int AI_ANIM_SPEED = 20;   //int animation speed

    static final int AI_DIRECTION = 21;   //int Direction

    static final int AI_TIME_BEFORE_CHECKCONDITION = 22;   //int time before checkCondition is used again

    static final int AI_DAMAGE = 23;   //int Points subtracted on successful hit

    // several indices share a slot; which meaning applies depends on the AI type
    static final int AI_SPEED = 24;
    /**
     * Index 24 carries three names: AI_SPEED, AI_SPIRAL_DIST and AI_PICKUP_NUMBER.
     */
    static final int AI_SPIRAL_DIST = 24;
    static final int AI_PICKUP_NUMBER = 24;

    /**
     * Index 25 carries four meanings and index 26 two, so an object that sets AI_ANGLE loses
     * whatever AI_TARGETX held, and AI_SIN_Y_SPEED overwrites AI_TARGETY.
     */
    static final int AI_TARGETX = 25;
    static final int AI_ANGLE = 25;
    static final int AI_SIN_Y_AMOUNT = 25;
    static final int AI_ACCEL_SPEED = 25;
    static final int AI_TARGETY = 26;
    static final int AI_SIN_Y_SPEED = 26;

    /**
     * Index 27 has four names and index 28 three, so a candle reward, a soul type, a start X and
     * an anchor X all live in the same int.
     */
    static final int AI_CANDLE_REWARD = 27;
    static final int AI_SOUL_TYPE = 27;

    static final int AI_STARTX = 27;
    static final int AI_ANCHORX = 27;

    static final int AI_SOUL_ID = 28;

    static final int AI_STARTY = 28;
    static final int AI_ANCHORY = 28;

    static final int AI_BODY_FRAME = 29;

    static final int AI_MIN_WALL_DIST = 30;
    /**
     * Index 30 serves as minimum wall distance, distance from the player or object number,
     * depending on the object.
     */
    static final int AI_DIST_FROM_PLAYER = 30;
    static final int AI_OBJECT_NUMBER = 30;

    static final int AI_SOLID_TOP = 31;

    static final int AI_MIRROR = 32;

    /**
     * Slots 33 to 36 hold a hit rectangle as x, y, width and height, in that order.
     */
    static final int AI_HIT_X = 33;
    static final int AI_HIT_Y = 34;
    static final int AI_HIT_W = 35;
    static final int AI_HIT_H = 36;
    static final int AI_SOLID = 37;
    static final int AI_WAS_HIT = 38;
    /**
     * Aliases index 7 rather than sitting beside AI_WAS_HIT at 38. Setting a hit time therefore
     * replaces any Y velocity or spiral-out speed stored there.
     */
    static final int AI_WAS_HIT_TIME = AI_SPIRAL_OUT_SPEED;

    /**
     * AI_SPAWN_NUM is the highest offset, 39, which is why NUM_AI_VARIABLES is 40. A new field
     * needs that count raised, and LENGTH_AI_DATA grows with it.
     */
    static final int AI_SPAWN_NUM = 39;

    static final int NUM_AI_VARIABLES = 40;   //number of AI variables

    static final int NUM_BODY_SEGMENTS_TO_TARGET = 12;

    /**
     * Alias of NUM_AI_VARIABLES, so the two names cannot drift apart.
     */
    static final int AI_DATA_SIZE = NUM_AI_VARIABLES;

    /**
     * A fixed ceiling of 30 simultaneous objects; the storage below has room for no more.
     */
    static final int NUM_ACTIVE_AIS = 30;

    /**
     * 40 fields times 30 objects gives 1200 ints.
     */
    static final int LENGTH_AI_DATA = NUM_AI_VARIABLES * NUM_ACTIVE_AIS;

    /**
     * Allocated once at construction with all 1200 ints zero, so an untouched slot reads as type
     * 0, the same value as ENEMY_NONE.
     */
    int[] AI_Vars = new int[LENGTH_AI_DATA];

    int AI_Index;

    boolean AI_GraphicsLoaded = false;

    boolean endOfAnimation;

    /**
     * Enemy ids run 1 to 113 with no gaps. A test such as type <= LAST_ENEMY_AI separates enemies
     * from the candle, weapon and effect ids that follow.
     */
    static final int ENEMY_NONE = 0;
    static final int ENEMY_Valkyrie = 1;
    static final int ENEMY_Werewolf = 2;

    static final int ENEMY_KillerFish = 3;

    static final int ENEMY_Merman = 4;
    static final int ENEMY_Mudman = 5;

    static final int ENEMY_Manticore = 6;
    static final int ENEMY_Une = 7;
    static final int ENEMY_WingedSkeleton = 8;

    static final int ENEMY_Harpy = 9;
    static final int ENEMY_Siren = 10;
    static final int ENEMY_WhiteDragon = 11;
    static final int ENEMY_Quezlcoatl = 12;
    static final int ENEMY_Werejaguar = 13;
    static final int ENEMY_Weretiger = 14;
    static final int ENEMY_Arachne = 15;
    static final int ENEMY_Zombie = 16;
    static final int ENEMY_Persephone = 17;

    static final int ENEMY_AluraUne = 18;
    static final int ENEMY_GiantGhost = 19;

    static final int ENEMY_Golem = 20;
    static final int ENEMY_IronGolem = 21;
    static final int ENEMY_WoodenGolem = 22;
    static final int ENEMY_FleshGolem = 23;

    static final int ENEMY_Headhunter = 24;
    static final int ENEMY_Gargoyle = 25;
    static final int ENEMY_Triton = 26;

    static final int ENEMY_PeepingEye = 27;
    static final int ENEMY_Gorgon = 28;
    static final int ENEMY_Catoblepas = 29;
    static final int ENEMY_Ghost = 30;

    static final int ENEMY_GreatArmor = 31;
    static final int ENEMY_FinalGuard = 32;

    static final int ENEMY_ShadowKnight = 33;
    static final int ENEMY_SkeletonKnight = 34;
    static final int ENEMY_DeadCrusader = 35;

    static final int ENEMY_Devil = 36;
    static final int ENEMY_FlameDemon = 37;
    static final int ENEMY_ArcDemon = 38;

    static final int ENEMY_DemonLord = 39;
    static final int ENEMY_ZombieOfficer = 40;
    static final int ENEMY_ZombieSoldier = 41;
    static final int ENEMY_Curly = 42;

    static final int ENEMY_Durga = 43;

    static final int ENEMY_MedusaHead = 44;
    static final int ENEMY_Succubus = 45;

    static final int ENEMY_Lilith = 46;

    static final int ENEMY_CreakingSkull = 47;

    static final int ENEMY_GiantSkeleton = 48;
    static final int ENEMY_Mimic = 49;
    static final int ENEMY_Ectoplasm = 50;

    static final int ENEMY_Biphron = 51;
    static final int ENEMY_Stolas = 52;
    static final int ENEMY_Stolas1 = 53;

    static final int ENEMY_KyomaDemon = 54;
    static final int ENEMY_Gladiator = 55;
    static final int ENEMY_Chaos = 56;
    static final int ENEMY_Erinys = 57;

    static final int ENEMY_Tsuchinoko = 58;
    static final int ENEMY_SkyFish = 59;
    static final int ENEMY_Gremlin = 60;
    static final int ENEMY_BigGolem = 61;

    static final int ENEMY_Bat = 62;
    static final int ENEMY_Altair = 63;
    static final int ENEMY_Fleaman = 64;
    static final int ENEMY_Ripper = 65;
    static final int ENEMY_GhostDancer = 66;
    static final int ENEMY_Skeleton = 67;
    static final int ENEMY_Imp = 68;
    static final int ENEMY_TinyDevil = 69;
    static final int ENEMY_Ukoback = 70;
    static final int ENEMY_Nemesis = 71;

    static final int ENEMY_KillerDoll = 72;
    static final int ENEMY_LightningDoll = 73;
    static final int ENEMY_BlueCrow = 74;
    static final int ENEMY_RedCrow = 75;
    static final int ENEMY_BeamSkeleton = 76;
    static final int ENEMY_Needles = 77;
    static final int ENEMY_Buer = 78;
    static final int ENEMY_Bael = 79;
    static final int ENEMY_Alastor = 80;
    static final int ENEMY_Mandragora = 81;

    static final int ENEMY_Belmont = 82;
    static final int ENEMY_DRACULA = 83;
    static final int ENEMY_GiantWorm = 84;
    static final int ENEMY_PoisonWorm = 85;
    static final int ENEMY_Dryad = 86;
    static final int ENEMY_WaiterSkeleton = 87;
    static final int ENEMY_SkullArcher = 88;
    static final int ENEMY_Minotaur = 89;

    static final int ENEMY_AxeArmor = 90;
    static final int ENEMY_DiscArmor = 91;
    static final int ENEMY_BomberArmor = 92;
    static final int ENEMY_RockArmor = 93;
    static final int ENEMY_BonePillar = 94;
    static final int ENEMY_Balore = 95;
    static final int ENEMY_Chronomage = 96;
    static final int ENEMY_DeadWarrior = 97;

    static final int ENEMY_SkullMillione = 98;
    static final int ENEMY_Cagnazzo = 99;
    static final int ENEMY_Lubicant = 100;

    static final int ENEMY_FishHead = 101;
    static final int ENEMY_Nightmare = 102;
    static final int ENEMY_StudentWitch = 103;
    static final int ENEMY_Witch = 104;
    static final int ENEMY_ManEater = 105;
    static final int ENEMY_KillerMantle = 106;
    static final int ENEMY_Cockatrice = 107;
    static final int ENEMY_Basilisk = 108;
    static final int ENEMY_Death = 109;
    static final int ENEMY_EvilButcher = 110;
    static final int ENEMY_RedMinotaur = 111;
    static final int ENEMY_KickerSkeleton = 112;

    static final int ENEMY_Slime = 113;

    /**
     * Equals ENEMY_Slime, 113. An enemy added after Slime needs this moved, and the non-enemy ids
     * from 114 up shifted.
     */
    static final int LAST_ENEMY_AI = ENEMY_Slime;

    /**
     * First non-enemy id. CDLE_ID is a second name for the same value, 114.
     */
    static final int AI_CANDLE = 114;
    static final int CDLE_ID = AI_CANDLE;

    /**
     * Weapon ids 115 to 130 are contiguous. Later ones, such as WEAPON_SPEAR at 144 and
     * WEAPON_BULLET at 163, sit among effect ids, so no single range test covers every WEAPON_
     * constant.
     */
    static final int WEAPON_BONE = 115;
    static final int WEAPON_AXE = 116;
    static final int WEAPON_BLAST = 117;
    static final int WEAPON_SPRAY = 118;
    static final int WEAPON_ARROW = 119;
    static final int WEAPON_BOMB = 120;
    static final int WEAPON_FLAMEBREATH = 121;
    static final int WEAPON_UNEBLOB = 122;
    static final int WEAPON_WEB = 123;
    static final int WEAPON_KNIFE = 124;
    static final int WEAPON_STONE = 125;
    static final int WEAPON_DEMONBLAST = 126;
    static final int WEAPON_BADHEART = 127;
    static final int WEAPON_STONEBEAM = 128;
    static final int WEAPON_FLAME = 129;
    static final int WEAPON_APPLE = 130;

    static final int AI_NUMBER = 131;
    static final int AI_FLAME = 132;

    /**
     * No constant here takes 133; the numbering jumps from AI_FLAME at 132 to AI_SKULLFOOT at 134.
     */
    static final int AI_SKULLFOOT = 134;
    static final int AI_SKULLBONE = 135;
    static final int AI_SKULLARM = 136;
    static final int AI_BLOOD = 137;
    static final int AI_BLOODSPLAT = 138;
    static final int AI_BLOODDROP = 139;
    static final int AI_HITSPLAT = 140;
    static final int AI_SPLASH = 141;

    static final int AI_FLYINGSOUL = 142;

    static final int AI_MINA = 143;

    static final int WEAPON_SPEAR = 144;
    static final int WEAPON_KATANA = 145;

    static final int WEAPON_ROCK = 146;

    static final int AI_CLOUD = 147;

    static final int AI_ELEVATOR = 148;

    static final int AI_BALOREHEAD = 149;
    static final int AI_BALOREARMLEFT = 150;
    static final int AI_BALOREARMRIGHT = 151;

    static final int AI_BLAST2 = 152;

    static final int AI_GRAHAM_WEAPON1 = 153;
    static final int AI_GRAHAM_WEAPON2 = 154;

    static final int AI_HAMMER = 155;

    static final int AI_EVENT = 156;
    static final int AI_BLOCK = 157;

    static final int AI_MAGIC = 158;

    static final int WEAPON_ECHO = 159;

    static final int WEAPON_MAGICPUNCH = 160;

    static final int WEAPON_LIGHTNING = 161;

    static final int WEAPON_MINE = 162;

    static final int WEAPON_BULLET = 163;

    static final int AI_LITTLEBAT = 164;

    static final int WEAPON_STONEBREATH = 165;

    // 166 stored in a byte, so its value is -90
    static final byte WEAPON_PUNCH = (byte) 166;

    /**
     * One past the highest id, 166, so a table indexed by type id needs 167 entries. WEAPON_PUNCH
     * matches 166 only after masking with 0xFF; promoted as it stands, it is -90 and won't equal
     * an int id of 166.
     */
    static final int NUMBER_AIS = 167;

    /**
     * The digits in these names don't give the value. Values run 1 to 113 without gaps, so
     * ENEMY062 is 61, ENEMY100 is 62, ENEMY201 is 84 and ENEMY230 is 113, the same range as the
     * ENEMY_ names above.
     */
    static final int ENEMY002 = 1;
    static final int ENEMY003 = 2;
    static final int ENEMY004 = 3;
    static final int ENEMY005 = 4;
    static final int ENEMY006 = 5;
    static final int ENEMY007 = 6;
    static final int ENEMY008 = 7;
    static final int ENEMY009 = 8;
    static final int ENEMY010 = 9;
    static final int ENEMY011 = 10;
    static final int ENEMY012 = 11;
    static final int ENEMY013 = 12;
    static final int ENEMY014 = 13;
    static final int ENEMY015 = 14;
    static final int ENEMY016 = 15;
    static final int ENEMY017 = 16;
    static final int ENEMY018 = 17;
    static final int ENEMY019 = 18;
    static final int ENEMY020 = 19;
    static final int ENEMY021 = 20;
    static final int ENEMY022 = 21;
    static final int ENEMY023 = 22;
    static final int ENEMY024 = 23;
    static final int ENEMY025 = 24;
    static final int ENEMY026 = 25;
    static final int ENEMY027 = 26;
    static final int ENEMY028 = 27;
    static final int ENEMY029 = 28;
    static final int ENEMY030 = 29;
    static final int ENEMY031 = 30;
    static final int ENEMY032 = 31;
    static final int ENEMY033 = 32;
    static final int ENEMY034 = 33;
    static final int ENEMY035 = 34;
    static final int ENEMY036 = 35;
    static final int ENEMY037 = 36;
    static final int ENEMY038 = 37;
    static final int ENEMY039 = 38;
    static final int ENEMY040 = 39;
    static final int ENEMY041 = 40;
    static final int ENEMY042 = 41;
    static final int ENEMY043 = 42;
    static final int ENEMY044 = 43;
    static final int ENEMY045 = 44;
    static final int ENEMY046 = 45;
    static final int ENEMY047 = 46;
    static final int ENEMY048 = 47;
    static final int ENEMY049 = 48;
    static final int ENEMY050 = 49;
    static final int ENEMY051 = 50;
    static final int ENEMY052 = 51;
    static final int ENEMY053 = 52;
    static final int ENEMY054 = 53;
    static final int ENEMY055 = 54;
    static final int ENEMY056 = 55;
    static final int ENEMY057 = 56;
    static final int ENEMY058 = 57;
    static final int ENEMY059 = 58;
    static final int ENEMY060 = 59;
    static final int ENEMY061 = 60;
    static final int ENEMY062 = 61;
    static final int ENEMY100 = 62;
    static final int ENEMY101 = 63;
    static final int ENEMY102 = 64;
    static final int ENEMY103 = 65;
    static final int ENEMY104 = 66;
    static final int ENEMY105 = 67;
    static final int ENEMY106 = 68;
    static final int ENEMY107 = 69;
    static final int ENEMY108 = 70;
    static final int ENEMY109 = 71;
    static final int ENEMY110 = 72;
    static final int ENEMY111 = 73;
    static final int ENEMY112 = 74;
    static final int ENEMY113 = 75;
    static final int ENEMY114 = 76;
    static final int ENEMY115 = 77;
    static final int ENEMY116 = 78;
    static final int ENEMY117 = 79;
    static final int ENEMY118 = 80;
    static final int ENEMY119 = 81;
    static final int ENEMY120 = 82;
    static final int ENEMY121 = 83;
    static final int ENEMY201 = 84;
    static final int ENEMY202 = 85;
    static final int ENEMY203 = 86;
    static final int ENEMY204 = 87;
    static final int ENEMY205 = 88;
    static final int ENEMY206 = 89;
    static final int ENEMY207 = 90;
    static final int ENEMY208 = 91;
    static final int ENEMY209 = 92;
    static final int ENEMY210 = 93;
    static final int ENEMY211 = 94;
    static final int ENEMY212 = 95;
    static final int ENEMY213 = 96;
    static final int ENEMY214 = 97;
    static final int ENEMY215 = 98;
    static final int ENEMY216 = 99;
    static final int ENEMY217 = 100;
    static final int ENEMY218 = 101;
    static final int ENEMY219 = 102;
    static final int ENEMY220 = 103;
    static final int ENEMY221 = 104;
    static final int ENEMY222 = 105;
    static final int ENEMY223 = 106;
    static final int ENEMY224 = 107;
    static final int ENEMY225 = 108;
    static final int ENEMY226 = 109;
    static final int ENEMY227 = 110;
    static final int ENEMY228 = 111;
    static final int ENEMY229 = 112;
    static final int ENEMY230 = 113;

    /**
     * Offsets 0 to 14 within one enemy's spec record in enemySpec; ENEMY_SPEC_LENGTH, 15, counts
     * them.
     */
    static final int ENEMY_SPEC_NUMBER = 0;
    static final int ENEMY_SPEC_WIN1 = 1;
    static final int ENEMY_SPEC_WIN2 = 2;
    static final int ENEMY_SPEC_HP = 3;
    static final int ENEMY_SPEC_MP = 4;
    static final int ENEMY_SPEC_EXP = 5;
    static final int ENEMY_SPEC_SOULPROB = 6;
    static final int ENEMY_SPEC_ATTACK = 7;
    static final int ENEMY_SPEC_DEFENSE = 8;
    static final int ENEMY_SPEC_ITEM1PROB = 9;
    static final int ENEMY_SPEC_ITEM2PROB = 10;
    static final int ENEMY_SPEC_SOULTYPE = 11;
    static final int ENEMY_SPEC_SOULID = 12;
    static final int ENEMY_SPEC_WEAKNESS = 13;
    static final int ENEMY_SPEC_STRENGTH = 14;

    static final int ENEMY_SPEC_LENGTH = 15;

    /**
     * Equal to ENEMY_NONE, 0.
     */
    static final int NULL = 0;

    /**
     * Has no initializer, so it holds null until something assigns it, and indexing it before then
     * throws.
     */
    short[] enemySpec;

    /**
     * Holds 113 entries, the same count as enemy ids 1 to LAST_ENEMY_AI, and every value falls
     * within 1 to 113.
     */
    static final short[] enemyNameSpec =
            {
                62, 16, 67, 4, 90, 88, 27, 3, 94, 74, 78, 11, 41, 34, 30, 10, 69, 43, 93, 19,
                8, 89, 103, 15, 64, 110, 12, 50, 29, 66, 87, 72, 40, 47, 22, 58, 17, 46, 71, 54,
                96, 1, 104, 42, 63, 75, 107, 97, 36, 68, 2, 28, 91, 20, 6, 60, 9, 44, 92, 73,
                31, 7, 84, 77, 105, 101, 102, 26, 113, 61, 86, 85, 38, 99, 65, 13, 70, 18, 51, 81,
                23, 59, 35, 112, 14, 106, 5, 25, 111, 76, 80, 98, 48, 55, 79, 45, 49, 52, 57, 100,
                108, 21, 39, 32, 37, 33, 24, 109, 53, 95, 82, 83, 56,
            };

    /**
     * Sprite ids run 1 to 80 with no gaps and are a separate numbering from the AI type ids.
     */
    static final int SPRITE_valk = 1;
    static final int SPRITE_werewolf = 2;
    static final int SPRITE_killerfish = 3;
    static final int SPRITE_manticore = 4;
    static final int SPRITE_une = 5;
    static final int SPRITE_wingskel = 6;
    static final int SPRITE_siren = 7;
    static final int SPRITE_arachne = 8;
    static final int SPRITE_zombi = 9;
    static final int SPRITE_persephone = 10;
    static final int SPRITE_triton = 11;
    static final int SPRITE_giantghost = 12;
    static final int SPRITE_golem = 13;
    static final int SPRITE_gargoyle = 14;
    static final int SPRITE_eye = 15;
    static final int SPRITE_catobeus = 16;
    static final int SPRITE_ghost = 17;
    static final int SPRITE_bombarm = 18;
    static final int SPRITE_axearmour = 19;
    static final int SPRITE_skelknight = 20;
    static final int SPRITE_smdevil = 21;
    static final int SPRITE_devil = 22;
    /**
     * SPRITE_zomsold is 24 and SPRITE_zomoff is 23, listed out of numeric order; anything that
     * relies on declaration order would swap them.
     */
    static final int SPRITE_zomsold = 24;
    static final int SPRITE_zomoff = 23;
    static final int SPRITE_curly = 25;
    static final int SPRITE_medusa = 26;

    static final int SPRITE_lilith = 27;
    static final int SPRITE_skull = 28;

    static final int SPRITE_minotaur = 29;
    static final int SPRITE_mimic = 30;
    static final int SPRITE_ecto = 31;

    static final int SPRITE_ukoback = 32;

    static final int SPRITE_deadrider = 33;

    static final int SPRITE_bat = 34;
    static final int SPRITE_altair = 35;
    static final int SPRITE_butcher = 36;

    static final int SPRITE_skel = 37;
    static final int SPRITE_imp = 38;

    static final int SPRITE_killerdoll = 39;

    static final int SPRITE_needles = 40;
    static final int SPRITE_buer = 41;
    static final int SPRITE_g = 42;
    static final int SPRITE_dryad = 43;

    static final int SPRITE_skelarch = 44;

    static final int SPRITE_bonepillar = 45;

    static final int SPRITE_balore = 46;
    static final int SPRITE_cagnazzo = 47;

    static final int SPRITE_witch = 48;
    static final int SPRITE_maneater = 49;
    static final int SPRITE_cockatrice = 50;

    /**
     * From here the sprite ids cover the candle, weapons and effects. Their numbers don't match
     * the type ids: SPRITE_bone is 52 while WEAPON_BONE is 115.
     */
    static final int SPRITE_candle1 = 51;

    static final int SPRITE_bone = 52;
    static final int SPRITE_axe = 53;
    static final int SPRITE_blast = 54;
    static final int SPRITE_arrow = 55;
    static final int SPRITE_bomb = 56;
    static final int SPRITE_flamebreath = 57;
    static final int SPRITE_uneblob = 58;
    static final int SPRITE_web = 59;
    static final int SPRITE_knife = 60;
    static final int SPRITE_stone = 61;
    static final int SPRITE_dblast = 62;
    static final int SPRITE_badheart = 63;
    static final int SPRITE_stonebeam = 64;
    static final int SPRITE_flame = 65;
    static final int SPRITE_apple = 66;
    static final int SPRITE_skullfoot = 67;
    static final int SPRITE_skullbone = 68;
    static final int SPRITE_skullsection = 69;
    static final int SPRITE_blood = 70;
    static final int SPRITE_bloodsplat = 71;
    static final int SPRITE_blooddrop = 72;
    static final int SPRITE_hitsplat = 73;
    static final int SPRITE_splash = 74;
    static final int SPRITE_soul = 75;
    static final int SPRITE_mina = 76;

    static final int SPRITE_spear = 77;
    static final int SPRITE_katana = 78;

    static final int SPRITE_rock = 79;

    /**
     * SPRITE_breath, 80, is the highest sprite id, so a table indexed by sprite id needs 81
     * entries.
     */
    static final int SPRITE_breath = 80;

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

/**
 * Drives the game's non-player objects. It loads enemy and item data and sprites once per game,
 * resets and respawns objects for each area, and spawns effects such as splats, blood drops,
 * flames and small bats. Every object lives in the shared AI_Vars int array and is addressed by a
 * base offset plus a field index; AI_SetValue writes those fields and AI_Destroy zeroes the slot.
 * AI_OpenGame must run before AI_OpenArea and before any move-state lookup, because it loads
 * AI_Moves and fills AI_ScriptIndexes. AI_CloseGame later drops the spec tables.
 */
	

	/**
	 * Flat storage for all live objects. Each object is a base offset into this array, and its
	 * fields sit at base plus a small index; for example, AI_CreateLittleBat puts the horizontal
	 * speed at offset 6.
	 */
	/**
	 * Start offset in AI_Moves of each of the 71 move scripts, filled once by AI_OpenGame.
	 */

	boolean shopActive;
	long timeSinceShop;
	short[] buyList;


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
	final static byte bosses[] = {ENEMY_DRACULA, ENEMY_Death, ENEMY_Belmont, ENEMY_Balore, ENEMY_Chaos, ENEMY_CreakingSkull, ENEMY_ManEater};
	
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
	short[] AI_SpriteNumbers = new short[NUMBER_AIS];
	short[] AI_SpriteNumbersBlink = new short[NUMBER_AIS];
	/**
	 * Equals 32768, the 0x8000 bit that AI_OpenArea tests in AI_SpriteNumbers to decide whether a
	 * sprite's width survives into the next area.
	 */
	final static int AI_SPRITE_PERMANENT = 0x8000;
	final static int AI_SPRITE_PERMANENT_INVERSE = 32767;
	final static int AI_SPRITE_FLIPX = 1;
	int[] AI_VirtualSpriteHeights = new int[NUMBER_AIS];
	int[] AI_VirtualSpriteWidths = new int[NUMBER_AIS];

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
		// The AI_Y value drops by AI_SPLAT_SPEED on every call, and the object is removed once
		// its AI_TIMER value is above AI_SPLAT_MAX_TIME, that is 46 or more.
		AI_Vars[object + AI_Y] -= AI_SPLAT_SPEED;
		if (AI_Vars[object + AI_TIMER] > AI_SPLAT_MAX_TIME)
		{
			AI_Destroy(object);
		}
	}

	void AI_Destroy(int object)
	{
		// Clearing a slot whose type is ENEMY_DRACULA also sets the global draculaDead flag before the
		// type is zeroed.
		if (AI_Vars[object + AI_ID] == ENEMY_DRACULA)
		{
			GameClass.draculaDead = 1;
		}
		// Zeroing offsets 0 and 12 frees the slot; all other fields keep their old values until
		// the slot is reused.
		AI_Vars[object + AI_ID] = 0;
		AI_Vars[object + AI_ITEM_TYPE] = 0;
	}

	int AI_SetValue(int object, int value, int index)
	{
		// Stores the value in the object's field and returns it, so callers can set and use a
		// value in one expression.
		AI_Vars[object + index] = value;
		return AI_Vars[object + index];
	}

	void AI_CreateSplat(int x, int y, int w, int h, int amount, boolean isBlood)
	{
		// y moves up by a quarter of h twice, so the splat appears at y - h/4 and the follow-up
		// effect at y - h/2; for y = 200 and h = 40 these are 190 and 180.
		y -= (h >> 2);
		int object = AI_Create(AI_NUMBER, x, y, 128);
		// If the splat cannot be created, no sound and no secondary effect are produced.
		if (object < 0) { return; }
		AI_SetValue(object, amount, 2);
		// Alternates between effect 2 and effect 3 according to the parity of the frame counter.
		theApp.startSFX(2 + (game.frameCounter & 1));
		y -= (h >> 2);
		if (isBlood)
		{
			AI_CreateBloodDrop(x, y);
			object = AI_BLOODSPLAT;
		}
		else
		{
			object = AI_HITSPLAT;
		}
		// Creates type 138 for blood, after a separate blood drop, or type 140 otherwise; the slot
		// this returns is not checked.
		object = AI_Create(object, x, y, 141);
	}

	void AI_CreateBloodDrop(int x, int y)
	{
		int object = AI_Create(AI_BLOODDROP, x, y, 13);
		if (object >= 0)
		{
			// Offset 7 gets a negative value at least 1000 in size, and offset 6 a value spread
			// around zero within about 1700 either way, so each drop differs.
			AI_SetValue(object, -((theApp.randomNumberLimit(1000)) + 1000), AI_DY);
			AI_SetValue(object, (theApp.randomNumberLimit(3400)) - 1700, AI_DX);
		}
	}

	void AI_CreateFlame(int other, int x, int y)
	{
		int flameSize = AI_VirtualSpriteWidths[AI_FLAME];
		int width = AI_VirtualSpriteWidths[other];
		int height = AI_VirtualSpriteHeights[other];
		int flameheight = AI_VirtualSpriteHeights[AI_FLAME];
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
			AI_Create(AI_FLAME, x + theApp.randomNumberLimit(width), y + theApp.randomNumberLimit(height) + flameheight, 141);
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
		int newAI = AI_Create(AI_LITTLEBAT, x, y, 0);
		if (newAI >= 0)
		{
			// Offset 6 holds the horizontal speed chosen above.
			AI_SetValue(newAI, dx, AI_DX);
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
		littleNumberHeight = game.Renderer_GetSpriteHeight(littleNumberSprite);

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

		for (int j = 0; j < NUMBER_AIS; j++)
		{
			// Sprites without the AI_SPRITE_PERMANENT bit have their widths cleared; the permanent
			// ones loaded in AI_OpenGame keep theirs.
			if (!((AI_SpriteNumbers[j] & AI_SPRITE_PERMANENT) != 0))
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

/**
 * Runs enemies, projectiles and item lookups for one map area. Each live object's state is a row
 * of ints in AI_Vars, read at a base index plus a fixed offset. Behaviour comes from byte scripts
 * in AI_Moves, reached through AI_Scripts and AI_ScriptIndexes. AI_CheckCondition switches an
 * object to a new script state when its test is met, and AI_DoFrames picks animation frames from a
 * timer. Stats and string indexes come from spec tables made of fixed-length short records that
 * end at 32767. AI_UnloadArea clears objects, sprites and boss data when an area is left.
 */

  /**
   * Offsets used here: 0 type, 1 offscreen flag, 4/5 position, 6/7 x and y speed, 8 state timer, 11
   * frame in the low byte, 13-15 condition, parameter and next state, 16 weapon type, 18-20
   * animation start, length and speed shift, 21 facing, 22 condition hold-off, 27/28 start
   * position.
   */


  /**
   * Read at itemType << 1 by AI_RenderItem as a sprites-across count, so itemType 5 reads index 10
   * and gets 8 columns.
   */



  /**
   * Indexed by AI type; AI_UnloadAreaGraphics skips entries that are zero or have bit 0x8000 set.
   */


  int[] bossVars;
  /**
   * Static player position, compared against object positions by AI_CheckCondition.
   */
  static int playerMapX;
  static int playerMapY;

  /** <summary>
   * Searches the script of the AI specified with type and returns the weapon type that follows
   * the first 66, 66 pair, or 0 if the script ends (127, 127) without one.
   * </summary>
   */
  int AI_FindWeaponType(int type) {
    byte[] array = AI_Moves;
    int i = AI_Scripts[type];
    i = AI_ScriptIndexes[i];
    while (!((array[i + 1] == 127) & (array[i] == 127))) {
      if ((array[i] & 0xFF) == 66) {
        if ((array[i + 1] & 0xFF) == 66) {
          return array[i + 2] & 0xFF;
        }
      }
      i++;
    }
    return 0;
  }

  /**
   * A script whose second byte is 80 gives a placement byte: 0 snaps to the floor and centres the
   * sprite (not for id 77), 1 climbs one char at a time until collision bit 2 is found and hangs
   * below it, anything else is a packed offset. The result goes to slots 4/5 and is copied to
   * 27/28.
   */
  void AI_SetStartPosition(int id, int aiIndex, int x, int y) {
    byte[] array = AI_Moves;
    int i = AI_ScriptIndexes[AI_Scripts[id]];
    if (array[i + 1] == 80) {
      int startPosition = array[i + 2];
      if ((startPosition == 0) & (id != 77)) {
        y = map.Map_GetFloor(x, y - map.charVirtualWidth, false);
        x -= AI_VirtualSpriteWidths[id] >> 1;
      } else if (startPosition == 1) {
        while (((map.Map_GetCollisionVirtual(x - map.charVirtualWidth, y) & 2) == 0) & (y > 0)) {
          y -= map.charVirtualWidth;
        }
        if ((map.Map_GetCollisionVirtual(x - map.charVirtualWidth, y) & 64) != 0) {
          y += map.charVirtualWidth >> 1;
        } else {
          y += map.charVirtualWidth;
        }
        y -= map.charVirtualWidth >> 3;
        y += AI_VirtualSpriteHeights[id];
        x -= AI_VirtualSpriteWidths[id] >> 1;
      } else {
        // high nibble: x offset, low nibble: y offset, in eighths of a block
        int offset = (startPosition >> 4) & 15;
        x -= (map.blockVirtualWidth * offset) >> 3;
        offset = startPosition & 15;
        y += (map.blockVirtualWidth * offset) >> 3;
      }
    }
    AI_SetValue(aiIndex, x, AI_X);
    AI_SetValue(aiIndex, y, AI_Y);
    AI_SetValue(aiIndex, x, AI_STARTX);
    AI_SetValue(aiIndex, y, AI_STARTY);
  }

  /**
   * With start 4, length 3, speed 2 and timer 13, the frame is 4 + (13 >> 2) % 3 = 4.
   */
  void AI_DoFrames(int i) {
    int frame = 0;
    int timer = AI_Vars[i + AI_TIMER];
    int oldframe = AI_Vars[i + AI_FRAME];
    int start = AI_Vars[i + AI_START_FRAME];
    int end = AI_Vars[i + AI_NUM_FRAMES];
    int speed = AI_Vars[i + AI_ANIM_SPEED];
    endOfAnimation = false;
    if (end == 0) {
      frame = start;
    } else {
      frame = start + ((timer >> speed) % end);
    }
    if (frame == start + end - 1) {
      // This is (1 << speed) - 1, so the flag is raised only on the last timer tick of the last
      // frame; speed 2 with timer 11 gives frame 6 and 11 & 3 == 3.
      int checkend = 255 >> 8 - speed;
      if ((timer & checkend) == checkend) {
        endOfAnimation = true;
      }
    }
    // the frame lives in the low byte; the upper bits are kept
    oldframe &= ~255;
    oldframe |= frame;
    AI_Vars[i + AI_FRAME] = oldframe;
  }

  /**
   * Does nothing while slot 22 is positive. When a test passes, the object jumps to the state in
   * slot 15 and its timer is reset. Condition 59 reads the endOfAnimation flag from the latest
   * AI_DoFrames call.
   */
  void AI_CheckCondition(int i) {
    int type = AI_Vars[i + AI_ID];
    int condition = AI_Vars[i + AI_CONDITION_TO_CHECK];
    if (AI_Vars[i + AI_TIME_BEFORE_CHECKCONDITION] > 0) {
      return;
    }
    if (condition == CHECKCONDITION_TIMER) {
      // Condition 56 is a countdown: slot 14 drops once per call.
      AI_Vars[i + AI_CONDITION_VALUE]--;
      int val = AI_Vars[i + AI_CONDITION_VALUE];
      if (val <= 0) {
        int newstate = AI_Vars[i + AI_CONDITION_NEXTSTATE];
        AI_ScanAMovementState(type, newstate, i);
        AI_Vars[i + AI_TIMER] = 0;
      }
    }
    if (condition == CHECKCONDITION_PLAYER_DISTANCE) {
      int val = AI_Vars[i + AI_CONDITION_VALUE];
      // Distances are in whole chars, cut toward zero; with a parameter of 4, dx 3 and dy 2 give
      // 13 < 16 and trigger.
      val *= val;
      int dx = (AI_Vars[i + AI_X] - playerMapX) / map.charVirtualWidth;
      int dy = (AI_Vars[i + AI_Y] - playerMapY) / map.charVirtualWidth;
      int dist = (dx * dx) + (dy * dy);
      if (dist < val) {
        int newstate = AI_Vars[i + AI_CONDITION_NEXTSTATE];
        AI_ScanAMovementState(type, newstate, i);
        AI_Vars[i + AI_TIMER] = 0;
      }
    }
    if (condition == CHECKCONDITION_PLAYER_Y_DISTANCE) {
      int val = AI_Vars[i + AI_CONDITION_VALUE] * map.charVirtualWidth;
      int dy = AI_Vars[i + AI_Y] - playerMapY;
      if (theApp.abs(dy) < val) {
        int newstate = AI_Vars[i + AI_CONDITION_NEXTSTATE];
        AI_ScanAMovementState(type, newstate, i);
        AI_Vars[i + AI_TIMER] = 0;
      }
    }
    if (condition == CHECKCONDITION_PLAYER_X_DISTANCE) {
      int val = AI_Vars[i + AI_CONDITION_VALUE] * map.charVirtualWidth;
      int dx = AI_Vars[i + AI_X] - playerMapX;
      if (theApp.abs(dx) < val) {
        int newstate = AI_Vars[i + AI_CONDITION_NEXTSTATE];
        AI_ScanAMovementState(type, newstate, i);
        AI_Vars[i + AI_TIMER] = 0;
      }
    }
    if (condition == CHECKCONDITION_PLAYER_DISTANCE_IN_FRONT) {
      int val = AI_Vars[i + AI_CONDITION_VALUE] * map.charVirtualWidth;
      int dx = AI_Vars[i + AI_X] - playerMapX;
      // Triggers only when the player is within range on the side the object faces: facing
      // positive with the player to the right gives sgn(dx) -1.
      if ((theApp.abs(dx) < val) & (theApp.sgn(dx) != theApp.sgn(AI_Vars[i + AI_DIRECTION]))) {
        int newstate = AI_Vars[i + AI_CONDITION_NEXTSTATE];
        AI_ScanAMovementState(type, newstate, i);
        AI_Vars[i + AI_TIMER] = 0;
      }
    }
    if (condition == CHECKCONDITION_BELOW_PLAYER) {
      int y = AI_Vars[i + AI_Y];
      if (y > playerMapY) {
        int newstate = AI_Vars[i + AI_CONDITION_NEXTSTATE];
        AI_ScanAMovementState(type, newstate, i);
        AI_Vars[i + AI_TIMER] = 0;
      }
    }
    if (condition == CHECKCONDITION_HIT_FLOOR) {
      int x = AI_Vars[i + AI_X];
      int y = AI_Vars[i + AI_Y];
      int dy = AI_Vars[i + AI_DY];
      // Triggers once the object falls below the floor found just above the bottom of the map.
      if (y > map.Map_GetFloor(x, map.bottomOfMap - map.blockVirtualWidth - map.charVirtualWidth, false)) {
        int newstate = AI_Vars[i + AI_CONDITION_NEXTSTATE];
        AI_ScanAMovementState(type, newstate, i);
        AI_Vars[i + AI_TIMER] = 0;
      }
    }
    if (condition == CHECKCONDITION_OFFSCREEN) {

      int offscreen = AI_Vars[i + AI_OFFSCREEN];
      if (offscreen != 0) {
        AI_Destroy(i);
      }
    }
    if (condition == CHECKCONDITION_ANIM_FINISHED) {
      if (endOfAnimation == true) {
        int newstate = AI_Vars[i + AI_CONDITION_NEXTSTATE];
        AI_ScanAMovementState(type, newstate, i);
        AI_Vars[i + AI_TIMER] = 0;
      }
    }
  }

  /**
   * Records are len shorts long, with the id first. With weapon records of 13, an id found at
   * index 26 returns array[26 + spec]. An id that is missing before the 32767 marker gives 0.
   * Weapon 64's spec 2 is fixed at 70.
   */
  int AI_GetSpec(int num, int spec, int type) {
    int i = 0;
    int len = 0;
    short[] array = null;
    if (type == 0) {
      array = enemySpec;
      len = 15;
    }
    if (type == 5) {
      array = useItemSpec;
      len = 5;
    }
    if (type == 6) {
      if ((spec == 2) & (num == 64)) {
        return 70;
      }
      array = weaponItemSpec;
      len = 13;
    }
    if (type == 7) {
      array = equipItemSpec;
      len = 13;
    }
    if (type == 8) {
      array = accessoryItemSpec;
      len = 13;
    }
    if (type == 9) {
      array = pickupItemSpec;
      len = 4;
    }
    for (; array[i] != num; i += len) {
      if (array[i] == SPEC_END) {
        return 0;
      }
    }
    return array[i + spec];
  }

  /**
   * For types with a table, the string index is off plus the record's position, so a weapon found
   * as the third record reads string 401. Types 1-4 use num + off directly, and enemy ids are
   * remapped first. An id not found before the end marker or the array end gives null.
   */
  String AI_GetNameAndDescription(int num, int type) {
    int i = 0;
    int len = 0;
    int off = 0;
    short[] array = null;
    int itemNumber = 0;
    off = 0;
    char[] strings = null;
    if (type == 0) {
      array = enemyNameSpec;
      len = 1;
      off = 130;
      num = EnemyName_Remaps[num];
    }
    if (type == 1) {
      off = 278;
    }
    if (type == 2) {
      off = 94;
    }
    if (type == 3) {
      off = 285;
    }
    if (type == 4) {
      off = 310;
    }
    if (type == 5) {
      off = 367;
      array = useItemSpec;
      len = 5;
    }
    if (type == 6) {
      array = weaponItemSpec;
      off = 399;
      len = 13;
    }
    if (type == 7) {
      off = 252;
      array = equipItemSpec;
      len = 13;
    }
    if (type == 8) {
      off = 73;
      array = accessoryItemSpec;
      len = 13;
    }
    if (type == 9) {
      off = 243;
      array = pickupItemSpec;
      len = 4;
    }
    strings = game.gameStrings;
    if (array != null) {
      while (array[i] != num) {
        if (array[i] == SPEC_END) {
          return null;
        }
        i += len;
        if (i >= array.length) {
          return null;
        }
        itemNumber++;
      }
      num = itemNumber + off;
      return game.Game_GetStringFromCharBuffer(game.gameStrings, game.gameStringIndexes, num);
    } else if (strings != null) {
      num += off;
      return game.Game_GetStringFromCharBuffer(game.gameStrings, game.gameStringIndexes, num);
    }
    return null;
  }

  String AI_GetName(int num, int type) {
    int i = 0;
    String str = AI_GetNameAndDescription(num, type);
    if (str == null) {
      return null;
    }
    // Ids 254 and 255 (and 0 for types 1-4) get fixed names. These are used only when the lookup
    // itself returned a string.
    if ((type >= 1) & (type <= 4)) {
      if ((num == 254) | (num == 0)) {
        return game.Menu_GetResourceString(37);
      } else if (num == 255) {
        return "___";
      }
    } else if ((type >= 5) & (type <= 9)) {
      if (num == 254) {
        return game.Menu_GetResourceString(38);
      }
      else if (num == 255) {
        return "___";
      }
    }
    if (str.toString().compareTo("") == 0) {
      return str;
    } else {
      // the name ends at the first ':' or tab
      int len = str.length();
      for (; i < len; i++) {
        if ((str.charAt(i) == ':') | (str.charAt(i) == '\t')) {
          return str.substring(0, i);
        }
      }
      return str;
    }
  }

  /**
   * Gives the text after the first ':' or tab, or "" when there is no separator or no string.
   */
  String AI_GetDescription(int num, int type) {
    int i = 0;
    String str = AI_GetNameAndDescription(num, type);
    if (str == null || str.toString().compareTo("") == 0) {
      return "";
    } else {
      // the description follows the first ':' or tab
      while ((str.charAt(i) != ':') & (str.charAt(i) != '\t')) {
        i++;
        if (i >= str.length()) {
          return "";
        }
      }
      return str.substring(i + 1);
    }
  }

  /**
   * Maps an item kind and id to the spec type used by AI_GetSpec. Kinds 2-4 split by id range, so
   * id 50 gives 6, the weapon table. Kinds 0 and 1 become 9. Kinds 5-8 map to 4, 3, 2 and 1. Any
   * other kind is returned as is.
   */
  int AI_GetItemType(int kind, int id) {
    if ((kind == 0) | (kind == 1)) {
      kind = 9;
    }
    if ((kind >= 2) & (kind <= 4)) {
      if (id <= 24) {
        return 5;
      }
      if (id <= 83) {
        return 6;
      }
      if (id <= 108) {
        return 7;
      }
      if (id <= 128) {
        return 8;
      }
      return 5;
    } else {
      if (kind == 6) {
        return 3;
      }
      if (kind == 7) {
        return 2;
      }
      if (kind == 5) {
        return 4;
      }
      if (kind == 8) {
        return 1;
      }
      return kind;
    }
  }


  void AI_RenderItem(int itemType, int sprite, int x, int y) {
    int IX = 0, IY = 0;
    int w = game.convertCoordToBuild(Item_SpriteVirtualWidths[itemType]);
    int h = game.convertCoordToBuild(Item_SpriteVirtualHeights[itemType]);

    x = game.convertXToBuild(x);
    y = game.convertYToBuild(y);

    // With 20 across, sprite 23 takes column 3 and row 1. The drawn box is anchored at its bottom
    // centre.
    int across = Item_SpritesAcrossAndDown[itemType << 1];
    if (across != 1) {
      IX = sprite % across;
      IY = sprite / across;
    }
    IX *= w;
    IY *= h;

    game.Renderer_DrawClippedIndexedBmp(Item_SpriteNumbers[itemType], x - (w >> 1), y - h, w, h, IX, IY);
  }

  /**
   * Objects are destroyed before their sprites are released.
   */
  void AI_UnloadArea() {
    AI_DestroyAll();
    AI_Spawned = null;
    AI_UnloadAreaGraphics();
    bossVars = null;
  }

  void AI_UnloadAreaGraphics() {
    if (AI_GraphicsLoaded) {
      for (int i = 0; i < NUMBER_AIS; i++) {
        if (((AI_SpriteNumbers[i] & AI_SPRITE_PERMANENT_INVERSE) != 0) & ((AI_SpriteNumbers[i] & AI_SPRITE_PERMANENT) == 0)) {
          game.RFM_IUnload(AI_SpriteNumbers[i], false);
          game.RFM_IUnload(AI_SpriteNumbersBlink[i], false);
          AI_SpriteNumbers[i] = 0;
          AI_VirtualSpriteWidths[i] = 0;
          AI_VirtualSpriteHeights[i] = 0;
        }
      }
      // Clearing the flag makes a second call do nothing until graphics are loaded again.
      AI_GraphicsLoaded = false;
      theApp.garbageCollect();
    }
  }

  // x, y direction pairs for the eight-way spray
  static final int[] sprayDirections = {-1, -1, 0, -1, 1, -1, 1, 0, 1, 1, 0, 1, -1, 1, -1, 0};

  /**
   * Weapon type 118 fires eight shots at ±2000 per axis, so diagonal shots move faster overall.
   * Other types start at an offset from the launcher that depends on the type. Launcher type 47
   * always fires left. Slot 23 gets the launcher's enemy spec 7.
   */
  void AI_LaunchWeapon(int aiIndex) {
    int aiType = AI_Vars[aiIndex + AI_ID];
    int type = AI_Vars[aiIndex + AI_WEAPON_TYPE];
    int enemyWidth = AI_VirtualSpriteWidths[aiType];
    int direction = theApp.sgn(AI_Vars[aiIndex + AI_DIRECTION]);
    int i;
    if (type == 118) {
      int x = AI_Vars[aiIndex + AI_X];
      int y = AI_Vars[aiIndex + AI_Y] - (AI_VirtualSpriteHeights[aiType] >> 1);
      for (int num = 0; num < 16; num += 2) {
        i = AI_Create(type, x, y, 10);
        if (i != -1) {
          AI_SetValue(i, sprayDirections[num] * 2000, AI_DX);//x speed
          AI_SetValue(i, sprayDirections[num + 1] * 2000, AI_DY);//y speed
          AI_SetValue(i, AI_GetSpec(aiType, 7, 0), AI_DAMAGE);
        }
      }
      return;
    }
    int x, y;
    if (type == 166) {
      x = AI_Vars[aiIndex + AI_X] + (enemyWidth * direction);
      y = AI_Vars[aiIndex + AI_Y] - ((AI_VirtualSpriteHeights[aiType] * 3) / 4);
      AI_VirtualSpriteHeights[166] = map.charVirtualWidth;
      AI_VirtualSpriteWidths[166] = map.charVirtualWidth << 1;
    } else if (type == 128) {
      x = AI_Vars[aiIndex + AI_X] + (((enemyWidth * direction * 5)) / 6);
      y = AI_Vars[aiIndex + AI_Y] - ((AI_VirtualSpriteHeights[aiType] * 2) / 3) + (1000);
    } else if (type == 165) {
      x = AI_Vars[aiIndex + AI_X] + (((enemyWidth >> 1)) * direction);
      y = AI_Vars[aiIndex + AI_Y] - ((AI_VirtualSpriteHeights[aiType] / 4));
    } else if (aiType == 47) {
      x = AI_Vars[aiIndex + AI_X] - ((enemyWidth >> 1));
      y = AI_Vars[aiIndex + AI_Y] - ((AI_VirtualSpriteHeights[aiType] * 2) / 5);
      direction = -1;
    } else {
      x = AI_Vars[aiIndex + AI_X] + (((enemyWidth >> 2)) * direction);
      y = AI_Vars[aiIndex + AI_Y] - ((AI_VirtualSpriteHeights[aiType] >> 1));
    }
    i = AI_Create(type, x, y, 10);
    if (i != -1) {
      AI_SetValue(i, AI_GetSpec(aiType, 7, 0), AI_DAMAGE);
      // Turns the projectile's x speed to the launcher's facing; a zero speed stays zero.
      if (theApp.sgn(AI_Vars[i + AI_DX]) != direction) {
        AI_SetValue(i, -AI_Vars[i + AI_DX], AI_DX);
      }
      AI_SetValue(i, AI_GetSpec(aiType, 7, 0), AI_DAMAGE);
    }
  }

/**
 * Runs the game's enemies and items, each held as a 40-int slot inside AI_Vars and steered by a
 * byte script in AI_Moves. AI_Create claims a free slot, sets its position and hitbox, and runs
 * the object's opening movement state 112 through AI_ScanAMovementState. That scanner decodes
 * script commands that set velocity, the movement type at offset 9, and a pending action at offset
 * 13. AI_DoMovement then advances one slot per call by its velocity, under the rule of its
 * movement type, asking the map for floors and walls and reading the shared static player
 * position. AI_SetupFlyTarget picks points near the player to fly to, and AI_InitCreakingSkull
 * keeps the slots of the skull boss's three parts in bossVars.
 */
    /**
     * Thirty slots of 40 ints; a slot starts at a multiple of 40, and every offset used below is
     * added to that start, for example 4 and 5 for position, 6 and 7 for velocity.
     */
    /**
     * Start offsets into AI_Moves, one per script, chosen through AI_Scripts[type].
     */
    /**
     * Script bytes; command bytes are read unsigned, most operands signed, so an operand above 127
     * turns negative.
     */

    // Character variables
    /**
     * Indexed by AI type and used for hitboxes, the centring in AI_Create and wall probes in
     * AI_DoMovement.
     */
    /**
     * Indexed by the item type from the low nibble of AI_Create's itemType.
     */

    /**
     * Static copy of the player's position, read by every slot when aiming, chasing or placing fly
     * targets.
     */
    static int playerSprVirtualHeight;
    int playerDirection;

    // Runs the script commands of one movement state until a command >= 112 ends it
    void AI_ScanAMovementState(int type, int moveState, int aiIndex) {
        byte[] array = AI_Moves;
        // State lookup always starts from this script start, so the jumps in commands 53 and 60
        // stay inside the same object's script.
        int startIndex = AI_ScriptIndexes[AI_Scripts[type]];
        int index = AI_FindMoveState(array, (short) moveState, startIndex);
        // Clears the pending action before scanning, so only a command met in this state can set a
        // new one.
        AI_Vars[aiIndex + AI_CONDITION_TO_CHECK] = 0;
        int command;
        do {
            // The command byte itself is consumed even when it is the terminator of 112 or more,
            // which has no case and just ends the loop.
            command = array[index++] & 0xff;
            int dx;
            switch (command) {
                case SETMOVEMENT:
                    {
                        // Set movement type and its parameters
                        int move = array[index++];
                        AI_Vars[aiIndex + AI_MOVETYPE] = move;
                        if (move == MOVEMENT_WALK_TOWARDS_PLAYER || move == MOVEMENT_WALK_TOWARDS_PLAYER_FLAT || move == MOVEMENT_WALK_TOWARDS_PLAYER_BOUNCE_FLAT) {
                            int dist = playerMapX - AI_Vars[aiIndex + AI_X];
                            int dx1 = AI_Vars[aiIndex + AI_DX];
                            // Keeps the current speed's size but points it at the player; for
                            // example dx 300 with the player to the left gives -300.
                            AI_Vars[aiIndex + AI_DX] = theApp.sgn(dist) * theApp.abs(dx1);
                        }
                        if (move == MOVEMENT_FLY_AT_PLAYER) {
                            // Operands are speeds in 128ths of a block, so 64 gives half of
                            // blockVirtualWidth per step.
                            int speed = array[index++] * map.blockVirtualWidth >> 7;
                            int dist = playerMapX - AI_Vars[aiIndex + AI_X];
                            AI_Vars[aiIndex + AI_DX] = theApp.sgn(dist) * speed;
                            // Vertical speed is a random amount from randomNumberLimit of half the
                            // horizontal speed, signed towards the player's y.
                            speed >>= 1;
                            speed = theApp.randomNumberLimit(speed);
                            dist = playerMapY - AI_Vars[aiIndex + AI_Y];
                            AI_Vars[aiIndex + AI_DY] = theApp.sgn(dist) * speed;
                        }
                        if (move == MOVEMENT_FLY_AROUND_PLAYER || move == MOVEMENT_FLY_ABOVE_PLAYER || move == MOVEMENT_FLY_Y_IS_YSTART) {
                            int speed = array[index++];
                            int dist = array[index++];
                            int nextstate = array[index++];
                            AI_SetupFlyTarget(aiIndex, move, dist, speed, nextstate);
                        }
                        if (move == MOVEMENT_AIM_AT_PLAYER) {
                            // Aim at the player, then scale the speed up to a minimum
                            int speed = array[index++];
                            // The speed byte divides the distance to the player; the target y is
                            // lifted by a random part of the player's sprite height.
                            int dx1 = (playerMapX - AI_Vars[aiIndex + AI_X]) / speed;
                            int dy = (playerMapY - theApp.randomNumberLimit(playerSprVirtualHeight)
                                    - AI_Vars[aiIndex + AI_Y]) / speed;
                            // The loop variable doubles while both parts double; for parts 30 and
                            // 40 it starts at 2500 and needs nine doublings to reach 1280000,
                            // leaving 15360 and 20480.
                            for (speed = dx1 * dx1 + dy * dy; speed < 1000000; speed <<= 1) {
                                dx1 <<= 1;
                                dy <<= 1;
                            }
                            AI_Vars[aiIndex + AI_DX] = dx1;
                            AI_Vars[aiIndex + AI_DY] = dy;
                        }
                        if (move == MOVEMENT_SIN_Y) {
                            // Sine-wave mode: offset 25 is the amplitude in blocks, and offset 26
                            // is the shift that AI_DoMovement applies to offset 8 before the sine.
                            AI_Vars[aiIndex + AI_SIN_Y_AMOUNT] = array[index++] * map.blockVirtualWidth;
                            AI_Vars[aiIndex + AI_SIN_Y_SPEED] = array[index++];
                        }
                        if (move == MOVEMENT_SPIRAL_OUT) {
                            // Spiral mode: dx becomes the angle step and dy, shifted left by 4,
                            // the radius step, starting at radius 0 and a random angle.
                            AI_Vars[aiIndex + AI_ANGLE_SPEED] = array[index++];
                            AI_Vars[aiIndex + AI_SPIRAL_OUT_SPEED] = array[index++] << 4;
                            AI_Vars[aiIndex + AI_ANGLE] = theApp.randomNumber256();
                            AI_Vars[aiIndex + AI_SPIRAL_DIST] = 0;
                        }
                        if (move == MOVEMENT_WALK_TO_DIST_FROM_PLAYER) {
                            AI_Vars[aiIndex + AI_DIST_FROM_PLAYER] = array[index++];
                        }
                        if (move == MOVEMENT_ACCEL_AT_PLAYER) {
                            AI_Vars[aiIndex + AI_ACCEL_SPEED] = array[index++] << 4;
                        }
                        break;
                    }
                case SETSPEED_DX:
                    // Keeps the current horizontal direction and only replaces the speed; with dx
                    // 0 the result is 0.
                    dx = array[index++] * map.blockVirtualWidth >> 7;
                    dx *= theApp.sgn(AI_Vars[aiIndex + AI_DX]);
                    AI_Vars[aiIndex + AI_DX] = dx;
                    break;
                case SETSPEED_DY:
                    AI_Vars[aiIndex + AI_DY] = array[index++] * map.blockVirtualWidth >> 7;
                    break;
                case INITSPEED_DX:
                    // X speed towards the player, only if not already moving
                    if (AI_Vars[aiIndex + AI_DX] == 0) {
                        dx = array[index++] * map.blockVirtualWidth >> 7;
                        // Type 11 in offset 12 copies the player's facing; other slots head
                        // towards the player's x.
                        if (AI_Vars[aiIndex + AI_ITEM_TYPE] == 11) {
                            if (playerDirection < 0) {
                                dx = -dx;
                            }
                        } else if (playerMapX < AI_Vars[aiIndex + AI_X]) {
                            dx = -dx;
                        }
                        AI_Vars[aiIndex + AI_DX] = dx;
                        break;
                    }
                    // The unused speed operand must still be skipped to keep the script aligned.
                    index++;
                    break;
                case INITSPEED_DY:
                    if (AI_Vars[aiIndex + AI_DY] == 0) {
                        AI_Vars[aiIndex + AI_DY] = array[index++] * map.blockVirtualWidth >> 7;
                        break;
                    }
                    index++;
                    break;
                case INITSPEED_RANDOM_DX:
                    // Random X speed, only if not already moving
                    if (AI_Vars[aiIndex + AI_DX] == 0) {
                        int dx1 = array[index++] * map.blockVirtualWidth >> 7;
                        // Gives a value from about -dx1 up to dx1, depending on the range of
                        // randomNumberLimit.
                        dx1 = theApp.randomNumberLimit(dx1 << 1) - dx1;
                        AI_Vars[aiIndex + AI_DX] = dx1;
                        break;
                    }
                    index++;
                    break;
                case SET_MIN_WALL_DIST:
                    AI_Vars[aiIndex + AI_MIN_WALL_DIST] = array[index++];
                    break;
                case SET_SOLID_TOP:
                    AI_Vars[aiIndex + AI_SOLID_TOP] = 1;
                    break;
                case SET_SOLID:
                    AI_Vars[aiIndex + AI_SOLID] = 1;
                    break;
                case SETBODYFRAME:
                    AI_Vars[aiIndex + AI_BODY_FRAME] = array[index++];
                    break;
                case SETFRAMES:
                    AI_Vars[aiIndex + AI_START_FRAME] = array[index++];
                    AI_Vars[aiIndex + AI_NUM_FRAMES] = array[index++];
                    AI_Vars[aiIndex + AI_ANIM_SPEED] = array[index++];
                    break;
                case CHECKCONDITION_BELOW_PLAYER:
                    // Offsets 13 to 15 hold a pending action and its operands for code outside
                    // this scanner.
                    AI_Vars[aiIndex + AI_CONDITION_TO_CHECK] = CHECKCONDITION_BELOW_PLAYER;
                    AI_Vars[aiIndex + AI_CONDITION_NEXTSTATE] = array[index++];
                    break;
                case CHECKCONDITION_OFFSCREEN:
                    AI_Vars[aiIndex + AI_CONDITION_TO_CHECK] = command;
                    break;
                case IF_RANDOM_GREATER_THAN:
                    // Random jump to another state
                    if ((theApp.randomNumber256() & 0x7f) > array[index++]) {
                        index = AI_FindMoveState(array, array[index], startIndex);
                        break;
                    }
                    // Skips the target-state byte when no jump happens.
                    index++;
                    break;
                case SET_TIME_BEFORE_CHECKCONDITION:
                    // Multiplies by 17/4 with truncation, so 8 gives 34.
                    AI_Vars[aiIndex + AI_TIME_BEFORE_CHECKCONDITION] = array[index++] * 17 >> 2;
                    break;
                case CHECKCONDITION_PLAYER_DISTANCE_IN_FRONT:
                case CHECKCONDITION_PLAYER_DISTANCE:
                case CHECKCONDITION_PLAYER_Y_DISTANCE:
                case CHECKCONDITION_PLAYER_X_DISTANCE:
                    AI_Vars[aiIndex + AI_CONDITION_TO_CHECK] = command;
                    AI_Vars[aiIndex + AI_CONDITION_VALUE] = array[index++];
                    AI_Vars[aiIndex + AI_CONDITION_NEXTSTATE] = array[index++];
                    break;
                case CHECKCONDITION_TIMER:
                    AI_Vars[aiIndex + AI_CONDITION_TO_CHECK] = CHECKCONDITION_TIMER;
                    AI_Vars[aiIndex + AI_CONDITION_VALUE] = array[index++] * 17 >> 2;
                    AI_Vars[aiIndex + AI_CONDITION_NEXTSTATE] = array[index++];
                    break;
                case CHECKCONDITION_REACHED_TARGET:
                    AI_Vars[aiIndex + AI_CONDITION_TO_CHECK] = CHECKCONDITION_REACHED_TARGET;
                    AI_Vars[aiIndex + AI_CONDITION_NEXTSTATE] = array[index++];
                    break;
                case CHECKCONDITION_ANIM_FINISHED:
                    AI_Vars[aiIndex + AI_CONDITION_TO_CHECK] = CHECKCONDITION_ANIM_FINISHED;
                    AI_Vars[aiIndex + AI_CONDITION_NEXTSTATE] = array[index++];
                    break;
                case GOTO:
                    // Unconditional jump; the state byte after 60 is read without being consumed,
                    // since index is replaced.
                    index = AI_FindMoveState(array, array[index], startIndex);
                    break;
                case CHECKCONDITION_HIT_FLOOR:
                    AI_Vars[aiIndex + AI_CONDITION_TO_CHECK] = command;
                    AI_Vars[aiIndex + AI_CONDITION_NEXTSTATE] = array[index++];
                    break;
                case SETATTACK_NOW:
                    AI_LaunchWeapon(aiIndex);
                    break;
                case SETWEAPON_TYPE:
                    // Command 66 skips its first operand and keeps only the second, read unsigned.
                    index++;
                    AI_Vars[aiIndex + AI_WEAPON_TYPE] = array[index++] & 0xff;
                    break;
                case SETATTACK_PUNCH:
                    // Fixed weapon type 166 before firing, so AI_LaunchWeapon sees it in offset
                    // 16.
                    AI_Vars[aiIndex + AI_WEAPON_TYPE] = 166;
                    AI_LaunchWeapon(aiIndex);
                    break;
                case KILL_AI:
                    AI_Destroy(aiIndex);
                    // Returns at once so no further command writes into the destroyed slot.
                    return;
                case SPAWN_AI:
                    // Spawn a child AI, at most three
                    if (AI_Vars[AI_SPAWN_NUM + aiIndex] < 3) {
                        // Offset 39 counts children spawned; the child is placed at the parent's
                        // position with itemType 0, so it is searched for from the lowest slot.
                        AI_Vars[AI_SPAWN_NUM + aiIndex]++;
                        AI_Create(array[index] & 0xff, AI_Vars[aiIndex + AI_X], AI_Vars[aiIndex + AI_Y], 0);
                    }
                    index++;
                    break;
                default:
                    break;
            }
        } while (command < 112);
    }

    /**
     * Pairs of x and y offsets, each scaled by dist/256 in AI_SetupFlyTarget.
     */
    static final int[] flyAroundPlayerTargets = {0, 256, 66, 247, 128, 221, 181, 181, 221, 128, 247, 66, 256, 0};
    /**
     * SKULL_AI1 to SKULL_AI3 index the bossVars entries that hold the skull parts' slot numbers.
     */
    static final int SKULL_AI1 = 0;
    static final int SKULL_AI2 = 1;
    static final int SKULL_AI3 = 2;
    static final int SKULL_ANGLE = 3;
    static final int SKULL_SMASHTIMER = 4;
    static final int SKULL_ANGLESPEED = 5;
    static final int SKULL_ARM_DISTANCE = 10000;
    static final int SKULL_TIME_BETWEEN_SMASHES = 40;
    static final int SKULL_ARM_SPEED = 268435456;
    static final int SKULL_ARM_REVERSE_SPEED = 33554432;
    static final int SKULL_MAX_ARM_ANGLE = 1342177280;
    static final int SKULL_SHAKE_TIME = 25;
    static final int NUM_SKULL_VARS = 12;
    /**
     * Field indices within a 4-int object record.
     */
    static final int OBJECT_X = 0;
    static final int OBJECT_Y = 1;
    static final int OBJECT_ID = 2;
    static final int OBJECT_ITEM_TYPE = 3;
    static final int OBJECT_ARRAY_SIZE = 4;
    static final int AIS_PER_FRAME_TO_START = 2;
    static final int EVENT_DISTANCE = 15000;
    static final int NUM_WEAPON2_SPRITES = 5;
    /**
     * GRAHAM_ indices run from 0 to 8 inside a block of NUM_GRAHAM_VARS entries.
     */
    static final int GRAHAM_TIMER = 0;
    static final int GRAHAM_TIMER1 = 1;
    static final int GRAHAM_AI1 = 2;
    static final int GRAHAM_AI2 = 3;
    static final int GRAHAM_AI2_END = 8;
    static final int NUM_GRAHAM_VARS = 9;
    static final int GRAHAM_FIRE_TIME = 45;
    static final int GRAHAM_FIRE1_TIME = 60;
    static final int GRAHAM_DAMAGE = 200;
    static final int GRAHAM_HEAD_OFFSETY = 14000;
    /**
     * One bit per key, so keys can be combined in a single int mask.
     */
    static final int KEY_UP = 1;
    static final int KEY_DOWN = 2;
    static final int KEY_LEFT = 4;
    static final int KEY_RIGHT = 8;
    static final int KEY_SELECT = 16;
    static final int KEY_SOFT1 = 32;
    static final int KEY_SOFT2 = 64;
    static final int KEY_0 = 128;
    static final int KEY_1 = 256;
    static final int KEY_2 = 512;
    static final int KEY_3 = 1024;
    static final int KEY_4 = 2048;
    static final int KEY_5 = 4096;
    static final int KEY_6 = 8192;
    static final int KEY_7 = 16384;
    static final int KEY_8 = 32768;
    static final int KEY_9 = 65536;
    static final int KEY_CLR = 131072;
    static final int KEY_GREEN = 262144;
    /**
     * Message flags lie above all key bits, with KEY_EXIT on the sign bit.
     */
    static final int KMF_EMPTY = 0;
    static final int KMF_FLUSH = 268435456;
    static final int KMF_KEY_PRESS = 536870912;
    static final int KMF_KEY_RELEASE = 1073741824;
    static final int KEY_EXIT = -2147483648;

    // Picks a random point around the player to fly towards
    void AI_SetupFlyTarget(int i, int moveType, int dist, int speed, int nextstate) {
        // The distance is given in blocks.
        dist *= map.blockVirtualWidth;
        int target = theApp.randomNumber256() % flyAroundPlayerTargets.length;
        // Clearing bit 0 makes the index even, so it always starts an x,y pair; a draw of 5
        // becomes 4, giving the pair 128 and 221.
        target &= ~1;
        // With pair 128 and 221 and dist 1000, dx is 500 and dy is 863.
        int dx = flyAroundPlayerTargets[target] * dist >> 8;
        int dy = flyAroundPlayerTargets[target + 1] * dist >> 8;
        AI_Vars[i + AI_SPEED] = speed;
        if (theApp.randomNumber256() < 128) {
            dx = -dx;
        }
        if (theApp.randomNumber256() < 128) {
            dy = -dy;
        }
        // Type 7 always keeps the target at or above the player's sprite top.
        if (moveType == MOVEMENT_FLY_ABOVE_PLAYER && dy > 0) {
            dy = -dy;
        }
        dx = playerMapX + dx;
        // Offsets are taken from the player's x and from the top of the player's sprite, not from
        // its feet.
        dy = playerMapY - playerSprVirtualHeight + dy;
        AI_Vars[i + AI_TARGETX] = dx;
        if (moveType == MOVEMENT_FLY_Y_IS_YSTART) {
            // Type 15 keeps its stored base height at offset 28 and only picks a new x.
            AI_Vars[i + AI_TARGETY] = AI_Vars[i + AI_STARTY];
        } else {
            AI_Vars[i + AI_TARGETY] = dy;
        }
        // Queues the same pending action as script command 56, but the speed is stored unscaled.
        AI_Vars[i + AI_CONDITION_TO_CHECK] = CHECKCONDITION_TIMER;
        AI_Vars[i + AI_CONDITION_VALUE] = speed;
        AI_Vars[i + AI_CONDITION_NEXTSTATE] = nextstate;
    }

    void AI_DoMovement(int i) {
        int x = AI_Vars[i + AI_X];
        int dx = AI_Vars[i + AI_DX];
        int y = AI_Vars[i + AI_Y];
        int dy = AI_Vars[i + AI_DY];
        int startx = x;
        int starty = y;
        // Right-hand limit for walkers: the layer width less half a char.
        int maxx = map.layer0VirtualWidth - (map.charVirtualWidth >> 1);
        int move = AI_Vars[i + AI_MOVETYPE];
        boolean checkIfPlayerHit = false;
        x += dx;
        y += dy;
        // While offset 38 counts down, the slot moves at a quarter of its velocity; the full
        // velocity is still stored.
        if (AI_Vars[i + AI_WAS_HIT] != 0) {
            AI_Vars[i + AI_WAS_HIT]--;
            x = startx + (dx >> 2);
            y = starty + (dy >> 2);
        }
        // Type 77 falls by 93 per call until it reaches the floor, then stops falling.
        if (AI_Vars[i + AI_ID] == 77) {
            int floor = map.Map_GetFloor(x, y, false);
            if (y < floor) {
                dy += 93;
            } else {
                dy = 0;
                y = floor;
            }
        }
        if (move == MOVEMENT_SPIRAL_OUT) {
            // Spiral around the stored centre
            int angle = AI_Vars[i + AI_ANGLE] + dx;
            AI_Vars[i + AI_ANGLE] = angle;
            int dist = AI_Vars[i + AI_SPIRAL_DIST] + dy;
            AI_Vars[i + AI_SPIRAL_DIST] = dist;
            // The low 8 bits of the angle become the top byte of the argument to cmSin and cmCos;
            // the result times the radius, shifted right by 12, is added to the centre held in
            // offsets 27 and 28.
            x = theApp.cmSin(angle << 24);
            y = theApp.cmCos(angle << 24);
            x = x * dist >> 12;
            y = y * dist >> 12;
            x += AI_Vars[i + AI_STARTX];
            y += AI_Vars[i + AI_STARTY];
        }
        if (move == MOVEMENT_BOUNCE_VERTICALLY) {
            // Bit 2 of the collision value marks solid ground; the probes reach two chars below
            // and sixteen chars above.
            int floor = map.Map_GetCollisionVirtual(x, y + (map.charVirtualWidth << 1));
            int ceiling = map.Map_GetCollisionVirtual(x, y - (map.charVirtualWidth << 4));
            if ((floor & 2) != 0 || (ceiling & 2) != 0) {
                dy = -dy;
                y += dy;
            }
        }
        if (move == MOVEMENT_SIN_Y) {
            y = AI_Vars[i + AI_STARTY];
            // Y swings about the base y in offset 28 and ignores dy.
            y += theApp.cmSin(AI_Vars[i + AI_TIMER] << AI_Vars[i + AI_SIN_Y_SPEED]) * AI_Vars[i + AI_SIN_Y_AMOUNT] >> 12;
        }
        if (move == MOVEMENT_WALK_TO_DIST_FROM_PLAYER) {
            // Measured from a point offset 30 chars to the player's right; when the slot is moving
            // away from that point it turns, so it paces back and forth around it.
            int xt = AI_Vars[i + AI_X] - playerMapX;
            xt -= AI_Vars[i + AI_DIST_FROM_PLAYER] * map.charVirtualWidth;
            if (theApp.sgn(xt) == theApp.sgn(dx)) {
                dx = -dx;
            }
        }
        if (move == MOVEMENT_ACCEL_AT_PLAYER) {
            // Adds a fixed step from offset 25 to each axis towards the middle of the player's
            // sprite, with no speed limit.
            int floor = theApp.sgn(playerMapY - (playerSprVirtualHeight >> 1) - y) * AI_Vars[i + AI_ACCEL_SPEED];
            dy += floor;
            floor = theApp.sgn(playerMapX - x) * AI_Vars[i + AI_ACCEL_SPEED];
            dx += floor;
        }
        // Stuck in solid ground: if both sides are solid too it reverses vertically, otherwise
        // horizontally, and steps back two moves.
        if (move == MOVEMENT_BOUNCE_OFF_WALLS && (map.Map_GetCollisionVirtual(x, y) & 2) != 0) {
            if ((map.Map_GetCollisionVirtual(x - map.charVirtualWidth, y) & 2) != 0
                    && (map.Map_GetCollisionVirtual(x + map.charVirtualWidth, y) & 2) != 0) {
                dy = -dy;
                y += dy << 1;
            } else {
                dx = -dx;
                x += dx << 1;
            }
        }
        // Stays in place while keeping whatever velocity it has.
        if (move == MOVEMENT_FREEZE) {
            x = startx;
            y = starty;
        }
        if (move == MOVEMENT_PROJECTILE) {
            dy += 375;
        }
        if (move == MOVEMENT_WALK_TOWARDS_PLAYER) {
            // Floor is looked up from one char higher; if it lies above y the slot stops moving
            // sideways, and it always takes the floor's height.
            int floor = map.Map_GetFloor(x, y - map.charVirtualWidth, false);
            if (floor < y) {
                dx = 0;
            }
            y = floor;
        }
        if (move == MOVEMENT_ROLL_DOWNHILL) {
            int floor = map.Map_GetFloor(x, y, false);
            // A floor of Integer.MAX_VALUE would pass the height test, so it is excluded; floors
            // more than a block above, or missing, turn the walker round.
            if (y - floor <= map.blockVirtualWidth && floor != Integer.MAX_VALUE) {
                if (y - floor > map.charVirtualWidth) {
                    y = floor;
                } else if (floor < y) {
                    y = floor;
                    dy = 0;
                }
            } else {
                dx = -dx;
                x += dx << 1;
            }
            // Falls by 46 per call while the floor is below.
            if (floor > y) {
                dy += 46;
            }
        }
        if (move == MOVEMENT_SWIM_BOUNCE) {
            // Probes one full sprite width ahead in the direction of travel and turns at a wall.
            int width = AI_VirtualSpriteWidths[AI_Vars[i + AI_ID]];
            int xt = x + width;
            if (dx < 0) {
                xt = x - width;
            }
            if ((map.Map_GetCollisionVirtual(xt, y) & 2) != 0) {
                dx = -dx;
                x += dx << 1;
            }
        }
        if (move == MOVEMENT_WALK_BOUNCE) {
            checkIfPlayerHit = true;
            int floor = map.Map_GetFloor(x, y, false);
            // Walks only while the floor is within one block and x stays in 0 to maxx; otherwise
            // it turns and steps back four moves.
            if (theApp.abs(y - floor) <= map.blockVirtualWidth && x >= 0 && x <= maxx) {
                y = floor;
            } else {
                dx = -dx;
                x += dx << 2;
                floor = map.Map_GetFloor(x, y, false);
                if (theApp.abs(y - floor) > map.blockVirtualWidth) {
                    // Returns before the write-back, so the destroyed slot's position is not
                    // stored again.
                    AI_Destroy(i);
                    return;
                }
            }
        }
        if (move == MOVEMENT_WALK_TOWARDS_PLAYER_FLAT || move == MOVEMENT_WALK_TOWARDS_PLAYER_BOUNCE_FLAT || move == MOVEMENT_WALK_BOUNCE_FLAT) {
            checkIfPlayerHit = true;
            int width;
            // Type 29, and every walker on stage 9, probe a quarter width ahead so they turn
            // before stepping off an edge.
            if (AI_Vars[i + AI_ID] == 29) {
                width = (AI_VirtualSpriteWidths[AI_Vars[i + AI_ID]] >> 2) * theApp.sgn(dx);
            } else {
                if (GameClass.stageNumber == 9) {
                    width = (AI_VirtualSpriteWidths[AI_Vars[i + AI_ID]] >> 2) * theApp.sgn(dx);
                } else {
                    width = 0;
                }
            }
            int floor = map.Map_GetFloor(x + width, y - map.charVirtualWidth, false);
            // The floor must equal y exactly; any step up or down, or leaving 0 to maxx, turns the
            // walker.
            if (floor != y || x < 0 || x > maxx) {
                dx = -dx;
                x += dx << 2;
                width = -width;
            }
            floor = map.Map_GetFloor(x + width, y - map.charVirtualWidth, false);
            // Still off level ground after turning means no way to go, so the slot is destroyed.
            if (floor != y) {
                AI_Destroy(i);
            }
        }
        if (move == MOVEMENT_FACE_PLAYER) {
            // Only faces the player: offset 21 gets ±1 and dx is zeroed, so the facing is not
            // overwritten below.
            if (playerMapX > x) {
                dx = 1;
            } else {
                dx = -1;
            }
            AI_Vars[i + AI_DIRECTION] = dx;
            dx = 0;
        }
        if (move == MOVEMENT_FLY_Y_IS_YSTART || move == MOVEMENT_FLY_ABOVE_PLAYER || move == MOVEMENT_FLY_AROUND_PLAYER) {
            // Fly towards the target point
            if (move == MOVEMENT_FLY_Y_IS_YSTART) {
                AI_Vars[i + AI_TARGETY] = AI_Vars[i + AI_STARTY];
            }
            // Each call covers 1/speed of the remaining gap; with a gap of 8000 and speed 4 that
            // is 2000, clamped to the char width.
            dx = AI_Vars[i + AI_TARGETX];
            dy = AI_Vars[i + AI_TARGETY];
            dx -= x;
            dy -= y;
            int speed = AI_Vars[i + AI_SPEED];
            dx /= speed;
            dy /= speed;
            int mspeed = map.charVirtualWidth;
            // In the first 30 counts of roomCounter the clamp is one sixteenth of a char.
            if (this.game.roomCounter < 30) {
                mspeed >>= 4;
            }
            dx = theApp.limit(dx, -mspeed, mspeed);
            dy = theApp.limit(dy, -mspeed, mspeed);
        }
        // Walkers that are being slowed turn to face the player if they are heading away.
        if (checkIfPlayerHit && AI_Vars[i + AI_WAS_HIT] != 0 && theApp.sgn(playerMapX - x) != theApp.sgn(dx)) {
            dx = -dx;
        }
        AI_Vars[i + AI_X] = x;
        AI_Vars[i + AI_Y] = y;
        AI_Vars[i + AI_DX] = dx;
        AI_Vars[i + AI_DY] = dy;
        // Offset 21 keeps the last nonzero dx, so facing survives a stop.
        if (dx != 0) {
            AI_Vars[i + AI_DIRECTION] = dx;
        }
    }

    void AI_InitCreakingSkull(int i) {
        // Twelve entries, matching NUM_SKULL_VARS.
        bossVars = new int[12];
        theApp.zeroIntArray(bossVars);
        // Parts are created at 0,0; a full table leaves -1 in these entries.
        bossVars[0] = AI_Create(AI_SKULLFOOT, 0, 0, 0);
        bossVars[1] = AI_Create(AI_SKULLBONE, 0, 0, 0);
        bossVars[2] = AI_Create(AI_SKULLARM, 0, 0, 0);
    }

    // Finds a free AI slot and sets it up; returns the slot index or -1
    int AI_Create(int type, int x, int y, int itemType) {
        int sprite = 0;
        // The high bits of itemType are flags: 0x20 centres y, 0x40 skips floor snapping, 0x80
        // searches from the top slot.
        int centreY = itemType & 0x20;
        int notOnGround = itemType & 0x40;
        int start;
        int di;
        int end;
        // With 0x80 the search runs 1160, 1120 and so on down to 0, which keeps these objects
        // apart from those filled from slot 0.
        if ((itemType & 0x80) != 0) {
            start = 1160;
            di = -NUM_AI_VARIABLES;
            end = -NUM_AI_VARIABLES;
        } else {
            end = LENGTH_AI_DATA;
            di = NUM_AI_VARIABLES;
            start = 0;
        }
        int i = -1;
        // A slot is free only when both its type and its item type are zero.
        for (int i1 = start; i1 != end; i1 += di) {
            if (AI_Vars[i1 + AI_ID] == 0 && AI_Vars[i1 + AI_ITEM_TYPE] == 0) {
                i = i1;
                break;
            }
        }
        // Returns -1 when all 30 slots are in use.
        if (i == -1) {
            return i;
        }
        // From here only the low nibble is used as the item type.
        itemType &= 0xf;
        for (int j = 0; j < NUM_AI_VARIABLES; j++) {
            AI_Vars[i + j] = 0;
        }
        AI_Vars[i + AI_ID] = type;
        AI_SetValue(i, itemType, AI_ITEM_TYPE);
        AI_SetValue(i, -1, AI_PICKUP_NUMBER);
        // Shifts y down by half the sprite's height.
        if (centreY != 0) {
            y += AI_VirtualSpriteHeights[type] >> 1;
        }
        // Item types outside 0 and 10 to 14 are pickups; 5 to 9 take their sprite from AI_GetSpec.
        if (itemType != 12 && itemType != 0 && itemType != 10 && itemType != 11 && itemType != 13 && itemType != 14) {
            if (itemType == 5) {
                sprite = AI_GetSpec(type, 4, 5);
            }
            if (itemType == 6) {
                sprite = AI_GetSpec(type, 11, 6);
            }
            if (itemType == 7) {
                sprite = AI_GetSpec(type, 11, 7);
            }
            if (itemType == 8) {
                sprite = AI_GetSpec(type, 11, 8);
            }
            if (itemType == 9) {
                sprite = AI_GetSpec(type, 3, 9);
            }
            // Centres the pickup on x, then drops it to the floor unless flag 0x40 was given.
            x -= Item_SpriteVirtualWidths[itemType] >> 1;
            if (notOnGround == 0) {
                y = map.Map_GetFloor(x, y, false);
            }
            AI_SetValue(i, x, AI_X);
            AI_SetValue(i, y, AI_Y);
            AI_SetValue(i, sprite, AI_SPRITE);
            AI_SetValue(i, Item_SpriteVirtualWidths[itemType], AI_HIT_W);
            AI_SetValue(i, Item_SpriteVirtualHeights[itemType], AI_HIT_H);
        } else {
            // Creatures start by running their opening state 112, which sets their first movement.
            AI_SetStartPosition(type, i, x, y);
            if (type <= 113) {
                AI_SetValue(i, AI_GetSpec(type, 3, 0), AI_HITPOINTS);
                AI_SetValue(i, AI_GetSpec(type, 7, 0), AI_DAMAGE);
            } else if (type == 129 && itemType == 10) {
                AI_SetValue(i, 1, AI_HITPOINTS);
            }
            AI_ScanAMovementState(type, 112, i);
            // A half-width over one char is cut to two thirds; half-width 300 with char width 200
            // gives w1 200, an inset of 100 at offset 33 and hit width 400.
            int w = AI_VirtualSpriteWidths[type] >> 1;
            int w1;
            if (w > map.charVirtualWidth) {
                w1 = w * 2 / 3;
            } else {
                w1 = w;
            }
            AI_SetValue(i, w - w1, AI_HIT_X);
            AI_SetValue(i, w1 * 2, AI_HIT_W);
            // Types 89 and 111 get a hitbox two thirds as tall as their sprite.
            int h = AI_VirtualSpriteHeights[type];
            if (type == 89 || type == 111) {
                h = h * 2 / 3;
            }
            AI_SetValue(i, h, AI_HIT_H);
        }
        return i;
    }

/**
 * Runs the level's characters and items. A fixed table of 30 slots of 40 ints holds every live
 * one. Each frame AI_Update first calls AI_CheckSpawnCoords, which walks the current area's
 * records from the loaded eset file and creates whatever is on screen and not yet spawned; it then
 * moves, animates and tests each slot. AI_SetupAndLoadAis must run first for an area: it loads the
 * records, points AI_PositionIndex at the area's first record and, through AI_LoadAreaGraphics,
 * loads sprites and counts the records so AI_Spawned holds one flag each. Both record walks read
 * through AI_GetEsetData, so they see the same records in the same order, and the boss with id 47
 * keeps its part slots and swing state in bossVars.
 */

	/**
	 * Set to the event number w whenever an event-character record is read, so it holds the last
	 * such event found.
	 */

	
	/**
	 * Rows of four bytes: area, stage, item type, id; when an item record is read in a matching
	 * area and stage, the row's item type and id replace the file's.
	 */


	// areaNumber, stageNumber, coordinatesX, coordinatesY, item type, id
		


	/**
	 * Thirty slots of 40 ints; a slot is addressed by its base 0, 40, ..., 1160, with offset 0 the
	 * id, 4 and 5 x and y, 7 the fall speed, 8 a frame counter, 12 the item type, 22 a countdown
	 * and 24 the pickup number.
	 */
	/**
	 * One flag per record, indexed in the order AI_GetEsetData returns them; a record whose slot
	 * was created stays flagged and is not spawned again while this array lives.
	 */


	/**
	 * Eight-byte records after a header of big-endian offsets, with eight bytes of 127 appended at
	 * the end.
	 */
	/**
	 * Index of the current area's first record; every scan starts here.
	 */


	/**
	 * Id created on a timer, 16 or 44 as set by AI_LoadAreaGraphics, or 0 for none.
	 */

	
	/**
	 * Indexed by id; a zero width marks an id with no sprite, which AI_CheckSpawnCoords skips.
	 */

	
	// specific values
	



	// ------------------------------------------------------------------------------------------------
	// ***** Updates all of the level AI *
	// ------------------------------------------------------------------------------------------------

	boolean AI_Update()
	{
		int index, num = 0, numAIs = 0, f, time, id, x, y, w, h, dy, itemType, aisToUpdate;

		aisToUpdate = game.frameCounter & 1;

		AI_CheckSpawnCoords();

		// Visits all 30 slots; 1160 is the base of the last one, 29 * 40.
		for (index = 0; index <= 1160; index += NUM_AI_VARIABLES)
		{
			id = AI_Vars[index + AI_ID];
			itemType = AI_Vars[index + AI_ITEM_TYPE];
			if (id != 0 || itemType != 0)	// don't waste time on an empty slot!
			{
				switch (itemType)
				{
				default:
					// fall onto the floor below
					x = AI_Vars[index + AI_X];
					y = AI_Vars[index + AI_Y];
					f = map.Map_GetFloor(x, y, false);
					y = AI_Vars[index + AI_Y];
					dy = AI_Vars[index + AI_DY];
					// Fall speed grows by 375 each frame and y is clamped to the floor below; e.g.
					// y 1000, speed 0 and floor 1200 gives speed 375 and y 1375, clamped to 1200.
					dy += 375;
					y += dy;
					if (f < y)
					{
						y = f;
					}
					AI_Vars[index + AI_DY] = dy;
					AI_Vars[index + AI_Y] = y;
					break;
					
				case 0:
				case 13:
				case 12:
				case 11:
				case 10:
					// Types 0 and 10 to 13 share this path; a zero id leaves the slot untouched.
					if (id == 0)
					{
						break;
					}
					f = AI_IsOffScreen(AI_Vars[index + AI_X], AI_Vars[index + AI_Y], AI_VirtualSpriteWidths[id], AI_VirtualSpriteHeights[id]);
					AI_Vars[index + AI_OFFSCREEN] = f;		// store the offscreen state
					
					// Off screen, type 13 and id 148 still update; other types here are either
					// destroyed or skipped until they are back on screen.
					if (f != 0 && (itemType == 0 || itemType == 12 || itemType == 11 || itemType == 10) && id != 148)
					{
						// offscreen: some are removed, the rest are not updated
						if (id == 16 || id == 164 || itemType == 11 || itemType == 10 || id == 131 || id == 44)
						{
							AI_Destroy(index);
						}
						break;
					}

					if (id == 155)
					{
						// reset shop moving countdown
						x = theApp.abs(AI_Vars[index + AI_X] - playerMapX);
						// shopdebounce is cleared whenever the shop is more than 17000 units from
						// the player horizontally.
						if (x > MIN_SHOP_DISTANCE)
						{
							shopdebounce = false;
						}
					}

					numAIs++;
					AI_Vars[index + AI_TIMER]++;	// increase counter
					time = AI_Vars[index + AI_TIME_BEFORE_CHECKCONDITION];
					// The countdown stops at 0: 1 becomes 0 and is stored, but 0 would become -1
					// and is not stored.
					if (--time >= 0)
					{
						AI_Vars[index + AI_TIME_BEFORE_CHECKCONDITION] = time;
					}
					// extra tasks if enemy boss
					if (id == ENEMY_CreakingSkull)
					{
						AI_UpdateCreakingSkull(index);
					}
					else if (id == 95)
					{
						// nothing extra for this one
					}
					else if (id == ENEMY_DRACULA)
					{
						AI_UpdateGraham(index);
					}
					// little bats
					else if (id == 16)
					{
						// Every tenth value of this slot's counter drops a 137 of type 13 at its
						// position, and type 13 keeps updating off screen.
						if (AI_Vars[index + AI_TIMER] % 10 == 0)	// drop bat
						{
							AI_Create(137, AI_Vars[index + AI_X], AI_Vars[index + AI_Y], 13);
						}
					}

					// move AI
					AI_DoMovement(index);
					
					// and frames etc
					AI_DoFrames(index);
					
					// check for collisions with floors etc
					AI_CheckCondition(index);

					// check health of hitable items
					if (itemType == 11)
					{
						w = AI_Vars[index + AI_HIT_W];
						h = AI_Vars[index + AI_HIT_H];
						// The hit box is centred on x with its bottom at y, sized by offsets 35
						// and 36, and checked with the value at offset 23; any positive result
						// destroys the item.
						x = AI_Vars[index + AI_X] - (w >> 1);
						y = AI_Vars[index + AI_Y] - h;
						f = AI_CheckCollision(x, y, w, h, AI_Vars[index + AI_DAMAGE]);
						if (f > 0)
						{
							AI_Destroy(index);	// kill AI
						}
					}
					break;	
				case 14:	// event characters
					AI_UpdateEventCharacter(index);
					break;
				}
			}

			num++;
		}

		return true;
	}
	
		
	// ------------------------------------------------------------------------------------------------
	// ***** Reads enemy data and returns character type, x and y position and item carried *
	// ------------------------------------------------------------------------------------------------
	
	// returns in format [x, y, id, item type]


	int AI_GetEsetData(int index, int[] data)
	{
		int w, h, datatype = -1, itemType = 0, connie, type;

		// -2 is what the previous call returned for a hard-coded entry, so the walk ends after
		// that entry.
		if (index == -2)
		{
			return -1;
		}
		
		// A record starting 127, 127 ends the area's list; before ending, the first newItems row
		// for the current area and stage is handed back once as an extra entry.
		if (AI_Positions[index] == 127 && AI_Positions[index + 1] == 127)
		{
			// check for hard-coded additions ( areaNumber, stageNumber, coordX, coordY, item type, id )
			for (connie = 0; connie < newItems.length; connie+=6)
			{
				if (GameClass.areaNumber == newItems[connie])
				{
					if (GameClass.stageNumber == newItems[connie + 1])
					{
						// Masking makes negative table bytes read as 0 to 255.
						data[0] = newItems[connie + 2] & 255;
						data[1] = newItems[connie + 3] & 255;
						data[3] = newItems[connie + 4] & 255;
						data[2] = newItems[connie + 5] & 255;
						return -2;
					}
				}
			}
			
			return -1;	// no more today mate!
		}

		// get type of character and its properties
		w = ((AI_Positions[index + ROOM_OBJECT_PARAM0_HI] & 255) << 8) + (AI_Positions[index + ROOM_OBJECT_PARAM0_LO] & 255);
		h = AI_Positions[index + ROOM_OBJECT_PARAM1_LO] & 255;

		// x and y are read signed, so each ranges from -128 to 127.
		data[0] = AI_Positions[index + ROOM_OBJECT_X];	// x
		data[1] = AI_Positions[index + ROOM_OBJECT_Y];	// y

		datatype = -1;
		type = AI_Positions[index + ROOM_OBJECT_SETKIND];
		switch (type)
		{
		case 0:
			break;
		
		case 1:		// enemy
			datatype = AI_Positions[index + ROOM_OBJECT_KIND];

			// position adjustments for particular areas
			if (datatype == 67 && GameClass.stageNumber == 7 && GameClass.areaNumber == 0)
			{
				data[1] += 6;
			}

			if (datatype == 92 && GameClass.stageNumber == 6 && (GameClass.areaNumber == 28 || GameClass.areaNumber == 26))
			{
				data[0] -= 2;
			}

			if (datatype == 7 && GameClass.stageNumber == 1 && GameClass.areaNumber == 10)
			{
				data[0] += 2;
			}

			if (datatype == 75 && GameClass.stageNumber == 5 && GameClass.areaNumber == 3)
			{
				data[0]--;
			}

			if (datatype == 42 && GameClass.stageNumber == 4 && GameClass.areaNumber == 17)
			{
				if (data[1] == 29)
				{
					data[0]++;
				}
			}

			if (GameClass.stageNumber == 4 && GameClass.areaNumber == 1)
			{
				if (datatype == 73)
				{
					data[0]--;
				}
				else
				{
					data[0]++;
				}			
			}

			if (datatype == 72 && GameClass.stageNumber == 3 && GameClass.areaNumber == 7)
			{
				data[1] += 2;
			}

			if (datatype == 53 && GameClass.stageNumber == 7 && GameClass.areaNumber == 37)
			{
				data[1] += 12;
			}

			// In this area every enemy record becomes id 34.
			if (GameClass.stageNumber == 0 && GameClass.areaNumber == 39)
			{
				datatype = 34;
			}

			// These stage 7 areas create no enemies from records.
			if (GameClass.stageNumber == 7)
			{
				if (GameClass.areaNumber == 54 || GameClass.areaNumber == 16 || GameClass.areaNumber == 55)
				{
					datatype = -1;
				}
			}
			break;

		case 2:
			datatype = AI_Positions[index + ROOM_OBJECT_KIND];
			switch (datatype)
			{
			case DEV_ENMSET:
				// only if the boss is already dead
				datatype = -1;
				// Here h is a bit in bossDead and w the id to create once that boss is dead.
				if ((GameClass.bossDead & (1 << h)) != 0)
				{
					datatype = w;
					itemType = 0;
				}
				break;
			case DEV_ELEVATOR:
				datatype = AI_ELEVATOR;
				break;
			case DEV_EVENT:
				// w is the event number; the character appears only while that event is incomplete
				// and its entry in events is nonzero.
				if ((GameClass.eventsComplete & (1 << w)) == 0 && events[w << 1] != 0)
				{
					// set flag to stop game for talking characters
					eventActive = (byte)w;
					datatype = AI_EVENT;
					itemType = 14;
				}
				break;
			default:
				datatype = -1;
				break;
			}
			break;

		default:
			// Record types 3 and above are items; the item type comes from byte 3 and the id
			// defaults to w.
			if (GameClass.stageNumber == 2 && GameClass.areaNumber == 5)
			{
				data[0]++;
			}

			itemType = AI_Positions[index + ROOM_OBJECT_KIND] & 255;
			datatype = w;
			if (type != 3)
			{
				// Item type 1, and types 1 to 4 after AI_GetItemType, take their id from h
				// instead.
				if (itemType == 1)
				{
					datatype = h;
				}
				itemType = AI_GetItemType(itemType, datatype);
				if (itemType >= 1 && itemType <= 4)
				{
					datatype = h;
				}

				// handle area adjustments
				for (connie = 0; connie < itemRepositions.length; connie+=4)
				{
					if (GameClass.areaNumber == itemRepositions[connie])
					{
						if (GameClass.stageNumber == itemRepositions[connie + 1])
						{
							itemType = itemRepositions[connie + 2];
							datatype = itemRepositions[connie + 3];
						}
					}
				}
				break;
			}

			// Type 3 always gives item type 12 with id 114.
			itemType = 12;
			datatype = 114;
			if (GameClass.stageNumber == 7)
			{
				if (GameClass.areaNumber == 16 || GameClass.areaNumber == 55)
				{
					data[1]--;
				}
			}
			break;
		}

		data[2] = datatype;
		data[3] = itemType;

		index += ROOM_OBJECT_SIZE;	// get ready for next entry

		if (GameClass.areaNumber == 2)
		{
			if (GameClass.stageNumber == 5)
			{
				if (datatype == 75)
				{
					data[0]--;
				}
			}
		}

		// The next index is refused only if it lies past the appended 127 bytes, which the next
		// call reads as the end of the list.
		if (index + 8 > AI_PositionsSize)
		{
			return -1; 
		}		
		return index;
	}

	
	
	// ------------------------------------------------------------------------------------------------
	// ***** Checks all coordinates of the current level and spawns characters if the player is there *
	// ------------------------------------------------------------------------------------------------
	void AI_CheckSpawnCoords()
	{
		int datatype, type, index, level = 0, i, w, h, f, x = 0, y = 0;
		int[] ai;

		ai = new int[4];

		int aiNum = 0;

		// The timer is reloaded before the checks below, so with a reload of 30 the next attempt
		// comes 31 calls later, even when a check gives up.
		if (AI_SpawnWithTime != 0)
		{
			aiSpawnTimer--;
			if (aiSpawnTimer < 0)
			{
				switch (AI_SpawnWithTime)
				{
				default:
					break;
				case 16:	// bats
					aiSpawnTimer = 30;

					// only if the floor underneath is at the required height

					y = map.layer0VirtualHeight - map.blockVirtualWidth;
					level = map.Map_GetFloor(map.layer0VirtualWidth >> 1, y, false);
					x = theApp.randomNumberLimit(map.screenBlockW) * map.blockVirtualWidth + (map.blockVirtualWidth >> 1);
					x += map.mapX;
					f = map.Map_GetFloor(x, y, false);

					// check its height matches the required y and that it is not too close to the player
					if (f != level || theApp.abs(x - playerMapX) < (map.blockVirtualWidth << 1))
					{
						return;
					}
					break;				
				case 44:	// bats from left/right
					aiSpawnTimer = 60;
					y = map.mapY + theApp.randomNumberLimit(GameClass.V_H);
					x = map.mapX + map.charVirtualWidth;

					// With the player in the left half of the level, x becomes mapX -
					// charVirtualWidth + 65536 instead of mapX + charVirtualWidth.
					if (playerMapX < map.layer0VirtualWidth >> 1)	// at left of level
					{
						x = map.mapX - map.charVirtualWidth + 65536;
					}
					break;
				}

				AI_Create(AI_SpawnWithTime, x, y, 0);
			}
		}

		// a chance of little bats
		if (AI_LittleBatLayer != 0)
		{
			AI_LittleBatTimer--;
			if (AI_LittleBatTimer < 0)
			{
				// Same reload scheme: a little bat attempt every 31 calls while AI_LittleBatLayer
				// is nonzero.
				AI_LittleBatTimer = 30;
				AI_CreateLittleBat();
			}
		}
		

		i = AI_PositionCurrentIndex;

		i = AI_PositionIndex;

		// After each call ai holds the record just read and i the index of the following one;
		// aiNum, counted once per loop, must match the count AI_LoadAreaGraphics made for
		// AI_Spawned.
		i = AI_GetEsetData(i, ai);

		while (i != -1)
		{			
			w = map.blockVirtualWidth;
			h = w;
			
			datatype = ai[2];
			type = ai[3];
			
			if (datatype != -1)
			{
				if (ai[3] == 0)
				{
					w = AI_VirtualSpriteWidths[datatype];
					if (w != 0)
					{
						h = AI_VirtualSpriteHeights[datatype];
					}
					else	// obsolete info
					{
						datatype = -1;
					}
				}
				
				// A boss id gives its bit in bossDead, and a defeated boss is not created again.
				level = AI_IsEnemyBoss(datatype);
				if (level >= 0)
				{
					if (((GameClass.bossDead & (1 << level)) != 0))
					{
						datatype = -1;
					}
				}
			}
			
			if (datatype != -1 && AI_Spawned[aiNum] == 0)
			{
				if (datatype == 156)
				{
					x = (map.layer0VirtualWidth >> 1);
					y = (map.layer0VirtualHeight >> 1);
					y = map.Map_GetFloor(x, y, false);
				}
				else if (datatype == 148 && GameClass.stageNumber != 5)
				{
					x = (map.layer0VirtualWidth >> 1);
					y = (map.layer0VirtualHeight >> 1);
				}
				else
				{
					// get coordinates
					x = ai[0] << 4;
					y = ai[1] << 4;

					if (GameClass.stageNumber == 7)
					{
						if (GameClass.areaNumber == 35)
						{
							// Eight is half a record unit, so this moves these spawns by a quarter
							// block.
							x += 8;
						}
					}
					

					// Record units are multiplied by 16 and the product is divided by 32, so one
					// unit is half a block, and half a block is added to centre x; e.g. ai[0] 3
					// with block width 64 gives 48 * 64 >> 5 = 96, then 128.
					x = ((x * map.blockVirtualWidth) >> 5) + (map.blockVirtualWidth >> 1);
					y = (y * map.blockVirtualWidth) >> 5;
				}
				
				
				// Only records whose box is on screen are created, except id 148.
				if (AI_IsOffScreen(x, y, w, h) == 0 || datatype == 148)
				{
					// no name means this item doesn't exist
					if (type >= 1 && type <= 4 && AI_GetName(datatype, type) == null)
					{
						// No object is created, and the scan goes on with the next record.
						index = -1;
					}
					else
					{
						index = AI_Create(datatype, x, y, type);
					}
					// A result of -1 leaves the record unflagged, so it is tried again on the next
					// call.
					if (index != -1)
					{
						switch (datatype)
						{
						case ENEMY_CreakingSkull:
							AI_InitCreakingSkull(index);
							break;
						case ENEMY_DRACULA:
							AI_InitGraham(index);
							break;
						}
						AI_Spawned[aiNum] = 1;

						if (type == 12)
						{
							AI_Vars[index + AI_CANDLE_REWARD] = 0;
							// move down while the block above is still solid
							y = AI_Vars[index + AI_Y];
							// Bit 2 of the collision value is tested; y steps down one char width
							// while the point above is set, stopping at 8388607 so the loop always
							// ends.
							while ((map.Map_GetCollisionVirtual(x - map.charVirtualWidth, y - (map.charVirtualWidth * 3)) & 2) != 0)
							{
								if (y >= 8388607)
								{
									break;
								}
								y += map.charVirtualWidth;
							}	
							if (GameClass.areaNumber == 47 && GameClass.stageNumber == 7)
							{
								// In this area y then climbs while the point below is set,
								// stopping at 0.
								while ((map.Map_GetCollisionVirtual(x - map.charVirtualWidth, y + (map.charVirtualWidth)) & 2) != 0)
								{
									if (y <= 0)
									{
										break;
									}
									y -= map.charVirtualWidth;
								}
							}
							AI_Vars[index + AI_Y] = y;
						}
						
						// check for items
						if (type >= 1 && type <= 4)
						{
							// Items the player already has are removed at once but stay flagged,
							// so they do not come back.
							if (Player_CheckForItem(datatype, type) != 0)
							{
								AI_Destroy(index);
							}
						}
						// pickup items
						if (type >= 5 && type <= 9)
						{
							// get pickup number from the AI_Positions data
							int pickupNumber = AI_Positions[i + ROOM_PICKUP_NUMBER];
							
							if (GameClass.levelNumber == 25)
							{
								AI_Vars[index + AI_Y] += map.blockVirtualWidth << 1;
							}


							// i is the index AI_GetEsetData returned, and AI_LoadAreaGraphics
							// writes the pickup number at the same place, so the two stay matched;
							// a set bit in the level's pickupItems means it was already collected.
							if ((map.pickupItems[GameClass.levelNumber] & (1 << pickupNumber)) == 0)
							{
								// store pickup number
								AI_Vars[index + AI_PICKUP_NUMBER] = pickupNumber;
							}
							else
							{
								// already collected
								AI_Destroy(index);
							}
						}
						
					}
				}
			}

			i = AI_GetEsetData(i, ai);
			
			aiNum++;
		}

		AI_CreateEventCharacters();
	}
	
	
	// ------------------------------------------------------------------------------------------------
	// ***** Loads the AI characters, remembers where they are and what item they carry *
	// ------------------------------------------------------------------------------------------------
	
	void AI_SetupAndLoadAis()
	{
		int level = GameClass.levelNumber, index, i = 0, pickupNumber = 0;
		int[] ai;

		ai = new int[4];

		GameClass.theApp.addResourceDirectory("");
		String filename = "eset" + GameClass.stageNumber + ".bin";

		// The first load's result sets the size; eight bytes are added for the end marker written
		// below, then the file is loaded again into the new array.
		AI_PositionsSize = theApp.fileLoad("es", filename, AI_Positions, true, 0, 0);
		AI_PositionsSize += ROOM_OBJECT_SIZE;
		AI_Positions = new byte[AI_PositionsSize];
		theApp.fileLoad("es", filename, AI_Positions, false, 0, 0);

		// set end markers
		for (i = 1; i < 9; i++)
		{
			AI_Positions[AI_PositionsSize - i] = 127;
		}
		
		
		// Bytes 0 and 1 hold a big-endian base offset and each area has a big-endian offset at 2 +
		// area * 2; e.g. area 3 reads bytes 8 and 9, and base plus area offset is the area's first
		// record.
		AI_PositionIndex = ((AI_Positions[0] & 255) << 8) + (AI_Positions[1] & 255);

		// get specific area index
		index = 2 + (GameClass.areaNumber << 1);
		i = ((AI_Positions[index] & 255) << 8) + (AI_Positions[index + 1] & 255);
		AI_PositionIndex += i;	// add absolute index and area specific index together
		
		
		AI_PositionCurrentIndex = AI_PositionIndex;
		
		// *****************
		// load AI Graphics
		// *****************
		
		currentAINum = 0;
		
		// numSpawnCoords and AI_SpawnWithTime must be reset before AI_LoadAreaGraphics, which
		// counts records and may set the timed spawn; AI_Spawned is sized from that count only
		// afterwards.
		numSpawnCoords = 0;
		
		AI_SpawnWithTime = 0;
		
		AI_LoadAreaGraphics();

		// allocate memory for which ais were spawned
		AI_Spawned = new byte[numSpawnCoords];
		theApp.clearBytes(AI_Spawned);
	}
	
	
	// ------------------------------------------------------------------------------------------------
	// ***** Traverses through the eSets and loads the AI graphics *
	// ------------------------------------------------------------------------------------------------
	void AI_LoadAreaGraphics()
	{
		int level = GameClass.levelNumber, index, i = 0, j = 0, type, datatype;
		int[] ai;		
		
		ai = new int[4];
		GameClass.theApp.addResourceDirectory("");

		i = AI_PositionIndex;

		i = AI_GetEsetData(i, ai);

		while (i != -1)
		{
			datatype = ai[2];
			
			if (datatype != -1)
			{
				type = ai[3];
				// Types 0 and 14 load with first argument 0 and type 12 with 12; boss ids also
				// load their part sprites, and ids 16 and 44 turn on timed spawning.
				switch (type)
				{
				case 0:
				case 14:
					AI_LoadSprite(0, datatype, 0);
					
					switch (datatype)
					{
					// special gfx
					case 16:
						AI_LoadSprite(13, 137, 0);
						AI_SpawnWithTime = datatype;
						break;
					case 44:
						AI_SpawnWithTime = datatype;
						break;				
					case ENEMY_CreakingSkull:
						AI_LoadSprite(0, 135, 0);
						AI_LoadSprite(0, 134, 0);
						AI_LoadSprite(0, 136, 0);
						break;
					case ENEMY_DRACULA:
						AI_LoadSprite(0, 152, 0);
						AI_LoadSprite(0, 153, 0);
						AI_LoadSprite(0, 154, 0);
						break;				
					case 95:
						AI_LoadSprite(0, 149, 0);
						AI_LoadSprite(0, 150, 0);
						AI_LoadSprite(0, 151, 1);
						break;
					}

					// load the weapon too
					datatype = AI_FindWeaponType(datatype);
					// A weapon type of 0 means no extra sprite to load.
					if (datatype != 0)
					{
						AI_LoadSprite(0, datatype, 0);
					}

					break;
					
				case 12:
					AI_LoadSprite(12, datatype, 0);
					break;

				default:
					if (type >= 5 && type <= 9)
					{
						// store pickup number
						AI_Positions[i + ROOM_PICKUP_NUMBER] = (byte)j;
						j++;
					}
					break;
				}
			}
			
			i = AI_GetEsetData(i, ai);

			// Every record is counted, including ones with no id, so AI_Spawned has a flag for
			// each.
			numSpawnCoords++;		
		}
		
				
		if (level == 0)
		{
			// In level 0 with bit 0 of gameState set the shop is added, and created only once
			// since shopActive stays set.
			if ((GameClass.gameState & 1) != 0)
			{
				AI_LoadSprite(0, 155, 0);
				if (!shopActive)
				{
					shopActive = true;
					index = AI_Create(155, map.layer0VirtualWidth >> 1, map.layer0VirtualHeight - map.blockVirtualWidth, 0);
				}
			}
		}
		
		AI_GraphicsLoaded = true;

	}

	
	/**
	 * Places the boss's three part slots, held in bossVars[0] to [2], around the skull in slot
	 * index and swings the middle part: bossVars[3] is the angle, bossVars[5] its step and
	 * bossVars[4] a wait counter. From rest the step is 268435456, so the angle passes 1342177280
	 * on the sixth frame at 1610612736; the step then becomes -33554432 with a screen shake, and
	 * 49 frames later the angle is below 0, after which the counter must pass 40 before the next
	 * swing.
	 */
	void AI_UpdateCreakingSkull(int index)
	{
		int x, y, phase, damage, skullx, skully, d;
		
		skullx = AI_Vars[index + AI_X];
		skully = AI_Vars[index + AI_Y];
		damage = AI_Vars[index + AI_DAMAGE];
		
		// first part follows the skull
		d = bossVars[0];
		AI_SetValue(d, skullx, AI_X);
		AI_SetValue(d, skully, AI_Y);
		
		
		skully -= AI_VirtualSpriteHeights[47] >> 2;

		// second part swings round by the current angle
		d = bossVars[1];
		phase = bossVars[3];
		// Unary minus applies before the shift; the offset is the sine times 10000 shifted right
		// by 12, then moved left by half the width of sprite 135.
		x = -(theApp.cmSin(phase) * 10000) >> 12;
		x -= AI_VirtualSpriteWidths[135] >> 1;
		y = -(theApp.cmCos(phase) * 10000) >> 12;
		AI_SetValue(d, skullx + x, AI_X);
		AI_SetValue(d, skully + y, AI_Y);
		AI_SetValue(d, damage, AI_DAMAGE);
		
		// third part
		d = bossVars[2];		
		AI_SetValue(d, skullx + x + (AI_VirtualSpriteWidths[135] >> 1), AI_X);
		AI_SetValue(d, skully + y - (AI_VirtualSpriteHeights[135] >> 1), AI_Y);
		// The third part also gets the skull's position at offsets 27 and 28 and the value 16 at
		// offset 29.
		AI_SetValue(d, skullx, AI_ANCHORX);
		AI_SetValue(d, skully, AI_ANCHORY);
		AI_SetValue(d, 16, AI_BODY_FRAME);
		

		bossVars[3] += bossVars[5];
		if (bossVars[5] > 0)	// turn
		{
			// chk angle
			if (bossVars[3] > 1342177280)
			{
				bossVars[5] = -33554432;
				map.shakeTimer = 25;
			}
		}
		else if (bossVars[5] < 0)	// turn back
		{
			if (bossVars[3] < 0)
			{
				// wait a little
				bossVars[5] = 0;
				bossVars[4] = 0;
			}
		}
		else	// wait for a bit
		{
			bossVars[4]++;
			if (bossVars[4] > 40)
			{
				bossVars[5] = 268435456;
			}
		}
	}

/**
 * Runs the game's enemies, items and pickups, stored as 30 slots of 40 ints each in AI_Vars, with
 * a slot addressed by its base index (0, 40, …, 1160). AI_LoadSprite must fill the sprite number
 * and frame size arrays for an id or kind before AI_Render, AI_RenderEnemy and AI_CheckCollision
 * use them. Each frame, AI_UpdateEventCharacter and AI_UpdateGraham write slot values and spawn
 * objects, and AI_Render draws the slots on the given layer. AI_CheckCollision tests a box against
 * every slot: it applies player hits, kills, drops and pickups, and changes the player stats
 * fields and GameClass flags.
 */

	/**
	 * Picks a two-byte record in events (character byte, then action byte) and a bit in
	 * GameClass.eventsComplete.
	 */
	 // when AI_CheckCollision is called, this stores the x distance from the player

	/**
	 * Layer on which only enemies with id 164 are drawn; on every other layer they are skipped.
	 */

	 // 30 slots of 40 values each
	
	/**
	 * Two bytes per item kind: sprites across, then sprites down.
	 */
	/**
	 * The first byte of each record holds sprites across in the low nibble and sprites down in the
	 * high nibble.
	 */
	// *4

	/**
	 * AI_UpdateGraham uses [0] as the weapon spawn timer, [1] as the attack timer, [2] as the slot
	 * of object 153 and [3..7] as the slots of the five 154 objects.
	 */
	 // used for misc stuff for bosses
	int playerExperience;
	int attackedhp;
	int playermp;
	int playermaxmp;
	int playerGold;
	
	void AI_UpdateEventCharacter(int i) {
		// The low nibble of the event's first byte is a sprite number plus one, so a nibble of 0
		// gives -1.
		int spriteNumber=(events[(eventActive<<1)+0]&0xf)-1;

		AI_SetValue(i,spriteNumber,AI_FRAME);
		// The event fires once, when the player comes within 15000 virtual units in x; it then
		// sets its bit so it never fires again.
		if((GameClass.eventsComplete&(1<<(eventActive)))==0) {
			int dist=theApp.abs(AI_Vars[i+AI_X]-playerMapX);

			if(dist<15000) {
				GameClass.eventsComplete|=(1<<(eventActive));
				game.GameControl_StartEventText((byte)((events[(eventActive<<1)+0]>>4)&0xf),0);
				switch(events[(eventActive<<1)+1]) {
					case 1:
						AI_Destroy(i);
						break;
					case 2:
						AI_Create(61,AI_Vars[i+AI_X]+2000,AI_Vars[i+AI_Y],6);
						AI_Destroy(i);
						break;
				}
			}
		}
	}
	void AI_InitGraham(int i) {
		int w=AI_VirtualSpriteWidths[83];
		bossVars=new int[9];
		theApp.zeroIntArray(bossVars);
		bossVars[1]=60; // frame counter for attack
		AI_SetValue(i,0,AI_DAMAGE);
		// The third argument matches the AI_Vars offsets read elsewhere, so 35 is the collision
		// width read by AI_CheckCollision.
		AI_SetValue(i,w>>1,AI_HIT_W);
		AI_SetValue(i,w>>2,AI_HIT_X);
		w=AI_VirtualSpriteHeights[83];
	}
	void AI_UpdateGraham(int i) {
		int x=map.layer0VirtualWidth>>1;
		int y;
		int dir=1;

		// Until bit 30 of eventsComplete is set, Graham's y is held at 0 and no attacks run.
		if((GameClass.eventsComplete&0x40000000)==0) {
			AI_SetValue(i,0,AI_Y);
		}
		else {
			y=map.layer0VirtualHeight*3/4;
			bossVars[0]--;
			// Fires when the counter goes below zero and resets it to 45, so a 152 weapon appears
			// every 46 frames.
			if(bossVars[0]<0) {
				bossVars[0]=45;
				int weaponi=AI_Create(AI_BLAST2,x,y-14000,10);
				if(weaponi>=0) {
					AI_SetValue(weaponi,200,AI_DAMAGE);
				}
			}
			AI_SetValue(i,x,AI_X);
			AI_SetValue(i,y,AI_Y);
			AI_SetValue(i,1,AI_MIRROR);
			bossVars[1]--;
			// The 60-frame cycle: at 30, a 153 marker is placed above the player's x; at 15, a
			// column of 154 appears at the marker's x; below zero, all six are destroyed and the
			// cycle restarts.
			if(bossVars[1]==30) {
				int index=AI_Create(AI_GRAHAM_WEAPON1,playerMapX,map.blockVirtualWidth<<1,0);
				if(index>0) {
					bossVars[2]=index;
					AI_SetValue(bossVars[2],200,AI_DAMAGE);
				}
			}
			else if(bossVars[1]==15) {
				y=map.Map_GetFloor(x,y,false);
				// The segments overlap by 1000 units: each one is placed a sprite height minus
				// 1000 above the one below it, starting from the floor.
				final int h=AI_VirtualSpriteHeights[AI_GRAHAM_WEAPON2]-1000;
				for(int j=0;j<5;j++) {
					int index=AI_Create(AI_GRAHAM_WEAPON2,AI_Vars[bossVars[2]+AI_X],y,0);
					if(index>0) {
						bossVars[3+j]=index;
						AI_SetValue(bossVars[3+j],200,AI_DAMAGE);
					}
					y-=h;
				}
			}
			else if(bossVars[1]<0) { // destroy after
				bossVars[1]=60; // frame counter for attack
				AI_Destroy(bossVars[2]);
				bossVars[2]=0;
				for(int j=0;j<5;j++) {
					AI_Destroy(bossVars[3+j]);
					bossVars[3+j]=0;
				}
			}
		}
		// Flips offset 21 of the attack objects every frame, so AI_RenderEnemy alternates between
		// their two sheet rows.
		if((game.frameCounter&1)!=0) {
			dir=-1;
		}
		if(bossVars[2]!=0) {
			AI_SetValue(bossVars[2],dir,AI_DIRECTION);
		}
		if(bossVars[3]!=0) {
			for(int j=0;j<5;j++) {
				AI_SetValue(bossVars[3+j],dir,AI_DIRECTION);
			}
		}
	}
	int AI_GetPrice(int item,int type) {
		int mult=1;
		int spec;
		// Type 5 prices come from spec 3 as they stand; all others come from spec 10 times 50, so
		// a spec of 4 costs 200, or 20 for item 76.
		if(type==5) {
			spec=3;
		}
		else {
			spec=10;
			mult=50;
		}
		int price=AI_GetSpec(item,spec,type)*mult;
		if(item==76) { // special case: this item costs a tenth
			price/=10;
		}
		return price;
	}
	/**
	 * Returns the index in bosses, which AI_CheckCollision uses as the bit in GameClass.bossDead,
	 * or -1.
	 */
	int AI_IsEnemyBoss(int id) {

		for(int i=0;i<bosses.length;i++) {
			if(bosses[i]==id) {
				return i;
			}
		}
		return -1;
	}
	void AI_DestroyAll() {
		theApp.zeroIntArray(AI_Vars);
	}
	void AI_LoadSprite(int kind,int id,int flags) {
		int across;
		int down;
		String str;
		String arc=null;
		boolean blink=false;
		boolean flip=true;

		theApp.Yield();
		// Kinds 0, 11, 12, 13 and 14 load the enemy sheet for id. Any other kind loads the item
		// sheet for that kind. A nonzero stored width marks a sheet as loaded, so each one is
		// loaded once.
		if(kind==0||kind==12||kind==13||kind==11||kind==14) {
			if(AI_VirtualSpriteWidths[id]!=0) {
				return;
			}
			int spriteNumber=Enemy_Sprites[id];
			if(spriteNumber==0) {
				return;
			}
			// Records are 4 bytes long, so a sprite number past the table's end would read out of
			// bounds.
			if(spriteNumber*4>=Enemy_SpritesAcrossAndDown.length) { // this shouldn't happen
				return;
			}
			str=game.Game_GetStringFromCharBuffer(Enemy_Filenames,enemyFilenameIndexes, spriteNumber);
			across=Enemy_SpritesAcrossAndDown[spriteNumber*4];
			down=(across>>4)&0xf;
			across&=0xf;
			GameClass.theApp.addResourceDirectory("");
			arc=SorrowMIDlet.MONSTER_ARCHIVE;
			if(AI_GetSpec(id,3,0)!=0) {
				blink=true;
			}
		}
		else {
			if(Item_SpriteVirtualWidths[kind]!=0) {
				return;
			}
			str=Item_Filenames[kind].toString();
			flip=false;
			across=Item_SpritesAcrossAndDown[kind*2];
			down=Item_SpritesAcrossAndDown[kind*2+1];
			GameClass.theApp.addResourceDirectory("");
			arc=SorrowMIDlet.ITEMS_ARCHIVE;
			if(str==null) {
				return;
			}
		}
		// A frame is the sheet size divided by across and down; for example, a 4000-wide sheet
		// with 4 across gives 1000. Flipped sheets store double the frame height.
		if(across!=0) {
			if(down==1) {
				flip=false;
			}
			if((flags&1)!=0) {
				flip=true;
			}
			if(blink) {
				GameClass.createExtraWhiteTGA=true;
			}
			int normalSpriteNumber=game.RFM_ILoad(arc,0,str);
			int whiteSpriteNumber=normalSpriteNumber;
			int w=game.Renderer_GetSpriteWidthVirtual(normalSpriteNumber);
			int h=game.Renderer_GetSpriteHeightVirtual(normalSpriteNumber);
			w=theApp.divideWithRemainder(w,across);
			h=theApp.divideWithRemainder(h,down);
			if(flip) {
				h=(h<<1);
			}
			if(kind==0||kind==12||kind==13||kind==11||kind==14) {
				// Keeps the sheet number in the low 15 bits and carries bit 15 of flags.
				AI_SpriteNumbers[id]=(short)((normalSpriteNumber&AI_SPRITE_PERMANENT_INVERSE)+(flags&AI_SPRITE_PERMANENT));
				AI_VirtualSpriteWidths[id]=w;
				AI_VirtualSpriteHeights[id]=h;
				if(blink) {
					AI_SpriteNumbersBlink[id]=(short)((whiteSpriteNumber&AI_SPRITE_PERMANENT_INVERSE)+(flags&AI_SPRITE_PERMANENT));
				}
			}
			else {
				Item_SpriteNumbers[kind]=(short)normalSpriteNumber;
				Item_SpriteVirtualWidths[kind]=w;
				Item_SpriteVirtualHeights[kind]=h;
			}
		}
	}
	
	void AI_RenderEnemy(int i,int x,int y,int type,int mirror) {
		int wholeframe=AI_Vars[i+AI_FRAME];
		boolean blink=false;
		if(AI_Vars[i+AI_WAS_HIT]==7) { // flashing white after a hit
			blink=true;
		}
		int spriteNumber=Enemy_Sprites[type];
		int w=AI_VirtualSpriteWidths[type];
		int h=AI_VirtualSpriteHeights[type];
		// Column offset comes from the low byte of the frame number times the frame width.
		int IX=(wholeframe&0xff)*w;
		int IY=0;
		int sprWidth=Enemy_SpritesAcrossAndDown[spriteNumber*4]&0xf;
		int sprHeight=(Enemy_SpritesAcrossAndDown[spriteNumber*4]>>4)&0xf;
		// When offset 21 is positive and the sheet has two rows, the column is counted from the
		// right. For example, 4 across, w 1000 and frame 1 give 4000-1000-1000 = 2000.
		if(AI_Vars[i+AI_DIRECTION]>0&&sprHeight!=1) {
			IY=AI_VirtualSpriteHeights[type];
			int totalWidth=w*sprWidth;
			IX=totalWidth-IX-w;
		}
		if(sprWidth==1) {
			IX=0;
		}
		if(sprHeight==1) {
			IY=0;
		}
		int num;
		if(blink) {
			num=(AI_SpriteNumbersBlink[type]&AI_SPRITE_PERMANENT_INVERSE);
		}
		else {
			num=(AI_SpriteNumbers[type]&AI_SPRITE_PERMANENT_INVERSE);
		}
		// Mirrored enemies are drawn twice, side by side left and right of x, with the row toggled
		// for the right copy. A row-2 draw uses row 0 with the extra true argument.
		if(mirror!=0) {
			if(IY==0) {
				game.Renderer_DrawClippedIndexedBmpVirtual(num,x-w,y-h,w,h,IX,IY);
			}
			else {
				game.Renderer_DrawClippedIndexedBmpVirtual(num,x-w,y-h,w,h,IX,0,true);
			}
			if(IY==0) {
				IY=IY+h;
			}
			else {
				IY=0;
			}
			if(IY==0) {
				game.Renderer_DrawClippedIndexedBmpVirtual(num,x,y-h,w,h,IX,IY);
			}
			else {
				game.Renderer_DrawClippedIndexedBmpVirtual(num,x,y-h,w,h,IX,0,true);
			}
		}
		else {
			if(IY==0) {
				// Unmirrored frames are centred on x, with y as their bottom edge.
				game.Renderer_DrawClippedIndexedBmpVirtual(num,x-(w>>1),y-h,w,h,IX,IY);
			}
			else {
				game.Renderer_DrawClippedIndexedBmpVirtual(num,x-(w>>1),y-h,w,h,IX,0,true);
			}
		}
	}
			
	void AI_Render(int layer) {
	
		if(!AI_GraphicsLoaded) {
			return;
		}
		game.Renderer_Set_R_ClipB(game.hudY);
		game.Renderer_SetClipFullScreen();

		int mirror=0;

		boolean layeredDraw=false;
		// Layered drawing needs a nonzero layer, so layer 0 never counts as the bat layer.
		if(layer!=0&&layer==AI_LittleBatLayer) {
			layeredDraw=true;
		}
			
		// Only on layer 0 are type-12 slots drawn, always with enemy 114's sprite.
		if(layer==0) {
			for(int i=0;i<=1160;i+=NUM_AI_VARIABLES) {
				if(AI_Vars[i+AI_ITEM_TYPE]==12) {
					int x=AI_Vars[i+AI_X]-map.mapX;
					int y=AI_Vars[i+AI_Y]-map.mapY;
					if(AI_Vars[i+AI_OFFSCREEN]==0) {
						AI_RenderEnemy(i,x,y,114,0);
					}
				}
			}
		}
		for(int i=0;i<=1160;i+=NUM_AI_VARIABLES) {
			final int id=AI_Vars[i+AI_ID];
			final int itemType=AI_Vars[i+AI_ITEM_TYPE];
			if(itemType==12) {
				continue;
			}
			// Slots pass only if this is the bat layer and they are id-164 enemies, or it is not
			// the bat layer and the id is not 164.
			if(!(layeredDraw&&id==164&&itemType==0)&&!(!layeredDraw&&id!=164)) {
				continue;
			}
			int x=AI_Vars[i+AI_X]-map.mapX;
			int y=AI_Vars[i+AI_Y]-map.mapY;
			
			if(itemType==0||itemType==10||itemType==11||itemType==13||itemType==14) {
				if(id!=0) {
					if(AI_Vars[i+AI_OFFSCREEN]==0) {
						if((AI_SpriteNumbers[id]&AI_SPRITE_PERMANENT_INVERSE)!=0) {
							mirror=AI_Vars[i+AI_MIRROR];
							int x1=x;
							int y1=y;
							int bodyframe=AI_Vars[i+AI_BODY_FRAME];
							// A nonzero body frame draws 12 copies from the slot position toward
							// offsets 27/28, in steps of a twelfth. For example, x 0 and target
							// 12000 give copies at 1000 to 12000. The frame is restored
							// afterwards.
							if(bodyframe!=0) {
								int oldframe=AI_Vars[i+AI_FRAME];
								AI_Vars[i+AI_FRAME]=bodyframe&0xf;
								int dx=(AI_Vars[i+AI_ANCHORX]-AI_Vars[i+AI_X])/12;
								int dy=(AI_Vars[i+AI_ANCHORY]-AI_Vars[i+AI_Y])/12;
								for(int j=0;j<12;j++) {
									x+=dx;
									y+=dy;
									AI_RenderEnemy(i,x,y,id,mirror);
								}
								AI_Vars[i+AI_FRAME]=oldframe;
							}
							AI_RenderEnemy(i,x1,y1,id,mirror);
						}
						else if(id==AI_NUMBER) {
							int val=AI_Vars[i+2];

							x=game.convertXToBuild(x);
							y=game.convertYToBuild(y);
							while(val>0) {

								game.Renderer_DrawClippedIndexedBmp(littleNumberSprite,x,y,littleNumberWidth,littleNumberHeight,(val%10)*littleNumberWidth,0);
								val=val/10;
								x-=littleNumberWidth-1;
							}
						}
					}
					else if(itemType==13) {
						AI_Destroy(i);
					}
				}
			}
			else {
				AI_RenderItem(itemType,AI_Vars[i+AI_SPRITE],x,y);
			}
		}
		game.Renderer_Reset_R_ClipB();
	}
	/**
	 * Returns the signed gap from the span x1±w1 to point x: positive if the span lies right of x,
	 * negative if left, 0 if it covers x. For example, (10000, 2000, 5000) gives 3000. w is not
	 * read.
	 */
	int AI_CheckCollisionInPlane(int x1,int w1,int x,int w) {
		if(x1-w1>x){
			return x1-w1-x;
		}
		else if(x1+w1<x) {
			return x1+w1-x;
		}
		return 0;
	}
	/**
	 * The box spans x..x+w horizontally and y..y+h vertically, and it overlaps a slot whose bottom
	 * is ey and whose height is ecollh. attacked > 0 deals that damage. The result is contact
	 * damage from offset 23, or 0 otherwise.
	 */
	int AI_CheckCollision(int x,int y,int w,int h,int attacked) {
		int maxdamage=0;
		int ecollh,ecollw;
		int hp=0;
		int dropItem=-1;

		AI_MinXDist=Integer.MAX_VALUE; // minimum x distance to a living enemy

		for(int i=0;i<=1160;i+=NUM_AI_VARIABLES) {
			int itemType=AI_Vars[i+AI_ITEM_TYPE];
			if(itemType==11||itemType==13||itemType==14) {
				continue;
			}
			int id=AI_Vars[i+AI_ID];
			// Id 0 with type 0 marks an empty slot.
			if(id!=0||itemType!=0){
				int ex=AI_Vars[i+AI_X];
				int ey=AI_Vars[i+AI_Y];
				int ew,eh;
				if(itemType==0||itemType==12||itemType==10) {
					ew=AI_Vars[i+AI_HIT_W];
					eh=AI_Vars[i+AI_HIT_H];
				}
				else {
					ew=Item_SpriteVirtualWidths[itemType];
					eh=Item_SpriteVirtualHeights[itemType];
				}
				if(ew!=0) {
					hp=AI_Vars[i+AI_HITPOINTS];
					ecollh=eh;
					ecollw=ew;
					// Object 142 spans 65536 upward from the screen's bottom edge, so any box
					// height overlaps it.
					if(id==142) {
						ey=map.mapY+GameClass.V_H;
						ecollh=65536;
					}
					else if(itemType==12) {
						ecollw<<=1;
					}
					// Slots still flashing from a hit (offset 38 nonzero) are skipped entirely, so
					// they can't be hit twice in a row.
					if((AI_Vars[i+AI_WAS_HIT])==0&&ey-ecollh<=y+h&&y<=ey) {
						if(itemType==0&&hp>0) {
							// Records the signed gap from the box centre to the nearest living
							// enemy, keeping the smallest magnitude.
							int dist=AI_CheckCollisionInPlane(ex,(ecollw>>1),x+(w>>1),(w>>1));
							if(theApp.abs(dist)<theApp.abs(AI_MinXDist)) {
								AI_MinXDist=dist;
							}
						}
						if((ex+(ecollw>>1)>=x)&&(x+w>=(ex-(ecollw>>1)))) {

							if(attacked>0&&AI_Vars[i+AI_OFFSCREEN]==0) {
								if(hp>0) {
									AI_Vars[i+AI_WAS_HIT]=7;
									AI_CreateSplat(ex,ey,ew,eh,attacked,((AI_GetSpec(id,14,0)&0x4000)!=0));
									game.Hud_InitTextBox(AI_GetName(id,itemType));
									hp-=attacked;
									attackedhp=attacked;
									theApp.startVibration(400);
									if(hp<=0) {
										AI_CreateFlame(id,ex-(ew>>1),ey-eh);
										playerExperience+=AI_GetSpec(id,5,0);
										int boss=AI_IsEnemyBoss(id);
										if(boss>=0) {
											GameClass.bossDead |= (1<<boss); // mark this boss as defeated
										}
										switch(id) {
											case ENEMY_CreakingSkull:
												AI_Destroy(bossVars[0]);
												AI_Destroy(bossVars[1]);
												AI_Destroy(bossVars[2]);
												break;
										}
										
										int spawnID;
										dropItem=-1;
										if(itemType==0) {
											// Drop rolls are tried in order: soul, spec-1 item,
											// spec-2 item, then money on every eighth frame. If
											// the soul roll passes, no item or money drops, even
											// when no soul is created.
											if(theApp.randomNumberLimit(AI_GetSpec(id,10,0)<<1)<2) {
												spawnID=EnemyName_Remaps[id];
												final int soultype=AI_GetSpec(spawnID,11,0);
												spawnID=AI_GetSpec(spawnID,12,0);
												if(Player_CheckForItem(spawnID,soultype)==0) {
													if(AI_GetName(spawnID,soultype)!=null) {
														// enemy 76 never drops a soul
														if(id!=76) {
															// Object 142 carries soul type in offset 27 and soul
															// id in offset 28; the pickup branch below reads
															// them back.
															int aiIndex=AI_Create(142,ex+(ew>>1),ey-eh,0);
															if(aiIndex>=0) {
																AI_SetValue(aiIndex,soultype,AI_SOUL_TYPE);
																AI_SetValue(aiIndex,spawnID,AI_SOUL_ID);
															}
														}
													}
												}
											}
											else if(theApp.randomNumberLimit(AI_GetSpec(id,9,0))<2) {
												dropItem=AI_GetSpec(id,1,0);
											}
											else if(theApp.randomNumberLimit(AI_GetSpec(id,10,0))<2) {
												dropItem=AI_GetSpec(id,2,0);
											}
											else if((game.frameCounter&(8-1))==0) {
												dropItem=Integer.MAX_VALUE;
											}
										}
										// The slot is freed before the drop is created, so the
										// drop may take it.
										AI_Destroy(i);
										if(dropItem!=-1) {
											if(dropItem==Integer.MAX_VALUE) {
												AI_CreateMoney(ex,ey-3000);
											}
											else {
												AI_Create(dropItem,ex+(ew>>1),ey,AI_GetItemType(2,dropItem)+64);
											}
										}
									}
									else {
										AI_Vars[i+AI_HITPOINTS]=hp;
									}
								}
								else if(itemType==12) { // destroy weapon items
									AI_CreateFlame(id,ex,ey-eh);
									// Offset 27 is read before AI_Destroy so it can choose between
									// an mp refill and money.
									id=AI_Vars[i+AI_CANDLE_REWARD];
									AI_Destroy(i);
									if(id==0&&playermp<playermaxmp) {
										id=5;
										AI_Create(5,ex+3000,ey,73);
									}
									else {
										AI_CreateMoney(ex+3000,ey);
									}
								}
							}
							else {
								// The shop menu opens only while shopdebounce is false, and the
								// flag stays set after touching.
								if(id==155) {
									if(!shopdebounce) {
										game.GameControl_InitInGameMenu(26);
									}
									shopdebounce=true;
								}
								if(id==142) {
									final int spawnID=AI_Vars[i+AI_SOUL_ID];
									final int soultype=AI_Vars[i+AI_SOUL_TYPE];
									game.Hud_InitTextBox(AI_GetName(spawnID,soultype));
									game.Hud_InitSoulTextBox(AI_GetDescription(spawnID,soultype));
									Player_AddItem(spawnID,soultype);
									AI_Destroy(i);
									return 0;
								}
								if(itemType!=12) {
									if(itemType==0) {
										// A nonzero offset 23 means contact damage. Damage is
										// returned only when offset 1 is 0. Some ids also set
										// health first.
										if(AI_Vars[i+AI_DAMAGE]!=0) {
											if(id==44) {
												Player_SetHealth(256);
											}
											else if(id==98) {
												Player_SetHealth(64);
											}
											else if(id==46 || id==99 || id==50) {
												Player_SetHealth(128);
											}
											if(AI_Vars[i+AI_OFFSCREEN]!=0) {
												return 0;
											}
											return AI_Vars[i+AI_DAMAGE];
										}
									}
									else if(itemType==10) {
										if(id==165||id==128) {
											Player_SetHealth(256);
										}
										return AI_Vars[i+AI_DAMAGE];
									}
									else {
										// Items are picked up only when the box isn't attacking.
										// Returning straight away means at most one pickup per
										// call.
										if(attacked==0) {
											if(itemType>=5&&itemType<=9) {
												theApp.startSFX(5);
												int pickupNumber=AI_Vars[i+AI_PICKUP_NUMBER];
												if(pickupNumber>=0) {
													// Sets the item's bit for this level in
													// map.pickupItems.
													map.pickupItems[GameClass.levelNumber]|=1<<pickupNumber;
												}
											}
											AI_Destroy(i);
											game.Hud_InitTextBox(AI_GetName(id,itemType));
											if(itemType>=1&&itemType<=4) {
												game.Hud_InitSoulTextBox(AI_GetDescription(id,itemType));
											}
											if(itemType==9) {
												// i is reused for the amount, which is safe because
												// the method returns next. Ids 135 and up add gold;
												// lower ids add mp.
												i=AI_GetSpec(id,2,9);
												if(id>=135) {
													playerGold+=i;
												}
												else {
													playermp+=i;
												}
												return 0;
											}
											else {
												Player_AddItem(id,itemType);
												return 0;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return maxdamage;
	}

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
	/**
	 * These three references are empty until Player_initClass copies them from GameClass, and
	 * Player_OpenGame, Player_LoadGraphics and Player_OpenArea all go through them.
	 */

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
			int playerWeapon;
			int playerEquip;
			int playerAccessory;
			int playerBulletSoul;
			int playerEnchantedSoul;
			int playerhp;
			int playermaxhp;
			static final int MAX_PLAYER_HP = 999;
			static final int MAX_PLAYER_MP = 999;
			int hithp;
			int playerCurse;
			int playerPoison;
			int playerStone;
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
			static int playerLastMapY;
			static int playerLastMapX;
			static int playerMaxX;
			static int playerMaxY;
			static int playerMinX;
			static int playerMinY;
			static int playerSprVirtualWidth;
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

/**
 * Runs one frame of player logic. Player_Update samples collision cells around the player, runs
 * the branch for the state held at the start of the frame, then applies contact damage, status
 * timers and any state change. Each branch writes requestedPlayerState rather than playerState,
 * and the request is copied over only near the end of the frame, which resets playerFrameTimer and
 * sets up weapon frames and arm pivots for attack states. Position is kept in virtual map units in
 * static fields, and the camera is placed from it before the screen position is derived.
 * Player_CalcAttributes runs both before and after the state step, so attributes reflect level-ups
 * and soul changes in the same frame.
 */
    /**
     * Only tested against null: when non-null, damage is taken even near the map's left and right
     * edges.
     */
     //debug camera ON (1) or OFF (0)
     //invincible (1) or not (0)
    /**
     * Passed as the last argument to AI_CheckCollision for the player's body box.
     */
    /**
     * Copied into guardianSoulActive when a soul is switched on; guardianSoulActive picks the case
     * in the soul switch below.
     */
    /**
     * Recomputed at the start of every frame from Player_CheckForItem(1, 1).
     */
    /**
     * Counts down one per frame, and each frame it is positive it drains mp by playermaxmp / 128,
     * at least 1.
     */
    /**
     * While non-zero, weapon damage is halved; counts down one per frame.
     */
    /**
     * While non-zero, forces state 2049 every frame; it drops by one per frame and by 5 more on
     * each debounced press of the 0xc key bits.
     */
    /**
     * While set, the melee hit check is skipped and the attack uses one weapon frame at stage 3;
     * cleared once the attack state ends.
     */


     // 1 = right, -1 = left

    /**
     * Every state branch writes here; playerState only takes the value at the state-change step,
     * so all branches in one frame see the same starting state.
     */

    /**
     * Set by the first landed hit of a swing and cleared when a new attack state begins, so a
     * swing damages at most once.
     */

    /**
     * Frames of hit flash and invulnerability: set to 25 on a hit and decremented once per frame;
     * damage lands only once it is at or below zero.
     */

    /**
     * Ten collision codes sampled each frame at points around the player, indexed as in the
     * sampling block of Player_Update.
     */

    /**
     * Advances the player by one frame. Order matters: soul upkeep, level-up and camera first,
     * then the state branch, then damage, timers and the state switch, and finally exit checks and
     * clamping to the room bounds.
     */
    void Player_Update() {
        int t;
        int a;
        int keyMap = game.currentKeyMap;
        int debounceKeyMap = (game.debounceKeyMap);

        // Saved before any movement so the one-frame drop limit at the end can undo a fall that is
        // too large.
        playerLastMapY = playerMapY;
        playerLastMapX = playerMapX;

        gotBackDash = (Player_CheckForItem(1, 1) == 1);

        // GUARDIAN SOUL USE
        if (((game.debounceKeyMap & 0x4000) != 0) || playermp <= 0) {
            // Reached on a debounced 0x4000 press or when mp is empty. With no soul active, it
            // activates only if mp remains; otherwise the active soul is switched off, so running
            // out of mp always ends an active soul.
            if (guardianSoulActive == 0) {

                if (playermp > 0) {
                    guardianSoulActive = playerGuardianSoul;
                    Player_CalcAttributes(false);
                }

            } else {
                // Cancel out of bat mode...
                if (playerState == 32) {
                    Player_KillBatState();
                }
                // Turning off the soul does not restore the state; only Player_KillBatState,
                // called above for state 32, leaves that state.
                guardianSoulActive = 0;
            }
        }

        // mp drops by one on even frames only, so an active soul costs 30 mp every 60 frames.
        if (guardianSoulActive != 0) {
            if (((game.frameCounter & 1) == 0)) {
                playermp--;
            }

            switch (guardianSoulActive) {
                case 2:
                    // Soul 2 forces state 32 every frame while active, overriding any state change
                    // made in the previous frame.
                    playerState = 32;
                    break;

                case 6:
                    if ((game.frameCounter & 1) == 0) {
                        int cx, cy, ang, r;

                        r = playerSprVirtualHeight * 3 / 4;
                        ang = (game.frameCounter << 28);
                        cx = (theApp.cmSin(ang) * r) >> 12;
                        cy = (theApp.cmCos(ang) * r) >> 12;
                        r = (playerSprVirtualHeight * 3 / 4);
                        // Soul 6 spawns a mirrored pair of 132 objects every even frame: each is a
                        // fixed r to one side, and they swing vertically in opposite directions by
                        // cy around half the sprite height.
                        Player_CreateWeapon(132,
                                playerMapX + r,
                                playerMapY - (playerSprVirtualHeight >> 1) + cy,
                                10);
                        Player_CreateWeapon(132,
                                playerMapX - r,
                                playerMapY - (playerSprVirtualHeight >> 1) - cy,
                                10);
                    }
                    break;

                case 4:
                    if ((game.frameCounter & 1) == 0) {
                        int cx, cy, ang, r;
                        r = playerSprVirtualHeight * 3 / 4;

                        // Shifting by 27 rather than 28 advances the angle half as far per frame
                        // as soul 6, and both offsets vary, so the mirrored pair circles the
                        // player.
                        ang = (game.frameCounter << 27);

                        cx = (theApp.cmSin(ang) * r) >> 12;
                        cy = (theApp.cmCos(ang) * r) >> 12;

                        Player_CreateWeapon(132,
                                playerMapX + cx,
                                playerMapY - (playerSprVirtualHeight >> 1) + cy,
                                10);
                        Player_CreateWeapon(132,
                                playerMapX - cx,
                                playerMapY - (playerSprVirtualHeight >> 1) - cy,
                                10);
                    }
                    break;

                case 9:
                case 10:
                    if ((game.frameCounter & 1) == 0) {
                        // The offset steps 2000 units ahead per frame count modulo 13 and wraps.
                        // For example, at frame 24, 24 % 13 = 11, giving 22000 units in the facing
                        // direction; at frame 26 the offset is 0 again.
                        a = (2000 * (game.frameCounter % 13) * playerDirection);

                        int makeNew = 147;
                        if (guardianSoulActive == 10) {
                            makeNew = 132;
                        }
                        Player_CreateWeapon(makeNew, playerMapX + a,
                                playerMapY,
                                2);
                    }
                    break;
                case 17:
                    // Soul 17 regenerates one hp every frame for as long as mp lasts.
                    playerhp++;
                    break;
            }
        }

        // Per-frame values: hithp is filled in only on a frame where damage lands.
        attackedhp = 0;
        hithp = 0;

        // A level-up recalculates with false and opens the level-up text box; otherwise the usual
        // true recalculation runs.
        if (Player_LevelUp()) {
            Player_CalcAttributes(false);
            game.Hud_InitTextBox(game.Menu_GetResourceString(40));
        } else {
            Player_CalcAttributes(true);
        }

        // A zero direction would zero every facing-based offset and velocity, so it defaults to
        // right.
        if (playerDirection == 0) {
            playerDirection = 1;
        }

        // Defaults the request to no change; branches override it below.
        requestedPlayerState = playerState;

        // The camera origin is placed 32768 units left of and 49152 units above the player, or
        // 32768 above in debug camera mode.
        if (debugCamera == 1) {
            map.Map_setMapCoords(playerMapX - 32768, playerMapY - 32768);

        } else {
            map.Map_setMapCoords(playerMapX - 32768, playerMapY - 49152);
        }

        // Screen position is relative to the camera just set, so it lags any movement made later
        // in this frame.
        playerScreenX = playerMapX - map.mapX;
        playerScreenY = playerMapY - map.mapY;
        waterYOffset = (theApp.cmSin((game.frameCounter << 27)) * 700) >> 12;

        waterYOffset = 0;

        if (playerInWater) {
            playerScreenY += waterYOffset;
        }

        // Player state updates
        if (debugCamera == 1) {
            // MapNav
            if ((debounceKeyMap & 0x20000) != 0) {
                // Debug level skip: the stage and area are turned into a level number,
                // incremented, and turned back, with the area in the low 16 bits and the stage in
                // the next 16.
                a = map.Map_ConvertStageAndAreaToLevel(game.stageNumber, game.areaNumber);
                a++;
                a = map.Map_ConvertLevelToStageAndArea(a);
                game.forceNewArea = (byte) (a & 0xffff);
                game.forceNewStage = (byte) ((a >> 16) & 0xffff);
            }
            // Debug free movement of 4000 units per frame that ignores collision entirely.
            if ((keyMap & 4) != 0) {
                playerMapX -= 4000;
            }
            if ((keyMap & 8) != 0) {
                playerMapX += 4000;
            }
            if ((keyMap & 2) != 0) {
                playerMapY += 4000;
            }
            if ((keyMap & 1) != 0) {
                playerMapY -= 4000;
            }

            // In debug mode hitTimer cycles from 25 down to 1 and back, and no damage step runs.
            hitTimer--;
            if (hitTimer <= 0) {
                hitTimer = 25;
            }
        } else {

            int tx = playerMapX;
            int ty = playerMapY;
            int vw = map.charVirtualWidth;

            int collisionWidth;
            int collisionBot;

            // Half of seven-eighths of the sprite width. Multiplication and division bind tighter
            // than the shift, so a width of 16000 gives 14000 >> 1 = 7000.
            collisionWidth = playerSprVirtualWidth * 7 / 8 >> 1;
            playerCollisionChars[0] = (byte) map.Map_GetCollisionVirtual(tx, (ty - playerSprVirtualHeight)); // Top
            playerCollisionChars[9] = (byte) map.Map_GetCollisionVirtual(tx, (ty - playerSprVirtualHeight + map.charVirtualWidth)); // Top

            // In stage 0, area 16 the side probes sit three-quarters of the sprite height up
            // instead of half.
            if (game.areaNumber == 16 && game.stageNumber == 0) {
                collisionBot = (playerSprVirtualHeight * 3 / 4);
            } else {
                collisionBot = (playerSprVirtualHeight >> 1);
            }

            playerCollisionChars[1] = (byte) map.Map_GetCollisionVirtual(tx - collisionWidth, ty - collisionBot); // Left Side BOT
            playerCollisionChars[2] = (byte) map.Map_GetCollisionVirtual(tx + collisionWidth, ty - collisionBot); // Right Side BOT

            playerCollisionChars[4] = (byte) map.Map_GetCollisionVirtual(tx - collisionWidth, ty - vw); // Left Side MID
            playerCollisionChars[3] = (byte) map.Map_GetCollisionVirtual(tx + collisionWidth, ty - vw); // Right Side MID

            playerCollisionChars[6] = (byte) map.Map_GetCollisionVirtual(tx, ty - 50); // Middle Top
            playerCollisionChars[5] = (byte) map.Map_GetCollisionVirtual(tx, ty + 50); // Middle Bottom
            playerCollisionChars[7] = (byte) map.Map_GetCollisionVirtual(tx, ty + 50 + map.charVirtualWidth); // Below Middle Bottom
            playerCollisionChars[8] = (byte) map.Map_GetCollisionVirtual(tx, ty - (playerSprVirtualHeight >> 1) - map.charVirtualWidth); // Just above player Top
            // Assumed true each frame; the airborne branches clear it.
            playerOnFloor = true;

            // state as it was before this frame's updates
            int state = playerState;

            // ------------------------------------------------------------------------------
            // DYING STATE
            if (state == 128) {

                // Dying: the body falls under gravity 93 per frame until it reaches the floor,
                // spawning effects on every fourth frame.
                game.KeyMan_Open();
                playerSprFrame = 1;

                int fl = map.Map_GetFloor(playerMapX, playerMapY, false);
                if (playerMapY < fl) {
                    playerSprFrame = 0;
                    playerMapX += playerDX;
                    playerMapY += playerDY;
                    playerDY += 93;

                    if ((game.frameCounter & 3) == 0) {
                        AI_Create(AI_BLOODSPLAT, playerMapX, playerMapY, 141);
                        AI_CreateBloodDrop(playerMapX, playerMapY);
                    }
                } else {
                    playerMapY = fl;
                }

                // Keeps the falling body at least one character cell inside the right edge of
                // layer 0.
                playerMapX = theApp.limit(playerMapX, 0, map.layer0VirtualWidth - map.charVirtualWidth);

                // Game over waits until hitTimer, which is decremented every frame below, has run
                // out, so the death plays out over the remaining hit frames.
                if (hitTimer <= 0) {
                    //Player is killed
                    game.SetGameOver();
                }
            }

            if (state == 32) {
                // State 32 flies freely at 2000 units per frame. Each direction is blocked when
                // its probe has collision bit 2, and going below the water line ends the state.
                int waterY = map.Map_GetWater(playerMapX, playerMapY);
                playerOnFloor = false;
                playerInWater = false;
                if ((keyMap & 4) != 0) {
                    if ((playerCollisionChars[1] & 2) == 0) {
                        playerMapX -= 2000;
                        playerDirection = -1;
                    }
                }
                if ((keyMap & 8) != 0) {
                    if ((playerCollisionChars[2] & 2) == 0) {
                        playerMapX += 2000;
                        playerDirection = 1;
                    }
                }
                if ((keyMap & 2) != 0) {
                    if (((playerCollisionChars[5] & 2) == 0) && ((playerCollisionChars[6] & 2) == 0)) {
                        playerMapY += 2000;
                    }
                }
                if ((keyMap & 1) != 0) {
                    if ((playerCollisionChars[0] & 2) == 0) {
                        playerMapY -= 2000;
                    }
                }
                if (playerMapY > waterY) {
                    Player_KillBatState();
                }
            }

            // Stone: horizontal speed is zeroed but gravity still applies through Player_MoveY.
            if (state == 2049) {
                playerDX = 0;
                Player_MoveX();
                Player_MoveY();

                if ((debounceKeyMap & 0xc) != 0) {
                    playerStone -= 5;
                    Player_MakeRandomCloud();
                }
            }

            // A forcedDirection of 1 records the current position, shifted down by 8, as the start
            // position before the flag is cleared.
            if (state == 4097) {
                if (game.forcedDirection == 1) {
                    playerMapStartX = (playerMapX >> 8);
                    playerMapStartY = (playerMapY >> 8);
                }

                game.forcedDirection = 0;
                // A successful back dash takes over the frame, so no walking, jumping or attacking
                // is tested.
                if (!Player_TestBackDash()) {

                    playerJumpCount = 0;
                    Player_TestUp(0);
                    Player_TestLeftRight(false);
                    Player_MoveX();
                    Player_TestCrouch();
                    Player_MoveY();

                    // Any vertical speed after moving means the player left the ground. An attack
                    // needs playerAttackTimer above 4, which is at least 5 frames since the last
                    // attack frame, because the attack branch zeroes it.
                    if (playerDY != 0) {
                        requestedPlayerState = 4098;
                    } else if (((keyMap & 0x10) != 0) && (playerAttackTimer > 4)) {
                        requestedPlayerState = 4113;
                    }

                    Player_TestBulletSoul();

                    // Accessory 126 awards one experience point for each frame spent moving
                    // horizontally.
                    if (playerAccessory == 126) {
                        if (playerDX != 0) {
                            playerExperience++;
                        }
                    }
                }

            }


            if (state == 8201) {

                Player_MoveX();
                Player_MoveY();

                if ((game.frameCounter & 3) == 0) {
                    Player_MakeRandomCloud();
                }

                // Slide friction of three-quarters per frame. From 3216 the speed runs 2412, 1809,
                // 1356, 1017, 762, 571, 428, 321, 240, 180, so it returns to state 9 on the tenth
                // frame, ignoring any change Player_MoveX makes.
                playerDX = playerDX * 3 / 4;
                if (theApp.abs(playerDX) <= 229) {
                    requestedPlayerState = 9;
                }
            }

            // Like state 4097 but with no back dash test, and its attack request is 20 rather than
            // 4113.
            if (state == 4) {
                game.forcedDirection = 0;
                playerOnFloor = false;
                playerJumpCount = 0;
                Player_TestLeftRight(false);
                Player_TestUp(0);
                Player_MoveX();
                Player_MoveY();

                if (playerDY != 0) {
                    requestedPlayerState = 4098;
                }
                if ((keyMap & 0x10) != 0 && playerAttackTimer > 4) {
                    requestedPlayerState = 20;
                }

                Player_TestBulletSoul();
            }


            if (state == 4353) {
                Player_MoveX();
                Player_MoveY();
                // The speed decays by a quarter each frame until it falls below 1000, then the
                // state returns to 4097.
                playerDX = playerDX * 3 / 4;
                if (theApp.abs(playerDX) < 1000) {
                    requestedPlayerState = 4097;
                }
            }

            // State 9 has no horizontal movement: Player_TestLeftRight may only turn the player,
            // since playerDX is zeroed after it.
            if (state == 9) {

                Player_TestLeftRight(false);
                Player_MoveY();

                playerDX = 0;

                // Holding the 2 key bit with none of bits 0xa below the feet, after more than 9
                // frames in this state, requests the drop-through state 514.
                if ((keyMap & 2) != 0 && (playerCollisionChars[7] & 0xa) == 0 && playerFrameTimer > 9) {
                    requestedPlayerState = 514;
                }

                if (requestedPlayerState != 514) {
                    // Standing up needs headroom: the probe above the head must lack bit 2.
                    if ((playerCollisionChars[8] & 2) == 0 && (debounceKeyMap & 0x503) != 0) {
                        requestedPlayerState = 4097;
                        Player_TestUp(0);
                    }
                }
                if ((debounceKeyMap & 0xc) != 0) {
                    // With item (2, 1), a press of the 0xc key bits starts a slide at 3216 units
                    // per frame in the facing direction; without it, the player just stands.
                    if (Player_CheckForItem(2, 1) == 1) {
                        playerDX = 3216 * playerDirection;
                        requestedPlayerState = 8201;

                    } else {
                        requestedPlayerState = 4097;
                    }
                }
                if ((keyMap & 0x10) != 0 && playerAttackTimer > 4) {
                    requestedPlayerState = 25;
                }

                Player_TestBulletSoul();
            }

            if (state == 4098) {//fall
                playerOnFloor = false;

                // playerJumpCount is 1 after take-off, since entering 4098 increments it. Item (3,
                // 1) allows one more jump while the count is below 2, and item (5, 1) allows
                // hippogryph jumps once it exceeds 1.
                if (playerJumpCount > 1 && Player_CheckForItem(5, 1) == 1) {
                    if (Player_TestUp(2) == true) {
                        hippoJumpActive = true;
                        playerJumpCount++;
                    }
                } else if (playerJumpCount < 2 && Player_CheckForItem(3, 1) == 1 && Player_TestUp(1) == true) {
                    playerJumpCount++;
                }

                Player_TestLeftRight(true);
                Player_MoveX();
                if (Player_MoveY()) {
                    requestedPlayerState = 4097;
                }

                if (((keyMap & 0x10) != 0) && (playerAttackTimer > 4)) {
                    requestedPlayerState = 4114;
                }

                Player_TestBulletSoul();

            }
            // Drop-through: the player falls with air steering until Player_MoveY reports landing.
            if (state == 514) {
                playerOnFloor = false;
                Player_TestLeftRight(true);
                Player_MoveX();
                if (Player_MoveY()) {
                    requestedPlayerState = 4097;
                }
            }

            if ((state == 4113) || (state == 25) || (state == 4114) || (state == 20)) {

                // Zeroed on every attack frame, so the next attack must wait 5 frames after this
                // one ends.
                playerAttackTimer = 0;

                // An air attack keeps steering and can land. Ground and crouch attacks only apply
                // gravity, and state 20 applies no movement at all.
                if (playerState == 4114) {
                    playerOnFloor = false;
                    Player_TestLeftRight(true);
                    Player_MoveX();
                    if (Player_MoveY()) {
                        requestedPlayerState = 4097;
                    }
                } else if (playerState != 20) {
                    Player_MoveY();
                }

                if (playerWeaponAttackType == 1 && !bulletSoulActive) {
                    int obs = 1;
                    // With obs of 1 this sets the weapon stage to playerFrameTimer; it is capped
                    // at 3 below.
                    playerWeaponStage = (playerFrameTimer / (obs)) - (obs - 1);
                }

                // The attack ends once the frame timer passes playerWeaponFrames, which is 4 for
                // staged weapons and 1 otherwise.
                if (playerFrameTimer > 1 * playerWeaponFrames) {

                    // Create pulse weapon
                    if (playerWeaponAttackType == 4) {
                        // The pulse weapon spawns at the front edge of the sprite, at crouch arm
                        // height for state 25 and standing arm height otherwise.
                        int h;
                        if (playerState == 25) {
                            h = playerArmHeightCrouch;
                        } else {
                            h = playerArmHeightStood;
                        }

                        t = Player_CreateWeapon(163, playerMapX + ((playerSprVirtualWidth * playerDirection) >> 1), playerMapY - h, 10);
                    }

                    // Each attack returns to the state it started from: 4113 to 4097, 25 to 9,
                    // 4114 to 4098, and 20 to 4.
                    if (playerState == 4113) {
                        requestedPlayerState = 4097;
                    } else if (playerState == 25) {
                        requestedPlayerState = 9;
                    } else if (playerState == 4114) {
                        requestedPlayerState = 4098;
                    } else {
                        requestedPlayerState = 4;
                    }
                }

                if (playerWeaponStage >= 4) {
                    playerWeaponStage = 4 - 1;
                }

                // Only one hit per swing
                if (playerFrameTimer > 1 && !playerHasHitSomething) {
                    if (!bulletSoulActive) {
                        t = (playerTotalAttr[0]) + (playerTotalAttr[2]);

                        if (playerPoison != 0) {
                            t >>= 1;
                        }

                        if ((game.stageNumber == 0)
                                && (game.areaNumber == 10)) {
                            playerWeaponWorldWidth = playerWeaponWorldWidth * 3 / 2;
                        }
                        t = AI_CheckCollision(playerWeaponWorldX, playerWeaponWorldY, playerWeaponWorldWidth, playerWeaponWorldHeight, t);
                        if (t > 0) {
                            playerHasHitSomething = true;
                        }
                    }

                    // bulletSoulActive lasts only until the attack state is left.
                    if (requestedPlayerState != playerState) {
                        bulletSoulActive = false;
                    }
                }


            }

            // Knockback: speed decays by one-twelfth per frame, and after 16 frames the state
            // returns to 4097.
            if (state == 4160) {
                Player_MoveY();
                Player_MoveX();

                if (playerFrameTimer > 16) {
                    requestedPlayerState = 4097;
                }
                playerDX = playerDX * 11 / 12;
                playerMapX = theApp.limit(playerMapX, 0, map.layer0VirtualWidth);

            }

            // Runs once per frame in normal play, before the damage test.
            hitTimer--;

            if ((playerState) != 128) {

                // Player to enemy hit
                int lp = 0;
                // A collision code of exactly 4 at the middle-top probe, or above the head while
                // the state has bit 4096, counts as 100 damage without any enemy test.
                if ((playerCollisionChars[6] == 4)
                        || ((playerCollisionChars[8] == 4)
                        && ((playerState & 4096) != 0))) {
                    lp = 100;
                } else {
                    int px;
                    int py;
                    int pw;
                    int ph;

                    // The body box is two-thirds of the sprite width, centred on the player, and
                    // seven-eighths of its height.
                    pw = (playerSprVirtualWidth * 2 / 3);
                    px = playerMapX - (pw >> 1);

                    ph = (playerSprVirtualHeight * 7 / 8);
                    // States with bit 8 (9, 25, 8201) halve the box height. In the air the height
                    // shrinks to three-quarters, but py is already set, so only the bottom rises.
                    if ((playerState & 8) != 0) {

                        ph = ph >> 1;
                        py = playerMapY - ph;
                    } else {
                        py = playerMapY - ph;
                        if (playerDY != 0) {
                            ph = ph * 3 / 4;
                        }
                    }

                    lp = AI_CheckCollision(px, py, pw, ph, hippogryphActive);

                }

                // Hurt player
                if (lp > 0) {
                    // In stage 0, area 10 any contact forces knockback state 4160 facing right,
                    // pushing left at 2000 unless already moving at 1000 or more.
                    if ((game.stageNumber == 0)
                            && (game.areaNumber == 10)) {
                        playerDirection = 1;
                        requestedPlayerState = 4160;
                        if (theApp.abs(playerDX) < 1000) {
                            playerDX = -playerDirection * 2000;
                        }
                    }
                }

                // Damage needs the hit timer to have run out and, unless a boss is present, the
                // player to be more than one cell from either map edge.
                if (hitTimer <= 0
                        && lp > 0
                        && (bossVars!=null || (playerMapX > map.charVirtualWidth
                        && playerMapX < map.layer0VirtualWidth - map.charVirtualWidth))) {
                    hithp = lp;

                    // Defence playerTotalAttr[1] is subtracted with a floor of 1: contact 100
                    // against defence 30 deals 70, and against defence 120 deals 1.
                    int hitamt = lp - playerTotalAttr[1];
                    if (hitamt < 1) {
                        hitamt = 1;
                    }
                    playerhp -= hitamt;

                    // Activate hit player flash
                    hitTimer = 25;

                    theApp.startVibration(400);
                    if (playerhp <= 0) {
                        // Normally hp is clamped to 0 and the soul is switched off; with nodie
                        // set, the hit is treated like any non-fatal one.
                        if (nodie == 0) {
                            playerhp = 0;
                            guardianSoulActive = 0;
                        } else {
                            playerDX = -playerDirection * 0;	// Knockback
                            hitTimer = 25;
                            AI_CreateSplat(playerMapX, playerMapY, playerSprVirtualWidth, playerSprVirtualHeight, hitamt, true);
                        }
                    } else {
                        playerDX = -playerDirection * 0;	// Knockback
                        hitTimer = 25;
                        AI_CreateSplat(playerMapX, playerMapY, playerSprVirtualWidth, playerSprVirtualHeight, hitamt, true);
                    }
                }



                // Runs every frame the player is not dying, after the damage step.
                Player_DoSouls(true);
            }

            Player_TestDeath();

            if (playerCurse > 0) {
                playerCurse--;

                // The curse drains maxmp / 128: 300 maximum mp gives 2 per frame, and anything
                // under 128 gives 1.
                t = playermaxmp >> 7;
                if (t == 0) {
                    t = 1;
                }
                playermp -= t;
            }
            if (playerPoison > 0) {
                playerPoison--;
            }

            // All per-state timers advance here, after the state branch, so the first frame of a
            // new state sees playerFrameTimer at 0.
            playerAttackTimer++;
            playerFrameTimer++;
            playerTimer++;

            playerFlipTimer--;

            // Stone overrides any other request this frame; on its last frame it requests 4097
            // instead.
            if (playerStone != 0) {
                requestedPlayerState = 2049;
                guardianSoulActive = 0;
                playerStone--;
                if (playerStone <= 0) {
                    playerStone = 0;
                    requestedPlayerState = 4097;
                }
            }


            // The single place where playerState changes; playerFrameTimer restarts so every state
            // times itself from zero.
            if (requestedPlayerState != playerState) {
                playerState = requestedPlayerState;
                playerFrameTimer = 0;
                state = playerState;
                // Entering the fall state counts a jump, which the double-jump and hippogryph
                // tests in state 4098 read.
                if (state == 4098) {
                    playerJumpCount++;
                }

                if (state == 514) {
                    playerTimer = 0;
                }


                // States with bit 16 (4113, 25, 20, 4114) are the attack states; their weapon
                // stage, frame count and arm pivot are set when they are entered.
                if ((state & 16) != 0) {
                    if (playerWeaponAttackType == 1 && !bulletSoulActive) {
                        playerWeaponStage = 0;
                        playerWeaponFrames = 4;
                    } else {
                        playerWeaponFrames = 1;
                        playerWeaponStage = 3;
                    }

                    if (playerState == 4113) {

                        // Arm pivots come from weapon coordinates per stance; only state 20
                        // mirrors its x offset by facing.
                        playerToArmPivotX = AI_ConvertWeaponCoord(0);
                        playerToArmPivotY = AI_ConvertWeaponCoord(-25);
                    }
                    if (playerState == 25) {

                        playerToArmPivotX = AI_ConvertWeaponCoord(0);
                        playerToArmPivotY = AI_ConvertWeaponCoord(-12);
                    }
                    if (playerState == 20) {
                        playerToArmPivotX = AI_ConvertWeaponCoord(4) * playerDirection;
                        playerToArmPivotY = AI_ConvertWeaponCoord(-31);
                    }
                    if (playerState == 4114) {
                        playerToArmPivotX = AI_ConvertWeaponCoord(1);
                        playerToArmPivotY = AI_ConvertWeaponCoord(-25);
                    }

                    // A new swing may land one hit again.
                    playerHasHitSomething = false;
                }

            }
        }


        // Runs in debug mode too, so the debug movement can still trigger room exits.
        map.Map_CheckExit();

        // Clamps the player to the current room bounds after all movement, including debug
        // movement.
        playerMapX = theApp.limit(playerMapX, playerMinX, playerMaxX);
        playerMapY = theApp.limit(playerMapY, playerMinY, playerMaxY);

        //keeps the player from dropping too far in a single frame
        if (game.roomCounter > 5 && playerDX != 0 && playerMapY - playerLastMapY > playerSprVirtualHeight >> 1) {
            playerMapY = playerLastMapY;
        }

        // Recalculated again so attributes reflect any soul, stone or state change made this
        // frame.
        Player_CalcAttributes(true);

    }
    /**
     * Total attributes: indices 0 and 2 are summed as weapon damage, and index 1 is subtracted
     * from damage taken.
     */
    /**
     * Reset to 0 by the standing states 4097 and 4 and incremented when entering state 4098 and on
     * each extra jump.
     */

    /**
     * Static, so the position is shared by every AI instance; map coordinates are in virtual
     * units.
     */
    /**
     * Room bounds applied once at the end of each Player_Update.
     */

/**
 * Handles the player's movement input, levelling, attributes, inventory and weapon placement. Each
 * frame the Test methods read key bitmasks from game and set velocities and requested states.
 * Player_MoveX then moves the player against the flags in playerCollisionChars, which the field
 * comment says are passed from collision code, so those flags should be current before it runs.
 * Experience drives Player_LevelUp, and equipment plus souls feed Player_CalcAttributes.
 * Player_GetWeaponSpriteCoords turns the weapon stage into screen positions and a world hit box.
 * Position, level and attribute fields are static, so every AI instance shares them.
 */
    //object handling variables

    /**
     * Signed horizontal distance to the nearest enemy; Player_TestBackDash treats zero as no
     * enemy.
     */
    /**
     * When nonzero, Player_CalcAttributes refills hp and mp every call.
     */
    /**
     * Set to 30 by a hippogryph jump in Player_TestUp.
     */




    //weapon and arm coords: both on the screen and in the game world
    /**
     * Stage 0 to 3; it selects a six-value row in weaponSpriteOffsets and a pair in
     * armPivotToHandOffsets.
     */
     //in-world coords
     //screen coords
     //pivot of arm with respect to main player screen coords

    /**
     * One x,y pair per weapon stage, in 176-wide coordinates; Menu_Convert176Coord scales them.
     */


    /**
     * Index order is shared by all four arrays; Player_CalcAttributes refills slots 0 to 5 as add
     * + base + soul.
     */
        //sum of item, base and soul attributes
          //these are the intrinsic attributes conferred by the player items
         //these are attributes conferred by souls
         //level up stats

           //Player variables



    //actual Player variables and routines start here

           //**bottom centre** of player
        //last safe position on map

                //velocity value of character
         //directional facing of character
     //graphics indices: **top left** of character
        /**
         * requestedPlayerState differs from playerState while a change is pending, and
         * Player_TestUp refuses to jump then.
         */
         //actual playerstate (physics and collision)

        //information passed from collision code

    //Player_TestLeftRight - test if player can be turned left or right; mods pos and velocity and flipping
    boolean Player_TestLeftRight(boolean jumping)
    {
        int keyMap=game.currentKeyMap;

        //allow for running key
        int olddir=playerDirection;
        int olddx=playerDX;

        int leftmask=4;
        int rightmask=8;
        // In state 4098 the extra bits 256 and 1024 also count as left and right.
        if(playerState==4098) //run key combo
        {
            leftmask+=256;
            rightmask+=1024;
        }

        // Forced movement keeps the current velocity and ignores keys, unless a hippogryph jump is
        // active or the player is standing still.
        if((GameClass.forcedDirection==1) && (hippoJumpActive==false) && (playerDX!=0)) //forced action
            return true;

        if((keyMap & leftmask)!=0)   //left
        {
            playerDX=-1608;
            playerDirection=-1;
        }
        else if((keyMap & rightmask)!=0) //right
        {
            playerDX=1608;
            playerDirection=1;
        }
        else if(playerState != 9)
        {
            // With no direction held on the ground, the player stops. In the air, momentum is kept
            // unless key bit 2 is pressed. State 9 keeps its DX either way.
            if(!jumping || ((keyMap & 2)!=0))  //stop in air if not manoeuvreable
            {
                playerDX=0;
                playerFrameTimer=0;
            }
        }
        // Turning from a standstill starts a two-tick flip timer that remembers the old facing.
        if((playerDirection!=olddir) && (olddx==0)) //turning on the run
        {
            playerFlipTimer=2;
            playerFlipTimerDirection=olddir;
        }
        // During the flip on the ground, DX is zeroed, so the sprite turns before it moves.
        if((playerFlipTimer>0) && (playerDirection!=playerFlipTimerDirection) && (playerDY==0) )
        {
            playerDX=0;
        }

        return true;
    }

    //Player_ResetToLastPosition - puts player back at the last safe position and stops movement
    void Player_ResetToLastPosition()
    {
        playerMapX=playerLastMapX;
        playerMapY=playerLastMapY;
        playerDY=0;
        playerDX=0;
    }

    //Player_TestBackDash - dash away from a close enemy when pressing away while facing it
    boolean Player_TestBackDash()
    {
        int dir=0;
        int keyMap=game.currentKeyMap;

        // Needs the back dash ability and an enemy within 16000 world units on either side.
        if(gotBackDash && (AI_MinXDist!=0) && (theApp.abs(AI_MinXDist)<16000))
        {
            // Negative distance while facing left with right held dashes right. The mirror case
            // dashes left, so the dash always goes against the facing.
            if((AI_MinXDist<0) && ((keyMap & 8)!=0) && (playerDirection==-1))
                dir=1;
            if((AI_MinXDist>0) && ((keyMap & 4)!=0) && (playerDirection==1))
                dir=-1;

            if(dir!=0)
            {
                requestedPlayerState=4353;
                // 3072 against walk speed 1608, so roughly 1.9 times walk speed.
                playerDX=dir*3072;
                return true;
            }
        }
        return false;
    }

    //Player_TestUp - test for jump, save point and warp; doublejump 1 for double jump, 2 for hippogryph jump
    boolean Player_TestUp(int doublejump)
    {
        if(playerState!=requestedPlayerState)
            return false;

        // Standing (DY==0) with flag 2 set in probe 0 or probe 9 blocks the jump.
        if(((playerCollisionChars[0] & 2)!=0) && (playerDY==0))
            return false;
        if(((playerCollisionChars[9] & 2)!=0) && (playerDY==0))
            return false;

        // Debounced keys need a fresh press. A double jump while falling (DY>0) uses the held keys
        // instead.
        int keyMap=game.debounceKeyMap;
        if((doublejump!=0) && (playerDY>0))
            keyMap=game.currentKeyMap;

        // Up at the floor centre uses the save or warp point instead of jumping; both cases return
        // false.
        if(((keyMap & 0x80)!=0) && (playerMapY==map.Map_FloorInCentre))
        {
            if(GameClass.isSave)   //save point: restore and save
            {
                playermp=playermaxmp;
                playerhp=playermaxhp;
                if(game.gameSave(0))
                    game.Hud_InitTextBox(game.Menu_GetResourceString(44));
                return false;
            }
            // Warping needs more than one visited warp room.
            if(GameClass.isWarp && (map.numWarpRoomsVisited>1))
            {
                GameClass.warpActivated=true;
                return false;
            }
        }

        if((keyMap & 0x501)!=0)  //jump
        {
            playerDY=-3300;
            if(doublejump==2)
            {
                // A hippogryph jump doubles the speed to -6600. A double jump scales by 8/7:
                // -3300*8/7 = -3771 after truncation.
                playerDY<<=1;
                hippogryphActive=30;
            }
            if(doublejump==1)
                playerDY=playerDY*8/7;

            // The run keys choose the jump's horizontal direction; otherwise the jump is vertical.
            if((keyMap & 0x100)!=0)
            {
                playerDX=-1608;
                playerDirection=-1;
            }
            else if((keyMap & 0x400)!=0)
            {
                playerDX=1608;
                playerDirection=1;
            }
            else
                playerDX=0;

            return true;
        }
        return false;
    }

    //Player_TestCrouch - requests crouch state when down is pressed
    boolean Player_TestCrouch()
    {
        int keyMap=game.debounceKeyMap;
        if((keyMap & 2)!=0)
        {
            requestedPlayerState=9;
            playerFrameTimer=0;
        }
        return true;
    }

        //Player_MoveX - Updates player screen x coord and prevents going into walls also player state
    boolean Player_MoveX()
    {
        // i and j index playerCollisionChars. Moving left uses probes 1 and 4, moving right uses 2
        // and 3, and sliding (8201) uses the second probe as the main one.
        int i=1;
        int j=4;
        if(playerDX!=0)
        {
            if(playerDX>0)
            {
                i=2;
                j=3;
            }
            if(playerState==8201)    //sliding
                i=j;

            // Flag 2 stops motion on the main probe unless flag 0x40 is also set there. In state
            // 4098 flag 0x40 is ignored.
            if(((playerCollisionChars[i] & 0x40)==0)|| (playerState==4098))
            {
                if((playerCollisionChars[i] & 2)!=0)
                    playerDX=0;
            }

            if(playerState==4098)
            {
                if((playerCollisionChars[j] & 2)!=0)
                    playerDX=0;
            }

        }
       // Position changes by whatever DX survives the checks; the result is always false.
       playerMapX+=playerDX;
       return false;
    }

    //|Str|Con|Int
    static final byte[] pl_exp_str_up={1,1,2,2,
                                 2,2,3,3,
                                 3,3,3,3,
                                 2,2,1,1,
                                 1,1,1,1};

    static final byte[] pl_exp_con_up={1,1,1,2,
                                2,2,2,3,
                                3,2,2,2,
                                2,1,1,1,
                                1,1,1,1};

    static final byte[] pl_exp_con_int={1,1,2,2,
                                    2,2,2,2,
                                    3,3,3,2,
                                    2,2,1,1,
                                    1,1,1,1};

    static final byte[] pl_exp_mp_up={5,5,6,8,
                                10,11,12,12,
                                13,13,13,14,
                                15,16,16,16,
                                17,18,19,20};

    static final int PL_LEVEL_MAX=99;
    static final int WATER_SPLASH_DY=500;

    static final long TIME_BETWEEN_SHOP_UPDATES=10000L;
    static final int MAX_BUY_ITEMS=60;

    //Player_GetLevelExp - formula to determine next level experience
    int Player_GetLevelExp(int lv)
    {
        // Exp needed to reach level lv is lv*(lv+1)*(8+3*lv); level 2 needs 2*3*14 = 84 and level
        // 3 needs 3*4*17 = 204.
        return lv*(lv+1)*(8+(lv<<1)+lv);   
    }

    //Player_LevelUp - adjust main player stats after a level up and see if next level up is achieved
    boolean Player_LevelUp()
    {
        boolean alter;

        alter=false;
        if(playerLevel>=99)
            return false;

        // Loops so one large experience gain can grant several levels at once.
        while(Player_GetLevelExp(playerLevel+1)<=playerExperience) //level up
        {
            alter=true;
            //give bonuses
            playermaxhp+=12;
            playermaxmp+=pl_exp_mp_up[playerLevel/5];

            playerBaseAttr[2]+=pl_exp_str_up[playerLevel/5];
            playerBaseAttr[3]+=pl_exp_con_up[playerLevel/5];
            // INT grows by the table value on most levels but by only 1 every fourth level.
            if((playerLevel&3)!=0)  //separate buildup of INT
                playerBaseAttr[4]+=pl_exp_con_int[playerLevel/5];
            else
                playerBaseAttr[4]++;

            playerBaseAttr[5]++;

            playerLevel++;
            // Returns at the cap before playerNextExperience is updated.
            if(playerLevel>=99)
                return true;
        }
        playerNextExperience = Player_GetLevelExp(playerLevel+1);

        return alter;
    }

    //Player_SetLevel; sets the character to a given level
    void Player_SetLevel(int lv)
    {
        playermaxhp=200;
        playermaxmp=80;
        playerBaseAttr[2]=10;
        playerBaseAttr[3]=12;
        playerBaseAttr[4]=11;
        playerBaseAttr[5]=9;
        playerLevel=1;

        // Starts from level 1 stats with the experience for level lv, letting Player_LevelUp
        // climb. For lv=3, exp=204 passes 84 and 204 but not 400, ending at level 3.
        playerExperience=Player_GetLevelExp(lv);
        Player_LevelUp();
        playerhp=playermaxhp;
        playermp=playermaxmp;
    }

    //Player_CalcAttributes - updates additional attributes based on player equipment and souls available
    /**
     * @param realtime True to only clamp hp/mp and regenerate mp, skipping the attribute recalculation
     */
    void Player_CalcAttributes(boolean realtime)
    {
        int i;

        if(!realtime)
        {
            // The false argument is passed through to Player_DoSouls before the soul totals are
            // summed below.
            Player_DoSouls(false);

            // Attribute slots 2 to 5 read spec fields 4 to 7 from each item. The last argument
            // picks weapon (6), equipment (7) or accessory (8).
            for(i=2;i<6;i++)
            {
                playerAddAttr[i]=(short)AI_GetSpec(playerWeapon,4+i-2,6);
                playerAddAttr[i]+=(short)AI_GetSpec(playerEquip,4+i-2,7);
                playerAddAttr[i]+=(short)AI_GetSpec(playerAccessory,4+i-2,8);
            }
            playerAddAttr[0]=(short)AI_GetSpec(playerWeapon,2,6);
            playerAddAttr[0]+=(short)AI_GetSpec(playerEquip,2,7);
            playerAddAttr[0]+=(short)AI_GetSpec(playerAccessory,2,8);

            playerAddAttr[1]=(short)AI_GetSpec(playerWeapon,3,6);
            playerAddAttr[1]+=(short)AI_GetSpec(playerEquip,3,7);
            playerAddAttr[1]+=(short)AI_GetSpec(playerAccessory,3,8);

            playerWeaponAttackType=AI_GetSpec(playerWeapon,1,6);
            playerWeaponInGameSprite=AI_GetSpec(playerWeapon,12,6);

            for(i=0;i<6;i++)
                playerTotalAttr[i]=(short)(playerAddAttr[i]+playerBaseAttr[i]+playerSoulAttr[i]);
        }

        playermaxhp=theApp.limit(playermaxhp,0,999);
        playerhp=theApp.limit(playerhp,0,playermaxhp);

        playermaxmp=theApp.limit(playermaxmp,0,999);
        // Recovers 1 mp every 32 frames, only in game control state 0.
        if((game.frameCounter & 31)==0)
            if(0==GameClass.currentGameControlState)
                playermp++;

        playermp=theApp.limit(playermp,0,playermaxmp);

        if(nodie!=0)
        {
            playermp=playermaxmp;
            playerhp=playermaxhp;
        }
    }    


    //Player_AddItem - adds an item into the item inventory
    void Player_AddItem(int itemNumber, int itemType)
    {
        short[] array;
        
        array=Player_GetEquipmentArrayPointer(itemType);
        if(array==null)
            return;

        Player_AddItemToArray(array,itemNumber);
    }


    //Player_AddItemToArray; item id in low byte, count in high byte; returns true if the item was already held
    boolean Player_AddItemToArray(short[] array,int itemNumber)
    {
        int i,len;
        // High byte is a count, with 0 meaning 1. 0x305 adds three of item 5.
        int numItems=itemNumber>>8;
        if(numItems==0)
            numItems=1;

        itemNumber&=0xFF;
        len=array.length;

        for(i=0;i<len;i++)
        {
            // Value 255 marks the first free slot, and the new entry is written there.
            if(array[i]==255) //end of array
            {
                array[i]=(short)(itemNumber+256*numItems);
                return false;
            }
            if((array[i]&0xFF)==itemNumber)
            {
                // A count is added only while the stored count is below 8, as 32*64 equals 8<<8.
                if((array[i]&0xFF00)<32*64)
                    array[i]+=256*numItems;
                return true;    //item has been found
            }
        }
        
        // Reached only when no free slot or match was found; it compacts the array without adding
        // the item.
        Player_ArrangeItemList(array);

        return false;
    }

    //Player_ArrangeItemList; agglomerates arrays
    void Player_ArrangeItemList(short[] array)
    {
        int i,j,len;
        len=array.length;

        // Each 255 found shifts the rest of the array left by one, filling the tail with 255.
        for(i=0;i<len-1;i++)
        {
            if(array[i]==255)
            {
                for(j=i+1;j<len;j++)
                {
                    array[j-1]=array[j];
                    array[j]=255;
                }
            }
        }
    }


    //Player_SetHealth; sets an affliction if it is not already active
    void Player_SetHealth(int state)
    {
        // Afflictions can't begin until the room counter passes 5. An active timer is never
        // restarted, so repeat hits don't extend it.
        if(game.roomCounter>5)
        {
            if(state==128)
            {
                if(playerCurse==0)
                    playerCurse=120;
            }
            if(state==64)
            {
                if(playerPoison==0)
                    playerPoison=120;
            }
            if(state==256) //stone
            {
                if(playerStone==0)
                    playerStone=120;
            }
        }
    }

    void Player_ClearHealth(int state)
    {
        if(state==128)
            playerCurse=0;
        if(state==64)
            playerPoison=0;
        if(state==256)
            playerStone=0;
    }

    //Player_CheckForItem - returns 1 if item is found in the array
    int Player_CheckForItem(int item, int type)
    {
        int i,len;
        short[] array;
        
        array=Player_GetEquipmentArrayPointer(type);
        if(array==null)
            return 0;

        len=array.length;

        for(i=0;i<len;i++)
        {
            // Only the low byte is compared, so any count matches.
            if((array[i]&0xFF)==item)
                return 1;
        }
        return 0;
    }

    //works out the sprite coords of the arm and weapon for the current weapon stage,
    //their screen positions and the weapon's world rectangle
    void Player_GetWeaponSpriteCoords()
    {
        int i;

        //these are the arm graphics for the current weapon stage
        i=24*8;
        i+=playerWeaponStage*6;
        playerArmX=weaponSpriteOffsets[i+0];
        playerArmY=weaponSpriteOffsets[i+1];
        playerArmW=weaponSpriteOffsets[i+2];
        playerArmH=weaponSpriteOffsets[i+3];
        playerArmPivotX=-weaponSpriteOffsets[i+4];
        playerArmPivotY=-weaponSpriteOffsets[i+5];
        // Two entries per stage in armPivotToHandOffsets.
        i=playerWeaponStage<<1;
        playerArmPivotToHandX=game.Menu_Convert176Coord(armPivotToHandOffsets[i]);
        playerArmPivotToHandY=game.Menu_Convert176Coord(armPivotToHandOffsets[i+1]);

        //weapon graphics for the current weapon sprite and stage
        i=playerWeaponInGameSprite*24;
        i+=playerWeaponStage*6;
        playerWeaponX=weaponSpriteOffsets[i+0];
        playerWeaponY=weaponSpriteOffsets[i+1];
        playerWeaponW=weaponSpriteOffsets[i+2];
        playerWeaponH=weaponSpriteOffsets[i+3];
        playerWeaponPivotX=-weaponSpriteOffsets[i+4];
        playerWeaponPivotY=-weaponSpriteOffsets[i+5];

        //flip if facing left
        if(playerDirection<0)
        {
            // Mirrors within the sheet width. With a width of 100, x=10 and w=6 become 84. Pivots
            // and hand offset are negated to match.
            playerArmX=weaponSprWidth-playerArmX-playerArmW;
            playerArmPivotX=-playerArmPivotX-playerArmW;

            playerWeaponX=weaponSprWidth-playerWeaponX-playerWeaponW;
            playerWeaponPivotX=-playerWeaponPivotX-playerWeaponW;
            playerArmPivotToHandX=-playerArmPivotToHandX;
        }


        int pivotScreenX=game.convertXToBuild(playerScreenX)+playerToArmPivotX;
        int pivotScreenY=game.convertYToBuild(playerScreenY)+playerToArmPivotY;
        if(playerInWater)
            pivotScreenY+=game.convertYToBuild(waterYOffset)*3/5;

        // The weapon hangs from the hand: arm pivot plus pivot-to-hand offset plus the weapon's
        // own pivot.
        playerWeaponScreenX=pivotScreenX+(playerWeaponPivotX+playerArmPivotToHandX);
        playerWeaponScreenY=pivotScreenY+(playerWeaponPivotY+playerArmPivotToHandY);

        playerArmScreenX=pivotScreenX+playerArmPivotX;
        playerArmScreenY=pivotScreenY+playerArmPivotY;

        //this converts the weapon back into in-game coords for hit detection with enemies
        playerWeaponWorldX=game.convertXToVirtual(playerWeaponScreenX)+map.mapX;
        playerWeaponWorldY=game.convertYToVirtual(playerWeaponScreenY)+map.mapY;
        playerWeaponWorldWidth=game.convertCoordToVirtual(playerWeaponW);
        playerWeaponWorldHeight=game.convertCoordToVirtual(playerWeaponH);
    }

/**
 * All the AI functions for special characters and the player
 */
	
	/**
	 * Runs the player character each frame, through both vertical movement and drawing.
	 * Player_MoveY applies gravity, water, ceiling and floor to playerMapY and playerDY, and
	 * Player_Render turns playerState, playerDX, playerDY and the water flag into a frame on one
	 * of two sprite sheets. Most state changes are written to requestedPlayerState and applied
	 * elsewhere. Only Player_KillBatState sets playerState directly. Soul effects, item slot
	 * arrays and weapon objects (made through AI_Create and AI_SetValue) share these fields.
	 * startLoadingScreen and stopLoadingScreen hand control to a thread in run, which keeps
	 * repainting while theApp.loadingType is above 1.
	 */
	/**
	 * Handle of the loading screen thread; it is null whenever no loading thread exists, because
	 * run clears it on exit.
	 */
	
	// AI creation bits

	// AI stuff
	/**
	 * Indexed by sprite number; AI_CreateEventCharacters treats a zero width as a sprite that is
	 * not loaded yet.
	 */
	
	// player
	/**
	 * A nonzero value selects frame 15 while rising in state 4098; it is cleared on descent and in
	 * Player_Reset.
	 */

	/**
	 * Slot arrays hold the item number in the low byte, with 255 meaning an empty slot and each
	 * further 256 counting another held copy, as Player_RemoveItemFromArray and Player_ScanForItem
	 * read them.
	 */


	/**
	 * Rebuilt from zero on every Player_DoSouls call, so a bonus lasts only while its soul stays
	 * equipped.
	 */

	/**
	 * While positive, the sprite is drawn only on odd render frames, which makes it flash.
	 */
	/**
	 * Only bytes 5 and 6 are read here: bit 1 of byte 5 spawns clouds, and bit 0x10 of byte 6
	 * doubles gravity.
	 */


	void Player_Render(boolean loading) {
    	
	    int x, frame;
	    int sfsprite = 1;
	    // A zero dead sprite handle means the sprites are not set up, so nothing is drawn.
	    if(playerDeadSprite == 0)
	    	return;
	 
	    // The bottom clip is held at the HUD top for every draw below and is restored at the end
	    // of the method.
	    game.Renderer_Set_R_ClipB(game.hudY);
	    game.Renderer_SetClipFullScreen();
	    // During loading, the run cycle on sheet 0 is shown whatever the state, advancing one
	    // frame per two ticks of playerFrameTimer; for example, a timer of 13 gives 6 % 8 = 6.
	    if(theApp.loadingType > 1) {
	        playerSprFrame = (playerFrameTimer / 2) % 8;
	        sfsprite = 0;
	    } else {
	        // Each state maps to a fixed frame on sheet 1. State 32 instead cycles through frames
	        // 10 to 13, one step per two game frames.
	        if(playerState == 32)
	            playerSprFrame = 10 + (game.frameCounter / 2) % 4;
	        if(playerState == 1025)
	            playerSprFrame = 2;
	        if(playerState == 2049)
	            playerSprFrame = 9;
	        if(playerState == 8201)
	            playerSprFrame = 14;
	        // Standing still shows frame 2. Walking uses the 8-frame cycle on sheet 0 and plays a
	        // footstep at frames 0 and 4, but not while loading or while a soul text box is open.
	        if(playerState == 4097) {
				if (playerDX == 0)
					playerSprFrame = 2;
				else {
		        	playerSprFrame = (playerFrameTimer / 2) % 8;
		        	sfsprite = 0;
		        	if(!loading && game.Hud_SoulTextBoxString == null) {
			            // footsteps
			            if(playerSprFrame == 0)
			            	theApp.startSFX(1);
			            if(playerSprFrame == 4)
			            	theApp.startSFX(1);
		        	}
				}
	        }
	        if(playerState == 4353)
	            playerSprFrame = 8;
	        if(playerState == 4113)
	            playerSprFrame = 4;
	        if(playerState == 25)
	            playerSprFrame = 6;
	        if(playerState == 9)
	            playerSprFrame = 5;
	        if(playerState == 4160)
	            playerSprFrame = 8;
	        if(playerState == 4114)
	            playerSprFrame = 7;
	        // While rising, frame 15 shows if hippogryphActive is set and frame 0 otherwise.
	        // Falling shows frame 1 and ends the hippogryph pose.
	        if (playerState == 4098) {
	            if(playerDY < 0)
	            	if(hippogryphActive != 0)
	            		playerSprFrame = 15;
	            	else
	            		playerSprFrame = 0;
	            else {
	            	playerSprFrame = 1;
	            	hippogryphActive = 0;
	            }
	        }
	        if (playerState == 514)
	        	playerSprFrame = 1;
	        // Being in water overrides every state-based frame.
	        if(playerInWater)
	        	playerSprFrame = 0;
	    }
	    frame = playerSprFrame;

	    // flash while hit
	    if(hitTimer <= 0 || (game.renderFrame & 1) != 0 || loading) {
	        // The arm and weapon are drawn only for states with bit 0x10 set. With a bullet soul
	        // active the sword is skipped but the arm is still drawn.
	        if(theApp.loadingType <= 1 &&
	           (playerState & 0x10) != 0) {

	            // draw the visual sword
	            Player_GetWeaponSpriteCoords();
	            if(!bulletSoulActive) {
	                x = playerWeaponX;
	                if(playerDirection < 0)
	                	game.Renderer_DrawClippedIndexedBmp(weaponSprite, playerWeaponScreenX, playerWeaponScreenY, playerWeaponW, playerWeaponH, x, playerWeaponY, true);
	                else
	                	game.Renderer_DrawClippedIndexedBmp(weaponSprite, playerWeaponScreenX, playerWeaponScreenY, playerWeaponW, playerWeaponH, x, playerWeaponY);
	            }

	            x = playerArmX;
	            if(playerDirection < 0)
	            	game.Renderer_DrawClippedIndexedBmp(weaponSprite, playerArmScreenX, playerArmScreenY, playerArmW, playerArmH, x, playerArmY, true);
	            else
	            	game.Renderer_DrawClippedIndexedBmp(weaponSprite, playerArmScreenX, playerArmScreenY, playerArmW, playerArmH, x, playerArmY);
	        }
	        // Sheets hold 4 frames per row; frame 6 is column 2, row 1. When facing left the
	        // flipped draw counts the column from the right, so frame 6 uses column 1.
	        playerIX = frame % 4;
	        playerIY = (frame / 4) * playerSprVirtualHeight;
	        if(playerDirection < 0)
	            playerIX = 3 - playerIX;
	        playerIX *= playerSprVirtualWidth;
	        if(playerState != 128) {
	            // The sprite is anchored at its feet: it is centred horizontally on playerScreenX
	            // and drawn upward from playerScreenY.
	            if(playerDirection < 0)
	                game.Renderer_DrawClippedIndexedBmpVirtual(playerSprite[sfsprite], playerScreenX - (playerSprVirtualWidth >> 1), playerScreenY - playerSprVirtualHeight, playerSprVirtualWidth, playerSprVirtualHeight, playerIX, playerIY, true);
	            else
	                game.Renderer_DrawClippedIndexedBmpVirtual(playerSprite[sfsprite], playerScreenX - (playerSprVirtualWidth >> 1), playerScreenY - playerSprVirtualHeight, playerSprVirtualWidth, playerSprVirtualHeight, playerIX, playerIY, false);
	            // Poison takes priority over curse. The label is drawn in red, centred, 1000
	            // virtual units above the top of the sprite.
	            String s = null;
	            if(playerPoison != 0)
	                s = game.Menu_GetResourceString(20);
	            else if(playerCurse != 0)
	                s = game.Menu_GetResourceString(41);
	            if(s != null && !loading)
                    game.Renderer_DrawTextVirtual(s, 1, 0, 0xFF0000, playerScreenX - (game.Renderer_GetStringWidthVirtual(s, 1) >> 1), playerScreenY -  playerSprVirtualHeight - 1000);
	        } else {
	            // Facing left, the dead frame is playerSprFrame ^ 1 (0 and 1 swap), and playerIY
	            // keeps the row computed above. Facing right uses row 0.
	            if(playerDirection < 0)
	                playerIX = playerDeadSpriteVirtualWidth * (playerSprFrame ^ 1);
	            else {
	                playerIY = 0;
	                playerIX = playerDeadSpriteVirtualWidth * playerSprFrame;
	            }
	            if(playerDirection < 0)
	                game.Renderer_DrawClippedIndexedBmpVirtual(playerDeadSprite, playerScreenX - (playerDeadSpriteVirtualWidth >> 1), playerScreenY - playerDeadSpriteVirtualHeight, playerDeadSpriteVirtualWidth, playerDeadSpriteVirtualHeight, playerIX, playerIY, true);
	            else
	                game.Renderer_DrawClippedIndexedBmpVirtual(playerDeadSprite, playerScreenX - (playerDeadSpriteVirtualWidth >> 1), playerScreenY - playerDeadSpriteVirtualHeight, playerDeadSpriteVirtualWidth, playerDeadSpriteVirtualHeight, playerIX, playerIY);
	        }
	    }
	    game.Renderer_Reset_R_ClipB();
	}
	
	boolean Player_MoveY() {
	
	    int j = 0;
	    // The floor query is told whether enchanted soul 1 is equipped. The ceiling is sampled a
	    // quarter of the sprite height above the feet.
	    int floor = map.Map_GetFloor(playerMapX, playerMapY, playerEnchantedSoul == 1);
		int ceiling = map.Map_GetCeiling(playerMapX, playerMapY - (playerSprVirtualHeight >> 2));
	    int water = map.Map_GetWater(playerMapX, playerMapY);
	    // 0x7FFFFFFF is the no-water value, so water is switched off entirely in area 35, stage 0.
	    if(GameClass.areaNumber == 35 && GameClass.stageNumber == 0)
	        water = 0x7FFFFFFF;
	    lastPlayerInWater = playerInWater;
	    playerInWater = false;
	    // Water is ignored while rising faster than 600 per call or with enchanted soul 2
	    // equipped.
	    if(playerDY >= -600 && water != 0x7fffffff && playerEnchantedSoul != 2) {
	        // The float line sits 20/29 of the sprite height below the water surface; for example,
	        // a height of 2900 puts it at water + 2000.
	        j = water + ((playerSprVirtualHeight * 20) / 29);
	        if(playerMapY >= j) {
	            // A splash object is made only on the call where the player enters water while
	            // moving down.
	            if(!lastPlayerInWater && playerDY > 0)
	                AI_Create(141, playerMapX, water, 0);
	            // Within 1200 below the float line the player snaps onto it; deeper than that, the
	            // player is pushed up 600 per call.
	            if(playerMapY - j < 1200) {
	                playerMapY = j;
	                playerDY = 0;
	            } else {
	                playerDY = -600;
	                playerMapY += playerDY;
	            }
	            playerInWater = true;
	            if((playerState & 4) == 0)
	                requestedPlayerState = 4;
	        }
	    }
	    if(!playerInWater && playerState == 4)
	        requestedPlayerState = 4097;
		// Standing on the floor with the floor less than two character widths below, the player is
		// snapped down without gravity, so small drops do not start a fall.
		if (playerOnFloor) {
		    // stick to platforms
	        j = floor - playerMapY;
	        if(j > 0 && j < map.charVirtualWidth << 1) {
	        	playerMapY = floor;
	        	return true;
	        }
		}		    
	    // Gravity adds 375 per call, or 750 when collision byte 6 has bit 0x10. Speed is capped at
	    // 2503; starting from 0, the seventh call would give 2625 and is capped.
	    if(!playerInWater) {
	        playerDY += 375;
	        if((playerCollisionChars[6] & 0x10) != 0)
	            playerDY += 375;
	        if(playerDY > 2503)
	            playerDY = 2503;
	    }
	    // Guardian soul 1 slows falls to at most 525 per call.
	    if(guardianSoulActive == 1) {
	        j = 525;
	        if(playerDY > j)
	            playerDY = j;
	    }
	
	    playerMapY += playerDY;
		// While rising, the head is stopped at the ceiling, and false is always returned.
		if(playerDY < 0) {
		    if (playerMapY - playerSprVirtualHeight <= ceiling) {
		    	playerMapY = ceiling + playerSprVirtualHeight;
		    	playerDY = 0;
		    }
			return false;
		}
	    // In state 514 the floor is ignored until playerTimer passes 5. On landing, true is
	    // returned and the hippogryph jump ends.
	    if(playerDY > 0 &&
	       (playerState != 514 || playerTimer > 5) &&
	       playerMapY >= floor) {
	    	playerMapY = floor;
	        playerDY = 0;
	        hippoJumpActive = false;
	        return true;
	    }
	    return false;
	}
	
	void Player_DoSouls(boolean firstcall) {

	    // Snapshots of the attackedhp and hithp fields, read by the soul effects below.
	    int hpupdatenow = attackedhp;
	    int hithp_elastic = hithp;
	    int i;
	    int j;
	    for(i = 0; i < 6; i++)
	        playerSoulAttr[i] = 0;
	    // The first call applies enchanted soul effects on hp, mp, gold and status; the other call
	    // sets attribute bonuses. Soul 4 adds 7/8 of attackedhp: 16 gives 16 - 2 = 14. Soul 7 adds
	    // double, but only for positive values.
	    if(firstcall) {
	        j = playerEnchantedSoul;
	        if(j == 3 && playerDY != 0 && hithp_elastic > 0)
	            playerhp += hithp_elastic;
	        if(j == 4)
	            playerhp += hpupdatenow - (hpupdatenow >> 3);
	        if(j == 7 && hpupdatenow > 0)
	            playerhp += hpupdatenow << 1;
	        if(j == 11)
	            playermp += 31;
	        if(j == 17)
	            playerGold += hpupdatenow;
	        if(j == 18)
	            playermp += hpupdatenow;
	        if(j == 12 && playerPoison != 0)
	            playerhp += hpupdatenow - (hpupdatenow >> 3);
	        if(j == 19)
	            playerPoison = 0;
	        if(j == 20)
	            playerCurse = 0;
	        // Clearing stone also releases the stone state 2049 back to 4097.
	        if(j == 21) {
	            playerStone = 0;
	            if(playerState == 2049)
	            	requestedPlayerState = 4097;
	        }
	    } else {
	        // Souls from 22 upward give a bonus of 4, 8, 12 or 16 (from the low two bits) to
	        // attribute index (soul - 22) / 4 + 2. For example, soul 29 gives 16 to attribute 3.
	        // Souls from 38 on give an index above 5, so no attribute is set.
	        if((i = (playerEnchantedSoul - 22)) >= 0) {
	            hpupdatenow = ((i & 3) + 1) << 2;
	            j = (i >> 2) + 2; // start at attribute 2
	            for(i = 2; i < 6; i++)
	                if(i == j)
	                    playerSoulAttr[i] = (short)hpupdatenow;
	                else
	                    playerSoulAttr[i] = 0;
	        }
	        // Overwrites any bonus on attribute 2 with 125% of its base value; for example, a base
	        // of 40 gives 50.
	        if(guardianSoulActive == 8)
	            playerSoulAttr[2] = (short)(playerBaseAttr[2] * 5 / 4); // increase the soulpower by 25%
	    }
	}

	int Player_CreateWeapon(int k, int ax, int ay, int playerweapondamage) {
	    // Returns AI_Create's index, which may be negative, in which case no values are set. Value
	    // 23 gets the damage plus twice the level, and value 21 gets the facing.
	    int i = AI_Create(k, ax, ay, 107);
	    if(i >= 0) {
	        ax = playerweapondamage + (playerLevel << 1);
	        AI_SetValue(i, ax, AI_DAMAGE);
	        AI_SetValue(i, playerDirection, AI_DIRECTION);
	    }
	    return i;
	}

	void Player_RemoveItem(int itemNumber, int itemType) {
	    short aitems[] = Player_GetEquipmentArrayPointer(itemType);
	    if(aitems == null)
	        return;
	    int count = aitems.length;
	    // Every slot whose low byte matches loses one copy, and the list is rearranged after each
	    // removal.
	    for(int i = 0; i < count; i++) {
	        if((aitems[i] & 255) != itemNumber)
	            continue;
	        Player_RemoveItemFromArray(aitems, i);
	    }
	}
	
	void Player_RemoveItemFromArray(short aitems[], int i) {
	    // A slot of 0x205 becomes 0x105 and is kept. A slot of 0x105 drops to 0x005, which is
	    // below 256, so it becomes empty (255), as does any plain single item.
	    if((aitems[i]) >= 256) {
	        aitems[i] -= 256;
	        if(aitems[i] < 256)
	            aitems[i] = 255;
	    } else
	        aitems[i] = 255;
	    Player_ArrangeItemList(aitems);
	}
	
	void Player_ClearEquipment() {
	
		// All four lists are emptied, then the weapon, equip and accessory lists (types 6, 7 and
		// 8) each get item 254 back, the "none" entry.
		theApp.fillShortArray(Player_UseItemNumbers, (short)255);
		theApp.fillShortArray(Player_WeaponItemNumbers, (short)255);
		theApp.fillShortArray(Player_AccessoryItemNumbers, (short)255);
		theApp.fillShortArray(Player_EquipItemNumbers, (short)255);

	    Player_AddItem(254, 6);
	    Player_AddItem(254, 7);
	    Player_AddItem(254, 8);
	}
	
	// this checks the important item slots and if the item is not found
	// sets the equip to 0xFE (254) (none)
	void Player_CheckHeldItems() {
	    // Only the low byte is compared, so a slot holding extra copies still matches.
	    if(!Player_ScanForItem(Player_WeaponItemNumbers, playerWeapon))
	        playerWeapon = 254;
	    if(!Player_ScanForItem(Player_AccessoryItemNumbers, playerAccessory))
	        playerAccessory = 254;
	    if(!Player_ScanForItem(Player_EquipItemNumbers, playerEquip))
	        playerEquip = 254;

	}
	
	boolean Player_ScanForItem(short aitems[], int equip) {
	    for(int i = 0; i < aitems.length; i++)
	        if(equip == (aitems[i] & 255))
	            return true;
	
	    return false;
	}

	void Player_MakeRandomCloud() {
	    // A cloud appears only when collision byte 5 has bit 1 set, at a random offset within one
	    // sprite width around the player.
	    if((playerCollisionChars[5] & 1) != 0)
	        AI_Create(147, playerMapX + theApp.randomNumberLimitZeroCentred(playerSprVirtualWidth), playerMapY, 11);
	}
	
	/**
	 * Types 1 to 8 each map to one list. Any other type gives null, which Player_RemoveItem treats
	 * as nothing to remove.
	 */
	short[] Player_GetEquipmentArrayPointer(int itemType) {
	    if(itemType == 4)
	        return Player_BulletSoulObjectNumbers;
	    if(itemType == 3)
	        return Player_GuardianSoulObjectNumbers;
	    if(itemType == 2)
	        return Player_EnchantedSoulObjectNumbers;
	    if(itemType == 1)
	        return Player_SkillSoulObjectNumbers;
	    if(itemType == 6)
	        return Player_WeaponItemNumbers;
	    if(itemType == 7)
	        return Player_EquipItemNumbers;
	    if(itemType == 8)
	        return Player_AccessoryItemNumbers;
	    if(itemType == 5)
	        return Player_UseItemNumbers;
	    return null;
	}
	
	void Player_TestBulletSoul() {
	
	    int anim = playerArmHeightStood;
	    
	    // low byte: mp cost, high byte: sprite type
	    int mpuse = bulletSoulInfo[playerBulletSoul] & 255;
	    int i = (bulletSoulInfo[playerBulletSoul] >> 8) & 255;
	    // The projectile sprite is requested on every call, even when no shot is fired.
	    if(i != 0)
	        AI_LoadSprite(11, i, 0);
	    // Firing needs key bit 0x10000, a nonzero mp cost and enough mp; otherwise the method
	    // returns with nothing changed.
	    if((game.debounceKeyMap & 0x10000) != 0) {
	        if(mpuse == 0)
	            return;
	        if(playermp < mpuse)
	            return;
	        // Adding bit 0x10 to the request makes Player_Render draw the arm, but not the sword,
	        // while bulletSoulActive is set.
	        requestedPlayerState = playerState | 0x10;
	        bulletSoulActive = true;
	        if(playerState == 9)
	            anim = playerArmHeightCrouch;
	
	        int j, x, y, spritenum;
	
	        // The shot spawns at the sprite's front edge, at arm height, using the crouch height
	        // in state 9.
	        x = playerMapX + ((playerSprVirtualWidth * playerDirection) >> 1);
	        y = playerMapY - anim;
	
	        spritenum = i;
	
	        j = Player_CreateWeapon(spritenum, x, y, mpuse);
	
	        // The object's value 4 is moved forward by half the projectile width in the facing
	        // direction. Values 35 and 36 are set to the projectile size, and values 33 and 34 are
	        // zeroed.
	        x = (AI_VirtualSpriteWidths[spritenum] >> 1) * playerDirection;
	
	        AI_SetValue(j, AI_VirtualSpriteWidths[spritenum], AI_HIT_W); // for collision
	        AI_SetValue(j, AI_VirtualSpriteHeights[spritenum], AI_HIT_H); // for collision
	        AI_SetValue(j, 0, AI_HIT_X);
	        AI_SetValue(j, 0, AI_HIT_Y);
	
	        AI_SetValue(j, AI_Vars[j + AI_X] + x, AI_X);
	
	        // A second object, 158, is made one full sprite width ahead at the same height.
	        AI_Create(158, playerMapX + (playerSprVirtualWidth * playerDirection), playerMapY - anim, 45);
	
	        playermp -= mpuse;
			}
	}
	
	int AI_ConvertWeaponCoord(int x) {
	    int ret;
	    // Integer scale by 400/330 with truncation: 330 gives 400, and 100 gives 121.
	    ret = ((x * 400) / 330);
	    return ret;
		}

	void Player_Reset(boolean do_state_reset) {
		
	    int i;

	    playerWeaponStage = 0;
	    // The margin is a sixteenth of a block. With 1024-unit blocks and a 20-block layer,
	    // playerMaxX is 20544 and playerMinX is -64. Height also uses the block width.
	    i = map.blockVirtualWidth >> 4;
	    playerMaxX = map.layerWidth[0] * map.blockVirtualWidth + i;
	    playerMaxY = map.layerHeight[0] * map.blockVirtualWidth + i;
	    playerMinX = -i;
	    playerMinY = -i;
	    Player_LevelUp();
	    Player_CalcAttributes(false);
	    if(do_state_reset) {
	        playerState = 4097;
	        playerDX = 0;
	        playerDY = 0;
	    }
	    hippogryphActive = 0;
	}

	void AI_CreateEventCharacters() {
	    if(eventActive == 0) {
	        // Event 30 starts only on a dracula level whose event bit 0x40000000 is not yet set.
	        // Object 156 is then placed at the layer's centre, on the floor found below
	        // mid-height.
	        if(GameClass.draculaLevel) {
	            if((GameClass.eventsComplete & 0x40000000) == 0)
	                eventActive = 30;
	        }
	        if(eventActive != 0) {
	            int x = (map.layer0VirtualWidth >> 1);
	            int y = map.Map_GetFloor(x, map.layer0VirtualHeight >> 1, false);
	            AI_Create(156, x, y, 14);
	        }
	    }
	    // Keeps requesting sprite 156 on each call while its width is still zero.
	    if(eventActive != 0 && AI_VirtualSpriteWidths[156] == 0) // sprite
	        AI_LoadSprite(14, 156, 0);
	}

	/*
	    When the screen goes blank, like when starting a level, animating stats and
	    warping to a new area we can start a new thread for the loading screen.
	  */
	void startLoadingScreen(int type) {
	    // Starts only when no thread exists and loadingType is 0. The 200 ms sleep lets the thread
	    // draw before the caller continues.
	    if(t == null && theApp.loadingType == 0) {
	        game.Game_ClearScreenImmediate(null); // clear the screen immediately

	        theApp.loadingType = type;
	        t = new Thread(this);
	        t.setPriority(Thread.NORM_PRIORITY);
	        t.start();

	        try { // sleep for 200 ms
				Thread.sleep(200);
			} catch (Exception e) {
			}
	        
	        theApp.Yield();
	    }
	}
	
	/*
	    Signal the loading screen thread to stop and wait for the thread to die
	  */
	void stopLoadingScreen() {
	    if(t != null && theApp.loadingType != 0) {
	        // Setting 1 ends the thread's loop, which runs only while the value is above 1. The
	        // busy wait then lasts until run writes 0.
	        theApp.loadingType = 1;

	        while(theApp.loadingType != 0)
	        	theApp.Yield();
	    }
	}
	
	public void run() {
	
	 // Loading Screen Thread
	
	    int thisframe = 0;
	    game.Renderer_SetScreenOff();
	    while(theApp.loadingType > 1) {
	    // Each pass, about 80 ms apart, advances the walk cycle that Player_Render shows and
	    // centres the player: x is 32768 virtual units, and y is half of V_H.
	    playerFrameTimer++;
	        playerScreenX = 65536 >> 1;
	        playerScreenY = GameClass.V_H >> 1;
	        game.Renderer_RepaintNow(); // update screen now
	
	        try {
	            Thread.sleep(80);
	        } catch(Exception e) {
	        }
	        Thread.yield();
	    }
	    game.Renderer_SetScreenOff();
	    // t is cleared before loadingType returns to 0, so when stopLoadingScreen stops waiting, a
	    // new start is already allowed.
	    t = null;
	    theApp.loadingType = 0;
	}
	
	void Player_TestDeath() {
	    // Death is requested once the hp reaches 0 or below. The player is knocked back 366
	    // against the facing direction and 1100 upward, and lifted by a quarter of the sprite
	    // height.
	    if(playerState != 128 && playerhp <= 0) {
	        requestedPlayerState = 128;
	        playerDX = -366 * playerDirection;
	        playerDY = -1100;
	        playerMapY -= playerSprVirtualHeight >> 2;
	    }
	}
	
	void Player_KillBatState() {
	    if(playerState == 32) {
	        // Both the state and the request are set directly, so the state-32 pose ends at once
	        // with motion stopped and the guardian soul cleared.
	        playerState = 4097;
	        requestedPlayerState = 4097;
	        playerDY = 0;
	        playerDX = 0;
	        guardianSoulActive = 0;
	    }
	}
}
