package unnamed;

import javax.microedition.lcdui.Canvas;

/*
 * Maps key codes to the game's key actions: the Canvas game actions
 * UP, LEFT, RIGHT, DOWN, FIRE, GAME_A..GAME_D for the extra keys F1..F4, 0 none.
 * The key codes of F1..F4 are chosen by init().
 */
public final class KeyActions
{
    /** Candidate keyCodes for the F1..F4 keys, in the order they are tried. */
    private static final int[] candidateKeys = {
        Canvas.KEY_NUM1,
        Canvas.KEY_NUM3,
        Canvas.KEY_STAR,
        Canvas.KEY_NUM0,
        Canvas.KEY_NUM7,
        Canvas.KEY_NUM9,
        Canvas.KEY_POUND
    };

    /** GameCanvas to obtain the GUI keyset mapping. */
    private static GameCanvas canvas = null;

    /** Key codes of F1..F4 at indexes 1..4; -53687092 means no key code. */
    private static int[] keyCodes =
    {
            -53687092, -53687092, -53687092, -53687092, -53687092
    };


    private KeyActions() {
    }

    public static void init(GameCanvas gameCanvas)
    {
        // The canvas must be stored first: initKeyCodes() and getKeyAction() both query it, so no
        // method that touches it works until init() has run.
        canvas = gameCanvas;

        // Initialise the F1..F4 key codes.
        initKeyCodes();

        // Show debug info.
        String infoStr = "KeyActions: initialise(): Fi mapping: ";
        // Unassigned F keys are logged with the sentinel code and the name "(?)".
        infoStr += "F1-" + keyCodes[1] + "(" + getKeyNameOfAction(Canvas.GAME_A) + "), ";
        infoStr += "F2-" + keyCodes[2] + "(" + getKeyNameOfAction(Canvas.GAME_B) + "), ";
        infoStr += "F3-" + keyCodes[3] + "(" + getKeyNameOfAction(Canvas.GAME_C) + "), ";
        infoStr += "F4-" + keyCodes[4] + "(" + getKeyNameOfAction(Canvas.GAME_D) + ")";
        DebugLog.log(2, infoStr);
    }


    /*******************************************************************************************************************
     * Returns the key action of the key with code keyCode.
     */
    public static int getKeyAction(int keyCode)
    {
        int gameAction;
        try
        {
            // A key code that the canvas rejects counts as no action, and the exception is not
            // passed on.
            gameAction = canvas.getGameAction(keyCode);
        }
        catch (java.lang.IllegalArgumentException exception)
        {
            DebugLog.log(1, "KeyActions::getKeyAction() called passing illegal argument keyCode = " + keyCode);
            return 0;
        }

        // The order of these checks sets precedence. A code that the canvas maps to a direction or
        // FIRE, or that is a numeric fallback, never reports GAME_A..GAME_D.
        if (gameAction == Canvas.UP) return Canvas.UP;
        if (gameAction == Canvas.DOWN) return Canvas.DOWN;
        if (gameAction == Canvas.LEFT) return Canvas.LEFT;
        if (gameAction == Canvas.RIGHT) return Canvas.RIGHT;
        if (gameAction == Canvas.FIRE) return Canvas.FIRE;

        // Numeric keys as fallback
        if (keyCode == Canvas.KEY_NUM2) return Canvas.UP;
        if (keyCode == Canvas.KEY_NUM8) return Canvas.DOWN;
        if (keyCode == Canvas.KEY_NUM4) return Canvas.LEFT;
        if (keyCode == Canvas.KEY_NUM6) return Canvas.RIGHT;
        if (keyCode == Canvas.KEY_NUM5) return Canvas.FIRE;

        // Slots are compared from F1 upwards. initKeyCodes() never stores one code twice, because
        // an already stored code is no longer free.
        if (keyCode == keyCodes[1]) return Canvas.GAME_A;
        if (keyCode == keyCodes[2]) return Canvas.GAME_B;
        if (keyCode == keyCodes[3]) return Canvas.GAME_C;
        if (keyCode == keyCodes[4]) return Canvas.GAME_D;

        // Note: other keyCodes results in invalid actions (e.g. keyStar, key0, key9..).
        return 0;
    }


