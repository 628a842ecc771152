/*
 * Player attack state. attack either starts an 8-tick club swing or fires a small stone while ammo
 * lasts, and throwBoulder adds a boulder. update is called by World after the mount moves. It
 * advances the swing and both projectile lists, removing struck traps and enemies directly from
 * World's lists.
 */
package com.belsatro.caveman.game;

import android.graphics.Rect;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 武器 类型 0 木棒 1 石头
 */
public class Weapon {

    private static final int SWING_TIME = 8;
    /**
     * Stones left; addStones switches type to 1, and attack switches it back to 0 when this
     * reaches 0.
     */
    public int ammo;
    private int type;
    private int state;
    private int shape;
    private int swingTicks;
    private final Rect swing = new Rect();
    private final LinkedList<Projectile> smallProjectiles = new LinkedList<Projectile>();
    private final LinkedList<Projectile> largeProjectiles = new LinkedList<Projectile>();

    void addStones(int count) {
        this.type = 1;
        this.ammo += count;
    }

    /** 木棒挥动 或 扔出一块石头 */
    void attack(Rect caveman) {
        if (this.type == 1) {
            this.smallProjectiles.add(new Projectile(1, caveman.right, caveman.centerY() - 10));
            // After the last stone the club returns, so the next attack swings.
            if (--this.ammo == 0) {
                this.type = 0;
            }
        } else {
            this.state = 1;
            // Attacking mid-swing restarts the swing from tick 0.
            this.swingTicks = 0;
        }
    }

    /** 技能 大石头 */
    void throwBoulder(Rect caveman) {
        this.largeProjectiles.add(new Projectile(2, caveman.right, caveman.bottom - 60));
    }

    void update(Rect caveman, int screenWidth, LinkedList<Trap> traps, LinkedList<Enemy> enemies) {
        if (this.state == 1) {
            // swingTicks 0..7 give shapes 1, 1, 2, 2, 3, 3, 4, 4.
            this.shape = 1 + this.swingTicks * 4 / SWING_TIME;
            this.swing.set(caveman.right - 30, caveman.bottom - 90, caveman.right + 60, caveman.bottom);
            // On every swing tick the club removes all enemies in the 90x90 box ahead of the
            // caveman, but never traps.
            removeTouched(this.swing, enemies, true);
            if (++this.swingTicks == SWING_TIME) {
                this.state = 0;
            }
        }
        Iterator<Projectile> smallIterator = this.smallProjectiles.iterator();
        while (smallIterator.hasNext()) {
            Projectile stone = smallIterator.next();
            // The negative dx moves the stone 14 px right per tick.
            stone.step(-14, 4);
            // A small stone is spent on the first enemy it touches and passes through traps.
            if (stone.getLeft() > screenWidth || removeTouched(stone.getBounds(), enemies, false)) {
                smallIterator.remove();
            }
        }
        Iterator<Projectile> largeIterator = this.largeProjectiles.iterator();
        while (largeIterator.hasNext()) {
            Projectile boulder = largeIterator.next();
            boulder.step(-10, 4);
            // Boulders pierce: they clear every trap and enemy they touch and leave only past the
            // right edge.
            removeTouched(boulder.getBounds(), traps, true);
            removeTouched(boulder.getBounds(), enemies, true);
            if (boulder.getLeft() > screenWidth) {
                largeIterator.remove();
            }
        }
    }

    /** 移除碰到 area 的目标  all 为 false 时只移除第一个 */
    private static boolean removeTouched(Rect area, LinkedList<? extends Sprite> targets, boolean all) {
        boolean touched = false;
        Iterator<? extends Sprite> iterator = targets.iterator();
        while (iterator.hasNext()) {
            if (Rect.intersects(area, iterator.next().getBounds())) {
                iterator.remove();
                if (!all) {
                    return true;
                }
                touched = true;
            }
        }
        return touched;
    }

    public int getType() {
        return this.type;
    }

    public int getState() {
        return this.state;
    }

    public int getShape() {
        return this.shape;
    }

    public int getX() {
        return this.swing.left;
    }

    public int getY() {
        return this.swing.top;
    }

    public LinkedList<Projectile> getSmallProjectiles() {
        return this.smallProjectiles;
    }

    public LinkedList<Projectile> getLargeProjectiles() {
        return this.largeProjectiles;
    }
}
