/*
 * Stores single int values in MIDP record stores, one store per name, with the value kept in the
 * first enumerated record. writeInt and readInt turn the int into a four-byte array, lowest byte
 * first, and pass it to writeRecord or readRecord. Those open the store, creating it if needed,
 * make sure it holds at least one record, then overwrite or read that record. Failures are logged
 * through DebugLog and not thrown, so a failed read makes readInt return 0.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/*
 * Manages persistent memory. 
 */
public final class Storage
{


    private Storage () { }


    public static void writeInt (String name, int val)
    {
        writeRecord (name, intToBytes (val));
    }


    public static int readInt (String name, int def)
    {
        // The default is written to the store only when the store is empty, so the first read of a
        // new name persists and returns def; later reads ignore def.
        byte [] val = readRecord (name, intToBytes (def));
        return bytesToInt (val);
    }


    /*
     * Converts int value into an array of four bytes,
     * lowest byte first.
     */
    private static byte [] intToBytes (int val)
    {
        byte [] arr = new byte [4];
        // Example: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}; the unsigned shift plus byte cast
        // keeps just the masked eight bits.
        arr [3] = (byte) ((val & 0xFF000000) >>> 24);
        arr [2] = (byte) ((val & 0x00FF0000) >>> 16);
        arr [1] = (byte) ((val & 0x0000FF00) >>> 8);
        arr [0] = (byte) (val & 0x000000FF);
        return arr;
    }


    /*
     * Converts array of four bytes written by intToBytes back into an int.
     */
    private static int bytesToInt (byte [] arr)
    {
        // A null array, which readRecord returns when the store cannot be opened, ends here with 0
        // instead of the caller's default.
        if ((arr == null) || (arr.length != 4))
        {
            DebugLog.log (0,
                          "Storage: Conversion impossible.");
            return 0;
        }
        int val = 0;
        // Adding 256 and masking undoes byte sign extension: byte -1 gives (255) & 0xFF = 255. For
        // arr[3] = 0xFF, 255 << 24 is negative, so the sign of the original int comes back.
        val += ((arr [3] + 256) & 0xFF) << 24;
        val += ((arr [2] + 256) & 0xFF) << 16;
        val += ((arr [1] + 256) & 0xFF) << 8;
        val += ((arr [0] + 256) & 0xFF);
        return val;
    }


    /*
     * Reads the first enumerated record of the specified record store.
     * If the record store doesn't exist or is empty, creates it and writes
     * 'def' record inside first.
     */
    private static byte [] readRecord (String bank, byte [] def)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore (bank, true);
        }
        catch (Exception e) 
        {
            DebugLog.log (0, 
                          "EXCEPTION in Storage.readArray: openRecordStore failed." 
                          + e.toString ());
            return null;
        }
        byte [] val = null;
        if (rs != null)
        {
            try 
            { 
                RecordEnumeration iter;
                int lastId;
                try
                {
                    iter = rs.enumerateRecords (null, null, false);
                    // nextRecordId throws InvalidRecordIDException when the enumeration has no
                    // records, which is how an empty store is detected.
                    lastId = iter.nextRecordId ();
                }
                catch (InvalidRecordIDException e)
                {
                    // store is empty: write the default record
                    rs.addRecord (def, 0, def.length);
                    iter = rs.enumerateRecords (null, null, false);
                    lastId = iter.nextRecordId ();
                }
                val = rs.getRecord (lastId);
                rs.closeRecordStore ();
            }
            catch (Exception e) 
            {
                DebugLog.log (0, 
                              "EXCEPTION in Storage.readArray: ops failed." 
                              + e.toString ());
                // If getRecord succeeded but a later step threw, the value already read is still
                // returned.
                return val;
            }
        }
        return val;
    }


    /*
     * Writes array of bytes to specified record store file.
     */
    private static void writeRecord (String bank, byte [] val)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore (bank, true);
        }
        catch (Exception e) 
        {
            DebugLog.log (0, 
                "EXCEPTION in Storage.writeArray: openRecordStore failed." 
                + e.toString ());
            return;
        }
        if (rs != null)
        {
            try 
            { 
                RecordEnumeration iter;
                int lastId;
                try
                {
                    iter = rs.enumerateRecords (null, null, false);
                    lastId = iter.nextRecordId ();
                }
                catch (InvalidRecordIDException e)
                {
                    // store is empty: add a placeholder record to overwrite
                    byte [] dumb = new byte [1];
                    dumb [0] = 0;
                    // A one-byte placeholder gives setRecord an existing ID to overwrite, so
                    // writes replace the first record and do not grow the store.
                    rs.addRecord (dumb, 0, dumb.length);
                    iter = rs.enumerateRecords (null, null, false);
                    lastId = iter.nextRecordId ();
                }
                rs.setRecord (lastId, val, 0, val.length);
                rs.closeRecordStore (); 
            } 
            catch (Exception e) 
            {
                DebugLog.log (0, 
                    "EXCEPTION in Storage.writeArray: ops failed."
                    + e.toString ());
            }
        }
    }


}
