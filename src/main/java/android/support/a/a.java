/*
 * Holds int constants in three nested classes. All are static final, so they are compile-time
 * constants that javac copies into any class that reads them, and a changed value reaches those
 * classes only when they are recompiled. Class a_2 names single values, class c pairs int arrays
 * with index constants into those arrays, and class b names a second set of values. An index
 * constant in c only means something together with the array of the same prefix: it gives the
 * position of the named entry. Every value in b repeats exactly in class j.a of another package.
 */
package android.support.a;

public final class a {

    /**
     * Values in a_2 reappear as array entries in c. alpha is the last element of
     * ColorStateListItem, the six fontProvider values make up FontFamily in the same order, and
     * font, fontStyle, fontVariationSettings, fontWeight and ttcIndex fill positions 5 to 9 of
     * FontFamilyFont.
     */
    public static final class a_2 {
        public static final int alpha = 2130903082;
        public static final int font = 2130903258;
        public static final int fontProviderAuthority = 2130903260;
        public static final int fontProviderCerts = 2130903261;
        public static final int fontProviderFetchStrategy = 2130903262;
        public static final int fontProviderFetchTimeout = 2130903263;
        public static final int fontProviderPackage = 2130903264;
        public static final int fontProviderQuery = 2130903265;
        public static final int fontStyle = 2130903266;
        public static final int fontVariationSettings = 2130903267;
        public static final int fontWeight = 2130903268;
        public static final int ttcIndex = 2130903563;
    }

    /**
     * Each index constant must match the position of its value in the array with the same prefix.
     * For example, FontFamilyFont_font is 5 and FontFamilyFont[5] equals a_2.font, so reordering
     * an array without updating its indexes reads the wrong entry.
     */
    public static final class c {
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        /**
         * ColorStateListItem and GradientColorItem share their first element, and both name it
         * index 0, through ColorStateListItem_android_color and GradientColorItem_android_color.
         */
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130903082};
        public static final int[] FontFamily = {2130903260, 2130903261, 2130903262, 2130903263, 2130903264, 2130903265};
        /**
         * Positions 0 to 4 hold the android_ entries and positions 5 to 9 hold the a_2 values.
         * This matches the FontFamilyFont_android_* indexes 0 to 4 and the FontFamilyFont_*
         * indexes 5 to 9.
         */
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903258, 2130903266, 2130903267, 2130903268, 2130903563};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};
    }

    /**
     * Every name here also appears in j.a with the same value. j.a adds entries such as ghost_view
     * and the transition_ names that b lacks.
     */
    public static final class b {
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int async = 2131230752;
        public static final int blocking = 2131230756;
        public static final int chronometer = 2131230776;
        public static final int forever = 2131230809;
        public static final int icon = 2131230818;
        public static final int icon_group = 2131230819;
        public static final int info = 2131230823;
        public static final int italic = 2131230825;
        public static final int line1 = 2131230830;
        public static final int line3 = 2131230831;
        public static final int normal = 2131230848;
        public static final int notification_background = 2131230849;
        public static final int notification_main_column = 2131230850;
        public static final int notification_main_column_container = 2131230851;
        public static final int right_icon = 2131230865;
        public static final int right_side = 2131230866;
        public static final int tag_transition_group = 2131230913;
        public static final int tag_unhandled_key_event_manager = 2131230914;
        public static final int tag_unhandled_key_listeners = 2131230915;
        public static final int text = 2131230916;
        public static final int text2 = 2131230917;
        public static final int time = 2131230926;
        public static final int title = 2131230927;
    }
}
