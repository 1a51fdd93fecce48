/*
 * Tracks a five-level session in one lazily created shared instance. init resets score and level
 * and marks the game started. startLevel then moves to the next level and builds a
 * CommandScheduler for it from the per-level tables, and getObject polls that scheduler for
 * aircraft. spawn and resolveObject count shots, hits and unresolved objects, and isLevelOver
 * turns these into percentages to decide when a level ends and whether isGameOver reports the end
 * of play. init must run before startLevel, and startLevel must run before getObject or
 * isLevelOver.
 */
package unnamed;

public final class GameState {

    /**
     * Per-level values handed to CommandScheduler.generate together with the target and carrier
     * entries; startLevel reads entry level - 1 from each of these tables.
     */
    private static final int[] LEVEL_DURATIONS = { 60000, 90000, 90000, 90000, 120000 };

    /**
     * Objects per level. init sums them into totalTargets (20 + 40 + 50 + 60 + 90 = 260), and each
     * entry becomes the divisor of that level's shot and hit percentages.
     */
    private static final int[] LEVEL_TARGETS = { 200 / 10, 400 / 10, 500 / 10, 600 / 10, 900 / 10 };

    private static final int[] UPGRADE_CARRIERS = { 1, 2, 2, 2, 2 };

    private static final int[] EARLIEST_SPAWN_TIMES = { 2000, 1000, 1000, 1000, 1000 };

    /**
     * Minimum hit percentage per level, read through getRequiredHits. The last entry is 0, so on
     * level 5 the hit check in isLevelOver cannot fail.
     */
    private static final int[] REQUIRED_HITS = { 200 / 10, 400 / 10, 600 / 10, 800 / 10, 0 * 1000 };

    /**
     * One slot per level; startLevel clears every slot and fills only the current one.
     */
    private CommandScheduler[] levels = new CommandScheduler[5];

    private static GameState instance = null;

    private int totalTargets = 666;

    public int level = 0;

    public boolean started = false;

    private boolean levelOver = false;

    private int shots = 0;

    private int hits = 0;

    private int levelTarget = 666;

    private int active = 0;

    public int score = 0;

    private long levelEndTime = 0;

    private GameState() {
    }

    /**
     * Created on the first call and shared afterwards, so every caller works on the same counters.
     */
    public static GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }

        return instance;
    }

    public final void init() {
        // Only four of the tables are checked for five entries. On a mismatch the method only logs
        // and leaves started as it was.
        if ((LEVEL_DURATIONS.length != 5) || (LEVEL_TARGETS.length != 5) || (UPGRADE_CARRIERS.length != 5) || (EARLIEST_SPAWN_TIMES.length != 5)) {
            DebugLog.log(0, "Cannot initialise game, internal data structures error!");
        } else {
            totalTargets = 0;
            for (int i = 0; i < 5; ++i) {
                totalTargets += LEVEL_TARGETS[i];
            }

            score = 0;
            level = 0;

            WeaponController.getInstance().reset(true);

            levelOver = false;
            started = true;
        }
    }

    public final void stop() {
        started = false;
    }

    public final void startLevel(long time) {
        if (!started) {
            DebugLog.log(0, "Error, game not initialised, cannot init level");
            return;
        }


        if (level >= 5) {
            DebugLog.log(0, "Error, game level > MAX");
            return;
        }
        // After this increment level counts from 1, so level - 1 indexes the tables; the guard
        // above keeps it at 5 or below.
        level++;

        levelTarget = LEVEL_TARGETS[level - 1];

        shots = 0;
        hits = 0;
        active = 0;

        for (int i = 0; i < 5; ++i) {
            levels[i] = null;
        }

        int levelIndex = level - 1;

        levels[levelIndex] = CommandScheduler.generate(levelIndex, 5, LEVEL_DURATIONS[levelIndex], EARLIEST_SPAWN_TIMES[levelIndex], LEVEL_TARGETS[levelIndex], UPGRADE_CARRIERS[levelIndex]);

        // The long time is cast to int before it is passed to the scheduler.
        levels[levelIndex].start((int) time);

        // Set once the level has run out; see isLevelOver.
        levelEndTime = Long.MAX_VALUE;
    }

    public final void spawn() {
        active++;
        shots++;
    }

    public final void resolveObject(boolean hit) {
        active--;

        if (hit) {
            hits++;
        }
    }


    public final void decrementScore() {
        score--;
    }

    public final void addBonus(int hitCount) {
        if (hitCount > 0) {
            // For hitCount 3 this adds 1 + 15 = 16 and then 5 * 2 * 3 = 30, giving 46 in all. A
            // single hit gives 6, and zero or negative counts add nothing.
            score += (1 + (hitCount * 5));
            score += (5 * (hitCount - 1)) * hitCount;
        }
    }

    public final boolean isLevelOver(int time) {
        if (!started) {
            DebugLog.log(0, "Error, game not initialised");
            return true;
        }

        if (level == 0) {
            DebugLog.log(1, "isItEndOfLevel asked when levelNumber is 0.");
            return true;
        }


        // The first time the scheduler is finished and no spawned object is still unresolved, the
        // level end is fixed 3000 ms later. The MAX_VALUE test stops later calls from pushing that
        // end back.
        if ((levels[level - 1].isFinished()) && (active == 0) && (levelEndTime == Long.MAX_VALUE)) {
            levelEndTime = time + 3000;
        }

        // Past that moment the level is over. levelOver, which isGameOver reads, is set on the
        // last level or when the hit percentage falls short. For example, 15 hits against a target
        // of 20 give 75 against a required 20 on level 1, so play goes on.
        if (time > levelEndTime) {
            if (level == 5) {
                levelOver = true;
            }

            if (getHitPercent() < getRequiredHits(level)) {
                levelOver = true;
            }

            return true;
        }

        return false;
    }

    public final boolean isGameOver() {
        if (!started) {
            return true;
        }

        if (levelOver) {
            return true;
        }

        return false;
    }


    public final int getShotPercent() {
        // Integer percentage of the level target, truncated: 7 shots against a target of 20 give
        // 35.
        return ((( shots) * 100) / levelTarget);

    }

    public final int getHitPercent() {

        return ((( hits) * 100) / levelTarget);

    }

    public final int getScorePercent() {
        // Uses the whole-game total from init, 260 with the shown tables, so a score of 52 gives
        // 20.
        return ((( score) * 100) / totalTargets);

    }

    public static int getRequiredHits(int levelParam) {
        if (levelParam > 0 && levelParam <= 5) {
            return REQUIRED_HITS[levelParam - 1];
        }

        // Levels outside 1 to 5 log this message and require 100.
        DebugLog.log(0, "statisticsGetMinimumObjShotDownReqAllowingToProceedWithPLaying: bad param.");

        return 100;
    }


    public static int getMaxLevel() {
        return 5;
    }



    public final AirCraft getObject(int timeMillis) {
        if (!started) {
            return null;
        } else {
            // Delegates to the current level's scheduler, so startLevel must have run at least
            // once since init.
            return levels[level - 1].pollCommand(timeMillis);
        }
    }
}
