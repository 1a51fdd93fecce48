/*
 * Singleton that runs the player's gun. It loads the gun and blast sprites, turns the fire key bit
 * into one shot per press in update, and draws the gun, its muzzle blast, five upgrade bars, a
 * blinking upgrade message and floating multi-kill counts in render. Most state is static and
 * shared with onUpgrade and getUpgradeCount, while blastPhase and lastFireTime belong to the
 * single instance. loadResources must succeed first; until then update and render log an error and
 * return false.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Weapon controllers, firing mechanics and post fire actions.
 */
public final class WeaponController {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static WeaponController instance = null;
    // Graphics
    private static GameSprite[] gunSprites = new GameSprite[3];
    private static GameSprite[] blastSprites = new GameSprite[1];
    // State
    private static int upgradeCount = 0; // Each upgrade adds one bar
    /**
     * Starts far in the past so render's 3000 ms upgrade-message window is closed until onUpgrade
     * sets a real time.
     */
    private static int upgradeStartTime = -(1000 * 1000); // 1000 seconds in the past
    private static boolean initialised = false;
    /**
     * True only during the update in which the fire bit goes from clear to set.
     */
    private static boolean triggered = false;
    /**
     * Remembers the fire bit from the previous update, which the edge detection in update relies
     * on.
     */
    private static boolean triggerHeld = false;
    // Firing
    private int blastPhase = 0;
    /**
     * blastPhase is 0 when idle; a shot sets it to 1 and render steps it 1, 2, 0, each value
     * choosing a gun frame.
     */
    private long lastFireTime = 0;
    // Multi-kill message slots
    private static int slotIndex = 0; // Index to next slot
    /**
     * These arrays form a ring of three multi-kill messages that all share the same index.
     */
    private static int[] slotX = new int[3]; // World coordinates for bonus message
    private static int[] slotY = new int[3];
    private static int[] slotMultiplier = new int[3]; // Multiplier for bonus indicaton
    private static int[] slotActive = new int[3]; // Active flag
    private static int[] slotStartTime = new int[3]; // For displaying

    public static WeaponController getInstance() {
        if (instance == null) {
            instance = new WeaponController();
        }
        return instance;
    }

    private WeaponController() {}

    public static int getUpgradeCount() {
        return upgradeCount;
    }

    /**
     * Upgrades survive unless totalReset is true; slots are only marked inactive, and their stored
     * data is left in place.
     */
    public void reset(boolean totalReset) {
        triggered = false;
        blastPhase = 0;
        lastFireTime = 0;
        triggerHeld = false;
        upgradeStartTime = -(1000 * 1000);
        if (totalReset) {
            upgradeCount = 0;
        }
        // clear slots fully
        slotIndex = 0;
        for (int i = 0; i < 3; i++) {
            slotActive[i] = 0;
        }
    }

    /**
     * Prefixes the sprite directory and stores the result in the gun or blast array at index; it
     * returns true once the load call returns.
     */
    private static boolean loadSprite(String spriteName, boolean spriteIsGun, int index) {
        String fullPath = ("/data/graph/" + spriteName);
        if (spriteIsGun) {
            gunSprites[index] = GameSprite.load(fullPath);
        }
        else {
            blastSprites[index] = GameSprite.load(fullPath);
        }
        return true;
    }

    public static boolean loadResources() {
        final String gun1Name = "gun1.R.B.6";
        if (!loadSprite(gun1Name, true, 0)) return false;
        final String gun2Name = "gun2.R.B.6";
        if (!loadSprite(gun2Name, true, 1)) return false;
        final String gun3Name = "gun3.R.B.6";
        if (!loadSprite(gun3Name, true, 2)) return false;
        final String blast1Name = "blast1.R.B.6";
        if (!loadSprite(blast1Name, false, 0)) return false;
        // Set only after all four loads, which is the flag update and render check.
        initialised = true;
        return true;
    }

