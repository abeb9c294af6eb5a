/*
 * Decides which of a fixed set of UI languages the app runs in, and keeps that choice consistent
 * across the stored Config keys, AppCompat per-app locales, the JVM default locale and the
 * application Resources. SUPPORTED_LANGUAGES, with the automatic entry at index 0, backs both the
 * settings list and the selection dialog, and their row positions and values map straight back
 * into it. At startup onTwsAppCreate computes s_systemLocale and s_appLocale. onFirstActivity then
 * reconciles the requested and legacy keys, pushes the result to AppCompatDelegate and persists
 * it, so a user pick is only stored as requested and takes effect on a later start.
 * Configuration-change and activity or fragment hooks catch later locale drift: below API 33 they
 * restore s_appLocale, and on API 33 and up they prompt for or force a restart.
 */
package cylerel.shared.activity.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.LocaleManagerCompat;
import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;

import com.connection.util.BaseUtils;

import cylerel.shared.R;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import utils.ArrayUtils;
import utils.S;
import utils.SimulationValueHolder;

/**
 * Holds only static members and nested types; the mutable s_ fields are process-wide state shared
 * by every hook below.
 */
public abstract class LanguageManager {
    /**
     * Has no locale, and its language is the AUTOMATIC marker "*"; the lookup loops skip it by
     * starting at index 1.
     */
    public static final LanguageItem AUTOMATIC_LANGUAGE_ITEM    = new LanguageItem();
    public static final LanguageItem ENGLISH_LANGUAGE           = new LanguageItem(Locale.ENGLISH);
    public static final LanguageItem GERMAN_LANGUAGE            = new LanguageItem(Locale.GERMAN);
    /**
     * Built from a bare language code, so the country is empty; outside Chinese, matching uses the
     * language code alone.
     */
    public static final LanguageItem SPANISH_LANGUAGE           = new LanguageItem("es");
    public static final LanguageItem FRENCH_LANGUAGE            = new LanguageItem(Locale.FRENCH);
    public static final LanguageItem ITALIAN_LANGUAGE           = new LanguageItem(Locale.ITALIAN);
    public static final LanguageItem RUSSIAN_LANGUAGE           = new LanguageItem("ru");
    public static final LanguageItem HOLLAND_LANGUAGE           = new LanguageItem("nl");
    //Create locale for Simplified Chinese manually with script tag
    public static final LanguageItem SIMPLIFIED_CHINESE_LANGUAGE = new LanguageItem(new Locale.Builder()
            .setLocale(Locale.SIMPLIFIED_CHINESE)
            .setScript("Hans")
            .build());

    /**
     * Like the simplified entry, keeps the country of its Locale constant (TW), so both Chinese
     * items share the language zh and differ only by country; its display name comes from the
     * script.
     */
    public static final LanguageItem TRADITIONAL_CHINESE_LANGUAGE = new LanguageItem(new Locale.Builder()
            .setLocale(Locale.TRADITIONAL_CHINESE)
            .setScript("Hant")
            .build());

    public static final LanguageItem JAPANESE_LANGUAGE = new LanguageItem(Locale.JAPANESE);
    /**
     * Every comparison goes through Locale.getLanguage(), so matching depends on the code the
     * runtime reports for this locale.
     */
    public static final LanguageItem HEBREW_LANGUAGE = new LanguageItem(new Locale("iw"));
    public static final LanguageItem ARABIC_LANGUAGE = new LanguageItem(new Locale("ar"));

    public static final LanguageItem HUNGARIAN_LANGUAGE = new LanguageItem("hu");
    public static final LanguageItem PORTUGUESE_LANGUAGE = new LanguageItem("pt");

    /**
     * Order matters: index 0 must stay the automatic item, because the lookup loops start at 1 and
     * the preference and dialog fall back to row 0. Display names and values are produced in this
     * order, so a list row equals a position here. The list is mutable so the static block can
     * append to it.
     */
    public static final List<LanguageItem> SUPPORTED_LANGUAGES = new ArrayList<>(Arrays.asList(AUTOMATIC_LANGUAGE_ITEM,
            ENGLISH_LANGUAGE,
            GERMAN_LANGUAGE,
            SPANISH_LANGUAGE,
            FRENCH_LANGUAGE,
            ITALIAN_LANGUAGE,
            RUSSIAN_LANGUAGE,
            HOLLAND_LANGUAGE,
            SIMPLIFIED_CHINESE_LANGUAGE,
            TRADITIONAL_CHINESE_LANGUAGE,
            JAPANESE_LANGUAGE,
            PORTUGUESE_LANGUAGE,
            HEBREW_LANGUAGE,
            ARABIC_LANGUAGE));

