/*
 * Base for play tests: before each test it launches on phone.jad and starts a new game, and after
 * each it quits a MIDlet still running. Subclasses move the player with walkTo and fight, wait
 * with waitForArea, and inspect state with find and count. Positions come from AI's map
 * coordinates divided by BLOCK, so tests speak in blocks.
 */
import org.junit.After;
import org.junit.Before;

/** A new game started as a player starts it, with the moves the play tests make. */
abstract class InGame
{
    static final double BLOCK = 8739.0;
    Phone phone;
    AI ai;

    @Before
    public void newGame() throws Exception
    {
        phone = Phone.toMainMenu(null);
        phone.newGame();
        ai = GameClass.ai;
    }

    @After
    public void quit() throws Exception
    {
        if (phone.midlet.gameThread.isAlive())
            phone.quit();
    }

    double x() { return AI.playerMapX / BLOCK; }
    double y() { return AI.playerMapY / BLOCK; }

    /** Holds left or right until the player's x passes the block, the area changes or time runs out. */
    void walkTo(double block) throws Exception
    {
        // The direction is fixed at the start, and the key stays held across the whole loop.
        int key = x() < block ? Phone.RIGHT : Phone.LEFT;
        int area = GameClass.areaNumber;
        phone.display().keyPressed(key);
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10))
        {
            // Stops on reaching the block (at or past it in the walking direction), on any area
            // change, or while loading. This lets walkTo(-1) or walkTo(30) leave through an edge
            // and end in the next area.
            if (GameClass.areaNumber != area || phone.game.gameLoading || (key == Phone.RIGHT ? x() >= block : x() <= block))
                break;
            // A soul text box is closed with the right soft key, with the direction released first
            // and pressed again after so walking resumes.
            if (phone.game.Hud_SoulTextBoxString != null)
            {
                phone.display().keyReleased(key);
                phone.press(Phone.SOFT_RIGHT);
                phone.display().keyPressed(key);
            }
        }
        phone.display().keyReleased(key);
        phone.frames(3);
    }

    void waitForArea(final int area) throws InterruptedException
    {
        phone.waitFor("area " + area, new Phone.Condition() { public boolean met() { return GameClass.areaNumber == area && !phone.game.gameLoading; } });
        phone.frames(10);
    }

    int find(int type)
    {
        // Steps through AI_Vars one slot of NUM_AI_VARIABLES at a time and returns the base index
        // of the first enemy or candle of that id, or -1, which fight and the boss test read as
        // gone.
        for (int i = 0; i < ai.AI_Vars.length; i += AI.NUM_AI_VARIABLES)
            if (ai.AI_Vars[i + AI.AI_ID] == type && (ai.AI_Vars[i + AI.AI_ITEM_TYPE] == AI.ITEM_IS_ENEMY || ai.AI_Vars[i + AI.AI_ITEM_TYPE] == AI.ITEM_IS_CANDLE))
                return i;
        return -1;
    }

    /** Walks up to enemy type and swings the weapon at it until it is gone. */
    boolean fight(int type) throws Exception
    {
        for (int n = 0; n < 300; n++)
        {
            if (phone.game.Hud_SoulTextBoxString != null)
                phone.press(Phone.SOFT_RIGHT);
            int e = find(type);
            if (e < 0)
            {
                // Gone counts as beaten only after the first round; on round 0 the player steps
                // right and looks again.
                if (n > 0)
                    return true;
                phone.hold(Phone.RIGHT, 1);
                continue;
            }
            double d = ai.AI_Vars[e + AI.AI_X] / BLOCK - x();
            // d is the enemy's distance in blocks. Beyond 1.1 the player steps toward it, and
            // under 0.45 away from it: d = 2 steps right, while d = 0.3 steps left.
            if (Math.abs(d) > 1.1 || Math.abs(d) < 0.45)
                phone.hold(Math.abs(d) > 1.1 == d > 0 ? Phone.RIGHT : Phone.LEFT, 1);
            else
            {
                // In range, the player turns to face the enemy when playerDirection's sign
                // disagrees with d, then holds SELECT for three frames.
                if ((d > 0) != (ai.playerDirection > 0))
                    phone.hold(d > 0 ? Phone.RIGHT : Phone.LEFT, 1);
                phone.hold(Phone.SELECT, 3);
            }
        }
        return false;
    }

    int count(short[] items, int id)
    {
        // Each entry keeps the id in its low byte and the quantity above it; 0x0201, for example,
        // gives 2 for id 1. An absent id returns -1.
        for (short item : items)
            if ((item & 255) == id)
                return item >> 8;
        return -1;
    }
}
