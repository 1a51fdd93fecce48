package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Simplified sound player, multi threaded and rate limited.
 */
public final class SoundPlayer {

    private static final String[] candidateTypes = {
        "audio/x-wav",
        "audio/wav",
        "audio/basic",
    };

    private static String soundPath  = null;
    private static int volume       = 100;
    private static Player player    = null;
    private static int playPriority = 0;
    private static long lastPlayTime=0;

    private static String contentType = null; // selected content type, see Manager.getSupportedContentTypes()
    private static boolean multiChannel      = false;  // multiple active sound streams OK?
    private static boolean toneMode          = false;  // tone sequence mode on?
    private static boolean initialised = false;

    ////////////////////////////////////////////////////////////////////////////
    // Local subroutines ///////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    private SoundPlayer() {}

    /**
     * Initialise the wav file sound system. 
     * Selects the best content type for the given sample and stores all infos
     * in global storage.
     * @param fname The sample's file name, withOUT file type ending (e.g. '.wav').
     * @return 0 on success, otherwise -1
     */
    public static synchronized int init(final String fname) {

        // Re-initialising first closes the current player.
        if (initialised) {
            DebugLog.log(1, "Sound.init(): isInitialised, calling deInit()" );
            deInit();
        }
        
        int status = -1;
        // Must be set before findBestContentType(), which builds its file names from it.
        soundPath = "/data/sound/" + fname;
        
        // The supported types are only used for the log message.
        String supportedContentTypes[] = Manager.getSupportedContentTypes(null);
        StringBuffer bu=new StringBuffer();
        for (int i=0; i<supportedContentTypes.length; i++) {
            bu.append(supportedContentTypes[i]+", ");
        }
        String infoMsg = bu.toString();
        
        contentType = findBestContentType();
        
        // When no type works, initialised stays false and play() ignores every call.
        if (contentType != null) {
            
            if (contentType.equals("audio/x-tone-seq")) toneMode = true; 
            else toneMode = false;
            
            multiChannel = false;
            volume = 100;
            lastPlayTime = 0;
            status = 0;
            
            initialised = true;
        }
        
        DebugLog.log(
            status >= 0 ? 2 : 0,
            "Sound.init():"
            +" best CT="+contentType
            +", isMultiChannelOK="+multiChannel+"(forced)"
            +", doNotUsePlayerStartingThread: "+false
            +", forceToneSequence: "+false
            +", Supported Content Types: "+infoMsg+"."
        );

        return status;
    }

    /**
     * Clean up sound engine internals.
     * @return 0
     */
    public static synchronized int deInit() {
        
        stopPlayer();

        initialised = false;
        return 0;
    }

    /**
     * Stop sound engine - kills currently playing sounds.
     */
    public static synchronized void stopPlayer() {

        if (!initialised) return;

        if (player != null) {
            // Exceptions from stop and close are ignored. The reference is dropped either way.
            try {
                player.stop();
                player.close();
            } catch (Exception e) {
            }
        }
        player = null;
    }

    /**
     * Starts playing a sound event with sound level control in a new thread.
     * Events less than 20 ms after the previous one are ignored.
     * @param sfx
     * @param splPerc percent for sound player SPL, scaled with global
     *                volume control
     * @param priority priority of the event
     */
    public static void play(final SoundSample sfx, final int splPerc, final int priority) {

        // Calls are silently ignored before a successful init() and while volume is 0 or less.
        if (!initialised) return;
        
        if (volume <= 0) {
            return;
        }

        if (sfx == null) {
            DebugLog.log(0, "Sound.play(): null sample.");
            return;
        }

        // rate limit
        final int SOUNDCALLRATIO = 20;
        // The limit is shared by all samples. A call within 20 ms of the last accepted one is
        // dropped, not queued.
        final long t=System.currentTimeMillis();
        if (t-lastPlayTime < SOUNDCALLRATIO) {
            return;
        }
        lastPlayTime = t;
                
        // 70 percent at volume 50 gives level 35.
        final int spl = splPerc * volume/100;
        
        // Each accepted call starts a thread. runPlayerJob() is synchronized, so the jobs still
        // run one at a time.
        new Thread() {
            private SoundSample sample;
            private int level;
            private int eventPriority;
            
            {
                sample        = sfx;
                level         = spl;
                eventPriority = priority;
            }
            
            public final void run() {
                playInThread(sample, level, eventPriority);
            }
        }.start();
    }

    /**
     * Set overall volume of wav file sound player.
     */
    public static void setVolume(final int percent) {
        // Not range-checked. A value of 0 or less mutes play().
        volume = percent;
    }
    
