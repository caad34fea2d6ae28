/*
 * Shows a black screen with one title image, loaded once at construction and centred each time the
 * screen is painted.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TitleScreen
extends Canvas
{
  Image welcomeImage;

  public TitleScreen()
  {
    try
    {
      // A failed load is ignored and leaves welcomeImage null.
      welcomeImage = Image.createImage("/images/title.png");
    }
    catch (IOException ex)
    {
    }
  }

  protected void paint(Graphics g)
  {
    g.setColor(0x000000);
    g.fillRect(0,0,getWidth(),getHeight());

    int scrX = getWidth()/2;
    int scrY = getHeight()/2;

    g.drawImage(welcomeImage,scrX,scrY,Graphics.HCENTER | Graphics.VCENTER);
  }
}
