package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * End-of-match screen, shown through show() after loadStage(5). While a match runs, BattleCanvas
 * and BattleScreen record its outcome in the statics; the screen shows it until a key is pressed.
 * mode is 1 for free play and 0 for the campaign.
 */
public final class Settings extends BaseCanvas {
    /**
     * The player won the match: setSound at a campaign's end, setMusic in free play.
     */
    private static boolean won = false;
    /**
     * An outcome was recorded for this match. reset() and setActive(false) clear it when a match
     * starts.
     */
    private static boolean decided = false;
    /**
     * The match is a campaign whose hands go into the record (save(true) at each hand). Only then
     * is a campaign outcome shown; in the trial nothing records one.
     */
    private static boolean saved = false;
    private int mode;
    private boolean keep;

    /**
     * keep: whether the record stays once the screen closes. Otherwise it is cleared then.
     */
    public Settings(int mode, boolean keep) {
        this.mode = mode;
        this.keep = keep;
    }

    public static void reset() {
        won = false;
        decided = false;
    }

    public static void save(boolean b) {
        saved = b;
    }

    /**
     * Campaign outcome: true won, false lost.
     */
    public static void setSound(boolean b) {
        won = b;
        decided = true;
    }

    /**
     * Free play: true when the player won the match. BattleCanvas sets it when the match ends.
     */
    public static void setMusic(boolean b) {
        won = b;
        decided = true;
    }

    public static void setActive(boolean b) {
        decided = b;
    }

    /**
     * The top bar carries the mode's title (frame 14 of rkw for free play, 15 for the campaign),
     * then the name plate of the player's unit and the outcome. A campaign shows nothing when no
     * outcome was recorded.
     */
    public final void paint(Graphics g) {
        int x = GameScreen2.centerXOffset;
        int y = GameScreen2.centerYOffset;
        BattleScreen.drawBackground(g, mode == 1 ? 1 : 2);
        BattleCanvas.characterSprites[6].paint(g, GameScreen2.ratings[0], x + (240 - BattleCanvas.characterSprites[6].getWidth(0)) / 2, y + 84);
        String text = "";
        if (mode == 1 || (saved && decided)) {
            text = decided && won ? "勝利" : "落敗";
        }
        GameScreen2.drawOutlinedText(g, text, x + (240 - stringWidth(getFont(), text)) / 2, y + 126, 0x454545, 0xFFFFFF);
        GameScreen2.drawFrame(g);
    }

    public final BaseCanvas loop() throws Exception {
        setSoftKeys("確定", "");
        clearKeys();
        while (lastKey == 0) {
            delay(100L);
        }
        clearKeys();
        if (!keep) {
            reset();
            saved = false;
        }
        return null;
    }
}
