package zallaria.mobeng.frame;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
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

public abstract class FrameMIDlet extends MIDlet {
	private boolean initDone = false;
	private int elapsedMs;
	private Timer timer;
	private TimerTask tickTask;
	private boolean needsClear = true;
	private boolean tickInProgress = false;
	private int lastTickMs;
	private int lastCheckMs;
	private int memoryUsagePercent = 0;
	private boolean useSystemTimer = false;
	private long startTimeMs = 0L;
	private boolean exitRequested = false;
	private boolean appStarted = false;
	private boolean fullScreenSetUp = false;
	private boolean paintDirect = false;
	private long fpsTimestamp = 0L;
	private int frameCount = 0;
	private int framesPerSecond = 0;
	private ResourceProperties props;
	private String targetSuffix = null;
	private volatile boolean loggerActive;
	private Displayable displayable;
	private GameCanvas frameCanvas;
	private static FrameMIDlet instance = null;
	public static Class syncClass;

	public FrameMIDlet()
	{
		instance = this;
		this.initDone = false;
		this.exitRequested = false;
		this.appStarted = false;
		this.lastTickMs = (this.lastCheckMs = this.elapsedMs = 0);
		DebugLog.init(this);
		this.loggerActive = false;
		this.useSystemTimer = chooseTimeMeasurement();
		if (this.useSystemTimer)
			this.startTimeMs = System.currentTimeMillis();
		initProps();
		Configuration.loadFromMidlet(this);
		this.frameCanvas = new GameCanvas(this);
		if ((!isFullScreenModeSetUp()) && 
		(!Configuration.isFullScreenInPaint()) && (!Configuration.isFullScreenInShowNotify()))
			this.frameCanvas.setFullScreenMode(true);
		validateTargetProperties2();
		KeyInput.setKeyHandler(this.frameCanvas);
		this.displayable = Display.getDisplay(this).getCurrent();
	}

	public void fullScreenModeHasBeenSetUp()
	{
		this.fullScreenSetUp = true;
	}

	public boolean isFullScreenModeSetUp()
	{
		if ((!Configuration.isLosesFullScreen()) && 
		(this.fullScreenSetUp))
			return true;
		return false;
	}

