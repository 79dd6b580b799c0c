package com.branoro.msmartsdk.common.utils;

/** Builds "Name<key:value,...>" texts for toString. */
public class ObjectToString {
    private final StringBuilder sb;
    private boolean first = true;

    public ObjectToString(String name) {
        sb = new StringBuilder(name).append('<');
    }

    public ObjectToString append(String key, Object value) {
        if (!first) {
            sb.append(',');
        }
        first = false;
        sb.append(key).append(':').append(value);
        return this;
    }

    public String build() {
        return toString();
    }

    @Override
    public String toString() {
        return sb.toString() + ">";
    }
}
