import javax.microedition.lcdui.Canvas;

class GameClass extends Canvas {

	static SorrowMIDlet theApp;

	//	buffer used for generating strings out of the list of char data in item desc and names etc
	static StringBuffer tempStringBuffer = new StringBuffer();
	static AI ai;
	static Map map;

	int useItemAlter;
	int useItemAmount;

	static byte forceNewArea = -1;
	static byte forceNewStage = -1;
	static boolean forceWarpEntry = false;
	
	char[] gameStrings;
	short[] gameStringIndexes;
	int language;

	//---------------------MENU-------------------------------------------------

	int frameCounter;
	int currentState;
	int debounceKeyMap;

	//constants
	static final short[] equipDrawList = {0,11264,6,4,81,167,138,0,32767,8,4,81,167,138,3,4,3,57,21,41,21,3,46,3,41,21,84,21,3,76,4,70,21,122,21};

	static final short[] soulDrawList = {3,123,20,60,74,308,0};

	boolean drawUpArrow;
	boolean drawDownArrow;
	String[] eventStr;

	int menuLeft;
	int menuRight;
	int menuTop;

	int currentMenuGroup;
	int menuPositionGroup1;

	int menuListPosition;
	short menuListPointer[];

	boolean forceGoBack = false;
	int objectNumberSelected;

	short potentialTotal[] = new short[6];

	int Menu_x[] = new int[33];
	int Menu_y[] = new int[33];
	int Menu_flags[] = new int[33];
	byte Menu_colours[] = new byte[33];
	String Menu_Strings[] = new String[33];

	int prevMenu[] = new int[37];
	int currentMenu;
	int nextMenu;
	int menuImage;
	int menuBackground;
	boolean pointerOn;

	String[] warptext = {"PRESS 5/OK TO WARP", "T\u00c9L\u00c9PORTE AVEC 5", "5: TELETRASP.", "5 = WARP",
			"5 PARA DESPLAZ", "5 PARA TRANSP."};

	static int V_H;

	void Menu_UpdateEquipMenu() {

		int pos;
		pos = menuPositionGroup1;

		ai.Player_CalcAttributes(false);

		Menu_Strings[1] = ai.AI_GetName(ai.playerWeapon,6);
		Menu_Strings[2] = ai.AI_GetName(ai.playerEquip,7);
		Menu_Strings[3] = ai.AI_GetName(ai.playerAccessory,8);

		// Totals are reset to the current values every update, so the differences added below
		// never build up across frames.
		for(int i=0;i<6;i++) {
			potentialTotal[i] = AI.playerTotalAttr[i];
		}

		Menu_SetupSoftKeys(196612);

		// change menu list
		if(currentMenuGroup ==0) {
			menuListPosition = 0;
			if(pos ==1)
				menuListPointer = ai.Player_WeaponItemNumbers;
			if(pos ==2)
				menuListPointer = ai.Player_EquipItemNumbers;
			if(pos ==3)
				menuListPointer = ai.Player_AccessoryItemNumbers;
		}
		else
		{
			// 255 means no item is selected in the list, so only the back soft key is offered.
			if(objectNumberSelected == 255)
				Menu_SetupSoftKeys(4);

			if(objectNumberSelected != 255)
			{
				int type,currentObject;
				if(menuPositionGroup1 ==1) {
					type = 6;
					currentObject = ai.playerWeapon;
				}
				else if(menuPositionGroup1 ==2) {
					type = 7;
					currentObject = ai.playerEquip;
				}
				else {
					type = 8;
					currentObject = ai.playerAccessory;
				}
				// The preview for the equipped slot is built by adding the difference between the
				// selected item and the equipped item.
				Menu_SetupCurrentAndUpdatedAttributes(currentObject,type);
			}
		}

		Menu_DrawCurrentAndUpdatedAttributes(true);

		// The selection is only committed here, and only for a real item. Until then the stats are
		// only a preview.
		if(Menu_SelectLogicForListMenus()) {
			if(objectNumberSelected != 255)
			{
				if(menuPositionGroup1 ==1)
					ai.playerWeapon = objectNumberSelected;
				else if(menuPositionGroup1 ==2)
					ai.playerEquip = objectNumberSelected;
				else
					ai.playerAccessory = objectNumberSelected;
			}
		}
	}
	void Menu_SetupCurrentAndUpdatedAttributes(int currentObject,int type){
		for(int i = 2; i<=5; i++) {
			// Totals 2 to 5 read specs 4 to 7, and totals 0 and 1 read specs 2 and 3. For example,
			// an equipped spec of 10 and a selected spec of 14 add 4.
			potentialTotal[i] += (ai.AI_GetSpec(objectNumberSelected,4+i-2,type) - ai.AI_GetSpec(currentObject,4+i-2,type));
		}
		potentialTotal[0] += (ai.AI_GetSpec(objectNumberSelected,2,type) - ai.AI_GetSpec(currentObject,2,type));
		potentialTotal[1] += (ai.AI_GetSpec(objectNumberSelected,3,type) - ai.AI_GetSpec(currentObject,3,type));
	}

