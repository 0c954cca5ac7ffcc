package com.dorlato.padesa.amposta.services;
import android.app.Service;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.util.Log;
import com.dorlato.padesa.amposta.models.AvisosCompare;
import com.dorlato.padesa.amposta.models.Diario;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import im.delight.android.ddp.MeteorCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that reads the stored session into StaticVars and checks local SQLite rows against JSON
 * records from the server. It also clears the modificado flag on rows once they have been sent.
 */
public class GetInfoService extends Service implements MeteorCallback {

    String diario ="";
    private SQLiteAdapter mySQLiteAdapter;

    /**
     * Returns the names of the diario fields whose values differ, in field order. An empty list
     * means the records match. Case is ignored. A null field on the offline side throws, while a
     * null on the other side counts as a difference.
     */
    public static List<String> differenceDiario(Diario avisoOffline, Diario aviso) {
        List<String> differenceList = new ArrayList<String>();
        if(!avisoOffline.dia_codigo.equalsIgnoreCase(aviso.dia_codigo))
            differenceList.add("dia_codigo");
        if(!avisoOffline.dia_nempresa.equalsIgnoreCase(aviso.dia_nempresa))
            differenceList.add("dia_nempresa");
        if(!avisoOffline.dia_nedificio.equalsIgnoreCase(aviso.dia_nedificio))
            differenceList.add("dia_nedificio");
        if(!avisoOffline.dia_estructura.equalsIgnoreCase(aviso.dia_estructura))
            differenceList.add("dia_estructura");
        if(!avisoOffline.dia_fecha.equalsIgnoreCase(aviso.dia_fecha))
            differenceList.add("dia_fecha");
        if(!avisoOffline.dia_fechar.equalsIgnoreCase(aviso.dia_fechar))
            differenceList.add("dia_fechar");
        if(!avisoOffline.dia_estado.equalsIgnoreCase(aviso.dia_estado))
            differenceList.add("dia_estado");
        if(!avisoOffline.dia_operario.equalsIgnoreCase(aviso.dia_operario))
            differenceList.add("dia_operario");
        if(!avisoOffline.dia_observaciones.equalsIgnoreCase(aviso.dia_observaciones))
            differenceList.add("dia_observaciones");
        if(!avisoOffline.dia_operacion.equalsIgnoreCase(aviso.dia_operacion))
            differenceList.add("dia_operacion");
        if(!avisoOffline.dia_direccion.equalsIgnoreCase(aviso.dia_direccion))
            differenceList.add("dia_direccion");
        if(!avisoOffline.dia_telefono.equalsIgnoreCase(aviso.dia_telefono))
            differenceList.add("dia_telefono");
        return differenceList;
    }

