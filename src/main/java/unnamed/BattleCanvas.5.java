package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleCanvas extends BaseCanvas {
	public static SpriteSet[] tileSets;
	public static SpriteSheet[] sprites;
	public static SpriteSheet[] cardSprites;

	public static short phase = 0;

	/** Temporary array to hold popup menu options */
	private int[][] board;
	private int optionCount = 0;
	private int phase2 = 1;
	/**
	 * deck[0] holds the count of tiles still in the deck; tiles live in deck[1..deck[0]], so 145
	 * slots allow up to 144 tiles.
	 */
	private int[] deck = new int[145];
	private int remaining;
	/**
	 * One column per player: rows 0..sortIndex-1 hold melds, rows sortIndex..15 the concealed
	 * hand, row 16 the extra drawn tile.
	 */
	private int[][] board2 = new int[17][4];
	public static int[][] hands = new int[9][4];
	/**
	 * wall[0] is the index of the newest discard; claims read wall[wall[0]] and then decrement it.
	 */
	private int[] wall = new int[90];
	/**
	 * Per player, the first hand row not used by melds; it grows by 3 for each meld.
	 */
	private int[] sortIndex = new int[4];
	private boolean finished, animating, locked;
	private boolean dealt, autoKong;
	private int liablePlayer, currentPlayer2, lastPlayer, selectedIndex2;
	private int currentPiece2;
	private int[] groupIds = new int[5];
	private int seatOffset = 0;
	private int[] buffer = new int[20];

	/**
	 * Row p starts with p; column 1 of row 0 gates the option at value 3 in drawMenu.
	 */
	public static int[][] columnStates = {{0, 0, 0, 0, 0, 0},
											{1, 0, 0, 0, 0, 0},
											{2, 0, 0, 0, 0, 0},
											{3, 0, 0, 0, 0, 0}};
	private int animFrame2 = 0;
	private int animTicks = 5;// Slide-in frames of the option menu

	private int[] claimFlags = {0, 0, 0, 0};
	private int drawCount = 0;
	private int[][] scores;
	private boolean autoPlay2;
	private int mode2;

	private void drawMenu(Graphics graphics) {
		// Paints the current tile beside the menu while it is 39 or below and either lastPlayer is
		// 0 or the entry at index 4 is selected.
		if (this.currentPiece2 <= 39 && (this.lastPlayer == 0 || this.selectedIndex2 == 4)) {
			sprites[3].paint(graphics, 11, screen.centerX + 84, screen.centerY + 84);
			drawCardValue(graphics, this.currentPiece2, screen.midX, screen.midY, 10);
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

			if (columnStates[0][1] == 1 && this.currentPlayer2 == 0 && this.lastPlayer == 1 && !this.autoPlay2) {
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
		int i1 = screen.centerY + 156;
		if (this.animTicks > 0) {
			this.animTicks--;
		}
		// Each option count has its own hard-coded layout; 0 or 5 options paint no menu.
		if (this.optionCount == 1) {
			int i2 = 18 * this.animTicks;
			sprites[1].paint(graphics, 12, screen.centerX + 78 + 84 + i2, i1);

			// Frame 11 highlights the home entry when selectedIndex2 is 5, otherwise frame 5 is
			// shown.
			sprites[1].paint(graphics, this.selectedIndex2 != 5 ? 5 : 11, screen.centerX + 78 + 36 + 90 + i2,
						i1 + 6);// opt-home

			// The only option is in slot optionCount - 1, which is slot 0.
			sprites[1].paint(graphics, this.selectedIndex2 == this.board[0][this.optionCount - 1] ? this.board[1][this.optionCount - 1]
						: this.board[0][this.optionCount - 1], screen.centerX + 78 + 12 + 90 + i2, i1 + 6);
		} else if (this.optionCount == 2) {
			int i2 = 24 * this.animTicks;
			sprites[1].paint(graphics, 12, screen.centerX + 78 + 60 + i2, i1);

			sprites[1].paint(graphics, 13, screen.centerX + 78 + 72 + 66 + i2, i1);// line

			sprites[1].paint(graphics, this.selectedIndex2 != 5 ? 5 : 11, screen.centerX + 78 + 24 + 24 + 36 + i2 + 24 + 18, i1 + 6);// opt-home

			for (int i3 = 0; i3 < this.optionCount; i3++) {
				sprites[1].paint(graphics, this.selectedIndex2 == this.board[0][i3] ? this.board[1][i3]
							: this.board[0][i3], screen.centerX + 78 + 12 + 24 * i3 + 66 + i2, i1 + 6);// options
			}

		} else if (this.optionCount == 3) {
			int i2 = 30 * this.animTicks;
			sprites[1].paint(graphics, 12, screen.centerX + 78 + 36 + i2, i1);

			for (int i3 = 0; i3 <= 1; i3++)
				sprites[1].paint(graphics, 13, screen.centerX + 78 + 72 + 24 * i3 + 42 + i2, i1);// line

			sprites[1].paint(graphics, this.selectedIndex2 != 5 ? 5 : 11, screen.centerX + 78 + 24 + 24 + 36 + i2 + 18
						+ 24, i1 + 6);// opt-home

			for (int i3 = 0; i3 < this.optionCount; i3++) {
				sprites[1].paint(graphics, this.selectedIndex2 == this.board[0][i3] ? this.board[1][i3]
							: this.board[0][i3], screen.centerX + 78 + 12 + 24 * i3 + 42 + i2, i1 + 6);// options
			}

		} else if (this.optionCount == 4) {
			int i2 = 36 * this.animTicks;
			sprites[1].paint(graphics, 12, screen.centerX + 78 + 12 + i2, i1);

			for (int i3 = 0; i3 <= 2; i3++) {
				sprites[1].paint(graphics, 13, screen.centerX + 78 + 24 + 48 + i2 + 18 + 24 * i3, i1);// line
			}

			sprites[1].paint(graphics, this.selectedIndex2 != 5 ? 5 : 11, screen.centerX + 78 + 24 + 48 + 36 + i2 + 18, i1 + 6);// opt-home

			for (int i3 = 0; i3 < this.optionCount; i3++) {
				sprites[1].paint(graphics, this.selectedIndex2 == this.board[0][i3] ? this.board[1][i3]
							: this.board[0][i3], screen.centerX + 78 + 12 + 24 * i3 + 18 + i2, i1 + 6);// options
			}

		}
	}

	private void dealTiles() {
		// Dealing removes 64 tiles; remaining starts 16 below the deck size, so the draw check in
		// drawTile fires before the deck runs out.
		this.remaining = this.deck[0] - 16;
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
		this.currentPiece2 = this.wall[this.wall[0]];

		// Each swap keeps the tile that was in the target row by copying it into the slot the
		// match came from.
		for (int j = this.sortIndex[player]; j < 16; j++) {
			if (this.board2[j][player] == this.currentPiece2) {
				this.board2[j][player] = this.board2[this.sortIndex[player]][player];
				break;
			}
		}

		for (int j = this.sortIndex[player] + 1; j < 16; j++) {
			if (this.board2[j][player] == this.currentPiece2) {
				this.board2[j][player] = this.board2[this.sortIndex[player] + 1][player];
				break;
			}
		}
		// The tile shifted out of row sortIndex+2 goes to row 16, so the hand still holds 14 tiles
		// after the meld takes three rows.
		this.board2[16][player] = this.board2[this.sortIndex[player] + 2][player];
		int[] is = this.board2[this.sortIndex[player]];
		int[] is1 = this.board2[this.sortIndex[player] + 1];
		int[] is2 = this.board2[this.sortIndex[player] + 2];
		int piece = this.currentPiece2;
		is2[player] = piece;
		is1[player] = piece;
		is[player] = piece;

		this.sortIndex[player] += 3;

		// Only the concealed part, rows sortIndex..15, is re-sorted; the melds keep their order.
		sortRange(player, this.sortIndex[player], 16);
		this.lastPlayer = 1;
		this.wall[0]--;// claimed tile leaves the discard pile
		this.currentPlayer2 = player;
	}

	/**
	 * Despite its name this also builds a same-value meld from the discard: it finds up to three
	 * matches and writes the claimed value plus a -10 marker.
	 */
	private void addSequence(int player) {
		this.currentPiece2 = this.wall[this.wall[0]];

		for (int j = this.sortIndex[player]; j <= 15; j++) {
			if (this.board2[j][player] == this.currentPiece2) {
				this.board2[j][player] = this.board2[this.sortIndex[player]][player];
				break;
			}
		}

		for (int j = this.sortIndex[player] + 1; j <= 15; j++) {
			if (this.board2[j][player] == this.currentPiece2) {
				this.board2[j][player] = this.board2[this.sortIndex[player] + 1][player];
				break;
			}
		}

		for (int j = this.sortIndex[player] + 2; j <= 15; j++) {
			if (this.board2[j][player] == this.currentPiece2) {
				this.board2[j][player] = this.board2[this.sortIndex[player] + 2][player];
				break;
			}
		}

		// -10 marks a slot drawn as the previous tile stacked twice
		this.board2[this.sortIndex[player]][player] = this.board2[this.sortIndex[player] + 2][player] = this.currentPiece2;
		this.board2[this.sortIndex[player] + 1][player] = -10;
		this.sortIndex[player] += 3;

		sortRange(player, this.sortIndex[player], 15);
		this.lastPlayer = 0;
		// Four -10/-11 markers in the meld rows means four kongs, and the discarder becomes
		// liable; otherwise hasFourOptions() can end the round as a draw in phase 11.
		if (countOf(player, -10, 0, this.sortIndex[player]) + countOf(player, -11, 0, this.sortIndex[player]) == 4) {
			this.liablePlayer = this.currentPlayer2;
		} else if (hasFourOptions()) {
			stats.roundsPlayed++;
			stats.drawnRounds++;
			this.phase2 = 11;
			this.animFrame2 = 0;
		}
		// The claimed tile leaves the discard pile only after the draw check, so a drawn round
		// still sees it on top.
		this.wall[0]--;// claimed tile leaves the discard pile
		this.currentPlayer2 = player;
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
		for (int i = this.sortIndex[player]; i < 14; i++) {
			if (countOf(player, this.board2[i][player], this.sortIndex[player], 16) == 4) {
				bonus = this.board2[i][player];
				claimedValue = 1;
				break;
			}
		}

		if (claimedValue != 0) {// Concealed kong of four tiles in hand
			for (int j = this.sortIndex[player]; j < 16; j++) {
				if (this.board2[j][player] == bonus) {
					this.board2[j][player] = this.board2[this.sortIndex[player]][player];
					break;
				}
			}

			for (int j = this.sortIndex[player] + 1; j < 16; j++) {
				if (this.board2[j][player] == bonus) {
					this.board2[j][player] = this.board2[this.sortIndex[player] + 1][player];
					break;
				}
			}

			for (int j = this.sortIndex[player] + 2; j < 16; j++) {
				if (this.board2[j][player] == bonus) {
					this.board2[j][player] = this.board2[this.sortIndex[player] + 2][player];
					break;
				}
			}

			// The fourth copy is replaced with the row-16 tile, so the hand shrinks by one before
			// the replacement draw.
			for (int j = this.sortIndex[player] + 3; j < 16; j++) {
				if (this.board2[j][player] == bonus) {
					this.board2[j][player] = this.board2[16][player];
					break;
				}
			}

			// Stored as -1, value, -11: the -1 makes painters show the next row face down, and -11
			// counts as a kong marker.
			this.board2[this.sortIndex[player]][player] = -1;
			this.board2[this.sortIndex[player] + 1][player] = bonus;
			this.board2[this.sortIndex[player] + 2][player] = -11;
			this.sortIndex[player] += 3;
		}
		else {// Otherwise promote a melded triplet with its fourth tile
			// Melds start every three rows, so i steps by 3 through the meld area.
			for (int i = 0; i <= this.sortIndex[player]; i += 3) {
				if (this.board2[i][player] == this.board2[i + 1][player]
							&& this.board2[i][player] == this.board2[i + 2][player]
							&& (countOf(player, this.board2[i][player], this.sortIndex[player], 16) == 1)) {
					bonus = this.board2[i][player];
					claimedValue = 1;
					break;
				}
			}

			if (claimedValue != 0) {
				// The middle row of the triplet becomes -10, which paints as two stacked copies of
				// the tile on its left.
				this.board2[indexOf(player, bonus, 0, this.sortIndex[player] - 2) + 1][player] = -10;
				for (int j = this.sortIndex[player]; j <= 15; j++) {
					if (this.board2[j][player] == bonus) {
						this.board2[j][player] = this.board2[16][player];
						break;
					}
				}
			}
		}
		sortRange(player, this.sortIndex[player], 15);
		this.lastPlayer = 0;
		// A kong uses up one tile from the live wall.
		this.remaining--;
		// With four kongs no player is liable (-1); otherwise the round can still end as a draw.
		if (countOf(player, -10, 0, this.sortIndex[player]) + countOf(player, -11, 0, this.sortIndex[player]) == 4) {
			this.liablePlayer = -1;
		} else if (hasFourOptions()) {
			stats.roundsPlayed++;
			stats.drawnRounds++;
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
		if (this.remaining <= 1) {
			stats.roundsPlayed++;
			stats.drawnRounds++;
			this.phase2 = 11;
			this.animFrame2 = 0;
			this.lastPlayer = 0;
		}

		// randomInt(0, deck[0]) + 1 gives an index from 1 to deck[0] if randomInt excludes its
		// upper bound, e.g. 0..143 becomes 1..144 for a full deck.
		int index = BaseCanvas.randomInt(0, this.deck[0]) + 1;
		int piece_out = this.deck[index];
		this.deck[0]--;
		this.remaining--;
		for (int j = index; j <= this.deck[0]; j++)
			this.deck[j] = this.deck[j + 1];

		return piece_out;
	}

	/**
	 * drawCount chooses the view: 0 shows seats and ratings, 1 shows revealed hands, 2 shows
	 * scores.
	 */
	private void paintView(Graphics graphics) {
		screen.drawItemSlots(graphics);
		if (this.drawCount == 0) {
			cardSprites[6].paint(graphics, screen.ratings[1], screen.centerX + 78, screen.centerY + 6 + 3);
			cardSprites[6].paint(graphics, screen.ratings[2], screen.centerX + 78, screen.centerY + 66 + 3);
			cardSprites[6].paint(graphics, screen.ratings[3], screen.centerX + 78, screen.centerY + 126 + 3);
			cardSprites[6].paint(graphics, screen.ratings[0], screen.centerX + 78, screen.centerY + 186 + 3);
			// Seat wind sprite is 10 + (seatOffset + row - dealerSeat) % 4; the +4..+7 keeps the
			// sum positive for dealerSeat 0..3. Example: seatOffset 0, dealer 2, row 5 gives frame
			// 13.
			sprites[2].paint(graphics, 10 + (this.seatOffset + 5 - stats.dealerSeat) % 4, screen.centerX + 78, screen.centerY + 30 + 3);
			sprites[2].paint(graphics, 10 + (this.seatOffset + 6 - stats.dealerSeat) % 4, screen.centerX + 78, screen.centerY + 90 + 3);
			sprites[2].paint(graphics, 10 + (this.seatOffset + 7 - stats.dealerSeat) % 4, screen.centerX + 78, screen.centerY + 150 + 3);
			sprites[2].paint(graphics, 10 + (this.seatOffset + 4 - stats.dealerSeat) % 4, screen.centerX + 78, screen.centerY + 210 + 3);
			// Screen rows are ordered players 1, 2, 3, then 0 at the bottom, so seat 0 maps to y
			// 210.
			switch (stats.dealerSeat) {
				case 0 :
					sprites[2].paint(graphics, 16, screen.centerX + 102, screen.centerY + 210 + 3);
					break;
				case 1 :
					sprites[2].paint(graphics, 16, screen.centerX + 102, screen.centerY + 30 + 3);
					break;
				case 2 :
					sprites[2].paint(graphics, 16, screen.centerX + 102, screen.centerY + 90 + 3);
					break;
				case 3 :
					sprites[2].paint(graphics, 16, screen.centerX + 102, screen.centerY + 150 + 3);
			}
			switch (this.seatOffset) {
				case 0 :
					sprites[2].paint(graphics, 17, screen.centerX + 126, screen.centerY + 210 + 3);
					break;
				case 1 :
					sprites[2].paint(graphics, 17, screen.centerX + 126, screen.centerY + 30 + 3);
					break;
				case 2 :
					sprites[2].paint(graphics, 17, screen.centerX + 126, screen.centerY + 90 + 3);
					break;
				case 3 :
					sprites[2].paint(graphics, 17, screen.centerX + 126, screen.centerY + 150 + 3);
			}
		} else if (this.drawCount == 1) {
			int i1;
			if (claimFlags[1] == 1)
				sprites[2].paint(graphics, 18, screen.centerX + 192, screen.centerY + 30);
			if (claimFlags[2] == 1)
				sprites[2].paint(graphics, 18, screen.centerX + 192, screen.centerY + 90);
			if (claimFlags[3] == 1)
				sprites[2].paint(graphics, 18, screen.centerX + 192, screen.centerY + 150);
			if (claimFlags[0] == 1)
				sprites[2].paint(graphics, 18, screen.centerX + 192, screen.centerY + 210);

			for (i1 = 1; i1 < 4; i1++) {
				// hands[0][p] holds the count of tiles kept in hands[1..count][p].
				for (int i2 = 1; i2 <= hands[0][i1]; i2++) {
					drawSmallCard(graphics, hands[i2][i1],
								screen.centerX + 60 + 90 + ((i2 - 1) * 11),
								screen.centerY + 12 + ((i1 - 1) * 6 * 10));
				}

				for (int i2 = 0; i2 < this.sortIndex[i1]; i2++) {
					// A -1 in the row before marks a concealed kong; its tiles show face down
					// here, while paintHand shows the tile face.
					if (i2 != 0 && this.board2[i2 - 1][i1] == -1) {
						// Opponents' concealed kongs stay face down
						drawSmallCard(graphics, -1, screen.centerX + 60 + 0 + ((i2 - 1) * 11),
									screen.centerY + 60 - 19 + ((i1 - 1) * 6 * 10));
						drawSmallCard(graphics, -1, screen.centerX + 60 + 0 + ((i2 - 1) * 11),
									screen.centerY - 5 + 60 - 19 + ((i1 - 1) * 6 * 10));
					} else if (this.board2[i2][i1] == -10) {
						drawSmallCard(graphics, this.board2[i2 - 1][i1],
									screen.centerX + 60 + 0 + ((i2 - 1) * 11),
									screen.centerY + 60 - 19 + ((i1 - 1) * 6 * 10));
						drawSmallCard(graphics, this.board2[i2 - 1][i1],
									screen.centerX + 60 + 0 + ((i2 - 1) * 11),
									screen.centerY - 5 + 60 - 19 + ((i1 - 1) * 6 * 10));
					} else {
						drawSmallCard(graphics, this.board2[i2][i1], screen.centerX + 60 + 0 + ((i2 - 1) * 11),
									screen.centerY + 60 - 19 + ((i1 - 1) * 6 * 10));
					}
				}
				for (int i2 = this.sortIndex[i1]; i2 < 16; i2++) {
					drawSmallCard(graphics, -1, screen.centerX + 60 + 0 + ((i2 - 1) * 11),
								screen.centerY + 60 - 19 + ((i1 - 1) * 6 * 10));
				}
			}

			paintHand(graphics, 0, 162, 0);
		} else if (this.drawCount == 2) {
			if (this.mode2 == 0 || this.mode2 == 2) {
				drawScore(graphics, stats.totalScores[1], 90, 24, 1);
				drawScore(graphics, stats.totalScores[2], 90, 84, 1);
				drawScore(graphics, stats.totalScores[3], 90, 144, 1);
				drawScore(graphics, stats.totalScores[0], 90, 204, 1);
			} else if (this.mode2 == 1) {
				drawScore(graphics, screen.tempCounts[1], 90, 24, 1);
				drawScore(graphics, screen.tempCounts[2], 90, 84, 1);
				drawScore(graphics, screen.tempCounts[3], 90, 144, 1);
				drawScore(graphics, screen.tempCounts[0], 90, 204, 1);
			}
		}
	}

	private void paintHand(Graphics graphics, int player, int y1, int x1) {
		for (int i1 = 1; i1 <= hands[0][player]; i1++) {
			drawSmallCard(graphics, hands[i1][player], screen.centerX + x1 + 174 + ((i1 - 1) * 11), screen.centerY
						+ y1 + 30 - 1);
		}
		for (int i1 = 0; i1 < this.sortIndex[player]; i1++) {
			if (i1 != 0 && this.board2[i1 - 1][player] == -1) {
				drawSmallCard(graphics, -1, screen.centerX + 60 - 6 + 0 + x1 + ((i1 - 1) * 11), screen.centerY + y1 + 78
							- 19);
				drawSmallCard(graphics, this.board2[i1][player], screen.centerX + 60 - 6 + x1 + ((i1 - 1) * 11),
							screen.centerY - 5 + y1 + 78 - 19);
			} else if (this.board2[i1][player] == -10) {
				drawSmallCard(graphics, this.board2[i1 - 1][player], screen.centerX + 60 - 6 + 0 + x1 + ((i1 - 1) * 11),
							screen.centerY + y1 + 78 - 19);
				drawSmallCard(graphics, this.board2[i1 - 1][player], screen.centerX + 60 - 6 + 0 + x1 + ((i1 - 1) * 11),
							screen.centerY - 5 + y1 + 78 - 19);
			} else {
				drawSmallCard(graphics, this.board2[i1][player], screen.centerX + 60 - 6 + 0 + x1 + ((i1 - 1) * 11),
							screen.centerY + y1 + 78 - 19);
			}
		}
		// Player hands run to row 16, so the extra drawn tile is painted too.
		for (int i1 = this.sortIndex[player]; i1 < 17; i1++) {
			drawSmallCard(graphics, this.board2[i1][player], screen.centerX + 60 + 0 + x1 + ((i1 - 1) * 11), screen.centerY
						+ y1 + 78 - 19);
		}
		if (claimFlags[player] == 1) {
			sprites[2].paint(graphics, 18, screen.centerX + x1 + 192, screen.centerY + y1 + 54);
		}
		// Seat and dealer markers appear only in phase2 14 or global phase 6.
		if ((this.phase2 == 14 || phase == 6)) {
			if (player == stats.dealerSeat)
				sprites[2].paint(graphics, 16, screen.centerX + x1 + 120 + 24, screen.centerY + 6);

			switch (player) {
				case 0 :
					sprites[2].paint(graphics, 10 + (this.seatOffset + 4 - stats.dealerSeat) % 4, screen.centerX + x1 + 120, screen.centerY + 6);
					break;
				case 1 :
					sprites[2].paint(graphics, 10 + (this.seatOffset + 5 - stats.dealerSeat) % 4, screen.centerX + x1 + 120, screen.centerY + 6);
					break;
				case 2 :
					sprites[2].paint(graphics, 10 + (this.seatOffset + 6 - stats.dealerSeat) % 4, screen.centerX + x1 + 120, screen.centerY + 6);
					break;
				case 3 :
					sprites[2].paint(graphics, 10 + (this.seatOffset + 7 - stats.dealerSeat) % 4, screen.centerX + x1 + 120, screen.centerY + 6);
			}
		}
	}
}