    // Fire input bit
    private static boolean hasFireFlag(int keyState) {
        // Fire is reported by bit 0x100 of the key state.
        if ((keyState & 0x100) != 0) {
            return true;
        }
        return false;
    }

    public boolean update(long timeMs, int keyState) {
        if (!initialised) {
            DebugLog.log(0, "Error(GIB), Resources not initialised");
            return false;
        }
        // Edge detection: if the key is held across three updates, only the first of them sets
        // triggered.
        triggered = false;
        if (hasFireFlag(keyState)) {
            if (!triggerHeld) {
                triggered = true;
            }
            triggerHeld = true;
        }
        else {
            triggerHeld = false;
        }
        // Pseudo timeout for firing
        if (timeMs - lastFireTime > 10 && triggered) {
            triggered = false;
            // Firing action
            blastPhase = 1;
            // Note: Shake things a bit
            FlightModel.getInstance().addShake(timeMs, 2.0f, 330);
            lastFireTime = timeMs;
            // Hits are counted at the flight model's current position, truncated to int.
            final float fireX = FlightModel.getInstance().getX();
            final float fireY = FlightModel.getInstance().getY();
            int entitiesKilled = EntityList.getInstance().countHits(timeMs, (int)fireX, (int)fireY);
            // decrementScore runs for every shot, hit or miss, before any bonus is added.
            GameState.getInstance().decrementScore();
            // Play sound effect for fire action
            if (!EntityList.getInstance().isAnyActive(timeMs)) {
                // No entities available for hits, play dud
                SoundPlayer.play(SoundEffects.getFire(), 100, 5);
            }
            // Add bonus if there were hits
            GameState.getInstance().addBonus(entitiesKilled);
            // If multiple enemies fall with one shot, plan for aknowledgement
            if (entitiesKilled > 1) {
                // Create slot
                addSlot((int)timeMs, (int)fireX, (int)fireY, entitiesKilled);
            }
        }
        // Deactivate slots that have hit maximum duration
        for (int i = 0; i < 3; i++) {
            // Slots expire 3000 ms after creation, measured with the same int cast of timeMs used
            // when they were stored.
            if (slotActive[i] == 1) {
                final int slotAgeMs = (int)timeMs - slotStartTime[i];
                if (slotAgeMs >= 3000) {
                    slotActive[i] = 0;
                }
            }
        }
        return true;
    }

    // Stores a message in the next slot, overwriting the oldest one
    private static void addSlot(final int timeMs, final int x, final int y, final int multiplier) {
        // Set slot data
        slotX[slotIndex] = x;
        slotY[slotIndex] = y;
        slotMultiplier[slotIndex] = multiplier;
        slotActive[slotIndex] = 1;
        slotStartTime[slotIndex] = timeMs;
        // Advance slot pointer
        slotIndex++;
        if (slotIndex == 3) {
            slotIndex = 0;
        }
    }

    public static void onUpgrade(int timeMs) {
        // Capped at five, one per bar; calls at the cap neither count nor restart the message
        // timer.
        if (upgradeCount < 5) {
            upgradeCount++;
            upgradeStartTime = timeMs;
        }
    }

