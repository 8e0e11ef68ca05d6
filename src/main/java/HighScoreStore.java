/*
 * Stores high scores as UTF strings in a record store named "High Score", one score per record ID.
 * The first saveRecord call on an empty store adds five records in order, so they get IDs 1 to 5;
 * it puts the score in the slot matching recNo and "0" in the rest. Later saves overwrite record
 * recNo in place. loadRecords copies records 1 to 3 into the three string fields, or sets them all
 * to "0" when the store is empty. Checked RMS and stream exceptions are rethrown unchecked through
 * sneakyThrow.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class HighScoreStore {

    private RecordStore recordStore;
    /**
     * Holds record 1 after loadRecords; null until loadRecords has run.
     */
    String firstRecord;
   String secondRecord;
   String thirdRecord;

    /**Constructor which initializes the recordStore*/
    public HighScoreStore() {
        try {
            recordStore = RecordStore.openRecordStore("High Score", true);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
        System.out.println("Initialized RecoreStore");
    }

    //To save the score
    public final void saveRecord(String score,int recNo) {
        try {
            // A next ID above 1 means records were added before, so record recNo is expected to
            // exist; setRecord throws for an ID that was never added.
            if (recordStore.getNextRecordID() > 1) {
              
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream ds = new DataOutputStream(baos);

                ds.writeUTF(score);
                ds.flush();

                byte[] recordData = baos.toByteArray();
                recordStore.setRecord(recNo, recordData, 0, recordData.length);
                ds.close();
                baos.close();
            
            } else {
               
                System.out.println("adding.................");
             ByteArrayOutputStream   baos = new ByteArrayOutputStream();
                DataOutputStream ds = new DataOutputStream(baos);

                // On a fresh store the five adds receive IDs 1 to 5 in this order; for example,
                // recNo 2 writes "0", score, "0", "0", "0".
                ds.writeUTF(recNo == 1 ? score : "0");
                ds.flush();

                byte[] recordData = baos.toByteArray();
                recordStore.addRecord(recordData, 0, recordData.length);
                ds.close();
                baos.close();

                baos = new ByteArrayOutputStream();
                ds = new DataOutputStream(baos);
                ds.writeUTF(recNo == 2 ? score : "0");
                ds.flush();

                recordData = baos.toByteArray();
                recordStore.addRecord(recordData, 0, recordData.length);
                ds.close();
                baos.close();

                baos = new ByteArrayOutputStream();
                ds = new DataOutputStream(baos);
                ds.writeUTF(recNo == 3 ? score : "0");
                ds.flush();

                recordData = baos.toByteArray();
                recordStore.addRecord(recordData, 0, recordData.length);
                ds.close();
                baos.close();

                baos = new ByteArrayOutputStream();
                ds = new DataOutputStream(baos);
                ds.writeUTF(recNo == 4 ? score : "0");
                ds.flush();

                recordData = baos.toByteArray();
                recordStore.addRecord(recordData, 0, recordData.length);
                ds.close();
                baos.close();

                baos = new ByteArrayOutputStream();
                ds = new DataOutputStream(baos);
                ds.writeUTF(recNo == 5 ? score : "0");
                ds.flush();

                recordData = baos.toByteArray();
                recordStore.addRecord(recordData, 0, recordData.length);
                ds.close();
                baos.close();

            }

        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }
    
    //To load the recordStore
    public final void loadRecords() {
        try {
            if (recordStore.getNextRecordID() > 1) {
                // The loop bound is re-read on each pass. getRecord is called for every ID below
                // it, but only IDs 1 to 5 are decoded.
                for (int i = 1; i < recordStore.getNextRecordID(); i++) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(i));
                    DataInputStream ds = new DataInputStream(bais);

                    if(i ==1)
                    {
                        firstRecord = ds.readUTF();
                    }
                    if(i ==2)
                    {
                        secondRecord = ds.readUTF();
                    }
                    if(i ==3)
                    {
                        thirdRecord = ds.readUTF();
                    }
                    if(i ==4)
                    {
                        // Records 4 and 5 are read but their values are not kept.
                        ds.readUTF();
                    }
                    if(i ==5)
                    {
                        ds.readUTF();
                    }
                }
            } else {

                // Uses the same "0" placeholder that saveRecord writes into unused slots.
                firstRecord = "0";
                secondRecord = "0";
                thirdRecord = "0";
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
