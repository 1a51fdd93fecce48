/*
 * Resolves a sound name to a resource path, accepting it only if a .wav resource of that name can
 * be opened. The sample holds just the path, not the audio data.
 */
package unnamed;

import java.io.InputStream;

public final class SoundSample
{
	public String path;
	
	public SoundSample()
	{
		this.path = null;
	}
	
	public static SoundSample create(final String filename)
    {
    	SoundSample sample = null;
        try
        {
        	// Only the first extension, .wav, is tried.
        	final String path = filename + EXTENSIONS[0];
        	
            final Integer tempobject = new Integer(1);
            final Class   tempclass = tempobject.getClass();
            final InputStream is = tempclass.getResourceAsStream(path);
            
            if (is == null)
            {
                DebugLog.log(0, "SoundSample.createSoundSample(): [" + filename + "], cannot get file");
                return null;
            }
            // The stream is opened only to prove the resource exists, and it is closed at once.
            is.close();
            
            sample = new SoundSample();
            sample.path = path;
        }
        catch(Exception e)
        {
            DebugLog.log(0, "SoundSample.createSoundSample(): [" + filename + "], " + e.toString());
        }
        
        return sample;
    }
	private final static String EXTENSIONS[] = { ".wav" };
}
/***************** eof *****************/
