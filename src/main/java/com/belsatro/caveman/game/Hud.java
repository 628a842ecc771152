/*
 * Holds the on-screen controls and the short-lived visual state that the renderer reads. World
 * triggers events (press, flashDistance, showBonus, hit, fail) and calls update once per tick,
 * which counts every timer down. The getters then expose rects, frames and alphas derived from
 * those counters. Button rects are fixed at construction from the screen size. buttonAt maps a
 * touch to a button index, which World stores and later passes back to press.
 */
package com.belsatro.caveman.game;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * 界面 按钮 分数 体力条 特效
 */
public class Hud {

    public static final int livesRightMargin = 10;
    public static final int lifeIconWidth = 30;
    /** 物品计数下方 */
    public static final int livesTop = 36;
    public static final int digitWidth = 10;
    public static final int digitHeight = 14;
    public static final int ammoIconWidth = 21;
    public static final int ammoIconHeight = 21;
    private static final int PRESS_TIME = 5;
    private static final int EFFECT_TIME = 12;
    private static final int OVERLAY_TIME = 9;

    private final int screenWidth;
    /** 按钮 1 跳 2 攻击 3 暂停 6 技能 7 点击提示箭头 */
    private final Rect[] buttons = new Rect[8];
    /**
     * Per-button countdown set by press, indexed like buttons, so button numbers must stay below
     * 8.
     */
    private final int[] pressTicks = new int[8];
    private final Point staminaBarPos = new Point(5, 42);
    private final Point ammoPos = new Point(8, 68);
    private final Point bonusIconPos;
    private final Rect effect = new Rect();
    /**
     * Starts true and is only ever cleared, by the first press.
     */
    private boolean helpVisible = true;
    private int distanceFlash;
    private int bonusIconFrame;
    private int bonusIconAlpha;
    private int effectTicks;
    private int particleFrame;
    private int overlayTicks;
    private float tiltAngle;
    private float stretch;
    private boolean failing;
    private float failSlide;

    Hud(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.buttons[1] = new Rect(10, screenHeight - 70, 70, screenHeight - 10);
        this.buttons[2] = new Rect(screenWidth - 70, screenHeight - 70, screenWidth - 10, screenHeight - 10);
        this.buttons[3] = new Rect(screenWidth / 2 - 20, 5, screenWidth / 2 + 20, 45);
        this.buttons[6] = new Rect(screenWidth - 55, screenHeight - 110, screenWidth - 25, screenHeight - 80);
        // The tap-hint arrow sits at a fixed y of 282..318, whatever the screen height.
        this.buttons[7] = new Rect(screenWidth / 2 - 30, 282, screenWidth / 2 + 30, 318);
        this.bonusIconPos = new Point(screenWidth / 2 - 15, 50);
    }

    /** 点中的按钮 没有为 0 */
    int buttonAt(int x, int y) {
        // Checks indices 1..6 only, so the tap-hint rect 7 never counts as a hit. Null slots 4 and
        // 5 are skipped, and where rects overlap the lowest index wins.
        for (int i = 1; i <= 6; i++) {
            if (this.buttons[i] != null && this.buttons[i].contains(x, y)) {
                return i;
            }
        }
        return 0;
    }

    void press(int button) {
        // Keeps the pressed frame up for about five updates, counted down in update.
        this.pressTicks[button] = PRESS_TIME;
        this.helpVisible = false;
    }

    void flashDistance() {
        this.distanceFlash = 30;
    }

    void showBonus(int type) {
        this.bonusIconFrame = type;
        this.bonusIconAlpha = 255;
        this.effectTicks = EFFECT_TIME;
    }

    void hit() {
        this.tiltAngle = 6;
        this.overlayTicks = OVERLAY_TIME;
    }

    void fail() {
        this.failing = true;
    }

