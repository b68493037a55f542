/*
 * Turns sound and vibration off in Options, then catches an insect and lets time run out. It
 * expects no points or game-over player on the MIDlet and no vibration asked.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The sound and vibrate settings in play, in a JVM of its own: the sound players are kept. */
public class SettingsTest
{
    @Test
    public void withSoundAndVibrateOffNoSoundStartsAndNoVibrationIsAsked() throws Exception
    {
        StickyTrickCanvas canvas = Phone.start();
        MenuScreen menu = canvas.controller;
        Phone.recordVibrations();
        Phone.tap(menu.optionButton);
        // Tapping each on button turns that setting off before play begins.
        Phone.tap(menu.soundOnButton);
        Phone.tap(menu.vibrateOnButton);
        Phone.tap(menu.homeIcon);
        Phone.play();
        Phone.flyInReach("insectGroup0");
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor(() -> Phone.field("score") == 15);
        Phone.paused(() -> Phone.set(canvas, "timeLeft", 1));
        Phone.waitFor(() -> canvas.state == 3);
        assertNull(Phone.get(Phone.midlet, "pointsPlayer"));
        assertNull(Phone.get(Phone.midlet, "gameOverPlayer"));
        assertTrue(Phone.vibrations.isEmpty());
    }
}
