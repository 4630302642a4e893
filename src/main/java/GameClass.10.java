import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameClass extends Canvas
{

  static SorrowMIDlet theApp;

  static AI ai;

  static Map map;

  static byte areaNumber	   	 = 0;
  static byte stageNumber	     = 0;
  static short levelNumber	 = 0;

  static byte forceNewArea	 = -1;
  static byte forceNewStage	 = -1;

  static final String[] loadingStrings =
  { "Loading", "Patientez", "Attendere", "Bitte warten", "Espere", "Aguarde" };

  char[] eventStrings;
  short[] eventStringIndexes;

  int language;

  boolean gameInterupted;
  boolean gameLoading;

  byte musicVolume;

  boolean drawFullScreen;

  int roomCounter;

  int currentState;
  int nextState;

  int debounceKeyMap;

  boolean enableAllItemsCheat;

  String[] eventStr; 

  int currentMenu;

  static Image loadedSprite;

  static int virtualBorder;

  Graphics canvasGraphics;
  Graphics currentDrawGraphics;

  int B_W;

  static int V_H;

  int RL_ScreenOffCount;

  int R_CellScrW, R_CellScrH, R_ClipL, R_ClipR, R_ClipT, R_ClipB, R_XOff, R_YOff;

  Image RFIimage[];

  int renderFrame;

  String clearScreenImmediateString;

  static int gameState;

  static byte          currentEvent = 0, 
                       eventPages = 0, 
                       eventStringIndex = 0, 
                       eventScreen = 0;

  static byte          draculaDead;

  static boolean warpActivated = false;

  static int         currentGameControlState,
                     nextGameControlState;

  static long          gameStartTime,
                       gameTime;

  static int               gameTimeSeconds;

  int                      hudSprite,
                           hudXVirtual,
                           hudYVirtual;

  int hudY;

  String Hud_TextBoxString,
          Hud_SoulTextBoxString;

  int Hud_TextBoxTimer;

  int textBoxLeftSprite,
      textBoxRightSprite,
      textBoxMidSprite,
      playerHpDrawn,
      playerMpDrawn,
      largeTextBoxHeight;


//--------------------------------------------------------------------------

  boolean GameControl_Update()
  {
    if (enableAllItemsCheat)
    {
      tryToExecuteCheatCommand();
    }

    if (theApp.paused)
      return(false);

    // A state change blanks the screen and resets the player once, before the new state's first
    // frame.
    if (nextGameControlState != currentGameControlState)
    {
      Renderer_SetScreenOff();

      currentGameControlState = nextGameControlState;

      ai.Player_Reset(false);
    }

    switch (currentGameControlState)
    {
      case 0://IN-GAME STATE
        if (gameInterupted == false)
        {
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

        gameTime = System.currentTimeMillis() - gameStartTime;
        gameTimeSeconds = (int)(gameTime / 1000);

        //if there is text in the large text box, wait for the player to press a key before continuing
        if ((Hud_SoulTextBoxString != null) && (gameInterupted == false))
        {
          drawFullScreen = true;

          if ((debounceKeyMap & 0x40) != 0)
          {
            nextGameControlState = 0;
            Hud_SoulTextBoxString = null;
            // Setting the height to zero makes Hud_Render measure the box again for the next
            // string.
            largeTextBoxHeight = 0; //force re-calc of size of text box
          }

          return (true);
        }
        else
        {
          Hud_SoulTextBoxString = null;
          largeTextBoxHeight = 0; //force re-calc of size of text box
        }

        if (draculaDead != 0)
        {
          // Once something sets draculaDead to a nonzero value, it counts update frames. Starting
          // from 1, it reaches 16 after 15 updates and triggers the ending.
          draculaDead++;

          if (draculaDead > 15)
          {
            //trigger the ending event text
            GameControl_StartEventText(10, 0);
            draculaDead = 0;
          }
        }

        // Any value other than -1 requests a move to forceNewStage/forceNewArea.
        // GameControl_OpenArea puts it back to -1.
        if (forceNewArea != -1)
        {
          if (stageNumber != forceNewStage)
          {
          }

          Renderer_SetScreenOff();

          areaNumber = forceNewArea;
          stageNumber = forceNewStage;
          // The level number depends on the new stage and area, so both must be assigned first.
          levelNumber = (short)map.Map_ConvertStageAndAreaToLevel(stageNumber, areaNumber);

          System.out.println("new area=" + forceNewArea);
          System.out.println("new stage=" + forceNewStage);

          Renderer_Close();

          //New Arena Opened
          GameControl_OpenArea();

          Renderer_SetScreenOff();
        }

        // 0x60 is the 0x40 and 0x20 keys together. Only 0x40, with no interruption, opens menu 16;
        // 0x20 or an interruption opens menu 10. A player in state 128 gets no menu.
        if (((debounceKeyMap & 0x60) != 0) || (gameInterupted == true))//in game menu
        {
          if (ai.playerState != 128)
          {
            theApp.Audio_Close();
            Renderer_SetScreenOff();

            if (((debounceKeyMap & 0x20) == 0) && (gameInterupted == false))
              GameControl_InitInGameMenu(16);
            else
              GameControl_InitInGameMenu(10);

            // Leaves the switch, so map, HUD, AI and player get no update on the frame the menu
            // opens.
            break;
          }
        }

        if (warpActivated)
        {
          Menu_Open();
          Menu_SetMenu(27);

          map.Map_SetWarpRoomIndex(levelNumber);

          nextGameControlState = 4; //IN-GAME WARP STATE

          Renderer_Close();
        }

        map.Map_Update();
        Hud_Update();
        ai.AI_Update();
        ai.Player_Update();

        if (nextGameControlState == currentGameControlState)
        {
          // The tune name is "0" plus the stage modulo 5; stage 7 gives "02". It is only started
          // when no state change is pending.
          theApp.startTune(new String("0" + (stageNumber % 5)), false);
        }

        theApp.Tune_SetVolume(musicVolume);

        if (isShown() == false)
          return (false);

        break;

      case 1: //IN-GAME MENU
      case 6: //GAME OVER
      case 4: //IN-GAME WARP STATE
        drawFullScreen = true;
        // Moves the start time forward while a menu, warp or game-over screen is shown, so time
        // spent there is not counted. After 125 s of play the start becomes now - 125000, and any
        // part second is dropped. gameTimeSeconds * 1000 is int arithmetic and overflows past
        // 2147483 s.
        gameStartTime = System.currentTimeMillis() - (gameTimeSeconds * 1000);
        warpActivated = false;

        if (currentGameControlState == 4)
        {
          drawFullScreen = true;

          if (Menu_Update() == false)
          {
            nextGameControlState = 0;//GAME_CONTROL_IN_GAME;
            warpActivated = false;
          }
        }
        else
        {
          if (Menu_Update() == false) //In Game Menu
          {
            nextGameControlState = 0; //GAME_CONTROL_IN_GAME;
          }
        }

        break;

      case 3: //EVENT TEXT

        drawFullScreen = true;

        if (eventStr == null)
        {
          // eventStringData holds six bytes per event: the first string index, then the string
          // count of each screen. The loop skips the counts of earlier screens. For event 0
          // (0,2,2,2,3,0) and eventScreen 2, strindex is 0+2+2 = 4 and numStrings is data[3] = 2.
          int i = currentEvent * 6;

          int strindex = eventStringData[i++];

          for (int j = 0; j < eventScreen; j++)
            strindex += eventStringData[i++];

          // A zero count leaves eventStr null, so the check below closes the event. For event 0,
          // screen 4 reads data[5] = 0.
          int numStrings = eventStringData[i];

          if (numStrings != 0)
          {
              eventStr = new String[numStrings];
            
              for (i = 0; i < numStrings; i++)
              {
                String str = Game_GetStringFromCharBuffer(eventStrings, eventStringIndexes, strindex++);

                if (str != null)
                  eventStr[i] = str;
                else
                {
                  // A null string still fills its line with a blank, and it uses up one extra
                  // string index.
                  eventStr[i] = " ";
                  strindex++;
                }
              }
            }
        }

        // The event closes when it has no strings left, or when the 0x40 key is pressed while
        // eventPages is above eventScreen.
        if ((eventStr == null) || (((debounceKeyMap & 0x40) != 0) && (eventPages > eventScreen)))
        {
          Renderer_SetScreenOff();
          eventStr = null;

          // Event 10 is the ending text started once draculaDead has counted up, so closing it
          // sets game state 6 instead of going back to play.
          if (currentEvent == 10)
            Game_SetState(6);
          else
          {
            Menu_UnloadBackground();
            eventScreen = 0;
            nextGameControlState = 0;
          }
        }

        if ((debounceKeyMap & 0x20) != 0)
        {
          eventScreen++;
          Renderer_SetScreenOff();
          eventStr = null;
        }

        break;
    }
    // This is reached only by frames that run to the end; the early returns keep the interruption
    // flag.
    gameInterupted = false;

    return (true);
  }

  boolean GameControl_Render()
  {
    if (currentGameControlState == 0)
    {
      int LSave = R_ClipL;
      int TSave = R_ClipT;
      // The clip origin is shifted by the map offset while the map, AI and player draw. It is then
      // set to R_XOff/R_YOff.
      R_ClipL += map.mapPixelXOffset;
      R_ClipT += map.mapPixelYOffset;

      map.Map_Render();

      ai.AI_Render(0);
      ai.Player_Render(false);

      R_ClipL = R_XOff;
      R_ClipT = R_YOff;

      Renderer_SetClipFullScreen();

      if (map.layer0GBAHeight <= 1)
        Renderer_FillRectVirtual(0, 0, (1 << 16), map.blockVirtualWidth, 0);

      if (map.layer0CharHeight <= 32)
      {
        currentDrawGraphics.setColor(0);
        // 7 * 32 = 224. When the map is at most 32 rows high, the strip from y 224 down to the HUD
        // is cleared to black.
        int hh = 7 * 32;

        currentDrawGraphics.fillRect(0, hh, B_W, hudY - hh);
      }

      int x = convertXToBuild(0);
      int y = convertYToBuild(0);

      int w = map.mapPixelXOffset;
      int h = map.mapPixelHeightVisible;

      // The bars on the left and right edges, each mapPixelXOffset wide, hide the map outside its
      // visible width.
      Renderer_FillRect(x, y, w, h, 0);
      Renderer_FillRect(x + B_W - w, y, w, h, 0);
      Hud_Render();
    }
    else if (currentGameControlState == 3)
    {
      Renderer_ClearScreen();
      Menu_RenderBackground();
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

  void drawHealthBars(int x, int y1, int y2, int dx, int dy)
  {
    Renderer_SetClipFullScreen();

    // The three fills get shorter (dy, dy - dy/3, dy - 2dy/3; for dy 2000 that is 2000, 1334,
    // 667), which shades the bar. The width is dx * hp / maxhp, so 50 of 100 hp with dx 34363
    // gives 17181. A maximum of zero throws ArithmeticException.
    Renderer_FillRectVirtual(x, y1, (dx * ai.playerhp / ai.playermaxhp), dy, 0xB60000);

    Renderer_FillRectVirtual(x, y1, (dx * ai.playerhp / ai.playermaxhp), dy - dy / 3, 0xFF0000);

    Renderer_FillRectVirtual(x, y1, (dx * ai.playerhp / ai.playermaxhp), dy - ((dy * 2) / 3), 0xFF7F7F);

    Renderer_DrawRectVirtual(x, y1, dx, dy, 0xAF8356);

    Renderer_FillRectVirtual(x, y2, (dx * ai.playermp / ai.playermaxmp), dy, 0xB600);

    Renderer_FillRectVirtual(x, y2, (dx * ai.playermp / ai.playermaxmp), dy - dy / 3, 0xFF00);

    Renderer_FillRectVirtual(x, y2, (dx * ai.playermp / ai.playermaxmp), dy - ((dy * 2) / 3), 0x7FFF7F);

    Renderer_DrawRectVirtual(x, y2, dx, dy, 0xAF8356);
  }

  void SetGameOver()
  {
    Menu_SetMenu(25);

    nextGameControlState = 6;
  }

  void GameControl_OpenArea()
  {
    //start loading screen
    boolean interuptedDuringLoading = gameInterupted;

    warpActivated = false;
    forceNewArea = -1;

    ai.startLoadingScreen(3);

    // If an interruption arrives during loading, the whole area loads again. The interruption is
    // remembered and restored after the loop, so the next update opens the in-game menu.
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

    gameInterupted = interuptedDuringLoading;

    ai.stopLoadingScreen();
  }

  void GameControl_InitInGameMenu(int menuNumber)
  {
    // Asking again for the menu that is already open does nothing, so the menu is not reset.
    if ((currentGameControlState == 1) && (currentMenu == menuNumber))
      return;

    Menu_Open();
    Menu_SetMenu(menuNumber);

    nextGameControlState = 1;
    Renderer_Close();
  }

  void Hud_OpenGame()
  {
    theApp.addResourceDirectory("");

    hudSprite = RFM_ILoad(theApp.HUD_ARCHIVE, 0, "a");

    hudXVirtual = 2300;

    textBoxLeftSprite = RFM_ILoad(theApp.HUD_ARCHIVE, 0, "barl");
    textBoxMidSprite = RFM_ILoad(theApp.HUD_ARCHIVE, 0, "barmid");
    textBoxRightSprite = RFM_ILoad(theApp.HUD_ARCHIVE, 0, "barr");
  }

  void Hud_OpenArea()
  {
    Hud_TextBoxTimer = 0;
    Hud_TextBoxString = null;
    Hud_SoulTextBoxString = null;
  }

  void Hud_Render()
  {
    int fontdy = Renderer_GetFontHeightVirtual(1);

    int texty = V_H - (fontdy << 1);

    if (drawFullScreen)
    {
      Renderer_FillRectVirtual(0, texty - 5000, (1 << 16), (V_H - texty + 5000), 0);

      if (Hud_SoulTextBoxString != null)
      {
        Renderer_DrawTextVirtual(Menu_GetResourceString(42), 0, 2, 0xffffff, 0, texty);
      }
      else
      {
        Renderer_DrawTextVirtual(Menu_GetResourceString(45), 0, 0, 0xffffff, virtualBorder, texty);

        Renderer_DrawTextVirtual(Menu_GetResourceString(14), 0, 2, 0xffffff, 0, texty);
      }
    }

    // The bars and number are redrawn only when hp or mp changed, or when the full screen is
    // redrawn.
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

    // The warp and save prompts start only when no text box is active. If both apply, the save
    // text wins because it is set last.
    if (Hud_TextBoxTimer <= 0)
    {
      if (map.Map_IsLevelWarp(levelNumber) && (map.numWarpRoomsVisited > 1))
      {
        Hud_InitTextBox(Menu_GetResourceString(55));
      }

      if (map.Map_IsLevelSave(levelNumber))
      {
        Hud_InitTextBox(Menu_GetResourceString(54));
      }
    }

    if (Hud_TextBoxTimer > 0)
    {
      // The small text box stays up while the large box is shown; otherwise it lasts 60 frames.
      if (Hud_SoulTextBoxString == null)
        Hud_TextBoxTimer--;

      int currentx,
          startx,
          currentlen,
          dx, sprdx;

      int sprheight = Renderer_GetSpriteHeightVirtual(textBoxMidSprite);
      int textlen = Renderer_GetStringWidthVirtual(Hud_TextBoxString, 0);
      int textheight = Renderer_GetFontHeightVirtual(0);
      // Virtual width is 1 << 16 = 65536, so the text starts at (65536 - textlen) / 2.
      currentx = ((1 << 16) - textlen) >> 1;

      sprdx = Renderer_GetSpriteWidthVirtual(textBoxLeftSprite);
      Renderer_DrawBmpVirtual(textBoxLeftSprite, (currentx - sprdx), 1000);

      dx = Renderer_GetSpriteWidthVirtual(textBoxMidSprite);

      startx = currentx;

      currentlen = textlen;

      // Middle tiles are added while more than one tile width remains, and the right cap closes
      // the span. The text is then centred in the span the tiles cover.
      while (currentlen > dx)
      {
        Renderer_DrawBmpVirtual(textBoxMidSprite, currentx, 1000);
        currentx += dx;

        currentlen -= dx;
      }

      Renderer_DrawBmpVirtual(textBoxRightSprite, currentx, 1000);

      int textx = (((currentx - startx) >> 1) + startx);

      textx -= textlen >> 1;

      Renderer_DrawTextVirtual(Hud_TextBoxString, 0, 0, 0xffffff, textx,
                               1000 + ((sprheight - textheight) >> 1));
    }

    if (Hud_SoulTextBoxString != null)
    {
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
    Renderer_FillRectVirtual(0, 10000,
                             (1 << 16),
                             largeTextBoxHeight, 0);

    Renderer_DrawRectVirtual(0, 10000,
                             65036,
                             largeTextBoxHeight, 0xffffff);

    Renderer_DrawTextMultipleVirtual(str,
                                     0,
                                     1,
                                     0xffffff,
                                     -1,
                                     10000 + Renderer_GetFontHeightVirtual(0) * 3 / 4,
                                     0);
  }

  void Hud_Update()
  {
  }

  void Hud_InitTextBox(String str)
  {
    // Null strings and strings of length 0 or 1 are ignored, and any box already showing is kept.
    if ((str != null) && (str.length() > 1))
    {
      Hud_TextBoxString = str;

      Hud_TextBoxTimer = 60;
    }
  }

  void Hud_InitSoulTextBox(String str)
  {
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
  int REDRAW_CLEAR_SCREEN,
      RedrawRequested;

  int temp, dotcount;

//--------------------------------------------------------------------------
// Start the event text sequence for the given event, switching the game
// control state to the event text screens.
//--------------------------------------------------------------------------

  void GameControl_StartEventText(int eventText, int pages)
  {
    currentEvent = (byte) eventText;

    int i = currentEvent * 6;

    eventStringIndex = eventStringData[i];

    eventPages = (byte) pages;

    nextGameControlState = 3;

    eventScreen = 0;

    Menu_LoadBackground(3);

    switch (eventText)
    {
      // Event 7 sets bit 0 of gameState.
      case 7:
        gameState |= 1;
        break;
    }
  }

//--------------------------------------------------------------------------

  void Renderer_RepaintNow()
  {
    RedrawRequested = REDRAW_REQUESTED;

    repaint();

    // paint() sets RedrawRequested back to REDRAW_NONE only when it finishes a requested frame, so
    // this spin returns only after one full paint has run.
    while (RedrawRequested != REDRAW_NONE)
    {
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
    canvasGraphics = g;

    if (forceNewArea != -1)
    {
      temp++;

    }

    // Repaints the system triggers on its own draw nothing; only a frame asked for through
    // Renderer_RepaintNow gets past this check.
    if (RedrawRequested != REDRAW_REQUESTED)
      return;

    currentDrawGraphics = canvasGraphics;

    RedrawRequested = REDRAW_IN_PROGRESS;

    if (clearScreenImmediateString != null)
    {
      Game_ClearScreenImmediate1(g);

      clearScreenImmediateString = null;
    }
    else
    {
      if (theApp.loadingType > 1)
      {
        if (ai != null)
        {
          currentDrawGraphics.setClip(-10, -10, 500, 500);
          Renderer_FillRect(-10, -10, 500, 500, 0);

          String str = (String)loadingStrings[language];

          int width = Renderer_GetStringWidthVirtual(str + "....", 0);

          // The dots cycle through 0 to 3. Width is measured with four dots so the text does not
          // shift as dots are added.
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

    RedrawRequested = REDRAW_NONE;
  }

  void Game_RenderCurrentState(Graphics g)
  {
    // The whole cell is filled while the screen is off or a state change is pending, so a
    // half-changed state is never drawn.
    if ((RL_ScreenOffCount > 0) || (currentState != nextState))
    {
      g.fillRect(0, 0, R_CellScrW, R_CellScrH);
      return;
    }

    int state = currentState;

    if ((state == 1) || (state == 6))
    {
      Intro_Render();
    }

    if (state == 3) //GAME PLAY
    {
      if (nextGameControlState == currentGameControlState)
      {
        GameControl_Render();

        // The full-screen flag is cleared only after a frame that was really drawn.
        if ((drawFullScreen) && (RL_ScreenOffCount <= 0))
        {
          drawFullScreen = false;
        }
      }
      else
        g.fillRect(0, 0, R_CellScrW, R_CellScrH);
    }

    if ((state == 2) || (state == 5))
    {
      Menu_Render();
    }
  }

  void Game_RenderBorder(Graphics g)
  {
    g.setClip(0, 0, R_CellScrW, R_CellScrH);
    g.setColor(0);

    // Everything outside the clip rectangle is painted black.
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

    if (map.insideArea)
    {
      // The back block image is tiled across the width, one step of height pixels at a time.
      for (int x = 0; x < width; x += height)
        g.drawImage(RFIimage[map.backBlockImage], x, 0, 0);
    }

    for (int y = 0; y < height; y++)
      for (int x = 0; x < width; x++)
      {
        pixel = (byte)data[i++];

        // Pixels whose low four bits are zero are skipped, so the fill colour or back block shows
        // through.
        if ((pixel & 15) != 0)
        {
          // setColor is skipped when the pixel value repeats. data must hold width * height bytes
          // from rawDataStart.
          if (lastpixel != pixel)
          {
            int colourindex = (pixel & 255) + paletteStart;

            // Each palette entry is three bytes, so the index is multiplied by three. Pixel 5 with
            // paletteStart 16 reads bytes 63, 64 and 65, and the first byte becomes the lowest
            // byte of the colour.
            colourindex += (colourindex << 1);

            int colour = (((int)(palfile[colourindex++])) & 255);

            colour += ((int)(palfile[colourindex++] & 255)) << 8;
            colour += ((int)(palfile[colourindex++] & 255)) << 16;

            g.setColor(colour);
          }

          g.fillRect(x, y, 1, 1);
          lastpixel = pixel;
        }
      }
  }

  void Game_ClearResources()
  {
    KeyMan_Open();
    theApp.garbageCollect();
  }

//--------------------------------------------------------------------------


}
