/*
 * Runs a touch and keypad game in which a chameleon moves sideways and shoots its tongue down at
 * insects that cross the screen, while balls rising from below cost points when they touch it or
 * its tongue. A dedicated thread calls run, which each tick applies the queued input in
 * handleInput, advances whatever the int field state selects, repaints and sleeps. Key and pointer
 * callbacks on the event thread either set pendingAction for that tick or change fields directly.
 * The same state field picks the behaviour of run, handleInput, paint and the pointer handlers,
 * with state 0 handing update, drawing and key input to the MenuScreen. A round goes from
 * prepareGame, which loads images and opens the target screen, through play until the score meets
 * targetScore or the clock reads 0:00, to a result screen whose buttons restart or continue; on a
 * win run resizes the five Insect arrays before startLevel fills them.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class StickyTrickCanvas extends Canvas implements Runnable {
   /**
    * Supplies playSound, exitGame and the display used for vibration; set once in the constructor.
    */
   StickyTrickMidlet midlet;
   /**
    * Created in the constructor and handed to the MenuScreen, so menu and game draw digits with
    * the same renderer.
    */
   private TextRenderer  textRenderer;
   /**
    * Receives update and render calls in state 0. Its homeIcon is also drawn and hit-tested during
    * play, and its vibrateOn and hasContinue settings are read and written here.
    */
   MenuScreen           controller;
   /**
    * run keeps looping only while the running thread is the one stored here, so storing a new
    * thread ends the old loop after its current tick.
    */
   Thread               gameThread;
   /**
    * Holds the tick's start time, then is overwritten with the tick's elapsed milliseconds for the
    * sleep calculation.
    */
   private long         frameStartTime;
   /**
    * Time of the previous tick; run adds the gap since it to playTime while playing.
    */
   private long         lastTickTime;
   /**
    * Milliseconds spent in state 1. Starting play from the target screen subtracts the time since
    * the last tick, and both result buttons reset it to 0.
    */
   int                  playTime;
   /**
    * minutes and seconds are derived from timeLeft in paint; run's time-up test reads them, so it
    * sees the clock as it was last painted.
    */
   private int          minutes;
   private int          seconds;
   /**
    * Seconds left in the round, set by setTimeLimit (or to 40 by startLevel at level 0) and
    * counted down in paint.
    */
   private int          timeLeft;
   /**
    * Screen selector: 0 menu, 1 play, 3 result screen, 5 target screen shown before play; paint
    * also draws 4 like play.
    */
   int                  state;
   /**
    * 6 idle, 7 walking, 8 tongue in use; paint picks the chameleon drawing by it, and input starts
    * walking or shooting only from 6.
    */
   private int          chameleonState                = 6;
   /**
    * designWidth and designHeight are a fixed 640 by 360 layout for the HUD, buttons and overlays,
    * while clipping and insect wrapping use the real screenWidth and screenHeight.
    */
   private int          designWidth;
   private int          designHeight;
   /**
    * Action queued by the event thread for the next handleInput: a keypad code, 6 or 7 for the
    * soft keys, or 0 for none.
    */
   int                  pendingAction                 = 0;
   /**
    * Counts ticks; the end-of-round code resets it to 0 to time a pause of about 30 ticks before
    * leaving play.
    */
   int                  frameCounter;
   /**
    * Ticks since the last ball hit. At 5 or less the chameleon shows its hit frame and cannot
    * start walking; at 6 or less paint shows the -20 label. Setting it to 20 or 21 skips both.
    */
   private int          stateTimer                    = 0;
   /**
    * Centre of the chameleon image, which is drawn with HCENTER | VCENTER; walking keeps X within
    * 100 to 540.
    */
   private int          chameleonX;
   private int          chameleonY;
   /**
    * Tongue column, reassigned to chameleonX - 5 on each play tick and wherever the chameleon
    * moves.
    */
   private int          tongueX                       = 365;
   /**
    * Top of the tongue image; -145 is fully drawn in, and paint clips the tongue so nothing above
    * y 83 is drawn.
    */
   private int          tongueY                       = -145;
   /**
    * Extension limit. From -145 at 12 px per tick the tongue passes it after 18 ticks at 71, and
    * drawing in at 15 px per tick takes 15 ticks to get back to -145.
    */
   private int          tongueLimitY                  = 66;
   /**
    * Pointer x at press, moved to the current x after each drag step, so drag deltas are relative
    * and a release within 5 px of it counts as a tap.
    */
   private int          pointerDownX;
   /**
    * tongueShooting marks extension and tongueRetracting the return; case 8 of run moves the
    * tongue by whichever is set.
    */
   private boolean      tongueShooting                = false;
   private boolean      tongueRetracting              = false;
   /**
    * Chooses the result screen: true after meeting the target, false after time ran out.
    */
   private boolean      gameWon                       = false;
   /**
    * Cleared by a drag step so the release that ends a drag does not shoot; every play release
    * re-arms it.
    */
   private boolean      tapArmed                      = false;
   /**
    * Set while a round is ending, by reaching the target or running out of time. It freezes
    * walking, insect motion and the countdown, and makes the back key do nothing.
    */
   private boolean      targetReached                 = false;
   /**
    * Real canvas size, read after switching to full-screen mode.
    */
   int                  screenWidth;
   int                  screenHeight;
   /**
    * Index into chameleonImages; the last index (10) is the hit pose and walking cycles 0 to 9.
    */
   int                  chameleonFrame                = 0;
   /**
    * Index into tailImages: 7 normally, 8 after a ball hit.
    */
   private int          tailFrame                     = 0;
   /**
    * Caught insects add 15, 20, 25 or 35 by group once the tongue is fully drawn in; each ball hit
    * takes 20 and the score is floored at 0.
    */
   private int          score                         = 0;
   /**
    * Starts at 200 in startLevel for level 0 and grows by 200 per level, so level 3 needs 800.
    */
   private int          targetScore;
   int                  level                         = 0;
   /**
    * Insects hit by the tongue tip during the current shot; any non-zero count turns the tongue
    * back, and drawing in resets it to 0.
    */
   private int          catches                       = 0;
   private Random       random;

   private Font         font                          = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
   /**
    * Loaded from /res/tail/600.png to 608.png; index 7 is the resting tail and 8 the hit tail.
    */
   private Image[]      tailImages                    = new Image[9];
   private Image        bandImage;
   private Image         backgroundImage;
   private Image         background2Image;
   private Image         treeImage;
   private Image         timeUpImage;
   private Image         continueImage;
   private Image         scoreBoxImage;
   private Image         timeBoxImage;
   /**
    * Frames of 34 by 17 px cut from one image; run steps it to blink, and paint shows it only
    * outside the hit pose.
    */
   private Sprite         eyeSprite;
   /**
    * menuButton is shared by both result screens and moved to each screen's row when drawn.
    */
   private MenuButton    menuButton;
   private MenuButton    playAgainButton;
   private MenuButton    nextTargetButton;
   /**
    * Loaded from /res/chameleon/100.png to 110.png.
    */
   private Image[]      chameleonImages               = new Image[11];
   private Image         radBallImage;
   private Image         tongueImage;
   private Image         gameOverImage;
   private Image         changeImage;
   private Image         scoreIcon;
   private Image         targetImage;
   /**
    * One Sprite per animation frame, loaded from /res/insects0 to insects3 numbered from 200, 300,
    * 400 and 500. Flying insects cycle frames 0 to length - 3, and length - 1 is the caught pose.
    */
   private Sprite[]      insectSprites0                = new Sprite[10];
   private Sprite[]      insectSprites1                = new Sprite[13];
   private Sprite[]      insectSprites2                = new Sprite[11];
   private Sprite[]      insectSprites3                = new Sprite[11];
   /**
    * Each starts with one empty slot; startLevel replaces and fills them, after run has picked the
    * array sizes for a new level.
    */
   private Insect[]      insectGroup0                  = new Insect[1];
   private Insect[]      insectGroup1                  = new Insect[1];
   private Insect[]      insectGroup2                  = new Insect[1];
   private Insect[]      insectGroup3                  = new Insect[1];
   /**
    * Balls that rise up the screen; only their x, y and active fields of the Insect type are used.
    */
   private Insect[]      radBallGroup                  = new Insect[4];

   /**
    * Fills the insect and ball arrays and puts the chameleon and tongue at rest. At level 0 it
    * builds fixed arrays and resets score, target and clock; at later levels it keeps the array
    * lengths chosen in run and leaves score and clock to the callers.
    */
   public final void startLevel() {
      if(this.level == 0) {
         // randomRange(0, 1) is 0 + n % 1, which is 0, so groups 2 and 3 start empty at level 0.
         this.insectGroup0 = new Insect[3];
         this.insectGroup1 = new Insect[4];
         this.insectGroup2 = new Insect[this.randomRange(0, 1)];
         this.insectGroup3 = new Insect[this.randomRange(0, 1)];
         this.radBallGroup = new Insect[4];
         // x falls in 30 to 579 and y in 100 to 279.
         this.insectGroup0[0] =new Insect(30+Math.abs(this.random.nextInt()) % 550, 100 + Math.abs(this.random.nextInt()) % 180, 0, true, true, false);
         this.insectGroup0[1] =new Insect(30+Math.abs(this.random.nextInt()) % 550, 100 + Math.abs(this.random.nextInt()) % 180, 0, true, true, true);
         this.insectGroup0[2] =new Insect(30+Math.abs(this.random.nextInt()) % 550, 100 + Math.abs(this.random.nextInt()) % 180, 0, true, true, false);
         this.insectGroup1[0] =new Insect(30+Math.abs(this.random.nextInt()) % 550, 100 + Math.abs(this.random.nextInt()) % 180, 0, true, true, false);
         this.insectGroup1[1] =new Insect(30+Math.abs(this.random.nextInt()) % 550, 100 + Math.abs(this.random.nextInt()) % 180, 0, true, true, true);
         this.insectGroup1[2] =new Insect(30+Math.abs(this.random.nextInt()) % 550, 100 + Math.abs(this.random.nextInt()) % 180, 0, true, true, false);
         this.insectGroup1[3] =new Insect(30+Math.abs(this.random.nextInt()) % 550, 100 + Math.abs(this.random.nextInt()) % 180, 0, true, true, false);
         // Balls start lower, from y 230 down, so they rise into view.
         this.radBallGroup[0] =new Insect(30+Math.abs(this.random.nextInt()) % 550, 230 + Math.abs(this.random.nextInt()) % 200, 0, true, true, false);
         this.radBallGroup[1] =new Insect(40+Math.abs(this.random.nextInt()) % 550, 260 + Math.abs(this.random.nextInt()) % 200, 0, true, true, false);
         this.radBallGroup[2] =new Insect(50+Math.abs(this.random.nextInt()) % 550, 290 + Math.abs(this.random.nextInt()) % 200, 0, true, true, false);
         this.radBallGroup[3] =new Insect(30+Math.abs(this.random.nextInt()) % 550, 100 + this.random.nextInt() % 200, 0, true, true, false);
         this.chameleonX = 370;
         this.chameleonY = 67;
         this.tongueX = this.chameleonX - 5;
         this.tongueY = -145;
         this.score = 0;
         this.targetScore = 200;
         this.level = 0;
         this.targetReached = false;
         this.chameleonState = 6;
         // 20 is past the 5-tick hit window, so play opens in the normal pose.
         this.stateTimer = 20;
         this.tongueShooting = false;
         this.tongueRetracting = false;
         if(this.level <= 1) {
            this.timeLeft = 40;
         }
      } else if(this.level > 0) {
         int i;
         for(i = 0; i < this.insectGroup0.length; ++i) {
            // Rows are staggered 30 px per index and a y past 330 is pulled back up by 100 to 179.
            // For i = 3 a roll of 170 gives 360, and a pull of 120 puts it at 240.
            int insectY = 100+i*30 + Math.abs(this.random.nextInt()) % 180;
            if(insectY > 330) {
               insectY -= this.randomRange(100, 180);
            }
            // The last argument is true for even indexes, where i + 1 is odd, and false for odd
            // ones.
            this.insectGroup0[i] =new Insect(40+Math.abs(this.random.nextInt()) % 550, insectY, 0, true, true, (i+1) % 2 != 0);
         }

         for(i = 0; i < this.insectGroup1.length; ++i) {
            int insectY = 100+i*30 + Math.abs(this.random.nextInt()) % 180;
            if(insectY > 330) {
               insectY -= this.randomRange(100, 180);
            }

            this.insectGroup1[i] =new Insect(40+Math.abs(this.random.nextInt()) % 550, insectY, 0, true, true, (i+1) % 2 != 0);
         }

         for(i = 0; i < this.insectGroup2.length; ++i) {
            int insectY = 100+i*30 + Math.abs(this.random.nextInt()) % 180;
            if(insectY > 330) {
               insectY -= this.randomRange(100, 180);
            }

            this.insectGroup2[i] =new Insect(40+Math.abs(this.random.nextInt()) % 550, insectY, 0, true, true, (i+1) % 2 != 0);
         }

         for(i = 0; i < this.insectGroup3.length; ++i) {
            // Group 3 staggers by 25 px instead of 30.
            int insectY = 100+i*25 + Math.abs(this.random.nextInt()) % 180;
            if(insectY > 330) {
               insectY -= this.randomRange(100, 180);
            }

            this.insectGroup3[i] =new Insect(40+Math.abs(this.random.nextInt()) % 550, insectY, 0, true, true, (i+1) % 2 != 0);
         }

         for(i = 0; i < this.radBallGroup.length; ++i) {
            int ballY = 100+i*30 + Math.abs(this.random.nextInt()) % 180;
            if(ballY > 330) {
               ballY -= this.randomRange(100, 180);
            }

            // Unlike level 0, balls here start on the same rows as the insects.
            this.radBallGroup[i] =new Insect(40+Math.abs(this.random.nextInt()) % 550, ballY, 0, true, true, false);
         }

         this.chameleonX = 370;
         this.chameleonY = 67;
         this.tongueX = this.chameleonX - 5;
         this.tongueY = -145;
         this.targetReached = false;
         this.chameleonState = 6;
         this.stateTimer = 20;
         this.tongueShooting = false;
         this.tongueRetracting = false;
      }

      this.chameleonFrame = 0;
   }

   /**
    * Each call starts a new thread and stores it in gameThread, which makes any earlier run loop
    * stop after its current tick.
    */
   public final void startThread() {
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   /**
    * Loads every image and button on first use, then parks the chameleon at x 370 and opens the
    * target screen (state 5). It does not refill the insect arrays.
    */
   public final void prepareGame(int p) {
     // backgroundImage doubles as the loaded flag, so later calls go straight to the reset below.
     if(this.backgroundImage == null) {
         try {
            this.backgroundImage = Image.createImage("/res/gamebg.png");
            this.background2Image = Image.createImage("/res/gamebg1.png");
            this.treeImage = Image.createImage("/res/tree.png");
            this.eyeSprite = new Sprite(Image.createImage("/res/eye1.png"), 34, 17);
            new Sprite(Image.createImage("/res/redeye.png"), 34, 17);

            for(p = 0; p < this.chameleonImages.length; ++p) {
               // File names are numbered from 100, so index 0 loads 100.png.
               this.chameleonImages[p] = Image.createImage("/res/chameleon/" + (p + 100) + ".png");
            }

            for(p = 0; p < this.tailImages.length; ++p) {
               this.tailImages[p] =Image.createImage("/res/tail/" + (p + 600) + ".png");
            }

            this.tongueImage = Image.createImage("/res/toungu.png");
            this.radBallImage = Image.createImage("/res/radball.png");

            for(p = 0; p < this.insectSprites0.length; ++p) {
               this.insectSprites0[p] =new Sprite(Image.createImage("/res/insects0/" + (p + 200) + ".png"));
            }

            for(p = 0; p < this.insectSprites1.length; ++p) {
               this.insectSprites1[p] =new Sprite(Image.createImage("/res/insects1/" + (p + 300) + ".png"));
            }

            for(p = 0; p < this.insectSprites2.length; ++p) {
               this.insectSprites2[p] =new Sprite(Image.createImage("/res/insects2/" + (p + 400) + ".png"));
            }

            for(p = 0; p < this.insectSprites3.length; ++p) {
               this.insectSprites3[p] =new Sprite(Image.createImage("/res/insects3/" + (p + 500) + ".png"));
            }

            this.targetImage = Image.createImage("/res/yourtarget.png");
            this.scoreBoxImage =Image.createImage("/res/scorebox.png");
            this.timeBoxImage = Image.createImage("/res/timebox.png");
            this.scoreIcon = Image.createImage("/res/score.png");
            // (640 - 88) >> 1 = 276 centres the 88 px menu button; the 174 px buttons get 233.
            this.menuButton = new MenuButton(this.designWidth - 88 >> 1, 248, "/res/menu0.png", "/res/menu1.png");
            this.playAgainButton = new MenuButton(this.designWidth - 174 >> 1, 188, "/res/playagain0.png", "/res/playagain1.png");
            this.nextTargetButton = new MenuButton(this.designWidth - 174 >> 1, 216, "/res/nexttarget0.png", "/res/nexttarget1.png");
            this.continueImage = Image.createImage("/res/touchToContinue.png");
            this.bandImage = Image.createImage("/res/band.png");
            this.timeUpImage = Image.createImage("/res/timeup.png");
            this.gameOverImage = Image.createImage("/res/gameover.png");
            this.changeImage = Image.createImage("/res/change.png");
            Image.createImage("/res/fonts2.png");
            Image.createImage("/res/fonts2.png");
         } catch (Exception e) {
         }
      }
      
      this.chameleonX = 370;
      this.chameleonY = 67;
      this.tongueX = this.chameleonX - 5;
      this.chameleonState = 6;
      this.state = 5;
   }

   /**
    * When the canvas is hidden during a running round, queues action 7, which the next play tick
    * treats like the back key and so opens the menu.
    */
   public final void hideNotify() {
      if(this.state == 1 && !this.targetReached) {
         this.pendingAction = 7;
      }

   }

   /**
    * Advances one tick of horizontal flight, wraps insects that leave the screen, steps animation
    * frames, keeps caught insects pinned to the tongue tip and lifts the balls.
    */
   private void moveInsects() {
      int i;
      for(i = 0; i < this.insectGroup0.length; ++i) {
         // Only flying insects move, 4 px per tick.
         if(this.insectGroup0[i].active && this.insectGroup0[i].movingRight) {
            this.insectGroup0[i].x += 4;
         } else if(this.insectGroup0[i].active && !this.insectGroup0[i].movingRight) {
            this.insectGroup0[i].x -= 4;
         }

         // Leaving the screen turns the insect round and puts it back off the same edge at a
         // random distance and new height, so it re-enters flying the other way. Group 0 turns at
         // -10 and is placed at -20 to -119.
         if(this.insectGroup0[i].x <= -10 && !this.insectGroup0[i].movingRight) {
            this.insectGroup0[i].movingRight = true;
            this.insectGroup0[i].x = -20 - Math.abs(this.random.nextInt()) % 100;
            this.insectGroup0[i].y = 100 + Math.abs(this.random.nextInt()) % 180;
         } else if(this.insectGroup0[i].x >= this.screenWidth + 10 && this.insectGroup0[i].movingRight) {
            this.insectGroup0[i].movingRight = false;
            this.insectGroup0[i].x = this.screenWidth + 10 + Math.abs(this.random.nextInt()) % 100;
            this.insectGroup0[i].y = 100 + Math.abs(this.random.nextInt()) % 180;
         }
      }

      for(i = 0; i < this.insectGroup1.length; ++i) {
         if(this.insectGroup1[i].active && this.insectGroup1[i].movingRight) {
            this.insectGroup1[i].x += 4;
         } else if(this.insectGroup1[i].active && !this.insectGroup1[i].movingRight) {
            this.insectGroup1[i].x -= 4;
         }

         // Groups 1 and 3 turn at -20 and re-enter from -10 to -109.
         if(this.insectGroup1[i].x <= -20 && !this.insectGroup1[i].movingRight) {
            this.insectGroup1[i].movingRight = true;
            this.insectGroup1[i].x = -10 - Math.abs(this.random.nextInt()) % 100;
            this.insectGroup1[i].y = 100 + Math.abs(this.random.nextInt()) % 180;
         } else if(this.insectGroup1[i].x >= this.screenWidth + 10 && this.insectGroup1[i].movingRight) {
            this.insectGroup1[i].movingRight = false;
            this.insectGroup1[i].x = this.screenWidth + 10 + Math.abs(this.random.nextInt()) % 100;
            this.insectGroup1[i].y = 100 + Math.abs(this.random.nextInt()) % 180;
         }
      }

      for(i = 0; i < this.insectGroup2.length; ++i) {
         if(this.insectGroup2[i].active && this.insectGroup2[i].movingRight) {
            this.insectGroup2[i].x += 4;
         } else if(this.insectGroup2[i].active && !this.insectGroup2[i].movingRight) {
            this.insectGroup2[i].x -= 4;
         }

         if(this.insectGroup2[i].x <= -10 && !this.insectGroup2[i].movingRight) {
            this.insectGroup2[i].movingRight = true;
            this.insectGroup2[i].x = -20 - Math.abs(this.random.nextInt()) % 100;
            this.insectGroup2[i].y = 100 + Math.abs(this.random.nextInt()) % 180;
         } else if(this.insectGroup2[i].x >= this.screenWidth + 10 && this.insectGroup2[i].movingRight) {
            this.insectGroup2[i].movingRight = false;
            this.insectGroup2[i].x = this.screenWidth + 10 + Math.abs(this.random.nextInt()) % 100;
            this.insectGroup2[i].y = 100 + Math.abs(this.random.nextInt()) % 180;
         }
      }

      for(i = 0; i < this.insectGroup3.length; ++i) {
         if(this.insectGroup3[i].active && this.insectGroup3[i].movingRight) {
            this.insectGroup3[i].x += 4;
         } else if(this.insectGroup3[i].active && !this.insectGroup3[i].movingRight) {
            this.insectGroup3[i].x -= 4;
         }

         if(this.insectGroup3[i].x <= -20 && !this.insectGroup3[i].movingRight) {
            this.insectGroup3[i].movingRight = true;
            this.insectGroup3[i].x = -10 - Math.abs(this.random.nextInt()) % 100;
            this.insectGroup3[i].y = 100 + Math.abs(this.random.nextInt()) % 180;
         } else if(this.insectGroup3[i].x >= this.screenWidth + 10 && this.insectGroup3[i].movingRight) {
            this.insectGroup3[i].movingRight = false;
            this.insectGroup3[i].x = this.screenWidth + 10 + Math.abs(this.random.nextInt()) % 100;
            this.insectGroup3[i].y = 100 + Math.abs(this.random.nextInt()) % 180;
         }
      }

      // Frames advance each tick; a flying insect wraps to 0 on reaching length - 2, so 10 frames
      // give 0 to 7.
      for(i = 0; i < this.insectGroup0.length; ++i) {
         ++this.insectGroup0[i].frame;
         if(this.insectGroup0[i].frame >= this.insectSprites0.length - 2 && this.insectGroup0[i].active) {
            this.insectGroup0[i].frame = 0;
         } else if(!this.insectGroup0[i].active) {
            this.insectGroup0[i].x = this.tongueX - 15;
            this.insectGroup0[i].y = this.tongueY + this.tongueImage.getHeight() - 35;
            this.insectGroup0[i].active = false;
            this.insectGroup0[i].frame = this.insectSprites0.length - 1;
         }
      }

      for(i = 0; i < this.insectGroup1.length; ++i) {
         ++this.insectGroup1[i].frame;
         if(this.insectGroup1[i].frame >= this.insectSprites1.length - 2 && this.insectGroup1[i].active) {
            this.insectGroup1[i].frame = 0;
         } else if(!this.insectGroup1[i].active) {
            this.insectGroup1[i].x = this.tongueX - 15;
            this.insectGroup1[i].y = this.tongueY + this.tongueImage.getHeight() - 40;
            this.insectGroup1[i].active = false;
            this.insectGroup1[i].frame = this.insectSprites1.length - 1;
         }
      }

      for(i = 0; i < this.insectGroup2.length; ++i) {
         ++this.insectGroup2[i].frame;
         if(this.insectGroup2[i].frame >= this.insectSprites2.length - 2 && this.insectGroup2[i].active) {
            this.insectGroup2[i].frame = 0;
         } else if(!this.insectGroup2[i].active) {
            this.insectGroup2[i].x = this.tongueX - 35;
            this.insectGroup2[i].y = this.tongueY + this.tongueImage.getHeight() - 40;
            this.insectGroup2[i].active = false;
            this.insectGroup2[i].frame = this.insectSprites2.length - 1;
         }
      }

      for(i = 0; i < this.insectGroup3.length; ++i) {
         ++this.insectGroup3[i].frame;
         if(this.insectGroup3[i].frame >= this.insectSprites3.length - 2 && this.insectGroup3[i].active) {
            this.insectGroup3[i].frame = 0;
         } else if(!this.insectGroup3[i].active) {
            this.insectGroup3[i].x = this.tongueX - 35;
            this.insectGroup3[i].y = this.tongueY + this.tongueImage.getHeight() - 55;
            this.insectGroup3[i].active = false;
            this.insectGroup3[i].frame = this.insectSprites3.length - 1;
         }
      }

      // Balls rise 4 px per tick and, once above -100, restart below at x 30 to 539 and y 360 to
      // 459.
      for(i = 0; i < this.radBallGroup.length; ++i) {
         if(this.radBallGroup[i].active) {
            this.radBallGroup[i].y -= 4;
            if(this.radBallGroup[i].y < -100) {
               this.radBallGroup[i].x = this.randomRange(30, 540);
               this.radBallGroup[i].y = this.randomRange(360, 460);
            }
         }
      }

   }

   /**
    * While the tongue extends, tests each insect's body box against a tongue strip 10 px wide and
    * the tongue image's height less 10. Any touch catches the insect and pins it to the tip, but
    * only a touch in the 10 by 15 px tip box, 230 to 240 px below the tongue top by group, adds to
    * catches, which makes run draw the tongue back early. Insects touched by the shaft ride along
    * until the tongue reaches its limit.
    */
   private void checkTongueHits() {
      if(this.tongueShooting) {
         int i;
         for(i = 0; i < this.insectGroup0.length; ++i) {
            if(rectsOverlap(this.insectGroup0[i].x, this.insectGroup0[i].y + 10, 50, 30, this.tongueX, this.tongueY, 10, this.tongueImage.getHeight() - 10)) {
                if(rectsOverlap(this.insectGroup0[i].x, this.insectGroup0[i].y + 10, 50, 30, this.tongueX, this.tongueY + 190 + 50, 10, 15)) {
                  ++this.catches;
               }
                this.insectGroup0[i].x = this.tongueX - 15;
                this.insectGroup0[i].y = this.tongueY + this.tongueImage.getHeight() - 35;
                this.insectGroup0[i].active = false;
                this.insectGroup0[i].frame = this.insectSprites0.length - 1;
            }
         }

         for(i = 0; i < this.insectGroup1.length; ++i) {
            if(rectsOverlap(this.insectGroup1[i].x, this.insectGroup1[i].y + 5, 40, 45, this.tongueX, this.tongueY, 10, this.tongueImage.getHeight() - 10)) {
                // Group 1's tip test shifts the insect box 12 px right.
                if(rectsOverlap(this.insectGroup1[i].x + 12, this.insectGroup1[i].y + 5, 40, 45, this.tongueX, this.tongueY + 185 + 50, 10, 15)) {
                  ++this.catches;
               }
                this.insectGroup1[i].x = this.tongueX - 15;
                this.insectGroup1[i].y = this.tongueY + this.tongueImage.getHeight() - 40;
                this.insectGroup1[i].active = false;
                this.insectGroup1[i].frame = this.insectSprites1.length - 1;
            }
         }

         for(i = 0; i < this.insectGroup2.length; ++i) {
            if(rectsOverlap(this.insectGroup2[i].x, this.insectGroup2[i].y + 15, 90, 30, this.tongueX, this.tongueY, 10, this.tongueImage.getHeight() - 10)) {
                if(rectsOverlap(this.insectGroup2[i].x, this.insectGroup2[i].y + 15, 90, 35, this.tongueX, this.tongueY + 180 + 50, 10, 15)) {
                  ++this.catches;
               }
                this.insectGroup2[i].x = this.tongueX - 35;
                this.insectGroup2[i].y = this.tongueY + this.tongueImage.getHeight() - 40;
                this.insectGroup2[i].active = false;
                this.insectGroup2[i].frame = this.insectSprites2.length - 1;
            }
         }

         for(i = 0; i < this.insectGroup3.length; ++i) {
            if(rectsOverlap(this.insectGroup3[i].x, this.insectGroup3[i].y + 25, 85, 50, this.tongueX, this.tongueY, 10, this.tongueImage.getHeight() - 10)) {
                if(rectsOverlap(this.insectGroup3[i].x, this.insectGroup3[i].y + 25, 85, 50, this.tongueX, this.tongueY + 180 + 60, 10, 15)) {
                  ++this.catches;
               }
                this.insectGroup3[i].x = this.tongueX - 35;
                this.insectGroup3[i].y = this.tongueY + this.tongueImage.getHeight() - 55;
                this.insectGroup3[i].active = false;
                this.insectGroup3[i].frame = this.insectSprites3.length - 1;
            }
         }
      }

   }

   /**
    * Each ball that touches the chameleon's 80 by 50 body box, centred on chameleonX and
    * chameleonY, or a 5 px strip down the tongue costs 20 points and is sent back below the
    * screen. Resetting stateTimer to 0 starts the hit pose, the -20 label and a 5-tick freeze on
    * walking.
    */
   private void checkRadBallHits() {
      for(int i = 0; i < this.radBallGroup.length; ++i) {
         // For the tongue test a ball at y 10 or above is taken as at y -200, 55 px above the
         // tongue's highest top of -145.
         if(rectsOverlap(this.radBallGroup[i].x, this.radBallGroup[i].y, this.radBallImage.getWidth(), this.radBallImage.getHeight(), this.chameleonX - 40, this.chameleonY - 25, 80, 50) || rectsOverlap(this.radBallGroup[i].x, this.radBallGroup[i].y > 10 ? this.radBallGroup[i].y : -200, this.radBallImage.getWidth(), this.radBallImage.getHeight(), this.tongueX + 7, this.tongueY, 5, 205)) {
             this.chameleonFrame = this.chameleonImages.length - 1;
             this.tailFrame = this.tailImages.length - 1;
             this.stateTimer = 0;
             this.radBallGroup[i].x = this.randomRange(30, 540);
             this.radBallGroup[i].y = this.randomRange(360, 460);
             this.score -=20;
            // Example: a score of 15 loses 20, giving -5, which is raised to 0.
            if (score<0)
            	score = 0;
         }
      }

   }

   /**
    * Boxes are given as x, y, width, height. The tests are strict, so boxes that only share an
    * edge do not overlap: (0, 0, 10, 10) and (10, 0, 10, 10) fail on 0 + 10 > 10.
    */
   private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      return x1 + w1 > x2 && x1 < x2 + w2 && y1 + h1 > y2 && y1 < y2 + h2;
   }

   /**
    * Sets the round length in seconds from level: 40 up to level 1, 60 to 3, 90 to 7, 150 to 11,
    * else 270. run calls it after raising level on a win and at the same level after a loss, so
    * the result screen's buttons find the clock already refilled.
    */
   private void setTimeLimit() {
      if(this.level <= 1) {
         this.timeLeft = 40;
      } else if(this.level <= 3) {
         this.timeLeft = 60;
      } else if(this.level <= 7) {
         this.timeLeft = 90;
      } else if(this.level <= 11) {
         this.timeLeft = 150;
      } else if(this.level > 11) {
         this.timeLeft = 270;
      }

   }

   /**
    * Game loop: each tick updates playTime, bumps both tick counters, applies queued input,
    * advances the current state, repaints and sleeps. An exception in a tick is printed and the
    * loop goes on.
    */
   public final void run() {
      Thread current = Thread.currentThread();

      while(current == this.gameThread) {
         this.frameStartTime = System.currentTimeMillis();
         long now = System.currentTimeMillis();

         try {
         
            // Only play time counts; the tick time below is stored in every state so the first
            // play tick does not add menu time.
            if(this.state == 1) {
               this.playTime = (int)(this.playTime + (now - this.lastTickTime));
            }

            this.lastTickTime = now;
            ++this.frameCounter;
            // stateTimer grows every tick in every state; ball hits and screen changes reset it.
            ++this.stateTimer;
            this.handleInput();
         switch(this.state) {
         case 0:
            this.controller.update();
            break;
         case 1:
        	    this.tongueX = this.chameleonX - 5;
        	    // Once the round is ending, the chameleon and tongue stop updating.
        	    if(!this.targetReached) {
        	       switch(this.chameleonState) {
        	       case 6:
        	          // Within 5 ticks of a ball hit the idle chameleon shows the hit frame.
        	          if(this.stateTimer > 5) {
        	             this.chameleonFrame = 0;
        	             this.tailFrame = this.tailImages.length - 2;
        	          } else {
        	             this.chameleonFrame = this.chameleonImages.length - 1;
        	          }

        	          if(this.chameleonFrame != this.chameleonImages.length - 1) {
        	             this.tailFrame = this.tailImages.length - 2;
        	          }

        	          // After 10 ticks, every fifth tick steps the eye one frame and the others
        	          // reset it, giving a one-tick blink.
        	          if(this.stateTimer > 10 && this.frameCounter % 5 == 0) {
        	             this.eyeSprite.nextFrame();
        	          } else {
        	             this.eyeSprite.setFrame(0);
        	          }

        	          // An idle chameleon with a catch pending or the tongue at its limit is
        	          // switched to drawing the tongue in.
        	          if(this.catches > 0 || this.tongueY >= this.tongueLimitY) {
        	             this.tongueShooting = false;
        	             this.tongueRetracting = true;
        	             this.chameleonState = 8;
        	          }
        	          break;
        	       case 7:
        	          if(this.chameleonFrame != this.chameleonImages.length - 1) {
        	             this.tailFrame = this.tailImages.length - 2;
        	          }

        	          // Walking frames cycle 0 to 9, skipping the last index, the hit pose.
        	          if(this.stateTimer > 5) {
        	             ++this.chameleonFrame;
        	             if(this.chameleonFrame >= this.chameleonImages.length - 1) {
        	                this.chameleonFrame = 0;
        	             }
        	          } else {
        	             this.chameleonFrame = this.chameleonImages.length - 1;
        	          }
        	          break;
        	       case 8:
        	          if(this.stateTimer > 5) {
        	             this.chameleonFrame = 0;
        	             this.tailFrame = this.tailImages.length - 2;
        	          } else {
        	             this.chameleonFrame = this.chameleonImages.length - 1;
        	          }

        	          if(this.chameleonFrame != this.chameleonImages.length - 1) {
        	             this.tailFrame = this.tailImages.length - 2;
        	          }

        	          // Extends 12 px, then tests for hits at the new position, so a tip hit on
        	          // this tick turns the tongue back at once.
        	          if(this.tongueShooting && this.tongueY < this.tongueLimitY) {
        	             this.tongueY += 12;
        	             this.checkTongueHits();
        	             if(this.catches > 0 || this.tongueY >= this.tongueLimitY) {
        	                this.tongueShooting = false;
        	                this.tongueRetracting = true;
        	             }
        	          } else if(this.tongueRetracting && this.tongueY > -145) {
        	             // Drawing in clears catches and moves 15 px a tick; on passing -145 it
        	             // snaps there exactly.
        	             this.catches = 0;
        	             this.tongueLimitY = 66;
        	             this.tongueY -= 15;
        	             if(this.tongueY <= -145) {
        	                this.tongueRetracting = false;
        	                this.tongueY = -145;

        	                // insects caught on the tongue are scored and respawned off-screen
        	                int i;
        	                for(i = 0; i < this.insectGroup0.length; ++i) {
        	                   if(!this.insectGroup0[i].active) {
        	                      // One sound per insect scored.
        	                      this.midlet.playSound(0);
        	                      this.insectGroup0[i].active = true;
        	                      // A left-moving insect is placed left of the screen and a
        	                      // right-moving one right of it, where moveInsects' edge rule
        	                      // turns it round and sends it back across.
        	                      if(!this.insectGroup0[i].movingRight) {
        	                         this.insectGroup0[i].x = -10 - Math.abs(this.random.nextInt()) % 100;
        	                         this.insectGroup0[i].y = 100 + Math.abs(this.random.nextInt()) % 180;
        	                      } else if(this.insectGroup0[i].movingRight) {
        	                         this.insectGroup0[i].x = this.screenWidth + 10 + Math.abs(this.random.nextInt()) % 100;
        	                         this.insectGroup0[i].y = 100 + Math.abs(this.random.nextInt()) % 180;
        	                      }

        	                      this.insectGroup0[i].frame = 0;
        	                      this.score += 15;
        	                      System.out.println("we111111"+score);
        	                   }
        	                }

        	                for(i = 0; i < this.insectGroup1.length; ++i) {
        	                   if(!this.insectGroup1[i].active) {
        	                      this.midlet.playSound(0);
        	                      this.insectGroup1[i].active = true;
        	                      if(!this.insectGroup1[i].movingRight) {
        	                         this.insectGroup1[i].x = -10 - Math.abs(this.random.nextInt()) % 100;
        	                         this.insectGroup1[i].y = 100 + Math.abs(this.random.nextInt()) % 180;
        	                      } else if(this.insectGroup1[i].movingRight) {
        	                         this.insectGroup1[i].x = this.screenWidth + 10 + Math.abs(this.random.nextInt()) % 100;
        	                         this.insectGroup1[i].y = 100 + Math.abs(this.random.nextInt()) % 180;
        	                      }

        	                      this.insectGroup1[i].frame = 0;
        	                      this.score += 20;
        	                      System.out.println("we222222222"+score);
        	                   }
        	                }

        	                for(i = 0; i < this.insectGroup2.length; ++i) {
        	                   if(!this.insectGroup2[i].active) {
        	                      this.midlet.playSound(0);
        	                      this.insectGroup2[i].active = true;
        	                      if(!this.insectGroup2[i].movingRight) {
        	                         this.insectGroup2[i].x = -10 - Math.abs(this.random.nextInt()) % 100;
        	                         this.insectGroup2[i].y = 100 + Math.abs(this.random.nextInt()) % 180;
        	                      } else if(this.insectGroup2[i].movingRight) {
        	                         this.insectGroup2[i].x = this.screenWidth + 10 + Math.abs(this.random.nextInt()) % 100;
        	                         this.insectGroup2[i].y = 100 + Math.abs(this.random.nextInt()) % 180;
        	                      }

        	                      this.insectGroup2[i].frame = 0;
        	                      this.score += 25;
        	                      System.out.println("we333333333333333"+score);
        	                   }
        	                }

        	                for(i = 0; i < this.insectGroup3.length; ++i) {
        	                   if(!this.insectGroup3[i].active) {
        	                      this.midlet.playSound(0);
        	                      this.insectGroup3[i].active = true;
        	                      if(!this.insectGroup3[i].movingRight) {
        	                         this.insectGroup3[i].x = -10 - Math.abs(this.random.nextInt()) % 100;
        	                         this.insectGroup3[i].y = 100 + Math.abs(this.random.nextInt()) % 180;
        	                      } else if(this.insectGroup3[i].movingRight) {
        	                         this.insectGroup3[i].x = this.screenWidth + 10 + Math.abs(this.random.nextInt()) % 100;
        	                         this.insectGroup3[i].y = 100 + Math.abs(this.random.nextInt()) % 180;
        	                      }

        	                      this.insectGroup3[i].frame = 0;
        	                      this.score += 35;
        	                      System.out.println("we444444444"+score);
        	                   }
        	                }

        	                this.chameleonState = 6;
        	             }
        	          }
        	       }
        	    }

            // Target met: the first tick with frameCounter over 100 resets it to 0, and the level
            // advances once it passes 30. Meeting the target at frameCounter 500 waits 31 ticks;
            // meeting it at 50 advances on the same tick.
            if(this.score >= this.targetScore) {
               this.targetReached = true;
               if(this.targetReached && this.frameCounter > 100) {
                  this.frameCounter = 0;
               }

               if(this.targetReached && this.frameCounter > 30) {
                  this.gameWon = true;
                  ++this.level;
                  // The score is not cleared here; the result screen's buttons reset it to 0
                  // before the next round.
                  this.targetScore += 200;
                  this.setTimeLimit();
                  // Array sizes grow with level. randomRange excludes its upper bound, so
                  // randomRange(2, 4) gives 2 or 3 and randomRange(3, 4) gives 3; level 1 thus
                  // gets 2 or 3, 3, 1 and 0 insects and 3 balls.
                  if(this.level == 1) {
                     this.insectGroup0 =new Insect[this.randomRange(2, 4)];
                     this.insectGroup1 = new Insect[this.randomRange(3, 4)];
                     this.insectGroup2 =new Insect[1];
                     this.insectGroup3 = new Insect[0];
                     this.radBallGroup =new Insect[this.randomRange(3, 4)];
                  } else if(this.level > 1 && this.level <= 4) {
                     this.insectGroup0 =new Insect[this.randomRange(2, 4)];
                     this.insectGroup1 =new Insect[this.randomRange(2, 3)];
                     this.insectGroup2 =new Insect[this.randomRange(1, 2)];
                     this.insectGroup3 = new Insect[1];
                     this.radBallGroup =new Insect[4];
                  } else if(this.level > 4 && this.level <= 7) {
                     this.insectGroup0 =new Insect[this.randomRange(3, 5)];
                     this.insectGroup1 =new Insect[this.randomRange(3, 4)];
                     this.insectGroup2 = new Insect[this.randomRange(2, 3)];
                     this.insectGroup3 =new Insect[2];
                     this.radBallGroup =new Insect[5];
                  } else if(this.level > 7 && this.level <= 10) {
                     this.insectGroup0 = new Insect[this.randomRange(4, 8)];
                     this.insectGroup1 =new Insect[this.randomRange(4, 5)];
                     this.insectGroup2 =new Insect[4];
                     this.insectGroup3 = new Insect[3];
                     this.radBallGroup =new Insect[6];
                  } else if(this.level > 10 && this.level <= 13) {
                     this.insectGroup0 =new Insect[this.randomRange(4, 8)];
                     this.insectGroup1 =new Insect[this.randomRange(4, 8)];
                     this.insectGroup2 =new Insect[5];
                     this.insectGroup3 =new Insect[4];
                     this.radBallGroup =new Insect[this.randomRange(5, 7)];
                  } else if(this.level > 13) {
                     this.insectGroup0 = new Insect[this.randomRange(4, 6)];
                     this.insectGroup1 =new Insect[this.randomRange(4, 6)];
                     this.insectGroup2 =new Insect[this.randomRange(2, 4)];
                     this.insectGroup3 =new Insect[this.randomRange(4, 7)];
                     this.radBallGroup = new Insect[this.randomRange(5, 8)];
                  }

                  // startLevel fills the newly sized arrays before the result screen shows.
                  this.startLevel();
                  this.state = 3;
               }
            } else if(this.score < this.targetScore && this.minutes == 0 && this.seconds == 0) {
               if(!this.targetReached) {
                  this.midlet.playSound(1);
                  if(this.controller.vibrateOn) {
                     this.midlet.display.vibrate(500);
                  }
               }

               this.targetReached = true;
               // Same pause as a win, with the reset threshold at 50 instead of 100.
               if(this.targetReached && this.frameCounter > 50) {
                  this.frameCounter = 0;
               }

               if(this.targetReached && this.frameCounter > 30) {
                  this.gameWon = false;
                  // The clock is refilled for the same level; level, target and insects stay as
                  // they are.
                  this.setTimeLimit();
                  this.state = 3;
               }
            } else {
               // Neither ending applies, so play continues.
               this.targetReached = false;
            }

            // Ball hits still count during the pause after a round ends, while insects stop
            // moving.
            this.checkRadBallHits();
            if(!this.targetReached) {
               this.moveInsects();
            }
            break;
         case 3:
            // Every tick on the result screen puts the tongue away and returns any caught insects
            // to flight off-screen without scoring them.
            this.targetReached = false;
            this.tongueX = this.chameleonX - 5;
            this.tongueRetracting = false;
            this.tongueY = -145;

            int index;
            for(index = 0; index < this.insectGroup0.length; ++index) {
               if(!this.insectGroup0[index].active) {
                  this.insectGroup0[index].active = true;
                  if(!this.insectGroup0[index].movingRight) {
                     this.insectGroup0[index].x = -10 - Math.abs(this.random.nextInt()) % 100;
                     this.insectGroup0[index].y = 100 + Math.abs(this.random.nextInt()) % 180;
                  } else if(this.insectGroup0[index].movingRight) {
                     this.insectGroup0[index].x = this.screenWidth + 10 + Math.abs(this.random.nextInt()) % 100;
                     this.insectGroup0[index].y = 100 + Math.abs(this.random.nextInt()) % 180;
                  }

                  this.insectGroup0[index].frame = 0;
               }
            }

            for(index = 0; index < this.insectGroup1.length; ++index) {
               if(!this.insectGroup1[index].active) {
                  this.insectGroup1[index].active = true;
                  if(!this.insectGroup1[index].movingRight) {
                     this.insectGroup1[index].x = -10 - Math.abs(this.random.nextInt()) % 100;
                     this.insectGroup1[index].y = 100 + Math.abs(this.random.nextInt()) % 180;
                  } else if(this.insectGroup1[index].movingRight) {
                     this.insectGroup1[index].x = this.screenWidth + 10 + Math.abs(this.random.nextInt()) % 100;
                     this.insectGroup1[index].y = 100 + Math.abs(this.random.nextInt()) % 180;
                  }

                  this.insectGroup1[index].frame = 0;
               }
            }

            for(index = 0; index < this.insectGroup2.length; ++index) {
               if(!this.insectGroup2[index].active) {
                  this.insectGroup2[index].active = true;
                  if(!this.insectGroup2[index].movingRight) {
                     this.insectGroup2[index].x = -10 - Math.abs(this.random.nextInt()) % 100;
                     this.insectGroup2[index].y = 100 + Math.abs(this.random.nextInt()) % 180;
                  } else if(this.insectGroup2[index].movingRight) {
                     this.insectGroup2[index].x = this.screenWidth + 10 + Math.abs(this.random.nextInt()) % 100;
                     this.insectGroup2[index].y = 100 + Math.abs(this.random.nextInt()) % 180;
                  }

                  this.insectGroup2[index].frame = 0;
               }
            }

            for(index = 0; index < this.insectGroup3.length; ++index) {
               if(!this.insectGroup3[index].active) {
                  this.insectGroup3[index].active = true;
                  if(!this.insectGroup3[index].movingRight) {
                     this.insectGroup3[index].x = -10 - Math.abs(this.random.nextInt()) % 100;
                     this.insectGroup3[index].y = 100 + Math.abs(this.random.nextInt()) % 180;
                  } else if(this.insectGroup3[index].movingRight) {
                     this.insectGroup3[index].x = this.screenWidth + 10 + Math.abs(this.random.nextInt()) % 100;
                     this.insectGroup3[index].y = 100 + Math.abs(this.random.nextInt()) % 180;
                  }

                  this.insectGroup3[index].frame = 0;
               }
            }

            this.chameleonState = 6;
            break;
         case 5:
            // On the target screen the tail stays at the resting frame unless the hit pose is
            // showing.
            if(this.chameleonFrame != this.chameleonImages.length - 1) {
               this.tailFrame = this.tailImages.length - 2;
            }
         }

         this.repaint();
         // sleep up to the next multiple of 16 ms
         this.frameStartTime = System.currentTimeMillis() - this.frameStartTime;
         // Example: a 5 ms tick sleeps 11 ms to reach 16, a 20 ms tick sleeps 12 ms to reach 32,
         // and a tick of exactly 16 ms sleeps a full 16 to reach 32, since the target is the next
         // multiple above the elapsed time.
         if(this.frameStartTime < (this.frameStartTime >> 4) + 1L << 4) {
            Thread.sleep(((this.frameStartTime >> 4) + 1L << 4) - this.frameStartTime);
         }
         } catch (Exception ex) {
       	  ex.printStackTrace();
         }
      }

   }

   /**
    * Handles the action queued by key or pointer events, then clears it at the end. keyRepeated
    * calls it too, from the event thread, so it runs under the canvas's lock and each action is
    * therefore handled at most once.
    */
   private synchronized void handleInput() {
      switch(this.state) {
      case 0:
         MenuScreen menu = this.controller;
         int action = this.pendingAction;
         // The left soft key (6) and * are ignored on the menu. The right soft key (7) and # go back,
         // which on the main list exits the game. 1 is ignored. 2 and 8 move up and down, 5 selects.
         if(action != 6 && action != KEY_STAR) {
            if(action != 7 && action != KEY_POUND) {
               if(action != KEY_NUM1) {
                  if(action == KEY_NUM2) {
                     switch(menu.state) {
                     case 1:
                        if(menu.hasContinue) {
                           // With a Continue entry the selection runs 0 to 5 and wraps: 2 from 0
                           // gives (0 + 5) % 6 = 5, and 8 from 5 gives 0.
                           menu.selected = (menu.selected + 5) % 6;
                           break;
                        }

                        // Without Continue the range is 1 to 5; 2 from 1 wraps to 5.
                        --menu.selected;
                        if(menu.selected < 1) {
                           menu.selected = 5;
                        }
                        break;
                     case 2:
                        // menu.state 2 has two rows, 0 and 1, and both 2 and 8 switch between
                        // them.
                        if(menu.pendingSelection == 0) {
                           menu.pendingSelection = 1;
                           break;
                        }

                        menu.pendingSelection = 0;
                     }

                     menu.game.pendingAction = 0;
                  } else if(action == KEY_NUM8) {
                     switch(menu.state) {
                     case 1:
                        if(menu.hasContinue) {
                           menu.selected = (menu.selected + 1) % 6;
                           break;
                        }

                        ++menu.selected;
                        if(menu.selected < 1 || menu.selected > 5) {
                           menu.selected = 1;
                        }
                        break;
                     case 2:
                        if(menu.pendingSelection == 0) {
                           menu.pendingSelection = 1;
                           break;
                        }

                        menu.pendingSelection = 0;
                     }
                  } else if(action == KEY_NUM5) {
                     // 5 runs the selected entry on the main list, or toggles the sound (row 0) or
                     // vibration (row 1) setting.
                     switch(menu.state) {
                     case 1:
                        menu.applyAction();
                        break;
                     case 2:
                        if(menu.pendingSelection == 0) {
                           menu.soundOn = !menu.soundOn;
                           break;
                        }

                        menu.vibrateOn = !menu.vibrateOn;
                     }
                  }
               }
            } else {
               switch(menu.state) {
               case 1:
                  menu.game.midlet.exitGame();
                  break;
               case 2:
               case 3:
               case 4:
                  menu.state = 1;
               }
            }
         } else {
            menu.game.pendingAction = 0;
         }

         menu.game.pendingAction = 0;
         break;
      case 1:
         // The sign is dropped, so a negative queued code matches too.
         switch(Math.abs(this.pendingAction)) {
         case 7:
         case KEY_POUND:
            // Back does nothing while the round is ending.
            if(!this.targetReached) {
               this.controller.showMenu();
               this.state = 0;
            }
            break;
         case KEY_NUM4:
            if(!this.targetReached) {
               // A step starts only from idle, away from the left bound and more than 5 ticks
               // after a hit. Each action moves 10 px and returns to idle, so one action gives one
               // step; from 105 it goes to 95 and is clamped to 100.
               if(this.chameleonState == 6 && this.chameleonX > 100 && this.stateTimer > 5) {
                  this.chameleonState = 7;
               }

               if(this.chameleonState == 7) {
                  ++this.chameleonFrame;
                  if(this.chameleonFrame >= this.chameleonImages.length - 1) {
                     this.chameleonFrame = 0;
                  }

                  this.chameleonX -= 10;
                  this.tongueX = this.chameleonX - 5;
                  if(this.chameleonX < 100) {
                     this.chameleonX = 100;
                  }

                  this.chameleonState =6;
               }
            }
            break;
         case KEY_NUM5:
            // Shooting only needs an idle chameleon; case 8 of run moves the tongue from here.
            if(this.chameleonState == 6) {
               this.tongueShooting = true;
               this.chameleonState = 8;
            }
            break;
         case KEY_NUM6:
            if(!this.targetReached) {
               if(this.chameleonState == 6 && this.chameleonX < 540 && this.stateTimer > 5) {
                  this.chameleonState =7;
               }

               if(this.chameleonState == 7) {
                  ++this.chameleonFrame;
                  if(this.chameleonFrame >= this.chameleonImages.length - 1) {
                     this.chameleonFrame = 0;
                  }

                  this.chameleonX += 10;
                  this.tongueX = this.chameleonX - 5;
                  if(this.chameleonX > 540) {
                     this.chameleonX = 540;
                  }

                  this.chameleonState = 6;
               }
            }
         }
         break;
      case 5:
         // Key 5, or any release on this screen, starts play; stateTimer 20 skips the hit pose,
         // and the playTime change drops the time since the last tick.
         if(this.pendingAction == KEY_NUM5) {
            long now = System.currentTimeMillis();
            this.playTime = (int)(this.playTime - (now - this.lastTickTime));
            this.tongueShooting = false;
            this.tongueRetracting = false;
            this.tapArmed = true;
            this.chameleonState = 6;
            this.state = 1;
            this.stateTimer = 20;
         }
      }

      this.pendingAction = 0;
   }

   /**
    * Draws the insects clipped below y 80, so they are hidden in the top band, and the balls with
    * the full clip so they show over it. Each group shares one Sprite per frame, which is moved to
    * each insect just before painting.
    */
   private void paintInsects(Graphics graphics) {
      graphics.setClip(0, 80, this.screenWidth,this.screenHeight - 80);

      int i;
      for(i = 0; i < this.insectGroup0.length; ++i) {
         if(!this.insectGroup0[i].movingRight) {
             // Groups 0 to 2 mirror when moving left, while
             // group 3 mirrors when moving right, because its artwork faces the other way.
             this.insectSprites0[this.insectGroup0[i].frame].setTransform(Sprite.TRANS_MIRROR);
             this.insectSprites0[this.insectGroup0[i].frame].setPosition(this.insectGroup0[i].x, this.insectGroup0[i].y);
         	 this.insectSprites0[this.insectGroup0[i].frame].paint(graphics);
         } else if(this.insectGroup0[i].movingRight) {
         	this.insectSprites0[this.insectGroup0[i].frame].setTransform(Sprite.TRANS_NONE);
         	this.insectSprites0[this.insectGroup0[i].frame].setPosition(this.insectGroup0[i].x, this.insectGroup0[i].y);
         	this.insectSprites0[this.insectGroup0[i].frame].paint(graphics);
         }
      }

      for(i = 0; i < this.insectGroup1.length; ++i) {
         if(!this.insectGroup1[i].movingRight) {
        	this.insectSprites1[this.insectGroup1[i].frame].setTransform(Sprite.TRANS_MIRROR);
        	this.insectSprites1[this.insectGroup1[i].frame].setPosition(this.insectGroup1[i].x, this.insectGroup1[i].y);
        	this.insectSprites1[this.insectGroup1[i].frame].paint(graphics);
         } else if(this.insectGroup1[i].movingRight) {
            this.insectSprites1[this.insectGroup1[i].frame].setTransform(Sprite.TRANS_NONE);
            this.insectSprites1[this.insectGroup1[i].frame].setPosition(this.insectGroup1[i].x, this.insectGroup1[i].y);
         	this.insectSprites1[this.insectGroup1[i].frame].paint(graphics);
         }
      }

      for(i = 0; i < this.insectGroup2.length; ++i) {
         if(!this.insectGroup2[i].movingRight) {
        	this.insectSprites2[this.insectGroup2[i].frame].setTransform(Sprite.TRANS_MIRROR);
        	this.insectSprites2[this.insectGroup2[i].frame].setPosition(this.insectGroup2[i].x, this.insectGroup2[i].y);
        	this.insectSprites2[this.insectGroup2[i].frame].paint(graphics);
         } else if(this.insectGroup2[i].movingRight) {
        	this.insectSprites2[this.insectGroup2[i].frame].setTransform(Sprite.TRANS_NONE);
        	this.insectSprites2[this.insectGroup2[i].frame].setPosition(this.insectGroup2[i].x, this.insectGroup2[i].y);
        	this.insectSprites2[this.insectGroup2[i].frame].paint(graphics);
         }
      }

      for(i = 0; i < this.insectGroup3.length; ++i) {
         if(!this.insectGroup3[i].movingRight) {
        	this.insectSprites3[this.insectGroup3[i].frame].setTransform(Sprite.TRANS_NONE);
        	this.insectSprites3[this.insectGroup3[i].frame].setPosition(this.insectGroup3[i].x, this.insectGroup3[i].y);
        	this.insectSprites3[this.insectGroup3[i].frame].paint(graphics);
         } else if(this.insectGroup3[i].movingRight) {
        	this.insectSprites3[this.insectGroup3[i].frame].setTransform(Sprite.TRANS_MIRROR);
        	this.insectSprites3[this.insectGroup3[i].frame].setPosition(this.insectGroup3[i].x, this.insectGroup3[i].y);
        	this.insectSprites3[this.insectGroup3[i].frame].paint(graphics);
         }
      }

      for(i = 0; i < this.radBallGroup.length; ++i) {
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.drawImage(this.radBallImage, this.radBallGroup[i].x, this.radBallGroup[i].y, Graphics.TOP | Graphics.LEFT);
      }

      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
   }

   /**
    * The screen is cleared to black before every state is drawn.
    */
   public final void paint(Graphics g) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      int textX;
      String text;
      switch(this.state) {
      case 0:
         this.controller.render(g);
         break;
      case 1:
      // Play, the target screen and state 4 share the scene; later checks on state add the
      // overlays.
      case 4:
      case 5:
         g.setFont(this.font);
         // Drawing order sets the layering: background, tail, tree, foreground strip, chameleon,
         // tongue, insects, then overlays and HUD.
         g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.tailImages[this.tailFrame], this.chameleonX - 25, this.chameleonY, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.treeImage, 0, -10, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.background2Image, -6, this.screenHeight - this.background2Image.getHeight(), Graphics.TOP | Graphics.LEFT);
         switch(this.chameleonState) {
         case 6:
            g.drawImage(this.chameleonImages[this.chameleonFrame], this.chameleonX, this.chameleonY, Graphics.HCENTER | Graphics.VCENTER);
            this.eyeSprite.setPosition(this.chameleonX - 17, this.chameleonY - 15);
            if(this.stateTimer > 5) {
               this.eyeSprite.paint(g);
            }

            // The tongue is clipped to a 25 px column from y 83, 207 px tall, or 237 while in use,
            // so any part above y 83 is not drawn.
            g.setClip(this.tongueX - 5, 83, 25, 207);
            g.drawImage(this.tongueImage, this.tongueX, this.tongueY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            break;
         case 7:
            g.drawImage(this.chameleonImages[this.chameleonFrame], this.chameleonX, this.chameleonY, Graphics.HCENTER | Graphics.VCENTER);
            this.eyeSprite.setPosition(this.chameleonX - 17, this.chameleonY - 15);
            if(this.stateTimer > 5) {
               this.eyeSprite.paint(g);
            }

            g.setClip(this.tongueX - 5, 83, 25, 207);
            g.drawImage(this.tongueImage, this.tongueX, this.tongueY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            break;
         case 8:
            g.drawImage(this.chameleonImages[this.chameleonFrame], this.chameleonX, this.chameleonY, Graphics.HCENTER | Graphics.VCENTER);
            g.setClip(this.tongueX - 5, 83, 25, 237);
            g.drawImage(this.tongueImage, this.tongueX, this.tongueY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
         }

         this.paintInsects(g);
         // The time-up banner shows only for a round ending below target.
         if(this.targetReached && this.score < this.targetScore) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(this.timeUpImage, this.screenWidth >> 1, this.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
         }

         // The -20 label hovers above the chameleon for 6 ticks after a ball hit.
         if(this.stateTimer <= 6) {
        	this.textRenderer.drawSmallSignedNumber("-", g, this.chameleonX - 20, this.chameleonY - 51, 0);
            this.textRenderer.drawDigits("20", g, this.chameleonX - 5, this.chameleonY - 50, 0);
         }

         if(this.state == 5) {
            g.drawImage(this.bandImage, this.designWidth >> 1, this.designHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(this.targetImage, this.designWidth >> 1, (this.designHeight >> 1) - 55, Graphics.HCENTER | Graphics.VCENTER);
            text = String.valueOf(this.targetScore);
            textX = this.designWidth >> 1;
            // Centres the target number: a four-digit target starts 54 px left of centre, a
            // shorter one 40 px, which at 640 wide is x 266 or 280, at y 160.
            if(this.targetScore > 999) {
               textX -= 54;
            } else {
               textX -= 40;
            }            
            this.textRenderer.drawSignedNumber(text, g, textX, this.designHeight - 200, 0);
            g.drawImage(this.continueImage, this.designWidth >> 1, (this.designHeight >> 1) + 55, Graphics.HCENTER | Graphics.VCENTER);
         }

         if(this.state == 1) {
            // The home icon is drawn only during play, where pointer presses test it.
            this.controller.homeIcon.paint(g);
         }

         // Time box at bottom left and score box at bottom right, 2 px above the bottom of the 360
         // px layout.
         g.drawImage(this.timeBoxImage, 1,this. designHeight - (this.timeBoxImage.getHeight() + 2), Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.scoreBoxImage, this.designWidth - this.scoreBoxImage.getWidth(), this.designHeight - (this.scoreBoxImage.getHeight() + 2), Graphics.TOP | Graphics.LEFT);
         text = String.valueOf(this.score);
         this.textRenderer.drawDigits(text, g, this.designWidth - 97, this.designHeight - 32, 2);
         this.textRenderer.drawDigits("/", g, this.designWidth - 85, this.designHeight - 32, 0);
         text = String.valueOf(this.targetScore);
         this.textRenderer.drawDigits(text, g, this.designWidth - 73, this.designHeight - 32, 0);
         // the countdown ticks once every 20 frames
         // The countdown lives in paint. It therefore advances only when a repaint happens on a
         // frame that is a multiple of 20. It stops once the round ends, on the target screen and
         // at zero, so a frame painted twice cannot take it past the 0:00 that ends the round.
         if(!this.targetReached && this.state != 5 && this.frameCounter % 20 == 0 && this.timeLeft > 0) {
            --this.timeLeft;
         }

         // Example: timeLeft 90 shows 1 : 30 and timeLeft 7 shows 0 : 7, single-digit seconds
         // being drawn at x 51 instead of 76.
         this.minutes = this.timeLeft / 60;
         this.seconds = this.timeLeft % 60;
         text = String.valueOf(this.minutes);
         this.textRenderer.drawDigits(text, g, 21, this.designHeight - 32, 2);
         this.textRenderer.drawWrappedString(" : ", g, 39, this.designHeight - 32, 0, this.designWidth, 0);
         if(this.seconds < 10) {
        	text = String.valueOf(this.seconds);
            this.textRenderer.drawDigits(text, g, 51, this.designHeight - 32, 2);
         } else {
        	text = String.valueOf(this.seconds);
            this.textRenderer.drawDigits(text, g, 76, this.designHeight - 32, 2);
         }
         break;      
      case 3:
          int iconLeft;
          int iconRight;
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.background2Image, -6, this.screenHeight - this.background2Image.getHeight(), Graphics.TOP | Graphics.LEFT);
         // iconLeft and iconRight bound the score icon when centred on the screen.
         iconLeft = this.screenWidth - this.scoreIcon.getWidth() >> 1;
         iconRight = iconLeft + this.scoreIcon.getWidth();
         if(!this.gameWon) {
           g.drawImage(this.gameOverImage, this.screenWidth - this.gameOverImage.getWidth() >> 1, 10, Graphics.TOP | Graphics.LEFT);
            // Icon and score both shift left by half the score's width at 27 px per digit, keeping
            // the pair centred: 150 has 3 digits, and 81 / 2 gives 40 px.
            if(this.score <= 99) {
               g.drawImage(this.scoreIcon, iconLeft - (this.score <= 9 ? 27 : 54) / 2, 125, Graphics.TOP | Graphics.LEFT);
               text = String.valueOf(this.score);
               textX = iconRight - (this.score <= 9 ? 27 : 54) / 2;
               this.textRenderer.drawSignedNumber(text, g, textX, this.designHeight - 222, 0);
            } else if(this.score <= 9999 && this.score > 99) {
              g.drawImage(this.scoreIcon, iconLeft - (this.score <= 999 ? 81 : 108) / 2, 125, Graphics.TOP | Graphics.LEFT);
               text = String.valueOf(this.score);
               textX = iconRight - (this.score <= 999 ? 81 : 108) / 2;
               this.textRenderer.drawSignedNumber(text, g, textX, this.designHeight - 222, 0);
            } else if(this.score > 9999) {
             g.drawImage(this.scoreIcon, iconLeft - (this.score <= 99999 ? 135 : 162) / 2, 125, Graphics.TOP | Graphics.LEFT);
               text = String.valueOf(this.score);
               textX = iconRight - (this.score <= 99999 ? 135 : 162) / 2;
               this.textRenderer.drawSignedNumber(text, g, textX, this.designHeight - 222, 0);
            }

            this.playAgainButton.paint(g);
            // The single menu button sits at y 248 here and 270 on the win screen, so it is
            // repositioned on every paint.
            this.menuButton.setPosition(this.designWidth - 88 >> 1, 248);
            this.menuButton.paintAt(g, this.designWidth - 88 >> 1, 248);
         } else {
            // Win screen: its image, the score lower at y 154, Next target and the menu button.
            g.drawImage(this.changeImage, this.screenWidth - this.changeImage.getWidth() >> 1, -3, Graphics.TOP | Graphics.LEFT);
            if(this.score <= 99) {
               g.drawImage(this.scoreIcon, iconLeft - (this.score <= 9 ? 27 : 54) / 2, 154, Graphics.TOP | Graphics.LEFT);
               text = String.valueOf(this.score);
               textX = iconRight - (this.score <= 9 ? 27 : 54) / 2;
               this.textRenderer.drawSignedNumber(text, g, textX, this.designHeight - 196, 0);
            } else if(this.score <= 9999 && this.score > 99) {
               g.drawImage(this.scoreIcon, iconLeft - (this.score <= 999 ? 81 : 108) / 2, 154, Graphics.TOP | Graphics.LEFT);
               text = String.valueOf(this.score);
               textX = iconRight - (this.score <= 999 ? 81 : 108) / 2;
               this.textRenderer.drawSignedNumber(text, g, textX, this.designHeight - 196, 0);
            } else if(this.score > 9999) {
        	  g.drawImage(this.scoreIcon, iconLeft - (this.score <= 99999 ? 135 : 162) / 2, 154, Graphics.TOP | Graphics.LEFT);
               text = String.valueOf(this.score);
               textX = iconRight - (this.score <= 99999 ? 135 : 162) / 2;
               this.textRenderer.drawSignedNumber(text, g, textX, this.designHeight - 196, 0);
            }

            this.nextTargetButton.paint(g);
            this.menuButton.setPosition(this.designWidth - 88 >> 1, 270);
           this.menuButton.paintAt(g, this.designWidth - 88 >> 1, 270);
         }
      }

   }

   /**
    * Keypad keys queue their own key code as the action, and game actions are mapped onto the
    * keypad codes. Soft keys are matched by absolute value.
    */
   protected final void keyPressed(int keyCode) {
      while(true) {
         // Soft keys compare by absolute value: 6 or 21 queue 6, and 7 or 22 queue 7.
         if(Math.abs(keyCode) != 6 && Math.abs(keyCode) != 21) {
            if(Math.abs(keyCode) != 7 && Math.abs(keyCode) != 22) {
            if(keyCode == KEY_NUM2) {
                  this.pendingAction = KEY_NUM2;
               } else if(keyCode == KEY_NUM4) {
                  this.pendingAction = KEY_NUM4;
               } else if(keyCode == KEY_NUM5) {
                  this.pendingAction = KEY_NUM5;
               } else if(keyCode == KEY_NUM6) {
                  this.pendingAction = KEY_NUM6;
               } else if(keyCode == KEY_NUM8) {
                  this.pendingAction = KEY_NUM8;
               } else if(keyCode == KEY_STAR) {
                  this.pendingAction = KEY_STAR;
               } else {
                  // # queues itself and returns before the game-action lookup.
                  if(keyCode == KEY_POUND) {
                     this.pendingAction = KEY_POUND;
                     return;
                  }
                  // map game actions onto the numeric keypad codes
                  switch(this.getGameAction(keyCode)) {
                  case UP:
                     keyCode = KEY_NUM2;
                     break;
                  case LEFT:
                     keyCode = KEY_NUM4;
                     break;
                  // Keys with no mapped game action leave pendingAction unchanged.
                  default:
                     return;
                  case RIGHT:
                     keyCode = KEY_NUM6;
                     break;
                  case DOWN:
                     keyCode = KEY_NUM8;
                     break;
                  // FIRE rewrites keyCode and loops once more so the KEY_NUM5 branch queues it;
                  // the other directions reach the same result through the recursive call below.
                  case FIRE:
                     keyCode = KEY_NUM5;
                     continue;
                  }

                  this.keyPressed(keyCode);
               }
            } else {
               this.pendingAction = 7;
            }
         } else {
            this.pendingAction = 6;
         }

         return;
      }
   }

   /**
    * Releasing any key drops the queued action and ends walking.
    */
   protected final void keyReleased(int keyCode) {
      this.pendingAction = 0;
      if(this.chameleonState == 7) {
         this.chameleonState = 6;
      }

   }

   /**
    * Held left or right is handled immediately, not on the next tick, so the chameleon steps once
    * per repeat event. Queuing and handling share the lock with the game loop's handleInput.
    */
   protected final synchronized void keyRepeated(int keyCode) {
      // Other keys leave the queue as it was; handleInput still runs and clears it.
      if(this.getGameAction(keyCode) != LEFT && keyCode != KEY_NUM4) {
         if(this.getGameAction(keyCode) == RIGHT || keyCode == KEY_NUM6) {
            this.pendingAction = KEY_NUM6;
         }
      } else {
         this.pendingAction = KEY_NUM4;
      }

      this.handleInput();
   }

   /**
    * Returns min up to max - 1, so randomRange(2, 4) gives 2 or 3. max must exceed min, since
    * equal bounds take a remainder by zero.
    */
   private int randomRange(int min, int max) {
      return min + Math.abs(this.random.nextInt()) % (max - min);
   }

   /**
    * Records the press x for tap and drag tests, then hit-tests the buttons of the current screen;
    * actions run on release.
    */
   protected final void pointerPressed(int x,int y) {
      this.pointerDownX = x;
      switch(this.state) {
      case 0:
         MenuScreen menu = this.controller;
         boolean hit = false;
         switch(menu.state) {
         case 0:
            return;
         case 1:
            // Buttons are tried in order Continue, Play, Options, Help, About, Exit, stopping at
            // the first hit.
            if(menu.hasContinue && (hit = menu.continueButton.isHit(x, y))) {
               menu.selected = 0;
            }

            if(!hit) {         	
                boolean buttonHit = menu.playButton.isHit(x, y);
               if(!buttonHit) {
                  buttonHit = menu.optionButton.isHit(x, y);
                  if(!buttonHit) {
                     buttonHit = menu.helpButton.isHit(x, y);
                     if(!buttonHit) {
                        buttonHit = menu.aboutButton.isHit(x, y);
                        if(!buttonHit) {
                           buttonHit = menu.exitButton.isHit(x, y);
                           if(buttonHit) {
                              menu.selected = 5;
                           }
                        } else {
                           menu.selected = 4;
                        }
                     } else {
                        menu.selected = 3;
                     }
                  } else {
                     menu.selected = 2;
                  }
               } else {
                  menu.selected = 1;
               }
            }

            menu.selected = -1;
            return;
         case 2:
            // Only the sound button matching the current setting is tested, likewise for
            // vibration; the home icon is tested when no vibration button was hit.
            if(menu.soundOn) {
                boolean soundHit = menu.soundOnButton.isHit(x, y);
               if(soundHit) {
                  menu.pendingSelection = 0;
               }
            } else {
                boolean soundHit = menu.soundOffButton.isHit(x, y);
               if(soundHit) {
                  menu.pendingSelection = 0;
               }
            }

            boolean vibrateHit;
            if(menu.vibrateOn) {
               vibrateHit = menu.vibrateOnButton.isHit(x, y);
               if(vibrateHit) {
                  menu.pendingSelection = 1;
               }
            } else {
               vibrateHit = menu.vibrateOffButton.isHit(x, y);
               if(vibrateHit) {
                  menu.pendingSelection = 1;
               }
            }

            if(!vibrateHit) {
               menu.homeIcon.isHit(x, y);
               return;
            }
            break;
         case 3:
            menu.homeIcon.isHit(x, y);
            return;
         case 4:
            menu.homeIcon.isHit(x, y);
            break;
         default:
            break;
         }
         return;
      case 1:
         this.controller.homeIcon.isHit(x, y);
         return;
      case 3:
         // Presses are tested on Menu, then Play again, then Next target, stopping at the first
         // hit; stateTimer 21 keeps the next play tick out of the hit pose.
         this.stateTimer = 21;
         hit = this.menuButton.isHit(x, y);
         if(!hit) {
            hit = this.playAgainButton.isHit(x, y);
         }

         if(!hit) {
            this.nextTargetButton.isHit(x, y);
         }
         break;
      case 5:
         return;
      default:
         break;
      }

   }

   /**
    * Completes a press: in menus a release on a button runs its entry or flips its setting, in
    * play it shoots on a tap or opens the menu from the home icon, on the result screen it
    * restarts or continues, and on the target screen it starts play.
    */
   protected final void pointerReleased(int x, int y) {
      switch(this.state) {
      case 0:
         MenuScreen menu = this.controller;
         boolean hit = false;
         switch(menu.state) {
         case 0:
        	break;
         case 1:
            // Releasing on an entry selects it and runs applyAction; the other buttons are then
            // skipped.
            if(menu.hasContinue && (hit = menu.continueButton.release(x, y))) {
               menu.selected = 0;
               menu.applyAction();
            }

            if(!hit) {            	
                boolean buttonHit = menu.playButton.release(x, y);
               if(buttonHit) {
                  menu.selected = 1;
                  menu.applyAction();
               } else {
                  buttonHit = menu.optionButton.release(x, y);
                  if(buttonHit) {
                     menu.selected = 2;
                     menu.applyAction();
                  } else {
                     buttonHit = menu.helpButton.release(x, y);
                     if(buttonHit) {
                        menu.selected = 3;
                        menu.applyAction();
                     } else {
                        buttonHit = menu.aboutButton.release(x, y);
                        if(buttonHit) {
                           menu.selected = 4;
                           menu.applyAction();
                        } else {
                           buttonHit = menu.exitButton.release(x, y);
                           if(buttonHit) {
                              menu.selected = 5;
                              menu.applyAction();
                           }
                        }
                     }
                  }
               }
            }

            menu.selected = -1;
            break;
         case 2:
            // A release flips the setting shown by the button tested, so sound on becomes off and
            // the reverse.
            if(menu.soundOn) {
                boolean soundHit = menu.soundOnButton.release(x, y);
               if(soundHit) {
                  menu.soundOn = false;
               }
            } else {
                boolean soundHit = menu.soundOffButton.release(x, y);
               if(soundHit) {
                  menu.soundOn = true;
               }
            }

            boolean vibrateHit = menu.vibrateOn;
            if(vibrateHit) {
               vibrateHit = menu.vibrateOnButton.release(x, y);
               if(vibrateHit) {
                  menu.vibrateOn = false;
               }
            } else {
               vibrateHit = menu.vibrateOffButton.release(x, y);
               if(vibrateHit) {
                  menu.vibrateOn = true;
               }
            }

            // The home icon returns to the main list (menu.state 1) only if no vibration button
            // took the release.
            if(!vibrateHit) {
               if(menu.homeIcon.release(x, y)) {
                  menu.state = 1;
               }
            }
           
            menu.selected = -1;
            break;
         case 3:
            hit = this.controller.homeIcon.release(x, y);
            if(hit) {
               this.controller.state = 1;
               break;
            }

            // On this page a release that misses the home icon goes to rulesButton.
            menu.rulesButton.release(x, y);
            break;
         case 4:
            hit = this.controller.homeIcon.release(x, y);
            if(hit) {
               this.controller.state = 1;
            }
         }

         return;
      case 1:
         hit = this.controller.homeIcon.release(x, y);
         if(hit) {
            this.controller.showMenu();
            this.state = 0;
         } else {
            switch(this.chameleonState) {
            case 6:
               // A tap is a release within 5 px of the last recorded x while armed and idle; it
               // starts the tongue as key 5 does.
               if(Math.abs(x - pointerDownX) < 5 && this.tapArmed) {
                  this.tongueShooting = true;
                  this.chameleonState = 8;
               }
               break;
            case 7:
               if(Math.abs(x - this.pointerDownX) < 5) {
                  this.chameleonState = 6;
               }
            }

            // Re-armed after every play release, so only the release ending a drag is skipped.
            this.tapArmed = true;
         }
         break;
      case 2:
      default:
         break;
      case 3:
         // Each result button is tested in turn on the same release.
         hit = this.menuButton.release(x, y);
         if(hit) {
            this.controller.showMenu();
            this.score = 0;
            this.state = 0;
         }

         hit = this.playAgainButton.release(x, y);
         // Play again keeps level, target and the clock that run already refilled, clears score
         // and chameleon state, and returns to the target screen through prepareGame; the insect
         // arrays are not rebuilt.
         if(hit) {
            this.controller.hasContinue = true;
            this.tongueShooting = false;
            this.tongueRetracting = false;
            this.tapArmed = true;
            this.chameleonFrame = 2;
            this.catches = 0;
            this.stateTimer = 21;
            this.playTime = 0;
            this.score = 0;
            this.chameleonX = 370;
            this.chameleonY = 67;
            this.tongueX = this.chameleonX - 5;
            this.chameleonState =6;
            this.prepareGame(5);
         }

         hit = this.nextTargetButton.release(x, y);
         if(hit) {
            // Next target makes the same resets; hasContinue is set only after a win.
            if(this.gameWon) {
               this.controller.hasContinue = true;
            }

            this.tongueShooting = false;
            this.tongueRetracting = false;
            this.tapArmed = true;
            this.chameleonFrame = 2;
            this.catches = 0;
            this.stateTimer = 21;
            this.playTime = 0;
            this.score = 0;
            this.chameleonX = 370;
            this.chameleonY = 67;
            this.tongueX = this.chameleonX - 5;
            this.chameleonState = 6;
            this.prepareGame(5);
         }
         break;
      case 5:
         // Any release on the target screen starts play through the key 5 path of handleInput.
         this.pendingAction = KEY_NUM5;
      }

   }

   /**
    * During play, horizontal drags walk the chameleon by the finger's movement.
    */
   protected final void pointerDragged(int x, int y) {
      switch(this.state) {
      case 0:
         break;
      case 1:
         if(!this.targetReached) {
            // Walking starts from idle only after moving more than 5 px, outside the hit pose and
            // with the tongue at rest.
            if(this.chameleonState == 6 && Math.abs(x - this.pointerDownX) > 5 && this.stateTimer > 5 && !this.tongueShooting && !this.tongueRetracting) {
               this.chameleonState =  7;
            }

            if(this.chameleonState == 7 && Math.abs(x - this.pointerDownX) > 5 && this.stateTimer > 5) {
               // Moves by the distance since the last step, then records x so the next step is
               // relative: pressed at 300 and dragged to 310 moves X from 370 to 380.
               int deltaX = x - this.pointerDownX;
               this.chameleonX += deltaX;
               this.tongueX = this.chameleonX - 5;
               this.tapArmed = false;
               // Reaching 100 or 540 clamps X and returns to idle; the next step over 5 px starts
               // walking again.
               if(this.chameleonX <= 100) {
                  this.chameleonX = 100;
                  this.tongueX = this.chameleonX - 5;
                  this.chameleonState = 6;
                  this.tapArmed = false;
               } else if(this.chameleonX >= 540) {
                  this.chameleonX = 540;
                  this.tongueX = this.chameleonX - 5;
                  this.chameleonState = 6;
                  this.tapArmed = false;
               }

               this.pointerDownX = x;
            } else if(this.chameleonState == 7) {
               this.chameleonState = 6;
            }
         }
      }

   }

   /**
    * Switches to full screen before reading the size so screenWidth and screenHeight cover the
    * whole display. Builds the text renderer and MenuScreen, initialises the menu and starts the
    * loop, which opens in state 0, the menu, since state defaults to 0.
    */
   public StickyTrickCanvas(StickyTrickMidlet midlet) {
      this.setFullScreenMode(true);
      this.midlet = midlet;
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      this.designWidth = 640;
      this.designHeight = 360;
      
      if(this.controller == null) {
         if(this.textRenderer == null) {
            this.textRenderer = new TextRenderer();
         }
         this.controller = new MenuScreen(this, textRenderer);
      }

      this.controller.init();
      this.startThread();
      this.random = new Random();
   }
}
