/*
 * Plays castle rooms reached directly through GameClass's forced stage and area fields, each test
 * starting from InGame's fresh game. The tests check saving and reloading, warping, one-shot
 * events, bosses that stay beaten, the throne room's gate, the ending and the shop. go moves
 * between rooms and re-reads ai, while InGame's walkTo, fight, find and count do the moving and
 * inspecting.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The castle's special rooms: save and warp rooms, events, bosses, the throne room. */
public class CastleTest extends InGame
{
    /** Moves the player into a room through the game's own area change, entering from the left. */
    void go(final int stage, final int area) throws Exception
    {
        // All five fields are set before the wait, which ends only when the target stage and area
        // are loaded and forceNewArea reads -1 again, the sign the code takes that the request was
        // used.
        GameClass.forcedDirection = 3;
        GameClass.newLevelPlayerScreenX = 546;
        GameClass.newLevelPlayerScreenY = 43690;
        GameClass.forceNewStage = (byte) stage;
        GameClass.forceNewArea = (byte) area;
        phone.waitFor("area " + stage + "/" + area, new Phone.Condition() { public boolean met() {
            return !phone.game.gameLoading && GameClass.areaNumber == area && GameClass.stageNumber == stage && GameClass.forceNewArea == -1; } });
        phone.frames(10);
        // Re-read after every move so the test never keeps a reference taken before the room
        // change.
        ai = GameClass.ai;
    }

    void closeEvent() throws Exception
    {
        // Stops as soon as the event state is left, so a short event costs fewer presses, and one
        // that never closes ends after 12 presses instead of hanging.
        for (int i = 0; i < 12 && GameClass.currentGameControlState == GameClass.eGameControlState_Event; i++)
            phone.press(Phone.SOFT_LEFT);
        phone.frames(5);
    }

    @Test
    public void keyZeroInASaveRoomSavesAndLoadGameReturnsThere() throws Exception
    {
        go(0, 14);
        walkTo(2.5);
        // HP is lowered so the assertion after key 0 can show the save room filling it back to the
        // maximum.
        ai.playerhp = 10;
        phone.press('0');
        assertEquals(ai.playermaxhp, ai.playerhp);
        assertTrue(phone.game.gameSaved);
        phone.press(Phone.SOFT_LEFT);
        phone.waitForMenu(10);
        // Status menu option 6 leads to menu 28, whose option 1 returns to the main menu; SELECT
        // at menu 18's preselected row must then load the save, which the wait for area 14 shows.
        phone.choose(6);
        phone.waitForMenu(28);
        phone.choose(1);
        phone.waitForMenu(1);
        phone.choose(0);
        phone.waitForMenu(18);
        phone.press(Phone.SELECT);
        phone.waitFor("the saved room", new Phone.Condition() { public boolean met() {
            return phone.game.currentState == GameClass.eGameState_GameControl && !phone.game.gameLoading && GameClass.areaNumber == 14; } });
    }

    @Test
    public void warpRoomsTakeThePlayerBetweenVisitedWarpRooms() throws Exception
    {
        // Both warp rooms, stage 0 area 1 and stage 1 area 12, are entered first so that each
        // counts as visited.
        go(0, 1);
        walkTo(4);
        go(1, 12);
        walkTo(4);
        phone.press('0');
        phone.waitForMenu(27);
        // Each left soft press steps warpRoomIndex, up to ten times, until it reaches 0, the entry
        // the wait below expects to land in stage 0 area 1.
        for (int i = 0; i < 10 && GameClass.map.warpRoomIndex != 0; i++)
            phone.press(Phone.SOFT_LEFT);
        phone.press('5');
        phone.waitFor("warp room 0/1", new Phone.Condition() { public boolean met() {
            return !phone.game.gameLoading && GameClass.stageNumber == 0 && GameClass.areaNumber == 1; } });
    }

    @Test
    public void anEventPlaysOnce() throws Exception
    {
        go(0, 3);
        walkTo(4);
        phone.waitFor("the event", new Phone.Condition() { public boolean met() { return GameClass.currentGameControlState == GameClass.eGameControlState_Event; } });
        assertEquals(7, GameClass.currentEvent);
        closeEvent();
        // After the event, bit 0 of gameState must be set; leaving, coming back and walking past
        // the trigger at block 4 must then leave control normal.
        assertEquals(1, GameClass.gameState & 1);
        go(0, 14);
        go(0, 3);
        walkTo(6);
        phone.frames(20);
        assertEquals(GameClass.eGameControlState_Normal, GameClass.currentGameControlState);
    }

