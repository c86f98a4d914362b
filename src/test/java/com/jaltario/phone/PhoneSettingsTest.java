/*
 * Checks language lookup and cycling, label shortening and text lookup through PhoneLanguage and
 * PhoneSettings.
 */
package com.jaltario.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PhoneSettingsTest {
    @Test
    void unknownLanguagesFallBackToEnglishAndTheCycleWraps() {
        // Lookup is expected to ignore case, as "EN_US" shows, and to map null to English.
        assertEquals(PhoneLanguage.ENGLISH, PhoneLanguage.fromCode("EN_US"));
        assertEquals(PhoneLanguage.ENGLISH, PhoneLanguage.fromCode(null));
        // ARABIC.next() wraps around to ENGLISH.
        assertEquals(PhoneLanguage.ENGLISH, PhoneLanguage.ARABIC.next());
        PhoneSettings settings = new PhoneSettings();
        // An unknown code set on the settings comes back as en_us, not as given.
        settings.setLanguageCode("xx_yy");
        assertEquals("en_us", settings.languageCode());
        settings.setLanguageCode("fr_fr");
        assertEquals("fr_fr", settings.languageCode());
    }

    @Test
    void shortLabelsAreCutToFiveCharactersOutsideEnglish() {
        // German cuts its settings label to five characters. English keeps its own short labels,
        // which can be longer, as "Photos" shows.
        assertEquals("Einst", PhoneLanguage.GERMAN.shortAppLabel(PhoneApp.SETTINGS));
        assertEquals("Set", PhoneLanguage.ENGLISH.shortAppLabel(PhoneApp.SETTINGS));
        assertEquals("Photos", PhoneLanguage.ENGLISH.shortAppLabel(PhoneApp.GALLERY));
        assertEquals("Chats", PhoneLanguage.FRENCH.shortAppLabel(PhoneApp.CHAT));
        assertEquals("GPT", PhoneLanguage.SPANISH.shortAppLabel(PhoneApp.CRAFTGPT));
        assertEquals("Navegador", PhoneLanguage.SPANISH.text("browser.title"));
        // A key with no translation is returned as the key itself.
        assertEquals("no.such.key", PhoneLanguage.GERMAN.text("no.such.key"));
    }
}
