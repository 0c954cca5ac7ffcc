/*
 * Shows maintenance notices as rows and lets a row ask its screen to open a change form. getView
 * inflates a new row, keeps the notice and its views in an AvisosHolder, and stores the row's
 * change button and a LocalBroadcastManager in fields. setupItem reads those fields, so it must
 * run right after getView sets them for the same row. setupItem wires the button to broadcast a
 * NOTIFICATION_RESULT intent with the notice's fields. It fills the text views, picks a status
 * label and colour from avi_estado, and marks the row as read or unread from avi_visto.
 */
package com.dorlato.padesa.amposta.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.Avisos;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import java.util.List;

public class ItemCursorAdapterCorrectivo extends ArrayAdapter<Avisos> {
	/**
	 * Action string of the local broadcast sent by the change button; a receiver must register for
	 * exactly this action with LocalBroadcastManager in the same process to get it.
	 */
	public static final String NOTIFICATION_RESULT = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED_GRID";
	private double __stock = 0;
	private boolean isTouched = false;
	private double _x, _y;
	private LocalBroadcastManager broadcaster;
	/**
	 * Holds only the button of the row being built; it is overwritten on every getView call, so
	 * setupItem must read it before the next row is made.
	 */
	private ImageButton btnChange;
	private SQLiteAdapter mySQLiteAdapter;
	private Cursor c;

	public static class AvisosHolder {
		Avisos avisos;
		RelativeLayout _rlitem;
		ProgressBar progressBarItem;
		TextView _txt_aviso;
		RelativeLayout _rel_middle;
		TextView _txt_fecha;
		TextView _txt_descripcion;
		TextView _txt_empresa;
		TextView _txt_edificio;
		TextView _txt_equipo;
		TextView _txt_estructura;
		TextView avi_urgencia;
		TextView _status_aviso;
		TextView _avi_estado;
		TextView _txt_detector;



	}
	private Context context;
	private final List<Avisos> items;
	private int layoutResourceId;
	/**
	 * Replaced on each getView call; setupItem and its click listener use the holder passed as a
	 * parameter instead.
	 */
	private AvisosHolder holder;

	public ItemCursorAdapterCorrectivo(Context context,int layoutResourceId, List<Avisos> items) {
		super(context, layoutResourceId, items);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.items = items;

	}

	@Override
	public Avisos getItem(int position) {
		return items.get(position);
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		// LocalBroadcastManager.getInstance returns one process-wide instance, so fetching it on
		// each call yields the same broadcaster every time.
		broadcaster = LocalBroadcastManager.getInstance(getContext().getApplicationContext());

		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View row = inflater.inflate(layoutResourceId, parent, false);
		holder =  new AvisosHolder();
		holder.avisos = items.get(position);

		holder.progressBarItem = (ProgressBar)row.findViewById(R.id.progressBarItem);
		holder._rlitem = (RelativeLayout)row.findViewById(R.id.rlitem);
		holder._txt_aviso = (TextView)row.findViewById(R.id.txt_aviso);
		holder._txt_fecha = (TextView)row.findViewById(R.id.txt_fecha);
		holder._txt_descripcion = (TextView)row.findViewById(R.id.txt_descripcion);
		holder._txt_empresa = (TextView)row.findViewById(R.id.txt_empresa);
		holder._txt_edificio = (TextView)row.findViewById(R.id.txt_edificio);
		holder._txt_equipo = (TextView)row.findViewById(R.id.txt_equipo);
		holder._txt_estructura = (TextView)row.findViewById(R.id.txt_estructura);
		holder.avi_urgencia = (TextView)row.findViewById(R.id.avi_urgencia);
		holder._status_aviso = (TextView)row.findViewById(R.id.status_aviso);
		holder._avi_estado = (TextView)row.findViewById(R.id.avi_estado);
		holder._txt_detector = (TextView)row.findViewById(R.id.txt_detector);
		// The button is kept in a field, not in the holder, which is why setupItem has to follow
		// directly in this call.
		btnChange = (ImageButton) row.findViewById(R.id.btnChange);


		row.setTag(holder);

		setupItem(holder);
		return row;
	}


