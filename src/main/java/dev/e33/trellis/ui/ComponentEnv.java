/*
 * Host capabilities for one frame: the widget palette and the text and box drawers that are passed
 * on to widgets.
 */
package dev.e33.trellis.ui;

import dev.e33.trellis.render.Boxes;
import dev.e33.trellis.render.Glyphs;
import dev.e33.trellis.ui.widget.WidgetPalette;

/** 一帧的宿主能力：配色、文字与方框绘制器，由宿主实现。 */
public interface ComponentEnv {

    WidgetPalette palette();

    Glyphs glyphs();

    Boxes boxes();
}
