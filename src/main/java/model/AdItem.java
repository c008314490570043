/*
 * Holds one feed entry's four text fields, read once from the JSON object at construction and
 * returned unchanged by the getters.
 */
package model;

import org.json.JSONObject;

/**
 * One app of the more-apps feed, an entry such as
 * {"title": "...", "attribution": "...", "package": "...", "icon": "https://..."}.
 */
public class AdItem {

    private final String title;
    private final String attribution;
    private final String packageName;
    private final String iconUrl;

    /**
     * optString returns an empty string rather than null for a missing key, so every getter
     * returns non-null even for an entry without some fields.
     */
    public AdItem(JSONObject entry) {
        title = entry.optString("title");
        attribution = entry.optString("attribution");
        packageName = entry.optString("package");
        iconUrl = entry.optString("icon");
    }

    public String getTitle() {
        return title;
    }

    public String getAttribution() {
        return attribution;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
