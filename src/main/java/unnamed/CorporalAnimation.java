/*
 * Draws a ten-frame sprite whose frame depends on a state number and the time since that state
 * began. The frames and their size are static and shared by every instance. The first constructor
 * call loads them, and until then the static drawing methods only log an error. A caller sets a
 * state with its start time, then calls draw with the current time.
 */
package unnamed;

public final class CorporalAnimation {
    private static int frameCount = 10;
    private static GameSprite[] frames = new GameSprite[frameCount];
    private static int frameWidth = 0;
    private static int frameHeight = 0;
    private static boolean resourcesLoaded = false;

    /**
     * Loads frames 0 to 9 from numbered resource paths. Frame 0's size stands for every frame, so
     * the shadow and getFrameWidth assume all frames are the same size.
     */
    private static boolean loadFrames() {
        for (int f = 0; f < frameCount; ++f) {
            String frameName = "/data/graph/sarge" + f;
            frames[f] = GameSprite.load(frameName);
        }
        frameWidth = frames[0].getWidth();
        frameHeight = frames[0].getHeight();
        resourcesLoaded = true;
        return true;
    }
    public CorporalAnimation() {
        if (!resourcesLoaded) loadFrames();
    }
    private int state = 0, stateStart = -10000, previousState = 0;

    public final void setState(int state, int stateStart) {
        previousState = this.state;
        this.state = state;
        this.stateStart = stateStart;
    }
    public final boolean isFinished() {
        if (state == 3) {
            return true;
        } else return false;
    }
    public static void drawShadow(KumGraphics g, int X, int Y) {
        if (!resourcesLoaded) {
            DebugLog.log(0, "Error! Corporal: resources not initialised! ");
            return;
        }
        // The shadow is one eighth of the frame width tall and widened by padx on each side. For
        // example, a 40-wide frame on a 200-wide screen gives padx 4 and a 48-by-5 box that starts
        // 4 pixels left of X.
        int fY = frameWidth * 1 / 8,
                padx = g.width / 50,
                rndx = g.width / 20,
                rndy = g.height / 20;
        g.setColorRgb(0, 0, 0);
        g.fillRoundRect(X - padx, Y + frameHeight, frameWidth + 2 * padx, fY, rndx, rndy);
        g.setColor(0x7f7f7f);
        g.drawRoundRect(X - padx, Y + frameHeight, frameWidth + 2 * padx, fY, rndx, rndy);
    }
    public static int getFrameWidth() {
        return frameWidth;
    }
    public final void draw(KumGraphics g, long time, int X, int Y) {
        if (!resourcesLoaded) {
            DebugLog.log(0, "Error! Corporal: resources not initialised! ");
            return;
        }
        int frame = 0;
        int t = ((int)time);
        int tDif = (t - stateStart);
        // One animation step lasts 133 time units, so 400 units into a state gives t2 = 3.
        int t2 = tDif / 133;
        switch (state) {
            case 3:
            case 0:
                if (t2 < 1 && previousState == 2) {
                    frame = 6;
                    break;
                }
                // The idle cycle is 250 steps long: frame 3 for steps 81 to 100, frame 5 for steps
                // 151 to 200, and frame 0 otherwise. For example, t2 = 90 shows frame 3.
                int pat = t2 % 250;
                if (pat <= 80) frame = 0; else
                if (pat <= 100) frame = 3; else
                if (pat <= 150) frame = 0; else
                if (pat <= 200) frame = 5; else
                if (pat <= 250) frame = 0;
                break;
            case 1:
                if (t2 < 1 && previousState == 2) {
                    frame = 6;
                    break;
                }
                frame = 0 + t2 % 6;
                break;
            case 2:
                if (t2 < 1) {
                    frame = 6;
                    break;
                }
                frame = 7 + (t2 % 3);
                break;
            default:
                DebugLog.log(0, "Error! Unknown corporal state! ");
                frame = 0;
        }
        frames[frame].draw(g, X + frames[frame].refX, Y + frames[frame].refY);
    }

}
