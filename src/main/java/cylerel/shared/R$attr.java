/*
 * Maps attribute names to fixed int identifiers for lookup elsewhere. Each field is a public
 * static final int set from a literal, so it is a compile-time constant copied into every class
 * that reads it, and a changed value only reaches callers once they are recompiled. Values rise in
 * the same order as the field names, which sort by character code, not by any number inside a
 * name.
 */
package cylerel.shared;

/**
 * Declared abstract and holding only static members, so it serves as a namespace and cannot be
 * instantiated directly.
 */
public abstract class R$attr {
    public static final int alertDialogTheme = 2130968630;
    /**
     * The app_state entries skip values: 2130968647 and 2130968648 are adjacent, then 2130968651
     * and 2130968653 follow, so the next identifier is not always one more than the previous.
     */
    public static final int app_state_action_button_bg = 2130968647;
    public static final int app_state_action_text_color = 2130968648;
    public static final int app_state_fixed_action_button_bg = 2130968651;
    public static final int app_state_fixed_action_text_color = 2130968653;
    /**
     * The entries from bbo_exchanges_dialog through borders_60 keep the name order; borders at
     * 2130968756 and borders_60 at 2130968758 show that a suffixed name sorts right after its
     * stem.
     */
    public static final int bbo_exchanges_dialog = 2130968712;
    public static final int bg_level_1_content = 2130968739;
    public static final int bg_level_4 = 2130968742;
    public static final int bg_red = 2130968744;
    public static final int borders = 2130968756;
    public static final int borders_60 = 2130968758;
    /**
     * Numeric suffixes order as text, not as numbers: buy_blue_10 is 2130968800, buy_blue_100 is
     * 2130968801, buy_blue_25 is 2130968803 and buy_blue_5 is 2130968805, because "10" < "100" <
     * "25" < "5" character by character.
     */
    public static final int buy_blue_10 = 2130968800;
    public static final int buy_blue_100 = 2130968801;
    public static final int buy_blue_25 = 2130968803;
    public static final int buy_blue_5 = 2130968805;
    public static final int buy_blue_background = 2130968807;
    /**
     * cd4_chart_tick_down and cd4_chart_tick_up (2130968828, 2130968829) come before every chart_
     * entry because "cd" sorts before "ch"; their values differ from chart_tick_down and
     * chart_tick_up, so the two families are separate identifiers.
     */
    public static final int cd4_chart_tick_down = 2130968828;
    public static final int cd4_chart_tick_up = 2130968829;
    /**
     * The chart_ entries run from 2130968834 to 2130968856 with single gaps at 2130968839 and
     * 2130968844, and no two of them share a value.
     */
    public static final int chart_annotation = 2130968834;
    public static final int chart_candle_axe = 2130968835;
    public static final int chart_cursor_circle_big = 2130968836;
    public static final int chart_data_bubble = 2130968837;
    public static final int chart_fill_bottom = 2130968838;
    public static final int chart_gradient_end = 2130968840;
    public static final int chart_gradient_start = 2130968841;
    public static final int chart_graph_line = 2130968842;
    public static final int chart_grid_line = 2130968843;
    public static final int chart_tick_down = 2130968845;
    public static final int chart_tick_down_highlight = 2130968846;
    public static final int chart_tick_up = 2130968847;
    public static final int chart_tick_up_highlight = 2130968848;
    public static final int chart_trader_new_line_bg = 2130968849;
    public static final int chart_trader_new_line_fg = 2130968850;
    public static final int chart_trader_no_side_line_bg = 2130968851;
    public static final int chart_trader_no_side_line_fg = 2130968852;
    public static final int chart_trader_orders_group_bg = 2130968853;
    public static final int chart_volume_bar = 2130968854;
    public static final int chart_xcross_graph_line = 2130968855;
    public static final int chart_xcross_line = 2130968856;
    /**
     * colorAccent, colorButtonNormal and colorPrimary use camel case yet still follow the same
     * character order: 2130968936, 2130968938, 2130968970.
     */
    public static final int colorAccent = 2130968936;
    public static final int colorButtonNormal = 2130968938;
    public static final int colorPrimary = 2130968970;
    public static final int combo_builder_negative_button_color = 2130969002;
    /**
     * common_green_60 at 2130969012 sits just before the common_red block, which repeats the
     * buy_blue text ordering of suffixes with values from 2130969013 to 2130969019.
     */
    public static final int common_green_60 = 2130969012;
    public static final int common_red_10 = 2130969013;
    public static final int common_red_100 = 2130969014;
    public static final int common_red_25 = 2130969015;
    public static final int common_red_5 = 2130969017;
    public static final int common_red_background = 2130969019;
    public static final int delayed_bg = 2130969096;
    public static final int fg_blue_100 = 2130969227;
    public static final int fg_primary = 2130969236;
    public static final int fg_red_100 = 2130969239;
    public static final int fg_secondary = 2130969242;
    public static final int fg_tertiary = 2130969243;
    public static final int frozen_down = 2130969304;
    public static final int frozen_fg = 2130969306;
    public static final int frozen_up = 2130969307;
    public static final int future_spread_even_row_bg = 2130969314;
    public static final int future_spread_odd_row_bg = 2130969317;
    public static final int halted_bg = 2130969328;
    public static final int halted_fg = 2130969329;
    public static final int highlight_color = 2130969344;
    public static final int highlight_color_10 = 2130969345;
    public static final int ibKeyIcon = 2130969356;
    public static final int icon_tint = 2130969372;
    public static final int impact_accent = 2130969384;
    public static final int impact_blue_or_accent = 2130969389;
    public static final int impact_border = 2130969390;
    public static final int impact_effect_helping = 2130969426;
    public static final int impact_effect_hurting = 2130969427;
    public static final int impact_effect_neutral = 2130969428;
    public static final int impact_elevated_background = 2130969429;
    public static final int impact_fg_strong = 2130969435;
    public static final int impact_font_regular = 2130969441;
    public static final int impact_grey = 2130969449;
    public static final int impact_negative = 2130969459;
    public static final int impact_neutral = 2130969460;
    public static final int impact_positive = 2130969478;
    public static final int impact_red = 2130969486;
    public static final int in_the_money = 2130969505;
    public static final int light_text = 2130969642;
    public static final int link_blue = 2130969649;
    public static final int mid_price_background = 2130969736;
    public static final int mid_price_text = 2130969737;
    public static final int na_color = 2130969801;
    public static final int negative = 2130969810;
    public static final int popupMenuStyle = 2130969889;
    public static final int positive = 2130969892;
    public static final int primary_text = 2130969919;
    public static final int rejected_fg = 2130969951;
    public static final int request_snapshot_progress_bg = 2130969954;
    public static final int rules_gray = 2130969962;
    public static final int secondary_text = 2130969980;
    public static final int selectableItemBackgroundBorderless = 2130969987;
    public static final int sign_up_non_individual_text_color = 2130970026;
    public static final int simulated_yellow = 2130970031;
    public static final int sort_outdated = 2130970045;
    public static final int spinnerStyle = 2130970050;
    public static final int table_header_bg = 2130970144;
    public static final int toolbarNavigationButtonStyle = 2130970275;
    public static final int tooltip_bg_color = 2130970284;
    /**
     * The viz_ entries all end in _120 and take consecutive values from 2130970332 to 2130970345,
     * one per name in name order.
     */
    public static final int viz_blue_120 = 2130970332;
    public static final int viz_brown_120 = 2130970333;
    public static final int viz_green_120 = 2130970334;
    public static final int viz_green_yellow_120 = 2130970335;
    public static final int viz_grey_120 = 2130970336;
    public static final int viz_grey_blue_120 = 2130970337;
    public static final int viz_grey_green_120 = 2130970338;
    public static final int viz_light_green_120 = 2130970339;
    public static final int viz_light_purple_120 = 2130970340;
    public static final int viz_orange_120 = 2130970341;
    public static final int viz_pink_120 = 2130970342;
    public static final int viz_purple_120 = 2130970343;
    public static final int viz_red_120 = 2130970344;
    public static final int viz_yellow_120 = 2130970345;
    /**
     * The windowTitle entries close the class with 2130970368 to 2130970370, the highest values
     * here.
     */
    public static final int windowTitleBG = 2130970368;
    public static final int windowTitleButtonSmallStyle = 2130970369;
    public static final int windowTitleButtonStyle = 2130970370;
}
