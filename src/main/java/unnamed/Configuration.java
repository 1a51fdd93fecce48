package unnamed;

import zallaria.mobeng.frame.FrameMIDlet;

// Target device specific configuration.  The public access values are set
// from the MIDlet properties by the loadFromMidlet() function.  These properties
// are configured by the build process.
//
// The device bug flags are read from the J2ME Polish "polish.capability.Bugs"
// property.
//
public final class Configuration
{
  // General build settings
  private static boolean  releaseBuild = false;
  private static boolean  releaseBuildForceLogger = false;  // Allow DebugLog usage on release build
  
  // Target device details
  private static int      canvasWidth = 200;
  /**
   * These 200 defaults stay in effect until loadFromMidlet() runs. After that, a missing or
   * unparsable size becomes 0.
   */
  private static int      canvasHeight = 200;
  private static int      drawableAreaWidth = 200;
  private static int      drawableAreaHeight = 200;
  
  
  // Device capability specifics
  // - Hardware device bugs.  These need to be explicitly supported to
  //   work around them.
  private static boolean  rmsLimited = false;
  /**
   * Each flag stays false unless loadFromMidlet() finds its token in the Bugs property.
   */
  private static boolean  fullScreenInPaint = false;
  private static boolean  fullScreenInShowNotify = false;
  private static boolean  losesFullScreen = false;
  private static boolean  needsGcInPaint = false;
  private static boolean  requiresHardcodedCanvasDimensions = false;
  private static boolean  platformRequestRequiresQuit = false;
  private static boolean  resourceAsStreamMemoryLeak = false;
  private static boolean  inversedGameActions = false;
  private static boolean  noSpriteRotation = false;
  private static boolean  sharedRmsRequiresSigning = false;
  private static boolean  stringsInOffscreenAlwaysBlack = false;    
  
  
  /**
   * Not instantiable; all settings are static.
   */
  private Configuration() {}
  
  
  //
  // Public access functions

  public static int getDrawableAreaHeight() {return drawableAreaHeight;}
  public static int getDrawableAreaWidth() {return drawableAreaWidth;}
  public static int getCanvasWidth() {return canvasWidth;}
  public static int getCanvasHeight() {return canvasHeight;}
  public static boolean isReleaseBuild() {return releaseBuild;}
  public static boolean isReleaseBuildForceLogger() {return releaseBuildForceLogger;}
  public static boolean isNoSpriteRotation() {return noSpriteRotation;}
  public static boolean isRmsLimited() {return rmsLimited;}
  public static boolean isFullScreenInPaint() {return fullScreenInPaint;}
  public static boolean isFullScreenInShowNotify() {return fullScreenInShowNotify;}
  public static boolean isLosesFullScreen() {return losesFullScreen;}
  public static boolean isNeedsGcInPaint() {return needsGcInPaint;}
  public static boolean isRequiresHardcodedCanvasDimensions() {return requiresHardcodedCanvasDimensions;}
  public static boolean isPlatformRequestRequiresQuit() {return platformRequestRequiresQuit;}
  public static boolean isResourceAsStreamMemoryLeak() {return resourceAsStreamMemoryLeak;}  
  public static boolean isInversedGameActions() {return inversedGameActions;}  
  public static boolean isStringsInOffscreenAlwaysBlack() {return stringsInOffscreenAlwaysBlack;}  
  public static boolean isSharedRmsRequiresSigning() {return sharedRmsRequiresSigning;}    
  
