package dev.e33.trellis.layout;

/**
 * 布局样式：主轴方向、固定宽高（NaN 为不固定）与 grow 权重。
 *
 * @param vertical true 时子节点竖排，否则横排
 */
public record Style(boolean vertical, float width, float height, float grow) {

    /** 横排、不固定大小、不伸展。 */
    public static Style row() { return new Style(false, Float.NaN, Float.NaN, 0f); }

    /** 竖排、不固定大小、不伸展。 */
    public static Style column() { return new Style(true, Float.NaN, Float.NaN, 0f); }

    /** 固定宽度。 */
    public Style width(float value) { return new Style(vertical, value, height, grow); }

    /** 固定高度。 */
    public Style height(float value) { return new Style(vertical, width, value, grow); }

    /** 分享主轴剩余空间的权重。 */
    public Style grow(float value) { return new Style(vertical, width, height, value); }
}
