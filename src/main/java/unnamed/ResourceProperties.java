package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

public final class ResourceProperties extends Hashtable {

	public final void loadResource(String ipResource) throws IOException {
		String from = ipResource;
		Integer o = new Integer(1);
		// A name without a leading '/' resolves relative to java/lang, the package of Integer.
		InputStream is = o.getClass().getResourceAsStream(from);
		try {
			this.parseStream(is);
		} finally {
			is.close();
		}
	}
	
	// Synchronized method to maintain consistency and thread safety in this Hashtable class.
	private synchronized void storeEntry(String ipKey, String ipVal) {
		this.put(ipKey, ipVal);
	}
	
	public final synchronized String getProperty(String ipKey) {
		return getProperty(ipKey, null);
    }

    private synchronized String getProperty(String ipKey, String ipDef) {
		String retVal = (String)super.get(ipKey);
		if(retVal == null) return ipDef;
	    return retVal;
    }

	// Parses "key=value" or "key:value" lines from the stream into this table.
	// Lines starting with '#' or '!' are skipped; the line buffer is reused from line to line.
	private void parseStream(InputStream ip) throws IOException {
		// setup data members and variables to support the parsing of the passed input stream:
		Reader r = new InputStreamReader(ip);
		int lineNumber = 0;
		char[] thisChar = new char[1];
		char[] thisLine = new char[255];
		int bContinue = 0;
		while(bContinue == 0) {
			lineNumber++;
			int off = 0;
			boolean notWhitespace = false;
			while(true) {
				// End of stream stops the outer loop only after the partial last line is parsed.
				bContinue = (r.read(thisChar) <= 0) ? 1 : 0;
				// With "\r\n" endings the '\n' ends an empty line, so lineNumber counts each such
				// line twice.
				if((thisChar[0] == '\n') || (thisChar[0] == '\r') || (bContinue != 0)) break;
				if((thisChar[0] != ' ') && (thisChar[0] != '\t')) notWhitespace = true; // leading whitespace is skipped
				// Characters past 255 are dropped silently.
				if((off < 255) && (notWhitespace)) thisLine[off++] = thisChar[0];		// ensure it is in-bounds
			}
			if ((off != 0) && (thisLine[0] != '#') && (thisLine[0] != '!')) {
				// find the index of the first operator: a colon or an equal sign
				int opIndex = -1;
				for(int ix=0; ix<off; ix++) {
					// The first operator wins: "a=b:c" gives key "a" and value "b:c".
					if((thisLine[ix] == ':') || (thisLine[ix] == '=')) {
						opIndex = ix;
						break;
					}
				}
				// current line is a parseable line of data:
				if(opIndex <= 0) {
					String stringRep = new String(thisLine,0,off);
					throw new IOException("Invalid syntax, line #"+lineNumber+": "+stringRep);
				}
				String key = new String(thisLine,0,opIndex);
				key = key.trim();
				String value = new String(thisLine,opIndex+1,off-opIndex-1); 
				value = value.trim();
				// A repeated key replaces the earlier value.
				this.storeEntry(key, value);
				System.out.println("=>("+key+") = ("+value+")");	// echo each parsed entry
			}
		}
	}
	
}
