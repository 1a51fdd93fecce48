package zallaria.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import zallaria.mobeng.frame.FrameMIDlet;

import unnamed.DebugLog;
import unnamed.GameScene;
import unnamed.GameState;
import unnamed.HallOfFameState;
import unnamed.HelpScreen;
import unnamed.KumFont;
import unnamed.KumGraphics;
import unnamed.PreMenu;
import unnamed.Playable;
import unnamed.PreStartScreen;
import unnamed.SoundEffects;
import unnamed.SoundPlayer;
import unnamed.SplashScreen;
import unnamed.KeyActions;
import unnamed.PreMain;

/**
 * Main game class.
 */
public class GunFun2 extends FrameMIDlet  {

	/**
	 * The MIDlet name, read from the application properties.
	 */
	private static String midletName;
	
	/**
	 * The application tag, read from the application properties.
	 */
	private static String appTag;	
	
	/**
	 * The application build date, read from the application properties.
	 */
	private static String buildDate;
	
	/**
	 * The engine tag, read from the application properties.
	 */
	private static String engineTag;
	
	
	///////////////////
	// Main entities //
	///////////////////
	
	private PreMain         gameScreen       = new PreMain        (   );
	private PreStartScreen  briefingScreen   = new PreStartScreen (   );
	private GameScene       resultScreen     = new GameScene      (   );
	private PreMenu         menuScreen       = new PreMenu        (   );
	private HelpScreen      helpScreen       = new HelpScreen     (   );
	private HallOfFameState hallOfFameScreen = new HallOfFameState(   );

	private Playable currentEntity = null; // e.g. menuScreen, gameScreen etc.
	private Playable previousEntity = null;

	/**
	 * Elapsed game time in milliseconds, excluding time spent paused.
	 */
	private int elapsedTime = 0;
	
	/**
	 * Pause tracking: whether the game is currently paused.
	 */
	private boolean paused = false;
	
	/**
	 * Pause tracking: the paused state seen on the previous tick, used to detect
	 * when a pause begins or ends.
	 */
	private boolean wasPaused = false;

	/**
	 * Button press detection: set when the menu key is released while paused,
	 * so a single press of the pause key cannot pause and resume at once.
	 */
	private boolean softKeyHeld = false;
	
	/**
	 * Set by forceAppRestart(); on the next tick the current entity is stopped
	 * and the menu is shown.
	 */
	private boolean restartRequested = false;

	/**
	 * Button press detection: set when the menu key is pressed again while paused;
	 * releasing it then resumes the game.
	 */
	private boolean resumeRequested = false;

	/**
	 * True while the main menu is the current entity; pausing is disabled there.
	 */
	private boolean inMenu = true;

	/**
	 * The raw tick time at which the current pause started.
	 */
	private int pauseStartTime = 0;
	
	/**
	 * Total raw time spent paused; subtracted from the tick time to get the game time.
	 */
	private int pausedTotal = 0;

