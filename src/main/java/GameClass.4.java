import javax.microedition.lcdui.Canvas;

// Menu setup and update logic, the demo trial timer, menu layout helpers
// and the soft key table.
class GameClass extends Canvas
{
  static SorrowMIDlet theApp;
boolean gameSaved;
boolean areWeLoadingGame;
static byte areaNumber = 0;
static byte stageNumber = 0;

final static String loadingStrings[] = {"Loading" , "Patientez" , "Attendere" ,"Bitte warten","Espere","Aguarde"};

int language;
int templanguage;

  byte musicVolume;

  boolean soundMenuRun=false;

  // menu state control
  int currentState;

  int debounceKeyMap;
  
  // First group of menu items
  int minMenuGroup1;
  int menuPositionGroup1;
  
  boolean forceGoBack = false;
    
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
  int Menu_ResID[] = new int[33];
  int Menu_x[] = new int[33];
  int Menu_y[] = new int[33];
  int Menu_width[] = new int[33];
  int Menu_height[] = new int[33];
  int Menu_flags[] = new int[33];
  byte Menu_colours[] = new byte[33];
  String Menu_Strings[] = new String[33];
  short Menu_ObjectOrEnemyNumbers[] = new short[33];

final String demoMainMenuTitle[] = {"FREE TRIAL" , "DÉMO GRATUITE" , "POVA GRATUITA" ,"FREIE TESTVERSION","DEMO GRATIS","DEMO GRÁTIS"};
final String demoGetMoreGamesString[] = {"GET MORE GAMES" , "PLUS DE JEUX" , "ALTRI GIOCHI" ,"WEITERE SPIELE","MÁS JUEGOS","MAIS JOGOS"};
final String demoGetTheGameString[] = {"GET THE GAME" , "ACHETEZ CE JEU" , "COMPRA IL GIOCO" ,"HOL' DIR DAS SPIEL","COMPRA EL JUEGO","COMPRA O JOGO"};
final String demoStartTrialString[] = {"START TRIAL" , "LANCEZ LA DÉMO" , "INIZIA PROVA" ,"TEST STARTEN","INICIAR LA DEMO","COMEÇAR PROVA"};
final String demoTrialOverString[] = {"TRIAL OVER" , "DÉMO TERMINÉE" , "PROVA FINITA" ,"TESTZEIT VORBEI","DEMO TERMINADA","FIM DA DEMO"};
  
  // menu option control
  int prevMenu[] = new int[37];
  boolean disableBack;
  int currentMenu;
  int nextMenu;
  int previousMenu;  
  // pointer
  boolean pointerOn;

  static int virtualBorder;
  int R_ClipH;
  static int V_H;
  
  final String demoGetMoreGamesInfoString2[] = {"Just click on the homepage icon in your phone's main menu, or use your phone browser and enter the address!" ,
                                                       "Il vous suffit de cliquer sur l'icône page d'accueil ou d'utiliser l'explorateur de votre téléphone et d'entrer l'adresse.",
                                                       "Fai clic sull'icona delle homepage nel menu principale del tuo telefono o usa il browser del tuo telefono e inserisci l'indirizzo!",
                                                       "Klicken Sie einfach auf das Homepage-Icon im Hauptmenü Ihres Mobiltelefons oder verwenden Sie Ihren Telefonbrowser und geben die Adresse ein!",
                                                       "Haz clic en el icono de inicio del menú principal de tu teléfono o utiliza el navegador del teléfono y escribe la dirección del portal.",
                                                       "Basta clicares no ícone na página inicial do menu principal do teu telemóvel ou utilizares o navegador do equipamento e inserires o endereço!"};
                                                         
  final String demoSecondsRemainingString[] = {"seconds remaining" , "seconde(s) restante(s)" , "secondi rimasti", "Sekunden übrig","segundos","segundos"};                                                         
  
boolean playerSleeping;

  // trial timer data
  final int TRIAL_TIMER_MAX = 90000;
  int trialTimerTime;
  boolean trialTimerActive;
  long trialTimerLastUpdateTime;

  
  
