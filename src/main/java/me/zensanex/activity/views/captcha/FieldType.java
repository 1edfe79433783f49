package me.zensanex.activity.views.captcha;

/**
 * State of one captcha cell as stored in a CaptchaMaps grid: EMPTY and FILLED (a crown) are the
 * starting states, CORRECT and WRONG are what a touch turns them into.
 */
public enum FieldType {
    EMPTY(0),
    FILLED(1),
    CORRECT(2),
    WRONG(3);

    private final int value;

    FieldType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
