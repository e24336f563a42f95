/*
 * Owns the root of a component tree and drives it from host input. layout rebuilds the layout
 * nodes, solves them with FlexLayout against the viewport and then calls onLayout on each
 * component. Pointer input is hit-tested to the deepest component, then raised to the nearest
 * interactive ancestor for hover and press. Keyboard input goes to the focused component, and
 * every event passes through capture, target and bubble phases. The hovered, pressed, dragging and
 * focused fields carry state between calls, and tick should precede input and drawing so that
 * hover transitions and drawing use the current frame time.
 */
package dev.e33.trellis.ui;

import dev.e33.trellis.geom.Rect;
import dev.e33.trellis.layout.FlexLayout;
import dev.e33.trellis.render.Canvas;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * 持有一棵 {@link Component} 树的根：负责布局、绘制、命中测试，以及指针、键盘与焦点事件的分发。
 */
public final class UiTree {

    private final Component root;
    /**
     * Defaults to 2 via the one-argument constructor; in this class it is only stored and
     * returned.
     */
    private final float unit;

    private Component hovered;   // 当前 hover 的交互面（没有时为 null）
    private Component focused;   // 键盘焦点（null = 无）
    private Component pressed;   // 按下中的交互面（非 null = 按下中）
    private Component dragging;  // 拖动中的组件（非 null 时指针移动都发给它）
    /**
     * A TreeSet, so releaseAllKeys emits KEY_UP in ascending key-code order.
     */
    private final Set<Integer> heldKeys = new TreeSet<>(); // 当前按住的键，用来推断重复按键
    private int repeatsDeduced;  // 推断出的重复按键次数

    private long nowNanos;

    public UiTree(Component root) { this(root, 2f); }

    public UiTree(Component root, float unitPx) {
        this.root = Objects.requireNonNull(root, "root");
        this.unit = unitPx;
    }

    public Component root() { return root; }
    public float unit() { return unit; }

    /** 按视口布局，{@code grid=0}。 */
    public void layout(Rect viewport) { layout(viewport, 0f); }

    /** 重建布局节点、求解布局，然后逐件调用 {@link Component#onLayout}。 */
    public void layout(Rect viewport, float grid) {
        // rebuild must come first, because solve reads the freshly built root node.
        root.rebuild();
        FlexLayout.solve(root.node(), viewport, grid);
        afterLayout(root);
    }

    private static void afterLayout(Component c) {
        c.onLayout();
        // 复制一份，onLayout 里改动子节点也不影响遍历
        for (Component child : List.copyOf(c.children())) {
            afterLayout(child);
        }
    }

    /** 每帧设置当前时间。 */
    public void tick(long nowNanos) { this.nowNanos = nowNanos; }
    public long nowNanos() { return nowNanos; }

    /** 不带宿主能力画整棵树。 */
    public void draw(Canvas g) { draw(g, null); }

    /**
     * Uses the time from the last tick, which is 0 if tick was never called.
     */
    public void draw(Canvas g, ComponentEnv env) { root.draw(g, nowNanos, env); }

    /** 返回 (x,y) 下最深的组件；后加的子节点优先。 */
    public Component hitTest(float x, float y) { return hit(root, x, y); }

    private static Component hit(Component c, float x, float y) {
        if (c.node() == null) return null;             // 尚未布局
        // Because a parent that misses skips its whole branch, a child whose hit area pokes
        // outside its parent's area cannot be hit there.
        if (!c.hitRect().contains(x, y)) return null;  // 不在本件命中区域内，整支跳过
        List<Component> kids = c.children();
        for (int i = kids.size() - 1; i >= 0; i--) {   // 后画的在上层，先查
            Component hit = hit(kids.get(i), x, y);
            if (hit != null) return hit;
        }
        // When no child matches, the component itself is returned, so any point inside the root
        // yields at least the root.
        return c;
    }

