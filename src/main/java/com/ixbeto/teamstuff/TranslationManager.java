package com.ixbeto.teamstuff;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.ixbeto.teamstuff.model.Translation;
import com.ixbeto.teamstuff.service.JSONMapper;
import com.ixbeto.teamstuff.util.Preferences;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Handles translations and providing the correct translated string.
 */
public final class TranslationManager {
    private static final ObjectMapper mapper = JSONMapper.getInstance();
    /**
     * Created on the first getInstance call. Later calls return the same object and ignore their
     * context. Only the application context is kept, so no activity is held.
     */
    private static TranslationManager instance;
    private final Context context;
    private Map<String, String> strings;
    public static final Long NO_ID = -1L;

    public Translation translation = Translation.DEFAULT;
    private boolean loaded;

    /**
     * Loads the file named in preferences, if any. A missing file leaves Translation.DEFAULT in
     * place.
     */
    private TranslationManager(Context ctx) {
        context = ctx.getApplicationContext();
        loaded = false;
        final Preferences prefs = Preferences.getInstance(context);
        if (prefs.getLocalisedStringsFile() != null) {
            loadTranslation(prefs.getLocalisedStringsFile());
        }
    }

    public static TranslationManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new TranslationManager(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * Both null and -1 mean "no id".
     */
    public static boolean isNoId(final Long id) {
        return id == null || id.equals(NO_ID);
    }

    /**
     * Examples: (null, null) gives false, (null, 5) gives true, (5, 5) gives false, (5, 6) gives
     * true.
     */
    public static boolean isDifferent(final Long id, final Long otherId) {
        if (id != null && otherId != null) {
            return !otherId.equals(id);
        } else {
            // if one of these is null, only different if the other is not null.
            // if both are null then id == otherId anyway.
            return id != otherId;
        }
    }

    /**
     * The result of mkdirs is ignored. If the directory cannot be created, the failure shows up
     * later when the file is read or written.
     */
    private File getLangFile(String filename) {
        File root = context.getFilesDir();
        File dir = new File(root, "lang");
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return new File(dir, filename);
    }

    /**
     * Loads localised strings from JSON file.
     * @param filename JSON file, without path, located in {@code app_data/lang/}.
     */
    public void loadTranslation(String filename) {
        // A missing file or an IOException keeps the current translation. Errors are logged, not
        // thrown.
        try {
            File langFile = getLangFile(filename);
            if (langFile.exists()) {
                Translation obj = mapper.readValue(langFile, Translation.class);
                setTranslation(obj);
            }
        } catch (IOException e) {
            Log.w("Lang", "Failed to load translation", e);
        }
    }

    /**
     * Null drops back to Translation.DEFAULT and turns off map lookups.
     */
    public void setTranslation(Translation t) {
        if (t == null) {
            loaded = false;
            translation = Translation.DEFAULT;
            strings = null;
        } else {
            translation = t;
            strings = translation.strings;
            loaded = true;
        }
    }

    /**
     * Clears the saved file name and id so the next start loads no translation, then resets the
     * in-memory state.
     */
    public void reset() {
        Preferences.getInstance(context).setLocalisedStringsFile(null);
        Preferences.getInstance(context).setLocalisedLangId(NO_ID);
        setTranslation(null);
    }

    /**
     * The file is written before preferences and memory are updated. If writeValue throws, the
     * stored choice and the active translation stay unchanged.
     */
    public void saveTranslation(Translation t) throws IOException {
        String filename = t.getFilename();
        File langFile = getLangFile(filename);

        mapper.writeValue(langFile, t);
        Preferences.getInstance(context).setLocalisedStringsFile(filename);
        Preferences.getInstance(context).setLocalisedLangId(t.id);
        setTranslation(t);
    }

    /**
     * Gets a string by resource ID from the loaded JSON.
     * @param id String resource ID to be retrieved.
     * @param varargs Varargs to be substituted into the string.
     * @return The string.
     */
    @NonNull
    public String getString(int id, Object... varargs) {
        // Looked up by resource entry name. A missing or empty translated value falls back to the
        // bundled resource. Formatting runs only with varargs, so an unformatted string keeps a
        // literal %.
        String result = "";
        if (loaded && strings != null) {
            final Resources res = context.getResources();
            final String key = res.getResourceEntryName(id);
            result = strings.get(key);
        }
        if (TextUtils.isEmpty(result)) {
            result = context.getString(id);
        }
        return varargs.length > 0 ? String.format(result, varargs) : result;
    }

    @Nullable
    public String getStringByKey(String key) {
        // Unlike getString, there is no fallback once loaded: a key absent from the map gives
        // null. When not loaded, an unknown key gives identifier 0 and returns null.
        String result = null;
        if (loaded) {
            if (strings != null) {
                result = strings.get(key);
            }
        } else {
            final Resources res = context.getResources();
            final int id = res.getIdentifier(key, "string", context.getPackageName());
            if (id > 0) {
                result = context.getString(id);
            }
        }
        return result;
    }

    /**
     * Gets a string containing HTML (recognised by {@code android.text.Html.fromHtml}) by resource
     * ID from the loaded JSON.
     * @param id String resource ID to be retrieved.
     * @param varargs Varargs to be substituted into the string.
     * @return Styled text from {@code Html.fromHtml}.
     */
    public Spanned getHtmlString(int id, Object... varargs) {
        return Html.fromHtml(getString(id, varargs));
    }

    /**
     * Append a translated resource ID to a string.
     * @param text The text to write first
     * @param resourceId The resource id of the string to write after text
     * @return A string with <b>text resource</b> format
     */
    public String formatWithResource(String text, int resourceId) {
        return String.format("%s %s", text, getString(resourceId));
    }

    /**
     * Prepend a translated resource ID to a string
     * @param text The text to append
     * @param resourceId The resource id of the string to write before text
     * @return A string with <b>resource text</b> format
     */
    public String prependResource(int resourceId, String text) {
        return String.format("%s %s", getString(resourceId), text);
    }

    /**
     * Appends a colon, e.g. "Name" becomes "Name:".
     */
    public String getLabel(int id) {
        return String.format("%s:", getString(id));
    }

    /**
     * With required set, appends a space and "(required)" coloured by required_text_selector at
     * 0.8 of the text size.
     */
    public CharSequence getRequiredLabel(int id, boolean required) {
        CharSequence label = new SpannableString(getString(id));
        if (required) {
            SpannableString span = new SpannableString(String.format("(%s)", getString(R.string.required)));
            span.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.required_text_selector)),
                0, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new RelativeSizeSpan(0.8f), 0, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            label = TextUtils.concat(label, " ", span);
        }
        return label;
    }
}
