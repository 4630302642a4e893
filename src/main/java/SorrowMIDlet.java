/*
 * Runs a MIDlet game: startApp reads JAD properties, builds the GameClass canvas, fills a sine
 * table and starts one thread that loops over update, render and a frame throttle until exit is
 * set. The canvas calls back into this object for resources, saves, random numbers, trigonometry
 * and sound. Resources come either straight from the jar or from a "<name>.bin" archive held whole
 * in fileData, with the last archive and the last entry cached. Saves are one record, ending in a
 * checksum, in the record store "cv". Music uses a single MMAPI Player, and effects are tones.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The same instance is both the MIDlet and the Runnable for gameThread, so lifecycle calls and the
 * loop share every field below.
 */
public class SorrowMIDlet extends MIDlet
implements Runnable
{
    /**
     * Shared scratch buffer for fileLoadShort, so any resource decoded through it must fit in
     * 16384 bytes.
     */
    static byte rawBuffer[] = new byte[16384];

    /**
     * Set by pauseApp and cleared by startApp. While it is set, the loop skips rendering, and
     * startTune and startSFX return at once.
     */
    boolean paused;

    private String basePath;
    /**
     * Name of the archive now held in fileData. An empty value forces the next archive request to
     * read the file again.
     */
    private String loadedFileName = "";
    private byte fileData[];
    private int entryCount;
    private char nameChars[] = new char[16];
    /**
     * Last entry looked up, with entryOffset and entrySize, so repeated requests for one name skip
     * the directory search.
     */
    private String currentEntryName = "";
    private int entryOffset;
    private int entrySize;
    /**
     * Checked at the top of each pass of run. Once it is true, the loop ends and the game is
     * closed and destroyed.
     */
    public boolean exit;
    public boolean pendingRedraw;
    private GameClass canvas;
    /**
     * Working values of throttle; lastFrameTime is the moment the previous pass finished
     * throttling.
     */
    private long sleepMillis;
    private long frameDeadline;
    private long lastFrameTime;
    Thread gameThread;
    /**
     * Frames are rendered only while this is 0; it is volatile because another thread may change
     * it.
     */
    volatile int loadingType = 0;
    /**
     * The upsell and demo fields are set in startApp from ms-upsell and ms-demoMode. A value of
     * "1" enables the feature with its URL, and "2" also sets the browser flag.
     */
    static boolean gluUpsellEnabled;
    static boolean gluUpsellBrowser;
    static String upsellUrl;
    static boolean gluDemoEnabled;
    static boolean gluDemoBrowser;
    static String demoUrl;
    /**
     * Stall watchdog: if two passes in state 3 are at least maxTickGap (2000 ms) apart, the canvas
     * gets a hide/show cycle. needsRefresh asks for one such cycle.
     */
    public static long lastTickTime = 0L;
    public static long maxTickGap = 2000L;
    public static long tickGap = 0L;
    public static boolean needsRefresh = false;
    private RecordStore recordStore = null;
    /**
     * One full turn in 1024 steps, indexed by the top 10 bits of a 32-bit angle.
     */
    private static short sineTable[] = new short[1024];
    /**
     * Seeded with fixed bytes in startApp, so the random sequence is the same on every launch.
     */
    private byte rngState[] = new byte[4];
    private Player player;
    private String currentMidi;
    private VolumeControl volumeControl;
    // Base names of the image archives "<name>.bin" at the jar root, in the style of "te" and "sp"
    static String MENU_ARCHIVE = "mn";
    static String INTRO_ARCHIVE = "in";
    static String HUD_ARCHIVE = "hd";
    static String PLAYER_ARCHIVE = "pl";
    static String MONSTER_ARCHIVE = "mo";
    static String ITEMS_ARCHIVE = "it";
    // Tone (MIDI note) of each effect: 0 intro/menu change, 1 footstep, 2-3 hit, 4 menu cursor, 5 pickup
    private static final int sfxNotes[] = {72, 43, 50, 47, 79, 84};

    public void startApp()
    {
        // A call after the first start is a resume. The canvas and thread made earlier are kept,
        // and only the trial timer call is made.
        if(paused || canvas != null)
        {
        	paused = false;
            canvas.trialTimerPause();
            return;
        }
		paused = false;

		try
		{
			// Both properties must be present. Any other value leaves the flags off, and
			// exceptions are swallowed so a missing property cannot stop startup.
			String upsellProp = getAppProperty("ms-upsell");
			String upsellUrlProp = getAppProperty("ms-upsellUrl");
			if(upsellProp != null && upsellUrlProp != null)
			{
				if(upsellProp.equals("1"))
				{
					gluUpsellEnabled = true;
					upsellUrl = upsellUrlProp;
				} 
				else if(upsellProp.equals("2"))
				{
					gluUpsellEnabled = true;
					upsellUrl = upsellUrlProp;
					gluUpsellBrowser = true;
				}
			}
		}
		catch(Exception e) { }

		try
		{
			String demoProp = getAppProperty("ms-demoMode");
			String demoUrlProp = getAppProperty("ms-demoUrl");
			if(demoProp != null && demoUrlProp != null)
			{
				if(demoProp.equals("1"))
				{
					gluDemoEnabled = true;
					demoUrl = demoUrlProp;
				} 
				else if(demoProp.equals("2"))
				{
					gluDemoEnabled = true;
					demoUrl = demoUrlProp;
					gluDemoBrowser = true;
				}
			}
		}
		catch(Exception e) { }

		canvas = new GameClass();
		canvas.enableOptionsCheats = false;

		try
		{
			String optionsProp;
			// Only the exact value "tak" turns the cheats on.
			if((optionsProp = getAppProperty("CzityWOpcjach")) != null && optionsProp.equals("tak"))
				canvas.enableOptionsCheats = true;
		}
		catch(Exception e) { }

		// The canvas is made current before Renderer_initClass runs on it.
		Display.getDisplay(this).setCurrent(canvas);
		canvas.Renderer_initClass(this);

		rngState[0] = 40;
		rngState[1] = -78;
		rngState[2] = 61;
		rngState[3] = -7;
		// Sets basePath to "/", so "sin.bin" is read as "/sin.bin" from the jar root.
		addResourceDirectory("");
		// sin.bin must fill at least the first 256 entries. fileLoadShort decodes the bytes through
		// rawBuffer, which is 16384 bytes long.
		fileLoadShort(null, "sin.bin", sineTable, false, 0, 0);

		// Only the first quarter wave is stored; mirror it into the rest of the table
		for(int k = 256; k < 512; k++)
			sineTable[k] = sineTable[511 - k];

		for(int k = 512; k < 1024; k++)
			sineTable[k] = (short)-sineTable[k - 512];

		// The game, menu and open calls run before the thread starts, so the first pass sees a
		// fully set up canvas.
		canvas.Game_InitClass(this);
		currentMidi = "";
		canvas.Menu_initClass(this);
		canvas.Game_Open();
		exit = false;
		gameThread = new Thread(this);
		gameThread.setPriority(Thread.MAX_PRIORITY);
		gameThread.start();
    }

	public void run()
	{
		// Counts passes since the last render.
		int drawTicks = 0;
		do
		{
			if(exit)
				break;
			long currentTimeMillis = System.currentTimeMillis();
			// Because of short-circuiting, tickGap is assigned only in state 3 while not loading;
			// lastTickTime is still stamped on every pass.
			if (canvas.currentState == 3 && !canvas.gameLoading &&
				(tickGap = currentTimeMillis - lastTickTime) >= maxTickGap)
			{
				canvas.hideNotify();
				canvas.showNotify();
			}
			lastTickTime = currentTimeMillis;

			if (needsRefresh && !canvas.gameLoading)
			{
				needsRefresh = false;
				canvas.hideNotify();
				canvas.showNotify();
			}

			if (pendingRedraw)
				pendingRedraw = false;
			// Game logic advances on every pass, even while paused.
			canvas.Game_Update();
			canvas.RL_ScreenOffCount--;
			if (!paused)
			{
				if (loadingType == 0)
				{
					canvas.Renderer_SetVars();
					// A repaint is requested every second pass, or on any pass while
					// RL_ScreenOffCount is still positive after the decrement.
					if (++drawTicks == 2 || canvas.RL_ScreenOffCount > 0)
					{
						canvas.Game_Render();
						// A collection after each render keeps heap use low between frames.
						System.gc();
						drawTicks = 0;
					}
				}
			} else
			{
				canvas.trialTimerPause();
			}
			throttle();
			// The trial timer is polled only in demo mode, and moves the game to the trial-over
			// screen when it reports true.
			if (gluDemoEnabled && canvas.trialTimerUpdate())
				canvas.trialTimerGotoTrialOver();
		} while(true);
		// Reached only through exit; Game_Close runs before destroyApp drops the canvas.
		canvas.Game_Close();
		destroyApp(true);
		notifyDestroyed();
	}

    /**
     * Aims for one pass every 58 ms. For example, if 20 ms have passed since lastFrameTime, it
     * sleeps 38 ms. A sleep is capped at 1000 ms and the loop body runs at most once, so an
     * interrupted sleep prints its message and is not retried.
     */
    private void throttle()
    {
        frameDeadline = lastFrameTime + 58L;
        for(sleepMillis = frameDeadline - System.currentTimeMillis(); sleepMillis > 0L; sleepMillis = frameDeadline - System.currentTimeMillis())
        {
            if(sleepMillis > 1000L)
                sleepMillis = 1000L;
            try
            {
                Thread.sleep(sleepMillis);
                break;
            }
            catch(Exception exception)
            {
            	System.out.println(exception.getMessage());
            }
            break;
        }

        Thread.yield();
        // Stamped after sleeping, so update and render time counts toward the next 58 ms.
        lastFrameTime = System.currentTimeMillis();
    }

	public void pauseApp()
	{
		paused = true;
		// Tells the canvas that play was interrupted.
		canvas.gameInterupted = true;
		// Pausing stops and releases the music, so startTune has to recreate the player after
		// resume.
		releaseResources();
	}

    public void destroyApp(boolean unconditional)
    {
        // releaseResources needs the canvas, so it runs before canvas is set to null.
        releaseResources();
        Display.getDisplay(this).setCurrent(null);
        canvas = null;
        System.gc();
    }

    final void Yield()
    {
        Thread.yield();
    }

    public final String getProperty(String s)
    {
        return getAppProperty(s);
    }

    public static void garbageCollect()
    {
        System.gc();
    }

    static void clearBytes(byte bytes[])
    {
    	int length = bytes.length;
        for(int k = 0; k < length; k++)
        	bytes[k] = 0;
    }

    static void zeroIntArray(int values[])
    {
    	int length = values.length;
        for(int k = 0; k < length; k++)
        	values[k] = 0;
    }

    static void fillShortArray(short shorts[], short value)
    {
    	int length = shorts.length;
        for(int k = 0; k < length; k++)
        	shorts[k] = value;
    }

    /**
     * Creates "cv" if it is absent. Any failure gives false and leaves recordStore unchanged.
     */
    private boolean openStore()
    {
        try
        {
        	recordStore = RecordStore.openRecordStore("cv", true);
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    /**
     * recordStore is cleared only when closing succeeds.
     */
    private boolean closeStore()
    {
        try
        {
            recordStore.closeRecordStore();
            recordStore = null;
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    /**
     * data must hold at least four bytes; the sum adds each byte as unsigned. For example,
     * {1,2,0,0,0,0} gets the tail 0,0,0,3.
     */
    public final boolean fileSave(byte data[])
    {
    	int sum = 0;
    	int checksumPos = data.length - 4;
        for(int k = 0; k < checksumPos; k++)
            sum += data[k] & 0xff;

        // The last four bytes hold the big-endian sum of all preceding bytes
        data[checksumPos] = (byte)(sum >>> 24);
        data[checksumPos + 1] = (byte)(sum >> 16);
        data[checksumPos + 2] = (byte)(sum >> 8);
        data[checksumPos + 3] = (byte)sum;

    	if(!openStore())
    		return false;
    	int numRecords;
    	try 
    	{
    		numRecords = recordStore.getNumRecords();
    	} 
    	catch (Exception exception) 
    	{
    		return false;
    	}
    	// An empty store gets a new record, which is id 1 in a new store because RMS ids start at
    	// 1. Otherwise record 1 is overwritten.
    	if(numRecords == 0)
			try 
			{
				recordStore.addRecord(data, 0, data.length);
			}
			catch (Exception exception) 
			{
				return false;
			}
		else
			try 
			{
				recordStore.setRecord(1, data, 0, data.length);
			}
			catch (Exception exception)
			{
				return false;
			}
    	if(!closeStore())
    		return false;
        return true;
    }

    /**
     * Reads record 1 into data from offset 0, and fails if the record is missing or longer than
     * data. The read bytes are then checked against their stored checksum.
     */
    public final boolean fileLoad(byte data[])
    {
        int k = data.length - 4;
        int sum = 0;

        if(!openStore())
        	return false;
        try
        {
            recordStore.getRecord(1, data, 0);
            // k is reset only after a successful read, so the sum starts at byte 0.
            k = 0;
        }
        catch(Exception exception)
        {
            return false;
        }
        for (; k < data.length - 4; k++)
        	sum += data[k] & 0xff;

        int storedSum = ((data[k] & 0xff) << 24) + ((data[k + 1] & 0xff) << 16) + ((data[k + 2] & 0xff) << 8) + (data[k + 3] & 0xff);
        if(storedSum != sum)
        {
            return false;
        }
        
        if(!closeStore())
        {
            return false;
        }
        
        return true;
    }

    /**
     * Vibrates for 400 ms whenever canvas.vibrate is nonzero; the timeout argument does not change
     * the duration.
     */
    final void startVibration(int timeout)
    {
        if(canvas.vibrate != 0)
        {
            Display.getDisplay(this).vibrate(400);
        }
    }

    final void resetResourceDirectories()
    {
        // With an empty basePath, plain loads use fileName unprefixed.
        basePath = "";
    }

    final void addResourceDirectory(String path)
    {
        // Clearing the cached archive name makes the next archive request read it from the new
        // directory.
        loadedFileName = "";
        basePath = path + "/";
    }

    // Reads a plain resource when baseName is null; otherwise reads the named entry
    // from the archive "<baseName>.bin" (4-byte entry count, then 20-byte entries:
    // name, offset at +12, size at +16).
    final int fileLoad(String baseName, String fileName, byte buffer[], boolean sizeOnly, int offset, int skip)
    {
    	int result;
        int size = 0;
        result = 0;
        // Plain path: returns 0 when the resource is absent. When offset is nonzero it replaces
        // the byte count, and skip bytes are skipped first. The whole buffer is zeroed before
        // reading.
        if(baseName == null)
        {
        	fileName = basePath + fileName;
            InputStream is;
            if((is = getClass().getResourceAsStream(fileName)) == null)
                return 0;
            try
            {
                size = is.available();
                if(!sizeOnly)
                {
                    if(offset != 0)
                        size = offset;
                    if(skip != 0)
                        is.skip(skip);
                    clearBytes(buffer);
                    // One read() may return fewer bytes than requested, so read until all came.
                    for(int got = 0, n = 0; got < size && n >= 0; got += n)
                        n = is.read(buffer, got, size - got);
                }
                is.close();
                result = size;
            }
            catch(IOException ioexception)
            {
                // result is still 0 here, so a read error reports 0 bytes.
                return result;
            }
            return result;
        }
        String binName = baseName + ".bin";
        // The archive is read twice: first for its size, then into a freshly allocated fileData.
        // The old array is dropped and collected first so both never sit in memory together.
        if(loadedFileName.compareTo(binName) != 0)
        {
            loadedFileName = binName;
            // A sizeOnly call probes the size: the stream's available() count is returned without
            // reading anything.
            int fileSize = fileLoad(null, binName, null, true, 0, 0);
            fileData = null;
            System.gc();
            fileData = new byte[fileSize];
            fileLoad(null, binName, fileData, false, 0, 0);
            entryCount = ((fileData[0] & 0xff) << 24) + ((fileData[1] & 0xff) << 16) + ((fileData[2] & 0xff) << 8) + (fileData[3] & 0xff);
        }
        if(currentEntryName.compareTo(fileName) != 0)
        {
            nameChars = fileName.toCharArray();
            int nameLength = nameChars.length;
            size = 0;
            // Each entry is 20 bytes after the 4-byte count. The search ends at the first accepted
            // entry with a nonzero size. If none is found, size stays 0, nothing is copied and the
            // entry cache is unchanged.
            for(int i = 0; i < entryCount && size == 0; i++)
            {
                int entryBase = i * 20 + 4;
                int charCount;
                for(charCount = 0; charCount < nameLength && fileData[entryBase + charCount] == nameChars[charCount]; charCount++);
                if(fileData[entryBase + charCount] != 0 && charCount != nameLength)
                    continue;
                result = ((fileData[entryBase + 12] & 0xff) << 24) + ((fileData[entryBase + 13] & 0xff) << 16) + ((fileData[entryBase + 14] & 0xff) << 8) + (fileData[entryBase + 15] & 0xff);
                size = ((fileData[entryBase + 16] & 0xff) << 24) + ((fileData[entryBase + 17] & 0xff) << 16) + ((fileData[entryBase + 18] & 0xff) << 8) + (fileData[entryBase + 19] & 0xff);
                entrySize = size;
                entryOffset = result;
                currentEntryName = fileName;
            }

        } 
        else
        {
            result = entryOffset;
            size = entrySize;
        }
        // buffer must hold size bytes; it is zeroed and then filled from fileData at the entry
        // offset.
        if(size != 0 && !sizeOnly)
        {
            clearBytes(buffer);
            for(int i = 0; i < size; i++)
                buffer[i] = fileData[result++];

        }
        return size;
    }

    final int fileLoadShort(String baseName, String fileName, short target[], boolean sizeOnly, int offset, 
            int skip)
    {
        // The sizeOnly, offset and skip arguments are not passed on; the whole resource is read.
        // target needs count/2 entries; for example, bytes 0x01,0x02 become 258.
        int count = fileLoad(baseName, fileName, rawBuffer, false, 0, 0);
        int pos = 0;
        // Big-endian 16-bit values
        for(int index = 0; pos < count;)
            target[index++] = (short)((rawBuffer[pos++] & 0xff) << 8 | rawBuffer[pos++] & 0xff);

        System.gc();
        return count;
    }

    final void UnloadArchive()
    {
        // Forces a reload on the next archive request; fileData keeps its bytes until then.
        loadedFileName = "";
        System.gc();
    }

    /**
     * The first state byte is rotated right by one bit, then two 16-bit signed sums are mixed. The
     * state shifts down two bytes and takes the new pair. The result is the new high byte, 0..255.
     */
    final int randomNumber256()
    {
        if((rngState[0] & 1) != 0)
            rngState[0] = (byte)((rngState[0] >> 1) + 128);
        else
            rngState[0] >>= 1;
        int random = (rngState[0] << 8) + rngState[1] + (rngState[2] << 8) + rngState[3];
        rngState[0] = rngState[2];
        rngState[1] = rngState[3];
        rngState[2] = (byte)(random >> 8);
        rngState[3] = (byte)random;
        return rngState[2] & 0xff;
    }

    private int nextRandom16()
    {
        // Two draws give a value in 0..65535.
        return (randomNumber256() << 8) + randomNumber256();
    }

    /**
     * The result is 0..bound-1; a bound of 0 is treated as 1, so it yields 0. For example, bound 6
     * maps 65535 to 3.
     */
    final int randomNumberLimit(int bound)
    {
        if (bound == 0)
            bound++;
        return nextRandom16() % bound;
    }

    /**
     * range must be at least 2. The value lies in 0..range/2-1 and even values are negated; with
     * range 10, a draw giving 4 returns -4 and one giving 3 returns 3.
     */
    final int randomNumberLimitZeroCentred(int range)
    {
		int value = nextRandom16() % (range >> 1);
		if ((value & 1) == 0)
			return -value;
		else
			return value;
    }

	/**
	 * A full turn is 2^32, so angle 2^30 is a quarter turn and reads index 256.
	 */
	static int cmSin(int angle)
	{
		return sineTable[(angle >> 22) & 0x3ff];
	}

	final int cmCos(int angle)
	{
		// Adding a quarter turn (2^30) shifts sine into cosine.
		return cmSin(1073741824 + angle);
	}

    static int abs(int i)
    {
        if(i < 0)
            return -i;
        else
            return i;
    }

    /**
     * Zero counts as positive and gives 1.
     */
    static int sgn(int i)
    {
        if(i < 0)
            return -1;
        else
            return 1;
    }

    /**
     * high is tested first, so when low exceeds high the result is high.
     */
    static int limit(int value, int low, int high)
    {
        if(value > high)
            return high;
        if(value < low)
            return low;
        else
            return value;
    }

    static int moveTowards(int a, int b, int c)
    {
        // c is not used. The result is a plus half the distance from b, so moveTowards(10, 4, x)
        // gives 4 + 3 = 7.
        int halfDif = (a - b) >> 1;
        if(halfDif == 0)
            return a;
        else
            return b + halfDif;
    }

    static int divideWithRemainder(int numerator, int denominator)
    {
        // Java division truncates toward zero, so for negative quotients this rounds away from the
        // true ceiling. divideWithRemainder(-7, 2) gives -2.
        int remainder = numerator % denominator;
        int quotient = numerator / denominator;
        if(remainder != 0)
        {
            quotient++;
        }
        return quotient;
    }

    /**
     * A new name closes the old player and starts the new tune at level 0. The canvas volume is
     * applied only when a later call with the same name restarts a stopped player.
     */
    final void startTune(String midiName, boolean option)
    {
        if(canvas.musicVolume == 0 || paused)
        	return;
        // Music is suppressed in state 3 while draculaDead is set.
        if(canvas.currentState == 3 && GameClass.draculaDead != 0)
        	return;
        if(currentMidi.compareTo(midiName) != 0)
        {
            if(player != null)
                closePlayer();
            // basePath is cleared here, so later fileLoad calls with a null baseName resolve from
            // the root until addResourceDirectory is called again.
            basePath = "";
            player = createPlayer(midiName + ".mid", "audio/midi", 1);
            if(player != null)
                try
                {
                    player.setLoopCount(1);
                    setVolume(0);
                    player.start();
                    currentMidi = midiName;
                    basePath = "";
                }
                catch(MediaException e) { }
            else
                closePlayer();
        } else
        if(player != null && player.getState() != Player.STARTED)
            try
            {
                player.start();
                setVolume(canvas.musicVolume);
            }
            catch(MediaException e) { }
    }

    // No effect asset ships, so an effect is a short tone. playTone returns at once, so this may be
    // called from paint().
    final void startSFX(int id)
    {
        if(canvas.musicVolume == 0 || paused)
            return;
        try
        {
            // sfxNotes[id] is the MIDI note, played for 80 ms at musicVolume on MMAPI's 0..100
            // scale; id must be 0..5.
            Manager.playTone(sfxNotes[id], 80, canvas.musicVolume);
        }
        catch(MediaException e) { }
    }

    /**
     * If stopping throws, currentMidi keeps its name, but the player is still dropped.
     */
    private void closePlayer()
    {
        if(player != null)
        {
            try
            {
                player.stop();
                player.deallocate();
                player.close();
                currentMidi = "";
            }
            catch(MediaException e) { }
            player = null;
        }
    }

    /**
     * The name is prefixed with "/", so "x.mid" is read as "/x.mid". Returns null when an
     * IOException or MediaException occurs.
     */
    private Player createPlayer(String resourceName, String contentType, int flags)
    {
        Player created = null;
        basePath = "";
        resourceName = basePath + "/" + resourceName;
        try
        {
            InputStream inputstream;
            inputstream = getClass().getResourceAsStream(resourceName);
            created = Manager.createPlayer(inputstream, contentType);
            created.realize();
            created.prefetch();
            created.setLoopCount(1);
            created.setMediaTime(0L);
        }
        catch(IOException e) { }
        catch(MediaException e) { }
        return created;
    }

    /**
     * Looks up the VolumeControl on each call; the level uses MMAPI's 0..100 scale.
     */
    final void setVolume(int level)
    {
        if(player != null)
        {
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            if(volumeControl != null)
                volumeControl.setLevel(level);
        }
    }

    final void Audio_Close()
    {
        closePlayer();
    }


    /**
     * canvas is null after destroyApp, so its cleanup is skipped then.
     */
    private void releaseResources()
    {
        if(canvas != null)
        {
            canvas.Game_ClearResources();
        }
        closePlayer();
        System.gc();
    }
}