	void Menu_DrawCurrentAndUpdatedAttributes(boolean updated)
	{
		int h = Renderer_GetFontHeightVirtual(0);
		Menu_SetFlagsInMenu(4353,8,13);
		Menu_SetXCoords(42952,8,13);
		Menu_SetYCoords(9000,h,8,13);
		for(int i=0; i< 6; i++) {
			Menu_Strings[8+i] = (Menu_GetResourceString(21+i))+" "+AI.playerTotalAttr[i];
		}
		// render stats
		if(updated) {
			Menu_SetFlagsInMenu(4353,14,19);
			Menu_SetXCoords(59380,14,19);
			Menu_SetYCoords(9000,h,14,19);
			for(int i=0; i< 6; i++) {
				int colour = 0;
				// Colour 1 marks a stat that would drop, 4 a stat that would rise, and 0 no
				// change.
				if(potentialTotal[i] < AI.playerTotalAttr[i])
					colour = 1;
				else if(potentialTotal[i] > AI.playerTotalAttr[i])
					colour = 4;
				Menu_Strings[14+i] = ""+potentialTotal[i];
				Menu_colours[14+i] = (byte)colour;
			}
		}
	}

	void Menu_UpdateItemMenu()
	{
		ai.Player_CalcAttributes(false);

		for(int i=0;i<6;i++) {
			potentialTotal[i] = AI.playerTotalAttr[i];
		}

		menuListPointer = ai.Player_UseItemNumbers;

		if(currentMenuGroup ==0) {
			currentMenuGroup = 1;
			menuListPosition = 0;
		}

		Menu_SetFlagsInMenu(266500,20,21);
		Menu_Strings[20] = "HP: "+ai.playerhp+"/"+ai.playermaxhp;
		Menu_x[20] = 2000;
		Menu_y[20] = 13000;
		Menu_Strings[21] = "MP: "+ai.playermp+"/"+ai.playermaxmp;
		Menu_x[21] = 2000;
		Menu_y[21] = 17680;

		useItemAlter = ai.AI_GetSpec(objectNumberSelected,1,5);
		useItemAmount = ai.AI_GetSpec(objectNumberSelected,2,5);

		// Both 254 and 255 mean no usable selection.
		if(objectNumberSelected != 255 && objectNumberSelected != 254)
		{
			if(useItemAlter != 0)
				Menu_SetupSoftKeys(196612);
			else
				Menu_SetupSoftKeys(4);
		}
		else
		{
			Menu_SetupSoftKeys(4);
		}

		if(Menu_SelectLogicForListMenus()) {

			// heal using potions
			if(useItemAlter == 1 || useItemAlter == 4) {

				// Negating the amount lets type 4 use the same clamp to remove HP instead.
				if(useItemAlter == 4)useItemAmount = -useItemAmount;

				// Only half the amount is applied. Amount 40 gives +20 HP. The result is clamped
				// to 1..max, so an item never takes HP below 1.
				ai.playerhp = theApp.limit(ai.playerhp+(useItemAmount>>1),1,ai.playermaxhp);
			}
			//replenish mana for potions
			if(useItemAlter == 2) {
				// Mana is restored as a percentage of the maximum. Amount 25 with max 80 gives
				// +20.
				ai.playermp = theApp.limit(ai.playermp+((useItemAmount * ai.playermaxmp)/100),0,ai.playermaxmp);
			}

			// clear player status
			if(useItemAlter == 3) {
				// Object 9 always passes 128, whatever its spec says.
				if(objectNumberSelected == 9)useItemAmount = 128;
				ai.Player_ClearHealth(useItemAmount);
			}

			// Only items with a non-zero effect type are used up.
			if(useItemAlter != 0) {
				ai.Player_RemoveItem(objectNumberSelected, 5);
			}
		}
	}

