package com.beltanor.mediacast.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.beltanor.mediacast.R;

/**
 * Shows a video's MediaStore thumbnail.
 */
public class VideoThumbleLoader {

    private Context mContext;

    public VideoThumbleLoader(Context context) {
        mContext = context;
    }

    /**
     * Shows the thumbnail of the video with this MediaStore id, or nophotos when it has none. The
     * progress bar, when given, is hidden once the image is set.
     */
    public void DisplayImage(String videoId, Context context, ImageView imageView, ProgressBar progressBar) {
        Bitmap thumbnail = null;
        try {
            thumbnail = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(),
                    Long.parseLong(videoId), MediaStore.Video.Thumbnails.MINI_KIND, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (thumbnail != null) {
            imageView.setImageBitmap(thumbnail);
        } else {
            imageView.setImageResource(R.drawable.nophotos);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
