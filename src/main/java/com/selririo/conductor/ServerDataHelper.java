/*
 * Wraps the app's calls to one SOAP web service. Each public method except parseSoap builds a
 * ksoap2 request named after a service operation and fills it with string parameters taken from
 * its arguments and from static fields of globe. It then attaches a UserCredentials header, posts
 * the request synchronously to globe.URL and returns the reply as text. The calls block the
 * calling thread, so a permissive StrictMode thread policy is set in the constructor and again
 * inside most methods. Four methods return the raw response XML, and the rest return the string
 * form of the parsed result, whose name=value; layout parseSoap splits into rows. Exceptions are
 * caught and logged, so a failure shows only as a null result, or as an empty string from
 * setAttendanceWithDetail.
 */
package com.selririo.conductor;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * No method writes state that another method reads. Every request is rebuilt from scratch, and the
 * globe values are read at the moment of each call, so a value changed in globe affects the next
 * request only.
 */
public class ServerDataHelper {
    Context mcontext;
    Date d;

    /**
     * The thread policy set here applies only to the thread that constructs the helper. StrictMode
     * thread policies are per thread, which is why most methods below set the same policy again on
     * whatever thread calls them.
     */
    public ServerDataHelper(Context context) {
        mcontext = context;

        // The test is strictly greater than GINGERBREAD, so API level 9 itself skips the block
        // even though StrictMode exists there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // permitAll switches off every thread-policy check, including network-on-main-thread
            // detection. Without it, the blocking transport calls below would raise
            // NetworkOnMainThreadException on API 11 and later when run on the UI thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**************
     get user login details and authenticate
     ***********/
    public String authenticateUser(String userid, String password) {
        // The version sent as appversion is a literal here and is not read from the installed
        // package. logOut carries the same literal, so a version change has to be made in both
        // places.
        String versionName = "1.0.5";
        String METHOD_NAME = "LoginwithDetail";
        // The SOAPAction is the namespace text followed directly by the operation name, with
        // nothing inserted between them. Whether the action comes out right therefore depends on
        // how globe.NAMESPACE ends. Every method builds its action this way.
        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        // The request element is named after the operation, and each addProperty call adds a child
        // element in the order the calls are made. That order is the order of the parameters in
        // the request body.
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);
        PropertyInfo propinfo = new PropertyInfo();
        propinfo.setName("userId");
        propinfo.setValue(userid);
        propinfo.setType(String.class);
        request.addProperty(propinfo);

        PropertyInfo propinfo1 = new PropertyInfo();
        propinfo1.setName("pwd");
        propinfo1.setValue(password);
        propinfo1.setType(String.class);
        request.addProperty(propinfo1);

        PropertyInfo propinfo2 = new PropertyInfo();
        propinfo2.setName("geolocation");
        // geolocation is sent as an empty string rather than left out, so the element is always
        // present in the login request. specification below is sent empty in the same way.
        propinfo2.setValue("");
        propinfo2.setType(String.class);
        request.addProperty(propinfo2);

        PropertyInfo propinfo3 = new PropertyInfo();
        propinfo3.setName("gcmid");
        // gcmid and appdatetime are read from globe when the call is made. Nothing here checks
        // that GCMID holds a value yet, so whatever globe contains at that moment is sent.
        propinfo3.setValue(globe.GCMID);
        propinfo3.setType(String.class);
        request.addProperty(propinfo3);

        PropertyInfo propinfo4 = new PropertyInfo();
        propinfo4.setName("appdatetime");
        propinfo4.setValue(globe.getCurrentDateTime());
        propinfo4.setType(String.class);
        request.addProperty(propinfo4);

        PropertyInfo propinfo5 = new PropertyInfo();
        propinfo5.setName("appversion");
        propinfo5.setValue(versionName);
        propinfo5.setType(String.class);
        request.addProperty(propinfo5);

        PropertyInfo propinfo6 = new PropertyInfo();
        propinfo6.setName("specification");
        propinfo6.setValue("");
        propinfo6.setType(String.class);
        request.addProperty(propinfo6);

        // The header is a single UserCredentials element with userName and password children.
        // Assigning it to headerOut before the call is what places it in the SOAP Header. The same
        // block is repeated in every request method.
        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        // This method uses fixed text for both header values. Other methods, such as
        // setAttendance, take them from globe.USERNAME and globe.PASSWORD instead. Each method's
        // choice is independent, so changing one does not change the others.
        un.addChild(Node.TEXT, "QDUU6uPQeAni3jmYRzr+BzLJ1F47BIKvEsxvvw/h4Ts=");
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, "qU6iPa9nseSeB8um21Nx9xokv4KHUzfMrlSug0Tp1p0=");
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // dotNet makes ksoap2 serialize parameters in the style .NET ASMX services expect, which
        // every method here relies on.
        envelope.dotNet = true;
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);
        // No timeout is passed, so the library's default applies. Most other methods pass 180000
        // ms.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL);

        // data stays null unless the call and the response read both succeed, so null is the
        // failure signal returned to callers.
        String data = null;

        try {

            // call blocks until the service answers or the connection fails. I/O errors, XML parse
            // errors and SOAP faults are thrown from here or from getResponse, and all of them
            // land in the catch below.
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // getResponse returns the first result in the body. For a primitive result, toString
            // yields the plain value text. For a complex result it yields ksoap2's
            // anyType{name=value; } form, which is the layout parseSoap reads.
            data = envelope.getResponse().toString();

            Log.d("AuthenticateMe : ", "AuthenticateMe  : " + data);
        } catch (Exception e) {

            // The message always says the network is unavailable, even when the exception was a
            // SOAP fault or a parse error, and the exception itself is not logged.
            Log.d("AuthenticateMe ",
                    "AuthenticateMe : Network not available.");

        }
        // Callers must check for null before using the result, because every failure path returns
        // null here.
        return data;
    }

    /**************
     Log Out
     ***********/
    public String logOut() {
        // No StrictMode call is made here, unlike most later methods. The network call runs under
        // whatever thread policy the calling thread already has, for example the one set by the
        // constructor on the thread that constructed the helper.
        String versionName = "1.0.5";
        String METHOD_NAME = "LogOut";
        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);

        PropertyInfo propinfo = new PropertyInfo();
        propinfo.setName("LoginIdentity");
        // LoginIdentity and userId come straight from globe. Nothing here checks that they were
        // filled, so if they were never set, whatever globe holds at that moment is sent.
        propinfo.setValue(globe.LOGIN_IDENTITY);
        propinfo.setType(String.class);
        request.addProperty(propinfo);

        PropertyInfo propinfo1 = new PropertyInfo();
        propinfo1.setName("userId");
        propinfo1.setValue(globe.UserID);
        propinfo1.setType(String.class);
        request.addProperty(propinfo1);

        PropertyInfo propinfo2 = new PropertyInfo();
        propinfo2.setName("appdatetime");
        propinfo2.setValue(globe.getCurrentDateTime());
        propinfo2.setType(String.class);
        request.addProperty(propinfo2);

        PropertyInfo propinfo3 = new PropertyInfo();
        propinfo3.setName("appversion");
        propinfo3.setValue(versionName);
        propinfo3.setType(String.class);
        request.addProperty(propinfo3);

        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        un.addChild(Node.TEXT, "QDUU6uPQeAni3jmYRzr+BzLJ1F47BIKvEsxvvw/h4Ts=");
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, "qU6iPa9nseSeB8um21Nx9xokv4KHUzfMrlSug0Tp1p0=");
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);
        // This call also uses the library's default timeout.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL);

        String data = null;

        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);
            data = envelope.getResponse().toString();

            // The log tag is the same one login uses, so filtering logcat on it shows both calls
            // mixed together.
            Log.d("AuthenticateMe : ", "AuthenticateMe  : " + data);
        } catch (Exception e) {

            Log.d("AuthenticateMe ",
                    "AuthenticateMe : Network not available.");

        }
        return data;
    }

    /***************
     * Get service data from server
     ****************/

    public String getTransportServiceDetails() {

        // The request identifies the caller by globe.ID and asks for data with the fixed DataFor
        // value "Conductor".
        String METHOD_NAME = "getServiceDetail";
        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);

        // The policy is set again here because a thread policy belongs to one thread. This covers
        // calls made from a thread other than the one that ran the constructor.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        PropertyInfo propinfo = new PropertyInfo();
        propinfo.setName("ID");
        propinfo.setValue(globe.ID);
        propinfo.setType(String.class);
        request.addProperty(propinfo);

        PropertyInfo propinfo1 = new PropertyInfo();
        propinfo1.setName("DataFor");
        propinfo1.setValue("Conductor");
        propinfo1.setType(String.class);
        request.addProperty(propinfo1);

        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        un.addChild(Node.TEXT, "QDUU6uPQeAni3jmYRzr+BzLJ1F47BIKvEsxvvw/h4Ts=");
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, "qU6iPa9nseSeB8um21Nx9xokv4KHUzfMrlSug0Tp1p0=");
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);
        // 180000 ms is 180 seconds, three minutes, which ksoap2 uses as the connection timeout for
        // this request.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL, 180000);
        // debug must be true for responseDump to be filled. Without it responseDump stays null,
        // and this method would return null even after a successful call.
        androidHttpTransport.debug = true;

        String data = null;

        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);

            // responseDump holds the whole response document as raw XML, envelope included, not
            // the parsed result. Callers of this method therefore receive XML text, unlike callers
            // of getConductorLiveLocation, which receive the getResponse string.
            data = androidHttpTransport.responseDump;

            Log.d("Service data", "Service : " + data);
        } catch (Exception e) {

            // e.getMessage can be null, and Log.e throws on a null message. String.valueOf turns a
            // null into the text "null" so that logging cannot itself fail inside the catch.
            Log.e("Error in msg sending.", String.valueOf(e.getMessage()));
        }

        return data;

    }
    /**********************
     * get location of conductor from server
     * **********************/

    public String getConductorLiveLocation(String dataFor) {

        // Same request shape as getTransportServiceDetails, except that DataFor comes from the
        // dataFor argument instead of the fixed "Conductor". The reply is returned in parsed form.
        String METHOD_NAME = "GetConductorLiveLocation";
        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        PropertyInfo propinfo = new PropertyInfo();
        propinfo.setName("ID");
        propinfo.setValue(globe.ID);
        propinfo.setType(String.class);
        request.addProperty(propinfo);

        PropertyInfo propinfo1 = new PropertyInfo();
        propinfo1.setName("DataFor");
        propinfo1.setValue(dataFor);
        propinfo1.setType(String.class);
        request.addProperty(propinfo1);

        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        un.addChild(Node.TEXT, "QDUU6uPQeAni3jmYRzr+BzLJ1F47BIKvEsxvvw/h4Ts=");
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, "qU6iPa9nseSeB8um21Nx9xokv4KHUzfMrlSug0Tp1p0=");
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);
        // The default timeout applies here, while the other fetch methods wait up to 180 seconds.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL);

        String data = null;

        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);
            // This returns the parsed result's string form, not the raw XML, so the reply's format
            // differs from getTransportServiceDetails even though the request is built the same
            // way.
            data = envelope.getResponse().toString();

            Log.d("Live Location", "Live Location : " + data);
        } catch (Exception e) {
            // The stack trace goes to standard error as well as the debug log line, so this
            // method's failures carry more detail than the others'.
            e.printStackTrace();
            Log.d("Live Location",
                    "Live Location : Network not available.");

        }

        return data;
    }
    /***************
     * Get Students data from server
     ****************/

    public String getStudentDataFromServer() {

        // The request matches getTransportServiceDetails field for field: globe.ID plus DataFor
        // set to "Conductor". Only the operation name differs.
        String METHOD_NAME = "GetStudentDetail";
        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        PropertyInfo propinfo = new PropertyInfo();
        propinfo.setName("ID");
        propinfo.setValue(globe.ID);
        propinfo.setType(String.class);
        request.addProperty(propinfo);

        PropertyInfo propinfo1 = new PropertyInfo();
        propinfo1.setName("DataFor");
        propinfo1.setValue("Conductor");
        propinfo1.setType(String.class);
        request.addProperty(propinfo1);

        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        un.addChild(Node.TEXT, "QDUU6uPQeAni3jmYRzr+BzLJ1F47BIKvEsxvvw/h4Ts=");
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, "qU6iPa9nseSeB8um21Nx9xokv4KHUzfMrlSug0Tp1p0=");
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL, 180000);
        // Needed so that responseDump below is filled, as in getTransportServiceDetails.
        androidHttpTransport.debug = true;

        String data = null;

        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);

            // Like the service details call, this returns the full raw XML rather than the parsed
            // result, so callers parse the envelope text themselves.
            data = androidHttpTransport.responseDump;
            Log.d("Student data", "Student : " + data);
        } catch (Exception e) {

            Log.e("Error in msg sending.", String.valueOf(e.getMessage()));
        }

        return data;

    }

    /******************** Splits a SOAP string into records of field values ************/
    public String[][] parseSoap(String soap, String[] fields, String expr, String extra) {

        // soap must not be null. The replace call sits outside the try, so a null soap throws
        // NullPointerException to the caller instead of being logged.
        String[] temp;
        // Removing the anyType{} text turns empty nested values into empty text. For example
        // "Age=anyType{}; " becomes "Age=; ", which then yields "" rather than a value containing
        // braces. expr is a regular expression under String.split, so characters such as { or . in
        // it need escaping. Trailing empty pieces are dropped by split.
        temp = soap.replace("anyType{}", "").split(expr);
        // Piece 0 is whatever comes before the first delimiter, and it is discarded, hence one row
        // fewer than pieces. For example, "anyType{S=anyType{Name=A; }; S=anyType{Name=B; }; }"
        // split on "S=" gives 3 pieces and 2 rows. If expr never matches there is 1 piece and 0
        // rows, and an empty soap also gives 0 rows.
        String[][] recordCollection = new String[temp.length - 1][fields.length];
        // Rows keep the order in which records appear in the text, so row 0 is the first record
        // after the leading piece.
        for (int recordNo = 1; recordNo < temp.length; recordNo++) {
            String tempStr = temp[recordNo];

            // Column positions follow the fields array, so recordCollection[r][k] always holds the
            // value for fields[k], whatever order the record lists its fields in.
            for (int fieldLoop = 0; fieldLoop < fields.length; fieldLoop++) {
                // The match is on plain text, so "Name=" is also found inside "FirstName=". The
                // first occurrence in the record is the one used.
                String strField = fields[fieldLoop] + "=";
                String strValue = null;
                try {
                    // Takes the text between "field=" and the next ';' after it, so a value that
                    // itself contains ';' is cut short at that ';'. For example, in
                    // "anyType{Name=A; Age=7; }" the field "Age" yields "7". If substring throws,
                    // strValue stays null and the finally block still stores it, so a failed field
                    // becomes null instead of stopping the record. A field the record lacks stays null.
                    if (tempStr.contains(strField))
                        strValue = tempStr.substring(tempStr.indexOf(strField) + strField.length(), tempStr.indexOf(";", tempStr.indexOf(strField)));
                } catch (Exception e) {
                    // The usual cause is a field with no ';' after it. indexOf then returns -1,
                    // and substring with an end of -1 throws StringIndexOutOfBoundsException.
                    Log.d("Error in Parsing:", "Parsing Error");
                } finally {
                    // Because the store sits in finally, every cell of the array is written
                    // exactly once, as the value found or as null.
                    recordCollection[recordNo - 1][fieldLoop] = strValue;
                }
            }
        }
        // The array has temp.length - 1 rows and fields.length columns. Cells hold null where a
        // field was missing or could not be cut out.
        return recordCollection;

    }

    /***************
     * Get Route data from server
     ****************/

    public String getRouteDataFromServer() {

        // This request carries no parameters. Only the credentials header identifies the caller,
        // so the reply cannot depend on globe.ID.
        String METHOD_NAME = "GetRouteDetail";
        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        un.addChild(Node.TEXT, "QDUU6uPQeAni3jmYRzr+BzLJ1F47BIKvEsxvvw/h4Ts=");
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, "qU6iPa9nseSeB8um21Nx9xokv4KHUzfMrlSug0Tp1p0=");
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL, 180000);
        // Needed for responseDump below.
        androidHttpTransport.debug = true;

        String data = null;

        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);

            // The raw response XML is returned, as in the student and service fetches.
            data = androidHttpTransport.responseDump;
            Log.d("Route data", "Route : " + data);
        } catch (Exception e) {

            Log.e("Error in msg sending.", String.valueOf(e.getMessage()));
        }

        return data;

    }

    /***************
     * Get Related to data from server
     ****************/

    public String getRelatedToData() {

        // No parameters are sent, as with getRouteDataFromServer. Unlike that method, the result
        // is read through getResponse.
        String METHOD_NAME = "GetRelatedTo";
        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        un.addChild(Node.TEXT, "QDUU6uPQeAni3jmYRzr+BzLJ1F47BIKvEsxvvw/h4Ts=");
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, "qU6iPa9nseSeB8um21Nx9xokv4KHUzfMrlSug0Tp1p0=");
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);
        // debug is left off here, which is fine because this method reads getResponse and not
        // responseDump.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL, 180000);

        String data = null;

        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);

            data = envelope.getResponse().toString();

            // The log tag and text are the same ones the route fetch uses, so the two cannot be
            // told apart in logcat by tag alone.
            Log.d("Route data", "Route : " + data);
        } catch (Exception e) {

            Log.e("Error in msg sending.", String.valueOf(e.getMessage()));
        }

        return data;

    }

    /***************
     * Set feedback data to server
     ****************/

    public String setFeedbackData(String feed, String related) {

        // The request sends four values in order: ID, MobileNumber, feedback and relatedto.
        String METHOD_NAME = "SetFeedbackDataWithID";
        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        PropertyInfo propinfo = new PropertyInfo();
        propinfo.setName("ID");
        propinfo.setValue(globe.ID);
        propinfo.setType(String.class);
        request.addProperty(propinfo);

        PropertyInfo propinfo1 = new PropertyInfo();
        propinfo1.setName("MobileNumber");
        // MobileNumber is read from globe.mobile at call time and is not an argument, so it must
        // already hold the number the service should record.
        propinfo1.setValue(globe.mobile);
        propinfo1.setType(String.class);
        request.addProperty(propinfo1);

        PropertyInfo propinfo2 = new PropertyInfo();
        propinfo2.setName("feedback");
        // feed and related go through unchanged. Any validation or length limit is left to the
        // caller or the service.
        propinfo2.setValue(feed);
        propinfo2.setType(String.class);
        request.addProperty(propinfo2);

        PropertyInfo propinfo3 = new PropertyInfo();
        propinfo3.setName("relatedto");
        propinfo3.setValue(related);
        propinfo3.setType(String.class);
        request.addProperty(propinfo3);

        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        un.addChild(Node.TEXT, "QDUU6uPQeAni3jmYRzr+BzLJ1F47BIKvEsxvvw/h4Ts=");
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, "qU6iPa9nseSeB8um21Nx9xokv4KHUzfMrlSug0Tp1p0=");
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL, 180000);

        String data = null;

        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);
            // The returned text is the service's own reply, for example a status value. This
            // method does not interpret it, so callers decide what counts as success.
            data = envelope.getResponse().toString();
            Log.d("Set Feedback data", "Feedback : " + data);
        } catch (Exception e) {

            Log.e("Error in msg sending.", String.valueOf(e.getMessage()));
        }

        return data;

    }

    /***********Set Attendance ***********/
    public String setAttendance(String studentId, String ingeo, String outgeo, String inTime, String outTime, String towards, String recipientphoto) {

        // The parameter list order differs from the element order. studentId, then towards sent as
        // serviceid, then ingeo, outgeo, inTime, outTime and recipientphoto go into the request in
        // that sequence.
        String METHOD_NAME = "SetAttendance";

        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        PropertyInfo propinfo = new PropertyInfo();
        propinfo.setName("ID");
        propinfo.setValue(globe.ID);
        propinfo.setType(String.class);
        request.addProperty(propinfo);

        PropertyInfo propinfo1 = new PropertyInfo();
        propinfo1.setName("studentid");
        propinfo1.setValue(studentId);
        propinfo1.setType(String.class);
        request.addProperty(propinfo1);

        PropertyInfo propinfo2 = new PropertyInfo();
        propinfo2.setName("serviceid");
        // The towards argument is sent as "serviceid". The "towards" element further down is
        // always sent empty.
        propinfo2.setValue(towards);
        propinfo2.setType(String.class);
        request.addProperty(propinfo2);

        PropertyInfo propinfo3 = new PropertyInfo();
        propinfo3.setName("geolocationIn");
        // ingeo and outgeo are passed as text in whatever format the caller built, since every
        // property is typed as String.
        propinfo3.setValue(ingeo);
        propinfo3.setType(String.class);
        request.addProperty(propinfo3);

        PropertyInfo propinfo4 = new PropertyInfo();
        propinfo4.setName("geolocationOut");
        propinfo4.setValue(outgeo);
        propinfo4.setType(String.class);
        request.addProperty(propinfo4);

        PropertyInfo propinfo5 = new PropertyInfo();
        propinfo5.setName("inTime");
        propinfo5.setValue(inTime);
        propinfo5.setType(String.class);
        request.addProperty(propinfo5);

        PropertyInfo propinfo6 = new PropertyInfo();
        propinfo6.setName("outTime");
        propinfo6.setValue(outTime);
        propinfo6.setType(String.class);
        request.addProperty(propinfo6);

        PropertyInfo propinfo7 = new PropertyInfo();
        propinfo7.setName("towards");
        propinfo7.setValue("");
        propinfo7.setType(String.class);
        request.addProperty(propinfo7);

        PropertyInfo propinfo8 = new PropertyInfo();
        propinfo8.setName("recipientPhoto");
        // recipientphoto is sent as a single string value, so any image has to be converted to
        // text by the caller before this call.
        propinfo8.setValue(recipientphoto);
        propinfo8.setType(String.class);
        request.addProperty(propinfo8);

        // This header takes userName and password from globe.USERNAME and globe.PASSWORD at call
        // time, unlike the fetch methods above, which use fixed text.
        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        un.addChild(Node.TEXT, globe.USERNAME);
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, globe.PASSWORD);
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;


        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL, 180000);

        // null stays the failure result here, in contrast to setAttendanceWithDetail, which starts
        // from an empty string.
        String data = null;
        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);

            // The parsed reply text is returned as is. Callers compare it against whatever the
            // service sends to mean success.
            data = envelope.getResponse().toString();
            Log.d("Set Attendance", "Attendance : " + data);
        } catch (Exception e) {

            Log.e("Error in msg sending.", String.valueOf(e.getMessage()));
        }

        return data;

    }
    /**
     * Builds the same request as setAttendance, including sending towards as serviceid and an
     * empty towards element. It adds one more element, AttendaceType, carrying attendType, and
     * calls the SetAttendanceWithDetail operation.
     */
    public String setAttendanceWithDetail(String studentId, String ingeo, String outgeo, String inTime, String outTime, String towards, String recipientphoto,String attendType) {

        String METHOD_NAME = "SetAttendanceWithDetail";

        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        PropertyInfo propinfo = new PropertyInfo();
        propinfo.setName("ID");
        propinfo.setValue(globe.ID);
        propinfo.setType(String.class);
        request.addProperty(propinfo);

        PropertyInfo propinfo1 = new PropertyInfo();
        propinfo1.setName("studentid");
        propinfo1.setValue(studentId);
        propinfo1.setType(String.class);
        request.addProperty(propinfo1);

        PropertyInfo propinfo2 = new PropertyInfo();
        propinfo2.setName("serviceid");
        // towards fills serviceid here too, matching setAttendance.
        propinfo2.setValue(towards);
        propinfo2.setType(String.class);
        request.addProperty(propinfo2);

        PropertyInfo propinfo3 = new PropertyInfo();
        propinfo3.setName("geolocationIn");
        propinfo3.setValue(ingeo);
        propinfo3.setType(String.class);
        request.addProperty(propinfo3);

        PropertyInfo propinfo4 = new PropertyInfo();
        propinfo4.setName("geolocationOut");
        propinfo4.setValue(outgeo);
        propinfo4.setType(String.class);
        request.addProperty(propinfo4);

        PropertyInfo propinfo5 = new PropertyInfo();
        propinfo5.setName("inTime");
        propinfo5.setValue(inTime);
        propinfo5.setType(String.class);
        request.addProperty(propinfo5);

        PropertyInfo propinfo6 = new PropertyInfo();
        propinfo6.setName("outTime");
        propinfo6.setValue(outTime);
        propinfo6.setType(String.class);
        request.addProperty(propinfo6);

        PropertyInfo propinfo7 = new PropertyInfo();
        propinfo7.setName("towards");
        // towards is again sent empty, so the service only ever receives the direction through
        // serviceid in this request.
        propinfo7.setValue("");
        propinfo7.setType(String.class);
        request.addProperty(propinfo7);

        PropertyInfo propinfo8 = new PropertyInfo();
        propinfo8.setName("recipientPhoto");
        propinfo8.setValue(recipientphoto);
        propinfo8.setType(String.class);
        request.addProperty(propinfo8);

        PropertyInfo propinfo9 = new PropertyInfo();
        // The element name is sent exactly as written, so it must match the service's parameter
        // name character for character.
        propinfo9.setName("AttendaceType");
        propinfo9.setValue(attendType);
        propinfo9.setType(String.class);
        request.addProperty(propinfo9);

        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        un.addChild(Node.TEXT, globe.USERNAME);
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, globe.PASSWORD);
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;


        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL, 180000);

        // Starting from "" means a failed call returns an empty string instead of null. Callers of
        // this method must test for empty text to detect failure.
        String data = "";
        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);

            data = envelope.getResponse().toString();
            Log.d("Set Attendance", "Attendance : " + data);
        } catch (Exception e) {

            Log.e("Error in msg sending.", String.valueOf(e.getMessage()));
        }

        return data;

    }

    /***********set Start Stop data *******/
    public String setStartStopTripData(String appdateTime, String geolocation, String startStopStatus, String towards, String startPoint) {

        // The operation name starts with a lower-case s. SOAP names are case sensitive, so it has
        // to stay as the service spells it.
        String METHOD_NAME = "setStartStopTripData";

        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        PropertyInfo propinfo = new PropertyInfo();
        propinfo.setName("ID");
        propinfo.setValue(globe.ID);
        propinfo.setType(String.class);
        request.addProperty(propinfo);

        PropertyInfo propinfo1 = new PropertyInfo();
        // appdateTime is supplied by the caller rather than taken from globe.getCurrentDateTime,
        // so the caller controls which moment is reported.
        propinfo1.setName("appdateTime");
        propinfo1.setValue(appdateTime);
        propinfo1.setType(String.class);
        request.addProperty(propinfo1);

        PropertyInfo propinfo2 = new PropertyInfo();
        // geoLocation uses a capital L here while other operations use geolocation. Each name must
        // match its own operation's parameter exactly.
        propinfo2.setName("geoLocation");
        propinfo2.setValue(geolocation);
        propinfo2.setType(String.class);
        request.addProperty(propinfo2);

        PropertyInfo propinfo3 = new PropertyInfo();
        propinfo3.setName("startStopStatus");
        propinfo3.setValue(startStopStatus);
        propinfo3.setType(String.class);
        request.addProperty(propinfo3);

        PropertyInfo propinfo4 = new PropertyInfo();
        propinfo4.setName("towards");
        // Here towards is sent under its own name, unlike the attendance calls, which put it in
        // serviceid.
        propinfo4.setValue(towards);
        propinfo4.setType(String.class);
        request.addProperty(propinfo4);

        PropertyInfo propinfo5 = new PropertyInfo();
        propinfo5.setName("startPoint");
        propinfo5.setValue(startPoint);
        propinfo5.setType(String.class);
        request.addProperty(propinfo5);

        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        un.addChild(Node.TEXT, globe.USERNAME);
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, globe.PASSWORD);
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL, 180000);

        String data = null;
        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);

            // The parsed reply is returned unchanged, and failures return null.
            data = envelope.getResponse().toString();
            Log.d("Start/Stop Data", "Start nd Stop : " + data);
        } catch (Exception e) {

            Log.e("Error in msg sending.", String.valueOf(e.getMessage()));
        }

        return data;

    }


    /*************
     Report Breakdown
     ******************/
    public String reportBreakdownService(String busNo, String appDate, String geoLocation, String problem, String serviceId, String reasonto) {

        // Element order is ID, busno, geolocation, datetime, reason, Serviceid and ReasonTo. This
        // is not the order of the method's parameters, so appDate, the second argument, lands
        // fourth as datetime.
        String METHOD_NAME = "ReportBreakdownWithReason";
        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        PropertyInfo propinfo = new PropertyInfo();
        propinfo.setName("ID");
        propinfo.setValue(globe.ID);
        propinfo.setType(String.class);
        request.addProperty(propinfo);

        PropertyInfo propinfo1 = new PropertyInfo();
        propinfo1.setName("busno");
        // busNo is the only value identifying the vehicle. globe.ID identifies the caller.
        propinfo1.setValue(busNo);
        propinfo1.setType(String.class);
        request.addProperty(propinfo1);

        PropertyInfo propinfo2 = new PropertyInfo();
        propinfo2.setName("geolocation");
        propinfo2.setValue(geoLocation);
        propinfo2.setType(String.class);
        request.addProperty(propinfo2);

        PropertyInfo propinfo3 = new PropertyInfo();
        propinfo3.setName("datetime");
        propinfo3.setValue(appDate);
        propinfo3.setType(String.class);
        request.addProperty(propinfo3);

        PropertyInfo propinfo4 = new PropertyInfo();
        propinfo4.setName("reason");
        propinfo4.setValue(problem);
        propinfo4.setType(String.class);
        request.addProperty(propinfo4);

        PropertyInfo propinfo5 = new PropertyInfo();
        // Serviceid is spelled with a capital S in this operation, unlike serviceid elsewhere.
        propinfo5.setName("Serviceid");
        propinfo5.setValue(serviceId);
        propinfo5.setType(String.class);
        request.addProperty(propinfo5);

        PropertyInfo propinfo6 = new PropertyInfo();
        propinfo6.setName("ReasonTo");
        // reasonto is a separate element from the reason element, which carries problem.
        propinfo6.setValue(reasonto);
        propinfo6.setType(String.class);
        request.addProperty(propinfo6);

        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        un.addChild(Node.TEXT, globe.USERNAME);
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, globe.PASSWORD);
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL, 180000);

        String data = null;
        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);

            data = envelope.getResponse().toString();
            // The reply is logged and returned as the parsed result's string form.
            Log.d("Report Breakdown Data", "Response : " + data);
        } catch (Exception e) {

            Log.e("Error in msg sending.", String.valueOf(e.getMessage()));
        }

        return data;

    }

    /**************
     * Attend Breakdown
     ****************/

    public String attendBreakdownService() {

        // This request does not send globe.ID. It identifies itself through associate fields,
        // globe.licenceId and the header.
        String METHOD_NAME = "AttendBreakdown";
        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        PropertyInfo propinfo = new PropertyInfo();
        propinfo.setName("associateID");
        // associateID and associatepwd are fixed text written in the code, not taken from
        // arguments or globe.
        propinfo.setValue("YOUR_ASSOCIATE_ID");
        propinfo.setType(String.class);
        request.addProperty(propinfo);

        PropertyInfo propinfo1 = new PropertyInfo();
        propinfo1.setName("associatepwd");
        propinfo1.setValue("YOUR_ASSOCIATE_PASSWORD");
        propinfo1.setType(String.class);
        request.addProperty(propinfo1);

        PropertyInfo propinfo2 = new PropertyInfo();
        propinfo2.setName("licenceId");
        // licenceId is read from globe when the call is made, so it must be set before this method
        // runs.
        propinfo2.setValue(globe.licenceId);
        propinfo2.setType(String.class);
        request.addProperty(propinfo2);

        PropertyInfo propinfo3 = new PropertyInfo();
        propinfo3.setName("MobileNumber");
        // MobileNumber and complaintid are sent as empty strings, so the elements are present but
        // carry no value.
        propinfo3.setValue("");
        propinfo3.setType(String.class);
        request.addProperty(propinfo3);

        PropertyInfo propinfo4 = new PropertyInfo();
        propinfo4.setName("complaintid");
        propinfo4.setValue("");
        propinfo4.setType(String.class);
        request.addProperty(propinfo4);


        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        un.addChild(Node.TEXT, globe.USERNAME);
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, globe.PASSWORD);
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL, 180000);
        androidHttpTransport.debug = true;// keeps the raw response in responseDump

        String data = null;
        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);

            // The whole raw XML reply is returned, not just the result value.
            data = androidHttpTransport.responseDump;


            Log.d("Attend Breakdown Data", "Response : " + data);
        } catch (Exception e) {

            Log.e("Error in msg sending.", String.valueOf(e.getMessage()));
        }

        return data;

    }

    /***********
     Get recipient Data
     *******************/

    public String getRecipientData(String type) {

        // The request sends ID, DataFor set to "Conductor", serviceid and GuardianType, in that
        // order.
        String METHOD_NAME = "GetRecipientData";
        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        PropertyInfo propinfo = new PropertyInfo();
        propinfo.setName("ID");
        propinfo.setValue(globe.ID);
        propinfo.setType(String.class);
        request.addProperty(propinfo);

        PropertyInfo propinfo1 = new PropertyInfo();
        propinfo1.setName("DataFor");
        propinfo1.setValue("Conductor");
        propinfo1.setType(String.class);
        request.addProperty(propinfo1);

        PropertyInfo propinfo2 = new PropertyInfo();
        propinfo2.setName("serviceid");
        // serviceid comes from globe.serviceId as it stands at call time, not from an argument. It
        // has to be set before this call, otherwise whatever globe holds is sent.
        propinfo2.setValue(globe.serviceId);
        propinfo2.setType(String.class);
        request.addProperty(propinfo2);

        PropertyInfo propinfo3 = new PropertyInfo();
        propinfo3.setName("GuardianType");
        // type is passed through as GuardianType without checks, so any value the caller supplies
        // reaches the service.
        propinfo3.setValue(type);
        propinfo3.setType(String.class);
        request.addProperty(propinfo3);

        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        // The fixed header text is used here, not the globe credentials that sendLocation and the
        // attendance calls use.
        un.addChild(Node.TEXT, "QDUU6uPQeAni3jmYRzr+BzLJ1F47BIKvEsxvvw/h4Ts=");
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, "qU6iPa9nseSeB8um21Nx9xokv4KHUzfMrlSug0Tp1p0=");
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL, 180000);

        String data = null;

        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);

            // The parsed result's string form is returned. Where it is in anyType{...} form,
            // parseSoap can split it.
            data = envelope.getResponse().toString();

            Log.d("Get Recipient Data", "Recipient : " + data);
        } catch (Exception e) {

            Log.e("Error in msg sending.", String.valueOf(e.getMessage()));
        }

        return data;

    }
    /*************Send Location to server*********/
    public String sendLocation(String lat, String lon, String time, String accuracy, String provider,
                               String locationTime, String speed, String serviceId, String extra){
        // Ten values are sent, each typed as String. The operation name refers to JSON, but this
        // method does not build or check any JSON itself.
        String METHOD_NAME = "SetLocationDetailwithJson";
        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Every value is sent as a String, so the caller fixes the number format; "12.5" and
        // "12.50" reach the service as different text. Note the mapping: the time argument goes to
        // "appdatetime", locationTime goes to "time", and extra goes to "specification".
        PropertyInfo propinfo = new PropertyInfo();
        propinfo.setName("ID");
        propinfo.setValue(globe.ID);
        propinfo.setType(String.class);
        request.addProperty(propinfo);

        PropertyInfo propinfo1 = new PropertyInfo();
        propinfo1.setName("Latitude");
        propinfo1.setValue(lat);
        propinfo1.setType(String.class);
        request.addProperty(propinfo1);

        PropertyInfo propinfo2 = new PropertyInfo();
        propinfo2.setName("longitude");
        propinfo2.setValue(lon);
        propinfo2.setType(String.class);
        request.addProperty(propinfo2);

        PropertyInfo propinfo3 = new PropertyInfo();
        propinfo3.setName("appdatetime");
        propinfo3.setValue(time);
        propinfo3.setType(String.class);
        request.addProperty(propinfo3);

        PropertyInfo propinfo4 = new PropertyInfo();
        propinfo4.setName("accuracy");
        propinfo4.setValue(accuracy);
        propinfo4.setType(String.class);
        request.addProperty(propinfo4);

        PropertyInfo propinfo5 = new PropertyInfo();
        propinfo5.setName("provider");
        propinfo5.setValue(provider);
        propinfo5.setType(String.class);
        request.addProperty(propinfo5);

        PropertyInfo propinfo6 = new PropertyInfo();
        propinfo6.setName("time");
        propinfo6.setValue(locationTime);
        propinfo6.setType(String.class);
        request.addProperty(propinfo6);

        PropertyInfo propinfo7 = new PropertyInfo();
        propinfo7.setName("speed");
        propinfo7.setValue(speed);
        propinfo7.setType(String.class);
        request.addProperty(propinfo7);

        PropertyInfo propinfo8 = new PropertyInfo();
        propinfo8.setName("serviceid");
        // serviceId is taken from the argument here, while getRecipientData reads globe.serviceId.
        // The two can differ if the caller passes another value.
        propinfo8.setValue(serviceId);
        propinfo8.setType(String.class);
        request.addProperty(propinfo8);

        PropertyInfo propinfo9 = new PropertyInfo();
        propinfo9.setName("specification");
        propinfo9.setValue(extra);
        propinfo9.setType(String.class);
        request.addProperty(propinfo9);

        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        // The header uses the globe credentials.
        un.addChild(Node.TEXT, globe.USERNAME);
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, globe.PASSWORD);
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL, 180000);

        String data = null;
        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);

            // The reply is not logged on success, unlike most methods, so only failures appear in
            // logcat.
            data = envelope.getResponse().toString();

        } catch (Exception e) {

            Log.e("Error in msg sending.", String.valueOf(e.getMessage()));
        }

        return data;

    }
    /**************
     * Get Transport Mangers list
     ******************/

    public String getTransportManagers() {

        // The request sends a single parameter, ID, filled from globe.ID.
        String METHOD_NAME = "getTransportManager";

        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        PropertyInfo propinfo = new PropertyInfo();
        propinfo.setName("ID");
        propinfo.setValue(globe.ID);
        propinfo.setType(String.class);
        request.addProperty(propinfo);

        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        un.addChild(Node.TEXT, globe.USERNAME);
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, globe.PASSWORD);
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;


        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL, 180000);

        String data = null;
        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);

            // The parsed reply's string form is returned without logging. Failures return null.
            data = envelope.getResponse().toString();

        } catch (Exception e) {

            Log.e("Error in msg sending.", String.valueOf(e.getMessage()));
        }

        return data;

    }

    /***************
     Set Compliance Data
     ****************/

    public String setComplianceData(String complianceJson) {

        // This request carries two values: globe.ID under the name transportmanagerid, and the
        // caller's JSON text.
        String METHOD_NAME = "SetComplianceData";
        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        PropertyInfo propinfo = new PropertyInfo();
        propinfo.setName("transportmanagerid");
        // The same globe.ID that other operations send as ID goes out here under the name
        // transportmanagerid.
        propinfo.setValue(globe.ID);
        propinfo.setType(String.class);
        request.addProperty(propinfo);

        PropertyInfo propinfo1 = new PropertyInfo();
        propinfo1.setName("compliancejson");
        // complianceJson is passed through unchanged as "compliancejson", so the caller must
        // supply text the service can read as JSON.
        propinfo1.setValue(complianceJson);
        propinfo1.setType(String.class);
        request.addProperty(propinfo1);

        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        // The fixed header text is used, as in the other compliance call and the fetch methods.
        un.addChild(Node.TEXT, "QDUU6uPQeAni3jmYRzr+BzLJ1F47BIKvEsxvvw/h4Ts=");
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, "qU6iPa9nseSeB8um21Nx9xokv4KHUzfMrlSug0Tp1p0=");
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL, 180000);

        String data = null;

        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);
            data = envelope.getResponse().toString();
            // The log tag is the one setFeedbackData uses, so compliance submissions show up in
            // logcat under the feedback tag.
            Log.d("Set Feedback data", "Feedback : " + data);
        } catch (Exception e) {

            Log.e("Error in msg sending.", String.valueOf(e.getMessage()));
        }

        return data;

    }
    /***************
     Get Compliance Data
     ****************/

    public String getComplianceData() {

        // No parameters are sent. The reply depends only on what the service derives from the
        // header.
        String METHOD_NAME = "GetComplianceList";
        String SOAP_ACTION = globe.NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(globe.NAMESPACE, METHOD_NAME);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Element[] header = new Element[1];
        header[0] = new Element().createElement(globe.NAMESPACE, "UserCredentials");
        Element un = new Element().createElement(globe.NAMESPACE, "userName");
        un.addChild(Node.TEXT, "QDUU6uPQeAni3jmYRzr+BzLJ1F47BIKvEsxvvw/h4Ts=");
        header[0].addChild(Node.ELEMENT, un);
        Element pw = new Element().createElement(globe.NAMESPACE, "password");
        pw.addChild(Node.TEXT, "qU6iPa9nseSeB8um21Nx9xokv4KHUzfMrlSug0Tp1p0=");
        header[0].addChild(Node.ELEMENT, pw);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(globe.URL, 180000);
        String data = null;

        try {

            androidHttpTransport.call(SOAP_ACTION, envelope);
            // The parsed result's string form is returned, or null if the call or the read fails.
            data = envelope.getResponse().toString();
            Log.d("Compliance data", "Compliance : " + data);
        } catch (Exception e) {

            // This method logs under its own tag, unlike the shared "Error in msg sending." tag
            // that the other methods use.
            Log.e("Error in Compliance.", String.valueOf(e.getMessage()));
        }
        return data;

    }

}
