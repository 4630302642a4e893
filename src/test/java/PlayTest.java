/*
 * Plays the start of a new game set up by InGame: the start position, walking, and fighting the
 * first two enemies. It covers experience, a pickup that stays taken, leaving by the right edge,
 * the status sub-menus, the map screen, saving by sleep, pause, knockback and game over. Tests
 * drive the player with InGame's walkTo, fight and count and read GameClass and AI fields to check
 * results.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A new game in the first areas: walking, fighting, pickups, exits, the status menu, sleep, game over. */
public class PlayTest extends InGame
{
    @Test
    public void newGameLandsThePlayerOnTheFloor() throws Exception
    {
        assertEquals(0, GameClass.areaNumber);
        // In blocks, a new game starts at about x 12 on floor y 5.
        assertEquals(12, x(), 0.1);
        assertEquals(5, y(), 0.05);
    }

    @Test
    public void walkingMovesThePlayer() throws Exception
    {
        walkTo(10);
        // Walking left, walkTo stops once x is at or below 10, and y must stay on the floor.
        assertTrue(x() <= 10);
        assertEquals(5, y(), 0.05);
    }

    @Test
    public void anAttackKillsAnEnemyAndGivesExperience() throws Exception
    {
        int experience = ai.playerExperience;
        walkTo(15);
        assertTrue(fight(1));
        // The level up is awaited rather than asserted because it lands a frame after the kill.
        assertTrue(ai.playerExperience >= experience + 100);
        phone.waitFor("the level up on the next frame", new Phone.Condition() { public boolean met() { return AI.playerLevel >= 2; } });
    }

    /** Beats the two enemies of the first area and walks out of its right edge into area 2. */
    void beatTheEnemiesAndExitRight() throws Exception
    {
        walkTo(15);
        assertTrue(fight(1));
        assertTrue(fight(2));
        walkTo(30);
        waitForArea(2);
    }

    @Test
    public void aPickupLandsInTheInventoryAndStaysGone() throws Exception
    {
        assertEquals(-1, count(ai.Player_UseItemNumbers, 1));
        // Walking to block 1.5 must add item 1 and leave 50 gold. After leaving for area 2 and
        // coming back over the same spot, neither may change.
        walkTo(1.5);
        int held = count(ai.Player_UseItemNumbers, 1);
        assertTrue(held >= 0);
        assertEquals(50, ai.playerGold);
        beatTheEnemiesAndExitRight();
        // Block -1 is never reached, so this walks left until the area changes.
        walkTo(-1);
        waitForArea(0);
        walkTo(1.5);
        assertEquals(held, count(GameClass.ai.Player_UseItemNumbers, 1));
        assertEquals(50, GameClass.ai.playerGold);
    }

    @Test
    public void anExitLoadsTheNextArea() throws Exception
    {
        beatTheEnemiesAndExitRight();
        // Entering from the left puts the player less than half a block from the edge, at the same
        // floor height.
        assertTrue(x() < 0.5);
        assertEquals(5, y(), 0.05);
    }

    @Test
    public void statusMenuAndSubMenusOpenAndUseAndEquipChangeThePlayer() throws Exception
    {
        walkTo(18);
        int hp = ai.playerhp;
        // Waiting for a hit gives the potion used in menu 14 some HP to restore.
        phone.waitFor("a hit", new Phone.Condition() { public boolean met() { return ai.playerhp < ai.playermaxhp; } });
        hp = ai.playerhp;
        phone.press(Phone.SOFT_LEFT);
        phone.waitForMenu(10);
        // Menus 12 to 15 are status rows 0 to 3. Each is opened, then left with up to three right
        // soft presses until the status menu is back.
        for (int menu = 12; menu <= 15; menu++)
        {
            phone.choose(menu - 12);
            phone.waitForMenu(menu);
            if (menu == 14)
            {
                // Two SELECTs use the only potion: HP must rise and count must give -1 for item 0.
                phone.press(Phone.SELECT);
                phone.press(Phone.SELECT);
                assertTrue(ai.playerhp > hp);
                assertEquals(-1, count(ai.Player_UseItemNumbers, 0));
            }
            if (menu == 13)
            {
                // Two SELECTs in menu 13 must set the weapon to 254 and lower the first total
                // attribute.
                int attack = AI.playerTotalAttr[0];
                phone.press(Phone.SELECT);
                phone.press(Phone.SELECT);
                assertEquals(254, ai.playerWeapon);
                assertTrue(AI.playerTotalAttr[0] < attack);
            }
            for (int back = 0; back < 3 && phone.game.currentMenu != 10; back++)
                phone.press(Phone.SOFT_RIGHT);
            phone.waitForMenu(10);
        }
        phone.choose(5);
        phone.waitForMenu(11);
        // Row 5 opens options menu 11, which must have three non-empty rows among its first eight.
        assertEquals(3, countStrings());
    }

