/*
 * Draws text and numbers from bitmap font sheets. `drawWrappedString` measures glyphs with a width
 * table to split text into lines at gaps, newlines or an overlong word, then draws each glyph by
 * clipping to its cell and shifting the sheet. The three number methods use vertical strips, where
 * a character's index in `digitChars` or `signChars` selects its row. Each method saves the
 * caller's clip at the start and puts it back at the end.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer
{
    private Image fontImages[];//font0 -> main proportional font
    private Image digitImage;  //fonts2 -> small digits and /
    private Image signImage;   //fonts1 -> big digits and -
    private Image mediumImage; //fonts3 -> medium digits and -
    
    private String digitChars  = "0123456789/";
    private String signChars = "0123456789-";
    
    /**
     * Glyph widths in pixels, indexed by character code minus 33, so '!' is entry 0; for example
     * 'H' (72) is entry 39 with width 15.
     */
    private static byte[][] charWidths =  {
                                              {
                                                   4,8,15,13,19,15,4,8,8,8,14,4,8,4,9,12,8,12,12,13,12,12,12,12,12,4,4,12,13,13,12,23,15,14,15,15,14,13,17,15,5,10,15,12,18,15,17,14,17,17,14,14,15,15,23,15,17,14,6,9,6,10,14,5,12,12,10,12,12,9,12,12,4,6,11,4,17,12,12,12,12,8,10,6,12,13,18,11,13,12,9,4,9,14,0,0
                                              }
                                          };

	/**
	 * The width and height of one glyph cell in the proportional font sheet.
	 */
	private byte charSize[] = {23,25};
    
   	
   	public TextRenderer()
    {
        // The first image that fails to load ends the constructor, leaving it and all later images
        // null.
        try
        {
            fontImages = new Image[1];
            fontImages[0] = Image.createImage("/res/drawstring/font0.png");
            digitImage = Image.createImage("/res/drawstring/fonts2.png");
            signImage = Image.createImage("/res/drawstring/fonts1.png");
            mediumImage = Image.createImage("/res/drawstring/fonts3.png");
            
        }
        catch(Exception e)
        {
            return;
        }
    }
   	
	public final void drawWrappedString(String aString, Graphics g, int sx, int sy, int dir, int wrapWidth, int fontNo)
	{
	   	// `total` holds the width of the words already placed on the line, `x2` the width of the
	   	// current word plus the gap before it, and `end` the index where the line will stop.
	   	int total, x2, curr, start, end = 0, width, i = 0;
	   	char aChar[] = aString.toCharArray();
	   	int clipX = g.getClipX(), clipY = g.getClipY();
	   	int clipW = g.getClipWidth(), clipH = g.getClipHeight();
	   	byte breakL = 0;
	   	
	   	while(i<aChar.length)
	   	{
			total = 0; x2 = 0; curr = i; start = i;
			// find where the line ends: last gap before the wrap width, a newline or the end of the text
			while((total+x2)<=wrapWidth)
			{
			    if(curr==aChar.length||aChar[curr]=='\n')
				{
				    end = curr;
						break;
				}
				// Curly single quotes are measured as the ASCII apostrophe they are drawn as, so a
				// line never breaks at one and drops it.
				if(aChar[curr]==8217||aChar[curr]==8216||aChar[curr]==8219)
				    aChar[curr] = 39;
			
				// A space commits the pending word, marks a possible break and starts the next
				// word with a 5-pixel gap.
				if(aChar[curr]==' '||aChar[curr]=='\240')
				{
				    total+=x2;
				    end = curr;
				    x2 = 5;
				}
				else if(aChar[curr]<' '||aChar[curr]>127)
				{
				    total+=x2;
				    end = curr;
				    x2 = 3;
				}
				else
				{
					// For "Hi", 'H' adds 15 and 'i' (entry 72) adds 4, so x2 is 19.
					x2+=charWidths[0][aChar[curr]-33];
					// A single word wider than the line is cut where it overflows, and `breakL`
					// marks that case.
					if(total==0&&x2>wrapWidth)
					{
						// a word wider than the line is cut here
						breakL = 1;
						end = curr;
						break;
					}
				}
				curr++;
			}
               	    // Each line is drawn starting at x 39.
               	    width = 39;
               	    // Lines above the clip are measured but not drawn, though `sy` still advances.
               	    if(sy>=(clipY-charSize[1]))
               	    {
		        for(int j = start; j < end; j++)
		        {
                        // glyphs sit in columns of 16 rows inside the font image
                        int posCnt = aChar[j]-33;
                        if(aChar[j]>' '&&aChar[j]!='\240')
                        {
                            if(aChar[j]>127)
                            {
                                if(aChar[j]==8217||
                                   aChar[j]==8216||
                                   aChar[j]==8219)
                                {
                                    aChar[j] = 39;
                                    posCnt = aChar[j]-33;
                                    // The clip is one pixel wider than the advance, so only this
                                    // glyph's cell shows through.
                                    g.clipRect(width,sy,charWidths[0][posCnt]+1,charSize[1]);
                                    g.drawImage(fontImages[0], width-(posCnt>>4)*charSize[0], sy-(posCnt&0xf)*charSize[1], Graphics.TOP | Graphics.LEFT);
                                    width+=charWidths[0][posCnt];
                                }
                                else
                                    width+=3;
                            }
                            else
                            {
                                g.clipRect(width,sy,charWidths[0][posCnt]+1,charSize[1]);
                                g.drawImage(fontImages[0], width-(posCnt>>4)*charSize[0], sy-(posCnt&0xf)*charSize[1], Graphics.TOP | Graphics.LEFT);
                                width+=charWidths[0][posCnt];
                            }
                        }
                        else
                            width+=5;
                        // The clip is restored after each glyph so that the next `clipRect` starts
                        // from the caller's region.
                        g.setClip(clipX,clipY,clipW,clipH);
		        }
               	    }
			g.setClip(clipX,clipY,clipW,clipH);
		        sy+=charSize[1]+2;
			// Normally `i++` then skips the space or newline at `end`; after a mid-word cut, the
			// minus one cancels that step, so the cut character begins the next line.
			i = end-(breakL==1?1:0); breakL = 0;
			// Drawing stops once the next line would start below the clip.
			if(sy>(clipY+clipH))
			    break;
			i++;
		}
	}
	
	/**
	 * Cells are 17 by 21, with '/' at row 10. With dir 0 the digits run rightward from sx; with
	 * dir 2 they are drawn from the last character leftward, so sx is the right-aligned cell; any
	 * other dir draws nothing. Characters not in the set are skipped without advancing.
	 */
	public final void drawDigits(String digitStr, Graphics g, int sx, int sy, int dir)
	{
	   	int index;
                int clipX = g.getClipX(), clipY = g.getClipY();
                int clipW = g.getClipWidth(), clipH = g.getClipHeight();
                index = 0;
	   	if(dir==0)
	   	{
	             	for(byte n = 0; n<digitStr.length(); n++)
	            	{
	                   	if((index = digitChars.indexOf(digitStr.charAt(n)))>=0)
        	           	{
        	        		g.setClip(sx,sy,17,21);
        	        		g.drawImage(digitImage, sx, sy-index*21, Graphics.TOP | Graphics.LEFT);
        	        		sx+=17;
        	        }
	            }
	    }
	   	else if(dir==2)
	   	{
	   	    for(int n = digitStr.length()-1; n>=0; n--)
	       	{
	       	    if((index = digitChars.indexOf(digitStr.charAt(n)))>=0)
	       	    {
	       	        g.setClip(sx,sy,17,21);
	       	        g.drawImage(digitImage, sx, sy-index*21, Graphics.TOP | Graphics.LEFT);
	        	    	if(dir==2)
	        	        sx-=17;
                    }
	            }
	    }
        g.setClip(clipX,clipY,clipW,clipH);
   }
   
   /**
    * Cells are 27 by 33, with '-' at row 10, so '-' is drawn with the strip shifted up 330; dir is
    * not used.
    */
   public final void drawSignedNumber(String digitStr, Graphics g, int sx, int sy, int dir)
   {
       int index;
       int clipX = g.getClipX(), clipY = g.getClipY();
       int clipW = g.getClipWidth(), clipH = g.getClipHeight();
       index = 0;
       for(byte n = 0; n < digitStr.length(); n++)
       {
           if((index = signChars.indexOf(digitStr.charAt(n)))>=0)
           {
               g.setClip(sx,sy,27,33);
               g.drawImage(signImage, sx, sy-index*33, Graphics.TOP | Graphics.LEFT);
               sx+=27;
           }
       }
       g.setClip(clipX,clipY,clipW,clipH);
   }
   
   /**
    * The same as `drawSignedNumber`, but with the medium strip and 16 by 21 cells.
    */
   public final void drawSmallSignedNumber(String digitStr, Graphics g, int sx, int sy, int dir)
   {
       int index;
       int clipX = g.getClipX(), clipY = g.getClipY();
       int clipW = g.getClipWidth(), clipH = g.getClipHeight();
       index = 0;
       for(byte n = 0; n < digitStr.length(); n++)
       {
           if((index = signChars.indexOf(digitStr.charAt(n)))>=0)
           {
               g.setClip(sx,sy,16,21);
               g.drawImage(mediumImage, sx, sy-index*21, Graphics.TOP | Graphics.LEFT);
               sx+=16;
           }
       }
       g.setClip(clipX,clipY,clipW,clipH);
   }
}
