import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Game canvas: state machine, key handling and the hidden cheat code parser.
class GameClass extends Canvas
{ 
  int nextMenu;
/**
 * Milliseconds; 90000 is 90 s of play.
 */
final int              TRIAL_TIMER_MAX = 90000; // 90 s
      int              trialTimerTime  = TRIAL_TIMER_MAX;
      boolean          trialTimerActive;
	   
   /**
    * Indexed by language in the order ENGLISH..PORT, which is the same order as loadingStrings and
    * languageStrings. Each needs NUM_LANGUAGES = 6 entries.
    */
   String[]     valuetext        = {"VALUE: ",   "VALEUR: ",   "VALORE: ",   "WERT: ",    "VALOR: ",   "VALOR: "  };
   // preloaded images
   Image[] RFIimage = new Image[96];
   
   String Hud_TextBoxString=null;
   String Hud_SoulTextBoxString=null;

   int REDRAW_CLEAR_SCREEN = 3;
   int RedrawRequested = 0;
   static  byte               currentEvent = 0;
   static  byte               draculaDead;
   static  int                currentGameControlState;
   static SorrowMIDlet theApp;
   static AI ai;
   static Map       map;
   
   String fileString;
   
   static final int GAME_SAVED_OFFSET   = 0;
   static final int MUSIC_VOLUME_OFFSET = 1;
   static final int SFX_VOLUME_OFFSET   = 2;
   static final int VIBRATION_OFFSET    = 3;
   /**
    * Offsets 0-3 above make up this header.
    */
   static final int SAVE_HEADER_SIZE  = 4;
   static final byte GAME_SAVED        = (byte) 0x7F;
   /**
    * 0x3C0 = 960 bytes.
    */
   static final int SAVE_GAME_SIZE    = 0x3C0;
   static final int ENGLISH           = 0;
   static final int FRENCH            = 1;
   static final int ITALIAN           = 2;
   static final int GERMAN            = 3;
   static final int SPANISH           = 4;
   static final int PORT              = 5;
   static final int NUM_LANGUAGES     = 6;
   int useItemAlter;
   int useItemAmount;
   boolean             gameSaved;  
   boolean areWeLoadingGame;
   static final int RENDER_LOOPS = 1;
   static final boolean DESTROY_APP = false;
   static final boolean REMOVE_FRONT_END = false;
   static final boolean REMOVE_EVENTS = false;
   static final boolean TEST_LEVELS = false; 
   static final boolean DEBUG_CAMERA = false;   
   static final boolean SHOP_ACTIVE = false;   
   static final boolean GOT_ALL_MAPS = false;
   static final boolean NO_DEATH = false;
   static final boolean THREE_BOOKS = false;
   static final boolean WEAPON_CHEAT = false;
   static final boolean DRACULA_DEAD = false;
   static final boolean BAT_CHEAT = false;
   static final boolean thread = true;
   static final int LANGUAGE = ENGLISH;   
   static final int DEBUG_SPEED = 4000;
   int maxmetablocks;
   int maxmetablockarea;
   int maxmetablockstage;
   static byte areaNumber    = 0;
   static byte stageNumber   = 0;
   static short levelNumber  = 0;
   static byte remapAreaNumber  = 0;
   static byte remapStageNumber = 0; 
   static byte forceNewArea   = -1;
   static byte forceNewStage  = -1;
   static byte forcedDirection;
   static boolean forceWarpEntry;
   //text
   static final int TEXT_THE_END         =  0;
   static final int TEXT_NEW_GAME        =  1;
   static final int TEXT_OPTIONS         =  2;
   static final int TEXT_QUIT_GAME       =  3;
   static final int TEXT_YES             =  4;
   static final int TEXT_NO              =  5;
   static final int TEXT_ARE_YOU_SURE    =  6;
   static final int TEXT_GOOD            =  7;
   static final int TEXT_SOULSET         =  8;
   static final int TEXT_EQUIP           =  9;
   static final int TEXT_ITEMUSE         =  10;
   static final int TEXT_ABILITY         =  11;
   static final int TEXT_SLEEP           =  12;
   static final int TEXT_CONFIG          =  13;
   static final int TEXT_MAP             =  14;
   static final int TEXT_MUSIC_VOLUME    =  15;
   static final int TEXT_SFX_VOLUME      =  16;
   static final int TEXT_CREDITS         =  17;
   static final int TEXT_ABOUT           =  18;
   static final int TEXT_LOADING1        =  19;
   static final int TEXT_POISON          =  20;
   static final int TEXT_ATT             =  21;
   static final int TEXT_DEF             =  22;
   static final int TEXT_STR             =  23;
   static final int TEXT_CON             =  24;
   static final int TEXT_INT             =  25;
   static final int TEXT_LCK             =  26;
   static final int TEXT_OK              =  27;
   static final int TEXT_NEXT            =  28;
   static final int TEXT_SELECT          =  29;
   static final int TEXT_BACK            =  30;
   static final int TEXT_PRESS_ANY_BUTTON=  31;
   static final int TEXT_LANGUAGE        =  32;
   static final int TEXT_UNSAVED_WARN    =  33;   
   static final int TEXT_HELP2           =  34;  
   static final int TEXT_HELP3           =  35;
   static final int TEXT_HELP4           =  36;
   static final int TEXT_NO_SOUL         =  37;
   static final int TEXT_NO_ITEM         =  38;
   static final int TEXT_ENABLE_SOUND    =  39;
   static final int TEXT_LEVEL_UP        =  40;
   static final int TEXT_CURSE           =  41;
   static final int TEXT_CONTINUE        =  42;
   static final int TEXT_MORE            =  43;
   static final int TEXT_GAMESAVED       =  44;
   static final int TEXT_MENU            =  45;
   static final int TEXT_MAIN_MENU       =  46;
   static final int TEXT_START_GAME      =  47;
   static final int TEXT_LOAD_GAME       =  48;
   static final int TEXT_LOAD_WARNING    =  49;
   static final int TEXT_HELP            =  50;
   static final int TEXT_HELP5           =  51;
   static final int TEXT_SKIP            =  52;
   static final int TEXT_PERCENT_COMPLETE         =  53;
   static final int TEXT_TO_SAVE         =  54;
   static final int TEXT_TO_WARP         =  55;  
   static final int TEXT_VENDOR          =  56;
   static final int TEXT_APPLICATION_NAME=  57;
   static final int TEXT_VERSION_NUMBER  =  58;
   static final int TEXT_DEVELOPER       =  59;
   static final int TEXT_HELP1           =  60;
   static final int TEXT_GAMEOVER        =  61;
   static final int TEXT_SOMA            =  62;
   static final int TEXT_TIME            =  63;
   static final int TEXT_RATE            =  64;
   static final int TEXT_GOLD            =  65;
   static final int TEXT_STATUS          =  66;  
   static final int TEXT_VIBRATION_OFF   =  67;  
   static final int TEXT_VIBRATION_ON    =  68;
   static final int TEXT_THRONE_ROOM     =  69;
   static final int TEXT_SHOP            =  70;
   static final int TEXT_BUY             =  71;
   static final int TEXT_SELL            =  72;

