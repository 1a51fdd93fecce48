package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import zallaria.mobeng.frame.FrameMIDlet;

/**
 * Help screen: a picture with a message box that prints the help text.
 */
public final class HelpScreen implements Playable {

    private MessageBox messageBox;
    private boolean introStarted;
    private boolean rightHeld = false;

    public int progress = 0;

    private RecordList imageCache = new RecordList();
    private FadeTransition effects = new FadeTransition();

    private FrameMIDlet midlet = null;

    private boolean initialised = false;

    private int startTime = 0;

    private boolean menuOpened = false;

    private int triggerTime = 0;

    private boolean startupDone;

    private int result = 0;

    // Internal ////////////////////////////////////////////////////////////////
    private static void drawPrompt(final KumGraphics g) {

        // The prompt is right-aligned, with its bottom on the line at one third of the screen
        // height, where the message box frame starts.
        g.setFont(KumFont.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        String s = "Press Fire for menu.";
        int y = g.height * 1 / 3;
        
        g.setColorRgb(0, 0, 0);
        g.drawString(s, g.width, y, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColorRgb(150, 110, 35);
        g.drawString(s, g.width, y, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Loads the help picture and, only if that succeeds, paints the message box frame and prompt
     * onto the shared canvas. The return value becomes initialised, so a failed load leaves the
     * screen inert.
     */
    private boolean loadHelpImage() {
        boolean rst = false;
        if (imageCache.load("/data/graph/hi1")) {
            rst = true;
        }
        
        if (rst) {
            KumGraphics g = RecordList.getCanvas();
            int y = g.height * 1 / 3;
            // The box starts at one third of the height and fills about the rest. On 240x320 it
            // sits at y 106 and is 236 wide and 209 high.
            messageBox.drawFrame(g, 0, y, g.width * 63 / 64,
                                 g.height * 2 / 3 * 63 / 64);
            drawPrompt(g);
        }
        
        return rst;
    }

    private void drawBackground(final KumGraphics g) {

        imageCache.draw(g);
    }

    private void drawOverlay(final KumGraphics g) {
        int y = g.height *1 / 3;
        messageBox.render(g, 0, y);
        effects.draw(g, progress);
    }

    //public:

    public final void paint(final KumGraphics g) {
        // Paint, update and the key callbacks do nothing until reset() has loaded the picture.
        if (!initialised) return;
        drawBackground(g);
        drawOverlay(g);
    }

    public final void init(final FrameMIDlet midlet) {
        if (initialised) {
            DebugLog.log(0, "Pre.AaaPreHelp.onStart(): already initialised!");
            return;
        }
        // init() only stores the midlet. reset() clears startupDone again and sets initialised.
        startupDone = true;
        this.midlet = midlet;
    }

    public final void update(final int time, final int keyPress) {
        if (!initialised) return;

        final int elapsed = elapsedMs();

        // start scroll in
        if (!startupDone && elapsed > 150) {
            SoundPlayer.play(SoundEffects.getIn(), 50, 100);
            startupDone = true;
        }

        // do main menu when wanted
        if (isFirePressed(keyPress) && elapsed > 500) {
            if (!menuOpened) {
                effects.initialise();
                menuOpened = true;
                triggerTime = elapsed;
                SoundPlayer.play(SoundEffects.getOut(), 50, 100);
            }
        }

        // try to skip the message when not done collecting all chars
        if (rightHeld && messageBox.isActive()) {
            SoundPlayer.play(SoundEffects.getTelegraph(), 70, 50);
            messageBox.skip();
        }

        if (menuOpened) {
            // The screen reports done 150 ms after the 500 ms fade-out ends.
            if (elapsed > triggerTime + 500 + 150) {
                // signal that this screen is done
                result = 1;
            }
        }

        // after certain seconds, start 1st scroller
        if (elapsed >= 1000 && !introStarted) {
            String contents = Texter.getHelpText();
            messageBox.setText(contents);
            introStarted = true;
        }
        
        // fade progress in percent; the message box runs only when fully shown
        progress = 100;
        {
            // Fade-in runs from 150 to 650 ms, so at 400 ms progress is 50. Before 150 ms the
            // value is negative and is clamped to 0 below.
            if (elapsed < 650) progress = ((elapsed - 150) * 100) / 500;
            // After Fire this overrides the fade-in and fades out over 500 ms, so 250 ms after the
            // press progress is 50.
            if (menuOpened) progress = 100 - (((elapsed - triggerTime)      ) * 100) / 500;

            if (progress >= 100) {
                messageBox.tick();
                progress = 100;
            }

            if (progress < 0) progress = 0;
        }
    }

    /**
     * imageCache and effects are left null, and reset() uses both, so the screen cannot be reset
     * after this.
     */
    public final void release() {
        messageBox = null;
        introStarted = false;
        imageCache = null;
        effects = null;
        progress = 100;
        midlet = null;
        startTime = 0;
        menuOpened = false;
        initialised = false;
        triggerTime = 0;
        startupDone = false;
        result = 0;
        rightHeld = false;
    }

    // internal
    private void loadResources() {
        initialised = false;
        initialised = loadHelpImage();
    }

    private static boolean isFirePressed(final int keyPress) {
        // fire key bit
        if ((keyPress & 0x100) != 0) return true;
        return false;
    }




    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // Playable interface //////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    /**
     * For right key press callback.
     * @param keyAction <inp> key action
     */
    public final void keyPressed(final int keyAction) {
        if (!initialised) return;
        switch (keyAction) {
            case Canvas.RIGHT: rightHeld = true ; break;
        }
    }

    /**
     * For right key release callback.
     * @param keyAction <inp> key action
     */
    public final void keyReleased(final int keyAction) {
        if (!initialised) return;
        switch (keyAction) {
            case Canvas.RIGHT: rightHeld = false ; break;
        }
    }

    /**
     * This function resets the state and sets it to the starting state. It
     * should at least set/clear all state variables.
     */
    public final void reset() {

        // init() must have run first to set midlet. The message box must exist before
        // loadResources(), which draws its frame.
        startTime = midlet.getCurrentTimems();
        messageBox = new MessageBox(midlet);
        menuOpened = false;
        triggerTime = 0;
        progress = 0;

        loadResources();

        effects.initialise();
        // On a failed load, result keeps its previous value.
        if (initialised) {
            result = 0;
        }
        introStarted = false;
        startupDone = false;
    }

    /**
     * Get result.
     * 0: continue...
     * 1: done
     * @return the result
     */
    public final int getResult() {
        return result;
    }

    /**
     * Releases the message box and replaces the image cache by an empty one.
     */
    public final void stop() {

        // initialised is left as it is. reset() builds a new message box.
        messageBox = null;
        imageCache = new RecordList();
    }

    // internal
    private int elapsedMs() {
        int now = midlet.getCurrentTimems();
        // Milliseconds since the last reset(), as an int.
        return now - startTime;
    }

}
