/*
 * A screen that lists the current operator's open corrective notices, fetched from a backend
 * through a Retrofit form POST. The replies are stored in the shared StaticVars.listaCorrectivo.
 * onCreateView wires the views and starts RefreshUIGeneral, which clears the shared list and
 * enqueues the request; its callback parses the JSON array into the list and calls
 * displayListView. displayListView rebuilds the adapter from that list and drops rows whose estado
 * is FINALIZADO or ANULADO. Pull-to-refresh reruns the request, while a local broadcast, live only
 * between onStart and onStop, just redraws from the list already held.
 */
package com.dorlato.padesa.amposta.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlato.padesa.amposta.Adapters.ItemCursorAdapterCorrectivoTrazabilidad;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.Correctivo;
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

public class ListaCorrectivoTrazabilidadFragment extends Fragment {

    public ListaCorrectivoTrazabilidadFragment() {}
    private BroadcastReceiver receiver, receiver2;

    private static int OK_RESULT_CODE;
    static int _page = 1;
    private String _where = "";
    private int _numRecords = 10;
    private int _numRecordsMax = 0;
    private int _records = 0;
    private int _pageMax = 0;
    private int REQ_CODE = 1;
    private SwipeRefreshLayout swipeContainer;
    private ProgressBar progressBar;
    ListViewCustom listContent;
    private SQLiteAdapter mySQLiteAdapter;
    SimpleCursorAdapter cursorAdapter;
    private ItemCursorAdapterCorrectivoTrazabilidad adapter;
    private int cacheSize;
    private Cache cache;
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    private PostInterface api;
    private boolean isTouched = false;
    private TextView txt_horas_trabajadas;
    /**
     * Holds the hours value of whichever row was handled last, since both the response parser and
     * displayListView overwrite it once per row.
     */
    private String horas;
    Cursor cursor;

