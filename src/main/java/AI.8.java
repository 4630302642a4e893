/**
 * Runs the game's enemies, items and pickups, stored as 30 slots of 40 ints each in AI_Vars, with
 * a slot addressed by its base index (0, 40, …, 1160). AI_LoadSprite must fill the sprite number
 * and frame size arrays for an id or kind before AI_Render, AI_RenderEnemy and AI_CheckCollision
 * use them. Each frame, AI_UpdateEventCharacter and AI_UpdateGraham write slot values and spawn
 * objects, and AI_Render draws the slots on the given layer. AI_CheckCollision tests a box against
 * every slot: it applies player hits, kills, drops and pickups, and changes the player stats
 * fields and GameClass flags.
 */
class AI implements Runnable {


	GameClass game;
	Map map;
	SorrowMIDlet theApp;

	int littleNumberSprite;
	int littleNumberWidth;
	int littleNumberHeight;
	/**
	 * Picks a two-byte record in events (character byte, then action byte) and a bit in
	 * GameClass.eventsComplete.
	 */
	byte eventActive;
	boolean shopdebounce;
	int AI_MinXDist; // when AI_CheckCollision is called, this stores the x distance from the player

	/**
	 * Layer on which only enemies with id 164 are drawn; on every other layer they are skipped.
	 */
	int AI_LittleBatLayer = 0;

	int [] AI_Vars = new int[40*30]; // 30 slots of 40 values each
	short [] AI_SpriteNumbers = new short[167];
	short [] AI_SpriteNumbersBlink = new short[167];
	int[] AI_VirtualSpriteHeights=new int[167];
	int[] AI_VirtualSpriteWidths=new int[167];
	boolean AI_GraphicsLoaded=false;
	char[] Enemy_Filenames;
	short[] enemyFilenameIndexes;
	
	static final String[] Item_Filenames={null,"its","its","its","its","itu","itw","ite","ita","itp"};
	/**
	 * Two bytes per item kind: sprites across, then sprites down.
	 */
	static final byte[] Item_SpritesAcrossAndDown={0,0,1,1,
		1,1,1,1,
		1,1,8,4,
		8,8,8,3,
		20,1,9,1};
	short[] Item_SpriteNumbers=new short[10];
	int[] Item_SpriteVirtualHeights=new int[10];
	int[] Item_SpriteVirtualWidths=new int[10];
	/**
	 * The first byte of each record holds sprites across in the low nibble and sprites down in the
	 * high nibble.
	 */
	byte[] Enemy_SpritesAcrossAndDown;// *4

	/**
	 * AI_UpdateGraham uses [0] as the weapon spawn timer, [1] as the attack timer, [2] as the slot
	 * of object 153 and [3..7] as the slots of the five 154 objects.
	 */
	int[] bossVars; // used for misc stuff for bosses
	int playerExperience;
	int attackedhp;
	int playermp;
	int playermaxmp;
	int playerGold;
	static int playerMapX;
	
