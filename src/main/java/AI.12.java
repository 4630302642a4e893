/**
 * All the AI functions for special characters and the player
 */
class AI implements Runnable {
	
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
	GameClass game;
	Map map;
	SorrowMIDlet theApp;
	/**
	 * Handle of the loading screen thread; it is null whenever no loading thread exists, because
	 * run clears it on exit.
	 */
	Thread t;
	
	// AI creation bits
	byte eventActive;

	// AI stuff
	int AI_Vars[] = new int[1200];
	/**
	 * Indexed by sprite number; AI_CreateEventCharacters treats a zero width as a sprite that is
	 * not loaded yet.
	 */
	int AI_VirtualSpriteHeights[] = new int[167];
	int AI_VirtualSpriteWidths[] = new int[167];
	
	// player
	boolean playerOnFloor = false;
	/**
	 * A nonzero value selects frame 15 while rising in state 4098; it is cleared on descent and in
	 * Player_Reset.
	 */
	int hippogryphActive;

	/**
	 * Slot arrays hold the item number in the low byte, with 255 meaning an empty slot and each
	 * further 256 counting another held copy, as Player_RemoveItemFromArray and Player_ScanForItem
	 * read them.
	 */
	short Player_BulletSoulObjectNumbers[];
	short Player_GuardianSoulObjectNumbers[];
	int guardianSoulActive;

	short Player_EnchantedSoulObjectNumbers[];
	short Player_SkillSoulObjectNumbers[];
	short Player_WeaponItemNumbers[];
	short Player_EquipItemNumbers[];
	short Player_AccessoryItemNumbers[];
	short Player_UseItemNumbers[];
	int playerWeapon;
	int playerEquip;
	int playerAccessory;
	int playerBulletSoul;
	int playerEnchantedSoul;
	int playerhp;
	int attackedhp;
	int hithp;
	int playermp;
	int playerCurse;
	int playerPoison;
	int playerStone;
	int playerGold;
	boolean bulletSoulActive;
	int playerWeaponStage;
	int playerWeaponX;
	int playerWeaponY;
	int playerWeaponScreenX;
	int playerWeaponScreenY;
	int playerWeaponW;
	int playerWeaponH;
	int playerArmX;
	int playerArmY;
	int playerArmScreenX;
	int playerArmScreenY;
	int playerArmW;
	int playerArmH;
	int weaponSprite;

	/**
	 * Rebuilt from zero on every Player_DoSouls call, so a bonus lasts only while its soul stays
	 * equipped.
	 */
	static short playerSoulAttr[] = new short[6];
	static short playerBaseAttr[] = new short[6];
	static short playerLevel;

	boolean hippoJumpActive;
	boolean playerInWater;
	boolean lastPlayerInWater;
	static int playerMapX;
	static int playerMapY;
	static int playerMaxX;
	static int playerMaxY;
	static int playerMinX;
	static int playerMinY;
	static int playerSprVirtualWidth;
	static int playerSprVirtualHeight;
	static int playerIX;
	static int playerIY;
	static int playerSprFrame;
	static int playerFrameTimer;
	int playerArmHeightStood;
	int playerArmHeightCrouch;
	int playerTimer;
	int playerDY;
	int playerDX;
	int playerDirection;
	int playerScreenX;
	int playerScreenY;
	int playerSprite[] = new int[2];
	int playerDeadSprite;
	int playerDeadSpriteVirtualWidth;
	int playerDeadSpriteVirtualHeight;
	int playerState;
	int requestedPlayerState;
	/**
	 * While positive, the sprite is drawn only on odd render frames, which makes it flash.
	 */
	int hitTimer;
	/**
	 * Only bytes 5 and 6 are read here: bit 1 of byte 5 spawns clouds, and bit 0x10 of byte 6
	 * doubles gravity.
	 */
	byte playerCollisionChars[] = new byte[10];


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
	        AI_SetValue(i, ax, 23);
	        AI_SetValue(i, playerDirection, 21);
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
	
	        AI_SetValue(j, AI_VirtualSpriteWidths[spritenum], 35); // for collision
	        AI_SetValue(j, AI_VirtualSpriteHeights[spritenum], 36); // for collision
	        AI_SetValue(j, 0, 33);
	        AI_SetValue(j, 0, 34);
	
	        AI_SetValue(j, AI_Vars[j + 4] + x, 4);
	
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
	        	;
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
