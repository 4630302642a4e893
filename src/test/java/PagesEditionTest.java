import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The trial and upsell editions whose GET entries show info pages (ms-demoMode 1, ms-upsell 1). */
public class PagesEditionTest
{
    Phone phone;

    @After
    public void quit() throws Exception
    {
        phone.quit();
    }

    @Test
    public void mainMenuHoldsTheEditionEntries() throws Exception
    {
        phone = Phone.toMainMenu("pages.jad");
        assertEquals("FREE TRIAL", phone.game.Menu_Strings[29]);
        assertEquals("GET THE GAME", phone.game.Menu_Strings[0]);
        assertEquals("START TRIAL", phone.game.Menu_Strings[1]);
        assertEquals("GET MORE GAMES", phone.game.Menu_Strings[2]);
    }

    /** Reads the two info pages from the first one and checks the main menu comes back. */
    void turnPages(int first) throws Exception
    {
        for (int page = first; page <= first + 1; page++)
        {
            phone.waitForMenu(page);
            phone.press(Phone.SELECT);
        }
        phone.waitForMenu(1);
    }

    @Test
    public void getTheGameAndGetMoreGamesShowTwoPagesAndReturn() throws Exception
    {
        phone = Phone.toMainMenu("pages.jad");
        phone.choose(0);
        turnPages(23);
        phone.choose(2);
        turnPages(21);
        assertTrue(phone.midlet.gameThread.isAlive());
    }
}
