package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Shows a message box fitted to the current canvas size and waits for the fire key.
 * Type 1 informs that the application is ad-supported, type 2 announces the adverts and
 * then opens the advert URL, type 3 reports that the URL could not be opened.
 * After the fire key, the given pane (or a default one for the type) is set up.
 */
public final class MessageBoxPane extends Pane
{
    // Messages used
    private String type1Long = "uninitiased";
    private String type2Long = "uninitiased";
    private String type3Long = "uninitiased";
    private String type1Short = "uninitiased"; // small panel
    private String type2Short = "uninitiased"; // small panel
    private String type3Short = "uninitiased"; // small panel

    /** Text string to display. */
    private String longText = null;
    private String shortText = null;

    /** Indicate if layout information are needed from next UI event. */
    private boolean needsLayout = true;

    /** A formatted version of the text string. */
    private TextPaginator formatted = null;
    private int drawX = 0, drawY = 0;
    private int width = 100, height = 100;
    private int lastTime = 0;
    private int firstTime = Integer.MAX_VALUE;

    private int type = -1;
    private Pane nextPane = null;

    public MessageBoxPane(int messageType, Pane passPane)
    {
        ((MIDlet) ModeController.getInstance().getFrameMidlet()).getAppProperty("MIDlet-Name");

        this.type = messageType;
        this.type1Long = "This application is ad-supported. You must see our sponsors advertisements to obtain a pass code and play for free.";
        this.type1Short = "This app is ad-supported. You will see some adverts, get a pass code and then play for free.";
        this.type2Long = "We will now show you some advertisements, if you are interested you can visit our sponsors sites. Then you will get a pass code.";
        this.type2Short = "See now some adverts, if you're interested visit our sponsors sites. Then you will get a pass code.";
        this.type3Long = "Error, sorry. The requested url could not be opened. Ensure your device is configured for internet access.";
        this.type3Short = "Error, URL could not be opened. Ensure your device is configured for internet access.";

        switch (messageType)
        {
            case -1:
                this.longText = ""; this.shortText = ""; break;
            case 1:
                this.longText = type1Long; this.shortText = type1Short; break;
            case 2:
                this.longText = type2Long; this.shortText = type2Short; break;
            case 3:
                this.longText = type3Long; this.shortText = type3Short; break;
            default:
                this.longText = "???"; this.shortText = "???";
                DebugLog.log(0, "MessageBoxPane.MessageBoxPane(): unknown type!");
                break;
        }

        this.needsLayout = true;
        this.formatted = null;
        this.drawX = 0; this.drawY = 0;
        this.width = 100; this.height = 100;
        this.nextPane= passPane; // null means the default pane for the type
        this.lastTime = 0;
        this.firstTime = Integer.MAX_VALUE;
    }

    public final void update(int nowMilliseconds)
    {
        // Keep the earliest time seen.
        if (nowMilliseconds < firstTime)
        {
            firstTime = nowMilliseconds;
        }

        this.lastTime = nowMilliseconds;
    }

