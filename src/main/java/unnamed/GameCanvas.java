/*
 * Forwards paint and key events from the canvas to the FrameMIDlet and, in full-screen mode, can
 * report configured dimensions instead of the device's own. Full screen is entered through
 * showNotify or setFullScreenMode, and setFullScreenMode tells the midlet it is set up. getWidth
 * and getHeight then consult that state.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import zallaria.mobeng.frame.FrameMIDlet;

/**
 * The game's canvas.
 */
public final class GameCanvas extends Canvas
{
	//----------------------------------------------------------------
	
	public FrameMIDlet midlet = null;

	//----------------------------------------------------------------
	// public methods - lifecycle

	public GameCanvas(FrameMIDlet midlet)
	{
		this.midlet = midlet;
	}
	
	//----------------------------------------------------------------
	// canvas events
	
	public synchronized void paint(Graphics g2) 
	{
		midlet.paint(g2);
	}
	
	public void keyPressed(int keyCode) 
	{
		midlet.keyPressed(keyCode);
	}
	
	public void keyReleased(int keyCode) 
	{
		midlet.keyReleased(keyCode);
	}
	
	public int getGameAction(int keyCode) 
	{
		return super.getGameAction(keyCode);
	}
	
	//----------------------------------------------------------------
	
	public int getKeyCode(int gameAction) 
	{
		return super.getKeyCode(gameAction);
	}
	
	public void sizeChanged(int w, int h) 
	{
	}
	
	/**
	 * Does nothing once full screen is set up, so later shows do not switch modes again.
	 */
	public void showNotify() 
	{
		// enter full screen right away if configured to
		if (!this.midlet.isFullScreenModeSetUp() && Configuration.isFullScreenInShowNotify())
			this.setFullScreenMode(true);
	}

	public int getHeight() 
	{
		int retval = super.getHeight();
		
		// in full screen mode, use the configured height where required
		if (this.midlet.isFullScreenModeSetUp())
		{
			if (Configuration.isRequiresHardcodedCanvasDimensions())
			{
				retval = Configuration.getCanvasHeight();
			}
			else
			{
				// A reported height of 144 is replaced only when the configured height is 208; any
				// other mismatch is left as reported.
				if (retval == 144 && Configuration.getCanvasHeight() == 208)
				{
					retval = Configuration.getCanvasHeight();
				}
			}
		}
		
		return retval;
	}
	
	public int getWidth() 
	{
		int retval = super.getWidth();
		
		// in full screen mode, use the configured width where required
		if (this.midlet.isFullScreenModeSetUp() && Configuration.isRequiresHardcodedCanvasDimensions())
		{
			retval = Configuration.getCanvasWidth();
		}
		
		return retval;
	}
	
	public void setFullScreenMode(boolean fullScreenMode) 
	{
		super.setFullScreenMode(fullScreenMode);
		// The title is cleared after the switch. Only enabling full screen notifies the midlet, so
		// turning it off leaves the midlet's set-up state unchanged.
		setTitle(null);
		
		if (fullScreenMode)
			this.midlet.fullScreenModeHasBeenSetUp();
	}
}
/***************** eof *****************/
