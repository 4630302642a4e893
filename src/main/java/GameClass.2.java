import javax.microedition.lcdui.Canvas;

// Cheat commands, key input, save data, the intro sequence and the language string tables.
class GameClass extends Canvas
{	
	static SorrowMIDlet theApp;
	int debounceKeyMap;
	int currentKeyMap=0;
	int rawKey;
	int debounceRawKey;
	boolean enableAllItemsCheat;
	int cheatCommandAction;
	int cheatCommandItemValue;
	boolean executeCheatCommand=false;
	int CurrentImage;
	int introSprite;
	String currentintrostr;

	final String[] demoMainMenuTitle = {"FREE TRIAL", "D\u00c9MO GRATUITE", "POVA GRATUITA", "FREIE TESTVERSION",
			"DEMO GRATIS", "DEMO GR\u00c1TIS"};
	static int V_H;
	static int gameState;
	static int eventsComplete;
	static int bossDead;
	static int gameTimeSeconds;

	public void tryToExecuteCheatCommand(){
		if(executeCheatCommand){
			// The item value range selects the item type
			if(cheatCommandAction==0){
				//Add the selected item
				 if(cheatCommandItemValue<25){
					 ai.Player_AddItem(cheatCommandItemValue, 5);
				 }else if(cheatCommandItemValue<84 && cheatCommandItemValue>=25){
					 ai.Player_AddItem(cheatCommandItemValue, 6);		 
				 }else if(cheatCommandItemValue<109 && cheatCommandItemValue>=84){
					 ai.Player_AddItem(cheatCommandItemValue, 7);
					 
				 }else if(cheatCommandItemValue<=128 && cheatCommandItemValue>=109){
					 ai.Player_AddItem(cheatCommandItemValue, 8);
				 }

			}else{
				//Remove the selected item
				 if(cheatCommandItemValue<25){
					 ai.Player_RemoveItem(cheatCommandItemValue, 5);
				 }else if(cheatCommandItemValue<84 && cheatCommandItemValue>=25){
					 ai.Player_RemoveItem(cheatCommandItemValue, 6);		 
				 }else if(cheatCommandItemValue<109 && cheatCommandItemValue>=84){
					 ai.Player_RemoveItem(cheatCommandItemValue, 7);
					 
				 }else if(cheatCommandItemValue<=128 && cheatCommandItemValue>=109){
					 ai.Player_RemoveItem(cheatCommandItemValue, 8);
				 }
			}
			executeCheatCommand = false;
		}
	}
	public void keyPressed(int keyCode)
	{
		if(enableAllItemsCheat){
			updateCheatCommands(keyCode);
		}
		if(keyCode==-11)
			theApp.redKeyPressed = true;
		rawKey=keyCode;
		// translateKey gives a bit mask. Pressing a key sets its bit and releasing it clears that
		// bit.
		keyCode=translateKey( keyCode );
		currentKeyMap|=keyCode;
		
		// Remember soft key presses for a short time
		if( keyCode == 32 ){
			// A soft key press counts for 250 ms after it happens.
			leftSoftKeyPressExpireTime 	 = System.currentTimeMillis() + 250L; 
		}else if( keyCode == 64 ){
			rightSoftKeyPressExpireTime = System.currentTimeMillis() + 250L;				
		}
	}
	public static long leftSoftKeyPressExpireTime=0;
	public static long rightSoftKeyPressExpireTime=0;
	
	public void keyReleased(int keyCode)
	{
		// rawKey is cleared only when the key released is the one last pressed.
		if(rawKey==keyCode)rawKey=0;
		keyCode=translateKey( keyCode );
		currentKeyMap&=(~keyCode);	
	}
	
	//Serialise data to and from fileString
	int convertByteArrayToString(byte[] array, int start) 
	{	
		int i=0;
		//get length of string array
		int length=array[start++];
		byte[] tempArray=new byte[length];
		for(i=0;i<length;i++)
		{
			//copy the byte to the byte array
			tempArray[i]=array[start++];
		}
		String temp= new String(tempArray);
		fileString = temp;
		return start;                //return next start value
	}
	
	int convertIntToByteArray(int number, byte[] array, int start) 
	{	
		array[start++]=(byte)(number>>24&0xff);
		array[start++]=(byte)(number>>16&0xff);
		array[start++]=(byte)(number>>8&0xff);
		array[start++]=(byte)(number    &0xff);
		return start;	
	}	
	
