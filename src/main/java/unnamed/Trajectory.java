/*
 * Computes where a flying object is at a given time on one of 50 cubic paths, and which state code
 * fits its latest step. The constructor fixes the start time, coefficient row, mirroring variant,
 * direction and speed. The getters recompute position, state and finished flag through update
 * whenever they are asked about a new time. x moves linearly across the 600 units between -150 and
 * 450 at speed units per second. y comes from the row's polynomial, with optional horizontal and
 * vertical mirroring, and the state is chosen from the slope of the step since the previous
 * sample. initCoefficients must fill the shared table before any path is evaluated.
 */
package unnamed;

public final class Trajectory {

    /**
     * Moment the path begins; update measures elapsed milliseconds from it.
     */
    private long startTime = 0;

    /**
     * Time of the last computed sample; a getter skips update when asked again for the same time.
     * It starts at 0, so a first query at time 0 returns the initial values without computing.
     */
    private long lastTime = 0;

    private int posX = 0;

    private int posY = 0;

    /**
     * State code of the last step. It is 6 until two samples exist and again after the path
     * finishes.
     */
    private int state = 6;

    /**
     * Row of the coefficient table, 0 to 49.
     */
    private int row = 0;

    /**
     * Variant 0 to 3 selecting how the curve is mirrored; see update.
     */
    private int curveType = 0;

    private int direction = 0;

    /**
     * Horizontal speed in units per second, as produced by scaledDistance.
     */
    private int speed = 1;

    private boolean finished = false;

    /**
     * The value -1000 marks that no earlier sample exists yet.
     */
    private float prevX = -1000;

    private float prevY = -1000;



    /**
     * Maps the distance type to a base of 60, 40 or 30, scales it by gameSpeed and truncates, so
     * type 1 with 1.5 gives 60. An unknown type logs and yields 0.
     */
    private static int scaledDistance(int distanceType, float gameSpeed) {
        float baseDistance = 0.0f;
        switch (distanceType) {
        case 0:
            baseDistance = 60;
            break;
        case 1:
            baseDistance = 40;
            break;
        case 2:
            baseDistance = 30;
            break;
        default:
            DebugLog.log(0, "ERROR! unknown distanceType.");
            break;
        }

        return (int) (baseDistance * gameSpeed);
    }

    /**
     * The speed scale multiplies the base chosen by distanceType. The previous-sample markers
     * start unset, so the first sample's state is 6.
     */
    public Trajectory(long startTime, int row, int curveType, int direction, int distanceType, float speedScale) {
        this.startTime = startTime;
        this.row = row;
        this.curveType = curveType;
        this.direction = direction;
        speed = scaledDistance(distanceType, speedScale);
        finished = false;
        prevX = -1000;
        prevY = -1000;
    }

    // Cubic polynomial of the selected row, evaluated at x.
    private float evaluateCurve(float x) {
        // Without initCoefficients the static table is still all zeros, so after the log every
        // curve evaluates to 0.
        if (!initialised) {
            DebugLog.log(0, "ERROR! Resources not initialised.");
        }


        return ((coefficients[row][0] * x * x * x) + (coefficients[row][1] * x * x)
                + (coefficients[row][2] * x) + (coefficients[row][3]));
    }

    /**
     * Returns speed signed by direction: positive for 0, where x grows, and negative for 1. Any
     * other direction logs, sets speed to 0 and returns 0, which also keeps later update calls
     * from moving x.
     */
    public final float getVelocity() {
        float xGhostSpeed = 0;
        switch (direction) {
        case 0:
            xGhostSpeed = speed;
            break;
        case 1:
            xGhostSpeed = -speed;
            break;
        default:
            DebugLog.log(0, "Error! unknown direction.");
            speed = 0;
            break;
        }

        return xGhostSpeed;
    }

