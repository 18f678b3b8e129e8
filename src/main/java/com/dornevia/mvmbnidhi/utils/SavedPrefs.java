/*
 * Keeps the signed-in user's session details in one app-private SharedPreferences file, reached
 * through static getters and setters that take a Context. Each setter opens an editor, writes one
 * key and calls apply(). Each getter reads that key back, giving "" for missing strings and 0 for
 * a missing int. The password is the exception: it lives only in a static field, and setting it
 * deletes any copy held under its key in the file. clearPreferences empties both the field and the
 * file, so every getter falls back to its default afterwards.
 */
package com.dornevia.mvmbnidhi.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SavedPrefs {

    /**
     * This is the name of the preferences file that every accessor opens; renaming it leaves
     * values saved under the old name out of reach.
     */
    private static final String APP_NAME ="BANK";

    /**
     * Each constant below is the key its accessor pair reads and writes; changing a key's text
     * orphans any value already saved under the old one.
     */
    private static final String USER_ID = "user_id";
    /**
     * Nothing is ever written under this key; setPassword only uses it to remove an entry, which
     * clears a password left in the file.
     */
    private static final String PASSWORD = "password";
    private static final String MEMBER_ID = "member_id";
    private static final String MEMBER_NAME = "member_name";
    private static final String BRANCH_ID = "branch_id";
    private static final String SAVING_ID = "saving_id";
    private static final String SAVING_AC = "saving_ac";
    private static final String BRANCH_NAME = "branch_name";
    private static final String CURRENT_BAL = "current_bal";
    private static final String CATEGORY_ID = "category_id";
    private static final String EMPLOYEE_ID = "employee_id";
    private static final String EMPLOYEE_NAME = "employee_name";
    private static final String EMPLOYEE_CODE = "employee_code";
    private static final String DESIGNATION = "designation";
    private static final String LOGIN_AS = "login_as";
    /**
     * The constant's name differs from its stored key "auth_name"; getAuthName and setAuthName
     * both use this constant, so they stay in step.
     */
    private static final String AUTHENTICATE = "auth_name";
    private static final String LOGIN_STATUS = "login_status";

    /**
     * Every accessor calls this, so all of them share one named store; MODE_PRIVATE limits the
     * file to this app.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key was never set or after clearPreferences, so callers cannot tell a
     * missing id from an empty one.
     */
    public static String getUserId(Context context){
        return getSharedPreferences(context).getString(USER_ID,"");
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called straight after sees the new value. Passing null removes the key, and the
     * getter then returns "".
     */
    public static void setUserId(Context context, String session){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(USER_ID,session);
        editor.apply();
    }

    // The password stays in memory only: the preferences file is not a place for it
    private static String password = "";

    /**
     * The context is ignored; the value comes from the static field, so after the process restarts
     * it is "" until setPassword runs again.
     */
    public static String getPassword(Context context){
        return password;
    }

    /**
     * The field is set first, and then any password entry under the PASSWORD key is deleted from
     * the file, so a value from an earlier save does not remain on disk.
     */
    public static void setPassword(Context context, String session){
        password = session;
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.remove(PASSWORD);
        editor.apply();
    }

    public static String getMemberId(Context context){
        return getSharedPreferences(context).getString(MEMBER_ID,"");
    }

    public static void setMemberId(Context context, String session){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(MEMBER_ID,session);
        editor.apply();
    }

    public static String getMemberName(Context context){
        return getSharedPreferences(context).getString(MEMBER_NAME,"");
    }

    public static void setMemberName(Context context, String session){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(MEMBER_NAME,session);
        editor.apply();
    }

    public static String getBranchId(Context context){
        return getSharedPreferences(context).getString(BRANCH_ID,"");
    }

    public static void setBranchId(Context context, String session){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(BRANCH_ID,session);
        editor.apply();
    }

    public static String getSavingId(Context context){
        return getSharedPreferences(context).getString(SAVING_ID,"");
    }

    public static void setSavingId(Context context, String session){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(SAVING_ID,session);
        editor.apply();
    }

    public static String getSavingAc(Context context){
        return getSharedPreferences(context).getString(SAVING_AC,"");
    }

    public static void setSavingAc(Context context, String session){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(SAVING_AC,session);
        editor.apply();
    }

    public static String getBranchName(Context context){
        return getSharedPreferences(context).getString(BRANCH_NAME,"");
    }

    public static void setBranchName(Context context, String session){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(BRANCH_NAME,session);
        editor.apply();
    }

    /**
     * The balance is kept as text, and any arithmetic on it needs parsing by the caller; an unset
     * balance comes back as "", not "0".
     */
    public static String getCurrentBal(Context context){
        return getSharedPreferences(context).getString(CURRENT_BAL,"");
    }

    public static void setCurrentBal(Context context, String session){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(CURRENT_BAL,session);
        editor.apply();
    }

    /**
     * This is stored as a boolean, not a string, under LOGIN_STATUS; clearPreferences removes it
     * along with every other key.
     */
    public static void setLoginStatus(Context context, boolean loginStatus){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(LOGIN_STATUS,loginStatus);
        editor.apply();
    }

    /**
     * The in-memory password is reset here because clear() only affects the file. After apply(),
     * string getters return "" and getLoginAs returns 0.
     */
    public static void clearPreferences(Context context) {
        password = "";
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.clear();
        editor.apply();
    }

    public static String getCategoryId(Context context){
        return getSharedPreferences(context).getString(CATEGORY_ID,"");
    }

    public static void setCategoryId(Context context, String session){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(CATEGORY_ID,session);
        editor.apply();
    }

    public static String getEmployeeId(Context context){
        return getSharedPreferences(context).getString(EMPLOYEE_ID,"");
    }

    public static void setEmployeeId(Context context, String session){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(EMPLOYEE_ID,session);
        editor.apply();
    }

    public static String getEmployeeName(Context context){
        return getSharedPreferences(context).getString(EMPLOYEE_NAME,"");
    }

    public static void setEmployeeName(Context context, String session){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(EMPLOYEE_NAME,session);
        editor.apply();
    }

    public static String getEmployeeCode(Context context){
        return getSharedPreferences(context).getString(EMPLOYEE_CODE,"");
    }

    public static void setEmployeeCode(Context context, String session){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(EMPLOYEE_CODE,session);
        editor.apply();
    }

    public static String getDesignation(Context context){
        return getSharedPreferences(context).getString(DESIGNATION,"");
    }

    public static void setDesignation(Context context, String session){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(DESIGNATION,session);
        editor.apply();
    }

    /**
     * 0 is both the default and what is returned after clearPreferences, so a stored value of 0
     * cannot be told apart from no value at all.
     */
    public static int getLoginAs(Context context){
        return getSharedPreferences(context).getInt(LOGIN_AS,0);
    }

    /**
     * This is stored with putInt, so reading the same key with getString would throw a
     * ClassCastException.
     */
    public static void setLoginAs(Context context, int loginAs){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(LOGIN_AS,loginAs);
        editor.apply();
    }

    public static String getAuthName(Context context){
        return getSharedPreferences(context).getString(AUTHENTICATE,"");
    }

    /**
     * The value is saved under the "auth_name" key and is removed by clearPreferences like the
     * rest.
     */
    public static void setAuthName(Context context, String session){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(AUTHENTICATE,session);
        editor.apply();
    }
    
}
