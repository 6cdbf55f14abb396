/*
 * Drives TareasActivity the way a user would: fields are filled through BusquedaActivity picks, a
 * priority list dialog and a date picker, then the save asks for confirmation and the stored
 * CTRANSAC row is read back. guardar is the shared save-and-check step for both the create and the
 * edit test. elegir and confirmar come from TimerActivitiesActivityTest. estadoDeLaTarea checks
 * Tarea's status text alone, without any activity.
 */
package com.norvevo.mobiletimer;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.norvevo.mobiletimer.database.DataManager;
import com.norvevo.mobiletimer.database.Structures;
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

import java.util.ArrayList;
import java.util.Calendar;

import static com.norvevo.mobiletimer.StandIn.dobleToque;
import static com.norvevo.mobiletimer.TimerActivitiesActivityTest.confirmar;
import static com.norvevo.mobiletimer.TimerActivitiesActivityTest.elegir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Creating and editing tasks through TareasActivity, and the task states it shows
@RunWith(RobolectricTestRunner.class)
public class TareasActivityTest {

    @Before
    public void setUp() {
        StandIn.configurar();
    }

    // Types the notes, saves, confirms, and checks the task row with those notes
    private static void guardar(TareasActivity a, String notas, String... esperado) {
        ((EditText) a.findViewById(R.id.txtDetailTareas)).setText(notas);
        // Save only opens a confirmation dialog; the positive button starts the write, and the
        // looper idle inside confirmar lets it finish.
        a.findViewById(R.id.fabSaveTareas).performClick();
        confirmar(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Proceso finalizado exitosamente", ShadowToast.getTextOfLatestToast());
        // The row is found by its notes, cast to VARCHAR so the text column can be compared with
        // =; nanoTime in the notes keeps the match unique.
        Structures.DbRecord fila = StandIn.consultar("SELECT TIPO_DOC, ESTATUS, NUM_ENTIDAD, NOMBRE, CODEMP, PRIORIDAD, "
                + "FECHAF FROM CTRANSAC WHERE CAST(NOTAS AS VARCHAR(2000)) = '" + notas + "'").get(0);
        // esperado lines up with the selected columns in order and may be shorter; columns past
        // its end go unchecked.
        for (int i = 0; i < esperado.length; i++) {
            assertEquals(esperado[i], fila.getCampos().get(i).getValor().toString());
        }
    }

    @Test
    public void crearTarea() {
        String notas = "Tarea nueva " + System.nanoTime();
        TareasActivity a = Robolectric.buildActivity(TareasActivity.class).setup().get();
        elegir(a, R.id.txtClienteTareas, "CLIENTE", "Banco");
        elegir(a, R.id.txtEmpleadoTareas, "EMPLEADO", "Luis");
        // Double tap opens the priority list; item 0 is stored as PRIORIDAD 1, as the guardar
        // check below expects.
        dobleToque(a.findViewById(R.id.txtPrioridadTareas));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        confirmar(DialogInterface.BUTTON_POSITIVE);
        dobleToque(a.findViewById(R.id.txtFechaTareas));
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2027, 2, 15 is 15 March 2027, stored as 2027-03-15.
        fecha.updateDate(2027, 2, 15);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // TIPO_DOC TAR and ESTATUS P, pending, are set by the screen itself, not by any field
        // filled here.
        guardar(a, notas, "TAR", "P", "C002", "Banco del Caribe", "E02", "1", "2027-03-15");
    }

    @Test
    public void editarTarea() {
        String notas = "Tarea a editar " + System.nanoTime();
        int transacid = StandIn.nuevaTarea(notas);
        // A task with no creation date still reads every other field
        assertTrue(DataManager.genericCUDOnMainThread(RuntimeEnvironment.getApplication(),
                "UPDATE CTRANSAC SET FECHA = NULL WHERE TRANSACID = " + transacid));
        // Appending AND TRANSACID narrows the all-tasks query to this one row before it is parsed
        // into a Tarea.
        ArrayList<Structures.Tarea> tareas = (ArrayList<Structures.Tarea>) Functions.parseRecordList(StandIn.consultar(
                StringManager.consultarTodasTareas() + " AND TRANSACID = " + transacid), Structures.Tarea.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("value", tareas.get(0));
        // envact true, with the Tarea under "value" in the "tarea" bundle, opens the screen on
        // that task.
        Intent intent = new Intent().putExtra("envact", true).putExtra("tarea", bundle);
        TareasActivity a = Robolectric.buildActivity(TareasActivity.class, intent).setup().get();
        assertEquals("Acme Dominicana", ((EditText) a.findViewById(R.id.txtClienteTareas)).getText().toString());
        // nuevaTarea's priority 2 shows as Media, and its due date 2030-01-31 as 31-Jan-2030.
        assertEquals("Media", ((EditText) a.findViewById(R.id.txtPrioridadTareas)).getText().toString());
        assertEquals("31-Jan-2030", ((EditText) a.findViewById(R.id.txtFechaTareas)).getText().toString());

        // Only the notes change, so every other stored field must keep nuevaTarea's values.
        guardar(a, notas + " editada", "TAR", "P", "C001", "Acme Dominicana", "E01", "2", "2030-01-31");
    }

    @Test
    public void campoVacioYCancelar() {
        TareasActivity a = Robolectric.buildActivity(TareasActivity.class).setup().get();
        elegir(a, R.id.txtClienteTareas, "CLIENTE", "Acme");
        // With only the client chosen, the confirmed save reports missing data and the screen
        // stays open.
        a.findViewById(R.id.fabSaveTareas).performClick();
        confirmar(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Error: Falta informacion por colocar en el formulario", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // Back and the cancel button both ask first; only the positive answer finishes the screen.
        a.onBackPressed();
        confirmar(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.findViewById(R.id.fabCancelTareas).performClick();
        confirmar(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void estadoDeLaTarea() {
        Calendar manana = Calendar.getInstance();
        manana.add(Calendar.DATE, 1);
        Calendar ayer = Calendar.getInstance();
        ayer.add(Calendar.DATE, -1);
        // A future due date maps P or empty to Pendiente and X to En Proceso; a past date turns P
        // into No Realizada and X into En Atraso, while R reads Realizada either way.
        Object[][] casos = {
                {manana, "P", "Pendiente"}, {manana, "", "Pendiente"}, {manana, "X", "En Proceso"},
                {manana, "C", "Cancelada"}, {manana, "R", "Realizada"},
                {ayer, "P", "No Realizada"}, {ayer, "X", "En Atraso"}, {ayer, "R", "Realizada"}};
        for (Object[] caso : casos) {
            Structures.Tarea tarea = new Structures.Tarea();
            // Only the due date and the status are set; everything else in the Tarea keeps its
            // default.
            tarea.setFechaLimite(((Calendar) caso[0]).getTime());
            tarea.setEstatus((String) caso[1]);
            assertEquals(caso[2], tarea.getEstatusDescription());
        }
    }
}
