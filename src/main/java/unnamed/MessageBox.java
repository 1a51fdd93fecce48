package unnamed;

import javax.microedition.lcdui.Font;

import zallaria.mobeng.frame.FrameMIDlet;

/**
 * UI message box that prints its text piece by piece.
 */
public final class MessageBox {

    private static final int ANIM_SHOW = 0;
    private static final int ANIM_WIPE = 1;
    private static final int ANIM_DONE = 2;
    private static final int ANIM_PRGR = 3;

    private String text = null;
    private int charIndex = 0;
    private int tickCount = 0;

    private CorporalAnimation animator;
    private ScrollLog textBox;

    private FrameMIDlet midlet;

    /**
     * Starts in the show state. textBox stays null until drawFrame(), so render() and tick() only
     * log until then.
     */
    public MessageBox(final FrameMIDlet midlet) {

        text = null;
        charIndex = 0;
        tickCount = 0;

        this.midlet = midlet;
        animator = new CorporalAnimation();
        animator.setState(ANIM_SHOW, this.midlet.getCurrentTimems());
        textBox = null;
    }

    /**
     * Draws the empty messagebox, the text contents will be over painted on top
     * later.
     * @param g      <inp/outp> graphics device
     * @param x      <inp>
     * @param y      <inp>
     * @param width  <inp>
     * @param height <inp> messagebox width and height
     */
    public final void drawFrame(final KumGraphics g, final int x, final int y,
                            final int width, final int height) {
        
        final int shadowSize = CorporalAnimation.getFrameWidth();

        // Corner arcs scale with the screen, so 240 px wide gives 18.
        final int dx = g.width / 13;
        final int dy = g.height / 13;

        // The black outline lies one pixel inside the grey one. Both start right of the shadow
        // strip.
        g.setColor(0x00000000);
        g.drawRoundRect(x + shadowSize + 1, y       + 1, width  - shadowSize - 2,
                        height - 2,
                        dx, dy);
        g.setColor(0x007F7F7F);
        g.drawRoundRect(x + shadowSize    , y          , width  - shadowSize    ,
                        height    ,
                        dx, dy);

        final KumFont f = KumFont.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        // Each call replaces the text area and drops any lines already added. Text starts 3 px
        // right of the shadow strip.
        textBox = new ScrollLog(f,
                                x + shadowSize + 3, y + 1, width - shadowSize - 4,
                                height - 2,
                                0x00FFFFFF);

        CorporalAnimation.drawShadow(g, x, y);
    }

    /**
     * Draw the animation and the text contents.
     * @param g    <inp/outp> graphics device
     * @param x
     * @param y <inp> coords
     */
    public final void render(final KumGraphics g, final int x, final int y) {

        long t = midlet.getCurrentTimems();
        animator.draw(g, t, x, y);

        if (textBox != null) {
            textBox.draw(g);
        } else {
            DebugLog.log(0, "renderVariableData: null object");
        }
    }

    /**
     * Show textbox, wipe in, and start printing this text.
     * @param s <inp> text
     */
    public final void setText(final String s) {

        SoundPlayer.play(SoundEffects.getTelegraph(), 70, 50);
        animator.setState(ANIM_SHOW, midlet.getCurrentTimems());
        text = s;
        charIndex = 0;
    }

    /**
     * Has the animation finished?
     * @return true if the animation is finished, else false
     */
    public final boolean isActive() {

        // Returns the animator's finished flag. tick() prints only while this is false.
        return animator.isFinished();
    }

    /**
     * Switches the animation to the wipe state.
     */
    public final void skip() {

        if (!isActive()) return;

        animator.setState(ANIM_WIPE, midlet.getCurrentTimems());
    }

    /**
     * Time has passed; may do some things e.g. continue printing text.
     */
    public final void tick() {

        String singleWord;
        if (textBox == null) {
            DebugLog.log(0, "timeTick: null object");
            return;
        }
        if (isActive()) return;
        
        // tickCount keeps counting after the text is used up.
        tickCount++;
        
        if (text == null) return;

        singleWord = nextWord(true);
        if (singleWord != null) {
            if (singleWord.length() > 0) {
                textBox.addIndentedLine(singleWord);
            }
        } else {
            // At the end of the text, later ticks add nothing until setText().
            text = null;
        }
    }

    // internal
    private String nextWord(final boolean continueCurrentLine) {

        // Only the exact end of the text yields null.
        if (charIndex == text.length()) return null;

        int splitPos = 99999;
        int nextPos;
        String singleWord = null;
        // control sequence: '/', a command char and one more char
        if (text.charAt(charIndex) == '/') {
            if (textBox == null) {
                DebugLog.log(0, "getSingleWord: null object");
                return null;
            }
            switch(text.charAt(charIndex + 1)) {
                case 'P':
                    animator.setState(ANIM_PRGR, midlet.getCurrentTimems());
                    break;
                default:
                    textBox.newLine();
                    break;
                case 'I':
                    animator.setState(ANIM_SHOW, midlet.getCurrentTimems());
                    break;
                case 'T':
                    animator.setState(ANIM_WIPE, midlet.getCurrentTimems());
                    break;
                case 'L':
                    animator.setState(ANIM_DONE, midlet.getCurrentTimems());
                    break;
                case 'D':
                    break;
            }
            charIndex += 3;
            return "";
        }
        // Searches begin after charIndex, so a word keeps its leading space. It ends at the
        // nearest space, slash or text end: for "ab cd" at index 2 the word is " cd". A result of
        // -1 is rejected by nextPos > 0.
        nextPos = text.indexOf(' ', charIndex + 1);
        if (nextPos > 0 && nextPos < splitPos) {
            splitPos = nextPos;
        }
        nextPos = text.length();
        if (nextPos > 0 && nextPos <= splitPos) {
            splitPos = nextPos;
        }
        nextPos = text.indexOf('/', charIndex + 1);
        if (nextPos > 0 && nextPos < splitPos) {
            splitPos = nextPos;
        }
        singleWord = text.substring(charIndex, splitPos);

        // advance by one char, or past the whole word
        if (continueCurrentLine) {
            charIndex++;
        } else {
            charIndex = splitPos;
        }

        return singleWord;
    }

}
