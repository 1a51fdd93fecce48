/*
 * Buffers key presses and releases from the input side and replays them in order to a FrameMIDlet
 * when flushKeys is called. It also keeps a bitmask of which key actions are held, and every
 * method that changes the queues is synchronized on the class.
 */
package unnamed;

import zallaria.mobeng.frame.FrameMIDlet;

public final class KeyInput {
    private KeyInput() {}
    private static final int[] pressedKeys = new int[20],
            	releasedKeys = new int[20];
    private static int pressedCount = 0,
            releasedCount = 0,
            keyState = 0;
    public static void setKeyHandler(GameCanvas keyHandler) {
        KeyActions.init(keyHandler);
    }
    public static synchronized void pressKey(int keyCode) {
        if (pressedCount < 19) {
            pressedKeys[pressedCount] = keyCode;
            pressedCount++;
        }
        // Each action number owns one bit: action 3 sets the value 8, and releaseKey clears it
        // again.
        keyState |= 1 << KeyActions.getKeyAction(keyCode);
    }

    public static synchronized void releaseKey(int keyCode) {
        if (releasedCount < 19) {
            releasedKeys[releasedCount] = keyCode;
            releasedCount++;
        }
        keyState &= (Short.MAX_VALUE - (1 << KeyActions.getKeyAction(keyCode)));
    }

    /**
     * Presses are delivered before releases, then both queues are emptied. Once a queue holds 19
     * codes, later codes are dropped from it but still change keyState.
     */
    public static synchronized void flushKeys(FrameMIDlet sink) {
        for (int i = 0; i < pressedCount; i++) {
            sink.onKeyPressedInternal(pressedKeys[i], KeyActions.getKeyAction(pressedKeys[i]));
        }
        for (int i = 0; i < releasedCount; i++) {
            sink.onKeyReleasedInternal(releasedKeys[i], KeyActions.getKeyAction(releasedKeys[i]));
        }
        pressedCount = 0;
        releasedCount = 0;
    }

    public static int getKeyState() {
        return keyState;
    }

}
