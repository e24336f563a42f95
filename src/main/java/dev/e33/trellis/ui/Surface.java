/*
 * A component's skin; isEmpty means the fill has zero alpha and the border is zero-width or
 * transparent.
 */
package dev.e33.trellis.ui;

/** 组件的皮：填充色、边框色（ARGB）、圆角与边框宽度。 */
public record Surface(int fill, int border, float radius, float borderWidth) {

    /** 什么都不画的皮。 */
    public static final Surface NONE = new Surface(0, 0, 0f, 0f);

    /** 填充全透明，且没有可见的边框时为 true。 */
    public boolean isEmpty() {
        return (fill >>> 24) == 0 && (borderWidth <= 0f || (border >>> 24) == 0);
    }
}
