package unnamed;

import javax.microedition.midlet.MIDlet;

import zallaria.mobeng.frame.FrameMIDlet;

public final class ModeController {
	
    private boolean started = false;    // set TRUE during initialisation
    private boolean exited = false;      // TRUE while the app is running; cleared by exit()
	  
	private String appName = "unknown";
   
	private Pane currentPane = null;
	private Pane pendingPane = null;
	
	private boolean initialised = false;
	private FrameMIDlet frameMidlet = null;
	private static ModeController instance = null;
	
    /**
     * Returns a single fixed instance of this class in order to facilitate
     * cross-class communication and publicly accessible methods.
     * 
     * @return a singleton instance of this class
     */
	public static synchronized ModeController getInstance() {
		if(instance == null) {
			instance = new ModeController();
			instance.initialise(FrameMIDlet.getFrameMidletObject());
		}
		return instance;
	}
	
    /**
     * Controlled construction via the static getInstance() method, and internal initialisation invocation.
     */
	private ModeController() {
	}
	
    private synchronized void initialise(FrameMIDlet ipFrameMIDlet) {
    	initialised = false;
    	if(ipFrameMIDlet == null) {
    		DebugLog.log(0, "ModeController.initialise(): frameMidlet = null");
    		return;
    	}
    	
    	appName = ((MIDlet)ipFrameMIDlet).getAppProperty("MIDlet-Name");
    	
		StorageState.getInstance().initialise(appName);
		
    	frameMidlet = ipFrameMIDlet;
    	started = false;
    	
    	{
    		started = true;
    	}
    	
		if(started == true) {
    		exited = true;
	    	initialised = true;
	    	setPaneImmediately(new MessageBoxPane(1,null));
	    	pendingPane = null;
		}
		else {
			exited = false;
	    	initialised = true;
		}
	}

	public final FrameMIDlet getFrameMidlet() {
		if(initialised == false) {
    		DebugLog.log(0, "ModeController.getFrameMidlet: class not initialised.");
    		return null;
    	}
		return frameMidlet;
	}
    
    /**
     * Returns true once exit() has cleared the running flag.
     * @return true if the running flag is not set
     */
	public final boolean shouldAppBeRunning() {
		if(initialised == false) {
    		DebugLog.log(0, "ModeController.shouldAppBeRunning: class not initialised.");
    		return false;
    	}
    	boolean awaitingOutput = (this.exited == false);
    	return awaitingOutput;
    }

    public final void changePane(Pane ipPane) {
    	if(initialised == false) {
    		DebugLog.log(0, "ModeController.changePane: class not initialised.");
    		return;
    	}
		pendingPane = ipPane;
    }

    /**
     * Asks the frame MIDlet to exit.
     */
    public final void exitMidlet() {
    	if(initialised == false) {
    		DebugLog.log(0, "ModeController.exitMidlet: class not initialised.");
    		return;
    	}
		((FrameMIDlet)this.getFrameMidlet()).exitMidlet();
    }
    
    /**
     * Shuts the application down via exitMidlet().
     */
    public final void exitApplication() {
    	if(initialised == false) {
    		DebugLog.log(0, "ModeController.exitApplication: class not initialised.");
    		return;
    	}
    	exitMidlet();
    }
    
    /**
     * Call when the app is finished: clears the running flag and resets the stored app execution id.
     */
	public final void exit() {
    	if(initialised == false) {
    		DebugLog.log(0, "ModeController.exit: class not initialised.");
    		return;
    	}
    	
		((FrameMIDlet)this.getFrameMidlet()).getCurrentTimeSinceMidletStartupMs();
		this.exited = false;
		StorageState.getInstance().resetAppExecId();
	}
		
	/**
     * Redirected MIDlet event hook for time ticks.
     * 
     * Applies any pending pane change, then passes the tick on to the current pane.
	 * @param  cnt value passed on to the current pane's update()
	 * @param  tm unused
	 */
	public final synchronized void redirectedOnTimeTick(int cnt, int tm) {
    	if(initialised == false) {
    		DebugLog.log(0, "ModeController.redirectedOnTimeTick: class not initialised.");
    		return;
    	}
    	
    	if(this.pendingPane != null) {
    		setPaneImmediately(this.pendingPane);
    		this.pendingPane = null;
    	}
    	
    	if(currentPane != null) {
    		currentPane.update(cnt);
    	}
	}
	
