/*
 * Drives the packaged game end to end through Phone's helpers. Each test calls startGame, which
 * leaves the MIDlet at the main menu, then feeds key presses, waits on timer ticks or on a named
 * screen, and reads the game's fields back by reflection. The private helpers build on one
 * another: choose moves the menu selection, toGame uses it to get through the briefing into play,
 * and soundItem reads the menu text that the volume tests check. Phone keeps the running MIDlet in
 * one static field, so each test must end its game before the next one starts another.
 */
package zallaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zallaria.Phone.*;

import java.io.File;
import java.util.Vector;


import org.junit.After;
import org.junit.Test;

/** Jobs 5 to 14 and 16: the game behind the pass-code gate, which each test passes by its own call. */
public class GameTest {

    @After
    public void tearDown() {
        // JUnit runs this after every test, passed or failed, so a failed test cannot leave its
        // MIDlet in Phone's static field for the next test.
        stop();
    }

    private static String soundItem() {
        // Item 1 of the main menu's static texts is the sound entry, whose text shows the current
        // volume, such as "Sound: loud (< >)".
        return ((String[]) get("unnamed.PreMenu", "menuItems"))[1];
    }

    /** Selects the main menu item at index i (from the top) and fires it. */
    private static void choose(int i) {
        // The four UP presses come first so that the DOWN presses count from the top item;
        // choose(2), for instance, sends UP four times, then DOWN twice, then FIRE.
        key(UP, UP, UP, UP);
        for (int k = 0; k < i; k++) key(DOWN);
        key(FIRE);
    }

    private static void toGame() {
        // Item 0 starts a game. The helper waits for the briefing screen to set its message before
        // it presses FIRE, then waits for the play screen.
        choose(0);
        waitForScreen("PreStartScreen", 5000);
        waitFor("the level text", new Condition() {
            public boolean holds() {
                // entity() is read again on each poll, so the condition always looks at the screen
                // that is current at that moment.
                return (Boolean) get(entity(), "messageSet");
            }
        }, 5000);
        key(FIRE);
        waitForScreen("PreMain", 5000);
    }

    @Test
    public void loadingRunsTheSplashMeterToTheEndAndOpensTheMenu() {
        startGame();
        // startGame returns only once the menu screen is current, so loading has ended by here:
        // the meter stands at 100 and the loading flag is down.
        assertEquals(100, getInt("unnamed.SplashScreen", "progress"));
        assertFalse((Boolean) get(midlet, "loading"));
        assertTrue((Boolean) get("unnamed.PreMain", "initialised")); // the game's sprites loaded
        assertTrue(errors().toString(), errors().isEmpty());
        // Each tick is 66 ms of game time (see Phone.ticks), so 12 ticks give the fade about 0.8 s
        // before the backdrop's colour is read.
        ticks(12); // the menu fades in
        assertEquals(0x141e46, pixel(screen(), 2, 2)); // the menu's backdrop
    }

    @Test
    public void mainMenuSetsTheSoundVolumeKeepsItAndExits() {
        startGame();
        // A fresh start shows the loud volume.
        assertEquals("Sound: loud (< >)", soundItem());
        // DOWN moves to the sound item and LEFT lowers it one step, from loud to soft. The Storage
        // read that follows returns the stored step, 1; the 9 is only the default for a missing
        // value.
        key(DOWN, LEFT);
        assertEquals("Sound: soft (< >)", soundItem());
        assertEquals(1, call("unnamed.Storage", "readInt", "KGF.SoundVolume", 9));
        key(LEFT, LEFT);
        assertEquals("Sound: off (< >)", soundItem());
        // At "off" the player's volume is 0, and one RIGHT from there gives 50.
        assertEquals(0, getInt("unnamed.SoundPlayer", "volume"));
        key(RIGHT);
        assertEquals(50, getInt("unnamed.SoundPlayer", "volume"));
        // From the sound item, four DOWN presses reach Exit. destroyed() is then true, either
        // because the bridge has no current MIDlet or because exitRequested is set.
        key(DOWN, DOWN, DOWN, DOWN, FIRE); // Exit
        ticks(2);
        assertTrue(destroyed());
    }

