package unnamed;

// -----------------------------------------------------------------------------
// Renders the scrolling backdrop, made of three front tiles with three back
// tiles below them.
//
public final class Background
{
  private static Background               instance = null;
  private static GameSprite[] frontTiles = new GameSprite[3];
  private static GameSprite[] backTiles = new GameSprite[3];
  private static boolean  loaded = false;

  // Singleton
  // return(the one and unique Background instance);
  //
  public static Background getInstance() 
  {
    if (instance==null) 
    {
    	instance = new Background();
    }
    return instance;
  }

  // Singleton
  private Background() {}


  /**
   * Always returns true and marks the tiles loaded.
   */
  public static boolean load()
  {
    String wname;
    wname = "/data/graph";
    frontTiles[0] = GameSprite.load(wname + "/bg" + "01");
    backTiles[0] = GameSprite.load(wname + "/bg" + "01" + "b");
    frontTiles[1] = GameSprite.load(wname + "/bg" + "23");
    backTiles[1] = GameSprite.load(wname + "/bg" + "23" + "b");
    frontTiles[2] = GameSprite.load(wname + "/bg" + "4");
    backTiles[2] = GameSprite.load(wname + "/bg" + "4" + "b");

    loaded = true;

    return true;
  }

  public static void unload()
  {
    loaded = false;

    // Unload the sprites
    for (int i=0; i<3; i++)
    {
      frontTiles[i] = null;
      backTiles[i] = null;
    }
  }
  
  public static boolean isLoaded() {return loaded;}
  

  // This function draws the background, shifted by the given front layer position
  // scaled from a 200x200 reference to the screen size.
  //
  public static boolean render(KumGraphics g2, int xFrontLayerRel, int yFrontLayerRel)
  {
    // This also covers render() after unload(), when the tile slots are null.
    if (loaded==false)
    {
      DebugLog.log(0, "Error(BG), Resources not initialised");
      return false;
    }

    int w,h;

    // Scale accordingly
    xFrontLayerRel = (xFrontLayerRel*g2.width)/200;
    // Multiplying before dividing keeps precision: 100 on a 320 pixel high screen gives
    // 100*320/200 = 160.
    yFrontLayerRel = (yFrontLayerRel*g2.height)/200;

    // Every tile is placed using tile 0's size, so all six tiles are expected to match it.
    w = frontTiles[0].getWidth();
    h = frontTiles[0].getHeight();

    // Draw the front and back tiles at two different relative positions
    frontTiles[0].draw(g2,-xFrontLayerRel+(0)*w,-yFrontLayerRel);
    frontTiles[1].draw(g2,-xFrontLayerRel+(1)*w,-yFrontLayerRel);
    frontTiles[2].draw(g2,-xFrontLayerRel+(2)*w,-yFrontLayerRel);          
    // The back row sits one tile height below the front row, at the same x positions.
    backTiles[0].draw(g2,-xFrontLayerRel+(0)*w,-yFrontLayerRel+h);
    backTiles[1].draw(g2,-xFrontLayerRel+(1)*w,-yFrontLayerRel+h);
    backTiles[2].draw(g2,-xFrontLayerRel+(2)*w,-yFrontLayerRel+h);        
    
    return true;
  }
}
