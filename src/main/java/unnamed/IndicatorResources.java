package unnamed;

/**
 * A caching manager of indicator frame animations.
 */
public final class IndicatorResources {
    private static IndicatorResources instance = null;
    /**
     * The frames are static and shared; an instance holds only crossIndex.
     */
    private static final GameSprite[] crossFrames = new GameSprite[2];
    private static final GameSprite[] indicatorFrames = new GameSprite[4];
    private static boolean resourcesLoaded = false;
    private int crossIndex = 0;
    public static IndicatorResources getInstance() {
        if (instance == null) {
            instance = new IndicatorResources();
        }
        return instance;
    }

    private IndicatorResources() { }
    private static void loadFrame(String fileName, boolean isCross, int index) {
        fileName = "/data/graph/" + fileName;
        if (isCross) crossFrames[index] = GameSprite.load(fileName); else
            indicatorFrames[index] = GameSprite.load(fileName);
    }
    /**
     * Loads all cross and indicator frames.
     * @return true if completed succesfully.
     */
    public static boolean loadResources() {
        String fileName = "cross1.R.B.6";
        loadFrame(fileName, true, 0);
        fileName = "cross2.R.B.6";
        loadFrame(fileName, true, 1);
        fileName = "indicator1.R.B.6";
        loadFrame(fileName, false, 0);
        fileName = "indicator2.R.B.6";
        loadFrame(fileName, false, 1);
        fileName = "indicator3.R.B.6";
        loadFrame(fileName, false, 2);
        fileName = "indicator4.R.B.6";
        loadFrame(fileName, false, 3);
        resourcesLoaded = true;
        return true;
    }
    /**
     * Checks if any entity lies under the current flight position and selects the cross frame.
     * @param time Current time.
     * @return false if the resources are not loaded.
     */
    public final boolean checkHit(long time) {
        if (resourcesLoaded == false) {
            DebugLog.log(0, "Error(CH), Resources not initialised");
            return false;
        }
        // Index 1 selects the second cross frame whenever any entity lies under the flight
        // position.
        if (EntityList.getInstance().anyCollides(time, (int)FlightModel.getInstance().getX(), (int)FlightModel.getInstance().getY())) crossIndex = 1; else crossIndex = 0;
        return true;
    }
    /**
     * Unlike the other drawing and hit methods, this has no resourcesLoaded check, so
     * loadResources() must have run first.
     */
    public static void drawIndicator(KumGraphics g, long time, int X, int Y) {
        int px = (int)FlightModel.getInstance().getX();
        int py = (int)FlightModel.getInstance().getY();
       // Only entities within a Manhattan distance of 80 from the flight position get an
       // indicator.
       if (Math.abs(X - px) + Math.abs(Y - py) < 80) {
            // Advances a frame every 67 ms, cycling 0..3 over the four indicator frames.
            int i = (int)(((time) / 67L) % 4L);
            // Fixed point ×1000 so that 200 world units span the screen. Example, width 176:
            // scaleX 880; an entity 50 units right of px lands at 88 + 44 = 132.
            int scaleX = (g.width * 1000) / 200;
            int scaleY = (g.height * 1000) / 200;
            int _x = (g.width >> 1) - (((px - X) * scaleX) / 1000);
            int _y = (g.height >> 1) - (((py - Y) * scaleY) / 1000);
            indicatorFrames[i].draw(g, _x, _y);
        }

    }
    /**
     * Draws the cross frames currently set by checkHit().
     * @param g The buffer this crosshair will draw to.
     * @return true if successful.
     */
    public final boolean drawCross(KumGraphics g) {
        if (resourcesLoaded == false) {
            DebugLog.log(0, "Error(CH), Resources not initialised");
            return false;
        }
        crossFrames[crossIndex].draw(g, g.width >> 1, g.height >> 1);
        return true;
    }

}
