/*
 * Defines serializable data holders that are filled from SOAP responses parsed by ksoap2, or from
 * generic rows. DbRecord and DbField form the generic row: each child object that carries "nombre"
 * and "valor" becomes one named field, in response order. The typed classes (Cliente, Evento,
 * Empleado, Clasificacion, Tarea, ActividadTimer) read a row by switching on upper-case column
 * names. Names they do not recognise are ignored. Conversion errors are swallowed, so an affected
 * field keeps its Java default (null or 0). Tarea also derives display labels for status and
 * priority, using today's date.
 */
package com.norvevo.mobiletimer.database;

import com.norvevo.mobiletimer.helpers.Functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

/**
 * Holds no state of its own and serves only as the enclosing scope for the nested types. Because
 * they share this enclosing class, the typed constructors can read DbRecord's private campos list
 * directly.
 */
public class Structures {

    /**
     * A code and name pair. It can be built from a raw SOAP row or from a DbRecord, and both paths
     * look for the same column names.
     */
    public static class Cliente implements Serializable {
        String codigo;
        String nombre;

        public Cliente(){}
        /**
         * Each child of soapObject is cast to SoapObject and read as a name/value entry. Only
         * CODIGO and NOMBRE are stored. The try wraps the whole loop, so the first failure (a
         * child that is not a SoapObject, or a missing or null valor) stops reading every later
         * child. Any field not yet reached stays null.
         */
        public Cliente(SoapObject soapObject){
            try{
                for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                    SoapObject property = (SoapObject)soapObject.getProperty(i);
                    // Children without a "nombre" entry are skipped quietly instead of ending the
                    // loop.
                    if (property.hasProperty("nombre")) {
                        String nombre = property.getProperty("nombre").toString();
                        switch (nombre){
                            case "CODIGO":
                                this.codigo = property.getProperty("valor").toString();
                                break;
                            case "NOMBRE":
                                this.nombre = property.getProperty("valor").toString();
                                break;
                        }
                    }
                }
            }catch (Exception ee){}
        }