	void Menu_SetupItemMenu()
	{
		Menu_SetupAbilityOrItemMenu(Menu_GetResourceString(10), true);
	}

	void Menu_SetupAbilityMenu()
	{
		Menu_SetupAbilityOrItemMenu(Menu_GetResourceString(11), false);
		Menu_SetupSoftKeys(4);
	}

	void Menu_SetupAbilityOrItemMenu(String str,boolean use) {

		FE_ResetMenu();
		Menu_LoadBackground(1);
		Menu_SetStrings("",0,10);

		Menu_SetAllFlagsInMenu(257);

		Menu_Strings[0] = str;
		Menu_y[0] = 2863;
		Menu_x[0] = 9000;
		Menu_flags[0] = 266500;

		Menu_SetupDescription();

		Menu_SetFlagsInMenu(524545,5,7);
		Menu_SetXCoords(-1,5,7);
		Menu_SetYCoords(34840,((Renderer_GetFontHeightVirtual(0) * 450)>>8),5,7);

		Menu_SetupSoftKeys(196612);

		Menu_flags[4] = 262144;
	}

	void Menu_UpdateAbilityMenu()
	{
		ai.Player_CalcAttributes(false);

		for(int i=0;i<6;i++) {
			potentialTotal[i] = AI.playerTotalAttr[i];
		}

		menuListPointer = ai.Player_SkillSoulObjectNumbers;

		if(currentMenuGroup ==0) {
			currentMenuGroup = 1;
			menuListPosition = 0;
		}

		Menu_DrawCurrentAndUpdatedAttributes(false);

		if(Menu_SelectLogicForListMenus()) {
		}
	}

	void Menu_SetupDescription() {

		Menu_Strings[30] = "";
		Menu_y[30] = 57272;
		Menu_flags[30] = 2359553;
	}

	boolean Menu_Render() {

		int x = 0;
		Renderer_ClearScreen();
		Menu_RenderBackground();

		x = convertXToBuild(32768);
		// vertical offset for the bobbing scroll arrows
		int y = theApp.cmSin(frameCounter << 28);
		y = (y * 500) >> 12;
		int w = convertCoordToBuild(1000);

		if(drawUpArrow) {
			int h = convertYToBuild(32040 + y);
			// Each arrow is two lines meeting at (x, h). The up arrow's arms go down from the tip,
			// and the down arrow's arms go up.
			Renderer_DrawLine(x - w, h + w, x, h, 0xffffff);
			Renderer_DrawLine(x + w, h + w, x, h, 0xffffff);
		}

		if(drawDownArrow) {
			int h = convertYToBuild(50040 - y);
			Renderer_DrawLine(x - w, h - w, x, h, 0xffffff);
			Renderer_DrawLine(x + w, h - w, x, h, 0xffffff);
		}

		// Menu 8 draws the arrows and background but no menu items.
		if(currentMenu == 8)
			return true;

		if(currentMenu == 16 || currentMenu == 27) {
			pointerOn = false;
			map.Map_RenderMap(currentMenu == 27);
		}

		Render_Menu();
		return true;
	}

