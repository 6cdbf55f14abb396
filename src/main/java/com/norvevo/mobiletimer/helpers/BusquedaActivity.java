/*
 * Shows a searchable list of clients, events, tasks or employees, chosen by the caller's "lista"
 * extra, and returns the tapped entry to the caller. onCreate loads the full list once into
 * listado and wraps it in a BusquedasAdapter. It then wires three handlers: the accept button
 * refilters from listado, cancel ends with RESULT_CANCELED, and a tap puts the adapter's current
 * item into the launching intent and ends with RESULT_OK. The caller must start it for a result
 * and, for events, also pass "ccli".
 */
package com.norvevo.mobiletimer.helpers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.norvevo.mobiletimer.R;
import com.norvevo.mobiletimer.adapters.BusquedasAdapter;
import com.norvevo.mobiletimer.database.DataManager;
import com.norvevo.mobiletimer.database.Structures;

import java.util.ArrayList;

public class BusquedaActivity extends AppCompatActivity {

    private BusquedasAdapter busquedasArrayAdapter;
    private EditText txtNombre;
    private ListView lvLista;
    /**
     * Full unfiltered list loaded once in onCreate; each filter is computed from it, so a new
     * filter replaces the previous one instead of narrowing its results.
     */
    private ArrayList<Duo> listado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busqueda);

        // Referenciate objects in layout
        txtNombre = (EditText)findViewById(R.id.txtClienteBusqueda);
        lvLista = (ListView)findViewById(R.id.lvResultBusqueda);


        // Retrieve the data for the requested list
        String from = getIntent().getStringExtra("lista").toString();

        // Each case turns its rows into Duo entries tagged with the same key; a value matching no
        // case leaves listado null.
        switch (from){
            case "CLIENTE":
                listado = Functions.convertToDuoList(DataManager.getClientesInformation(getApplicationContext()), from);
                break;
            case "EVENTO":
                // Events are looked up for the client code passed in the "ccli" extra, which must
                // be present when lista is EVENTO.
                listado = Functions.convertToDuoList(DataManager.getEventosInformation(getApplicationContext(), getIntent().getStringExtra("ccli").toString()), from);
                break;
            case "TAREA":
                // Tasks and employees go through a generic query whose records are parsed into the
                // matching Structures type before conversion.
                listado = Functions.convertToDuoList(Functions.parseRecordList(DataManager.genericSelectOnMainThread(getApplicationContext(), StringManager.consultarTareasParaActividades()), Structures.Tarea.class), from);
                break;

            case "EMPLEADO":
                listado = Functions.convertToDuoList(Functions.parseRecordList(DataManager.genericSelectOnMainThread(getApplicationContext(), StringManager.consultarEmpleados()), Structures.Empleado.class), from);
                break;
        }

        // Create an adapter
        busquedasArrayAdapter = new BusquedasAdapter(listado, getLayoutInflater());

        // Assign the adapter to the listview
        lvLista.setAdapter(busquedasArrayAdapter);

        // Update the listview
        busquedasArrayAdapter.notifyDataSetChanged();

        // Define the functionality of the filter button
        Button btnAceptar = (Button) findViewById(R.id.btnOkBusqueda);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter the items by the typed name
                busquedasArrayAdapter.updateItems(Functions.filterListByName(listado, txtNombre.getText().toString()));

                // Update the listview
                busquedasArrayAdapter.notifyDataSetChanged();
            }
        });

        // Define the functionality of the cancel button
        Button btnCancelar = (Button) findViewById(R.id.btnCancelBusqueda);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Define the functionality of the listview when the users decides an specific item
        lvLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The launching intent is reused as the result, so its original extras such as
                // lista travel back with the chosen item.
                Intent i = getIntent();
                // The selected item is passed back inside a bundle
                Bundle bundle = new Bundle();
                // Read from the adapter rather than listado so the position matches what is on
                // screen after filtering; with a filter leaving two rows, position 1 is the second
                // filtered row.
                bundle.putSerializable("value", busquedasArrayAdapter.getItem(position));
                i.putExtra("item", bundle);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }
}
