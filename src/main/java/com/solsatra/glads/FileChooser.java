/*
 * Serves a web page's file input. A dialog offers the camera or the gallery, the chosen activity
 * starts for a result, and one URI or null goes back to the pending WebView callback. All state is
 * static, so only one request is active at a time, and a new request cancels the old one with
 * null. The host activity must pass onActivityResult through GLAdsV2, which routes the two request
 * codes here. Cancel, a non-OK result, a launch failure and caught exceptions all end in
 * deliverResult.
 */
package com.solsatra.glads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

class FileChooser {
    /**
     * The pending WebView callback; it is null when no request is waiting.
     */
    private static ValueCallback<Uri[]> filePathCallback;
    private static String mimeType = "image/*";
    /**
     * Seconds since the epoch when the camera was launched, matching the seconds unit of the media
     * store's DATE_ADDED.
     */
    private static long cameraStartSeconds;

    /**
     * Returns true only for its two request codes, so the caller can hand any other result
     * elsewhere.
     */
    static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // camera capture request
            case 143591:
                handleImageResult(requestCode, resultCode, data);
                return true;

            // content picker request
            case 143592:
                handleFileResult(requestCode, resultCode, data);
                return true;

            default:
                return false;
        }
    }

    /**
     * Returns true to tell WebView that the callback will be answered, even if only with null.
     */
    static boolean startFileChooser(ValueCallback<Uri[]> filePathCallback,
                                    WebChromeClient.FileChooserParams fileChooserParams) {
        // Cancel any callback still waiting for a result
        if (FileChooser.filePathCallback != null)
            FileChooser.filePathCallback.onReceiveValue(null);

        FileChooser.filePathCallback = filePathCallback;
        showChooserDialog();
        return true;
    }

    private static void handleImageResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            deliverResult(null);
            return;
        }

        Uri[] results = null;

        try {
            // Unless the model name contains "nexus", the photo is found by querying images added
            // since the camera started, highest _ID first, and taking the first row with a file
            // path. An empty result makes the row read throw, which is caught and leaves the
            // result null.
            if (!Build.MODEL.toLowerCase().contains("nexus")) {
                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                @SuppressWarnings("deprecation")
                Cursor cursor = GLAdsV2.activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, MediaStore.Images.Media.DATE_ADDED + " >= ?",
                        new String[]{String.valueOf(cameraStartSeconds)}, MediaStore.Images.Media._ID + " DESC");

                cursor.moveToFirst();

                do {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (filePath != null) {
                        results = new Uri[]{Uri.fromFile(new File(filePath))};
                        break;
                    }

                } while (cursor.moveToNext());
            }
            else {
                // Otherwise the bitmap in the intent's "data" extra is written as PNG, which
                // ignores the quality of 0, to DCIM/GL<millis>.png, and that file's URI is
                // returned.
                Bitmap image = (Bitmap) intent.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 0, bytes);
                byte[] byteArray = bytes.toByteArray();

                long currentTime = System.currentTimeMillis();
                String fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "GL" + currentTime + ".png";
                File f = new File(fileName);
                f.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(f);
                try {
                    fileOutputStream.write(byteArray);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }

                results = new Uri[]{Uri.fromFile(new File(fileName))};
            }
        } catch (Exception ex) {}

        deliverResult(results);
    }

    /**
     * Clears the callback after each call, so every request is answered once and later results
     * find nothing to answer.
     */
    private static void deliverResult(Uri[] uris) {
        if (filePathCallback != null)
            filePathCallback.onReceiveValue(uris);

        filePathCallback = null;
    }

    /**
     * Item 0 launches the camera and item 1 the gallery. Dismissing the dialog with back answers
     * null so the page is not left waiting.
     */
    private static void showChooserDialog() {
        final CharSequence[] options = {"Take Photo", "Choose from Library"};
        AlertDialog.Builder builder = new AlertDialog.Builder(GLAdsV2.activity);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        launchCamera();
                        break;

                    case 1:
                        launchGallery();
                        break;
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                deliverResult(null);
            }
        });
        builder.show();
    }

    private static void handleFileResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            deliverResult(null);
            return;
        }

        Uri[] results = null;

        try {
            // A null data string makes Uri.parse throw. The exception is caught, so the callback
            // receives null.
            results = new Uri[]{Uri.parse(intent.getDataString())};
        } catch (Exception ex) {
        }

        deliverResult(results);
    }

    private static void launchCamera() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Recorded just before launch so the media-store query finds only photos taken
            // afterward.
            cameraStartSeconds = System.currentTimeMillis() / 1000;
            GLAdsV2.activity.startActivityForResult(takePictureIntent, 143591);
        } catch (Exception ex) {
            deliverResult(null);
        }
    }

    private static void launchGallery() {
        try {
            Intent i = new Intent();
            i.setType(mimeType);
            i.setAction(Intent.ACTION_GET_CONTENT);
            GLAdsV2.activity.startActivityForResult(Intent.createChooser(i, "Select File"), 143592);
        } catch (Exception ex) {
            deliverResult(null);
        }
    }
}
