import javax.microedition.lcdui.Canvas;

class GameClass extends Canvas {
    static SorrowMIDlet theApp;
    static AI ai;
    static Map map;
    int debounceKeyMap;
    short[] sellList;

    /**
     * Each localised array holds six entries in one language order: English, French, Italian,
     * German, Spanish, Portuguese. A new language must be added at the same index in every one of
     * them.
     */
    String[] warptext = {"PRESS 5/OK TO WARP", "T\u00c9L\u00c9PORTE AVEC 5", "5: TELETRASP.", "5 = WARP",
            "5 PARA DESPLAZ", "5 PARA TRANSP."};
    String[] exptext = {"EXP", "EXP", "Esp", "Erp", "Exp", "Exp"};
    String[] nexttext = {"NEXT", "SUIV.", "Succ.", "N\u00e4chst", "Sig.", "Sig."};

    void Menu_initClass(SorrowMIDlet app) {
        theApp = app;
    }

    boolean Menu_Open() {
        // With both at -1 nothing is shown until Menu_SetMenu picks a menu.
        this.currentMenu = -1;
        this.nextMenu = -1;
        // 37 is Menu_Max, the length of prevMenu. Every menu starts with no back link.
        for (int c = 0; c < 37; c++) {
            this.prevMenu[c] = -1;
        }
        FE_ResetMenu();
        this.currentItem = 0;
        theApp.addResourceDirectory("");
        this.menuBackground = 5;
        KeyMan_Open();
        return true;
    }

    /**
     * This only queues the change. Menu_Update applies it and runs the setup for the new menu.
     */
    void Menu_SetMenu(int newMenu) {
        this.nextMenu = newMenu;
    }

    boolean Menu_Close() {
        this.forceGoBack = false;
        // 5 is MENU_BACKGROUND_NULL, as in Menu_Open.
        this.menuBackground = 5;
        Renderer_SetScreenOff();
        Menu_UnloadBackground();
        this.currentMenu = -1;
        this.nextMenu = -1;
        // The sell list is dropped on close, so it never carries over between visits.
        this.sellList = null;
        return true;
    }

