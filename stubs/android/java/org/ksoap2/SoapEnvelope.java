// Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served here): the two bodies, the request
// sent (bodyOut) and the answer read (bodyIn). Only SOAP 1.1 is written, whatever the version.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
