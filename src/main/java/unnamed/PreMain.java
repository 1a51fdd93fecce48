/*
 * Runs one level of gameplay. init loads every game resource once while advancing the splash
 * progress bar, and reset stamps the start time and restarts the flight model, weapons and level.
 * update then drives each subsystem with the milliseconds elapsed since reset and checks for the
 * end of the level, and paint draws the scene in three layers with the HUD on top. The static
 * initialised flag gates update, paint and key handling. getResult reports the next state chosen
 * at the end of the level, or 0 while it continues.
 */
package unnamed;

import zallaria.mobeng.frame.FrameMIDlet;

public final class PreMain implements Playable
{
    private FrameMIDlet midlet = null;
    /**
     * Static, so it is shared by every instance; init returns early while it is true, and release
     * clears it.
     */
    public static boolean initialised = false;
    public int startTime = 0;
    /**
     * Stays 0 while the level runs; update sets 6 on game over and 4 when the level ends
     * otherwise.
     */
    private int nextState = 0;

    public final void init(FrameMIDlet frameMidlet) {
        if (initialised) {
            DebugLog.log(0, "Pre.AaaPreMain.onStart(): already initialised!");
            return;
        }
        this.midlet = frameMidlet;
        PreMain.initScreens();
    }

    public final void update(int time, int keyState) {
        if (!initialised) {
            return;
        }
        // Milliseconds since reset; this is the single clock passed to every subsystem below.
        final int elapsed = this.elapsed();

        final AirCraft airCraft;
        // getObject returns an aircraft due at this time or null; the aircraft joins the entity
        // list before spawn is recorded.
        if ((airCraft = GameState.getInstance().getObject(elapsed)) != null) {
            EntityList.getInstance().addEntity(airCraft);
            GameState.getInstance().spawn();
        }
        FlightModel.getInstance().update(elapsed, keyState);
        ObjectManager.getInstance().update(elapsed);
        ParticleManager.getInstance().updateParticles(elapsed);
        EffectManager.getInstance().updateEffects(elapsed);
        EntityList.getInstance().update(elapsed);
        WeaponController.getInstance().update(elapsed, keyState);
        IndicatorResources.getInstance().checkHit(elapsed);
        StatsHud.getInstance().updateBlink(elapsed);
        Radar.getInstance().isReady();
        if (GameState.getInstance().isLevelOver(elapsed)) {
            if (GameState.getInstance().isGameOver()) {
                this.nextState = 6;
            }
            else {
                this.nextState = 4;
            }
        }
    }

    public final void paint(final KumGraphics kumGraphics) {
        if (!initialised) {
            return;
        }
        // Widened to long for the render calls; viewX and viewY are the flight model position cast
        // to int and serve as the view origin for every renderer.
        final long elapsed = this.elapsed();
        final int viewX = (int) FlightModel.getInstance().getX();
        final int viewY = (int) FlightModel.getInstance().getY();
        Background.getInstance().render(kumGraphics, viewX, viewY);
        // Layers are drawn from type 2 down to type 0, so type 0 ends on top; within a layer the
        // order is objects, entities, effects, particles.
        ObjectManager.getInstance().renderType(2, kumGraphics, elapsed, viewX, viewY);
        EntityList.getInstance().drawByType(2, kumGraphics, elapsed, viewX, viewY);
        EffectManager.getInstance().renderEffects(2, kumGraphics, elapsed, viewX, viewY);
        ParticleManager.getInstance().renderParticles(2, kumGraphics, elapsed, viewX, viewY);
        ObjectManager.getInstance().renderType(1, kumGraphics, elapsed, viewX, viewY);
        EntityList.getInstance().drawByType(1, kumGraphics, elapsed, viewX, viewY);
        EffectManager.getInstance().renderEffects(1, kumGraphics, elapsed, viewX, viewY);
        ParticleManager.getInstance().renderParticles(1, kumGraphics, elapsed, viewX, viewY);
        ObjectManager.getInstance().renderType(0, kumGraphics, elapsed, viewX, viewY);
        EntityList.getInstance().drawByType(0, kumGraphics, elapsed, viewX, viewY);
        EffectManager.getInstance().renderEffects(0, kumGraphics, elapsed, viewX, viewY);
        ParticleManager.getInstance().renderParticles(0, kumGraphics, elapsed, viewX, viewY);
        // Weapons, crosshair, HUD and radar come after all layers so they overlay the scene.
        WeaponController.getInstance().render(kumGraphics, elapsed, viewX, viewY);
        IndicatorResources.getInstance().drawCross(kumGraphics);
        StatsHud.getInstance().draw(kumGraphics);
        Radar.getInstance().render(kumGraphics, elapsed, viewX, viewY);
    }

