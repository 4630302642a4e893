import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

class GameClass extends Canvas {
    static SorrowMIDlet theApp;
    static AI ai;

    int language;
    int templanguage;
    byte musicVolume;
    byte vibrate;
    int currentState;
    int time;

    int debounceKeyMap;
    boolean drawUpArrow;
    boolean drawDownArrow;

    int menuLeft;
    int menuRight;
    int menuSpriteX;
    int menuSpriteY;

    int minMenuGroup1;
    int maxMenuGroup1;
    int minMenuGroup2;
    int maxMenuGroup2;
    int currentMenuGroup;
    int menuPositionGroup1;
    int menuPositionGroup2;
    int menuListPosition; // First list entry shown when the list scrolls

    short[] menuListPointer; // Object numbers (low byte) and counts (high byte) of the shown list
    
    int objectNumberSelected;
    int objectSelectedPrice;
    
    int Menu_ResID[]  	= new int[33];
    int Menu_x[] 	= new int[33];
    int Menu_y[] 	= new int[33];
    int Menu_flags[] 	= new int[33];
    byte Menu_colours[] = new byte[33];
    String Menu_Strings[] = new String[33];

    boolean disableBack;

    int currentMenu;
    int nextMenu;
    int menuImage;
    int menuBackground;

    boolean pointerOn;
    boolean playerSleeping;
    boolean enableOptionsCheats;

    String[] valuetext;
    int B_W;
    int R_ClipL;
    Image[] RFIimage;

    void Menu_SetupSoftKeys(int Layout) {

        int lang = language;
        // The top bit of Layout selects the temporary language for the soft keys, except on menu
        // 19. It is cleared before the key indices are read.
        if (currentMenu != 19 && (Layout & 0x80000000) != 0) {
            Layout &= 0x7FFFFFFF;
            lang = templanguage;
        }

        // The high half holds the left soft-key index and the low half the right one. SoftKeys
        // holds 9 entries per language, for example 196612 = 0x30004 gives left 3 and right 4.
        int index = (Layout >> 16) % 9;

        // Entries 31 and 32 are the soft keys. Menu_GetGroups never scans them, so they cannot be
        // selected.
        Menu_Strings[31] = SoftKeys[index + (lang * 9)];
        Menu_flags[31] = 4356;
        FE_SetDimensions(31);
        FE_AlignMenu(31, 1, 65);

        index = (Layout & 0xFFFF) % 9;

        Menu_Strings[32] = SoftKeys[index + (lang * 9)];
        Menu_flags[32] = 4356;
        FE_SetDimensions(32);
        FE_AlignMenu(32, 1, 66);
    }

