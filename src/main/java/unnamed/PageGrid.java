/*
 * Draws a vertical page indicator: a track of tile frame 0 filling height pixels and a marker of
 * frame 1 placed by the page index. The tile assets are loaded once into static fields that all
 * instances share.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PageGrid
{
	private static SpriteSheet tiles;
	private static TileMap tileSet;
	private int pageCount;
	private int pageHeight, rowCount;
	private int height;
	
	public PageGrid(int height, int pageCount)
	{
		loadAssets();
		this.pageCount = pageCount;
		this.pageHeight = (height / pageCount);
		this.height = height;
		// Rounds up, so a height of 156 with 20-pixel tiles gives 8 rows.
		this.rowCount = ((height % tiles.getHeight(0)) != 0) ?
			(height / tiles.getHeight(0) + 1) : (height / tiles.getHeight(0));
	}
	
	private void loadAssets()
	{
		try
		{
			if (tileSet == null)
				tileSet = TileMap.load("gtui2", null);
			if (tiles == null)
				tiles = SpriteSheet.load(tileSet, "gaui2", null);
		}
		catch (Exception e) {}
	}
	
	public final void drawPage(Graphics g, int pageIndex, int x, int y)
	{
		if (tiles == null)
			return;
		for (int i = 0; i < rowCount; i++)
			tiles.paint(g, 0, x, ((i + 1) * tiles.getHeight(0) > height) ? (y + height - tiles.getHeight(0)) : (y + i * tiles.getHeight(0)));
		// The last page is pinned to the bottom; any other page sits at pageIndex times
		// pageHeight, so with 156 and 3 pages page 1 is at 52.
		tiles.paint(g, 1, x, ((pageIndex == pageCount - 1) ? (y + height - tiles.getHeight(1)) : (y + pageIndex * pageHeight)));
	}
}
