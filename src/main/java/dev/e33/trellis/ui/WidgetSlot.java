/*
 * Wraps a Widget as a leaf component of the tree. The constructor marks it focusable and
 * interactive, attaches the palette, turns off the shared state overlay, and takes the focus ring
 * and surface from the palette. Tree events are translated into widget calls, and drawing builds a
 * PaintCtx from the frame's host context, so the slot must be drawn with a non-null env.
 */
package dev.e33.trellis.ui;

import dev.e33.trellis.geom.Rect;
import dev.e33.trellis.layout.Style;
import dev.e33.trellis.render.Canvas;
import dev.e33.trellis.ui.widget.PaintCtx;
import dev.e33.trellis.ui.widget.Widget;
import dev.e33.trellis.ui.widget.WidgetPalette;

/**
 * 把一个 {@link Widget} 放进组件树的叶子：事件转给 Widget，绘制也交给 Widget。
 */
public final class WidgetSlot extends Component {

    private final Widget widget;

    public WidgetSlot(Widget widget, Style style, WidgetPalette palette) {
        this.widget = widget;
        style(style);
        focusable(true);
        interactive(true);
        widget.attachPalette(palette);
        stateOverlay(false);  // hover 和按下状态由 Widget 自己画
        focusRing(palette.focusRing(), palette.radius());
        surface(new Surface(0, 0, palette.radius(), 0));
    }

    public Widget widget() { return widget; }

    /** 命中区域由 Widget 决定。 */
    @Override
    public Rect hitRect() { return widget.hitArea(bounds()); }

    @Override
    protected boolean onEvent(UiEvent e) {
        // Capture is ignored, so both the target and the bubble phase reach the switch below.
        if (e.phase() == UiEvent.Phase.CAPTURE) {
            return false; // 只在目标和冒泡阶段处理
        }
        switch (e.type()) {
            case POINTER_DOWN: {
                // Always passes button 0; the widget's return value decides whether the press is
                // consumed.
                return widget.press(bounds(), e.x(), e.y(), 0);
            }
            case POINTER_UP:
                // Inside is measured against the widget's hit area; POINTER_UP is always consumed,
                // so it never bubbles past this slot.
                widget.release(bounds(), e.x(), e.y(), hitRect().contains(e.x(), e.y()));
                return true;
            case KEY_DOWN:
                return widget.keyPressed(e.keyCode(), e.modifiers(), e.isRepeat());
            case CHAR:
                return widget.charTyped(e.character());
            case BLUR:
                widget.focusChanged(false);
                return true;
            case FOCUS:
                widget.focusChanged(true);
                return true;
            // Any other type, CLICK among them, returns false and continues bubbling.
            default:
                return false;
        }
    }

    @Override
    protected void onHoverChanged(boolean value) {
        // Called from setHovered after the flag and the transition are already updated.
        widget.hover(value);
    }

    @Override
    protected void drawContent(Canvas g) {
        ComponentEnv env = env();
        // A null env comes from UiTree.draw(Canvas), which passes null.
        if (env == null) {
            throw new IllegalStateException("这一趟没有宿主能力（配色与字形）：要么走的是 UiTree.draw(canvas) 那个单参版（只画形状），要么这一帧根本没走宿主那条绘制路。");
        }
        // Supplies this frame's time and the eased hover value, so the widget can animate its own
        // hover state.
        widget.draw(
                new PaintCtx(bounds(), g, env.palette(), env.glyphs(),
                        env.boxes(), nowNanos(), hoverAmount()));
    }
}
