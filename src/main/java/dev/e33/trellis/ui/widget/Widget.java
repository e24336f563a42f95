/*
 * Callbacks that a control overrides. Every input hook defaults to ignoring its event, so a
 * subclass overrides only what it handles, and draw is the only required method. attachPalette
 * stores the palette, and palette() reads it back while drawing.
 */
package dev.e33.trellis.ui.widget;

import dev.e33.trellis.geom.Rect;

/** 调用方扩展的控件；由 WidgetSlot 放进组件树，事件与绘制都转给它。各 boolean 返回值表示是否接下了事件。 */
public abstract class Widget {

    /**
     * Null until attachPalette runs; palette() returns it as is.
     */
    private WidgetPalette palette;

    /** 记下配色，供自己绘制时用。 */
    public final void attachPalette(WidgetPalette value) { palette = value; }

    /** 放进组件树时记下的配色。 */
    protected final WidgetPalette palette() { return palette; }

    /** 命中区域，默认为整个边界。 */
    public Rect hitArea(Rect bounds) { return bounds; }

    /** 指针按下；默认不接。 */
    public boolean press(Rect bounds, float x, float y, int button) { return false; }

    /** 指针松开；inside 表示松开点在命中区域内。 */
    public void release(Rect bounds, float x, float y, boolean inside) {}

    /** 按键按下；默认不接。 */
    public boolean keyPressed(int keyCode, int modifiers, boolean repeat) { return false; }

    /** 输入字符；默认不接。 */
    public boolean charTyped(char character) { return false; }

    /** 得到或失去焦点。 */
    public void focusChanged(boolean focused) {}

    /** 指针移入或移出。 */
    public void hover(boolean on) {}

    /** 画自己。 */
    public abstract void draw(PaintCtx ctx);
}
