/*
 * Holds an immutable width and height pair as boxed Integers that are read back as ints.
 */
package com.wellelia.main.code.objects;

public class OrientationSizeObject {

    private final Integer height;
    private final Integer width;

    /**
     * Width comes first here, while the fields are declared height first.
     */
    public OrientationSizeObject(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

}
