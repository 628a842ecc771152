/*
 * Scroll offset into a repeating image, split into a front span starting at frontPos and a wrapped
 * back span that fills the rest of the screen width.
 */
package com.belsatro.caveman.game;

/**
 * 循环滚动的背景层
 */
public class ScrollLayer {

    private final int imageWidth;
    private final int imageHeight;
    private final int screenWidth;
    private int frontPos;

    ScrollLayer(int imageWidth, int imageHeight, int screenWidth) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.screenWidth = screenWidth;
    }

    void scroll(int dx) {
        // Modulo keeps frontPos in 0..imageWidth-1 for non-negative dx.
        this.frontPos = (this.frontPos + dx) % this.imageWidth;
    }

    public int getFrontPos() {
        return this.frontPos;
    }

    public int getFrontWidth() {
        return Math.min(this.imageWidth - this.frontPos, this.screenWidth);
    }

    public int getBackPos() {
        // Worked example: image 960, screen 480, frontPos 700 gives a front of 260 px from 700 and
        // a back of 220 px. getBackPos is then 220, where the visible span ends in the image.
        return (this.frontPos + this.screenWidth) % this.imageWidth;
    }

    public int getBackWidth() {
        return this.screenWidth - getFrontWidth();
    }

    public int getHeight() {
        return this.imageHeight;
    }
}
