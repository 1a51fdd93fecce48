package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** 
 * This class is the menu pane that asks the user whether they have 
 * got a pass code.  It offers the 'Yes', 'No', 'Help' and 'Exit' 
 * menu options.
 */
public final class MenuPane extends Pane
{
	/**
	 * The menu selection position
	 */
	private int selection = 0;
	/**
	 * The minimum menu selection position
	 */
	private int minEntry = 0;
	/**
	 * The maximum menu selection position
	 */
	private int maxEntry = MenuPane.labels.length-1;
	/**
	 * The menu labels for the menu options
	 */
	final static private String[] labels = { "Yes", "No", "Help", "Exit" };
	
	
	/** 
	 * Constructs an instance of the class and preselects a menu 
	 * option depending on whether a code has been generated.
	 */
	public MenuPane()
	{
		this.selection = 0;
		this.minEntry = 0;
		this.maxEntry = MenuPane.labels.length-1;
		StorageState game = StorageState.getInstance();
		if(game.getGeneratedAppExecutionId() == -1)
		{
			// they haven't generated a code
			this.setSelection(1);
		}
		else
		{
			// they have generated a code
			this.setSelection(0);
		}
	}
	
	/**
	 * Sets the menu selection position.
	 * @param selection The menu selection position
	 */
	private void setSelection(int selection)
	{
		if((selection >= this.minEntry) && (selection <= this.maxEntry))
		{
			this.selection = selection;
		}
		else
		{
			DebugLog.log(0, "MenuPane.setMenuSelectionPosition(): "+
				"invalid menu position.");
		}
	}

	/** 
	 * Updates the pane state for the current play time.
	 * @param playtime The time that the application has been played 
	 * for
	 */
	public final void update(int playtime)
	{
	}

	/** 
	 * Draws the pane to the screen.
	 * @param g The graphics object to use to draw the menu
	 * @param drawX The x coordinate to start drawing the pane from
	 * @param drawY The y coordinate to start drawing the pane from
	 * @param drawW The amount of horizontal space available for 
	 * drawing the pane
	 * @param drawH The amount of vertical space available for 
	 * drawing the pane
	 */
	public final void render(KumGraphics g,
		int drawX, int drawY, int drawW, int drawH)
	{
		final int fontH = g.font.getHeight();
		final int textBorder = 1;
		g.setColorRgb(255, 255, 255);
		g.drawString("Have you got", drawX+(drawW/2),
			drawY+textBorder, (Graphics.TOP|Graphics.HCENTER));
		g.drawString("a pass code?", drawX+(drawW/2),
			drawY+textBorder+fontH, (Graphics.TOP|Graphics.HCENTER));
		drawY += fontH*2+textBorder;
		drawH -= fontH*2+textBorder;
		int menyMargin = 0;
		int menuSections = (this.maxEntry-this.minEntry+1);
		int fillRem = drawH-(4*fontH);
		menuSections++;
		for(int xi=this.minEntry; xi<=this.maxEntry; xi++)
		{
			int drawYi = (fontH*xi)+
				(((xi+1)*fillRem)/menuSections);
			this.renderEntry(g, drawX, drawW,
				drawY+drawYi, xi);
		}
	}
	
	/** 
	 * Draws a single menu entry at the specified location if it is 
	 * not outside the range of valid menu options.
	 * @param g The graphics object to use to draw the menu
	 * @param drawX The x coordinate to start drawing the pane from
	 * @param drawW The amount of horizontal space available for 
	 * drawing the pane
	 * @param drawY The y coordinate to start drawing the menu entry 
	 * from
	 * @param entryPos The menu entry position
	 */
	private void renderEntry(KumGraphics g,
		int drawX, int drawW, int drawY, int entryPos)
	{
		if((entryPos < this.minEntry) || (entryPos > this.maxEntry))
		{
			return;
		}
		// draw the pane
		if(this.selection == entryPos)
		{
			g.setColorRgb(200, 230, 255);
		}
		else
		{
			g.setColorRgb(30, 100, 128);
		}
		final int fontH = g.font.getHeight();
		int stringX = drawX+(drawW/2);
		g.drawString(labels[entryPos], stringX,
			drawY,(Graphics.TOP|Graphics.HCENTER));
		if(this.selection == entryPos)
		{
			int topDrawYpos = drawY - (fontH/5);			
			int botDrawYpos = (drawY+fontH)+(fontH/5);
			g.setColorRgb(200, 230, 255);
			g.fillRect(drawX+drawW/10, topDrawYpos, drawW*8/10, 1);
			g.fillRect(drawX+drawW/10, botDrawYpos, drawW*8/10, 1);
			g.fillRect(drawX+drawW/10, topDrawYpos, 1,fontH/2);
			g.fillRect(drawX+drawW/10, botDrawYpos-fontH/2, 1,fontH/2+1);
			g.fillRect(drawX+drawW*9/10-1, topDrawYpos, 1, fontH/2);
			g.fillRect(drawX+drawW*9/10-1, botDrawYpos-fontH/2, 1,fontH/2+1);
		}
	}

	/** 
	 * Called when a key is pressed.  Up and down move the menu 
	 * selection position and fire carries out the selected menu 
	 * option.
	 * @param fullKeyCode The key code of the key used
	 * @param gameKeyAction The game action (e.g. Canvas.FIRE) for 
	 * the key used
	 */
	public final void onKeyPressed(int fullKeyCode, int gameKeyAction)
	{
		switch(gameKeyAction)
		{
			case Canvas.DOWN:
				this.selection++;
				break;
			case Canvas.UP:
				this.selection--;
				break;
			case Canvas.FIRE:
				switch(this.selection)
				{
					case 0:
						startNewGame();
						break;
					case 1:
						showPasscodeEntry();
						break;
					case 2:
						showHelp();
						break;
					case 3:
						exitApp();
						break;
					default:
						DebugLog.log(0, "MenuPane."+
							"redirectedOnKeyPressed(): "+
							"unknown menu entry.");
						break;
				}
				break;
			default:
				break;
		}
		if(this.selection < this.minEntry)
		{
			this.selection = this.minEntry;
		}
		if(this.selection > this.maxEntry)
		{
			this.selection = this.maxEntry;
		}
	}
	
	/**
	 * Switches from the menu to a <code>PassCodeBox</code>.
	 */
	private static void startNewGame()
	{
		PassCodeBox box = new PassCodeBox(2);
		ModeController.getInstance().changePane(box);
	}

	/**
	 * Switches from the menu to an <code>MessageBoxPane</code> in 
	 * mode 2.
	 */
	private static void showPasscodeEntry()
	{
		MessageBoxPane pane = new MessageBoxPane(2, null);
		ModeController.getInstance().changePane(pane);
	}

	/**
	 * Switches from the menu to an <code>MessageBoxPane</code> in 
	 * mode 1.
	 */
	private static void showHelp()
	{
		MessageBoxPane pane = new MessageBoxPane(1, null);
		ModeController.getInstance().changePane(pane);
	}

	/**
	 * Exits the application.
	 */
	private static void exitApp()
	{
		ModeController.getInstance().exitMidlet();
	}
}