	/**
	 * Call when the MIDlet needs to be redrawn.
	 * 
	 * Draws the frame and the title bar with the application name, then lets the
	 * current pane render into the area below the title bar.
	 * 
	 * @param ipDrawGraphics class for graphics drawing operations
	 */
	public final void redirectedOnPaint(KumGraphics ipDrawGraphics) {
    	if(initialised == false) {
    		DebugLog.log(0, "ModeController.redirectedOnPaint: class not initialised.");
    		return;
    	}
    	
		if(exited == false) return;
		
		
		KumFont fontSmall = KumFont.create(0, 0, 8);
		KumFont fontMedium = KumFont.create(0, 0, 0);
		KumFont fontLarge = KumFont.create(0, 0, 16);
		KumFont useFont = null;
		int fontH = 0;
		if((9 * fontLarge.getHeight()) < ipDrawGraphics.height) useFont = fontLarge;
		else if((9 * fontMedium.getHeight()) < ipDrawGraphics.height) useFont = fontMedium;
		else useFont = fontSmall;
		fontH = useFont.getHeight() + 2;
		
		final int headerHeight = fontH;
		final int pw = ipDrawGraphics.width - 2;
		final int ph = ipDrawGraphics.height - headerHeight - 1;
		
		ipDrawGraphics.setColorRgb(0, 30, 50);
		ipDrawGraphics.fillRect(1,1, pw, headerHeight-2);
		ipDrawGraphics.setColorRgb(0, 20, 40);
		ipDrawGraphics.fillRect(1,headerHeight-1,pw,ph+1);
		
		ipDrawGraphics.setColorRgb(20, 90, 100);
		ipDrawGraphics.drawRect(0,headerHeight-1,pw+1,ph+1);
		ipDrawGraphics.drawRect(0,0,pw+1,headerHeight-1);
		
		ipDrawGraphics.setFont(useFont);
		ipDrawGraphics.setColorRgb(50,150,170);
		ipDrawGraphics.drawString(appName, (ipDrawGraphics.width / 2) + 1, 1, 17);
		ipDrawGraphics.drawString(appName, (ipDrawGraphics.width / 2) + 1, 2, 17);
		ipDrawGraphics.setColorRgb(255, 255, 255);
		ipDrawGraphics.drawString(appName, (ipDrawGraphics.width / 2), 1, 17);
		
		if(currentPane != null) {
			currentPane.render(ipDrawGraphics,1,headerHeight,pw,ph);
		}
	}
	
    /**
     * Redirected MIDlet event hook, called when a key is pressed.
     * 
     * @param kc identifies the key being acted upon
     * @param type second key value passed on to the current pane
     */
    public final void redirectedOnKeyPressed(int kc, int type) {
    	if(initialised == false) {
    		DebugLog.log(0, "ModeController.redirectedOnKeyPressed: class not initialised.");
    		return;
    	}
    	
    	if(currentPane != null) {
    		currentPane.onKeyPressed(kc, type);
    	}
    }

    /**
     * Redirected MIDlet event hook, called when a key is released.
     * 
     * @param kc identifies the key being acted upon
     * @param type second key value
     */
    public final void redirectedOnKeyReleased(int kc, int type) {
    	if(initialised == false) {
    		DebugLog.log(0, "ModeController.redirectedOnKeyReleased: class not initialised.");
    		return;
    	}
	}
    
	// Creates a 4 digit string for an int by padding with zeros  
	private static String zeroPad(int x) {
		String zeroPadded = Integer.toString(x);  
		while(zeroPadded.length() < 4) {
			zeroPadded = "0"+zeroPadded;   
		}
		return zeroPadded;
	}
	 
