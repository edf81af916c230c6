/*
 * Immutable: both fields are set once in the constructor and have no setters.
 */
package model;

/** An app language the user can pick: its name in its own script and its locale code. */
public class LanguageOption {

    private final String name;
    private final String code;

    public LanguageOption(String name, String code) {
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
