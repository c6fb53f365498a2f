package android.support.transition;

public final class R {

    public static final class id {
        public static final int action_container = 2131296279;
        public static final int action_divider = 2131296282;
        public static final int action_image = 2131296283;
        public static final int action_text = 2131296292;
        public static final int actions = 2131296293;
        public static final int async = 2131296331;
        public static final int blocking = 2131296344;
        public static final int chronometer = 2131296415;
        public static final int forever = 2131296572;
        public static final int ghost_view = 2131296595;
        public static final int icon = 2131296621;
        public static final int icon_group = 2131296622;
        public static final int info = 2131296645;
        public static final int italic = 2131296648;
        public static final int line1 = 2131296691;
        public static final int line3 = 2131296692;
        public static final int normal = 2131296810;
        public static final int notification_background = 2131296811;
        public static final int notification_main_column = 2131296814;
        public static final int notification_main_column_container = 2131296815;
        public static final int parent_matrix = 2131296831;
        public static final int right_icon = 2131296903;
        public static final int right_side = 2131296905;
        public static final int save_image_matrix = 2131296918;
        public static final int save_non_transition_alpha = 2131296919;
        public static final int save_scale_type = 2131296920;
        public static final int tag_transition_group = 2131297046;
        public static final int text = 2131297052;
        public static final int text2 = 2131297053;
        public static final int time = 2131297072;
        public static final int title = 2131297073;
        public static final int transition_current_scene = 2131297106;
        public static final int transition_layout_save = 2131297107;
        public static final int transition_position = 2131297108;
        public static final int transition_scene_layoutid_cache = 2131297109;
        public static final int transition_transform = 2131297110;
    }
}
