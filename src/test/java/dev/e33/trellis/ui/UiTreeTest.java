/*
 * Drives UiTree end to end with Box components and WidgetSlots holding Btn widgets. Each test
 * builds a tree, lays it out in a viewport, feeds layout, pointer, scroll, key or focus input, and
 * checks bounds, state and the exact order of callbacks. Box logs every event with its phase, Btn
 * logs every widget callback, and Rec logs every canvas call into the shared log. Most assertions
 * therefore compare that log against a full expected sequence, with the log cleared just before
 * the part under test.
 */
package dev.e33.trellis.ui;

import dev.e33.trellis.geom.Rect;
import dev.e33.trellis.layout.ContentSizer;
import dev.e33.trellis.layout.Style;
import dev.e33.trellis.render.Boxes;
import dev.e33.trellis.render.Canvas;
import dev.e33.trellis.render.Glyphs;
import dev.e33.trellis.ui.widget.PaintCtx;
import dev.e33.trellis.ui.widget.Widget;
import dev.e33.trellis.ui.widget.WidgetPalette;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import static org.junit.jupiter.api.Assertions.*;

class UiTreeTest {

    /**
     * Radius 6 appears as r6.0 in Btn draws and as r5.5 in the focus ring, and the colour is the
     * ring's stroke colour.
     */
    private static final WidgetPalette PALETTE = new WidgetPalette(0xFF3399FF, 6f);
    private static final long MS = 1_000_000L;

    /**
     * JUnit creates a new instance for each test method by default, so every test starts with an
     * empty log.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * Formats x,y,width,height with Java's float formatting, for example 0.0,20.0,100.0,10.0.
     */
    private static String str(Rect r) { return r.x() + "," + r.y() + "," + r.width() + "," + r.height(); }

    private record Env(WidgetPalette palette, Glyphs glyphs, Boxes boxes) implements ComponentEnv {}

    private final Env env = new Env(PALETTE, new Glyphs() {}, new Boxes() {});

    /** 记录绘制调用的画布。 */
    private final class Rec implements Canvas {
        public void fillRoundRect(Rect r, float radius, int argb) { log.add("fill " + str(r) + " r" + radius + " " + Integer.toHexString(argb)); }
        public void strokeRoundRect(Rect r, float radius, float w, int argb) { log.add("stroke " + str(r) + " r" + radius + " w" + w + " " + Integer.toHexString(argb)); }
        public void save() { log.add("save"); }
        public void clip(Rect r) { log.add("clip " + str(r)); }
        public void restore() { log.add("restore"); }
    }

    private class Box extends Component {
        final String name;
        /**
         * The event types that onEvent reports as consumed. No test here fills it, so Boxes let
         * every event continue.
         */
        final Set<UiEvent.Type> takes = EnumSet.noneOf(UiEvent.Type.class);
        /**
         * Counts onLayout calls so tests can check that each layout pass notifies every component
         * once.
         */
        int layouts;

        Box(String name, Style style) { this.name = name; style(style); }

        @Override protected void onLayout() { layouts++; }
        @Override protected void drawContent(Canvas g) { log.add("content " + name); }
        @Override protected boolean onEvent(UiEvent e) {
            log.add(name + " " + e.type() + " " + e.phase() + (e.isRepeat() ? " repeat" : ""));
            return takes.contains(e.type());
        }
    }

    private class Btn extends Widget {
        final String name;
        /**
         * Identity by default; tests swap in functions that shrink or widen the widget's hit area.
         */
        UnaryOperator<Rect> area = r -> r;

        Btn(String name) { this.name = name; }

        @Override public Rect hitArea(Rect bounds) { return area.apply(bounds); }
        @Override public boolean press(Rect b, float x, float y, int button) { log.add(name + " press " + x); return true; }
        @Override public void release(Rect b, float x, float y, boolean inside) { log.add(name + " release " + inside); }
        @Override public boolean keyPressed(int key, int mods, boolean repeat) { log.add(name + " key " + key + " " + mods + " " + repeat); return true; }
        @Override public boolean charTyped(char c) { log.add(name + " char " + c); return true; }
        @Override public void focusChanged(boolean focused) { log.add(name + " focus " + focused); }
        @Override public void hover(boolean on) { log.add(name + " hover " + on); }
        @Override public void draw(PaintCtx ctx) {
            // Checks that the env's glyph drawer reaches the widget unchanged.
            assertSame(env.glyphs(), ctx.glyphs());
            log.add(name + " draw " + str(ctx.bounds()) + " r" + palette().radius() + " t" + ctx.nowNanos() + " h" + ctx.hover());
        }
    }

