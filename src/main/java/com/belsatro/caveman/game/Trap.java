/*
 * Trap resting on roadTop, sized from the two tables by kind.
 */
package com.belsatro.caveman.game;

/**
 * 陷阱 种类 1..3
 */
public class Trap extends Sprite {

    private static final int[] WIDTHS = {115, 75, 104};
    private static final int[] HEIGHTS = {65, 80, 90};

    Trap(int kind, int left, int roadTop) {
        // kind must be 1..3, because it indexes the tables at kind - 1.
        super(kind, left, roadTop - HEIGHTS[kind - 1], WIDTHS[kind - 1], HEIGHTS[kind - 1]);
    }

    public int getFrameIndex() {
        return this.frame;
    }
}
