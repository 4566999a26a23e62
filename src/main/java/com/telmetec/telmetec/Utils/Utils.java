/*
 * Wraps the private "userdetails" SharedPreferences of the given MainActivity and that activity's
 * cache directory. Flags (firstInit, locationMe), the token and arbitrary string values all live
 * in that one preferences file. Every write uses commit(), so it completes synchronously before
 * the method returns. deleteCache ties the two stores together by clearing firstInit only after
 * the whole cache tree is gone.
 */
package com.telmetec.telmetec.Utils;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;
import android.util.Log;

import com.telmetec.telmetec.MainActivity;

import java.io.File;

public class Utils {

    private final MainActivity padre;

    public Utils(MainActivity padre) {
        this.padre = padre;
    };

    public boolean isFirstInit(){

        // Defaults to true when the key was never written, so a fresh install reports a first init
        // until deleteCache succeeds.
        return padre.getSharedPreferences("userdetails", MODE_PRIVATE).getBoolean("firstInit", true);

    }

    /**
     * Deletes depth-first because File.delete removes only empty directories; stops at the first
     * child that fails and returns false, leaving later entries in place; null or missing paths
     * return false.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            Log.d("Directori", dir.getAbsolutePath());
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * A partial delete or any exception yields false, and in both cases firstInit keeps its
     * previous value.
     */
    public boolean deleteCache(){
        try {
            File dir = padre.getCacheDir();
            if (deleteDir(dir)) {

                SharedPreferences.Editor editor = padre.getSharedPreferences("userdetails", MODE_PRIVATE).edit();
                editor.putBoolean("firstInit", false);
                editor.commit();

                return true;
            } else {

                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public boolean Requested() {
        // Defaults to false, so the flag reads as set only after setRequested has been called.
        return padre.getSharedPreferences("userdetails", MODE_PRIVATE).getBoolean("locationMe", false);
    }

    public void removeRequested(){

        SharedPreferences.Editor editor = padre.getSharedPreferences("userdetails", MODE_PRIVATE).edit();
        editor.putBoolean("locationMe", false);
        editor.commit();

    }

    public void setRequested(){

        SharedPreferences.Editor editor = padre.getSharedPreferences("userdetails", MODE_PRIVATE).edit();
        editor.putBoolean("locationMe", true);
        editor.commit();

    }

    public String getToken(){

        // Returns the empty string when no token has been saved; getData below uses the same
        // default for any key.
        return padre.getSharedPreferences("userdetails", MODE_PRIVATE).getString("token", "");

    }

    public void SaveData(String key, String data) {
        SharedPreferences.Editor editor = padre.getSharedPreferences("userdetails", MODE_PRIVATE).edit();
        editor.putString(key, data);
        editor.commit();
    }

    public String getData(String key) {
        return padre.getSharedPreferences("userdetails", MODE_PRIVATE).getString(key, "");
    }


}