	/**
	 * Big-endian, and start does not advance, so callers add 4 themselves. For example, bytes 00
	 * 00 01 2C give 300.
	 */
	int convertByteArrayToInt(byte[] array, int start) 
	{
		int number=0;
		//mask start to 16 bit boundary
		start=start&0xffff;
		//read in data from byte array
		number|=(array[start++]&0xff)<<24;	
		number+=(array[start++]&0xff)<<16;
		number+=(array[start++]&0xff)<<8;
		number+=(array[start++]&0xff);
		
		return number;
	}		
	
	static AI ai;
	static Map map;

	//save game

    String fileString; //store string for serialising 
    boolean gameSaved;
	boolean gameSave( int justoptions )
	{
		int count=0;
		int c=0;		
		// The layout is: byte 0 holds 127 when a full game is stored, byte 1 the music volume,
		// byte 3 vibrate, and game fields start at offset 4. The write order here must match the
		// read order in gameLoad exactly.
		byte[] array = new byte[960];
		
		// Reading first keeps the stored game fields intact when only the options are written.
		theApp.fileLoad(array);//Load in array so the existing data is kept
		
		array[1] = musicVolume;
		
		if(justoptions != 0){
			array[3] = vibrate;
			if(justoptions==2){
				// Clearing the marker makes later loads treat the slot as having no saved game,
				// while the options stay stored.
				array[0] = 0;
				gameSaved = false;					
			}

		}else{
			array[0] = 127;
			
			c+=4;
			
			ai = ai;
			map = map;
			
			c = convertIntToByteArray(  gameState , array , c );			
			c = convertIntToByteArray(  eventsComplete , array , c );			
			c = convertIntToByteArray(  bossDead , array , c );			

			c=	convertIntToByteArray(  ai.playerMapStartX	, array , c ); 	
			c=	convertIntToByteArray(  ai.playerMapStartY	, array , c ); 	
	
			c=	convertIntToByteArray(  ai.playerExperience	, array , c ); 	
			
			c=	convertIntToByteArray(  ai.playerWeapon		, array , c ); 	
			c=	convertIntToByteArray(  ai.playerEquip		, array , c ); 	
			c=	convertIntToByteArray(  ai.playerAccessory	, array , c ); 	
			
			c=	convertIntToByteArray(  ai.playerBulletSoul 			, array , c ); 	
			c=	convertIntToByteArray(  ai.playerGuardianSoul		, array , c ); 	
			c=	convertIntToByteArray(  ai.playerEnchantedSoul 		, array , c ); 	
			
			c=	convertIntToByteArray(  ai.playerhp			, array , c ); 	
			c=	convertIntToByteArray(  ai.playermp			, array , c ); 	
			
			c=	convertIntToByteArray(  ai.playerCurse		, array , c ); 	
			c=	convertIntToByteArray(  ai.playerPoison		, array , c ); 	
			c=	convertIntToByteArray(  ai.playerStone		, array , c ); 	
			
			c=	convertIntToByteArray(  ai.playerGold			, array , c ); 	
			
			c=	convertIntToByteArray(  areaNumber				, array , c ); 	
			c=	convertIntToByteArray(  stageNumber				, array , c ); 		
			c=	convertIntToByteArray(  gameTimeSeconds	 		, array , c ); 	
			
			c=	convertShortArrayToByteArray(  ai.Player_BulletSoulObjectNumbers				, array , c ); 	
			c=	convertShortArrayToByteArray(  ai.Player_GuardianSoulObjectNumbers				, array , c ); 	
			c=	convertShortArrayToByteArray(  ai.Player_EnchantedSoulObjectNumbers				, array , c ); 	
			c=	convertShortArrayToByteArray(  ai.Player_SkillSoulObjectNumbers					, array , c ); 	
			c=	convertShortArrayToByteArray(  ai.Player_WeaponItemNumbers						, array , c ); 	
			c=	convertShortArrayToByteArray(  ai.Player_EquipItemNumbers						, array , c ); 	
			c=	convertShortArrayToByteArray(  ai.Player_AccessoryItemNumbers					, array , c ); 	
			c=	convertShortArrayToByteArray(  ai.Player_UseItemNumbers							, array , c ); 	
			
			//areasVisited;
			c=	convertIntArrayToByteArray(  map.areasVisited	, array , c );
			
			// Map Items 
			for( int i =0 ; i < map.pickupItems.length; i++){
				array[c ++] = map.pickupItems[i];
			}
						
			gameSaved = true;
		}
		
		boolean saveRestoreSuccess;
		// The buffer is zeroed after each write so the read-back cannot pass on stale bytes.
		// Afterwards the array holds what was read, not what was written.
		do 
		{
			// Save, then read back to check the data was written
			saveRestoreSuccess=theApp.fileSave(array);
			theApp.zeroByteArray(array);
			
		}while ( (!theApp.fileLoad(array)) && count++ < 10);
		
		// count only reaches 10 after ten failed read-backs, and then the save is reported as
		// failed.
		if(count>=10)
		{
			gameSaved=false;
			return false;
		}
		
		array = null;
		return saveRestoreSuccess;
	}
	