   static final String[] loadingStrings = {"Loading","Patientez","Attendere" ,"Bitte warten","Espere","Aguarde"};
   static final String[] languageStrings= {  "e",     "f",       "i",         "g",          "s",      "p"   };
   char[]       gameStrings;
   char[]       eventStrings;
   short[]      gameStringIndexes;
   short[]      eventStringIndexes;
   static final int INGAME_STRING_OFFSET      = 0;
   /**
    * In-game texts occupy indexes 0..72 (TEXT_SELL is 72), so accessory names start at 73. Each
    * offset is the first index of its group.
    */
   static final int ACCESSORY_STRING_OFFSET   = 73;
   static final int BODYSOUL_STRING_OFFSET    = 94;
   static final int ENEMY_STRING_OFFSET       = 130;
   static final int PICKUP_STRING_OFFSET      = 243;
   static final int EQUIPMENT_STRING_OFFSET   = 252;
   static final int SKILLSOUL_STRING_OFFSET   = 278;
   static final int SPECIALSOUL_STRING_OFFSET = 285;
   static final int SUBSOUL_STRING_OFFSET     = 310;
   static final int USE_STRING_OFFSET         = 367;
   static final int WEAPON_STRING_OFFSET      = 399;
   int                 language;
   int                 templanguage;
   
