package dev.e33.trellis.render;

import dev.e33.trellis.geom.Rect;

/** 画布：宿主实现，组件树只通过它作画。颜色均为 ARGB。 */
public interface Canvas {

    /** 填充圆角矩形。 */
    void fillRoundRect(Rect rect, float radius, int argb);

    /** 描圆角矩形的边，线宽 width，居中于 rect 的边上。 */
    void strokeRoundRect(Rect rect, float radius, float width, int argb);

    /** 保存当前裁剪状态。 */
    void save();

    /** 把裁剪区与 rect 相交。 */
    void clip(Rect rect);

    /** 恢复到上一次 {@link #save()} 时的状态。 */
    void restore();
}