    @Test
    public void aDefeatedBossStaysDefeated() throws Exception
    {
        go(0, 4);
        boolean beaten = false;
        // Up to six rounds, with HP refilled before each, so the player gets another try instead
        // of dying to the boss.
        for (int k = 0; k < 6 && !beaten; k++)
        {
            ai.playerhp = ai.playermaxhp;
            beaten = fight(105);
        }
        assertTrue(beaten);
        // Bit 6 of bossDead must be set; after leaving and re-entering, find must report no
        // type-105 enemy or candle.
        assertTrue((GameClass.bossDead & (1 << 6)) != 0);
        go(0, 3);
        go(0, 4);
        phone.frames(20);
        assertEquals(-1, find(105));
    }

    @Test
    public void theThroneRoomRefusesEntryWithoutTheRelics() throws Exception
    {
        // Without the relics, walking to block 20 must leave the stage and area unchanged.
        go(9, 3);
        walkTo(20);
        phone.frames(20);
        assertEquals(9, GameClass.stageNumber);
        assertEquals(3, GameClass.areaNumber);
    }

    @Test
    public void beatingTheFinalBossReachesTheEndAndTheTitle() throws Exception
    {
        // Each of these stage-0 areas is entered and walked to block 5; the loop after it checks
        // that items 132 to 134 are held, since count returns -1 only for an absent item.
        int[] relicRooms = {17, 34, 18};
        for (int area : relicRooms)
        {
            go(0, area);
            walkTo(5);
        }
        for (int relic = 132; relic <= 134; relic++)
            assertTrue(count(ai.Player_UseItemNumbers, relic) >= 0);
        go(9, 3);
        walkTo(20);
        // With the relics, the walk leads into area 4, where a short walk and a closed event start
        // the fight with type 83.
        waitForArea(4);
        walkTo(3);
        closeEvent();
        boolean beaten = false;
        for (int k = 0; k < 6 && !beaten; k++)
        {
            ai.playerhp = ai.playermaxhp;
            beaten = fight(83);
        }
        assertTrue(beaten);
        phone.waitFor("the ending text", new Phone.Condition() { public boolean met() { return GameClass.currentEvent == 10 && GameClass.currentGameControlState == GameClass.eGameControlState_Event; } });
        // Left soft presses page through the ending text, at most 12, until the state leaves game
        // control.
        for (int i = 0; i < 12 && phone.game.currentState == GameClass.eGameState_GameControl; i++)
        {
            phone.press(Phone.SOFT_LEFT);
        }
        phone.waitFor("THE END", new Phone.Condition() { public boolean met() { return phone.game.currentState == GameClass.eGameState_EndGame; } });
        // The end screen must show image 0; after 20 frames SELECT must lead back through the
        // title to the main menu.
        assertEquals(0, phone.game.CurrentImage);
        phone.frames(20);
        phone.press(Phone.SELECT);
        phone.passTitle();
    }

    @Test
    public void theShopSellsAtAQuarterAndBuysAfterTheMerchantsEvent() throws Exception
    {
        go(0, 3);
        walkTo(4);
        phone.waitFor("the event", new Phone.Condition() { public boolean met() { return GameClass.currentGameControlState == GameClass.eGameControlState_Event; } });
        closeEvent();
        go(0, 0);
        walkTo(11.6);
        phone.waitForMenu(26);
        // The new game's 50 gold buys one potion, item 0, in two SELECT presses, leaving 0.
        // Selling it back must return 50 / 4 = 12 gold, by integer division.
        assertEquals(50, ai.playerGold);
        int potions = count(ai.Player_UseItemNumbers, 0);
        phone.press(Phone.SELECT);
        phone.press(Phone.SELECT);
        assertEquals(0, ai.playerGold);
        assertEquals(potions + 1, count(ai.Player_UseItemNumbers, 0));
        phone.press(Phone.SOFT_RIGHT);
        phone.choose(1);
        phone.press(Phone.SELECT);
        assertEquals(50 / 4, ai.playerGold);
        assertEquals(potions, count(ai.Player_UseItemNumbers, 0));
        assertTrue(count(ai.Player_UseItemNumbers, 255) <= 0);
    }
}
