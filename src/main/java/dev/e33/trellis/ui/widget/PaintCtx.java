package dev.e33.trellis.ui.widget;

import dev.e33.trellis.geom.Rect;
import dev.e33.trellis.render.Boxes;
import dev.e33.trellis.render.Canvas;
import dev.e33.trellis.render.Glyphs;

/** Widget 一次绘制所需的一切：边界、画布、配色、宿主绘制器、时间与 hover 软值。 */
public record PaintCtx(Rect bounds, Canvas canvas, WidgetPalette palette, Glyphs glyphs, Boxes boxes,
                       long nowNanos, float hover) {}
