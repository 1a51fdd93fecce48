package unnamed;

import zallaria.mobeng.frame.FrameMIDlet;

/** <br>
 *
 * This class displays the start screen with the level message and 
 * the required hits meter.  Pressing the fire key fades the start 
 * screen out.
 *
 */
public final class PreStartScreen implements Playable
{
	/**
	 * Meter position in percent of screen size; it starts off screen at -150,160 and settles at
	 * 12.5,35.
	 */
	private float posX = 0, posY = 0;
	private boolean markerVisible = true;
	public long fadeAlpha = 100;
	private RecordList splash = new RecordList();
	private FadeTransition fadeTransition = new FadeTransition();
	private FrameMIDlet midlet = null;	
	private boolean initialised = false;
	private long startTime = 0;
	private boolean transitionStarted = false;
	private long transitionStartMs = 0;
	private boolean soundDone = false;
	private int result = 0;

    /** 
     * The message box shown on the start screen
     */
    private MessageBox messageBox = null;

    /** 
     * Flag indicating if the text has been set to the level start 
     * information 
     */
    private boolean messageSet = false;

    /**
     * Loads the start screen image and draws the message box frame 
     * onto it.
	 * @return <code>true</code> if the image could be loaded
     */
    private boolean checkStartImage()
	{
		boolean wrote = false;
		if(this.splash.load("/data/graph/start"))
		{
			wrote = true;
			KumGraphics g = RecordList.getCanvas();
			final int drawX = 0;
			// The frame fills the lower half of the image at the same y drawOverlay uses; e.g.
			// height 320 gives y 160 and height 155.
			final int drawY = g.height*1/2;
			final int drawW = g.width*63/64;
			final int drawH = ((g.height*1/2)*31/32);
			this.messageBox.drawFrame(g, drawX, drawY, drawW, drawH);
		}
		return wrote;
	}
	
    /**
     * Draws the start screen image to the screen.
     * @param g The graphics object for the canvas
     */
	private void drawSplash(KumGraphics g)
	{
		if(!this.initialised)
		{
			return;
		}
		this.splash.draw(g);
	}
	
    /**
     * Draws the message box, the meter and the fade overlay to 
     * the screen.
     * @param g The graphics object for the canvas
     */
	private void drawOverlay(KumGraphics g)
	{
		if(!this.initialised)
		{
			return;
		}
		final int drawX = 0;
		final int drawY = g.height*1/2;
		this.messageBox.render(g, drawX, drawY);
		this.drawMeter(g);
		this.fadeTransition.draw(g, (int)this.fadeAlpha);
	}
    /**
     * Moves the meter towards its resting position and makes the 
     * marker blink.
     * @param logicTime The time since the screen was reset
     */
	private void animateMeter(long logicTime)
	{
		final long startTime=3500;
		if(logicTime<startTime)
		{
			this.posX = -150;
			this.posY = 160;
		}
		else
		{
			// Moves a fifth of the remaining distance per update, at most 10 percent; from -150,
			// (12.5+150)/5 is 32.5, capped to 10.
			float dx = (12.5f-this.posX)/5.f;
			float dy = (35.f-this.posY)/5.f;
			final float maxSpeed = 10.f;
			if(dx > maxSpeed)
			{
				dx = maxSpeed;
			}
			if(dx < -maxSpeed)
			{
				dx = -maxSpeed;
			}
			if(dy > maxSpeed)
			{
				dy = maxSpeed;
			}
			if(dy < -maxSpeed)
			{
				dy = -maxSpeed;
			}
			this.posX += dx;
			this.posY += dy;
			// The marker blinks every 330 ms.
			this.markerVisible = ((logicTime/330)%2) == 1;
			if((GameState.getInstance().level+1) == 5)
			{
				this.markerVisible = false;
			}
		}
	}

