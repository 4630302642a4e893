/*
 * Walks the front end on the default phone.jad: the language menu and its loaded text, the sound
 * prompt and intro, options kept across a relaunch, help and about pages, quitting, pausing and
 * starting a new game. Each test builds its own Phone. The after-hook quits only a thread still
 * running, since the quit test ends it itself.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The front end as a player walks it: language, sound, intro, main menu and its pages. */
public class FrontEndTest
{
    Phone phone;

    @After
    public void quit() throws Exception
    {
        if (phone.midlet.gameThread.isAlive())
            phone.quit();
    }

    @Test
    public void launchShowsTheLanguageMenuAndAChosenLanguageLoadsItsText() throws Exception
    {
        phone = Phone.start(null);
        phone.waitForMenu(17);
        assertEquals(GameClass.eGameState_Init, phone.game.currentState);
        assertEquals("ENGLISH", phone.game.Menu_Strings[0]);
        // Option 3 of menu 17 sets language 3. The test then reads g.txt from the te archive,
        // decodes it as ISO-8859-1 and splits it on CRLF, and the game's TEXT_YES string must
        // equal that file's line.
        phone.choose(3);
        phone.waitForMenu(9);
        assertEquals(3, phone.game.language);
        byte[] german = new byte[16384];
        int size = phone.midlet.fileLoad("te", "g.txt", german, false, 0, 0);
        assertEquals(new String(german, 0, size, "ISO-8859-1").split("\r\n")[GameClass.TEXT_YES], phone.game.Menu_GetResourceString(GameClass.TEXT_YES));
    }

    @Test
    public void soundPromptAndIntroLeadToTheMainMenu() throws Exception
    {
        phone = Phone.toMainMenu(null);
        // Answering the sound prompt with its first choice leaves music at 50.
        assertEquals(50, phone.game.musicVolume);
        assertEquals(GameClass.eGameState_Frontend, phone.game.currentState);
        assertEquals(phone.game.Menu_GetResourceString(GameClass.TEXT_START_GAME), phone.game.Menu_Strings[phone.game.minMenuGroup1]);
    }

    @Test
    public void optionsAreSavedAndReadBackAtTheNextLaunch() throws Exception
    {
        phone = Phone.toMainMenu(null);
        phone.choose(1);
        phone.waitForMenu(11);
        // Each SELECT on the first options row steps the volume: one press takes 50 to 75, and two
        // more bring it to 0.
        phone.press(Phone.SELECT);
        assertEquals(75, phone.game.musicVolume);
        phone.press(Phone.SELECT);
        phone.press(Phone.SELECT);
        assertEquals(0, phone.game.musicVolume);
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        assertEquals(1, phone.game.vibrate);
        // A new Phone in the same process must read the options back: music 0 and vibrate 1 at the
        // language menu show they were stored rather than defaulted.
        phone.quit();

        phone = Phone.start(null);
        phone.waitForMenu(17);
        assertEquals(0, phone.game.musicVolume);
        assertEquals(1, phone.game.vibrate);
    }

    @Test
    public void helpAndAboutPagesTurnAndReturnToTheMainMenu() throws Exception
    {
        phone = Phone.toMainMenu(null);
        phone.choose(2);
        // Help shows menus 32 to 36 in turn, one SELECT each, then returns to the main menu.
        for (int page = 32; page <= 36; page++)
        {
            phone.waitForMenu(page);
            phone.press(Phone.SELECT);
        }
        phone.waitForMenu(1);
        phone.choose(3);
        phone.waitForMenu(7);
        assertEquals("Example Studio", phone.game.Menu_Strings[1]);
        phone.press(Phone.SELECT);
        // About leads from menu 7 to menu 29, each left with SELECT.
        phone.waitForMenu(29);
        phone.press(Phone.SELECT);
        phone.waitForMenu(1);
    }

    @Test
    public void quitYesEndsTheMidlet() throws Exception
    {
        phone = Phone.toMainMenu(null);
        phone.choose(4);
        phone.waitForMenu(4);
        phone.choose(1);
        phone.midlet.gameThread.join(10000);
        assertFalse(phone.midlet.gameThread.isAlive());
    }

    @Test
    public void pauseFreezesAndResumeGoesOn() throws Exception
    {
        phone = Phone.toMainMenu(null);
        // pauseApp must set both the MIDlet's paused flag and the game's gameInterupted; after
        // startApp the options menu must still open, showing the loop runs again.
        phone.midlet.pauseApp();
        assertTrue(phone.midlet.paused);
        assertTrue(phone.game.gameInterupted);
        phone.midlet.startApp();
        assertFalse(phone.midlet.paused);
        phone.choose(1);
        phone.waitForMenu(11);
    }

    @Test
    public void newGameReachesGameControl() throws Exception
    {
        phone = Phone.toMainMenu(null);
        phone.choose(0);
        phone.waitForMenu(18);
        phone.press(Phone.SELECT);
        phone.waitFor("game control", new Phone.Condition() { public boolean met() {
            return phone.game.currentState == GameClass.eGameState_GameControl && !phone.game.gameLoading; } });
    }
}
