/*
 * Shows a pull-to-refresh list of urgent corrective notices fetched from the backend, and lets the
 * user set or clear a corrective action on each one by queuing the change in local storage.
 * RefreshUIGeneral posts a form request through Retrofit and parses the JSON array reply into the
 * shared StaticVars.listaCorrectivo. displayListView then rebuilds the adapter from that list,
 * hiding finished or cancelled notices. A reload starts when the view is created, on a swipe, and
 * on a local broadcast with REFRESH_MESSAGE_ACCION_CORRECTORA, whose receiver is registered only
 * between onStart and onStop. Row actions reported by the adapter open confirmation dialogs or a
 * popup, which append entries to SQLiteAdapter's offlineList and clear the list until the next
 * reload.
 */
package com.dorlato.padesa.amposta.fragments;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.dorlato.padesa.amposta.Adapters.ItemCursorAdapterCorrectivoUrgente;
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

public class ListaCorrectivoUrgenteFragment extends Fragment {

    ListViewCustom listContent;
    private SwipeRefreshLayout swipeContainer;
    private ProgressBar progressBar;
    private BroadcastReceiver receiver;
    private BroadcastReceiver receiver2;
    private String avi_accioncorr;
    private String avi_accioncorrtexto;

    // Retrofit and OkHttp
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;
    private PostInterface api;

    private Cache cache;
    private int cacheSize;

    SimpleCursorAdapter cursorAdapter;
    Cursor cursor;
    private ItemCursorAdapterCorrectivoUrgente adapter;
    private String horas;
    private TextView txt_horas_trabajadas;

    private String _where = "";
    private int _numRecords = 10;
    private int _numRecordsMax = 0;
    private int _records = 0;
    private int _pageMax = 0;
    static int _page = 1;

    private static int OK_RESULT_CODE;
    private int REQ_CODE = 1;

    private Spinner MySpinner;

    private boolean isTouched = false;

    private SQLiteAdapter mySQLiteAdapter;
    private PopupWindow mpopup;

    /**
     * Action string the receiver is registered for in onStart; a local broadcast with this action
     * while the fragment is started makes it reload the list.
     */
    public static final String REFRESH_MESSAGE_ACCION_CORRECTORA = "com.mastertool.backend.REFRESH_MESSAGE_ACCION_CORRECTORA";

