/*
 * Holds Android dimension resource ids as int constants, one per dimen resource, for code that
 * looks up sizes through Resources by id. Most fields are constant expressions, but the two
 * browser actions menu ids get their values in the static block, so every read of those two goes
 * through this class at run time.
 */
package androidx.browser;

public abstract class R$dimen
{
    /**
     * Declared final with no initializer, so the static block must assign it exactly once before
     * any read.
     */
    public static final int browser_actions_context_menu_max_width;
    public static final int browser_actions_context_menu_min_padding;
    /**
     * A constant initializer makes this a compile-time constant, so reading code may keep its own
     * copy of the value.
     */
    public static final int compat_button_inset_horizontal_material = 2131165291;
    public static final int compat_button_inset_vertical_material = 2131165292;
    public static final int compat_button_padding_horizontal_material = 2131165293;
    public static final int compat_button_padding_vertical_material = 2131165294;
    public static final int compat_control_corner_material = 2131165295;
    public static final int compat_notification_large_icon_max_height = 2131165296;
    public static final int compat_notification_large_icon_max_width = 2131165297;
    public static final int notification_action_icon_size = 2131165554;
    public static final int notification_action_text_size = 2131165555;
    public static final int notification_big_circle_margin = 2131165556;
    public static final int notification_content_margin_start = 2131165557;
    public static final int notification_large_icon_height = 2131165558;
    public static final int notification_large_icon_width = 2131165559;
    public static final int notification_main_column_padding_top = 2131165560;
    public static final int notification_media_narrow_margin = 2131165561;
    public static final int notification_right_icon_size = 2131165562;
    public static final int notification_right_side_padding_top = 2131165563;
    public static final int notification_small_icon_background_padding = 2131165564;
    public static final int notification_small_icon_size_as_large = 2131165565;
    public static final int notification_subtext_size = 2131165566;
    public static final int notification_top_pad = 2131165567;
    public static final int notification_top_pad_large_text = 2131165568;

    /**
     * Runs once when the class initializes and sets both blank finals.
     */
    static
    {
        browser_actions_context_menu_max_width = 2131165268;
        browser_actions_context_menu_min_padding = 2131165269;
    }
}