    /**
     * Wraps a new Btn in a WidgetSlot with PALETTE and adds it under parent; add returns the added
     * component typed as itself.
     */
    private WidgetSlot slot(Component parent, String name, Style style) {
        return parent.add(new WidgetSlot(new Btn(name), style, PALETTE));
    }

    private Btn btn(WidgetSlot s) { return (Btn) s.widget(); }

    @Test
    void layoutPlacesRowsColumnsFixedGrownAndSizedLeavesOnTheGrid() {
        Box root = new Box("root", Style.column());
        Box row = root.add(new Box("row", Style.row().height(20)));
        Box fixed = row.add(new Box("fixed", Style.row().width(30)));
        Box grown = row.add(new Box("grown", Style.row().grow(1)));
        Box sized = root.add(new Box("sized", Style.row()));
        sized.contentSizer(() -> new ContentSizer.Size(40, 10.6f));
        Box rest = root.add(new Box("rest", Style.row().grow(1)));
        UiTree tree = new UiTree(root);

        // Root is a 100x60 column. row is 20 high, fixed takes 30 of it and grown the other 70.
        // sized gets its measured height of 10.6. rest, root's only grow child, gets 60 − 20 −
        // 10.6 = 29.4.
        tree.layout(new Rect(0, 0, 100, 60));
        assertEquals(new Rect(0, 0, 30, 20), fixed.bounds());
        assertEquals(new Rect(30, 0, 70, 20), grown.bounds());
        assertEquals(new Rect(0, 20, 100, 10.6f), sized.bounds());
        assertEquals(new Rect(0, 30.6f, 100, 29.4f), rest.bounds(), "grow takes what is left");
        assertEquals(1, rest.layouts);

        // With a grid of 1, each edge rounds on its own: sized 20..30.6 becomes 20..31 and rest
        // 30.6..60 becomes 31..60, so the two still touch.
        tree.layout(new Rect(0, 0, 100, 60), 1f);
        assertEquals(new Rect(0, 20, 100, 11), sized.bounds());
        assertEquals(new Rect(0, 31, 100, 29), rest.bounds(), "shared edges snap to the same line");
        // Every component, fixed and grown included, is notified once per pass.
        for (Box b : List.of(root, row, fixed, grown, sized, rest)) assertEquals(2, b.layouts, b.name);
    }

    @Test
    void naturalSizeComesFromChildrenAndGrowIsSharedByWeight() {
        Box root = new Box("root", Style.column());
        Box line = root.add(new Box("line", Style.row()));
        Box pair = line.add(new Box("pair", Style.row()));
        pair.add(new Box("a", Style.row().width(10).height(5)));
        pair.add(new Box("b", Style.row().width(15).height(8)));
        Box after = line.add(new Box("after", Style.row().width(5)));
        Box strip = root.add(new Box("strip", Style.row().width(40).height(10)));
        Box one = strip.add(new Box("one", Style.row().grow(1)));
        Box three = strip.add(new Box("three", Style.row().grow(3).height(4)));
        Box wide = root.add(new Box("wide", Style.row().height(10)));
        Box over = wide.add(new Box("over", Style.row().width(150)));
        new UiTree(root).layout(new Rect(0, 0, 100, 100));

        assertEquals(new Rect(0, 0, 25, 8), pair.bounds(), "sum along the row, largest across it");
        assertEquals(new Rect(25, 0, 5, 8), after.bounds());
        assertEquals(new Rect(0, 8, 10, 10), one.bounds());
        assertEquals(new Rect(10, 8, 30, 4), three.bounds(), "fixed cross size is kept");
        assertEquals(new Rect(0, 18, 150, 10), over.bounds(), "children are not shrunk");
    }

