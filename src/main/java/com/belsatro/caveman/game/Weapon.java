package com.belsatro.caveman.game;

import android.graphics.Rect;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 武器 类型 0 木棒 1 石头
 */
public class Weapon {

    private static final int SWING_TIME = 8;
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
            if (--this.ammo == 0) {
                this.type = 0;
            }
        } else {
            this.state = 1;
            this.swingTicks = 0;
        }
    }

    /** 技能 大石头 */
    void throwBoulder(Rect caveman) {
        this.largeProjectiles.add(new Projectile(2, caveman.right, caveman.bottom - 60));
    }

    void update(Rect caveman, int screenWidth, LinkedList<Trap> traps, LinkedList<Enemy> enemies) {
        if (this.state == 1) {
            this.shape = 1 + this.swingTicks * 4 / SWING_TIME;
            this.swing.set(caveman.right - 30, caveman.bottom - 90, caveman.right + 60, caveman.bottom);
            Iterator<Enemy> enemyIterator = enemies.iterator();
            while (enemyIterator.hasNext()) {
                if (Rect.intersects(this.swing, enemyIterator.next().getBounds())) {
                    enemyIterator.remove();
                }
            }
            if (++this.swingTicks == SWING_TIME) {
                this.state = 0;
            }
        }
        Iterator<Projectile> smallIterator = this.smallProjectiles.iterator();
        while (smallIterator.hasNext()) {
            Projectile stone = smallIterator.next();
            stone.step(-14, 4);
            if (stone.getLeft() > screenWidth || removeFirstTouched(stone, enemies)) {
                smallIterator.remove();
            }
        }
        Iterator<Projectile> largeIterator = this.largeProjectiles.iterator();
        while (largeIterator.hasNext()) {
            Projectile boulder = largeIterator.next();
            boulder.step(-10, 4);
            while (removeFirstTouched(boulder, traps) || removeFirstTouched(boulder, enemies)) {
                // 大石头摧毁碰到的全部陷阱和敌人
            }
            if (boulder.getLeft() > screenWidth) {
                largeIterator.remove();
            }
        }
    }

    private static boolean removeFirstTouched(Projectile projectile, LinkedList<? extends Sprite> targets) {
        Iterator<? extends Sprite> iterator = targets.iterator();
        while (iterator.hasNext()) {
            if (projectile.touches(iterator.next())) {
                iterator.remove();
                return true;
            }
        }
        return false;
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
