/*
 * Runs a game from a fixed-rate timer on top of MIDlet. The constructor loads properties and
 * configuration, builds the canvas and checks its size. startApp shows the canvas and schedules a
 * task that, on each tick, either calls the subclass's onStart/onTimeTick or, when ModeController
 * says the app should not run, hands the tick to ModeController; it then advances the shared
 * elapsedMs and requests a repaint. paint clears the screen when needsClear is set, routes drawing
 * the same way through a centred KumGraphics and, in non-release builds, draws memory and
 * frame-rate bars.
 */
package zallaria.mobeng.frame;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.Configuration;
import unnamed.DebugLog;
import unnamed.GameCanvas;
import unnamed.KeyInput;
import unnamed.KumGraphics;
import unnamed.ModeController;
import unnamed.ResourceProperties;
import unnamed.SoundPlayer;

/**
 * Subclasses supply the lifecycle, paint and key callbacks; the timer task, paint and key routing
 * here decide when each is called.
 */
public abstract class FrameMIDlet extends MIDlet {
	private boolean initDone = false;
	/**
	 * Game time in ms handed to onTimeTick; with the counter method it grows by 66 per tick rather
	 * than following the wall clock.
	 */
	private int elapsedMs;
	private Timer timer;
	private TimerTask tickTask;
	/**
	 * Set when the whole canvas must be blacked out on the next paint: at start, every 2 s of game
	 * time and when the logger console opens or closes.
	 */
	private boolean needsClear = true;
	/**
	 * Lets a tick return at once if the previous tick has not finished.
	 */
	private boolean tickInProgress = false;
	private int lastTickMs;
	private int lastCheckMs;
	private int memoryUsagePercent = 0;
	private boolean useSystemTimer = false;
	private long startTimeMs = 0L;
	private boolean exitRequested = false;
	private boolean appStarted = false;
	private boolean fullScreenSetUp = false;
	/**
	 * Result of shouldAppBeRunning from the latest tick; paint uses it to pick the subclass or
	 * ModeController.
	 */
	private boolean paintDirect = false;
	private long fpsTimestamp = 0L;
	private int frameCount = 0;
	private int framesPerSecond = 0;
	private ResourceProperties props;
	/**
	 * Becomes "_" plus the JAD target with dots replaced, or "_unknown_"; stays null if the props
	 * file failed to load.
	 */
	private String targetSuffix = null;
	private volatile boolean loggerActive;
	/**
	 * Whatever was on screen before the canvas was built; pauseApp and destroyApp put it back.
	 */
	private Displayable displayable;
	private GameCanvas frameCanvas;
	private static FrameMIDlet instance = null;

	public FrameMIDlet()
	{
		instance = this;
		this.initDone = false;
		this.exitRequested = false;
		this.appStarted = false;
		// All three clocks start at 0, so the first tick skips the memory check (0 - 0 is not >
		// 33).
		this.lastTickMs = (this.lastCheckMs = this.elapsedMs = 0);
		DebugLog.init(this);
		this.loggerActive = false;
		// chooseTimeMeasurement returns false, so startTimeMs is left at 0 and the counter method
		// is used.
		this.useSystemTimer = chooseTimeMeasurement();
		if (this.useSystemTimer)
			this.startTimeMs = System.currentTimeMillis();
		initProps();
		Configuration.loadFromMidlet(this);
		this.frameCanvas = new GameCanvas(this);
		// Full screen is set here only when configuration does not defer it to paint or
		// showNotify.
		if ((!isFullScreenModeSetUp()) && 
		(!Configuration.isFullScreenInPaint()) && (!Configuration.isFullScreenInShowNotify()))
			this.frameCanvas.setFullScreenMode(true);
		validateTargetProperties();
		KeyInput.setKeyHandler(this.frameCanvas);
		this.displayable = Display.getDisplay(this).getCurrent();
	}

	public void fullScreenModeHasBeenSetUp()
	{
		this.fullScreenSetUp = true;
	}

	/**
	 * A recorded full-screen setup counts only on devices whose configuration does not report
	 * losing full screen.
	 */
	public boolean isFullScreenModeSetUp()
	{
		if ((!Configuration.isLosesFullScreen()) && 
		(this.fullScreenSetUp))
			return true;
		return false;
	}

