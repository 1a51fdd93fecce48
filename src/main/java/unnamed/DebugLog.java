package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import zallaria.mobeng.frame.FrameMIDlet;

/** <br>
 *
 * Keeps an in-memory list of log messages, prints each message to 
 * the console and can show the messages on screen in a simple 
 * viewer that is opened with a key sequence.  Each message is 
 * shown with a character for its severity (<code>'E'</code> for 
 * error, <code>'W'</code> for warning and <code>'I'</code> for 
 * informative) and the time since the midlet started.<br>
 *
 */
public final class DebugLog
{
	/**
	 * Typing 1,1,2,2,3,3,5 in a row while the console is hidden opens the logger; this array must
	 * not be longer than keyHistory.
	 */
	final static private int consoleKeys[]={'1','1','2','2','3','3','5'};
	private static boolean enabled = true, consoleActive = false;
	private static boolean clearLog = false;
	private static FrameMIDlet midlet = null;
	private static int visibleRows = 1;
	private static Vector entries;
	private static boolean detailMode = false;
	private static int detailRow = 0;
	private static boolean detailAllVisible = false;
	private static int selectedIndex = 0;
	/**
	 * Ring buffer of the last ten keys; keyHistoryCur always holds the newest, since it is
	 * advanced before the write.
	 */
	private static int keyHistory[] = new int[10];
	private static int keyHistoryCur = 0;

    private DebugLog()
	{
    }

    /** 
     * Sets up the <code>DebugLog</code> object in readiness for logging.
     */
	public static void init(FrameMIDlet midlet)
	{
		DebugLog.midlet = midlet;
		DebugLog.entries = new Vector();
		DebugLog.enabled = true;
		DebugLog.consoleActive = false;
		DebugLog.clearLog = false;
	}

    /** 
     * Requests that the log be cleared; while the console is shown 
     * this happens when it is left.
     */
	public static void requestClear()
	{
		// Clearing disables logging and drops the entries, so while the console is shown it waits
		// until exit, because paint still reads the entries.
		if(DebugLog.consoleActive)
		{
			DebugLog.clearLog = true;
		}
		else
		{
			DebugLog.disableLogging();
		}
	}

    /**
     * Adds a new log to the logs vector.
     * @param level The severity level of the logged message
     * @param logText The text of the message to log
     */
	public synchronized static void log(int level, String logText)
	{
		if(!DebugLog.enabled)
		{
			return;
		}
		int timeSinceInitialisation = DebugLog.midlet.getCurrentTimeSinceMidletStartupMs();
		LogEntry entry = new LogEntry(level, logText, timeSinceInitialisation);
		// Newest first, so index 0 is the newest; the header shows size minus index, e.g. 20
		// entries at index 0 gives "Msg #20".
		DebugLog.entries.insertElementAt(entry, 0);
		System.out.println(formatEntry(entry));
		// Level 0 is an error and brings up the logger at once.
		if(level == 0)
		{
			DebugLog.midlet.activateLogger();
		}
	}
    
	/**
     * Shows the log console, starting at the newest message.
     * @return <code>true</code> if the logger is enabled
	 */
	public synchronized static boolean enterConsole()
	{
		if(DebugLog.enabled == false)
		{
			return false;
		}
		DebugLog.selectedIndex = 0;
		DebugLog.detailRow = 0;
		DebugLog.detailMode = false;
		DebugLog.consoleActive = true;
		return true;
	}
	public synchronized static void exitConsole()
	{
		if(DebugLog.enabled == false)
		{
			return;
		}
		DebugLog.consoleActive = false;
		if(DebugLog.clearLog)
		{
			DebugLog.clearLog = false;
			DebugLog.disableLogging();
		}
	}

