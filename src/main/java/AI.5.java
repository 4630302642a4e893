/**
 * Runs enemies, projectiles and item lookups for one map area. Each live object's state is a row
 * of ints in AI_Vars, read at a base index plus a fixed offset. Behaviour comes from byte scripts
 * in AI_Moves, reached through AI_Scripts and AI_ScriptIndexes. AI_CheckCondition switches an
 * object to a new script state when its test is met, and AI_DoFrames picks animation frames from a
 * timer. Stats and string indexes come from spec tables made of fixed-length short records that
 * end at 32767. AI_UnloadArea clears objects, sprites and boss data when an area is left.
 */
class AI implements Runnable {
  GameClass game;
  Map map;
  SorrowMIDlet theApp;
  short[] useItemSpec, weaponItemSpec, equipItemSpec, accessoryItemSpec, pickupItemSpec;

  /**
   * Offsets used here: 0 type, 1 dying flag, 4/5 position, 6/7 x and y speed, 8 state timer, 11
   * frame in the low byte, 13-15 condition, parameter and next state, 16 weapon type, 18-20
   * animation start, length and speed shift, 21 facing, 22 condition hold-off, 27/28 start
   * position.
   */
  int[] AI_Vars = new int[20 * 60];
  boolean AI_GraphicsLoaded = false;

  boolean endOfAnimation;

  short[] enemySpec;
  int[] AI_ScriptIndexes = new int[71];
  byte[] AI_Moves;
  /**
   * Read at itemType << 1 by AI_RenderItem as a sprites-across count, so itemType 5 reads index 10
   * and gets 8 columns.
   */
  static final byte[] Item_SpritesAcrossAndDown = {
      0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 8, 4, 8, 8, 8, 3, 20, 1, 9, 1
  };


  byte[] AI_Spawned;

  /**
   * Indexed by AI type; AI_UnloadAreaGraphics skips entries that are zero or have bit 0x8000 set.
   */
  short[] AI_SpriteNumbers = new short[167];
  short[] AI_SpriteNumbersBlink = new short[167];
  int[] AI_VirtualSpriteHeights = new int[167];
  int[] AI_VirtualSpriteWidths = new int[167];