    static {
        // Hungarian is appended last, and only when dailyOrDevOrBeta() is true; otherwise it is
        // neither offered nor counted as supported, and a stored hu resolves to English.
        if (SimulationValueHolder.dailyOrDevOrBeta()) {
            SUPPORTED_LANGUAGES.add(HUNGARIAN_LANGUAGE);
        }
    }

    /**
     * Read by getCurrentLocale, the is* checks and getLayoutDirection; starts as the JVM default
     * and is overwritten by onTwsAppCreate and onFirstActivity.
     */
    public static Locale s_appLocale = Locale.getDefault(); // effective app locale
    /**
     * Set only by onTwsAppCreate and null until it runs, so onFirstActivity and
     * getAppAndSystemLang must come after it.
     */
    public static Locale s_systemLocale; // best supported system locale at startup
    /**
     * Last locale that triggered the API 33+ restart handling in onTwsAppConfigurationChanged, so
     * a repeated change to the same locale is acted on only once.
     */
    public static Locale s_lastHotLocaleChange;

    public static SelectLanguageDialog showLanguageDialog(Activity activity) {
        SelectLanguageDialog dialog = new SelectLanguageDialog(activity);
        dialog.showDialog();
        return dialog;
    }

    /**
     * Entry i describes SUPPORTED_LANGUAGES.get(i); getLanguages builds the matching values in the
     * same order, and setupPreference and the dialog rely on that alignment.
     */
    public static String[] getDisplayNames() {
        int size = SUPPORTED_LANGUAGES.size();
        String[] res = new String[size];
        for (int i = 0; i < size; i++) {
            res[i] = SUPPORTED_LANGUAGES.get(i).displayName();
        }

        return res;
    }

    /**
     * Values are the keys compared with Config values, e.g. zh_CN for the simplified Chinese item.
     */
    public static String[] getLanguages() {
        int size = SUPPORTED_LANGUAGES.size();
        String[] res = new String[size];
        for (int i = 0; i < size; i++) {
            res[i] = SUPPORTED_LANGUAGES.get(i).getLanguageAndCountry();
        }
        return res;
    }

    /**
     * Uses the requested language, not the effective one, so after a pick that still awaits a
     * restart the list shows the pending choice.
     */
    public static String setupPreference(ListPreference listPref) {
        String language = Config.INSTANCE.requestedLanguage();
        setupPreference(listPref, language);
        return language;
    }


    /**
     * Row 0 (Automatic) is selected both when the language is not among the values and when it is
     * the AUTOMATIC marker; e.g. a stored hu in a build without Hungarian shows Automatic as value
     * and summary.
     */
    public static void setupPreference(ListPreference listPref, String selectedLanguage) {
        String[] entries = getDisplayNames();
        listPref.setEntries(entries);
        String[] values = getLanguages();
        listPref.setEntryValues(values);
        int idx = ArrayUtils.indexOf(values, selectedLanguage);
        if (idx < 0) {
            idx = 0;
        }
        if (BaseUtils.equals(selectedLanguage, LanguageItem.AUTOMATIC)) {
            idx = 0;
        }
        listPref.setValueIndex(idx);
        listPref.setSummary(entries[idx]);
    }

    /**
     * Writes English to both the legacy and the requested key, so onFirstActivity later sees them
     * equal, and applies it at once through AppCompatDelegate.
     */
    public static void setEnglishLanguage(Context ignore) {
        LanguageItem languageItem = ENGLISH_LANGUAGE;
        String languageAndCountry = languageItem.getLanguageAndCountry();
        Config.INSTANCE.language(languageAndCountry);
        Config.INSTANCE.requestedLanguage(languageAndCountry);

        AppCompatDelegate.setApplicationLocales(LocaleListCompat.create(languageItem.locale()));
    }

