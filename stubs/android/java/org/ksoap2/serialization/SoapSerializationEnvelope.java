// Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served here).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    // The children of the answer's method element: none gives null, one gives that child,
    // several give a Vector of them.
    public Object getResponse() {
        // A fault gives null here; ksoap2 throws the SoapFault.
        if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0) {
            return null;
        }
        SoapObject respuesta = (SoapObject) bodyIn;
        if (respuesta.getPropertyCount() == 1) {
            return respuesta.getProperty(0);
        }
        Vector<Object> hijos = new Vector<>();
        for (int i = 0; i < respuesta.getPropertyCount(); i++) {
            hijos.add(respuesta.getProperty(i));
        }
        return hijos;
    }
}
