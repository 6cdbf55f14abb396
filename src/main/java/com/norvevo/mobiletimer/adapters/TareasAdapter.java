/*
 * Binds a list of Structures.Tarea records to list rows, inflating tareas_list_item and filling
 * six labels per row: name, status with hours, due date, assignee, priority and notes. The
 * constructor's list is stored by reference, so getCount, getItem and getView all read whatever it
 * currently holds.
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

public class TareasAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Backing list; every position passed in by the list view indexes it directly.
     */
    private List<Structures.Tarea> tareas;

    public TareasAdapter(LayoutInflater layoutInflater,ArrayList<Structures.Tarea> tareas) {
        this.layoutInflater = layoutInflater;
        this.tareas = tareas;
    }

    @Override
    public int getCount() {
        return this.tareas.size();
    }

    @Override
    public Object getItem(int position) {
        return this.tareas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each task's transacid rather than from its position.
        return this.tareas.get(position).getTransacid();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row from the list view is reused as is; only when none is supplied is a new
        // one inflated. Passing false leaves attaching it to the parent.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.tareas_list_item, parent, false);
        }

        // The pattern gives day, abbreviated month name and four-digit year in the default locale.
        // A null due date leaves that label empty, since formatting null would throw. The hours
        // total is concatenated in its default string form.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");

        ((TextView)convertView.findViewById(R.id.lblNombreTareasLI)).setText(this.tareas.get(position).getNombre());
        ((TextView)convertView.findViewById(R.id.lblEstatusTareasLI)).setText(this.tareas.get(position).getEstatusDescription()+" con "+this.tareas.get(position).getTotalHoras()+" horas dedicadas.");
        ((TextView)convertView.findViewById(R.id.lblFechaTareasLI)).setText(this.tareas.get(position).getFechaLimite() == null ? "" : df.format(this.tareas.get(position).getFechaLimite()));
        ((TextView)convertView.findViewById(R.id.lblEncargadoTareasLI)).setText(this.tareas.get(position).getNombreEncargado());
        ((TextView)convertView.findViewById(R.id.lblPrioridadTareasLI)).setText("Prioridad "+this.tareas.get(position).getPrioridadDescription());
        ((TextView)convertView.findViewById(R.id.lblDetalleTareasLI)).setText(this.tareas.get(position).getNotas());

        // Returns the recycled or freshly inflated row, now filled for this position.
        return convertView;
    }
}
