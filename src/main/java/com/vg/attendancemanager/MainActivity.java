package com.vg.attendancemanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.vg.attendancemanager.data.functionhelper;

/**
 * The launcher. Loads the criteria from "userinfo" (-100 when never set) and shows the sign-in
 * screen until the user signs in or skips, which stores "logincheck" 1. Then it goes on to
 * GetInfoActivity while no criteria is set, else to the dashboard.
 */
public class MainActivity extends AppCompatActivity {
    private SharedPreferences mpref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(GlobalClass.getDarkMode())
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);
        mpref = getSharedPreferences("userinfo", MODE_PRIVATE);
        functionhelper.criteria = mpref.getInt("criteria", -100);
        if(mpref.getInt("logincheck", 0) == 1){
            goon();
            return;
        }
        setContentView(R.layout.activity_main);
        findViewById(R.id.signinbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAuth.getInstance().signInAnonymously();
                goon();
            }
        });
        findViewById(R.id.skipbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goon();
            }
        });
    }

    private void goon(){
        mpref.edit().putInt("logincheck", 1).apply();
        if(functionhelper.criteria == -100)
            startActivity(new Intent(this, GetInfoActivity.class));
        else
            startActivity(new Intent(this, TestActivity.class));
        finish();
    }
}
