/*
 * Persists the signed-in user's account, password, access key, id, profile fields, auto-login flag
 * and login type in one private SharedPreferences file named "login", through a single shared
 * instance. Every setter opens an editor, writes one key and commits synchronously, so the value
 * is stored before the call returns. Every getter reads with a fallback: the empty string for most
 * text keys, null for the photo path, "0" for points, false for auto-login and -1 for login type.
 */
package xc.software.zxangle.Login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import xc.software.zxangle.App.AngleApp;

public class LoginUT {
    protected final String TAG = "LoginUT";
    /**
     * Created lazily on the first getInstance call and then kept, so all callers share one
     * preferences handle.
     */
    private static LoginUT loginUT;

    private SharedPreferences preference;
    private final String xmlFile = "login";

    public final String KEY_ACC = "acc";
    public final String KEY_PWD = "pwd";
    public final String KEY_AK = "ak";
    public final String KEY_ID = "id";
    public final String KEY_NAME = "name";
    public final String KEY_AUTOLOGIN = "autologin";
    public final String KEY_PHOTO = "photo";
    public final String KEY_JF = "jifen";
    public final String KEY_PHONE = "phone";
    public final String KEY_ADDRESS = "address";

    public final String KEY_LOGINTYPE="logintype";

    /**
     * Private, so instances come only from getInstance; MODE_PRIVATE limits the file to this app.
     */
    private LoginUT(Context context) {
        preference = context.getSharedPreferences(xmlFile, Context.MODE_PRIVATE);
    }

    public static LoginUT getInstance() {
        if (loginUT == null) {
            // The context comes from AngleApp._content, so that field has to be set before the
            // first call.
            loginUT = new LoginUT(AngleApp._content);
        }
        return loginUT;
    }

    // 登陆账号
    public String getAcc() {
        // Returns "" rather than null when no account was ever saved, so callers can test
        // emptiness without a null check.
        return preference.getString(KEY_ACC, "");
    }

    public void setAcc(String acc) {
        Editor editor = preference.edit();
        editor.putString(KEY_ACC, acc);
        // commit writes synchronously before returning; the same edit-put-commit pattern repeats
        // in every setter below.
        editor.commit();
    }


    public String getPwd() {
        return preference.getString(KEY_PWD, "");
    }

    public void setPwd(String pwd) {
        Editor editor = preference.edit();
        editor.putString(KEY_PWD, pwd);
        editor.commit();
    }


    public String getAK() {
        return preference.getString(KEY_AK, "");
    }

    public void setID(String id) {
        Editor editor = preference.edit();
        editor.putString(KEY_ID, id);
        editor.commit();
    }

    public String getId() {
        return preference.getString(KEY_ID, "");
    }
    public void setAK(String AK) {
        Editor editor = preference.edit();
        editor.putString(KEY_AK, AK);
        editor.commit();
    }


    public String getName() {
        return preference.getString(KEY_NAME, "");
    }

    public void setName(String name) {
        Editor editor = preference.edit();
        editor.putString(KEY_NAME, name);
        editor.commit();
    }

    public boolean getAutoLogin() {
        return preference.getBoolean(KEY_AUTOLOGIN, false);
    }

    public void setAutoLogin(boolean autoLogin) {
        Editor editor = preference.edit();
        editor.putBoolean(KEY_AUTOLOGIN, autoLogin);
        editor.commit();
    }

    public String getPhotoPath(){
        // Unlike the other text getters, the fallback here is null, so callers must null-check
        // before using the path.
        return preference.getString(KEY_PHOTO, null);
    }
    public void setPhotoPath(String path){
        Editor editor = preference.edit();
        editor.putString(KEY_PHOTO, path);
        editor.commit();
    }

    public String getJiFen() {
        // Points are stored as text, with "0" returned when nothing was saved.
        return preference.getString(KEY_JF, "0");
    }

    public void setJiFen(String jifen) {
        Editor editor = preference.edit();
        editor.putString(KEY_JF, jifen);
        editor.commit();
    }
    public String getPhone(){
        return preference.getString(KEY_PHONE, "");
    }
    public void setPhone(String phone){
        Editor editor = preference.edit();
        editor.putString(KEY_PHONE, phone);
        editor.commit();
    }


    public String getAddress() {
        return preference.getString(KEY_ADDRESS, "");
    }

    public void setAddress(String address) {
        Editor editor = preference.edit();
        editor.putString(KEY_ADDRESS, address);
        editor.commit();
    }

    public int getLoginType(){
        // -1 marks that no login type has been stored yet.
        return preference.getInt(KEY_LOGINTYPE, -1);
    }
    public void setLoginType(int type){
        Editor editor = preference.edit();
        editor.putInt(KEY_LOGINTYPE, type);
        editor.commit();
    }
}
