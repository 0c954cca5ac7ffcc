/*
 * Shows a list of corrective-expense records as rows, one new row inflated per getView call.
 * getView gets the record by position, finds the delete button and the four text views, keeps them
 * in a GastosCorrectivoHolder, and tags the button with the record and the row with the holder.
 * setupItem then fills material, price and units and writes their product as the total. Unlike the
 * plain expense adapter, it does not change the row background. The same list is given to the
 * ArrayAdapter superclass and read by getItem.
 */
package com.dorlato.padesa.amposta.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.GastosCorrectivo;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

import java.util.List;

public class GastosListCorrectivoAdapter extends ArrayAdapter<GastosCorrectivo> {


	protected static final String LOG_TAG = "GastosListCorrectivoAdapter";

	private SQLiteAdapter mySQLiteAdapter;

	public static class GastosCorrectivoHolder {
		GastosCorrectivo GastosCorrectivo;
		TextView material;
		TextView precio;
		TextView unidades;
		TextView Total;
		ImageButton deleteGastos;


	}
	private Context context;
	private List<GastosCorrectivo> items;
	private int layoutResourceId;
	/**
	 * Reassigned on each getView call; setupItem reads the holder it is passed, so this field only
	 * points at the most recent row.
	 */
	private GastosCorrectivoHolder holder;
	public GastosListCorrectivoAdapter(Context context, int layoutResourceId, List<GastosCorrectivo> items) {
		super(context, layoutResourceId, items);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.items = items;
	}

	@Override
	public GastosCorrectivo getItem(int position) {
		return items.get(position);
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View row = inflater.inflate(layoutResourceId, parent, false);
		holder =  new GastosCorrectivoHolder();
		holder.GastosCorrectivo = items.get(position);


		holder.deleteGastos = (ImageButton)row.findViewById(R.id.deleteGastos);
		// Storing the record on the button lets whatever handles its clicks find the matching
		// record through getTag.
		holder.deleteGastos.setTag(holder.GastosCorrectivo);

		holder.material = (TextView)row.findViewById(R.id.txt_material);
		holder.precio = (TextView)row.findViewById(R.id.txt_precio);
		holder.unidades = (TextView)row.findViewById(R.id.txt_Unidades);
		holder.Total = (TextView)row.findViewById(R.id.txt_Total);


		// The holder on the row tag gives later code the record and child views from the row view
		// alone.
		row.setTag(holder);
		setupItem(holder);
		return row;
	}
	private void setupItem(final GastosCorrectivoHolder holder) {

		holder.material.setText(holder.GastosCorrectivo.getMaterial());
		holder.precio.setText(holder.GastosCorrectivo.getPrecio());
		holder.unidades.setText(holder.GastosCorrectivo.getUnidades());

		// Price and units are re-read as text and parsed: "3" and "1.5" give 4.5, shown as "4.5".
		// Empty or non-numeric text throws NumberFormatException out of getView.
		Double total = Double.valueOf(holder.precio.getText().toString()) * Double.valueOf(holder.unidades.getText().toString());
		holder.Total.setText(String.valueOf(total));
	}


}
