/*
 * Holds int constants for string names, with 0x7f0e in the upper 16 bits and values rising in
 * declaration order. Like the other id classes it keeps no state, and its fields are inlined into
 * callers at compile time.
 */
package app.resource.ids;

public final class StringIds {
    /**
     * The run begins at 0x7f0e0002 (2131623938 in decimal), not at a low half of zero, and steps
     * by one through 0x7f0e001c.
     */
    public static final int abc_action_bar_home_description      = 0x7f0e0002;
    public static final int abc_action_bar_up_description        = 0x7f0e0003;
    public static final int abc_action_menu_overflow_description = 0x7f0e0004;
    public static final int abc_action_mode_done                 = 0x7f0e0005;
    public static final int abc_activity_chooser_view_see_all    = 0x7f0e0006;
    public static final int abc_activitychooserview_choose_application= 0x7f0e0007;
    public static final int abc_capital_off                      = 0x7f0e0008;
    public static final int abc_capital_on                       = 0x7f0e0009;
    public static final int abc_menu_alt_shortcut_label          = 0x7f0e000a;
    public static final int abc_menu_ctrl_shortcut_label         = 0x7f0e000b;
    public static final int abc_menu_delete_shortcut_label       = 0x7f0e000c;
    public static final int abc_menu_enter_shortcut_label        = 0x7f0e000d;
    public static final int abc_menu_function_shortcut_label     = 0x7f0e000e;
    public static final int abc_menu_meta_shortcut_label         = 0x7f0e000f;
    public static final int abc_menu_shift_shortcut_label        = 0x7f0e0010;
    public static final int abc_menu_space_shortcut_label        = 0x7f0e0011;
    public static final int abc_menu_sym_shortcut_label          = 0x7f0e0012;
    public static final int abc_prepend_shortcut_label           = 0x7f0e0013;
    public static final int abc_search_hint                      = 0x7f0e0014;
    /**
     * The extra space before the equals sign does not change anything; the value continues the run
     * at 0x7f0e0015.
     */
    public static final int abc_searchview_description_clear      = 0x7f0e0015;
    public static final int abc_searchview_description_query     = 0x7f0e0016;
    public static final int abc_searchview_description_search    = 0x7f0e0017;
    public static final int abc_searchview_description_submit    = 0x7f0e0018;
    public static final int abc_searchview_description_voice     = 0x7f0e0019;
    public static final int abc_shareactionprovider_share_with   = 0x7f0e001a;
    public static final int abc_shareactionprovider_share_with_application= 0x7f0e001b;
    public static final int abc_toolbar_collapse_description     = 0x7f0e001c;
    /**
     * Jumps from 0x7f0e001c to 0x7f0e006c, and the last field follows at 0x7f0e006f, a step of
     * three. So 29 fields spread across a range of 110 values.
     */
    public static final int search_menu_title                    = 0x7f0e006c;
    public static final int status_bar_notification_info_overflow= 0x7f0e006f;
}
