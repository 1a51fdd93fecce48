package unnamed;

import zallaria.mobeng.frame.FrameMIDlet;

public final class PreMain implements Playable
{
    private FrameMIDlet midlet = null;
    public static boolean initialised = false;
    public int startTime = 0;
    private int nextState = 0;

    public final void init(FrameMIDlet frameMidlet) {
        if (initialised) {
            DebugLog.log(0, "Pre.AaaPreMain.onStart(): already initialised!");
            return;
        }
        this.midlet = frameMidlet;
        PreMain.initScreens();
    }

    @Override
    public final void update(int time, int keyState) {
        if (!initialised) {
            return;
        }
        final int n2 = this.elapsed();

        final AirCraft airCraft;
        if ((airCraft = GameState.getInstance().getObject(n2)) != null) {
            EntityList.getInstance().addEntity(airCraft);
            GameState.getInstance().spawn();
        }
        FlightModel.getInstance().update(n2, keyState);
        ObjectManager.getInstance().update(n2);
        ParticleManager.getInstance().updateParticles(n2);
        EffectManager.getInstance().updateEffects(n2);
        EntityList.getInstance().update(n2);
        WeaponController.getInstance().update(n2, keyState);
        IndicatorResources.getInstance().checkHit(n2);
        StatsHud.getInstance().updateBlink(n2);
        Radar.getInstance().isReady();
        if (GameState.getInstance().isLevelOver(n2)) {
            if (GameState.getInstance().isGameOver()) {
                this.nextState = 6;
            }
            else {
                this.nextState = 4;
            }
        }
    }

    @Override
    public final void paint(final KumGraphics kumGraphics) {
        if (!initialised) {
            return;
        }
        final long elapsed = this.elapsed();
        final float x;
        final float y;
        final int n = (int) (x = FlightModel.getInstance().getX());
        final int n2 = (int) (y = FlightModel.getInstance().getY());
        Background.getInstance().render(kumGraphics, n, n2);
        ObjectManager.getInstance().renderType(2, kumGraphics, elapsed, n, n2);
        EntityList.getInstance().drawByType(2, kumGraphics, elapsed, n, n2);
        EffectManager.getInstance().renderEffects(2, kumGraphics, elapsed, n, n2);
        ParticleManager.getInstance().renderParticles(2, kumGraphics, elapsed, n, n2);
        ObjectManager.getInstance().renderType(1, kumGraphics, elapsed, n, n2);
        EntityList.getInstance().drawByType(1, kumGraphics, elapsed, n, n2);
        EffectManager.getInstance().renderEffects(1, kumGraphics, elapsed, n, n2);
        ParticleManager.getInstance().renderParticles(1, kumGraphics, elapsed, n, n2);
        ObjectManager.getInstance().renderType(0, kumGraphics, elapsed, n, n2);
        EntityList.getInstance().drawByType(0, kumGraphics, elapsed, n, n2);
        EffectManager.getInstance().renderEffects(0, kumGraphics, elapsed, n, n2);
        ParticleManager.getInstance().renderParticles(0, kumGraphics, elapsed, n, n2);
        WeaponController.getInstance().render(kumGraphics, elapsed, n, n2);
        IndicatorResources.getInstance().drawCross(kumGraphics);
        StatsHud.getInstance().draw(kumGraphics);
        Radar.getInstance().render(kumGraphics, elapsed, n, n2);
    }

    public final void release()
    {
        this.midlet = null;
        startTime = 0;
        initialised = false;
        nextState = 0;
    }

    private static void initScreens() {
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

    @Override
    public final void keyReleased(final int keyAction) {
        if (!initialised) {
            return;
        }
    }

    @Override
    public final void keyPressed(final int keyAction) {
        if (!initialised) {
            return;
        }
    }

    public final void reset() {
        this.startTime = this.midlet.getCurrentTimems();
        if (!Background.isLoaded()) {
            Background.load();
        }
        FlightModel.getInstance().reset(this.elapsed());
        WeaponController.getInstance().reset(false);
        GameState.getInstance();
        GameState.getInstance().startLevel(this.elapsed());
        this.nextState = 0;
    }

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
        final int currentTimems;
        return (currentTimems = this.midlet.getCurrentTimems()) - this.startTime;
    }

    public final int getResult() {
        return this.nextState;
    }
}