    @Test
    public void briefingTypesTheLevelGoalSlidesTheMeterInAndFireStartsTheLevel() {
        startGame();
        choose(0);
        waitForScreen("PreStartScreen", 5000);
        Object briefing = entity();
        // The level reads 0 while the briefing is shown and 1 once FIRE has left it (see the end
        // of the test), so the briefing text belongs to level 1.
        assertEquals(0, getInt(instance("unnamed.GameState"), "level"));
        ticks(20);
        Object box = get(briefing, "messageBox");
        String text = (String) get(box, "text");
        assertTrue(text, text.contains("20%")); // level 1 needs 20% of hits
        ticks(50);
        float meterX = (Float) get(briefing, "posX");
        assertTrue("meter slid in: " + meterX, meterX > -100);
        key(FIRE);
        waitForScreen("PreMain", 5000);
        assertEquals(1, getInt(instance("unnamed.GameState"), "level"));
    }

    /** Plays level 1 as a player would: steers the cross onto aircraft and fires. */
    @Test(timeout = 240000)
    public void playingALevelBringsAircraftHitsAndScoreThenTheNextScreen() {
        startGame();
        toGame();
        // All of these are the running game's singletons, so the loop below sees their live state.
        Object game = instance("unnamed.GameState");
        Object flight = instance("unnamed.FlightModel");
        Object cross = instance("unnamed.IndicatorResources");
        int[] arrows = {LEFT, RIGHT, UP, DOWN};
        boolean[] held = new boolean[4];
        boolean explosions = false, smoke = false, debris = false;
        int shots = 0;
        // One pass per tick, for as long as the play screen lasts: pick an aircraft, steer the
        // cross toward it, and fire when it is close enough.
        while (entityName().equals("PreMain")) {
            Object target = null;
            float fx = (Float) get(flight, "x"), fy = (Float) get(flight, "y");
            float best = Float.MAX_VALUE;
            // Keeps the aircraft in state 1 that lies inside 0..299 by 0..199 and is nearest the
            // cross by |dx| + |dy|. toArray takes a copy of the Vector, so the loop works on a
            // fixed list even if the game changes the Vector meanwhile.
            for (Object ac : ((Vector<?>) get(instance("unnamed.EntityList"), "entities")).toArray()) {
                Object path = get(ac, "path");
                int ax = getInt(path, "posX"), ay = getInt(path, "posY");
                float d = Math.abs(ax - fx) + Math.abs(ay - fy);
                if (getInt(ac, "state") == 1 && ax >= 0 && ax < 300 && ay >= 0 && ay < 200 && d < best) {
                    best = d;
                    target = path;
                }
            }
            boolean[] want = new boolean[4];
            if (target != null && shots == 0) // an aircraft to hit: a shot is no dud
                assertTrue((Boolean) call(instance("unnamed.EntityList"), "isAnyActive", 0L));
            if (target != null) {
                // No arrow is wanted on an axis while the target is within 4 pixels across or 3
                // pixels down; for example, dx = -10 wants LEFT, and dx = 2 wants neither LEFT nor
                // RIGHT.
                float dx = getInt(target, "posX") - fx, dy = getInt(target, "posY") - fy;
                want[0] = dx < -4;
                want[1] = dx > 4;
                want[2] = dy < -3;
                want[3] = dy > 3;
                // FIRE is pressed only while crossIndex is 1 and the target is within 12 by 8
                // pixels. Each such press adds to shots, which the score check at the end uses.
                if (getInt(cross, "crossIndex") == 1 && Math.abs(dx) < 12 && Math.abs(dy) < 8) {
                    key(FIRE);
                    shots++;
                }
            }
            // The arrows are held across ticks rather than tapped. A key is pressed only when it
            // becomes wanted and released only when it stops being wanted, so held always matches
            // the phone's key state.
            for (int i = 0; i < 4; i++) {
                if (want[i] && !held[i]) press(arrows[i]);
                if (!want[i] && held[i]) release(arrows[i]);
                held[i] = want[i];
            }
            ticks(1);
            // These flags stay true once each effect list has been non-empty during any tick of
            // play.
            explosions |= !((Vector<?>) get(instance("unnamed.ParticleManager"), "particles")).isEmpty();
            smoke |= !((Vector<?>) get(instance("unnamed.ObjectManager"), "objects")).isEmpty();
            debris |= !((Vector<?>) get(instance("unnamed.EffectManager"), "effects")).isEmpty();
        }
        int hits = getInt(game, "hits");
        assertEquals(20, getInt(game, "shots")); // every aircraft of level 1's schedule came in
        assertTrue("hits " + hits, hits > 0);
        assertTrue(explosions && smoke && debris);
        assertTrue("score", 6 * hits - shots <= getInt(game, "score")); // bonus for each kill, minus a point a shot
        // hits * 100 / 20 is the share of level 1's 20 aircraft that were hit. At 20% or more (4
        // hits) the next briefing follows; below that the result screen does. For example, 3 hits
        // give 15, so the screen is GameScene.
        assertEquals(hits * 100 / 20 >= 20 ? "PreStartScreen" : "GameScene", entityName());
        assertTrue(errors().toString(), errors().isEmpty());
    }

