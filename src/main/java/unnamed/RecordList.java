/*
 * Loads a sprite into one static slot shared by every instance and draws it at the reference point
 * copied during load, so load must run before draw or getCanvas.
 */
package unnamed;

/**
 * Represents an image used in splash backgrounds, drawn at its reference point.
 */
public final class RecordList
{
    /**
     * Static, so each load replaces the sprite that every instance draws.
     */
    private static GameSprite image = null;
    private int refX = 0, refY = 0;
    private boolean loaded;

    public final boolean load(String name)
    {
        image = GameSprite.load(name);
        refX = image.refX;
        refY = image.refY;
        loaded = true;
        return true;
    }

    public static KumGraphics getCanvas() {
        return image.getCanvas();
    }

    public final boolean draw(KumGraphics g)
    {
        // The check uses only this instance's flag.
        if (loaded == false)
        {
            DebugLog.log(0, "Error! FSImage not initialised!");
            return false;
        }

        image.draw(g, 0 + refX, 0 + refY);

        return true;
    }
}
