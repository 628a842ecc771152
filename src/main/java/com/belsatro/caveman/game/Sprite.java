/*
 * Base for moving game objects: a bounds rect, a kind and a 1-based animation frame, shared by
 * World, Weapon and the renderer through the getters.
 */
package com.belsatro.caveman.game;

import android.graphics.Rect;

/**
 * 精灵 位置 种类 动画帧
 */
public class Sprite {

    /**
     * getBounds returns this rect itself, so callers see, and can change, the live position.
     */
    protected final Rect bounds = new Rect();
    protected int kind;
    protected int frame = 1;

    Sprite(int kind, int left, int top, int width, int height) {
        this.kind = kind;
        this.bounds.set(left, top, left + width, top + height);
    }

    public Rect getBounds() {
        return this.bounds;
    }

    public int getLeft() {
        return this.bounds.left;
    }

    public int getTop() {
        return this.bounds.top;
    }

    public int getRight() {
        return this.bounds.right;
    }

    public int getBottom() {
        return this.bounds.bottom;
    }

    public int getKind() {
        return this.kind;
    }

    public int getFrame() {
        return this.frame;
    }

    /** 向左移动并推进动画帧 1..frames */
    void step(int dx, int frames) {
        // A positive dx moves left and a negative one, as Weapon uses, moves right; frame % frames
        // + 1 keeps frame in 1..frames.
        this.bounds.offset(-dx, 0);
        this.frame = this.frame % frames + 1;
    }

    boolean touches(Sprite other) {
        return Rect.intersects(this.bounds, other.bounds);
    }
}
