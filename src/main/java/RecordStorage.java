/*
 * Persists game values in four RMS record stores, each opened or created by the constructor. Each
 * text write appends a record holding the string's bytes. Each text read walks record ids from 1
 * upward and parses every record, so the last one wins. Scores are stored one big-endian int per
 * record and fetched singly by readScore. Every method swallows exceptions, leaving the cached
 * value fields unchanged on failure.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {

    //RMS recordstore variables
     public RecordStore levelStore = null;
     public RecordStore tLevelStore = null;
     public RecordStore scoreStore = null;
     private RecordStore dbStore = null;

    private int scoreValue;    
    private int dbValue;
    private int tLevelValue;

    /**
     * A store that fails to open stays null; later calls on it throw inside each method's try and
     * are silently ignored.
     */
    public RecordStorage() {
        try {
            dbStore = RecordStore.openRecordStore("tankflingdb", true);
        } catch (Exception e) {
        }
        try {
            levelStore = RecordStore.openRecordStore("LEVEL", true);
        } catch (Exception e) {
        }
        try {
            scoreStore = RecordStore.openRecordStore("Score", true);
        } catch (Exception e) {
        }
        try {
            tLevelStore = RecordStore.openRecordStore("TLEVEL", true);
        } catch (Exception e) {
        }
    }    

    //Method to write database into record store
    public final synchronized void writeDb(String enter) {
        // getBytes uses the platform default encoding; the record is appended, never replacing
        // older ones, so readDb treats it as newest.
        byte[] smst = enter.getBytes();     //smst ==> small store
        try {
            dbStore.addRecord(smst, 0, smst.length);
        } catch (Exception e) {
        }
    }

    public final int readDb() {
        try {
            // The buffer starts at 5 bytes and is replaced when a record is larger, so records are
            // never truncated.
            byte[] smsr = new byte[5];
            for (int i = 1; i <= dbStore.getNumRecords(); i++) {
                if (dbStore.getRecordSize(i) > smsr.length) {
                    smsr = new byte[dbStore.getRecordSize(i)];
                }
                int dlen = dbStore.getRecord(i, smsr, 0);
                String sst = new String(smsr, 0, dlen);

                // This value is overwritten on each pass, so the highest record id wins. With no
                // records the previous value is returned, 0 before any read. A non-numeric record
                // ends the loop early.
                dbValue = Integer.parseInt(sst);
            }
        } catch (Exception e) {
        }

        return dbValue;
    }
    
    //Level
    public final synchronized void writeLevel(String enter) {
        byte[] smst = enter.getBytes();     //smst ==> small store
        try {
            levelStore.addRecord(smst, 0, smst.length);
        } catch (Exception e) {
        }
    }
  
    public final int readLevel() {
        try {
            byte[] smsr = new byte[5];
            for (int i = 1; i <= levelStore.getNumRecords(); i++) {
                if (levelStore.getRecordSize(i) > smsr.length) {
                    smsr = new byte[levelStore.getRecordSize(i)];
                }
                int dlen = levelStore.getRecord(i, smsr, 0);
                String sst = new String(smsr, 0, dlen);

                // Stores into dbValue, the field readDb also uses, so an empty or unreadable level
                // store returns whatever either method last parsed.
                dbValue = Integer.parseInt(sst);
            }
        } catch (Exception e) {
        }

        return dbValue;
    }
    
    //TLevel
    public final synchronized void writeTLevel(String enter) {
        byte[] smst = enter.getBytes();     //smst ==> small store
        try {
            tLevelStore.addRecord(smst, 0, smst.length);
        } catch (Exception e) {
        }
    }

    public final int readTLevel() {
        try {
            byte[] smsr = new byte[5];
            for (int i = 1; i <= tLevelStore.getNumRecords(); i++) {
                if (tLevelStore.getRecordSize(i) > smsr.length) {
                    smsr = new byte[tLevelStore.getRecordSize(i)];
                }
                int dlen = tLevelStore.getRecord(i, smsr, 0);
                String sst = new String(smsr, 0, dlen);

                tLevelValue = Integer.parseInt(sst);
            }
        } catch (Exception e) {
        }

        return tLevelValue;
    }
    
    public final void writeScores(int[] scores) {
        try {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            // Utility class to write to an output stream via a byte array.
            DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);
            // Bridging class to write primitives to an output stream via a DataOutput.

            for (int i = 0; i < scores.length; i++) {
                // Each score becomes its own 4-byte record; for example, {120, 45} adds records
                // 0x00000078 and 0x0000002D. reset empties the buffer so the next record holds one
                // int.
                dataOutputStream.writeInt(scores[i]);
                // Write i score bytes to the bridging DataOutput.
                dataOutputStream.flush();
                // Flush the underlying stream.
                byte[] bestToByte = byteOutputStream.toByteArray();
                // Write the record using the best score values.
                scoreStore.addRecord(bestToByte, 0, bestToByte.length);
                //To reset the bytearray
                byteOutputStream.reset();
            }
            byteOutputStream.close();
            dataOutputStream.close();

        } catch (Exception e) {
        }
    }
    
    public final int readScore(int i) {
        try {
            // The stream wraps rec before getRecord fills it; ByteArrayInputStream reads the array
            // in place, so readInt sees the fetched bytes.
            byte[] rec = new byte[60];
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(rec);               // This stream reads from the byte's array rec.
            DataInputStream dataInputStream = new DataInputStream(byteInputStream);             // This stream reads Java primitive data types from a underlying input stream in a machine-independent manner.
            // Score i is read from record id i + 1, which lines up with writeScores only if it
            // wrote into an empty store; a missing id keeps the previous scoreValue.
            scoreStore.getRecord(i + 1, rec, 0);
            scoreValue = dataInputStream.readInt();
            byteInputStream.reset();
            //To reset the bytearray
            byteInputStream.close();
            dataInputStream.close();
        } catch (Exception e) {
        }

        return scoreValue;
    }
}