    @Test
    void drawPaintsSurfaceBorderClipChildrenInOrderAndHandsTheSlotToItsWidget() {
        Box root = new Box("root", Style.column());
        root.surface(new Surface(0xFF112233, 0xFF445566, 8, 2));
        Box clip = root.add(new Box("clip", Style.row().height(20)));
        clip.clipChildren(true);
        slot(clip, "w", Style.row().width(30));
        Box last = root.add(new Box("last", Style.row().height(10)));
        last.surface(new Surface(0, 0xFF000000, 4, 2));
        UiTree tree = new UiTree(root);
        tree.layout(new Rect(0, 0, 100, 50));
        tree.tick(7);

        // Root's fill covers its bounds with radius 8. Its 2-wide border is then stroked inset by
        // half the width with radius 7, so the line stays inside. Each component draws its content
        // before its children, and clip wraps its children in save, clip to its bounds and
        // restore. The slot gives its widget its bounds, the tick time 7 and a hover of 0. last's
        // transparent fill is still logged, as 0.
        tree.draw(new Rec(), env);
        assertEquals(List.of(
                "fill 0.0,0.0,100.0,50.0 r8.0 ff112233",
                "stroke 1.0,1.0,98.0,48.0 r7.0 w2.0 ff445566",
                "content root",
                "content clip", "save", "clip 0.0,0.0,100.0,20.0",
                "w draw 0.0,0.0,30.0,20.0 r6.0 t7 h0.0",
                "restore",
                "fill 0.0,20.0,100.0,10.0 r4.0 0",
                "stroke 1.0,21.0,98.0,8.0 r3.0 w2.0 ff000000",
                "content last"), log);
        log.clear();
        // Drawing without an env must throw, and the final restore in the log shows the clip is
        // undone while the exception passes through.
        assertThrows(IllegalStateException.class, () -> tree.draw(new Rec()));
        assertEquals("restore", log.get(log.size() - 1), "the clip is restored when a child throws");
    }

    @Test
    void hitTestFindsTheDeepestLaterChildWithinWidgetHitAreas() {
        Box root = new Box("root", Style.row());
        Box left = root.add(new Box("left", Style.row().width(50)));
        WidgetSlot inner = slot(left, "inner", Style.row().grow(1));
        btn(inner).area = b -> new Rect(b.x() + 10, b.y() + 10, b.width() - 20, b.height() - 20);
        WidgetSlot right = slot(root, "right", Style.row().grow(1));
        btn(right).area = b -> new Rect(b.x() - 20, b.y(), b.width() + 20, b.height());
        UiTree tree = new UiTree(root);
        // inner fills left (0..50 × 0..40), but its hit area is inset by 10 to 10..40 × 10..30.
        // right covers 50..100, and its area is widened 20 to the left, to 30..100.
        tree.layout(new Rect(0, 0, 100, 40));

        assertSame(inner, tree.hitTest(20, 20));
        // (5,5) misses inner's narrowed area, so the deepest hit is left itself.
        assertSame(left, tree.hitTest(5, 5), "the widget's area narrows its slot");
        // (35,20) lies in both inner's and right's areas; right, the later sibling, is tested
        // first and wins.
        assertSame(right, tree.hitTest(35, 20), "later children are tested first");
        // Rect.contains excludes the right edge, so x 50 belongs only to right.
        assertSame(right, tree.hitTest(50, 0), "a right edge belongs to the next child");
        // x 100 is outside root and outside every area, because right was widened only to the
        // left.
        assertNull(tree.hitTest(100, 20));
    }

    @Test
    void hoverFollowsThePointerAndEases() {
        Box root = new Box("root", Style.row());
        Box card = root.add(new Box("card", Style.row().width(50)));
        // Only card is interactive, so pointing at label (x 0..20) makes card the hovered
        // component.
        card.interactive(true);
        card.add(new Box("label", Style.row().width(20)));
        WidgetSlot s = slot(root, "w", Style.row().width(50));
        UiTree tree = new UiTree(root);
        tree.layout(new Rect(0, 0, 100, 20));

        assertTrue(tree.pointerMove(5, 5));
        assertSame(card, tree.hovered());
        assertTrue(card.hovered());
        // pointerMove returns whether the hovered component changed, and (30,5) is still over
        // card.
        assertFalse(tree.pointerMove(30, 5), "same surface");
        // Entries 3..5 show the second move dispatched as capture at root, target at card and
        // bubble at root.
        assertEquals(List.of("root POINTER_MOVE CAPTURE", "card POINTER_MOVE TARGET", "root POINTER_MOVE BUBBLE"), log.subList(3, 6));
        // 40 ms is less than the 150 ms transition, so the eased value lies strictly between 0 and
        // 1.
        tree.tick(40 * MS);
        tree.draw(new Rec(), env);
        float midway = card.hoverAmount();
        assertTrue(midway > 0f && midway < 1f, "eases in: " + midway);
        tree.tick(1000 * MS);
        log.clear();
        tree.draw(new Rec(), env);
        assertEquals(1f, card.hoverAmount());
        // At full hover the card gets an extra fill over its bounds with radius 0.
        assertTrue(log.contains("fill 0.0,0.0,50.0,20.0 r0.0 14ffffff"), "hover overlay");

        log.clear();
        // Moving onto the slot clears card's hover, and the widget's hover(true) is the first
        // callback logged.
        assertTrue(tree.pointerMove(60, 5));
        assertFalse(card.hovered());
        assertSame(s, tree.hovered());
        assertEquals("w hover true", log.get(0));
        // y 50 is below the 20-high root, so nothing is hovered and the widget gets hover(false).
        assertTrue(tree.pointerMove(60, 50));
        assertNull(tree.hovered());
        assertTrue(log.contains("w hover false"));
    }

