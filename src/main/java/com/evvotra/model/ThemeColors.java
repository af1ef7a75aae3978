/*
 * Holds three opaque ARGB colour ints as compile-time constants. The leading 0xFF byte is full
 * alpha, and the remaining six hex digits are the RGB value.
 */
package com.evvotra.model;

/**
 * Fixed ARGB tints passed to ImageView.setColorFilter. They repeat colorAccent, colorPrimary and
 * secondary_text_color from res/values/colors.xml, so a change there is not picked up here.
 */
public class ThemeColors {
    public static final int accentColor = 0xFFFF6F00;
    public static final int primaryColor = 0xFF1565C0;
    public static final int iconColor = 0xFF757575;
}