  //
  // Initialisation & parsing implementation
  
  
  public static void loadFromMidlet(FrameMIDlet midletParam)
  {
    //  General build settings
    releaseBuild  = parseBoolean(midletParam.getProperty("zallaria_build_release"));
    // Unlike parseBoolean(), a missing or unrecognised value gives false without any log message.
    releaseBuildForceLogger = parseFlag(midletParam.getProperty("zallaria_build_release_force_using_logger"));
    
    //  Target device details... those actually describe the specific target device
    canvasWidth   = parseInt(midletParam.getProperty("zallariaTarget_graph_canvas_width"));
    canvasHeight  = parseInt(midletParam.getProperty("zallariaTarget_graph_canvas_height"));
    drawableAreaWidth   = parseInt(midletParam.getProperty("zallariaTarget_graph_drawableArea_width"));
    drawableAreaHeight  = parseInt(midletParam.getProperty("zallariaTarget_graph_drawableArea_height"));
    
    
    //  Device detail 'flags'
    String flagBugs;    
    flagBugs = midletParam.getProperty("polish.capability.Bugs");
    DebugLog.log(2,"Target Device bugs: " + ((flagBugs==null)?"-none-":flagBugs) + ".");
    
    // When the property is absent, every flag keeps its current value.
    if (flagBugs!=null)
    {
      // Tokens are found by case-sensitive substring search anywhere in the list, so no separators
      // are needed. A longer name that contains a token also sets that flag, and spellings such as
      // "needsGCinPaint" must match exactly.
      rmsLimited                        = (flagBugs.indexOf("RmsLimited")>=0);
      fullScreenInPaint                 = (flagBugs.indexOf("fullScreenInPaint")>=0);
      fullScreenInShowNotify            = (flagBugs.indexOf("fullScreenInShowNotify")>=0);
      losesFullScreen                   = (flagBugs.indexOf("losesFullScreen")>=0);
      needsGcInPaint                    = (flagBugs.indexOf("needsGCinPaint")>=0);
      requiresHardcodedCanvasDimensions = (flagBugs.indexOf("requiresHardcodedCanvasDimensionsInFullScreenMode")>=0);       
      platformRequestRequiresQuit       = (flagBugs.indexOf("PlatformRequestRequiresQuit")>=0);    
      resourceAsStreamMemoryLeak        = (flagBugs.indexOf("getResourceAsStreamMemoryLeak")>=0);          
      inversedGameActions               = (flagBugs.indexOf("inversedGameActions")>=0);          
      noSpriteRotation                  = (flagBugs.indexOf("NoSpriteRotation")>=0);
      sharedRmsRequiresSigning          = (flagBugs.indexOf("sharedRmsRequiresSigning")>=0);
      stringsInOffscreenAlwaysBlack     = (flagBugs.indexOf("stringsInOffscreenAlwaysBlack")>=0);
    }
  }
    
  
  // Parses a text value for boolean set equal to "true"/"yes" or "false"/"no".  If
  // it fails to interpret the parameter, it displays a diagnostic message,
  // sets the value to false and moves on.
  //
  private static boolean parseBoolean (String paramValue)
  {
    // Matching ignores case, so "YES" and "False" are accepted. Surrounding spaces are not
    // trimmed, so " true" fails.
    final String s1 = "true";
    final String s2 = "false";
    final String s3 = "yes";
    final String s4 = "no";
    boolean result = false;

    // A missing property logs an error but still yields false, the same as an explicit "no".
    if (paramValue == null)
    {
      DebugLog.log(0, "Configuration: parseBool() failed (null param).");
      result = false;
    }
    else if (paramValue.equalsIgnoreCase(s1) == true)
    {
      result = true;
    }
    else if (paramValue.equalsIgnoreCase(s2) == true)
    {
      result = false;
    }
    else if (paramValue.equalsIgnoreCase(s3) == true)
    {
      result = true;
    }
    else if (paramValue.equalsIgnoreCase(s4) == true)
    {
      result = false;
    }      
    else
    {
      DebugLog.log(0, "Configuration: parseBool() failed (" + paramValue + ").");
      result = false;
    }
    return result;
  }
  
  // Parses a text value for equals to "true" or "yes" ALONE.
  //
  private static boolean parseFlag (String paramValue)
  {
    final String s1 = "true";
    final String s3 = "yes";
    
    // null and any other text give false.
    if (paramValue!=null)
    {
      if (paramValue.equalsIgnoreCase(s1) == true)
      {
        return true;
      }
      else if (paramValue.equalsIgnoreCase(s3) == true)
      {
        return true;
      }
    }
          
    return(false);
  }    

  // Parses a text value of the form "23" and "-543".   If
  // it fails to interpret the parameter, it displays a diagnostic message,
  // sets the value to 0 and moves on.
  //
  private static int parseInt (String paramValue)
  {
    int result = 0;

    if (paramValue == null)
    {
      DebugLog.log(0, "Configuration: parseInt() failed (null param).");
      result = 0;
    }
    else
    {
      try
      {
        // Integer.parseInt does not trim, so " 240" fails and yields 0, while "-543" is accepted.
        result = Integer.parseInt(paramValue);
      }
      catch (NumberFormatException e)
      {
        DebugLog.log(0, "Configuration: parseInt() failed (" + paramValue + ").");
        result = 0;
      }
    }
    return result;
  }
}