   /////////////////////////////////////////////////////////////////////////////
   // Input
   /////////////////////////////////////////////////////////////////////////////
   boolean mapKeyboardToJoystick;

   /////////////////////////////////////////////////////////////////////////////
   // Intro
   /////////////////////////////////////////////////////////////////////////////
   
   static final int    II_FLASH_DELAY                   = 250;
   static final int    IIF_FONT_NORMAL                  = (1<<0); // text is this colour
   static final int    IIF_FONT_BOLD                    = (1<<1); // text is changed to bold
   static final int    IIF_FONT_LARGE                   = (1<<2); // text is changed to large 
   static final int    IIF_FONT_oNORMAL                 = (1<<3); // text is this colour when selected
   static final int    IIF_FONT_oBOLD                   = (1<<4); // text is changed to bold
   static final int    IIF_FONT_oLARGE                  = (1<<5); // text is changed to large
   static final int    IIF_FONT_RED                     = (1<<6); // text is this colour
   static final int    IIF_FONT_BLACK                   = (1<<7);
   static final int    IIF_FONT_WHITE                   = (1<<8);
   static final int    IIF_FLASH                        = (1<<9); // text flashes
   static final int    IIF_HIDE                         = (1<<10); // text doesn't get drawn
   static final int    IIF_PLACK                        = (1<<11); // plack around text is changed to colour
   static final int    IIF_TEXT_LEFT                    = (1<<12);
   static final int    IIF_TEXT_RIGHT                   = (1<<13);
   static final int    IIF_TEXT_CENTRE_AROUND_X         = (1<<14);
   static final int    IIF_FORCE_UPPERCASE              = (1<<15);
  
   static final int    IIA_LEFT                         = (1<<0);
   static final int    IIA_RIGHT                        = (1<<1);
   static final int    IIA_CENTER_HORZ                  = (1<<2);
   static final int    IIA_TOP                          = (1<<3);
   static final int    IIA_BOTTOM                       = (1<<4);
   static final int    IIA_CENTER_VERT                  = (1<<5);
   static final int    IIA_SOFT_BOTTOM                  = (1<<6);
   static final int    IIA_CENTER_X                    = (1<<7);

   ///////////////////////////////////////////////////////////////////////////
   // keymap and keycodes and bits
   ///////////////////////////////////////////////////////////////////////////
   static final int FRAMES_PER_SECOND = 17;
   /**
    * Milliseconds added to time per update: 58.
    */
   static final int DELTA_TIME = 1000/FRAMES_PER_SECOND;
   
   static final int KEY_UP            = (1<<0);
   static final int KEY_DOWN          = (1<<1);
   static final int KEY_LEFT          = (1<<2);
   static final int KEY_RIGHT         = (1<<3);
   static final int KEY_SELECT        = (1<<4);
   static final int KEY_SOFT1         = (1<<5);
   static final int KEY_SOFT2         = (1<<6);
   static final int KEY_0             = (1<<7);
   static final int KEY_1             = (1<<8);
   static final int KEY_2             = (1<<9);
   static final int KEY_3             = (1<<10);
   static final int KEY_4             = (1<<11);
   static final int KEY_5             = (1<<12);
   static final int KEY_6             = (1<<13);
   static final int KEY_7             = (1<<14);
   static final int KEY_8             = (1<<15);
   static final int KEY_9             = (1<<16);
   static final int KEY_CLR           = (1<<17);
   static final int KEY_GREEN         = (1<<18);

