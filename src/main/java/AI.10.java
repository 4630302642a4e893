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
class AI implements Runnable {

    GameClass game;
    Map map;
    SorrowMIDlet theApp;
    /**
     * Only tested against null: when non-null, damage is taken even near the map's left and right
     * edges.
     */
    int[] bossVars;
    int debugCamera = 0; //debug camera ON (1) or OFF (0)
    int nodie = 0; //invincible (1) or not (0)
    /**
     * Passed as the last argument to AI_CheckCollision for the player's body box.
     */
    int hippogryphActive;
    int guardianSoulActive;
    /**
     * Copied into guardianSoulActive when a soul is switched on; guardianSoulActive picks the case
     * in the soul switch below.
     */
    int playerGuardianSoul;
    /**
     * Recomputed at the start of every frame from Player_CheckForItem(1, 1).
     */
    boolean gotBackDash;
    int playerExperience;
    int playerAccessory;
    int playerhp;
    int playermp;
    int playermaxmp;
    /**
     * Counts down one per frame, and each frame it is positive it drains mp by playermaxmp / 128,
     * at least 1.
     */
    int playerCurse;
    /**
     * While non-zero, weapon damage is halved; counts down one per frame.
     */
    int playerPoison;
    /**
     * While non-zero, forces state 2049 every frame; it drops by one per frame and by 5 more on
     * each debounced press of the 0xc key bits.
     */
    int playerStone;
    /**
     * While set, the melee hit check is skipped and the attack uses one weapon frame at stage 3;
     * cleared once the attack state ends.
     */
    boolean bulletSoulActive;
    int playerWeaponAttackType;
    boolean hippoJumpActive;
    boolean playerInWater;
    static int playerSprFrame;
    static int playerFrameTimer;
    static int playerAttackTimer;
    static int playerFlipTimer;

    int playerArmHeightStood;

    int playerArmHeightCrouch;
    int playerTimer;
    int playerDY;
    int playerDX;
    boolean playerOnFloor = false;
    int playerDirection; // 1 = right, -1 = left
    int playerScreenX;
    int playerScreenY;
    int waterYOffset;

    int playerState;
    /**
     * Every state branch writes here; playerState only takes the value at the state-change step,
     * so all branches in one frame see the same starting state.
     */
    int requestedPlayerState;
    int playerWeaponFrames;
    int playerWeaponStage;
    int playerWeaponWorldX;
    int playerWeaponWorldY;
    int playerWeaponWorldWidth;
    int playerWeaponWorldHeight;

    /**
     * Set by the first landed hit of a swing and cleared when a new attack state begins, so a
     * swing damages at most once.
     */
    boolean playerHasHitSomething;

    /**
     * Frames of hit flash and invulnerability: set to 25 on a hit and decremented once per frame;
     * damage lands only once it is at or below zero.
     */
    int hitTimer;
    int attackedhp;
    int playerToArmPivotX;
    int playerToArmPivotY;
    int hithp;

    /**
     * Ten collision codes sampled each frame at points around the player, indexed as in the
     * sampling block of Player_Update.
     */
    byte playerCollisionChars[] = new byte[10];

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
            map.Map_setMapCoords((int) (playerMapX - 32768), (int) (playerMapY - 32768));

        } else {
            map.Map_setMapCoords((int) (playerMapX - 32768), (int) (playerMapY - 49152));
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
                        AI_Create(138, playerMapX, playerMapY, 141);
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
                playerMapX = theApp.limit(playerMapX, 0, map.layer0VirtualHeight);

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
                        && playerScreenX < map.layer0VirtualWidth - map.charVirtualWidth))) {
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
    static short playerTotalAttr[] = new short[6];
    /**
     * Reset to 0 by the standing states 4097 and 4 and incremented when entering state 4098 and on
     * each extra jump.
     */
    byte playerJumpCount;

    static int playerMapStartX,playerMapStartY;
    /**
     * Static, so the position is shared by every AI instance; map coordinates are in virtual
     * units.
     */
    static int playerMapX, playerMapY, playerLastMapY, playerLastMapX;
    /**
     * Room bounds applied once at the end of each Player_Update.
     */
    static int playerMaxX, playerMaxY, playerMinX, playerMinY;
    static int playerSprVirtualWidth, playerSprVirtualHeight;
}
