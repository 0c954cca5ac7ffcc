package com.dorlato.padesa.amposta.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.FileHandler;

/**
 * Appends messages to Downloads/fieldco/Fieldco_Log.txt on external storage.
 */
public class Logger {

    static String state = Environment.getExternalStorageState();
    static boolean isExternalStorageWriteable = false;
    static boolean isExternalStorageAvailable = false;
    private static String filename = "Fieldco_Log";
    public static FileHandler logger;


    /**
     * Writes only when state is MEDIA_MOUNTED; in any other state the message is dropped silently.
     * The two flags are set but never consulted.
     */
    public static void addRecordToLog(String message) {
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            isExternalStorageWriteable=true;
            isExternalStorageAvailable=true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            isExternalStorageAvailable = true;
            isExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            // to know is we can neither read nor write
            isExternalStorageWriteable=false;
            isExternalStorageAvailable=false;
        }


        // The mkdirs result is not checked; a failed create shows up as an IOException below.
        final File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/fieldco");
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (!f.exists()) {
                Log.d("Dir created ", "Dir created ");
                //noinspection ResultOfMethodCallIgnored
                f.mkdirs();
            }
            File logFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/fieldco/" + filename + ".txt");
            // A failed create is only printed; FileWriter in append mode creates the file anyway
            // when it can.
            if(!logFile.exists()){
                try {
                    Log.d("File created ", "File created ");
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = null;
            try {
                // Opened and closed on every call, so nothing is held between messages.
                buf = new BufferedWriter(new FileWriter(logFile, true));
                // "\r\n" plus newLine() leaves a blank line after each entry.
                buf.write(message + "\r\n"); // Append new data
                buf.newLine();
                buf.flush();
                buf.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
