package dev.e33.trellis.geom;

/** 四边的内缩量，顺序为上、右、下、左。 */
public record Insets(float top, float right, float bottom, float left) {}