    private static void loadToneSequence(final ToneControl tc, final InputStream stream) {
        try {
            // Reads available() bytes in a single read and sets the sequence only if the buffer
            // was filled. Failures are logged, not thrown.
            byte[] databuf = new byte[stream.available()];
            int nread = stream.read(databuf);
            if (nread == databuf.length) {
                tc.setSequence(databuf);
            } else {
                DebugLog.log(0, "Sound.setSequenceChecked: sequence not read completely\n");
            }
        } catch (IOException e) {
            DebugLog.log(0, "Sound.setSequenceChecked: IOexception\n" + e.toString());
        }
    }

    
    /**
     * Returns the ContentType that is supported by the current runtime 
     * environment and whose start lag is at most 200 ms; otherwise the last
     * playable one, or null.
     */
    private static String findBestContentType() {

        Player pin = null;
        String bestContentTypeFound = null;

        final String FILELINKTERMINATER = "pio";
        // each candidate type is tried twice
        for (int i = 0; i < candidateTypes.length * 2; i++) {
            
            boolean isToneSequence = false;
            
            String contentTypeToTry;
            try {
                // Index i/2 tries each candidate twice. Every attempt with an existing file sleeps
                // 200 ms, so init() can block for more than a second.
                contentTypeToTry= candidateTypes[i/2];
                final String filenameToTry;
                if (contentTypeToTry.equals("audio/x-tone-seq")) {
                    isToneSequence = true;
                    filenameToTry = soundPath + ".tsq";
                } else {
                    filenameToTry = soundPath + ".wav";
                }
                
                Object anchor = FILELINKTERMINATER;
                // The string only supplies a Class. The leading slash in soundPath makes the
                // resource path absolute.
                InputStream in = anchor.getClass().getResourceAsStream(filenameToTry);
                if (in == null) {
                    DebugLog.log(0, "Sound.getBestSupportedContentType: input is null for file "+filenameToTry+"\n");
                } else {
                    if (!isToneSequence) {
                        pin = Manager.createPlayer(in, contentTypeToTry);
                    } else {
                        pin = Manager.createPlayer("device://tone");
                        pin.realize();
                        ToneControl tc=(ToneControl) ((Controllable)pin).getControl("ToneControl");
                        loadToneSequence(tc, in);
                    }
                    
                    // wait before measuring the start lag
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                    
                    Date d0 = new Date();
                    pin.start();
                    Date d1 = new Date();
                    // Lag is the time spent inside start(), in ms.
                    int timeSpan = (int) (d1.getTime() - d0.getTime());
                    pin.stop();
                    pin.close();
                    
                    // Kept even when too slow, so if no type is fast enough the last playable one
                    // is returned.
                    bestContentTypeFound = contentTypeToTry;
                    if (isToneSequence) {
                        return bestContentTypeFound;
                    }

                    if (timeSpan <= 200) {

                        DebugLog.log(2, "Sound.getBestSupportedContentType():"
                        +" " + bestContentTypeFound 
                        +" is available, lag is "
                        +timeSpan + " ms (max "+200+" ms required)."
                        +""
                        );
                        
                        return bestContentTypeFound;
                    } else {
                        DebugLog.log(1, "Sound.getBestSupportedContentType():"
                        +" " + bestContentTypeFound
                        +" is available, "
                        +"but too long lag ("+timeSpan+" ms"+", max "+200+" ms required)," 
                        +" trying next content type."
                        );                   
                    }
                }
            } catch (MediaException me) {
                // MediaException closes the player and IOException is ignored. Either way the loop
                // moves on to the next attempt.
                if (pin != null) pin.close();
            } catch (IOException ioe) {
            }
        }

        return bestContentTypeFound;
    }


    /**
     * Subroutine for 'runPlayerJob'
     * @param sfx
     * @return the prefetched player, or null if the file is missing
     */
    private static Player createPlayer(final SoundSample sfx) throws Exception {
        final String filename = sfx.path;
        final InputStream in = filename.getClass().getResourceAsStream(filename);
        // A missing file gives null. runPlayerJob() then fails on getControl, and its outer catch
        // logs it.
        if (in == null) {
            DebugLog.log(0, "Sound.createPlayer: input is null for file "+filename+".\n");
            return null;
        }
        Player player = null;
        if (!toneMode) {
            player = Manager.createPlayer(in, contentType);
            player.realize();
        } else {
            player = Manager.createPlayer("device://tone");
            player.realize();
            ToneControl tc = (ToneControl) ((Controllable)player).getControl("ToneControl");
            loadToneSequence(tc, in);
        }

        // Prefetching here moves resource acquisition out of the later start().
        player.prefetch();

        return player;
    }
        
    /**
     * Subroutine for 'playInThread'; runs the player job. This means, closes the
     * old player (unless it is still playing and the new priority is higher
     * than the current one), creates a new one for the sample, tries twice,
     * and starts it.
     * @param sfx <inp> sound sample object
     * @param spl percent for sound player SPL
     * @param priority priority of the event
     */
    private static synchronized void runPlayerJob(final SoundSample sfx, final int spl, final int priority) {

        try {
            
            // multiChannel is never set true here, so an existing player is always handled first.
            // A playing sound is kept, and the new one dropped, when the new priority number is
            // greater. Equal or smaller numbers interrupt it.
            if (!multiChannel && player != null) {
                if ( (player.getState() == Player.STARTED)
                        && priority > playPriority
                ) {
                    return;
                }
                player.close();
                player = null;
            }
            try {
                // Retries once. A second failure goes to the outer catch.
                player = createPlayer(sfx);
            } catch (Exception e) {
                if (player != null) player.close();
                player = null;
                player = createPlayer(sfx);
            }
            VolumeControl vc = (VolumeControl) ((Controllable)player).getControl("VolumeControl");
            // Without a VolumeControl the sample plays at the device's default level.
            if (vc != null) {
                vc.setLevel(spl);
            }
            player.start();
            // Recorded only after start() succeeded.
            playPriority = priority;
            
        } catch (Exception e) {
            // Any failure leaves no player.
            if (player != null) player.close();
            player = null;
            DebugLog.log(0, "Sound.soundPlayerThreadJob("+sfx+", "+spl+", "+priority
            +"): "+e
            );
            return;
        }
    }
    

    ////////////////////////////////////////////////////////////////////////////
    // Internal ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    /**
     * The 'run' call from Thread for runPlayerJob.
     * @param sfx
     * @param spl
     * @param priority
     */
    public static void playInThread(final SoundSample sfx, final int spl, final int priority) {
        // Entry point for the thread started by play().
        runPlayerJob(sfx, spl, priority);
    }

    ////////////////////////////////////////////////////////////////////////////
}