    /** 命中组件自身或最近的 interactive 祖先。 */
    private static Component interactiveTarget(Component hit) {
        // Returns null when nothing on the path from hit to the root is interactive, including a
        // null hit.
        for (Component c = hit; c != null; c = c.parent()) {
            if (c.interactive()) {
                return c;
            }
        }
        return null;
    }

    /**
     * 指针移动到 (x,y)。拖动中时只给拖动目标发 DRAG；否则更新 hover 并给交互面发 POINTER_MOVE。
     *
     * @return 拖动中，或 hover 目标有变化
     */
    public boolean pointerMove(float x, float y) {
        // While dragging, hover is frozen and no POINTER_MOVE is sent; every move goes only to the
        // drag owner.
        if (dragging != null) {
            dispatch(dragging, UiEvent.drag(x, y));
            return true;
        }
        Component target = hitTest(x, y);
        Component hoverTarget = interactiveTarget(target);
        // Compared by reference; moving within the same interactive surface leaves hover unchanged
        // and returns false.
        boolean changed = hoverTarget != hovered;
        if (changed) {
            // The old target is unhovered before the new one is hovered, so the hooks fire off
            // then on.
            if (hovered != null) {
                hovered.setHovered(false, nowNanos);
            }
            hovered = hoverTarget;
            if (hoverTarget != null) {
                hoverTarget.setHovered(true, nowNanos);
            }
        }
        if (hoverTarget != null) {
            // POINTER_MOVE goes to the interactive surface, not to the deepest hit component.
            dispatch(hoverTarget, new UiEvent(UiEvent.Type.POINTER_MOVE, x, y));
        }
        return changed;
    }

    /**
     * 指针在 (x,y) 按下：标记按下的交互面，必要时开始拖动、转移焦点，再发 POINTER_DOWN。
     *
     * @return 是否命中了组件
     */
    public boolean pointerDown(float x, float y) {
        Component target = hitTest(x, y);
        // May be null even when something was hit, if the hit has no interactive ancestor.
        pressed = interactiveTarget(target);
        // Clears any drag left over from an unmatched down.
        dragging = null;
        if (target != null) {
            if (pressed != null) {
                pressed.setPressed(true);
            }
            // 向上找最近的可拖或可聚焦组件；只有可拖的才开始拖动
            Component dragTarget;
            // Stops at the first component that is draggable or focusable. For example, a
            // focusable non-draggable ancestor that sits between the target and a draggable
            // grandparent blocks the drag.
            for (dragTarget = target; dragTarget != null && !dragTarget.draggable() && !dragTarget.focusable(); dragTarget = dragTarget.parent()) {}
            if (dragTarget != null && dragTarget.draggable()) {
                dragging = dragTarget;
                dispatch(dragTarget, UiEvent.dragStart(x, y));
            }
            // Only the hit component itself is checked for focusability, and pointer focus hides
            // the focus ring.
            if (target.focusable()) {
                requestFocus(target, false);
            }
            // Event order on press is dragStart, then blur/focus, then POINTER_DOWN.
            dispatch(target, new UiEvent(UiEvent.Type.POINTER_DOWN, x, y));
        }
        return target != null;
    }

    /**
     * 指针在 (x,y) 松开：结束拖动，给按下的交互面发 POINTER_UP；在它的命中区域内松开时再发 CLICK。
     *
     * @return 是否命中了组件
     */
    public boolean pointerUp(float x, float y) {
        Component target = hitTest(x, y);
        // Decided before pressed is cleared, using the pressed surface's hit area rather than the
        // release target; releasing outside sends POINTER_UP without CLICK.
        boolean clicked = pressed != null && pressed.hitRect().contains(x, y);
        Component owner = pressed;
        if (owner != null) {
            owner.setPressed(false);
        }
        pressed = null;
        // dragging is cleared before dragEnd is dispatched, so the drag owner's handler already
        // sees no active drag; dragEnd precedes POINTER_UP and CLICK.
        Component dragOwner = dragging;
        dragging = null;
        if (dragOwner != null) {
            dispatch(dragOwner, UiEvent.dragEnd(x, y));
        }
        if (owner != null) {
            dispatch(owner, new UiEvent(UiEvent.Type.POINTER_UP, x, y));
            if (clicked) {
                dispatch(owner, new UiEvent(UiEvent.Type.CLICK, x, y));
            }
        }
        // The result reflects only whether the release point hit something, not whether a press
        // was pending.
        return target != null;
    }

