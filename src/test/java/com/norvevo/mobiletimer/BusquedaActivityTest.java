/*
 * Opens BusquedaActivity through Robolectric with an intent whose "lista" and "ccli" extras choose
 * which list it loads, then reads back the codes its result list holds. Each check builds a fresh
 * activity through abrir, so no state carries from one list to the next. The filter, the row pick
 * and the cancel are all driven on the built activity and verified through its shadow's result
 * code and result intent.
 */
package com.norvevo.mobiletimer;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norvevo.mobiletimer.helpers.BusquedaActivity;
import com.norvevo.mobiletimer.helpers.Duo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The lists of BusquedaActivity, its filter, the pick and the cancel
@RunWith(RobolectricTestRunner.class)
public class BusquedaActivityTest {

    @Before
    public void setUp() {
        StandIn.configurar();
    }

    /**
     * Runs the activity through setup, so its list is already loaded when this returns; a null
     * ccli is put into the intent as a null extra.
     */
    private static BusquedaActivity abrir(String lista, String ccli) {
        Intent intent = new Intent().putExtra("lista", lista).putExtra("ccli", ccli);
        return Robolectric.buildActivity(BusquedaActivity.class, intent).setup().get();
    }

    private static ArrayList<String> codigos(BusquedaActivity a) {
        ListAdapter adapter = ((ListView) a.findViewById(R.id.lvResultBusqueda)).getAdapter();
        ArrayList<String> codigos = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a Duo whose first element, as text, is the code, so the result
            // keeps the list's order and any duplicates.
            codigos.add(((Duo) adapter.getItem(i)).getFirst().toString());
        }
        return codigos;
    }

    @Test
    public void buscarYElegir() {
        assertEquals(Arrays.asList("C001", "C002", "C003"), codigos(abrir("CLIENTE", null)));
        assertEquals(Arrays.asList("EV01", "EV02"), codigos(abrir("EVENTO", "C001")));
        assertEquals(Arrays.asList("E01", "E02"), codigos(abrir("EMPLEADO", null)));

        // The demo tasks 1 (pending) and 2 (in progress) are open, 3 is done
        ArrayList<String> tareas = codigos(abrir("TAREA", null));
        assertTrue(tareas.contains("1") && tareas.contains("2") && !tareas.contains("3"));

        BusquedaActivity clientes = abrir("CLIENTE", null);
        ((EditText) clientes.findViewById(R.id.txtClienteBusqueda)).setText("caribe");
        clientes.findViewById(R.id.btnOkBusqueda).performClick();
        assertEquals(Arrays.asList("C002"), codigos(clientes));
        // Tapping row 0 finishes the search with RESULT_OK and hands back the chosen Duo,
        // serialized under "value" inside the "item" bundle.
        shadowOf((ListView) clientes.findViewById(R.id.lvResultBusqueda)).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(clientes).getResultCode());
        Duo elegido = (Duo) shadowOf(clientes).getResultIntent().getBundleExtra("item").getSerializable("value");
        assertEquals("Banco del Caribe", elegido.getSecond());

        BusquedaActivity cancelada = abrir("EMPLEADO", null);
        // The cancel button ends the search with RESULT_CANCELED and no pick.
        cancelada.findViewById(R.id.btnCancelBusqueda).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelada).getResultCode());
    }
}
