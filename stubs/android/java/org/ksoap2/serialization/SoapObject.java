// Stand-in for ksoap2's SoapObject (ksoap2 is not served here): an element with named
// children, each a SoapObject or a SoapPrimitive, kept in order.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final ArrayList<String> nombres = new ArrayList<>();
    private final ArrayList<Object> valores = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        nombres.add(name);
        valores.add(value);
        return this;
    }

    public int getPropertyCount() {
        return valores.size();
    }

    public String getPropertyName(int index) {
        return nombres.get(index);
    }

    public Object getProperty(int index) {
        return valores.get(index);
    }

    public Object getProperty(String name) {
        int index = nombres.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return valores.get(index);
    }

    public boolean hasProperty(String name) {
        return nombres.contains(name);
    }
}