    @Test
    void pressAndReleaseInsideClickAndFocusWithoutRing() {
        Box root = new Box("root", Style.row());
        WidgetSlot s = slot(root, "w", Style.row().width(50));
        Box pad = root.add(new Box("pad", Style.row().width(50)));
        pad.interactive(true);
        UiTree tree = new UiTree(root);
        tree.layout(new Rect(0, 0, 100, 20));

        // Pressing a slot first gives it focus, logged as FOCUS capture at root followed by the
        // widget's focusChanged, and then delivers POINTER_DOWN. For a slot, the widget callback
        // stands where the target phase would be, and no bubble follows in either case.
        assertTrue(tree.pointerDown(10, 5));
        assertTrue(s.pressed());
        assertSame(s, tree.focused());
        assertEquals(List.of("root FOCUS CAPTURE", "w focus true", "root POINTER_DOWN CAPTURE", "w press 10.0"), log);
        log.clear();
        tree.draw(new Rec(), env);
        // Focus given by the pointer draws no ring; with no surfaces and a Btn that never strokes,
        // any stroke here would be a ring.
        assertTrue(log.stream().noneMatch(l -> l.startsWith("stroke")), "no ring after a pointer focus");
        log.clear();
        // A release inside calls release(true) and then raises a CLICK, which passes root in
        // capture and in bubble.
        assertTrue(tree.pointerUp(20, 5));
        assertFalse(s.pressed());
        assertEquals(List.of("root POINTER_UP CAPTURE", "w release true",
                "root CLICK CAPTURE", "root CLICK BUBBLE"), log);

        log.clear();
        // pad is interactive, so while it is pressed the draw adds a fill over its bounds with
        // radius 0.
        tree.pointerDown(60, 5);
        tree.draw(new Rec(), env);
        assertTrue(log.contains("fill 50.0,0.0,50.0,20.0 r0.0 3dffffff"), "pressed overlay");
        log.clear();
        // The release at (60,50) is outside root. pad, the pressed component, still gets
        // POINTER_UP as target, but no CLICK follows and the call returns false.
        assertFalse(tree.pointerUp(60, 50));
        assertEquals(List.of("root POINTER_UP CAPTURE", "pad POINTER_UP TARGET", "root POINTER_UP BUBBLE"), log,
                "no click outside");
    }

    @Test
    void dragStartsMovesWithFrozenHoverAndEnds() {
        Box root = new Box("root", Style.row());
        Box handle = root.add(new Box("handle", Style.row().width(50)));
        handle.draggable(true);
        handle.interactive(true);
        UiTree tree = new UiTree(root);
        tree.layout(new Rect(0, 0, 100, 20));
        // Handle is hovered before the press, and the log is cleared so only the drag sequence is
        // checked.
        tree.pointerMove(10, 5);
        log.clear();

        tree.pointerDown(10, 5);
        // (80,5) is past handle's right edge at 50, yet handle stays hovered and still receives
        // DRAG.
        assertTrue(tree.pointerMove(80, 5));
        assertSame(handle, tree.hovered(), "hover is frozen while dragging");
        tree.pointerUp(80, 5);
        // Only handle's lines are kept: DRAG_START comes before POINTER_DOWN on the press, and
        // DRAG_END comes before POINTER_UP on the release.
        assertEquals(List.of("handle DRAG_START TARGET", "handle POINTER_DOWN TARGET", "handle DRAG TARGET",
                "handle DRAG_END TARGET", "handle POINTER_UP TARGET"), log.stream().filter(l -> l.startsWith("handle")).toList());
    }

