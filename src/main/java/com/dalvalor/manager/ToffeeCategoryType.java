package com.dalvalor.manager;

/** The kinds of material of the editor's panel; the value is what the server and cache keys use. */
public enum ToffeeCategoryType {
    faceu("1"),
    gift("2");

    private final String value;

    ToffeeCategoryType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