    /**
     * Draws two centred lines a third of the screen above centre. Two shadow passes, shifted 1 px
     * right and 1 px down, go first, and the light text is drawn over them. Any exception is
     * logged and gives false.
     */
    private static boolean drawLevelUpMessage(KumGraphics gfx) {
        try {
            final KumFont font = KumFont.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            gfx.setFont(font);
            final String primaryString = "WEAPON UPGRADE";
            final String secondaryString = "Upgrades: " + upgradeCount;
            final int fontHeight = font.getHeight();
            final int mainWidth = font.stringWidth(primaryString);
            final int secondaryWidth = font.stringWidth(secondaryString);
            final int w = gfx.width;
            final int h = gfx.height;

            // Draw shadow
            gfx.setColorRgb(100, 100, 80);
            gfx.drawString(primaryString, w / 2 - mainWidth / 2 + 1, h / 2 - h / 3, Graphics.TOP | Graphics.LEFT);
            gfx.drawString(secondaryString, w / 2 - secondaryWidth / 2 + 1, h / 2 - h / 3 + fontHeight, Graphics.TOP | Graphics.LEFT);
            // Draw shadow
            gfx.drawString(primaryString, w / 2 - mainWidth / 2, h / 2 - h / 3 + 1, Graphics.TOP | Graphics.LEFT);
            gfx.drawString(secondaryString, w / 2 - secondaryWidth / 2, h / 2 - h / 3 + fontHeight + 1, Graphics.TOP | Graphics.LEFT);
            // Draw string
            gfx.setColorRgb(255, 255, 200);
            gfx.drawString(primaryString, w / 2 - mainWidth / 2, h / 2 - h / 3, Graphics.TOP | Graphics.LEFT);
            gfx.drawString(secondaryString, w / 2 - secondaryWidth / 2, h / 2 - h / 3 + fontHeight, Graphics.TOP | Graphics.LEFT);
        }
        catch (Exception e) {
            DebugLog.log(0, "Error when creating levUpMessImage, " + e.toString());
            return false;
        }
        return true;
    }

    private static void drawBars(KumGraphics gfx) {
        // Bar dimensions are relative to the screen and colors change based on upgrade count
        final int screenWidth = gfx.width;
        final int screenHeight = gfx.height;
        // Bars start at 21% of the width, with their bottoms at 98% of the height.
        final int barStartX = screenWidth * 21 / 100;
        final int barStartY = screenHeight * 98 / 100;
        gfx.setColorRgb(0, 0, 0);
        // Boudary lines
        int barSpaceX = 7 * gfx.width / 200;
        if (barSpaceX < 7) barSpaceX = 7;
        int barWidth = 5 + (barSpaceX - 7) / 2;
        final int barHeight = 5 * gfx.height / 200;
        // Black outlines of the five bars, each one stepping up by 1% of the screen height.
        for (int i = 0; i < 5; i++) {
            gfx.fillRect(barStartX + i * barSpaceX, barStartY - barHeight - i * gfx.height / 100, barWidth, barHeight+i * gfx.height / 100 + 1);
        }
        // Green bar with upgrade color
        if (upgradeCount <= 0) gfx.setColorRgb(60, 80, 60);
        else gfx.setColorRgb(0, 250, 0);
        gfx.fillRect(barStartX + 0 * barSpaceX + 1, barStartY - barHeight - 0 * gfx.height / 100 + 1, barWidth-2, barHeight+0*gfx.height / 100 - 1);
        // Greenyellow bar with upgrade color
        if (upgradeCount <= 1) gfx.setColorRgb(70, 80, 60);
        else gfx.setColorRgb(125, 250, 0);
        gfx.fillRect(barStartX + 1 * barSpaceX + 1, barStartY - barHeight - 1 * gfx.height / 100 + 1, barWidth-2, barHeight+1*gfx.height / 100 - 1);
        // Yellow bar with upgrade color
        if (upgradeCount <= 2) gfx.setColorRgb(80, 80, 60);
        else gfx.setColorRgb(250, 250, 0);
        gfx.fillRect(barStartX + 2 * barSpaceX + 1, barStartY - barHeight - 2 * gfx.height / 100 + 1, barWidth-2, barHeight+2*gfx.height / 100 - 1);
        // Orange bar with upgrade color
        if (upgradeCount <= 3) gfx.setColorRgb(80, 70, 60);
        else gfx.setColorRgb(250, 125, 0);
        gfx.fillRect(barStartX + 3 * barSpaceX + 1, barStartY - barHeight - 3 * gfx.height / 100 + 1, barWidth-2, barHeight+3*gfx.height / 100 - 1);
        // Red bar with upgrade color
        if (upgradeCount <= 4) gfx.setColorRgb(80, 60, 60);
        else gfx.setColorRgb(250, 0, 0);
        gfx.fillRect(barStartX + 4 * barSpaceX + 1, barStartY - barHeight - 4 * gfx.height / 100 + 1, barWidth-2, barHeight+4*gfx.height / 100 - 1);
    }

