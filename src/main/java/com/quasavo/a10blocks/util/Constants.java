/*
 * Groups shared keys and codes as nested classes: string keys for display offset and size,
 * activity message codes, observer keys and values for the title, level and single-play screens,
 * and the controller's notification categories.
 */
package com.quasavo.a10blocks.util;

public class Constants {
    public class Display {
        public static final String OFFSET_X = "display_offset_x";
        public static final String OFFSET_Y = "display_offset_y";
        public static final String WIDTH = "display_width";
        public static final String HEIGHT = "display_height";
    }

    public class Activity {
        public static final int FINISH = 0;

        // 広告処理系
        public static final int SHOW_INTERSTITIALAD = 1;
        /**
         * The ad codes 1 to 3 equal AdController's message codes of the same meaning.
         */
        public static final int SHOW_BANNER_AD = 2;
        public static final int HIDE_BANNER_AD = 3;
        public static final int SHOW_REWORD = 4;
    }

    public class A10BlocksGameTitle {
        public static final String OBSERVER_GAME_SELECT = "A10BlocksGameTitle";
        public static final int OBSERVER_GAME_SINGLE = 0;
        public static final int OBSERVER_GAME_RANK = 1;
        public static final int OBSERVER_GAME_END = 2;
    }

    public class A10BlocksGameLevel {
        public static final String OBSERVER_LEVEL = "A10BlocksGameLevel";
        /**
         * -1 lies outside the 0 to 2 range of the real levels.
         */
        public static final int LEVEL_NONE = -1;
        public static final int LEVEL_BEGINNER = 0;
        public static final int LEVEL_NORMAL = 1;
        public static final int LEVEL_HARD = 2;
    }

    public class A10BlocksGameSingle {
        public static final String OBSERVER_GAME_SELECT = "A10BlocksGameSingle";
        public static final int LEVEL_BEGINNER = 0;
        public static final int LEVEL_NORMAL = 1;
        public static final int LEVEL_HARD = 2;
    }

    public static class A10BlocksGameController {
        public static final String NOTIFY_FROM_SINGLE = "NOTIFY_FROM_SINGLE";
        public enum notifyCategory {
            eGameOver, ePause, eBackTitle,
        }
    }
}
