/*
 * Plays the game on the shared canvas. Play or Continue leads to the target screen (canvas state
 * 5), a 5 press or a tap starts play (state 1), and time up or a reached target shows the result
 * screen (state 3). Phone.paused stops the game loop, parks every insect and rad ball far away and
 * sets fields by reflection, so each test stages only the catch, hit or clock it checks. The
 * teardown walks any of these states back to the main menu, state 0, before the next test.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Play, from the menu's Play, by keypad and touch. */
public class PlayTest
{
    StickyTrickCanvas canvas;

    @Before
    public void mainMenu() throws Exception
    {
        canvas = Phone.start();
    }

    @After
    public void backToMenu() throws Exception
    {
        // On the target screen, Phone.play starts play, so the loop below needs only two exits.
        if(canvas.state == 5)
            Phone.play();
        // The matching exit is tapped again on each poll until the canvas reaches state 0: the
        // menu button on the result screen, the home icon in play.
        Phone.waitFor(() -> {
            if(canvas.state == 3)
                Phone.tap((MenuButton)Phone.get(canvas, "menuButton"));
            else if(canvas.state == 1)
                Phone.tap(canvas.controller.homeIcon);
            return canvas.state == 0;
        });
    }

    int score() throws Exception
    {
        return Phone.field("score");
    }

    @Test
    public void playShowsTheFirstTargetAndATapStartsPlay() throws Exception
    {
        Phone.tap(canvas.controller.playButton);
        Phone.waitFor(() -> canvas.state == 5);
        // The first level asks for 200 points, and a pixel near the middle is expected in the
        // colour of the fonts1 strip.
        assertEquals(200, Phone.field("targetScore"));
        assertEquals(Phone.colourOf("/res/drawstring/fonts1.png"), Phone.pixel(290, 170));
        assertEquals(0, score());
        Phone.tap(320, 200);
        Phone.waitFor(() -> canvas.state == 1);
    }

    @Test
    public void keysAndDragWalkTenPixelStepsWithinTheBranch() throws Exception
    {
        Phone.play();
        // Each step is 10 pixels: 4 walks to 360 and 6 back to 370. Thirty repeats would add 300,
        // but the chameleon stops at 540, the right end.
        Phone.press(Canvas.KEY_NUM4);
        assertEquals(360, Phone.field("chameleonX"));
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(370, Phone.field("chameleonX"));
        for(int i = 0; i < 30; i++)
            canvas.keyRepeated(Canvas.KEY_NUM6);
        canvas.keyReleased(Canvas.KEY_NUM6);
        assertEquals(540, Phone.field("chameleonX"));

        // Dragging 100 pixels left moves the chameleon the same 100, from 540 to 440; drags past
        // the screen's edge stop it at 100.
        canvas.pointerPressed(400, 200);
        canvas.pointerDragged(300, 200);
        assertEquals(440, Phone.field("chameleonX"));
        canvas.pointerDragged(0, 200);
        canvas.pointerDragged(-100, 200);
        canvas.pointerReleased(-100, 200);
        assertEquals(100, Phone.field("chameleonX"));
        // Lifting the finger after a walk does not shoot the tongue.
        assertEquals(6, Phone.field("chameleonState"));
    }

    @Test
    public void caughtInsectsScoreByKindOnceTheTongueIsBackWithThePointsSound() throws Exception
    {
        Phone.play();
        // An insect of group 0 flying into the tongue scores 15 once the tongue is back, and the
        // points sound player is then made.
        Phone.flyInReach("insectGroup0");
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor(() -> score() == 15);
        assertNotNull(Phone.get(Phone.midlet, "pointsPlayer"));

        // An insect of group 1, caught with a tap, adds 20, taking 15 to 35; tongueY then reads
        // -145.
        Phone.flyInReach("insectGroup1");
        Phone.tap(320, 200);
        Phone.waitFor(() -> score() == 35);
        assertEquals(-145, Phone.field("tongueY"));
    }

    @Test
    public void radBallsOnTheChameleonOrTheTongueCostTwentyWithTheHurtPose() throws Exception
    {
        Phone.play();
        // The ball sits 15 pixels left of the chameleon at y 67, on its body, so the hit costs 20:
        // 30 becomes 10.
        int x = Phone.field("chameleonX");
        Insect ball = Phone.group("radBallGroup")[0];
        Phone.paused(() -> {
            Phone.set(canvas, "score", 30);
            ball.x = x - 15; ball.y = 67;
        });
        Phone.waitFor(() -> score() == 10);

        int hurt = Phone.colourOf("/res/chameleon/110.png");
        int marker = Phone.colourOf("/res/drawstring/fonts2.png");
        // The ball is put back on every poll until a second hit. That hit takes 10 to 0, not -10,
        // and shows frame 10, the hurt image at x,67 and the fonts2 marker at x,20.
        Phone.waitFor(() -> {
            ball.x = x - 15; ball.y = 67;
            return score() == 0 && canvas.chameleonFrame == 10 && Phone.pixel(x, 67) == hurt && Phone.pixel(x, 20) == marker;
        });

        // A ball below the chameleon meets the tongue on its way out.
        Phone.paused(() -> {
            // At y 250, below the chameleon, only the tongue shot with 5 reaches the ball, which
            // costs 20: 40 becomes 20.
            Phone.set(canvas, "score", 40);
            ball.x = x - 3; ball.y = 250;
        });
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor(() -> score() == 20);
    }

