package com.beltanor.mediacast.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltanor.mediacast.R;

/**
 * Mirrors the phone's screen to a TV through the system's cast screen.
 */
public class ScreenMirroringActivity extends BaseeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMirroringContent(this, R.string.menu_screen_mirror, R.string.mirror_tv_text);
    }

    /**
     * Adds the mirroring screen's content to the drawer; its button opens the system's cast
     * screen, or says so when the phone has none.
     */
    static void addMirroringContent(final BaseeActivity screen, int title, int text) {
        View contentView = LayoutInflater.from(screen).inflate(R.layout.activity_screen_mirroring, null, false);
        screen.drawer.addView(contentView, 0);
        screen.setUpToolBar(screen.getString(title));
        ((TextView) contentView.findViewById(R.id.mirrorText)).setText(text);
        contentView.findViewById(R.id.mirrorButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    screen.startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(screen, R.string.mirror_unavailable, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