	void Menu_RenderBackground() {

		int back = menuBackground;

		if(back == 0)
			Renderer_DrawSequence(menuImage, statsDrawList);

		if(back == 1)
			Renderer_DrawSequence(menuImage, equipDrawList);

		if(back == 4) {
			Renderer_DrawSequence(menuImage, equipDrawList);
			Renderer_DrawSequence(menuImage, soulDrawList);
		}

		// options backgrounds also set the text area
		if(back == 2 || back == 3) {
			Renderer_DrawSequence(menuImage, optionsDrawList);
			menuLeft = convertCoordToVirtual(16);
			// The right margin mirrors the left one across the 65536-wide virtual screen.
			menuRight = 65536 - menuLeft;
			menuTop = convertCoordToVirtual(16);
		}
	}

	void Menu_RenderEvent(boolean drawskip) {

		int font,y,x;

		font = 0;
		y = menuTop + 600;
		x = menuLeft + 600;

		y += 1000;

		if( eventStr != null) {
			int len = eventStr.length;
			for(int i =0;i<len;i++) {
				y = Renderer_DrawTextMultipleVirtual(eventStr[i],font,0,0xffffff,x,y,(menuRight-menuLeft) );
				y += Renderer_GetFontHeightVirtual(font) >> 1;
			}

			// draw soft keys
			String r;
			String l;
			if(drawskip) {
				r = Menu_GetResourceString(52);
				l = Menu_GetResourceString(28);
			}
			else {
				r = "";
				l = Menu_GetResourceString(27);
			}

			Renderer_DrawTextVirtual(r,0,10,0xffffff,0,0);
			Renderer_DrawTextVirtual(l,0,8,0xffffff,1000,0);
		}
	}

	void Menu_SetupMapMenu() {
		map.mapScroll = 0;
		FE_ResetMenu();
		Menu_SetupTitle("");

		if(currentMenu == 16)
			Menu_SetupSoftKeys(4);
		else
			Menu_SetupSoftKeys(131076);

		if(ai.playerInWater) {
			AI.playerMapY-=(4 * 1000);
		}
	}

	void Menu_UpdateMapMenu() {

		if(currentMenu == 27) {
			// warptext has six entries, so language must be in 0..5.
			Menu_Strings[29] = warptext[language];
			Menu_y[29] = 1000;

			if((debounceKeyMap & 0x20) != 0) {
				map.Map_IncWarpRoomIndex();
			}

			if((debounceKeyMap & 0x10) != 0) {
				// The low 16 bits hold the area and the high 16 bits the stage. The byte casts
				// keep only the low 8 bits of each.
				int area = map.Map_ConvertLevelToStageAndArea(map.warpRooms[map.warpRoomIndex]);
				forceNewArea		= (byte)(area&0xffff);
				forceNewStage		= (byte)((area>>16)&0xffff);				
				forceWarpEntry		= true;
				forceGoBack			= true;
			}
		}
		else {
			Menu_flags[0] = 262148;

			Menu_y[0] = (7 * 500);
			Menu_y[29] = 100;
			Menu_x[0] = 0;

			Menu_Strings[29] =  Menu_GetResourceString(53) + ": " + map.percenthi + "." + map.percentlo + "%";

			if((debounceKeyMap & 4)!=0) {
				map.mapScroll += 16;
			}

			if((debounceKeyMap & 8)!=0) {
				map.mapScroll -= 16;
			}

		}
	}
	void Menu_SetupTitle(String str) {

		Menu_Strings[29] = str;
		FE_AlignMenu(29,1,4);
		Menu_y[29] = menuTop+(Renderer_GetFontHeightVirtual(0)<<1);
		Menu_flags[29] = 0x40000;
	}