    boolean Menu_Update() {
        boolean goBack = false;
        // Back key (or a forced back) returns to the previous menu, closing the menus at the top level
        if (((this.debounceKeyMap & 64) != 0 && !this.disableBack || this.forceGoBack) && this.Menu_Strings[32] != null
                && this.Menu_Strings[32].compareTo("") != 0) {
            this.forceGoBack = false;
            // -1 marks a top-level menu. The first menu shown after Menu_Open gets -1 because it
            // is entered from currentMenu -1. Backing out of it closes the menus, and false tells
            // the caller they are gone.
            if (this.prevMenu[this.currentMenu] == -1) {
                Menu_Close();
                return false;
            }
            this.nextMenu = this.prevMenu[this.currentMenu];
            // The link is cleared, so a later back from the same menu depends on how it is next
            // entered.
            this.prevMenu[this.currentMenu] = -1;
            // This keeps the transition below from writing a new back link on the menu being
            // returned to. Without it, back would bounce between two menus.
            goBack = true;
        }
        // A disabled back lasts one update only. It must be set again every frame to keep
        // blocking.
        this.disableBack = false;
        // Each handler below may call Menu_SetMenu. The resulting transition then runs later in
        // this same update.
        Menu_SelectCurrentItem();
        if (this.currentMenu == 0 || this.currentMenu == 1) {
            Menu_UpdateMainMenu();
        }
        if (this.currentMenu == 4) {
            Menu_UpdateQuitMenu();
        }
        if (this.currentMenu == 17) {
            Menu_UpdateLanguageMenu();
        }
        if (this.currentMenu == 18) {
            Menu_UpdateStartGameMenu();
        }
        if (this.currentMenu == 19) {
            Menu_UpdateStartTrialMenu();
        }
        if (this.currentMenu == 20) {
            Menu_UpdateTrialOverMenu();
        }
        // Codes 21 and 22 share one handler, as do 23 and 24.
        if (this.currentMenu == 21) {
            Menu_UpdateGetMoreGamesMenu();
        }
        if (this.currentMenu == 22) {
            Menu_UpdateGetMoreGamesMenu();
        }
        if (this.currentMenu == 23) {
            Menu_UpdateGetGameMenu();
        }
        if (this.currentMenu == 24) {
            Menu_UpdateGetGameMenu();
        }
        if (this.currentMenu == 9) {
            Menu_UpdateSoundMenu();
        }
        if (this.currentMenu == 25) {
            Menu_UpdateGOMenu();
        }
        if (this.currentMenu == 5 || this.currentMenu == 28) {
            Menu_UpdateRUSureMenu();
        }
        if (this.currentMenu == 10) {
            Menu_UpdateStatsMenu();
        }
        if (this.currentMenu == 7 || this.currentMenu == 29 || this.currentMenu == 30 || this.currentMenu == 31) {
            Menu_UpdateAboutMenu();
        }
        // This covers every help page from Menu_Help (32) to lastHelpMenu (36).
        if (this.currentMenu >= 32) {
            Menu_UpdateHelpMenu();
        }
        if (this.currentMenu == 11) {
            Menu_UpdateConfigMenu();
        }
        if (this.currentMenu == 16 || this.currentMenu == 27) {
            Menu_UpdateMapMenu();
        }
        if (this.currentMenu == 12) {
            Menu_UpdateSoulMenu();
        }
        if (this.currentMenu == 13) {
            Menu_UpdateEquipMenu();
        }
        if (this.currentMenu == 26) {
            Menu_UpdateShopMenu();
        }
        if (this.currentMenu == 14) {
            Menu_UpdateItemMenu();
        }
        if (this.currentMenu == 15) {
            Menu_UpdateAbilityMenu();
        }
        // The true pass runs before the false pass on every update with a menu open.
        if (this.currentMenu != -1) {
            Menu_CopyNamesOrDescriptionToMenu(true);
            Menu_CopyNamesOrDescriptionToMenu(false);
        }
        // Menu changed: reset the shared state and set up the new menu
        if (this.currentMenu != this.nextMenu) {
            Renderer_SetScreenOff();
            theApp.startSFX(0);
            this.drawDownArrow = false;
            this.drawUpArrow = false;
            this.pointerOn = true;
            this.previousMenu = this.currentMenu;
            this.forceGoBack = false;
            this.menuListPointer = null;
            this.menuListPosition = 0;
            // A forward move records where it came from. Going from 1 to 10 sets prevMenu[10] = 1,
            // so back from 10 returns to 1.
            if (!goBack) {
                this.prevMenu[this.nextMenu] = this.currentMenu;
            }
            this.currentMenu = this.nextMenu;
            Menu_UnloadBackground();
            // These are reset to -1 before setup. A setup that picks a starting position keeps it,
            // and any other falls back to the group minimum below.
            this.menuPositionGroup1 = -1;
            this.menuPositionGroup2 = -1;
            if (this.currentMenu == 0 || this.currentMenu == 1) {
                Menu_SetupMainMenu();
            }
            if (this.currentMenu == 4) {
                Menu_SetupQuitMenu();
            }
            if (this.currentMenu == 17) {
                Menu_SetupLanguageMenu();
            }
            if (this.currentMenu == 18) {
                Menu_SetupStartGameMenu();
            }
            if (this.currentMenu == 19) {
                Menu_SetupStartTrialMenu();
            }
            if (this.currentMenu == 20) {
                Menu_SetupTrialOverMenu();
            }
            if (this.currentMenu == 21) {
                Menu_SetupGetMoreGamesMenu();
            }
            if (this.currentMenu == 22) {
                Menu_SetupGetMoreGamesMenu();
            }
            if (this.currentMenu == 23) {
                Menu_SetupGetGameMenu();
            }
            if (this.currentMenu == 24) {
                Menu_SetupGetGameMenu();
            }
            if (this.currentMenu == 9) {
                Menu_SetupSoundMenu();
            }
            if (this.currentMenu == 25) {
                Menu_SetupGOMenu();
            }
            if (this.currentMenu == 5 || this.currentMenu == 28) {
                Menu_SetupRUSureMenu();
            }
            if (this.currentMenu == 10) {
                Menu_SetupStatsMenu();
            }
            if (this.currentMenu == 7 || this.currentMenu == 29 || this.currentMenu == 30 || this.currentMenu == 31) {
                Menu_SetupAboutMenu();
            }
            if (this.currentMenu >= 32) {
                Menu_SetupHelpMenu();
            }
            if (this.currentMenu == 11) {
                Menu_SetupConfigMenu();
            }
            if (this.currentMenu == 16 || this.currentMenu == 27) {
                Menu_SetupMapMenu();
            }
            if (this.currentMenu == 12) {
                Menu_SetupSoulMenu();
            }
            if (this.currentMenu == 13) {
                Menu_SetupEquipMenu();
            }
            if (this.currentMenu == 26) {
                Menu_SetupShopMenu();
            }
            if (this.currentMenu == 14) {
                Menu_SetupItemMenu();
            }
            if (this.currentMenu == 15) {
                Menu_SetupAbilityMenu();
            }
            this.currentMenuGroup = 0;
            // This must follow the setup call, because the minimums used below come from it.
            Menu_GetGroups();
            if (this.menuPositionGroup1 < 0) {
                this.menuPositionGroup1 = this.minMenuGroup1;
            }
            if (this.menuPositionGroup2 < 0) {
                this.menuPositionGroup2 = this.minMenuGroup2;
            }
        }
        return true;
    }

