/**
 * Handles the player's movement input, levelling, attributes, inventory and weapon placement. Each
 * frame the Test methods read key bitmasks from game and set velocities and requested states.
 * Player_MoveX then moves the player against the flags in playerCollisionChars, which the field
 * comment says are passed from collision code, so those flags should be current before it runs.
 * Experience drives Player_LevelUp, and equipment plus souls feed Player_CalcAttributes.
 * Player_GetWeaponSpriteCoords turns the weapon stage into screen positions and a world hit box.
 * Position, level and attribute fields are static, so every AI instance shares them.
 */
class AI implements Runnable
{
    //object handling variables
    GameClass game;
    Map map;
    SorrowMIDlet theApp;

    /**
     * Signed horizontal distance to the nearest enemy; Player_TestBackDash treats zero as no
     * enemy.
     */
    int AI_MinXDist;
    /**
     * When nonzero, Player_CalcAttributes refills hp and mp every call.
     */
    int nodie=0;
    /**
     * Set to 30 by a hippogryph jump in Player_TestUp.
     */
    int hippogryphActive;
    boolean gotBackDash;

    int playerExperience;

    int playerWeapon;
    int playerEquip;
    int playerAccessory;

    int playerhp,playermaxhp,playermp,playermaxmp;
    int playerCurse,playerPoison,playerStone;

    //weapon and arm coords: both on the screen and in the game world
    int weaponSprWidth;
    /**
     * Stage 0 to 3; it selects a six-value row in weaponSpriteOffsets and a pair in
     * armPivotToHandOffsets.
     */
    int playerWeaponStage;
    int playerWeaponWorldX,playerWeaponWorldY,playerWeaponWorldWidth,playerWeaponWorldHeight; //in-world coords
    int playerWeaponX,playerWeaponY,playerWeaponScreenX,playerWeaponScreenY,playerWeaponPivotX,playerWeaponPivotY; //screen coords
    int playerArmX,playerArmY,playerArmScreenX,playerArmScreenY,playerArmPivotX,playerArmPivotY,playerArmPivotToHandX,playerArmPivotToHandY;
    int playerWeaponW,playerWeaponH;
    int playerArmW,playerArmH;
    int playerToArmPivotX,playerToArmPivotY; //pivot of arm with respect to main player screen coords

    /**
     * One x,y pair per weapon stage, in 176-wide coordinates; Menu_Convert176Coord scales them.
     */
    final static short[] armPivotToHandOffsets={
        (short)(-8),(short)(-9),
        (short)0,(short)(-11),
        (short)8,(short)(-9),
        (short)8,(short)0};

    int playerWeaponAttackType,playerWeaponInGameSprite;

    /**
     * Index order is shared by all four arrays; Player_CalcAttributes refills slots 0 to 5 as add
     * + base + soul.
     */
    static short[] playerTotalAttr=new short[6];    //sum of item, base and soul attributes
    static short[] playerAddAttr=new short[6];      //these are the intrinsic attributes conferred by the player items
    static short[] playerSoulAttr=new short[6];     //these are attributes conferred by souls
    static short[] playerBaseAttr=new short[6];     //level up stats

    static int playerNextExperience;
    static short playerLevel;       //Player variables

        boolean hippoJumpActive;


    //actual Player variables and routines start here

    boolean playerInWater;
    static int playerMapX,playerMapY;       //**bottom centre** of player
    static int playerLastMapY,playerLastMapX;    //last safe position on map
    static int playerFrameTimer;
    static int playerFlipTimer,playerFlipTimerDirection;

        int playerDY,playerDX;        //velocity value of character
        int playerDirection; //directional facing of character
    int playerScreenX,playerScreenY; //graphics indices: **top left** of character
    int waterYOffset;
        /**
         * requestedPlayerState differs from playerState while a change is pending, and
         * Player_TestUp refuses to jump then.
         */
        int playerState,requestedPlayerState; //actual playerstate (physics and collision)

        //information passed from collision code
        byte[] playerCollisionChars=new byte[10];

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

    boolean shopActive;
    long timeSinceShop;
    static final long TIME_BETWEEN_SHOP_UPDATES=10000L;
    static final int MAX_BUY_ITEMS=60;
    short[] buyList;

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





}