	void Menu_UpdateAboutMenu()
	{
		// Returns unless one of the bits in mask 0x40030 is set.
		if((debounceKeyMap & 0x40030)==0)return;

		if(currentMenu == 7)
			nextMenu = 29;
		else
			nextMenu = 1;
	}
	void Menu_UpdateHelpMenu()
	{
		if((debounceKeyMap & 0x40030)==0)return;

		if(currentMenu == 36)
		{
			// The last help page goes back to menu 1 in state 2, and to menu 11 otherwise.
			if(currentState == 2)
				prevMenu[currentMenu] = 1;
			else
				prevMenu[currentMenu] = 11;

			forceGoBack = true;
		}
		else
		{
			// Help pages use consecutive menu numbers, so the next page is the next number.
			nextMenu = currentMenu + 1;
		}	
	}

	static final int MAX_SELL_ITEMS = 100;
	short sellList[];

	static final int CHARS_ACROSS_FONT_IMAGE = 32;
	static byte tgaData[];
	int tgaWidth,tgaHeight,tgaPaletteOffset,tgaPixelDataOffset;
	static final int NUM_CHARS_IN_FONT = 96;
	static final byte GRAVE 		= 96;
	static final byte ACUTE			= 97;
	static final byte CIRCUM		= 98;
	static final byte TILDE			= 99;
	static final byte UMLAUT		= 100;
	static final byte CEDILLA		= 101;
	static final byte UPSIDEDOWN_QUESTION_MARK	= 102;
	static final int ASCII_A		= 65;
	static final int ASCII_QUESTIONMARK = 63;
	static final int ASCII_C		= 67;
	static final int ASCII_E		= 69;
	static final int ASCII_U		= 85;
	static final int ASCII_O		= 79;
	static final int ASCII_N		= 78;
	static final int ASCII_I		= 73;
	static final int ASCII_S		= 83;
	static final int ASCII_a		= 97;
	static final int ASCII_b		= 98;
	static final int ASCII_c		= 99;
	static final int ASCII_e		= 101;
	static final int ASCII_i		= 105;
	static final int ASCII_n		= 110;
	static final int ASCII_o		= 111;
	static final int ASCII_u		= 117;
	static final int ASCII_UPSIDEDOWN_QUESTION_MARK		= 191;

	String Game_GetStringFromCharBuffer(char[] chars, short[] indexes, int val) {

		// indexes[val+1] is read, so val must be less than indexes.length - 1. The string is
		// chars[start..end). For example, indexes {0,5,9} and val 1 give chars 5 to 8.
		int start = indexes[val];
		int end = indexes[val+1];

		// Returns null for an empty entry or one starting with '!'.
		if(chars[start] != '!' && start != end ) {
			// tempStringBuffer is shared and static, so each call overwrites it. toString returns
			// a separate String.
			tempStringBuffer.delete(0,1000);
			for(int i = start; i< end;i++) {

				char chr =chars[i];
				tempStringBuffer.append(chr);

			}

			return tempStringBuffer.toString();
		}

		return null;
	}

	String Menu_GetResourceString(int val) {
		return Game_GetStringFromCharBuffer(gameStrings,gameStringIndexes,val);
	}
	void Menu_SetupGenericMenu(int state,int elements) {
		FE_ResetMenu();

		Menu_LoadBackground(state);

		Menu_SetAllFlagsInMenu(260);
		Menu_SetXCoords(-1,0,30);

		int y;
		y = V_H >> 1;
		// Row height is the font height * 450 / 256. A font height of 2000 gives 3515 per row, and
		// 4 elements give 14062.
		int h = (elements * (Renderer_GetFontHeightVirtual(0) * 450))>>8;
		// Centres the block of rows vertically within V_H.
		y = (V_H-h)>>1;
		Menu_SetYCoords(y,((Renderer_GetFontHeightVirtual(0) * 450)>>8),0,30);

		Menu_SetupSoftKeys(196612);
	}
}
