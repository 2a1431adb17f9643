package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * End-of-match screen, shown through show() after loadStage(5). While a match runs, BattleCanvas
 * and BattleScreen record its outcome in the statics; the screen shows it until a key is pressed.
 * mode is 1 for free play and 0 for the campaign.
 */
public final class Settings extends BaseCanvas {
    /**
     * The player won the match: setCampaignWon at a campaign's end, setFreePlayWon in free play.
     */
    private static boolean won = false;
    /**
     * An outcome was recorded for this match. reset() and setDecided(false) clear it when a match
     * starts.
     */
    private static boolean decided = false;
    /**
     * The match is a campaign whose hands go into the record (setRecording(true) at each hand). Only then
     * is a campaign outcome shown; in the trial nothing records one.
     */
    private static boolean recording = false;
    /**
     * 1 shows an outcome always; any other value shows one only when recording and decided are
     * both set.
     */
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

    public static void setRecording(boolean b) {
        recording = b;
    }

    /**
     * Campaign outcome: true won, false lost.
     */
    public static void setCampaignWon(boolean b) {
        won = b;
        decided = true;
    }

    /**
     * Free play: true when the player won the match. BattleCanvas sets it when the match ends.
     */
    public static void setFreePlayWon(boolean b) {
        won = b;
        decided = true;
    }

    public static void setDecided(boolean b) {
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
        BattleScreen.drawTopBar(g, mode == 1 ? 1 : 2);
        // Centred in the 240-pixel layout: half of the width the plate leaves free, added to the
        // screen's x offset.
        BattleCanvas.characterSprites[6].paint(g, GameScreen2.seatUnits[0], x + (240 - BattleCanvas.characterSprites[6].getWidth(0)) / 2, y + 84);
        String text = "";
        // In mode 1 an undecided match shows as lost, since won counts only together with decided.
        if (mode == 1 || (recording && decided)) {
            text = decided && won ? "勝利" : "落敗";
        }
        GameScreen2.drawOutlinedText(g, text, x + (240 - stringWidth(getFont(), text)) / 2, y + 126, 0x454545, 0xFFFFFF);
        GameScreen2.drawFrame(g);
    }

    public final BaseCanvas loop() throws Exception {
        setSoftKeys("確定", "");
        // Clears keys first so a key still held from the previous screen does not close this one
        // at once.
        clearKeys();
        // Polls every 100 ms; any key ends the wait.
        while (lastKey == 0) {
            delay(100L);
        }
        clearKeys();
        // Without keep, won, decided and recording are all cleared, so the next match starts with
        // no outcome shown.
        if (!keep) {
            reset();
            recording = false;
        }
        return null;
    }
}
