/*
 * Launches cheats.jad and opens in-game options menu 11 from the status menu. Rows 3 and 4 must be
 * cheat toggles, and choosing row 4 must set ai.nodie to 1 and relabel that row.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The JAD key CzityWOpcjach=tak: cheat rows in the in-game options. */
public class CheatsEditionTest
{
    Phone phone;

    @After
    public void quit() throws Exception
    {
        phone.quit();
    }

    @Test
    public void inGameOptionsShowTheCheatRowsAndNoDieToggles() throws Exception
    {
        phone = Phone.toMainMenu("cheats.jad");
        phone.newGame();
        phone.press(Phone.SOFT_LEFT);
        phone.waitForMenu(10);
        phone.choose(5);
        phone.waitForMenu(11);
        assertEquals("CHEAT FLY false", phone.game.Menu_Strings[3]);
        assertEquals("CHEAT NO DIE false", phone.game.Menu_Strings[4]);
        phone.choose(4);
        assertEquals(1, GameClass.ai.nodie);
        assertEquals("CHEAT NO DIE true", phone.game.Menu_Strings[4]);
    }
}
