import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Test helper: starts the real MIDlet once per JVM in MicroEmulator's headless mode, reads and
 * sets the game's own fields, and polls with generous timeouts.
 */
final class Phone
{
    static StickyTrickMidlet midlet;
    static StickyTrickCanvas canvas;
    /**
     * A Vector, because the game may call vibrate on its own thread while a test reads the list.
     */
    static final Vector<Object> vibrations = new Vector<Object>();

    /** Starts the game on the first call and waits for the main menu. */
    static synchronized StickyTrickCanvas start() throws Exception
    {
        if(canvas == null)
        {
            // Runs at 640 by 360 with the system class loader, so the casts below see the game's
            // own classes.
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "640", "360", "StickyTrickMidlet"});
            waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof StickyTrickMidlet);
            midlet = (StickyTrickMidlet)MIDletBridge.getCurrentMIDlet();
            waitFor(() -> midlet.display.getCurrent() instanceof StickyTrickCanvas);
            canvas = (StickyTrickCanvas)midlet.display.getCurrent();
        }
        // Every call waits for the canvas menu state 0 with the main menu, state 1, showing.
        waitFor(() -> canvas.state == 0 && canvas.controller.state == 1);
        return canvas;
    }

    /**
     * From the main menu, Play (or from the target screen): once the target screen is drawn (its
     * clock shows the time left), 5 starts play, with nothing in reach.
     */
    static void play() throws Exception
    {
        if(canvas.state == 0)
            tap(canvas.controller.playButton);
        // The target screen is ready once its clock matches timeLeft, for example 40 shown as 0
        // minutes 40 seconds.
        waitFor(() -> canvas.state == 5 && field("minutes") * 60 + field("seconds") == field("timeLeft"));
        press(Canvas.KEY_NUM5);
        waitFor(() -> canvas.state == 1);
        // A long clock keeps play from ending during a test.
        paused(() -> set(canvas, "timeLeft", 999));
    }

    /**
     * Stops the game loop, parks every insect and rad ball out of reach, makes the given changes,
     * then lets the game's own loop run again.
     */
    static void paused(Setup changes) throws Exception
    {
        Thread loop = canvas.gameThread;
        // Clearing gameThread ends the loop, and join makes sure no frame runs while fields are
        // changed.
        canvas.gameThread = null;
        loop.join(30000);
        if(loop.isAlive())
            throw new AssertionError("the game loop did not stop");
        for(String group : new String[] {"insectGroup0", "insectGroup1", "insectGroup2", "insectGroup3", "radBallGroup"})
            for(Insect insect : group(group))
            {
                // 100000 is far beyond the 640 by 360 screen, so nothing is caught or hits the
                // chameleon unless a test places it.
                insect.x = 100000;
                insect.y = 100000;
                insect.movingRight = false;
            }
        changes.run();
        canvas.startThread();
    }

    /** Puts the first insect of a group just left of the tongue, flying right into it. */
    static void flyInReach(String name) throws Exception
    {
        // Read before pausing, since the setup lambda captures it.
        int x = field("chameleonX");
        paused(() -> {
            Insect fly = group(name)[0];
            // 30 pixels left at height 100 and moving right, so it flies into the tongue's path.
            fly.x = x - 30; fly.y = 100; fly.movingRight = true;
        });
    }

    interface Setup
    {
        void run() throws Exception;
    }

    static int field(String name) throws Exception
    {
        return (Integer)get(canvas, name);
    }

    static Insect[] group(String name) throws Exception
    {
        return (Insect[])get(canvas, name);
    }

    /** Records what the game asks of the phone's vibrator. */
    static void recordVibrations()
    {
        Device device = DeviceFactory.getDevice();
        // Every call still reaches the real device; only the argument of vibrate is recorded.
        DeviceFactory.setDevice((Device)Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class}, (proxy, method, args) -> {
            if(method.getName().equals("vibrate"))
                vibrations.add(args[0]);
            return method.invoke(device, args);
        }));
    }

    /** A key press that the game loop has taken, then its release. */
    static void press(int keyCode) throws Exception
    {
        canvas.keyPressed(keyCode);
        // pendingAction 0 means the game loop has taken the press; releasing sooner could lose it.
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
        // Centred horizontally, 10 pixels below the button's top edge.
        tap(button.x + button.width / 2, button.y + 10);
    }

    /** The colour the canvas paints at x, y, through its own paint. */
    static int pixel(int x, int y)
    {
        // Paints into an off-screen image of the design size, so the result does not depend on
        // what the display shows.
        Image image = Image.createImage(640, 360);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off, so colours compare as RGB only.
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
        // Strictly greater, so at least count plus one frames have run.
        waitFor(() -> canvas.frameCounter > start + count);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // Polls every 10 ms for up to 30 seconds, then fails the test.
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
        // getDeclaredField finds only fields declared on the object's own class.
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
