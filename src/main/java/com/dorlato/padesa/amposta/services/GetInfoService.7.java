package com.dorlato.padesa.amposta.services;

import android.app.Service;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.util.Log;

import com.dorlato.padesa.amposta.models.Diamedi;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import im.delight.android.ddp.Meteor;
import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies server data for one correctivo (keyed by avi_Codigo) or one preventivo (keyed by
 * dia_Codigo) into local SQLite tables. Most loaders delete the local rows for that key and then
 * insert the server rows.
 */
public class GetInfoService extends Service implements MeteorCallback {

    public static Meteor mMeteor;
    private String avi_Codigo;
    private String dia_Codigo;
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Each entry is expected to carry "doc" and "documentID" keys, which the two notification
     * methods read.
     */
    private ArrayList<HashMap<String, String>> offlineListCorrectivo = new ArrayList<>();
    private String _AVI_ESTADO = "";
    private int gastos = 0;
    private int manoObra = 0;
    private int operaciones = 0;
    /**
     * These counters decide whether a loader replaces local rows (0) or keeps them. For diamedi, a
     * value above zero makes the loader merge with local values.
     */
    private int diamedi = 0;

    private void GetDataAsyncTaskManoObra(JSONArray _JSONArray){

        try {

            // When manoObra is non-zero, the server list is ignored and the local rows are kept as
            // they are.
            if (manoObra == 0) {
                this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                this.mySQLiteAdapter.openToWrite();

                // Deletion and inserts are separate statements. If one row fails, the loop stops,
                // earlier inserts stay, and the delete is not undone.
                int borrado = this.mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{String.valueOf(this.avi_Codigo)});

                try {
                    for (int i = 0; i < _JSONArray.length(); i++) {
                        JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        this.mySQLiteAdapter.openToWrite();

                        String fecha = _JSONObject.getString("par_Fecha");

                        // Only values where "$date" appears after the first character are parsed
                        // as a date object, such as {"$date":...}. A plain string is stored
                        // unchanged.
                        if(fecha.indexOf("$date")>0){
                            JSONObject object = new JSONObject(fecha);
                            String dateString = object.getString("$date");
                            // getDate cuts the timestamp to midnight local time. Only the day,
                            // formatted as dd-MM-yyyy, is stored.
                            Date f = getDate(Long.valueOf(dateString));
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            DateFormat d = new DateFormat();
                            fecha = d.format("dd-MM-yyyy", f).toString();
                        }

                        ContentValues values2 = new ContentValues();
                        values2.put("idremoto", _JSONObject.getString("par_codint"));
                        values2.put("usuario", _JSONObject.getString("par_Empleado"));
                        values2.put("fecha", fecha);

                        String hhDesde = _JSONObject.getString("par_HH_Desde");
                        // Each hour and minute part goes through agregarCeros with 2 before being
                        // joined as hours:minutes.
                        hhDesde = SQLiteAdapter.agregarCeros(hhDesde, 2);
                        String mmDesde = _JSONObject.getString("par_MM_Desde");
                        mmDesde = SQLiteAdapter.agregarCeros(mmDesde, 2);

                        String hhHasta = _JSONObject.getString("par_HH_Hasta");
                        hhHasta = SQLiteAdapter.agregarCeros(hhHasta, 2);
                        String mmHasta = _JSONObject.getString("par_MM_Hasta");
                        mmHasta = SQLiteAdapter.agregarCeros(mmHasta, 2);

                        String desde = hhDesde + ":" + mmDesde;
                        String hasta = hhHasta + ":" + mmHasta;
                        values2.put("desde", desde);
                        values2.put("hasta", hasta);
                        values2.put("cod_correctivo", this.avi_Codigo);
                        values2.put("operador", StaticVars.operador);
                        values2.put("idremoto", _JSONObject.getString("par_codint"));

                        long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, values2);

                    }
                }catch (Exception ex){
                    Log.e("ERROR::::::::", ex.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void GetDataAsyncTaskGastos(JSONArray _JSONArray){

        try {

            // When gastos is non-zero, the local expense rows are kept and the array is not read.
            if (gastos == 0) {
                this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                this.mySQLiteAdapter.openToWrite();

                int borrado = this.mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{String.valueOf(this.avi_Codigo)});

                try {
                    for (int i = 0; i < _JSONArray.length(); i++) {
                        JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        this.mySQLiteAdapter.openToWrite();

                        ContentValues values2 = new ContentValues();
                        String texto = _JSONObject.getString("par_texto");
                        String precio = _JSONObject.getString("par_precioUnidad");
                        String unidades = _JSONObject.getString("par_unidades");
                        values2.put("material", texto);
                        values2.put("precio", precio);
                        values2.put("unidades", unidades);
                        values2.put("cod_correctivo", this.avi_Codigo);
                        values2.put("operador", StaticVars.operador);
                        values2.put("idremoto", _JSONObject.getString("par_codint"));

                        long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, values2);

                    }
                }catch (Exception ex){
                    Log.e("ERROR::::::::", ex.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getArchivos(JSONArray _JSONArray) {
        try {
            this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            this.mySQLiteAdapter.openToWrite();

            // Files and signatures are both deleted by avi_Codigo. The inserts use cod_correctivo
            // from each JSON object instead.
            int borrado = this.mySQLiteAdapter.sqLiteDatabase.delete("archivo_correctivo", "cod_correctivo=?", new String[]{String.valueOf(this.avi_Codigo)});
            int borrado2 = this.mySQLiteAdapter.sqLiteDatabase.delete("firmas_correctivo", "cod_correctivo=?", new String[]{String.valueOf(this.avi_Codigo)});

            for (int i = 0; i < _JSONArray.length(); i++) {

                JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                ContentValues values = new ContentValues();

                String tipo = _JSONObject.getString("tipo");

                if (tipo.equals("firma")) {
                    this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    this.mySQLiteAdapter.openToWrite();
                    ContentValues values2 = new ContentValues();
                    values2.put("archivo", _JSONObject.getString("archivo"));
                    // The stored path is rutaDisco + "/DorlaTo/" + src. For example, src
                    // "a/b.jpg" gives rutaDisco + "/DorlaTo/a/b.jpg".
                    values2.put("src", (StaticVars.rutaDisco + "/DorlaTo/" + _JSONObject.getString("src")));
                    values2.put("cod_correctivo", _JSONObject.getString("cod_correctivo"));
                    values2.put("operador", StaticVars.operador);

                    long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("firmas_correctivo", null, values2);
                }else {
                    String nombre = _JSONObject.getString("archivo");

                    // indexOf returns -1 when "FIRMA" is absent and 0 when the name starts with
                    // it. Both are inserted, so only names with "FIRMA" after the first character
                    // are skipped.
                    if(nombre.indexOf("FIRMA")<=0){
                        this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        this.mySQLiteAdapter.openToWrite();
                        ContentValues values2 = new ContentValues();
                        values2.put("archivo", _JSONObject.getString("archivo"));
                        values2.put("src", (StaticVars.rutaDisco + "/DorlaTo/" + _JSONObject.getString("src")));
                        values2.put("cod_correctivo", _JSONObject.getString("cod_correctivo"));
                        values2.put("operador", StaticVars.operador);

                        long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("archivo_correctivo", null, values2);

                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //************PREVENTIVO**********************
    private void GetDataAsyncTaskManoObraDiario(JSONArray _JSONArray){

        try {

            // This uses the same manoObra flag as the correctivo loader. One value controls both.
            if (manoObra == 0) {
                this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                this.mySQLiteAdapter.openToWrite();

                int borrado = this.mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_preventivo", "cod_preventivo=?", new String[]{String.valueOf(this.dia_Codigo)});

                try {
                    for (int i = 0; i < _JSONArray.length(); i++) {
                        JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        this.mySQLiteAdapter.openToWrite();

                        String fecha = _JSONObject.getString("par_Fecha");

                        // This is the same date rule as the correctivo labour loader. "$date" must
                        // appear after index 0 to be parsed.
                        if(fecha.indexOf("$date")>0){
                            JSONObject object = new JSONObject(fecha);
                            String dateString = object.getString("$date");
                            Date f = getDate(Long.valueOf(dateString));
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            DateFormat d = new DateFormat();
                            fecha = d.format("dd-MM-yyyy", f).toString();
                        }

                        ContentValues values2 = new ContentValues();
                        values2.put("idremoto", _JSONObject.getString("par_codint"));
                        values2.put("usuario", _JSONObject.getString("par_Empleado"));
                        values2.put("fecha", fecha);

                        String hhDesde = _JSONObject.getString("par_HH_Desde");
                        hhDesde = SQLiteAdapter.agregarCeros(hhDesde, 2);
                        String mmDesde = _JSONObject.getString("par_MM_Desde");
                        mmDesde = SQLiteAdapter.agregarCeros(mmDesde, 2);

                        String hhHasta = _JSONObject.getString("par_HH_Hasta");
                        hhHasta = SQLiteAdapter.agregarCeros(hhHasta, 2);
                        String mmHasta = _JSONObject.getString("par_MM_Hasta");
                        mmHasta = SQLiteAdapter.agregarCeros(mmHasta, 2);

                        String desde = hhDesde + ":" + mmDesde;
                        String hasta = hhHasta + ":" + mmHasta;
                        values2.put("desde", desde);
                        values2.put("hasta", hasta);
                        values2.put("cod_preventivo", this.dia_Codigo);
                        values2.put("operador", StaticVars.operador);

                        long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_preventivo", null, values2);

                    }
                }catch (Exception ex){
                    Log.e("ERROR::::::::", ex.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the revisado of the first snapshot entry that matches both machine and diario.
     * Returns "" when there is none.
     */
    private String existsResultado(String equipo, String diario){

        for(int i=0;i<SQLiteAdapter._objDiamedi.size();i++){
            if(SQLiteAdapter._objDiamedi.get(i).equipo.equals(equipo)
                    && SQLiteAdapter._objDiamedi.get(i).dim_diario.equals(diario)){
                return SQLiteAdapter._objDiamedi.get(i).revisado;
            }
        }

        return "";
    }

    /**
     * Returns the comment of the first matching snapshot entry, or "" when none matches. The
     * caller treats "" as "no local comment".
     */
    private String existsComentario(String equipo, String diario){

        for(int i=0;i<SQLiteAdapter._objDiamedi.size();i++){
            if(SQLiteAdapter._objDiamedi.get(i).equipo.equals(equipo)
                    && SQLiteAdapter._objDiamedi.get(i).dim_diario.equals(diario)){
                return SQLiteAdapter._objDiamedi.get(i).dim_comentarios;
            }
        }

        return "";
    }

    private void GetDataAsyncTaskDiamediRefreshing(JSONArray _JSONArray){

        try {

            // The list is reset on every call. When diamedi is 0 it stays empty, so
            // existsResultado and existsComentario find nothing and server values are used.
            SQLiteAdapter._objDiamedi = new ArrayList<>();

            // This snapshot has to be taken before the delete below. Otherwise the local revisado
            // and comment values for this diario are gone before they can be merged.
            if (diamedi > 0) {

                this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                this.mySQLiteAdapter.openToWrite();
                String query="SELECT * from diamedi where dim_diario=?;";
                Cursor c=this.mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(this.dia_Codigo)});
                if(c.moveToFirst()){
                    do{
                        String equipo = c.getString(c.getColumnIndex("dim_codmaq"));
                        String nombre = c.getString(c.getColumnIndex("dim_nombre"));
                        String situacion = c.getString(c.getColumnIndex("dim_situacion"));
                        String revisado = c.getString(c.getColumnIndex("dim_revisado"));
                        String ubicacion = c.getString(c.getColumnIndex("dim_numero"));
                        String comentarios = c.getString(c.getColumnIndex("dim_comentarios"));
                        String gama = c.getString(c.getColumnIndex("ope_gama"));
                        SQLiteAdapter._objDiamedi.add(new Diamedi(equipo,nombre,situacion,revisado,ubicacion,this.dia_Codigo, comentarios, gama));

                    }while (c.moveToNext());
                }
            }

            this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            this.mySQLiteAdapter.openToWrite();

            // Both tables are cleared for this diario before the loop. An empty array therefore
            // leaves this preventivo with no machines.
            int borrado = this.mySQLiteAdapter.sqLiteDatabase.delete("diamedi", "dim_diario=?", new String[]{String.valueOf(this.dia_Codigo)});
            int borrado2 = this.mySQLiteAdapter.sqLiteDatabase.delete("equipos_preventivo", "cod_preventivo=?", new String[]{String.valueOf(this.dia_Codigo)});

            for (int i = 0; i < _JSONArray.length(); i++) {
                JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                ContentValues values = new ContentValues();
                String revisado;

                // A server value of "1" always wins. Otherwise, when a snapshot exists, the local
                // value is kept, which can be "" if the machine was not in the snapshot.
                if(_JSONObject.getString("dim_revisado").equals("1")){
                    revisado = _JSONObject.getString("dim_revisado");
                }else{
                    if(diamedi>0){
                        revisado = this.existsResultado(_JSONObject.getString("dim_codmaq"), this.dia_Codigo);
                    }else{
                        revisado = _JSONObject.getString("dim_revisado");
                    }
                }

                // A non-empty local comment takes priority over the server's. An empty one falls
                // back to dim_comentarios from the JSON.
                String comentarios = this.existsComentario(_JSONObject.getString("dim_codmaq"), this.dia_Codigo);
                if(comentarios.equals("")){
                    comentarios = _JSONObject.getString("dim_comentarios");
                }

                // This is the time of the sync itself, in the device's default time zone, not a
                // time sent by the server.
                String fecha_revisado= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

                values.put("dim_diario", _JSONObject.getString("dim_diario"));
                values.put("dim_codmaq", _JSONObject.getString("dim_codmaq"));
                values.put("dim_nombre", _JSONObject.getString("dim_nombre"));
                values.put("dim_situacion", _JSONObject.getString("dim_situacion"));
                values.put("dim_numero", _JSONObject.getString("dim_numero"));
                values.put("ope_gama", _JSONObject.getString("ope_gama"));
                values.put("dim_comentarios", comentarios);
                values.put("dim_fecha_revisado", fecha_revisado);
                values.put("dim_revisado", revisado);

                long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("diamedi", null, values);

                String revisadoN;

                // equipos_preventivo stores revisado as "true"/"false" text. Only "1" maps to
                // "true"; "", "0" and anything else become "false".
                if(revisado.equals("1")) revisadoN="true";
                else revisadoN="false";

                ContentValues values2 = new ContentValues();
                values2.put("equipo", _JSONObject.getString("dim_codmaq"));
                values2.put("nequipo", _JSONObject.getString("dim_nombre"));
                values2.put("situacion", _JSONObject.getString("dim_situacion"));
                values2.put("revisado", revisadoN);
                values2.put("cod_preventivo", _JSONObject.getString("dim_diario"));
                values2.put("operador", StaticVars.operador);
                values2.put("ope_gama", _JSONObject.getString("ope_gama"));

                long _id2 = this.mySQLiteAdapter.sqLiteDatabase.insert("equipos_preventivo", null, values2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void GetDataAsyncTaskGastosDiario(JSONArray _JSONArray){

        try {

            // When gastos is non-zero, the preventivo expenses are left alone.
            if (gastos == 0) {
                this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                this.mySQLiteAdapter.openToWrite();

                int borrado = this.mySQLiteAdapter.sqLiteDatabase.delete("gastos_preventivo", "cod_preventivo=?", new String[]{String.valueOf(this.dia_Codigo)});

                try {
                    for (int i = 0; i < _JSONArray.length(); i++) {
                        JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        this.mySQLiteAdapter.openToWrite();

                        ContentValues values2 = new ContentValues();
                        String texto = _JSONObject.getString("par_texto");
                        String precio = _JSONObject.getString("par_precioUnidad");
                        String unidades = _JSONObject.getString("par_unidades");
                        values2.put("material", texto);
                        values2.put("precio", precio);
                        values2.put("unidades", unidades);
                        values2.put("cod_preventivo", this.dia_Codigo);
                        values2.put("operador", StaticVars.operador);
                        values2.put("idremoto", _JSONObject.getString("par_codint"));

                        long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("gastos_preventivo", null, values2);

                    }
                }catch (Exception ex){
                    Log.e("ERROR::::::::", ex.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Precondition: mySQLiteAdapter must already be open for writing, because this method does not
     * open it. If it is null, the exception is caught and logged and nothing is written.
     */
    private void GetDataAsyncTaskOperaciones(JSONArray _JSONArray){
        // A non-zero operaciones leaves opedia and operaciones_preventivo untouched for this
        // diario.
        if (operaciones == 0) {
            try {
                String seleccion = "opd_diario=? ";
                int borrado = this.mySQLiteAdapter.sqLiteDatabase.delete("opedia", seleccion, new String[]{String.valueOf(this.dia_Codigo)});
                int borrado2 = this.mySQLiteAdapter.sqLiteDatabase.delete("operaciones_preventivo", "cod_preventivo=?", new String[]{String.valueOf(this.dia_Codigo)});

                for (int i = 0; i < _JSONArray.length(); i++) {
                    JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                    ContentValues values = new ContentValues();

                    values.put("opd_diario", _JSONObject.getString("opd_preventivo"));
                    values.put("opd_codmaquina", _JSONObject.getString("opd_codmaq"));
                    values.put("opd_operacion", _JSONObject.getString("opd_operacion"));
                    values.put("ope_gama", _JSONObject.getString("ope_gama"));
                    String resultado = _JSONObject.getString("opd_resultado");
                    // org.json's getString turns a JSON null into the text "null". That text is
                    // stored as an empty string instead.
                    if (resultado.equals("null")) {
                        resultado = "";
                    }
                    values.put("opd_resultado", resultado);
                    String resultadoN = _JSONObject.getString("opd_resultadoN");
                    if (resultadoN.equals("null")) {
                        resultadoN = "";
                    }
                    // The column is lowercase opd_resultadon, although the JSON key is
                    // opd_resultadoN.
                    values.put("opd_resultadon", resultadoN);

                    long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("opedia", null, values);


                    ContentValues values2 = new ContentValues();
                    String noperacion = _JSONObject.getString("ope_descripcion");
                    values2.put("operacion", _JSONObject.getString("opd_operacion"));
                    values2.put("noperacion", noperacion);
                    // The same cleaned resultado goes into both tables, so "null" never reaches
                    // either one.
                    values2.put("resultado", resultado);
                    values2.put("cod_preventivo", _JSONObject.getString("opd_preventivo"));
                    values2.put("tipo", _JSONObject.getString("opd_tipo"));
                    values2.put("orden", _JSONObject.getString("ope_orden"));
                    values2.put("ope_gama", _JSONObject.getString("ope_gama"));

                    long _id2 = this.mySQLiteAdapter.sqLiteDatabase.insert("operaciones_preventivo", null, values2);

                    Log.e("Cargando opedia: ", _JSONObject.getString("opd_operacion"));
                }
            }catch (Exception ex){
                Log.e("Error: ", ex.toString());
            }
        }
    }

    private void getArchivosDiario(JSONArray _JSONArray) {
        try {
            this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            this.mySQLiteAdapter.openToWrite();

            // As with correctivo, the deletes use dia_Codigo and the inserts use cod_preventivo
            // from each JSON object.
            int borrado = this.mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", "cod_preventivo=?", new String[]{String.valueOf(this.dia_Codigo)});
            int borrado2 = this.mySQLiteAdapter.sqLiteDatabase.delete("firmas_preventivo", "cod_preventivo=?", new String[]{String.valueOf(this.dia_Codigo)});

            for (int i = 0; i < _JSONArray.length(); i++) {

                JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                ContentValues values = new ContentValues();

                String tipo = _JSONObject.getString("tipo");

                if (tipo.equals("firma")) {
                    ContentValues values2 = new ContentValues();
                    values2.put("archivo", _JSONObject.getString("archivo"));
                    values2.put("src", (StaticVars.rutaDisco + "/DorlaTo/" + _JSONObject.getString("src")));
                    values2.put("cod_preventivo", _JSONObject.getString("cod_preventivo"));
                    values2.put("operador", StaticVars.operador);

                    long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("firmas_preventivo", null, values2);
                }else {
                    String nombre = _JSONObject.getString("archivo");
                    // Same rule as for correctivo: names without "FIRMA", or starting with it, are
                    // inserted.
                    if(nombre.indexOf("FIRMA")<=0){
                        ContentValues values2 = new ContentValues();
                        values2.put("archivo", _JSONObject.getString("archivo"));
                        values2.put("src", (StaticVars.rutaDisco + "/DorlaTo/" + _JSONObject.getString("src")));
                        values2.put("cod_preventivo", _JSONObject.getString("cod_preventivo"));
                        values2.put("operador", StaticVars.operador);

                        long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("archivo_preventivo", null, values2);
                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The date is formatted as yyyy-MM-dd and parsed back in the device time zone. This drops the
     * time of day, so 14:30 on a given day becomes 00:00 that day. If parsing fails, the current
     * date and time is returned.
     */
    private Date getDate(long milliSeconds) {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.setTimeZone(tz);
        String f = simpleDateFormat.format(new Date(milliSeconds));
        Date date = new Date();
        try {
            date = simpleDateFormat.parse(f);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Matches on the "doc" key. An item without "doc" throws, the exception is caught, and the
     * method returns false without checking later items.
     */
    public boolean existsNotificacionDesplegada(String aviso){

        try {

            for (HashMap<String, String> item : offlineListCorrectivo) {

                String noficicacion = item.get("doc");
                String id = item.get("documentID");

                if(noficicacion.equals(aviso)){
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("Error:::::::::::::::::: ", e.toString());
        }

        return false;
    }

    /**
     * Matches on "documentID", not "doc". It walks backwards so that removing an item does not
     * shift the next index to be checked. An item without "documentID" ends the loop early.
     */
    public void setNotificacionDesplegada(String aviso){

        try {

            for(int i= offlineListCorrectivo.size()-1 ;i>-1;i--){
                if(offlineListCorrectivo.get(i).get("documentID").equals(aviso)){
                    offlineListCorrectivo.remove(i);
                }
            }

        } catch (Exception e) {
            Log.e("Error:::::::::::::::::: ", e.toString());
        }
    }

    /**
     * Requires mMeteor to be set. Any exception, including a null client, is swallowed and nothing
     * is sent.
     */
    private void enviarHoraAvisoRecibido(){
        try {
            Calendar cal1 = Calendar.getInstance();
            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = sdf3.format(cal1.getTime());
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("aviso", avi_Codigo);
            values.put("hora_recibido", time);
            values.put("estado", _AVI_ESTADO);

            // The trace document is removed again as soon as the insert succeeds, so the
            // collection only holds it for a moment. Insert errors are ignored.
            mMeteor.insert("hora_trazabilidad", values, new ResultListener() {
                @Override
                public void onSuccess(String s) {
                    // The returned id arrives wrapped in quotes. Remove needs the bare id.
                    s= s.replaceAll("\"", "");
                    mMeteor.remove("hora_trazabilidad", s);
                }
                @Override
                public void onError(String s, String s1, String s2) {
                }
            });
        }catch (Exception e){
        }
    }

    /**
     * Nothing is deleted first. Rows that already exist and that replace matches on conflict are
     * overwritten, and all others are added.
     */
    private void getArchivosEquipos(JSONArray _JSONArray) {
        try {
            this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            this.mySQLiteAdapter.openToWrite();

            for (int i = 0; i < _JSONArray.length(); i++) {

                JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                ContentValues values = new ContentValues();

                this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                this.mySQLiteAdapter.openToWrite();
                ContentValues values2 = new ContentValues();
                values2.put("archivo", _JSONObject.getString("archivo"));
                values2.put("src", StaticVars.rutaDisco + "/DorlaTo/" + _JSONObject.getString("src"));
                values2.put("cod_equipo", _JSONObject.getString("dim_codmaq"));
                values2.put("cod_preventivo", _JSONObject.getString("cod_preventivo"));
                values2.put("operador", StaticVars.operador);

                // replace inserts the row, or overwrites an existing one when a unique constraint
                // conflicts.
                long _id = this.mySQLiteAdapter.sqLiteDatabase.replace("archivo_equipos", null, values2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