	/**
	 * Draws the meter to the specified graphics object.
	 * @param g The graphics object to draw to
	 */
	private void drawMeter(KumGraphics g)
	{
		int playerLevel = GameState.getInstance().level+1;
		int levelRequiredHits = GameState.getRequiredHits(playerLevel);
		if(levelRequiredHits <= 0)
		{
			return;
		}
		// the filled part of the bar shows the required hits
		int averageHits = levelRequiredHits;
		int majorStripes = 10;
		// The position is cut to a whole percent before scaling, so 12.5 acts as 12.
		int xPos = g.width*(int)this.posX/100;
		int yPos = g.height*(int)this.posY/100;
		int barFracWidth = g.width*3/4;
		int barFracHeight = g.height/20;
		g.setColorRgb(250, 250, 192);
		g.fillRect(xPos-1, yPos-1, barFracWidth+4, 1);
		g.fillRect(xPos-1, yPos-1, 1, barFracHeight+4);
		g.fillRect(xPos-1, yPos+barFracHeight+2, barFracWidth+4, 1);
		g.fillRect(xPos+barFracWidth+2, yPos-1, 1, barFracHeight+4);
		for(int xi=0; xi<=majorStripes; xi++)
		{
			g.setColorRgb(250, 250, 192);
			// Eleven ticks at each tenth of the bar, light above and below with black centres.
			g.fillRect(xPos+(int)(barFracWidth*xi/10.f)-1, yPos-2, 4, 1);
			g.fillRect(xPos+(int)(barFracWidth*xi/10.f)-1, yPos+barFracHeight+3, 4, 1);
			g.setColorRgb(0, 0, 0);
			g.fillRect(xPos+(int)(barFracWidth*xi/10.f), yPos-1, 2, 1);
			g.fillRect(xPos+(int)(barFracWidth*xi/10.f), yPos+barFracHeight+2, 2, 1);
		}

		g.setColorRgb(0, 0, 0);
		g.fillRect(xPos, yPos, barFracWidth+2, 1);
		g.fillRect(xPos, yPos, 1, barFracHeight+2);
		g.fillRect(xPos, yPos+barFracHeight+1, barFracWidth+2, 1);
		g.fillRect(xPos+barFracWidth+1, yPos, 1, barFracHeight+2);
		int backgroundR = 80;
		int backgroundG = 158;
		int backgroundB = 158;
		{
			g.setColorRgb(backgroundR, backgroundG, backgroundB);
			g.fillRect(xPos+1, yPos+1, 100*barFracWidth/100, barFracHeight);
		}
		if(averageHits > 0)
		{
			int redDr = 80;
			int redDg = 10;
			int redDb = 10;
			int redR = 230;
			int redG = 60;
			int redB = 60;
			g.setColorRgb(redDr, redDg, redDb);
			// Required hits are read as a percentage of the bar width; e.g. 40 on a 200 pixel bar
			// fills 80 pixels.
			g.fillRect(xPos+1, yPos+3, averageHits*barFracWidth/100+1, barFracHeight-4);
			g.setColorRgb(redR, redG, redB);
			// The bright fill is inset one more pixel top and bottom when the bar is tall enough.
			if((barFracHeight-6) >= 1)
			{
				g.fillRect(xPos+1, yPos+4, averageHits*barFracWidth/100, barFracHeight-6);
			}
			else
			{
				g.fillRect(xPos+1, yPos+3, averageHits*barFracWidth/100, barFracHeight-4);
			}
		}
		if(levelRequiredHits > 0)
		{
			int fullPtX = xPos+1+levelRequiredHits*barFracWidth/100;
			int majX = fullPtX;
			int majY = yPos-1;
			int mX = majX;
			int mY = majY;
			// The two arrows point at the required hits mark from above and below the bar, each
			// with a dark edge and a bright inside.
			int mTab1 = barFracHeight+2+1;
			int mArrowRedDr = 80;
			int mArrowRedDg = 10;
			int mArrowRedDb = 10;
			int mArrowRedR = 255;
			int mArrowRedG = 60;
			int mArrowRedB = 60;
			if(this.markerVisible)
			{
				g.setColorRgb(mArrowRedDr, mArrowRedDg, mArrowRedDb);
				g.fillRect(mX, mY+mTab1, 1, 1);
				g.fillRect(mX, mY, 1, 1);
				g.fillRect(mX-1, mY+mTab1+1, 3, 1);
				g.fillRect(mX-1, mY-1, 3, 1);
				g.fillRect(mX-2, mY+mTab1+2, 5, 1);
				g.fillRect(mX-2, mY-2, 5, 1);
				g.fillRect(mX-3, mY+mTab1+3, 7, 1);
				g.fillRect(mX-3, mY-3, 7, 1);
				g.fillRect(mX-4, mY+mTab1+4, 9, 1);
				g.fillRect(mX-4, mY-4, 9, 1);
				g.fillRect(mX-5, mY+mTab1+5, 11, 1);
				g.fillRect(mX-5, mY-5, 11, 1);
				g.fillRect(mX-6, mY+mTab1+6, 13, 1);
				g.fillRect(mX-6, mY-6, 13, 1);
				g.setColorRgb(mArrowRedR, mArrowRedG, mArrowRedB);
				g.fillRect(mX, mY+mTab1+1, 1, 1);
				g.fillRect(mX, mY-1, 1, 1);
				g.fillRect(mX-1, mY+mTab1+2, 3, 1);
				g.fillRect(mX-1, mY-2, 3, 1);
				g.fillRect(mX-2, mY+mTab1+3, 5, 1);
				g.fillRect(mX-2, mY-3, 5, 1);
				g.fillRect(mX-3, mY+mTab1+4, 7, 1);
				g.fillRect(mX-3, mY-4, 7, 1);
				g.fillRect(mX-4, mY+mTab1+5, 9, 1);
				g.fillRect(mX-4, mY-5, 9, 1);
			}
		}
	}

