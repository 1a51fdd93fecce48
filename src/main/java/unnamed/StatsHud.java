/*
 * Draws the in-game statistics overlay: a panel sprite near the top-right corner holding a
 * shot-percentage bar, a hit-percentage bar over it and a blinking marker at the required hit
 * percentage, plus the score at the top-left. loadResources must run before updateBlink or draw,
 * which otherwise log and return false. All state is static and shared; getInstance lazily creates
 * the single object needed to call draw, and updateBlink sets the blink phase that drawMarker
 * reads.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The ingame statistical system.
 */
public final class StatsHud
{
	//------------------------------------------------------------
	// singleton
	
	public static StatsHud getInstance()
	{
		if (StatsHud.instance == null)
		{
			StatsHud.instance = new StatsHud();
		}
		
		return StatsHud.instance;
	}
	
	private static StatsHud instance = null;
	
	//------------------------------------------------------------
	// private
	
	private StatsHud()
	{
	}
	
	private static boolean loadSprite(final String filename)
	{
		statsSprite = GameSprite.load("/data/graph/" + filename);
		loaded = true;
		
		return true;
	}
	
	//------------------------------------------------------------
	// public methods
	
	/**
	 * Loads resources.
	 */
	public static boolean loadResources()
	{
		if (!loadSprite("stats"))
			return false;
		
		loaded = true;
	
		return true;
	}
	
	//------------------------------------------------------------
	// appearance logic
	
	/**
	 * Updates the blink status.
	 */
	public static boolean updateBlink(final long millis)
	{
		// blink is true in odd 330 ms periods: millis 400 gives 400/330 = 1, so it is on, while
		// 700 gives 2, so it is off.
		if (!loaded)
		{
			DebugLog.log(0, "Error(STATS), Resources not initialised");
			return false;
		}
		
		// set blink status
		blink = (millis/330) % 2 == 1;
		
		return true;
	}
	private static void drawBar(KumGraphics c, int percentType, int percent, int x0, int y0)
	{
		// A zero percentage draws nothing.
		if (percent == 0) return;
		
		final int x = 0, y = 0;
		final int w = c.width * (50) / 100;
		final int h = c.height;
		// The full bar spans half the canvas width and starts 13% of the width to the right of x0.
		// On a 240-wide canvas, 40% gives 120*40/100 = 48 pixels, starting 31 pixels in.
		int barwidth = w * percent / 100;
		int barheight;
		switch(percentType)
		{
		// Type 1, hits: a red bar 3.5% of the height tall, placed 3.5% of the height below y0,
		// outlined on its right, top and bottom.
		case 1:
			barheight = h * 7/200;
			
			// main
			c.setColorRgb(230, 60, 60);
			c.fillRect(x+x0 + c.width * (13)/100, y+y0 + c.height * (35)/1000, barwidth, barheight);
			
			// edge
			c.setColorRgb(115, 30, 30);
			final int edgeWidth = 1;
			int ex = -1+barwidth;
			// When the bar rounds to zero width, the edge column stays at the bar's start instead
			// of one pixel to its left.
			if (ex < 0) ex = 0;
			c.fillRect(ex + (x+x0 + c.width * (13)/100), y+y0 + c.height * (35)/1000, edgeWidth, barheight);
			c.fillRect(x+x0 + c.width * (13)/100, y+y0 + c.height * (35)/1000, barwidth, edgeWidth);
			c.fillRect(x+x0 + c.width * (13)/100, y+y0 + c.height * (35)/1000 + barheight-1, barwidth, edgeWidth);
			break;
		// Type 2, shots: a taller teal bar placed 2.5% of the height below y0, with only a right
		// edge. On a 320-high canvas it covers rows 8–24, and the hit bar covers rows 11–21 inside
		// it.
		case 2:

			barheight = h * 11 / 200;
			
			// main
			c.setColorRgb(80, 158, 158);
			c.fillRect(x+x0 + c.width * (13)/100, y+y0 + c.height * (25)/1000, barwidth, barheight);
			
			// edge
			c.setColorRgb(40, 80, 80);
			int ex2 = -1+barwidth;
			if (ex2 < 0) ex2 = 0;
			c.fillRect(ex2 + (x+x0 + c.width * (13)/100), y+y0 + c.height * (25)/1000, 1, barheight);
			break;
		default:
			DebugLog.log(0, "ERROR! Unknown bar type");
			break;
		}
	}
	