    void Render_Menu() {

        boolean bFlash = true;

        // Items flagged 0x200 are drawn only on alternate 250-unit periods of time, which makes
        // them flash.
        if (((time / 250) % 2) == 0) {
            bFlash = false;
        }

        /* Render menu */

        for (int i = 0; i < Menu_ResID.length; i++) {
            if (Menu_ResID[i] != 0 || Menu_Strings[i] != null) {
                int TextAlign = 1;
                // Later alignment flags override earlier ones. Flag 0x8000 is added on top of
                // whichever one wins.
                if ((Menu_flags[i] & 0x1000) != 0) {
                    TextAlign = 0;
                }
                if ((Menu_flags[i] & 0x2000) != 0) {
                    TextAlign = 2;
                }
                if ((Menu_flags[i] & 0x4000) != 0) {
                    TextAlign = 64;
                }
                if ((Menu_flags[i] & 0x8000) != 0) {
                    TextAlign |= 0x80;
                }

                int Font = 0;

                if ((Menu_flags[i] & 4) != 0) {
                    Font = 0;
                }
                // Flag 1 selects font 1; every other item uses font 0.
                if ((Menu_flags[i] & 1) != 0) {
                    Font = 1;
                }
                if ((Menu_flags[i] & 0x200) == 0 || bFlash) {
                    if ((Menu_flags[i] & 0x20000) != 0) {
                        Renderer_DrawBmpVirtual(0, 0, 0);
                    } else {
                        if ((Menu_flags[i] & 0x200000) == 0) {
                            Renderer_DrawTextVirtual(Menu_Strings[i], Font, TextAlign, Menu_colours[i], Menu_x[i], Menu_y[i]);
                        } else {
                            Renderer_DrawTextMultipleVirtual(Menu_Strings[i], Font, TextAlign, Menu_colours[i], Menu_x[i], Menu_y[i], menuRight - menuLeft);
                        }
                    }
                }
            }
        }

        /* Render selection arrow */

        int max = maxMenuGroup1;
        int pos = menuPositionGroup1;

        if (currentMenuGroup != 0) {
            max = maxMenuGroup2;
            pos = menuPositionGroup2;
        }

        if (pointerOn) {
            /* Render pointer */
            int w = Menu_Convert176Coord(19);
            int h = Menu_Convert176Coord(12);

            int x = Menu_x[pos];
            // An x of -1 means the item is centred, so the pointer goes at the left edge of the
            // centred string.
            if (x == -1) {
                int Font = 0;
                if ((Menu_flags[pos] & 1) != 0) {
                    Font = 1;
                }
                
                // The string is centred in the clip area, e.g. B_W 160 with a 100-wide string
                // gives R_ClipL + 30.
                x = R_ClipL + ((B_W - Renderer_GetStringWidth(Menu_Strings[pos], Font)) >> 1);
            } else {
                x = convertXToBuild(x);
            }
            
            // The pointer is drawn 1000 virtual units above the item's y.
            int y = convertYToBuild(Menu_y[pos] - 1000);
            Renderer_DrawClippedIndexedBmp(menuImage, x - w, y, w, h, Menu_Convert176Coord(0), Menu_Convert176Coord(23));
        }

        if (currentMenu == 10) {
            drawHealthBars(40000, 32740, 37420, 20000, 2000);
        }
        
        if (currentMenu == 14) {
            drawHealthBars(37000, 13000, 17880, 25000, 2000);
        }
    }

    void Menu_SetXCoords(int value, int start, int end) {
        for (int i = start; i <= end; i++) {
            Menu_x[i] = value;
        }
    }

    void Menu_SetYCoords(int value, int dy, int start, int end) {
        for (int i = start; i <= end; i++) {
            Menu_y[i] = value;
            value += dy;
            // Flag 0x100000 adds half a step after its entry. For example, with 9000 and step 7500
            // the entries sit at 9000, 16500, 24000, but with the flag on the first one they sit
            // at 9000, 20250, 27750.
            if ((Menu_flags[i] & 0x100000) != 0) {
                value += (dy >> 1);
            }
        }
    }

    void Menu_LoadBackground(int state) {
        Menu_UnloadBackground();
        theApp.addResourceDirectory("");
        menuBackground = state;
        menuImage = RFM_ILoad(SorrowMIDlet.MENU_ARCHIVE, 0, "m");
    }

    void Menu_UnloadBackground() {
        RFM_IUnload(menuImage, true);
        menuImage = 0;
    }

    /**
     * Entries with flag 0x40000 cannot be selected. Flag 0x80000 puts an entry in group 2,
     * otherwise it goes in group 1. An empty group keeps max at MIN_VALUE, which
     * Menu_SelectCurrentItem treats as nothing to select.
     */
    void Menu_GetGroups() {
    	minMenuGroup1 = Integer.MAX_VALUE;
    	minMenuGroup2 = Integer.MAX_VALUE;
    	maxMenuGroup1 = Integer.MIN_VALUE;
    	maxMenuGroup2 = Integer.MIN_VALUE;

    	for (int i = 0; i < 31; i++) {
	        if ((Menu_flags[i] & 0x40000) == 0 && (Menu_Strings[i] != null || Menu_ResID[i] != 0)) {
	            if ((Menu_flags[i] & 0x80000) == 0) {
	                if (i > maxMenuGroup1) {
	                    maxMenuGroup1 = i;
	                }
	                if (i < minMenuGroup1) {
	                    minMenuGroup1 = i;
	                }
	            } else {
	                if (i > maxMenuGroup2) {
	                    maxMenuGroup2 = i;
	                }
	                if (i < minMenuGroup2) {
	                    minMenuGroup2 = i;
	                }
	            }
	        }
	    }
    }

