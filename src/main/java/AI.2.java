/**
 * Defines the fixed numbering that the game objects share, plus the state of the active objects.
 * AI_Vars is one flat int array sized for 30 runs of 40 ints each. The AI_ offsets pick a field
 * inside a run. Several offsets share a slot, so one object type's reading of a slot replaces
 * another's. Type ids run from 0 for none, through 1 to 113 for enemies, then the candle, weapon
 * and effect ids up to 166. The SPRITE_, WEAPON_INGAME_SPRITE_ and ENEMY_SPEC_ constants are
 * number spaces of their own.
 */
class AI implements Runnable

{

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

}
