/*
 * A MIDP Canvas that runs the whole game. Once per update, Game_Update turns the live key bits
 * into the edge-detected debounceKeyMap. It then changes top-level state (intro, front-end menus,
 * in-game control, end game) by closing currentState and opening nextState, and runs that state's
 * update. Drawing happens only in paint, which Renderer_RepaintNow requests and waits for. Menus
 * share 33 slot arrays that each Setup function fills and each Update function reads. Positions
 * are virtual, 65536 units across the build width, turned into pixels by convertXToBuild and its
 * siblings.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
// Game canvas: state machine, key handling and the hidden cheat code parser.
class GameClass extends Canvas
{ 
  int nextMenu;
final int              TRIAL_TIMER_MAX = 90000; // 90 s
      /**
       * Remaining trial time in milliseconds. trialTimerUpdate subtracts the elapsed wall-clock
       * time from it, and trialTimerRestart puts it back to the full 90000.
       */
      int              trialTimerTime  = TRIAL_TIMER_MAX;
      /**
       * Set by trialTimerStart and cleared by trialTimerPause or on expiry. Time only counts down
       * while it is true.
       */
      boolean          trialTimerActive;
	   
   /**
    * Label for the shop price line, indexed by language in the ENGLISH..PORT order used by every
    * six-entry string array here.
    */
   String[]     valuetext        = {"VALUE: ",   "VALEUR: ",   "VALORE: ",   "WERT: ",    "VALOR: ",   "VALOR: "  };
   // preloaded images
   Image[] RFIimage = new Image[RF_IMAX];
   
   /**
    * Short one-line prompt shown in the bar-shaped box while Hud_TextBoxTimer is above zero.
    */
   String Hud_TextBoxString=null;
   /**
    * Text for the large modal box. While it is non-null, GameControl_Update halts play until the
    * right soft key clears it.
    */
   String Hud_SoulTextBoxString=null;

   int REDRAW_CLEAR_SCREEN = 3;
   /**
    * Handshake between Renderer_RepaintNow and paint. It is volatile so that the spinning caller
    * sees paint set it back to REDRAW_NONE.
    */
   volatile int RedrawRequested = 0;
   /**
    * Event number, used as currentEvent * 6 to find the event's row in eventStringData. Event 10
    * ends in eGameState_EndGame rather than returning to play.
    */
   static  byte               currentEvent = 0;
   /**
    * Zero while inactive. Once nonzero, GameControl_Update adds one per update, and past
    * DRACULA_DEAD_TIMER it starts event 10 and resets to zero. While it is nonzero in the normal
    * control state, KeyMan_UpdateBufferedKeys reports no keys.
    */
   static  byte               draculaDead;
   /**
    * Holds one of the eGameControlState_* values. GameControl_Update copies nextGameControlState
    * into it at the start of an update.
    */
   static  int                currentGameControlState;
   static SorrowMIDlet theApp;
   static AI ai;
   static Map       map;
   
   /**
    * Receives the text decoded by convertByteArrayToString.
    */
   String fileString;
   
   /**
    * Save header byte offsets. Byte 0 holds the saved-game marker, byte 1 music volume and byte 3
    * vibration. Game data starts after the four header bytes.
    */
   static final int GAME_SAVED_OFFSET   = 0;
   static final int MUSIC_VOLUME_OFFSET = 1;
   static final int SFX_VOLUME_OFFSET   = 2;
   static final int VIBRATION_OFFSET    = 3;
   static final int SAVE_HEADER_SIZE  = 4;
   /**
    * Marker written to byte 0 by a full save. gameLoad treats any other value as no saved game,
    * and a delete writes 0 there.
    */
   static final byte GAME_SAVED        = (byte) 0x7F;
   /**
    * The whole record is 960 bytes. gameSave and gameLoad always move a buffer of this size.
    */
   static final int SAVE_GAME_SIZE    = 0x3C0;
   /**
    * Language indices. Every six-entry string array and the SoftKeys table use this order, and the
    * language menu relies on slot number equalling language index.
    */
   static final int ENGLISH           = 0;
   static final int FRENCH            = 1;
   static final int ITALIAN           = 2;
   static final int GERMAN            = 3;
   static final int SPANISH           = 4;
   static final int PORT              = 5;
   static final int NUM_LANGUAGES     = 6;
   /**
    * Effect code read from AI_GetSpec field 1 of the highlighted use item. 1 heals, 4 harms, 2
    * restores mana, 3 clears status and 0 means the item cannot be used.
    */
   int useItemAlter;
   /**
    * Effect amount from AI_GetSpec field 2. Menu_UpdateItemMenu negates it for effect 4.
    */
   int useItemAmount;
   /**
    * True once a save with the GAME_SAVED marker is found or written. It decides whether the start
    * menu offers LOAD GAME.
    */
   boolean             gameSaved;  
   /**
    * Chosen on the start menu. GameControl_OpenGame loads the full save when it is true and falls
    * back to a new game if the load fails.
    */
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
   /**
    * Language used by Game_Open before the player picks one.
    */
   static final int LANGUAGE = ENGLISH;   
   static final int DEBUG_SPEED = 4000;
   int maxmetablocks;
   int maxmetablockarea;
   int maxmetablockstage;
   /**
    * Current area. It is saved as a four-byte int but cut to a byte on load, so a stored 300 would
    * come back as 44.
    */
   static byte areaNumber    = 0;
   static byte stageNumber   = 0;
   /**
    * Level index derived from stage and area by Map_ConvertStageAndAreaToLevel whenever they
    * change.
    */
   static short levelNumber  = 0;
   static byte remapAreaNumber  = 0;
   static byte remapStageNumber = 0; 
   /**
    * -1 means no pending move. Any other value makes GameControl_Update switch area and stage on
    * its next normal-state pass. GameControl_OpenArea resets it to -1.
    */
   static byte forceNewArea   = -1;
   static byte forceNewStage  = -1;
   static byte forcedDirection;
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
   /**
    * Menu_DrawCurrentAndUpdatedAttributes reads TEXT_ATT + i for attribute i from 0 to 5, so these
    * six must follow the attribute order ATT, DEF, STR, CON, INT, LCK.
    */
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
   /**
    * Menu_SetupConfigStrings picks TEXT_VIBRATION_OFF + vibrate, so with vibrate 1 it reads 68,
    * the ON string.
    */
   static final int TEXT_VIBRATION_OFF   =  67;  
   static final int TEXT_VIBRATION_ON    =  68;
   static final int TEXT_THRONE_ROOM     =  69;
   static final int TEXT_SHOP            =  70;
   static final int TEXT_BUY             =  71;
   static final int TEXT_SELL            =  72;

   /**
    * Text for the loading screen and the language-change screen, indexed by language. paint
    * appends up to three cycling dots.
    */
   static final String[] loadingStrings = {"Loading","Patientez","Attendere" ,"Bitte warten","Espere","Aguarde"};
   /**
    * Base file name per language. Game_LoadLanguage reads <code>.txt for game strings and
    * <code>v.txt for event strings.
    */
   static final String[] languageStrings= {  "e",     "f",       "i",         "g",          "s",      "p"   };
   /**
    * All game strings packed end to end. String n spans gameStringIndexes[n] up to, but not
    * including, gameStringIndexes[n+1].
    */
   char[]       gameStrings;
   char[]       eventStrings;
   /**
    * One extra final entry marks the end of the last string, so Game_GetStringFromCharBuffer can
    * always read indexes[val+1].
    */
   short[]      gameStringIndexes;
   short[]      eventStringIndexes;
   /**
    * First string number of each name group in gameStrings. With these values the groups ascend,
    * so for example accessory names run from 73 up to 93, just before body souls at 94.
    */
   static final int INGAME_STRING_OFFSET      = 0;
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
   /**
    * Active language index.
    */
   int                 language;
   /**
    * Language under the cursor on the language menu. Menu_SetupSoftKeys uses it when bit 31 of the
    * layout is set, so the soft-key labels preview the highlighted language.
    */
   int                 templanguage;
   
   /////////////////////////////////////////////////////////////////////////////
   // Input
   /////////////////////////////////////////////////////////////////////////////
   boolean mapKeyboardToJoystick;

   /////////////////////////////////////////////////////////////////////////////
   // Intro
   /////////////////////////////////////////////////////////////////////////////
   
   static final int    II_FLASH_DELAY                   = 250;
   /**
    * Bits for Menu_flags. Render_Menu and FE_SetDimensions choose font 1, the small font, when bit
    * 0 is set and font 0 otherwise. Bit 9 makes text flash and bits 12 to 15 choose text
    * alignment. Further item bits are defined with the menu constants.
    */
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
  
   /**
    * Align bits for FE_AlignMenu. The vertical bits are tested soft-bottom, bottom, then centre,
    * and each one overwrites the start position, so the last match wins; with none set the block
    * starts at y 0. IIA_CENTER_X shifts an already set x left by half the item width.
    */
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
    * Integer division gives 58 ms. Game_Update adds this to time on every pass.
    */
   static final int DELTA_TIME = 1000/FRAMES_PER_SECOND;
   
   /**
    * Game key bits built by translateKey. Menus and game control test these bits in
    * debounceKeyMap.
    */
   static final int KEY_UP            = (1<<0);
   static final int KEY_DOWN          = (1<<1);
   static final int KEY_LEFT          = (1<<2);
   static final int KEY_RIGHT         = (1<<3);
   static final int KEY_SELECT        = (1<<4);
   static final int KEY_SOFT1         = (1<<5);
   static final int KEY_SOFT2         = (1<<6);
   /**
    * Digit bits run from bit 7 to bit 16, so translateKey sets KEY_0 << n for digit n; KEY_NUM4
    * gives bit 11, KEY_4.
    */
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
   static final int KEY_EXIT          = (1<<31);
   
   /**
    * Top-level states. Game_Update and paint dispatch on these; eGameState_Quit is sent straight
    * back to eGameState_Frontend.
    */
   static final int eGameState_Null        = 0;
   static final int eGameState_Intro       = 1;
   static final int eGameState_Frontend    = 2;
   static final int eGameState_GameControl = 3;
   static final int eGameState_Init        = 5;
   static final int eGameState_EndGame     = 6;
   static final int eGameState_NameEntry   = 10;
   static final int eGameState_Max = 12;
   
   static final int eGameState_Paused = 13;
   static final int eGameState_Quit   = 14;
   /**
    * Treated as a request to open the stats menu. It also makes GameControl_OpenArea repeat a load
    * that was interrupted. GameControl_Update clears it at the end of each pass it completes.
    */
   boolean gameInterupted;
   boolean gameLoading;
	/**
	 * Percentage from 0 to 100 in steps of 25, stored in save byte 1 and passed to
	 * theApp.setVolume.
	 */
	byte musicVolume;
	/**
	 * Either 0 or 1, toggled with XOR by the config menu and stored in save byte 3.
	 */
	byte vibrate;
	/**
	 * Set once the enable-sound question has been answered.
	 */
	boolean soundMenuRun = false;
   /**
    * Makes the HUD draw its full band this frame. Game_RenderCurrentState clears it after a render
    * once the screen-off countdown has finished.
    */
   boolean drawFullScreen;
   static final int MAX_PLAYING_SFX = 1;
   /**
    * Increments every update. drawString uses bit 3 of it to flash text and Menu_Render uses it to
    * bob the scroll arrows.
    */
   int frameCounter;
   int roomCounter;
   int currentState;
   int nextState;
   int prevState;
   /**
    * Per-state clock, reset when a state opens and raised by DELTA_TIME each update. The intro
    * uses it to time screens and Render_Menu uses it for flashing.
    */
   int time;
   
   /**
    * Key snapshot taken this update from retrieveKey, or empty while input is blocked.
    */
   int newKeyMap;
   int newKeyMapUnBuffered;
   /**
    * Previous update's snapshot, kept so rising edges can be found.
    */
   int keyMap;
   /**
    * Keys that went down since the previous update. Nearly all menu and game logic reads this map,
    * so a held key acts once.
    */
   int debounceKeyMap;
   /**
    * Live key bits. keyPressed and keyReleased change them on the event thread, and Game_Update
    * samples them once per update.
    */
   int currentKeyMap = 0;
   int storedKeyCodesIndex;
   /**
    * Last device key code pressed. keyReleased clears it only when the same code is released.
    */
   int rawKey;
   int lastRawKey;
   /**
    * Nonzero for exactly one update when a new raw key appears. The intro uses it to accept any
    * key.
    */
   int debounceRawKey;
   static final int MAX_NUM_STORED_KEYS = 50;
   
   GameClass()  		
   {
   	super();
   }
   
   void Game_InitClass(SorrowMIDlet app)
   {
      // Stored in a static field, so every GameClass method, including those called from paint,
      // reaches the MIDlet through theApp.
      theApp      = app; // since game is active all stages.
   }
   
   
   boolean Game_Open() 
   {
	  // Strings are loaded before anything else because the first menus and the clear-screen text
	  // read them.
	  language = LANGUAGE;
      Game_LoadLanguage();
      
      RFM_Open();
      Renderer_Open();
      // Forces one synchronous paint before any state is set. A null string means paint takes the
      // normal render path rather than the clear-text path.
      Game_ClearScreenImmediate(null);
                  
      this.nextState  = eGameState_Null;
      this.prevState  = eGameState_Null;
      KeyMan_Open();      
      
      // The Init state opens on the first Game_Update and shows the language menu.
      Game_SetState(eGameState_Init);      
      
      // gameLoad(true) reads only the options bytes. If the store cannot be read after the
      // retries, an options save is written so a record exists.
      if (gameLoad(true) == false)
      {
         gameSave(SAVE_OPTIONS); // a new game to save                    
      }
     
      return (true);
   }
   
   
   boolean Game_Close()
   {
      // Options are saved before the current state is closed, so the volume and vibration in
      // effect at exit are kept.
      gameSave(SAVE_OPTIONS);
	  Game_CloseCurrentState();
	  
	  theApp.Audio_Close();
      
      return (true);
   }
   
   
   /**
    * Returns true when it stops early, that is when a state close or open returns false or the
    * running state's update returns false. A full pass returns false.
    */
   boolean Game_Update()
   {
      // cycle counters
      frameCounter++;
      roomCounter++;
      
      // Sampling keys before the state logic means every update function sees this update's
      // debounceKeyMap.
      KeyMan_UpdateBufferedKeys();
      if(currentKeyMap == 0)
      {
    	  // Called on every update with no key held; its result is discarded.
    	  theApp.randomNumber256();
      }
       
      // state management
      if (this.currentState != this.nextState)
      {  
    	 // Each state change turns the number-pad direction mapping in translateKey back on.
    	 mapKeyboardToJoystick = true;
         // A state change closes the old state fully, freeing its images, before opening the new
         // one in the same pass.
         if(Game_CloseCurrentState() == false)
         {
            return(true);
         }
         if(Game_OpenNextState() == false)
         {
            return(true);
         }
      }

      // Read after any switch, so the newly opened state gets its first update in the same pass.
      int thisState = this.currentState;
      time += DELTA_TIME;
      
      if (thisState != eGameState_GameControl)
      {
    	  // The trial clock is paused in every state except in-game control.
    	  trialTimerPause();
      }
      // Intro and end game share one update. Its result is checked, but it always returns true.
      if (((thisState == eGameState_Intro) || (thisState == eGameState_EndGame)) && (Intro_Update() == false)) { return(true); }
      if (thisState == eGameState_GameControl) 
      {
    	  // The trial clock starts only in area 0, stage 0, with currentEvent 0 and the control
    	  // state not eGameControlState_Event (3). Elsewhere in game it keeps whatever active
    	  // state it had.
    	  if ((areaNumber==0)&&(stageNumber==0)&&(currentEvent==0)&&(currentGameControlState!=3))
          {
    		  if (trialTimerActive==false)
    		  {
    			  trialTimerStart();
    		  }
          }
    	  // GameControl_Update returns false while the app is paused or the canvas is not shown,
    	  // which ends this pass before the screen-off check.
    	  if (GameControl_Update() == false) { return(true); }
      }
      if ((thisState == eGameState_Frontend) && (Menu_Update() == false)) { return(true); }
      // The Init state runs the menus but ignores their result, unlike Frontend.
      if (thisState == eGameState_Init) { Menu_Update(); }
      if (thisState == eGameState_Quit) { Game_SetState(eGameState_Frontend); }
      
      // Any state change requested during this pass starts the screen-off countdown, so the next
      // frames are blank rather than showing half-closed state.
      if (currentState != nextState) { Renderer_SetScreenOff(); }
      return (false);
   }

   
   void Game_SetState(int state) 
   {
      nextState = state;
   }

   
   boolean Game_OpenNextState()
   {
	   // Resource directories are reset first, so each state adds only the paths it needs.
	   GameClass.theApp.resetResourceDirectories();
       time = 0;  
         
       // currentState is set before any open call because Intro_Open and the menu setup read it.
       currentState = nextState;
         
       int thisState = this.currentState;
         
       // RFM_Open empties the image library and reloads the fonts, so each state starts with only
       // font images in slots.
       RFM_Open();
       Renderer_Open();         

       if ((thisState == eGameState_Intro) || (thisState == eGameState_EndGame))
       {    
    	   // The same intro code runs the end game. Intro_Open is told which of the two it is so
    	   // it can start on the ending screen.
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
           // Menu_Open resets nextMenu to -1, so the flag is captured first. nextMenu 20
           // (Menu_TrialOver) is left there by trialTimerGotoTrialOver.
           boolean restartGLUDemoBrowser = false;
           // This branch is reached only with the demo flag set on SorrowMIDlet, the new state
           // being Frontend, and nextMenu still 20.
           if (SorrowMIDlet.gluDemoEnabled && thisState == eGameState_Frontend && nextMenu == 20)
           {
        	   restartGLUDemoBrowser = true;
           }
           Menu_Open();
           if (restartGLUDemoBrowser)
           {
        	   // With the browser flag the trial-over screen is shown again. Otherwise menu 23
        	   // (Menu_GetGame1) explains where to get the game.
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
        		   // A normal Frontend entry goes to the main menu. The Init state goes to the
        		   // language menu.
        		   Menu_SetMenu(Menu_Main);
        	   }
        	   else
        	   {
        		   Menu_SetMenu(Menu_Language);
        	   }
           }
       }
       // Called after the state has loaded its images, so it only releases archive data.
       theApp.UnloadArchive();
       return (true);
   }


   boolean Game_CloseCurrentState()
   {
      // Each state is closed by the same tests used to open it, so Intro and EndGame share
      // Intro_Close, and Frontend and Init share Menu_Close.
      int thisState = this.currentState;

      if ((thisState == eGameState_Intro) || (thisState == eGameState_EndGame)) { Intro_Close(); }  
      if (thisState == eGameState_GameControl) {
		  // Game control stops audio before GameControl_Close drops the map and AI.
		  theApp.Audio_Close(); 
          GameControl_Close(); 
      }	

      if ((thisState == eGameState_Frontend) || (thisState == eGameState_Init)) { Menu_Close(); }

      this.prevState = this.currentState;
      // Marks no state running until Game_OpenNextState sets currentState again.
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
      // Clears the live map too, so a key held across the reset does not count until it is pressed
      // again.
      keyMap              = KMF_EMPTY;
      newKeyMap           = KMF_EMPTY;
      debounceKeyMap =0;
      currentKeyMap=0;
   }


   /**
    * Called once per update. It computes the rising-edge map and the one-update raw-key pulse.
    */
   void KeyMan_UpdateBufferedKeys()
   {
         // no input while Dracula is dead in game control state 0
         if ((draculaDead != 0) && (currentGameControlState == eGameControlState_Normal))
         {
           // Input is blanked while draculaDead is counting in the normal state, so the player
           // cannot act before the ending event.
           newKeyMap = KMF_EMPTY;
         }
		 else
		 {
			newKeyMap = retrieveKey();
		 }
      // Rising edges only. If keyMap held UP (0x1) and the new map holds UP|SELECT (0x11), then
      // debounceKeyMap is 0x10.
      debounceKeyMap = (newKeyMap & (~keyMap));
      keyMap = newKeyMap; 
      

      // When the raw key changes, debounceRawKey takes the new code for one update and is zeroed
      // on the next. A release, where rawKey becomes 0, also leaves it 0.
      if (lastRawKey!=rawKey)   
         if (debounceRawKey != rawKey)
            debounceRawKey = rawKey;
         else
           debounceRawKey = 0;
      else
         debounceRawKey = 0;
     lastRawKey = rawKey;    
   }
   
   /**
    * Returns the event-thread key bits as they stand at this moment.
    */
   int retrieveKey()
   {
       return currentKeyMap;
   }

   // maps a device key code to the KEY_* bits
   int translateKey(int keyCode) {
		// Several tests can match one code, so the result is a bit OR.
		int code = 0;
		
		// The negative codes tested here are turned into soft-key, direction and select bits; any
		// other negative code gives 0.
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
    
		// Number key 5 selects as well, so KEY_NUM5 yields KEY_SELECT together with KEY_5.
		if (keyCode == Canvas.KEY_NUM5 || keyCode == -20) 
			code |= KEY_SELECT;
	  
	// With the mapping on, 2, 4, 6 and 8 also act as directions. KEY_NUM4 gives KEY_LEFT | KEY_4.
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
    // Every digit also sets its own digit bit. Canvas.KEY_NUM0 is 48, so '7' (55) sets KEY_0 << 7.
    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) 
		code |= KEY_0 << (keyCode-Canvas.KEY_NUM0);
      
   return code;
  }
   
    // Softkey timers for short/long press
    public static long leftSoftKeyPressExpireTime = 0L;
    /**
     * keyPressed sets these to the press time plus 250 ms.
     */
    public static long rightSoftKeyPressExpireTime = 0L;
    public static final int softKeyPressDuration = 250;
	
	////hidden cheats
   boolean enableAllItemsCheat;

   /**
    * Parser states for updateCheatCommands, in the order the keys must arrive.
    */
   static final int CMS_WAITING_FOR_START     = 0;
   static final int CMS_DECODING_ACTION_1     = 1;
   static final int CMS_DECODING_ACTION_2     = 2;
   static final int CMS_WAITING_FOR_ITEM      = 3;
   static final int CMS_DECODING_ITEM_VALUE   = 4;
   /**
    * Advances by one for each expected key and drops back to waiting on any other key.
    */
   int cheatCommandState = CMS_WAITING_FOR_START; 

   /**
    * Action picked by the second key: 2 adds and 7 removes.
    */
   static final int CMA_ADD                   = 0;
   static final int CMA_REMOVE                = 1;
   int cheatCommandAction;
   /**
    * Item number typed after the second star. It is -1 until a digit arrives.
    */
   int cheatCommandItemValue;
   /**
    * Set by '#'. tryToExecuteCheatCommand runs the command once, on the next in-game update, and
    * clears it.
    */
   boolean executeCheatCommand = false;

   /**
    * Number of extra tries for reading or verifying the save store.
    */
   static final int LOAD_RETRY       = 10;
   /**
    * Modes for gameSave: the full game record, options only, or options plus clearing the
    * saved-game marker.
    */
   static final int SAVE_FULL_GAME   = 0;
   static final int SAVE_OPTIONS     = 1;
   static final int SAVE_DELETE_GAME = 2;
   /**
    * Intro screen number. 0 is the ending screen, 1 and 2 advance on their own, 3 waits for a key,
    * and 4 or more leaves to the front end. The INTRO_* constants use the same numbering.
    */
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
   /**
    * Command codes in the order Renderer_DrawSequence interprets them, from 0 (colour) to 8
    * (rounded rectangle).
    */
   static final short RENDER_SEQ_COLOUR          = 0;
   static final short RENDER_SEQ_FONT            = 1;
   static final short RENDER_SEQ_SPRITE          = 2;
   static final short RENDER_SEQ_INDEXED_SPRITE  = 3;
   static final short RENDER_SEQ_TEXT            = 4;
   static final short RENDER_SEQ_LINE            = 5;
   static final short RENDER_SEQ_FILLRECT        = 6;
   static final short RENDER_SEQ_RECT            = 7;
   static final short RENDER_SEQ_ROUNDEDRECT     = 8;
   /**
    * Source rectangle of the selection pointer in the menu image, in 176-wide units. Render_Menu
    * uses the same numbers through Menu_Convert176Coord.
    */
   static final int MENU_POINTER_IX = 0;
   static final int MENU_POINTER_IY = 23;
   static final int MENU_POINTER_W  = 19;
   static final int MENU_POINTER_H  = 12;
   
   // parses the key sequence * 2|7 4 * <digits> #
   public void updateCheatCommands(int keyCode)
   { 
      // Only reached when keyPressed finds enableAllItemsCheat set. For example,
      // '*','2','4','*','1','2','#' leaves action CMA_ADD, value 12 and execute set. An unexpected
      // key falls through to the reset below and is not rescanned, so '*','*' does not restart the
      // sequence.
      switch(cheatCommandState)
      {
         case CMS_WAITING_FOR_START:
            if (keyCode == Canvas.KEY_STAR)       
            {
               executeCheatCommand = false;
               // The value starts negative so that the first digit replaces it.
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
               // Once the value passes 10000, the next digit aborts the whole sequence instead of
               // growing it. The largest value reachable is 10000*10+9.
               if (cheatCommandItemValue < 0)
                  cheatCommandItemValue = 0;
               if (cheatCommandItemValue > 10000)
                  break;
               
               cheatCommandItemValue = (cheatCommandItemValue*10);
               cheatCommandItemValue += keyCode - Canvas.KEY_NUM0;
               return;
            }
            else if (keyCode == Canvas.KEY_POUND)       
            {
               // '#' arms execution and then falls through to the reset, so the next sequence
               // starts clean while the armed command waits.
               executeCheatCommand = true;
            }
            break;
      }
      cheatCommandState = CMS_WAITING_FOR_START;
   }

