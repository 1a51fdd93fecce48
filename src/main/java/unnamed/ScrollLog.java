package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * Scrolling text log drawn from its top left corner.
 */
public final class ScrollLog
{
    
    
    /*
     * Log height is rounded down to whole text lines of the given height.
     * Log is placed vertically centred in the given area, as closely as possible.
     */
    
    
    private KumFont font;
    /**
     * lines is a circular buffer. currentIndex is the line being written, and storedLines counts
     * the earlier lines still shown, at most linesVisible - 1.
     */
    private int originX, originY, lineHeight, linesVisible, maxWidth, 
                storedLines, currentWidth, currentIndex, color;
    private StringBuffer [] lines;
    
    
    public ScrollLog (KumFont font, int originX, int originY, int width, int height, int color)
    {
        this.font = font;
        this.color = color;
        lineHeight = font.getHeight ();
        // calculate height rounded to lines coordinates
        linesVisible = height / lineHeight;
        // A log shorter than one text line still keeps one line.
        if (linesVisible <= 0) linesVisible = 1;
        // save/adjust position and dimensions
        this.originX = originX;
        this.originY = originY;
        // Leftover height is split above and below. Height 50 with lineHeight 12 gives 4 lines and
        // moves originY down by (50 - 48) / 2 = 1.
        this.originY += (height - (linesVisible * lineHeight)) / 2;
        this.maxWidth = width;
        lines = new StringBuffer [linesVisible];
        for (int i = 0; i < lines.length; i++)
            lines [i] = new StringBuffer ();
        storedLines = 0;
        currentIndex = 0;
        currentWidth = 0;
    }
    
    
    // add new text to the message
    public final boolean addLine (String text)
    {
        int width;
        // Text wider than the whole log is rejected, and nothing is stored.
        if ((width = font.stringWidth (text)) > maxWidth) return false;
        // wrap to the new line is necessary
        // (if this line doesn't fit)
        if (width > (maxWidth - currentWidth))
        {
            currentWidth = 0;
            currentIndex++;
            if (currentIndex >= linesVisible) currentIndex = 0;
            // Once the buffer is full, wrapping overwrites the oldest line. Deleting up to a large
            // end clears the whole StringBuffer.
            lines [currentIndex].delete (0, 9999);
            // if buffer still not full, update storedLines var
            if (storedLines < (linesVisible - 1)) storedLines++;
        }
        lines [currentIndex].append (text);
        currentWidth += width;
        return true;
    }
    
    
    /*
     * Appends the first character of the given text.
     * If the text starts with a space, the whole text is measured instead;
     * when it doesn't fit, the line is wrapped and the space is dropped.
     */
    public final boolean addIndentedLine (String text)
    {
        // text must not be empty, because substring and charAt throw on an empty string.
        String indent = text.substring (0, 1);
        int width;
        boolean indented = (text.charAt (0) == ' ');
        // measure the whole text or only its first character
        if (indented)
            width = font.stringWidth (text);
        else
            width = font.stringWidth (indent);
        boolean wrap = false;
        // wrap when text doesn't fit
        if ((indented && (width >= (maxWidth - currentWidth - 2))) ||
            ((!indented) && (width >= (maxWidth - currentWidth))))
        {
            wrap = true;
            currentWidth = 0;
            currentIndex++;
            if (currentIndex >= linesVisible) currentIndex = 0;
            lines [currentIndex].delete (0, 9999);
            // if buffer still not full, update storedLines var
            if (storedLines < (linesVisible - 1)) storedLines++;
        }
        // if text fits, append normally
        if (!wrap || !indented)
            addLine (indent);
        return true;
    }
    
    
    // add empty line to the message
    public final void newLine ()
    {
        // wrap line
        currentWidth = 0;
        currentIndex++;
        if (currentIndex >= linesVisible) currentIndex = 0;
        lines [currentIndex].delete (0, 9999);
        // if buffer still not full, update storedLines var
        if (storedLines < (linesVisible - 1)) storedLines++;
    }
    
    
    /*
     * Draw the text message.
     */
    public final void draw (KumGraphics graphics)
    {
        int i, index;
        for (i = storedLines; i >= 0; i--)
        {
            // map the display row to its line in the circular buffer
            index = i - storedLines + currentIndex;
            if (index < 0) index += linesVisible;
            if (index >= linesVisible) index -= linesVisible;
            graphics.setColor (color);
            graphics.setFont (font);
            graphics.drawString (lines [index].toString (), originX, originY + (i * lineHeight),
                                 Graphics.TOP | Graphics.LEFT);
        }
    }
    
    
}
