package unnamed;

/**
 * UI singleton: standard flight model for the player's plane.
 */
public final class FlightModel {
    // Singleton magic /////////////////////////////////////////////////////////
    private static FlightModel instance = null;
    public static FlightModel getInstance() {
        if (instance == null) instance = new FlightModel();
        return instance;
    }
    private FlightModel() {}

    // State ///////////////////////////////////////////////////////////////////
    private float x = 0.f;
    private float y = 0.f;
    private float velocityX = 0.f;
    private float velocityY = 0.f;

    private float minX, minY, maxX, maxY; // flight area

    // internal state for flight physics
    private boolean upPressed = false;
    private boolean downPressed = false;
    private boolean leftPressed = false;
    private boolean rightPressed = false;

    private boolean initialised = false;

    private long lastTime = 0;

    private boolean mirrored = false; // flip up and down?

    // screen shake
    private long shakeStart = 0;
    private long shakeEnd = 0;
    private float shakeStrength = 0;
    private float shakeOffsetX = 0;
    private float shakeOffsetY = 0;

    ////////////////////////////////////////////////////////////////////////////
    /**
     * Reset position and behavior; call to start the flight.
     * @param lastTime <inp> initial time
     */
    public final void reset(final int lastTime) {
        this.x = 150;
        this.y = 100;
        minX = 0;
        minY = 0;
        maxX = 300 - 1;
        maxY = 200 - 1;
        this.lastTime = lastTime;
        shakeStart = 0;
        shakeEnd = 0;
        shakeStrength = 0;
        shakeOffsetX = 0;
        shakeOffsetY = 0;
        upPressed    = false;
        downPressed  = false;
        leftPressed  = false;
        rightPressed = false;
        velocityX = 0;
        velocityY = 0;
        mirrored = false;

        initialised = true;
    }

    /**
     * Get horis. PC position from flight model.
     */
    public final float getX() { return x + shakeOffsetX; }

    /**
     * Get vert. PC position from flight model.
     */
    public final float getY() { return y + shakeOffsetY; }

    /**
     * Read the direction flags from the key state bitmap.
     * @param kP   <inp> key press bitmap
     */
    private void readKeys(final int kP) {
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        // key bits: up, down, left, right
        if ((kP & 0x02) != 0) upPressed    = true;
        if ((kP & 0x40) != 0) downPressed  = true;
        if ((kP & 0x04) != 0) leftPressed  = true;
        if ((kP & 0x20) != 0) rightPressed = true;
                                                                                 
        if (mirrored) {
            boolean t    = upPressed;
                    upPressed    = downPressed;
                    downPressed  = t;
        }
    }


    /**
     * Call at regular intervals (in ms) to actually update the position.
     * @param time <inp> current time in milliseconds
     * @param lastKeyPressed <inp> key press bitmap
     * @return TRUE on success, FALSE on failure
     */
    public final boolean update(long time, final int lastKeyPressed) {
        
        if (!initialised) { DebugLog.log(0, "Error(VP), Resources not initialised"); return false; }
        
        // move
        readKeys(lastKeyPressed);
        
        if (lastTime != 0) {
            long dt = time - lastTime;
            float acceleration = 300;

            if (upPressed && !downPressed) {
                velocityY -= acceleration * dt / 1000f;
            }
            if (downPressed && !upPressed) {
                velocityY += acceleration * dt / 1000f;
            }
            if (!upPressed && !downPressed) {
                velocityY *= 0.75f;
            }
            if (upPressed && downPressed) {
                velocityY *= 0.75f;
            }

            if (leftPressed && !rightPressed) {
                velocityX -= acceleration * dt / 1000f;
            }
            if (rightPressed && !leftPressed) {
                velocityX += acceleration * dt / 1000f;
            }
            if (!leftPressed && !rightPressed) {
                velocityX *= 0.75f;
            }
            if (leftPressed && rightPressed) {
                velocityX *= 0.75f;
            }

            if (velocityY > 130) velocityY = 130;
            if (velocityY < -130) velocityY = -130;
            if (velocityX > 130) velocityX = 130;
            if (velocityX < -130) velocityX = -130;
            x += (velocityX * dt / 1000.f);
            y += (velocityY * dt / 1000.f);
            
            if (x > maxX) { x = maxX; velocityX = 0; }
            if (x < minX) { x = minX; velocityX = 0; }
            if (y > maxY) { y = maxY; velocityY = 0; }
            if (y < minY) { y = minY; velocityY = 0; }

            // shake display
            if (time < shakeEnd) {
                float strength = (1.0f - ((float)(time - shakeStart) / (float)(shakeEnd - shakeStart)));
                float offX = RandomSource.nextFloat();
                float offY = 1 - offX;
                
                if ((time & 1L) == 1L) offX = -offX;
                if ((time & 2L) == 2L) offY = -offY;
                
                shakeOffsetX = offX * strength * shakeStrength;
                shakeOffsetY = offY * strength * shakeStrength;
            } else {
                shakeStrength = 0;
                shakeOffsetX = 0;
                shakeOffsetY = 0;
            }
        }
        lastTime = time;
        return true;
    }

    /**
     * Add display shake.
     * @param now
     * @param strength Strength in pixels. Only taken if it's bigger than the
     *             current strength.
     * @param duration Duration of shake
     */
    public final void addShake(final long now, float strength, final long duration) {
        if (strength > shakeStrength) {
            shakeStrength = strength;
            shakeStart = now;
            shakeEnd = now + duration;
        }        
    }



}
