/*
 * Queries external storage's audio rows flagged as music, ordered by title, copies each into an
 * AudioDetails and hands the list to the listener set through the setter. The work runs
 * synchronously on the caller's thread, so the listener has to be set first or the result is
 * dropped.
 */
package com.beltanor.mediacast.component;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reads the phone's music from MediaStore.
 */
public class AudioControl {

    /**
     * One track with the seven queried columns; Serializable lets a track or a list of them travel
     * in an Intent extra.
     */
    public static class AudioDetails implements Serializable {
        public long thisId;
        public String thisTitle;
        public String thisArtist;
        public long thisalbumId;
        public String thisdata;
        public String albumKey;
        public String album;

        public AudioDetails(long thisId, String thisTitle, String thisArtist, long thisalbumId,
                            String thisdata, String albumKey, String album) {
            this.thisId = thisId;
            this.thisTitle = thisTitle;
            this.thisArtist = thisArtist;
            this.thisalbumId = thisalbumId;
            this.thisdata = thisdata;
            this.albumKey = albumKey;
            this.album = album;
        }
    }

    public interface loadAllAudioMediaInterface {
        void loadAudio(ArrayList<AudioDetails> audioDetailsArrayList);
    }

    private loadAllAudioMediaInterface loadallaudiomediainterface;

    public void setLoadallaudiomediainterface(loadAllAudioMediaInterface loadallaudiomediainterface) {
        this.loadallaudiomediainterface = loadallaudiomediainterface;
    }

    /**
     * Gives the listener every music track, by title.
     */
    public void loadAllAudioMedia(Context context) {
        ArrayList<AudioDetails> tracks = new ArrayList<AudioDetails>();
        // The getLong and getString indices below rely on this column order, so change both
        // together.
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_KEY,
                MediaStore.Audio.Media.ALBUM};
        // Rows whose IS_MUSIC is 0 are left out, so audio not flagged as music never appears.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                MediaStore.Audio.Media.TITLE);
        // A null cursor still delivers an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                tracks.add(new AudioDetails(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
            }
            cursor.close();
        }
        if (loadallaudiomediainterface != null) {
            loadallaudiomediainterface.loadAudio(tracks);
        }
    }
}
