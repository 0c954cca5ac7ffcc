/*
 * Shows the operator's automatic stops that have no fault recorded yet and lets the user enter a
 * stop reason for each one. RefreshUIGeneral posts a form request to the backend, parses the JSON
 * array it returns into Correctivo rows, and keeps them in the shared StaticVars.listaCorrectivo.
 * displayListView then rebuilds the list adapter from that shared list. A reload starts when the
 * view is created, on a swipe at the top of the list, and on a local
 * REFRESH_MESSAGE_PARADA_AUTOMATICA broadcast while the fragment is started. A reason goes through
 * MotivoParada, which queues the edit in the SQLite adapter's offline list instead of calling the
 * server.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.dorlato.padesa.amposta.Adapters.ItemCursorAdapterParada;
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
import java.util.HashMap;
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

/**
 * Fragment state lives in instance fields, but the rows themselves are read from and written to
 * StaticVars.listaCorrectivo, which other screens can also see.
 */
public class ListaParadasFragment extends Fragment {

    private ListViewCustom listContent;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeContainer;
    private ItemCursorAdapterParada adapter;
    private Spinner MySpinner;
    private TextView txt_horas_trabajadas;
    private String horas;

    SimpleCursorAdapter cursorAdapter;

    private String _where = "";
    private int _numRecords = 10;
    private int _numRecordsMax = 0;
    private int _records = 0;
    static int _page = 1;
    private int _pageMax = 0;
    private int REQ_CODE = 1;
    /**
     * Starts a reload whenever the local broadcast arrives. It only receives while registered,
     * between onStart and onStop.
     */
    private BroadcastReceiver receiver;
    private boolean isTouched = false;
    private PopupWindow mpopup;
    private static  int OK_RESULT_CODE;

    private BroadcastReceiver receiver2;
    /**
     * Action string the receiver is registered for. A sender must use this exact value with
     * LocalBroadcastManager in the same process to trigger a reload.
     */
    public static final String REFRESH_MESSAGE_PARADA_AUTOMATICA
            = "com.mastertool.backend.REFRESH_MESSAGE_PARADA_AUTOMATICA";

    /**
     * These networking objects are rebuilt on every reload inside RefreshUIGeneral rather than
     * created once.
     */
    private int cacheSize;
    private Cache cache;
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    private PostInterface api;

    private String avi_accioncorr;
    private String avi_accioncorrtexto;

    /**
     * Assigned each time a stop reason is accepted, so it holds the adapter from the most recent
     * save.
     */
    private SQLiteAdapter mySQLiteAdapter;
    Cursor cursor;

