/*
 * Starts the game and checks that the canvas takes the 640 by 360 headless device size and has
 * built its Play button and home icon.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startsAtDesignSizeThroughLogoAndSplashToMainMenu() throws Exception
    {
        StickyTrickCanvas canvas = Phone.start();
        assertEquals(640, canvas.screenWidth);
        assertEquals(360, canvas.screenHeight);
        assertNotNull(canvas.controller.playButton);
        assertNotNull(canvas.controller.homeIcon);
    }
}
