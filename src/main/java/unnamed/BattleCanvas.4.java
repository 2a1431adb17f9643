package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleCanvas extends Overlay {
  public static SpriteSet[] tileSets;
  public static Sprite2[] sprites;
  private int[][] board;
  private int bonus;

  // Game state
  private int[][] board2 = new int[17][4];
  public static int[][] history = new int[9][4];
  private int[] wall = new int[90];

  private int[] columnCounts = new int[4];

  private boolean finished;
  private boolean locked;

  private boolean dealt;
  private int currentColumn;

  private int cursor;
  private int active;
  private int hoverIndex = -1;
  private int[] groupIds = new int[5];
  private int animFrame2 = 0;         // Card animation frame
  private int[] claimFlags = {0, 0, 0, 0};

  private int frameTick;

  private int[][] scores;
  private boolean canRotate;

  private void drawPile(Graphics g, int pileIndex) throws Exception {
    Overlay.drawSpriteFrame(g, sprites[3], 0, GameState.baseX, GameState.baseY + 108, 240, 72);
    sprites[3].paint(g, 9, GameState.baseX + 42, GameState.baseY + 27 * 4 + 12);
    sprites[3].paint(g, 10, GameState.baseX + 120, GameState.baseY + 120);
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
      drawCardValue(g, scores[this.board2[pileIndex][0]][card], GameState.baseX + offsetX + card * 14 * 2 + 0, GameState.baseY + 144, 10);
    }
  }

  private static void drawBoardFrame(Graphics g, int frame) throws Exception {
    Overlay.clearBackground(g);

    g.setColor(5669019);
    g.fillRect(GameState.baseX - 12, GameState.baseY - 12, 264, 14 * 3);
    g.setColor(0);

    sprites[11].paint(g, 0, GameState.baseX - 12, GameState.baseY - 12);

    sprites[12].paint(g, 0, GameState.baseX + 12, GameState.baseY + 42);
    // frame % 9 cycles frames 1, 2 and 3 over three ticks each: 0..2 shows 1, 3..5 shows 2 and
    // 6..8 shows 3.
    sprites[12].paint(g, 1 + ((frame % 9) > 2 ? ((frame % 9) > 5 ? 2 : 1) : 0), GameState.baseX + 12, GameState.baseY + 6);
    sprites[12].paint(g, 0, GameState.baseX + 14 * 12, GameState.baseY + 42);
    sprites[12].paint(g, 1 + ((frame % 9) > 2 ? ((frame % 9) > 5 ? 2 : 1) : 0), GameState.baseX + 14 * 12, GameState.baseY + 6);

    for (int i = 0; i <= 10; i++) {
      sprites[14].paint(g, 0, GameState.baseX - 12 + 24 * i, GameState.baseY + 90);
    }
  }


  private static void drawGridLines(Graphics g) throws Exception {

    sprites[9].paint(g, 0, GameState.baseX - 12, GameState.baseY + 96);

    for (int i = 1; i <= 3; i++) {
      sprites[9].paint(g, 1, GameState.baseX + 16 * 3 * i, GameState.baseY + 96);
    }

    sprites[9].paint(g, 2, GameState.baseX + 16 * 12, GameState.baseY + 96);

    for (int i = 0; i <= 10; i++) {
      sprites[9].paint(g, 3, GameState.baseX - 12 + 24 * i, GameState.baseY + 192);
    }
  }

  private static void drawCounter(Graphics g, int left, int right, int count, int mode) {
    // Modes 0..5 show "left ? right" digits. Modes 6 and up show the count. A negative mode draws
    // nothing.
    if (mode >= 0 && mode <= 5) {
      sprites[2].paint(g, 10 + left, GameState.baseX + 72 + 0, GameState.baseY + 96);
      sprites[2].paint(g, 14, GameState.baseX + 72 + 1 * 12 * 2, GameState.baseY + 96);
      sprites[2].paint(g, 10 + right, GameState.baseX + 72 + 2 * 12 * 2, GameState.baseY + 96);
      sprites[2].paint(g, 15, GameState.baseX + 0 + 0 + 72 * 2, GameState.baseY + 96);
    } else if (mode >= 6) {
      sprites[4].paint(g, 0, GameState.baseX + 54, GameState.baseY + 96);
      // The count is shown as two digits, so it must stay between 0 and 99.
      sprites[10].paint(g, 0 + count / 10, GameState.baseX + 0 + 13 * 12, GameState.baseY + 96);
      sprites[10].paint(g, 0 + count % 10, GameState.baseX + 0 + 14 * 12, GameState.baseY + 96);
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
        drawSmallCard(g, -1, GameState.baseX + offset + i * 11, GameState.baseY + 240 - 19 - 2);
        drawSmallCard(g, this.board2[i][0], GameState.baseX + offset + i * 11, GameState.baseY - 5 + 240 - 19 - 2);

      } else {
        // A -10 entry repeats the previous slot's card twice in a stack. At i == 0 this would read
        // board2[-1], so a -10 is never expected in slot 0.
        if (this.board2[i][0] == -10) {
          drawSmallCard(g, this.board2[i - 1][0], GameState.baseX + offset + i * 11, GameState.baseY + 240 - 19 - 2);
          drawSmallCard(g, this.board2[i - 1][0], GameState.baseX + offset + i * 11, GameState.baseY - 5 + 240 - 19 - 2);
        } else {
          drawSmallCard(g, this.board2[i][0], GameState.baseX + offset + i * 11, GameState.baseY + 240 - 19 - 2);
        }
      }
    }

    boolean firstPending = true;
    boolean secondPending = true;

    // Slots from columnCounts[0] up to 15 are the hand still held and are drawn full size. Slot 16
    // is drawn separately below.
    for (int i = this.columnCounts[0]; i < 16; i++) {
      drawCardValue(g, this.board2[i][0], GameState.baseX + i * 14, GameState.baseY + 218, 0);
      if (this.cursor == i && this.currentColumn == 0 && this.active == 1) {
        sprites[5].paint(g, (this.animFrame2 % 6) > 2 ? 44 : 45, GameState.baseX + i * 14, GameState.baseY + 213);
      }
      // hoverIndex must be at most 3, because groupIds[hoverIndex + 1] is read and groupIds has 5
      // entries. Each of the two pending flags highlights only the first matching card.
      if(this.hoverIndex > 0){
        if(firstPending && this.groupIds[this.hoverIndex] == this.board2[i][0]){
          sprites[5].paint(g, (this.animFrame2 % 6) > 2 ? 44 : 45, GameState.baseX + i * 14, GameState.baseY + 213);
          firstPending = false;
        } else if(secondPending && this.groupIds[this.hoverIndex + 1] == this.board2[i][0]){
          sprites[5].paint(g, (this.animFrame2 % 6) > 2 ? 44 : 45, GameState.baseX + i * 14, GameState.baseY + 213);
          secondPending = false;
        }
      }
    }

    // Slot 16 only appears while column 0 is active and rotation is off.
    if (this.currentColumn == 0 && this.active == 1 && !this.canRotate) {
      drawCardValue(g, this.board2[16][0], GameState.baseX + 226, GameState.baseY + 218, 0);
      if (this.cursor == 16 && !this.canRotate) {
        sprites[5].paint(g, (this.animFrame2 % 6) > 2 ? 44 : 45, GameState.baseX + 226, GameState.baseY + 213);
      }
    }

    this.drawLeftStack(g);
    this.drawStackColumn(g, 1);
    this.drawTopStack(g);
    this.drawStackColumn(g, 2);
    this.drawStackColumn(g, 3);
    this.drawRightStack(g);
    sprites[5].paint(g, 48, GameState.baseX + 6 - 1, GameState.baseY + 198);
    if (GameSettings.soundMode == 0) {
      sprites[2].paint(g, 16, GameState.baseX + 36, GameState.baseY + 192);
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

    sprites[2].paint(g, tens, GameState.baseX + 12, GameState.baseY + 198);
    sprites[2].paint(g, ones, GameState.baseX + 24, GameState.baseY + 198);
    if (this.claimFlags[0] == 1) {
      sprites[2].paint(g, 18, GameState.baseX + 60, GameState.baseY + 204);
    }

    if (this.claimFlags[1] == 1) {
      sprites[5].paint(g, 62, GameState.baseX + 179, GameState.baseY + 27 * 3 + 20);
    }

    if (this.claimFlags[2] == 1) {
      sprites[5].paint(g, 60, GameState.baseX + 60, GameState.baseY + 24 * 4 + 3);
    }

    if (this.claimFlags[3] == 1) {
      sprites[5].paint(g, 61, GameState.baseX + 5, GameState.baseY + 180);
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
          sprites[5].paint(g, 59, GameState.baseX + 225 - 8 * i, GameState.baseY + 171 - 13 * i);
        } else if (groupKinds[i] == -10) {
          sprites[5].paint(g, 58, GameState.baseX + 225 - 8 * i, GameState.baseY + 171 - 13 * i);
        } else if (groupKinds[i] == 1) {
          sprites[5].paint(g, 57, GameState.baseX + 225 - 8 * i, GameState.baseY + 171 - 13 * i);
        }
      }
    }

    if (column == 2) {
      for (i = 0; i < groupCount; i++) {
        if (groupKinds[i] == -1) {
          // For -1 and -10 groups the sprite is raised by 6 pixels compared with plain groups.
          sprites[5].paint(g, 51, GameState.baseX + 60 + 99 - 21 * i, GameState.baseY + 9 * 4 * 2 + 21 - 2 * 3);
        } else if (groupKinds[i] == -10) {
          sprites[5].paint(g, 50, GameState.baseX + 60 + 99 - 21 * i, GameState.baseY + 9 * 4 * 2 + 21 - 2 * 3);
        } else if (groupKinds[i] == 1) {
          sprites[5].paint(g, 49, GameState.baseX + 60 + 99 - 21 * i, GameState.baseY + 9 * 4 * 2 + 21);
        }
      }
    }

    if (column == 3) {
      for (i = 0; i < groupCount; i++) {
        if (groupKinds[i] == -1) {
          sprites[5].paint(g, 55, GameState.baseX + 12 * 3 - 8 * i, GameState.baseY + 101 + 13 * i);
        } else if (groupKinds[i] == -10) {
          sprites[5].paint(g, 54, GameState.baseX + 12 * 3 - 8 * i, GameState.baseY + 101 + 13 * i);
        } else if (groupKinds[i] == 1) {
          sprites[5].paint(g, 53, GameState.baseX + 12 * 3 - 8 * i, GameState.baseY + 101 + 13 * i);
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
        drawCardValue(g, this.board2[i][0], GameState.baseX + 0 + i * 14, GameState.baseY + 218, 0);
      }

      for (i = count - 1; i >= 0; i--) {
        sprites[5].paint(g, 56, GameState.baseX + 232 + -3 * i, GameState.baseY + 173 + -5 * i);
      }

      for (i = 0; i < count; i++) {
        sprites[5].paint(g, 48, GameState.baseX + 173 + -7 * i, GameState.baseY + 87 + 0 * i);
      }

      for (i = 0; i < count; i++) {
        sprites[5].paint(g, 52, GameState.baseX + 48 + -3 * i, GameState.baseY + 93 + 5 * i);
      }
    }

    // On levels 11..22 a badge is drawn for one of history[0][0..3], in steps of three levels, and
    // only when that entry is positive. Any other level draws no badge.
    if (stage >= 11 && stage <= 13) {
      if (history[0][0] <= 0) {
        return;
      }

      this.drawBadge(g, 6, 0, this.frameTick);
    } else if (stage >= 14 && stage <= 16) {
      if (history[0][1] <= 0) {
        return;
      }

      this.drawBadge(g, 6, 1, this.frameTick);
    } else if (stage >= 17 && stage <= 19) {
      if (history[0][2] <= 0) {
        return;
      }

      this.drawBadge(g, 6, 2, this.frameTick);
    } else if (stage >= 20 && stage <= 22) {
      if (history[0][3] <= 0) {
        return;
      }

      this.drawBadge(g, 6, 3, this.frameTick);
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
        sprites[6].paint(g, 0 + this.wall[i], GameState.baseX + baseOffsetX + (0 + i - 1 - rowStart) * 11, GameState.baseY + rowY);
      } else if (this.wall[i] < 20) {
        // Values 10..19 map to frames 9..18: each decade starts nine frames after the previous
        // one, so a value of 13 paints frame 12.
        sprites[6].paint(g, 9 + this.wall[i] - 10, GameState.baseX + baseOffsetX + (0 + i - 1 - rowStart) * 11, GameState.baseY + rowY);
      } else if (this.wall[i] < 30) {
        sprites[6].paint(g, 18 + this.wall[i] - 20, GameState.baseX + baseOffsetX + (0 + i - 1 - rowStart) * 11, GameState.baseY + rowY);
      } else if (this.wall[i] < 40) {
        sprites[6].paint(g, 27 + this.wall[i] - 30, GameState.baseX + baseOffsetX + (0 + i - 1 - rowStart) * 11, GameState.baseY + rowY);
      } else if (this.wall[i] < 50) {
        // The 40s decade starts at frame 34, only seven after the 30s base of 27, so 40..46 land
        // on 34..40 and overlap the 30s range from 37 upward. Values of 50 or more paint nothing.
        sprites[6].paint(g, 34 + this.wall[i] - 40, GameState.baseX + baseOffsetX + (0 + i - 1 - rowStart) * 11, GameState.baseY + rowY);
      }
    }
  }

  private static void drawCardValue(Graphics g, int value, int x, int y, int style) {
    if (style != 10) {
      sprites[5].paint(g, 47, x, GameState.baseY + 213);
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
      sprites[5].paint(g, 52, GameState.baseX + 48 + -3 * i, GameState.baseY + 93 + 5 * i);
    }

  }

  private void drawLeftStack(Graphics g) {
    // The left stack draws from high to low index, so lower tiles overlap higher ones. An active
    // column starts at index 16 instead of 15.
    int start = this.currentColumn == 1 && this.active == 1 && !this.finished && !this.locked ? 16 : 15;

    for (int i = start; i >= this.columnCounts[1]; i--) {
      sprites[5].paint(g, 56, GameState.baseX + 232 + -3 * i, GameState.baseY + 173 + -5 * i);
    }

  }

  private void drawTopStack(Graphics g) {
    int limit = this.currentColumn == 2 && this.active == 1 && !this.finished && !this.locked ? 17 : 16;

    for (int i = this.columnCounts[2]; i < limit; i++) {
      sprites[5].paint(g, 48, GameState.baseX + 173 + -7 * i, GameState.baseY + 87 + 0 * i);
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

    sprites[1].paint(g, 9 + 5, GameState.baseX + 36 * 2, GameState.baseY + 96 + leftShift * 3 * 2);
    // The right marker appears only for poses 3 and up. The shift times 6 moves the marker
    // vertically: for pose 0 that is 12 pixels.
    if (pose >= 3) {
      sprites[1].paint(g, 9 + 6, GameState.baseX + 20 * 6, GameState.baseY + 96 + rightShift * 3 * 2);
    }

  }
}
