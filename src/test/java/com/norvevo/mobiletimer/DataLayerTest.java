/*
 * Exercises DataManager, WebServiceHandler and the SQL that StringManager builds, against the
 * service named in the preferences that StandIn.configurar writes, and checks each outcome with
 * plain SELECTs through consultar and valor. The service's data is shared across tests and runs,
 * so new rows carry System.nanoTime in their notes to stay distinct. nuevaActividad is the common
 * way to add an activity row. reportePorCorreo also starts a local SMTP server on a free port and
 * points the mail preferences at it before sending.
 */
package com.norvevo.mobiletimer;

import android.content.Context;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.norvevo.mobiletimer.database.DataManager;
import com.norvevo.mobiletimer.database.Structures;
import com.norvevo.mobiletimer.database.WebServiceHandler;
import com.norvevo.mobiletimer.helpers.StringManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import jakarta.mail.internet.MimeMessage;

import static com.norvevo.mobiletimer.StandIn.consultar;
import static com.norvevo.mobiletimer.StandIn.valor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// The data layer's public calls against the web service stand-in
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Set by setUp before each test to the Robolectric application that configurar returns.
     */
    private Context context;

    @Before
    public void setUp() {
        context = StandIn.configurar();
    }

    /**
     * Creates an activity for user 1 with a fixed client, times and 1.0 hours, and returns its new
     * ID; tareaid 0 links no task, and concluida "T" or "F" decides the linked task's state, as
     * actividadConTareaLaMarcaRealizadaOEnProceso shows.
     */
    private int nuevaActividad(String notas, int tareaid, String concluida) {
        return DataManager.createTimerRecord(context, 1, "C002", "002", "08:00", "09:00", notas,
                "Banco del Caribe", 1.0, 0, "", tareaid, concluida);
    }

    @Test
    public void reportePorCorreo() throws Exception {
        int id = nuevaActividad("Notas del reporte " + System.nanoTime(), 0, "F");
        // Turning the activity into a report gives a transaction id above zero, stores that id on
        // the activity and sets its PROCESADO_INDIVIDUAL flag to T.
        int transacid = DataManager.createReportFromActividad(context, id);
        assertTrue(transacid > 0);
        assertEquals(transacid, DataManager.getTransacidFromActividad(context, id));
        assertEquals("T", valor("SELECT PROCESADO_INDIVIDUAL FROM TMR_ACTIVIDADES WHERE ID = " + id));

        // Port 0 lets GreenMail bind any free port; the real port is read back below for the mail
        // preference.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            // Registers the same address and password that the mail preferences below carry.
            smtp.setUser("timer@norvevo.test", "clave");
            StandIn.preferencia(R.string.pref_mailServer_key, "127.0.0.1");
            StandIn.preferencia(R.string.pref_mailPort_key, String.valueOf(smtp.getSmtp().getPort()));
            StandIn.preferencia(R.string.pref_accountMail_key, "timer@norvevo.test");
            StandIn.preferencia(R.string.pref_accountPass_key, "clave");
            StandIn.preferencia(R.string.pref_senderName_key, "MobileTimer");
            assertTrue(DataManager.sendReport(context, transacid, "cliente@norvevo.test"));

            // Exactly one message must arrive, addressed to the recipient passed to sendReport,
            // with the client name and the note prefix in its body.
            MimeMessage[] recibidos = smtp.getReceivedMessages();
            assertEquals(1, recibidos.length);
            assertEquals("cliente@norvevo.test", recibidos[0].getAllRecipients()[0].toString());
            String texto = GreenMailUtil.getBody(recibidos[0]);
            assertTrue(texto, texto.contains("Banco del Caribe") && texto.contains("Notas del reporte"));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server's port bound
            // for later tests.
            smtp.stop();
        }
    }

    @Test
    public void eliminarActividad() {
        int id = nuevaActividad("Para eliminar", 0, "F");
        // eliminarActividades only builds the SQL; genericCUDOnMainThread runs it and answers true
        // when the statement succeeds.
        assertTrue(DataManager.genericCUDOnMainThread(context, StringManager.eliminarActividades(id)));
        assertTrue(consultar("SELECT ID FROM TMR_ACTIVIDADES WHERE ID = " + id).isEmpty());
    }

    @Test
    public void cancelarTarea() {
        int transacid = StandIn.nuevaTarea("Para cancelar");
        // Cancelling sets the task's ESTATUS to C, which Tarea describes as Cancelada.
        assertTrue(DataManager.genericCUDOnMainThread(context, StringManager.cancelarTarea(transacid)));
        assertEquals("C", valor("SELECT ESTATUS FROM CTRANSAC WHERE TRANSACID = " + transacid));
    }

    @Test
    public void cambiarFechaActividad() {
        int id = nuevaActividad("Cambio de fecha", 0, "F");
        // The date string is stored as given and read back unchanged in the same yyyy-MM-dd form.
        assertTrue(DataManager.genericCUDOnBackGround(context, StringManager.editarFechaActividad(id, "2026-01-15")));
        assertEquals("2026-01-15", valor("SELECT FECHA FROM TMR_ACTIVIDADES WHERE ID = " + id));
    }

    @Test
    public void reportarDisponibilidad() {
        // User 2's availability and its time are written by one statement and read back as two
        // columns in the order selected.
        assertTrue(DataManager.genericCUDOnMainThread(context, StringManager.actualizarDisponibilidad(2, "Ocupado", "10:45")));
        Structures.DbRecord usuario = consultar("SELECT DISPONIBILIDAD, HORA_DISPONIBILIDAD FROM USUARIOS WHERE USUARIOID = 2").get(0);
        assertEquals("Ocupado", usuario.getCampos().get(0).getValor().toString());
        assertEquals("10:45", usuario.getCampos().get(1).getValor().toString());
    }

    @Test
    public void llamadasDirectasAlServicio() {
        // Builds the handler directly from host and port, without going through the preferences.
        WebServiceHandler ws = new WebServiceHandler("127.0.0.1", StandIn.PUERTO);
        assertEquals("online", ws.checkAvailability());

        ArrayList<Structures.Cliente> clientes = ws.clientes();
        assertEquals("C001", clientes.get(0).getCodigo());
        assertEquals("Acme Dominicana", clientes.get(0).getNombre());

        // Order matters: element 1 is the same action that the default-action ListPreference in
        // MainActivityTest shows at index 2, after its leading Ninguna entry.
        ArrayList<Structures.Clasificacion> acciones = ws.clasificaciones("0000000001");
        assertEquals(3, acciones.size());
        assertEquals("Soporte remoto", acciones.get(1).getDescrip());

        ArrayList<Structures.Evento> eventos = ws.eventos();
        assertEquals(3, eventos.size());
        assertEquals("EV01", eventos.get(0).getCodevent());

        String notas = "Directo " + System.nanoTime();
        // Creates the row directly through the service and returns its new ID; the edit then
        // changes client, action, end time and hours to 2.0.
        int id = ws.crearRegistroTimer(1, "C003", "003", "13:00", "14:00", notas, "Constructora Norte", 1.0, 0, "EV02");
        assertTrue(id > 0);
        assertTrue(ws.editarRegistroTimer(id, "C002", "001", "13:00", "15:00", notas, "Banco del Caribe", 2.0, 0, ""));
        assertEquals("2.0", valor("SELECT TOTALHORAS FROM TMR_ACTIVIDADES WHERE ID = " + id));
        // Removes the row again so later runs do not see it; the result is not checked.
        DataManager.genericCUDOnMainThread(context, StringManager.eliminarActividades(id));
    }

    @Test
    public void actividadConTareaLaMarcaRealizadaOEnProceso() {
        int tarea = StandIn.nuevaTarea("Marcada por actividad");
        int id = nuevaActividad("Avance", tarea, "F");
        // An open activity with concluida F puts the linked task in X, which Tarea shows as En
        // Proceso; editing it with T moves the task to R, Realizada.
        assertEquals("X", valor("SELECT ESTATUS FROM CTRANSAC WHERE TRANSACID = " + tarea));
        assertTrue(DataManager.editTimerRecord(context, id, "C002", "002", "08:00", "10:00", "Fin", "Banco del Caribe",
                2.0, 0, "", tarea, "T"));
        assertEquals("R", valor("SELECT ESTATUS FROM CTRANSAC WHERE TRANSACID = " + tarea));
    }

    @Test
    public void editarRegistroInexistenteConfirmaCero() {
        // Editing an ID that no row has returns false, and the editarTarea SQL run as a query
        // yields 0 as its first value for the same unknown ID.
        assertFalse(DataManager.editTimerRecord(context, 999999, "C002", "002", "08:00", "10:00", "x", "y", 2.0, 0, "", 0, "F"));
        assertEquals("0", valor(StringManager.editarTarea(999999, "C001", "x", "y", "E01", "2030-01-01", "1")));
    }

    @Test
    public void resultadoVacioEsListaVacia() {
        // A query with no rows gives an empty list rather than null, and so does a classification
        // lookup for a code that has none.
        assertTrue(consultar("SELECT ID FROM TMR_ACTIVIDADES WHERE ID = -1").isEmpty());
        assertTrue(new WebServiceHandler("127.0.0.1", StandIn.PUERTO).clasificaciones("0000000009").isEmpty());
    }

    @Test
    public void errorSqlDaNullOFalse() {
        // A SQL error gives null from the select path and false from the update path instead of
        // throwing.
        assertNull(consultar("SELECT NADA FROM TABLA_INEXISTENTE"));
        assertFalse(DataManager.genericCUDOnMainThread(context, "UPDATE TABLA_INEXISTENTE SET X = 1"));
    }
}
