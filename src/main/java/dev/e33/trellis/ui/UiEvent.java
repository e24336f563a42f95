/*
 * Carries one event through the tree. Type and position are fixed at creation, and the
 * package-private factories fill only the payload their kind uses: scroll delta, key code and
 * modifiers, or character. The other payload fields stay at zero, the char default and false. The
 * dispatcher sets phase for each step of delivery and can mark a key-down as a repeat, so handlers
 * read both when they receive the event.
 */
package dev.e33.trellis.ui;

/** 沿组件树分发的事件；阶段由 {@link UiTree} 在分发时设置。 */
public final class UiEvent {

    /** 事件种类。 */
    public enum Type {
        POINTER_MOVE, POINTER_DOWN, POINTER_UP, CLICK, DRAG_START, DRAG, DRAG_END, SCROLL,
        KEY_DOWN, KEY_UP, CHAR, FOCUS, BLUR
    }

    /** 分发阶段：捕获（根到父）、目标、冒泡（父到根）。 */
    public enum Phase { CAPTURE, TARGET, BUBBLE }

    private final Type type;
    private final float x;
    private final float y;
    private double delta;
    private int keyCode;
    private int modifiers;
    private char character;
    private boolean repeat;
    /**
     * Null until the dispatcher first sets it.
     */
    private Phase phase;

    UiEvent(Type type, float x, float y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }

    static UiEvent drag(float x, float y) { return new UiEvent(Type.DRAG, x, y); }

    static UiEvent dragStart(float x, float y) { return new UiEvent(Type.DRAG_START, x, y); }

    static UiEvent dragEnd(float x, float y) { return new UiEvent(Type.DRAG_END, x, y); }

    /** 滚动量 delta 为正时向下滚。 */
    static UiEvent scroll(double delta, float x, float y) {
        // delta is in scroll units; ScrollContainer turns each unit into 20 px.
        UiEvent e = new UiEvent(Type.SCROLL, x, y);
        e.delta = delta;
        return e;
    }

    /**
     * Key events carry no position, so x and y stay 0.
     */
    static UiEvent key(Type type, int keyCode, int modifiers) {
        UiEvent e = new UiEvent(type, 0f, 0f);
        e.keyCode = keyCode;
        e.modifiers = modifiers;
        return e;
    }

    static UiEvent key(Type type, int keyCode) { return key(type, keyCode, 0); }

    static UiEvent typed(char character) {
        UiEvent e = new UiEvent(Type.CHAR, 0f, 0f);
        e.character = character;
        return e;
    }

    static UiEvent focus() { return new UiEvent(Type.FOCUS, 0f, 0f); }

    static UiEvent blur() { return new UiEvent(Type.BLUR, 0f, 0f); }

    public Type type() { return type; }

    public Phase phase() { return phase; }

    void setPhase(Phase value) { phase = value; }

    public float x() { return x; }

    public float y() { return y; }

    /** 滚动量（SCROLL）。 */
    public double delta() { return delta; }

    public int keyCode() { return keyCode; }

    public int modifiers() { return modifiers; }

    /** 是否为按住不放产生的重复按键。 */
    public boolean isRepeat() { return repeat; }

    /**
     * Nothing clears repeat once it is set, so the flag stays with this one event.
     */
    void markRepeat() { repeat = true; }

    /** 输入的字符（CHAR）。 */
    public char character() { return character; }
}
