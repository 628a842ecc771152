/*
 * Runs the game's draw loop on its own thread, using the world, screen size, bitmaps and paints
 * held by the shared GameView. Each pass advances the world when its status is 1 or 4, locks the
 * SurfaceHolder canvas and paints one full frame back to front: scrolling background and ground,
 * road, player, pickups, traps, enemies, projectiles, then the HUD and the status overlays. It
 * then posts the canvas and sleeps so a pass lasts at least 35 ms. Some bitmaps are loaded on
 * first use and stored back into GameView fields. Status 3 sends the status to the handler and
 * ends the loop; status 4 is reported once.
 */
package com.belsatro.caveman;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.belsatro.caveman.game.Banner;
import com.belsatro.caveman.game.Bonus;
import com.belsatro.caveman.game.Collectible;
import com.belsatro.caveman.game.Enemy;
import com.belsatro.caveman.game.Flash;
import com.belsatro.caveman.game.Gear;
import com.belsatro.caveman.game.Hud;
import com.belsatro.caveman.game.Mount;
import com.belsatro.caveman.game.Projectile;
import com.belsatro.caveman.game.RoadTile;
import com.belsatro.caveman.game.Trap;
import com.belsatro.caveman.game.Weapon;
import com.belsatro.caveman.game.World;
import com.belsatro.caveman.me.R;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 游戏画面 可视化部分
 */
final class GameRenderThread extends Thread {

    /**
     * Log tag for the verbose messages in drawRoad and drawWeapon.
     */
    private static final String TAG = "GameView";
    private final SurfaceHolder surfaceHolder;
    private final Context context;
    private final Handler handler;
    /**
     * Source of the world, the screen size and every bitmap and paint used here; this thread also
     * writes lazily loaded bitmaps back into its fields.
     */
    private final GameView gameView;
    /**
     * Volatile so that a setRunning(false) from another thread is seen at the loop's next check;
     * run() also clears it itself once status 3 is reached.
     */
    private volatile boolean running = true;
    /**
     * 帧率控制  每帧至少35毫秒
     */
    private long frameTime;
    /**
     * 新手引导 闪动箭头计数器
     */
    private int arrowCounter = 0;
    /**
     * Only stores references; nothing is drawn until start() runs run() on the new thread.
     */
    public GameRenderThread(GameView gameView,SurfaceHolder surfaceHolder, Context context, Handler handler) {
        this.gameView=gameView;
        this.surfaceHolder = surfaceHolder;
        this.context = context;
        this.handler = handler;
    }

    /**
     * Reads the status live from the world on every call instead of caching it; run() uses this
     * for the status 2 and status 3 checks.
     */
    private int getGameStatus() {
        return this.gameView.world.status;
    }

    /**
     * Each collectible with a non-zero kind and frame gets one 37x40 cell from the itemBitmap
     * strip, scaled into its bounds. The frame is 1-based, so frame 3 selects source x 74 to 111.
     */
    private void drawItems(Canvas canvas) {
        Rect src = new Rect();
        Rect dst = new Rect();
        Iterator<Collectible> iterator = this.gameView.world.items.iterator();
        while (iterator.hasNext()) {
            Collectible item = iterator.next();
            int kind = item.getKind();
            int frame = item.getFrame();
            // A kind or frame of 0 means the item has nothing to show, so it is skipped.
            if ((kind != 0) && (frame != 0)) {
                int left = 37 * (frame - 1);
                src.set(left, 0, left + 37, 40);
                dst.set(item.getBounds());
                canvas.drawBitmap(this.gameView.itemBitmap, src, dst, null);
            }
        }
    }

    /**
     * 绘制分数
     */
    private void drawScore(Canvas canvas, int score) {
        // Splits the score into six decimal places, least significant first. For example, 12345
        // gives {5,4,3,2,1,0}. Only six places exist, so at 1,000,000 or more only the low six
        // digits are drawn.
        int[] digits = new int[6];
        digits[0] = (score % 10);
        digits[1] = (score / 10 % 10);
        digits[2] = (score / 100 % 10);
        digits[3] = (score / 1000 % 10);
        digits[4] = (score / 10000 % 10);
        digits[5] = (score / 100000 % 10);
        int x = this.gameView.world.getHud().getScoreX();
        int y = this.gameView.world.getHud().getScoreY();
        Rect src = new Rect();
        Rect dst = new Rect();
        int started = 0;
        // Walks from the most significant place (5) down to the ones place (0), so leading zeros
        // can be recognised before any digit is drawn.
        int place = digits.length - 1;
        for (; ; ) {
            if (place < 0)
                return;
            int digit = digits[place];
            // started stays 0 until the first non-zero digit, which suppresses leading zeros. A
            // score of 0 therefore draws no digit at all, while inner zeros such as in 305 are
            // still drawn.
            if ((digit != 0) || (started != 0)) {
                started = 1;
                //小号分数
                int srcLeft = Hud.digitWidth * digit;
                src.set(srcLeft, 0, srcLeft + Hud.digitWidth, Hud.digitHeight);

                // The digit at each place always occupies slot 5-place, 15 px wide, whether or not
                // higher digits were skipped, so the number stays right-aligned. For example, 345
                // fills slots 3, 4 and 5 at x+50, x+65 and x+80.
                int left = x + 5 + (5 - place) * 15;
                // Every digit is scaled into a fixed 15x15 box, 10 px below the HUD score y,
                // whatever the source cell size.
                dst.set(left, y + 10, left + 15, y + 25);
                canvas.drawBitmap(this.gameView.smallDigitsBitmap, src, dst, null);
            }
            place--;
        }
    }

