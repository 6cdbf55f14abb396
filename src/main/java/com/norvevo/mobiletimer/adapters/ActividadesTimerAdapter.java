/*
 * Binds a list of timer activities to a list view. Each row shows the activity's name, action
 * name, date, start and end hours, and total hours. The adapter reads the caller's list directly,
 * so the list's contents when the rows are drawn decide what appears.
 */
package com.norvevo.mobiletimer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvevo.mobiletimer.R;
import com.norvevo.mobiletimer.database.Structures;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ActividadesTimerAdapter extends BaseAdapter{

    private LayoutInflater layoutInflater;
    private List<Structures.ActividadTimer> actividades;

    public ActividadesTimerAdapter(LayoutInflater layoutInflater,ArrayList<Structures.ActividadTimer> actividades) {
        this.layoutInflater = layoutInflater;
        // This keeps the reference rather than a copy, so later edits to the caller's list appear
        // the next time the view asks for rows.
        this.actividades = actividades;
    }

    @Override
    public int getCount() {
        return actividades.size();
    }

    @Override
    public Object getItem(int position) {
        return actividades.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id identifies a row only until the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row already has the inflated layout, so only a new row is inflated. All five
        // fields below are overwritten, so no values from a previous item remain.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.actividades_timer_list_item, parent, false);
        }
        // The month appears as an abbreviated name in the device's default locale.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");

        ((TextView)convertView.findViewById(R.id.lblClienteActTimerLI)).setText(this.actividades.get(position).getNombre());
        ((TextView)convertView.findViewById(R.id.lblAccionActTimerLI)).setText(this.actividades.get(position).getNombreAccion());
        ((TextView)convertView.findViewById(R.id.lblFechaActTimerLI)).setText(df.format(this.actividades.get(position).getFecha()));
        ((TextView)convertView.findViewById(R.id.lblHorasActTimerLI)).setText(this.actividades.get(position).getHoraInicio()+" - "+this.actividades.get(position).getHoraFin());
        ((TextView)convertView.findViewById(R.id.lblTotalActTimerLI)).setText(String.valueOf(this.actividades.get(position).getTotalHoras())+" Hora(s)");

        return convertView;
    }
}
