/*
 * Checked exception caught around bitmap decoding; its message constructor also releases half the
 * shared loader's image cache.
 */
package com.health.client.common.engine;

public class OutOfMemoryException extends Exception {
    private static final long serialVersionUID = 1L;

    public OutOfMemoryException() {
        super();
    }

    public OutOfMemoryException(String message) {
        super(message);
        BaseEngine.singleton().getImageLoader().releaseHalfCache();
    }
}