	/**
     * Paints the start screen to the graphics context.
	 * @param g The graphics object to render to
	 */
	public final void paint(KumGraphics g)
	{
		if(!this.initialised)
		{
			return;
		}
		this.drawSplash(g);
		this.drawOverlay(g);
	}

	/**
     * Stores the midlet that is used for timing and for the 
     * message box.
     *
     * @param midlet The midlet object to call back to for screen 
     * information and timing.
	 */
	public final void init(FrameMIDlet midlet)
	{
		// Only stores the midlet; initialised is set by reset, which needs the midlet for timing.
		if(this.initialised)
		{
			DebugLog.log(0, "Pre."+
				"AaaPreStart.onStart(): already initialised!");
			return;
		}
		this.soundDone = true;
		this.midlet = midlet;
	}

	/**
     * Advances the start screen: plays the sounds, starts the fade 
     * out when fire is pressed, sets the level text and updates the 
     * meter and the fade.
     * @param time Not used
     * @param keysPressed The mask of the keys currently pressed
	 */
	public final void update(int time, int keysPressed)
	{
		final int titleTransitionDur = 500;
		final int titleDelayDur = 150;
		final int titleMessageStartDur = 1000;
		if(!this.initialised)
		{
			return;
		}
		long elapsedTime = this.elapsedTime();
		if(!this.soundDone && (elapsedTime > titleDelayDur))
		{
			SoundPlayer.play(SoundEffects.getIn(), 50, 100);
			this.soundDone = true;
		}
		// Fire is ignored for the first 500 ms, and the fade out starts only once.
		if(PreStartScreen.hasFireKey(keysPressed)&&(elapsedTime > titleTransitionDur))
		{
			if(!this.transitionStarted)
			{
				this.fadeTransition.initialise();
				this.transitionStarted = true;
				this.transitionStartMs = elapsedTime;
				SoundPlayer.play(SoundEffects.getOut(), 50, 100);
			}
		}
		if(this.transitionStarted)
		{
			final int titleFadeOutDur = 500;
			// The screen is done 650 ms after the fade out started.
			if(elapsedTime > (this.transitionStartMs+titleFadeOutDur+titleDelayDur))
			{
				this.result = 5;
			}
		}
		// The level is zero-based, so one is added for display; the text is set once.
		if(elapsedTime >= titleMessageStartDur)
		{
			if(!this.messageSet)
			{
				int currentLevelDisplay = GameState.getInstance().level;
				int requiredHits = GameState.getRequiredHits(currentLevelDisplay+1);
				String levelText = Texter.getLevelText(currentLevelDisplay+1, GameState.getMaxLevel(), requiredHits);
				this.messageBox.setText(levelText);
				this.messageSet = true;
			}
		}
		this.animateMeter(elapsedTime);
		// fadeAlpha runs 0 to 100. Fade in: at 400 ms, (400-150)*100/500 is 50, and before 150 ms
		// it is clamped to 0. Fade out: 250 ms after it starts gives 50.
		this.fadeAlpha = 100;
		if(elapsedTime < (titleDelayDur+titleTransitionDur))
		{
			final int titleFadeInDur = 500;
			this.fadeAlpha = (elapsedTime-titleDelayDur)*100/titleFadeInDur;
		}
		if(this.transitionStarted)
		{
			final int titleFadeOutDur = 500;
			this.fadeAlpha = 100-((elapsedTime-this.transitionStartMs))*100/titleFadeOutDur;
		}
		// The message box only advances while fully faded in.
		if(this.fadeAlpha >= 100)
		{
			this.messageBox.tick();
			this.fadeAlpha = 100;
		}
		if(this.fadeAlpha < 0)
		{
			this.fadeAlpha = 0;
		}
	}

