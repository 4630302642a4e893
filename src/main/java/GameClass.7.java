import javax.microedition.lcdui.Canvas;

class GameClass extends Canvas
{
	static SorrowMIDlet theApp;				// pointer to main application
	static AI ai;							// pointer to AI object

	int minMenuGroup2;						// minimum value we can set menuPositionGroup2 to for current menu
 	int currentMenuGroup;					// values 0 or 1 to determine which group we are selecting within
	int menuPositionGroup1;					// number page selected on pause, option menu
	int menuPositionGroup2;					// menu position for menu list when shopping/equipping etc
	int menuListPosition;					// offset into menuListPointer for list menus
	short[] menuListPointer;				// pointer to current list menu	
	int objectNumberSelected;				// the new sword or accessory we wish to equip etc
	int objectSelectedPrice;				// price of item selected
	int objectSelectedType;					// type of item selected
	short[] potentialTotal = new short[6]; 	// the potential attribute changes 
	int[] Menu_x = new int[33];					// Menu x coordinates
	int[] Menu_y = new int[33];					// Menu y coordinates
	int[] Menu_flags = new int[33];				// Menu item flags
	String[] Menu_Strings = new String[33];		// Menu strings	
	int currentMenu;										// state of menu system
	boolean pointerOn;								// are we working with a pointer instead of selector?
	
	short[] sellList;			// outgoing list of items player can sell
	
	// screen/renderer variables 
	int B_W;								// screen width in pixels
    static int V_H;							// virtual screen height (at which we render everything)
	int R_ClipL;							// renderer clipping, left of screen
	int R_ClipT;							// renderer clipping, top of screen
	
	//***************************************************************************
	// Menu system
	//***************************************************************************	
	
	void Menu_SetupAboutMenu()
	{
		Menu_SetupGenericMenu(2,8);		
		
		if( currentMenu == 7 )
		{
			// vendor, name and version details
			Menu_Strings[0] = Menu_GetResourceString(56);				
			Menu_Strings[1] = theApp.getProperty("MIDlet-Vendor");
			Menu_Strings[2] = Menu_GetResourceString(57);				
			Menu_Strings[3] = theApp.getProperty("MIDlet-Name");
			Menu_Strings[4] = Menu_GetResourceString(58);				
			Menu_Strings[5] = theApp.getProperty("MIDlet-Version");
			Menu_Strings[5] += " SVN r180";
			//added for developers
			Menu_Strings[6] = Menu_GetResourceString(59);				
			Menu_Strings[7] = "SAMPLE GAMES STUDIO";
			
			// set all flags up
			Menu_SetAllFlagsInMenu(262404);	
			// Odd entries hold values and even entries hold labels, so the values get their own
			// flags.
			for( int i=1; i<8; i+=2 )
				Menu_flags[i] = 262401;

			// setup soft keys
			Menu_SetupSoftKeys(131076);	
			
		}
		else	
		{		

			// copyright notice
			Menu_Strings[0] = "(c) 2008 Acme Interactive. " +
					"All rights reserved. Developed by Sample Games Studio. " +
					"Published by Acme Interactive Europe.  CASTELVANIA " +
					"ARIA OF SORROW is a trade mark of Acme Holdings. " +
					"Distributed in EMEA & Oceania by Northwind Wireless. Terms of " +
					"Use at www.northwind.example.";
		
			// set all flags up
			Menu_SetAllFlagsInMenu(2359553);			
		
			// setup soft keys
			Menu_SetupSoftKeys(65540);		
		}
		
		// setup title
		Menu_SetupTitle(Menu_GetResourceString(18));
		// no pointer here
		pointerOn = false;
	}
	
	//**********************************************
	
	void Menu_SetupHelpMenu()
	{
		Menu_SetupGenericMenu(2,8);
		
		int i;

		// get resource pos right
		if( currentMenu == 32 )
			i = 60;
		else if( currentMenu == 36 )
			i = 51;
		else
			i = 34 + (currentMenu - 33);
		
		Menu_Strings[0] = Menu_GetResourceString(i);		

		// set help text flags
		Menu_flags[0] = 2359556;
		
		// vertically centre justify the help
		i = ((V_H>>1) - (Renderer_GetTextHeightMultipleVirtual(Menu_Strings[0],0,65536)*3/4));
		Menu_y[0] = theApp.limit(i,4000,Integer.MAX_VALUE);				

		// setup soft keys
		Menu_SetupSoftKeys(131076);
		// Menu 36 replaces the soft keys set just above.
		if( currentMenu == 36 )
			Menu_SetupSoftKeys(65540);
				
		// no pointer here
		pointerOn = false;		
	}	
	
	//**********************************************	
	
