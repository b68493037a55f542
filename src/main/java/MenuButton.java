/*
 * A touch button that is drawn either from a pair of images (normal and pressed) or, when it has
 * no image array, as a filled rectangle with a text label. `isHit` is called on a press and moves
 * the button into the pressed state when the point falls inside it. `release` is called on the
 * matching lift and reports a click only if the lift also lands on the button. `paint` and
 * `paintAt` pick the image or fill colour by the current state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuButton
{
    int x, y;
    int width;
    private int height;
    /**
     * 0 is normal and 1 is pressed; this value indexes both `images` and `colors` directly, so it
     * must stay 0 or 1.
     */
    byte state = 0;
    private byte type = 1;
    private Image images[];
    private Sprite sprite;
    /**
     * Fill colour per state; -1 means no rectangle is filled and only the label is drawn.
     */
    private int colors[] = {
        0, 0xff0000
    };
    String label = "button";
    private int clipIndex = 0;
    int labelX, labelY;
    /**
     * Shared by every button and bumped by two of the constructors, so each gets a distinct
     * default label; being a byte, it wraps after 127.
     */
    private static byte count = 0;

    public final void setPosition(int newX, int newY){x=newX;y=newY;}
    
    public MenuButton()
    {
        images = new Image[2];
    }
    
    public MenuButton(int left, int top, int w, int h, int color0, int color1)
    {
        x = left; y = 44; width = 184; height = 280;
        colors[0] = -1; colors[1] = -1;
        type = 1;
        count++;
        label = "button" + count;
        labelX = left+5; labelY = 49;
    }

    public MenuButton(int left, int top, String normalImage, String pressedImage)
    {
        x = left; y = top;
        // The array is only allocated by the no-argument constructor, so here it is still null and
        // is created.
        if(images ==null)
            images = new Image[2];
        // A missing resource is swallowed and leaves its slot null.
        try{
        	images[0] = Image.createImage(normalImage);
        }
        catch(Exception e) {
        }
        try{
        	images[1] = Image.createImage(pressedImage);
        }
        catch(Exception e) {
        }
        // With no pressed image, the normal image is shown in both states.
        if(images[1] == null && images[0] != null)
            images[1] = images[0];
        // The size comes from whichever image loaded; if neither did, width and height stay 0 and
        // the bounds test can never succeed.
        if(images[0] != null)
        {
            width = images[0].getWidth();
            height = images[0].getHeight();
        }
        else if(images[1] != null)
        {
            width = images[1].getWidth();
            height = images[1].getHeight();
        }
        type = 1;
        count++;
        label = "button" + count;
    }

    public final boolean isHit(int px, int py)
    {
        boolean flag = false;
        // An already pressed button is not tested again, so a second press cannot re-trigger it.
        if(state==0)
        {
            boolean flag2;
            if(type==2&&images!=null)
            {
                if(sprite == null)
                    sprite = new Sprite(Image.createImage(2, 2));
                sprite.setPosition(px, py);
                if(images[0] != null)
                    flag2 = sprite.collidesWith(images[0], x, y, false);
                else
                    flag2 = sprite.collidesWith(images[1], x, y, false);
            }
            else
                flag2 = px > x&&px < x+width&&py > y&&py < y+height;
            // The bounds are exclusive, e.g. x=10 and width=50 accept px from 11 to 59 only.
            if(flag = flag2)
                state = 1;
        }
        return flag;
    }

    public final boolean release(int px, int py)
    {
        if(state==1)
        {
            // The button is reset first so that `isHit` can run its test again; it sets the state
            // back to 1 only if the release point is still inside.
            state = 0;
            isHit(px,py);
            if(state==1)
            {
                state = 0;
                return true;
            }
            else
                return false;
        }
        else
            return false;
    }

    public final void paint(Graphics g)
    {
    	if(images!=null)
    	{
            if(images[state] != null)
            	g.drawImage(images[state], x, y, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            if(colors[state] != -1)
            {
                g.setColor(colors[state]);
                g.fillRect(x,y,width,height);
            }
            g.setColor(0);
            g.drawString(label, labelX, labelY, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    public final void paintAt(Graphics g, int x, int y)
    {
        if(images!=null)
        {
            if(images[state] != null)
                g.drawImage(images[state], x, y, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            if(colors[state] != -1)
            {
                g.setColor(colors[state]);
                g.fillRect(x,y,width,height);
            }
            g.setColor(0);
            g.drawString(label, labelX, labelY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
