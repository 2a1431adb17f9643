package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleCanvas extends BaseCanvas {

    public static Animation[] tileSets;

    public static SpriteSheet[] sprites;

    public static short phase = 0;

    private int[][] board;

    private int bonus;

    private int[][] board2 = new int[ 17 ][ 4 ];

    // row 0 holds the number of entries per player, the entries follow from row 1
    public static int[][] history = new int[ 9 ][ 4 ];

    private int comboCount = 0;

    private int[] colorCodes = new int[ 17 ];

    private int[] wall = new int[ 90 ];

    private int[] columnCounts = new int[ 4 ];

    private boolean animating;

    private int lastMove;

    private int currentPlayer;

    private int currentColumn;

    private int currentPiece;

    private int[] chainBuffer = new int[ 6 ];

    private int seatOffset = 0;

    private int baseScore;

    private int bufferB;

    private int[] commandTypes = new int[ 20 ];

    private int animFrame = 0;

    public static int[][] columnStates = { { 0, 0, 0, 0, 0, 0 }, { 1, 0, 0, 0, 0, 0 }, { 2, 0, 0, 0, 0, 0 }, { 3, 0, 0, 0, 0, 0 } };

    private boolean gameOver = false;

    private int[] claimFlags = { 0, 0, 0, 0 };

    private int drawCount = 0;

    private int[] deltas = new int[ 5 ];

    private boolean bust = false;

    private int discardCount = 0;

    private int windTile;

    public static int[] actionCodes = new int[ 3 ];

    private boolean waiting;

    private int frameTick;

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

    private int animDelta;

    private int animLevel;

    private static int[] dropCounts = { 0, 0, 0, 0 };

    private boolean autoRoll;

    private boolean pendingValid;

    private int pendingX;

    private int pendingY;

    private boolean isHandEmpty() {
        // True only on the dealer's turn with wall[0] and every player's column count at zero or
        // below.
        return currentPlayer == RoundState.dealer && wall[ 0 ] <= 0 && columnCounts[ 0 ] <= 0 && columnCounts[ 1 ] <= 0 && columnCounts[ 2 ] <= 0 && columnCounts[ 3 ] <= 0;
    }

    private boolean isFlowerSetComplete() {
        // Every code from 30 to 33 must appear exactly three times among the 17 colour codes.
        if ( countOf( 5, 30, 0, 16 ) != 3 ) return false;
        if ( countOf( 5, 31, 0, 16 ) != 3 ) return false;
        if ( countOf( 5, 32, 0, 16 ) != 3 ) return false;
        if ( countOf( 5, 33, 0, 16 ) != 3 ) return false;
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
        return ( countOf( 5, 34, 0, 16 ) == 3 && countOf( 5, 35, 0, 16 ) == 3 && countOf( 5, 36, 0, 16 ) == 3 );
    }

    private boolean isTripleSetOpen() {
        // True when each of codes 34 to 36 appears at least once.
        return ( countOf( 5, 34, 0, 16 ) != 0 && countOf( 5, 35, 0, 16 ) != 0 && countOf( 5, 36, 0, 16 ) != 0 );
    }

    private int countTripleSet() {
        int count = 0;
        if ( countOf( 5, 34, 0, 16 ) == 3 ) {
            count++;
        }
        if ( countOf( 5, 35, 0, 16 ) == 3 ) {
            count++;
        }
        if ( countOf( 5, 36, 0, 16 ) == 3 ) {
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
        // The loop runs to the count inclusive, so it reads one entry past the player's columns. A
        // column count of 0 passes at once.
        for ( int i = 0; i <= columnCounts[ currentPlayer ]; i++ ) {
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
        int count = 0;
        int matches = 0;
        // For example dealer 1, player 2, seatOffset 0 gives 41; entries equal to 41 or 45 count.
        // The result is also stored in comboCount.
        int target = ( seatOffset + 4 + currentPlayer - RoundState.dealer ) % 4 + 40;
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
        return countOf( 5, 30 + RoundState.roundWind, 0, 16 ) == 3;
    }

    private boolean canCallSelf() {
        // The modulo binds to currentPlayer only, so seatOffset is added in full.
        return countOf( 5, 30 + ( seatOffset + currentPlayer % 4 ), 0, 16 ) == 3;
    }

    private void initBoardState() {
        // windTile sets the starting points, but mode2 of 0 replaces it with
        // Screen.scoreThresholds[2].
        RoundState.points[ 0 ] = RoundState.points[ 1 ] = RoundState.points[ 2 ] = RoundState.points[ 3 ] = windTile;
        RoundState.handCount = RoundState.roundWind = RoundState.dealer = 0;
        if ( mode2 != 0 ) {
            return;
        } else {
            RoundState.points[ 0 ] = RoundState.points[ 1 ] = RoundState.points[ 2 ] = RoundState.points[ 3 ] = Screen.scoreThresholds[ 2 ];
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
                sprites[ 2 ].paint( graphics, digits[ k ], Screen.centerX + x + index * 12, Screen.centerY + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 1 ) {
            // Mode 1 draws frame 28 as a prefix and shifts the five digits 24 pixels right.
            sprites[ 2 ].paint( graphics, 28, Screen.centerX + x, Screen.centerY + y );
            for ( int k = 4; k >= 0; k-- ) {
                sprites[ 2 ].paint( graphics, digits[ k ], Screen.centerX + x + 24 + index * 12, Screen.centerY + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 2 ) {
            // Frame 20 is the prefix for mode 2, whose digits use frames 10 to 19.
            sprites[ 10 ].paint( graphics, 20, Screen.centerX + x, Screen.centerY + y + 6 );
            for ( int k = 4; k >= 0; k-- ) {
                sprites[ 10 ].paint( graphics, 10 + digits[ k ], Screen.centerX + x + 18 + index * 12, Screen.centerY + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 3 ) {
            // Frame 21 is the prefix for mode 3, whose digits use frames 0 to 9 after the negation
            // above.
            sprites[ 10 ].paint( graphics, 21, Screen.centerX + x, Screen.centerY + y + 6 );
            for ( int k = 4; k >= 0; k-- ) {
                sprites[ 10 ].paint( graphics, digits[ k ], Screen.centerX + x + 18 + index * 12, Screen.centerY + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 4 ) {
            for ( int k = 4; k >= 0; k-- ) {
                sprites[ 10 ].paint( graphics, 22 + digits[ k ], Screen.centerX + x + index * 12, Screen.centerY + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 6 ) {
            // Modes 6 to 9 draw only the low three digits, so 1234 shows as 234.
            for ( int k = 2; k >= 0; k-- ) {
                sprites[ 10 ].paint( graphics, 22 + digits[ k ], Screen.centerX + x + index * 12, Screen.centerY + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 7 ) {
            sprites[ 10 ].paint( graphics, 20, Screen.centerX + x, Screen.centerY + y + 6 );
            for ( int k = 2; k >= 0; k-- ) {
                sprites[ 10 ].paint( graphics, 10 + digits[ k ], Screen.centerX + x + 18 + index * 12, Screen.centerY + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 8 ) {
            sprites[ 10 ].paint( graphics, 21, Screen.centerX + x, Screen.centerY + y + 6 );
            for ( int k = 2; k >= 0; k-- ) {
                sprites[ 10 ].paint( graphics, digits[ k ], Screen.centerX + x + 18 + index * 12, Screen.centerY + y + 6 );
                index++;
            }
            return;
        }

        if ( mode == 9 ) {
            for ( int k = 2; k >= 0; k-- ) {
                sprites[ 10 ].paint( graphics, digits[ k ], Screen.centerX + x + index * 12, Screen.centerY + y + 6 );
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
                sprites[ 10 ].paint( graphics, digits[ k ], Screen.centerX + x + index * 12, Screen.centerY + y + 6 );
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
                Animation.reset();
                BaseCanvas.nextState = Screen.defaultState;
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
            BaseCanvas.sleep( 100L );
        }
        // The pending mark is always cleared before the repaint.
        clearPending();
        BaseCanvas.refresh();
    }

    private void loadLastScores() {
        Object unused = null;
        int[] values = Screen.getLastScores();
        for ( int i = 0; i < 3; i++ ) {
            // Only the first three values are copied, so getLastScores must return at least three.
            actionCodes[ i ] = values[ i ];
        }
    }

    private void loadMeldSlots() {
        Object unused = null;
        int[][] values = GameData.getUnitTable();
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
            sprites[ 13 ].paint( graphics, 1, Screen.centerX + 12 * ( 19 - i ), Screen.centerY + 180 );
        }
        // The && binds tighter than ||, so frames show for progress 5 to 12, and beyond that only
        // when progress % 4 is 2 or 3.
        if ( progress >= 5 && progress <= 12 || progress >= 11 && ( progress % 4 ) > 1 ) {
            sprites[ 26 ].paint( graphics, frame, Screen.centerX + 6 * ( 40 - animDelta ), Screen.centerY + 180 );
        }
    }

    public final void refreshView() {
        Screen.recalcLayout();
    }

}