	/**
	 * Normally false, unless we are on the loading screen.
	 */
	private boolean loading = false;
	
	
	public void onStart()
	{
        midletName = getProperty("MIDlet-Name");
        appTag = getProperty("zallaria_app_tag");
        buildDate = getProperty("zallaria_app_buildDate");
        engineTag = getProperty("zallaria_engine_tag");

        if (midletName==null) { midletName="-unknown-"; }
        if (appTag==null)     { appTag    ="-unknown-"; }
        if (buildDate==null)  { buildDate ="-unknown-"; }
        if (engineTag==null)  { engineTag ="-unknown-"; }
        
		// Each start begins unpaused, in the menu, at game time zero.
		this.elapsedTime = 0;
		this.paused = false;
		this.wasPaused = false;
		this.restartRequested = false;
		this.inMenu = true;
		this.pausedTotal = 0;
		
		SplashScreen.getInstance().init(this.getFrameCanvas(), midletName, appTag);
		// While loading, onPaint draws the splash screen. currentEntity stays null until the menu
		// is set at the end, so ticks and keys are ignored.
		loading = true;
		engineGC(250);
		SplashScreen.getInstance().setProgress(10);
        DebugLog.log(2, midletName + " started. Tag: " + appTag + ". Build date: " + buildDate + ". Eng Tag: " + engineTag + ".");
		SoundPlayer.init("_test");
		SoundEffects.loadAll();
		SplashScreen.getInstance().setProgress(20);
		gameScreen      .init(this);
		SplashScreen.getInstance().setProgress(90);
		briefingScreen  .init(this);
		SplashScreen.getInstance().setProgress(92);
		resultScreen    .init(this);
		SplashScreen.getInstance().setProgress(94);
		menuScreen      .init(this);
		SplashScreen.getInstance().setProgress(96);
		helpScreen      .init(this);
		SplashScreen.getInstance().setProgress(98);
		hallOfFameScreen.init(this);
		SplashScreen.getInstance().setProgress(100);
		loading = false;
		currentEntity = menuScreen;
		currentEntity.reset();
	}
	

	
	
	
	  /////////////////////////////////////////////////////////////////////////////
	 // Main loop logic //                                                      //
	/////////////////////                                                      //
	/////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * General tick method: keeps track of paused time, ticks the current entity
	 * and switches to the next entity when the current one asks for it.
	 */
	public synchronized void onTimeTick(
			int gameTime, // raw tick time (including paused time)
			int keyState)   // bitmask of the key actions held down
	{
		// currentEntity is null while loading and during an entity switch.
		if (this.currentEntity==null)
            return;
		
        // Record when a pause starts and add its length to
		// pausedTotal once it ends.
		if (paused && !wasPaused)
		{
			pauseStartTime = gameTime;
		}
		if (!paused && wasPaused)
		{
			// Pause times are taken at ticks. For example, paused first seen at raw 5000 and first
			// unpaused tick at raw 8000 adds 3000, so at raw 9000 elapsedTime is 6000.
			pausedTotal += (gameTime - pauseStartTime);
			pauseStartTime = 0;
		}
		// wasPaused must be updated before the early return, so that the next paused tick sees the
		// pause as ongoing and does not move pauseStartTime forward.
		wasPaused = paused;
		if (paused)
			return; // still paused, so once again, don't tick
		
		// This runs only on unpaused ticks, so getCurrentTimems stays frozen during a pause.
		elapsedTime = gameTime - pausedTotal; 
		this.currentEntity.update(elapsedTime, keyState);
		int next = this.currentEntity.getResult();
		// A restart overrides the entity's own result, always goes to the menu, and stops
		// GameState whatever the current entity is.
		if (restartRequested)
		{
			next = 1;
			GameState.getInstance().stop();
			restartRequested = false;
		}
		// A result of 0 keeps the current entity.
		if (next!=0)
		{
			Playable entityToKill = this.currentEntity; 
			// Clear the current entity while switching, so paint and
			// key callbacks skip it.
			this.currentEntity = null;
			entityToKill.stop();
			// The collection runs after the old entity is stopped and before the new one is reset.
			engineGC(250);
			Playable entityToStart = null;
			previousEntity = entityToKill;
			// inMenu is set back to true only for the menu, so pausing works in every other
			// entity.
			this.inMenu = false;
			switch (next)
			{
				case 4	: entityToStart = briefingScreen; break;
				case 1	: entityToStart = menuScreen   ; this.inMenu = true; break;
				case 2	: entityToStart = helpScreen;  break;
				case 3 	: entityToStart = hallOfFameScreen;  break;
				case 5	: entityToStart = gameScreen; break;
                case 6  : entityToStart = resultScreen; break;
				// Any other value leaves currentEntity null, after which ticks, paints and key
				// events all do nothing.
				default:
					DebugLog.log(0, "GunFun2:onTimeTick: Invalid nextAAA");
			}
			if (entityToStart!=null) {
				entityToStart.reset();
			}
			this.currentEntity = entityToStart;
		}
	}
	
	/**
	 * 
	 * @return True if our previous entity was the menu
	 */
	public boolean isMenuThePreviousEntity() {
		// previousEntity is null until the first switch, so this is false until then.
		if (previousEntity==menuScreen)
			return true;
		else
			return false;
	}
	
	public void onPaint(KumGraphics g) {
		if (loading)
			SplashScreen.getInstance().paint(g);
		if (currentEntity==null)
            return;
		// The pause overlay is drawn after the entity so it appears on top.
		currentEntity.paint(g);
		if (paused)
		{
			drawPauseOverlay(g);
		}
	}
	
	public void onStop() {
	
		// The sound player is shut down before the screens are released.
		SoundPlayer.deInit();
		  
		gameScreen      .release();
		briefingScreen  .release();
		resultScreen    .release();
		
		menuScreen      .release();
		helpScreen      .release();
		hallOfFameScreen.release();

        DebugLog.log(2, "GunFun2 Stopped");
	}
	

	  ///////////////////////////////////////////////////////////////////////////
 // Events Section //                                                       //
///////////////////                                                        ///     
///////////////////////////////////////////////////////////////////////////
    
