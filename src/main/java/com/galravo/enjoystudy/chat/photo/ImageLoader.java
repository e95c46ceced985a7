/*
 * Holds nothing but a nested enum with the two constants FIFO and LIFO; the outer class itself has
 * no fields or methods.
 */
package com.galravo.enjoystudy.chat.photo;

public class ImageLoader {
    public static enum Type {
        FIFO, LIFO
    }
}
