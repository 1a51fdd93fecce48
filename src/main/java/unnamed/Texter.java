/*
 * Builds the text strings shown to the player: help, per-level goals, end-of-game verdicts and
 * score-list remarks. Each public static method picks entries from fixed string tables by taking
 * RandomSource.nextInt() modulo the table length, then joins them and inserts numbers such as the
 * level and the required percentage. The slash-delimited tokens inside the strings are copied into
 * the result untouched, since no method here parses them. The only mutable state is pauseKeyName,
 * which getHelpText rewrites on each call, and the private constructor keeps the class from being
 * instantiated.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

// generates text messages
public final class Texter
{
    
    
    /**
     * Holds the pause key label last put into the help text; getHelpText overwrites it before
     * building the string, so this initial "?" never reaches the returned help.
     */
    private static String pauseKeyName = "?";


    /**
     * Used only by getLevelText when level equals lastLevel and is not 1; none of these entries
     * mentions a percentage, so requiredPercentage has no effect on the last level's text.
     */
    private static String [] levelEndTexts = {

            "/T/Well done, you got to the last level! No minimum requirements " +
            "this time, just do your best, soldier!/I/",

            "/T/You got to the last level! Do your best to " +
            "even improve your statistics./I/",

            "/T/The last level soldier! No minimum requirements this time, " +
            "just try to do your best!/I/",

            "/T/Go for the last level now. This time there will be no minimum " +
            "requirements. Try to do your best./I/",

            "/T/Good job, soldier!. Now, go for the last level. This time there " +
            "will be no minimum requirements./I/",

    };


    /**
     * Each row is a prefix and suffix placed around the level number by buildLevelGoal, so row 7
     * with level 4 gives "/T/Well, it's level 4 now.".
     */
    private static String [] [] levelTexts = {

        {"/T/This is level ", "."},
        {"/T/Now, level ", "."},
        {"/T/Time for level ", "."},
        {"/T/It's level ", "."},
        {"/T/You are at level ", "."},
        {"/T/Test yourself in level ", "!"},
        {"/T/Ready for level ", "?"},
        {"/T/Well, it's level ", " now."},
        {"/T/We've got level ", " now."},
        {"/T/We've reached level ", "."},
        {"/T/At last, level ", "."}

    };


    /**
     * Each row wraps the required percentage as [0] + percentage + [1]; every [0] starts with a
     * space because it is appended straight after a level sentence, so row 4 with 75 gives " Your
     * minimum goal in this level is to shoot down 75% of enemy aircraft./I/".
     */
    private static String [] [] hitGoalTexts = 
    {

        {" In order to proceed to next levels, you will need to hit at least ", "%./I/"},
        {" If you want me to let you fight again, you will need to shoot down at least ", "% of enemy aircraft./I/"},
        {" If you can't kill ", "% of enemy aircraft, you will fight no more./I/"},
        {" I will not allow you to fight for us if you don't get at least ", "% of them./I/"},
        {" Your minimum goal in this level is to shoot down ", "% of enemy aircraft./I/"},
        {" If you don't reach ", "% of hits, you will end your fighting immediately./I/"},
        {" Better beat ", "% of successful hits if you want to fight more./I/"},
        {" It will be your last one if you don't beat ", "% of successful hits./I/"},
        {" I hope you can kill more than ", "% of them, if not, I don't want you to fight again./I/"},
        {" Want to fight in the future? Get more than ", "% of them, if you can!/I/"},
        {" Lets hope you can beat ", "% of stats, if not - you will not be allowed to proceed./I/"}

    };


    /**
     * Used only for level 1, where the same random index also selects the goal row from
     * hitGoalTexts, so this array has to stay no longer than hitGoalTexts (9 entries against 11);
     * as ordered, only the first nine goal rows ever follow a first-level line.
     */
    private static String [] firstLevelTexts = {

        "/N//T/This is level 1.",
        "/N//T/Now, level 1.",
        "/N//T/Time for the 1st level.",
        "/N//T/This is level 1, laddie.",
        "/N//T/Now, level 1, kid.",
        "/N//T/This is level 1, lad.",
        "/N//T/Now, level 1, laddie.",
        "/N//T/Now, the 1st level, kid.",
        "/N//T/Level 1, lad."

    };
    
    
    /**
     * Opening remark for level 1 only; getLevelText follows it with a run of /D/ tokens and then a
     * first-level line plus its goal sentence.
     */
    private static String [] briefingTexts = {

        "/T/Go fight and win, if you can. Don't let me down./I/",
        "/T/Hope you will do better than during simulations.../I/",
        "/T/Do your best, hope this will be enough to win this battle./I/",
        "/T/YOU? Didn't they have anyone better? We are doomed.../I/",
        "/L/HAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ YOU? Oh man, we have no chances then./I/",
        "/T/Sorry to say that, soldier, but I think you are not good enough!/I/",
        "/L/HAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ This is amusing, such a lady out there? Maaan.../I/",
        "/T/Prove you are worth it, private! Either win or die!/I/",
        "/T/Our fate is in your hands, soldier. Do your best./I/",
        "/T/Are you ready to meet your doom, lady? /L/HAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//I/",
        "/T/Are you ready to die, soldier? Go go go!/I/",
        "/T/Phew, another 'hero'. Let us see what you can.../I/",
        "/T/Remember what I tought you: look, aim and fire! Good luck!/I/",
        "/T/I am really worried when I see your scared face, private./I/",
        "/T/Soldier! Do what you were trained for! Dismissed./I/",
        "/T/You look like a newbie, let us check what you can do./I/",
        "/T/You look like a newbie, let us check how good you are./I/",
        "/T/Go there and try to harm them. Don't kill yourself, loony.../I/",
        "/T/Go there and try to make them cry. Don't kill yourself, oaf.../I/",
        "/T/Be aggresive but watch your back. Good luck./I/",
        "/T/Ensure watching your fight will be interesting, will you?/I/",
        "/T/Pathetic weak little man, where are you going? You can die there!/I/",
        "/T/This mission must succeed. Ensure it does. I have doubts if you can./I/",
        "/T/Go there and fight like a lion, soldier. We are watching you./I/",
        "/L/HehHeh!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ Come on, can you really do this? I bet you cannot!/I/"

    };   


    /**
     * Appended by getResultText only when failure is true, after a long /D/ run; each entry starts
     * with /N/, so the failure sentence begins after that token rather than running on from the
     * verdict.
     */
    private static String [] failureTexts = {

        "/N//T/Sorry dude, this was too poor in this level to pass you to the next one./I/",
        "/N//T/You failed to reach the required stats. This game is over./I/",
        "/N//T/This level was the last one of your fighting as your stats are too low./I/",
        "/N//T/Main objectives for this level have not been accomplished. Game over./I/",
        "/N//T/Sorry, you failed to reach the required stats in this level. This game is over./I/",
        "/N//T/You were supposed to get better stats in this level to fight more, soldier./I/",
        "/N//T/Soldier, your stats are too poor to pass you through./I/",
        "/N//L/HehHeh!/D//D//D//D//D//D//D//D//T/ Pathetic! I am not gonna let you fight the next level./I/"

    };
    
    
    /**
     * First of the verdict tables picked by score in getResultText: worst below 20, poor 20 to 39,
     * ok 40 to 59, good 60 to 69, great 70 to 79, superb 80 to 89, master 90 and above.
     */
    private static String [] worstResultTexts = {

        "/L/WAHAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ Look at results of the best and cry./I/",
        "/L/HAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ What you did was pathetic, miserable sod!/I/",
        "/T/Soldier! That was not enough. Poor job./I/",
        "/T/What a shame, dope. Do better next time./I/",
        "/L/HAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ What was that you pathetic fool?/I/",
        "/T/Is it all that you got? Weak loser... phew.../I/",
        "/L/WAHAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ What a pathetic performance./I/",
        "/L/HAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ You need more training, babe./I/",
        "/T/That was poor and pathetic, private!/I/",
        "/L/HAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ You are weaker than my grandma./I/",
        "/T/Phew, you failed me and your brother soldiers./I/",
        "/T/What was that?! Some kind of a joke? What a shame.../I/",
        "/L/HehHeh!/D//D//D//D//D//D//D//D//T/ Poor statistics, what a loser! Try better next time./I/",

    };


    private static String [] poorResultTexts = {

        "/T/I should have sent someone better to do the job./I/",
        "/T/Poor performance, private, but I've seen even worse./I/",
        "/T/Well, some of them went down, but not too many.../I/",
        "/T/If you think it was good, you are more than wrong./I/",
        "/T/A few of them noticed someone was shooting.../I/",
        "/L/HAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ Boring, but not pathetic./I/",
        "/T/Do you think you were GOOD? /L/HAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ You are wrong./I/",

    };
    
    
    private static String [] okResultTexts = {

        "/T/Well, good, but you can do better!/I/",
        "/T/Quite nice job out there, soldier, but far from perfect./I/",
        "/T/Average killers will not be remembered long, private./I/",
        "/L/HAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ Simply boring, you still need training.../I/",
        "/T/This was a typical ambitious newbie performance./I/",
        "/T/It was nice, but you are too weak to be proud of./I/",
        "/T/Brave heart is not enough if there are no skills./I/",
        "/L/HehHehHeh!/D//D//D//D//D//D//T/ What a mean performance, private. Keep practicing.../I/",

    };


    private static String [] goodResultTexts = {

        "/T/Well, very good, but you can do even better!/I/",
        "/T/That is a very good result, private! But not perfect./I/",
        "/T/You've done what you should have. But nothing more./I/",
        "/T/The overall mark is GOOD, if it satisfies you.../I/",
        "/T/Well done private, but you still need to learn./I/",

    };
    
    
    private static String [] greatResultTexts = {

        "/L/HAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ Had some fun, huh? Me too... Nice job!/I/",
        "/L/HAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ Good precision, good tactics. Well done!/I/",
        "/L/HehHeh!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ I am proud of you! Very good!/I/",
        "/T/Well, nice! At last a performance worth watching./I/",
        "/T/You were very good! What a surprise!/I/",
        "/T/You are going to be lethal if you improve some details./I/",
        "/T/A few more trainings and you will reach my level./I/",
        "/T/You are among the best, soldier. Congratulations./I/",

    };


    private static String [] superbResultTexts = {

        "/T/WOW! Respect, you are GunFun2 master!/I/",
        "/L/WHAT?!/D//D//T/ Superb! I thought noone shot that well!/I/",
        "/T/You have beaten my record, private, respect!/I/",
        "/T/Yep! My hero deserves to be remembered./I/",
        "/T/Amazing performance, soldier! I am proud of you./I/",
        "/T/I wish my son was that brave and strong. Respect./I/",
        "/T/There is nothing to improve. Superb!/I/",
        "/T/What a fight that was! Congratulations, private!/I/",

    };


    private static String [] masterResultTexts = {

        "/T/You rule the sky, my friend. You should teach me./I/",
        "/T/I don't know what to say, my master, god of the skies./I/",
        "/T/I beg for lessons, deadly son of the skies./I/",
        "/T/You can win wars alone, master of all masters./I/",
        "/T/Now I believe Hercules has been born... again.../I/",
        "/L/HehHeh!/D//D//D//D//D//D//D//T/ WOW! Teach me this, my Master!/I/",

    };


    /**
     * Returned by getScoreListText when recordSaved is true; otherwise the general scoreListTexts
     * table is used.
     */
    private static String [] recordSavedTexts = {

        "/T/You are worth putting on this list, soldier. Well done./I/",
        "/T/As you can see, your result is worth storing. Congratulations!/I/",
        "/T/Your entertainment shall be remembered./I/",
        "/T/Look! You are among the best! Well done soldier!/I/",
        "/T/Nice result soldier. We will store it as a record./I/",
        "/T/You can be proud of your result. See above./I/",
        "/T/Hall of fame awaits you, soldier! Great job./I/",
        "/T/Well done soldier, you are among the best!/I/",
        "/T/Congratulations soldier, you are on the top score list!/I/",
        "/T/Your effort is much appreciated. See your score above!/I/",
        "/T/Now you can enjoy watching your score among the best!/I/",

    };


    private static String [] scoreListTexts =
    {

        "/T/Admire and respect these achievements, private!/I/",
        "/T/Look at these results, soldier! Can you beat them? /L/HAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//I/",
        "/T/Hall of fame is for real men, lady! Get back to main menu!/I/",
        "/T/What are you looking at, loony? Try to beat these scores!/I/",
        "/T/Pure pleasure to admire these results, isn't it?/I/",
        "/T/Look and admire, poor newbie./I/",
        "/T/Are you able to achieve such results, baby?/I/",
        "/T/Can you smell those triumphs? I can.../I/",
        "/T/I can smell victory hidden behind these results.../I/",
        "/T/Private! Focus! Stop dreaming!/I/",
        "/T/Real soldiers manage to beat these results, boy./I/",
        "/T/I can remember each boy beating these scores.../I/",
        "/T/Can you fight well enough to get here? I have doubts.../I/",
        "/T/Prove your courage in battle, stop adoring others./I/",
        "/T/I miss entertainment like these... Give me one NOW!/I/",
        "/T/Don't behave like a child, show me you can do even better!/I/",
        "/T/Yes, now you can cry over your pathetic abilities.../I/",
        "/L/HAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ Nothing more funny than dreaming newbie./I/",
        "/L/HAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/ Yes, you could get on that list, if only wanted.../I/",
        "/T/Does this list motivate you for more training? GOOD!/I/",
        "/T/One day you might appear here soldier, who knows.../I/",
        "/T/If you practise a lot you might beat these scores, private!/I/",
        "/T/Beating these results should be your goal, private./I/",
        "/T/If you have some ambition, show it and beat these scores!/I/",
        "/T/You are so poor soldier comparing to those aces.../I/",
        "/T/See how much you need to learn, pathetic moron. Phew./I/",

    };


    /**
     * Returned by getResetText; every entry opens with five /D/ tokens before its first words.
     */
    private static String [] resetListTexts = {
        
        "/D//D//D//D//D//T/... Already bored with the old list? /L/HAHAHA!/D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//I/",
        
        "/D//D//D//D//D//T/... Yes, it is this easier way to break the records, " +
        "isn't it?/I/",
        
        "/D//D//D//D//D//T/... The list has been reset as you have wished./I/",
        "/D//D//D//D//D//T/... Why did you do that?! Well, your choice, " +
        "the list has been reset./I/",
        
        "/D//D//D//D//D//I/... /L/HAHAHA! /D//D//D//D//D//D//D//D//D//D//D//D//D//D//T/Did you do that to break records more easily? HAHAHA!/L//D//D//D//D//D//D//D//D//D//D//D//D//D//D//I/",
        
        "/D//D//D//D//D//T/... Default top scores have been set as you have " +
        "wanted, soldier./I/",
        
        "/D//D//D//D//D//T/... Hope this will help you to estimate your " +
        "progress in training, private!/I/",
        
    };
    

    /*
     * Help text is created as connected pieces joined with the name
     * of the pause key provided by the KeyActions class.
     */
    private static String helpIntroText =

        "/T/Welcome soldier!/N/You have been assigned to control the remote gun " +
        "installed on top of Holy Mountain./N/Hit the 'right' key./I/" +
        "/P//T//N/The intelligence agents report enemy aircraft shall " +
        "approach there any minute! You cannot let them pass!/N/Hit the " +
        "'right' key./I/" +
        "/P//T//N/They will attack in waves called 'levels'. " +
        "You will be allowed to continue protecting the country " +
        "until you fail to hit your objectives./N/Hit the 'right' key./I/" +
        "/P//T//N/During the battle, watch your HUD radar to detect " +
        "enemy that tries sneaking outside the screen. Statistics " +
        "are there on the HUD too./N/Hit the 'right' key./I/" +
        "/P//T//N/Use arrow keys to aim the gun. Use 'fire' key to " +
        "shoot it. You can pause the game pressing ";

    // this is appended after the key name
    private static String helpEndText = 

        "./N/Hit the 'right' key./I/" +
        "/P//T//N/Some aircraft carry new technology data (watch for radar echoes)." +
        " If you shoot them, we will be able to use it to upgrade the gun!/N/" +
        "Hit the 'right' key./I/" +
        "/P//T//N/Best results are stored in the files soldier, " +
        "so do your best!/N/Good luck!/N/Hit the 'right' key./I/" +
        "/P//T//N//N/(C) Acme Games./N//N/[End of Help]/I/";
        
    
    /**
     * All members are static, so the empty private constructor ensures no instance is ever made.
     */
    private Texter () { }
    
    
    /**
     * The help is intro + key label + ending, so the label lands right after "You can pause the
     * game pressing " and before the full stop that starts helpEndText.
     */
    public static String getHelpText ()
    {
        // The label comes from KeyActions for Canvas.GAME_A instead of being fixed text, so the
        // help names whatever key KeyActions reports for that action at call time; it is also kept
        // in pauseKeyName.
        pauseKeyName = KeyActions.getKeyNameOfAction (Canvas.GAME_A);
        return helpIntroText + pauseKeyName + helpEndText;
    }
    
    
    /*
     * Creates result text based on score.
     * In case of failure, a failure text is appended.
     */
    public static String getResultText (int score, boolean failure)
    {
        // Both start as null; the seven score tests below cover every int without gaps or overlap,
        // so texts is always assigned before it is indexed, and negative scores fall into the
        // worst band.
        String [] texts = null;
        String result = null;
        /*
         * Select appropriate set of texts depending on score.
         */
        if (score < 20)
            texts = worstResultTexts;
        // These are separate if statements rather than else-if, which works only because the
        // bounds are disjoint; a score of 65 fails every test except 60 <= score < 70 and gets
        // goodResultTexts.
        if ((score >= 20) && (score < 40))
            texts = poorResultTexts;
        if ((score >= 40) && (score < 60))
            texts = okResultTexts;
        if ((score >= 60) && (score < 70))
            texts = goodResultTexts;
        if ((score >= 70) && (score < 80))
            texts = greatResultTexts;
        if ((score >= 80) && (score < 90))
            texts = superbResultTexts;
        if (score >= 90)
            texts = masterResultTexts;
        // select one text randomly
        result = texts [RandomSource.nextInt() % texts.length];
        // this part appended to regular texts in case of player's failure
        if (failure)
        {
            // This run of /D/ tokens sits between the verdict and the failure sentence and is
            // copied into the result as it stands.
            result += "/D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D/";
            // A second, independent random draw, so the verdict and the failure sentence vary
            // separately.
            result += failureTexts [RandomSource.nextInt() % failureTexts.length];
        }
        // For example, score 15 with failure true returns a worstResultTexts entry, the /D/ run
        // and a failureTexts entry, joined in that order.
        return result;
    }
    

    /*
     * Specifies goal of a given level.
     */
    public static String getLevelText (int level, int lastLevel, int requiredPercentage)
    {
        // Only levels 1 to lastLevel are accepted; level 0 or level 6 with lastLevel 5 is logged
        // through DebugLog and the literal "ERROR" is returned instead of throwing, so the caller
        // still gets a displayable string.
        if ((level <= 0) || (level > lastLevel))
        {
            DebugLog.log (0,
                          "Error: Texter: Bad param.");
            return "ERROR";
        }
        // Level 1 is tested before lastLevel, so when lastLevel is 1 the player gets the briefing
        // and goal rather than a last-level text.
        String text = null;
        int rndIndex;
        // first level goal differs from the others
        if (level == 1)
        {
            // first level starts with briefing
            text = briefingTexts [RandomSource.nextInt() % briefingTexts.length];
            // Twenty-four /D/ tokens separate the briefing from the first-level line.
            text += "/D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D//D/";
            // appended with the actual goal text
            rndIndex = RandomSource.nextInt() % firstLevelTexts.length;
            // rndIndex is kept and reused on the next line, pairing each first-level line with the
            // goal row of the same position.
            text += firstLevelTexts [rndIndex];
            // With rndIndex 2 and requiredPercentage 50 this appends "/N//T/Time for the 1st
            // level." and then " If you can't kill 50% of enemy aircraft, you will fight no
            // more./I/".
            text += (hitGoalTexts [rndIndex] [0] + requiredPercentage +
                     hitGoalTexts [rndIndex] [1]);
        }
        else if (level == lastLevel)
        {
            // select last level text
            text = levelEndTexts [RandomSource.nextInt() % levelEndTexts.length];
        }
        else
            text = buildLevelGoal (level, requiredPercentage);
        // Levels between 2 and lastLevel - 1 get their text from buildLevelGoal, level 1 gets
        // briefing plus goal, and lastLevel gets a levelEndTexts entry.
        return text;
    }
    
    
    /**
     * A single random pick from one of two tables chosen by recordSaved; nothing else is added to
     * the chosen entry.
     */
    public static String getScoreListText (boolean recordSaved)
    {
        String [] texts = null;
        if (recordSaved)
        {
            // special messages for recently saved records
            texts = recordSavedTexts;
        }
        else
        {
            // select standard text
            texts = scoreListTexts;
        }
        // select one
        return texts [RandomSource.nextInt() % texts.length];
    }
    
    
    /**
     * Takes no input and returns one resetListTexts entry picked at random.
     */
    public static String getResetText () 
    {
        // select one text
        return resetListTexts [RandomSource.nextInt() % resetListTexts.length];
    }
    
    
    /*
     * Creates level goal text.
     * Gives info about level number and percentage of hits player
     * needs to reach.
     */
    private static String buildLevelGoal (int level, int requiredPercentage)
    {
        // first, part with the level number info
        int rndIndex = RandomSource.nextInt() % levelTexts.length;
        // Row 2 with level 3 gives "/T/Time for level 3.".
        String text = levelTexts [rndIndex] [0] + level + levelTexts [rndIndex] [1];
        // then, part with hits percentage info
        rndIndex = RandomSource.nextInt() % hitGoalTexts.length;
        // A fresh draw over the whole hitGoalTexts array, independent of the level row, so unlike
        // level 1 all eleven goal sentences can appear here.
        text += (hitGoalTexts [rndIndex] [0] + requiredPercentage +
                 hitGoalTexts [rndIndex] [1]);
        // For level 3 and 60 with rows 2 and 2 the result is "/T/Time for level 3. If you can't
        // kill 60% of enemy aircraft, you will fight no more./I/".
        return text;
    }
    
    
}
