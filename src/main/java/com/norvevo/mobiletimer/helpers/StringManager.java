/*
 * Builds SQL statement text for an activity timer and task list, one static method per statement,
 * and executes nothing itself. Each method returns a finished query string. Text arguments pass
 * through escape and are wrapped in single quotes, while int and double arguments are inserted
 * with String.valueOf and no quotes. There are no fields, so calls may come in any order.
 */
package com.norvevo.mobiletimer.helpers;

public class StringManager {
    // Doubles single quotes so a value cannot end its SQL string literal; null stays null
    private static String escape(String value) {
        // Java concatenation turns a null result into the text null, so a null argument reaches
        // the database as the quoted word 'null' rather than SQL NULL. For example, it's becomes
        // it''s.
        return value == null ? null : value.replace("'", "''");
    }

    public static String crearActividadTimer(
            int userid,
            String codcliente,
            String codaccion,
            String horaInicio,
            String horaFin,
            String notas,
            String nombre,
            double totalHoras,
            int descuento,
            String codevent,
            int tareaid,
            String tarea_concluida) {
        // Arguments go to the procedure in the order of the method's parameters. totalHoras uses
        // Double.toString form: 1.5 gives 1.5, but 0.0001 gives 1.0E-4. The statement reads the
        // procedure's ID column, the key of the new activity.
        String query = "SELECT ID FROM SP_MOBILEAPPS_CREARACTIVIDAD_2("
                + String.valueOf(userid) + ", '"
                + escape(codcliente) + "', '"
                + escape(codaccion) + "', '"
                + escape(horaInicio) + "', '"
                + escape(horaFin) + "', '"
                + escape(notas) + "', '"
                + escape(nombre) + "', "
                + String.valueOf(totalHoras) + ", "
                + String.valueOf(descuento) + ", '"
                + escape(codevent) + "', "
                + String.valueOf(tareaid)
                + ", '"
                + escape(tarea_concluida) + "')";
        return query;
    }

    public static String editarActividadTimer(
            int id,
            String codcliente,
            String codaccion,
            String horaInicio,
            String horaFin,
            String notas,
            String nombre,
            double totalHoras,
            int descuento,
            String codevent,
            int tareaid,
            String tarea_concluida) {
        // Has the same argument layout as crearActividadTimer, except that the first value is the
        // existing activity id rather than the user id. The statement reads a CONFIRM column
        // instead of an ID.
        String query = "SELECT CONFIRM FROM SP_MOBILEAPPS_EDITACTIVIDAD_2("
                + String.valueOf(id) + ", '"
                + escape(codcliente) + "', '"
                + escape(codaccion) + "', '"
                + escape(horaInicio) + "', '"
                + escape(horaFin) + "', '"
                + escape(notas) + "', '"
                + escape(nombre) + "', "
                + String.valueOf(totalHoras) + ", "
                + String.valueOf(descuento) + ", '"
                + escape(codevent) + "', "
                + String.valueOf(tareaid)
                + ", '"
                + escape(tarea_concluida) + "')";
        return query;
    }