    /**
     * Handles a key press: while the console is hidden it watches 
     * for the key sequence that activates the logger, while the 
     * console is shown it moves through the messages.
     * @param key The key code for the key press
     * @return <code>true</code> if the key event was handled
     */
	public synchronized static boolean onKey(int key)
	{
		// found only starts true while the console is hidden, so with the console shown the key
		// falls through to navigation.
		boolean found = false;
		if(DebugLog.enabled == false)
		{
			return false;
		}
		if(!DebugLog.consoleActive)
		{
			int xi = 0;
			found = true;
			int consoleKeysN = consoleKeys.length;
			int keyHistoryN = keyHistory.length;
			DebugLog.keyHistoryCur++;
			DebugLog.keyHistoryCur %= keyHistoryN;
			DebugLog.keyHistory[DebugLog.keyHistoryCur] = key;
			{
				for(xi = 0; (xi < consoleKeysN) && found; xi++)
				{
					// The first of the last seven keys sits six slots behind the newest; e.g.
					// keyHistoryCur 2, xi 0 gives -4, wrapped to 6. One wrap is enough because the
					// sequence is no longer than the history.
					int matchSpot = DebugLog.keyHistoryCur-(consoleKeysN-1)+xi;
					if(matchSpot < 0)
					{
						matchSpot += keyHistoryN;
					}
					if(consoleKeys[xi] != DebugLog.keyHistory[matchSpot])
					{
						found = false;
					}
				}
			}
		}
		if(found)
		{
			DebugLog.midlet.activateLogger();
			return true;
		}
		
		// not activating the logger - handle the key's effect on the
		// logger's console
		if(DebugLog.consoleActive)
		{
			// Game actions are turned into keypad digits so both kinds of key go through the same
			// switch.
			switch(
				DebugLog.midlet.getFrameCanvas().
				getGameAction(key))
			{
				case Canvas.DOWN:
					// same as the keypad's down key
					key = '8';
					break;
				case Canvas.FIRE:
					// same as the keypad's select key
					key = '5';
					break;
				case Canvas.UP:
					// same as the keypad's up key
					key = '2';
					break;
				default:
					break;
			}
			if(!DebugLog.detailMode)
			{
				switch(key)
				{
					case '5':
						DebugLog.detailRow = 0;
						// Blocks '8' until paint has measured whether the whole message fits on
						// one page; paint then recomputes this flag.
						DebugLog.detailAllVisible = true;
						DebugLog.detailMode = true;
						break;
					case '2':
						DebugLog.selectedIndex--;
						break;
					case '8':
						DebugLog.selectedIndex++;
						break;
					case '3':
						// Pages by the row count from the last paint.
						DebugLog.selectedIndex -= DebugLog.visibleRows;
						break;
					case '9':
						DebugLog.selectedIndex += DebugLog.visibleRows;
						break;
					default:
						break;
				}		
				// The upper clamp runs first so an empty list gives -1, which the lower clamp then
				// turns into 0.
				if(DebugLog.selectedIndex >= DebugLog.entries.size())
				{
					DebugLog.selectedIndex = DebugLog.entries.size()-1;
				}
				if(DebugLog.selectedIndex < 0)
				{
					DebugLog.selectedIndex = 0;
				}
			}
			else
			{
				switch(key)
				{
					case '2':
						DebugLog.detailRow--;
						if(DebugLog.detailRow < 0)
						{
							DebugLog.detailRow = 0;
						}
						break;
					case '8':
						if(!DebugLog.detailAllVisible)
						{
							DebugLog.detailRow++;
						}
						break;
					case '5':
						DebugLog.detailMode = false;
						break;
					default:
						break;
				}
						
			}
			return true;
		}

		return false;
	}

	/**
     * Hides the logging console when the '0' key is pressed.
     * @param key The key code for the key press
     * @return <code>true</code> if the console is shown
     */
	public synchronized static boolean onConsoleKey(int key)
	{
		if(DebugLog.enabled == false)
		{
			return false;
		}
		if(DebugLog.consoleActive)
		{
			if(key == '0')
			{
				DebugLog.midlet.deactivateLogger();
				DebugLog.consoleActive = false;
			}

			return true;
		}
		return false;
	}
	