	boolean gameLoad(boolean justoptions)
	{ //main load game		
		int count=0;
		int c =0;		
		
		byte[] array = new byte[960];
		while(!theApp.fileLoad(array)&&count<10)count++;
		if(count==10)
		{
			return false;
		}

		// The marker can only set gameSaved, never clear it.
		if( array[c] == 127 ){
			gameSaved = true;
		}
		
		if(justoptions){
			musicVolume = array[c+1];
			vibrate = array[c+3];
		}else{
			array[c] = 127;
			c+=4;
			
			ai = ai;
			map = map;
		
			gameState = 			convertByteArrayToInt(  array , c ); 	 
			c+=4;
			eventsComplete = 		convertByteArrayToInt(  array , c ); 	 
			c+=4;
			bossDead = 				convertByteArrayToInt(  array , c ); 	 
			c+=4;
			
			ai.playerMapStartX = 	convertByteArrayToInt(  array , c ); 	
			// Positions are stored as whole units and kept with 8 fractional bits, so 10 becomes
			// 2560.
			ai.playerMapX = (ai.playerMapStartX	<<8 ); 	
			c+=4;
			
			ai.playerMapStartY =	convertByteArrayToInt(  array , c ); 
			ai.playerMapY = (ai.playerMapStartY <<8 ); 	 
			c+=4;
			
			ai.playerExperience = 	convertByteArrayToInt(  array , c ); 
			c+=4;
			
			ai.playerWeapon = 		convertByteArrayToInt(  array , c ); 
			c+=4;
			ai.playerEquip = 		convertByteArrayToInt(  array , c ); 
			c+=4;
			ai.playerAccessory = 	convertByteArrayToInt(  array , c ); 
			c+=4;
			
			ai.playerBulletSoul = 		convertByteArrayToInt(  array , c ); 
			c+=4;
			ai.playerGuardianSoul =  	convertByteArrayToInt(  array , c ); 
			c+=4;
			ai.playerEnchantedSoul =  	convertByteArrayToInt(  array , c ); 
			c+=4;
			
			ai.playerhp = 			convertByteArrayToInt(  array , c ); 	
			c+=4;
			ai.playermp = 			convertByteArrayToInt(  array , c ); 
			c+=4;
			 
			ai.playerCurse =		convertByteArrayToInt(  array , c ); 
			c+=4;
			ai.playerPoison =		convertByteArrayToInt(  array , c ); 
			c+=4;
			ai.playerStone =  		convertByteArrayToInt(  array , c ); 
			c+=4;
			
			ai.playerGold = 		convertByteArrayToInt(  array , c ); 
			c+=4;
			
			// Only the low 8 bits survive the cast, so an area or stage above 127 comes back
			// negative.
			areaNumber = 			(byte)convertByteArrayToInt(  array , c );
			c+=4;
			stageNumber = 			(byte)convertByteArrayToInt(  array , c ); 
			c+=4;
			
			gameTimeSeconds = 		convertByteArrayToInt(  array , c );
			c+=4;
			
			c=	convertByteArrayToShortArray(  ai.Player_BulletSoulObjectNumbers				, array , c ); 	
			c=	convertByteArrayToShortArray(  ai.Player_GuardianSoulObjectNumbers				, array , c ); 	
			c=	convertByteArrayToShortArray(  ai.Player_EnchantedSoulObjectNumbers				, array , c ); 	
			c=	convertByteArrayToShortArray(  ai.Player_SkillSoulObjectNumbers					, array , c ); 	
			c=	convertByteArrayToShortArray(  ai.Player_WeaponItemNumbers						, array , c ); 	
			c=	convertByteArrayToShortArray(  ai.Player_EquipItemNumbers						, array , c ); 	
			c=	convertByteArrayToShortArray(  ai.Player_AccessoryItemNumbers					, array , c ); 	
			c=	convertByteArrayToShortArray(  ai.Player_UseItemNumbers							, array , c );
			 
			 //areasVisited;
			c=	convertByteArrayToIntArray(  map.areasVisited	, array , c );
			
			c =c&65535;
			
			// Map Items 
			for( int i =0 ; i < map.pickupItems.length; i++){
				map.pickupItems[i] = array[c ++];
			}
		}
		
		array = null;
		return true;
	}
	
