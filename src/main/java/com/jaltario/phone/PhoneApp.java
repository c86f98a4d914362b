/*
 * Enumerates the phone's apps, each with a fixed display label; localized names come from
 * PhoneLanguage.appLabel, so label() stays the same whatever language is chosen.
 */
package com.jaltario.phone;

public enum PhoneApp {
    HOME("Home"),
    CHAT("Chat"),
    CALLS("Calls"),
    NOTES("Notes"),
    TODOS("To-dos"),
    CLOCK("Clock"),
    SETTINGS("Settings"),
    CAMERA("Camera"),
    GALLERY("Gallery"),
    BROWSER("Browser"),
    CRAFTGPT("CraftGPT"),
    CALCULATOR("Calculator"),
    CHEST("Chest");

    private final String label;

    PhoneApp(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
