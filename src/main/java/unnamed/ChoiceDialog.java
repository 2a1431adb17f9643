/*
 * Shows a centered, boxed text message that is wrapped into lines, with its background drawn once
 * into an off-screen image. setSize must run before loop or paint, because it builds that image
 * and works out the origin, text area, wrapped lines and visible line count that painting and
 * scrolling read. loop polls gameAction every 200 ms: UP and DOWN move the scroll offset, LEFT and
 * RIGHT set selected, and FIRE ends the loop so the caller can read selected. Painting draws the
 * box, then the scroll indicators when the text overflows, then the visible lines, and in layout 1
 * a two-option row.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boxed text dialog with optional scroll indicators and, in layout 1, a yes/no row. loop blocks
 * until FIRE is pressed.
 */
public final class ChoiceDialog extends BaseCanvas {

  private String text;
  private String[] lines;
  private int originX,
              originY,
              width,
              height,
              textX,
              textY,
              lineWidth,
              areaHeight,
              visibleLines;
  private int layout;
  public int selected = OPTION_YES;
  private int align,
              valign,
              scroll = 0;
  private int running = RUNNING;
  private Image buffer;
  private SpriteSheet sprites;
  private SpriteSheet icon;
  private int tick;

  static final int LAYOUT_DUALDECISION = 1;

  static final int RUNNING = 1,
                   EXIT = 0;
  static final int OPTION_YES = 0,
                   OPTION_NO = 1;

  private ChoiceDialog(int dialogLayout, int textAlignment, int verticalAlignment, String text) {
    this.layout = dialogLayout;
    this.align = textAlignment;
    this.valign = verticalAlignment;
    this.text = text;
  }

  public ChoiceDialog(int dialogLayout, int textAlignment, int verticalAlignment, String text, SpriteSheet iconSprite, SpriteSheet backgroundSprite) {
    this(dialogLayout, textAlignment, verticalAlignment, text);
    this.icon = iconSprite;
    this.sprites = backgroundSprite;
  }

  private String[] wrapText(String text) {
    return BaseCanvas.wrapText(text, lineWidth);
  }

  public final void setSize(int dialogWidth, int dialogHeight) throws Exception {
    buffer = createBuffer(dialogWidth, dialogHeight);
    this.width = dialogWidth;
    this.height = dialogHeight;
    this.originX = (BaseCanvas.getWidth() - this.width) / 2;
    this.originY = (BaseCanvas.getHeight() - this.height) / 2;
    this.textX = this.originX + (this.align == 2 ? 0 : 6);
    this.textY = this.originY;
    // The icon's height is kept free on the right for the indicator column, so width 120, align 0
    // and icon height 8 give lineWidth 100.
    this.lineWidth = this.width - (this.align == 2 ? 0 : 12) - (this.icon != null ? this.icon.getHeight(0) : 0);
    if(this.layout == 0) {
      this.areaHeight = this.height - (this.valign == 2 ? 0 : 12);
    } else if(this.layout == LAYOUT_DUALDECISION) {
      // Two font heights plus 12 pixels are kept for the option row, so height 80 and font height
      // 16 give areaHeight 36 and visibleLines 2.
      this.areaHeight = this.height - 2 * BaseCanvas.fontHeight(true) - 12;
    }
    this.lines = wrapText(text);
    // A single line never scrolls, so the indicator column is given back for centering, after the
    // text has already been wrapped to the narrower width.
    if(icon != null && lines.length == 1) {
      this.lineWidth += this.icon.getHeight(0);
    }
    this.visibleLines = areaHeight / BaseCanvas.fontHeight(true);
    textY += (this.valign == 2 ? 0 : 6);
  }

  @Override
  public final BaseCanvas loop() throws Exception {
    BaseCanvas.refresh();
    while(this.running == RUNNING) {
      this.tick++;
      // gameAction is inherited state that is read once per pass, so whatever value it holds
      // repeats every 200 ms.
      switch (gameAction) {
        case Canvas.UP:
          this.scroll -= 1;
          if(this.scroll < 0) {
            this.scroll = 0;
          }
          break;
        case Canvas.FIRE:
          this.running = EXIT;
          break;
        case Canvas.DOWN:
          this.scroll += 1;
          // The step is undone if the window would pass the last line, so 5 lines with 2 visible
          // cap scroll at 3, and text shorter than the window keeps scroll at 0.
          if(this.scroll + this.visibleLines > this.lines.length) {
            this.scroll -= 1;
          }
          break;
        case Canvas.RIGHT:
          this.selected = OPTION_NO;
          break;
        case Canvas.LEFT:
          this.selected = OPTION_YES;
      }
      BaseCanvas.refresh();
      BaseCanvas.delay(200L);
    }
    // Returns no next screen, so the caller reads selected after it returns.
    return null;
  }

