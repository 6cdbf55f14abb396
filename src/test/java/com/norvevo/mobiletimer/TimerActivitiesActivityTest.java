/*
 * Drives TimerActivitiesActivity end to end. elegir fills a field by running the BusquedaActivity
 * the field starts and feeding the result back; confirmar answers the latest alert dialog and
 * drains the looper. Each test then saves or cancels and reads the stored TMR_ACTIVIDADES and
 * CTRANSAC rows. Both helpers are package-visible, so TareasActivityTest uses them as well. The
 * new-activity test walks client, event, task, action, stop time, discount and the task-done box
 * before saving; the edit test builds the screen from a parsed ActividadTimer.
 */
package com.norvevo.mobiletimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.norvevo.mobiletimer.database.DataManager;
import com.norvevo.mobiletimer.database.Structures;
import com.norvevo.mobiletimer.helpers.BusquedaActivity;
import com.norvevo.mobiletimer.helpers.Functions;
import com.norvevo.mobiletimer.helpers.StringManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.norvevo.mobiletimer.StandIn.dobleToque;
import static com.norvevo.mobiletimer.StandIn.idle;
import static com.norvevo.mobiletimer.StandIn.valor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Creating and editing activities through TimerActivitiesActivity and the BusquedaActivity it opens
@RunWith(RobolectricTestRunner.class)
public class TimerActivitiesActivityTest {

    @Before
    public void setUp() {
        StandIn.configurar();
    }

    private static EditText campo(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    // Double-taps the field, runs the BusquedaActivity it opens, taps the row whose name
    // holds `nombre`, and hands the result back
    static void elegir(Activity a, int campo, String lista, String nombre) {
        dobleToque(a.findViewById(campo));
        // peek leaves the request queued; the search is built from the intent it carries, so it
        // sees the same extras the field sent.
        Intent pedido = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(lista, pedido.getStringExtra("lista"));
        BusquedaActivity busqueda = Robolectric.buildActivity(BusquedaActivity.class, pedido).setup().get();
        campo(busqueda, R.id.txtClienteBusqueda).setText(nombre);
        busqueda.findViewById(R.id.btnOkBusqueda).performClick();
        ListView lv = (ListView) busqueda.findViewById(R.id.lvResultBusqueda);
        // Exactly one row must match, so a nombre that fits several rows fails here instead of
        // picking the wrong one.
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        // receiveResult hands the search's result code and intent back to the caller against the
        // original request, the same way a finished startActivityForResult would.
        shadowOf(a).receiveResult(pedido, shadowOf(busqueda).getResultCode(), shadowOf(busqueda).getResultIntent());
    }

    static void confirmar(int boton) {
        // Acts on the most recent alert dialog, so call it right after the step that opens the
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
        idle();
    }

    @Test
    public void registrarNuevaActividad() {
        String notas = "Nueva actividad " + System.nanoTime();
        int tarea = StandIn.nuevaTarea(notas);
        TimerActivitiesActivity a = Robolectric.buildActivity(TimerActivitiesActivity.class).setup().get();
        // A new screen starts with the current time as HH:mm in the start field.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), campo(a, R.id.txtStartTimeTimerAct).getText().toString());

        elegir(a, R.id.txtClienteTimerAct, "CLIENTE", "Acme");
        elegir(a, R.id.txtEventoTimerAct, "EVENTO", "Implementacion");
        // The task is picked by the unique notes that nuevaTarea gave it.
        elegir(a, R.id.txtTareaTimerAct, "TAREA", notas);
        dobleToque(a.findViewById(R.id.txtAccionTimerAct));
        // Item 2 of the action list is Reunion, stored below as CODACCION 003.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        confirmar(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Reunion", campo(a, R.id.txtAccionTimerAct).getText().toString());

        // Stop writes the current time into the end field; both times are then overwritten with
        // fixed values.
        a.findViewById(R.id.fabStopTimerAct).performClick();
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), campo(a, R.id.txtEndTimeTimerAct).getText().toString());
        campo(a, R.id.txtStartTimeTimerAct).setText("08:00");
        campo(a, R.id.txtEndTimeTimerAct).setText("09:30");

        // The discount dialog takes minutes: 15 minutes off 08:00 to 09:30 turns 1.5 hours into
        // the 1.25 stored in TOTALHORAS.
        shadowOf(a).clickMenuItem(R.id.action_addDiscountRecord);
        Dialog descuento = ShadowDialog.getLatestDialog();
        ((EditText) descuento.findViewById(R.id.txtDialogCodigoProducto)).setText("15");
        descuento.findViewById(R.id.btn_ok2).performClick();

