package com.zenvilin.protocol;

/**
 * Line length of the EKLZ texts, fixed at activation: 16 or 40 characters.
 */
public enum ByteSize {
    _16(16),
    _40(40);

    private final int size;

    ByteSize(int size) {
        this.size = size;
    }

    public int size() {
        return size;
    }

    /**
     * Null for any length other than 16 or 40.
     */
    public static ByteSize of(int size) {
        for (ByteSize s : values())
            if (s.size == size)
                return s;
        return null;
    }
}
