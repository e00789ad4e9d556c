/*
 * Holds integer identifiers for views, used with findViewById to pick children out of an inflated
 * layout. EventLayout looks up four of them in the event list item: event_location, mapButton,
 * shareButton and calendarButton. If the inflated layout lacks a looked-up id, findViewById
 * returns null, and the following setText or setOnClickListener call throws NullPointerException.
 * Each value must equal the id given in the layout resources. Being compile-time constants, the
 * values are inlined into classes that use them, so a change needs those classes rebuilt.
 */
package com.tallavex.cabinfeverapi;

/**
 * Values increase strictly down the list, so no two names share an identifier.
 */
public final class ViewIds {

    /**
     * The names from here through action_text describe action bar, action mode and menu views;
     * none is looked up by the event classes.
     */
    public static final int action_bar = 2131230730;
    public static final int action_bar_activity_content = 2131230731;
    public static final int action_bar_container = 2131230732;
    public static final int action_bar_root = 2131230733;
    public static final int action_bar_spinner = 2131230734;
    public static final int action_bar_subtitle = 2131230735;
    public static final int action_bar_title = 2131230736;
    public static final int action_container = 2131230737;
    public static final int action_context_bar = 2131230738;
    public static final int action_divider = 2131230739;
    public static final int action_image = 2131230740;
    public static final int action_menu_divider = 2131230741;
    public static final int action_menu_presenter = 2131230742;
    public static final int action_mode_bar = 2131230743;
    public static final int action_mode_bar_stub = 2131230744;
    public static final int action_mode_close_button = 2131230745;
    public static final int action_text = 2131230747;
    public static final int actions = 2131230748;
    public static final int activity_chooser_view_content = 2131230749;
    public static final int add = 2131230751;
    public static final int alertTitle = 2131230754;
    public static final int async = 2131230757;
    public static final int blocking = 2131230761;
    public static final int bottom = 2131230762;
    public static final int buttonPanel = 2131230769;
    public static final int button_bar = 2131230771;
    /**
     * Looked up on every EventLayout.setEvent call, with or without a venue, and given a
     * CalendarClickListener bound to that event. The view must exist in the event list item, or
     * setting its listener fails.
     */
    public static final int calendarButton = 2131230773;
    public static final int card_view = 2131230776;
    public static final int checkbox = 2131230784;
    public static final int chronometer = 2131230785;
    public static final int content = 2131230795;
    public static final int contentPanel = 2131230796;
    public static final int custom = 2131230798;
    public static final int customPanel = 2131230799;
    public static final int decor_content_parent = 2131230804;
    public static final int default_activity_button = 2131230805;
    public static final int edit_query = 2131230814;
    public static final int end = 2131230818;
    /**
     * EventLayout.setEvent writes none of event_address, event_date, event_distance or
     * event_image, so they show whatever the inflated layout holds.
     */
    public static final int event_address = 2131230823;
    public static final int event_date = 2131230824;
    public static final int event_distance = 2131230825;
    public static final int event_image = 2131230826;
    /**
     * This must identify a TextView. EventLayout takes the lookup result as a TextView, so any other
     * view type throws ClassCastException.
     */
    public static final int event_location = 2131230829;
    /**
     * Likewise, price, short description, time and title are left as the layout defines them.
     */
    public static final int event_price = 2131230831;
    public static final int event_short_description = 2131230832;
    public static final int event_time = 2131230834;
    public static final int event_title = 2131230835;
    public static final int expand_activities_button = 2131230837;
    public static final int expanded_menu = 2131230838;
    public static final int forever = 2131230845;
    public static final int gone = 2131230848;
    public static final int group_divider = 2131230849;
    public static final int h_separator = 2131230852;
    /**
     * No code among the event classes reads this identifier.
     */
    public static final int happening_now_banner = 2131230853;
    public static final int home = 2131230854;
    public static final int icon = 2131230856;
    public static final int icon_group = 2131230857;
    public static final int image = 2131230860;
    public static final int info = 2131230862;
    public static final int invisible = 2131230863;
    public static final int italic = 2131230864;
    public static final int left = 2131230868;
    public static final int line1 = 2131230870;
    public static final int line3 = 2131230871;
    public static final int listMode = 2131230872;
    /**
     * A view id, not the layout EventLayout inflates; that layout comes from
     * LayoutRes.event_list_item, a separate constant.
     */
    public static final int list_item = 2131230873;
    /**
     * This must match the map button in the event list item layout. EventLayout looks it up only
     * for an event that has a venue.
     */
    public static final int mapButton = 2131230878;
    public static final int message = 2131230883;
    public static final int multiply = 2131230890;
    public static final int none = 2131230895;
    public static final int normal = 2131230896;
    public static final int notification_background = 2131230897;
    public static final int notification_main_column = 2131230898;
    public static final int notification_main_column_container = 2131230899;
    public static final int packed = 2131230902;
    public static final int parent = 2131230904;
    public static final int parentPanel = 2131230905;
    public static final int percent = 2131230908;
    public static final int progress_circular = 2131230919;
    public static final int progress_horizontal = 2131230920;
    public static final int radio = 2131230921;
    public static final int right = 2131230922;
    public static final int right_icon = 2131230923;
    public static final int right_side = 2131230924;
    public static final int screen = 2131230929;
    public static final int scrollIndicatorDown = 2131230931;
    public static final int scrollIndicatorUp = 2131230932;
    public static final int scrollView = 2131230933;
    /**
     * The search_ group names parts of a search widget and is not looked up by the event classes.
     */
    public static final int search_badge = 2131230936;
    public static final int search_bar = 2131230937;
    public static final int search_button = 2131230938;
    public static final int search_close_btn = 2131230939;
    public static final int search_edit_frame = 2131230940;
    public static final int search_go_btn = 2131230941;
    public static final int search_mag_icon = 2131230944;
    public static final int search_plate = 2131230945;
    public static final int search_src_text = 2131230946;
    public static final int search_voice_btn = 2131230947;
    public static final int select_dialog_listview = 2131230949;
    /**
     * Like calendarButton, it is wired on every setEvent call. It gets a ShareClickListener, which
     * builds the share subject and body from StringIds.
     */
    public static final int shareButton = 2131230952;
    public static final int shortcut = 2131230953;
    public static final int spacer = 2131230962;
    public static final int split_action_bar = 2131230963;
    public static final int spread = 2131230964;
    public static final int spread_inside = 2131230965;
    public static final int src_atop = 2131230966;
    public static final int src_in = 2131230967;
    public static final int src_over = 2131230968;
    public static final int start = 2131230970;
    public static final int submenuarrow = 2131230974;
    public static final int submit_area = 2131230975;
    public static final int tabMode = 2131230977;
    public static final int tag_transition_group = 2131230978;
    public static final int tag_unhandled_key_event_manager = 2131230979;
    public static final int tag_unhandled_key_listeners = 2131230980;
    public static final int text = 2131230981;
    public static final int text2 = 2131230982;
    public static final int textSpacerNoButtons = 2131230983;
    public static final int textSpacerNoTitle = 2131230984;
    public static final int time = 2131230992;
    /**
     * title is distinct from event_title, and EventLayout reads neither.
     */
    public static final int title = 2131230995;
    public static final int titleDividerNoCustom = 2131230996;
    public static final int title_template = 2131230997;
    public static final int top = 2131231001;
    public static final int topPanel = 2131231002;
    public static final int uniform = 2131231009;
    public static final int up = 2131231011;
    public static final int wrap = 2131231027;
    public static final int wrap_content = 2131231028;
}
