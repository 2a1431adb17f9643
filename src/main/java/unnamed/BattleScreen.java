package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Unit-selection screen. Slot 0 of selectedSlots is the player's unit, slots 1 to 3 hold the
 * chosen opponents, and -1 marks an empty opponent slot.
 */
public final class BattleScreen extends BaseCanvas {

	/**
	 * Number of units picked so far. The value 4 means the line-up is full and fire asks to start
	 * the battle.
	 */
	private static int selectedCount = 0;
	
	private static int[] selectedSlots = { 0, -1, -1, -1 };
	
	/**
	 * One row per party position, six values per row. setupParty fills the rows from itemTable.
	 */
	public static int[][] unitTable = { { 0, 0, 0, 0, 0, 0 },
			{ 1, 0, 0, 0, 0, 0 }, { 2, 0, 0, 0, 0, 0 }, { 3, 0, 0, 0, 0, 0 } };
	
	private boolean backRequested = false;
	private int cursor = 0;
	private int focusIndex;
	private int hpBarWidth = 0;
	private int[] hpBar = new int[2];
	private int[] maxHp;
	private TextScroller menu;
	private int moveDir = 0;
	private boolean moving = false;
	private int nextState = 0;
	private int slideOffset = 0;
	private int slideY = 0;
	private int stepCounter = 0;
	private int stepDistance;
	private int stepSize = 0;
	private boolean startBattle = false;
	private int[] slots = new int[3];
	private int tick;
	private String message = " ";
	private Image background;
	private int lastCursor = 0;
	private int slotCount = 6;
	private int[] hpValues;
	private int[] spValues;
	private int barOffset = 0;

	public BattleScreen() throws Exception {

		maxHp = new int[2];
		hpValues = new int[2];
		spValues = new int[2];
		stepDistance = 36;
		background = ImageLoader.loadImage("bg");
		loadPartyIds();
		if (screenWidth / 6 > 40) {
			hpBarWidth = 44;
			barOffset = -2;
		} else {
			hpBarWidth = 40;
			barOffset = 0;
		}
		// Each list step moves stepSize pixels: 36 / 5 = 7 here. Scrolling resets it to 36 / 3 =
		// 12.
		stepSize = stepDistance / 5;
		slideY = -96;
		// The slot just above the visible list, drawn only while sliding in. With cursor 0 this is
		// (0 - 2 + 6) % 6 = 4.
		focusIndex = (cursor - 2 + 6) % 6;
		if (GameScreen2.currentStageIndex == 1) {
			if (!GameScreen2.paused) {
				for (int i = 0; i < 2; i++) {
					hpValues[i] = GameScreen2.cfgData[GameScreen2.selectedLevel][i];
					// Bar length is the value in sixteenths of the stage maximum, capped at 16.
					// For example, a maximum of 160 gives units of 10, so a value of 160 draws 16
					// segments.
					hpBar[i] = (hpValues[i] / (GameScreen2.cfgData[GameScreen2.selectedLevel][i] / 16));
					if (hpBar[i] > 16) {
						hpBar[i] = 16;
					}
				}
				nextState = 50;
			} else {
				hpValues[0] = GameScreen2.timers[selectedSlots[0]];
				hpBar[0] = hpValues[0]
						/ (GameScreen2.cfgData[GameScreen2.selectedLevel][0] / 16);
				if (hpBar[0] > 16) {
					hpBar[0] = 16;
				}
				maxHp[0] = GameScreen2.counters[GameScreen2.ratings[0]];
				spValues[0] = maxHp[0] / 6;
				if (spValues[0] > 16) {
					spValues[0] = 16;
				}
				hpValues[1] = GameScreen2.timers[0];
				hpBar[1] = hpValues[1]
						/ (GameScreen2.cfgData[GameScreen2.selectedLevel][1] / 16);
				if (hpBar[1] > 16) {
					hpBar[1] = 16;
				}
				// When the unit under the cursor is not the player's and is still alive, the right
				// panel is parked at column 14 instead of 50.
				if ((cursor != selectedSlots[0])
						&& (GameScreen2.timers[cursor] != 0)) {
					nextState = 14;
				} else {
					nextState = 50;
				}
			}
		} else {
			// Outside mode 1, both panels show a fixed value with full bars.
			for (int i = 0; i < 2; i++) {
				hpValues[i] = GameScreen2.scoreThresholds[2];
				hpBar[i] = 16;
			}
			nextState = 50;
		}
	}

