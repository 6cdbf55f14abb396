/*
 * Launches MainActivity against the configured service and reads what its activity and task lists
 * draw, row by row, as plain text. iniciar builds the activity and then drains the main looper, so
 * the lists are filled before any check. filas rebuilds each row view and joins its TextView texts
 * with " | ". Preferences written before iniciar (user id, host, the own-tasks switch, the default
 * action) decide which rows appear. The last test follows row taps and a menu item to the intents
 * they start.
 */
package com.norvevo.mobiletimer;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevo.mobiletimer.database.Structures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The app's start (README): launches MainActivity against the web service stand-in and
// prints what its two lists show. Also its error message, its task filter, the settings and
// opening a row for editing.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        StandIn.configurar();
    }

    private static MainActivity iniciar() {
        // setup runs the lifecycle through resume; the looper idle after it lets work posted
        // during start reach the lists.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.idle();
        return a;
    }

    // The text of each row of the list, as the adapter draws it
    private static ArrayList<String> filas(MainActivity a, int lista) {
        ListView lv = (ListView) a.findViewById(lista);
        ListAdapter adapter = lv.getAdapter();
        ArrayList<String> filas = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no view to reuse and the ListView as parent; every
            // child must be a TextView or the cast below fails.
            ViewGroup fila = (ViewGroup) adapter.getView(i, null, lv);
            StringBuilder texto = new StringBuilder();
            for (int j = 0; j < fila.getChildCount(); j++) {
                // No separator before the first child, so texts A, B and C give "A | B | C".
                texto.append(j == 0 ? "" : " | ").append(((TextView) fila.getChildAt(j)).getText());
            }
            filas.add(texto.toString());
        }
        return filas;
    }

    private static String todo(ArrayList<String> filas) {
        // Rows are joined by newlines so one contains check can cover the whole list.
        return String.join("\n", filas);
    }

    @Test
    public void inicio() {
        MainActivity a = iniciar();
        String actividades = todo(filas(a, R.id.lvActividadesMain));
        String tareas = todo(filas(a, R.id.lvTareasMain));
        // Printed so a run shows exactly what both lists hold.
        System.out.println("== Actividades\n" + actividades + "\n== Tareas\n" + tareas);
        // The span 08:00 - 09:30 and its 1.5 hours are drawn in the same row.
        assertTrue(actividades, actividades.contains("Acme Dominicana | Visita |")
                && actividades.contains("08:00 - 09:30 | 1.5 Hora(s)")
                && actividades.contains("Banco del Caribe | Soporte remoto |"));
        // The activity that configuracion finds once the user is switched to 2 must not appear for
        // the default user.
        assertFalse(actividades, actividades.contains("Constructora Norte"));
    }

    @Test
    public void sinServicioMuestraError() {
        // pref_serverHost_key holds the port, so an unusable port makes the load fail, and the
        // failure shows as a toast starting with "Error: ".
        StandIn.preferencia(R.string.pref_serverHost_key, "1");
        iniciar();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
    }

    @Test
    public void tareasPropiasOTodas() {
        // With the default preference the task list holds only the current user's tasks.
        String propias = todo(filas(iniciar(), R.id.lvTareasMain));
        // Demo task of user 1 (Ana Perez) and of user 2 (Luis Gomez)
        assertTrue(propias, propias.contains("Acme Dominicana | Pendiente con 0.0 horas dedicadas."));
        assertFalse(propias, propias.contains("Revisar el respaldo nocturno"));

        // commit writes synchronously, so the next iniciar already lists every user's tasks,
        // including the one excluded above.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_tareasPropias_key), false).commit();
        String todas = todo(filas(iniciar(), R.id.lvTareasMain));
        assertTrue(todas, todas.contains("Acme Dominicana") && todas.contains("Banco del Caribe | En Proceso"));
        assertTrue(todas, todas.contains("Revisar el respaldo nocturno"));
    }

    @Test
    public void configuracion() {
        SettingsActivity ajustes = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditTextPreference) ajustes.findPreference(ajustes.getString(R.string.pref_userId_key))).setText("2");
        ListPreference accion = (ListPreference) ajustes.findPreference(ajustes.getString(R.string.pref_accionDefecto_key));
        // Ninguna comes first and the service's actions follow in their order, so index 2 picks
        // the second action.
        assertEquals(Arrays.asList("Ninguna", "Visita", "Soporte remoto", "Reunion"), Arrays.asList(accion.getEntries()));
        accion.setValueIndex(2);

        String actividades = todo(filas(iniciar(), R.id.lvActividadesMain));
        assertTrue(actividades, actividades.contains("Constructora Norte"));
        assertFalse(actividades, actividades.contains("Acme Dominicana"));
        // A new activity screen pre-fills the action with the default chosen above.
        TimerActivitiesActivity nueva = Robolectric.buildActivity(TimerActivitiesActivity.class).setup().get();
        assertEquals("Soporte remoto", ((EditText) nueva.findViewById(R.id.txtAccionTimerAct)).getText().toString());
    }

    @Test
    public void tocarUnaFilaAbreSuEdicion() {
        MainActivity a = iniciar();
        ListView lv = (ListView) a.findViewById(R.id.lvActividadesMain);
        // Item 0 is read before the tap so the edit screen can be compared with its fields.
        Structures.ActividadTimer actividad = (Structures.ActividadTimer) lv.getAdapter().getItem(0);
        shadowOf(lv).performItemClick(0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The started intent carries envact true, and the edit screen built from it shows that
        // row's client and start time.
        assertTrue(intent.getBooleanExtra("envact", false));
        TimerActivitiesActivity edicion = Robolectric.buildActivity(TimerActivitiesActivity.class, intent).setup().get();
        assertEquals(actividad.getNombre(), ((EditText) edicion.findViewById(R.id.txtClienteTimerAct)).getText().toString());
        assertEquals(actividad.getHoraInicio(), ((EditText) edicion.findViewById(R.id.txtStartTimeTimerAct)).getText().toString());

        shadowOf((ListView) a.findViewById(R.id.lvTareasMain)).performItemClick(0);
        intent = shadowOf(a).getNextStartedActivity();
        TareasActivity tarea = Robolectric.buildActivity(TareasActivity.class, intent).setup().get();
        assertEquals("Acme Dominicana", ((EditText) tarea.findViewById(R.id.txtClienteTareas)).getText().toString());

        // The new-activity menu item starts the same screen without envact, so it opens as a new
        // record.
        shadowOf(a).clickMenuItem(R.id.action_nuevaActividad);
        intent = shadowOf(a).getNextStartedActivity();
        assertEquals(TimerActivitiesActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("envact"));
    }
}
