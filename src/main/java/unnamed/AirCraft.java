package unnamed;

/**
 * Class to controll and draw airplanes that the player tries to shoot down.
 *
 */
public final class AirCraft {

    // Sprites.
    private static boolean loaded = false;
    /**
     * Indexed [type][distance][direction]: 3 types, distances 0..2 and three direction frames, so
     * 27 sprites in all.
     */
    private static GameSprite sprites[][][] = new GameSprite[3][3][3];

    // Status flags.
    public int state = -1;
    private int typeIndex = 0;
    public int distIndex = 0;
    public Trajectory path;
    public boolean notifyOnHit = false;

    // Timers.
    private long startTime = -100000;
    private long lastTime = 0;
    private long timer = 0;

    // Game logic.
    public int health = 100;
    private int offsetX = 0;                // Offset in message pixels.
    private int offsetY = 0;                // Offset in message pixels.
    private int lastX = -100000;
    private int smokeSpacing = 100;

    // Screen reference.
    private static int scaleX = 100;
    private static int scaleY = 100;

    // Preload graphics.
    public static boolean loadSprites(final int scaleResolutionX, final int scaleResolutionY) {
        // The scale is stored before any sprite loads, so it changes even when loading fails.
        AirCraft.scaleX = scaleResolutionX;
        AirCraft.scaleY = scaleResolutionY;

        for (int airCraftTypeIndexOneBased = 1; airCraftTypeIndexOneBased <= 3; airCraftTypeIndexOneBased++) {
            for (int distIndex = 0; distIndex <= 2; distIndex++)  {
                for (int acIndex = 0; acIndex <= 2; acIndex++) {
                    String fDir = "6";
                    if (acIndex == 0) fDir = "6";
                    if (acIndex == 1) fDir = "69";
                    if (acIndex == 2) fDir = "63";
                    String fDist = "B";
                    if (distIndex == 0) fDist = "B";
                    if (distIndex == 1) fDist = "M";
                    if (distIndex == 2) fDist = "S";

                    // Types are numbered 1..3 in file names but 0..2 in the array. Distance 0..2
                    // maps to B, M, S, and direction 0..2 maps to the suffixes above.
                    final String fileName = "/data/graph/airp" + airCraftTypeIndexOneBased + ".R." + fDist + "." + fDir;
                    sprites[airCraftTypeIndexOneBased-1][distIndex][acIndex] = GameSprite.load(fileName);
                    // Loading stops at the first missing sprite and leaves loaded false, so start,
                    // update, paint and isDestroyed refuse to work.
                    if (sprites[airCraftTypeIndexOneBased-1][distIndex][acIndex] == null) {
                        DebugLog.log(0, "Error(AC): Sprite = null (airCraftTypeIndexZeroBased " + (airCraftTypeIndexOneBased-1) + ", distIndex " + distIndex + " acIndex " + acIndex + " FileName " + fileName + ")");
                        return false;
                    }
                }
            }
        }

        loaded = true;
        return true;
    }

