package unnamed;

// Monitor the state and graphics for smoke puff objects.
//
// Each smoke puff appears at a given location and drifts with a random velocity.
// The animation sprites are generated at load time and stored in a 3D array
// indexed by colour (0 = white, 1 = orange), puff size (0 = big, 1 = medium,
// 2 = small) and animation frame.
//
public final class Smoke
{
  // Base sprite size used by getSpriteSize().
  private static final int SMOKE_SPRITE_SIZE = 4;

  // Number of animation frames of a smoke puff.
  private static final int SMOKE_PUFF_DURATION = 20;

  // Frame at which a puff is brightest.
  private static final int SMOKE_PUFF_BRIGHT_TIME = 5;

  // Lifetime of a smoke puff in milliseconds.
  private static final long SMOKE_PUFF_TIME = 1500;

  // Puff radius of the first frame, relative to the radius of the last frame.
  private static final float SMOKE_PUFF_AREA_INC_FACTOR = 0.8f;

  //
  // Global resource information
  
  // True if the sprites have been generated.
  private static boolean loaded = false;
  
  // The scale of the smoke puff sprite, as passed to loadSprites().
  private static int screenScale = 100;

  // The 3D array containing the various sprites (puffs) to animate.
  private static GameSprite[][][] sprites = new GameSprite[2][3][20];
  
  //
  // Attributes on the current individual smoke puff
  
  // The smoke state: -1 = OFF, 0 = INACTIVE, 1 = ACTIVE
  public int state = -1;

  // The colour and size of the animation to play
  private int color = 0;
  public int variant = 0;

  // The current position and velocity.
  private float posX = 0;
  private float posY = 0;
  private float velocityX = 0;
  private float velocityY = 0;

  // The smoke animation's starting time and last update time.
  private long startTime = -100000;
  private long lastTime = 0;

  // Return the smoke puff's sprite size for the current scale.
  // -----------------------------------------------------------------------------
  public static int getSpriteSize()
  {
    // screenScale starts at 100, giving 4. After loadSprites(1000, ...) it is 1000, giving
    // 4*1000/100 = 40.
    return SMOKE_SPRITE_SIZE * screenScale / 100;
  }
  
  //
  // Fills a w x h ARGB pixel buffer with an elliptic glow of the given radius.
  // Alpha and grey level are interpolated from the minimum values at the centre
  // to the maximum values at the edge; pixels outside the radius are transparent.
  //          
  private static void fillGlowPixels(
                             int[] wres, int w, int h, int intensity,
  		                         int minAlpha, int maxAlpha, 
  									             int minColor, int maxColor)
  {
    int i, j;
    float d;
    float maxAlphaF = maxAlpha;
    float minAlphaF = minAlpha;
    float minColorF = minColor;
    float maxColorF = maxColor;    
    
    float dsquareTemp;
    // The horizontal offset is weighted by h/w, not its square. On a 200x100 buffer, a pixel 50
    // across from the middle of the centre row gets distance sqrt(2500*0.5) ≈ 35.4.
    float ratioH = ((float)h/(float)w);    
    float wdist, x, y;
    
    
    // Every pixel is written on each call, so a buffer reused from an earlier frame keeps no stale
    // values.
    for (j=0;j<h;j++)
    {
      for (i=0;i<w;i++)
      {        
      	x = i+0.5f-(float)w/2;
      	y = j+0.5f-(float)h/2;
        dsquareTemp= (x*x*ratioH)+(y*y); 
        dsquareTemp=(float)Math.sqrt(dsquareTemp);
                                
        // Out of wished circle
        if ( dsquareTemp > (float)intensity)
        {          
          wres[j*w+i]=0;
        }
        else          
        {
          wdist = dsquareTemp/(float)intensity;  
          x = minAlphaF + (maxAlphaF-minAlphaF)*wdist;
          // Alpha is truncated to 16 levels and spread back over 0..255: 200 becomes (200>>4)*17 =
          // 204, and 255 stays 255.
          d = (float)((int)x>>4)*17;
            
          x = minColorF + (maxColorF-minColorF)*wdist;
          y = (float)(int)x;
            
          // The same level goes to red, green and blue. Alpha stays within 0..255 while the alpha
          // inputs do.
          wres[j*w+i] = ((int)d<<24)|((int)y<<16)|((int)y<<8)|((int)y);                      
        }
      }
    }  
  }
  
  // Computes the smoke puff brightness for animation frame i, clamped to 0..255.
  private static float computeBrightness(int i, int type)
  {             
    float brigthnessF;
    
    // type ; by intensity f(time)
    if( type==0 /* white */)
    {
      // White: 50*1.5 = 75 at frame 0, rising to 150*1.5 = 225 at frame 5, then falling 12 per
      // frame to 57 at frame 19.
      if (i<=SMOKE_PUFF_BRIGHT_TIME)   
        brigthnessF = 50 + i*100/SMOKE_PUFF_BRIGHT_TIME;  
      else
        brigthnessF = 150 - (i-SMOKE_PUFF_BRIGHT_TIME)*8;    
      
      brigthnessF = 1.5f*brigthnessF;          
    }
    else
    if( type==1 /* orange */)
    {
      // Orange: 50 at frame 0, 200 at frame 5, then 8 less per frame down to 88 at frame 19.
      if (i<=SMOKE_PUFF_BRIGHT_TIME)   
        brigthnessF = 50 + i*150/SMOKE_PUFF_BRIGHT_TIME;  
      else
        brigthnessF = 200 - (i-SMOKE_PUFF_BRIGHT_TIME)*8;        
      
      brigthnessF = 1.0f*brigthnessF;                
    }
    else
    {
      brigthnessF = 255.0f;
    }
    
    if (brigthnessF>255.0f) brigthnessF=255.0f;
    if (brigthnessF<0)      brigthnessF=0;
    
    return(brigthnessF);
  }
  