    /**
     * Wires the list, the swipe-to-refresh and the broadcast receiver, and starts the first load.
     * The receiver is only created here; onStart registers it, which works because onCreateView
     * runs before onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View view = inflater.inflate(R.layout.lista_paradas_fragment, container, false);

        swipeContainer = view.findViewById(R.id.swipeContainer);
        listContent = view.findViewById(R.id.listViewParadas);
        txt_horas_trabajadas = view.findViewById(R.id.txt_horas_trabajadas);
        progressBar = view.findViewById(R.id.progressBar);

        //CON ESTO CONFIGURAMOS EL DESLIZAMIENTO EN EL LISTVIEW
        listContent.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Without this, pulling down anywhere in a scrolled list would trigger the swipe
            // refresh instead of scrolling back up.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(listContent.getChildAt(0) != null){
                    // Refresh is enabled only when the first row is the first visible one and its
                    // top edge sits exactly at the list's top. With the list scrolled even one
                    // pixel, getTop is negative and refresh stays off.
                    boolean enable = listContent.getFirstVisiblePosition() == 0 && listContent.getChildAt(0).getTop() == 0;
                    swipeContainer.setEnabled(enable);
                }
            }
        });

        // Records in shared state that tab index 3 is the one now shown.
        StaticVars.selectedTab = 3;
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            // Shows the progress bar before the task starts. The bar is hidden again only by the
            // reply handling or by displayListView.
            @Override
            public void onRefresh() {
                try {
                    progressBar.setVisibility(View.VISIBLE);
                    new RefreshUIGeneral().execute();
                } catch(Exception e) {
                    Log.e("ERROR::::", e.toString());
                }
            }
        });

        // COLORS
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Initial load as soon as the view is built, so the list fills without a swipe.
        new RefreshUIGeneral().execute();

        // The extra read into action is not used further; any broadcast with the registered action
        // reloads the list.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               String action = intent.getStringExtra("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                new RefreshUIGeneral().execute();
            }
        };

        return view;
    }

    /**
     * Opens a focusable popup centred on screen where the user types the reason for stop c. p is
     * received but the body does not use it.
     */
    private void MotivoParada(final Correctivo c, final int p) {

        View popupView = this.getActivity().getLayoutInflater().inflate(R.layout.popup_motivo_parada, null);
        // Passing true as the focusable flag lets the EditText take keyboard input and lets
        // touches outside dismiss the popup.
        mpopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mpopup.showAtLocation(popupView, Gravity.CENTER,0,0);

        View content = popupView.findViewById(R.id.content);
        // Alpha runs from 0 to 255, so 230 leaves the background about 90 percent opaque.
        content.getBackground().setAlpha(230);

        final EditText _txtMotivoParada = (EditText) popupView.findViewById(R.id.txtMotivoParada);
        TextView mtitulo = (TextView) popupView.findViewById(R.id.lbl_MotivoParadadescripcion);
        mtitulo.setText("Indicar Motivo de Parada: " + c.getAvi_codigo());

        FloatingActionButton _accept = (FloatingActionButton) popupView.findViewById(R.id.accept);
        _accept.setOnClickListener(new View.OnClickListener() {
                                         public void onClick(View v) {
                                             // An empty reason is rejected with a toast and the
                                             // popup stays open. Text of only spaces is not empty
                                             // and passes.
                                             if (_txtMotivoParada.getText().toString().equals("")){
                                                 Toast toast = Toast.makeText(getActivity(), "Escriba el Motivo de Parada", Toast.LENGTH_SHORT);
                                                 toast.show();
                                             } else {

                                                 // Each accepted reason opens a fresh SQLiteAdapter
                                                 // for writing before appending to its offline list.
                                                 mySQLiteAdapter = new SQLiteAdapter(getActivity());
                                                 mySQLiteAdapter.openToWrite();

                                                 HashMap<String, String> dataList = new HashMap<String, String>();
                                                 dataList.put("idlocal", c.get_id());
                                                 dataList.put("avi_codigo", c.getAvi_codigo());
                                                 dataList.put("motivoparada", _txtMotivoParada.getText().toString());
                                                 dataList.put("operador", StaticVars.operador);
                                                 dataList.put("funcion", "editamotivoparada");

                                                 // The edit is added to offlineList and the whole
                                                 // list is saved under the key "offlineList". No
                                                 // request is sent from here. Keys idlocal,
                                                 // avi_codigo, motivoparada, operador and funcion
                                                 // form the record that is stored.
                                                 mySQLiteAdapter.offlineList.add(dataList);
                                                 mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");
                                                 // The visible list is cleared and both loading
                                                 // indicators are shown, but no reload is started
                                                 // here. The list stays empty until a swipe or the
                                                 // broadcast runs RefreshUIGeneral again.
                                                 adapter.clear();
                                                 progressBar.setVisibility(View.VISIBLE);
                                                 swipeContainer.setRefreshing(true);
                                                 mpopup.dismiss();
                                             }
                                         }
                                     }
        );

        FloatingActionButton _cancel = (FloatingActionButton) popupView.findViewById(R.id.cancel);
        _cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { mpopup.dismiss(); }}
        );
    }

    /**
     * Rebuilds the adapter from scratch on every call, from whatever StaticVars.listaCorrectivo
     * holds at that moment. Exceptions are swallowed, so a failure leaves the previous adapter on
     * screen and the progress bar as it was.
     */
    public void displayListView() {

        try {
            FragmentActivity activity = getActivity();
            ArrayList<Correctivo> aviList = new ArrayList<Correctivo>();
            // The adapter starts from an empty list, so rows removed from the shared list also
            // disappear from the screen.
            adapter = new ItemCursorAdapterParada(activity, R.layout.item_parada, aviList);

            // Only entries whose fault id is empty or "null" are shown. Entries that already have
            // a fault are skipped.
            for (int i = 0; i < StaticVars.listaCorrectivo.size(); i++) {

                String _aviso = StaticVars.listaCorrectivo.get(i).getAvi_codigo();

                String _avi_operario = StaticVars.listaCorrectivo.get(i).getAvi_operario();
                String _avi_fecha = StaticVars.listaCorrectivo.get(i).getAvi_fecha();
                String _avi_operador = StaticVars.operador;

                String _avi_llmador = StaticVars.listaCorrectivo.get(i).getAvi_llmador();
                String _avi_estado = StaticVars.listaCorrectivo.get(i).getAvi_estado();
                String _avi_visto = StaticVars.listaCorrectivo.get(i).getAvi_visto();
                String _avi_maquina = StaticVars.listaCorrectivo.get(i).getAvi_maquina();
                String _avi_averia_id = StaticVars.listaCorrectivo.get(i).getAvi_averia();
                String _avi_nestructura = StaticVars.listaCorrectivo.get(i).getEstructura();

                // A stop with no fault yet: the server sends it empty or as null ("null" here)
                if (_avi_averia_id.equals("") || _avi_averia_id.equals("null")){
                    // The loop index i serves both as the row id string and as the integer
                    // position, so ids follow the shared list's order, not the display order.
                    Correctivo mCorrectivo = new Correctivo(String.valueOf(i),_aviso,"",
                            "", "", "",
                            "", "", _avi_fecha, _avi_averia_id,
                            "", "", "", "",
                            "", "", "", "",
                            "", _avi_operario, "", _avi_estado,
                            "", "", "", "",
                            _avi_maquina, "", "", "", _avi_visto, _avi_nestructura, "",
                            _avi_llmador, "", "", i, horas, _avi_nestructura, _avi_maquina, _avi_averia_id,
                            "","");

                    // Inserting at index 0 reverses the order. Shared entries A, B, C that all
                    // pass the filter display as C, B, A.
                    adapter.insert(mCorrectivo, 0);
                }
            }

            // When the row adapter reports a change for a row, the reason popup opens for that
            // Correctivo. The code and structure arguments are not used here.
            adapter.setOnDataChangeListener(new ItemCursorAdapterParada.OnDataChangeListener() {
                @Override
                public void onDataChanged(Correctivo c, String avi_codigo, String avi_estructura, int pos) {

                    MotivoParada(c, pos);
                }
            });

            listContent.setAdapter(adapter);

            progressBar.setVisibility(View.GONE);

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Registers the receiver for as long as the fragment is started, so broadcasts sent while it
     * is stopped cause no reload.
     */
    @Override
    public void onStart() {
        super.onStart();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((receiver),
                new IntentFilter(REFRESH_MESSAGE_PARADA_AUTOMATICA)
        );
    }

    /**
     * Unregisters before super.onStop, pairing with the registration in onStart.
     */
    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    /**
     * Linear scan over the adapter's rows. Each stored code is trimmed but _aviso is not, so a
     * caller passing " 12" never matches a row whose trimmed code is "12". Needs adapter to be
     * set, which displayListView does.
     */
    private boolean existsAviso(String _aviso){
        boolean exists = false;

        for(int i = 0; i < adapter.getCount(); i++){
            if(adapter.getItem(i).getAvi_codigo().trim().equals(_aviso)){
                exists = true;
                break;
            }
        }

        return exists;
    }

    /**
     * Static so the reload task can call it with any Context. The answer comes entirely from
     * ConnectionDetector.isConnectingToInternet.
     */
    public static boolean checkInternet(Context mContext) {
        ConnectionDetector cd = new ConnectionDetector(mContext);
        //variable para el estado de conexion
        boolean isInternetPresent = false;
        isInternetPresent = cd.isConnectingToInternet();
        return isInternetPresent;
    }

    /**
     * Retrofit API: one form-encoded POST that sends seven text fields and returns the raw body as
     * a String through the scalars converter. Because the path begins with '/', Retrofit resolves
     * it from the host root of the base URL and replaces any path the base URL carries.
     */
    interface PostInterface {
        String JSONURL = "http://backend.example/";
        @FormUrlEncoded
        @POST("/Api_v1_Padesa/index.php")
        Call<String> getInfo(@Field("action") String action, @Field("sync") String sync, @Field("web") String web,
                             @Field("operador") String operador, @Field("function") String function,
                             @Field("posicion") String posicion, @Field("aviso") String aviso);
    }

    /**
     * Truncates a millisecond timestamp to midnight of the same day in the device's time zone. A
     * timestamp at 15:30 local time comes back as 00:00 of that local day.
     */
    private Date getDate(long miliSegundos) {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        /* date formatter in local timezone */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(tz);
        // Formatting with "yyyy-MM-dd" and parsing the result back drops the hours, minutes and
        // seconds.
        String localTime = sdf.format(new Date(miliSegundos));

        // If parsing fails, this fallback holds the current time, not the requested day.
        Date date = new Date();
        try {
            date = sdf.parse(localTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * AsyncTask that runs one reload. Its avi_ fields are overwritten for every JSON row, so after
     * the loop they hold the last row's values.
     */
    class RefreshUIGeneral extends AsyncTask<String, String, String> {

        public String avi_codigo = "";
        public String avi_maquina = "";
        public String avi_nmaquina = "";
        public String avi_averia = "";
        public String avi_estructura = "";
        public String avi_nestructura = "";

        /**
         * Clears the shared list on the UI thread before the request is sent.
         */
        @Override
        protected void onPreExecute() {
            StaticVars.listaCorrectivo = new ArrayList<Correctivo>();
        }

        @Override
        protected String doInBackground(String... params) {
            // A fragment detached meanwhile has no activity: then nothing is loaded.
            FragmentActivity activity = getActivity();
            // All real work is posted back to the UI thread. The background thread only posts the
            // Runnable and returns null at once, so onPostExecute can run long before the HTTP
            // reply arrives.
            if (activity != null) activity.runOnUiThread(new Runnable() {
                public void run() {

                    try{

                    // Offline, no request is sent and no indicator is reset here. The list already
                    // on screen stays, although the shared list was emptied in onPreExecute.
                    if (ListaParadasFragment.checkInternet(getActivity())) {
                        try {
                            // A 10 MiB Cache is built, but the client below is given cache(null),
                            // so responses are not cached.
                            cacheSize = 10 * 1024 * 1024;
                            cache = new Cache(getActivity().getCacheDir(), cacheSize);

                            okHttpClient = new OkHttpClient.Builder()
                                    .cache(null)
                                    .build();

                            // The base URL comes from the string resource R.string.link, not from
                            // PostInterface.JSONURL.
                            retrofit = new Retrofit.Builder()
                                    .baseUrl(getString(R.string.link))
                                    .addConverterFactory(ScalarsConverterFactory.create())
                                    .client(okHttpClient)
                                    .build();

                            api = retrofit.create(ListaParadasFragment.PostInterface.class);
                            // Sends action, sync and web as "1", posicion as "0", and the operator
                            // in both the operador and aviso fields. The server function chosen is
                            // Sql2JSONAvisosParadasAutomaticas.
                            api.getInfo("1","1","1",StaticVars.operador,
                                    "Sql2JSONAvisosParadasAutomaticas", "0", StaticVars.operador).enqueue(new Callback<String>() {

                                // Retrofit on Android delivers this callback on the main thread,
                                // so views are updated directly here.
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    try{
                                        Log.i("Responsestring", String.valueOf(response.body()));

                                        // Three outcomes: a non-null body is parsed, a null body
                                        // shows a warning dialog, and any other HTTP status only
                                        // hides the progress bar.
                                        if (response.isSuccessful()) {
                                            if (response.body() != null) {
                                                Log.i("onSuccess", response.body().toString());

                                                String jsonresponse = response.body().toString();
                                                JSONArray list;
                                                try {
                                                    // A body that is not a JSON array throws
                                                    // JSONException, which hides the progress bar and
                                                    // leaves the list unchanged.
                                                    list = new JSONArray(jsonresponse);
                                                    // this reply's rows alone, though another reload began meanwhile
                                                    StaticVars.listaCorrectivo = new ArrayList<Correctivo>();

                                                    // An empty array still calls displayListView, which
                                                    // builds an empty adapter and so clears rows left
                                                    // from an earlier load.
                                                    if (list.length() == 0) {
                                                        displayListView();
                                                        progressBar.setVisibility(View.GONE);
                                                        return;
                                                    }
                                                    for (int i = 0; i < list.length(); i++) {
                                                        JSONObject jsonObject = list.getJSONObject(i);

                                                        // get throws JSONException when a key is missing, so
                                                        // one row without any of these keys aborts the rest
                                                        // of the parse.
                                                        String _Aviso = String.valueOf(jsonObject.get("aviso"));
                                                        String _operador = String.valueOf(jsonObject.get("operador"));
                                                        String _fecha = String.valueOf(jsonObject.get("fecha"));
                                                        String _detector = String.valueOf(jsonObject.get("detector"));
                                                        String _responsable = String.valueOf(jsonObject.get("responsable"));
                                                        String _estado = String.valueOf(jsonObject.get("estado"));
                                                        String _categoria = String.valueOf(jsonObject.get("categoria"));
                                                        String _leido = String.valueOf(jsonObject.get("leido"));

                                                        // getString turns a JSON null into the text "null".
                                                        // That is why displayListView treats "null" as no
                                                        // fault.
                                                        avi_maquina = String.valueOf(jsonObject.getString("avi_maquina"));
                                                        avi_nmaquina = String.valueOf(jsonObject.getString("avi_nmaquina"));
                                                        avi_averia = String.valueOf(jsonObject.getString("avi_averia"));
                                                        avi_estructura = String.valueOf(jsonObject.getString("avi_estructura"));
                                                        avi_nestructura = String.valueOf(jsonObject.getString("avi_nestructura"));

                                                        // A plain date string gives -1 here. An object such
                                                        // as {"$date":1700000000000} turns into text where
                                                        // "$date" starts at index 2, so only that form is
                                                        // unpacked into milliseconds.
                                                        if (_fecha.indexOf("$date") > 0){
                                                            JSONObject jsonObject1 = new JSONObject(_fecha);
                                                            String new_fecha = jsonObject1.getString("$date");

                                                            // Long.valueOf throws NumberFormatException for
                                                            // non-numeric text. That is not a JSONException, so
                                                            // it falls to the outer catch, which also stops the
                                                            // swipe indicator.
                                                            Date date = getDate(Long.valueOf(new_fecha));
                                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                                            DateFormat df = new DateFormat();
                                                            // The date is shown as day-month-year, so a day
                                                            // stored as midnight by getDate becomes text like
                                                            // "05-03-2024"-style dd-MM-yyyy.
                                                            _fecha = df.format("dd-MM-yyyy", date).toString();
                                                        }

                                                        // Every parsed row gets position 0 here, while the
                                                        // row id is the JSON index i.
                                                        StaticVars.listaCorrectivo.add(new Correctivo(String.valueOf(i),_Aviso,"",
                                                                "","", "",
                                                                "", "", _fecha, avi_averia,
                                                                "", "", "", "",
                                                                "", "", "", "",
                                                                "", _operador, "", _estado,
                                                                "", "", "", "",
                                                                avi_maquina, "", "", "", _leido, avi_estructura, "",
                                                                _responsable, "", "", 0, horas, avi_estructura, avi_maquina, avi_averia,
                                                                "","")
                                                        );

                                                        // The adapter is rebuilt after each added row. The
                                                        // call after the last row is the one that leaves all
                                                        // rows on screen.
                                                        displayListView();
                                                    }

                                                    int posicion = 0;

                                                    Log.i("posicion::::", String.valueOf(posicion));

                                                }catch (JSONException e) {
                                                    e.printStackTrace();
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            } else {
                                                // Do something when response is empty
                                                progressBar.setVisibility(View.GONE);
                                                Log.i("onEmptyResponse", "Returned empty response");

                                                // A null body with a successful status shows a
                                                // non-cancelable dialog with one button that just
                                                // closes it.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_MyDialog);
                                                builder.setTitle(getString(R.string.text_warning));
                                                builder.setMessage("No se Encontraron Registros...").setCancelable(false).setPositiveButton("Aceptar",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.dismiss();
                                                            }
                                                        });

                                                AlertDialog alert = builder.create();
                                                alert.show();
                                            }
                                        } else {
                                            // Non-2xx replies only hide the progress bar. No
                                            // message is shown to the user.
                                            progressBar.setVisibility(View.GONE);
                                        }

                                    } catch (Exception e) {
                                        Log.e("ERROR::::", e.toString());
                                        progressBar.setVisibility(View.GONE);
                                        swipeContainer.setRefreshing(false);
                                    }
                                }

                                // Network failure or timeout hides both indicators and keeps the
                                // list as it was.
                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    progressBar.setVisibility(View.GONE);
                                    swipeContainer.setRefreshing(false);
                                }
                            });

                        } catch (Exception e){
                            progressBar.setVisibility(View.GONE);
                            swipeContainer.setRefreshing(false);
                        }
                    }

                    } catch (Exception e){
                        Log.e("Error: ", e.toString());
                        progressBar.setVisibility(View.GONE);
                        swipeContainer.setRefreshing(false);
                    }
                }
            });
            return null;
        }

        /**
         * Runs right after doInBackground returns, usually before the reply, so the swipe spinner
         * stops early and the progress bar is what tracks the request.
         */
        @Override
        protected void onPostExecute(String result) {
            swipeContainer.setRefreshing(false);
        }
    }
}