    /**
     * Returns true only when the first cursor row and the JSON record differ in at least one
     * field. Any exception from the cursor or the comparison ends in false, so a failure reads as
     * "no difference".
     */
    private boolean compararAvisos(Cursor aviso,JSONObject empJSON ){

        try {
        AvisosCompare avisoOfflineCompare = new AvisosCompare();

        String fechar = "";
        String fecha = "";

        // Only the first row is compared. If the cursor is empty, the column reads below throw and
        // the method returns false.
        aviso.moveToFirst();
        // Both local dates are cut down to yyyy-MM-dd, so times on the same day compare equal. A
        // null column makes convertirFecha throw, which also ends in false.
        fechar = convertirFecha(aviso.getString(aviso.getColumnIndexOrThrow("avi_fechar")));
        fecha = convertirFecha(aviso.getString(aviso.getColumnIndexOrThrow("avi_fecha")));
        avisoOfflineCompare.avi_codigo = aviso.getString(aviso.getColumnIndexOrThrow("avi_codigo"));
        avisoOfflineCompare.avi_nempresa =aviso.getString(aviso.getColumnIndexOrThrow("avi_nempresa"));
        avisoOfflineCompare.avi_nedificio = aviso.getString(aviso.getColumnIndexOrThrow("avi_nedificio"));
        avisoOfflineCompare.avi_maquina = aviso.getString(aviso.getColumnIndexOrThrow("avi_maquina"));
        avisoOfflineCompare.avi_nmaquina =  aviso.getString(aviso.getColumnIndexOrThrow("avi_nmaquina"));
        avisoOfflineCompare.avi_serie = aviso.getString(aviso.getColumnIndexOrThrow("avi_serie"));
        avisoOfflineCompare.avi_fecha = fecha;
        avisoOfflineCompare.avi_averia =  aviso.getString(aviso.getColumnIndexOrThrow("avi_averia"));
        avisoOfflineCompare.avi_urgencia =  aviso.getString(aviso.getColumnIndexOrThrow("avi_urgencia"));
        avisoOfflineCompare.avi_situacion =  aviso.getString(aviso.getColumnIndexOrThrow("avi_situacion"));
        // Left empty on both sides so this field never counts as a difference.
        avisoOfflineCompare.avi_nequipo = "";
        avisoOfflineCompare.avi_poblacion =  aviso.getString(aviso.getColumnIndexOrThrow("avi_poblacion"));
        avisoOfflineCompare.avi_domicilio = aviso.getString(aviso.getColumnIndexOrThrow("avi_domicilio"));
        avisoOfflineCompare.avi_fechar = fechar;
        avisoOfflineCompare.avi_reparado = aviso.getString(aviso.getColumnIndexOrThrow("avi_reparado"));
        avisoOfflineCompare.avi_observaciones = aviso.getString(aviso.getColumnIndexOrThrow("avi_reparado"));
        avisoOfflineCompare.avi_email = aviso.getString(aviso.getColumnIndexOrThrow("avi_email"));
        avisoOfflineCompare.avi_operario = aviso.getString(aviso.getColumnIndexOrThrow("avi_operario"));
        avisoOfflineCompare.avi_tipo = aviso.getString(aviso.getColumnIndexOrThrow("avi_tipo"));
        avisoOfflineCompare.avi_estado = aviso.getString(aviso.getColumnIndexOrThrow("avi_estado"));
        avisoOfflineCompare.avi_fechap = aviso.getString(aviso.getColumnIndexOrThrow("avi_fechap"));
        avisoOfflineCompare.avi_maqcodigoint = aviso.getString(aviso.getColumnIndexOrThrow("avi_maqcodigoint"));
        avisoOfflineCompare.avi_direccion = aviso.getString(aviso.getColumnIndexOrThrow("avi_direccion"));
        avisoOfflineCompare.avi_telefono = aviso.getString(aviso.getColumnIndexOrThrow("avi_telefono"));

        AvisosCompare avisoCompare = new AvisosCompare();

            try {
                String fechaR = "";
                String fechaRConvertida = "";
                // For a JSON null, getString can return the text "null", so it is mapped to ""
                // here. Either way convertirFecha then yields "", matching a local date that also
                // failed to parse.
                fechaR = empJSON.getString("avi_FechaR");
                if(fechaR.equals("") || fechaR.equals("null")) {
                    fechaR = "";
                }
                fechaRConvertida = convertirFecha(fechaR);

                // The server's REALIZADO is treated as FINALIZADO, so that state alone does not
                // count as a difference.
                String finalizado = empJSON.getString("AVI_ESTADO");
                if (finalizado.equals("REALIZADO"))
                    finalizado = "FINALIZADO";


                avisoCompare.avi_codigo = empJSON.getString("avi_Codigo");
                avisoCompare.avi_nempresa = empJSON.getString("avi_empresan");
                avisoCompare.avi_nedificio = empJSON.getString("avi_edificion");
                avisoCompare.avi_maquina = empJSON.getString("avi_Maquina");
                avisoCompare.avi_nmaquina = empJSON.getString("avi_maquinan");
                avisoCompare.avi_serie = empJSON.getString("avi_Serie");
                avisoCompare.avi_fecha = empJSON.getString("avi_Fecha");
                avisoCompare.avi_averia = empJSON.getString("avi_Averia");
                avisoCompare.avi_urgencia = empJSON.getString("avi_TipoUrgencia");
                avisoCompare.avi_situacion = empJSON.getString("avi_situacion");
                avisoCompare.avi_nequipo = "";
                avisoCompare.avi_poblacion = empJSON.getString("avi_Poblacion");
                avisoCompare.avi_domicilio = empJSON.getString("avi_Domicilio");
                avisoCompare.avi_fechar = fechaRConvertida;
                avisoCompare.avi_reparado = empJSON.getString("avi_Reparado");
                avisoCompare.avi_observaciones = empJSON.getString("avi_Reparado");
                avisoCompare.avi_email = empJSON.getString("avi_email");
                avisoCompare.avi_operario = empJSON.getString("avi_operario");
                avisoCompare.avi_tipo = empJSON.getString("avi_TipoTrabajo");
                avisoCompare.avi_estado = finalizado;
                avisoCompare.avi_fechap = empJSON.getString("avi_fechaplanificado");
                avisoCompare.avi_maqcodigoint = empJSON.getString("avi_maquinacodigoint");
                avisoCompare.avi_direccion = empJSON.getString("direccion");
                avisoCompare.avi_telefono = empJSON.getString("telefono");

            } catch (JSONException e) {
                // If a key is missing, the fields after it keep whatever a new AvisosCompare
                // holds. The comparison below still runs.
                Log.e("Error: ", e.getMessage());

            }


            // Any one field that differs is enough. The list of field names is not kept.
            if (GetInfoService.differenceAvisos(avisoOfflineCompare, avisoCompare).size() > 0) {
                return true;
            }

        }
        catch (Exception e) {
        }
        return false;
    }


