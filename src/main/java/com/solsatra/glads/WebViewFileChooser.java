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

class WebViewFileChooser
{
    private static ValueCallback< Uri[] > filePathCallback = null;
    private static String imageMimeType = "image/*";
    private static long takePictureSeconds;

    private static void Close( Uri[] uri )
    {
        // Completing the callback exactly once and then dropping it lets the WebView accept a
        // later chooser request; null reports a cancelled selection.
        if ( filePathCallback != null ) filePathCallback.onReceiveValue( uri );
        filePathCallback = null;
    }

    /*
        ShowSelectionMenu()
        Dialog to select functionality
     */
    private static void ShowSelectionMenu()
    {
        final CharSequence[] items = { "Take Photo", "Choose from Library" };
        // The dialog and both activities are hosted by GLAdsV2.activity, so that activity must forward
        // its onActivityResult calls here.
        AlertDialog.Builder builder = new AlertDialog.Builder( GLAdsV2.activity );
        builder.setTitle( "Add Photo!" );
        builder.setItems( items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int item ) {
                switch (item) {
                case 0:
                    TakePicture();
                    break;
                case 1:
                    FilePicker();
                    break;
                }
            }
        });
        // Dismissing the menu without choosing must still complete the pending callback, otherwise
        // the WebView waits for a result that never comes.
        builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel( DialogInterface dialog ) {
                Close( null );
            }
        } );
        builder.show();
    }

    /*
        TakePicture()
        Starts Take Picture procedure
     */
    private static void TakePicture() {
        try
        {
            Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
            takePictureSeconds = System.currentTimeMillis() / 1000;
            GLAdsV2.activity.startActivityForResult( intent , 143591 );
        }
        catch (Exception ex)
        {
            // If no camera activity can be started, the pending callback is completed with null at
            // once.
            Close(null);
        }
    }

    /*
        FilePicker()
        Starts Choose File procedure
     */
    private static void FilePicker() {
        try
        {
            Intent intent = new Intent();
            intent.setType( imageMimeType );
            intent.setAction(Intent.ACTION_GET_CONTENT);
            GLAdsV2.activity.startActivityForResult( Intent.createChooser( intent , "Select File" ) , 143592 );
        } catch (Exception ex) {
            Close(null);
        }
    }

    /*
        HandleTakePictureResponse( int requestCode , int resultCode, Intent data )
        Handles the result of the Take Picture procedure
     */
    private static void HandleTakePictureResponse(int requestCode, int resultCode, Intent data )
    {
        if (resultCode != Activity.RESULT_OK )
        {
            Close(null);
        }
        else
        {
            // Stays null on any exception, including an empty cursor or missing extras, so the
            // caller always gets a result, possibly null.
            Uri[] results = null;

            try
            {
                // Non-Nexus devices: take the newest image the media store got since the camera started; Nexus devices: use the returned bitmap
                if ( !Build.MODEL.toLowerCase().contains("nexus") )
                {
                    String[] columnNames = { MediaStore.Images.Media._ID , MediaStore.Images.Media.DATA };
                    String orderBy = MediaStore.Images.Media._ID+" DESC";

                    // Only images added since the camera started count; rows are ordered by newest
                    // _ID first, so the first row with a non-null file path is the photo just captured.
                    String[] since = { String.valueOf( takePictureSeconds ) };
                    Cursor imagecursor = GLAdsV2.activity.managedQuery( MediaStore.Images.Media.EXTERNAL_CONTENT_URI , columnNames , MediaStore.Images.Media.DATE_ADDED + " >= ?", since, orderBy );

                    imagecursor.moveToFirst();

                    // Rows whose DATA column is null are skipped; if none has a path, results stays
                    // null and the callback receives null.
                    do
                    {
                        String imageLocation = imagecursor.getString( imagecursor.getColumnIndex( MediaStore.Images.Media.DATA ) );

                        if ( imageLocation != null )
                        {
                            File imageFile = new File( imageLocation );
                            results = new Uri[] { Uri.fromFile(imageFile) };
                            break;
                        }

                    } while ( imagecursor.moveToNext() );
                }
                else
                {
                    // Extract the bitmap of the image
                    Bitmap thePic = (Bitmap) data.getExtras().get("data");

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    thePic.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, bytes);
                    byte[] byteArray = bytes.toByteArray();

                    // Write bitmap to file
                    long imagename = System.currentTimeMillis();
                    String fullPath = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM) + File.separator + "GL" + imagename + ".png";
                    File imagePath = new File(fullPath);
                    imagePath.createNewFile();

                    FileOutputStream fos = new FileOutputStream( imagePath );
                    try
                    {
                        fos.write(byteArray);
                        fos.flush();
                    }
                    finally
                    {
                        fos.close();
                    }

                    results = new Uri[] { Uri.fromFile( new File(fullPath) ) };
                }
            }
            catch( Exception ex )
            {
                // Here we got an error
            }

            Close(results);
        }
    }

    /*
        HandleFilePickerResponse( int requestCode , int resultCode, Intent data )
        Handles the result of the choose file procedure
     */
    private static void HandleFilePickerResponse( int requestCode , int resultCode, Intent data )
    {
        if (resultCode != Activity.RESULT_OK )
        {
            Close(null);
        }
        else
        {
            Uri[] results = null;

            try
            {
                // A null data intent or a null data string throws here and is caught, so the
                // callback then receives null.
                results = new Uri[] { Uri.parse( data.getDataString() ) };
            }
            catch( Exception ex )
            {
                // Here we got an error
            }

            Close(results);
        }
    }

    /**
     * Always returns true, which tells the WebView this class has taken charge of the request and
     * will call the callback later.
     */
    static boolean ShowFileChooser( ValueCallback<Uri[]> callback , WebChromeClient.FileChooserParams fChooserParams )
    {
        // If another request exists, cancel that
        if ( filePathCallback != null )
            filePathCallback.onReceiveValue(null);

        // Save callback
        filePathCallback = callback;

        // Show menu
        ShowSelectionMenu();

        return true;
    }

    static boolean onActivityResult(int requestCode, int resultCode, Intent data )
    {
        switch (requestCode)
        {
            // Must match the request code passed to startActivityForResult in TakePicture; the two
            // codes must stay distinct so results route to the right handler.
            case 143591 :
                HandleTakePictureResponse(requestCode, resultCode, data);
                return true;
            // Must match the request code used in FilePicker.
            case 143592 :
                HandleFilePickerResponse(requestCode, resultCode, data);
                return true;
        }

        // Any other request code is left for other handlers; returning false tells the caller this
        // chooser did not consume the result.
        return false;

    }
}
