/*
 * Shows a list of expense records as rows, one new row inflated per getView call. getView gets the
 * record by position, finds the row's child views and keeps them in a GastosHolder. It tags the
 * row with that holder and the delete button with the record. It then calls setupItem, which
 * writes material, price and units, derives the total from the displayed price and units, and
 * picks the row background from the record's remote id. The list is handed to the ArrayAdapter
 * superclass and also kept in items, so getItem and the superclass read the same list.
 */
package com.dorlato.padesa.amposta.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.Gastos;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

import java.util.List;

public class GastosListAdapter extends ArrayAdapter<Gastos> {


	protected static final String LOG_TAG = "GastosListAdapter";

	private SQLiteAdapter mySQLiteAdapter;

	public static class GastosHolder {
		Gastos Gastos;
		public RelativeLayout rel_main;
		TextView material;
		TextView precio;
		TextView unidades;
		TextView Total;
		ImageButton deleteGastos;


	}
	private Context context;
	private List<Gastos> items;
	private int layoutResourceId;
	/**
	 * Overwritten on every getView call and set to the newest row only; setupItem works from its
	 * own parameter, not from this field.
	 */
	private GastosHolder holder;
	public GastosListAdapter(Context context,int layoutResourceId, List<Gastos> items) {
		super(context, layoutResourceId, items);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.items = items;
	}

	@Override
	public Gastos getItem(int position) {
		return items.get(position);
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View row = inflater.inflate(layoutResourceId, parent, false);
		holder =  new GastosHolder();
		holder.Gastos = items.get(position);


		holder.rel_main = (RelativeLayout) row.findViewById(R.id.rel_main);
		holder.deleteGastos = (ImageButton)row.findViewById(R.id.deleteGastos);
		// The record travels on the button's tag, so a click handler can get it back with getTag
		// without knowing the row position.
		holder.deleteGastos.setTag(holder.Gastos);

		holder.material = (TextView)row.findViewById(R.id.txt_material);
		holder.precio = (TextView)row.findViewById(R.id.txt_precio);
		holder.unidades = (TextView)row.findViewById(R.id.txt_Unidades);
		holder.Total = (TextView)row.findViewById(R.id.txt_Total);


		// The row's tag keeps the holder, so code with only the row view can reach its record and
		// child views.
		row.setTag(holder);
		setupItem(holder);
		return row;
	}
	private void setupItem(final GastosHolder holder) {

		holder.material.setText(holder.Gastos.getMaterial());
		holder.precio.setText(holder.Gastos.getPrecio());
		holder.unidades.setText(holder.Gastos.getUnidades());

		// The total is parsed back from the text just set, not from the record: price "2.5" and
		// units "4" give 10.0, shown as "10.0". Text that is not a decimal number makes
		// Double.valueOf throw NumberFormatException, which nothing here catches.
		Double total = Double.valueOf(holder.precio.getText().toString()) * Double.valueOf(holder.unidades.getText().toString());
		holder.Total.setText(String.valueOf(total));

		// Rows already synced with the server (remote id set) get a grey background
		if(!holder.Gastos.getIdremoto().equals("")){
			holder.rel_main.setBackgroundColor(Color.parseColor("#f5f5f5"));

		}else{
			holder.rel_main.setBackgroundColor(Color.parseColor("#ffffff"));
		}
	}


}