	public final void paint(Graphics g) {
		if (GameScreen2.dlgManager != null) {
			GameScreen2.dlgManager.paint(g);
			return;
		} else {
			try {
				int i = 6;
				g.drawImage(background, GameScreen2.centerXOffset, GameScreen2.centerYOffset, 0);
				// Four visible slots spaced 42 pixels apart, starting one above the cursor. All of
				// them shift by stepSize per animation frame while scrolling.
				drawSlot(
						g,
						(cursor - 1 + 6) % 6,
						GameScreen2.activeFlags[(cursor - 1 + 6) % 6],
						(GameScreen2.centerXOffset + 6) * (1),
						GameScreen2.centerYOffset + 42 + stepSize
								* stepCounter);
				drawSlot(g, cursor, GameScreen2.activeFlags[cursor],
						(GameScreen2.centerXOffset + 6) * (1), GameScreen2.centerYOffset
						+ 84 + stepSize * stepCounter);
				drawSlot(g, (cursor + 1) % 6,
						GameScreen2.activeFlags[(cursor + 1) % 6],
						(GameScreen2.centerXOffset + 6) * (1), GameScreen2.centerYOffset
						+ 126 + stepSize * stepCounter);
				drawSlot(g, (cursor + 2) % 6,
						GameScreen2.activeFlags[(cursor + 2) % 6],
						(GameScreen2.centerXOffset + 6) * (1), GameScreen2.centerYOffset
						+ 168 + stepSize * stepCounter);
				if (moving) {
					drawSlot(
							g,
							focusIndex,
							GameScreen2.activeFlags[focusIndex],
							(GameScreen2.centerXOffset + 6) * (1),
							GameScreen2.centerYOffset + slideY + stepSize
									* stepCounter);
				}
				// Cursor marker. The frame alternates between 2 and 1 every two ticks.
				BattleCanvas.sprites[23]
						.paint(g,
								(1 + (tick % 4 > 1 ? 0 : 1)),
								(GameScreen2.centerXOffset + 6) * (1),
								GameScreen2.centerYOffset + 84);
				// With nothing chosen, only the left panel is drawn, sliding with slideOffset.
				// Once a unit is chosen it stays fixed and the right panel previews the cursor.
				if (selectedCount == 0) {
					drawUnitPanel(
							g,
							(selectedSlots[0] < GameScreen2.cfgData[GameScreen2.currentLevel - 1][3]),
							0, selectedSlots[0], hpValues[0], hpBar[0],
							maxHp[0], spValues[0],
							(GameScreen2.centerXOffset + 6 * (14 + slideOffset)),
							GameScreen2.centerYOffset + 126);
				} else if (selectedCount > 0) {
					drawUnitPanel(g, true, 0, selectedSlots[0], hpValues[0],
							hpBar[0], maxHp[0], spValues[0],
							(GameScreen2.centerXOffset + 84),
							GameScreen2.centerYOffset + 126);
					drawUnitPanel(g,
							(cursor < GameScreen2.cfgData[GameScreen2.currentLevel - 1][3]),
							1, cursor, hpValues[1], hpBar[1], maxHp[1],
							spValues[1], (GameScreen2.centerXOffset + 6
									* (nextState + slideOffset)),
							GameScreen2.centerYOffset + stepDistance * (1));
				}
				drawBackground(g, 0);
				GameScreen2.drawSpriteColumn(g, BattleCanvas.sprites[23], 13,
						(GameScreen2.centerXOffset + 6 * barOffset),
						GameScreen2.centerYOffset + stepDistance * (6),
						i * hpBarWidth);
				// Description text is shown only for slots that are unlocked and, in mode 1, still
				// alive.
				if (((GameScreen2.currentStageIndex != 1) || (GameScreen2.timers[cursor] > 0))
						&& (cursor < GameScreen2.cfgData[GameScreen2.currentLevel - 1][3])) {
					BaseCanvas.setColor(g, 16777215);
					menu.draw(g);
				}
			} catch (Exception ex) {
			}
		}
		g.setColor(65280);
		GameScreen2.drawFrame(g);
		GameScreen2.drawCheckBox(g, 3, 0, 11184810, 5592405);
		if (!GameScreen2.paused) {
			GameScreen2.drawCheckBox(g, 1, 1, 11184810, 5592405);
		}
	}

