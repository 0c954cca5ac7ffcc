/*
 * Feeds an expandable list of MaquinasHeader items, using the same layout as the machine search
 * list. Groups come from the header list, and children come from the map entry under each group's
 * get_id(). Headers render getName() in the header layout, and children render getDescription() in
 * the item_search layout. A recycled view is refilled, and a new view is inflated only when none
 * is passed. The map needs a list for every group id, because child lookups and counts use the
 * looked-up list unchecked.
 */
package com.dorlato.padesa.amposta.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.MaquinasHeader;

import java.util.HashMap;
import java.util.List;

public class SearchInitExpandableListAdapter extends BaseExpandableListAdapter {
    public static final String NOTIFICATION_MESSAGE_AVISOS_SIN_ASIGNAR_CARGA_GRID = "com.mastertool.backend.NOTIFICATION_MESSAGE_AVISOS_SIN_ASIGNAR_CARGA_GRID";

    private List<MaquinasHeader> _listGroupTitle;
    /**
     * Maps a group's id to its children, so lookups go through the group object's id and not
     * through its index.
     */
    private HashMap<String, List<MaquinasHeader>> _listDataMembers;
    private Context _context;

    public SearchInitExpandableListAdapter(Context context,
                                           List<MaquinasHeader> listDataHeader, HashMap<String, List<MaquinasHeader>> listDataChildren) {
        _context = context;
        _listGroupTitle = listDataHeader;
        _listDataMembers = listDataChildren;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group at groupPosition to its id, then indexes that id's child list with
        // childPosititon.
        return this._listDataMembers.get(
                this._listGroupTitle.get(groupPosition).get_id()).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions, so they are not stable across changes to the data.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            MaquinasHeader child = (MaquinasHeader) getChild(groupPosition, childPosition);

            // Inflation happens only without a view to reuse. A reused view keeps its layout and
            // only gets new text.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(_context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.item_search,
                        null);
            }

            String _nombre = child.getDescription();

            TextView txtNombre = (TextView) convertView
                    .findViewById(R.id.txtNombre);
            txtNombre.setText(_nombre);
        } catch (Exception ex) {
            // Any failure is logged and the possibly unfilled convertView is returned.
            Log.e("ERROR: ", ex.toString());
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the entries stored under the group's id.
        return this._listDataMembers.get(
                this._listGroupTitle.get(groupPosition).get_id()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listGroupTitle.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listGroupTitle.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group's position doubles as its id.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        try {
            MaquinasHeader headerTitle = (MaquinasHeader) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(_context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.header, null);
            }
            String _nombre = headerTitle.getName();
            TextView headerTxt = (TextView) convertView.
                    findViewById(R.id.headerTxt);
            headerTxt.setText(_nombre);
        } catch (Exception ex) {
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because every id here is a position, not a key that follows the item.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // All children accept selection, so taps on them are delivered as child clicks.
        return true;
    }
}
