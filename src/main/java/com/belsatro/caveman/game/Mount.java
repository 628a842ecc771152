/*
 * Player sprite pinned at x 60 whose bottom follows feet, which is the road top except during a
 * jump. World calls update once per tick with the shape and the riding flag. update advances the
 * move frame, steps the jump and resizes bounds upward from feet for that shape.
 */
package com.belsatro.caveman.game;

/**
 * 主角 形态 1 跑 2 走 4 摔倒 5 巨人 6 冲刺
 */
public class Mount extends Sprite {

    private static final int LEFT = 60;
    private static final int JUMP_SPEED = 15;
    private final int roadTop;
    private int shape = 1;
    private boolean riding;
    private int feet;
    private int velocity;
    private int jumpTicks = -1;

    Mount(int roadTop) {
        super(1, LEFT, roadTop - 81, 72, 81);
        this.roadTop = roadTop;
        this.feet = roadTop;
    }

    /** 只能从路面起跳 */
    void jump() {
        if (this.jumpTicks < 0) {
            this.jumpTicks = 0;
            this.velocity = -JUMP_SPEED;
        }
    }

    boolean isOnRoad() {
        return this.jumpTicks < 0;
    }

    void update(int shape, boolean riding) {
        this.shape = shape;
        this.riding = riding;
        // Wraps to 1..4 for shapes 4 and 5 and to 1..8 otherwise. A frame above 4 carried into
        // those shapes still wraps into range: 7 % 4 + 1 = 4.
        this.frame = this.frame % (shape == 4 || shape == 5 ? 4 : 8) + 1;
        if (this.jumpTicks >= 0) {
            this.jumpTicks++;
            // Adds the velocity, then raises it by 1. The offsets run -15, -14, ..., reach a peak
            // 120 px above the road after 15 ticks and return to the road at tick 31, where
            // jumpTicks resets to -1.
            this.feet += this.velocity++;
            if (this.feet >= this.roadTop) {
                this.feet = this.roadTop;
                this.jumpTicks = -1;
            }
        }
        int width;
        int height;
        switch (shape) {
            case 2:
                width = 60;
                height = 80;
                break;
            case 4:
                width = riding ? 110 : 65;
                height = riding ? 100 : 50;
                break;
            case 5:
                width = 90;
                height = 240;
                break;
            default:
                width = riding ? 107 : 72;
                height = riding ? 97 : 81;
        }
        this.bounds.set(LEFT, this.feet - height, LEFT + width, this.feet);
    }

    public int getShape() {
        return this.shape;
    }

    public boolean isRiding() {
        return this.riding;
    }

    public int getMoveFrame() {
        return this.frame;
    }

    /** 跳跃动作帧 9..15  骑乘或在路面上为 0 */
    public int getActionFrame() {
        if (this.riding || this.jumpTicks < 0) {
            return 0;
        }
        // While airborne jumpTicks is 1..30: 1 * 7 / 31 = 0 gives 9, and 30 * 7 / 31 = 6 gives 15.
        return 9 + Math.min(6, this.jumpTicks * 7 / (2 * JUMP_SPEED + 1));
    }
}