    void Menu_SetupMainMenu() 
    {
      // There are five fixed entries: start (or start trial), language, options, credits and quit.
      // One more is added for the demo purchase entry when a browser is used, and one for the
      // upsell entry.
      int itemCount = 5;
      
      if (SorrowMIDlet.gluDemoEnabled && SorrowMIDlet.gluDemoBrowser)
        itemCount++;
      
      if (SorrowMIDlet.gluUpsellEnabled)
        itemCount++;
        
      Menu_SetupGenericMenu(2, itemCount);
      int menuOffset = 0;
      
      if (SorrowMIDlet.gluDemoEnabled) {
        Menu_Strings[0] = demoGetTheGameString[language];
        menuOffset++;
      }

      if (SorrowMIDlet.gluDemoEnabled)
        Menu_Strings[0 + menuOffset] = demoStartTrialString[language];
      else
        Menu_Strings[0 + menuOffset] = Menu_GetResourceString(47);

      if (SorrowMIDlet.gluUpsellEnabled) {
        menuOffset++;
        Menu_Strings[0 + menuOffset] = demoGetMoreGamesString[language];
      }

      Menu_Strings[1 + menuOffset] = Menu_GetResourceString(2);
      Menu_Strings[2 + menuOffset] = Menu_GetResourceString(50);
      Menu_Strings[3 + menuOffset] = Menu_GetResourceString(18);
      Menu_Strings[4 + menuOffset] = Menu_GetResourceString(3);
      
      if (SorrowMIDlet.gluDemoEnabled)
        Menu_SetupTitle(demoMainMenuTitle[language]);
      else
        Menu_SetupTitle(Menu_GetResourceString(46));

      Menu_SetupSoftKeys(196608);
      disableBack=true;
    } 
    
    void Menu_SetupQuitMenu() 
    {
      Menu_SetupGenericMenu(2,2);
      Menu_SetupTitle(Menu_GetResourceString(3));
      Menu_Strings[1] = Menu_GetResourceString(5);
      Menu_Strings[2] = Menu_GetResourceString(4);
    }   
    
    
    
    void Menu_SetupLanguageMenu()
    {
      Menu_SetupGenericMenu(2,6);
      // The chosen position becomes language, so this order must match the string arrays and
      // SoftKeys.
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
      areaNumber=0;
      stageNumber=0;
      Menu_SetupGenericMenu(2,2);
       Menu_Strings[0] = Menu_GetResourceString(1);
      if (gameSaved)
      {
        Menu_Strings[1] = Menu_GetResourceString(48);
        // With a save present, the cursor starts on the second item (resource 48).
        menuPositionGroup1=1;
      }
      Menu_SetupTitle(Menu_GetResourceString(47));
      
      if (SorrowMIDlet.gluDemoEnabled)
        prevMenu[currentMenu]=1;
    } 
    

 
    void Menu_SetupStartTrialMenu()
    {
          areaNumber=0;
          stageNumber=0;
          Menu_SetupGenericMenu(2,8);
          Menu_SetupTitle(" ");
          // The "90" in this text must stay equal to TRIAL_TIMER_MAX / 1000 (90000 / 1000).
          Menu_Strings[0] = new StringBuffer().append("Castlevania:Aria of Sorrow::::").
                                               append(demoMainMenuTitle[language]).append("::::90::").
                                               append(demoSecondsRemainingString[language]).toString();
          Menu_SetAllFlagsInMenu(2359556);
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
        Menu_SetupSoftKeys(458760);
        pointerOn = false;
        if (SorrowMIDlet.gluDemoEnabled)
          prevMenu[currentMenu]=1;
    }


 
         
