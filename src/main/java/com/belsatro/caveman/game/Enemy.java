/*
 * Enemy sprite resting on roadTop: kind 1 is 120x50, any other kind 104x90.
 */
package com.belsatro.caveman.game;

/**
 * 敌人 种类 1..2  比路面快 2 像素向左走
 */
public class Enemy extends Sprite {

    Enemy(int kind, int left, int roadTop) {
        super(kind, left, roadTop - (kind == 1 ? 50 : 90), kind == 1 ? 120 : 104, kind == 1 ? 50 : 90);
    }
}