    /** 一个 50 高的滚动容器，装 5 个 20 高的 slot。 */
    private ScrollContainer scroller(Component parent, String prefix) {
        // Content of 5 × 20 = 100 inside a height of 50 gives a scroll limit of 50.
        ScrollContainer sc = parent.add(new ScrollContainer(Style.column().height(50)));
        for (int i = 0; i < 5; i++) slot(sc, prefix + i, Style.row().height(20));
        return sc;
    }

    @Test
    void scrollMovesContentWithinItsLimits() {
        Box root = new Box("root", Style.column());
        ScrollContainer sc = scroller(root, "s");
        Component first = sc.children().get(0);
        UiTree tree = new UiTree(root);
        tree.layout(new Rect(0, 0, 100, 100));

        // s3 is laid out at y 60..80 but outside the container's 0..50, and the container limits
        // hit testing too, so the hit goes to root.
        assertSame(root, tree.hitTest(10, 60), "content below the container is not hit");
        // Delta 0 leaves the offset unchanged, so nothing is consumed.
        assertFalse(tree.scrollAt(10, 10, 0));
        assertFalse(tree.scrollAt(10, 10, -1), "already at the top");
        // One unit is 20 px, so the next layout moves s0 from 0 to −20.
        assertTrue(tree.scrollAt(10, 10, 1));
        tree.layout(new Rect(0, 0, 100, 100));
        assertEquals(-20f, first.bounds().y());
        // Ten more units request 220, which is clamped to 50; once the offset is at its limit,
        // another unit changes nothing and returns false.
        assertTrue(tree.scrollAt(10, 10, 10));
        assertFalse(tree.scrollAt(10, 10, 1), "at the bottom");
        tree.layout(new Rect(0, 0, 100, 100));
        assertEquals(-50f, first.bounds().y(), "stops where the content ends");
        log.clear();
        tree.draw(new Rec(), env);
        // root logs its content first and the container logs none, so save is entry 1 and the clip
        // at entry 2 is the container's own bounds, not the shifted content.
        assertEquals("clip 0.0,0.0,100.0,50.0", log.get(2));
    }

    @Test
    void anInnerContainerAtItsLimitLetsTheOuterOneScroll() {
        Box root = new Box("root", Style.column());
        ScrollContainer outer = root.add(new ScrollContainer(Style.column().height(50)));
        ScrollContainer inner = scroller(outer, "s");
        outer.add(new Box("below", Style.row().height(30)));
        UiTree tree = new UiTree(root);
        // outer is 50 high and holds inner (50) and below (30), so its limit is 30; inner's limit
        // is 50.
        tree.layout(new Rect(0, 0, 100, 100));

        // inner, the deepest container under the pointer, takes the event and clamps 100 to 50;
        // outer does not move, so inner stays at y 0.
        assertTrue(tree.scrollAt(10, 10, 5));
        tree.layout(new Rect(0, 0, 100, 100));
        assertEquals(0f, inner.bounds().y(), "the inner one moved first");
        // inner is at its limit and does not consume, so the event bubbles to outer, which clamps
        // to 30 and lifts inner to −30.
        assertTrue(tree.scrollAt(10, 10, 5));
        tree.layout(new Rect(0, 0, 100, 100));
        assertEquals(-30f, inner.bounds().y());
    }

    @Test
    void keysAndCharactersReachTheFocusedWidget() {
        Box root = new Box("root", Style.row());
        WidgetSlot s = slot(root, "w", Style.row().width(50));
        UiTree tree = new UiTree(root);
        tree.layout(new Rect(0, 0, 100, 20));
        // With nothing focused, the key is not consumed.
        assertFalse(tree.keyDown(65), "nothing focused");
        tree.keyUp(65);
        tree.requestFocus(s);
        log.clear();

        // Modifiers 2 reach the widget, and the first press is not a repeat.
        assertTrue(tree.keyDown(65, 2));
        // A second keyDown of 65 with no keyUp in between is deduced as a repeat. The event is
        // marked, the widget gets repeat true with modifiers 0, and the counter becomes 1.
        assertTrue(tree.keyDown(65));
        assertEquals(1, tree.repeatsDeduced());
        assertTrue(tree.charTyped('x'));
        // Widgets have no key-up hook, so KEY_UP only passes root in capture and bubble and is not
        // consumed; 65 is then no longer held.
        assertFalse(tree.keyUp(65));
        assertFalse(tree.isKeyHeld(65));
        assertEquals(List.of("root KEY_DOWN CAPTURE", "w key 65 2 false", "root KEY_DOWN CAPTURE repeat", "w key 65 0 true",
                "root CHAR CAPTURE", "w char x", "root KEY_UP CAPTURE", "root KEY_UP BUBBLE"), log);
        tree.keyDown(66);
        tree.keyDown(67);
        log.clear();
        // 66 and 67 are still held, so each gets a KEY_UP and the count is 2; a second call finds
        // none held.
        assertEquals(2, tree.releaseAllKeys());
        assertFalse(tree.isKeyHeld(66));
        assertEquals(0, tree.releaseAllKeys());
        assertEquals(List.of("root KEY_UP CAPTURE", "root KEY_UP BUBBLE", "root KEY_UP CAPTURE", "root KEY_UP BUBBLE"), log);
    }

