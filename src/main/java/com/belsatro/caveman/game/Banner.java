/*
 * Centred 284x100 start banner: World calls update every tick; frame 1 for ticks 0..29, frame 2
 * for 30..59, hidden from 60 on.
 */
package com.belsatro.caveman.game;

/**
 * 开始横幅 1 准备 2 开始 然后隐藏
 */
public class Banner extends Sprite {

    private static final int FRAME_TIME = 30;
    private int ticks;

    Banner(int screenWidth, int screenHeight) {
        super(1, (screenWidth - 284) / 2, (screenHeight - 100) / 2, 284, 100);
    }

    void update() {
        this.ticks++;
        this.frame = this.ticks < FRAME_TIME ? 1 : 2;
    }

    public boolean isVisible() {
        return this.ticks < 2 * FRAME_TIME;
    }
}