  private static float scaleAndClamp(float i)
  {
    // Takes 30% of the brightness, e.g. 225 gives 67.5; callers pass it as the edge alpha.
    float res = i*0.3f;
    
    if (res>255.0f) res=255.0f;
    if (res<0) res=0;
    
    return(res);
  }
  
  //
  // External resource management
  
  // This function generates and stores all of the smoke sprites.  The sprite
  // widths are scaled by widthScale and the heights by heightScale (in promille
  // of the base sizes); widthScale is also kept as the sprite size scale.
  //
  public static boolean loadSprites(int widthScale, int heightScale)
  {        
    // Scales are in thousandths: 1000 gives 200x100, 140x70 and 80x40 buffers for the big, medium
    // and small puffs. Each loop fills SMOKE_PUFF_DURATION frames, which must fit the 20 frame
    // slots of sprites.
    screenScale = widthScale;
    
    int wintensity;
    int w1,h1,w2,h2,w3,h3;
    float k;
    float brightness;

    int i;

    w1 = 200*widthScale/1000;
    h1 = 100*heightScale/1000;
    
    w2 = 140*widthScale/1000;
    h2 = 70*heightScale/1000;
    
    w3 = 80*widthScale/1000;
    h3 = 40*heightScale/1000;
    
    int data[] = new int[w1*h1];
    
    // 0 - White smoke
    for (i=0;i<SMOKE_PUFF_DURATION;i++)
    {             
      // The radius grows from 0.8 to 0.99 of half the height. With h1 = 100 it is 40 at frame 0
      // and 49 at frame 19.
      k = SMOKE_PUFF_AREA_INC_FACTOR + 0.2f*(float)i/(float)SMOKE_PUFF_DURATION;           
      wintensity = (int)(k*((float)h1/2.0f));           
      
      brightness = computeBrightness(i,0);
      k = scaleAndClamp(brightness);            
            
      // Alpha runs from the full brightness at the centre to 30% of it at the edge, and grey from
      // 200 down to 120, so the puff fades outward.
      fillGlowPixels(data,w1,h1,wintensity,(int)brightness,(int)k /* (min, max) alpha */, 200, 120 /* (min, max) gray color used */);            

      sprites[0][0][i] = GameSprite.fromRgb(data,w1,h1,w1/2,h1/2);
    }
            
    // 1 - Orange smoke
    data = new int[w1*h1];
    for (i=0;i<SMOKE_PUFF_DURATION;i++)
    {
      k = SMOKE_PUFF_AREA_INC_FACTOR + 0.2f*(float)i/(float)SMOKE_PUFF_DURATION;           
      wintensity = (int)(k*((float)h1/2.0f));
      
      brightness = computeBrightness(i,1) ;
      k = scaleAndClamp(brightness);
            
      // As for white, but grey goes from 25 at the centre up to 50 at the edge.
      fillGlowPixels(data,w1,h1,wintensity,(int)brightness,(int)k,25,50);            

      sprites[1][0][i] = GameSprite.fromRgb(data,w1,h1,w1/2,h1/2);
    }        
    
    // the same white and orange puffs in the medium and small sizes
    data = new int[w2*h2];
    for (i=0;i<SMOKE_PUFF_DURATION;i++)
    {
      k = SMOKE_PUFF_AREA_INC_FACTOR + 0.2f*(float)i/(float)SMOKE_PUFF_DURATION;           
      wintensity = (int)(k*((float)h2/2.0f));
      
      brightness = computeBrightness(i,0);
      k = scaleAndClamp(brightness);
            
      fillGlowPixels(data,w2,h2,wintensity,(int)brightness,(int)k,200,120);            

      sprites[0][1][i] = GameSprite.fromRgb(data,w2,h2,w2/2,h2/2);
    }
    
    data = new int[w2*h2];
    for (i=0;i<SMOKE_PUFF_DURATION;i++)
    {
      k = SMOKE_PUFF_AREA_INC_FACTOR + 0.2f*(float)i/(float)SMOKE_PUFF_DURATION;           
      wintensity = (int)(k*((float)h2/2.0f));
      
      brightness = computeBrightness(i,1);
      k = scaleAndClamp(brightness);      
      
      fillGlowPixels(data,w2,h2,wintensity,(int)brightness,(int)k,25,50);            

      sprites[1][1][i] = GameSprite.fromRgb(data,w2,h2,w2/2,h2/2);
    }    
    
    data = new int[w3*h3];
    for (i=0;i<SMOKE_PUFF_DURATION;i++)
    {
      k = SMOKE_PUFF_AREA_INC_FACTOR + 0.2f*(float)i/(float)SMOKE_PUFF_DURATION;           
      wintensity = (int)(k*((float)h3/2.0f));
      
      brightness = computeBrightness(i,0);      
      k = scaleAndClamp(brightness);            
      
      fillGlowPixels(data,w3,h3,wintensity,(int)brightness,(int)k,200,120);            

      sprites[0][2][i] = GameSprite.fromRgb(data,w3,h3,w3/2,h3/2);
    }

    data = new int[w3*h3];
    for (i=0;i<SMOKE_PUFF_DURATION;i++)
    {
      k = SMOKE_PUFF_AREA_INC_FACTOR + 0.2f*(float)i/(float)SMOKE_PUFF_DURATION;           
      wintensity = (int)(k*((float)h3/2.0f));
      
      brightness = computeBrightness(i,1);      
      k = scaleAndClamp(brightness);
            
      fillGlowPixels(data,w3,h3,wintensity,(int)brightness,(int)k,25,50);            

      sprites[1][2][i] = GameSprite.fromRgb(data,w3,h3,w3/2,h3/2);
    }        
    
    loaded = true;
    return true;
  }