    static final short[] statsDrawList = {0, 11264, 6, 50, 0, 174, 79, 0, 32767, 8, 50, 0, 174, 79, 4, 9, 58, 62, 4, 82, 138, 63, 4, 82, 146, 64, 4, 82, 154, 65, 5, 5, 83, 166, 83, 5, 4, 84, 4, 155, 5, 5, 156, 76, 156, 5, 77, 155, 77, 136, 5, 78, 135, 166, 135, 5, 167, 134, 167, 84, 3, 4, 0, 60, 74, 247, 0, 3, 4, 69, 29, 14, 218, 0, 3, 11, 89, 19, 21, 192, 21, 3, 92, 114, 27, 20, 211, 21, 3, 6, 168, 218, 21, 0, 0};
    static final short[] equipDrawList = {0, 11264, 6, 4, 81, 167, 138, 0, 32767, 8, 4, 81, 167, 138, 3, 4, 3, 57, 21, 41, 21, 3, 46, 3, 41, 21, 84, 21, 3, 76, 4, 70, 21, 122, 21};
    static final short[] soulDrawList = {3, 123, 20, 60, 74, 308, 0};
    static final short[] optionsDrawList = {3, 24, 0, 48, 4, 169, 70, 3, 56, 0, 48, 4, 169, 70, 3, 88, 0, 48, 4, 169, 70, 3, 120, 0, 48, 4, 169, 70, 3, 24, 202, 48, 4, 169, 70, 3, 56, 202, 48, 4, 169, 70, 3, 88, 202, 48, 4, 169, 70, 3, 120, 202, 48, 4, 169, 70, 3, 0, 0, 32, 32, 41, 42, 3, 152, 0, 32, 32, 73, 42, 3, 0, 182, 32, 32, 105, 42, 3, 152, 182, 32, 32, 137, 42, 3, 1, 24, 4, 48, 243, 26, 3, 1, 56, 4, 48, 243, 26, 3, 1, 88, 4, 48, 243, 26, 3, 1, 120, 4, 48, 243, 26, 3, 1, 147, 4, 48, 243, 26, 3, 172, 24, 4, 48, 243, 26, 3, 172, 56, 4, 48, 243, 26, 3, 172, 88, 4, 48, 243, 26, 3, 172, 120, 4, 48, 243, 26, 3, 172, 147, 4, 48, 243, 26};
    static final int MENU_SURROUND_IX = 19;
    static final int MENU_SURROUND_IY = 22;
    static final int MENU_SURROUND_W = 8;
    static final int MENU_SURROUND_H = 8;
    static final int MENU_Y = 28636;
    static final int MENU_SPACING = 450;
    static final int MINIMUM_GOLD = 20000;
    static final int SHOP_PLAYERGOLD_X = 1000;
    static final int SHOP_PLAYERGOLD_Y = 26500;
    static final int SELL_DIVIDER = 4;
    boolean drawUpArrow;
    boolean drawDownArrow;
    /**
     * These attribute indices run 0..5. MAX_ATTR (6) matches the length of potentialTotal.
     */
    static final int ATT = 0;
    static final int DEF = 1;
    static final int STR = 2;
    static final int CON = 3;
    static final int INT = 4;
    static final int LCK = 5;
    static final int MAX_ATTR = 6;
    String[] eventStr;
    int menuLeft;
    int menuRight;
    int menuTop;
    int menuBottom;
    static final int EQUIP_X = 7000;
    static final int EQUIP_Y = 8590;
    static final int ATTR_X = 42952;
    static final int STR_Y = 42954;
    static final int ITEM_HP_Y = 13000;
    static final int EQUIP_DY = 6400;
    static final int ITEM_HP_X = 2000;
    static final int STAT_X = 26000;
    static final int HP_X = 15000;
    static final int HP_Y = 32740;
    static final int GROUP1_DY = 7500;
    static final int STANDARD_MENU_DY = 4680;
    static final int STAT_TIME_Y = 51545;
    static final int EXP_X = 40000;
    static final int EXP_X1 = 20000;
    static final int EXP_Y = 62500;
    static final int TITLE_X = 9000;
    static final int TITLE_Y = 2863;
    static final int GROUP1_X = 8000;
    static final int GROUP1_Y = 9000;
    static final int GROUP2_Y = 34840;
    static final int ATTR1_X = 59380;
    static final int ATTR_Y = 7159;
    static final int DESCRIPTION_Y = 57272;
    static final int STAT_LEVEL_Y = 26250;
    static final int STATS_X1 = 50000;
    static final int PRICE_Y = 71312;
    static final int STATS_X2 = 46000;
    static final int TIME_X = 49000;
    static final int STAT_Y = 2000;
    static final int STAT_LEVEL_X = 11800;
    static final int SMALL_MENU_DY = 2300;
    static final int ARROW_WIDTH = 1000;
    static final int ARROW_UP_Y = 32040;
    static final int ARROW_DOWN_Y = 50040;
    static final int ARROW_SIN_SPEED = 28;
    static final int ARROW_SIN_AMOUNT = 500;
    static final int IIF_FONT_SMALL = 1;
    static final int IIF_FONT_MEDIUM = 4;
    /**
     * The IIF_ flags are separate bits from 1 << 17 to 1 << 21. They can be OR-ed together and
     * with the low-valued font sizes.
     */
    static final int IIF_IMAGE = 131072;
    static final int IIF_NONSELECTABLE = 262144;
    static final int IIF_GROUP2 = 524288;
    static final int IIF_LEAVEAGAP = 1048576;
    static final int IIF_MULTIPLE = 2097152;
    /**
     * currentMenu and nextMenu use -1 for no menu open.
     */
    static final int Menu_Null = -1;
    static final int Menu_Title = 0;
    static final int Menu_Main = 1;
    static final int Menu_Options = 2;
    static final int Menu_HighScores = 3;
    static final int Menu_Quit = 4;
    static final int Menu_RUSure = 5;
    static final int Menu_About = 7;
    static final int Menu_NameEntry = 8;
    static final int Menu_Sound = 9;
    static final int Menu_Stats = 10;
    static final int Menu_Config = 11;
    static final int Menu_Soul = 12;
    static final int Menu_Equip = 13;
    static final int Menu_Item = 14;
    static final int Menu_Ability = 15;
    static final int Menu_Map = 16;
    static final int Menu_Language = 17;
    static final int Menu_StartGame = 18;
    static final int Menu_StartTrial = 19;
    static final int Menu_TrialOver = 20;
    static final int Menu_GetMoreGames1 = 21;
    static final int Menu_GetMoreGames2 = 22;
    static final int Menu_GetGame1 = 23;
    static final int Menu_GetGame2 = 24;
    static final int Menu_GameOver = 25;
    static final int Menu_Shop = 26;
    static final int Menu_Warp = 27;
    static final int Menu_BackToMainMenu = 28;
    static final int Menu_About1 = 29;
    static final int Menu_About2 = 30;
    static final int Menu_About3 = 31;
    static final int Menu_Help = 32;
    static final int Menu_Help1 = 33;
    static final int Menu_Help2 = 34;
    static final int Menu_Help3 = 35;
    static final int Menu_Help4 = 36;
    /**
     * prevMenu and the Menu_Open loop are sized by this count. Any new menu code must stay below
     * it, or both must grow.
     */
    static final int Menu_Max = 37;
    static final int lastHelpMenu = 36;
    static final int eMenu_0 = 0;
    static final int eMenu_1 = 1;
    static final int eMenu_2 = 2;
    static final int eMenu_3 = 3;
    static final int eMenu_4 = 4;
    static final int eMenu_5 = 5;
    static final int eMenu_6 = 6;
    static final int eMenu_7 = 7;
    static final int eMenu_8 = 8;
    static final int eMenu_9 = 9;
    static final int eMenu_10 = 10;
    static final int eMenu_11 = 11;
    static final int eMenu_12 = 12;
    static final int eMenu_13 = 13;
    static final int eMenu_14 = 14;
    static final int eMenu_15 = 15;
    static final int eMenu_16 = 16;
    static final int eMenu_17 = 17;
    static final int eMenu_18 = 18;
    static final int eMenu_19 = 19;
    static final int eMenu_20 = 20;
    static final int eMenu_21 = 21;
    static final int eMenu_22 = 22;
    static final int eMenu_23 = 23;
    static final int eMenu_24 = 24;
    static final int eMenu_25 = 25;
    static final int eMenu_26 = 26;
    static final int eMenu_27 = 27;
    static final int eMenu_Price = 28;
    static final int eMenu_Title = 29;
    static final int eMenu_Description = 30;
    static final int eMenu_SoftKeyLeft = 31;
    static final int eMenu_SoftKeyRight = 32;
    /**
     * The per-item Menu_ arrays are sized 33 to hold every eMenu_ slot. Slot 32 is the right soft
     * key checked by back.
     */
    static final int eMenu_Max = 33;
    static final int MENU_WEAPON_INDEX = 1;
    static final int MENU_EQUIP_INDEX = 2;
    static final int BUY_LIST_INDEX = 1;
    static final int SELL_LIST_INDEX = 2;
    static final int MENU_ACCESSORY_INDEX = 3;
    int menuSpriteX;
    int menuSpriteY;
    int minMenuGroup1;
    int maxMenuGroup1;
    int minMenuGroup2;
    int maxMenuGroup2;
    int currentMenuGroup;
    int menuPositionGroup1;
    int menuPositionGroup2;
    int menuListPosition;
    short[] menuListPointer;
    static final int MenuFontSize = 4;
    static final int SoftKeyFontSize = 4;
    boolean forceGoBack = false;
    int objectNumberSelected;
    int objectSelectedPrice;
    int objectSelectedType;
    short[] potentialTotal = new short[6];
    int[] Menu_ResID = new int[33];
    int[] Menu_x = new int[33];
    int[] Menu_y = new int[33];
    int[] Menu_width = new int[33];
    int[] Menu_height = new int[33];
    int[] Menu_flags = new int[33];
    byte[] Menu_colours = new byte[33];
    String[] Menu_Strings = new String[33];
    short[] Menu_ObjectOrEnemyNumbers = new short[33];
    int[] prevMenu = new int[37];
    boolean disableBack;
    int currentMenu;
    int nextMenu;
    int previousMenu;
    int currentItem;
    int HelpAboutPage;
    int HelpAboutStatus;
    boolean QuitReturnTo;
    int menuImage;
    int menuBackground;
    static final int MENU_BACKGROUND_STATS = 0;
    static final int MENU_BACKGROUND_ITEM = 1;
    static final int MENU_BACKGROUND_OPTIONS = 2;
    static final int MENU_BACKGROUND_EVENT = 3;
    static final int MENU_BACKGROUND_SOUL = 4;
    static final int MENU_BACKGROUND_NULL = 5;
    boolean pointerOn;

