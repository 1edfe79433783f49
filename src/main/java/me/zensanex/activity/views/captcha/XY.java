package me.zensanex.activity.views.captcha;

/**
 * A point in view pixels; CaptchaView keeps the bottom-right corner of each cell in one.
 */
public class XY {

    private final int x;
    private final int y;

    public XY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
