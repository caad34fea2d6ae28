/*
 * Runs a MIDlet that moves between a title screen and a game screen, with this one object as
 * command listener for both. startApp builds the screens and commands once; after that,
 * commandAction picks what to do from which command instance arrives. Exit ends the MIDlet, Play
 * starts level 0, and Size swaps GameScreen's static image set. A SELECT_COMMAND from the game
 * screen moves on to the next level or back to the title. Level data goes through the static
 * GameScreen.unpackLevel, so one gameScreen instance serves every level.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: shows the title screen, plays the levels in order on the game screen, and shows
 * the title again after the last one.
 */
public class GameMIDlet
extends MIDlet
implements CommandListener
{
  // In GameScreen.unpackLevel's format: start and end as y, 23 minus x, z; then the column values,
  // with 0x91, value, count for a run.
  static final short levels[][] =
  {
    {
      13, 11, 1, 16, 9, 0,
      0x91, 0, 300, 0x91, 1, 5, 0x91, 0, 27, 0x91, 1, 5, 0x91, 0, 27, 0x91, 1, 5, 0x91, 0, 27,
      0x91, 1, 5, 0x91, 0, 27, 0x91, 1, 5, 0x91, 0, 335
    },
    {
      15, 12, 1, 17, 8, 2,
      0x91, 0, 267, 0x91, 1, 6, 3, 0x91, 0, 25, 0x91, 1, 7, 0x91, 0, 25, 0x91, 1, 4, 3, 1, 1,
      0x91, 0, 25, 0x91, 1, 7, 0x91, 0, 25, 0x91, 1, 7, 0x91, 0, 25, 0x91, 1, 7, 0x91, 0, 25,
      0x91, 1, 7, 0x91, 0, 302
    }
  };

  TitleScreen titleScreen;
  GameScreen gameScreen;
  Command playCommand, exitCommand, sizeCommand;
  /**
   * Index into levels of the level being played; startLevel sets it and the finished-level branch
   * reads it to pick the next one.
   */
  int level;

  protected void startApp()
  {
    // startApp runs again after a pause, so the screens are made only the first time.
    if (titleScreen != null) return;

    titleScreen = new TitleScreen();
    gameScreen = new GameScreen();
    exitCommand = new Command("Exit", Command.EXIT, 1);
    playCommand = new Command("Play", Command.SCREEN, 1);
    sizeCommand = new Command("Size", Command.SCREEN, 1);
    titleScreen.addCommand(exitCommand);
    titleScreen.addCommand(playCommand);
    gameScreen.addCommand(sizeCommand);
    titleScreen.setCommandListener(this);
    gameScreen.setCommandListener(this);
    Display.getDisplay(this).setCurrent(titleScreen);
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
  }

  public void commandAction(Command c, Displayable d)
  {
    // Commands are matched by identity, so only the instances made in startApp (and
    // List.SELECT_COMMAND) count.
    if (c == exitCommand)
    {
      notifyDestroyed();
    }
    else if (c == playCommand)
    {
      // Play always starts from the first level, even after the last one has been finished.
      startLevel(0);
    }
    else if (c == sizeCommand)
    {
      // The image set is static, so the choice holds for the levels after this one too.
      GameScreen.loadImages(!GameScreen.useLargeImages);
      gameScreen.repaint();
    }
    else if (c == List.SELECT_COMMAND)
    {
      // The game screen reports a finished level this way.
      if (level + 1 < levels.length) startLevel(level + 1);
      else Display.getDisplay(this).setCurrent(titleScreen);
    }
  }

  void startLevel(int l)
  {
    level = l;
    // unpackLevel is called on the class, so the level lives in GameScreen's static state rather
    // than in gameScreen.
    GameScreen.unpackLevel(levels[l]);
    // The level is unpacked unturned, so the images for view angle 0 fit it.
    gameScreen.viewAngle = 0;
    Display.getDisplay(this).setCurrent(gameScreen);
  }
}
