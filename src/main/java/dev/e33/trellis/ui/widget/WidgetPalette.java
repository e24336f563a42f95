package dev.e33.trellis.ui.widget;

/** Widget 的配色：焦点框颜色（ARGB）与圆角。 */
public record WidgetPalette(int focusRing, float radius) {}