    /**
     * Compares the bare language code only, so a region variant counts when its language is
     * listed, e.g. pt from pt_BR.
     */
    public static boolean isLanguageSupported(String language) {
        for (LanguageItem languageItem : SUPPORTED_LANGUAGES) {
            if (language.equals(languageItem.language())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also true for any unsupported language, mirroring the English fallback used when resolving
     * the app locale; it is based on s_appLocale, not on the system.
     */
    public static boolean isEnglish() {
        Locale currentLocale = getCurrentLocale();
        String language = currentLocale.getLanguage();
        return language.equals(Locale.ENGLISH.getLanguage()) || !isLanguageSupported(language);
    }

    /**
     * Compares only the language code, so both simplified and traditional Chinese (zh) count.
     */
    public static boolean isInChineseOrJapanese() {
        Locale currentLocale = getCurrentLocale();
        String language = currentLocale.getLanguage();
        return BaseUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), language) || BaseUtils.equals(Locale.JAPANESE.getLanguage(), language);
    }

    public static boolean isHebrew() {
        Locale currentLocale = getCurrentLocale();
        return BaseUtils.equals(HEBREW_LANGUAGE.language(), currentLocale.getLanguage());
    }

    public static boolean isSystemDefaultRtlLanguage() { // returns true if app is using RTL as system default (defined in android settings)
        String configLanguage = Config.INSTANCE.language();
        String appLang = getCurrentAppLang();
        // True only while the legacy setting is automatic and the effective language is Arabic or Hebrew.
        return BaseUtils.equals(LanguageItem.AUTOMATIC, configLanguage) && (ARABIC_LANGUAGE.getLanguageAndCountry().equals(appLang) || HEBREW_LANGUAGE.getLanguageAndCountry().equals(appLang));
    }

    /**
     * Inverse of a language-only membership test over SUPPORTED_LANGUAGES; used to pick the first
     * usable system locale and in the automatic case at startup.
     */
    public static boolean isNotSupportedLocale(Locale locale) {
        int size = SUPPORTED_LANGUAGES.size();
        boolean isSupported = false;
        for (int i = 0; i < size; i++) {
            if (BaseUtils.equals(SUPPORTED_LANGUAGES.get(i).language(), locale.getLanguage())) {
                isSupported = true;
                break;
            }
        }
        return !isSupported;
    }

    /**
     * Follows s_appLocale, so Arabic and Hebrew give right-to-left even when the system language
     * is left-to-right.
     */
    public static int getLayoutDirection() {
        return TextUtils.getLayoutDirectionFromLocale(s_appLocale);
    }

    /**
     * Must run from Application.onCreate before any activity: it fills s_systemLocale, which
     * onFirstActivity reads, and sets the JVM default and the application Resources to s_appLocale
     * so early resource lookups already use it.
     */
    public static void onTwsAppCreate(Application app) {
        logLocales("onTwsAppCreate", app, app.getBaseContext(), app.getApplicationContext(), app);
        logLocales("onTwsAppCreate");

        LocaleListCompat systemLocales = LocaleManagerCompat.getSystemLocales(app);
        Log.d("aTws", "systemLocales=" + systemLocales);

        // An empty list would leave the loop below without candidates, so the JVM default list is
        // used instead.
        if (systemLocales.isEmpty()) {
            systemLocales = LocaleListCompat.getDefault();
        }

        // Example: the system list [hu, de] in a build without Hungarian skips hu and picks de,
        // while [ko] alone leads to English below.
        Locale systemLocale = null; // first system locale matching one of the app supported languages
        int locSize = systemLocales.size();
        for (int i = 0; i < locSize; i++) {
            Locale locale = systemLocales.get(i);
            if (!isNotSupportedLocale(locale)) {
                systemLocale = locale;
                Log.d("aTws", " supported systemLocale=" + systemLocale);
                break;
            }
        }

        if (systemLocale == null) { // fallback
            systemLocale = Locale.ENGLISH;
        }

        Log.d("aTws", "betterSystemLocale=" + systemLocale);

        s_systemLocale = systemLocale;

        String configLanguage = Config.INSTANCE.language();
        // First run: records automatic as the legacy language so the later comparisons have a
        // value.
        if (BaseUtils.isNull(configLanguage)) {
            Config.INSTANCE.language(LanguageItem.AUTOMATIC);
            configLanguage = LanguageItem.AUTOMATIC;
        }

        Locale appStartupLocale = Locale.getDefault(); // system default at startup
        String requestedLanguage = Config.INSTANCE.requestedLanguage();

        Log.d("aTws", "systemLocale: " + s_systemLocale + ", appStartupLocale=" + appStartupLocale + "; configLanguage: " + configLanguage + "; requestedLanguage=" + requestedLanguage);

        String appLanguage = requestedLanguage;
        if (BaseUtils.isNull(appLanguage)) {
            appLanguage = configLanguage;
        }
        else {
            // On API 33+, an unchanged request defers to the live locales. When the default list
            // and the system list have equal sizes, the code takes that as no per-app override and
            // uses automatic. Otherwise it uses the startup default locale, e.g. de_DE becomes de.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && BaseUtils.equals(appLanguage, configLanguage)) {
                appLanguage = LocaleList.getDefault().size() == systemLocales.size() ? LanguageItem.AUTOMATIC : localeToAppLang(appStartupLocale);
            }
        }

        Log.d("aTws", "calculated appLanguage=" + appLanguage);

        if (!BaseUtils.equals(appLanguage, LanguageItem.AUTOMATIC)) {  // iterating through langs to find supported one
            Locale appLocale = null;


            final int size = SUPPORTED_LANGUAGES.size();
            // Starts at 1 to skip the automatic item; unknown keys, such as hu when Hungarian is
            // not offered, end in the English fallback.
            for (int i = 1; i < size; i++) {
                LanguageItem languageItem = SUPPORTED_LANGUAGES.get(i);
                if (BaseUtils.equals(languageItem.getLanguageAndCountry(), appLanguage)) {
                    Log.d("aTws", " got supported language, setting language " + languageItem + " ...");

                    appLocale = languageItem.locale();
                    break;
                }
            }

            if (appLocale == null) { // fallback to English
                appLocale = Locale.ENGLISH;
            }

            s_appLocale = appLocale;
        }
        else { // automatic app language
            // Resolves to the system locale chosen above, whose English fallback is itself a
            // supported language.
            s_appLocale = isNotSupportedLocale(systemLocale) ? Locale.ENGLISH : systemLocale;
        }

        Log.d("aTws", " set Locale to appLocale=" + s_appLocale);
        Locale locale = s_appLocale;
        // A failure is logged, and startup continues with the Resources update below.
        try {
            Locale.setDefault(locale);
        } catch (Exception e) {
            Log.e("aTws", "Locale.setDefault(" + s_appLocale + ") error: " + e, e);
        }

        Resources resources = app.getResources();
        Configuration conf = resources.getConfiguration();
        // The direction is set together with the locale so right-to-left languages lay out
        // correctly from the first screen.
        conf.setLocale(locale);
        conf.setLayoutDirection(locale);

        // Null metrics leave the current display metrics unchanged.
        resources.updateConfiguration(conf, null);
    }

