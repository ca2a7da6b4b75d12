package com.torrovex.launcher.util;

/**
 * Supplies a value when it is asked for.
 */
public abstract class Provider<T> {

    public abstract T get();

    public static <T> Provider<T> of(final T value) {
        return new Provider<T>() {
            @Override
            public T get() {
                return value;
            }
        };
    }
}