    int countStrings()
    {
        int n = 0;
        for (int i = 0; i < 8; i++)
            if (phone.game.Menu_Strings[i] != null && phone.game.Menu_Strings[i].length() > 0)
                n++;
        return n;
    }

    /** The first area is three cells wide; its exit to area 2 shows as a gap in its right side. */
    @Test
    public void theMapShowsTheVisitedRoomWithItsExit() throws Exception
    {
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForMenu(16);
        phone.frames(5);
        int[] screen = phone.screen();
        // Scans screen rows 40 to 279 for pure white pixels. It tracks the leftmost and rightmost
        // x and the last row hit, and sets top only at the first hit, while right is still -1.
        int left = Phone.WIDTH, right = -1, top = 0, bottom = 0;
        for (int i = 40 * Phone.WIDTH; i < 280 * Phone.WIDTH; i++)
            if ((screen[i] & 0xffffff) == 0xffffff)
            {
                int x = i % Phone.WIDTH, y = i / Phone.WIDTH;
                if (right < 0)
                    top = y;
                left = Math.min(left, x);
                right = Math.max(right, x);
                bottom = y;
            }
        // The width must be three cells of DRAW_MAP_MULTIPLIER pixels, within one. At the middle
        // row the left edge must be white and the right edge black, the gap of the exit.
        assertEquals(3 * Map.DRAW_MAP_MULTIPLIER, right - left, 1);
        assertEquals(0xffffff, screen[(top + bottom) / 2 * Phone.WIDTH + left] & 0xffffff);
        assertEquals(0, screen[(top + bottom) / 2 * Phone.WIDTH + right] & 0xffffff);
    }

    @Test
    public void sleepSavesAndLoadGameRestoresThePlayer() throws Exception
    {
        walkTo(1.5);
        assertEquals(50, ai.playerGold);
        phone.press(Phone.SOFT_LEFT);
        phone.waitForMenu(10);
        // Row 4 opens menu 5, and its option 1 ends play and returns to the intro.
        phone.choose(4);
        phone.waitForMenu(5);
        phone.choose(1);
        phone.waitFor("the title", new Phone.Condition() { public boolean met() { return phone.game.currentState == GameClass.eGameState_Intro; } });
        phone.passTitle();
        phone.choose(0);
        phone.waitForMenu(18);
        // After a save, menu 18's cursor starts on row 1. SELECT there must bring back play with
        // the saved 50 gold.
        assertEquals(1, phone.game.menuPositionGroup1);
        phone.press(Phone.SELECT);
        phone.waitFor("play", new Phone.Condition() { public boolean met() {
            return phone.game.currentState == GameClass.eGameState_GameControl && !phone.game.gameLoading && GameClass.ai.playerGold == 50; } });
    }

    @Test
    public void pauseInPlayThenResumeOpensTheStatusMenu() throws Exception
    {
        // Pausing in play and resuming must land in status menu 10 with the control state set to
        // menu.
        phone.midlet.pauseApp();
        phone.frames(10);
        phone.midlet.startApp();
        phone.waitForMenu(10);
        assertEquals(GameClass.eGameControlState_Menu, GameClass.currentGameControlState);
    }

    @Test
    public void knockbackKeepsThePlayerWhereTheWideRoomAllows() throws Exception
    {
        walkTo(20);
        double before = x();
        // The walk must end past layer0VirtualHeight converted to blocks before the hit is forced.
        assertTrue(before > GameClass.map.layer0VirtualHeight / BLOCK);
        // The hit state is set once a frame, up to 20 times, until it is seen; x must then stay
        // within one block of where it was.
        for (int i = 0; i < 20 && ai.playerState != AI.PLAYERSTATE_HIT; i++)
        {
            ai.playerState = AI.PLAYERSTATE_HIT;
            phone.frames(1);
        }
        phone.frames(5);
        assertEquals(before, x(), 1);
    }

    @Test
    public void hpAtZeroEndsInGameOver() throws Exception
    {
        // With 1 HP, the walk toward block 17 must end in the game-over control state.
        ai.playerhp = 1;
        walkTo(17);
        phone.waitFor("game over", new Phone.Condition() { public boolean met() { return GameClass.currentGameControlState == GameClass.eGameControlState_GameOver; } });
    }
}
