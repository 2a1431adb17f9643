package unnamed;

/**
 * Owns one hand's board and result buffers. Seats are numbered 0 to 3, and seat 0 is the local
 * player.
 */
public final class BattleCanvas extends BaseCanvas {
    public static SpriteSet[] tileSets;
    private int[] bonusCounts = new int[4];
    private int[][] board2 = new int[17][4];
    public static int[][] history = new int[9][4];
    private int comboCount = 0;
    private int[] colorCodes = new int[17];
    private int[] columnCounts = new int[4];
    private boolean animating;
    private int lastMove;
    private int currentPlayer;
    private int currentColumn;
    private int hoverIndex = -1;
    private int[] chainBuffer = new int[6];
    private int baseScore;
    private int bufferB;
    private int[] commandTypes = new int[20];
    private int[] buffer = new int[20];
    private int[][] blocked2 = new int[4][2];
    public static int[][] columnStates = {
        {0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0},
        {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}
    };
    private boolean gameOver = false;
    private int[] claimFlags = { 0, 0, 0, 0 };
    private int[] bonusA = new int[5];
    private int[] deltas = new int[5];
    private boolean bust = false;
    private int baseValue;
    private int unitSize;
    private boolean waiting;
    private boolean autoPlay;
    private int[][] scores;
    private boolean autoPlay2;
    private boolean isLocked;
    private boolean canRotate;
    private int mode2;
    private boolean allowChi;
    private boolean dealing;
    private boolean hasFinish;
    private boolean animating2;
    private int[] dealtHand;
    private int[] changes;
    private int[] dealtBonus;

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
        } else if (this.countOf(this.currentPlayer, -10, 0, this.columnCounts[this.currentPlayer])
                + this.countOf(this.currentPlayer, -11, 0, this.columnCounts[this.currentPlayer])
                == 4) {
            this.commandTypes[this.bufferB] = 10;
            this.buffer[this.bufferB++] = 8;
        } else {
            if (this.isHandEmpty()) {
                // Statistics are only updated for seat 0 in mode 0. The same guard is used at
                // every counter below.
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    statistics.handEmptyWins++;
                }

                this.commandTypes[this.bufferB] = 1;
                this.buffer[this.bufferB++] = 24;
            }

            if (this.blocked2[this.currentPlayer][0] == 1) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    statistics.blockedFirstWins++;
                }

                this.commandTypes[this.bufferB] = 3;
                this.buffer[this.bufferB++] = 16;
            } else if (this.blocked2[this.currentPlayer][1] == 1) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    statistics.blockedSecondWins++;
                }

                this.commandTypes[this.bufferB] = 6;
                this.buffer[this.bufferB++] = 8;
            } else if (this.currentPlayer != 0 ? columnStates[this.currentPlayer][1] == 1 : this.autoPlay2) {
                this.commandTypes[this.bufferB] = 27;
                this.buffer[this.bufferB++] = 1;
            }

            if (this.isFlowerSetComplete()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    statistics.flowerSetCompleteWins++;
                }

                this.commandTypes[this.bufferB] = 2;
                this.buffer[this.bufferB++] = 16;
            } else if (this.isFlowerSetEmpty()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    statistics.flowerSetEmptyWins++;
                }

                this.commandTypes[this.bufferB] = 7;
                this.buffer[this.bufferB++] = 8;
            }

            if (this.isTripleSetDone()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    statistics.tripleSetDoneWins++;
                }

                this.commandTypes[this.bufferB] = 8;
                this.buffer[this.bufferB++] = 8;
            } else if (this.isTripleSetOpen()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    statistics.tripleSetOpenWins++;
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
                    statistics.fiveTripletWins++;
                }

                this.commandTypes[this.bufferB] = 9;
                this.buffer[this.bufferB++] = 8;
            } else {
                if (tripletCount == 4) {
                    if (this.mode2 == 0 && this.currentPlayer == 0) {
                        statistics.fourTripletWins++;
                    }

                    this.commandTypes[this.bufferB] = 12;
                    this.buffer[this.bufferB++] = 5;
                } else if (tripletCount == 3) {
                    if (this.mode2 == 0 && this.currentPlayer == 0) {
                        statistics.threeTripletWins++;
                    }

                    this.commandTypes[this.bufferB] = 20;
                    this.buffer[this.bufferB++] = 2;
                }

                if (this.isAllTriplets()) {
                    if (this.mode2 == 0 && this.currentPlayer == 0) {
                        statistics.allTripletWins++;
                    }

                    this.commandTypes[this.bufferB] = 15;
                    this.buffer[this.bufferB++] = 4;
                }
            }

            if (this.isSingleSuit()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    statistics.singleSuitWins++;
                }

                this.commandTypes[this.bufferB] = 11;
                this.buffer[this.bufferB++] = 8;
            } else if (this.isSuitPlusHonors()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    statistics.suitPlusHonorsWins++;
                }

                this.commandTypes[this.bufferB] = 13;
                this.buffer[this.bufferB++] = 4;
            }

            if (this.isSequenceHand()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    statistics.sequenceHandWins++;
                }

                this.commandTypes[this.bufferB] = 21;
                this.buffer[this.bufferB++] = 2;
            }

            if (this.isRoundStart()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    statistics.roundStartWins++;
                }

                this.commandTypes[this.bufferB] = 24;
                this.buffer[this.bufferB++] = 1;
            }

            // A full hand scores 1 when self-drawn and 2 when won on a discard.
            if (this.isFullHand()) {
                if (this.lastMove == -1) {
                    if (this.mode2 == 0 && this.currentPlayer == 0) {
                        statistics.fullHandSelfDrawWins++;
                    }

                    this.commandTypes[this.bufferB] = 18;
                    this.buffer[this.bufferB++] = 1;
                } else {
                    if (this.mode2 == 0 && this.currentPlayer == 0) {
                        statistics.fullHandDiscardWins++;
                    }

                    this.commandTypes[this.bufferB] = 17;
                    this.buffer[this.bufferB++] = 2;
                }
            }

            // isAllMeldsComplete may be evaluated twice. A bare self-draw without complete melds
            // still earns the type-32 point.
            if (this.isAllMeldsComplete() && this.lastMove == -1) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    statistics.allMeldsCompleteWins++;
                }

                this.commandTypes[this.bufferB] = 16;
                this.buffer[this.bufferB++] = 2;
            } else if (this.isAllMeldsComplete()) {
                if (this.mode2 == 0 && this.currentPlayer == 0) {
                    statistics.allMeldsCompleteWins++;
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
            if (this.currentPlayer == table.dealer || this.lastMove == table.dealer) {
                if (table.dealerStreak == 0) {
                    this.commandTypes[this.bufferB] = 33;
                    this.buffer[this.bufferB++] = 1;
                } else {
                    this.commandTypes[this.bufferB] = 33;
                    // The dealer's bonus grows by two for each consecutive hand the dealer keeps.
                    // A streak of 0 gives 1, a streak of 2 gives 5.
                    this.buffer[this.bufferB++] = table.dealerStreak * 2 + 1;
                }

                if (this.mode2 == 0 && table.dealer == 0 && this.currentPlayer == table.dealer) {
                    if (table.dealerStreak > statistics.bestDealerStreak) {
                        statistics.bestDealerStreak = table.dealerStreak;
                    }

                    if (table.dealerStreak > statistics.sessionBestDealerStreak) {
                        statistics.sessionBestDealerStreak = table.dealerStreak;
                    }
                }

                // The streak is raised after it has been scored and recorded, so this hand pays on
                // the old value.
                ++table.dealerStreak;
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
            profile.total += total;
        }

        int j;
        int owed;
        int swap;
        // mode2 values 0 and 2 settle against table.scores and record into deltas. Mode 1 settles
        // against score.points and records into changes. Other values skip settlement but still
        // record the total.
        if (this.mode2 != 0 && this.mode2 != 2) {
            if (this.mode2 == 1) {
                // The points from before settlement are kept in dealtHand so the change can be
                // shown beside them.
                for (i = 0; i < 4; ++i) {
                    this.dealtHand[i] = score.points[i];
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
                        if (this.lastMove == -1 && this.currentPlayer != table.dealer) {
                            this.dealtBonus[i] += (table.dealerStreak * 2 + 1) * this.unitSize;
                        }
                    } else if (this.lastMove == -1 || this.lastMove == i) {
                        this.dealtBonus[i] -= this.baseScore;
                        if (this.lastMove == -1 && i == table.dealer) {
                            this.dealtBonus[i] -= (table.dealerStreak * 2 + 1) * this.unitSize;
                        }
                    } else {
                        this.dealtBonus[i] = 0;
                    }
                }

                // Rule 0 releases the first seat with isCPU value 0 from paying, provided the
                // winner does not have that value. The pending flag is cleared after one use.
                if (score.specialRulesOn && score.specialRulePending[0] && score.isCPU[this.currentPlayer] != 0) {
                    if (this.lastMove == -1) {
                        for (i = 0; i < 4; ++i) {
                            if (score.isCPU[i] == 0) {
                                this.dealtBonus[i] = 0;
                                break;
                            }
                        }
                    } else if (score.isCPU[this.lastMove] == 0) {
                        this.dealtBonus[this.lastMove] = 0;
                    }

                    score.specialRulePending[0] = false;
                }

                // Rule 1 moves the payment of the first seat with isCPU value 1 onto the seat with
                // the most points. The sort below finds that seat.
                if (score.specialRulesOn && score.specialRulePending[1] && score.isCPU[this.currentPlayer] != 1) {
                    int[] sortedPoints = new int[4];
                    int[] order = new int[4];

                    for (i = 0; i < 4; ++i) {
                        sortedPoints[i] = score.points[i];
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
                            if (score.isCPU[i] == 1) {
                                this.dealtBonus[order[3]] += this.dealtBonus[i];
                                this.dealtBonus[i] = 0;
                                break;
                            }
                        }
                    } else if (score.isCPU[this.lastMove] == 1) {
                        this.dealtBonus[order[3]] += this.dealtBonus[this.lastMove];
                        this.dealtBonus[this.lastMove] = 0;
                    }

                    score.specialRulePending[1] = false;
                }

                // Rule 2 halves every amount, using integer division that rounds toward zero. For
                // example, -15 becomes -7 and 45 becomes 22. The settlement below recomputes the
                // winner's share from the halved debts.
                if (score.specialRulePending[2] && score.specialRulesOn) {
                    for (i = 0; i < 4; ++i) {
                        this.dealtBonus[i] /= 2;
                    }

                    score.specialRulePending[2] = false;
                }

                // Rule 3 hands the winner's gain to the seat with the fewest points, unless the
                // winner already has the fewest.
                if (score.specialRulePending[3] && score.specialRulesOn) {
                    int[] sortedPoints = new int[4];
                    int[] order = new int[4];

                    for (i = 0; i < 4; ++i) {
                        sortedPoints[i] = score.points[i];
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

                    score.specialRulePending[3] = false;
                }

                // Same floor as in the table branch, but checked against score.points instead of
                // table.scores.
                if (this.dealtBonus[0] < 0 && score.points[0] + this.dealtBonus[0] < 0) {
                    this.dealtBonus[0] = -score.points[0];
                }

                if (this.dealtBonus[1] < 0 && score.points[1] + this.dealtBonus[1] < 0) {
                    this.dealtBonus[1] = -score.points[1];
                }

                if (this.dealtBonus[2] < 0 && score.points[2] + this.dealtBonus[2] < 0) {
                    this.dealtBonus[2] = -score.points[2];
                }

                if (this.dealtBonus[3] < 0 && score.points[3] + this.dealtBonus[3] < 0) {
                    this.dealtBonus[3] = -score.points[3];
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
                    score.points[i] += this.dealtBonus[i];
                    if (score.points[i] < 0) {
                        score.points[i] = 0;
                    }

                    score.scoreTotals[score.isCPU[i]] = score.points[i];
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

                    if (this.lastMove == -1 && this.currentPlayer != table.dealer) {
                        this.bonusCounts[i] += (table.dealerStreak * 2 + 1) * this.unitSize;
                    }
                } else if (this.lastMove == -1 || this.lastMove == i) {
                    this.bonusCounts[i] -= this.baseScore;
                    if (this.lastMove == -1 && i == table.dealer) {
                        this.bonusCounts[i] -= (table.dealerStreak * 2 + 1) * this.unitSize;
                    }
                } else {
                    this.bonusCounts[i] = 0;
                }
            }

            // bonusA keeps the table scores from before this hand, in the same way dealtHand does
            // in mode 1.
            this.bonusA[0] = table.scores[0];
            this.bonusA[1] = table.scores[1];
            this.bonusA[2] = table.scores[2];
            this.bonusA[3] = table.scores[3];
            if (score.specialRulesOn && score.specialRulePending[0] && score.isCPU[this.currentPlayer] != 0) {
                if (this.lastMove == -1) {
                    for (i = 0; i < 4; ++i) {
                        if (score.isCPU[i] == 0) {
                            this.bonusCounts[i] = 0;
                            break;
                        }
                    }
                } else if (score.isCPU[this.lastMove] == 0) {
                    this.bonusCounts[this.lastMove] = 0;
                }

                score.specialRulePending[0] = false;
            }

            if (score.specialRulesOn && score.specialRulePending[1] && score.isCPU[this.currentPlayer] != 1) {
                int[] sortedScores = new int[4];
                int[] order = new int[4];
                sortedScores[0] = table.scores[0];
                sortedScores[1] = table.scores[1];
                sortedScores[2] = table.scores[2];
                sortedScores[3] = table.scores[3];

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
                        if (score.isCPU[i] == 1) {
                            this.bonusCounts[order[3]] += this.bonusCounts[i];
                            this.bonusCounts[i] = 0;
                            break;
                        }
                    }
                } else if (score.isCPU[this.lastMove] == 1) {
                    this.bonusCounts[order[3]] += this.bonusCounts[this.lastMove];
                    this.bonusCounts[this.lastMove] = 0;
                }

                score.specialRulePending[1] = false;
            }

            if (score.specialRulePending[2] && score.specialRulesOn) {
                for (i = 0; i < 4; ++i) {
                    this.bonusCounts[i] /= 2;
                }

                score.specialRulePending[2] = false;
            }

            if (score.specialRulePending[3] && score.specialRulesOn) {
                int[] sortedScores = new int[4];
                int[] order = new int[4];
                sortedScores[0] = table.scores[0];
                sortedScores[1] = table.scores[1];
                sortedScores[2] = table.scores[2];
                sortedScores[3] = table.scores[3];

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

                score.specialRulePending[3] = false;
            }

            // A loser never pays more than they hold. With 30 points and an amount of -50, the
            // amount becomes -30, and the winner's share is later computed from that reduced
            // figure.
            if (this.bonusCounts[0] < 0 && table.scores[0] + this.bonusCounts[0] < 0) {
                this.bonusCounts[0] = -table.scores[0];
            }

            if (this.bonusCounts[1] < 0 && table.scores[1] + this.bonusCounts[1] < 0) {
                this.bonusCounts[1] = -table.scores[1];
            }

            if (this.bonusCounts[2] < 0 && table.scores[2] + this.bonusCounts[2] < 0) {
                this.bonusCounts[2] = -table.scores[2];
            }

            if (this.bonusCounts[3] < 0 && table.scores[3] + this.bonusCounts[3] < 0) {
                this.bonusCounts[3] = -table.scores[3];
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
            table.scores[0] += this.bonusCounts[0];
            table.scores[1] += this.bonusCounts[1];
            table.scores[2] += this.bonusCounts[2];
            table.scores[3] += this.bonusCounts[3];
            // Scores are floored at zero. The earlier clamps already keep losers at zero or above,
            // so this only guards against other negative results.
            if (table.scores[0] < 0) {
                table.scores[0] = 0;
            }

            if (table.scores[1] < 0) {
                table.scores[1] = 0;
            }

            if (table.scores[2] < 0) {
                table.scores[2] = 0;
            }

            if (table.scores[3] < 0) {
                table.scores[3] = 0;
            }
        }

        // maxScore tracks seat 0's best total in any mode, while the statistics below are updated
        // only in mode 0.
        if (this.currentPlayer == 0 && total > table.maxScore) {
            table.maxScore = total;
        }

        if (this.mode2 == 0 && this.currentPlayer == 0) {
            statistics.totalPoints += total;
            statistics.sessionTotalPoints += total;
            if (total > statistics.bestHand) {
                statistics.bestHand = total;
            }

            if (total > statistics.sessionBestHand) {
                statistics.sessionBestHand = total;
            }

        }
    }

}
