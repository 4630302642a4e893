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
class AI implements Runnable
{
	GameClass game;
	Map map;
	SorrowMIDlet theApp;

	/**
	 * Set to the event number w whenever an event-character record is read, so it holds the last
	 * such event found.
	 */
	byte eventActive;

	
	/**
	 * Rows of four bytes: area, stage, item type, id; when an item record is read in a matching
	 * area and stage, the row's item type and id replace the file's.
	 */
	static final byte[] itemRepositions = 
	{
		13, 0, 2, 2,
		44, 0, 1, 2
	};


	// areaNumber, stageNumber, coordinatesX, coordinatesY, item type, id
	static final byte[] newItems =
	{
		34, 0, 8, 8, 5, -123,
		7, 0, 8, 8, 2, 1,
		8, 7, 8, 8, 3, 2,
		30, 0, 8, 8, 6, 29,
		24, 9, 8, 8, 5, 18,
		27, 0, 8, 8, 6, 33,
		7, 38, 8, 8, 5, 6
	};
		

	boolean shopdebounce;

	/**
	 * Thirty slots of 40 ints; a slot is addressed by its base 0, 40, ..., 1160, with offset 0 the
	 * id, 4 and 5 x and y, 7 the fall speed, 8 a frame counter, 12 the item type, 22 a countdown
	 * and 24 the pickup number.
	 */
	int[] AI_Vars = new int[30 * 40];
	boolean AI_GraphicsLoaded = false;
	/**
	 * One flag per record, indexed in the order AI_GetEsetData returns them; a record whose slot
	 * was created stays flagged and is not spawned again while this array lives.
	 */
	byte[] AI_Spawned;


	int numSpawnCoords;
	/**
	 * Eight-byte records after a header of big-endian offsets, with eight bytes of 127 appended at
	 * the end.
	 */
	byte[] AI_Positions;
	int AI_PositionsSize;
	/**
	 * Index of the current area's first record; every scan starts here.
	 */
	int AI_PositionIndex;
	int AI_PositionCurrentIndex;

	int currentAINum;

	/**
	 * Id created on a timer, 16 or 44 as set by AI_LoadAreaGraphics, or 0 for none.
	 */
	int AI_SpawnWithTime;
	int aiSpawnTimer;
	int AI_LittleBatLayer = 0;
	int AI_LittleBatTimer;

	
	/**
	 * Indexed by id; a zero width marks an id with no sprite, which AI_CheckSpawnCoords skips.
	 */
	int[] AI_VirtualSpriteHeights = new int[167];
	int[] AI_VirtualSpriteWidths = new int[167];

	
	// specific values
	int[] bossVars;
	
	static int playerMapX;

	boolean shopActive;


	// ------------------------------------------------------------------------------------------------
	// ***** Updates all of the level AI *
	// ------------------------------------------------------------------------------------------------

