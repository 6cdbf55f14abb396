/*
 * Calls a SOAP 1.1 web service whose endpoint is built once from a host and an optional port. Each
 * public method follows the same steps: build a SoapObject for one operation with its parameters,
 * wrap it in an envelope, post it through HttpTransportSE with the namespace plus operation name
 * as the SOAP action, then read the reply. Scalar replies are cast to SoapPrimitive and parsed
 * into a String, int or boolean. List replies go to Deserialization. Failures come back as
 * sentinels: "offline", 0, false, or null with sError set. The request, envelope and result fields
 * are overwritten by every call, so calls on one instance must not overlap.
 */
package com.norvevo.mobiletimer.database;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceHandler {
    /**
     * Every operation's SOAP action is this namespace followed directly by the operation name, so
     * the namespace must keep its trailing slash for the two to join correctly.
     */
    public static final String NAMESPACE = "http://ws.com/";
    public static final String METHOD_CLIENTES = "clientes";
    public static final String METHOD_CLASIFICACIONES = "clasificaciones";
    public static final String METHOD_EVENTOS = "eventos";
    public static final String METHOD_ACTIVIDADES_TIMER = "actividadesTimer";
    public static final String METHOD_CREAR_REGISTRO_TIMER = "crearRegistroTimer"; // Creates a new record into timer table and returns the id
    public static final String METHOD_EDITAR_REGISTRO_TIMER = "editarRegistroTimer"; // Updates an existing record in timer table
    public static final String METHOD_ENVIAR_REPORTE = "enviarReporte";
    public static final String METHOD_CREAR_REPORTE = "crearReporte";
    public static final String METHOD_CONSULTAR_TRANSACID_REPORTE = "consultarTransacidReporte";
    public static final String METHOD_GENERIC_CUD_Query = "genericCUDQuery";
    public static final String METHOD_GENERIC_SELECT_QUERY = "genericSelectQuery";
    public static final String METHOD_TEST_AVAILABILITY = "testAvailability";
    /**
     * Path appended after the host and optional port when the constructor builds URL.
     */
    public static final String URL_TAIL = "/NorvevoMobileWS/NorvevoMobile";
    /**
     * Holds e.toString() of the last failure, but only the list-returning methods set it. A
     * successful call never clears it, so it may describe an earlier failure.
     */
    public String sError;
    /**
     * Fixed at construction; every call opens a new HttpTransportSE against it.
     */
    private String URL;

    /**
     * Per-call working state kept as fields. Each method replaces request and envelope before use
     * and writes its reply into one of the three result fields.
     */
    private SoapObject request = null;
    private SoapSerializationEnvelope envelope = null;
    private SoapPrimitive resultRequestSOAP = null;
    private SoapObject resultRequestSOAPObject = null;
    private Object resultRequestObject = null;

    public WebServiceHandler(String inputUrl, String inputPort) {

        if(!inputPort.equals(""))
            this.URL = "http://" + inputUrl + ":" + inputPort + URL_TAIL;
        else
            this.URL = "http://" + inputUrl + URL_TAIL;
    }

    /**
     * Returns the server's reply text unchanged. Any failure, including parse errors, timeouts, a
     * non-primitive reply or a null reply, yields the literal "offline".
     */
    public String checkAvailability(){

        try{
            request = new SoapObject(NAMESPACE, METHOD_TEST_AVAILABILITY);

            // Envelope
            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.setOutputSoapObject(request);

            HttpTransportSE transporte = new HttpTransportSE(URL);

            // Invoke the WS

            try {
                transporte.call(NAMESPACE + METHOD_TEST_AVAILABILITY, envelope);
                // If the reply is a complex object, the cast throws ClassCastException, which only
                // the outer catch handles, so the method still returns "offline".
                resultRequestSOAP = (SoapPrimitive) envelope
                        .getResponse();
            } catch(org.xmlpull.v1.XmlPullParserException e) {
                return "offline";
            } catch(java.net.SocketTimeoutException e){
                return "offline";
            }

            // A null reply makes toString throw here. The outer catch turns that into "offline"
            // too.
            return resultRequestSOAP.toString();
        } catch (Exception e) {
            return "offline";
        }
    }

    /**
     * Sends clasificid as a string property and returns the deserialized list. On a transport,
     * parse or deserialization error it returns null and records the error in sError.
     */
    public ArrayList<Structures.Clasificacion> clasificaciones(String clasificid){

        try{
            // SoapObject request
            request = new SoapObject(NAMESPACE, METHOD_CLASIFICACIONES);
            request.addProperty("clasificid", clasificid);

            // Envelope
            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.setOutputSoapObject(request);

            HttpTransportSE transporte = new HttpTransportSE(URL);

            // Invoke the WS

            try {
                transporte.call(NAMESPACE + METHOD_CLASIFICACIONES, envelope);
                // Stored as a plain Object, not cast, because list replies are complex structures
                // that Deserialization interprets.
                resultRequestObject = envelope
                        .getResponse();
            } catch (IOException e) {
                sError = e.toString();
                return null;
            } catch (org.xmlpull.v1.XmlPullParserException e) {
                sError = e.toString();
                return null;
            }

            // Exceptions thrown during deserialization fall through to the outer catch below,
            // which sets sError and returns null.
            return Deserialization.clasificacionesDeserialization(resultRequestObject);
        } catch (Exception e) {
            sError = e.toString();
            return null;
        }
    }

    /**
     * Takes no parameters. The request carries only the operation name, and the reply follows the
     * same null-plus-sError failure path as clasificaciones.
     */
    public ArrayList<Structures.Cliente> clientes(){

        try{

            // SoapObject request
            request = new SoapObject(NAMESPACE, METHOD_CLIENTES);

            // Envelope
            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.setOutputSoapObject(request);

            HttpTransportSE transporte = new HttpTransportSE(URL);

            // Invoke the WS
            try {
                transporte.call(NAMESPACE + METHOD_CLIENTES, envelope);
                resultRequestObject = envelope
                        .getResponse();
            }catch (IOException e) {
                sError = e.toString();
                return null;
            } catch (org.xmlpull.v1.XmlPullParserException e) {
                sError = e.toString();
                return null;
            }

            return Deserialization.clientesDeserialization(resultRequestObject);
        } catch (Exception e) {
            sError = e.toString();
            return null;
        }
    }

    /**
     * Returns the integer the server replies with, per the constant's comment the new record id.
     * Every failure returns 0, so callers cannot tell a failure from a reply of 0.
     */
    public int crearRegistroTimer(int userid, String codcliente, String codaccion, String horaInicio, String horaFin, String notas, String nombre, double totalHoras, int descuento, String codevent){

        try{
            // SoapObject request
            request = new SoapObject(NAMESPACE, METHOD_CREAR_REGISTRO_TIMER);

            // Property names must match the server's parameter names exactly. The ints go as
            // numeric properties and the strings as-is.
            request.addProperty("userid", userid);
            request.addProperty("codcliente", codcliente);
            request.addProperty("codaccion", codaccion);
            request.addProperty("horaInicio", horaInicio);
            request.addProperty("horaFin", horaFin);
            request.addProperty("notas", notas);
            request.addProperty("nombre", nombre);
            // The double is sent as text produced by String.valueOf; for example 1.5 becomes "1.5"
            // and 2 becomes "2.0".
            request.addProperty("totalHoras", String.valueOf(totalHoras));
            request.addProperty("descuento", descuento);
            request.addProperty("codevent", codevent);

            // Envelope
            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.setOutputSoapObject(request);

            HttpTransportSE transporte = new HttpTransportSE(URL);

            // Invoke the WS

            try {
                transporte.call(NAMESPACE + METHOD_CREAR_REGISTRO_TIMER,
                        envelope);

                // A complex or null reply fails the cast or the later parse and ends in the outer
                // catch, returning 0.
                resultRequestSOAP = (SoapPrimitive) envelope
                        .getResponse();
            } catch(org.xmlpull.v1.XmlPullParserException e) {
                return 0;
            } catch(java.net.SocketTimeoutException e){
                return 0;
            }

            // A reply that is not a plain integer, such as "12.0" or an empty string, throws
            // NumberFormatException, which the outer catch converts to 0.
            return Integer.parseInt(resultRequestSOAP.toString());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same parameters as crearRegistroTimer except the first, which is the record id rather than a
     * user id. Returns whatever boolean the server's reply parses to.
     */
    public boolean editarRegistroTimer(int id, String codcliente, String codaccion, String horaInicio, String horaFin, String notas, String nombre, double totalHoras, int descuento, String codevent){

        try{
            // SoapObject request
            request = new SoapObject(NAMESPACE, METHOD_EDITAR_REGISTRO_TIMER);

            request.addProperty("id", id);
            request.addProperty("codcliente", codcliente);
            request.addProperty("codaccion", codaccion);
            request.addProperty("horaInicio", horaInicio);
            request.addProperty("horaFin", horaFin);
            request.addProperty("notas", notas);
            request.addProperty("nombre", nombre);
            request.addProperty("totalHoras", String.valueOf(totalHoras));
            request.addProperty("descuento", descuento);
            request.addProperty("codevent", codevent);

            // Envelope
            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.setOutputSoapObject(request);

            HttpTransportSE transporte = new HttpTransportSE(URL);

            // Invoke the WS

            try {
                transporte.call(NAMESPACE + METHOD_EDITAR_REGISTRO_TIMER,
                        envelope);

                resultRequestSOAP = (SoapPrimitive) envelope
                        .getResponse();
            } catch(org.xmlpull.v1.XmlPullParserException e) {
                return false;
            } catch(java.net.SocketTimeoutException e){
                return false;
            }

            // Boolean.parseBoolean is true only for "true" in any letter case. Any other reply,
            // including an error message, reads as false, just like a failure.
            return Boolean.parseBoolean(resultRequestSOAP.toString());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fetches the event list with no parameters. It fails to null with sError set, the same way
     * clientes does.
     */
    public ArrayList<Structures.Evento> eventos(){

        try{
            request = new SoapObject(
                    NAMESPACE, METHOD_EVENTOS);

            // Envelope
            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.setOutputSoapObject(request);

            HttpTransportSE transporte = new HttpTransportSE(URL);

            // Invoke the WS
            try {
                transporte.call(NAMESPACE + METHOD_EVENTOS, envelope);
                // Unlike the scalar methods, only IOException and XmlPullParserException are
                // handled here. SocketTimeoutException is an IOException, so it is caught by the
                // first clause.
                resultRequestObject = envelope.getResponse();
            } catch (IOException e) {
                sError = e.toString();
                return null;
            } catch (org.xmlpull.v1.XmlPullParserException e) {
                sError = e.toString();
                return null;
            }

            return Deserialization.eventosDeserialization(resultRequestObject);
        } catch (Exception e) {
            sError = e.toString();
            return null;
        }
    }

    /**
     * Sends the transacid together with mail settings (account, password, server, port as a
     * string, sender name). It returns true only when the server replies "true".
     */
    public boolean enviarReporte(int transacid, String email, String cuenta, String pass, String server, String port, String senderName){

        try{
            request = new SoapObject(
                    NAMESPACE, METHOD_ENVIAR_REPORTE);

            request.addProperty("transacid", transacid);
            request.addProperty("email", email);
            request.addProperty("cuenta", cuenta);
            request.addProperty("pass", pass);
            request.addProperty("server", server);
            request.addProperty("port", port);
            request.addProperty("senderName", senderName);

            // Envelope
            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.setOutputSoapObject(request);

            HttpTransportSE transporte = new HttpTransportSE(URL);

            // Invoke the WS
            try {
                transporte.call(NAMESPACE + METHOD_ENVIAR_REPORTE, envelope);

                // The scalar methods catch only parse and timeout errors here. Other IO errors,
                // such as a refused connection, reach the outer catch and give the same false
                // result.
                resultRequestSOAP = (SoapPrimitive) envelope
                        .getResponse();
            } catch(org.xmlpull.v1.XmlPullParserException e) {
                return false;
            } catch(java.net.SocketTimeoutException e){
                return false;
            }

            return Boolean.parseBoolean(resultRequestSOAP.toString());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends a record id and returns the integer reply. 0 means either failure or a literal 0 from
     * the server.
     */
    public int crearReporte(int id){

        try{
            request = new SoapObject(
                    NAMESPACE, METHOD_CREAR_REPORTE);

            request.addProperty("id", id);

            // Envelope
            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.setOutputSoapObject(request);

            HttpTransportSE transporte = new HttpTransportSE(URL);

            // Invoke the WS
            try {
                transporte.call(NAMESPACE + METHOD_CREAR_REPORTE, envelope);

                resultRequestSOAP = (SoapPrimitive) envelope
                        .getResponse();
            } catch(org.xmlpull.v1.XmlPullParserException e) {
                return 0;
            } catch(java.net.SocketTimeoutException e){
                return 0;
            }
            // The same parse rule as crearRegistroTimer applies: the reply must be a plain integer
            // string, or the method returns 0.
            return Integer.parseInt(resultRequestSOAP.toString());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Looks up an integer for the given id and follows the same 0-on-failure convention as
     * crearReporte, so a missing value and an error look alike.
     */
    public int consultarTransacidReporte(int id){

        try{
            request = new SoapObject(
                    NAMESPACE, METHOD_CONSULTAR_TRANSACID_REPORTE);

            request.addProperty("id", id);

            // Envelope
            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.setOutputSoapObject(request);

            HttpTransportSE transporte = new HttpTransportSE(URL);

            // Invoke the WS
            try {
                transporte.call(NAMESPACE + METHOD_CONSULTAR_TRANSACID_REPORTE, envelope);

                resultRequestSOAP = (SoapPrimitive) envelope
                        .getResponse();
            } catch(org.xmlpull.v1.XmlPullParserException e) {
                return 0;
            } catch(java.net.SocketTimeoutException e){
                return 0;
            }
            return Integer.parseInt(resultRequestSOAP.toString());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Passes the query text to the server unchanged. It returns true only when the reply is "true"
     * in any case, and false for every failure or any other reply.
     */
    public boolean genericCUDQuery(String query){

        try{
            request = new SoapObject(
                    NAMESPACE, METHOD_GENERIC_CUD_Query);

            request.addProperty("query", query);

            // Envelope
            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.setOutputSoapObject(request);

            HttpTransportSE transporte = new HttpTransportSE(URL);

            // Invoke the WS
            try {
                transporte.call(NAMESPACE + METHOD_GENERIC_CUD_Query, envelope);

                resultRequestSOAP = (SoapPrimitive) envelope
                        .getResponse();
            } catch(org.xmlpull.v1.XmlPullParserException e) {
                return false;
            } catch(java.net.SocketTimeoutException e){
                return false;
            }

            return Boolean.parseBoolean(resultRequestSOAP.toString());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Passes the query text to the server unchanged. Rows come back as DbRecord entries built by
     * genericDeserialization.
     */
    public ArrayList<Structures.DbRecord> genericSelectQuery(String query){

        try{
            request = new SoapObject(
                    NAMESPACE, METHOD_GENERIC_SELECT_QUERY);

            request.addProperty("query", query);

            // Envelope
            envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.setOutputSoapObject(request);

            HttpTransportSE transporte = new HttpTransportSE(URL);

            // Invoke the WS
            try {
                transporte.call(NAMESPACE + METHOD_GENERIC_SELECT_QUERY, envelope);
                resultRequestObject = envelope.getResponse();
            } catch (IOException e) {
                sError = e.toString();
                return null;
            } catch (org.xmlpull.v1.XmlPullParserException e) {
                sError = e.toString();
                return null;
            }

            // On success sError is not reset, so callers should check for a null return rather
            // than a non-null sError to detect failure.
            return Deserialization.genericDeserialization(resultRequestObject);
        } catch (Exception e) {
            sError = e.toString();
            return null;
        }
    }
}