   static final int KMF_EMPTY         =  0;
   static final int KMF_FLUSH         = (1<<28);
   static final int KMF_KEY_PRESS     = (1<<29);
   static final int KMF_KEY_RELEASE   = (1<<30);
   /**
    * 1<<31 is the int sign bit, so KEY_EXIT makes a key map negative. The KMF flags use bits
    * 28-30, which are kept clear of key bits 0-18.
    */
   static final int KEY_EXIT          = (1<<31);
   
   static final int eGameState_Null        = 0;
   static final int eGameState_Intro       = 1;
   static final int eGameState_Frontend    = 2;
   static final int eGameState_GameControl = 3;
   static final int eGameState_Init        = 5;
   static final int eGameState_EndGame     = 6;
   static final int eGameState_NameEntry   = 10;
   static final int eGameState_Max = 12;
   
   /**
    * These state values lie above eGameState_Max.
    */
   static final int eGameState_Paused = 13;
   static final int eGameState_Quit   = 14;
   boolean gameInterupted;
   boolean gameLoading;
	byte musicVolume;
	byte vibrate;
	boolean soundMenuRun = false;
   boolean drawFullScreen;
   static final int MAX_PLAYING_SFX = 1;
   int frameCounter;
   int roomCounter;
   int currentState;
   int nextState;
   int prevState;
   int time;
   
   int newKeyMap;
   int newKeyMapUnBuffered;
   int keyMap;
   int debounceKeyMap;
   int currentKeyMap = 0;
   int storedKeyCodesIndex;
   int rawKey;
   int lastRawKey;
   int debounceRawKey;
   static final int MAX_NUM_STORED_KEYS = 50;
   
   GameClass()  		
   {
   	super();
   }
   