  short[] Item_SpriteNumbers = new short[10];
  int[] Item_SpriteVirtualHeights = new int[10];
  int[] Item_SpriteVirtualWidths = new int[10];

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
    AI_SetValue(aiIndex, x, 4);
    AI_SetValue(aiIndex, y, 5);
    AI_SetValue(aiIndex, x, 27);
    AI_SetValue(aiIndex, y, 28);
  }

  /**
   * With start 4, length 3, speed 2 and timer 13, the frame is 4 + (13 >> 2) % 3 = 4.
   */
  void AI_DoFrames(int i) {
    int frame = 0;
    int timer = AI_Vars[i + 8];
    int oldframe = AI_Vars[i + 11];
    int start = AI_Vars[i + 18];
    int end = AI_Vars[i + 19];
    int speed = AI_Vars[i + 20];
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
    AI_Vars[i + 11] = oldframe;
  }

  /**
   * Does nothing while slot 22 is positive. When a test passes, the object jumps to the state in
   * slot 15 and its timer is reset. Condition 59 reads the endOfAnimation flag from the latest
   * AI_DoFrames call.
   */
  void AI_CheckCondition(int i) {
    int type = AI_Vars[i + 0];
    int condition = AI_Vars[i + 13];
    if (AI_Vars[i + 22] > 0) {
      return;
    }
    if (condition == 56) {
      // Condition 56 is a countdown: slot 14 drops once per call.
      AI_Vars[i + 14]--;
      int val = AI_Vars[i + 14];
      if (val <= 0) {
        int newstate = AI_Vars[i + 15];
        AI_ScanAMovementState(type, newstate, i);
        AI_Vars[i + 8] = 0;
      }
    }
    if (condition == 57) {
      int val = AI_Vars[i + 14];
      // Distances are in whole chars, cut toward zero; with a parameter of 4, dx 3 and dy 2 give
      // 13 < 16 and trigger.
      val *= val;
      int dx = (AI_Vars[i + 4] - playerMapX) / map.charVirtualWidth;
      int dy = (AI_Vars[i + 5] - playerMapY) / map.charVirtualWidth;
      int dist = (dx * dx) + (dy * dy);
      if (dist < val) {
        int newstate = AI_Vars[i + 15];
        AI_ScanAMovementState(type, newstate, i);
        AI_Vars[i + 8] = 0;
      }
    }
    if (condition == 61) {
      int val = AI_Vars[i + 14] * map.charVirtualWidth;
      int dy = AI_Vars[i + 5] - playerMapY;
      if (theApp.abs(dy) < val) {
        int newstate = AI_Vars[i + 15];
        AI_ScanAMovementState(type, newstate, i);
        AI_Vars[i + 8] = 0;
      }
    }
    if (condition == 62) {
      int val = AI_Vars[i + 14] * map.charVirtualWidth;
      int dx = AI_Vars[i + 4] - playerMapX;
      if (theApp.abs(dx) < val) {
        int newstate = AI_Vars[i + 15];
        AI_ScanAMovementState(type, newstate, i);
        AI_Vars[i + 8] = 0;
      }
    }
    if (condition == 55) {
      int val = AI_Vars[i + 14] * map.charVirtualWidth;
      int dx = AI_Vars[i + 4] - playerMapX;
      // Triggers only when the player is within range on the side the object faces: facing
      // positive with the player to the right gives sgn(dx) -1.
      if ((theApp.abs(dx) < val) & (theApp.sgn(dx) != theApp.sgn(AI_Vars[i + 21]))) {
        int newstate = AI_Vars[i + 15];
        AI_ScanAMovementState(type, newstate, i);
        AI_Vars[i + 8] = 0;
      }
    }
    if (condition == 51) {
      int y = AI_Vars[i + 5];
      if (y > playerMapY) {
        int newstate = AI_Vars[i + 15];
        AI_ScanAMovementState(type, newstate, i);
        AI_Vars[i + 8] = 0;
      }
    }
    if (condition == 63) {
      int x = AI_Vars[i + 4];
      int y = AI_Vars[i + 5];
      int dy = AI_Vars[i + 7];
      // Triggers once the object falls below the floor found just above the bottom of the map.
      if (y > map.Map_GetFloor(x, map.bottomOfMap - map.blockVirtualWidth - map.charVirtualWidth, false)) {
        int newstate = AI_Vars[i + 15];
        AI_ScanAMovementState(type, newstate, i);
        AI_Vars[i + 8] = 0;
      }
    }
    if (condition == 52) {

      int dying = AI_Vars[i + 1];
      if (dying != 0) {
        AI_Destroy(i);
      }
    }
    if (condition == 59) {
      if (endOfAnimation == true) {
        int newstate = AI_Vars[i + 15];
        AI_ScanAMovementState(type, newstate, i);
        AI_Vars[i + 8] = 0;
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
      if (array[i] == (short) 32767) {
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
        if (array[i] == 32767) {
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
      for (int i = 0; i < 167; i++) {
        if (((AI_SpriteNumbers[i] & 0x7FFF) != 0) & ((AI_SpriteNumbers[i] & 0x8000) == 0)) {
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
    int aiType = AI_Vars[aiIndex + 0];
    int type = AI_Vars[aiIndex + 16];
    int enemyWidth = AI_VirtualSpriteWidths[aiType];
    int direction = theApp.sgn(AI_Vars[aiIndex + 21]);
    int i;
    if (type == 118) {
      int x = AI_Vars[aiIndex + 4];
      int y = AI_Vars[aiIndex + 5] - (AI_VirtualSpriteHeights[aiType] >> 1);
      for (int num = 0; num < 16; num += 2) {
        i = AI_Create(type, x, y, 10);
        if (i != -1) {
          AI_SetValue(i, sprayDirections[num] * 2000, 6);//x speed
          AI_SetValue(i, sprayDirections[num + 1] * 2000, 7);//y speed
          AI_SetValue(i, AI_GetSpec(aiType, 7, 0), 23);
        }
      }
      return;
    }
    int x, y;
    if (type == -90) {
      x = AI_Vars[aiIndex + 4] + (enemyWidth * direction);
      y = AI_Vars[aiIndex + 5] - ((AI_VirtualSpriteHeights[aiType] * 3) / 4);
      AI_VirtualSpriteHeights[-90] = map.charVirtualWidth;
      AI_VirtualSpriteWidths[-90] = map.charVirtualWidth << 1;
    } else if (type == 128) {
      x = AI_Vars[aiIndex + 4] + (((enemyWidth * direction * 5)) / 6);
      y = AI_Vars[aiIndex + 5] - ((AI_VirtualSpriteHeights[aiType] * 2) / 3) + (1000);
    } else if (type == 165) {
      x = AI_Vars[aiIndex + 4] + (((enemyWidth >> 1)) * direction);
      y = AI_Vars[aiIndex + 5] - ((AI_VirtualSpriteHeights[aiType] / 4));
    } else if (aiType == 47) {
      x = AI_Vars[aiIndex + 4] - ((enemyWidth >> 1));
      y = AI_Vars[aiIndex + 5] - ((AI_VirtualSpriteHeights[aiType] * 2) / 5);
      direction = -1;
    } else {
      x = AI_Vars[aiIndex + 4] + (((enemyWidth >> 2)) * direction);
      y = AI_Vars[aiIndex + 5] - ((AI_VirtualSpriteHeights[aiType] >> 1));
    }
    i = AI_Create(type, x, y, 10);
    if (i != -1) {
      AI_SetValue(i, AI_GetSpec(aiType, 7, 0), 23);
      // Turns the projectile's x speed to the launcher's facing; a zero speed stays zero.
      if (theApp.sgn(AI_Vars[i + 6]) != direction) {
        AI_SetValue(i, -AI_Vars[i + 6], 6);
      }
      AI_SetValue(i, AI_GetSpec(aiType, 7, 0), 23);
    }
  }
}
