package zallaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zallaria.Phone.*;

import org.junit.After;
import org.junit.Test;

/** Jobs 1 to 4 and 15: the ad-supported pass-code gate, as the MIDlet shows it before the game. */
public class GateTest {

    @After
    public void tearDown() {
        stop();
    }

    /**
     * Type 1 is the ad-supported notice and type 2 the advert notice.
     */
    private static int paneType() {
        return getInt(pane(), "type");
    }

    private static String paneName() {
        return pane().getClass().getSimpleName();
    }

    private static boolean gameRunning() {
        return (Boolean) call(instance("unnamed.ModeController"), "shouldAppBeRunning");
    }

    /** Waits on a notice until "Press 'fire'" shows (1 s), then presses fire. */
    private static void confirmNotice() {
        // The notice ignores fire until lastTime is more than 1000 ms past firstTime. pane() is
        // read each time because panes get replaced.
        waitFor("the 'Press fire' hint", new Condition() {
            public boolean holds() {
                return getInt(pane(), "lastTime") > getInt(pane(), "firstTime") + 1000L;
            }
        }, 5000);
        key(FIRE);
        // Two ticks let the next pane appear.
        ticks(2);
    }

    /** From the start to the pass-code menu, through the advert notice. */
    private static void toPassCodeMenu() {
        // On a fresh start, the ad-supported notice leads to the advert notice, which leads to the
        // menu.
        confirmNotice();
        confirmNotice();
    }

    @Test
    public void startShowsTheAdNoticeAndIgnoresFireForOneSecond() {
        start();
        ticks(2);
        assertEquals("MessageBoxPane", paneName());
        assertEquals(1, paneType());
        assertFalse(gameRunning());
        key(FIRE); // too early: an accidental hit is ignored
        assertEquals(1, paneType());
        Object hint = pane();
        confirmNotice();
        assertTrue(pane() != hint);
        assertTrue(errors().isEmpty());
    }

    @Test
    public void adStepMakesAnExecutionIdHandsTheUrlToThePhoneAndOpensTheMenu() {
        start();
        // There is no execution id until the advert step.
        assertEquals(-1, getInt(instance("unnamed.StorageState"), "appExecId"));
        confirmNotice();
        assertEquals(2, paneType());
        confirmNotice();
        int execId = getInt(instance("unnamed.StorageState"), "appExecId");
        assertTrue(execId >= 0 && execId <= 9999);
        String url = (String) call(instance("unnamed.ModeController"), "buildAdUrl");
        // The id is padded to four digits; for example, 42 gives "&aeid=0042".
        assertTrue(url, url.endsWith("&aeid=" + (execId < 1000 ? "0" : "") + (execId < 100 ? "0" : "") + (execId < 10 ? "0" : "") + execId));
        assertTrue(url, url.contains("app=GunFun2&dev=MicroEmulator&pub=none&iid="));
        assertEquals("MenuPane", paneName());
        assertEquals(0, getInt(pane(), "selection")); // a code was requested: "Yes" is preselected
        assertFalse((Boolean) get(midlet, "exitRequested")); // the headless phone did not ask to quit
    }

    @Test
    public void passCodeMenuMovesWithUpDownAndOpensEachEntry() {
        start();
        toPassCodeMenu();
        // Four DOWNs on this four-entry menu stop at index 3; the list does not wrap.
        key(DOWN, DOWN, DOWN, DOWN);
        assertEquals(3, getInt(pane(), "selection")); // stops at "Exit"
        key(UP, UP, UP, UP);
        assertEquals(0, getInt(pane(), "selection")); // stops at "Yes"
        key(DOWN, DOWN, FIRE); // Help: the ad-supported notice again
        ticks(1);
        assertEquals(1, paneType());
        confirmNotice(); // an execution id exists now: straight back to the menu
        assertEquals("MenuPane", paneName());
        key(DOWN, FIRE); // No: the advert notice
        ticks(1);
        assertEquals(2, paneType());
        confirmNotice();
        key(FIRE); // Yes: pass-code entry
        ticks(1);
        assertEquals("PassCodeBox", paneName());
    }

    @Test
    public void passCodeEntryRefusesAWrongCodeAndKeepsTheGameLocked() {
        // Of two different codes at most one is right for this installation; the test never works
        // out which: it enters one, and if that happened to be right it starts a new installation.
        String[] codes = {"47", "52"};
        // If the first code turns out right (state 4), the installation is restarted with the
        // second code. At most one can be right, so a second state 4 fails the assertion below.
        for (int attempt = 0; ; attempt++) {
            start();
            toPassCodeMenu();
            key(FIRE);
            ticks(1);
            Object box = pane();
            key('4', '*');
            assertEquals(0, getInt(box, "cursor")); // * deletes the digit
            key('#');
            ticks(1);
            assertEquals("MenuPane", paneName()); // deleting at the first digit goes back to the menu
            key(FIRE);
            ticks(1);
            box = pane();
            key(codes[attempt].charAt(0), codes[attempt].charAt(1));
            // The box starts verifying as soon as its second digit goes in.
            assertEquals(2, getInt(box, "state")); // Verifying...
            final Object verifying = box;
            waitFor("the verdict", new Condition() {
                public boolean holds() {
                    return getInt(verifying, "state") > 2;
                }
            }, 8000);
            if (getInt(box, "state") == 4 && attempt == 0) {
                stop();
                continue;
            }
            assertEquals(3, getInt(box, "state")); // Invalid pass code!
            // Any key after the refusal returns to the menu.
            key('7');
            ticks(1);
            assertEquals("MenuPane", paneName());
            assertFalse(gameRunning());
            // No game screen was ever created.
            assertEquals(null, get(midlet, "currentEntity"));
            return;
        }
    }

    @Test
    public void exitInThePassCodeMenuEndsTheMidlet() {
        start();
        toPassCodeMenu();
        // Exit is index 3.
        key(DOWN, DOWN, DOWN, FIRE);
        ticks(2);
        assertTrue(destroyed());
    }
}