    /**
     * Draws the gun, blast, upgrade bars, upgrade message and impact multiplier messages
     */
    public boolean render(KumGraphics gfx, long timeMs, int playerX, int playerY) {
        if (!initialised) {
            DebugLog.log(0, "Error(GIB), Resources not initialised");
            return false;
        }
        // Draw gun
        final int gunScreenX = gfx.width * 8 / 100;
        final int gunScreenY = gfx.height * 92 / 100;
        // The frame follows blastPhase, so the gun shows a different sprite for two render frames
        // after a shot.
        gunSprites[blastPhase].draw(gfx, gunScreenX, gunScreenY);
        // Draw blast effect, there is only one blast sprite
        if (blastPhase == 1){
            // Any integer modulo 1 is 0, so this always selects the single blast sprite.
            final int blastId = RandomSource.nextInt() % 1;
            final int blastScreenX = gfx.width * 17 / 100;
            final int blastScreenY = gfx.height * 83 / 100;
            blastSprites[blastId].draw(gfx, blastScreenX, blastScreenY);
        }
        drawBars(gfx);
        // Draw level up message if applicable
        if (timeMs > upgradeStartTime && (timeMs - upgradeStartTime) < 3000) {
            final int timeDiff = ((int)timeMs - upgradeStartTime) / 300;
            if (timeDiff % 2 == 0) {
                drawLevelUpMessage(gfx);
            }
        }
        // Update blast phases if needed
        if (blastPhase > 0) {
            // The phase advances once per render call, so the blast shows in exactly one frame and
            // the gun returns to frame 0 after two.
            blastPhase++;
            if (blastPhase == 3) blastPhase = 0;
        }
        // Draw impact multiplier messages
        // Define relation of screen zoom and view delta
        final int zoom_x = 1000 * gfx.width / 200;
        final int zoom_y = 1000 * gfx.height / 200;
        final KumFont font = KumFont.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        gfx.setFont(font);
        for (int i = 0; i < 3; i++) {
            if (slotActive[i] != 1) continue;
            final String multiString = "x " + slotMultiplier[i];
            final int slotAgeMs = (int)timeMs - slotStartTime[i];
            final int worldX = slotX[i];
            // The text rises one world unit every 25 ms, 120 units over its 3000 ms life.
            final int worldY = slotY[i] - slotAgeMs / 25;
            // Render screen coordinates
            final int screenX = gfx.width / 2 - (playerX - worldX) * zoom_x / 1000;
            final int screenY = gfx.height / 2 - (playerY - worldY) * zoom_y / 1000;
            // Runs from 0 to 100 over the slot's life, moving the border green from 15 to 25 and
            // the main green from 50 to 250.
            int fadePercent = 100 * slotAgeMs / 3000;
            // Border
            gfx.setColorRgb(25, 15 + fadePercent / 10, 32);
            // Border passes offset right and down, then the main colour is drawn twice, 1 px
            // apart, for thicker text.
            gfx.drawString(multiString, screenX + 1, screenY, Graphics.BOTTOM | Graphics.HCENTER);
            gfx.drawString(multiString, screenX, screenY + 1, Graphics.BOTTOM | Graphics.HCENTER);
            // Primary color
            gfx.setColorRgb(250, 50 + 2 * fadePercent, 32);
            gfx.drawString(multiString, screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
            gfx.drawString(multiString, screenX - 1, screenY, Graphics.BOTTOM | Graphics.HCENTER);
        }
        return true;
    }
}
