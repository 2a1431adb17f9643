/*
 * Acts as the full-screen canvas that passes drawing, key input, visibility changes and resizes on
 * to static state in BaseCanvas. Each paint can fill the background, then draws the HUD, then
 * BaseCanvas.instance, then any dialog on top. Key events set game-action bits before being passed
 * on.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas {
    public int heldKeys;
    public int releasedKeys;

    public final void paint(Graphics graphics) {
        // Any exception thrown while painting is swallowed, so a failed frame is skipped rather
        // than stopping the canvas.
        try {
            // A bgColor of -1 means no fill; the filled rectangle reaches 2 px past every edge of
            // the display.
            if (BaseCanvas.instance.bgColor != -1) {
                graphics.setClip(-2, -2, BaseCanvas.displayable.getWidth() + 4, BaseCanvas.displayable.getHeight() + 4);
                graphics.setColor(BaseCanvas.instance.bgColor);
                graphics.fillRect(-2, -2, BaseCanvas.displayable.getWidth() + 4,
                        BaseCanvas.displayable.getHeight() + 4);
            }
            graphics.setFont(BaseCanvas.font);
            if (null != BaseCanvas.instance.hud) {
                BaseCanvas.instance.hud.paint(graphics);
            }
            BaseCanvas.instance.paint(graphics);
            if (BaseCanvas.dialog != null) {
                BaseCanvas.dialog.paint(graphics);
            }
        } catch (Exception e) {
        }
    }

    public final void keyPressed(int keyCode) {
        int gameAction;
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception e) {
            // Keys with no game action, or whose lookup throws, fall back to action 0, which sets
            // bit 0.
            gameAction = 0;
        }
        // Bits accumulate here: Canvas.UP (1) sets bit value 2, and nothing in this class clears
        // the mask.
        heldKeys |= 1 << gameAction;
        BaseCanvas.instance.handleKeyPressed(keyCode, gameAction);
    }

    public final void keyReleased(int keyCode) {
        int gameAction;
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception e) {
            gameAction = 0;
        }
        releasedKeys |= 1 << gameAction;
        BaseCanvas.instance.handleKeyReleased();
    }

    public final void hideNotify() {
        // Reacts only when this canvas is the one currently shown.
        if (BaseCanvas.getDisplay() == this) {
            BaseCanvas.setState(2);
        }
    }

    public final void showNotify() {
        BaseCanvas.setState(1);
    }

    public final void sizeChanged(int width, int height) {
        BaseCanvas.onResize(width, height);
    }

    public GameScreen() {
        // Passing false keeps keyPressed and keyReleased events coming to this canvas.
        super(false);
        setFullScreenMode(true);
    }
}