    /**
     * Moves the cursor of the active group from the up and down keys and returns the new absolute
     * entry index. It returns 0 when the group is empty.
     */
    int Menu_SelectCurrentItem() {
        int Dir = 0;
        
        int items = 0;
        
        boolean toporbottom = false;
        
        int min = minMenuGroup1;
        int max = maxMenuGroup1;
        int pos = menuPositionGroup1;

        drawUpArrow = drawDownArrow = false;
        
        if (menuListPointer != null) {
            for (int i = 0; i < menuListPointer.length; i++) {
                // A value of exactly 255 (object 255, count 0) is an empty slot and is not
                // counted.
                if (menuListPointer[i] != 255) {
                    items++;
                }
            }
            
            // The list shows three rows, so a down arrow is needed only for more than three items.
            if (items > 3) {
                drawDownArrow = true;
            }
            
            if (menuListPosition > 0) {
                drawUpArrow = true;
            }
        }
        
        if (currentMenuGroup != 0) {
            min = minMenuGroup2;
            max = maxMenuGroup2;
            pos = menuPositionGroup2;
   
        }

        if (max < 0) {
            return(0);
        }

        // Bit 2 moves down and bit 1 moves up; if both are set, up wins. Resetting time restarts
        // the flash cycle so the new item shows at once.
        if ((debounceKeyMap & 2) != 0) {
            time = 0;
            Dir = 1;

            theApp.startSFX(4);
        }

        if ((debounceKeyMap & 1) != 0) {
            time = 0;
            Dir = -1;

            theApp.startSFX(4);
        }

        pos += Dir;
        
        // The list group clamps the cursor and scrolls instead of wrapping.
        if (menuListPointer != null && currentMenuGroup == 1) {
		    int menuListPositionMax = menuListPointer.length - 1;

	        if (pos > max) {	
	            pos = max;
	            toporbottom = true;
	        }
	        if (pos < min) {	
	            pos = min;
	            toporbottom = true;
	        }

		    // Trailing empty slots are ignored when finding the scroll limit. The loop stops at
		    // index 0.
		    while (menuListPointer[menuListPositionMax] == 255 && menuListPositionMax > 0) {
		        menuListPositionMax--;
	        }
		    
	        // The scroll limit is the last used index minus the number of visible rows minus one.
	        // For example, rows 5..7 and last used index 9 give 9 - 2 = 7.
	        max = maxMenuGroup2 - minMenuGroup2;
	        max = menuListPositionMax - max;
	        if (max < 0) {
	            max = 0;
	        }

		    // The list scrolls only when the cursor was pushed past the top or bottom row.
		    if (toporbottom) {
		        menuListPosition += Dir;
	        }
		    
	        if (menuListPosition < 0) {
	            menuListPosition = 0;
	        } else {
	            if (menuListPosition > max) {
	                menuListPosition = max;
	            }
	        }
        } else {
            // Non-list groups wrap around from one end to the other.
            if (pos > max) { pos = min; }
            if (pos < min) { pos = max; }
        }
        
        if (currentMenuGroup == 0) {
            menuPositionGroup1 = pos;
        } else {
            menuPositionGroup2 = pos;
            
            // The down arrow is hidden once the last visible row reaches the final counted item.
            if (menuListPosition + 3 >= items) {
                drawDownArrow = false;
            }
        }
        
        return(pos);
    }

