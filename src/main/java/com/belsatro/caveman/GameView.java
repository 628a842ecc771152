/*
 * Owns the surface, every bitmap, the text paints and the current World, and starts or stops the
 * render thread that draws it. The surface callbacks drive the life cycle: surfaceChanged records
 * the size and, if no render thread exists, calls startGame. startGame joins any old thread,
 * builds a new World for that size and starts a new GameRenderThread with the same handler.
 * surfaceDestroyed joins the thread and clears it, so the next surfaceChanged builds a fresh World
 * instead of resuming the old one. Touches go to whichever World is current.
 */
package com.belsatro.caveman;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belsatro.caveman.game.World;
import com.belsatro.caveman.me.R;

/**
 * 游戏视图 持有世界 图片 画笔  启动和停止绘制线程
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    /** 画面尺寸 */
    public static final class Screen {
        public int width;
        public int height;
    }

    /**
     * Replaced on the UI thread by startGame and read by the render thread and onTouchEvent, hence
     * volatile; null until the first surfaceChanged.
     */
    public volatile World world;
    /**
     * Written by surfaceChanged; startGame sizes the new World from it, so it must be set before
     * startGame runs.
     */
    public final Screen screen = new Screen();
    public final Paint hudTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint distanceTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Typeface numberTypeface = Typeface.DEFAULT_BOLD;
    public final Typeface pauseTypeface = Typeface.DEFAULT_BOLD;
    public final Bitmap backgroundBitmap;
    public final Bitmap groundBitmap;
    public final Bitmap gearBitmap;
    public final Bitmap roadTileBitmap1;
    public final Bitmap roadTileBitmap2;
    public final Bitmap roadTileBitmap3;
    public final Bitmap roadDecorBitmap;
    public final Bitmap roleRunBitmap;
    public final Bitmap roleWalkBitmap;
    public final Bitmap roleFallDownBitmap;
    public final Bitmap roleTallBitmap;
    public final Bitmap flashBitmap;
    public final Bitmap itemBitmap;
    public final Bitmap trapBitmap1;
    public final Bitmap trapBitmap2;
    public final Bitmap trapBitmap3;
    public final Bitmap enemyBitmap1;
    public final Bitmap enemyBitmap2;
    public final Bitmap bonusIconsBitmap;
    public final Bitmap bigBonusBitmap;
    public final Bitmap weaponBitmap;
    public final Bitmap smallProjectileBitmap;
    public final Bitmap largeProjectileBitmap;
    public final Bitmap bannerBitmap;
    public final Bitmap pauseButtonBitmap;
    public final Bitmap jumpButtonBitmap;
    public final Bitmap attackButtonBitmap;
    public final Bitmap skillButtonBitmap;
    public final Bitmap scorePanelBitmap;
    public final Bitmap smallDigitsBitmap;
    public final Bitmap lifeBitmap;
    public final Bitmap helpBubbleBitmap;
    public final Bitmap staminaFrameBitmap;
    public final Bitmap staminaFillBitmap;
    public final Bitmap effectBitmap;
    public final Bitmap particleBitmap;
    public final Bitmap overlayBitmap;
    /** 以下由绘制线程在第一次用到时加载 */
    public Bitmap rideRunBitmap;
    public Bitmap rideFallDownBitmap;
    public Bitmap gameOverBitmap;
    public Bitmap tapBitmap;
    public Bitmap roleFailBitmap;
    public Bitmap pauseTipsBitmap;
    public Bitmap rideTimeBarBitmap;
    /**
     * The activity's main-looper handler, handed unchanged to every render thread.
     */
    private final Handler handler;
    /**
     * Non-null only between startGame and stopGame; surfaceChanged uses null as the signal to
     * start a game.
     */
    private GameRenderThread renderThread;

    public GameView(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        // Nothing is drawn until the surface callbacks arrive and surfaceChanged starts the
        // thread.
        getHolder().addCallback(this);
        this.hudTextPaint.setColor(Color.WHITE);
        this.distanceTextPaint.setColor(Color.WHITE);
        this.distanceTextPaint.setTextAlign(Align.RIGHT);
        this.distanceTextPaint.setTextSize(16);
        this.backgroundBitmap = loadBitmap(R.drawable.bg);
        this.groundBitmap = loadBitmap(R.drawable.ground);
        this.gearBitmap = loadBitmap(R.drawable.gear);
        this.roadTileBitmap1 = loadBitmap(R.drawable.road1);
        this.roadTileBitmap2 = loadBitmap(R.drawable.road2);
        this.roadTileBitmap3 = loadBitmap(R.drawable.road3);
        this.roadDecorBitmap = loadBitmap(R.drawable.road_decor);
        this.roleRunBitmap = loadBitmap(R.drawable.role_run);
        this.roleWalkBitmap = loadBitmap(R.drawable.role_walk);
        this.roleFallDownBitmap = loadBitmap(R.drawable.role_falldown);
        this.roleTallBitmap = loadBitmap(R.drawable.role_tall);
        this.flashBitmap = loadBitmap(R.drawable.flash);
        this.itemBitmap = loadBitmap(R.drawable.item);
        this.trapBitmap1 = loadBitmap(R.drawable.trap1);
        this.trapBitmap2 = loadBitmap(R.drawable.trap2);
        this.trapBitmap3 = loadBitmap(R.drawable.trap3);
        this.enemyBitmap1 = loadBitmap(R.drawable.enemy1);
        this.enemyBitmap2 = loadBitmap(R.drawable.enemy2);
        this.bonusIconsBitmap = loadBitmap(R.drawable.bonus_icons);
        this.bigBonusBitmap = loadBitmap(R.drawable.bonus_big);
        this.weaponBitmap = loadBitmap(R.drawable.weapon);
        this.smallProjectileBitmap = loadBitmap(R.drawable.stone);
        this.largeProjectileBitmap = loadBitmap(R.drawable.boulder);
        this.bannerBitmap = loadBitmap(R.drawable.banner);
        this.pauseButtonBitmap = loadBitmap(R.drawable.btn_pause);
        this.jumpButtonBitmap = loadBitmap(R.drawable.btn_jump);
        this.attackButtonBitmap = loadBitmap(R.drawable.btn_attack);
        this.skillButtonBitmap = loadBitmap(R.drawable.btn_skill);
        this.scorePanelBitmap = loadBitmap(R.drawable.score_panel);
        this.smallDigitsBitmap = loadBitmap(R.drawable.digits_small);
        this.lifeBitmap = loadBitmap(R.drawable.life);
        this.helpBubbleBitmap = loadBitmap(R.drawable.help);
        this.staminaFrameBitmap = loadBitmap(R.drawable.stamina_frame);
        this.staminaFillBitmap = loadBitmap(R.drawable.stamina_fill);
        this.effectBitmap = loadBitmap(R.drawable.effect);
        this.particleBitmap = loadBitmap(R.drawable.particle);
        this.overlayBitmap = loadBitmap(R.drawable.overlay);
    }

    /** 按图片的实际像素尺寸解码 */
    public Bitmap loadBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turns off density scaling, so the decoded width and height equal the image's own pixels
        // on any screen density.
        options.inScaled = false;
        return BitmapFactory.decodeResource(getResources(), resId, options);
    }

    /**
     * Accepts null and already-recycled bitmaps, so it can be called more than once on the same
     * field.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** 新游戏  先停止旧的绘制线程 */
    void startGame() {
        // Stopping first means the old render thread has finished before its World is replaced and
        // a second thread is started.
        stopGame();
        // Uses the last size from surfaceChanged; later size changes don't resize an existing
        // World.
        this.world = new World(this.screen.width, this.screen.height);
        this.renderThread = new GameRenderThread(this, getHolder(), getContext(), this.handler);
        this.renderThread.start();
    }

    void stopGame() {
        if (this.renderThread == null) {
            return;
        }
        // Asks the loop to stop, then blocks the calling thread until the render thread's run has
        // ended.
        this.renderThread.setRunning(false);
        try {
            this.renderThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the field is still cleared below even if the join was
            // cut short.
            Thread.currentThread().interrupt();
        }
        this.renderThread = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.screen.width = width;
        this.screen.height = height;
        // Only the first change, or the first after surfaceDestroyed, starts a game; later resizes
        // just update the size.
        if (this.renderThread == null) {
            startGame();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops drawing before the surface goes away; renderThread becomes null, so a recreated
        // surface gets a new game.
        stopGame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only finger-down is forwarded, in whole pixels, so a held finger or a drag counts as one
        // tap; touches before the first World are dropped.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && this.world != null) {
            this.world.touch((int) event.getX(), (int) event.getY());
        }
        // Returning true claims the gesture even when no button was hit.
        return true;
    }
}
