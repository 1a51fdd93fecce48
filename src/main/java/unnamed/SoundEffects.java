package unnamed;

/**
 * Global sound store, loads and holds all samples.
 */
public final class SoundEffects {

    // State ///////////////////////////////////////////////////////////////////
    private static SoundSample fireSample = null;
    private static SoundSample explosionSample = null;
    private static SoundSample inSample = null;
    private static SoundSample outSample = null;
    private static SoundSample telegraphSample = null;

    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Call global sound store to load samples (from resources).
     */
    public static void loadAll() {

        fireSample          = SoundSample.create("/data/sound/fire");
        explosionSample     = SoundSample.create("/data/sound/explosion");
        inSample            = SoundSample.create("/data/sound/in");
        outSample           = SoundSample.create("/data/sound/out");
        telegraphSample     = SoundSample.create("/data/sound/telegraph");

    }

    /**
     * Get the fire sample object.
     * @return the fire sample object
     */
    public static SoundSample getFire() {
        return fireSample;
    }

    /**
     * Get the explosion sample object.
     * @return the explosion sample object
     */
    public static SoundSample getExplosion() {
        return explosionSample;
    }

    /**
     * Get the in sample object.
     * @return the in sample object
     */
    public static SoundSample getIn() {
        return inSample;
    }

    /**
     * Get the out sample object.
     * @return the out sample object
     */
    public static SoundSample getOut() {
        return outSample;
    }

    /**
     * Get the telegraph sample object.
     * @return the telegraph sample object
     */
    public static SoundSample getTelegraph() {
        return telegraphSample;
    }

}