    public static String consultarActividadesTimer(int userid, String clasificid, int dias) {
        // The window spans from CURRENT_DATE minus (dias - 1) to CURRENT_DATE, inclusive. With
        // dias 7 it covers today and the six days before; with 1 it covers only today; with 0 the
        // lower bound is tomorrow, so no rows match. Subqueries fill in the action description for
        // the given clasificid, the event name and the task name. The event and task names come
        // back as empty strings when there is no code or task.
        String query = "SELECT ID, CODCLIENTE, NOMBRE, FECHA, HORAINICIO, HORAFIN, TOTALHORAS, CAST(NOTAS AS VARCHAR(2000)) AS NOTAS, "
                + "CODACCION, (SELECT DESCRIP FROM DCLASIFIC WHERE CODIGO = TMR_ACTIVIDADES.CODACCION AND CLASIFICID = '"
                + escape(clasificid) + "') "
                + "AS NOMBRE_ACCION, DESCUENTO_MINUTOS, (CASE WHEN CODEVENT IS NULL THEN '' ELSE CODEVENT END) AS CODEVENT, "
                + "PROCESADO_INDIVIDUAL, (CASE WHEN CODEVENT IS NOT NULL AND CODEVENT <> '' THEN (SELECT NOMBRE FROM EVENTOS "
                + "WHERE CODEVENT = TMR_ACTIVIDADES.CODEVENT) ELSE '' END) AS NEVENTO, "
                + "(CASE WHEN TAREAID IS NULL THEN 0 ELSE TAREAID END) AS TAREAID, TAREA_CONCLUIDA, (CASE WHEN TAREAID IS NOT NULL AND TAREAID <> 0 THEN (SELECT NOMBRE FROM CTRANSAC WHERE TRANSACID = TMR_ACTIVIDADES.TAREAID) ELSE '' END) "
                + "AS NTAREA FROM TMR_ACTIVIDADES WHERE USUARIOID = "
                + String.valueOf(userid) + " AND FECHA BETWEEN (CURRENT_DATE - ("
                + String.valueOf(dias) + " - 1)) AND CURRENT_DATE ORDER BY FECHA DESC";
        return query;
    }

    public static String consultarTareasParaActividades() {
        // Open tasks are rows with TIPO_DOC 'TAR' whose ESTATUS is neither 'C' nor 'R'. Every task
        // query here uses this filter.
        String query = "SELECT TRANSACID, NOMBRE,  CAST(NOTAS AS VARCHAR(2000)) AS NOTAS, "
                + "(SELECT NOMBRE FROM EMPLEADOS WHERE CODIGO = CTRANSAC.CODEMP) AS NEMPLEADO "
                + "FROM CTRANSAC WHERE TIPO_DOC = 'TAR' AND ESTATUS NOT IN ('C', 'R')";
        return query;
    }

    public static String consultarTareasPropias(int userid) {
        // A task matches if the user created it, or if its CODEMP belongs to the employee linked
        // to this user in USUARIOS. TOTALHORAS sums the hours of all activities pointing at the
        // task, and gives 0 when there are none.
        String query = "SELECT TRANSACID, NUM_DOC, FECHA, NOMBRE, ESTATUS, CAST(NOTAS AS VARCHAR(2000)) AS NOTAS, CODEMP, "
                + "(SELECT NOMBRE FROM EMPLEADOS WHERE CODIGO = CTRANSAC.CODEMP) AS NEMPLEADO, FECHAF, PRIORIDAD, USUARIOID, "
                + "(CASE WHEN NUM_ENTIDAD IS NULL THEN '' ELSE NUM_ENTIDAD END) AS NUM_ENTIDAD, "
                + "(SELECT (CASE WHEN SUM(TOTALHORAS) IS NULL THEN 0 ELSE SUM(TOTALHORAS) END) AS TOTALHORAS "
                + "FROM TMR_ACTIVIDADES WHERE TAREAID = CTRANSAC.TRANSACID) "
                + "AS TOTALHORAS FROM CTRANSAC WHERE TIPO_DOC = 'TAR' AND ESTATUS NOT IN ('C', 'R') "
                + "AND (USUARIOID = " + String.valueOf(userid) + " OR "
                + "(SELECT USUARIOID FROM USUARIOS WHERE CODEMP = CTRANSAC.CODEMP) "
                + "= " + String.valueOf(userid) + ")";
        return query;
    }