    @Test
    public void timeUpBelowTargetPlaysTheSoundVibratesAndShowsGameOver() throws Exception
    {
        // Vibrations are recorded before play, so the game-over request lands in Phone.vibrations.
        Phone.recordVibrations();
        Phone.play();
        // With one second left, time runs out below the target: state 3, gameWon false, the
        // game-over player made, one vibration of 500 and the gameover image at the top. A tap at
        // 320,195 goes to the target screen at 200.
        Phone.paused(() -> Phone.set(canvas, "timeLeft", 1));
        Phone.waitFor(() -> canvas.state == 3);
        assertFalse((Boolean)Phone.get(canvas, "gameWon"));
        assertNotNull(Phone.get(Phone.midlet, "gameOverPlayer"));
        assertEquals(Arrays.asList(500), Phone.vibrations);
        assertEquals(Phone.colourOf("/res/gameover.png"), Phone.pixel(320, 20));
        Phone.tap(320, 195);
        Phone.waitFor(() -> canvas.state == 5);
        assertEquals(200, Phone.field("targetScore"));
    }

    @Test
    public void reachingTheTargetRaisesLevelTargetTimeAndInsects() throws Exception
    {
        Phone.play();
        for(int level = 1; level <= 2; level++)
        {
            // Setting the score to the target wins the level. Level n then targets 200 + 200n
            // (400, then 600), gives 40 and then 60 seconds, and has one insect in group 2, then
            // group 3. A tap at 320,225 leads to the next target screen.
            Phone.paused(() -> Phone.set(canvas, "score", Phone.field("targetScore")));
            Phone.waitFor(() -> canvas.state == 3);
            assertTrue((Boolean)Phone.get(canvas, "gameWon"));
            assertEquals(level, canvas.level);
            assertEquals(200 + level * 200, Phone.field("targetScore"));
            assertEquals(level == 1 ? 40 : 60, Phone.field("timeLeft"));
            assertEquals(1, Phone.group(level == 1 ? "insectGroup2" : "insectGroup3").length);
            Phone.tap(320, 225);
            Phone.play();
        }
    }

    @Test
    public void leavingPlayAndContinuingKeepsTheScore() throws Exception
    {
        // With a score of 50, the home icon leaves play and Continue appears; with no highlight, 8
        // then 5 opens it at the target screen, and 5 starts play.
        Phone.play();
        Phone.paused(() -> Phone.set(canvas, "score", 50));
        Phone.tap(canvas.controller.homeIcon);
        assertEquals(0, canvas.state);
        assertTrue(canvas.controller.hasContinue);
        canvas.controller.selected = -1;
        Phone.press(Canvas.KEY_NUM8);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(5, canvas.state);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(1, canvas.state);
        // Play is left in three ways, by -7, by # and by hideNotify, and each time Continue and a
        // tap resume it; the score of 50 lasts through all of them.
        Phone.press(-7);
        assertEquals(0, canvas.state);
        Phone.tap(canvas.controller.continueButton);
        Phone.tap(320, 200);
        Phone.waitFor(() -> canvas.state == 1);
        Phone.press(Canvas.KEY_POUND);
        assertEquals(0, canvas.state);
        Phone.tap(canvas.controller.continueButton);
        Phone.tap(320, 200);
        Phone.waitFor(() -> canvas.state == 1);
        canvas.hideNotify();
        Phone.waitFor(() -> canvas.state == 0);
        assertEquals(50, score());
    }

    @Test
    public void scoreTargetAndClockAreDrawnFromTheDigitStrips() throws Exception
    {
        Phone.play();
        // With 75 seconds left, the time box and the digit positions are checked against their
        // placeholder colours, and the wait checks that the clock still counts down.
        Phone.paused(() -> Phone.set(canvas, "timeLeft", 75));
        int digit = Phone.colourOf("/res/drawstring/fonts2.png");
        assertEquals(Phone.colourOf("/res/timebox.png"), Phone.pixel(5, 335));
        assertEquals(digit, Phone.pixel(25, 335));
        assertEquals(digit, Phone.pixel(80, 335));
        assertEquals(digit, Phone.pixel(550, 335));
        assertEquals(digit, Phone.pixel(575, 335));
        Phone.waitFor(() -> Phone.field("timeLeft") < 74);
    }
}
