/*
 * One 120x60 road segment with a 50x60 decoration slot above it. scroll moves both rects left
 * together, and the type and decor frame are fixed at creation.
 */
package com.belsatro.caveman.game;

import android.graphics.Rect;

/**
 * 路面 类型 1..3  装饰帧 0..3 (0 没有装饰)
 */
public class RoadTile extends Sprite {

    private final Rect decor = new Rect();
    private final int decorFrame;

    RoadTile(int type, int decorFrame, int left, int top) {
        super(type, left, top, 120, 60);
        this.decorFrame = decorFrame;
        // The decor box stands on the tile's top edge, 35 px in from its left, centred on the 120
        // px tile.
        this.decor.set(left + 35, top - 60, left + 85, top);
    }

    void scroll(int dx) {
        this.bounds.offset(-dx, 0);
        this.decor.offset(-dx, 0);
    }

    public int getType() {
        return this.kind;
    }

    public int getDecorFrame() {
        return this.decorFrame;
    }

    public int getDecorLeft() {
        return this.decor.left;
    }

    public int getDecorTop() {
        return this.decor.top;
    }

    public int getDecorRight() {
        return this.decor.right;
    }

    public int getDecorBottom() {
        return this.decor.bottom;
    }
}
