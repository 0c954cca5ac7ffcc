/*
 * Shows a list of fault records as two-line rows with code and name. Each getView call inflates a
 * new row, puts the record and its two text views in an AveriaHolder, tags the row with it, and
 * lets setupItem copy the code and name into the views. setChangeListener stores an
 * OnClickChangeListener that takes a code and name, but neither getView nor setupItem calls it.
 * The list given to the constructor is also handed to the ArrayAdapter superclass, so getItem and
 * the superclass count read the same list.
 */
package com.dorlato.padesa.amposta.Adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.Averia;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

import java.util.List;

public class ItemCursorAdapterAverias extends ArrayAdapter<Averia> {

	OnClickChangeListener mOnClickChangeListener;
	private double __stock = 0;
	private boolean isTouched = false;
	private double _x, _y;

	private SQLiteAdapter mySQLiteAdapter;
	private Cursor c;

	public static class AveriaHolder {
		Averia averia;
		RelativeLayout _rlitem;
		TextView _txt_codigo;
		TextView _txt_nombre;

		
	}
	private Context context;
	/**
	 * Final reference to the caller's list; changes the caller makes to it show after the adapter
	 * is notified.
	 */
	private final List<Averia> items;
	private int layoutResourceId;
	private AveriaHolder holder;
	public ItemCursorAdapterAverias(Context context,int layoutResourceId, List<Averia> items) {
		super(context, layoutResourceId, items);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.items = items;

	}

	@Override
	public Averia getItem(int position) {
		return items.get(position);
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;

		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View row = inflater.inflate(layoutResourceId, parent, false);
		holder =  new AveriaHolder();
		// The record is taken by position from items, matching getItem, so position must lie
		// within the list size.
		holder.averia = items.get(position);

		holder._txt_codigo = (TextView)row.findViewById(R.id.txt_codigo);
		holder._txt_nombre = (TextView)row.findViewById(R.id.txt_nombre);


		// The holder on the row tag lets code holding only the row view reach its record and text
		// views.
		row.setTag(holder);
		
		setupItem(holder);
		return row;
	}
	

	private void setupItem(final AveriaHolder holder) {
		
		String codigo = holder.averia.getCodigo();
		String nombre = holder.averia.getNombre();


		holder._txt_codigo.setText(codigo);
		holder._txt_nombre.setText(nombre);


	}
	public void setChangeListener( OnClickChangeListener mOnClickChangeListener) {
		this.mOnClickChangeListener = mOnClickChangeListener;
	}
	/**
	 * Callback taking a fault's code and name; an implementation is stored through
	 * setChangeListener.
	 */
	public interface OnClickChangeListener{
		public void onClickChangeListener(String CODIGO, String NOMBRE);
	}
}
