/*
 * Shows the main menu over a splash image. reset loads the splash, stamps the start time and
 * prepares the fade, and paint fades the splash and menu in and later out. keyReleased moves the
 * selection, changes the sound volume or picks an item; after a pick, update starts the fade-out
 * and then publishes the chosen result code. The volume is read from Storage at init and written
 * back on each change. The layout is computed on the first drawMenu call from that canvas's size.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import zallaria.mobeng.frame.FrameMIDlet;

public final class PreMenu implements Playable
{
    private FrameMIDlet midlet = null;

    private boolean initialised = false;
    private int startTime = 0;
    private RecordList splashImage = new RecordList();
    private FadeTransition fade = new FadeTransition();
    private boolean fadingOut = false;
    private int fadeStartTime = 0;
    private boolean soundPending;
    private boolean firstTick = true;
    private boolean layoutPending = true;
    /**
     * Read by getResult; stays 0 until the fade-out ends, then takes resultCode: 4 start, 3 hall
     * of fame, 2 help, 1 exit.
     */
    private int result = 0;

    // Menu items and strings to show.
    private static String[] menuItems = { "Start playing", "Sound : loud (< >)", "Hall of Fame", "Help and Info", "Exit" };

    // ID of the selected item
    private int selection = 0;

    /**
     * 0 off, 1 soft, 2 loud; updateSoundMenu scales it to a player volume of 0, 50 or 100.
     */
    private int soundVolume = 2;
    /**
     * The drawn width and top of the selection box, eased toward the selected item on each paint.
     */
    private int smoothWidth = 0;
    private int smoothHeight = 100;
    private boolean selected = false;
    private int resultCode = 0;
    // Layout results
    private KumFont font;
    private int fontHeight;
    private int width;
    private int itemsArea;
    private int menuLeft;
    private int bottomMargin;
    private int itemHeight;
    private int menuOffset;

    /**
     * Does not set initialised; reset must follow, since loadResources is what enables update and
     * paint.
     */
    public final void init(FrameMIDlet frameMidlet) {

        if (this.initialised) {
            DebugLog.log(0, "Pre.AaaPreMenu.onStart(): already initialised!");
            return;
        }

        selection = 0;
        soundPending = true;
        firstTick = true;
        layoutPending = true;

        soundVolume = Storage.readInt("KGF.SoundVolume", 2);
        // Applies both the label and the player volume before the menu is first shown.
        updateSoundMenu(soundVolume);

        midlet = frameMidlet;
    }

    public final void update(int time, int keyState) {
        if (this.initialised == false) {
            return;
        }

        final int elapsed = this.elapsed();
        // Play a short sound after the intro, except on the first time.
        if ((soundPending == false) && (elapsed > 150)) {
            if (firstTick == false) {
                SoundPlayer.play(SoundEffects.getIn(), 50, 100);
                soundPending = true;
            } else {
                firstTick = false;
                soundPending = true;
            }
        }

        // Start fading out after an item was selected.
        if ((selected) && (elapsed > 500) && (this.fadingOut == false)) {
            this.fade.initialise();
            this.fadingOut = true;
            this.fadeStartTime = elapsed;
            SoundPlayer.play(SoundEffects.getOut(), 50, 100);
        }

        // Report the selected result once the fade out is over.
        if ((this.fadingOut) && (elapsed > this.fadeStartTime + 500 + 150)) {
            result = resultCode;
        }
    }

    public final void paint(final KumGraphics g) {
        if (this.initialised == false) {
            return;
        }

        final int elapsed = this.elapsed();
        int alpha = 100;

        // Fade in during the first 650ms.
        if (elapsed < 650) {
            // Ramps over 150..650 ms: 150 gives 0, 400 gives 50, 650 gives 100; earlier times go
            // negative and are clamped to 0 below.
            alpha = (elapsed - 150) * 100 / 500;
        }

        // Fade out after an item was selected.
        if (this.fadingOut) {
            final int deltaTime = elapsed - this.fadeStartTime; // time delta
            // Overrides the fade-in: 250 ms into the fade gives 50, and 500 ms gives 0.
            alpha = 100 - deltaTime * 100 / 500;
        }

        if (alpha > 100) {
            alpha = 100;
        }
        if (alpha < 0) {
            alpha = 0;
        }

        // Draw the splash image, the menu and the fade overlay.
        this.splashImage.draw(g);
        this.drawMenu(g, false);
        this.fade.draw(g, alpha);
    }

    public final void release() {

        this.splashImage = null;
        this.fade = null;
        this.midlet = null;
        startTime = 0;
        fadingOut = false;
        initialised = false;
        fadeStartTime = 0;
        soundPending = false;
        result = 0;
        layoutPending = true;
        firstTick = true;
        selection = 0;
        soundVolume = 2;
        selected = false;
        resultCode = 0;
    }

    public final void reset() {

        this.startTime = this.midlet.getCurrentTimems();
        this.fadingOut = false;
        this.fadeStartTime = 0;
        this.loadResources();
        // result is cleared only when the splash loaded.
        if (initialised) {
            result = 0;
        }
        soundPending = false;
        // The selection box starts from zero width near the top and eases toward item 0.
        smoothWidth = 0;
        smoothHeight = 100;
        selected = false;
        selection = 0;
    }

    public final void stop() {
        // Replaces the loaded splash with an empty list; reset loads it again.
        splashImage = new RecordList();
    }

    private boolean loadSplash() {
        boolean splashSuccessfullyLoaded;
        // After loading, the menu text shadows are drawn into RecordList's canvas; this first
        // drawMenu call also runs layout against that canvas.
        splashSuccessfullyLoaded = splashImage.load("/data/graph/splash");
        drawMenu(RecordList.getCanvas(), true); // shadow only

        return splashSuccessfullyLoaded;
    }

    private void loadResources() {
        initialised = false;
        boolean success = loadSplash();
        fade.initialise();
        initialised = success;
    }

    /**
     * Writes the shared menuItems entry 1; an out-of-range vol shows "-" but the volume is still
     * set to vol*50.
     */
    private static void updateSoundMenu(int vol)
    {
        switch (vol)
        {
            case 0: menuItems[1] = "Sound: off (< >)"; break;
            case 1: menuItems[1] = "Sound: soft (< >)"; break;
            case 2: menuItems[1] = "Sound: loud (< >)"; break;
            default: menuItems[1] = "-";
                DebugLog.log(0, "Pre.AaaPreMenu.updateSoundMenu(): invalid soundVol");
                break;
        }

        SoundPlayer.setVolume(vol*50); // 0%, 50%, 100%
    }

    /**
     * Items occupy the lower two thirds. With height 300: itemsArea 200, bottomMargin 100,
     * itemHeight 40; a medium font of height 16 fits, so itemHeight is capped at 32 and menuOffset
     * = (200-160)/2 = 20, putting the first item at y 120.
     */
    private void layout(KumGraphics g)
    {
        width = g.width;
        itemsArea = g.height*2/3;
        menuLeft = 0;
        bottomMargin = g.height*1/3;

        itemHeight = itemsArea / menuItems.length;

        font = KumFont.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontHeight = font.getHeight();

        // Falls back to the small font when the medium one is too tall for a row; of the labels,
        // only the width of item 3 is checked.
        if ((fontHeight >= itemHeight) || (font.stringWidth(menuItems[3]) > width))
        {
            font = KumFont.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL); // fall back to a smaller font
            fontHeight = font.getHeight();
        }

        // Rows are never taller than two font heights.
        if (2*fontHeight < itemHeight) itemHeight = 2*fontHeight;

        menuOffset = (itemsArea - itemHeight * menuItems.length) / 2;
    }

    private void drawMenu(KumGraphics g, boolean shadowsOnly)
    {
        if (layoutPending)
        {
            layout(g);
            layoutPending = false;
        }

        // One percent of the canvas width and height, the units for the box padding, border and
        // shadow.
        final int w1 = g.width/100;
        final int h1 = g.height/100;

        g.setFont(font);

        if (!shadowsOnly)
        {
            final int padding = 5;
            final int shadowSize = 1;
            final int border = 1; // selection border thickness
            final int offsetL = menuLeft + width/2;
            final int offsetT = bottomMargin + menuOffset + (int)(itemHeight*selection);
            final int w = font.stringWidth(menuItems[selection]);
            // Move the selection box halfway towards the selected item on each paint.
            final int wS = (5*w + 5*smoothWidth)/10;    final int hS = (5*offsetT + 5*smoothHeight)/10;
            smoothWidth = wS;    smoothHeight = hS;

            // Shadow of selection,
            g.setColorRgb(51*3/2, 36*3/2, 16*3/2);
            g.drawRoundRect(offsetL-wS/2-w1*padding-w1*shadowSize/2, hS-h1*border-h1*shadowSize/2, wS+w1*(padding+padding)+w1*shadowSize, fontHeight + h1*(border+border)+h1*shadowSize, w1*4, h1*4);

            // Selection box
            g.setColorRgb(0xff, 0xb4, 0x50);
            g.drawRoundRect(offsetL-wS/2-w1*padding, hS-h1*border, wS+w1*padding*2, fontHeight+h1*border*2, w1*4, h1*4);
        }

        for (int i=0; i < menuItems.length; i++)
        {
            final int offsetLeft = menuLeft + width/2;
            final int offsetTop = bottomMargin + menuOffset + i*itemHeight;

            // Shadow mode draws every item one pixel down and right in a dark colour and skips the
            // selection box.
            if (shadowsOnly)
            {
                g.setColorRgb(51, 36, 16);
                g.drawString(menuItems[i], offsetLeft + 1, offsetTop + 1, Graphics.TOP | Graphics.HCENTER);
            }
            else if (i == selection)
            {
                g.setColorRgb(255, 180, 80);
                g.drawString(menuItems[i], offsetLeft, offsetTop, Graphics.TOP | Graphics.HCENTER);
            }
            else
            {
                g.setColorRgb(254, 217, 167);
                g.drawString(menuItems[i], offsetLeft, offsetTop, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Only acts on item 1. It clamps the volume to 0..2, stores it, and reloads the splash so the
     * baked shadows match the new label text.
     */
    private void adjustVolume(boolean increase)
    {
        // Volume settings menu
        if (selection == 1)
        {
            if (increase) soundVolume++;
            else soundVolume--;
            if (soundVolume < 0) soundVolume = 0;
            if (soundVolume > 2) soundVolume = 2;
            Storage.writeInt("KGF.SoundVolume", soundVolume);
            updateSoundMenu(soundVolume);

            SoundPlayer.play(SoundEffects.getTelegraph(), 85, 0);
            // Also reload splash to redraw the menu shadows
            loadSplash();
        }
    }

    private void activate()
    {
            // Item 1 only plays a sound. Exit calls exitApplication at once, as well as setting
            // result code 1.
            switch (selection)
            {
                case 0: // Start Game
                    selected = true; // the result is reported when fading is completed
                    resultCode = 4;
                    break;

                case 1: // Volume / Sound
                    SoundPlayer.play(SoundEffects.getTelegraph(), 85, 0);
                    break;

                case 2: // Hall of Fame
                    selected = true;
                    resultCode = 3;
                    break;

                case 3: // Help and Info
                    selected = true;
                    resultCode = 2;
                    break;

                case 4: // Exit Game
                    selected = true;
                    resultCode = 1;
                    this.midlet.exitApplication();
                    break;

                default:
                    DebugLog.log(0, "Pre.AaaPreMenu.keyFireHit(): invalid menuPosition");
                    break;
            }
    }

    public final void keyReleased(int key) {

        if (this.initialised == false) {
            return;
        }

        // Acts on key release; afterwards the selection is clamped to the item range without
        // wrapping.
        switch (key) {
            case Canvas.UP:
                selection--; break;
            case Canvas.DOWN:
                selection++; break;
            case Canvas.LEFT:
                adjustVolume(false); break;
            case Canvas.RIGHT:
                adjustVolume(true); break;
            case Canvas.FIRE:
                activate(); break;
        }

        if (selection >= menuItems.length) {
            selection = menuItems.length - 1;
        }
        if (selection < 0) {
            selection = 0;
        }
    }

    public final void keyPressed(int keyAction) {
        if (this.initialised == false) {
            return;
        }
    }

    private int elapsed() {
        return this.midlet.getCurrentTimems() - this.startTime;
    }

    public final int getResult() {
        return result;
    }
}