    /**
     * Wires the views and starts the first load at once. It also creates the broadcast receiver,
     * which must exist before onStart hands it to LocalBroadcastManager; onStart runs after this
     * method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        //Here you can define the view of your Fragment
        View view = inflater.inflate(R.layout.lista_correctivo_urgente_fragment, container, false);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        listContent = (ListViewCustom) view.findViewById(R.id.listViewCorrectivo);
        txt_horas_trabajadas = view.findViewById(R.id.txt_horas_trabajadas);
        progressBar = view.findViewById(R.id.progressBar);

        // Gates the swipe gesture on scroll position, so a downward drag inside a scrolled list
        // scrolls instead of reloading.
        listContent.setOnScrollListener(new AbsListView.OnScrollListener() {
               @Override
               public void onScrollStateChanged(AbsListView view, int scrollState) {
               }

               @Override
               public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
               {
                   // only allow pull-to-refresh when the list is scrolled to the very top
                   if (listContent.getChildAt(0) != null)
                   {
                       // When the list has no rows, getChildAt(0) is null and the swipe's enabled
                       // state is left as it was.
                       swipeContainer.setEnabled((listContent.getFirstVisiblePosition() == 0) && (listContent.getChildAt(0).getTop() == 0));
                   }
               }
            });


        StaticVars.selectedTab = 4;

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // The progress bar marks the real network load; displayListView or one of the
                    // error branches in RefreshUIGeneral hides it again.
                    progressBar.setVisibility(View.VISIBLE);
                    new RefreshUIGeneral().execute();
                } catch (Exception e){
                    Log.e("ERROR::::", e.toString());
                }

            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Llamar a la tarea asincrona
        new RefreshUIGeneral().execute();

        // Any broadcast matching the filter reloads the whole list; the string extra read below is
        // discarded, so only the action matters.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getStringExtra("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");

                new RefreshUIGeneral().execute();
            }
        };

        return view;
    }



    interface PostInterface {
        String JSONURL = "http://backend.example/";

        @FormUrlEncoded
        @POST("/Api_v1_Padesa/index.php")
        Call<String> getInfo(@Field("action") String action, @Field("sync") String sync, @Field("web") String web, @Field("operador") String operador, @Field("function") String function,  @Field("posicion") String posicion,  @Field("aviso") String aviso);
    }

    /**
     * AsyncTask whose background step only posts a Runnable to the UI thread; the HTTP work itself
     * runs through Retrofit's enqueue. Because of this, the task finishes long before the server
     * answers.
     */
    class RefreshUIGeneral extends AsyncTask<String, String, String> {
        /**
         * Inside the row loop, avi_maquina through avi_nestructura are overwritten for each row,
         * so after a load they hold the values of the last row parsed.
         */
        public String avi_codigo = "";
        public String avi_maquina = "";
        public String avi_nmaquina = "";
        public String avi_averia = "";
        public String avi_estructura = "";
        public String avi_nestructura = "";
        @Override
        protected void onPreExecute(){
            // Runs on the UI thread before doInBackground and empties the shared list, so a new
            // load never appends to an older one.
            StaticVars.listaCorrectivo = new ArrayList<Correctivo>();

        }
        @Override
        protected String doInBackground(String... args) {
            // A fragment detached meanwhile has no activity: then nothing is loaded.
            FragmentActivity activity = getActivity();
            if (activity != null) activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // When offline, no request is made and no branch below hides the progress
                        // bar; only onPostExecute stops the swipe spinner.
                        if(checkInternet(getActivity()))
                        {
                            //load data from server
                            try {
                                // Ten MiB, that is 10 * 1024 * 1024 = 10,485,760 bytes, for the
                                // Cache rooted in the activity's cache directory.
                                cacheSize = 10 * 1024 * 1024;
                                cache = new Cache(getActivity().getCacheDir(), cacheSize);
                                // The client is built with cache(null), so no HTTP response
                                // caching applies to this request.
                                okHttpClient = new OkHttpClient.Builder().cache(null).build();
                                // Retrofit's builder throws IllegalArgumentException if the base
                                // URL does not end in '/'. The catch further down turns that into
                                // hiding the progress bar and the spinner.
                                retrofit = new Retrofit.Builder()
                                        .baseUrl(getString(R.string.link))
                                        .addConverterFactory(ScalarsConverterFactory.create())
                                        .client(okHttpClient)
                                        .build();

                                api = retrofit.create(PostInterface.class);
                                // The operator id is sent twice, as both "operador" and "aviso".
                                // The "function" field names the server-side query, and "posicion"
                                // is fixed at "0".
                                Call<String> call = api.getInfo("1", "1","1", StaticVars.operador,"Sql2JSONAvisosUrgentes", "0", StaticVars.operador);
                                // enqueue performs the HTTP call off the main thread, and on
                                // Android Retrofit delivers the callbacks on the main thread, so
                                // the callbacks update views directly.
                                call.enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        Log.i("Responsestring", String.valueOf(response.body()));
                                        // A non-2xx status only hides the progress bar; no dialog
                                        // is shown and the previous rows stay on screen.
                                        if (response.isSuccessful()) {
                                            if (response.body() != null) {
                                                Log.i("onSuccess", response.body().toString());

                                                String jsonresponse = response.body().toString();

                                                JSONArray jsonArray1 =  null;

                                                try {
                                                    // The body must be a top-level JSON array. An object
                                                    // or any other text throws JSONException, which the
                                                    // catch below handles by hiding the progress bar.
                                                    jsonArray1 = new JSONArray(jsonresponse);
                                                    // this reply's rows alone, though another reload began meanwhile
                                                    StaticVars.listaCorrectivo = new ArrayList<Correctivo>();
                                                    // An empty array still calls displayListView, so the
                                                    // rows of the previous load are replaced by an empty
                                                    // list.
                                                    if ( jsonArray1.length() == 0  )
                                                    {
                                                        displayListView();
                                                        progressBar.setVisibility(View.GONE);
                                                        return;
                                                    }
                                                    for (int i = 0; i < jsonArray1.length(); i++) {
                                                        JSONObject jo_inside = jsonArray1.getJSONObject(i);

                                                        // String.valueOf on the result of get turns a JSON
                                                        // null into the four-letter text "null" rather than
                                                        // a Java null.
                                                        String avi_codigo = String.valueOf(jo_inside.get("aviso"));
                                                        String avi_operario = String.valueOf(jo_inside.get("operador"));
                                                        String avi_fecha = String.valueOf(jo_inside.get("fecha"));
                                                        // These lookups discard their results but still
                                                        // require the keys. JSONObject.get throws
                                                        // JSONException when a key is missing, which stops
                                                        // the loop; rows already added stay visible, because
                                                        // each one was displayed as it was parsed.
                                                        jo_inside.get("detector");
                                                        String responsable = String.valueOf(jo_inside.get("responsable"));
                                                        String avi_estado = String.valueOf(jo_inside.get("estado"));
                                                        jo_inside.get("categoria");
                                                        String avi_visto = String.valueOf(jo_inside.get("leido"));
                                                        jo_inside.get("motivo_reapertura");
                                                        // getString returns numbers and booleans as their
                                                        // text, and throws JSONException when the key is
                                                        // missing.
                                                        avi_maquina = String.valueOf(jo_inside.getString("avi_maquina"));
                                                        avi_nmaquina= String.valueOf(jo_inside.getString("avi_nmaquina"));
                                                        avi_averia= String.valueOf(jo_inside.getString("avi_averia"));
                                                        avi_estructura= String.valueOf(jo_inside.getString("avi_estructura"));
                                                        avi_nestructura= String.valueOf(jo_inside.getString("avi_nestructura"));
                                                        // avi_accioncorr and avi_accioncorrtexto are fields
                                                        // of the fragment, not of the task, so after the
                                                        // loop they keep the last row's values.
                                                        avi_accioncorr= String.valueOf(jo_inside.getString("avi_accioncorr"));
                                                        avi_accioncorrtexto= String.valueOf(jo_inside.getString("avi_accioncorrtexto"));
                                                        // A date sent as an object string such as
                                                        // {"$date":"123"} has the key at index 2, which is
                                                        // greater than 0. A plain date string contains no
                                                        // "$date", gives -1 and is kept as sent.
                                                        if ( avi_fecha.indexOf("$date") > 0)
                                                        {
                                                            JSONObject jsonObject = new JSONObject(avi_fecha);

                                                            String time = jsonObject.getString("$date");
                                                            // The epoch milliseconds are truncated to local
                                                            // midnight by getDate, then printed day first, for
                                                            // example "05-03-2024"-style text in dd-MM-yyyy
                                                            // order.
                                                            Date f = getDate(Long.valueOf(time));
                                                            SimpleDateFormat datetime = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                                            avi_fecha = DateFormat.format("dd-MM-yyyy", f).toString();
                                                        }
                                                        // The row's id is its index in the reply as a
                                                        // string, and its position argument is 0 here.
                                                        // displayListView later recreates each item with its
                                                        // real index.
                                                        StaticVars.listaCorrectivo.add(new Correctivo(String.valueOf(i), avi_codigo, "", "", "", "", "", "", avi_fecha, avi_averia, "", "", "", "", "", "", "", "", "", avi_operario, "", avi_estado, "", "", "", "", avi_maquina, "", "", "", avi_visto, avi_estructura, "", responsable, "", "", 0, horas, avi_estructura, avi_maquina,avi_averia,avi_accioncorr,avi_accioncorrtexto));

                                                        // The adapter is rebuilt after every row, so n rows
                                                        // cause n rebuilds; the last rebuild shows all of
                                                        // them.
                                                        displayListView();
                                                    }
                                                    Log.i("posicion::::", String.valueOf(0));

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    progressBar.setVisibility(View.GONE);
                                                }

                                            } else {
                                                // No Records
                                                progressBar.setVisibility(View.GONE);
                                                Log.i("onEmptyResponse", "Returned empty response");
                                                // A 2xx reply with a null body shows a blocking
                                                // dialog built on getActivity(), which needs the
                                                // fragment to still be attached.
                                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.Theme_MyDialog);
                                                builder.setTitle(getString(R.string.text_warning));
                                                builder.setMessage("No se Encontraron Registros...")
                                                        .setCancelable(false)
                                                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                builder.create().show();
                                            }
                                        } else {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        // A network or conversion failure clears both loading
                                        // indicators and leaves the old rows in place.
                                        progressBar.setVisibility(View.GONE);
                                        swipeContainer.setRefreshing(false);
                                    }
                                });

                            } catch (Exception e) {
                                progressBar.setVisibility(View.GONE);
                                swipeContainer.setRefreshing(false);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Error: ", e.toString());
                        progressBar.setVisibility(View.GONE);
                        swipeContainer.setRefreshing(false);
                    }
                }
            });

            // Returns as soon as the Runnable is posted, so onPostExecute usually runs before the
            // server reply arrives.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // This only stops the swipe spinner; the progress bar stays visible until the reply is
            // handled.
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Builds a fresh adapter over a new list, so StaticVars.listaCorrectivo is read but never
     * changed here. It then attaches the row-action listener and replaces the list's adapter.
     */
    public void displayListView() {
        try {
            // get the activity fragment
            FragmentActivity activity = getActivity();

            ArrayList<Correctivo> _listaCorrectivo = new ArrayList<Correctivo>();
            // create the adapter
            adapter = new ItemCursorAdapterCorrectivoUrgente(activity,
                    R.layout.item_correctivo_urgente, _listaCorrectivo);
            for(int i = 0; i < StaticVars.listaCorrectivo.size(); i++)
            {
                boolean Pasa = true;

                String aviso = StaticVars.listaCorrectivo.get(i).getAvi_codigo();
                String operador = StaticVars.listaCorrectivo.get(i).getAvi_operario();
                String fecha = StaticVars.listaCorrectivo.get(i).getAvi_fecha();
                String idoperador = StaticVars.operador;
                String responsable = StaticVars.listaCorrectivo.get(i).getAvi_llmador();
                String estado = StaticVars.listaCorrectivo.get(i).getAvi_estado();
                String avi_visto = StaticVars.listaCorrectivo.get(i).getAvi_visto();
                String avi_maquina = StaticVars.listaCorrectivo.get(i).getAvi_maquina();
                String avi_averia = StaticVars.listaCorrectivo.get(i).getAvi_averia();
                String avi_estructura= StaticVars.listaCorrectivo.get(i).getEstructura();
                String avi_accioncorr= StaticVars.listaCorrectivo.get(i).getAvi_accioncorr();
                String avi_accioncorrtexto= StaticVars.listaCorrectivo.get(i).getAvi_accioncorrtexto();

                // Status matching is exact and case-sensitive, so only the literal texts
                // "FINALIZADO" and "ANULADO" hide a notice.
                if ( estado.equals("FINALIZADO") || estado.equals("ANULADO"))
                    Pasa = false;

                // Inserting each kept item at index 0 reverses the order. For shared rows A
                // (open), B (FINALIZADO) and C (open), the list shows C first, then A. The item's
                // id and position are both its index i in the shared list.
                if( Pasa)
                    adapter.insert(new Correctivo(String.valueOf(i), aviso, "", "", "", "", "", "", fecha, avi_averia, "", "", "", "", "", "", "", "", "", operador , "" , estado, "","", "", "", avi_maquina, "","", "", avi_visto, avi_estructura, "", responsable, "", "", i, horas, avi_estructura, avi_maquina,avi_averia, avi_accioncorr, avi_accioncorrtexto),0);
            }
            // The adapter reports a row action through handleData. "yes" leads to the
            // corrective-action popup, "no" queues clearing the action, and any other value is
            // ignored.
            adapter.setOnDataChangeListener(new ItemCursorAdapterCorrectivoUrgente.OnDataChangeListener() {
                @Override
                public void onDataChanged(final Correctivo correctivo, String decision, String handleData, final int position) {
                    // After confirmation, AccionCorrectora asks for the corrective-action text;
                    // nothing is queued until that popup is accepted.
                    if ( handleData.equals("yes") )
                        {
                            final AlertDialog.Builder aviso = new AlertDialog.Builder(getActivity(), R.style.Theme_MyDialog);
                            aviso.setMessage("Esta seguro de ejecutar esta accción?")
                                .setCancelable(false)
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        AccionCorrectora(correctivo, position);
                                    }
                        });
                            aviso.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                            aviso.create().show();
                        }
                    else
                    {
                        // Queues an entry with accioncorr "0" and empty text. The idlocal value is
                        // the row's index-based id, not the server code, which travels as
                        // avi_codigo.
                        if ( handleData.equals( "no") ) {
                            AlertDialog.Builder aviso = new AlertDialog.Builder(getActivity(), R.style.Theme_MyDialog);
                            aviso.setMessage("Esta seguro de ejecutar esta accción?")
                                    .setCancelable(false)
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Appends to the SQLiteAdapter's offlineList and
                                            // persists the whole list under the key "offlineList".
                                            // The entry is only queued here; no request is sent
                                            // from this fragment.
                                            mySQLiteAdapter = new SQLiteAdapter(getActivity());
                                            mySQLiteAdapter.openToWrite();

                                            HashMap<String, String> avisoOffline = new HashMap<String, String>();
                                            avisoOffline.put("idlocal", correctivo.get_id());
                                            avisoOffline.put("avi_codigo", correctivo.getAvi_codigo());
                                            avisoOffline.put("accioncorr", "0");
                                            avisoOffline.put("accioncorrtexto", "");
                                            avisoOffline.put("operador", StaticVars.operador);
                                            avisoOffline.put("funcion", "editaaccioncorrectora");
                                            mySQLiteAdapter.offlineList.add(avisoOffline);
                                            mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");

                                            // Empties the visible list and shows both loading
                                            // indicators. setRefreshing(true) does not call the
                                            // refresh listener, so rows come back only with the
                                            // next swipe or broadcast.
                                            adapter.clear();
                                            progressBar.setVisibility(View.VISIBLE);
                                            swipeContainer.setRefreshing(true);
                                        }
                                    });
                            aviso.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            aviso.create().show();
                        }
                    }
                }
            });

            // attach the adapter to the list
            listContent.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        // Registered in onStart and removed in onStop, so broadcasts sent while the fragment is
        // stopped cause no reload.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((receiver),
                new IntentFilter(REFRESH_MESSAGE_ACCION_CORRECTORA)
        );
    }

    @Override
    public void onStop() {


        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    /**
     * Shows a centred popup for entering the corrective-action text of one notice. Accepting
     * queues an offline entry with accioncorr "1"; the position argument plays no part here.
     */
    private void AccionCorrectora(final Correctivo correctivo, final int position){
        final View inflatedLayout = this.getActivity().getLayoutInflater().inflate(R.layout.popup_accion_correctora, null);

        // The popup is created focusable, so its EditText can take keyboard input.
        mpopup = new PopupWindow(inflatedLayout,  ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mpopup.showAtLocation(inflatedLayout, android.view.Gravity.CENTER, 0, 0);
        // An alpha of 230 out of 255 makes the popup background about 90% opaque.
        inflatedLayout.findViewById(R.id.content).getBackground().setAlpha(230);
        final EditText _txtAccionCorrectora = inflatedLayout.findViewById(R.id.txtAccionCorrectora);
        TextView lbldescripcion = inflatedLayout.findViewById(R.id.lbl_AccionCorrectoradescripcion);
        lbldescripcion.setText("Cambiar Acción Correctora, Correctivo: " + correctivo.getAvi_codigo());

        // Yes Button
        final FloatingActionButton btn_yes = (FloatingActionButton) inflatedLayout.findViewById(R.id.accept);
        btn_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only exactly empty text is rejected; text made of spaces passes and is queued as
                // typed.
                if (_txtAccionCorrectora.getText().toString().equals("")){
                    Toast.makeText(getActivity(), "Escriba la Acción Correctora", Toast.LENGTH_SHORT).show();
                } else {
                    mySQLiteAdapter = new SQLiteAdapter(getActivity());
                    mySQLiteAdapter.openToWrite();

                    // Has the same shape as the entry queued by the "no" route, but carries
                    // accioncorr "1" and the typed text.
                    HashMap<String, String> avisoOffline = new HashMap<String, String>();
                    avisoOffline.put("idlocal", correctivo.get_id());
                    avisoOffline.put("avi_codigo", correctivo.getAvi_codigo());
                    avisoOffline.put("accioncorrtexto", _txtAccionCorrectora.getText().toString());
                    avisoOffline.put("accioncorr", "1");
                    avisoOffline.put("operador", StaticVars.operador);
                    avisoOffline.put("funcion", "editaaccioncorrectora");
                    mySQLiteAdapter.offlineList.add(avisoOffline);
                    mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");

                    adapter.clear();
                    progressBar.setVisibility(View.VISIBLE);
                    // As in the "no" route, this only shows the spinner; the list stays cleared
                    // until a swipe or broadcast starts RefreshUIGeneral.
                    swipeContainer.setRefreshing(true);
                    mpopup.dismiss();
                }
            }
        });

        // Cancel Button
        FloatingActionButton btn_cancel = (FloatingActionButton) inflatedLayout.findViewById(R.id.cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mpopup.dismiss();
            }
        });

    }

    /**
     * Scans the current adapter in order and returns true on the first item whose trimmed code
     * equals the argument. The argument itself is not trimmed, so " 12" never matches.
     */
    private boolean existsAviso(String aviso) {
        int i;

        for ( i = 0; i < adapter.getCount(); i++)
        {
            if ( adapter.getItem(i).getAvi_codigo().trim().equals(aviso) )
                return true;
        }
        return false;
    }

    /**
     * Delegates to ConnectionDetector.isConnectingToInternet and returns its result.
     */
    public static boolean checkInternet(Context context) {
        ConnectionDetector serviceManager = new ConnectionDetector(context);
        if (serviceManager.isConnectingToInternet()) {
            return true;
        } else {
            return false;
        }
    }
    // truncates the timestamp to the start of its day in the local time zone
    private Date getDate(long l) {

        TimeZone tz = Calendar.getInstance().getTimeZone();
        // Formatting to yyyy-MM-dd and parsing back in the same time zone drops the time of day.
        // For example, a timestamp at 15:30 local time comes back as 00:00 of that same local day.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(tz);
        String formatted = df.format(new Date(l));
        // If parsing fails, the method returns the current moment instead of the truncated date.
        Date date = new Date();
        try {
            date = df.parse(formatted);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