	void Menu_UpdateShopMenu()
	{
		int pos = menuPositionGroup1;
		
		// Attributes are calculated before the totals are copied, so the potential values start
		// from the current ones.
		ai.Player_CalcAttributes(false);
		
		// setup gold fields
		Menu_Strings[1] = Menu_GetResourceString(71);
		Menu_Strings[2] = Menu_GetResourceString(72);
		for( int i=0; i<6; i++ )
			potentialTotal[i] = ai.playerTotalAttr[i];
		Menu_Strings[3] = Menu_GetResourceString(65)+ai.playerGold;
		
		// process soft key presses and change menuListPointer accordingly
		if( currentMenuGroup == 0 )
		{
			// reset scrolling list
			menuListPosition = 0;
			
			// change menuListPointer accordingly
			if( pos == 1 )
				menuListPointer = (short[])ai.buyList;
			if( pos == 2 )
				menuListPointer = (short[])sellList;
		}
		else
		{		
			// Index into the list is the row on screen, minus the first selectable row, plus the
			// scroll offset. With min 5, row 7 and scroll 3 it is 5.
			pos = menuPositionGroup2 - minMenuGroup2 + menuListPosition;

			// get object number and price selected
			
			objectNumberSelected = menuListPointer[pos] & 0xFF;
			objectSelectedType = ai.AI_GetItemType(2,objectNumberSelected);
			objectSelectedPrice = ai.AI_GetPrice(objectNumberSelected,
												objectSelectedType );
			// Selling pays a quarter of the price, rounded down, so 1000 pays 250.
			if( menuListPointer == sellList )
				objectSelectedPrice /= 4;
						
			
			// see if we need to setup currentAttrs and newAttrs
			if( menuPositionGroup1 == 1 )
			{
				// get type of current item	
				int currentObject = 0xFF;
				
				int type = objectSelectedType;
				if( type == 6 )
				{	
					currentObject = ai.playerWeapon;
				}
				else if( type == 7 )					
				{ 
					currentObject = ai.playerEquip;
				}
				else if( type == 8 )					
				{ 
					currentObject = ai.playerAccessory;
				}		
	
				if( currentObject != 0xFF )
				{
					// setup attribute UI
					Menu_SetupCurrentAndUpdatedAttributes(currentObject,type);	
				}
			}
		}
		
		// draw attribute UI
		Menu_DrawCurrentAndUpdatedAttributes(true);
		
		// enable buy button if necessary
		if( objectSelectedPrice == 0&&(currentMenuGroup != 0))
			Menu_SetupSoftKeys(4);
		else
			Menu_SetupSoftKeys(196612);	
		
		// process soft key presses
		if( Menu_SelectLogicForListMenus() )
		{
			// join together submenu and list numbers
			pos = menuPositionGroup2 - minMenuGroup2 + menuListPosition;
		
			// SHOP menu system here
			if( menuPositionGroup1 == 1 )
			{
				// process buy action
				if( ai.playerGold >= objectSelectedPrice )
				{
					// remove price and add item to players and sell list
					ai.Player_RemoveItemFromArray(menuListPointer,pos);
					ai.playerGold -= objectSelectedPrice;
					ai.Player_AddItemToArray(sellList,objectNumberSelected);
				}
			}
			else if( menuPositionGroup1 == 2 )
			{
				// process sell action, only for items with a price
				if( objectSelectedPrice != 0 )
				{
					// remove object from player array and add to buy list array
					ai.Player_RemoveItemFromArray(menuListPointer,pos);
					ai.playerGold += objectSelectedPrice;
					ai.Player_AddItemToArray(ai.buyList,objectNumberSelected);
				}
			}
		}	
		
		// remove attributes from equipped items
		ai.Player_ClearEquipment();
		
		// copy sell list back into player arrays
		for( int i=0; i< sellList.length; i++ )
		{
			int numItems = (sellList[i]>>8)&0xFF;
			// get item type
			int type = ai.AI_GetItemType(2,sellList[i]&0xFF );
			// add item
			ai.Player_AddItem(sellList[i],type);		
		}
		
		// reequip items		
		ai.Player_CheckHeldItems();
	}	
	
	//**********************************************
	
	int Menu_CopyItemsToSellList(short[] array,int type,int i )
	{
		int len = array.length;

		for( int j=0; j < len; j++ )
		{
			// Entries of 255 and entries whose low byte is 254 are skipped.
			if( (array[j] != 255)&&( (array[j]&0xFF) != 254 ) )
			{
				sellList[i++] = array[j];
			}		
		}
		
		// Returns the next free index in sellList, so each call appends after the one before.
		return i++;
	}
	
