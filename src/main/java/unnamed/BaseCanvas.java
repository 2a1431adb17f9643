package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Base of every screen, and the static framework around them. GameScreen is the one LCDUI
 * canvas: it paints hud, instance and dialog and hands keys to instance. The screens run on one
 * logic thread started by setScreen: loop() returns the next screen, null ends the MIDlet. A
 * screen run through show() is nested: its null return goes back to the caller.
 */
public abstract class BaseCanvas {
    /**
     * Only this layer's paint is used; its loop returns null at once.
     */
    public static MIDlet midlet;
    public static Display display;
    public static Displayable displayable;
    public static volatile BaseCanvas instance;
    /** Top layer, painted after the screen: the soft-key labels. */
    public static BaseCanvas dialog;
    public static Font font;
    public static Font defaultFont;
    public static int screenWidth;
    public static int screenHeight;
    /** Raw code of the last key pressed. */
    public static volatile int lastKey;
    /** Game action of the last key pressed (1 up, 2 left, 5 right, 6 down, 8 fire). */
    public static volatile int gameAction;
    /** No pointer events are taken, so this stays 0. */
    public static int lastPointer;
    public static int nextState;

    /** Clear colour of the screen; -1 skips the clear. */
    public int bgColor;
    /** Painted under this screen; a shown dialog's owner. */
    public BaseCanvas hud;
    public int state;
    /** The soft-key labels when this screen was made; show() gives them back when it closes. */
    private final String callerLeft = leftLabel;
    private final String callerRight = rightLabel;

    /** App state: 0 not started or destroyed, 1 running, 2 paused. */
    private static int appState;
    private static Thread thread;
    private static final Random random = new Random();
    private static final Object keyLock = new Object();
    /** A press waits here until the next delay() ends; the screen then sees it until the delay after. */
    private static int pendingKey;
    private static int pendingAction;
    /** What the last delay() showed; a key a screen sets itself after that is kept one more delay. */
    private static int shownKey;
    private static int shownAction;
    private static String leftLabel = "";
    private static String rightLabel = "";

