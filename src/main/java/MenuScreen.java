/*
 * Drives the title and menu screens through an integer state. The states are 0 for the splash, 1
 * for the main menu, 2 for options, 3 for help and 4 for about. `update` leaves the splash after
 * 60 frames of the canvas frame counter, and `applyAction` runs whichever menu entry `selected`
 * names. `render` draws the current state and shows the keyboard selection by painting that button
 * briefly in its pressed state. The menu buttons are built once, when the menu is first shown, and
 * are then only repositioned.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
    StickyTrickCanvas game;
    int state;
    private int screenWidth;
    private int screenHeight;
    private Image logoImage;
    private Image splashImage;
    private Image aboutLogo;
    private Image gameLogo;
    private Image helpText;
    private Font font;
    boolean hasContinue;
    boolean soundOn;
    boolean vibrateOn;
    MenuButton continueButton;
    MenuButton playButton;
    MenuButton optionButton;
    MenuButton helpButton;
    MenuButton aboutButton;
    MenuButton exitButton;
    MenuButton soundOnButton;
    MenuButton soundOffButton;
    MenuButton vibrateOnButton;
    MenuButton vibrateOffButton;
    MenuButton rulesButton;
    MenuButton homeIcon;
    /**
     * -1 means nothing is selected; 0 to 5 map to continue, play, option, help, about and exit, in
     * the same order as the cases of `applyAction` and `render`.
     */
    int selected;
    /**
     * On the options screen, 0 highlights the sound toggle and 1 the vibrate toggle.
     */
    byte pendingSelection;

    public MenuScreen(StickyTrickCanvas g, TextRenderer td)
    {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        soundOn = true; vibrateOn = true; selected = -1;
        game = g; screenWidth = g.screenWidth; screenHeight = g.screenHeight;
    }

    public final void init()
    {
        // Entering state 0 loads the splash resources.
        changeState(0);
    }

    public final void loadImages()
    {
        // One try covers all five loads, so a failure leaves that image and every later one null;
        // for example, a missing splash also leaves the game logo, about logo and help text unset.
        try
        {
        	logoImage = Image.createImage("/res/menu/logo.png");
        	splashImage = Image.createImage("/res/menu/splash.png");
        	gameLogo = Image.createImage("/res/menu/gamelogo.png");
        	aboutLogo = Image.createImage("/res/menu/aboutLogo.png");
                helpText = Image.createImage("/res/menu/helptext.png");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        state = 0;
    }

    public final void showMenu()
    {
        // `update` clears `splashImage` just before switching to state 1, so on that path the menu
        // background is loaded here in its place.
        if(splashImage == null)
        {
            try
            {
            	splashImage = Image.createImage("/res/menu/menubg.png");
            }
            catch(Exception e) {}
        }
        // `continueButton` serves as the marker that every button has already been built.
        if(continueButton==null)
        {
            continueButton = new MenuButton(0, 0, "/res/menu/continue0.png","/res/menu/continue1.png");
            playButton = new MenuButton(0, 0, "/res/menu/play0.png","/res/menu/play1.png");
            optionButton = new MenuButton(0, 0, "/res/menu/option0.png","/res/menu/option1.png");
            helpButton = new MenuButton(0, 0, "/res/menu/help0.png","/res/menu/help1.png");
            aboutButton = new MenuButton(0, 0, "/res/menu/about0.png","/res/menu/about1.png");
            exitButton = new MenuButton(0, 0, "/res/menu/exit0.png","/res/menu/exit1.png");
            // The subtraction binds before the shift, so with screenWidth 360 the button's x is
            // (360-154)>>1 = 103, centring an image of that fixed width.
            soundOnButton = new MenuButton(screenWidth-154>>1, 133, "/res/menu/soundon0.png","/res/menu/soundon1.png");
            soundOffButton = new MenuButton(screenWidth-159>>1, 133, "/res/menu/soundoff0.png","/res/menu/soundoff1.png");
            vibrateOnButton = new MenuButton(screenWidth-200>>1, 206, "/res/menu/vibrateon0.png","/res/menu/vibrateon1.png");
            vibrateOffButton = new MenuButton(screenWidth-205>>1, 206, "/res/menu/vibrateoff0.png","/res/menu/vibrateoff1.png");
            homeIcon = new MenuButton(screenWidth-55, 8, "/res/menu/homeIcon0.png", "/res/menu/homeIcon1.png");
        }
        if(hasContinue)
        {
            // The buttons are centred inside a 300-pixel column on the right edge, e.g.
            // screenWidth 640 with a 200-wide image gives 340+50 = 390, and the rows are 58 pixels
            // apart.
            continueButton.setPosition(screenWidth-300+(300-continueButton.width>>1), 13);
            playButton.setPosition(screenWidth-300+(300-playButton.width >>1), continueButton.y+58);
            optionButton.setPosition(screenWidth-300+(300-optionButton.width >>1), playButton.y+58);
            helpButton.setPosition(screenWidth-300+(300-helpButton.width >>1), optionButton.y+58);
            aboutButton.setPosition(screenWidth-300+(300-aboutButton.width >>1), helpButton.y+58);
            exitButton.setPosition(screenWidth-300+(300-exitButton.width >>1), aboutButton.y+58);
        }
        else
        {
            // Without the continue row, the five buttons start lower, at 41 instead of 13, so the
            // column stays roughly centred (273 against 303 for the last row).
            playButton.setPosition(screenWidth-300+(300-playButton.width >>1), 41);
            optionButton.setPosition(screenWidth-300+(300-optionButton.width >>1), playButton.y+58);
            helpButton.setPosition(screenWidth-300+(300-helpButton.width >>1), optionButton.y+58);
            aboutButton.setPosition(screenWidth-300+(300-aboutButton.width >>1), helpButton.y+58);
            exitButton.setPosition(screenWidth-300+(300-exitButton.width >>1), aboutButton.y+58);
        }
        state = 1;
    }

    private void changeState(int newState)
    {
        // States 2 and 4 need no setup here and only have `state` assigned below.
        switch(newState)
        {
            case 0:
                loadImages();
                break;

            case 1:
                showMenu();
                break;

            case 3:
                if(rulesButton==null)
                {
                    // Both colours are -1, so this button draws only its label, with the label
                    // placed at the button's own corner.
                    rulesButton = new MenuButton(screenWidth-250, 44, 184, 280, -1, -1);
                    rulesButton.labelX = rulesButton.x;
                    rulesButton.labelY = rulesButton.y;
                    rulesButton.label = "Pallankuzhi is a traditional two players board game of Tamil Nadu.\n"+
                                            "\nHere the board has two rows with 7 pits on each side. Both the players place 5 seeds in each of the 7 pits on their side.\n"+
                                            "\nAs the game proceeds, each player distributes the seeds over all the pits. The idea is to capture as many seeds as possible. "+
                                            "\n\nThe game ends when one players captures all the seeds and is declared the winner.";
                }
                break;
        }
        state = newState;
    }

    void applyAction()
    {
        switch(selected)
        {
            case 0:
                // Continue leaves the current game running and sets the canvas state to 5.
                game.state = 5;
                break;

            case 1:
                // A new game resets the level, animation frame and play timer, and turns on the
                // continue entry for later menu visits.
                game.level = 0;
                game.chameleonFrame = 0;
                game.startLevel();
                hasContinue = true;
                game.playTime = 0;
                game.prepareGame(5);
                break;

            case 2:
                changeState(2);
                break;

            case 3:
                changeState(3);
                break;

            case 4:
                changeState(4);
                break;

            case 5:
                game.midlet.exitGame();
                break;
        }
    }

    public final void update()
    {
        switch(state)
        {
            case 0:
	            // Together with `render`, this gives frames 0 to 39 as the logo on white, frames
	            // 40 to 60 as the splash image, and then the menu.
	            if(game.frameCounter>60)
	            {
	                splashImage = null;
	                changeState(1);
	            }
                break;
        }
    }

    public final void render(Graphics g)
    {
        g.setFont(font);
        switch(state)
        {
            // Unknown states draw nothing, and both this return and the returns in states 0 and 1
            // skip the home icon, which is drawn only on screens 2 to 4.
            default:
                return;

            case 0:
                if(game.frameCounter<40)
                {
                    g.setColor(0xffffff);
                    g.fillRect(0,0,screenWidth,screenHeight);
                    g.drawImage(logoImage, screenWidth>>1, screenHeight>>1, Graphics.HCENTER | Graphics.VCENTER);
                }
                else
                    g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                return;

            case 1:
                g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(gameLogo, 32, 44, Graphics.TOP | Graphics.LEFT);
                if(hasContinue)
                    continueButton.paint(g);
                playButton.paint(g);
                optionButton.paint(g);
                helpButton.paint(g);
                aboutButton.paint(g);
                exitButton.paint(g);
                // The highlight is skipped when the button is already pressed by touch; otherwise
                // it is painted as pressed and then set back to 0 so the touch logic sees no
                // change.
                switch(selected)
                {
                    case 0:
                        // Continue can be highlighted only while it is shown.
                        if(!hasContinue||continueButton.state!=0)
                            break;
                        continueButton.state = 1;
                        continueButton.paint(g);
                        continueButton.state = 0;
                        break;

                    case 1:
                        if(playButton.state!=0)
                            break;
                        playButton.state = 1;
                        playButton.paint(g);
                        playButton.state = 0;
                        break;

                    case 2:
                        if(optionButton.state!=0)
                            break;
                        optionButton.state = 1;
                        optionButton.paint(g);
                        optionButton.state = 0;
                        break;

                    case 3:
                        if(helpButton.state!=0)
                            break;
                        helpButton.state = 1;
                        helpButton.paint(g);
                        helpButton.state = 0;
                        break;

                    case 4:
                        if(aboutButton.state!=0)
                            break;
                        aboutButton.state = 1;
                        aboutButton.paint(g);
                        aboutButton.state = 0;
                        break;

                    case 5:
                        if(exitButton.state!=0)
                            break;
                        exitButton.state = 1;
                        exitButton.paint(g);
                        exitButton.state = 0;
                        break;
                }
                return;

            case 2:
                g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The option button serves as this screen's title, so any leftover pressed state
                // is cleared to draw it in its normal image.
                optionButton.state = 0;
                optionButton.paintAt(g, screenWidth-optionButton.width>>1, 15);
                if(soundOn)
                    soundOnButton.paint(g);
                else
                    soundOffButton.paint(g);
                if(vibrateOn)
                    vibrateOnButton.paint(g);
                else
                    vibrateOffButton.paint(g);
                // Only the toggle that is showing for the current setting is highlighted.
                if(pendingSelection==0)
                {
                    if(soundOn)
                    {
                        if(soundOnButton.state==0)
                        {
                            soundOnButton.state = 1;
                            soundOnButton.paint(g);
                            soundOnButton.state = 0;
                        }
                    }
                    else
                    if(soundOffButton.state==0)
                    {
                        soundOffButton.state = 1;
                        soundOffButton.paint(g);
                        soundOffButton.state = 0;
                    }
                }
                else
                if(pendingSelection==1)
                    if(vibrateOn)
                    {
                        if(vibrateOnButton.state==0)
                        {
                            vibrateOnButton.state = 1;
                            vibrateOnButton.paint(g);
                            vibrateOnButton.state = 0;
                        }
                    }
                    else
                    if(vibrateOffButton.state==0)
                    {
                        vibrateOffButton.state = 1;
                        vibrateOffButton.paint(g);
                        vibrateOffButton.state = 0;
                    }
                break;

            case 3:
                g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                helpButton.paintAt(g, screenWidth-helpButton.width>>1, 15);
                // The help image is limited to the band from y 100 to 305, and the clip is then
                // restored to the full screen so the home icon is not cut.
                g.setClip(0, 100, screenWidth, 205);
                g.drawImage(helpText, screenWidth >>1, 100, Graphics.TOP | Graphics.HCENTER);
                g.setClip(0, 0, screenWidth, screenHeight);
                break;

            case 4:
                g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                aboutButton.paintAt(g, screenWidth-aboutButton.width>>1, 15);
                if(aboutLogo!=null)
                    g.drawImage(aboutLogo, screenWidth-aboutLogo.getWidth()>>1, screenHeight-aboutLogo.getHeight()>>1, Graphics.TOP | Graphics.LEFT);
                break;
        }
        homeIcon.paint(g);
    }
}
