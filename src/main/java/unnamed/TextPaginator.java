package unnamed;

import java.util.Vector;

// -----------------------------------------------------------------------------
// Splits a string into multiple lines given a display box height and width, plus
// the font to draw the text.
// -----------------------------------------------------------------------------
public final class TextPaginator
{
  public KumFont font;
  
  // An array of line strings. The number of entries in the array is the number
  // of lines in this page.
  public Vector lines; //string[]
    
  // Max number of entries that may be displayed in the lines array.  
  public int linesPerPage;  
  
  // Query only: the width and height of the display box that all lines must
  // fit into.
  public int width;
  public int height;

  // Query: number of lines relative to linesPerPage, as an integer percentage
  public int percent;  
  
  // This class is made by the "paginate" function, and cannot be instantiated
  // manually.
  private TextPaginator() {}


  // Purpose: this function will break up a piece of text (with carriage return
  // characters '\n') into multiple lines.  Each line must be within the width of
  // a display box, and the lines stored by this structure must therefore be drawn
  // vertically underneath eachother.
  //
  // Returns null if the box or the text is empty, or if not a single line fits
  // into the box height.
  public static TextPaginator paginate(int refwidth,
                                       int refheight, 
                                       KumFont wfont,                       
                                       String refText)
  {    
    //  no request
    if (refwidth<=0 || refheight<=0)
    {
      return(null);
    }        
    
    Vector            wordStarts;
    Vector            retval;  
    TextPaginator     wres;    
    int               i, p, pcount, pos;
    char              c, c2;
    int               fontheight, wlen, wwidth, wstart, wcount;
    StringBuffer      wbuf;
    String            wstring;
    boolean           wflush;
    int               lnwidth, linesize;     
    
    
    //  alloc one
    //
    wres = new TextPaginator();
      
    
    //  actual font height
    fontheight = wfont.getHeight();
      
      
    //  compute page details
    linesize = refheight / fontheight;
    // A font height of 0 makes the division above throw, and refText and wfont must not be null.
    pcount   = refText.length();
    if (linesize<=0) return(null);
    if (pcount<=0) return(null);
    
    
    //  split the text into words, ended by ' ' or '\n'; a word wider than
    //  the box is split into single characters
    //
    pos = 0;
    wordStarts = new Vector();
    while (pos<pcount)
    {
      wstart = pos;
      wcount = 0;
      while (true)
      {
        // Every space and newline becomes a one-character word of its own, because a word ends as
        // soon as the next character is one: "a b\n" gives "a", " ", "b", "\n".
        c = refText.charAt(pos);
        pos++;
        wcount++;
        if(c==' ' || c=='\n') break;
  
        //  preview     
        if (pos<pcount)
        {
          c2 = refText.charAt(pos);
        }
        else
          c2 = ' ';
        if (c2==' ' || c2=='\n') break;  
      }
      
      // A word at least as wide as the box is recorded as one start per character, so lines can
      // break inside it.
      if (wfont.substringWidth(refText,wstart,wcount)<refwidth)
      {
        wlen = wcount;
      }
      else
      {
        wlen = 1;
      }
      for (i=0;i<wcount;i+=wlen)
      {
        wordStarts.addElement(new Integer(wstart+i));
      }
    }
          
    
    //  we have words ; now make lines
    //  
    retval = new Vector();
    lnwidth  = 0;
    pcount = wordStarts.size();
      
    wbuf = new StringBuffer();
    for (p=0;p<pcount;p++)
    {
      wflush=false;
      wstart=((Integer)(wordStarts.elementAt(p))).intValue();      
      if (p<pcount-1)
      {
        // A word runs up to one before the next start; the last one ends at the final character,
        // pos-1.
        wcount=((Integer)(wordStarts.elementAt(p+1))).intValue()-1;
      }
      else
      {
        wcount=pos-1;
      }      
      
      wlen = wcount-wstart+1;      
      wstring = refText.substring(wstart,wstart+wlen);
      if (wstring.compareTo("\n")==0)
      {
        //  flush at any cost
        wwidth = 16383;
        wflush = true;
        wstring= ""; 
      }
      else
      {
        wwidth = wfont.stringWidth(wstring);
      }      
            
      if ( (lnwidth+wwidth)>=refwidth )    
      {    
        //  cannot add any more to current line:
        //  put word in the next line
        wflush = true;
        // Added even when empty, so a newline at the start or right after another break gives a
        // blank line.
        retval.addElement(wbuf.toString().trim());
        lnwidth = 0;
        wbuf = new StringBuffer();
      }
              
      if (wflush)
      {
        //  new line: removes leading/trailing spaces
        wstring = wstring.trim();
        wwidth = wfont.stringWidth(wstring);
      }         
      wbuf.append(wstring);     
      lnwidth += wwidth;      
    }    
    if( wbuf.length()>0 )
    {
      retval.addElement(wbuf.toString().trim());
    }
            
    
    //  fill in our result
    wres.font = wfont;          
    wres.lines = retval;
    wres.linesPerPage = linesize;
    wres.width = refwidth;
    wres.height = refheight;
    // This can exceed 100: 7 lines with 5 per page give 140. Lines are not split into pages here.
    wres.percent = retval.size()*100/linesize;
    return(wres);
  }
  
}
