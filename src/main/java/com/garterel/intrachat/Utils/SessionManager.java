package com.garterel.intrachat.Utils;

import android.content.Context;
import android.os.Build;

public class SessionManager {

    private static final String PREF_NAME = "IntraChatSession";
    private static final String KEY_USER_NAME = "UserName";

    /**
     * The saved user name, or the phone's model until one is saved; never null.
     */
    public static String getUserName(Context context) {
        // Build.MODEL is the default, so a name is there before the user saves one.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_USER_NAME, Build.MODEL);
    }

    public static void saveUserName(Context context, String userName) {
        // apply writes to disk later, but getUserName sees the new name at once.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_USER_NAME, userName).apply();
    }
}
