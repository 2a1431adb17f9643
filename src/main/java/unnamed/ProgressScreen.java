/*
 * Loading screen built on ProgressBar. Each update call advances stepsDone, capped at steps, and
 * calls finish when the whole percent reaches nextPercent. paint draws the label with the percent,
 * the logo and an outlined bar up to 84 pixels wide.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressScreen
	extends ProgressBar {

  public String label;
  public int steps, stepsDone, nextPercent;
  public Image logo;
  public int barColor, textColor;
  public int backColor;
  public int borderColor;

	public ProgressScreen(BaseCanvas canvas, int total, String text)
		throws Exception
	{
    super(canvas, total);
    borderColor = 0xFF0000;
    barColor = 0xFFFF00;
    textColor = 0xFFFFFF;
    backColor = 0x000000;
    label = text;
    steps = total;
    stepsDone = nextPercent = 0;
    logo = ImageLoader.loadImage("gtlg2");
	}

	public final void paint(Graphics g)
	{
  	BaseCanvas.setColor(g, backColor);
  	g.fillRect(0, 0, BaseCanvas.getWidth(), BaseCanvas.getHeight());

	  BaseCanvas.setColor(g, textColor);
		String text = label+(stepsDone * 100 / steps)+"%";
		int h = BaseCanvas.fontHeight(true);
		BaseCanvas.drawString(g, text, (BaseCanvas.getWidth() - BaseCanvas.stringWidth(BaseCanvas.getFont(), text)) / 2, (GameScreen2.centerYOffset+246-h));
		BaseCanvas.drawImage(g, logo, (GameScreen2.centerXOffset + (240 - logo.getWidth()) / 2), (GameScreen2.centerYOffset+192-h));
  	BaseCanvas.setColor(g, borderColor);
    g.drawRect(GameScreen2.centerXOffset+78-1, (GameScreen2.centerYOffset+234-1-h), 85, 7); 
	  BaseCanvas.setColor(g, barColor);
    // The bar is 84 pixels at full width, so 5 of 10 steps fill 42.
    g.fillRect(GameScreen2.centerXOffset+78, (GameScreen2.centerYOffset+234-h), (stepsDone * 42 * 2 / steps), 6); 
	}

	public final void update()
	{
		if (++stepsDone > steps)
			stepsDone = steps;
		// nextPercent rises by only one per call, so when steps is 100 or fewer every update calls
		// finish; with 200 steps some updates do not.
		if ((stepsDone * 100 / steps) >= nextPercent) {
			nextPercent++;
      finish();
		}
  }
}
