/*
 * Drives the browser.jad edition from launch to the main menu and checks two ways out: the GET
 * MORE GAMES entry, and the choice offered once the trial runs out. Both must end the MIDlet's
 * game thread. Each test builds its own Phone, and the after-hook quits only a thread still alive,
 * since these tests expect it to have stopped.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The trial and upsell editions whose GET entries open the URL and exit (ms-demoMode 2, ms-upsell 2). */
public class BrowserEditionTest
{
    Phone phone;

    @After
    public void quit() throws Exception
    {
        if (phone.midlet.gameThread.isAlive())
            phone.quit();
    }

    void assertEnds() throws Exception
    {
        // The join returns as soon as the thread stops, so only a thread still running after ten
        // seconds fails the assertion.
        phone.midlet.gameThread.join(10000);
        assertFalse(phone.midlet.gameThread.isAlive());
    }

    @Test
    public void getMoreGamesOpensTheUrlAndEnds() throws Exception
    {
        phone = Phone.toMainMenu("browser.jad");
        assertEquals("GET MORE GAMES", phone.game.Menu_Strings[2]);
        phone.choose(2);
        assertEnds();
    }

    @Test
    public void trialPlaysNinetySecondsThenTrialOverAndGetItEnds() throws Exception
    {
        phone = Phone.toMainMenu("browser.jad");
        phone.choose(1);
        phone.waitForMenu(19);
        phone.press(Phone.SELECT);
        phone.waitFor("the opening story", new Phone.Condition() { public boolean met() { return GameClass.currentGameControlState == GameClass.eGameControlState_Event; } });
        phone.press(Phone.SOFT_RIGHT);
        long start = System.currentTimeMillis();
        // Polls every 10 frames for menu 20 with a two-minute cap, so a trial that never expires
        // fails at the assertion below instead of hanging.
        for (long end = start + 120000; phone.game.currentMenu != 20 && System.currentTimeMillis() < end; )
            phone.frames(10);
        assertEquals(20, phone.game.currentMenu);
        assertEquals(GameClass.eGameState_Frontend, phone.game.currentState);
        // At least 89 seconds must have passed since the story was skipped, a second below ninety.
        assertTrue(System.currentTimeMillis() - start >= 89000);
        phone.frames(10);
        phone.press(Phone.SELECT);
        assertEnds();
    }
}
