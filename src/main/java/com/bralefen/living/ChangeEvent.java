package com.bralefen.living;

/** Something that floats up the live screen: what it is (type) and its value. */
final class ChangeEvent {
    static final String TYPE_GIFT = "gift";

    final String type;
    final String value;

    ChangeEvent(String type, String value) {
        this.type = type;
        this.value = value;
    }
}