        ((CheckBox) a.findViewById(R.id.chkTareaTimerAct)).setChecked(true);
        campo(a, R.id.txtDetailTimerAct).setText(notas);
        // Save only asks for confirmation; the positive answer writes the row and finishes the
        // screen.
        a.findViewById(R.id.fabSaveTimerAct).performClick();
        confirmar(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Proceso finalizado exitosamente", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // The row is found by its TAREAID, which only this test's new task has.
        Structures.DbRecord fila = StandIn.consultar("SELECT CODCLIENTE, CODEVENT, CODACCION, TOTALHORAS, DESCUENTO_MINUTOS, "
                + "TAREA_CONCLUIDA FROM TMR_ACTIVIDADES WHERE TAREAID = " + tarea).get(0);
        // EV01 comes from the event search, 003 from the action list, 15 from the discount and T
        // from the checked task box.
        String[] esperado = {"C001", "EV01", "003", "1.25", "15", "T"};
        for (int i = 0; i < esperado.length; i++) {
            assertEquals(esperado[i], fila.getCampos().get(i).getValor().toString());
        }
        // Saving with the task box checked marks the linked task R, Realizada.
        assertEquals("R", valor("SELECT ESTATUS FROM CTRANSAC WHERE TRANSACID = " + tarea));
    }

    @Test
    public void editarActividad() {
        String notas = "Para editar " + System.nanoTime();
        int tarea = StandIn.nuevaTarea(notas);
        // The crearActividadTimer SQL yields the new ID as its first value; the row gets event
        // EV03 and the new task.
        int id = Integer.parseInt(valor(StringManager.crearActividadTimer(
                1, "C002", "002", "10:00", "11:00", notas, "Banco del Caribe", 1.0, 0, "EV03", tarea, "F")));
        // An activity with no discount keeps its event and task when edited
        assertTrue(DataManager.genericCUDOnMainThread(RuntimeEnvironment.getApplication(),
                "UPDATE TMR_ACTIVIDADES SET DESCUENTO_MINUTOS = NULL WHERE ID = " + id));
        // The condition is spliced in before ORDER BY so user 1's list query returns only this
        // row, which is then parsed into an ActividadTimer.
        Structures.ActividadTimer actividad = (Structures.ActividadTimer) Functions.parseRecordList(StandIn.consultar(
                StringManager.consultarActividadesTimer(1, "0000000001", 1)
                        .replace("ORDER BY", "AND ID = " + id + " ORDER BY")), Structures.ActividadTimer.class).get(0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("value", actividad);
        // envact true, with the activity under "value" in the "actividad" bundle, opens the screen
        // on that record.
        Intent intent = new Intent().putExtra("envact", true).putExtra("actividad", bundle);
        TimerActivitiesActivity a = Robolectric.buildActivity(TimerActivitiesActivity.class, intent).setup().get();
        assertEquals("Banco del Caribe", campo(a, R.id.txtClienteTimerAct).getText().toString());
        // Action code 002 shows as Soporte remoto.
        assertEquals("Soporte remoto", campo(a, R.id.txtAccionTimerAct).getText().toString());
        assertEquals("10:00", campo(a, R.id.txtStartTimeTimerAct).getText().toString());

        // Only the end time changes: 10:00 to 12:30 with no discount is saved as 2.5 hours.
        campo(a, R.id.txtEndTimeTimerAct).setText("12:30");
        shadowOf(a).clickMenuItem(R.id.action_saveRecord);
        confirmar(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Proceso finalizado exitosamente", ShadowToast.getTextOfLatestToast());
        assertEquals("2.5", valor("SELECT TOTALHORAS FROM TMR_ACTIVIDADES WHERE ID = " + id));
        // Event and task were never picked on this screen, yet the save keeps both.
        assertEquals("EV03", valor("SELECT CODEVENT FROM TMR_ACTIVIDADES WHERE ID = " + id));
        assertEquals(String.valueOf(tarea), valor("SELECT TAREAID FROM TMR_ACTIVIDADES WHERE ID = " + id));
    }

    @Test
    public void campoVacioNoGuarda() {
        TimerActivitiesActivity a = Robolectric.buildActivity(TimerActivitiesActivity.class).setup().get();
        elegir(a, R.id.txtClienteTimerAct, "CLIENTE", "Constructora");
        // Stop and save go through the menu with only the client filled, so the confirmed save is
        // refused and the screen stays open.
        shadowOf(a).clickMenuItem(R.id.action_stopRecord);
        shadowOf(a).clickMenuItem(R.id.action_saveRecord);
        confirmar(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Error: Falta informacion por colocar en el formulario", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void cancelarYAtrasPreguntanAntesDeCerrar() {
        TimerActivitiesActivity a = Robolectric.buildActivity(TimerActivitiesActivity.class).setup().get();
        a.onBackPressed();
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        // Back asks this question first; the negative button leaves the screen open, and the
        // cancel menu item answered with the positive button closes it.
        assertEquals("¿Esta seguro que desea cancelar este proceso?", shadowOf(pregunta).getTitle().toString());
        confirmar(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());

        shadowOf(a).clickMenuItem(R.id.action_cancelRecord);
        confirmar(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }
}
