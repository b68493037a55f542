/*
 * The MIDlet entry point, which owns the game canvas and shows it when started. It also plays two
 * WAV clips, for points and for game over, through players that are created on first use and kept
 * for later calls. Sound is played only while the menu's sound flag is on.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class StickyTrickMidlet extends MIDlet
{
	/**
	 * A field initializer, so the canvas is built, with this MIDlet passed in, before the
	 * constructor body runs.
	 */
	private StickyTrickCanvas game = new StickyTrickCanvas(this);
        
    Display display;
    private Player pointsPlayer;
    private Player gameOverPlayer;

    
    public StickyTrickMidlet()
    {
        display = Display.getDisplay(this);
    }
    
    public final void startApp() 
    {
        // The game thread is started only the first time; a later `startApp` just makes the canvas
        // current again.
        if(game.gameThread == null)
           game.startThread();
        display.setCurrent(game);
    }
        
    public final void pauseApp() {}

    public final void destroyApp(boolean unconditional) {}

    public final void exitGame()
    {
        notifyDestroyed();
    }
    
    public final void playSound(int soundId)
    {
        // Turning sound off in the menu silences both clips here.
        if(!game.controller.soundOn) 
        return;
        try
        {
            switch(soundId)
            {
                case 0:
                    // A still-running game-over sound is cut off so the points sound is not mixed
                    // over it, and rewound so it plays from the start next time.
                    if(gameOverPlayer != null && gameOverPlayer.getState() == Player.STARTED)
                    {
                        gameOverPlayer.stop();
                        gameOverPlayer.setMediaTime(0);
                    }
                    // On first use the player is created, realized, prefetched and started, and
                    // the early return skips the later start below.
                    if(pointsPlayer == null)
                    {
                        pointsPlayer = Manager.createPlayer(getClass().getResourceAsStream("/res/sounds/Points.wav"), "audio/x-wav");
                        if(pointsPlayer.getState() != Player.STARTED)
                        {
                            pointsPlayer.realize();
                            pointsPlayer.prefetch();
                            pointsPlayer.start();
                        }
                        return;
                    }
                    // On later calls, a clip still playing is left alone rather than restarted.
                    if(pointsPlayer.getState() != Player.STARTED)
                        pointsPlayer.start();
                    break;

                case 1:
                    if(gameOverPlayer == null)
                    {
                        gameOverPlayer = Manager.createPlayer(getClass().getResourceAsStream("/res/sounds/GameOver.wav"), "audio/x-wav");
                        if(gameOverPlayer.getState() != Player.STARTED)
                        {
                            gameOverPlayer.realize();
                            gameOverPlayer.prefetch();
                            gameOverPlayer.start();
                        }
                        return;
                    }
                    if(gameOverPlayer.getState() != Player.STARTED)
                        gameOverPlayer.start();
                    break;
            }
        }

        catch(Exception e) {}
    }
}
