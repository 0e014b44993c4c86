package com.beltanor.mediacast.activity;

import android.os.Bundle;

import com.beltanor.mediacast.R;

/**
 * Mirrors the phone's screen to a PC that receives screen casts, through the system's cast screen.
 */
public class ScreenMirroringPCActivity extends BaseeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenMirroringActivity.addMirroringContent(this, R.string.menu_screen_mirror_pc, R.string.mirror_pc_text);
    }
}
