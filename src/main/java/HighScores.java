/*
 * Keeps a local top-score table and a best score in the record store, one record per store. load
 * fills the arrays it is given from the "scores" record, save sorts them by score and writes them
 * back, and the best score is read when the class is initialised and written by saveBestScore as
 * four bytes. read and write each open their store, use record 1 and close the store again.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The top-score table and the best score, kept in the record store. The table has six slots: the
 * first five are shown, and slot 5 takes a new entry before it is saved.
 */
final class HighScores
{

    static String names[] = new String[6];
    static int scores[] = new int[6];
    /**
     * The value is read during class initialisation, so it is 0 when nothing is stored.
     */
    static int bestScore = readBestScore();

    static void load(String names[], int scores[])
    {
        byte data[] = read("scores");
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // The arrays' length sets how many entries are read, so the stored record must hold at
            // least that many entries.
            for(int i = 0; i < names.length; i++)
            {
                names[i] = in.readUTF();
                scores[i] = in.readInt();
            }
        }
        catch(Exception e)
        {
            // Nothing stored yet.
            for(int i = 0; i < names.length; i++)
            {
                // Any failure lands here and resets every slot, including slots already read.
                // Examples are a null record, which new ByteArrayInputStream rejects, or a record
                // with too few entries.
                names[i] = "---";
                scores[i] = 0;
            }
        }
    }

    /**
     * Orders the entries by score, highest first, so that slot 5 takes its place, and stores them.
     */
    static void save(String names[], int scores[])
    {
        // An insertion sort that moves an entry up only past strictly lower scores, so equal
        // scores keep their order. With {500,400,300,200,100,350}, the 350 in slot 5 passes 100,
        // 200 and 300 and ends at index 2.
        for(int i = 1; i < scores.length; i++)
            for(int j = i; j > 0 && scores[j] > scores[j - 1]; j--)
            {
                int score = scores[j];
                scores[j] = scores[j - 1];
                scores[j - 1] = score;
                String name = names[j];
                names[j] = names[j - 1];
                names[j - 1] = name;
            }

        try
        {
            // All the entries, slot 5 included, are written. A failure is only printed.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for(int i = 0; i < names.length; i++)
            {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            write("scores", bytes.toByteArray());
        }
        catch(Exception e)
        {
            System.out.println("Exception in rms " + e);
        }
    }

    static void saveBestScore()
    {
        // The score is stored big-endian, high byte first: 300 (0x0000012C) gives 0, 0, 1, 44.
        byte data[] = {
            (byte)(bestScore >> 24), (byte)(bestScore >> 16), (byte)(bestScore >> 8), (byte)bestScore
        };
        write("bestscore", data);
    }

    private static int readBestScore()
    {
        byte data[] = read("bestscore");
        if(data == null)
            return 0;
        // Masking each byte with 0xff undoes sign extension before the shift, so 0, 0, 1, 44 gives
        // 300 again.
        return (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | data[3] & 0xff;
    }

    /**
     * The one record of the named store, or null when there is none.
     */
    private static byte[] read(String storeName)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            // RMS numbers a store's first record 1.
            byte data[] = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        }
        catch(Exception e)
        {
            // A failure to open or read returns null, the same as an empty store.
            System.out.println("Exception in rms " + e);
        }
        return null;
    }

    private static void write(String storeName, byte data[])
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            // Record 1 is replaced when the store has any records and added otherwise, so each
            // store keeps a single record.
            if(store.getNumRecords() > 0)
                store.setRecord(1, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            System.out.println("Exception in rms " + e);
        }
    }
}
