/*
 * Scrolls its children vertically and clips them to its bounds. Scroll events change a pending
 * offset, clamped between zero and the content's overflow. The next layout copies that offset into
 * applied and into the layout node, and maxOffset and reveal add applied back to laid-out
 * positions.
 */
package dev.e33.trellis.ui;

import dev.e33.trellis.geom.Rect;
import dev.e33.trellis.layout.LayoutNode;
import dev.e33.trellis.layout.Style;
import dev.e33.trellis.render.Canvas;

import java.util.List;

/** 滚动容器：把子节点裁剪到自身边界内，按纵向偏移上移它们；偏移的变化在下次布局时生效。 */
public class ScrollContainer extends Component {

    /** 每单位滚动量移动的距离。 */
    private static final float STEP = 20f;

    private float offset;
    /** 上次布局时用的偏移。 */
    private float applied;

    public ScrollContainer(Style style) {
        style(style);
        clipChildren(true);
    }

    @Override
    protected LayoutNode nodeFor(Style style, List<LayoutNode> childNodes) {
        applied = offset;
        return LayoutNode.of(style, childNodes).scrolledBy(offset);
    }

    /** 内容超出自身底边的距离，即偏移的上限。 */
    private float maxOffset() {
        Rect b = bounds();
        float bottom = b.y() + b.height();
        float content = bottom;
        for (Component c : children()) {
            if (c.node() != null) {
                // For example, five 20-high children at applied 0 in a 50-high box at y 0 give a
                // limit of 100 − 50 = 50.
                content = Math.max(content, c.bounds().y() + c.bounds().height() + applied);
            }
        }
        return content - bottom;
    }

    /** 把偏移设为 value（限制在 0 与上限之间）；返回偏移是否改变。 */
    private boolean scrollTo(float value) {
        float next = Math.max(0f, Math.min(maxOffset(), value));
        if (next == offset) {
            return false;
        }
        offset = next;
        return true;
    }

    /** 滚动到恰好能看见 rect（上次布局中的位置）；返回偏移是否改变。 */
    public boolean reveal(Rect rect) {
        Rect b = bounds();
        // rect was placed with the applied offset, so its top in content space is rect.y + applied.
        float top = rect.y() + applied - b.y();
        // Scrolls down only enough to show the bottom, never past the top: content y 80, height 20
        // and a 50-high view give want 50 and an offset of min(50, 80) = 50.
        float want = Math.max(offset, top + rect.height() - b.height());
        return scrollTo(Math.min(want, top));
    }

    @Override
    protected boolean onEvent(UiEvent e) {
        // Capture is skipped so the innermost container under the pointer scrolls first; it
        // consumes the event only when it moved, otherwise the event bubbles to outer containers.
        return e.type() == UiEvent.Type.SCROLL && e.phase() != UiEvent.Phase.CAPTURE
                && scrollTo(offset + (float) e.delta() * STEP);
    }

    /** 自身没有内容，只有皮和子节点。 */
    @Override
    protected void drawContent(Canvas g) {}
}
