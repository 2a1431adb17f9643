package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The menu screens, drawn in the menu frame that loadStage(1) loads. mode 3 is the title shown
 * after loading, 1 the main menu where the game mode is chosen, 2 the menu opened during a hand,
 * 4 the help topics, 5 the settings and 6 the campaign's level choice. The mode is also the scene
 * type of drawStageScene, so help and settings get their own headers.
 * Row ids: 0 free play, 1 campaign, 2 PK, 3 help, 4 settings, 5 leave the game, 6..11 help
 * topics 0..5, 12 back to the hand, 13 leave the battle, 14..16 music, vibration and special
 * moves, 17 volume, 18..20 campaign levels 0..2.
 */
public final class Hand extends BaseCanvas {
    /**
     * While false the in-hand menu (mode 2) closes. BattleCanvas sets it before showing the menu.
     */
    public static boolean menuOpen;
    /**
     * Id of the row chosen in the in-hand menu: 12 goes back to the hand, 13 leaves the battle.
     */
    public static int selected;
    private int mode;
    private ScrollMenu menu;
    private int tick = 0;
    private boolean volumeView = false;

    public Hand(int m) throws Exception {
        // Loaded once and kept for every later menu.
        if (GameScreen2.splashImage == null) {
            GameScreen2.splashImage = ImageLoader.loadImage("bg");
        }
        if (m == 3) {
            // savedVolume keeps the volume level 0..5 in the settings record.
            GameScreen2.volumeLevel = GameScreen2.savedVolume;
            // setVolume takes 0..100: level 3 gives 60.
            SpriteSet.setVolume(GameScreen2.volumeLevel * 20);
        }
        setMode(m);
        tick = 0;
    }

    public final int getSelection() {
        return selected;
    }

    /**
     * Builds the rows of mode m. tick starts at 20, where the frame is in place, so only the rows
     * slide in.
     */
    private void setMode(int m) throws Exception {
        mode = m;
        tick = 20;
        switch (mode) {
            case 1:
                menu = new ScrollMenu(new String[][] {{"自由模式"}, {"天下模式"}, {"PK模式"}, {"遊戲說明"}, {"設定"}, {"離開遊戲"}},
                    new int[][] {{0}, {1}, {2}, {3}, {4}, {5}}, GameScreen2.frameSprites[0], 0);
                break;
            case 2:
                menu = new ScrollMenu(new String[][] {{"繼續遊戲"}, {"離開牌局"}}, new int[][] {{12}, {13}},
                    GameScreen2.frameSprites[0], 0);
                break;
            case 4:
                menu = new ScrollMenu(new String[][] {{"天下模式說明"}, {"自由模式說明"}, {"PK模式說明"}, {"遊戲規則"}, {"操作說明"}, {"關於遊戲"}},
                    new int[][] {{6}, {7}, {8}, {9}, {10}, {11}}, GameScreen2.frameSprites[0], 0);
                break;
            case 5:
                // The current value of each row is listed first, so it is the one shown.
                menu = new ScrollMenu(new String[][] {toggle("背景音樂", GameScreen2.musicOn), toggle("震動", GameScreen2.vibrationOn),
                    toggle("必殺技", GameScreen2.specialMovesOn), {"音量設定"}},
                    new int[][] {toggleIds(14, GameScreen2.musicOn), toggleIds(15, GameScreen2.vibrationOn),
                    toggleIds(16, GameScreen2.specialMovesOn), {17}}, GameScreen2.frameSprites[0], 1);
                break;
            case 6:
                menu = new ScrollMenu(new String[][] {{"初級戰局"}, {"中級戰局"}, {"高級戰局"}}, new int[][] {{18}, {19}, {20}},
                    GameScreen2.frameSprites[0], 0);
                break;
            default:
                break;
        }
        if (mode == 3) {
            setSoftKeys("", "");
        } else {
            // Mode 1 has no back; loop() ignores its right soft key.
            setSoftKeys("確定", mode == 1 ? "" : "返回");
        }
    }

    private static String[] toggle(String name, boolean on) {
        return on ? new String[] {name, "開", "關"} : new String[] {name, "關", "開"};
    }

    /**
     * The ids follow the labels of toggle(): value id 1 always goes with "開" and 0 with "關", in
     * either order. applySettings reads these ids.
     */
    private static int[] toggleIds(int id, boolean on) {
        return on ? new int[] {id, 1, 0} : new int[] {id, 0, 1};
    }

    public final void paint(Graphics g) {
        if (GameScreen2.loadingScreen != null) {
            GameScreen2.loadingScreen.paint(g);
            return;
        }
        int x = GameScreen2.frameOffsetX;
        int y = GameScreen2.frameOffsetY;
        GameScreen2.drawSplash(g, x, y);
        if (mode == 3) {
            // The title drops in from 120 pixels above, 24 pixels a frame.
            GameScreen2.drawBorder(g, x, y);
            // Tick 0 draws the title 5 steps up and tick 4 one step up; from tick 5 on it is in
            // place.
            GameScreen2.drawTitle(g, x, y, tick < 5 ? 5 - tick : 0);
            GameScreen2.drawFooter(g, x, y);
            return;
        }
        GameScreen2.drawStageScene(g, mode, x, y, tick);
        GameScreen2.drawBorder(g, x, y);
        if (volumeView) {
            GameScreen2.drawVolumeSlider(g, x, y);
        } else {
            // The rows get the frames since they started moving: 0 right after setMode, and -20
            // when the title hands over at tick 0.
            menu.paint(g, x + (GameScreen2.frameWidth - menu.itemWidth) / 2, y + 84, tick - 20);
        }
    }

