/*
 * Tests the running MIDlet's fileLoad and fileSave: reading an entry from the te archive, a
 * missing entry, and a save record. The record must read back intact and be refused after one
 * stored byte changes. Each test launches on phone.jad and waits for the language menu first, then
 * quits the MIDlet after.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The MIDlet's archive reader and its checksummed save record, on the running MIDlet. */
public class StorageTest
{
    Phone phone;

    @Before
    public void launch() throws Exception
    {
        phone = Phone.start(null);
        // The game's thread reads archives through the same cache until the language menu waits.
        phone.waitForMenu(17);
    }

    @After
    public void quit() throws Exception
    {
        phone.quit();
    }

    @Test
    public void archiveEntryIsFoundAndAMissingOneLeavesTheBufferAlone() throws Exception
    {
        byte[] buffer = new byte[16384];
        int size = phone.midlet.fileLoad("te", "ev.txt", buffer, false, 0, 0);
        assertTrue(size > 0);
        // The entry must end in a line break, and the byte after it must still be zero.
        assertTrue(buffer[size - 1] == '\n' || buffer[size - 1] == '\r');
        assertEquals(0, buffer[size]);

        buffer[0] = 42;
        // A missing entry returns 0 and must leave the 42 in buffer[0] untouched.
        assertEquals(0, phone.midlet.fileLoad("te", "none.txt", buffer, false, 0, 0));
        assertEquals(42, buffer[0]);
    }

    @Test
    public void recordReadsBackAndACorruptedOneIsRefused() throws Exception
    {
        byte[] record = new byte[960];
        record[1] = 75;
        record[500] = -3;
        assertTrue(phone.midlet.fileSave(record));
        byte[] back = new byte[960];
        assertTrue(phone.midlet.fileLoad(back));
        assertEquals(75, back[1]);
        assertEquals(-3, back[500]);

        RecordStore store = RecordStore.openRecordStore("cv", false);
        byte[] stored = store.getRecord(1);
        // One byte of record 1 in store cv is changed directly, and fileLoad must then return
        // false.
        stored[500]++;
        store.setRecord(1, stored, 0, stored.length);
        store.closeRecordStore();
        assertFalse(phone.midlet.fileLoad(back));
    }
}
