import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: shows the title screen and answers its commands.
 */
public class GameMIDlet
extends MIDlet
implements CommandListener
{
  TitleScreen titleScreen;
  GameScreen gameScreen;
  Command playCommand, exitCommand;

  protected void startApp()
  {
    // startApp runs again after a pause, so the screens are made only the first time.
    if (titleScreen != null) return;

    titleScreen = new TitleScreen();
    gameScreen = new GameScreen();
    exitCommand = new Command("Exit", Command.EXIT, 1);
    playCommand = new Command("Play", Command.SCREEN, 1);
    titleScreen.addCommand(exitCommand);
    titleScreen.addCommand(playCommand);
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
    if (c == exitCommand)
    {
      notifyDestroyed();
    }
  }
}
