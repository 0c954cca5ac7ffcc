/*
 * Shows the current operator's maintenance notices from the local SQLite table avisos as a
 * filtered list, and lets the user open one, start a new notice of a chosen type, or reassign a
 * notice's responsible operator. displayListView rebuilds the list when the view is created and
 * again whenever a local broadcast reports processed data or the end of a load. A grid broadcast
 * instead opens a popup of all personnel, and picking one leads through cambiarOperadorResponsable
 * to a local update plus an entry queued in the helper's offline list. The receivers are built in
 * onCreateView, registered in onStart and unregistered in onStop, so they only fire while the
 * fragment is started. The mySQLiteAdapter field is replaced by several paths, each handler uses
 * whichever instance was assigned last, and each path that opens another screen first stops
 * SendInfoService and then finishes the host activity.
 */
package com.dorlato.padesa.amposta.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.dorlato.padesa.amposta.Adapters.ItemCursorAdapterCorrectivo;
import com.dorlato.padesa.amposta.Adapters.ItemCursorAdapterOperadores;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.AgregarCorrectivoActivity;
import com.dorlato.padesa.amposta.activities.DetalleCorrectivoActivity;
import com.dorlato.padesa.amposta.activities.MainActivity;
import com.dorlato.padesa.amposta.models.Avisos;
import com.dorlato.padesa.amposta.models.Operador;
import com.dorlato.padesa.amposta.services.SendInfoService;
import com.dorlato.padesa.amposta.utils.ListViewCustom;
import com.dorlato.padesa.amposta.utils.MyPreferences;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the list state between calls: the page settings, the current cursor and database helper,
 * and the notice details copied from the last grid broadcast.
 */
public class ListaCorrectivoFragment extends Fragment {

    /**
     * Replaced by displayListView, the grid receiver, the item click, onClickItemCorrectivo and
     * the reassignment confirmation; whichever assignment ran last is the instance the button
     * handlers and checkAvisosFinalizadosSinEnviar use.
     */
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Rebuilt from scratch on every displayListView call; existsAviso and getDatosAviso search its
     * current items, so they only see notices that passed the list filters.
     */
    private ItemCursorAdapterCorrectivo adapter;
    ListViewCustom listContent;
    Cursor cursor;
    SimpleCursorAdapter cursorAdapter;
    private ImageButton anterior, siguinte;
    /**
     * Static and package-visible, so one page number is shared by every instance of this fragment;
     * within this class it keeps its initial value of 1 and is passed to fGetRecords2 as the page
     * to load.
     */
    static int _page = 1;
    private String _where = "";
    /**
     * Page size handed to fGetRecords2 and used as the divisor for _pageMax.
     */
    private int _numRecords = 10;
    private int _numRecordsMax = 0;
    private int _records = 0;
    private int _pageMax = 0;
    /**
     * Created in onCreateView, registered with LocalBroadcastManager in onStart and unregistered
     * in onStop.
     */
    private BroadcastReceiver receiverLoadingOpen, receiverCerrar, receiver, receiver2;
    private Spinner MySpinner;
    private int REQ_CODE = 1;
    public String _codProd, _descripcion;
    private String _cantidad, _precio, _precio2, _precio3, _precio4, _precio5, _ID_PRODUCTO_SERVER, promocionID, _funcion, _existencia, Medida;
    private boolean isTouched = false;
    private double __stock;
    private TextView _lblDescripcionDetalleProducto, _lblCostoDetalleProducto, _lblExistenciaDetalleProducto;
    private EditText _notaDetalleProducto;
    private SwitchCompat _chkSoloProductoStock;
    private String _nota;
    private Double _x, _y;
    private static int OK_RESULT_CODE;
    private ItemCursorAdapterOperadores adapterOperador;
    /**
     * Popup listing personnel, opened by the grid receiver and dismissed by its own buttons or by
     * cambiarOperadorResponsable as soon as an operator is picked.
     */
    private PopupWindow mpopup;
    /**
     * Code of the operator picked in the popup; the dialog's Si handler reads it later, writes it
     * trimmed to avi_responsable and sends it untrimmed as operador in the offline entry.
     */
    private String OPERADOR_SELECCIONADO = "";
    /**
     * _avi_codigo through _avi_categoria are first filled from the grid broadcast extras;
     * getDatosAviso may overwrite the detector, responsable, estado, categoria and reapertura
     * values from the reloaded list before they are copied into the offline entry.
     */
    private String _avi_codigo;
    private String _avi_averia;
    private String _avi_estado;
    private String _avi_detector;
    private String _avi_responsable;
    private String _operador;
    private String _avi_observaciones;
    private String _avi_despachador;
    /**
     * Kept in a field so the close receiver can dismiss the dialog the open receiver showed.
     */
    private ProgressDialog progressDialog;
    private String _avi_motivo_reapertura;
    private String _avi_categoria;