	void AI_UpdateEventCharacter(int i) {
		// The low nibble of the event's first byte is a sprite number plus one, so a nibble of 0
		// gives -1.
		int spriteNumber=(events[(eventActive<<1)+0]&0xf)-1;

		AI_SetValue(i,spriteNumber,11);
		// The event fires once, when the player comes within 15000 virtual units in x; it then
		// sets its bit so it never fires again.
		if((GameClass.eventsComplete&(1<<(eventActive)))==0) {
			int dist=theApp.abs(AI_Vars[i+4]-playerMapX);

			if(dist<15000) {
				GameClass.eventsComplete|=(1<<(eventActive));
				game.GameControl_StartEventText((byte)((events[(eventActive<<1)+0]>>4)&0xf),0);
				switch(events[(eventActive<<1)+1]) {
					case 1:
						AI_Destroy(i);
						break;
					case 2:
						AI_Create(61,AI_Vars[i+4]+2000,AI_Vars[i+5],6);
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
		AI_SetValue(i,0,23);
		// The third argument matches the AI_Vars offsets read elsewhere, so 35 is the collision
		// width read by AI_CheckCollision.
		AI_SetValue(i,w>>1,35);
		AI_SetValue(i,w>>2,33);
		w=AI_VirtualSpriteHeights[83];
	}
	void AI_UpdateGraham(int i) {
		int x=map.layer0VirtualWidth>>1;
		int y;
		int dir=1;

		// Until bit 30 of eventsComplete is set, Graham's y is held at 0 and no attacks run.
		if((GameClass.eventsComplete&0x40000000)==0) {
			AI_SetValue(i,0,5);
		}
		else {
			y=map.layer0VirtualHeight*3/4;
			bossVars[0]--;
			// Fires when the counter goes below zero and resets it to 45, so a 152 weapon appears
			// every 46 frames.
			if(bossVars[0]<0) {
				bossVars[0]=45;
				int weaponi=AI_Create(152,x,y-14000,10);
				if(weaponi>=0) {
					AI_SetValue(weaponi,200,23);
				}
			}
			AI_SetValue(i,x,4);
			AI_SetValue(i,y,5);
			AI_SetValue(i,1,32);
			bossVars[1]--;
			// The 60-frame cycle: at 30, a 153 marker is placed above the player's x; at 15, a
			// column of 154 appears at the marker's x; below zero, all six are destroyed and the
			// cycle restarts.
			if(bossVars[1]==30) {
				int index=AI_Create(153,playerMapX,map.blockVirtualWidth<<1,0);
				if(index>0) {
					bossVars[2]=index;
					AI_SetValue(bossVars[2],200,23);
				}
			}
			else if(bossVars[1]==15) {
				y=map.Map_GetFloor(x,y,false);
				// The segments overlap by 1000 units: each one is placed a sprite height minus
				// 1000 above the one below it, starting from the floor.
				final int h=AI_VirtualSpriteHeights[154]-1000;
				for(int j=0;j<5;j++) {
					int index=AI_Create(154,AI_Vars[bossVars[2]+4],y,0);
					if(index>0) {
						bossVars[3+j]=index;
						AI_SetValue(bossVars[3+j],200,23);
					}
					y-=h;
				}
			}
			else if(bossVars[1]<0) { // destroy after
				bossVars[1]=60; // frame counter for attack
				AI_Destroy(bossVars[2]);
				for(int j=0;j<5;j++) {
					AI_Destroy(bossVars[3+j]);
				}
			}
		}
		// Flips offset 21 of the attack objects every frame, so AI_RenderEnemy alternates between
		// their two sheet rows.
		if((game.frameCounter&1)!=0) {
			dir=-1;
		}
		if(bossVars[2]!=0) {
			AI_SetValue(bossVars[2],dir,21);
		}
		if(bossVars[3]!=0) {
			for(int j=0;j<5;j++) {
				AI_SetValue(bossVars[3+j],dir,21);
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
	static final byte bosses[]={83,109,82,95,56,47,105};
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
			if(AI_VirtualSpriteWidths[kind]!=0) {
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
				AI_SpriteNumbers[id]=(short)((normalSpriteNumber&0x7fff)+(flags&0x8000));
				AI_VirtualSpriteWidths[id]=w;
				AI_VirtualSpriteHeights[id]=h;
				if(blink) {
					AI_SpriteNumbersBlink[id]=(short)((whiteSpriteNumber&0x7fff)+(flags&0x8000));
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
		int wholeframe=AI_Vars[i+11];
		boolean blink=false;
		if(AI_Vars[i+38]==7) { // flashing white after a hit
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
		if(AI_Vars[i+21]>0&&sprHeight!=1) {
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
			num=(AI_SpriteNumbersBlink[type]&0x7fff);
		}
		else {
			num=(AI_SpriteNumbers[type]&0x7fff);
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
			for(int i=0;i<=1160;i+=40) {
				if(AI_Vars[i+12]==12) {
					int x=AI_Vars[i+4]-map.mapX;
					int y=AI_Vars[i+5]-map.mapY;
					if(AI_Vars[i+1]==0) {
						AI_RenderEnemy(i,x,y,114,0);
					}
				}
			}
		}
		for(int i=0;i<=1160;i+=40) {
			final int id=AI_Vars[i+0];
			final int itemType=AI_Vars[i+12];
			if(itemType==12) {
				continue;
			}
			// Slots pass only if this is the bat layer and they are id-164 enemies, or it is not
			// the bat layer and the id is not 164.
			if(!(layeredDraw&&id==164&&itemType==0)&&!(!layeredDraw&&id!=164)) {
				continue;
			}
			int x=AI_Vars[i+4]-map.mapX;
			int y=AI_Vars[i+5]-map.mapY;
			
			if(itemType==0||itemType==10||itemType==11||itemType==13||itemType==14) {
				if(id!=0) {
					if(AI_Vars[i+1]==0) {
						if((AI_SpriteNumbers[id]&0x7fff)!=0) {
							mirror=AI_Vars[i+32];
							int x1=x;
							int y1=y;
							int bodyframe=AI_Vars[i+29];
							// A nonzero body frame draws 12 copies from the slot position toward
							// offsets 27/28, in steps of a twelfth. For example, x 0 and target
							// 12000 give copies at 1000 to 12000. The frame is restored
							// afterwards.
							if(bodyframe!=0) {
								int oldframe=AI_Vars[i+11];
								AI_Vars[i+11]=bodyframe&0xf;
								int dx=(AI_Vars[i+27]-AI_Vars[i+4])/12;
								int dy=(AI_Vars[i+28]-AI_Vars[i+5])/12;
								for(int j=0;j<12;j++) {
									x+=dx;
									y+=dy;
									AI_RenderEnemy(i,x,y,id,mirror);
								}
								AI_Vars[i+11]=oldframe;
							}
							AI_RenderEnemy(i,x1,y1,id,mirror);
						}
						else if(id==131) {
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
				AI_RenderItem(itemType,AI_Vars[i+10],x,y);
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

		for(int i=0;i<=1160;i+=40) {
			int itemType=AI_Vars[i+12];
			if(itemType==11||itemType==13||itemType==14) {
				continue;
			}
			int id=AI_Vars[i+0];
			// Id 0 with type 0 marks an empty slot.
			if(id!=0||itemType!=0){
				int ex=AI_Vars[i+4];
				int ey=AI_Vars[i+5];
				int ew,eh;
				if(itemType==0||itemType==12||itemType==10) {
					ew=AI_Vars[i+35];
					eh=AI_Vars[i+36];
				}
				else {
					ew=Item_SpriteVirtualWidths[itemType];
					eh=Item_SpriteVirtualHeights[itemType];
				}
				if(ew!=0) {
					hp=AI_Vars[i+3];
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
					if((AI_Vars[i+38])==0&&ey-ecollh<=y+h&&y<=ey) {
						if(itemType==0&&hp>0) {
							// Records the signed gap from the box centre to the nearest living
							// enemy, keeping the smallest magnitude.
							int dist=AI_CheckCollisionInPlane(ex,(ecollw>>1),x+(w>>1),(w>>1));
							if(theApp.abs(dist)<theApp.abs(AI_MinXDist)) {
								AI_MinXDist=dist;
							}
						}
						if((ex+(ecollw>>1)>=x)&&(x+w>=(ex-(ecollw>>1)))) {

							if(attacked>0&&AI_Vars[i+1]==0) {
								if(hp>0) {
									AI_Vars[i+38]=7;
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
											case 47:
												AI_Destroy(bossVars[0]);
												AI_Destroy(bossVars[1]);
												AI_Destroy(bossVars[2]);
												break;
										}
										
										int spawnID;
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
																AI_SetValue(aiIndex,soultype,27);
																AI_SetValue(aiIndex,spawnID,28);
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
										AI_Vars[i+3]=hp;
									}
								}
								else if(itemType==12) { // destroy weapon items
									AI_CreateFlame(id,ex,ey-eh);
									// Offset 27 is read before AI_Destroy so it can choose between
									// an mp refill and money.
									id=AI_Vars[i+27];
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
									final int spawnID=AI_Vars[i+28];
									final int soultype=AI_Vars[i+27];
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
										if(AI_Vars[i+23]!=0) {
											if(id==44) {
												Player_SetHealth(256);
											}
											else if(id==98) {
												Player_SetHealth(64);
											}
											else if(id==46 || id==99 || id==50) {
												Player_SetHealth(128);
											}
											if(AI_Vars[i+1]!=0) {
												return 0;
											}
											return AI_Vars[i+23];
										}
									}
									else if(itemType==10) {
										if(id==165||id==128) {
											Player_SetHealth(256);
										}
										return AI_Vars[i+23];
									}
									else {
										// Items are picked up only when the box isn't attacking.
										// Returning straight away means at most one pickup per
										// call.
										if(attacked==0) {
											if(itemType>=5&&itemType<=9) {
												theApp.startSFX(5);
												int pickupNumber=AI_Vars[i+24];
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
}