   void Game_InitClass(SorrowMIDlet app)
   {
      theApp      = app; // since game is active all stages.
   }
   
   
   boolean Game_Open() 
   {
	  language = LANGUAGE;
      Game_LoadLanguage();
      
      RFM_Open();
      Renderer_Open();
      Game_ClearScreenImmediate(null);
                  
      this.nextState  = eGameState_Null;
      this.prevState  = eGameState_Null;
      KeyMan_Open();      
      
      Game_SetState(eGameState_Init);      
      
      // When no save loads, one is written at once so that later loads find it.
      if (gameLoad(true) == false)
      {
         gameSave(0x01); // a new game to save                    
      }
     
      return (true);
   }
   
   
   boolean Game_Close()
   {
      // Saving happens before the current state is closed.
      gameSave(0x01);
	  Game_CloseCurrentState();
	  
	  theApp.Audio_Close();
      
      return (true);
   }
   
   
   boolean Game_Update()
   {
      // cycle counters
      frameCounter++;
      roomCounter++;
      
      KeyMan_UpdateBufferedKeys();
      // The random generator is stepped only on frames where no key bit is held.
      if(currentKeyMap == 0)
      {
    	  theApp.randomNumber256();
      }
       
      // state management
      if (this.currentState != this.nextState)
      {  
    	 // Joystick mapping of the 2/4/6/8 keys is switched back on at every state change.
    	 mapKeyboardToJoystick = true;
         // A true return ends this frame early; false is the normal end of a frame. In the code
         // here both calls always return true, so the transition always completes.
         if(Game_CloseCurrentState() == false)
         {
            return(true);
         }
         if(Game_OpenNextState() == false)
         {
            return(true);
         }
      }

      int thisState = this.currentState;
      // DELTA_TIME is 1000/17 = 58 by integer division, so 17 frames add 986, not 1000.
      time += DELTA_TIME;
      
      // The trial timer runs only while in game control; every other state pauses it.
      if (thisState != eGameState_GameControl)
      {
    	  trialTimerPause();
      }
      if (((thisState == eGameState_Intro) || (thisState == eGameState_EndGame)) && (Intro_Update() == false)) { return(true); }
      if (thisState == eGameState_GameControl) 
      {
    	  // The trial timer only starts in area 0, stage 0, with no event running and control
    	  // state not 3. It is started once and is not restarted while active.
    	  if ((areaNumber==0)&&(stageNumber==0)&&(currentEvent==0)&&(currentGameControlState!=3))
          {
    		  if (trialTimerActive==false)
    		  {
    			  trialTimerStart();
    		  }
          }
    	  if (GameControl_Update() == false) { return(true); }
      }
      if ((thisState == eGameState_Frontend) && (Menu_Update() == false)) { return(true); }
      // Init runs the menu but ignores its result, unlike Frontend.
      if (thisState == eGameState_Init) { Menu_Update(); }
      if (thisState == eGameState_Quit) { Game_SetState(eGameState_Frontend); }
      
      // A state change requested during this frame blanks the screen before the next frame opens
      // the new state.
      if (currentState != nextState) { Renderer_SetScreenOff(); }
      return (false);
   }

   
   void Game_SetState(int state) 
   {
      nextState = state;
   }

   
   boolean Game_OpenNextState()
   {
	   GameClass.theApp.resetResourceDirectories();
       time = 0;  
         
       // currentState is set before the Open calls below, which Intro_Open reads.
       currentState = nextState;
         
       int thisState = this.currentState;
         
       RFM_Open();
       Renderer_Open();         

       if ((thisState == eGameState_Intro) || (thisState == eGameState_EndGame))
       {    
    	   Intro_InitClass(GameClass.theApp);
           Intro_Open(currentState == eGameState_EndGame);
       }
      
       if (thisState == eGameState_GameControl)
       {
           GameControl_InitClass(theApp);
           GameControl_OpenGame();
       }
         
       if ((thisState == eGameState_Frontend) || (thisState == eGameState_Init))     
       {
           boolean restartGLUDemoBrowser = false;
           // Tested before Menu_Open, so the choice uses nextMenu as it stood on entry. When it
           // applies, menu 20 or 23 replaces the default menu 1.
           if (SorrowMIDlet.gluDemoEnabled && thisState == eGameState_Frontend && nextMenu == 20)
           {
        	   restartGLUDemoBrowser = true;
           }
           Menu_Open();
           if (restartGLUDemoBrowser)
           {
        	   if (SorrowMIDlet.gluDemoBrowser)
        	   { 
        		   nextMenu = 20;
        		   Menu_SetMenu(nextMenu);
        	   }
        	   else
        	   {
        		   nextMenu = 23;
        		   Menu_SetMenu(nextMenu);
        	   }
           }
           else
           {
        	   if (thisState == eGameState_Frontend)
        	   {
        		   Menu_SetMenu(1);
        	   }
        	   else
        	   {
        		   Menu_SetMenu(17);
        	   }
           }
       }
       // The archive is unloaded only after the new state has finished opening.
       theApp.UnloadArchive();
       return (true);
   }


   boolean Game_CloseCurrentState()
   {
      int thisState = this.currentState;

      if ((thisState == eGameState_Intro) || (thisState == eGameState_EndGame)) { Intro_Close(); }  
      if (thisState == eGameState_GameControl) {
		  // Audio is closed before GameControl_Close.
		  theApp.Audio_Close(); 
          GameControl_Close(); 
      }	

      if ((thisState == eGameState_Frontend) || (thisState == eGameState_Init)) { Menu_Close(); }

      this.prevState = this.currentState;
      // Left as Null so that currentState differs from nextState until Game_OpenNextState runs.
      this.currentState = eGameState_Null;
         
      // free up past state
      RFM_Close();
      Renderer_Close();         
      theApp.garbageCollect();
         
   return(true);
   }


