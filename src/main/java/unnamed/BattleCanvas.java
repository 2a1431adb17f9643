package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BattleCanvas extends BaseCanvas
{
    public static SpriteSet sounds[];
    public static String labels[];
    public static SpriteSheet sprites[];
    public static SpriteSheet characterSprites[];
    public static short phase = 0;
    /** Temporary array to hold popup menu options */
    private int menuOptions[][];
    private int optionCount = 0;
    private int handPhase = 1;
    private int scorePayouts[] = new int[4];
    /**
     * The deck: deck[0] is the count of tiles in use, held in deck[1..deck[0]]; tilesLeft is the
     * live tiles left.
     */
    private int deck[] = new int[145];
    private int tilesLeft;
    /**
     * One column per player: rows 0..meldRows-1 hold melds, rows meldRows..15 the concealed
     * hand, row 16 the extra drawn tile.
     */
    private int hands[][] = new int[17][4];
    // row 0 holds the number of entries per player, the entries follow from row 1
    public static int flowers[][] = new int[9][4];
    private int seatFlowerCount = 0;
    /** 和牌时各位置组成的牌型，由 canFormHand 写入 */
    private int winningHand[] = new int[17];
    /**
     * discards[0] is the index of the newest discard; claims read discards[discards[0]] and then decrement it.
     */
    private int discards[] = new int[90];
    /**
     * Per player, the first hand row not used by melds; it grows by 3 for each meld.
     */
    private int meldRows[] = new int[4];
    private boolean chowOffered;
    private boolean readyOffered;
    private boolean kongOffered;
    private boolean pongOffered;
    private boolean winOffered;
    private boolean drawAgain;
    private int pendingMove;
    private int payer;
    private int winner;
    private int dealTicks;
    /** 当前出牌的列 */
    private int currentSeat;
    private int cursor;
    private int mustDiscard;
    /** 操作菜单当前选中项 */
    private int menuSelection;
    private int claimSeat;
    private int chowChoice = -1;
    private int currentPiece;
    /** 可选的吃法：chowTiles[0] 为个数，其后为牌值 */
    private int chowTiles[] = new int[5];
    /** 可杠的牌：kongTiles[0] 为张数，其后为牌值 */
    private int kongTiles[] = new int[6];
    private int diceTotal = 0;
    private int seatOffset = 0;
    private int handValue;
    private int patternCount;
    private int patternTypes[] = new int[20];
    private int patternPoints[] = new int[20];
    private int scorePage = 0;
    private int earlyReady[][] = new int[4][2];
    /**
     * Row p starts with p; column 1 of row 0 gates the option at value 3 in drawMenu.
     */
    public static int seatRules[][] = {
        {0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}
    };
    private boolean enteringResult = false;
    private boolean softKeyArmed = false;
    private int frameCount = 0;
    private int menuSlide = 5;
    private int readyDeclared[] = {
        0, 0, 0, 0
    };
    private int infoPage = 0;
    private int shownScores[] = new int[5];
    private int scoreChanges[] = new int[5];
    private boolean bust = false;
    private boolean firstSettle = true;
    private int blinkTicks = 0;
    private int dice1;
    private int dice2;
    private int dice3;
    private int basePoints;
    private int pointValue;
    private int startingPoints;
    public static int aiOptions[] = new int[3];
    private boolean showingBadge;
    private int badgeSeat;
    private int lastDiscarder;
    private int badgeKind;
    private int badgeFrame;
    public static int roundCount = 0;
    private int moveMade;
    private boolean choosingReady;
    /** 每张试打牌对应的可和牌：discardWaits[牌][0] 为张数，其后为牌值 */
    private int discardWaits[][];
    /** 正在试打的牌 */
    private int probeTile;
    private boolean playerReady;
    private boolean judgePending;
    private boolean suspended;
    public static int returnCode = 0;
    private static Solver solver;
    private int gameMode;
    private boolean leavingMatch;
    private boolean matchLost;
    private boolean matchWon;
    private boolean showingEnding;
    private int endingTicks;
    private int endingSlide;
    private int endingBar;
    private int shownTroops[];
    private int troopChanges[];
    private int troopPayouts[];
    /**
     * The power gauges are static, so their values carry over between canvas instances. The paint
     * code treats 100 as full.
     */
    private static int powerGauges[] = {
        0, 0, 0, 0
    };
    private int swayOffset;
    private boolean gaugeNotice;
    private int bandPattern;
    private int captionX;
    private int portraitX;
    private int bannerY;
    private boolean specialActive;
    private int specialSeat;
    private int savedX;
    private int savedY;
    private boolean showingTile;
    private int shownTile;
    private boolean highlightOn;
    private int highlightSeat;
    private int highlightBlink;
    private int paintTicks;
    private boolean recordOutcome;
    private int elapsed;
    private int timeLimit;
    public Hand pauseMenu;

    public BattleCanvas() throws Exception
    {
        dice1 = 0;
        dice2 = 0;
        dice3 = 0;
        // The starting economy is 500 base points, a point unit of 100 and 10000 credits.
        basePoints = 500;
        pointValue = 100;
        startingPoints = 10000;
        showingBadge = false;
        badgeSeat = 0;
        lastDiscarder = 0;
        badgeKind = 0;
        badgeFrame = 0;
        roundCount = 1;
        choosingReady = false;
        discardWaits = new int[37][10];
        probeTile = 0;
        playerReady = false;
        judgePending = true;
        suspended = false;
        leavingMatch = false;
        matchLost = false;
        matchWon = false;
        showingEnding = false;
        endingTicks = 0;
        endingSlide = 0;
        endingBar = 0;
        shownTroops = new int[5];
        troopChanges = new int[5];
        troopPayouts = new int[4];
        swayOffset = 0;
        gaugeNotice = false;
        bandPattern = 0;
        captionX = 0;
        portraitX = 0;
        bannerY = 0;
        specialActive = false;
        // A specialSeat of -1 means no effect is active. It must be set to a valid seat before
        // specialActive is raised, because paint uses it to index seatUnits.
        specialSeat = -1;
        savedX = 0;
        savedY = 0;
        showingTile = false;
        shownTile = 0;
        highlightOn = false;
        // A seat of -1 means no seat is highlighted in drawSeats.
        highlightSeat = -1;
        highlightBlink = -1;
        paintTicks = 0;
        recordOutcome = false;
        elapsed = 0;
        timeLimit = 10;
        // The rules object is static, so every new canvas replaces the rules shared by all
        // instances.
        solver = new Solver(this);
        aiOptions[0] = 1;
        aiOptions[1] = 0;
        aiOptions[2] = 1;
        // The game mode is taken from the selection at construction time; mode 2 turns off the
        // power gauges, the gauge notice and the effect prompts in paint.
        gameMode = GameScreen2.getGameMode();
    }

    public final void paint(Graphics g) {
        // While a progress dialog exists it takes over the whole frame, so no phase content or HUD
        // is painted underneath it.
        if (GameScreen2.loadingScreen != null) {
            GameScreen2.loadingScreen.paint(g);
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
                    drawBoardFrame(g, paintTicks);
                    drawSeats(g, highlightOn, highlightBlink, highlightSeat);
                    drawGridLines(g);
                    // The handPhase value picks the sub-stage of phase 5: 1 shows the countdown, 2
                    // shows the deal, and every other value shows the full table with
                    // prompts.
                    if (handPhase == 1) {
                        drawCounter(g, GameStats.roundWind, GameStats.handInRound, GameScreen2.handsLeft, frameCount);
                    } else if (handPhase == 2) {
                        drawDealing(g, frameCount);
                        // The table is only drawn once the animation has run for 24 frames, so the
                        // deal animation shows alone at first.
                        if (dealTicks >= 24) {
                            drawTable(g);
                        }
                    } else {
                        drawDiscards(g);
                        drawTable(g);
                        if (gameMode != 2 && GameScreen2.specialMovesOn) {
                            // power gauges, flashing once full
                            if (powerGauges[0] <= 100) {
                                // A gauge value between 1 and 100 is shown in tens, for example 73
                                // shows as 7; zero or below shows as 0. A value above 100 hides
                                // the whole gauge.
                                GameScreen2.drawBar(g, 10, powerGauges[0] > 0 ? powerGauges[0] / 10 : 0, GameScreen2.centerXOffset + 132, GameScreen2.centerYOffset + 192);
                                // A full gauge flashes: with ticks % 4 > 1 it is drawn on two
                                // frames out of every four, and the ten segments sit 6 pixels
                                // apart, starting 36 pixels to the right of the number.
                                if (powerGauges[0] == 100 && paintTicks % 4 > 1) {
                                    for (int i = 0; i < 10; i++) {
                                        sprites[18].paint(g, 6, GameScreen2.centerXOffset + 132 + 6 * (6 + i), GameScreen2.centerYOffset + 198);
                                    }
                                }
                            }
                            if (GameScreen2.specialMoveReady[GameScreen2.seatUnits[0]]) {
                                sprites[18].paint(g, 9, GameScreen2.centerXOffset + 102, GameScreen2.centerYOffset + 186);
                            }
                            // The gauges for seats 1 to 3 are only drawn when opponentSpecials is set; seat
                            // 0's gauge depends only on the gameMode and specialMovesOn checks above.
                            if (GameScreen2.opponentSpecials) {
                                if (powerGauges[1] <= 100) {
                                    GameScreen2.drawBar(g, 10, powerGauges[1] > 0 ? powerGauges[1] / 10 : 0, GameScreen2.centerXOffset + 138, GameScreen2.centerYOffset + 18);
                                    if (powerGauges[1] == 100 && paintTicks % 4 > 1) {
                                        for (int i = 0; i < 10; i++) {
                                            sprites[18].paint(g, 6, GameScreen2.centerXOffset + 138 + 6 * (6 + i), GameScreen2.centerYOffset + 24);
                                        }
                                    }
                                }
                                if (powerGauges[2] <= 100) {
                                    GameScreen2.drawBar(g, 10, powerGauges[2] > 0 ? powerGauges[2] / 10 : 0, GameScreen2.centerXOffset + 66, GameScreen2.centerYOffset);
                                    if (powerGauges[2] == 100 && paintTicks % 4 > 1) {
                                        for (int i = 0; i < 10; i++) {
                                            sprites[18].paint(g, 6, GameScreen2.centerXOffset + 66 + 6 * (6 + i), GameScreen2.centerYOffset + 6);
                                        }
                                    }
                                }
                                if (powerGauges[3] <= 100) {
                                    GameScreen2.drawBar(g, 10, powerGauges[3] > 0 ? powerGauges[3] / 10 : 0, GameScreen2.centerXOffset, GameScreen2.centerYOffset + 18);
                                    if (powerGauges[3] == 100 && paintTicks % 4 > 1) {
                                        for (int i = 0; i < 10; i++) {
                                            sprites[18].paint(g, 6, GameScreen2.centerXOffset + 6 * (6 + i), GameScreen2.centerYOffset + 24);
                                        }
                                    }
                                }
                            }
                        }
                        // Prompts follow a fixed priority: the stage-12 badge first, then the
                        // gauge notice, effects, the shown tile, the call badge, the waits, the
                        // drawn round, and last the action menu. Only the first one that
                        // applies is drawn.
                        if (handPhase == 12) {
                            if (showingBadge) {
                                // When payer is -1 the stage-12 badge uses style 8 instead of
                                // style 4.
                                if (payer != -1) {
                                    updateSeatHighlight(4, winner, badgeFrame);
                                    drawCallBadge(g, 4, winner, badgeFrame);
                                } else {
                                    updateSeatHighlight(8, winner, badgeFrame);
                                    drawCallBadge(g, 8, winner, badgeFrame);
                                }
                            }
                        } else if (gaugeNotice && gameMode != 2) {
                            drawGaugeNotice(g, frameCount);
                        } else if (specialActive && gameMode != 2) {
                            drawEffects(g, GameScreen2.seatUnits[specialSeat], frameCount);
                        } else if (!suspended) {
                            if (showingTile) {
                                drawTileMarker(g, currentSeat, shownTile);
                            } else if (showingBadge) {
                                updateSeatHighlight(badgeKind, badgeSeat, badgeFrame);
                                drawCallBadge(g, badgeKind, badgeSeat, badgeFrame);
                            } else if (choosingReady) {
                                drawWaits(g, cursor);
                            } else if (handPhase == 11) {
                                drawDrawnRound(g, frameCount);
                            } else if (kongOffered || winOffered || pongOffered || chowOffered || readyOffered) {
                                drawMenu(g);
                            }
                        }
                        // While a claim is pending (pendingMove other than 0 and 5), the current
                        // seat is kept in lastDiscarder.
                        if (pendingMove != 0 && pendingMove != 5) {
                            lastDiscarder = currentSeat;
                        }
                        BaseCanvas.resetClip(g);
                        BaseCanvas.setColor(g, 0xFF0000);
                    }
                    // paintTicks drives the gauge flashing and the timeout for the softKeyArmed box.
                    // It only advances while phase 5 paints without throwing.
                    ++paintTicks;

                    GameScreen2.drawFrame(g);

                    if (softKeyArmed) {
                        GameScreen2.drawSoftKeyBox(g, 0, 0, 0xAAAAAA, 0x555555);
                        // Arming the box clears paintTicks, so the box clears itself about 50
                        // painted frames later.
                        if (paintTicks > 50) {
                            softKeyArmed = false;
                        }
                    }
                } catch (Exception e) {
                    for (int i = 0; i < 4; i++) {
                        System.out.println("ai id：" + seatRules[i][0] + " ||  npc id：" + GameScreen2.seatUnits[i]);
                    }
                }
                return;

            case 6:
                try {
                    GameScreen2.drawRowPattern(g, 0, GameScreen2.centerXOffset, GameScreen2.centerYOffset);
                    for (int i = 0; i < 20; i++) {
                        sprites[13].paint(g, 0, GameScreen2.centerXOffset + 12 * i, GameScreen2.centerYOffset);
                    }

                    // The winner's unit (seatUnits[winner]) picks its portrait from
                    // characterSprites, so each unit id must index a valid entry there.
                    characterSprites[GameScreen2.seatUnits[winner]].paint(g, 5, GameScreen2.centerXOffset, GameScreen2.centerYOffset);
                    GameScreen2.drawSpriteRow(g, sprites[27], 0, GameScreen2.centerXOffset, GameScreen2.centerYOffset, 240);
                    paintHand(g, winner, -24, 0);
                    characterSprites[6].paint(g, GameScreen2.seatUnits[winner], GameScreen2.centerXOffset + 48, GameScreen2.centerYOffset + 6);

                    drawScorePage(g, scorePage);

                    // The up arrow shows on every page after the first.
                    if (scorePage >= 1) {
                        sprites[2].paint(g, 19, GameScreen2.centerXOffset + 198, GameScreen2.centerYOffset + 84);
                    }
                    // Each page shows three item rows, and the first two items are not counted in
                    // that paging. The down arrow shows while more rows remain: with patternCount 8
                    // on page 0, 6 >= 3 is true.
                    if (patternCount - 2 >= 3 * (scorePage + 1)) {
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
                    if (showingEnding) {
                        // The ending banner uses sprite frame 1 for a lost match and frame 0 for a
                        // won one. If showingEnding is set while neither matchLost nor matchWon is,
                        // nothing is drawn.
                        if (matchLost) {
                            drawWinProgress(g, endingTicks, 1);
                        } else if (matchWon) {
                            drawWinProgress(g, endingTicks, 0);
                        }
                    }
                    GameScreen2.drawFrame(g);
                } catch (Exception e) {
                    System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_SHOW_RESULT ==> Exception");
                    System.out.println("Exception e == > " + e);
                }
                return;

            case 8:
                paintInfoPage(g);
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
                loadAiOptions();
                // When the game mode is 1 and matchInProgress is set, the board state is left as it
                // is, so a match in progress resumes with its current state.
                if (GameScreen2.gameMode == 1 && GameScreen2.matchInProgress) {
                } else {
                    initBoardState();
                }
                GameScreen2.clearSpecialMoveReady();
                phase = 1;
                continue;
            case 1:
                frameCount = 0;
                handPhase = 1;
                GameScreen2.matchInProgress = true;
                if(gameMode == 1) {
                    SpriteSet.reset();
                    for(int i = 0; i < 4; i++) {
                        powerGauges[i] = GameScreen2.unitGauges[GameScreen2.seatUnits[i]];
                    }
                    phase = 5;
                    GameScreen2.loadStage(3);
                } else if(gameMode == 0) {
                    SpriteSet.reset();
                    for(int i = 0; i < 4; i++)
                        powerGauges[i] = 0;
                    gaugeNotice = false;
                    phase = 5;
                    GameScreen2.loadStage(3);
                } else if(gameMode == 2) {
                    SpriteSet.reset();
                    phase = 5;
                    GameScreen2.loadStage(3);
                }
                loadUnitStats();
                solver.load(seatRules);
                loadCharacterSprites(GameScreen2.seatUnits, 2, null);
                continue;
            case 3:
                if(gameMode == 0) {
                    BaseCanvas.show(new Settings(1, false));
                } else if(gameMode == 1) {
                    BaseCanvas.show(new Settings(0, false));
                }
                phase = 10;
                GameScreen2.loadStage(1);
                continue;
            case 5:
                if (GameScreen2.authorized) {
                    if (GameScreen2.gameMode == 1) {
                        GameScreen2.cursorX--;
                    } else if (GameScreen2.gameMode == 0) {
                        GameScreen2.cursorY--;
                    }
                    GameScreen2.stageIndex++;
                    GameScreen2.persistSettings(true);
                }
                if(gameMode == 1) {
                    Settings.reset();
                    Totals.showAll = true;
                    Settings.setRecording(true);
                }

                SpriteSet.reset();
                setSoftKeys("選單", "資訊");
                dice1 = BaseCanvas.randomInt(0, 6);
                dice2 = BaseCanvas.randomInt(0, 6);
                dice3 = BaseCanvas.randomInt(0, 6);
                diceTotal = dice1 + dice2 + dice3;
                // Three dice each drawn from randomInt(0, 6) give a total that can be 0; Java's %
                // keeps the sign of the dividend, so (0 - 1) % 4 is -1 and seatOffset can then be
                // negative.
                seatOffset = (diceTotal - 1) % 4;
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
                    meldRows[idx] = 0;
                    flowers[0][idx]=0;
                }
                readyOffered = false;
                drawAgain = false;
                pongOffered = false;
                kongOffered = false;
                winOffered = false;
                chowOffered = false;
                claimSeat = 0;
                mustDiscard = 0;
                discards[0] = 0;
                menuSelection = 5;
                cursor = 16;
                currentSeat = GameStats.dealer;
                chowTiles[0] = 0;
                winner = 0;
                payer = 0;
                dealTiles();
                do {
                    switch (handPhase) {
                        case 1:
                            frameCount++;
                            delay(200L);
                            if (frameCount >= 10 || (frameCount == 5 && GameScreen2.gameMode != 1)) {
                                handPhase = 2;
                                frameCount = 0;
                            }
                            break;
                        case 2:
                            if (dealTicks < 24) {
                                dealTicks++;
                                if (dealTicks == 11) {
                                    replaceFlowers();
                                }
                            } else {
                                handPhase = 5;
                                frameCount = 0;
                            }
                            frameCount++;
                            delay(100L);
                            break;
                        case 3:
                            delay(100L);
                            break;
                        case 5:
                            if (gaugeNotice && gameMode != 2) {
                                playGaugeNotice();
                            }
                            if (specialActive) {
                                resetShakeParams();
                                shakeScreen();
                            }
                            if (showingBadge) {
                                waitForBadge();
                            } else if (pendingMove == 0) {
                                if (currentSeat != 0) {
                                    playTurn();
                                } else if (mustDiscard == 0) {
                                    mustDiscard = 1;
                                    hands[16][0] = drawTile();
                                    // Any drawn code above 39 is a flower, which is recorded in
                                    // flowers instead of staying in the hand, and mustDiscard drops
                                    // back to 0 so the next pass draws again.
                                    if (hands[16][0] > 39) {
                                        // This reads the slot of currentSeat, which only matches
                                        // the just-drawn slot 0 because this branch runs only when
                                        // currentSeat is 0.
                                        shownTile = hands[16][currentSeat];
                                        showingTile = true;
                                        pause();
                                        flowers[0][0]++;
                                        // Row 0 of flowers holds the count, so flowers fill rows 1
                                        // to 8, and the eighth flower fills the last of the nine
                                        // rows.
                                        flowers[flowers[0][0]][0] = hands[16][0];
                                        mustDiscard = 0;
                                        // The eighth flower ends the hand at once and marks
                                        // payer as -1; otherwise a ready column may still end
                                        // it through declareWin(0).
                                        if (flowers[0][0] == 8) {
                                            declareWin(0);
                                            payer = -1;
                                        } else if (findFlowerWin()) {
                                            declareWin(0);
                                        }
                                        if (tilesLeft == 0) {
                                            handPhase = 11;
                                            frameCount = 0;
                                        }
                                    }
                                    // Taken after any flower handling, so a flower draw leaves a
                                    // code of 40 or more here and the check further down keeps
                                    // handPhase at 5.
                                    currentPiece = hands[16][currentSeat];
                                    if (playerReady) {
                                        // The win check (hasWinningHand) is skipped only when both
                                        // specialMoveReady[5] and specialMovesOn are set; in that case
                                        // winOffered keeps whatever value it had before.
                                        if (!GameScreen2.specialMoveReady[5] || !GameScreen2.specialMovesOn) {
                                            winOffered = hasWinningHand();
                                        }
                                        if (!winOffered && mustDiscard == 1) {
                                            // Once the player has declared ready, a drawn tile
                                            // that does not win is discarded at once: this feeds
                                            // Canvas.FIRE as if fire were pressed. A flower draw,
                                            // which draws again, feeds none.
                                            gameAction = Canvas.FIRE;
                                        }
                                    } else {
                                        kongOffered = collectSelfKongs();
                                        if (!GameScreen2.specialMoveReady[5] || !GameScreen2.specialMovesOn) {
                                            winOffered = hasWinningHand();
                                        }
                                         // The solver runs only until it marks the seat ready
                                         // (seatRules[seat][1] == 1); after that the mark is kept,
                                         // and readyOffered is set.
                                         if (seatRules[currentSeat][1] != 1) {
                                            solver.reset(currentSeat);
                                            solver.evaluate(currentSeat, hands, meldRows);
                                            if (solver.results[currentSeat][1] == 1) {
                                                seatRules[currentSeat][1] = 1;
                                            } else if (solver.results[currentSeat][2] == 1) {
                                                seatRules[currentSeat][2] = 1;
                                            }
                                        }
                                        if (seatRules[currentSeat][1]
                                                == 1) {
                                            readyOffered = true;
                                        }
                                    }
                                    // Flowers never open the claim phase; only a regular tile (code
                                    // below 40) with a kong, win or ready offer moves handPhase to 7.
                                    if (currentPiece < 40) {
                                        if (kongOffered || winOffered || readyOffered) {
                                            handPhase = 7;
                                        }
                                    }
                                }
                            } else {
                                delay(200L);
                                // Each claim takes the claiming seat from claimSeat and then
                                // sets claimSeat to -1 so it is read only once; the concealed kong
                                // (case 3) instead keeps the current seat.
                                switch (pendingMove) {
                                    case 1:
                                        currentSeat = claimSeat;
                                        claimSeat = -1;
                                        addTriplet(currentSeat);
                                        badgeKind = 1;
                                        badgeSeat = currentSeat;
                                        showingBadge = true;
                                        raisePowerGauge(badgeSeat, badgeKind);
                                        break;
                                    case 2:
                                        currentSeat = claimSeat;
                                        claimSeat = -1;
                                        addExposedKong(currentSeat);
                                        badgeKind = 2;
                                        badgeSeat = currentSeat;
                                        showingBadge = true;
                                        raisePowerGauge(badgeSeat, badgeKind);
                                        break;
                                    case 3:
                                        addSelfKong(currentSeat);
                                        badgeKind = 7;
                                        badgeSeat = currentSeat;
                                        showingBadge = true;
                                        raisePowerGauge(badgeSeat, badgeKind);
                                        break;
                                    case 4:
                                        currentSeat = claimSeat;
                                        claimSeat = -1;
                                        addChow(currentSeat);
                                        badgeKind = 0;
                                        badgeSeat = currentSeat;
                                        showingBadge = true;
                                        raisePowerGauge(badgeSeat, badgeKind);
                                        break;
                                }
                                // The claim is cleared after being applied, so the same pending
                                // move never runs twice.
                                pendingMove = 0;
                            }
                            if (currentSeat == 0) {
                                if (mustDiscard == 1) {
                                    roundCount++;
                                }
                            }
                            frameCount++;
                            // The early-ready flags are set only while eight or fewer tiles have
                            // been discarded.
                            if (discards[0] <= 8) {
                                // After the first discard a ready dealer gets flag 0; otherwise
                                // every ready seat with no melds that lacks flag 0 gets flag 1.
                                if (discards[0] == 1 && seatRules[GameStats.dealer][1] == 1) {
                                    earlyReady[GameStats.dealer][0] = 1;
                                } else {
                                    for (int i = 0; i <= 3; i++) {
                                        if (meldRows[i] == 0 && seatRules[i][1] == 1 && earlyReady[i][0] != 1) {
                                            earlyReady[i][1] = 1;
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
                            readyOffered = false;
                            kongOffered = false;
                            pongOffered = false;
                            chowOffered = false;
                            frameCount = 0;
                            clearKeys();
                            // The loop waits until a key or pointer arrives; showingBadge is cleared
                            // after about ten 100 ms ticks even if no input comes.
                            do {
                                delay(100L);
                                frameCount++;
                                if (showingBadge && frameCount > 10) {
                                    showingBadge = false;
                                }
                            } while ( lastKey == 0 && lastPointer == 0 );
                            if (GameScreen2.gameMode == 1) {
                                GameScreen2.handsLeft--;
                                Totals.losses++;
                            } else if (GameScreen2.gameMode == 0) {
                                    SessionStats.rounds++;
                            }
                            if (GameScreen2.authorized) {
                                // The trial dialog runs only for authorized sessions; a return of
                                // 0 shows the follow-up prompt.
                                if (GameScreen2.showDialog(1, "您目前為試玩身分，還剩下" + (GameScreen2.gameMode == 1 ? GameScreen2.cursorX : GameScreen2.cursorY) + "次的試玩次數*想要體驗完整好玩的遊戲*請下載正式版", 26, 26, this) == 0) {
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
                            handPhase = 13;
                            break;
                        case 13:
                            clearCounts();
                            if (GameScreen2.gameMode == 1) {
                                GameScreen2.releaseResources(-1);
                                clearCharacterSprites(-1);
                                loadCharacterSprites(GameScreen2.seatUnits, 3, null);
                                GameScreen2.loadStage(2);
                                return new BattleScreen();
                            }
                            return new BattleCanvas();
                        default:
                            frameCount++;
                            if (showingBadge) {
                                waitForBadge();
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
                frameCount++;
                delay(100L);
                updateState();
                continue;
            case 7:
                if (enteringResult) {
                    delay(2000L);
                    blinkTicks = 0;
                    enteringResult = false;
                    elapsed = 0;
                    if (gameMode == 0) {
                        timeLimit = 30;
                        SessionStats.rounds++;
                    } else if (gameMode == 1) {
                        Totals.losses++;
                    }
                }
                if (gameMode == 1) {
                    // count the displayed values towards their targets in steps of 10000, 1000 and 100
                    for (int i = 0; i <= 4; i++) {
                        if (troopChanges[i] < 0) {
                            if (troopChanges[i] <= -10000) {
                                troopChanges[i] += 10000;
                                shownTroops[i] -= 10000;
                            } else if (troopChanges[i] <= -1000) {
                                troopChanges[i] += 1000;
                                shownTroops[i] -= 1000;
                            } else if (troopChanges[i] <= -100) {
                                troopChanges[i] += 100;
                                shownTroops[i] -= 100;
                            } else if (troopChanges[i] < 0) {
                                shownTroops[i] -= troopChanges[i];
                                troopChanges[i] = 0;
                            }
                        } else {
                            if (troopChanges[i] >= 10000) {
                                troopChanges[i] -= 10000;
                                shownTroops[i] += 10000;
                            } else if (troopChanges[i] >= 1000) {
                                troopChanges[i] -= 1000;
                                shownTroops[i] += 1000;
                            } else if (troopChanges[i] >= 100) {
                                troopChanges[i] -= 100;
                                shownTroops[i] += 100;
                            } else if (troopChanges[i] > 0) {
                                // Unlike the negative branch and mode 0, a positive remainder
                                // below 100 is subtracted here rather than added, and the clamp
                                // below then stops the value at 0.
                                shownTroops[i] -= troopChanges[i];
                                troopChanges[i] = 0;
                            }
                        }
                        if (shownTroops[i] < 0) {
                            shownTroops[i] = 0;
                        }
                    }
                    // Only four of the five entries must reach zero before the result is judged;
                    // index 4 may still be counting.
                    if (troopChanges[0] == 0 && troopChanges[1] == 0 && troopChanges[2] == 0 && troopChanges[3] == 0) {
                      // handsLeft drops only on the first settled pass, and firstSettle
                      // then stays false for the rest of this screen.
                      if (GameScreen2.seatTroops[0] > 0 && GameScreen2.seatTroops[1] > 0 && GameScreen2.seatTroops[2] > 0 && GameScreen2.seatTroops[3] > 0 && GameScreen2.handsLeft != 0) {
                            if (firstSettle) {
                                GameScreen2.handsLeft--;
                                firstSettle = false;
                            }
                        } else {
                            bust = true;
                            firstSettle = false;
                        }
                        if (bust) {
                            timeLimit = 40;
                            // judgePending is cleared after the judging, so the outcome is counted
                            // only once even though this block runs every tick.
                            if (judgePending) {
                                if (GameScreen2.seatTroops[0] > 0 && GameScreen2.seatTroops[1] > 0 && GameScreen2.seatTroops[2] > 0 && GameScreen2.seatTroops[3] > 0 && GameScreen2.handsLeft != 0) {
                                } else {
                                    // Seats 1 to 3 that reached zero count as defeated
                                    // (defeatedCount) and are refilled from column 1 of the
                                    // selected level's config.
                                    for (int i = 1; i < 4; i++) {
                                        if (GameScreen2.seatTroops[i] == 0) {
                                            GameScreen2.defeatedCount++;
                                            GameScreen2.seatTroops[i] = GameScreen2.cfgData[GameScreen2.selectedLevel][1];
                                        }
                                    }
                                    // Running out at seat 0 is a loss; otherwise reaching the
                                    // level's defeat count (cfgData[currentLevel - 1][3]), or no
                                    // hands left, ends the match, and seat 0 wins only when it has
                                    // strictly more than each of the other three.
                                    if (GameScreen2.seatTroops[0] <= 0) {
                                        matchLost = true;
                                        Totals.draws++;
                                    } else if (GameScreen2.defeatedCount >= GameScreen2.cfgData[GameScreen2.currentLevel - 1][3]) {
                                        if (GameScreen2.seatTroops[0] > GameScreen2.seatTroops[1] && GameScreen2.seatTroops[0] > GameScreen2.seatTroops[2] && GameScreen2.seatTroops[0] > GameScreen2.seatTroops[3]) {
                                            matchWon = true;
                                            Totals.wins++;
                                        } else {
                                            matchLost = true;
                                            Totals.draws++;
                                        }
                                    } else if (GameScreen2.handsLeft == 0) {
                                        if (GameScreen2.seatTroops[0] > GameScreen2.seatTroops[1] && GameScreen2.seatTroops[0] > GameScreen2.seatTroops[2] && GameScreen2.seatTroops[0] > GameScreen2.seatTroops[3]) {
                                            matchWon = true;
                                            Totals.wins++;
                                        } else {
                                            matchLost = true;
                                            Totals.draws++;
                                        }
                                    } else {
                                        GameScreen2.handsLeft--;
                                    }
                                }
                                GameStats.dealerStreak = 0;
                                judgePending = false;
                            }
                            blinkTicks++;
                        }
                        // The result screen waits at least timeLimit ticks and then needs a key or
                        // pointer before it moves on.
                        if (elapsed > timeLimit && (lastKey != 0 || lastPointer != 0)) {
                            if (matchLost || matchWon) {
                                if (matchWon) {
                                    if (!GameScreen2.authorized) {
                                        Settings.setCampaignWon(true);
                                    }
                                } else if (matchLost && !GameScreen2.authorized) {
                                    Settings.setCampaignWon(false);
                                }
                                showingEnding = true;
                                // The end animation lasts 40 ticks of 100 ms: endingBar rises in
                                // steps of 4 up to 20, and endingSlide grows only on ticks 5 to 12,
                                // which adds 32 in total.
                                for (int i = 0; i < 40; i++) {
                                    delay(100L);
                                    endingTicks++;
                                    if (endingBar < 20) {
                                        endingBar += 4;
                                    }
                                    if (endingTicks >= 5 && endingTicks <= 12) {
                                        endingSlide += 4;
                                    }
                                }
                            }
                            if (matchLost || matchWon) {
                                leavingMatch = true;
                                GameScreen2.matchInProgress = false;
                            }
                            endingTicks = 0;
                            showingEnding = false;
                            matchLost = false;
                            matchWon = false;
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
                                } else if (leavingMatch) {
                                    GameScreen2.stageIndex = 0;
                                }
                            }
                            // When leavingMatch stays false the match goes on: the deal passes on
                            // only if the hand's winner was not the dealer, and the seats' power
                            // gauges are saved back to unitGauges before going back to BattleScreen.
                            if (!leavingMatch) {
                                phase = 5;
                                if (winner != GameStats.dealer) {
                                    advanceRound();
                                }
                                clearCharacterSprites(-1);
                                loadCharacterSprites(GameScreen2.seatUnits, 3, null);
                                GameScreen2.loadStage(2);
                                for (int ii = 0; ii < 4; ii++) { 
                                    GameScreen2.unitGauges[GameScreen2.seatUnits[ii]] = powerGauges[ii];
                                }
                                BattleScreen.deselectDead();
                                return new BattleScreen();
                            } else {
                                clearCounts();
                                // When the match ends, unitGauges 0 to 5 are cleared and the next
                                // pass shows the settings screen from phase 3.
                                for (int i = 0; i < 6; i++) {
                                    GameScreen2.unitGauges[i] = 0;
                                }
                                phase = 3;
                                clearCharacterSprites(-1);
                                GameScreen2.loadStage(5);
                            }
                        }
                        elapsed++;
                    }

                } else  if (gameMode == 0) {
                    for (int i = 0; i <= 4; i++) {
                        if (scoreChanges[i] < 0) {
                            if (scoreChanges[i] <= -10000) {
                                scoreChanges[i] += 10000;
                                shownScores[i] -= 10000;
                            } else if (scoreChanges[i] <= -1000) {
                                scoreChanges[i] += 1000;
                                shownScores[i] -= 1000;
                            } else if (scoreChanges[i] <= -100) {
                                scoreChanges[i] += 100;
                                shownScores[i] -= 100;
                            } else if (scoreChanges[i] < 0) {
                                shownScores[i] -= scoreChanges[i];
                                scoreChanges[i] = 0;
                            }
                        } else {
                            if (scoreChanges[i] >= 10000) {
                                scoreChanges[i] -= 10000;
                                shownScores[i] += 10000;
                            } else if (scoreChanges[i] >= 1000) {
                                scoreChanges[i] -= 1000;
                                shownScores[i] += 1000;
                            } else if (scoreChanges[i] >= 100) {
                                scoreChanges[i] -= 100;
                                shownScores[i] += 100;
                            } else if (scoreChanges[i] > 0) {
                                shownScores[i] += scoreChanges[i];
                                scoreChanges[i] = 0;
                            }
                        }
                        if (shownScores[i] < 0) {
                            shownScores[i] = 0;
                        }
                    }
                    if (scoreChanges[0] == 0 && scoreChanges[1] == 0 && scoreChanges[2] == 0 && scoreChanges[3] == 0) {
                        // Any seat at zero or below ends the match, and seat 0 wins only when its
                        // score is strictly above all three others.
                        if (GameStats.playerScores[0] <= 0 || GameStats.playerScores[1] <= 0 || GameStats.playerScores[2] <= 0 || GameStats.playerScores[3] <= 0) {
                            bust = true;
                        }
                        if (bust) {
                            if (judgePending) {
                                timeLimit = 40;
                                if (GameStats.playerScores[0] <= 0 || GameStats.playerScores[1] <= 0 || GameStats.playerScores[2] <= 0 || GameStats.playerScores[3] <= 0) {
                                    if (GameStats.playerScores[0] > GameStats.playerScores[1] && GameStats.playerScores[0] > GameStats.playerScores[2] && GameStats.playerScores[0] > GameStats.playerScores[3]) {
                                        leavingMatch = true;
                                        matchWon = true;
                                        SessionStats.wins++;
                                        SessionStats.matches++;
                                    } else {
                                        matchLost = true;
                                        SessionStats.losses++;
                                        SessionStats.draws++;
                                    }
                                }
                                GameStats.dealerStreak = 0;
                                judgePending = false;
                                recordOutcome = true;
                            }
                            blinkTicks++;
                        }
                        if (recordOutcome) {
                            // A hand the player won sets recordOutcome too, but only the match's end
                            // sets matchWon, so the end screen shows the match's result.
                            Settings.setFreePlayWon(matchWon);
                            recordOutcome = false;
                        }
                        if (elapsed > timeLimit && (lastKey != 0 || lastPointer != 0)) {
                            if (matchLost || matchWon) {
                                showingEnding = true;
                                // This version lasts 46 ticks, and endingSlide grows by 5 on ticks 6
                                // to 12, which adds 35.
                                for (int i = 0; i < 46; i++) {
                                    delay(100L);
                                    endingTicks++;
                                    if (endingBar < 20) {
                                        endingBar += 4;
                                    }
                                    if (endingTicks >= 6 && endingTicks <= 12) {
                                        endingSlide += 5;
                                    }
                                }
                            }
                            if (matchLost || matchWon) {
                                leavingMatch = true;
                                GameScreen2.matchInProgress = false;
                            }
                            endingTicks = 0;
                            showingEnding = false;
                            matchLost = false;
                            matchWon = false;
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
                                } else if (leavingMatch) {
                                    GameScreen2.stageIndex = 0;
                                }
                            }
                            if (!leavingMatch) {
                                phase = 5;
                                if (winner != GameStats.dealer) {
                                    advanceRound();
                                }
                                GameScreen2.loadStage(3);
                                return new BattleCanvas();
                            }
                            clearCounts();
                            phase = 3;
                            clearCharacterSprites(-1);
                            GameScreen2.loadStage(5);
                        }
                        elapsed++;
                    }
                } else if (gameMode == 2) {
                    // Remainders below 100 are never applied here, so a change between -99 and 99
                    // never reaches zero and the settle check below does not pass for that seat.
                    for (int i = 0; i <= 4; i++) {
                        if (scoreChanges[i] < 0) {
                            if (scoreChanges[i] <= -10000) {
                                scoreChanges[i] += 10000;
                                shownScores[i] -= 10000;
                            } else if (scoreChanges[i] <= -1000) {
                                scoreChanges[i] += 1000;
                                shownScores[i] -= 1000;
                            } else if (scoreChanges[i] <= -100) {
                                scoreChanges[i] += 100;
                                shownScores[i] -= 100;
                            }
                        } else {
                            if (scoreChanges[i] >= 10000) {
                                scoreChanges[i] -= 10000;
                                shownScores[i] += 10000;
                            } else if (scoreChanges[i] >= 1000) {
                                scoreChanges[i] -= 1000;
                                shownScores[i] += 1000;
                            } else if (scoreChanges[i] >= 100) {
                                scoreChanges[i] -= 100;
                                shownScores[i] += 100;
                            }
                        }
                        if (shownScores[i] < 0) {
                            shownScores[i] = 0;
                        }
                    }
                    if (scoreChanges[0] == 0 && scoreChanges[1] == 0 && scoreChanges[2] == 0 && scoreChanges[3] == 0) {
                        // Besides a bust, any positive GameScreen2.score also ends this mode, and
                        // ending it that way allows the match to close.
                        if (GameStats.playerScores[0] <= 0 || GameStats.playerScores[1] <= 0 || GameStats.playerScores[2] <= 0 || GameStats.playerScores[3] <= 0 || GameScreen2.score >= 1) {
                            bust = true;
                        }
                        if (bust) {
                            if (judgePending) {
                                timeLimit = 40;
                                if (GameScreen2.score >= 1) {
                                    leavingMatch = true;
                                }
                                // Only seat 0's own score decides the result here, not a
                                // comparison with the others.
                                if (GameStats.playerScores[0] > 0) {
                                    matchWon = true;
                                    GameScreen2.matchInProgress = false;
                                } else {
                                    matchLost = true;
                                }
                                GameStats.dealerStreak = 0;
                                judgePending = false;
                                recordOutcome = true;
                            }
                            blinkTicks++;
                        }
                        if (elapsed > timeLimit && (lastKey != 0 || lastPointer != 0)) {
                            if (matchLost) {
                                showingEnding = true;
                                for (int i = 0; i < 46; i++) {
                                    delay(100L);
                                    endingTicks++;
                                    if (endingBar < 20) {
                                        endingBar += 4;
                                    }
                                    if (endingTicks >= 6 && endingTicks <= 12) {
                                        endingSlide += 5;
                                    }
                                }
                            }
                            if (matchLost || matchWon) {
                                leavingMatch = true;
                            }
                            endingTicks = 0;
                            showingEnding = false;
                            matchLost = false;
                            matchWon = false;
                            SpriteSet.reset();
                            clearCounts();
                            phase = 5;
                            if (!leavingMatch) {
                                if (winner != GameStats.dealer) {
                                    advanceRound();
                                }
                                GameScreen2.loadStage(3);
                                return new BattleCanvas();
                            }
                            clearCounts();
                            phase = 3;
                            clearCharacterSprites(-1);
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
                clearCharacterSprites(-1);
                returnCode = 0;
                phase = 0;
                clearCounts();
                // Flower counts in row 0 of flowers are reset because flowers is static and would
                // otherwise carry over into the next screen.
                for (int i = 0; i < 4; i++) {
                    flowers[0][i] = 0;
                }
                return new Hand(1);
            default:
                continue;
            }
        }
    }

   private void updateState() throws Exception {
      if (phase == 8) {
         // In phase 8 each key press turns an info page; the third press restores the 選單/資訊
         // soft keys and resumes play.
         if (lastKey != 0) {
            ++this.infoPage;
            if (this.infoPage > 2) {
               setSoftKeys("選單", "資訊");
               this.resumePlay();
            }
         }

         refresh();
      }

      if (lastKey == GameScreen2.leftSoftKey || lastKey == GameScreen2.rightSoftKey) {
         switch(phase) {
         case 5:
            // In handPhase 5 a soft key pressed while softKeyArmed is set acts (left opens the pause
            // menu, right the info pages); otherwise the press only arms softKeyArmed and clears
            // paintTicks.
            if (lastKey == GameScreen2.leftSoftKey && this.handPhase == 5 && this.softKeyArmed) {
               clearCharacterSprites(-1);
               GameScreen2.loadStage(1);
               SpriteSet.reset();
               Hand.menuOpen = true;
               Hand.selected = 0;
               this.pauseMenu = new Hand(2);
               show(this.pauseMenu);
               // Selection 13 ends the battle. Any other selection reloads all four seats' sprites
               // and carries on.
               if (this.pauseMenu.getSelection() == 13) {
                  phase = 10;
               } else {
                  loadCharacterSprites(GameScreen2.seatUnits, 2, null);
                  GameScreen2.loadStage(3);
                  SpriteSet.reset();
                  if (!this.winOffered && this.playerReady) {
                     gameAction = Canvas.FIRE;
                     this.updateState();
                  }
               }

               this.softKeyArmed = false;
               return;
            }

            if (lastKey == GameScreen2.rightSoftKey && this.handPhase == 5 && this.currentSeat == 0 && this.softKeyArmed) {
               if (!this.chowOffered && !this.pongOffered && this.mustDiscard == 1) {
                  phase = 8;
                  setSoftKeys("", "下頁");
               }

               this.softKeyArmed = false;
            } else {
               this.softKeyArmed = true;
               this.paintTicks = 0;
            }

            refresh();
            break;
         case 6:
            if (lastKey == GameScreen2.leftSoftKey) {
               gameAction = Canvas.FIRE;
            }
            break;
         case 7:
            if (lastKey == GameScreen2.leftSoftKey) {
               gameAction = Canvas.FIRE;
            }
         }
      }

      switch(phase) {
      case 0:
      default:
         break;
      case 5:
         if (this.handPhase == 2) {
            if (this.dealTicks >= 24) {
               switch(gameAction) {
               case Canvas.FIRE:
                  this.handPhase = 5;
                  this.frameCount = 0;
               default:
                  break;
               }

               refresh();
            }
         } else if (this.handPhase != 11) {
            if (this.handPhase == 12) {
               if (!this.showingBadge) {
                  delay(1000L);
                  GameScreen2.loadStage(7);
                  phase = 6;
                  sounds[5].play(0);
               }
            } else if (this.handPhase == 1) {
               this.dealTicks = 0;
            } else if (!this.chowOffered && !this.winOffered && !this.pongOffered && !this.kongOffered && !this.readyOffered) {
               if (!this.suspended) {
                  if (this.handPhase == 5) {
                     if (this.currentSeat == 0 && this.mustDiscard == 1) {
                        switch(gameAction) {
                        case Canvas.LEFT:
                           if (this.choosingReady) {
                              // skip tiles whose discard would leave no wait
                              for(int step = 0; step <= 16; ++step) {
                                 // Moving left stops at meldRows[0], the first slot not yet
                                 // melded, and wraps to slot 16, the drawn tile. The choosingReady loop
                                 // runs at most 17 steps, so it ends even when no slot has a wait.
                                 this.cursor = this.cursor > this.meldRows[0] ? this.cursor - 1 : 16;
                                 if (this.discardWaits[this.hands[this.cursor][0]][0] > 0) {
                                    break;
                                 }
                              }

                              break;
                           }

                           this.cursor = this.cursor > this.meldRows[0] ? this.cursor - 1 : 16;
                           break;
                        case Canvas.RIGHT:
                           if (this.choosingReady) {
                              for(int step = 0; step <= 16; ++step) {
                                 // Moving right mirrors the left move: from slot 16 it wraps back
                                 // to meldRows[0], so slots below the melded count are never
                                 // selected.
                                 this.cursor = this.cursor < 16 ? this.cursor + 1 : this.meldRows[0];
                                 if (this.discardWaits[this.hands[this.cursor][0]][0] > 0) {
                                    break;
                                 }
                              }

                              break;
                           }

                           this.cursor = this.cursor < 16 ? this.cursor + 1 : this.meldRows[0];
                           break;
                        case Canvas.FIRE:
                           this.payer = 0;
                           // discards[0] counts the discards, and they are stored from index 1 on.
                           // discards[discards[0]] is always the latest discard, so the count goes up
                           // before the write.
                           this.discards[0]++;
                           this.discards[this.discards[0]] = this.hands[this.cursor][0];
                           this.moveMade = 1;
                           if (this.choosingReady) {
                              this.choosingReady = false;
                              this.playerReady = true;
                              this.readyDeclared[0] = 1;
                           }

                           solver.addCard(this.currentSeat, this.hands[this.cursor][this.currentSeat]);
                           // The drawn tile in slot 16 fills the gap left by the discard. The sort
                           // then restores the order of the unmelded range before the next turn.
                           this.hands[this.cursor][0] = this.hands[16][0];
                           this.mustDiscard = 0;
                           this.sortRange(0, this.meldRows[0], 15);
                           this.shownTile = this.discards[this.discards[0]];
                           this.showingTile = true;
                           this.pause();
                           // If seat 0 was marked ready in seatRules[][1] but has not declared ready
                           // (playerReady), and the discard leaves it no waits, the mark is cleared.
                           if (seatRules[this.currentSeat][1] == 1 && !this.playerReady && this.countWaits(this.currentSeat) < 1) {
                              seatRules[this.currentSeat][1] = 0;
                           }

                           this.cursor = 16;
                           // findDiscardWinner returns -1 when no column can take the discard.
                           // Otherwise the other seat's claim is decided by chance: with
                           // randomInt(0, 1) == 0 the move happens about half the time, and with
                           // randomInt(0, 10) % 2 == 0 it happens for 6 of the 11 values.
                           int winningSeat = this.findDiscardWinner();
                           if (winningSeat != -1) {
                              if (seatRules[winningSeat][5] == 1 && seatRules[winningSeat][1] == 1) {
                                 // When both flags 5 and 1 are set, a seat with six or more
                                 // waits never wins on the discard.
                                 if (this.countWaits(winningSeat) < 6) {
                                    if (this.countWaits(winningSeat) == 5) {
                                       if (randomInt(0, 10) % 2 == 0) {
                                          this.declareWin(winningSeat);
                                       }
                                    } else if (aiOptions[0] == 0) {
                                       if (randomInt(0, 1) == 0) {
                                          this.declareWin(winningSeat);
                                       }
                                    } else if (aiOptions[0] != 1) {
                                       this.declareWin(winningSeat);
                                    } else if (randomInt(0, 1) == 0) {
                                       this.declareWin(winningSeat);
                                    }
                                 }
                              } else if (aiOptions[0] == 0) {
                                 if (randomInt(0, 1) == 0) {
                                    this.declareWin(winningSeat);
                                 }
                              } else if (aiOptions[0] != 1) {
                                 this.declareWin(winningSeat);
                              } else if (randomInt(0, 1) == 0) {
                                 this.declareWin(winningSeat);
                              }
                           }

                           // When handPhase is 12 the round has ended inside declareWin, so the turn
                           // must not move to the next column.
                           if (this.handPhase != 12) {
                              if (GameScreen2.specialMoveReady[4] && GameScreen2.specialMovesOn) {
                                 ++this.currentSeat;
                                 break;
                              }

                              // The turn moves on only if no other seat can claim the discard by a
                              // kong, a pong or a chow.
                              if (!this.checkExposedKong(-1) && !this.checkPong(-1) && !this.checkChow()) {
                                 ++this.currentSeat;
                              }
                           }
                           break;
                        default:
                           break;
                        }

                        // The 0 key triggers the player's special move only when special moves are
                        // on, the mode is not 2 and powerGauges[0] has reached exactly 100. The
                        // gauge is then reset to 0, so it must fill again.
                        if (lastKey == Canvas.KEY_NUM0 && GameScreen2.specialMovesOn && powerGauges[0] == 100 && this.gameMode != 2) {
                           this.specialActive = true;
                           GameScreen2.specialMoveReady[GameScreen2.seatUnits[0]] = true;
                           powerGauges[0] = 0;
                           this.specialSeat = 0;
                        }
                     }
                  } else if (this.chowChoice != -1) {
                     if (gameAction == Canvas.LEFT) {
                        // chowChoice ranges from 1 to chowTiles[0] - 1, and chowTiles[0] holds the
                        // number of entries. Index 0 is never a choice, because slot 0 stores the
                        // count.
                        this.chowChoice = this.chowChoice == 1 ? 1 : this.chowChoice - 1;
                     } else if (gameAction == Canvas.RIGHT) {
                        this.chowChoice = this.chowChoice == this.chowTiles[0] - 1 ? this.chowChoice : this.chowChoice + 1;
                     } else if (gameAction == Canvas.FIRE) {
                        // Before the claimed group goes to the front of the unmelded range, the
                        // two chosen tiles are swapped out of slots meldRows[0] and
                        // meldRows[0] + 1. This keeps them from being counted twice.
                        for(int row = this.meldRows[0]; row < 16; ++row) {
                           if (this.hands[row][0] == this.chowTiles[this.chowChoice]) {
                              this.hands[row][0] = this.hands[this.meldRows[0]][0];
                              break;
                           }
                        }

                        for(int row = this.meldRows[0] + 1; row < 16; ++row) {
                           if (this.hands[row][0] == this.chowTiles[this.chowChoice + 1]) {
                              this.hands[row][0] = this.hands[this.meldRows[0] + 1][0];
                              break;
                           }
                        }

                        // The tile that was in slot meldRows[0] + 2 moves into slot 16, so no
                        // tile is lost when the meld takes those three slots.
                        this.hands[16][0] = this.hands[this.meldRows[0] + 2][0];
                        // Both branches write the same meld: chosen, discard, chosen + 1. The
                        // comparison does not change the result.
                        if (this.discards[this.discards[0]] < this.chowTiles[this.chowChoice]) {
                           this.hands[this.meldRows[0]][0] = this.chowTiles[this.chowChoice];
                           this.hands[this.meldRows[0] + 1][0] = this.discards[this.discards[0]];
                           this.hands[this.meldRows[0] + 2][0] = this.chowTiles[this.chowChoice + 1];
                        } else {
                           this.hands[this.meldRows[0]][0] = this.chowTiles[this.chowChoice];
                           this.hands[this.meldRows[0] + 1][0] = this.discards[this.discards[0]];
                           this.hands[this.meldRows[0] + 2][0] = this.chowTiles[this.chowChoice + 1];
                        }

                        // The three tiles are now melded. The claimed discard leaves the pool, so
                        // discards[0] is decremented.
                        this.meldRows[0] += 3;
                        --this.discards[0];
                        this.mustDiscard = 1;
                        this.currentSeat = 0;
                        this.chowChoice = -1;
                        this.chowTiles[0] = 0;
                        this.handPhase = 5;
                        // The sort limit here is 16, not 15 as after a discard, because slot 16
                        // has just been filled from the hand.
                        this.sortRange(0, this.meldRows[0], 16);
                        solver.reset(this.currentSeat);
                        solver.evaluate(this.currentSeat, this.hands, this.meldRows);
                        // A flag already in seatRules[][1] is kept. Otherwise flag 1 or flag 2 is
                        // copied from the solver's rebuilt sets, and flag 1 takes priority.
                        if (seatRules[this.currentSeat][1] != 1) {
                           if (solver.results[this.currentSeat][1] == 1) {
                              seatRules[this.currentSeat][1] = 1;
                           } else if (solver.results[this.currentSeat][2] == 1) {
                              seatRules[this.currentSeat][2] = 1;
                           }
                        }

                        if (seatRules[this.currentSeat][1] == 1) {
                           this.readyOffered = true;
                           delay(100L);
                        }
                     }
                  }
               }
            } else {
               this.handleMenuInput();
            }
         }

         refresh();
         return;
      case 6:
         switch(gameAction) {
         case Canvas.UP:
            if (this.scorePage >= 1) {
               --this.scorePage;
            }
            break;
         case Canvas.DOWN:
            // Each page shows three entries. The next page is allowed only while patternCount - 2 still
            // covers the entries up to the end of that page.
            if (this.patternCount - 2 >= 3 * (this.scorePage + 1)) {
               ++this.scorePage;
            }
            break;
         case Canvas.FIRE:
            if (this.gameMode == 0 && this.winner == 0) {
               this.recordOutcome = true;
            }

            GameScreen2.loadStage(4);
            this.scorePage = 0;
            this.blinkTicks = 0;
            phase = 7;
            this.judgePending = true;
            this.enteringResult = true;
         }

         refresh();
         break;
      }

   }

   private void resumePlay() throws Exception {
      // Goes back to phase 5 and resets the info page. If the player has declared ready and no
      // win is offered, the discard is fed again at once.
      phase = 5;
      this.infoPage = 0;
      if (!this.winOffered) {
         if (this.playerReady) {
            gameAction = Canvas.FIRE;
            this.updateState();
         }
      }
   }

   public final void initSprites() throws Exception {
      sprites = new SpriteSheet[30];
      characterSprites = new SpriteSheet[13];
   }

   public static void loadCharacterSprites(int[] npcIds, int mode, ProgressBar progress) throws Exception {
      // All 13 slots are cleared first, so sprites from an earlier mode never stay behind. Slot 6
      // is always loaded last.
      clearCharacterSprites(-1);
      switch(mode) {
      case 1:
         GameScreen2.loadSprite(characterSprites, npcIds[0], AssetTable.npcNames[npcIds[0]], AssetTable.npcRects[npcIds[0]], progress);
         break;
      case 2:
         for(int i = 0; i < 4; ++i) {
            GameScreen2.loadSprite(characterSprites, npcIds[i], AssetTable.npcNames[npcIds[i]], AssetTable.npcRects[npcIds[i]], progress);
         }

         // the second pose of each character sits 7 slots further on
         for(int i = 0; i < 4; ++i) {
            GameScreen2.loadSprite(characterSprites, npcIds[i] + 7, AssetTable.npcNames[npcIds[i] + 7], AssetTable.npcRects[npcIds[i] + 7], progress);
         }
         break;
      case 3:
         for(int i = 0; i < 6; ++i) {
            GameScreen2.loadSprite(characterSprites, i, AssetTable.npcNames[i], AssetTable.npcRects[i], progress);
         }
         break;
      default:
         break;
      }

      GameScreen2.loadSprite(characterSprites, 6, AssetTable.npcNames[6], AssetTable.npcRects[6], progress);
   }

   public static void clearCharacterSprites(int index) {
      if (index == -1) {
         for(int i = 0; i < 13; ++i) {
            characterSprites[i] = null;
         }

      } else {
         characterSprites[index] = null;
      }
   }

   public final void loadSounds(ProgressBar progress) throws Exception {
       sounds = ImageLoader.loadSounds("mid", progress);
   }

   public final void loadStageStrings(ProgressBar progress) throws Exception {
       labels = ImageLoader.loadStrings("strc", progress);
   }

   // Steps the special-move animation while jittering the screen origin around its saved position.
   private void shakeScreen() {
      // The origin is saved so that after the loop it goes back to exactly where it started.
      // During the loop it moves by -5 to +4 on each axis every frame.
      this.savedX = GameScreen2.centerXOffset;
      this.savedY = GameScreen2.centerYOffset;
      this.frameCount = 0;

      // The loop blocks for about 5.1 seconds: 51 frames at 100 ms each. Frame 51 resets the
      // positions and ends it.
      while(this.specialActive) {
         ++this.frameCount;
         GameScreen2.centerXOffset = this.savedX + (randomInt(0, 9) - 5);
         GameScreen2.centerYOffset = this.savedY + (randomInt(0, 9) - 5);
         if (this.frameCount <= 5) {
            --this.bandPattern;
         } else if (this.frameCount >= 7 && this.frameCount <= 10) {
            this.portraitX -= 7;
            this.captionX += 7;
         } else if (this.frameCount == 11) {
            this.portraitX = 8;
            this.captionX = 6;
         } else if (this.frameCount >= 21 && this.frameCount <= 24) {
            this.portraitX -= 8;
            this.captionX += 8;
         } else if (this.frameCount == 25) {
            this.portraitX = -28;
            this.captionX = 44;
         } else if (this.frameCount >= 26 && this.frameCount <= 30) {
            ++this.bandPattern;
         } else if (this.frameCount >= 32 && this.frameCount <= 36) {
            this.bannerY += 6;
         } else if (this.frameCount >= 45 && this.frameCount <= 50) {
            this.bannerY += 6;
         } else if (this.frameCount == 51) {
            this.resetShakeParams();
            this.specialActive = false;
            this.specialSeat = -1;
         }

         delay(100L);
      }

      GameScreen2.centerXOffset = this.savedX;
      GameScreen2.centerYOffset = this.savedY;
   }

   private void resetShakeParams() {
      this.bandPattern = 5;
      this.captionX = -28;
      this.portraitX = 40;
      this.bannerY = -25;
   }

   private void drawEffects(Graphics g, int npcId, int frame) {
      GameScreen2.drawRowPattern(g, this.bandPattern, this.savedX - 24, this.savedY + 78);
      if (frame > 5 && frame < 21) {
         sprites[16].paint(g, this.frameCount % 4 > 1 ? 1 : 0, this.savedX, this.savedY + 90);
      }

      // The unit's second pose is drawn from slot npcId + 7. The shake values are in 6-pixel
      // units, so portraitX = 40 gives an offset of 240 px.
      characterSprites[7 + npcId].paint(g, 0, this.savedX + 6 * this.portraitX, this.savedY + 54);
      sprites[21].paint(g, npcId, this.savedX + 6 * this.captionX, this.savedY + 114);
      sprites[19].paint(g, 0, this.savedX + 48, this.savedY + 6 * this.bannerY);
      if (frame > 33 && frame < 45) {
         sprites[20].paint(g, frame % 3, this.savedX + 60, this.savedY + 12);
         if (frame > 41) {
            sprites[20].paint(g, (frame + 2) % 3, this.savedX + 60, this.savedY + 12);
         }
      }

   }

   private void playGaugeNotice() {
      this.frameCount = 0;

      // The loop runs 17 frames of 100 ms. The offset drops by 12 over frames 1 to 3 and comes
      // back by 12 over frames 14 to 16, so it ends where it began.
      while(this.gaugeNotice) {
         ++this.frameCount;
         if (this.frameCount <= 3) {
            this.swayOffset -= 4;
         } else if (this.frameCount >= 14 && this.frameCount <= 16) {
            this.swayOffset += 4;
         } else if (this.frameCount == 17) {
            this.gaugeNotice = false;
         }

         delay(100L);
      }

   }

   private void drawGaugeNotice(Graphics g, int frame) {
      sprites[1].paint(g, 12, GameScreen2.centerXOffset + 6 * (40 + this.swayOffset), GameScreen2.centerYOffset + 156);
      if (frame > 3 && frame < 14) {
         sprites[22].paint(g, frame % 2, GameScreen2.centerXOffset + 6 * (43 + this.swayOffset), GameScreen2.centerYOffset + 156);
      }

   }

   // Goes through the seat's rule lists in priority order; the first list whose rules all hold triggers its special move.
   private void trySpecialMove(int seat) {
      System.out.println("==== > npc " + GameScreen2.seatUnits[seat]);
      boolean matched = true;
      int rule;

      // matched is reset before each list. A rule value of -1 or lower is padding and is skipped.
      for(int i = 0; i < GameScreen2.specialMoveRules[GameScreen2.seatUnits[seat]].length; matched = true) {
         System.out.println("  順位" + (i + 1));

         for(int j = 0; j < GameScreen2.specialMoveRules[GameScreen2.seatUnits[seat]][i].length; ++j) {
            if ((rule = GameScreen2.specialMoveRules[GameScreen2.seatUnits[seat]][i][j]) > -1) {
               if (!this.checkRule(rule, seat)) {
                  System.out.println(" false");
                  matched = false;
                  break;
               }

               System.out.println(" true");
            }
         }

         if (matched) {
            GameScreen2.specialMoveReady[GameScreen2.seatUnits[seat]] = true;
            this.specialActive = true;
            System.out.println("id : " + seat);
            this.specialSeat = seat;
            // Once the special move fires, the seat's power gauge goes back to zero.
            powerGauges[seat] = 0;
            break;
         }

         ++i;
      }

   }

   private boolean checkRule(int rule, int seat) {
      int i;
      if (rule == 1) {
         System.out.print("     1.剩餘兵力 <= 起始兵力的30%");
         if (GameScreen2.gameMode == 1) {
            // The threshold is 30% with integer division. For example, a start of 95 gives 95 * 3
            // / 10 = 28.
            return GameScreen2.seatTroops[seat] <= GameScreen2.cfgData[GameScreen2.selectedLevel][1] * 3 / 10;
         } else {
            return GameStats.playerScores[seat] <= GameScreen2.scoreThresholds[2] * 3 / 10;
         }
      } else if (rule == 2) {
         System.out.print("     2.打出的牌為海底沒有的牌");
         boolean result = true;

         // This looks only at earlier discards, indexes 1 to discards[0] - 1, and never at the latest
         // one itself. With no earlier discards the rule holds.
         for(i = 1; i < this.discards[0]; ++i) {
            if (this.discards[this.discards[0]] == this.discards[i]) {
               result = false;
               break;
            }
         }

         return result;
      } else if (rule == 3) {
         System.out.print("     3.玩家聽牌");
         return this.readyDeclared[0] == 1;
      } else if (rule == 4) {
         System.out.print("     4.自己不是最高兵力者");
         boolean result = false;
         if (GameScreen2.gameMode == 1) {
            for(i = 0; i < 4; ++i) {
               // A tie with the highest strength still counts as highest. The rule holds only when
               // another seat is strictly stronger.
               if (i != seat && GameScreen2.seatTroops[seat] < GameScreen2.seatTroops[i]) {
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
         if (GameScreen2.gameMode == 1) {
            return GameScreen2.seatTroops[0] > GameScreen2.seatTroops[1] && GameScreen2.seatTroops[0] > GameScreen2.seatTroops[2] && GameScreen2.seatTroops[0] > GameScreen2.seatTroops[3];
         } else {
            return GameStats.playerScores[0] > GameStats.playerScores[1] && GameStats.playerScores[0] > GameStats.playerScores[2] && GameStats.playerScores[0] > GameStats.playerScores[3];
         }
      } else if (rule == 6) {
         System.out.print("     6.自己未聽牌");
         return this.readyDeclared[seat] == 0;
      } else if (rule == 7) {
         System.out.print("     7.剩餘牌在 10張以下");
         return this.tilesLeft <= 10;
      } else if (rule == 8) {
         System.out.print("     8. 30% 隨機施放");
         // randomInt includes its upper bound, so 30 of the 101 values 0 to 100 pass, just under
         // 30%.
         int chance = randomInt(0, 100);
         System.out.print("  chance = " + chance + "  ");
         return chance < 30;
      } else if (rule == 9) {
         System.out.print("     9. 任一npc為兵力最底者");
         if (GameScreen2.gameMode == 1) {
            // This is false only when seat 0 is strictly the lowest. Ties make it true.
            return !(GameScreen2.seatTroops[0] < GameScreen2.seatTroops[1] && GameScreen2.seatTroops[0] < GameScreen2.seatTroops[2] && GameScreen2.seatTroops[0] < GameScreen2.seatTroops[3]);
         } else {
            return !(GameStats.playerScores[0] < GameStats.playerScores[1] && GameStats.playerScores[0] < GameStats.playerScores[2] && GameStats.playerScores[0] < GameStats.playerScores[3]);
         }
      } else if (rule == 10) {
         System.out.print("     10. 自己聽牌");
         return this.readyDeclared[seat] == 1;
      } else {
         return false;
      }
   }

   private static void drawSeats(Graphics g, boolean highlight, int blink, int seat) throws Exception {
      // Seats 3 and 1 draw frame 2 at y + 114 under their portraits. While highlighted, a seat
      // draws its alternate pose only when blink is 1, so the portrait flashes.
      characterSprites[GameScreen2.seatUnits[3]].paint(g, 2, GameScreen2.centerXOffset - 30, GameScreen2.centerYOffset + 12 + 102);
      if (highlight && seat == 3) {
         if (blink == 1) {
            characterSprites[GameScreen2.seatUnits[3] + 7].paint(g, 1, GameScreen2.centerXOffset - 30, GameScreen2.centerYOffset + 12);
         }
      } else {
         characterSprites[GameScreen2.seatUnits[3]].paint(g, 0, GameScreen2.centerXOffset - 30, GameScreen2.centerYOffset + 12);
      }

      if (highlight && seat == 2) {
         if (blink == 1) {
            characterSprites[GameScreen2.seatUnits[2] + 7].paint(g, 1, GameScreen2.centerXOffset + 72, GameScreen2.centerYOffset + 0);
         }
      } else {
         characterSprites[GameScreen2.seatUnits[2]].paint(g, 0, GameScreen2.centerXOffset + 72, GameScreen2.centerYOffset + 0);
      }

      characterSprites[GameScreen2.seatUnits[1]].paint(g, 2, GameScreen2.centerXOffset + 174, GameScreen2.centerYOffset + 12 + 102);
      if (highlight && seat == 1) {
         if (blink == 1) {
            characterSprites[GameScreen2.seatUnits[1] + 7].paint(g, 1, GameScreen2.centerXOffset + 174, GameScreen2.centerYOffset + 12);
         }
      } else {
         characterSprites[GameScreen2.seatUnits[1]].paint(g, 0, GameScreen2.centerXOffset + 174, GameScreen2.centerYOffset + 12);
      }

   }

  private void drawWaits(Graphics g, int row) throws Exception {
    BaseCanvas.drawSpriteBox(g, sprites[3], 0, GameScreen2.centerXOffset, GameScreen2.centerYOffset + 108, 240, 72);
    sprites[3].paint(g, 9, GameScreen2.centerXOffset + 42, GameScreen2.centerYOffset + 27 * 4 + 12);
    sprites[3].paint(g, 10, GameScreen2.centerXOffset + 120, GameScreen2.centerYOffset + 120);
    // Centre the row of winning tiles by how many there are
    int offsetX = 0;
    // A row of n tiles starts at 98 - 14n, for n from 1 to 9, which centres the row across
    // 28-pixel steps. Any other count leaves the offset at 0.
    if(discardWaits[this.hands[row][0]][0] == 1) offsetX = 84;
    else if(discardWaits[this.hands[row][0]][0] == 2) offsetX = 70;
    else if(discardWaits[this.hands[row][0]][0] == 3) offsetX = 56;
    else if(discardWaits[this.hands[row][0]][0] == 4) offsetX = 42;
    else if(discardWaits[this.hands[row][0]][0] == 5) offsetX = 28;
    else if(discardWaits[this.hands[row][0]][0] == 6) offsetX = 14;
    else if(discardWaits[this.hands[row][0]][0] == 7) offsetX = 0;
    else if(discardWaits[this.hands[row][0]][0] == 8) offsetX = -14;
    else if (discardWaits[this.hands[row][0]][0] == 9) offsetX = -28;

    // Index 0 of a discardWaits row is its length, and the card values follow at 1..n.
    for (int card = 1; card <= discardWaits[this.hands[row][0]][0]; card++) {
      drawCardValue(g, discardWaits[this.hands[row][0]][card], GameScreen2.centerXOffset + offsetX + card * 14 * 2, GameScreen2.centerYOffset + 144, 10);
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

  private static void drawCounter(Graphics g, int roundWind, int handInRound, int handsLeft, int frame) {
    // Frames 0..5 show the round wind and the hand in the round. Frames 6 and up show handsLeft.
    // A negative frame draws nothing.
    if (frame >= 0 && frame <= 5) {
      sprites[2].paint(g, 10 + roundWind, GameScreen2.centerXOffset + 72 + 0, GameScreen2.centerYOffset + 96);
      sprites[2].paint(g, 14, GameScreen2.centerXOffset + 72 + 1 * 12 * 2, GameScreen2.centerYOffset + 96);
      sprites[2].paint(g, 10 + handInRound, GameScreen2.centerXOffset + 72 + 2 * 12 * 2, GameScreen2.centerYOffset + 96);
      sprites[2].paint(g, 15, GameScreen2.centerXOffset + 72 * 2, GameScreen2.centerYOffset + 96);
    } else if (frame >= 6) {
      sprites[4].paint(g, 0, GameScreen2.centerXOffset + 54, GameScreen2.centerYOffset + 96);
      // handsLeft is shown as two digits, so it must stay between 0 and 99.
      sprites[10].paint(g, 0 + handsLeft / 10, GameScreen2.centerXOffset + 13 * 12, GameScreen2.centerYOffset + 96);
      sprites[10].paint(g, 0 + handsLeft % 10, GameScreen2.centerXOffset + 14 * 12, GameScreen2.centerYOffset + 96);
    }

  }

  private void drawTable(Graphics g) {
    int offset = 6;

    for (int i = 0; i < this.meldRows[0]; i++) {
      // Every third card adds 6 extra pixels, so cards sit in visual groups of three: slots 0..2
      // use an offset of 6, and slots 3..5 use 12.
      if (i != 0 && i % 3 == 0) {
        offset += 6;
      }

      // When the previous slot holds -1, this slot is drawn twice, a face-down card with this
      // slot's card 5 pixels above it. The test reads hands[i - 1], so it requires i != 0.
      if (i != 0 && this.hands[i - 1][0] == -1) {
        drawSmallCard(g, -1, GameScreen2.centerXOffset + offset + i * 11, GameScreen2.centerYOffset + 240 - 19 - 2);
        drawSmallCard(g, this.hands[i][0], GameScreen2.centerXOffset + offset + i * 11, GameScreen2.centerYOffset - 5 + 240 - 19 - 2);

      } else {
        // A -10 entry repeats the previous slot's card twice in a stack. At i == 0 this would read
        // hands[-1], so a -10 is never expected in slot 0.
        if (this.hands[i][0] == -10) {
          drawSmallCard(g, this.hands[i - 1][0], GameScreen2.centerXOffset + offset + i * 11, GameScreen2.centerYOffset + 240 - 19 - 2);
          drawSmallCard(g, this.hands[i - 1][0], GameScreen2.centerXOffset + offset + i * 11, GameScreen2.centerYOffset - 5 + 240 - 19 - 2);
        } else {
          drawSmallCard(g, this.hands[i][0], GameScreen2.centerXOffset + offset + i * 11, GameScreen2.centerYOffset + 240 - 19 - 2);
        }
      }
    }

    boolean firstPending = true;
    boolean secondPending = true;

    // Slots from meldRows[0] up to 15 are the hand still held and are drawn full size. Slot 16
    // is drawn separately below.
    for (int i = this.meldRows[0]; i < 16; i++) {
      drawCardValue(g, this.hands[i][0], GameScreen2.centerXOffset + i * 14, GameScreen2.centerYOffset + 218, 0);
      if (this.cursor == i && this.currentSeat == 0 && this.mustDiscard == 1) {
        sprites[5].paint(g, (this.frameCount % 6) > 2 ? 44 : 45, GameScreen2.centerXOffset + i * 14, GameScreen2.centerYOffset + 213);
      }
      // chowChoice must be at most 3, because chowTiles[chowChoice + 1] is read and chowTiles has 5
      // entries. Each of the two pending flags highlights only the first matching card.
      if(this.chowChoice > 0){
        if(firstPending && this.chowTiles[this.chowChoice] == this.hands[i][0]){
          sprites[5].paint(g, (this.frameCount % 6) > 2 ? 44 : 45, GameScreen2.centerXOffset + i * 14, GameScreen2.centerYOffset + 213);
          firstPending = false;
        } else if(secondPending && this.chowTiles[this.chowChoice + 1] == this.hands[i][0]){
          sprites[5].paint(g, (this.frameCount % 6) > 2 ? 44 : 45, GameScreen2.centerXOffset + i * 14, GameScreen2.centerYOffset + 213);
          secondPending = false;
        }
      }
    }

    // Slot 16 only appears while seat 0 must discard and suspended is off.
    if (this.currentSeat == 0 && this.mustDiscard == 1 && !this.suspended) {
      drawCardValue(g, this.hands[16][0], GameScreen2.centerXOffset + 226, GameScreen2.centerYOffset + 218, 0);
      if (this.cursor == 16 && !this.suspended) {
        sprites[5].paint(g, (this.frameCount % 6) > 2 ? 44 : 45, GameScreen2.centerXOffset + 226, GameScreen2.centerYOffset + 213);
      }
    }

    this.drawRightHand(g);
    this.drawOpponentMelds(g, 1);
    this.drawTopHand(g);
    this.drawOpponentMelds(g, 2);
    this.drawOpponentMelds(g, 3);
    this.drawLeftHand(g);
    sprites[5].paint(g, 48, GameScreen2.centerXOffset + 6 - 1, GameScreen2.centerYOffset + 198);
    if (GameStats.dealer == 0) {
      sprites[2].paint(g, 16, GameScreen2.centerXOffset + 36, GameScreen2.centerYOffset + 192);
    }

    int tens = 0;
    int ones = 0;
    // A negative tilesLeft is reset to 0 here as a side effect of drawing, and then shows as 00.
    // Values of 100 or more give a tens digit above 9.
    if (this.tilesLeft >= 0) {
      tens = this.tilesLeft / 10;
      ones = this.tilesLeft % 10;
    } else {
      this.tilesLeft = 0;
    }

    sprites[2].paint(g, tens, GameScreen2.centerXOffset + 12, GameScreen2.centerYOffset + 198);
    sprites[2].paint(g, ones, GameScreen2.centerXOffset + 24, GameScreen2.centerYOffset + 198);
    if (this.readyDeclared[0] == 1) {
      sprites[2].paint(g, 18, GameScreen2.centerXOffset + 60, GameScreen2.centerYOffset + 204);
    }

    if (this.readyDeclared[1] == 1) {
      sprites[5].paint(g, 62, GameScreen2.centerXOffset + 179, GameScreen2.centerYOffset + 27 * 3 + 20);
    }

    if (this.readyDeclared[2] == 1) {
      sprites[5].paint(g, 60, GameScreen2.centerXOffset + 60, GameScreen2.centerYOffset + 24 * 4 + 3);
    }

    if (this.readyDeclared[3] == 1) {
      sprites[5].paint(g, 61, GameScreen2.centerXOffset + 5, GameScreen2.centerYOffset + 180);
    }

  }


  private void drawOpponentMelds(Graphics g, int seat) {
    // Tiles are counted in threes, rounding up from 2 leftover: 5 tiles give (5 + 1) / 3 = 2
    // groups. groupKinds holds at most 5 groups, so meldRows must stay at 14 or below.
    int groupCount = (this.meldRows[seat] + 1) / 3;
    int[] groupKinds = new int[]{0, 0, 0, 0, 0};
    int start = 0;

    // Each group of three is marked -1 or -10 when it holds such a tile, else 1
    int i;
    for (i = 0; i < groupCount; i++) {
      // The -1 check wins over -10 when a group holds both.
      if (this.indexOf(seat, -1, start, start + 2) != -1) {
        groupKinds[i] = -1;
      } else if (this.indexOf(seat, -10, start, start + 2) != -1) {
        groupKinds[i] = -10;
      } else {
        groupKinds[i] = 1;
      }

      start += 3;
    }

    if (seat == 1) {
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

    if (seat == 2) {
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

    if (seat == 3) {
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

  private void drawDealing(Graphics g, int frame) {
    int count = 0;
    // Frames 1..3 show 4 cards, 4..6 show 8, 7..9 show 12 and 10 or above show 16. The piles
    // are drawn only for frames 1..80.
    if (frame >= 1 && frame <= 3) {
      count = 4;
    } else if (frame >= 4 && frame <= 6) {
      count = 8;
    } else if (frame >= 7 && frame <= 9) {
      count = 12;
    } else if (frame >= 10) {
      count = 16;
    }

    if (frame >= 1 && frame <= 80) {
      int i;
      for (i = 0; i < count; i++) {
        drawCardValue(g, this.hands[i][0], GameScreen2.centerXOffset + i * 14, GameScreen2.centerYOffset + 218, 0);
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

    // On frames 11..22 a badge is drawn for one of flowers[0][0..3], in steps of three frames, and
    // only when that entry is positive. Any other frame draws no badge.
    if (frame >= 11 && frame <= 13) {
      if (flowers[0][0] <= 0) {
        return;
      }

      this.drawCallBadge(g, 6, 0, this.badgeFrame);
    } else if (frame >= 14 && frame <= 16) {
      if (flowers[0][1] <= 0) {
        return;
      }

      this.drawCallBadge(g, 6, 1, this.badgeFrame);
    } else if (frame >= 17 && frame <= 19) {
      if (flowers[0][2] <= 0) {
        return;
      }

      this.drawCallBadge(g, 6, 2, this.badgeFrame);
    } else if (frame >= 20 && frame <= 22) {
      if (flowers[0][3] <= 0) {
        return;
      }

      this.drawCallBadge(g, 6, 3, this.badgeFrame);
    }

  }

  private void drawDiscards(Graphics g) {
    int rowStart = 0;

    // discards[0] holds the count and entries start at index 1. The rows hold 9, 11, 13, 15 and then
    // the rest; each row starts 11 pixels further left and 19 pixels lower. rowStart is the index
    // before the row's first entry, so 10 is the first cell of row two.
    for (int i = 1; i <= this.discards[0]; i++) {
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

      if (this.discards[i] < 10) {
        sprites[6].paint(g, 0 + this.discards[i], GameScreen2.centerXOffset + baseOffsetX + (i - 1 - rowStart) * 11, GameScreen2.centerYOffset + rowY);
      } else if (this.discards[i] < 20) {
        // Values 10..19 map to frames 9..18: each decade starts nine frames after the previous
        // one, so a value of 13 paints frame 12.
        sprites[6].paint(g, 9 + this.discards[i] - 10, GameScreen2.centerXOffset + baseOffsetX + (i - 1 - rowStart) * 11, GameScreen2.centerYOffset + rowY);
      } else if (this.discards[i] < 30) {
        sprites[6].paint(g, 18 + this.discards[i] - 20, GameScreen2.centerXOffset + baseOffsetX + (i - 1 - rowStart) * 11, GameScreen2.centerYOffset + rowY);
      } else if (this.discards[i] < 40) {
        sprites[6].paint(g, 27 + this.discards[i] - 30, GameScreen2.centerXOffset + baseOffsetX + (i - 1 - rowStart) * 11, GameScreen2.centerYOffset + rowY);
      } else if (this.discards[i] < 50) {
        // The 40s decade starts at frame 34, only seven after the 30s base of 27, so 40..46 land
        // on 34..40 and overlap the 30s range from 37 upward. Values of 50 or more paint nothing.
        sprites[6].paint(g, 34 + this.discards[i] - 40, GameScreen2.centerXOffset + baseOffsetX + (i - 1 - rowStart) * 11, GameScreen2.centerYOffset + rowY);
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

  private void drawLeftHand(Graphics g) {
    // While seat 3 must discard and no chow or pong is being offered, the extra tile in row 16
    // is drawn too.
    int limit = this.currentSeat == 3 && this.mustDiscard == 1 && !this.chowOffered && !this.pongOffered ? 17 : 16;

    for (int i = this.meldRows[3]; i < limit; i++) {
      sprites[5].paint(g, 52, GameScreen2.centerXOffset + 48 + -3 * i, GameScreen2.centerYOffset + 93 + 5 * i);
    }

  }

  private void drawRightHand(Graphics g) {
    // The right stack draws from high to low index, so lower tiles overlap higher ones. A seat that
    // must discard starts at row 16 instead of 15.
    int start = this.currentSeat == 1 && this.mustDiscard == 1 && !this.chowOffered && !this.pongOffered ? 16 : 15;

    for (int i = start; i >= this.meldRows[1]; i--) {
      sprites[5].paint(g, 56, GameScreen2.centerXOffset + 232 + -3 * i, GameScreen2.centerYOffset + 173 + -5 * i);
    }

  }

  private void drawTopHand(Graphics g) {
    int limit = this.currentSeat == 2 && this.mustDiscard == 1 && !this.chowOffered && !this.pongOffered ? 17 : 16;

    for (int i = this.meldRows[2]; i < limit; i++) {
      sprites[5].paint(g, 48, GameScreen2.centerXOffset + 173 + -7 * i, GameScreen2.centerYOffset + 87 + 0 * i);
    }

  }

  private static void drawDrawnRound(Graphics g, int frame) {
    int leftShift = 0;
    int rightShift = 0;
    if (frame == 0) {
      leftShift = 2;
    } else if (frame == 1) {
      leftShift = 0;
    } else if (frame == 2) {
      leftShift = -1;
    } else if (frame == 3) {
      rightShift = 0;
      leftShift = 0;
    } else if (frame == 4) {
      leftShift = 0;
      rightShift = 2;
    } else if (frame == 5) {
      rightShift = 0;
      leftShift = 0;
    } else if (frame == 6) {
      rightShift = -1;
    } else if (frame == 7) {
      rightShift = 0;
      leftShift = 0;
    }

    sprites[1].paint(g, 9 + 5, GameScreen2.centerXOffset + 36 * 2, GameScreen2.centerYOffset + 96 + leftShift * 3 * 2);
    // The right marker appears only for poses 3 and up. The shift times 6 moves the marker
    // vertically: for pose 0 that is 12 pixels.
    if (frame >= 3) {
      sprites[1].paint(g, 9 + 6, GameScreen2.centerXOffset + 20 * 6, GameScreen2.centerYOffset + 96 + rightShift * 3 * 2);
    }

  }

	private void drawMenu(Graphics graphics) {
		// Paints the current tile beside the menu while it is 39 or below and either mustDiscard is
		// 0 or the win option (4) is selected.
		if (this.currentPiece <= 39 && (this.mustDiscard == 0 || this.menuSelection == 4)) {
			sprites[3].paint(graphics, 11, GameScreen2.centerXOffset + 84, GameScreen2.centerYOffset + 84);
			drawCardValue(graphics, this.currentPiece, GameScreen2.midX, GameScreen2.midY, 10);
		}

		if (this.menuOptions == null) {
			this.optionCount = 0;
			this.menuOptions = new int[2][5];
			for (int i1 = 0; i1 < this.menuOptions.length; i1++) {
				for (int i2 = 0; i2 < this.menuOptions[i1].length; i2++) {
					this.menuOptions[i1][i2] = -1;
				}
			}

			if (this.chowOffered) {// Menu Options...
				this.menuOptions[0][this.optionCount] = 0;
				this.menuOptions[1][this.optionCount] = 6;
				this.optionCount++;
			}

			if (this.pongOffered) {
				this.menuOptions[0][this.optionCount] = 1;
				this.menuOptions[1][this.optionCount] = 7;
				this.optionCount++;
			}

			if (this.kongOffered) {
				this.menuOptions[0][this.optionCount] = 2;
				this.menuOptions[1][this.optionCount] = 8;
				this.optionCount++;
			}

			if (seatRules[0][1] == 1 && this.currentSeat == 0 && this.mustDiscard == 1 && !this.playerReady) {
				this.menuOptions[0][this.optionCount] = 3;
				this.menuOptions[1][this.optionCount] = 9;
				this.optionCount++;
			}

			if (this.winOffered) {
				this.menuOptions[0][this.optionCount] = 4;
				this.menuOptions[1][this.optionCount] = 10;
				this.optionCount++;
			}
		}

		// menuSlide counts down once per paint, so each layout slides left by its step per tick
		// until the offset reaches 0.
		int i1 = GameScreen2.centerYOffset + 156;
		if (this.menuSlide > 0) {
			this.menuSlide--;
		}
		// Each option count has its own hard-coded layout; 0 or 5 options paint no menu.
		if (this.optionCount == 1) {
			int i2 = 18 * this.menuSlide;
			sprites[1].paint(graphics, 12, GameScreen2.centerXOffset + 78 + 84 + i2, i1);

			// Frame 11 highlights the pass entry when menuSelection is 5, otherwise frame 5 is
			// shown.
			sprites[1].paint(graphics, this.menuSelection != 5 ? 5 : 11, GameScreen2.centerXOffset + 78 + 36 + 90 + i2,
						i1 + 6);// opt-home

			// The only option is in slot optionCount - 1, which is slot 0.
			sprites[1].paint(graphics, this.menuSelection == this.menuOptions[0][this.optionCount - 1] ? this.menuOptions[1][this.optionCount - 1]
						: this.menuOptions[0][this.optionCount - 1], GameScreen2.centerXOffset + 78 + 12 + 90 + i2, i1 + 6);
		} else if (this.optionCount == 2) {
			int i2 = 24 * this.menuSlide;
			sprites[1].paint(graphics, 12, GameScreen2.centerXOffset + 78 + 60 + i2, i1);

			sprites[1].paint(graphics, 13, GameScreen2.centerXOffset + 78 + 72 + 66 + i2, i1);// line

			sprites[1].paint(graphics, this.menuSelection != 5 ? 5 : 11, GameScreen2.centerXOffset + 78 + 24 + 24 + 36 + i2 + 24 + 18, i1 + 6);// opt-home

			for (int i3 = 0; i3 < this.optionCount; i3++) {
				sprites[1].paint(graphics, this.menuSelection == this.menuOptions[0][i3] ? this.menuOptions[1][i3]
							: this.menuOptions[0][i3], GameScreen2.centerXOffset + 78 + 12 + 24 * i3 + 66 + i2, i1 + 6);// options
			}

		} else if (this.optionCount == 3) {
			int i2 = 30 * this.menuSlide;
			sprites[1].paint(graphics, 12, GameScreen2.centerXOffset + 78 + 36 + i2, i1);

			for (int i3 = 0; i3 <= 1; i3++)
				sprites[1].paint(graphics, 13, GameScreen2.centerXOffset + 78 + 72 + 24 * i3 + 42 + i2, i1);// line

			sprites[1].paint(graphics, this.menuSelection != 5 ? 5 : 11, GameScreen2.centerXOffset + 78 + 24 + 24 + 36 + i2 + 18
						+ 24, i1 + 6);// opt-home

			for (int i3 = 0; i3 < this.optionCount; i3++) {
				sprites[1].paint(graphics, this.menuSelection == this.menuOptions[0][i3] ? this.menuOptions[1][i3]
							: this.menuOptions[0][i3], GameScreen2.centerXOffset + 78 + 12 + 24 * i3 + 42 + i2, i1 + 6);// options
			}

		} else if (this.optionCount == 4) {
			int i2 = 36 * this.menuSlide;
			sprites[1].paint(graphics, 12, GameScreen2.centerXOffset + 78 + 12 + i2, i1);

			for (int i3 = 0; i3 <= 2; i3++) {
				sprites[1].paint(graphics, 13, GameScreen2.centerXOffset + 78 + 24 + 48 + i2 + 18 + 24 * i3, i1);// line
			}

			sprites[1].paint(graphics, this.menuSelection != 5 ? 5 : 11, GameScreen2.centerXOffset + 78 + 24 + 48 + 36 + i2 + 18, i1 + 6);// opt-home

			for (int i3 = 0; i3 < this.optionCount; i3++) {
				sprites[1].paint(graphics, this.menuSelection == this.menuOptions[0][i3] ? this.menuOptions[1][i3]
							: this.menuOptions[0][i3], GameScreen2.centerXOffset + 78 + 12 + 24 * i3 + 18 + i2, i1 + 6);// options
			}

		}
	}

	private void dealTiles() {
		// Dealing removes 64 tiles; tilesLeft starts 16 below the deck size, so the draw check in
		// drawTile fires before the deck runs out.
		this.tilesLeft = this.deck[0] - 16;
		// Opponents 1..3 are dealt before player 0, one player at a time.
		for (int i1 = 1; i1 < 4; i1++) {// 16 tiles for each opponent
			for (int i2 = 0; i2 < 16; i2++) {
				this.hands[i2][i1] = drawTile();
			}
		}

		for (int i1 = 0; i1 < 16; i1++) {// 16 tiles for player 0
			this.hands[i1][0] = drawTile();
		}
	}

	/**
	 * Moves two matching hand tiles to the first free meld rows and puts the claimed discard
	 * beside them as the third tile.
	 */
	private void addTriplet(int player) {// Pon
		// The claimed tile is the top discard.
		this.currentPiece = this.discards[this.discards[0]];

		// Each swap keeps the tile that was in the target row by copying it into the slot the
		// match came from.
		for (int j = this.meldRows[player]; j < 16; j++) {
			if (this.hands[j][player] == this.currentPiece) {
				this.hands[j][player] = this.hands[this.meldRows[player]][player];
				break;
			}
		}

		for (int j = this.meldRows[player] + 1; j < 16; j++) {
			if (this.hands[j][player] == this.currentPiece) {
				this.hands[j][player] = this.hands[this.meldRows[player] + 1][player];
				break;
			}
		}
		// The tile displaced from row meldRows+2 moves to row 16, the extra-tile row, so no tile is
		// lost and the seat has one tile to discard.
		this.hands[16][player] = this.hands[this.meldRows[player] + 2][player];
		this.hands[this.meldRows[player]][player] = this.hands[this.meldRows[player] + 1][player] = this.hands[this.meldRows[player] + 2][player] = this.currentPiece;

		this.meldRows[player] += 3;

		// Only the concealed part, rows meldRows..15, is re-sorted; the melds keep their order.
		sortRange(player, this.meldRows[player], 16);
		this.mustDiscard = 1;
		this.discards[0]--;// claimed tile leaves the discard pile
		this.currentSeat = player;
	}

	/**
	 * Builds an exposed kong from the discard: it finds up to three matches and writes the claimed
	 * value plus a -10 marker.
	 */
	private void addExposedKong(int player) {
		this.currentPiece = this.discards[this.discards[0]];

		for (int j = this.meldRows[player]; j <= 15; j++) {
			if (this.hands[j][player] == this.currentPiece) {
				this.hands[j][player] = this.hands[this.meldRows[player]][player];
				break;
			}
		}

		for (int j = this.meldRows[player] + 1; j <= 15; j++) {
			if (this.hands[j][player] == this.currentPiece) {
				this.hands[j][player] = this.hands[this.meldRows[player] + 1][player];
				break;
			}
		}

		for (int j = this.meldRows[player] + 2; j <= 15; j++) {
			if (this.hands[j][player] == this.currentPiece) {
				this.hands[j][player] = this.hands[this.meldRows[player] + 2][player];
				break;
			}
		}

		// -10 marks a slot drawn as the previous tile stacked twice
		this.hands[this.meldRows[player]][player] = this.hands[this.meldRows[player] + 2][player] = this.currentPiece;
		this.hands[this.meldRows[player] + 1][player] = -10;
		this.meldRows[player] += 3;

		sortRange(player, this.meldRows[player], 15);
		this.mustDiscard = 0;
		// Four -10/-11 markers in the meld rows means four kongs, and the discarder becomes
		// liable; otherwise hasFourKongs() can end the round as a draw in phase 11.
		if (equalCount(player, -10, 0, this.meldRows[player]) + equalCount(player, -11, 0, this.meldRows[player]) == 4) {
			this.payer = this.currentSeat;
		} else if (hasFourKongs()) {
			GameStats.roundsPlayed++;
			GameStats.drawnRounds++;
			this.handPhase = 11;
			this.frameCount = 0;
		}
		// The claimed tile leaves the discard pile only after the draw check, so a drawn round
		// still sees it on top.
		this.discards[0]--;// claimed tile leaves the discard pile
		this.currentSeat = player;
	}

	/**
	 * Prefers a concealed kong of four tiles in hand; otherwise upgrades an existing melded
	 * triplet with the one matching tile left in hand.
	 */
	private void addSelfKong(int player) {// Gang
		int tile = -1;
		int found = 0;
		// Stops at row 13: of four copies among rows up to 16, the first lies at row 13 at the
		// latest.
		for (int i = this.meldRows[player]; i < 14; i++) {
			if (equalCount(player, this.hands[i][player], this.meldRows[player], 16) == 4) {
				tile = this.hands[i][player];
				found = 1;
				break;
			}
		}

		if (found != 0) {// Concealed kong of four tiles in hand
			for (int j = this.meldRows[player]; j < 16; j++) {
				if (this.hands[j][player] == tile) {
					this.hands[j][player] = this.hands[this.meldRows[player]][player];
					break;
				}
			}

			for (int j = this.meldRows[player] + 1; j < 16; j++) {
				if (this.hands[j][player] == tile) {
					this.hands[j][player] = this.hands[this.meldRows[player] + 1][player];
					break;
				}
			}

			for (int j = this.meldRows[player] + 2; j < 16; j++) {
				if (this.hands[j][player] == tile) {
					this.hands[j][player] = this.hands[this.meldRows[player] + 2][player];
					break;
				}
			}

			// The fourth copy is replaced with the row-16 tile, so the hand shrinks by one before
			// the replacement draw.
			for (int j = this.meldRows[player] + 3; j < 16; j++) {
				if (this.hands[j][player] == tile) {
					this.hands[j][player] = this.hands[16][player];
					break;
				}
			}

			// Stored as -1, value, -11: the -1 makes painters show the next row face down, and -11
			// counts as a kong marker.
			this.hands[this.meldRows[player]][player] = -1;
			this.hands[this.meldRows[player] + 1][player] = tile;
			this.hands[this.meldRows[player] + 2][player] = -11;
			this.meldRows[player] += 3;
		}
		else {// Otherwise promote a melded triplet with its fourth tile
			// Melds start every three rows, so i steps by 3 through the meld area.
			for (int i = 0; i <= this.meldRows[player]; i += 3) {
				if (this.hands[i][player] == this.hands[i + 1][player]
							&& this.hands[i][player] == this.hands[i + 2][player]
							&& (equalCount(player, this.hands[i][player], this.meldRows[player], 16) == 1)) {
					tile = this.hands[i][player];
					found = 1;
					break;
				}
			}

			if (found != 0) {
				// The middle row of the triplet becomes -10, which paints as two stacked copies of
				// the tile on its left.
				this.hands[indexOf(player, tile, 0, this.meldRows[player] - 2) + 1][player] = -10;
				for (int j = this.meldRows[player]; j <= 15; j++) {
					if (this.hands[j][player] == tile) {
						this.hands[j][player] = this.hands[16][player];
						break;
					}
				}
			}
		}
		sortRange(player, this.meldRows[player], 15);
		this.mustDiscard = 0;
		// A kong uses up one tile from the live wall.
		this.tilesLeft--;
		// With four kongs no player is liable (-1); otherwise the round can still end as a draw.
		if (equalCount(player, -10, 0, this.meldRows[player]) + equalCount(player, -11, 0, this.meldRows[player]) == 4) {
			this.payer = -1;
		} else if (hasFourKongs()) {
			GameStats.roundsPlayed++;
			GameStats.drawnRounds++;
			this.handPhase = 11;
			this.frameCount = 0;
		}
	}

	/**
	 * Removes a random tile from deck[1..deck[0]] and shifts the later tiles left to keep the list
	 * packed.
	 */
	private int drawTile() {
		// With one tile or fewer left, the round is marked drawn (phase 11), but a tile is still
		// returned.
		if (this.tilesLeft <= 1) {
			GameStats.roundsPlayed++;
			GameStats.drawnRounds++;
			this.handPhase = 11;
			this.frameCount = 0;
			this.mustDiscard = 0;
		}

		// randomInt includes its upper bound, so randomInt(0, deck[0] - 1) + 1 gives an index from
		// 1 to deck[0], e.g. 0..143 becomes 1..144 for a full deck.
		int index = BaseCanvas.randomInt(0, this.deck[0] - 1) + 1;
		int tile = this.deck[index];
		this.deck[0]--;
		this.tilesLeft--;
		for (int j = index; j <= this.deck[0]; j++)
			this.deck[j] = this.deck[j + 1];

		return tile;
	}

	/**
	 * infoPage chooses the view: 0 shows seats and ratings, 1 shows revealed hands, 2 shows
	 * scores.
	 */
	private void paintInfoPage(Graphics graphics) {
		GameScreen2.drawItemSlots(graphics);
		if (this.infoPage == 0) {
			characterSprites[6].paint(graphics, GameScreen2.seatUnits[1], GameScreen2.centerXOffset + 78, GameScreen2.centerYOffset + 6 + 3);
			characterSprites[6].paint(graphics, GameScreen2.seatUnits[2], GameScreen2.centerXOffset + 78, GameScreen2.centerYOffset + 66 + 3);
			characterSprites[6].paint(graphics, GameScreen2.seatUnits[3], GameScreen2.centerXOffset + 78, GameScreen2.centerYOffset + 126 + 3);
			characterSprites[6].paint(graphics, GameScreen2.seatUnits[0], GameScreen2.centerXOffset + 78, GameScreen2.centerYOffset + 186 + 3);
			// Seat wind sprite is 10 + (seatOffset + seat + 4 - dealer) % 4; the + 4 keeps the
			// sum positive for dealer 0..3. Example: seatOffset 0, dealer 2, seat 1 gives frame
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
		} else if (this.infoPage == 1) {
			if (readyDeclared[1] == 1)
				sprites[2].paint(graphics, 18, GameScreen2.centerXOffset + 192, GameScreen2.centerYOffset + 30);
			if (readyDeclared[2] == 1)
				sprites[2].paint(graphics, 18, GameScreen2.centerXOffset + 192, GameScreen2.centerYOffset + 90);
			if (readyDeclared[3] == 1)
				sprites[2].paint(graphics, 18, GameScreen2.centerXOffset + 192, GameScreen2.centerYOffset + 150);
			if (readyDeclared[0] == 1)
				sprites[2].paint(graphics, 18, GameScreen2.centerXOffset + 192, GameScreen2.centerYOffset + 210);

			for (int seat = 1; seat < 4; seat++) {
				// flowers[0][p] holds the count of flowers kept in flowers[1..count][p].
				for (int row = 1; row <= flowers[0][seat]; row++) {
					drawSmallCard(graphics, flowers[row][seat],
								GameScreen2.centerXOffset + 60 + 90 + ((row - 1) * 11),
								GameScreen2.centerYOffset + 12 + ((seat - 1) * 6 * 10));
				}

				for (int row = 0; row < this.meldRows[seat]; row++) {
					// A -1 in the row before marks a concealed kong; its tiles show face down
					// here, while paintHand shows the tile face.
					if (row != 0 && this.hands[row - 1][seat] == -1) {
						// Opponents' concealed kongs stay face down
						drawSmallCard(graphics, -1, GameScreen2.centerXOffset + 60 + ((row - 1) * 11),
									GameScreen2.centerYOffset + 60 - 19 + ((seat - 1) * 6 * 10));
						drawSmallCard(graphics, -1, GameScreen2.centerXOffset + 60 + ((row - 1) * 11),
									GameScreen2.centerYOffset - 5 + 60 - 19 + ((seat - 1) * 6 * 10));
					} else if (this.hands[row][seat] == -10) {
						drawSmallCard(graphics, this.hands[row - 1][seat],
									GameScreen2.centerXOffset + 60 + ((row - 1) * 11),
									GameScreen2.centerYOffset + 60 - 19 + ((seat - 1) * 6 * 10));
						drawSmallCard(graphics, this.hands[row - 1][seat],
									GameScreen2.centerXOffset + 60 + ((row - 1) * 11),
									GameScreen2.centerYOffset - 5 + 60 - 19 + ((seat - 1) * 6 * 10));
					} else {
						drawSmallCard(graphics, this.hands[row][seat], GameScreen2.centerXOffset + 60 + ((row - 1) * 11),
									GameScreen2.centerYOffset + 60 - 19 + ((seat - 1) * 6 * 10));
					}
				}
				for (int row = this.meldRows[seat]; row < 16; row++) {
					drawSmallCard(graphics, -1, GameScreen2.centerXOffset + 60 + ((row - 1) * 11),
								GameScreen2.centerYOffset + 60 - 19 + ((seat - 1) * 6 * 10));
				}
			}

			paintHand(graphics, 0, 162, 0);
		} else if (this.infoPage == 2) {
			if (this.gameMode == 0 || this.gameMode == 2) {
				drawNumber(graphics, GameStats.playerScores[1], 90, 24, 1);
				drawNumber(graphics, GameStats.playerScores[2], 90, 84, 1);
				drawNumber(graphics, GameStats.playerScores[3], 90, 144, 1);
				drawNumber(graphics, GameStats.playerScores[0], 90, 204, 1);
			} else if (this.gameMode == 1) {
				drawNumber(graphics, GameScreen2.seatTroops[1], 90, 24, 1);
				drawNumber(graphics, GameScreen2.seatTroops[2], 90, 84, 1);
				drawNumber(graphics, GameScreen2.seatTroops[3], 90, 144, 1);
				drawNumber(graphics, GameScreen2.seatTroops[0], 90, 204, 1);
			}
		}
	}

	private void paintHand(Graphics graphics, int player, int offsetY, int offsetX) {
		for (int row = 1; row <= flowers[0][player]; row++) {
			drawSmallCard(graphics, flowers[row][player], GameScreen2.centerXOffset + offsetX + 174 + ((row - 1) * 11), GameScreen2.centerYOffset
						+ offsetY + 30 - 1);
		}
		for (int row = 0; row < this.meldRows[player]; row++) {
			if (row != 0 && this.hands[row - 1][player] == -1) {
				drawSmallCard(graphics, -1, GameScreen2.centerXOffset + 60 - 6 + offsetX + ((row - 1) * 11), GameScreen2.centerYOffset + offsetY + 78
							- 19);
				drawSmallCard(graphics, this.hands[row][player], GameScreen2.centerXOffset + 60 - 6 + offsetX + ((row - 1) * 11),
							GameScreen2.centerYOffset - 5 + offsetY + 78 - 19);
			} else if (this.hands[row][player] == -10) {
				drawSmallCard(graphics, this.hands[row - 1][player], GameScreen2.centerXOffset + 60 - 6 + offsetX + ((row - 1) * 11),
							GameScreen2.centerYOffset + offsetY + 78 - 19);
				drawSmallCard(graphics, this.hands[row - 1][player], GameScreen2.centerXOffset + 60 - 6 + offsetX + ((row - 1) * 11),
							GameScreen2.centerYOffset - 5 + offsetY + 78 - 19);
			} else {
				drawSmallCard(graphics, this.hands[row][player], GameScreen2.centerXOffset + 60 - 6 + offsetX + ((row - 1) * 11),
							GameScreen2.centerYOffset + offsetY + 78 - 19);
			}
		}
		// Player hands run to row 16, so the extra drawn tile is painted too.
		for (int row = this.meldRows[player]; row < 17; row++) {
			drawSmallCard(graphics, this.hands[row][player], GameScreen2.centerXOffset + 60 + offsetX + ((row - 1) * 11), GameScreen2.centerYOffset
						+ offsetY + 78 - 19);
		}
		if (readyDeclared[player] == 1) {
			sprites[2].paint(graphics, 18, GameScreen2.centerXOffset + offsetX + 192, GameScreen2.centerYOffset + offsetY + 54);
		}
		// Seat and dealer markers appear only in handPhase 14 or global phase 6.
		if ((this.handPhase == 14 || phase == 6)) {
			if (player == GameStats.dealer)
				sprites[2].paint(graphics, 16, GameScreen2.centerXOffset + offsetX + 120 + 24, GameScreen2.centerYOffset + 6);

			switch (player) {
				case 0 :
					sprites[2].paint(graphics, 10 + (this.seatOffset + 4 - GameStats.dealer) % 4, GameScreen2.centerXOffset + offsetX + 120, GameScreen2.centerYOffset + 6);
					break;
				case 1 :
					sprites[2].paint(graphics, 10 + (this.seatOffset + 5 - GameStats.dealer) % 4, GameScreen2.centerXOffset + offsetX + 120, GameScreen2.centerYOffset + 6);
					break;
				case 2 :
					sprites[2].paint(graphics, 10 + (this.seatOffset + 6 - GameStats.dealer) % 4, GameScreen2.centerXOffset + offsetX + 120, GameScreen2.centerYOffset + 6);
					break;
				case 3 :
					sprites[2].paint(graphics, 10 + (this.seatOffset + 7 - GameStats.dealer) % 4, GameScreen2.centerXOffset + offsetX + 120, GameScreen2.centerYOffset + 6);
			}
		}
	}

    private void drawScorePage(Graphics g, int page) {
        GameScreen2.drawSpriteRow(g, sprites[27], 4, GameScreen2.centerXOffset, GameScreen2.centerYOffset + 60, 240);

        // Each page shows up to three entries, page*3 to page*3+2. An entry is drawn only if its
        // index is at most patternCount - 2, because the last entry (patternCount - 1) holds the total
        // drawn on the bottom row. With patternCount = 5, page 0 shows entries 0 to 2 and page 1
        // shows entry 3.
        if (page * 3 <= patternCount - 2) {
            sprites[7].paint(g, patternTypes[page * 3], GameScreen2.centerXOffset + 24, GameScreen2.centerYOffset + 84);
            sprites[7].paint(g, 35, GameScreen2.centerXOffset + 162, GameScreen2.centerYOffset + 84);
            drawNumber(g, patternPoints[page * 3], 126, 84);
        }
        if (page * 3 + 1 <= patternCount - 2) {
            sprites[7].paint(g, patternTypes[page * 3 + 1], GameScreen2.centerXOffset + 24, GameScreen2.centerYOffset + 120);
            sprites[7].paint(g, 35, GameScreen2.centerXOffset + 162, GameScreen2.centerYOffset + 120);
            drawNumber(g, patternPoints[page * 3 + 1], 126, 120);
        }
        if (page * 3 + 2 <= patternCount - 2) {
            sprites[7].paint(g, patternTypes[page * 3 + 2], GameScreen2.centerXOffset + 24, GameScreen2.centerYOffset + 156);
            sprites[7].paint(g, 35, GameScreen2.centerXOffset + 162, GameScreen2.centerYOffset + 156);
            drawNumber(g, patternPoints[page * 3 + 2], 126, 156);
        }

        sprites[7].paint(g, 0, GameScreen2.centerXOffset + 24, GameScreen2.centerYOffset + 192);
        // patternCount must be at least 1 here, or patternPoints[-1] throws.
        drawNumber(g, patternPoints[patternCount - 1], 132, 192);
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

        switch (gameMode) {
            case 1:
                drawNumber(g, shownTroops[1], 108, 0, 4);
                drawNumber(g, shownTroops[2], 108, 60, 4);
                drawNumber(g, shownTroops[3], 108, 120, 4);
                drawNumber(g, shownTroops[0], 108, 180, 4);
                if (troopChanges[1] != 0)
                    drawNumber(g, troopChanges[1], 144, 24, troopPayouts[1] > 0 ? 2 : 3);
                if (troopChanges[2] != 0)
                    drawNumber(g, troopChanges[2], 144, 84, troopPayouts[2] > 0 ? 2 : 3);
                if (troopChanges[3] != 0)
                    drawNumber(g, troopChanges[3], 144, 144, troopPayouts[3] > 0 ? 2 : 3);
                if (troopChanges[0] != 0)
                    drawNumber(g, troopChanges[0], 144, 204, troopPayouts[0] > 0 ? 2 : 3);
                break;
            case 0:
            case 2:
                drawNumber(g, shownScores[1], 108, 0, 4);
                drawNumber(g, shownScores[2], 108, 60, 4);
                drawNumber(g, shownScores[3], 108, 120, 4);
                drawNumber(g, shownScores[0], 108, 180, 4);
                if (scoreChanges[1] != 0)
                    drawNumber(g, scoreChanges[1], 144, 24, scorePayouts[1] > 0 ? 2 : 3);
                if (scoreChanges[2] != 0)
                    drawNumber(g, scoreChanges[2], 144, 84, scorePayouts[2] > 0 ? 2 : 3);
                if (scoreChanges[3] != 0)
                    drawNumber(g, scoreChanges[3], 144, 144, scorePayouts[3] > 0 ? 2 : 3);
                if (scoreChanges[0] != 0)
                    drawNumber(g, scoreChanges[0], 144, 204, scorePayouts[0] > 0 ? 2 : 3);
                break;
        }

        if (bust && gameMode == 1) {
            // A bust mark for seats 1 to 3 is drawn only when its shownTroops value is 0 and
            // blinkTicks is in 0-2, 6-8 or above 11.
            if (shownTroops[1] == 0 && (blinkTicks >= 0 && blinkTicks <= 2 || blinkTicks >= 6 && blinkTicks <= 8 || blinkTicks > 11))
                sprites[26].paint(g, 2, GameScreen2.centerXOffset + 12, GameScreen2.centerYOffset + 24);
            if (shownTroops[2] == 0 && (blinkTicks >= 0 && blinkTicks <= 2 || blinkTicks >= 6 && blinkTicks <= 8 || blinkTicks > 11))
                sprites[26].paint(g, 2, GameScreen2.centerXOffset + 12, GameScreen2.centerYOffset + 84);
            if (shownTroops[3] == 0 && (blinkTicks >= 0 && blinkTicks <= 2 || blinkTicks >= 6 && blinkTicks <= 8 || blinkTicks > 11))
                sprites[26].paint(g, 2, GameScreen2.centerXOffset + 12, GameScreen2.centerYOffset + 144);
        }
    }

    private void drawCallBadge(Graphics g, int kind, int seat, int frame) {
        if (frame <= 8) {
            if (kind != 9) {
                sprites[8].paint(g, 9, GameScreen2.centerXOffset + GameScreen2.badgePositions[seat][0], GameScreen2.centerYOffset + GameScreen2.badgePositions[seat][1]);
            }
            if (kind == 6) {
                sprites[28].paint(g, GameScreen2.tileNameFrames[37][0], GameScreen2.centerXOffset + GameScreen2.badgePositions[seat][0] + 12, GameScreen2.centerYOffset + GameScreen2.badgePositions[seat][1] + 12);
                sprites[28].paint(g, GameScreen2.tileNameFrames[37][1], GameScreen2.centerXOffset + GameScreen2.badgePositions[seat][0] + 36, GameScreen2.centerYOffset + GameScreen2.badgePositions[seat][1] + 12);
            } else if (kind == 8 && badgeFrame <= 3) {
                sprites[28].paint(g, GameScreen2.tileNameFrames[45][0], GameScreen2.centerXOffset + GameScreen2.badgePositions[seat][0] + 12, GameScreen2.centerYOffset + GameScreen2.badgePositions[seat][1] + 12);
                sprites[28].paint(g, GameScreen2.tileNameFrames[45][1], GameScreen2.centerXOffset + GameScreen2.badgePositions[seat][0] + 36, GameScreen2.centerYOffset + GameScreen2.badgePositions[seat][1] + 12);
            }
            switch (kind) {
                case 0:
                    sprites[28].paint(g, GameScreen2.tileNameFrames[40][0], GameScreen2.centerXOffset + GameScreen2.badgePositions[seat][0] + 24, GameScreen2.centerYOffset + GameScreen2.badgePositions[seat][1] + 12);
                    break;
                case 1:
                    sprites[28].paint(g, GameScreen2.tileNameFrames[41][0], GameScreen2.centerXOffset + GameScreen2.badgePositions[seat][0] + 24, GameScreen2.centerYOffset + GameScreen2.badgePositions[seat][1] + 12);
                    break;
                case 2:
                    sprites[28].paint(g, GameScreen2.tileNameFrames[42][0], GameScreen2.centerXOffset + GameScreen2.badgePositions[seat][0] + 24, GameScreen2.centerYOffset + GameScreen2.badgePositions[seat][1] + 12);
                    break;
                case 4:
                    sprites[28].paint(g, GameScreen2.tileNameFrames[44][0], GameScreen2.centerXOffset + GameScreen2.badgePositions[seat][0] + 24, GameScreen2.centerYOffset + GameScreen2.badgePositions[seat][1] + 12);
                    break;
                case 7:
                    sprites[28].paint(g, GameScreen2.tileNameFrames[42][0], GameScreen2.centerXOffset + GameScreen2.badgePositions[seat][0] + 24, GameScreen2.centerYOffset + GameScreen2.badgePositions[seat][1] + 12);
                    break;
                case 8:
                    sprites[28].paint(g, GameScreen2.tileNameFrames[45][0], GameScreen2.centerXOffset + GameScreen2.badgePositions[seat][0] + 12, GameScreen2.centerYOffset + GameScreen2.badgePositions[seat][1] + 12);
                    sprites[28].paint(g, GameScreen2.tileNameFrames[45][1], GameScreen2.centerXOffset + GameScreen2.badgePositions[seat][0] + 36, GameScreen2.centerYOffset + GameScreen2.badgePositions[seat][1] + 12);
                    break;
            }
        }
    }

    /**
     * seat picks the badge position on screen. Tile values of 37 or more all share the
     * tileNameFrames[37] frame pair, which keeps tileNameFrames lookups within the first 38 rows
     * here.
     */
    private static void drawTileMarker(Graphics g, int seat, int tile) {
        if (seat == 1) {
            sprites[8].paint(g, 9, GameScreen2.centerXOffset + 84 * 2, GameScreen2.centerYOffset + 102);
        } else if (seat == 2) {
            sprites[8].paint(g, 9, GameScreen2.centerXOffset + 84, GameScreen2.centerYOffset + 78);
        } else if (seat == 3) {
            sprites[8].paint(g, 9, GameScreen2.centerXOffset + 0, GameScreen2.centerYOffset + 102);
        } else if (seat == 0) {
            sprites[8].paint(g, 9, GameScreen2.centerXOffset + 84, GameScreen2.centerYOffset + 162);
        }

        if (tile < 37) {
            sprites[28].paint(g, GameScreen2.tileNameFrames[tile][0], GameScreen2.centerXOffset + GameScreen2.badgePositions[seat][0] + 12, GameScreen2.centerYOffset + GameScreen2.badgePositions[seat][1] + 12);
            sprites[28].paint(g, GameScreen2.tileNameFrames[tile][1], GameScreen2.centerXOffset + GameScreen2.badgePositions[seat][0] + 36, GameScreen2.centerYOffset + GameScreen2.badgePositions[seat][1] + 12);
        } else {
            sprites[28].paint(g, GameScreen2.tileNameFrames[37][0], GameScreen2.centerXOffset + GameScreen2.badgePositions[seat][0] + 12, GameScreen2.centerYOffset + GameScreen2.badgePositions[seat][1] + 12);
            sprites[28].paint(g, GameScreen2.tileNameFrames[37][1], GameScreen2.centerXOffset + GameScreen2.badgePositions[seat][0] + 36, GameScreen2.centerYOffset + GameScreen2.badgePositions[seat][1] + 12);
        }
    }

    /**
     * Blocks the calling thread for about 600 ms (6 × 100 ms) so the drawn or discarded tile in
     * shownTile stays shown, then clears showingTile.
     */
    private void pause() {
        for (int i = 0; i < 6; i++) {
            BaseCanvas.delay(100L);
        }

        showingTile = false;
    }

    private void sortFrom(int col, int start) {
        sortRange(col, start, 16);
    }

    /**
     * An exchange sort over hands[start..end][col] with end included, so end must be at most 16.
     * sortFrom() sorts the whole range through the draw slot, 16.
     */
    private void sortRange(int col, int start, int end) {
        int temp;
        for (int i = start; i < end; i++) {
            for (int j = i + 1; j < end + 1; j++) {
                if (hands[i][col] > hands[j][col]) {
                    temp = hands[i][col];
                    hands[i][col] = hands[j][col];
                    hands[j][col] = temp;
                }
            }
        }
    }

    /**
     * col 5 counts matches in winningHand; col 0-4 counts in hands column col. Any other col
     * returns 0. Both start and end are included.
     */
    private int equalCount(int col, int value, int start, int end) {
        int count = 0;
        if (col == 5) {
            for (int j = start; j <= end; j++) {
                if (winningHand[j] == value) {
                    count++;
                }
            }
        } else if (0 <= col && col < 5) {
            for (int j = start; j <= end; j++) {
                if (hands[j][col] == value) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the first index in [start, end] that holds value, or -1. Any col other than 5
     * indexes hands, so col must be 0-3.
     */
    private int indexOf(int col, int value, int start, int end) {
        if (col == 5) {
            for (int i = start; i <= end; i++) {
                if (winningHand[i] == value) {
                    return i;
                }
            }
        } else {
            for (int i = start; i <= end; i++) {
                if (hands[i][col] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void playTurn() {
        if (drawAgain) {
            drawAgain = false;
        } else {
            // mustDiscard 0 means the seat has not drawn yet. This call draws only, and the discard
            // happens on the next call.
            if (mustDiscard == 0) {
                mustDiscard = 1;

                // gives a new tile
                hands[16][currentSeat] = drawTile();
                currentPiece = hands[16][currentSeat];

                // tiles above 39 are put aside in flowers
                if (hands[16][currentSeat] > 39) {
                    shownTile = hands[16][currentSeat];
                    showingTile = true;
                    pause();

                    flowers[0][currentSeat]++;
                    flowers[flowers[0][currentSeat]][currentSeat] = hands[16][currentSeat];
                    drawAgain = true;

                    if (flowers[0][currentSeat] == 8) {
                        declareWin(currentSeat);
                        payer = -1;
                    } else if (findFlowerWin()) {
                        declareWin(currentSeat);
                    }

                    if (tilesLeft == 0) {
                        handPhase = 11;
                        frameCount = 0;
                        return;
                    }
                }
                return;
            }
            // With aiOptions[0] of 0 or 1, the move is taken only half the time, and on the other
            // half the turn just returns with no discard. Any other aiOptions[0] value always takes
            // it.
            if (hasWinningHand() && !(GameScreen2.specialMoveReady[5] && GameScreen2.specialMovesOn)) {
                if (aiOptions[0] == 0) {
                    if (BaseCanvas.randomInt(0, 1) == 0) {
                        declareWin(currentSeat);
                        payer = -1;
                        return;
                    }
                    return;
                }
                if (aiOptions[0] == 1) {
                    if (BaseCanvas.randomInt(0, 1) == 0) {
                        declareWin(currentSeat);
                        payer = -1;
                        return;
                    }
                    return;
                }
                declareWin(currentSeat);
                payer = -1;
                return;
            }
            if (hasSelfKong()) {
                pendingMove = 3;
                return;
            }
            discardTile();

            if (powerGauges[currentSeat] == 100)
                if (GameScreen2.opponentSpecials)
                    trySpecialMove(currentSeat);

            lastDiscarder = currentSeat;
            payer = currentSeat;
            int winningSeat = findDiscardWinner();

            boolean chowClaimed = false;
            boolean pongClaimed = false;
            boolean kongClaimed = false;

            // Seat 0 was offered the win through winOffered, and -1 means no seat can win; only
            // seats 1 to 3 decide here.
            if (winningSeat != -1 && winningSeat != 0) {
                if (seatRules[winningSeat][5] == 1 && seatRules[winningSeat][1] == 1) {
                    if (countWaits(winningSeat) < 6) {
                        if (countWaits(winningSeat) == 5) {
                            if (BaseCanvas.randomInt(0, 10) % 2 == 0)
                                declareWin(winningSeat);
                        } else if (aiOptions[0] == 0) {
                            if (BaseCanvas.randomInt(0, 1) == 0) {
                                declareWin(winningSeat);
                            }
                        } else if (aiOptions[0] == 1) {
                            if (BaseCanvas.randomInt(0, 1) == 0) {
                                declareWin(winningSeat);
                            }
                        } else {
                            declareWin(winningSeat);
                        }
                    }
                } else {
                    if (BaseCanvas.randomInt(0, 1) == 0) {
                        declareWin(winningSeat);
                    }
                }
            }

            // declareWin sets phase 12, and once it has, the rest of the turn must not run.
            if (handPhase == 12)
                return;

            if (!(GameScreen2.specialMoveReady[4] && GameScreen2.specialMovesOn)) {
                pongClaimed = checkPong(winningSeat);

                kongClaimed = checkExposedKong(winningSeat);

                if (currentSeat == 3 && pongOffered || !pongClaimed)
                    chowClaimed = checkChow();
            }

            if (chowOffered)
                return;
            if (kongOffered)
                return;
            if (pongOffered)
                return;
            if (winOffered)
                return;

            if (readyOffered)
                return;
            else if (pongClaimed || kongClaimed || chowClaimed)
                return;

            // Play passes to the next seat (0→1→2→3→0) only when no claim or end condition above
            // has returned early.
            currentSeat = (currentSeat + 1) % 4;
            claimSeat = -1;
        }

        mustDiscard = 0;
    }

    /**
     * The acting seat's 17 slots are copied first and put back at the end, so scoreAndSettle may
     * change hands[..][seat] and the hand is restored afterwards.
     */
    private void declareWin(int seat) {
        int[] savedHand = new int[17];

        badgeKind = 4;

        if (seat != 0) {
            pendingMove = 5;
        }
        raisePowerGauge(seat, badgeKind);
        handPhase = 12;

        showingBadge = true;
        if (mustDiscard == 0) {
            // When the winning tile has not yet been drawn, the latest discard is used as slot 16.
            hands[16][seat] = discards[discards[0]];

            currentPiece = hands[16][seat];
        } else {
            payer = -1;
        }

        // back up the hand of the acting seat
        for (int i = 0; i < 17; i++) {
            savedHand[i] = hands[i][seat];
        }

        winner = seat;
        badgeSeat = seat;

        if (payer > -1) {
            lastDiscarder = payer;
        }

        currentSeat = seat;
        mustDiscard = 1;

        scoreAndSettle();

        GameStats.roundsPlayed++;
        // Session counters rise only when gameMode is 0. Game counters always rise. payer == -1
        // marks a self-draw, and payer == 0 means seat 0 gave the tile.
        if (winner == 0) {
            if (gameMode == 0) {
                SessionStats.wins++;
                SessionStats.winsTotal++;
            }

            GameStats.wins++;
            if (payer == -1) {
                if (gameMode == 0) {
                    SessionStats.selfDrawWins++;
                    SessionStats.selfDrawWinsTotal++;
                }

                GameStats.selfDrawWins++;
            }
        } else {
            if (payer == 0) {
                if (gameMode == 0) {
                    SessionStats.dealIns++;
                    SessionStats.dealInsTotal++;
                }

                GameStats.dealIns++;
            }
        }

        for (int i = 0; i < 17; i++)
            hands[i][seat] = savedHand[i];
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
    private void discardTile() {
        int row = -1;

        currentPiece = hands[16][currentSeat];
        if (seatRules[currentSeat][1] != 1) {
            sortRange(currentSeat, meldRows[currentSeat], 16);

            // Only seats not flagged in seatRules[seat][1] ask the solver which slot to
            // discard. A negative result, or a flagged seat, discards the drawn tile in slot 16.
            row = solver.solve(currentSeat, hands, meldRows);

            if (solver.results[currentSeat][1] == 1)
                seatRules[currentSeat][1] = 1;
            else if (solver.results[currentSeat][2] == 1)
                seatRules[currentSeat][2] = 1;
        }

        if (row < 0)
            row = 16;

        solver.addCard(currentSeat, hands[row][currentSeat]);
        // The discard is pushed onto discards, and the drawn tile fills the gap. Slots from
        // meldRows to 15 are sorted again, and slot 16 becomes stale.
        discards[0]++;
        discards[discards[0]] = hands[row][currentSeat];
        hands[row][currentSeat] = hands[16][currentSeat];

        mustDiscard = 0;
        sortRange(currentSeat, meldRows[currentSeat], 15);

        shownTile = discards[discards[0]];
        showingTile = true;
        pause();

        // A seat flagged ready in seatRules[seat][1] declares ready only if countWaits finds at
        // least one wait; otherwise the flag is cleared.
        if (seatRules[currentSeat][1] == 1 && readyDeclared[currentSeat] == 0) {
            if (countWaits(currentSeat) >= 1) {
                readyDeclared[currentSeat] = 1;
            } else {
                seatRules[currentSeat][1] = 0;
            }
        }
    }

    // takes the last discard into a run of three at the front of the hand
    private void addChow(int player) {
        // The last discard sits at discards[discards[0]]; discards[0] is the count of discards, so slot 0 is
        // never a tile. discards[0] is decremented at the end to take the tile back off the discard
        // pile.
        int discard = discards[discards[0]];

        boolean hasOneBelow = false;
        boolean hasTwoBelow = false;

        // Only tiles from meldRows[player] up to 15 are searched; slots below meldRows[player]
        // already hold melded tiles and slot 16 is the spare draw slot.
        for (int j = meldRows[player]; j < 16; j++) {
            int tile = hands[j][player];
            // discard % 10 > 1 keeps discard - 2 in the same group of ten, so a 1 or 2 can't join
            // a run with tiles from the group below. For example, 23 may pair with 21, but 21 may
            // not pair with 19.
            if (discard % 10 > 1 && discard - tile == 2) {
                hasTwoBelow = true;
            }
            if (discard % 10 > 0 && discard - tile == 1) {
                hasOneBelow = true;
            }
        }

        // Both flags set means the run is discard-2, discard-1, discard; only hasOneBelow gives
        // discard-1, discard, discard+1; neither gives discard, discard+1, discard+2. The last
        // branch assumes discard+1 and discard+2 are in the hand without checking.
        if (hasOneBelow) {
            if (hasTwoBelow) {
                for (int j = meldRows[player]; j < 16; j++) {
                    if (hands[j][player] == discard - 2) {
                        // Each found tile is swapped with the slot it will replace, so no tile is
                        // lost. The second search starts one slot later so it can't match the tile
                        // just moved into the first meld slot.
                        hands[j][player] = hands[meldRows[player]][player];
                        break;
                    }
                }

                for (int j = meldRows[player] + 1; j < 16; j++) {
                    if (hands[j][player] == discard - 1) {
                        hands[j][player] = hands[meldRows[player] + 1][player];
                        break;
                    }
                }

                // The tile displaced from the third meld slot goes into slot 16, because the
                // discard takes that meld slot instead of a hand slot.
                hands[16][player] = hands[meldRows[player] + 2][player];

                hands[meldRows[player]][player] = discard - 2;
                // The discard is stored in the middle slot, so this run is ordered discard-2,
                // discard, discard-1 and is not sorted.
                hands[meldRows[player] + 1][player] = discard;
                hands[meldRows[player] + 2][player] = discard - 1;
            } else {
                for (int j = meldRows[player]; j < 16; j++) {
                    if (hands[j][player] == discard - 1) {
                        hands[j][player] = hands[meldRows[player]][player];
                        break;
                    }
                }

                for (int j = meldRows[player] + 1; j < 16; j++) {
                    if (hands[j][player] == discard + 1) {
                        hands[j][player] = hands[meldRows[player] + 1][player];
                        break;
                    }
                }

                hands[16][player] = hands[meldRows[player] + 2][player];

                hands[meldRows[player]][player] = discard - 1;
                hands[meldRows[player] + 1][player] = discard;
                hands[meldRows[player] + 2][player] = discard + 1;
            }
        } else {
            for (int j = meldRows[player]; j < 16; j++) {
                if (hands[j][player] == discard + 1) {
                    hands[j][player] = hands[meldRows[player]][player];
                    break;
                }
            }

            for (int j = meldRows[player] + 1; j < 16; j++) {
                if (hands[j][player] == discard + 2) {
                    hands[j][player] = hands[meldRows[player] + 1][player];
                    break;
                }
            }

            hands[16][player] = hands[meldRows[player] + 2][player];

            hands[meldRows[player]][player] = discard + 1;
            hands[meldRows[player] + 1][player] = discard;
            hands[meldRows[player] + 2][player] = discard + 2;
        }

        // Raising meldRows[player] by 3 fixes the new run below the sortable range. Only the free
        // tiles from the new count up to slot 16 are sorted again.
        meldRows[player] += 3;
        sortRange(player, meldRows[player], 16);
        // mustDiscard = 1 makes the next playTurn skip the draw and go straight to a discard from
        // this seat.
        mustDiscard = 1;

        discards[0]--;
        currentSeat = player;
    }

    /**
     * 吃牌：用最新打出的牌与本列手牌组成顺子；
     * 有多种吃法时记入 chowTiles 供选择，否则直接落定。
     */
    private void planChow(int column) {
        // decided drops to 0 only when several chows are possible and the player must choose. In
        // every other case the commit block at the end runs.
        int decided = 1;
        int d = discards[discards[0]];
        // Only tiles below 30 can form a sequence. For any other tile the flags stay 0, no tiles
        // are moved, and the commit block still runs.
        if (d < 30) {
        int i = 0;//列中有 d-2
        int j = 0;//列中有 d-1
        int k = 0;//列中有 d+1
        int m = 0;//列中有 d+2
        int h;
        for (h = meldRows[column]; h < 16; h++) {
            int t = hands[h][column];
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
                decided = 0;
                // chowTiles[0] holds 3 or 4 partner tiles. For d = 15 with 13, 14, 16 and 17 in
                // hand, it holds 13, 14, 16, 17 with count 4.
                chowTiles[0] = 3;
                chowTiles[1] = d - 2;
                chowTiles[2] = d - 1;
                chowTiles[3] = d + 1;
                if (m != 0) {
                    chowTiles[0]++;
                    chowTiles[4] = d + 2;
                }
            } else {
                // 取出 d-2, d-1 并与 d 一起亮出
                moveToMeld(column, d - 2, d - 1);
                // moveToMeld has freed rows meldRows..+2, and the meld is written there in
                // ascending order.
                hands[meldRows[column]][column] = d - 2;
                hands[meldRows[column] + 1][column] = d - 1;
                hands[meldRows[column] + 2][column] = d;
            }
        } else if ((j & k) != 0) {
            // 有 d-1, d+1
            if (m != 0) {
                // 还有 d+2，存在多种吃法
                decided = 0;
                chowTiles[0] = 3;
                chowTiles[1] = d - 1;
                chowTiles[2] = d + 1;
                chowTiles[3] = d + 2;
            } else {
                moveToMeld(column, d - 1, d + 1);
                hands[meldRows[column]][column] = d - 1;
                hands[meldRows[column] + 1][column] = d;
                hands[meldRows[column] + 2][column] = d + 1;
            }
        } else if ((k & m) != 0) {
            // 有 d+1, d+2
            moveToMeld(column, d + 1, d + 2);
            hands[meldRows[column]][column] = d;
            hands[meldRows[column] + 1][column] = d + 1;
            hands[meldRows[column] + 2][column] = d + 2;
        }
        }

        if (decided != 0) {
            // The meld becomes part of the shown area, the claimed tile is taken off the discard
            // pile with discards[0]--, and turn passes to this column with handPhase = 5.
            meldRows[column] += 3;
            sortFrom(column, meldRows[column]);
            mustDiscard = 1;
            discards[0]--;
            currentSeat = column;
            handPhase = 5;
        }
    }

    /**
     * 把列中的 val1、val2 分别移到已亮出部分之后的第 2、3 个位置。
     */
    private void moveToMeld(int column, int val1, int val2) {
        int i;
        // This shifts the hand down one row from meldRows, so row 16 is overwritten by row 15
        // and rows meldRows and meldRows+1 hold the same tile.
        for (i = 16; i > meldRows[column]; i--)
            hands[i][column] = hands[i - 1][column];
        for (i = meldRows[column] + 1; i < 17; i++)
            if (hands[i][column] == val1) {
                hands[i][column] = hands[meldRows[column] + 1][column];
                break;
            }
        for (i = meldRows[column] + 2; i < 17; i++)
            if (hands[i][column] == val2) {
                hands[i][column] = hands[meldRows[column] + 2][column];
                break;
            }
    }

    /**
     * 把各列中编号大于 39 的牌移入 flowers 并补牌，直到没有为止，然后整理各列。
     */
    private void replaceFlowers() {
        // A replacement from drawTile may itself be above 39, so the method recurses until a full
        // pass finds none. Only then are rows 0..15 of each column sorted.
        boolean noneFound = true;
        int i, j;
        for (i = 0; i < 4; i++)
            for (j = 0; j < 16; j++)
                if (hands[j][i] > 39) {
                    // flowers[0][column] is the count, and the tiles go in rows 1..count. The
                    // array has rows up to 8.
                    flowers[0][i]++;
                    flowers[flowers[0][i]][i] = hands[j][i];
                    hands[j][i] = drawTile();
                    noneFound = false;
                }
        if (noneFound){
            sortRange(0, 0, 15);
            sortRange(1, 0, 15);
            sortRange(2, 0, 15);
            sortRange(3, 0, 15);
            return;
        }
        replaceFlowers();
    }

    /**
     * 处理操作菜单按键：LEFT、RIGHT 左右切换选项（跳过不可用的选项），FIRE 执行选中项。
     */
    private void handleMenuInput() {
        switch (BaseCanvas.gameAction) {
            // Moving left skips menu items whose flag is false. If it lands on 0 with chowOffered
            // false, the break below sets the selection to 5, which is always available.
            case Canvas.LEFT:
                menuSelection--;
                if (menuSelection < 0)  menuSelection = 5;
                if (menuSelection == 4 && !winOffered)  menuSelection--;
                if (menuSelection == 3 && !readyOffered) menuSelection--;
                if (menuSelection == 2 && !kongOffered) menuSelection--;
                if (menuSelection == 1 && !pongOffered) menuSelection--;
                if (menuSelection == 0 && !chowOffered) break;
                return;
            case Canvas.RIGHT:
                // Moving right wraps from 5 to 0 and skips disabled items. Reaching 4 with winOffered
                // false falls back to 5 through the break.
                menuSelection++;
                if (menuSelection > 5) menuSelection = 0;
                if (menuSelection == 0 && !chowOffered) menuSelection++;
                if (menuSelection == 1 && !pongOffered) menuSelection++;
                if (menuSelection == 2 && !kongOffered) menuSelection++;
                if (menuSelection == 3 && !readyOffered) menuSelection++;
                if (menuSelection == 4 && !winOffered) break;
                return;
            case Canvas.FIRE:

                menuOptions = null;
                badgeSeat = 0;
                // Every choice except 5 (pass) and 3 sets showingBadge.
                if(menuSelection != 5 && menuSelection!=3)showingBadge = true;

                // wasReadyOffered keeps the old readyOffered flag, because readyOffered is cleared next and is still
                // needed by choice 5 when mustDiscard == 1.
                boolean wasReadyOffered = readyOffered;
                readyOffered = false;
                kongOffered = false;
                chowOffered = false;
                pongOffered = false;
                winOffered = false;

                if (menuSelection == 0) {
                    planChow(0);
                    // chowChoice 1 means planChow left several chows in chowTiles for the player
                    // to choose from. -1 means the chow is already placed.
                    chowChoice = (chowTiles[0] != 0) ? 1 : -1;

                    badgeKind = 0;
                    raisePowerGauge(badgeSeat, badgeKind);

                    if (chowChoice == -1) {
                        solver.reset(currentSeat);
                        solver.evaluate(currentSeat, hands, meldRows);
                        // A column already marked in seatRules[..][1] is not marked again.
                        // Result [1] takes priority over result [2].
                        if(seatRules[currentSeat][1]!=1){
                            if (solver.results[currentSeat][1] == 1) {
                                seatRules[currentSeat][1] = 1;
                            }  else if (solver.results[currentSeat][2] == 1) {
                                seatRules[currentSeat][2] = 1;
                            }
                        }
                        if (seatRules[currentSeat][1] == 1) {
                            this.readyOffered = true;
                            BaseCanvas.delay(100L);
                        } 
                    }
                } else {
                    if (menuSelection == 5 && mustDiscard == 0) {
                        // Passing on another seat's discard (mustDiscard 0) moves the turn to the
                        // next seat, wrapping 3 to 0.
                        currentSeat = currentSeat >= 3 ? 0 : currentSeat + 1;
                    } else if (menuSelection == 1) {
                        addTriplet(0);
                        badgeKind = 1;
                        raisePowerGauge(badgeSeat, badgeKind);

                        solver.reset(currentSeat);
                        solver.evaluate(currentSeat, hands, meldRows);
                        if(seatRules[currentSeat][1]!=1){
                            if (solver.results[currentSeat][1] == 1) {
                                seatRules[currentSeat][1] = 1;
                            }  else if (solver.results[currentSeat][2] == 1) {
                                seatRules[currentSeat][2] = 1;
                            }
                        }
                        if (seatRules[currentSeat][1] == 1) {
                            this.readyOffered = true;
                            BaseCanvas.delay(100L);
                        } 
                    } else if (menuSelection == 2 && mustDiscard == 0) {
                        addExposedKong(0);
                        badgeKind = 2;
                        raisePowerGauge(badgeSeat, badgeKind);
                    } else if (menuSelection == 2 && mustDiscard == 1) {
                        addSelfKong(0);
                        badgeKind = 7;
                        raisePowerGauge(badgeSeat, badgeKind);

                    } else if (menuSelection == 3 && mustDiscard == 1) {
                        choosingReady = true;
                        probeDiscards();
                        badgeKind = 3;
                        // 当前光标处的牌没有可和的牌时，向前找一张有的
                        if(discardWaits[hands[cursor][0]][0] == 0){
                            for(int c=0;c<=16;c++){
                                cursor = cursor> meldRows[0]? cursor-1 : 16;
                                if(discardWaits[hands[cursor][0]][0]>0){break;}
                            }
                        }

                    } else if (menuSelection == 5 && mustDiscard == 1 && wasReadyOffered) {
                        seatRules[0][1] = 0;
                        solver.reset(0);
                    }

                    // handPhase 11 is left unchanged. Every other phase returns to 5 after a menu
                    // action.
                    if (handPhase != 11) {
                        handPhase = 5;
                    }
                    if (menuSelection == 4) {
                        SpriteSet.reset();
                        sounds[2].play(1);

                        if(GameScreen2.vibrationOn){
                            SpriteSet.vibrate(1200);
                        }
                        badgeKind = mustDiscard == 1 ? 8 : 4;
                        declareWin(0);
                    }
                }
                // After any confirmed action, the selection resets to 5 and the animation counter
                // restarts.
                menuSelection = 5;
                menuSlide = 5;
                return;
            default:
                return;
        }
        menuSelection = 5;
    }

    /**
     * 检查 currentSeat 的下一列能否用最新打出的牌吃成顺子。
     */
    private boolean checkChow() {
        int d = discards[discards[0]];
        // Tiles of 30 and above (honours) cannot form a sequence. Only the next seat in turn order
        // may chow.
        if (d >= 30) {
            return false;
        }
        // 下一列（循环）
        int column = currentSeat >= 3 ? 0 : currentSeat + 1;
        int i = 0, j = 0, k = 0, m = 0, h = 0;        // h 标识是否存在同点数的牌
        int t;
        for (int n = meldRows[column]; n < 16; n++) {
            t = hands[n][column];
            if (d % 10 > 1 && d - t == 2) i = 1;  // 存在 d-2
            if (d % 10 > 0 && d - t == 1) j = 1;  // 存在 d-1
            if (d % 10 < 8 && t - d == 1) k = 1;  // 存在 d+1
            if (d % 10 < 7 && t - d == 2) m = 1;  // 存在 d+2
            if (d == t) h = 1;                    // 同点数

        }

        // When the next column is column 0, the player decides. playerReady suppresses the offer.
        // For other columns, a chow is taken only if the column holds no copy of d (h == 0).
        if ((i & j) != 0 || (j & k) != 0 || (k & m) != 0) {
            if (currentSeat == 3) {
                // 下一列是列 0，交给玩家选择
                if (playerReady) {
                    return false;
                }
                handPhase = 8;
                chowOffered = true;
                return true;
            } else if (h == 0) {
                // A column marked in both seatRules slots 2 and 4 does not take the chow.
                if (seatRules[(currentSeat + 1) % 4][2] == 1 && seatRules[(currentSeat + 1) % 4][4] == 1) {
                    return false;
                }
                if (readyDeclared[(currentSeat + 1) % 4] == 1) {
                    return false;
                }
                pendingMove = 4;
                claimSeat = currentSeat + 1;
                return true;
            }
        }
        return false;
    }

    /**
     * 检查其他列能否碰最新打出的牌（手中恰有两张）。
     */
    private boolean checkPong(int winningSeat) {
        int targetCol = -1;
        currentPiece = discards[discards[0]];

        for (int i = 0; i <= 3; i++) {
            // The first column in index order that holds exactly two copies wins.
            if (i != currentSeat && equalCount(i, currentPiece, meldRows[i], 15) == 2) {
                targetCol = i;
                break;
            }
        }
        if (targetCol != -1 && readyDeclared[targetCol] == 1) {
            return false;
        }
        // 列 0 可碰时交给玩家选择
        if (targetCol == 0) {

            handPhase = 6;
            pongOffered = true;
            return true;
        }
        // Other columns claim only when nothing can win on the tile (winOffered false) and
        // winningSeat is -1.
        if (!winOffered && targetCol != -1 && winningSeat == -1) {
            
            
            if (seatRules[targetCol][2] == 1 && seatRules[targetCol][4] == 1 && meldRows[targetCol] == 0) {
                return false;
            }
            pendingMove = 1;
            claimSeat = targetCol;
            return true;
        }
        return false;
    }

    /**
     * 检查其他列能否杠最新打出的牌（手中有三张）。
     */
    private boolean checkExposedKong(int winningSeat) {


        // With tilesLeft 0, kongs are disabled entirely.
        if (tilesLeft == 0) {
            return false;
        }

        int targetCol = -1;
        currentPiece = discards[discards[0]];
        // There is no break here, so if several columns qualify, the highest index wins.
        for (int i = 0; i <= 3; i++) {
            if (i != currentSeat && equalCount(i, currentPiece, meldRows[i], 15) == 3) {
                targetCol = i;
            }
        }

        if (targetCol != -1 && readyDeclared[targetCol] == 1) {
            return false;
        }

        // 列 0 可杠时交给玩家选择
        if (targetCol == 0) {
            handPhase = 7;
            kongOffered = true;
            pongOffered = true;
            return true;
        }

        if (!winOffered && targetCol != -1 && winningSeat == -1) {
            if (meldRows[targetCol] == 0 && seatRules[targetCol][2] == 1 && seatRules[targetCol][4] == 1) {
                return false;
            }
            pendingMove = 2;
            claimSeat = targetCol;
            return true;
        }
        return false;
    }

    /**
     * 找出能用最新打出的牌和牌的列（跳过出牌的列），没有则返回 -1。
     */
    private int findDiscardWinner() {
        winOffered = false;
        currentPiece = discards[discards[0]];

        // Column 0 is checked first. If it can win, the player is offered the win through handPhase 9
        // and winOffered.
        if (currentSeat != 0 && canWinWith(0, currentPiece)) {
            // 列 0 可和时交给玩家选择
            handPhase = 9;
            winOffered = true;
            return 0;
        }

        if (currentSeat != 1 && canWinWith(1, currentPiece)) {
            return 1;
        } else if (currentSeat != 2 && canWinWith(2, currentPiece)) {
            return 2;
            
        } else if (currentSeat != 3 && canWinWith(3, currentPiece)) {
            return 3;
            
        }
        return -1;
    }

    /**
     * 测试把指定的牌放入指定列第 16 行后能否和牌；除第 16 行留下该牌外，列内容保持不变。
     */
    private boolean canWinWith(int col, int tile) {
        // The tile is placed in row 16 before the snapshot is taken, so the restore keeps the tile
        // in row 16. Only the rearranging done by canFormHand is undone.
        hands[16][col] = tile;
        int i;
        // 保存原始数据
        int[] snapshot = new int[17];
        for (i = 0; i <= 16; i++)
            snapshot[i] = hands[i][col];
        boolean wins = canFormHand(col, meldRows[col], false);
        for (i = 0; i <= 16; i++)
            hands[i][col] = snapshot[i];
        return wins;
    }

    /**
     * 收集当前列可杠的牌，存入 kongTiles[1..]，张数记在 kongTiles[0]。
     */
    private boolean collectSelfKongs() {
        if (tilesLeft == 0) {
            return false;
        }

        kongTiles[0] = 0;
        boolean found = false;
        int i;
        // 手中四张相同
        for (i = meldRows[currentSeat]; i <= 14; i++)
            if (equalCount(currentSeat, hands[i][currentSeat], i, 16) == 4){
                found = true;
                kongTiles[0]++;
                kongTiles[kongTiles[0]] = hands[i][currentSeat];
            }

        // 已亮出的刻子，手中还有第四张
        for (i = 0; i < meldRows[currentSeat]; i += 3) {
            if ((hands[i][currentSeat] == hands[i + 1][currentSeat]) && (hands[i][currentSeat] == hands[i + 2][currentSeat])) {

                if (equalCount(currentSeat, hands[i][currentSeat], meldRows[currentSeat], 16) == 1) {
                    found = true;
                    kongTiles[0]++;
                    kongTiles[kongTiles[0]] = hands[i][currentSeat];
                }
            }
        }

        return found;
    }

    /**
     * 检查当前列是否有可杠的牌。
     */
    private boolean hasSelfKong() {
        if (tilesLeft == 0) {
            return false;
        }

        int i;
        // 手中四张相同
        for (i = meldRows[currentSeat]; i <= 14; i++)
            if (equalCount(currentSeat, hands[i][currentSeat], meldRows[currentSeat], 16) == 4) {

                return true;
            }

        // 已亮出的刻子，手中还有第四张
        for (i = 0; i < meldRows[currentSeat]; i += 3) {
            if ((hands[i][currentSeat] == hands[i + 1][currentSeat]) && (hands[i][currentSeat] == hands[i + 2][currentSeat])) {

                if (equalCount(currentSeat, hands[i][currentSeat], meldRows[currentSeat], 16) == 1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 检查当前列是否已能和牌，列内容保持不变。
     */
    private boolean hasWinningHand() {
        // 保存原始数据的快照
        int[] snapshot = new int[17];
        for (int i = 0; i <= 16; i++)
            snapshot[i] = hands[i][currentSeat];

        boolean wins = canFormHand(currentSeat, meldRows[currentSeat], false);

        // 恢复原始数据
        for (int i = 0; i <= 16; i++)
            hands[i][currentSeat] = snapshot[i];

        return wins;
    }

    /**
     * 某列在 flowers 中已有 7 张且另一列有 1 张时，记下该列（和牌）与那一列（付钱）并返回 true。
     */
    private boolean findFlowerWin() {
        // A column whose flower count is exactly 7 wins when another column's flower count is 1;
        // that column pays, as the discarder would.
        for (int i = 0; i < 4; i++)
            if (flowers[0][i] == 7) {
                for (int j = 0; j < 4; j++) {
                    if (flowers[0][j] == 1) {
                        winner = i;
                        payer = j;
                        return true;
                    }
                }
            }
        return false;
    }

    /**
     * 统计各列已亮出部分中 -10、-11 的总数，至少 4 个时返回 true。
     */
    private boolean hasFourKongs() {
        int count = 0;
        for (int i = 0; i < 4; i++) {
            // Only shown rows 0..meldRows-1 are counted, across all four columns.
            count += equalCount(i, -10, 0, meldRows[i]) + equalCount(i, -11, 0, meldRows[i]);
        }
        if (count >= 4)
            return true;
        else
            return false;

    }

    /**
     * 判断列 seat 从 row 行起的牌能否全部组成刻子、顺子加一对将；
     * 成功时把各位置的组合写入 winningHand。pairFound 为 true 表示将已找到。
     */
    boolean canFormHand(int seat, int row, boolean pairFound) {
        // 直接成立的特殊条件
        if (flowers[0][seat] == 8) {
            return true;
        }
        if (flowers[0][seat] == 7 && (flowers[0][0] == 1 || flowers[0][1] == 1 || flowers[0][2] == 1 || flowers[0][3] == 1)) {
            return true;
        }

        if (equalCount(seat, -10, 0, meldRows[seat]) + equalCount(seat, -11, 0, meldRows[seat]) == 4) {
            return true;
        }

        // The method sorts and swaps rows from row onward, so callers snapshot the column and
        // restore it afterwards.
        sortFrom(seat, row);
        // 以相同的两张作将
        if (!pairFound
                && hands[row][seat] == hands[row + 1][seat]
                && (row + 2 == 17 || canFormHand(seat, row + 2, true))) {

            // The pair is tried only before one has been found. row + 2 == 17 means the pair
            // was the last two tiles. The pair always goes to winningHand 15 and 16.
            winningHand[15] = winningHand[16] = hands[row][seat];
            return true;
        }

        // 三张相同组成刻子
        if (row < 15
                && (hands[row][seat] == hands[row + 1][seat]
                && hands[row][seat] == hands[row + 2][seat])) {
            // A set starting at row 14 uses rows 14..16, which ends the hand.
            if (row == 14) {
                winningHand[12] = winningHand[13] = winningHand[14] = hands[row][seat];
                return true;
            }
            if (canFormHand(seat, row + 3, pairFound)) {
                if (pairFound) {
                    // Once the pair has taken two rows earlier, later sets are written two
                    // positions lower. For example, with a pair at rows 0 and 1, a triplet at rows
                    // 2..4 fills winningHand 0..2, leaving 15 and 16 for the pair.
                    winningHand[row - 2] = winningHand[row - 1] = winningHand[row] = hands[row][seat];
                } else {
                    winningHand[row] = winningHand[row + 1] = winningHand[row + 2] = hands[row][seat];
                }
                return true;
            }
        }

        // 组成顺子（仅限编号小于 30 的牌）
        if (hands[row][seat] < 30) {
            // The search covers rows row+1..16 for the next two values. Tens boundaries are
            // not checked here.
            int secondRow = indexOf(seat, hands[row][seat] + 1, row + 1, 16);
            int thirdRow = indexOf(seat, hands[row][seat] + 2, row + 1, 16);
            if (secondRow != -1 && thirdRow != -1) {

                if (row == 14) {
                    winningHand[12] = hands[row][seat];
                    winningHand[13] = hands[row][seat] + 1;
                    winningHand[14] = hands[row][seat] + 2;
                    return true;
                }

                // 把顺子的后两张换到当前牌之后
                hands[secondRow][seat] = hands[row + 1][seat];
                hands[row + 1][seat] = hands[row][seat] + 1;
                hands[thirdRow][seat] = hands[row + 2][seat];
                hands[row + 2][seat] = hands[row][seat] + 2;

                // 检查剩余部分
                if (canFormHand(seat, row + 3, pairFound)) {
                    if (pairFound) {
                        winningHand[row - 2] = hands[row][seat];
                        winningHand[row - 1] = hands[row][seat] + 1;
                        winningHand[row] = hands[row][seat] + 2;
                    } else {
                        winningHand[row] = hands[row][seat];
                        winningHand[row + 1] = hands[row][seat] + 1;
                        winningHand[row + 2] = hands[row][seat] + 2;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 找出放入后能使列 column 和牌的所有牌，返回这些牌剩余张数的总和；
     * choosingReady 时把这些牌记入 discardWaits[probeTile]。
     */
    private int countWaits(int column) {
        int[] placeable = new int[15];
        int count = 0, score = 0;

        // 与本列手牌相同或相邻的牌作为候选
        int[] candidates = new int[43];
        int candCount = 0;
        // Candidates are values 0..36 with units below 9 that equal, or are one away from, a hand
        // tile in rows meldRows..15.
        for (int i = 0; i < 37; i++) {
            if (i % 10 < 9) {
                for (int j = meldRows[column]; j < 16; j++) {
                    if (hands[j][column] + 1 == i || hands[j][column] == i || hands[j][column] - 1 == i) {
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
            snapshot[i] = hands[i][column];
        }
        // 逐个测试放入该牌后能否和牌
        for (int i = 0; i < candCount; i++) {
            // Each trial starts from the untouched column, because canFormHand reorders rows.
            for (int j = 0; j < 17; j++)
                hands[j][column] = snapshot[j];
            hands[16][column] = candidates[i];
            if (canFormHand(column, meldRows[column], false)) {
                placeable[count] = candidates[i];
                count++;
            }
        }

        // 恢复原始值
        for (int i = 0; i < 17; i++) {
            hands[i][column] = snapshot[i];
        }

        // discardWaits[probeTile] is filled only once, while its count is still 0.
        if (choosingReady && discardWaits[probeTile][0] == 0) {
            for (int i = 0; i < count; i++) {
                discardWaits[probeTile][i + 1] = placeable[i];
                discardWaits[probeTile][0]++;
            }

        }

        for (int i = 0; i < count; i++) {
            // 剩余张数：4 减去已打出的和本列中的张数
            score = score + 4 - Solver.countOf(discards, placeable[i], 1, discards[0]) - Solver.countOf(snapshot, placeable[i], 0, 16);
        }

        return score;
    }

    /**
     * 依次假设打出列 0 的每张手牌，计算打出后能和的牌，结果记入 discardWaits。
     */
    private void probeDiscards() {
        // 保存列 0
        int[] snapshot = new int[17];
        for (int i = 0; i < 17; i++) {
            snapshot[i] = hands[i][0];
        }

        for (int j = meldRows[0]; j < 17; j++) {
            for (int i = 0; i < 17; i++) {
                hands[i][0] = snapshot[i];
            }
            // 用第 16 格的牌替换试打的牌
            probeTile = hands[j][0];
            // The probed tile is replaced by the row 16 tile. The hand rows are then re-sorted so
            // canFormHand sees an ordered hand.
            hands[j][0] = hands[16][0];
            sortRange(0, meldRows[0], 15);
            countWaits(0);
        }

        // 恢复列 0
        for (int i = 0; i < 17; i++) {
            hands[i][0] = snapshot[i];
        }
    }

    // Scores the winner's hand and settles the points between the players.
    private void scoreAndSettle() {
        int i;
        for (i = 0; i < this.meldRows[this.winner]; ++i) {
            if (this.hands[i][this.winner] != -1
                    && this.hands[i][this.winner] != -10) {
                if (this.hands[i][this.winner] == -11) {
                    this.winningHand[i] = this.hands[i - 1][this.winner];
                } else {
                    this.winningHand[i] = this.hands[i][this.winner];
                }
            } else {
                this.winningHand[i] = this.hands[i + 1][this.winner];
            }
        }

        this.canFormHand(this.winner, this.meldRows[this.winner], false);
        this.patternCount = 0;
        // The first three checks are exclusive special hands worth a fixed 8. When one of them
        // matches, all of the ordinary patterns below are skipped.
        if (flowers[0][this.winner] == 8) {
            this.patternTypes[this.patternCount] = 5;
            this.patternPoints[this.patternCount++] = 8;
        } else if (flowers[0][this.winner] == 7 && (flowers[0][0] == 1 || flowers[0][1] == 1 || flowers[0][2] == 1 || flowers[0][3] == 1)) {
            this.patternTypes[this.patternCount] = 4;
            this.patternPoints[this.patternCount++] = 8;
        } else if (this.equalCount(this.winner, -10, 0, this.meldRows[this.winner])
                + this.equalCount(this.winner, -11, 0, this.meldRows[this.winner])
                == 4) {
            this.patternTypes[this.patternCount] = 10;
            this.patternPoints[this.patternCount++] = 8;
        } else {
            if (this.isHeavenlyHand()) {
                // Statistics are only updated for seat 0 in mode 0. The same guard is used at
                // every counter below.
                if (this.gameMode == 0 && this.winner == 0) {
                    SessionStats.heavenlyHandWins++;
                }

                this.patternTypes[this.patternCount] = 1;
                this.patternPoints[this.patternCount++] = 24;
            }

            if (this.earlyReady[this.winner][0] == 1) {
                if (this.gameMode == 0 && this.winner == 0) {
                    SessionStats.blockedFirstWins++;
                }

                this.patternTypes[this.patternCount] = 3;
                this.patternPoints[this.patternCount++] = 16;
            } else if (this.earlyReady[this.winner][1] == 1) {
                if (this.gameMode == 0 && this.winner == 0) {
                    SessionStats.blockedSecondWins++;
                }

                this.patternTypes[this.patternCount] = 6;
                this.patternPoints[this.patternCount++] = 8;
            } else if (this.winner != 0 ? seatRules[this.winner][1] == 1 : this.playerReady) {
                this.patternTypes[this.patternCount] = 27;
                this.patternPoints[this.patternCount++] = 1;
            }

            if (this.isBigFourWinds()) {
                if (this.gameMode == 0 && this.winner == 0) {
                    SessionStats.bigFourWindsWins++;
                }

                this.patternTypes[this.patternCount] = 2;
                this.patternPoints[this.patternCount++] = 16;
            } else if (this.isSmallFourWinds()) {
                if (this.gameMode == 0 && this.winner == 0) {
                    SessionStats.smallFourWindsWins++;
                }

                this.patternTypes[this.patternCount] = 7;
                this.patternPoints[this.patternCount++] = 8;
            }

            if (this.isBigThreeDragons()) {
                if (this.gameMode == 0 && this.winner == 0) {
                    SessionStats.bigThreeDragonsWins++;
                }

                this.patternTypes[this.patternCount] = 8;
                this.patternPoints[this.patternCount++] = 8;
            } else if (this.isSmallThreeDragons()) {
                if (this.gameMode == 0 && this.winner == 0) {
                    SessionStats.smallThreeDragonsWins++;
                }

                this.patternTypes[this.patternCount] = 14;
                this.patternPoints[this.patternCount++] = 4;
            } else {
                // Dragon triplets are scored only when neither big nor small three dragons
                // matched, one point for each triplet.
                int dragonTriplets = this.countDragonTriplets();
                if (dragonTriplets > 0) {
                    this.patternTypes[this.patternCount] = 28;
                    this.patternPoints[this.patternCount++] = dragonTriplets;
                }
            }

            int tripletCount = this.countConcealedTriplets();
            // Five triplets scores 8 on its own and excludes the four-triplet, three-triplet and
            // all-triplet entries.
            if (tripletCount == 5) {
                if (this.gameMode == 0 && this.winner == 0) {
                    SessionStats.fiveTripletWins++;
                }

                this.patternTypes[this.patternCount] = 9;
                this.patternPoints[this.patternCount++] = 8;
            } else {
                if (tripletCount == 4) {
                    if (this.gameMode == 0 && this.winner == 0) {
                        SessionStats.fourTripletWins++;
                    }

                    this.patternTypes[this.patternCount] = 12;
                    this.patternPoints[this.patternCount++] = 5;
                } else if (tripletCount == 3) {
                    if (this.gameMode == 0 && this.winner == 0) {
                        SessionStats.threeTripletWins++;
                    }

                    this.patternTypes[this.patternCount] = 20;
                    this.patternPoints[this.patternCount++] = 2;
                }

                if (this.isAllTriplets()) {
                    if (this.gameMode == 0 && this.winner == 0) {
                        SessionStats.allTripletWins++;
                    }

                    this.patternTypes[this.patternCount] = 15;
                    this.patternPoints[this.patternCount++] = 4;
                }
            }

            if (this.isSingleSuit()) {
                if (this.gameMode == 0 && this.winner == 0) {
                    SessionStats.singleSuitWins++;
                }

                this.patternTypes[this.patternCount] = 11;
                this.patternPoints[this.patternCount++] = 8;
            } else if (this.isSuitPlusHonors()) {
                if (this.gameMode == 0 && this.winner == 0) {
                    SessionStats.suitPlusHonorsWins++;
                }

                this.patternTypes[this.patternCount] = 13;
                this.patternPoints[this.patternCount++] = 4;
            }

            if (this.isSequenceHand()) {
                if (this.gameMode == 0 && this.winner == 0) {
                    SessionStats.sequenceHandWins++;
                }

                this.patternTypes[this.patternCount] = 21;
                this.patternPoints[this.patternCount++] = 2;
            }

            if (this.isLastTile()) {
                if (this.gameMode == 0 && this.winner == 0) {
                    SessionStats.lastTileWins++;
                }

                this.patternTypes[this.patternCount] = 24;
                this.patternPoints[this.patternCount++] = 1;
            }

            // A full hand scores 1 when self-drawn and 2 when won on a discard.
            if (this.isFullyMelded()) {
                if (this.payer == -1) {
                    if (this.gameMode == 0 && this.winner == 0) {
                        SessionStats.fullHandSelfDrawWins++;
                    }

                    this.patternTypes[this.patternCount] = 18;
                    this.patternPoints[this.patternCount++] = 1;
                } else {
                    if (this.gameMode == 0 && this.winner == 0) {
                        SessionStats.fullHandDiscardWins++;
                    }

                    this.patternTypes[this.patternCount] = 17;
                    this.patternPoints[this.patternCount++] = 2;
                }
            }

            // isConcealedHand may be evaluated twice. A self-draw with a hand that is not
            // concealed still earns the type-32 point.
            if (this.isConcealedHand() && this.payer == -1) {
                if (this.gameMode == 0 && this.winner == 0) {
                    SessionStats.concealedHandWins++;
                }

                this.patternTypes[this.patternCount] = 16;
                this.patternPoints[this.patternCount++] = 2;
            } else if (this.isConcealedHand()) {
                if (this.gameMode == 0 && this.winner == 0) {
                    SessionStats.concealedHandWins++;
                }

                this.patternTypes[this.patternCount] = 31;
                this.patternPoints[this.patternCount++] = 1;
            } else if (this.payer == -1) {
                this.patternTypes[this.patternCount] = 32;
                this.patternPoints[this.patternCount++] = 1;
            }

            // The entry's value is seatFlowerCount, which countSeatFlowers is expected to set.
            if (this.countSeatFlowers() > 0) {
                this.patternTypes[this.patternCount] = 29;
                this.patternPoints[this.patternCount++] = this.seatFlowerCount;
            }

            // When seat flowers scored and a full flower set is present, one seat-flower point
            // moves into entry 19. The last entry is lowered by one, or dropped if it held only
            // one. This needs the last entry to be the one just added.
            if (this.seatFlowerCount > 0 && this.hasFlowerSet()) {
                if (this.seatFlowerCount > 1) {
                    --this.patternPoints[this.patternCount - 1];
                } else {
                    --this.patternCount;
                }

                this.patternTypes[this.patternCount] = 19;
                this.patternPoints[this.patternCount++] = 1;
            }

            // The dealer entry applies whether the dealer won or the dealer discarded the winning
            // tile.
            if (this.winner == GameStats.dealer || this.payer == GameStats.dealer) {
                if (GameStats.dealerStreak == 0) {
                    this.patternTypes[this.patternCount] = 33;
                    this.patternPoints[this.patternCount++] = 1;
                } else {
                    this.patternTypes[this.patternCount] = 33;
                    // The dealer's bonus grows by two for each consecutive hand the dealer keeps.
                    // A streak of 0 gives 1, a streak of 2 gives 5.
                    this.patternPoints[this.patternCount++] = GameStats.dealerStreak * 2 + 1;
                }

                if (this.gameMode == 0 && GameStats.dealer == 0 && this.winner == GameStats.dealer) {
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

            if (this.hasRoundWindTriplet()) {
                this.patternTypes[this.patternCount] = 30;
                this.patternPoints[this.patternCount++] = 1;
            }

            if (this.hasSeatWindTriplet()) {
                this.patternTypes[this.patternCount] = 30;
                this.patternPoints[this.patternCount++] = 1;
            }
        }

        int count = this.patternCount;
        int total;
        // With no scoring entries, a type-34 entry with a total of 0 is recorded so the result
        // list is never empty.
        if (count == 0) {
            this.patternTypes[count] = 34;
            total = 0;
        } else {
            total = 0;

            for (i = 0; i <= count; ++i) {
                total += this.patternPoints[i];
            }
        }

        // The total is stored one slot past the last scoring entry, and patternCount is advanced over
        // it. Readers therefore find the entries in 0..patternCount-2 and the sum at patternCount-1.
        this.patternPoints[count] = total;
        ++this.patternCount;
        this.handValue = this.basePoints;
        // The score is a fixed base plus points times the unit. For example, basePoints 10,
        // pointValue 2 and total 8 give 26.
        this.handValue += total * this.pointValue;
        if (this.gameMode == 1 && this.winner == 0) {
            Totals.total += total;
        }

        int j;
        int owed;
        int swap;
        // gameMode values 0 and 2 settle against GameStats.playerScores and record into scoreChanges. Mode 1 settles
        // against GameScreen2.seatTroops and records into troopChanges. Other values skip settlement but still
        // record the total.
        if (this.gameMode != 0 && this.gameMode != 2) {
            if (this.gameMode == 1) {
                // The points from before settlement are kept in shownTroops so the change can be
                // shown beside them.
                for (i = 0; i < 4; ++i) {
                    this.shownTroops[i] = GameScreen2.seatTroops[i];
                }

                for (i = 0; i < 4; ++i) {
                    if (i == this.winner) {
                        // payer == -1 marks a self-draw. The winner collects from all three
                        // others, so they get three times the base score, while each other seat
                        // pays the base once.
                        this.troopPayouts[i] = this.payer == -1 ? this.handValue * 3 : this.handValue;
                        // On a self-draw by a non-dealer, the dealer also pays the streak bonus.
                        // The same amount is added to the winner here and taken from the dealer
                        // below, so both sides stay equal.
                        if (this.payer == -1 && this.winner != GameStats.dealer) {
                            this.troopPayouts[i] += (GameStats.dealerStreak * 2 + 1) * this.pointValue;
                        }
                    } else if (this.payer == -1 || this.payer == i) {
                        this.troopPayouts[i] -= this.handValue;
                        if (this.payer == -1 && i == GameStats.dealer) {
                            this.troopPayouts[i] -= (GameStats.dealerStreak * 2 + 1) * this.pointValue;
                        }
                    } else {
                        this.troopPayouts[i] = 0;
                    }
                }

                // Rule 0 releases the first seat whose unit (seatUnits) is 0 from paying, provided
                // the winner's unit is not 0. The pending flag is cleared after one use.
                if (GameScreen2.specialMovesOn && GameScreen2.specialMoveReady[0] && GameScreen2.seatUnits[this.winner] != 0) {
                    if (this.payer == -1) {
                        for (i = 0; i < 4; ++i) {
                            if (GameScreen2.seatUnits[i] == 0) {
                                this.troopPayouts[i] = 0;
                                break;
                            }
                        }
                    } else if (GameScreen2.seatUnits[this.payer] == 0) {
                        this.troopPayouts[this.payer] = 0;
                    }

                    GameScreen2.specialMoveReady[0] = false;
                }

                // Rule 1 moves the payment of the first seat whose unit (seatUnits) is 1 onto the
                // seat with the most points. The sort below finds that seat.
                if (GameScreen2.specialMovesOn && GameScreen2.specialMoveReady[1] && GameScreen2.seatUnits[this.winner] != 1) {
                    int[] sortedPoints = new int[4];
                    int[] order = new int[4];

                    for (i = 0; i < 4; ++i) {
                        sortedPoints[i] = GameScreen2.seatTroops[i];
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

                    if (this.payer == -1) {
                        for (i = 0; i < 4; ++i) {
                            if (GameScreen2.seatUnits[i] == 1) {
                                this.troopPayouts[order[3]] += this.troopPayouts[i];
                                this.troopPayouts[i] = 0;
                                break;
                            }
                        }
                    } else if (GameScreen2.seatUnits[this.payer] == 1) {
                        this.troopPayouts[order[3]] += this.troopPayouts[this.payer];
                        this.troopPayouts[this.payer] = 0;
                    }

                    GameScreen2.specialMoveReady[1] = false;
                }

                // Rule 2 halves every amount, using integer division that rounds toward zero. For
                // example, -15 becomes -7 and 45 becomes 22. The settlement below recomputes the
                // winner's share from the halved debts.
                if (GameScreen2.specialMoveReady[2] && GameScreen2.specialMovesOn) {
                    for (i = 0; i < 4; ++i) {
                        this.troopPayouts[i] /= 2;
                    }

                    GameScreen2.specialMoveReady[2] = false;
                }

                // Rule 3 hands the winner's gain to the seat with the fewest points, unless the
                // winner already has the fewest.
                if (GameScreen2.specialMoveReady[3] && GameScreen2.specialMovesOn) {
                    int[] sortedPoints = new int[4];
                    int[] order = new int[4];

                    for (i = 0; i < 4; ++i) {
                        sortedPoints[i] = GameScreen2.seatTroops[i];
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

                    if (this.winner != order[3]) {
                        this.troopPayouts[order[3]] += this.troopPayouts[this.winner];
                        this.troopPayouts[this.winner] = 0;
                    }

                    GameScreen2.specialMoveReady[3] = false;
                }

                // Same floor as in the table branch, but checked against GameScreen2.seatTroops instead of
                // GameStats.playerScores.
                if (this.troopPayouts[0] < 0 && GameScreen2.seatTroops[0] + this.troopPayouts[0] < 0) {
                    this.troopPayouts[0] = -GameScreen2.seatTroops[0];
                }

                if (this.troopPayouts[1] < 0 && GameScreen2.seatTroops[1] + this.troopPayouts[1] < 0) {
                    this.troopPayouts[1] = -GameScreen2.seatTroops[1];
                }

                if (this.troopPayouts[2] < 0 && GameScreen2.seatTroops[2] + this.troopPayouts[2] < 0) {
                    this.troopPayouts[2] = -GameScreen2.seatTroops[2];
                }

                if (this.troopPayouts[3] < 0 && GameScreen2.seatTroops[3] + this.troopPayouts[3] < 0) {
                    this.troopPayouts[3] = -GameScreen2.seatTroops[3];
                }

                owed = 0;

                // Same settlement as the other branch: a seat with a positive amount receives the
                // sum of every other seat's negative amount, taken after the clamps above.
                for (i = 0; i < 4; ++i) {
                    if (this.troopPayouts[i] > 0) {
                        for (j = 0; j < 4; ++j) {
                            if (j != i && this.troopPayouts[j] < 0) {
                                owed -= this.troopPayouts[j];
                            }
                        }

                        this.troopPayouts[i] = owed;
                    }
                }

                for (i = 0; i < 4; ++i) {
                    this.troopChanges[i] = this.troopPayouts[i];
                }

                // Points are floored at zero after settlement. GameScreen2.unitTroops is indexed
                // by unit (seatUnits), so seats that share a unit overwrite one another, and the
                // last of them wins.
                for (i = 0; i < 4; ++i) {
                    GameScreen2.seatTroops[i] += this.troopPayouts[i];
                    if (GameScreen2.seatTroops[i] < 0) {
                        GameScreen2.seatTroops[i] = 0;
                    }

                    GameScreen2.unitTroops[GameScreen2.seatUnits[i]] = GameScreen2.seatTroops[i];
                }
            }
        } else {
            for (i = 0; i < 4; ++i) {
                if (i == this.winner) {
                    if (this.payer == -1) {
                        this.scorePayouts[i] = this.handValue * 3;
                    } else {
                        this.scorePayouts[i] = this.handValue;
                    }

                    if (this.payer == -1 && this.winner != GameStats.dealer) {
                        this.scorePayouts[i] += (GameStats.dealerStreak * 2 + 1) * this.pointValue;
                    }
                } else if (this.payer == -1 || this.payer == i) {
                    this.scorePayouts[i] -= this.handValue;
                    if (this.payer == -1 && i == GameStats.dealer) {
                        this.scorePayouts[i] -= (GameStats.dealerStreak * 2 + 1) * this.pointValue;
                    }
                } else {
                    this.scorePayouts[i] = 0;
                }
            }

            // shownScores keeps the table scores from before this hand, in the same way shownTroops does
            // in mode 1.
            this.shownScores[0] = GameStats.playerScores[0];
            this.shownScores[1] = GameStats.playerScores[1];
            this.shownScores[2] = GameStats.playerScores[2];
            this.shownScores[3] = GameStats.playerScores[3];
            if (GameScreen2.specialMovesOn && GameScreen2.specialMoveReady[0] && GameScreen2.seatUnits[this.winner] != 0) {
                if (this.payer == -1) {
                    for (i = 0; i < 4; ++i) {
                        if (GameScreen2.seatUnits[i] == 0) {
                            this.scorePayouts[i] = 0;
                            break;
                        }
                    }
                } else if (GameScreen2.seatUnits[this.payer] == 0) {
                    this.scorePayouts[this.payer] = 0;
                }

                GameScreen2.specialMoveReady[0] = false;
            }

            if (GameScreen2.specialMovesOn && GameScreen2.specialMoveReady[1] && GameScreen2.seatUnits[this.winner] != 1) {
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

                if (this.payer == -1) {
                    for (i = 0; i < 4; ++i) {
                        if (GameScreen2.seatUnits[i] == 1) {
                            this.scorePayouts[order[3]] += this.scorePayouts[i];
                            this.scorePayouts[i] = 0;
                            break;
                        }
                    }
                } else if (GameScreen2.seatUnits[this.payer] == 1) {
                    this.scorePayouts[order[3]] += this.scorePayouts[this.payer];
                    this.scorePayouts[this.payer] = 0;
                }

                GameScreen2.specialMoveReady[1] = false;
            }

            if (GameScreen2.specialMoveReady[2] && GameScreen2.specialMovesOn) {
                for (i = 0; i < 4; ++i) {
                    this.scorePayouts[i] /= 2;
                }

                GameScreen2.specialMoveReady[2] = false;
            }

            if (GameScreen2.specialMoveReady[3] && GameScreen2.specialMovesOn) {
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

                if (this.winner != order[3]) {
                    this.scorePayouts[order[3]] += this.scorePayouts[this.winner];
                    this.scorePayouts[this.winner] = 0;
                }

                GameScreen2.specialMoveReady[3] = false;
            }

            // A loser never pays more than they hold. With 30 points and an amount of -50, the
            // amount becomes -30, and the winner's share is later computed from that reduced
            // figure.
            if (this.scorePayouts[0] < 0 && GameStats.playerScores[0] + this.scorePayouts[0] < 0) {
                this.scorePayouts[0] = -GameStats.playerScores[0];
            }

            if (this.scorePayouts[1] < 0 && GameStats.playerScores[1] + this.scorePayouts[1] < 0) {
                this.scorePayouts[1] = -GameStats.playerScores[1];
            }

            if (this.scorePayouts[2] < 0 && GameStats.playerScores[2] + this.scorePayouts[2] < 0) {
                this.scorePayouts[2] = -GameStats.playerScores[2];
            }

            if (this.scorePayouts[3] < 0 && GameStats.playerScores[3] + this.scorePayouts[3] < 0) {
                this.scorePayouts[3] = -GameStats.playerScores[3];
            }

            owed = 0;

            for (i = 0; i < 4; ++i) {
                if (this.scorePayouts[i] > 0) {
                    for (j = 0; j < 4; ++j) {
                        if (j != i && this.scorePayouts[j] < 0) {
                            // Each loser's negative amount is added as a positive debt. For
                            // example, losers at -20 and -30 give the winner 50.
                            owed -= this.scorePayouts[j];
                        }
                    }

                    // The winner's amount is replaced by what the losers actually pay after
                    // clamping, not by the raw base score. Points therefore move between seats
                    // without being created.
                    this.scorePayouts[i] = owed;
                }
            }

            this.scoreChanges[0] = this.scorePayouts[0];
            this.scoreChanges[1] = this.scorePayouts[1];
            this.scoreChanges[2] = this.scorePayouts[2];
            this.scoreChanges[3] = this.scorePayouts[3];
            GameStats.playerScores[0] += this.scorePayouts[0];
            GameStats.playerScores[1] += this.scorePayouts[1];
            GameStats.playerScores[2] += this.scorePayouts[2];
            GameStats.playerScores[3] += this.scorePayouts[3];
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
        if (this.winner == 0 && total > GameStats.maxScore) {
            GameStats.maxScore = total;
        }

        if (this.gameMode == 0 && this.winner == 0) {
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

    private boolean isHeavenlyHand() {
        // True only when the dealer wins before any discard (discards[0] <= 0) and before any seat
        // has melded (every meldRows at zero or below).
        return winner == GameStats.dealer && discards[ 0 ] <= 0 && meldRows[ 0 ] <= 0 && meldRows[ 1 ] <= 0 && meldRows[ 2 ] <= 0 && meldRows[ 3 ] <= 0;
    }

    private boolean isBigFourWinds() {
        // Every code from 30 to 33 must appear exactly three times among the 17 entries of
        // winningHand.
        if ( equalCount( 5, 30, 0, 16 ) != 3 ) return false;
        if ( equalCount( 5, 31, 0, 16 ) != 3 ) return false;
        if ( equalCount( 5, 32, 0, 16 ) != 3 ) return false;
        if ( equalCount( 5, 33, 0, 16 ) != 3 ) return false;
        return true;
    }

    private boolean isSmallFourWinds() {
        // Returns true when each of codes 30 to 33 appears at least once.
        if ( indexOf( 5, 30, 0, 16 ) == -1 ) return false;
        if ( indexOf( 5, 31, 0, 16 ) == -1 ) return false;
        if ( indexOf( 5, 32, 0, 16 ) == -1 ) return false;
        if ( indexOf( 5, 33, 0, 16 ) == -1 ) return false;
        return true;
    }

    private boolean isBigThreeDragons() {
        return ( equalCount( 5, 34, 0, 16 ) == 3 && equalCount( 5, 35, 0, 16 ) == 3 && equalCount( 5, 36, 0, 16 ) == 3 );
    }

    private boolean isSmallThreeDragons() {
        // True when each of codes 34 to 36 appears at least once.
        return ( equalCount( 5, 34, 0, 16 ) != 0 && equalCount( 5, 35, 0, 16 ) != 0 && equalCount( 5, 36, 0, 16 ) != 0 );
    }

    private int countDragonTriplets() {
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

    private int countConcealedTriplets() {
        int count = 0;

        // Groups start after the winner's meld rows and step by three up to index 14.
        // A group matching currentPiece is skipped unless payer is -1.
        for ( int i = meldRows[ winner ]; i < 15; i += 3 ) {
            if ( winningHand[ i ] == winningHand[ i + 1 ] && winningHand[ i ] == winningHand[ i + 2 ] ) {
                if ( payer == -1 || currentPiece != winningHand[ i ] ) {
                    count++;
                }
            }
        }
        // Each -11 (concealed kong) marker in the winner's meld rows adds one more.
        for ( int i = 0; i < meldRows[ winner ]; i++ ) {
            if ( hands[ i ][ winner ] == -11 ) {
                count++;
            }
        }
        return count;
    }

    private boolean isAllTriplets() {
        for ( int i = 0; i < 15; i += 3 ) {
            if ( winningHand[ i ] != winningHand[ i + 1 ] || winningHand[ i ] != winningHand[ i + 2 ] ) {
                return false;
            }
        }
        return true;
    }

    private boolean isSingleSuit() {
        int suit = winningHand[ 0 ] / 10;
        // Codes divided by ten give the suit; suit 3 never qualifies. Only odd indices are checked
        // against winningHand[0].
        if ( suit == 3 ) return false;
        for ( int i = 1; i < 17; i += 2 ) {
            if ( winningHand[ i ] / 10 != suit ) {
                return false;
            }
        }
        return true;
    }

    private boolean isSuitPlusHonors() {
        int suit = -1;
        for ( int i = 0; i < 17; i++ ) {
            // The last code below 30 sets the suit; if none exists the hand fails.
            if ( winningHand[ i ] < 30 && winningHand[ i ] >= 0 ) {
                suit = winningHand[ i ] / 10;
            }
        }
        if ( suit == -1 ) {
            return false;
        }
        for ( int i = 0; i < 17; i++ ) {
            if ( winningHand[ i ] / 10 != suit && winningHand[ i ] / 10 != 3 ) {
                return false;
            }
        }
        return true;
    }

    private boolean isSequenceHand() {
        for ( int i = 0; i < 15; i += 3 ) {
            // Each group of three must hold three different codes below 30.
            if ( winningHand[ i ] > 29 || winningHand[ i + 1 ] > 29 || winningHand[ i + 2 ] > 29 ) return false;
            if ( winningHand[ i ] == winningHand[ i + 1 ] || winningHand[ i ] == winningHand[ i + 2 ] || winningHand[ i + 1 ] == winningHand[ i + 2 ] ) return false;
        }
        return true;
    }

    private boolean isFullyMelded() {
        return meldRows[ winner ] == 15;
    }

    private boolean isConcealedHand() {
        if ( meldRows[ winner ] == 0 ) {
            return true;
        }
        int count = 0;
        // Only the winner's meld rows 0..meldRows-1 are read. A winner with no meld rows passes
        // at once.
        for ( int i = 0; i < meldRows[ winner ]; i++ ) {
            if ( hands[ i ][ winner ] == -11 ) {
                count++;
            }
        }
        if ( count * 3 == meldRows[ winner ] ) {
            return true;
        }
        return false;
    }

    private int countSeatFlowers() {
        int matches = 0;
        // For example dealer 1, player 2, seatOffset 0 gives 41; entries equal to 41 or 45 count.
        // The result is also stored in seatFlowerCount.
        int target = ( seatOffset + 4 + winner - GameStats.dealer ) % 4 + 40;
        for ( int i = 0; i < flowers[ 0 ][ winner ]; i++ ) {
            if ( target == flowers[ i + 1 ][ winner ] || ( target + 4 ) == flowers[ i + 1 ][ winner ] ) {
                matches++;
            }
        }
        seatFlowerCount = matches;
        return matches;
    }

    private boolean hasFlowerSet() {
        int found0 = 0;
        int found1 = 0;
        int found2 = 0;
        int found3 = 0;
        int found4 = 0;
        int found5 = 0;
        int found6 = 0;
        int found7 = 0;
        // Flower rows run from 1 to the count kept in flowers[0].
        for ( int index = 1; index <= flowers[ 0 ][ winner ]; index++ ) {
            if ( 40 == flowers[ index ][ winner ] ) {
                found0 = 1;
            } else if ( 41 == flowers[ index ][ winner ] ) {
                found1 = 1;
            } else if ( 42 == flowers[ index ][ winner ] ) {
                found2 = 1;
            } else if ( 43 == flowers[ index ][ winner ] ) {
                found3 = 1;
            } else if ( 44 == flowers[ index ][ winner ] ) {
                found4 = 1;
            } else if ( 45 == flowers[ index ][ winner ] ) {
                found5 = 1;
            } else if ( 46 == flowers[ index ][ winner ] ) {
                found6 = 1;
            } else if ( 47 == flowers[ index ][ winner ] ) {
                found7 = 1;
            }
        }
        // Needs all of 40 to 43, or all of 44 to 47, in the player's flowers.
        if ( found0 != 0 && found1 != 0 && found2 != 0 && found3 != 0 ) {
            return true;
        } else if ( found4 != 0 && found5 != 0 && found6 != 0 && found7 != 0 ) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isLastTile() {
        return tilesLeft == 0;
    }

    private boolean hasRoundWindTriplet() {
        return equalCount( 5, 30 + GameStats.roundWind, 0, 16 ) == 3;
    }

    private boolean hasSeatWindTriplet() {
        // The modulo binds to winner only, so seatOffset is added in full.
        return equalCount( 5, 30 + ( seatOffset + winner % 4 ), 0, 16 ) == 3;
    }

    private void initBoardState() {
        // startingPoints sets the starting points, but gameMode of 0 replaces it with
        // GameScreen2.scoreThresholds[2].
        GameStats.playerScores[ 0 ] = GameStats.playerScores[ 1 ] = GameStats.playerScores[ 2 ] = GameStats.playerScores[ 3 ] = startingPoints;
        GameStats.handInRound = GameStats.roundWind = GameStats.dealer = 0;
        if ( gameMode != 0 ) {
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

        if ( mode <= 1 ) // modes 0 and 1 compute the sixth digit; only mode 0 draws it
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
            // Only slots 1 and 2 of each seatRules row are cleared; slot 0 and slots 3 to 5 keep
            // their values.
            for ( int j = 1; j <= 2; j++ ) {
                seatRules[ i ][ j ] = 0;
            }
        }

        for ( int i = 0; i <= 3; i++ ) {
            readyDeclared[ i ] = 0;
        }
        infoPage = blinkTicks = 0;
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

    private void raisePowerGauge(int seat, int kind) {
        // The gauge stops at 100. Kinds below 3 and kind 7 add 10, kinds 4 and 8 add 40, and other
        // kinds add nothing.
        if ( powerGauges[ seat ] < 100 ) {
            if ( kind < 3 || kind == 7 ) {
                powerGauges[ seat ] += 10;
            }
            else if ( kind == 4 || kind == 8 ) {
                powerGauges[ seat ] += 40;
            }
            if ( powerGauges[ seat ] >= 100 ) {
                powerGauges[ seat ] = 100;
                // Filling seat 0's gauge turns on gaugeNotice.
                if ( seat == 0 ) {
                    gaugeNotice = true;
                }
            }
        }
    }

    private void updateSeatHighlight(int kind, int seat, int frame) {
        // Frames up to 8 highlight the seat with blink 1, except for kinds 3 and 6. Frame 9 clears
        // the highlight.
        if ( frame <= 8 ) {
            if ( kind != 3 && kind != 6 ) {
                setSeatHighlight( true, seat, 1 );
            }
        }
        if ( frame == 9 ) {
            clearSeatHighlight();
        }
    }

    private void setSeatHighlight(boolean on, int seat, int blink) {
        this.highlightOn = on;
        this.highlightSeat = seat;
        this.highlightBlink = blink;
    }

    private void clearSeatHighlight() {
        setSeatHighlight( false, -1, -1 );
    }

    private void waitForBadge() throws Exception {
        badgeFrame = 0;
        // Waits while showingBadge is set, sleeping 100 ms per pass. If nothing else clears the flag it
        // drops after nine passes, about 0.9 s.
        while ( showingBadge ) {
            if ( badgeFrame < 8 ) {
                badgeFrame++;
            } else {
                badgeFrame = 0;
                showingBadge = false;
            }
            BaseCanvas.delay( 100L );
        }
        // The seat highlight is always cleared before the repaint.
        clearSeatHighlight();
        BaseCanvas.refresh();
    }

    private void loadAiOptions() {
        int[] values = GameScreen2.getHiScores();
        for ( int i = 0; i < 3; i++ ) {
            // Only the first three values are copied, so getHiScores must return at least three.
            aiOptions[ i ] = values[ i ];
        }
    }

    private void loadUnitStats() {
        int[][] values = BattleScreen.getUnitTable();
        for ( int i = 0; i < 4; i++ ) {
            // Overwrites all six slots of all four seatRules rows from the unit table.
            for ( int j = 0; j < 6; j++ ) {
                seatRules[ i ][ j ] = values[ i ][ j ];
            }
        }
    }

    private void drawWinProgress(Graphics graphics, int progress, int frame) {
        for ( int i = 0; i < endingBar; i++ ) {
            // One frame-1 mark is drawn per endingBar, moving left 12 pixels each from x = 228.
            sprites[ 13 ].paint( graphics, 1, GameScreen2.centerXOffset + 12 * ( 19 - i ), GameScreen2.centerYOffset + 180 );
        }
        // The && binds tighter than ||, so frames show for progress 5 to 12, and beyond that only
        // when progress % 4 is 2 or 3.
        if ( progress >= 5 && progress <= 12 || progress >= 11 && ( progress % 4 ) > 1 ) {
            sprites[ 26 ].paint( graphics, frame, GameScreen2.centerXOffset + 6 * ( 40 - endingSlide ), GameScreen2.centerYOffset + 180 );
        }
    }

    public final void refreshView() {
        GameScreen2.recalcLayout();
    }
}
