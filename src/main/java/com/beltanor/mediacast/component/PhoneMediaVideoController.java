/*
 * Runs one query over all external videos, newest first, copies nine columns of each row into a
 * VideoDetails and hands the list to the listener set on this instance. Loading is synchronous on
 * the caller's thread, so the listener must be set beforehand or the list is dropped.
 */
package com.beltanor.mediacast.component;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reads every video of the phone from MediaStore.
 */
public class PhoneMediaVideoController {

    /**
     * imageId holds the video's MediaStore _ID; resolution, size and duration are kept as text;
     * Serializable lets an entry travel in an Intent extra.
     */
    public static class VideoDetails implements Serializable {
        public int imageId;
        public int bucketId;
        public String bucketName;
        public String path;
        public long dateTaken;
        public String resolution;
        public String size;
        public String displayname;
        public String duration;
        public String thumbnail;

        public VideoDetails(int imageId, int bucketId, String bucketName, String path, long dateTaken,
                            String resolution, String size, String displayname, String duration, String thumbnail) {
            this.imageId = imageId;
            this.bucketId = bucketId;
            this.bucketName = bucketName;
            this.path = path;
            this.dateTaken = dateTaken;
            this.resolution = resolution;
            this.size = size;
            this.displayname = displayname;
            this.duration = duration;
            this.thumbnail = thumbnail;
        }
    }

    public interface loadAllVideoMediaInterface {
        void loadVideo(ArrayList<VideoDetails> videoDetailsList);
    }

    private loadAllVideoMediaInterface loadallvideomediainterface;

    public void setLoadallvideomediainterface(loadAllVideoMediaInterface loadallvideomediainterface) {
        this.loadallvideomediainterface = loadallvideomediainterface;
    }

    /**
     * Gives the listener every video, newest first.
     */
    public void loadAllVideoMedia(Context context) {
        ArrayList<VideoDetails> videos = new ArrayList<VideoDetails>();
        // The getInt and getString indices below follow this order, so change both together.
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // getString on numeric columns returns their decimal text, so a 2-second clip's
                // duration arrives as "2000", in milliseconds; thumbnail is always null here.
                videos.add(new VideoDetails(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                        cursor.getString(3), cursor.getLong(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(8), null));
            }
            cursor.close();
        }
        // Without a listener the list is dropped; a null cursor still delivers an empty list.
        if (loadallvideomediainterface != null) {
            loadallvideomediainterface.loadVideo(videos);
        }
    }
}
