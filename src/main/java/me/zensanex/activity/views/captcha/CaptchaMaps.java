package me.zensanex.activity.views.captcha;

/**
 * The captcha puzzles: 4x4 grids of EMPTY (E) and FILLED (F, a crown) cells, indexed like
 * CaptchaView's grid (first index x, second y). Every map holds at least one crown, so no puzzle
 * is solved before a crown is touched.
 */
public class CaptchaMaps {

    private static final int E = FieldType.EMPTY.getValue();
    private static final int F = FieldType.FILLED.getValue();

    private static final int[][][] MAPS = {
            {{F, E, E, E}, {E, E, F, E}, {E, F, E, E}, {E, E, E, F}},
            {{E, F, E, E}, {E, E, E, F}, {F, E, E, E}, {E, E, F, E}},
            {{E, E, F, E}, {F, E, E, E}, {E, E, E, F}, {E, F, E, E}},
            {{F, E, E, F}, {E, E, E, E}, {E, E, E, E}, {F, E, E, F}},
            {{E, E, E, E}, {E, F, F, E}, {E, F, F, E}, {E, E, E, E}},
            {{E, F, E, E}, {E, E, E, E}, {E, E, F, F}, {F, E, E, E}},
            {{E, E, E, F}, {E, F, E, E}, {E, E, E, E}, {F, E, F, E}},
            {{F, E, F, E}, {E, E, E, E}, {E, F, E, E}, {E, E, E, F}},
            {{E, E, E, E}, {F, E, E, F}, {E, E, F, E}, {E, F, E, E}},
            {{E, F, E, F}, {E, E, E, E}, {F, E, E, E}, {E, E, F, E}},
            {{E, E, F, E}, {E, E, E, F}, {F, F, E, E}, {E, E, E, E}}
    };

    /**
     * A fresh copy of map index (0 to 10); CaptchaView marks touches in the returned grid, so a
     * reload starts clean.
     */
    public static int[][] getMap(int index) {
        int[][] source = MAPS[index];
        int[][] map = new int[source.length][];
        for (int i = 0; i < source.length; i++) {
            map[i] = source[i].clone();
        }
        return map;
    }
}
