/*
 * Runs a crate-pushing puzzle on a 32 by 32 by 9 grid of cells, where 0 is empty, 1 is a crate and
 * 2 is the mover or the end marker, and draws it isometrically around the mover. Only unpackLevel
 * creates the shared static crateWorld, so it must run before painting or key handling. Each key
 * press may push a crate and let it fall, then moves the mover using the bit flags from
 * canBeMoved. When the mover reaches the goal, keyPressed tells the stored listener.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

class GameScreen
extends Canvas
{
  /**
   * Read once in the constructor; paint places the mover's cell at the screen centre.
   */
  int scrWidth, scrHeight, scrXCentre, scrYCentre;
  /**
   * Four sprites each, indexed by viewAngle so the art matches the current rotation.
   */
  static Image crate[], mover[];
  /**
   * The level is complete when the mover stands directly on top of the end marker, one level above
   * it.
   */
  static int blockX, blockY, blockZ, endX, endY, endZ;
  private CommandListener listener;
  static boolean useLargeImages;
  /**
   * Set while FIRE is held and cleared on release, so walking toward a crate pushes it only while
   * FIRE is down.
   */
  boolean heldPush = false;
  int viewAngle = 0;
  static int crateWorld [][][];

  public GameScreen()
  {
    scrWidth = getWidth();
    scrHeight = getHeight();
    scrXCentre = scrWidth / 2;
    scrYCentre = scrHeight / 2;
    loadImages(true);
  }

  public void setCommandListener(CommandListener l)
  {
    super.setCommandListener(l);
    // Kept so keyPressed can send SELECT_COMMAND when the goal is reached.
    listener = l;
  }

  static void loadImages(boolean large)
  {
    useLargeImages = large;

    String suffix;
    // Large files end in b and small ones in s; paint uses a matching spacing for each size.
    if (large) suffix = "b"; else suffix = "s";

    // If a load fails, the loop stops and the remaining entries stay null without any report.
    try
    {
      crate = new Image[4];
      mover = new Image[4];
      for (int i=0; i<4; i++)
      {
        crate[i] = Image.createImage("/images/crate" + i + suffix + ".png");
        mover[i] = Image.createImage("/images/mover" + i + suffix + ".png");
      }
    }
    catch (IOException ex)
    {
    }
  }

  protected void keyPressed(int keyCode)
  {
    // The mover's own cell is emptied first so canBeMoved sees it as free; it is written back as 2
    // after moving.
    crateWorld[blockX][blockY][blockZ] = 0;

    int keyAction = getGameAction(keyCode);
    int blockXTest=0, blockYTest=0;

    // RIGHT and LEFT step along y, and UP and DOWN step along x; any other key leaves both deltas
    // zero, so the mover stays put.
    if (keyAction == RIGHT)
    {
      blockYTest = 1;
    }
    else if (keyAction == LEFT)
    {
      blockYTest = -1;
    }
    else if (keyAction == UP)
    {
      blockXTest = 1;
    }
    else if (keyAction == DOWN)
    {
      blockXTest = -1;
    }
    else if (keyAction == GAME_A)
    {
      rotateLevel(true);
    }
    else if (keyAction == GAME_B)
    {
      rotateLevel(false);
    }
    else if (keyAction == FIRE)
    {
      heldPush = true;
    }

    if (heldPush && blockExists(blockX + blockXTest, blockY + blockYTest, blockZ))
    {
      int moveStatus = canBeMoved(blockX + blockXTest, blockY + blockYTest, blockZ, blockXTest, blockYTest, true);

      if ((moveStatus & 1) != 0)
      {
        // The crate lands two cells from the mover. For example, a mover at (5,5) pressing UP with
        // a crate at (6,5) sends the crate to (7,5).
        int moveX = blockX + 2*blockXTest;
        int moveY = blockY + 2*blockYTest;
        int moveZ = blockZ;
        if ((moveStatus & 2) != 0) moveZ++;
        if ((moveStatus & 4) != 0) moveZ--;

        crateWorld[moveX][moveY][moveZ] = 1;
        crateWorld[blockX + blockXTest][blockY + blockYTest][blockZ] = 0;

        // Let the pushed crate fall until it lands or drops out of the world
        if (moveZ>0 && crateWorld[moveX][moveY][moveZ-1] == 0)
        {
          do
          {
            crateWorld[moveX][moveY][moveZ] = 0;
            moveZ--;
            crateWorld[moveX][moveY][moveZ] = 1;
            repaint();
            // Reaching level 0 clears the cell, so the bottom layer acts as a void rather than a
            // floor.
            if (moveZ == 0)
            {
              crateWorld[moveX][moveY][moveZ] = 0;
              break;
            }
          }
          while (moveZ>0 && crateWorld[moveX][moveY][moveZ-1] == 0);
        }
      }
    }

    // Tested after any push, so the mover can step into the cell the crate just left.
    int moveStatus = canBeMoved(blockX, blockY, blockZ, blockXTest, blockYTest, false);
    if ((moveStatus & 1) != 0)
    {
      blockX += blockXTest;
      blockY += blockYTest;
      if ((moveStatus & 2) != 0) blockZ++;
      if ((moveStatus & 4) != 0) blockZ--;
    }

    crateWorld[blockX][blockY][blockZ] = 2;
    // serviceRepaints makes sure the final position is drawn before the listener is told.
    if (blockX==endX && blockY==endY && blockZ==endZ+1)
    {
      serviceRepaints();
      listener.commandAction(List.SELECT_COMMAND,this);
    }
    repaint();
  }

  protected void keyReleased(int keyCode)
  {
    int keyAction = getGameAction(keyCode);
    if (keyAction == FIRE) heldPush = false;
  }

  private boolean blockExists(int x, int y, int z)
  {
    // Out-of-range coordinates count as empty, so no push is tried at the grid edge.
    if (x<0 || x>31) return false;
    if (y<0 || y>31) return false;
    if (z<0 || z>8) return false;

    if (crateWorld[x][y][z] != 0) return true; else return false;
  }

  void rotateLevel(boolean anticlockwise)
  {
    int levelSlice[][] = new int[32][32];

    // Only layers 0 to 7 are rotated; layer 8 is left as it is.
    for (int z=0; z<8; z++)
    {
      for (int x=0; x<32; x++)
      {
        for (int y=0; y<32; y++)
        {
          // The slice copy keeps source values from being overwritten partway through the
          // rotation.
          levelSlice[x][y] = crateWorld[x][y][z];
        }
      }

      for (int x=0; x<32; x++)
      {
        for (int y=0; y<32; y++)
        {
          // Anticlockwise moves an old cell (a,b) to (b,31-a); clockwise moves it to (31-b,a).
          if (anticlockwise)
          {
            crateWorld[x][y][z] = levelSlice[31-y][x];
          }
          else
          {
            crateWorld[x][y][z] = levelSlice[y][31-x];
          }
        }
      }
    }

    // The mover and end positions use the same mappings, so they stay on the cells that turned
    // with them.
    if (anticlockwise)
    {
      int tempY = blockY;
      blockY = 31 - blockX;
      blockX = tempY;

      tempY = endY;
      endY = 31 - endX;
      endX = tempY;

      viewAngle++;
    }
    else
    {
      int tempX = blockX;
      blockX = 31 - blockY;
      blockY = tempX;

      tempX = endX;
      endX = 31 - endY;
      endY = tempX;

      viewAngle--;
    }

    // Masking wraps -1 to 3 and 4 to 0.
    viewAngle = viewAngle & 3;
  }

  // Returns bit 1 if the move is allowed, plus 2 to step up or 4 to step down
  protected int canBeMoved(int oldX, int oldY, int oldZ, int dX, int dY, boolean isCrate)
  {
    int newX = oldX+dX;
    int newY = oldY+dY;

    int canMove=0, shiftZ=0;

    if (newX >= 0 && newX <= 31)
    {
      if (newY >= 0 && newY <= 31)
      {
        if (oldZ >= 0 && oldZ <= 8)
        {
          if (crateWorld[newX][newY][oldZ] == 0)
          {
            if (oldZ > 0)
            {
              // There is nothing under the target. A mover may drop one level only if the cell two
              // below is solid: at z 3, with z 3 and 2 empty and z 1 solid, it returns 1+4=5 and
              // the mover ends at z 2.
              if (crateWorld[newX][newY][oldZ-1] == 0 && isCrate == false)
              {
                if (oldZ > 1)
                {
                  if (crateWorld[newX][newY][oldZ-2] != 0)
                  {
                    canMove = 1;
                    shiftZ = 4;
                  }
                }
              }
              else
              {
                canMove = 1;
              }
            }
            else
            {
              canMove = 1;
            }
          }
          else
          {
            // The target is occupied, so a mover climbs onto it when the cell above is empty
            // (returns 3); crates never climb.
            if (crateWorld[newX][newY][oldZ+1] == 0 && isCrate == false)
            {
              canMove = 1;
              shiftZ = 2;
            }
          }
        }
      }
    }

    // A crate that is not resting on something cannot be pushed.
    if (isCrate == true && crateWorld[oldX][oldY][oldZ-1] == 0) canMove = 0;

    // The result is therefore 0, 1, 3 or 5.
    return canMove + shiftZ;
  }

  protected void paint(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, scrWidth, scrHeight);

    // The bottom layer is drawn first, and x and y run from 31 down, so cells lower on screen and
    // higher up cover the ones behind them.
    for (int z=0; z<=8; z++)
    {
      for (int x=31; x>=0; x--)
      {
        for (int y=31; y>=0; y--)
        {
          if (crateWorld[x][y][z] != 0)
          {
            int oX = blockX - x;
            int oY = blockY - y;
            int oZ = blockZ - z;

            int realX, realY;

            if (useLargeImages)
            {
              // With large sprites, a cell one x beyond the mover is drawn 6 pixels left and 3 up,
              // and one level higher is drawn 7 pixels up.
              realX = -(oY*6) + (oX*6) + scrXCentre;
              realY = (oX*3) + (oY*3) + (oZ*7) + scrYCentre;
            }
            else
            {
              realX = -(oY*4) + (oX*4) + scrXCentre;
              realY = (oX*2) + (oY*2) + (oZ*4) + scrYCentre;
            }

            // Cells more than 6 pixels off screen are skipped.
            if (realX > -6 && realX < scrWidth + 6 && realY > -6 && realY < scrHeight + 6)
            {
              if (crateWorld[x][y][z] == 1) g.drawImage(crate[viewAngle], realX, realY, Graphics.HCENTER | Graphics.VCENTER);
              else if (crateWorld[x][y][z] == 2) g.drawImage(mover[viewAngle], realX, realY, Graphics.HCENTER | Graphics.VCENTER);
            }
          }
        }
      }
    }
  }

  static void unpackLevel(short levelToUnpack[])
  {
    // Bit z of each unpacked byte marks a crate at level z.
    int bitMasks[] = {1, 2, 4, 8, 16, 32, 64, 128};

    crateWorld = new int[32][32][9];

    // Positions are stored as y, mirrored x, then z. The x value is 23 minus the stored number, to
    // match the decode loop that fills x from 23 down.
    blockX = 23 - levelToUnpack[1];
    blockY = levelToUnpack[0];
    blockZ = levelToUnpack[2];
    endX = 23 - levelToUnpack[4];
    endY = levelToUnpack[3];
    endZ = levelToUnpack[5];

    // 768 is 24 x values times 32 y values, one byte per column; x 24 to 31 and level 8 stay
    // empty.
    int uncompressed[] = new int[768];
    int packedValue = 0;
    int uncompressedCount = 0;

    // 0x91 marks a run: the next value is repeated by the count after it
    for (int i=6;;i++)
    {
      packedValue = levelToUnpack[i];
      if (packedValue==0x91)
      {
        i++;
        short runValue = levelToUnpack[i];
        i++;
        short runLength = levelToUnpack[i];
        for (short j=1;j<=runLength;j++)
        {
          uncompressed[uncompressedCount] = runValue;
          uncompressedCount++;
        }
      }
      else
      {
        uncompressed[uncompressedCount] = packedValue;
        uncompressedCount++;
      }
      // Decoding stops once 768 values have been produced.
      if (uncompressedCount>767) break;
    }

    int uncompressedIndex = 0;

    for (int x=23; x>=0; x--)
    {
      for (int y=0; y<=31; y++)
      {
        for (int z=0; z<=7; z++)
        {
          if ((bitMasks[z] & uncompressed[uncompressedIndex]) != 0) crateWorld[x][y][z] = 1;
          else crateWorld[x][y][z] = 0;
        }
        uncompressedIndex++;
      }
    }

    // The end marker is also stored as 2, so it is drawn with the mover sprite and blocks movement
    // like a crate.
    crateWorld[blockX][blockY][blockZ] = 2;
    crateWorld[endX][endY][endZ] = 2;
  }
}
