/*
 * Runs one query over all external images, newest first, and groups the rows by bucket id into
 * AlbumEntry objects in a map that keeps first-seen order, then passes a list of them to the
 * listener. The listener field is static and written by any instance's setter, and the load runs
 * on the caller's thread.
 */
package com.beltanor.mediacast.component;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads the phone's photos from MediaStore and groups them into albums, one per bucket.
 */
public class PhoneMediaControl {

    public static class PhotoEntry {
        public int imageId;
        public int bucketId;
        public String path;
        public long dateTaken;

        public PhotoEntry(int imageId, int bucketId, String path, long dateTaken) {
            this.imageId = imageId;
            this.bucketId = bucketId;
            this.path = path;
            this.dateTaken = dateTaken;
        }
    }

    public static class AlbumEntry {
        public int bucketId;
        public String bucketName;
        public PhotoEntry coverPhoto;
        public ArrayList<PhotoEntry> photos = new ArrayList<PhotoEntry>();

        public AlbumEntry(int bucketId, String bucketName) {
            this.bucketId = bucketId;
            this.bucketName = bucketName;
        }
    }

    public interface loadAlbumPhoto {
        void loadPhoto(ArrayList<AlbumEntry> albumsSorted);
    }

    /**
     * Static, because the load is static: it reports to the listener set last.
     */
    private static loadAlbumPhoto loadalbumphoto;

    public void setLoadalbumphoto(loadAlbumPhoto loadalbumphoto) {
        PhoneMediaControl.loadalbumphoto = loadalbumphoto;
    }

    /**
     * Gives the listener one album per bucket, in the order of their newest photos, each with its
     * photos newest first and its newest photo as cover.
     */
    public static void loadGalleryPhotosAlbums(Context context, int guid) {
        // Insertion order follows each bucket's first row, which under the DESC sort is its newest
        // photo. Example: rows (bucket 2, t 9), (bucket 1, t 7), (bucket 2, t 5) give album 2 with
        // photos 9, 5 and then album 1 with photo 7.
        LinkedHashMap<Integer, AlbumEntry> albums = new LinkedHashMap<Integer, AlbumEntry>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PhotoEntry photo = new PhotoEntry(cursor.getInt(0), cursor.getInt(1), cursor.getString(3), cursor.getLong(4));
                AlbumEntry album = albums.get(photo.bucketId);
                if (album == null) {
                    // The bucket name is read only from the bucket's first row.
                    album = new AlbumEntry(photo.bucketId, cursor.getString(2));
                    albums.put(photo.bucketId, album);
                }
                album.photos.add(photo);
                // Under the DESC sort the first photo stays the cover; the strict comparison keeps
                // the earlier photo on a tie.
                if (album.coverPhoto == null || photo.dateTaken > album.coverPhoto.dateTaken) {
                    album.coverPhoto = photo;
                }
            }
            cursor.close();
        }
        if (loadalbumphoto != null) {
            // The listener gets a new list rather than the map's live values view.
            loadalbumphoto.loadPhoto(new ArrayList<AlbumEntry>(albums.values()));
        }
    }
}
