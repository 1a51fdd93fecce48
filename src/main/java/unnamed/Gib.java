/*
 * Simulates one short-lived piece of debris. A static sprite table is filled once by loadSprites.
 * start then randomises the piece's velocity, spin and mirror flag, update moves it by elapsed
 * milliseconds under gravity, and paint draws it relative to a reference point. loadSprites must
 * run before any instance method; otherwise those methods log an error and return false. Each
 * piece lives 1500 ms from its start time, after which update sets state to 0 and neither update
 * nor paint does any more work.
 */
package unnamed;

public final class Gib {

    // Sprites.
    private static boolean loaded = false;
    /**
     * Indexed by gib kind (0 to 4), size (0 small, 1 medium, 2 big) and variant (0 or 1), and
     * shared by all instances.
     */
    private static GameSprite sprites[][][] = new GameSprite[5][3][2];

    // Status flags.
    public int state = -1;
    private int frame = 0;
    public int type = 0;
    private int flip;

    // Physics.
    private float x, y;
    private float vx, vy;
    private float angle;
    private float spin;

    // Timers.
    private long startTime = -100000;
    private long lastTime = 0;

    public static boolean loadSprites() {
        for (int gibType = 1; gibType <= 5; gibType++) {
            for (int size = 0; size <= 2; size++) {
                for (int i = 0; i <= 1; i++) {
                    String suffix = "6";
                    if (i == 0) suffix = "6";
                    if (i == 1) suffix = "9";
                    String prefix = "B";
                    if (size == 0) prefix = "S";
                    if (size == 1) prefix = "M";
                    if (size == 2) prefix = "B";

                    // For example, gibType 3, size 1 and i 1 give "/data/graph/gib3.R.M.9".
                    final String fileName = "/data/graph/gib" + gibType + ".R." + prefix + "." + suffix;
                    sprites[gibType-1][size][i] = GameSprite.load(fileName);
                }
            }
        }

        loaded = true;
        return true;
    }

    public final boolean start(final long t, final int spawnType, final int refX, final int refY) {
        if (!loaded) { DebugLog.log(0, "Error(GIB), Resources not initialised"); return false; }

        // Set status flags.
        startTime = t;
        // Seeds lastTime so that update measures its first step from the start time.
        lastTime = startTime;
        angle = 0;
        // Picks the gib kind, which paint later uses as the first sprite index.
        frame = RandomSource.nextInt() % 5;
        type = spawnType;
        x = refX;
        y = refY;

        // Set physics.
        spin = RandomSource.nextSignedFloat() * 300.0f;
        int sign = ((RandomSource.nextInt() % 2) == 0) ? -1 : 1;
        // Speeds are in world units per second, and the sign of each axis is drawn independently:
        // an even random value gives -1.
        vx = (40 + (RandomSource.nextFloat() * 40)) * sign;
        sign = ((RandomSource.nextInt() % 2) == 0) ? -1 : 1;
        vy = (20 + (RandomSource.nextFloat() * 20)) * sign;

        // Distant debris moves slower.
        if (spawnType == 0) {
            vx *= 1.0f;
            vy *= 1.0f;
        } else if (spawnType == 1) {
            vx *= 0.7f;
            vy *= 0.7f;
        } else if (spawnType == 2) {
            vx *= 0.4f;
            vy *= 0.4f;
        }

        // Random mirror flag.
        flip = RandomSource.nextInt() % 2;

        // Done.
        state = 1;
        return true;
    }

    private static GameSprite selectSprite(final int newFrame, final int refType, int angle) {
        while (angle < 0) angle += 360;
        while (angle >= 360) angle -= 360;

        // Rounds to the nearest 45-degree sector, so 100 degrees gives 2.22 + 0.5 and truncates to
        // sector 2.
        int direction = (int)(((float)angle / 45.0f) + 0.5f);
        if (direction > 7) direction = 7;

        // Only the sector's parity chooses the variant, so sector 2 uses variant 0.
        return sprites[newFrame][refType][direction & 1];
    }