    void update(Rect caveman, boolean running, boolean dashing) {
        for (int i = 0; i < this.pressTicks.length; i++) {
            if (this.pressTicks[i] > 0) {
                this.pressTicks[i]--;
            }
        }
        if (this.distanceFlash > 0) {
            this.distanceFlash--;
        }
        // Fades by 8 per update, so an icon shown at 255 is gone after 32 updates.
        this.bonusIconAlpha = Math.max(0, this.bonusIconAlpha - 8);
        if (this.effectTicks > 0) {
            this.effectTicks--;
            // Recomputed every tick while active, so the 130x130 effect box follows the caveman's
            // centre.
            this.effect.set(caveman.centerX() - 65, caveman.centerY() - 65, caveman.centerX() + 65, caveman.centerY() + 65);
        }
        // Cycles 1..4 while World reports the mount on the road, and drops to 0 in the air or
        // after failure.
        this.particleFrame = running ? this.particleFrame % 4 + 1 : 0;
        if (this.overlayTicks > 0) {
            this.overlayTicks--;
        }
        // Damped swing: 6 goes to -4.2, 2.94, -2.06, 1.44, -1.01, 0.71, then snaps to 0 once its
        // size is under 1.
        this.tiltAngle = Math.abs(this.tiltAngle) < 1 ? 0 : -this.tiltAngle * 0.7f;
        this.stretch = dashing ? 0.2f : 0;
        if (this.failing) {
            // Grows by 24 per update without limit after fail; isTapHintVisible compares it with
            // the screen width.
            this.failSlide += 24;
        }
    }

    /**
     * The getButton* accessors need an index whose rect exists: 1, 2, 3, 6 or 7.
     */
    public int getButtonLeft(int button) {
        return this.buttons[button].left;
    }

    public int getButtonTop(int button) {
        return this.buttons[button].top;
    }

    public int getButtonRight(int button) {
        return this.buttons[button].right;
    }

    public int getButtonBottom(int button) {
        return this.buttons[button].bottom;
    }

    public int getButtonFrame(int button) {
        // 2 is the pressed frame while the countdown runs.
        return this.pressTicks[button] > 0 ? 2 : 1;
    }

    public int getScoreX() {
        return 5;
    }

    public int getScoreY() {
        return 5;
    }

    public Point getStaminaBarPos() {
        return this.staminaBarPos;
    }

    public Point getAmmoPos() {
        return this.ammoPos;
    }

    public Point getBonusIconPos() {
        return this.bonusIconPos;
    }

    public boolean isHelpVisible() {
        return this.helpVisible;
    }

    public int getDistanceFlash() {
        return this.distanceFlash;
    }

    public boolean isBonusIconVisible() {
        return this.bonusIconAlpha > 0;
    }

    public int getBonusIconAlpha() {
        return this.bonusIconAlpha;
    }

    public int getBonusIconFrame() {
        return this.bonusIconFrame;
    }

    public boolean isEffectVisible() {
        return this.effectTicks > 0;
    }

    /** 特效帧 1..4 */
    public int getEffectFrame() {
        // effectTicks runs from 12 down to 1 while visible. At 11 this gives 1 + 1 * 4 / 13 = 1,
        // and at 1 it gives 1 + 11 * 4 / 13 = 4.
        return 1 + (EFFECT_TIME - this.effectTicks) * 4 / (EFFECT_TIME + 1);
    }

    public int getEffectLeft() {
        return this.effect.left;
    }

    public int getEffectTop() {
        return this.effect.top;
    }

    public int getEffectRight() {
        return this.effect.right;
    }

    public int getEffectBottom() {
        return this.effect.bottom;
    }

    public int getParticleFrame() {
        return this.particleFrame;
    }

    /** 受伤红色遮罩帧 1..3 */
    public int getOverlayFrame() {
        // Ticks 9..7 give 1, 6..4 give 2 and 3..1 give 3; 0 means no overlay.
        return this.overlayTicks == 0 ? 0 : 1 + (OVERLAY_TIME - this.overlayTicks) / 3;
    }

    public float getTiltAngle() {
        return this.tiltAngle;
    }

    public boolean isTilted() {
        return this.tiltAngle != 0;
    }

    public float getStretch() {
        return this.stretch;
    }

    public boolean isStretched() {
        return this.stretch != 0;
    }

    public boolean isFailing() {
        return this.failing;
    }

    public float getFailSlide() {
        return this.failSlide;
    }

    public boolean isTapHintVisible() {
        // On a 480-wide screen the hint appears 20 updates after fail; World.touch ends a failed
        // game only once this is true.
        return this.failing && this.failSlide >= this.screenWidth;
    }
}
