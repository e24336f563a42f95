// Stand-in for the host program's renderer, for the example only: a trellis Canvas that paints
// into an in-memory image with java.awt (headless) and writes it as a PNG.

import dev.e33.trellis.geom.Rect;
import dev.e33.trellis.render.Canvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/** 宿主渲染器的替身：用 Graphics2D 把圆角矩形画进内存图像。 */
public final class ImageCanvas implements Canvas {

    private final BufferedImage image;
    private final Graphics2D g;
    /** save 时压入的裁剪区；null 表示不裁剪。 */
    private final List<Shape> saved = new ArrayList<>();

    public ImageCanvas(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    private static Shape shape(Rect r, float radius) {
        return new RoundRectangle2D.Float(r.x(), r.y(), r.width(), r.height(), radius * 2, radius * 2);
    }

    @Override public void fillRoundRect(Rect rect, float radius, int argb) {
        g.setColor(new Color(argb, true));
        g.fill(shape(rect, radius));
    }

    @Override public void strokeRoundRect(Rect rect, float radius, float width, int argb) {
        g.setColor(new Color(argb, true));
        g.setStroke(new BasicStroke(width));
        g.draw(shape(rect, radius));
    }

    @Override public void save() { saved.add(g.getClip()); }

    @Override public void clip(Rect r) { g.clip(new Rectangle2D.Float(r.x(), r.y(), r.width(), r.height())); }

    @Override public void restore() { g.setClip(saved.remove(saved.size() - 1)); }

    /** 把画好的图写成 PNG。 */
    public void writePng(File file) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }
}