    void Menu_SetupConfigMenu() {
        Menu_SetupGenericMenu(2, 5);
        Menu_SetupConfigStrings();
        Menu_SetupTitle(Menu_GetResourceString(2));
    }

    void Menu_UpdateStatsMenu() {
        int i = minMenuGroup1;
        int pos = menuPositionGroup1;

        if (RFIimage[menuImage] == null) {
            Menu_LoadBackground(0);
        }

        // Mask 0x40030 covers the select keys; nothing happens until one is pressed.
        if ((debounceKeyMap & 0x40030) == 0) {
            return;
        }

        // Each i++ steps to the next entry from minMenuGroup1. This order must match the order of
        // the entries on this menu.
        if (i == pos) {
            nextMenu = 12;
        }
        i++;
        if (i == pos) {
            nextMenu = 13;
        }
        i++;
        if (i == pos) {
            nextMenu = 14;
        }
        i++;
        if (i == pos) {
            nextMenu = 15;
        }
        i++;
        // Any selection clears playerSleeping; only the fifth entry sets it.
        playerSleeping = false;
        if (i == pos) {
            playerSleeping = true;
            nextMenu = 5;
        }
        i++;
        if (i == pos) {
            nextMenu = 11;
        }
        i++;
        if (i == pos) {
            nextMenu = 28;
        }
    }

    void Menu_UpdateConfigMenu() {
        int i = minMenuGroup1;
        int pos = menuPositionGroup1;

        if ((debounceKeyMap & 0x40030) == 0) {
            return;
        }
        
        if (i == pos) {
            // Volume steps through 0, 25, 50, 75, 100 and then wraps to 0. 125 still fits in a
            // byte before the wrap.
            musicVolume += 25;
            if (musicVolume > 100) {
                musicVolume = 0;
            }
            
            if (musicVolume != 0) {
            }
        }

        i++;
        if (i == pos) {
            // vibrate toggles between 0 and 1, and Menu_SetupConfigStrings uses it to pick
            // resource string 67 or 68.
            vibrate ^= 1;

            theApp.startVibration(400);
        }

        if (currentState != 2) {
            i++;
            if (i == pos) {
                nextMenu = 32;
            }
        } else {
            
            i++;
            if (i == pos) {
                nextMenu = 17;
            }
        }
        
        // The cheat entries must stay in the same order as in Menu_SetupConfigStrings.
        if (ai != null) {
            i++;
            if (i == pos) {
                ai.debugCamera ^= 1;
            }
            
            i++;
            if (i == pos) {
                ai.nodie ^= 1;
            }
        }
        
        // The labels are rebuilt after every change so they show the new values.
        Menu_SetupConfigStrings();
        
        theApp.Tune_SetVolume(musicVolume);
    }

    void Menu_SetupConfigStrings() {

        int menuNumber = 0;
        String vibstr = " " + Menu_GetResourceString(67 + vibrate);

        Menu_Strings[menuNumber++] = Menu_GetResourceString(15) + " " + musicVolume + "%";
        Menu_Strings[menuNumber++] = vibstr;
        
        if (currentState != 2) {
            Menu_Strings[menuNumber++] = Menu_GetResourceString(50);
        	
        	if (ai != null && enableOptionsCheats) {
        		Menu_Strings[menuNumber++] = "CHEAT FLY " + (ai.debugCamera == 1);
        		Menu_Strings[menuNumber++] = "CHEAT NO DIE " + (ai.nodie == 1);
        	}
        	
        } else {
            Menu_Strings[menuNumber++] = Menu_GetResourceString(32);
            
        	if (ai != null && enableOptionsCheats) {
        		Menu_Strings[menuNumber++] = "CHEAT FLY " + (ai.debugCamera == 1);
        		Menu_Strings[menuNumber++] = "CHEAT NO DIE " + (ai.nodie == 1);
        	}
        }
    }

