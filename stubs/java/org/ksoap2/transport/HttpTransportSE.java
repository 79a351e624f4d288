// Stand-in for ksoap2's HttpTransportSE (small build stub, not the real library): POSTs a SOAP 1.1
// envelope over HttpURLConnection and parses the reply into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private static final int DEFAULT_TIMEOUT_MS = 20000;

    private final String url;
    private final int timeout;
    /** When set, responseDump keeps the whole response text of the last call. */
    public boolean debug;
    public String responseDump;

    public HttpTransportSE(String url) {
        this(url, DEFAULT_TIMEOUT_MS);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        KXmlSerializer xs = new KXmlSerializer();
        xs.setOutput(out, "UTF-8");
        envelope.write(xs);
        xs.flush();
        byte[] request = out.toByteArray();
        // Only the response is dumped; ksoap2's transport also keeps the request text in
        // requestDump when debug is set.
        responseDump = null;
        envelope.bodyIn = null;

        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setUseCaches(false);
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            c.setFixedLengthStreamingMode(request.length);
            OutputStream os = c.getOutputStream();
            os.write(request);
            os.close();

            int status = c.getResponseCode();
            String text = readAll(status < 400 ? c.getInputStream() : c.getErrorStream());
            if (debug) responseDump = text;
            if (status != 500 && (status < 200 || status > 299)) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try {
                KXmlParser p = new KXmlParser();
                p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                p.setInput(new StringReader(text));
                envelope.parse(p);
            } catch (XmlPullParserException e) {
                if (status == 500) throw new IOException("HTTP request failed, HTTP status: 500");
                throw e;
            }
            if (envelope.bodyIn instanceof SoapFault) throw (SoapFault) envelope.bodyIn;
            if (status == 500) throw new IOException("HTTP request failed, HTTP status: 500");
        } finally {
            c.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) != -1; ) b.write(buf, 0, n);
        } finally {
            in.close();
        }
        // The reply bytes are always decoded as UTF-8 here, whatever encoding the document
        // declares, whereas ksoap2 hands the raw stream to the parser, which reads the encoding
        // from the document.
        return new String(b.toByteArray(), "UTF-8");
    }
}
