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
class AI implements Runnable {
    GameClass game;
    Map map;
    SorrowMIDlet theApp;
    /**
     * Thirty slots of 40 ints; a slot starts at a multiple of 40, and every offset used below is
     * added to that start, for example 4 and 5 for position, 6 and 7 for velocity.
     */
    int[] AI_Vars = new int[1200];
    /**
     * Start offsets into AI_Moves, one per script, chosen through AI_Scripts[type].
     */
    int[] AI_ScriptIndexes = new int[71];
    /**
     * Script bytes; command bytes are read unsigned, most operands signed, so an operand above 127
     * turns negative.
     */
    byte[] AI_Moves;

    // Character variables
    int[] AI_VirtualSpriteHeights = new int[167];
    /**
     * Indexed by AI type and used for hitboxes, the centring in AI_Create and wall probes in
     * AI_DoMovement.
     */
    int[] AI_VirtualSpriteWidths = new int[167];
    /**
     * Indexed by the item type from the low nibble of AI_Create's itemType.
     */
    int[] Item_SpriteVirtualHeights = new int[10];
    int[] Item_SpriteVirtualWidths = new int[10];

    /**
     * Static copy of the player's position, read by every slot when aiming, chasing or placing fly
     * targets.
     */
    static int playerMapX;
    static int playerMapY;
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
        AI_Vars[aiIndex + 13] = 0;
        int command;
        do {
            // The command byte itself is consumed even when it is the terminator of 112 or more,
            // which has no case and just ends the loop.
            command = array[index++] & 0xff;
            int dx;
            switch (command) {
                case 1:
                    {
                        // Set movement type and its parameters
                        int move = array[index++];
                        AI_Vars[aiIndex + 9] = move;
                        if (move == 1 || move == 3 || move == 5) {
                            int dist = playerMapX - AI_Vars[aiIndex + 4];
                            int dx1 = AI_Vars[aiIndex + 6];
                            // Keeps the current speed's size but points it at the player; for
                            // example dx 300 with the player to the left gives -300.
                            AI_Vars[aiIndex + 6] = theApp.sgn(dist) * theApp.abs(dx1);
                        }
                        if (move == 8) {
                            // Operands are speeds in 128ths of a block, so 64 gives half of
                            // blockVirtualWidth per step.
                            int speed = array[index++] * map.blockVirtualWidth >> 7;
                            int dist = playerMapX - AI_Vars[aiIndex + 4];
                            AI_Vars[aiIndex + 6] = theApp.sgn(dist) * speed;
                            // Vertical speed is a random amount from randomNumberLimit of half the
                            // horizontal speed, signed towards the player's y.
                            speed >>= 1;
                            speed = theApp.randomNumberLimit(speed);
                            dist = playerMapY - AI_Vars[aiIndex + 5];
                            AI_Vars[aiIndex + 7] = theApp.sgn(dist) * speed;
                        }
                        if (move == 6 || move == 7 || move == 15) {
                            int speed = array[index++];
                            int dist = array[index++];
                            int nextstate = array[index++];
                            AI_SetupFlyTarget(aiIndex, move, dist, speed, nextstate);
                        }
                        if (move == 11) {
                            // Aim at the player, then scale the speed up to a minimum
                            int speed = array[index++];
                            // The speed byte divides the distance to the player; the target y is
                            // lifted by a random part of the player's sprite height.
                            int dx1 = (playerMapX - AI_Vars[aiIndex + 4]) / speed;
                            int dy = (playerMapY - theApp.randomNumberLimit(playerSprVirtualHeight)
                                    - AI_Vars[aiIndex + 5]) / speed;
                            // The loop variable doubles while both parts double; for parts 30 and
                            // 40 it starts at 2500 and needs nine doublings to reach 1280000,
                            // leaving 15360 and 20480.
                            for (speed = dx1 * dx1 + dy * dy; speed < 1000000; speed <<= 1) {
                                dx1 <<= 1;
                                dy <<= 1;
                            }
                            AI_Vars[aiIndex + 6] = dx1;
                            AI_Vars[aiIndex + 7] = dy;
                        }
                        if (move == 17) {
                            // Sine-wave mode: offset 25 is the amplitude in blocks, and offset 26
                            // is the shift that AI_DoMovement applies to offset 8 before the sine.
                            AI_Vars[aiIndex + 25] = array[index++] * map.blockVirtualWidth;
                            AI_Vars[aiIndex + 26] = array[index++];
                        }
                        if (move == 21) {
                            // Spiral mode: dx becomes the angle step and dy, shifted left by 4,
                            // the radius step, starting at radius 0 and a random angle.
                            AI_Vars[aiIndex + 6] = array[index++];
                            AI_Vars[aiIndex + 7] = array[index++] << 4;
                            AI_Vars[aiIndex + 25] = theApp.randomNumber256();
                            AI_Vars[aiIndex + 24] = 0;
                        }
                        if (move == 19) {
                            AI_Vars[aiIndex + 30] = array[index++];
                        }
                        if (move == 18) {
                            AI_Vars[aiIndex + 25] = array[index++] << 4;
                        }
                        break;
                    }
                case 32:
                    // Keeps the current horizontal direction and only replaces the speed; with dx
                    // 0 the result is 0.
                    dx = array[index++] * map.blockVirtualWidth >> 7;
                    dx *= theApp.sgn(AI_Vars[aiIndex + 6]);
                    AI_Vars[aiIndex + 6] = dx;
                    break;
                case 33:
                    AI_Vars[aiIndex + 7] = array[index++] * map.blockVirtualWidth >> 7;
                    break;
                case 34:
                    // X speed towards the player, only if not already moving
                    if (AI_Vars[aiIndex + 6] == 0) {
                        dx = array[index++] * map.blockVirtualWidth >> 7;
                        // Type 11 in offset 12 copies the player's facing; other slots head
                        // towards the player's x.
                        if (AI_Vars[aiIndex + 12] == 11) {
                            if (playerDirection < 0) {
                                dx = -dx;
                            }
                        } else if (playerMapX < AI_Vars[aiIndex + 4]) {
                            dx = -dx;
                        }
                        AI_Vars[aiIndex + 6] = dx;
                        break;
                    }
                    // The unused speed operand must still be skipped to keep the script aligned.
                    index++;
                    break;
                case 35:
                    if (AI_Vars[aiIndex + 7] == 0) {
                        AI_Vars[aiIndex + 7] = array[index++] * map.blockVirtualWidth >> 7;
                        break;
                    }
                    index++;
                    break;
                case 36:
                    // Random X speed, only if not already moving
                    if (AI_Vars[aiIndex + 6] == 0) {
                        int dx1 = array[index++] * map.blockVirtualWidth >> 7;
                        // Gives a value from about -dx1 up to dx1, depending on the range of
                        // randomNumberLimit.
                        dx1 = theApp.randomNumberLimit(dx1 << 1) - dx1;
                        AI_Vars[aiIndex + 6] = dx1;
                        break;
                    }
                    index++;
                    break;
                case 37:
                    AI_Vars[aiIndex + 30] = array[index++];
                    break;
                case 38:
                    AI_Vars[aiIndex + 31] = 1;
                    break;
                case 39:
                    AI_Vars[aiIndex + 37] = 1;
                    break;
                case 47:
                    AI_Vars[aiIndex + 29] = array[index++];
                    break;
                case 48:
                    AI_Vars[aiIndex + 18] = array[index++];
                    AI_Vars[aiIndex + 19] = array[index++];
                    AI_Vars[aiIndex + 20] = array[index++];
                    break;
                case 51:
                    // Offsets 13 to 15 hold a pending action and its operands for code outside
                    // this scanner.
                    AI_Vars[aiIndex + 13] = 51;
                    AI_Vars[aiIndex + 15] = array[index++];
                    break;
                case 52:
                    AI_Vars[aiIndex + 13] = command;
                    break;
                case 53:
                    // Random jump to another state
                    if ((theApp.randomNumber256() & 0x7f) > array[index++]) {
                        index = AI_FindMoveState(array, (short) array[index], startIndex);
                        break;
                    }
                    // Skips the target-state byte when no jump happens.
                    index++;
                    break;
                case 54:
                    // Multiplies by 17/4 with truncation, so 8 gives 34.
                    AI_Vars[aiIndex + 22] = array[index++] * 17 >> 2;
                    break;
                case 55:
                case 57:
                case 61:
                case 62:
                    AI_Vars[aiIndex + 13] = command;
                    AI_Vars[aiIndex + 14] = array[index++];
                    AI_Vars[aiIndex + 15] = array[index++];
                    break;
                case 56:
                    AI_Vars[aiIndex + 13] = 56;
                    AI_Vars[aiIndex + 14] = array[index++] * 17 >> 2;
                    AI_Vars[aiIndex + 15] = array[index++];
                    break;
                case 58:
                    AI_Vars[aiIndex + 13] = 58;
                    AI_Vars[aiIndex + 15] = array[index++];
                    break;
                case 59:
                    AI_Vars[aiIndex + 13] = 59;
                    AI_Vars[aiIndex + 15] = array[index++];
                    break;
                case 60:
                    // Unconditional jump; the state byte after 60 is read without being consumed,
                    // since index is replaced.
                    index = AI_FindMoveState(array, (short) array[index], startIndex);
                    break;
                case 63:
                    AI_Vars[aiIndex + 13] = command;
                    AI_Vars[aiIndex + 15] = array[index++];
                    break;
                case 65:
                    AI_LaunchWeapon(aiIndex);
                    break;
                case 66:
                    // Command 66 skips its first operand and keeps only the second, read unsigned.
                    index++;
                    AI_Vars[aiIndex + 16] = array[index++] & 0xff;
                    break;
                case 67:
                    // Fixed weapon type 166 before firing, so AI_LaunchWeapon sees it in offset
                    // 16.
                    AI_Vars[aiIndex + 16] = 166;
                    AI_LaunchWeapon(aiIndex);
                    break;
                case 81:
                    AI_Destroy(aiIndex);
                    // Returns at once so no further command writes into the destroyed slot.
                    return;
                case 82:
                    // Spawn a child AI, at most three
                    if (AI_Vars[39 + aiIndex] < 3) {
                        // Offset 39 counts children spawned; the child is placed at the parent's
                        // position with itemType 0, so it is searched for from the lowest slot.
                        AI_Vars[39 + aiIndex]++;
                        AI_Create(array[index++] & 0xff, AI_Vars[aiIndex + 4], AI_Vars[aiIndex + 5], 0);
                    }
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
    int[] bossVars;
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
        AI_Vars[i + 24] = speed;
        if (theApp.randomNumber256() < 128) {
            dx = -dx;
        }
        if (theApp.randomNumber256() < 128) {
            dy = -dy;
        }
        // Type 7 always keeps the target at or above the player's sprite top.
        if (moveType == 7 && dy > 0) {
            dy = -dy;
        }
        dx = playerMapX + dx;
        // Offsets are taken from the player's x and from the top of the player's sprite, not from
        // its feet.
        dy = playerMapY - playerSprVirtualHeight + dy;
        AI_Vars[i + 25] = dx;
        if (moveType == 15) {
            // Type 15 keeps its stored base height at offset 28 and only picks a new x.
            AI_Vars[i + 26] = AI_Vars[i + 28];
        } else {
            AI_Vars[i + 26] = dy;
        }
        // Queues the same pending action as script command 56, but the speed is stored unscaled.
        AI_Vars[i + 13] = 56;
        AI_Vars[i + 14] = speed;
        AI_Vars[i + 15] = nextstate;
    }

    void AI_DoMovement(int i) {
        int x = AI_Vars[i + 4];
        int dx = AI_Vars[i + 6];
        int y = AI_Vars[i + 5];
        int dy = AI_Vars[i + 7];
        int startx = x;
        int starty = y;
        // Right-hand limit for walkers: the layer width less half a char.
        int maxx = map.layer0VirtualWidth - (map.charVirtualWidth >> 1);
        int move = AI_Vars[i + 9];
        boolean checkIfPlayerHit = false;
        x += dx;
        y += dy;
        // While offset 38 counts down, the slot moves at a quarter of its velocity; the full
        // velocity is still stored.
        if (AI_Vars[i + 38] != 0) {
            AI_Vars[i + 38]--;
            x = startx + (dx >> 2);
            y = starty + (dy >> 2);
        }
        // Type 77 falls by 93 per call until it reaches the floor, then stops falling.
        if (AI_Vars[i + 0] == 77) {
            int floor = map.Map_GetFloor(x, y, false);
            if (y < floor) {
                dy += 93;
            } else {
                dy = 0;
                y = floor;
            }
        }
        if (move == 21) {
            // Spiral around the stored centre
            int angle = AI_Vars[i + 25] + dx;
            AI_Vars[i + 25] = angle;
            int dist = AI_Vars[i + 24] + dy;
            AI_Vars[i + 24] = dist;
            // The low 8 bits of the angle become the top byte of the argument to cmSin and cmCos;
            // the result times the radius, shifted right by 12, is added to the centre held in
            // offsets 27 and 28.
            x = theApp.cmSin(angle << 24);
            y = theApp.cmCos(angle << 24);
            x = x * dist >> 12;
            y = y * dist >> 12;
            x += AI_Vars[i + 27];
            y += AI_Vars[i + 28];
        }
        if (move == 20) {
            // Bit 2 of the collision value marks solid ground; the probes reach two chars below
            // and sixteen chars above.
            int floor = map.Map_GetCollisionVirtual(x, y + (map.charVirtualWidth << 1));
            int ceiling = map.Map_GetCollisionVirtual(x, y - (map.charVirtualWidth << 4));
            if ((floor & 2) != 0 || (ceiling & 2) != 0) {
                dy = -dy;
                y += dy;
            }
        }
        if (move == 17) {
            y = AI_Vars[i + 28];
            // Y swings about the base y in offset 28 and ignores dy.
            y += theApp.cmSin(AI_Vars[i + 8] << AI_Vars[i + 26]) * AI_Vars[i + 25] >> 12;
        }
        if (move == 19) {
            // Measured from a point offset 30 chars to the player's right; when the slot is moving
            // away from that point it turns, so it paces back and forth around it.
            int xt = AI_Vars[i + 4] - playerMapX;
            xt -= AI_Vars[i + 30] * map.charVirtualWidth;
            if (theApp.sgn(xt) == theApp.sgn(dx)) {
                dx = -dx;
            }
        }
        if (move == 18) {
            // Adds a fixed step from offset 25 to each axis towards the middle of the player's
            // sprite, with no speed limit.
            int floor = theApp.sgn(playerMapY - (playerSprVirtualHeight >> 1) - y) * AI_Vars[i + 25];
            dy += floor;
            floor = theApp.sgn(playerMapX - x) * AI_Vars[i + 25];
            dx += floor;
        }
        // Stuck in solid ground: if both sides are solid too it reverses vertically, otherwise
        // horizontally, and steps back two moves.
        if (move == 16 && (map.Map_GetCollisionVirtual(x, y) & 2) != 0) {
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
        if (move == 10) {
            x = startx;
            y = starty;
        }
        if (move == 9) {
            dy += 375;
        }
        if (move == 1) {
            // Floor is looked up from one char higher; if it lies above y the slot stops moving
            // sideways, and it always takes the floor's height.
            int floor = map.Map_GetFloor(x, y - map.charVirtualWidth, false);
            if (floor < y) {
                dx = 0;
            }
            y = floor;
        }
        if (move == 12) {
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
        if (move == 13) {
            // Probes one full sprite width ahead in the direction of travel and turns at a wall.
            int width = AI_VirtualSpriteWidths[AI_Vars[i + 0]];
            int xt = x + width;
            if (dx < 0) {
                xt = x - width;
            }
            if ((map.Map_GetCollisionVirtual(xt, y) & 2) != 0) {
                dx = -dx;
                x += dx << 1;
            }
        }
        if (move == 2) {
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
        if (move == 3 || move == 5 || move == 4) {
            checkIfPlayerHit = true;
            int width;
            // Type 29, and every walker on stage 9, probe a quarter width ahead so they turn
            // before stepping off an edge.
            if (AI_Vars[i + 0] == 29) {
                width = (AI_VirtualSpriteWidths[AI_Vars[i + 0]] >> 2) * theApp.sgn(dx);
            } else {
                if (GameClass.stageNumber == 9) {
                    width = (AI_VirtualSpriteWidths[AI_Vars[i + 0]] >> 2) * theApp.sgn(dx);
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
        if (move == 14) {
            // Only faces the player: offset 21 gets ±1 and dx is zeroed, so the facing is not
            // overwritten below.
            if (playerMapX > x) {
                dx = 1;
            } else {
                dx = -1;
            }
            AI_Vars[i + 21] = dx;
            dx = 0;
        }
        if (move == 15 || move == 7 || move == 6) {
            // Fly towards the target point
            if (move == 15) {
                AI_Vars[i + 26] = AI_Vars[i + 28];
            }
            // Each call covers 1/speed of the remaining gap; with a gap of 8000 and speed 4 that
            // is 2000, clamped to the char width.
            dx = AI_Vars[i + 25];
            dy = AI_Vars[i + 26];
            dx -= x;
            dy -= y;
            int speed = AI_Vars[i + 24];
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
        if (checkIfPlayerHit && AI_Vars[i + 38] != 0 && theApp.sgn(playerMapX - x) != theApp.sgn(dx)) {
            dx = -dx;
        }
        AI_Vars[i + 4] = x;
        AI_Vars[i + 5] = y;
        AI_Vars[i + 6] = dx;
        AI_Vars[i + 7] = dy;
        // Offset 21 keeps the last nonzero dx, so facing survives a stop.
        if (dx != 0) {
            AI_Vars[i + 21] = dx;
        }
    }

    void AI_InitCreakingSkull(int i) {
        // Twelve entries, matching NUM_SKULL_VARS.
        bossVars = new int[12];
        theApp.zeroIntArray(bossVars);
        // Parts are created at 0,0; a full table leaves -1 in these entries.
        bossVars[0] = AI_Create(134, 0, 0, 0);
        bossVars[1] = AI_Create(135, 0, 0, 0);
        bossVars[2] = AI_Create(136, 0, 0, 0);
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
            di = -40;
            end = -40;
        } else {
            end = 1200;
            di = 40;
            start = 0;
        }
        int i = -1;
        // A slot is free only when both its type and its item type are zero.
        for (int i1 = start; i1 != end; i1 += di) {
            if (AI_Vars[i1 + 0] == 0 && AI_Vars[i1 + 12] == 0) {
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
        for (int j = 0; j < 40; j++) {
            AI_Vars[i + j] = 0;
        }
        AI_Vars[i + 0] = type;
        AI_SetValue(i, itemType, 12);
        AI_SetValue(i, -1, 24);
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
            AI_SetValue(i, x, 4);
            AI_SetValue(i, y, 5);
            AI_SetValue(i, sprite, 10);
            AI_SetValue(i, Item_SpriteVirtualWidths[itemType], 35);
            AI_SetValue(i, Item_SpriteVirtualHeights[itemType], 36);
        } else {
            // Creatures start by running their opening state 112, which sets their first movement.
            AI_SetStartPosition(type, i, x, y);
            if (type <= 113) {
                AI_SetValue(i, AI_GetSpec(type, 3, 0), 3);
                AI_SetValue(i, AI_GetSpec(type, 7, 0), 23);
            } else if (type == 129 && itemType == 10) {
                AI_SetValue(i, 1, 3);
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
            AI_SetValue(i, w - w1, 33);
            AI_SetValue(i, w1 * 2, 35);
            // Types 89 and 111 get a hitbox two thirds as tall as their sprite.
            int h = AI_VirtualSpriteHeights[type];
            if (type == 89 || type == 111) {
                h = h * 2 / 3;
            }
            AI_SetValue(i, h, 36);
        }
        return i;
    }
}