    /** 在 (x,y) 处滚动；返回是否有组件处理。 */
    public boolean scrollAt(float x, float y, double delta) {
        // A zero delta dispatches nothing and reports unhandled.
        if (delta == 0) {
            return false;
        }
        Component target = hitTest(x, y);
        // Scroll goes to the deepest hit component and bubbles from there.
        return target != null && dispatch(target, UiEvent.scroll(delta, x, y));
    }

    public Component hovered() { return hovered; }

    /** 按键按下，无修饰键。 */
    public boolean keyDown(int keyCode) { return keyDown(keyCode, 0); }

    /** 按键按下；已按住的键再次按下视为重复。 */
    public boolean keyDown(int keyCode, int modifiers) {
        UiEvent e = UiEvent.key(UiEvent.Type.KEY_DOWN, keyCode, modifiers);
        // Set.add returns false for a key already held. For example, keyDown(65) twice marks the
        // second event as a repeat and raises repeatsDeduced to 1.
        if (!heldKeys.add(keyCode)) {
            e.markRepeat();
            repeatsDeduced++;
        }
        return dispatchToFocus(e);
    }

    /** 按键松开，无修饰键。 */
    public boolean keyUp(int keyCode) { return keyUp(keyCode, 0); }

    public boolean keyUp(int keyCode, int modifiers) {
        // Removing a key that is not held does nothing, and KEY_UP is still dispatched.
        heldKeys.remove(keyCode);
        return dispatchToFocus(UiEvent.key(UiEvent.Type.KEY_UP, keyCode, modifiers));
    }

    public boolean isKeyHeld(int keyCode) {
        return heldKeys.contains(keyCode);
    }

    public int repeatsDeduced() { return repeatsDeduced; }

    /** 释放所有按住的键，对每个键向焦点发 KEY_UP；返回释放的键数。 */
    public int releaseAllKeys() {
        if (heldKeys.isEmpty()) {
            return 0;
        }
        // Keys are copied and cleared before dispatch, so isKeyHeld is false inside the KEY_UP
        // handlers.
        List<Integer> released = new ArrayList<>(heldKeys);
        heldKeys.clear();
        for (int key : released) {
            dispatchToFocus(UiEvent.key(UiEvent.Type.KEY_UP, key));
        }
        // Counts every released key, even when no focus received the events.
        return released.size();
    }

    public boolean charTyped(char code) {
        return dispatchToFocus(UiEvent.typed(code));
    }

    /** 把键盘事件发给焦点组件；没有焦点时返回 false。 */
    private boolean dispatchToFocus(UiEvent event) {
        if (focused == null) {
            return false;
        }
        return dispatch(focused, event);
    }

    public Component focused() { return focused; }

    /** 同 {@link #focusNext(boolean) focusNext(true)}。 */
    public boolean focusNext() { return focusNext(true); }

    /** 同 {@link #focusNext(boolean) focusNext(false)}。 */
    public boolean focusPrevious() { return focusNext(false); }

    /** 在可聚焦组件中按树序循环移动焦点，并让焦点滚到可见处。 */
    public boolean focusNext(boolean forward) {
        List<Component> order = focusOrder(root);
        if (order.isEmpty()) {
            return false;
        }
        // indexOf yields -1 when there is no focus or the focus is no longer in the order. With 3
        // entries, forward from index 2 gives floorMod(3,3)=0, backward from 0 gives 2, and -1
        // backward starts at 2.
        int idx = order.indexOf(focused);
        int to = idx < 0
                ? (forward ? 0 : order.size() - 1)
                : Math.floorMod(idx + (forward ? 1 : -1), order.size());
        // Counts as keyboard focus, so the ring becomes visible.
        requestFocus(order.get(to), true);
        revealFocus();
        return true;
    }

