/*
 * Integer constants for two groups of resource identifiers, nested as Id and Layout, that callers
 * pass wherever an int id is expected. Nearly every field is a compile-time constant, so javac
 * copies its value into each class that reads it. One field in each group is instead assigned in a
 * static block, so it is read at run time and its first read triggers initialization of its nested
 * class. The file holds no methods and no state beyond these fields.
 */
package net.vallara.ads.adadapter.resources;

/**
 * Only static nested holders live here, and final stops any subclass from extending or shadowing
 * these constant sets.
 */
public final class Resources2 {

    /**
     * View identifiers. Each initialized field is static final with a literal value, so code that
     * reads, for example, Id.title gets 2131297073 written into its own bytecode. A changed number
     * here therefore has no effect on already compiled callers until they are rebuilt too.
     */
    public static final class Id {
        /**
         * Identifiers named after keyboard modifier keys, written in upper case unlike the rest of
         * the class. Because they are constant expressions, code that compares against them may
         * use them as switch case labels.
         */
        public static final int ALT = 2131296256;
        public static final int CTRL = 2131296257;
        public static final int FUNCTION = 2131296258;
        public static final int META = 2131296261;
        public static final int SHIFT = 2131296262;
        public static final int SYM = 2131296263;
        /**
         * Identifiers for action bar and action mode views. Like the other literal fields, they
         * can be used anywhere Java requires a constant, such as case labels or annotation values.
         */
        public static final int action0 = 2131296271;
        public static final int action_bar = 2131296272;
        public static final int action_bar_activity_content = 2131296273;
        public static final int action_bar_container = 2131296274;
        public static final int action_bar_root = 2131296275;
        public static final int action_bar_spinner = 2131296276;
        public static final int action_bar_subtitle = 2131296277;
        public static final int action_bar_title = 2131296278;
        public static final int action_container = 2131296279;
        public static final int action_context_bar = 2131296281;
        public static final int action_divider = 2131296282;
        public static final int action_image = 2131296283;
        public static final int action_menu_divider = 2131296286;
        public static final int action_menu_presenter = 2131296287;
        public static final int action_mode_bar = 2131296288;
        public static final int action_mode_bar_stub = 2131296289;
        public static final int action_mode_close_button = 2131296290;
        public static final int action_text = 2131296292;
        public static final int actions = 2131296293;
        public static final int activity_chooser_view_content = 2131296294;
        public static final int add = 2131296308;
        public static final int adjust_height = 2131296309;
        public static final int adjust_width = 2131296310;
        public static final int alertTitle = 2131296311;
        public static final int always = 2131296313;
        public static final int async = 2131296331;
        public static final int auto = 2131296332;
        public static final int beginning = 2131296340;
        public static final int blocking = 2131296344;
        public static final int bottom = 2131296350;
        public static final int buttonPanel = 2131296355;
        public static final int cancel_action = 2131296362;
        public static final int checkbox = 2131296412;
        public static final int chronometer = 2131296415;
        public static final int collapseActionView = 2131296425;
        public static final int contentPanel = 2131296466;
        public static final int custom = 2131296475;
        public static final int customPanel = 2131296476;
        public static final int dark = 2131296483;
        public static final int decor_content_parent = 2131296488;
        public static final int default_activity_button = 2131296489;
        public static final int disableHome = 2131296503;
        public static final int edit_query = 2131296514;
        public static final int end = 2131296516;
        public static final int end_padder = 2131296517;
        public static final int expand_activities_button = 2131296521;
        public static final int expanded_menu = 2131296522;
        public static final int forever = 2131296572;
        public static final int home = 2131296610;
        public static final int homeAsUp = 2131296611;
        public static final int icon = 2131296621;
        public static final int icon_group = 2131296622;
        public static final int icon_only = 2131296623;
        public static final int ifRoom = 2131296625;
        public static final int image = 2131296626;
        public static final int info = 2131296645;
        /**
         * Blank final field: it has no initializer, so Java requires the static block of Id to
         * assign it exactly once, and it is not a constant expression. Other classes therefore
         * fetch its value at run time instead of inlining it. It cannot appear as a switch case
         * label, and a changed value takes effect without recompiling the classes that read it.
         */
        public static final int inmobi_ad_layout;
        public static final int italic = 2131296648;
        public static final int item_touch_helper_previous_elevation = 2131296649;
        public static final int light = 2131296689;
        public static final int line1 = 2131296691;
        public static final int line3 = 2131296692;
        public static final int listMode = 2131296699;
        public static final int list_item = 2131296700;
        public static final int media_actions = 2131296775;
        public static final int message = 2131296791;
        public static final int middle = 2131296793;
        public static final int multiply = 2131296798;
        public static final int never = 2131296806;
        public static final int none = 2131296809;
        public static final int normal = 2131296810;
        public static final int notification_background = 2131296811;
        public static final int notification_main_column = 2131296814;
        public static final int notification_main_column_container = 2131296815;
        public static final int parentPanel = 2131296830;
        public static final int progress_circular = 2131296858;
        public static final int progress_horizontal = 2131296859;
        public static final int radio = 2131296878;
        public static final int right_icon = 2131296903;
        public static final int right_side = 2131296905;
        public static final int screen = 2131296923;
        public static final int scrollIndicatorDown = 2131296927;
        public static final int scrollIndicatorUp = 2131296928;
        public static final int scrollView = 2131296929;
        public static final int search_badge = 2131296933;
        public static final int search_bar = 2131296934;
        public static final int search_button = 2131296935;
        public static final int search_close_btn = 2131296936;
        public static final int search_edit_frame = 2131296937;
        public static final int search_go_btn = 2131296938;
        public static final int search_mag_icon = 2131296939;
        public static final int search_plate = 2131296940;
        public static final int search_src_text = 2131296941;
        public static final int search_voice_btn = 2131296942;
        public static final int select_dialog_listview = 2131296953;
        public static final int shortcut = 2131296966;
        public static final int showCustom = 2131296967;
        public static final int showHome = 2131296968;
        public static final int showTitle = 2131296969;
        public static final int spacer = 2131296980;
        public static final int split_action_bar = 2131296992;
        public static final int src_atop = 2131296998;
        public static final int src_in = 2131296999;
        public static final int src_over = 2131297000;
        public static final int standard = 2131297001;
        public static final int status_bar_latest_event_content = 2131297018;
        public static final int submenuarrow = 2131297023;
        public static final int submit_area = 2131297024;
        public static final int tabMode = 2131297037;
        public static final int text = 2131297052;
        public static final int text2 = 2131297053;
        public static final int textSpacerNoButtons = 2131297054;
        public static final int textSpacerNoTitle = 2131297055;
        public static final int time = 2131297072;
        public static final int title = 2131297073;
        public static final int titleDividerNoCustom = 2131297074;
        public static final int title_template = 2131297084;
        public static final int top = 2131297100;
        public static final int topPanel = 2131297102;
        public static final int uniform = 2131297122;
        public static final int up = 2131297125;
        public static final int useLogo = 2131297126;
        public static final int wide = 2131297168;
        public static final int withText = 2131297169;
        public static final int wrap_content = 2131297171;