	private void handleInput() throws Exception {
		// The left soft key starts at once, letting setupParty fill the empty slots at random. The
		// right soft key is ignored while paused.
		if ((lastKey == GameScreen2.result) || (lastKey == GameScreen2.altResult)) {
			if (lastKey == GameScreen2.result) {
				setupParty(selectedCount);
				if (GameScreen2.paused) {
					if (GameScreen2.currentStageIndex == 1) {
						syncSelectedHp();
					}
				}
				// Forced to 4 so the screen treats the line-up as complete.
				selectedCount = 4;
				tick = 0;
				SpriteSet.reset();
				startBattle = true;
			} else if ((lastKey == GameScreen2.altResult) && (!GameScreen2.paused)) {
				backRequested = true;
			}
			BaseCanvas.clearKeys();
		}
		// MIDP game actions: 1 is UP, 6 is DOWN, 8 is FIRE.
		switch (gameAction) {
		case Canvas.UP:
			if (!moving) {
				stepSize = stepDistance / 3;
				slideY = 0;
				focusIndex = (cursor - 2 + 6) % 6;
				// lastCursor moves immediately, while cursor only changes after the scroll
				// animation finishes.
				lastCursor = (lastCursor - 1 + slotCount) % slotCount;
				tick = 0;
				moving = true;
				moveDir = 1;
			}
			break;
		case Canvas.DOWN:
			if (!moving) {
				stepSize = -(stepDistance / 3);
				// Scrolling down brings the incoming slot in from below, at y + 210.
				slideY = 210;
				focusIndex = (cursor + 3) % 6;
				lastCursor = (lastCursor + 1) % slotCount;
				tick = 0;
				moving = true;
				moveDir = -1;
			}
			break;
		case Canvas.FIRE:
			BaseCanvas.clearKeys();
			if (moving) {
				break;
			}
			// With a full line-up, fire on an active opponent removes it. On any other slot it
			// asks to start.
			if (selectedCount >= 4) {
				if ((GameScreen2.activeFlags[lastCursor])
						&& (lastCursor != selectedSlots[0])) {
					GameScreen2.activeFlags[lastCursor] = false;
					selectedCount--;
					for (int i = 1; i < 4; i++) {
						if (selectedSlots[i] == lastCursor) {
							selectedSlots[i] = -1;
							BaseCanvas.clearKeys();
							return;
						}
					}
					BaseCanvas.clearKeys();
					return;
				}
				message = BattleCanvas.labels[15];
				menu.setText(message, 216, 24, 222);
				int choice = GameScreen2.showDialog(1, "開戰", 25, 25, this);
				if (choice == 0) {
					setupParty(selectedCount);
					if (GameScreen2.paused) {
						if (GameScreen2.currentStageIndex == 1) {
							syncSelectedHp();
						}
					}
					tick = 0;
					SpriteSet.reset();
					startBattle = true;
				}
				break;
			}
			if (GameScreen2.activeFlags[lastCursor]) {
				// && binds tighter than ||, so the paused check only limits removing the player's
				// own unit when it is the sole pick.
				if (((lastCursor != selectedSlots[0]) && (selectedCount > 1))
						|| ((lastCursor == selectedSlots[0]) && (selectedCount == 1))
						&& (!GameScreen2.paused)) {
					GameScreen2.activeFlags[lastCursor] = false;
					if (lastCursor == selectedSlots[0]) {
						// Dropping the player's unit restores its timer to the stage value at
						// index 1.
						GameScreen2.timers[lastCursor] = GameScreen2.cfgData[GameScreen2.selectedLevel][1];
					}
					selectedCount--;
					for (int i = 1; i < 4; i++) {
						if (selectedSlots[i] == lastCursor) {
							selectedSlots[i] = -1;
							break;
						}
					}
				}
			} else if ((!GameScreen2.activeFlags[lastCursor])
					&& (lastCursor < GameScreen2.cfgData[GameScreen2.currentLevel - 1][3])) {
				if ((GameScreen2.currentStageIndex != 1)
						|| (GameScreen2.timers[lastCursor] > 0)) {
					// The first pick becomes the player's unit after a confirmation. Later picks
					// go straight into the first free opponent slot.
					if (selectedCount == 0) {
						int choice = GameScreen2.showDialog(1, "選擇該角色", 25,
								25, this);
						if (choice == 0) {
							GameScreen2.activeFlags[lastCursor] = true;
							selectedSlots[selectedCount] = lastCursor;
							if (GameScreen2.currentStageIndex == 1) {
								GameScreen2.timers[lastCursor] = GameScreen2.cfgData[GameScreen2.selectedLevel][0];
							}
							selectedCount++;
							GameScreen2.showDialog(
									0,
									"選擇敵方角色*按 5 鍵關閉視窗。",
									25, 25, this);
						}
					} else {
						GameScreen2.activeFlags[lastCursor] = true;
						for (int i = 1; i < 4; i++) {
							if (selectedSlots[i] == -1) {
								selectedSlots[i] = lastCursor;
								break;
							}
						}
						selectedCount++;
						// The fourth pick immediately offers to start the battle.
						if (selectedCount == 4) {
							int choice = GameScreen2.showDialog(1, "開戰", 25,
									25, this);
							if (choice == 0) {
								setupParty(selectedCount);
								if (GameScreen2.paused) {
									if (GameScreen2.currentStageIndex == 1) {
										syncSelectedHp();
									}
								}
								tick = 0;
								SpriteSet.reset();
								startBattle = true;
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
		BaseCanvas.clearKeys();
	}

	public final BaseCanvas loop() throws Exception {
		BattleCanvas.sounds[6].play(0);
		if (GameScreen2.paused) {
			setSoftKeys("開戰", "");
		} else {
			setSoftKeys("開戰", "返回");
		}
		menu = new TextScroller(8, this);
		String m = BattleCanvas.labels[9];
		menu.setText(m, 216, 24, 222);
		// Main loop: one tick per 100 ms. Leaving the screen returns the next canvas.
		while (true) {
			if (startBattle) {
				if (GameScreen2.currentStageIndex == 0) {
					Settings.setActive(false);
				}
				SpriteSet.reset();
				BattleCanvas.clearCardSprites(-1);
				BattleCanvas.loadCardSprites(GameScreen2.ratings, 2, null);
				BattleCanvas.phase = 0;
				return new BattleCanvas();
			}
			if (backRequested) {
				SpriteSet.reset();
				BattleCanvas.clearCardSprites(-1);
				GameScreen2.loadStage(1);
				if ((GameScreen2.currentStageIndex == 0)
						|| (GameScreen2.currentStageIndex == 2)) {
					// Modes 0 and 2 return to Hand(1); mode 1 returns to Hand(6).
					return new Hand(1);
				}
				if (GameScreen2.currentStageIndex == 1) {
					return new Hand(6);
				}
			}
			// Scroll animation runs as four 100 ms frames. The panel slides out 9 columns per
			// frame, 36 in total, only when the current slot shows a panel.
			if (moving) {
				// scroll the list one slot, sliding the info panel out
				tick = 0;
				int i = 0;
				do {
					if (i > 3) {
						break;
					}
					delay(100);
					tick++;
					stepCounter++;
					if (((GameScreen2.currentStageIndex != 1) || (GameScreen2.timers[cursor] > 0))
							&& (cursor < GameScreen2.cfgData[GameScreen2.currentLevel - 1][3])
							&& ((cursor != selectedSlots[0]) || (selectedCount == 0))) {
						slideOffset += 9;
					}
					i++;
				} while (true);
				// The cursor is committed only after the slide, so paint draws the old
				// positions during the animation.
				stepCounter = 0;
				if (moveDir == 1) {
					cursor = (cursor - 1 + slotCount) % slotCount;
					focusIndex = (cursor - 2 + slotCount) % slotCount;
					String label = BattleCanvas.labels[9 + cursor];
					menu.setText(label, 216, 24, 222);
					lastCursor = cursor;
				} else if (moveDir == -1) {
					cursor = (cursor + 1) % slotCount;
					focusIndex = (cursor + 2) % slotCount;
					String label = BattleCanvas.labels[9 + cursor];
					menu.setText(label, 216, 24, 222);
					lastCursor = cursor;
				}
				if (selectedCount == 0) {
					// Before the first pick, slot 0 follows the cursor so the left panel previews
					// it.
					selectedSlots[selectedCount] = cursor;
				} else if (GameScreen2.currentStageIndex == 1) {
					hpValues[1] = GameScreen2.timers[cursor];
					hpBar[1] = hpValues[1]
							/ (GameScreen2.cfgData[GameScreen2.selectedLevel][cursor == selectedSlots[0] ? 0
									: 1] / 16);
					if (hpBar[1] > 16) {
						hpBar[1] = 16;
					}
				}
				moving = false;
				// The panel slides back in with the same four steps of 9.
				if (((GameScreen2.currentStageIndex != 1) || (GameScreen2.timers[cursor] > 0))
						&& (cursor < GameScreen2.cfgData[GameScreen2.currentLevel - 1][3])
						&& ((cursor != selectedSlots[0]) || (selectedCount == 0))) {
					i = 0;
					do {
						if (i > 3) {
							break;
						}
						delay(100);
						slideOffset -= 9;
						i++;
					} while (true);
				}
			}
			delay(100);
			tick++;
			handleInput();
		}
	}

	private static void drawUnitPanel(Graphics g, boolean select,
	int left, int col, int hurtValue, int hurtCount, int spValue,
	int spCount, int x, int y) {
		// Panel frame 17 is used for the left side and 26 for the right.
		BaseCanvas.drawSpriteBox(g, BattleCanvas.sprites[23], 17 + (left == 0 ? 0 : 9), x, y, 156, 84);
		GameScreen2.drawSpriteColumn(g, BattleCanvas.sprites[23], 8, x + 12, y + 12, 132);
		if (!select) {
			return;
		}
		BattleCanvas.characterSprites[6].paint(g, col, x + 12, y);
		BattleCanvas.sprites[23].paint(g, 11 + left, x + 114, y);
		GameScreen2.drawSpriteColumn(g, BattleCanvas.sprites[18], 3, x + 12, y + 24, 138);
		// Segments are drawn 6 pixels apart, starting at column 8.
		for (int idx = 0; idx < hurtCount; idx++) {
			BattleCanvas.sprites[18].paint(g, 7, x + 6 * (8 + idx), y + 30);
		}
		BattleCanvas.drawNumber(g, hurtValue, x + 60 - GameScreen2.centerXOffset, y + 18 - GameScreen2.centerYOffset, 4);
		// The second bar and number are shown only on the left panel, and never in mode 2.
		if ((left != 0) || (GameScreen2.currentStageIndex == 2)) {
			return;
		}
		GameScreen2.drawBar(g, 16, spCount, x + 12, y + 48);
		BattleCanvas.drawNumber(g, spValue, x + 60 - GameScreen2.centerXOffset, y + 42 - GameScreen2.centerYOffset, 4);
	}

	private static void drawSlot(Graphics g, int pos, boolean bool, int x, int y) {
		BattleCanvas.characterSprites[pos].paint(g, 3, x, y);
		BattleCanvas.sprites[23].paint(g, 0, x, y);
		// Slots beyond the stage's unit count are covered with 11 lock tiles and show no state.
		if (pos >= GameScreen2.cfgData[GameScreen2.currentLevel - 1][3]) {
			for (int i = 0; i < 11; i++) {
				BattleCanvas.sprites[13].paint(g, 2, x + 6 * i, y);
			}
			return;
		}
		// In mode 1, a unit whose timer is zero is drawn with the defeated overlay.
		if ((GameScreen2.timers[pos] == 0) && (GameScreen2.currentStageIndex == 1)) {
			BattleCanvas.sprites[23].paint(g, 4, x, y);
			BattleCanvas.sprites[23].paint(g, 5, x, y);
			return;
		}
		if (!bool) {
			return;
		}
		BattleCanvas.sprites[23].paint(g, 3, x, y);
		BattleCanvas.sprites[23].paint(g, 6, x, y);
		// The marker is frame 11 for the player's unit and frame 12 for opponents.
		BattleCanvas.sprites[23].paint(g, 11 + (pos == selectedSlots[0] ? 0 : 1),
				x + 48, y - 6);
	}

	// draws the top bar; n picks the title frame shown in it
	public static void drawBackground(Graphics g, int n) {
		for (int i = 0; i < 4; i++) {
			BattleCanvas.sprites[24].paint(g, 6, (GameScreen2.centerXOffset - 18)
					+ 6 * (3 * i), GameScreen2.centerYOffset);
			BattleCanvas.sprites[24].paint(g, 6, GameScreen2.centerXOffset + 6
					* (31 + 3 * i), GameScreen2.centerYOffset);
		}
		GameScreen2.drawSpriteColumn(g, BattleCanvas.sprites[24], 7,
				(GameScreen2.centerXOffset + 6 * (9)), GameScreen2.centerYOffset,
				132);
		BattleCanvas.sprites[24].paint(g, 3,
				(GameScreen2.centerXOffset + 6 * (4)), GameScreen2.centerYOffset);
		BattleCanvas.sprites[24].paint(g, 5,
				(GameScreen2.centerXOffset + 6 * (31)), GameScreen2.centerYOffset);
		for (int i = 0; i < 2; i++) {
			BattleCanvas.sprites[24].paint(g, 4, GameScreen2.centerXOffset + 6
					* (9 + 2 * i), GameScreen2.centerYOffset);
			BattleCanvas.sprites[24].paint(g, 4, GameScreen2.centerXOffset + 6
					* (27 + 2 * i), GameScreen2.centerYOffset);
		}
		GameScreen2.drawSpriteColumn(g, BattleCanvas.sprites[24], 0,
				(GameScreen2.centerXOffset + 6 * (12)), GameScreen2.centerYOffset,
				96);
		BattleCanvas.sprites[17].paint(g, 1,
				(GameScreen2.centerXOffset - 12 * 6), GameScreen2.centerYOffset);
		BattleCanvas.sprites[17].paint(g, 0,
				(GameScreen2.centerXOffset + 28 * 6), GameScreen2.centerYOffset);
		if (n == 0) {
			BattleCanvas.sprites[23].paint(g, 16,
					(GameScreen2.centerXOffset + 12 * 6), GameScreen2.centerYOffset);
		} else if (n == 1) {
			BattleCanvas.sprites[29].paint(g, 14,
					(GameScreen2.centerXOffset + 14 * 6), GameScreen2.centerYOffset);
		} else if (n == 2) {
			BattleCanvas.sprites[29].paint(g, 15,
					(GameScreen2.centerXOffset + 16 * 6), GameScreen2.centerYOffset);
		}
	}

	private static void syncSelectedHp() {
		for (int i = 1; i < 4; i++) {
			// Copies the remaining timers of the three opponents. Every opponent slot must be
			// filled first, because -1 would be used as an index.
			GameScreen2.tempCounts[i] = GameScreen2.timers[selectedSlots[i]];
		}
	}

	// keeps the chosen slots and fills the free ones with random available units
	private static void setupParty(int index) {
		// The stage's unit count comes from cfgData column 3, and order becomes a shuffled
		// permutation of the unlocked slots.
		int[] order = new int[GameScreen2.cfgData[GameScreen2.currentLevel - 1][3]];
		for (int i = 0; i < GameScreen2.cfgData[GameScreen2.currentLevel - 1][3]; i++){
			order[i] = i;
		}
		BaseCanvas.shuffle(order);
		// With no picks, all four positions come from the shuffle, including the player's unit.
		if (index == 0) {
			for (int i = 0; i < 4; i++) {
				selectedSlots[i] = order[i];
			}
		} else if (index > 0) {
			// One pass per missing opponent takes the first shuffled unit that is unselected and,
			// in mode 1, still alive.
			for (int i = index; i < 4; i++) {
				for (int i1 = 0; i1 < GameScreen2.cfgData[GameScreen2.currentLevel - 1][3]; i1++) {
					if ((!GameScreen2.activeFlags[order[i1]])
							&& ((GameScreen2.timers[order[i1]] > 0) || (GameScreen2.currentStageIndex != 1))) {
						GameScreen2.activeFlags[order[i1]] = true;
						for (int j = 1; j < 4; j++) {
							if (selectedSlots[j] == -1) {
								selectedSlots[j] = order[i1];
								break;
							}
						}
						break;
					}
				}
			}
		}

		for (int i = 0; i <= 3; i++) {
			// Publishes the final line-up and copies each unit's six stats. The stat source is
			// stageRules in mode 1 and levelLimits otherwise.
			GameScreen2.ratings[i] = selectedSlots[i];
			GameScreen2.activeFlags[selectedSlots[i]] = true;
			for (int i1 = 0; i1 <= 5; i1++) {
				unitTable[i][i1] = GameScreen2.itemTable[(GameScreen2.currentStageIndex == 1 ? GameScreen2.stageRules[GameScreen2.selectedLevel]
				: GameScreen2.levelLimits)[selectedSlots[i]]][i1];
			}
		}
	}

	/**
	 * Frees opponents whose timer has reached zero. The player's slot 0 is never touched.
	 */
	public static void deselectDead() {
		for (int i = 0; i < 6; i++) {
			if (GameScreen2.timers[i] == 0) {
				for (int j = 1; j < 4; j++) {
					if (selectedSlots[j] == i) {
						GameScreen2.activeFlags[selectedSlots[j]] = false;
						selectedSlots[j] = -1;
						selectedCount--;
						break;
					}
				}
			}
		}
	}

	public static void resetState() {
		// Fresh arrays, so any earlier reference to the old ones no longer sees changes.
		selectedSlots = new int[] { 0, -1, -1, -1 };
		GameScreen2.activeFlags = new boolean[6];
		unitTable = new int[][] { { 0, 0, 0, 0, 0, 0 },
				{ 1, 0, 0, 0, 0, 0 }, { 2, 0, 0, 0, 0, 0 },
				{ 3, 0, 0, 0, 0, 0 } };
		selectedCount = 0;
		GameScreen2.paused = false;
	}

	public static int[][] getUnitTable() {
		return unitTable;
	}

	private void loadPartyIds() {
		int[] arr = GameScreen2.getHiScores();
		for (int i = 0; i < 3; i++) {
			slots[i] = arr[i];
		}
	}

	public final void refreshView() {
		GameScreen2.recalcLayout();
	}
}
