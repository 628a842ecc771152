/*
 * Sky sprite at top 40 that moves left with 4 frames and wraps to the right edge once fully
 * off-screen.
 */
package com.belsatro.caveman.game;

/**
 * 天空中的道具 随背景漂移
 */
public class Gear extends Sprite {

    Gear(int left) {
        super(1, left, 40, 55, 55);
    }

    void drift(int dx, int screenWidth) {
        step(dx, 4);
        if (this.bounds.right < 0) {
            this.bounds.offsetTo(screenWidth, this.bounds.top);
        }
    }
}
