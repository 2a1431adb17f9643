/*
 * Runs the pre-battle picking screen, where a six-entry list scrolls past a highlighted row. The
 * first confirmed pick becomes the player's unit in seat 0, and up to three more picks fill
 * opponent seats 1 to 3. loop() waits 100 ms per pass, plays a four-frame slide after each UP or
 * DOWN that handleInput requested, and only then commits cursor; paint redraws from the same
 * fields. Starting, by the left soft key or a confirm dialog, runs setupParty to fill free seats
 * at random and publish seatUnits and unitTable, then returns a BattleCanvas; going back returns a
 * Hand in modes 0 to 2. Seat state is static, so it outlives the screen until resetState clears
 * it, and deselectDead frees opponents whose troops reach zero.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseCanvas {

	/**
	 * Number of filled seats, 0 to 4. At 4, FIRE switches from picking to removing opponents or
	 * confirming, and the left soft key forces it to 4 after setupParty.
	 */
	private static int selectedCount = 0;
	
	/**
	 * Seat 0 holds the player's unit index and seats 1 to 3 the opponents, with -1 marking a free
	 * opponent seat. Before the first pick, loop keeps seat 0 equal to cursor so the single panel
	 * follows the list.
	 */
	private static int[] selectedSlots = { 0, -1, -1, -1 };
	
	/**
	 * One row per party position, six values per row. setupParty fills the rows from ruleProfiles.
	 */
	public static int[][] unitTable = { { 0, 0, 0, 0, 0, 0 },
			{ 1, 0, 0, 0, 0, 0 }, { 2, 0, 0, 0, 0, 0 }, { 3, 0, 0, 0, 0, 0 } };
	
	private boolean backRequested = false;
	/**
	 * Unit index, 0 to 5, shown in the highlighted second row; the four rows show cursor-1 to
	 * cursor+2 modulo 6.
	 */
	private int cursor = 0;
	/**
	 * Unit drawn entering the list during a slide: two above cursor for UP, three below for DOWN,
	 * so cursor 0 gives 4 or 3.
	 */
	private int incomingSlot;
	private int textBarWidth = 0;
	/**
	 * In hpBar, hpValues, spBar and spPoints, index 0 is the player's panel and index 1 the panel
	 * of the highlighted unit; bars count segments and are capped at 16.
	 */
	private int[] hpBar = new int[2];
	private int[] spPoints;
	private TextScroller scroller;
	private int moveDir = 0;
	private boolean moving = false;
	/**
	 * Column, in 6-pixel units, of the second panel: 14 puts it 84 px right of the centre offset,
	 * 50 puts it 300 px right.
	 */
	private int panelColumn = 0;
	/**
	 * Added to the panel columns while sliding, 9 columns (54 px) per frame.
	 */
	private int slideOffset = 0;
	private int slideY = 0;
	private int stepCounter = 0;
	/**
	 * A third of this, 12 px, is the per-frame row shift; it also places the second panel at y 36
	 * and the text bar at 6*36 = 216.
	 */
	private int stepDistance;
	/**
	 * Positive during an UP slide, so rows move down; negative during DOWN.
	 */
	private int stepSize = 0;
	private boolean startBattle = false;
	private int[] slots = new int[3];
	/**
	 * Pass counter reset by each slide or start; paint blinks the highlight from it.
	 */
	private int tick;
	private String message = " ";
	private Image background;
	private int targetCursor = 0;
	/**
	 * Modulus for cursor moves; paint and the slide set-up use a literal 6, so both must stay
	 * equal.
	 */
	private int slotCount = 6;
	private int[] hpValues;
	private int[] spBar;
	private int textBarOffset = 0;

	public BattleScreen() throws Exception {

		spPoints = new int[2];
		hpValues = new int[2];
		spBar = new int[2];
		stepDistance = 36;
		background = ImageLoader.loadImage("bg");
		loadPartyIds();
		// screenWidth/6 > 40 holds from 246 px. The wide case draws the text bar 264 px wide,
		// starting 12 px left of the centre offset; otherwise it is 240 px wide, starting at the
		// offset.
		if (screenWidth / 6 > 40) {
			textBarWidth = 44;
			textBarOffset = -2;
		} else {
			textBarWidth = 40;
			textBarOffset = 0;
		}
		// 36/5 = 7 until the first UP or DOWN sets it to plus or minus 12.
		stepSize = stepDistance / 5;
		slideY = -96;
		incomingSlot = (cursor - 2 + 6) % 6;
		if (GameScreen2.gameMode == 1) {
			if (!GameScreen2.matchInProgress) {
				for (int i = 0; i < 2; i++) {
					// Segments are the value divided by a sixteenth of the level maximum, so the
					// cfgData value must be at least 16 to keep the divisor nonzero. Here the
					// value is the maximum, e.g. 40/(40/16) = 40/2 = 20, capped to 16.
					hpValues[i] = GameScreen2.cfgData[GameScreen2.selectedLevel][i];
					hpBar[i] = (hpValues[i] / (GameScreen2.cfgData[GameScreen2.selectedLevel][i] / 16));
					if (hpBar[i] > 16) {
						hpBar[i] = 16;
					}
				}
				panelColumn = 50;
			} else {
				hpValues[0] = GameScreen2.unitTroops[selectedSlots[0]];
				hpBar[0] = hpValues[0]
						/ (GameScreen2.cfgData[GameScreen2.selectedLevel][0] / 16);
				if (hpBar[0] > 16) {
					hpBar[0] = 16;
				}
				spPoints[0] = GameScreen2.unitGauges[GameScreen2.seatUnits[0]];
				// Six gauge points per segment, e.g. 60 gives 10.
				spBar[0] = spPoints[0] / 6;
				if (spBar[0] > 16) {
					spBar[0] = 16;
				}
				// cursor is still 0 here, so this reads the troops of the unit in the highlighted
				// row.
				hpValues[1] = GameScreen2.unitTroops[0];
				hpBar[1] = hpValues[1]
						/ (GameScreen2.cfgData[GameScreen2.selectedLevel][1] / 16);
				if (hpBar[1] > 16) {
					hpBar[1] = 16;
				}
				// The second panel is placed on screen only when the highlighted unit is not the
				// player's and still has troops.
				if ((cursor != selectedSlots[0])
						&& (GameScreen2.unitTroops[cursor] != 0)) {
					panelColumn = 14;
				} else {
					panelColumn = 50;
				}
			}
		} else {
			// Outside mode 1 both panels show scoreThresholds[2] with full bars, so no division is
			// needed.
			for (int i = 0; i < 2; i++) {
				hpValues[i] = GameScreen2.scoreThresholds[2];
				hpBar[i] = 16;
			}
			panelColumn = 50;
		}
	}

	public final void paint(Graphics g) {
		if (GameScreen2.loadingScreen != null) {
			GameScreen2.loadingScreen.paint(g);
			return;
		} else {
			try {
				g.drawImage(background, GameScreen2.centerXOffset, GameScreen2.centerYOffset, 0);
				// Rows sit at y 42, 84, 126 and 168, shifted by stepSize*stepCounter during a
				// slide. Adding 6 before % keeps the index non-negative: cursor 0 draws unit 5 on
				// top.
				drawSlot(
						g,
						(cursor - 1 + 6) % 6,
						GameScreen2.unitPicked[(cursor - 1 + 6) % 6],
						GameScreen2.centerXOffset + 6,
						GameScreen2.centerYOffset + 42 + stepSize
								* stepCounter);
				drawSlot(g, cursor, GameScreen2.unitPicked[cursor],
						GameScreen2.centerXOffset + 6, GameScreen2.centerYOffset
						+ 84 + stepSize * stepCounter);
				drawSlot(g, (cursor + 1) % 6,
						GameScreen2.unitPicked[(cursor + 1) % 6],
						GameScreen2.centerXOffset + 6, GameScreen2.centerYOffset
						+ 126 + stepSize * stepCounter);
				drawSlot(g, (cursor + 2) % 6,
						GameScreen2.unitPicked[(cursor + 2) % 6],
						GameScreen2.centerXOffset + 6, GameScreen2.centerYOffset
						+ 168 + stepSize * stepCounter);
				// The entering row starts at slideY (0 above, 210 just below the last row) and
				// moves with the others.
				if (moving) {
					drawSlot(
							g,
							incomingSlot,
							GameScreen2.unitPicked[incomingSlot],
							GameScreen2.centerXOffset + 6,
							GameScreen2.centerYOffset + slideY + stepSize
									* stepCounter);
				}
				// Frame 2 while tick%4 is 0 or 1 and frame 1 while it is 2 or 3, so the highlight
				// blinks every two passes.
				BattleCanvas.sprites[23]
						.paint(g,
								(1 + (tick % 4 > 1 ? 0 : 1)),
								GameScreen2.centerXOffset + 6,
								GameScreen2.centerYOffset + 84);
				// Before the first pick, seat 0 tracks cursor, so this single panel shows the
				// highlighted unit; a locked unit gets only the empty frame.
				if (selectedCount == 0) {
					drawUnitPanel(
							g,
							(selectedSlots[0] < GameScreen2.cfgData[GameScreen2.currentLevel - 1][3]),
							0, selectedSlots[0], hpValues[0], hpBar[0],
							spPoints[0], spBar[0],
							(GameScreen2.centerXOffset + 6 * (14 + slideOffset)),
							GameScreen2.centerYOffset + 126);
				} else if (selectedCount > 0) {
					// After the first pick, the player's panel stays at x 84 and the second panel
					// shows the highlighted unit.
					drawUnitPanel(g, true, 0, selectedSlots[0], hpValues[0],
							hpBar[0], spPoints[0], spBar[0],
							(GameScreen2.centerXOffset + 84),
							GameScreen2.centerYOffset + 126);
					drawUnitPanel(g,
							(cursor < GameScreen2.cfgData[GameScreen2.currentLevel - 1][3]),
							1, cursor, hpValues[1], hpBar[1], spPoints[1],
							spBar[1], (GameScreen2.centerXOffset + 6
									* (panelColumn + slideOffset)),
							GameScreen2.centerYOffset + stepDistance);
				}
				drawTopBar(g, 0);
				GameScreen2.drawSpriteRow(g, BattleCanvas.sprites[23], 13,
						(GameScreen2.centerXOffset + 6 * textBarOffset),
						GameScreen2.centerYOffset + stepDistance * 6,
						6 * textBarWidth);
				// Unit text is drawn in white only for unlocked units that are available in the
				// current mode.
				if (((GameScreen2.gameMode != 1) || (GameScreen2.unitTroops[cursor] > 0))
						&& (cursor < GameScreen2.cfgData[GameScreen2.currentLevel - 1][3])) {
					BaseCanvas.setColor(g, 16777215);
					scroller.draw(g);
				}
			} catch (Exception ex) {
			}
		}
		GameScreen2.drawFrame(g);
		GameScreen2.drawSoftKeyBox(g, 3, 0, 11184810, 5592405);
		// The back box is drawn only outside a match, matching handleInput, which ignores the
		// right soft key then.
		if (!GameScreen2.matchInProgress) {
			GameScreen2.drawSoftKeyBox(g, 1, 1, 11184810, 5592405);
		}
	}

	private void handleInput() throws Exception {
		// The left soft key starts at once, letting setupParty fill the empty slots at random. The
		// right soft key is ignored while a match is in progress.
		if ((lastKey == GameScreen2.leftSoftKey) || (lastKey == GameScreen2.rightSoftKey)) {
			if (lastKey == GameScreen2.leftSoftKey) {
				setupParty(selectedCount);
				if (GameScreen2.matchInProgress) {
					if (GameScreen2.gameMode == 1) {
						syncSelectedHp();
					}
				}
				// Static, so the full count persists across screens until resetState or
				// deselectDead lowers it.
				selectedCount = 4;
				tick = 0;
				SpriteSet.reset();
				startBattle = true;
			} else if ((lastKey == GameScreen2.rightSoftKey) && (!GameScreen2.matchInProgress)) {
				backRequested = true;
			}
			BaseCanvas.clearKeys();
		}
		switch (gameAction) {
		case Canvas.UP:
			if (!moving) {
				stepSize = stepDistance / 3;
				// The entering row starts at y 0, above the first row.
				slideY = 0;
				incomingSlot = (cursor - 2 + 6) % 6;
				// targetCursor moves immediately, while cursor only changes after the scroll
				// animation finishes.
				targetCursor = (targetCursor - 1 + slotCount) % slotCount;
				tick = 0;
				moving = true;
				moveDir = 1;
			}
			break;
		case Canvas.DOWN:
			if (!moving) {
				stepSize = -(stepDistance / 3);
				// The entering row starts at y 210, one row height below the row at 168.
				slideY = 210;
				incomingSlot = (cursor + 3) % 6;
				targetCursor = (targetCursor + 1) % slotCount;
				tick = 0;
				moving = true;
				moveDir = -1;
			}
			break;
		case Canvas.FIRE:
			// Keys are cleared before any dialog so the same press is not read again afterwards.
			BaseCanvas.clearKeys();
			// FIRE is ignored while sliding, so targetCursor equals cursor in every branch below.
			if (moving) {
				break;
			}
			// With the line-up full, FIRE on a picked opponent frees that seat; on any other unit
			// it asks whether to start.
			if (selectedCount >= 4) {
				if ((GameScreen2.unitPicked[targetCursor])
						&& (targetCursor != selectedSlots[0])) {
					GameScreen2.unitPicked[targetCursor] = false;
					selectedCount--;
					for (int i = 1; i < 4; i++) {
						if (selectedSlots[i] == targetCursor) {
							selectedSlots[i] = -1;
							BaseCanvas.clearKeys();
							return;
						}
					}
					BaseCanvas.clearKeys();
					return;
				}
				message = BattleCanvas.labels[15];
				scroller.setText(message, 216, 24, 222);
				int choice = GameScreen2.showDialog(1, "開戰", 25, 25, this);
				// Only a YES answer starts; any other answer leaves the line-up full, so the next
				// FIRE asks again.
				if (choice == ChoiceDialog.OPTION_YES) {
					setupParty(selectedCount);
					if (GameScreen2.matchInProgress) {
						if (GameScreen2.gameMode == 1) {
							syncSelectedHp();
						}
					}
					tick = 0;
					SpriteSet.reset();
					startBattle = true;
				}
				break;
			}
			if (GameScreen2.unitPicked[targetCursor]) {
				// && binds tighter than ||, so the matchInProgress check only limits removing the
				// player's own unit when it is the sole pick.
				if (((targetCursor != selectedSlots[0]) && (selectedCount > 1))
						|| ((targetCursor == selectedSlots[0]) && (selectedCount == 1))
						&& (!GameScreen2.matchInProgress)) {
					GameScreen2.unitPicked[targetCursor] = false;
					if (targetCursor == selectedSlots[0]) {
						// Dropping the player's unit restores its troops to the level's opponent
						// value (cfgData column 1).
						GameScreen2.unitTroops[targetCursor] = GameScreen2.cfgData[GameScreen2.selectedLevel][1];
					}
					selectedCount--;
					for (int i = 1; i < 4; i++) {
						if (selectedSlots[i] == targetCursor) {
							selectedSlots[i] = -1;
							break;
						}
					}
				}
			} else if ((!GameScreen2.unitPicked[targetCursor])
					&& (targetCursor < GameScreen2.cfgData[GameScreen2.currentLevel - 1][3])) {
				if ((GameScreen2.gameMode != 1)
						|| (GameScreen2.unitTroops[targetCursor] > 0)) {
					// The first pick is confirmed by dialog and goes to seat 0. In mode 1 it also
					// sets that unit's troops to cfgData column 0, the divisor base for the
					// player's bar.
					if (selectedCount == 0) {
						int choice = GameScreen2.showDialog(1, "選擇該角色", 25,
								25, this);
						if (choice == ChoiceDialog.OPTION_YES) {
							GameScreen2.unitPicked[targetCursor] = true;
							selectedSlots[selectedCount] = targetCursor;
							if (GameScreen2.gameMode == 1) {
								GameScreen2.unitTroops[targetCursor] = GameScreen2.cfgData[GameScreen2.selectedLevel][0];
							}
							selectedCount++;
							GameScreen2.showDialog(
									0,
									"選擇敵方角色*按 5 鍵關閉視窗。",
									25, 25, this);
						}
					} else {
						// Later picks fill the first free opponent seat, so a seat freed earlier
						// is reused and seat order need not follow pick order.
						GameScreen2.unitPicked[targetCursor] = true;
						for (int i = 1; i < 4; i++) {
							if (selectedSlots[i] == -1) {
								selectedSlots[i] = targetCursor;
								break;
							}
						}
						selectedCount++;
						// Filling the fourth seat asks at once; declining keeps the count at 4.
						if (selectedCount == 4) {
							int choice = GameScreen2.showDialog(1, "開戰", 25,
									25, this);
							if (choice == ChoiceDialog.OPTION_YES) {
								setupParty(selectedCount);
								if (GameScreen2.matchInProgress) {
									if (GameScreen2.gameMode == 1) {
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

	/**
	 * Each pass checks start, then back, then plays any pending slide, then waits 100 ms and reads
	 * input; the method returns only with the next screen.
	 */
	public final BaseCanvas loop() throws Exception {
		BattleCanvas.sounds[6].play(0);
		if (GameScreen2.matchInProgress) {
			setSoftKeys("開戰", "");
		} else {
			setSoftKeys("開戰", "返回");
		}
		scroller = new TextScroller(8, this);
		// Unit texts start at labels[9], so cursor 2 shows labels[11].
		scroller.setText(BattleCanvas.labels[9], 216, 24, 222);
		while (true) {
			if (startBattle) {
				if (GameScreen2.gameMode == 0) {
					Settings.setDecided(false);
				}
				SpriteSet.reset();
				BattleCanvas.clearCharacterSprites(-1);
				// Loads sprites for the line-up that setupParty published into seatUnits.
				BattleCanvas.loadCharacterSprites(GameScreen2.seatUnits, 2, null);
				BattleCanvas.phase = 0;
				return new BattleCanvas();
			}
			if (backRequested) {
				SpriteSet.reset();
				BattleCanvas.clearCharacterSprites(-1);
				GameScreen2.loadStage(1);
				if ((GameScreen2.gameMode == 0)
						|| (GameScreen2.gameMode == 2)) {
					return new Hand(1);
				}
				if (GameScreen2.gameMode == 1) {
					return new Hand(6);
				}
			}
			if (moving) {
				// scroll the list one slot, sliding the info panel out
				tick = 0;
				// Four 100 ms frames; stepCounter reaches 4, moving rows 4*12 = 48 px before it is
				// reset to 0 and cursor advances.
				for (int i = 0; i < 4; i++) {
					delay(100);
					tick++;
					stepCounter++;
					// The panel slides out only if it was shown for the old cursor: the unit is
					// available and unlocked, and it is not the player's seat unless nothing is
					// picked yet.
					if (((GameScreen2.gameMode != 1) || (GameScreen2.unitTroops[cursor] > 0))
							&& (cursor < GameScreen2.cfgData[GameScreen2.currentLevel - 1][3])
							&& ((cursor != selectedSlots[0]) || (selectedCount == 0))) {
						slideOffset += 9;
					}
				}
				// The cursor is committed only after the slide, so paint draws the old
				// positions during the animation.
				stepCounter = 0;
				// UP moves cursor back one, wrapping 0 to 5; DOWN wraps 5 to 0.
				if (moveDir == 1) {
					cursor = (cursor - 1 + slotCount) % slotCount;
					incomingSlot = (cursor - 2 + slotCount) % slotCount;
					scroller.setText(BattleCanvas.labels[9 + cursor], 216, 24, 222);
					targetCursor = cursor;
				} else if (moveDir == -1) {
					cursor = (cursor + 1) % slotCount;
					incomingSlot = (cursor + 2) % slotCount;
					scroller.setText(BattleCanvas.labels[9 + cursor], 216, 24, 222);
					targetCursor = cursor;
				}
				if (selectedCount == 0) {
					selectedSlots[selectedCount] = cursor;
				} else if (GameScreen2.gameMode == 1) {
					// The divisor uses column 0 for the player's unit and column 1 for others,
					// e.g. 150 troops against 320 gives 150/20 = 7 segments.
					hpValues[1] = GameScreen2.unitTroops[cursor];
					hpBar[1] = hpValues[1]
							/ (GameScreen2.cfgData[GameScreen2.selectedLevel][cursor == selectedSlots[0] ? 0
									: 1] / 16);
					if (hpBar[1] > 16) {
						hpBar[1] = 16;
					}
				}
				moving = false;
				// Slides the panel back only when the new unit's panel is shown, using the same
				// test on the updated cursor.
				if (((GameScreen2.gameMode != 1) || (GameScreen2.unitTroops[cursor] > 0))
						&& (cursor < GameScreen2.cfgData[GameScreen2.currentLevel - 1][3])
						&& ((cursor != selectedSlots[0]) || (selectedCount == 0))) {
					for (int i = 0; i < 4; i++) {
						delay(100);
						slideOffset -= 9;
					}
				}
			}
			delay(100);
			tick++;
			handleInput();
		}
	}

	private static void drawUnitPanel(Graphics g, boolean unlocked,
	int side, int unit, int hpValue, int hpSegments, int spValue,
	int spSegments, int x, int y) {
		// side 0 is the player's panel and side 1 the other; frame 17 or 26 and badge 11 or 12
		// follow from it.
		BaseCanvas.drawSpriteBox(g, BattleCanvas.sprites[23], 17 + (side == 0 ? 0 : 9), x, y, 156, 84);
		GameScreen2.drawSpriteRow(g, BattleCanvas.sprites[23], 8, x + 12, y + 12, 132);
		// Locked units get only the frame and row.
		if (!unlocked) {
			return;
		}
		BattleCanvas.characterSprites[6].paint(g, unit, x + 12, y);
		BattleCanvas.sprites[23].paint(g, 11 + side, x + 114, y);
		GameScreen2.drawSpriteRow(g, BattleCanvas.sprites[18], 3, x + 12, y + 24, 138);
		// Each segment is one tile, 6 px apart from column 8, so 16 segments span 96 px.
		for (int idx = 0; idx < hpSegments; idx++) {
			BattleCanvas.sprites[18].paint(g, 7, x + 6 * (8 + idx), y + 30);
		}
		BattleCanvas.drawNumber(g, hpValue, x + 60 - GameScreen2.centerXOffset, y + 18 - GameScreen2.centerYOffset, 4);
		// The gauge is drawn only on the player's panel and not in mode 2.
		if ((side != 0) || (GameScreen2.gameMode == 2)) {
			return;
		}
		GameScreen2.drawBar(g, 16, spSegments, x + 12, y + 48);
		BattleCanvas.drawNumber(g, spValue, x + 60 - GameScreen2.centerXOffset, y + 42 - GameScreen2.centerYOffset, 4);
	}

	private static void drawSlot(Graphics g, int unit, boolean picked, int x, int y) {
		BattleCanvas.characterSprites[unit].paint(g, 3, x, y);
		BattleCanvas.sprites[23].paint(g, 0, x, y);
		// Locked units are covered by 11 tiles, 66 px wide, and get no other marks.
		if (unit >= GameScreen2.cfgData[GameScreen2.currentLevel - 1][3]) {
			for (int i = 0; i < 11; i++) {
				BattleCanvas.sprites[13].paint(g, 2, x + 6 * i, y);
			}
			return;
		}
		// In mode 1, a unit with no troops left is drawn with the defeated overlay.
		if ((GameScreen2.unitTroops[unit] == 0) && (GameScreen2.gameMode == 1)) {
			BattleCanvas.sprites[23].paint(g, 4, x, y);
			BattleCanvas.sprites[23].paint(g, 5, x, y);
			return;
		}
		if (!picked) {
			return;
		}
		// Picked units get badge 11 if they are the player's seat and 12 otherwise, the same
		// badges as the panels.
		BattleCanvas.sprites[23].paint(g, 3, x, y);
		BattleCanvas.sprites[23].paint(g, 6, x, y);
		BattleCanvas.sprites[23].paint(g, 11 + (unit == selectedSlots[0] ? 0 : 1),
				x + 48, y - 6);
	}

	// draws the top bar; title picks the title frame shown in it (0 unit selection,
	// 1 free play, 2 campaign)
	public static void drawTopBar(Graphics g, int title) {
		// Tiles lie on a 6-pixel grid from centerXOffset: frame 6 at columns -3, 0, 3 and 6 and at
		// 31, 34, 37 and 40.
		for (int i = 0; i < 4; i++) {
			BattleCanvas.sprites[24].paint(g, 6, (GameScreen2.centerXOffset - 18)
					+ 6 * (3 * i), GameScreen2.centerYOffset);
			BattleCanvas.sprites[24].paint(g, 6, GameScreen2.centerXOffset + 6
					* (31 + 3 * i), GameScreen2.centerYOffset);
		}
		GameScreen2.drawSpriteRow(g, BattleCanvas.sprites[24], 7,
				(GameScreen2.centerXOffset + 6 * 9), GameScreen2.centerYOffset,
				132);
		BattleCanvas.sprites[24].paint(g, 3,
				(GameScreen2.centerXOffset + 6 * 4), GameScreen2.centerYOffset);
		BattleCanvas.sprites[24].paint(g, 5,
				(GameScreen2.centerXOffset + 6 * 31), GameScreen2.centerYOffset);
		for (int i = 0; i < 2; i++) {
			BattleCanvas.sprites[24].paint(g, 4, GameScreen2.centerXOffset + 6
					* (9 + 2 * i), GameScreen2.centerYOffset);
			BattleCanvas.sprites[24].paint(g, 4, GameScreen2.centerXOffset + 6
					* (27 + 2 * i), GameScreen2.centerYOffset);
		}
		GameScreen2.drawSpriteRow(g, BattleCanvas.sprites[24], 0,
				(GameScreen2.centerXOffset + 6 * 12), GameScreen2.centerYOffset,
				96);
		BattleCanvas.sprites[17].paint(g, 1,
				(GameScreen2.centerXOffset - 12 * 6), GameScreen2.centerYOffset);
		BattleCanvas.sprites[17].paint(g, 0,
				(GameScreen2.centerXOffset + 28 * 6), GameScreen2.centerYOffset);
		if (title == 0) {
			BattleCanvas.sprites[23].paint(g, 16,
					(GameScreen2.centerXOffset + 12 * 6), GameScreen2.centerYOffset);
		} else if (title == 1) {
			BattleCanvas.sprites[29].paint(g, 14,
					(GameScreen2.centerXOffset + 14 * 6), GameScreen2.centerYOffset);
		} else if (title == 2) {
			BattleCanvas.sprites[29].paint(g, 15,
					(GameScreen2.centerXOffset + 16 * 6), GameScreen2.centerYOffset);
		}
	}

	private static void syncSelectedHp() {
		for (int i = 1; i < 4; i++) {
			// Copies the remaining unitTroops of the three opponents. Every opponent slot must be
			// filled first, because -1 would be used as an index.
			GameScreen2.seatTroops[i] = GameScreen2.unitTroops[selectedSlots[i]];
		}
	}

	// keeps the chosen slots and fills the free ones with random available units
	private static void setupParty(int pickedCount) {
		// The stage's unit count comes from cfgData column 3, and order becomes a shuffled
		// permutation of the unlocked slots.
		int[] order = new int[GameScreen2.cfgData[GameScreen2.currentLevel - 1][3]];
		for (int i = 0; i < GameScreen2.cfgData[GameScreen2.currentLevel - 1][3]; i++){
			order[i] = i;
		}
		BaseCanvas.shuffle(order);
		// With nothing picked, the first four shuffled indexes are taken regardless of troops, so
		// the level needs at least four units.
		if (pickedCount == 0) {
			for (int i = 0; i < 4; i++) {
				selectedSlots[i] = order[i];
			}
		} else if (pickedCount > 0) {
			// Each missing seat takes the first shuffled unit that is unpicked and, in mode 1,
			// still has troops.
			for (int i = pickedCount; i < 4; i++) {
				for (int i1 = 0; i1 < GameScreen2.cfgData[GameScreen2.currentLevel - 1][3]; i1++) {
					if ((!GameScreen2.unitPicked[order[i1]])
							&& ((GameScreen2.unitTroops[order[i1]] > 0) || (GameScreen2.gameMode != 1))) {
						GameScreen2.unitPicked[order[i1]] = true;
						// The unit goes to the first free seat, not to seat i.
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
			// levelProfiles in mode 1 and defaultProfiles otherwise.
			GameScreen2.seatUnits[i] = selectedSlots[i];
			// Every seat must be filled by now, since each selectedSlots value is used as an
			// index.
			GameScreen2.unitPicked[selectedSlots[i]] = true;
			for (int i1 = 0; i1 <= 5; i1++) {
				// The chosen profile array maps each unit index to a row of ruleProfiles, whose
				// first six values are copied.
				unitTable[i][i1] = GameScreen2.ruleProfiles[(GameScreen2.gameMode == 1 ? GameScreen2.levelProfiles[GameScreen2.selectedLevel]
				: GameScreen2.defaultProfiles)[selectedSlots[i]]][i1];
			}
		}
	}

	/**
	 * Frees opponents whose troops have reached zero. The player's slot 0 is never touched.
	 */
	public static void deselectDead() {
		for (int i = 0; i < 6; i++) {
			if (GameScreen2.unitTroops[i] == 0) {
				for (int j = 1; j < 4; j++) {
					if (selectedSlots[j] == i) {
						GameScreen2.unitPicked[selectedSlots[j]] = false;
						selectedSlots[j] = -1;
						// Lowering the count lets FIRE pick replacements for the freed seats.
						selectedCount--;
						break;
					}
				}
			}
		}
	}

	public static void resetState() {
		selectedSlots = new int[] { 0, -1, -1, -1 };
		// A fresh array of six false entries, so no unit stays marked as picked.
		GameScreen2.unitPicked = new boolean[6];
		unitTable = new int[][] { { 0, 0, 0, 0, 0, 0 },
				{ 1, 0, 0, 0, 0, 0 }, { 2, 0, 0, 0, 0, 0 },
				{ 3, 0, 0, 0, 0, 0 } };
		selectedCount = 0;
		GameScreen2.matchInProgress = false;
	}

	/**
	 * Returns the same array setupParty fills, until resetState replaces it.
	 */
	public static int[][] getUnitTable() {
		return unitTable;
	}

	private void loadPartyIds() {
		// getHiScores must return at least three entries.
		int[] scores = GameScreen2.getHiScores();
		for (int i = 0; i < 3; i++) {
			slots[i] = scores[i];
		}
	}

	public final void refreshView() {
		GameScreen2.recalcLayout();
	}
}