        static {
            // The only assignment of inmobi_ad_layout. It runs when Id is first initialized, and
            // every read after that sees 2131296647. For a blank static final field, removing this
            // line or adding a second assignment is a compile error.
            inmobi_ad_layout = 2131296647;
        }

    }

    /**
     * Layout resource identifiers, built the same way as Id: literal constants that are inlined
     * into callers, plus one blank final field filled by the static block below.
     */
    public static final class Layout {
        /**
         * Layouts whose names carry the abc_ prefix, covering action bar, menu, dialog and search
         * views. Each value is a constant expression.
         */
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_menu_item_layout = 2131427330;
        public static final int abc_action_menu_layout = 2131427331;
        public static final int abc_action_mode_bar = 2131427332;
        public static final int abc_action_mode_close_item_material = 2131427333;
        public static final int abc_activity_chooser_view = 2131427334;
        public static final int abc_activity_chooser_view_list_item = 2131427335;
        public static final int abc_alert_dialog_button_bar_material = 2131427336;
        public static final int abc_alert_dialog_material = 2131427337;
        public static final int abc_alert_dialog_title_material = 2131427338;
        public static final int abc_dialog_title_material = 2131427339;
        public static final int abc_expanded_menu_layout = 2131427340;
        public static final int abc_list_menu_item_checkbox = 2131427341;
        public static final int abc_list_menu_item_icon = 2131427342;
        public static final int abc_list_menu_item_layout = 2131427343;
        public static final int abc_list_menu_item_radio = 2131427344;
        public static final int abc_popup_menu_header_item_layout = 2131427345;
        public static final int abc_popup_menu_item_layout = 2131427346;
        public static final int abc_screen_content_include = 2131427347;
        public static final int abc_screen_simple = 2131427348;
        public static final int abc_screen_simple_overlay_action_mode = 2131427349;
        public static final int abc_screen_toolbar = 2131427350;
        public static final int abc_search_dropdown_item_icons_2line = 2131427351;
        public static final int abc_search_view = 2131427352;
        public static final int abc_select_dialog_material = 2131427353;
        /**
         * Like Id.inmobi_ad_layout, this field has no initializer and so is not inlined. Any
         * reader gets 2131427463 at run time, after the static block of Layout has run, and cannot
         * use it as a case label.
         */
        public static final int item_inmobi_ad;
        /**
         * Notification layout identifiers. Their literal values are copied into callers at compile
         * time, so renumbering one also requires rebuilding every caller.
         */
        public static final int notification_action = 2131427515;
        public static final int notification_action_tombstone = 2131427516;
        public static final int notification_media_action = 2131427521;
        public static final int notification_media_cancel_action = 2131427522;
        public static final int notification_template_big_media = 2131427523;
        public static final int notification_template_big_media_custom = 2131427524;
        public static final int notification_template_big_media_narrow = 2131427525;
        public static final int notification_template_big_media_narrow_custom = 2131427526;
        public static final int notification_template_custom_big = 2131427527;
        public static final int notification_template_icon_group = 2131427528;
        public static final int notification_template_lines_media = 2131427529;
        public static final int notification_template_media = 2131427530;
        public static final int notification_template_media_custom = 2131427531;
        public static final int notification_template_part_chronometer = 2131427532;
        public static final int notification_template_part_time = 2131427533;
        public static final int select_dialog_item_material = 2131427535;
        public static final int select_dialog_multichoice_material = 2131427536;
        public static final int select_dialog_singlechoice_material = 2131427537;
        public static final int support_simple_spinner_dropdown_item = 2131427538;

        static {
            // The only assignment of item_inmobi_ad, run once while Layout is initialized. Because
            // the field is blank final, the compiler rejects both leaving this line out and
            // assigning the field anywhere else.
            item_inmobi_ad = 2131427463;
        }

    }

}
