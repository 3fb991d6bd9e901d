/*
 * Holds integer identifiers for the drawable images of sign-in buttons, +1 buttons and powered-by
 * logos, so Android code can pass them to resource lookups such as getDrawable. The class is final
 * and has only constants, so it cannot be subclassed.
 */
package com.google.android.gms;

/**
 * Each field is a static final int set from a literal, so Java copies the value into every class
 * that reads it, and a changed number here reaches those classes only when they are recompiled.
 */
public final class R$drawable
{
    /**
     * The sign-in entries have a plain dark and light variant, plus dark and light variants for
     * the normal, focus, pressed, disabled and disabled-focus states. Their numbers rise by one in
     * the alphabetical order of their names, from 2130837641 to 2130837664.
     */
    public static final int common_signin_btn_icon_dark = 2130837641;
    public static final int common_signin_btn_icon_disabled_dark = 2130837642;
    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837643;
    public static final int common_signin_btn_icon_disabled_focus_light = 2130837644;
    public static final int common_signin_btn_icon_disabled_light = 2130837645;
    public static final int common_signin_btn_icon_focus_dark = 2130837646;
    public static final int common_signin_btn_icon_focus_light = 2130837647;
    public static final int common_signin_btn_icon_light = 2130837648;
    public static final int common_signin_btn_icon_normal_dark = 2130837649;
    public static final int common_signin_btn_icon_normal_light = 2130837650;
    public static final int common_signin_btn_icon_pressed_dark = 2130837651;
    public static final int common_signin_btn_icon_pressed_light = 2130837652;
    public static final int common_signin_btn_text_dark = 2130837653;
    public static final int common_signin_btn_text_disabled_dark = 2130837654;
    public static final int common_signin_btn_text_disabled_focus_dark = 2130837655;
    public static final int common_signin_btn_text_disabled_focus_light = 2130837656;
    public static final int common_signin_btn_text_disabled_light = 2130837657;
    public static final int common_signin_btn_text_focus_dark = 2130837658;
    public static final int common_signin_btn_text_focus_light = 2130837659;
    public static final int common_signin_btn_text_light = 2130837660;
    public static final int common_signin_btn_text_normal_dark = 2130837661;
    public static final int common_signin_btn_text_normal_light = 2130837662;
    public static final int common_signin_btn_text_pressed_dark = 2130837663;
    public static final int common_signin_btn_text_pressed_light = 2130837664;
    public static final int ic_plusone_medium_off_client = 2130837731;
    public static final int ic_plusone_small_off_client = 2130837732;
    public static final int ic_plusone_standard_off_client = 2130837733;
    public static final int ic_plusone_tall_off_client = 2130837734;
    public static final int powered_by_google_dark = 2130837758;
    public static final int powered_by_google_light = 2130837759;
}
