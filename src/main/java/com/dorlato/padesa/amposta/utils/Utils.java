/*
 * Static helpers that download an image and store it on disk, keep a location-updates flag in the
 * default SharedPreferences, reformat date strings and subtract times. getImageFromUploads feeds
 * getBitmapFromUrl, which fetches from StaticVars.mainUrl, into saveImagePng, which writes under
 * StaticVars.rutaDisco. The parsing and network methods print caught exceptions and fall back to
 * null, an empty string or 0 instead of throwing.
 */
package com.dorlato.padesa.amposta.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Utils {

    /**
     * Key shared by the setter and the getter below; changing it orphans any value already stored.
     */
    public static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_locaction_updates";

    /**
     * A blocking HTTP GET, so on Android it cannot run on the main thread. Returns null when the
     * request throws or when the body does not decode as an image.
     */
    public static Bitmap getBitmapFromUrl(String url)
    {
        Bitmap b = null;
        HttpGet request = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();

        HttpResponse response = null;
        try {
            response = client.execute(request);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(response != null)
        {
            HttpEntity entity = response.getEntity();
            BufferedHttpEntity bufEntity = null;
            try {
                // BufferedHttpEntity reads the whole body into memory, which gives a content
                // stream that can be read again.
                bufEntity = new BufferedHttpEntity(entity);
            } catch (IOException e) {
                e.printStackTrace();
            }
            InputStream is = null;
            try {
                is = bufEntity.getContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
            b =BitmapFactory.decodeStream(is);

        }
        return b;

    }
    // Save imagepng
    public static void saveImagePng(final Context context, Bitmap theBitmap, String foldername, String filename) {
        // Assume block needs to be inside a Try/Catch block.
        FileOutputStream fOut;
        // Writes to rutaDisco/DorlaTo/<foldername>; the last argument is matched as an
        // extension, not used as a name.
        File f = new File(StaticVars.rutaDisco + "/DorlaTo/" + foldername);

        // Opening the stream creates or truncates the file and throws if the DorlaTo folder is
        // missing; any exception is logged and swallowed.
        try {
            fOut = new FileOutputStream(f);
            // Bitmap.CompressFormat.JPEG, otherwise use Bitmap.CompressFormat.PNG
            if (filename.equals(".jpeg")) {
                theBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
            }
            if (filename.equals(".jpg")) {
                theBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
            }
            if (filename.equals(".png")) {
                // PNG is lossless, so the quality value of 100 has no effect here; in the JPEG
                // branches it is the highest setting.
                theBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
            }
        } catch (Exception e) {
            Log.d("saveImage", "Exception 2, Something went wrong!");
            e.printStackTrace();
        }

    }

    /**
     * The image name builds the address mainUrl + "/" + image and is also passed as the folder
     * argument, so the file lands at rutaDisco/DorlaTo/<image>. The extension chooses JPEG or PNG,
     * and failures are only printed.
     */
    public static void getImageFromUploads(final Context context, final String image, final String extension) {
        try {
                try {
                    Bitmap bm = getBitmapFromUrl(StaticVars.mainUrl + "/" + image);
                    saveImagePng(context, bm, image, extension);

                } catch (Exception e) {
                    e.printStackTrace();
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * apply() writes asynchronously: a read right after this sees the new value in memory, but the
     * disk write may still be pending.
     */
    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates)
                .apply();
    }

    public static boolean requestingLocationUpdates(Context context) {
        // Returns false when the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    /**
     * Parses only hours and minutes, so the date part takes the pattern's defaults: "08:30" gives
     * 08:30 on the epoch day in the default time zone. Returns null when parsing fails.
     */
    public static Date convertirStringToTime(String time) {
        DateFormat df;
        df = new SimpleDateFormat("HH:mm");
        Date dateTime = null;
        try {
            dateTime = df.parse(time);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        System.out.println("Resultant Date and Time = " + dateTime);

        return dateTime;
    }

    /**
     * Turns a yyyy-MM-dd string into dd-MM-yyyy by parsing and then reformatting it. parse ignores
     * any text after the date, and input that cannot be parsed yields an empty string.
     */
    public static String formatDateDDMMYYYY(String inputDate){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = new Date();
        String finalDateString = "";

        android.text.format.DateFormat df = new android.text.format.DateFormat();
        String today = df.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();

        try {
            // DATE TO STRING... PARSE THE OBJECT DATE TO A STRING, TO GET SEPARATE VARIABLES
            String parse = android.text.format.DateFormat.format("dd-MM-yyyy", formatter.parse(inputDate)).toString();
            finalDateString = parse;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return finalDateString;
    }

    /**
     * Reads dd-MM-yyyy HH:mm and writes yyyy-MM-dd HH:mm:ss, so the seconds always come out as 00;
     * returns an empty string when parsing fails.
     */
    public static String formatDateYYYYDDMM(String inputDate){
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
        Date date = new Date();
        String finalDateString = "";

        android.text.format.DateFormat df = new android.text.format.DateFormat();
        String today = df.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();

        try {
            // DATE TO STRING... PARSE THE OBJECT DATE TO A STRING, TO GET SEPARATE VARIABLES
            String parse = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", formatter.parse(inputDate)).toString();
            finalDateString = parse;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return finalDateString;
    }

    /**
     * Returns HoraFin minus HoraInicio in milliseconds, negative if the end is earlier: 08:30 and
     * 10:15 from convertirStringToTime give 6,300,000. A null argument throws inside the try and
     * yields 0.
     */
    public static long restarHoras(Date HoraInicio, Date HoraFin) {

        try {
            // Conseguimos la funcion getTime para poder restar las horas.
            long horaInicioMs = HoraInicio.getTime();
            long horaFinMs = HoraFin.getTime();
            long diferencia = horaFinMs - horaInicioMs;

            return diferencia;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

}
