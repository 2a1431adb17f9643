/*
 * Runs the game's startup loading screen and holds the static state and drawing helpers that other
 * screens share. loop() loads the frame sprite sheets behind a progress bar, checks authorization,
 * reads the saved settings and loads the battle assets. It then sizes the frame layout and returns
 * a Hand canvas as the next screen. The frame sheets live in frameSprites: loadAllSprites and
 * loadSpriteAt fill its slots, using tileMapCache so tile maps are reused, and unloadSprite,
 * releaseResources and loadStage empty or swap them. initSizes and every frame draw helper read
 * frameSprites, so those sheets must be loaded before any of them run.
 */
package unnamed;

import au.Authorize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends BaseCanvas {
    /**
     * The frame rectangle, the column tile counts and the two corner offsets below are computed by
     * initSizes from the screen size and the piece sizes in frameSprites[2].
     */
    public static int frameOffsetX;
    public static int frameOffsetY;
    public static int frameWidth;
    public static int frameHeight;
    public static int leftColumnTiles;
    public static int rightColumnTiles;
    public static int topRightOffset;
    public static int bottomLeftOffset;
    /**
     * Parallel to sheetNames; a null slot means that sheet is not loaded. By their use in this
     * class, slot 2 holds the frame pieces, 3 the header, 4 the logo, 5 the title, 1 the footer, 6
     * the border box, 7 the volume slider, and 0 and 8 go to every dialog.
     */
    public static SpriteSheet[] frameSprites;
    public static Image splashImage;
    /**
     * Maps a tileMapNames key to its loaded TileMap, so a sheet can be rebuilt without loading its
     * map again; clearCache and evictCache remove entries.
     */
    public static Hashtable tileMapCache = new Hashtable();
    /**
     * drawVolumeSlider fills the first volumeLevel of its five bars; at 0 it also paints frame 1
     * over the slider icon.
     */
    public static int volumeLevel = 0;
    public static ProgressBar loadingBar;
    public static boolean soundEnabled;
    public static boolean authorized;
    /**
     * Offset that centers a 240-pixel square play area on the screen; for example, a height of 320
     * gives 40. It goes negative on screens smaller than 240, and recalcLayout recomputes both
     * offsets.
     */
    public static int centerYOffset = (BaseCanvas.screenHeight - 240) / 2;
    public static int centerXOffset = (BaseCanvas.screenWidth - 240) / 2;
    public static int midX   = BaseCanvas.screenWidth / 2 - 7;
    public static int midY   = BaseCanvas.screenHeight / 2 - 10;
    /**
     * Key code returned by setSoftKeys in loop; rightSoftKey is derived from it.
     */
    public static int leftSoftKey;
    public static int rightSoftKey;
    public static int cursorX;
    public static int cursorY;
    public static int stageIndex;
    /**
     * Set to true on load when no saved flag was found, at which point the cursor is also reset to
     * (5, 5).
     */
    public static boolean progressSaved;
    public static boolean musicOn;
    public static boolean vibrationOn;
    public static int savedVolume;
    public static int maxLevel;
    public static int gameMode;
    /**
     * The same array object is handed out by getHiScores, so writes through the returned reference
     * change this field.
     */
    public static int[] hiScores;
    public static BattleCanvas loaderCanvas;
    public static ProgressScreen loadingScreen;
    private Image titleImg;
    public static int[] unitTroops;
    public static boolean[] unitPicked;
    public static int[] unitGauges;
    public static boolean[] specialMoveReady;
    public static boolean specialMovesOn;
    /**
     * Four seats, each holding a unit index; drawItemSlots shows them in the order 1, 2, 3, 0.
     */
    public static int[] seatUnits;
    public static boolean matchInProgress;
    public static int score;
    public static final int[] scoreThresholds;
    public static final int[] defaultProfiles;
    public static final int[][] cfgData;
    public static int[] seatTroops;
    public static int handsLeft;
    public static int defeatedCount;
    public static final int[][] levelProfiles;
    public static int selectedLevel;
    public static int currentLevel;
    public static boolean opponentSpecials;
    /**
     * Six outer groups, each a list of short arrays of varying length.
     */
    public static final short[][][] specialMoveRules;
    /**
     * Nine rows; the first column equals the row index 0 to 8 and the other five columns are 0 or
     * 1 flags, with row 8 having every flag set.
     */
    public static final int[][] ruleProfiles;
    public static final short[][] badgePositions;
    public static final short[][] tileNameFrames;
    /**
     * Each stage list holds indices into BattleCanvas.sprites and the AssetTable name and rect
     * tables; loadStage loads the listed sprites, and each list's length sets the step count of
     * the stage's progress screen.
     */
    public static final int[] stage2Sprites;
    public static final int[] stage3Sprites;
    public static final int[] stage7Sprites;
    public static final int[] stage4Sprites;
    public static final int[] stage5Sprites;
    private static final String[] tileMapNames;
    private static final String[] sheetNames;
    static {
        // These defaults stay in effect until persistSettings(false) finds saved data in record 0
        // and overwrites the persisted fields.
        musicOn = false;
        vibrationOn = true;
        savedVolume = 5;
        maxLevel = 6;
        gameMode = 0;
        hiScores = new int[3];
        unitTroops = new int[6];
        unitPicked = new boolean[6];
        unitGauges = new int[] {
            0, 0, 0, 0, 0, 0
        };
        specialMoveReady = new boolean[6];
        specialMovesOn = true;
        seatUnits = new int[4];
        matchInProgress = false;
        score = 0;
        scoreThresholds = new int[] {
            500, 100, 10000
        };
        defaultProfiles = new int[] {
            7, 7, 7, 7, 7, 7
        };
        cfgData = new int[][] {
            {
                2500, 1500, 10, 4
            }
            , {
                2500, 2500, 12, 5
            }
            , {
                2500, 3000, 16, 6
            }
        };
        seatTroops = new int[4];
        handsLeft = 0;
        defeatedCount = 3;
        levelProfiles = new int[][] {
            {
                0, 5, 0, 5, 7, 0
            }
            , {
                5, 7, 5, 7, 7, 5
            }
            , {
                7, 7, 7, 7, 7, 7
            }
        };
        selectedLevel = 0;
        // persistSettings raises a loaded value of 0 to 1, so the level read back is never 0.
        currentLevel = 1;
        opponentSpecials = false;
        specialMoveRules = new short[][][] {
            {
                {1}, {2}, {3}
            }
            , {
                {1, 4}, {2, 4}, {3, 4}, {5}
            }
            , {
                {3, 6}, {6, 7, 8}
            }
            , {
                {3, 6, 9}, {6, 7, 8, 9}
            }
            , {
                {10}, {6, 7}, {8}
            }
            , {
                {3}, {6, 7}, {8}
            }
        };
        ruleProfiles = new int[][] {
            {
                0, 0, 0, 1, 1, 1
            }
            , {
                1, 0, 0, 1, 1, 0
            }
            , {
                2, 0, 0, 1, 0, 1
            }
            , {
                3, 0, 0, 1, 0, 0
            }
            , {
                4, 0, 0, 0, 1, 1
            }
            , {
                5, 0, 0, 0, 1, 0
            }
            , {
                6, 0, 0, 0, 0, 1
            }
            , {
                7, 0, 0, 0, 0, 0
            }
            , {
                8, 1, 1, 1, 1, 1
            }
        };
        badgePositions = new short[][] {
            {
                84, 162
            }
            , {
                168, 102
            }
            , {
                84, 78
            }
            , {
                0, 102
            }
        };
        tileNameFrames = new short[][] {
            {
                4, 15
            }
            , {
                5, 15
            }
            , {
                6, 15
            }
            , {
                7, 15
            }
            , {
                8, 15
            }
            , {
                9, 15
            }
            , {
                10, 15
            }
            , {
                11, 15
            }
            , {
                12, 15
            }
            , {
                35, 35
            }
            , {
                4, 13
            }
            , {
                5, 13
            }
            , {
                6, 13
            }
            , {
                7, 13
            }
            , {
                8, 13
            }
            , {
                9, 13
            }
            , {
                10, 13
            }
            , {
                11, 13
            }
            , {
                12, 13
            }
            , {
                32, 32
            }
            , {
                4, 14
            }
            , {
                5, 14
            }
            , {
                6, 14
            }
            , {
                7, 14
            }
            , {
                8, 14
            }
            , {
                9, 14
            }
            , {
                10, 14
            }
            , {
                11, 14
            }
            , {
                12, 14
            }
            , {
                32, 32
            }
            , {
                22, 26
            }
            , {
                23, 26
            }
            , {
                24, 26
            }
            , {
                25, 26
            }
            , {
                16, 17
            }
            , {
                20, 21
            }
            , {
                18, 19
            }
            , {
                0, 1
            }
            , {
                2, 3
            }
            , {
                32, 32
            }
            , {
                29, 32
            }
            , {
                30, 32
            }
            , {
                3, 32
            }
            , {
                32, 32
            }
            , {
                31, 32
            }
            , {
                27, 28
            }
            , {
                32, 32
            }
            , {
                32, 32
            }
            , {
                32, 32
            }
            , {
                32, 32
            }
        };
        stage2Sprites = new int[] {
            13, 10, 17, 18, 23, 24
        };
        stage3Sprites = new int[] {
            2, 3, 4, 1, 5, 6, 8, 9, 12, 15, 16, 19, 20, 21, 22, 18, 10, 25,
            28, 14, 11
        };
        stage7Sprites = new int[] {
            27, 2, 6, 10, 13, 15, 16, 7, 28
        };
        stage4Sprites = new int[] {
            2, 10, 25, 15, 13, 26
        };
        stage5Sprites = new int[] {
            2, 24, 10, 17, 29, 3
        };
        // tileMapNames and sheetNames must stay parallel and the same length. frameSprites is sized from
        // sheetNames.
        tileMapNames = new String[] {
            "gtui", "gtti1", "gtmu2", "gtmu1", "gtlg2", "gtlg1", "gtfi2",
            "gtsn", "gtfi1"
        };
        sheetNames = new String[] {
            "gaui", "gati1", "gamu2", "gamu1", "galg2", "galg1", "gafi2",
            "gasn", "gafi1"
        };
    }

    /**
     * When titleImg is set, only it is drawn, centered on the screen, and the bar is skipped. For
     * example, a 200x100 image on a 240x320 screen lands at (20, 110).
     */
    public final void paint(Graphics g) {
        if (titleImg != null) {
            BaseCanvas.drawImage(g, titleImg, (BaseCanvas.screenWidth
                                               - titleImg.getWidth())
                                              / 2, (BaseCanvas.screenHeight
                                               - titleImg.getHeight())
                                              / 2);
            return;
        }
        if (loadingBar != null) {
            loadingBar.paint(g);
        }
    }

    /**
     * Steps run in a fixed order: frame sheets first, then settings, then battle assets, then
     * layout. The method returns null when the canvas is not ready after loading; otherwise it
     * returns a new Hand(3).
     */
    public final BaseCanvas loop() throws Exception {
        soundEnabled = SpriteSet.isSoundOn();
        loaderCanvas = new BattleCanvas();
        ImageLoader.setTimeout(650);
        loadingBar = new ProgressBar(this, 120);
        // The key passed here is also tileMapNames[5].
        loadingBar.load("gtlg1", "\u904a\u6232\u521d\u59cb\u5316...");
        loadAllSprites(loadingBar);
        // authorized is true only when Authorize.authorize() returns exactly 1.
        authorized = Authorize.authorize() == 1;
        // On this early return, settings are not read and no sound or soft-key setup happens.
        if (!BaseCanvas.isReady()) {
            return null;
        }
        // Settings are read before the sound calls below so that the saved musicOn value is the
        // one applied.
        persistSettings(false);
        SpriteSet.setSoundOn(musicOn);
        // The playback volume is set to 100 no matter what savedVolume holds.
        SpriteSet.setVolume(100);
        leftSoftKey = setSoftKeys("", "");
        // rightSoftKey is always the other of the two key codes -6 and -7.
        rightSoftKey = leftSoftKey == -6 ? -7 : -6;
        // The battle sprites, sounds and stage strings are loaded in sequence, and all three
        // report to the same progress bar.
        loaderCanvas.initSprites();
        loaderCanvas.loadSounds(loadingBar);
        loaderCanvas.loadStageStrings(loadingBar);
        ImageLoader.fillProgress("strc", loadingBar);
        // Dropping the bar means paint draws nothing further for this screen.
        loadingBar = null;
        // initSizes needs frameSprites[2], which loadAllSprites loaded above.
        initSizes();
        return new Hand(3);
    }

    public final void refreshView() {
        recalcLayout();
    }

    /**
     * Java division truncates toward zero, so a 175-pixel width gives (175 - 240) / 2 = -32, which
     * places the play area partly off screen.
     */
    public static void recalcLayout() {
        centerXOffset = (BaseCanvas.screenWidth - 240) / 2;
        centerYOffset = (BaseCanvas.screenHeight - 240) / 2;
    }

    /**
     * The fixed count 6 matches the length of specialMoveReady.
     */
    public static void clearSpecialMoveReady() {
        for (int i = 0; i < 6; ++i) {
            specialMoveReady[i] = false;
        }
    }

    /**
     * pos 0 puts the box at the bottom left (x = 1); any other value puts it 14 pixels in from the
     * right edge. y is always 14 pixels above the bottom. Type selects the glyph, and any type
     * other than 0 to 3 draws the box with no glyph.
     */
    public static void drawSoftKeyBox(Graphics g,
                                    int type,
                                    int pos,
                                    int outlineColor,
                                    int fillColor) {
        int x;
        if (pos == 0) {
            x = 1;
        } else {
            x = BaseCanvas.getWidth() - 12 - 2;
        }

        int y = BaseCanvas.getHeight() - 12 - 2;
        // Layering: a 13x13 black square, then a 12x12 fill over its top-left, then a 15x15
        // outline one pixel outside it.
        BaseCanvas.setColor(g, 0);
        g.fillRect(x, y, 13, 13);
        BaseCanvas.setColor(g, fillColor);
        g.fillRect(x, y, 12, 12);
        BaseCanvas.setColor(g, outlineColor);
        g.drawRect(x - 1, y - 1, 14, 14);

        // Type 0 is a downward triangle with corners at (3,3), (9,3) and (6,9) relative to the
        // box.
        if (type == 0) {
            g.fillTriangle(x + 3, y + 3, x + 6 + 3, y + 3, x + 6,
                           y + 6 + 3);
        } else if (type == 1) {
            g.fillTriangle(x, y + 3, x + 6, y, x + 6, y + 6);
            g.drawLine(x + 3, y + 6 + 3, x + 6 + 3, y + 6 + 3);
            g.drawLine(x + 6 + 3, y + 6 + 3, x + 6 + 3, y + 3);
            g.drawLine(x + 6, y + 3, x + 6 + 3, y + 3);
        } else if (type == 2) {
            g.drawLine(x + 3, y + 3, x + 6 + 3, y + 6 + 3);
            g.drawLine(x + 3, y + 6 + 3, x + 6 + 3, y + 3);
        } else if (type == 3) {
            g.drawArc(x + 1, y + 1, 10, 10, 0, 360);
            g.drawArc(x + 3 + 1, y + 3 + 1, 4, 4, 0, 360);
        }
    }

    public static void drawOutlinedText(Graphics g,
                                        String text,
                                        int x,
                                        int y,
                                        int outlineColor,
                                        int fillColor) {
        BaseCanvas.setColor(g, outlineColor);

        // Steps k from 0 to 8 over a 3x3 grid: k % 3 is the column and k / 3 the row, each shifted
        // by -1. For example, k = 0 draws at (x-1, y-1) and k = 5 at (x+1, y). k = 4 is the center
        // and is skipped.
        for (int k = 0; k < 9; ++k) {
            if (k != 4) {
                BaseCanvas.drawString(g, text, x - 1 + k % 3, y - 1 + k / 3);
            }
        }

        for (int k = -1; k < 2; ++k) {
            for (int l = -1; l < 2; ++l) {
                if (k != 0 || l != 0) {
                    BaseCanvas.drawString(g, text, x + k, y + k);
                }
            }
        }

        // The fill color is drawn last so it sits on top of every outline copy.
        BaseCanvas.setColor(g, fillColor);
        BaseCanvas.drawString(g, text, x, y);
    }

    /**
     * Makes up to three attempts and returns as soon as the slot is filled. Any Throwable from
     * SpriteSheet.fromData, including running out of memory, is caught and followed by a
     * collection before the next try. After three failures the slot stays null and the method
     * returns normally.
     */
    public static void loadSprite(SpriteSheet[] holder,
                                  int index,
                                  String key,
                                  short[][] frameData,
                                  ProgressBar progress) throws Exception {
        for (int k = 0; k < 3; ++k) {
            if (holder[index] != null) {
                return;
            }

            System.gc();

            try {
                holder[index] = SpriteSheet.fromData(key, frameData,
                                                     progress);
            } catch (Throwable throwable) {
                System.gc();
            }
        }
    }

    /**
     * Index -1 empties every frame sheet slot, every cached tile map and BattleCanvas.sprites
     * slots 0 to 29, so that array must hold at least 30 entries. Any other index clears only that
     * BattleCanvas.sprites slot and leaves frameSprites alone.
     */
    public static void releaseResources(int index) throws Exception {
        if (index == -1) {
            unloadSprite(-1);

            for (int k = 0; k < 30; ++k) {
                if (BattleCanvas.sprites[k] != null) {
                    BattleCanvas.sprites[k] = null;
                }
            }

            System.gc();
        } else {
            BattleCanvas.sprites[index] = null;
            System.gc();
        }
    }

    /**
     * stage must be 0 to 7, because loadingCounts is indexed by it before anything is released;
     * stages 0 and 6 get a count of zero.
     */
    public static void loadStage(int stage) throws Exception {
        int[] loadingCounts = {
            0, sheetNames.length, stage2Sprites.length, stage3Sprites.length,
            stage4Sprites.length, stage5Sprites.length, 0, stage7Sprites.length
        };
        loadingScreen = new ProgressScreen(loaderCanvas,
                                        loadingCounts[stage],
                                        "loading...");
        // Everything is freed before loading, so each stage starts from an empty sprite set. Only
        // the frame sheets that a case reloads are available afterwards.
        releaseResources(-1);
        unloadSprite(-1);

        // Java matches case labels by value, so stage 7 reaches its own case even though default
        // comes before it. Stages 0, 6 and anything else load nothing.
        switch (stage) {
        case 1:
            loadAllSprites(loadingScreen);
            break;

        case 2:
            for (int k = 0; k < stage2Sprites.length; ++k) {
                loadSprite(BattleCanvas.sprites,
                           stage2Sprites[k],
                           AssetTable.spriteNames[stage2Sprites[k]],
                           AssetTable.spriteRects[stage2Sprites[k]],
                           loadingScreen);
            }

            // Every loading stage except 1 restores frameSprites[8], which createDialog needs,
            // without advancing the progress screen. Stage 1 restores all frame sheets instead.
            loadSpriteAt(8, null);
            // Stages 2, 5 and 7 also load characterSprites[6].
            loadSprite(BattleCanvas.characterSprites, 6, AssetTable.npcNames[6],
                       AssetTable.npcRects[6], loadingScreen);
            break;

        case 3:
            for (int k = 0; k < stage3Sprites.length; ++k) {
                loadSprite(BattleCanvas.sprites,
                           stage3Sprites[k],
                           AssetTable.spriteNames[stage3Sprites[k]],
                           AssetTable.spriteRects[stage3Sprites[k]],
                           loadingScreen);
            }

            loadSpriteAt(8, null);
            break;

        case 4:
            for (int k = 0; k < stage4Sprites.length; ++k) {
                loadSprite(BattleCanvas.sprites,
                           stage4Sprites[k],
                           AssetTable.spriteNames[stage4Sprites[k]],
                           AssetTable.spriteRects[stage4Sprites[k]],
                           loadingScreen);
            }

            loadSpriteAt(8, null);
            break;

        case 5:
            for (int k = 0; k < stage5Sprites.length; ++k) {
                loadSprite(BattleCanvas.sprites,
                           stage5Sprites[k],
                           AssetTable.spriteNames[stage5Sprites[k]],
                           AssetTable.spriteRects[stage5Sprites[k]],
                           loadingScreen);
            }

            loadSprite(BattleCanvas.characterSprites, 6, AssetTable.npcNames[6],
                       AssetTable.npcRects[6], loadingScreen);
            loadSpriteAt(8, null);
            break;

        case 6:
        default:
            break;

        case 7:
            for (int k = 0; k < stage7Sprites.length; ++k) {
                loadSprite(BattleCanvas.sprites,
                           stage7Sprites[k],
                           AssetTable.spriteNames[stage7Sprites[k]],
                           AssetTable.spriteRects[stage7Sprites[k]],
                           loadingScreen);
            }

            loadSprite(BattleCanvas.characterSprites, 6, AssetTable.npcNames[6],
                       AssetTable.npcRects[6], loadingScreen);
            loadSpriteAt(8, null);
        }

        // The pause keeps the finished progress screen visible before it is dropped.
        BaseCanvas.delay(500L);
        loadingScreen = null;
    }

    /**
     * Record 0 holds a leading flag and then the fields in a fixed order, and the read branch must
     * use the same order and types. Any exception is logged with labels[6]; whatever was read
     * before the failure stays applied.
     */
    public static void persistSettings(boolean save) {
        if (save) {
            DataOutputStream out = null;

            try {
                out = ImageLoader.openOutput(0);
                // The leading flag is always written as true, so a later load sets
                // GameStats.hasData and reads every field.
                out.writeBoolean(true);
                out.writeBoolean(musicOn);
                out.writeBoolean(vibrationOn);
                out.writeInt(savedVolume);
                out.writeBoolean(specialMovesOn);
                out.writeBoolean(GameStats.tutorialSeen);
                out.writeInt(currentLevel);
                out.writeInt(defeatedCount);
                out.writeBoolean(progressSaved);
                out.writeInt(cursorX);
                out.writeInt(cursorY);
            } catch (Exception throwable) {
                BaseCanvas.log(BattleCanvas.labels[6]);
            } finally {
                try {
                    out.close();
                } catch (Exception throwable) {}
            }
        } else {
            DataInputStream in = null;

            try {
                in = ImageLoader.openInput(0);
                GameStats.hasData = in.readBoolean();

                // When the flag is false, the persisted fields keep their current values.
                if (GameStats.hasData) {
                    musicOn = in.readBoolean();
                    vibrationOn = in.readBoolean();
                    savedVolume = in.readInt();
                    specialMovesOn = in.readBoolean();
                    GameStats.tutorialSeen = in.readBoolean();
                    currentLevel = in.readInt();
                    defeatedCount = in.readInt();
                    progressSaved = in.readBoolean();
                    cursorX = in.readInt();
                    cursorY = in.readInt();
                }

                if (currentLevel == 0) {
                    ++currentLevel;
                }

                // Changes made here reach storage only on a later save.
                if (!progressSaved) {
                    progressSaved = true;
                    cursorX = cursorY = 5;
                }
            } catch (Exception throwable) {
                BaseCanvas.log(BattleCanvas.labels[6]);
            } finally {
                try {
                    in.close();
                } catch (Exception throwable) {}
            }
        }
    }

    /**
     * Six rows, 60 pixels apart, starting 60 above the play area. The first and last rows get no
     * icon (-1). The middle rows show the units of seats 1, 2, 3 and then 0. Rows 0 to 3 use
     * pattern 3 and rows 4 and 5 use pattern 4.
     */
    public static void drawItemSlots(Graphics g) {
        int[] slotUnits = {
            -1, seatUnits[1], seatUnits[2], seatUnits[3], seatUnits[0], -1
        };

        // For example, slot 0 is drawn at centerYOffset - 60 and slot 5 at centerYOffset + 240,
        // all with the row starting 12 pixels left of centerXOffset.
        for (int slot = 0; slot < 6; ++slot) {
            int pattern = slot < 4 ? 3 : 4;
            drawSlotRow(g, centerXOffset - 12, centerYOffset - 60 + slot * 60,
                        pattern, slotUnits[slot]);
        }
    }

    /**
     * An invalid pattern only logs the message and skips the background tiles; the unit icon and
     * border are still drawn.
     */
    private static void drawSlotRow(Graphics g,
                                    int xOffset,
                                    int yOffset,
                                    int pattern,
                                    int unit) {
        if (pattern != 3 && pattern != 4) {
            BaseCanvas.log("draw_info_circumscribe set error");
        } else {
            // Twenty tiles 12 pixels apart cover 240 pixels starting at centerXOffset.
            for (int k = 0; k < 20; ++k) {
                BattleCanvas.sprites[25].paint(g,
                                               pattern,
                                               centerXOffset + k
                                               * 12,
                                               yOffset);
            }
        }

        // Only units 0..5 are drawn. A negative or larger value shows an empty row.
        if (unit >= 0 && unit <= 5) {
            BattleCanvas.characterSprites[unit].paint(g, 5,
                                                      centerXOffset
                                                      + 6, yOffset + 6);
        }

        // The border spans 264 pixels from xOffset. With the xOffset that drawItemSlots passes,
        // this reaches 12 pixels past each side of the 240-pixel band.
        drawSpriteRow(g, BattleCanvas.sprites[25], 0, xOffset,
                         yOffset, 264);
    }

    /**
     * Six tiles 48 pixels apart cover 288 pixels. Each pattern picks frames of sprites[15] and
     * vertical offsets, and values outside 0 to 3 draw nothing.
     */
    public static void drawRowPattern(Graphics g,
                                      int patternIndex,
                                      int x,
                                      int y) {
        if (patternIndex == 0) {
            for (int k = 0; k < 6; ++k) {
                BattleCanvas.sprites[15].paint(g, 0, x + k * 48, y);
            }
        } else if (patternIndex == 1) {
            for (int k = 0; k < 6; ++k) {
                BattleCanvas.sprites[15].paint(g, 1, x + k * 48,
                                               y + 6);
                BattleCanvas.sprites[15].paint(g, 2, x + k * 48,
                                               y + 30);
            }
        } else if (patternIndex == 2) {
            for (int k = 0; k < 6; ++k) {
                BattleCanvas.sprites[15].paint(g, 3, x + k * 48,
                                               y + 18);
                BattleCanvas.sprites[15].paint(g, 4, x + k * 48,
                                               y + 30);
            }
        } else if (patternIndex == 3) {
            for (int k = 0; k < 6; ++k) {
                BattleCanvas.sprites[15].paint(g, 3, x + k * 48,
                                               y + 24);
            }
        }
    }

    /**
     * Frame baseIndex is the left cap, baseIndex+1 the repeated middle and baseIndex+2 the right
     * cap. midW must be nonzero or the division throws.
     */
    public static void drawSpriteRow(Graphics g,
                                        SpriteSheet sheet,
                                        int baseIndex,
                                        int x,
                                        int y,
                                        int length) {
        int midW = sheet.getWidth(baseIndex + 1);
        int leftW = sheet.getWidth(baseIndex);
        int rightW = sheet.getWidth(baseIndex + 2);
        int midCount = (length - leftW - rightW) / midW;

        // The count rounds up so the middle tiles reach the right cap. For example, a length of
        // 264 with 12-pixel caps and a 36-pixel middle gives 240 / 36 = 6 remainder 24, so 7 tiles
        // are drawn.
        if ((length - leftW - rightW) % midW != 0) {
            ++midCount;
        }

        sheet.paint(g, baseIndex, x, y);

        for (int k = 0; k < midCount; ++k) {
            sheet.paint(g, baseIndex + 1,
                        x + leftW + k * midW, y);
        }

        // The right cap is painted last at the exact end, so it covers any overshoot from the
        // rounded-up middle; in the example, the seventh tile runs 12 pixels into the cap's area.
        sheet.paint(g, baseIndex + 2, x + length - rightW, y);
    }

    public static void drawBar(Graphics g,
                               int barLength,
                               int markerCount,
                               int x,
                               int y) {
        // The bar is 6 * (barLength + 7) pixels long; for example, a barLength of 10 gives 102.
        // Markers use frame 8, starting 36 pixels in and spaced 6 apart, 6 pixels below y.
        drawSpriteRow(g, BattleCanvas.sprites[18], 0, x, y,
                         6 * (barLength + 7));

        for (int k = 0; k < markerCount; ++k) {
            BattleCanvas.sprites[18].paint(
                g, 8,
                x + 6 * (6 + k),
                y + 6);
        }
    }

    /**
     * The clip is reset so the full bands paint. Black bands are drawn around the play area:
     * 360x60 above and below it, and 60x288 on each side starting 24 above centerYOffset.
     */
    public static void drawFrame(Graphics g) {
        BaseCanvas.resetClip(g);
        g.setColor(0);
        g.fillRect(centerXOffset - 72, centerYOffset - 72, 60 * 6, 60);
        g.fillRect(centerXOffset - 60, centerYOffset + 252, 60 * 6, 60);
        g.fillRect(centerXOffset - 72, centerYOffset - 24, 60, 12 * 24);
        g.fillRect(centerXOffset + 252, centerYOffset - 24, 60, 12 * 24);
    }

    public static int getGameMode() {
        return gameMode;
    }

    public static int[] getHiScores() {
        return hiScores;
    }

    /**
     * Passes 1 for both alignment arguments and returns createDialog's result.
     */
    public static int showDialog(int layout,
                                 String message,
                                 int widthCells,
                                 int heightCells,
                                 BaseCanvas parentCanvas)
    throws Exception {
        return createDialog(layout,
                            1,
                            1,
                            message,
                            widthCells,
                            heightCells,
                            parentCanvas);
    }

    /**
     * Sizes are given in 6-pixel units. For example, widthCells 20 gives a 120-pixel-wide dialog.
     * The dialog is pushed before its selection is read.
     */
    private static int createDialog(int layout,
                                    int align,
                                    int valign,
                                    String message,
                                    int widthCells,
                                    int heightCells,
                                    BaseCanvas parentCanvas)
    throws Exception {
        ChoiceDialog choiceDialog = new ChoiceDialog(layout,
                                               align,
                                               valign,
                                               message,
                                               frameSprites[0],
                                               frameSprites[8]);

        if (parentCanvas != null) {
            // The parent becomes the dialog's hud only when one is given; otherwise hud keeps the
            // dialog's own value.
            choiceDialog.hud = parentCanvas;
        }

        choiceDialog.setSize(widthCells * 6, heightCells * 6);
        BaseCanvas.show(choiceDialog);
        // only the yes/no dialog (layout 1) reports its selection; others return -1
        return layout == ChoiceDialog.LAYOUT_DUALDECISION ? choiceDialog.selected : -1;
    }

    private static void initSizes() {
        // Integer division first drops the remainder, so the size is a multiple of 24 no larger
        // than the screen.
        frameWidth = BaseCanvas.getWidth() / 24 * 24;

        frameHeight = BaseCanvas.getHeight() / 24 * 24;

        // Width is clamped to 240 to 264 and height to 240 to 312. For example, a 240x320 screen
        // gives 240x312, and a 176x208 screen gives 240x240 with offsets of -32 and -16.
        if (frameWidth > 264) {
            frameWidth = 264;
        } else if (frameWidth < 240) {
            frameWidth = 240;
        }

        if (frameHeight > 312) {
            frameHeight = 312;
        } else if (frameHeight < 240) {
            frameHeight = 240;
        }

        frameOffsetX = (BaseCanvas.getWidth() - frameWidth) / 2;
        frameOffsetY = (BaseCanvas.getHeight() - frameHeight) / 2;
        // The height left after pieces 0 and 1, divided by the height of piece 2 and truncated, is
        // the number of piece-2 tiles that drawLeftColumn stacks.
        leftColumnTiles = (frameHeight - (frameSprites[2].getHeight(0)
                  + frameSprites[2].getHeight(1))) / frameSprites[2]
                      .getHeight(2);
        // The width left after 54 pixels and pieces 3 to 5, divided by the width of piece 6, is
        // the number of piece-6 tiles that drawRightColumn lays in a row.
        rightColumnTiles = (frameWidth
             - (54 + frameSprites[2].getWidth(3)
                + frameSprites[2].getWidth(4)
                + frameSprites[2].getWidth(5))) / frameSprites[2]
                    .getWidth(6);
        // These offsets shift the top-right and bottom-left pieces as the frame grows past the
        // 240-pixel and 252-pixel baselines; they are negative when the frame is smaller than
        // those sums.
        topRightOffset = frameWidth - (240 + frameSprites[2].getWidth(15));
        bottomLeftOffset = frameHeight - (252 + frameSprites[2].getHeight(11));
    }

    /**
     * frame is an animation step. Each piece slides in by a fixed step per frame and then stays at
     * (x, y) from a threshold frame on.
     */
    public static void drawStageScene(Graphics g,
                                      int type,
                                      int x,
                                      int y,
                                      int frame) {
        // The logo moves 12 pixels per frame, from y - 48 at frame 0 to y - 12 at frame 3, and is
        // fixed at y from frame 4.
        if (frame < 4) {
            drawLogo(g, x, y - 48 + frame * 2 * 6);
        } else {
            drawLogo(g, x, y);

            // The left column and header rise 24 pixels per frame, from y + 240 at frame 4 to y +
            // 24 at frame 13, and settle at frame 14.
            if (frame < 14) {
                drawLeftColumn(g,
                               x,
                               y + 240
                               - (frame - 4) * 4 * 6);
                drawHeader(g, type, x, y + 240 - (frame - 4) * 4 * 6);
            } else {
                drawLeftColumn(g, x, y);
                drawHeader(g, type, x, y);
            }

            // The right column slides left 18 pixels per frame, from x + 144 at frame 4 to x + 18
            // at frame 11.
            if (frame < 12) {
                drawRightColumn(g,
                                x + 144 - (frame - 4)
                                * 3 * 6,
                                y);
            } else {
                drawRightColumn(g, x, y);
            }

            // At frame 4 the bottom-left piece is at y + 36 + 252 = y + 288; it moves up 18 pixels
            // per frame to y + 18 at frame 19.
            if (frame < 20) {
                drawBottomLeft(g,
                               x,
                               y + 36 - (frame - 18)
                               * 3 * 6);
            } else {
                drawBottomLeft(g, x, y);
            }

            // The top-right piece starts at x + 252 at frame 4 and moves left 18 pixels per frame
            // to x + 18 at frame 17.
            if (frame < 18) {
                drawTopRight(g,
                             x - (frame - 18) * 3 * 6, y);
            } else {
                drawTopRight(g, x, y);
            }

            // With (frame-18)*12 the corner starts at x-144 at frame 4 and
            // reaches x-12 at frame 15, then snaps to x.
            if (frame < 16) {
                drawCorner(g,
                           x + 24 + (frame - 18) * 2 * 6,
                           y + 24
                           + (frame - 18) * 2 * 6);
            } else {
                drawCorner(g, x, y);
            }
        }
    }

    /**
     * Type 4 selects frame 1, type 5 selects frame 2, and every other type selects frame 0. Below
     * it, ten tiles of frame 3 are drawn every 12 pixels from y + 120.
     */
    private static void drawHeader(Graphics g,
                                   int type,
                                   int x,
                                   int y) {
        int frameType = 0;

        switch (type) {
        case 1:
            frameType = 0;
            break;

        case 2:
        case 3:
        default:
            break;

        case 4:
            frameType = 1;
            break;

        case 5:
            frameType = 2;
        }

        frameSprites[3].paint(g, frameType, x + 6, y + 42);

        for (int k = 0; k < 10; ++k) {
            frameSprites[3].paint(g, 3, x + 6, y + 120 + k * 2 * 6);
        }
    }

    private static void drawRightColumn(Graphics g,
                                        int x,
                                        int y) {
        // Pieces 3, 4 and 5 sit at x + 54, 78 and 90; the piece-6 tiles follow from x + 108 every
        // 12 pixels.
        frameSprites[2].paint(g, 3, x + 54, y);
        frameSprites[2].paint(g, 4, x + 54 + 24, y);
        frameSprites[2].paint(g, 5, x + 54 + 24 + 12, y);

        for (int k = 0; k < rightColumnTiles; ++k) {
            frameSprites[2].paint(g, 6, x + 108 + k * 2 * 6, y);
        }
    }

    private static void drawLeftColumn(Graphics g,
                                       int x,
                                       int y) {
        // Piece 0 at y + 6 and piece 1 at y + 30 head the column; the piece-2 tiles follow from y
        // + 54 every 12 pixels.
        frameSprites[2].paint(g, 0, x, y + 6);
        frameSprites[2].paint(g, 1, x, y + 30);

        for (int k = 0; k < leftColumnTiles; ++k) {
            frameSprites[2].paint(g, 2, x, y + 54 + k * 2 * 6);
        }
    }

    private static void drawTopRight(Graphics g,
                                     int x,
                                     int y) {
        // From x + topRightOffset: piece 12 at 102, nine piece-13 tiles from 126 to 222, piece 14
        // at 228 and piece 15 at 240.
        frameSprites[2].paint(g, 12, x + topRightOffset + 102, y);

        for (int k = 0; k < 9; ++k) {
            frameSprites[2].paint(g, 13, x + topRightOffset + 102 + 24 + k * 2 * 6, y);
        }

        frameSprites[2].paint(g, 14, x + topRightOffset + 192 + 36, y);
        frameSprites[2].paint(g, 15, x + topRightOffset + 192 + 36 + 12, y);
    }

    private static void drawBottomLeft(Graphics g,
                                       int x,
                                       int y) {
        // From y + bottomLeftOffset: pieces 7 and 8 at 72 and 96, nine piece-9 tiles from 108 to
        // 204, piece 10 at 216, and three piece-11 tiles from 228 to 252.
        frameSprites[2].paint(g, 7, x, y + bottomLeftOffset + 72);
        frameSprites[2].paint(g, 8, x, y + bottomLeftOffset + 72 + 24);

        for (int k = 0; k < 9; ++k) {
            frameSprites[2].paint(g, 9, x, y + bottomLeftOffset + 120 - 12 + k * 2 * 6);
        }

        frameSprites[2].paint(g, 10, x, y + bottomLeftOffset + 216);

        for (int k = 0; k < 3; ++k) {
            frameSprites[2].paint(g, 11, x, y + bottomLeftOffset + 240 - 12 + k * 2 * 6);
        }
    }

    private static void drawCorner(Graphics g,
                                   int x,
                                   int y) {
        frameSprites[2].paint(g, 16, x, y);
        frameSprites[2].paint(g, 17, x, y + 24 - 6);
        frameSprites[2].paint(g, 18, x, y + 24 - 6 + 12);
        frameSprites[2].paint(g, 19, x + 24, y);
        frameSprites[2].paint(g, 20, x + 24 + 12, y);
    }

    public static void drawVolumeSlider(Graphics g, int x, int y) {
        // The slider is the icon plus a 4-pixel gap, five bars 6 pixels apart and a 4-pixel
        // margin, centered in the frame; the caption sits one font height above it.
        int sliderW = frameSprites[7].getWidth(0) + 4 + 5 * 6 + 4;
        int sliderH = frameSprites[7].getHeight(0);
        int sliderX = (frameWidth - sliderW) / 2;
        int sliderY = (frameHeight - sliderH) / 2;
        drawOutlinedText(g, "\u97f3\u91cf\u8a2d\u5b9a",
                 x + (frameWidth - BaseCanvas.stringWidth(BaseCanvas.getFont(),
                                               "\u97f3\u91cf\u8a2d\u5b9a")) / 2,
                 y + sliderY - BaseCanvas.fontHeight(true),
                 0x454545,
                 0xffffff);
        frameSprites[7].paint(g, 0, x + sliderX, y + sliderY);

        if (volumeLevel == 0) {
            frameSprites[7].paint(g, 1, x + sliderX, y + sliderY);
        }

        // Bar k is 4 pixels wide and 9 + 2k pixels tall, so heights run from 9 to 17. Its top is
        // at 13 + 2k above the icon's bottom, so every bar ends 4 pixels above that line and
        // taller bars grow upward.
        for (int k = 0; k < 5; ++k) {
            if (k < volumeLevel) {
                BaseCanvas.setColor(g, 0xf66f04);
            } else {
                BaseCanvas.setColor(g, 0x545351);
            }
            g.fillRect(x + sliderX + frameSprites[7].getWidth(0) + 4 + k * 6, y
                       + sliderY + frameSprites[7].getHeight(0)
                       - 13
                       - k * 2, 4, 8 + 1 + k * 2);
        }
    }

    public static void drawSplash(Graphics g, int x, int y) {
        // The whole screen is cleared to black before the splash, which must be loaded, is
        // centered within the frame at (x, y).
        BaseCanvas.setColor(g, 0);
        g.fillRect(0, 0, BaseCanvas.getWidth(),
                   BaseCanvas.getHeight());

        BaseCanvas.drawImage(g, splashImage,
                             x
                             + (frameWidth - splashImage.getWidth()) / 2, y
                             + (frameHeight - splashImage.getHeight())
                             / 2);
    }

    public static void drawTitle(Graphics g, int x, int y, int offset) {
        // Centered horizontally; each unit of offset lifts the title 24 pixels, so an offset of 1
        // puts it at y - 6.
        frameSprites[5].paint(g, 0, x + (frameWidth - frameSprites[5].getWidth(0)) / 2, y + 18
                   - offset * 4 * 6);
    }

    public static void drawLogo(Graphics g, int x, int y) {
        frameSprites[4].paint(g, 0, x + 18, y + 12);
    }

    public static void drawFooter(Graphics g, int x, int y) {
        // Centered horizontally, with its bottom edge 12 pixels above the frame's bottom.
        frameSprites[1].paint(g, 0, x + (frameWidth - frameSprites[1].getWidth(0)) / 2, y
                   + (frameHeight - frameSprites[1].getHeight(0) - 12));
    }

    public static void drawBorder(Graphics g, int x, int y) {
        // The box sprite is drawn first, then the areas outside the frame are painted black.
        BaseCanvas.drawSpriteBox(g, frameSprites[6], 0, x, y, frameWidth, frameHeight);
        BaseCanvas.setColor(g, 0);
        g.fillRect(0, 0, BaseCanvas.getWidth() - frameWidth - x, BaseCanvas.getHeight());
        g.fillRect(x + frameWidth, 0, x, BaseCanvas.getHeight());
        g.fillRect(0, 0, BaseCanvas.getWidth(), y);
        g.fillRect(0, y + frameHeight, BaseCanvas.getWidth(), BaseCanvas.getHeight()
                   - frameHeight - y);
    }

    /**
     * Builds an image from srcPath whose palette entries are replaced, index for index, by the
     * entries of paletteSrc. Only the first image.colorCount entries are copied, so paletteSrc must
     * hold at least that many colours.
     */
    public static Image combineImages(String srcPath, String paletteSrc)
    throws Exception {
        // Both names get ".png" appended before loading.
        PaletteImage image = PaletteImage.load(srcPath + ".png");
        PaletteImage palette = PaletteImage.load(paletteSrc + ".png");

        for (int k = 0; k < image.colorCount; ++k) {
            image.setColor(k, palette.getColor(k));
        }

        return image.getImage();
    }

    /**
     * tileMapNames and sheetNames are parallel arrays of the same length. Entry k of both describes
     * frameSprites[k].
     */
    private static void loadAllSprites(ProgressBar progress)
    throws Exception {
        // The array is allocated lazily on first use; slots that are already loaded are skipped
        // inside loadSpriteAt.
        if (frameSprites == null) {
            frameSprites = new SpriteSheet[sheetNames.length];
        }

        for (int k = 0; k < sheetNames.length; ++k) {
            loadSpriteAt(k, progress);
        }
    }

    /**
     * Loads frameSprites[index] only if empty, reusing the tile map cached under tileMapNames[index].
     * TileMap.load gets up to three tries. Hashtable.put throws on a null value, and that
     * exception, like any other, is swallowed here, leaving the slot null.
     */
    private static void loadSpriteAt(int index, ProgressBar progress) {
        if (frameSprites == null) {
            frameSprites = new SpriteSheet[sheetNames.length];
        }

        TileMap tileMap = null;

        try {
            if (frameSprites[index] == null) {
                String key = tileMapNames[index];
                tileMap = (TileMap) tileMapCache.get(key);

                // A cached map skips the loop entirely; otherwise each try stores its result in
                // the cache under the same key.
                for (int k = 0; k < 3 && tileMap == null; ++k) {
                    tileMap = TileMap.load(key, progress);
                    tileMapCache.put(key, tileMap);
                }

                frameSprites[index] = SpriteSheet.load(tileMap,
                                            sheetNames[index],
                                            progress);
            }
        } catch (Exception throwable) {}
    }

    /**
     * A collection is requested after each key, whether or not that key was cached.
     */
    private static void clearCache(String[] keys) throws Exception {
        for (int k = 0; k < keys.length; ++k) {
            if (tileMapCache.get(keys[k]) != null) {
                tileMapCache.remove(keys[k]);
            }

            System.gc();
        }
    }

    private static void evictCache(String key) throws Exception {
        if (tileMapCache.get(key) != null) {
            tileMapCache.remove(key);
        }

        System.gc();
    }

    /**
     * Index -1 empties every slot and removes every cached map; any other index clears one slot
     * and its own map. frameSprites must already be allocated, and for -1 the loop follows
     * sheetNames.length.
     */
    private static void unloadSprite(int index) throws Exception {
        if (index == -1) {
            for (int k = 0; k < sheetNames.length; ++k) {
                if (frameSprites[k] != null) {
                    frameSprites[k] = null;
                }
            }

            clearCache(tileMapNames);
        } else {
            if (frameSprites[index] != null) {
                frameSprites[index] = null;
            }

            evictCache(tileMapNames[index]);
        }
    }
}
