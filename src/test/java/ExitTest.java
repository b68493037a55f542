import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit from the main menu, in a JVM of its own since the MIDlet ends. */
public class ExitTest
{
    @Test
    public void exitHighlightedByKeypadEndsTheMidlet() throws Exception
    {
        StickyTrickCanvas canvas = Phone.start();
        // In a fresh JVM nothing is highlighted, so 2 wraps upward to Exit, entry 5.
        Phone.press(Canvas.KEY_NUM2);
        assertEquals(5, canvas.controller.selected);
        // Only a press is sent; the test then waits for the MIDlet to stop being current.
        canvas.keyPressed(Canvas.KEY_NUM5);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }
}
