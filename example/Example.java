/*
 * Builds a column root with a two-button bar and a 150-high scrolling list of eight buttons, then
 * feeds pointer, scroll, focus and typing input through the tree and prints each result. Scroll
 * offsets take effect only on the next layout, so layout runs again before bounds are read; the
 * last steps draw one frame and save it as a PNG.
 */
import dev.e33.trellis.geom.Insets;
import dev.e33.trellis.geom.Rect;
import dev.e33.trellis.layout.Style;
import dev.e33.trellis.render.Boxes;
import dev.e33.trellis.render.Canvas;
import dev.e33.trellis.render.Glyphs;
import dev.e33.trellis.ui.Component;
import dev.e33.trellis.ui.ComponentEnv;
import dev.e33.trellis.ui.ScrollContainer;
import dev.e33.trellis.ui.Surface;
import dev.e33.trellis.ui.UiTree;
import dev.e33.trellis.ui.WidgetSlot;
import dev.e33.trellis.ui.widget.PaintCtx;
import dev.e33.trellis.ui.widget.Widget;
import dev.e33.trellis.ui.widget.WidgetPalette;

import java.io.File;

/** 示例：宿主一侧的用法——建树、布局、喂事件、画一帧并存成 PNG。 */
public final class Example {

    /** 示例控件：按配色画自己，记点击次数和输入的字符。 */
    static final class Button extends Widget {
        final String label;
        int clicks;
        final StringBuilder typed = new StringBuilder();
        private boolean pressed;
        private boolean focused;

        Button(String label) { this.label = label; }

        @Override public boolean press(Rect bounds, float x, float y, int button) { pressed = true; return true; }
        @Override public void release(Rect bounds, float x, float y, boolean inside) { pressed = false; if (inside) clicks++; }
        @Override public boolean charTyped(char c) { typed.append(c); return true; }
        @Override public void focusChanged(boolean value) { focused = value; }

        @Override public void draw(PaintCtx ctx) {
            Canvas g = ctx.canvas();
            Rect r = ctx.bounds().inset(new Insets(3, 3, 3, 3));
            // Scales the hover amount, which runs from 0 to 1, to at most 0x30 and adds it to each
            // colour byte below alpha, so a hovered button is lighter.
            int light = Math.round(ctx.hover() * 0x30);
            // The ternary binds more loosely than +, so the whole lightened sum is the unpressed
            // branch and a pressed button ignores hover.
            int fill = pressed ? 0xFF1E4A78 : 0xFF3A76B0 + (light << 16) + (light << 8) + light;
            g.fillRoundRect(r, palette().radius(), fill);
            g.strokeRoundRect(r, palette().radius(), focused ? 2 : 1, focused ? palette().focusRing() : 0xFF203040);
        }
    }

    /** 带皮的根面板。 */
    static final class Panel extends Component {
        Panel(Style style, Surface surface) { style(style); surface(surface); }
        @Override protected void drawContent(Canvas g) {}
    }

    record Host(WidgetPalette palette, Glyphs glyphs, Boxes boxes) implements ComponentEnv {}

    static String name(Component c) {
        return c instanceof WidgetSlot s ? ((Button) s.widget()).label : String.valueOf(c);
    }

    public static void main(String[] args) throws Exception {
        WidgetPalette palette = new WidgetPalette(0xFFFFC040, 6);
        Panel root = new Panel(Style.column(), new Surface(0xFF20242C, 0xFF505868, 10, 2));
        Panel bar = root.add(new Panel(Style.row().height(44), Surface.NONE));
        Button ok = new Button("ok");
        bar.add(new WidgetSlot(ok, Style.row().width(110), palette));
        bar.add(new WidgetSlot(new Button("cancel"), Style.row().width(110), palette));
        ScrollContainer list = root.add(new ScrollContainer(Style.column().height(150)));
        for (int i = 0; i < 8; i++) {
            list.add(new WidgetSlot(new Button("item" + i), Style.row().height(32), palette));
        }
        UiTree tree = new UiTree(root);
        Rect viewport = new Rect(0, 0, 320, 200);
        tree.layout(viewport);

        // (50,20) lies in the ok slot, which spans x 0..110 and y 0..44.
        System.out.println("pointerMove(50,20) hovered: " + tree.pointerMove(50, 20) + " -> " + name(tree.hovered()));
        tree.pointerDown(50, 20);
        // The release is inside the same slot, so ok.clicks becomes 1; the press also gave ok
        // focus.
        tree.pointerUp(52, 22);
        System.out.println("click on ok: clicks=" + ok.clicks + ", focused " + name(tree.focused()));
        // (100,100) is over the list at y 44..194; delta 2 means 40 px, under the limit 8 × 32 −
        // 150 = 106.
        System.out.println("scrollAt(100,100,+2) moved: " + tree.scrollAt(100, 100, 2));
        // This layout applies the offset, moving item0 from y 44 to 4.
        tree.layout(viewport);
        System.out.println("item0 now at y=" + list.children().get(0).bounds().y());
        // Starting from ok, eight steps pass cancel and item0..item5 and land on item6. Each step
        // reveals its target, leaving the offset at 74, so item6 sits at y 162..194, flush with
        // the list's bottom.
        for (int i = 0; i < 8; i++) {
            tree.focusNext();
        }
        tree.layout(viewport);
        System.out.println("8x Tab: focused " + name(tree.focused()) + " at " + tree.focused().bounds());
        tree.charTyped('h');
        tree.charTyped('i');
        System.out.println("typed into " + name(tree.focused()) + ": "
                + ((Button) ((WidgetSlot) tree.focused()).widget()).typed);
        // Hover moves to cancel, and the tick at one second is long past the 150 ms transition, so
        // cancel is drawn fully lightened.
        tree.pointerMove(200, 20);
        tree.tick(1_000_000_000L);
        ImageCanvas canvas = new ImageCanvas(320, 200);
        tree.draw(canvas, new Host(palette, new Glyphs() {}, new Boxes() {}));
        File png = new File("target/example.png");
        canvas.writePng(png);
        System.out.println("wrote " + png);
    }
}