    /**
     * 让焦点组件的每个 {@link ScrollContainer} 祖先滚动到能看见它的位置。
     *
     * @return 是否有容器发生滚动
     */
    public boolean revealFocus() {
        Component f = focused;
        if (f == null) {
            return false;
        }
        boolean moved = false;
        // Starts at the parent and visits every ScrollContainer ancestor, not just the nearest
        // one.
        for (Component c = f.parent(); c != null; c = c.parent()) {
            if (c instanceof ScrollContainer sc) {
                // The non-short-circuit |= ensures that every container's reveal still runs after
                // one has already moved.
                moved |= sc.reveal(f.bounds());
            }
        }
        return moved;
    }

    /** 按先序遍历收集可聚焦组件。 */
    private static List<Component> focusOrder(Component root) {
        List<Component> out = new ArrayList<>();
        collectFocusable(root, out);
        return out;
    }

    private static void collectFocusable(Component c, List<Component> out) {
        // Pre-order: a parent comes before its children, and children keep their list order.
        if (c.focusable()) {
            out.add(c);
        }
        for (Component child : c.children()) {
            collectFocusable(child, out);
        }
    }

    /** 以键盘方式请求焦点。 */
    public void requestFocus(Component component) { requestFocus(component, true); }

    /** 把焦点移到 component（null = 清除焦点）；fromKeyboard 决定是否显示焦点框。 */
    public void requestFocus(Component component, boolean fromKeyboard) {
        // Rejects before any state changes; null is allowed and clears focus.
        if (component != null && !component.focusable()) {
            throw new IllegalArgumentException("这个组件不是 focusable 的：" + component);
        }
        Component old = focused;
        // Re-focusing the same component only updates ring visibility and sends no blur or focus.
        if (old == component) {
            if (component != null) {
                component.setFocusVisible(fromKeyboard);
            }
            return;
        }
        // Fields and flags change before any event, so the blur and focus handlers see the new
        // focus.
        focused = component;
        if (old != null) old.setFocused(false);
        if (component != null) {
            component.setFocused(true);
            component.setFocusVisible(fromKeyboard);
        }
        if (old != null) {
            dispatch(old, UiEvent.blur());
        }
        // The reference check also stops focus when a blur handler has moved focus elsewhere.
        if (focused == component && component != null) {
            dispatch(component, UiEvent.focus());      // blur 处理中焦点可能已被改走，改走了就不再发 focus
        }
    }

    /**
     * 分三个阶段分发事件：从根到父的捕获、目标本身、从父到根的冒泡；任一处理返回 true 即停止。
     */
    private static boolean dispatch(Component target, UiEvent event) {
        // Inserting at index 0 orders the ancestors from root to parent.
        List<Component> ancestors = new ArrayList<>();
        for (Component c = target.parent(); c != null; c = c.parent()) {
            ancestors.add(0, c);   // 从根到父排列
        }
        // capture
        event.setPhase(UiEvent.Phase.CAPTURE);
        // A capture handler that consumes the event keeps it from the target and from the bubble
        // phase.
        for (Component c : ancestors) {
            if (c.handle(event)) {
                return true;
            }
        }
        // target
        event.setPhase(UiEvent.Phase.TARGET);
        if (target.handle(event)) {
            return true;
        }
        // bubble
        event.setPhase(UiEvent.Phase.BUBBLE);
        for (int i = ancestors.size() - 1; i >= 0; i--) {
            if (ancestors.get(i).handle(event)) {
                return true;
            }
        }
        return false;
    }
}
