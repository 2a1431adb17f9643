/*
 * Describes frames cut from one image as parallel arrays of source offset and size, and draws
 * frame i at a screen point. It draws either with Graphics.drawRegion or through a Sprite clipped
 * to the frame. Frames come from a binary table in tile units that reuses a TileMap's image, or
 * from a short[][] table in pixels with its own image. With useSprite set, mode picks which offset
 * or anchor arrays place the sprite, and modes 4 to 7 swap width and height. Neither loader sets
 * useSprite or sprite, so the sheets they return draw through drawRegion.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet {
    public int[] width;
    public int[] height;
    public int[] offsetX;
    public int[] offsetY;
    public int[] anchorX;
    public int[] anchorY;
    public int mode;
    public Image image;
    public Sprite sprite;
    public boolean useSprite;

    /**
     * Returns the width as drawn: in sprite modes 4 to 7 this is the stored height, and without
     * useSprite the mode is ignored.
     */
    public final int getWidth(int index) {
        if (useSprite) {
            switch (mode) {
                case 4:
                case 5:
                case 6:
                case 7:
                    return height[index];
                default:
                    return width[index];
            }
        }
        return width[index];
    }

    /**
     * Mirrors getWidth, returning the stored width in sprite modes 4 to 7.
     */
    public final int getHeight(int index) {
        if (useSprite) {
            switch (mode) {
                case 4:
                case 5:
                case 6:
                case 7:
                    return width[index];
                default:
                    return height[index];
            }
        }
        return height[index];
    }

    public final void paint(Graphics graphics, int i, int x, int y) {
        int visibleWidth;
        int visibleHeight;
        if (useSprite) {
            // modes 4-7 are rotated, so width and height swap
            switch (mode) {
                case 0:
                    visibleWidth = width[i];
                    visibleHeight = height[i];
                    break;
                case 1:
                    visibleWidth = width[i];
                    visibleHeight = height[i];
                    break;
                case 2:
                    visibleWidth = width[i];
                    visibleHeight = height[i];
                    break;
                case 3:
                    visibleWidth = width[i];
                    visibleHeight = height[i];
                    break;
                case 4:
                    visibleWidth = height[i];
                    visibleHeight = width[i];
                    break;
                case 5:
                    visibleWidth = height[i];
                    visibleHeight = width[i];
                    break;
                case 6:
                    visibleWidth = height[i];
                    visibleHeight = width[i];
                    break;
                case 7:
                    visibleWidth = height[i];
                    visibleHeight = width[i];
                    break;
                default:
                    visibleWidth = width[i];
                    visibleHeight = height[i];
                    break;
            }

            // The whole sprite image is painted, so only the frame's rectangle at (x, y) is
            // allowed to show.
            graphics.setClip(x, y, visibleWidth, visibleHeight);
            // The sprite is moved back by the frame's source position so that this position lands
            // on (x, y): offsetX 32 at x 100 places the sprite at 68. Modes 4 to 7 subtract the y
            // arrays from x and the x arrays from y. A mode above 7 keeps the previous position.
            switch (mode) {
                case 0:
                    sprite.setPosition(x - offsetX[i], y - offsetY[i]);
                    break;
                case 1:
                    sprite.setPosition(x - offsetX[i], y - anchorY[i]);
                    break;
                case 2:
                    sprite.setPosition(x - anchorX[i], y - offsetY[i]);
                    break;
                case 3:
                    sprite.setPosition(x - anchorX[i], y - anchorY[i]);
                    break;
                case 4:
                    sprite.setPosition(x - offsetY[i], y - offsetX[i]);
                    break;
                case 5:
                    sprite.setPosition(x - anchorY[i], y - offsetX[i]);
                    break;
                case 6:
                    sprite.setPosition(x - offsetY[i], y - anchorX[i]);
                    break;
                case 7:
                    sprite.setPosition(x - anchorY[i], y - anchorX[i]);
                    break;
            }
            sprite.paint(graphics);
            // Clears the frame clip so that later drawing is not limited to it.
            BaseCanvas.resetClip(graphics);
        } else {
            // Copies the frame's source rectangle untransformed, with its top-left corner at (x,
            // y); mode is not used here.
            graphics.drawRegion(image, offsetX[i], offsetY[i], width[i], height[i], 0,
                    x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static SpriteSheet load(TileMap tileset, String path, ProgressBar progressBar) throws IOException {
        SpriteSheet spriteSheet = new SpriteSheet();
        DataInputStream in = ImageLoader.open(path);
        // Frames index into the tileset's image, so the two share it.
        spriteSheet.image = tileset.image;
        try {
            // The header holds the tile width, the tile height, one unused byte and a frame count
            // of at most 255.
            int tileWidth = in.readUnsignedByte();
            int tileHeight = in.readUnsignedByte();
            in.readUnsignedByte();
            int frameCount = in.readUnsignedByte();
            spriteSheet.offsetX = new int[frameCount];
            spriteSheet.offsetY = new int[frameCount];
            spriteSheet.width = new int[frameCount];
            spriteSheet.height = new int[frameCount];
            for (int i = 0; i < frameCount; i++) {
                // Each frame holds x, y, width and height in tile units, followed by a skipped
                // short. With 8-px tiles, a value of 3 becomes 24 px.
                spriteSheet.offsetX[i] = in.readUnsignedByte() * tileWidth;
                spriteSheet.offsetY[i] = in.readUnsignedByte() * tileHeight;
                spriteSheet.width[i] = in.readUnsignedByte() * tileWidth;
                spriteSheet.height[i] = in.readUnsignedByte() * tileHeight;
                in.readShort();
            }
        } finally {
            // The stream is closed even if reading fails; the progress bar moves on only after a
            // full read.
            in.close();
        }
        if (progressBar != null) {
            progressBar.update();
        }
        return spriteSheet;
    }

    public static SpriteSheet fromData(String imageName, short[][] data, ProgressBar progressBar) throws IOException {
        SpriteSheet spriteSheet = new SpriteSheet();
        spriteSheet.image = ImageLoader.loadImage(imageName);
        return fillFrames(spriteSheet, data, progressBar);
    }

    private static SpriteSheet fillFrames(SpriteSheet spriteSheet, short[][] data, ProgressBar progressBar) throws IOException {
        spriteSheet.offsetX = new int[data.length];
        spriteSheet.offsetY = new int[data.length];
        spriteSheet.width = new int[data.length];
        spriteSheet.height = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            // Rows are in the order width, height, x, y, which differs from the stream's order,
            // and each row needs at least four entries.
            spriteSheet.offsetX[i] = data[i][2];
            spriteSheet.offsetY[i] = data[i][3];
            spriteSheet.width[i] = data[i][0];
            spriteSheet.height[i] = data[i][1];
        }
        if (progressBar != null) {
            progressBar.update();
        }
        return spriteSheet;
    }
}
