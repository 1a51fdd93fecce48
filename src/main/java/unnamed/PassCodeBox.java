/*
 * Shows a box with a fixed number of digit cells, takes digit keys and checks the finished code.
 * When every cell is full, onKeyPressed parses the digits and marks the code as entered. The next
 * update moves to verifying, asks ModeController to check the code and, after a delay, ends in
 * accepted or failed. render draws the cells, the blinking cursor and the status text from the
 * same state. A key press in a final state either returns to a new MenuPane or exits.
 */
package unnamed;

/**
 * Pass code entry dialog.
 *
 */
public final class PassCodeBox extends Pane {
    /**
     * Holds one single-character string per cell, and an empty string marks an unfilled cell, so
     * render draws only its underline.
     */
    private String digits[] = null;
    /**
     * Stays -1 until every digit is entered, and also when the digits fail to parse.
     */
    private int passCode = -1;
    /**
     * Index of the next cell to fill; it equals digitCount once the code is complete, which stops
     * the cursor from being drawn.
     */
    private int cursor = 0;
    private int stateStart = 0;
    private boolean cursorVisible = false;
    private int digitCount = 1;
    // 0 editing, 1 entered, 2 verifying, 3 failed, 4 accepted
    private int state = 0;
    public PassCodeBox(int m) {
        digitCount = m;
        digits = new String[digitCount];
        for (int i = 0; i < digitCount; ++i) digits[i] = "";
        passCode = -1;
        cursor = 0;
        stateStart = 0;
        state = 0;
    }

    public final void update(int strongTime) {
        // The cursor blinks every 300 time units: 650 / 300 = 2 is even, so it is hidden, while
        // 950 gives 3 and it is shown.
        cursorVisible = ((strongTime / 300) & 1) == 1;
        if (state == 1) {
            state = 2;
            stateStart = strongTime;
        }
        // verifyChecksum runs on every update while verifying. Its result only picks the wait,
        // measured from stateStart: 1000 units after a pass or 5000 after a fail.
        if (state == 2) {
            boolean success = ModeController.getInstance().verifyChecksum(passCode);
            int m = (success == true ? 1000 : 5000);
            if (strongTime <= (stateStart + m)) return;
            if (success == true) state = 4; else state = 3;
        }
    }
    public final void render(KumGraphics g, int X, int Y, int W, int H) {
        g.setColorRgb(100, 100, 100);
        int lY = g.font.getHeight();
        int sX = lY; // square side width, equal to line height
        String prompt = "Enter pass code:";
        int pX = X + (W >> 1);
        int pY = Y + (lY >> 1);
        if (g.font.stringWidth(prompt) >= W) {
            // regular text is too wide -> use the short one
            prompt = "Pass code:";
        }
        g.drawString(prompt, pX, pY, 17);
        for (int i = 0; i < digitCount; ++i) {
            // Cells are sX wide and centred in the box. With 4 digits, sX 10, X 0 and W 100, cell
            // 0 sits at 35 and cell 3 at 65.
            int _x = X + (W >> 1) + sX * (i - (digitCount / 2)) + (sX >> 1);
            int _y = Y + (H >> 1);
            g.setColorRgb(128, 128, 128);
            g.drawString("_", _x, _y + 2, 33);
            g.setColorRgb(255, 255, 255);
            g.drawString(digits[i], _x, _y, 33);
        }
        if (cursor < digitCount && cursorVisible) {
            // position at current cursor
            int _x = X + (W >> 1) + sX * (cursor - (digitCount / 2)) + (sX >> 1);
            int _y = Y + (H >> 1);
            g.setColorRgb(255, 255, 255);
            g.fillRect(_x - (sX / 6), _y - lY, sX / 3, lY - 2); // fills a rect with cursor color
        }
        if (state == 2 && cursorVisible) {
            g.setColorRgb(255, 255, 50);
            g.drawString("Verifying...", X + (W >> 1), Y + ((H * 3) >> 2), 17);
        }
        if (state == 4) {
            String msg = "Pass code OK!";
            // The short result text is chosen by the width of the prompt, not by the width of the
            // message itself.
            if (g.font.stringWidth(prompt) >= W) {
                msg = "Code OK!";
            }
            g.setColorRgb(50, 255, 50);
            g.drawString(msg, X + (W >> 1), Y + H - ((lY << 1) + (lY >> 1)), 17);
            g.setColorRgb(128, 128, 128);
            g.drawString("Press any key", X + (W >> 1), Y + H - ((lY) + (lY >> 1)), 17);
        }
        if (state == 3) {
            String msg = "Invalid pass code!";
            if (g.font.stringWidth(prompt) >= W) {
                msg = "Bad pass code!";
            }
            g.setColorRgb(255, 50, 50);
            g.drawString(msg, X + (W >> 1), Y + H - ((lY << 1) + (lY >> 1)), 17);
            g.setColorRgb(128, 128, 128);
            g.drawString("Press any key", X + (W >> 1), Y + H - ((lY) + (lY >> 1)), 17);
        }
    }

    public final void onKeyPressed(int keyCode, int mappedCode) {
        if (state == 1) return;
        if (state == 2) return;
        if (state == 3) {
            MenuPane menuPane = new MenuPane();
            ModeController.getInstance().changePane(menuPane);
            return;
        }
        // After exit no later branch runs, because state is not 0.
        if (state == 4) {
            ModeController.getInstance().exit();
        }
        if (state == 0) {
            if (Character.isDigit((char)keyCode)) {
                Character numKey = new Character((char)keyCode);
                digits[cursor] = numKey.toString();
                cursor++;
                // The cells are joined and parsed, so leading zeros are lost ("0042" becomes 42).
                // A code too long for an int leaves passCode at -1. In both cases state 1 hands
                // the code to update for verification.
                if (cursor == digitCount) {
                    // all digits entered: join them and convert to a number
                    String code = "";
                    for (int i = 0; i < digitCount; i++) {
                        code += "" + digits[i];
                    }
                    passCode = -1;

                    try {
                        passCode = Integer.parseInt(code);
                    } catch (NumberFormatException e) {
                        DebugLog.log(0, "CodeEditBoxPane.redirectedOnKeyPressed: cannot parse activation key!");
                    }
                    state = 1; // Make a note that code has been entered.
                }
                return;
            }
            // Both '*' and '#' erase the last digit, and pressing either with nothing entered
            // returns to a new MenuPane.
            if (keyCode == '*' || keyCode == '#') {
                // backspace at the first digit aborts back to the menu
                if (cursor == 0) {
                    MenuPane menuPane = new MenuPane();
                    ModeController.getInstance().changePane(menuPane);
                    return;
                }
                // remove the last digit
                --cursor;
                digits[cursor] = "";
            }
        }
    }
}
