/*
 * Holds the input and output of FlexLayout for one node: a style plus either a sizer for a leaf or
 * a child list. It also holds offsetY, set by the caller before solving, and rect, written by the
 * solver.
 */
package dev.e33.trellis.layout;

import dev.e33.trellis.geom.Rect;

import java.util.List;

/** 布局节点：样式、测量尺或子节点，以及求解后的矩形。 */
public final class LayoutNode {

    final Style style;
    final ContentSizer sizer;
    /**
     * This list is immutable: a copy for inner nodes and empty for leaves, so later changes to the
     * caller's list have no effect.
     */
    final List<LayoutNode> children;
    /** 子节点整体上移的距离（滚动偏移）。 */
    float offsetY;
    Rect rect;

    private LayoutNode(Style style, ContentSizer sizer, List<LayoutNode> children) {
        this.style = style;
        this.sizer = sizer;
        this.children = children;
    }

    /** 叶子节点，自然大小由 sizer 给出。 */
    public static LayoutNode leaf(Style style, ContentSizer sizer) { return new LayoutNode(style, sizer, List.of()); }

    /** 带子节点的节点。 */
    public static LayoutNode of(Style style, List<LayoutNode> children) { return new LayoutNode(style, null, List.copyOf(children)); }

    /** 让子节点整体上移 offsetY；返回自身。 */
    public LayoutNode scrolledBy(float offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    /** 上次求解后的矩形；求解前为 null。 */
    public Rect rect() { return rect; }
}