	boolean AI_Update()
	{
		int index, num = 0, numAIs = 0, f, time, id, x, y, w, h, dy, itemType, aisToUpdate;

		aisToUpdate = game.frameCounter & 1;

		AI_CheckSpawnCoords();

		// Visits all 30 slots; 1160 is the base of the last one, 29 * 40.
		for (index = 0; index <= 1160; index += 40)
		{
			id = AI_Vars[index + 0];
			itemType = AI_Vars[index + 12];
			if (id != 0 || itemType != 0)	// don't waste time on an empty slot!
			{
				switch (itemType)
				{
				default:
					// fall onto the floor below
					x = AI_Vars[index + 4];
					y = AI_Vars[index + 5];
					f = map.Map_GetFloor(x, y, false);
					y = AI_Vars[index + 5];
					dy = AI_Vars[index + 7];
					// Fall speed grows by 375 each frame and y is clamped to the floor below; e.g.
					// y 1000, speed 0 and floor 1200 gives speed 375 and y 1375, clamped to 1200.
					dy += 375;
					y += dy;
					if (f < y)
					{
						y = f;
					}
					AI_Vars[index + 7] = dy;
					AI_Vars[index + 5] = y;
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
					f = AI_IsOffScreen(AI_Vars[index + 4], AI_Vars[index + 5], AI_VirtualSpriteWidths[id], AI_VirtualSpriteHeights[id]);
					AI_Vars[index + 1] = f;		// store the offscreen state
					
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
						x = theApp.abs(AI_Vars[index + 4] - playerMapX);
						// shopdebounce is cleared whenever the shop is more than 17000 units from
						// the player horizontally.
						if (x > 17000)
						{
							shopdebounce = false;
						}
					}

					numAIs++;
					AI_Vars[index + 8]++;	// increase counter
					time = AI_Vars[index + 22];
					// The countdown stops at 0: 1 becomes 0 and is stored, but 0 would become -1
					// and is not stored.
					if (--time >= 0)
					{
						AI_Vars[index + 22] = time;
					}
					// extra tasks if enemy boss
					if (id == 47)
					{
						AI_UpdateCreakingSkull(index);
					}
					else if (id == 95)
					{
						// nothing extra for this one
					}
					else if (id == 83)
					{
						AI_UpdateGraham(index);
					}
					// little bats
					else if (id == 16)
					{
						// Every tenth value of this slot's counter drops a 137 of type 13 at its
						// position, and type 13 keeps updating off screen.
						if (AI_Vars[index + 8] % 10 == 0)	// drop bat
						{
							AI_Create(137, AI_Vars[index + 4], AI_Vars[index + 5], 13);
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
						w = AI_Vars[index + 35];
						h = AI_Vars[index + 36];
						// The hit box is centred on x with its bottom at y, sized by offsets 35
						// and 36, and checked with the value at offset 23; any positive result
						// destroys the item.
						x = AI_Vars[index + 4] - (w >> 1);
						y = AI_Vars[index + 5] - h;
						f = AI_CheckCollision(x, y, w, h, AI_Vars[index + 23]);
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
						data[0] = (int)(newItems[connie + 2] & 255);
						data[1] = (int)(newItems[connie + 3] & 255);
						data[3] = (int)(newItems[connie + 4] & 255);
						data[2] = (int)(newItems[connie + 5] & 255);
						return -2;
					}
				}
			}
			
			return -1;	// no more today mate!
		}

		// get type of character and its properties
		w = ((int)(AI_Positions[index + 4] & 255) << 8) + (int)(AI_Positions[index + 5] & 255);
		h = (int)(AI_Positions[index + 7] & 255);

		// x and y are read signed, so each ranges from -128 to 127.
		data[0] = (int)AI_Positions[index + 0];	// x
		data[1] = (int)AI_Positions[index + 1];	// y

		datatype = -1;
		type = AI_Positions[index + 2];
		switch (type)
		{
		case 0:
			break;
		
		case 1:		// enemy
			datatype = AI_Positions[index + 3];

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
			datatype = AI_Positions[index + 3];
			switch (datatype)
			{
			case 10:
				// only if the boss is already dead
				datatype = -1;
				// Here h is a bit in bossDead and w the id to create once that boss is dead.
				if ((GameClass.bossDead & (1 << h)) != 0)
				{
					datatype = w;
					itemType = 0;
				}
				break;
			case 23:
				datatype = 148;
				break;
			case 32:
				// w is the event number; the character appears only while that event is incomplete
				// and its entry in events is nonzero.
				if ((GameClass.eventsComplete & (1 << w)) == 0 && events[w << 1] != 0)
				{
					// set flag to stop game for talking characters
					eventActive = (byte)w;
					datatype = 156;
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

			itemType = (int)(AI_Positions[index + 3] & 255);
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

		index += 8;	// get ready for next entry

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

		// The next index is refused if its record would reach the end of the array, so the
		// appended 127 bytes are never handed back as a record.
		if (index + 8 >= AI_PositionsSize)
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
						// This break leaves the whole scan for this call, though
						// AI_CreateEventCharacters still runs.
						break;
					}	
					index = AI_Create(datatype, x, y, type);
					// A result of -1 leaves the record unflagged, so it is tried again on the next
					// call.
					if (index != -1)
					{
						switch (datatype)
						{
						case 47:
							AI_InitCreakingSkull(index);
							break;
						case 83:
							AI_InitGraham(index);
							break;
						}
						AI_Spawned[aiNum] = 1;

						if (type == 12)
						{
							AI_Vars[index + 27] = 0;
							// move down while the block above is still solid
							y = AI_Vars[index + 5];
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
							AI_Vars[index + 5] = y;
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
							int pickupNumber = AI_Positions[i + 6];
							
							if (GameClass.levelNumber == 25)
							{
								AI_Vars[index + 5] += map.blockVirtualWidth << 1;
							}


							// i is the index AI_GetEsetData returned, and AI_LoadAreaGraphics
							// writes the pickup number at the same place, so the two stay matched;
							// a set bit in the level's pickupItems means it was already collected.
							if ((map.pickupItems[GameClass.levelNumber] & (1 << pickupNumber)) == 0)
							{
								// store pickup number
								AI_Vars[index + 24] = pickupNumber;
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
		AI_PositionsSize += 8;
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
		AI_PositionIndex = ((int)(AI_Positions[0] & 255) << 8) + (int)(AI_Positions[1] & 255);

		// get specific area index
		index = 2 + (GameClass.areaNumber << 1);
		i = ((int)(AI_Positions[index] & 255) << 8) + (int)(AI_Positions[index + 1] & 255);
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
		theApp.zeroByteArray(AI_Spawned);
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
					case 47:
						AI_LoadSprite(0, 135, 0);
						AI_LoadSprite(0, 134, 0);
						AI_LoadSprite(0, 136, 0);
						break;
					case 83:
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
						AI_Positions[i + 6] = (byte)j;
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
		
		skullx = AI_Vars[index + 4];
		skully = AI_Vars[index + 5];
		damage = AI_Vars[index + 23];
		
		// first part follows the skull
		d = bossVars[0];
		AI_SetValue(d, skullx, 4);
		AI_SetValue(d, skully, 5);
		
		
		skully -= AI_VirtualSpriteHeights[47] >> 2;

		// second part swings round by the current angle
		d = bossVars[1];
		phase = bossVars[3];
		// Unary minus applies before the shift; the offset is the sine times 10000 shifted right
		// by 12, then moved left by half the width of sprite 135.
		x = -(theApp.cmSin(phase) * 10000) >> 12;
		x -= AI_VirtualSpriteWidths[135] >> 1;
		y = -(theApp.cmCos(phase) * 10000) >> 12;
		AI_SetValue(d, skullx + x, 4);
		AI_SetValue(d, skully + y, 5);
		AI_SetValue(d, damage, 23);
		
		// third part
		d = bossVars[2];		
		AI_SetValue(d, skullx + x + (AI_VirtualSpriteWidths[135] >> 1), 4);
		AI_SetValue(d, skully + y - (AI_VirtualSpriteHeights[135] >> 1), 5);
		// The third part also gets the skull's position at offsets 27 and 28 and the value 16 at
		// offset 29.
		AI_SetValue(d, skullx, 27);
		AI_SetValue(d, skully, 28);
		AI_SetValue(d, 16, 29);
		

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

}
