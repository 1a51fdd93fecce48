/*
 * Checks single game classes by calling them directly rather than through key presses. The game is
 * started once for the whole class, and each test builds or fetches instances by reflection, calls
 * their methods with chosen inputs and checks the results. newInstance picks a constructor by its
 * argument count, levelWithAllAircraftIn builds a level with its whole schedule spawned, and
 * levelEnds resolves that schedule to drive the level-over and game-over rules. Singletons such as
 * BestResults and Storage belong to the running game, so whatever a test writes to them stays for
 * the tests that follow.
 */
package zallaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static zallaria.Phone.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules and error paths the jobs rest on, run on the game's own classes inside MicroEmulator. */
public class RulesTest {

    @BeforeClass
    public static void startTheGame() {
        // cls() loads classes through the MIDlet's class loader, so a running MIDlet must exist
        // before any test; one start serves all of them.
        startGame();
    }

    @AfterClass
    public static void stopTheGame() {
        stop();
    }

    private static Object newInstance(String className, Object... args) {
        // The first constructor in the reflection list whose parameter count matches is used, and
        // the argument types are not compared. A wrong match shows up as an AssertionError that
        // wraps the reflection error.
        for (Constructor<?> c : cls(className).getDeclaredConstructors()) {
            if (c.getParameterTypes().length == args.length) {
                try {
                    c.setAccessible(true);
                    return c.newInstance(args);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no constructor");
    }

    /** A started game at the given level (1..5), with that level's whole schedule come in. */
    private static Object levelWithAllAircraftIn(int level) {
        // The level field counts from 0, so level n is stored as n - 1 before startLevel begins it
        // at time 0.
        Object game = newInstance("unnamed.GameState");
        call(game, "init");
        set(game, "level", level - 1);
        call(game, "startLevel", 0L);
        while (call(game, "getObject", 1000000000) != null) call(game, "spawn");
        return game;
    }

    /** Resolves every aircraft, the first n as hits, and runs the level's clock past its end. */
    private static boolean levelEnds(Object game, int hits) {
        int shots = getInt(game, "shots");
        // resolveObject(true) marks a hit; the first hits aircraft are hits and the rest are
        // misses.
        for (int i = 0; i < shots; i++) call(game, "resolveObject", i < hits);
        assertFalse((Boolean) call(game, "isLevelOver", 5000)); // 3 s grace once the sky is empty
        return (Boolean) call(game, "isLevelOver", 8001);
    }

    @Test
    public void gameStateEndsALevelAndTheGameAgainstTheRequiredHits() {
        // Level 1 needs 20% of 20 aircraft: 4 hits give 4 * 100 / 20 = 20 and pass, while 3 hits
        // give 15 and end the game.
        Object game = levelWithAllAircraftIn(1); // 20 aircraft, 20% required
        assertFalse((Boolean) call(game, "isLevelOver", 100));
        assertTrue(levelEnds(game, 4));
        assertFalse((Boolean) call(game, "isGameOver"));

        game = levelWithAllAircraftIn(1);
        assertTrue(levelEnds(game, 3));
        assertTrue((Boolean) call(game, "isGameOver"));

        game = levelWithAllAircraftIn(5); // the last level ends the game whatever the hits
        assertEquals(90, getInt(game, "shots"));
        assertTrue(levelEnds(game, 90));
        assertTrue((Boolean) call(game, "isGameOver"));

        game = levelWithAllAircraftIn(1);
        call(game, "resolveObject", true);
        // Only one of the 20 aircraft has been resolved, so no time is late enough to end the
        // level.
        assertFalse((Boolean) call(game, "isLevelOver", 100000)); // aircraft still flying
    }

    @Test
    public void gameStateScoresABonusThatGrowsWithTheKillsOfOneShot() {
        Object game = newInstance("unnamed.GameState");
        // Worked values: no kill adds nothing, one kill adds 6, and three kills from one shot add
        // 46 (written as 16 + 30 above). decrementScore then takes one point, so 52 becomes 51.
        call(game, "addBonus", 0);
        assertEquals(0, getInt(game, "score"));
        call(game, "addBonus", 1);
        assertEquals(6, getInt(game, "score"));
        call(game, "addBonus", 3);
        assertEquals(6 + 16 + 30, getInt(game, "score"));
        call(game, "decrementScore");
        assertEquals(51, getInt(game, "score"));
    }

    private static int[] best() {
        Object b = instance("unnamed.BestResults");
        return new int[] {(Integer) call(b, "get", 0), (Integer) call(b, "get", 1), (Integer) call(b, "get", 2)};
    }

    @Test
    public void bestResultsKeepsThreeScoresInOrderAndResetsToTheDefaults() {
        Object b = instance("unnamed.BestResults");
        // The table is reset first because the singleton may hold scores left by earlier calls in
        // the same run.
        call(b, "resetToDefaults");
        assertEquals("[100, 80, 60]", java.util.Arrays.toString(best()));
        assertTrue((Boolean) call(b, "add", 90));
        assertEquals("[100, 90, 80]", java.util.Arrays.toString(best()));
        assertTrue((Boolean) call(b, "add", 120));
        assertEquals("[120, 100, 90]", java.util.Arrays.toString(best()));
        // A score equal to the lowest entry is refused.
        assertFalse((Boolean) call(b, "add", 90)); // not above the lowest
        assertEquals("[120, 100, 90]", java.util.Arrays.toString(best()));
        // load reads the table back from storage, which shows that add has already stored it.
        call(b, "load");
        assertEquals("[120, 100, 90]", java.util.Arrays.toString(best())); // as stored
        // resetToDefaults stores the defaults as well, because a load that follows it gives 100,
        // 80, 60.
        call(b, "resetToDefaults");
        call(b, "load");
        assertEquals("[100, 80, 60]", java.util.Arrays.toString(best()));
    }

    @Test
    public void storageRoundTripsIntsAndGivesTheDefaultForAMissingValue() {
        call("unnamed.Storage", "writeInt", "T.negative", -123456789);
        assertEquals(-123456789, call("unnamed.Storage", "readInt", "T.negative", 0));
        // Writing the same key again overwrites the old value.
        call("unnamed.Storage", "writeInt", "T.negative", Integer.MAX_VALUE);
        assertEquals(Integer.MAX_VALUE, call("unnamed.Storage", "readInt", "T.negative", 0));
        // Reading a missing key returns the default and also stores it, so the second read, with 8
        // as its default, still gives 7.
        assertEquals(7, call("unnamed.Storage", "readInt", "T.missing", 7));
        assertEquals(7, call("unnamed.Storage", "readInt", "T.missing", 8)); // the default was stored
    }

    private static Object parse(String text) {
        Object props = newInstance("unnamed.ResourceProperties");
        // getBytes uses the platform's charset; the test texts are plain ASCII.
        call(props, "parseStream", new ByteArrayInputStream(text.getBytes()));
        return props;
    }

    @Test
    public void resourcePropertiesParsesKeyValueLinesAndRefusesALineWithNoOperator() {
        // The lines cover these cases: plain "a=1"; " b : two words \r", where ':' is the operator
        // and the blanks and the CR around key and value are trimmed; a '#' comment; a '!' line
        // that gives no "! d" key; an empty line; and "e=x=y", which is split at the first '='
        // only.
        Object p = parse("a=1\n  b : two words \r\n# c=3\n! d=4\n\ne=x=y");
        assertEquals("1", call(p, "getProperty", "a"));
        assertEquals("two words", call(p, "getProperty", "b"));
        assertNull(call(p, "getProperty", "c"));
        assertNull(call(p, "getProperty", "! d"));
        assertEquals("x=y", call(p, "getProperty", "e"));
        // Both a line with no operator and a line with an empty key must fail. call() wraps the
        // method's own exception in a RuntimeException, so its message is read from getCause().
        for (String bad : new String[] {"a=1\nnovalue\n", "=x\n"}) {
            try {
                parse(bad);
                fail(bad);
            } catch (RuntimeException e) {
                assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("Invalid syntax"));
            }
        }
    }

    @Test
    public void configurationParsesFlagsAndNumbersAndLogsWhatItCannotRead() {
        // These sizes match the 176 by 220 image that Phone.screen paints into.
        assertEquals(176, call("unnamed.Configuration", "getDrawableAreaWidth"));
        assertEquals(220, call("unnamed.Configuration", "getCanvasHeight"));
        assertFalse((Boolean) call("unnamed.Configuration", "isReleaseBuild"));
        assertEquals(true, call("unnamed.Configuration", "parseBoolean", "YES"));
        assertEquals(false, call("unnamed.Configuration", "parseBoolean", "false"));
        assertEquals(true, call("unnamed.Configuration", "parseFlag", "true"));
        assertEquals(false, call("unnamed.Configuration", "parseFlag", (Object) null));
        assertEquals(-543, call("unnamed.Configuration", "parseInt", "-543"));
        // Each of the three unreadable inputs adds one error-level entry to the log.
        int logged = errors().size();
        assertEquals(false, call("unnamed.Configuration", "parseBoolean", "maybe"));
        assertEquals(0, call("unnamed.Configuration", "parseInt", "12px"));
        assertEquals(0, call("unnamed.Configuration", "parseInt", (Object) null));
        assertEquals(logged + 3, errors().size());
        // Logged errors open the debug console (see GameTest's console test), so it is closed
        // again here.
        call(midlet, "deactivateLogger");
    }

    @Test
    public void keyActionsMapsTheKeypadToActions() {
        // Each pair is a key code and the action it gives. A game action and its keypad digit give
        // the same action; '1', '3', '7' and '9' give 9 to 12; '0' and '*' give 0.
        int[][] expected = {{code(UP), 1}, {code(DOWN), 6}, {code(LEFT), 2}, {code(RIGHT), 5}, {code(FIRE), 8},
            {'2', 1}, {'8', 6}, {'4', 2}, {'6', 5}, {'5', 8}, {'1', 9}, {'3', 10}, {'7', 11}, {'9', 12}, {'0', 0}, {'*', 0}};
        for (int[] e : expected) assertEquals("key " + e[0], e[1], call("unnamed.KeyActions", "getKeyAction", e[0]));
        // The reverse lookup gives a digit key its digit as a name and FIRE the word itself.
        // Actions 9 and 10 fall on '1' and '3', the same keys as Phone's F1 and F2.
        assertEquals("1", call("unnamed.KeyActions", "getKeyNameOfAction", 9));
        assertEquals("3", call("unnamed.KeyActions", "getKeyNameOfAction", 10));
        assertEquals("FIRE", call("unnamed.KeyActions", "getKeyNameOfAction", 8));
    }

    private static Object paginate(Object font, int w, int h, String text) {
        // The argument order is width, height, font, text.
        return call("unnamed.TextPaginator", "paginate", w, h, font, text);
    }

    @Test
    public void textPaginatorBreaksLinesAndSplitsAWordTooWideForTheBox() {
        Object font = call("unnamed.KumFont", "create", 0, 0, 8);
        int lineHeight = (Integer) call(font, "getHeight");
        // The box is 60 pixels wide and four lines high.
        Object page = paginate(font, 60, lineHeight * 4, "ab cd Supercalifragilistic");
        Vector<?> lines = (Vector<?>) get(page, "lines");
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            // Every line is narrower than the box. With the spaces removed, the joined lines equal
            // the text, so no character is lost when the long word is split.
            assertTrue((Integer) call(font, "stringWidth", lines.elementAt(i)) < 60);
            joined.append(lines.elementAt(i)).append(' ');
        }
        assertTrue(lines.size() > 2); // the long word goes on over lines of its own
        assertEquals("abcdSupercalifragilistic", joined.toString().replace(" ", ""));
        // percent is the share of the box's height in use: lines * 100 / 4, so 3 lines give 75.
        assertEquals(lines.size() * 100 / 4, getInt(page, "percent"));
        // null comes back when not even one line fits the height, and also for empty text.
        assertNull(paginate(font, 60, lineHeight - 1, "ab")); // not one line fits
        assertNull(paginate(font, 60, lineHeight, ""));
    }

    @Test
    public void passCodeBoxEditsDigitsBacksUpAndTakesTheWholeCode() {
        // The argument is the number of digits. After '4' and '2' the cursor is at 2, and '#'
        // moves it back to 1 and clears that digit; '0' and '7' then complete 4, 0, 7, which gives
        // 407 and state 1.
        Object box = newInstance("unnamed.PassCodeBox", 3);
        call(box, "onKeyPressed", (int) '4', 0);
        call(box, "onKeyPressed", (int) '2', 0);
        call(box, "onKeyPressed", (int) '#', 0);
        assertEquals(1, getInt(box, "cursor"));
        assertEquals("", ((String[]) get(box, "digits"))[1]);
        call(box, "onKeyPressed", (int) '0', 0);
        call(box, "onKeyPressed", (int) '7', 0);
        assertEquals(1, getInt(box, "state")); // entered
        assertEquals(407, getInt(box, "passCode"));
        call(box, "onKeyPressed", (int) '*', 0); // ignored while it verifies
        assertEquals(3, getInt(box, "cursor"));

        box = newInstance("unnamed.PassCodeBox", 2);
        // '*' at the first digit makes the ModeController queue a MenuPane as its pending pane.
        call(box, "onKeyPressed", (int) '*', 0); // backspace at the first digit: back to the menu
        assertEquals("MenuPane", get(instance("unnamed.ModeController"), "pendingPane").getClass().getSimpleName());
    }
}