	//
	// Array Serialisation
	//
	int convertShortArrayToByteArray(  short[] number, byte[] array, int start) 
	{	
		int i=0;
		for(i=0;i<number.length;i++)
		{
			array[start++]=(byte)(number[i]>>8&255);
			array[start++]=(byte)(number[i]&255);		
		}
		return start;	
	}
	int convertIntArrayToByteArray(  int[] number, byte[] array, int start) 
	{	
		int i=0;
		for(i=0;i<number.length;i++)
		{
			array[start++]=(byte)(number[i]>>24&0xff);
			array[start++]=(byte)(number[i]>>16&0xff);		
			array[start++]=(byte)(number[i]>>8&0xff);
			array[start++]=(byte)(number[i]&0xff);		
		}
		return start;	
	}
	/**
	 * Values are read as 16-bit signed. Bytes 01 2C give 300, and FF FF give -1, which matches how
	 * a short -1 is written.
	 */
	int 	convertByteArrayToShortArray( short[] number, byte[] array, int start) 
	{	
		int i=0;
		//mask start to 16 bit boundary
		start=start&65535; 
		for(i=0;i<number.length;i++)
		{
			//upper byte first
			number[i]=(short)(array[start++]&255);
			number[i]=(short)(number[i]<<8);
			
			//get the lower byte is last
			number[i]+=(short)(array[start++]&255);						
		}
		return start;	
	}	
	int convertByteArrayToIntArray(  int[] number, byte[] array, int start) 
	{	
		int i=0;
		
		//mask start to 16 bit boundary
		start=start&65535; 
		
		for(i=0;i<number.length;i++)
		{
			number[i]=   (array[start++]&255)<<24; 
			number[i]+= (array[start++]&255)<<16; 
			
			number[i]+=(array[start++]&255)<<8;
			number[i]+=(array[start++]&255);						
		}
		return start;	
	}
	
	static final String[] languageStrings = { "e", "f", "i", "g", "s", "p"};
	char[] gameStrings;
	char[] eventStrings;
	short[] gameStringIndexes;
	short[] eventStringIndexes;
	int language;
	byte musicVolume;
	byte vibrate;
	int time;
	static byte areaNumber=0;
	static byte stageNumber=0;
	
	void Intro_InitClass(SorrowMIDlet app)
	{
		theApp = app;
	}
	boolean Intro_Open(boolean endgame)
	{
		theApp.addResourceDirectory("");
		CurrentImage=1;
		if(endgame)CurrentImage=0;
		time=0;
		introSprite=0;
		currentintrostr="";
		return true;
	}
	boolean Intro_Close()
	{
		theApp.Audio_Close();
		return true;
	}

	boolean Intro_Update()
	{
		boolean key=false;
		// Images 1 and 2 ignore keys. They advance on their own, while images 0 and 3 only move on
		// after a key press.
		if( debounceRawKey != 0  && CurrentImage!=1 && CurrentImage!=2 )
		{
			time+=2000;
			theApp.startSFX(0);
			key=true;
			debounceKeyMap=-1;	
		}
		if(time>2000)
		{
			if( CurrentImage<3 && CurrentImage > 0 || key)
			{
				CurrentImage++;
				Renderer_SetScreenOff();
				RFM_IUnload(introSprite, true);
			}
			time=0;
			// Past the last image the intro hands over to game state 2.
			if(CurrentImage>=4)
				Game_SetState( 2 );
		}
		String introstr;
		if(CurrentImage==0||CurrentImage==3)
		{
			introstr="t";
		}
		else
		{
			if( CurrentImage == 1 )
				introstr="k";
			else
				introstr="c";
		}
		
		if(introstr.compareTo(currentintrostr)!=0)
		{
			introSprite = Intro_LoadScreen(introstr);
			// A load result of 0 is treated as failure, and that image is skipped.
			if(introSprite==0)
				CurrentImage++;
			else
				currentintrostr=introstr;
		}
		return true;
	}
	