	/**
	 * Reads every display field from the notice up front. avi_estado, avi_detector,
	 * avi_responsable and modificado are dereferenced below without null checks, so a null in any
	 * of them throws NullPointerException.
	 */
	private void setupItem(final AvisosHolder holder) {

		String avi_codigo = holder.avisos.getAvi_codigo();
		String avi_nempresa = holder.avisos.getAvi_nempresa();
		String avi_nedificio = holder.avisos.getAvi_nedificio();
		String avi_nins = holder.avisos.getAvi_nins();
		String avi_nmaquina = holder.avisos.getAvi_nmaquina();
		String avi_nequipo = holder.avisos.getAvi_nequipo();
		String avi_visto = holder.avisos.getAvi_visto();
		String avi_fecha = holder.avisos.getAvi_fecha();
		String avi_averia = holder.avisos.getAvi_averia();
		String avi_nestructura = holder.avisos.getAvi_nestructura();
		String avi_urgencia = holder.avisos.getAvi_urgencia();
		String avi_situacion = holder.avisos.getAvi_situacion();
		String avi_detector = holder.avisos.getAvi_detector();
		String avi_responsable = holder.avisos.getAvi_responsable();
		String detector_nombre = holder.avisos.getDetector_nombre();
		String avi_estado = holder.avisos.getAvi_estado();
		String modificado = holder.avisos.getModificado();
		String avi_despachador = holder.avisos.getAvi_despachador();

		// Asks the hosting screen to open the change form for this notice
		btnChange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// "tipo" set to "gotoCambio" tells the receiver which action to take. Both
					// "id" and "idlocal" carry the local _id, and "aviso" and "avi_codigo" both
					// carry the notice code.
					Intent intent = new Intent(NOTIFICATION_RESULT);
					intent.putExtra("tipo","gotoCambio");
					intent.putExtra("aviso",holder.avisos.getAvi_codigo());
					intent.putExtra("id",holder.avisos.get_id());
					intent.putExtra("idlocal",holder.avisos.get_id());
					intent.putExtra("avi_codigo",holder.avisos.getAvi_codigo());
					intent.putExtra("avi_averia",holder.avisos.getAvi_averia());
					intent.putExtra("avi_estado",holder.avisos.getAvi_estado());
					intent.putExtra("avi_detector",holder.avisos.getAvi_detector());
					intent.putExtra("avi_responsable",holder.avisos.getAvi_responsable());
					intent.putExtra("avi_observaciones",holder.avisos.getAvi_observaciones());
					intent.putExtra("avi_motivo_reapertura",holder.avisos.get_Avi_motivo_reapertura());
					intent.putExtra("avi_categoria",holder.avisos.getAvi_categoria());
					intent.putExtra("avi_despachador",holder.avisos.getAvi_despachador());
					intent.putExtra("operador",holder.avisos.getAvi_operario());
					broadcaster.sendBroadcast(intent);

				} catch (final Exception e) {
					Log.e("ERROR:", e.toString());
				}
			}
		});

		modificado.equals("1");
		// Default background; both avi_visto branches below set it again.
		holder._rlitem.setBackgroundColor(Color.parseColor("#ffffff"));

		holder._txt_aviso.setText("Aviso Nº: "+avi_codigo);
		holder._txt_fecha.setText(avi_fecha);
		holder._txt_descripcion.setText(avi_averia);
		holder._txt_empresa.setText(avi_nempresa);
		holder._txt_edificio.setText(avi_nedificio);
		holder._txt_equipo.setText(avi_nmaquina);
		holder._txt_estructura.setText(avi_nestructura);

		//ESTADO
		if(avi_estado.equals("FINALIZADO")){
			// Only a finished notice shows its state text here. INVISIBLE keeps the view's space,
			// so the row layout does not shift.
			holder._avi_estado.setText(avi_estado);
		}else{
			holder._avi_estado.setVisibility(View.INVISIBLE);
		}
		if(avi_detector.equals(StaticVars.operador)){
			avi_estado.equals("PENDIENTE DE REVISION");
		}
		// A notice pending review loses its change button, and GONE also frees its space. Because
		// every row is freshly inflated, the button starts visible again on the next row without
		// being reset.
		if(avi_estado.equals("PENDIENTE DE REVISION")){ btnChange.setVisibility(View.GONE);}
		if(avi_responsable.equals(StaticVars.operador)){ avi_estado.equals("CURSO");
		}
		if(avi_responsable.equals(StaticVars.operador)){ avi_estado.equals("REABIERTA");}
		avi_detector.equals(StaticVars.operador);

		holder._txt_detector.setText(detector_nombre);

		// Maps each known state to a Spanish label and a background colour on the avi_urgencia
		// view; for example "CURSO" shows "Curso". A state not listed here leaves that view with
		// its layout defaults.
		switch (avi_estado){
			case "ASIGNADO":
				holder.avi_urgencia.setText("Asignado");
				holder.avi_urgencia.setBackgroundColor(Color.parseColor("#fef200"));
				break;
			case "CURSO":
				holder.avi_urgencia.setText("Curso");
				holder.avi_urgencia.setBackgroundColor(Color.parseColor("#00a3e8"));
				break;
			case "REABIERTA":
				holder.avi_urgencia.setText("Reabierta");
				holder.avi_urgencia.setBackgroundColor(Color.parseColor("#990000"));
				break;
			case "FINALIZADO":
				holder.avi_urgencia.setText("Finalizada");
				holder.avi_urgencia.setBackgroundColor(Color.parseColor("#02df01"));
				break;
			case "ANULADO":
				holder.avi_urgencia.setText("Anulada");
				holder.avi_urgencia.setBackgroundColor(Color.parseColor("#ff6666"));
				break;
			case "PENDIENTE DE REVISION":
				holder.avi_urgencia.setText("Pendiente de Revision");
				holder.avi_urgencia.setBackgroundColor(Color.parseColor("#fe572d"));
				break;
		}


		// Unread notices are shown in bold on a white background
		if(avi_visto == null){avi_visto= "0";}
		if(avi_visto.equals("1")){
			// Passing the current typeface with a style changes only the weight and keeps the font
			// family.
			holder._txt_aviso.setTypeface(holder._txt_aviso.getTypeface(), Typeface.NORMAL);
			holder._txt_fecha.setTypeface(holder._txt_fecha.getTypeface(), Typeface.NORMAL);
			holder._txt_empresa.setTypeface(holder._txt_empresa.getTypeface(), Typeface.NORMAL);
			holder._txt_edificio.setTypeface(holder._txt_edificio.getTypeface(), Typeface.NORMAL);
			holder._txt_estructura.setTypeface(holder._txt_estructura.getTypeface(), Typeface.NORMAL);
			holder._txt_equipo.setTypeface(holder._txt_equipo.getTypeface(), Typeface.NORMAL);

			holder._rlitem.setBackgroundColor(Color.parseColor("#f5f5f5"));

			holder._status_aviso.setText("Leido");
			// setTextSize with a bare number uses scaled pixels, so read notices get a 16sp code
			// line. The unread branch sets no size and keeps the layout's size.
			holder._txt_aviso.setTextSize(16);

		}else{
			// Bolding the same six views that the read branch sets to normal keeps read and unread
			// rows styled alike apart from weight and background.
			holder._txt_aviso.setTypeface(holder._txt_aviso.getTypeface(), Typeface.BOLD);
			holder._txt_fecha.setTypeface(holder._txt_fecha.getTypeface(), Typeface.BOLD);
			holder._txt_empresa.setTypeface(holder._txt_empresa.getTypeface(), Typeface.BOLD);
			holder._txt_edificio.setTypeface(holder._txt_edificio.getTypeface(), Typeface.BOLD);
			holder._txt_estructura.setTypeface(holder._txt_estructura.getTypeface(), Typeface.BOLD);
			holder._txt_equipo.setTypeface(holder._txt_equipo.getTypeface(), Typeface.BOLD);

			holder._rlitem.setBackgroundColor(Color.parseColor("#ffffff"));
			holder._status_aviso.setText("No Leido");
		}
	}
}
