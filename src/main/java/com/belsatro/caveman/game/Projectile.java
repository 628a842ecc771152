/*
 * Sprite for thrown stones, square and sized by kind; Weapon moves and removes it.
 */
package com.belsatro.caveman.game;

/**
 * 投掷物 种类 1 小石头 21x21, 2 大石头 60x60
 */
public class Projectile extends Sprite {

    Projectile(int kind, int left, int top) {
        super(kind, left, top, kind == 1 ? 21 : 60, kind == 1 ? 21 : 60);
    }
}