	/**
	 * Only logs; nothing changes. The longer drawable side must equal one canvas dimension and fit
	 * in the other: drawable 176x208 gives side 208, so a 208x220 canvas passes (208 == 208, 208
	 * <= 220), while 240x320 fails both checks.
	 */
	private void validateTargetProperties()
	{
		boolean valid = true;
		try
		{
			String mismatch = "";

			int canvasWidth = getFrameCanvas().getWidth();
			int canvasHeight = getFrameCanvas().getHeight();

			if ((!Configuration.isFullScreenInPaint()) && (!Configuration.isFullScreenInShowNotify()))
			{
				if (Configuration.getCanvasWidth() != canvasWidth)
					DebugLog.log(1, "FrameMIDlet: validateTargetProperties(): mismatch, runtimeCanvasWidth=" + canvasWidth + ", cfgCanvasWidth=" + Configuration.getCanvasWidth());
				if (Configuration.getCanvasHeight() != canvasHeight)
					DebugLog.log(1, "FrameMIDlet: validateTargetProperties(): mismatch, runtimeCanvasHeight=" + canvasHeight + ", cfgCanvasHeight=" + Configuration.getCanvasHeight());
				boolean sizeFits = false;

				int drawableHeight = Configuration.getDrawableAreaHeight();
				int drawableWidth = Configuration.getDrawableAreaWidth();
				int drawableSide = drawableHeight > drawableWidth ? drawableHeight : drawableWidth;
				if ((drawableSide == canvasWidth) && (drawableSide <= canvasHeight))
				{
					sizeFits = true;
					DebugLog.log(2, "FrameMIDlet: validateTargetProperties(): canvas size smart check OK, Canvas.CFG: " + Configuration.getCanvasWidth() + "x" + Configuration.getCanvasHeight() + " DrawableAreaSize.CFG: " + drawableWidth + "x" + drawableHeight + " Canvas.Runtime: " + canvasWidth + "x" + canvasHeight);
				}
				if ((drawableSide <= canvasWidth) && (drawableSide == canvasHeight))
				{
					sizeFits = true;
				}

				if (!sizeFits)
				{
					valid = false;

					mismatch = mismatch + "drawable area Size, CfgDrawableAreaSize: " + drawableWidth + "x" + drawableHeight + ", RuntimeCanvasSizeQuery: " + canvasWidth + "x" + canvasHeight + " ";
				}
			}

			if (!valid)
			{
				DebugLog.log(1, "FrameMIDlet: validateTargetProperties(): mismatch detected (" + mismatch + ")");
			}

		}
		catch (Exception e)
		{
			DebugLog.log(0, "FrameMIDlet: validateTargetProperties() failed. " + e.toString());
		}

		// The device-flag checks run even if the size check threw.
		if (Configuration.isRmsLimited())
			DebugLog.log(1, "FrameMIDlet: validateTargetProperties(): RmsLimited bug is PRESENT. While testing check that the storage works correctly (there is a limit on amount of data that can be stored).");
		if (Configuration.isResourceAsStreamMemoryLeak())
			DebugLog.log(0, "FrameMIDlet: validateTargetProperties(): getResourceAsStreamMemoryLeak bug is PRESENT. This device is not supported by Tessera. This should not have happened.");
		if (Configuration.isInversedGameActions())
			DebugLog.log(0, "FrameMIDlet: validateTargetProperties(): inversedGameActions bug is PRESENT. This device is not supported by Tessera. This should not have happened.");
		if (Configuration.isNoSpriteRotation())
			DebugLog.log(0, "FrameMIDlet: validateTargetProperties(): NoSpriteRotation bug is PRESENT. This device is not supported by Tessera. This should not have happened.");
		if (Configuration.isSharedRmsRequiresSigning())
			DebugLog.log(0, "FrameMIDlet: validateTargetProperties(): sharedRmsRequiresSigning bug is PRESENT. This device is not supported by Tessera. This should not have happened.");
		if (Configuration.isStringsInOffscreenAlwaysBlack())
			DebugLog.log(0, "FrameMIDlet: validateTargetProperties(): stringsInOffscreenAlwaysBlack bug is PRESENT. This device is not supported by Tessera. This should not have happened.");
	}

