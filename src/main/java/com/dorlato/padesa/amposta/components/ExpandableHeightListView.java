package com.dorlato.padesa.amposta.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The operations list of the operations dialog; a plain ListView (nothing asks it to grow to the
 * height of all its rows).
 */
public class ExpandableHeightListView extends ListView {

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
