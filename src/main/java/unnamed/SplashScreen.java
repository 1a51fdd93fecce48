/*
 * Shows a splash image with a loading meter below it that fills with a percentage. A caller gets
 * the single instance and calls init with a canvas first, because setProgress repaints through
 * that canvas. Each setProgress call stores the percent in a static field, asks for a repaint and
 * pauses briefly. paint then reads that percent to draw the bar and its label.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Displays the splash screen with a loading meter.
 */
public final class SplashScreen {
    private GameCanvas                 canvas = null;
    private static int                 progress = 0;    // Loading progress in percent.
    private RecordList                  splashLoader = null;

    // Singleton.
    private static SplashScreen        instance = null;
    public static SplashScreen getInstance() {
        if (SplashScreen.instance == null) SplashScreen.instance = new SplashScreen(); return SplashScreen.instance;
    }
    private SplashScreen() { }

    public final void init(final GameCanvas newCanvas, final String title, final String status) {
        canvas = newCanvas;

        // Load the splash animation.
        splashLoader = new RecordList(); splashLoader.load("/data/graph/splash");
    }

    public final void setProgress(final int newProgress) {
        progress = newProgress;

        canvas.repaint();

        // The short sleep gives the repaint a chance to run before loading continues; any
        // exception, such as an interrupt, is ignored.
        try { Thread.sleep(10); } catch(Exception exception) { }
    } 

    public final void paint(final KumGraphics g) {
        final int canvasWidth = g.width;
        final int canvasHeight = g.height;
        // The meter starts 45% across and 85% down and spans half the width and a tenth of the
        // height; a 240x320 canvas gives a 120x32 bar at (108, 272).
        int rectX = 45 * canvasWidth / 100, rectY = 85 * canvasHeight / 100, rectWidth = 50 * canvasWidth / 100, rectHeight = 10 * canvasHeight / 100;

        // Draw splash image.
        if (splashLoader != null) {
                splashLoader.draw(g);
        }

        int x, y;

        // Loading meter.
        // Borders.
        g.setColorRgb(52, 57, 100); g.fillRect(rectX, rectY, rectWidth, rectHeight);
        g.setColorRgb(250, 180, 30); g.drawRect(rectX-1, rectY-1, rectWidth+2, rectHeight+2);
        g.setColorRgb(250, 180, 30); g.drawRect(rectX-3, rectY-3, rectWidth+6, rectHeight+6);

        // Each band is an eighth of the height narrower at top and bottom and lighter, which
        // shades the bar; the width is progress percent of rectWidth, so 50% of 120 fills 60
        // pixels.
        if (progress > 0) {
            // Colors.
            g.setColorRgb(52, 57, 100); g.fillRect(rectX, rectY, progress * rectWidth / 100, rectHeight);
            g.setColorRgb(63, 69, 120); g.fillRect(rectX, rectY + (1 * rectHeight / 8), progress * rectWidth / 100, 6 * rectHeight / 8);
            g.setColorRgb(84, 92, 160); g.fillRect(rectX, rectY + (2 * rectHeight / 8), progress * rectWidth / 100, 4 * rectHeight / 8);
            g.setColorRgb(105, 115, 200); g.fillRect(rectX, rectY + (3 * rectHeight / 8), progress * rectWidth / 100, 2 * rectHeight / 8);
        }

        // Text label in the loading meter.
        g.setFont(KumFont.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM)); final int fontHeight = g.font.getHeight();
        x = rectX + (rectWidth / 2); y = rectY + (rectHeight / 2) - (fontHeight / 2);
        // Three copies offset by one pixel form a dark shadow, drawn before the gold label on top;
        // setColorRgb raises blue to 16, so this black is (0, 0, 16).
        g.setColorRgb(0x00, 0x00, 0x00);  g.drawString("" + progress + " %", x + 1, y, Graphics.HCENTER | Graphics.TOP);
        g.drawString("" + progress + " %", x + 1, y + 1, Graphics.HCENTER | Graphics.TOP);
        g.drawString("" + progress + " %", x - 1, y + 1, Graphics.HCENTER | Graphics.TOP);
        g.setColorRgb(0xfa, 0xb4, 0x1e); g.drawString("" + progress + " %", x, y, Graphics.HCENTER | Graphics.TOP);
    }
}
