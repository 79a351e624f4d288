// Stand-in for ksoap2's SoapEnvelope (small build stub, not the real library): a SOAP 1.1
// envelope that writes its Header elements and Body, and is filled from a response.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** Elements written into soap:Header, in order; null entries are skipped. */
    public Element[] headerOut;
    /** The request written into soap:Body. */
    public Object bodyOut;
    /** After a call: the first element of the response Body, or a SoapFault. */
    public Object bodyIn;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    public void write(XmlSerializer xs) throws IOException {
        xs.startDocument("UTF-8", null);
        xs.setPrefix("soap", ENV);
        xs.startTag(ENV, "Envelope");
        xs.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element e : headerOut) {
                if (e != null) e.write(xs);
            }
        }
        xs.endTag(ENV, "Header");
        xs.startTag(ENV, "Body");
        writeBody(xs);
        xs.endTag(ENV, "Body");
        xs.endTag(ENV, "Envelope");
        xs.endDocument();
    }

    protected abstract void writeBody(XmlSerializer xs) throws IOException;

    /** Reads a whole response envelope; p must be namespace-aware and at the document start. */
    public abstract void parse(XmlPullParser p) throws IOException, XmlPullParserException;
}
