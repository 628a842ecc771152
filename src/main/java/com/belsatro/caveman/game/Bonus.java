/*
 * One reusable bonus sprite. place sets its type and size, 100x65 for type 8 and 30x30 otherwise,
 * with its bottom edge at bottom.
 */
package com.belsatro.caveman.game;

/**
 * 奖励 类型 1 生命 2 石头 3 巨人 4 冲刺 8 坐骑, 0 没有
 */
public class Bonus extends Sprite {

    public int type;

    Bonus() {
        super(0, 0, 0, 0, 0);
    }

    void place(int type, int left, int bottom) {
        this.type = type;
        int width = type == 8 ? 100 : 30;
        int height = type == 8 ? 65 : 30;
        this.bounds.set(left, bottom - height, left + width, bottom);
    }
}