	/**
     * Displays the logging console, either as a list of messages 
     * or as the details of the selected message.
     * @param g The graphics object to use for the canvas
     * @return <code>true</code> if the log was displayed
     */
	public synchronized static boolean paint(Graphics g)
	{
		if(!DebugLog.consoleActive)
		{
			return false;
		}
		int xi = 0;
		Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int fontH = font.getHeight();
		int drawX = g.getClipX();
		int drawY = g.getClipY();
		int drawW = g.getClipWidth();
		int drawH = g.getClipHeight();
		int grayCol=50;
		int mHeaderLines = fontH*2+1;
		g.setFont(font);
		g.setColor(0);
		g.fillRect(drawX, drawY, drawW, drawH);
		if(DebugLog.entries.size() == 0)
		{
			return true;
		}
		if(!DebugLog.detailMode)
		{
			g.setColor(grayCol*3, grayCol*3, grayCol*3);
			g.drawString(
				"2,8,3,9-(pg)up/down, 5-detls, 147-fltrs, 0-exit", drawX, drawY,
				(Graphics.TOP|Graphics.LEFT));
			g.drawString("Msg #"+(DebugLog.entries.size()-DebugLog.selectedIndex)+
			" / "+DebugLog.entries.size(), drawX, drawY+fontH, 
				(Graphics.TOP|Graphics.LEFT));
			g.setColor(80, 100, 120);
			g.fillRect(drawX, drawY+fontH*2, drawW, fontH);
			// Rows start one pixel below the second header line, so the selected entry, always
			// drawn first, sits on the highlight bar.
			drawY += mHeaderLines;
			// Rows below the two header lines; e.g. a 160 pixel clip with 16 pixel font gives 8.
			DebugLog.visibleRows = ((drawH)/fontH)-2;
			int logDrawMax = DebugLog.entries.size();
			int mEntryStart = DebugLog.selectedIndex;
			for(xi=mEntryStart; xi<(mEntryStart+DebugLog.visibleRows) && xi!=logDrawMax;
				xi++)
			{
				LogEntry entry = (LogEntry)DebugLog.entries.elementAt(xi);
				g.setColor(colorOf(entry));
				g.drawString(formatEntry(entry), drawX, drawY,
			    	(Graphics.TOP|Graphics.LEFT));
				drawY += fontH;
			}
		}
		else
		{
			g.setColor(grayCol*3, grayCol*3, grayCol*3);
			g.drawString(
				"2,8-up/down, 5-return, 0-exit", drawX, drawY,
				(Graphics.TOP|Graphics.LEFT));
			LogEntry entry = (LogEntry)DebugLog.entries.elementAt(DebugLog.selectedIndex);
			String formated = formatEntry(entry);
			g.setColor(colorOf(entry));
			int consumed = drawWrapped(g, formated, drawX, drawY+fontH, drawW,
				drawH-fontH, DebugLog.detailRow);
			// All characters laid out means the last page is shown: draw a corner marker and stop
			// '8' from moving further.
			if(consumed == formated.length())
			{
				g.fillRect(drawX+drawW-3, drawY+drawH-3, 3, 3);
				DebugLog.detailAllVisible = true;
			}
			else
			{
				DebugLog.detailAllVisible = false;
			}
		}
		return true;
	}

    /**
     * Returns a string describing the log message.
     * @param entry The log entry
     * @return A string describing the log entry
     */
	private static synchronized String formatEntry(LogEntry entry)
	{
		StringBuffer formatted = new StringBuffer();
		formatted.append("(");
		// Gives e.g. "(E)[1234]<text>"; levels outside 0 to 2 show "?".
		switch(LogEntry.getLevel(entry))
		{
			case 0:
				formatted.append("E");
				break;
			case 1:
				formatted.append("W");
				break;
			case 2:
				formatted.append("I");
				break;
			default:
				formatted.append("?");
				break;
		}
		formatted.append(")");
		formatted.append("[");
		formatted.append(LogEntry.getTimestamp(entry));
		formatted.append("]");
		formatted.append("<");
		formatted.append(LogEntry.getText(entry));
		formatted.append(">");
		return formatted.toString();
	}
	private static int colorOf(LogEntry e)
	{
		int col = 0;
		switch(LogEntry.getLevel(e))
		{
			case 0:
				col = 0xff6060;
				break;
			case 1:
				col = 0xffff00;
				break;
			case 2:
				col = 0x40ff40;
				break;
			default:
				col = 0x6060ff;
				break;
		}
		return col;
	}
	/**
	 * Draws the text wrapped to the given width, skipping the pages 
	 * before <code>startRow</code>.
	 * @return The number of characters laid out up to and including 
	 * the drawn page
	 */
	private static int drawWrapped(Graphics g, String text, int drawX, int drawY,
		int drawW, int drawH, int startRow)
	{
		int consumed = 0;
		Font font = g.getFont();
		int ti = 0;
		// Lays out every page up to startRow but draws only that one, so consumed equals the text
		// length once the text ends on or before the drawn page.
		for(int xi=0; xi<=startRow; xi++)
		{
			int currentY = drawY;
			for(; ti<text.length(); ti++)
			{
				int emitLen = 0;
				// Grows the line one character at a time while it is narrower than the width less
				// 5 pixels.
				while((font.stringWidth(text.substring(ti,ti+emitLen))<(drawW-5)) &&
					(ti+emitLen)<text.length())
				{
					emitLen++;
				}
				if(emitLen==0)
				{
					break;
				}
				if(xi==startRow)
				{
					g.drawSubstring(text, ti, emitLen, drawX, currentY,
			    	(Graphics.TOP|Graphics.LEFT));
				}
				consumed += emitLen;
				currentY += font.getHeight()-1;
				// Together with the loop's ti++ this moves to the start of the next line.
				ti += emitLen-1;
				if(currentY>(drawY+drawH-font.getHeight()-1))
				{
					break;
				}
			}
			// Makes up for the ti++ skipped when a page ends by the break below.
			ti++;
		}
		return consumed;
	}
	

    /**
     * Disables the logger and drops its messages.
     */
	public synchronized static void disableLogging()
	{
		DebugLog.enabled = false;
		// From here on only enabled being false keeps the other methods away from the null list;
		// init creates a new one.
		DebugLog.entries = null;
	}
}