    private void update(long timeMillis) {
        // The end test divides 600000 by speed. At speed 60 the path ends after 10000 ms, when x
        // has covered the full 600 units. A speed of 0 makes the limit infinite.
        float temporalSpeed = speed;

        float arcTime = (timeMillis - startTime);



        // Past the end of the path.
        if (arcTime > (600000 / temporalSpeed)) {
            // A finished path parks the object at -1000, -1000 with state 6. lastTime is not
            // updated on this branch, so each later query repeats the end test.
            posX = -1000;
            posY = -1000;
            state = 6;

            finished = true;

            return;
        } else {
            float x = 0;
            switch (direction) {
            case 0:
                // Direction 0 starts at x = -150 and moves right: at speed 40, after 2500 ms x is
                // -150 + 100 = -50.
                x = -150.0F + (temporalSpeed * arcTime / 1000);
                break;
            case 1:
                // Direction 1 mirrors this, starting at 450 and moving left at the same rate.
                x = 450.0F - ((temporalSpeed * arcTime) / 1000);
                break;
            default:
                DebugLog.log(0, "Error! unknown direction.");
                x = -1000;
                break;
            }

            float y = 0;
            // Variant 0 uses the curve as it is. Variant 1 mirrors it about x = 150 by evaluating
            // at 300 - x, variant 2 flips it vertically as 200 - f(x), and variant 3 applies both.
            switch (curveType) {
            case 0:
                y = evaluateCurve(x);

                break;

            case 1:
                y = evaluateCurve(-x + 300.0F);

                break;

            case 2:
                y = -evaluateCurve(x) + 200;

                break;

            case 3:
                y = -evaluateCurve(-x + 300.0F) + 200;
                break;

            default:
                DebugLog.log(0, "Error! Unknown variant");
                y = -1000;
                break;
            }

    float deltaX, deltaY, tmp;
            if ((prevX == -1000) || (prevY == -1000)) {
                state = 6;
            } else {
                // Pick the state code from the horizontal direction and the slope of the last step.
                deltaX = x - prevX;

                deltaY = y - prevY;

                tmp = deltaY / deltaX;

                // Moving right gives 6, or 9 when the slope dy/dx is below -0.19041002 and 3 when
                // it is above 0.19041002. For example, dx 4 and dy -1 give a slope of -0.25 and
                // state 9. A step with dx 0 matches neither branch and keeps the previous state.
                if (deltaX > 0) {
                    state = 6;

                    if (tmp < -0.19041002F) {
                        state = 9;
                    }

                    if (tmp > 0.19041002F) {
                        state = 3;
                    }

                }
                else

                if (deltaX < 0) {
                    // Moving left gives 4, or 1 and 7 by the same thresholds. Because the slope is
                    // still dy/dx, dx -4 and dy 1 give -0.25 and state 1.
                    state = 4;

                    if (tmp < -0.19041002F) {
                        state = 1;
                    }

                    if (tmp > 0.19041002F) {
                        state = 7;
                    }
                }

            }

            // Kept as floats so the next slope uses unrounded positions; posX and posY below are
            // truncated to int for the getters.
            prevX = x;
            prevY = y;

            posX = (int) x;
            posY = (int) y;

            lastTime = timeMillis;
        }
    }

    /**
     * Each getter recomputes only when the time differs from the last sample, so getX, getY and
     * getState asked for one time run update once between them.
     */
    public final int getState(long currentTime) {
        if (lastTime != currentTime) {
            update(currentTime);

        }

        return state;
    }

    public final int getX(long currentTime) {
        if (lastTime != currentTime) {
            update(currentTime);
        }

        return posX;
    }

    public final int getY(long currentTime) {
        if (lastTime != currentTime) {
            update(currentTime);
        }

        return posY;
    }

    /**
     * Becomes true once the elapsed time passes the path's end, and stays true for later times.
     */
    public final boolean isFinished(long currentTime) {
        if (lastTime != currentTime) {
            update(currentTime);

        }

        return finished;
    }


    /**
     * Each row holds the cubic, quadratic, linear and constant coefficients of one path, in the
     * order evaluateCurve reads them. Rows 44 to 46 share their first three terms and differ only
     * in the constant, giving one shape shifted by 20 units; rows 47 to 49 are built the same way.
     */
    private static float[][] coefficients = new float[50][4];

    /**
     * Set by initCoefficients; evaluateCurve only logs when it is still false.
     */
    private static boolean initialised = false;

