package unnamed;

public final class BestResults
{
    /** Maximum number of best results to store. */
    private static int MAX_BEST_RESULTS = 3;

    /** Prefix for Storage. */
    private static String prefix = "GF2.BestRes.";

    /** Score key name for interface to Storage. */
    private static String scoreKey = "Score";

    /** Default best results. Note: Array size must equal {@link #MAX_BEST_RESULTS}! */
    private static int[] defaults = {
        100, 80, 60
    };

    /** Singleton instance. */
    private static BestResults instance = null;

    /** Scores array. */
    private int[] scores = new int[MAX_BEST_RESULTS];


    /** Singleton accessor. */
    public static BestResults getInstance()
    {
        if (instance == null)
        {
            instance = new BestResults();

            // Load from Storage, using default values from defaults[]
            instance.load();
        }

        return instance;
    }

    /** Singleton constructor. The object is set to a default state, and must be initialised by load() */
    private BestResults()
    {
        // All scores default to 0
        for (int i=0; i<MAX_BEST_RESULTS; i++)
        {
            scores[i] = 0;
        }
    }

    /** Loads all best results from Storage, and update the internal structure scores[]. */
    public final void load()
    {
        if (defaults.length != MAX_BEST_RESULTS)
        {
            DebugLog.log(0, "loadAllBestResultsInfo(): internal structures problem.");
            return;
        }
        for (int i=0; i<MAX_BEST_RESULTS; i++)
        {
            final String key = prefix + scoreKey + i;
            scores[i] = Storage.readInt(key, defaults[i]);
        }
    }

    /** Returns the score at position index. */
    public final int get(int index)
    {
        if ((index >= 0) && (index < MAX_BEST_RESULTS))
        {
            return scores[index];
        }
        else
        {
            DebugLog.log(0, "index out of range 0..MAX_BEST_RESULTS!");
            return 0;
        }
    }

    /** Tries to add a new score to the "best results" list, which is kept in descending order. If the new score is higher than the lowest stored one, the method updates and saves the list and returns true; otherwise, it returns false. */
    public final boolean add(int newScore)
    {
        // Check if the score is high enough
        if (newScore <= scores[MAX_BEST_RESULTS - 1])
        {
            return false;
        }

        int i = 0;

        // Find where to put the new score
        while (newScore <= scores[i])
        {
            i++;
        }

        // Shift down 1 position all scores (i..MAX_BEST_RESULTS-2); the lowest one is dropped.
        for (int k=MAX_BEST_RESULTS-2; k >= i; k--)
        {
            scores[k+1] = scores[k];
        }
        scores[i] = newScore;

        // Flush new entries to Storage
        for (int m=0; m<MAX_BEST_RESULTS; m++)
        {
            final String key = prefix + scoreKey + m;
            Storage.writeInt(key, scores[m]);
        }

        return true;
    }

    public final void resetToDefaults()
    {
        for (int m=0; m<MAX_BEST_RESULTS; m++)
        {
            scores[m] = defaults[m];

            // Save on Storage
            final String key = prefix + scoreKey + m;
            Storage.writeInt(key, scores[m]);
        }
    }
}
