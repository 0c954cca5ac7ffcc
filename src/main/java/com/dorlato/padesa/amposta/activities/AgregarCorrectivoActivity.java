/*
 * Creates a new corrective notice on the device and queues it for sending. onCreate fixes the
 * notice code from the operator and the current second, publishes it in StaticVars, fills defaults
 * and wires the pick lists. The doClick* handlers, onTimeSet and onDateSet fill in the machine,
 * fault, time and date. The code is in StaticVars before any signature screen opens from the menu,
 * so signature files and the static thumbnails refer to this notice. guardar needs a chosen
 * machine; both saving and going back restart MainActivity and finish this screen.
 */
package com.dorlato.padesa.amposta.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlato.padesa.amposta.Adapters.ItemCursorAdapterAverias;
import com.dorlato.padesa.amposta.Adapters.MaquinasAdapter;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.components.CustomEditText;
import com.dorlato.padesa.amposta.dialogs.DateDialog;
import com.dorlato.padesa.amposta.dialogs.TimeDialog;
import com.dorlato.padesa.amposta.models.Averia;
import com.dorlato.padesa.amposta.utils.MyPreferences;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * New corrective notice of the type in SQLiteAdapter.tipoCorrectivo. Views are bound by the given
 * AgregarCorrectivoActivity_ViewBinding. Saving inserts the avisos row (modificado='1') and queues
 * a "funcion" = "avisos" entry for SendInfoService, then goes back to MainActivity.
 */
