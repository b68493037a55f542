import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet once per JVM in MicroEmulator's headless mode, reads and
 * sets the game's own fields, and polls with generous timeouts.
 */
final class Phone
{
    static StickyTrickMidlet midlet;
    static StickyTrickCanvas canvas;

    /** Starts the game on the first call and waits for the main menu. */
    static synchronized StickyTrickCanvas start() throws Exception
    {
        if(canvas == null)
        {
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "640", "360", "StickyTrickMidlet"});
            waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof StickyTrickMidlet);
            midlet = (StickyTrickMidlet)MIDletBridge.getCurrentMIDlet();
            waitFor(() -> midlet.display.getCurrent() instanceof StickyTrickCanvas);
            canvas = (StickyTrickCanvas)midlet.display.getCurrent();
        }
        waitFor(() -> canvas.state == 0 && canvas.controller.state == 1);
        return canvas;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        while(!condition.call())
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    static Object get(Object target, String name) throws Exception
    {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception
    {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
