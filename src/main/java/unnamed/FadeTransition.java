/*
 * Draws one frame of a black fade-out whose shape is picked at random from five patterns, where
 * progress x from 0 to 99 shrinks the covered area and 100 or more draws nothing. initialise must
 * run before draw, which otherwise logs and returns false.
 */
package unnamed;

public final class FadeTransition {
    private boolean initialised;
    private int fadeType = 0;

    public final boolean initialise() {
        // Java's % keeps the dividend's sign, so a negative draw gives a type outside 0..4 that
        // draw rejects in its default branch.
        fadeType = RandomSource.nextInt() % 5;
        initialised = true;
        return true;
    }

    public final boolean draw(KumGraphics gr, int x) {
        if (!initialised) {
            DebugLog.log(0, "Error! FSFading not initialised!");
            return false;
        }

        int width;
        int height;
        int halfx;
        int halfy;
        int i;
        int j;
        int k;

        width = gr.width;
        height = gr.height;

        halfx = width / 2;
        halfy = height / 2;

        // Black coverage level i runs from 15 at x=0 down to 1 at x=99; for example, x=50 gives
        // 15-7=8.
        if (x < 100) {
            gr.setColorRgb(0x00, 0x00, 0x00);

        switch (fadeType) {
        case 0:
            i = 15 - (((15 * x) / 100));


            k = 0;
            // Each of the 15 bands gets thickness (i+1)/15 of its step; with height 150 the step
            // is 10, so i=15 fills 10 rows and i=1 fills 1.
            j = ((i + 1) * (height / 15)) / 15;

            while (k < height) {
                gr.fillRect(0, k, width, j);
                k += height / 15;
            }

            k = 0;
            j = ((i + 1) * (width / 15)) / 15;

            while (k < width) {
                gr.fillRect(k, 0, j, height);
                k += width / 15;
            }

            break;

        case 1:
            i = 15 - (((15 * x) / 100));

            // Four boxes centred on the quarter points, each half the screen scaled by i/15 plus
            // one pixel; width 200 at i=15 gives 101.
            j = (((width * (i) / 15) / 2) + 1);
            k = (((height * (i) / 15) / 2) + 1);

            gr.fillRect((halfx - (j / 2)) - (width / 4), (halfy - (k / 2)) - (height / 4), j, k);
            gr.fillRect((halfx - (j / 2)) - (width / 4), (halfy - (k / 2)) + (height / 4), j, k);
            gr.fillRect((halfx - (j / 2)) + (width / 4), (halfy - (k / 2)) - (height / 4), j, k);
            gr.fillRect((halfx - (j / 2)) + (width / 4), (halfy - (k / 2)) + (height / 4), j, k);

            break;

        case 2:
            i = 15 - (((15 * x) / 100));


            // A single centred box scaled by i/15.
            j = i * width / 15;
            k = i * height / 15;


            gr.fillRect(halfx - (j / 2), halfy - (k / 2), j, k);

            break;

        case 3:
            i = 15 - (((15 * x) / 100));


            // A full-width horizontal band of height i/15, centred vertically.
            j = (i * height) / 15;

            gr.fillRect(0, halfy - (j / 2), width, j);

            break;

        case 4:
            i = 15 - (((15 * x) / 100));


            // A full-height vertical band of width i/15, centred horizontally.
            j = (i * width) / 15;

            gr.fillRect(halfx - (j / 2), 0, j, height);

            break;

        default:
            DebugLog.log(0, "Unknown fading type!");
            return false;
        }
        }

        return true;
    }

}