	void Menu_SetupShopMenu()
	{
		FE_ResetMenu();		
		
		// build sell list
		ai.shopdebounce = true;
		int j = 0;
		// Rebuilt each time the shop opens, with 255 in every empty slot.
		sellList = new short[100];
		theApp.fillShortArray(sellList,(short)255);
		
		// build buy list if necessary
		long t = System.currentTimeMillis();
		// Stock is only rolled again after more than 10000 ms. Otherwise the previous buy list is
		// kept.
		if((t-ai.timeSinceShop)>10000 )		
			Menu_BuildBuyList();
		// copy player arrays to sell list
		j = Menu_CopyItemsToSellList(ai.Player_UseItemNumbers,5,j);
		j = Menu_CopyItemsToSellList(ai.Player_WeaponItemNumbers,6,j);
		j = Menu_CopyItemsToSellList(ai.Player_EquipItemNumbers,7,j);
		j = Menu_CopyItemsToSellList(ai.Player_AccessoryItemNumbers,8,j);
			
		// setup menu background
		Menu_LoadBackground(1);

		// set north text up for shop screen		
		Menu_SetAllFlagsInMenu(257);
		Menu_SetStrings("",0,7);
		Menu_Strings[0] = Menu_GetResourceString(70);
		Menu_y[0] = 2863;
		Menu_x[0] = 9000;
		Menu_flags[0] = 266500;		
		// left column		
		Menu_SetFlagsInMenu(4353,1,2);
		
			
		// setup buy/sell/exit
		Menu_SetXCoords(7000,1,2);
		Menu_SetYCoords(8590,Renderer_GetFontHeightVirtual(0),
				       	1,2);
						
		// init core shop description
		Menu_SetupDescription();
		// setup attribute menu
		Menu_SetFlagsInMenu(524545,5,7);
		Menu_SetXCoords(-1,5,7);			
		// setup y coords and fonts
		Menu_SetYCoords(34840,Renderer_GetFontHeightVirtual(0)*450>>8,5,7);
		
		// setup total hp/mp
		
		Menu_Strings[28] = "";
		Menu_y[28] = 71312;
		Menu_flags[28] = 262404;
		Menu_Strings[3] = "";
		Menu_y[3] = 26500;
		Menu_flags[3] = 262404;
		// setup soft keys
		Menu_SetupSoftKeys(196612);
		Menu_flags[4] = 262144;
	}
	
	//***************************************************************************
	
	void Menu_BuildBuyList()
	{
		// Fill out buylist with default items and random items priced below
		// the player's gold (at least 20000)
		int levelAdd = ai.playerGold;
		// The timestamp is taken before the list is built, so the 10000 ms interval counts from
		// this point.
		ai.timeSinceShop = System.currentTimeMillis();
		
		// The price ceiling is the player's gold, but never less than 20000.
		if( levelAdd < 20000 )
			levelAdd = 20000;
			
		theApp.fillShortArray(ai.buyList,(short)255);
		// default buylist for shop. Add normal equipment
		ai.Player_AddItemToArray(ai.buyList,0);
		ai.Player_AddItemToArray(ai.buyList,1);
		ai.Player_AddItemToArray(ai.buyList,2); 
		ai.Player_AddItemToArray(ai.buyList,5);
		ai.Player_AddItemToArray(ai.buyList,6);
		ai.Player_AddItemToArray(ai.buyList,7);		
		// Each pass makes 10 random draws starting at base. A draw is kept only if its price is
		// above zero and strictly below the ceiling, so fewer than 10 items may be added.
		for( int j=0; j<10; j++ ) 
		{
			int type = 5;
			int num = 25;
			int base = 0;
			
			int randomValue = theApp.randomNumberLimit(num);
			int objectNumber = base + randomValue;
			int price = ai.AI_GetPrice(objectNumber,type);
			
			if( (price > 0 )&&(price<levelAdd) )
				ai.Player_AddItemToArray(ai.buyList,objectNumber);			
		}
		
		ai.Player_AddItemToArray(ai.buyList,50+80);		
		for( int j=0; j<10; j++ )
		{
			int type = 6;
			int num = 59;
			int base = 25;
			
			int randomValue = theApp.randomNumberLimit(num);
			int objectNumber = base + randomValue;
			int price = ai.AI_GetPrice(objectNumber,type);
			
			if( (price > 0 )&&(price<levelAdd) )
				ai.Player_AddItemToArray(ai.buyList,objectNumber);			
		}
		
		// add special cases
		ai.Player_AddItemToArray(ai.buyList,46);	
		ai.Player_AddItemToArray(ai.buyList,56);	
		ai.Player_AddItemToArray(ai.buyList,60);		
		
		for( int j=0; j<10; j++ )
		{
			int type = 7;
			int num = 25;
			int base = 84;
			
			int randomValue = theApp.randomNumberLimit(num);
			int objectNumber = base + randomValue;
			int price = ai.AI_GetPrice(objectNumber,type);
			
			if( (price > 0 )&&(price<levelAdd) )
				ai.Player_AddItemToArray(ai.buyList,objectNumber);			
		}
		
		// add special cases
		ai.Player_AddItemToArray(ai.buyList,91);	
		ai.Player_AddItemToArray(ai.buyList,96);	
		ai.Player_AddItemToArray(ai.buyList,104);	

		for( int j=0; j<10; j++ )
		{
			int type = 8;
			int num = 20;
			int base = 109;
			
			int randomValue = theApp.randomNumberLimit(num);
			int objectNumber = base + randomValue;
			int price = ai.AI_GetPrice(objectNumber,type);
			
			if( (price > 0 )&&(price<levelAdd) )
				ai.Player_AddItemToArray(ai.buyList,objectNumber);			
		}
		
		// add special cases		
		ai.Player_AddItemToArray(ai.buyList,111);	
		ai.Player_AddItemToArray(ai.buyList,118);			
	}
	
	
	