    static {
        dialog = new BaseCanvas() {
            public BaseCanvas loop() {
                return null;
            }

            // The labels sit beside the 14-pixel corner boxes the screens draw.
            public void paint(Graphics g) {
                resetClip(g);
                setColor(g, 0xFFFFFF);
                g.drawString(leftLabel, 16, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(rightLabel, screenWidth - 16, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
        };
    }

    public abstract BaseCanvas loop() throws Exception;

    public abstract void paint(Graphics g);

    /** Called when the app state changes. */
    public void onUpdate() {
    }

    /** Called when the screen size changes. */
    public void refreshView() {
    }

    /**
     * Keys come from the UI thread. They wait under keyLock until the logic thread's next delay()
     * shows them, and a second press before then replaces the first.
     */
    public void handleKeyPressed(int keyCode, int action) {
        synchronized (keyLock) {
            pendingKey = keyCode;
            pendingAction = action;
        }
    }

    /** A press is seen once, however long it is held. */
    public void handleKeyReleased() {
    }

    /**
     * Runs from the MIDlet's constructor, so the canvas, its size and the fonts are ready before
     * GameScreen2's static block reads them.
     */
    public static void setMidlet(MIDlet m) {
        midlet = m;
        display = Display.getDisplay(m);
        displayable = new GameScreen();
        screenWidth = displayable.getWidth();
        screenHeight = displayable.getHeight();
        defaultFont = Font.getDefaultFont();
        font = defaultFont;
    }

    /** Shows the canvas with screen s and starts the logic thread; does not block. */
    public static void setScreen(BaseCanvas s) {
        // Set before the thread check, so a call while the thread runs only swaps the current
        // screen. No second thread starts, and the running loop's next return overwrites it.
        instance = s;
        display.setCurrent(displayable);
        appState = 1;
        if (thread != null && thread.isAlive()) {
            return;
        }
        thread = new Thread() {
            public void run() {
                try {
                    // Each loop's return becomes the current screen; null ends the run.
                    for (BaseCanvas next = instance.loop(); next != null; next = instance.loop()) {
                        instance = next;
                    }
                } catch (Throwable e) {
                    log(e.toString());
                    e.printStackTrace();
                }
                // State 0 is set first, so isReady() is false and onUpdate runs before the MIDlet
                // goes.
                setState(0);
                midlet.notifyDestroyed();
            }
        };
        thread.start();
    }

    public static int getState() {
        return appState;
    }

    public static void setState(int s) {
        appState = s;
        if (instance != null) {
            instance.onUpdate();
        }
    }

    /** False once the app is destroyed. */
    public static boolean isReady() {
        return appState != 0;
    }

    public static void onResize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        if (instance != null) {
            instance.refreshView();
        }
    }

    public static Displayable getDisplay() {
        return display.getCurrent();
    }

    /** Runs s's loop on the logic thread, blocking, then gives the screen back. */
    public static void show(BaseCanvas s) throws Exception {
        // prev is restored in finally, so a dialog that throws or is destroyed still hands the
        // screen back.
        BaseCanvas prev = instance;
        instance = s;
        try {
            s.loop();
        } finally {
            instance = prev;
            // The labels go back to what they were when s was constructed, not when show was
            // called.
            setSoftKeys(s.callerLeft, s.callerRight);
            // Drops the key that closed s, so the caller does not act on it too.
            clearKeys();
            refresh();
        }
    }

    /**
     * Repaints, then sleeps, and holds while the app is paused. The press seen since the last delay
     * is dropped, and a new press shown.
     */
    public static void delay(long ms) {
        synchronized (keyLock) {
            // A key the screen set itself differs from shownKey and survives this delay; a key the
            // last delay showed is dropped. Example: a press shown by delay N is dropped by delay
            // N+1.
            if (lastKey == shownKey) {
                lastKey = 0;
            }
            if (gameAction == shownAction) {
                gameAction = 0;
            }
        }
        refresh();
        try {
            Thread.sleep(ms);
            while (appState == 2) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
        }
        // Only the logic thread is unwound; other callers return normally.
        if (appState == 0 && Thread.currentThread() == thread) {
            throw new Error("destroyed");
        }
        synchronized (keyLock) {
            // With no new press, lastKey keeps what it has: 0, or a value the screen set.
            if (pendingKey != 0 || pendingAction != 0) {
                lastKey = pendingKey;
                gameAction = pendingAction;
                pendingKey = 0;
                pendingAction = 0;
            }
            shownKey = lastKey;
            shownAction = gameAction;
        }
    }

    public static void refresh() {
        if (displayable != null) {
            ((Canvas) displayable).repaint();
            ((Canvas) displayable).serviceRepaints();
        }
    }

    public static void clearKeys() {
        synchronized (keyLock) {
            lastKey = 0;
            gameAction = 0;
            pendingKey = 0;
            pendingAction = 0;
        }
    }

    /** Sets the soft-key labels; returns the left soft key's code (the right one is -7). */
    public static int setSoftKeys(String left, String right) {
        leftLabel = left;
        rightLabel = right;
        return -6;
    }

    /** Blocking message box; it needs the logic thread, elsewhere the text is only logged. */
    public static void showMessage(String text) {
        if (Thread.currentThread() != thread) {
            log(text);
            return;
        }
        try {
            GameScreen2.showDialog(0, text, 26, 26, instance);
        } catch (Exception e) {
            log(e.toString());
        }
    }

    public static void log(String s) {
        System.out.println(s);
    }

    public static void setColor(Graphics g, int color) {
        g.setColor(color);
    }

    public static void drawString(Graphics g, String s, int x, int y) {
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawImage(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Nine-piece box from frames base..base+8, row by row: corners fixed, edges and centre tiled.
     * The last tile of a run is aligned to the run's end, so nothing is drawn outside the box.
     */
    public static void drawSpriteBox(Graphics g, SpriteSheet s, int base, int x, int y, int w, int h) {
        // Column bounds are the left corner, the tiled middle and the right corner. Example:
        // 8-pixel frames with x 0 and w 30 give 0, 8, 22, 30.
        int[] xs = { x, x + s.getWidth(base), x + w - s.getWidth(base + 2), x + w };
        int[] ys = { y, y + s.getHeight(base), y + h - s.getHeight(base + 6), y + h };
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                int i = base + r * 3 + c;
                int fw = s.getWidth(i);
                int fh = s.getHeight(i);
                // Frame sizes must be above 0, or the run never ends.
                for (int ty = ys[r]; ty < ys[r + 1]; ty += fh) {
                    for (int tx = xs[c]; tx < xs[c + 1]; tx += fw) {
                        // The last tile is pulled back: in the 8..22 run, tiles go at 8 and 14 and
                        // overlap by 2.
                        s.paint(g, i, Math.min(tx, xs[c + 1] - fw), Math.min(ty, ys[r + 1] - fh));
                    }
                }
            }
        }
    }

    public static Font getFont() {
        return font;
    }

    public static int stringWidth(Font f, String s) {
        return f.stringWidth(s);
    }

    /** true: line pitch (height with spacing); false: glyph height (to the baseline). */
    public static int fontHeight(boolean lineSpacing) {
        return lineSpacing ? font.getHeight() : font.getBaselinePosition();
    }

    /** Splits at '*' and wraps each piece at width pixels in the current font. */
    public static String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        String[] pieces = split(text, '*');
        for (int i = 0; i < pieces.length; i++) {
            String p = pieces[i];
            int start = 0;
            // end starts two characters in, so every line holds at least one character, even a
            // character wider than width. Breaks fall between any characters, not at spaces.
            // Example: with three characters fitting, "abcdefg" gives "abc", "def", "g".
            for (int end = start + 2; end <= p.length(); end++) {
                if (font.substringWidth(p, start, end - start) > width) {
                    lines.addElement(p.substring(start, end - 1));
                    start = end - 1;
                }
            }
            // An empty piece, as from "**", still gives an empty line.
            lines.addElement(p.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static String[] split(String s, char c) {
        Vector parts = new Vector();
        int start = 0;
        // Empty pieces are kept: n separators give n+1 pieces, and "a*" gives "a" and "".
        for (int i = s.indexOf(c); i >= 0; i = s.indexOf(c, start)) {
            parts.addElement(s.substring(start, i));
            start = i + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static int getWidth() {
        return screenWidth;
    }

    public static int getHeight() {
        return screenHeight;
    }

    /** A random number from lo to hi, both included. */
    public static int randomInt(int lo, int hi) {
        // hi below lo makes nextInt throw IllegalArgumentException; hi equal to lo gives lo.
        return lo + random.nextInt(hi - lo + 1);
    }

    public static void shuffle(int[] a) {
        // Fisher-Yates: j may equal i, which keeps every order equally likely.
        for (int i = a.length - 1; i > 0; i--) {
            int j = randomInt(0, i);
            int t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }
}