    void Menu_SetupSoulMenu() {
        FE_ResetMenu();
        Menu_LoadBackground(4);

        menuSpriteX = 47000;
        menuSpriteY = 7800;

        Menu_SetAllFlagsInMenu(260);
        Menu_SetStrings("", 0, 7);
        Menu_Strings[0] = Menu_GetResourceString(8);
        Menu_y[0] = 2863;
        Menu_x[0] = 9000;

        // 266500 includes 0x40000, so the title cannot be selected.
        Menu_flags[0] = 266500;
        Menu_SetFlagsInMenu(4353, 1, 3);

        Menu_SetXCoords(8000, 1, 3);
        Menu_SetYCoords(9000, 7500, 1, 3);

        Menu_SetupDescription();

        // 524545 includes 0x80000, which puts rows 5..7 in group 2 as the scrolling list.
        Menu_SetFlagsInMenu(524545, 5, 7);

        Menu_SetXCoords(-1, 5, 7);
        // Row spacing is font height × 450/256, about 1.76 lines. A height of 256 gives 450.
        Menu_SetYCoords(34840, Renderer_GetFontHeightVirtual(0) * 450 >> 8, 5, 7);
        // Entry 4 is excluded from selection.
        Menu_flags[4] = 262144;
        
        Menu_SetupSoftKeys(196612);
    }

    void Menu_SetStrings(String str, int start, int end) {
        for (int i = start; i <= end; i++) {
            Menu_Strings[i] = str;
        }
    }

    void Menu_SetupEquipMenu() {
        FE_ResetMenu();
        Menu_LoadBackground(1);

        Menu_SetAllFlagsInMenu(257);
        Menu_SetStrings("", 0, 7);
        Menu_Strings[0] = Menu_GetResourceString(9);
        Menu_y[0] = 2863;
        Menu_x[0] = 9000;
        Menu_flags[0] = 266500;
        Menu_SetFlagsInMenu(4353, 1, 3);
        Menu_SetXCoords(8000, 1, 3);
        Menu_SetYCoords(9000, 6400, 1, 3);

        Menu_SetupDescription();

        Menu_SetFlagsInMenu(524545, 5, 7);

        Menu_SetXCoords(-1, 5, 7);
        Menu_SetYCoords(34840, Renderer_GetFontHeightVirtual(0) * 450 >> 8, 5, 7);
        Menu_flags[4] = 262144;
    }

    void Menu_UpdateSoulMenu() {
        // This is the category offset from the first group-1 entry: 0 bullet, 1 guardian, 2
        // enchanted.
        int pos = menuPositionGroup1 - minMenuGroup1;

        Menu_Strings[1] = ai.AI_GetName(ai.playerBulletSoul, 4).toString();
        Menu_Strings[2] = ai.AI_GetName(ai.playerGuardianSoul, 3);
        Menu_Strings[3] = ai.AI_GetName(ai.playerEnchantedSoul, 2);

        if (currentMenuGroup == 0) {
            Menu_SetupSoftKeys(196612);
            menuListPosition = 0;

            if (pos == 0) {
                // The list shows the player's array for the chosen category.
                menuListPointer = ai.Player_BulletSoulObjectNumbers;
            }
            if (pos == 1) {
                menuListPointer = ai.Player_GuardianSoulObjectNumbers;
            }
            if (pos == 2) {
                menuListPointer = ai.Player_EnchantedSoulObjectNumbers;
            }
        } else {

            if (objectNumberSelected == 255) {
                Menu_SetupSoftKeys(4);
            } else {
                Menu_SetupSoftKeys(196612);
            }
        }

        if (Menu_SelectLogicForListMenus()) {
            if (objectNumberSelected != 255) {
                // This tests the absolute entry index, where entries 1..3 are the categories.
                if (menuPositionGroup1 == 1) {
                    ai.playerBulletSoul = objectNumberSelected;
                } else if (menuPositionGroup1 == 2) {
                    // Switching to a different guardian soul ends the bat state and deactivates
                    // the guardian.
                    if (ai.playerGuardianSoul != objectNumberSelected) {
                        ai.Player_KillBatState();
                        ai.guardianSoulActive = 0;
                    }
                    ai.playerGuardianSoul = objectNumberSelected;
                } else {
                    ai.playerEnchantedSoul = objectNumberSelected;
                }
            }
        }
    }

