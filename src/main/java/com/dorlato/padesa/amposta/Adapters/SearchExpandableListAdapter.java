/*
 * Feeds an expandable list of Maquinas. The group list supplies the headers, and each group's
 * children are looked up in the map by that group's get_id(). Group rows show getName() in the
 * header layout, and child rows show getDescription() in the item_search layout. Both reuse
 * convertView when one is given. Every group's id must have a list in the map, because getChild
 * and getChildrenCount call methods on the looked-up list without checking it.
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
import com.dorlato.padesa.amposta.models.Maquinas;

import java.util.HashMap;
import java.util.List;

public class SearchExpandableListAdapter extends BaseExpandableListAdapter {
    public static final String NOTIFICATION_MESSAGE_AVISOS_SIN_ASIGNAR_CARGA_GRID = "com.mastertool.backend.NOTIFICATION_MESSAGE_AVISOS_SIN_ASIGNAR_CARGA_GRID";

    private List<Maquinas> _listGroupTitle;
    /**
     * Keyed by group id, not by group position, so reordering the group list keeps each group's
     * children.
     */
    private HashMap<String, List<Maquinas>> _listDataMembers;
    private Context _context;

    public SearchExpandableListAdapter(Context context,
                                       List<Maquinas> listDataHeader, HashMap<String, List<Maquinas>> listDataChildren) {
        _context = context;
        _listGroupTitle = listDataHeader;
        _listDataMembers = listDataChildren;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two steps: first the group's id at groupPosition, then the child at childPosititon in
        // that id's list.
        return this._listDataMembers.get(
                this._listGroupTitle.get(groupPosition).get_id()).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the position within the group, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        try {
            Maquinas child = (Maquinas) getChild(groupPosition, childPosition);

            // A new view is inflated only when none is passed for reuse. Otherwise the recycled
            // view just gets new text.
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
            // Errors are logged and convertView is returned as it stands, filled or not.
            Log.e("ERROR: ", ex.toString());
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the list stored under the group's id.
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
        // Group ids are positions too, so they change when the group list changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        try {
            Maquinas headerTitle = (Maquinas) getGroup(groupPosition);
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
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so child clicks reach the list's child click listener.
        return true;
    }
}
