package unnamed;

public final class BattleCanvas extends BaseCanvas {

    public static Animation[] tileSets;
    public static short phase = 0;
    private int[][] tileGrid;
    private int phase2 = 1;
    private int[] bonusCounts = new int[4];
    private int[] deck = new int[145];
    private int bonus;
    private int[][] board2 = new int[17][4];
    public static int[][] history = new int[9][4];
    private int[] wall = new int[90];
    private int[] columnCounts = new int[4];

    private boolean finished, blocked, animating, locked, dealt, flagged;
    private int nextMove;
    private int lastMove;
    private int currentPlayer;
    private int phaseTicks;
    private int currentColumn;
    private int cursor;
    private int active;
    private int currentPlayer2;
    private int lastEvent;
    private int currentPiece;
    private int[] groupIds = new int[5];
    private int total = 0;
    private int seatOffset = 0;
    private int baseScore;
    private int bufferB;
    private int[] buffer = new int[20];
    private int stepCount = 0;
    private int[][] seatFlags = new int[4][2];
    public static int[][] columnStates = new int[][] {
    { 0, 0, 0, 0, 0, 0 },
    { 1, 0, 0, 0, 0, 0 },
    { 2, 0, 0, 0, 0, 0 },
    { 3, 0, 0, 0, 0, 0 }
};

    private boolean gameOver = false;
    private boolean isOver = false;
    private int animFrame2 = 0;
    private int animTicks = 5;
    private int drawCount = 0;

    private int[] bonusA = new int[5];
    private int[] deltas = new int[5];
    private boolean bust = false;
    private boolean firstRound = true;
    private int resultTicks = 0;
    private int dice1;
    private int dice2;
    private int dice3;

    private boolean waiting;
    private int lastDiscard;
    private int mode;
    private int roundCount;
    private int[][] scores;
    private boolean autoPlay2;
    private boolean isLocked;
    public static int returnCode = 0;
    private static Board solver;
    private int mode2;

    private boolean allowChi;
    private boolean dealing;
    private boolean hasFinish;
    private boolean animating2;
    private int animTicks2;
    private int animDelta;
    private int animLevel;

    private int[] dealtHand;
    private int[] changes;

    private static int[] dropCounts = new int[]{ 0, 0, 0, 0 };
    private boolean autoRoll;

    private boolean needsRefresh;
    private boolean awaiting;
    private int drawnFlower;
    private boolean fullyWon;
    private int elapsed;
    private int timeLimit;