  	public void onKeyPressed(int keyCode, int keyAction) {
  		
  		if (currentEntity == null)
            return;
  		
  		if (!paused)
  		{
  			currentEntity.keyPressed(keyAction);
  			if (!inMenu)
  			{
  			if (keyAction==Canvas.GAME_A)
  			{
  	  			// Pausing is not allowed in the menu.
	  			softKeyHeld = false;
	  			// Clearing both flags means the release of the press that paused cannot also
	  			// resume.
	  			resumeRequested = false;
	  			paused = true;
  			} 
  			}
  			return;
  		}
  		// A new press of the pause key counts only after the pausing press was released. Releasing
  		// this key then resumes.
  		if (softKeyHeld && keyAction==Canvas.GAME_A)
  			resumeRequested = true;
  		
  	}
  	 
  	public void onKeyReleased(int keyCode, int keyAction) {
  		
  		if (currentEntity == null)
            return;
  		
  		// While paused, no key event reaches the current entity.
  		if (!paused)
  		{
  			currentEntity.keyReleased(keyAction);
  			return;
  		}
  		// The first release after pausing only arms softKeyHeld, because resumeRequested is still
  		// false.
  		if (keyAction==Canvas.GAME_A)
  		{
  			softKeyHeld = true;
  			if (resumeRequested)
  			{
  				paused = false;
  			}
  		}
  		// The return key works only after the pausing press was released.
  		if (softKeyHeld && keyAction==Canvas.GAME_B)
  		{
  			forceAppRestart();
  		}
  	}	
  	
  	/**
  	 * Leaves the pause and returns to the menu on the next tick.
  	 */
  	public void forceAppRestart()
  	{
  		restartRequested = true;
  		// paused is cleared so the next tick runs and applies the restart. That tick also adds the
  		// pause length to pausedTotal.
  		paused = false;
  	}
  	
	
	
	  ////////////////////////////////////////////////
	 // Rendering functions.                       //
	///////////////////////                        //
	////////////////////////////////////////////////
	
	/**
	 * Draws the pause banner with the keys to resume or to return to the menu.
	 */
	private static void drawPauseOverlay(
			KumGraphics g)
	{
		KumFont font = KumFont.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int letterHeight = font.getHeight(); 
		
		// The banner is 90% of the width and 6.2 letter heights tall, centred. For example, width
		// 240 gives 216 wide at x 12, and letter height 14 gives 86 tall.
		int bannerWidth = (g.width * 9) / 10;
		int bannerHeight = (letterHeight * 62) / 10; 
		int bannerHalfWidth = bannerWidth / 2;
		int xpos = (g.width - bannerWidth) / 2;
		int ypos = (g.height - bannerHeight) / 2;

		g.setColorRgb(    40,  20, 180);		
		// The outer rectangle is one pixel larger on each side, leaving a border.
		g.fillRect(xpos - 1, ypos - 1, bannerWidth + 2, bannerHeight + 2);
		g.setColorRgb(    20,  10, 100);		
		g.fillRect(xpos, ypos, bannerWidth, bannerHeight);
		g.setFont(font);
		g.setColorRgb(   230,  230, 255);
		// Text rows start at 0.3, 1.6, 2.6, 3.9 and 4.9 letter heights, all inside the 6.2 tall
		// banner.
		g.drawString("Paused", xpos + bannerHalfWidth, ypos + (letterHeight * 30) / 100, Graphics.TOP | Graphics.HCENTER);
		// Drawn 2 pixels below the title so it underlines it.
		g.drawString("_________", xpos + bannerHalfWidth, 2 + ypos + (letterHeight * 30) / 100, Graphics.TOP | Graphics.HCENTER);
		g.setColorRgb(   170,  170, 240);
		
		String menuKeyStr = KeyActions.getKeyNameOfAction(Canvas.GAME_A);
		String returnKeyStr = KeyActions.getKeyNameOfAction(Canvas.GAME_B);
		
		g.drawString("Press '" + menuKeyStr + "'", xpos + bannerHalfWidth, ypos + (letterHeight * 160) / 100, Graphics.TOP | Graphics.HCENTER);
		g.drawString("to resume", xpos + bannerHalfWidth, ypos + (letterHeight * 260) / 100, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Press '" + returnKeyStr + "'", xpos + bannerHalfWidth, ypos + (letterHeight * 390) / 100, Graphics.TOP | Graphics.HCENTER);
		g.drawString("to return to menu", xpos + bannerHalfWidth, ypos + (letterHeight * 490) / 100, Graphics.TOP | Graphics.HCENTER);
		
	}
	
	

	/**
	 * Returns the elapsed game time in milliseconds, excluding pauses.
	 */
    public int getCurrentTimems()
    {
    	return elapsedTime;
    }
    
}
