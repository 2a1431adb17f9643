package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleCanvas extends BaseCanvas {
    public static Asset[] assets;
    public static String[] texts;
    public static SpriteSheet[] sprites;
    private int[][] table;
    private int phase = 1;
    private int[] actionSigns = new int[4];
    private int flowerMode;
    private int[][] board2 = new int[17][4];
    public static int[][] history = new int[9][4];
    private int stepCount = 0;
    private int[] colorCodes = new int[17];
    private int[] wall = new int[90];
    private int[] columnCounts = new int[4];
    private boolean done;
    private boolean bust;
    private boolean isOver;
    private boolean locked;
    private boolean busted;
    private boolean needE;
    private int timerFlags;
    private int point19;
    private int winner;
    private int onSeat;
    private int movesTaken;
    private int cursor;
    private int selection = -1;
    private int currentPiece;
    private int offset = 0;
    private int entryCount;
    private int[] entryLabels = new int[20];
    private int[] entryValues = new int[20];
    public static int[][] columnStates = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
    private boolean active = false;
    private int romTick = 0;
    private int[] claimFlags = {0, 0, 0, 0};
    private int[] playerCards = new int[5];
    private int[] actionCounts = new int[5];
    private boolean isBlockOk = false;
    private int currentCell = 0;
    public static int[] options = new int[3];
    private boolean claimed;
    private int lastWinner;
    private int lastDiscarder;
    private int meterValue;
    private int frameTick;
    public static int roundCount = 0;
    private static Solver solver;
    private int scorePage;
    private int[] ties;
    private int[] moveCount;
    private int[] moveSigns;
    private static int[] dropCounts = {0, 0, 0, 0};
    private boolean awaiting;
    private int lastD;

    private void drawSystemIcon(Graphics g, int num) {
        GameScreen2.drawSpriteColumn(g, sprites[27], 4, GameScreen2.centerX + 0, GameScreen2.centerY + 60, 240);

        // Each page shows up to three entries, num*3 to num*3+2. An entry is drawn only if its
        // index is at most entryCount - 2, because the last entry (entryCount - 1) holds the total
        // drawn on the bottom row. With entryCount = 5, page 0 shows entries 0 to 2 and page 1
        // shows entry 3.
        if (num * 3 <= entryCount - 2) {
            sprites[7].paint(g, entryLabels[num * 3], GameScreen2.centerX + 24, GameScreen2.centerY + 84);
            sprites[7].paint(g, 35, GameScreen2.centerX + 162, GameScreen2.centerY + 84);
            drawNumber(g, entryValues[num * 3], 126, 84);
        }
        if (num * 3 + 1 <= entryCount - 2) {
            sprites[7].paint(g, entryLabels[num * 3 + 1], GameScreen2.centerX + 24, GameScreen2.centerY + 120);
            sprites[7].paint(g, 35, GameScreen2.centerX + 162, GameScreen2.centerY + 120);
            drawNumber(g, entryValues[num * 3 + 1], 126, 120);
        }
        if (num * 3 + 2 <= entryCount - 2) {
            sprites[7].paint(g, entryLabels[num * 3 + 2], GameScreen2.centerX + 24, GameScreen2.centerY + 156);
            sprites[7].paint(g, 35, GameScreen2.centerX + 162, GameScreen2.centerY + 156);
            drawNumber(g, entryValues[num * 3 + 2], 126, 156);
        }

        sprites[7].paint(g, 0, GameScreen2.centerX + 24, GameScreen2.centerY + 192);
        // entryCount must be at least 1 here, or entryValues[-1] throws.
        drawNumber(g, entryValues[entryCount - 1], 132, 192);
        sprites[7].paint(g, 35, GameScreen2.centerX + 162, GameScreen2.centerY + 192);
    }

    // draws a number of up to two digits; the tens digit is left out below 10
    private static void drawNumber(Graphics g, int num, int x, int y) {
        if (num >= 10)
            sprites[10].paint(g, 22 + num / 10, GameScreen2.centerX + x, GameScreen2.centerY + y);

        sprites[10].paint(g, 22 + num % 10, GameScreen2.centerX + x + 12, GameScreen2.centerY + y);
    }

    private void drawScores(Graphics g) {
        GameScreen2.drawItemSlots(g);

        switch (scorePage) {
            case 1:
                drawValue(g, ties[1], 108, 0, 4);
                drawValue(g, ties[2], 108, 60, 4);
                drawValue(g, ties[3], 108, 120, 4);
                drawValue(g, ties[0], 108, 180, 4);
                if (moveCount[1] != 0)
                    drawValue(g, moveCount[1], 144, 24, moveSigns[1] > 0 ? 2 : 3);
                if (moveCount[2] != 0)
                    drawValue(g, moveCount[2], 144, 84, moveSigns[2] > 0 ? 2 : 3);
                if (moveCount[3] != 0)
                    drawValue(g, moveCount[3], 144, 144, moveSigns[3] > 0 ? 2 : 3);
                if (moveCount[0] != 0)
                    drawValue(g, moveCount[0], 144, 204, moveSigns[0] > 0 ? 2 : 3);
                break;
            case 0:
            case 2:
                drawValue(g, playerCards[1], 108, 0, 4);
                drawValue(g, playerCards[2], 108, 60, 4);
                drawValue(g, playerCards[3], 108, 120, 4);
                drawValue(g, playerCards[0], 108, 180, 4);
                if (actionCounts[1] != 0)
                    drawValue(g, actionCounts[1], 144, 24, actionSigns[1] > 0 ? 2 : 3);
                if (actionCounts[2] != 0)
                    drawValue(g, actionCounts[2], 144, 84, actionSigns[2] > 0 ? 2 : 3);
                if (actionCounts[3] != 0)
                    drawValue(g, actionCounts[3], 144, 144, actionSigns[3] > 0 ? 2 : 3);
                if (actionCounts[0] != 0)
                    drawValue(g, actionCounts[0], 144, 204, actionSigns[0] > 0 ? 2 : 3);
                break;
        }

        if (isBlockOk && scorePage == 1) {
            // A cell mark for a seat is drawn only when its ties value is 0 and currentCell is in
            // 0-2, 6-8 or above 11.
            if (ties[1] == 0 && (currentCell >= 0 && currentCell <= 2 || currentCell >= 6 && currentCell <= 8 || currentCell > 11))
                sprites[26].paint(g, 2, GameScreen2.centerX + 12, GameScreen2.centerY + 24);
            if (ties[2] == 0 && (currentCell >= 0 && currentCell <= 2 || currentCell >= 6 && currentCell <= 8 || currentCell > 11))
                sprites[26].paint(g, 2, GameScreen2.centerX + 12, GameScreen2.centerY + 84);
            if (ties[3] == 0 && (currentCell >= 0 && currentCell <= 2 || currentCell >= 6 && currentCell <= 8 || currentCell > 11))
                sprites[26].paint(g, 2, GameScreen2.centerX + 12, GameScreen2.centerY + 144);
        }
    }

    private void showPlayerDiscard(Graphics g, int card, int pos, int cnt) {
        if (cnt <= 8) {
            if (card != 9) {
                sprites[8].paint(g, 9, GameScreen2.centerX + GameScreen2.positionsA[pos][0], GameScreen2.centerY + GameScreen2.positionsA[pos][1]);
            }
            if (card == 6) {
                sprites[28].paint(g, GameScreen2.positionTable[37][0], GameScreen2.centerX + GameScreen2.positionsA[pos][0] + 12, GameScreen2.centerY + GameScreen2.positionsA[pos][1] + 12);
                sprites[28].paint(g, GameScreen2.positionTable[37][1], GameScreen2.centerX + GameScreen2.positionsA[pos][0] + 36, GameScreen2.centerY + GameScreen2.positionsA[pos][1] + 12);
            } else if (card == 8 && frameTick <= 3) {
                sprites[28].paint(g, GameScreen2.positionTable[45][0], GameScreen2.centerX + GameScreen2.positionsA[pos][0] + 12, GameScreen2.centerY + GameScreen2.positionsA[pos][1] + 12);
                sprites[28].paint(g, GameScreen2.positionTable[45][1], GameScreen2.centerX + GameScreen2.positionsA[pos][0] + 36, GameScreen2.centerY + GameScreen2.positionsA[pos][1] + 12);
            }
            switch (card) {
                case 0:
                    sprites[28].paint(g, GameScreen2.positionTable[40][0], GameScreen2.centerX + GameScreen2.positionsA[pos][0] + 24, GameScreen2.centerY + GameScreen2.positionsA[pos][1] + 12);
                    break;
                case 1:
                    sprites[28].paint(g, GameScreen2.positionTable[41][0], GameScreen2.centerX + GameScreen2.positionsA[pos][0] + 24, GameScreen2.centerY + GameScreen2.positionsA[pos][1] + 12);
                    break;
                case 2:
                    sprites[28].paint(g, GameScreen2.positionTable[42][0], GameScreen2.centerX + GameScreen2.positionsA[pos][0] + 24, GameScreen2.centerY + GameScreen2.positionsA[pos][1] + 12);
                    break;
                case 4:
                    sprites[28].paint(g, GameScreen2.positionTable[44][0], GameScreen2.centerX + GameScreen2.positionsA[pos][0] + 24, GameScreen2.centerY + GameScreen2.positionsA[pos][1] + 12);
                    break;
                case 7:
                    sprites[28].paint(g, GameScreen2.positionTable[42][0], GameScreen2.centerX + GameScreen2.positionsA[pos][0] + 24, GameScreen2.centerY + GameScreen2.positionsA[pos][1] + 12);
                    break;
                case 8:
                    sprites[28].paint(g, GameScreen2.positionTable[45][0], GameScreen2.centerX + GameScreen2.positionsA[pos][0] + 12, GameScreen2.centerY + GameScreen2.positionsA[pos][1] + 12);
                    sprites[28].paint(g, GameScreen2.positionTable[45][1], GameScreen2.centerX + GameScreen2.positionsA[pos][0] + 36, GameScreen2.centerY + GameScreen2.positionsA[pos][1] + 12);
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
            sprites[8].paint(g, 9, GameScreen2.centerX + 84 * 2, GameScreen2.centerY + 102);
        } else if (pos == 2) {
            sprites[8].paint(g, 9, GameScreen2.centerX + 84, GameScreen2.centerY + 78);
        } else if (pos == 3) {
            sprites[8].paint(g, 9, GameScreen2.centerX + 0, GameScreen2.centerY + 102);
        } else if (pos == 0) {
            sprites[8].paint(g, 9, GameScreen2.centerX + 84, GameScreen2.centerY + 162);
        }

        if (arg < 37) {
            sprites[28].paint(g, GameScreen2.positionTable[arg][0], GameScreen2.centerX + GameScreen2.positionsA[pos][0] + 12, GameScreen2.centerY + GameScreen2.positionsA[pos][1] + 12);
            sprites[28].paint(g, GameScreen2.positionTable[arg][1], GameScreen2.centerX + GameScreen2.positionsA[pos][0] + 36, GameScreen2.centerY + GameScreen2.positionsA[pos][1] + 12);
        } else if (37 <= arg) {
            sprites[28].paint(g, GameScreen2.positionTable[37][0], GameScreen2.centerX + GameScreen2.positionsA[pos][0] + 12, GameScreen2.centerY + GameScreen2.positionsA[pos][1] + 12);
            sprites[28].paint(g, GameScreen2.positionTable[37][1], GameScreen2.centerX + GameScreen2.positionsA[pos][0] + 36, GameScreen2.centerY + GameScreen2.positionsA[pos][1] + 12);
        }
    }

    /**
     * Blocks the calling thread for about 600 ms (6 × 100 ms) while awaiting is true, so the drawn
     * or discarded tile in lastD can be shown before play goes on.
     */
    private void pause() {
        for (int i = 0; i < 6; i++) {
            BaseCanvas.sleep(100L);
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
        if (needE) {
            needE = false;
        } else {
            // movesTaken 0 means the seat has not drawn yet. This call draws only, and the discard
            // happens on the next call.
            if (movesTaken == 0) {
                movesTaken = 1;

                // gives a new tile
                board2[16][onSeat] = drawTile();
                currentPiece = board2[16][onSeat];

                // tiles above 39 are put aside in history
                if (board2[16][onSeat] > 39) {
                    lastD = board2[16][onSeat];
                    awaiting = true;
                    pause();

                    history[0][onSeat]++;
                    history[history[0][onSeat]][onSeat] = board2[16][onSeat];
                    needE = true;

                    if (history[0][onSeat] == 8) {
                        makeMove(onSeat);
                        point19 = -1;
                    } else if (findReadyColumn()) {
                        makeMove(onSeat);
                    }

                    if (flowerMode == 0) {
                        phase = 11;
                        romTick = 0;
                        return;
                    }
                }
                return;
            }
            // With options[0] of 0 or 1, the move is taken only half the time, and on the other
            // half the turn just returns with no discard. Any other options[0] value always takes
            // it.
            if (canStackColumn() && !(GameScreen2.doneFlags[5] && GameScreen2.hintsOn)) {
                if (options[0] == 0) {
                    if (BaseCanvas.randomRange(0, 1) == 0) {
                        makeMove(onSeat);
                        point19 = -1;
                        return;
                    }
                    return;
                }
                if (options[0] == 1) {
                    if (BaseCanvas.randomRange(0, 1) == 0) {
                        makeMove(onSeat);
                        point19 = -1;
                        return;
                    }
                    return;
                }
                makeMove(onSeat);
                point19 = -1;
                return;
            }
            if (maybeRoll()) {
                timerFlags = 3;
                return;
            }
            prepareTurn();

            if (dropCounts[onSeat] == 100)
                if (GameScreen2.newGame)
                    tryWinningSet(onSeat);

            lastDiscarder = onSeat;
            point19 = onSeat;
            int point = chooseColumnFor();

            boolean cap = false;
            boolean otomo = false;
            boolean cam = false;

            // Seat 0 is never offered the claim, and neither is -1 (no column).
            if (point != -1 && point != 0) {
                if (columnStates[point][5] == 1 && columnStates[point][1] == 1) {
                    if (countPlacements(point) < 6) {
                        if (countPlacements(point) == 5) {
                            if (BaseCanvas.randomRange(0, 10) % 2 == 0)
                                makeMove(point);
                        } else if (options[0] == 0) {
                            if (BaseCanvas.randomRange(0, 1) == 0) {
                                makeMove(point);
                            }
                        } else if (options[0] == 1) {
                            if (BaseCanvas.randomRange(0, 1) == 0) {
                                makeMove(point);
                            }
                        } else {
                            makeMove(point);
                        }
                    }
                } else {
                    if (BaseCanvas.randomRange(0, 1) == 0) {
                        makeMove(point);
                    }
                }
            }

            // makeMove sets phase 12, and once it has, the rest of the turn must not run.
            if (phase == 12)
                return;

            if (!(GameScreen2.doneFlags[4] && GameScreen2.hintsOn)) {
                otomo = canSlideLeft(point);

                cam = tryDropOnOther(point);

                if (onSeat == 3 && locked || !otomo)
                    cap = canSlideRight();
            }

            if (done)
                return;
            if (isOver)
                return;
            if (locked)
                return;
            if (busted)
                return;

            if (bust)
                return;
            else if (otomo || cam || cap)
                return;

            // Play passes to the next seat (0→1→2→3→0) only when no claim or end condition above
            // has returned early.
            onSeat = (onSeat + 1) % 4;
            cursor = -1;
        }

        movesTaken = 0;
    }

    /**
     * The acting seat's 17 slots are copied first and put back at the end, so encodeMoves may
     * change board2[..][seat] and the hand is restored afterwards.
     */
    private void makeMove(int seat) {
        int[] temp = new int[17];

        meterValue = 4;

        if (seat != 0) {
            timerFlags = 5;
        }
        addMeterValue(seat, meterValue);
        phase = 12;

        claimed = true;
        if (movesTaken == 0) {
            // When the winning tile has not yet been drawn, the latest discard is used as slot 16.
            board2[16][seat] = wall[wall[0]];

            currentPiece = board2[16][seat];
        } else {
            point19 = -1;
        }

        // back up the hand of the acting seat
        for (int i = 0; i < 17; i++) {
            temp[i] = board2[i][seat];
        }

        winner = seat;
        lastWinner = seat;

        if (point19 > -1) {
            lastDiscarder = point19;
        }

        onSeat = seat;
        movesTaken = 1;

        encodeMoves();

        GameStats.handsPlayed++;
        // Session counters rise only when scorePage is 0. Game counters always rise. point19 == -1
        // marks a self-draw, and point19 == 0 means seat 0 gave the tile.
        if (winner == 0) {
            if (scorePage == 0 && winner == 0) {
                SessionStats.wins++;
                SessionStats.winsTotal++;
            }

            GameStats.wins++;
            if (point19 == -1) {
                if (scorePage == 0 && winner == 0) {
                    SessionStats.selfDrawWins++;
                    SessionStats.selfDrawWinsTotal++;
                }

                GameStats.selfDrawWins++;
            }
        } else {
            if (point19 == 0) {
                if (scorePage == 0) {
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
        GameStats.repeatCount = 0;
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

        currentPiece = board2[16][onSeat];
        if (columnStates[onSeat][1] != 1) {
            sortRange(onSeat, columnCounts[onSeat], 16);

            // Only seats not flagged in columnStates[seat][1] ask the solver which slot to
            // discard. A negative result, or a flagged seat, discards the drawn tile in slot 16.
            temp = solver.solve(onSeat, board2, columnCounts);

            if (solver.sprites[onSeat][1] == 1)
                columnStates[onSeat][1] = 1;
            else if (solver.sprites[onSeat][2] == 1)
                columnStates[onSeat][2] = 1;
        }

        if (temp < 0)
            temp = 16;

        solver.place(onSeat, board2[temp][onSeat]);
        // The discard is pushed onto wall, and the drawn tile fills the gap. Slots from
        // columnCounts to 15 are sorted again, and slot 16 becomes stale.
        wall[0]++;
        wall[wall[0]] = board2[temp][onSeat];
        board2[temp][onSeat] = board2[16][onSeat];

        movesTaken = 0;
        sortRange(onSeat, columnCounts[onSeat], 15);

        lastD = wall[wall[0]];
        awaiting = true;
        pause();

        // Flag 1 becomes a one-time claim only if countPlacements is at least 1; otherwise it is
        // cleared.
        if (columnStates[onSeat][1] == 1 && claimFlags[onSeat] == 0) {
            if (countPlacements(onSeat) >= 1) {
                claimFlags[onSeat] = 1;
            } else {
                columnStates[onSeat][1] = 0;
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
        // movesTaken = 1 makes the next playTurn skip the draw and go straight to a discard from
        // this seat.
        movesTaken = 1;

        wall[0]--;
        onSeat = pos;
    }
}
