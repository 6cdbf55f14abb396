// Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served here): the SOAP version and
// the two bodies, the request sent (bodyOut) and the answer read (bodyIn).
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
