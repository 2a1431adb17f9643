package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BattleCanvas extends BaseCanvas
{
    public static SpriteSet tileSets[];
    public static String labels[];
    public static SpriteSheet sprites[];
    public static SpriteSheet cardSprites[];
    public static short phase = 0;
    /** Temporary array to hold popup menu options */
    private int board[][];
    private int optionCount = 0;
    private int phase2 = 1;
    private int bonusCounts[] = new int[4];
    /**
     * The deck: deck[0] is the count of tiles in use, held in deck[1..deck[0]]; bonus is the
     * live tiles left.
     */
    private int deck[] = new int[145];
    private int bonus;
    /**
     * One column per player: rows 0..columnCounts-1 hold melds, rows columnCounts..15 the concealed
     * hand, row 16 the extra drawn tile.
     */
    private int board2[][] = new int[17][4];
    // row 0 holds the number of entries per player, the entries follow from row 1
    public static int history[][] = new int[9][4];
    private int comboCount = 0;
    /** 和牌时各位置组成的牌型，由 canFillFrom 写入 */
    private int colorCodes[] = new int[17];
    /**
     * wall[0] is the index of the newest discard; claims read wall[wall[0]] and then decrement it.
     */
    private int wall[] = new int[90];
    /**
     * Per player, the first hand row not used by melds; it grows by 3 for each meld.
     */
    private int columnCounts[] = new int[4];
    private boolean finished;
    private boolean blocked;
    private boolean animating;
    private boolean locked;
    private boolean dealt;
    private boolean flagged;
    private int nextMove;
    private int lastMove;
    private int currentPlayer;
    private int phaseTicks;
    /** 当前出牌的列 */
    private int currentColumn;
    private int cursor;
    private int active;
    /** 操作菜单当前选中项 */
    private int currentPlayer2;
    private int lastEvent;
    private int hoverIndex = -1;
    private int currentPiece;
    /** 可选的吃法：groupIds[0] 为个数，其后为牌值 */
    private int groupIds[] = new int[5];
    /** 可杠的牌：chainBuffer[0] 为张数，其后为牌值 */
    private int chainBuffer[] = new int[6];
    private int total = 0;
    private int seatOffset = 0;
    private int baseScore;
    private int bufferB;
    private int commandTypes[] = new int[20];
    private int buffer[] = new int[20];
    private int animFrame = 0;
    private int seatFlags[][] = new int[4][2];
    /**
     * Row p starts with p; column 1 of row 0 gates the option at value 3 in drawMenu.
     */
    public static int columnStates[][] = {
        {0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}
    };
    private boolean gameOver = false;
    private boolean isOver = false;
    private int animFrame2 = 0;
    private int animTicks = 5;
    private int claimFlags[] = {
        0, 0, 0, 0
    };
    private int drawCount = 0;
    private int bonusA[] = new int[5];
    private int deltas[] = new int[5];
    private boolean bust = false;
    private boolean firstRound = true;
    private int discardCount = 0;
    private int dice1;
    private int dice2;
    private int dice3;
    private int baseValue;
    private int unitSize;
    private int windTile;
    public static int actionCodes[] = new int[3];
    private boolean waiting;
    private int lastDiscard;
    private int lastDiscarder;
    private int mode;
    private int frameTick;
    public static int roundCount = 0;
    private int moveMade;
    private boolean autoPlay;
    /** 每张试打牌对应的可和牌：scores[牌][0] 为张数，其后为牌值 */
    private int scores[][];
    /** 正在试打的牌 */
    private int probeCell;
    private boolean autoPlay2;
    private boolean isLocked;
    private boolean canRotate;
    public static int returnCode = 0;
    private static Solver solver;
    private int mode2;
    private boolean allowChi;
    private boolean dealing;
    private boolean hasFinish;
    private boolean animating2;
    private int animTicks2;
    private int animDelta;
    private int animLevel;
    private int dealtHand[];
    private int changes[];
    private int dealtBonus[];
    /**
     * The power gauges are static, so their values carry over between canvas instances. The paint
     * code treats 100 as full.
     */
    private static int dropCounts[] = {
        0, 0, 0, 0
    };
    private int swayOffset;
    private boolean autoRoll;
    private int shakeX;
    private int shakeY;
    private int shakeDx;
    private int shakeDy;
    private boolean needsRefresh;
    private int winnerSeat;
    private int savedX;
    private int savedY;
    private boolean awaiting;
    private int drawnFlower;
    private boolean pendingValid;
    private int pendingX;
    private int pendingY;
    private int idleTicks;
    private boolean fullyWon;
    private int elapsed;
    private int timeLimit;
    public Hand hand;

    public BattleCanvas() throws Exception
    {
        dice1 = 0;
        dice2 = 0;
        dice3 = 0;
        // The starting economy is 500 base points, a point unit of 100 and 10000 credits.
        baseValue = 500;
        unitSize = 100;
        windTile = 10000;
        waiting = false;
        lastDiscard = 0;
        lastDiscarder = 0;
        mode = 0;
        frameTick = 0;
        roundCount = 1;
        autoPlay = false;
        scores = new int[37][10];
        probeCell = 0;
        autoPlay2 = false;
        isLocked = true;
        canRotate = false;
        allowChi = false;
        dealing = false;
        hasFinish = false;
        animating2 = false;
        animTicks2 = 0;
        animDelta = 0;
        animLevel = 0;
        dealtHand = new int[5];
        changes = new int[5];
        dealtBonus = new int[4];
        swayOffset = 0;
        autoRoll = false;
        shakeX = 0;
        shakeY = 0;
        shakeDx = 0;
        shakeDy = 0;
        needsRefresh = false;
        // A winnerSeat of -1 means no effect is active. It must be set to a valid seat before
        // needsRefresh is raised, because paint uses it to index ratings.
        winnerSeat = -1;
        savedX = 0;
        savedY = 0;
        awaiting = false;
        drawnFlower = 0;
        pendingValid = false;
        // An offset of -1 marks it as unset for drawSeats.
        pendingX = -1;
        pendingY = -1;
        idleTicks = 0;
        fullyWon = false;
        elapsed = 0;
        timeLimit = 10;
        // The rules object is static, so every new canvas replaces the rules shared by all
        // instances.
        solver = new Solver(this);
        actionCodes[0] = 1;
        actionCodes[1] = 0;
        actionCodes[2] = 1;
        // The game mode is taken from the selection at construction time; mode 2 turns off the
        // power gauges and the highlight and effect prompts in paint.
        mode2 = GameScreen2.getSelectedIndex();
    }

    public final void paint(Graphics g) {
        // While a progress dialog exists it takes over the whole frame, so no phase content or HUD
        // is painted underneath it.
        if (GameScreen2.dlgManager != null) {
            GameScreen2.dlgManager.paint(g);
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
                GameScreen2.drawFrame(g);
                return;

            case 3:
                return;

            case 5:
                try {
                    drawBoardFrame(g, idleTicks);
                    drawSeats(g, pendingValid, pendingY, pendingX);
                    drawGridLines(g);
                    // The phase2 value picks the sub-stage of phase 5: 1 shows the countdown, 2
                    // shows the bonus badge, and every other value shows the full table with
                    // prompts.
                    if (phase2 == 1) {
                        drawCounter(g, GameStats.roundWind, GameStats.handInRound, GameScreen2.selectedStage, animFrame2);
                    } else if (phase2 == 2) {
                        drawBonusBadge(g, animFrame2);
                        // The table is only drawn once the animation has run for 24 frames, so the
                        // badge shows alone at first.
                        if (phaseTicks >= 24) {
                            drawTable(g);
                        }
                    } else {
                        drawScoreDigits(g);
                        drawTable(g);
                        if (mode2 != 2 && GameScreen2.hintsOn) {
                            // power gauges, flashing once full
                            if (dropCounts[0] <= 100) {
                                // A gauge value between 1 and 100 is shown in tens, for example 73
                                // shows as 7; zero or below shows as 0. A value above 100 hides
                                // the whole gauge.
                                GameScreen2.drawBar(g, 10, dropCounts[0] > 0 ? dropCounts[0] / 10 : 0, GameScreen2.centerXOffset + 132, GameScreen2.centerYOffset + 192);
                                // A full gauge flashes: with ticks % 4 > 1 it is drawn on two
                                // frames out of every four, and the ten segments sit 6 pixels
                                // apart, starting 36 pixels to the right of the number.
                                if (dropCounts[0] == 100 && idleTicks % 4 > 1) {
                                    for (int i = 0; i < 10; i++) {
                                        sprites[18].paint(g, 6, GameScreen2.centerXOffset + 132 + 6 * (6 + i), GameScreen2.centerYOffset + 198);
                                    }
                                }
                            }
                            if (GameScreen2.doneFlags[GameScreen2.ratings[0]]) {
                                sprites[18].paint(g, 9, GameScreen2.centerXOffset + 102, GameScreen2.centerYOffset + 186);
                            }
                            // The gauges for seats 1 to 3 are only drawn when newGame is set; seat
                            // 0's gauge depends only on the mode and experience checks above.
                            if (GameScreen2.newGame) {
                                if (dropCounts[1] <= 100) {
                                    GameScreen2.drawBar(g, 10, dropCounts[1] > 0 ? dropCounts[1] / 10 : 0, GameScreen2.centerXOffset + 138, GameScreen2.centerYOffset + 18);
                                    if (dropCounts[1] == 100 && idleTicks % 4 > 1) {
                                        for (int i = 0; i < 10; i++) {
                                            sprites[18].paint(g, 6, GameScreen2.centerXOffset + 138 + 6 * (6 + i), GameScreen2.centerYOffset + 24);
                                        }
                                    }
                                }
                                if (dropCounts[2] <= 100) {
                                    GameScreen2.drawBar(g, 10, dropCounts[2] > 0 ? dropCounts[2] / 10 : 0, GameScreen2.centerXOffset + 66, GameScreen2.centerYOffset);
                                    if (dropCounts[2] == 100 && idleTicks % 4 > 1) {
                                        for (int i = 0; i < 10; i++) {
                                            sprites[18].paint(g, 6, GameScreen2.centerXOffset + 66 + 6 * (6 + i), GameScreen2.centerYOffset + 6);
                                        }
                                    }
                                }
                                if (dropCounts[3] <= 100) {
                                    GameScreen2.drawBar(g, 10, dropCounts[3] > 0 ? dropCounts[3] / 10 : 0, GameScreen2.centerXOffset, GameScreen2.centerYOffset + 18);
                                    if (dropCounts[3] == 100 && idleTicks % 4 > 1) {
                                        for (int i = 0; i < 10; i++) {
                                            sprites[18].paint(g, 6, GameScreen2.centerXOffset + 6 * (6 + i), GameScreen2.centerYOffset + 24);
                                        }
                                    }
                                }
                            }
                        }
                        // Prompts follow a fixed priority: the stage-12 badge first, then the
                        // bonus highlight, effects, a pending slot icon, the claim badge, the
                        // pile, the side marker, and last the action menu. Only the first one that
                        // applies is drawn.
                        if (phase2 == 12) {
                            if (waiting) {
                                // When lastMove is -1 the stage-12 badge uses style 8 instead of
                                // style 4.
                                if (lastMove != -1) {
                                    handleEvent(4, currentPlayer, frameTick);
                                    showPlayerDiscard(g, 4, currentPlayer, frameTick);
                                } else {
                                    handleEvent(8, currentPlayer, frameTick);
                                    showPlayerDiscard(g, 8, currentPlayer, frameTick);
                                }
                            }
                        } else if (autoRoll && mode2 != 2) {
                            drawHighlight(g, animFrame2);
                        } else if (needsRefresh && mode2 != 2) {
                            drawEffects(g, GameScreen2.ratings[winnerSeat], animFrame2);
                        } else if (!canRotate) {
                            if (awaiting) {
                                drawTileMarker(g, currentColumn, drawnFlower);
                            } else if (waiting) {
                                handleEvent(mode, lastDiscard, frameTick);
                                showPlayerDiscard(g, mode, lastDiscard, frameTick);
                            } else if (autoPlay) {
                                drawPile(g, cursor);
                            } else if (phase2 == 11) {
                                drawSideMarker(g, animFrame2);
                            } else if (animating || dealt || locked || finished || blocked) {
                                drawMenu(g);
                            }
                        }
                        // The selection is remembered for every action except 0 and 5.
                        if (nextMove != 0 && nextMove != 5) {
                            lastDiscarder = currentColumn;
                        }
                        BaseCanvas.resetClip(g);
                        BaseCanvas.setColor(g, 0xFF0000);
                    }
                    // The ticks counter drives the gauge flashing and the timeout for the isOver
                    // box. It only advances while phase 5 paints without throwing.
                    ++idleTicks;

                    GameScreen2.drawFrame(g);

                    if (isOver) {
                        GameScreen2.drawCheckBox(g, 0, 0, 0xAAAAAA, 0x555555);
                        // The isOver box stays up for up to 50 painted frames after ticks passes
                        // that count, and then clears itself.
                        if (idleTicks > 50) {
                            isOver = false;
                        }
                    }
                } catch (Exception e) {
                    for (int i = 0; i < 4; i++) {
                        System.out.println("ai id：" + columnStates[i][0] + " ||  npc id：" + GameScreen2.ratings[i]);
                    }
                }
                return;

            case 6:
                try {
                    GameScreen2.drawRowPattern(g, 0, GameScreen2.centerXOffset, GameScreen2.centerYOffset);
                    for (int i = 0; i < 20; i++) {
                        sprites[13].paint(g, 0, GameScreen2.centerXOffset + 12 * i, GameScreen2.centerYOffset);
                    }

                    // The current seat's rating picks its portrait from cardSprites, so each
                    // rating must index a valid entry there.
                    cardSprites[GameScreen2.ratings[currentPlayer]].paint(g, 5, GameScreen2.centerXOffset, GameScreen2.centerYOffset);
                    GameScreen2.drawSpriteColumn(g, sprites[27], 0, GameScreen2.centerXOffset, GameScreen2.centerYOffset, 240);
                    paintHand(g, currentPlayer, -24, 0);
                    cardSprites[6].paint(g, GameScreen2.ratings[currentPlayer], GameScreen2.centerXOffset + 48, GameScreen2.centerYOffset + 6);

                    drawSystemIcon(g, animFrame);

                    // The up arrow shows on every page after the first.
                    if (animFrame >= 1) {
                        sprites[2].paint(g, 19, GameScreen2.centerXOffset + 198, GameScreen2.centerYOffset + 84);
                    }
                    // Each page shows three item rows, and the first two items are not counted in
                    // that paging. The down arrow shows while more rows remain: with bufferB 8
                    // on page 0, 6 >= 3 is true.
                    if (bufferB - 2 >= 3 * (animFrame + 1)) {
                        sprites[2].paint(g, 20, GameScreen2.centerXOffset + 198, GameScreen2.centerYOffset + 168);
                    }
                    GameScreen2.drawFrame(g);
                } catch (Exception e) {
                    System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_WIN Exception");
                }
                return;

            case 7:
                try {
                    drawScores(g);
                    if (animating2) {
                        // The progress bar is drawn in win mode (1) or loss mode (0). If
                        // animating2 is set while neither dealing nor hasFinish is, no bar is
                        // drawn.
                        if (dealing) {
                            drawWinProgress(g, animTicks2, 1);
                        } else if (hasFinish) {
                            drawWinProgress(g, animTicks2, 0);
                        }
                    }
                    GameScreen2.drawFrame(g);
                } catch (Exception e) {
                    System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_SHOW_RESULT ==> Exception");
                    System.out.println("Exception e == > " + e);
                }
                return;

            case 8:
                paintView(g);
                GameScreen2.drawFrame(g);
                break;

            default:
                break;
        }
    }

    public final BaseCanvas loop() throws Exception {

        System.gc();

        while(true) {
            switch ( phase ) {
            case 0:
                loadLastScores();
                // When selectedIndex is 1 and the game is paused, the board state is left as it
                // is, so a paused match resumes with its current state.
                if (GameScreen2.currentStageIndex == 1 && GameScreen2.paused) {
                } else {
                    initBoardState();
                }
                GameScreen2.clearDoneFlags();
                phase = 1;
                continue;
            case 1:
                animFrame2 = 0;
                phase2 = 1;
                GameScreen2.paused = true;
                if(mode2 == 1) {
                    SpriteSet.reset();
                    for(int i = 0; i < 4; i++) {
                        dropCounts[i] = GameScreen2.counters[GameScreen2.ratings[i]];
                    }
                    phase = 5;
                    GameScreen2.loadStage(3);
                } else if(mode2 == 0) {
                    SpriteSet.reset();
                    for(int i = 0; i < 4; i++)
                        dropCounts[i] = 0;
                    autoRoll = false;
                    phase = 5;
                    GameScreen2.loadStage(3);
                } else if(mode2 == 2) {
                    SpriteSet.reset();
                    phase = 5;
                    GameScreen2.loadStage(3);
                }
                loadMeldSlots();
                solver.load(columnStates);
                loadCardSprites(GameScreen2.ratings, 2, null);
                continue;
            case 3:
                if(mode2 == 0) {
                    Settings construct = new Settings(1, false);
                    BaseCanvas.show(construct);
                } else if(mode2 == 1) {
                    Settings construct = new Settings(0, false);
                    BaseCanvas.show(construct);
                }
                phase = 10;
                GameScreen2.loadStage(1);
                continue;
            case 5:
                if (GameScreen2.authorized) {
                    if (GameScreen2.currentStageIndex == 1) {
                        GameScreen2.cursorX--;
                    } else if (GameScreen2.currentStageIndex == 0) {
                        GameScreen2.cursorY--;
                    }
                    GameScreen2.stageIndex++;
                    GameScreen2.persistSettings(true);
                }
                if(mode2 == 1) {
                    Settings.reset();
                    Totals.showAll = true;
                    Settings.save(true);
                }

                SpriteSet.reset();
                setSoftKeys("選單", "資訊");
                dice1 = BaseCanvas.randomInt(0, 6);
                dice2 = BaseCanvas.randomInt(0, 6);
                dice3 = BaseCanvas.randomInt(0, 6);
                total = dice1 + dice2 + dice3;
                // Three dice each drawn from randomInt(0, 6) give a total that can be 0; Java's %
                // keeps the sign of the dividend, so (0 - 1) % 4 is -1 and seatOffset can then be
                // negative.
                seatOffset = (total - 1) % 4;
                // tile codes are suit * 10 + rank, four copies each; flowers are 40 to 47
                deck[0] = 144;
                for (int i = 0; i < 136; i++) {
                    // Rank is (i / 4) mod 9 and suit is (i / 4) / 9, so indices 0 to 135 become 34
                    // kinds of four copies each; for example i = 40 gives kind 10, suit 1, rank 1,
                    // code 11.
                    int r = i / 4 / 9 * 10;
                    r += i / 4 - i / 4 / 9 * 9;
                    deck[i + 1] = r;
                }
                // Indices 137 to 144 map to i - 97, which gives the eight flower codes 40 to 47
                // once each.
                for (int i = 137; i < 145; i++) {
                    deck[i] = i - 97;
                }
                for (int idx = 0; idx < 4; idx++) {
                    columnCounts[idx] = 0;
                    history[0][idx]=0;
                }
                blocked = false;
                flagged = false;
                locked = false;
                animating = false;
                dealt = false;
                finished = false;
                lastEvent = 0;
                active = 0;
                wall[0] = 0;
                currentPlayer2 = 5;
                cursor = 16;
                currentColumn = GameStats.dealer;
                groupIds[0] = 0;
                currentPlayer = 0;
                lastMove = 0;
                lastEvent = 0;
                dealTiles();
                do {
                    switch (phase2) {
                        case 1:
                            animFrame2++;
                            delay(200L);
                            if (animFrame2 >= 10 || (animFrame2 == 5 && GameScreen2.currentStageIndex != 1)) {
                                phase2 = 2;
                                animFrame2 = 0;
                            }
                            break;
                        case 2:
                            if (phaseTicks < 24) {
                                phaseTicks++;
                                if (phaseTicks == 11) {
                                    clearOverflow();
                                }
                            } else {
                                phase2 = 5;
                                animFrame2 = 0;
                            }
                            animFrame2++;
                            delay(100L);
                            break;
                        case 3:
                            delay(100L);
                            break;
                        case 5:
                            if (autoRoll && mode2 != 2) {
                                swayCard();
                            }
                            if (needsRefresh) {
                                resetShakeParams();
                                shakeScreen();
                            }
                            if (waiting) {
                                waitForFrames();
                            } else if (nextMove == 0) {
                                if (currentColumn != 0) {
                                    playTurn();
                                } else if (active == 0) {
                                    active = 1;
                                    board2[16][0] = drawTile();
                                    // Any drawn code above 39 is a flower, which is recorded in
                                    // history instead of staying in the hand, and active drops
                                    // back to 0 so the next pass draws again.
                                    if (board2[16][0] > 39) {
                                        // This reads the slot of currentColumn, which only matches
                                        // the just-drawn slot 0 because this branch runs only when
                                        // currentColumn is 0.
                                        drawnFlower = board2[16][currentColumn];
                                        awaiting = true;
                                        pause();
                                        history[0][0]++;
                                        // Row 0 of history holds the count, so flowers fill rows 1
                                        // to 8, and the eighth flower fills the last of the nine
                                        // rows.
                                        history[history[0][0]][0] = board2[16][0];
                                        active = 0;
                                        // The eighth flower ends the hand at once and marks
                                        // lastMove as -1; otherwise a ready column may still end
                                        // it through makeMove(0).
                                        if (history[0][0] == 8) {
                                            makeMove(0);
                                            lastMove = -1;
                                        } else if (findReadyColumn()) {
                                            makeMove(0);
                                        }
                                        if (bonus == 0) {
                                            phase2 = 11;
                                            animFrame2 = 0;
                                        }
                                    }
                                    // Taken after any flower handling, so a flower draw leaves a
                                    // code of 40 or more here and the check further down keeps
                                    // phase2 at 5.
                                    currentPiece = board2[16][currentColumn];
                                    if (autoPlay2) {
                                        // The stack check is skipped only when both doneFlags[5]
                                        // and hintsOn are set; in that case dealt keeps whatever
                                        // value it had before.
                                        if (!GameScreen2.doneFlags[5] || !GameScreen2.hintsOn) {
                                            dealt = canStackColumn();
                                        }
                                        if (!dealt && active == 1) {
                                            // In auto play with a tile in hand and no stack
                                            // available, this feeds a key value of 8 so the loop
                                            // acts as if that key were pressed; a flower draw,
                                            // which draws again, feeds none.
                                            gameAction = Canvas.FIRE;
                                        }
                                    } else {
                                        animating = collectMatches();
                                        if (!GameScreen2.doneFlags[5] || !GameScreen2.hintsOn) {
                                            dealt = canStackColumn();
                                        }
                                         // The solver is run only until a column reaches state 1;
                                         // after that its result is kept and the column stays
                                         // blocked for the rest of the hand.
                                         if (columnStates[currentColumn][1] != 1) {
                                            solver.reset(currentColumn);
                                            solver.evaluate(currentColumn, board2, columnCounts);
                                            if (solver.results[currentColumn][1] == 1) {
                                                columnStates[currentColumn][1] = 1;
                                            } else if (solver.results[currentColumn][2] == 1) {
                                                columnStates[currentColumn][2] = 1;
                                            }
                                        }
                                        if (columnStates[currentColumn][1]
                                                == 1) {
                                            blocked = true;
                                        }
                                    }
                                    // Flowers never open the claim phase; only a regular tile code
                                    // below 40 with a match, stack or block moves phase2 to 7.
                                    if (currentPiece < 40) {
                                        if (animating || dealt || blocked) {
                                            phase2 = 7;
                                        }
                                    }
                                }
                            } else {
                                delay(200L);
                                // Each claim takes the claiming column from lastEvent and then
                                // sets lastEvent to -1 so it is read only once; the kong case
                                // instead keeps the current column.
                                switch (nextMove) {
                                    case 1:
                                        currentColumn = lastEvent;
                                        lastEvent = -1;
                                        addTriplet(currentColumn);
                                        mode = 1;
                                        lastDiscard = currentColumn;
                                        waiting = true;
                                        addMeterValue(lastDiscard, mode);
                                        break;
                                    case 2:
                                        currentColumn = lastEvent;
                                        lastEvent = -1;
                                        addSequence(currentColumn);
                                        mode = 2;
                                        lastDiscard = currentColumn;
                                        waiting = true;
                                        addMeterValue(lastDiscard, mode);
                                        break;
                                    case 3:
                                        claimKong(currentColumn);
                                        mode = 7;
                                        lastDiscard = currentColumn;
                                        waiting = true;
                                        addMeterValue(lastDiscard, mode);
                                        break;
                                    case 4:
                                        currentColumn = lastEvent;
                                        lastEvent = -1;
                                        formMeld(currentColumn);
                                        mode = 0;
                                        lastDiscard = currentColumn;
                                        waiting = true;
                                        addMeterValue(lastDiscard, mode);
                                        break;
                                }
                                // The claim is cleared after being applied, so the same pending
                                // move never runs twice.
                                nextMove = 0;
                            }
                            if (currentColumn == 0) {
                                if (active == 1) {
                                    roundCount++;
                                }
                            }
                            animFrame2++;
                            // These seat flags are checked only once eight or fewer tiles remain
                            // in the wall count held in wall[0].
                            if (wall[0] <= 8) {
                                // With one tile left, the local seat is flagged when its column is
                                // in state 1; otherwise every blocked column with zero counts that
                                // lacks flag 0 gets flag 1.
                                if (wall[0] == 1 && columnStates[GameStats.dealer][1] == 1) {
                                    seatFlags[GameStats.dealer][0] = 1;
                                } else {
                                    for (int i = 0; i <= 3; i++) {
                                        if (columnCounts[i] == 0 && columnStates[i][1] == 1 && seatFlags[i][0] != 1) {
                                            seatFlags[i][1] = 1;
                                        }
                                    }
                                }
                            }
                            // Leaving the inner switch here skips the wait so the do-while test
                            // sees phase 10 at once.
                            if (phase == 10) {
                                break;
                            }
                            delay(100L);
                            break;
                        case 11:
                            SpriteSet.reset();
                            blocked = false;
                            animating = false;
                            locked = false;
                            finished = false;
                            animFrame2 = 0;
                            clearKeys();
                            // The loop waits until a key or pointer arrives; waiting is cleared
                            // after about ten 100 ms ticks even if no input comes.
                            do {
                                delay(100L);
                                animFrame2++;
                                if (waiting && animFrame2 > 10) {
                                    waiting = false;
                                }
                            } while ( lastKey == 0 && lastPointer == 0 );
                            if (GameScreen2.currentStageIndex == 1) {
                                GameScreen2.selectedStage--;
                                Totals.losses++;
                            } else if (GameScreen2.currentStageIndex == 0) {
                                    SessionStats.rounds++;
                            }
                            if (GameScreen2.authorized) {
                                // The trial dialog runs only for authorized sessions; a return of
                                // 0 shows the follow-up prompt.
                                if (GameScreen2.showDialog(1, "您目前為試玩身分，還剩下" + (GameScreen2.currentStageIndex == 1 ? GameScreen2.cursorX : GameScreen2.cursorY) + "次的試玩次數*想要體驗完整好玩的遊戲*請下載正式版", 26, 26, this) == 0) {
                                showMessage("還想繼續玩嗎?快去下載正式版吧!");
                                refresh();
                            }
                                // When stageIndex is 1 the match leaves to phase 10 instead of
                                // starting another hand.
                                if (GameScreen2.stageIndex == 1) {
                                    GameScreen2.stageIndex = 0;
                                    GameScreen2.loadStage(1);
                                    phase = 10;
                                    break;
                                }
                            }
                            phase2 = 13;
                            break;
                        case 13:
                            clearCounts();
                            if (GameScreen2.currentStageIndex == 1) {
                                GameScreen2.releaseResources(-1);
                                clearCardSprites(-1);
                                loadCardSprites(GameScreen2.ratings, 3, null);
                                GameScreen2.loadStage(2);
                                return new BattleScreen();
                            }
                            return new BattleCanvas();
                        default:
                            animFrame2++;
                            if (waiting) {
                                waitForFrames();
                            }
                            delay(100L);
                            break;
                    }

                    // Phases 6 and 7 end the inner hand loop after setting the confirm soft key;
                    // every other phase keeps looping until phase becomes 10.
                    if (phase == 7) {
                        setSoftKeys("確定", "");
                        break;
                    } else if(phase == 6) {
                        setSoftKeys("確定", "");
                        break;
                    }
                    updateState();
                } while(phase != 10);
                continue;
            case 6:
                animFrame2++;
                delay(100L);
                updateState();
                continue;
            case 7:
                if (gameOver) {
                    delay(2000L);
                    discardCount = 0;
                    gameOver = false;
                    elapsed = 0;
                    if (mode2 == 0) {
                        timeLimit = 30;
                        SessionStats.rounds++;
                    } else if (mode2 == 1) {
                        Totals.losses++;
                    }
                }
                if (mode2 == 1) {
                    // count the displayed values towards their targets in steps of 10000, 1000 and 100
                    for (int i = 0; i <= 4; i++) {
                        if (changes[i] < 0) {
                            if (changes[i] <= -10000) {
                                changes[i] += 10000;
                                dealtHand[i] -= 10000;
                            } else if (changes[i] <= -1000) {
                                changes[i] += 1000;
                                dealtHand[i] -= 1000;
                            } else if (changes[i] <= -100) {
                                changes[i] += 100;
                                dealtHand[i] -= 100;
                            } else if (changes[i] < 0) {
                                dealtHand[i] -= changes[i];
                                changes[i] = 0;
                            }
                        } else {
                            if (changes[i] >= 10000) {
                                changes[i] -= 10000;
                                dealtHand[i] += 10000;
                            } else if (changes[i] >= 1000) {
                                changes[i] -= 1000;
                                dealtHand[i] += 1000;
                            } else if (changes[i] >= 100) {
                                changes[i] -= 100;
                                dealtHand[i] += 100;
                            } else if (changes[i] > 0) {
                                // Unlike the negative branch and mode 0, a positive remainder
                                // below 100 is subtracted here rather than added, and the clamp
                                // below then stops the value at 0.
                                dealtHand[i] -= changes[i];
                                changes[i] = 0;
                            }
                        }
                        if (dealtHand[i] < 0) {
                            dealtHand[i] = 0;
                        }
                    }
                    // Only four of the five entries must reach zero before the result is judged;
                    // index 4 may still be counting.
                    if (changes[0] == 0 && changes[1] == 0 && changes[2] == 0 && changes[3] == 0) {
                      // The stage counter drops only on the first settled pass, and firstRound
                      // then stays false for the rest of this screen.
                      if (GameScreen2.tempCounts[0] > 0 && GameScreen2.tempCounts[1] > 0 && GameScreen2.tempCounts[2] > 0 && GameScreen2.tempCounts[3] > 0 && GameScreen2.selectedStage != 0) {
                            if (firstRound) {
                                GameScreen2.selectedStage--;
                                firstRound = false;
                            }
                        } else {
                            bust = true;
                            firstRound = false;
                        }
                        if (bust) {
                            timeLimit = 40;
                            // isLocked is cleared after the judging, so the outcome is counted
                            // only once even though this block runs every tick.
                            if (isLocked) {
                                if (GameScreen2.tempCounts[0] > 0 && GameScreen2.tempCounts[1] > 0 && GameScreen2.tempCounts[2] > 0 && GameScreen2.tempCounts[3] > 0 && GameScreen2.selectedStage != 0) {
                                } else {
                                    // Seats 1 to 3 that reached zero gain a life and are refilled
                                    // from column 1 of the selected level's config.
                                    for (int i = 1; i < 4; i++) {
                                        if (GameScreen2.tempCounts[i] == 0) {
                                            GameScreen2.lives++;
                                            GameScreen2.tempCounts[i] = GameScreen2.cfgData[GameScreen2.selectedLevel][1];
                                        }
                                    }
                                    // Running out at seat 0 is a loss; otherwise reaching the
                                    // level's life threshold, or stage 0, ends the match, and seat
                                    // 0 wins only when it has strictly more than each of the other
                                    // three.
                                    if (GameScreen2.tempCounts[0] <= 0) {
                                        dealing = true;
                                        Totals.draws++;
                                    } else if (GameScreen2.lives >= GameScreen2.cfgData[GameScreen2.currentLevel - 1][3]) {
                                        if (GameScreen2.tempCounts[0] > GameScreen2.tempCounts[1] && GameScreen2.tempCounts[0] > GameScreen2.tempCounts[2] && GameScreen2.tempCounts[0] > GameScreen2.tempCounts[3]) {
                                            hasFinish = true;
                                            Totals.wins++;
                                        } else {
                                            dealing = true;
                                            Totals.draws++;
                                        }
                                    } else if (GameScreen2.selectedStage == 0) {
                                        if (GameScreen2.tempCounts[0] > GameScreen2.tempCounts[1] && GameScreen2.tempCounts[0] > GameScreen2.tempCounts[2] && GameScreen2.tempCounts[0] > GameScreen2.tempCounts[3]) {
                                            hasFinish = true;
                                            Totals.wins++;
                                        } else {
                                            dealing = true;
                                            Totals.draws++;
                                        }
                                    } else {
                                        GameScreen2.selectedStage--;
                                    }
                                }
                                GameStats.dealerStreak = 0;
                                isLocked = false;
                            }
                            discardCount++;
                        }
                        // The result screen waits at least timeLimit ticks and then needs a key or
                        // pointer before it moves on.
                        if (elapsed > timeLimit && (lastKey != 0 || lastPointer != 0)) {
                            if (dealing || hasFinish) {
                                if (hasFinish) {
                                    if (!GameScreen2.authorized) {
                                        Settings.setSound(true);
                                    }
                                } else if (dealing && !GameScreen2.authorized) {
                                    Settings.setSound(false);
                                }
                                animating2 = true;
                                // The end animation lasts 40 ticks of 100 ms: animLevel rises in
                                // steps of 4 up to 20, and animDelta grows only on ticks 5 to 12,
                                // which adds 32 in total.
                                for (int i = 0; i < 40; i++) {
                                    delay(100L);
                                    animTicks2++;
                                    if (animLevel < 20) {
                                        animLevel += 4;
                                    }
                                    if (animTicks2 >= 5 && animTicks2 <= 12) {
                                        animDelta += 4;
                                    }
                                }
                            }
                            if (dealing || hasFinish) {
                                allowChi = true;
                                GameScreen2.paused = false;
                            }
                            animTicks2 = 0;
                            animating2 = false;
                            dealing = false;
                            hasFinish = false;
                            SpriteSet.reset();
                            clearCounts();
                            if (GameScreen2.authorized) {
                                if (GameScreen2.cursorX == 0) {
                                    if (GameScreen2.showDialog(1, "您已達試玩的上限*想要體驗完整好玩的遊戲*請前往加入會員吧*請下載正式版", 26, 26, this) != 0) {
                                        GameScreen2.stageIndex = 0;
                                        GameScreen2.loadStage(1);
                                        phase = 10;
                                        continue;
                                    }
                                    showMessage("還想繼續玩嗎?快去下載正式版吧!");
                                    refresh();
                                } else if (GameScreen2.showDialog(1, "您目前為試玩身分，還剩下" + GameScreen2.cursorX + "次的試玩次數*想要體驗完整好玩的遊戲*請下載正式版", 26, 26, this) == 0) {
                                    showMessage("還想繼續玩嗎?快去下載正式版吧!");
                                    refresh();
                                }
                                if (GameScreen2.stageIndex >= 1) {
                                    GameScreen2.stageIndex = 0;
                                    GameScreen2.loadStage(1);
                                    phase = 10;
                                    continue;
                                } else if (allowChi) {
                                    GameScreen2.stageIndex = 0;
                                }
                            }
                            // When allowChi stays false the match goes on, so the dealer advances
                            // only if the hand's winner was not the local seat, and the drop
                            // counters are restored before going back to BattleScreen.
                            if (!allowChi) {
                                phase = 5;
                                if (currentPlayer != GameStats.dealer) {
                                    advanceRound();
                                }
                                clearCardSprites(-1);
                                loadCardSprites(GameScreen2.ratings, 3, null);
                                GameScreen2.loadStage(2);
                                for (int ii = 0; ii < 4; ii++) { 
                                    GameScreen2.counters[GameScreen2.ratings[ii]] = dropCounts[ii];
                                }
                                BattleScreen.deselectDead();
                                return new BattleScreen();
                            } else {
                                clearCounts();
                                // When the match ends, counters 0 to 5 are cleared and the next
                                // pass shows the settings screen from phase 3.
                                for (int i = 0; i < 6; i++) {
                                    GameScreen2.counters[i] = 0;
                                }
                                phase = 3;
                                clearCardSprites(-1);
                                GameScreen2.loadStage(5);
                            }
                        }
                        elapsed++;
                    }

                } else  if (mode2 == 0) {
                    for (int i = 0; i <= 4; i++) {
                        if (deltas[i] < 0) {
                            if (deltas[i] <= -10000) {
                                deltas[i] += 10000;
                                bonusA[i] -= 10000;
                            } else if (deltas[i] <= -1000) {
                                deltas[i] += 1000;
                                bonusA[i] -= 1000;
                            } else if (deltas[i] <= -100) {
                                deltas[i] += 100;
                                bonusA[i] -= 100;
                            } else if (deltas[i] < 0) {
                                bonusA[i] -= deltas[i];
                                deltas[i] = 0;
                            }
                        } else {
                            if (deltas[i] >= 10000) {
                                deltas[i] -= 10000;
                                bonusA[i] += 10000;
                            } else if (deltas[i] >= 1000) {
                                deltas[i] -= 1000;
                                bonusA[i] += 1000;
                            } else if (deltas[i] >= 100) {
                                deltas[i] -= 100;
                                bonusA[i] += 100;
                            } else if (deltas[i] > 0) {
                                bonusA[i] += deltas[i];
                                deltas[i] = 0;
                            }
                        }
                        if (bonusA[i] < 0) {
                            bonusA[i] = 0;
                        }
                    }
                    if (deltas[0] == 0 && deltas[1] == 0 && deltas[2] == 0 && deltas[3] == 0) {
                        // Any seat at zero or below ends the match, and seat 0 wins only when its
                        // score is strictly above all three others.
                        if (GameStats.playerScores[0] <= 0 || GameStats.playerScores[1] <= 0 || GameStats.playerScores[2] <= 0 || GameStats.playerScores[3] <= 0) {
                            bust = true;
                        }
                        if (bust) {
                            if (isLocked) {
                                timeLimit = 40;
                                if (GameStats.playerScores[0] <= 0 || GameStats.playerScores[1] <= 0 || GameStats.playerScores[2] <= 0 || GameStats.playerScores[3] <= 0) {
                                    if (GameStats.playerScores[0] > GameStats.playerScores[1] && GameStats.playerScores[0] > GameStats.playerScores[2] && GameStats.playerScores[0] > GameStats.playerScores[3]) {
                                        allowChi = true;
                                        hasFinish = true;
                                        SessionStats.wins++;
                                        SessionStats.matches++;
                                    } else {
                                        dealing = true;
                                        SessionStats.losses++;
                                        SessionStats.draws++;
                                    }
                                }
                                GameStats.dealerStreak = 0;
                                isLocked = false;
                                fullyWon = true;
                            }
                            discardCount++;
                        }
                        if (fullyWon) {
                            // A hand the player won sets fullyWon too, but only the match's end
                            // sets hasFinish, so the end screen shows the match's result.
                            if (mode2 == 0) {
                                Settings.setMusic(hasFinish);
                            }
                            fullyWon = false;
                        }
                        if (elapsed > timeLimit && (lastKey != 0 || lastPointer != 0)) {
                            if (dealing || hasFinish) {
                                animating2 = true;
                                // This version lasts 46 ticks, and animDelta grows by 5 on ticks 6
                                // to 12, which adds 35.
                                for (int i = 0; i < 46; i++) {
                                    delay(100L);
                                    animTicks2++;
                                    if (animLevel < 20) {
                                        animLevel += 4;
                                    }
                                    if (animTicks2 >= 6 && animTicks2 <= 12) {
                                        animDelta += 5;
                                    }
                                }
                            }
                            if (dealing || hasFinish) {
                                allowChi = true;
                                GameScreen2.paused = false;
                            }
                            animTicks2 = 0;
                            animating2 = false;
                            dealing = false;
                            hasFinish = false;
                            SpriteSet.reset();
                            clearCounts();
                            if (GameScreen2.authorized) {
                                if (GameScreen2.cursorY == 0) {
                                    if (GameScreen2.showDialog(1, "您已達試玩的上限*想要體驗完整好玩的遊戲*請前往加入會員吧*請下載正式版", 26, 26, this) != 0) {
                                        GameScreen2.stageIndex = 0;
                                        GameScreen2.loadStage(1);
                                        phase = 10;
                                        continue;
                                    }
                                    showMessage("還想繼續玩嗎?快去下載正式版吧!");
                                    refresh();
                                } else if (GameScreen2.showDialog(1, "您目前為試玩身分，還剩下" + GameScreen2.cursorY + "次的試玩次數*想要體驗完整好玩的遊戲*請下載正式版", 26, 26, this) == 0) {
                                    showMessage("還想繼續玩嗎?快去下載正式版吧!");
                                    refresh();
                                }
                                if (GameScreen2.stageIndex >= 1) {
                                    GameScreen2.stageIndex = 0;
                                    GameScreen2.loadStage(1);
                                    phase = 10;
                                    continue;
                                } else if (allowChi) {
                                    GameScreen2.stageIndex = 0;
                                }
                            }
                            if (!allowChi) {
                                phase = 5;
                                if (currentPlayer != GameStats.dealer) {
                                    advanceRound();
                                }
                                GameScreen2.loadStage(3);
                                return new BattleCanvas();
                            }
                            clearCounts();
                            phase = 3;
                            clearCardSprites(-1);
                            GameScreen2.loadStage(5);
                        }
                        elapsed++;
                    }
                } else if (mode2 == 2) {
                    // Remainders below 100 are never applied here, so a change between -99 and 99
                    // never reaches zero and the settle check below does not pass for that seat.
                    for (int i = 0; i <= 4; i++) {
                        if (deltas[i] < 0) {
                            if (deltas[i] <= -10000) {
                                deltas[i] += 10000;
                                bonusA[i] -= 10000;
                            } else if (deltas[i] <= -1000) {
                                deltas[i] += 1000;
                                bonusA[i] -= 1000;
                            } else if (deltas[i] <= -100) {
                                deltas[i] += 100;
                                bonusA[i] -= 100;
                            }
                        } else {
                            if (deltas[i] >= 10000) {
                                deltas[i] -= 10000;
                                bonusA[i] += 10000;
                            } else if (deltas[i] >= 1000) {
                                deltas[i] -= 1000;
                                bonusA[i] += 1000;
                            } else if (deltas[i] >= 100) {
                                deltas[i] -= 100;
                                bonusA[i] += 100;
                            }
                        }
                        if (bonusA[i] < 0) {
                            bonusA[i] = 0;
                        }
                    }
                    if (deltas[0] == 0 && deltas[1] == 0 && deltas[2] == 0 && deltas[3] == 0) {
                        // Besides a bust, any positive GameScreen2.score also ends this mode, and
                        // ending it that way allows the match to close.
                        if (GameStats.playerScores[0] <= 0 || GameStats.playerScores[1] <= 0 || GameStats.playerScores[2] <= 0 || GameStats.playerScores[3] <= 0 || GameScreen2.score >= 1) {
                            bust = true;
                        }
                        if (bust) {
                            if (isLocked) {
                                timeLimit = 40;
                                if (GameScreen2.score >= 1) {
                                    allowChi = true;
                                }
                                // Only seat 0's own score decides the result here, not a
                                // comparison with the others.
                                if (GameStats.playerScores[0] > 0) {
                                    hasFinish = true;
                                    GameScreen2.paused = false;
                                } else {
                                    dealing = true;
                                }
                                GameStats.dealerStreak = 0;
                                isLocked = false;
                                fullyWon = true;
                            }
                            discardCount++;
                        }
                        if (elapsed > timeLimit && (lastKey != 0 || lastPointer != 0)) {
                            if (dealing) {
                                animating2 = true;
                                for (int i = 0; i < 46; i++) {
                                    delay(100L);
                                    animTicks2++;
                                    if (animLevel < 20) {
                                        animLevel += 4;
                                    }
                                    if (animTicks2 >= 6 && animTicks2 <= 12) {
                                        animDelta += 5;
                                    }
                                }
                            }
                            if (dealing || hasFinish) {
                                allowChi = true;
                            }
                            animTicks2 = 0;
                            animating2 = false;
                            dealing = false;
                            hasFinish = false;
                            SpriteSet.reset();
                            clearCounts();
                            phase = 5;
                            if (!allowChi) {
                                if (currentPlayer != GameStats.dealer) {
                                    advanceRound();
                                }
                                GameScreen2.loadStage(3);
                                return new BattleCanvas();
                            }
                            clearCounts();
                            phase = 3;
                            clearCardSprites(-1);
                            GameScreen2.loadStage(5);
                        }
                        elapsed++;
                    }
                }
                delay(100L);
                continue;
            case 8:
                delay(100L);
                updateState();
                continue;
            case 10:
                clearCardSprites(-1);
                returnCode = 0;
                phase = 0;
                clearCounts();
                // Flower counts in row 0 of history are reset because history is static and would
                // otherwise carry over into the next screen.
                for (int i = 0; i < 4; i++) {
                    history[0][i] = 0;
                }
                return new Hand(1);
            default:
                continue;
            }
        }
    }

   private void updateState() throws Exception {
      if (phase == 8) {
         // In status 8 every key press counts toward a restart. The third press shows the message
         // and ends the pause.
         if (lastKey != 0) {
            ++this.drawCount;
            if (this.drawCount > 2) {
               setSoftKeys("選單", "資訊");
               this.restartTurn();
            }
         }

         refresh();
      }

      if (lastKey == GameScreen2.result || lastKey == GameScreen2.altResult) {
         switch(phase) {
         case 5:
            // A second press of the same key while isOver is set confirms the action. The first
            // press only arms isOver and clears idleTicks.
            if (lastKey == GameScreen2.result && this.phase2 == 5 && this.isOver) {
               clearCardSprites(-1);
               GameScreen2.loadStage(1);
               SpriteSet.reset();
               Hand.enabled = true;
               Hand.selected = 0;
               this.hand = new Hand(2);
               show(this.hand);
               // Selection 13 ends the battle. Any other selection reloads all four seats' sprites
               // and carries on.
               if (this.hand.getSelection() == 13) {
                  phase = 10;
               } else {
                  loadCardSprites(GameScreen2.ratings, 2, (ProgressBar)null);
                  GameScreen2.loadStage(3);
                  SpriteSet.reset();
                  if (!this.dealt && this.autoPlay2) {
                     gameAction = Canvas.FIRE;
                     this.updateState();
                  }
               }

               this.isOver = false;
               return;
            }

            if (lastKey == GameScreen2.altResult && this.phase2 == 5 && this.currentColumn == 0 && this.isOver) {
               if (!this.finished && !this.locked && this.active == 1) {
                  phase = 8;
                  setSoftKeys("", "下頁");
               }

               this.isOver = false;
            } else {
               this.isOver = true;
               this.idleTicks = 0;
            }

            refresh();
            break;
         case 6:
            if (lastKey == GameScreen2.result) {
               gameAction = Canvas.FIRE;
            }
            break;
         case 7:
            if (lastKey == GameScreen2.result) {
               gameAction = Canvas.FIRE;
            }
         }
      }

      int step;
      int bestCol;
      switch(phase) {
      case 0:
      default:
         break;
      case 5:
         if (this.phase2 == 2) {
            if (this.phaseTicks >= 24) {
               switch(gameAction) {
               case Canvas.FIRE:
                  this.phase2 = 5;
                  this.animFrame2 = 0;
               default:
                  break;
               }

               refresh();
            }
         } else if (this.phase2 != 11) {
            if (this.phase2 == 12) {
               if (!this.waiting) {
                  delay(1000L);
                  GameScreen2.loadStage(7);
                  phase = 6;
                  tileSets[5].play(0);
               }
            } else if (this.phase2 == 1) {
               this.phaseTicks = 0;
            } else if (!this.finished && !this.dealt && !this.locked && !this.animating && !this.blocked) {
               if (!this.canRotate) {
                  if (this.phase2 == 5) {
                     if (this.currentColumn == 0 && this.active == 1) {
                        switch(gameAction) {
                        case Canvas.LEFT:
                           if (this.autoPlay) {
                              // skip tiles that cannot be played
                              for(step = 0; step <= 16; ++step) {
                                 // Moving left stops at columnCounts[0], the first slot not yet
                                 // melded, and wraps to slot 16, the drawn tile. The autoPlay loop
                                 // runs at most 17 steps, so it ends even when no slot has a
                                 // positive score.
                                 this.cursor = this.cursor > this.columnCounts[0] ? this.cursor - 1 : 16;
                                 if (this.scores[this.board2[this.cursor][0]][0] > 0) {
                                    break;
                                 }
                              }

                              break;
                           }

                           this.cursor = this.cursor > this.columnCounts[0] ? this.cursor - 1 : 16;
                           break;
                        case 5:
                           if (this.autoPlay) {
                              for(step = 0; step <= 16; ++step) {
                                 // Moving right mirrors the left move: from slot 16 it wraps back
                                 // to columnCounts[0], so slots below the melded count are never
                                 // selected.
                                 this.cursor = this.cursor < 16 ? this.cursor + 1 : this.columnCounts[0];
                                 if (this.scores[this.board2[this.cursor][0]][0] > 0) {
                                    break;
                                 }
                              }

                              break;
                           }

                           this.cursor = this.cursor < 16 ? this.cursor + 1 : this.columnCounts[0];
                           break;
                        case 8:
                           this.lastMove = 0;
                           // wall[0] counts the discards, and they are stored from index 1 on.
                           // wall[wall[0]] is always the latest discard, so the count goes up
                           // before the write.
                           this.wall[0]++;
                           this.wall[this.wall[0]] = this.board2[this.cursor][0];
                           this.moveMade = 1;
                           if (this.autoPlay) {
                              this.autoPlay = false;
                              this.autoPlay2 = true;
                              this.claimFlags[0] = 1;
                           }

                           solver.addCard(this.currentColumn, this.board2[this.cursor][this.currentColumn]);
                           // The drawn tile in slot 16 fills the gap left by the discard. The sort
                           // then restores the order of the unmelded range before the next turn.
                           this.board2[this.cursor][0] = this.board2[16][0];
                           this.active = 0;
                           this.sortRange(0, this.columnCounts[0], 15);
                           this.drawnFlower = this.wall[this.wall[0]];
                           this.awaiting = true;
                           this.pause();
                           // If column 0 was marked in columnStates[][1] without autoPlay2 set, and it
                           // now has no placements, the mark is cleared.
                           if (columnStates[this.currentColumn][1] == 1 && !this.autoPlay2 && this.countPlacements(this.currentColumn) < 1) {
                              columnStates[this.currentColumn][1] = 0;
                           }

                           this.cursor = 16;
                           // chooseColumnFor returns -1 when no column can take the discard.
                           // Otherwise the other seat's claim is decided by chance: with
                           // randomInt(0, 1) == 0 the move happens about half the time, and with
                           // randomInt(0, 10) % 2 == 0 it happens for 6 of the 11 values.
                           if ((bestCol = this.chooseColumnFor()) != -1) {
                              if (columnStates[bestCol][5] == 1 && columnStates[bestCol][1] == 1) {
                                 // When both flags 5 and 1 are set, a column with six or more
                                 // placements never gets the move.
                                 if (this.countPlacements(bestCol) < 6) {
                                    if (this.countPlacements(bestCol) == 5) {
                                       if (randomInt(0, 10) % 2 == 0) {
                                          this.makeMove(bestCol);
                                       }
                                    } else if (actionCodes[0] == 0) {
                                       if (randomInt(0, 1) == 0) {
                                          this.makeMove(bestCol);
                                       }
                                    } else if (actionCodes[0] != 1) {
                                       this.makeMove(bestCol);
                                    } else if (randomInt(0, 1) == 0) {
                                       this.makeMove(bestCol);
                                    }
                                 }
                              } else if (actionCodes[0] == 0) {
                                 if (randomInt(0, 1) == 0) {
                                    this.makeMove(bestCol);
                                 }
                              } else if (actionCodes[0] != 1) {
                                 this.makeMove(bestCol);
                              } else if (randomInt(0, 1) == 0) {
                                 this.makeMove(bestCol);
                              }
                           }

                           // When phase2 is 12 the round has ended inside makeMove, so the turn
                           // must not move to the next column.
                           if (this.phase2 != 12) {
                              if (GameScreen2.doneFlags[4] && GameScreen2.hintsOn) {
                                 ++this.currentColumn;
                                 break;
                              }

                              // The turn moves on only if no other seat can claim the discard by a
                              // drop or a slide.
                              if (!this.tryDropOnOther(-1) && !this.canSlideLeft(-1) && !this.canSlideRight()) {
                                 ++this.currentColumn;
                              }
                           }
                           break;
                        default:
                           break;
                        }

                        // Key 48 triggers the player's special move only when hints are on and
                        // dropCounts[0] has reached exactly 100. The counter is then reset to 0,
                        // so it must fill again.
                        if (lastKey == Canvas.KEY_NUM0 && GameScreen2.hintsOn && dropCounts[0] == 100 && this.mode2 != 2) {
                           this.needsRefresh = true;
                           GameScreen2.doneFlags[GameScreen2.ratings[0]] = true;
                           dropCounts[0] = 0;
                           this.winnerSeat = 0;
                        }
                     }
                  } else if (this.hoverIndex != -1) {
                     if (gameAction == Canvas.LEFT) {
                        // hoverIndex ranges from 1 to groupIds[0] - 1, and groupIds[0] holds the
                        // number of entries. Index 0 is never a choice, because slot 0 stores the
                        // count.
                        this.hoverIndex = this.hoverIndex == 1 ? 1 : this.hoverIndex - 1;
                     } else if (gameAction == Canvas.RIGHT) {
                        this.hoverIndex = this.hoverIndex == this.groupIds[0] - 1 ? this.hoverIndex : this.hoverIndex + 1;
                     } else if (gameAction == Canvas.FIRE) {
                        // Before the claimed group goes to the front of the unmelded range, the
                        // two chosen tiles are swapped out of slots columnCounts[0] and
                        // columnCounts[0] + 1. This keeps them from being counted twice.
                        for(step = this.columnCounts[0]; step < 16; ++step) {
                           if (this.board2[step][0] == this.groupIds[this.hoverIndex]) {
                              this.board2[step][0] = this.board2[this.columnCounts[0]][0];
                              break;
                           }
                        }

                        for(step = this.columnCounts[0] + 1; step < 16; ++step) {
                           if (this.board2[step][0] == this.groupIds[this.hoverIndex + 1]) {
                              this.board2[step][0] = this.board2[this.columnCounts[0] + 1][0];
                              break;
                           }
                        }

                        // The tile that was in slot columnCounts[0] + 2 moves into slot 16, so no
                        // tile is lost when the meld takes those three slots.
                        this.board2[16][0] = this.board2[this.columnCounts[0] + 2][0];
                        // Both branches write the same meld: chosen, discard, chosen + 1. The
                        // comparison does not change the result.
                        if (this.wall[this.wall[0]] < this.groupIds[this.hoverIndex]) {
                           this.board2[this.columnCounts[0]][0] = this.groupIds[this.hoverIndex];
                           this.board2[this.columnCounts[0] + 1][0] = this.wall[this.wall[0]];
                           this.board2[this.columnCounts[0] + 2][0] = this.groupIds[this.hoverIndex + 1];
                        } else {
                           this.board2[this.columnCounts[0]][0] = this.groupIds[this.hoverIndex];
                           this.board2[this.columnCounts[0] + 1][0] = this.wall[this.wall[0]];
                           this.board2[this.columnCounts[0] + 2][0] = this.groupIds[this.hoverIndex + 1];
                        }

                        // The three tiles are now melded. The claimed discard leaves the pool, so
                        // wall[0] is decremented.
                        this.columnCounts[0] += 3;
                        --this.wall[0];
                        this.active = 1;
                        this.currentColumn = 0;
                        this.hoverIndex = -1;
                        this.groupIds[0] = 0;
                        this.phase2 = 5;
                        // The sort limit here is 16, not 15 as after a discard, because slot 16
                        // has just been filled from the hand.
                        this.sortRange(0, this.columnCounts[0], 16);
                        solver.reset(this.currentColumn);
                        solver.evaluate(this.currentColumn, this.board2, this.columnCounts);
                        // A flag already in columnStates[][1] is kept. Otherwise flag 1 or flag 2 is
                        // copied from the solver's rebuilt sets, and flag 1 takes priority.
                        if (columnStates[this.currentColumn][1] != 1) {
                           if (solver.results[this.currentColumn][1] == 1) {
                              columnStates[this.currentColumn][1] = 1;
                           } else if (solver.results[this.currentColumn][2] == 1) {
                              columnStates[this.currentColumn][2] = 1;
                           }
                        }

                        if (columnStates[this.currentColumn][1] == 1) {
                           this.blocked = true;
                           delay(100L);
                        }
                     }
                  }
               }
            } else {
               this.handleInput();
            }
         }

         refresh();
         return;
      case 6:
         switch(gameAction) {
         case Canvas.UP:
            if (this.animFrame >= 1) {
               --this.animFrame;
            }
            break;
         case Canvas.DOWN:
            // Each page shows three entries. The next page is allowed only while bufferB - 2 still
            // covers the entries up to the end of that page.
            if (this.bufferB - 2 >= 3 * (this.animFrame + 1)) {
               ++this.animFrame;
            }
            break;
         case Canvas.FIRE:
            if (this.mode2 == 0 && this.currentPlayer == 0) {
               this.fullyWon = true;
            }

            GameScreen2.loadStage(4);
            this.animFrame = 0;
            this.discardCount = 0;
            phase = 7;
            this.isLocked = true;
            this.gameOver = true;
         }

         refresh();
         break;
      }

   }

   private void restartTurn() throws Exception {
      // Sets the status back to 5 and clears the key count that led to the restart. If the player
      // auto-discards and has not been dealt, the discard is sent again at once.
      phase = 5;
      this.drawCount = 0;
      if (!this.dealt) {
         if (this.autoPlay2) {
            gameAction = Canvas.FIRE;
            this.updateState();
         }
      }
   }

   public final void initSprites() throws Exception {
      sprites = new SpriteSheet[30];
      cardSprites = new SpriteSheet[13];
   }

   public static void loadCardSprites(int[] npcIds, int mode, ProgressBar input) throws Exception {
      // All 13 slots are cleared first, so sprites from an earlier mode never stay behind. Slot 6
      // is always loaded last.
      clearCardSprites(-1);
      switch(mode) {
      case 1:
         GameScreen2.loadSprite(cardSprites, npcIds[0], AssetTable.npcNames[npcIds[0]], AssetTable.npcRects[npcIds[0]], input);
         break;
      case 2:
         for(int i = 0; i < 4; ++i) {
            GameScreen2.loadSprite(cardSprites, npcIds[i], AssetTable.npcNames[npcIds[i]], AssetTable.npcRects[npcIds[i]], input);
         }

         // the second pose of each character sits 7 slots further on
         for(int i = 0; i < 4; ++i) {
            GameScreen2.loadSprite(cardSprites, npcIds[i] + 7, AssetTable.npcNames[npcIds[i] + 7], AssetTable.npcRects[npcIds[i] + 7], input);
         }
         break;
      case 3:
         for(int i = 0; i < 6; ++i) {
            GameScreen2.loadSprite(cardSprites, i, AssetTable.npcNames[i], AssetTable.npcRects[i], input);
         }
         break;
      default:
         break;
      }

      GameScreen2.loadSprite(cardSprites, 6, AssetTable.npcNames[6], AssetTable.npcRects[6], input);
   }

   public static void clearCardSprites(int index) {
      if (index == -1) {
         for(int i = 0; i < 13; ++i) {
            cardSprites[i] = null;
         }

      } else {
         cardSprites[index] = null;
      }
   }

   public final void loadTileSets(ProgressBar input) throws Exception {
       tileSets = ImageLoader.loadSprites("mid", input);
   }

   public final void loadStageStrings(ProgressBar input) throws Exception {
       labels = ImageLoader.loadStrings("strc", input);
   }

   // Steps the special-move animation while jittering the screen origin around its saved position.
   private void shakeScreen() {
      // The origin is saved so that after the loop it goes back to exactly where it started.
      // During the loop it moves by -5 to +4 on each axis every frame.
      this.savedX = GameScreen2.centerXOffset;
      this.savedY = GameScreen2.centerYOffset;
      this.animFrame2 = 0;

      // The loop blocks for about 5.1 seconds: 51 frames at 100 ms each. Frame 51 resets the
      // positions and ends it.
      while(this.needsRefresh) {
         ++this.animFrame2;
         GameScreen2.centerXOffset = this.savedX + (randomInt(0, 9) - 5);
         GameScreen2.centerYOffset = this.savedY + (randomInt(0, 9) - 5);
         if (this.animFrame2 <= 5) {
            --this.shakeX;
         } else if (this.animFrame2 >= 7 && this.animFrame2 <= 10) {
            this.shakeDx -= 7;
            this.shakeY += 7;
         } else if (this.animFrame2 == 11) {
            this.shakeDx = 8;
            this.shakeY = 6;
         } else if (this.animFrame2 >= 21 && this.animFrame2 <= 24) {
            this.shakeDx -= 8;
            this.shakeY += 8;
         } else if (this.animFrame2 == 25) {
            this.shakeDx = -28;
            this.shakeY = 44;
         } else if (this.animFrame2 >= 26 && this.animFrame2 <= 30) {
            ++this.shakeX;
         } else if (this.animFrame2 >= 32 && this.animFrame2 <= 36) {
            this.shakeDy += 6;
         } else if (this.animFrame2 >= 45 && this.animFrame2 <= 50) {
            this.shakeDy += 6;
         } else if (this.animFrame2 == 51) {
            this.resetShakeParams();
            this.needsRefresh = false;
            this.winnerSeat = -1;
         }

         delay(100L);
      }

      GameScreen2.centerXOffset = this.savedX;
      GameScreen2.centerYOffset = this.savedY;
   }

   private void resetShakeParams() {
      this.shakeX = 5;
      this.shakeY = -28;
      this.shakeDx = 40;
      this.shakeDy = -25;
   }

   private void drawEffects(Graphics g, int seat, int frame) {
      GameScreen2.drawRowPattern(g, this.shakeX, this.savedX - 24, this.savedY + 78);
      if (frame > 5 && frame < 21) {
         sprites[16].paint(g, 0 + (this.animFrame2 % 4 > 1 ? 1 : 0), this.savedX, this.savedY + 90);
      }

      // Seat art is drawn at npcId + 7 from the seat index. The shake values are in 6-pixel units,
      // so shakeDx = 40 gives an offset of 240 px.
      cardSprites[7 + seat].paint(g, 0, this.savedX + 6 * this.shakeDx, this.savedY + 54);
      sprites[21].paint(g, seat, this.savedX + 6 * this.shakeY, this.savedY + 114);
      sprites[19].paint(g, 0, this.savedX + 48, this.savedY + 6 * this.shakeDy);
      if (frame > 33 && frame < 45) {
         sprites[20].paint(g, 0 + frame % 3, this.savedX + 60, this.savedY + 12);
         if (frame > 41) {
            sprites[20].paint(g, 0 + (frame + 2) % 3, this.savedX + 60, this.savedY + 12);
         }
      }

   }

   private void swayCard() {
      this.animFrame2 = 0;

      // The loop runs 17 frames of 100 ms. The offset drops by 12 over frames 1 to 3 and comes
      // back by 12 over frames 14 to 16, so it ends where it began.
      while(this.autoRoll) {
         ++this.animFrame2;
         if (this.animFrame2 <= 3) {
            this.swayOffset -= 4;
         } else if (this.animFrame2 >= 14 && this.animFrame2 <= 16) {
            this.swayOffset += 4;
         } else if (this.animFrame2 == 17) {
            this.autoRoll = false;
         }

         delay(100L);
      }

   }

   private void drawHighlight(Graphics g, int frame) {
      sprites[1].paint(g, 12, GameScreen2.centerXOffset + 6 * (40 + this.swayOffset), GameScreen2.centerYOffset + 156);
      if (frame > 3 && frame < 14) {
         sprites[22].paint(g, frame % 2, GameScreen2.centerXOffset + 6 * (43 + this.swayOffset), GameScreen2.centerYOffset + 156);
      }

   }

   // Goes through the seat's rule lists in priority order; the first list whose rules all hold triggers its special move.
   private void tryWinningSet(int seat) {
      System.out.println("==== > npc " + GameScreen2.ratings[seat]);
      boolean matched = true;
      int rule;

      // matched is reset before each list. A rule value of -1 or lower is padding and is skipped.
      for(int i = 0; i < GameScreen2.shapeData[GameScreen2.ratings[seat]].length; matched = true) {
         System.out.println("  順位" + (i + 1));

         for(int j = 0; j < GameScreen2.shapeData[GameScreen2.ratings[seat]][i].length; ++j) {
            if ((rule = GameScreen2.shapeData[GameScreen2.ratings[seat]][i][j]) > -1) {
               if (!this.checkRule(rule, seat)) {
                  System.out.println(" false");
                  matched = false;
                  break;
               }

               System.out.println(" true");
            }
         }

         if (matched) {
            GameScreen2.doneFlags[GameScreen2.ratings[seat]] = true;
            this.needsRefresh = true;
            System.out.println("id : " + seat);
            this.winnerSeat = seat;
            // Once the special move fires, the seat's drop counter goes back to zero.
            dropCounts[seat] = 0;
            break;
         }

         ++i;
      }

   }

   private boolean checkRule(int rule, int seat) {
      int i;
      if (rule == 1) {
         System.out.print("     1.剩餘兵力 <= 起始兵力的30%");
         if (GameScreen2.currentStageIndex == 1) {
            // The threshold is 30% with integer division. For example, a start of 95 gives 95 * 3
            // / 10 = 28.
            return GameScreen2.tempCounts[seat] <= GameScreen2.cfgData[GameScreen2.selectedLevel][1] * 3 / 10 ? true : false;
         } else {
            return GameStats.playerScores[seat] <= GameScreen2.scoreThresholds[2] * 3 / 10 ? true : false;
         }
      } else if (rule == 2) {
         System.out.print("     2.打出的牌為海底沒有的牌");
         boolean result = true;

         // This looks only at earlier discards, indexes 1 to wall[0] - 1, and never at the latest
         // one itself. With no earlier discards the rule holds.
         for(i = 1; i < this.wall[0]; ++i) {
            if (this.wall[this.wall[0]] == this.wall[i]) {
               result = false;
               break;
            }
         }

         return result;
      } else if (rule == 3) {
         System.out.print("     3.玩家聽牌");
         if (this.claimFlags[0] == 1) {
            return true;
         } else {
            return false;
         }
      } else if (rule == 4) {
         System.out.print("     4.自己不是最高兵力者");
         boolean result = false;
         if (GameScreen2.currentStageIndex == 1) {
            for(i = 0; i < 4; ++i) {
               // A tie with the highest strength still counts as highest. The rule holds only when
               // another seat is strictly stronger.
               if (i != seat && GameScreen2.tempCounts[seat] < GameScreen2.tempCounts[i]) {
                  result = true;
                  break;
               }
            }

            return result;
         } else {
            for(i = 0; i < 4; ++i) {
               if (i != seat && GameStats.playerScores[seat] < GameStats.playerScores[i]) {
                  result = true;
                  break;
               }
            }

            return result;
         }
      } else if (rule == 5) {
         System.out.print("     5.玩家兵力最高");
         if (GameScreen2.currentStageIndex == 1) {
            return GameScreen2.tempCounts[0] > GameScreen2.tempCounts[1] && GameScreen2.tempCounts[0] > GameScreen2.tempCounts[2] && GameScreen2.tempCounts[0] > GameScreen2.tempCounts[3] ? true : false;
         } else {
            return GameStats.playerScores[0] > GameStats.playerScores[1] && GameStats.playerScores[0] > GameStats.playerScores[2] && GameStats.playerScores[0] > GameStats.playerScores[3] ? true : false;
         }
      } else if (rule == 6) {
         System.out.print("     6.自己未聽牌");
         if (this.claimFlags[seat] == 0) {
            return true;
         } else {
            return false;
         }
      } else if (rule == 7) {
         System.out.print("     7.剩餘牌在 10張以下");
         if (this.bonus <= 10) {
            return true;
         } else {
            return false;
         }
      } else if (rule == 8) {
         System.out.print("     8. 30% 隨機施放");
         // With randomInt(0, 100), values from 0 to 29 pass. The chance is close to 30%, but
         // depends on whether the upper bound is included.
         i = randomInt(0, 100);
         System.out.print("  chance = " + i + "  ");
         if (i < 30) {
            return true;
         } else {
            return false;
         }
      } else if (rule == 9) {
         System.out.print("     9. 任一npc為兵力最底者");
         if (GameScreen2.currentStageIndex == 1) {
            // This is false only when seat 0 is strictly the lowest. Ties make it true.
            return GameScreen2.tempCounts[0] < GameScreen2.tempCounts[1] && GameScreen2.tempCounts[0] < GameScreen2.tempCounts[2] && GameScreen2.tempCounts[0] < GameScreen2.tempCounts[3] ? false : true;
         } else {
            return GameStats.playerScores[0] < GameStats.playerScores[1] && GameStats.playerScores[0] < GameStats.playerScores[2] && GameStats.playerScores[0] < GameStats.playerScores[3] ? false : true;
         }
      } else if (rule == 10) {
         System.out.print("     10. 自己聽牌");
         if (this.claimFlags[seat] == 1) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   private static void drawSeats(Graphics g, boolean highlight, int blink, int seat) throws Exception {
      // Seats 3 and 1 draw frame 2 at y + 114 under their portraits. While highlighted, a seat
      // draws its alternate pose only when blink is 1, so the portrait flashes.
      cardSprites[GameScreen2.ratings[3]].paint(g, 2, GameScreen2.centerXOffset - 30, GameScreen2.centerYOffset + 12 + 102);
      if (highlight && seat == 3) {
         if (blink == 1) {
            cardSprites[GameScreen2.ratings[3] + 7].paint(g, 1, GameScreen2.centerXOffset - 30, GameScreen2.centerYOffset + 12);
         }
      } else {
         cardSprites[GameScreen2.ratings[3]].paint(g, 0, GameScreen2.centerXOffset - 30, GameScreen2.centerYOffset + 12);
      }

      if (highlight && seat == 2) {
         if (blink == 1) {
            cardSprites[GameScreen2.ratings[2] + 7].paint(g, 1, GameScreen2.centerXOffset + 72, GameScreen2.centerYOffset + 0);
         }
      } else {
         cardSprites[GameScreen2.ratings[2]].paint(g, 0, GameScreen2.centerXOffset + 72, GameScreen2.centerYOffset + 0);
      }

      cardSprites[GameScreen2.ratings[1]].paint(g, 2, GameScreen2.centerXOffset + 174, GameScreen2.centerYOffset + 12 + 102);
      if (highlight && seat == 1) {
         if (blink == 1) {
            cardSprites[GameScreen2.ratings[1] + 7].paint(g, 1, GameScreen2.centerXOffset + 174, GameScreen2.centerYOffset + 12);
         }
      } else {
         cardSprites[GameScreen2.ratings[1]].paint(g, 0, GameScreen2.centerXOffset + 174, GameScreen2.centerYOffset + 12);
      }

   }

  private void drawPile(Graphics g, int pileIndex) throws Exception {
    BaseCanvas.drawSpriteBox(g, sprites[3], 0, GameScreen2.centerXOffset, GameScreen2.centerYOffset + 108, 240, 72);
    sprites[3].paint(g, 9, GameScreen2.centerXOffset + 42, GameScreen2.centerYOffset + 27 * 4 + 12);
    sprites[3].paint(g, 10, GameScreen2.centerXOffset + 120, GameScreen2.centerYOffset + 120);
    // Centre the row of cards by how many the pile holds
    int offsetX = 0;
    // A pile of n cards starts at 98 - 14n, for n from 1 to 9, which centres the row across
    // 28-pixel steps. Any other count leaves the offset at 0.
    if(scores[this.board2[pileIndex][0]][0] == 1) offsetX = 84;
    else if(scores[this.board2[pileIndex][0]][0] == 2) offsetX = 70;
    else if(scores[this.board2[pileIndex][0]][0] == 3) offsetX = 56;
    else if(scores[this.board2[pileIndex][0]][0] == 4) offsetX = 42;
    else if(scores[this.board2[pileIndex][0]][0] == 5) offsetX = 28;
    else if(scores[this.board2[pileIndex][0]][0] == 6) offsetX = 14;
    else if(scores[this.board2[pileIndex][0]][0] == 7) offsetX = 0;
    else if(scores[this.board2[pileIndex][0]][0] == 8) offsetX = -14;
    else if (scores[this.board2[pileIndex][0]][0] == 9) offsetX = -28;

    // Index 0 of a scores row is its length, and the card values follow at 1..n.
    for (int card = 1; card <= scores[this.board2[pileIndex][0]][0]; card++) {
      drawCardValue(g, scores[this.board2[pileIndex][0]][card], GameScreen2.centerXOffset + offsetX + card * 14 * 2 + 0, GameScreen2.centerYOffset + 144, 10);
    }
  }

  private static void drawBoardFrame(Graphics g, int frame) throws Exception {
    BaseCanvas.resetClip(g);

    g.setColor(5669019);
    g.fillRect(GameScreen2.centerXOffset - 12, GameScreen2.centerYOffset - 12, 264, 14 * 3);
    g.setColor(0);

    sprites[11].paint(g, 0, GameScreen2.centerXOffset - 12, GameScreen2.centerYOffset - 12);

    sprites[12].paint(g, 0, GameScreen2.centerXOffset + 12, GameScreen2.centerYOffset + 42);
    // frame % 9 cycles frames 1, 2 and 3 over three ticks each: 0..2 shows 1, 3..5 shows 2 and
    // 6..8 shows 3.
    sprites[12].paint(g, 1 + ((frame % 9) > 2 ? ((frame % 9) > 5 ? 2 : 1) : 0), GameScreen2.centerXOffset + 12, GameScreen2.centerYOffset + 6);
    sprites[12].paint(g, 0, GameScreen2.centerXOffset + 14 * 12, GameScreen2.centerYOffset + 42);
    sprites[12].paint(g, 1 + ((frame % 9) > 2 ? ((frame % 9) > 5 ? 2 : 1) : 0), GameScreen2.centerXOffset + 14 * 12, GameScreen2.centerYOffset + 6);

    for (int i = 0; i <= 10; i++) {
      sprites[14].paint(g, 0, GameScreen2.centerXOffset - 12 + 24 * i, GameScreen2.centerYOffset + 90);
    }
  }


  private static void drawGridLines(Graphics g) throws Exception {

    sprites[9].paint(g, 0, GameScreen2.centerXOffset - 12, GameScreen2.centerYOffset + 96);

    for (int i = 1; i <= 3; i++) {
      sprites[9].paint(g, 1, GameScreen2.centerXOffset + 16 * 3 * i, GameScreen2.centerYOffset + 96);
    }

    sprites[9].paint(g, 2, GameScreen2.centerXOffset + 16 * 12, GameScreen2.centerYOffset + 96);

    for (int i = 0; i <= 10; i++) {
      sprites[9].paint(g, 3, GameScreen2.centerXOffset - 12 + 24 * i, GameScreen2.centerYOffset + 192);
    }
  }

  private static void drawCounter(Graphics g, int left, int right, int count, int mode) {
    // Modes 0..5 show "left ? right" digits. Modes 6 and up show the count. A negative mode draws
    // nothing.
    if (mode >= 0 && mode <= 5) {
      sprites[2].paint(g, 10 + left, GameScreen2.centerXOffset + 72 + 0, GameScreen2.centerYOffset + 96);
      sprites[2].paint(g, 14, GameScreen2.centerXOffset + 72 + 1 * 12 * 2, GameScreen2.centerYOffset + 96);
      sprites[2].paint(g, 10 + right, GameScreen2.centerXOffset + 72 + 2 * 12 * 2, GameScreen2.centerYOffset + 96);
      sprites[2].paint(g, 15, GameScreen2.centerXOffset + 0 + 0 + 72 * 2, GameScreen2.centerYOffset + 96);
    } else if (mode >= 6) {
      sprites[4].paint(g, 0, GameScreen2.centerXOffset + 54, GameScreen2.centerYOffset + 96);
      // The count is shown as two digits, so it must stay between 0 and 99.
      sprites[10].paint(g, 0 + count / 10, GameScreen2.centerXOffset + 0 + 13 * 12, GameScreen2.centerYOffset + 96);
      sprites[10].paint(g, 0 + count % 10, GameScreen2.centerXOffset + 0 + 14 * 12, GameScreen2.centerYOffset + 96);
    }

  }

  private void drawTable(Graphics g) {
    int offset = 6;

    for (int i = 0; i < this.columnCounts[0]; i++) {
      // Every third card adds 6 extra pixels, so cards sit in visual groups of three: slots 0..2
      // use an offset of 6, and slots 3..5 use 12.
      if (i != 0 && i % 3 == 0) {
        offset += 6;
      }

      // When the previous slot holds -1, this slot is drawn twice, a face-down card with this
      // slot's card 5 pixels above it. The test reads board2[i - 1], so it requires i != 0.
      if (i != 0 && this.board2[i - 1][0] == -1) {
        drawSmallCard(g, -1, GameScreen2.centerXOffset + offset + i * 11, GameScreen2.centerYOffset + 240 - 19 - 2);
        drawSmallCard(g, this.board2[i][0], GameScreen2.centerXOffset + offset + i * 11, GameScreen2.centerYOffset - 5 + 240 - 19 - 2);

      } else {
        // A -10 entry repeats the previous slot's card twice in a stack. At i == 0 this would read
        // board2[-1], so a -10 is never expected in slot 0.
        if (this.board2[i][0] == -10) {
          drawSmallCard(g, this.board2[i - 1][0], GameScreen2.centerXOffset + offset + i * 11, GameScreen2.centerYOffset + 240 - 19 - 2);
          drawSmallCard(g, this.board2[i - 1][0], GameScreen2.centerXOffset + offset + i * 11, GameScreen2.centerYOffset - 5 + 240 - 19 - 2);
        } else {
          drawSmallCard(g, this.board2[i][0], GameScreen2.centerXOffset + offset + i * 11, GameScreen2.centerYOffset + 240 - 19 - 2);
        }
      }
    }

    boolean firstPending = true;
    boolean secondPending = true;

    // Slots from columnCounts[0] up to 15 are the hand still held and are drawn full size. Slot 16
    // is drawn separately below.
    for (int i = this.columnCounts[0]; i < 16; i++) {
      drawCardValue(g, this.board2[i][0], GameScreen2.centerXOffset + i * 14, GameScreen2.centerYOffset + 218, 0);
      if (this.cursor == i && this.currentColumn == 0 && this.active == 1) {
        sprites[5].paint(g, (this.animFrame2 % 6) > 2 ? 44 : 45, GameScreen2.centerXOffset + i * 14, GameScreen2.centerYOffset + 213);
      }
      // hoverIndex must be at most 3, because groupIds[hoverIndex + 1] is read and groupIds has 5
      // entries. Each of the two pending flags highlights only the first matching card.
      if(this.hoverIndex > 0){
        if(firstPending && this.groupIds[this.hoverIndex] == this.board2[i][0]){
          sprites[5].paint(g, (this.animFrame2 % 6) > 2 ? 44 : 45, GameScreen2.centerXOffset + i * 14, GameScreen2.centerYOffset + 213);
          firstPending = false;
        } else if(secondPending && this.groupIds[this.hoverIndex + 1] == this.board2[i][0]){
          sprites[5].paint(g, (this.animFrame2 % 6) > 2 ? 44 : 45, GameScreen2.centerXOffset + i * 14, GameScreen2.centerYOffset + 213);
          secondPending = false;
        }
      }
    }

    // Slot 16 only appears while column 0 is active and rotation is off.
    if (this.currentColumn == 0 && this.active == 1 && !this.canRotate) {
      drawCardValue(g, this.board2[16][0], GameScreen2.centerXOffset + 226, GameScreen2.centerYOffset + 218, 0);
      if (this.cursor == 16 && !this.canRotate) {
        sprites[5].paint(g, (this.animFrame2 % 6) > 2 ? 44 : 45, GameScreen2.centerXOffset + 226, GameScreen2.centerYOffset + 213);
      }
    }

    this.drawLeftStack(g);
    this.drawStackColumn(g, 1);
    this.drawTopStack(g);
    this.drawStackColumn(g, 2);
    this.drawStackColumn(g, 3);
    this.drawRightStack(g);
    sprites[5].paint(g, 48, GameScreen2.centerXOffset + 6 - 1, GameScreen2.centerYOffset + 198);
    if (GameStats.dealer == 0) {
      sprites[2].paint(g, 16, GameScreen2.centerXOffset + 36, GameScreen2.centerYOffset + 192);
    }

    int tens = 0;
    int ones = 0;
    // A negative bonus is reset to 0 here as a side effect of drawing, and then shows as 00.
    // Values of 100 or more give a tens digit above 9.
    if (this.bonus >= 0) {
      tens = this.bonus / 10;
      ones = this.bonus % 10;
    } else {
      this.bonus = 0;
    }

    sprites[2].paint(g, tens, GameScreen2.centerXOffset + 12, GameScreen2.centerYOffset + 198);
    sprites[2].paint(g, ones, GameScreen2.centerXOffset + 24, GameScreen2.centerYOffset + 198);
    if (this.claimFlags[0] == 1) {
      sprites[2].paint(g, 18, GameScreen2.centerXOffset + 60, GameScreen2.centerYOffset + 204);
    }

    if (this.claimFlags[1] == 1) {
      sprites[5].paint(g, 62, GameScreen2.centerXOffset + 179, GameScreen2.centerYOffset + 27 * 3 + 20);
    }

    if (this.claimFlags[2] == 1) {
      sprites[5].paint(g, 60, GameScreen2.centerXOffset + 60, GameScreen2.centerYOffset + 24 * 4 + 3);
    }

    if (this.claimFlags[3] == 1) {
      sprites[5].paint(g, 61, GameScreen2.centerXOffset + 5, GameScreen2.centerYOffset + 180);
    }

  }


  private void drawStackColumn(Graphics g, int column) {
    // Tiles are counted in threes, rounding up from 2 leftover: 5 tiles give (5 + 1) / 3 = 2
    // groups. groupKinds holds at most 5 groups, so columnCounts must stay at 14 or below.
    int groupCount = (this.columnCounts[column] + 1) / 3;
    int[] groupKinds = new int[]{0, 0, 0, 0, 0};
    int start = 0;

    // Each group of three is marked -1 or -10 when it holds such a tile, else 1
    int i;
    for (i = 0; i < groupCount; i++) {
      // The -1 check wins over -10 when a group holds both.
      if (this.indexOf(column, -1, start, start + 2) != -1) {
        groupKinds[i] = -1;
      } else if (this.indexOf(column, -10, start, start + 2) != -1) {
        groupKinds[i] = -10;
      } else {
        groupKinds[i] = 1;
      }

      start += 3;
    }

    if (column == 1) {
      for (i = groupCount - 1; i >= 0; i--) {
        if (groupKinds[i] == -1) {
          sprites[5].paint(g, 59, GameScreen2.centerXOffset + 225 - 8 * i, GameScreen2.centerYOffset + 171 - 13 * i);
        } else if (groupKinds[i] == -10) {
          sprites[5].paint(g, 58, GameScreen2.centerXOffset + 225 - 8 * i, GameScreen2.centerYOffset + 171 - 13 * i);
        } else if (groupKinds[i] == 1) {
          sprites[5].paint(g, 57, GameScreen2.centerXOffset + 225 - 8 * i, GameScreen2.centerYOffset + 171 - 13 * i);
        }
      }
    }

    if (column == 2) {
      for (i = 0; i < groupCount; i++) {
        if (groupKinds[i] == -1) {
          // For -1 and -10 groups the sprite is raised by 6 pixels compared with plain groups.
          sprites[5].paint(g, 51, GameScreen2.centerXOffset + 60 + 99 - 21 * i, GameScreen2.centerYOffset + 9 * 4 * 2 + 21 - 2 * 3);
        } else if (groupKinds[i] == -10) {
          sprites[5].paint(g, 50, GameScreen2.centerXOffset + 60 + 99 - 21 * i, GameScreen2.centerYOffset + 9 * 4 * 2 + 21 - 2 * 3);
        } else if (groupKinds[i] == 1) {
          sprites[5].paint(g, 49, GameScreen2.centerXOffset + 60 + 99 - 21 * i, GameScreen2.centerYOffset + 9 * 4 * 2 + 21);
        }
      }
    }

    if (column == 3) {
      for (i = 0; i < groupCount; i++) {
        if (groupKinds[i] == -1) {
          sprites[5].paint(g, 55, GameScreen2.centerXOffset + 12 * 3 - 8 * i, GameScreen2.centerYOffset + 101 + 13 * i);
        } else if (groupKinds[i] == -10) {
          sprites[5].paint(g, 54, GameScreen2.centerXOffset + 12 * 3 - 8 * i, GameScreen2.centerYOffset + 101 + 13 * i);
        } else if (groupKinds[i] == 1) {
          sprites[5].paint(g, 53, GameScreen2.centerXOffset + 12 * 3 - 8 * i, GameScreen2.centerYOffset + 101 + 13 * i);
        }
      }
    }

  }

  private void drawBonusBadge(Graphics g, int level) {
    int stage = level;
    int count = 0;
    // Level 1..3 shows 4 cards, 4..6 shows 8, 7..9 shows 12 and 10 or above shows 16. The piles
    // are drawn only for levels 1..80.
    if (stage >= 1 && stage <= 3) {
      count = 4;
    } else if (stage >= 4 && stage <= 6) {
      count = 8;
    } else if (stage >= 7 && stage <= 9) {
      count = 12;
    } else if (stage >= 10) {
      count = 16;
    }

    if (stage >= 1 && stage <= 80) {
      int i;
      for (i = 0; i < count; i++) {
        drawCardValue(g, this.board2[i][0], GameScreen2.centerXOffset + 0 + i * 14, GameScreen2.centerYOffset + 218, 0);
      }

      for (i = count - 1; i >= 0; i--) {
        sprites[5].paint(g, 56, GameScreen2.centerXOffset + 232 + -3 * i, GameScreen2.centerYOffset + 173 + -5 * i);
      }

      for (i = 0; i < count; i++) {
        sprites[5].paint(g, 48, GameScreen2.centerXOffset + 173 + -7 * i, GameScreen2.centerYOffset + 87 + 0 * i);
      }

      for (i = 0; i < count; i++) {
        sprites[5].paint(g, 52, GameScreen2.centerXOffset + 48 + -3 * i, GameScreen2.centerYOffset + 93 + 5 * i);
      }
    }

    // On levels 11..22 a badge is drawn for one of history[0][0..3], in steps of three levels, and
    // only when that entry is positive. Any other level draws no badge.
    if (stage >= 11 && stage <= 13) {
      if (history[0][0] <= 0) {
        return;
      }

      this.showPlayerDiscard(g, 6, 0, this.frameTick);
    } else if (stage >= 14 && stage <= 16) {
      if (history[0][1] <= 0) {
        return;
      }

      this.showPlayerDiscard(g, 6, 1, this.frameTick);
    } else if (stage >= 17 && stage <= 19) {
      if (history[0][2] <= 0) {
        return;
      }

      this.showPlayerDiscard(g, 6, 2, this.frameTick);
    } else if (stage >= 20 && stage <= 22) {
      if (history[0][3] <= 0) {
        return;
      }

      this.showPlayerDiscard(g, 6, 3, this.frameTick);
    }

  }

  private void drawScoreDigits(Graphics g) {
    int rowStart = 0;

    // wall[0] holds the count and entries start at index 1. The rows hold 9, 11, 13, 15 and then
    // the rest; each row starts 11 pixels further left and 19 pixels lower. rowStart is the index
    // before the row's first entry, so 10 is the first cell of row two.
    for (int i = 1; i <= this.wall[0]; i++) {
      int baseOffsetX;
      int rowY;
      if (i <= 9) {
        baseOffsetX = 71;
        rowY = 102;
      } else if (i <= 20) {
        baseOffsetX = 60;
        rowY = 121;
        rowStart = 9;
      } else if (i <= 33) {
        baseOffsetX = 49;
        rowY = 140;
        rowStart = 20;
      } else if (i <= 48) {
        baseOffsetX = 38;
        rowY = 159;
        rowStart = 33;
      } else {
        baseOffsetX = 27;
        rowY = 178;
        rowStart = 48;
      }

      if (this.wall[i] < 10) {
        sprites[6].paint(g, 0 + this.wall[i], GameScreen2.centerXOffset + baseOffsetX + (0 + i - 1 - rowStart) * 11, GameScreen2.centerYOffset + rowY);
      } else if (this.wall[i] < 20) {
        // Values 10..19 map to frames 9..18: each decade starts nine frames after the previous
        // one, so a value of 13 paints frame 12.
        sprites[6].paint(g, 9 + this.wall[i] - 10, GameScreen2.centerXOffset + baseOffsetX + (0 + i - 1 - rowStart) * 11, GameScreen2.centerYOffset + rowY);
      } else if (this.wall[i] < 30) {
        sprites[6].paint(g, 18 + this.wall[i] - 20, GameScreen2.centerXOffset + baseOffsetX + (0 + i - 1 - rowStart) * 11, GameScreen2.centerYOffset + rowY);
      } else if (this.wall[i] < 40) {
        sprites[6].paint(g, 27 + this.wall[i] - 30, GameScreen2.centerXOffset + baseOffsetX + (0 + i - 1 - rowStart) * 11, GameScreen2.centerYOffset + rowY);
      } else if (this.wall[i] < 50) {
        // The 40s decade starts at frame 34, only seven after the 30s base of 27, so 40..46 land
        // on 34..40 and overlap the 30s range from 37 upward. Values of 50 or more paint nothing.
        sprites[6].paint(g, 34 + this.wall[i] - 40, GameScreen2.centerXOffset + baseOffsetX + (0 + i - 1 - rowStart) * 11, GameScreen2.centerYOffset + rowY);
      }
    }
  }

  private static void drawCardValue(Graphics g, int value, int x, int y, int style) {
    if (style != 10) {
      sprites[5].paint(g, 47, x, GameScreen2.centerYOffset + 213);
    } else {
      sprites[5].paint(g, 46, x, y + 5 * 4);
    }

    // -1 is tested first because every other negative value falls into the "< 10" branch and would
    // index a negative frame.
    if (value == -1) {
      sprites[5].paint(g, 42, x, y);
    } else if (value < 10) {
      sprites[5].paint(g, 0 + value, x, y);
    } else if (value < 20) {
      sprites[5].paint(g, 9 + value - 10, x, y);
    } else if (value < 30) {
      sprites[5].paint(g, 18 + value - 20, x, y);
    } else if (value < 40) {
      sprites[5].paint(g, 27 + value - 30, x, y);
    } else if (value < 50) {
      sprites[5].paint(g, 34 + value - 40, x, y);
    }

  }

  private static void drawSmallCard(Graphics g, int value, int x, int y) {
    // -1, -11 and -10 all paint the same face-down frame 42. Any other negative value reaches the
    // "< 10" branch with a negative frame index.
    if (value == -1 || value == -11 || value == -10) {
      sprites[6].paint(g, 42, x, y);
    } else if (value < 10) {
      sprites[6].paint(g, 0 + value, x, y);
    } else if (value < 20) {
      sprites[6].paint(g, 0 + 9 + value - 10, x, y);
    } else if (value < 30) {
      sprites[6].paint(g, 0 + 18 + value - 20, x, y);
    } else if (value < 40) {
      sprites[6].paint(g, 0 + 27 + value - 30, x, y);
    } else if (value < 50) {
      sprites[6].paint(g, 0 + 34 + value - 40, x, y);
    }

  }

  private void drawRightStack(Graphics g) {
    // While this column is the active, unlocked and unfinished one, one extra tile (index 16) is
    // drawn.
    int limit = this.currentColumn == 3 && this.active == 1 && !this.finished && !this.locked ? 17 : 16;

    for (int i = this.columnCounts[3]; i < limit; i++) {
      sprites[5].paint(g, 52, GameScreen2.centerXOffset + 48 + -3 * i, GameScreen2.centerYOffset + 93 + 5 * i);
    }

  }

  private void drawLeftStack(Graphics g) {
    // The left stack draws from high to low index, so lower tiles overlap higher ones. An active
    // column starts at index 16 instead of 15.
    int start = this.currentColumn == 1 && this.active == 1 && !this.finished && !this.locked ? 16 : 15;

    for (int i = start; i >= this.columnCounts[1]; i--) {
      sprites[5].paint(g, 56, GameScreen2.centerXOffset + 232 + -3 * i, GameScreen2.centerYOffset + 173 + -5 * i);
    }

  }

  private void drawTopStack(Graphics g) {
    int limit = this.currentColumn == 2 && this.active == 1 && !this.finished && !this.locked ? 17 : 16;

    for (int i = this.columnCounts[2]; i < limit; i++) {
      sprites[5].paint(g, 48, GameScreen2.centerXOffset + 173 + -7 * i, GameScreen2.centerYOffset + 87 + 0 * i);
    }

  }

  private static void drawSideMarker(Graphics g, int pose) {
    int leftShift = 0;
    int rightShift = 0;
    if (pose == 0) {
      leftShift = 2;
    } else if (pose == 1) {
      leftShift = 0;
    } else if (pose == 2) {
      leftShift = -1;
    } else if (pose == 3) {
      rightShift = 0;
      leftShift = 0;
    } else if (pose == 4) {
      leftShift = 0;
      rightShift = 2;
    } else if (pose == 5) {
      rightShift = 0;
      leftShift = 0;
    } else if (pose == 6) {
      rightShift = -1;
    } else if (pose == 7) {
      rightShift = 0;
      leftShift = 0;
    }

    sprites[1].paint(g, 9 + 5, GameScreen2.centerXOffset + 36 * 2, GameScreen2.centerYOffset + 96 + leftShift * 3 * 2);
    // The right marker appears only for poses 3 and up. The shift times 6 moves the marker
    // vertically: for pose 0 that is 12 pixels.
    if (pose >= 3) {
      sprites[1].paint(g, 9 + 6, GameScreen2.centerXOffset + 20 * 6, GameScreen2.centerYOffset + 96 + rightShift * 3 * 2);
    }

  }

	private void drawMenu(Graphics graphics) {
		// Paints the current tile beside the menu while it is 39 or below and either active is
		// 0 or the entry at index 4 is selected.
		if (this.currentPiece <= 39 && (this.active == 0 || this.currentPlayer2 == 4)) {
			sprites[3].paint(graphics, 11, GameScreen2.centerXOffset + 84, GameScreen2.centerYOffset + 84);
			drawCardValue(graphics, this.currentPiece, GameScreen2.midX, GameScreen2.midY, 10);
		}

		if (this.board == null) {
			this.optionCount = 0;
			this.board = new int[2][5];
			for (int i1 = 0; i1 < this.board.length; i1++) {
				for (int i2 = 0; i2 < this.board[i1].length; i2++) {
					this.board[i1][i2] = -1;
				}
			}

			if (this.finished) {// Menu Options...
				this.board[0][this.optionCount] = 0;
				this.board[1][this.optionCount] = 6;
				this.optionCount++;
			}

			if (this.locked) {
				this.board[0][this.optionCount] = 1;
				this.board[1][this.optionCount] = 7;
				this.optionCount++;
			}

			if (this.animating) {
				this.board[0][this.optionCount] = 2;
				this.board[1][this.optionCount] = 8;
				this.optionCount++;
			}

			if (columnStates[0][1] == 1 && this.currentColumn == 0 && this.active == 1 && !this.autoPlay2) {
				this.board[0][this.optionCount] = 3;
				this.board[1][this.optionCount] = 9;
				this.optionCount++;
			}

			if (this.dealt) {
				this.board[0][this.optionCount] = 4;
				this.board[1][this.optionCount] = 10;
				this.optionCount++;
			}
		}

		// animTicks counts down once per paint, so each layout slides left by its step per tick
		// until the offset reaches 0.
		int i1 = GameScreen2.centerYOffset + 156;
		if (this.animTicks > 0) {
			this.animTicks--;
		}
		// Each option count has its own hard-coded layout; 0 or 5 options paint no menu.
		if (this.optionCount == 1) {
			int i2 = 18 * this.animTicks;
			sprites[1].paint(graphics, 12, GameScreen2.centerXOffset + 78 + 84 + i2, i1);

			// Frame 11 highlights the home entry when currentPlayer2 is 5, otherwise frame 5 is
			// shown.
			sprites[1].paint(graphics, this.currentPlayer2 != 5 ? 5 : 11, GameScreen2.centerXOffset + 78 + 36 + 90 + i2,
						i1 + 6);// opt-home

			// The only option is in slot optionCount - 1, which is slot 0.
			sprites[1].paint(graphics, this.currentPlayer2 == this.board[0][this.optionCount - 1] ? this.board[1][this.optionCount - 1]
						: this.board[0][this.optionCount - 1], GameScreen2.centerXOffset + 78 + 12 + 90 + i2, i1 + 6);
		} else if (this.optionCount == 2) {
			int i2 = 24 * this.animTicks;
			sprites[1].paint(graphics, 12, GameScreen2.centerXOffset + 78 + 60 + i2, i1);

			sprites[1].paint(graphics, 13, GameScreen2.centerXOffset + 78 + 72 + 66 + i2, i1);// line

			sprites[1].paint(graphics, this.currentPlayer2 != 5 ? 5 : 11, GameScreen2.centerXOffset + 78 + 24 + 24 + 36 + i2 + 24 + 18, i1 + 6);// opt-home

			for (int i3 = 0; i3 < this.optionCount; i3++) {
				sprites[1].paint(graphics, this.currentPlayer2 == this.board[0][i3] ? this.board[1][i3]
							: this.board[0][i3], GameScreen2.centerXOffset + 78 + 12 + 24 * i3 + 66 + i2, i1 + 6);// options
			}

		} else if (this.optionCount == 3) {
			int i2 = 30 * this.animTicks;
			sprites[1].paint(graphics, 12, GameScreen2.centerXOffset + 78 + 36 + i2, i1);

			for (int i3 = 0; i3 <= 1; i3++)
				sprites[1].paint(graphics, 13, GameScreen2.centerXOffset + 78 + 72 + 24 * i3 + 42 + i2, i1);// line

			sprites[1].paint(graphics, this.currentPlayer2 != 5 ? 5 : 11, GameScreen2.centerXOffset + 78 + 24 + 24 + 36 + i2 + 18
						+ 24, i1 + 6);// opt-home

			for (int i3 = 0; i3 < this.optionCount; i3++) {
				sprites[1].paint(graphics, this.currentPlayer2 == this.board[0][i3] ? this.board[1][i3]
							: this.board[0][i3], GameScreen2.centerXOffset + 78 + 12 + 24 * i3 + 42 + i2, i1 + 6);// options
			}

		} else if (this.optionCount == 4) {
			int i2 = 36 * this.animTicks;
			sprites[1].paint(graphics, 12, GameScreen2.centerXOffset + 78 + 12 + i2, i1);

			for (int i3 = 0; i3 <= 2; i3++) {
				sprites[1].paint(graphics, 13, GameScreen2.centerXOffset + 78 + 24 + 48 + i2 + 18 + 24 * i3, i1);// line
			}

			sprites[1].paint(graphics, this.currentPlayer2 != 5 ? 5 : 11, GameScreen2.centerXOffset + 78 + 24 + 48 + 36 + i2 + 18, i1 + 6);// opt-home

			for (int i3 = 0; i3 < this.optionCount; i3++) {
				sprites[1].paint(graphics, this.currentPlayer2 == this.board[0][i3] ? this.board[1][i3]
							: this.board[0][i3], GameScreen2.centerXOffset + 78 + 12 + 24 * i3 + 18 + i2, i1 + 6);// options
			}

		}
	}

	private void dealTiles() {
		// Dealing removes 64 tiles; remaining starts 16 below the deck size, so the draw check in
		// drawTile fires before the deck runs out.
		this.bonus = this.deck[0] - 16;
		// Opponents 1..3 are dealt before player 0, one player at a time.
		for (int i1 = 1; i1 < 4; i1++) {// 16 tiles for each opponent
			for (int i2 = 0; i2 < 16; i2++) {
				this.board2[i2][i1] = drawTile();
			}
		}

		for (int i1 = 0; i1 < 16; i1++) {// 16 tiles for player 0
			this.board2[i1][0] = drawTile();
		}
	}

	/**
	 * Moves two matching hand tiles to the first free meld rows and puts the claimed discard
	 * beside them as the third tile.
	 */
	private void addTriplet(int player) {// Pon
		// The claimed tile is the top discard.
		this.currentPiece = this.wall[this.wall[0]];

		// Each swap keeps the tile that was in the target row by copying it into the slot the
		// match came from.
		for (int j = this.columnCounts[player]; j < 16; j++) {
			if (this.board2[j][player] == this.currentPiece) {
				this.board2[j][player] = this.board2[this.columnCounts[player]][player];
				break;
			}
		}

		for (int j = this.columnCounts[player] + 1; j < 16; j++) {
			if (this.board2[j][player] == this.currentPiece) {
				this.board2[j][player] = this.board2[this.columnCounts[player] + 1][player];
				break;
			}
		}
		// The tile shifted out of row columnCounts+2 goes to row 16, so the hand still holds 14 tiles
		// after the meld takes three rows.
		this.board2[16][player] = this.board2[this.columnCounts[player] + 2][player];
		int[] is = this.board2[this.columnCounts[player]];
		int[] is1 = this.board2[this.columnCounts[player] + 1];
		int[] is2 = this.board2[this.columnCounts[player] + 2];
		int piece = this.currentPiece;
		is2[player] = piece;
		is1[player] = piece;
		is[player] = piece;

		this.columnCounts[player] += 3;

		// Only the concealed part, rows columnCounts..15, is re-sorted; the melds keep their order.
		sortRange(player, this.columnCounts[player], 16);
		this.active = 1;
		this.wall[0]--;// claimed tile leaves the discard pile
		this.currentColumn = player;
	}

	/**
	 * Despite its name this also builds a same-value meld from the discard: it finds up to three
	 * matches and writes the claimed value plus a -10 marker.
	 */
	private void addSequence(int player) {
		this.currentPiece = this.wall[this.wall[0]];

		for (int j = this.columnCounts[player]; j <= 15; j++) {
			if (this.board2[j][player] == this.currentPiece) {
				this.board2[j][player] = this.board2[this.columnCounts[player]][player];
				break;
			}
		}

		for (int j = this.columnCounts[player] + 1; j <= 15; j++) {
			if (this.board2[j][player] == this.currentPiece) {
				this.board2[j][player] = this.board2[this.columnCounts[player] + 1][player];
				break;
			}
		}

		for (int j = this.columnCounts[player] + 2; j <= 15; j++) {
			if (this.board2[j][player] == this.currentPiece) {
				this.board2[j][player] = this.board2[this.columnCounts[player] + 2][player];
				break;
			}
		}

		// -10 marks a slot drawn as the previous tile stacked twice
		this.board2[this.columnCounts[player]][player] = this.board2[this.columnCounts[player] + 2][player] = this.currentPiece;
		this.board2[this.columnCounts[player] + 1][player] = -10;
		this.columnCounts[player] += 3;

		sortRange(player, this.columnCounts[player], 15);
		this.active = 0;
		// Four -10/-11 markers in the meld rows means four kongs, and the discarder becomes
		// liable; otherwise hasFourOptions() can end the round as a draw in phase 11.
		if (equalCount(player, -10, 0, this.columnCounts[player]) + equalCount(player, -11, 0, this.columnCounts[player]) == 4) {
			this.lastMove = this.currentColumn;
		} else if (hasFourOptions()) {
			GameStats.roundsPlayed++;
			GameStats.drawnRounds++;
			this.phase2 = 11;
			this.animFrame2 = 0;
		}
		// The claimed tile leaves the discard pile only after the draw check, so a drawn round
		// still sees it on top.
		this.wall[0]--;// claimed tile leaves the discard pile
		this.currentColumn = player;
	}

	/**
	 * Prefers a concealed kong of four tiles in hand; otherwise upgrades an existing melded
	 * triplet with the one matching tile left in hand.
	 */
	private void claimKong(int player) {// Gang
		int bonus = -1;
		int claimedValue = 0;
		// Stops at row 13, since a group of four must start by then to fit inside the rows below
		// 16 and 17.
		for (int i = this.columnCounts[player]; i < 14; i++) {
			if (equalCount(player, this.board2[i][player], this.columnCounts[player], 16) == 4) {
				bonus = this.board2[i][player];
				claimedValue = 1;
				break;
			}
		}

		if (claimedValue != 0) {// Concealed kong of four tiles in hand
			for (int j = this.columnCounts[player]; j < 16; j++) {
				if (this.board2[j][player] == bonus) {
					this.board2[j][player] = this.board2[this.columnCounts[player]][player];
					break;
				}
			}

			for (int j = this.columnCounts[player] + 1; j < 16; j++) {
				if (this.board2[j][player] == bonus) {
					this.board2[j][player] = this.board2[this.columnCounts[player] + 1][player];
					break;
				}
			}

			for (int j = this.columnCounts[player] + 2; j < 16; j++) {
				if (this.board2[j][player] == bonus) {
					this.board2[j][player] = this.board2[this.columnCounts[player] + 2][player];
					break;
				}
			}

			// The fourth copy is replaced with the row-16 tile, so the hand shrinks by one before
			// the replacement draw.
			for (int j = this.columnCounts[player] + 3; j < 16; j++) {
				if (this.board2[j][player] == bonus) {
					this.board2[j][player] = this.board2[16][player];
					break;
				}
			}

			// Stored as -1, value, -11: the -1 makes painters show the next row face down, and -11
			// counts as a kong marker.
			this.board2[this.columnCounts[player]][player] = -1;
			this.board2[this.columnCounts[player] + 1][player] = bonus;
			this.board2[this.columnCounts[player] + 2][player] = -11;
			this.columnCounts[player] += 3;
		}
		else {// Otherwise promote a melded triplet with its fourth tile
			// Melds start every three rows, so i steps by 3 through the meld area.
			for (int i = 0; i <= this.columnCounts[player]; i += 3) {
				if (this.board2[i][player] == this.board2[i + 1][player]
							&& this.board2[i][player] == this.board2[i + 2][player]
							&& (equalCount(player, this.board2[i][player], this.columnCounts[player], 16) == 1)) {
					bonus = this.board2[i][player];
					claimedValue = 1;
					break;
				}
			}

			if (claimedValue != 0) {
				// The middle row of the triplet becomes -10, which paints as two stacked copies of
				// the tile on its left.
				this.board2[indexOf(player, bonus, 0, this.columnCounts[player] - 2) + 1][player] = -10;
				for (int j = this.columnCounts[player]; j <= 15; j++) {
					if (this.board2[j][player] == bonus) {
						this.board2[j][player] = this.board2[16][player];
						break;
					}
				}
			}
		}
		sortRange(player, this.columnCounts[player], 15);
		this.active = 0;
		// A kong uses up one tile from the live wall.
		this.bonus--;
		// With four kongs no player is liable (-1); otherwise the round can still end as a draw.
		if (equalCount(player, -10, 0, this.columnCounts[player]) + equalCount(player, -11, 0, this.columnCounts[player]) == 4) {
			this.lastMove = -1;
		} else if (hasFourOptions()) {
			GameStats.roundsPlayed++;
			GameStats.drawnRounds++;
			this.phase2 = 11;
			this.animFrame2 = 0;
		}
	}

	/**
	 * Removes a random tile from deck[1..deck[0]] and shifts the later tiles left to keep the list
	 * packed.
	 */
	private int drawTile() {
		// With one tile or fewer left, the round is marked drawn (phase 11), but a tile is still
		// returned.
		if (this.bonus <= 1) {
			GameStats.roundsPlayed++;
			GameStats.drawnRounds++;
			this.phase2 = 11;
			this.animFrame2 = 0;
			this.active = 0;
		}

		// randomInt includes its upper bound, so randomInt(0, deck[0] - 1) + 1 gives an index from
		// 1 to deck[0], e.g. 0..143 becomes 1..144 for a full deck.
		int index = BaseCanvas.randomInt(0, this.deck[0] - 1) + 1;
		int piece_out = this.deck[index];
		this.deck[0]--;
		this.bonus--;
		for (int j = index; j <= this.deck[0]; j++)
			this.deck[j] = this.deck[j + 1];

		return piece_out;
	}

	/**
	 * drawCount chooses the view: 0 shows seats and ratings, 1 shows revealed hands, 2 shows
	 * scores.
	 */
	private void paintView(Graphics graphics) {
		GameScreen2.drawItemSlots(graphics);
		if (this.drawCount == 0) {
			cardSprites[6].paint(graphics, GameScreen2.ratings[1], GameScreen2.centerXOffset + 78, GameScreen2.centerYOffset + 6 + 3);
			cardSprites[6].paint(graphics, GameScreen2.ratings[2], GameScreen2.centerXOffset + 78, GameScreen2.centerYOffset + 66 + 3);
			cardSprites[6].paint(graphics, GameScreen2.ratings[3], GameScreen2.centerXOffset + 78, GameScreen2.centerYOffset + 126 + 3);
			cardSprites[6].paint(graphics, GameScreen2.ratings[0], GameScreen2.centerXOffset + 78, GameScreen2.centerYOffset + 186 + 3);
			// Seat wind sprite is 10 + (seatOffset + row - dealerSeat) % 4; the +4..+7 keeps the
			// sum positive for dealerSeat 0..3. Example: seatOffset 0, dealer 2, row 5 gives frame
			// 13.
			sprites[2].paint(graphics, 10 + (this.seatOffset + 5 - GameStats.dealer) % 4, GameScreen2.centerXOffset + 78, GameScreen2.centerYOffset + 30 + 3);
			sprites[2].paint(graphics, 10 + (this.seatOffset + 6 - GameStats.dealer) % 4, GameScreen2.centerXOffset + 78, GameScreen2.centerYOffset + 90 + 3);
			sprites[2].paint(graphics, 10 + (this.seatOffset + 7 - GameStats.dealer) % 4, GameScreen2.centerXOffset + 78, GameScreen2.centerYOffset + 150 + 3);
			sprites[2].paint(graphics, 10 + (this.seatOffset + 4 - GameStats.dealer) % 4, GameScreen2.centerXOffset + 78, GameScreen2.centerYOffset + 210 + 3);
			// Screen rows are ordered players 1, 2, 3, then 0 at the bottom, so seat 0 maps to y
			// 210.
			switch (GameStats.dealer) {
				case 0 :
					sprites[2].paint(graphics, 16, GameScreen2.centerXOffset + 102, GameScreen2.centerYOffset + 210 + 3);
					break;
				case 1 :
					sprites[2].paint(graphics, 16, GameScreen2.centerXOffset + 102, GameScreen2.centerYOffset + 30 + 3);
					break;
				case 2 :
					sprites[2].paint(graphics, 16, GameScreen2.centerXOffset + 102, GameScreen2.centerYOffset + 90 + 3);
					break;
				case 3 :
					sprites[2].paint(graphics, 16, GameScreen2.centerXOffset + 102, GameScreen2.centerYOffset + 150 + 3);
			}
			switch (this.seatOffset) {
				case 0 :
					sprites[2].paint(graphics, 17, GameScreen2.centerXOffset + 126, GameScreen2.centerYOffset + 210 + 3);
					break;
				case 1 :
					sprites[2].paint(graphics, 17, GameScreen2.centerXOffset + 126, GameScreen2.centerYOffset + 30 + 3);
					break;
				case 2 :
					sprites[2].paint(graphics, 17, GameScreen2.centerXOffset + 126, GameScreen2.centerYOffset + 90 + 3);
					break;
				case 3 :
					sprites[2].paint(graphics, 17, GameScreen2.centerXOffset + 126, GameScreen2.centerYOffset + 150 + 3);
			}
		} else if (this.drawCount == 1) {
			int i1;
			if (claimFlags[1] == 1)
				sprites[2].paint(graphics, 18, GameScreen2.centerXOffset + 192, GameScreen2.centerYOffset + 30);
			if (claimFlags[2] == 1)
				sprites[2].paint(graphics, 18, GameScreen2.centerXOffset + 192, GameScreen2.centerYOffset + 90);
			if (claimFlags[3] == 1)
				sprites[2].paint(graphics, 18, GameScreen2.centerXOffset + 192, GameScreen2.centerYOffset + 150);
			if (claimFlags[0] == 1)
				sprites[2].paint(graphics, 18, GameScreen2.centerXOffset + 192, GameScreen2.centerYOffset + 210);

			for (i1 = 1; i1 < 4; i1++) {
				// hands[0][p] holds the count of tiles kept in hands[1..count][p].
				for (int i2 = 1; i2 <= history[0][i1]; i2++) {
					drawSmallCard(graphics, history[i2][i1],
								GameScreen2.centerXOffset + 60 + 90 + ((i2 - 1) * 11),
								GameScreen2.centerYOffset + 12 + ((i1 - 1) * 6 * 10));
				}

				for (int i2 = 0; i2 < this.columnCounts[i1]; i2++) {
					// A -1 in the row before marks a concealed kong; its tiles show face down
					// here, while paintHand shows the tile face.
					if (i2 != 0 && this.board2[i2 - 1][i1] == -1) {
						// Opponents' concealed kongs stay face down
						drawSmallCard(graphics, -1, GameScreen2.centerXOffset + 60 + 0 + ((i2 - 1) * 11),
									GameScreen2.centerYOffset + 60 - 19 + ((i1 - 1) * 6 * 10));
						drawSmallCard(graphics, -1, GameScreen2.centerXOffset + 60 + 0 + ((i2 - 1) * 11),
									GameScreen2.centerYOffset - 5 + 60 - 19 + ((i1 - 1) * 6 * 10));
					} else if (this.board2[i2][i1] == -10) {
						drawSmallCard(graphics, this.board2[i2 - 1][i1],
									GameScreen2.centerXOffset + 60 + 0 + ((i2 - 1) * 11),
									GameScreen2.centerYOffset + 60 - 19 + ((i1 - 1) * 6 * 10));
						drawSmallCard(graphics, this.board2[i2 - 1][i1],
									GameScreen2.centerXOffset + 60 + 0 + ((i2 - 1) * 11),
									GameScreen2.centerYOffset - 5 + 60 - 19 + ((i1 - 1) * 6 * 10));
					} else {
						drawSmallCard(graphics, this.board2[i2][i1], GameScreen2.centerXOffset + 60 + 0 + ((i2 - 1) * 11),
									GameScreen2.centerYOffset + 60 - 19 + ((i1 - 1) * 6 * 10));
					}
				}
				for (int i2 = this.columnCounts[i1]; i2 < 16; i2++) {
					drawSmallCard(graphics, -1, GameScreen2.centerXOffset + 60 + 0 + ((i2 - 1) * 11),
								GameScreen2.centerYOffset + 60 - 19 + ((i1 - 1) * 6 * 10));
				}
			}

			paintHand(graphics, 0, 162, 0);
		} else if (this.drawCount == 2) {
			if (this.mode2 == 0 || this.mode2 == 2) {
				drawNumber(graphics, GameStats.playerScores[1], 90, 24, 1);
				drawNumber(graphics, GameStats.playerScores[2], 90, 84, 1);
				drawNumber(graphics, GameStats.playerScores[3], 90, 144, 1);
				drawNumber(graphics, GameStats.playerScores[0], 90, 204, 1);
			} else if (this.mode2 == 1) {
				drawNumber(graphics, GameScreen2.tempCounts[1], 90, 24, 1);
				drawNumber(graphics, GameScreen2.tempCounts[2], 90, 84, 1);
				drawNumber(graphics, GameScreen2.tempCounts[3], 90, 144, 1);
				drawNumber(graphics, GameScreen2.tempCounts[0], 90, 204, 1);
			}
		}
	}

	private void paintHand(Graphics graphics, int player, int y1, int x1) {
		for (int i1 = 1; i1 <= history[0][player]; i1++) {
			drawSmallCard(graphics, history[i1][player], GameScreen2.centerXOffset + x1 + 174 + ((i1 - 1) * 11), GameScreen2.centerYOffset
						+ y1 + 30 - 1);
		}
		for (int i1 = 0; i1 < this.columnCounts[player]; i1++) {
			if (i1 != 0 && this.board2[i1 - 1][player] == -1) {
				drawSmallCard(graphics, -1, GameScreen2.centerXOffset + 60 - 6 + 0 + x1 + ((i1 - 1) * 11), GameScreen2.centerYOffset + y1 + 78
							- 19);
				drawSmallCard(graphics, this.board2[i1][player], GameScreen2.centerXOffset + 60 - 6 + x1 + ((i1 - 1) * 11),
							GameScreen2.centerYOffset - 5 + y1 + 78 - 19);
			} else if (this.board2[i1][player] == -10) {
				drawSmallCard(graphics, this.board2[i1 - 1][player], GameScreen2.centerXOffset + 60 - 6 + 0 + x1 + ((i1 - 1) * 11),
							GameScreen2.centerYOffset + y1 + 78 - 19);
				drawSmallCard(graphics, this.board2[i1 - 1][player], GameScreen2.centerXOffset + 60 - 6 + 0 + x1 + ((i1 - 1) * 11),
							GameScreen2.centerYOffset - 5 + y1 + 78 - 19);
			} else {
				drawSmallCard(graphics, this.board2[i1][player], GameScreen2.centerXOffset + 60 - 6 + 0 + x1 + ((i1 - 1) * 11),
							GameScreen2.centerYOffset + y1 + 78 - 19);
			}
		}
		// Player hands run to row 16, so the extra drawn tile is painted too.
		for (int i1 = this.columnCounts[player]; i1 < 17; i1++) {
			drawSmallCard(graphics, this.board2[i1][player], GameScreen2.centerXOffset + 60 + 0 + x1 + ((i1 - 1) * 11), GameScreen2.centerYOffset
						+ y1 + 78 - 19);
		}
		if (claimFlags[player] == 1) {
			sprites[2].paint(graphics, 18, GameScreen2.centerXOffset + x1 + 192, GameScreen2.centerYOffset + y1 + 54);
		}
		// Seat and dealer markers appear only in phase2 14 or global phase 6.
		if ((this.phase2 == 14 || phase == 6)) {
			if (player == GameStats.dealer)
				sprites[2].paint(graphics, 16, GameScreen2.centerXOffset + x1 + 120 + 24, GameScreen2.centerYOffset + 6);

			switch (player) {
				case 0 :
					sprites[2].paint(graphics, 10 + (this.seatOffset + 4 - GameStats.dealer) % 4, GameScreen2.centerXOffset + x1 + 120, GameScreen2.centerYOffset + 6);
					break;
				case 1 :
					sprites[2].paint(graphics, 10 + (this.seatOffset + 5 - GameStats.dealer) % 4, GameScreen2.centerXOffset + x1 + 120, GameScreen2.centerYOffset + 6);
					break;
				case 2 :
					sprites[2].paint(graphics, 10 + (this.seatOffset + 6 - GameStats.dealer) % 4, GameScreen2.centerXOffset + x1 + 120, GameScreen2.centerYOffset + 6);
					break;
				case 3 :
					sprites[2].paint(graphics, 10 + (this.seatOffset + 7 - GameStats.dealer) % 4, GameScreen2.centerXOffset + x1 + 120, GameScreen2.centerYOffset + 6);
			}
		}
	}

    private void drawSystemIcon(Graphics g, int num) {
        GameScreen2.drawSpriteColumn(g, sprites[27], 4, GameScreen2.centerXOffset + 0, GameScreen2.centerYOffset + 60, 240);

        // Each page shows up to three entries, num*3 to num*3+2. An entry is drawn only if its
        // index is at most bufferB - 2, because the last entry (bufferB - 1) holds the total
        // drawn on the bottom row. With bufferB = 5, page 0 shows entries 0 to 2 and page 1
        // shows entry 3.
        if (num * 3 <= bufferB - 2) {
            sprites[7].paint(g, commandTypes[num * 3], GameScreen2.centerXOffset + 24, GameScreen2.centerYOffset + 84);
            sprites[7].paint(g, 35, GameScreen2.centerXOffset + 162, GameScreen2.centerYOffset + 84);
            drawNumber(g, buffer[num * 3], 126, 84);
        }
        if (num * 3 + 1 <= bufferB - 2) {
            sprites[7].paint(g, commandTypes[num * 3 + 1], GameScreen2.centerXOffset + 24, GameScreen2.centerYOffset + 120);
            sprites[7].paint(g, 35, GameScreen2.centerXOffset + 162, GameScreen2.centerYOffset + 120);
            drawNumber(g, buffer[num * 3 + 1], 126, 120);
        }
        if (num * 3 + 2 <= bufferB - 2) {
            sprites[7].paint(g, commandTypes[num * 3 + 2], GameScreen2.centerXOffset + 24, GameScreen2.centerYOffset + 156);
            sprites[7].paint(g, 35, GameScreen2.centerXOffset + 162, GameScreen2.centerYOffset + 156);
            drawNumber(g, buffer[num * 3 + 2], 126, 156);
        }

        sprites[7].paint(g, 0, GameScreen2.centerXOffset + 24, GameScreen2.centerYOffset + 192);
        // bufferB must be at least 1 here, or buffer[-1] throws.
        drawNumber(g, buffer[bufferB - 1], 132, 192);
        sprites[7].paint(g, 35, GameScreen2.centerXOffset + 162, GameScreen2.centerYOffset + 192);
    }

    // draws a number of up to two digits; the tens digit is left out below 10
    private static void drawNumber(Graphics g, int num, int x, int y) {
        if (num >= 10)
            sprites[10].paint(g, 22 + num / 10, GameScreen2.centerXOffset + x, GameScreen2.centerYOffset + y);

        sprites[10].paint(g, 22 + num % 10, GameScreen2.centerXOffset + x + 12, GameScreen2.centerYOffset + y);
    }

    private void drawScores(Graphics g) {
        GameScreen2.drawItemSlots(g);

        switch (mode2) {
            case 1:
                drawNumber(g, dealtHand[1], 108, 0, 4);
                drawNumber(g, dealtHand[2], 108, 60, 4);
                drawNumber(g, dealtHand[3], 108, 120, 4);
                drawNumber(g, dealtHand[0], 108, 180, 4);
                if (changes[1] != 0)
                    drawNumber(g, changes[1], 144, 24, dealtBonus[1] > 0 ? 2 : 3);
                if (changes[2] != 0)
                    drawNumber(g, changes[2], 144, 84, dealtBonus[2] > 0 ? 2 : 3);
                if (changes[3] != 0)
                    drawNumber(g, changes[3], 144, 144, dealtBonus[3] > 0 ? 2 : 3);
                if (changes[0] != 0)
                    drawNumber(g, changes[0], 144, 204, dealtBonus[0] > 0 ? 2 : 3);
                break;
            case 0:
            case 2:
                drawNumber(g, bonusA[1], 108, 0, 4);
                drawNumber(g, bonusA[2], 108, 60, 4);
                drawNumber(g, bonusA[3], 108, 120, 4);
                drawNumber(g, bonusA[0], 108, 180, 4);
                if (deltas[1] != 0)
                    drawNumber(g, deltas[1], 144, 24, bonusCounts[1] > 0 ? 2 : 3);
                if (deltas[2] != 0)
                    drawNumber(g, deltas[2], 144, 84, bonusCounts[2] > 0 ? 2 : 3);
                if (deltas[3] != 0)
                    drawNumber(g, deltas[3], 144, 144, bonusCounts[3] > 0 ? 2 : 3);
                if (deltas[0] != 0)
                    drawNumber(g, deltas[0], 144, 204, bonusCounts[0] > 0 ? 2 : 3);
                break;
        }

        if (bust && mode2 == 1) {
            // A cell mark for a seat is drawn only when its ties value is 0 and discardCount is in
            // 0-2, 6-8 or above 11.
            if (dealtHand[1] == 0 && (discardCount >= 0 && discardCount <= 2 || discardCount >= 6 && discardCount <= 8 || discardCount > 11))
                sprites[26].paint(g, 2, GameScreen2.centerXOffset + 12, GameScreen2.centerYOffset + 24);
            if (dealtHand[2] == 0 && (discardCount >= 0 && discardCount <= 2 || discardCount >= 6 && discardCount <= 8 || discardCount > 11))
                sprites[26].paint(g, 2, GameScreen2.centerXOffset + 12, GameScreen2.centerYOffset + 84);
            if (dealtHand[3] == 0 && (discardCount >= 0 && discardCount <= 2 || discardCount >= 6 && discardCount <= 8 || discardCount > 11))
                sprites[26].paint(g, 2, GameScreen2.centerXOffset + 12, GameScreen2.centerYOffset + 144);
        }
    }

    private void showPlayerDiscard(Graphics g, int card, int pos, int cnt) {
        if (cnt <= 8) {
            if (card != 9) {
                sprites[8].paint(g, 9, GameScreen2.centerXOffset + GameScreen2.positionsA[pos][0], GameScreen2.centerYOffset + GameScreen2.positionsA[pos][1]);
            }
            if (card == 6) {
                sprites[28].paint(g, GameScreen2.positionTable[37][0], GameScreen2.centerXOffset + GameScreen2.positionsA[pos][0] + 12, GameScreen2.centerYOffset + GameScreen2.positionsA[pos][1] + 12);
                sprites[28].paint(g, GameScreen2.positionTable[37][1], GameScreen2.centerXOffset + GameScreen2.positionsA[pos][0] + 36, GameScreen2.centerYOffset + GameScreen2.positionsA[pos][1] + 12);
            } else if (card == 8 && frameTick <= 3) {
                sprites[28].paint(g, GameScreen2.positionTable[45][0], GameScreen2.centerXOffset + GameScreen2.positionsA[pos][0] + 12, GameScreen2.centerYOffset + GameScreen2.positionsA[pos][1] + 12);
                sprites[28].paint(g, GameScreen2.positionTable[45][1], GameScreen2.centerXOffset + GameScreen2.positionsA[pos][0] + 36, GameScreen2.centerYOffset + GameScreen2.positionsA[pos][1] + 12);
            }
            switch (card) {
                case 0:
                    sprites[28].paint(g, GameScreen2.positionTable[40][0], GameScreen2.centerXOffset + GameScreen2.positionsA[pos][0] + 24, GameScreen2.centerYOffset + GameScreen2.positionsA[pos][1] + 12);
                    break;
                case 1:
                    sprites[28].paint(g, GameScreen2.positionTable[41][0], GameScreen2.centerXOffset + GameScreen2.positionsA[pos][0] + 24, GameScreen2.centerYOffset + GameScreen2.positionsA[pos][1] + 12);
                    break;
                case 2:
                    sprites[28].paint(g, GameScreen2.positionTable[42][0], GameScreen2.centerXOffset + GameScreen2.positionsA[pos][0] + 24, GameScreen2.centerYOffset + GameScreen2.positionsA[pos][1] + 12);
                    break;
                case 4:
                    sprites[28].paint(g, GameScreen2.positionTable[44][0], GameScreen2.centerXOffset + GameScreen2.positionsA[pos][0] + 24, GameScreen2.centerYOffset + GameScreen2.positionsA[pos][1] + 12);
                    break;
                case 7:
                    sprites[28].paint(g, GameScreen2.positionTable[42][0], GameScreen2.centerXOffset + GameScreen2.positionsA[pos][0] + 24, GameScreen2.centerYOffset + GameScreen2.positionsA[pos][1] + 12);
                    break;
                case 8:
                    sprites[28].paint(g, GameScreen2.positionTable[45][0], GameScreen2.centerXOffset + GameScreen2.positionsA[pos][0] + 12, GameScreen2.centerYOffset + GameScreen2.positionsA[pos][1] + 12);
                    sprites[28].paint(g, GameScreen2.positionTable[45][1], GameScreen2.centerXOffset + GameScreen2.positionsA[pos][0] + 36, GameScreen2.centerYOffset + GameScreen2.positionsA[pos][1] + 12);
                    break;
            }
        }
    }

    /**
     * pos picks the seat position on screen. arg values of 37 or more all share the
     * positionTable[37] frame pair, which keeps positionTable lookups within the first 38 rows
     * here.
     */
    private static void drawTileMarker(Graphics g, int pos, int arg) {
        if (pos == 1) {
            sprites[8].paint(g, 9, GameScreen2.centerXOffset + 84 * 2, GameScreen2.centerYOffset + 102);
        } else if (pos == 2) {
            sprites[8].paint(g, 9, GameScreen2.centerXOffset + 84, GameScreen2.centerYOffset + 78);
        } else if (pos == 3) {
            sprites[8].paint(g, 9, GameScreen2.centerXOffset + 0, GameScreen2.centerYOffset + 102);
        } else if (pos == 0) {
            sprites[8].paint(g, 9, GameScreen2.centerXOffset + 84, GameScreen2.centerYOffset + 162);
        }

        if (arg < 37) {
            sprites[28].paint(g, GameScreen2.positionTable[arg][0], GameScreen2.centerXOffset + GameScreen2.positionsA[pos][0] + 12, GameScreen2.centerYOffset + GameScreen2.positionsA[pos][1] + 12);
            sprites[28].paint(g, GameScreen2.positionTable[arg][1], GameScreen2.centerXOffset + GameScreen2.positionsA[pos][0] + 36, GameScreen2.centerYOffset + GameScreen2.positionsA[pos][1] + 12);
        } else if (37 <= arg) {
            sprites[28].paint(g, GameScreen2.positionTable[37][0], GameScreen2.centerXOffset + GameScreen2.positionsA[pos][0] + 12, GameScreen2.centerYOffset + GameScreen2.positionsA[pos][1] + 12);
            sprites[28].paint(g, GameScreen2.positionTable[37][1], GameScreen2.centerXOffset + GameScreen2.positionsA[pos][0] + 36, GameScreen2.centerYOffset + GameScreen2.positionsA[pos][1] + 12);
        }
    }

    /**
     * Blocks the calling thread for about 600 ms (6 × 100 ms) while awaiting is true, so the drawn
     * or discarded tile in drawnFlower can be shown before play goes on.
     */
    private void pause() {
        for (int i = 0; i < 6; i++) {
            BaseCanvas.delay(100L);
        }

        awaiting = false;
    }

    private void half(int col, int start) {
        sortRange(col, start, 16);
    }

    /**
     * An exchange sort over board2[start..end][col] with end included, so end must be at most 16.
     * half() sorts the whole range through the draw slot, 16.
     */
    private void sortRange(int col, int start, int end) {
        int temp;
        for (int i = start; i < end; i++) {
            for (int j = i + 1; j < end + 1; j++) {
                if (board2[i][col] > board2[j][col]) {
                    temp = board2[i][col];
                    board2[i][col] = board2[j][col];
                    board2[j][col] = temp;
                }
            }
        }
    }

    /**
     * col 5 counts matches in colorCodes; col 0-4 counts in board2 column col. Any other col
     * returns 0. Both start and end are included.
     */
    private int equalCount(int col, int i, int start, int end) {
        int count = 0;
        if (col == 5) {
            for (int j = start; j <= end; j++) {
                if (colorCodes[j] == i) {
                    count++;
                }
            }
        } else if (0 <= col && col < 5) {
            for (int j = start; j <= end; j++) {
                if (board2[j][col] == i) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the first index in [start, end] that holds color, or -1. Any col other than 5
     * indexes board2, so col must be 0-3.
     */
    private int indexOf(int col, int color, int start, int end) {
        if (col == 5) {
            for (int i = start; i <= end; i++) {
                if (colorCodes[i] == color) {
                    return i;
                }
            }
        } else {
            for (int i = start; i <= end; i++) {
                if (board2[i][col] == color) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void playTurn() {
        if (flagged) {
            flagged = false;
        } else {
            // active 0 means the seat has not drawn yet. This call draws only, and the discard
            // happens on the next call.
            if (active == 0) {
                active = 1;

                // gives a new tile
                board2[16][currentColumn] = drawTile();
                currentPiece = board2[16][currentColumn];

                // tiles above 39 are put aside in history
                if (board2[16][currentColumn] > 39) {
                    drawnFlower = board2[16][currentColumn];
                    awaiting = true;
                    pause();

                    history[0][currentColumn]++;
                    history[history[0][currentColumn]][currentColumn] = board2[16][currentColumn];
                    flagged = true;

                    if (history[0][currentColumn] == 8) {
                        makeMove(currentColumn);
                        lastMove = -1;
                    } else if (findReadyColumn()) {
                        makeMove(currentColumn);
                    }

                    if (bonus == 0) {
                        phase2 = 11;
                        animFrame2 = 0;
                        return;
                    }
                }
                return;
            }
            // With options[0] of 0 or 1, the move is taken only half the time, and on the other
            // half the turn just returns with no discard. Any other options[0] value always takes
            // it.
            if (canStackColumn() && !(GameScreen2.doneFlags[5] && GameScreen2.hintsOn)) {
                if (actionCodes[0] == 0) {
                    if (BaseCanvas.randomInt(0, 1) == 0) {
                        makeMove(currentColumn);
                        lastMove = -1;
                        return;
                    }
                    return;
                }
                if (actionCodes[0] == 1) {
                    if (BaseCanvas.randomInt(0, 1) == 0) {
                        makeMove(currentColumn);
                        lastMove = -1;
                        return;
                    }
                    return;
                }
                makeMove(currentColumn);
                lastMove = -1;
                return;
            }
            if (hasWinningMove()) {
                nextMove = 3;
                return;
            }
            prepareTurn();

            if (dropCounts[currentColumn] == 100)
                if (GameScreen2.newGame)
                    tryWinningSet(currentColumn);

            lastDiscarder = currentColumn;
            lastMove = currentColumn;
            int point = chooseColumnFor();

            boolean cap = false;
            boolean otomo = false;
            boolean cam = false;

            // Seat 0 is never offered the claim, and neither is -1 (no column).
            if (point != -1 && point != 0) {
                if (columnStates[point][5] == 1 && columnStates[point][1] == 1) {
                    if (countPlacements(point) < 6) {
                        if (countPlacements(point) == 5) {
                            if (BaseCanvas.randomInt(0, 10) % 2 == 0)
                                makeMove(point);
                        } else if (actionCodes[0] == 0) {
                            if (BaseCanvas.randomInt(0, 1) == 0) {
                                makeMove(point);
                            }
                        } else if (actionCodes[0] == 1) {
                            if (BaseCanvas.randomInt(0, 1) == 0) {
                                makeMove(point);
                            }
                        } else {
                            makeMove(point);
                        }
                    }
                } else {
                    if (BaseCanvas.randomInt(0, 1) == 0) {
                        makeMove(point);
                    }
                }
            }

            // makeMove sets phase 12, and once it has, the rest of the turn must not run.
            if (phase2 == 12)
                return;

            if (!(GameScreen2.doneFlags[4] && GameScreen2.hintsOn)) {
                otomo = canSlideLeft(point);

                cam = tryDropOnOther(point);

                if (currentColumn == 3 && locked || !otomo)
                    cap = canSlideRight();
            }

            if (finished)
                return;
            if (animating)
                return;
            if (locked)
                return;
            if (dealt)
                return;

            if (blocked)
                return;
            else if (otomo || cam || cap)
                return;

            // Play passes to the next seat (0→1→2→3→0) only when no claim or end condition above
            // has returned early.
            currentColumn = (currentColumn + 1) % 4;
            lastEvent = -1;
        }

        active = 0;
    }

    /**
     * The acting seat's 17 slots are copied first and put back at the end, so encodeMoves may
     * change board2[..][seat] and the hand is restored afterwards.
     */
    private void makeMove(int seat) {
        int[] temp = new int[17];

        mode = 4;

        if (seat != 0) {
            nextMove = 5;
        }
        addMeterValue(seat, mode);
        phase2 = 12;

        waiting = true;
        if (active == 0) {
            // When the winning tile has not yet been drawn, the latest discard is used as slot 16.
            board2[16][seat] = wall[wall[0]];

            currentPiece = board2[16][seat];
        } else {
            lastMove = -1;
        }

        // back up the hand of the acting seat
        for (int i = 0; i < 17; i++) {
            temp[i] = board2[i][seat];
        }

        currentPlayer = seat;
        lastDiscard = seat;

        if (lastMove > -1) {
            lastDiscarder = lastMove;
        }

        currentColumn = seat;
        active = 1;

        encodeMoves();

        GameStats.roundsPlayed++;
        // Session counters rise only when mode2 is 0. Game counters always rise. lastMove == -1
        // marks a self-draw, and lastMove == 0 means seat 0 gave the tile.
        if (currentPlayer == 0) {
            if (mode2 == 0 && currentPlayer == 0) {
                SessionStats.wins++;
                SessionStats.winsTotal++;
            }

            GameStats.wins++;
            if (lastMove == -1) {
                if (mode2 == 0 && currentPlayer == 0) {
                    SessionStats.selfDrawWins++;
                    SessionStats.selfDrawWinsTotal++;
                }

                GameStats.selfDrawWins++;
            }
        } else {
            if (lastMove == 0) {
                if (mode2 == 0) {
                    SessionStats.dealIns++;
                    SessionStats.dealInsTotal++;
                }

                GameStats.dealIns++;
            }
        }

        for (int i = 0; i < 17; i++)
            board2[i][seat] = temp[i];
    }

    private static void advanceRound() {
        GameStats.handInRound++;
        GameStats.dealerStreak = 0;
        GameStats.dealer = (GameStats.dealer + 1) % 4;
        if (GameStats.handInRound >= 4) {
            GameStats.handInRound = 0;
            // roundWind cycles 0-3. roundCount counts each completed set of four hands.
            GameStats.roundWind = GameStats.roundWind >= 3 ? 0 : GameStats.roundWind + 1;

            roundCount++;
        }
    }

    // discards a tile from the current seat's hand
    private void prepareTurn() {
        int temp = -1;

        currentPiece = board2[16][currentColumn];
        if (columnStates[currentColumn][1] != 1) {
            sortRange(currentColumn, columnCounts[currentColumn], 16);

            // Only seats not flagged in columnStates[seat][1] ask the solver which slot to
            // discard. A negative result, or a flagged seat, discards the drawn tile in slot 16.
            temp = solver.solve(currentColumn, board2, columnCounts);

            if (solver.results[currentColumn][1] == 1)
                columnStates[currentColumn][1] = 1;
            else if (solver.results[currentColumn][2] == 1)
                columnStates[currentColumn][2] = 1;
        }

        if (temp < 0)
            temp = 16;

        solver.addCard(currentColumn, board2[temp][currentColumn]);
        // The discard is pushed onto wall, and the drawn tile fills the gap. Slots from
        // columnCounts to 15 are sorted again, and slot 16 becomes stale.
        wall[0]++;
        wall[wall[0]] = board2[temp][currentColumn];
        board2[temp][currentColumn] = board2[16][currentColumn];

        active = 0;
        sortRange(currentColumn, columnCounts[currentColumn], 15);

        drawnFlower = wall[wall[0]];
        awaiting = true;
        pause();

        // Flag 1 becomes a one-time claim only if countPlacements is at least 1; otherwise it is
        // cleared.
        if (columnStates[currentColumn][1] == 1 && claimFlags[currentColumn] == 0) {
            if (countPlacements(currentColumn) >= 1) {
                claimFlags[currentColumn] = 1;
            } else {
                columnStates[currentColumn][1] = 0;
            }
        }
    }

    // takes the last discard into a run of three at the front of the hand
    private void formMeld(int pos) {
        // The last discard sits at wall[wall[0]]; wall[0] is the count of discards, so slot 0 is
        // never a tile. wall[0] is decremented at the end to take the tile back off the discard
        // pile.
        int discard = wall[wall[0]];

        boolean canMakeSeq1 = false;
        boolean canMakeSeq2 = false;

        // Only tiles from columnCounts[pos] up to 15 are searched; slots below columnCounts[pos]
        // already hold melded tiles and slot 16 is the spare draw slot.
        for (int j = columnCounts[pos]; j < 16; j++) {
            int tile = board2[j][pos];
            // discard % 10 > 1 keeps discard - 2 in the same group of ten, so a 1 or 2 can't join
            // a run with tiles from the group below. For example, 23 may pair with 21, but 21 may
            // not pair with 19.
            if (discard % 10 > 1 && discard - tile == 2) {
                canMakeSeq2 = true;
            }
            if (discard % 10 > 0 && discard - tile == 1) {
                canMakeSeq1 = true;
            }
        }

        // Both flags set means the run is discard-2, discard-1, discard; only canMakeSeq1 gives
        // discard-1, discard, discard+1; neither gives discard, discard+1, discard+2. The last
        // branch assumes discard+1 and discard+2 are in the hand without checking.
        if (canMakeSeq1) {
            if (canMakeSeq2) {
                for (int j = columnCounts[pos]; j < 16; j++) {
                    if (board2[j][pos] == discard - 2) {
                        // Each found tile is swapped with the slot it will replace, so no tile is
                        // lost. The second search starts one slot later so it can't match the tile
                        // just moved into the first meld slot.
                        board2[j][pos] = board2[columnCounts[pos]][pos];
                        break;
                    }
                }

                for (int j = columnCounts[pos] + 1; j < 16; j++) {
                    if (board2[j][pos] == discard - 1) {
                        board2[j][pos] = board2[columnCounts[pos] + 1][pos];
                        break;
                    }
                }

                // The tile displaced from the third meld slot goes into slot 16, because the
                // discard takes that meld slot instead of a hand slot.
                board2[16][pos] = board2[columnCounts[pos] + 2][pos];

                board2[columnCounts[pos]][pos] = discard - 2;
                // The discard is stored in the middle slot, so this run is ordered discard-2,
                // discard, discard-1 and is not sorted.
                board2[columnCounts[pos] + 1][pos] = discard;
                board2[columnCounts[pos] + 2][pos] = discard - 1;
            } else {
                for (int j = columnCounts[pos]; j < 16; j++) {
                    if (board2[j][pos] == discard - 1) {
                        board2[j][pos] = board2[columnCounts[pos]][pos];
                        break;
                    }
                }

                for (int j = columnCounts[pos] + 1; j < 16; j++) {
                    if (board2[j][pos] == discard + 1) {
                        board2[j][pos] = board2[columnCounts[pos] + 1][pos];
                        break;
                    }
                }

                board2[16][pos] = board2[columnCounts[pos] + 2][pos];

                board2[columnCounts[pos]][pos] = discard - 1;
                board2[columnCounts[pos] + 1][pos] = discard;
                board2[columnCounts[pos] + 2][pos] = discard + 1;
            }
        } else {
            for (int j = columnCounts[pos]; j < 16; j++) {
                if (board2[j][pos] == discard + 1) {
                    board2[j][pos] = board2[columnCounts[pos]][pos];
                    break;
                }
            }

            for (int j = columnCounts[pos] + 1; j < 16; j++) {
                if (board2[j][pos] == discard + 2) {
                    board2[j][pos] = board2[columnCounts[pos] + 1][pos];
                    break;
                }
            }

            board2[16][pos] = board2[columnCounts[pos] + 2][pos];

            board2[columnCounts[pos]][pos] = discard + 1;
            board2[columnCounts[pos] + 1][pos] = discard;
            board2[columnCounts[pos] + 2][pos] = discard + 2;
        }

        // Raising columnCounts[pos] by 3 fixes the new run below the sortable range. Only the free
        // tiles from the new count up to slot 16 are sorted again.
        columnCounts[pos] += 3;
        sortRange(pos, columnCounts[pos], 16);
        // active = 1 makes the next playTurn skip the draw and go straight to a discard from
        // this seat.
        active = 1;

        wall[0]--;
        currentColumn = pos;
    }

//============================================================
    /**
     * 吃牌：用最新打出的牌与本列手牌组成顺子；
     * 有多种吃法时记入 groupIds 供选择，否则直接落定。
     */
    private void planCombo(int column) {
        // isZero drops to 0 only when several chows are possible and the player must choose. In
        // every other case the commit block at the end runs.
        int isZero = 1;
        int d;
        // Only tiles below 30 can form a sequence. For any other tile the flags stay 0, no tiles
        // are moved, and the commit block still runs.
        if ((d = wall[wall[0]]) < 30) {
        int i = 0;//列中有 d-2
        int j = 0;//列中有 d-1
        int k = 0;//列中有 d+1
        int m = 0;//列中有 d+2
        int h;
        for (h = columnCounts[column]; h < 16; h++) {
            int t = board2[h][column];
            // The d % 10 limits stop a chow from crossing a tens boundary. For example, with d =
            // 21 (units 1) the d-2 = 19 check is skipped, so 19-20-21 is never taken. Row 16 is
            // not scanned.
            if (d % 10 > 1 && d - t == 2) i = 1;
            if (d % 10 > 0 && d - t == 1) j = 1;
            if (d % 10 < 8 && t - d == 1) k = 1;
            if (d % 10 < 7 && t - d == 2) m = 1;
        }

        if ((i & j) != 0) {
            // 有 d-2, d-1
            if (k != 0) {
                // 还有 d+1，存在多种吃法，暂不落定
                isZero = 0;
                // groupIds[0] holds 3 or 4 partner tiles. For d = 15 with 13, 14, 16 and 17 in
                // hand, it holds 13, 14, 16, 17 with count 4.
                groupIds[0] = 3;
                groupIds[1] = d - 2;
                groupIds[2] = d - 1;
                groupIds[3] = d + 1;
                if (m != 0) {
                    groupIds[0]++;
                    groupIds[4] = d + 2;
                }
            } else {
                // 取出 d-2, d-1 并与 d 一起亮出
                removeCell(column, d - 2, d - 1);
                // removeCell has freed rows columnCounts..+2, and the meld is written there in
                // ascending order.
                board2[columnCounts[column]][column] = d - 2;
                board2[columnCounts[column] + 1][column] = d - 1;
                board2[columnCounts[column] + 2][column] = d;
            }
        } else if ((j & k) != 0) {
            // 有 d-1, d+1
            if (m != 0) {
                // 还有 d+2，存在多种吃法
                isZero = 0;
                groupIds[0] = 3;
                groupIds[1] = d - 1;
                groupIds[2] = d + 1;
                groupIds[3] = d + 2;
            } else {
                removeCell(column, d - 1, d + 1);
                board2[columnCounts[column]][column] = d - 1;
                board2[columnCounts[column] + 1][column] = d;
                board2[columnCounts[column] + 2][column] = d + 1;
            }
        } else if ((k & m) != 0) {
            // 有 d+1, d+2
            removeCell(column, d + 1, d + 2);
            board2[columnCounts[column]][column] = d;
            board2[columnCounts[column] + 1][column] = d + 1;
            board2[columnCounts[column] + 2][column] = d + 2;
        }
        }

        if (isZero != 0) {
            // The meld becomes part of the shown area, the claimed tile is taken off the wall with
            // wall[0]--, and turn passes to this column with phase2 = 5.
            columnCounts[column] += 3;
            half(column, columnCounts[column]);
            active = 1;
            wall[0]--;
            currentColumn = column;
            phase2 = 5;
        }
    }

    /**
     * 把列中的 val1、val2 分别移到已亮出部分之后的第 2、3 个位置。
     */
    private void removeCell(int column, int val1, int val2) {
        int i;
        // This shifts the hand down one row from columnCounts, so row 16 is overwritten by row 15
        // and rows columnCounts and columnCounts+1 hold the same tile.
        for (i = 16; i > columnCounts[column]; i--)
            board2[i][column] = board2[i - 1][column];
        for (i = columnCounts[column] + 1; i < 17; i++)
            if (board2[i][column] == val1) {
                board2[i][column] = board2[columnCounts[column] + 1][column];
                i = 100;
            }
        for (i = columnCounts[column] + 2; i < 17; i++)
            if (board2[i][column] == val2) {
                board2[i][column] = board2[columnCounts[column] + 2][column];
                i = 100;
            }
    }

    /**
     * 把各列中编号大于 39 的牌移入 history 并补牌，直到没有为止，然后整理各列。
     */
    private void clearOverflow() {
        // A replacement from drawTile may itself be above 39, so the method recurses until a full
        // pass finds none. Only then are rows 0..15 of each column sorted.
        boolean isZero = true;
        int i, j;
        for (i = 0; i < 4; i++)
            for (j = 0; j < 16; j++)
                if (board2[j][i] > 39) {
                    // history[0][column] is the count, and the tiles go in rows 1..count. The
                    // array has rows up to 8.
                    history[0][i]++;
                    history[history[0][i]][i] = board2[j][i];
                    board2[j][i] = drawTile();
                    isZero = false;
                }
        if (isZero){
            sortRange(0, 0, 15);
            sortRange(1, 0, 15);
            sortRange(2, 0, 15);
            sortRange(3, 0, 15);
            return;
        }
        clearOverflow();
    }

    /**
     * 处理操作菜单按键：2、5 上下切换选项（跳过不可用的选项），8 执行选中项。
     */
    private void handleInput() {
        switch (BaseCanvas.gameAction) {
            // Moving up skips menu items whose flag is false. If it lands on 0 with finished
            // false, the break at line 347 sets the selection to 5, which is always available.
            case Canvas.LEFT:
                currentPlayer2--;
                if (currentPlayer2 < 0)  currentPlayer2 = 5;
                if (currentPlayer2 == 4 && !dealt)  currentPlayer2--;
                if (currentPlayer2 == 3 && !blocked) currentPlayer2--;
                if (currentPlayer2 == 2 && !animating) currentPlayer2--;
                if (currentPlayer2 == 1 && !locked) currentPlayer2--;
                if (currentPlayer2 == 0 && !finished) break;
                return;
            case Canvas.RIGHT:
                // Moving down wraps from 5 to 0 and skips disabled items. Reaching 4 with dealt
                // false falls back to 5 through the break.
                currentPlayer2++;
                if (currentPlayer2 > 5) currentPlayer2 = 0;
                if (currentPlayer2 == 0 && !finished) currentPlayer2++;
                if (currentPlayer2 == 1 && !locked) currentPlayer2++;
                if (currentPlayer2 == 2 && !animating) currentPlayer2++;
                if (currentPlayer2 == 3 && !blocked) currentPlayer2++;
                if (currentPlayer2 == 4 && !dealt) break;
                return;
            case Canvas.FIRE:

                if(board != null)board = null;
                lastDiscard = 0;
                // Every choice except 5 (pass) and 3 sets waiting.
                if(currentPlayer2 != 5 && currentPlayer2!=3)waiting = true;

                // pre keeps the old blocked flag, because blocked is cleared next and is still
                // needed by choice 5 when active == 1.
                boolean pre = blocked;
                blocked = false;
                animating = false;
                finished = false;
                locked = false;
                dealt = false;

                if (currentPlayer2 == 0) {
                    planCombo(0);
                    // hoverIndex 1 means planCombo left several chows in groupIds for the player
                    // to choose from. -1 means the chow is already placed.
                    hoverIndex = (groupIds[0] != 0) ? 1 : -1;

                    mode = 0;
                    addMeterValue(lastDiscard, mode);

                    if (hoverIndex == -1) {
                        solver.reset(currentColumn);
                        solver.evaluate(currentColumn, board2, columnCounts);
                        // A column already marked in columnStates[..][1] is not marked again.
                        // Result [1] takes priority over result [2].
                        if(columnStates[currentColumn][1]!=1){
                            if (solver.results[currentColumn][1] == 1) {
                                columnStates[currentColumn][1] = 1;
                            }  else if (solver.results[currentColumn][2] == 1) {
                                columnStates[currentColumn][2] = 1;
                            }
                        }
                        if (columnStates[currentColumn][1] == 1) {
                            this.blocked = true;
                            BaseCanvas.delay(100L);
                        } 
                    }
                } else {
                    if (currentPlayer2 == 5 && active == 0) {
                        // Passing while no discard is active moves the turn to the next column,
                        // wrapping 3 to 0.
                        currentColumn = currentColumn >= 3 ? 0 : currentColumn + 1;
                    } else if (currentPlayer2 == 1) {
                        addTriplet(0);
                        mode = 1;
                        addMeterValue(lastDiscard, mode);

                        solver.reset(currentColumn);
                        solver.evaluate(currentColumn, board2, columnCounts);
                        if(columnStates[currentColumn][1]!=1){
                            if (solver.results[currentColumn][1] == 1) {
                                columnStates[currentColumn][1] = 1;
                            }  else if (solver.results[currentColumn][2] == 1) {
                                columnStates[currentColumn][2] = 1;
                            }
                        }
                        if (columnStates[currentColumn][1] == 1) {
                            this.blocked = true;
                            BaseCanvas.delay(100L);
                        } 
                    } else if (currentPlayer2 == 2 && active == 0) {
                        addSequence(0);
                        mode = 2;
                        addMeterValue(lastDiscard, mode);
                    } else if (currentPlayer2 == 2 && active == 1) {
                        claimKong(0);
                        mode = 7;
                        addMeterValue(lastDiscard, mode);

                    } else if (currentPlayer2 == 3 && active == 1) {
                        autoPlay = true;
                        probeColumn0();
                        mode = 3;
                        // 当前光标处的牌没有可和的牌时，向前找一张有的
                        if(scores[board2[cursor][0]][0] == 0){
                            for(int c=0;c<=16;c++){
                                cursor = cursor> columnCounts[0]? cursor-1 : 16;
                                if(scores[board2[cursor][0]][0]>0){break;}
                            }
                        }

                    } else if (currentPlayer2 == 5 && active == 1 && pre) {
                        columnStates[0][1] = 0;
                        solver.reset(0);
                    }

                    // phase2 11 is left unchanged. Every other phase returns to 5 after a menu
                    // action.
                    if (phase2 != 11) {
                        phase2 = 5;
                    }
                    if (currentPlayer2 == 4) {
                        SpriteSet.reset();
                        if(active == 1){
                        }
                        tileSets[2].play(1);

                        if(GameScreen2.effectsOn){
                            SpriteSet.playEffect(1200);
                        }
                        mode = active == 1 ? 8 : 4;
                        makeMove(0);
                    }
                }
                // After any confirmed action, the selection resets to 5 and the animation counter
                // restarts.
                currentPlayer2 = 5;
                animTicks = 5;
                return;
            default:
                return;
        }
        currentPlayer2 = 5;
    }

    /**
     * 检查 currentColumn 的下一列能否用最新打出的牌吃成顺子。
     */
    private boolean canSlideRight() {
        int d;
        // Tiles of 30 and above cannot form a sequence, so only the next column in turn order is
        // checked.
        if ((d = wall[wall[0]]) >= 30) {
            return false;
        }
        // 下一列（循环）
        int column = currentColumn >= 3 ? 0 : currentColumn + 1;
        int i = 0, j = 0, k = 0, m = 0, h = 0;        // h 标识是否存在同点数的牌
        int t;
        for (int n = columnCounts[column]; n < 16; n++) {
            t = board2[n][column];
            if (d % 10 > 1 && d - t == 2) i = 1;  // 存在 d-2
            if (d % 10 > 0 && d - t == 1) j = 1;  // 存在 d-1
            if (d % 10 < 8 && t - d == 1) k = 1;  // 存在 d+1
            if (d % 10 < 7 && t - d == 2) m = 1;  // 存在 d+2
            if (d == t) h = 1;                    // 同点数

        }

        // When the next column is column 0, the player decides. autoPlay2 suppresses the offer.
        // For other columns, a chow is taken only if the column holds no copy of d (h == 0).
        if ((i & j) != 0 || (j & k) != 0 || (k & m) != 0) {
            if (currentColumn == 3) {
                // 下一列是列 0，交给玩家选择
                if (autoPlay2) {
                    return false;
                }
                phase2 = 8;
                finished = true;
                return true;
            } else if (h == 0) {
                // A column marked in both columnStates slots 2 and 4 does not take the chow.
                if (currentColumn != 3 && columnStates[(currentColumn + 1) % 4][2] == 1 && columnStates[(currentColumn + 1) % 4][4] == 1) {
                    return false;
                }
                if (claimFlags[(currentColumn + 1) % 4] == 1) {
                    return false;
                }
                nextMove = 4;
                lastEvent = currentColumn + 1;
                return true;
            }
        }
        return false;
    }

    /**
     * 检查其他列能否碰最新打出的牌（手中恰有两张）。
     */
    private boolean canSlideLeft(int isLeft) {
        int targetCol = -1;
        currentPiece = wall[wall[0]];

        for (int i = 0; i <= 3; i++) {
            // The first column in index order that holds exactly two copies wins.
            if (i != currentColumn && equalCount(i, currentPiece, columnCounts[i], 15) == 2) {
                targetCol = i;
                break;
            }
        }
        if (targetCol != -1 && claimFlags[targetCol] == 1) {
            return false;
        }
        // 列 0 可碰时交给玩家选择
        if (targetCol == 0) {

            phase2 = 6;
            locked = true;
            return true;
        }
        // Other columns claim only when nothing can win on the tile (dealt false) and isLeft is
        // -1.
        if (!dealt && targetCol != -1 && isLeft == -1) {
            
            
            if (columnStates[targetCol][2] == 1 && columnStates[targetCol][4] == 1 && columnCounts[targetCol] == 0) {
                return false;
            }
            nextMove = 1;
            lastEvent = targetCol;
            return true;
        }
        return false;
    }

    /**
     * 检查其他列能否杠最新打出的牌（手中有三张）。
     */
    private boolean tryDropOnOther(int isLeft) {


        // With bonus 0, kongs are disabled entirely.
        if (bonus == 0) {
            return false;
        }

        int targetCol = -1;
        currentPiece = wall[wall[0]];
        // There is no break here, so if several columns qualify, the highest index wins.
        for (int i = 0; i <= 3; i++) {
            if (i != currentColumn && equalCount(i, currentPiece, columnCounts[i], 15) == 3) {
                targetCol = i;
            }
        }

        if (targetCol != -1 && claimFlags[targetCol] == 1) {
            return false;
        }

        // 列 0 可杠时交给玩家选择
        if (targetCol == 0) {
            phase2 = 7;
            animating = true;
            locked = true;
            return true;
        }

        if (!dealt && targetCol != -1 && isLeft == -1) {
            if (columnCounts[targetCol] == 0 && columnStates[targetCol][2] == 1 && columnStates[targetCol][4] == 1) {
                return false;
            }
            nextMove = 2;
            lastEvent = targetCol;
            return true;
        }
        return false;
    }

    /**
     * 找出能用最新打出的牌和牌的列（跳过出牌的列），没有则返回 -1。
     */
    private int chooseColumnFor() {
        dealt = false;
        currentPiece = wall[wall[0]];

        // Column 0 is checked first. If it can win, the player is offered the win through phase2 9
        // and dealt.
        if (currentColumn != 0 && testStackAt(0, currentPiece)) {
            // 列 0 可和时交给玩家选择
            phase2 = 9;
            dealt = true;
            return 0;
        }

        if (currentColumn != 1 && testStackAt(1, currentPiece)) {
            return 1;
        } else if (currentColumn != 2 && testStackAt(2, currentPiece)) {
            return 2;
            
        } else if (currentColumn != 3 && testStackAt(3, currentPiece)) {
            return 3;
            
        }
        return -1;
    }

    /**
     * 测试把指定的牌放入指定列后能否和牌，列内容保持不变。
     */
    private boolean testStackAt(int col, int v) {
        // The tile is placed in row 16 before the snapshot is taken, so the restore keeps v in row
        // 16. Only the rearranging done by canFillFrom is undone.
        board2[16][col] = v;
        int i;
        // 保存原始数据
        int[] snapshot = new int[17];
        for (i = 0; i <= 16; i++)
            snapshot[i] = board2[i][col];
        boolean isZero = canFillFrom(col, columnCounts[col], false);
        for (i = 0; i <= 16; i++)
            board2[i][col] = snapshot[i];
        return isZero;
    }

    /**
     * 收集当前列可杠的牌，存入 chainBuffer[1..]，张数记在 chainBuffer[0]。
     */
    private boolean collectMatches() {
        if (bonus == 0) {
            return false;
        }

        chainBuffer[0] = 0;
        boolean isZero = false;
        int i;
        // 手中四张相同
        for (i = columnCounts[currentColumn]; i <= 14; i++)
            if (equalCount(currentColumn, board2[i][currentColumn], i, 16) == 4){
                isZero = true;
                chainBuffer[0]++;
                chainBuffer[chainBuffer[0]] = board2[i][currentColumn];
            }

        // 已亮出的刻子，手中还有第四张
        for (i = 0; i < columnCounts[currentColumn]; i += 3) {
            if ((board2[i][currentColumn] == board2[i + 1][currentColumn]) && (board2[i][currentColumn] == board2[i + 2][currentColumn])) {

                if (equalCount(currentColumn, board2[i][currentColumn], columnCounts[currentColumn], 16) == 1) {
                    isZero = true;
                    chainBuffer[0]++;
                    chainBuffer[chainBuffer[0]] = board2[i][currentColumn];
                }
            }
        }

        return isZero;
    }

    /**
     * 检查当前列是否有可杠的牌。
     */
    private boolean hasWinningMove() {
        if (bonus == 0) {
            return false;
        }

        int i;
        // 手中四张相同
        for (i = columnCounts[currentColumn]; i <= 14; i++)
            if (equalCount(currentColumn, board2[i][currentColumn], columnCounts[currentColumn], 16) == 4) {

                return true;
            }

        // 已亮出的刻子，手中还有第四张
        for (i = 0; i < columnCounts[currentColumn]; i += 3) {
            if ((board2[i][currentColumn] == board2[i + 1][currentColumn]) && (board2[i][currentColumn] == board2[i + 2][currentColumn])) {

                if (equalCount(currentColumn, board2[i][currentColumn], columnCounts[currentColumn], 16) == 1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 检查当前列是否已能和牌，列内容保持不变。
     */
    private boolean canStackColumn() {
        // 保存原始数据的快照
        int[] snapshot = new int[17];
        for (int i = 0; i <= 16; i++)
            snapshot[i] = board2[i][currentColumn];

        boolean isZero = canFillFrom(currentColumn, columnCounts[currentColumn], false);

        // 恢复原始数据
        for (int i = 0; i <= 16; i++)
            board2[i][currentColumn] = snapshot[i];

        return isZero;
    }

    /**
     * 某列在 history 中已有 7 张且另一列有 1 张时，记下该列（和牌）与那一列（付钱）并返回 true。
     */
    private boolean findReadyColumn() {
        // A column whose history count is exactly 7 wins when another column's history count is 1;
        // that column pays, as the discarder would.
        for (int i = 0; i < 4; i++)
            if (history[0][i] == 7) {
                for (int j = 0; j < 4; j++) {
                    if (history[0][j] == 1) {
                        currentPlayer = i;
                        lastMove = j;
                        return true;
                    }
                }
            }
        return false;
    }

    /**
     * 统计各列已亮出部分中 -10、-11 的总数，至少 4 个时返回 true。
     */
    private boolean hasFourOptions() {
        int count = 0;
        for (int i = 0; i < 4; i++) {
            // Only shown rows 0..columnCounts-1 are counted, across all four columns.
            count += equalCount(i, -10, 0, columnCounts[i]) + equalCount(i, -11, 0, columnCounts[i]);
        }
        if (count >= 4)
            return true;
        else
            return false;

    }

    /**
     * 判断列 position 从 srcTile 行起的牌能否全部组成刻子、顺子加一对将；
     * 成功时把各位置的组合写入 colorCodes。firstCall 为 true 表示将已找到。
     */
    boolean canFillFrom(int position, int srcTile, boolean firstCall) {
        // 直接成立的特殊条件
        if (history[0][position] == 8) {
            return true;
        }
        if (history[0][position] == 7 && (history[0][0] == 1 || history[0][1] == 1 || history[0][2] == 1 || history[0][3] == 1)) {
            return true;
        }

        if (equalCount(position, -10, 0, columnCounts[position]) + equalCount(position, -11, 0, columnCounts[position]) == 4) {
            return true;
        }

        // The method sorts and swaps rows from srcTile onward, so callers snapshot the column and
        // restore it afterwards.
        half(position, srcTile);
        // 以相同的两张作将
        if (!firstCall
                && board2[srcTile][position] == board2[srcTile + 1][position]
                && (srcTile + 2 == 17 || canFillFrom(position, srcTile + 2, true))) {

            // The pair is tried only before one has been found. srcTile + 2 == 17 means the pair
            // was the last two tiles. The pair always goes to colorCodes 15 and 16.
            colorCodes[15] = colorCodes[16] = board2[srcTile][position];
            return true;
        }

        // 三张相同组成刻子
        if (srcTile < 15
                && (board2[srcTile][position] == board2[srcTile + 1][position]
                && board2[srcTile][position] == board2[srcTile + 2][position])) {
            // A set starting at row 14 uses rows 14..16, which ends the hand.
            if (srcTile == 14) {
                colorCodes[12] = colorCodes[13] = colorCodes[14] = board2[srcTile][position];
                return true;
            }
            if (canFillFrom(position, srcTile + 3, firstCall)) {
                if (firstCall) {
                    // Once the pair has taken two rows earlier, later sets are written two
                    // positions lower. For example, with a pair at rows 0 and 1, a triplet at rows
                    // 2..4 fills colorCodes 0..2, leaving 15 and 16 for the pair.
                    colorCodes[srcTile - 2] = colorCodes[srcTile - 1] = colorCodes[srcTile] = board2[srcTile][position];
                } else {
                    colorCodes[srcTile] = colorCodes[srcTile + 1] = colorCodes[srcTile + 2] = board2[srcTile][position];
                }
                return true;
            }
        }

        // 组成顺子（仅限编号小于 30 的牌）
        if (board2[srcTile][position] < 30) {
            // The search covers rows srcTile+1..16 for the next two values. Tens boundaries are
            // not checked here.
            int v1 = indexOf(position, board2[srcTile][position] + 1, srcTile + 1, 16);
            int v2 = indexOf(position, board2[srcTile][position] + 2, srcTile + 1, 16);
            if (v1 != -1 && v2 != -1) {

                if (srcTile == 14) {
                    colorCodes[12] = board2[srcTile][position];
                    colorCodes[13] = board2[srcTile][position] + 1;
                    colorCodes[14] = board2[srcTile][position] + 2;
                    return true;
                }

                // 把顺子的后两张换到当前牌之后
                board2[v1][position] = board2[srcTile + 1][position];
                board2[srcTile + 1][position] = board2[srcTile][position] + 1;
                board2[v2][position] = board2[srcTile + 2][position];
                board2[srcTile + 2][position] = board2[srcTile][position] + 2;

                // 检查剩余部分
                if (canFillFrom(position, srcTile + 3, firstCall)) {
                    if (firstCall) {
                        colorCodes[srcTile - 2] = board2[srcTile][position];
                        colorCodes[srcTile - 1] = board2[srcTile][position] + 1;
                        colorCodes[srcTile] = board2[srcTile][position] + 2;
                    } else {
                        colorCodes[srcTile] = board2[srcTile][position];
                        colorCodes[srcTile + 1] = board2[srcTile][position] + 1;
                        colorCodes[srcTile + 2] = board2[srcTile][position] + 2;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 找出放入后能使列 column 和牌的所有牌，返回这些牌剩余张数的总和；
     * autoPlay 时把这些牌记入 scores[probeCell]。
     */
    private int countPlacements(int column) {
        int[] placeable = new int[15];
        int count = 0, score = 0;

        // 与本列手牌相同或相邻的牌作为候选
        int[] candidates = new int[43];
        int candCount = 0;
        // Candidates are values 0..36 with units below 9 that equal, or are one away from, a hand
        // tile in rows columnCounts..15.
        for (int i = 0; i < 37; i++) {
            if (i % 10 < 9) {
                for (int j = columnCounts[column]; j < 16; j++) {
                    if (board2[j][column] + 1 == i || board2[j][column] == i || board2[j][column] - 1 == i) {
                        candidates[candCount] = i;
                        candCount++;
                        break;
                    }
                }
            }
        }

        // 保存快照
        int[] snapshot = new int[17];
        for (int i = 0; i < 17; i++) {
            snapshot[i] = board2[i][column];
        }
        // 逐个测试放入该牌后能否和牌
        for (int i = 0; i < candCount; i++) {
            // Each trial starts from the untouched column, because canFillFrom reorders rows.
            for (int j = 0; j < 17; j++)
                board2[j][column] = snapshot[j];
            board2[16][column] = candidates[i];
            if (canFillFrom(column, columnCounts[column], false)) {
                placeable[count] = candidates[i];
                count++;
            }
        }

        // 恢复原始值
        for (int i = 0; i < 17; i++) {
            board2[i][column] = snapshot[i];
        }

        // scores[probeCell] is filled only once, while its count is still 0.
        if (autoPlay && scores[probeCell][0] == 0) {
            for (int i = 0; i < count; i++) {
                scores[probeCell][i + 1] = placeable[i];
                scores[probeCell][0]++;
            }

        }

        for (int i = 0; i < count; i++) {
            // 剩余张数：4 减去已打出的和本列中的张数
            score = score + 4 - Solver.countOf(wall, placeable[i], 1, wall[0]) - Solver.countOf(snapshot, placeable[i], 0, 16);
        }

        return score;
    }

    /**
     * 依次假设打出列 0 的每张手牌，计算打出后能和的牌，结果记入 scores。
     */
    private void probeColumn0() {
        // 保存列 0
        int[] snapshot = new int[17];
        for (int i = 0; i < 17; i++) {
            snapshot[i] = board2[i][0];
        }

        for (int j = columnCounts[0]; j < 17; j++) {
            for (int i = 0; i < 17; i++) {
                board2[i][0] = snapshot[i];
            }
            // 用第 16 格的牌替换试打的牌
            probeCell = board2[j][0];
            // The probed tile is replaced by the row 16 tile. The hand rows are then re-sorted so
            // canFillFrom sees an ordered hand.
            board2[j][0] = board2[16][0];
            sortRange(0, columnCounts[0], 15);
            countPlacements(0);
        }

        // 恢复列 0
        for (int i = 0; i < 17; i++) {
            board2[i][0] = snapshot[i];
        }
    }

    // Scores the current player's winning hand and settles the points between the players.
    private void encodeMoves() {
        int i;
        for (i = 0; i < this.columnCounts[this.currentPlayer]; ++i) {
            if (this.board2[i][this.currentPlayer] != -1
                    && this.board2[i][this.currentPlayer] != -10) {
                if (this.board2[i][this.currentPlayer] == -11) {
                    this.colorCodes[i] = this.board2[i - 1][this.currentPlayer];
                } else {
                    this.colorCodes[i] = this.board2[i][this.currentPlayer];
                }
            } else {
                this.colorCodes[i] = this.board2[i + 1][this.currentPlayer];
            }
        }

        this.canFillFrom(this.currentPlayer, this.columnCounts[this.currentPlayer], false);
        this.bufferB = 0;
        // The first three checks are exclusive special hands worth a fixed 8. When one of them
        // matches, all of the ordinary patterns below are skipped.
        if (history[0][this.currentPlayer] == 8) {
            this.commandTypes[this.bufferB] = 5;
            this.buffer[this.bufferB++] = 8;
        } else if (history[0][this.currentPlayer] == 7 && (history[0][0] == 1 || history[0][1] == 1 || history[0][2] == 1 || history[0][3] == 1)) {
            this.commandTypes[this.bufferB] = 4;
            this.buffer[this.bufferB++] = 8;
        } else if (this.equalCount(this.currentPlayer, -10, 0, this.columnCounts[this.currentPlayer])
                + this.equalCount(this.currentPlayer, -11, 0, this.columnCounts[this.currentPlayer])
                == 4) {
            this.commandTypes[this.bufferB] = 10;
            this.buffer[this.bufferB++] = 8;
        } else {
            if (this.isHandEmpty()) {
                // Statistics are only updated for seat 0 in mode 0. The same guard is used at
                // every counter below.
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    SessionStats.handEmptyWins++;
                }

                this.commandTypes[this.bufferB] = 1;
                this.buffer[this.bufferB++] = 24;
            }

            if (this.seatFlags[this.currentPlayer][0] == 1) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    SessionStats.blockedFirstWins++;
                }

                this.commandTypes[this.bufferB] = 3;
                this.buffer[this.bufferB++] = 16;
            } else if (this.seatFlags[this.currentPlayer][1] == 1) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    SessionStats.blockedSecondWins++;
                }

                this.commandTypes[this.bufferB] = 6;
                this.buffer[this.bufferB++] = 8;
            } else if (this.currentPlayer != 0 ? columnStates[this.currentPlayer][1] == 1 : this.autoPlay2) {
                this.commandTypes[this.bufferB] = 27;
                this.buffer[this.bufferB++] = 1;
            }

            if (this.isFlowerSetComplete()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    SessionStats.flowerSetCompleteWins++;
                }

                this.commandTypes[this.bufferB] = 2;
                this.buffer[this.bufferB++] = 16;
            } else if (this.isFlowerSetEmpty()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    SessionStats.flowerSetEmptyWins++;
                }

                this.commandTypes[this.bufferB] = 7;
                this.buffer[this.bufferB++] = 8;
            }

            if (this.isTripleSetDone()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    SessionStats.tripleSetDoneWins++;
                }

                this.commandTypes[this.bufferB] = 8;
                this.buffer[this.bufferB++] = 8;
            } else if (this.isTripleSetOpen()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    SessionStats.tripleSetOpenWins++;
                }

                this.commandTypes[this.bufferB] = 14;
                this.buffer[this.bufferB++] = 4;
            } else {
                // The partial triple-set count is scored only when neither full form matched, and
                // it scores one point for each set.
                int tripleSetCount = this.countTripleSet();
                if (tripleSetCount > 0) {
                    this.commandTypes[this.bufferB] = 28;
                    this.buffer[this.bufferB++] = tripleSetCount;
                }
            }

            int tripletCount = this.countTriplets();
            // Five triplets scores 8 on its own and excludes the four-triplet, three-triplet and
            // all-triplet entries.
            if (tripletCount == 5) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    SessionStats.fiveTripletWins++;
                }

                this.commandTypes[this.bufferB] = 9;
                this.buffer[this.bufferB++] = 8;
            } else {
                if (tripletCount == 4) {
                    if (this.mode2 == 0 && this.currentPlayer == 0) {
                        SessionStats.fourTripletWins++;
                    }

                    this.commandTypes[this.bufferB] = 12;
                    this.buffer[this.bufferB++] = 5;
                } else if (tripletCount == 3) {
                    if (this.mode2 == 0 && this.currentPlayer == 0) {
                        SessionStats.threeTripletWins++;
                    }

                    this.commandTypes[this.bufferB] = 20;
                    this.buffer[this.bufferB++] = 2;
                }

                if (this.isAllTriplets()) {
                    if (this.mode2 == 0 && this.currentPlayer == 0) {
                        SessionStats.allTripletWins++;
                    }

                    this.commandTypes[this.bufferB] = 15;
                    this.buffer[this.bufferB++] = 4;
                }
            }

            if (this.isSingleSuit()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    SessionStats.singleSuitWins++;
                }

                this.commandTypes[this.bufferB] = 11;
                this.buffer[this.bufferB++] = 8;
            } else if (this.isSuitPlusHonors()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    SessionStats.suitPlusHonorsWins++;
                }

                this.commandTypes[this.bufferB] = 13;
                this.buffer[this.bufferB++] = 4;
            }

            if (this.isSequenceHand()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    SessionStats.sequenceHandWins++;
                }

                this.commandTypes[this.bufferB] = 21;
                this.buffer[this.bufferB++] = 2;
            }

            if (this.isRoundStart()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    SessionStats.roundStartWins++;
                }

                this.commandTypes[this.bufferB] = 24;
                this.buffer[this.bufferB++] = 1;
            }

            // A full hand scores 1 when self-drawn and 2 when won on a discard.
            if (this.isFullHand()) {
                if (this.lastMove == -1) {
                    if (this.mode2 == 0 && this.currentPlayer == 0) {
                        SessionStats.fullHandSelfDrawWins++;
                    }

                    this.commandTypes[this.bufferB] = 18;
                    this.buffer[this.bufferB++] = 1;
                } else {
                    if (this.mode2 == 0 && this.currentPlayer == 0) {
                        SessionStats.fullHandDiscardWins++;
                    }

                    this.commandTypes[this.bufferB] = 17;
                    this.buffer[this.bufferB++] = 2;
                }
            }

            // isAllMeldsComplete may be evaluated twice. A bare self-draw without complete melds
            // still earns the type-32 point.
            if (this.isAllMeldsComplete() && this.lastMove == -1) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    SessionStats.allMeldsCompleteWins++;
                }

                this.commandTypes[this.bufferB] = 16;
                this.buffer[this.bufferB++] = 2;
            } else if (this.isAllMeldsComplete()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    SessionStats.allMeldsCompleteWins++;
                }

                this.commandTypes[this.bufferB] = 31;
                this.buffer[this.bufferB++] = 1;
            } else if (this.lastMove == -1) {
                this.commandTypes[this.bufferB] = 32;
                this.buffer[this.bufferB++] = 1;
            }

            // The entry's value is comboCount, which countMatchingMelds is expected to set.
            if (this.countMatchingMelds() > 0) {
                this.commandTypes[this.bufferB] = 29;
                this.buffer[this.bufferB++] = this.comboCount;
            }

            // When there are combos and a wind group is present, one combo point moves into entry
            // 19. The last entry is lowered by one, or dropped if it held only one. This needs the
            // last entry to be the one just added.
            if (this.comboCount > 0 && this.hasWindGroup()) {
                if (this.comboCount > 1) {
                    --this.buffer[this.bufferB - 1];
                } else {
                    --this.bufferB;
                }

                this.commandTypes[this.bufferB] = 19;
                this.buffer[this.bufferB++] = 1;
            }

            // The dealer entry applies whether the dealer won or the dealer discarded the winning
            // tile.
            if (this.currentPlayer == GameStats.dealer || this.lastMove == GameStats.dealer) {
                if (GameStats.dealerStreak == 0) {
                    this.commandTypes[this.bufferB] = 33;
                    this.buffer[this.bufferB++] = 1;
                } else {
                    this.commandTypes[this.bufferB] = 33;
                    // The dealer's bonus grows by two for each consecutive hand the dealer keeps.
                    // A streak of 0 gives 1, a streak of 2 gives 5.
                    this.buffer[this.bufferB++] = GameStats.dealerStreak * 2 + 1;
                }

                if (this.mode2 == 0 && GameStats.dealer == 0 && this.currentPlayer == GameStats.dealer) {
                    if (GameStats.dealerStreak > SessionStats.bestDealerStreak) {
                        SessionStats.bestDealerStreak = GameStats.dealerStreak;
                    }

                    if (GameStats.dealerStreak > SessionStats.sessionBestDealerStreak) {
                        SessionStats.sessionBestDealerStreak = GameStats.dealerStreak;
                    }
                }

                // The streak is raised after it has been scored and recorded, so this hand pays on
                // the old value.
                ++GameStats.dealerStreak;
            }

            if (this.canCallUp()) {
                this.commandTypes[this.bufferB] = 30;
                this.buffer[this.bufferB++] = 1;
            }

            if (this.canCallSelf()) {
                this.commandTypes[this.bufferB] = 30;
                this.buffer[this.bufferB++] = 1;
            }
        }

        int count = this.bufferB;
        int total;
        // With no scoring entries, a type-34 entry with a total of 0 is recorded so the result
        // list is never empty.
        if (count == 0) {
            this.commandTypes[count] = 34;
            total = 0;
        } else {
            total = 0;

            for (i = 0; i <= count; ++i) {
                total += this.buffer[i];
            }
        }

        // The total is stored one slot past the last scoring entry, and bufferB is advanced over
        // it. Readers therefore find the entries in 0..bufferB-2 and the sum at bufferB-1.
        this.buffer[count] = total;
        ++this.bufferB;
        this.baseScore = this.baseValue;
        // The score is a fixed base plus points times the unit. For example, baseValue 10,
        // unitSize 2 and total 8 give 26.
        this.baseScore += total * this.unitSize;
        if (this.mode2 == 1 && this.currentPlayer == 0) {
            Totals.total += total;
        }

        int j;
        int owed;
        int swap;
        // mode2 values 0 and 2 settle against GameStats.playerScores and record into deltas. Mode 1 settles
        // against GameScreen2.tempCounts and records into changes. Other values skip settlement but still
        // record the total.
        if (this.mode2 != 0 && this.mode2 != 2) {
            if (this.mode2 == 1) {
                // The points from before settlement are kept in dealtHand so the change can be
                // shown beside them.
                for (i = 0; i < 4; ++i) {
                    this.dealtHand[i] = GameScreen2.tempCounts[i];
                }

                for (i = 0; i < 4; ++i) {
                    if (i == this.currentPlayer) {
                        // lastMove == -1 marks a self-draw. The winner collects from all three
                        // others, so they get three times the base score, while each other seat
                        // pays the base once.
                        this.dealtBonus[i] = this.lastMove == -1 ? this.baseScore * 3 : this.baseScore;
                        // On a self-draw by a non-dealer, the dealer also pays the streak bonus.
                        // The same amount is added to the winner here and taken from the dealer
                        // below, so both sides stay equal.
                        if (this.lastMove == -1 && this.currentPlayer != GameStats.dealer) {
                            this.dealtBonus[i] += (GameStats.dealerStreak * 2 + 1) * this.unitSize;
                        }
                    } else if (this.lastMove == -1 || this.lastMove == i) {
                        this.dealtBonus[i] -= this.baseScore;
                        if (this.lastMove == -1 && i == GameStats.dealer) {
                            this.dealtBonus[i] -= (GameStats.dealerStreak * 2 + 1) * this.unitSize;
                        }
                    } else {
                        this.dealtBonus[i] = 0;
                    }
                }

                // Rule 0 releases the first seat with isCPU value 0 from paying, provided the
                // winner does not have that value. The pending flag is cleared after one use.
                if (GameScreen2.hintsOn && GameScreen2.doneFlags[0] && GameScreen2.ratings[this.currentPlayer] != 0) {
                    if (this.lastMove == -1) {
                        for (i = 0; i < 4; ++i) {
                            if (GameScreen2.ratings[i] == 0) {
                                this.dealtBonus[i] = 0;
                                break;
                            }
                        }
                    } else if (GameScreen2.ratings[this.lastMove] == 0) {
                        this.dealtBonus[this.lastMove] = 0;
                    }

                    GameScreen2.doneFlags[0] = false;
                }

                // Rule 1 moves the payment of the first seat with isCPU value 1 onto the seat with
                // the most points. The sort below finds that seat.
                if (GameScreen2.hintsOn && GameScreen2.doneFlags[1] && GameScreen2.ratings[this.currentPlayer] != 1) {
                    int[] sortedPoints = new int[4];
                    int[] order = new int[4];

                    for (i = 0; i < 4; ++i) {
                        sortedPoints[i] = GameScreen2.tempCounts[i];
                        order[i] = i;
                    }

                    // ascending, so order[3] is the seat with the most points
                    for (i = 0; i < 3; ++i) {
                        for (j = i + 1; j < 4; ++j) {
                            if (sortedPoints[i] > sortedPoints[j]) {
                                swap = sortedPoints[i];
                                sortedPoints[i] = sortedPoints[j];
                                sortedPoints[j] = swap;
                                swap = order[i];
                                order[i] = order[j];
                                order[j] = swap;
                            }
                        }
                    }

                    if (this.lastMove == -1) {
                        for (i = 0; i < 4; ++i) {
                            if (GameScreen2.ratings[i] == 1) {
                                this.dealtBonus[order[3]] += this.dealtBonus[i];
                                this.dealtBonus[i] = 0;
                                break;
                            }
                        }
                    } else if (GameScreen2.ratings[this.lastMove] == 1) {
                        this.dealtBonus[order[3]] += this.dealtBonus[this.lastMove];
                        this.dealtBonus[this.lastMove] = 0;
                    }

                    GameScreen2.doneFlags[1] = false;
                }

                // Rule 2 halves every amount, using integer division that rounds toward zero. For
                // example, -15 becomes -7 and 45 becomes 22. The settlement below recomputes the
                // winner's share from the halved debts.
                if (GameScreen2.doneFlags[2] && GameScreen2.hintsOn) {
                    for (i = 0; i < 4; ++i) {
                        this.dealtBonus[i] /= 2;
                    }

                    GameScreen2.doneFlags[2] = false;
                }

                // Rule 3 hands the winner's gain to the seat with the fewest points, unless the
                // winner already has the fewest.
                if (GameScreen2.doneFlags[3] && GameScreen2.hintsOn) {
                    int[] sortedPoints = new int[4];
                    int[] order = new int[4];

                    for (i = 0; i < 4; ++i) {
                        sortedPoints[i] = GameScreen2.tempCounts[i];
                        order[i] = i;
                    }

                    // descending, so order[3] is the seat with the fewest points
                    for (i = 0; i < 3; ++i) {
                        for (j = i + 1; j < 4; ++j) {
                            if (sortedPoints[i] < sortedPoints[j]) {
                                swap = sortedPoints[i];
                                sortedPoints[i] = sortedPoints[j];
                                sortedPoints[j] = swap;
                                swap = order[i];
                                order[i] = order[j];
                                order[j] = swap;
                            }
                        }
                    }

                    if (this.currentPlayer != order[3]) {
                        this.dealtBonus[order[3]] += this.dealtBonus[this.currentPlayer];
                        this.dealtBonus[this.currentPlayer] = 0;
                    }

                    GameScreen2.doneFlags[3] = false;
                }

                // Same floor as in the table branch, but checked against GameScreen2.tempCounts instead of
                // GameStats.playerScores.
                if (this.dealtBonus[0] < 0 && GameScreen2.tempCounts[0] + this.dealtBonus[0] < 0) {
                    this.dealtBonus[0] = -GameScreen2.tempCounts[0];
                }

                if (this.dealtBonus[1] < 0 && GameScreen2.tempCounts[1] + this.dealtBonus[1] < 0) {
                    this.dealtBonus[1] = -GameScreen2.tempCounts[1];
                }

                if (this.dealtBonus[2] < 0 && GameScreen2.tempCounts[2] + this.dealtBonus[2] < 0) {
                    this.dealtBonus[2] = -GameScreen2.tempCounts[2];
                }

                if (this.dealtBonus[3] < 0 && GameScreen2.tempCounts[3] + this.dealtBonus[3] < 0) {
                    this.dealtBonus[3] = -GameScreen2.tempCounts[3];
                }

                owed = 0;

                // Same settlement as the other branch: a seat with a positive amount receives the
                // sum of every other seat's negative amount, taken after the clamps above.
                for (i = 0; i < 4; ++i) {
                    if (this.dealtBonus[i] > 0) {
                        for (j = 0; j < 4; ++j) {
                            if (j != i && this.dealtBonus[j] < 0) {
                                owed -= this.dealtBonus[j];
                            }
                        }

                        this.dealtBonus[i] = owed;
                    }
                }

                for (i = 0; i < 4; ++i) {
                    this.changes[i] = this.dealtBonus[i];
                }

                // Points are floored at zero after settlement. scoreTotals is indexed by isCPU
                // value, so seats that share a value overwrite one another, and the last of them
                // wins.
                for (i = 0; i < 4; ++i) {
                    GameScreen2.tempCounts[i] += this.dealtBonus[i];
                    if (GameScreen2.tempCounts[i] < 0) {
                        GameScreen2.tempCounts[i] = 0;
                    }

                    GameScreen2.timers[GameScreen2.ratings[i]] = GameScreen2.tempCounts[i];
                }
            }
        } else {
            for (i = 0; i < 4; ++i) {
                if (i == this.currentPlayer) {
                    if (this.lastMove == -1) {
                        this.bonusCounts[i] = this.baseScore * 3;
                    } else {
                        this.bonusCounts[i] = this.baseScore;
                    }

                    if (this.lastMove == -1 && this.currentPlayer != GameStats.dealer) {
                        this.bonusCounts[i] += (GameStats.dealerStreak * 2 + 1) * this.unitSize;
                    }
                } else if (this.lastMove == -1 || this.lastMove == i) {
                    this.bonusCounts[i] -= this.baseScore;
                    if (this.lastMove == -1 && i == GameStats.dealer) {
                        this.bonusCounts[i] -= (GameStats.dealerStreak * 2 + 1) * this.unitSize;
                    }
                } else {
                    this.bonusCounts[i] = 0;
                }
            }

            // bonusA keeps the table scores from before this hand, in the same way dealtHand does
            // in mode 1.
            this.bonusA[0] = GameStats.playerScores[0];
            this.bonusA[1] = GameStats.playerScores[1];
            this.bonusA[2] = GameStats.playerScores[2];
            this.bonusA[3] = GameStats.playerScores[3];
            if (GameScreen2.hintsOn && GameScreen2.doneFlags[0] && GameScreen2.ratings[this.currentPlayer] != 0) {
                if (this.lastMove == -1) {
                    for (i = 0; i < 4; ++i) {
                        if (GameScreen2.ratings[i] == 0) {
                            this.bonusCounts[i] = 0;
                            break;
                        }
                    }
                } else if (GameScreen2.ratings[this.lastMove] == 0) {
                    this.bonusCounts[this.lastMove] = 0;
                }

                GameScreen2.doneFlags[0] = false;
            }

            if (GameScreen2.hintsOn && GameScreen2.doneFlags[1] && GameScreen2.ratings[this.currentPlayer] != 1) {
                int[] sortedScores = new int[4];
                int[] order = new int[4];
                sortedScores[0] = GameStats.playerScores[0];
                sortedScores[1] = GameStats.playerScores[1];
                sortedScores[2] = GameStats.playerScores[2];
                sortedScores[3] = GameStats.playerScores[3];

                for (i = 0; i < 4; ++i) {
                    order[i] = i;
                }

                // ascending, so order[3] is the seat with the most points
                for (i = 0; i < 3; ++i) {
                    for (j = i + 1; j < 4; ++j) {
                        if (sortedScores[i] > sortedScores[j]) {
                            swap = sortedScores[i];
                            sortedScores[i] = sortedScores[j];
                            sortedScores[j] = swap;
                            swap = order[i];
                            order[i] = order[j];
                            order[j] = swap;
                        }
                    }
                }

                if (this.lastMove == -1) {
                    for (i = 0; i < 4; ++i) {
                        if (GameScreen2.ratings[i] == 1) {
                            this.bonusCounts[order[3]] += this.bonusCounts[i];
                            this.bonusCounts[i] = 0;
                            break;
                        }
                    }
                } else if (GameScreen2.ratings[this.lastMove] == 1) {
                    this.bonusCounts[order[3]] += this.bonusCounts[this.lastMove];
                    this.bonusCounts[this.lastMove] = 0;
                }

                GameScreen2.doneFlags[1] = false;
            }

            if (GameScreen2.doneFlags[2] && GameScreen2.hintsOn) {
                for (i = 0; i < 4; ++i) {
                    this.bonusCounts[i] /= 2;
                }

                GameScreen2.doneFlags[2] = false;
            }

            if (GameScreen2.doneFlags[3] && GameScreen2.hintsOn) {
                int[] sortedScores = new int[4];
                int[] order = new int[4];
                sortedScores[0] = GameStats.playerScores[0];
                sortedScores[1] = GameStats.playerScores[1];
                sortedScores[2] = GameStats.playerScores[2];
                sortedScores[3] = GameStats.playerScores[3];

                for (i = 0; i < 4; ++i) {
                    order[i] = i;
                }

                // descending, so order[3] is the seat with the fewest points
                for (i = 0; i < 3; ++i) {
                    for (j = i + 1; j < 4; ++j) {
                        if (sortedScores[i] < sortedScores[j]) {
                            swap = sortedScores[i];
                            sortedScores[i] = sortedScores[j];
                            sortedScores[j] = swap;
                            swap = order[i];
                            order[i] = order[j];
                            order[j] = swap;
                        }
                    }
                }

                if (this.currentPlayer != order[3]) {
                    this.bonusCounts[order[3]] += this.bonusCounts[this.currentPlayer];
                    this.bonusCounts[this.currentPlayer] = 0;
                }

                GameScreen2.doneFlags[3] = false;
            }

            // A loser never pays more than they hold. With 30 points and an amount of -50, the
            // amount becomes -30, and the winner's share is later computed from that reduced
            // figure.
            if (this.bonusCounts[0] < 0 && GameStats.playerScores[0] + this.bonusCounts[0] < 0) {
                this.bonusCounts[0] = -GameStats.playerScores[0];
            }

            if (this.bonusCounts[1] < 0 && GameStats.playerScores[1] + this.bonusCounts[1] < 0) {
                this.bonusCounts[1] = -GameStats.playerScores[1];
            }

            if (this.bonusCounts[2] < 0 && GameStats.playerScores[2] + this.bonusCounts[2] < 0) {
                this.bonusCounts[2] = -GameStats.playerScores[2];
            }

            if (this.bonusCounts[3] < 0 && GameStats.playerScores[3] + this.bonusCounts[3] < 0) {
                this.bonusCounts[3] = -GameStats.playerScores[3];
            }

            owed = 0;

            for (i = 0; i < 4; ++i) {
                if (this.bonusCounts[i] > 0) {
                    for (j = 0; j < 4; ++j) {
                        if (j != i && this.bonusCounts[j] < 0) {
                            // x - 2x equals -x, so each loser's negative amount is added as a
                            // positive debt. For example, losers at -20 and -30 give the winner
                            // 50.
                            owed += this.bonusCounts[j] - this.bonusCounts[j] * 2;
                        }
                    }

                    // The winner's amount is replaced by what the losers actually pay after
                    // clamping, not by the raw base score. Points therefore move between seats
                    // without being created.
                    this.bonusCounts[i] = owed;
                }
            }

            this.deltas[0] = this.bonusCounts[0];
            this.deltas[1] = this.bonusCounts[1];
            this.deltas[2] = this.bonusCounts[2];
            this.deltas[3] = this.bonusCounts[3];
            GameStats.playerScores[0] += this.bonusCounts[0];
            GameStats.playerScores[1] += this.bonusCounts[1];
            GameStats.playerScores[2] += this.bonusCounts[2];
            GameStats.playerScores[3] += this.bonusCounts[3];
            // Scores are floored at zero. The earlier clamps already keep losers at zero or above,
            // so this only guards against other negative results.
            if (GameStats.playerScores[0] < 0) {
                GameStats.playerScores[0] = 0;
            }

            if (GameStats.playerScores[1] < 0) {
                GameStats.playerScores[1] = 0;
            }

            if (GameStats.playerScores[2] < 0) {
                GameStats.playerScores[2] = 0;
            }

            if (GameStats.playerScores[3] < 0) {
                GameStats.playerScores[3] = 0;
            }
        }

        // maxScore tracks seat 0's best total in any mode, while the statistics below are updated
        // only in mode 0.
        if (this.currentPlayer == 0 && total > GameStats.maxScore) {
            GameStats.maxScore = total;
        }

        if (this.mode2 == 0 && this.currentPlayer == 0) {
            SessionStats.totalPoints += total;
            SessionStats.sessionTotalPoints += total;
            if (total > SessionStats.bestHand) {
                SessionStats.bestHand = total;
            }

            if (total > SessionStats.sessionBestHand) {
                SessionStats.sessionBestHand = total;
            }

        }
    }

    private boolean isHandEmpty() {
        // True only on the dealer's turn with wall[0] and every player's column count at zero or
        // below.
        return currentPlayer == GameStats.dealer && wall[ 0 ] <= 0 && columnCounts[ 0 ] <= 0 && columnCounts[ 1 ] <= 0 && columnCounts[ 2 ] <= 0 && columnCounts[ 3 ] <= 0;
    }

    private boolean isFlowerSetComplete() {
        // Every code from 30 to 33 must appear exactly three times among the 17 colour codes.
        if ( equalCount( 5, 30, 0, 16 ) != 3 ) return false;
        if ( equalCount( 5, 31, 0, 16 ) != 3 ) return false;
        if ( equalCount( 5, 32, 0, 16 ) != 3 ) return false;
        if ( equalCount( 5, 33, 0, 16 ) != 3 ) return false;
        return true;
    }

    private boolean isFlowerSetEmpty() {
        // Returns true when each of codes 30 to 33 appears at least once, despite the name.
        if ( indexOf( 5, 30, 0, 16 ) == -1 ) return false;
        if ( indexOf( 5, 31, 0, 16 ) == -1 ) return false;
        if ( indexOf( 5, 32, 0, 16 ) == -1 ) return false;
        if ( indexOf( 5, 33, 0, 16 ) == -1 ) return false;
        return true;
    }

    private boolean isTripleSetDone() {
        return ( equalCount( 5, 34, 0, 16 ) == 3 && equalCount( 5, 35, 0, 16 ) == 3 && equalCount( 5, 36, 0, 16 ) == 3 );
    }

    private boolean isTripleSetOpen() {
        // True when each of codes 34 to 36 appears at least once.
        return ( equalCount( 5, 34, 0, 16 ) != 0 && equalCount( 5, 35, 0, 16 ) != 0 && equalCount( 5, 36, 0, 16 ) != 0 );
    }

    private int countTripleSet() {
        int count = 0;
        if ( equalCount( 5, 34, 0, 16 ) == 3 ) {
            count++;
        }
        if ( equalCount( 5, 35, 0, 16 ) == 3 ) {
            count++;
        }
        if ( equalCount( 5, 36, 0, 16 ) == 3 ) {
            count++;
        }
        return count;
    }

    private int countTriplets() {
        int count = 0;

        // Groups start after the current player's column entries and step by three up to index 14.
        // A group matching currentPiece is skipped unless lastMove is -1.
        for ( int i = columnCounts[ currentPlayer ]; i < 15; i += 3 ) {
            if ( colorCodes[ i ] == colorCodes[ i + 1 ] && colorCodes[ i ] == colorCodes[ i + 2 ] ) {
                if ( lastMove == -1 || currentPiece != colorCodes[ i ] ) {
                    count++;
                }
            }
        }
        // Each -11 entry in the player's board2 column adds one more.
        for ( int i = 0; i < columnCounts[ currentPlayer ]; i++ ) {
            if ( board2[ i ][ currentPlayer ] == -11 ) {
                count++;
            }
        }
        return count;
    }

    private boolean isAllTriplets() {
        for ( int i = 0; i < 15; i += 3 ) {
            if ( colorCodes[ i ] != colorCodes[ i + 1 ] || colorCodes[ i ] != colorCodes[ i + 2 ] ) {
                return false;
            }
        }
        return true;
    }

    private boolean isSingleSuit() {
        int suit;
        // Codes divided by ten give the suit; suit 3 never qualifies. Only odd indices are checked
        // against colorCodes[0].
        if ( ( suit = colorCodes[ 0 ] / 10 ) == 3 ) return false;
        for ( int i = 1; i < 17; i += 2 ) {
            if ( colorCodes[ i ] / 10 != suit ) {
                return false;
            }
        }
        return true;
    }

    private boolean isSuitPlusHonors() {
        int suit = -1;
        for ( int i = 0; i < 17; i++ ) {
            // The last code below 30 sets the suit; if none exists the hand fails.
            if ( colorCodes[ i ] < 30 && colorCodes[ i ] >= 0 ) {
                suit = colorCodes[ i ] / 10;
            }
        }
        if ( suit == -1 ) {
            return false;
        }
        for ( int i = 0; i < 17; i++ ) {
            if ( colorCodes[ i ] / 10 != suit && colorCodes[ i ] / 10 != 3 ) {
                return false;
            }
        }
        return true;
    }

    private boolean isSequenceHand() {
        for ( int i = 0; i < 15; i += 3 ) {
            // Each group of three must hold three different codes below 30.
            if ( colorCodes[ i ] > 29 || colorCodes[ i + 1 ] > 29 || colorCodes[ i + 2 ] > 29 ) return false;
            if ( colorCodes[ i ] == colorCodes[ i + 1 ] || colorCodes[ i ] == colorCodes[ i + 2 ] || colorCodes[ i + 1 ] == colorCodes[ i + 2 ] ) return false;
        }
        return true;
    }

    private boolean isFullHand() {
        return columnCounts[ currentPlayer ] == 15;
    }

    private boolean isAllMeldsComplete() {
        if ( columnCounts[ currentPlayer ] == 0 ) {
            return true;
        }
        int count = 0;
        // Only the player's melded rows 0..count-1 are read. A column count of 0 passes at once.
        for ( int i = 0; i < columnCounts[ currentPlayer ]; i++ ) {
            if ( board2[ i ][ currentPlayer ] == -11 ) {
                count++;
            }
        }
        if ( count * 3 == columnCounts[ currentPlayer ] ) {
            return true;
        }
        return false;
    }

    private int countMatchingMelds() {
        int matches = 0;
        // For example dealer 1, player 2, seatOffset 0 gives 41; entries equal to 41 or 45 count.
        // The result is also stored in comboCount.
        int target = ( seatOffset + 4 + currentPlayer - GameStats.dealer ) % 4 + 40;
        for ( int i = 0; i < history[ 0 ][ currentPlayer ]; i++ ) {
            if ( target == history[ i + 1 ][ currentPlayer ] || ( target + 4 ) == history[ i + 1 ][ currentPlayer ] ) {
                matches++;
            }
        }
        comboCount = matches;
        return matches;
    }

    private boolean hasWindGroup() {
        int found0 = 0;
        int found1 = 0;
        int found2 = 0;
        int found3 = 0;
        int found4 = 0;
        int found5 = 0;
        int found6 = 0;
        int found7 = 0;
        // History rows run from 1 to the count kept in row 0.
        for ( int index = 1; index <= history[ 0 ][ currentPlayer ]; index++ ) {
            if ( 40 == history[ index ][ currentPlayer ] ) {
                found0 = 1;
            } else if ( 41 == history[ index ][ currentPlayer ] ) {
                found1 = 1;
            } else if ( 42 == history[ index ][ currentPlayer ] ) {
                found2 = 1;
            } else if ( 43 == history[ index ][ currentPlayer ] ) {
                found3 = 1;
            } else if ( 44 == history[ index ][ currentPlayer ] ) {
                found4 = 1;
            } else if ( 45 == history[ index ][ currentPlayer ] ) {
                found5 = 1;
            } else if ( 46 == history[ index ][ currentPlayer ] ) {
                found6 = 1;
            } else if ( 47 == history[ index ][ currentPlayer ] ) {
                found7 = 1;
            }
        }
        // Needs all of 40 to 43, or all of 44 to 47, in the player's history.
        if ( found0 != 0 && found1 != 0 && found2 != 0 && found3 != 0 ) {
            return true;
        } else if ( found4 != 0 && found5 != 0 && found6 != 0 && found7 != 0 ) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isRoundStart() {
        return bonus == 0;
    }

    private boolean canCallUp() {
        return equalCount( 5, 30 + GameStats.roundWind, 0, 16 ) == 3;
    }

    private boolean canCallSelf() {
        // The modulo binds to currentPlayer only, so seatOffset is added in full.
        return equalCount( 5, 30 + ( seatOffset + currentPlayer % 4 ), 0, 16 ) == 3;
    }

    private void initBoardState() {
        // windTile sets the starting points, but mode2 of 0 replaces it with
        // Screen.scoreThresholds[2].
        GameStats.playerScores[ 0 ] = GameStats.playerScores[ 1 ] = GameStats.playerScores[ 2 ] = GameStats.playerScores[ 3 ] = windTile;
        GameStats.handInRound = GameStats.roundWind = GameStats.dealer = 0;
        if ( mode2 != 0 ) {
            return;
        } else {
            GameStats.playerScores[ 0 ] = GameStats.playerScores[ 1 ] = GameStats.playerScores[ 2 ] = GameStats.playerScores[ 3 ] = GameScreen2.scoreThresholds[ 2 ];
        }
    }

    /**
     * Draws value as sprite digits at an offset from the screen centre; mode picks sheet, glyph
     * base, sign glyph and digit count. Modes 5 and above 11 draw nothing.
     */
    public static void drawNumber(Graphics graphics, int value, int x, int y, int mode) {

        // digits[0] is the ones digit, digits[5] the hundred-thousands digit.
        int[] digits = new int[ 6 ];

        int index = 0;

        if ( mode == 3 || mode == 8 ) {
            value = -value; // these modes draw a minus sign before the magnitude
        }

        if ( mode <= 1 ) // only modes 0 and 1 use the sixth digit
        {
            digits[ 5 ] = value / 100000;
        }

        // Digits are peeled off by repeated div/mod, e.g. 12345 gives digits 1,2,3,4,5 in slots
        // 4..0. Values of 100000 or more lose their top digits in every mode but 0.
        int rem1 = value % 100000;
        digits[ 4 ] = rem1 / 10000;

        int rem2 = rem1 % 10000;
        digits[ 3 ] = rem2 / 1000;

        int rem3 = rem2 % 1000;
        digits[ 2 ] = rem3 / 100;

        int rem4 = rem3 % 100;
        digits[ 1 ] = rem4 / 10;

        digits[ 0 ] = rem4 % 10;

        if ( mode == 0 ) {
            // Mode 0 draws six digits, most significant first, 12 pixels apart, with leading
            // zeros.
            for ( int k = 5; k >= 0; k-- ) {
                sprites[ 2 ].paint( graphics, digits[ k ], GameScreen2.centerXOffset + x + index * 12, GameScreen2.centerYOffset + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 1 ) {
            // Mode 1 draws frame 28 as a prefix and shifts the five digits 24 pixels right.
            sprites[ 2 ].paint( graphics, 28, GameScreen2.centerXOffset + x, GameScreen2.centerYOffset + y );
            for ( int k = 4; k >= 0; k-- ) {
                sprites[ 2 ].paint( graphics, digits[ k ], GameScreen2.centerXOffset + x + 24 + index * 12, GameScreen2.centerYOffset + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 2 ) {
            // Frame 20 is the prefix for mode 2, whose digits use frames 10 to 19.
            sprites[ 10 ].paint( graphics, 20, GameScreen2.centerXOffset + x, GameScreen2.centerYOffset + y + 6 );
            for ( int k = 4; k >= 0; k-- ) {
                sprites[ 10 ].paint( graphics, 10 + digits[ k ], GameScreen2.centerXOffset + x + 18 + index * 12, GameScreen2.centerYOffset + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 3 ) {
            // Frame 21 is the prefix for mode 3, whose digits use frames 0 to 9 after the negation
            // above.
            sprites[ 10 ].paint( graphics, 21, GameScreen2.centerXOffset + x, GameScreen2.centerYOffset + y + 6 );
            for ( int k = 4; k >= 0; k-- ) {
                sprites[ 10 ].paint( graphics, digits[ k ], GameScreen2.centerXOffset + x + 18 + index * 12, GameScreen2.centerYOffset + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 4 ) {
            for ( int k = 4; k >= 0; k-- ) {
                sprites[ 10 ].paint( graphics, 22 + digits[ k ], GameScreen2.centerXOffset + x + index * 12, GameScreen2.centerYOffset + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 6 ) {
            // Modes 6 to 9 draw only the low three digits, so 1234 shows as 234.
            for ( int k = 2; k >= 0; k-- ) {
                sprites[ 10 ].paint( graphics, 22 + digits[ k ], GameScreen2.centerXOffset + x + index * 12, GameScreen2.centerYOffset + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 7 ) {
            sprites[ 10 ].paint( graphics, 20, GameScreen2.centerXOffset + x, GameScreen2.centerYOffset + y + 6 );
            for ( int k = 2; k >= 0; k-- ) {
                sprites[ 10 ].paint( graphics, 10 + digits[ k ], GameScreen2.centerXOffset + x + 18 + index * 12, GameScreen2.centerYOffset + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 8 ) {
            sprites[ 10 ].paint( graphics, 21, GameScreen2.centerXOffset + x, GameScreen2.centerYOffset + y + 6 );
            for ( int k = 2; k >= 0; k-- ) {
                sprites[ 10 ].paint( graphics, digits[ k ], GameScreen2.centerXOffset + x + 18 + index * 12, GameScreen2.centerYOffset + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 9 ) {
            for ( int k = 2; k >= 0; k-- ) {
                sprites[ 10 ].paint( graphics, digits[ k ], GameScreen2.centerXOffset + x + index * 12, GameScreen2.centerYOffset + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 10 ) {
            for ( int k = 3; k >= 0; k-- ) {
                // Mode 10 alone uses x and y as absolute coordinates, not offsets from the screen
                // centre, and adds no 6-pixel drop.
                sprites[ 10 ].paint( graphics, 22 + digits[ k ], x + index * 12, y );
                index++;
            }
            return;
        }

        if ( mode == 11 ) {
            for ( int k = 1; k >= 0; k-- ) {
                sprites[ 10 ].paint( graphics, digits[ k ], GameScreen2.centerXOffset + x + index * 12, GameScreen2.centerYOffset + y + 6 );
                index++;
            }
            return;
        }
    }

    private void clearCounts() {
        for ( int i = 0; i <= 3; i++ ) {
            // Only slots 1 and 2 of each column state are cleared; slot 0 and slots 3 to 5 keep
            // their values.
            for ( int j = 1; j <= 2; j++ ) {
                columnStates[ i ][ j ] = 0;
            }
        }

        for ( int i = 0; i <= 3; i++ ) {
            claimFlags[ i ] = 0;
        }
        drawCount = discardCount = 0;
    }

    public final void onUpdate() {
        super.onUpdate();
        if ( BaseCanvas.getState() == 2 ) {
            if ( phase == 5 ) {
                SpriteSet.reset();
                BaseCanvas.nextState = 0;
            }
        }
    }

    private void addMeterValue(int slot, int kind) {
        // The meter stops at 100. Kinds below 3 and kind 7 add 10, kinds 4 and 8 add 40, and other
        // kinds add nothing.
        if ( dropCounts[ slot ] < 100 ) {
            if ( kind < 3 || kind == 7 ) {
                dropCounts[ slot ] += 10;
            }
            else if ( kind == 4 || kind == 8 ) {
                dropCounts[ slot ] += 40;
            }
            if ( dropCounts[ slot ] >= 100 ) {
                dropCounts[ slot ] = 100;
                // Filling slot 0 turns on autoRoll.
                if ( slot == 0 ) {
                    autoRoll = true;
                }
            }
        }
    }

    private void handleEvent(int kind, int x, int code) {
        // Codes up to 8 set a pending mark at x with y 1, except for kinds 3 and 6. Code 9 clears
        // the mark.
        if ( code <= 8 ) {
            if ( kind != 3 && kind != 6 ) {
                setPending( true, x, 1 );
            }
        }
        if ( code == 9 ) {
            clearPending();
        }
    }

    private void setPending(boolean valid, int x, int y) {
        this.pendingValid = valid;
        this.pendingX = x;
        this.pendingY = y;
        return;
    }

    private void clearPending() {
        setPending( false, -1, -1 );
        return;
    }

    private void waitForFrames() throws Exception {
        frameTick = 0;
        // Waits while waiting is set, sleeping 100 ms per pass. If nothing else clears the flag it
        // drops after nine passes, about 0.9 s.
        while ( waiting ) {
            if ( frameTick < 8 ) {
                frameTick++;
            } else {
                frameTick = 0;
                waiting = false;
            }
            BaseCanvas.delay( 100L );
        }
        // The pending mark is always cleared before the repaint.
        clearPending();
        BaseCanvas.refresh();
    }

    private void loadLastScores() {
        int[] values = GameScreen2.getHiScores();
        for ( int i = 0; i < 3; i++ ) {
            // Only the first three values are copied, so getLastScores must return at least three.
            actionCodes[ i ] = values[ i ];
        }
    }

    private void loadMeldSlots() {
        int[][] values = BattleScreen.getUnitTable();
        for ( int i = 0; i < 4; i++ ) {
            // Overwrites all six slots of all four column states from the unit table.
            for ( int j = 0; j < 6; j++ ) {
                columnStates[ i ][ j ] = values[ i ][ j ];
            }
        }
    }

    private void drawWinProgress(Graphics graphics, int progress, int frame) {
        for ( int i = 0; i < animLevel; i++ ) {
            // One frame-1 mark is drawn per animLevel, moving left 12 pixels each from x = 228.
            sprites[ 13 ].paint( graphics, 1, GameScreen2.centerXOffset + 12 * ( 19 - i ), GameScreen2.centerYOffset + 180 );
        }
        // The && binds tighter than ||, so frames show for progress 5 to 12, and beyond that only
        // when progress % 4 is 2 or 3.
        if ( progress >= 5 && progress <= 12 || progress >= 11 && ( progress % 4 ) > 1 ) {
            sprites[ 26 ].paint( graphics, frame, GameScreen2.centerXOffset + 6 * ( 40 - animDelta ), GameScreen2.centerYOffset + 180 );
        }
    }

    public final void refreshView() {
        GameScreen2.recalcLayout();
    }
}
