/*
 * Holds a menu entry's display name, name and URL, which are set once in the constructor through
 * private setters and are read-only afterwards.
 */
package com.selnevo.cwcenter.activities.classes;

public class AppMenu {
    private String displayName;
    private String name;
    private String url;

    public AppMenu(String displayName, String name, String url) {
        this.setDisplayName(displayName);
        this.setName(name);
        this.setUrl(url);
    }

    public String getDisplayName() {
        return displayName;
    }
    public String getName() {
        return name;
    }
    public String getUrl() {
        return url;
    }
    private void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    private void setName(String name) {
        this.name = name;
    }
    private void setUrl(String url) {
        // A null URL, or the literal text "null" in any letter case, is stored as an empty string,
        // so getUrl never returns null.
        if(url == null || url.equalsIgnoreCase("null")) {
            url = "";
        }
        this.url = url;
    }
}