    /**
     * 画带阴影的图片
     */
    private static void drawShadowed(Canvas canvas, Bitmap bitmap, Rect src,
                                     Rect dst) {
        // Draws the same source region five times, each copy at a different horizontal offset. The
        // paint's alpha fades each copy, giving a trailing motion blur.
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        Rect shifted = new Rect();
        for (int pass = 0; pass < 5; pass++) {
            int alpha;
            switch (pass) {
                case 0:
                    alpha = 10;
                    break;
                case 1:
                    alpha = 20;
                    break;
                case 2:
                    alpha = 40;
                    break;
                case 3:
                    alpha = 70;
                    break;
                case 4:
                    alpha = 225;
                    break;
                // Never reached, because pass only runs from 0 to 4.
                default:
                    alpha = 225;
            }
            paint.setAlpha(alpha);
            // Each of the five passes shifts the copy by 8*(3-pass) px: -24, -16, -8, 0 and +8 for
            // alphas 10, 20, 40, 70 and 225. The strongest copy therefore lands 8 px right of
            // dst, with fainter copies trailing to the left.
            int left = dst.left - 8 * (3 - pass);
            shifted.set(left, dst.top, left + dst.width(),
                    dst.bottom);
            canvas.drawBitmap(bitmap, src, shifted, paint);
        }
    }

    /**
     * 画路面  地面
     */
    private void drawRoad(Canvas canvas) {
        // Draws each road tile that overlaps the horizontal range from -20 to the screen width,
        // then any decoration on top of that tile.
        Iterator<RoadTile> iterator = this.gameView.world.roadTiles.iterator();
        Bitmap bmpRoad = null;
        while (true) {
            if (!iterator.hasNext())
                return;
            RoadTile tile = iterator.next();
            // A tile is drawn when its left edge is at most the screen width and its right edge is
            // at least -20. A tile whose right edge is at -25 is skipped.
            if ((tile.getLeft() <= this.gameView.screen.width) && (tile.getRight() >= -20)) {
                switch (tile.getType()) {
                    case 1:
                        bmpRoad = this.gameView.roadTileBitmap1;
                        break;
                    case 2:
                        bmpRoad = this.gameView.roadTileBitmap2;
                        break;
                    case 3:
                        bmpRoad = this.gameView.roadTileBitmap3;
                        break;
                    // Any type other than 1, 2 or 3 falls back to the type 2 bitmap and logs the
                    // case.
                    default:
                        bmpRoad = this.gameView.roadTileBitmap2;
                        Log.v(TAG, "drawRoad()----default");
                        break;
                }
                // Tiles are drawn unscaled, with their top-left corner at the tile position.
                canvas.drawBitmap(bmpRoad, tile.getLeft(), tile.getTop(),
                        null);
                // The decoration frame is 1-based and 0 means no decoration. Frame 2 becomes
                // column 1 and selects source x 50 to 100 of the 50x60 strip, which is scaled into
                // the decoration rectangle.
                int decorFrame = tile.getDecorFrame();
                if (decorFrame != 0) {
                    decorFrame = decorFrame - 1;
                    int left = 50 * decorFrame;
                    Rect src = new Rect(left, 0, left + 50, 60);
                    Rect dst = new Rect(tile.getDecorLeft(),
                            tile.getDecorTop(), tile.getDecorRight(), tile
                            .getDecorBottom());
                    canvas.drawBitmap(this.gameView.roadDecorBitmap, src, dst, null);
                }
            }
        }
    }

    /**
     * 从左侧起绘制指定宽度的半透明黑色遮罩
     */
    private void drawDarkOverlay(Canvas canvas, int width) {
        // A zero width draws nothing. The fail path clamps the width to the screen width before
        // calling this, and the status 2 path passes the full width.
        if (width == 0)
            return;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Black at alpha 170 out of 255 darkens everything drawn so far while leaving it visible.
        paint.setAlpha(170);
        Rect rect = new Rect(0, 0, width, this.gameView.screen.height);
        canvas.drawRect(rect, paint);
    }

    /**
     * 绘制闪光效果
     */
    private void drawFlashes(Canvas canvas) {
        // Each visible flash draws the flash bitmap unscaled at its x and y, faded by its own
        // alpha; hidden flashes are skipped.
        LinkedList<Flash> flashes = this.gameView.world.flashes;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        Iterator<Flash> iterator = flashes.iterator();
        while (true) {
            if (!iterator.hasNext())
                return;
            Flash flash = iterator.next();
            if (flash.isHidden())
                continue;
            paint.setAlpha(flash.getAlpha());
            canvas.drawBitmap(this.gameView.flashBitmap, flash.x, flash.y,
                    paint);
        }
    }

    /**
     * 绘制陷阱
     */
    private void drawTraps(Canvas canvas) {
        // Skips traps with kind 0 or a left edge past the screen's right edge. Unlike enemies,
        // traps are not culled at the left edge.
        Iterator<Trap> iterator = this.gameView.world.traps.iterator();
        while (true) {
            if (!iterator.hasNext())
                return;
            Trap trap = iterator.next();
            int kind = trap.getKind();
            if ((kind == 0) || (trap.getLeft() > this.gameView.screen.width))
                continue;
            // The frame index is 1-based. It becomes a column here and is multiplied by the frame
            // width of the chosen sheet below.
            int left = -1 + trap.getFrameIndex();
            int width;
            int height;
            Bitmap bmpTrap;
            // Kind 1 uses 115x65 frames and kind 2 uses 75x80 frames. Any other non-zero kind uses
            // the third sheet at 207x180. For example, kind 2 with frame 3 gives source x 150 to
            // 225, height 80.
            if (kind == 1) {
                width = 115;
                height = 65;
                left *= width;
                bmpTrap = this.gameView.trapBitmap1;
            } else {
                if (kind == 2) {
                    width = 75;
                    height = 80;
                    left *= width;
                    bmpTrap = this.gameView.trapBitmap2;
                } else {
                    width = 207;
                    height = 180;
                    left *= width;
                    bmpTrap = this.gameView.trapBitmap3;
                }
            }
            Rect src = new Rect(left, 0, left + width, height);
            Rect dst = new Rect(trap.getLeft(), trap.getTop(),
                    trap.getRight(), trap.getBottom());
            canvas.drawBitmap(bmpTrap, src, dst, null);
        }
    }

