/*
 * Mutable 2D float point with separate public dx and dy offsets.
 */
package com.briletec.stickermaker.ui.image.edit;

class Point {
    float x, y;
    public float dx;
    public float dy;

    @Override
    public String toString() {
        return x + ", " + y;
    }
}
