/*
 * Represents one node of a UI tree, holding its children, parent link, layout style, surface and
 * the interaction flags that the tree sets on it. Subclasses configure themselves in their
 * constructor through the protected final setters, and they override drawContent and onEvent. The
 * node is used in a fixed order: rebuild builds the layout node bottom-up, and a solver fills in
 * its rect, which bounds() then reads. draw paints the surface, the state overlay, the content and
 * the focus ring, then recurses into the children with the same time and host context. The
 * hovered, pressed and focused flags are written only through package-private setters, never by
 * the component itself.
 */
package dev.e33.trellis.ui;

import dev.e33.trellis.geom.Insets;
import dev.e33.trellis.geom.Rect;
import dev.e33.trellis.layout.ContentSizer;
import dev.e33.trellis.layout.LayoutNode;
import dev.e33.trellis.layout.Style;
import dev.e33.trellis.motion.Hover;
import dev.e33.trellis.render.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 组件：持有子节点、布局样式与外观，是组件树上的一个节点。
 *
 * <p>子类覆写 {@link #drawContent}（自己的样子）和 {@link #onEvent}（自己对事件的处理）即可。</p>
 */
public abstract class Component {

    /**
     * Order is significant: later children are drawn over earlier ones and are hit-tested first by
     * UiTree.
     */
    private final List<Component> children = new ArrayList<>();
    /**
     * Set once by add on the parent; stays null for the root.
     */
    private Component parent;

    private Style style = Style.row();
    private Surface surface = Surface.NONE;
    private ContentSizer sizer;
    /**
     * Null until the first rebuild, so bounds(), hitRect() and toString() all require a rebuild
     * and layout to have happened first.
     */
    private LayoutNode node;

    /**
     * These three flags are written only by UiTree through setHovered, setPressed and setFocused.
     */
    private boolean hovered;
    private boolean pressed;
    private boolean focused;
    /** 焦点框是否可见：键盘获得焦点时为 true，指针点击获得焦点时为 false。 */
    private boolean focusVisible = true;

    private boolean focusable;
    private boolean draggable;
    /** 「自己就是交互面」标记：hover 和按下状态落到命中组件自身或最近的 interactive 祖先上。 */
    private boolean interactive;

    /** 状态覆盖层开关：为 true 时按下和 hover 时在内容下方罩一层半透明色。 */
    private boolean drawOverlay = true;

    /** true → 子节点绘制时裁剪到 {@link #bounds()}。 */
    private boolean clipChildren;

    /** 焦点框颜色；alpha 为 0 时不画。 */
    private int focusRingColor;

    /** 焦点框外缘圆角。 */
    private float focusRingRadius;

    /** hover 过渡器：把瞬时的 hover 开关变成 [0,1] 的软值。 */
    private final Hover hoverEase = new Hover();

    /** 本帧的时间戳，由 {@link #draw} 填入。 */
    private long nowNanos;

    /** 本帧的宿主能力，由 {@link #draw} 填入；可能为 {@code null}。 */
    private ComponentEnv env;

    protected Component() {}

    /** 子类在构造时声明自己的样子。 */
    protected final void style(Style value) { style = Objects.requireNonNull(value, "style"); }

    /** 子类在构造时声明自己的皮。 */
    protected final void surface(Surface value) { surface = Objects.requireNonNull(value, "surface"); }

    /** 子类在构造时接一把叶子内容的测量尺。 */
    protected final void contentSizer(ContentSizer value) { sizer = value; }

    /** 子类在构造时声明「我能拿焦点」。 */
    protected final void focusable(boolean value) { focusable = value; }

    /** 子类在构造时声明「我能拖」。 */
    protected final void draggable(boolean value) { draggable = value; }

    /** 子类在构造时声明「我是交互面」。 */
    protected final void interactive(boolean value) { interactive = value; }

    /** 此件是否为交互面（见 {@link #interactive}）。 */
    public final boolean interactive() { return interactive; }

    /** 是否画状态覆盖层（见字段注释）。 */
    protected final void stateOverlay(boolean value) { drawOverlay = value; }

    /** 是否把子节点裁剪到自己的边界内。 */
    protected final void clipChildren(boolean value) { clipChildren = value; }

    /** 焦点框参数；颜色 alpha 为 0 时不画。 */
    protected final void focusRing(int color, float radius) { this.focusRingColor = color; this.focusRingRadius = radius; }

    /** 把子节点追加到末尾；已有父节点的组件不能再加。 */
    public final <T extends Component> T add(T child) {
        // The child is checked before any state changes, so a rejected add leaves both trees
        // untouched.
        Objects.requireNonNull(child, "child");
        Component c = child;
        if (c.parent != null) {
            throw new IllegalStateException("这个组件已经有父节点了，先摘下来再加");
        }
        // The parent link is set before the child joins the list; isAncestorOf and UiTree's upward
        // walks rely on this link.
        c.parent = this;
        children.add(c);
        return child;
    }

    /** 上次布局后此件的位置与大小。 */
    public final Rect bounds() { return node().rect(); }

    /** 命中区域，默认为 {@link #bounds()}。 */
    public Rect hitRect() { return bounds(); }
    final LayoutNode node() { return node; }

    /** 自下而上重建布局节点。 */
    final void rebuild() {
        // Children are rebuilt first so that each child's node is fresh when it is collected
        // below.
        for (Component c : children) c.rebuild();
        List<LayoutNode> childNodes = new ArrayList<>(children.size());
        for (Component c : children) {
            childNodes.add(c.node());
        }
        // A new node replaces the old one on every rebuild, so any rect read before the next
        // layout solve comes from this new node.
        node = nodeFor(style, childNodes);
    }

    /** 由样式和子节点生成此件的布局节点。 */
    protected LayoutNode nodeFor(Style style, List<LayoutNode> childNodes) {
        // 有测量尺且没有子节点时作为叶子
        return sizer != null && childNodes.isEmpty() ? LayoutNode.leaf(style, sizer) : LayoutNode.of(style, childNodes);
    }

    public final List<Component> children() { return Collections.unmodifiableList(children); }

    public final Component parent() { return parent; }

    /** 布局完成后逐件调用。 */
    protected void onLayout() {}

    public final boolean hovered() { return hovered; }

    public final boolean pressed() { return pressed; }

    final void setFocusVisible(boolean value) { this.focusVisible = value; }

    public final boolean focused() { return focused; }

    public final boolean focusable() { return focusable; }

    public final boolean draggable() { return draggable; }

    /**
     * The raw flag, the eased transition (stamped with the event time) and the subclass hook are
     * updated together, in that order, so the hook can already read hovered().
     */
    final void setHovered(boolean value, long nowNanos) { hovered = value; hoverEase.set(value, nowNanos); onHoverChanged(value); }

    /** hover 状态变化时调用。 */
    protected void onHoverChanged(boolean value) {}

    /** hover 的 [0,1] 软值。 */
    public final float hoverAmount() { return hoverEase.value(); }

    final void setPressed(boolean value) { this.pressed = value; }

    final void setFocused(boolean value) { this.focused = value; }

    /** other 是否为自己或自己的子孙。 */
    public final boolean isAncestorOf(Component other) {
        // Walks upward from other, so the cost is the depth of other; it returns true when other
        // is this itself.
        for (Component c = other; c != null; c = c.parent) {
            if (c == this) {
                return true;
            }
        }
        return false;
    }

    protected final long nowNanos() { return nowNanos; }

    protected final ComponentEnv env() { return env; }

    /** 画皮、状态覆盖层、内容、焦点框，再画子节点。 */
    final void draw(Canvas g, long nowNanos, ComponentEnv env) {
        // Stored per frame so that drawContent in subclasses can read them through nowNanos() and
        // env().
        this.nowNanos = nowNanos;
        this.env = env;
        Rect rect = bounds();
        if (!surface.isEmpty()) {
            g.fillRoundRect(rect, surface.radius(), surface.fill());
            // A border is stroked only for a positive width; a zero width fills the surface
            // without stroking.
            if (surface.borderWidth() > 0f) {
                // 描边居中于内缩半个线宽的位置，使边框整个落在边界之内
                float half = surface.borderWidth() / 2f;
                // Worked example: width 2 gives half 1, so the rect shrinks by 1 on each side and
                // the radius becomes radius-1, clamped at 0 for small radii.
                g.strokeRoundRect(
                        rect.inset(new Insets(half, half, half, half)),
                        Math.max(0f, surface.radius() - half),
                        surface.borderWidth(),
                        surface.border());
            }
        }
        // Samples the hover transition at this frame's time, so the overlay can keep fading after
        // the pointer has left.
        float amount = hoverEase.at(nowNanos);
        if (drawOverlay) {
            // Pressed takes precedence over hover; the two overlays are never drawn together.
            if (pressed) {
                g.fillRoundRect(rect, surface.radius(), 0x3DFFFFFF);
            } else if (Math.round(amount * 20f) > 0) {
                // hover 覆盖层随过渡值淡入淡出
                g.fillRoundRect(rect, surface.radius(), withScaledAlpha(0x14FFFFFF, amount));
            }
        }
        drawContent(g);
        // The ring needs a non-zero alpha byte, focus, and keyboard-origin visibility; a
        // pointer-focused component shows no ring.
        if ((focusRingColor >>> 24) != 0 && focused && focusVisible) {
            float ringWidth = 1f;
            float half = ringWidth / 2f;
            g.strokeRoundRect(rect.inset(new Insets(half, half, half, half)),
                    Math.max(0f, focusRingRadius - half), ringWidth, focusRingColor);
        }
        // With clipping on, save/clip/restore brackets the children, and finally restores the
        // canvas even if a child's draw throws.
        if (!clipChildren) {
            drawChildren(g, nowNanos, env);
        } else {
            g.save();
            g.clip(rect);
            try {
                drawChildren(g, nowNanos, env);
            } finally {
                g.restore();
            }
        }
    }

    private void drawChildren(Canvas g, long nowNanos, ComponentEnv env) {
        for (Component c : children) {
            c.draw(g, nowNanos, env);
        }
    }

    /** 把 argb 的 alpha 乘以限制在 [0,1] 内的系数。 */
    private static int withScaledAlpha(int argb, float factor) {
        // The factor is clamped before scaling: alpha 200 with factor 0.5 gives 100, and factor
        // 1.5 is treated as 1, which keeps 200; the RGB bits are kept unchanged.
        int a = Math.round(((argb >>> 24) & 0xFF) * Math.min(1f, Math.max(0f, factor)));
        return (a << 24) | (argb & 0xFFFFFF);
    }

    /** 画自己的内容。 */
    protected abstract void drawContent(Canvas g);

    /** 处理事件；返回 true 表示已消费。 */
    protected boolean onEvent(UiEvent event) { return false; }

    /**
     * Entry point used by UiTree's dispatch for every phase; the event's phase tells the override
     * which pass it is in.
     */
    final boolean handle(UiEvent event) { return onEvent(event); }
    @Override public String toString() { return getClass().getSimpleName() + bounds(); }
}