    private Spinner MySpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View rootView = inflater.inflate(R.layout.lista_correctivo_trazabilidad_fragment, container,false);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        listContent = (ListViewCustom) rootView.findViewById(R.id.listViewCorrectivo);
        txt_horas_trabajadas = (TextView) rootView.findViewById(R.id.txt_horas_trabajadas);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        listContent.setOnScrollListener(new AbsListView.OnScrollListener(){
            public void onScrollStateChanged(AbsListView view, int scrollState){ }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
                // only allow pull-to-refresh when the list is scrolled to the very top
                if (listContent.getChildAt(0) != null) {
                    // For example, if the first row is scrolled so its top is at -20, the check
                    // fails and pull-to-refresh is disabled until the list is back at the very
                    // top.
                    swipeContainer.setEnabled(listContent.getFirstVisiblePosition()  == 0 &&
                            listContent.getChildAt(0).getTop()              == 0 );
                }
            }
        });
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try{
                    // The spinner is hidden later by displayListView or by one of the callback's
                    // error paths.
                    progressBar.setVisibility(View.VISIBLE);
                    // A new task object is built each time because an AsyncTask instance can only
                    // be executed once.
                    new ListaCorrectivoTrazabilidadFragment.RefreshUIGeneral().execute();

                }catch(Exception ex){
                    Log.e("ERROR::::",ex.toString());
                }
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        // Only redraws from the rows already in StaticVars.listaCorrectivo, with no network
        // request.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                displayListView();
            }
        };

        // The first load runs every time the view is created, including when the fragment comes
        // back from the back stack.
        new ListaCorrectivoTrazabilidadFragment.RefreshUIGeneral().execute();

        return rootView;
    }
    /**
     * Builds a fresh adapter on each call, replacing the previous one, from the current contents
     * of StaticVars.listaCorrectivo. It touches views, so it must run on the main thread; both its
     * callers, the receiver and the Retrofit callback, run there.
     */
    public void displayListView() {
        try {

            FragmentActivity _activity = getActivity();

            ArrayList<Correctivo> listCorrectivo = new ArrayList<>();
            adapter = new ItemCursorAdapterCorrectivoTrazabilidad(_activity,
                    R.layout.item_correctivo_trazabilidad, listCorrectivo);

            // Rows are inserted at position 0, which reverses the order: kept rows A, B, C in the
            // shared list are shown as C, B, A.
            for(int i = 0; i < StaticVars.listaCorrectivo.size(); i++){
                String avi_codigo = StaticVars.listaCorrectivo.get(i).getAvi_codigo();
                String avi_operario = StaticVars.listaCorrectivo.get(i).getAvi_operario();
                String avi_fecha = StaticVars.listaCorrectivo.get(i).getAvi_fecha();
                String avi_detector = StaticVars.operador;
                String avi_llmador = StaticVars.listaCorrectivo.get(i).getAvi_llmador();
                String avi_visto = StaticVars.listaCorrectivo.get(i).getAvi_visto();
                String avi_maquina = StaticVars.listaCorrectivo.get(i).getAvi_maquina();
                String avi_averia = StaticVars.listaCorrectivo.get(i).getAvi_averia();
                String avi_estado = StaticVars.listaCorrectivo.get(i).getAvi_estado();
                String avi_descripcion = StaticVars.listaCorrectivo.get(i).getEstructura();
                horas = StaticVars.listaCorrectivo.get(i).getHorasTrabajadas();
                // A null estado throws here, and the catch below swallows it, leaving the previous
                // adapter and the spinner as they were.
                if( !avi_estado.equals("FINALIZADO") && !avi_estado.equals("ANULADO") ) {

                // Both the string id and the int argument carry i, the row's index in the shared
                // list, so an item still knows its source row after filtering and reversing.
                adapter.insert(new Correctivo(String.valueOf(i), avi_codigo, "", "", "", "", "", "", avi_fecha, avi_averia,
                        "", "", "", "", "", "", "", "", "", avi_operario, "", avi_estado, "", "", "", "", avi_maquina, "", "", "", avi_visto, avi_descripcion, "", avi_llmador, "","",i,horas,avi_descripcion,avi_maquina,avi_averia,"",""), 0);
                }

            }

            listContent.setAdapter(adapter);
            listContent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.i("ID::::",String.valueOf(l));
                }
                public void onNothingSelected(AdapterView adapterView) { }
            });
            listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                }
            });
            // Hidden only once the new adapter is in place.
            progressBar.setVisibility(View.GONE);

        }catch (Exception ex){
            ex.getMessage();
        }
    }

    /*
        BROADCAST RECEIVER CODE
    */
    @Override
    public void onStart() {
        super.onStart();
        // The action string must match exactly the one the sender broadcasts, or the redraw never
        // fires.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((receiver),
                new IntentFilter("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD")
        );
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the registration in onStart, so no redraw reaches a
        // stopped fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    /**
     * Linear scan of the current adapter, so it depends on displayListView having run at least
     * once. Only the stored code is trimmed: a stored "A1 " matches "A1", but a stored "A1" does
     * not match " A1".
     */
    private boolean existsAviso(String _avi_codigo){
        boolean exists = false;

        for(int i = 0; i < adapter.getCount();i++){
            Correctivo k = adapter.getItem(i);
            String avi_codigo = k.getAvi_codigo();

            if(avi_codigo.trim().equals(_avi_codigo)){
                exists = true;
                break;
            }
        }
        return exists;
    }


    /**
     * Delegates the connectivity check to ConnectionDetector, which gets a new instance on each
     * call.
     */
    public static boolean checkInternet(Context context) {
        ConnectionDetector connection = new ConnectionDetector(context);
        return connection.isConnectingToInternet();
    }

    /*
        SERVICIO + PRIVATE SUBCLASSES
     */
    class RefreshUIGeneral extends AsyncTask<String, String, String> {
        public String avi_codigo = "";
        public String avi_maquina = "";
        public String avi_nmaquina = "";
        public String avi_averia = "";
        public String avi_estructura = "";
        public String avi_nestructura = "";
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request, so a broadcast redraw during loading
            // shows an empty list.
            StaticVars.listaCorrectivo = new ArrayList<>();
        }
        @Override
        protected String doInBackground(String... f_url) {
            // All the work is posted to the main thread and this method returns at once. The
            // request itself is asynchronous through enqueue, so onPostExecute usually stops the
            // swipe indicator before the reply arrives.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // When offline, no branch runs; the progress bar shown by a
                        // pull-to-refresh stays visible and the shared list stays empty.
                        if(checkInternet(getActivity())){
                            try {
                                cacheSize = 10 * 1024 * 1024; // 10 MiB
                                cache = new Cache(getActivity().getCacheDir(), cacheSize);
                                // A client with cache(null) stores no responses, so each refresh
                                // reaches the server.
                                okHttpClient = new OkHttpClient.Builder()
                                        .cache(null)
                                        .build();
                                // The base URL comes from a string resource, and the scalars
                                // converter hands the raw body over as a String.
                                retrofit = new Retrofit.Builder()
                                        .baseUrl(getString(R.string.link))
                                        .addConverterFactory(ScalarsConverterFactory.create())
                                        .client(okHttpClient)
                                        .build();

                                api = retrofit.create(PostInterface.class);
                                // The arguments map in order to action, sync, web, operador,
                                // function, posicion and aviso. The function name selects the
                                // server-side query, and the operator is sent both as operador and
                                // as aviso.
                                Call<String> result = api.getInfo("1","1","1",StaticVars.operador,"Sql2JSONAvisosTrazabilidadGeneral","0",StaticVars.operador);


                                // Retrofit on Android delivers these callbacks on the main thread,
                                // which is why the views can be touched directly.
                                result.enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        Log.i("Responsestring", String.valueOf(response.body()));

                                        // A non-2xx reply only hides the progress bar, so the list
                                        // keeps the empty state set in onPreExecute.
                                        if(response.isSuccessful()) {
                                            if(response.body() != null) {

                                                Log.i("onSuccess", response.body().toString());

                                                String jsonresponse = response.body().toString();


                                                try {
                                                    // The body must be a JSON array; an object or plain
                                                    // text throws JSONException, which lands in the
                                                    // catch below.
                                                    JSONArray jsonarray = new JSONArray(jsonresponse);
                                                    // this reply's rows alone, though another reload began meanwhile
                                                    StaticVars.listaCorrectivo = new ArrayList<>();
                                                    if(jsonarray.length() != 0) {

                                                        for (int i = 0; i < jsonarray.length(); i++) {
                                                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                                                            // get throws when a key is missing, which ends the
                                                            // whole parse; rows added before that point stay in
                                                            // the shared list.
                                                            String aviso = String.valueOf(jsonobject.get("aviso"));
                                                            String operador = String.valueOf(jsonobject.get("operador"));
                                                            String fecha = String.valueOf(jsonobject.get("fecha"));
                                                            String detector = String.valueOf(jsonobject.get("detector"));
                                                            String responsable = String.valueOf(jsonobject.get("responsable"));
                                                            String estado = String.valueOf(jsonobject.get("estado"));
                                                            String categoria = String.valueOf(jsonobject.get("categoria"));
                                                            String leido = String.valueOf(jsonobject.get("leido"));

                                                            String motivo_reapertura = String.valueOf(jsonobject.get("motivo_reapertura"));

                                                            avi_maquina = String.valueOf(jsonobject.getString("avi_maquina"));
                                                            avi_nmaquina = String.valueOf(jsonobject.getString("avi_nmaquina"));
                                                            avi_averia = String.valueOf(jsonobject.getString("avi_averia"));
                                                            avi_estructura = String.valueOf(jsonobject.getString("avi_estructura"));
                                                            avi_nestructura = String.valueOf(jsonobject.getString("avi_nestructura"));
                                                            horas = String.valueOf(jsonobject.getString("horas"));

                                                            // dates may come as a JSON object holding a "$date" timestamp
                                                            if(fecha.indexOf("$date") > 0){

                                                                // Reparses the field's text as an object to read its
                                                                // "$date" member.
                                                                JSONObject json2 = new JSONObject(fecha);
                                                                String timestamp = json2.getString("$date");


                                                                // The timestamp is read as epoch milliseconds, cut
                                                                // to local midnight by getDate, then shown as
                                                                // day-month-year.
                                                                Date date = getDate(Long.valueOf(timestamp));
                                                                SimpleDateFormat frmtInDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                                                final DateFormat df = new DateFormat();
                                                                fecha = DateFormat.format("dd-MM-yyyy", date).toString();
                                                            }

                                                            // Unlike displayListView, the int position passed
                                                            // here is always 0.
                                                            StaticVars.listaCorrectivo.add(new Correctivo(String.valueOf(i),aviso,"","","","","","",fecha,avi_averia,"","","","","","","","","",operador,"",estado,"","","","",avi_maquina,"","","",leido,avi_estructura,"",responsable,"","",0,horas,avi_estructura,avi_maquina,avi_averia,"",""));

                                                            // The list is rebuilt after every parsed row: with n
                                                            // rows the adapter is rebuilt n times, and only the
                                                            // last rebuild shows them all.
                                                            displayListView();
                                                        }

                                                        Log.i("posicion::::", String.valueOf(0));

                                                    }else{
                                                        // An empty array still redraws, clearing any rows
                                                        // shown before.
                                                        displayListView();
                                                        progressBar.setVisibility(View.GONE);
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    progressBar.setVisibility(View.GONE);

                                                }

                                            } else {
                                                // A successful reply with no body is treated as "no
                                                // records" and shown in a modal dialog that only
                                                // dismisses.
                                                progressBar.setVisibility(View.GONE);
                                                Log.i("onEmptyResponse", "Returned empty response");
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_MyDialog);
                                                builder.setTitle(getString(R.string.text_warning));
                                                builder.setMessage("No se Encontraron Registros...").setCancelable(false).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                AlertDialog alert = builder.create();
                                                alert.show();
                                            }
                                        } else {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        // Network or conversion failures stop both indicators and
                                        // leave the shared list empty.
                                        progressBar.setVisibility(View.GONE);
                                        swipeContainer.setRefreshing(false);

                                    }
                                });
                            } catch (Exception ex) {
                                progressBar.setVisibility(View.GONE);
                                swipeContainer.setRefreshing(false);
                            }
                        }
                    } catch (Exception ex_) {
                        Log.e("Error: ", ex_.toString());
                        progressBar.setVisibility(View.GONE);
                        swipeContainer.setRefreshing(false);
                    }
                }
            });
            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            // Runs right after the UI-thread post, not after the reply.
            swipeContainer.setRefreshing(false);
        }
    }
    /**
     * Every field is sent form-encoded. The path starts with a slash, so Retrofit resolves it
     * against the host alone and drops any path in the base URL.
     */
    interface PostInterface {
        String JSONURL = "http://backend.example/";

        @FormUrlEncoded
        @POST("/Api_v1_Padesa/index.php")
        Call<String> getInfo(@Field("action") String action, @Field("sync") String sync, @Field("web") String web, @Field("operador") String operador, @Field("function") String function, @Field("posicion") String posicion, @Field("aviso") String aviso);
    }
    /**
     * Formats the instant as a local yyyy-MM-dd string and parses it back, so the result is local
     * midnight of that day; for example, 15:30 local becomes 00:00 the same day.
     */
    private Date getDate(long d){
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        /* date formatter in local timezone */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(tz);
        String localTime = sdf.format(new Date(d));
        // If parsing fails, this fallback of the current time is returned instead.
        Date date = new Date();
        try {
            date = sdf.parse(localTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