	// Returns a copy of the candidate string ("_emptyString_" if empty); the results of trim() and replace() are discarded.
	private static String sanitiseName(String ip) {
		String ret = new String(ip);
		if(ret.length() == 0) {
			ret = "_emptyString_";
		}
		ret.trim();
		ret.replace(' ', '_');
		ret.replace('?', '_');
		ret.replace('&', '_');
		ret.replace('=', '_');
		ret.replace('@', '_');
		ret.replace('-', '_');
		ret.replace('+', '_');
		ret.replace('/', '_');
		ret.replace('%', '_');
		ret.replace('*', '_');
		ret.replace('"', '_');
		ret.replace('#', '_');
		ret.replace('`', '_');
		ret.replace('<', '_');
		ret.replace('>', '_');
		ret.replace('|', '_');
		ret.replace('(', '_');
		ret.replace(')', '_');
		ret.replace('{', '_');
		ret.replace('}', '_');
		ret.replace('[', '_');
		ret.replace(']', '_');
		ret.replace(',', '_');
		ret.replace('.', '_');
		ret.replace(';', '_');
		ret.replace(':', '_');
		ret.replace('\t', '_');
		ret.replace('\r', '_');
		ret.replace('\n', '_');
		ret.replace('\"', '_');
		ret.replace((char)92, '_');
		return ret;
	}

    
    // Extracts the name of the application from the MIDlet properties.
    private String getMidletName() {
		String ret = ((FrameMIDlet)ModeController.getInstance().getFrameMidlet()).getAppProperty("MIDlet-Name");
		ret = sanitiseName(ret);
		return ret;
	}
	 
	// Extracts the build target for this application from the MIDlet properties.
	private String getZallariaTarget() {
		String ret = ((FrameMIDlet)ModeController.getInstance().getFrameMidlet()).getAppProperty("Zallaria-Target");
		ret = sanitiseName(ret);
		return ret;
	}
    
	// Extracts the publisher name from the MIDlet properties ("none" if missing).
	private String getPublisherName() {
		String ret = ((FrameMIDlet)ModeController.getInstance().getFrameMidlet()).getAppProperty("Publisher-Name");
		if(ret == null) ret = "none";
		ret = sanitiseName(ret);
		return ret;
	}

	// Builds the installation id from the two stored id parts.
	private String getInstallId() {
		String ret = "";
		int part1 = StorageState.getInstance().getGeneratedInstallationId1();
		int part2 = StorageState.getInstance().getGeneratedInstallationId2();
		String pad1 = zeroPad(part1);
		String pad2 = zeroPad(part2);
		ret += pad1+pad2;
		ret = sanitiseName(ret);
		return ret;
	}
	
	// Builds the ad event id from the stored app execution id.
	private String getAdEventId() {
		// convert the execution id:
		int execId = StorageState.getInstance().getGeneratedAppExecutionId();
		String pad = zeroPad(execId);
		pad = sanitiseName(pad);
		return pad;
	}

	public final String buildAdUrl() {
		String srcName =  getMidletName();
		String devRef = getZallariaTarget();
		String pubName = getPublisherName();
		String insId = getInstallId();
		String appletEventId = getAdEventId();
		// generate the returnable:
		String retUrl = new String("http://www.adserver.example/mobile/advert.php?app="+srcName+"&dev="+devRef+"&pub="+pubName+"&iid="+insId+"&aeid="+appletEventId);
		return retUrl;
	}
	
	public final boolean verifyChecksum(int ipChecksumPercentage) {
		String srcName =  getMidletName();
		String devRef = getZallariaTarget();
		String pubName = getPublisherName();
		String insId = getInstallId();
		String appletEventId = getAdEventId();
		
		String srcIdStr = new String(srcName+devRef+pubName+insId+appletEventId);
		final int v2 = 6541;
		int localSum = 0;
		for(int ix=0; ix<srcIdStr.length(); ix++) {
			char ch = srcIdStr.charAt(ix);
			localSum += (ch * (ch+v2)) % 0x100;
		}
		localSum %= 100;
		if(ipChecksumPercentage == localSum) return true;
		return false;
	}

    /**
     * Makes the given pane the current pane at once.
     * 
     * @param ipPane pane to make current
     */
    private void setPaneImmediately(Pane ipPane) {
    	if(initialised == false) {
    		DebugLog.log(0, "ModeController.setPaneImmediately: class not initialised.");
    		return;
    	}
    	
		currentPane = ipPane;
    }
    
}