	//**********************************************
	// Screen Renderer system
	//**********************************************

	int Renderer_ConvertX176Coord(int val)
	{
		val = ((val*B_W)/176) + R_ClipL;
		return val;
	}
	
	//**********************************************
	
	int Renderer_ConvertY176Coord(int val)
	{
		// Y is scaled by the screen width as well, so both axes share one factor and the 176-wide
		// layout keeps its aspect ratio. With B_W = 240, 88 becomes 120 before the clip offset is
		// added.
		val = ((val*B_W)/176) + R_ClipT;
		return val;
	}
	
	//**********************************************
	
	int Menu_Convert176Coord(int val)
	{
		// Integer scale by 4/3 that truncates, so 132 gives 176 and 100 gives 133.
		val = (val * 4)/3;
		return val;
	}	
	
	//**********************************************
	
	void Renderer_DrawSequence(int sprite, short[] array)
	{
		int colour = 0;
		int x = 0;
		int y = 0;
		int font = 0;
		
		if( (sprite==0)|(array==null))
			return;

		int command,i=0;
		
		int len = array.length;
		
		while( i < len )
		{
			command = array[i++];
			
			// every command above 1 starts with a position
			if( command > 1 )
			{
				x = Renderer_ConvertX176Coord(array[i++]);
				y = Renderer_ConvertY176Coord(array[i++]);
			}

			if( command == 2 )
			{
				Renderer_DrawBmp(sprite,x,y);
			}
			else if( command == 3 )
			{
				int w = array[i++];
				int h = array[i++];
				int ix= array[i++];
				int iy= array[i++];
				Renderer_DrawClippedIndexedBmp(sprite,x,y,w,h,ix,iy);
			}
			else if( command == 4 )
			{
				int str = array[i++];
				Renderer_DrawText(Menu_GetResourceString(str),font,0,colour,x,y);
			}
			else if( command == 5 )
			{
				int w = Renderer_ConvertX176Coord(array[i++]);
				int h = Renderer_ConvertY176Coord(array[i++]);
				Renderer_DrawLine(x,y,w,h,colour);				
			}
			else if( command == 6 )
			{
				// The second pair is the opposite corner, not a size, so width and height come
				// from subtracting the first corner.
				int w = Renderer_ConvertX176Coord(array[i++]);
				int h = Renderer_ConvertY176Coord(array[i++]);
				Renderer_FillRect(x,y,w-x,h-y,colour);
			}		
			else if( command == 7 )
			{
				int w = Renderer_ConvertX176Coord(array[i++]);
				int h = Renderer_ConvertY176Coord(array[i++]);
				Renderer_DrawRect(x,y,w-x,h-y,colour);
			}	
			else if( command == 8 )
			{
				// Each edge stops one pixel short of the corners, so the four corner pixels are
				// never drawn.
				int w = Renderer_ConvertX176Coord(array[i++]);
				int h = Renderer_ConvertY176Coord(array[i++]);
				Renderer_DrawLine(x+1,y,w-1,y,colour);
				Renderer_DrawLine(x+1,h,w-1,h,colour);
				Renderer_DrawLine(x,y+1,x,h-1,colour);
				Renderer_DrawLine(w,y+1,w,h-1,colour);								
			}	
			else if( command == 0 )
			{
				// colour attribute, 15 bit colour expanded to 24 bit
				colour = array[i++];
				// Bits 0-4 go to the lowest byte, bits 5-9 to the middle byte and bits 10-14 to
				// the top byte, each shifted up by 3. So 0x7FFF becomes 0xF8F8F8.
				colour = ((colour&0x001F)<<3)+
						((colour&0x03E0)<<6)+
						((colour&0x7C00)<<9);
			}
			else if( command == 1 )
			{	
				// font
				font = array[i++];
			}

		} // end while
	}
}