    /**
     * Same contract as compararAvisos, but for the diario table: true only when the first row
     * differs from the JSON record, and false on any exception.
     */
    private boolean compararDiario(Cursor avisoOffline,JSONObject empJSON ){
        String fechar = "";
        String fecha = "";
        try {
            Diario avisoOfflineCompare = new Diario();

            // An empty cursor makes the reads below throw, so the result is false.
            avisoOffline.moveToFirst();
            fecha = convertirFecha(avisoOffline.getString(avisoOffline.getColumnIndexOrThrow("dia_fecha")));
            fechar = convertirFecha(avisoOffline.getString(avisoOffline.getColumnIndexOrThrow("dia_fechar")));
                avisoOfflineCompare.dia_codigo = avisoOffline.getString(avisoOffline.getColumnIndexOrThrow("dia_codigo"));
                avisoOfflineCompare.dia_nempresa = avisoOffline.getString(avisoOffline.getColumnIndexOrThrow("dia_nempresa"));
                avisoOfflineCompare.dia_nedificio = avisoOffline.getString(avisoOffline.getColumnIndexOrThrow("dia_nedificio"));
                avisoOfflineCompare.dia_estructura = avisoOffline.getString(avisoOffline.getColumnIndexOrThrow("dia_estructura"));
                avisoOfflineCompare.dia_fecha = fecha;
                avisoOfflineCompare.dia_fechar = fechar;
                avisoOfflineCompare.dia_estado = avisoOffline.getString(avisoOffline.getColumnIndexOrThrow("dia_estado"));
                avisoOfflineCompare.dia_operario = avisoOffline.getString(avisoOffline.getColumnIndexOrThrow("dia_operario"));
                avisoOfflineCompare.dia_observaciones = avisoOffline.getString(avisoOffline.getColumnIndexOrThrow("dia_observaciones"));
                avisoOfflineCompare.dia_operacion = avisoOffline.getString(avisoOffline.getColumnIndexOrThrow("dia_operacion"));
                avisoOfflineCompare.dia_direccion = avisoOffline.getString(avisoOffline.getColumnIndexOrThrow("dia_direccion"));
                avisoOfflineCompare.dia_telefono = avisoOffline.getString(avisoOffline.getColumnIndexOrThrow("dia_telefono"));
                avisoOfflineCompare.dia_maquinan = avisoOffline.getString(avisoOffline.getColumnIndexOrThrow("dia_maquinan"));



                Diario avisoCompare = new Diario();

                try {
                    String fechaWeb = "";
                    String fecharWeb = "";
                    String fechaConvertida = "";
                    String fecharConvertida = "";
                    fechaWeb = empJSON.getString("dia_Fecha");
                    fecharWeb = empJSON.getString("dia_FechaR");
                    // A JSON null read as the text "null" becomes "", and convertirFecha returns
                    // "" for it.
                    if(fecharWeb.equals("") || fecharWeb.equals("null")) {
                        fecharWeb = "";
                    }

                    fecharConvertida = convertirFecha(fecharWeb);
                    fechaConvertida = convertirFecha(fechaWeb);

                    String dia_estado = empJSON.getString("DIA_ESTADO");
                    String estado = dia_estado;
                    String finalizado = estado;
                    // Same state mapping as for avisos: REALIZADO on the server matches FINALIZADO
                    // locally.
                    if (estado.equals("REALIZADO"))
                        finalizado = "FINALIZADO";

                    avisoCompare.dia_codigo = empJSON.getString("dia_Codigo");
                    avisoCompare.dia_nempresa = empJSON.getString("dia_empresan");
                    avisoCompare.dia_nedificio = empJSON.getString("dia_edificion");
                    avisoCompare.dia_estructura = empJSON.getString("dia_estructura");
                    avisoCompare.dia_fecha = fechaConvertida;
                    avisoCompare.dia_fechar = fecharConvertida;
                    avisoCompare.dia_estado = finalizado;
                    avisoCompare.dia_operario = empJSON.getString("dia_Operario");
                    avisoCompare.dia_observaciones = empJSON.getString("dia_Observaciones");
                    avisoCompare.dia_operacion = empJSON.getString("dia_operacion");
                    avisoCompare.dia_direccion = empJSON.getString("direccion");
                    avisoCompare.dia_telefono = empJSON.getString("telefono");
                    avisoCompare.dia_maquinan = empJSON.getString("dia_maquinan");



                } catch (JSONException e) {
                    Log.e("Error: ", e.getMessage());

                }


                // A non-empty list of differing field names means the local row and the server
                // record disagree.
                if (GetInfoService.differenceDiario(avisoOfflineCompare, avisoCompare).size() > 0) {
                    return true;
                }


        } catch (Exception e) {
        }
        return false;



    }





    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" value into "yyyy-MM-dd", dropping the time. Text that does not
     * parse, including "", gives "". A null argument is not caught here and reaches the caller as
     * an exception.
     */
    private String convertirFecha(String date){
        String fechaConvertida = "";
        try {
            System.out.println(date);
            // Parsing uses Locale.US so the digits in the stored text are read the same way
            // whatever the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            java.text.DateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date convertedDate = new Date();

            convertedDate = sdf.parse(date);
            System.out.println(date);
            fechaConvertida = sdf2.format(convertedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return fechaConvertida;

    }

    /**
     * Returns the names of the aviso fields whose values differ, in field order. Case is ignored.
     * A null on the offline side throws, and a null on the server side counts as a difference.
     */
    public static List<String> differenceAvisos(AvisosCompare avisoOffline, AvisosCompare aviso) {
        List<String> differenceList = new ArrayList<String>();
        if(!avisoOffline.avi_codigo.equalsIgnoreCase(aviso.avi_codigo))
            differenceList.add("avi_codigo");
        if(!avisoOffline.avi_nempresa.equalsIgnoreCase(aviso.avi_nempresa))
            differenceList.add("avi_nempresa");
        if(!avisoOffline.avi_nedificio.equalsIgnoreCase(aviso.avi_nedificio))
            differenceList.add("avi_nedificio");
        if(!avisoOffline.avi_maquina.equalsIgnoreCase(aviso.avi_maquina))
            differenceList.add("avi_maquina");
        if(!avisoOffline.avi_nmaquina.equalsIgnoreCase(aviso.avi_nmaquina))
            differenceList.add("avi_nmaquina");
        if(!avisoOffline.avi_serie.equalsIgnoreCase(aviso.avi_serie))
            differenceList.add("avi_serie");
        if(!avisoOffline.avi_fecha.equalsIgnoreCase(aviso.avi_fecha))
            differenceList.add("avi_fecha");
        if(!avisoOffline.avi_averia.equalsIgnoreCase(aviso.avi_averia))
            differenceList.add("avi_averia");
        if(!avisoOffline.avi_urgencia.equalsIgnoreCase(aviso.avi_urgencia))
            differenceList.add("avi_urgencia");
        if(!avisoOffline.avi_situacion.equalsIgnoreCase(aviso.avi_situacion))
            differenceList.add("avi_situacion");
        if(!avisoOffline.avi_nequipo.equalsIgnoreCase(aviso.avi_nequipo))
            differenceList.add("avi_nequipo");
        if(!avisoOffline.avi_poblacion.equalsIgnoreCase(aviso.avi_poblacion))
            differenceList.add("avi_poblacion");
        if(!avisoOffline.avi_domicilio.equalsIgnoreCase(aviso.avi_domicilio))
            differenceList.add("avi_domicilio");
        if(!avisoOffline.avi_fechar.equalsIgnoreCase(aviso.avi_fechar))
            differenceList.add("avi_fechar");
        if(!avisoOffline.avi_reparado.equalsIgnoreCase(aviso.avi_reparado))
            differenceList.add("avi_reparado");
        if(!avisoOffline.avi_observaciones.equalsIgnoreCase(aviso.avi_observaciones))
            differenceList.add("avi_observaciones");
        if(!avisoOffline.avi_email.equalsIgnoreCase(aviso.avi_email))
            differenceList.add("avi_email");
        if(!avisoOffline.avi_operario.equalsIgnoreCase(aviso.avi_operario))
            differenceList.add("avi_operario");
        if(!avisoOffline.avi_tipo.equalsIgnoreCase(aviso.avi_tipo))
            differenceList.add("avi_tipo");
        if(!avisoOffline.avi_estado.equalsIgnoreCase(aviso.avi_estado))
            differenceList.add("avi_estado");
        if(!avisoOffline.avi_fechap.equalsIgnoreCase(aviso.avi_fechap))
            differenceList.add("avi_fechap");
        if(!avisoOffline.avi_maqcodigoint.equalsIgnoreCase(aviso.avi_maqcodigoint))
        differenceList.add("avi_maqcodigoint");
        if(!avisoOffline.avi_direccion.equalsIgnoreCase(aviso.avi_direccion))
        differenceList.add("avi_direccion");
        if(!avisoOffline.avi_telefono.equalsIgnoreCase(aviso.avi_telefono))
        differenceList.add("avi_telefono");
        return differenceList;
    }


    /**
     * Loads the saved session into StaticVars. Errors are only logged, so some values may already
     * be set when a later column read fails.
     */
    private void checkOperador(){
        try {

            mySQLiteAdapter = new SQLiteAdapter(this);
            mySQLiteAdapter.openToWrite();

            Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from session;",null);
            // Each row overwrites the same static fields, so the last row wins. With no rows,
            // logged is left as it was.
            if (c.moveToFirst()){
                do {
                    // Load the stored session into the static state
                   StaticVars.operador = c.getString(c.getColumnIndex("userid"));
                   StaticVars.empresa = c.getString(c.getColumnIndex("empresa"));
                   StaticVars.usermailid = c.getString(c.getColumnIndex("usermailid"));
                   StaticVars.pwd = c.getString(c.getColumnIndex("pwd"));
                   StaticVars.per_gps = c.getString(c.getColumnIndex("per_gps"));
                   StaticVars.per_Nombre = c.getString(c.getColumnIndex("username"));
                    // A missing GPS setting is stored as "0", both for null and for an empty
                    // string.
                    if(StaticVars.per_gps== null){
                        StaticVars.per_gps = "0";
                    }
                    if(StaticVars.per_gps.equals("")){
                        StaticVars.per_gps = "0";
                    }
                    StaticVars.logged = true;
                } while(c.moveToNext());
            }

        }catch (Exception e){
            Log.e("ERROR::::::CHECK OPERADOR::::",e.toString());
        }

    }

    /**
     * Clears modificado on the rows of tabla where column ID equals valor. Any adapter from an
     * earlier call is closed first, so only one stays open.
     */
    public void setModificadoPorID(String tabla, String ID,String valor){
        try{
            // If no adapter exists yet, this throws, the error is logged, and the method goes on
            // to open a new one.
            if(mySQLiteAdapter.sqLiteDatabase.isOpen()){
                mySQLiteAdapter.sqLiteDatabase.close();
            }
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        try{

            // The application context is used for the new adapter rather than the service itself.
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            ContentValues contentValues = new ContentValues();
            contentValues.put("modificado", "");
            // ID is inserted into the where clause as a column name. Only valor is bound as a
            // parameter.
            mySQLiteAdapter.sqLiteDatabase.update(tabla, contentValues,
                    ID + "=?", new String[]{String.valueOf(valor)});
            // The sending flag is reset only after the update returns. If the update throws, the
            // flag keeps its old value.
            SQLiteAdapter.enviando = false;
        }catch (Exception e){
            Log.e("Error:::::::::::::::::: ",e.toString());
        }
    }

}