  //
  // Runtime instance management 
  
  // This function starts a smoke puff at the given location with a random
  // drift velocity.
  //
  public final boolean start(long simTime, int c, int v, int x, int y)
  {
    if (loaded==false)
    {
      DebugLog.log(0, "Error(SM), Resources not initialised");
      return false;
    }

    startTime = simTime;
    lastTime = startTime;

    color = c;
    variant = v;

    // The smoke starts at the given position
    posX = x;
    posY = y;

    // Give the smoke a random velocity, smaller for the smaller puffs.
    velocityX = RandomSource.nextSignedFloat() * 5;
    velocityY = RandomSource.nextSignedFloat() * 2;
    // Variants 0, 1 and 2 scale speed by 1, 0.7 and 0.4; any other value keeps full speed.
    if(variant == 0){velocityX*=1;velocityY*=1;}
    else if(variant == 1){velocityX*=0.7f;velocityY*=0.7f;}
    else if(variant == 2){velocityX*=0.4f;velocityY*=0.4f;}
        
    // Set as active
    state = 1;

    return true;
  }

  // This function updates the state of the smoke puff.  An active puff is
  // deactivated when it has elapsed its animation; otherwise it moves.
  //
  public final boolean update(long simTime)
  {
    if (loaded==false)
    {
      DebugLog.log(0, "Error(SM), Resources not initialised");
      return false;
    }

    long elapsedTime = simTime - startTime;

    // This is checked before the state test, so a never-started puff (state -1, startTime -100000)
    // turns inactive on its first update.
    if (elapsedTime >= SMOKE_PUFF_TIME)
    {
      state = 0;
    }

    if (state == 0)
    {
      return true;
    }

    // lastTime advances only while active, so each step moves the puff by the time since the
    // previous active update.
    long deltaTime = simTime - lastTime;

    posX += ((velocityX*deltaTime)/1000);
    posY += ((velocityY*deltaTime)/1000);

    lastTime = simTime;

    return true;
  }

  // This function renders the smoke puff relative to the given front layer position.
  //
  public final boolean render(KumGraphics g2, long simTime, int xFrontLayerRel, int yFrontLayerRel)
  {
    if (loaded==false)
    {
      DebugLog.log(0, "Error(SM), Resources not initialised");
      return false;
    }

    long elapsedTime;
    int x,y;
    int n; 

    if (state == 0)
    {
      return true;
    }

    elapsedTime = simTime - startTime;

    if (elapsedTime < 0)
    {
      return true;
    }

    // Nothing to draw if the smoke has run it's course
    if (elapsedTime >= SMOKE_PUFF_TIME)
    {
      return true;
    }

    // Scale accordingly
    x = (g2.width*1000)/200;
    y = (g2.height*1000)/200;

    xFrontLayerRel = (g2.width/2) - ((xFrontLayerRel-(int)posX)*x)/1000;
    yFrontLayerRel = (g2.height/2) - ((yFrontLayerRel-(int)posY)*y)/1000;

    // Work out which frame of the particle's sprite to animate.
    n = (int)((elapsedTime*SMOKE_PUFF_DURATION)/SMOKE_PUFF_TIME);
    
    // n stays 0..19 because elapsedTime is below 1500: 1499*20/1500 = 19. A variant outside 0..2
    // falls back to the big puff.
    int sizeIndex;
    
    // The variant selects the puff size
    sizeIndex = 0;
    if(variant == 2)
    {
      sizeIndex = 2;
    }
    if(variant == 1)
    {
      sizeIndex = 1;
    }
    if(variant == 0)
    {
      sizeIndex = 0;
    }

    // color from start() is not range-checked and must be 0 or 1.
    sprites[color][sizeIndex][n].draw(g2,xFrontLayerRel,yFrontLayerRel);
    
    return true;
  }
}
