/*
 * Shows two lists on the main screen, timer activities and tasks, both loaded through DataManager,
 * and opens the matching editor when a row is touched. Each onResume starts a fresh
 * loadingProcess. Its background step fills that task's own two lists, and its onPostExecute
 * either toasts the error text or sets new adapters on both ListViews. Editing passes the selected
 * record serialised in a nested Bundle under the key value, with the extra envact set to true. The
 * options menu starts the same editor activities with no extras at all, plus the settings screen.
 */
package com.norvevo.mobiletimer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norvevo.mobiletimer.adapters.ActividadesTimerAdapter;
import com.norvevo.mobiletimer.adapters.TareasAdapter;
import com.norvevo.mobiletimer.database.DataManager;
import com.norvevo.mobiletimer.database.Structures;
import com.norvevo.mobiletimer.helpers.Functions;
import com.norvevo.mobiletimer.helpers.StringManager;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    /**
     * Bound in onCreate and read later by the click listeners and by loadingProcess.onPostExecute,
     * both of which run on the UI thread.
     */
    ListView lvActividades, lvTareas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        lvActividades = (ListView) findViewById(R.id.lvActividadesMain);
        lvTareas = (ListView) findViewById(R.id.lvTareasMain);

        // Al tocar una actividad se abre para editarla
        lvActividades.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), TimerActivitiesActivity.class);
                Bundle bundle = new Bundle();
                // The cast relies on the adapter set in onPostExecute holding
                // Structures.ActividadTimer items; getItemAtPosition returns whatever that adapter
                // supplies.
                bundle.putSerializable("value", (Structures.ActividadTimer) parent.getItemAtPosition(position));
                // envact is set to true only on these row-click paths; the menu items start the
                // same activities without it.
                intent.putExtra("envact", true);
                intent.putExtra("actividad", bundle);
                startActivity(intent);
            }
        });
        // Al tocar una tarea se abre para editarla
        lvTareas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), TareasActivity.class);
                Bundle bundle = new Bundle();
                // Same pattern as the activity list, but the record goes under the extra key tarea
                // and must be a Structures.Tarea.
                bundle.putSerializable("value", (Structures.Tarea) parent.getItemAtPosition(position));
                intent.putExtra("envact", true);
                intent.putExtra("tarea", bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes both lists each time an editor returns; a
        // new AsyncTask is created because one instance can execute only once.
        new loadingProcess().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_nuevaActividad) {
            startActivity(new Intent(this, TimerActivitiesActivity.class));
            return true;
        }
        if (id == R.id.action_nuevaTarea) {
            startActivity(new Intent(this, TareasActivity.class));
            return true;
        }
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showMessage(String msj){
        Toast.makeText(this,msj, Toast.LENGTH_LONG).show();
    }

    private class loadingProcess extends AsyncTask<Void, Void, String> {
        ArrayList<Structures.ActividadTimer> actividades;
        ArrayList<Structures.Tarea> tareas;

        @Override
        protected String doInBackground(Void... voids) {
            try {
                actividades = DataManager.getActividadesTimer(getApplicationContext());
                // The stored setting read by Functions.getTareasPropias picks the query: either
                // only the tasks of the user id from Functions.getUserId, or all tasks.
                String query = Functions.getTareasPropias(getApplicationContext())
                        ? StringManager.consultarTareasPropias(Functions.getUserId(getApplicationContext()))
                        : StringManager.consultarTodasTareas();
                // The unchecked cast assumes parseRecordList returns an ArrayList built from the
                // query's rows as Structures.Tarea objects.
                tareas = (ArrayList<Structures.Tarea>) Functions.parseRecordList(
                        DataManager.genericSelectOnBackGround(getApplicationContext(), query), Structures.Tarea.class);
                // A null result means success to onPostExecute. Any exception becomes an Error:
                // message instead, and the fields may then be only partly filled.
                return null;
            } catch (Exception ex) {
                return "Error: " + ex.toString();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            // On error the previous adapters stay in place, so the lists keep what they showed
            // before this load.
            if (error != null) {
                showMessage(error);
                return;
            }
            // Fresh adapters are built on every successful load rather than updating the existing
            // ones.
            lvActividades.setAdapter(new ActividadesTimerAdapter(getLayoutInflater(), actividades));
            lvTareas.setAdapter(new TareasAdapter(getLayoutInflater(), tareas));
        }
    }
}