    /**
     * 绘制敌人
     */
    private void drawEnemies(Canvas canvas) {
        // Enemies are culled on both sides: skipped when the left edge is past the screen width or
        // the right edge is left of -30.
        Iterator<Enemy> iterator = this.gameView.world.getEnemies().iterator();
        while (true) {
            if (!iterator.hasNext())
                return;
            Enemy enemy = iterator.next();
            int kind = enemy.getKind();
            if ((kind == 0) || (enemy.getLeft() > this.gameView.screen.width)
                    || (enemy.getRight() < -30))
                continue;
            int frame = -1 + enemy.getFrame();
            int width;
            Bitmap bmpEnemy;
            int height;
            // Kind 1 uses 120x50 frames from the first sheet; every other non-zero kind uses
            // 207x180 frames from the second.
            if (kind == 1) {
                width = 120;
                height = 50;
                bmpEnemy = this.gameView.enemyBitmap1;
            } else {
                width = 207;
                height = 180;
                bmpEnemy = this.gameView.enemyBitmap2;
            }
            int left = frame * width;
            Rect src = new Rect(left, 0, left + width, height);
            Rect dst = new Rect(enemy.getLeft(), enemy.getTop(),
                    enemy.getRight(), enemy.getBottom());
            canvas.drawBitmap(bmpEnemy, src, dst, null);
        }
    }

    /**
     * 绘制右上角的生命
     */
    private void drawLives(Canvas canvas) {
        // Draws one life icon per remaining life, laid out right to left from the right margin
        // with a 6 px gap. Icon i starts at width - livesRightMargin - lifeIconWidth*(i+1) - 6*i,
        // so icon 0 is the rightmost. Zero lives draws nothing.
        int life = 0;
        for (; ; ) {
            if (life >= this.gameView.world.getLives()) {
                return;
            }

            int left = this.gameView.screen.width - Hud.livesRightMargin
                    - Hud.lifeIconWidth * (life
                    + 1) - 6 * life;
            int top = Hud.livesTop;
            canvas.drawBitmap(this.gameView.lifeBitmap, left, top, null);
            life++;
        }
    }

    private void drawWeapon(Canvas canvas) {
        Rect src = new Rect();
        Rect dst = new Rect();
        Weapon weapon = this.gameView.world.getWeapon();
        // The weapon sprite is drawn only in state 1 with a non-zero shape. It uses the 90x90
        // frame shape-1, placed unscaled at the weapon's x and y.
        if (weapon.getState() == 1) {
            int shape = weapon.getShape();
            // Logs on every frame while the weapon is in state 1.
            Log.v(TAG, "drawWeapon(): shape=" + shape);
            if (shape != 0) {
                Log.v(TAG, "drawWeapon()....");
                int left = 90 * (shape - 1);
                src.set(left, 0, left + 90, 90);
                int x = weapon.getX();
                int y = weapon.getY();
                dst.set(x, y, x + 90, y + 90);
                canvas.drawBitmap(this.gameView.weaponBitmap, src, dst, null);
            }
        }
        // Small projectiles use 21x21 frames, and large ones use 60x60 frames. Both go through
        // drawShadowed, so each projectile is painted five times. Kind 0 entries are skipped.
        LinkedList<Projectile> smallProjectiles = weapon.getSmallProjectiles();
        if (!smallProjectiles.isEmpty()) {
            Iterator<Projectile> smallIterator = smallProjectiles.iterator();
            while (smallIterator.hasNext()) {
                Projectile projectile = smallIterator.next();
                int kind = projectile.getKind();
                if (kind == 0)
                    continue;
                int frame = projectile.getFrame();
                int left = 21 * (frame - 1);
                src.set(left, 0, left + 21, 21);
                dst.set(projectile.getBounds());
                drawShadowed(canvas, this.gameView.smallProjectileBitmap, src,
                        dst);
            }
        }
        Iterator<Projectile> largeIterator = weapon.getLargeProjectiles().iterator();
        while (largeIterator.hasNext()) {
            Projectile projectile = largeIterator.next();
            int kind = projectile.getKind();
            if (kind == 0)
                continue;
            int frame = projectile.getFrame();
            int left = 60 * (frame - 1);
            src.set(left, 0, left + 60, 60);
            dst.set(projectile.getBounds());
            drawShadowed(canvas, this.gameView.largeProjectileBitmap, src,
                    dst);
        }
    }