    @Test
    public void pauseKeyStopsTheGameAndReturnKeyGoesToTheMenu() {
        startGame();
        // F1 is the key '1' (see Phone.F1).
        key(F1);
        assertFalse((Boolean) get(midlet, "paused")); // never in the menu
        toGame();
        key(F1);
        assertTrue((Boolean) get(midlet, "paused"));
        // While the game is paused, elapsedTime must not move across 10 ticks. Phone.ticks gives
        // up at its wall-clock deadline, so this wait still ends even when the game clock stands
        // still.
        int frozen = getInt(midlet, "elapsedTime");
        ticks(10);
        assertEquals(frozen, getInt(midlet, "elapsedTime"));
        assertEquals(0x140a64, pixel(screen(), 12, 88)); // the "Paused" banner
        key(F1);
        assertFalse((Boolean) get(midlet, "paused"));
        ticks(3);
        assertTrue(getInt(midlet, "elapsedTime") > frozen);
        // F1 pauses the game again, and F2 then leaves for the menu; after that the GameState no
        // longer counts as started.
        key(F1, F2);
        waitForScreen("PreMenu", 5000);
        assertFalse((Boolean) get(instance("unnamed.GameState"), "started"));
    }

    /** Level 1 ends with no hits: game over, and the result goes to the Hall of Fame with a listed score. */
    @Test(timeout = 240000)
    public void resultShowsTheScoreAndAListedScoreGoesToTheHallOfFame() {
        // No keys are pressed during play, so level 1 ends with no hits; the long waits and the
        // timeout cover the full length of the level.
        startGame();
        toGame();
        set(instance("unnamed.GameState"), "score", 321); // the score this game made
        waitForScreen("GameScene", 200000);
        Object result = entity();
        assertEquals(321, getInt(result, "score"));
        ticks(20);
        assertTrue((Boolean) get(result, "transitionSent")); // the sergeant's verdict is typing
        key(FIRE);
        waitForScreen("HallOfFameState", 5000);
        // 321 takes the first place in memory and is written under the Score0 key; the 100 that
        // held first place before moves to the second place.
        assertEquals(321, call(instance("unnamed.BestResults"), "get", 0));
        assertEquals(321, call("unnamed.Storage", "readInt", "GF2.BestRes.Score0", 0));
        assertEquals(100, call(instance("unnamed.BestResults"), "get", 1));
        assertTrue(errors().toString(), errors().isEmpty());
    }

    @Test
    public void hallOfFameShowsTheBestScoresAndClearsThemWithTheReturnKeyTwice() {
        startGame();
        // 90 falls between 100 and 80, so it takes the second place.
        call(instance("unnamed.BestResults"), "add", 90);
        choose(2);
        waitForScreen("HallOfFameState", 5000);
        ticks(10);
        Object hof = entity();
        Object best = instance("unnamed.BestResults");
        assertEquals(100, call(best, "get", 0));
        assertEquals(90, call(best, "get", 1));
        // F2 is pressed and released with one tick each, as key() does. The first press asks for
        // confirmation (phase 1); the second one clears the table (phase 2), after which the
        // second place reads 80 again, both in memory and in storage.
        press(F2);
        release(F2);
        assertEquals(1, getInt(hof, "phase")); // "Confirm with 3"
        press(F2);
        release(F2);
        assertEquals(2, getInt(hof, "phase"));
        assertEquals(80, call(best, "get", 1));
        assertEquals(80, call("unnamed.Storage", "readInt", "GF2.BestRes.Score1", 0));
        key(FIRE);
        waitForScreen("PreMenu", 5000);
    }

