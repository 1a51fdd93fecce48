package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * UI singleton: this radar shows the plane & enemy positions in a
 * subcoordinate system, scaling down the absolute coordinate system of the game.
 */
public final class Radar {

    // Singleton magic /////////////////////////////////////////////////////////
    private static Radar instance = null;
    /**
     * Only render() needs the instance, because all state is static and shared.
     */
    public static Radar getInstance() {
        if (instance == null) instance = new Radar();
        return instance;
    }
    private Radar() {}

    // State ///////////////////////////////////////////////////////////////////
    private static int offsetX = 0;
    private static int offsetY = 0;
    private static GameSprite radarImage = null;
    private static int radarWidth = 0;
    private static int radarHeight = 0;

    private static boolean ready = false;

    ////////////////////////////////////////////////////////////////////////////
    /** 
     * Init the Radar class, load and set up resources.
     * @return true
     */
    public static boolean init() {
        // Must run before render(). The sprite size sets the scale.
        offsetX = 0;
        offsetY = 0;

        // load resources
        radarImage = GameSprite.load("/data/graph/radar");
        radarWidth = radarImage.getWidth();
        radarHeight = radarImage.getHeight();

        ready = true;

        return true;
    }

    /**
     * Are resources loaded?
     * @return true if the resources are loaded, else false
     */
    public static boolean isReady() {
        if (!ready) { DebugLog.log(0, "Error(RA), Resources not initialised"); return false; }

        return true;
    }

    /**
     * Scale a coordinate from world coord to radar coord, x direction.
     * @param x <inp> world coord
     * @return transformed coordinate
     */
    private static int scaleX(int x) {
        // World x from -150 to 450 maps onto 0..radarWidth and is clamped. With a 60 px radar, x 0
        // gives 15.
        x += 150;
        x = x * radarWidth / 600;
        if (x < 0) x = 0; if (x > radarWidth) x = radarWidth;
        // offsetX is set in render(), so the offsets must be updated before any scaling.
        return x + offsetX;
    }

    /**
     * Scale a coordinate from world coord to radar coord, y direction.
     * @param y <inp> world coord
     * @return transformed coordinate
     */
    private static int scaleY(int y) {
        // World y from -150 to 350 maps onto 0..radarHeight. With a 50 px radar, y 100 gives 25.
        y += 150;
        y = y * radarHeight / 500;
        if (y < 0) y = 0; if (y > radarHeight) y = radarHeight;
        return y + offsetY;
    }

    /**
     * Draw the radar.
     * @param g    <inp/outp> output device
     * @param time <inp> current time ms for interpolation
     * @param x    <inp> player plane x coord
     * @param y    <inp> player plane y coord
     */
    public final boolean render(KumGraphics g, long time, int x, int y) {
        if (!ready) { DebugLog.log(0, "Error(RA), Resources not initialised"); return false; }

        // paint radar image
        offsetX = g.width - radarImage.getWidth() - g.width / 64;
        offsetY = g.height - radarImage.getHeight() - g.height / 64;
        radarImage.draw(g, offsetX + radarImage.refX, offsetY + radarImage.refY);

        // paint player pos
        g.setColorRgb(255, 255, 255);
        final int xPos = scaleX(x);
        final int yPos = scaleY(y);
        final int w = g.width / 40;
        final int h = g.height / 40;
        // A cross of one-pixel lines through the player, 2h+1 tall and 2w+1 wide.
        g.fillRect(xPos, yPos - h, 1   , h * 2 + 1);
        g.fillRect(xPos - w, yPos, w * 2 + 1, 1   );

        // paint enemies
        g.setColorRgb(0, 30, 0);
        int dotSize;
        final Vector planes = EntityList.getInstance().entities;
        for (final Enumeration e = planes.elements(); e.hasMoreElements(); ) {
            final AirCraft plane = (AirCraft) e.nextElement();
            if (plane.state <= 0) continue;
            final float aircraftXPos = plane.path.getX(time);
            final float aircraftYPos = plane.path.getY(time);
            // Planes beyond ±1000 world units are skipped. Those within range but outside the map
            // are clamped to its edge by scaling.
            final boolean isDrawable = aircraftXPos > -1000 && aircraftXPos < 1000
                        && aircraftYPos > -1000 && aircraftYPos < 1000;
            if (!isDrawable) continue;
            final int ex = scaleX((int) aircraftXPos);
            final int ey = scaleY((int) aircraftYPos);
            // A lower distIndex gives a bigger dot. Above an average side of 200 px the dot grows
            // in proportion: 3 on 240x320 becomes 3*280/200 = 4.
            dotSize = 4 - plane.distIndex;
            if ((g.width + g.height) / 2 > 200) {
                dotSize = dotSize * ((g.width + g.height)/2) / 200;
            }
            int realDotSizeX = dotSize / 2;
            int realDotSizeY = dotSize / 2;
            int finalXPos = ex - realDotSizeX;
            int finalYPos = ey - realDotSizeY;
            // Keeps the dot inside the radar, leaving 1 px at top and left and 2 px at right and
            // bottom.
            if (finalXPos < offsetX + 1) { finalXPos = offsetX + 1; }
            if (finalYPos < offsetY + 1) { finalYPos = offsetY + 1; }
            if (finalXPos + dotSize - 1 > offsetX + radarWidth - 2) {
                finalXPos = offsetX + radarWidth - 2 - dotSize + 1;
            }
            if (finalYPos + dotSize - 1 > offsetY + radarHeight - 2) {
                finalYPos = offsetY + radarHeight - 2 - dotSize + 1;
            }
            // paint plane position dot
            g.fillRect(finalXPos, finalYPos, dotSize, dotSize);
            if (plane.notifyOnHit) {
                long t = time;
                t /= 300;
                // The ring blinks on for 300 ms and off for 300 ms.
                if (t % 2 == 1) {
                    g.drawRoundRect(finalXPos - 2, finalYPos - 2, dotSize + 3, dotSize + 3, 2, 2);
                }
            }
        }

        return true;
    }

}
