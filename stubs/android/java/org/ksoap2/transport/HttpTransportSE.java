// Stand-in for ksoap2's HttpTransportSE (ksoap2 is not served here): a SOAP 1.1 client that
// POSTs the request envelope with HttpURLConnection and reads the answer with the
// platform's XmlPullParser.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final int TIMEOUT = 20000;
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Whatever SOAP version the envelope names, the request always uses the SOAP 1.1 envelope
     * namespace, and each property is written as untyped text from toString.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        byte[] peticion = escribir(factory.newSerializer(), (SoapObject) envelope.bodyOut);

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        con.setRequestProperty("SOAPAction", soapAction);
        try (OutputStream out = con.getOutputStream()) {
            out.write(peticion);
        }
        int codigo = con.getResponseCode();
        if (codigo >= 400) {
            InputStream error = con.getErrorStream();
            throw new IOException("HTTP " + codigo + ": " + (error == null ? "" : leerTodo(error)));
        }

        XmlPullParser parser = factory.newPullParser();
        try (InputStream in = con.getInputStream()) {
            parser.setInput(in, null);
            parser.nextTag();
            SoapObject cuerpo = (SoapObject) ((SoapObject) leer(parser)).getProperty("Body");
            if (cuerpo.getPropertyName(0).equals("Fault")) {
                throw new IOException("SOAP fault: " + ((SoapObject) cuerpo.getProperty(0)).getProperty("faultstring"));
            }
            envelope.bodyIn = cuerpo.getProperty(0);
        }
    }

    private static byte[] escribir(XmlSerializer s, SoapObject request) throws IOException {
        StringWriter w = new StringWriter();
        s.setOutput(w);
        s.startDocument("utf-8", null);
        s.setPrefix("soap", ENV);
        s.startTag(ENV, "Envelope");
        s.startTag(ENV, "Body");
        s.setPrefix("n", request.getNamespace());
        s.startTag(request.getNamespace(), request.getName());
        for (int i = 0; i < request.getPropertyCount(); i++) {
            Object valor = request.getProperty(i);
            s.startTag("", request.getPropertyName(i));
            s.text(valor == null ? "" : valor.toString());
            s.endTag("", request.getPropertyName(i));
        }
        s.endTag(request.getNamespace(), request.getName());
        s.endTag(ENV, "Body");
        s.endTag(ENV, "Envelope");
        s.endDocument();
        return w.toString().getBytes(StandardCharsets.UTF_8);
    }

    // An element with element children becomes a SoapObject, one with only text a SoapPrimitive
    private static Object leer(XmlPullParser p) throws IOException, XmlPullParserException {
        // Attributes, including any xsi type, are skipped here, so every leaf comes back as a
        // SoapPrimitive string rather than a typed value as ksoap2 can produce.
        SoapObject objeto = new SoapObject(p.getNamespace(), p.getName());
        StringBuilder texto = new StringBuilder();
        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() == XmlPullParser.START_TAG) {
                objeto.addProperty(p.getName(), leer(p));
            } else if (p.getEventType() == XmlPullParser.TEXT) {
                texto.append(p.getText());
            }
        }
        return objeto.getPropertyCount() > 0 ? objeto : new SoapPrimitive(texto.toString());
    }

    private static String leerTodo(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
