package dev.e33.trellis.render;

/** 宿主的方框绘制器；本库只把它转交给 Widget。 */
public interface Boxes {}