    final String[] demoMainMenuTitle = {"FREE TRIAL", "D\u00c9MO GRATUITE", "POVA GRATUITA", "FREIE TESTVERSION",
            "DEMO GRATIS", "DEMO GR\u00c1TIS"};
    final String[] demoGetMoreGamesString = {"GET MORE GAMES", "PLUS DE JEUX", "ALTRI GIOCHI", "WEITERE SPIELE",
            "M\u00c1S JUEGOS", "MAIS JOGOS"};
    final String[] demoGetTheGameString = {"GET THE GAME", "ACHETEZ CE JEU", "COMPRA IL GIOCO", "HOL' DIR DAS SPIEL",
            "COMPRA EL JUEGO", "COMPRA O JOGO"};
    final String[] demoStartTrialString = {"START TRIAL", "LANCEZ LA D\u00c9MO", "INIZIA PROVA", "TEST STARTEN",
            "INICIAR LA DEMO", "COME\u00c7AR PROVA"};
    final String[] demoTrialOverString = {"TRIAL OVER", "D\u00c9MO TERMIN\u00c9E", "PROVA FINITA", "TESTZEIT VORBEI",
            "DEMO TERMINADA", "FIM DA DEMO"};
    final String[] demoDownloadFullGameNowString = {"DOWNLOAD THE FULL GAME NOW",
            "T\u00c9L\u00c9CHARGEZ LE JEU COMPLET", "SCARICA IL GIOCO COMPLETO", "LADE DIR DIE VOLLVERSION HERUNTER",
            "DESCARAGA EL JUEGO COMPLETO", "FAZ O DOWNLOAD DO JOGO COMPLETO"};
    final String[] demoGetGameInfoString1 = {"Get the full version from your operators' game service now!",
            "Vous pouvez obtenir maintenant la version compl\u00e8te aupr\u00e8s de votre op\u00e9rateur de jeux! ",
            "Scarica la versione completa del gioco dal tuo operatore ora! ",
            "Sie k\u00f6nnen sich jetzt die Vollversion aus dem Spieleangebot Ihres Netzbetreibers holen! ",
            "Puedes descargar la versi\u00f3n completa mediante el servicio de juegos de tu operador.",
            "Obt\u00e9m a vers\u00e3o completa a partir do servi\u00e7o de jogos do teu operador!"};
    final String[] demoGetGameInfoString2 = {"Just click on the home page icon in your phone's main menu or use your phone browser and enter the address.",
            "Il vous suffit de cliquer sur l'ic\u00f4ne page d'accueil du menu principal de votre t\u00e9l\u00e9phone ou d'utiliser l'explorateur de votre t\u00e9l\u00e9phone et d'entrer l'adresse.",
            "Fai clic sull'icona della homepage nel menu principale del tuo telefono o usa il browser del tuo telefono e inserisci l'indirizzo!",
            "Klicken Sie einfach auf das Homepage-Icon im Hauptmen\u00fc Ihres Mobiltelefons oder verwenden Sie Ihren Telefonbrowser und geben die Adresse ein.",
            "Haz clic en el icono de inicio del men\u00fa principal de tu tel\u00e9fono, o utiliza el navegador del tel\u00e9fono y escribe la deirecci\u00f3n del portal.",
            "Basta clicares no \u00edcone que encontras na p\u00e1gina inicial do menu principal do teu telem\u00f3vel ou inserires o endere\u00e7o no browser do teu equipamento!"};
    final String[] demoGetMoreGamesInfoString1 = {"To get more great Brightfall games, visit your operator's WAP portal.",
            "Pour t\u00e9l\u00e9charger d'autres super jeux Brightfall, visite le portail WAP de ton op\u00e9rateur.",
            "Per scaricare altri fantastici giochi Brightfall, visita il portale WAP del tuo operatore.",
            "Besuche das WAP-Portal deines Betreibers, f\u00fcr weitere tolle Brightfall Spiele.",
            "Visita el portal de tu operador para conseguir m\u00e1s juegos de Brightfall.",
            "Para obteres mais jogos fant\u00e1sticos da Brightfall, visita o portal WAP do teu operador."};

    // Scans from pos to the next carriage return; returns -1 when the text ends first
    int Game_FindEndOfCurrentWord(byte[] text, int pos) {
        int cPos = 0;
        int stopPos = pos;
        int len = text.length;
        do {
            // Masking with 255 reads the byte as unsigned, 0..255.
            cPos = text[stopPos++] & 255;
        } while (stopPos < len && cPos != 13);
        // A 13 in the final byte also lands here, so it gives -1 just as running off the end does.
        if (stopPos >= len) {
            return -1;
        }
        return stopPos - 2;
    }
}
