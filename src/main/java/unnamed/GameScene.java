/*
 * Runs a results screen: a backdrop, a message box with a result text, a blinking total score and
 * a fade overlay, which stays up until the fire key is pressed. init stores the midlet, and reset
 * takes the score from GameState, rebuilds the message box and loads the backdrop. After that,
 * update advances timing each frame from the midlet clock and paint draws the screen. Once fire
 * has faded the scene out, update records the score in BestResults, and getResult turns non-zero
 * to tell the caller whether it was a new record.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import zallaria.mobeng.frame.FrameMIDlet;

public final class GameScene implements Playable
{
	private MessageBox messageBox;
	private RecordList backdrop;
	private FadeTransition fadeTransition;
	
    private int score;
    private int scorePercent;
	
    private FrameMIDlet midlet;
	private boolean ready;
    private int startTime;
    private boolean fired;
    private int fireTime;
    private boolean startSoundPlayed;
    private int result;
    public int fade; // 0...100
    private boolean blinkOn;
    private boolean transitionSent;
	
	public GameScene()
	{
		this.fade = 100;
		this.backdrop = new RecordList();
		this.fadeTransition = new FadeTransition();
		this.score = 0;
		this.scorePercent = 0;
		this.midlet = null;
		this.ready = false;
		this.startTime = 0;
		this.fired = false;
		this.fireTime = 0;
		this.startSoundPlayed = false;
		this.result = STATE_NONE;
		this.blinkOn = true;
	}	
	private void drawScore(final KumGraphics g)
	{
		final String str = "Total score: " + this.score;
		
		KumFont mnfont = KumFont.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int sw = mnfont.stringWidth(str);
		g.setFont(mnfont);
		int sh = mnfont.getHeight();
		
		// Moves from the small font to medium and then large while the font height stays below a
		// sixth of the screen height and the text stays narrower than 62/64 of the width. A size
		// that fails the width test is not used.
		if (sh < g.height / 6)
		{
			KumFont mnfont2 = KumFont.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			int sw2 = mnfont2.stringWidth(str);
			if (sw2 < g.width * 62 / 64)
			{
				mnfont = mnfont2;
				sw = sw2;
				g.setFont(mnfont);
				sh = mnfont.getHeight();
			}
			
			if (sh < g.height / 6)
			{
				KumFont mnfont3 = KumFont.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
				int sw3 = mnfont3.stringWidth(str);

				if (sw3 < g.width * 62 / 64)
				{
					mnfont = mnfont3;
					sw = sw3;
					g.setFont(mnfont);
					sh = mnfont.getHeight();
				}
			}
		}
		
		int x = +g.width / 2;
		// Centres the text vertically in the band from a quarter to half of the height: with
		// height 320 and font height 20, y is 80 + 30 = 110.
		int y = g.height / 4 + (g.height / 4 - sh) / 2;

		// shadow
		g.setColorRgb(0, 0, 0);
		// Black copies offset one pixel right and one pixel down form the shadow; the light copies
		// shifted left and up thicken the text.
		g.drawString(str, x + 1, y, Graphics.TOP | Graphics.HCENTER);
		g.drawString(str, x, y + 1, Graphics.TOP | Graphics.HCENTER);

		g.setColorRgb(235, 200, 140);

		g.drawString(str, x, y, Graphics.TOP | Graphics.HCENTER);
		g.drawString(str, x - 1, y, Graphics.TOP | Graphics.HCENTER);
		g.drawString(str, x - 1, y - 1, Graphics.TOP | Graphics.HCENTER);

		// underscore
		g.fillRect(x - sw / 2 - sw / 10, y + sh, sw + sw / 10 + sw / 10, 1);
		// The light line under the text reaches a tenth of the text width past each side, and this
		// black line just below it is its shadow.
		g.setColorRgb(0, 0, 0);
		g.fillRect(x - sw / 2 - sw / 10, y + sh + 1, sw + sw / 10 + sw / 10, 1);
	}
	private boolean loadBackground()
	{
		// Loading also draws the message frame into the lower half of the shared RecordList
		// canvas, so messageBox must already exist. With height 320, the frame starts at y 160 and
		// is 160*31/32 = 155 high.
		final boolean loaded = this.backdrop.load("/data/graph/ma");
		if (loaded)
		{
			final KumGraphics c = RecordList.getCanvas();
			int y = 1 * c.height / 2;
			int w = c.width * 63 / 64;
			int h = 1 * c.height / 2 * 31 / 32;
			this.messageBox.drawFrame(c, 0, y, w, h);
		}
		return loaded;
	}
	private void drawBackground(final KumGraphics c)
	{
		this.backdrop.draw(c);
	}
	private void drawScene(final KumGraphics c)
	{
		int y = 1 * c.height / 2;
		this.messageBox.render(c, 0, y);
		
		if (this.blinkOn)
			this.drawScore(c);
		
		this.fadeTransition.draw(c, this.fade);
	}
	public final void paint(final KumGraphics c)
    {
		if (!this.ready) return;
		this.drawBackground(c);
		this.drawScene(c);
    }
	public final void init(final FrameMIDlet midlet)
    {
		if (this.ready)
		{
			DebugLog.log(0, "Pre.AaaPreEnd.onStart(): already initialised!");
			return;
		}

		// update plays the start sound only while this flag is false, and only reset clears it, so
		// no sound plays before a reset.
		this.startSoundPlayed = true;
		this.midlet = midlet;
    }
    private static boolean isFirePressed(int keys)
    {
		if ((keys & 0x100) != 0) return true;
		return false;
    }
	public final void update(final int curTimems, final int keys)
	{
		if (!this.ready) return;
		
		// Timing uses the midlet clock relative to startTime; the curTimems argument only drives
		// the blink.
		final int elapsedTime = this.elapsedTime();
		
		if (!this.startSoundPlayed && elapsedTime > 150)
		{
			SoundPlayer.play(SoundEffects.getIn(), 50, 100);
			this.startSoundPlayed = true;
		}

		// finish if requested
		if (GameScene.isFirePressed(keys) && elapsedTime > this.TRANSTIME && !this.fired)
		{
			// Fire is accepted once, and only after TRANSTIME (500 ms) has passed; it restarts the
			// fade transition for the fade-out.
			this.fadeTransition.initialise();
			this.fired = true;
			this.fireTime = elapsedTime;
			SoundPlayer.play(SoundEffects.getOut(), 50, 100);
		}
		
		// 650 ms after fire, the score goes to BestResults and result becomes 3 for a new record
		// or 1 otherwise.
		if (this.fired && elapsedTime > this.fireTime + this.FADETIME + 150)
		{
			final BestResults profile = BestResults.getInstance();
			boolean isRecord = profile.add(this.score);
			if (isRecord)
				this.result = STATE_NEWRECORD;
			else
				this.result = STATE_SUCCESS;
		}
		
		// After one second the result text is chosen once, from the score percentage and from
		// whether the current level is not the last one.
		if (elapsedTime >= this.STARTTIME && !this.transitionSent)
        {
        	int lev = GameState.getInstance().level;
        	boolean notLast = (lev != GameState.getInstance().getMaxLevel());
        	this.messageBox.setText(Texter.getResultText(this.scorePercent, notLast));
        	this.transitionSent = true;
        }
		
        this.fade = 100;
        // Fade-in: fade stays clamped to 0 until 150 ms, then rises linearly to 100 at 650 ms. At
        // 400 ms, for example, it is (400-150)*100/500 = 50.
        if (elapsedTime < 150 + this.FADETIME)
			this.fade = (elapsedTime - 150) * 100 / this.FADETIME;
                    
		// After fire, the fade falls from 100 to 0 over 500 ms and overrides the fade-in; 250 ms
		// after fire it is 50.
		if (this.fired)
			this.fade = 100 - (elapsedTime - this.fireTime) * 100 / this.FADETIME;
        if (this.fade >= 100) 
		{
            // The message box advances only while the scene is fully shown.
            this.messageBox.tick();
            this.fade = 100;
		}
        if (this.fade < 0) this.fade = 0;
        final int blinktime = 333;
		// blinkOn flips every 333 ms of absolute time: it is on for 0–332 and off for 333–665.
		this.blinkOn = (curTimems / blinktime) % 2 == 0;
	}
	public final void release()
    {
		this.ready = false;
		this.messageBox = null;
		this.backdrop = null;
		this.fadeTransition = null;
		this.midlet = null;

		this.score = 0;
		this.scorePercent = 0;
		this.fade = 100;
		this.startTime = 0;
		this.fired = false;
		this.fireTime = 0;
		this.startSoundPlayed = false;
        this.transitionSent = false;
		this.result = STATE_NONE;
    }
	private void loadAssets()
    {
        // ready becomes true only if the backdrop loaded; until then paint, update and the key
        // handlers do nothing.
        this.ready = false;
		
		this.ready |= this.loadBackground();
    }
	public final void keyPressed(final int keyAction)
    {
		if (!this.ready) return;
    }
	public final void keyReleased(final int keyAction)
    {        
		if (!this.ready) return;
    }
	public final void reset()
    {
		// The game state is stopped before its score and percentage are read.
		GameState.getInstance().stop();
		this.startTime = this.midlet.getCurrentTimems();
		this.fired = false;
		this.fireTime = 0;
		this.fade = 0;
		this.score = GameState.getInstance().score;
		this.scorePercent = GameState.getInstance().getScorePercent();
		
        // Created before loadAssets, because loading the background draws this box's frame.
        this.messageBox = new MessageBox(this.midlet);
		
        this.loadAssets();
		// Restarts the overlay, whose fade value update drives up from 0.
		this.fadeTransition.initialise();
		if (this.ready)
		{
			this.result = STATE_NONE;
		}

		this.startSoundPlayed = false;
        this.transitionSent = false;
    }
    public final void stop()
    {
    	this.messageBox = null;
    	// Leaves a fresh, unloaded RecordList, so the next reset loads the backdrop again.
    	this.backdrop = new RecordList();
    }
	private int elapsedTime()
	{
		int curTimems = this.midlet.getCurrentTimems();
		int elapsed = curTimems - this.startTime;
		return elapsed;
	}
	public final int getResult()
	{
		return this.result;
	}
	
    // timing, control
    
    private final int STARTTIME = 1000;
    private final int TRANSTIME = 500;
    private final int FADETIME = 500;    
	/**
	 * getResult values: 0 while the screen runs, 1 when done without a record, and 3 when done
	 * with a new best score.
	 */
	private final static int STATE_NONE = 0;
	private final static int STATE_SUCCESS = 1;
	private final static int STATE_NEWRECORD = 3;
}
/***************** eof *****************/