	boolean Intro_Render()
	{
		if(CurrentImage<4)
		{
			int y=(V_H>>1)-(Renderer_GetSpriteHeightVirtual(introSprite)>>1);
			int col;
			if( CurrentImage == 1 )
				col=0xffffff;
			else
				col=0;
			// On the title image the picture is raised to leave room for the text below it.
			if(CurrentImage==3)
				y-=9000;
			// The screen is 65536 units wide in virtual coordinates, so 32768 is the horizontal
			// centre.
			Renderer_FillRectVirtual(0, 0, 65536, V_H, col);
			Renderer_DrawBmpVirtual(introSprite, 32768-(Renderer_GetSpriteWidthVirtual(introSprite)>>1), y);
			if( CurrentImage==3 )
			{	
				if (SorrowMIDlet.gluDemoEnabled)
					Renderer_DrawTextVirtual(demoMainMenuTitle[language], 0, 2, 0xffffff, 0, Renderer_GetFontHeightVirtual(0)>>1);
				Renderer_DrawTextMultipleVirtual("(c)2008 Example Studio" , 1, 1, 0xffffff, 0, V_H-(Renderer_GetFontHeightVirtual(1)<<2),0);		
				Renderer_DrawTextVirtual(Menu_GetResourceString(31), 32, 1, 0xffffff, 0, 64000);				
			}
			else if(CurrentImage==0)
			{
				Renderer_DrawTextVirtual(Menu_GetResourceString(0), 0, 1, 0xffffff, 0, 7000);
				Renderer_DrawTextVirtual(Menu_GetResourceString(31), 33, 9, 0xffffff, 0, 0);
			}
		}				
		return true;
	}
	
	int Intro_LoadScreen(String str)
	{
		return RFM_ILoad(SorrowMIDlet.INTRO_ARCHIVE, 0, str);
	}
	
	
	void Game_LoadLanguage()
	{
		int temp;
		String lang = languageStrings[language];
		
		// The old tables are released before collection, so both sets are not held in memory at
		// once.
		gameStrings = null;
		eventStrings = null;

		theApp.garbageCollect();
		
		// upper 16 bits hold the text size, lower 16 bits the string count
		temp = Game_LoadStringArray(lang, null, null, true);
		int size = temp>>16;
		int num = temp&0xffff;
		
		// There is one extra entry holding the end offset, so string k spans indexes[k] up to
		// indexes[k+1].
		gameStringIndexes = new short[num+1];
		gameStrings = new char[size];
		
		Game_LoadStringArray(lang, gameStringIndexes, gameStrings, false);
		
		temp = Game_LoadStringArray(lang+"v", null, null, true);
		size = temp>>16;
		num = temp&0xffff;
		
		eventStringIndexes = new short[num+1];
		eventStrings = new char[size];
		
		Game_LoadStringArray(lang+"v", eventStringIndexes, eventStrings, false);
	}
	
	int Game_LoadStringArray(String filename, short[] indexes, char[] str, boolean justGetNumber) 
	{
		byte[] data = SorrowMIDlet.loadBuffer;
		int numStrings=0;
		int i=0, index=0, j=0, end=0, charindex=0;
		
		
		theApp.addResourceDirectory("");
		
		filename+=".txt";
		
		// The file size bounds the number of characters copied, so it is used as the char array
		// size.
		int size=theApp.fileLoad("te", filename, data,  false,  0, 0);
		
		// The first word counts without a search, and each word found after it adds one.
		do
		{
			numStrings++;
			index = Game_FindNextWord(data, index);
		}while( index != -1);
		
		if( !justGetNumber ) 
		{
			charindex=index=0;
			
			for(i=0;i<numStrings;i++)
			{
				indexes[i]=(short)charindex;
				end = Game_FindEndOfCurrentWord(data, index);
				if( end == -1 )
					break;
				for( j = index; j<=end; j++ )
				{
					str[charindex++]=(char)data[j];
				}

				index = Game_FindNextWord(data, index);
			}
			// This closes the last string with its end offset.
			indexes[i]=(short)charindex;
		}	
		theApp.garbageCollect();	
		
		return numStrings+(size<<16);
	}
	
	/**
	 * Returns the start of the word after the current one, or -1 when none is left. Bytes up to 32
	 * (spaces, line breaks) and 0xff are skipped as separators.
	 */
	int Game_FindNextWord(byte[] data, int index) 
	{
		int val = 0, len = data.length;
		
		index = Game_FindEndOfCurrentWord(data,index);
		if( index == -1 )
			return index;
		index++;
		while( index < len )
		{
			val = data[index++]&0xff;

			if( val > 32 && val != 0xff )
				return index-1;
		}
		return -1;
	}
	
}
