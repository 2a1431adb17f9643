package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleCanvas extends Overlay
{
    public static SpriteSet tileSets[];
    public static String texts[];
    public static Sprite2 sprites[];
    public static Sprite2 cardSprites[];
    public static short phase = 0;
    private int board[][];
    private int turn = 0;
    private int highBid = 1;
    private int seatScores[] = new int[4];
    /**
     * The wall holds up to 145 tile entries, and wallCount tracks how many are in use.
     */
    private int wall[] = new int[145];
    private int wallCount;
    private int discards[][] = new int[17][4];
    public static int slotTable[][] = new int[9][4];
    private int discardCount = 0;
    private int hand[] = new int[17];
    private int tilePool[] = new int[90];
    private int seatFlags[] = new int[4];
    private boolean canChow;
    private boolean canPong;
    private boolean canKong;
    private boolean canWin;
    private boolean canReady;
    private boolean canSelfDraw;
    private int action;
    private int claimTile;
    private int currentSeat;
    private int animFrame;
    private int selectedIndex;
    private int pileIndex;
    private int cursorX;
    private int cursorY;
    private int cursorStep;
    private int lastDiscard = -1;
    private int discardSeat;
    private int menuItems[] = new int[5];
    private int fanCounts[] = new int[6];
    private int menuIndex = 0;
    private int menuCount = 0;
    private int scrollOffset;
    private int itemCount;
    private int scoreItems[] = new int[20];
    private int scoreValues[] = new int[20];
    private int page = 0;
    private int seatPositions[][] = new int[4][2];
    public static int aiSeats[][] = {
        {0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}
    };
    private boolean paused = false;
    private boolean isOver = false;
    private int frame = 0;
    private int speedLevel = 5;
    private int seatWins[] = {
        0, 0, 0, 0
    };
    private int dealer = 0;
    private int roundScores[] = new int[5];
    private int totalScores[] = new int[5];
    private boolean autoPlay = false;
    private boolean showHints = true;
    private int roundCount = 0;
    private int winCount;
    private int loseCount;
    private int drawCount;
    private int basePoints;
    private int pointUnit;
    private int credits;
    public static int options[] = new int[3];
    private boolean running;
    private int claimSeat;
    private int lastSelected;
    private int claimType;
    private int claimFrame;
    private int multiplier;
    private boolean pileShown;
    private int tileStats[][];
    private int statIndex;
    private boolean gameEnded;
    private boolean firstRound;
    private boolean hidePrompts;
    public static int resultCode = 0;
    private static GameRules rules;
    private int gameMode;
    private boolean roundDone;
    private boolean wonRound;
    private boolean lostRound;
    private boolean showProgress;
    private int resultIndex;
    private int resultTimer;
    private int resultStep;
    private int resultScores[];
    private int resultBonus[];
    private int seatMoney[];
    /**
     * The power gauges are static, so their values carry over between canvas instances. The paint
     * code treats 100 as full.
     */
    private static int power[] = {
        0, 0, 0, 0
    };
    private int tipIndex;
    private boolean showBonus;
    private int markX;
    private int markY;
    private int markWidth;
    private int markHeight;
    private boolean needRedraw;
    private int effectSeat;
    private int effectTimer;
    private int effectType;
    private boolean pendingValid;
    private int slotValue;
    private boolean seatsHighlighted;
    private int offsetX0;
    private int offsetX1;
    private int ticks;
    private boolean waiting;
    private int delay;
    private int delayMax;
    public Menu menu;

    public BattleCanvas() throws Exception
    {
        // these local tables are built but never read
        int[][] pairs = {{9, 31}, {9, 1}, {9, 10}, {9, 19}};
        int[] zeros = {0, 0, 0, 0};
        winCount = 0;
        loseCount = 0;
        drawCount = 0;
        // The starting economy is 500 base points, a point unit of 100 and 10000 credits.
        basePoints = 500;
        pointUnit = 100;
        credits = 10000;
        int[] seatOrder = {26, 25, 24, 23};
        running = false;
        claimSeat = 0;
        lastSelected = 0;
        claimType = 0;
        claimFrame = 0;
        multiplier = 1;
        pileShown = false;
        tileStats = new int[37][10];
        statIndex = 0;
        gameEnded = false;
        firstRound = true;
        hidePrompts = false;
        roundDone = false;
        wonRound = false;
        lostRound = false;
        showProgress = false;
        resultIndex = 0;
        resultTimer = 0;
        resultStep = 0;
        resultScores = new int[5];
        resultBonus = new int[5];
        seatMoney = new int[4];
        tipIndex = 0;
        showBonus = false;
        markX = 0;
        markY = 0;
        markWidth = 0;
        markHeight = 0;
        needRedraw = false;
        // An effectSeat of -1 means no effect is active. It must be set to a valid seat before
        // needRedraw is raised, because paint uses it to index ratings.
        effectSeat = -1;
        effectTimer = 0;
        effectType = 0;
        pendingValid = false;
        slotValue = 0;
        seatsHighlighted = false;
        // An offset of -1 marks it as unset for drawSeats.
        offsetX0 = -1;
        offsetX1 = -1;
        ticks = 0;
        waiting = false;
        delay = 0;
        delayMax = 10;
        // The rules object is static, so every new canvas replaces the rules shared by all
        // instances.
        rules = new GameRules();
        options[0] = 1;
        options[1] = 0;
        options[2] = 1;
        // The game mode is taken from the selection at construction time; mode 2 turns off the
        // power gauges and the highlight and effect prompts in paint.
        gameMode = GameState.getSelectedIndex();
    }

    public final void paint(Graphics g) {
        // While a progress dialog exists it takes over the whole frame, so no phase content or HUD
        // is painted underneath it.
        if (GameState.progressDialog != null) {
            GameState.progressDialog.paint(g);
            return;
        }

        // The phase value selects what this frame draws; phases 0, 1 and 3 draw nothing, and any
        // value not listed here also draws nothing.
        switch (phase) {
            case 0:
                return;

            case 1:
                return;

            case 2:
                GameState.drawHud(g);
                return;

            case 3:
                return;

            case 5:
                try {
                    drawBoardFrame(g, ticks);
                    drawSeats(g, seatsHighlighted, offsetX1, offsetX0);
                    drawGridLines(g);
                    // The highBid value picks the sub-stage of phase 5: 1 shows the countdown, 2
                    // shows the bonus badge, and every other value shows the full table with
                    // prompts.
                    if (highBid == 1) {
                        drawCounter(g, Countdown.remaining, Countdown.total, GameState.selectedStage, frame);
                    } else if (highBid == 2) {
                        drawBonusBadge(g, frame);
                        // The table is only drawn once the animation has run for 24 frames, so the
                        // badge shows alone at first.
                        if (animFrame >= 24) {
                            drawTable(g);
                        }
                    } else {
                        drawScoreDigits(g);
                        drawTable(g);
                        if (gameMode != 2 && GameState.experienceEnabled) {
                            // power gauges, flashing once full
                            if (power[0] <= 100) {
                                // A gauge value between 1 and 100 is shown in tens, for example 73
                                // shows as 7; zero or below shows as 0. A value above 100 hides
                                // the whole gauge.
                                GameState.drawNumber(g, 10, power[0] > 0 ? power[0] / 10 : 0, GameState.originX + 132, GameState.originY + 192);
                                // A full gauge flashes: with ticks % 4 > 1 it is drawn on two
                                // frames out of every four, and the ten segments sit 6 pixels
                                // apart, starting 36 pixels to the right of the number.
                                if (power[0] == 100 && ticks % 4 > 1) {
                                    for (int i = 0; i < 10; i++) {
                                        sprites[18].paint(g, 6, GameState.originX + 132 + 6 * (6 + i), GameState.originY + 198);
                                    }
                                }
                            }
                            if (GameState.doneFlags[GameState.ratings[0]]) {
                                sprites[18].paint(g, 9, GameState.originX + 102, GameState.originY + 186);
                            }
                            // The gauges for seats 1 to 3 are only drawn when newGame is set; seat
                            // 0's gauge depends only on the mode and experience checks above.
                            if (GameState.newGame) {
                                if (power[1] <= 100) {
                                    GameState.drawNumber(g, 10, power[1] > 0 ? power[1] / 10 : 0, GameState.originX + 138, GameState.originY + 18);
                                    if (power[1] == 100 && ticks % 4 > 1) {
                                        for (int i = 0; i < 10; i++) {
                                            sprites[18].paint(g, 6, GameState.originX + 138 + 6 * (6 + i), GameState.originY + 24);
                                        }
                                    }
                                }
                                if (power[2] <= 100) {
                                    GameState.drawNumber(g, 10, power[2] > 0 ? power[2] / 10 : 0, GameState.originX + 66, GameState.originY);
                                    if (power[2] == 100 && ticks % 4 > 1) {
                                        for (int i = 0; i < 10; i++) {
                                            sprites[18].paint(g, 6, GameState.originX + 66 + 6 * (6 + i), GameState.originY + 6);
                                        }
                                    }
                                }
                                if (power[3] <= 100) {
                                    GameState.drawNumber(g, 10, power[3] > 0 ? power[3] / 10 : 0, GameState.originX, GameState.originY + 18);
                                    if (power[3] == 100 && ticks % 4 > 1) {
                                        for (int i = 0; i < 10; i++) {
                                            sprites[18].paint(g, 6, GameState.originX + 6 * (6 + i), GameState.originY + 24);
                                        }
                                    }
                                }
                            }
                        }
                        // Prompts follow a fixed priority: the stage-12 badge first, then the
                        // bonus highlight, effects, a pending slot icon, the claim badge, the
                        // pile, the side marker, and last the action menu. Only the first one that
                        // applies is drawn.
                        if (highBid == 12) {
                            if (running) {
                                // When claimTile is -1 the stage-12 badge uses style 8 instead of
                                // style 4.
                                if (claimTile != -1) {
                                    prepareBadge(4, currentSeat, claimFrame);
                                    drawBadge(g, 4, currentSeat, claimFrame);
                                } else {
                                    prepareBadge(8, currentSeat, claimFrame);
                                    drawBadge(g, 8, currentSeat, claimFrame);
                                }
                            }
                        } else if (showBonus && gameMode != 2) {
                            drawHighlight(g, frame);
                        } else if (needRedraw && gameMode != 2) {
                            drawEffects(g, GameState.ratings[effectSeat], frame);
                        } else if (!hidePrompts) {
                            if (pendingValid) {
                                drawSlotIcon(g, selectedIndex, slotValue);
                            } else if (running) {
                                prepareBadge(claimType, claimSeat, claimFrame);
                                drawBadge(g, claimType, claimSeat, claimFrame);
                            } else if (pileShown) {
                                drawPile(g, pileIndex);
                            } else if (highBid == 11) {
                                drawSideMarker(g, frame);
                            } else if (canKong || canReady || canWin || canChow || canPong) {
                                drawMenu(g);
                            }
                        }
                        // The selection is remembered for every action except 0 and 5.
                        if (action != 0 && action != 5) {
                            lastSelected = selectedIndex;
                        }
                        Overlay.drawOverlay(g);
                        Overlay.fill(g, 0xFF0000);
                    }
                    // The ticks counter drives the gauge flashing and the timeout for the isOver
                    // box. It only advances while phase 5 paints without throwing.
                    ++ticks;

                    GameState.drawHud(g);

                    if (isOver) {
                        GameState.drawBox(g, 0, 0, 0xAAAAAA, 0x555555);
                        // The isOver box stays up for up to 50 painted frames after ticks passes
                        // that count, and then clears itself.
                        if (ticks > 50) {
                            isOver = false;
                        }
                    }
                } catch (Exception e) {
                    for (int i = 0; i < 4; i++) {
                        System.out.println("ai id：" + aiSeats[i][0] + " ||  npc id：" + GameState.ratings[i]);
                    }
                }
                return;

            case 6:
                try {
                    GameState.drawBackdrop(g, 0, GameState.originX, GameState.originY);
                    for (int i = 0; i < 20; i++) {
                        sprites[13].paint(g, 0, GameState.originX + 12 * i, GameState.originY);
                    }

                    // The current seat's rating picks its portrait from cardSprites, so each
                    // rating must index a valid entry there.
                    cardSprites[GameState.ratings[currentSeat]].paint(g, 5, GameState.originX, GameState.originY);
                    GameState.drawSprite(g, sprites[27], 0, GameState.originX, GameState.originY, 240);
                    paintHand(g, currentSeat, -24, 0);
                    cardSprites[6].paint(g, GameState.ratings[currentSeat], GameState.originX + 48, GameState.originY + 6);

                    drawItemRows(g, page);

                    // The up arrow shows on every page after the first.
                    if (page >= 1) {
                        sprites[2].paint(g, 19, GameState.originX + 198, GameState.originY + 84);
                    }
                    // Each page shows three item rows, and the first two items are not counted in
                    // that paging. The down arrow shows while more rows remain: with itemCount 8
                    // on page 0, 6 >= 3 is true.
                    if (itemCount - 2 >= 3 * (page + 1)) {
                        sprites[2].paint(g, 20, GameState.originX + 198, GameState.originY + 168);
                    }
                    GameState.drawHud(g);
                } catch (Exception e) {
                    System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_WIN Exception");
                }
                return;

            case 7:
                try {
                    drawHand(g);
                    if (showProgress) {
                        // The progress bar is drawn in win mode (1) or loss mode (0). If
                        // showProgress is set while neither wonRound nor lostRound is, no bar is
                        // drawn.
                        if (wonRound) {
                            drawWinProgress(g, resultIndex, 1);
                        } else if (lostRound) {
                            drawWinProgress(g, resultIndex, 0);
                        }
                    }
                    GameState.drawHud(g);
                } catch (Exception e) {
                    System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_SHOW_RESULT ==> Exception");
                    System.out.println("Exception e == > " + e);
                }
                return;

            case 8:
                paintView(g);
                GameState.drawHud(g);
                break;

            default:
                break;
        }
    }
}
