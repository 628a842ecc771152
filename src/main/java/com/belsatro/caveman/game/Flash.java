/*
 * Fading flash at a fixed point: each fade lowers alpha by 25, so from 255 it reaches 0 after 11
 * fades.
 */
package com.belsatro.caveman.game;

/**
 * 收集物品时的闪光 逐渐消失
 */
public class Flash {

    public final int x;
    public final int y;
    private int alpha = 255;

    Flash(int x, int y) {
        this.x = x;
        this.y = y;
    }

    void fade() {
        this.alpha = Math.max(0, this.alpha - 25);
    }

    public int getAlpha() {
        return this.alpha;
    }

    public boolean isHidden() {
        return this.alpha == 0;
    }
}
