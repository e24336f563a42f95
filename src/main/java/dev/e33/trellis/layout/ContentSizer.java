package dev.e33.trellis.layout;

/** 测量尺：布局向叶子询问其内容的自然大小。 */
@FunctionalInterface
public interface ContentSizer {

    /** 内容的自然宽高。 */
    Size measure();

    /** 宽高。 */
    record Size(float width, float height) {}
}
