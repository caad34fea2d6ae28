/*
 * Starts the game in the emulator and checks that the title offers Play and Exit and that Exit
 * ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameMIDletTest
{
  @Test
  public void startShowsTitleAndExitEndsTheMIDlet() throws Exception
  {
    Phone.start();
    assertTrue(Phone.display.getCurrent() instanceof TitleScreen);
    assertNotNull(Phone.command("Play"));
    assertNotNull(Phone.command("Exit"));

    Phone.select("Exit");
    // notifyDestroyed takes effect later, so this polls up to 100 times at 50 ms, about 5 seconds.
    for (int i=0; i<100 && MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet; i++) Thread.sleep(50);
    assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
  }
}
