/*
 * Shows the open maintenance notices for the operator in StaticVars.operador in a pull-to-refresh
 * list. A RefreshUIMantenimiento task sends a Retrofit request, parses the JSON array it gets back
 * into CorrectivoTrazabilidad objects, and stores them in the shared StaticVars.listaCorrectivo2.
 * displayListView then rebuilds the list adapter from that shared list, skipping finished and
 * cancelled notices. The task runs once when the view is created and again on every swipe-down,
 * and each run first empties the shared list. The swipe-refresh listener shows the progress bar,
 * and displayListView or the reply handlers hide it again.
 */
package com.dorlato.padesa.amposta.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlato.padesa.amposta.Adapters.ItemCursorAdapterCorrectivoTrazabilidad2;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.CorrectivoTrazabilidad;
import com.dorlato.padesa.amposta.utils.ConnectionDetector;
import com.dorlato.padesa.amposta.utils.ListViewCustom;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ListaCorrectivoTrazabilidadFragment2 extends Fragment{

    private static int OK_RESULT_CODE;
    //VARIABLES PARA LA PAGINACION
    static int _page = 1;
    private String _where = "";
    private int _numRecords = 10;
    private int _numRecordsMax = 0;
    private int _records = 0;
    private int _pageMax = 0;

    private int REQ_CODE = 1;
    private SwipeRefreshLayout swipeContainer;
    ListViewCustom listContent;
    SimpleCursorAdapter cursorAdapter;
    Cursor cursor;
    private SQLiteAdapter mySQLiteAdapter;

    private boolean isTouched = false;
    //SPINNER
    private Spinner MySpinner;
    private ProgressBar progressBar;
    private Retrofit retrofit;
    /**
     * Written by both the display loop and the reply loop, so after either loop ends it holds the
     * hours of the last row processed.
     */
    private String horas;
    private Cache cache ;
    private int cacheSize;
    private OkHttpClient okHttpClient;
    /**
     * The request methods come from the PostInterface nested in
     * ListaCorrectivoTrazabilidadFragment, not from the interface declared at the end of this
     * class.
     */
    private ListaCorrectivoTrazabilidadFragment.PostInterface api;
    private TextView txt_horas_trabajadas;
    private ItemCursorAdapterCorrectivoTrazabilidad2 adapter;

    public ListaCorrectivoTrazabilidadFragment2(){
        // Empty constructer is required by android when saving instances on rotation.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.lista_correctivo_trazabilidad_fragment, container, false);

        // Every view is looked up before the listeners are attached, because the scroll and
        // refresh callbacks use these fields directly.
        swipeContainer=(SwipeRefreshLayout)rootView.findViewById(R.id.swipeContainer);
        listContent = (ListViewCustom)rootView. findViewById(R.id.listViewCorrectivo);
        txt_horas_trabajadas=(TextView)rootView.findViewById(R.id.txt_horas_trabajadas);
        progressBar=(ProgressBar)rootView.findViewById(R.id.progressBar);

        listContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // An empty list has no child at index 0, so the swipe layout keeps whatever
                // enabled state it had.
                if (listContent.getChildAt(0) != null) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listContent.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean enable = firstItemVisible && listContent.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    swipeContainer.setEnabled(enable);
                }
            }
        });

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                try {
                    // The progress bar is shown before the task starts; later it is hidden by
                    // displayListView or by one of the reply or failure handlers.
                    progressBar.setVisibility(View.VISIBLE);
                    new RefreshUIMantenimiento().execute();
                }catch(Exception ex){
                    Log.e("ERROR::::",ex.toString());
                }
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The first load runs right away, with no swipe needed, each time the view is created.
        new RefreshUIMantenimiento().execute();

        return rootView;
    }


    /**
     * Builds a new adapter from StaticVars.listaCorrectivo2 on every call and attaches it to the
     * list, replacing the old one. The reply handler calls it once per parsed row, so with three
     * rows it builds adapters holding one, two and then three rows, and the last call shows them
     * all.
     */
    public void displayListView() {
        try{

        FragmentActivity activity = getActivity();
        // This list starts empty on each call, so rows from an earlier call never carry over.
        ArrayList<CorrectivoTrazabilidad> listCorrectivo = new ArrayList<>();

            adapter = new ItemCursorAdapterCorrectivoTrazabilidad2(activity, R.layout.item_correctivo_trazabilidad2, listCorrectivo);

        for(int i=0;i<StaticVars.listaCorrectivo2.size();i++) {
            String aviso, operador, fecha, llamador, estado, leido, avi_maquina, avi_averia, estructura;

                aviso = StaticVars.listaCorrectivo2.get(i).getAvi_codigo();
                operador = StaticVars.listaCorrectivo2.get(i).getAvi_operario();
                fecha = StaticVars.listaCorrectivo2.get(i).getAvi_fecha();
                llamador = StaticVars.listaCorrectivo2.get(i).getAvi_llmador();
                estado = StaticVars.listaCorrectivo2.get(i).getAvi_estado();
                leido = StaticVars.listaCorrectivo2.get(i).getAvi_visto();
                avi_maquina = StaticVars.listaCorrectivo2.get(i).getAvi_maquina();
                avi_averia = StaticVars.listaCorrectivo2.get(i).getAvi_averia();
                estructura = StaticVars.listaCorrectivo2.get(i).getEstructura();
                // Each row's hours are read here and passed into that row's constructor, so every
                // list item gets its own value even though the field is shared.
                horas = StaticVars.listaCorrectivo2.get(i).getHorasTrabajadas();

                // closed and cancelled notices are not listed
                if (!estado.equals("FINALIZADO") && !estado.equals("ANULADO")) {
                    // Each row is inserted at position 0, so the list shows rows in reverse order.
                    // Shared rows A, B, C appear as C, B, A. The first argument and the int
                    // argument both hold the row's index in the shared list, not its position on
                    // screen.
                    adapter.insert(new CorrectivoTrazabilidad(String.valueOf(i), aviso, "", "", "", "", "", "", fecha, avi_averia, "", "", "", "", "", "", "", "", "",
                            operador, "", estado, "", "", "", "", avi_maquina, "", "", "", leido, estructura, "", llamador, "",
                            "", i,horas,estructura,avi_maquina,avi_averia), 0);
                }

        }
        // Assign adapter to ListView
        listContent.setAdapter(adapter);

        // Selecting a row only logs its id, and the click listener below does nothing, so tapping
        // a row has no effect.
        listContent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("ID::::",String.valueOf(l));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
            }
        });


        // The bar is hidden only when the whole build succeeds; an exception skips this line and
        // goes to the catch.
        progressBar.setVisibility(View.GONE);

        } catch(Exception ex){
            String msg=ex.getMessage();

        }
    }


    /**
     * Does a linear scan of the current adapter and returns true for the first notice whose
     * trimmed code equals the argument. Only the stored code is trimmed, so the argument must
     * already be trimmed. The adapter must exist, which means displayListView has run at least
     * once.
     */
    private boolean existsAviso(String avisoBuscar)
    {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getAvi_codigo().trim().equals(avisoBuscar))
                return true;
        }
        return false;
    }

    /**
     * Despite being an AsyncTask, its background step only posts work to the UI thread, and the
     * network call runs asynchronously through Retrofit's enqueue.
     */
    class RefreshUIMantenimiento extends AsyncTask<String, String, String> {

        /**
         * These public fields are overwritten for each JSON row, so after parsing they hold the
         * values of the last row.
         */
        public String avi_codigo = "";
        public String avi_maquina = "";
        public String avi_nmaquina = "";
        public String avi_averia = "";
        public String avi_estructura = "";
        public String avi_nestructura = "";

        @Override
        protected void onPreExecute() {
            // Clearing the shared list before the request means a reload never appends to rows
            // from an earlier run.
            StaticVars.listaCorrectivo2=new ArrayList<>();

        }

        @Override
        protected String doInBackground(String ...f_url){
            // Everything inside runs on the main thread, so the Retrofit setup and the view
            // updates happen there; doInBackground itself returns null straight away.
            getActivity().runOnUiThread(new Runnable() {@Override public void run() {try{
                // With no connection nothing is requested, and the list keeps its previous
                // contents.
                if(checkInternet(getActivity())==true){

                    try{

                        cacheSize = 10 * 1024 * 1024; // 10 MB

                        cache = new Cache(getActivity().getCacheDir(), cacheSize);


                        // The client is built with caching switched off, so the Cache object
                        // created just above is never attached to it.
                        okHttpClient = new OkHttpClient.Builder()
                                .cache(null)
                                .build();

                        // The base URL comes from the string resource R.string.link. The scalars
                        // converter hands the reply body back as a raw String, which is then
                        // parsed by hand.
                        retrofit = new Retrofit.Builder()
                                .baseUrl(getString(R.string.link))
                                .addConverterFactory(ScalarsConverterFactory.create())
                                .client(okHttpClient)
                                .build();

                        api=retrofit.create(ListaCorrectivoTrazabilidadFragment.PostInterface.class);

                        // Sends seven string arguments; the operator id from StaticVars.operador
                        // appears twice, together with the named server function and fixed values
                        // "1" and "0".
                        Call<String> call=api.getInfo("1",
                                "1",
                                "1",
                                StaticVars.operador,
                                "Sql2JSONAvisosTrazabilidadMantenimiento",
                                "0",
                                StaticVars.operador);

                        // With Retrofit on Android, the callbacks run on the main thread, so they
                        // can change views directly.
                        call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                                Log.i("Responsestring", String.valueOf(response.body()));
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        Log.i("onSuccess", response.body().toString());

                                        String jsonresponse = response.body().toString();
                                        try {
                                            JSONArray array = new JSONArray(jsonresponse);
                                            // this reply's rows alone, though another reload began meanwhile
                                            StaticVars.listaCorrectivo2 = new ArrayList<>();
                                            // An empty array still calls displayListView, which
                                            // clears the list on screen, and then returns before
                                            // the loop.
                                            if(array.length()==0){
                                                displayListView();
                                                progressBar.setVisibility(View.GONE);
                                                return;
                                            }
                                            // A missing key in any row throws a JSONException,
                                            // which the catch below handles by hiding the progress
                                            // bar. The rows added before that point stay in the
                                            // shared list.
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject jsonObject = array.getJSONObject(i);
                                                String aviso, operador, fecha, detector, responsable, estado, categoria, leido, motivo;
                                                aviso = String.valueOf(jsonObject.get("aviso"));
                                                operador = String.valueOf(jsonObject.get("operador"));

                                                fecha = String.valueOf(jsonObject.get("fecha"));
                                                detector = String.valueOf(jsonObject.get("detector"));
                                                responsable = String.valueOf(jsonObject.get("responsable"));
                                                estado = String.valueOf(jsonObject.get("estado"));
                                                categoria = String.valueOf(jsonObject.get("categoria"));
                                                leido = String.valueOf(jsonObject.get("leido"));
                                                motivo = String.valueOf(jsonObject.get("motivo_reapertura"));

                                                avi_maquina = String.valueOf(jsonObject.getString("avi_maquina"));
                                                avi_nmaquina = String.valueOf(jsonObject.getString("avi_nmaquina"));
                                                avi_averia = String.valueOf(jsonObject.getString("avi_averia"));
                                                avi_estructura = String.valueOf(jsonObject.getString("avi_estructura"));
                                                avi_nestructura = String.valueOf(jsonObject.getString("avi_nestructura"));
                                                horas = String.valueOf(jsonObject.getString("horas"));


                                                // The date is converted only when the text contains
                                                // "$date" at an index above 0, as in an object
                                                // string like {"$date":...} where it sits at index
                                                // 2. A plain date string is kept exactly as sent.
                                                if (fecha.indexOf("$date") > 0) {
                                                    JSONObject json = new JSONObject(fecha);
                                                    String dateInString = json.getString("$date");

                                                    // The millisecond timestamp is cut to local midnight
                                                    // and then printed as day-month-year. For example, a
                                                    // timestamp for 15:30 on 3 March becomes "03-03-…"
                                                    // with the time dropped.
                                                    Date _fecha =getDate(Long.valueOf(dateInString));
                                                    // format the java.util.Date
                                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                                    DateFormat df2 = new DateFormat();
                                                    fecha = df2.format("dd-MM-yyyy", _fecha).toString();

                                                }

                                                // Unlike displayListView, each stored row gets 0 as
                                                // its int argument. The responsible person from the
                                                // reply is stored in the position where
                                                // displayListView later reads the caller.
                                                StaticVars.listaCorrectivo2.add(new CorrectivoTrazabilidad(String.valueOf(i), aviso, "", "", "", "", "", "", fecha, avi_averia, "", "", "", "", "", "", "", "", "",
                                                        operador, "", estado, "", "", "", "", avi_maquina, "", "", "", leido, avi_estructura, "", responsable, "", "", 0,horas,avi_estructura,avi_maquina,avi_averia));

                                                // Called once per row, so the list is rebuilt and
                                                // redrawn after every row is added.
                                                displayListView();

                                            }

                                            Log.i("posicion::::",String.valueOf(0));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    } else {
                                        progressBar.setVisibility(View.GONE);
                                        Log.i("onEmptyResponse", "Returned empty response");
                                        // A successful reply with no body shows a non-cancelable
                                        // warning that only closes with its single button.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_MyDialog);
                                        builder.setTitle(getString(R.string.text_warning));
                                        builder.setMessage("No se Encontraron Registros...")
                                                .setCancelable(false)
                                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                } else {
                                    // An HTTP error status only hides the progress bar; the list
                                    // keeps its previous contents.
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // On a network failure both indicators are stopped, and the shared
                                // list, already cleared in onPreExecute, stays empty.
                                progressBar.setVisibility(View.GONE);
                                swipeContainer.setRefreshing(false);
                            }
                        });

                    } catch (Exception ex) {
                        progressBar.setVisibility(View.GONE);
                        swipeContainer.setRefreshing(false);
                    }

                }

            }catch(Exception ex){
                Log.e("Error: ", ex.toString());
                progressBar.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
            }}});
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Runs as soon as doInBackground returns, which is before the network reply arrives,
            // so the swipe spinner stops early while the progress bar stays until the reply is
            // handled.
            swipeContainer.setRefreshing(false);

        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }


    /**
     * Declares a form-encoded POST with seven fields; the request above is built from
     * ListaCorrectivoTrazabilidadFragment's interface instead.
     */
    interface PostInterface {
        final String JSONURL = "http://server.example/";
        @FormUrlEncoded
        @POST("/Api_v1_Padesa/index.php")
        Call<String> getInfo(@Field("action") String action,
                             @Field("sync") String sync,
                             @Field("web") String web,
                             @Field("operador") String operador,
                             @Field("function") String fun,
                             @Field("posicion") String posicion,
                             @Field("aviso") String aviso);

    }

    /**
     * Returns true or false exactly as ConnectionDetector.isConnectingToInternet reports it for
     * the given context.
     */
    public static boolean checkInternet(Context context) {
        ConnectionDetector serviceManager = new ConnectionDetector(context);
        if (serviceManager.isConnectingToInternet()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Formats the timestamp as a date-only string in the device's time zone, then parses it back,
     * which yields midnight of that day.
     */
    private Date getDate(long date) {
        TimeZone tz = Calendar.getInstance().getTimeZone();
        // truncate the timestamp (milliseconds) to the day in the local time zone
        SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(tz);
        String getDate = format.format(new Date(date));
        // Created before the parse, so if parsing fails the current time is returned instead of
        // midnight.
        Date startDate = new Date();
        try {
            return format.parse(getDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startDate;
    }
}
