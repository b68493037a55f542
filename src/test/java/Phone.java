import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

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

    /** A key press that the game loop has taken, then its release. */
    static void press(int keyCode) throws Exception
    {
        canvas.keyPressed(keyCode);
        waitFor(() -> canvas.pendingAction == 0);
        canvas.keyReleased(keyCode);
    }

    static void tap(int x, int y)
    {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    static void tap(MenuButton button)
    {
        tap(button.x + button.width / 2, button.y + 10);
    }

    /** The colour the canvas paints at x, y, through its own paint. */
    static int pixel(int x, int y)
    {
        Image image = Image.createImage(640, 360);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** The colour of a placeholder image of the game's resources. */
    static int colourOf(String resource) throws Exception
    {
        int[] rgb = new int[1];
        Image.createImage(resource).getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static void frames(int count) throws Exception
    {
        int start = canvas.frameCounter;
        waitFor(() -> canvas.frameCounter > start + count);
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
