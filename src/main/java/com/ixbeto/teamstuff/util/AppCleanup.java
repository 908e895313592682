/*
 * Makes uniquely named image files through newImageFile, which creates the folder if needed and
 * records each file in a shared list. clear() deletes every recorded file and empties the list.
 * cleanUp works without that list: it scans the app's images and cache folders by name prefix, so
 * it also reaches files left by earlier runs. getFile and addToGallery copy streams with copy, and
 * getName supplies the name for a picked copy.
 */
package com.ixbeto.teamstuff.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The image files the app creates (camera output, crop results, copies of picked content) and
 * their removal once a newer one replaces them.
 */
public final class AppCleanup {

    /**
     * cleanUp recognises its files only by this prefix.
     */
    private static final String IMAGE_PREFIX = "teamstuff_image_";
    /**
     * Lives for the process and is touched only while holding its own monitor.
     */
    private static final List<File> createdFiles = new ArrayList<>();

    private AppCleanup() {
    }

    /** A new file for a camera picture in the shared Pictures folder. */
    public static File createExternalImageFile() throws IOException {
        // Files here are outside the folders cleanUp scans, so only clear() deletes them.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return newImageFile(dir, ".jpg");
    }

    /** A new file for a camera picture in the app's own files folder. */
    public static File createInternalImageFile(Context context) throws IOException {
        return newImageFile(new File(context.getFilesDir(), "images"), ".jpg");
    }

    /** A new file in the cache folder for a cropped image. */
    public static File createTempImageFile(Context context) throws IOException {
        // Placed directly in the cache folder, where cleanUp scans for them.
        return newImageFile(context.getCacheDir(), ".png");
    }

    private static File newImageFile(File dir, String suffix) throws IOException {
        // An existing folder is used as is; if the folder cannot be made, IOException is thrown
        // and no file is recorded.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // createTempFile puts a random part between prefix and suffix and creates the empty file,
        // so two calls never get the same name.
        File file = File.createTempFile(IMAGE_PREFIX, suffix, dir);
        synchronized (createdFiles) {
            createdFiles.add(file);
        }
        return file;
    }

    /** Deletes every image file made by this class since the process started (or the last clear). */
    public static void clear() {
        synchronized (createdFiles) {
            for (File file : createdFiles) {
                // The result of delete is ignored, so a file that is already gone or cannot be
                // deleted is still dropped from the list.
                file.delete();
            }
            createdFiles.clear();
        }
    }

    /** Copies the image at the file Uri into the shared Pictures folder, where galleries find it. */
    public static void addToGallery(Uri imageUri) {
        if (imageUri == null || imageUri.getPath() == null) {
            return;
        }
        // The Uri's path is taken as a file path, so only a Uri that names an existing file gets
        // copied; any other Uri returns quietly.
        File source = new File(imageUri.getPath());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!source.isFile() || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        // The time prefix keeps repeated copies of one source from overwriting each other.
        try (InputStream in = new java.io.FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(dir, "teamstuff_" + System.currentTimeMillis() + "_" + source.getName()))) {
            copy(in, out);
        } catch (IOException e) {
            // A failed copy is only logged, and the caller is not told.
            android.util.Log.e("AppCleanup", "adding to the gallery failed", e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // Copies until read reports the end of the stream; closing is left to the caller's try
        // block.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Deletes the image files made earlier by this class in the app's folders, except the one at
     * keepPath (the image now in use).
     */
    public static void cleanUp(Context context, String keepPath) {
        // listFiles is not recursive, so the "picked" copies under the cache folder are not
        // touched, and neither is the shared Pictures folder.
        File[] dirs = {new File(context.getFilesDir(), "images"), context.getCacheDir()};
        for (File dir : dirs) {
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            // With a null keepPath, every prefixed file in both folders is deleted.
            for (File file : files) {
                // keepPath may be a file path or a FileProvider Uri's path ("/images/<name>"): names are unique.
                if (file.getName().startsWith(IMAGE_PREFIX) && !(keepPath != null && (keepPath.equals(file.getAbsolutePath()) || keepPath.endsWith("/" + file.getName())))) {
                    file.delete();
                }
            }
        }
    }

    /** The display name of picked content, else the last segment of its Uri. */
    public static String getName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // not a content Uri with a name
        }
        return uri.getLastPathSegment();
    }

    /**
     * A file with the content of the Uri: the file itself for a file Uri, else a copy in the
     * cache folder under the content's name.
     */
    public static File getFile(Uri uri, Context context) throws IOException {
        if ("file".equals(uri.getScheme())) {
            // The original file is returned, not a copy, so deleting the result deletes the picked
            // file.
            return new File(uri.getPath());
        }
        File dir = new File(context.getCacheDir(), "picked");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String name = getName(context, uri);
        // '/' is replaced so the name cannot point into a subfolder. The same name always maps to
        // the same file, and a later copy overwrites it.
        File file = new File(dir, name != null ? name.replace('/', '_') : "picked_file");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot read " + uri);
            }
            copy(in, out);
        }
        return file;
    }
}
