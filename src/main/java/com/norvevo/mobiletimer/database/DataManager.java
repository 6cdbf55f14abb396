/*
 * Static gateway from screens to the remote web service. Each method builds a new
 * WebServiceHandler from the server IP and port that Functions reads for the given context, then
 * runs one request: catalog reads, timer record create or edit, report creation and mailing, or
 * raw select and create/update/delete queries. Methods that run blocking network calls from the
 * main thread save StrictMode's thread policy, switch to permitAll, and restore the saved policy
 * afterwards. The other methods leave the policy as it is. Query text comes from StringManager,
 * and select rows become typed lists through Functions.parseRecordList.
 */
package com.norvevo.mobiletimer.database;

import android.content.Context;
import android.os.StrictMode;

import com.norvevo.mobiletimer.helpers.Functions;
import com.norvevo.mobiletimer.helpers.StringManager;

import java.util.ArrayList;

public class DataManager {
    public static ArrayList<Structures.Clasificacion> getClasificacionDetail(Context context){
        // Keeps the current policy so it can be restored once the request returns. permitAll lifts
        // the network-on-main-thread check only for the calls in between.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder().permitAll().build()
        );

        WebServiceHandler wsHandler = new WebServiceHandler(Functions.getServerIp(context),Functions.getServerPort(context));
        // The classification list is filtered by the acciones value stored for this context.
        ArrayList<Structures.Clasificacion> clasificaciones = wsHandler.clasificaciones(Functions.getAcciones(context));

        StrictMode.setThreadPolicy(oldPolicy);