    /*******************************************************************************************************************
     * Returns the name of the key action passed via the keyAction parameter.
     */
    public static String getKeyNameOfAction(int keyAction) {
        String keyname;
        switch (keyAction) {

            case Canvas.UP: keyname = "UP"; break;
            case Canvas.DOWN: keyname = "DOWN"; break;
            case Canvas.LEFT: keyname = "LEFT"; break;
            case Canvas.RIGHT: keyname = "RIGHT"; break;

            case Canvas.FIRE: keyname = "FIRE"; break;

            case Canvas.GAME_A:
                // Only assigned slots are looked up, so the sentinel is never passed to
                // getKeyName().
                keyname = (keyCodes[1] != -53687092) ? canvas.getKeyName(keyCodes[1]) : "(?)";
                break;
            case Canvas.GAME_B:
                keyname = (keyCodes[2] != -53687092) ? canvas.getKeyName(keyCodes[2]) : "(?)";
                break;
            case Canvas.GAME_C:
                keyname = (keyCodes[3] != -53687092) ? canvas.getKeyName(keyCodes[3]) : "(?)";
                break;
            case Canvas.GAME_D:
                keyname = (keyCodes[4] != -53687092) ? canvas.getKeyName(keyCodes[4]) : "(?)";
                break;

            default:
                keyname = "(???)";
                DebugLog.log(0, "KeyActions: getKeyCodeNameOfKeyAction(): Invalid keyAction param.");
                break;
        }

        // Replace the platform names SEMC13 and SEMC14 with F1 and F2.
        if (keyname.equalsIgnoreCase("SEMC13")) {
            keyname = "F1";
        }
        else if (keyname.equalsIgnoreCase("SEMC14")) {
            keyname = "F2";
        }

        return keyname;
    }


    /** This method tries to initialise the F1..F4 key codes. It first tries the canvas key code of each action; if that is not free, it uses candidateKeys[]. */
    private static void initKeyCodes()
    {
        int value;
        int freeKey;
        int associatedGameAction;
        int action;

        // Initialise to invalid code.
        for (int i=0; i<keyCodes.length; i++)
        {
            keyCodes[i] = -53687092;
        }


        // All four F keys share this index, so each candidate is tried at most once in total. Once
        // the list is used up the while loop no longer runs, and the remaining F keys keep the
        // sentinel without trying their own canvas key code. Starting at -1 makes the first
        // increment select candidateKeys[0].
        int currentCandidateIndex = -1; // index in candidateKeys[]
        for (int i=1; i<=4; i++)
        {
            switch (i)
            {
                case 1: action = Canvas.GAME_A; break;
                case 2: action = Canvas.GAME_B; break;
                case 3: action = Canvas.GAME_C; break;
                case 4: action = Canvas.GAME_D; break;

                // This should never happen
                default: action = 0; break;
            }


            // The first code tried is the platform's own key code for this game action.
            value = canvas.getKeyCode(action);

            // Initialise this place.
            boolean gotValue = false;

            while ((gotValue == false) && (currentCandidateIndex < candidateKeys.length))
            {
                // A key is free when getKeyAction() gives no action: it is not a direction, FIRE,
                // a numeric fallback or an F key stored in an earlier slot.
                freeKey = getKeyAction(value) == 0 ? 1 : 0;

                // The key is not used by another action.
                if (freeKey != 0)
                {
                    // The key must not be bound to a different game action.
                    associatedGameAction = canvas.getGameAction(value);
                    // A free key may still carry another GAME_x action on the canvas. Only this
                    // slot's own action, or no action, is accepted.
                    if ((associatedGameAction != action) && (associatedGameAction != 0))
                    {
                        // Try with a key from candidateKeys list instead
                        currentCandidateIndex++;
                        if (currentCandidateIndex < candidateKeys.length) value = candidateKeys[currentCandidateIndex];
                        continue;
                    }

                    // Get 'value' as new code for this keyF.
                    keyCodes[i] = value;
                    gotValue = true;
                    // The index stays on the accepted candidate, and the next F key's first
                    // increment moves past it.
                    continue;
                }

                // Else try the next candidate.
                currentCandidateIndex++;
                if (currentCandidateIndex < candidateKeys.length) value = candidateKeys[currentCandidateIndex];
            }
        }
        return;
    }
}