	/**
     * This method is called when the start screen graphics no 
     * longer need to be held in memory.
	 */
	public final void release()
	{
		this.messageBox = null;
		this.messageSet = false;
		this.splash = null;
		this.fadeTransition = null;
		this.fadeAlpha = 100;
		this.midlet = null;
		this.startTime = 0;
		this.transitionStarted = false;
		// Left uninitialised, so paint, update and the key handlers return at once.
		this.initialised = false;
		this.transitionStartMs = 0;
		this.soundDone = false;
        this.result = 0;
	}	

	/** 
	 * Loads the start screen graphic.
	 */
	private void loadStartImage()
	{
		// Needs the message box, so reset creates it before calling this.
		this.initialised = false;
		this.initialised = this.checkStartImage();
	}
	
	private static boolean hasFireKey(int keycode)
	{
		// Bit 0x100 of the pressed key mask counts as fire.
		if((keycode&0x100) != 0)
		{
			return true;
		}
		return false;
	}

	public final void keyPressed(int keyAction)
	{
		if(!this.initialised)
		{
			return;
		}
	}

	/**
     * Does nothing beyond checking that the screen is initialised.
     * @param keyAction The key action
	 */
	public final void keyReleased(int keyAction)
	{
		if(!this.initialised)
		{
			return;
		}
	}
	
	/**
     * Prepares the start screen: creates the message box, restarts 
     * the timer, loads the start image and resets the fade.
	 */
	public final void reset()
	{
		GameState game = GameState.getInstance();
		// The game state is set up on the first reset only.
		if(!game.started)
		{
			GameState.getInstance().init();
		}
		this.messageBox = new MessageBox(this.midlet);
		this.startTime = this.midlet.getCurrentTimems();
		this.transitionStarted = false;
		this.transitionStartMs = 0;
		this.fadeAlpha = 0;
		this.loadStartImage();
		this.fadeTransition.initialise();
		// The result is only reset when the image loaded.
		if(this.initialised)
		{
			this.result = 0;
		}
		this.soundDone = false;
		this.messageSet = false;
		
	}
	
	/**
     * Drops the message box and replaces the start screen image.
	 */
	public final void stop()
	{
		this.messageBox = null;
		this.splash = new RecordList();
	}
	
	private long elapsedTime()
	{
		final long midletTimeMs = this.midlet.getCurrentTimems();
		return midletTimeMs-this.startTime;
	}

    /**
     * Returns the result of the start screen; it becomes 5 once the 
     * fade out has finished.
     * @return The result of the start screen
     */
	public final int getResult()
	{
		return this.result;
	}
}
