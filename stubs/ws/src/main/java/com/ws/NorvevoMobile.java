// Stand-in for the company's SOAP web service NorvevoMobileWS/NorvevoMobile (not to be had
// here): a plain Java program on com.sun.net.httpserver that answers the methods MobileTimer
// calls (SOAP 1.1, namespace http://ws.com/) by running their SQL on the Firebird database
// made from schema.sql, and e-mails the reports through the SMTP server it is given.
// Port and database: arguments 1 and 2, else $PORT and $DB; SYSDBA login from $ISC_USER, $ISC_PASSWORD.
package com.ws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class NorvevoMobile {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String TAIL = "/NorvevoMobileWS/NorvevoMobile";
    static String url;
    static String usuario = System.getenv().getOrDefault("ISC_USER", "SYSDBA");
    static String clave = System.getenv("ISC_PASSWORD");

    public static void main(String[] args) throws Exception {
        int puerto = Integer.parseInt(args.length > 0 ? args[0] : System.getenv().getOrDefault("PORT", "8080"));
        String base = args.length > 1 ? args[1] : System.getenv().getOrDefault("DB", "/var/lib/firebird/3.0/data/mobiletimer.fdb");
        url = "jdbc:firebird://127.0.0.1:3050/" + base + "?charSet=UTF-8";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        server.createContext(TAIL, NorvevoMobile::atender);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("NorvevoMobileWS en http://127.0.0.1:" + puerto + TAIL);
    }

    // Reads the method element of the request body and its parameters, answers
    // <methodResponse> with the <return> elements, or a SOAP fault with HTTP 500.
    static void atender(HttpExchange ex) {
        int codigo = 200;
        String cuerpo;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Element body = (Element) dbf.newDocumentBuilder().parse(ex.getRequestBody())
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            Element metodo = hijos(body).get(0);
            Map<String, String> p = new HashMap<>();
            for (Element param : hijos(metodo)) {
                p.put(param.getLocalName(), param.getTextContent());
            }
            String nombre = metodo.getLocalName();
            cuerpo = "<ns2:" + nombre + "Response xmlns:ns2=\"http://ws.com/\">"
                    + String.join("", responder(nombre, p)) + "</ns2:" + nombre + "Response>";
        } catch (Exception e) {
            codigo = 500;
            cuerpo = "<S:Fault><faultcode>S:Server</faultcode><faultstring>" + esc(e.toString())
                    + "</faultstring></S:Fault>";
        }
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + ENV + "\"><S:Body>"
                + cuerpo + "</S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(codigo, xml.length);
            out.write(xml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static List<String> responder(String metodo, Map<String, String> p) throws Exception {
        switch (metodo) {
            case "testAvailability":
                return escalar(valor("SELECT 'online' FROM RDB$DATABASE"));
            case "clasificaciones":
                return filas("SELECT CODIGO, DESCRIP FROM DCLASIFIC WHERE CLASIFICID = ? ORDER BY CODIGO", p.get("clasificid"));
            case "clientes":
                return filas("SELECT CODIGO, NOMBRE FROM CLIENTES ORDER BY CODIGO");
            case "eventos":
                return filas("SELECT CODEVENT, NOMBRE FROM EVENTOS WHERE ACTIVO = 'T' ORDER BY CODEVENT");
            case "genericSelectQuery":
                return filas(p.get("query"));
            case "genericCUDQuery":
                try {
                    actualizar(p.get("query"));
                    return escalar("true");
                } catch (SQLException e) {
                    return escalar("false");
                }
            case "crearRegistroTimer":
                try {
                    return escalar(valor("SELECT ID FROM SP_MOBILEAPPS_CREARACTIVIDAD_2(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 'F')",
                            p.get("userid"), p.get("codcliente"), p.get("codaccion"), p.get("horaInicio"), p.get("horaFin"),
                            p.get("notas"), p.get("nombre"), p.get("totalHoras"), p.get("descuento"), p.get("codevent")));
                } catch (SQLException e) {
                    return escalar("0");
                }
            case "editarRegistroTimer":
                try {
                    return escalar(String.valueOf(actualizar("UPDATE TMR_ACTIVIDADES SET CODCLIENTE = ?, CODACCION = ?, "
                                    + "HORAINICIO = ?, HORAFIN = ?, NOTAS = ?, NOMBRE = ?, TOTALHORAS = ?, DESCUENTO_MINUTOS = ?, "
                                    + "CODEVENT = ? WHERE ID = ?",
                            p.get("codcliente"), p.get("codaccion"), p.get("horaInicio"), p.get("horaFin"), p.get("notas"),
                            p.get("nombre"), p.get("totalHoras"), p.get("descuento"), p.get("codevent"), p.get("id")) > 0));
                } catch (SQLException e) {
                    return escalar("false");
                }
            case "crearReporte": {
                String transacid = valor("INSERT INTO CTRANSAC (TIPO_DOC, FECHA, NOMBRE, ESTATUS, NOTAS, USUARIOID, NUM_ENTIDAD, TIMERID) "
                        + "SELECT 'REP', FECHA, NOMBRE, 'P', NOTAS, USUARIOID, CODCLIENTE, ID FROM TMR_ACTIVIDADES WHERE ID = ? "
                        + "RETURNING TRANSACID", p.get("id"));
                if (transacid == null) {
                    return escalar("0");
                }
                actualizar("UPDATE TMR_ACTIVIDADES SET PROCESADO_INDIVIDUAL = 'T' WHERE ID = ?", p.get("id"));
                return escalar(transacid);
            }
            case "consultarTransacidReporte": {
                String transacid = valor("SELECT MAX(TRANSACID) FROM CTRANSAC WHERE TIPO_DOC = 'REP' AND TIMERID = ?", p.get("id"));
                return escalar(transacid == null ? "0" : transacid);
            }
            case "enviarReporte":
                return escalar(String.valueOf(enviarReporte(p)));
            default:
                throw new IllegalArgumentException("Metodo desconocido: " + metodo);
        }
    }

    // The report of an activity (client, date, hours, action, notes) to p.email, through the
    // SMTP server p.server:p.port, logging in with p.cuenta/p.pass when both are given.
    static boolean enviarReporte(Map<String, String> p) {
        try (Connection c = conectar();
             PreparedStatement ps = preparar(c, "SELECT R.NOMBRE, A.FECHA, A.HORAINICIO, A.HORAFIN, A.TOTALHORAS, "
                     + "(SELECT FIRST 1 DESCRIP FROM DCLASIFIC WHERE CODIGO = A.CODACCION), CAST(R.NOTAS AS VARCHAR(2000)) "
                     + "FROM CTRANSAC R JOIN TMR_ACTIVIDADES A ON A.ID = R.TIMERID WHERE R.TRANSACID = ?", p.get("transacid"));
             ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) {
                return false;
            }
            String texto = "Cliente: " + rs.getString(1) + "\nFecha: " + rs.getString(2)
                    + "\nHoras: " + rs.getString(3) + " - " + rs.getString(4) + " (" + rs.getString(5) + ")"
                    + "\nAccion: " + rs.getString(6) + "\nNotas: " + rs.getString(7) + "\n";
            String cuenta = p.get("cuenta");
            String pass = p.get("pass");
            boolean login = !cuenta.isEmpty() && !pass.isEmpty();
            Properties props = new Properties();
            props.put("mail.smtp.host", p.get("server"));
            props.put("mail.smtp.port", p.get("port"));
            props.put("mail.smtp.auth", String.valueOf(login));
            MimeMessage mensaje = new MimeMessage(Session.getInstance(props));
            mensaje.setFrom(new InternetAddress(cuenta, p.get("senderName"), "UTF-8"));
            mensaje.setRecipients(Message.RecipientType.TO, p.get("email"));
            mensaje.setSubject("Reporte de actividad: " + rs.getString(1), "UTF-8");
            mensaje.setText(texto, "UTF-8");
            if (login) {
                Transport.send(mensaje, cuenta, pass);
            } else {
                Transport.send(mensaje);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static Connection conectar() throws SQLException {
        return DriverManager.getConnection(url, usuario, clave);
    }

    static PreparedStatement preparar(Connection c, String sql, String... params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setString(i + 1, params[i]);
        }
        return ps;
    }

    // One <return> a row, one <campos> a column with its <nombre> (the label) and <valor>
    static List<String> filas(String sql, String... params) throws SQLException {
        try (Connection c = conectar(); PreparedStatement ps = preparar(c, sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            List<String> filas = new ArrayList<>();
            while (rs.next()) {
                StringBuilder fila = new StringBuilder("<return>");
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String v = rs.getString(i);
                    fila.append("<campos><nombre>").append(esc(md.getColumnLabel(i))).append("</nombre><valor>")
                            .append(v == null ? "" : esc(v)).append("</valor></campos>");
                }
                filas.add(fila.append("</return>").toString());
            }
            return filas;
        }
    }

    static String valor(String sql, String... params) throws SQLException {
        try (Connection c = conectar(); PreparedStatement ps = preparar(c, sql, params); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static int actualizar(String sql, String... params) throws SQLException {
        try (Connection c = conectar(); PreparedStatement ps = preparar(c, sql, params)) {
            ps.execute();
            return ps.getUpdateCount();
        }
    }

    static List<String> escalar(String valor) {
        return List.of("<return>" + esc(valor) + "</return>");
    }

    static List<Element> hijos(Node nodo) {
        List<Element> hijos = new ArrayList<>();
        for (Node n = nodo.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                hijos.add((Element) n);
            }
        }
        return hijos;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