    /**
     * Fills all 50 rows and always returns true. The table is static and shared by every instance,
     * so this must run before any trajectory is sampled.
     */
    public static boolean initCoefficients() {
        coefficients[0][0] = -0.0000023633F;
        coefficients[0][1] = 0.0011188F;
        coefficients[0][2] = 0.33028F;
        coefficients[0][3] = -44.40918F;

        coefficients[1][0] = -0.0000004395F;
        coefficients[1][1] = -0.0003259F;
        coefficients[1][2] = 0.07951F;
        coefficients[1][3] = 115.60059F;

        coefficients[2][0] = -0.000000791F;
        coefficients[2][1] = 0.00019500F;
        coefficients[2][2] = 0.04915F;
        coefficients[2][3] = 100.1709F;

        coefficients[3][0] = 0.0F;
        coefficients[3][1] = 0.0001794F;
        coefficients[3][2] = 0.11587F;
        coefficients[3][3] = 118.57910F;

        coefficients[4][0] = -0.0000026025F;
        coefficients[4][1] = 0.0012177F;
        coefficients[4][2] = 0.00863F;
        coefficients[4][3] = 24.92676F;

        coefficients[5][0] = -0.0000003662F;
        coefficients[5][1] = 0.0004807F;
        coefficients[5][2] = 0.26312F;
        coefficients[5][3] = 36.57227F;

        coefficients[6][0] = -0.0000000098F;
        coefficients[6][1] = 0.0002225F;
        coefficients[6][2] = 0.19920F;
        coefficients[6][3] = 32.08008F;

        coefficients[7][0] = -0.0000017480F;
        coefficients[7][1] = 0.0009357F;
        coefficients[7][2] = -0.07440F;
        coefficients[7][3] = 166.62598F;

        coefficients[8][0] = -0.0000006006F;
        coefficients[8][1] = -0.0003918F;
        coefficients[8][2] = 0.17577F;
        coefficients[8][3] = -5.2002F;

        coefficients[9][0] = -0.0000005029F;
        coefficients[9][1] = 0.0005420F;
        coefficients[9][2] = -0.20497F;
        coefficients[9][3] = 25.12207F;

        coefficients[10][0] = 0.0000022656F;
        coefficients[10][1] = -0.0007928F;
        coefficients[10][2] = -0.16129F;
        coefficients[10][3] = 163.23242F;

        coefficients[11][0] = -0.0000010156F;
        coefficients[11][1] = 0.0007828F;
        coefficients[11][2] = 0.25863F;
        coefficients[11][3] = -47.48535F;

        coefficients[12][0] = 0.0000008057F;
        coefficients[12][1] = -0.0008020F;
        coefficients[12][2] = -0.05052F;
        coefficients[12][3] = 27.7832F;

        coefficients[13][0] = 0.0000007520F;
        coefficients[13][1] = 0.0002463F;
        coefficients[13][2] = -0.29903F;
        coefficients[13][3] = 236.49902F;

        coefficients[14][0] = -0.0000004932F;
        coefficients[14][1] = -0.0000229F;
        coefficients[14][2] = -0.25613F;
        coefficients[14][3] = 156.9336F;

        coefficients[15][0] = -0.0000000439F;
        coefficients[15][1] = 0.0000256F;
        coefficients[15][2] = -0.26278F;
        coefficients[15][3] = 129.8584F;

        coefficients[16][0] = -0.0000008057F;
        coefficients[16][1] = 0.0002911F;
        coefficients[16][2] = 0.27957F;
        coefficients[16][3] = 62.79297F;

        coefficients[17][0] = -0.0000000684F;
        coefficients[17][1] = -0.0003845F;
        coefficients[17][2] = -0.06776F;
        coefficients[17][3] = 22.26563F;

        coefficients[18][0] = 0.0000010791F;
        coefficients[18][1] = -0.0008505F;
        coefficients[18][2] = -0.06005F;
        coefficients[18][3] = 123.38867F;

        coefficients[19][0] = -0.0000012207F;
        coefficients[19][1] = 0.0005896F;
        coefficients[19][2] = 0.11463F;
        coefficients[19][3] = 0.29297F;

        coefficients[20][0] = 0.0000009082F;
        coefficients[20][1] = -0.0010538F;
        coefficients[20][2] = 0.20072F;
        coefficients[20][3] = 10.64453F;

        coefficients[21][0] = -0.0000009473F;
        coefficients[21][1] = 0.0008817F;
        coefficients[21][2] = -0.23484F;
        coefficients[21][3] = 148.65723F;

        coefficients[22][0] = 0.0000004736F;
        coefficients[22][1] = -0.0001465F;
        coefficients[22][2] = 0.29993F;
        coefficients[22][3] = -4.66309F;

        coefficients[23][0] = 0.0000008252F;
        coefficients[23][1] = -0.0007974F;
        coefficients[23][2] = 0.16957F;
        coefficients[23][3] = 157.95898F;

        coefficients[24][0] = 0.0000011621F;
        coefficients[24][1] = -0.0011435F;
        coefficients[24][2] = -0.11388F;
        coefficients[24][3] = 76.92871F;

        coefficients[25][0] = 0.0000025049F;
        coefficients[25][1] = -0.0017532F;
        coefficients[25][2] = -0.16752F;
        coefficients[25][3] = 86.45020F;

        coefficients[26][0] = 0.0000029932F;
        coefficients[26][1] = -0.0013770F;
        coefficients[26][2] = -0.12185F;
        coefficients[26][3] = 79.88281F;

        coefficients[27][0] = -0.0000000635F;
        coefficients[27][1] = -0.0006372F;
        coefficients[27][2] = 0.10277F;
        coefficients[27][3] = 49.53613F;

        coefficients[28][0] = -0.0000013477F;
        coefficients[28][1] = 0.0006921F;
        coefficients[28][2] = 0.26267F;
        coefficients[28][3] = 21.67969F;

        coefficients[29][0] = -0.0000019238F;
        coefficients[29][1] = 0.0012708F;
        coefficients[29][2] = 0.22883F;
        coefficients[29][3] = 30.24902F;

        coefficients[30][0] = -0.0000023242F;
        coefficients[30][1] = 0.0014136F;
        coefficients[30][2] = 0.14127F;
        coefficients[30][3] = 82.39746F;

        coefficients[31][0] = -0.0000022119F;
        coefficients[31][1] = 0.0013403F;
        coefficients[31][2] = 0.15663F;
        coefficients[31][3] = -38.23242F;

        coefficients[32][0] = -0.0000003125F;
        coefficients[32][1] = -0.0000925F;
        coefficients[32][2] = -0.25214F;
        coefficients[32][3] = 141.57715F;

        coefficients[33][0] = -0.0000001270F;
        coefficients[33][1] = -0.0002573F;
        coefficients[33][2] = 0.23398F;
        coefficients[33][3] = 35.30273F;

        coefficients[34][0] = 0.0000005322F;
        coefficients[34][1] = -0.0005511F;
        coefficients[34][2] = 0.17254F;
        coefficients[34][3] = -10.52246F;

        coefficients[35][0] = -0.0000005469F;
        coefficients[35][1] = 0.0002527F;
        coefficients[35][2] = -0.03014F;
        coefficients[35][3] = 40.96680F;

        coefficients[36][0] = -0.0000005371F;
        coefficients[36][1] = 0.0007068F;
        coefficients[36][2] = -0.14182F;
        coefficients[36][3] = 62.06055F;

        coefficients[37][0] = 0.0000000244F;
        coefficients[37][1] = -0.0005997F;
        coefficients[37][2] = 0.02168F;
        coefficients[37][3] = 44.99512F;

        coefficients[38][0] = -0.0000012207F;
        coefficients[38][1] = 0.0004559F;
        coefficients[38][2] = 0.11027F;
        coefficients[38][3] = 142.06543F;

        coefficients[39][0] = -0.0000006641F;
        coefficients[39][1] = 0.0008789F;
        coefficients[39][2] = -0.22531F;
        coefficients[39][3] = 13.52539F;

        coefficients[40][0] = -0.0000015674F;
        coefficients[40][1] = 0.0007983F;
        coefficients[40][2] = -0.13740F;
        coefficients[40][3] = 89.37988F;

        coefficients[41][0] = 0.0000021143F;
        coefficients[41][1] = -0.0011609F;
        coefficients[41][2] = -0.21044F;
        coefficients[41][3] = 154.27246F;

        coefficients[42][0] = -0.0000025537F;
        coefficients[42][1] = 0.0011984F;
        coefficients[42][2] = 0.15575F;
        coefficients[42][3] = 119.04297F;

        coefficients[43][0] = -0.0000012842F;
        coefficients[43][1] = 0.0002142F;
        coefficients[43][2] = 0.21211F;
        coefficients[43][3] = 76.80664F;

        coefficients[44][0] = -0.0000002441F;
        coefficients[44][1] = 0.0010226F;
        coefficients[44][2] = -0.24832F;
        coefficients[44][3] = 89.79492F;

        coefficients[45][0] = -0.0000002441F;
        coefficients[45][1] = 0.0010226F;
        coefficients[45][2] = -0.24832F;
        coefficients[45][3] = 109.79492F;

        coefficients[46][0] = -0.0000002441F;
        coefficients[46][1] = 0.0010226F;
        coefficients[46][2] = -0.24832F;
        coefficients[46][3] = 69.79492F;

        coefficients[47][0] = 0.0000034131F;
        coefficients[47][1] = -0.0015335F;
        coefficients[47][2] = -0.27777F;
        coefficients[47][3] = 139.7461F;

        coefficients[48][0] = 0.0000034131F;
        coefficients[48][1] = -0.0015335F;
        coefficients[48][2] = -0.27777F;
        coefficients[48][3] = 159.7461F;

        coefficients[49][0] = 0.0000034131F;
        coefficients[49][1] = -0.0015335F;
        coefficients[49][2] = -0.27777F;
        coefficients[49][3] = 119.74609F;

        initialised = true;
        return true;
    }

}
