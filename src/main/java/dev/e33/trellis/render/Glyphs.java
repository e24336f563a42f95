package dev.e33.trellis.render;

/** 宿主的文字绘制器；本库只把它转交给 Widget。 */
public interface Glyphs {}
