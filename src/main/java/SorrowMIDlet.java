import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class SorrowMIDlet extends MIDlet
implements Runnable
{
    static byte rawBuffer[] = new byte[16384];

    boolean paused;

    private String basePath;
    private String loadedFileName = "";
    private byte fileData[];
    private int entryCount;
    private char nameChars[] = new char[16];
    private String currentEntryName = "";
    private int entryOffset;
    private int entrySize;
    public boolean stopped;
    public boolean pendingRedraw;
    private GameScreen canvas;
    private long sleepMillis;
    private long frameDeadline;
    private long lastFrameTime;
    Thread gameThread;
    int phase = 0;
    static boolean upsellEnabled;
    static boolean upsellForced;
    static String upsellUrl;
    static boolean demoMode;
    static boolean demoForced;
    static String demoUrl;
    public static long lastTickTime = 0L;
    public static long maxTickGap = 2000L;
    public static long tickGap = 0L;
    public static boolean needsRefresh = false;
    private RecordStore recordStore = null;
    private static short sineTable[] = new short[1024];
    private byte rngState[] = new byte[4];
    private Player player;
    private String currentMidi;
    private VolumeControl volumeControl;

    public void startApp()
    {
        // On resume the existing canvas is reused and the rest of the setup is skipped. A paused
        // MIDlet with no canvas would fail on the next line.
        if(paused || canvas != null)
        {
        	paused = false;
            canvas.tickPaused();
            return;
        }
		paused = false;
		final SorrowMIDlet midletRef = this;
		Runtime.getRuntime();

		try
		{
			String upsellProp = getAppProperty("ms-upsell");
			String upsellUrlProp = getAppProperty("ms-upsellUrl");
			if(upsellProp != null && upsellUrlProp != null)
			{
				if(upsellProp.equals("1"))
				{
					upsellEnabled = true;
					upsellUrl = upsellUrlProp;
				} 
				else if(upsellProp.equals("2"))
				{
					upsellEnabled = true;
					upsellUrl = upsellUrlProp;
					upsellForced = true;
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
					demoMode = true;
					demoUrl = demoUrlProp;
				} 
				else if(demoProp.equals("2"))
				{
					demoMode = true;
					demoUrl = demoUrlProp;
					demoForced = true;
				}
			}
		}
		catch(Exception e) { }

		canvas = new GameScreen();
		canvas.optionsEnabled = false;

		try
		{
			String optionsProp;
			if((optionsProp = getAppProperty("CzityWOpcjach")) != null && optionsProp.equals("tak"))
				canvas.optionsEnabled = true;
		}
		catch(Exception e) { }

		Display.getDisplay(this).setCurrent(canvas);
		canvas.attachMidlet(midletRef);

		// This fixed seed makes the random sequence the same on every launch.
		rngState[0] = 40;
		rngState[1] = -78;
		rngState[2] = 61;
		rngState[3] = -7;
		setBasePath("");
		// sin.bin must fill at least the first 256 entries. readShorts decodes the bytes through
		// rawBuffer, which is 16384 bytes long.
		readShorts(null, "sin.bin", sineTable, false, 0, 0);

		// Only the first quarter wave is stored; mirror it into the rest of the table
		for(int k = 256; k < 512; k++)
			sineTable[k] = sineTable[511 - k];

		// The second half is the negated first half, so sineTable[512 + k] == -sineTable[k].
		for(int k = 512; k < 1024; k++)
			sineTable[k] = (short)-sineTable[k - 512];

		GameScreen.registerMidlet(midletRef);
		currentMidi = "";
		GameScreen.bindMidlet(midletRef);
		canvas.enterState();
		stopped = false;
		gameThread = new Thread(this);
		gameThread.setPriority(10);
		gameThread.start();
    }

	public void run()
	{
		SorrowMIDlet midlet = this;
		int drawTicks = 0;
		do
		{
			if(midlet.stopped)
				break;
			long currentTimeMillis = System.currentTimeMillis();
			// In state 3, a gap of maxTickGap (2000 ms) or more between loop passes is treated as
			// a lost display. Cycling hide and show notify restores the display.
			if (canvas.currentState == 3 && !canvas.inTransition &&
				(tickGap = currentTimeMillis - lastTickTime) >= maxTickGap)
			{
				canvas.hideNotify();
				canvas.showNotify();
			}
			lastTickTime = currentTimeMillis;

			if (needsRefresh && !canvas.inTransition)
			{
				needsRefresh = false;
				canvas.hideNotify();
				canvas.showNotify();
			}

			if (pendingRedraw)
				pendingRedraw = false;
			canvas.updateState();
			canvas.refreshCounter--;
			if (!paused)
			{
				if (phase == 0)
				{
					canvas.initScreenSize();
					// A repaint is requested every second pass, or on any pass while
					// refreshCounter is still positive after the decrement.
					if (++drawTicks == 2 || canvas.refreshCounter > 0)
					{
						canvas.requestRepaintAgain();
						System.gc();
						drawTicks = 0;
					}
				}
			} else
			{
				canvas.tickPaused();
			}
			midlet.throttle();
			if (demoMode && canvas.isTrialExpired())
				canvas.setPendingAction20();
		} while(true);
		canvas.exitState();
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}

    private void throttle()
    {
        // Frames are paced at about 58 ms measured from the end of the previous frame. There is at
        // most one sleep per frame, capped at 1000 ms.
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
        lastFrameTime = System.currentTimeMillis();
    }

	public void pauseApp()
	{
		paused = true;
		canvas.busy = true;
		// Pausing stops and releases the music, so playMidi has to recreate the player after
		// resume.
		releaseResources();
	}

    public void destroyApp(boolean unconditional)
    {
        releaseResources();
        Display.getDisplay(this).setCurrent(null);
        canvas = null;
        System.gc();
    }

    final void yieldThread()
    {
        Thread.yield();
    }

    public final String getProperty(String s)
    {
        return getAppProperty(s);
    }

    public static void collectGarbage()
    {
        System.gc();
    }

    static void clearBytes(byte bytes[])
    {
    	int length = bytes.length;
        for(int k = 0; k < length; k++)
        	bytes[k] = 0;
    }

    static void clearInts(int values[])
    {
    	int length = values.length;
        for(int k = 0; k < length; k++)
        	values[k] = 0;
    }

    static void fillShorts(short shorts[], short value)
    {
    	int length = shorts.length;
        for(int k = 0; k < length; k++)
        	shorts[k] = value;
    }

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

    public final boolean saveRecord(byte data[])
    {
    	int sum = 0;
    	// data must be at least 4 bytes long. The sum covers every byte before the last four.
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
    	// Only record 1 is ever used: it is added on the first save and overwritten after that.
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

    public final boolean loadRecord(byte data[])
    {
        int k = data.length - 4;
        int sum = 0;

        if(!openStore())
        	return false;
        try
        {
            // The stored record must fit in data, or getRecord throws and false is returned.
            recordStore.getRecord(1, data, 0);
            k = 0;
        }
        catch(Exception exception)
        {
            return false;
        }
        // The checksum is recomputed over the loaded bytes and compared with the stored trailer.
        for (; k < data.length - 4; k++)
        	sum += data[k] & 0xff;

        int storedSum = ((data[k] & 0xff) << 24) + ((data[k + 1] & 0xff) << 16) + ((data[k + 2] & 0xff) << 8) + (data[k + 3] & 0xff);
        // On a checksum mismatch this returns before closeStore, so the store stays open.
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

    final void vibrate(int timeout)
    {
        if(canvas.vibrateLevel != 0)
        {
            Display.getDisplay(this).vibrate(400);
        }
    }

    final void resetBasePath()
    {
        basePath = "";
    }

    final void setBasePath(String path)
    {
        loadedFileName = "";
        SorrowMIDlet midletref = this;
        midletref.basePath = "";
        midletref.basePath += path + "/";
    }

    // Reads a plain resource when baseName is null; otherwise reads the named entry
    // from the archive "<baseName>.bin" (4-byte entry count, then 20-byte entries:
    // name, offset at +12, size at +16).
    final int readEntry(String baseName, String fileName, byte buffer[], boolean mode, int offset, int skip)
    {
    	int result;
        int size = 0;
        result = 0;
        if(baseName == null)
        {
        	fileName = basePath + fileName;
            InputStream is;
            if((is = getClass().getResourceAsStream(fileName)) == null)
                return 0;
            try
            {
                size = is.available();
                if(!mode)
                {
                    // A nonzero offset replaces the read length, so it is a byte count here, not a
                    // position.
                    if(offset != 0)
                        size = offset;
                    if(skip != 0)
                        is.skip(skip);
                    clearBytes(buffer);
                    // A single read() may return fewer bytes than requested. The return value
                    // still reports the requested size.
                    is.read(buffer, 0, size);
                }
                is.close();
                result = size;
            }
            catch(IOException ioexception)
            {
                return result;
            }
            return result;
        }
        String binName = baseName + ".bin";
        // The whole archive stays in fileData and is reread only when a different archive is
        // named. Clearing loadedFileName forces the next call to reload it.
        if(loadedFileName.compareTo(binName) != 0)
        {
            loadedFileName = binName;
            // Mode true only probes the size: the stream's available() count is returned without
            // reading anything.
            int fileSize = readEntry(null, binName, null, true, 0, 0);
            fileData = null;
            System.gc();
            fileData = new byte[fileSize];
            readEntry(null, binName, fileData, false, 0, 0);
            entryCount = ((fileData[0] & 0xff) << 24) + ((fileData[1] & 0xff) << 16) + ((fileData[2] & 0xff) << 8) + (fileData[3] & 0xff);
        }
        if(currentEntryName.compareTo(fileName) != 0)
        {
            nameChars = fileName.toCharArray();
            int nameLength = nameChars.length;
            size = 0;
            // The loop stops at the first entry whose size is nonzero. If no entry matches, size
            // stays 0, the cached entry name is left unchanged, and the buffer is not touched.
            for(int i = 0; i < entryCount && size == 0; i++)
            {
                int entryBase = i * 20 + 4;
                int charCount;
                // A name matches when it runs the full name length and stops at a zero byte in the
                // 12-byte name field. A name of 12 or more characters runs into the offset field.
                for(charCount = 0; charCount < nameLength && fileData[entryBase + charCount] == nameChars[charCount]; charCount++);
                if(fileData[entryBase + charCount] != 0 && charCount != nameLength)
                    continue;
                // Entry offset is big-endian at +12 and size at +16; the offset is relative to the
                // start of the archive, so 4 + 20 * entryCount bytes of header come before the
                // first data byte.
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
        if(size != 0 && !mode)
        {
            clearBytes(buffer);
            for(int i = 0; i < size; i++)
                buffer[i] = fileData[result++];

        }
        return size;
    }

    final int readShorts(String baseName, String fileName, short target[], boolean mode, int offset, 
            int skip)
    {
        byte buffer[] = rawBuffer;
        int count = readEntry(baseName, fileName, buffer, false, 0, 0);
        int byteCount = count;
        short dest[] = target;
        byte src[] = buffer;
        int pos = 0;
        // Big-endian 16-bit values
        for(int index = 0; pos < byteCount;)
            dest[index++] = (short)((src[pos++] & 0xff) << 8 | src[pos++] & 0xff);

        System.gc();
        return count;
    }

    final void stopMidi()
    {
        loadedFileName = "";
        System.gc();
    }

    final int nextRandomByte()
    {
        // This rotates rngState[0] right by one bit, setting the top bit from the old low bit.
        // Because byte shifts sign-extend, adding 128 wraps the top bit rather than just setting
        // it.
        if((rngState[0] & 1) != 0)
            rngState[0] = (byte)((rngState[0] >> 1) + 128);
        else
            rngState[0] >>= 1;
        int random = (rngState[0] << 8) + rngState[1] + (rngState[2] << 8) + rngState[3];
        rngState[0] = rngState[2];
        rngState[1] = rngState[3];
        rngState[2] = (byte)(random >> 8);
        rngState[3] = (byte)random;
        // The result is always 0..255 and is taken from the newly stored high byte.
        return rngState[2] & 0xff;
    }

    private int nextRandom16()
    {
        return (nextRandomByte() << 8) + nextRandomByte();
    }

    final int nextRandomBelow(int bound)
    {
        if (bound == 0)
            bound++;
        // A bound of 0 is treated as 1. The result is 0..bound-1 for a positive bound, because
        // nextRandom16 is never negative.
        return nextRandom16() % bound;
    }

    final int nextSignedRandom(int range)
    {
		// range must be at least 2, or this divides by zero. The sign comes from parity: even
		// values are negated, so nonzero results with the same magnitude always have the same
		// sign.
		int value = nextRandom16() % (range >> 1);
		if ((value & 1) == 0)
			return -value;
		else
			return value;
    }

	static int sineLookup(int angle)
	{
		// The angle is a full 32-bit turn: the top 10 bits index 1024 steps. For example, 1 << 30
		// (a quarter turn) gives index 256.
		return sineTable[(angle >> 22) & 0x3ff];
	}

	final int cosineLookup(int angle)
	{
		// Adding a quarter turn (1 << 30) converts sine to cosine. Overflow simply wraps the
		// angle.
		return sineLookup(1073741824 + angle);
	}

    static int abs(int i)
    {
        if(i < 0)
            return -i;
        else
            return i;
    }

    static int sign(int i)
    {
        if(i < 0)
            return -1;
        else
            return 1;
    }

    static int clamp(int value, int low, int high)
    {
        if(value > high)
            return high;
        if(value < low)
            return low;
        else
            return value;
    }

    static int midpoint(int a, int b, int c)
    {
        // c is not used. The result is a plus half the distance from b, so midpoint(10, 4, x)
        // gives 4 + 3 = 7.
        int halfDif = (a - b) >> 1;
        if(halfDif == 0)
            return a;
        else
            return b + halfDif;
    }

    static int divideCeil(int numerator, int denominator)
    {
        // Java division truncates toward zero, so for negative quotients this rounds away from the
        // true ceiling. divideCeil(-7, 2) gives -2.
        int remainder = numerator % denominator;
        int quotient = numerator / denominator;
        if(remainder != 0)
        {
            quotient++;
        }
        return quotient;
    }

    final void playMidi(String midiName, boolean option)
    {
        if(canvas.musicVolume == 0 || paused)
        	return;
        // Music is suppressed in state 3 while gameMusicLock is set.
        if(canvas.currentState == 3 && GameScreen.gameMusicLock != 0)
        	return;
        if(currentMidi.compareTo(midiName) != 0)
        {
            if(player != null)
                stopMidi0();
            // basePath is cleared here, so later readEntry calls with a null baseName resolve from
            // the root until setBasePath is called again.
            basePath = "";
            player = createPlayer(midiName + ".mid", "audio/midi", 1);
            if(player != null)
                try
                {
                    player.setLoopCount(1);
                    // A new track starts at volume 0. Its volume is raised only by the resume
                    // branch or a separate setVolume call.
                    setVolume(0);
                    player.start();
                    currentMidi = midiName;
                    basePath = "";
                }
                catch(MediaException e) { }
            else
                stopMidi0();
        } else
        if(player != null && player.getState() != 400)
            try
            {
                player.start();
                setVolume(canvas.musicVolume);
            }
            catch(MediaException e) { }
    }

    private void stopMidi0()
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

    private Player createPlayer(String resourceName, String contentType, int flags)
    {
        Player created = null;
        SorrowMIDlet midletref = this;
        midletref.basePath = "";
        // basePath was just emptied, so this always resolves to "/" plus the name.
        resourceName = midletref.basePath + "" + "/" + resourceName;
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

    final void setVolume(int level)
    {
        if(player != null)
        {
            volumeControl = (VolumeControl)((Controllable) player).getControl("VolumeControl");
            if(volumeControl != null)
                volumeControl.setLevel(level);
        }
    }

    final void stopMusic()
    {
        stopMidi0();
    }


    private void releaseResources()
    {
        if(canvas != null)
        {
            canvas.resetAndClear();
        }
        stopMidi0();
        System.gc();
    }
}