        /**
         * Uses the same mapping as the SOAP constructor, but over fields that are already parsed.
         * A field with a null name (the switch throws) or a null value (toString throws) aborts
         * the loop, so later columns are lost.
         */
        public Cliente(DbRecord record) {
            try{
                for (DbField field: record.campos) {
                    switch (field.getNombre()) {
                        case "CODIGO":
                            this.codigo = field.getValor().toString();
                            break;
                        case "NOMBRE":
                            this.nombre = field.getValor().toString();
                            break;

                    }
                }
            }catch (Exception ee){}
        }

        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }
    }

    /**
     * An event code and name pair. It follows the same two-constructor pattern as Cliente, but the
     * key column is CODEVENT.
     */
    public static class Evento implements Serializable{
        String codevent;
        String nombre;

        public Evento(){}
        /**
         * Reads the row the same way as Cliente's SOAP constructor, including the rule that one
         * failing child stops the rest of the loop.
         */
        public Evento(SoapObject soapObject){
            try{
                for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                    SoapObject property = (SoapObject)soapObject.getProperty(i);
                    if (property.hasProperty("nombre")) {
                        String nombre = property.getProperty("nombre").toString();
                        switch (nombre){
                            case "CODEVENT":
                                this.codevent = property.getProperty("valor").toString();
                                break;
                            case "NOMBRE":
                                this.nombre = property.getProperty("valor").toString();
                                break;
                        }
                    }
                }
            }catch (Exception ee){}
        }

        /**
         * One try around the loop: a null name or value stops the remaining fields from loading.
         */
        public Evento(DbRecord record) {
            try{
                for (DbField field: record.campos) {
                    switch (field.getNombre()) {
                        case "CODEVENT":
                            this.codevent = field.getValor().toString();
                            break;
                        case "NOMBRE":
                            this.nombre = field.getValor().toString();
                            break;

                    }
                }
            }catch (Exception ee){}
        }

        public String getCodevent() {
            return codevent;
        }

        public void setCodevent(String codevent) {
            this.codevent = codevent;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }
    }

    /**
     * A code and name pair that can only be built from a DbRecord; it has no SOAP constructor.
     */
    public static class Empleado implements Serializable{
        String codigo;
        String nombre;

        public Empleado(){}
        /**
         * Recognises only CODIGO and NOMBRE. One failing field ends the loop, as in Cliente.
         */
        public Empleado(DbRecord record) {
            try{
                for (DbField field: record.campos) {
                    switch (field.getNombre()) {
                        case "CODIGO":
                            this.codigo = field.getValor().toString();
                            break;
                        case "NOMBRE":
                            this.nombre = field.getValor().toString();
                            break;

                    }
                }
            }catch (Exception ee){}
        }

        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }
    }

    /**
     * A code and description pair. The second column is DESCRIP rather than NOMBRE.
     */
    public static class Clasificacion implements Serializable{
        String codigo;
        String descrip;

        public Clasificacion(){}
        /**
         * Child entries are read the same way as in Cliente, so the first exception leaves the
         * remaining fields null.
         */
        public Clasificacion(SoapObject soapObject){
            try{
                for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                    SoapObject property = (SoapObject)soapObject.getProperty(i);
                    if (property.hasProperty("nombre")) {
                        String nombre = property.getProperty("nombre").toString();
                        switch (nombre){
                            case "CODIGO":
                                this.codigo = property.getProperty("valor").toString();
                                break;
                            case "DESCRIP":
                                this.descrip = property.getProperty("valor").toString();
                                break;
                        }
                    }
                }
            }catch (Exception ee){}
        }

        /**
         * A null name or value in any field aborts the loop, and later fields keep their defaults.
         */
        public Clasificacion(DbRecord record) {
            try{
                for (DbField field: record.campos) {
                    switch (field.getNombre()) {
                        case "CODIGO":
                            this.codigo = field.getValor().toString();
                            break;
                        case "DESCRIP":
                            this.descrip = field.getValor().toString();
                            break;

                    }
                }
            }catch (Exception ee){}
        }

        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public String getDescrip() {
            return descrip;
        }

        public void setDescrip(String descrip) {
            this.descrip = descrip;
        }
    }

    /**
     * A generic row: an ordered list of named fields that the typed classes convert into their own
     * fields.
     */
    public static class DbRecord implements Serializable {
        private ArrayList<DbField> campos;

        /**
         * Starts with an empty list, so iterating an empty record is valid and leaves the typed
         * objects at their defaults.
         */
        public DbRecord(){
            this.campos = new ArrayList<>();
        }
        /**
         * Every child becomes one DbField, in the order the response lists them. If a child is not
         * a SoapObject, the cast throws and the loop stops. Fields already added are kept, so the
         * record can be partial.
         */
        public DbRecord(SoapObject soapObject){
            this.campos = new ArrayList<>();
            try{
                for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                    SoapObject property = (SoapObject)soapObject.getProperty(i);
                    this.campos.add(new DbField(property));
                }
            }catch (Exception ee){

            }
        }

        /**
         * Returns the stored list itself, so changes made by the caller change this record.
         */
        public ArrayList<DbField> getCampos() {
            return campos;
        }

        /**
         * Keeps the caller's list reference as is; the list is not copied.
         */
        public void setCampos(ArrayList<DbField> campos) {
            this.campos = campos;
        }
    }
    /**
     * One column of a row. valor holds whatever object the SOAP layer returned, which is why
     * readers always call toString before parsing.
     */
    public static class DbField implements Serializable {
        private String nombre;
        private Object valor;

        public DbField(){}
        /**
         * nombre is read before valor. If reading nombre throws, both stay null. If only reading
         * valor throws, the name is kept and the value stays null.
         */
        public DbField(SoapObject soapObject){
            try{
                this.nombre = soapObject.getProperty("nombre").toString();
                this.valor = soapObject.getProperty("valor");
            }catch (Exception ee){

            }

        }

        public DbField(String nombre, Object valor) {
            this.nombre = nombre;
            this.valor = valor;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        public Object getValor() {
            return valor;
        }

        public void setValor(Object valor) {
            this.valor = valor;
        }
    }

    /**
     * A task row with identifiers, dates, status and priority codes, the assigned employee and the
     * hours booked.
     */
    public static class Tarea implements Serializable {
        int transacid;
        String numDoc;
        Date fecha;
        String nombre;
        String estatus;
        String notas;
        String codemp;
        String nombreEncargado;
        Date fechaLimite;
        String prioridad;
        int usuarioId;
        String numEntidad;
        /**
         * Boxed, so it stays null when TOTALHORAS is absent or fails to parse. ActividadTimer's
         * totalHoras is a primitive double and defaults to 0.
         */
        Double totalHoras;

        public Tarea(){}
        /**
         * Here the try sits inside the loop, so a bad field is skipped on its own and every other
         * column still loads. For example, an unparsable TRANSACID leaves transacid at 0, a null
         * value leaves a String field null, and a date shorter than ten characters leaves the date
         * null.
         */
        public Tarea(DbRecord record) {
            for (DbField field: record.campos) {
                try{
                    switch (field.getNombre()) {
                        case "TRANSACID":
                            this.transacid = Integer.parseInt(field.getValor().toString());
                            break;
                        case "NUM_DOC":
                            this.numDoc = field.getValor().toString();
                            break;
                        case "FECHA":
                            // Only the first ten characters go to Functions.stringToDate, so any
                            // trailing time text is dropped before parsing.
                            this.fecha = Functions.stringToDate(field.getValor().toString().substring(0, 10));
                            break;
                        case "NOMBRE":
                            this.nombre = field.getValor().toString();
                            break;
                        case "ESTATUS":
                            this.estatus = field.getValor().toString();
                            break;
                        case "NOTAS":
                            this.notas = field.getValor().toString();
                            break;
                        case "CODEMP":
                            this.codemp = field.getValor().toString();
                            break;
                        case "NEMPLEADO":
                            this.nombreEncargado = field.getValor().toString();
                            break;
                        case "FECHAF":
                            // Truncated to ten characters the same way as FECHA, so the limit and
                            // today's date in getEstatusDescription are both parsed from date-only
                            // text.
                            this.fechaLimite = Functions.stringToDate(field.getValor().toString().substring(0, 10));
                            break;
                        case "PRIORIDAD":
                            this.prioridad = field.getValor().toString();
                            break;
                        case "USUARIOID":
                            // int field: it stays 0 when the column is missing or not numeric.
                            this.usuarioId = Integer.parseInt(field.getValor().toString());
                            break;
                        case "NUM_ENTIDAD":
                            this.numEntidad = field.getValor().toString();
                            break;
                        case "TOTALHORAS":
                            this.totalHoras = Double.parseDouble(field.getValor().toString());
                            break;
                    }
                }catch (Exception ee){}
            }
        }

        public int getTransacid() {
            return transacid;
        }

        public void setTransacid(int transacid) {
            this.transacid = transacid;
        }

        public String getNumDoc() {
            return numDoc;
        }

        public void setNumDoc(String numDoc) {
            this.numDoc = numDoc;
        }

        public Date getFecha() {
            return fecha;
        }

        public void setFecha(Date fecha) {
            this.fecha = fecha;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        public String getEstatus() {
            return estatus;
        }

        public void setEstatus(String estatus) {
            this.estatus = estatus;
        }

        public String getNotas() {
            return notas;
        }

        public void setNotas(String notas) {
            this.notas = notas;
        }

        public String getCodemp() {
            return codemp;
        }

        public void setCodemp(String codemp) {
            this.codemp = codemp;
        }

        public String getNombreEncargado() {
            return nombreEncargado;
        }

        public void setNombreEncargado(String nombreEncargado) {
            this.nombreEncargado = nombreEncargado;
        }

        public Date getFechaLimite() {
            return fechaLimite;
        }

        public void setFechaLimite(Date fechaLimite) {
            this.fechaLimite = fechaLimite;
        }

        public String getPrioridad() {
            return prioridad;
        }

        public void setPrioridad(String prioridad) {
            this.prioridad = prioridad;
        }

        public int getUsuarioId() {
            return usuarioId;
        }

        public void setUsuarioId(int usuarioId) {
            this.usuarioId = usuarioId;
        }

        public String getNumEntidad() {
            return numEntidad;
        }

        public void setNumEntidad(String numEntidad) {
            this.numEntidad = numEntidad;
        }

        public Double getTotalHoras() {
            return totalHoras;
        }

        public void setTotalHoras(Double totalHoras) {
            this.totalHoras = totalHoras;
        }

        /**
         * Builds a label from the status code and from whether the deadline has passed. Today is
         * formatted as yyyy-MM-dd and parsed back with the same helper used for fechaLimite. A
         * deadline of today therefore compares equal and is not overdue; only a strictly earlier
         * day counts. A null fechaLimite is never overdue. estatus must be non-null, because every
         * branch calls equals on it.
         */
        public String getEstatusDescription(){
            String res = "";
            boolean vencida = this.fechaLimite != null && this.fechaLimite.getTime() < Functions.stringToDate(Functions.dateToString(Calendar.getInstance().getTime(), "yyyy-MM-dd")).getTime();

            // The overdue checks must come before the plain ones. Otherwise an overdue "P" or
            // empty status would read "Pendiente" instead of "No Realizada", and an overdue "X"
            // would read "En Proceso" instead of "En Atraso". For example, with yesterday as the
            // limit, "X" gives "En Atraso"; with tomorrow as the limit, the same "X" gives "En
            // Proceso". Overdue "C" and "R" fall through to their normal labels. Any other code
            // returns "".
            if (vencida && (this.estatus.equals("P") || this.estatus.equals(""))){
                res = "No Realizada";
            }else if (vencida && this.estatus.equals("X")){
                res = "En Atraso";
            } else if (this.estatus.equals("X")){
                res = "En Proceso";
            } else if (this.estatus.equals("C")){
                res = "Cancelada";
            } else if (this.estatus.equals("R")){
                res = "Realizada";
            } else if (this.estatus.equals("P") || this.estatus.equals("")){
                res = "Pendiente";
            }

            return res;
        }
        /**
         * Maps "1", "2" and "3" to Alta, Media and Baja, and anything else to "". String.valueOf
         * turns a null prioridad into the text "null", which matches no case, so the method
         * returns "" instead of throwing.
         */
        public String getPrioridadDescription(){
            String res = "";
            switch (String.valueOf(this.prioridad)){
                case "1":
                    res = "Alta";
                    break;
                case "2":
                    res = "Media";
                    break;
                case "3":
                    res = "Baja";
                    break;
            }

            return res;
        }
    }

    /**
     * One timed activity entry: client, date, start and end times, total hours, deduction minutes,
     * and links to an action, an event and a task.
     */
    public static class ActividadTimer implements Serializable{
        int id;
        String codcliente;
        String nombre;
        Date fecha;
        String horaInicio;
        String horaFin;
        /**
         * Primitive, so it reads 0 rather than null when TOTALHORAS is missing or unparsable.
         */
        double totalHoras;
        String notas;
        String codaccion;
        String nombreAccion;
        int descuentoMinutos; //Value in minutes
        String codevent;
        String procesadoIndividual;
        String nombreEvento;
        /**
         * 0 when the TAREAID column is absent or not an integer, so 0 also means no task was
         * loaded.
         */
        int tareaId;
        String tareaConcluida;
        String nombreTarea;

        public ActividadTimer(){}
        /**
         * Uses the same per-field try as Tarea. Each bad or null column is skipped alone: numeric
         * fields stay 0 and text fields stay null.
         */
        public ActividadTimer(DbRecord record) {
            for (DbField field: record.campos) {
                try{
                    switch (field.getNombre()) {
                        case "ID":
                            this.id = Integer.parseInt(field.getValor().toString());
                            break;
                        case "CODCLIENTE":
                            this.codcliente = field.getValor().toString();
                            break;
                        case "NOMBRE":
                            this.nombre = field.getValor().toString();
                            break;
                        case "FECHA":
                            // As in Tarea, only the first ten characters are parsed, so any time
                            // part is discarded. A shorter value throws and leaves fecha null.
                            this.fecha = Functions.stringToDate(field.getValor().toString().substring(0, 10));
                            break;
                        case "HORAINICIO":
                            // Start and end times are kept as the raw text from the row and are
                            // not parsed here.
                            this.horaInicio = field.getValor().toString();
                            break;
                        case "HORAFIN":
                            this.horaFin = field.getValor().toString();
                            break;
                        case "TOTALHORAS":
                            this.totalHoras = Double.parseDouble(field.getValor().toString());
                            break;
                        case "NOTAS":
                            this.notas = field.getValor().toString();
                            break;
                        case "CODACCION":
                            this.codaccion = field.getValor().toString();
                            break;
                        case "NOMBRE_ACCION":
                            this.nombreAccion = field.getValor().toString();
                            break;
                        case "DESCUENTO_MINUTOS":
                            // Throws on non-integer text such as a decimal, which leaves the
                            // deduction at 0 for that row.
                            this.descuentoMinutos = Integer.parseInt(field.getValor().toString());
                            break;
                        case "CODEVENT":
                            this.codevent = field.getValor().toString();
                            break;
                        case "PROCESADO_INDIVIDUAL":
                            this.procesadoIndividual = field.getValor().toString();
                            break;
                        case "NEVENTO":
                            this.nombreEvento = field.getValor().toString();
                            break;
                        case "TAREAID":
                            this.tareaId = Integer.parseInt(field.getValor().toString());
                            break;
                        case "TAREA_CONCLUIDA":
                            this.tareaConcluida = field.getValor().toString();
                            break;
                        case "NTAREA":
                            this.nombreTarea = field.getValor().toString();
                            break;
                    }
                }catch (Exception ee){}
            }
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCodcliente() {
            return codcliente;
        }

        public void setCodcliente(String codcliente) {
            this.codcliente = codcliente;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        public Date getFecha() {
            return fecha;
        }

        public void setFecha(Date fecha) {
            this.fecha = fecha;
        }

        public String getHoraInicio() {
            return horaInicio;
        }

        public void setHoraInicio(String horaInicio) {
            this.horaInicio = horaInicio;
        }

        public String getHoraFin() {
            return horaFin;
        }

        public void setHoraFin(String horaFin) {
            this.horaFin = horaFin;
        }

        public double getTotalHoras() {
            return totalHoras;
        }

        public void setTotalHoras(double totalHoras) {
            this.totalHoras = totalHoras;
        }

        public String getNotas() {
            return notas;
        }

        public void setNotas(String notas) {
            this.notas = notas;
        }

        public String getCodaccion() {
            return codaccion;
        }

        public void setCodaccion(String codaccion) {
            this.codaccion = codaccion;
        }

        public String getNombreAccion() {
            return nombreAccion;
        }

        public void setNombreAccion(String nombreAccion) {
            this.nombreAccion = nombreAccion;
        }

        public int getDescuentoMinutos() {
            return descuentoMinutos;
        }

        public void setDescuentoMinutos(int descuentoMinutos) {
            this.descuentoMinutos = descuentoMinutos;
        }

        public String getCodevent() {
            return codevent;
        }

        public void setCodevent(String codevent) {
            this.codevent = codevent;
        }

        public String getProcesadoIndividual() {
            return procesadoIndividual;
        }

        public void setProcesadoIndividual(String procesadoIndividual) {
            this.procesadoIndividual = procesadoIndividual;
        }

        public String getNombreEvento() {
            return nombreEvento;
        }

        public void setNombreEvento(String nombreEvento) {
            this.nombreEvento = nombreEvento;
        }

        public int getTareaId() {
            return tareaId;
        }

        public void setTareaId(int tareaId) {
            this.tareaId = tareaId;
        }

        public String getTareaConcluida() {
            return tareaConcluida;
        }

        public void setTareaConcluida(String tareaConcluida) {
            this.tareaConcluida = tareaConcluida;
        }

        public String getNombreTarea() {
            return nombreTarea;
        }

        public void setNombreTarea(String nombreTarea) {
            this.nombreTarea = nombreTarea;
        }
    }
}
