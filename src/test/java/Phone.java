/*
 * Drives the headless MicroEmulator device that runs GameMIDlet, keeping its display access and
 * the game screen in static fields. start must run first, since every other method goes through
 * display; play sets game, which keys and push need for key codes. Commands are sent straight to
 * the display, and keys are followed by sync so that the tests read state only after the game has
 * handled them.
 */
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts GameMIDlet in MicroEmulator's headless device and works it as a user would, waiting for
 * the display where it answers later.
 */
class Phone
{
  static DisplayAccess display;
  static GameScreen game;

  static void start() throws Exception
  {
    System.setProperty("java.awt.headless", "true");
    // The system class loader option is meant to make the game use the same classes as the tests,
    // so their reads of GameScreen's statics see the running game.
    Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
    display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    waitFor(TitleScreen.class);
  }

  // setCurrent reaches the display through its event queue, so poll for it.
  static Displayable waitFor(Class screen) throws Exception
  {
    // After 100 tries of 50 ms it returns whatever is current, so callers check the type
    // themselves.
    for (int i=0; i<100 && !screen.isInstance(display.getCurrent()); i++) Thread.sleep(50);
    return display.getCurrent();
  }

  static Command command(String label)
  {
    // Searches the commands of the screen now shown and returns null if none has that label.
    Vector commands = display.getCurrentUI().getCommandsUI();
    for (int i=0; i<commands.size(); i++)
    {
      Command c = ((CommandUI) commands.elementAt(i)).getCommand();
      if (c.getLabel().equals(label)) return c;
    }
    return null;
  }

  static void select(String label)
  {
    display.commandAction(command(label), display.getCurrent());
  }

  // Shows the title again, as after the last level, and starts level 1 with Play.
  static void play() throws Exception
  {
    // Showing the title first keeps the later wait from returning a game screen left by an earlier
    // test.
    display.setCurrent(((GameMIDlet) MIDletBridge.getCurrentMIDlet()).titleScreen);
    waitFor(TitleScreen.class);
    select("Play");
    game = (GameScreen) waitFor(GameScreen.class);
  }

  static void keys(int... actions) throws Exception
  {
    for (int a : actions)
    {
      // Arrows are given as game actions and turned into this device's key codes.
      display.keyPressed(game.getKeyCode(a));
      display.keyReleased(game.getKeyCode(a));
    }
    sync();
  }

  // The arrow is pressed while FIRE is held.
  static void push(int action) throws Exception
  {
    display.keyPressed(game.getKeyCode(Canvas.FIRE));
    keys(action);
    display.keyReleased(game.getKeyCode(Canvas.FIRE));
    sync();
  }

  // Keys go through the display's event queue, so wait until it reaches a call queued after them.
  static void sync() throws Exception
  {
    CountDownLatch done = new CountDownLatch(1);
    display.getDisplay().callSerially(done::countDown);
    // Waits at most 5 seconds and carries on even if the queue hasn't reached the call.
    done.await(5, TimeUnit.SECONDS);
  }
}
