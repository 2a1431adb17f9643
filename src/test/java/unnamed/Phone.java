package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs unnamed.Joymaster as `mvn exec:java` does, in MicroEmulator's 240x320 J2SE device, but on
 * Headless's window-less display. Each start gets the emulator's own MIDlet class loader, so the
 * game's statics start fresh as on a phone; they are read by name.
 */
final class Phone {
    interface Check {
        boolean ok() throws Exception;
    }

    final Common emulator;
    final MIDlet midlet;
    final ClassLoader game;

    /** An emulator, not yet running the MIDlet, over the given record store and JAD lines. */
    static Common emulator(RecordStoreManager store, String... jad) throws Exception {
        Common c = (Common) get(new Headless(), "emulator");
        File f = File.createTempFile("phone", ".jad");
        f.deleteOnExit();
        try (FileWriter w = new FileWriter(f)) {
            w.write(String.join("\n", jad) + "\n");
        }
        // Command-line arguments: a resizable 240x320 device, the JAD written above, then the
        // MIDlet class.
        c.initParams(new ArrayList<>(Arrays.asList("--quiet", "--resizableDevice", "240", "320", "--propertiesjad", f.getPath(), "unnamed.Joymaster")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // Set before the MIDlet starts, so the MIDlet's record stores come from store.
        c.setRecordStoreManager(store);
        // initMIDlet reads the JAD only when it starts the MIDlet; bare() needs it before
        Method jadFile = Common.class.getDeclaredMethod("loadJadProperties", String.class);
        jadFile.setAccessible(true);
        // loadJadProperties is static, hence the null receiver. It takes the file as a URI string.
        field(Common.class, "jad").set(c, jadFile.invoke(null, f.toURI().toString()));
        return c;
    }

    /**
     * For calling the game's classes directly: an emulator as above, and the MIDlet constructed as
     * the emulator does before startApp, in the test's class loader, but not started.
     */
    static void bare(RecordStoreManager store, String... jad) throws Exception {
        emulator(store, jad);
        // The context goes on this thread before the Joymaster is built. These game classes are
        // the test's own, so their statics carry over between bare() calls in one JVM.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDletBridge.setCurrentMIDlet(new Joymaster());
    }

    Phone(String... jad) throws Exception {
        this(new MemoryRecordStoreManager(), jad);
    }

    Phone(RecordStoreManager store, String... jad) throws Exception {
        emulator = emulator(store, jad);
        // Starts the MIDlet in the emulator's own class loader. game keeps that loader for every
        // later get and set.
        emulator.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        game = midlet.getClass().getClassLoader();
    }

    /** A static field of the game's class cls ("GameScreen2", "au.Authorize"). */
    Object get(String cls, String name) throws Exception {
        // A name with no dot is taken to be in package unnamed. Initializing the class runs its
        // static initializer in the game's loader, not in the test's.
        return field(Class.forName(cls.contains(".") ? cls : "unnamed." + cls, true, game), name).get(null);
    }

    void set(String cls, String name, Object value) throws Exception {
        // Unlike get, this always prefixes "unnamed.", so it reaches only classes of that package.
        field(Class.forName("unnamed." + cls, true, game), name).set(null, value);
    }

    static Object get(Object o, String name) throws Exception {
        return field(o.getClass(), name).get(o);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        try {
            // Walks up the superclasses. When no class in the chain declares the field, the
            // exception from the top of the chain is thrown.
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            if (c.getSuperclass() == null) {
                throw e;
            }
            return field(c.getSuperclass(), name);
        }
    }

    /** The screen the logic thread runs now. */
    Object screen() throws Exception {
        return get("BaseCanvas", "instance");
    }

    String screenName() throws Exception {
        Object s = screen();
        // null while no screen is set.
        return s == null ? null : s.getClass().getSimpleName();
    }

    /** Waits for a screen (class name), then presses and releases the key of a game action. */
    void key(String screen, int action) throws Exception {
        press(screen, ((Canvas) get("BaseCanvas", "displayable")).getKeyCode(action));
    }

    /** The same with a raw key code (-6 and -7: the soft keys), then waits until it is taken. */
    void press(String screen, int code) throws Exception {
        until(screen, () -> screen.equals(screenName()));
        Canvas c = (Canvas) get("BaseCanvas", "displayable");
        // method handles: reflection's generated accessors (from the 16th call on) fail in the MIDlet's class loader
        try {
            for (String event : new String[] {"keyPressed", "keyReleased"}) {
                MethodHandles.publicLookup().findVirtual(c.getClass(), event, MethodType.methodType(void.class, int.class)).invoke(c, code);
            }
        } catch (Throwable e) {
            throw new Exception(e);
        }
        // The next press starts only after the logic thread has cleared all four of these fields.
        until("key taken", () -> (int) get("BaseCanvas", "pendingKey") == 0 && (int) get("BaseCanvas", "pendingAction") == 0
                && (int) get("BaseCanvas", "lastKey") == 0 && (int) get("BaseCanvas", "gameAction") == 0);
    }

    static void until(String what, Check check) throws Exception {
        // Polls every 20 ms for up to 20 s. The check runs before the deadline test, so a check
        // that passes late still succeeds. An exception thrown by the check ends the wait at once.
        for (long end = System.currentTimeMillis() + 20000; !check.ok(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    /**
     * Destroys the MIDlet as the emulator does. The logic thread ends at its next delay(); until
     * then it could touch the next test's emulator, so holding its key lock parks it there.
     */
    void stop() throws Exception {
        // true makes the destroy unconditional: the MIDlet cannot refuse it.
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        Object lock = get("BaseCanvas", "keyLock");
        // The next Phone gets fresh statics and so a different lock; this thread holds back only
        // the old logic thread. It is a daemon, so it never keeps the JVM from exiting.
        Thread park = new Thread(() -> {
            synchronized (lock) {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                }
            }
        });
        park.setDaemon(true);
        park.start();
    }
}
