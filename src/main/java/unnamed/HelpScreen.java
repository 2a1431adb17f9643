/*
 * Shows one help topic as pages of wrapped text. The constructor takes the text from
 * BattleCanvas.labels by topic, wraps it to width 180, counts pages and adds a PageGrid when there
 * is more than one page. loop polls keys every 200 ms, moving firstLine and pageIndex together,
 * until a soft key or FIRE sets closed. paint draws the frame, the title, the page indicator,
 * arrows and the visible lines.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen
    extends BaseCanvas {
    public int firstLine;
    public final int lineHeight = BaseCanvas.fontHeight(true);
    /**
     * Uses lineHeight, which is declared first, so its value is set before this runs; with
     * 15-pixel lines a page holds 10 lines.
     */
    public final int linesPerPage = 150 / lineHeight;
    private volatile int closed;
    private String[] lines;
    private int pageCount, topic;
    private int pageIndex = 0;
    private PageGrid pager = null;
    public SpriteSheet arrows = GameScreen2.frameSprites[0];
    private int frame;

    public final void paint(Graphics g) {

        GameScreen2.drawSplash(g, GameScreen2.frameOffsetX, GameScreen2.frameOffsetY);
		GameScreen2.drawStageScene(g, 4, GameScreen2.frameOffsetX, GameScreen2.frameOffsetY, 20);
        GameScreen2.drawLogo(g, GameScreen2.frameOffsetX, GameScreen2.frameOffsetY);
        GameScreen2.drawBorder(g, GameScreen2.frameOffsetX, GameScreen2.frameOffsetY);
        // Topic 5 draws a sprite in place of a title, because tabTitles has entries only for
        // topics 0 to 4.
        if (topic == 5)
            GameScreen2.frameSprites[1].paint(g, 0, GameScreen2.frameOffsetX + 48, GameScreen2.frameOffsetY + 36);
        else
            drawTitle(g, tabTitles[topic]);
        if (pager != null) {
            pager.drawPage(g, pageIndex, GameScreen2.frameOffsetX + 36, GameScreen2.frameOffsetY + 78);
            // The last page shows only arrow frames 0/1 at the top, the first page only frames 2/3
            // at the bottom, and a middle page shows both; frame advances each paint so the two
            // frames alternate.
            if (firstLine + linesPerPage >= lines.length) {
                try {
                    arrows.paint(g, ++frame % 2 == 0 ? 0 : 1, (GameScreen2.frameOffsetX + 132), (GameScreen2.frameOffsetY + 66));
                } catch (Exception ie) {
                    showMessage(ie.toString() + " ");
                }
            } else if (firstLine == 0) {
                arrows.paint(g, ++frame % 2 == 0 ? 2 : 3, (GameScreen2.frameOffsetX + 132), (GameScreen2.frameOffsetY + 234));
            } else {
                arrows.paint(g, ++frame % 2 == 0 ? 0 : 1, (GameScreen2.frameOffsetX + 132), (GameScreen2.frameOffsetY + 66));
                arrows.paint(g, frame % 2 == 0 ? 2 : 3, (GameScreen2.frameOffsetX + 132), (GameScreen2.frameOffsetY + 234));
            }
        }
        drawLines(g, lines);
    }

    private void drawLines(Graphics g, String[] ss) {
        setColor(g, 0xFFFFFF);
        for (int i = 0; i < linesPerPage; i++) {
            if (firstLine + i < ss.length) {
                GameScreen2.drawOutlinedText(g, ss[firstLine + i], (GameScreen2.frameOffsetX + 48), (GameScreen2.frameOffsetY + 84 + i * lineHeight), 0x454545, 0xFFFFFF);
            }
        }
    }

    private static void drawTitle(Graphics g, String text) {
        setColor(g, 0xFFFFFF);
        GameScreen2.drawOutlinedText(g, text, ((screenWidth - BaseCanvas.stringWidth(BaseCanvas.getFont(), text)) / 2), (GameScreen2.frameOffsetY + 66 - BaseCanvas.fontHeight(false)), 0x454545, 0xFFFFFF);
    }

    /**
     * Field initializers run before the constructor body, so the constructor's choice of helpText
     * replaces the default below for topics 0 to 5.
     */
    private String[] tabTitles = {
        "天下模式說明",
        "自由模式說明",
        "PK模式說明",
        "遊戲規則",
        "操作說明"
    };

    public String helpText

        = "1. 根據消費點數給予金幣, 必須獲得超過給予的金幣數才能獲得積分*2. 遊戲中, 若是直接離開遊戲或是沒上傳分數就離開遊戲, 金幣與積分不會保留*3. 進行遊戲時, 請保持可正常連線的狀態*"
        + "遊戲規則:*1. 進行2人13張麻將*2. 只執行東一二局 / 南一二局*3. 必須在規定局數內必須取得勝利*4. 滿足條件會開啟其他戰局*5. 勝利可上傳金幣與積分, 不同戰局可獲得的積分不同";

    private void handleKey() {
        if (lastKey == GameScreen2.leftSoftKey || lastKey == GameScreen2.rightSoftKey) {
            closed = 1;
        } else {
            switch (gameAction) {
                case Canvas.UP:
                case Canvas.LEFT:
                    // previous page
                    firstLine = (firstLine > linesPerPage) ? (firstLine - linesPerPage) : 0;
                    if (pageIndex > 0)
                        pageIndex--;
                    break;

                case Canvas.RIGHT:
                case Canvas.DOWN:
                    // next page
                    firstLine = (((firstLine + linesPerPage) < lines.length) ? (firstLine + linesPerPage) : firstLine);
                    if (pageIndex < (pageCount - 1))
                        pageIndex++;
                    break;

                case Canvas.FIRE:
                    closed = 1;
                    break;

                default:
                    break;
            }
        }
        // Repaints on every poll, even when no key was pressed, which also drives the arrow
        // animation.
        refresh();
    }

    public final BaseCanvas loop() throws Exception {
        for (closed = 0; closed != 1;) {
            delay(200L);
            handleKey();
        }
        return(null);
    }

    public HelpScreen(int topic)
        throws Exception {
        this.topic = topic;
        switch (topic) {
            case 0: {
                helpText = BattleCanvas.labels[1];
                break;
            }
            case 1: {
                helpText = BattleCanvas.labels[0];
                break;
            }
            case 2: {
                helpText = BattleCanvas.labels[2];
                break;
            }
            case 3: {
                helpText = BattleCanvas.labels[3];

                break;
            }
            case 4: {
                helpText = BattleCanvas.labels[4];
                break;
            }
            case 5: {
                helpText = BattleCanvas.labels[5];
                break;
            }
            default:
                break;
        }

        lines = wrapText(helpText, 180);
        // Rounds up, so 25 lines at 10 per page give 3 pages.
        pageCount = (lines.length / linesPerPage);
        if ((lines.length % linesPerPage) > 0)
            pageCount++;
        if (pageCount > 1)
            pager = new PageGrid(156, pageCount);
    }
}