    /**
     * Returns the next screen: BattleScreen when a game starts, null to end the MIDlet (leave the
     * game) or, in mode 2, to go back to the hand once a row is chosen.
     */
    public final BaseCanvas loop() throws Exception {
        clearKeys();
        // Only mode 2 leaves by closing, and if menuOpen is already false this returns null at
        // once. Other modes leave only by a return.
        while (mode != 2 || menuOpen) {
            delay(100L);
            tick++;
            int key = lastKey;
            int action = gameAction;
            // Idle ticks still advance tick, so the animations keep running without input.
            if (key == 0 && action == 0) {
                continue;
            }
            // The press is handled once; presses queued meanwhile are dropped too.
            clearKeys();
            if (mode == 3) {
                // Any key leaves the title; the frame then plays its intro from frame 0.
                setMode(1);
                tick = 0;
            } else if (volumeView) {
                // The volume stays within 0..5.
                if (action == Canvas.LEFT && GameScreen2.volumeLevel > 0) {
                    GameScreen2.volumeLevel--;
                } else if (action == Canvas.RIGHT && GameScreen2.volumeLevel < 5) {
                    GameScreen2.volumeLevel++;
                } else if (key == GameScreen2.leftSoftKey || key == GameScreen2.rightSoftKey || action == Canvas.FIRE) {
                    volumeView = false;
                    GameScreen2.savedVolume = GameScreen2.volumeLevel;
                    GameScreen2.persistSettings(true);
                }
                // Applied after every key in the slider, handled or not.
                SpriteSet.setVolume(GameScreen2.volumeLevel * 20);
            } else if (key == GameScreen2.rightSoftKey) {
                if (mode == 2) {
                    selected = 12;
                    menuOpen = false;
                } else if (mode != 1) {
                    setMode(1);
                }
            } else if (key == GameScreen2.leftSoftKey || action == Canvas.FIRE) {
                int id = menu.getCurrent().id;
                switch (id) {
                    case 0:
                    case 2:
                        return startGame(id, 0);
                    case 1:
                        setMode(6);
                        break;
                    case 3:
                        setMode(4);
                        break;
                    case 4:
                        setMode(5);
                        break;
                    case 5:
                        return null;
                    case 12:
                    case 13:
                        selected = id;
                        menuOpen = false;
                        break;
                    case 14:
                    case 15:
                    case 16:
                        // Toggle rows have two values, so FIRE flips them.
                        menu.getCurrent().nextValue();
                        applySettings();
                        break;
                    case 17:
                        volumeView = true;
                        break;
                    case 18:
                    case 19:
                    case 20:
                        // Campaign rows 18..20 become levels 0..2.
                        return startGame(1, id - 18);
                    default:
                        // Ids 6..11 become help topics 0..5, run nested until the help screen
                        // returns.
                        show(new HelpScreen(id - 6));
                        clearKeys();
                        break;
                }
            } else {
                menu.handleCommand(action);
                if (mode == 5 && (action == Canvas.LEFT || action == Canvas.RIGHT)) {
                    applySettings();
                }
            }
        }
        return null;
    }

    private void applySettings() {
        // Rows 0..2 are read by position, so the order of mode 5's rows must match. Value id 1
        // means on.
        GameScreen2.musicOn = menu.getItem(0).getValue() == 1;
        GameScreen2.vibrationOn = menu.getItem(1).getValue() == 1;
        GameScreen2.specialMovesOn = menu.getItem(2).getValue() == 1;
        SpriteSet.setSoundOn(GameScreen2.musicOn);
        // Every change is saved at once.
        GameScreen2.persistSettings(true);
    }

    /**
     * Sets up a match in game mode gameMode (0 free play, 1 campaign, 2 PK) and opens the unit
     * selection. A campaign plays the level's number of hands (cfgData column 2); every unit starts
     * with the opponents' troops (column 1), the player's seat with column 0, with empty power
     * gauges. Outside PK the opponents have gauges and special moves.
     */
    private static BaseCanvas startGame(int gameMode, int level) throws Exception {
        GameScreen2.gameMode = gameMode;
        GameScreen2.selectedLevel = level;
        // Only a campaign counts hands; other modes get 0.
        GameScreen2.handsLeft = gameMode == 1 ? GameScreen2.cfgData[level][2] : 0;
        GameScreen2.opponentSpecials = gameMode != 2;
        if (gameMode == 1) {
            // Outside a campaign, troops and gauges keep their previous values.
            for (int i = 0; i < 6; i++) {
                GameScreen2.unitTroops[i] = GameScreen2.cfgData[level][1];
                GameScreen2.unitGauges[i] = 0;
            }
            for (int i = 0; i < 4; i++) {
                GameScreen2.seatTroops[i] = GameScreen2.cfgData[level][i == 0 ? 0 : 1];
            }
        }
        BattleScreen.resetState();
        // the unit selection shows all six units, as BattleCanvas loads them before going back to it
        BattleCanvas.loadCharacterSprites(GameScreen2.seatUnits, 3, null);
        GameScreen2.loadStage(2);
        return new BattleScreen();
    }
}
