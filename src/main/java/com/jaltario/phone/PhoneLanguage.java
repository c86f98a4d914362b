/*
 * Maps each supported language to a locale-style code and a native display name, and supplies the
 * phone's localized app names and UI strings. fromCode turns a code stored in PhoneSettings back
 * into a language, and next cycles through the languages in declaration order. shortAppLabel
 * builds on appLabel, cutting names to at most five characters apart from a few fixed short forms,
 * and text looks up the remaining strings by key.
 */
package com.jaltario.phone;

import java.util.Arrays;

public enum PhoneLanguage {
    ENGLISH("en_us", "English"),
    GERMAN("de_de", "Deutsch"),
    SPANISH("es_es", "Español"),
    FRENCH("fr_fr", "Français"),
    ARABIC("ar_sa", "العربية");

    private final String code;
    private final String label;

    PhoneLanguage(String code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Unknown or null codes fall back to ENGLISH, e.g. fromCode("it_it") returns ENGLISH; null
     * never matches because the comparison is code.equals(null).
     */
    public static PhoneLanguage fromCode(String code) {
        return Arrays.stream(values())
                .filter(language -> language.code.equals(code))
                .findFirst()
                .orElse(ENGLISH);
    }

    /**
     * Wraps around by ordinal: ARABIC has ordinal 4, so (4 + 1) % 5 = 0 gives ENGLISH again.
     */
    public PhoneLanguage next() {
        PhoneLanguage[] languages = values();
        return languages[(ordinal() + 1) % languages.length];
    }

    public String code() {
        return code;
    }

    public String label() {
        return label;
    }

    /**
     * Both levels are exhaustive enum switch expressions with no default, so adding a language or
     * an app will not compile until every table here gets an entry.
     */
    public String appLabel(PhoneApp app) {
        return switch (this) {
            case GERMAN -> switch (app) {
                case HOME -> "JaltaRio";
                case CHAT -> "Chats";
                case CALLS -> "Anrufe";
                case NOTES -> "Notizen";
                case TODOS -> "Aufgaben";
                case CLOCK -> "Timer";
                case SETTINGS -> "Einstellungen";
                case CAMERA -> "Kamera";
                case GALLERY -> "Galerie";
                case BROWSER -> "Browser";
                case CRAFTGPT -> "CraftGPT";
                case CALCULATOR -> "Rechner";
                case CHEST -> "Kiste";
            };
            case SPANISH -> switch (app) {
                case HOME -> "JaltaRio";
                case CHAT -> "Chats";
                case CALLS -> "Llamadas";
                case NOTES -> "Notas";
                case TODOS -> "Tareas";
                case CLOCK -> "Temporizador";
                case SETTINGS -> "Ajustes";
                case CAMERA -> "Cámara";
                case GALLERY -> "Galería";
                case BROWSER -> "Navegador";
                case CRAFTGPT -> "CraftGPT";
                case CALCULATOR -> "Calculadora";
                case CHEST -> "Cofre";
            };
            case FRENCH -> switch (app) {
                case HOME -> "JaltaRio";
                case CHAT -> "Chats";
                case CALLS -> "Appels";
                case NOTES -> "Notes";
                case TODOS -> "Tâches";
                case CLOCK -> "Minuteur";
                case SETTINGS -> "Réglages";
                case CAMERA -> "Caméra";
                case GALLERY -> "Galerie";
                case BROWSER -> "Navigateur";
                case CRAFTGPT -> "CraftGPT";
                case CALCULATOR -> "Calculatrice";
                case CHEST -> "Coffre";
            };
            case ARABIC -> switch (app) {
                case HOME -> "كرافت فون";
                case CHAT -> "الدردشة";
                case CALLS -> "المكالمات";
                case NOTES -> "الملاحظات";
                case TODOS -> "المهام";
                case CLOCK -> "المؤقت";
                case SETTINGS -> "الإعدادات";
                case CAMERA -> "الكاميرا";
                case GALLERY -> "المعرض";
                case BROWSER -> "المتصفح";
                case CRAFTGPT -> "CraftGPT";
                case CALCULATOR -> "الحاسبة";
                case CHEST -> "الصندوق";
            };
            case ENGLISH -> switch (app) {
                case HOME -> "JaltaRio";
                case CHAT -> "Chats";
                case CALLS -> "Calls";
                case NOTES -> "Notes";
                case TODOS -> "To-dos";
                case CLOCK -> "Timer";
                case SETTINGS -> "Settings";
                case CAMERA -> "Camera";
                case GALLERY -> "Gallery";
                case BROWSER -> "Browser";
                case CRAFTGPT -> "CraftGPT";
                case CALCULATOR -> "Calculator";
                case CHEST -> "Chest";
            };
        };
    }

    /**
     * Keeps labels of up to five characters and cuts longer ones to their first five, e.g. GERMAN
     * CALLS "Anrufe" becomes "Anruf" and GERMAN SETTINGS "Einstellungen" becomes "Einst".
     * substring counts UTF-16 units, not visible characters.
     */
    public String shortAppLabel(PhoneApp app) {
        String label = appLabel(app);
        return switch (app) {
            // Only English gets hand-picked abbreviations for these three apps; other languages
            // are truncated as in the default case, so Spanish "Ajustes" becomes "Ajust".
            case SETTINGS -> this == ENGLISH ? "Set" : label.length() <= 5 ? label : label.substring(0, 5);
            case GALLERY -> this == ENGLISH ? "Photos" : label.length() <= 5 ? label : label.substring(0, 5);
            case BROWSER -> this == ENGLISH ? "Web" : label.length() <= 5 ? label : label.substring(0, 5);
            // The same short forms are used in every language.
            case CRAFTGPT -> "GPT";
            case CALCULATOR -> "Calc";
            default -> label.length() <= 5 ? label : label.substring(0, 5);
        };
    }

    /**
     * Looks up a UI string by key; an unknown key is returned unchanged, e.g. text("timer.title")
     * yields "timer.title", so a missing entry shows its key instead of failing.
     */
    public String text(String key) {
        return switch (key) {
            case "settings.title" -> switch (this) {
                case ENGLISH -> "Settings";
                case GERMAN -> "Einstellungen";
                case SPANISH -> "Ajustes";
                case FRENCH -> "Réglages";
                case ARABIC -> "الإعدادات";
            };
            case "settings.subtitle" -> switch (this) {
                case ENGLISH -> "Theme, language, calls, timer";
                case GERMAN -> "Theme, Sprache, Anrufe, Timer";
                case SPANISH -> "Tema, idioma, llamadas, temporizador";
                case FRENCH -> "Thème, langue, appels, minuteur";
                case ARABIC -> "السمة واللغة والمكالمات والمؤقت";
            };
            case "language.button" -> switch (this) {
                case ENGLISH -> "Language";
                case GERMAN -> "Sprache";
                case SPANISH -> "Idioma";
                case FRENCH -> "Langue";
                case ARABIC -> "اللغة";
            };
            // Reuses the app name, so the browser title always matches the app's label in the same
            // language.
            case "browser.title" -> appLabel(PhoneApp.BROWSER);
            case "browser.subtitle" -> switch (this) {
                case ENGLISH -> "Open pages, search, or use embedded web";
                case GERMAN -> "Seiten öffnen, suchen oder Web einbetten";
                case SPANISH -> "Abrir páginas, buscar o usar web";
                case FRENCH -> "Ouvrir, chercher ou utiliser le web";
                case ARABIC -> "افتح الصفحات أو ابحث أو استخدم الويب";
            };
            case "craftgpt.placeholder" -> switch (this) {
                case ENGLISH -> "Ask CraftGPT";
                case GERMAN -> "CraftGPT fragen";
                case SPANISH -> "Preguntar a CraftGPT";
                case FRENCH -> "Demander à CraftGPT";
                case ARABIC -> "اسأل CraftGPT";
            };
            default -> key;
        };
    }
}