    /**
     * Called from another thread to stop the loop. The current pass still finishes, including
     * posting its canvas and the status checks.
     */
    public final void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public final void run() {
        // Local to this run, so the status 4 message is sent at most once for the life of this
        // thread.
        boolean gameOverReported = false;
        while (this.running) {
            try {
                Canvas canvas=null;
                // Holds the frame's start time here; after posting, the same field is overwritten
                // with the elapsed time.
                this.frameTime = System.currentTimeMillis();
                try {
                    // The world only advances in status 1 or 4. In every other status the same
                    // state is redrawn each frame.
                    if ((this.gameView.world.status == 1) || (this.gameView.world.status == 4)) {
                        this.gameView.world.update();
                    }
                    // Locks the whole surface. If no canvas is returned, the first drawing call
                    // throws, the catch below logs it, and finally skips the unlock because canvas
                    // is still null.
                    canvas = this.surfaceHolder.lockCanvas(null);
                    // Holds the holder's monitor for all drawing, so other code that synchronizes
                    // on the same holder waits until the frame is drawn.
                    synchronized (this.surfaceHolder) {
                        Hud hud = this.gameView.world.getHud();
                        float tiltAngle = hud.getTiltAngle();
                        boolean tiltIsChanged = hud
                                .isTilted();
                        // The tilt rotates the whole frame about the screen centre, inside a clip
                        // to the screen. The matching restore happens after the last drawing call.
                        if (tiltIsChanged) {
                            canvas.save();
                            canvas.clipRect(0, 0, this.gameView.screen.width,
                                    this.gameView.screen.height);
                            canvas.rotate(tiltAngle,
                                    this.gameView.screen.width / 2,
                                    this.gameView.screen.height / 2);
                        }
                        boolean xScaleIsChanged = hud.isStretched();
                        // Stretches x by stretch+1 about a pivot at the right edge and mid-height,
                        // so the right edge stays fixed and content spreads leftward. A stretch of
                        // 0.2 scales x by 1.2. This gets its own save and restore, so both
                        // transforms can be active at once.
                        if (xScaleIsChanged) {
                            canvas.save();
                            canvas.clipRect(0, 0, this.gameView.screen.width,
                                    this.gameView.screen.height);
                            float xscale = hud.getStretch();
                            canvas.scale(xscale + 1, 1,
                                    this.gameView.screen.width,
                                    this.gameView.screen.height / 2);
                        }
                        float bgFrontPos, bgBackPos;
                        int bgHeight;
                        float bgDispWidth, bgBackWidth;
                        Bitmap bmpBackground = null;
                        bgFrontPos = this.gameView.world.backgroundLayer.getFrontPos();
                        bgBackPos = this.gameView.world.backgroundLayer.getBackPos();
                        bgHeight = this.gameView.world.backgroundLayer.getHeight();
                        bmpBackground = this.gameView.backgroundBitmap;
                        // When the back position is below the front position, the background
                        // wraps. The slice starting at frontPos, of width frontWidth, fills the
                        // screen from x 0. Then the start of the bitmap, of width backWidth,
                        // follows at x frontWidth. For example, front 700, frontWidth 100 and
                        // backWidth 380 give src 700-800 to dst 0-100, then src 0-380 to dst
                        // 100-480.
                        if (bgBackPos < bgFrontPos) {
                            bgDispWidth = this.gameView.world.backgroundLayer.getFrontWidth();
                            canvas.drawBitmap(bmpBackground, new Rect((int)bgFrontPos, 0,
                                            (int)bgFrontPos + (int)bgDispWidth, bgHeight),
                                    new Rect(0, 0, (int)bgDispWidth, bgHeight), null);
                            bgBackWidth = this.gameView.world.backgroundLayer.getBackWidth();
                            canvas.drawBitmap(bmpBackground, new Rect(0, 0, (int)bgBackWidth, bgHeight),
                                    new Rect((int)bgDispWidth, 0, (int)bgBackWidth + (int)bgDispWidth, bgHeight), null);
                        } else {
                            // Without wrap, a single slice of frontWidth starting at frontPos is
                            // copied to the left of the screen.
                            bgDispWidth = this.gameView.world.backgroundLayer.getFrontWidth();
                            canvas.drawBitmap(bmpBackground, new Rect((int)bgFrontPos, 0,
                                            (int)bgFrontPos + (int)bgDispWidth, bgHeight),
                                    new Rect(0, 0, (int)bgDispWidth, bgHeight), null);
                        }
                        // The gear is drawn after the background but before the ground, so the
                        // ground layer paints over any overlap. It uses 55x55 frames, where frame
                        // 0 means none.
                        Gear gear = this.gameView.world.getGear();
                        if (gear.getFrame() != 0) {
                            int frmIdx = gear.getFrame();
                            int frm_pos = 55 * (frmIdx - 1);
                            Rect rcFrm = new Rect(frm_pos, 0, frm_pos + 55, 55);
                            Rect rcDst = gear.getBounds();
                            canvas.drawBitmap(this.gameView.gearBitmap, rcFrm, rcDst, null);
                        }
                        // The ground layer uses the same two-slice wrap as the background, with
                        // its own positions, widths and height.
                        Bitmap bmpGround = this.gameView.groundBitmap;
                        bgFrontPos = this.gameView.world.groundLayer.getFrontPos();
                        bgBackPos = this.gameView.world.groundLayer.getBackPos();
                        bgHeight = this.gameView.world.groundLayer.getHeight();
                        if (bgBackPos < bgFrontPos) {
                            bgDispWidth = this.gameView.world.groundLayer.getFrontWidth();
                            canvas.drawBitmap(bmpGround, new Rect((int)bgFrontPos, 0,
                                            (int)bgFrontPos + (int)bgDispWidth, bgHeight),
                                    new Rect(0, 0, (int)bgDispWidth, bgHeight), null);
                            bgBackWidth = this.gameView.world.groundLayer.getBackWidth();
                            canvas.drawBitmap(bmpGround, new Rect(0, 0, (int)bgBackWidth, bgHeight),
                                    new Rect((int)bgDispWidth, 0, (int)bgBackWidth + (int)bgDispWidth, bgHeight), null);
                        } else {
                            bgDispWidth = this.gameView.world.groundLayer.getFrontWidth();
                            canvas.drawBitmap(bmpGround, new Rect((int)bgFrontPos, 0,
                                            (int)bgFrontPos + (int)bgDispWidth, bgHeight),
                                    new Rect(0, 0, (int)bgDispWidth, bgHeight), null);
                        }
                        // Road tiles go on top of the ground and under the player.
                        drawRoad(canvas);
                        Mount mount = this.gameView.world.mount;
                        int mountIdx = mount.getShape();
                        Bitmap bmpRole;
                        // Shape 0 draws no player at all. Because drawFlashes is called inside
                        // this branch, it also draws no flashes.
                        if (mountIdx != 0) {
                            // A non-zero action frame overrides the movement frame.
                            int frmIdx = mount.getActionFrame();
                            if (frmIdx == 0) {
                                frmIdx = mount.getMoveFrame();
                            }
                            // The riding sheets are loaded on the first riding frame and kept in
                            // GameView afterwards.
                            if (mount.isRiding()) {
                                if (this.gameView.rideRunBitmap == null)
                                    this.gameView.rideRunBitmap = this.gameView.loadBitmap(R.drawable.ride_run);
                                if (this.gameView.rideFallDownBitmap == null)
                                    this.gameView.rideFallDownBitmap = this.gameView.loadBitmap(R.drawable.ride_falldown);
                            }

                            // Checked before any shape branch: when not riding, frames 9 to 15
                            // always use the 72x81 run sheet, whatever the shape. Frame 9 gives
                            // source x 576 to 648. Shadowing follows shadow mode 1.
                            if (!mount.isRiding() && (frmIdx >= 9 && frmIdx <= 15)) {
                                bmpRole = this.gameView.roleRunBitmap;
                                int frm_pos = 72 * (frmIdx - 1);
                                Rect rcFrm = new Rect(frm_pos, 0, frm_pos + 72, 81);
                                Rect rcDst = mount.getBounds();
                                if (this.gameView.world.getShadowMode() == 1) {
                                    drawShadowed(canvas, bmpRole, rcFrm, rcDst);
                                } else {
                                    canvas.drawBitmap(bmpRole, rcFrm, rcDst, null);
                                }
                            } else if (mountIdx == 1 || mountIdx == 6) {
                                Bitmap bmpRide;
                                int frmHeight;
                                int frmWidth;
                                if (!mount.isRiding()) {
                                    bmpRide = this.gameView.roleRunBitmap;
                                    frmWidth = 72;
                                    frmHeight = 81;
                                } else {
                                    bmpRide = this.gameView.rideRunBitmap;
                                    frmWidth = 107;
                                    frmHeight = 97;
                                }
                                int frm_pos = frmWidth * (frmIdx - 1);
                                Rect rcFrm = new Rect(frm_pos, 0, frm_pos + frmWidth, frmHeight);
                                Rect rcDst = mount.getBounds();
                                if (this.gameView.world.getShadowMode() == 1) {
                                    drawShadowed(canvas, bmpRide, rcFrm, rcDst);
                                } else {
                                    canvas.drawBitmap(bmpRide, rcFrm, rcDst, null);
                                }
                            } else if (mountIdx == 5) {
                                bmpRole = this.gameView.roleTallBitmap;
                                int frmWidth = 90;
                                int frm_pos = frmWidth * (frmIdx - 1);
                                Rect rcFrm = new Rect(frm_pos, 0, frm_pos + frmWidth, 320);
                                Rect rcDst = mount.getBounds();
                                drawShadowed(canvas, bmpRole, rcFrm, rcDst);
                            } else if (mountIdx == 4) {
                                int frmHeight;
                                int frmWidth;
                                if (!mount.isRiding()) {
                                    bmpRole = this.gameView.roleFallDownBitmap;
                                    frmWidth = 65;
                                    frmHeight = 50;
                                } else {
                                    bmpRole = this.gameView.rideFallDownBitmap;
                                    frmWidth = 110;
                                    frmHeight = 100;
                                }
                                int frm_pos = frmWidth * (frmIdx - 1);
                                Rect rcFrm = new Rect(frm_pos, 0, frm_pos + frmWidth, frmHeight);
                                Rect rcDst = mount.getBounds();
                                if (this.gameView.world.getShadowMode() == 1) {
                                    drawShadowed(canvas, bmpRole, rcFrm, rcDst);
                                } else {
                                    canvas.drawBitmap(bmpRole, rcFrm, rcDst, null);
                                }
                            } else {
                                Bitmap bmpWalk;
                                int frmHeight;
                                int frmWidth;
                                if (!mount.isRiding()) {
                                    bmpWalk = this.gameView.roleWalkBitmap;
                                    frmWidth = 60;
                                    frmHeight = 80;
                                } else {
                                    bmpWalk = this.gameView.rideRunBitmap;
                                    frmWidth = 107;
                                    frmHeight = 97;
                                }

                                int frm_pos = frmWidth * (frmIdx - 1);
                                Rect rcFrm = new Rect(frm_pos, 0, frm_pos + frmWidth, frmHeight);
                                Rect rcDst = mount.getBounds();
                                if (this.gameView.world.getShadowMode() == 1) {
                                    drawShadowed(canvas, bmpWalk, rcFrm, rcDst);
                                } else {
                                    canvas.drawBitmap(bmpWalk, rcFrm, rcDst, null);
                                }
                            }
                            // Flashes are drawn over the player.
                            drawFlashes(canvas);
                        }

                        // Items, traps and enemies are drawn after the player, so they cover it
                        // where they overlap.
                        drawItems(canvas);
                        drawTraps(canvas);
                        drawEnemies(canvas);

                        // Type 8 uses a single 100x65 frame from its own bitmap. Any other
                        // non-zero type selects a 30x30 cell by type from the bonus icon strip;
                        // type 3 gives source x 60 to 90.
                        Bonus bonus = this.gameView.world.getBonus();
                        if (bonus.type != 0) {
                            int iconIndex = bonus.type;
                            int iconW, iconH, frmIndex;
                            Bitmap bmpIcon;
                            if (iconIndex == 8) {
                                iconW = 100;
                                iconH = 65;
                                frmIndex = 1;
                                bmpIcon = this.gameView.bigBonusBitmap;
                            } else {
                                iconW = 30;
                                iconH = 30;
                                frmIndex = iconIndex;
                                bmpIcon = this.gameView.bonusIconsBitmap;
                            }

                            int left = iconW * (frmIndex - 1);
                            Rect src = new Rect(left, 0, left + iconW, iconH);
                            Rect dst = new Rect(bonus.getLeft(), bonus.getTop(), bonus.getRight(),
                                    bonus.getBottom());
                            canvas.drawBitmap(bmpIcon, src, dst, null);
                        }
                        // Weapon and projectiles are drawn above the bonus, and the banner comes
                        // after them.
                        drawWeapon(canvas);
                        Banner banner = this.gameView.world.getBanner();
                        if (banner.isVisible()) {
                            // The banner uses 569x200 frames, 1-based, scaled into the banner
                            // bounds.
                            int left = 569 * (banner.getFrame() - 1);
                            Rect src = new Rect(left, 0, left + 569, 200);
                            Rect dst = banner.getBounds();
                            canvas.drawBitmap(this.gameView.bannerBitmap, src, dst, null);
                        }
                        // The button 3 bitmap is drawn unscaled at its HUD position.
                        canvas.drawBitmap(this.gameView.pauseButtonBitmap, hud.getButtonLeft(3),
                                hud.getButtonTop(3), null);
                        // Buttons 1 and 2 each take a 60x60 frame chosen by their HUD frame
                        // number. The src and dst rects are reused for the second button.
                        int left = 60 * (hud.getButtonFrame(1) - 1);
                        Rect src = new Rect(left, 0, left + 60, 60);
                        Rect dst = new Rect(hud.getButtonLeft(1), hud.getButtonTop(1),
                                hud.getButtonRight(1), hud.getButtonBottom(1));
                        canvas.drawBitmap(this.gameView.jumpButtonBitmap, src, dst, null);
                        left = 60 * (hud.getButtonFrame(2) - 1);
                        src.set(left, 0, left + 60, 60);
                        dst.set(hud.getButtonLeft(2), hud.getButtonTop(2),
                                hud.getButtonRight(2), hud.getButtonBottom(2));
                        canvas.drawBitmap(this.gameView.attackButtonBitmap, src, dst, null);

                        // The button 6 cell (30x30) is drawn only while the world reports the
                        // skill as available.
                        if (this.gameView.world.isSkillAvailable()) {
                            left = 30 * (hud.getButtonFrame(6) - 1);
                            src.set(left, 0, left + 30, 30);
                            dst.set(hud.getButtonLeft(6), hud.getButtonTop(6),
                                    hud.getButtonRight(6), hud.getButtonBottom(6));
                            canvas.drawBitmap(this.gameView.skillButtonBitmap, src, dst, null);
                        }
                        // The score panel goes down first at the HUD score position, and drawScore
                        // then paints the digits on top of it, relative to the same x and y.
                        int x = hud.getScoreX();
                        int y = hud.getScoreY();
                        canvas.drawBitmap(this.gameView.scorePanelBitmap, x, y, null);
                        drawScore(canvas, this.gameView.world.getScore());
                        drawLives(canvas);
                        //绘制帮助对话框
                        if (hud != null && hud.isHelpVisible()) {
                            // The help bubble is placed 9 px left of and 4 px above button 3.
                            int helpX = hud.getButtonLeft(3) - 9;
                            int helpY = hud.getButtonTop(3) - 4;
                            canvas.drawBitmap(this.gameView.helpBubbleBitmap, helpX, helpY, null);
                        }
                        //设置体力条位置  XY
                        x = hud.getStaminaBarPos().x;
                        y = hud.getStaminaBarPos().y;
                        Rect staminaRect = new Rect();
                        // The stamina frame bitmap is scaled whole into a 150x24 box at the HUD's
                        // stamina position.
                        staminaRect.set(x, y, x + 150, y + 24);
                        canvas.drawBitmap(this.gameView.staminaFrameBitmap, null, staminaRect, null);

                        // The fill width is 100 px times stamina over MAX_STAMINA, computed as a
                        // float and truncated. Half of MAX_STAMINA gives a 50x6 fill starting 36
                        // px right of and 12 px below the frame.
                        float ratio = this.gameView.world.stamina * 1f / World.MAX_STAMINA;
                        int fillWidth = (int) (100 * ratio);
                        staminaRect.set(x + 36, y + 12, x + 36 + fillWidth, y + 18);
                        canvas.drawBitmap(this.gameView.staminaFillBitmap, null, staminaRect, null);

                        // While riding, a 40x6 time bar sits at the mount's top-left, shifted 5 px
                        // left. Its background comes from source x 0 to 40. The fill comes from
                        // source x 40 to 80, is 4 px tall and 1 px lower, and spans
                        // 40*(1-progress) px. Progress 0.25 gives a fill from +1 to +30.
                        if (mount.isRiding()) {
                            if (this.gameView.rideTimeBarBitmap == null) {
                                this.gameView.rideTimeBarBitmap = this.gameView.loadBitmap(R.drawable.ride_time_bar);
                            }
                            Rect rc1 = new Rect();
                            Rect rc2 = new Rect();
                            int mount_posx = mount.getLeft() - 5;
                            int mount_posy = mount.getTop();
                            rc1.set(0, 0, 40, 6);
                            rc2.set(mount_posx, mount_posy, mount_posx + 40, mount_posy + 6);
                            canvas.drawBitmap(this.gameView.rideTimeBarBitmap, rc1, rc2, null);
                            fillWidth = (int) (40 * (1 - this.gameView.world.getRideProgress()));
                            mount_posy += 1;
                            rc1.set(40, 0, 80, 6);
                            rc2.set(mount_posx + 1, mount_posy, mount_posx + fillWidth, mount_posy + 4);
                            canvas.drawBitmap(this.gameView.rideTimeBarBitmap, rc1, rc2, null);
                        }
                        // The item counter uses the first 37x40 cell of the item strip, scaled to
                        // 30x35 at a fixed spot, followed by "x" at x 346 and the count at x 359.
                        Rect itemSrc = new Rect();
                        Rect itemDst = new Rect();
                        itemSrc.set(0, 0, 37, 40);
                        itemDst.set(315, -2, 345, 33);
                        canvas.drawBitmap(this.gameView.itemBitmap, itemSrc, itemDst, null);
                        // Saves the paint's typeface so it can be restored after the number is
                        // drawn in numberTypeface. The white colour and size 20 are left set on
                        // the paint.
                        Typeface tf = this.gameView.hudTextPaint.getTypeface();
                        String strNum = "x";
                        this.gameView.hudTextPaint.setTextSize(18);
                        this.gameView.hudTextPaint.setColor(Color.WHITE);
                        canvas.drawText(strNum, 346, 29, this.gameView.hudTextPaint);
                        strNum = Integer.toString(this.gameView.world
                                .getItemCount());
                        this.gameView.hudTextPaint.setTypeface(this.gameView.numberTypeface);
                        this.gameView.hudTextPaint.setTextSize(20);
                        canvas.drawText(strNum, 359, 29, this.gameView.hudTextPaint);
                        this.gameView.hudTextPaint.setTypeface(tf);
                        // A distance flash count of 0 only resets the size to 16 and draws
                        // nothing. Counts 1 to 3 add that much to the current size on every frame,
                        // so the text keeps growing while the flash lasts: count 2 for three
                        // frames takes 16 to 22. Higher counts keep the size unchanged.
                        int flash_count = hud.getDistanceFlash();
                        if (flash_count == 0) {
                            this.gameView.distanceTextPaint.setTextSize(16);
                        } else {
                            float curSize = this.gameView.distanceTextPaint.getTextSize();
                            strNum = Integer.toString(this.gameView.world.getScore());
                            strNum += "m";

                            switch (flash_count) {
                                case 1:
                                    curSize += 1;
                                    break;
                                case 2:
                                    curSize += 2;
                                    break;
                                case 3:
                                    curSize += 3;
                                    break;
                            }
                            this.gameView.distanceTextPaint.setTextSize(curSize);
                            float spacing = this.gameView.distanceTextPaint.getFontMetrics().descent;
                            // The baseline is 32 px plus three times the rounded-up descent, so
                            // larger text moves down. The x is 5 px left of the screen's right
                            // edge.
                            int text_posy = 2 + (int) (3 * Math.ceil(spacing)) + 30;
                            canvas.drawText(strNum, this.gameView.screen.width - 5, text_posy, this.gameView.distanceTextPaint);
                        }

                        // The bonus icon is drawn with the HUD's alpha through the paint. It uses
                        // 30x30 cell frame-1, placed at the HUD icon position.
                        if (hud.isBonusIconVisible()) {
                            int transparency = hud.getBonusIconAlpha();
                            Paint paint = new Paint();
                            paint.setColor(Color.BLACK);
                            paint.setAlpha(transparency);
                            int frmIdx = hud.getBonusIconFrame();
                            src = new Rect(30 * (frmIdx - 1), 0,
                                    30 * frmIdx, 30);
                            int icon_posx = hud.getBonusIconPos().x;
                            int icon_posy = hud.getBonusIconPos().y;
                            dst = new Rect(icon_posx, icon_posy,
                                    icon_posx + 30, icon_posy + 30);
                            canvas.drawBitmap(this.gameView.bonusIconsBitmap, src, dst, paint);
                        }

                        Weapon weapon = this.gameView.world.getWeapon();

                        // For weapon type 1, the ammo display shows the first small-projectile
                        // cell scaled to the HUD ammo icon size, then "x" at +29 and the ammo
                        // count at +42, both on a baseline at +19.
                        if (weapon.getType() == 1) {
                            src.set(0, 0, 21, 21);
                            int ammo_posx = hud.getAmmoPos().x;
                            int ammo_posy = hud.getAmmoPos().y;
                            dst.set(ammo_posx, ammo_posy, ammo_posx + Hud.ammoIconWidth,
                                    ammo_posy + Hud.ammoIconHeight);
                            canvas.drawBitmap(this.gameView.smallProjectileBitmap, src, dst, null);
                            Typeface tf2 = this.gameView.hudTextPaint
                                    .getTypeface();
                            this.gameView.hudTextPaint.setTextSize(18);
                            this.gameView.hudTextPaint.setColor(Color.WHITE);
                            canvas.drawText("x", ammo_posx + 29, ammo_posy + 19,
                                    this.gameView.hudTextPaint);
                            String strNum2 = Integer.toString(weapon.ammo);
                            this.gameView.hudTextPaint.setTypeface(this.gameView.numberTypeface);
                            this.gameView.hudTextPaint.setTextSize(20);
                            canvas.drawText(strNum2, ammo_posx + 42, ammo_posy + 19,
                                    this.gameView.hudTextPaint);
                            // Restores the typeface so later text on hudTextPaint starts from the
                            // previous face.
                            this.gameView.hudTextPaint.setTypeface(tf2);
                        }

                        // The effect is drawn only when visible and its frame is non-zero, as a
                        // 130x130 cell frame-1 scaled into the HUD effect rectangle.
                        int frmIdx = hud.getEffectFrame();
                        if (hud.isEffectVisible()) {
                            if (frmIdx != 0) {
                                frmIdx = frmIdx - 1;
                                int rcfrm_posx = 130 * frmIdx;
                                Rect rcsrc2 = new Rect(rcfrm_posx, 0, rcfrm_posx + 130, 130);
                                int rcDstleft = hud.getEffectLeft();
                                int rcDsttop = hud.getEffectTop();
                                int rcDstright = hud.getEffectRight();
                                int rcDstbottom = hud.getEffectBottom();
                                Rect rcdst = new Rect(rcDstleft, rcDsttop, rcDstright, rcDstbottom);
                                canvas.drawBitmap(this.gameView.effectBitmap, rcsrc2, rcdst, null);
                            }
                        }

                        // The particle is drawn for every shape except 5. Its 80x80 frame is
                        // centred on the mount bounds, then moved 15 px left and 15 px down.
                        // Bounds 100,200 to 172,281 give x 100-15+(72-80)/2 = 81 and y
                        // 200+15+(81-80)/2 = 215, using integer division.
                        int particleFrame = hud.getParticleFrame();
                        if (particleFrame != 0 && mount.getShape() != 5) {
                            particleFrame = particleFrame - 1;
                            int frm_width = 80;
                            int frm_posx = frm_width * particleFrame;
                            Rect rcSrc2 = new Rect(frm_posx, 0, frm_posx + frm_width, 80);
                            Rect mountPos2 = mount.getBounds();
                            int prtc_posx = mountPos2.left - 15 + (mountPos2.width() - frm_width) / 2;
                            int prtc_posy = mountPos2.top + 15 + (mountPos2.height() - 80) / 2;
                            Rect rcDst2 = new Rect(prtc_posx, prtc_posy, prtc_posx + frm_width,
                                    prtc_posy + 80);
                            canvas.drawBitmap(this.gameView.particleBitmap, rcSrc2, rcDst2, null);
                        }
                        // The overlay uses 180x120 frames, 1-based, stretched to cover the whole
                        // screen.
                        int overlayFrame = hud.getOverlayFrame();
                        if (overlayFrame != 0) {
                            overlayFrame = overlayFrame - 1;
                            int posx = 180 * overlayFrame;
                            Rect rcSrc3 = new Rect(posx, 0, posx + 180, 120);
                            int width = this.gameView.screen.width;
                            int height = this.gameView.screen.height;
                            Rect rcDst3 = new Rect(0, 0, width, height);
                            canvas.drawBitmap(this.gameView.overlayBitmap, rcSrc3, rcDst3, null);
                        }
                        // While failing, the darkened area grows with the fail slide, clamped to
                        // the screen width. The fail figure and game-over image are centred at
                        // fallPos - width/2, so they reach the screen centre when the slide covers
                        // the screen. With width 800 and fallPos 800, both are centred on x 400.
                        if (hud.isFailing()) {
                            float fallPos = hud.getFailSlide();
                            if (fallPos > this.gameView.screen.width) {
                                fallPos = this.gameView.screen.width;
                            }
                            drawDarkOverlay(canvas, (int) fallPos);
                            // These three bitmaps are loaded on the first failing frame and reused
                            // afterwards.
                            if (this.gameView.gameOverBitmap == null)
                                this.gameView.gameOverBitmap = this.gameView
                                        .loadBitmap(R.drawable.gameover_small);
                            if (this.gameView.tapBitmap == null)
                                this.gameView.tapBitmap = this.gameView
                                        .loadBitmap(R.drawable.tap);
                            if (this.gameView.roleFailBitmap == null)
                                this.gameView.roleFailBitmap = this.gameView
                                        .loadBitmap(R.drawable.role_fail);

                            float dst_posleft = fallPos - this.gameView.screen.width / 2 - this.gameView.roleFailBitmap
                                    .getWidth() / 2;
                            canvas.drawBitmap(this.gameView.roleFailBitmap, (int) dst_posleft, 140, null);

                            dst_posleft = fallPos - this.gameView.screen.width / 2 - this.gameView.gameOverBitmap.getWidth() / 2;
                            canvas.drawBitmap(this.gameView.gameOverBitmap, (int) dst_posleft, 220, null);

                            // arrowCounter counts 1 through 15 and then wraps to 0. The tap image
                            // is drawn when the counter is 13 or less, so it is hidden on 2 of
                            // every 16 frames, which makes it blink.
                            if (hud.isTapHintVisible()) {
                                if (arrowCounter >= 15) {
                                    arrowCounter = 0;
                                } else {
                                    arrowCounter++;
                                }
                                if (arrowCounter <= 13) {
                                    // The size and alignment set here are put back before leaving,
                                    // so later distance text keeps its own settings.
                                    float old_size = this.gameView.distanceTextPaint.getTextSize();
                                    Align old_align = this.gameView.distanceTextPaint.getTextAlign();
                                    this.gameView.distanceTextPaint.setTextSize(20);
                                    this.gameView.distanceTextPaint.setTextAlign(Align.LEFT);
                                    float spacing = this.gameView.distanceTextPaint.getFontMetrics().descent;
                                    int arrow_posx = hud.getButtonLeft(7);
                                    int arrow_posy = hud.getButtonTop(7);
                                    canvas.drawBitmap(this.gameView.tapBitmap, arrow_posx, arrow_posy, null);
                                    this.gameView.distanceTextPaint.setTextAlign(old_align);
                                    this.gameView.distanceTextPaint.setTextSize(old_size);
                                }

                            }
                        }
                        // In status 2, the whole screen is darkened and the pause_tips image is
                        // shown. It is loaded once and kept in GameView.
                        if (this.getGameStatus() == 2) {
                            if (this.getGameStatus() != 2) {
                                if (this.gameView.pauseTipsBitmap != null) {
                                    if (!this.gameView.pauseTipsBitmap.isRecycled()) {
                                        GameView.recycleBitmap(this.gameView.pauseTipsBitmap);
                                        this.gameView.pauseTipsBitmap = null;
                                    }
                                }
                            } else {
                                if (this.gameView.pauseTipsBitmap == null) {
                                    this.gameView.pauseTipsBitmap = this.gameView.loadBitmap(R.drawable.pause_tips);
                                }
                                this.drawDarkOverlay(canvas, this.gameView.screen.width);
                                int tipsWidth = 400;
                                // The 400 px tips image is centred horizontally 5 px from the top.
                                // With an 800 px screen it starts at x 200, and the text column
                                // starts 205 px further right, at 405.
                                int pos_left = (gameView.screen.width - tipsWidth) / 2;
                                int pos_top = 5;
                                canvas.drawBitmap(this.gameView.pauseTipsBitmap, pos_left, pos_top,
                                        null);
                                Typeface tmptf = this.gameView.hudTextPaint.getTypeface();
                                String pause_strnum = Integer.toString(this.gameView.world
                                        .getScore());
                                // The score plus "M" is drawn at baseline 95, and the item count
                                // 33 px lower at 128, both in yellow size 24 with pauseTypeface.
                                // The original typeface is restored afterwards.
                                pause_strnum += "M";
                                this.gameView.hudTextPaint.setTypeface(this.gameView.pauseTypeface);
                                this.gameView.hudTextPaint.setColor(Color.YELLOW);
                                this.gameView.hudTextPaint.setTextSize(24);
                                int pauseTxtWidth = 120;
                                int pauseTxtHeight = 33;
                                int pauseTxtTop = pos_top + 90;
                                int textLeft = pos_left + pauseTxtWidth + 85;
                                canvas.drawText(pause_strnum, textLeft, pauseTxtTop, this.gameView.hudTextPaint);
                                pause_strnum = Integer.toString(this.gameView.world.getItemCount());
                                pauseTxtTop += pauseTxtHeight;
                                canvas.drawText(pause_strnum, textLeft, pauseTxtTop, this.gameView.hudTextPaint);
                                this.gameView.hudTextPaint.setTypeface(tmptf);
                            }
                        }
                        // Each save above is paired with one restore here, so both transforms are
                        // undone before the canvas is posted.
                        if (tiltIsChanged) {
                            canvas.restore();
                        }
                        if (xScaleIsChanged) {
                            canvas.restore();
                        }
                    }
                } catch (Exception ex) {
                    // An exception from updating or drawing only skips the rest of this frame. The
                    // finally block still posts whatever was drawn.
                    Log.d("", "Error at 'run' method", ex);
                } finally {
                    // The canvas is unlocked and posted only when the lock succeeded.
                    if (canvas != null) {
                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }

                // Sleeps for the rest of a 35 ms frame: 20 ms of work means a 15 ms sleep. Frames
                // that take longer run without sleeping, which caps the rate near 28 frames per
                // second.
                this.frameTime = System.currentTimeMillis() - this.frameTime;
                if (this.frameTime < 35) {
                    Thread.sleep(35 - this.frameTime);
                }
                // On status 3, the status is sent to the handler in a Bundle under "gameStatus",
                // and running is cleared, so this pass is the last.
                if (this.getGameStatus() == 3) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("gameStatus", this.gameView.world.status);
                    message.setData(bundle);
                    this.handler.sendMessage(message);
                    this.running = false;
                } else if ((this.gameView.world.status == 4) && !gameOverReported) {
                    gameOverReported = true;
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("gameStatus", this.gameView.world.status);
                    message.setData(bundle);
                    this.handler.sendMessage(message);
                }
            } catch (Exception ex) {
                // Catches failures outside the drawing block, such as an interrupted sleep or a
                // failed send. The loop then continues while running is true.
                Log.d("", "Error at 'run' method", ex);
            }
        }
    }
}