    void Menu_SetupGetMoreGamesMenu()
    {
        Menu_SetupGenericMenu(2,4);
          
        Menu_SetAllFlagsInMenu(2359556);

        // Pages 21 and 22 share this setup. currentMenu picks the text and soft keys.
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

        // currentMenu 23 shows the first text, and any other page shows the second.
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
        
        prevMenu[currentMenu]=1;
    }


    
 
      
    void Menu_SetupSoundMenu()
    {
      Menu_SetupGenericMenu(2,2);
      Menu_Strings[0] = Menu_GetResourceString(4);
      Menu_Strings[1] = Menu_GetResourceString(5);

      Menu_SetupTitle(Menu_GetResourceString(39));
    }


void Menu_SetupGOMenu()
{
    Menu_SetupGenericMenu(2,2);
    Menu_Strings[0] = Menu_GetResourceString(61);
    Menu_SetupSoftKeys(65536);
    pointerOn = false;
}

void Menu_SetupRUSureMenu()
{
    Menu_SetupGenericMenu(2,2);
    Menu_Strings[0] = Menu_GetResourceString(5);
    Menu_Strings[1] = Menu_GetResourceString(4);

    Menu_SetupTitle(Menu_GetResourceString(6));
   
    if (currentMenu == 28) {
        Menu_Strings[2] = Menu_GetResourceString(33);
        Menu_flags[2] = 2359297;
        FE_AlignMenu(2, 1, 4);
        // Set after FE_AlignMenu, which leaves y at 0, so the hint ends up two thirds down the
        // screen.
        Menu_y[2] = (V_H * 2) / 3;
    }

}





       
    /**
     * The trial timer is refilled before the key check, so it is refilled on every call, whether
     * or not a key was pressed.
     */
    void Menu_UpdateMainMenu()
    {
      // restart timer on any button mash
      trialTimerRestart();
      
      // i walks the items in the same order Menu_SetupMainMenu fills Menu_Strings, skipping
      // optional entries whose flag is off. A change to one layout must be repeated in the other.
      int i = minMenuGroup1;
      int pos = menuPositionGroup1;
      disableBack=true;

      if ((debounceKeyMap&0x40030) == 0)
        return;
        
    
      if (SorrowMIDlet.gluDemoEnabled)
      {
          if (i == pos)
          {
            if (SorrowMIDlet.gluDemoBrowser) {
              // The request result and any exception are ignored, and the app is flagged to exit
              // either way.
              try {
                theApp.platformRequest(SorrowMIDlet.gluDemoUrl);
              } catch (Exception e) {
              }
              theApp.exit = true;
            } else {
              nextMenu = 23;
            }
          }
    
          if (++i == pos)
          {
            // Trial time
            nextMenu = 19;
          }
    
          i++;
          if (SorrowMIDlet.gluUpsellEnabled) {
            if (i == pos)
            {
              if (SorrowMIDlet.gluUpsellBrowser) {
                try {
                  theApp.platformRequest(SorrowMIDlet.gluUpsellUrl);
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
                  theApp.platformRequest(SorrowMIDlet.gluUpsellUrl);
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
        // templanguage follows the cursor on every call, while language changes only on confirm.
        templanguage=pos;
       
        // Soft keys and the exit path depend on the current game state.
        if (currentState==5)
        {
          Menu_SetupSoftKeys(-2147287040);
        }
        else
        {
          Menu_SetupSoftKeys(-2147287036);
        }
        
        if ((debounceKeyMap&0x40030) == 0)
          return;
        
        // pos indexes every per-language array, so it must stay within the six entries and in
        // their order.
        language=pos;
        // language is set first so the loading text appears in the newly chosen language before
        // Game_LoadLanguage starts.
        Game_ClearScreenImmediate(new StringBuffer().append(loadingStrings[language]).append("....").toString());
        Game_LoadLanguage();
        
        if (currentState==5)
        {
             nextMenu = 9;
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
    theApp.exit = true;
    return;
  }

  if ((debounceKeyMap&0x40030) == 0) return;

  // Starting the trial follows the same path as a new game: state 3, menu 18, no load, then
  // gameSave(2).
  Game_SetState(3);
  nextMenu = 18;
  areWeLoadingGame = false;
  gameSave(2);
}

void Menu_UpdateTrialOverMenu() 
{
  if ((debounceKeyMap&0x40030) == 0) return;

  if (SorrowMIDlet.gluDemoBrowser) {
    try {
      theApp.platformRequest(SorrowMIDlet.gluDemoUrl);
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
      
  // Confirm moves from page 21 on to page 22, and from any other page to menu 1.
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
  // Tested first because 0x40 is outside the confirm mask. From page 23 this goes to menu 1, and
  // from any other page it steps back to 23.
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
      
  // Confirm moves from page 23 on to page 24, and from any other page to menu 1.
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
        // The slot 2 hint is rebuilt on every call. It is shown only while the cursor is on the
        // first item and a saved game exists.
        if ((pos==0) && (gameSaved))
        {
          Menu_Strings[2] = Menu_GetResourceString(49);
          Menu_flags[2] = 2359297;
          FE_AlignMenu(2,1,4);
          // Same pattern: y is overwritten after alignment to place the hint at two thirds of V_H.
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
            Game_SetState(3);
            nextMenu = 18;
            areWeLoadingGame = false;
            gameSave(2);
        }
        if (++i == pos)
        {
           Game_SetState(3);
           nextMenu = 18;
           areWeLoadingGame = true;
        }
    } 
        
    
    void Menu_UpdateSoundMenu()
    {
        int i = minMenuGroup1;
        int pos = menuPositionGroup1;
        if ((debounceKeyMap&0x40030) == 0)
                return;
        // pos 1 is the second item, resource 5, and it mutes. The other item keeps any nonzero
        // volume and restores 50 only after a mute.
        if (pos ==1)
        {
            musicVolume = 0;
        }
        else
        {
            if (musicVolume ==0)
              musicVolume =50;
        }
        Game_SetState(1);
        soundMenuRun=true;
    }
   
void Menu_UpdateGOMenu()
{
    if ((debounceKeyMap&0x40030) == 0) return;
    Game_SetState(1);
}

void Menu_UpdateRUSureMenu()
{
    int i = minMenuGroup1;
    int pos = menuPositionGroup1;
    
    
    if ((debounceKeyMap&0x40030) == 0)
            return;
    
    if (i == pos) 
    {
      forceGoBack = true;
    }
    if (++i == pos)
    {
        // From previousMenu 10, a sleeping player saves to slot 0 and resumes. Otherwise the game
        // is left for menu 20 in demo builds, the same menu trialTimerGotoTrialOver opens, or menu
        // 1.
        if (previousMenu==10)
        {
          if (playerSleeping==true)
          {
            gameSave(0);
            playerSleeping = false;
            Game_SetState(1);
          }
          else
          {
            Game_SetState(2);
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
  Game_SetState(2);
  nextMenu = 20;
}

boolean trialTimerUpdate()
{
  if (!SorrowMIDlet.gluDemoEnabled)
    return false;

  if (trialTimerActive && trialTimerTime>0)
  {
    long cmillis = System.currentTimeMillis();
    
    // Subtracts the wall-clock milliseconds since the last call. Example: 1500 ms between calls
    // takes 90000 down to 88500. The long difference is cast to int, which holds only while calls
    // are less than about 24 days apart.
    trialTimerTime -= (int)(cmillis-trialTimerLastUpdateTime);
    
    trialTimerLastUpdateTime = cmillis;
    
    // Returns true only on the call that crosses zero. Clearing trialTimerActive makes later calls
    // return false. Because of the trialTimerTime > 0 test, trialTimerRestart must run before
    // trialTimerStart can count again.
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
  // Resetting the reference time here means time spent paused is never charged to the trial.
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

  // Only the remaining time is refilled. The active flag and reference time are left alone, so a
  // running timer keeps running.
  trialTimerTime=TRIAL_TIMER_MAX;
}
    

void FE_ResetMenu()
{
  // Clears all 33 slots. A slot left with ResID 0 and a null string measures as zero size in
  // FE_SetDimensions.
  for (int i=0;i<33;i++)
  {
    Menu_ResID[i] = 0;
    Menu_x[i] = 0;
    Menu_y[i] = 0;
    Menu_width[i] = 0;
    Menu_height[i] = 0;
    Menu_colours[i] = 0;
    Menu_flags[i] = 262144;
    Menu_ObjectOrEnemyNumbers[i] = 0;
    Menu_Strings[i] = null;
  }
}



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
    // An empty slot gets zero size, so FE_AlignMenu adds no space for it.
    if ((Menu_ResID[i] == 0) && (Menu_Strings[i] == null)) {
        Menu_height[i] = 0;
        Menu_width[i] = 0;
        return;
    }
    if ((Menu_flags[i] & 0x0004) != 0)  {
        Font = 0;
    }
    // This is checked after the 0x0004 test, so font 1 wins when both bits are set.
    if ((Menu_flags[i] & 0x0001) != 0) {
        Font = 1;
    }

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
    Menu_width[i] = (WH >> 16) & 0xffff;

}

void FE_AlignMenu(int i,int Entrys,int Align)
{ 
  // pos starts at 0, so with no vertical bit the entries stack from the top. The vertical bits are
  // tested in the order 0x40, 0x10, 0x20, and each overwrites pos, so the last set bit wins.
  int pos=0;
  int Index;
  
  // Horizontal positions are in virtual units where the screen is 65536 wide.
  int cxScreen = 65536;
  //align bottom, leaving room for one line of text
  if ((Align&0x40)!=0)
  { 
      pos=V_H-Renderer_GetFontHeightVirtual(0)*4/3;
      for (Index=0;Index<Entrys;Index++) pos-=Menu_height[i+Index];      
  } 
     
  
  //align bottom
  if ((Align&0x10)!=0)
  { 
      pos=V_H;                
      for (Index=0;Index<Entrys;Index++) pos-=Menu_height[i+Index];      
  } 
  
  //align v.center
  if ((Align&0x20)!=0)
  {
      pos=0;
      for (Index=0;Index<Entrys;Index++) pos+=Menu_height[i+Index];      

      // One font line is taken off the clip height before centring. Example: three entries of 4000
      // with R_ClipH 60000 and a font height of 4000 give (60000 - 4000 - 12000) >> 1 = 22000 as
      // the first y.
      pos=(R_ClipH-Renderer_GetFontHeightVirtual(0)-pos)>>1;
  }
  
  
  for (Index=0;Index<Entrys;Index++) 
  {
      //Horizontal position
      if ((Align&0x01)!=0) Menu_x[i+Index]=GameClass.virtualBorder;
      if (((Align&0x02)!=0)) Menu_x[i+Index]=cxScreen-Menu_width[i+Index]-GameClass.virtualBorder;
      // Example: a width of 20000 centres at (65536 - 20000) >> 1 = 22768. The horizontal bits are
      // tested in turn, so a later set bit overrides an earlier one.
      if ((Align&0x04)!=0) Menu_x[i+Index]=(cxScreen-Menu_width[i+Index])>>1;
      if ((Align&0x80)!=0) Menu_x[i+Index]=(Menu_x[i+Index]-Menu_width[i+Index])>>1;
      // Each entry starts where the previous entry's height ended, so entries stack downward.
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
  // end is inclusive, and start..end must stay within 0..32.
  for (int i = start; i<=end; i++)
  {
    Menu_flags[i] = flags;
  }
}



/**
 * Each row holds nine labels, one row per language in language menu order. The first label in each
 * row is empty.
 */
static final String SoftKeys[]={"","OK","NEXT","SELECT","BACK","START","EXIT","GET IT","MENU",
                              "","OK","SUIVANT","CHOISIR","RETOUR","COMMENCER","QUITTER","TELECHARGER","MENU",
                              "","OK","SUCC.","SELEZIONA","INDIETRO","AVVIA","ESCI","SCARICA","MENU",
                              "","OK","WEITER","WÄHLEN","ZURÜCK","BEGINNEN","VERLASSEN","HOL'S DIR","MENU",
                              "","OK","SIGUIENTE","ELEGIR","VOLVER","EMPEZAR","SALIR","DESCARGAR","MENU",
                              "","OK","SEGUINTE","SELECCIONAR","VOLTAR","COMEÇAR","SAIR","COMPRAR","MENU",
                              
                              };

boolean enableOptionsCheats;
String[] valuetext;
}