    @Test
    void focusCyclesThroughFocusablesInTreeOrder() {
        Box root = new Box("root", Style.row());
        WidgetSlot a = slot(root, "a", Style.row().width(30));
        Box b = root.add(new Box("b", Style.row().width(30)));
        b.focusable(true);
        Box plain = root.add(new Box("plain", Style.row().width(30)));
        WidgetSlot c = slot(plain, "c", Style.row().grow(1));
        UiTree tree = new UiTree(root);
        // Focus order follows the tree: a, then the focusable box b, then c inside plain. plain
        // itself is not focusable.
        tree.layout(new Rect(0, 0, 100, 20));

        assertTrue(tree.focusNext());
        assertSame(a, tree.focused());
        tree.draw(new Rec(), env);
        // Keyboard focus draws the ring: a 1-wide stroke inset by 0.5 on a's 0..30 × 0..20 bounds,
        // with radius 6 − 0.5 = 5.5, in the palette's ring colour.
        assertTrue(log.contains("stroke 0.5,0.5,29.0,19.0 r5.5 w1.0 ff3399ff"), "keyboard focus shows the ring");
        log.clear();
        tree.focusNext();
        assertSame(b, tree.focused());
        assertFalse(a.focused());
        // The old focus is blurred before the new one gets FOCUS, and a Box target gets all three
        // phases.
        assertEquals(List.of("root BLUR CAPTURE", "a focus false", "root FOCUS CAPTURE", "b FOCUS TARGET", "root FOCUS BUBBLE"), log);
        tree.focusPrevious();
        tree.focusPrevious();
        // From b, two steps back pass a and wrap around to the last focusable, c.
        assertSame(c, tree.focused(), "wraps around");
        // plain is not focusable, so the request is rejected and focus stays on c.
        assertThrows(IllegalArgumentException.class, () -> tree.requestFocus(plain));
        assertSame(c, tree.focused());
    }

    @Test
    void focusNextRevealsTheFocusedComponentInEachScrollContainer() {
        Box root = new Box("root", Style.column());
        ScrollContainer outer = root.add(new ScrollContainer(Style.column().height(60)));
        outer.add(new Box("top", Style.row().height(40)));
        ScrollContainer sc = scroller(outer, "s");
        UiTree tree = new UiTree(root);
        Rect viewport = new Rect(0, 0, 100, 100);
        // outer is 60 high and top takes 0..40, which puts sc at 40..90, partly below outer's
        // bottom; sc holds s0..s4.
        tree.layout(viewport);

        // Each focusNext reveals the new target in sc and in outer. After the layout that applies
        // the offsets, the target must lie fully within both.
        for (int i = 0; i < 5; i++) {
            tree.focusNext();
            tree.layout(viewport);
            Rect f = tree.focused().bounds();
            for (Rect view : List.of(sc.bounds(), outer.bounds())) {
                assertTrue(f.y() >= view.y() && f.y() + f.height() <= view.y() + view.height(), i + ": " + f + " in " + view);
            }
        }
        Rect last = tree.focused().bounds();
        // After s4, sc has scrolled only until s4's bottom meets sc's bottom.
        assertEquals(sc.bounds().y() + sc.bounds().height(), last.y() + last.height(), "scrolled just enough");
        // Focus wraps to s0, which is revealed during focusNext, so revealFocus then changes
        // nothing; after layout s0 is back at sc's top.
        tree.focusNext();
        assertFalse(tree.revealFocus(), "already revealed");
        tree.layout(viewport);
        assertEquals(sc.bounds().y(), tree.focused().bounds().y(), "back to the top");
    }
}
