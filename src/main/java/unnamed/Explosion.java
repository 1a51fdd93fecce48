package unnamed;

// Monitor the state and graphics for an explosion object.  There are 4
// explosion sizes.
//
// The explosion is based on a 10 frame animation.
//
// The animation resources are stored in a 2D array. ie:
//
//     |  01  02  03  04  05  06  07  08  09  10
// FS  |  S00 S01 S02 S03 S04 S05 S06 S07 S08 S09
// FM  |  M00 M01 M02 M03 M04 M05 M06 M07 M08 M09
// FB  |  B00 B01 B02 B03 B04 B05 B06 B07 B08 B09
// FG  |  G00 G01 G02 G03 G04 G05 G06 G07 G08 G09
//
public final class Explosion
{
  // The number of animation frames to show.
  private static final int NUM_STAGES = 10;
  
  // The duration of an explosion in milliseconds.
  private static final int DURATION    = 666;
  
  /**
   * Indexed [size][stage]: size 0..3 maps to S, M, B, G and stage 0..9 to the resource suffix,
   * e.g. /data/graph/explosion.M.3.
   */
  private static GameSprite[][] frames = new GameSprite[4][NUM_STAGES];

  // The explosion state: -1 = OFF, 0 = INACTIVE, 1 = ACTIVE
  public int state = -1;

  // The size animation to use.
  private int size = 0;

  // The variant requested when the explosion was started.
  public int variant = 0;

  // The tile coordinates with which to register the explosion's initial position.
  private int originX = 0;
  private int originY = 0;

  // The explosion animation's starting time.
  private long startTime = -100000;

  // Become true If reading resources was successful.
  private static boolean loaded = false;


  // This function reads and stores all of the explosion animation resources.
  //
  public static boolean loadResources()
  {
    int i,j;
    String imageResourceName;

    // Load all the animation frames
    for (i=0;i <= 3; i++) // 4 sizes
    {
      for (j=0;j <= NUM_STAGES-1; j++) // 10 frames
      {
        imageResourceName = null;
        switch (i)
        {
          case 0: imageResourceName = "S"; break; // Small
          case 1: imageResourceName = "M"; break; // Medium
          case 2: imageResourceName = "B"; break; // Big
          case 3: imageResourceName = "G"; break; // Giant

          default:
            DebugLog.log(0, "Error(EX), unknown size");
            break;
        }
        frames[i][j] = GameSprite.load("/data/graph/explosion." + imageResourceName + "." + j);
      }
    }

    loaded = true;

    return true;
  }
  
  // This function is used to start an explosion
  public final boolean start(long simTime, int s, int v, int x, int y)
  {
    if (loaded==false)
    {
      DebugLog.log(0, "Error(EX), Resources not initialised");
      return false;
    }

    startTime = simTime;

    variant = v;
    // Neither s nor the position is range-checked. render() indexes frames by size, so s must be
    // 0..3.
    size = s;

    // The explosion starts at the given position
    originX = x;
    originY = y;

    // Set as active
    state = 1;

    return true;
  }
  
  // This function updates the state of the explosion.  An active
  // explosion is deactivated when it has elapsed its animation.
  //
  public final boolean update(long simTime)
  {
    if (loaded==false)
    {
      DebugLog.log(0, "Error(EX), Resources not initialised");
      return false;
    }

    long elapsedTime = simTime - startTime;

    // A never-started explosion (state -1) passes this test. Its startTime of -100000 makes the
    // elapsed time exceed DURATION for any non-negative simTime, so it turns to 0.
    if (state == 0)
    {
      return true;
    }

    // Turn off the active state if the explosion has run it's course
    if (elapsedTime >= DURATION)
    {
      state = 0;
    }

    return true;
  }

  // This function renders the explosion relative to the given front layer position.
  //
  public final boolean render(KumGraphics g2, long simTime, int xFrontLayerRel, int yFrontLayerRel)
  {
    if (loaded==false)
    {
      DebugLog.log(0, "Error(EX), Resources not initialised");
      return false;
    }

    long elapsedTime;
    int x,y;
    long frame;

    if (state == 0)
    {
      return true;
    }

    elapsedTime = simTime - startTime;

    // A start time later than simTime draws nothing yet.
    if (elapsedTime < 0)
    {
      return true;
    }

    // Nothing to draw if the explosion has run it's course
    if (elapsedTime >= DURATION)
    {
      return true;
    }

    // Scale accordingly
    x = (g2.width*1000)/200;
    // Screen pixels per reference unit, in thousandths: a 240 pixel wide screen gives 240*1000/200
    // = 1200.
    y = (g2.height*1000)/200;

    // Positions are relative to the screen centre. An origin 20 units right of the front layer
    // position lands 20*1200/1000 = 24 pixels right of centre.
    xFrontLayerRel = (g2.width/2) - ((xFrontLayerRel-originX)*x)/1000;
    yFrontLayerRel = (g2.height/2) - ((yFrontLayerRel-originY)*y)/1000;

    // Work out which frame of animation should be drawn. ie: elapsedTime/DURATION*NUM_STAGES, but we need to work with
    // integer values only.
    frame = (elapsedTime)/(DURATION/NUM_STAGES);
    
    
    // The integer step is 666/10 = 66 ms, so elapsed times 660..665 give frame 10. This check
    // keeps the index inside 0..9.
    if (frame < NUM_STAGES)
    {
      // Draw the animation frame at the set screen position
      frames[size][(int)frame].draw(g2,xFrontLayerRel,yFrontLayerRel);
    }

    return true;
  }
}
