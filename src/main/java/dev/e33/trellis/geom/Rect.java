/*
 * An axis-aligned float rectangle. contains is half-open, and inset gives a negative size when the
 * insets exceed the rectangle.
 */
package dev.e33.trellis.geom;

/** 矩形：左上角 (x,y) 与宽高。 */
public record Rect(float x, float y, float width, float height) {

    /** (px,py) 是否落在矩形内；左、上边算在内，右、下边不算，相邻矩形不会同时命中。 */
    public boolean contains(float px, float py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    /** 四边各向内收缩后的矩形。 */
    public Rect inset(Insets in) {
        return new Rect(x + in.left(), y + in.top(), width - in.left() - in.right(), height - in.top() - in.bottom());
    }
}
