package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Simple replacement layer for the low-level javax.microedition.lcdui.Graphics.
 */
public final class KumGraphics {

    // Helper variables.
    public int width, height;

    // Graphics implementation.
    public Graphics graphics = null;

    // Font.
    public KumFont font = null;

    public KumGraphics(final Graphics graphics, final int width, final int height, final int translationX, final int translationY) {
        this.graphics = graphics;
        this.width = width;
        this.height = height;

        // Set the translation to the given values.
        this.graphics.translate(translationX - this.graphics.getTranslateX(), translationY - this.graphics.getTranslateY());

        // Ensure that nothing gets drawn outside the canvas.
        this.graphics.setClip(0, 0, width, height);

        // Wrap the current font.
        font = new KumFont(this.graphics.getFont());
    }

    public final void setColorRgb(final int R, final int G, final int B) {
        this.graphics.setColor(R, G, B < 16 ? 16 : B);
    }

    public final void setColor(final int RGB) {
        this.graphics.setColor(((RGB & 0xff) < 16) ? ((RGB|0xff)&~0xef) : RGB);
    }

    public final void setFont(final KumFont font) {
        this.font = font;
        graphics.setFont(font.font);
    }

    public final void fillRect(final int rectX, final int rectY, final int rectWidth, final int rectHeight) {
        graphics.fillRect(rectX, rectY, rectWidth, rectHeight);
    }

    public final void drawRect(final int rectX, final int rectY, final int rectWidth, final int rectHeight) {
        graphics.drawRect(rectX, rectY, rectWidth, rectHeight);
    }

    public final void drawRoundRect(final int rectX, final int rectY, final int rectWidth, final int rectHeight, final int arcWidth, final int arcHeight) {
        graphics.drawRoundRect(rectX, rectY, rectWidth, rectHeight, arcWidth, arcHeight);
    }

    public final void fillRoundRect(final int rectX, final int rectY, final int rectWidth, final int rectHeight, final int arcWidth, final int arcHeight) {
        graphics.fillRoundRect(rectX, rectY, rectWidth, rectHeight, arcWidth, arcHeight);
    }

    public final void drawString(final String str, final int targetX, final int targetY, final int anchor) {
        drawText(str, 0, str.length(), targetX, targetY, anchor);
    }

    private void drawText(final String str, final int strOffset, final int strLength, final int targetX, final int targetY, final int anchor) {
        if ((anchor & Graphics.TOP) != 0) {
            font.getHeight();
        } else if ((anchor & Graphics.BOTTOM) == 0) {
            DebugLog.log(0, "KumGraphics: drawSubstring() failed, V anchor supports only TOP or BOTTOM.");
            return;
        }

        // Long strings are drawn from a char array instead of drawSubstring().
        if (str.length() < 200) {
            graphics.drawSubstring(str, strOffset, strLength, targetX, targetY, anchor);
        } else {
            char []chars = str.toCharArray();
            graphics.drawChars(chars, strOffset, strLength, targetX, targetY, anchor);
        }
    }

    /**
     * Paints a text block with a specified alignment and direction.
     * @param x The x coordinate of the anchor point.
     * @param y The y coordinate of the anchor point.
     * @param block The block object to paint.
     * @param context Combination of Graphics anchor flags.
     */
    public final void drawTextBlock(final int x, final int y, final TextPaginator block, final int context) {
        if (block == null) return;

        int verticalOffset, horizontalOffset;
        final KumFont previousFont = font;

        // Select the block's font.
        setFont(block.font);

        final int linesToDraw = Math.min(block.linesPerPage, block.lines.size());
        final int blockWidth = block.width;
        final int blockHeight = block.height;
        final int fontHeight = block.font.getHeight();

        // Vertical align.
        if ((context & Graphics.TOP) != 0) {
            verticalOffset = 0;
        } else if ((context & Graphics.BOTTOM) != 0) {
            verticalOffset = blockHeight - (fontHeight * linesToDraw);
        } else {
            verticalOffset = (blockHeight - (fontHeight * linesToDraw)) / 2;    // V center.
        }

        verticalOffset += y;

        int currentFlags = 0;

        // Horizontal alignment / textflow.
        if ((context & Graphics.LEFT) != 0) {
            horizontalOffset = 0;
            currentFlags |= Graphics.LEFT;
        } else if ((context & Graphics.RIGHT) != 0) {
            horizontalOffset = blockWidth;
            currentFlags |= Graphics.RIGHT;
        } else {
            horizontalOffset = blockWidth / 2;
            currentFlags |= Graphics.HCENTER;
        }

        currentFlags |= Graphics.TOP;

        // Draw lines.
        for (int i = 0; i < linesToDraw; i++) {
            drawString((String)block.lines.elementAt(i), x + horizontalOffset, verticalOffset + (i * fontHeight), currentFlags);
        }

        // Restore previous font.
        setFont(previousFont);
    }
}