    /**
     * Inflates the layout, loads the list once, then builds the receivers and button handlers; the
     * receivers are only stored here and take effect once onStart registers them.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lista_correctivo_fragment, container, false);
        listContent = (ListViewCustom) rootView.findViewById(R.id.listViewCorrectivo);
        // Loads the list before any receiver exists, so the first display does not depend on a
        // broadcast.
        displayListView();
        // Marks tab 0 as selected in the shared static state; refresh sets it to 1.
        StaticVars.selectedTab = 0;
        // Reloads the list on every REQUEST_PROCESSED broadcast; the string extra it reads is not
        // used.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getStringExtra("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                displayListView();
            }
        };
        // On a grid broadcast, copies the notice details from the extras into the _avi_* fields
        // and opens a popup for choosing a new responsible operator; any exception is swallowed,
        // so a failure simply shows no popup.
        receiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getStringExtra("com.mastertool.backend.NotificationService.REQUEST_PROCESSED_GRID");
                    // The "id" extra, the local row _id, is the id carried by every Operador. The
                    // chosen one is used as the _id in the update.
                    final String idlocal = intent.getStringExtra("aviso");
                    // idlocal comes from the "aviso" extra while this "id" extra becomes
                    // avi_codigo; both are passed into every Operador built below, and the Si
                    // handler later matches _id against o.getId() and sends o.getId() as idlocal.
                    String avi_codigo = intent.getStringExtra("id");
                    String tipo = intent.getStringExtra("tipo");
                    _avi_codigo = intent.getStringExtra("avi_codigo");
                    _avi_averia = intent.getStringExtra("avi_averia");
                    _avi_estado = intent.getStringExtra("avi_estado");
                    _avi_detector = intent.getStringExtra("avi_detector");
                    _avi_responsable = intent.getStringExtra("avi_responsable");
                    _avi_observaciones = intent.getStringExtra("avi_observaciones");
                    _avi_motivo_reapertura = intent.getStringExtra("avi_motivo_reapertura");
                    _avi_categoria = intent.getStringExtra("avi_categoria");
                    _operador = intent.getStringExtra("operador");
                    _avi_despachador = intent.getStringExtra("avi_despachador");

                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    // Inflated with a null parent because a PopupWindow supplies its own
                    // container.
                    final View popupView = inflater.inflate(R.layout.popup_lista_cambio_operario, null);
                    // The final true makes the popup focusable, so it takes touch and key input
                    // while shown.
                    mpopup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

                    mpopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                    View _content = popupView.findViewById(R.id.content);
                    // Alpha 230 of 255 leaves the popup background about 90 percent opaque.
                    _content.getBackground().setAlpha(230);

                    // Replaces the shared mySQLiteAdapter field, so later button handlers use this
                    // instance.
                    mySQLiteAdapter = new SQLiteAdapter(getActivity());
                    mySQLiteAdapter.openToWrite();
                    // Local variable that shadows the field of the same name, so only the popup's
                    // list is filled here and the main list is left untouched; the local cursor
                    // below likewise leaves the field cursor alone.
                    ListViewCustom listContent = (ListViewCustom) popupView.findViewById(R.id.listViewOperarios);

                    adapterOperador = new ItemCursorAdapterOperadores(getActivity(), R.layout.item_operador, new ArrayList<Operador>());

                    // Every row of personal becomes one choice, with no filtering by role or
                    // department.
                    Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * FROM personal;", null);
                    if (cursor.moveToFirst()) {
                        do {
                            String codigo = cursor.getString(cursor.getColumnIndex("per_codigo"));
                            String nombre = cursor.getString(cursor.getColumnIndex("per_nombre"));
                            // Side effect: caches the name of the person whose code matches
                            // StaticVars.detector; if no row matches, the previous cached name
                            // stays.
                            if (codigo.equals(StaticVars.detector)) {
                                StaticVars.detectorNombre = nombre;
                            }
                            // Inserting at position 0 puts each operator before those already
                            // added, so the popup shows them in reverse of the query order.
                            adapterOperador.insert(new Operador(codigo, nombre, idlocal, avi_codigo), 0);
                        } while (cursor.moveToNext());
                    }

                    listContent.setAdapter(adapterOperador);
                    // Picking an operator goes straight to the confirmation dialog, which also
                    // dismisses this popup.
                    listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Operador o = adapterOperador.getItem(position);
                            cambiarOperadorResponsable(o);
                        }
                    });

                    // Accept and cancel both only close the popup; a reassignment happens only
                    // through an item click.
                    FloatingActionButton aceptar = (FloatingActionButton) popupView.findViewById(R.id.accept);
                    aceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mpopup.dismiss();
                        }
                    });

                    FloatingActionButton cancelar = (FloatingActionButton) popupView.findViewById(R.id.cancel);
                    cancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mpopup.dismiss();
                        }
                    });
                } catch (Exception e) {

                }
            }
        };
        // Outside touches close the menu; each button below also closes it explicitly before
        // navigating.
        final FloatingActionMenu materialDesignFAM = (FloatingActionMenu) rootView.findViewById(R.id.material_design_android_floating_action_menu);
        FloatingActionButton btnParo = (FloatingActionButton) rootView.findViewById(R.id.btn_paro);
        FloatingActionButton btnOpreario = (FloatingActionButton) rootView.findViewById(R.id.btn_solucion_operario);
        FloatingActionButton btnIncidentciaProduccion = (FloatingActionButton) rootView.findViewById(R.id.btn_incidencia_produccion);
        FloatingActionButton btnCorrectivo = (FloatingActionButton) rootView.findViewById(R.id.btn_correctivo);
        FloatingActionButton btnCorrectivoUrgente = (FloatingActionButton) rootView.findViewById(R.id.btn_correctivo_urgente);
        FloatingActionButton btnCorrectivoNCF = (FloatingActionButton) rootView.findViewById(R.id.btn_nfc_correctivo);
        materialDesignFAM.setClosedOnTouchOutside(true);

        // The five creation buttons share one pattern: set tipoCorrectivo on the current helper,
        // stop SendInfoService with any error ignored, open AgregarCorrectivoActivity and finish
        // the host activity; the type is not put in the intent, so it travels only through
        // tipoCorrectivo.
        btnParo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on mySQLiteAdapter having been assigned, which displayListView does near
                // the start of every call.
                mySQLiteAdapter.tipoCorrectivo = "PARO PRODUCCIÓN";
                materialDesignFAM.close(true);
                try {
                    Intent mIntent = new Intent(getActivity(), SendInfoService.class);
                    getActivity().stopService(mIntent);
                } catch (Exception e) {

                }
                Intent intent = new Intent(getActivity(), AgregarCorrectivoActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        btnOpreario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);
                try {
                    Intent mIntent = new Intent(getActivity(), SendInfoService.class);
                    getActivity().stopService(mIntent);
                } catch (Exception e) {

                }
                mySQLiteAdapter.tipoCorrectivo = "SOLUCION OPERARIO";
                Intent intent = new Intent(getActivity(), AgregarCorrectivoActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        btnIncidentciaProduccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);
                try {
                    Intent mIntent = new Intent(getActivity(), SendInfoService.class);
                    getActivity().stopService(mIntent);
                } catch (Exception e) {

                }
                mySQLiteAdapter.tipoCorrectivo = "INCIDENCIAS DE PRODUCCIÓN";
                Intent intent = new Intent(getActivity(), AgregarCorrectivoActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        btnCorrectivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);
                try {
                    Intent mIntent = new Intent(getActivity(), SendInfoService.class);
                    getActivity().stopService(mIntent);
                } catch (Exception e) {

                }
                mySQLiteAdapter.tipoCorrectivo = "CORRECTIVO";
                Intent intent = new Intent(getActivity(), AgregarCorrectivoActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        btnCorrectivoUrgente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);
                try {
                    Intent mIntent = new Intent(getActivity(), SendInfoService.class);
                    getActivity().stopService(mIntent);
                } catch (Exception e) {

                }
                mySQLiteAdapter.tipoCorrectivo = "CORRECTIVO URGENTE";
                Intent intent = new Intent(getActivity(), AgregarCorrectivoActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        // Its listener does nothing.
        btnCorrectivoNCF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Buttons start with whatever visibility the layout gives them and these checks only turn
        // some on; codes are matched exactly, accents included, so any other per_usuario value
        // keeps the layout defaults, and a null per_usuario would throw here.
        if (StaticVars.per_usuario.equals("OPERARIO")) {
            btnCorrectivo.setVisibility(View.VISIBLE);
            btnIncidentciaProduccion.setVisibility(View.VISIBLE);
        }

        if (StaticVars.per_usuario.equals("GESTIÓN")) {
            btnCorrectivo.setVisibility(View.VISIBLE);
            btnIncidentciaProduccion.setVisibility(View.VISIBLE);
        }

        if (StaticVars.per_usuario.equals("MANTENIMIENTO")) {
            btnCorrectivo.setVisibility(View.VISIBLE);
            btnIncidentciaProduccion.setVisibility(View.VISIBLE);
        }

        // PRODUCCIÓN and ADMINISTRADOR get all six buttons; OPERARIO, GESTIÓN and MANTENIMIENTO
        // get only the correctivo and incidencia buttons.
        if (StaticVars.per_usuario.equals("PRODUCCIÓN")) {
            btnCorrectivo.setVisibility(View.VISIBLE);
            btnCorrectivoUrgente.setVisibility(View.VISIBLE);
            btnParo.setVisibility(View.VISIBLE);
            btnIncidentciaProduccion.setVisibility(View.VISIBLE);
            btnOpreario.setVisibility(View.VISIBLE);
            btnCorrectivoNCF.setVisibility(View.VISIBLE);
        }
        if (StaticVars.per_usuario.equals("ADMINISTRADOR")) {
            btnCorrectivo.setVisibility(View.VISIBLE);
            btnCorrectivoUrgente.setVisibility(View.VISIBLE);
            btnParo.setVisibility(View.VISIBLE);
            btnIncidentciaProduccion.setVisibility(View.VISIBLE);
            btnOpreario.setVisibility(View.VISIBLE);
            btnCorrectivoNCF.setVisibility(View.VISIBLE);
        }

        try {
            // LocalBroadcastManager delivers on the main thread, so runOnUiThread runs the
            // runnable at once there.
            receiverLoadingOpen = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // getActivity() is null once the fragment is detached; the resulting
                        // exception is caught and logged.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("DATA:::::::::::::::::::", "Llegando");
                                // Styled with Theme_MyDialog and made cancelable after it is
                                // shown, so the user can dismiss it with back.
                                progressDialog = new ProgressDialog(getActivity(), R.style.Theme_MyDialog);
                                progressDialog.setMessage("Cargando...");
                                progressDialog.setTitle("Cargando Documentos");
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.show();
                                progressDialog.setCancelable(true);
                            }
                        });
                    } catch (Exception e){
                        Log.e("Error: ", e.toString());
                    }
                }
            };
            // Ends a load: dismisses the progress dialog if one was shown, clears
            // recibiendoDetalleCorrectivo on the current helper and reloads the list so newly
            // received rows appear.
            receiverCerrar = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("DATA:::::::::::::::::::", "ENTREGADA");
                                // The null check covers a close broadcast that arrives before any
                                // open broadcast.
                                if (progressDialog != null) progressDialog.dismiss();
                                mySQLiteAdapter.recibiendoDetalleCorrectivo = false;
                                displayListView();
                            }
                        });
                    } catch (Exception e){}
                }
            };
        } catch (Exception e){}
        return rootView;
    }

    /**
     * Sets the refreshing flag on the current helper, asks the host to refresh everything and
     * records tab 1 as selected; the cast requires the host to be a MainActivity.
     */
    private void refresh() {
        mySQLiteAdapter.refreshing = true;
        ((MainActivity) getActivity()).setRefreshAll();
        StaticVars.selectedTab = 1;
    }