	private void validateTargetProperties2()
	{
		boolean bool = true;
		try
		{
			String str = "";

			int i = getFrameCanvas().getWidth();
			int j = getFrameCanvas().getHeight();

			if ((!Configuration.isFullScreenInPaint()) && (!Configuration.isFullScreenInShowNotify()))
			{
				if (Configuration.getCanvasWidth() != i)
					DebugLog.log(1, new StringBuffer().append("FrameMIDlet: validateTargetProperties(): mismatch, runtimeCanvasWidth=").append(i).append(", cfgCanvasWidth=").append(Configuration.getCanvasWidth()).toString());
				if (Configuration.getCanvasHeight() != j)
					DebugLog.log(1, new StringBuffer().append("FrameMIDlet: validateTargetProperties(): mismatch, runtimeCanvasHeight=").append(j).append(", cfgCanvasHeight=").append(Configuration.getCanvasHeight()).toString());
				boolean bool2 = false;

				int k = Configuration.getDrawableAreaHeight();
				int n = Configuration.getDrawableAreaWidth();
				int m = k > n ? k : n;
				if ((m == i) && (m <= j))
				{
					bool2 = true;
					DebugLog.log(2, new StringBuffer().append("FrameMIDlet: validateTargetProperties(): canvas size smart check OK, Canvas.CFG: ").append(Configuration.getCanvasWidth()).append("x").append(Configuration.getCanvasHeight()).append(" DrawableAreaSize.CFG: ").append(n).append("x").append(k).append(" Canvas.Runtime: ").append(i).append("x").append(j).toString());
				}
				if ((m <= i) && (m == j))
				{
					bool2 = true;
				}

				if (!bool2)
				{
					bool = false;

					str = new StringBuffer().append(str).append("drawable area Size, CfgDrawableAreaSize: ").append(n).append("x").append(k).append(", RuntimeCanvasSizeQuery: ").append(i).append("x").append(j).append(" ").toString();
				}
			}

			if (!bool)
			{
				DebugLog.log(1, new StringBuffer().append("FrameMIDlet: validateTargetProperties(): mismatch detected (").append(str).append(")").toString());
			}

		}
		catch (Exception localException)
		{
			DebugLog.log(0, new StringBuffer().append("FrameMIDlet: validateTargetProperties() failed. ").append(localException.toString()).toString());
		}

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
				if (FrameMIDlet.isExitRequested(FrameMIDlet.this))
				{
					FrameMIDlet.this.destroyApp(true);

					FrameMIDlet.this.notifyDestroyed();
					return;
				}

				if (FrameMIDlet.getElapsedMs(FrameMIDlet.this) - FrameMIDlet.getLastTickMs(FrameMIDlet.this) > 33)
				{
					FrameMIDlet.this.checkMemoryUsage();

					FrameMIDlet.setLastTickMs(FrameMIDlet.this, FrameMIDlet.getElapsedMs(FrameMIDlet.this));
				}

				if (FrameMIDlet.isLoggerActive(FrameMIDlet.this))
				{
					((Canvas)FrameMIDlet.frameCanvasOf(FrameMIDlet.this)).repaint();
					return;
				}

				// ticks are guarded by a lock on a class looked up once by name
				Class localClass;
				if (FrameMIDlet.syncClass == null)
				{
					localClass = FrameMIDlet.loadClassByName("zallaria.mobeng.frame.FrameMIDlet");

					FrameMIDlet.syncClass = localClass;
				} else {
					localClass = FrameMIDlet.syncClass;
				}

				synchronized (localClass){
					if (FrameMIDlet.isTickInProgress(FrameMIDlet.this))
						return;

					FrameMIDlet.setTickInProgress(FrameMIDlet.this, true);
				}

				FrameMIDlet.setPaintDirect(FrameMIDlet.this, ModeController.getInstance().shouldAppBeRunning());

				if (FrameMIDlet.isPaintDirect(FrameMIDlet.this))
				{
					if (!FrameMIDlet.isInitDone(FrameMIDlet.this))
					{
						FrameMIDlet.setInitDone(FrameMIDlet.this, true);
						if (!FrameMIDlet.isAppStarted(FrameMIDlet.this)) {
							FrameMIDlet.setAppStarted(FrameMIDlet.this, true);
							FrameMIDlet.this.onStart();
							if ((Configuration.isReleaseBuild()) && (!Configuration.isReleaseBuildForceLogger()))
								DebugLog.disableLogging();
						}
					}

					KeyInput.flushKeys(FrameMIDlet.getRunningMidlet());

					int i = KeyInput.getKeyState();

					FrameMIDlet.this.onTimeTick(FrameMIDlet.getElapsedMs(FrameMIDlet.this), i);
				}
				else
				{
					if (FrameMIDlet.isInitDone(FrameMIDlet.this))
					{
						FrameMIDlet.this.forceAppRestart();
						FrameMIDlet.setInitDone(FrameMIDlet.this, false);
					}

					KeyInput.flushKeys(FrameMIDlet.getRunningMidlet());

					int i = KeyInput.getKeyState();

					ModeController.getInstance().redirectedOnTimeTick(FrameMIDlet.getElapsedMs(FrameMIDlet.this), i);
				}

				if (FrameMIDlet.usesSystemTimer(FrameMIDlet.this)) {
					FrameMIDlet.setElapsedMs(FrameMIDlet.this, (int)(System.currentTimeMillis() - FrameMIDlet.getStartTimeMs(FrameMIDlet.this)));
				} else {
					FrameMIDlet.addElapsedMs(FrameMIDlet.this, 66);
				}

				if (FrameMIDlet.getElapsedMs(FrameMIDlet.this) - FrameMIDlet.getLastCheckMs(FrameMIDlet.this) > 2000) {
					FrameMIDlet.setNeedsClear(FrameMIDlet.this, true);
					FrameMIDlet.setLastCheckMs(FrameMIDlet.this, FrameMIDlet.getElapsedMs(FrameMIDlet.this));
				}

				((Canvas)FrameMIDlet.frameCanvasOf(FrameMIDlet.this)).repaint();

				FrameMIDlet.setTickInProgress(FrameMIDlet.this, false);
			}
		};

		this.timer = new Timer();
		this.timer.schedule(this.tickTask, 1000L, 66L);
	}

	public final void pauseApp()
	{
		this.tickTask.cancel();
		this.timer.cancel();
		SoundPlayer.stopPlayer();
		Display.getDisplay(this).setCurrent(this.displayable);
	}

	public final void destroyApp(boolean paramBoolean)
	{
		this.timer.cancel();
		this.tickTask.cancel();
		onStop();
		Display.getDisplay(this).setCurrent(this.displayable);
	}

	public static boolean chooseTimeMeasurement()
	{
		DebugLog.log(2, "FrameMIDlet: chooseTimeMeasurementMethod(): Forced inc variable method");
		return false;
	}

	public GameCanvas getFrameCanvas() {
		return this.frameCanvas;
	}

	public abstract void onStart();

	public abstract void onPaint(KumGraphics paramGraphicsUtil);

	public abstract void onKeyPressed(int paramInt1, int paramInt2);

	public abstract void onKeyReleased(int paramInt1, int paramInt2);

	public abstract void onTimeTick(int paramInt1, int paramInt2);

	public abstract void onStop();

	public abstract void forceAppRestart();

	public void onKeyPressedInternal(int paramInt1, int paramInt2)
	{
		if (ModeController.getInstance().shouldAppBeRunning()) {
			onKeyPressed(paramInt1, paramInt2);
		}
		else
			ModeController.getInstance().redirectedOnKeyPressed(paramInt1, paramInt2);
	}

	public void onKeyReleasedInternal(int paramInt1, int paramInt2)
	{
		if (ModeController.getInstance().shouldAppBeRunning())
		{
			onKeyReleased(paramInt1, paramInt2);
		}
		else
			ModeController.getInstance().redirectedOnKeyReleased(paramInt1, paramInt2);
	}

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
			graphics.fillRect(-5000, -5000, 10000, 10000);
			this.needsClear = false;
		}

		if ((this.elapsedMs <= 0) && (!this.appStarted)) {
			return;
		}
		if (!DebugLog.paint(graphics)) {
			if (this.paintDirect)
			{
				onPaint(new KumGraphics(graphics, Configuration.getDrawableAreaWidth(), Configuration.getDrawableAreaHeight(), (getFrameCanvas().getWidth() - Configuration.getDrawableAreaWidth()) / 2, (getFrameCanvas().getHeight() - Configuration.getDrawableAreaHeight()) / 2));
			}
			else
			{
				KumGraphics GraphicsUtil = new KumGraphics(graphics, Configuration.getDrawableAreaWidth(), Configuration.getDrawableAreaHeight(), (getFrameCanvas().getWidth() - Configuration.getDrawableAreaWidth()) / 2, (getFrameCanvas().getHeight() - Configuration.getDrawableAreaHeight()) / 2);

				ModeController.getInstance().redirectedOnPaint(GraphicsUtil);
			}
		}

		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		graphics.setClip(0, 0, this.frameCanvas.getWidth(), this.frameCanvas.getHeight());

		// memory usage bar
		if (!Configuration.isReleaseBuild()) {
			int i = graphics.getClipWidth();
			int j = graphics.getClipHeight();
			int k = i / 2;

			graphics.setColor(20, 100, 20);
			graphics.fillRect(i / 2, j - 3, k, 3);
			graphics.setColor(100, 180, 100);
			int m = k * this.memoryUsagePercent / 100;
			graphics.fillRect(i / 2, j - 2, m, 1);
			graphics.setColor(20, 240, 20);
			int n = i / 2 + i / 2 * 80 / 100;
			graphics.fillRect(n, j - 3, 1, 3);
		}

		// frames per second bar
		if (!Configuration.isReleaseBuild()) {
			this.frameCount += 1;
			long l1 = System.currentTimeMillis();

			int i1 = (int)(l1 - this.fpsTimestamp);
			if (i1 < 0)
				i1 = 32767;

			if (i1 >= 1000)
			{
				this.fpsTimestamp = l1;

				this.framesPerSecond = this.frameCount;
				this.frameCount = 1;
			}

			int i = this.frameCanvas.getWidth();
			int j = graphics.getClipHeight();
			int k = i / 4;

			graphics.setColor(20, 20, 140);
			graphics.fillRect(0, j - 3, k * 2, 3);
			int i2 = k * this.framesPerSecond / 15;
			if (i2 > i / 2)
				i2 = i / 2;

			graphics.setColor(100, 100, 180);
			graphics.fillRect(0, j - 2, i2, 1);
			graphics.setColor(20, 20, 240);
			graphics.fillRect(i / 4, j - 3, 1, 3);
		}

		if (Configuration.isNeedsGcInPaint())
			gcAndSleep(0);
	}

	private static void gcAndSleep(int ms)
	{
		System.gc();
		if (ms > 0)
			try
			{
				Thread.currentThread().sleep(ms);
			} catch (Exception localException) {
			}
	}

	public void engineGC(int ms) {
		gcAndSleep(10 + ms);
	}

	public final void checkMemoryUsage()
	{
		Runtime localRuntime = Runtime.getRuntime();
		long l1 = localRuntime.totalMemory();
		this.memoryUsagePercent = (int)(100L * (l1 - localRuntime.freeMemory()) / l1);
		if (this.memoryUsagePercent >= 80)
			engineGC(0);
	}

	public void keyPressed(int keyCode) {
		if (!DebugLog.onKey(keyCode))
			KeyInput.pressKey(keyCode);
	}

	public void keyReleased(int keyCode)
	{
		if (!DebugLog.onConsoleKey(keyCode))
			KeyInput.releaseKey(keyCode);
	}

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

	public void exitMidlet()
	{
		this.exitRequested = true;
	}

	public void exitApplication()
	{
		ModeController.getInstance().exitApplication();
	}

	public final void initProps()
	{
		try
		{
			this.props = new ResourceProperties();
			this.props.loadResource("/props/props.properties");
		}
		catch (Exception localException) {
			DebugLog.log(0, new StringBuffer().append("FrameMIDlet.initProps(): [/props/props.properties], ").append(localException.toString()).toString());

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

		DebugLog.log(2, new StringBuffer().append("FrameMIDlet.initProps(): Zallaria-Target=").append(this.targetSuffix).toString());

		this.targetSuffix = new StringBuffer().append("_").append(this.targetSuffix).toString();
		this.targetSuffix = this.targetSuffix.replace('.', '_');
	}

	public String getProperty(String keyValue)
	{
		if (this.targetSuffix == null) {
			DebugLog.log(0, "FrameMIDlet.getProperty(): Props not inited yet");

			return null;
		}

		String str = this.props.getProperty(new StringBuffer().append(keyValue).append(this.targetSuffix).toString());

		if (str == null)
			str = this.props.getProperty(keyValue);

		if (str == null)
			try {
				str = getAppProperty(keyValue);
			}
			catch (Exception localException) {
				str = null;
			}

		return str;
	}

	public boolean requestURL(String url)
	{
		boolean res = false;
		boolean success = true;
		try {
			res = platformRequest(url);
		} catch (Exception localException) {
			success = false;
		}

		if ((success) && (
				(res) || (Configuration.isPlatformRequestRequiresQuit()))) {
			exitMidlet();
		}

		return success;
	}

	public static FrameMIDlet getFrameMidletObject()
	{
		if (instance == null) {
			DebugLog.log(0, "FrameMIDlet.getFrameMidletObject() called before frame midlet creation completed");

			return null;
		}
		return instance;
	}

	public static boolean isExitRequested(FrameMIDlet paramFrameMIDlet) {
		return paramFrameMIDlet.exitRequested;
	}

	public static int getElapsedMs(FrameMIDlet paramFrameMIDlet) {
		return paramFrameMIDlet.elapsedMs;
	}

	public static int getLastTickMs(FrameMIDlet paramFrameMIDlet) {
		return paramFrameMIDlet.lastTickMs;
	}

	public static int setLastTickMs(FrameMIDlet paramFrameMIDlet, int paramInt) {
		paramFrameMIDlet.lastTickMs = paramInt; return paramInt;
	}

	public static boolean isLoggerActive(FrameMIDlet paramFrameMIDlet) {
		return paramFrameMIDlet.loggerActive;
	}

	public static GameCanvas frameCanvasOf(FrameMIDlet paramFrameMIDlet) {
		return paramFrameMIDlet.frameCanvas;
	}

	public static Class loadClassByName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException localClassNotFoundException) {
			throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
		}
	}

	public static boolean isTickInProgress(FrameMIDlet paramFrameMIDlet) {
		return paramFrameMIDlet.tickInProgress;
	}

	public static boolean setInitDone(FrameMIDlet paramFrameMIDlet, boolean paramBoolean) {
		paramFrameMIDlet.initDone = paramBoolean; return paramBoolean;
	}

	public static boolean setTickInProgress(FrameMIDlet paramFrameMIDlet, boolean paramBoolean) {
		paramFrameMIDlet.tickInProgress = paramBoolean; return paramBoolean;
	}

	public static boolean setPaintDirect(FrameMIDlet paramFrameMIDlet, boolean paramBoolean) {
		paramFrameMIDlet.paintDirect = paramBoolean; return paramBoolean;
	}

	public static boolean isPaintDirect(FrameMIDlet paramFrameMIDlet) {
		return paramFrameMIDlet.paintDirect;
	}

	public static boolean isInitDone(FrameMIDlet paramFrameMIDlet) {
		return paramFrameMIDlet.initDone;
	}

	public static boolean setAppStarted(FrameMIDlet paramFrameMIDlet, boolean paramBoolean) {
		paramFrameMIDlet.appStarted = paramBoolean; return paramBoolean;
	}

	public static boolean isAppStarted(FrameMIDlet paramFrameMIDlet) {
		return paramFrameMIDlet.appStarted;
	}

	public static FrameMIDlet getRunningMidlet() {
		return instance;
	}

	public static boolean usesSystemTimer(FrameMIDlet paramFrameMIDlet) {
		return paramFrameMIDlet.useSystemTimer;
	}

	public static int setElapsedMs(FrameMIDlet paramFrameMIDlet, int paramInt) {
		paramFrameMIDlet.elapsedMs = paramInt; return paramInt;
	}

	public static long getStartTimeMs(FrameMIDlet paramFrameMIDlet) {
		return paramFrameMIDlet.startTimeMs;
	}

	public static int addElapsedMs(FrameMIDlet paramFrameMIDlet, int paramInt) {
		int i = (paramFrameMIDlet.elapsedMs += paramInt);
		return i;
	}

	public static int getLastCheckMs(FrameMIDlet paramFrameMIDlet) {
		return paramFrameMIDlet.lastCheckMs;
	}

	public static boolean setNeedsClear(FrameMIDlet paramFrameMIDlet, boolean paramBoolean) {
		paramFrameMIDlet.needsClear = paramBoolean; return paramBoolean;
	}

	public static int setLastCheckMs(FrameMIDlet paramFrameMIDlet, int paramInt) {
		paramFrameMIDlet.lastCheckMs = paramInt; return paramInt;
	}
}