        return clasificaciones;
    }

    public static ArrayList<Structures.Cliente> getClientesInformation(Context context){
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder().permitAll().build()
        );

        WebServiceHandler wsHandler = new WebServiceHandler(Functions.getServerIp(context),Functions.getServerPort(context));
        ArrayList<Structures.Cliente> clientes = wsHandler.clientes();

        StrictMode.setThreadPolicy(oldPolicy);

        return clientes;
    }

    public static ArrayList<Structures.Evento> getEventosInformation(Context context,String codcli){
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder().permitAll().build()
        );

        WebServiceHandler wsHandler = new WebServiceHandler(Functions.getServerIp(context),Functions.getServerPort(context));
        // Rows from the events query for this client are mapped to Evento objects. The cast is
        // unchecked, so it depends on parseRecordList returning an ArrayList of that class.
        ArrayList<Structures.Evento> eventos = (ArrayList<Structures.Evento>)Functions
                .parseRecordList(wsHandler.genericSelectQuery(StringManager.consultarEventos(codcli)),Structures.Evento.class);

        StrictMode.setThreadPolicy(oldPolicy);

        return eventos;
    }

    /**
     * Does not change the thread policy, unlike the three readers above.
     */
    public static ArrayList<Structures.ActividadTimer> getActividadesTimer(Context context){
        WebServiceHandler wsHandler = new WebServiceHandler(Functions.getServerIp(context),Functions.getServerPort(context));

        // The query is scoped by the stored user id, acciones and getDiasAntiguedad values, all
        // read from the context.
        return (ArrayList<Structures.ActividadTimer>)Functions.parseRecordList(wsHandler.genericSelectQuery(
                StringManager.consultarActividadesTimer(
                        Functions.getUserId(context),
                        Functions.getAcciones(context),
                        Functions.getDiasAntiguedad(context)
                )
        ),Structures.ActividadTimer.class);
    }

    /**
     * The insert runs through genericSelectQuery so that the row the server sends back can be
     * read.
     */
    public static int createTimerRecord(Context context,int userid, String codcliente, String codaccion, String horaInicio, String horaFin, String notas, String nombre, double totalHoras, int descuento,
                                        String codevent,int tareaid,String tareaConcluida){


        WebServiceHandler wsHandler = new WebServiceHandler(Functions.getServerIp(context),Functions.getServerPort(context));
        ArrayList<Structures.DbRecord> rec = wsHandler.genericSelectQuery(StringManager.crearActividadTimer(
                userid, codcliente, codaccion, horaInicio, horaFin, notas, nombre, totalHoras, descuento,
                codevent,tareaid,tareaConcluida
        ));

        // The first field of the first row is parsed as the new record's id; for example, a
        // returned "42" yields 42. An empty result yields 0, and a non-numeric value throws
        // NumberFormatException.
        if(rec.size()>0){
            return Integer.parseInt(rec.get(0).getCampos().get(0).getValor().toString());
        }

        return 0;
    }

    /**
     * Editar registro seleccionado existente en el servidor (Accion)
     * @param context Interfaz llamante
     * @param id Registro a editar
     *  */
    public static boolean editTimerRecord(Context context, int id, String codcliente, String codaccion, String horaInicio, String horaFin, String notas, String nombre, double totalHoras, int descuento,
                                          String codevent,int tareaid,String tareaConcluida){

        WebServiceHandler wsHandler = new WebServiceHandler(Functions.getServerIp(context),Functions.getServerPort(context));
        ArrayList<Structures.DbRecord> rec = wsHandler.genericSelectQuery(StringManager.editarActividadTimer(
                id,codcliente, codaccion, horaInicio, horaFin, notas, nombre, totalHoras, descuento,codevent,tareaid,tareaConcluida
        ));

        if(rec.size()>0){
            // Success only when that field reads exactly "1"; any other value, or an empty result,
            // gives false.
            return rec.get(0).getCampos().get(0).getValor().toString().equals("1");
        }

        return false;

    }

    /**
     * The caller supplies the report's transacid and the recipient address. The sending account,
     * its password, the mail server, port and sender name all come from settings stored for the
     * context.
     */
    public static boolean sendReport(Context context,int transacid,String email){
        WebServiceHandler wsHandler = new WebServiceHandler(Functions.getServerIp(context),Functions.getServerPort(context));

        return  wsHandler.enviarReporte(transacid,email, Functions.getAccountMail(context),Functions.getAccountPass(context),
                Functions.getMailServer(context),Functions.getMailPort(context),Functions.getSenderName(context));
    }

    /**
     * Asks the server to build a report for the timer record and returns the handler's integer
     * result.
     */
    public static int createReportFromActividad(Context context, int timerid){
        WebServiceHandler wsHandler = new WebServiceHandler(Functions.getServerIp(context),Functions.getServerPort(context));
        return wsHandler.crearReporte(timerid);
    }

    /**
     * Looks up the report transacid linked to the given timer record.
     */
    public static int getTransacidFromActividad(Context context, int timerid){
        WebServiceHandler wsHandler = new WebServiceHandler(Functions.getServerIp(context),Functions.getServerPort(context));
        return wsHandler.consultarTransacidReporte(timerid);
    }

    /**
     * Runs the query with no StrictMode change; genericCUDOnMainThread wraps the same call in a
     * temporary permitAll policy.
     */
    public static boolean genericCUDOnBackGround(Context context,String query){
        WebServiceHandler wsHandler = new WebServiceHandler(Functions.getServerIp(context),Functions.getServerPort(context));
        return wsHandler.genericCUDQuery(query);
    }

    public static boolean genericCUDOnMainThread(Context context,String query){
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder().permitAll().build()
        );

        WebServiceHandler wsHandler = new WebServiceHandler(Functions.getServerIp(context),Functions.getServerPort(context));
        boolean res = wsHandler.genericCUDQuery(query);

        // Restores the policy saved before the request so that later main-thread work is checked
        // again.
        StrictMode.setThreadPolicy(oldPolicy);

        return res;
    }

    /**
     * Returns the handler's raw rows unchanged; callers map them with parseRecordList themselves
     * when they need typed objects.
     */
    public static ArrayList<Structures.DbRecord> genericSelectOnBackGround(Context context,String query){
        WebServiceHandler wsHandler = new WebServiceHandler(Functions.getServerIp(context),Functions.getServerPort(context));
        return wsHandler.genericSelectQuery(query);
    }

    /**
     * Same select as genericSelectOnBackGround, but bracketed by the save, permitAll and restore
     * sequence so it can run on the main thread.
     */
    public static ArrayList<Structures.DbRecord> genericSelectOnMainThread(Context context,String query){
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder().permitAll().build()
        );

        WebServiceHandler wsHandler = new WebServiceHandler(Functions.getServerIp(context),Functions.getServerPort(context));
        ArrayList<Structures.DbRecord> res = wsHandler.genericSelectQuery(query);

        StrictMode.setThreadPolicy(oldPolicy);

        return res;
    }
}
