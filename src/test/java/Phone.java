import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Runs SorrowMIDlet on MicroEmulator with no window: the phone of stubs/phone/device.xml, the record
 * store in memory, keys delivered through the emulator's display as the phone delivers them.
 */
class Phone
{
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22;

    SorrowMIDlet midlet;
    GameClass game;

    /** Starts the MIDlet; jad names a JAD in src/test/resources whose keys the MIDlet reads (null: phone.jad). */
    static Phone start(String jad) throws Exception
    {
        System.setProperty("java.awt.headless", "true");
        if (MIDletBridge.getMicroEmulator() instanceof Common)
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        else
        {
            List<String> args = new ArrayList<String>(Arrays.asList("--appclassloader", "system", "--device", "phone/device.xml"));
            args.addAll(Arrays.asList("--propertiesjad", Phone.class.getResource(jad == null ? "phone.jad" : jad).getFile()));
            args.add("SorrowMIDlet");
            Headless.main(args.toArray(new String[0]));
        }
        final Phone phone = new Phone();
        phone.waitFor("the game canvas", new Condition() { public boolean met() {
            phone.midlet = (SorrowMIDlet) MIDletBridge.getCurrentMIDlet();
            return phone.midlet != null && Display.getDisplay(phone.midlet).getCurrent() instanceof GameClass; } });
        phone.game = (GameClass) Display.getDisplay(phone.midlet).getCurrent();
        return phone;
    }

    /** Launches and goes as a player does up to the main menu: English, sound on, the intro. */
    static Phone toMainMenu(String jad) throws Exception
    {
        final Phone phone = start(jad);
        phone.waitForMenu(17);
        phone.press(SELECT);
        phone.waitForMenu(9);
        phone.press(SELECT);
        phone.passTitle();
        return phone;
    }

    /** Waits for the intro's title, which waits for a key, and presses one to reach the main menu. */
    void passTitle() throws InterruptedException
    {
        waitFor("the title", new Condition() { public boolean met() { return game.CurrentImage == 3; } });
        frames(10);
        press(SELECT);
        waitForMenu(1);
    }

    /** From the main menu: START GAME, NEW GAME, the opening story skipped, until play runs. */
    void newGame() throws Exception
    {
        choose(0);
        waitForMenu(18);
        if (game.menuPositionGroup1 == 1)
            press(UP);
        press(SELECT);
        waitFor("the opening story", new Condition() { public boolean met() { return GameClass.currentGameControlState == GameClass.eGameControlState_Event; } });
        for (int tries = 0; tries < 20 && GameClass.currentGameControlState == GameClass.eGameControlState_Event; tries++)
        {
            press(SOFT_RIGHT);
            frames(20);
        }
        waitFor("play", new Condition() { public boolean met() { return GameClass.currentGameControlState == GameClass.eGameControlState_Normal && !game.gameLoading; } });
        frames(10);
    }

    /** Moves the menu cursor down to the given position and selects it. */
    void choose(int position) throws InterruptedException
    {
        for (int i = 0; i < position; i++)
            press(DOWN);
        press(SELECT);
    }

    interface Condition { boolean met(); }

    void waitFor(String what, Condition condition) throws InterruptedException
    {
        for (long end = System.currentTimeMillis() + 60000; !condition.met(); Thread.sleep(20))
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits for the game's current menu (GameClass.currentMenu) to be the given one. */
    void waitForMenu(final int menu) throws InterruptedException
    {
        waitFor("menu " + menu, new Condition() { public boolean met() { return game.currentMenu == menu && !game.gameLoading; } });
        frames(4);
    }

    void frames(int n) throws InterruptedException
    {
        Thread.sleep(60L * n);
    }

    DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** The screen as the emulator last painted it: ARGB pixels row by row, WIDTH to a row. */
    int[] screen() throws Exception
    {
        Object display = DeviceFactory.getDevice().getDeviceDisplay();
        Field context = display.getClass().getDeclaredField("context");
        context.setAccessible(true);
        return ((EmulatorContext) context.get(display)).getDisplayComponent().getDisplayImage().getData();
    }

    static final int WIDTH = 240;

    /** Ends the MIDlet as its own exit does: the loop stops, then Game_Close and destroyApp run. */
    void quit() throws InterruptedException
    {
        midlet.exit = true;
        midlet.gameThread.join(20000);
    }

    /** Presses and releases a key, holding it for a few frames. */
    void press(int keyCode) throws InterruptedException
    {
        hold(keyCode, 3);
    }

    void hold(int keyCode, int frames) throws InterruptedException
    {
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        frames(frames);
        display.keyReleased(keyCode);
        frames(3);
    }
}