	public final void startApp()
	{
		this.needsClear = true;

		Display.getDisplay(this).setCurrent(this.frameCanvas);

		this.tickInProgress = false;

		this.tickTask = new TimerTask()
		{
			public void run()
			{
				// Exit is carried out from the timer thread on the first tick after exitMidlet,
				// before any game work.
				if (exitRequested)
				{
					FrameMIDlet.this.destroyApp(true);

					FrameMIDlet.this.notifyDestroyed();
					return;
				}

				// With the counter, elapsedMs moves 66 per tick, so from the second tick on every
				// tick checks memory.
				if (elapsedMs - lastTickMs > 33)
				{
					FrameMIDlet.this.checkMemoryUsage();

					lastTickMs = elapsedMs;
				}

				// While the logger console is open, game time and input are frozen and only
				// repaints continue.
				if (loggerActive)
				{
					frameCanvas.repaint();
					return;
				}

				synchronized (FrameMIDlet.class){
					if (tickInProgress)
						return;

					tickInProgress = true;
				}

				paintDirect = ModeController.getInstance().shouldAppBeRunning();

				if (paintDirect)
				{
					// onStart runs once for the MIDlet's life; initDone alone is toggled, so
					// leaving the running mode calls forceAppRestart and coming back does not call
					// onStart again.
					if (!initDone)
					{
						initDone = true;
						if (!appStarted) {
							appStarted = true;
							FrameMIDlet.this.onStart();
							if ((Configuration.isReleaseBuild()) && (!Configuration.isReleaseBuildForceLogger()))
								DebugLog.disableLogging();
						}
					}

					// Keys gathered since the last tick are collected before getKeyState is read.
					KeyInput.flushKeys(instance);

					int keyState = KeyInput.getKeyState();

					FrameMIDlet.this.onTimeTick(elapsedMs, keyState);
				}
				else
				{
					if (initDone)
					{
						FrameMIDlet.this.forceAppRestart();
						initDone = false;
					}

					KeyInput.flushKeys(instance);

					int keyState = KeyInput.getKeyState();

					ModeController.getInstance().redirectedOnTimeTick(elapsedMs, keyState);
				}

				// Time advances after the callback, so the first tick sees 0 and the next sees 66.
				if (useSystemTimer) {
					elapsedMs = (int)(System.currentTimeMillis() - startTimeMs);
				} else {
					elapsedMs += 66;
				}

				// With 66 ms steps, the first forced clear comes at tick 31 (31*66 = 2046 > 2000;
				// 30*66 = 1980 is not).
				if (elapsedMs - lastCheckMs > 2000) {
					needsClear = true;
					lastCheckMs = elapsedMs;
				}

				frameCanvas.repaint();

				tickInProgress = false;
			}
		};

		this.timer = new Timer();
		// First tick after 1 s, then every 66 ms with fixed delay; startApp after a pause makes a
		// new Timer because the old one was cancelled.
		this.timer.schedule(this.tickTask, 1000L, 66L);
	}

	public final void pauseApp()
	{
		this.tickTask.cancel();
		this.timer.cancel();
		SoundPlayer.stopPlayer();
		Display.getDisplay(this).setCurrent(this.displayable);
	}

	public final void destroyApp(boolean unconditional)
	{
		this.timer.cancel();
		this.tickTask.cancel();
		onStop();
		Display.getDisplay(this).setCurrent(this.displayable);
	}

	/**
	 * Returns false, selecting the increment-by-66 counter instead of System.currentTimeMillis.
	 */
	public static boolean chooseTimeMeasurement()
	{
		DebugLog.log(2, "FrameMIDlet: chooseTimeMeasurementMethod(): Forced inc variable method");
		return false;
	}

	public GameCanvas getFrameCanvas() {
		return this.frameCanvas;
	}

	public abstract void onStart();

	public abstract void onPaint(KumGraphics g);

	public abstract void onKeyPressed(int keyCode, int keyAction);

	public abstract void onKeyReleased(int keyCode, int keyAction);

	public abstract void onTimeTick(int time, int keyState);

	public abstract void onStop();

	public abstract void forceAppRestart();

	/**
	 * Key events are routed by the same check as ticks, so the subclass gets keys only while it is
	 * running.
	 */
	public void onKeyPressedInternal(int keyCode, int keyAction)
	{
		if (ModeController.getInstance().shouldAppBeRunning()) {
			onKeyPressed(keyCode, keyAction);
		}
		else
			ModeController.getInstance().redirectedOnKeyPressed(keyCode, keyAction);
	}

	public void onKeyReleasedInternal(int keyCode, int keyAction)
	{
		if (ModeController.getInstance().shouldAppBeRunning())
		{
			onKeyReleased(keyCode, keyAction);
		}
		else
			ModeController.getInstance().redirectedOnKeyReleased(keyCode, keyAction);
	}

	/**
	 * Both getters return the same game-time counter.
	 */
	public int getCurrentTimeSinceMidletStartupMs()
	{
		return this.elapsedMs;
	}

	public int getCurrentTimems()
	{
		return this.elapsedMs;
	}