    public static String consultarTodasTareas() {
        // Returns the same columns and open-task filter as consultarTareasPropias, without the
        // user condition.
        String query = "SELECT TRANSACID, NUM_DOC, FECHA, NOMBRE, ESTATUS, CAST(NOTAS AS VARCHAR(2000)) AS NOTAS, CODEMP, "
                + "(SELECT NOMBRE FROM EMPLEADOS WHERE CODIGO = CTRANSAC.CODEMP) AS NEMPLEADO, FECHAF, PRIORIDAD, USUARIOID, "
                + "(CASE WHEN NUM_ENTIDAD IS NULL THEN '' ELSE NUM_ENTIDAD END) AS NUM_ENTIDAD, "
                + "(SELECT (CASE WHEN SUM(TOTALHORAS) IS NULL THEN 0 ELSE SUM(TOTALHORAS) END) AS TOTALHORAS "
                + "FROM TMR_ACTIVIDADES WHERE TAREAID = CTRANSAC.TRANSACID) "
                + "AS TOTALHORAS FROM CTRANSAC WHERE TIPO_DOC = 'TAR' AND ESTATUS NOT IN ('C', 'R')";
        return query;
    }

    public static String cancelarTarea(int transacid) {
        // Setting ESTATUS to 'C' puts the task outside the open-task filter, so it disappears from
        // every task list built here.
        String query = "UPDATE CTRANSAC SET ESTATUS = 'C' WHERE TRANSACID = " + String.valueOf(transacid);
        return query;
    }

    public static String crearTarea(int userid, String numEntidad, String nombre, String notas, String codemp, String fechaLimite, String prioridad) {
        // The statement reads TRANSACID, the key of the new task, from the procedure. fechaLimite
        // is sent as quoted text, so the database decides how to parse it.
        String query = "SELECT TRANSACID FROM SP_MOBILEAPPS_CREARTAREA("
                + String.valueOf(userid) + ", '"
                + escape(numEntidad) + "', '"
                + escape(nombre) + "', '"
                + escape(notas) + "', '"
                + escape(codemp) + "', '"
                + escape(fechaLimite) + "', '"
                + escape(prioridad) + "')";
        return query;
    }

    public static String editarTarea(int transacid, String numEntidad, String nombre, String notas, String codemp, String fechaLimite, String prioridad) {
        // Has the same argument layout as crearTarea, led by the existing task's TRANSACID. The
        // statement reads CONFIRM.
        String query = "SELECT CONFIRM FROM SP_MOBILEAPPS_EDITARTAREA("
                + String.valueOf(transacid) + ", '"
                + escape(numEntidad) + "', '"
                + escape(nombre) + "', '"
                + escape(notas) + "', '"
                + escape(codemp) + "', '"
                + escape(fechaLimite) + "', '"
                + escape(prioridad) + "')";
        return query;
    }

    public static String consultarEmpleados() {
        // Lists only employees with STATUS 'A'. Their CODIGO values are the kind of code that
        // crearTarea and editarTarea take as codemp.
        String query = "SELECT CODIGO, NOMBRE FROM EMPLEADOS WHERE STATUS = 'A'";
        return query;
    }

    public static String eliminarActividades(int id) {
        String query = "DELETE FROM TMR_ACTIVIDADES WHERE ID = " + String.valueOf(id);
        return query;
    }

    /**
     * Returns active events that have no client or belong to codcli. An empty codcli matches only
     * events without a client, because it repeats the CODCLI = '' test.
     */
    public static String consultarEventos(String codcli) {
        String query = "SELECT CODEVENT, (CASE WHEN NOMBRE IS NULL "
                + "THEN '' ELSE NOMBRE END) AS NOMBRE FROM EVENTOS "
                + "WHERE ACTIVO = 'T' AND (CODCLI IS NULL OR CODCLI = '' OR CODCLI = '" + escape(codcli) + "')";
        return query;
    }

    public static String editarFechaActividad(int id, String fecha) {
        // The date is written as a quoted literal, so its format must be one the database accepts.
        String query = "UPDATE TMR_ACTIVIDADES SET FECHA = '" + escape(fecha) + "' WHERE ID = " + String.valueOf(id);
        return query;
    }

    public static String actualizarDisponibilidad(int userid, String estado, String hora) {
        // Uses EXECUTE PROCEDURE instead of selecting from the procedure, so the statement reads
        // no result columns.
        String query = "EXECUTE PROCEDURE SP_TIMER_DISP(" + String.valueOf(userid) + ", '" + escape(estado) + "', '" + escape(hora) + "')";
        return query;
    }
}
