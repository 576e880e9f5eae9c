import java.util.TimerTask;

public class TickTask
    extends TimerTask {
  public DanceGame game;

  public TickTask(DanceGame g) {
    game = g;
  }

  /**
   * Counts the countdown down once per tick, only while a round is being played, and stops
   * at 0.
   */
  public void run() {
    if (game.screenState == DanceCanvas.PLAYING &&
        DanceCanvas.state == DanceCanvas.GAMEVIEW &&
        DanceGame.countdown > 0) {
      DanceGame.countdown--;
    }
  }
}
