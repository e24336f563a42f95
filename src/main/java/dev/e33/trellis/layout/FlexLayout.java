/*
 * Lays out a LayoutNode tree in one recursive pass. Each node takes its rect, snapped when a grid
 * is given, then places its children one after another along its main axis at their natural sizes
 * and shares positive leftover space by grow weight. A node's offsetY moves all of its children
 * up, whichever way they run.
 */
package dev.e33.trellis.layout;

import dev.e33.trellis.geom.Rect;

/** 弹性布局：根填满视口，子节点沿主轴按自然大小依次排开，剩余空间按 grow 权重分配。 */
public final class FlexLayout {

    private FlexLayout() {}

    /** 求解整棵树；grid &gt; 0 时每条边取整到 grid 的倍数，为 0 时不取整。 */
    public static void solve(LayoutNode root, Rect viewport, float grid) {
        place(root, viewport, grid);
    }

    private static void place(LayoutNode node, Rect area, float grid) {
        Rect r = snap(area, grid);
        node.rect = r;
        boolean row = !node.style.vertical();
        float used = 0f;
        float weights = 0f;
        float[] sizes = new float[node.children.size()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = natural(node.children.get(i), row);
            used += sizes[i];
            weights += node.children.get(i).style.grow();
        }
        // Children are never shrunk: when they do not fit, free is negative and they overflow.
        float free = (row ? r.width() : r.height()) - used;
        float pos = row ? r.x() : r.y() - node.offsetY;
        for (int i = 0; i < sizes.length; i++) {
            LayoutNode child = node.children.get(i);
            // Leftover space is shared only when it is positive and some child has a weight. For
            // example, width 40 with two children of natural width 0 and grow 1 and 3 gives them
            // 10 and 30.
            float main = sizes[i] + (free > 0f && weights > 0f ? free * child.style.grow() / weights : 0f);
            // A fixed cross size is kept; otherwise the child stretches across the parent, so a
            // height of 4 stays 4 inside a 10-high row.
            float cross = row ? child.style.height() : child.style.width();
            if (Float.isNaN(cross)) {
                cross = row ? r.height() : r.width();
            }
            place(child, row
                    ? new Rect(pos, r.y() - node.offsetY, main, cross)
                    : new Rect(r.x(), pos, cross, main), grid);
            pos += main;
        }
    }

    /** 节点在一个方向上的自然大小：固定值，否则测量尺的值，否则子节点沿主轴之和、横轴之最大。 */
    private static float natural(LayoutNode node, boolean horizontal) {
        float fixed = horizontal ? node.style.width() : node.style.height();
        if (!Float.isNaN(fixed)) {
            return fixed;
        }
        if (node.sizer != null) {
            ContentSizer.Size size = node.sizer.measure();
            return horizontal ? size.width() : size.height();
        }
        // Sizes are summed along the node's own axis and the maximum is taken across it: a row
        // holding 10x5 and 15x8 measures 25 by 8.
        boolean along = horizontal != node.style.vertical();
        float total = 0f;
        for (LayoutNode child : node.children) {
            float size = natural(child, horizontal);
            total = along ? total + size : Math.max(total, size);
        }
        return total;
    }

    /** 把四条边各自取整到 grid 的倍数，相邻的边取整后仍然重合。 */
    private static Rect snap(Rect r, float grid) {
        if (grid <= 0f) {
            return r;
        }
        // Each edge is rounded on its own, not the size: y 20 with height 10.6 becomes 20..31, and
        // a sibling starting at 30.6 also starts at 31.
        float left = Math.round(r.x() / grid) * grid;
        float top = Math.round(r.y() / grid) * grid;
        float right = Math.round((r.x() + r.width()) / grid) * grid;
        float bottom = Math.round((r.y() + r.height()) / grid) * grid;
        return new Rect(left, top, right - left, bottom - top);
    }
}
