package com.dorlato.padesa.amposta.activities;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import com.dorlato.padesa.amposta.utils.Utils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class MainActivity extends AppCompatActivity {
    private SQLiteAdapter mySQLiteAdapter;

    private ProgressDialog dialogArchivos;
    private ProgressDialog dialogArchivosAdjuntos;

    interface GetInterface {
        String JSONURL = "http://server.example:8081/";

        @GET
        Call<String> getInfo(@Url String url);
    }

    private class assignedProfileAsincrono extends AsyncTask<JSONObject, Integer, Boolean> {
        private String avisos;
        private String diarios;

        public assignedProfileAsincrono(String diarios, String avisos) {
            this.avisos = avisos;
            this.diarios = diarios;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(JSONObject... parametros) {
            boolean resul = false;
            // recibiendo is set true before the request and goes back to false only in onFailure
            // or when onResponse throws. A successful response leaves it true.
            mySQLiteAdapter.recibiendo = true;
            // Connect and read each wait up to 60 seconds, and no HTTP response cache is used.
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .cache(null);

            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();


            // The scalars converter hands the response body over as a raw String.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://server.example:8081/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(httpClient.build())
                    .build();

            GetInterface service = retrofit.create(GetInterface.class);
            Call<String> call = service.getInfo("checkDocs?diarios=" + this.diarios + "&avisos=" + this.avisos + "&operador=" + StaticVars.operador);

            // The request runs asynchronously; the task itself always reports success
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                    try {
                        // Only a successful response with a null body is logged. Other responses
                        // are ignored.
                        if (response.isSuccessful()) {
                            if (response.body() == null) {
                                Log.i("onEmptyResponse", "Returned empty response");
                            }
                        }
                    } catch (Exception e) {
                        mySQLiteAdapter.recibiendo = false;
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("Error::::", t.getLocalizedMessage());
                    mySQLiteAdapter.recibiendo = false;
                }
            });

            resul = true;


            return resul;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }

        @Override
        protected void onCancelled() {
        }
    }

    // region SincronizandoAsync
    private class SyncArchivos extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... progress) {


            // Correctivo files are sent first, then preventivo files, then signatures. An
            // exception in one step skips the later steps, is swallowed, and the task still
            // returns true.
            try {
                //region SEND CORRECTIVOS TO SERVER
                SendDataAsyncTaskArchivosCorrectivo();
                //endregion

                //region SEND PREVENTIVO TO SERVER
                SendDataAsyncTaskArchivosPreventivo();
                //endregion

                sendSigns();

            } catch (Exception e) {
                String tag = e.getMessage();
            }

            publishProgress(100);
            // Both branches return true, so onPostExecute always dismisses the dialog. After a
            // cancel, onCancelled dismisses it instead.
            if (isCancelled()) return true;

            return true;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();
        }

        @Override
        protected void onPreExecute() {
            dialogArchivos = new ProgressDialog(MainActivity.this, R.style.Theme_MyDialog);
            dialogArchivos.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialogArchivos.setTitle("Enviando Archivos...");
            dialogArchivos.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            dialogArchivos.setIndeterminate(false);
            dialogArchivos.setMessage("Por Favor Espere");
            // Back can close the dialog, but closing it does not cancel the task.
            dialogArchivos.setCancelable(true);
            dialogArchivos.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                dialogArchivos.dismiss();
            }
        }


        @Override
        protected void onCancelled() {
            dialogArchivos.dismiss();
        }
    }
    // endregion

    public class SyncDownloadArchivos extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... progress) {

            try {

                // This replaces the shared adapter field, so code that reads mySQLiteAdapter
                // afterwards uses this instance.
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());

                mySQLiteAdapter.openToRead();

                //region GET PREVENTIVO FILES FROM SERVER
                Cursor result2 = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from archivo_preventivo;", null);
                // Preventivo files are fetched on every run, with no local existence check.
                if (result2.moveToFirst()) {
                    do {
                        String archivo = result2.getString(result2.getColumnIndex("archivo"));
                        // The extension keeps its dot, so "foto.jpg" gives ".jpg". A name with no
                        // dot makes lastIndexOf return -1 and substring throw, which ends both
                        // loops through the catch below.
                        String exportImgExt = archivo.substring(archivo.lastIndexOf("."));
                        Utils.getImageFromUploads(getApplicationContext(), archivo, exportImgExt);


                    } while (result2.moveToNext());
                }
                //endregion

                //region GET CORRECTIVO FILES FROM SERVER
                Cursor result3 = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from archivo_correctivo;", null);
                if (result3.moveToFirst()) {
                    do {
                        String src = result3.getString(result3.getColumnIndex("src"));
                        String archivo = result3.getString(result3.getColumnIndex("archivo"));
                        String exportImgExt = archivo.substring(archivo.lastIndexOf("."));

                        // Only download files that are not already stored locally
                        File imgFile = new File(src);
                        // src is the local path being checked, while archivo is the name requested
                        // from the server.
                        if (!imgFile.exists()) {
                            Utils.getImageFromUploads(getApplicationContext(), archivo, exportImgExt);
                        }
                    } while (result3.moveToNext());
                }
                //endregion
            } catch (Exception e) {
                String tag = e.getMessage();
            }

            publishProgress(100);
            // Both branches return true, so onPostExecute dismisses the attachments dialog after
            // every completed run.
            if (isCancelled()) return true;

            return true;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();
        }

        @Override
        protected void onPreExecute() {
            dialogArchivosAdjuntos = new ProgressDialog(MainActivity.this, R.style.Theme_MyDialog);
            dialogArchivosAdjuntos.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialogArchivosAdjuntos.setTitle("Descargando Archivos Adjuntos...");
            dialogArchivosAdjuntos.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            dialogArchivosAdjuntos.setIndeterminate(false);
            dialogArchivosAdjuntos.setMessage("Por Favor Espere");
            // Back can close this dialog, but closing it does not cancel the download.
            dialogArchivosAdjuntos.setCancelable(true);
            dialogArchivosAdjuntos.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                dialogArchivosAdjuntos.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            dialogArchivosAdjuntos.dismiss();
        }
    }


}