    /**
     * Fills the visible list rows with item names, or entries 30 and 28 with the description and
     * price of the row under the cursor.
     */
    void Menu_CopyNamesOrDescriptionToMenu(boolean names) {
        int soulType = 0;
        int sourceIndex = menuListPosition;
        int end = maxMenuGroup2;
        int destIndex = minMenuGroup2;
        
        if (menuListPointer == null) {
            return;
        }
        
        soulType = 1;
        int pos = menuPositionGroup1 - minMenuGroup1;

        if (currentMenu == 12) {
            if (pos == 0) {
                soulType = 4;
            }
            if (pos == 1) {
                soulType = 3;
            }
            if (pos == 2) {
                soulType = 2;
            }
        }

        if (currentMenu == 13) {
            if (pos == 0) {
                soulType = 6;
            }
            if (pos == 1) {
                soulType = 7;
            }
            if (pos == 2) {
                soulType = 8;
            }
        }

        if (currentMenu == 14) {
            soulType = 5;
        }

        if (names) {
            while (destIndex <= end) {
                // Each list value holds the object number in its low byte and the count in its
                // high byte. For example, 0x0305 is shown as "3 " followed by object 5's name.
                int objectNumber = menuListPointer[sourceIndex] & 0xFF;
                int numberOfObjects = (menuListPointer[sourceIndex++] & 0xFF00) >> 8;

                if (currentMenu == 26) {
                    soulType = ai.AI_GetItemType(2, objectNumber);
                }

                if (objectNumber != 255) {
                    if (numberOfObjects > 1) {
                        Menu_Strings[destIndex] = numberOfObjects + " " + ai.AI_GetName(objectNumber, soulType);
                    } else {
                        Menu_Strings[destIndex] = ai.AI_GetName(objectNumber, soulType).toString();
                    }
                } else {
                    // Empty slots show a placeholder.
                    Menu_Strings[destIndex] = "___";
                }
                
                destIndex++;
            }
        } else {
            if (currentMenuGroup == 0) {
                if (currentMenu == 26) {
                    Menu_Strings[30] = "";
                    Menu_Strings[28] = "";
                }
                
                return;
            }
            
            // The index into the list is the cursor's row offset plus the scroll position.
            pos = (menuPositionGroup2 - minMenuGroup2) + menuListPosition;
            int objectNumber = menuListPointer[pos] & 0xFF;
            objectNumberSelected = objectNumber;

            if (currentMenu == 26) {
                soulType = ai.AI_GetItemType(2, objectNumber);
            }

            if (objectNumber != 255) {
                Menu_Strings[30] = ai.AI_GetDescription(objectNumber, soulType);
                if (currentMenu == 26) {
                    int price = objectSelectedPrice;
                    Menu_Strings[28] = valuetext[language] + price;
                }
            } else {
                Menu_Strings[30] = "";
                Menu_Strings[28] = "";
            }
        }
    }

    boolean Menu_SelectLogicForListMenus() {
        // While in the list, back is disabled and key 0x40 returns to the category group. Menus 14
        // and 15 are exempt.
        if (currentMenuGroup == 1 && currentMenu != 14 && currentMenu != 15) {
        	disableBack = true;
            if ((debounceKeyMap & 0x40) != 0) {
                currentMenuGroup = 0;
            }
        }
        
        // Select in group 1 enters the list at its first row and returns false. Select inside the
        // list returns true so the caller applies the choice.
        if ((debounceKeyMap & 0x40030) != 0) {
            if (currentMenuGroup != 0) {
                return(true);
            }
            
            currentMenuGroup = 1;
            menuPositionGroup2 = minMenuGroup2;
        }
        
        return(false);
    }
}