    private static int getFrameIndex(final boolean flip, int angle) {
        while (angle < 0) angle += 360;
        while (angle >= 360) angle -= 360;

        int direction = (int)(((float)angle / 45.0f) + 0.5f);
        if (direction > 7) direction = 7;

        // Holds the transform code passed to drawTransformed. Adjacent sectors share a code, and
        // sectors 0 and 7 both map to the upright code.
        int frame = 0;

        if (flip == true) {
            switch (direction)
                {
                    case 0: frame = 0; break;                 /* |    */
                    case 1: frame = 5; break;                 /*  /   */
                    case 2: frame = 5; break;                 /*  /   */
                    case 3: frame = 3; break;                 /*   \  */
                    case 4: frame = 3; break;                 /*   \  */
                    case 5: frame = 6; break;                 /*  \   */
                    case 6: frame = 6; break;                 /*  \   */
                    case 7: frame = 0;    break;                 /*    | */
                    default: { } break;
                }
        } else {
            switch (direction)
                {
                    case 0: frame = 2; break;                 /* |    */
                    case 1: frame = 7; break;                 /*  /   */
                    case 2: frame = 7; break;                 /*  /   */
                    case 3: frame = 1; break;                 /*   \  */
                    case 4: frame = 1; break;                 /*   \  */
                    case 5: frame = 4; break;                 /*  \   */
                    case 6: frame = 4; break;                 /*  \   */
                    case 7: frame = 2; break;                 /*    | */
                    default: { } break;
                }
        }

        return frame;
    }

    public final boolean update(final long t) {
        if (!loaded) { DebugLog.log(0, "Error(GIB), Resources not initialised"); return false; }

        // Early out: If not yet started.
        final long deltaTime = t - startTime;
        if (deltaTime < 0) { return true; }

        // Expiration.
        if (deltaTime >= 1500) { state = 0; }

        // Early out: If killed.
        if (state == 0) { return true; }

        // Gives milliseconds since the previous update, or since start on the first call.
        final long dt = t - lastTime;
                      lastTime = t;

        // Physics.
        x += (vx * dt / 1000);
        y += (vy * dt / 1000);

        float gravity = 0.025f;
        if (type != 0) {
        	if (type == 1) {
                gravity *= 0.7f;
            } else if (type == 2) {
                gravity *= 0.4f;
            }
        }

        // Gravity is added per millisecond to a per-second speed, so at 0.025 a 40 ms step adds
        // 1.0 to vy, while type 1 adds 0.7.
        vy += (gravity * dt);

        final float airfriction = 1.0f;
        vx *= airfriction;

        // Spin is in degrees per second, matching the 360-degree wrap in the sprite selectors.
        angle += (spin * dt / 1000);

        return true;
    }

    public final boolean paint(final KumGraphics g, final long t, final int refX, final int refY) {
        if (!Gib.loaded) { DebugLog.log(0, "Error(GIB), Resources not initialised"); return false; }

        // Early out: If killed.
        if (state == 0) { return true; }

        // Early out: If not yet started.
        final long deltaTime = t - startTime;
        if (deltaTime < 0) { return true; }

        // Early out: If expired.
        if (deltaTime >= 1500) { return true; }

        // Reverses the type order, so type 2 uses small sprites and type 0 uses big ones.
        int t1 = 0;
        if (type == 2) t1 = 0;
        if (type == 1) t1 = 1;
        if (type == 0) t1 = 2;

        final GameSprite sprite = selectSprite(frame, t1, (int) angle);
        final int flipValue = getFrameIndex(flip == 1 ? true : false, (int) angle);

        // Update and draw.
        final int mpX = g.width * 1000 / 200, mpY = g.height * 1000 / 200;    // mp = message pixel
        // With width 400, mpX is 2000, so a piece 50 units left of refX lands 100 pixels left of
        // centre, at x = 100.
        int mPosX = (g.width/2) - (((refX - (int)x) * mpX) / 1000);
        int mPosY = (g.height/2) - (((refY - (int)y) * mpY) / 1000);

        sprite.drawTransformed(g, mPosX, mPosY, flipValue);
        return true;
    }
}
