/*
 * Application subclass that, when the process starts, keeps the application context and default
 * preferences in static fields, creates a notification channel through notificationhelper, applies
 * the saved theme and vibration settings, and starts the InMobi SDK. Activities call getDarkMode
 * before setContentView to pick their theme.
 */
package com.vg.attendancemanager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.inmobi.sdk.InMobiSdk;
import com.vg.attendancemanager.helperclasses.notificationhelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalClass extends Application{

    private static Context mContext;
    private static boolean mvibrationsetting = false;
    private static boolean mdarkmode;
    private static SharedPreferences mpref;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        // mpref must be set before initializesettings runs, because that static method reads it,
        // and calling it before onCreate would find it null.
        mpref = PreferenceManager.getDefaultSharedPreferences(this);
        checkifpresentoradd();
        initializesettings();

        //inmobi sdk init
        JSONObject consentObject = new JSONObject();
        // A JSONException here is only logged, and the SDK is still started with whatever the
        // object holds.
        try {
            consentObject.put("gdpr_consent_available", true);
            consentObject.put("gdpr", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID", consentObject);
    }

    public void checkifpresentoradd(){
        notificationhelper.createdmremindersnotificationchannel(mContext);
    }

    public static Context getContext() {
        return mContext;
    }

    public static boolean getVibrationsetting(){
        return mvibrationsetting;
    }

    public static void setVibrationsetting(boolean vibrationsetting){
        mvibrationsetting = vibrationsetting;
    }

    public static boolean getDarkMode(){
        return mdarkmode;
    }

    public static void initializesettings() {
        // With no saved preference, dark mode defaults to on and vibration to off. The app-wide
        // night mode is set too, so AppCompat resources follow the same choice as the static flag.
        boolean darkmode = mpref.getBoolean("darkmode",true);
        if(darkmode){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            mdarkmode = true;
        }
        else{
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            mdarkmode = false;
        }
        mvibrationsetting = mpref.getBoolean("vibration",false);
    }
}