    public final BaseCanvas nextScreen() throws Exception {

        System.gc();

        while(true) {
            switch ( phase ) {
            case 0:
                loadLastScores();
                // When selectedIndex is 1 and the game is paused, the board state is left as it
                // is, so a paused match resumes with its current state.
                if (GameScreen2.selectedIndex == 1 && GameScreen2.paused) {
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
                    Animation.reset();
                    for(int i = 0; i < 4; i++) {
                        dropCounts[i] = GameScreen2.counters[GameScreen2.ratings[i]];
                    }
                    phase = 5;
                    GameScreen2.loadStage(3);
                } else if(mode2 == 0) {
                    Animation.reset();
                    for(int i = 0; i < 4; i++)
                        dropCounts[i] = 0;
                    autoRoll = false;
                    phase = 5;
                    GameScreen2.loadStage(3);
                } else if(mode2 == 2) {
                    Animation.reset();
                    phase = 5;
                    GameScreen2.loadStage(3);
                }
                resetRound();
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
                    if (GameScreen2.selectedIndex == 1) {
                        GameScreen2.cursorX--;
                    } else if (GameScreen2.selectedIndex == 0) {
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

                Animation.reset();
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
                currentColumn = GameStats.seat;
                groupIds[0] = 0;
                currentPlayer = 0;
                lastMove = 0;
                lastEvent = 0;
                dealTiles();
                do {
                    switch (phase2) {
                        case 1:
                            animFrame2++;
                            waitMillis(200L);
                            if (animFrame2 >= 10 || (animFrame2 == 5 && GameScreen2.selectedIndex != 1)) {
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
                            waitMillis(100L);
                            break;
                        case 3:
                            waitMillis(100L);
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
                                        if (!dealt) {
                                            // In auto play with no stack available, this feeds a
                                            // key value of 8 so the loop acts as if that key were
                                            // pressed.
                                            lastKey = 8;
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
                                            solver.select(currentColumn);
                                            solver.fillFrom(currentColumn, board2, columnCounts);
                                            if (solver.cells[currentColumn][1] == 1) {
                                                columnStates[currentColumn][1] = 1;
                                            } else if (solver.cells[currentColumn][2] == 1) {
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
                                waitMillis(200L);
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
                                if (wall[0] == 1 && columnStates[GameStats.seat][1] == 1) {
                                    seatFlags[GameStats.seat][0] = 1;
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
                            waitMillis(100L);
                            break;
                        case 11:
                            Animation.reset();
                            blocked = false;
                            animating = false;
                            locked = false;
                            finished = false;
                            animFrame2 = 0;
                            reset();
                            // The loop waits until a key or pointer arrives; waiting is cleared
                            // after about ten 100 ms ticks even if no input comes.
                            do {
                                waitMillis(100L);
                                animFrame2++;
                                if (waiting && animFrame2 > 10) {
                                    waiting = false;
                                }
                            } while ( lastKey == 0 && lastPointer == 0 );
                            if (GameScreen2.selectedIndex == 1) {
                                GameScreen2.selectedStage--;
                                Totals.losses++;
                            } else if (GameScreen2.selectedIndex == 0) {
                                    SessionStats.rounds++;
                            }
                            if (GameScreen2.authorized) {
                                // The trial dialog runs only for authorized sessions; a return of
                                // 0 shows the follow-up prompt.
                                if (GameScreen2.showDialog(1, "您目前為試玩身分，還剩下" + GameScreen2.cursorX + "次的試玩次數*想要體驗完整好玩的遊戲*請下載正式版", 26, 26, this) == 0) {
                                showMessage(1, "還想繼續玩嗎?快去下載正式版吧!");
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
                            if (GameScreen2.selectedIndex == 1) {
                                GameScreen2.releaseResources(-1);
                                releaseResources(-1);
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
                            waitMillis(100L);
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
                waitMillis(100L);
                updateState();
                continue;
            case 7:
                if (gameOver) {
                    waitMillis(2000L);
                    resultTicks = 0;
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
                                            GameScreen2.tempCounts[i] = GameScreen2.stageConfig[GameScreen2.selectedLevel][1];
                                        }
                                    }
                                    // Running out at seat 0 is a loss; otherwise reaching the
                                    // level's life threshold, or stage 0, ends the match, and seat
                                    // 0 wins only when it has strictly more than each of the other
                                    // three.
                                    if (GameScreen2.tempCounts[0] <= 0) {
                                        dealing = true;
                                        Totals.draws++;
                                    } else if (GameScreen2.lives >= GameScreen2.stageConfig[GameScreen2.currentLevel - 1][3]) {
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
                                GameStats.pendingBonus = 0;
                                isLocked = false;
                            }
                            resultTicks++;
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
                                    waitMillis(100L);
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
                            Animation.reset();
                            clearCounts();
                            if (GameScreen2.authorized) {
                                if (GameScreen2.cursorX == 0) {
                                    if (GameScreen2.showDialog(1, "您已達試玩的上限*想要體驗完整好玩的遊戲*請前往加入會員吧*請下載正式版", 26, 26, this) != 0) {
                                        GameScreen2.stageIndex = 0;
                                        GameScreen2.loadStage(1);
                                        phase = 10;
                                        continue;
                                    }
                                    showMessage(1, "還想繼續玩嗎?快去下載正式版吧!");
                                    refresh();
                                } else if (GameScreen2.showDialog(1, "您目前為試玩身分，還剩下" + GameScreen2.cursorX + "次的試玩次數*想要體驗完整好玩的遊戲*請下載正式版", 26, 26, this) == 0) {
                                    showMessage(1, "還想繼續玩嗎?快去下載正式版吧!");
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
                                if (currentPlayer != GameStats.seat) {
                                    advanceRound();
                                }
                                releaseResources(-1);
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
                                releaseResources(-1);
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
                                GameStats.pendingBonus = 0;
                                isLocked = false;
                                fullyWon = true;
                            }
                            resultTicks++;
                        }
                        if (fullyWon) {
                            if (mode2 == 0 && currentPlayer == 0) {
                                Settings.setMusic(true);
                            }
                            fullyWon = false;
                        }
                        if (elapsed > timeLimit && (lastKey != 0 || lastPointer != 0)) {
                            if (dealing || hasFinish) {
                                animating2 = true;
                                // This version lasts 46 ticks, and animDelta grows by 5 on ticks 6
                                // to 12, which adds 35.
                                for (int i = 0; i < 46; i++) {
                                    waitMillis(100L);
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
                            Animation.reset();
                            clearCounts();
                            if (GameScreen2.authorized) {
                                if (GameScreen2.cursorY == 0) {
                                    if (GameScreen2.showDialog(1, "您已達試玩的上限*想要體驗完整好玩的遊戲*請前往加入會員吧*請下載正式版", 26, 26, this) != 0) {
                                        GameScreen2.stageIndex = 0;
                                        GameScreen2.loadStage(1);
                                        phase = 10;
                                        continue;
                                    }
                                    showMessage(1, "還想繼續玩嗎?快去下載正式版吧!");
                                    refresh();
                                } else if (GameScreen2.showDialog(1, "您目前為試玩身分，還剩下" + GameScreen2.cursorY + "次的試玩次數*想要體驗完整好玩的遊戲*請下載正式版", 26, 26, this) == 0) {
                                    showMessage(1, "還想繼續玩嗎?快去下載正式版吧!");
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
                                if (currentPlayer != GameStats.seat) {
                                    advanceRound();
                                }
                                GameScreen2.loadStage(3);
                                return new BattleCanvas();
                            }
                            clearCounts();
                            phase = 3;
                            releaseResources(-1);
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
                                GameStats.pendingBonus = 0;
                                isLocked = false;
                                fullyWon = true;
                            }
                            resultTicks++;
                        }
                        if (elapsed > timeLimit && (lastKey != 0 || lastPointer != 0)) {
                            if (dealing) {
                                animating2 = true;
                                for (int i = 0; i < 46; i++) {
                                    waitMillis(100L);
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
                            Animation.reset();
                            clearCounts();
                            phase = 5;
                            if (!allowChi) {
                                if (currentPlayer != GameStats.seat) {
                                    advanceRound();
                                }
                                GameScreen2.loadStage(3);
                                return new BattleCanvas();
                            }
                            clearCounts();
                            phase = 3;
                            releaseResources(-1);
                            GameScreen2.loadStage(5);
                        }
                        elapsed++;
                    }
                }
                waitMillis(100L);
                continue;
            case 8:
                waitMillis(100L);
                updateState();
                continue;
            case 10:
                releaseResources(-1);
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

}