    /**
     * newTypeIndex must be 0..2. Any other value throws at the sprite lookup below before the
     * switch can log it.
     */
    public final boolean start(final long t, final int newTypeIndex, final int newDistIndex, final Trajectory trajectory, final boolean notifyWeaponController) {
        if (!loaded) { DebugLog.log(0, "Error(AC), Resources not initialised"); return false; }

        // Set status flags.
        startTime = t;
        lastTime = startTime;
        typeIndex = newTypeIndex;
        distIndex = newDistIndex;
        path = trajectory;
        smokeSpacing = Smoke.getSpriteSize();

        // Compute offset where the smoke is emitted.
        final int width = AirCraft.sprites[newTypeIndex][0][0].getWidth();
        final int height = AirCraft.sprites[newTypeIndex][0][0].getHeight();
        final int visibleAreaX = 2000;
        final int visibleAreaY = 2000;
        // Example: scaleX 100 gives mpX 2000, so a 40 pixel wide sprite gives mWidth 80 and a case
        // 0 offsetX of -32.
        final int mpX = visibleAreaX * 100 / AirCraft.scaleX;    // mp = message pixel
        final int mpY = visibleAreaY * 100 / AirCraft.scaleY;    // mp = message pixel
        final int mWidth = width * mpX / 1000;                        // m = message
        final int mHeight = height * mpY / 1000;                    // m = message

        // These health values must match fullHealth in emitSmoke, or smoke shows damage on an
        // unhit aircraft.
        switch (newTypeIndex) {
            case 0: {
                offsetX = mWidth * -40 / 100;
                offsetY = mHeight * 5 / 100;
                health = 70;
            } break;
            case 1: {
                offsetX = mWidth * -40 / 100;
                offsetY = mHeight * 20 / 100;
                health = 50;
            } break;
            case 2: {
                offsetX = mWidth * 0 / 100;
                offsetY = mHeight * -20 / 100;
                health = 40;
            } break;

            default: {
                DebugLog.log(0, "UNKNOWN TYPE");
                break;
            }
        }

        // Distant aircraft get scaled-down offsets and smoke spacing.
        if (newDistIndex == 1) {
            // Compound assignment with a float truncates back to int: -32 * 0.7 = -22.4 becomes
            // -22.
            offsetX *= 0.7f;
            offsetY *= 0.7f;
            smokeSpacing *= 0.7f;
        } else if (newDistIndex == 2) {
            offsetX *= 0.4f;
            offsetY *= 0.4f;
            smokeSpacing *= 0.4f;
        }

        // Java's % keeps the dividend's sign, so this is -4999..999 before clamping. The explosion
        // delay is therefore 0..999.
        timer = (RandomSource.nextInt() % 3000) - 2000;
        if (timer < 0) timer = 0;

        notifyOnHit = notifyWeaponController;
        state = 1;

        return true;
    }

    /**
     * Computes how many damage would be applied to an aircraft in the given time at location x and y.
     * @param time The time at which the aircraft position is evaluated.
     * @param x The x position the weapon is to compare with the aircraft location.
     * @param y The y position the weapon is to compare with the aircraft location.
     */
    private int computeDamage(final long time, final int x, final int y) {
        // State -1 means start was never called, and then path is unset.
        if (state == -1) return 0;

        final int aircraftState = path.getState(time);
        final int center_x = path.getX(time);
        final int center_y = path.getY(time);

        int spriteWidth = 0, spriteHeight = 0;

        {
            final GameSprite sprite = selectSprite(typeIndex, distIndex, aircraftState);
            spriteWidth = sprite.getWidth(); spriteHeight = sprite.getHeight();
        }

        final int visibleAreaX = 2000, visibleAreaY = 2000;
        final int mpX = visibleAreaX * 100 / AirCraft.scaleX, mpY = visibleAreaY * 100 / AirCraft.scaleY;    // mp = message pixel
        final int mWidth = spriteWidth * mpX / 1000, mHeight = spriteHeight * mpY / 1000;                                    // m = message

        // The border is at least 8, so the divisions below never divide by zero.
        final int border_x = 8 + (int)(Math.abs(mWidth) * 1.5f), border_y = 8 + (int)(Math.abs(mHeight) * 1.5f);
        final int diff_x = Math.abs(center_x - x), diff_y = Math.abs(center_y - y);

        // Difficulty setting.
        final int difficulty = 100 + (WeaponController.getInstance().getUpgradeCount() * 20);

        // Damage falls linearly with distance. With difficulty 100, border_x 128 and diff_x 64,
        // hit is 100 - 50 = 50 before the y term. Each upgrade adds 20 to the maximum.
        int hit = difficulty - (100 * diff_x / border_x);
        hit -= (100 * diff_y / border_y);
        if (hit < 0) hit = 0;
        hit = (hit * 100) / 100;

        return hit;
    }

