/*
 * Plays both levels through Phone on one emulator started once, then checks GameScreen's static
 * crateWorld grid, mover position, end marker and view angle after key sequences. Every test first
 * calls Phone.play, directly or through level2, so each one starts afresh from level 1 whatever
 * ran before. UP adds one to x and RIGHT adds one to y; the traces below rely on this.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelsTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Phone.start();
  }

  /**
   * Level 1 starts at 12,13; two UP and three RIGHT reach 14,16, where its end marker sits, so
   * level 2 follows.
   */
  static void level2() throws Exception
  {
    Phone.play();
    Phone.keys(UP, UP, RIGHT, RIGHT, RIGHT);
  }

  static void assertMover(int x, int y, int z)
  {
    // Joined into one string, so a failure shows all three coordinates at once.
    assertEquals(x + "," + y + "," + z, GameScreen.blockX + "," + GameScreen.blockY + "," + GameScreen.blockZ);
    // The mover's own cell holds 2.
    assertEquals(2, GameScreen.crateWorld[x][y][z]);
  }

  static int count()
  {
    int n = 0;
    // The bounds 32, 32 and 9 span the whole grid, so every non-zero cell is counted.
    for (int x=0; x<32; x++) for (int y=0; y<32; y++) for (int z=0; z<9; z++) if (GameScreen.crateWorld[x][y][z] != 0) n++;
    return n;
  }

  @Test
  public void playShowsLevel1() throws Exception
  {
    Phone.play();
    assertMover(12, 13, 1);
    assertEquals(2, GameScreen.crateWorld[14][16][0]);
    // The 5x5 floor with the end marker set into it, and the mover
    assertEquals(26, count());
    assertEquals(1, GameScreen.crateWorld[10][12][0]);
    assertEquals(1, GameScreen.crateWorld[14][12][0]);
    assertEquals(1, GameScreen.crateWorld[10][16][0]);
  }

  @Test
  public void walk() throws Exception
  {
    level2();
    assertMover(11, 15, 1);
    Phone.keys(UP);
    assertMover(12, 15, 1);
    Phone.keys(UP);
    // A crate sits at 13,15,1, so the mover steps up onto it at z 2 and comes down again on the
    // next step.
    assertMover(13, 15, 2);
    Phone.keys(UP);
    assertMover(14, 15, 1);
    Phone.keys(RIGHT, RIGHT);
    assertMover(14, 17, 1);
    // The tower ahead is two high, and to the right the floor ends.
    Phone.keys(UP, RIGHT);
    assertMover(14, 17, 1);
  }

  @Test
  public void push() throws Exception
  {
    level2();
    Phone.keys(UP);
    // The crate at 13,15,1 moves to 14,15,1 and the mover takes its cell.
    Phone.push(UP);
    assertMover(13, 15, 1);
    assertEquals(1, GameScreen.crateWorld[14][15][1]);
    Phone.push(UP);
    Phone.push(UP);
    assertMover(15, 15, 1);
    // The crate fell off the floor's edge: left are the 7x7 floor, the tower and the mover.
    assertEquals(49 + 2 + 1, count());

    level2();
    Phone.keys(UP);
    Phone.push(UP);
    Phone.push(UP);
    Phone.keys(LEFT, UP);
    Phone.push(RIGHT);
    assertEquals(1, GameScreen.crateWorld[15][16][1]);
    // The next cell, 15,17, is the two-high tower, so the crate stays and the mover climbs onto it
    // at z 2.
    Phone.push(RIGHT);
    assertMover(15, 16, 2);
    assertEquals(1, GameScreen.crateWorld[15][16][1]);
  }

  @Test
  public void turn() throws Exception
  {
    Phone.play();
    int before[][][] = new int[32][32][9];
    // Each z row is cloned so that later changes to crateWorld don't reach the snapshot.
    for (int x=0; x<32; x++) for (int y=0; y<32; y++) before[x][y] = GameScreen.crateWorld[x][y].clone();

    Phone.keys(GAME_A);
    for (int x=0; x<32; x++) for (int y=0; y<32; y++) for (int z=0; z<9; z++) assertEquals(before[x][y][z], GameScreen.crateWorld[y][31-x][z]);
    // GAME_A moves cell x,y to y,31-x: the mover at 12,13 goes to 13,19, and the end at 14,16 goes
    // to 16,17.
    assertMover(13, 19, 1);
    assertEquals(16 + "," + 17, GameScreen.endX + "," + GameScreen.endY);
    assertEquals(1, Phone.game.viewAngle);

    Phone.keys(GAME_B, GAME_B);
    // Each GAME_B moves x,y to 31-y,x, so 13,19 becomes 12,13 and then 18,12; the end goes 16,17,
    // then 14,16, then 15,14.
    assertMover(18, 12, 1);
    assertEquals(15 + "," + 14, GameScreen.endX + "," + GameScreen.endY);
    assertEquals(3, Phone.game.viewAngle);
    Phone.keys(UP);
    // UP still adds one to x in the turned grid.
    assertMover(19, 12, 1);
  }

  @Test
  public void finishGoesOnToLevel2ThenTheTitle() throws Exception
  {
    level2();
    assertSame(Phone.game, Phone.display.getCurrent());
    assertMover(11, 15, 1);
    assertEquals(1, GameScreen.crateWorld[13][15][1]);
    Phone.keys(UP);
    Phone.push(UP);
    Phone.keys(LEFT, UP);
    Phone.push(RIGHT);
    Phone.push(RIGHT);
    Phone.keys(RIGHT, UP);
    // Pushes take the crate from 14,15 to 14,17; RIGHT onto it and UP bring the mover to 15,17,
    // level 2's end, and as the last level it gives way to the title.
    assertTrue(Phone.waitFor(TitleScreen.class) instanceof TitleScreen);
  }

  static int paintedPixels()
  {
    Image image = Image.createImage(Phone.game.getWidth(), Phone.game.getHeight());
    // Paints into an off-screen image of the canvas size, so the display is left untouched.
    Phone.game.paint(image.getGraphics());
    int rgb[] = new int[image.getWidth() * image.getHeight()];
    image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    int n = 0;
    // Alpha is masked off, so only non-black colour counts.
    for (int i=0; i<rgb.length; i++) if ((rgb[i] & 0xffffff) != 0) n++;
    return n;
  }

  @Test
  public void sizeSwitchesToTheSmallImagesAndBack() throws Exception
  {
    Phone.play();
    int large = paintedPixels();
    Phone.select("Size");
    int small = paintedPixels();
    assertTrue(small < large);
    Phone.keys(UP);
    // UP from 12,13 still works after the switch, so the level's state survives the new image set.
    assertMover(13, 13, 1);
    Phone.select("Size");
    assertTrue(paintedPixels() > small);
  }
}