    /**
     * Turns the language decided so far into the persisted state. The requested key wins when it
     * differs from the legacy key, which is how a pick stored by
     * updateLanguageAndShowRestartDialogIfNeeded becomes effective. Needs onTwsAppCreate to have
     * set s_systemLocale first.
     */
    public static void onFirstActivity(Context ctx) {
        boolean isNewApi = Build.VERSION.SDK_INT >= 33;

        LocaleList applicationContextLocales = ctx.getResources().getConfiguration().getLocales();

        LocaleListCompat systemLocales = LocaleManagerCompat.getSystemLocales(ctx);
        Locale defaultLocale = Locale.getDefault();

        LocaleListCompat appCompatApplicationLocales = AppCompatDelegate.getApplicationLocales();
        // An empty AppCompat list means the app follows the system language.
        boolean isAppLocaleAutomatic = appCompatApplicationLocales.isEmpty();

        LocaleList defaultLocales = LocaleList.getDefault();

        if (extraLogs()) {
            Log.e("LangMgr", "====== LanguageManager.onFirstActivity ; isNewApi: " + isNewApi + "(" + Build.VERSION.SDK_INT + "); systemLocales=" + systemLocales + "; AppCompatDelegate.getApplicationLocales=" + appCompatApplicationLocales +
                    "; isAppLocaleAutomatic=" + isAppLocaleAutomatic + "; Locale.getDefault=" + defaultLocale + "; LocaleList.getDefault=" + defaultLocales +
                    "; ApplicationContext.locales=" + applicationContextLocales);
        }

        String configLanguage = Config.INSTANCE.language(); // legacy app lang (could be "*" for automatic)
        String requestedLanguage = Config.INSTANCE.requestedLanguage();  // requested lang
        String appSettingsLanguage = LanguageItem.AUTOMATIC;
        if (!appCompatApplicationLocales.isEmpty()) {
            appSettingsLanguage = localeToAppLang(appCompatApplicationLocales.get(0));
        }
        Log.d("aTws", "system Locale: " + s_systemLocale + ", config language: " + configLanguage + "; requestedLanguage=" + requestedLanguage + "; appSettingsLanguage=" + appSettingsLanguage);

        String appLanguage = requestedLanguage;
        // Afterwards both keys agree, so on later starts the API 33+ branch below can defer to the
        // system app settings.
        if (BaseUtils.isNull(appLanguage)) {  // init requested language
            appLanguage = configLanguage;
            Config.INSTANCE.requestedLanguage(configLanguage);
        }
        else {
            // When the keys differ, an in-app pick is pending and overrides the system settings;
            // e.g. config fr and requested it gives it.
            if (isNewApi && BaseUtils.equals(appLanguage, configLanguage)) {  // on API 33+ take the language from the app settings
                appLanguage = appSettingsLanguage;
            }
        }

        Log.d("aTws", "calculated appLanguage=" + appLanguage);

        if (!BaseUtils.equals(appLanguage, LanguageItem.AUTOMATIC)) {
            Log.d("aTws", "systemLanguage=" + localeToAppLang(s_systemLocale) + "; configLanguage=" + configLanguage);

            Locale appLocale = null;

            final int size = SUPPORTED_LANGUAGES.size();
            // Same lookup as at startup, skipping index 0; an unsupported key ends as English and
            // is then persisted as en.
            for (int i = 1; i < size; i++) {
                LanguageItem languageItem = SUPPORTED_LANGUAGES.get(i);
                if (BaseUtils.equals(languageItem.getLanguageAndCountry(), appLanguage)) {
                    Log.d("aTws", " got supported language, setting language " + languageItem + " ...");
                    appLocale = languageItem.locale();
                    break;
                }
            }

            if (appLocale == null) {  // fallback to English
                appLocale = Locale.ENGLISH;
            }

            s_appLocale = appLocale;

            LocaleListCompat locales = LocaleListCompat.create(appLocale);
            Log.d("aTws", "locales=" + locales);
            // On API 33+, AppCompatDelegate forwards this list to the platform per-app locale.
            AppCompatDelegate.setApplicationLocales(locales);

            // Normalizes both stored keys to localeToAppLang form, e.g. zh_CN for simplified
            // Chinese, so they match on the next start.
            appLanguage = localeToAppLang(s_appLocale);
            Config.INSTANCE.language(appLanguage); // legacy app lang
            String languageRequested = appLanguage;
            Config.INSTANCE.requestedLanguage(languageRequested);

            // languageChanged is only raised here, never cleared; it marks that the effective
            // language differs from the previously stored legacy one.
            if (BaseUtils.notEqual(configLanguage, languageRequested)) {
                Config.INSTANCE.languageChanged(true);
            }

        }
        else { // isAutomaticLanguage
            // An empty list clears any per-app locale, so the app follows the system.
            LocaleListCompat locales = LocaleListCompat.getEmptyLocaleList();
            Log.d("aTws", "isAutomaticLanguage: locales=" + locales);
            AppCompatDelegate.setApplicationLocales(locales);

            Config.INSTANCE.language(LanguageItem.AUTOMATIC);
            Config.INSTANCE.requestedLanguage(LanguageItem.AUTOMATIC);

            if (BaseUtils.notEqual(configLanguage, LanguageItem.AUTOMATIC)) {
                Config.INSTANCE.languageChanged(true);
            }

            // Uses the startup system choice, which is already a supported locale or English.
            s_appLocale = s_systemLocale;
        }
    }

