/*
 * Shows the bundled help.pdf from assets in a PDF viewer placed inside the base activity's drawer,
 * with the screen locked to portrait.
 */
package com.beltanor.mediacast.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.beltanor.mediacast.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

public class HelpActivity extends BaseeActivity{

    private PDFView pdfView;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_help, null,false);
        drawer.addView(contentView, 0);
        pdfView=contentView.findViewById(R.id.pdfv);
        // Renders annotations, adds a draggable scroll handle, spaces pages by 10, and fits each
        // page within both width and height.
        pdfView.fromAsset("help.pdf")
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10)
                .pageFitPolicy(FitPolicy.BOTH)
                .load();
    }
}
