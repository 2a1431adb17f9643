package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleCanvas extends BaseCanvas {
   public static SpriteSet[] sprites;
   public static String[] texts;
   public static Sprite2[] images;
   public static Sprite2[] charImages;
   public static short gameStatus = 0;
   private int viewMode = 1;
   private int[] bonusCounts = new int[4];
   private int bonus;
   private int[][] board2 = new int[17][4];
   public static int[][] history = new int[9][4];
   private int comboCount = 0;
   private int[] wall = new int[90];
   private int[] columnCounts = new int[4];
   private boolean finished;
   private boolean blocked;
   private boolean animating;
   private boolean locked;
   private boolean dealt;
   private boolean flagged;
   private int lastMove;
   private int currentPlayer;
   private int phaseTicks;
   private int currentColumn;
   private int cursor;
   private int active;
   private int currentPlayer2;
   private int lastEvent;
   private int hoverIndex = -1;
   private int[] groupIds = new int[5];
   private int seatOffset = 0;
   private int bufferB;
   private int[] buffer = new int[20];
   private int animFrame = 0;
   public static int[][] scores2 = new int[][]{{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
   public static int[] actionCodes = new int[3];
   private boolean waiting;
   private int moveMade;
   private boolean autoPlay;
   private int[][] scores;
   private boolean autoPlay2;
   private boolean isLocked;
   private boolean canRotate;
   private static SubScreen solver;
   private int mode2;
   private static int[] dropCounts = new int[]{0, 0, 0, 0};
   private int swayOffset;
   private boolean autoRoll;
   private int shakeX;
   private int shakeY;
   private int shakeDx;
   private int shakeDy;
   private boolean needsRefresh;
   private int winnerSeat;
   private int savedX;
   private int savedY;
   private boolean awaiting;
   private int lastDiscard;
   private int idleTicks;
   private boolean fullyWon;
   public Menu hand;
   private boolean isOver = false;
   private boolean gameOver = false;
   private int animFrame2 = 0;
   private int[] claimFlags = new int[]{0, 0, 0, 0};
   private int drawCount = 0;
   private int[] bonusA = new int[5];
   private int discardCount = 0;

   private void updateState() throws Exception {
      if (gameStatus == 8) {
         // In status 8 every key press counts toward a restart. The third press shows the message
         // and ends the pause.
         if (key != 0) {
            ++this.drawCount;
            if (this.drawCount > 2) {
               this.showMessage("選單", "資訊");
               this.restartTurn();
            }
         }

         tick();
      }

      if (key == GameState.MODE_PLAY || key == GameState.MODE_MENU) {
         switch(gameStatus) {
         case 5:
            // A second press of the same key while isOver is set confirms the action. The first
            // press only arms isOver and clears idleTicks.
            if (key == GameState.MODE_PLAY && this.viewMode == 5 && this.isOver) {
               clearCardSprites(-1);
               GameState.setStage(1);
               SpriteSet.clear();
               Menu.enabled = true;
               Menu.selected = 0;
               this.hand = new Menu(2);
               showMenu(this.hand);
               // Selection 13 ends the battle. Any other selection reloads all four seats' sprites
               // and carries on.
               if (this.hand.getSelection() == 13) {
                  gameStatus = 10;
               } else {
                  loadCardSprites(GameState.npcIds, 2, (Input)null);
                  GameState.setStage(3);
                  SpriteSet.clear();
                  if (!this.dealt && this.autoPlay2) {
                     action = 8;
                     this.updateState();
                  }
               }

               this.isOver = false;
               return;
            }

            if (key == GameState.MODE_MENU && this.viewMode == 5 && this.currentColumn == 0 && this.isOver) {
               if (!this.finished && !this.locked && this.active == 1) {
                  gameStatus = 8;
                  this.showMessage("", "下頁");
               }

               this.isOver = false;
            } else {
               this.isOver = true;
               this.idleTicks = 0;
            }

            tick();
            break;
         case 6:
            if (key == GameState.MODE_PLAY) {
               action = 8;
            }
            break;
         case 7:
            if (key == GameState.MODE_PLAY) {
               action = 8;
            }
         }
      }

      int step;
      int bestCol;
      switch(gameStatus) {
      case 0:
      default:
         break;
      case 5:
         if (this.viewMode == 2) {
            if (this.phaseTicks >= 24) {
               switch(action) {
               case 8:
                  this.viewMode = 5;
                  this.animFrame2 = 0;
               default:
                  break;
               }

               tick();
            }
         } else if (this.viewMode != 11) {
            if (this.viewMode == 12) {
               if (!this.waiting) {
                  delay(1000L);
                  GameState.setStage(7);
                  gameStatus = 6;
                  sprites[5].play(0);
               }
            } else if (this.viewMode == 1) {
               this.phaseTicks = 0;
            } else if (!this.finished && !this.dealt && !this.locked && !this.animating && !this.blocked) {
               if (!this.canRotate) {
                  if (this.viewMode == 5) {
                     if (this.currentColumn == 0 && this.active == 1) {
                        switch(action) {
                        case 2:
                           if (this.autoPlay) {
                              // skip tiles that cannot be played
                              for(step = 0; step <= 16; ++step) {
                                 // Moving left stops at columnCounts[0], the first slot not yet
                                 // melded, and wraps to slot 16, the drawn tile. The autoPlay loop
                                 // runs at most 17 steps, so it ends even when no slot has a
                                 // positive score.
                                 this.cursor = this.cursor > this.columnCounts[0] ? this.cursor - 1 : 16;
                                 if (this.scores[this.board2[this.cursor][0]][0] > 0) {
                                    break;
                                 }
                              }

                              break;
                           }

                           this.cursor = this.cursor > this.columnCounts[0] ? this.cursor - 1 : 16;
                           break;
                        case 5:
                           if (this.autoPlay) {
                              for(step = 0; step <= 16; ++step) {
                                 // Moving right mirrors the left move: from slot 16 it wraps back
                                 // to columnCounts[0], so slots below the melded count are never
                                 // selected.
                                 this.cursor = this.cursor < 16 ? this.cursor + 1 : this.columnCounts[0];
                                 if (this.scores[this.board2[this.cursor][0]][0] > 0) {
                                    break;
                                 }
                              }

                              break;
                           }

                           this.cursor = this.cursor < 16 ? this.cursor + 1 : this.columnCounts[0];
                           break;
                        case 8:
                           this.lastMove = 0;
                           // wall[0] counts the discards, and they are stored from index 1 on.
                           // wall[wall[0]] is always the latest discard, so the count goes up
                           // before the write.
                           this.wall[0]++;
                           this.wall[this.wall[0]] = this.board2[this.cursor][0];
                           this.moveMade = 1;
                           if (this.autoPlay) {
                              this.autoPlay = false;
                              this.autoPlay2 = true;
                              this.claimFlags[0] = 1;
                           }

                           solver.addCard(this.currentColumn, this.board2[this.cursor][this.currentColumn]);
                           // The drawn tile in slot 16 fills the gap left by the discard. The sort
                           // then restores the order of the unmelded range before the next turn.
                           this.board2[this.cursor][0] = this.board2[16][0];
                           this.active = 0;
                           this.sortRange(0, this.columnCounts[0], 15);
                           this.lastDiscard = this.wall[this.wall[0]];
                           this.awaiting = true;
                           this.pause();
                           // If column 0 was marked in scores2[][1] without autoPlay2 set, and it
                           // now has no placements, the mark is cleared.
                           if (scores2[this.currentColumn][1] == 1 && !this.autoPlay2 && this.countPlacements(this.currentColumn) < 1) {
                              scores2[this.currentColumn][1] = 0;
                           }

                           this.cursor = 16;
                           // chooseColumnFor returns -1 when no column can take the discard.
                           // Otherwise the other seat's claim is decided by chance: with
                           // randomInt(0, 1) == 0 the move happens about half the time, and with
                           // randomInt(0, 10) % 2 == 0 it happens for 6 of the 11 values.
                           if ((bestCol = this.chooseColumnFor()) != -1) {
                              if (scores2[bestCol][5] == 1 && scores2[bestCol][1] == 1) {
                                 // When both flags 5 and 1 are set, a column with six or more
                                 // placements never gets the move.
                                 if (this.countPlacements(bestCol) < 6) {
                                    if (this.countPlacements(bestCol) == 5) {
                                       if (randomInt(0, 10) % 2 == 0) {
                                          this.makeMove(bestCol);
                                       }
                                    } else if (actionCodes[0] == 0) {
                                       if (randomInt(0, 1) == 0) {
                                          this.makeMove(bestCol);
                                       }
                                    } else if (actionCodes[0] != 1) {
                                       this.makeMove(bestCol);
                                    } else if (randomInt(0, 1) == 0) {
                                       this.makeMove(bestCol);
                                    }
                                 }
                              } else if (actionCodes[0] == 0) {
                                 if (randomInt(0, 1) == 0) {
                                    this.makeMove(bestCol);
                                 }
                              } else if (actionCodes[0] != 1) {
                                 this.makeMove(bestCol);
                              } else if (randomInt(0, 1) == 0) {
                                 this.makeMove(bestCol);
                              }
                           }

                           // When viewMode is 12 the round has ended inside makeMove, so the turn
                           // must not move to the next column.
                           if (this.viewMode != 12) {
                              if (GameState.npcVisible[4] && GameState.hintsOn) {
                                 ++this.currentColumn;
                                 break;
                              }

                              // The turn moves on only if no other seat can claim the discard by a
                              // drop or a slide.
                              if (!this.tryDropOnOther(-1) && !this.canSlideLeft(-1) && !this.canSlideRight()) {
                                 ++this.currentColumn;
                              }
                           }
                           break;
                        default:
                           break;
                        }

                        // Key 48 triggers the player's special move only when hints are on and
                        // dropCounts[0] has reached exactly 100. The counter is then reset to 0,
                        // so it must fill again.
                        if (key == 48 && GameState.hintsOn && dropCounts[0] == 100 && this.mode2 != 2) {
                           this.needsRefresh = true;
                           GameState.npcVisible[GameState.npcIds[0]] = true;
                           dropCounts[0] = 0;
                           this.winnerSeat = 0;
                        }
                     }
                  } else if (this.hoverIndex != -1) {
                     if (action == 2) {
                        // hoverIndex ranges from 1 to groupIds[0] - 1, and groupIds[0] holds the
                        // number of entries. Index 0 is never a choice, because slot 0 stores the
                        // count.
                        this.hoverIndex = this.hoverIndex == 1 ? 1 : this.hoverIndex - 1;
                     } else if (action == 5) {
                        this.hoverIndex = this.hoverIndex == this.groupIds[0] - 1 ? this.hoverIndex : this.hoverIndex + 1;
                     } else if (action == 8) {
                        // Before the claimed group goes to the front of the unmelded range, the
                        // two chosen tiles are swapped out of slots columnCounts[0] and
                        // columnCounts[0] + 1. This keeps them from being counted twice.
                        for(step = this.columnCounts[0]; step < 16; ++step) {
                           if (this.board2[step][0] == this.groupIds[this.hoverIndex]) {
                              this.board2[step][0] = this.board2[this.columnCounts[0]][0];
                              break;
                           }
                        }

                        for(step = this.columnCounts[0] + 1; step < 16; ++step) {
                           if (this.board2[step][0] == this.groupIds[this.hoverIndex + 1]) {
                              this.board2[step][0] = this.board2[this.columnCounts[0] + 1][0];
                              break;
                           }
                        }

                        // The tile that was in slot columnCounts[0] + 2 moves into slot 16, so no
                        // tile is lost when the meld takes those three slots.
                        this.board2[16][0] = this.board2[this.columnCounts[0] + 2][0];
                        // Both branches write the same meld: chosen, discard, chosen + 1. The
                        // comparison does not change the result.
                        if (this.wall[this.wall[0]] < this.groupIds[this.hoverIndex]) {
                           this.board2[this.columnCounts[0]][0] = this.groupIds[this.hoverIndex];
                           this.board2[this.columnCounts[0] + 1][0] = this.wall[this.wall[0]];
                           this.board2[this.columnCounts[0] + 2][0] = this.groupIds[this.hoverIndex + 1];
                        } else {
                           this.board2[this.columnCounts[0]][0] = this.groupIds[this.hoverIndex];
                           this.board2[this.columnCounts[0] + 1][0] = this.wall[this.wall[0]];
                           this.board2[this.columnCounts[0] + 2][0] = this.groupIds[this.hoverIndex + 1];
                        }

                        // The three tiles are now melded. The claimed discard leaves the pool, so
                        // wall[0] is decremented.
                        this.columnCounts[0] += 3;
                        --this.wall[0];
                        this.active = 1;
                        this.currentColumn = 0;
                        this.hoverIndex = -1;
                        this.groupIds[0] = 0;
                        this.viewMode = 5;
                        // The sort limit here is 16, not 15 as after a discard, because slot 16
                        // has just been filled from the hand.
                        this.sortRange(0, this.columnCounts[0], 16);
                        solver.refreshColumn(this.currentColumn);
                        solver.rebuild(this.currentColumn, this.board2, this.columnCounts);
                        // A flag already in scores2[][1] is kept. Otherwise flag 1 or flag 2 is
                        // copied from the solver's rebuilt sets, and flag 1 takes priority.
                        if (scores2[this.currentColumn][1] != 1) {
                           if (solver.sets[this.currentColumn][1] == 1) {
                              scores2[this.currentColumn][1] = 1;
                           } else if (solver.sets[this.currentColumn][2] == 1) {
                              scores2[this.currentColumn][2] = 1;
                           }
                        }

                        if (scores2[this.currentColumn][1] == 1) {
                           this.blocked = true;
                           delay(100L);
                        }
                     }
                  }
               }
            } else {
               this.handleInput();
            }
         }

         tick();
         return;
      case 6:
         switch(action) {
         case 1:
            if (this.animFrame >= 1) {
               --this.animFrame;
            }
            break;
         case 6:
            // Each page shows three entries. The next page is allowed only while bufferB - 2 still
            // covers the entries up to the end of that page.
            if (this.bufferB - 2 >= 3 * (this.animFrame + 1)) {
               ++this.animFrame;
            }
            break;
         case 8:
            if (this.mode2 == 0 && this.currentPlayer == 0) {
               this.fullyWon = true;
            }

            GameState.setStage(4);
            this.animFrame = 0;
            this.discardCount = 0;
            gameStatus = 7;
            this.isLocked = true;
            this.gameOver = true;
         }

         tick();
         break;
      }

   }

   private void restartTurn() throws Exception {
      // Sets the status back to 5 and clears the key count that led to the restart. If the player
      // auto-discards and has not been dealt, the discard is sent again at once.
      gameStatus = 5;
      this.drawCount = 0;
      if (!this.dealt) {
         if (this.autoPlay2) {
            action = 8;
            this.updateState();
         }
      }
   }

   public final void initSprites() throws Exception {
      images = new Sprite2[30];
      charImages = new Sprite2[13];
   }

   public static void loadCardSprites(int[] npcIds, int mode, Input input) throws Exception {
      // All 13 slots are cleared first, so sprites from an earlier mode never stay behind. Slot 6
      // is always loaded last.
      clearCardSprites(-1);
      switch(mode) {
      case 1:
         GameState.loadSprite(charImages, npcIds[0], AssetTable.npcNames[npcIds[0]], AssetTable.npcRects[npcIds[0]], input);
         break;
      case 2:
         for(int i = 0; i < 4; ++i) {
            GameState.loadSprite(charImages, npcIds[i], AssetTable.npcNames[npcIds[i]], AssetTable.npcRects[npcIds[i]], input);
         }

         // the second pose of each character sits 7 slots further on
         for(int i = 0; i < 4; ++i) {
            GameState.loadSprite(charImages, npcIds[i] + 7, AssetTable.npcNames[npcIds[i] + 7], AssetTable.npcRects[npcIds[i] + 7], input);
         }
         break;
      case 3:
         for(int i = 0; i < 6; ++i) {
            GameState.loadSprite(charImages, i, AssetTable.npcNames[i], AssetTable.npcRects[i], input);
         }
         break;
      default:
         break;
      }

      GameState.loadSprite(charImages, 6, AssetTable.npcNames[6], AssetTable.npcRects[6], input);
   }

   public static void clearCardSprites(int index) {
      if (index == -1) {
         for(int i = 0; i < 13; ++i) {
            charImages[i] = null;
         }

      } else {
         charImages[index] = null;
      }
   }

   public final void loadTileSets(Input input) throws Exception {
       sprites = ImageLoader.loadSprites("mid", input);
   }

   public final void loadStageStrings(Input input) throws Exception {
       texts = ImageLoader.loadStrings("strc", input);
   }

   // Steps the special-move animation while jittering the screen origin around its saved position.
   private void shakeScreen() {
      // The origin is saved so that after the loop it goes back to exactly where it started.
      // During the loop it moves by -5 to +4 on each axis every frame.
      this.savedX = GameState.centerX;
      this.savedY = GameState.centerY;
      this.animFrame2 = 0;

      // The loop blocks for about 5.1 seconds: 51 frames at 100 ms each. Frame 51 resets the
      // positions and ends it.
      while(this.needsRefresh) {
         ++this.animFrame2;
         GameState.centerX = this.savedX + (randomInt(0, 9) - 5);
         GameState.centerY = this.savedY + (randomInt(0, 9) - 5);
         if (this.animFrame2 <= 5) {
            --this.shakeX;
         } else if (this.animFrame2 >= 7 && this.animFrame2 <= 10) {
            this.shakeDx -= 7;
            this.shakeY += 7;
         } else if (this.animFrame2 == 11) {
            this.shakeDx = 8;
            this.shakeY = 6;
         } else if (this.animFrame2 >= 21 && this.animFrame2 <= 24) {
            this.shakeDx -= 8;
            this.shakeY += 8;
         } else if (this.animFrame2 == 25) {
            this.shakeDx = -28;
            this.shakeY = 44;
         } else if (this.animFrame2 >= 26 && this.animFrame2 <= 30) {
            ++this.shakeX;
         } else if (this.animFrame2 >= 32 && this.animFrame2 <= 36) {
            this.shakeDy += 6;
         } else if (this.animFrame2 >= 45 && this.animFrame2 <= 50) {
            this.shakeDy += 6;
         } else if (this.animFrame2 == 51) {
            this.resetShakeParams();
            this.needsRefresh = false;
            this.winnerSeat = -1;
         }

         delay(100L);
      }

      GameState.centerX = this.savedX;
      GameState.centerY = this.savedY;
   }

   private void resetShakeParams() {
      this.shakeX = 5;
      this.shakeY = -28;
      this.shakeDx = 40;
      this.shakeDy = -25;
   }

   private void drawEffects(Graphics g, int seat, int frame) {
      GameState.drawBackdrop(g, this.shakeX, this.savedX - 24, this.savedY + 78);
      if (frame > 5 && frame < 21) {
         images[16].paint(g, 0 + (this.animFrame2 % 4 > 1 ? 1 : 0), this.savedX, this.savedY + 90);
      }

      // Seat art is drawn at npcId + 7 from the seat index. The shake values are in 6-pixel units,
      // so shakeDx = 40 gives an offset of 240 px.
      charImages[7 + seat].paint(g, 0, this.savedX + 6 * this.shakeDx, this.savedY + 54);
      images[21].paint(g, seat, this.savedX + 6 * this.shakeY, this.savedY + 114);
      images[19].paint(g, 0, this.savedX + 48, this.savedY + 6 * this.shakeDy);
      if (frame > 33 && frame < 45) {
         images[20].paint(g, 0 + frame % 3, this.savedX + 60, this.savedY + 12);
         if (frame > 41) {
            images[20].paint(g, 0 + (frame + 2) % 3, this.savedX + 60, this.savedY + 12);
         }
      }

   }

   private void swayCard() {
      this.animFrame2 = 0;

      // The loop runs 17 frames of 100 ms. The offset drops by 12 over frames 1 to 3 and comes
      // back by 12 over frames 14 to 16, so it ends where it began.
      while(this.autoRoll) {
         ++this.animFrame2;
         if (this.animFrame2 <= 3) {
            this.swayOffset -= 4;
         } else if (this.animFrame2 >= 14 && this.animFrame2 <= 16) {
            this.swayOffset += 4;
         } else if (this.animFrame2 == 17) {
            this.autoRoll = false;
         }

         delay(100L);
      }

   }

   private void drawHighlight(Graphics g, int frame) {
      images[1].paint(g, 12, GameState.centerX + 6 * (40 + this.swayOffset), GameState.centerY + 156);
      if (frame > 3 && frame < 14) {
         images[22].paint(g, frame % 2, GameState.centerX + 6 * (43 + this.swayOffset), GameState.centerY + 156);
      }

   }

   // Goes through the seat's rule lists in priority order; the first list whose rules all hold triggers its special move.
   private void tryWinningSet(int seat) {
      System.out.println("==== > npc " + GameState.npcIds[seat]);
      boolean matched = true;
      int rule;

      // matched is reset before each list. A rule value of -1 or lower is padding and is skipped.
      for(int i = 0; i < GameState.shapeData[GameState.npcIds[seat]].length; matched = true) {
         System.out.println("  順位" + (i + 1));

         for(int j = 0; j < GameState.shapeData[GameState.npcIds[seat]][i].length; ++j) {
            if ((rule = GameState.shapeData[GameState.npcIds[seat]][i][j]) > -1) {
               if (!this.checkRule(rule, seat)) {
                  System.out.println(" false");
                  matched = false;
                  break;
               }

               System.out.println(" true");
            }
         }

         if (matched) {
            GameState.npcVisible[GameState.npcIds[seat]] = true;
            this.needsRefresh = true;
            System.out.println("id : " + seat);
            this.winnerSeat = seat;
            // Once the special move fires, the seat's drop counter goes back to zero.
            dropCounts[seat] = 0;
            break;
         }

         ++i;
      }

   }

   private boolean checkRule(int rule, int seat) {
      int i;
      if (rule == 1) {
         System.out.print("     1.剩餘兵力 <= 起始兵力的30%");
         if (GameState.mode == 1) {
            // The threshold is 30% with integer division. For example, a start of 95 gives 95 * 3
            // / 10 = 28.
            return GameState.tempCounts[seat] <= GameState.stageConfig[GameState.stageLevel][1] * 3 / 10 ? true : false;
         } else {
            return GameSettings.strengths[seat] <= GameState.scoreThresholds[2] * 3 / 10 ? true : false;
         }
      } else if (rule == 2) {
         System.out.print("     2.打出的牌為海底沒有的牌");
         boolean result = true;

         // This looks only at earlier discards, indexes 1 to wall[0] - 1, and never at the latest
         // one itself. With no earlier discards the rule holds.
         for(i = 1; i < this.wall[0]; ++i) {
            if (this.wall[this.wall[0]] == this.wall[i]) {
               result = false;
               break;
            }
         }

         return result;
      } else if (rule == 3) {
         System.out.print("     3.玩家聽牌");
         if (this.claimFlags[0] == 1) {
            return true;
         } else {
            return false;
         }
      } else if (rule == 4) {
         System.out.print("     4.自己不是最高兵力者");
         boolean result = true;
         if (GameState.mode == 1) {
            for(i = 0; i < 4; ++i) {
               // A tie with the highest strength still counts as highest. The rule fails only when
               // another seat is strictly stronger.
               if (i != seat && GameState.tempCounts[seat] < GameState.tempCounts[i]) {
                  result = false;
                  break;
               }
            }

            return result;
         } else {
            for(i = 0; i < 4; ++i) {
               if (i != seat && GameSettings.strengths[seat] < GameSettings.strengths[i]) {
                  result = false;
                  break;
               }
            }

            return result;
         }
      } else if (rule == 5) {
         System.out.print("     5.玩家兵力最高");
         if (GameState.mode == 1) {
            return GameState.tempCounts[0] > GameState.tempCounts[1] && GameState.tempCounts[0] > GameState.tempCounts[2] && GameState.tempCounts[0] > GameState.tempCounts[3] ? true : false;
         } else {
            return GameSettings.strengths[0] > GameSettings.strengths[1] && GameSettings.strengths[0] > GameSettings.strengths[2] && GameSettings.strengths[0] > GameSettings.strengths[3] ? true : false;
         }
      } else if (rule == 6) {
         System.out.print("     6.自己未聽牌");
         if (this.claimFlags[seat] == 0) {
            return true;
         } else {
            return false;
         }
      } else if (rule == 7) {
         System.out.print("     7.剩餘牌在 10張以下");
         if (this.bonus <= 10) {
            return true;
         } else {
            return false;
         }
      } else if (rule == 8) {
         System.out.print("     8. 30% 隨機施放");
         // With randomInt(0, 100), values from 0 to 29 pass. The chance is close to 30%, but
         // depends on whether the upper bound is included.
         i = randomInt(0, 100);
         System.out.print("  chance = " + i + "  ");
         if (i < 30) {
            return true;
         } else {
            return false;
         }
      } else if (rule == 9) {
         System.out.print("     9. 任一npc為兵力最底者");
         if (GameState.mode == 1) {
            // This is false only when seat 0 is strictly the lowest. Ties make it true.
            return GameState.tempCounts[0] < GameState.tempCounts[1] && GameState.tempCounts[0] < GameState.tempCounts[2] && GameState.tempCounts[0] < GameState.tempCounts[3] ? false : true;
         } else {
            return GameSettings.strengths[0] < GameSettings.strengths[1] && GameSettings.strengths[0] < GameSettings.strengths[2] && GameSettings.strengths[0] < GameSettings.strengths[3] ? false : true;
         }
      } else if (rule == 10) {
         System.out.print("     10. 自己聽牌");
         if (this.claimFlags[seat] == 1) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   private static void drawSeats(Graphics g, boolean highlight, int blink, int seat) throws Exception {
      // Seats 3 and 1 draw frame 2 at y + 114 under their portraits. While highlighted, a seat
      // draws its alternate pose only when blink is 1, so the portrait flashes.
      charImages[GameState.npcIds[3]].paint(g, 2, GameState.centerX - 30, GameState.centerY + 12 + 102);
      if (highlight && seat == 3) {
         if (blink == 1) {
            charImages[GameState.npcIds[3] + 7].paint(g, 1, GameState.centerX - 30, GameState.centerY + 12);
         }
      } else {
         charImages[GameState.npcIds[3]].paint(g, 0, GameState.centerX - 30, GameState.centerY + 12);
      }

      if (highlight && seat == 2) {
         if (blink == 1) {
            charImages[GameState.npcIds[2] + 7].paint(g, 1, GameState.centerX + 72, GameState.centerY + 0);
         }
      } else {
         charImages[GameState.npcIds[2]].paint(g, 0, GameState.centerX + 72, GameState.centerY + 0);
      }

      charImages[GameState.npcIds[1]].paint(g, 2, GameState.centerX + 174, GameState.centerY + 12 + 102);
      if (highlight && seat == 1) {
         if (blink == 1) {
            charImages[GameState.npcIds[1] + 7].paint(g, 1, GameState.centerX + 174, GameState.centerY + 12);
         }
      } else {
         charImages[GameState.npcIds[1]].paint(g, 0, GameState.centerX + 174, GameState.centerY + 12);
      }

   }
}
