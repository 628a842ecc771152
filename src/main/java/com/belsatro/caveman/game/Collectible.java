/*
 * Fixed-size 37x40 item sprite that World moves and tests for pickup.
 */
package com.belsatro.caveman.game;

/**
 * 可收集物品
 */
public class Collectible extends Sprite {

    Collectible(int left, int top) {
        super(1, left, top, 37, 40);
    }
}