    public final void release()
    {
        this.midlet = null;
        startTime = 0;
        initialised = false;
        nextState = 0;
    }

    /**
     * Each load runs only if all earlier ones succeeded, so b carries the first failure to the end
     * and initialised is true only when all ten loads succeed. The progress bar still steps from
     * 25 to 75 after a failure, and the flight model is reset either way.
     */
    private static void initScreens() {
        // Cleared first so that update and paint stay inactive while loading.
        initialised = false;
        boolean b = false;
        b = Explosion.loadResources();
        SplashScreen.getInstance().setProgress(25);
        if (b) {
            b = Smoke.loadSprites(Configuration.getDrawableAreaWidth(), Configuration.getDrawableAreaHeight());
        }
        SplashScreen.getInstance().setProgress(30);
        if (b) {
            b = Background.load();
        }
        SplashScreen.getInstance().setProgress(35);
        if (b) {
            b = Trajectory.initCoefficients();
        }
        SplashScreen.getInstance().setProgress(40);
        if (b) {
            b = WeaponController.loadResources();
        }
        SplashScreen.getInstance().setProgress(45);
        if (b) {
            b = IndicatorResources.loadResources();
        }
        SplashScreen.getInstance().setProgress(50);
        if (b) {
            b = AirCraft.loadSprites(Configuration.getDrawableAreaWidth(), Configuration.getDrawableAreaHeight());
        }
        SplashScreen.getInstance().setProgress(55);
        if (b) {
            b = Gib.loadSprites();
        }
        SplashScreen.getInstance().setProgress(60);
        if (b) {
            b = StatsHud.loadResources();
        }
        SplashScreen.getInstance().setProgress(65);
        if (b) {
            b = Radar.init();
        }
        SplashScreen.getInstance().setProgress(70);
        FlightModel.getInstance().reset(0);
        SplashScreen.getInstance().setProgress(75);
        initialised = b;
    }

    /**
     * Key input is not handled here; update reads keyState directly.
     */
    public final void keyReleased(final int keyAction) {
        if (!initialised) {
            return;
        }
    }

    public final void keyPressed(final int keyAction) {
        if (!initialised) {
            return;
        }
    }

    public final void reset() {
        // Set first so that elapsed() is 0 for the resets below.
        this.startTime = this.midlet.getCurrentTimems();
        // stop unloads the background, so a reset that follows stop reloads it here.
        if (!Background.isLoaded()) {
            Background.load();
        }
        FlightModel.getInstance().reset(this.elapsed());
        WeaponController.getInstance().reset(false);
        GameState.getInstance().startLevel(this.elapsed());
        this.nextState = 0;
    }

    /**
     * Empties the live entity, object, effect and particle lists; of the resources loaded by init,
     * only the background is unloaded.
     */
    public final void stop()
    {
        if (Background.isLoaded())
        {
            Background.unload();
        }
        EntityList.getInstance().clear();
        ObjectManager.getInstance().clear();
        EffectManager.getInstance().clearEffects();
        ParticleManager.getInstance().clearParticles();
    }

    private int elapsed() {
        // Depends on midlet having been stored by init.
        return this.midlet.getCurrentTimems() - this.startTime;
    }

    public final int getResult() {
        return this.nextState;
    }
}
