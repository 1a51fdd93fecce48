/*
 * Runs the high-score screen, timed in milliseconds since reset: it fades in between 150 and 650
 * ms, fills the message box text at 1000 ms, and fades out for 500 ms once the fire bit is seen
 * after 500 ms, setting the exit code to 1 at 650 ms past that point. GAME_B presses set a pending
 * flag that update consumes, one step at a time, to move from prompt to confirm to cleared; phases
 * 1 and 2 fall back to 0 after five seconds. init must run before reset, because reset reads the
 * host, and paint, update and keys do nothing until reset's backdrop load succeeds.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import zallaria.main.GunFun2;
import zallaria.mobeng.frame.FrameMIDlet;

/**
 * Hall Of Fame screen.
 * Shows the top scores; the player can clear the list by pressing the
 * clear key and confirming with it a second time.
 */
public final class HallOfFameState implements Playable {
    /**
     * 0 shows the clear prompt, 1 asks for confirmation and 2 reports the list cleared; any other
     * value only logs an error when drawn.
     */
    private int phase = 0; // current list reset state
    /**
     * Elapsed time of the last phase change, the base for both the blink and the five-second
     * timeout.
     */
    private int phaseStart = 0;
    /**
     * Set by a GAME_B press and cleared by its release or by update, so a press and release
     * between two updates is lost.
     */
    private boolean pendingPhaseChange = false;
    /**
     * Refreshed from the font height on every drawFrame; 10 only applies before the first paint.
     */
    private int scoreLineHeight = 10; // line height of the score font
    /**
     * Zero after init, then 250, 150 and 100 from every update; used as red and green, with blue a
     * third of it.
     */
    private int[] scoreColors = new int[3]; // colour level of each score line
    private MessageBox hallRenderer;
    /**
     * Set once the message box text has been chosen, so it is filled only once per reset.
     */
    private boolean hallLoaded;
    /**
     * Kept within 0..100 by update and passed to fade.draw on each paint.
     */
    public int fadeAlpha = 100;
    private RecordList backdrop = new RecordList();
    private FadeTransition fade = new FadeTransition();
    private FrameMIDlet host = null;
    /**
     * True only when loadHallOfFame succeeded during reset.
     */
    private boolean initialised = false;
    private int startTime = 0;
    private boolean finished = false;
    private int finishTime = 0;
    private boolean startSoundPlayed;
    private int exitCode = 0;
    /**
     * Draws score line of index, y.
     * @param g Buffer to draw.
     * @param i Index to draw
     * @param y Y position
     * @param n Score to display
     */
    private void drawScoreLine(KumGraphics g, int i, int y, int n) {
        // Integer addition runs first, so i = 0 and n = 1200 give "1. SCORE: 1200".
        String scoreString = i + 1 + ". SCORE: " + n;

        KumFont f = KumFont.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(f);
        int W = f.stringWidth(scoreString);

        int X = g.width / 2 - W / 2;
        int Y = y;
        int red = scoreColors[i];
        int green = scoreColors[i];
        // For level 250 the text is (250, 250, 83) and the shadow (25, 25, 8).
        int blue = scoreColors[i] / 3;

        // dark shadow first, then the bright text
        g.setColorRgb(red / 10, green / 10, blue / 10);
        // Two shadow copies and two bright copies offset by a pixel give a thicker outline.
        g.drawString(scoreString, X + 1, Y, Graphics.TOP | Graphics.LEFT);
        g.drawString(scoreString, X, Y + 1, Graphics.TOP | Graphics.LEFT);

        g.setColorRgb(red, green, blue);
        g.drawString(scoreString, X, Y, Graphics.TOP | Graphics.LEFT);
        g.drawString(scoreString, X, Y - 1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the scores.
     */
    private void drawScores(KumGraphics g) {
        // Example with height 200 and line height 10: TOP 46, BOTTOM 134, total 88, gap 19 capped
        // to 10, step 20, start 60, so the lines land at 65, 85 and 105.
        final int GAP = 10, TOP = g.height * 23 / 100;
        final int BOTTOM = g.height * 72 / 100 - scoreLineHeight;
        int total = BOTTOM - TOP;
        int space2 = (total / 3) - scoreLineHeight; // separator
        if (space2 > GAP) space2 = GAP;
        int spaceScore = scoreLineHeight + space2;
        int _y = TOP + ((total - spaceScore * 3) / 2);
        for (int i = 0; i < 3; ++i) {
            drawScoreLine(g, i, _y + spaceScore * i + (spaceScore - scoreLineHeight) / 2, BestResults.getInstance().get(i));
        }
    }

    private void drawPhaseText(KumGraphics g, int time) {
        String pressText;
        // Bottom-anchored at 72% of the height, the text sits on the top edge of the message box
        // drawn there.
        final int Y = g.height * 72 / 100;
        final int _x = g.width - 1;
        switch (phase) {
            case 0:
                pressText = KeyActions.getKeyNameOfAction(Canvas.GAME_B);
                pressText = "Press " + pressText + " to clear";
                g.setColorRgb(0, 0, 0);
                g.drawString(pressText, _x + 1, Y + 1, Graphics.BOTTOM | Graphics.RIGHT);
                g.setColorRgb(130, 100, 30);
                g.drawString(pressText, _x, Y + 1, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 1:
                pressText = KeyActions.getKeyNameOfAction(Canvas.GAME_B);
                pressText = "Confirm with " + pressText;

                g.setColorRgb(0, 0, 0);
                g.drawString(pressText, _x + 1, Y + 1, Graphics.BOTTOM | Graphics.RIGHT);
                // The colour swaps every 400 ms counted from the start of the confirm phase, so
                // the prompt blinks.
                if (((time - phaseStart) / 400) % 2 == 0) {
                    g.setColorRgb(230, 30, 10);
                } else {
                    g.setColorRgb(80, 10, 5);
                }
                g.drawString(pressText, _x, Y, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 2:
                pressText = "The list's been cleared";
                g.setColorRgb(0, 0, 0);
                g.drawString(pressText, _x + 1, Y + 1, Graphics.BOTTOM | Graphics.RIGHT);
                g.setColorRgb(250, 180, 30);
                g.drawString(pressText, _x, Y, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            default:
                DebugLog.log(0, "Error! Uknown listResetingState!");
        }
    }

    private boolean loadHallOfFame() {
        // The old backdrop is dropped before host.engineGC and the new load, so it is not still
        // referenced during them.
        backdrop = null;
        host.engineGC(100);
        backdrop = new RecordList();
        boolean loaded = backdrop.load("/data/graph/hof");
        // Only after a successful load is the message box frame drawn onto the shared RecordList
        // canvas, 63/64 of the width and of the lower 28% band; the result decides initialised.
        if (loaded == true) {
            KumGraphics g = RecordList.getCanvas();
            final int _y = g.height * 72 / 100;
            final int w = g.width * 63 / 64;
            final int h = g.height * 28 / 100 * 63 / 64;
            hallRenderer.drawFrame(g, 0, _y, w, h);
        }
        return loaded;
    }

    private void drawRecords(KumGraphics g) {
        backdrop.draw(g);
    }

    private void drawFrame(KumGraphics g) {
        final int Y = g.height * 72 / 100;
        hallRenderer.render(g, 0, Y);
        int elapsed = elapsedTime();

        KumFont f;
        f = KumFont.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(f);
        // Storing the real font height lets drawScores space the lines to match it.
        scoreLineHeight = f.getHeight();

        drawScores(g);
        drawPhaseText(g, elapsed);
        // The fade is drawn last, so it covers the backdrop, box and text.
        fade.draw(g, fadeAlpha);
    }

    /**
     * Paints the <code>HallOfFameState</code> to given frame buffer.
     * @param g The frame buffer for this state to draw to.
     */
    public final void paint(KumGraphics g) {
        if (!initialised) return;
        drawRecords(g);
        drawFrame(g);
    }

    /**
     * Stores the host; ignored if already initialised.
     */
    public final void init(FrameMIDlet host) {
        if (initialised) {
            DebugLog.log(0, "Pre.AaaPreHallOfFame.onStart(): already initialised!");
            return;
        }
        for (int i = 0; i < 3; ++i) scoreColors[i] = 0;
        startSoundPlayed = true;
        this.host = host;
    }

    public final void update(int time, int keyState) {
        if (!initialised) return;
        int elapsed = elapsedTime();
        // reset clears the flag, so the intro sound plays once, 150 ms after each reset.
        if (startSoundPlayed == false && elapsed > 150) {
            SoundPlayer.play(SoundEffects.getIn(), 50, 100);
            startSoundPlayed = true;
        }
        // The fire bit is ignored during the first 500 ms and after exit has begun.
        if (hasFireKey(keyState) && elapsed > 500 && finished == false) {
            fade.initialise();
            finished = true;
            finishTime = elapsed;
            SoundPlayer.play(SoundEffects.getOut(), 50, 100);
        }
        if (finished && elapsed > (finishTime + 500 + 150)) {
            exitCode = 1;
        }
        // The text variant depends on whether the menu was the previous entity.
        if (elapsed >= 1000 && !hallLoaded) {
            String s;
            GunFun2 g = (GunFun2)host;
            if (g.isMenuThePreviousEntity()) {
                s = Texter.getScoreListText(false);
            } else {
                s = Texter.getScoreListText(true);
            }
            hallRenderer.setText(s);
            hallLoaded = true;
        }
        fadeAlpha = 100; // full
        // At 400 ms this gives (250 * 100) / 500 = 50; before 150 ms the value is negative and
        // clamped to 0 below.
        if (elapsed < 650) fadeAlpha = ((elapsed - 150) * 100) / 500;

        if (finished) {
            // With finishTime 2000, at 2250 ms alpha is 100 - 50 = 50.
            fadeAlpha = 100 - ((elapsed - finishTime) * 100) / 500;
        }
        // The message box only ticks while fully faded in.
        if (fadeAlpha >= 100) {
            hallRenderer.tick();
            fadeAlpha = 100;
        }
        if (fadeAlpha < 0) fadeAlpha = 0;


        // Clearing the flag here keeps the next check from firing in the same update, so one press
        // moves exactly one phase.
        if (phase == 0 && pendingPhaseChange) {
            phase = 1;
            phaseStart = elapsed;
            pendingPhaseChange = false;
        }
        if (phase == 1 && pendingPhaseChange) {
            phase = 2;
            phaseStart = elapsed;
            // Defaults are restored, reloaded and the backdrop redrawn; the load result is not
            // stored, so initialised stays as it was.
            BestResults.getInstance().resetToDefaults();
            BestResults.getInstance().load();
            loadHallOfFame();
            hallRenderer.setText(Texter.getResetText());
            pendingPhaseChange = false;
        }
        // Confirm or cleared state returns to the prompt after 5000 ms without a press.
        if ((phase == 2 || phase == 1) &&
                elapsed - phaseStart > 5000) {
            phase = 0;
            phaseStart = elapsed;
        }
        scoreColors[0] = 250;
        scoreColors[1] = 150;
        scoreColors[2] = 100;
    }
    /**
     * Drops the host too, so init has to run again before the next reset.
     */
    public final void release() {
        hallRenderer = null;
        hallLoaded = false;
        backdrop = null;
        fade = null;
        fadeAlpha = 100;
        host = null;
        startTime = 0;
        finished = false;
        initialised = false;
        finishTime = 0;
        startSoundPlayed = false;
        exitCode = 0;
        phase = 0;
        phaseStart = 0;
        pendingPhaseChange = false;
    }
    private void reloadHallOfFame() {
        initialised = false;
        // initialised follows the load result and stays false while loading.
        initialised = loadHallOfFame();
    }
    private static boolean hasFireKey(int keys) {
        // The fire key is bit 0x100 of the key state.
        if ((keys & 0x100) != 0) {
            return true;
        }else return false;
    }
    public final void keyPressed(int keyAction) {
        if (!initialised) return;
        if (keyAction == Canvas.GAME_B) {
            pendingPhaseChange = true;
        }
    }

    public final void keyReleased(int keyAction) {
        if (!initialised) return;
        if (keyAction == Canvas.GAME_B) {
            pendingPhaseChange = false;
        }
    }
    /**
     * Starts the screen: creates the message box and reloads the hall of fame and the profile.
     */
    public final void reset() {
        // Time base for elapsedTime; host must already be set by init.
        startTime = host.getCurrentTimems();
        hallRenderer = new MessageBox(host);
        finished = false;
        phase = 0;
        finishTime = 0;
        fadeAlpha = 0;
        reloadHallOfFame();
        fade.initialise();
        // The exit code is zeroed only when the backdrop loaded.
        if (initialised) exitCode = 0;
        startSoundPlayed = false;
        hallLoaded = false;
        BestResults.getInstance().load();
    }

    /**
     * Releases the message box and replaces the background animation.
     */
    public final void stop() {
        hallRenderer = null;
        // The backdrop becomes an empty RecordList rather than null, so it can still be
        // referenced.
        backdrop = new RecordList();
    }

    private int elapsedTime() {
        // Milliseconds since the last reset.
        int elapsed = host.getCurrentTimems() - startTime;
        return elapsed;
    }
    /**
     * Get exit code of this screen.
     * @return The exit code.
     */
    public final int getResult() {
        return exitCode;
    }

}
