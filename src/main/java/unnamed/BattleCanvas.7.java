package unnamed;

// 游戏画布 (BattleCanvas)：四列牌局的状态，以及吃、碰、杠、和牌的判定
public final class BattleCanvas extends BaseCanvas {

    public static SpriteSet[] tileSets;

    public static String[] labels;

    public static SpriteSheet[] sprites;

    private int[][] board;

    private int phase2 = 1;

    private int bonus;

    /** 牌面网格：board2[行][列]，每列 17 格 */
    private int[][] board2 = new int[17][4];

    /** 每列收集的编号大于 39 的牌：history[0][列] 为张数，其后为牌值 */
    public static int[][] history = new int[9][4];

    private int comboCount = 0;

    /** 和牌时各位置组成的牌型，由 canFillFrom 写入 */
    private int[] colorCodes = new int[17];

    /** wall[0] 为张数，wall[wall[0]] 为最新打出的牌 */
    private int[] wall = new int[90];

    /** 每列已亮出牌的张数（手牌从此行开始） */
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
    private int[] groupIds = new int[5];

    /** 可杠的牌：chainBuffer[0] 为张数，其后为牌值 */
    private int[] chainBuffer = new int[6];
    
    public static int[][] columnStates = {{0,0,0,0,0,0},{1,0,0,0,0,0},{2,0,0,0,0,0},{3,0,0,0,0,0}};
     private int animTicks = 5;
    
    private int[] claimFlags = {0, 0, 0, 0};
    
    private boolean waiting;
    
    private int prevTurn;
    
    private int mode;
    
    private boolean autoPlay;
    
    /** 每张试打牌对应的可和牌：scores[牌][0] 为张数，其后为牌值 */
    private int[][] scores;
    
    /** 正在试打的牌 */
    private int probeCell;
    
    private boolean autoPlay2;
    
    private static Solver solver;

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
            sortColumn(column, columnCounts[column]);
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
        switch (BaseCanvas.keyState) {
            // Moving up skips menu items whose flag is false. If it lands on 0 with finished
            // false, the break at line 347 sets the selection to 5, which is always available.
            case 2:
                currentPlayer2--;
                if (currentPlayer2 < 0)  currentPlayer2 = 5;
                if (currentPlayer2 == 4 && !dealt)  currentPlayer2--;
                if (currentPlayer2 == 3 && !blocked) currentPlayer2--;
                if (currentPlayer2 == 2 && !animating) currentPlayer2--;
                if (currentPlayer2 == 1 && !locked) currentPlayer2--;
                if (currentPlayer2 == 0 && !finished) break;
                return;
            case 5:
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
            case 8:

                if(board != null)board = null;
                prevTurn = 0;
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
                    addMeterValue(prevTurn, mode);

                    if (hoverIndex == -1) {
                        solver.reset(currentColumn);
                        solver.evaluate(currentColumn, board2, columnStates == null ? null : columnCounts);
                        boolean blocked = false;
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
                        addMeterValue(prevTurn, mode);

                        solver.reset(currentColumn);
                        solver.evaluate(currentColumn, board2, columnCounts);
                        boolean blocked = false;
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
                        addMeterValue(prevTurn, mode);
                    } else if (currentPlayer2 == 2 && active == 1) {
                        claimKong(0);
                        mode = 7;
                        addMeterValue(prevTurn, mode);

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
                        SpriteSet.stopAll();
                        if(active == 1){
                        }
                        tileSets[2].play(1);

                        if(GameState.effectsOn){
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
            if (i != currentColumn && countOf(i, currentPiece, columnCounts[i], 15) == 2) {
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
            if (i != currentColumn && countOf(i, currentPiece, columnCounts[i], 15) == 3) {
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
            if (countOf(currentColumn, board2[i][currentColumn], i, 16) == 4){
                isZero = true;
                chainBuffer[0]++;
                chainBuffer[chainBuffer[0]] = board2[i][currentColumn];
            }

        // 已亮出的刻子，手中还有第四张
        for (i = 0; i < columnCounts[currentColumn]; i += 3) {
            if ((board2[i][currentColumn] == board2[i + 1][currentColumn]) && (board2[i][currentColumn] == board2[i + 2][currentColumn])) {

                if (countOf(currentColumn, board2[i][currentColumn], columnCounts[currentColumn], 16) == 1) {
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
            if (countOf(currentColumn, board2[i][currentColumn], columnCounts[currentColumn], 16) == 4) {

                return true;
            }

        // 已亮出的刻子，手中还有第四张
        for (i = 0; i < columnCounts[currentColumn]; i += 3) {
            if ((board2[i][currentColumn] == board2[i + 1][currentColumn]) && (board2[i][currentColumn] == board2[i + 2][currentColumn])) {

                if (countOf(currentColumn, board2[i][currentColumn], columnCounts[currentColumn], 16) == 1) {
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
     * 某列在 history 中已有 7 张且列 0 有 1 张时，记下该列并返回 true。
     */
    private boolean findReadyColumn() {
        // A column whose history count is exactly 7 is checked against column 0's history count of
        // 1.
        for (int i = 0; i < 4; i++)
            if (history[0][i] == 7) {
                while (true) {
                    if (history[0][0] == 1) {
                        currentPlayer = i;
                        lastMove = 0;
                        return true;
                    }
                    i++;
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
            count += countOf(i, -10, 0, columnCounts[i]) + countOf(i, -11, 0, columnCounts[i]);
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
    private boolean canFillFrom(int position, int srcTile, boolean firstCall) {
        // 直接成立的特殊条件
        if (history[0][position] == 8) {
            return true;
        }
        if (history[0][position] == 7 && (history[0][0] == 1 || history[0][1] == 1 || history[0][2] == 1 || history[0][3] == 1)) {
            return true;
        }

        if (countOf(position, -10, 0, columnCounts[position]) + countOf(position, -11, 0, columnCounts[position]) == 4) {
            return true;
        }

        // The method sorts and swaps rows from srcTile onward, so callers snapshot the column and
        // restore it afterwards.
        sortColumn(position, srcTile);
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
}
