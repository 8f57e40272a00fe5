/*
 * Wraps one private SharedPreferences file of configuration flags. setFlag writes a single flag at
 * once, and edit hands out an Editor whose flags are stored together by one commit.
 */
package com.sap.maf.ext;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The flags that tell which stored configuration is saved, valid and active. They live in the
 * application's private shared preferences, so they outlast the process.
 */
class MAFSharedPreferences {

    /**
     * Every instance opens this same file name, so all of them share the flags.
     */
    private static final String PREFERENCES_NAME = "MAFConfigurationPreferences";

    private final SharedPreferences preferences;

    public MAFSharedPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Stores one flag at once.
     */
    public void setFlag(String key, boolean value) {
        // commit writes synchronously; its success result is not returned.
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Each call starts a new batch, and nothing is stored until the returned Editor's commit.
     */
    public Editor edit() {
        return new Editor(preferences.edit());
    }

    /**
     * Collects flags and stores them together on commit.
     */
    static class Editor {

        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public boolean commit() {
            // false when the write to storage failed.
            return editor.commit();
        }
    }
}