    public final void render(KumGraphics graphics, int x, int y, int w, int h)
    {
        final int fontHeight = graphics.font.getHeight();
        String waitKey = "Press 'fire' key...";
        if (graphics.font.stringWidth(waitKey) >= w) waitKey = "Press 'fire'...";

        if (lastTime > firstTime + 1000L)
        {
            // Show a message to press fire key if more than 1sec. is elapsed since the first update.
            graphics.setColorRgb(128, 128, 128);
            graphics.drawString(waitKey, x+w-1, y+h, 40);
        }

        // Try the long text.
        if (needsLayout || (formatted == null))
        {
            drawX = x;
            drawY = y + fontHeight*1/10; // 1/10 for top margin
            width = w;
            height = h - fontHeight*11/10; // leave room for the top margin and the wait message

            // Now, format the text to use the whole width.
            formatted = TextPaginator.paginate(width, height, graphics.font, longText);
            if (formatted == null)
            {
                DebugLog.log(0, "MessageBoxPane: redirectedOnPaint(): boxFormattedText = null!");
                return;
            }
            // Try the short text if not enough space.
            if (formatted.percent > 100)
            {
                needsLayout = true;
                formatted = null; // the next if will be executed
            }
            else
            {
                needsLayout = false; // done
            }
        }

        // Try the short text
        if (needsLayout || (formatted == null))
        {
            drawX = x;
            drawY = y + fontHeight*1/10; // 1/10 for top margin
            width = w;
            height = h - fontHeight*11/10; // leave room for the top margin and the wait message

            // Now, format the text to use the whole width.
            formatted = TextPaginator.paginate(width, height, graphics.font, shortText);

            if (formatted == null)
            {
                DebugLog.log(0, "MessageBoxPane: redirectedOnPaint(): boxFormattedText = null!");
                return;
            }

            // Keep the short text even if it needs more than 100% of the height
            if (formatted.percent > 100)
            {
            }

            needsLayout = false; // done anyway
        }

        // Use the whole area. If it still does not fit, it will be cropped.
        if (needsLayout || (formatted == null))
        {
            drawX = x-5;
            drawY = y;
            width = w+10;
            height = h;

            // Now, reformat the text to use the whole width.
            formatted = TextPaginator.paginate(width, height, graphics.font, shortText);
            if (formatted == null)
            {
                DebugLog.log(0, "MessageBoxPane: redirectedOnPaint(): boxFormattedText = null!");
                return;
            }
            // Leave it as it is, even if it does not fit
            if (formatted.percent > 100)
            {
            }
            needsLayout = false;
        }

        // Now, formatted text should be ready.
        if (formatted != null)
        {
            graphics.setColorRgb(0xff, 0xff, 0xff);

            // Draw the text, which was formatted to use the whole canvas width
            graphics.drawTextBlock(drawX, drawY, formatted, 3);
        }
        else
        {
            DebugLog.log(0, "MessageBoxPane: redirectedOnPaint(): boxFormattedText = null, this should never happen!");
        }
    }

    public final void onKeyPressed(int gameViewId, int keyAction)
    {
        if (keyAction != 8) return; // respond only to the fire key

        // Execute only if more than 1sec. has passed since the first update, so that an accidental key hit is ignored.
        if (!(lastTime > firstTime + 1000L))
        {
            return;
        }

        Pane passPane = null;

        // If no pane is passed (i.e. param nextPane is null), then create a default pane according to local type.
        if (nextPane == null)
        {
            switch (type)
            {
                case 1:
                    if (StorageState.getInstance().getGeneratedAppExecutionId() == -1)
                    {
                        passPane = new MessageBoxPane(2, null);
                    }
                    else
                    {
                        passPane = new MenuPane();
                    }
                    break;

                case 2:
                    StorageState.getInstance().generateAppExecId();

                    // Open the advert URL
                    String adUrl = ModeController.getInstance().buildAdUrl();
                    boolean isDisplayedAd = ModeController.getInstance().getFrameMidlet().requestURL(adUrl);
                    if (!isDisplayedAd)
                    {
                        passPane = new MessageBoxPane(3, null);
                    }
                    else
                    {
                        passPane = new MenuPane();
                    }

                    break;

                case 3:
                    passPane = new MenuPane();
                    break;

                default:
                    DebugLog.log(0, "MessageBoxPane.redirectedOnKeyPressed(): unknown type!");
                    passPane = new MenuPane(); // just go somewhere.
                    break;
            }
        }

        else // nextPane != null
        {
            passPane = nextPane;
        }

        if (passPane != null)
        {
            ModeController.getInstance().changePane(passPane);
        }
        else
        {
            DebugLog.log(0, "MessageBoxPane.redirectedOnKeyPressed(): no pane to set up!");
        }
        return;
    }
}
