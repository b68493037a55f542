/*
 * Drives the shared MicroEmulator phone through the main menu by keypad presses and touch taps,
 * and checks the controller's highlight index and state number after each input. Phone.start
 * returns the same canvas for the whole JVM once the main menu shows. The setup therefore clears
 * the highlight, and every test ends back on the main menu (state 1), so the next test starts from
 * a fresh menu. Options, Help and About are menu states 2, 3 and 4.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The main menu by keypad and touch, Options, Help and About, on a fresh menu. */
public class MenuTest
{
    StickyTrickCanvas canvas;
    MenuScreen menu;

    @Before
    public void mainMenu() throws Exception
    {
        canvas = Phone.start();
        menu = canvas.controller;
        // The highlight carries over from the previous test on the shared canvas, so -1 makes the
        // first key press start from no highlight; the index values below assume no game is
        // waiting to be continued.
        menu.selected = -1;
        assertFalse(menu.hasContinue);
    }

    @Test
    public void keypadMovesTheHighlightWithinPlayToExitAndWraps() throws Exception
    {
        // From no highlight, 8 lands on index 1, the first entry; 2 from 1 wraps to 5, the last,
        // and 8 from 5 wraps back to 1.
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(1, menu.selected);
        Phone.press(Canvas.KEY_NUM2);
        assertEquals(5, menu.selected);
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(1, menu.selected);
        // From no highlight, 2 starts at the bottom, index 5; two more presses step 5 to 4 to 3.
        menu.selected = -1;
        Phone.press(Canvas.KEY_NUM2);
        assertEquals(5, menu.selected);
        Phone.press(Canvas.KEY_NUM2);
        Phone.press(Canvas.KEY_NUM2);
        assertEquals(3, menu.selected);
        // FIRE on index 3 opens menu state 3, Help, while the canvas stays in its state 0; # then
        // returns to state 1.
        Phone.press(canvas.getKeyCode(Canvas.FIRE));
        assertEquals(3, menu.state);
        assertEquals(0, canvas.state);
        Phone.press(Canvas.KEY_POUND);
        assertEquals(1, menu.state);
    }

    @Test
    public void touchSelectsOnReleaseOverTheButtonOnly() throws Exception
    {
        // Press inside the Options button and release 20 pixels left of the press, outside it: the
        // menu stays on state 1 and the button's state reads 0.
        MenuButton options = menu.optionButton;
        canvas.pointerPressed(options.x + 10, options.y + 10);
        canvas.pointerReleased(options.x - 10, options.y + 10);
        assertEquals(1, menu.state);
        assertEquals(0, options.state);
        Phone.tap(options);
        assertEquals(2, menu.state);
        Phone.tap(menu.homeIcon);
        assertEquals(1, menu.state);
    }

    @Test
    public void optionsSwitchSoundAndVibrateByTouchAndKeypad() throws Exception
    {
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(2, menu.state);
        // Tapping a setting's on button turns it off, and tapping its off button turns it on
        // again.
        Phone.tap(menu.soundOnButton);
        assertFalse(menu.soundOn);
        Phone.tap(menu.soundOffButton);
        assertTrue(menu.soundOn);
        Phone.tap(menu.vibrateOnButton);
        assertFalse(menu.vibrateOn);
        Phone.tap(menu.vibrateOffButton);
        assertTrue(menu.vibrateOn);

        // The keypad highlight holds across frames, so 5 switches the highlighted setting.
        Phone.press(Canvas.KEY_NUM8);
        // Which setting 8 highlights first is read from pendingSelection, 0 meaning sound, so the
        // asserts hold either way; waiting 5 frames checks that the highlight stays. Then 2 moves
        // to the other setting and 5 turns it off too, leaving both off.
        boolean soundFirst = menu.pendingSelection == 0;
        Phone.frames(5);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(soundFirst, !menu.soundOn);
        assertEquals(soundFirst, menu.vibrateOn);
        Phone.press(Canvas.KEY_NUM2);
        Phone.frames(5);
        Phone.press(Canvas.KEY_NUM5);
        assertFalse(menu.soundOn);
        assertFalse(menu.vibrateOn);
        // -7 leaves Options; both settings are turned back on so that later tests on the shared
        // canvas start with them on.
        Phone.press(-7);
        assertEquals(1, menu.state);
        menu.soundOn = true;
        menu.vibrateOn = true;
    }

    @Test
    public void helpShowsTheHelpTextAndTheHomeIconReturns() throws Exception
    {
        Phone.tap(menu.helpButton);
        assertEquals(3, menu.state);
        // The painted pixel at 320,200 is expected in the placeholder colour of the help text
        // image.
        assertEquals(Phone.colourOf("/res/menu/helptext.png"), Phone.pixel(320, 200));
        Phone.tap(menu.homeIcon);
        assertEquals(1, menu.state);
    }

    @Test
    public void aboutShowsTheAboutLogoAndTheBackKeyReturns() throws Exception
    {
        // Two 2 presses from no highlight go to 5 and then 4, and 5 opens state 4, About.
        Phone.press(Canvas.KEY_NUM2);
        Phone.press(Canvas.KEY_NUM2);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(4, menu.state);
        assertEquals(Phone.colourOf("/res/menu/aboutLogo.png"), Phone.pixel(320, 180));
        Phone.press(-7);
        assertEquals(1, menu.state);
    }
}