  public final void paint(Graphics graphics) {
    paintContent(graphics);
  }

  private void paintContent(Graphics graphics) {
    BaseCanvas.drawImage(graphics, buffer, this.originX, this.originY);
    // Indicators are drawn only when the text holds more lines than fit, and each one switches
    // frame on every fourth tick.
    if(this.icon != null && lines.length > this.visibleLines) {
      if(this.scroll == 0) {
        // At the top, only the lower indicator is drawn; at the end, only the upper one; in
        // between, both.
        this.icon.paint(graphics, (tick % 4) == 0 ? 2 : 3, this.textX + this.lineWidth,this.textY + this.areaHeight - this.icon.getHeight(0));
      } else if(this.scroll <= 0 || this.scroll + this.visibleLines >= lines.length) {
        this.icon.paint(graphics, (tick % 4) == 0 ? 0 : 1, this.textX + this.lineWidth, this.textY);
      } else {
        this.icon.paint(graphics, (tick % 4) == 0 ? 0 : 1, this.textX + this.lineWidth, this.textY);
        this.icon.paint(graphics, (tick % 4) == 0 ? 2 : 3, this.textX + this.lineWidth,this.textY + this.areaHeight - this.icon.getHeight(0));
      }
    }
    paintLines(graphics);
    if(this.layout == LAYOUT_DUALDECISION) {
      paintChoices(graphics);
    }
  }

  private void paintLines(Graphics graphics) {
    BaseCanvas.setColor(graphics, 16777215);
    // A lone line is centered both ways in the text area whatever align is.
    if(lines.length == 1) {
      BaseCanvas.drawString(graphics, lines[0], 
        this.textX + (this.lineWidth - BaseCanvas.stringWidth(BaseCanvas.getFont(), lines[0])) / 2,
        this.textY + (this.areaHeight - BaseCanvas.fontHeight(false)) / 2);
      return;
    }
    // Only the window from scroll to scroll + visibleLines - 1 is drawn, and indexes past the last
    // line are skipped; align 1 draws flush left, and any other value centers within lineWidth.
    for(int i = scroll;i < visibleLines + scroll; i++) {
      if(i < lines.length) {
        BaseCanvas.drawString(graphics, lines[i], 
         this.textX + (this.align == 1 ? 0 : (this.lineWidth - BaseCanvas.stringWidth(BaseCanvas.getFont(), lines[i])) / 2),
         this.textY + BaseCanvas.fontHeight(true) * (i - this.scroll));
      }
    }
  }

  private void paintChoices(Graphics graphics) {
    // The selected option and the other one take different colors, and both sit two font heights
    // above the box bottom.
    BaseCanvas.setColor(graphics, this.selected == OPTION_YES ? 16711680 : 12632256);
    BaseCanvas.drawString(graphics, "是", 
      this.originX + 20, 
      this.originY + this.height - BaseCanvas.fontHeight(false) * 2);
    BaseCanvas.setColor(graphics, this.selected == OPTION_NO ? 16711680 : 12632256);
    BaseCanvas.drawString(graphics, "否", 
      this.originX + this.width - 20 - BaseCanvas.stringWidth(BaseCanvas.getFont(), "否"), 
      this.originY + this.height - BaseCanvas.fontHeight(false) * 2);
  }

  private Image createBuffer(int bufferWidth, int bufferHeight) throws Exception {
    Image boxImage = Image.createImage(bufferWidth, bufferHeight);
    Graphics boxGraphics = boxImage.getGraphics();
    BaseCanvas.drawSpriteBox(boxGraphics, this.sprites, 0, 0, 0, bufferWidth, bufferHeight);
    // corner pieces 9..12: top-left, top-right, bottom-left, bottom-right
    this.sprites.paint(boxGraphics, 9, 0, 0);
    this.sprites.paint(boxGraphics, 10, bufferWidth - this.sprites.getWidth(10), 0);
    this.sprites.paint(boxGraphics, 11, 0, bufferHeight - this.sprites.getHeight(11));
    this.sprites.paint(boxGraphics, 12, bufferWidth - this.sprites.getWidth(12), bufferHeight - this.sprites.getHeight(12));
    return boxImage;
  }
}