    /**
     * Derived from s_appLocale, so it reports the effective language, not a pending request.
     */
    public static String getCurrentAppLang() {
        Locale loc = getCurrentLocale();
        return localeToAppLang(loc);
    }

    /**
     * Raw Pair of the app and system languages in localeToAppLang form; s_systemLocale must
     * already be set by onTwsAppCreate.
     */
    public static Pair getAppAndSystemLang() {
        return new Pair(getCurrentAppLang(), localeToAppLang(s_systemLocale));
    }

    /**
     * Only Chinese keeps the country, which is what separates the simplified and traditional
     * items; every other locale is cut to its language, e.g. pt_BR becomes pt and de_DE becomes
     * de.
     */
    public static String localeToAppLang(Locale loc) {
        String appLang = loc.getLanguage();
        if (BaseUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), appLang)) { // chinese languages carry the country
            appLang += "_" + loc.getCountry(); // e.g. zh +  "_" + CN => zh_CN
        }
        return appLang;
    }

    public static void updateLanguageAndShowRestartDialogIfNeeded(String newLanguage, Activity activityCtx, ListPreference listPref) {
        // stores the selected language as requested and asks the user to restart the app

        String configLanguage = Config.INSTANCE.language();
        String languageRequested = Config.INSTANCE.requestedLanguage();
        S.debug("LANG selected " + newLanguage + "; language=" + configLanguage + "; languageRequested=" + languageRequested);

        // Nothing happens when the pick equals the pending request, so reselecting does not prompt
        // again. The legacy key is left untouched, so onFirstActivity sees the keys differ and
        // applies the pick.
        if (!BaseUtils.equals(languageRequested, newLanguage)) {
            Config.INSTANCE.requestedLanguage(newLanguage);
            // With a preference, setupPreference reloads the entries and returns the request just
            // stored; findLanguageItem then supplies the display name, falling back to English for
            // an unknown key.
            String languageName = listPref != null ? setupPreference(listPref) : newLanguage;
            LanguageItem li = findLanguageItem(languageName);
            String name = li.displayName();
            showNeedRestartDialog(activityCtx, name); // tell user about needed app restart
        }
    }

    public static void onTwsAppConfigurationChanged(Application app) { // called on Application#onConfigurationChanged()
        logLocales("TwsApp.onConfigurationChanged", app, app.getBaseContext(), app.getApplicationContext(), app);
        logLocales("TwsApp.onConfigurationChanged");

        Locale appLocale = obtainAppLocale();
        // s_appLocale is not updated in this method, so it keeps its startup value and later
        // changes keep being compared against it.
        boolean isLocaleChanged = !BaseUtils.equals(s_appLocale, appLocale);
        if (isLocaleChanged || extraLogs()) {
            S.log("onTwsAppConfigurationChanged applicationContext.locales:" + app.getResources().getConfiguration().getLocales() + " s_appLocale=" + s_appLocale + "; obtainAppLocale=" + appLocale + "; localeChanged=" + isLocaleChanged, true);
        }

        boolean isNewApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;

        // Acts only on API 33+, and only once per distinct new locale thanks to
        // s_lastHotLocaleChange; below 33 the activity and fragment hooks restore the old locale
        // instead.
        if (isLocaleChanged && isNewApi && !BaseUtils.equals(s_lastHotLocaleChange, appLocale)) {
            s_lastHotLocaleChange = appLocale;

            boolean inBackgroundMode = BaseTwsPlatform.isInBackgroundMode();
            S.warning("NewApi: locale change detected: s_appLocale=" + s_appLocale + " => obtainAppLocale=" + appLocale + "; inBackgroundMode=" + inBackgroundMode);
            // In the background the app is destroyed, so it starts again with the new locale. In
            // the foreground, the top activity shows dialog 218, the same one
            // showNeedRestartDialog uses. The name comes from getDisplayName() in the current
            // default locale.
            if (inBackgroundMode) {
                BaseTwsPlatform twsPlatform = BaseTwsPlatform.twsPlatform();
                S.warning("killing application. baseTwsPlatform=" + twsPlatform);
                if (twsPlatform != null) {
                    twsPlatform.destroyApp(true, true, false);
                }
            }
            else {
                Activity topActivity = SharedFactory.topMostActivity();
                S.warning("show language change dialog. topActivity=" + topActivity);
                if (topActivity != null) {
                    String languageDisplayName = appLocale.getDisplayName();
                    Bundle args = new Bundle();
                    args.putString("LANGUAGE_NAME", languageDisplayName);
                    topActivity.showDialog(218, args); // language restart request dialog
                }
            }
        }
    }

    /**
     * AppCompat per-app locales take precedence; with none set, the first default locale stands
     * for the system choice.
     */
    public static Locale obtainAppLocale() {
        Locale locale;
        LocaleListCompat appCompatApplicationLocales = AppCompatDelegate.getApplicationLocales();
        if (appCompatApplicationLocales.isEmpty()) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        }
        else {
            locale = appCompatApplicationLocales.get(0);
        }
        return locale;
    }

    /**
     * Null contexts print as null, and the system locales are fetched only when ctx is given.
     */
    public static void logLocales(String status, Context ctx, Context baseCtx, Context applCtx, Object source) { // for debug
        Log.i("LangMgr", status + ": Locales=" + (ctx == null ? "null" : ctx.getResources().getConfiguration().getLocales()) +

                "; baseContextLocales=" + (baseCtx == null ? "null" : baseCtx.getResources().getConfiguration().getLocales()) + "; applicationContextLocales=" + ((applCtx == null ? "null" : applCtx.getResources().getConfiguration().getLocales())) +
                " on " + source);
        LocaleListCompat systemL = ctx == null ? null : LocaleManagerCompat.getSystemLocales(ctx);
        Locale defaultLocale = Locale.getDefault();
        LocaleListCompat appLocales = AppCompatDelegate.getApplicationLocales();

        Log.i("LangMgr", " systemLocales = " + systemL + "; defaultLocale=" + defaultLocale + "; applicationLocales=" + appLocales + "; defaultLocales=" + LocaleList.getDefault());
    }

    /**
     * Context-free variant that also reports s_appLocale.
     */
    public static void logLocales(String status) {
        Locale defaultLocale = Locale.getDefault();
        LocaleListCompat appLocales = AppCompatDelegate.getApplicationLocales();
        Log.i("LangMgr", status + ": defaultLocale=" + defaultLocale + "; applicationLocales=" + appLocales + "; defaultLocales=" + LocaleList.getDefault() + "; s_appLocale=" + s_appLocale);
    }

    /**
     * Always true, so the verbose logs in onFirstActivity and onTwsAppConfigurationChanged always
     * print.
     */
    public static boolean extraLogs() {
        return true;
    }

    public static Locale getCurrentLocale() {
        return s_appLocale;
    }

    /**
     * Matches either the bare code or the code-and-country key, in list order, so a bare zh
     * resolves to simplified Chinese, which comes first. Unknown keys log an error and return
     * English.
     */
    public static LanguageItem findLanguageItem(String language) {
        if (BaseUtils.equals(language, LanguageItem.AUTOMATIC)) {
            return AUTOMATIC_LANGUAGE_ITEM;
        }
        for (LanguageItem li : SUPPORTED_LANGUAGES) {
            if (language.equals(li.language())) {
                return li;
            }
            if (language.equals(li.getLanguageAndCountry())) {
                return li;
            }
        }
        S.err("findLanguageItem: not found for language=" + language + "; fallback to ENGLISH_LANGUAGE"); // error, but not critical
        return ENGLISH_LANGUAGE; // fallback
    }

    public static void onCreateFragment(Fragment fragment) {
        onFragmentEvent(fragment, "onCreate");
    }

    public static void onResumeFragment(Fragment fragment) {
        onFragmentEvent(fragment, "onResume");
    }

    /**
     * Logs with the fragment's context, its activity as the base context and the application
     * instance, then restores the locale on older APIs.
     */
    public static void onFragmentEvent(Fragment fragment, String event) {
        String status = "Fragment." + event;
        logLocales(status, fragment.getContext(), fragment.getActivity(), SharedFactory.getTwsApp().instance(), fragment);
        logLocales(status);
        checkLocalesForOldLangApi(fragment);
    }

    public static void onCreateActivity(Activity activity) {
        onActivityEvent(activity, "onCreate");
    }

    public static void onResumeActivity(Activity activity) {
        onActivityEvent(activity, "onResume");
    }

    /**
     * Same flow as onFragmentEvent, using the activity's own contexts.
     */
    public static void onActivityEvent(Activity activity, String event) {
        String status = "Activity." + event;
        logLocales(status, activity, activity.getBaseContext(), activity.getApplicationContext(), activity);
        logLocales(status);
        checkLocalesForOldLangApi(activity);
    }

    /**
     * If the application Resources or the JVM default no longer match s_appLocale, each is reset
     * to it; activity and fragment events call this repeatedly, and on API 33+ it does nothing.
     */
    public static void checkLocalesForOldLangApi(Object source) { // restores app locale on API < 33
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Locale appLocale = s_appLocale;

            Resources resources = SharedFactory.getTwsApp().instance().getResources();
            Configuration configuration = resources.getConfiguration();

            // configuration.locale is the primary locale of the application configuration.
            Locale oldContextLocale = configuration.locale;
            if (!BaseUtils.equals(oldContextLocale, appLocale)) {
                S.warning("locale mix: appContextLocale=" + oldContextLocale + "; restore to s_appLocale=" + appLocale + " on " + source);
                configuration.setLocale(appLocale);
                configuration.setLayoutDirection(appLocale);
                resources.updateConfiguration(configuration, null);
            }

            Locale oldDefLocale = Locale.getDefault();
            if (!BaseUtils.equals(oldDefLocale, appLocale)) {
                S.warning("locale mix: defLocale=" + oldDefLocale + "; restore to s_appLocale=" + appLocale + " on " + source);
                Locale.setDefault(appLocale);
            }
        }
    }

    /**
     * Single-choice list whose row positions are SUPPORTED_LANGUAGES indices. showDialog must be
     * called before dismiss or any selection, since both use m_dialog.
     */
    public static class SelectLanguageDialog extends AlertDialog.Builder {
        public AlertDialog m_dialog;

        public SelectLanguageDialog(final Activity activity) {
            super(activity);

            setTitle(R.string.LANGUAGE);
            String language = Config.INSTANCE.requestedLanguage();
            String[] selectedLanguageList = getLanguages();

            // Preselects the pending request, falling back to Automatic at row 0.
            int languageIndex = ArrayUtils.indexOf(selectedLanguageList, language);
            languageIndex = languageIndex >= 0 ? languageIndex : 0;
            setSingleChoiceItems(getDisplayNames(), languageIndex,
                    (dialog, item) -> onLanguageSelected(activity, item));

            setNegativeButton(R.string.CANCEL, (dialog, id) -> dialog.cancel());
        }

        public void dismiss() {
            m_dialog.dismiss();
        }

        public void showDialog() {
            m_dialog = show();
        }

        public final void onLanguageSelected(final Activity activity, int item) {
            // item is the tapped row, valid as an index because the rows come from getDisplayNames
            // in list order.
            LanguageItem languageItem = SUPPORTED_LANGUAGES.get(item);
            String languageAndCountry = languageItem.getLanguageAndCountry(); // e.g. en or zh  or zh_CN (for chinese)
            S.log("User selected: languageAndCountry = " + languageAndCountry + ", name=" + languageItem.displayName(), true);

            // With no preference given, the restart dialog names the chosen item via
            // findLanguageItem.
            updateLanguageAndShowRestartDialogIfNeeded(languageAndCountry, activity, null);

            m_dialog.dismiss();
        }

    }

    /**
     * Posts to the UI thread so callers on any thread can use it; the activity must build dialog
     * 218 from the LANGUAGE_NAME argument in its dialog callback.
     */
    public static void showNeedRestartDialog(Activity activity, String languageName) {
        activity.runOnUiThread(() -> {
            Bundle args = new Bundle();
            args.putString("LANGUAGE_NAME", languageName);
            activity.showDialog(218, args); // language restart request dialog
        });
    }

    /**
     * Pairs a Locale with its stored key and display name; a null locale marks the automatic
     * entry.
     */
    public static class LanguageItem {
        /**
         * Marker stored in Config for automatic, and the language of the automatic item.
         */
        static final String AUTOMATIC = "*";

        public final String m_language;
        public final String m_country;
        public final String m_displayName;
        public final Locale m_locale;

        public LanguageItem() { // Automatic item
            this((Locale) null);
        }

        /**
         * Leaves the country empty, e.g. es gives language es with no country.
         */
        public LanguageItem(String language) {
            this(new Locale(language));
        }

        public LanguageItem(Locale locale) {
            m_locale = locale;
            if (locale == null) {
                m_language = AUTOMATIC;
                m_displayName = "Automatic";
                m_country = null;
            }
            else {
                m_language = locale.getLanguage();
                m_country = locale.getCountry();
                // Script-tagged locales show their script name, others their full name, both in
                // that locale's own language. The first character is uppercased because some
                // languages name themselves in lower case, e.g. français becomes Français.
                String displayName = locale.getScript().isEmpty() ? locale.getDisplayName(locale) : locale.getDisplayScript(locale);
                m_displayName = Character.toUpperCase(displayName.charAt(0)) + displayName.substring(1);
            }
        }

        public String getLanguageAndCountry() {
           return getLanguageAndCountry(m_language, m_country);
        }



        /**
         * Appends an underscore and the country unless BaseUtils.isNull flags it, e.g. zh and CN
         * give zh_CN.
         */
        public static String getLanguageAndCountry(String language, String country) {
            return language + (BaseUtils.isNull(country) ? "" : "_" + country);
        }


        /**
         * Null for the automatic item.
         */
        public Locale locale() {
            return m_locale;
        }

        public String toString() {
            return "LanguageItem[language=" + m_language + ", country=" + m_country + ", displayName=" + m_displayName + "]";
        }

        public String displayName() {
            return m_displayName;
        }

        public String language() {
            return m_language;
        }
    }


}