// Cheat commands, key input, save data, the intro sequence and the language string tables.
	

	final String[] demoMainMenuTitle = {"FREE TRIAL", "D\u00c9MO GRATUITE", "POVA GRATUITA", "FREIE TESTVERSION",
			"DEMO GRATIS", "DEMO GR\u00c1TIS"};
	/**
	 * Virtual screen height in the same units as the 65536 width. With the 240x297 build area it
	 * is 297*65536/240 = 81100.
	 */
	static int V_H;
	/**
	 * Story progress bits, saved with the game. Event 7 sets bit 0.
	 */
	static int gameState;
	static int eventsComplete;
	static int bossDead;
	/**
	 * Whole seconds of play. It is saved, and loading uses it to backdate gameStartTime.
	 */
	static int gameTimeSeconds;

	/**
	 * Item numbers map to the ranges Menu_BuildBuyList uses: below 25 is type 5, 25 to 83 type 6,
	 * 84 to 108 type 7 and 109 to 128 type 8. Any other number does nothing. CMA_ADD (0) adds and
	 * any other action removes.
	 */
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
			// Cleared so each armed command runs only once.
			executeCheatCommand = false;
		}
	}
	/**
	 * Runs on the event thread. It only ORs bits into currentKeyMap and records rawKey, and
	 * Game_Update samples them later.
	 */
	public void keyPressed(int keyCode)
	{
		if(enableAllItemsCheat){
			updateCheatCommands(keyCode);
		}
		// Key code -11 only sets theApp.pendingRedraw and then goes through the normal
		// translation.
		if(keyCode==-11)
			theApp.pendingRedraw = true;
		rawKey=keyCode;
		keyCode=translateKey( keyCode );
		// OR, so several held keys combine.
		currentKeyMap|=keyCode;
		
		// Remember soft key presses for a short time
		if( keyCode == KEY_SOFT1 ){
			leftSoftKeyPressExpireTime 	 = System.currentTimeMillis() + softKeyPressDuration; 
		}else if( keyCode == KEY_SOFT2 ){
			rightSoftKeyPressExpireTime = System.currentTimeMillis() + softKeyPressDuration;				
		}
	}
	
	public void keyReleased(int keyCode)
	{
		// rawKey is cleared only if the released key is the one last pressed, so releasing an
		// older key leaves the newer rawKey in place.
		if(rawKey==keyCode)rawKey=0;
		keyCode=translateKey( keyCode );
		// Clears every bit the released key translates to, including its digit bit.
		currentKeyMap&=(~keyCode);	
	}
	
	//Serialise data to and from fileString
	int convertByteArrayToString(byte[] array, int start) 
	{	
		// Record layout: one length byte, then that many bytes of text. The length byte is signed,
		// so it must stay below 128. Returns the index just past the text.
		int i=0;
		//get length of string array
		int length=array[start++];
		byte[] tempArray=new byte[length];
		for(i=0;i<length;i++)
		{
			//copy the byte to the byte array
			tempArray[i]=array[start++];
		}
		// Bytes are turned into text with the platform's default encoding.
		fileString = new String(tempArray);
		return start;                //return next start value
	}
	
	/**
	 * Writes four bytes, most significant first. 0x01020304 becomes 01 02 03 04, and the result is
	 * start + 4.
	 */
	int convertIntToByteArray(int number, byte[] array, int start) 
	{	
		array[start++]=(byte)(number>>24&0xff);
		array[start++]=(byte)(number>>16&0xff);
		array[start++]=(byte)(number>>8&0xff);
		array[start++]=(byte)(number    &0xff);
		return start;	
	}	
	
	int convertByteArrayToInt(byte[] array, int start) 
	{
		// Reads four bytes, most significant first. Bytes FF FF FF FE give -2, because the top
		// byte shifted left 24 sets the sign bit.
		int number=0;
		//mask start to 16 bit boundary
		start=start&0xffff;
		//read in data from byte array
		number|=(array[start++]&0xff)<<24;	
		// The shifted bytes occupy separate bit ranges, so + gives the same result as |.
		number+=(array[start++]&0xff)<<16;
		number+=(array[start++]&0xff)<<8;
		number+=(array[start++]&0xff);
		
		return number;
	}		
	

	//save game

     //store string for serialising 
	boolean gameSave( int justoptions )
	{
		// Counts failed read-backs in the retry loop below.
		int count=0;
		int c=0;		
		byte[] array = new byte[SAVE_GAME_SIZE];
		
		// The existing record is read first, so fields a mode does not write keep their stored
		// values. An options save leaves the game data untouched.
		theApp.fileLoad(array);//Load in array so the existing data is kept
		
		// Music volume is written in every mode.
		array[MUSIC_VOLUME_OFFSET] = musicVolume;
		
		if(justoptions != SAVE_FULL_GAME){
			// Options and delete saves also write vibration. Only the delete mode clears the
			// marker and gameSaved; a full save keeps the vibration byte that was loaded.
			array[VIBRATION_OFFSET] = vibrate;
			if(justoptions==SAVE_DELETE_GAME){
				array[GAME_SAVED_OFFSET] = 0;
				gameSaved = false;					
			}

		}else{
			array[GAME_SAVED_OFFSET] = GAME_SAVED;
			
			// Game data starts after the four-byte header.
			c+=SAVE_HEADER_SIZE;
			
			
			// Twenty-one ints follow, four bytes each, ending at offset 88. gameLoad reads exactly
			// this sequence, so any change must be made in both places.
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
			
			// Area and stage take four bytes each here even though they are bytes in memory.
			c=	convertIntToByteArray(  areaNumber				, array , c ); 	
			c=	convertIntToByteArray(  stageNumber				, array , c ); 		
			c=	convertIntToByteArray(  gameTimeSeconds	 		, array , c ); 	
			
			// Then eight short arrays at two bytes per entry, the areasVisited ints at four bytes
			// each, and one byte per pickup item. All of it must fit in SAVE_GAME_SIZE bytes.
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
		// Each pass writes, wipes the buffer and reads it back. The read-back only checks that
		// fileLoad succeeds; its bytes are not compared with what was written.
		do 
		{
			// Save, then read back to check the data was written
			saveRestoreSuccess=theApp.fileSave(array);
			theApp.clearBytes(array);
			
		}while ( (!theApp.fileLoad(array)) && count++ < LOAD_RETRY);
		
		// After eleven failed read-backs count is 11, and a read-back that first succeeds on the
		// eleventh attempt leaves count at 10. Both count as failure, and gameSaved is reset.
		if(count>=LOAD_RETRY)
		{
			gameSaved=false;
			return false;
		}
		
		array = null;
		// Returns the result of the last fileSave call.
		return saveRestoreSuccess;
	}
	
	boolean gameLoad(boolean justoptions)
	{ //main load game		
		// Read retries. Reaching LOAD_RETRY means the store could not be read.
		int count=0;
		int c =0;		
		
		byte[] array = new byte[SAVE_GAME_SIZE];
		while(!theApp.fileLoad(array)&&count<LOAD_RETRY)count++;
		if(count==LOAD_RETRY)
		{
			return false;
		}

		// Only ever sets gameSaved to true; a missing marker leaves the current value alone.
		if( array[c] == GAME_SAVED ){
			gameSaved = true;
		}
		
		if(justoptions){
			// The options path reads just bytes 1 and 3 and leaves the game fields alone.
			musicVolume = array[c+MUSIC_VOLUME_OFFSET];
			vibrate = array[c+VIBRATION_OFFSET];
		}else{
			array[c] = GAME_SAVED;
			c+=SAVE_HEADER_SIZE;
			
		
			// Reads the same 21 ints, in the same order, that gameSave writes.
			gameState = 			convertByteArrayToInt(  array , c ); 	 
			c+=4;
			eventsComplete = 		convertByteArrayToInt(  array , c ); 	 
			c+=4;
			bossDead = 				convertByteArrayToInt(  array , c ); 	 
			c+=4;
			
			ai.playerMapStartX = 	convertByteArrayToInt(  array , c ); 	
			// The position is also set from the start cell shifted left 8, so a stored 10 gives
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
			
			// The cast keeps only the low byte of the stored int.
			areaNumber = 			(byte)convertByteArrayToInt(  array , c );
			c+=4;
			stageNumber = 			(byte)convertByteArrayToInt(  array , c ); 
			c+=4;
			
			gameTimeSeconds = 		convertByteArrayToInt(  array , c );
			c+=4;
			
			// Arrays are filled in place, so the AI and map arrays must already exist with the
			// lengths used when saving.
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
		// Two bytes per entry, high byte first. 0x1234 is written as 12 34 and the index advances
		// by two per entry.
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
	int 	convertByteArrayToShortArray( short[] number, byte[] array, int start) 
	{	
		int i=0;
		//mask start to 16 bit boundary
		start=start&65535; 
		// Rebuilds each short from two bytes. Bytes FF 00 give -256 (0xFF00) and bytes 00 FF give
		// 255, so the empty marker 255 round-trips.
		for(i=0;i<number.length;i++)
		{
			//upper byte first
			number[i]=(short)(array[start++]&255);
			number[i]=(short)(number[i]<<8);
			
			//get the lower byte is last
			number[i]+=(array[start++]&255);						
		}
		return start;	
	}	
	int convertByteArrayToIntArray(  int[] number, byte[] array, int start) 
	{	
		int i=0;
		
		//mask start to 16 bit boundary
		start=start&65535; 
		
		// Four bytes per entry, most significant first, matching convertIntArrayToByteArray.
		for(i=0;i<number.length;i++)
		{
			number[i]=   (array[start++]&255)<<24; 
			number[i]+= (array[start++]&255)<<16; 
			
			number[i]+=(array[start++]&255)<<8;
			number[i]+=(array[start++]&255);						
		}
		return start;	
	}
	
	
	void Intro_InitClass(SorrowMIDlet app)
	{
		theApp = app;
	}
	boolean Intro_Open(boolean endgame)
	{
		theApp.addResourceDirectory("");
		// A normal intro starts at screen 1. The end game starts at 0, the ending screen, and then
		// runs the rest of the sequence.
		CurrentImage=1;
		if(endgame)CurrentImage=0;
		time=0;
		introSprite=0;
		// Clearing the loaded name makes the first Intro_Update load the screen image.
		currentintrostr="";
		return true;
	}
	boolean Intro_Close()
	{
		// Audio is stopped when leaving the intro.
		theApp.Audio_Close();
		return true;
	}

	boolean Intro_Update()
	{
		// True when a new raw key skipped the current screen in this update.
		boolean key=false;
		// Only screens 0 and 3 accept a key. Screens 1 and 2 ignore input and run on time alone.
		if( debounceRawKey != 0  && CurrentImage!=1 && CurrentImage!=2 )
		{
			// Adding 2000 pushes time past the threshold below; time already holds at least one
			// DELTA_TIME.
			time+=2000;
			theApp.startSFX(0);
			key=true;
			// Marks every key bit as newly pressed for the rest of this update.
			debounceKeyMap=-1;	
		}
		// Screens 1 and 2 advance after 35 updates, since 35*58 = 2030 > 2000. Screens 0 and 3
		// advance only when a key set key.
		if(time>2000)
		{
			if( CurrentImage<3 && CurrentImage > 0 || key)
			{
				CurrentImage++;
				Renderer_SetScreenOff();
				// The old screen image is dropped and garbage is collected before the next one
				// loads.
				RFM_IUnload(introSprite, true);
			}
			time=0;
			// Screen 4 ends the sequence and switches to the front end.
			if(CurrentImage>=4)
				Game_SetState( eGameState_Frontend );
		}
		String introstr;
		// Screens 0 and 3 use image "t", screen 1 uses "k" and screen 2 uses "c".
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
		
		// An image is loaded only when the wanted name differs from the last one loaded.
		if(introstr.compareTo(currentintrostr)!=0)
		{
			introSprite = Intro_LoadScreen(introstr);
			// A failed load returns slot 0, and the sequence moves to the next screen number
			// instead of remembering the name.
			if(introSprite==0)
				CurrentImage++;
			else
				currentintrostr=introstr;
		}
		return true;
	}
	
	boolean Intro_Render()
	{
		// Nothing is drawn once the screen number reaches 4.
		if(CurrentImage<4)
		{
			// Centres the image vertically. With V_H 81100 and an image 20000 units tall, y is
			// 40550 - 10000 = 30550.
			int y=(V_H>>1)-(Renderer_GetSpriteHeightVirtual(introSprite)>>1);
			int col;
			// Screen 1 has a white background and every other screen black.
			if( CurrentImage == 1 )
				col=0xffffff;
			else
				col=0;
			// The title image is raised 9000 units to leave room for the text below it.
			if(CurrentImage==3)
				y-=9000;
			Renderer_FillRectVirtual(0, 0, 65536, V_H, col);
			// 32768 is half the virtual width, so the image is centred horizontally.
			Renderer_DrawBmpVirtual(introSprite, 32768-(Renderer_GetSpriteWidthVirtual(introSprite)>>1), y);
			if( CurrentImage==3 )
			{	
				if (SorrowMIDlet.gluDemoEnabled)
					Renderer_DrawTextVirtual(demoMainMenuTitle[language], 0, 2, 0xffffff, 0, Renderer_GetFontHeightVirtual(0)>>1);
				Renderer_DrawTextMultipleVirtual("(c)2008 Example Studio" , 1, 1, 0xffffff, 0, V_H-(Renderer_GetFontHeightVirtual(1)<<2),0);		
				Renderer_DrawTextVirtual(Menu_GetResourceString(TEXT_PRESS_ANY_BUTTON), 32, 1, 0xffffff, 0, 64000);				
			}
			else if(CurrentImage==0)
			{
				Renderer_DrawTextVirtual(Menu_GetResourceString(TEXT_THE_END), 0, 1, 0xffffff, 0, 7000);
				Renderer_DrawTextVirtual(Menu_GetResourceString(TEXT_PRESS_ANY_BUTTON), 33, 9, 0xffffff, 0, 0);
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
		int sizeAndCount;
		// Two files are loaded for the language: the game strings and, with "v" appended, the
		// event strings.
		String lang = languageStrings[language];
		
		// The old tables are dropped and collected first, so two languages' text is never held at
		// once.
		gameStrings = null;
		eventStrings = null;

		theApp.garbageCollect();
		
		// upper 16 bits hold the text size, lower 16 bits the string count
		sizeAndCount = Game_LoadStringArray(lang, null, null, true);
		int size = sizeAndCount>>16;
		int num = sizeAndCount&0xffff;
		
		// One more index than strings, for the end marker.
		gameStringIndexes = new short[num+1];
		// The byte count is the upper bound on characters stored, since each stored char comes
		// from one file byte.
		gameStrings = new char[size];
		
		Game_LoadStringArray(lang, gameStringIndexes, gameStrings, false);
		
		sizeAndCount = Game_LoadStringArray(lang+"v", null, null, true);
		size = sizeAndCount>>16;
		num = sizeAndCount&0xffff;
		
		eventStringIndexes = new short[num+1];
		eventStrings = new char[size];
		
		Game_LoadStringArray(lang+"v", eventStringIndexes, eventStrings, false);
	}
	
	int Game_LoadStringArray(String filename, short[] indexes, char[] str, boolean justGetNumber) 
	{
		// The text is read into the MIDlet's shared raw buffer, so its old contents are
		// overwritten.
		byte[] data = SorrowMIDlet.rawBuffer;
		int numStrings=0;
		int i=0, index=0, j=0, end=0, charindex=0;
		
		
		theApp.addResourceDirectory("");
		
		filename+=".txt";
		
		int size=theApp.fileLoad("te", filename, data,  false,  0, 0);
		
		// The string at index 0 is counted first, then one more for each further string
		// Game_FindNextWord finds, until it returns -1.
		do
		{
			numStrings++;
			index = Game_FindNextWord(data, index);
		}while( index != -1);
		
		if( !justGetNumber ) 
		{
			charindex=index=0;
			
			// Second pass: for each string, record where its chars start, then copy from its first
			// byte to the byte before its carriage return.
			for(i=0;i<numStrings;i++)
			{
				indexes[i]=(short)charindex;
				end = Game_FindEndOfCurrentWord(data, index);
				if( end == -1 )
					break;
				for( j = index; j<=end; j++ )
				{
					// Bytes are cast straight to char, so bytes above 127 become 0xFF80..0xFFFF.
					// The drawing code masks with 0xff to get the byte back.
					str[charindex++]=(char)data[j];
				}

				index = Game_FindNextWord(data, index);
			}
			// End marker. It follows the last copied string even when the loop broke early.
			indexes[i]=(short)charindex;
		}	
		theApp.garbageCollect();	
		
		// Packs the byte count from fileLoad into the high 16 bits and adds the string count.
		return numStrings+(size<<16);
	}
	
	/**
	 * Returns the position of the first byte above 32, other than 0xFF, after the current line's
	 * carriage return. Line feeds, spaces and blank lines are skipped. It returns -1 when the
	 * current line has no carriage return or no such byte follows before the end of the whole
	 * buffer.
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
	

    /**
     * Inventory list for the open shop, 100 entries with 255 meaning empty. It is built by
     * Menu_SetupShopMenu and released by Menu_Close.
     */
    short[] sellList;

    String[] warptext = {"PRESS 5/OK TO WARP", "T\u00c9L\u00c9PORTE AVEC 5", "5: TELETRASP.", "5 = WARP",
            "5 PARA DESPLAZ", "5 PARA TRANSP."};
    /**
     * Labels for the stats screen's experience rows, indexed by language.
     */
    String[] exptext = {"EXP", "EXP", "Esp", "Erp", "Exp", "Exp"};
    String[] nexttext = {"NEXT", "SUIV.", "Succ.", "N\u00e4chst", "Sig.", "Sig."};

    void Menu_initClass(SorrowMIDlet app) {
        theApp = app;
    }

    boolean Menu_Open() {
        // -1 means no menu. Nothing is set up until Menu_SetMenu names one.
        this.currentMenu = -1;
        this.nextMenu = -1;
        // Clears every return link, so the first menu opened is a top-level menu that closes on
        // back.
        for (int c = 0; c < Menu_Max; c++) {
            this.prevMenu[c] = -1;
        }
        FE_ResetMenu();
        this.currentItem = 0;
        theApp.addResourceDirectory("");
        this.menuBackground = MENU_BACKGROUND_NULL;
        // Keys are cleared so the press that opened the menu does not also act in it.
        KeyMan_Open();
        return true;
    }

    void Menu_SetMenu(int newMenu) {
        this.nextMenu = newMenu;
    }

    boolean Menu_Close() {
        this.forceGoBack = false;
        this.menuBackground = MENU_BACKGROUND_NULL;
        Renderer_SetScreenOff();
        Menu_UnloadBackground();
        this.currentMenu = -1;
        this.nextMenu = -1;
        // The shop's working inventory is released with the menu.
        this.sellList = null;
        return true;
    }

    /**
     * Order of work: back handling, pointer movement, the current menu's update, refreshing list
     * names, and then setup of a new menu if one was chosen. Returns false only when back is taken
     * at a top-level menu, after closing it; in game this returns play to normal.
     */
    boolean Menu_Update() {
        boolean goBack = false;
        // Back key (or a forced back) returns to the previous menu, closing the menus at the top level
        if (((this.debounceKeyMap & KEY_SOFT2) != 0 && !this.disableBack || this.forceGoBack) && this.Menu_Strings[eMenu_SoftKeyRight] != null
                && this.Menu_Strings[eMenu_SoftKeyRight].compareTo("") != 0) {
            this.forceGoBack = false;
            // A -1 return link means this menu was opened first, so back closes the menus.
            if (this.prevMenu[this.currentMenu] == -1) {
                Menu_Close();
                return false;
            }
            // Back follows the current menu's return link and clears it. goBack then stops the
            // change below from recording the current menu as the target's return link, which
            // would make a loop.
            this.nextMenu = this.prevMenu[this.currentMenu];
            this.prevMenu[this.currentMenu] = -1;
            goBack = true;
        }
        // Update functions set disableBack during this call to block back on the next one. The
        // main menu sets it every update, so back never acts there.
        this.disableBack = false;
        // Moves the pointer before the menu update so the update sees the new position.
        Menu_SelectCurrentItem();
        if (this.currentMenu == Menu_Title || this.currentMenu == Menu_Main) {
            Menu_UpdateMainMenu();
        }
        if (this.currentMenu == Menu_Quit) {
            Menu_UpdateQuitMenu();
        }
        if (this.currentMenu == Menu_Language) {
            Menu_UpdateLanguageMenu();
        }
        if (this.currentMenu == Menu_StartGame) {
            Menu_UpdateStartGameMenu();
        }
        if (this.currentMenu == Menu_StartTrial) {
            Menu_UpdateStartTrialMenu();
        }
        if (this.currentMenu == Menu_TrialOver) {
            Menu_UpdateTrialOverMenu();
        }
        if (this.currentMenu == Menu_GetMoreGames1) {
            Menu_UpdateGetMoreGamesMenu();
        }
        if (this.currentMenu == Menu_GetMoreGames2) {
            Menu_UpdateGetMoreGamesMenu();
        }
        if (this.currentMenu == Menu_GetGame1) {
            Menu_UpdateGetGameMenu();
        }
        if (this.currentMenu == Menu_GetGame2) {
            Menu_UpdateGetGameMenu();
        }
        if (this.currentMenu == Menu_Sound) {
            Menu_UpdateSoundMenu();
        }
        if (this.currentMenu == Menu_GameOver) {
            Menu_UpdateGOMenu();
        }
        if (this.currentMenu == Menu_RUSure || this.currentMenu == Menu_BackToMainMenu) {
            Menu_UpdateRUSureMenu();
        }
        if (this.currentMenu == Menu_Stats) {
            Menu_UpdateStatsMenu();
        }
        if (this.currentMenu == Menu_About || this.currentMenu == Menu_About1 || this.currentMenu == Menu_About2 || this.currentMenu == Menu_About3) {
            Menu_UpdateAboutMenu();
        }
        // Menus 32 to 36 are the help pages and share one update.
        if (this.currentMenu >= Menu_Help) {
            Menu_UpdateHelpMenu();
        }
        if (this.currentMenu == Menu_Config) {
            Menu_UpdateConfigMenu();
        }
        if (this.currentMenu == Menu_Map || this.currentMenu == Menu_Warp) {
            Menu_UpdateMapMenu();
        }
        if (this.currentMenu == Menu_Soul) {
            Menu_UpdateSoulMenu();
        }
        if (this.currentMenu == Menu_Equip) {
            Menu_UpdateEquipMenu();
        }
        if (this.currentMenu == Menu_Shop) {
            Menu_UpdateShopMenu();
        }
        if (this.currentMenu == Menu_Item) {
            Menu_UpdateItemMenu();
        }
        if (this.currentMenu == Menu_Ability) {
            Menu_UpdateAbilityMenu();
        }
        // List names and descriptions are rebuilt every update, so scrolling and inventory changes
        // show at once.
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
            if (!goBack) {
                // Records where back should return, unless this change is itself a back step.
                this.prevMenu[this.nextMenu] = this.currentMenu;
            }
            this.currentMenu = this.nextMenu;
            Menu_UnloadBackground();
            this.menuPositionGroup1 = -1;
            this.menuPositionGroup2 = -1;
            if (this.currentMenu == Menu_Title || this.currentMenu == Menu_Main) {
                Menu_SetupMainMenu();
            }
            if (this.currentMenu == Menu_Quit) {
                Menu_SetupQuitMenu();
            }
            if (this.currentMenu == Menu_Language) {
                Menu_SetupLanguageMenu();
            }
            if (this.currentMenu == Menu_StartGame) {
                Menu_SetupStartGameMenu();
            }
            if (this.currentMenu == Menu_StartTrial) {
                Menu_SetupStartTrialMenu();
            }
            if (this.currentMenu == Menu_TrialOver) {
                Menu_SetupTrialOverMenu();
            }
            if (this.currentMenu == Menu_GetMoreGames1) {
                Menu_SetupGetMoreGamesMenu();
            }
            if (this.currentMenu == Menu_GetMoreGames2) {
                Menu_SetupGetMoreGamesMenu();
            }
            if (this.currentMenu == Menu_GetGame1) {
                Menu_SetupGetGameMenu();
            }
            if (this.currentMenu == Menu_GetGame2) {
                Menu_SetupGetGameMenu();
            }
            if (this.currentMenu == Menu_Sound) {
                Menu_SetupSoundMenu();
            }
            if (this.currentMenu == Menu_GameOver) {
                Menu_SetupGOMenu();
            }
            if (this.currentMenu == Menu_RUSure || this.currentMenu == Menu_BackToMainMenu) {
                Menu_SetupRUSureMenu();
            }
            if (this.currentMenu == Menu_Stats) {
                Menu_SetupStatsMenu();
            }
            if (this.currentMenu == Menu_About || this.currentMenu == Menu_About1 || this.currentMenu == Menu_About2 || this.currentMenu == Menu_About3) {
                Menu_SetupAboutMenu();
            }
            if (this.currentMenu >= Menu_Help) {
                Menu_SetupHelpMenu();
            }
            if (this.currentMenu == Menu_Config) {
                Menu_SetupConfigMenu();
            }
            if (this.currentMenu == Menu_Map || this.currentMenu == Menu_Warp) {
                Menu_SetupMapMenu();
            }
            if (this.currentMenu == Menu_Soul) {
                Menu_SetupSoulMenu();
            }
            if (this.currentMenu == Menu_Equip) {
                Menu_SetupEquipMenu();
            }
            if (this.currentMenu == Menu_Shop) {
                Menu_SetupShopMenu();
            }
            if (this.currentMenu == Menu_Item) {
                Menu_SetupItemMenu();
            }
            if (this.currentMenu == Menu_Ability) {
                Menu_SetupAbilityMenu();
            }
            // A new menu starts in the first group. Positions not preset by setup, such as the
            // start menu placing the pointer on LOAD GAME, default to each group's first slot.
            this.currentMenuGroup = 0;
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

    /**
     * Command streams for Renderer_DrawSequence, in 176-wide coordinates, that draw the menu
     * backgrounds.
     */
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
    /**
     * Menu_BuildBuyList uses this floor, as the literal 20000, when choosing which random items to
     * offer.
     */
    static final int MINIMUM_GOLD = 20000;
    static final int SHOP_PLAYERGOLD_X = 1000;
    static final int SHOP_PLAYERGOLD_Y = 26500;
    /**
     * Sell prices are divided by this, as the literal 4, in Menu_UpdateShopMenu.
     */
    static final int SELL_DIVIDER = 4;
    boolean drawUpArrow;
    boolean drawDownArrow;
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
    /**
     * More Menu_flags bits. 0x20000 marks an image item that FE_SetDimensions measures as a
     * sprite. 0x40000 keeps a slot out of selection in Menu_GetGroups. 0x80000 puts a slot in
     * group 2. 0x100000 adds half a row after the slot in Menu_SetYCoords. 0x200000 wraps text
     * over several lines.
     */
    static final int IIF_FONT_SMALL = 1;
    static final int IIF_FONT_MEDIUM = 4;
    static final int IIF_IMAGE = 131072;
    static final int IIF_NONSELECTABLE = 262144;
    static final int IIF_GROUP2 = 524288;
    static final int IIF_LEAVEAGAP = 1048576;
    static final int IIF_MULTIPLE = 2097152;
    /**
     * Menu ids. They index prevMenu and are compared to currentMenu; Menu_Help and all higher
     * values up to 36 are help pages.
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
    static final int Menu_Max = 37;
    static final int lastHelpMenu = 36;
    /**
     * Slot numbers in the shared Menu_* arrays. Slots 0 to 27 are items, 28 is the price, 29 the
     * title, 30 the description, and 31 and 32 the soft keys, making 33 in all.
     */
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
    static final int eMenu_Max = 33;
    /**
     * These equal the absolute slot of each entry in the equipment and shop left columns, as
     * compared against menuPositionGroup1.
     */
    static final int MENU_WEAPON_INDEX = 1;
    static final int MENU_EQUIP_INDEX = 2;
    static final int BUY_LIST_INDEX = 1;
    static final int SELL_LIST_INDEX = 2;
    static final int MENU_ACCESSORY_INDEX = 3;
    /**
     * Set by the soul menu setup.
     */
    int menuSpriteX;
    int menuSpriteY;
    /**
     * Filled by Menu_GetGroups. An empty group is left at MAX_VALUE for its minimum and MIN_VALUE
     * for its maximum.
     */
    int minMenuGroup1;
    int maxMenuGroup1;
    int minMenuGroup2;
    int maxMenuGroup2;
    /**
     * 0 while the pointer is in the left or main column, 1 while it is in the scrolling list of
     * group 2.
     */
    int currentMenuGroup;
    /**
     * Absolute slot numbers, not offsets within the group.
     */
    int menuPositionGroup1;
    int menuPositionGroup2;
    /**
     * Scroll offset: the list entry shown in the first group-2 slot.
     */
    int menuListPosition;
    /**
     * Entries keep the object number in the low byte and the count in the high byte, and 255 marks
     * an empty entry. It points at live AI or shop arrays, so changes made through it change those
     * arrays.
     */
    short[] menuListPointer;
    static final int MenuFontSize = 4;
    static final int SoftKeyFontSize = 4;
    /**
     * When set, the next Menu_Update acts as if back was pressed, as long as the right soft key
     * has a label.
     */
    boolean forceGoBack = false;
    /**
     * Set from the highlighted list entry. 255 means an empty entry.
     */
    int objectNumberSelected;
    int objectSelectedPrice;
    int objectSelectedType;
    /**
     * Attribute totals the player would have after the highlighted change, compared with
     * AI.playerTotalAttr to choose colours.
     */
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
    /**
     * Return link for each menu. Entry m holds the menu that opened m, or -1.
     */
    int[] prevMenu = new int[Menu_Max];
    boolean disableBack;
    int currentMenu;
    int previousMenu;
    int currentItem;
    int HelpAboutPage;
    int HelpAboutStatus;
    boolean QuitReturnTo;
    /**
     * Image slot of the menu image "m". 0 means none is loaded.
     */
    int menuImage;
    /**
     * Picks which draw list Menu_RenderBackground plays over the menu image.
     */
    int menuBackground;
    static final int MENU_BACKGROUND_STATS = 0;
    static final int MENU_BACKGROUND_ITEM = 1;
    static final int MENU_BACKGROUND_OPTIONS = 2;
    static final int MENU_BACKGROUND_EVENT = 3;
    static final int MENU_BACKGROUND_SOUL = 4;
    static final int MENU_BACKGROUND_NULL = 5;
    /**
     * False on text-only pages, where Render_Menu draws no selection pointer.
     */
    boolean pointerOn;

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
            cPos = text[stopPos++] & 255;
        } while (stopPos < len && cPos != 13);
        if (stopPos >= len) {
            return -1;
        }
        return stopPos - 2;
    }

// Menu setup and update logic, the demo trial timer, menu layout helpers
// and the soft key table.





  // menu state control

  
  // First group of menu items
  
    
  // Textual menu generation data
  
  /*
  Align bits for FE_AlignMenu:
  0x01 left aligned
  0x02 right aligned
  0x04 centred hotizontally
  0x10 bottom aligned
  0x20 centred vertically
  0x40 bottom aligned, raised by 4/3 of the font height
  0x80 x is center
  */

  
  // menu option control
  // pointer

  static int virtualBorder;
  /**
   * Pixel height of the clip area, set by Renderer_SetVars.
   */
  int R_ClipH;
  
  final String demoGetMoreGamesInfoString2[] = {"Just click on the homepage icon in your phone's main menu, or use your phone browser and enter the address!" ,
                                                       "Il vous suffit de cliquer sur l'icône page d'accueil ou d'utiliser l'explorateur de votre téléphone et d'entrer l'adresse.",
                                                       "Fai clic sull'icona delle homepage nel menu principale del tuo telefono o usa il browser del tuo telefono e inserisci l'indirizzo!",
                                                       "Klicken Sie einfach auf das Homepage-Icon im Hauptmenü Ihres Mobiltelefons oder verwenden Sie Ihren Telefonbrowser und geben die Adresse ein!",
                                                       "Haz clic en el icono de inicio del menú principal de tu teléfono o utiliza el navegador del teléfono y escribe la dirección del portal.",
                                                       "Basta clicares no ícone na página inicial do menu principal do teu telemóvel ou utilizares o navegador do equipamento e inserires o endereço!"};
                                                         
  final String demoSecondsRemainingString[] = {"seconds remaining" , "seconde(s) restante(s)" , "secondi rimasti", "Sekunden übrig","segundos","segundos"};                                                         
  
/**
 * Set when SLEEP is chosen on the stats menu. The confirm menu then saves and ends the session
 * instead of returning to the main menu.
 */
boolean playerSleeping;

  // trial timer data
  long trialTimerLastUpdateTime;

  
  
    void Menu_SetupMainMenu() 
    {
      // Five base entries, plus one for the demo browser link and one for the upsell entry. The
      // count is only used to centre the list vertically.
      int itemCount = 5;
      
      if (SorrowMIDlet.gluDemoEnabled && SorrowMIDlet.gluDemoBrowser)
        itemCount++;
      
      if (SorrowMIDlet.gluUpsellEnabled)
        itemCount++;
        
      Menu_SetupGenericMenu(2, itemCount);
      // Each optional entry shifts the fixed entries down one slot, so the slot walk in
      // Menu_UpdateMainMenu must skip the same optional slots.
      int menuOffset = 0;
      
      if (SorrowMIDlet.gluDemoEnabled) {
        Menu_Strings[0] = demoGetTheGameString[language];
        menuOffset++;
      }

      if (SorrowMIDlet.gluDemoEnabled)
        Menu_Strings[0 + menuOffset] = demoStartTrialString[language];
      else
        Menu_Strings[0 + menuOffset] = Menu_GetResourceString(TEXT_START_GAME);

      if (SorrowMIDlet.gluUpsellEnabled) {
        menuOffset++;
        Menu_Strings[0 + menuOffset] = demoGetMoreGamesString[language];
      }

      Menu_Strings[1 + menuOffset] = Menu_GetResourceString(TEXT_OPTIONS);
      Menu_Strings[2 + menuOffset] = Menu_GetResourceString(TEXT_HELP);
      Menu_Strings[3 + menuOffset] = Menu_GetResourceString(TEXT_ABOUT);
      Menu_Strings[4 + menuOffset] = Menu_GetResourceString(TEXT_QUIT_GAME);
      
      if (SorrowMIDlet.gluDemoEnabled)
        Menu_SetupTitle(demoMainMenuTitle[language]);
      else
        Menu_SetupTitle(Menu_GetResourceString(TEXT_MAIN_MENU));

      // 0x30000 gives SELECT on the left and an empty right label, and an empty right label
      // disables back in Menu_Update.
      Menu_SetupSoftKeys(196608);
      disableBack=true;
    } 
    
    void Menu_SetupQuitMenu() 
    {
      // The title takes slot 29 and NO and YES fill slots 1 and 2, so the first selectable slot is
      // NO.
      Menu_SetupGenericMenu(2,2);
      Menu_SetupTitle(Menu_GetResourceString(TEXT_QUIT_GAME));
      Menu_Strings[1] = Menu_GetResourceString(TEXT_NO);
      Menu_Strings[2] = Menu_GetResourceString(TEXT_YES);
    }   
    
    
    
    void Menu_SetupLanguageMenu()
    {
      // Slots 0 to 5 equal the language indices, so Menu_UpdateLanguageMenu can use the pointer
      // position as the language.
      Menu_SetupGenericMenu(2,6);
      Menu_Strings[0] = "ENGLISH";   
      Menu_Strings[1] = "FRANÇAIS";
      Menu_Strings[2] = "ITALIANO";
      Menu_Strings[3] = "DEUTSCH";
      Menu_Strings[4] = "ESPAÑOL";
      Menu_Strings[5] = "PORTUGUÊS";
      Menu_SetupTitle("");
    }

    void Menu_SetupStartGameMenu() 
    {
      // Entering the start menu resets the location so a new game begins at area 0, stage 0.
      areaNumber=0;
      stageNumber=0;
      Menu_SetupGenericMenu(2,2);
       Menu_Strings[0] = Menu_GetResourceString(TEXT_NEW_GAME);
      if (gameSaved)
      {
        Menu_Strings[1] = Menu_GetResourceString(TEXT_LOAD_GAME);
        // With a save present the pointer starts on LOAD GAME.
        menuPositionGroup1=1;
      }
      Menu_SetupTitle(Menu_GetResourceString(TEXT_START_GAME));
      
      // In the demo, back from here goes to menu 1, the main menu.
      if (SorrowMIDlet.gluDemoEnabled)
        prevMenu[currentMenu]=1;
    } 
    

 
    void Menu_SetupStartTrialMenu()
    {
          areaNumber=0;
          stageNumber=0;
          Menu_SetupGenericMenu(2,8);
          Menu_SetupTitle(" ");
          // Colons in the text become line breaks in createSplitStrings, and each extra colon
          // gives an empty half-height line.
          Menu_Strings[0] = new StringBuffer().append("Castlevania:Aria of Sorrow::::").
                                               append(demoMainMenuTitle[language]).append("::::90::").
                                               append(demoSecondsRemainingString[language]).toString();
          // 0x240104 marks the text as non-selectable multi-line text in font 0.
          Menu_SetAllFlagsInMenu(2359556);
          // 0x50006 gives START on the left and EXIT on the right.
          Menu_SetupSoftKeys(327686);
          
          pointerOn = false;
          
    }

    void Menu_SetupTrialOverMenu()
    {
        Menu_SetupGenericMenu(2,8);
        Menu_SetupTitle(" ");
        Menu_Strings[0] = new StringBuffer().append("Castlevania:Aria of Sorrow::").
                                             append(demoTrialOverString[language]).append("::").
                                             append(demoGetTheGameString[language]).append("::").
                                             append(demoDownloadFullGameNowString[language]).toString();
        Menu_SetAllFlagsInMenu(2359556);
        // 0x70008 gives GET IT on the left and MENU on the right.
        Menu_SetupSoftKeys(458760);
        pointerOn = false;
        if (SorrowMIDlet.gluDemoEnabled)
          prevMenu[currentMenu]=1;
    }


 
         
    void Menu_SetupGetMoreGamesMenu()
    {
        Menu_SetupGenericMenu(2,4);
          
        Menu_SetAllFlagsInMenu(2359556);

        // Menu 21 is the first information page, with NEXT and BACK (0x20004). The second page,
        // 22, has OK and BACK (0x10004).
        if (currentMenu==21)
        {
          Menu_Strings[0] = demoGetMoreGamesInfoString1[language];
          Menu_SetupSoftKeys(131076);  
        }
        else
        {
          Menu_Strings[0] = demoGetMoreGamesInfoString2[language];
           Menu_SetupSoftKeys(65540);  
        }

        Menu_SetupTitle(demoGetMoreGamesString[language]);
        
        pointerOn = false;
        
    }

    
    void Menu_SetupGetGameMenu()
    {
        Menu_SetupGenericMenu(2,4);
          
        Menu_SetAllFlagsInMenu(2359556);

        // Menu 23 is the first page, with NEXT and MENU (0x20008). Menu 24 has OK and BACK.
        if (currentMenu==23)
        {
          Menu_Strings[0] = demoGetGameInfoString1[language];
          Menu_SetupSoftKeys(131080);  
        }
        else
        {
          Menu_Strings[0] = demoGetGameInfoString2[language];
           Menu_SetupSoftKeys(65540);  
        }

        Menu_SetupTitle(demoGetTheGameString[language]);
        
        pointerOn = false;
        
        // Back from either page returns to menu 1, the main menu.
        prevMenu[currentMenu]=1;
    }


    
 
      
    void Menu_SetupSoundMenu()
    {
      Menu_SetupGenericMenu(2,2);
      // YES is slot 0 and NO slot 1, which Menu_UpdateSoundMenu reads as the pointer position.
      Menu_Strings[0] = Menu_GetResourceString(TEXT_YES);
      Menu_Strings[1] = Menu_GetResourceString(TEXT_NO);

      Menu_SetupTitle(Menu_GetResourceString(TEXT_ENABLE_SOUND));
    }


void Menu_SetupGOMenu()
{
    Menu_SetupGenericMenu(2,2);
    Menu_Strings[0] = Menu_GetResourceString(TEXT_GAMEOVER);
    // 0x10000 gives OK with no right label, so back cannot leave the game-over screen.
    Menu_SetupSoftKeys(65536);
    pointerOn = false;
}

void Menu_SetupRUSureMenu()
{
    Menu_SetupGenericMenu(2,2);
    // NO is slot 0 and YES slot 1, the order Menu_UpdateRUSureMenu walks.
    Menu_Strings[0] = Menu_GetResourceString(TEXT_NO);
    Menu_Strings[1] = Menu_GetResourceString(TEXT_YES);

    Menu_SetupTitle(Menu_GetResourceString(TEXT_ARE_YOU_SURE));
   
    if (currentMenu == Menu_BackToMainMenu) {
        // Only the return-to-main variant adds the unsaved-progress warning, as a non-selectable
        // line placed two thirds of the way down the screen.
        Menu_Strings[2] = Menu_GetResourceString(TEXT_UNSAVED_WARN);
        Menu_flags[2] = 2359297;
        FE_AlignMenu(2, 1, 4);
        Menu_y[2] = (V_H * 2) / 3;
    }

}





       
    void Menu_UpdateMainMenu()
    {
      // restart timer on any button mash
      trialTimerRestart();
      
      // The walk compares a counter against the pointer slot, so the order of the checks below
      // must match the string order set up in Menu_SetupMainMenu.
      int i = minMenuGroup1;
      int pos = menuPositionGroup1;
      disableBack=true;

      // 0x40030 combines KEY_SELECT, KEY_SOFT1 and KEY_GREEN, so any of the three confirms.
      if ((debounceKeyMap&0x40030) == 0)
        return;
        
    
      if (SorrowMIDlet.gluDemoEnabled)
      {
          if (i == pos)
          {
            // With the browser flag the store page is requested and the app exits; otherwise the
            // information pages from menu 23 are shown. A request failure is ignored and the exit
            // still happens.
            if (SorrowMIDlet.gluDemoBrowser) {
              try {
                theApp.platformRequest(SorrowMIDlet.demoUrl);
              } catch (Exception e) {
              }
              theApp.exit = true;
            } else {
              nextMenu = 23;
            }
          }
    
          // The slot after GET THE GAME starts the trial, menu 19.
          if (++i == pos)
          {
            // Trial time
            nextMenu = 19;
          }
    
          // Skips the trial slot before checking the optional upsell slot.
          i++;
          if (SorrowMIDlet.gluUpsellEnabled) {
            if (i == pos)
            {
              if (SorrowMIDlet.gluUpsellBrowser) {
                try {
                  theApp.platformRequest(SorrowMIDlet.upsellUrl);
                } catch (Exception e) {
                }
                theApp.exit = true;
              } else {
                nextMenu = 21;
              }
            }
            i++;
          }
      } else {
          // Outside the demo, the first slot opens menu 18, the start game menu.
          if (i == pos) 
          {
            // New game
            nextMenu = 18;
          }
          
          i++;
          if (SorrowMIDlet.gluUpsellEnabled) {
            if (i == pos)
            {
              if (SorrowMIDlet.gluUpsellBrowser) {
                try {
                  theApp.platformRequest(SorrowMIDlet.upsellUrl);
                } catch (Exception e) {
                }
                theApp.exit = true;
              } else {
                nextMenu = 21;
              }
            }
            i++;
          }
      }
      
      // With the optional slots handled, the next four slots open, in order, Menu_Config (11),
      // Menu_Help (32), Menu_About (7) and Menu_Quit (4).
      if (i == pos)
      {
        // Language menu
        nextMenu = 11;
      }
      

      if (++i == pos)
      {
        // Options menu (sound selection)
        nextMenu = 32; // Options menu
      }
      
      if (++i == pos)
      {
        // Credits menu
        nextMenu = 7; // Credits menu
      }
      
      if (++i == pos)
      {
        // Quit menu
        nextMenu = 4; // Quit menu
      } 
    }

    
void Menu_UpdateQuitMenu()
{
    int i = minMenuGroup1;  
    int pos = menuPositionGroup1;
    if ((debounceKeyMap&0x40030) == 0)
            return;
    
    // Slot 1 is NO, which returns through forceGoBack, and slot 2 is YES, which asks the MIDlet to
    // exit.
    if (i == pos)
    {
        // No (previous screen)
        forceGoBack = true;
    }
    if (++i == pos)
    {
        // Yes
        theApp.exit = true;
    }

}
   
    void Menu_UpdateLanguageMenu()
    {
        int i = minMenuGroup1;  
        int pos = menuPositionGroup1;
        // Updated before the confirm check, so the soft-key labels below already show the hovered
        // language.
        templanguage=pos;
       
        // Soft keys and the exit path depend on the current game state.
        if (currentState==eGameState_Init)
        {
          Menu_SetupSoftKeys(-2147287040);
        }
        else
        {
          Menu_SetupSoftKeys(-2147287036);
        }
        
        if ((debounceKeyMap&0x40030) == 0)
          return;
        
        language=pos;
        // Shows the loading text at once, in the new language, because reloading the string tables
        // stops updates for a while.
        Game_ClearScreenImmediate(new StringBuffer().append(loadingStrings[language]).append("....").toString());
        Game_LoadLanguage();
        
        // On first run the sound question follows. Otherwise it returns to the menu that opened
        // the language menu.
        if (currentState==eGameState_Init)
        {
             nextMenu = Menu_Sound;
        }
        else
        {
            forceGoBack = true;
        }
       Renderer_SetScreenOff(); 
    }


void Menu_UpdateStartTrialMenu() 
{
  // Quit the application
  if ((debounceKeyMap & 0x40) != 0) {
    // The right soft key, EXIT, closes the app.
    theApp.exit = true;
    return;
  }

  if ((debounceKeyMap&0x40030) == 0) return;

  // Confirming starts a fresh game. State 3 is eGameState_GameControl and mode 2 deletes the save,
  // so LOAD GAME disappears.
  Game_SetState(3);
  nextMenu = 18;
  areWeLoadingGame = false;
  gameSave(2);
}

void Menu_UpdateTrialOverMenu() 
{
  if ((debounceKeyMap&0x40030) == 0) return;

  // With the browser flag the store page opens and the app exits; otherwise menu 23, the
  // information pages, is shown.
  if (SorrowMIDlet.gluDemoBrowser) {
    try {
      theApp.platformRequest(SorrowMIDlet.demoUrl);
    } catch (Exception e) {
    }
    theApp.exit = true;
  } else {
    nextMenu = 23;
  }
}
    

void Menu_UpdateGetMoreGamesMenu()
{
  if ((debounceKeyMap&0x40030) == 0)
      return;
      
  // Page 21 moves to page 22, and page 22 returns to the main menu.
  if (currentMenu==21)
  {
     nextMenu = 22;  
  }
  else
  {
    nextMenu = 1;
  }
}

void Menu_UpdateGetGameMenu()
{
  // The right soft key leaves page 23 for the main menu and page 24 for page 23. It is handled
  // here because these pages block normal back.
  if ((debounceKeyMap & 0x40) != 0) {
    if (currentMenu == 23)
      nextMenu = 1;
    else {
      nextMenu = 23;
    }
    return;
  }

  if ((debounceKeyMap&0x40030) == 0)
      return;
      
  if (currentMenu==23)
  {
     nextMenu = 24;  
  }
  else
  {
    nextMenu = 1;
  }
}
    void Menu_UpdateStartGameMenu()
    {
        int i = minMenuGroup1;
        int pos = menuPositionGroup1;
        // The warning shows only while NEW GAME is highlighted and a save exists, because starting
        // new deletes that save.
        if ((pos==0) && (gameSaved))
        {
          Menu_Strings[2] = Menu_GetResourceString(TEXT_LOAD_WARNING);
          Menu_flags[2] = 2359297;
          FE_AlignMenu(2,1,4);
          Menu_y[2]= (V_H*2)/3;
        }
        else
        {
          Menu_Strings[2] = "";
        }
        
        if ((debounceKeyMap&0x40030) == 0)
            return;
            
        if (i == pos) 
        {
            Game_SetState(eGameState_GameControl);
            nextMenu = Menu_StartGame;
            areWeLoadingGame = false;
            // The save is deleted before play starts, so this choice cannot be undone.
            gameSave(SAVE_DELETE_GAME);
        }
        if (++i == pos)
        {
           Game_SetState(eGameState_GameControl);
           nextMenu = Menu_StartGame;
           // Loading is left to GameControl_OpenGame, which falls back to a new game if the save
           // cannot be read.
           areWeLoadingGame = true;
        }
    } 
        
    
    void Menu_UpdateSoundMenu()
    {
        int i = minMenuGroup1;
        int pos = menuPositionGroup1;
        if ((debounceKeyMap&0x40030) == 0)
                return;
        // Slot 1 is NO and turns music off. YES keeps an existing nonzero volume or sets 50.
        if (pos ==1)
        {
            musicVolume = 0;
        }
        else
        {
            if (musicVolume ==0)
              musicVolume =50;
        }
        // After the sound question the intro runs, then the front end.
        Game_SetState(eGameState_Intro);
        soundMenuRun=true;
    }
   
void Menu_UpdateGOMenu()
{
    if ((debounceKeyMap&0x40030) == 0) return;
    Game_SetState(eGameState_Intro);
}

void Menu_UpdateRUSureMenu()
{
    int i = minMenuGroup1;
    int pos = menuPositionGroup1;
    
    
    if ((debounceKeyMap&0x40030) == 0)
            return;
    
    // Slot 0 is NO, which goes back. Slot 1 is YES, handled below.
    if (i == pos) 
    {
      forceGoBack = true;
    }
    if (++i == pos)
    {
        // Both the sleep entry and the main-menu entry on the stats menu arrive here.
        // playerSleeping tells them apart.
        if (previousMenu==Menu_Stats)
        {
          if (playerSleeping==true)
          {
            // Sleeping makes a full save and then replays the intro, which leads back to the front
            // end.
            gameSave(SAVE_FULL_GAME);
            playerSleeping = false;
            Game_SetState(eGameState_Intro);
          }
          else
          {
            Game_SetState(eGameState_Frontend);
            // The demo returns to menu 20, the trial-over screen, which Game_OpenNextState keeps
            // when entering Frontend. Otherwise it goes to the main menu.
            if (SorrowMIDlet.gluDemoEnabled)
              Menu_SetMenu(20);
            else
              Menu_SetMenu(1);
          }
          
        }
        else
          theApp.exit = true;
    }
}



void trialTimerGotoTrialOver()
{
  // State 2 is eGameState_Frontend, and menu 20 is the value Game_OpenNextState checks to show the
  // trial-over screen.
  Game_SetState(2);
  nextMenu = 20;
}

/**
 * Returns true only on the update that takes the remaining time to zero or below, and deactivates
 * the timer at that point. Later calls return false. Without the demo flag it always returns
 * false.
 */
boolean trialTimerUpdate()
{
  if (!SorrowMIDlet.gluDemoEnabled)
    return false;

  if (trialTimerActive && trialTimerTime>0)
  {
    long cmillis = System.currentTimeMillis();
    
    // Subtracts the wall-clock time since the last call. With 500 ms left and 1000 ms elapsed, the
    // time falls to -500 and this call reports expiry.
    trialTimerTime -= (int)(cmillis-trialTimerLastUpdateTime);
    
    trialTimerLastUpdateTime = cmillis;
    
    if (trialTimerTime<=0)
    {
      trialTimerActive = false;
      return true;
    }
  }
  
  return false;
}

void trialTimerStart()
{
  if (!SorrowMIDlet.gluDemoEnabled)
    return;

  trialTimerActive = true;
  // Restarting the reference time means the time spent paused is not counted.
  trialTimerLastUpdateTime = System.currentTimeMillis();
}

void trialTimerPause()
{
  if (!SorrowMIDlet.gluDemoEnabled)
    return;

  trialTimerActive = false;
}

void trialTimerRestart()
{
  if (!SorrowMIDlet.gluDemoEnabled)
    return;

  // Refills the time but leaves the active flag unchanged.
  trialTimerTime=TRIAL_TIMER_MAX;
}
    

void FE_ResetMenu()
{
  for (int i=0;i<33;i++)
  {
    Menu_ResID[i] = 0;
    Menu_x[i] = 0;
    Menu_y[i] = 0;
    Menu_width[i] = 0;
    Menu_height[i] = 0;
    Menu_colours[i] = 0;
    // Every slot starts non-selectable (0x40000), so a slot joins a group only when a setup
    // changes its flags.
    Menu_flags[i] = 262144;
    Menu_ObjectOrEnemyNumbers[i] = 0;
    Menu_Strings[i] = null;
  }
}



/**
 * Measures every slot in turn.
 */
void FE_SetAllDimensions()
{
  for (int i = 0; i<33; i++)
  {
    FE_SetDimensions(i);
  }
}

void FE_SetDimensions(int i)
{
    int Font=0;
    int WH;
    // Slots with neither an image nor text get zero size.
    if ((Menu_ResID[i] == 0) && (Menu_Strings[i] == null)) {
        Menu_height[i] = 0;
        Menu_width[i] = 0;
        return;
    }
    if ((Menu_flags[i] & 0x0004) != 0)  {
        Font = 0;
    }
    if ((Menu_flags[i] & 0x0001) != 0) {
        Font = 1;
    }

    // Image items take their size from the sprite, width in the high 16 bits and height in the low
    // 16.
    if ((Menu_flags[i] & 0x20000) != 0) {
          //Object icon
          WH = (Renderer_GetSpriteWidthVirtual(Menu_ResID[i]) << 16);
          WH |= Renderer_GetSpriteHeightVirtual(Menu_ResID[i]);
    }
    else {
        WH = Renderer_CalcTextWH(Menu_Strings[i], Font);
    }
    // width in the high 16 bits, height in the low 16 bits
    Menu_height[i] = WH & 0xffff;
    // The width comes from the high half. For text that wraps, Renderer_CalcTextWH reports 65535.
    Menu_width[i] = (WH >> 16) & 0xffff;

}

/**
 * Stacks Entrys consecutive slots starting at i. It picks a vertical start from the align bits,
 * then sets each slot's x and moves down by each slot's height.
 */
void FE_AlignMenu(int i,int Entrys,int Align)
{ 
  int pos=0;
  int Index;
  
  int cxScreen = 65536;
  //align bottom, leaving room for one line of text
  if ((Align&IIA_SOFT_BOTTOM)!=0)
  { 
      // Soft bottom leaves four thirds of a font-0 line, plus the items' own heights, clear at the
      // bottom.
      pos=V_H-Renderer_GetFontHeightVirtual(0)*4/3;
      for (Index=0;Index<Entrys;Index++) pos-=Menu_height[i+Index];      
  } 
     
  
  //align bottom
  if ((Align&IIA_BOTTOM)!=0)
  { 
      pos=V_H;                
      for (Index=0;Index<Entrys;Index++) pos-=Menu_height[i+Index];      
  } 
  
  //align v.center
  if ((Align&IIA_CENTER_VERT)!=0)
  {
      pos=0;
      for (Index=0;Index<Entrys;Index++) pos+=Menu_height[i+Index];      

      // Centres the stack in the clip height, less one font-0 line.
      pos=(R_ClipH-Renderer_GetFontHeightVirtual(0)-pos)>>1;
  }
  
  
  for (Index=0;Index<Entrys;Index++) 
  {
      //Horizontal position
      if ((Align&IIA_LEFT)!=0) Menu_x[i+Index]=GameClass.virtualBorder;
      // Right alignment keeps a border of virtualBorder (546 units, 2 pixels) from the right edge.
      if (((Align&IIA_RIGHT)!=0)) Menu_x[i+Index]=cxScreen-Menu_width[i+Index]-GameClass.virtualBorder;
      // A 20000-wide item centres at x = (65536 - 20000) >> 1 = 22768.
      if ((Align&IIA_CENTER_HORZ)!=0) Menu_x[i+Index]=(cxScreen-Menu_width[i+Index])>>1;
      if ((Align&IIA_CENTER_X)!=0) Menu_x[i+Index]=Menu_x[i+Index]-(Menu_width[i+Index]>>1);
      Menu_y[i+Index]=pos;
      pos+=Menu_height[i+Index];
  }
}

void Menu_SetAllFlagsInMenu(int flags)
{
  for (int i = 0; i < 33; i++)
  {
    Menu_flags[i] = flags;
  }
}

void Menu_SetFlagsInMenu(int flags,int start,int end)
{
  for (int i = start; i<=end; i++)
  {
    Menu_flags[i] = flags;
  }
}



/**
 * Nine labels per language, in the order "", OK, NEXT, SELECT, BACK, START, EXIT, GET IT, MENU.
 * Menu_SetupSoftKeys adds language * 9 to the label index.
 */
static final String SoftKeys[]={"","OK","NEXT","SELECT","BACK","START","EXIT","GET IT","MENU",
                              "","OK","SUIVANT","CHOISIR","RETOUR","COMMENCER","QUITTER","TELECHARGER","MENU",
                              "","OK","SUCC.","SELEZIONA","INDIETRO","AVVIA","ESCI","SCARICA","MENU",
                              "","OK","WEITER","WÄHLEN","ZURÜCK","BEGINNEN","VERLASSEN","HOL'S DIR","MENU",
                              "","OK","SIGUIENTE","ELEGIR","VOLVER","EMPEZAR","SALIR","DESCARGAR","MENU",
                              "","OK","SEGUINTE","SELECCIONAR","VOLTAR","COMEÇAR","SAIR","COMPRAR","MENU",
                              
                              };

/**
 * When set, the config menu lists the fly and no-die toggles.
 */
boolean enableOptionsCheats;





     // First list entry shown when the list scrolls

     // Object numbers (low byte) and counts (high byte) of the shown list
    
    




    int B_W;
    int R_ClipL;

    /**
     * The high 16 bits of Layout choose the left label and the low 16 bits the right one, each
     * index taken modulo 9. 0x30004 (196612) gives SELECT and BACK.
     */
    void Menu_SetupSoftKeys(int Layout) {

        int lang = language;
        // Bit 31 makes the labels use templanguage, except on menu 19.
        if (currentMenu != 19 && (Layout & 0x80000000) != 0) {
            Layout &= 0x7FFFFFFF;
            lang = templanguage;
        }

        int index = (Layout >> 16) % 9;

        Menu_Strings[31] = SoftKeys[index + (lang * 9)];
        // 0x1104 is left-aligned text in font 0. FE_AlignMenu with 65 places the left label at
        // soft bottom, left, and 66 places the right label at soft bottom, right.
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

        // bFlash is false during even 250 ms blocks of time. Flashing items, bit 0x200, are drawn
        // only while it is true.
        if (((time / 250) % 2) == 0) {
            bFlash = false;
        }

        /* Render menu */

        for (int i = 0; i < Menu_ResID.length; i++) {
            if (Menu_ResID[i] != 0 || Menu_Strings[i] != null) {
                // Text is centred by default, since RTA_XC makes drawString centre it. Later flag
                // tests override earlier ones.
                int TextAlign = RTA_XC;
                if ((Menu_flags[i] & IIF_TEXT_LEFT) != 0) {
                    TextAlign = RTA_X;
                }
                if ((Menu_flags[i] & IIF_TEXT_RIGHT) != 0) {
                    TextAlign = RTA_XR;
                }
                if ((Menu_flags[i] & IIF_TEXT_CENTRE_AROUND_X) != 0) {
                    TextAlign = RTA_CENTRE_AROUND_X;
                }
                if ((Menu_flags[i] & IIF_FORCE_UPPERCASE) != 0) {
                    TextAlign |= RTA_FORCE_UPPERCASE;
                }

                int Font = 0;

                if ((Menu_flags[i] & 4) != 0) {
                    Font = 0;
                }
                if ((Menu_flags[i] & 1) != 0) {
                    Font = 1;
                }
                if ((Menu_flags[i] & 0x200) == 0 || bFlash) {
                    if ((Menu_flags[i] & 0x20000) != 0) {
                        Renderer_DrawBmpVirtual(0, 0, 0);
                    } else {
                        // Multi-line items wrap to the width between menuLeft and menuRight.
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

        // The pointer follows whichever group currently has focus.
        if (currentMenuGroup != 0) {
            max = maxMenuGroup2;
            pos = menuPositionGroup2;
        }

        if (pointerOn) {
            /* Render pointer */
            int w = Menu_Convert176Coord(19);
            int h = Menu_Convert176Coord(12);

            int x = Menu_x[pos];
            // An x of -1 means centred text, so the text's left edge is rebuilt from its pixel
            // width before the pointer is placed to its left.
            if (x == -1) {
                int Font = 0;
                if ((Menu_flags[pos] & 1) != 0) {
                    Font = 1;
                }
                
                x = R_ClipL + ((B_W - Renderer_GetStringWidth(Menu_Strings[pos], Font)) >> 1);
            } else {
                x = convertXToBuild(x);
            }
            
            // The pointer sits 1000 virtual units above the item's y.
            int y = convertYToBuild(Menu_y[pos] - 1000);
            Renderer_DrawClippedIndexedBmp(menuImage, x - w, y, w, h, Menu_Convert176Coord(0), Menu_Convert176Coord(23));
        }

        if (currentMenu == Menu_Stats) {
            drawHealthBars(40000, 32740, 37420, 20000, 2000);
        }
        
        if (currentMenu == Menu_Item) {
            drawHealthBars(37000, 13000, 17880, 25000, 2000);
        }
    }

    void Menu_SetXCoords(int value, int start, int end) {
        for (int i = start; i <= end; i++) {
            Menu_x[i] = value;
        }
    }

    /**
     * Each slot is one dy below the last, and a slot with the leave-gap bit adds another half dy.
     * From 9000 with dy 7500, slots 1 to 3 get 9000, 16500 and 24000.
     */
    void Menu_SetYCoords(int value, int dy, int start, int end) {
        for (int i = start; i <= end; i++) {
            Menu_y[i] = value;
            value += dy;
            if ((Menu_flags[i] & 0x100000) != 0) {
                value += (dy >> 1);
            }
        }
    }

    void Menu_LoadBackground(int state) {
        // Every background uses the same image "m". The state only picks which draw list
        // Menu_RenderBackground plays.
        Menu_UnloadBackground();
        theApp.addResourceDirectory("");
        menuBackground = state;
        menuImage = RFM_ILoad(SorrowMIDlet.MENU_ARCHIVE, 0, "m");
    }

    void Menu_UnloadBackground() {
        RFM_IUnload(menuImage, true);
        menuImage = 0;
    }

    void Menu_GetGroups() {
    	minMenuGroup1 = Integer.MAX_VALUE;
    	minMenuGroup2 = Integer.MAX_VALUE;
    	maxMenuGroup1 = Integer.MIN_VALUE;
    	maxMenuGroup2 = Integer.MIN_VALUE;

    	// Slots 31 and 32, the soft keys, are never selectable. A slot counts only if it is not
    	// flagged non-selectable and has text or an image.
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
     * Returns the new pointer slot. Group-1 lists clamp at their ends and scroll instead, while
     * other groups wrap from last to first and back.
     */
    int Menu_SelectCurrentItem() {
        int Dir = 0;
        
        int items = 0;
        
        boolean toporbottom = false;
        
        int min = minMenuGroup1;
        int max = maxMenuGroup1;
        int pos = menuPositionGroup1;

        drawUpArrow = drawDownArrow = false;
        
        // The down arrow shows when more than three list entries are filled, since three slots are
        // visible. The up arrow shows when the list has scrolled.
        if (menuListPointer != null) {
            for (int i = 0; i < menuListPointer.length; i++) {
                if (menuListPointer[i] != 255) {
                    items++;
                }
            }
            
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

        // An empty group has MIN_VALUE as its maximum, so nothing moves.
        if (max < 0) {
            return(0);
        }

        if ((debounceKeyMap & KEY_DOWN) != 0) {
            // Moving resets time, which restarts the flash phase.
            time = 0;
            Dir = 1;

            theApp.startSFX(4);
        }

        if ((debounceKeyMap & KEY_UP) != 0) {
            time = 0;
            Dir = -1;

            theApp.startSFX(4);
        }

        pos += Dir;
        
        // Pushing past either end of the visible slots scrolls the list by one instead.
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

		    // Finds the last filled entry so scrolling stops there.
		    while (menuListPointer[menuListPositionMax] == 255 && menuListPositionMax > 0) {
		        menuListPositionMax--;
	        }
		    
	        // With slots 5 to 7 visible and entries 0 to 5 filled, the maximum scroll is 5 - 2 =
	        // 3, which shows entries 3 to 5.
	        max = maxMenuGroup2 - minMenuGroup2;
	        max = menuListPositionMax - max;
	        if (max < 0) {
	            max = 0;
	        }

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
            if (pos > max) { pos = min; }
            if (pos < min) { pos = max; }
        }
        
        if (currentMenuGroup == 0) {
            menuPositionGroup1 = pos;
        } else {
            menuPositionGroup2 = pos;
            
            // The down arrow hides once the last entries are visible; at scroll 3 with six items,
            // 3 + 3 >= 6.
            if (menuListPosition + 3 >= items) {
                drawDownArrow = false;
            }
        }
        
        return(pos);
    }

    void Menu_SetupConfigMenu() {
        Menu_SetupGenericMenu(2, 5);
        Menu_SetupConfigStrings();
        Menu_SetupTitle(Menu_GetResourceString(TEXT_OPTIONS));
    }

    void Menu_UpdateStatsMenu() {
        int i = minMenuGroup1;
        int pos = menuPositionGroup1;

        // The stats background is reloaded if its image slot has been emptied, for example after a
        // state change freed the library.
        if (RFIimage[menuImage] == null) {
            Menu_LoadBackground(MENU_BACKGROUND_STATS);
        }

        if ((debounceKeyMap & 0x40030) == 0) {
            return;
        }

        // The slots follow the labels built in Menu_SetupStatsMenu: souls, equipment, items,
        // abilities, sleep, options and return to main menu.
        if (i == pos) {
            nextMenu = Menu_Soul;
        }
        i++;
        if (i == pos) {
            nextMenu = Menu_Equip;
        }
        i++;
        if (i == pos) {
            nextMenu = Menu_Item;
        }
        i++;
        if (i == pos) {
            nextMenu = Menu_Ability;
        }
        i++;
        // Cleared before the sleep test, so it is true only when SLEEP is the chosen entry.
        playerSleeping = false;
        if (i == pos) {
            playerSleeping = true;
            nextMenu = Menu_RUSure;
        }
        i++;
        if (i == pos) {
            nextMenu = Menu_Config;
        }
        i++;
        if (i == pos) {
            nextMenu = Menu_BackToMainMenu;
        }
    }

    void Menu_UpdateConfigMenu() {
        int i = minMenuGroup1;
        int pos = menuPositionGroup1;

        if ((debounceKeyMap & 0x40030) == 0) {
            return;
        }
        
        if (i == pos) {
            // Cycles 0, 25, 50, 75, 100, 0. 100 + 25 = 125 still fits the signed byte before being
            // wrapped to 0.
            musicVolume += 25;
            if (musicVolume > 100) {
                musicVolume = 0;
            }
            
            if (musicVolume != 0) {
            }
        }

        i++;
        if (i == pos) {
            // Toggles between 0 and 1 and vibrates for 400 ms as a sample.
            vibrate ^= 1;

            theApp.startVibration(400);
        }

        // The third slot is HELP in game and LANGUAGE on the front end, matching
        // Menu_SetupConfigStrings.
        if (currentState != eGameState_Frontend) {
            i++;
            if (i == pos) {
                nextMenu = Menu_Help;
            }
        } else {
            
            i++;
            if (i == pos) {
                nextMenu = Menu_Language;
            }
        }
        
        // The cheat toggles follow only when an AI exists; without their strings those slots
        // cannot be selected.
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
        
        // Strings are rebuilt and the volume applied after every confirm, so the menu shows the
        // new values at once.
        Menu_SetupConfigStrings();
        
        theApp.setVolume(musicVolume);
    }

    void Menu_SetupConfigStrings() {

        int menuNumber = 0;
        // The leading space is kept on the vibration line.
        String vibstr = " " + Menu_GetResourceString(TEXT_VIBRATION_OFF + vibrate);

        Menu_Strings[menuNumber++] = Menu_GetResourceString(TEXT_MUSIC_VOLUME) + " " + musicVolume + "%";
        Menu_Strings[menuNumber++] = vibstr;
        
        if (currentState != eGameState_Frontend) {
            Menu_Strings[menuNumber++] = Menu_GetResourceString(TEXT_HELP);
        	
        	if (ai != null && enableOptionsCheats) {
        		Menu_Strings[menuNumber++] = "CHEAT FLY " + (ai.debugCamera == 1);
        		Menu_Strings[menuNumber++] = "CHEAT NO DIE " + (ai.nodie == 1);
        	}
        	
        } else {
            Menu_Strings[menuNumber++] = Menu_GetResourceString(TEXT_LANGUAGE);
            
        	if (ai != null && enableOptionsCheats) {
        		Menu_Strings[menuNumber++] = "CHEAT FLY " + (ai.debugCamera == 1);
        		Menu_Strings[menuNumber++] = "CHEAT NO DIE " + (ai.nodie == 1);
        	}
        }
    }

    void Menu_SetupSoulMenu() {
        FE_ResetMenu();
        Menu_LoadBackground(MENU_BACKGROUND_SOUL);

        menuSpriteX = 47000;
        menuSpriteY = 7800;

        // 260 (0x104) is selectable white text in font 0. The left-column slots 1 to 3 are changed
        // to left-aligned font 1 below.
        Menu_SetAllFlagsInMenu(260);
        Menu_SetStrings("", 0, 7);
        Menu_Strings[0] = Menu_GetResourceString(TEXT_SOULSET);
        Menu_y[0] = 2863;
        Menu_x[0] = 9000;

        // 0x41104 is non-selectable left-aligned text, so the title is skipped by the pointer.
        Menu_flags[0] = 266500;
        Menu_SetFlagsInMenu(4353, 1, 3);

        Menu_SetXCoords(8000, 1, 3);
        Menu_SetYCoords(9000, 7500, 1, 3);

        Menu_SetupDescription();

        // Slots 5 to 7 form group 2, the scrolling list, centred (x -1) and spaced by font height
        // * 450 >> 8, which is 4798 units for font 0.
        Menu_SetFlagsInMenu(524545, 5, 7);

        Menu_SetXCoords(-1, 5, 7);
        Menu_SetYCoords(34840, Renderer_GetFontHeightVirtual(0) * 450 >> 8, 5, 7);
        // Slot 4 is made non-selectable so the gap between the columns is never chosen.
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
        Menu_LoadBackground(MENU_BACKGROUND_ITEM);

        Menu_SetAllFlagsInMenu(257);
        Menu_SetStrings("", 0, 7);
        Menu_Strings[0] = Menu_GetResourceString(TEXT_EQUIP);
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
        // Relative position: 0 is bullet, 1 guardian and 2 enchanted. It picks both the list shown
        // and the name type used.
        int pos = menuPositionGroup1 - minMenuGroup1;

        Menu_Strings[1] = ai.AI_GetName(ai.playerBulletSoul, 4).toString();
        Menu_Strings[2] = ai.AI_GetName(ai.playerGuardianSoul, 3);
        Menu_Strings[3] = ai.AI_GetName(ai.playerEnchantedSoul, 2);

        if (currentMenuGroup == 0) {
            Menu_SetupSoftKeys(196612);
            menuListPosition = 0;

            // While in the left column, moving the pointer swaps the list shown on the right and
            // resets its scroll.
            if (pos == 0) {
                menuListPointer = ai.Player_BulletSoulObjectNumbers;
            }
            if (pos == 1) {
                menuListPointer = ai.Player_GuardianSoulObjectNumbers;
            }
            if (pos == 2) {
                menuListPointer = ai.Player_EnchantedSoulObjectNumbers;
            }
        } else {

            // An empty entry shows only BACK.
            if (objectNumberSelected == 255) {
                Menu_SetupSoftKeys(4);
            } else {
                Menu_SetupSoftKeys(196612);
            }
        }

        if (Menu_SelectLogicForListMenus()) {
            if (objectNumberSelected != 255) {
                // Assignment uses the absolute slot, where 1, 2 and 3 are the three soul kinds.
                if (menuPositionGroup1 == 1) {
                    ai.playerBulletSoul = objectNumberSelected;
                } else if (menuPositionGroup1 == 2) {
                    // Changing the guardian soul first ends the bat state and turns the active
                    // guardian off.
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

    void Menu_CopyNamesOrDescriptionToMenu(boolean names) {
        // The name type depends on menu and left slot: souls 4, 3 and 2; equipment 6, 7 and 8;
        // items 5. The shop asks AI_GetItemType for each entry, and any other list, such as
        // abilities, uses 1.
        int soulType = 0;
        int sourceIndex = menuListPosition;
        int end = maxMenuGroup2;
        int destIndex = minMenuGroup2;
        
        if (menuListPointer == null) {
            return;
        }
        
        soulType = 1;
        int pos = menuPositionGroup1 - minMenuGroup1;

        if (currentMenu == Menu_Soul) {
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

        if (currentMenu == Menu_Equip) {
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

        if (currentMenu == Menu_Item) {
            soulType = 5;
        }

        if (names) {
            // Fills the visible group-2 slots from the list, starting at the scroll offset. An
            // entry of 0x0305 shows as "3 " followed by the name of object 5, and an empty entry
            // shows as "___".
            while (destIndex <= end) {
                int objectNumber = menuListPointer[sourceIndex] & 0xFF;
                int numberOfObjects = (menuListPointer[sourceIndex++] & 0xFF00) >> 8;

                if (currentMenu == Menu_Shop) {
                    soulType = ai.AI_GetItemType(2, objectNumber);
                }

                if (objectNumber != 255) {
                    if (numberOfObjects > 1) {
                        Menu_Strings[destIndex] = numberOfObjects + " " + ai.AI_GetName(objectNumber, soulType);
                    } else {
                        Menu_Strings[destIndex] = ai.AI_GetName(objectNumber, soulType).toString();
                    }
                } else {
                    Menu_Strings[destIndex] = "___";
                }
                
                destIndex++;
            }
        } else {
            // Descriptions are shown only while the list has focus. The shop also clears its price
            // line.
            if (currentMenuGroup == 0) {
                if (currentMenu == Menu_Shop) {
                    Menu_Strings[30] = "";
                    Menu_Strings[28] = "";
                }
                
                return;
            }
            
            // The selected list index is the slot offset plus the scroll, and the matching object
            // becomes objectNumberSelected.
            pos = (menuPositionGroup2 - minMenuGroup2) + menuListPosition;
            int objectNumber = menuListPointer[pos] & 0xFF;
            objectNumberSelected = objectNumber;

            if (currentMenu == Menu_Shop) {
                soulType = ai.AI_GetItemType(2, objectNumber);
            }

            if (objectNumber != 255) {
                Menu_Strings[30] = ai.AI_GetDescription(objectNumber, soulType);
                if (currentMenu == Menu_Shop) {
                    Menu_Strings[28] = valuetext[language] + objectSelectedPrice;
                }
            } else {
                Menu_Strings[30] = "";
                Menu_Strings[28] = "";
            }
        }
    }

    /**
     * Returns true when a confirm key is pressed with the list focused. A confirm in the left
     * column moves focus to the top of the list instead.
     */
    boolean Menu_SelectLogicForListMenus() {
        // Inside a list, back is blocked and the right soft key only returns focus to the left
        // column. Item and ability menus, which have no left column, keep normal back.
        if (currentMenuGroup == 1 && currentMenu != Menu_Item && currentMenu != Menu_Ability) {
        	disableBack = true;
            if ((debounceKeyMap & KEY_SOFT2) != 0) {
                currentMenuGroup = 0;
            }
        }
        
        if ((debounceKeyMap & 0x40030) != 0) {
            if (currentMenuGroup != 0) {
                return(true);
            }
            
            currentMenuGroup = 1;
            menuPositionGroup2 = minMenuGroup2;
        }
        
        return(false);
    }


	//	buffer used for generating strings out of the list of char data in item desc and names etc
	static StringBuffer tempStringBuffer = new StringBuffer();


	/**
	 * Set when a warp destination is chosen.
	 */
	static boolean forceWarpEntry = false;
	

	//---------------------MENU-------------------------------------------------


	//constants












	void Menu_UpdateEquipMenu() {

		int pos;
		pos = menuPositionGroup1;

		// Attributes are recalculated and copied to potentialTotal each update, so the preview
		// starts from current values before the highlighted item's difference is added.
		ai.Player_CalcAttributes(false);

		Menu_Strings[1] = ai.AI_GetName(ai.playerWeapon,6);
		Menu_Strings[2] = ai.AI_GetName(ai.playerEquip,7);
		Menu_Strings[3] = ai.AI_GetName(ai.playerAccessory,8);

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
			// An empty entry leaves only the BACK label.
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
				// The highlighted item is compared with the one in the same slot type.
				Menu_SetupCurrentAndUpdatedAttributes(currentObject,type);
			}
		}

		Menu_DrawCurrentAndUpdatedAttributes(true);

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
	/**
	 * Adds, per attribute, the highlighted item's spec minus the current item's. Attributes 2 to 5
	 * use specs 4 to 7, attribute 0 spec 2 and attribute 1 spec 3. A weapon going from spec2 10 to
	 * 15 raises the ATT preview by 5.
	 */
	void Menu_SetupCurrentAndUpdatedAttributes(int currentObject,int type){
		for(int i = 2; i<=5; i++) {
			potentialTotal[i] += (ai.AI_GetSpec(objectNumberSelected,4+i-2,type) - ai.AI_GetSpec(currentObject,4+i-2,type));
		}
		potentialTotal[0] += (ai.AI_GetSpec(objectNumberSelected,2,type) - ai.AI_GetSpec(currentObject,2,type));
		potentialTotal[1] += (ai.AI_GetSpec(objectNumberSelected,3,type) - ai.AI_GetSpec(currentObject,3,type));
	}

	void Menu_DrawCurrentAndUpdatedAttributes(boolean updated)
	{
		int h = Renderer_GetFontHeightVirtual(0);
		// Slots 8 to 13 hold the current attribute names and values, one font-0 row apart.
		Menu_SetFlagsInMenu(4353,8,13);
		Menu_SetXCoords(42952,8,13);
		Menu_SetYCoords(9000,h,8,13);
		for(int i=0; i< 6; i++) {
			Menu_Strings[8+i] = (Menu_GetResourceString(TEXT_ATT+i))+" "+AI.playerTotalAttr[i];
		}
		// render stats
		if(updated) {
			// Slots 14 to 19 hold the preview values beside them. A lower value uses colour 1
			// (RED) and a higher one colour 4 (CYAN).
			Menu_SetFlagsInMenu(4353,14,19);
			Menu_SetXCoords(59380,14,19);
			Menu_SetYCoords(9000,h,14,19);
			for(int i=0; i< 6; i++) {
				int colour = 0;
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

		// The list is always the use items, and focus is forced into the list because the menu has
		// no left column.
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

		// Effect and amount are read every update for the highlighted item, so they are ready when
		// it is confirmed.
		useItemAlter = ai.AI_GetSpec(objectNumberSelected,1,5);
		useItemAmount = ai.AI_GetSpec(objectNumberSelected,2,5);

		// Entries 255 and 254 get only BACK.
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

				// Effect 4 subtracts half the amount. Health is clamped to at least 1, so it can
				// never kill.
				if(useItemAlter == 4)useItemAmount = -useItemAmount;

				// Healing adds half the amount, clamped to 1..maximum. An amount of 100 heals 50.
				ai.playerhp = theApp.limit(ai.playerhp+(useItemAmount>>1),1,ai.playermaxhp);
			}
			//replenish mana for potions
			if(useItemAlter == 2) {
				// Mana is restored as a percentage of the maximum. An amount of 30 with a maximum
				// of 200 adds 60.
				ai.playermp = theApp.limit(ai.playermp+((useItemAmount * ai.playermaxmp)/100),0,ai.playermaxmp);
			}

			// clear player status
			if(useItemAlter == 3) {
				// Object 9 passes 128 to Player_ClearHealth instead of its own amount.
				if(objectNumberSelected == 9)useItemAmount = 128;
				ai.Player_ClearHealth(useItemAmount);
			}

			if(useItemAlter != 0) {
				// One of the item is used up whenever it had an effect.
				ai.Player_RemoveItem(objectNumberSelected, 5);
			}
		}
	}

	void Menu_SetupItemMenu()
	{
		Menu_SetupAbilityOrItemMenu(Menu_GetResourceString(TEXT_ITEMUSE), true);
	}

	void Menu_SetupAbilityMenu()
	{
		Menu_SetupAbilityOrItemMenu(Menu_GetResourceString(TEXT_ABILITY), false);
		Menu_SetupSoftKeys(4);
	}

	void Menu_SetupAbilityOrItemMenu(String str,boolean use) {

		FE_ResetMenu();
		Menu_LoadBackground(MENU_BACKGROUND_ITEM);
		// Slots 0 to 10 are given empty text, so FE_SetDimensions treats them as present, and they
		// use the same layout as the equipment screen without a left column.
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

		// Abilities are display-only, so confirming does nothing.
		if(Menu_SelectLogicForListMenus()) {
		}
	}

	void Menu_SetupDescription() {

		Menu_Strings[30] = "";
		Menu_y[30] = 57272;
		// 0x240101 is non-selectable wrapped text in font 1.
		Menu_flags[30] = 2359553;
	}

	boolean Menu_Render() {

		int x = 0;
		Renderer_ClearScreen();
		Menu_RenderBackground();

		// The scroll arrows are centred at half the virtual width.
		x = convertXToBuild(32768);
		// vertical offset for the bobbing scroll arrows
		int y = theApp.cmSin(frameCounter << 28);
		y = (y * 500) >> 12;
		// 1000 virtual units on a 240-pixel clip width is 240000, whose bit 15 is set, so it
		// rounds up to a 4-pixel half-width.
		int w = convertCoordToBuild(1000);

		if(drawUpArrow) {
			int h = convertYToBuild(32040 + y);
			Renderer_DrawLine(x - w, h + w, x, h, 0xffffff);
			Renderer_DrawLine(x + w, h + w, x, h, 0xffffff);
		}

		if(drawDownArrow) {
			int h = convertYToBuild(50040 - y);
			Renderer_DrawLine(x - w, h - w, x, h, 0xffffff);
			Renderer_DrawLine(x + w, h - w, x, h, 0xffffff);
		}

		// Name entry draws only the background and arrows.
		if(currentMenu == Menu_NameEntry)
			return true;

		// The map and warp screens draw the map and hide the pointer.
		if(currentMenu == Menu_Map || currentMenu == Menu_Warp) {
			pointerOn = false;
			map.Map_RenderMap(currentMenu == Menu_Warp);
		}

		Render_Menu();
		return true;
	}

	void Menu_RenderBackground() {

		int back = menuBackground;

		if(back == MENU_BACKGROUND_STATS)
			Renderer_DrawSequence(menuImage, statsDrawList);

		if(back == MENU_BACKGROUND_ITEM)
			Renderer_DrawSequence(menuImage, equipDrawList);

		if(back == MENU_BACKGROUND_SOUL) {
			Renderer_DrawSequence(menuImage, equipDrawList);
			Renderer_DrawSequence(menuImage, soulDrawList);
		}

		// options backgrounds also set the text area
		if(back == MENU_BACKGROUND_OPTIONS || back == MENU_BACKGROUND_EVENT) {
			// Option and event backgrounds also set the text margins: menuLeft is 16 pixels, 4369
			// units, and menuRight is 65536 - 4369 = 61167.
			Renderer_DrawSequence(menuImage, optionsDrawList);
			menuLeft = convertCoordToVirtual(16);
			menuRight = 65536 - menuLeft;
			menuTop = convertCoordToVirtual(16);
		}
	}

	void Menu_RenderEvent(boolean drawskip) {

		int font,y,x;

		font = 0;
		// Text starts 1600 units below menuTop and 600 units inside menuLeft.
		y = menuTop + 600;
		x = menuLeft + 600;

		y += 1000;

		if( eventStr != null) {
			int len = eventStr.length;
			for(int i =0;i<len;i++) {
				// Each string wraps to the margin width, and strings are separated by an extra
				// half line.
				y = Renderer_DrawTextMultipleVirtual(eventStr[i],font,0,0xffffff,x,y,(menuRight-menuLeft) );
				y += Renderer_GetFontHeightVirtual(font) >> 1;
			}

			// draw soft keys
			String r;
			String l;
			// While more pages remain, the left label is NEXT and the right one SKIP. On the last
			// page only OK shows. GameControl_Update makes the left soft key advance and the right
			// one skip.
			if(drawskip) {
				r = Menu_GetResourceString(TEXT_SKIP);
				l = Menu_GetResourceString(TEXT_NEXT);
			}
			else {
				r = "";
				l = Menu_GetResourceString(TEXT_OK);
			}

			// Align 10 is RTA_XR | RTA_YB, the bottom right. Align 8 with x 1000 is the bottom
			// left.
			Renderer_DrawTextVirtual(r,0,10,0xffffff,0,0);
			Renderer_DrawTextVirtual(l,0,8,0xffffff,1000,0);
		}
	}

	void Menu_SetupMapMenu() {
		map.mapScroll = 0;
		FE_ResetMenu();
		Menu_SetupTitle("");

		// The map has only BACK. The warp screen has NEXT, which cycles destinations, and BACK.
		if(currentMenu == Menu_Map)
			Menu_SetupSoftKeys(4);
		else
			Menu_SetupSoftKeys(131076);

		if(ai.playerInWater) {
			// Subtracts 4000 from AI.playerMapY while playerInWater is set.
			AI.playerMapY-=(4 * 1000);
		}
	}

	void Menu_UpdateMapMenu() {

		if(currentMenu == Menu_Warp) {
			Menu_Strings[29] = warptext[language];
			Menu_y[29] = 1000;

			// The left soft key cycles the warp destination.
			if((debounceKeyMap & KEY_SOFT1) != 0) {
				map.Map_IncWarpRoomIndex();
			}

			if((debounceKeyMap & KEY_SELECT) != 0) {
				// The result carries the area in the low 16 bits and the stage in the high 16, so
				// 0x00020005 means area 5, stage 2. Choosing a destination sets the forced move
				// and closes the menu.
				int area = map.Map_ConvertLevelToStageAndArea(map.warpRooms[map.warpRoomIndex]);
				forceNewArea		= (byte)(area&0xffff);
				forceNewStage		= (byte)((area>>16)&0xffff);				
				forceWarpEntry		= true;
				forceGoBack			= true;
			}
		}
		else {
			// 0x40004 makes slot 0 non-selectable.
			Menu_flags[0] = 262148;

			Menu_y[0] = (7 * 500);
			Menu_y[29] = 100;
			Menu_x[0] = 0;

			Menu_Strings[29] =  Menu_GetResourceString(TEXT_PERCENT_COMPLETE) + ": " + map.percenthi + "." + map.percentlo + "%";

			// Left and right scroll the map by 16 per press.
			if((debounceKeyMap & KEY_LEFT)!=0) {
				map.mapScroll += 16;
			}

			if((debounceKeyMap & KEY_RIGHT)!=0) {
				map.mapScroll -= 16;
			}

		}
	}
	void Menu_SetupTitle(String str) {

		Menu_Strings[29] = str;
		// The title is centred horizontally, placed two font-0 heights below menuTop, and flagged
		// non-selectable.
		FE_AlignMenu(29,1,4);
		Menu_y[29] = menuTop+(Renderer_GetFontHeightVirtual(0)<<1);
		Menu_flags[29] = 0x40000;
	}

	void Menu_UpdateAboutMenu()
	{
		if((debounceKeyMap & 0x40030)==0)return;

		// The first about page leads to the second, and any other about page returns to the main
		// menu.
		if(currentMenu == Menu_About)
			nextMenu = Menu_About1;
		else
			nextMenu = Menu_Main;
	}
	void Menu_UpdateHelpMenu()
	{
		if((debounceKeyMap & 0x40030)==0)return;

		// The last help page sets its own return link, main menu on the front end or config in
		// game, and then goes back through it. Earlier pages advance to the next menu number.
		if(currentMenu == lastHelpMenu)
		{
			if(currentState == eGameState_Frontend)
				prevMenu[currentMenu] = Menu_Main;
			else
				prevMenu[currentMenu] = Menu_Config;

			forceGoBack = true;
		}
		else
		{
			nextMenu = currentMenu + 1;
		}	
	}

	static final int MAX_SELL_ITEMS = 100;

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

	/**
	 * Returns null for an empty string or one whose first char is '!'; otherwise a new String of
	 * its chars. The static buffer is reused, so the returned String must be taken before the next
	 * call.
	 */
	String Game_GetStringFromCharBuffer(char[] chars, short[] indexes, int val) {

		int start = indexes[val];
		int end = indexes[val+1];

		if(chars[start] != '!' && start != end ) {
			// StringBuffer.delete limits the end to the current length, so this empties the buffer
			// whatever it held.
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

		// Loads the menu image and selects background state, 2 for the options background in most
		// callers.
		Menu_LoadBackground(state);

		Menu_SetAllFlagsInMenu(260);
		// Every slot starts centred (x -1) and selectable white font-0 text, stepping down by one
		// row.
		Menu_SetXCoords(-1,0,30);

		int y;
		y = V_H >> 1;
		// Centres the list vertically. For 2 elements, h = (2 * 2730 * 450) >> 8 = 9597 and y =
		// (81100 - 9597) >> 1 = 35751.
		int h = (elements * (Renderer_GetFontHeightVirtual(0) * 450))>>8;
		y = (V_H-h)>>1;
		Menu_SetYCoords(y,((Renderer_GetFontHeightVirtual(0) * 450)>>8),0,30);

		Menu_SetupSoftKeys(196612);
	}

					// pointer to main application
								// pointer to AI object

							// minimum value we can set menuPositionGroup2 to for current menu
 						// values 0 or 1 to determine which group we are selecting within
						// number page selected on pause, option menu
						// menu position for menu list when shopping/equipping etc
						// offset into menuListPointer for list menus
					// pointer to current list menu	
					// the new sword or accessory we wish to equip etc
					// price of item selected
						// type of item selected
	 	// the potential attribute changes 
						// Menu x coordinates
						// Menu y coordinates
					// Menu item flags
			// Menu strings	
											// state of menu system
									// are we working with a pointer instead of selector?
	
				// outgoing list of items player can sell
	
	// screen/renderer variables 
									// screen width in pixels
    							// virtual screen height (at which we render everything)
								// renderer clipping, left of screen
	int R_ClipT;							// renderer clipping, top of screen
	
	//***************************************************************************
	// Menu system
	//***************************************************************************	
	
	void Menu_SetupAboutMenu()
	{
		// Uses eight rows of spacing so the label and value pairs are centred together.
		Menu_SetupGenericMenu(2,8);		
		
		if( currentMenu == Menu_About )
		{
			// vendor, name and version details
			Menu_Strings[0] = Menu_GetResourceString(TEXT_VENDOR);				
			Menu_Strings[1] = theApp.getProperty("MIDlet-Vendor");
			Menu_Strings[2] = Menu_GetResourceString(TEXT_APPLICATION_NAME);				
			Menu_Strings[3] = theApp.getProperty("MIDlet-Name");
			Menu_Strings[4] = Menu_GetResourceString(TEXT_VERSION_NUMBER);				
			Menu_Strings[5] = theApp.getProperty("MIDlet-Version");
			Menu_Strings[5] += " SVN r180";
			//added for developers
			Menu_Strings[6] = Menu_GetResourceString(TEXT_DEVELOPER);				
			Menu_Strings[7] = "SAMPLE GAMES STUDIO";
			
			// set all flags up
			Menu_SetAllFlagsInMenu(262404);	
			// Even slots hold labels in font 0 and odd slots values in font 1, all non-selectable.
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
		Menu_SetupTitle(Menu_GetResourceString(TEXT_ABOUT));
		// no pointer here
		pointerOn = false;
	}
	
	//**********************************************
	
	void Menu_SetupHelpMenu()
	{
		// Menu 32 shows TEXT_HELP1, the last page TEXT_HELP5, and menus 33 to 35 show TEXT_HELP2
		// to TEXT_HELP4.
		Menu_SetupGenericMenu(2,8);
		
		int i;

		// get resource pos right
		if( currentMenu == Menu_Help )
			i = TEXT_HELP1;
		else if( currentMenu == lastHelpMenu )
			i = TEXT_HELP5;
		else
			i = TEXT_HELP2 + (currentMenu - Menu_Help1);
		
		// Pages whose string is empty or starts with '!' get a null here and show no text.
		Menu_Strings[0] = Menu_GetResourceString(i);		

		// set help text flags
		Menu_flags[0] = 2359556;
		
		// vertically centre justify the help
		i = ((V_H>>1) - (Renderer_GetTextHeightMultipleVirtual(Menu_Strings[0],0,65536)*3/4));
		// Raises the text by three quarters of its height from the middle of the screen, but keeps
		// it at least 4000 units down.
		Menu_y[0] = theApp.limit(i,4000,Integer.MAX_VALUE);				

		// setup soft keys
		Menu_SetupSoftKeys(131076);
		// The last page shows OK and BACK instead of NEXT and BACK.
		if( currentMenu == lastHelpMenu )
			Menu_SetupSoftKeys(65540);
				
		// no pointer here
		pointerOn = false;		
	}	
	
	//**********************************************	
	
	void Menu_UpdateShopMenu()
	{
		// Rebuilds labels and the preview every update, then rebuilds the player's inventory from
		// sellList.
		int pos = menuPositionGroup1;
		
		ai.Player_CalcAttributes(false);
		
		// setup gold fields
		Menu_Strings[1] = Menu_GetResourceString(TEXT_BUY);
		Menu_Strings[2] = Menu_GetResourceString(TEXT_SELL);
		for( int i=0; i<6; i++ )
			potentialTotal[i] = ai.playerTotalAttr[i];
		Menu_Strings[3] = Menu_GetResourceString(TEXT_GOLD)+ai.playerGold;
		
		// process soft key presses and change menuListPointer accordingly
		if( currentMenuGroup == 0 )
		{
			// reset scrolling list
			menuListPosition = 0;
			
			// change menuListPointer accordingly
			if( pos == 1 )
				menuListPointer = ai.buyList;
			if( pos == 2 )
				menuListPointer = sellList;
		}
		else
		{		
			// The highlighted entry is the slot offset plus the scroll.
			pos = menuPositionGroup2 - minMenuGroup2 + menuListPosition;

			// get object number and price selected
			
			objectNumberSelected = menuListPointer[pos] & 0xFF;
			objectSelectedType = ai.AI_GetItemType(2,objectNumberSelected);
			objectSelectedPrice = ai.AI_GetPrice(objectNumberSelected,
												objectSelectedType );
			// Items sell for a quarter of their price, so 1000 sells for 250.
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
			if( sellList[i] != 255 ) ai.Player_AddItem(sellList[i],type);		
		}
		
		// reequip items		
		ai.Player_CheckHeldItems();
	}	
	
	//**********************************************
	
	int Menu_CopyItemsToSellList(short[] array,int type,int i )
	{
		// Copies every entry that is neither empty (255) nor has low byte 254 into sellList from
		// index i. Returns the next free index so the calls chain.
		int len = array.length;

		for( int j=0; j < len; j++ )
		{
			if( (array[j] != 255)&&( (array[j]&0xFF) != 254 ) )
			{
				sellList[i++] = array[j];
			}		
		}
		
		return i++;
	}
	
	void Menu_SetupShopMenu()
	{
		FE_ResetMenu();		
		
		// build sell list
		ai.shopdebounce = true;
		int j = 0;
		sellList = new short[100];
		theApp.fillShortArray(sellList,(short)255);
		
		// build buy list if necessary
		long t = System.currentTimeMillis();
		// The buy list is rebuilt only if more than 10 seconds have passed since the last build,
		// so a quick re-entry keeps the same stock.
		if((t-ai.timeSinceShop)>10000 )		
			Menu_BuildBuyList();
		// copy player arrays to sell list
		j = Menu_CopyItemsToSellList(ai.Player_UseItemNumbers,5,j);
		j = Menu_CopyItemsToSellList(ai.Player_WeaponItemNumbers,6,j);
		j = Menu_CopyItemsToSellList(ai.Player_EquipItemNumbers,7,j);
		j = Menu_CopyItemsToSellList(ai.Player_AccessoryItemNumbers,8,j);
			
		// setup menu background
		Menu_LoadBackground(MENU_BACKGROUND_ITEM);

		// set north text up for shop screen		
		Menu_SetAllFlagsInMenu(257);
		Menu_SetStrings("",0,7);
		Menu_Strings[0] = Menu_GetResourceString(TEXT_SHOP);
		Menu_y[0] = 2863;
		Menu_x[0] = 9000;
		Menu_flags[0] = 266500;		
		// left column		
		Menu_SetFlagsInMenu(4353,1,2);
		
			
		// setup buy/sell/exit
		Menu_SetXCoords(7000,1,2);
		// BUY and SELL sit one font-0 row apart at the left.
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
		// Slot 28 shows the price and slot 3 the player's gold, both non-selectable.
		Menu_y[28] = 71312;
		Menu_flags[28] = 262404;
		Menu_Strings[3] = "";
		Menu_y[3] = 26500;
		Menu_flags[3] = 262404;
		// setup soft keys
		Menu_SetupSoftKeys(196612);
		// Slot 4 is blocked so the pointer never lands between the columns.
		Menu_flags[4] = 262144;
	}
	
	//***************************************************************************
	
	void Menu_BuildBuyList()
	{
		// Fill out buylist with default items and random items priced below
		// the player's gold (at least 20000)
		int levelAdd = ai.playerGold;
		// The time is recorded first for the 10-second rebuild rule in Menu_SetupShopMenu.
		ai.timeSinceShop = System.currentTimeMillis();
		
		// Random stock is limited to prices below the greater of the player's gold and 20000. With
		// 5000 gold an item priced 25000 is rejected.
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
		// Each range gets ten draws of base plus randomNumberLimit(num), kept only if the price is
		// above zero and below the limit. The ranges are use items 0 to 24, weapons 25 to 83,
		// armour 84 to 108 and accessories 109 to 128.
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
		// Scales a coordinate on a 176-wide layout to the build width and adds the left clip. 88
		// becomes 88*240/176 = 120.
		val = ((val*B_W)/176) + R_ClipL;
		return val;
	}
	
	//**********************************************
	
	int Renderer_ConvertY176Coord(int val)
	{
		// Also scales by the build width, so layouts keep their proportions.
		val = ((val*B_W)/176) + R_ClipT;
		return val;
	}
	
	//**********************************************
	
	int Menu_Convert176Coord(int val)
	{
		// Fixed 4/3 scale that ignores the build width; 176 becomes 234.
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
		
		// A missing sprite or list draws nothing.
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
				int w = Renderer_ConvertX176Coord(array[i++]);
				int h = Renderer_ConvertY176Coord(array[i++]);
				// Fill and frame commands read a second corner and draw between the two corners.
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
				int w = Renderer_ConvertX176Coord(array[i++]);
				int h = Renderer_ConvertY176Coord(array[i++]);
				// The rounded frame leaves out its corner pixels by starting and ending each side
				// one pixel in.
				Renderer_DrawLine(x+1,y,w-1,y,colour);
				Renderer_DrawLine(x+1,h,w-1,h,colour);
				Renderer_DrawLine(x,y+1,x,h-1,colour);
				Renderer_DrawLine(w,y+1,w,h-1,colour);								
			}	
			else if( command == 0 )
			{
				// colour attribute, 15 bit colour expanded to 24 bit
				colour = array[i++];
				// Expands the 15-bit colour to 24 bits by shifting each 5-bit field into the top
				// of its byte. 0x7FFF becomes 0xF8F8F8.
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

    /**
     * Milliseconds since gameStartTime, updated during normal play.
     */
    static long gameTime;

    //===================================================================
    // Stats menu
    //===================================================================
    void Menu_SetupStatsMenu()
    {
        // Rows below the health and mana lines use 27/40 of 4680, which is 3159 units.
        int h = 4680;
        ai.Player_CalcAttributes(false);
        FE_ResetMenu();
        Menu_LoadBackground(MENU_BACKGROUND_STATS);
        // 0x41104 makes every slot non-selectable. Only the labels set near the end become
        // selectable.
        Menu_SetAllFlagsInMenu(266500);
        Menu_SetXCoords(15000, 0, 32);

        // hp / mp
        Menu_Strings[0] = " " + ai.playerhp + "/" + ai.playermaxhp;
        Menu_y[0] = 32740;
        Menu_Strings[1] = " " + ai.playermp + "/" + ai.playermaxmp;
        Menu_y[1] = 32740 + h;

        int y = 42740;
        h = h * 27 / 40;
        Menu_SetYCoords(y, h, 2, 6);
        Menu_SetYCoords(y, h, 22, 25);
        Menu_SetXCoords(2500, 2, 7);
        Menu_SetXCoords(20000, 22, 25);

        // attribute names and values
        int i;
        // Slots 2 to 5 get the names STR to LCK and slots 22 to 25 their values, in two columns.
        // ATT and DEF values go to slots 7 and 8.
        for (i = 2; i < 6; i++)
        {
            Menu_Strings[2 + i - 2] = Menu_GetResourceString(TEXT_STR + i - 2);
            Menu_Strings[22 + i - 2] = "" + AI.playerTotalAttr[i];
        }
        Menu_Strings[7] = "" + AI.playerTotalAttr[0];
        Menu_x[7] = 50000;
        Menu_y[7] = 42740;
        Menu_Strings[8] = "" + AI.playerTotalAttr[1];
        Menu_x[8] = 50000;
        Menu_y[8] = 42740 + h;

        // play time, map coverage, gold
        Menu_SetXCoords(46000, 9, 11);
        Menu_SetYCoords(51545, h, 9, 11);
        // Formats play time as zero-padded hh:mm:ss. 3725000 ms is 1 h, 2 min, 5 s, shown as
        // "01:02:05". Hours of 100 or more take three digits.
        long hours = gameTime / 3600000L;
        long mins = gameTime % 3600000L / 60000L;
        long secs = gameTime % 60000L / 1000L;
        Menu_Strings[9] = "";
        if (hours < 10L)
        {
            Menu_Strings[9] += "0";
        }
        Menu_Strings[9] += hours + ":";
        if (mins < 10L)
        {
            Menu_Strings[9] += "0";
        }
        Menu_Strings[9] += mins + ":";
        if (secs < 10L)
        {
            Menu_Strings[9] += "0";
        }
        Menu_Strings[9] += secs;
        Menu_Strings[10] = "" + map.percenthi + "." + map.percentlo + "%";
        Menu_Strings[11] = "" + ai.playerGold;

        // experience and experience still needed for the next level
        Menu_SetXCoords(40000, 12, 13);
        Menu_SetYCoords(62500, h, 12, 13);
        Menu_Strings[12] = "" + ai.playerExperience;
        // Experience still needed for the next level, never shown below 0.
        secs = AI.playerNextExperience - ai.playerExperience;
        if (secs < 0L)
        {
            secs = 0L;
        }
        Menu_Strings[13] = "" + secs;
        // 0x41101 shows these as non-selectable font-1 text.
        Menu_SetFlagsInMenu(266497, 12, 13);
        Menu_SetXCoords(20000, 26, 27);
        Menu_SetYCoords(62500, h, 26, 27);
        Menu_Strings[26] = exptext[language];
        Menu_Strings[27] = nexttext[language];
        Menu_SetFlagsInMenu(266497, 26, 27);

        // level
        Menu_Strings[14] = "" + AI.playerLevel;
        Menu_x[14] = 11800;
        Menu_y[14] = 26250;
        Menu_flags[14] = 266500;

        // labels
        Menu_SetFlagsInMenu(4356, 15, 21);
        Menu_SetXCoords(26000, 15, 21);
        Menu_SetYCoords(2000, convertCoordToVirtual(Renderer_GetFontHeight(0) + 3), 15, 21);
        for (i = 0; i < 6; i++)
        {
            Menu_Strings[15 + i] = Menu_GetResourceString(TEXT_SOULSET + i);
        }
        Menu_Strings[21] = Menu_GetResourceString(TEXT_MAIN_MENU);
        Menu_SetupSoftKeys(196612);
    }

    //===================================================================
    // Fonts
    //===================================================================
    // pairs of (base character, accent) for accented characters
    static final byte[] remaps = {65, 96, 65, 97, 65, 98, 65, 99, 65, 100, 65, 0, 65, 0, 67, 101, 69, 96, 69, 97, 69,
            98, 69, 100, 73, 96, 73, 97, 73, 98, 73, 100, 73, 0, 78, 99, 79, 96, 79, 97, 79, 98, 79, 99, 79, 100, 73, 0,
            73, 0, 85, 96, 85, 97, 85, 98, 85, 100, 73, 0, 73, 0, 83, 83, 97, 96, 97, 97, 97, 98, 97, 99, 97, 100, 97,
            0, 97, 0, 99, 101, 101, 96, 101, 97, 101, 98, 101, 100, 105, 96, 105, 97, 105, 98, 105, 100, 105, 0, 110,
            99, 111, 96, 111, 97, 111, 98, 111, 99, 111, 100, 111, 0, 111, 0, 117, 96, 117, 97, 117, 98, 117, 100, 117,
            0, 117, 0, 117, 0};
    static final int MEDIUM_FONT_WIDTH = 10;
    static final int MEDIUM_FONT_HEIGHT = 10;
    static final int SMALL_FONT_WIDTH = 8;
    static final int SMALL_FONT_HEIGHT = 8;
    // per-character widths, medium font followed by small font
    static final byte[] charWidths = {5, 4, 8, 8, 10, 10, 10, 4, 8, 8, 8, 8, 4, 8, 4, 10, 10, 10, 10, 10, 10, 10, 10,
            10, 10, 10, 4, 4, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 4, 10, 10, 10, 10, 10, 10, 10, 10, 10,
            10, 10, 10, 10, 10, 10, 10, 10, 7, 10, 7, 8, 10, 10, 9, 9, 9, 9, 9, 9, 9, 9, 4, 9, 9, 4, 10, 9, 9, 9, 9, 8,
            9, 8, 9, 9, 10, 9, 9, 9, 8, 4, 8, 11, 0, 4, 3, 6, 6, 8, 8, 8, 3, 6, 6, 6, 6, 3, 6, 3, 8, 8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 3, 3, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 3, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
            8, 5, 8, 5, 6, 8, 8, 7, 7, 7, 7, 7, 7, 7, 7, 3, 7, 8, 3, 8, 7, 7, 7, 7, 5, 7, 5, 7, 7, 8, 7, 7, 7, 6, 3, 6,
            8, 0};
    static final int MEDIUM_FONT = 0;
    static final int SMALL_FONT = 1;
    static final int FLASH_FONT = 32;
    static final int NUM_FONTS = 2;
    static final int WHITE = 0;
    static final int RED = 1;
    static final int BLUE = 2;
    static final int GREEN = 3;
    static final int CYAN = 4;
    static final int MAGENTA = 5;
    static final int YELLOW = 6;
    static final int NUM_COLOURS = 7;
    /**
     * Image slot for each font and colour, stored as a byte. Renderer_FontOpen fills font 0 colour
     * 0 and font 1 colours 0, 1 and 4, and every other pair stays 0.
     */
    static byte[][] fontSprites = new byte[2][7];
    /**
     * Glyph cell size in pixels. The glyph image holds 32 cells per row.
     */
    static final byte[] fontHeights = {10, 8};
    static final byte[] fontWidths = {10, 8};
    /**
     * Result of the last raw image build, which RFM_ILoadRAW moves into a slot.
     */
    static Image loadedSprite;
    static Image whiteLoadedSprite;
    /**
     * Scratch line array for Renderer_CalcTextWH.
     */
    static String[] outputStrings = new String[40];
    static final int BORDER = 2;

    //===================================================================
    // Renderer
    //===================================================================
    Graphics canvasGraphics;
    /**
     * Target for all Renderer_* drawing: the canvas or an image chosen by Renderer_SetDrawTarget.
     */
    Graphics currentDrawGraphics;
    Image pImage;
    int B_H;
    /**
     * Virtual width. Virtual x and y are both scaled by the build width, so 65536 units span it
     * exactly.
     */
    static final int V_W = 65536;
    static final int V_SHIFT = 16;
    int virtualPixelWidth;
    boolean forceUppercase;
    /**
     * Renderer_SetScreenOff sets it to 5. While it is above zero Game_RenderCurrentState draws a
     * blank screen.
     */
    int RL_ScreenOffCount;
    int physicalScreenWidth;
    /**
     * Align bits for Renderer_DrawText. X and Y at 0 mean the coordinates are used as given.
     */
    static final int RTA_X = 0;
    static final int RTA_XC = 1;
    static final int RTA_XR = 2;
    static final int RTA_Y = 0;
    static final int RTA_YC = 4;
    static final int RTA_YB = 8;
    static final int RTA_YSB = 16;
    static final int RTA_ADDLINE = 32;
    static final int RTA_CENTRE_AROUND_X = 64;
    static final int RTA_FORCE_UPPERCASE = 128;
    static final int RF_IIMAGE = 0;
    static final int RF_RESID = 1;
    /**
     * Size of the image library. Slot 0 is never handed out, so 0 can mean no image.
     */
    static final int RF_IMAX = 96;
    int R_CellScrW;
    int R_CellScrH;
    int R_ClipR;
    int R_ClipB;
    int Normal_R_ClipB;
    int R_ClipW;
    int R_XOff;
    int R_YOff;
    int textWidth;
    int renderFrame;
    static final int TGA_MIRROR_NONE = 0;
    static final int TGA_MIRROR_BELOW = 1;
    static final int TGA_MIRROR = 2;
    static boolean createExtraWhiteTGA;
    String clearScreenImmediateString;
    static final int TGA_ID_LENGTH_OFFSET = 0;
    static final int TGA_COLOUR_MAP_ENTRY_SIZE_OFFSET = 7;
    static final int TGA_COLOUR_MAP_LENGTH_OFFSET = 5;
    static final int TGA_WIDTH_OFFSET = 12;
    static final int TGA_HEIGHT_OFFSET = 14;
    static final int TGA_HEADER_SIZE = 18;
    static final int TGA_PALETTE_SIZE = 768;
    static final int TCM_WIDTH_OFFSET = 0;
    static final int TCM_HEIGHT_OFFSET = 2;
    static final int TCM_COLOURS_OFFSET = 4;
    static final int TCM_PALETTE_OFFSET = 5;
    static final int NUMBER_OF_TUNES = 5;
    static final int eGameControlState_Normal = 0;
    static final int eGameControlState_Menu = 1;
    static final int eGameControlState_Event = 3;
    static final int eGameControlState_Warp = 4;
    static final int eGameControlState_GameOver = 6;
    static final int SHOP_ACTIVE_FLAG = 1;
    static final byte FORCED_NOWHERE = 0;
    static final byte FORCED_OFF_TOP = 1;
    static final byte FORCED_OFF_LEFT = 2;
    static final byte FORCED_OFF_RIGHT = 3;
    static final byte FORCED_OFF_BOTTOM = 4;

    // -------------------------------------------------------------------
    void Renderer_initClass(SorrowMIDlet app)
    {
        theApp = app;
        setDisplay();
        currentDrawGraphics = canvasGraphics;
        // Virtual height keeps the build area's aspect ratio: 297 * 65536 / 240 = 81100.
        V_H = B_H * 65536 / B_W;
    }

    // -------------------------------------------------------------------
    void setDisplay()
    {
        // The build area is fixed at 240 by 297 pixels, whatever the screen.
        setFullScreenMode(true);
        B_W = 240;
        B_H = 297;
    }

    // -------------------------------------------------------------------
    void Renderer_Set_R_ClipB(int val)
    {
        // Saves the previous bottom clip for Renderer_Reset_R_ClipB. A second call before the
        // reset overwrites the saved value, so calls must pair without nesting.
        Normal_R_ClipB = R_ClipB;
        R_ClipB = val;
    }

    // -------------------------------------------------------------------
    void Renderer_Reset_R_ClipB()
    {
        R_ClipB = Normal_R_ClipB;
    }

    // -------------------------------------------------------------------
    void Renderer_Open()
    {
        Renderer_SetVars();
    }

    // -------------------------------------------------------------------
    void Renderer_SetVars()
    {
        R_CellScrW = getWidth();
        R_CellScrH = getHeight();
        // The height is set to 297 regardless of getHeight, so the build area is never offset
        // vertically.
        R_CellScrH = 297;
        // centre the build area on the screen
        R_XOff = (R_CellScrW - B_W) / 2;
        R_YOff = (R_CellScrH - B_H) / 2;
        R_ClipL = R_XOff;
        R_ClipR = R_ClipL + B_W;
        if (R_ClipL < 0)
        {
            R_ClipL = 0;
            R_ClipR = R_CellScrW;
        }
        R_ClipT = R_YOff;
        R_ClipB = R_ClipT + B_H;
        if (R_ClipT < 0)
        {
            R_ClipT = 0;
            R_ClipB = R_CellScrH;
        }
        R_ClipW = R_ClipR - R_ClipL;
        R_ClipH = R_ClipB - R_ClipT;
        textWidth = B_W;
        // One pixel is 273 units and the border two pixels, 546 units.
        virtualPixelWidth = convertCoordToVirtual(1);
        virtualBorder = convertCoordToVirtual(2);
    }

    // -------------------------------------------------------------------
    void Renderer_Close()
    {
    }

    // -------------------------------------------------------------------
    void Renderer_DrawClippedIndexedBmp(int spr, int ImageL, int ImageT, int ImageW, int ImageH, int ImageIX,
            int ImageIY)
    {
        // Draws the window ImageW x ImageH at (ImageL, ImageT), showing the sprite sheet from
        // (ImageIX, ImageIY). Nothing is drawn for slot 0, an empty slot or a window fully outside
        // the clip.
        if (spr == 0)
        {
            return;
        }
        if (RFIimage[spr] == null)
        {
            return;
        }
        Graphics g = currentDrawGraphics;
        int ImageR = ImageL + ImageW;
        int ImageB = ImageT + ImageH;
        if (ImageR >= R_ClipL && ImageL < R_ClipR && ImageB >= R_ClipT && ImageT < R_ClipB)
        {
            if (ImageT + ImageH >= R_ClipB)
            {
                ImageH = R_ClipB - ImageT;
            }
            // The window becomes the clip for one drawImage, then the full build clip is restored.
            currentDrawGraphics.setClip(ImageL, ImageT, ImageW, ImageH);
            currentDrawGraphics.drawImage(RFIimage[spr], ImageL - ImageIX, ImageT - ImageIY, 0);
            currentDrawGraphics.setClip(R_ClipL, R_ClipT, R_ClipW, R_ClipH);
        }
    }

    // -------------------------------------------------------------------
    void Renderer_DrawClippedIndexedBmp(int spr, int ImageL, int ImageT, int ImageW, int ImageH, int ImageIX,
            int ImageIY, boolean flipHoriz)
    {
        if (spr == 0)
        {
            return;
        }
        if (RFIimage[spr] == null)
        {
            return;
        }
        Graphics g = currentDrawGraphics;
        int ImageR = ImageL + ImageW;
        int ImageB = ImageT + ImageH;
        if (ImageR >= R_ClipL && ImageL < R_ClipR && ImageB >= R_ClipT && ImageT < R_ClipB)
        {
            if (ImageT + ImageH >= R_ClipB)
            {
                ImageH = R_ClipB - ImageT;
            }
            currentDrawGraphics.setClip(ImageL, ImageT, ImageW, ImageH);
            // The whole image is flipped before the offsets apply, so ImageIX and ImageIY refer to
            // the flipped image.
            if (flipHoriz)
            {
                // transform 2 = mirrored
                currentDrawGraphics.drawRegion(RFIimage[spr], 0, 0, RFIimage[spr].getWidth(), RFIimage[spr].getHeight(),
                        2, ImageL - ImageIX, ImageT - ImageIY, 0);
            }
            else
            {
                currentDrawGraphics.drawRegion(RFIimage[spr], 0, 0, RFIimage[spr].getWidth(), RFIimage[spr].getHeight(),
                        0, ImageL - ImageIX, ImageT - ImageIY, 0);
            }
            currentDrawGraphics.setClip(R_ClipL, R_ClipT, R_ClipW, R_ClipH);
        }
    }

    // -------------------------------------------------------------------
    void Renderer_DrawBmp(int sprite, int ImageL, int ImageT)
    {
        if (RFIimage[sprite] != null)
        {
            currentDrawGraphics.drawImage(RFIimage[sprite], ImageL, ImageT, 0);
        }
    }

    // -------------------------------------------------------------------
    void Renderer_DrawBmpVirtual(int sprite, int ImageL, int ImageT)
    {
        if (RFIimage[sprite] != null)
        {
            currentDrawGraphics.drawImage(RFIimage[sprite], convertXToBuild(ImageL), convertYToBuild(ImageT), 0);
        }
    }

    // -------------------------------------------------------------------
    void Renderer_SetTextWidth(int width)
    {
        if (width != -1)
        {
            // Converts a virtual width to pixels; -1 restores the full build width.
            textWidth = width * B_W / 65536;
        }
        else
        {
            textWidth = B_W;
        }
    }

    // -------------------------------------------------------------------
    void Renderer_DrawText(String pStr, int Font, int Align, int colour, int X, int Y)
    {
        // The low 4 bits pick the font. Higher bits such as FLASH_FONT are passed through to
        // drawString.
        int fontNumber = Font & 0xf;
        int stringWidth = Renderer_GetStringWidth(pStr, fontNumber);
        if ((Align & RTA_XR) != 0)
        {
            stringWidth = Renderer_GetStringWidth(pStr, fontNumber);
            // Right alignment puts the text's right edge 2 pixels inside the build width.
            X = B_W - stringWidth + R_ClipL - 2;
        }
        if ((Align & RTA_CENTRE_AROUND_X) != 0)
        {
            stringWidth = Renderer_GetStringWidth(pStr, fontNumber);
            X = X - (stringWidth >> 1) + R_ClipL;
        }
        // RTA_XC is tested last and sets X to -1, which drawString centres, so it overrides the
        // right and centre-around-x results.
        if ((Align & RTA_XC) != 0)
        {
            X = -1;
        }
        if ((Align & RTA_YC) != 0)
        {
            // Vertical centring treats Y as a height: with Y 0 and a top clip of 0 the text starts
            // at 297 / 2 = 148.
            Y = (B_H - Y >> 1) + R_ClipT;
        }
        if ((Align & RTA_YB) != 0)
        {
            Y = B_H - Renderer_GetFontHeight(fontNumber) * 3 / 2 + R_ClipT;
        }
        if ((Align & RTA_YSB) != 0)
        {
            Y = B_H - (Renderer_GetFontHeight(fontNumber) << 1) + R_ClipT;
        }
        // The flag is shared state: Renderer_DrawChar and Renderer_GetCharWidth read it until the
        // next draw call sets it again.
        if ((Align & RTA_FORCE_UPPERCASE) != 0)
        {
            forceUppercase = true;
        }
        else
        {
            forceUppercase = false;
        }
        drawStringWithOutline(pStr, X, Y, currentDrawGraphics, Font, colour, Font);
    }

    // -------------------------------------------------------------------
    void Renderer_DrawTextVirtual(String pStr, int Font, int Align, int colour, int X, int Y)
    {
        Renderer_DrawText(pStr, Font, Align, colour, convertXToBuild(X), convertYToBuild(Y));
    }

    // -------------------------------------------------------------------
    // returns the virtual width in the high 16 bits and the pixel height in the low 16 bits
    int Renderer_CalcTextWH(String pStr, int Font)
    {
        int fontNumber = Font & 0xf;
        int H = 0;
        int W = 0;
        int FontH = Renderer_GetFontHeight(fontNumber);
        // Wraps at the full clip width, since maxWidth 0 means R_ClipW.
        int lines = createSplitStrings(pStr, outputStrings, Font, 0);
        // Wrapped text is reported as the full virtual width, as far as 16 bits hold it.
        if (lines > 1)
        {
            H = FontH * lines;
            W = 65535;
        }
        else
        {
            H = FontH;
            W = convertCoordToVirtual(Renderer_GetStringWidth(pStr, fontNumber));
        }
        return ((W << 16) & ~0xffff) | (H & 0xffff);
    }

    // -------------------------------------------------------------------
    int Renderer_GetSpriteWidthVirtual(int ResID)
    {
        // Converts the image width to virtual units; 48 pixels becomes 13107.
        return convertCoordToVirtual(RFIimage[ResID].getWidth());
    }

    // -------------------------------------------------------------------
    int Renderer_GetSpriteHeightVirtual(int ResID)
    {
        return convertCoordToVirtual(RFIimage[ResID].getHeight());
    }

    // -------------------------------------------------------------------
    int Renderer_GetSpriteWidth(int ResID)
    {
        return RFIimage[ResID].getWidth();
    }

    // -------------------------------------------------------------------
    int Renderer_GetSpriteHeight(int ResID)
    {
        return RFIimage[ResID].getHeight();
    }

    //===================================================================
    // Image library
    //===================================================================
    void RFM_Open()
    {
        // Fonts are loaded right after the library is emptied, so they take the first free slots
        // from 1 upward. A failed load returns 0 and uses no slot.
        RFM_IEmptyLib();
        Renderer_FontOpen();
    }

    // -------------------------------------------------------------------
    void RFM_Close()
    {
        int Index = RF_IMAX;
        while (Index-- != 0)
        {
            if (RFIimage[Index] != null)
            {
                RFIimage[Index] = null;
            }
        }
        RFM_IEmptyLib();
    }

    // -------------------------------------------------------------------
    void RFM_Remove(int Index)
    {
        RFIimage[Index] = null;
    }

    // -------------------------------------------------------------------
    int RFM_ILoad(String archive, int Flags, String filename)
    {
        // Returns 0 when the image cannot be loaded.
        Image image = loadImage(archive, filename);
        if (image == null)
        {
            return 0;
        }
        int Index = RFM_IFindSlot();
        RFIimage[Index] = image;
        return Index;
    }

    // -------------------------------------------------------------------
    int RFM_ICreate(int w, int h)
    {
        Image image = Image.createImage(w, h);
        if (image == null)
        {
            return 0;
        }
        int Index = RFM_IFindSlot();
        RFIimage[Index] = image;
        return Index;
    }

    // -------------------------------------------------------------------
    // target 0 is the screen, anything else is an image slot
    Graphics Renderer_SetDrawTarget(int target)
    {
        // Drawing into an image slot goes through that image's Graphics until the target is set
        // back to 0, the screen.
        if (target != 0)
        {
            currentDrawGraphics = RFIimage[target].getGraphics();
        }
        else
        {
            currentDrawGraphics = canvasGraphics;
        }
        return currentDrawGraphics;
    }

    // -------------------------------------------------------------------
    int RFM_ILoadRAW(int width, int height, int palette, byte[] idata, byte[] pal, int trans, int flips, int imgStart,
            int palStart, boolean upsideDown, int mirror, boolean metablock)
    {
        // Both builders leave their result in the static loadedSprite, which is moved into a free
        // slot here and cleared.
        if (metablock)
        {
            createMetablockFromRawData(width, height, palette, idata, pal, trans, flips, imgStart, palStart, upsideDown,
                    mirror, 24);
        }
        else
        {
            createImageFromRawData(width, height, palette, idata, pal, trans, flips, imgStart, palStart, upsideDown,
                    mirror, 24);
        }
        int Index = RFM_IFindSlot();
        RFIimage[Index] = loadedSprite;
        loadedSprite = null;
        whiteLoadedSprite = null;
        return Index;
    }

    // -------------------------------------------------------------------
    void RFM_IUnload(int ResID, boolean garbage)
    {
        // Slot 0 holds nothing, so it is ignored.
        if (ResID == 0)
        {
            return;
        }
        RFIimage[ResID] = null;
        if (garbage)
        {
            theApp.garbageCollect();
        }
    }

    // -------------------------------------------------------------------
    // slot 0 is reserved; returns 65535 when the library is full
    int RFM_IFindSlot()
    {
        for (int Index = 1; Index < RF_IMAX; Index++)
        {
            if (RFIimage[Index] == null)
            {
                return Index;
            }
        }
        return 65535;
    }

    // -------------------------------------------------------------------
    void RFM_IEmptyLib()
    {
        for (int Index = 0; Index < RF_IMAX; Index++)
        {
            RFIimage[Index] = null;
        }
    }

    //===================================================================
    // Virtual (16.16, width based) to build coordinates, rounded
    //===================================================================
    int convertXToBuild(int x)
    {
        // Example: x 32768 with a 240-pixel clip width gives 7864320, whose bit 15 is clear, so
        // the result is 120 plus the left clip. Inputs above about 8.9 million overflow the
        // multiply.
        x *= R_ClipW;
        if ((x & 0x8000) != 0)
        {
            x += 65536;
        }
        return (x >> 16) + R_ClipL;
    }

    // -------------------------------------------------------------------
    int convertYToBuild(int y)
    {
        // Y uses the width too, so V_H maps back to the build height: 81100 * 240 = 19464000,
        // whose low half has bit 15 set, so it rounds up to 297.
        y *= R_ClipW;
        if ((y & 0x8000) != 0)
        {
            y += 65536;
        }
        return (y >> 16) + R_ClipT;
    }

    // -------------------------------------------------------------------
    int convertCoordToBuild(int x)
    {
        x *= R_ClipW;
        if ((x & 0x8000) != 0)
        {
            x += 65536;
        }
        return x >> 16;
    }

    // -------------------------------------------------------------------
    // busy-waits for the given number of seconds
    void waitSeconds(long seconds)
    {
        // Blocks the calling thread in a busy loop until the time has passed.
        seconds = seconds * 1000L + System.currentTimeMillis();
        while (System.currentTimeMillis() < seconds)
        {
        }
    }

// Drawing, text, sprite, font and game-startup members of GameClass. Members used here but
// declared elsewhere in the class:
//   boolean gameLoad(boolean justoptions)
//   static final byte[] remaps
//   static final byte[] charWidths
//   void Renderer_Open()
//   void Renderer_DrawClippedIndexedBmp(int spr, int ImageL, int ImageT, int ImageW, int ImageH, int ImageIX, int ImageIY)
//   void Renderer_DrawClippedIndexedBmp(int spr, int ImageL, int ImageT, int ImageW, int ImageH, int ImageIX, int ImageIY, boolean flipHoriz)
//   void Renderer_DrawText(String pStr, int Font, int Align, int colour, int X, int Y)
//   void Renderer_DrawTextVirtual(String pStr, int Font, int Align, int colour, int X, int Y)
//   void RFM_Open()
//   int RFM_ILoad(String archive, int Flags, String filename)
//   int convertXToBuild(int x)
//   int convertYToBuild(int y)
//   int convertCoordToBuild(int x)
//   void GameControl_OpenArea()
//   void Hud_OpenGame()
//   void GameControl_StartEventText(int eventText, int pages)
//   void Renderer_RepaintNow()

	Image loadImage( String archive, String filename )
	{
		Image	image = null;

		filename = new StringBuffer().append( filename ).append( ".png" ).toString();

		// The first call, with no buffer, asks only for the size of the ".png" entry. A size of 0
		// means it is missing and null is returned.
		int	size = theApp.fileLoad( archive, filename, null, true, 0, 0 );

		if ( size == 0 )
		{
			return null;
		}

		byte[]	array = new byte[size];

		theApp.fileLoad( archive, filename, array, false, 0, 0 );

		// Image.createImage decodes the PNG bytes and throws if they are not a valid image.
		image = Image.createImage( array, 0, array.length );

		array = null;

		return image;

	}

	protected void hideNotify()
	{
		// The Canvas is told it has been hidden, and the MIDlet pauses.
		theApp.pauseApp();
	}

	protected void showNotify()
	{
		// Resetting the trial reference time means time spent hidden is not deducted.
		trialTimerLastUpdateTime = System.currentTimeMillis();

		if ( theApp != null )
		{
			theApp.paused = false;
		}
	}



	void Game_ClearScreenImmediate( String str )
	{
		Graphics g = canvasGraphics;

		// A non-null string makes the next paint clear the screen and draw this text instead of
		// the current state.
		clearScreenImmediateString = str;

		// Draws synchronously, so the text is on screen before a long load begins.
		Renderer_RepaintNow();
	}

	void Game_ClearScreenImmediate1( Graphics g )
	{
		if ( g == null )
		{
			return;
		}

		// Clear screen
		g.setColor( 0x00000000 );
		g.fillRect( R_ClipL, R_ClipT, R_ClipW, R_ClipH );
		// Align 5 is RTA_XC | RTA_YC, so the text is centred both ways.
		Renderer_DrawTextVirtual( clearScreenImmediateString, 0, 0x05, 0x00FFFFFF, 0, 0 );

	}

	void garbageCollect()
	{
		System.gc();
	}

	int convertXToVirtual( int x )
	{
		x -= R_ClipL;
		return convertCoordToVirtual( x );
	}

	int convertCoordToVirtual( int width )
	{
		// Truncates: 1 pixel becomes 273 units, not 273.07.
		int	i = ( width << 16 ) / B_W;

		return( i );
	}

	int convertVirtualToCoord( int width )
	{
		int	pw = ( width * B_W );

		// Rounds to the nearest pixel when the fraction is above one half.
		if ( ( pw & 0xffff ) > 0x7fff )
		{
			pw += 0x10000;
		}

		return( pw >> 16 );
	}

	int convertYToVirtual( int y )
	{
		y -= R_ClipT;
		return convertCoordToVirtual( y );
	}

	void Renderer_SetScreenOff()
	{
		RL_ScreenOffCount = 5;
		// The empty string sends the immediate paint through the clear path, blanking the screen
		// now; the countdown keeps later frames blank.
		Game_ClearScreenImmediate( "" );
	}

	void Renderer_ClearScreen()
	{
		Graphics g = currentDrawGraphics;
		g.setColor( 0x00000000 );
		// Fills the whole canvas area, limited by whatever clip is currently set.
		g.fillRect( 0, 0, getWidth(), getHeight() );
	}

	void Renderer_CreateImageTCMarray( byte[] data, int transparent, int mirror )
	{
		// The header holds width and height as little-endian shorts at 0 and 2, then a colour
		// count byte at 4, where 0 means 256. The palette starts at 5 and the pixels follow it.
		int	width = readShortFromByteArray( data, TCM_WIDTH_OFFSET );
		int	height = readShortFromByteArray( data, TCM_HEIGHT_OFFSET );

		int	colours = data[TCM_COLOURS_OFFSET] & 0xff;

		if ( colours == 0 )
		{
			colours = 256;
		}

		int	pixels = TCM_PALETTE_OFFSET + ( colours * 2 );

		createImageFromRawData( width, height, colours, data, data, transparent, 0, pixels, TCM_PALETTE_OFFSET, false, mirror, 16 );
	}

	int readIntFromByteArray( byte[] array, int offset )
	{
		// Little-endian: bytes 01 02 03 04 read as 0x04030201.
		int	val = array[offset + 0] & 0x000000ff;

		val += ( array[offset + 1] & 0x000000ff ) << 8;
		val += ( array[offset + 2] & 0x000000ff ) << 16;
		val += ( array[offset + 3] & 0x000000ff ) << 24;

		return val;
	}

	short readShortFromByteArray( byte[] array, int offset )
	{
		// Little-endian into a short: bytes 0x40 0x01 give 320, and values of 32768 or more come
		// out negative.
		short	val = ( short )( array[offset + 0] & 0x000000ff );

		val += ( array[offset + 1] & 0x000000ff ) << 8;

		return val;
	}








	void loadTGA( String archiveNumber, String filename )
	{
		filename = new StringBuffer().append( filename ).append( ".tga" ).toString();

		// The first call, with justGetNumber true, only returns the size. The buffer is then
		// allocated and filled by the second call.
		int	size = theApp.fileLoad( archiveNumber, filename, tgaData, true, 0, 0 );

		tgaData = new byte[size];

		theApp.fileLoad( archiveNumber, filename, tgaData, false, 0, 0 );
		tgaWidth = readShortFromByteArray( tgaData, TGA_WIDTH_OFFSET );
		tgaHeight = readShortFromByteArray( tgaData, TGA_HEIGHT_OFFSET );
		// The image ID field follows the 18-byte header, so the palette begins at its length plus
		// 18. A 256-entry 24-bit palette, 768 bytes, comes before the pixel data.
		tgaPaletteOffset = tgaData[TGA_ID_LENGTH_OFFSET] + TGA_HEADER_SIZE;
		tgaPixelDataOffset = tgaPaletteOffset + TGA_PALETTE_SIZE;
	}

	int Renderer_GetTGAPixel( int x, int y )
	{
		// One byte per pixel, in rows of tgaWidth.
		int	colourindex = tgaPixelDataOffset + x + ( y * tgaWidth );
		colourindex = tgaData[colourindex] & 0x000000ff;
		// Palette entries are 3 bytes each, so entry n starts at n*3. TGA colour maps store blue,
		// green, red, so packing the first byte lowest gives 0xRRGGBB.
		colourindex += ( colourindex << 1 );
		colourindex += tgaPaletteOffset;
		int	colour = tgaData[colourindex++] & 0x000000ff;
		colour += ( tgaData[colourindex++] & 0x000000ff ) << 8;
		colour += ( tgaData[colourindex++] & 0x000000ff ) << 16;
		return colour;
	}

	void loadTCM( String archiveNumber, StringBuffer filename, int mirror )
	{
		byte[]	data = null;

		// Appends the extension to the caller's StringBuffer, which changes it.
		filename.append( ".tcm" );

		int	size = theApp.fileLoad( archiveNumber, filename.toString(), data, true, 0, 0 );

		data = new byte[size];

		theApp.fileLoad( archiveNumber, filename.toString(), data, false, 0, 0 );
		// Transparent index 256 is outside the byte range.
		Renderer_CreateImageTCMarray( data, 256, mirror );
		data = null;
		theApp.garbageCollect();
	}

	void createImageFromRawData( int width, int height, int palette, byte[] data, byte[] pal, int trans, int flips,
		int sp, int palStart, boolean upsideDown, int mirror, int bitsPerPaletteEntry )
	{
		byte	lastpixel = ( byte )0xffffffff;

		// Builds a mutable image, filled with the background colour and the area's back block
		// image when inside an area, and then paints the pixels over it.
		loadedSprite = Image.createImage( width, height );

		Graphics g = loadedSprite.getGraphics();

		int	i = sp;

		g.setColor( 0x00404068 );
		g.fillRect( 0, 0, width, height );


		if ( map.insideArea )
		{
			g.drawImage( RFIimage[map.backBlockImage], 0, 0, 0 );
		}

		for ( int y = 0; y < height; y++ )
		{
			for ( int x = 0; x < width; x++ )
			{
				// One byte per pixel. Pixels whose low nibble is 0 are skipped and show the
				// background.
				byte	pixel = data[i++];

				if ( ( pixel & 0x0F ) != 0x00 )
				{
					// setColor is called only when the pixel value differs from the last one
					// drawn, saving calls on runs.
					if ( lastpixel != pixel )
					{
						// palStart is added before multiplying by 3, so it counts palette entries,
						// not bytes. Pixel 0x12 with palStart 0 reads offset 54.
						int	colourindex = ( pixel & 0x000000ff ) + palStart;
						colourindex += ( colourindex << 1 );
						int	colour = pal[colourindex++] & 0x000000ff;
						colour += ( pal[colourindex++] & 0x000000ff ) << 8;
						colour += ( pal[colourindex++] & 0x000000ff ) << 16;
						g.setColor( colour );
					}
					g.fillRect( x, y, 1, 1 );
					lastpixel = pixel;
				}
			}

		}

	}

	void Renderer_DrawClippedIndexedBmpVirtual( int sprite, int ImageL, int ImageT,
		int ImageW, int ImageH, int ImageIX, int ImageIY )
	{
		Renderer_DrawClippedIndexedBmp( sprite, convertXToBuild( ImageL ), convertYToBuild( ImageT ),
			convertCoordToBuild( ImageW ), convertCoordToBuild( ImageH ), convertCoordToBuild( ImageIX ),
			convertCoordToBuild( ImageIY ) );
	}

	void Renderer_DrawClippedIndexedBmpVirtual( int sprite, int ImageL, int ImageT,
		int ImageW, int ImageH, int ImageIX, int ImageIY, boolean flipHoriz )
	{
		Renderer_DrawClippedIndexedBmp( sprite, convertXToBuild( ImageL ), convertYToBuild( ImageT ),
			convertCoordToBuild( ImageW ), convertCoordToBuild( ImageH ), convertCoordToBuild( ImageIX ),
			convertCoordToBuild( ImageIY ), flipHoriz );
	}



	void Renderer_FillRect( int x, int y, int w, int h, int colour )
	{
		Graphics g = currentDrawGraphics;
		g.setColor( colour );
		g.fillRect( x, y, w, h );
	}

	void Renderer_DrawLine( int x, int y, int x1, int y1, int colour )
	{
		Graphics g = currentDrawGraphics;
		g.setColor( colour );
		g.drawLine( x, y, x1, y1 );
	}

	void Renderer_DrawLineVitual( int x, int y, int x1, int y1, int colour, Graphics g )
	{
		// Converts both end points from virtual to build coordinates before drawing.
		Renderer_DrawLine( convertXToBuild( x ), convertYToBuild( y ), convertXToBuild( x1 ), convertYToBuild( y1 ), colour );
	}



	void Renderer_DrawRect( int x, int y, int w, int h, int colour )
	{
		Graphics g = currentDrawGraphics;
		g.setColor( colour );
		g.drawRect( x, y, w, h );
	}

	void Renderer_FillRectVirtual( int x, int y, int w, int h, int colour )
	{
		Renderer_FillRect( convertXToBuild( x ), convertYToBuild( y ), convertCoordToBuild( w ), convertCoordToBuild( h ), colour );
	}

	void Renderer_DrawRectVirtual( int x, int y, int w, int h, int colour )
	{
		Renderer_DrawRect( convertXToBuild( x ), convertYToBuild( y ), convertCoordToBuild( w ), convertCoordToBuild( h ), colour );
	}



	int Renderer_GetStringWidthVirtual( String string, int f )
	{
		int	font = f & 0x0F;
		int	len = Renderer_GetStringWidth( string, font );
		len = convertCoordToVirtual( len );
		return len;
	}

	/**
	 * Font 0 (10 pixels) is 2730 units and font 1 (8 pixels) is 2184.
	 */
	int Renderer_GetFontHeightVirtual( int f )
	{
		return convertCoordToVirtual( Renderer_GetFontHeight( f ) );
	}

	int Renderer_GetFontHeight( int f )
	{
		int	font = f & 0x0F;
		return ( fontHeights[font] );
	}

	void Renderer_FontOpen()
	{
		GameClass.theApp.addResourceDirectory( "" );
		// The medium font has only a white image. The small font has white, red and cyan images in
		// colours 0, 1 and 4.
		fontSprites[0][0] = ( byte )RFM_ILoad( SorrowMIDlet.MENU_ARCHIVE, 0, "font" );
		fontSprites[1][0] = ( byte )RFM_ILoad( SorrowMIDlet.MENU_ARCHIVE, 0, "litfontw" );
		fontSprites[1][1] = ( byte )RFM_ILoad( SorrowMIDlet.MENU_ARCHIVE, 0, "litfontr" );
		fontSprites[1][4] = ( byte )RFM_ILoad( SorrowMIDlet.MENU_ARCHIVE, 0, "litfontc" );
	}

	int Renderer_GetStringWidth( String pStr, int font )
	{
		int	i = 0;
		int	w = 0;
		// Stops at the first control char below 0x20, so only the first line of a multi-line
		// string is measured.
		int	len = pStr.length();

		while ( i < len )
		{
			int	chr = pStr.charAt( i++ ) & 0x000000ff;

			if ( chr < 0x20 )
			{
				return ( w );
			}
			// The small font has capitals only, so lower-case letters are measured as their
			// capitals.
			if ( ( font & 0x0F ) == 1 && chr > 'a' - 1 && chr < 'z' + 1 )
			{
				chr -= 32;
			}
			w += Renderer_GetCharWidth( chr, font & 0x0F );
		}
		return ( w );
	}


	// Draws one character and returns the width it takes up
	int Renderer_DrawChar( int x, int y, int font, int chr, int colour, Graphics g )
	{
		int	remapchar = 0;

		font &= 0x0F;
		chr &= 0x000000ff;

		// The small font upper-cases a to z, and codes above 223 move down 32, turning accented
		// lower case into upper case (0xE9 becomes 0xC9).
		if ( font == 1 )
		{
			if ( chr > 96 && chr < 123 )
			{
				chr -= 32;
			}
			else if ( chr > 223 )
			{
				chr -= 32;
			}
		}

		// Space and '@' only advance by the width of a space.
		if ( chr == 0x20 || chr == 0x40 )
		{
			return Renderer_GetCharWidth( 32, font );
		}

		if ( chr >= 0x20 )
		{
			if ( chr > 127 )
			{
				// Codes 192 and above split into a base letter and a mark using the remaps pairs.
				// 156 and 191 map to fixed glyphs, and other codes from 128 to 191 draw nothing.
				if ( chr >= 192 )
				{
					remapchar = remaps[( ( chr - 192 ) << 1 ) + 1];
					chr = remaps[( chr - 192 ) << 1];
				}
				else if ( chr == 156 )
				{
					if ( !forceUppercase && font != 1 )
					{
						chr = 92;
					}
					else
					{
						chr = 135;
					}
				}
				else if ( chr == 191 )
				{
					chr = 134;
				}
				else
				{
					return 0;
				}
			}
			if ( forceUppercase )
			{
				if ( chr > 96 && chr < 123 )
				{
					chr -= 32;
				}
			}

			chr -= 32;
			int	w = Renderer_GetCharWidth( chr + 32, font );
			int	h = fontHeights[font];
			// Glyph cell at column (chr-32) % 32 and row (chr-32) / 32. 'A' (65) is cell 33:
			// column 1, row 1, offset 10,10 in font 0.
			int	offx = ( chr % 32 ) * fontWidths[font];
			int	offy = ( chr / 32 ) * h;
			g.setClip( x, y, w, h );
			g.drawImage( RFIimage[fontSprites[font][colour]], x - offx, y - offy, 0 );
			// Mark codes 96 to 101 (GRAVE..CEDILLA) index the glyph image directly. GRAVE (96) is
			// row 3, column 0.
			if ( remapchar != 0 )
			{ // draw remap character;
				// An 'S' mark is drawn beside the base letter, and its width doubles below because
				// 'S' - 32 is 51.
				if ( remapchar == 'S' )
				{
					remapchar -= 32;
					x += w;
				}
				else if ( remapchar != 'e' )
				{
					// Other marks, apart from the cedilla, go one font height plus one pixel
					// higher, then 2 pixels lower again for lower-case bases.
					chr += 32;
					y -= ( Renderer_GetFontHeight( font ) + 1 );
					if ( chr >= '`' )
					{
						y += 2;
					}
				}
				else
				{
					// The cedilla (101, 'e') goes 1 pixel lower.
					y += 1;
				}

				offx = ( remapchar % 32 ) * fontWidths[font];
				offy = ( remapchar / 32 ) * h;
				g.setClip( x, y, w, h );
				g.drawImage( RFIimage[fontSprites[font][colour]], x - offx, y - offy, 0 );
			}

			// '<' gets one extra pixel of advance.
			if ( chr == '<' )
			{
				w++;
			}
			if ( remapchar == 51 )
			{
				w <<= 1;
			}
			return w;
		}
		return 0;
	}

	int drawStringWithOutline( String text, int x, int y, Graphics g, int f, int colour, int outlineOrShadow )
	{
		// Draws the text once with drawString and returns the font height.
		drawString( text, x, y, g, f, colour );
		return Renderer_GetFontHeight( f );
	}

	int drawString( String text, int x, int y, Graphics g, int f, int colour )
	{
		int	i = 0;
		int	len = text.length();

		// Colour picks a font sprite set. Values outside 0 to 6 fall back to 0.
		if ( colour > 6 || colour < 0 )
		{
			colour = 0;
		}

		// Flashing text is hidden on alternate frame blocks
		if ( ( f & FLASH_FONT ) != 0 && ( frameCounter & 8 ) == 0 )
		{
			return 0;
		}

		// x of -1 centres the text
		if ( x == -1 )
		{
			// x -1 centres the pixel width in the build area.
			x = R_ClipL + ( ( B_W - Renderer_GetStringWidth( text, f ) ) >> 1 );
		}

		for ( ; i < len; i++ )
		{
			// Masking with 0xff recovers file bytes stored as 0xFF80..0xFFFF chars.
			char	chr = ( char )( text.charAt( i ) & 0x000000ff );
			x += Renderer_DrawChar( x, y, f, chr, colour, g );
		}

		// Each glyph sets its own clip, so the full build clip is restored afterwards.
		g.setClip( R_ClipL, R_ClipT, R_ClipW, R_ClipH );
		return x;
	}

	int Renderer_GetCharWidth( int chr, int font )
	{
		// Widths for font 1 start 96 entries after font 0.
		int	i = font * 96;

		chr &= 0x000000ff;

		if ( chr < 32 )
		{
			int	unused = 0;
		}
		if ( chr >= 192 )
		{
			// Accented codes use their base letter's width.
			chr = remaps[( chr - 192 ) << 1];
		}
		if ( forceUppercase && chr > 96 && chr < 123 )
		{
			chr -= 32;
		}

		int	w;

		if ( chr > 127 )
		{
			// Any other code above 127 uses the medium-font width at index 31 plus one, whatever
			// the font.
			w = charWidths[31] + 1;
		}
		else
		{
			w = charWidths[chr - 32 + i];
		}

		int	mx;

		if ( font == 0 )
		{
			mx = 10;
		}
		else
		{
			mx = 8;
		}

		// Widths are clamped to the font cell, 10 pixels for font 0 and 8 for font 1.
		w = theApp.limit( w, 0, mx );
		return w;
	}

	void Renderer_SetClipFullScreen()
	{
		currentDrawGraphics.setClip( R_ClipL, R_ClipT, R_ClipW, R_ClipH );
	}

	int Renderer_DrawTextMultipleVirtual( String pStr, int Font, int Align, int colour, int X, int Y, int maxWidth )
	{
		// Returns the y below the last line, converted back to virtual units.
		int	y = Renderer_DrawTextMultiple( pStr, Font, Align, colour, convertXToBuild( X ), convertYToBuild( Y ),
			convertCoordToBuild( maxWidth ) );
		return convertYToVirtual( y );
	}

	int Renderer_GetTextHeightMultipleVirtual( String pStr, int Font, int maxWidth )
	{
		int	y = Renderer_GetTextHeightMultiple( pStr, Font, convertCoordToBuild( maxWidth ) );
		return convertCoordToVirtual( y );
	}

	int Renderer_DrawTextMultiple( String pStr, int Font, int Align, int colour, int X, int Y, int maxWidth )
	{
		String[]	strings = new String[40];
		// Line pitch is the font height plus 4 pixels.
		int	fontHeight = Renderer_GetFontHeight( Font ) + 4;

		if ( ( Align & RTA_FORCE_UPPERCASE ) != 0 )
		{
			forceUppercase = true;
		}
		else
		{
			forceUppercase = false;
		}

		// At most 40 lines fit in the array.
		int	numStrings = createSplitStrings( pStr, strings, Font, maxWidth );

		for ( int i = 0; i < numStrings; i++ )
		{
			// Each line is drawn with the same Align, so centred text centres each line
			// separately.
			Renderer_DrawText( strings[i], Font, Align, colour, X, Y );
			// Empty lines only take half a line
			if ( strings[i].compareTo( "" ) == 0 )
			{
				Y += fontHeight >> 1;
			}
			else
			{
				Y += fontHeight;
			}
		}

		strings = null;
		return Y;
	}

	int Renderer_GetTextHeightMultiple( String pStr, int Font, int maxWidth )
	{
		int	y = 0;
		// The text must split into at most 40 lines.
		String[]	strings = new String[40];
		int	fontHeight = Renderer_GetFontHeight( Font ) + 4;
		int	numStrings = createSplitStrings( pStr, strings, Font, maxWidth );

		for ( int i = 0; i < numStrings; i++ )
		{
			// Every line counts the full pitch, including empty lines that
			// Renderer_DrawTextMultiple advances by only half. The text must split into at most 40
			// lines, as for drawing.
			y += fontHeight;
		}

		strings = null;
		return y;
	}

	// Splits text into lines that fit maxWidth, breaking at spaces; ':' forces a line break
	int createSplitStrings( String text, String[] output, int f, int maxWidth )
	{
		// With a width that fits "HELLO W", "HELLO WORLD" splits at the space into "HELLO" and
		// "WORLD"; the break character itself is dropped. "A:B" gives "A" and "B", and each
		// further colon in a row gives an empty line.
		int	font = f & 0x0F;
		char	currentChar = '\0';
		boolean	endoftext = false;
		int	numStrings = 0;

		// A maxWidth of 0 means the full clip width.
		if ( maxWidth == 0 )
		{
			maxWidth = R_ClipW;
		}

		int	index = output.length;

		while ( index-- != 0 )
		{
			output[index] = null;
		}

		while ( !endoftext )
		{
			String	line = "";
			int	lastSpacePosition = 0;
			index = 0;
			boolean	endofline = false;

			// Adds chars while the line is narrower than maxWidth, so a line can end one char past
			// the width before it is cut back to the last break.
			for ( ; Renderer_GetStringWidth( line, font ) < maxWidth && index < text.length() && !endofline; index++ )
			{
				currentChar = text.charAt( index );
				line = new StringBuffer().append( line ).append( currentChar ).toString();
				if ( currentChar == ' ' || currentChar == ':' )
				{
					lastSpacePosition = index;
				}
				if ( currentChar == ':' )
				{
					endofline = true;
				}
			}

			// If no space or colon was recorded, the line is searched again for a colon at
			// position 0, which yields an empty line.
			if ( lastSpacePosition == 0 )
			{
				index = 0;
				endofline = false;
				for ( ; index < line.length() && !endofline; index++ )
				{
					currentChar = line.charAt( index );
					if ( currentChar == ':' )
					{
						lastSpacePosition = index;
						endofline = true;
					}
				}
			}

			// When the rest of the text fits, it all becomes the last line.
			if ( Renderer_GetStringWidth( line, font ) <= maxWidth && index >= text.length() )
			{
				lastSpacePosition = text.length();
				endoftext = true;
			}

			line = line.substring( 0, lastSpacePosition );

			if ( !endoftext )
			{
				// Drops the break char and continues with the text after it.
				text = text.substring( lastSpacePosition + 1, text.length() );
			}

			output[numStrings++] = line;
		}

		return numStrings;
	}

	/**
	 * Pages that allow SKIP, compared with eventScreen to decide whether SKIP still applies.
	 */
	static byte eventPages = 0;
	static byte eventStringIndex = 0;
	/**
	 * Screen within the current event. GameControl_Update adds one for each left soft-key press.
	 */
	static byte eventScreen = 0;
	/**
	 * Number of updates between the player being frozen and the ending event starting.
	 */
	static final byte DRACULA_DEAD_TIMER = 15;
	static boolean draculaLevel;
	static boolean isWarp;
	static boolean warpActivated = false;
	static boolean isSave;
	static int newLevelPlayerScreenY;
	static int newLevelPlayerScreenX;
	static int newLevelScreenY;
	static int newLevelScreenX;
	static int oldLevelXAdjust;
	static int oldLevelYAdjust;
	static final int STATS_PLAYER_STATS = 0;
	static final int STATS_SOULS = 1;
	static final int NUM_STAT_SCREENS = 2;
	static int nextGameControlState;
	/**
	 * Wall-clock start of play, moved back by the saved seconds so gameTime continues from the
	 * save.
	 */
	static long gameStartTime;
	static int percentCompleted;
	int hudSprite;
	int hudXVirtual;
	int hudYVirtual;
	int hudY;
	int Hud_TextBoxTimer;
	int textBoxLeftSprite;
	int textBoxRightSprite;
	int textBoxMidSprite;
	int playerHpDrawn;
	int playerMpDrawn;
	static final int TEXT_BOX_Y = 1000;
	static final int LARGE_TEXT_BOX_Y = 10000;
	static final int LARGE_TEXT_BOX_HEIGHT_ADD = 2500;
	static final int TEXT_BOX_BORDER = 500;
	static final int TEXT_BOX_BACK_COLOUR = 0x00008080;
	static final int TEXT_BOX_COLOUR = 0x00FFFFFF;
	/**
	 * Number of Hud_Render calls a prompt box stays up.
	 */
	static final int TEXT_BOX_ON_TIME = 60;
	/**
	 * Cached pixel height of the large text box. 0 forces it to be measured again on the next
	 * render.
	 */
	int largeTextBoxHeight;
	static final int HUD_OFFSET = 2500;

	void GameControl_InitClass( SorrowMIDlet app )
	{
		theApp = app;
	}

	boolean GameControl_OpenGame()
	{
		// Game control starts from an empty image library plus fonts.
		RFM_Open();
		Renderer_Open();

		// Progress fields are zeroed before a possible load overwrites them.
		gameState = 0;
		eventsComplete = 0;
		bossDead = 0;
		gameInterupted = false;
		gameLoading = true;

		// Map and AI are created and opened before gameLoad, because loading writes straight into
		// their fields and arrays.
		map = new Map();
		GameClass.ai = new AI();
		GameClass.ai.Player_initClass( this );
		GameClass.ai.startLoadingScreen( 2 );
		GameClass.ai.Player_OpenGame();
		map.Map_initClass( this );
		map.Map_OpenGame();
		Hud_OpenGame();
		GameClass.ai.AI_OpenGame();

		// A failed load falls back to a new game.
		if ( areWeLoadingGame && !gameLoad( false ) )
		{
			areWeLoadingGame = false;
		}
		if ( areWeLoadingGame )
		{
			// Backdated, so a save with 300 s played starts gameTime at 300000 ms.
			gameStartTime = System.currentTimeMillis() - gameTimeSeconds * 1000;
		}
		else
		{
			areaNumber = 0;
			stageNumber = 0;
			gameStartTime = System.currentTimeMillis();
		}

		levelNumber = ( short )map.Map_ConvertStageAndAreaToLevel( stageNumber, areaNumber );
		GameControl_OpenArea();
		currentGameControlState = eGameControlState_Normal;

		// Opening event text at the very start of the game
		if ( areaNumber == 0 && stageNumber == 0 )
		{
			GameControl_StartEventText( 0, 3 );
		}

		// A loaded game overrides the event request and resumes normal play.
		if ( areWeLoadingGame )
		{
			nextGameControlState = eGameControlState_Normal;
		}

		// The first GameControl_Update then sees no state change, so it skips the reset path.
		currentGameControlState = nextGameControlState;
		return true;
	}

	boolean GameControl_Close()
	{
		map.Map_Close();
		ai.AI_CloseGame();
		// Both statics are cleared, so code that tests ai != null, such as the config menu, sees
		// no game.
		map = null;
		ai = null;
		return true;
	}









































//--------------------------------------------------------------------------

  boolean GameControl_Update()
  {
    // Cheats run before the pause check, so an armed command applies even while paused.
    if (enableAllItemsCheat)
    {
      tryToExecuteCheatCommand();
    }

    // Returning false while paused ends Game_Update's pass early.
    if (theApp.paused)
      return(false);

    // A control-state change blanks the screen and resets the player before the new state's first
    // update.
    if (nextGameControlState != currentGameControlState)
    {
      Renderer_SetScreenOff();

      currentGameControlState = nextGameControlState;

      ai.Player_Reset(false);
    }

    switch (currentGameControlState)
    {
      case eGameControlState_Normal://IN-GAME STATE
        if (gameInterupted == false)
        {
          // Graphics dropped while away from normal play are reloaded here behind a loading
          // screen.
          if (ai.playerDeadSprite == 0)
            ai.Player_LoadGraphics();

          if (ai.AI_GraphicsLoaded == false)
          {
            ai.startLoadingScreen(2);
            ai.AI_LoadAreaGraphics();
          }

          if (map.Map_GraphicsLoaded == false)
          {
            ai.startLoadingScreen(2);
            map.Map_LoadArea();
            map.Map_BlockExits();
          }

          ai.stopLoadingScreen();
        }

        // Play time is counted only on normal-state updates. Menu states move gameStartTime
        // forward to freeze it.
        gameTime = System.currentTimeMillis() - gameStartTime;
        gameTimeSeconds = (int)(gameTime / 1000);

        //if there is text in the large text box, wait for the player to press a key before continuing
        if ((Hud_SoulTextBoxString != null) && (gameInterupted == false))
        {
          drawFullScreen = true;

          if ((debounceKeyMap & KEY_SOFT2) != 0)
          {
            nextGameControlState = eGameControlState_Normal;
            Hud_SoulTextBoxString = null;
            largeTextBoxHeight = 0; //force re-calc of size of text box
          }

          return (true);
        }
        else
        {
          Hud_SoulTextBoxString = null;
          largeTextBoxHeight = 0; //force re-calc of size of text box
        }

        // Counts up each update after the player is frozen. After 15 updates it starts event 10,
        // the ending.
        if (draculaDead != 0)
        {
          draculaDead++;

          if (draculaDead > DRACULA_DEAD_TIMER)
          {
            //trigger the ending event text
            GameControl_StartEventText(10, 0);
            draculaDead = 0;
          }
        }

        // A pending forced move switches area and stage and reopens the area, which resets
        // forceNewArea to -1.
        if (forceNewArea != -1)
        {
          if (stageNumber != forceNewStage)
          {
          }

          Renderer_SetScreenOff();

          areaNumber = forceNewArea;
          stageNumber = forceNewStage;
          levelNumber = (short)map.Map_ConvertStageAndAreaToLevel(stageNumber, areaNumber);

          System.out.println("new area=" + forceNewArea);
          System.out.println("new stage=" + forceNewStage);

          Renderer_Close();

          //New Arena Opened
          GameControl_OpenArea();

          Renderer_SetScreenOff();
        }

        // 0x60 is either soft key. The right key alone opens the map, and the left key or an
        // interruption opens the stats menu. Player state 128 blocks both.
        if (((debounceKeyMap & 0x60) != 0) || (gameInterupted == true))//in game menu
        {
          if (ai.playerState != 128)
          {
            theApp.Audio_Close();
            Renderer_SetScreenOff();

            if (((debounceKeyMap & KEY_SOFT1) == 0) && (gameInterupted == false))
              GameControl_InitInGameMenu(Menu_Map);
            else
              GameControl_InitInGameMenu(Menu_Stats);

            // Leaving with break skips the map, AI and player updates for this frame.
            break;
          }
        }

        // A warp request opens the warp menu at the current level and changes to the warp state on
        // the next update.
        if (warpActivated)
        {
          Menu_Open();
          Menu_SetMenu(Menu_Warp);

          map.Map_SetWarpRoomIndex(levelNumber);

          nextGameControlState = eGameControlState_Warp; //IN-GAME WARP STATE

          Renderer_Close();
        }

        map.Map_Update();
        Hud_Update();
        ai.AI_Update();
        ai.Player_Update();

        if (nextGameControlState == currentGameControlState)
        {
          // The tune name is "0" followed by the stage modulo 5, so stage 7 plays "02". It is
          // requested every update while no control-state change is pending.
          theApp.startTune("0" + (stageNumber % 5), false);
        }

        theApp.setVolume(musicVolume);

        // Returning false while the canvas is not shown ends Game_Update's pass early.
        if (isShown() == false)
          return (false);

        break;

      case eGameControlState_Menu: //IN-GAME MENU
      case eGameControlState_GameOver: //GAME OVER
      case eGameControlState_Warp: //IN-GAME WARP STATE
        drawFullScreen = true;
        // Pushes the start time forward every update so time spent in menus is not counted as
        // play.
        gameStartTime = System.currentTimeMillis() - (gameTimeSeconds * 1000);
        warpActivated = false;

        if (currentGameControlState == eGameControlState_Warp)
        {
          drawFullScreen = true;

          // Menu_Update returns false when back leaves the top-level menu, which resumes play.
          if (Menu_Update() == false)
          {
            nextGameControlState = eGameControlState_Normal;//GAME_CONTROL_IN_GAME;
            warpActivated = false;
          }
        }
        else
        {
          if (Menu_Update() == false) //In Game Menu
          {
            nextGameControlState = eGameControlState_Normal; //GAME_CONTROL_IN_GAME;
          }
        }

        break;

      case eGameControlState_Event: //EVENT TEXT

        drawFullScreen = true;

        // The current screen's strings are built once. Row currentEvent*6 gives the first string
        // index followed by per-screen counts. A hypothetical row 12,2,3,0 shows strings 12..13 on
        // screen 0 and 14..16 on screen 1, and screen 2 has 0 strings, which ends the event.
        if (eventStr == null)
        {
          int i = currentEvent * 6;

          int strindex = eventStringData[i++];

          for (int j = 0; j < eventScreen; j++)
            strindex += eventStringData[i++];

          int numStrings = eventStringData[i];

          if (numStrings != 0)
          {
              eventStr = new String[numStrings];
            
              for (i = 0; i < numStrings; i++)
              {
                String str = Game_GetStringFromCharBuffer(eventStrings, eventStringIndexes, strindex++);

                // A string that is empty or starts with '!' shows as a blank line, and the index
                // moves on one extra place.
                if (str != null)
                  eventStr[i] = str;
                else
                {
                  eventStr[i] = " ";
                  strindex++;
                }
              }
            }
        }

        // The event ends when a screen has no strings, or when the right soft key is pressed while
        // a SKIP page is showing.
        if ((eventStr == null) || (((debounceKeyMap & KEY_SOFT2) != 0) && (eventPages > eventScreen)))
        {
          Renderer_SetScreenOff();
          eventStr = null;

          // Event 10 leads to the end game state instead of back to play.
          if (currentEvent == 10)
            Game_SetState(eGameState_EndGame);
          else
          {
            Menu_UnloadBackground();
            eventScreen = 0;
            nextGameControlState = eGameControlState_Normal;
          }
        }

        // The left soft key shows the next screen, which is built on the next update.
        if ((debounceKeyMap & KEY_SOFT1) != 0)
        {
          eventScreen++;
          Renderer_SetScreenOff();
          eventStr = null;
        }

        break;
    }
    // Clearing the interruption here means each one is handled by exactly one pass.
    gameInterupted = false;

    return (true);
  }

  boolean GameControl_Render()
  {
    if (currentGameControlState == eGameControlState_Normal)
    {
      int LSave = R_ClipL;
      int TSave = R_ClipT;
      // The clip origin is shifted by the map offsets so the map, enemies and player draw in map
      // space. It is restored from R_XOff and R_YOff afterwards.
      R_ClipL += map.mapPixelXOffset;
      R_ClipT += map.mapPixelYOffset;

      map.Map_Render();

      ai.AI_Render(0);
      ai.Player_Render(false);

      R_ClipL = R_XOff;
      R_ClipT = R_YOff;

      Renderer_SetClipFullScreen();

      // Fills a black strip along the top while map.layer0GBAHeight is at most 1.
      if (map.layer0GBAHeight <= 1)
        Renderer_FillRectVirtual(0, 0, (1 << 16), map.blockVirtualWidth, 0);

      // For short layers, black fills from y 224 down to the HUD.
      if (map.layer0CharHeight <= 32)
      {
        currentDrawGraphics.setColor(0);
        int hh = 7 * 32;

        currentDrawGraphics.fillRect(0, hh, B_W, hudY - hh);
      }

      int x = convertXToBuild(0);
      int y = convertYToBuild(0);

      int w = map.mapPixelXOffset;
      int h = map.mapPixelHeightVisible;

      // Black bars of width mapPixelXOffset cover both sides of the map.
      Renderer_FillRect(x, y, w, h, 0);
      Renderer_FillRect(x + B_W - w, y, w, h, 0);
      Hud_Render();
    }
    else if (currentGameControlState == eGameControlState_Event)
    {
      Renderer_ClearScreen();
      Menu_RenderBackground();
      // SKIP shows only while more SKIP pages remain.
      Menu_RenderEvent(eventPages > eventScreen);
    }
    else
    {
      Menu_Render();
    }

    return (true);
  }

  /*
   * Unload the current area's AI and map data.
   */
  void GameControl_UnloadArea()
  {
    ai.AI_UnloadArea();

    map.Map_UnloadArea();

    theApp.garbageCollect();
  }

  /**
   * Each bar is three stacked fills, a dark full height, a mid two thirds and a light top third,
   * then a frame. The fill width is dx * value / max, so dx 20000 with 30 of 120 gives 5000.
   */
  void drawHealthBars(int x, int hpY, int mpY, int dx, int dy)
  {
    Renderer_SetClipFullScreen();

    Renderer_FillRectVirtual(x, hpY, (dx * ai.playerhp / ai.playermaxhp), dy, 0xB60000);

    Renderer_FillRectVirtual(x, hpY, (dx * ai.playerhp / ai.playermaxhp), dy - dy / 3, 0xFF0000);

    Renderer_FillRectVirtual(x, hpY, (dx * ai.playerhp / ai.playermaxhp), dy - ((dy * 2) / 3), 0xFF7F7F);

    Renderer_DrawRectVirtual(x, hpY, dx, dy, 0xAF8356);

    Renderer_FillRectVirtual(x, mpY, (dx * ai.playermp / ai.playermaxmp), dy, 0xB600);

    Renderer_FillRectVirtual(x, mpY, (dx * ai.playermp / ai.playermaxmp), dy - dy / 3, 0xFF00);

    Renderer_FillRectVirtual(x, mpY, (dx * ai.playermp / ai.playermaxmp), dy - ((dy * 2) / 3), 0x7FFF7F);

    Renderer_DrawRectVirtual(x, mpY, dx, dy, 0xAF8356);
  }

  void SetGameOver()
  {
    // The game-over menu is selected first, then the control state changes on the next update.
    Menu_SetMenu(Menu_GameOver);

    nextGameControlState = eGameControlState_GameOver;
  }

  void GameControl_OpenArea()
  {
    //start loading screen
    boolean interuptedDuringLoading = gameInterupted;

    warpActivated = false;
    // Opening an area clears any pending warp or forced move.
    forceNewArea = -1;

    ai.startLoadingScreen(3);

    // The whole area load is repeated while an interruption arrives during it, so a half-finished
    // load is never used.
    do
    {
      GameControl_UnloadArea();

      gameInterupted = false;

      gameLoading = true;

      roomCounter = 0;


      map.Map_OpenArea();

      ai.AI_OpenArea();
      ai.Player_OpenArea();

      Hud_OpenArea();

      draculaDead = 0;

      gameLoading = false;



      if (gameInterupted)
        interuptedDuringLoading = true;
    }
    while (gameInterupted);

    // Any interruption seen before or during loading is reported once loading is finished.
    gameInterupted = interuptedDuringLoading;

    ai.stopLoadingScreen();
  }

  void GameControl_InitInGameMenu(int menuNumber)
  {
    // Asking for the menu already open does nothing.
    if ((currentGameControlState == eGameControlState_Menu) && (currentMenu == menuNumber))
      return;

    Menu_Open();
    Menu_SetMenu(menuNumber);

    nextGameControlState = eGameControlState_Menu;
    Renderer_Close();
  }

  void Hud_OpenGame()
  {
    theApp.addResourceDirectory("");

    // HUD images are loaded once per game, and their slot numbers are kept for Hud_Render.
    hudSprite = RFM_ILoad(theApp.HUD_ARCHIVE, 0, "a");

    hudXVirtual = 2300;

    textBoxLeftSprite = RFM_ILoad(theApp.HUD_ARCHIVE, 0, "barl");
    textBoxMidSprite = RFM_ILoad(theApp.HUD_ARCHIVE, 0, "barmid");
    textBoxRightSprite = RFM_ILoad(theApp.HUD_ARCHIVE, 0, "barr");
  }

  void Hud_OpenArea()
  {
    // A new area clears both text boxes and their timer.
    Hud_TextBoxTimer = 0;
    Hud_TextBoxString = null;
    Hud_SoulTextBoxString = null;
  }

  void Hud_Render()
  {
    int fontdy = Renderer_GetFontHeightVirtual(1);

    // Text baseline two small-font heights above the bottom: 81100 - 4368 = 76732.
    int texty = V_H - (fontdy << 1);

    // A full redraw blacks out the bottom band and draws CONTINUE when the large box is up, or
    // MENU and MAP otherwise.
    if (drawFullScreen)
    {
      Renderer_FillRectVirtual(0, texty - 5000, (1 << 16), (V_H - texty + 5000), 0);

      if (Hud_SoulTextBoxString != null)
      {
        Renderer_DrawTextVirtual(Menu_GetResourceString(TEXT_CONTINUE), 0, 2, 0xffffff, 0, texty);
      }
      else
      {
        Renderer_DrawTextVirtual(Menu_GetResourceString(TEXT_MENU), 0, 0, 0xffffff, virtualBorder, texty);

        Renderer_DrawTextVirtual(Menu_GetResourceString(TEXT_MAP), 0, 2, 0xffffff, 0, texty);
      }
    }

    // The HUD is redrawn only when health or mana changed, or on a full redraw.
    if ((ai.playerhp != playerHpDrawn) || (ai.playermp != playerMpDrawn) || (drawFullScreen))
    {
      Renderer_FillRectVirtual(0, (hudYVirtual), (1 << 16), (V_H - hudYVirtual - texty), 0);

      Renderer_DrawBmpVirtual(hudSprite, hudXVirtual, hudYVirtual + 2500);
      drawHealthBars(hudXVirtual + 19090,
                     hudYVirtual + 1600 + 2500, hudYVirtual + 4600 + 2500, 34363,
                     2000);

      Renderer_DrawTextVirtual("" + ai.playerhp, 0, 0, 0xffffff,
                               hudXVirtual + 2000,
                               hudYVirtual + 2300 + 2500);

      playerMpDrawn = ai.playermp;
      playerHpDrawn = ai.playerhp;
    }

    // On warp and save levels the prompt is re-armed each time the timer runs out, so it stays
    // visible while the player is there.
    if (Hud_TextBoxTimer <= 0)
    {
      if (map.Map_IsLevelWarp(levelNumber) && (map.numWarpRoomsVisited > 1))
      {
        Hud_InitTextBox(Menu_GetResourceString(TEXT_TO_WARP));
      }

      if (map.Map_IsLevelSave(levelNumber))
      {
        Hud_InitTextBox(Menu_GetResourceString(TEXT_TO_SAVE));
      }
    }

    if (Hud_TextBoxTimer > 0)
    {
      // The timer counts Hud_Render calls and pauses while the large box is up.
      if (Hud_SoulTextBoxString == null)
        Hud_TextBoxTimer--;

      int currentx,
          startx,
          currentlen,
          dx, sprdx;

      int sprheight = Renderer_GetSpriteHeightVirtual(textBoxMidSprite);
      int textlen = Renderer_GetStringWidthVirtual(Hud_TextBoxString, 0);
      int textheight = Renderer_GetFontHeightVirtual(0);
      // Centres the text. The box is a left cap, then middle tiles while more than a tile width of
      // text remains, then a right cap. Text 20000 wide with 6000-unit tiles gets tiles at +0,
      // +6000 and +12000 and the right cap at +18000.
      currentx = ((1 << 16) - textlen) >> 1;

      sprdx = Renderer_GetSpriteWidthVirtual(textBoxLeftSprite);
      Renderer_DrawBmpVirtual(textBoxLeftSprite, (currentx - sprdx), TEXT_BOX_Y);

      dx = Renderer_GetSpriteWidthVirtual(textBoxMidSprite);

      startx = currentx;

      currentlen = textlen;

      while (currentlen > dx)
      {
        Renderer_DrawBmpVirtual(textBoxMidSprite, currentx, TEXT_BOX_Y);
        currentx += dx;

        currentlen -= dx;
      }

      Renderer_DrawBmpVirtual(textBoxRightSprite, currentx, TEXT_BOX_Y);

      // Text is centred over the span of the middle tiles.
      int textx = (((currentx - startx) >> 1) + startx);

      textx -= textlen >> 1;

      Renderer_DrawTextVirtual(Hud_TextBoxString, 0, 0, 0xffffff, textx,
                               TEXT_BOX_Y + ((sprheight - textheight) >> 1));
    }

    if (Hud_SoulTextBoxString != null)
    {
      // Measured once per box; the height is the wrapped text height plus one font height.
      if (largeTextBoxHeight == 0)
      {
        largeTextBoxHeight = Renderer_GetTextHeightMultipleVirtual(Hud_SoulTextBoxString, 0, 0);
        largeTextBoxHeight += Renderer_GetFontHeightVirtual(0);
      }

      Hud_DrawLargeTextBox(Hud_SoulTextBoxString);
    }
  }

  void Hud_DrawLargeTextBox(String str)
  {
    Renderer_FillRectVirtual(0, LARGE_TEXT_BOX_Y,
                             (1 << 16),
                             largeTextBoxHeight, 0);

    // The frame is 500 units narrower than the screen.
    Renderer_DrawRectVirtual(0, LARGE_TEXT_BOX_Y,
                             65036,
                             largeTextBoxHeight, 0xffffff);

    // Align 1 centres each wrapped line, and width 0 wraps to the full clip width.
    Renderer_DrawTextMultipleVirtual(str,
                                     0,
                                     1,
                                     0xffffff,
                                     -1,
                                     LARGE_TEXT_BOX_Y + Renderer_GetFontHeightVirtual(0) * 3 / 4,
                                     0);
  }

  void Hud_Update()
  {
  }

  void Hud_InitTextBox(String str)
  {
    // Strings of length 0 or 1 are ignored.
    if ((str != null) && (str.length() > 1))
    {
      Hud_TextBoxString = str;

      Hud_TextBoxTimer = TEXT_BOX_ON_TIME;
    }
  }

  void Hud_InitSoulTextBox(String str)
  {
    // Strings of length 0 or 1 are ignored and leave any current box in place.
    if ((str != null) && (str.length() > 1))
    {
      Hud_SoulTextBoxString = str;

    }
  }

  // six bytes per event: the first string index, then the number of strings on each screen
  final static byte[] eventStringData =
  {
      0, 2, 2, 2, 3, 0, 9, 2, 0, 0, 0, 0, 11, 2, 0, 0, 0, 0, 13, 2, 0, 0, 0, 0, 15, 2, 0, 0, 0, 0, 17, 2, 0, 0, 0, 0, 19, 2, 0, 0, 0, 0, 21, 1, 0, 0, 0, 0, 22, 2, 0, 0, 0, 0, 24, 1, 0, 0, 0, 0, 25, 3, 0, 0, 0, 0
  };

  static final int REDRAW_NONE = 0;
  static final int REDRAW_REQUESTED = 1;
  static final int REDRAW_IN_PROGRESS = 2;

  /**
   * areaChangePaintCount counts paints while a forced move is pending. dotcount cycles the loading
   * dots 1, 2, 3, 0.
   */
  int areaChangePaintCount, dotcount;

//--------------------------------------------------------------------------
// Start the event text sequence for the given event, switching the game
// control state to the event text screens.
//--------------------------------------------------------------------------

  void GameControl_StartEventText(int eventText, int pages)
  {
    currentEvent = (byte) eventText;

    // Row offset into eventStringData; entry 0 of the row is the event's first string.
    int i = currentEvent * 6;

    eventStringIndex = eventStringData[i];

    eventPages = (byte) pages;

    // Play changes to event text on the next GameControl_Update.
    nextGameControlState = eGameControlState_Event;

    eventScreen = 0;

    Menu_LoadBackground(MENU_BACKGROUND_EVENT);

    switch (eventText)
    {
      case 7:
        // Event 7 sets progress bit 0, which is saved with the game.
        gameState |= 1;
        break;
    }
  }

//--------------------------------------------------------------------------

  void Renderer_RepaintNow()
  {
    // Must not be called from the thread that runs paint, because the wait ends only when paint
    // resets the flag.
    RedrawRequested = REDRAW_REQUESTED;

    repaint();

    while (RedrawRequested != REDRAW_NONE)
    {
      Thread.yield();
    }
  }

//--------------------------------------------------------------------------

  void Game_Render()
  {
    Renderer_RepaintNow();
  }

  public static boolean paintT = false;

  protected void paint(Graphics g)
  {
    // The Graphics is stored on every paint, so drawing code outside paint reuses the last one.
    canvasGraphics = g;

    if (forceNewArea != -1)
    {
      areaChangePaintCount++;

    }

    // Paints not requested through Renderer_RepaintNow draw nothing.
    if (RedrawRequested != REDRAW_REQUESTED)
      return;

    currentDrawGraphics = canvasGraphics;

    RedrawRequested = REDRAW_IN_PROGRESS;

    // A pending clear-screen string takes priority over normal rendering and is consumed once
    // drawn.
    if (clearScreenImmediateString != null)
    {
      Game_ClearScreenImmediate1(g);

      clearScreenImmediateString = null;
    }
    else
    {
      // While the MIDlet reports a loading type above 1 and a game exists, a loading screen with
      // cycling dots replaces the state render.
      if (theApp.loadingType > 1)
      {
        if (ai != null)
        {
          currentDrawGraphics.setClip(-10, -10, 500, 500);
          Renderer_FillRect(-10, -10, 500, 500, 0);

          String str = loadingStrings[language];

          // Measured with four dots so the text does not shift as the dot count changes.
          int width = Renderer_GetStringWidthVirtual(str + "....", 0);

          dotcount = (dotcount + 1) & 3;

          for (int i = 0; i < dotcount; i++)
            str = str + ".";

          Renderer_DrawTextVirtual(str, 0, 0,
                                   0xffffff,
                                   ((1 << 16) - width) >> 1,
                                   V_H - 10000);

          ai.Player_Render(true);
        }
      }
      else
      {
        Game_RenderCurrentState(g);

        renderFrame++;

        Game_RenderBorder(g);

        Renderer_SetTextWidth(B_W);
      }
    }

    // Releases Renderer_RepaintNow's wait.
    RedrawRequested = REDRAW_NONE;
  }

  void Game_RenderCurrentState(Graphics g)
  {
    // Blank while the screen-off countdown runs or a state change is pending, so half-closed
    // states are never shown.
    if ((RL_ScreenOffCount > 0) || (currentState != nextState))
    {
      g.fillRect(0, 0, R_CellScrW, R_CellScrH);
      return;
    }

    int state = currentState;

    if ((state == eGameState_Intro) || (state == eGameState_EndGame))
    {
      Intro_Render();
    }

    if (state == eGameState_GameControl) //GAME PLAY
    {
      // Game control renders only when no control-state change is pending; otherwise the screen is
      // blanked.
      if (nextGameControlState == currentGameControlState)
      {
        GameControl_Render();

        if ((drawFullScreen) && (RL_ScreenOffCount <= 0))
        {
          drawFullScreen = false;
        }
      }
      else
        g.fillRect(0, 0, R_CellScrW, R_CellScrH);
    }

    if ((state == eGameState_Frontend) || (state == eGameState_Init))
    {
      Menu_Render();
    }
  }

  void Game_RenderBorder(Graphics g)
  {
    // Blacks out whatever lies outside the build clip, on all four sides.
    g.setClip(0, 0, R_CellScrW, R_CellScrH);
    g.setColor(0);

    if (R_ClipR < R_CellScrW)
      g.fillRect(R_ClipR, 0, R_CellScrW - R_ClipR, R_CellScrH);

    if (R_ClipB < R_CellScrH)
      g.fillRect(0, R_ClipB, R_CellScrW, R_CellScrH - R_ClipB);

    if (R_ClipL > 0)
      g.fillRect(0, 0, R_ClipL, R_CellScrH);

    if (R_ClipT > 0)
      g.fillRect(0, 0, R_CellScrW, R_ClipT);
  }

  void createMetablockFromRawData(int width, int height, int palette,
                                  byte[] data, byte[] palfile, int scaleX, int scaleY, int rawDataStart,
                                  int paletteStart, boolean rle, int compressionType, int bitDepth)
  {

    byte pixel, lastpixel = -1;
    Graphics g;

    int i = rawDataStart;

    loadedSprite = Image.createImage(width, height);
    g = loadedSprite.getGraphics();

    g.setColor(0x404068);
    g.fillRect(0, 0, width, height);

    // Inside an area the back block image is tiled across the width at steps equal to the height,
    // and the pixels are then painted over it as in createImageFromRawData.
    if (map.insideArea)
    {
      for (int x = 0; x < width; x += height)
        g.drawImage(RFIimage[map.backBlockImage], x, 0, 0);
    }

    for (int y = 0; y < height; y++)
      for (int x = 0; x < width; x++)
      {
        pixel = data[i++];

        if ((pixel & 15) != 0)
        {
          if (lastpixel != pixel)
          {
            int colourindex = (pixel & 255) + paletteStart;

            colourindex += (colourindex << 1);

            int colour = (palfile[colourindex++] & 255);

            colour += (palfile[colourindex++] & 255) << 8;
            colour += (palfile[colourindex++] & 255) << 16;

            g.setColor(colour);
          }

          g.fillRect(x, y, 1, 1);
          lastpixel = pixel;
        }
      }
  }

  void Game_ClearResources()
  {
    // Clears all key state and asks for garbage collection.
    KeyMan_Open();
    theApp.garbageCollect();
  }

//--------------------------------------------------------------------------
}