	public synchronized void paint(Graphics graphics)
	{
		if ((!isFullScreenModeSetUp()) && 
				(Configuration.isFullScreenInPaint())) {
			this.frameCanvas.setFullScreenMode(true);
		}

		graphics.setClip(0, 0, this.frameCanvas.getWidth(), this.frameCanvas.getHeight());

		if (this.needsClear)
		{
			graphics.setColor(0, 0, 0);
			// The oversized rectangle covers the whole canvas whatever translation the Graphics
			// carries.
			graphics.fillRect(-5000, -5000, 10000, 10000);
			this.needsClear = false;
		}

		// Before the first tick has run and before onStart, only the clear is drawn.
		if ((this.elapsedMs <= 0) && (!this.appStarted)) {
			return;
		}
		// When DebugLog.paint returns true, the game and ModeController are not drawn this frame.
		if (!DebugLog.paint(graphics)) {
			if (this.paintDirect)
			{
				// Offsets centre the drawable area: canvas 240x320 with drawable 176x208 gives
				// (32, 56).
				onPaint(new KumGraphics(graphics, Configuration.getDrawableAreaWidth(), Configuration.getDrawableAreaHeight(), (getFrameCanvas().getWidth() - Configuration.getDrawableAreaWidth()) / 2, (getFrameCanvas().getHeight() - Configuration.getDrawableAreaHeight()) / 2));
			}
			else
			{
				KumGraphics g = new KumGraphics(graphics, Configuration.getDrawableAreaWidth(), Configuration.getDrawableAreaHeight(), (getFrameCanvas().getWidth() - Configuration.getDrawableAreaWidth()) / 2, (getFrameCanvas().getHeight() - Configuration.getDrawableAreaHeight()) / 2);

				ModeController.getInstance().redirectedOnPaint(g);
			}
		}

		// Drops any translation left by game drawing so the bars use canvas coordinates.
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		graphics.setClip(0, 0, this.frameCanvas.getWidth(), this.frameCanvas.getHeight());

		// memory usage bar
		if (!Configuration.isReleaseBuild()) {
			// Bar spans the right half. For width 240 it starts at 120 and is 120 long; 50% fills
			// 60; the marker at 120+96=216 shows the 80% level at which checkMemoryUsage forces
			// GC.
			int width = graphics.getClipWidth();
			int height = graphics.getClipHeight();
			int barWidth = width / 2;

			graphics.setColor(20, 100, 20);
			graphics.fillRect(width / 2, height - 3, barWidth, 3);
			graphics.setColor(100, 180, 100);
			int usedWidth = barWidth * this.memoryUsagePercent / 100;
			graphics.fillRect(width / 2, height - 2, usedWidth, 1);
			graphics.setColor(20, 240, 20);
			int gcMarkX = width / 2 + width / 2 * 80 / 100;
			graphics.fillRect(gcMarkX, height - 3, 1, 3);
		}

		// frames per second bar
		if (!Configuration.isReleaseBuild()) {
			// frameCount restarts at 1 because the current frame is counted in the new second; a
			// negative interval is forced to 32767 so the window resets at once.
			this.frameCount += 1;
			long now = System.currentTimeMillis();

			int sinceLast = (int)(now - this.fpsTimestamp);
			if (sinceLast < 0)
				sinceLast = 32767;

			if (sinceLast >= 1000)
			{
				this.fpsTimestamp = now;

				this.framesPerSecond = this.frameCount;
				this.frameCount = 1;
			}

			int width = this.frameCanvas.getWidth();
			int height = graphics.getClipHeight();
			int quarter = width / 4;

			graphics.setColor(20, 20, 140);
			graphics.fillRect(0, height - 3, quarter * 2, 3);
			// Scale puts 15 fps at the width/4 marker: width 240 gives quarter 60, so 15 fps draws
			// 60 and 30 fps reaches the 120 cap.
			int fpsWidth = quarter * this.framesPerSecond / 15;
			if (fpsWidth > width / 2)
				fpsWidth = width / 2;

			graphics.setColor(100, 100, 180);
			graphics.fillRect(0, height - 2, fpsWidth, 1);
			graphics.setColor(20, 20, 240);
			graphics.fillRect(width / 4, height - 3, 1, 3);
		}

		if (Configuration.isNeedsGcInPaint())
			gcAndSleep(0);
	}

	/**
	 * With ms 0 this only requests collection; a failed sleep is ignored.
	 */
	private static void gcAndSleep(int ms)
	{
		System.gc();
		if (ms > 0)
			try
			{
				Thread.sleep(ms);
			} catch (Exception e) {
			}
	}

