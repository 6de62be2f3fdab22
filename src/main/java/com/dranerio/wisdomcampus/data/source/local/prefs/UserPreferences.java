/*
 * Keeps the signed-in user's session fields in the EncryptedPreferences singleton and rebuilds a
 * LocalUser from them. setUser writes every field, or wipes the whole store when given null.
 * getUser treats an absent or empty user ID as signed out and returns null, which isLogin turns
 * into false. getKey and getUserId read single entries straight from the store.
 */
package com.dranerio.wisdomcampus.data.source.local.prefs;

import android.text.TextUtils;

import com.google.common.base.Strings;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.dranerio.wisdomcampus.data.source.local.LocalUser;

public class UserPreferences {
    private static final String USER_ID = "USER_ID";
    private static final String USER_IP = "USER_IP";
    private static final String USER_LOGON_TIME = "USER_LOGON_TIME";
    private static final String USER_ACCESS_TOKEN = "USER_ACCESS_TOKEN";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_ORG_TYPE = "USER_ORG_TYPE";
    private static final String USER_LOGIN_NAME = "USER_LOGIN_NAME";
    /**
     * This key is lower-case unlike the others; renaming it would leave values already saved under
     * the old key unread.
     */
    private static final String USER_MOBILE = "user_mobile";
    private static final String EMPTY_STRING = "";

    public static boolean isLogin() {
        LocalUser user = getUser();
        if (user != null) {
            return !TextUtils.isEmpty(user.getUserID());
        }
        return false;
    }

    public static void setUser(LocalUser user) {
        if (user == null) {
            // A null user clears every entry in the encrypted store, not just the user keys,
            // exactly as clear() does.
            EncryptedPreferences.EncryptedEditor edit = EncryptedPreferences.getSingletonInstance().edit();
            edit.clear();
            edit.apply();
        } else {
            EncryptedPreferences.EncryptedEditor edit = EncryptedPreferences.getSingletonInstance().edit();
            // nullToEmpty stores an empty string for a missing field, so a user whose ID is null
            // is read back by getUser as signed out.
            edit.putString(USER_ID, Strings.nullToEmpty(user.getUserID()));
            edit.putString(USER_IP, Strings.nullToEmpty(user.getIp()));
            edit.putLong(USER_LOGON_TIME, user.getLogonTime());
            edit.putString(USER_ACCESS_TOKEN, Strings.nullToEmpty(user.getAccesstoken()));
            edit.putString(USER_NAME, Strings.nullToEmpty(user.getUserName()));
            edit.putInt(USER_ORG_TYPE, user.getOrgType());
            edit.putString(USER_LOGIN_NAME, Strings.nullToEmpty(user.getLoginName()));
            edit.putString(USER_MOBILE, Strings.nullToEmpty(user.getMobile()));
            edit.apply();
        }
    }

    public static LocalUser getUser() {
        EncryptedPreferences singletonInstance = EncryptedPreferences.getSingletonInstance();
        // With an empty-string default, an ID that was never written and one saved as empty both
        // give null below.
        String userID = singletonInstance.getString(USER_ID, EMPTY_STRING);
        if (Strings.isNullOrEmpty(userID)) {
            return null;
        }
        // Missing numeric entries come back as 0 for logonTime and orgType.
        return LocalUser.builder()
                .ip(singletonInstance.getString(USER_IP, EMPTY_STRING))
                .logonTime(singletonInstance.getLong(USER_LOGON_TIME, 0L))
                .accesstoken(singletonInstance.getString(USER_ACCESS_TOKEN, EMPTY_STRING))
                .userID(userID)
                .userName(singletonInstance.getString(USER_NAME, EMPTY_STRING))
                .orgType(singletonInstance.getInt(USER_ORG_TYPE, 0))
                .loginName(singletonInstance.getString(USER_LOGIN_NAME, EMPTY_STRING))
                .mobile(singletonInstance.getString(USER_MOBILE, EMPTY_STRING))
                .build();
    }

    /**
     * Returns the saved access token, or an empty string when no user has been saved or the store
     * was cleared.
     */
    public static String getKey() {
        return EncryptedPreferences.getSingletonInstance().getString(USER_ACCESS_TOKEN, EMPTY_STRING);
    }

    public static String getUserId(){
        return EncryptedPreferences.getSingletonInstance().getString(USER_ID, EMPTY_STRING);
    }

    public static void clear() {
        EncryptedPreferences.EncryptedEditor edit = EncryptedPreferences.getSingletonInstance().edit();
        edit.clear();
        edit.apply();
    }
}