	private static void drawMarker(KumGraphics c, int percent, int x0, int y0, boolean good)
	{
		if (percent == 0)
			return;
		
		// The marker sits just below the shot bar. Its column ex equals the last column a bar of
		// the same percentage fills, so it lines up with that bar's end.
		final int y = c.height * 25/1000 + c.height * 11/200 + 1;
		final int w = c.width * 50/100;
		int ex = x0 + c.width * (13)/100 - 1 + w * percent / 100;
		// Drawn only in the blink-on phase: a dark upward triangle five rows tall with a lighter
		// three-row inner fill. It is green when the required hits are reached and red otherwise.
		if (blink)
		{
			if (good) { c.setColorRgb( 10,  80,  10); }
			else      { c.setColorRgb( 80,  10,  10); }
			c.fillRect(ex,   1+y+y0, 1, 1);
			c.fillRect(ex-1, 2+y+y0, 3, 1);
			c.fillRect(ex-2, 3+y+y0, 5, 1);
			c.fillRect(ex-3, 4+y+y0, 7, 1);
			c.fillRect(ex-4, 5+y+y0, 9, 1);

			if (good) { c.setColorRgb(120, 255, 120); }
			else      { c.setColorRgb(255, 120, 120); }
			c.fillRect(ex,   2+y+y0, 1, 1);
			c.fillRect(ex-1, 3+y+y0, 3, 1);
			c.fillRect(ex-2, 4+y+y0, 5, 1);
		}
	}

	public final boolean draw(KumGraphics c)
	{
		if (!loaded)
		{
			DebugLog.log(0, "Error(STATS), Resources not initialised");
			return false;
		}
		
		final int x0 = statsSprite.refX;
		final int y0 = statsSprite.refY;
		
		// GameSprite.draw subtracts refX and refY again, so the panel's top-left lands a 64th of
		// the width in from the right edge and a 64th of the height down. The bars and the marker
		// use that same corner as their origin.
		final int x = c.width-statsSprite.getWidth()+x0;
		final int y = y0;
		statsSprite.draw(c, x-c.width/64, y+c.height/64);
		
		final int hitPercent = GameState.getInstance().getHitPercent();
		final int shotPercent = GameState.getInstance().getShotPercent();
		final int requiredPercent = GameState.getInstance().getRequiredHits(GameState.getInstance().level);
		
		// The shot bar is drawn first so the hit bar lies on top of it.
		StatsHud.drawBar(c, 2, shotPercent, x-c.width/64-x0, y+c.height/64-y0);
		StatsHud.drawBar(c, 1, hitPercent,  x-c.width/64-x0, y+c.height/64-y0);
		
		StatsHud.drawMarker(c, requiredPercent, x-c.width/64-x0, y+c.height/64-y0, (requiredPercent <= hitPercent));
		
		final KumFont mnfont = KumFont.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		c.setFont(mnfont);
        
		final int x2 = c.width*1/64;
		final int y2 = c.height/64;

    	// shadow
    	c.setColorRgb(65, 65, 32);
    	// The score goes in the top-left corner: a dark shadow one pixel right and one pixel down,
    	// then yellow text on top.
    	final String scoreStr = "" + GameState.getInstance().score;
		c.drawString(scoreStr, x2+1, y2, Graphics.TOP | Graphics.LEFT);
		c.drawString(scoreStr, x2, y2+1, Graphics.TOP | Graphics.LEFT);
				
		// front
        c.setColorRgb(255, 255, 0);
		c.drawString(scoreStr, x2, y2, Graphics.TOP | Graphics.LEFT);
        
		return true;
	}
	
	//------------------------------------------------------------
	// private
	
	private static GameSprite statsSprite = null;
	private static boolean blink = false;
	private static boolean loaded = false;
}
/***************** eof *****************/
