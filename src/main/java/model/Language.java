package model;

/**
 * A language the app can be shown in: its name, its locale code and whether it is the default.
 */
public class Language {

    private final String name;
    private final String code;
    private final boolean isDefault;

    public Language(String name, String code, boolean isDefault) {
        this.name = name;
        this.code = code;
        this.isDefault = isDefault;
    }
}