    /**
     * Rebuilds the adapter from the database on each call; any exception is caught and only its
     * message read, which can leave the previous adapter on screen.
     */
    public void displayListView() {
        try{
            // Each call gives back the previous load's database reference and cursor, then
            // replaces mySQLiteAdapter with a new instance. Later button handlers and
            // checkAvisosFinalizadosSinEnviar use whichever instance is current.
            if (mySQLiteAdapter != null) mySQLiteAdapter.sqLiteDatabase.close();
            if (cursor != null) cursor.close();
            mySQLiteAdapter = new SQLiteAdapter(getActivity());
            mySQLiteAdapter.openToWrite();
            // sqlEscapeString wraps the value in single quotes and doubles any quote inside, so
            // ab'c becomes 'ab''c' and cannot end the literal early.
            String operadorLiteral = DatabaseUtils.sqlEscapeString(StaticVars.operador);
            // Matches notices where the current operator is either the operario or the responsable
            // and groups them by avi_codigo; the clause is passed whole to both the count and the
            // page query.
            _where = "Where avi_operario=" + operadorLiteral + " Or avi_responsable=" + operadorLiteral + " Group By avi_codigo;";
            // The COALESCE columns are never null, which _modificado.equals("1") and the filters
            // below rely on.
            String _column = "_id, avi_codigo, avi_nempresa, avi_nedificio, avi_nins, avi_nmaquina, avi_serie, avi_fecha, avi_llmador, COALESCE(avi_averia, '') AS avi_averia, COALESCE(avi_urgencia, '') as avi_urgencia, avi_situacion, avi_marca, avi_modelo, avi_poblacion, avi_domicilio, avi_fechar, avi_reparado, avi_numero, avi_email, avi_operario, avi_sec, avi_firmado, avi_tipo, COALESCE(avi_estado, '') AS avi_estado, avi_subtipo, avi_fechap, avi_nequipo, avi_maqcodigoint, avi_visto, avi_nestructura, COALESCE(avi_observaciones, '') AS avi_observaciones, avi_tipo_departamento, avi_tipo_correctivo, avi_tipo_ot, avi_auditoria, COALESCE(avi_categoria, '') AS avi_categoria, avi_subtipoot, avi_descripcion, COALESCE(avi_detector, '') AS avi_detector, avi_departamento, COALESCE(avi_responsable, '') AS avi_responsable, avi_coordinador, avi_prioridad, avi_fecha_planificacion, avi_nro_ot, avi_guardado_en_app, avi_despachador, COALESCE(avi_motivo_reapertura, '') AS avi_motivo_reapertura, COALESCE(modificado, '') AS modificado, COALESCE((SELECT per_nombre FROM personal WHERE per_codigo=avi_detector),'') as detector_nombre ";
            // Counts rows through the helper with the same columns and clause used for the page
            // query.
            int rowCount = mySQLiteAdapter.getRowCountLists2(_column, "avisos ", _where);
            _numRecordsMax = rowCount;
            _records = rowCount;
            // Integer division: 25 matching rows at 10 per page give a quotient of 2.
            _pageMax = _numRecordsMax / _numRecords;
            if (_numRecordsMax / _numRecords - _pageMax > 0) {
                _pageMax++;
            }
            // Reads the page to display through the helper, with the row limit and page taken from
            // _numRecords and _page; the rows then pass through the filters below, so fewer than
            // the page size can be listed.
            cursor = mySQLiteAdapter.fGetRecords2(_column, "avisos ", _numRecords, _page, "false", "_id", _where, "");
            // Starts from an empty list on every call, so rows from an earlier load never carry
            // over.
            adapter = new ItemCursorAdapterCorrectivo(getActivity(), R.layout.item_correctivo, new ArrayList<Avisos>());
            if (cursor.moveToFirst()) {

                do {
                    // getColumnIndexOrThrow makes a missing column throw; the outer catch absorbs
                    // it before the new adapter is attached, so the list on screen stays as it
                    // was.
                    String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    String avi_codigo = cursor.getString(cursor.getColumnIndexOrThrow("avi_codigo"));
                    String avi_nempresa = cursor.getString(cursor.getColumnIndexOrThrow("avi_nempresa"));
                    String avi_nedificio = cursor.getString(cursor.getColumnIndexOrThrow("avi_nedificio"));
                    String avi_nins = cursor.getString(cursor.getColumnIndexOrThrow("avi_nins"));
                    String avi_nmaquina = cursor.getString(cursor.getColumnIndexOrThrow("avi_nmaquina"));
                    String avi_serie = cursor.getString(cursor.getColumnIndexOrThrow("avi_serie"));
                    String avi_fecha = cursor.getString(cursor.getColumnIndexOrThrow("avi_fecha"));
                    String avi_llmador = cursor.getString(cursor.getColumnIndexOrThrow("avi_llmador"));
                    String avi_averia = cursor.getString(cursor.getColumnIndexOrThrow("avi_averia"));
                    String avi_urgencia = cursor.getString(cursor.getColumnIndexOrThrow("avi_urgencia"));
                    String avi_situacion = cursor.getString(cursor.getColumnIndexOrThrow("avi_situacion"));
                    String avi_marca = cursor.getString(cursor.getColumnIndexOrThrow("avi_marca"));
                    String avi_modelo = cursor.getString(cursor.getColumnIndexOrThrow("avi_modelo"));
                    String avi_poblacion = cursor.getString(cursor.getColumnIndexOrThrow("avi_poblacion"));
                    String avi_domicilio = cursor.getString(cursor.getColumnIndexOrThrow("avi_domicilio"));
                    String avi_fechar = cursor.getString(cursor.getColumnIndexOrThrow("avi_fechar"));
                    String avi_reparado = cursor.getString(cursor.getColumnIndexOrThrow("avi_reparado"));
                    String avi_numero = cursor.getString(cursor.getColumnIndexOrThrow("avi_numero"));
                    String avi_email = cursor.getString(cursor.getColumnIndexOrThrow("avi_email"));
                    String avi_operario = cursor.getString(cursor.getColumnIndexOrThrow("avi_operario"));
                    String avi_sec = cursor.getString(cursor.getColumnIndexOrThrow("avi_sec"));
                    String avi_firmado = cursor.getString(cursor.getColumnIndexOrThrow("avi_firmado"));
                    String avi_tipo = cursor.getString(cursor.getColumnIndexOrThrow("avi_tipo"));
                    String avi_estado = cursor.getString(cursor.getColumnIndexOrThrow("avi_estado"));
                    String avi_subtipo = cursor.getString(cursor.getColumnIndexOrThrow("avi_subtipo"));
                    String avi_fechap = cursor.getString(cursor.getColumnIndexOrThrow("avi_fechap"));
                    String avi_nequipo = cursor.getString(cursor.getColumnIndexOrThrow("avi_nequipo"));
                    String avi_maqcodigoint = cursor.getString(cursor.getColumnIndexOrThrow("avi_maqcodigoint"));
                    String avi_visto = cursor.getString(cursor.getColumnIndexOrThrow("avi_visto"));
                    String avi_nestructura = cursor.getString(cursor.getColumnIndexOrThrow("avi_nestructura"));
                    String avi_observaciones = cursor.getString(cursor.getColumnIndexOrThrow("avi_observaciones"));
                    String avi_tipo_departamento = cursor.getString(cursor.getColumnIndexOrThrow("avi_tipo_departamento"));
                    String avi_tipo_correctivo = cursor.getString(cursor.getColumnIndexOrThrow("avi_tipo_correctivo"));
                    String avi_tipo_ot = cursor.getString(cursor.getColumnIndexOrThrow("avi_tipo_ot"));
                    String avi_auditoria = cursor.getString(cursor.getColumnIndexOrThrow("avi_auditoria"));
                    String avi_categoria = cursor.getString(cursor.getColumnIndexOrThrow("avi_categoria"));
                    String avi_subtipoot = cursor.getString(cursor.getColumnIndexOrThrow("avi_subtipoot"));
                    String avi_descripcion = cursor.getString(cursor.getColumnIndexOrThrow("avi_descripcion"));
                    String avi_detector = cursor.getString(cursor.getColumnIndexOrThrow("avi_detector"));
                    String avi_departamento = cursor.getString(cursor.getColumnIndexOrThrow("avi_departamento"));
                    String avi_responsable = cursor.getString(cursor.getColumnIndexOrThrow("avi_responsable"));
                    String avi_coordinador = cursor.getString(cursor.getColumnIndexOrThrow("avi_coordinador"));
                    String avi_prioridad = cursor.getString(cursor.getColumnIndexOrThrow("avi_prioridad"));
                    String avi_fecha_planificacion = cursor.getString(cursor.getColumnIndexOrThrow("avi_fecha_planificacion"));
                    String avi_nro_ot = cursor.getString(cursor.getColumnIndexOrThrow("avi_nro_ot"));
                    String avi_guardado_en_app = cursor.getString(cursor.getColumnIndexOrThrow("avi_guardado_en_app"));
                    String _modificado = cursor.getString(cursor.getColumnIndexOrThrow("modificado"));
                    String avi_motivo_reapertura = cursor.getString(cursor.getColumnIndexOrThrow("avi_motivo_reapertura"));
                    String detector_nombre = cursor.getString(cursor.getColumnIndexOrThrow("detector_nombre"));
                    String avi_despachador = cursor.getString(cursor.getColumnIndexOrThrow("avi_despachador"));
                    // A failed lookup is only logged, and the row then goes through the normal
                    // filters.
                    try {
                        // Finished notices still waiting to be sent are not listed
                        if (checkAvisosFinalizadosSinEnviar(avi_codigo)) {
                            continue;
                        }
                    } catch (Exception e) {
                        Log.e("ERROR::::", e.toString());
                    }

                    Log.i("Aviso::::", avi_codigo);
                    // Trimmed after the lookup above, so avisos_finalizados is queried with the
                    // untrimmed code while existsAviso and the Avisos item get the trimmed one.
                    avi_codigo = avi_codigo.trim();

                    // Runs before the filters, so a modified row sets the avisos preference to 1
                    // even if the filters below leave it out; this method never sets it back.
                    if (_modificado.equals("1")) {
                        MyPreferences pre = new MyPreferences(getActivity());
                        pre.saveData("avisos", "1");
                    }
                    // A row is listed only if all hold: its category does not contain INCIDENCIAS
                    // DE; its state is not FINALIZADO, ANULADO or REALIZADO; it is not a PENDIENTE
                    // DE REVISION notice whose detector is also its responsable, unless the
                    // operator is resmant or respro; it is not ASIGNADO to someone else; and its
                    // trimmed code is not already listed.
                    if (avi_categoria.indexOf("INCIDENCIAS DE") > -1) {
                    } else {
                        if (!avi_estado.equals("FINALIZADO") && !avi_estado.equals("ANULADO") && !avi_estado.equals("REALIZADO")) {
                            if (!StaticVars.operador.equals("resmant") && avi_estado.equals("PENDIENTE DE REVISION") && avi_detector.equals(avi_responsable) && !StaticVars.operador.equals("respro")) {
                            } else {
                                // Example: a notice in state ASIGNADO with responsable X is
                                // skipped when the operator is Y, and listed when the operator is
                                // X.
                                if (!avi_responsable.equals(StaticVars.operador) && avi_estado.equals("ASIGNADO")) {
                                } else {
                                    // Deduplicates on the trimmed code, so rows whose codes differ
                                    // only in surrounding spaces, which GROUP BY keeps apart,
                                    // appear once.
                                    if (!existsAviso(avi_codigo)) {
                                        // Inserted at position 0, so the list shows rows in
                                        // reverse of the cursor order; the two trailing empty
                                        // strings fill the last constructor arguments.
                                        adapter.insert(new Avisos(id, avi_codigo.trim(), avi_nempresa, avi_nedificio, avi_nins, avi_nmaquina, avi_serie, avi_fecha, avi_llmador, avi_averia, avi_urgencia, avi_situacion, avi_marca, avi_modelo, avi_poblacion, avi_domicilio, avi_fechar, avi_reparado, avi_numero, avi_email, avi_operario, avi_sec, avi_firmado, avi_tipo, avi_estado, avi_subtipo, avi_fechap, avi_nequipo, avi_maqcodigoint, avi_visto, avi_nestructura, avi_observaciones, avi_tipo_departamento, avi_tipo_correctivo, avi_tipo_ot, avi_auditoria, avi_categoria, avi_subtipoot, avi_descripcion, avi_detector, avi_departamento, avi_responsable, avi_coordinador, avi_prioridad, avi_fecha_planificacion, avi_nro_ot, avi_guardado_en_app, _modificado, avi_motivo_reapertura, detector_nombre, avi_despachador, "", ""), 0);
                                    }
                                }
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            // Only now does the new adapter replace the one on screen.
            listContent.setAdapter(adapter);
            // The selection listener only logs the row id.
            listContent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("ID::::", String.valueOf(id));
                }

                @Override
                public void onNothingSelected(AdapterView parent) {
                    // Do nothing.
                }
            });
            // Opening a notice copies its details into StaticVars, marks only that row seen by its
            // _id, stops SendInfoService and replaces this screen with the detail activity.
            listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Avisos item = adapter.getItem(position);
                    String sid = item.get_id();
                    StaticVars.idaviso = item.get_id();
                    StaticVars.aviso = item.getAvi_codigo();
                    StaticVars.estadoAviso = item.getAvi_estado();
                    StaticVars.averia = item.getAvi_averia();
                    StaticVars.motivoApertura = item.get_Avi_motivo_reapertura();
                    StaticVars.observaciones = item.getAvi_observaciones();
                    StaticVars.avi_categoria = item.getAvi_categoria();
                    // Replaces the shared helper directly, without going through displayListView.
                    mySQLiteAdapter = new SQLiteAdapter(getActivity());
                    mySQLiteAdapter.openToWrite();
                    ContentValues editValues = new ContentValues();
                    editValues.put("avi_visto", "1");
                    mySQLiteAdapter.sqLiteDatabase.update("avisos", editValues, "_id=?", new String[]{String.valueOf(sid)});
                    try {
                        Intent mIntent = new Intent(getActivity(), SendInfoService.class);
                        getActivity().stopService(mIntent);
                    } catch (Exception e) {

                    }
                    Intent intent = new Intent(getActivity(), DetalleCorrectivoActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Returns true when avisos_finalizados has at least one row with this exact code; it uses the
     * current helper's database, so it relies on displayListView having opened it.
     */
    private boolean checkAvisosFinalizadosSinEnviar(String avi_codigo) {
        boolean existe = false;
        String query = "SELECT * from avisos_finalizados Where avi_codigo=?;";
        Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(avi_codigo)});
        // Only zero versus non-zero matters here; the cursor is closed before the result is
        // returned.
        int i = c.getCount();
        c.close();
        if (i > 0) {
            existe = true;
        }
        return existe;
    }

    /**
     * Like the list's item click, except that it marks every avisos row whose code equals
     * StaticVars.aviso as seen, not a single _id, and copies nothing into StaticVars first.
     */
    private void onClickItemCorrectivo() {
        mySQLiteAdapter = new SQLiteAdapter(getActivity());
        mySQLiteAdapter.openToWrite();
        ContentValues editValues = new ContentValues();
        editValues.put("avi_visto", "1");
        mySQLiteAdapter.sqLiteDatabase.update("avisos", editValues, "avi_codigo=?", new String[]{String.valueOf(StaticVars.aviso)});
        try {
            Intent mIntent = new Intent(getActivity(), SendInfoService.class);
            getActivity().stopService(mIntent);
        } catch (Exception e) {

        }
        Intent intent = new Intent(getActivity(), DetalleCorrectivoActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Asks for confirmation before reassigning; on Si it updates the local row, reloads the list,
     * refreshes the _avi_* fields, then queues a cambioOperador entry in the helper's offline list
     * and saves that list under offlineList.
     */
    private void cambiarOperadorResponsable(final Operador o) {
        // The popup is closed before the dialog opens, so choosing No leaves no popup to return
        // to.
        mpopup.dismiss();
        final AlertDialog dialogCambiarOperadorResponsable = new AlertDialog.Builder(getActivity()).create();
        // Stored in a field that the Si handler reads later; the o parameter is also captured
        // there for the row id.
        OPERADOR_SELECCIONADO = o.getCodigo();
        dialogCambiarOperadorResponsable.setMessage("Cambiar Operador Responsable a " + o.getCodigo() + " - " + o.getNombre() + "\n\nAviso: " + _avi_codigo);
        dialogCambiarOperadorResponsable.setButton(AlertDialog.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Opens a fresh helper for the update; the reload below replaces it again.
                mySQLiteAdapter = new SQLiteAdapter(getActivity());
                mySQLiteAdapter.openToWrite();
                ContentValues editValues = new ContentValues();
                // The saved code is trimmed, so a code such as 'A1 ' is stored as 'A1'.
                editValues.put("avi_responsable", OPERADOR_SELECCIONADO.trim());
                // Flags the row as changed locally; if the row comes back in the loaded page,
                // displayListView then sets the avisos preference to 1.
                editValues.put("modificado", "1");
                mySQLiteAdapter.sqLiteDatabase.update("avisos", editValues, "_id=?", new String[]{String.valueOf(o.getId())});
                // displayListView replaces mySQLiteAdapter, so the offlineList calls below use the
                // instance created by that reload.
                displayListView();
                // Refreshes the detector, responsable, estado, categoria and reapertura fields
                // from the reloaded list; if the reassigned notice is no longer listed, for
                // example ASIGNADO to someone else, the values from the broadcast stay.
                getDatosAviso(_avi_codigo);
                HashMap<String, String> avisos = new HashMap<>();
                avisos.put("idlocal", o.getId());
                avisos.put("avi_codigo", _avi_codigo);
                avisos.put("operador", OPERADOR_SELECCIONADO);
                // operadorOld holds the current user's code; avi_responsable holds whatever
                // _avi_responsable contains after getDatosAviso.
                avisos.put("operadorOld", StaticVars.operador);
                avisos.put("funcion", "cambioOperador");
                avisos.put("avi_detector", _avi_detector);
                avisos.put("avi_responsable", _avi_responsable);
                avisos.put("avi_estado", _avi_estado);
                avisos.put("avi_categoria", _avi_categoria);
                avisos.put("avi_motivo_reapertura", _avi_motivo_reapertura);
                // The entry is appended in memory, then the whole list is saved under the key
                // offlineList.
                mySQLiteAdapter.offlineList.add(avisos);
                mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");
            }
        });
        dialogCambiarOperadorResponsable.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialogCambiarOperadorResponsable.show();
        // getButton only returns the buttons after show(), so the text colors are set afterwards.
        dialogCambiarOperadorResponsable.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
        dialogCambiarOperadorResponsable.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Linear search of the listed notices for an exact code match; it stops at the first hit and
     * leaves every field unchanged when none matches, and since listed codes are trimmed, a code
     * with surrounding spaces never matches.
     */
    private void getDatosAviso(String _avi_codigo) {
        for (int i=0; i < adapter.getCount(); i++){
            Avisos a = adapter.getItem(i);
            if (a.getAvi_codigo().equals(_avi_codigo)){
                _avi_detector = a.getAvi_detector();
                _avi_responsable = a.getAvi_responsable();
                _avi_estado = a.getAvi_estado();
                _avi_categoria = a.getAvi_categoria();
                _avi_motivo_reapertura = a.get_Avi_motivo_reapertura();
                break;
            }
        }
    }

    void setVisibility() {
    }

    /**
     * Registers all four receivers each time the fragment starts; every registration is undone in
     * onStop, so broadcasts sent while the fragment is stopped are not received.
     */
    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiver,
                new IntentFilter("com.mastertool.backend.NotificationService.REQUEST_PROCESSED")
        );
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiverLoadingOpen,
                new IntentFilter("LOADING_RESULT_OPEN")
        );
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiverCerrar,
                new IntentFilter("LOADING_RESULT_CLOSE")
        );
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiver2,
                new IntentFilter("com.mastertool.backend.NotificationService.REQUEST_PROCESSED_GRID")
        );
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, so no receiver runs after the fragment stops.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverLoadingOpen);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverCerrar);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver2);
        super.onStop();
    }

    /**
     * Compares the trimmed codes of listed items with codigo_avi as given; displayListView passes
     * a code it has already trimmed.
     */
    private boolean existsAviso(String codigo_avi) {
        boolean existe = false;
        for (int i=0; i < adapter.getCount(); i++){
            Avisos a = adapter.getItem(i);
            if (a.getAvi_codigo().trim().equals(codigo_avi)){
                existe = true;
                break;
            }
        }
        return existe;
    }
}