	/**
	 * Always sleeps at least 10 ms after requesting GC.
	 */
	public void engineGC(int ms) {
		gcAndSleep(10 + ms);
	}

	public final void checkMemoryUsage()
	{
		Runtime runtime = Runtime.getRuntime();
		long total = runtime.totalMemory();
		// Used share of the current heap, e.g. total 1,000,000 and free 300,000 give 70; at 80 or
		// more the thread pauses about 10 ms after GC.
		this.memoryUsagePercent = (int)(100L * (total - runtime.freeMemory()) / total);
		if (this.memoryUsagePercent >= 80)
			engineGC(0);
	}

	/**
	 * DebugLog sees each key first; KeyInput gets only the keys it does not consume.
	 */
	public void keyPressed(int keyCode) {
		if (!DebugLog.onKey(keyCode))
			KeyInput.pressKey(keyCode);
	}

	public void keyReleased(int keyCode)
	{
		if (!DebugLog.onConsoleKey(keyCode))
			KeyInput.releaseKey(keyCode);
	}

	/**
	 * The flag is set only if DebugLog.enterConsole succeeds; otherwise ticks keep running the
	 * game.
	 */
	public void activateLogger()
	{
		if (this.loggerActive) {
			return;
		}
		boolean res = DebugLog.enterConsole();
		if (res)
		{
			this.loggerActive = true;

			this.needsClear = true;
		}
	}

	public void deactivateLogger() {
		if (!this.loggerActive) {
			return;
		}
		this.loggerActive = false;

		DebugLog.exitConsole();

		this.needsClear = true;
	}

	/**
	 * Only sets a flag; the next timer tick calls destroyApp and notifyDestroyed.
	 */
	public void exitMidlet()
	{
		this.exitRequested = true;
	}

	public void exitApplication()
	{
		ModeController.getInstance().exitApplication();
	}

	/**
	 * Must run before getProperty; the JAD target turns "a.b" into suffix "_a_b".
	 */
	public final void initProps()
	{
		try
		{
			this.props = new ResourceProperties();
			this.props.loadResource("/props/props.properties");
		}
		catch (Exception e) {
			DebugLog.log(0, "FrameMIDlet.initProps(): [/props/props.properties], " + e.toString());

			return;
		}

		this.targetSuffix = getAppProperty("Zallaria-Target");
		if (this.targetSuffix != null)
			this.targetSuffix = this.targetSuffix.trim();

		if (this.targetSuffix == null)
		{
			DebugLog.log(0, "FrameMIDlet.initProps(): Jad does not define Zallaria-Target property");

			this.targetSuffix = "_unknown_";
			return;
		}

		if (this.targetSuffix.length() <= 0)
		{
			DebugLog.log(0, "FrameMIDlet.initProps(): Jad defines Zallaria-Target property as empty");

			this.targetSuffix = "_unknown_";
			return;
		}

		DebugLog.log(2, "FrameMIDlet.initProps(): Zallaria-Target=" + this.targetSuffix);

		this.targetSuffix = "_" + this.targetSuffix;
		this.targetSuffix = this.targetSuffix.replace('.', '_');
	}

	/**
	 * Lookup order is target-specific key, plain key, then the JAD attribute; null if none match
	 * or props never loaded.
	 */
	public String getProperty(String keyValue)
	{
		if (this.targetSuffix == null) {
			DebugLog.log(0, "FrameMIDlet.getProperty(): Props not inited yet");

			return null;
		}

		String str = this.props.getProperty(keyValue + this.targetSuffix);

		if (str == null)
			str = this.props.getProperty(keyValue);

		if (str == null)
			try {
				str = getAppProperty(keyValue);
			}
			catch (Exception e) {
				str = null;
			}

		return str;
	}

	/**
	 * Returns false only when platformRequest throws; exit is requested when it returns true or
	 * configuration demands it.
	 */
	public boolean requestURL(String url)
	{
		boolean res = false;
		boolean success = true;
		try {
			res = platformRequest(url);
		} catch (Exception e) {
			success = false;
		}

		if ((success) && (
				(res) || (Configuration.isPlatformRequestRequiresQuit()))) {
			exitMidlet();
		}

		return success;
	}

	/**
	 * Null until the constructor has started; the constructor sets the instance first, so later
	 * calls from inside it succeed.
	 */
	public static FrameMIDlet getFrameMidletObject()
	{
		if (instance == null) {
			DebugLog.log(0, "FrameMIDlet.getFrameMidletObject() called before frame midlet creation completed");

			return null;
		}
		return instance;
	}
}