 //////////////////////////////////////////////////////////////////////////////////
 // key manager
 //////////////////////////////////////////////////////////////////////////////////

   void KeyMan_Open()
   {
      keyMap              = KMF_EMPTY;
      newKeyMap           = KMF_EMPTY;
      debounceKeyMap =0;
      currentKeyMap=0;
   }


   void KeyMan_UpdateBufferedKeys()
   {
         // no input while Dracula is dead in game control state 0
         if ((draculaDead != 0) && (currentGameControlState == 0))
         {
           newKeyMap = (int) KMF_EMPTY;
         }
		 else
		 {
			newKeyMap = (int) retrieveKey();
		 }
      // Bits pressed this frame but not last frame. For example, keyMap=KEY_UP and
      // newKeyMap=KEY_UP|KEY_SELECT give KEY_SELECT.
      debounceKeyMap = (newKeyMap & (~keyMap));
      keyMap = newKeyMap; 
      

      // debounceRawKey holds rawKey for one update after it changes, then drops to 0 while the
      // same key stays.
      if (lastRawKey!=rawKey)   
         if (debounceRawKey != rawKey)
            debounceRawKey = rawKey;
         else
           debounceRawKey = 0;
      else
         debounceRawKey = 0;
     lastRawKey = rawKey;    
   }
   
   int retrieveKey()
   {
        int keyMap = currentKeyMap;
       return keyMap;
   }

   // maps a device key code to the KEY_* bits
   int translateKey(int keyCode) {
		int code = 0;
		
		if (keyCode == -21)
			code |= KEY_SOFT1;
      
		if (keyCode == -22)
			code |= KEY_SOFT2;
		

		if (keyCode == -2) 
			code |= KEY_LEFT;
		if (keyCode == -5) 
			code |= KEY_RIGHT;
		
		if (keyCode == -1) 
			code |= KEY_UP;
		if (keyCode == -6) 
			code |= KEY_DOWN;
    
		if (keyCode == Canvas.KEY_NUM5 || keyCode == -20) 
			code |= KEY_SELECT;
	  
	if (mapKeyboardToJoystick)
	{
		  		if (keyCode == Canvas.KEY_NUM4) 
			code |= KEY_LEFT;
		if (keyCode == Canvas.KEY_NUM6) 
			code |= KEY_RIGHT;
		
		if (keyCode == Canvas.KEY_NUM2) 
			code |= KEY_UP;
		if (keyCode == Canvas.KEY_NUM8) 
			code |= KEY_DOWN;
	}
    // Digit keys always also set their own KEY_n bit, so KEY_NUM5 yields KEY_SELECT|KEY_5, and
    // with joystick mapping KEY_NUM4 yields KEY_LEFT|KEY_4. For example, KEY_NUM7 - KEY_NUM0 = 7,
    // giving KEY_0<<7 = 1<<14 = KEY_7. This relies on KEY_0..KEY_9 being consecutive bits 7..16.
    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) 
		code |= KEY_0 << (keyCode-Canvas.KEY_NUM0);
      
