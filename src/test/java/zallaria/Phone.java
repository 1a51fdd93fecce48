package zallaria;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the packaged GunFun2 JAD in MicroEmulator's headless host, as a
 * phone starts it, feeds key presses through the display and reads the game back.
 * The game's classes live in MicroEmulator's MIDlet class loader, so they are reached
 * by name.
 */
final class Phone {
    /**
     * These are game actions, not key codes; code() turns them into the phone's codes.
     */
    static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;
    /** F1 (pause) and F2 (clear/return) as KeyActions picks them on MicroEmulator's default device. */
    static final int F1 = '1', F2 = '3';

    static Object midlet;

    private Phone() {
    }

    /** Starts the game; extra MicroEmulator arguments (such as "--rms", "file") come first. */
    static Object start(String... extra) {
        List<String> args = new ArrayList<String>();
        for (String a : extra) args.add(a);
        // The JAD path can be set by system property; otherwise the packaged build is used.
        args.add(System.getProperty("gunfun2.jad", "target/GunFun2.jad"));
        Headless.main(args.toArray(new String[0]));
        midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !midlet.getClass().getName().equals("zallaria.main.GunFun2"))
            throw new AssertionError("MicroEmulator did not start GunFun2: " + midlet);
        return midlet;
    }

    /** Ends the MIDlet as the phone does when it is closed. */
    static void stop() {
        // Skipped when the MIDlet has already gone, so tearDown after an Exit test does not
        // destroy it twice.
        if (midlet != null && !destroyed()) call(midlet, "destroyApp", Boolean.TRUE);
        midlet = null;
    }

    static boolean destroyed() {
        // The MIDlet counts as gone when the emulator now holds another one or the game asked to
        // exit.
        return MIDletBridge.getCurrentMIDlet() != midlet || (Boolean) get(midlet, "exitRequested");
    }

    /** Starts the game and passes the pass-code gate by the test's own call, then waits for the main menu. */
    static Object startGame(String... extra) {
        start(extra);
        // Leaves the gate directly, so these tests need no pass code.
        call(instance("unnamed.ModeController"), "exit");
        waitForScreen("PreMenu", 15000);
        return midlet;
    }

    static Class<?> cls(String name) {
        try {
            // The game's classes must come from the MIDlet's loader; the test class loader does
            // not hold them.
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Object instance(String className) {
        return call(className, "getInstance");
    }

    /** The game's current screen (GunFun2.currentEntity); waits through a switch. */
    static Object entity() {
        // Allows about 1 s (100 polls of 10 ms) for the null seen while one screen replaces
        // another.
        for (int i = 0; i < 100; i++) {
            Object e = get(midlet, "currentEntity");
            if (e != null) return e;
            sleep(10);
        }
        throw new AssertionError("no current screen");
    }

    static String entityName() {
        return entity().getClass().getSimpleName();
    }

    /** The pass-code gate's current pane. */
    static Object pane() {
        return get(instance("unnamed.ModeController"), "currentPane");
    }

    /** Calls a method by name and argument count on an object, or statically on a class named by a String. */
    static Object call(Object on, String method, Object... args) {
        // A String is always read as a class name, so this helper can never call a method on a
        // String object.
        Class<?> c = on instanceof String ? cls((String) on) : on.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matches by name and argument count only, so the first declared overload with
                // that count wins.
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(on instanceof String ? null : on, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // The game's own exception is passed on as the cause; RulesTest checks its
                        // message.
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + method);
    }

    private static Field field(Object on, String name) {
        Class<?> c = on instanceof String ? cls((String) on) : on.getClass();
        // Walks up the superclasses, so the nearest declaration of the name wins.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Reads a field of an object, or a static field of a class named by a String. */
    static Object get(Object on, String name) {
        try {
            return field(on, name).get(on instanceof String ? null : on);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object on, String name, Object value) {
        try {
            field(on, name).set(on instanceof String ? null : on, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int getInt(Object on, String name) {
        // Going through Number accepts int, long, byte, short and float fields alike.
        return ((Number) get(on, name)).intValue();
    }

    /** The phone's key code of a game action (UP, DOWN, LEFT, RIGHT, FIRE), or a key code as it is. */
    static int code(int key) {
        // Game actions run up to Canvas.GAME_D (12). Anything above it, such as '1' (49), is
        // already a key code, so a raw code of 12 or less cannot be sent.
        if (key > Canvas.GAME_D) return key;
        return ((Canvas) get(midlet, "frameCanvas")).getKeyCode(key);
    }

    static void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code(key));
        // Each press and release waits a tick so the game's frame sees it.
        ticks(1);
    }

    static void release(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code(key));
        ticks(1);
    }

    /** Presses and releases a key, a tick each, as a finger does. */
    static void key(int... keys) {
        for (int k : keys) {
            press(k);
            release(k);
        }
    }

    /** Waits for n timer ticks of the frame (66 ms of game time each). */
    static void ticks(int n) {
        // Counts game time rather than wall time. For example, n = 10 waits for 660 ms of
        // elapsedMs, allowing up to 4 s of wall time.
        int target = getInt(midlet, "elapsedMs") + 66 * n;
        long deadline = System.currentTimeMillis() + 2000L + 200L * n;
        while (getInt(midlet, "elapsedMs") < target) {
            // Returns quietly on timeout or after the MIDlet ends; the caller's next assertion
            // reports any problem.
            if (System.currentTimeMillis() > deadline || destroyed()) return;
            sleep(5);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition c, long ms) {
        long deadline = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            sleep(20);
        }
    }

    static void waitForScreen(final String simpleName, long ms) {
        waitFor(simpleName, new Condition() {
            public boolean holds() {
                // Reads the field directly, because a null during a switch must count as "not
                // yet", not as a failure.
                Object e = get(midlet, "currentEntity");
                return e != null && e.getClass().getSimpleName().equals(simpleName);
            }
        }, ms);
    }

    /** The texts of the error-level entries in the game's debug log. */
    static List<String> errors() {
        List<String> out = new ArrayList<String>();
        Vector<?> entries = (Vector<?>) get("unnamed.DebugLog", "entries");
        for (Object e : entries.toArray()) {
            // Level 0 entries are the errors.
            if (getInt(e, "level") == 0) out.add((String) get(e, "text"));
        }
        return out;
    }

    /** Paints the frame as the phone's display does and returns the picture. */
    static Image screen() {
        // 176 by 220 matches the canvas size that Configuration reports.
        Image img = Image.createImage(176, 220);
        call(midlet, "paint", img.getGraphics());
        return img;
    }

    /** The colour of a pixel, 0xRRGGBB, in the drawable area (which starts 22 pixels down). */
    static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        // The offset skips the 22 rows above the drawable area.
        img.getRGB(rgb, 0, 1, x, y + 22, 1, 1);
        // The mask drops the alpha byte.
        return rgb[0] & 0xffffff;
    }
}
