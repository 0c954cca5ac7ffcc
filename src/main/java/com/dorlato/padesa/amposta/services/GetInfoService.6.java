package com.dorlato.padesa.amposta.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import im.delight.android.ddp.MeteorCallback;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that receives server changes through MeteorCallback and mirrors them into the local
 * SQLite tables for diarios, avisos and their conceptos.
 */
public class GetInfoService extends Service implements MeteorCallback {

    /**
     * Code of the aviso in the message being processed; overwritten by each avisos message.
     */
    private String avi_Codigo;
    private LocalBroadcastManager broadcaster;
    private String dia_Codigo;
    private String idNotificacion;
    private SQLiteAdapter mySQLiteAdapter;
    private String DOC = "";
    /**
     * Counts of related local rows for the record in the current message; overwritten on every
     * diario or aviso message.
     */
    private int gastos = 0;
    private int archivos = 0;
    private int manoObra = 0;
    private int operaciones = 0;
    private int diamedi = 0;

    /**
     * Processes a change sent by the server: stores, updates or deletes diario and avisos
     * records and their related rows, and stores conceptos as gastos or mano de obra.
     */
    private void onNewData(JSONObject response) {

        // Nothing is stored while no operator is logged in; new rows take StaticVars.operador as
        // their operario.
        if(!StaticVars.logged){
            return;
        }
        
		// While SQLiteAdapter.enviando is set, the whole message is dropped here. This method does
		// not queue or retry it.
		if(SQLiteAdapter.enviando){
			return;
		}

        // Marks that a server change is being applied; raised before any database work.
        SQLiteAdapter.recibiendo = true;
		// StaticVars.existsFiles starts false for every processed message.
		StaticVars.existsFiles = false;

        try {

            // A missing key throws JSONException. The catch at the end logs it and drops the rest
            // of the message, keeping anything already written.
            String action = response.getString("action");
            idNotificacion = response.getString("idNotificacion");
            String doctype = response.getString("tabla");
            
            SQLiteAdapter.procesando=true;
            JSONObject values = response.getJSONObject("fields_values_olds");

            if(doctype.equals("diario")) {
            	
            	dia_Codigo = values.getString("dia_Codigo");
            	
            	mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            	mySQLiteAdapter.openToWrite();
            	// getRowCountWhere takes a raw where clause, so the code is quoted and escaped
            	// first; for example P'12 becomes 'P''12'.
            	String diaCodigoSql = DatabaseUtils.sqlEscapeString(dia_Codigo);
            	// Counts of local rows tied to this diario, taken before the message changes
            	// anything and kept in the fields.
            	diamedi = mySQLiteAdapter.getRowCountWhere("diamedi", "dim_diario="+ diaCodigoSql);
            	manoObra = mySQLiteAdapter.getRowCountWhere("mano_de_obra_preventivo", "cod_preventivo="+ diaCodigoSql);
    	        gastos = mySQLiteAdapter.getRowCountWhere("gastos_preventivo", "cod_preventivo="+ diaCodigoSql);
    	        archivos= mySQLiteAdapter.getRowCountWhere("firmas_preventivo", "cod_preventivo="+ diaCodigoSql);
    	        operaciones= mySQLiteAdapter.getRowCountWhere("opedia", "opd_diario="+ diaCodigoSql);
            	
    	        String diaEstado = values.getString("DIA_ESTADO");
    			
                // The server's REALIZADO is stored as FINALIZADO. The dia_visto checks below
                // compare against the mapped value.
                if(diaEstado.equals("REALIZADO"))
                    diaEstado = "FINALIZADO";

    			String diaFechaR = values.getString("dia_FechaR");
    			
    			// JSONObject.getString turns a JSON null into the text "null", so both that and an
    			// empty value are stored as "".
    			if(diaFechaR.equals("") || diaFechaR.equals("null"))
    				diaFechaR = "";
        
                // VALIDADO is checked before the action, so a validated diario is removed locally
                // whether the message is an insert or an update. The notification fires only when
                // a local row existed.
                if(diaEstado.equals("VALIDADO")) {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
	                    mySQLiteAdapter.openToWrite();
	                    String where = "SELECT * from diario Where dia_codigo=?;";
	                    Cursor resultCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(where, new String[]{dia_Codigo});
	                                        
	                    if (resultCursor.getCount() > 0) {
		                    //Notificacion 
		                    String MensajeNotificacion = "Preventivo N°: " + dia_Codigo + " Validado";
							createNotification(MensajeNotificacion);
						}
	                    
	                    // Only the diario row is deleted. Rows in diamedi, opedia and the
	                    // _preventivo tables for the same code are not touched here.
	                    mySQLiteAdapter.sqLiteDatabase.delete("diario", "dia_codigo=?", new String[]{dia_Codigo});
	                    
	                // add the data to the intent
                    Intent intent = new Intent(
                            "com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                    // Receivers must match this exact action and extra key; their package prefixes
                    // differ from each other.
                    intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");

                    broadcaster.sendBroadcast(intent);                    
                    SQLiteAdapter.recibiendo = false;
                    return;
                } else {
                    
	                // Writes without looking for an existing row. SQLiteDatabase.insert returns -1
	                // instead of throwing when a constraint rejects the row, so the related rows,
	                // notification and broadcast below follow either way.
	                if(action.equals("insert")) {	                		
	                	
		            	mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
		            	mySQLiteAdapter.openToWrite();
		                
		                ContentValues contentValues = new ContentValues();
		                contentValues.put("dia_codigo", values.getString("dia_Codigo"));
		                contentValues.put("dia_nempresa", values.getString("dia_empresan"));
		                contentValues.put("dia_nedificio", values.getString("dia_edificion"));
						contentValues.put("dia_empresa", values.getString("dia_Empresa"));
						contentValues.put("dia_edificio", values.getString("dia_Edificio"));
						contentValues.put("dia_estructura", values.getString("dia_estructura"));
						contentValues.put("dia_fecha", values.getString("dia_Fecha"));
						contentValues.put("dia_fechar", diaFechaR);
		                contentValues.put("dia_estado", diaEstado);
		                // The operario is the operator logged in on this device, not a field from
		                // the server.
		                contentValues.put("dia_operario", StaticVars.operador);
		                contentValues.put("dia_observaciones", values.getString("dia_Observaciones"));
		                contentValues.put("dia_operacion", values.getString("dia_Operacion"));

						// Optional fields default to "" when the key is absent. A key present with
						// JSON null passes has() and is stored as the text "null".
						contentValues.put("dia_direccion", values.has("direccion") ? values.getString("direccion") : "");
						contentValues.put("dia_telefono", values.has("telefono") ? values.getString("telefono") : "");
						contentValues.put("dia_agrupacionDescripcion", values.has("dia_agrupacionDescripcion") ? values.getString("dia_agrupacionDescripcion") : "");
						contentValues.put("dia_nombrecliente", values.has("dia_nombrecliente") ? values.getString("dia_nombrecliente") : "");
						contentValues.put("dia_dnicliente", values.has("dia_dnicliente") ? values.getString("dia_dnicliente") : "");
						// Only line feeds are removed, so "ASC\n12" is stored as "ASC12", while a
						// carriage return stays.
						contentValues.put("dia_maquinan", values.has("dia_maquinan") ? values.getString("dia_maquinan").replaceAll("\n","") : "");
		                
        				// A FINALIZADO diario is inserted without dia_visto, leaving that column
        				// to its table default.
        				if(!diaEstado.equals("FINALIZADO"))
        					contentValues.put("dia_visto", "0");
        				
		                mySQLiteAdapter.sqLiteDatabase.insert("diario", null, contentValues);
		                
		                mySQLiteAdapter.close();
		                
		                // Each array is read with getJSONArray, so all six keys are required. A
		                // missing one throws after the diario row is already stored, and the
		                // arrays after it are skipped.
		                GetDataAsyncTaskDiamediRefreshing(response.getJSONArray("equipos"));
		                
		                GetDataAsyncTaskManoObraDiario(response.getJSONArray("manoObra"));		                
		                
		                GetDataAsyncTaskGastosDiario(response.getJSONArray("gastos"));	
						GetDataAsyncTaskOperaciones(response.getJSONArray("operaciones"));
		                
		                getArchivosDiario(response.getJSONArray("archivos"));

		                getArchivosEquipos(response.getJSONArray("archivosEquipos"));

		                String MensajeNotificacion = "Nuevo Preventivo N°: " + values.getString("dia_Codigo");
		                createNotification(MensajeNotificacion);

		                // NuevoPreventivo stays set after this method; nothing here clears it.
		                SQLiteAdapter.NuevoPreventivo = true;
		                // add the data to the intent
	                    Intent intent = new Intent(
	                            "com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
	                    intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
	
	                    broadcaster.sendBroadcast(intent);
	                } else {

		            	// Every action other than "insert" lands here. A code not yet stored is
		            	// inserted exactly like a new one, and a stored one is updated only when
		            	// compararDiario reports a difference.
		            	SQLiteAdapter.recibiendo=true;

				        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
				        mySQLiteAdapter.openToWrite();
		                
		                String where = "SELECT * from diario Where dia_codigo=?;";
		                Cursor resultCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(where, new String[]{values.getString("dia_Codigo")});
		                                    
		                if (resultCursor.getCount() == 0) {
		                    
			                ContentValues contentValues = new ContentValues();
			                contentValues.put("dia_codigo", values.getString("dia_Codigo"));
			                contentValues.put("dia_nempresa", values.getString("dia_empresan"));
			                contentValues.put("dia_nedificio", values.getString("dia_edificion"));
			                contentValues.put("dia_empresa", values.getString("dia_Empresa"));
			                contentValues.put("dia_edificio", values.getString("dia_Edificio"));
							contentValues.put("dia_estructura", values.getString("dia_estructura"));
			                contentValues.put("dia_fecha", values.getString("dia_Fecha"));
			                contentValues.put("dia_fechar", diaFechaR);
			                contentValues.put("dia_estado", diaEstado);
			                contentValues.put("dia_operario", StaticVars.operador);
			                contentValues.put("dia_observaciones", values.getString("dia_Observaciones"));
			                contentValues.put("dia_operacion", values.getString("dia_Operacion"));

							contentValues.put("dia_direccion", values.has("direccion") ? values.getString("direccion") : "");
							contentValues.put("dia_telefono", values.has("telefono") ? values.getString("telefono") : "");
							contentValues.put("dia_agrupacionDescripcion", values.has("dia_agrupacionDescripcion") ? values.getString("dia_agrupacionDescripcion") : "");
							contentValues.put("dia_nombrecliente", values.has("dia_nombrecliente") ? values.getString("dia_nombrecliente") : "");
							contentValues.put("dia_dnicliente", values.has("dia_dnicliente") ? values.getString("dia_dnicliente") : "");
							contentValues.put("dia_maquinan", values.has("dia_maquinan") ? values.getString("dia_maquinan").replaceAll("\n","") : "");
							
	        				if(!diaEstado.equals("FINALIZADO"))
	        					contentValues.put("dia_visto", "0");
	        				
			                mySQLiteAdapter.sqLiteDatabase.insert("diario", null, contentValues);
			                
			                mySQLiteAdapter.close();
			                
			                GetDataAsyncTaskDiamediRefreshing(response.getJSONArray("equipos"));
			                
			                GetDataAsyncTaskManoObraDiario(response.getJSONArray("manoObra"));

			                GetDataAsyncTaskGastosDiario(response.getJSONArray("gastos"));

							GetDataAsyncTaskOperaciones(response.getJSONArray("operaciones"));
			                
			                getArchivosDiario(response.getJSONArray("archivos"));

			                getArchivosEquipos(response.getJSONArray("archivosEquipos"));

			                String MensajeNotificacion = "Nuevo Preventivo N°: " + values.getString("dia_Codigo");
			                createNotification(MensajeNotificacion);

			                SQLiteAdapter.NuevoPreventivo = true;
			                // add the data to the intent
		                    Intent intent = new Intent(
		                            "com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
		                    intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
		
		                    broadcaster.sendBroadcast(intent);
	                    
	                    } else {
	                    	// the diario already exists: update it when it has changed
		                    if (compararDiario(resultCursor, values))
		                    {
		                    
			                    // The update leaves out dia_estado, dia_observaciones and
			                    // dia_visto. A changed diario therefore keeps its local state,
			                    // notes and seen flag; only the insert paths write them.
			                    ContentValues contentValues = new ContentValues();		                    
			                    contentValues.put("dia_codigo", values.getString("dia_Codigo"));
				                contentValues.put("dia_nempresa", values.getString("dia_empresan"));
				                contentValues.put("dia_nedificio", values.getString("dia_edificion"));
				                contentValues.put("dia_empresa", values.getString("dia_Empresa"));
								contentValues.put("dia_edificio", values.getString("dia_Edificio"));
								contentValues.put("dia_estructura", values.getString("dia_estructura"));
								contentValues.put("dia_fecha", values.getString("dia_Fecha"));
								contentValues.put("dia_fechar", diaFechaR);
								contentValues.put("dia_operario", StaticVars.operador);
								contentValues.put("dia_operacion", values.getString("dia_Operacion"));

								contentValues.put("dia_direccion", values.has("direccion") ? values.getString("direccion") : "");
								contentValues.put("dia_telefono", values.has("telefono") ? values.getString("telefono") : "");
								contentValues.put("dia_agrupacionDescripcion", values.has("dia_agrupacionDescripcion") ? values.getString("dia_agrupacionDescripcion") : "");
								contentValues.put("dia_nombrecliente", values.has("dia_nombrecliente") ? values.getString("dia_nombrecliente") : "");
								contentValues.put("dia_dnicliente", values.has("dia_dnicliente") ? values.getString("dia_dnicliente") : "");
								contentValues.put("dia_maquinan", values.has("dia_maquinan") ? values.getString("dia_maquinan").replaceAll("\n","") : "");
								
		                        mySQLiteAdapter.sqLiteDatabase.update("diario", contentValues, "dia_codigo=?", new String[]{values.getString("dia_Codigo")});
	
		                        // below is the method to close our sqlite database.
		                        mySQLiteAdapter.close();
		                    }

	                        // Sent whether or not compararDiario found a change.
	                        Intent intent = new Intent(
	                                "com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
		                    intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
		
		                    broadcaster.sendBroadcast(intent);
	                    }
	                
	                }
	                
	                
	                // Lowers the flag after either diario path, insert or update.
	                SQLiteAdapter.recibiendo = false;
	                
	            }
            
            } else if (doctype.equals("avisos")) {

            	avi_Codigo = values.getString("avi_Codigo");

            	Boolean existeEnFinalizados = false;

				// Every map in the list must hold "avi_codigo". A missing one makes equals throw
				// NullPointerException, which the JSONException catch below does not handle.
				for (HashMap<String, String> map : SQLiteAdapter.offlineListCorrectivoFinalizado) {
					if (map.get("avi_codigo").equals(avi_Codigo)) {
						existeEnFinalizados = true;
					}
				}

				// An aviso this device finished offline is not stored again from the server. Its
				// entries are removed from the list, so only the first message for that code is
				// skipped and later ones are applied.
				if (existeEnFinalizados) {
					Log.i("AVISO FINALIZADO NO SE GUARDA::::","avi_Codigo");
					try {
						// Walks backwards so remove(i) only shifts entries that were already
						// checked. With five entries, removing index 2 moves indexes 3 and 4, both
						// already visited.
						for (int i = SQLiteAdapter.offlineListCorrectivoFinalizado.size()-1; i > -1; i--) {
							if (SQLiteAdapter.offlineListCorrectivoFinalizado.get(i).get("avi_codigo").equals(avi_Codigo)) {
								SQLiteAdapter.offlineListCorrectivoFinalizado.remove(i);
							}
						}
					} catch (Exception e) {
						Log.e("Error:::::::::::::::::: ", e.toString());
					}
					return;
				}
            	
            	mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            	mySQLiteAdapter.openToWrite();
            	String aviCodigoSql = DatabaseUtils.sqlEscapeString(avi_Codigo);
            	gastos = mySQLiteAdapter.getRowCountWhere("gastos_correctivo", "cod_correctivo="+ aviCodigoSql);
    	        archivos = mySQLiteAdapter.getRowCountWhere("firmas_correctivo", "cod_correctivo="+ aviCodigoSql);
    	        manoObra = mySQLiteAdapter.getRowCountWhere("mano_de_obra_correctivo", "cod_correctivo="+ aviCodigoSql);

                String avisoEstado = values.getString("AVI_ESTADO");
                           
                // Same rule as for diario: the aviso is deleted locally whatever the action, and a
                // notification is raised only if it existed.
                if(avisoEstado.equals("VALIDADO")) {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
	                    mySQLiteAdapter.openToWrite();
	                    String where = "SELECT * from avisos Where avi_codigo=?;";
	                    Cursor resultCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(where, new String[]{avi_Codigo});
	                                        
	                    if (resultCursor.getCount() > 0) {
	                    	// DOC keeps the text of the last validation message received.
	                    	DOC = "Correctivo N°: " + avi_Codigo + " Validado";
		                    
		                    //Notificacion
		                    String MensajeNotificacion = "Correctivo N°: " + avi_Codigo + " Validado";
		                    createNotification(MensajeNotificacion);
	                    }
	                    
	                    mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});
	                    
	                    // add the data to the intent
		                Intent intent = new Intent("filter_string");
						intent.putExtra("key", "My Data");
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	                    
	                    SQLiteAdapter.recibiendo = false;
	                    return;
                }
                	
                	if(avisoEstado.equals("REALIZADO"))
                		avisoEstado = "FINALIZADO";
                	
	                String avisoFechaR = values.getString("avi_FechaR");
	                
        			if(avisoFechaR.equals("") || avisoFechaR.equals("null"))
        				avisoFechaR = "";
        			
                	 // Unlike diario, an insert for an aviso that already exists locally writes
                	 // nothing, yet the broadcast below is still sent.
                	 if(action.equals("insert")) {
                		 
                		mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
     	                mySQLiteAdapter.openToWrite();
     	                
     	                String where = "SELECT * from avisos Where avi_Codigo=?;";
     	                Cursor resultCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(where, new String[]{values.getString("avi_Codigo")});
     	                                    
     	                if (resultCursor.getCount() == 0) {      		 
     		 
     		                 // the aviso does not exist yet: insert it with its related rows
                    		if(!compararAvisos(resultCursor, values))
                    		{ 	    			
                        		ContentValues contentValues = new ContentValues();
     	                        contentValues.put("avi_codigo", values.getString("avi_Codigo"));
     	                        contentValues.put("avi_nempresa", values.getString("avi_empresan"));
     	                        contentValues.put("avi_nedificio", values.getString("avi_edificion"));
     	                        contentValues.put("avi_nins", "");
     	                        // avi_nins and avi_llmador are always stored empty.
     	                        contentValues.put("avi_nmaquina", values.getString("avi_maquinan"));
     	                        contentValues.put("avi_serie", values.getString("avi_Serie"));
     	                        contentValues.put("avi_fecha", values.getString("avi_Fecha"));
     	                        contentValues.put("avi_llmador", "");
     	                        contentValues.put("avi_averia", values.getString("avi_Averia"));
     	                        contentValues.put("avi_urgencia", values.getString("avi_TipoUrgencia"));
     	                        contentValues.put("avi_situacion", values.getString("avi_situacion"));
     	                        contentValues.put("avi_poblacion", values.getString("avi_Poblacion"));
     	                        contentValues.put("avi_domicilio", values.getString("avi_Domicilio"));
     	                        contentValues.put("avi_fechar", avisoFechaR);
     	                        contentValues.put("avi_reparado", values.getString("avi_Reparado"));
     	                        contentValues.put("avi_observaciones", values.getString("avi_Reparado"));
     	                        contentValues.put("avi_email", values.getString("avi_email"));
     	                        contentValues.put("avi_operario", StaticVars.operador);
     	                        contentValues.put("avi_tipo", values.getString("avi_TipoTrabajo"));
     	                        contentValues.put("avi_estado", avisoEstado);
     	                        contentValues.put("avi_fechap", values.getString("avi_fechaplanificado"));
     	                        contentValues.put("avi_maqcodigoint", values.getString("avi_maquinacodigoint"));
     	                        contentValues.put("avi_nestructura", values.getString("avi_estructura"));
     	                        
     	                        
    	                        contentValues.put("avi_tipo_correctivo", values.getString("avi_tipo_correctivo"));
    	                        contentValues.put("avi_tipo_ot", values.getString("avi_tipo_ot"));
    	                        contentValues.put("avi_auditoria", values.getString("avi_auditoria"));
    	                        contentValues.put("avi_categoria", values.getString("avi_categoria"));
    	                        contentValues.put("avi_subtipoot", values.getString("avi_subtipoot"));
    	                        contentValues.put("avi_descripcion", values.getString("avi_descripcion"));
    	                        contentValues.put("avi_detector", values.getString("avi_detector"));
    	                        contentValues.put("avi_departamento", values.getString("avi_departamento"));
    	                        contentValues.put("avi_responsable", values.getString("avi_responsable"));
    	                        contentValues.put("avi_coordinador", values.getString("avi_coordinador"));
    	                        contentValues.put("avi_prioridad", values.getString("avi_prioridad"));
    	                        contentValues.put("avi_fecha_planificacion", values.getString("avi_fecha_planificacion"));
    	                        contentValues.put("avi_nro_ot", values.getString("avi_nro_ot"));
     	                        
     	                        contentValues.put("avi_tiempo", values.getString("avi_tiempo"));
    	        				// Every insert and update of an aviso sets avi_visto to "0".
    	        				contentValues.put("avi_visto", "0");
    	        				contentValues.put("avi_comp_limpieza", values.getString("avi_comp_limpieza"));
    	                        
	    	                        // These four fields are optional: a missing key throws inside
	    	                        // the try and the column is left out. Every other getString
	    	                        // here is required, and a missing key aborts the message.
	    	                        try {
	    	                        	contentValues.put("avi_altura", values.getString("avi_altura"));
	    	                        }catch(Exception e){}
	    	                        try {
	    	                        	contentValues.put("avi_caliente", values.getString("avi_caliente"));
	    	                        }catch(Exception e){}
	    	                        try {
	    	                        	contentValues.put("avi_frio", values.getString("avi_frio"));
	    	                        }catch(Exception e){}
	    	                        try {
	    	                        	contentValues.put("avi_electrico", values.getString("avi_electrico"));
	    	                        }catch(Exception e){}
	    	                        
	    	                        contentValues.put("avi_motivo_reapertura", values.getString("avi_motivo_reapertura"));

                                    // Absent keys default to an empty despachador and an unread
                                    // flag of "0". A JSON null present in the message becomes the
                                    // text "null".
                                    String avi_despachador = values.has("avi_despachador") ? values.getString("avi_despachador") : "";
                                    String avi_leido = values.has("avi_leido") ? values.getString("avi_leido") : "0";

									contentValues.put("avi_despachador", avi_despachador);
									contentValues.put("avi_leido", avi_leido);
    	                        
    	                        // The manoObra, gastos and archivos arrays are required. A missing
    	                        // one throws after the aviso row is inserted, and the arrays after
    	                        // it are skipped.
    	                        mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, contentValues);
    	                                                        
    	                        GetDataAsyncTaskManoObra(response.getJSONArray("manoObra"));
    	                        
    	                        GetDataAsyncTaskGastos(response.getJSONArray("gastos"));
    	                        
    	                        
    	                        getArchivos(response.getJSONArray("archivos")); 	                                                             				
     		 
                            } 
     	                }

	                        Intent intent = new Intent(
	                                "com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
		                    intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
		
		                    broadcaster.sendBroadcast(intent);
		
		                    SQLiteAdapter.recibiendo = false;
		                    return; 
		            	} else {

                            // For any action other than "insert", an aviso not yet stored is
                            // inserted with its related rows and the method returns. A stored one
                            // falls through to the compare-and-update below.
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            String where = "SELECT * from avisos Where avi_Codigo=?;";
                            Cursor resultCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(where, new String[]{values.getString("avi_Codigo")});

                            if (resultCursor.getCount() == 0) {

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("avi_codigo", values.getString("avi_Codigo"));
                                contentValues.put("avi_nempresa", values.getString("avi_empresan"));
                                contentValues.put("avi_nedificio", values.getString("avi_edificion"));
                                contentValues.put("avi_nins", "");
                                contentValues.put("avi_nmaquina", values.getString("avi_maquinan"));
                                contentValues.put("avi_serie", values.getString("avi_Serie"));
                                contentValues.put("avi_fecha", values.getString("avi_Fecha"));
                                contentValues.put("avi_llmador", "");
                                contentValues.put("avi_averia", values.getString("avi_Averia"));
                                contentValues.put("avi_urgencia", values.getString("avi_TipoUrgencia"));
                                contentValues.put("avi_situacion", values.getString("avi_situacion"));
                                contentValues.put("avi_poblacion", values.getString("avi_Poblacion"));
                                contentValues.put("avi_domicilio", values.getString("avi_Domicilio"));
                                contentValues.put("avi_fechar", avisoFechaR);
                                contentValues.put("avi_reparado", values.getString("avi_Reparado"));
                                contentValues.put("avi_observaciones", values.getString("avi_Reparado"));
                                contentValues.put("avi_email", values.getString("avi_email"));
                                contentValues.put("avi_operario", StaticVars.operador);
                                contentValues.put("avi_tipo", values.getString("avi_TipoTrabajo"));
                                contentValues.put("avi_estado", avisoEstado);
                                contentValues.put("avi_fechap", values.getString("avi_fechaplanificado"));
                                contentValues.put("avi_maqcodigoint", values.getString("avi_maquinacodigoint"));
                                contentValues.put("avi_nestructura", values.getString("avi_estructura"));


                                contentValues.put("avi_tipo_correctivo", values.getString("avi_tipo_correctivo"));
                                contentValues.put("avi_tipo_ot", values.getString("avi_tipo_ot"));
                                contentValues.put("avi_auditoria", values.getString("avi_auditoria"));
                                contentValues.put("avi_categoria", values.getString("avi_categoria"));
                                contentValues.put("avi_subtipoot", values.getString("avi_subtipoot"));
                                contentValues.put("avi_descripcion", values.getString("avi_descripcion"));
                                contentValues.put("avi_detector", values.getString("avi_detector"));
                                contentValues.put("avi_departamento", values.getString("avi_departamento"));
                                contentValues.put("avi_responsable", values.getString("avi_responsable"));
                                contentValues.put("avi_coordinador", values.getString("avi_coordinador"));
                                contentValues.put("avi_prioridad", values.getString("avi_prioridad"));
                                contentValues.put("avi_fecha_planificacion", values.getString("avi_fecha_planificacion"));
                                contentValues.put("avi_nro_ot", values.getString("avi_nro_ot"));

                                contentValues.put("avi_tiempo", values.getString("avi_tiempo"));
                                contentValues.put("avi_visto", "0");
                                contentValues.put("avi_comp_limpieza", values.getString("avi_comp_limpieza"));

                                try {
                                    contentValues.put("avi_altura", values.getString("avi_altura"));
                                } catch (Exception e) {
                                }
                                try {
                                    contentValues.put("avi_caliente", values.getString("avi_caliente"));
                                } catch (Exception e) {
                                }
                                try {
                                    contentValues.put("avi_frio", values.getString("avi_frio"));
                                } catch (Exception e) {
                                }
                                try {
                                    contentValues.put("avi_electrico", values.getString("avi_electrico"));
                                } catch (Exception e) {
                                }

                                contentValues.put("avi_motivo_reapertura", values.getString("avi_motivo_reapertura"));

                                String avi_despachador = values.has("avi_despachador") ? values.getString("avi_despachador") : "";
                                String avi_leido = values.has("avi_leido") ? values.getString("avi_leido") : "0";

                                contentValues.put("avi_despachador", avi_despachador);
                                contentValues.put("avi_leido", avi_leido);

                                mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, contentValues);

                                GetDataAsyncTaskManoObra(response.getJSONArray("manoObra"));

                                GetDataAsyncTaskGastos(response.getJSONArray("gastos"));

                                getArchivos(response.getJSONArray("archivos"));

                                Intent intent = new Intent(
                                        "com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                                intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");

                                broadcaster.sendBroadcast(intent);

                                SQLiteAdapter.recibiendo = false;
                                return;
                            }

                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            // the aviso already exists: update it when it has changed
                            if (compararAvisos(resultCursor, values))
                            {

                                // Unlike the diario update, this one rewrites avi_estado and sets
                                // avi_visto back to "0", so every changed aviso shows as unseen
                                // again.
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("avi_codigo", values.getString("avi_Codigo"));
                                contentValues.put("avi_nempresa", values.getString("avi_empresan"));
                                contentValues.put("avi_nedificio", values.getString("avi_edificion"));
                                contentValues.put("avi_nins", "");
                                contentValues.put("avi_nmaquina", values.getString("avi_maquinan"));
                                contentValues.put("avi_serie", values.getString("avi_Serie"));
                                contentValues.put("avi_fecha", values.getString("avi_Fecha"));
                                contentValues.put("avi_llmador", "");
                                contentValues.put("avi_averia", values.getString("avi_Averia"));
                                contentValues.put("avi_urgencia", values.getString("avi_TipoUrgencia"));
                                contentValues.put("avi_situacion", values.getString("avi_situacion"));
                                contentValues.put("avi_poblacion", values.getString("avi_Poblacion"));
                                contentValues.put("avi_domicilio", values.getString("avi_Domicilio"));
                                contentValues.put("avi_fechar", avisoFechaR);
                                contentValues.put("avi_reparado", values.getString("avi_Reparado"));
                                contentValues.put("avi_observaciones", values.getString("avi_Reparado"));
                                contentValues.put("avi_email", values.getString("avi_email"));
                                contentValues.put("avi_operario", StaticVars.operador);
                                contentValues.put("avi_tipo", values.getString("avi_TipoTrabajo"));
                                contentValues.put("avi_estado", avisoEstado);
                                contentValues.put("avi_fechap", values.getString("avi_fechaplanificado"));
                                contentValues.put("avi_maqcodigoint", values.getString("avi_maquinacodigoint"));
                                contentValues.put("avi_nestructura", values.getString("avi_estructura"));


                                contentValues.put("avi_tipo_correctivo", values.getString("avi_tipo_correctivo"));
                                contentValues.put("avi_tipo_ot", values.getString("avi_tipo_ot"));
                                contentValues.put("avi_auditoria", values.getString("avi_auditoria"));
                                contentValues.put("avi_categoria", values.getString("avi_categoria"));
                                contentValues.put("avi_subtipoot", values.getString("avi_subtipoot"));
                                contentValues.put("avi_descripcion", values.getString("avi_descripcion"));
                                contentValues.put("avi_detector", values.getString("avi_detector"));
                                contentValues.put("avi_departamento", values.getString("avi_departamento"));
                                contentValues.put("avi_responsable", values.getString("avi_responsable"));
                                contentValues.put("avi_coordinador", values.getString("avi_coordinador"));
                                contentValues.put("avi_prioridad", values.getString("avi_prioridad"));
                                contentValues.put("avi_fecha_planificacion", values.getString("avi_fecha_planificacion"));
                                contentValues.put("avi_nro_ot", values.getString("avi_nro_ot"));

                                contentValues.put("avi_tiempo", values.getString("avi_tiempo"));
                                contentValues.put("avi_visto", "0");
                                contentValues.put("avi_comp_limpieza", values.getString("avi_comp_limpieza"));

                                try {
                                    contentValues.put("avi_altura", values.getString("avi_altura"));
                                } catch (Exception e) {
                                }
                                try {
                                    contentValues.put("avi_caliente", values.getString("avi_caliente"));
                                } catch (Exception e) {
                                }
                                try {
                                    contentValues.put("avi_frio", values.getString("avi_frio"));
                                } catch (Exception e) {
                                }
                                try {
                                    contentValues.put("avi_electrico", values.getString("avi_electrico"));
                                } catch (Exception e) {
                                }

                                contentValues.put("avi_motivo_reapertura", values.getString("avi_motivo_reapertura"));

                                String avi_despachador = values.has("avi_despachador") ? values.getString("avi_despachador") : "";
                                String avi_leido = values.has("avi_leido") ? values.getString("avi_leido") : "0";

                                contentValues.put("avi_leido", avi_leido);
                                contentValues.put("avi_despachador", avi_despachador);

                                mySQLiteAdapter.sqLiteDatabase.update("avisos", contentValues, "avi_codigo=?", new String[]{values.getString("avi_Codigo")});
                            }

                            Intent intent = new Intent(
                                    "com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                            intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");

                            broadcaster.sendBroadcast(intent);

                            SQLiteAdapter.recibiendo = false;
                            return;
                        } 
                    
                } else if (doctype.equals("conceptos")) {
                    SQLiteAdapter.recibiendo = true;
                    // The concepto's own data comes from "fields_values". The owning aviso and
                    // operario come from "fields_values_olds" under lowercase "avi_codigo", unlike
                    // the avisos branch, which reads "avi_Codigo".
                    JSONObject dataValues = response.getJSONObject("fields_values");
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    ContentValues contentValues = new ContentValues();
                    
                    // "GA" rows go to gastos_correctivo and "MO" rows to mano_de_obra_correctivo;
                    // any other type writes nothing. Rows are always inserted, so a repeated
                    // message adds a second row.
                    String par_tipo      = dataValues.getString("par_tipo");
                    String cod_correctivo = values.getString("avi_codigo");
                    String operador = values.getString("avi_operario");
                    
                    //GASTOS
                    if(par_tipo.equals("GA")){
                    	
                        contentValues = new ContentValues();
                                                
                        // Material, price and units are stored as the strings received, without
                        // conversion.
                        String material = dataValues.getString("par_texto");
                        String precio   = dataValues.getString("par_precioUnidad");
                        String unidades = dataValues.getString("par_unidades");
                                                
                        contentValues.put("material", material);
                        contentValues.put("precio", precio);
                        contentValues.put("unidades", unidades);
                    							                      		 
                    	contentValues.put("cod_correctivo", cod_correctivo);
    	                contentValues.put("operador", operador);
    	                                    
                        mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, contentValues);                                     
                    }

                    //MANO DE OBRA
                    if(par_tipo.equals("MO")){
                        contentValues = new ContentValues();
                        String usuario = dataValues.getString("par_Empleado");
                        String fecha   = dataValues.getString("par_Fecha");

                        //Convertir horas y minutos a dos digitos
                        String hh_desde =  SQLiteAdapter.agregarCeros(dataValues.getString("par_HH_Desde"), 2);
                        String mm_desde =  SQLiteAdapter.agregarCeros(dataValues.getString("par_MM_Desde"), 2);
                        String hh_hasta =  SQLiteAdapter.agregarCeros(dataValues.getString("par_HH_Hasta"), 2);
                        String mm_hasta =  SQLiteAdapter.agregarCeros(dataValues.getString("par_MM_Hasta"), 2);

                        // Joins the padded hour and minute parts; "08" and "05" give "08:05".
                        String desde = hh_desde + ":" + mm_desde;
                        String hasta = hh_hasta + ":" + mm_hasta;


                        contentValues.put("usuario", usuario);
                        contentValues.put("fecha", fecha);
                        contentValues.put("desde", desde);
                        contentValues.put("hasta", hasta);

	                   	contentValues.put("cod_correctivo", cod_correctivo);
    	                contentValues.put("operador", operador);
    	                
    	                // Only mano de obra keeps the server's par_codint as idremoto; gastos rows
    	                // store no remote id.
    	                contentValues.put("idremoto", dataValues.getString("par_codint"));
                        
                        mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, contentValues);
                    }
                }
        } catch (JSONException e) {
            SQLiteAdapter.recibiendo = false;
            Log.e("Error: ", e.getMessage());
            return;
        }
        
        // Reached after the conceptos branch, and also when "tabla" matches none of the three
        // types, in which case nothing is written.
        SQLiteAdapter.recibiendo = false;
    }

}
