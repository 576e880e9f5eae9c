/*
 * Keeps a six-entry high-score table in memory and in the "GameScores" record store, one record
 * per entry. Record IDs 1 to 6 hold indexes 0 to 5, each as a short score followed by a UTF name.
 * The constructor loads the table and creates six empty records for a new store. addScore inserts
 * a score in order and writes each moved entry through setEntry, and drawBoard shows the first
 * five.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ScoreBoard
{
   private short scores[];
   private String names[];
   private RecordStore recordStore;
   private String title;

   public ScoreBoard()
   {
      title = "游戏排行榜";

      scores = new short[MAXHISCORE];
      names = new String[MAXHISCORE];
      for (int i = 0; i < MAXHISCORE; i++)
      {
         scores[i] = 0;
         names[i] = "";
      }
      loadScores();
   }

   /**
    * A new store hands out record IDs from 1, so these six addRecord calls give IDs 1 to 6,
    * matching setEntry's index + 1. On a store failure the store is closed and the arrays keep
    * zero scores and empty names.
    */
   private void initEmptyRecords()
   {
      DataOutputStream ds;
      byte buffer[];
      int i;

      ByteArrayOutputStream os = new ByteArrayOutputStream();
      ds = new DataOutputStream(os);

      try
      {
         try
         {
            ds.writeShort(0);
            ds.writeUTF("");
            buffer = os.toByteArray();
            ds.close();
         }
         catch (IOException ioe)
         {
            throw new RecordStoreException();
         }

         for (i = 0; i < MAXHISCORE; i++)
         {
            recordStore.addRecord(buffer, 0, buffer.length);
            scores[i] = 0;
            names[i] = "";
         }
      }
      catch (RecordStoreException rse)
      {
         closeStore();
      }
   }

   public void loadScores()
   {
      try
      {
         recordStore = RecordStore.openRecordStore(GAME_RECORDS_STORAGE, true);

         // recordsLoaded is static, so after one successful load any later call, from any
         // instance, only reopens the store and reads nothing.
         if (recordsLoaded)
         {
            return;
         }

         if (recordStore.getNumRecords() == 0)
         {
            initEmptyRecords();
         }
         else
         {
            byte buffer[];
            int i;

            for (i = 0; i < MAXHISCORE; i++)
            {
               // A record that fails to decode is skipped and keeps its zero score and empty name.
               if ((buffer = recordStore.getRecord(i + 1)) != null)
               {
                  try
                  {
                     ByteArrayInputStream is =
                        new ByteArrayInputStream(buffer);
                     DataInputStream ds = new DataInputStream(is);
                     scores[i] = ds.readShort();
                     names[i] = ds.readUTF();
                     ds.close();
                  }
                  catch (IOException ioe)
                  {
                     continue;
                  }
               }
            }
         }

         recordsLoaded = true;
      }
      catch (RecordStoreException rse)
      {
         // If the store cannot be opened, recordsLoaded stays false and the arrays keep their
         // defaults.
         ;
      }
   }

   private void closeStore()
   {
      if (recordStore != null)
      {
         try
         {
            recordStore.closeRecordStore();
         }
         catch (RecordStoreException rse)
         {
            ;
         }

         recordStore = null;
      }
   }

   public void setEntry(int index, int score, String name)
   {
      DataOutputStream ds;
      byte buffer[];
      ByteArrayOutputStream os;

      try
      {
         try
         {
            os = new ByteArrayOutputStream();
            ds = new DataOutputStream(os);
            // The score is cast to short here and in the arrays, so values above 32767 wrap; for
            // example, 40000 is kept as -25536.
            ds.writeShort((short) score);
            ds.writeUTF(name);

            buffer = os.toByteArray();
            ds.close();
         }
         catch (IOException ioe)
         {
            throw new RecordStoreException();
         }

         // With no open store, it is opened for this one write and closed again; the arrays below
         // are updated even if the write fails.
         if (recordStore == null)
         {
            loadScores();
            if (recordStore == null)
            {
               throw new RecordStoreException();
            }
            recordStore.setRecord(index + 1, buffer, 0, buffer.length);
            closeStore();
         }
         else
         {
            recordStore.setRecord(index + 1, buffer, 0, buffer.length);
         }
      }
      catch (RecordStoreException rse)
      {
         ;
      }

      scores[index] = (short) score;
      names[index] = name;
   }

   public void drawBoard(Graphics g)
   {
      int i;
      int y;
      int x;

      x = (DanceCanvas.SCREEN_WIDTH - DanceCanvas.fontSmall.stringWidth(title)) / 2;

      g.setColor(0xFF0000);
      g.setFont(DanceCanvas.fontSmall);
      g.drawString(title, x, 7, Graphics.LEFT | Graphics.TOP);

      g.setColor(0xFFFFFF);
      // Draws five rows, one fewer than the table holds; with a 16-pixel font the rows start at y
      // 36, 55, 74, 93 and 112.
      y = DanceCanvas.fontHeight + 20;
      for (i = 0; i < MAXHISCORE - 1; i++)
      {
         g.drawString("" + (i + 1), 10, y, Graphics.LEFT | Graphics.TOP);
         g.drawString(names[i], 30, y, Graphics.LEFT | Graphics.TOP);
         g.drawString("" + scores[i], 90, y, Graphics.LEFT | Graphics.TOP);
         y += DanceCanvas.fontHeight + DISTANCE_SCOREBOARD;
      }
   }

   public void addScore(String name, int score)
   {
      short aux_score1, aux_score2;
      String aux_name1, aux_name2;
      int i, j;

      for (i = 0; i < MAXHISCORE - 1; i++)
      {
         // Only the first five slots are scanned, and because of >= a score equal to an existing
         // one goes above it; a score below all five is not stored.
         if (score >= scores[i])
         {
            aux_score1 = scores[i];
            aux_name1 = names[i];
            setEntry(i, score, name);

            // shift the lower entries down, two per step
            j = i + 1;
            // With scores 50, 40, 30, 20, 10 and a new 35, i is 2. Then j = 3 writes 30 to slot 3
            // and 20 to slot 4 and stops at j = 5, giving 50, 40, 35, 30, 20 with 10 dropped.
            // aux_score1 carries the entry moving down, and aux_score2 saves the one it
            // overwrites.
            while (j < MAXHISCORE - 1)
            {
               aux_score2 = scores[j];
               aux_name2 = names[j];
               setEntry(j, aux_score1, aux_name1);
               aux_score1 = scores[j + 1];
               aux_name1 = names[j + 1];
               setEntry(j + 1, aux_score2, aux_name2);
               j += 2;
            }
            return;
         }
      }
   }

   private static final String GAME_RECORDS_STORAGE = "GameScores";
   private static final int DISTANCE_SCOREBOARD = 3;
   private static final int MAXHISCORE = 6;
   private static boolean recordsLoaded;
}
