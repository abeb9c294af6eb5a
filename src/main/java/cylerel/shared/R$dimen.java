/*
 * Holds named int constants, one per field, in an abstract class with no instance members, so it
 * is never instantiated and is only read through its static fields. Each value is a distinct
 * positive int, and the fields run in ascending order of both name (by ASCII) and value, so a
 * number maps back to exactly one name here. Each field is a static final int with a constant
 * initializer, so the Java compiler copies the number into every class that reads it. A changed
 * value here therefore reaches callers only once they are recompiled as well.
 */
package cylerel.shared;

public abstract class R$dimen {
    /**
     * The first two values, 2131165198 and 2131165199, differ by one, but action_button_size two
     * lines down is 2131165280. The numbers are not a contiguous run, so no code may derive one
     * field's value from a neighbour's by adding an offset.
     */
    public static final int abc_action_button_min_width_material = 2131165198;
    public static final int abc_action_button_min_width_overflow_material = 2131165199;
    public static final int action_button_size = 2131165280;
    public static final int anchor_text_size = 2131165285;
    public static final int book_trader_row_padding = 2131165299;
    public static final int card_item_elevation = 2131165321;
    /**
     * The six cd4_orders_ fields hold the consecutive values 2131165343 through 2131165348. That
     * run is only a property of the current values, not a rule a caller can rely on.
     */
    public static final int cd4_orders_child_order_gap = 2131165343;
    public static final int cd4_orders_connector_1_margin_start = 2131165344;
    public static final int cd4_orders_connector_2_margin_start = 2131165345;
    public static final int cd4_orders_description_margin_start = 2131165346;
    public static final int cd4_orders_icon_size = 2131165347;
    public static final int cd4_orders_margin_start = 2131165348;
    /**
     * cd_research_default (2131165360) sorts after every cd4_ name because the character 4 comes
     * before the underscore in ASCII, which is why the cd4_ group sits above it.
     */
    public static final int cd_research_default = 2131165360;
    public static final int cd_value_new = 2131165363;
    public static final int chart_bar_open_close_height = 2131165364;
    public static final int chart_bar_optimal_width = 2131165365;
    public static final int chart_cursor_radius_big = 2131165366;
    public static final int chart_cursor_radius_small = 2131165367;
    public static final int chart_extra_study_top_gap = 2131165368;
    public static final int chart_font_size = 2131165369;
    public static final int chart_label_gap = 2131165372;
    public static final int chart_label_spacing = 2131165373;
    public static final int chart_left_border = 2131165374;
    public static final int chart_line_size = 2131165375;
    public static final int chart_message_font_size = 2131165376;
    public static final int chart_priceline_size_base = 2131165377;
    public static final int chart_priceline_size_thin = 2131165378;
    public static final int chart_row_font_size = 2131165379;
    public static final int chart_settings_dlg_max_width = 2131165382;
    public static final int chart_settings_dlg_min_height = 2131165383;
    public static final int chart_trader_bubble_arrow_radius = 2131165391;
    public static final int chart_trader_bubble_corner_radius = 2131165392;
    public static final int chart_trader_bubble_height = 2131165393;
    public static final int chart_trader_bubble_width = 2131165394;
    public static final int chart_trader_focused_line_height = 2131165397;
    public static final int chart_trader_left_gap = 2131165398;
    public static final int chart_trader_marker_text_left_gap = 2131165399;
    public static final int chart_trader_marker_text_right_gap = 2131165400;
    public static final int chart_trader_primary_line_height = 2131165401;
    public static final int chart_trader_secondary_line_height = 2131165402;
    public static final int chart_vertical_padding = 2131165403;
    public static final int chevron_arrow_thickness = 2131165404;
    public static final int child_order_shift_step = 2131165408;
    public static final int component_big_gap = 2131165446;
    /**
     * component_big_gap and component_big_gap_dp are separate constants, 2131165446 and
     * 2131165447, so code must pick the one it means; the shared stem does not make them
     * interchangeable.
     */
    public static final int component_big_gap_dp = 2131165447;
    public static final int component_gap = 2131165449;
    public static final int component_gap_x2 = 2131165450;
    /**
     * component_med1_gap precedes component_med_gap because the digit 1 sorts before the
     * underscore; both are independent values, 2131165453 and 2131165454.
     */
    public static final int component_med1_gap = 2131165453;
    public static final int component_med_gap = 2131165454;
    public static final int design_navigation_icon_size = 2131165534;
    public static final int dialog_drop_dwn_right_margin = 2131165560;
    public static final int dialog_editor_right_margin = 2131165561;
    public static final int dialog_padding_material = 2131165564;
    public static final int dialog_text_size = 2131165566;
    public static final int diamond_decoration_width = 2131165567;
    public static final int dot_circle_decoration_radius = 2131165571;
    public static final int embedded_chart_height_new = 2131165579;
    public static final int exit_confirmation_dialog_minwidth = 2131165584;
    public static final int exit_confirmation_tooltip_padding_top = 2131165585;
    public static final int expandable_item_left_gap = 2131165595;
    public static final int extended_cd_more_button_font = 2131165606;
    public static final int fixed_column_shadow_width = 2131165619;
    public static final int fragment_dialog_max_width = 2131165620;
    /**
     * fyiManager_firstRequest_scaler is the only mixed-case name here, and its capital M sorts
     * before the underscore, placing it ahead of the fyi_ fields.
     */
    public static final int fyiManager_firstRequest_scaler = 2131165650;
    public static final int fyi_baloon_font_size = 2131165653;
    public static final int fyi_count_text_size = 2131165655;
    public static final int fyi_counter_radius = 2131165656;
    public static final int fyi_list_item_text_size = 2131165672;
    public static final int general_big_gap = 2131165685;
    public static final int general_gap = 2131165687;
    public static final int general_large_text_size = 2131165689;
    public static final int general_medium_text_size = 2131165691;
    public static final int general_small_text_size = 2131165693;
    public static final int horizontal_divider_line_thickness = 2131165707;
    public static final int horizontal_divider_text_margin = 2131165708;
    public static final int horizontal_divider_text_size = 2131165709;
    public static final int hot_news_tooltip_min_width = 2131165710;
    public static final int impact_chart_line_size = 2131165748;
    public static final int impact_keyboard_list_full_height = 2131165766;
    public static final int impact_logo_touch_extension = 2131165777;
    public static final int impact_m = 2131165778;
    public static final int impact_order_entry_order_type_item_distance = 2131165791;
    public static final int impact_quick_tour_highlight_circle_size = 2131165811;
    public static final int impact_s = 2131165818;
    /**
     * impact_table_data_row_min_height (2131165824) and table_data_row_min_height further down
     * (2131166859) are different constants despite the shared suffix, so swapping one for the
     * other changes which key a caller passes.
     */
    public static final int impact_table_data_row_min_height = 2131165824;
    public static final int link_button_border_width = 2131165865;
    public static final int link_button_radius = 2131165866;
    public static final int list_empty_view_padding_compact = 2131165868;
    /**
     * Values jump here from 2131165868 on the line above to 2131166284, a gap of 416, the widest
     * between any two neighbouring fields in the class.
     */
    public static final int max_chart_dot_radius = 2131166284;
    public static final int max_scroll = 2131166288;
    public static final int min_chart_dot_radius = 2131166292;
    public static final int models_addinfo_text_size = 2131166313;
    /**
     * nav_l, nav_m, nav_s and nav_xs are plain int fields like the rest; they are not an enum, so
     * nothing here groups them or checks that a caller passes one of them.
     */
    public static final int nav_l = 2131166537;
    public static final int nav_m = 2131166538;
    public static final int nav_s = 2131166563;
    public static final int nav_xs = 2131166566;
    public static final int notification_dialog_max_width = 2131166585;
    public static final int oca_connector_line_radius = 2131166597;
    public static final int oca_grouping_line_radius = 2131166599;
    public static final int oca_grouping_line_vertical_margin = 2131166600;
    public static final int order_entry_drop_down_ask_mid_bid_item_height = 2131166640;
    public static final int order_entry_drop_down_item_left_gap = 2131166642;
    public static final int order_entry_drop_down_item_right_gap = 2131166643;
    public static final int order_entry_drop_down_item_text_size = 2131166644;
    public static final int order_entry_drop_down_item_top_bottom_gap = 2131166645;
    public static final int order_entry_drop_down_midprice_item_height = 2131166646;
    public static final int order_entry_label_value_text_size = 2131166652;
    public static final int order_entry_row_extra_gap_simplified_view = 2131166659;
    public static final int order_entry_row_extra_gap_simplified_view_order_type_tab = 2131166660;
    public static final int order_entry_row_side_gap = 2131166661;
    /**
     * ordered_list_intend follows the order_entry_ block because an underscore sorts before the
     * letter e. Names are used exactly as spelled, so renaming one means updating every caller
     * that refers to it.
     */
    public static final int ordered_list_intend = 2131166667;
    public static final int orders_exchange_font_size = 2131166668;
    public static final int orders_font_size = 2131166670;
    public static final int plus_minus_icon_size = 2131166709;
    public static final int preview_chevron_thickness = 2131166775;
    public static final int price_decoration_gap = 2131166776;
    public static final int seek_thumb_width = 2131166828;
    public static final int settings_preference_icon_size = 2131166830;
    public static final int standart_inset = 2131166840;
    public static final int standart_scroll_inset = 2131166841;
    public static final int swipe_min_distance = 2131166851;
    public static final int swipe_min_velocity = 2131166852;
    public static final int table_data_row_min_height = 2131166859;
    public static final int table_header_cell_bottom_padding = 2131166860;
    public static final int table_header_cell_top_padding = 2131166861;
    public static final int table_header_column_gap = 2131166862;
    public static final int text_progress_font_size = 2131166871;
    public static final int text_progress_left_padding = 2131166872;
    public static final int timezone_selector_dialog_minwidth = 2131166876;
    public static final int toolbar_navigation_margin = 2131166879;
    public static final int toolbar_title_margin_left = 2131166880;
    public static final int tooltip_arrow_height = 2131166881;
    public static final int tws_slider_arrow_thickness = 2131166911;
    /**
     * Neighbouring names can share a stem without sharing meaning: tws_slider_arrow_thickness and
     * tws_slider_default_text are 2131166911 and 2131166912, two unrelated keys that happen to be
     * adjacent.
     */
    public static final int tws_slider_default_text = 2131166912;
    public static final int vertical_ellipsis_click_left_gap = 2131166921;
    public static final int vertical_ellipsis_dot_radius = 2131166922;
    public static final int watchlist_scroll_tolerance = 2131166925;
    public static final int web_app_column_gap = 2131166927;
    public static final int web_app_column_header_min_size = 2131166928;
    /**
     * The two web_app_column_row_composite_ fields differ only by the word smaller and by one in
     * value (2131166929 and 2131166930). A typo between them still compiles and silently selects
     * the other key.
     */
    public static final int web_app_column_row_composite_smaller_text_size = 2131166929;
    public static final int web_app_column_row_composite_text_size = 2131166930;
    public static final int wheel_add_item_space = 2131166938;
    public static final int wheel_for_drop_item_min_width = 2131166945;
    public static final int wheel_label_offset = 2131166947;
    public static final int wheel_padding = 2131166948;
    public static final int wheel_text_size = 2131166949;
    public static final int window_title_text_size = 2131166954;
    public static final int window_title_text_size_big = 2131166955;
    /**
     * The last field holds the largest value, 2131166958. Nothing in the class checks order or
     * uniqueness, so a new field that repeats an existing number would compile and share its key
     * with another name.
     */
    public static final int window_title_text_size_toolbar_min = 2131166958;
}
