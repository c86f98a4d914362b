/*
 * Holds the phone's user settings, with defaults set in the field initializers: accent color,
 * theme and filter flags, world timer alarm, language code and favorite apps. The language code
 * and favorites getters repair null values when read, and setLanguageCode only stores codes that
 * PhoneLanguage recognises.
 */
package com.jaltario.phone;

import java.util.ArrayList;
import java.util.List;

public final class PhoneSettings {
    private int accentColor = 0xFF55D6BE;
    private boolean modernMinecraftTheme = true;
    private boolean telephoneFilterEnabled = true;
    private boolean worldTimerAlarmEnabled;
    private String languageCode = PhoneLanguage.ENGLISH.code();
    /**
     * Default favorites; the list is mutable, so callers of favoriteApps() can edit it in place.
     */
    private List<PhoneApp> favoriteApps = new ArrayList<>(List.of(
            PhoneApp.CHAT,
            PhoneApp.CALLS,
            PhoneApp.NOTES,
            PhoneApp.CAMERA
    ));

    public int accentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public boolean modernMinecraftTheme() {
        return modernMinecraftTheme;
    }

    public void setModernMinecraftTheme(boolean modernMinecraftTheme) {
        this.modernMinecraftTheme = modernMinecraftTheme;
    }

    public boolean telephoneFilterEnabled() {
        return telephoneFilterEnabled;
    }

    public void setTelephoneFilterEnabled(boolean telephoneFilterEnabled) {
        this.telephoneFilterEnabled = telephoneFilterEnabled;
    }

    public boolean worldTimerAlarmEnabled() {
        return worldTimerAlarmEnabled;
    }

    public void setWorldTimerAlarmEnabled(boolean worldTimerAlarmEnabled) {
        this.worldTimerAlarmEnabled = worldTimerAlarmEnabled;
    }

    public String languageCode() {
        // Replaces a null or blank code with "en_us" and stores it; a non-blank code is returned
        // as stored, even one that fromCode would not recognise.
        if (languageCode == null || languageCode.isBlank()) {
            languageCode = PhoneLanguage.ENGLISH.code();
        }
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        // Unknown codes are stored as ENGLISH's code, e.g. "xx" becomes "en_us".
        this.languageCode = PhoneLanguage.fromCode(languageCode).code();
    }

    public List<PhoneApp> favoriteApps() {
        // A missing list becomes empty, not the default four apps.
        if (favoriteApps == null) {
            favoriteApps = new ArrayList<>();
        }
        return favoriteApps;
    }
}
