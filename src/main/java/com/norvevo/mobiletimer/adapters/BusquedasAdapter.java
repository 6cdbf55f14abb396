/*
 * Adapts a list of Duo pairs to a search-result list view, with each row showing the first element
 * as a code and the second as a name. The backing list can be replaced through updateItems, after
 * which rows are read from the new list.
 */
package com.norvevo.mobiletimer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvevo.mobiletimer.R;
import com.norvevo.mobiletimer.helpers.Duo;

import java.util.ArrayList;

public class BusquedasAdapter extends BaseAdapter {

    private ArrayList<Duo> listado;
    private LayoutInflater layoutInflater;

    public BusquedasAdapter(ArrayList<Duo> listado,LayoutInflater layoutInflater){
        super();

        this.listado = listado;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return this.listado.size();
    }

    @Override
    public Duo getItem(int position) {
        return this.listado.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions and shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.busqueda_list_item, parent, false);
        }

        ((TextView)convertView.findViewById(R.id.txtCodigoBusqueda)).setText(this.listado.get(position).getFirst().toString());
        ((TextView)convertView.findViewById(R.id.txtNombreBusqueda)).setText(this.listado.get(position).getSecond().toString());

        return convertView;
    }

    public void updateItems(ArrayList<Duo> list) {
        // This swaps the reference, and getCount and getView read the new list from the next time
        // they are called.
        this.listado = list;
    }
}