    /**
     * Applies damage to an aircraft in the given time at location x and y.
     * @param time The time at which the aircraft position is evaluated.
     * @param x The x position the weapon is to compare with the aircraft location.
     * @param y The y position the weapon is to compare with the aircraft location.
     * @returns Returns if the aircraft is destroyed.
     */
    public final boolean applyDamage(final long time, final int x, final int y) {
        // Compute damage and remember if the aircraft is dead before the current hit.
        int hit = computeDamage(time, x, y);
        // Health keeps dropping after death, so the result is true only on the hit that crosses
        // zero.
        final boolean wasDead = health <= 0 ? true : false;

        health -= hit;

        // See if it is destroyed now, and return the status.
        final boolean isDead = health <= 0 ? true : false;
        if (wasDead == false && isDead == true) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isHit(final long time, final int x, final int y) {
        // Compute damage and return if any damage is to apply.
        return computeDamage(time, x, y) > 0 ? true : false;
    }

    /**
     * States 7/4/1 and 9/6/3 pick the same frames (1, 0, 2). Any other state picks frame 0.
     */
    private static GameSprite selectSprite(final int newTypeIndex, final int newDistIndex, final int state) {
        int acIndex = 0;
        if (state == 7) { acIndex = 1; }
        if (state == 4) { acIndex = 0; }
        if (state == 1) { acIndex = 2; }
        if (state == 9) { acIndex = 1; }
        if (state == 6) { acIndex = 0; }
        if (state == 3) { acIndex = 2; }

        return sprites[newTypeIndex][newDistIndex][acIndex];
    }

    /**
     * States 7/4/1 give transform 2 and 9/6/3 give 0. These groups must stay in step with
     * selectSprite and the dir test in emitSmoke.
     */
    private static int getSpriteIndex(final int state) {
        int acIndex = 0;
        if (state == 7) { acIndex = 2; }
        if (state == 4) { acIndex = 2; }
        if (state == 1) { acIndex = 2; }
        if (state == 9) { acIndex = 0; }
        if (state == 6) { acIndex = 0; }
        if (state == 3) { acIndex = 0; }

        return acIndex;
    }

    private void spawnExplosion(final long now, final int x, final int y) {
        final int x0 = x;
        final int y0 = y;

        final int width = selectSprite(typeIndex, distIndex, 0).getWidth();
        final int height = selectSprite(typeIndex, distIndex, 0).getHeight();
        final int visibleAreaX = 2000;
        final int visibleAreaY = 2000;
        final int mpX = visibleAreaX * 100 / AirCraft.scaleX;    // mp = message pixel
        final int mpY = visibleAreaY * 100 / AirCraft.scaleY;    // mp = message pixel
        final int mWidth = width * mpX / 1000;                        // m = message
        final int mHeight = height * mpY / 1000;                    // m = message

        int posX = x0; int posY = y0;
        // mWidth and mHeight must be at least 4, or the modulus is zero and throws. The remainders
        // can be negative.
        final int rand_pos_x = RandomSource.nextInt() % Math.abs(mWidth / 4);
        final int rand_pos_y = RandomSource.nextInt() % Math.abs(mHeight / 4);
        posX += ((RandomSource.nextInt() & 1) == 1) ? -rand_pos_x : rand_pos_x;
        posY += ((RandomSource.nextInt() & 1) == 1) ? -rand_pos_y : rand_pos_y;

        // Animated explosions.
        {
            final Explosion e = new Explosion();

            // Size depends on distance and chance.
            int index = (2 - distIndex + ((RandomSource.nextInt() % 2)));

            e.start(now, index, distIndex, posX, posY);
            ParticleManager.getInstance().addParticle(e);

            FlightModel.getInstance().addShake(now, index * 3, index * 200 + 500);
        }

        // Explosion sound.
        int iVolume = 0;
        int iPriority = 10;
        switch (distIndex) {
            case 0: iVolume = 100; iPriority = 2; break;
            case 1: iVolume = 70; iPriority = 4; break;
            case 2: iVolume = 30; iPriority = 10; break;
            default: DebugLog.log(0, "ERROR! Unknown distance type."); break;
        }

        SoundPlayer.play(SoundEffects.getExplosion(), iVolume, iPriority);
    }

    private void spawnDebris(final long now, final int x, final int y) {
        final int x0 = x;
        final int y0 = y;

        path.getVelocity();

        final int distIndex = this.distIndex;
        // This is 5 plus -7..7. Zero or fewer gibs means the loop does not run.
        final int gibsToSpawn = 5 + (RandomSource.nextInt() % 8);
        for (int i = 0; i < gibsToSpawn; i++) {
            final Gib gib = new Gib();
            gib.start(now, distIndex, x0, y0);

            EffectManager.getInstance().addEffect(gib);
        }
    }

    private void emitSmoke(final long now, final int x, final int y) {
        int state = path.getState(now);
        int dir = 1;
        if (state == 7) dir = 0;
        if (state == 4) dir = 0;
        if (state == 1) dir = 0;
        if (state == 9) dir = 1;
        if (state == 6) dir = 1;
        if (state == 3) dir = 1;

        int pX = 0;
        int pY = y + offsetY;
        // For states 7/4/1 the offset is mirrored.
        if (dir == 1) pX = x + offsetX;
        if (dir == 0) pX = x - offsetX;

        // Flag set once the aircraft has lost health.
        int damaged = 0;
        int fullHealth = 100;

        if (typeIndex == 0) fullHealth = 70;
        if (typeIndex == 1) fullHealth = 50;
        if (typeIndex == 2) fullHealth = 40;

        // Any health lost since start counts as damaged.
        if (health < fullHealth) damaged = 1;

        // An undamaged balloon emits no smoke.
        if (typeIndex == 2 && damaged == 0) {
            return;
        }

        final Smoke smoke = new Smoke();
        smoke.start(now, damaged, distIndex, pX, pY);

        {
            ObjectManager.getInstance().add(smoke);
        }
    }

    public final boolean isDestroyed() {
        if (!loaded) { DebugLog.log(0, "Error(AC), Resources not initialised"); return false; }
        // This is true only between health reaching zero and the next update, which moves state to
        // 2.
        if (health <= 0 && state == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * States: -1 not started, 1 flying, 2 hit and exploding, 0 gone.
     */
    public final boolean update(final long t) {
        if (!loaded) { DebugLog.log(0, "Error(AC), Resources not initialised"); return false; }

        // If finished.
        if (path.isFinished(t)) { state = 0; }

        // Early out: If killed.
        if (state == 0) { return true; }

        int x0 = path.getX(t);
        int y0 = path.getY(t);
        // lastTime advances on every call, so dt is the time since the previous update.
        final long dt = t - lastTime;
        lastTime = t;

        // Emit smoke?
        if (Math.abs(x0 - lastX) > smokeSpacing) {
            emitSmoke(t, x0, y0);
            lastX = x0;
        }

        // If hit.
        if (state == 2) {
            // This runs before the death check, so the timer only starts counting down on the
            // update after the hit.
            timer -= dt;

            // Explosion timer finished?
            if (timer < 0) {
                spawnExplosion(t, x0, y0);
                explode((int) t, x0, y0);
            }
        }

        // Death?
        if (health <= 0 && state == 1) {
            state = 2;
            spawnExplosion(t, x0, y0);

            // If no timer remains, explode immediately.
            if (timer <= 0) {
                explode((int) t, x0, y0);
            }
        }

        // explode has already set state 0 when it ran this frame, so no extra explosions follow.
        if (state == 2 && (RandomSource.nextInt() % 7) == 0) {
            spawnExplosion(t, x0, y0);
        }

        return true;
    }

    private void explode(final int t, final int x0, final int y0) {
        if (notifyOnHit == true) {
            WeaponController.getInstance().onUpgrade(t + 1000);
        }

        state = 0;
        spawnDebris(t, x0, y0);
    }

    public final boolean paint(final KumGraphics g, final long t, final int refX, final int refY) {
        if (!loaded) { DebugLog.log(0, "Error(AC), Resources not initialised"); return false; }

        // Early out: If killed.
        if (state == 0) { return true; }

        // Early out: If not yet started.
        final long deltaTime = t - startTime;
        // startTime defaults to -100000, and a start time in the future hides the aircraft until
        // then.
        if (deltaTime < 0) { return true; }

        // The screen spans 200 units each way. For a 240 pixel width mpX is 1200, so 100 units
        // cover 120 pixels.
        final int mpX = g.width * 1000 / 200, mpY = g.height * 1000 / 200;    // mp = message pixel

        int pathState = path.getState(t);
        int x0 = path.getX(t);
        int y0 = path.getY(t);

        // mPos are pos in pixels on screen; pos are in pixels within the acRef coordinate system.
        int mPosX = (g.width/2) - (((refX - x0) * mpX) / 1000);
        int mPosY = (g.height/2) - (((refY - y0) * mpY) / 1000);

        // Update and draw.
        GameSprite currentSprite = selectSprite(typeIndex, distIndex, pathState);
        currentSprite.drawTransformed(g, mPosX, mPosY, getSpriteIndex(pathState));

        IndicatorResources.drawIndicator(g, t, x0, y0);
        return true;
    }
}
