/*
 * Draws a loading screen made of an image centered on screen, a 6-pixel bar just below it filled
 * in proportion to progress over total, and a centered caption. load sets the image, caption and
 * bar geometry and has to come before paint. Each update call adds one step, capped at total, and
 * pauses 100 ms when the percentage reaches nextMark.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressBar  {
  public BaseCanvas screen;
  public String caption;
  public int x, 
             y,
             nextMark;
  public int width; 
  public int height; 
  public int progress; 
  public int total;
  private Image image;

  private void advance() {     
    this.progress += 1;
    if(this.progress > this.total) {
      this.progress = this.total;
    }
    // nextMark rises by at most one per step, so with total 200 a pause happens about once per
    // percent, while with total 50 every step pauses.
    if(this.progress * 100 / this.total >= this.nextMark) {
      this.nextMark++;
      BaseCanvas.delay(100L);
    }
  }

  public final void finish() {
    BaseCanvas.refresh();
  }

  public void paint(Graphics graphics) {
    BaseCanvas.drawImage(graphics, image, (BaseCanvas.getWidth() - image.getWidth()) / 2, (BaseCanvas.getHeight() - image.getHeight()) / 2);
    BaseCanvas.setColor(graphics, 7077898); 
    graphics.fillRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
    BaseCanvas.setColor(graphics, 16762880);
    // The filled width scales the bar width by progress over total, so width 100, progress 25 and
    // total 50 give 48 pixels inside the 1-pixel border.
    graphics.fillRect(this.x + 1, this.y + 1, this.width * this.progress / this.total - 2, this.height - 2);
    BaseCanvas.setColor(graphics, 16777215); 
    BaseCanvas.drawString(graphics, this.caption, (BaseCanvas.getWidth() - BaseCanvas.stringWidth(BaseCanvas.getFont(), caption)) / 2, this.y + 12);
  }

  public void update() {
    advance();
  }

  public final void load(String imagePath, String caption) {
    if(imagePath != null) {
      try {
        image = ImageLoader.loadImage(imagePath);
      } catch(Exception ex){}
      this.caption = caption;
      this.width = this.image.getWidth();
      this.height = 6;
      this.x = (BaseCanvas.screenWidth - this.width) / 2;
      // Puts the bar's top at the bottom edge of the centered image.
      this.y = (BaseCanvas.screenHeight - this.image.getHeight()) / 2 + this.image.getHeight();
    }
    BaseCanvas.delay(100L);
  }

  /**
   * total is the step count, so it sets how many update calls reach 100%.
   */
  public ProgressBar(BaseCanvas screen, int total) {
    this.screen = screen;
    this.total = total;
    // Creating a bar resets the owning screen's state to 0.
    this.screen.state = 0;
  }
}
