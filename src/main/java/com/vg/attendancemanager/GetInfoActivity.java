/*
 * Lets the user pick the attendance criterion percentage with a seek bar, shown in a circular
 * progress view, and stores it in the "userinfo" preferences under "criteria" and in the static
 * functionhelper.criteria. AttContract.AttEntry.incriteriaedit sets the mode: when it is 1 the
 * button reads SAVE and only closes the screen, otherwise it opens TestActivity. The value is
 * saved only by the button, and back leaves it unchanged.
 */
package com.vg.attendancemanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import at.grabner.circleprogress.CircleProgressView;

import com.vg.attendancemanager.data.AttContract;
import com.vg.attendancemanager.data.functionhelper;

public class GetInfoActivity extends AppCompatActivity {

    int mcriteria;
    CircleProgressView mcriteriacircle;
    TextView mnextview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(GlobalClass.getDarkMode())
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        setContentView(R.layout.activity_get_info);

        mcriteriacircle = findViewById(R.id.criteriacircle);
        mnextview = findViewById(R.id.nextview);

        if(AttContract.AttEntry.incriteriaedit==1){
            mnextview.setText("SAVE");
        }

        mnextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() does not end this method, so savepercentage below still runs in both
                // branches.
                if(AttContract.AttEntry.incriteriaedit==1){
                    finish();
                }else{
                    Intent mintent = new Intent(GetInfoActivity.this,TestActivity.class);
                    startActivity(mintent);
                    finish();
                }
                savepercentage(mcriteria);
            }
        });

        // When the static holds -100, 0 is stored first, so the seek bar and circle below start at
        // 0 rather than -100.
        if(functionhelper.criteria==-100){
            savepercentage(0);
        }

        final SeekBar seekBar = findViewById(R.id.seekbar);
        seekBar.setProgress(functionhelper.criteria);
        mcriteria = functionhelper.criteria;

        mcriteriacircle.setValue(mcriteria);
        mcriteriacircle.setText(String.valueOf(mcriteria)+"%");

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging changes only the field and the circle; nothing is stored until the
                // button is pressed.
                mcriteria = progress;

                mcriteriacircle.setValue(mcriteria);
                mcriteriacircle.setText(String.valueOf(mcriteria)+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * apply() writes the preference in the background, and the static copy is updated at once, so
     * screens reading functionhelper.criteria see the new value right away.
     */
    public void savepercentage(int percentage){
        SharedPreferences mpref = getSharedPreferences("userinfo", MODE_PRIVATE);
        SharedPreferences.Editor meditor = mpref.edit();
        meditor.putInt("criteria", percentage);
        meditor.apply();
        functionhelper.criteria = percentage;


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Resetting edit mode to -1 on back means the next opening takes the branch that starts
        // TestActivity.
        if(AttContract.AttEntry.incriteriaedit ==1)
            AttContract.AttEntry.incriteriaedit = -1;
    }
}