public class AgregarCorrectivoActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * guardar copies the current text of each of these into the saved row as it stands. A field
     * the user never touched is saved with whatever the layout or onCreate put there, which may be
     * an empty string.
     */
    TextView txt_title, txt_edificio, txt_estructura, txt_equipo, txt_avi_tipo_ot, txt_auditoria,
            txt_avi_tipo_departamento, txt_fecha_planificacion, txtAviTipoEstado, txtCategoria,
            txtSubtipoOT, txtDetector, txt_departamento, txtResponsable, txt_lbl_tiempo, txt_tiempo;
    /**
     * Free-text fields whose contents guardar saves as avi_situacion, avi_coordinador,
     * avi_prioridad and avi_nro_ot.
     */
    CustomEditText txtAviSituacion, txtCoordinador, txtPrioridad, txtNroOt;
    ImageButton cambiarTiempo, showPicker, cambiarMaquina, cambiarAveria;

    /** The live screen's signature thumbnails, refreshed by the signature screens. */
    private static ImageView imgFirmaCliente, imgFirmaNRPT;
    /**
     * Shows the name of the fault picked in doClickCambiarAveria; it is looked up directly rather
     * than through the binding.
     */
    private TextView txtAveria;

    /**
     * Opened for writing in onCreate; every lookup, pick list and the final insert in guardar go
     * through its sqLiteDatabase.
     */
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * The operator code, a hyphen and 12 digits from two-digit year through seconds. Two notices
     * by the same operator within one second would therefore get the same code.
     */
    private String avi_codigo;
    /**
     * These start empty and are set only by the machine pick, in the same tap that fills
     * txt_equipo, which is the field guardar checks before saving.
     */
    private String maq_Maquina = "", maq_Serie = "", maq_codigoint = "", maq_Empresa = "";
    /**
     * These stay empty if no fault is picked. guardar stores the name twice, as avi_descripcion
     * and as avi_averia.
     */
    private String avi_codaveria = "", avi_averia = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_correctivo);
        // This must follow setContentView and precede every use of the txt_* fields below, since
        // those fields are only set through the binding.
        new AgregarCorrectivoActivity_ViewBinding(this);
        // These go into static fields so the static viewSignClient and viewSignNRPT can reach the
        // live screen; onDestroy clears them again.
        imgFirmaCliente = findViewById(R.id.img_firma_cliente);
        imgFirmaNRPT = findViewById(R.id.img_firma_nrpt);
        txtAveria = findViewById(R.id.txt_averia);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Nuevo Aviso");
        }

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        // The code is given here so the signatures taken before saving already name this notice.
        avi_codigo = StaticVars.operador + "-" + new SimpleDateFormat("yyMMddHHmmss").format(new Date());
        // viewSignClient and viewSignNRPT build their file paths from StaticVars.aviso, so it must
        // hold this notice's code before any signature screen is opened.
        StaticVars.aviso = avi_codigo;
        StaticVars.modulo = "agrega_correctivo";

        txt_title.setText(SQLiteAdapter.tipoCorrectivo + ": " + avi_codigo);
        txtCategoria.setText(SQLiteAdapter.tipoCorrectivo);
        // Every new notice starts in this state, and guardar saves this text as avi_estado.
        txtAviTipoEstado.setText("ASIGNADO");
        // The operator's display name fills both fields, but guardar stores the raw operator code
        // as avi_detector and avi_responsable.
        String nombre = nombreOperador(StaticVars.operador);
        txtDetector.setText(nombre);
        txtResponsable.setText(nombre);
        // The planning date defaults to today, in the same yyyy-MM-dd form that onDateSet writes.
        txt_fecha_planificacion.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

        // Both department fields offer the same departments list, and each query runs again on
        // every tap.
        elegirDe(txt_avi_tipo_ot, "SELECT tipoot FROM tipoot ORDER BY tipoot");
        elegirDe(txt_auditoria, "SELECT auditoria FROM auditoria ORDER BY auditoria");
        elegirDe(txt_avi_tipo_departamento, "SELECT dep_nombre FROM departamentos ORDER BY dep_nombre");
        elegirDe(txt_departamento, "SELECT dep_nombre FROM departamentos ORDER BY dep_nombre");
        elegirDe(txtSubtipoOT, "SELECT TipoTrabajo FROM tipotrabajo ORDER BY TipoTrabajo");
    }

    private String nombreOperador(String codigo) {
        // The name comes from the personal table. When no row matches, the code itself is shown;
        // for example, an unknown code "OP1" displays as "OP1".
        Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT per_nombre FROM personal WHERE per_codigo=?", new String[]{codigo});
        String nombre = c.moveToFirst() ? c.getString(0) : codigo;
        c.close();
        return nombre;
    }

    /** A tap on the view offers the values of the one-column query as a pick list. */
    private void elegirDe(final TextView view, final String query) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> valores = new ArrayList<>();
                // Reading at tap time means the list reflects the table at that moment. An empty
                // result opens a dialog with no items.
                Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
                while (c.moveToNext()) {
                    valores.add(c.getString(0));
                }
                c.close();
                new AlertDialog.Builder(AgregarCorrectivoActivity.this)
                        .setItems(valores.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index which refers to the same valores list the dialog was
                                // built from, so it maps back to the string that was tapped.
                                view.setText(valores.get(which));
                            }
                        }).show();
            }
        });
    }

    void doClickshowPicker(ImageButton button) {
        // Once the picker delivers a time to this activity as its listener, onTimeSet below
        // formats it.
        new TimeDialog().show(getSupportFragmentManager(), "timePicker");
    }

    void doClickShowPickerDate(ImageButton button) {
        new DateDialog().show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The time is zero-padded, so 9 and 5 become "09:05"; guardar saves this text as
        // avi_tiempo.
        txt_tiempo.setText(String.format("%02d:%02d", hourOfDay, minute));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month counts from zero, hence the +1: month 0 is written as "01" and month
        // 11 as "12".
        txt_fecha_planificacion.setText(String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth));
    }

    void doClickCambiarMaquina(ImageButton button) {
        // The subquery adds the structure name, which is null when no estructura row matches. The
        // cursor stays open because the click handler below reads it by position.
        final Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT m._id, m.maq_Maquina, m.maq_Serie, m.maq_Empresa, m.maq_Edificio, m.maq_nombre, m.maq_codigoint, (SELECT e.es_nombre FROM estructura AS e WHERE e.es_estructura = m.maq_estructura) AS es_nombre FROM maquinas AS m ORDER BY m.maq_nombre", null);
        MaquinasAdapter adapter = new MaquinasAdapter(this, R.layout.item_maquina, c, new String[]{}, new int[]{});
        new AlertDialog.Builder(this).setTitle("Seleccione una Máquina")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dialog positions follow the cursor's row order, so moving to which lands
                        // on the machine that was tapped.
                        c.moveToPosition(which);
                        maq_Maquina = c.getString(c.getColumnIndex("maq_Maquina"));
                        maq_Serie = c.getString(c.getColumnIndex("maq_Serie"));
                        maq_codigoint = c.getString(c.getColumnIndex("maq_codigoint"));
                        maq_Empresa = c.getString(c.getColumnIndex("maq_Empresa"));
                        txt_edificio.setText(c.getString(c.getColumnIndex("maq_Edificio")));
                        txt_estructura.setText(c.getString(c.getColumnIndex("es_nombre")));
                        txt_equipo.setText(c.getString(c.getColumnIndex("maq_nombre")));
                    }
                }).show();
    }

    void doClickCambiarAveria(ImageButton button) {
        List<Averia> averias = new ArrayList<>();
        // The list is ordered by iac_orden; each Averia gets iav_id as its code and iav_nombre as
        // its name.
        Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT iav_id, iav_nombre FROM incidencias_averia ORDER BY iac_orden", null);
        while (c.moveToNext()) {
            averias.add(new Averia(c.getString(0), c.getString(1)));
        }
        c.close();
        final ItemCursorAdapterAverias adapter = new ItemCursorAdapterAverias(this, R.layout.item_averia, averias);
        new AlertDialog.Builder(this).setTitle("Seleccione una Avería")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter wraps the averias list in query order, so getItem(which) is
                        // the tapped fault.
                        avi_codaveria = adapter.getItem(which).getCodigo();
                        avi_averia = adapter.getItem(which).getNombre();
                        txtAveria.setText(avi_averia);
                    }
                }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_agregar_correctivo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The method returns true for every item, including ids not handled here, so none is
        // passed on to the superclass.
        if (id == R.id.action_guardar) {
            guardar();
        } else if (id == R.id.action_firma_tecnico) {
            // Each signature screen opens with StaticVars.aviso and StaticVars.modulo already set
            // by onCreate.
            startActivity(new Intent(this, ActivitySignActivity.class));
        } else if (id == R.id.action_firma_cliente) {
            startActivity(new Intent(this, ActivitySignClientActivity.class));
        } else if (id == R.id.action_firma_nrpt) {
            startActivity(new Intent(this, ActivitySignPermisoTrabajoActivity.class));
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private void guardar() {
        // Choosing a machine is the only check made; every other field may be saved empty.
        if (txt_equipo.getText().toString().equals("")) {
            Toast.makeText(this, "Seleccione una Máquina", Toast.LENGTH_LONG).show();
            return;
        }
        // One timestamp is shared by avi_fechar and avi_fecha so the two always match.
        String ahora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The no-work-permit flag comes from whether that signature file exists on disk: "1" if it
        // does, otherwise an empty string.
        boolean nrpt = new File(StaticVars.rutaDisco + "/DorlaTo/AVISO_" + avi_codigo + "_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png").exists();

        // hParam serves both as the row's columns and as the queued entry, so every key here must
        // also be a column of the avisos table.
        HashMap<String, String> hParam = new HashMap<String, String>();
        hParam.put("avi_codigo", avi_codigo);
        hParam.put("avi_estado", txtAviTipoEstado.getText().toString());
        hParam.put("avi_fechar", ahora);
        hParam.put("avi_nempresa", maq_Empresa);
        hParam.put("avi_nedificio", txt_edificio.getText().toString());
        hParam.put("avi_nestructura", txt_estructura.getText().toString());
        hParam.put("avi_nmaquina", txt_equipo.getText().toString());
        hParam.put("avi_maquina", maq_Maquina);
        hParam.put("avi_serie", maq_Serie);
        hParam.put("avi_tipo_departamento", txt_avi_tipo_departamento.getText().toString());
        hParam.put("avi_tipo_correctivo", SQLiteAdapter.tipoCorrectivo);
        hParam.put("avi_tipo_ot", txt_avi_tipo_ot.getText().toString());
        hParam.put("avi_auditoria", txt_auditoria.getText().toString());
        hParam.put("avi_categoria", SQLiteAdapter.tipoCorrectivo);
        hParam.put("avi_subtipoot", txtSubtipoOT.getText().toString());
        hParam.put("avi_descripcion", avi_averia);
        hParam.put("avi_situacion", txtAviSituacion.getText().toString());
        hParam.put("avi_detector", StaticVars.operador);
        hParam.put("avi_departamento", txt_departamento.getText().toString());
        hParam.put("avi_responsable", StaticVars.operador);
        hParam.put("avi_coordinador", txtCoordinador.getText().toString());
        hParam.put("avi_prioridad", txtPrioridad.getText().toString());
        hParam.put("avi_fecha_planificacion", txt_fecha_planificacion.getText().toString());
        hParam.put("avi_nro_ot", txtNroOt.getText().toString());
        hParam.put("avi_averia", avi_averia);
        hParam.put("avi_codaveria", avi_codaveria);
        hParam.put("avi_tiempo", txt_tiempo.getText().toString());
        hParam.put("avi_no_requiere_permiso_de_trabajo", nrpt ? "1" : "");

        // The columns added after the loop stay local only; they are not part of the queued entry.
        ContentValues values = new ContentValues();
        for (String key : hParam.keySet()) {
            values.put(key, hParam.get(key));
        }
        values.put("avi_fecha", ahora);
        values.put("avi_operario", StaticVars.operador);
        values.put("avi_maqcodigoint", maq_codigoint);
        values.put("avi_visto", "1");
        values.put("avi_guardado_en_app", "1");
        values.put("modificado", "1");
        // insert returns the new row id, or -1 if the insert fails; that value goes into the queue
        // as idlocal.
        long idlocal = mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, values);

        // These keys are added after the insert so they never become columns of the row.
        hParam.put("idlocal", String.valueOf(idlocal));
        hParam.put("operador", StaticVars.operador);
        hParam.put("funcion", "avisos");
        SQLiteAdapter.offlineList.add(hParam);
        // The whole in-memory queue is written back, not just the new entry.
        mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
        new MyPreferences(getApplicationContext()).saveData("avisos", "1");

        Toast.makeText(this, "Aviso " + avi_codigo + " guardado", Toast.LENGTH_LONG).show();
        volver();
    }

    /** The list screen finished when this one opened, so it is started again. */
    private void volver() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Going back discards everything entered, since nothing is written before guardar.
        volver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics lets a signature screen that finishes later skip drawing, because
        // mostrarFirma ignores a null view.
        imgFirmaCliente = null;
        imgFirmaNRPT = null;
    }

    public static void viewSignClient() {
        // The path uses StaticVars.aviso, which onCreate set to this notice's code. Nothing is
        // drawn if the file is missing or the screen is gone.
        DetalleCorrectivoActivity.mostrarFirma(imgFirmaCliente, StaticVars.rutaDisco + "/DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png");
    }

    public static void viewSignNRPT() {
        DetalleCorrectivoActivity.mostrarFirma(imgFirmaNRPT, StaticVars.rutaDisco + "/DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png");
    }
}
