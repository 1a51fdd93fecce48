package unnamed;

import javax.microedition.lcdui.Font;

/**
 * This class defines an abstract font which hides different 
 * implementations from the game.
 */
public final class KumFont
{
	public Font font = null;
	
	public KumFont(Font f)
	{
		this.font = f;
	}
	/**
	 * Wraps the platform font for the given face, style and size constants, which are passed
	 * unchanged to Font.getFont.
	 */
	public static KumFont create(int face, int style, int size)
	{
		return new KumFont(Font.getFont(face, style, size));
	}
	public final int getHeight()
	{
		return font.getHeight();
	}
	public final int stringWidth(String str)
	{
		// Outside release builds, text holding a CR or LF character is logged and reported as
		// width 0 instead of being measured; release builds skip this scan and measure directly.
		if(!Configuration.isReleaseBuild())
		{
			if(str.length() > 0)
			{
				for(int xi=0; xi<str.length(); xi++)
				{
					if((str.charAt(xi) == '\n') || (str.charAt(xi) == '\r'))
					{
						DebugLog.log(0,
							"KumFont: stringWidth() called for "+
							"text that includes line-break(s)");
						return 0;
					}
				}
			}
		}
		return font.stringWidth(str);
	}
	/**
	 * Measures len characters of substr starting at index start by delegating to the wrapped
	 * platform font.
	 */
	public final int substringWidth(String substr, int start, int len)
	{
		return font.substringWidth(substr, start, len);
	}
}
