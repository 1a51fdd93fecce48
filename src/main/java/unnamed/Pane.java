package unnamed;

/** 
 * Base class for the user interface panes; all handlers do nothing 
 * by default.
 */
public class Pane
{
	/** 
	 * Paints the pane to the screen.
	 * @param g The graphics object to use to draw
	 * @param drawX The starting x coordinate to draw from
	 * @param drawY The starting y coordinate to draw from
	 * @param drawW The width of the available drawing space
	 * @param drawH The height of the available drawing space
	 */
	public void render(KumGraphics g, int drawX, int drawY, int drawW, int drawH)
	{
	}
	

	/** 
	 * Updates the pane for the time that the application has been 
	 * running.
	 * @param dt The amount of time that the application has been running
	 */
	public void update(int dt)
	{
	}

	/** 
	 * Handles key presses.
	 * @param fullKeyCode The code for the key pressed
	 * @param keyAction The game action for the key pressed
	 */
	public void onKeyPressed(int fullKeyCode, int keyAction)
	{
	}
}
