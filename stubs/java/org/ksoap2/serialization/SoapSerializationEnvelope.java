// Stand-in for ksoap2's SoapSerializationEnvelope (small build stub, not the real library):
// writes a SoapObject request as one element with a child element per property, and reads the
// response Body into SoapObject / SoapPrimitive values.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** true: property elements are in the request's namespace (default xmlns); false: unqualified. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** First child of the XxxResponse element, or null when there is none. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        if (!(bodyIn instanceof SoapObject)) return null;
        SoapObject response = (SoapObject) bodyIn;
        // With several children only the first is returned; ksoap2 returns a Vector holding every
        // property of the response in that case.
        return response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }

    @Override
    protected void writeBody(XmlSerializer xs) throws IOException {
        if (!(bodyOut instanceof SoapObject)) return;
        SoapObject request = (SoapObject) bodyOut;
        if (dotNet) xs.setPrefix("", request.namespace);
        String childNs = dotNet ? request.namespace : "";
        xs.startTag(request.namespace, request.name);
        for (PropertyInfo p : request.properties) {
            xs.startTag(childNs, p.name);
            // Each value is written as its toString() text, so a nested SoapObject comes out as
            // its "anyType{...}" string, whereas ksoap2 writes it as child elements.
            if (p.value != null) xs.text(p.value.toString());
            xs.endTag(childNs, p.name);
        }
        xs.endTag(request.namespace, request.name);
    }

    @Override
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        Object envelope = read(p);
        Object body = envelope instanceof SoapObject ? find((SoapObject) envelope, ENV, "Body") : null;
        if (body == null) throw new XmlPullParserException("No soap:Body in response");
        Object first = body instanceof SoapObject && ((SoapObject) body).getPropertyCount() > 0
                ? ((SoapObject) body).getProperty(0) : null;
        if (first instanceof SoapObject && isElement((SoapObject) first, ENV, "Fault")) {
            SoapObject fault = (SoapObject) first;
            bodyIn = new SoapFault(text(fault.getProperty("faultcode")), text(fault.getProperty("faultstring")));
        } else {
            bodyIn = first;
        }
    }

    /** Reads the element at p (a START_TAG) up to its END_TAG. */
    private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
        SoapObject element = new SoapObject(p.getNamespace(), p.getName());
        StringBuilder text = new StringBuilder();
        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() == XmlPullParser.START_TAG) {
                String name = p.getName();
                element.addProperty(name, read(p));
            } else if (p.getEventType() == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else {
                throw new XmlPullParserException("Unexpected end of response", p, null);
            }
        }
        if (element.getPropertyCount() == 0 && text.length() > 0) return new SoapPrimitive(text.toString());
        return element;
    }

    private static Object find(SoapObject parent, String namespace, String name) {
        for (PropertyInfo p : parent.properties) {
            if (p.value instanceof SoapObject && isElement((SoapObject) p.value, namespace, name)) return p.value;
        }
        return null;
    }

    private static boolean isElement(SoapObject o, String namespace, String name) {
        return namespace.equals(o.namespace) && name.equals(o.name);
    }

    private static String text(Object value) {
        return value instanceof SoapPrimitive ? value.toString() : "";
    }
}
