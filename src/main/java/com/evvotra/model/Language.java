/*
 * Pairs a display name with a language code. Both are set once in the constructor, and there are
 * no setters, so an instance keeps its values for its whole life.
 */
package com.evvotra.model;

/**
 * One selectable app language, fixed at construction. code is the value saved as the
 * selectedLanguage preference; neither value is checked.
 */
public class Language {
    private String name;
    private String code;

    public Language(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
