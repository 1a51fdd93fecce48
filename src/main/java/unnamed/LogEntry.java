package unnamed;

/** <br>
 *
 * A single log message with its severity, timestamp and text.<br>
 *
 */
public final class LogEntry
{
	private int level;
	private int timestamp;
	private String text;

    /** 
     * Constructs a <code>LogEntry</code> object with the specified 
	 * details.
	 * @param level The severity of the log message (0 error, 
	 * 1 warning, 2 info; any other value becomes -1)
	 * @param text The text of the log message
     * @param timestamp The time that the log message occurred at
     */
	public LogEntry(int level, String text, int timestamp)
	{
		if((level!=0)&&(level!=1)&&
			(level!=2))
		{
			level = -1;
		}
		this.level = level;
		this.text = text;
		this.timestamp = timestamp;
	}

    /** 
     * Gets the level of the log entry.
     * @param entry The log entry
     */
	public static int getLevel(LogEntry entry)
	{
		return entry.level;
	}

    /** 
     * Gets the timestamp of the log entry.
     * @param entry The log entry
     */
	public static int getTimestamp(LogEntry entry)
	{
		return entry.timestamp;
	}

    /** 
     * Gets the text of the log entry.
     * @param entry The log entry
     */
	public static String getText(LogEntry entry)
	{
		return entry.text;
	}
}
