/*
 * Plays one looping MIDI track at a time, read as a resource named "/music" plus a track number
 * plus ".mid". startMusic uses the playing flag to avoid restarting, play builds and starts a
 * Player, and stopMusic closes it. musicEnabled gates both start paths. As the player's listener,
 * it starts the player again at end of media and stops when the player closes.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MusicPlayer implements PlayerListener
{
   public MusicPlayer()
   {
   }

   public void play(int n)
   {
      // Maps n from 1 up onto tracks 0 to 7: 1 gives "/music0.mid", 8 gives "/music7.mid" and 9
      // wraps to "/music0.mid".
      n = (n - 1) % MID_COUNT;

      if (musicEnabled)
      {
         try
         {
            // drop the previous player
            player = null;
            System.gc();

            player = Manager.createPlayer(getClass().getResourceAsStream(
               new StringBuffer("/").append(MID_MUSIC)
               .append(String.valueOf(n))
               .append(MID_TYPE).toString()),
               MID_MIME_TYPE); // open the device and allocate/return a Player object

            player.addPlayerListener(this); // add an PlayerListener.
            player.realize(); // obtains the needed resources for the Player object
            // without acquiring scarce, exclusive resources.
            player.setLoopCount(MUSIC_LOOP_COUNT);
            player.start(); // start or resume the playback of a media
         }
         catch (IOException e) // input/output error occurs.
         {
            // Any failure to load or start goes through stopMusic, which clears playing so a later
            // startMusic can try again.
            stopMusic();
         }
         catch (MediaException e)
         {
            stopMusic();
         }
         catch (SecurityException e)
         {
            stopMusic();
         }
      }
   }

   public void startMusic(int n)
   {
      if (musicEnabled && !playing)
      {
         playing = true;
         play(n);
      }
   }

   public void stopMusic()
   {
      if (playing)
      {
         if (player != null)
         {
            player.close();
         }
         // A repeated call does nothing, because playing is already false.
         playing = false;
      }
   }

   /**
    * Flips the flag only; a track already playing keeps playing until stopMusic.
    */
   public void toggleMusic()
   {
      if (musicEnabled)
      {
         musicEnabled = false;
      }
      else
      {
         musicEnabled = true;
      }
   }

   public boolean isMusicEnabled()
   {
      return musicEnabled;
   }

   public void playerUpdate(Player player, String event, Object eventData)
   {
      if (event == PlayerListener.END_OF_MEDIA)
      {
         try
         {
            // Starts the stored player again, not the player passed in.
            this.player.start(); // loop
         }
         catch (MediaException e)
         {
            stopMusic();
         }
      }
      else if (event == PlayerListener.CLOSED)
      {
         stopMusic();
      }
   }

   private final static int MID_COUNT = 8;
   private final static String MID_TYPE = ".mid";
   private final static String MID_MUSIC = "music";
   private final static String MID_MIME_TYPE = "audio/midi";
   private final static int MUSIC_LOOP_COUNT = 1000;

   private Player player;

   public boolean musicEnabled = true;
   public boolean playing = false;
}