    @Test
    public void helpTypesItsPagesTheRightKeyHurriesItAndFireReturns() {
        startGame();
        choose(3);
        waitForScreen("HelpScreen", 5000);
        // The box is held in a final variable so that the anonymous Condition can read it.
        final Object box = get(entity(), "messageBox");
        waitFor("the end of the first page", new Condition() {
            public boolean holds() {
                return (Boolean) call(box, "isActive");
            }
        }, 20000);
        // Once the first page is complete, charIndex stays where it is for 5 ticks. Holding RIGHT
        // for 2 ticks lets the typing go on past that point.
        int typed = getInt(box, "charIndex");
        ticks(5);
        assertEquals(typed, getInt(box, "charIndex")); // waits for the right key
        press(RIGHT);
        ticks(2);
        release(RIGHT);
        ticks(10);
        assertTrue(getInt(box, "charIndex") > typed);
        assertTrue(((String) get(box, "text")).contains("pause the game pressing 1"));
        key(FIRE);
        waitForScreen("PreMenu", 5000);
    }

    @Test
    public void soundEffectsPlayAtTheMenusVolume() {
        startGame();
        assertEquals("audio/x-wav", get("unnamed.SoundPlayer", "contentType"));
        key(DOWN, LEFT); // soft: the telegraph sound plays
        waitFor("the telegraph sound", new Condition() {
            public boolean holds() {
                return get("unnamed.SoundPlayer", "player") != null;
            }
        }, 3000);
        // The identity of the player object marks a sound: the same reference later means nothing
        // new has played, and a different reference means a new sound.
        final Object played = get("unnamed.SoundPlayer", "player");
        key(LEFT); // off: nothing plays
        choose(2);
        waitForScreen("HallOfFameState", 5000);
        ticks(10); // past the screen's "in" sound
        assertTrue(played == get("unnamed.SoundPlayer", "player"));
        key(FIRE);
        waitForScreen("PreMenu", 5000);
        key(DOWN, RIGHT); // soft again: it plays
        waitFor("a new sound", new Condition() {
            public boolean holds() {
                return get("unnamed.SoundPlayer", "player") != played;
            }
        }, 3000);
    }

    @Test
    public void debugConsoleOpensWithItsKeySequenceScrollsAndCloses() {
        startGame();
        // Digit characters are passed through as raw key codes, because code() returns any value
        // above Canvas.GAME_D unchanged. This sequence opens the debug console.
        key('1', '1', '2', '2', '3', '3', '5');
        assertTrue((Boolean) get(midlet, "loggerActive"));
        key('8');
        assertEquals(1, getInt("unnamed.DebugLog", "selectedIndex"));
        // '2' then '5' turn detailMode on; '5' then '0' close the console.
        key('2', '5');
        assertTrue((Boolean) get("unnamed.DebugLog", "detailMode"));
        key('5', '0');
        assertFalse((Boolean) get(midlet, "loggerActive"));
        call("unnamed.DebugLog", "log", 0, "an error"); // any error opens it too
        assertTrue((Boolean) get(midlet, "loggerActive"));
    }

    @Test
    public void scoresVolumeAndInstallationIdsSurviveARestart() {
        // The file record store under the home directory is removed so that the first run starts
        // from the defaults. Both runs pass "--rms file", so the volume, the scores and the ids
        // are kept on disk across stop().
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        startGame("--rms", "file");
        key(DOWN, LEFT);
        call(instance("unnamed.BestResults"), "add", 95);
        // The generated id of the first run must come back unchanged after the restart.
        int id1 = getInt(instance("unnamed.StorageState"), "generatedId1");
        stop();
        startGame("--rms", "file");
        assertEquals("Sound: soft (< >)", soundItem());
        assertEquals(95, call(instance("unnamed.BestResults"), "get", 1));
        assertEquals(id1, getInt(instance("unnamed.StorageState"), "generatedId1"));
    }

    /**
     * The children are deleted first because File.delete refuses a directory that is not empty.
     * listFiles returns null for a plain file, which ends the recursion. The result of delete is
     * not checked, so anything left behind goes unnoticed.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }
}