   return code;
  }
   
    // Softkey timers for short/long press
    public static long leftSoftKeyPressExpireTime = 0L;
    public static long rightSoftKeyPressExpireTime = 0L;
    /**
     * Milliseconds; the expire times above are compared against this window.
     */
    public static final int softKeyPressDuration = 250;
	
	////hidden cheats
   boolean enableAllItemsCheat;

   static final int CMS_WAITING_FOR_START     = 0;
   static final int CMS_DECODING_ACTION_1     = 1;
   static final int CMS_DECODING_ACTION_2     = 2;
   static final int CMS_WAITING_FOR_ITEM      = 3;
   static final int CMS_DECODING_ITEM_VALUE   = 4;
   int cheatCommandState = CMS_WAITING_FOR_START; 

   static final int CMA_ADD                   = 0;
   static final int CMA_REMOVE                = 1;
   int cheatCommandAction;
   int cheatCommandItemValue;
   boolean executeCheatCommand = false;

   static final int LOAD_RETRY       = 10;
   static final int SAVE_FULL_GAME   = 0;
   static final int SAVE_OPTIONS     = 1;
   static final int SAVE_DELETE_GAME = 2;
   int CurrentImage;
   static final int INTRO_ENDGAME     = 0;
   static final int INTRO_KONAMI      = 1;
   static final int INTRO_TCM         = 2;
   static final int INTRO_TITLE       = 3;
   static final int INTRO_IMAGES      = 4;
   static final int INTRO_SCREEN_TIME = 2000;
   static final int REQUIRED_MEMORY   = 153600;
   int introSprite;
   String currentintrostr;
   static final short RENDER_SEQ_COLOUR          = 0;
   static final short RENDER_SEQ_FONT            = 1;
   static final short RENDER_SEQ_SPRITE          = 2;
   static final short RENDER_SEQ_INDEXED_SPRITE  = 3;
   static final short RENDER_SEQ_TEXT            = 4;
   static final short RENDER_SEQ_LINE            = 5;
   static final short RENDER_SEQ_FILLRECT        = 6;
   static final short RENDER_SEQ_RECT            = 7;
   static final short RENDER_SEQ_ROUNDEDRECT     = 8;
   static final int MENU_POINTER_IX = 0;
   static final int MENU_POINTER_IY = 23;
   static final int MENU_POINTER_W  = 19;
   static final int MENU_POINTER_H  = 12;
   
   // parses the key sequence * 2|7 4 * <digits> #
   public void updateCheatCommands(int keyCode)
   { 
      switch(cheatCommandState)
      {
         case CMS_WAITING_FOR_START:
            if (keyCode == Canvas.KEY_STAR)       
            {
               // The flag is cleared only when a new sequence begins, so after # it stays true
               // until the next *.
               executeCheatCommand = false;
               cheatCommandItemValue = -1;
               cheatCommandState++;
               return;
            }
            break;
            
         case CMS_DECODING_ACTION_1:
            if (keyCode == Canvas.KEY_NUM2)       
            {
               cheatCommandAction = CMA_ADD;
               cheatCommandState++;
               return;
            }
            else if (keyCode == Canvas.KEY_NUM7)       
            {
               cheatCommandAction = CMA_REMOVE;
               cheatCommandState++;  
               return;
            }
            break;
            
         case CMS_DECODING_ACTION_2:
            if (keyCode == Canvas.KEY_NUM4)       
            {
               cheatCommandState++;
               return;
            }
            break;
            
         case CMS_WAITING_FOR_ITEM:
            if (keyCode == Canvas.KEY_STAR)       
            {
               cheatCommandState++;
               return;
            }
            break;
            
         case CMS_DECODING_ITEM_VALUE:
            if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)       
            {
               // The value starts at -1 so that # with no digits leaves it at -1 while still
               // setting executeCheatCommand.
               if (cheatCommandItemValue < 0)
                  cheatCommandItemValue = 0;
               // Once the value exceeds 10000, any further digit resets the parser. A value of
               // 10000 or less still takes one more digit, so the largest value reached is
               // 10000*10+9 = 100009, well inside int range.
               if (cheatCommandItemValue > 10000)
                  break;
               
               cheatCommandItemValue = (cheatCommandItemValue*10);
               cheatCommandItemValue += keyCode - Canvas.KEY_NUM0;
               return;
            }
            else if (keyCode == Canvas.KEY_POUND)       
            {
               // The flag is set and the parser then falls through to the reset below. Action and
               // item value keep their contents for whatever code reads the flag.
               executeCheatCommand = true;
            }
            break;
      }
      cheatCommandState = CMS_WAITING_FOR_START;
   }

}
