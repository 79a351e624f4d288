// Stand-in for ksoap2's SoapPrimitive (small build stub, not the real library): an element that
// held only text; toString() is that text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
