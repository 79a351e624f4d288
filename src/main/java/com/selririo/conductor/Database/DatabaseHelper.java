/*
 * Keeps a local SQLite store of reference data (students, routes, services and their waypoints,
 * compliance items, related-to choices) and of records made on the device (attendance in/out, trip
 * start/stop, feedback, breakdown reports, GPS fixes, compliance answers). Device records carry a
 * text upload flag: the add methods write 'no', the get...ForUpload and getComplianceDatatoSync
 * methods return open cursors over rows still flagged 'no', and the matching update method, called
 * with a row id taken from column 0, marks that row 'yes' or the status given. Callers share one
 * instance through getHelper. Most reads map cursor columns by position, so they depend on the
 * column order fixed in onCreate.
 */
package com.selririo.conductor.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.selririo.conductor.Model.ComplianceModel;
import com.selririo.conductor.Model.InOutModel;
import com.selririo.conductor.Model.RelatedToModel;
import com.selririo.conductor.Model.RouteModel;
import com.selririo.conductor.Model.ServiceModel;
import com.selririo.conductor.Model.ServiceWaypointModel;
import com.selririo.conductor.Model.StudentModel;
import com.selririo.conductor.Model.WayPointModel;
import com.selririo.conductor.globe;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "selriRioConductor";
    /**
     * When the store on the device has a lower version than this, SQLiteOpenHelper calls onUpgrade
     * before the first use of the database.
     */
    private static final int DATABASE_VERSION = 2;
    // Table Names
    private static final String TABLE_STUDENT = "student";
    private static final String TABLE_PICK_DROP = "pickupdrop";
    private static final String TABLE_RECIPIENT = "recipient";
    private static final String TABLE_ADD_RECIPIENT = "addrecipient";
    private static final String TABLE_ROUTE_MASTER = "routemaster";
    private static final String TABLE_BUS = "bus";
    private static final String TABLE_FEEDBACK = "feedback";
    private static final String TABLE_START_STOP = "startstop";
    private static final String TABLE_REPORT = "report";
    private static final String TABLE_WAYPOINTS = "waypoints";
    private static final String TABLE_SERVICE = "service";
    private static final String TABLE_SERVICE_WAYPOINTS = "serviceWaypoints";
    private static final String TABLE_RELATEDTO = "relatedTo";
    private static final String TABLE_STUDENT_SERVICE = "student_service";
    private static final String TABLE_LOCATION = "location";
    private static final String TABLE_COMPLIANCE = "compliance";
    private static final String TABLE_ANSWER_COMPLIANCE = "compliance_answer";

    // Student Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Student identifier stored as text in the student, pickupdrop, recipient, addrecipient and
     * student_service tables; getStudentData joins student to student_service on this column.
     */
    private static final String Student_ID = "stId";
    private static final String Name = "name";
    private static final String Class = "class";
    private static final String School = "school";
    private static final String Age = "age";
    private static final String Gender = "gender";
    private static final String Student_Primary_Parent = "studentprimaryparent";
    private static final String Student_Secondary_Parent = "studentsecondaryparent";
    private static final String Primary_Parent_Phone = "primaryphone";
    private static final String Secondary_Parent_Phone = "secondaryphone";
    private static final String Student_Photo_Path = "studentphotopath";
    private static final String Primary_Parent_Photo = "primaryparentPhoto";
    private static final String Secondary_Parent_Photo = "secondaryparentphoto";
    private static final String Relation="relation";

    // Local Attendance Table Columns names
    private static final String Pick_Drop_Id = "pickdropId";
    private static final String InGeolocation = "ingeolocation";
    private static final String OutGeolocation = "outgeolocation";
    /**
     * Upload flag shared by several tables. The upload queries match exactly 'no', so a row
     * holding any other value, including an empty string or null, is never returned for upload.
     */
    private static final String dataUploadStatus = "datastatus";
    /**
     * Boarding value of an attendance row; the attendance queries treat an empty string as "not
     * set", which is why the inserts write '' instead of leaving columns null.
     */
    private static final String IN = "inbus";
    /**
     * Alighting value; '' marks an attendance row that is still open and waits for its out value
     * from insertAttendanceData or setAttendanceOutData.
     */
    private static final String OUT = "out";
    private static final String Towards = "towards";
    private static final String Recipient_Photo1 = "recipientphoto1";
    private static final String LocationJsonIn = "jsonIn";
    private static final String LocationJsonOut = "jsonOut";
    /**
     * Separate upload flag for the out half of an attendance row, so the in and out events are
     * selected for upload and marked independently.
     */
    private static final String dataUploadStatusOut="datastatusout";
    private static final String InAttendanceType="inAttendType";
    private static final String OutAttendanceType="outAttendType";

    // Recipient Table Columns names

    private static final String Recipient_Photo_Path1 = "recipientphotopath1";

    //Route Master Table Columns names
    private static final String Route_No = "routeno";
    private static final String Route_Name = "routename";
    private static final String KM_Distance = "distance";

    // Bus Table Columns names
    private static final String Bus_No = "busno";
    private static final String DriverName = "driver";
    private static final String Contact = "contact";
    private static final String ConductorName="conductorName";
    private static final String ConductorContact="conductorcontact";

    // Feedback Table Columns names
    private static final String Feedback = "feedbackText";
    private static final String RelatedTo = "relatedto";

    // Start/Stop Table Columns names
    private static final String ConductorId = "conductorId";
    private static final String START_STOP_Status = "startstopstatus";
    private static final String StartPoint="startpoint";

    // Report Table Columns names
    private static final String BusNumber = "busNumber";
    private static final String Reason = "reasonBreakdown";
    private static final String Problem = "problem";
    private static final String appDateTime = "appDateTime";
    private static final String Geolocation = "geolocation";

    // ServiceWaypoints Table Columns names
    private static final String ServiceID= "serviceId";
    private static final String WayPointId = "waypointId";
    private static final String WayPointName="waypointname";
    private static final String Lat="lat";
    private static final String Lon="lon";
    private static final String WayPointType="waypointType";
    private static final String Arrival="arrival";
    private static final String Departure="departure";
    /**
     * Stored as TEXT; queries that need numeric order cast it to INTEGER, since text order would
     * put "10" before "2".
     */
    private static final String WayPoint_Sequence="sequence";

    // Service Creation Table Columns names
    private static final String ServiceName="serviceName";
    private static final String Route_Id="routeId";
    private static final String StartTime="startTime";
    private static final String EndTime="endTime";

    // RelatedTo Table Columns names
    private static final String RelatedToName="relatedtoname";

    /**
     * Date columns of the addrecipient table only.
     */
    private static final String From_Date="fromDate";
    private static final String To_Date="toDate";

    /**
     * Its column name is the same string as RelatedToName, so in the location table the speed
     * value is kept in a column named relatedtoname; the two constants never appear in the same
     * table.
     */
    private static final String Speed="relatedtoname";
    private static final String Message="message";

    // Location Table Columns names
    private static final String LProvider = "provider";
    /**
     * Its column name is the same string as ConductorContact; the location table and the bus table
     * each hold their own column of that name.
     */
    private static final String LocTime = "conductorcontact";
    private static final String Accuracy = "accuracy";
    private static final String Extra = "extraData";

    //Compliance Table Columns names
    private static final String CompliancID="comp_id";
    private static final String ComplianceName="comp_name";

    //ComplianceAnswer Table Columns names
    private static final String ComplianceAnswer="comp_answer";

    /**
     * Shared helper created lazily by getHelper and kept for the life of the process.
     */
    private static DatabaseHelper instance;

    /**
     * Direct construction bypasses getHelper and gives a separate helper with its own database
     * object.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads calling it first at the same time still end up with one
     * instance; only the context of the first call is used, later ones are ignored.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context);

        return instance;
    }

    /**
     * Because every CREATE in onCreate uses IF NOT EXISTS, this only adds tables that are missing;
     * existing tables keep their columns and rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        onCreate(db);
    }

    /**
     * Every table gets an INTEGER PRIMARY KEY id, which SQLite uses as the row id and fills in
     * when an insert leaves it out. The column order written here is the order the positional
     * cursor reads elsewhere rely on, so new columns belong at the end of a table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // CREATING Tables
        String CREATE_Student_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_STUDENT + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + Student_ID + " TEXT,"
                + Name + " TEXT," + Class + " TEXT,"
                + School +  " TEXT," + Age + " TEXT,"+Gender+" TEXT,"
                + Student_Primary_Parent + " TEXT," + Student_Secondary_Parent + " TEXT,"
                + Primary_Parent_Phone + " TEXT," + Secondary_Parent_Phone + " TEXT,"
                + Student_Photo_Path + " TEXT," + Primary_Parent_Photo + " TEXT," + Secondary_Parent_Photo
                +" TEXT, "+Relation+" TEXT )";
        // Column positions 0 (id) to 14 (relation) of this table are read by index in
        // getStudentData.
        db.execSQL(CREATE_Student_TABLE);

        // One row per boarding: id 0, stId 1, ingeolocation 2, outgeolocation 3, datastatus 4,
        // inbus 5, out 6, towards 7, recipientphoto1 8, then the JSON, out flag and attendance
        // type columns 9 to 13.
        String CREATE_PICKUPANDDROP_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PICK_DROP + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + Student_ID + " TEXT,"
                + InGeolocation + " TEXT," + OutGeolocation + " TEXT,"
                + dataUploadStatus +  " TEXT," + IN + " TEXT," + OUT + " TEXT,"
                + Towards + " TEXT," + Recipient_Photo1 + " TEXT,"
                + LocationJsonIn + " TEXT," + LocationJsonOut + " TEXT, "
                +dataUploadStatusOut+" TEXT, "+InAttendanceType+" TEXT, "+OutAttendanceType+" TEXT )";
        db.execSQL(CREATE_PICKUPANDDROP_TABLE);

        String CREATE_Recipient_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_RECIPIENT + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + Student_ID + " TEXT,"
                + Name + " TEXT," + Contact + " TEXT,"
                + Recipient_Photo_Path1 +  " TEXT )";
        db.execSQL(CREATE_Recipient_TABLE);

        String CREATE_Add_Recipient_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ADD_RECIPIENT + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + Student_ID + " TEXT,"
                + Name + " TEXT," + Contact + " TEXT,"
                + Recipient_Photo_Path1 +  " TEXT, "+From_Date+" TEXT, "+To_Date+" TEXT, "+dataUploadStatus+" TEXT )";
        db.execSQL(CREATE_Add_Recipient_TABLE);

        // Positions 1 to 4 (routeId, routeno, routename, distance) are read by getRouteData.
        String CREATE_Route_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ROUTE_MASTER + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + Route_Id + " TEXT,"
                + Route_No + " TEXT," + Route_Name + " TEXT,"
                + KM_Distance +  " TEXT )";
        db.execSQL(CREATE_Route_TABLE);

        String CREATE_WayPoints_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_WAYPOINTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + Route_Id + " TEXT,"
                + Route_No + " TEXT," + WayPointId + " TEXT,"
                + Lat +  " TEXT," + Lon + " TEXT,"+WayPointName+" TEXT, "+WayPoint_Sequence+" TEXT )";
        db.execSQL(CREATE_WayPoints_TABLE);

        String CREATE_Bus_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_BUS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + Bus_No + " TEXT,"
                + Route_Id + " TEXT," + DriverName + " TEXT," + ConductorName + " TEXT,"
                + ConductorContact +  " TEXT )";
        db.execSQL(CREATE_Bus_TABLE);

        String CREATE_FEEDBACK_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_FEEDBACK + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + Feedback + " TEXT,"
                + RelatedTo + " TEXT,"
                + dataUploadStatus +  " TEXT )";
        db.execSQL(CREATE_FEEDBACK_TABLE);

        String CREATE_Report_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_REPORT + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + BusNumber + " TEXT,"
                + Reason + " TEXT," + Problem + " TEXT," + appDateTime + " TEXT,"
                + Geolocation +  " TEXT," + ServiceID +  " TEXT,"+dataUploadStatus + " TEXT )";
        db.execSQL(CREATE_Report_TABLE);

        // Positions 1 to 3 (serviceId, serviceName, towards) are read by getServiceData and
        // getServiceDataForStartTrip.
        String CREATE_SERVICE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SERVICE + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + ServiceID + " TEXT,"
                + ServiceName + " TEXT," + Towards + " TEXT," + Arrival + " TEXT,"
                +Departure+" TEXT, "+Route_Id+" TEXT, "+StartTime+" TEXT, "+EndTime+" TEXT )";
        db.execSQL(CREATE_SERVICE_TABLE);

        // Positions 1 to 9 of this table are passed in order to the ServiceWaypointModel
        // constructor in getServiceWayPointData.
        String CREATE_Service_Waypoint_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SERVICE_WAYPOINTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + ServiceID + " TEXT,"
                + WayPointId + " TEXT," + WayPointName + " TEXT," + Lat + " TEXT,"
                + Lon +  " TEXT," + WayPointType + " TEXT, "+Arrival+" TEXT, "+Departure+" TEXT, "+WayPoint_Sequence+" TEXT )";
        db.execSQL(CREATE_Service_Waypoint_TABLE);

        String CREATE_StartStop_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_START_STOP + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + ConductorId + " TEXT,"
                + appDateTime + " TEXT," + Geolocation + " TEXT,"+dataUploadStatus+" TEXT, "
                + START_STOP_Status +  " TEXT, "+Towards+" TEXT, "+StartPoint+" TEXT )";
        db.execSQL(CREATE_StartStop_TABLE);

        String CREATE_RelatedTo_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_RELATEDTO + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + RelatedToName + " TEXT )";
        db.execSQL(CREATE_RelatedTo_TABLE);

        String CREATE_Student_SERVICE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_STUDENT_SERVICE + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"  + Student_ID + " TEXT,"
                + ServiceID + " TEXT," + Pick_Drop_Id + " TEXT,"
                + Lat + " TEXT,"  + Lon + " TEXT )";
        db.execSQL(CREATE_Student_SERVICE_TABLE);

        // Each row is one GPS fix with its own upload flag.
        String CREATE_Location_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_LOCATION + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + Lat + " TEXT,"
                + Lon + " TEXT," + appDateTime + " TEXT," + Accuracy +  " TEXT,"
                + LProvider + " TEXT," + LocTime + " TEXT," + Speed + " TEXT,"
                + ServiceID +  " TEXT,"+Extra+ " TEXT,"+dataUploadStatus+ " TEXT )";
        db.execSQL(CREATE_Location_TABLE);

        String CREATE_Compliance_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_COMPLIANCE + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"  + CompliancID + " TEXT,"
                + ComplianceName + " TEXT )";
        db.execSQL(CREATE_Compliance_TABLE);

        // Answers are kept as one text value per row with an upload flag.
        String CREATE_ComplianceAnswer_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ANSWER_COMPLIANCE + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"  + ComplianceAnswer + " TEXT,"
                + dataUploadStatus + " TEXT )";
        db.execSQL(CREATE_ComplianceAnswer_TABLE);
    }


    /**
     * No duplicate check is made, so calling this twice with the same id stores two rows;
     * deleteCompliances empties the table first when a fresh list is loaded. A failed insert
     * returns -1 from SQLiteDatabase.insert and is not checked.
     */
    public void addComplianceData(String complianceId, String complianceName){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CompliancID, complianceId);
        values.put(ComplianceName, complianceName);

        // Inserting Row
        db.insert(TABLE_COMPLIANCE, null, values);
        Log.i("", "Compliance added successful.");
    }

    /**
     * The flag passed as syncStatus decides upload: only rows stored with 'no' are later returned
     * by getComplianceDatatoSync.
     */
    public void addComplianceAnswerData(String complianceAnswer, String syncStatus){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ComplianceAnswer, complianceAnswer);
        values.put(dataUploadStatus, syncStatus);

        // Inserting Row
        db.insert(TABLE_ANSWER_COMPLIANCE, null, values);
        Log.i("", "Answer added successful.");
    }

    /**
     * Returns an empty list when the table is empty; each row becomes one ComplianceModel built
     * from columns 1 and 2.
     */
    public ArrayList<ComplianceModel> getComplianceData(){
        ArrayList<ComplianceModel> compliances = new ArrayList<ComplianceModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_COMPLIANCE;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ComplianceModel compliance = new ComplianceModel();
                compliance.setComplianceId(cursor.getString(1));
                compliance.setComplianceName(cursor.getString(2));
                compliances.add(compliance);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return compliances;
    }

    /**
     * Returns an open cursor that the caller must close; column 0 holds the row id to pass to
     * updateComplianceAnswerTable after the upload.
     */
    public Cursor getComplianceDatatoSync() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_ANSWER_COMPLIANCE+" where "+dataUploadStatus+" = 'no'";
        Cursor cursor = db.rawQuery(countQuery, null);
        return cursor;
    }

    /**
     * Returns the number of rows changed: 1 when the id matches a row, 0 when it matches none or
     * the update throws.
     */
    public int updateComplianceAnswerTable(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        int update;
        try {
            ContentValues values = new ContentValues();
            values.put(dataUploadStatus, "yes");
            update = db.update(TABLE_ANSWER_COMPLIANCE, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(id)});
            Log.d("", "Compliance Answer data Updated." + id);
        }catch (Exception e){
            update=0;
        }
        return update;
    }

    /**
     * Counts by fetching every row and reading the cursor count.
     */
    public int getCompliancecount() {
        String countQuery = "SELECT  * FROM " + TABLE_COMPLIANCE;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    /**
     * Inserts only when checkStudentLIST finds no row with this student id; an existing student is
     * left as it is, with none of its values replaced.
     */
    public void addStudentData(String id, String name, String stdClass, String school, String age, String gender, String primaryParent, String secondaryParent, String primaryParentPhone, String secondaryParentPhone, String studentPhotoPath, String primaryParentPhotoPath, String secondaryParentPhotoPath, String relation){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (checkStudentLIST(id) == 0) {
            values.put(Student_ID, id);
            values.put(Name, name);
            values.put(Class, stdClass);
            values.put(School, school);
            values.put(Age, age);
            values.put(Gender, gender);
            values.put(Student_Primary_Parent, primaryParent);
            values.put(Student_Secondary_Parent, secondaryParent);
            values.put(Primary_Parent_Phone, primaryParentPhone);
            values.put(Secondary_Parent_Phone, secondaryParentPhone);
            values.put(Student_Photo_Path, studentPhotoPath);
            values.put(Primary_Parent_Photo, primaryParentPhotoPath);
            values.put(Secondary_Parent_Photo, secondaryParentPhotoPath);
            values.put(Relation, relation);
            // Inserting Row
            db.insert(TABLE_STUDENT, null, values);
            Log.i("", "File added successful.");
        }
    }

    /**
     * Every fix is stored with the flag 'no' so getLocationDataForUpload picks it up; the speed
     * and location time go into the columns named by Speed and LocTime.
     */
    public void addLocationData(String latitude, String longitude, String gpsTime, String gpsAccuracy, String provider, String locTime, String speedM, String serviceId, String extra){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Lat, latitude);
        values.put(Lon, longitude);
        values.put(appDateTime, gpsTime);
        values.put(Accuracy, gpsAccuracy);
        values.put(LProvider, provider);
        values.put(LocTime, locTime);
        values.put(Speed, speedM);
        values.put(ServiceID, serviceId);
        values.put(Extra, extra);
        values.put(dataUploadStatus, "no");

        // Inserting Row
        db.insert(TABLE_LOCATION, null, values);
        Log.i("", "File added successful.");
    }

    /**
     * Removes all compliance items; answers in compliance_answer are kept.
     */
    public void deleteCompliances(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+TABLE_COMPLIANCE);
    }


    /**
     * Clears the student links in student_service together with the students, so no link rows are
     * left for students that are gone.
     */
    public void deleteStudent(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+TABLE_STUDENT);
        db.execSQL("delete from "+TABLE_STUDENT_SERVICE);
    }

    /**
     * Clears the service waypoints together with the services they belong to.
     */
    public void deleteService(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+TABLE_SERVICE);
        db.execSQL("delete from "+TABLE_SERVICE_WAYPOINTS);
    }

    /**
     * Returns how many student rows carry this id; 0 means the student is absent, which is the
     * condition addStudentData inserts on.
     */
    public int checkStudentLIST(String studentid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_STUDENT,
                new String[]{Student_ID},
                Student_ID + "=?",
                new String[]{studentid}, null, null, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    /**
     * The check on the triple of pick/drop point, student and service skips an exact repeat while
     * still allowing the same student on several services or points.
     */
    public void addStudentServiceData(String studentid, String serviceId, String pickdropId, String lat, String lon) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (checkStudentServiceList(pickdropId, studentid, serviceId) == 0) {
            values.put(Student_ID, studentid);
            values.put(ServiceID, serviceId);
            values.put(Pick_Drop_Id, pickdropId);
            values.put(Lat, lat);
            values.put(Lon, lon);

            // Inserting Row
            db.insert(TABLE_STUDENT_SERVICE, null, values);
            Log.i("", "File added successful.");
        }
    }

    /**
     * Returns the number of student_service rows matching all three values; 0 means the link is
     * new.
     */
    public int checkStudentServiceList(String pickdropId, String studentId, String serviceId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_STUDENT_SERVICE,
                new String[]{Student_ID},
                Pick_Drop_Id + "=? and " + Student_ID + "=? and " + ServiceID + "=?",
                new String[]{pickdropId, studentId, serviceId}, null, null, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    /**
     * No duplicate check; getRelatedToCount lets callers tell whether the table already holds
     * entries.
     */
    public void addRelatedToData(String relatedto){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(RelatedToName, relatedto);
        // Inserting Row
        db.insert(TABLE_RELATEDTO, null, values);
        Log.i("", "File added successful.");
    }

    /**
     * Time and position are read from globe at the moment of the call, not passed in, so the row
     * records when and where it was written.
     */
    public void addStartStopData(String conductorId, String towards, String startpoint, String start_stop){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ConductorId, conductorId);
        values.put(appDateTime, globe.getCurrentDateTime());
        values.put(Geolocation, globe.geolocation);
        values.put(dataUploadStatus, "no");
        values.put(START_STOP_Status, start_stop);
        values.put(Towards, towards);
        values.put(StartPoint, startpoint);
        // Inserting Row
        db.insert(TABLE_START_STOP, null, values);
        Log.i("", "File added successful.");
    }

    /**
     * Stored with the flag 'no' for getFeedbackDataForUpload.
     */
    public void addFeedbackData(String feedbackText, String relatedToText){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Feedback, feedbackText);
        values.put(RelatedTo, relatedToText);
        values.put(dataUploadStatus, "no");
        // Inserting Row
        db.insert(TABLE_FEEDBACK, null, values);
        Log.i("", "File added successful.");
    }

    /**
     * Time and position come from globe at call time; the row is stored with the flag 'no' for
     * getReportDataForUpload.
     */
    public void addReportData(String busNo, String reason, String problem, String serviceId){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BusNumber, busNo);
        values.put(Reason, reason);
        values.put(Problem, problem);
        values.put(appDateTime, globe.getCurrentDateTime());
        values.put(Geolocation, globe.geolocation);
        values.put(dataUploadStatus, "no");
        values.put(ServiceID, serviceId);
        // Inserting Row
        db.insert(TABLE_REPORT, null, values);
        Log.i("", "File added successful.");
    }

    /**
     * No duplicate check; repeated loads add repeated rows unless deleteService runs first.
     */
    public void insertServiceData(String serviceid, String serviceName, String towards_dir, String service_arrival, String service_departure, String routeid, String service_start_time, String service_end_time){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ServiceID, serviceid);
        values.put(ServiceName, serviceName);
        values.put(Towards, towards_dir);
        values.put(Arrival, service_arrival);
        values.put(Departure, service_departure);
        values.put(Route_Id, routeid);
        values.put(StartTime, service_start_time);
        values.put(EndTime, service_end_time);

        // Inserting Row
        db.insert(TABLE_SERVICE, null, values);
        Log.i("", "File added successful.");
    }

    /**
     * Sequence and times are stored as given, as text.
     */
    public void insertServiceWaypoints(String serviceId, String waypointId, String waypointName, String latitude, String longitude, String waypointType, String arrivalTime, String departureTime, String wayPointSequence){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ServiceID, serviceId);
        values.put(WayPointId, waypointId);
        values.put(WayPointName, waypointName);
        values.put(Lat, latitude);
        values.put(Lon, longitude);
        values.put(WayPointType, waypointType);
        values.put(Arrival, arrivalTime);
        values.put(Departure, departureTime);
        values.put(WayPoint_Sequence, wayPointSequence);

        // Inserting Row
        db.insert(TABLE_SERVICE_WAYPOINTS, null, values);
        Log.i("", "File added successful.");
    }

    /**
     * Like the other reference inserts, repeated calls add repeated rows.
     */
    public void addWayPoints(String routeid, String routeNo, String waypointId, String latitude, String longitude, String waypointName, String sequence){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Route_Id, routeid);
        values.put(Route_No, routeNo);
        values.put(WayPointId, waypointId);
        values.put(Lat, latitude);
        values.put(Lon, longitude);
        values.put(WayPointName, waypointName);
        values.put(WayPoint_Sequence, sequence);

        // Inserting Row
        db.insert(TABLE_WAYPOINTS, null, values);
        Log.i("", "File added successful.");
    }

    /**
     * Stores one route; getRoutecount tells callers whether routes are already present.
     */
    public void addRouteMaster(String routeId, String routeNo, String route_Name, String distanceKM){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Route_Id, routeId);
        values.put(Route_No, routeNo);
        values.put(Route_Name, route_Name);
        values.put(KM_Distance, distanceKM);

        // Inserting Row
        db.insert(TABLE_ROUTE_MASTER, null, values);
        Log.i("", "File added successful.");
    }


    /**
     * Returns an open cursor over every attendance row of the student, newest id first; the caller
     * must close it, and insertAttendanceData reads only the first row.
     */
    public Cursor fetchAllAttendanceListForUpdate(String studentid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_PICK_DROP+" where "+Student_ID+" = ? order by "+KEY_ID+" desc";
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(studentid)});
        return cursor;
    }

    /**
     * Returns the number of attendance rows held for this student, 0 if none.
     */
    public int checkPickupDropLIST(String studentid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_PICK_DROP,
                new String[]{Student_ID},
                Student_ID + "=?",
                new String[]{studentid}, null, null, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    /**
     * Pairs boarding and alighting on one row. The newest row for the student decides the action:
     * with no row, a new in row is inserted with the out columns set to ''; if the newest row has
     * no out value yet, its out columns are filled; if it already has one, a new in row is
     * started. Example: rows 5 (in and out set) and 9 (in set, out '') exist for a student; row 9
     * is newest and open, so the out values are written to row 9.
     */
    public void insertAttendanceData(String stId,String inGeolocation, String outGeolocation, String datastatus, String inValue, String outValue, String towardsValue, String recipientPhoto1, String datastatusOut, String attendanceTypeIn, String attendanceTypeOut) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cur = fetchAllAttendanceListForUpdate(stId);

        // First event ever for this student, so the out arguments are ignored and only the
        // boarding is recorded.
        if (cur.getCount() == 0) {
            cur.close();
            ContentValues values = new ContentValues();

            values.put(Student_ID, stId);
            values.put(InGeolocation, inGeolocation);
            // Empty strings, not nulls, so that the out = '' and out != '' checks elsewhere see
            // this row as open.
            values.put(OutGeolocation, "");
            values.put(dataUploadStatus, datastatus);
            values.put(IN, inValue);
            values.put(OUT, "");
            values.put(Towards, towardsValue);
            values.put(Recipient_Photo1, recipientPhoto1);
            values.put(dataUploadStatusOut, "");
            values.put(InAttendanceType, attendanceTypeIn);
            values.put(OutAttendanceType, "");
            // Inserting Row
            db.insert(TABLE_PICK_DROP, null, values);
            Log.i("", "Student Attendance added successful.");
        } else {
            // Column 0 of the newest row is its id; the id stays '' only if moveToFirst fails on a
            // cursor with rows.
            String id = "";
            if (cur.moveToFirst()) {
                id = cur.getString(0);
            }
            cur.close();

            // An open newest row receives this call's out values; a closed one means the earlier
            // trip is finished.
            if (!outHasTime(id)) {
                try {
                    // The in columns and datastatus of the open row stay unchanged; only the out
                    // columns and the recipient photo are replaced.
                    ContentValues values = new ContentValues();
                    values.put(OUT, outValue);
                    values.put(OutGeolocation, outGeolocation);
                    values.put(Recipient_Photo1, recipientPhoto1);
                    values.put(dataUploadStatusOut, datastatusOut);
                    values.put(OutAttendanceType, attendanceTypeOut);
                    db.update(TABLE_PICK_DROP, values, KEY_ID + " = ?",
                            new String[]{String.valueOf(id)});
                    Log.d("", "Student Attendance Updated." + stId);
                }catch (Exception e){

                }
            }
            else{
                // Newest row already has an out value, so this call starts a new row in the same
                // way as the first-event branch.
                ContentValues values = new ContentValues();

                values.put(Student_ID, stId);
                values.put(InGeolocation, inGeolocation);
                values.put(OutGeolocation, "");
                values.put(dataUploadStatus, datastatus);
                values.put(IN, inValue);
                values.put(OUT, "");
                values.put(Towards, towardsValue);
                values.put(Recipient_Photo1, recipientPhoto1);
                values.put(dataUploadStatusOut, "");
                values.put(InAttendanceType, attendanceTypeIn);
                values.put(OutAttendanceType, "");
                // Inserting Row
                db.insert(TABLE_PICK_DROP, null, values);
                Log.i("", "Student Attendance added successful.");
            }
        }

    }

    /**
     * True only when a row with this id has an out value other than ''; an unknown id, an empty
     * out, or a null out (which never satisfies != '' in SQL) all give false.
     */
    public boolean outHasTime(String id){
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_PICK_DROP+" where "+KEY_ID+" = ?"+" and "+OUT+" != ''";
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(id)});
        boolean has = cursor.getCount()>0;
        cursor.close();
        return has;
    }

    /**
     * An empty serviceID returns every student without waypoint data; any other value returns only
     * students linked to that service, with their stop details, ordered by the stop's arrival
     * text. A null serviceID throws NullPointerException at the equals call.
     */
    public ArrayList<StudentModel> getStudentData(String serviceID){
        ArrayList<StudentModel> students = new ArrayList<StudentModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery;
        String[] queryArgs;
        if (serviceID.equals("")){
            countQuery = "SELECT * FROM " + TABLE_STUDENT;
            queryArgs = null;
        }
        else {
            // Each student_service link matches a service waypoint whose waypointId equals its
            // pick/drop id and whose serviceId equals the given service, so a student linked to
            // two stops of the same service appears twice. student.* gives columns 0 to 14 and the
            // waypoint name, lat, lon and arrival follow at 15 to 18.
            countQuery = "SELECT student.*, serviceWaypoints.waypointname, serviceWaypoints.lat, serviceWaypoints.lon, serviceWaypoints.arrival " +
                    " FROM student INNER JOIN student_service ON student." + Student_ID + "=student_service." + Student_ID +
                    " INNER JOIN serviceWaypoints ON student_service." + Pick_Drop_Id + "= serviceWaypoints." + WayPointId +
                    " WHERE student_service." + ServiceID + "=? and serviceWaypoints." + ServiceID + "=?" +
                    " ORDER BY " + Arrival + " ASC";
            queryArgs = new String[]{serviceID, serviceID};
        }

        Cursor cursor = db.rawQuery(countQuery, queryArgs);
        // The same test picks the mapping, since only the joined query has the extra columns 15 to
        // 18.
        if (serviceID.equals("")) {
            if (cursor.moveToFirst()) {
                do {
                    StudentModel student = new StudentModel();
                    student.setStudentId(cursor.getString(1));
                    student.setName(cursor.getString(2));
                    student.setClassName(cursor.getString(3));
                    student.setSchool(cursor.getString(4));
                    student.setAge(cursor.getString(5));
                    student.setGender(cursor.getString(6));
                    student.setPrimaryParent(cursor.getString(7));
                    student.setSecondaryParent(cursor.getString(8));
                    student.setPrimaryPhone(cursor.getString(9));
                    student.setSecondaryPhone(cursor.getString(10));
                    student.setStPhotopath(cursor.getString(11));
                    student.setPrimaryParentPhoto(cursor.getString(12));
                    student.setSecondaryparentPhoto(cursor.getString(13));
                    student.setRelation(cursor.getString(14));
                    // No recipient photo is kept in the student table, so the model gets an empty
                    // value.
                    student.setRecipientPhoto("");
                    students.add(student);
                } while (cursor.moveToNext());
            }
        }
        else{
            if (cursor.moveToFirst()) {
                do {
                    StudentModel student = new StudentModel();
                    student.setStudentId(cursor.getString(1));
                    student.setName(cursor.getString(2));
                    student.setClassName(cursor.getString(3));
                    student.setSchool(cursor.getString(4));
                    student.setAge(cursor.getString(5));
                    student.setGender(cursor.getString(6));
                    student.setPrimaryParent(cursor.getString(7));
                    student.setSecondaryParent(cursor.getString(8));
                    student.setPrimaryPhone(cursor.getString(9));
                    student.setSecondaryPhone(cursor.getString(10));
                    student.setStPhotopath(cursor.getString(11));
                    student.setPrimaryParentPhoto(cursor.getString(12));
                    student.setSecondaryparentPhoto(cursor.getString(13));
                    student.setRelation(cursor.getString(14));
                    // Stop fields from the join; arrival is text, so the order is by text, such as
                    // "07:30" before "08:05".
                    student.setWayPointName(cursor.getString(15));
                    student.setLat(cursor.getString(16));
                    student.setLon(cursor.getString(17));
                    student.setArrival(cursor.getString(18));
                    student.setRecipientPhoto("");
                    students.add(student);
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        return students;
    }

    /**
     * Returns an open cursor over rows that have a boarding value and no out value yet, the same
     * rows setAttendanceOutData would close; the caller must close it.
     */
    public Cursor getPickDropDataForChecking() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_PICK_DROP+" where "+OUT+" = '' and "+IN +" != ''";
        Cursor cursor = db.rawQuery(countQuery, null);
        return cursor;
    }

    /**
     * Keeps only the newest row per student: the subquery picks the highest id for each stId.
     * Example: student A has rows 3 and 7, student B has row 5; rows 7 and 5 are returned. Columns
     * 1 to 8 fill the model.
     */
    public ArrayList<InOutModel> getPickDropDataForShowing() {
        ArrayList<InOutModel> students = new ArrayList<InOutModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_PICK_DROP+" where "+KEY_ID+" in (select max("+KEY_ID+") from "+TABLE_PICK_DROP+" group by "+Student_ID+")";
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            do {
                InOutModel student = new InOutModel();
                student.setStudentId(cursor.getString(1));
                student.setGeolocationIn(cursor.getString(2));
                student.setGeolocationOut(cursor.getString(3));
                student.setDataUploadstatus(cursor.getString(4));
                student.setInValue(cursor.getString(5));
                student.setOutValue(cursor.getString(6));
                student.setTowards(cursor.getString(7));
                student.setRecipientPhoto(cursor.getString(8));
                students.add(student);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return students;
    }

    /**
     * Boardings still to upload; the caller closes the cursor and calls updateAttendanceInStatus
     * with each row id.
     */
    public Cursor getInPickDropDataForUpload(){
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_PICK_DROP+" where "+IN +" != '' and "+dataUploadStatus+" = 'no'";
        Cursor cursor = db.rawQuery(countQuery, null);
        return cursor;
    }

    /**
     * Alightings still to upload, judged by the separate out flag; the caller closes the cursor
     * and calls updateAttendanceOutStatus.
     */
    public Cursor getOutPickDropDataForUpload(){
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_PICK_DROP+" where "+OUT +" != '' and "+dataUploadStatusOut+" = 'no'";
        Cursor cursor = db.rawQuery(countQuery, null);
        return cursor;
    }

    /**
     * Returns an open cursor over unsent start/stop rows; the caller closes it and marks each with
     * updateStartStopTable.
     */
    public Cursor getStartStopDataForUpload(){
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_START_STOP+" where "+dataUploadStatus+" = 'no'";
        Cursor cursor = db.rawQuery(countQuery, null);
        return cursor;
    }

    /**
     * Returns an empty list for an empty table.
     */
    public ArrayList<RouteModel> getRouteData(){
        ArrayList<RouteModel> routes = new ArrayList<RouteModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_ROUTE_MASTER;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            do {
                RouteModel route = new RouteModel();
                route.setRouteId(cursor.getString(1));
                route.setRouteNo(cursor.getString(2));
                route.setRouteName(cursor.getString(3));
                route.setDistanceKM(cursor.getString(4));
                routes.add(route);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return routes;
    }

    /**
     * When start is exactly "Start", a placeholder with an empty id is put first so a picker shows
     * a prompt; any other value returns only the stored services.
     */
    public ArrayList<ServiceModel> getServiceData(String start){
        ArrayList<ServiceModel> services = new ArrayList<ServiceModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_SERVICE;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (start.equals("Start")){
            services.add(new ServiceModel("", "--Select Service--", ""));
        }

        if (cursor.moveToFirst()) {
            do {
                services.add(new ServiceModel(cursor.getString(1), cursor.getString(2),cursor.getString(3)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return services;
    }


    /**
     * Keeps services whose window strictly contains the current time, compared as HH:MM text.
     * Example: start "07:00", end "09:00", now reduced to "08:15" gives "07:00" < "08:15" <
     * "09:00", so the service is listed; at exactly "07:00" it is not. The sort uses only the hour
     * of arrival, so services in the same hour come in no set order.
     */
    public ArrayList<ServiceModel> getServiceDataForStartTrip(String start){
        ArrayList<ServiceModel> services = new ArrayList<ServiceModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_SERVICE+" where "+StartTime+" < strftime('%H:%M', '"+globe.getHourMinuteSecond()+"') and "+EndTime+" > strftime('%H:%M', '"+globe.getHourMinuteSecond()+"') ORDER BY strftime('%H', "+ Arrival+") ASC";
        Cursor cursor = db.rawQuery(countQuery, null);

        if (start.equals("Start")){
            services.add(new ServiceModel("", "--Select Service--", ""));
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    services.add(new ServiceModel(cursor.getString(1), cursor.getString(2),cursor.getString(3)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return services;
    }

    /**
     * The "--Related To--" placeholder is always first, so the list has at least one entry even
     * when the table is empty.
     */
    public ArrayList<RelatedToModel> getRelatedToData(){
        ArrayList<RelatedToModel> related = new ArrayList<RelatedToModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_RELATEDTO;
        Cursor cursor = db.rawQuery(countQuery, null);

        related.add(new RelatedToModel("--Related To--"));

        if (cursor.moveToFirst()) {
            do {
                related.add(new RelatedToModel(cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return related;
    }

    /**
     * Points come in the route's numeric sequence order. A row whose lat or lon is missing or not
     * a number is skipped, so the list can be shorter than the route's row count.
     */
    public ArrayList<WayPointModel> getRouteWayPointData(String id){
        ArrayList<WayPointModel> points = new ArrayList<WayPointModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT "+Lat+", "+Lon+", "+WayPointName+" FROM " + TABLE_WAYPOINTS+" where "+Route_Id+" = ? ORDER BY CAST("+WayPoint_Sequence+" AS INTEGER) ASC";
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            do {
                try {
                    points.add(new WayPointModel(Double.parseDouble(cursor.getString(0)), Double.parseDouble(cursor.getString(1))));
                } catch (Exception d) {

                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return points;
    }

    /**
     * Ordered by the arrival text of each waypoint; rows whose coordinates fail to parse are
     * skipped.
     */
    public ArrayList<WayPointModel> getWayPointData(String id){
        ArrayList<WayPointModel> points = new ArrayList<WayPointModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT "+Lat+", "+Lon+", "+WayPointName+" FROM " + TABLE_SERVICE_WAYPOINTS+" where "+ServiceID+" = ?"+" ORDER BY "+Arrival+" ASC";
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            do {
                try {
                    points.add(new WayPointModel(Double.parseDouble(cursor.getString(0)), Double.parseDouble(cursor.getString(1))));
                }catch (Exception d){

                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return points;
    }

    /**
     * If several service rows share the id, the last one read wins; an unknown id returns an empty
     * string.
     */
    public String getRouteId(String serviceId){
        String routeId="";
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT "+Route_Id+" FROM " + TABLE_SERVICE+" where "+ServiceID+" = ?";
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(serviceId)});
        if (cursor.moveToFirst()) {
            do {
                routeId = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return routeId;
    }

    /**
     * When value is exactly "Start", a placeholder with empty ids and 0.0 coordinates is put
     * first; rows with coordinates that fail to parse are dropped.
     */
    public ArrayList<ServiceWaypointModel> getServiceWayPointData(String serviceId, String value){
        ArrayList<ServiceWaypointModel> points = new ArrayList<ServiceWaypointModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows sort by numeric sequence as in getRouteWayPointData.
        String countQuery = "SELECT * FROM " + TABLE_SERVICE_WAYPOINTS+" where "+ServiceID+" = ?"+" ORDER BY CAST("+WayPoint_Sequence+" AS INTEGER) ASC";
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(serviceId)});

        if (value.equals("Start")){
            points.add(new ServiceWaypointModel("","","--Please Select Start Point--",0.0, 0.0, "","", "", ""));
        }

        if (cursor.moveToFirst()) {
            do {
                try {
                    // Columns 1 to 9 go to the model in table order, with lat and lon parsed to
                    // double.
                    points.add(new ServiceWaypointModel(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                            Double.parseDouble(cursor.getString(4)), Double.parseDouble(cursor.getString(5)), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9)));
                }catch (Exception d){

                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return points;
    }

    /**
     * Counts by fetching every route row; 0 means no routes are stored.
     */
    public int getRoutecount() {
        String countQuery = "SELECT  * FROM " + TABLE_ROUTE_MASTER;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    /**
     * Counts the stored choices without the placeholder that getRelatedToData adds.
     */
    public int getRelatedToCount() {
        String countQuery = "SELECT  * FROM " + TABLE_RELATEDTO;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    /**
     * Counts by fetching every service row; 0 means no services are stored.
     */
    public int getServicecount() {
        String countQuery = "SELECT  * FROM " + TABLE_SERVICE;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    /**
     * Writes the path into the secondary parent photo column of every row with this student id;
     * returns the count of rows changed, or 0 on no match or exception.
     */
    public int updateStudentTable(String studentId, String imgPath) {
        SQLiteDatabase db = this.getWritableDatabase();
        int update;
        try {
            ContentValues values = new ContentValues();
            values.put(Secondary_Parent_Photo, imgPath);
            // updating row
            update = db.update(TABLE_STUDENT, values, Student_ID + " = ?",
                    new String[]{String.valueOf(studentId)});

            Log.d("", "Student Updated." + studentId);
        }catch (Exception e){
            update=0;
        }
        return update;
    }

    /**
     * Sets the in upload flag of one attendance row to the status given; returns 1 on a match, 0
     * otherwise, with the stack trace printed on an exception.
     */
    public int updateAttendanceInStatus(String id, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        int update;
        try {
            ContentValues values = new ContentValues();
            values.put(dataUploadStatus, status);
            // updating row
            update = db.update(TABLE_PICK_DROP, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(id)});

            Log.d("Pick/Drop In", "Attendance Updated." + id);
        }catch (Exception e){
            e.printStackTrace();
            update=0;
        }
        return update;
    }

    /**
     * Same as updateAttendanceInStatus but for the out flag, leaving the in flag untouched.
     */
    public int updateAttendanceOutStatus(String id, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        int update;
        try {
            ContentValues values = new ContentValues();
            values.put(dataUploadStatusOut, status);
            // updating row
            update = db.update(TABLE_PICK_DROP, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(id)});

            Log.d("Pick/Drop Out", "Attendance Updated." + id);
        }catch (Exception e){
            e.printStackTrace();
            update=0;
        }
        return update;
    }

    /**
     * Closes every open attendance row at once, whatever the student: each row with a boarding and
     * an empty out gets the same out value and location and its out flag set to 'no'. Example:
     * three students on board give three rows closed by one call. Exceptions are swallowed.
     */
    public void setAttendanceOutData(String outValue, String outGeolocation) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(OUT, outValue);
            values.put(OutGeolocation, outGeolocation);
            db.execSQL("UPDATE " + TABLE_PICK_DROP+" SET "+OUT+" = ?, "+OutGeolocation+" = ?, "+dataUploadStatusOut+" = 'no'"+" WHERE "+IN+" != '' and "+OUT+" = ''",
                    new Object[]{String.valueOf(outValue), String.valueOf(outGeolocation)});
            Log.d("", "Attendance Updated." + outValue);
        }catch (Exception e){
        }
    }

    /**
     * Marks one feedback row as sent; returns 1 on a match, 0 on no match or exception.
     */
    public int updateFeedbackTable(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int update;
        try {
            ContentValues values = new ContentValues();
            values.put(dataUploadStatus, "yes");
            // updating row
            update = db.update(TABLE_FEEDBACK, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(id)});

            Log.d("", "Feedback Updated." + id);
        }catch (Exception e){
            update=0;
        }
        return update;
    }

    /**
     * Marks one start/stop row as sent, which also lowers what checkDataSynced reports.
     */
    public int updateStartStopTable(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int update;
        try {
            ContentValues values = new ContentValues();
            values.put(dataUploadStatus, "yes");
            // updating row
            update = db.update(TABLE_START_STOP, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(id)});

            Log.d("", "Start/Stop Trip data Updated." + id);
        }catch (Exception e){
            update=0;
        }
        return update;
    }

    /**
     * Returns an open cursor over GPS fixes not yet sent; the caller closes it and marks each with
     * updateLocationTable.
     */
    public Cursor getLocationDataForUpload(){
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_LOCATION+" where "+dataUploadStatus+" = 'no'";
        Cursor cursor = db.rawQuery(countQuery, null);
        return cursor;
    }

    /**
     * Marks one GPS fix as sent; returns 1 on a match, 0 on no match or exception.
     */
    public int updateLocationTable(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int update;
        try {
            ContentValues values = new ContentValues();
            values.put(dataUploadStatus, "yes");
            // updating row
            update = db.update(TABLE_LOCATION, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(id)});

            Log.d("", "Location data Updated." + id);
        }catch (Exception e){
            update=0;
        }
        return update;
    }

    /**
     * Returns an open cursor over unsent feedback; the caller closes it and marks each with
     * updateFeedbackTable.
     */
    public Cursor getFeedbackDataForUpload(){
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_FEEDBACK+" where "+dataUploadStatus+" = 'no'";
        Cursor cursor = db.rawQuery(countQuery, null);
        return cursor;
    }

    /**
     * Returns an open cursor over unsent breakdown reports; the caller closes it and marks each
     * with updateReportTable.
     */
    public Cursor getReportDataForUpload(){
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_REPORT+" where "+dataUploadStatus+" = 'no'";
        Cursor cursor = db.rawQuery(countQuery, null);
        return cursor;
    }

    /**
     * Marks one report row as sent; returns 1 on a match, 0 on no match or exception.
     */
    public int updateReportTable(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int update;
        try {
            ContentValues values = new ContentValues();
            values.put(dataUploadStatus, "yes");
            // updating row
            update = db.update(TABLE_REPORT, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(id)});

            Log.d("", "Report data Updated." + id);
        }catch (Exception e){
            update=0;
        }
        return update;
    }

    /**
     * Returns the coordinates of the student's last student_service row read, or null when the
     * student has no link. A lat or lon that fails to parse throws out of the method; the finally
     * block still closes the cursor.
     */
    public LatLng getSchoolLocationForStudent(String id) {
        LatLng point = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT "+Lat+", "+Lon+" FROM " + TABLE_STUDENT_SERVICE+" where "+Student_ID+" = ?";
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    point = new LatLng(Double.parseDouble(cursor.getString(0)), Double.parseDouble(cursor.getString(1)));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return point;
    }

    /**
     * Empties all seventeen tables, including rows whose upload flag is still 'no'; the tables
     * themselves remain.
     */
    public void deleteCompleteData(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+TABLE_STUDENT);
        db.execSQL("delete from "+TABLE_PICK_DROP);
        db.execSQL("delete from "+TABLE_RECIPIENT);
        db.execSQL("delete from "+TABLE_ADD_RECIPIENT);
        db.execSQL("delete from "+TABLE_ROUTE_MASTER);
        db.execSQL("delete from "+TABLE_WAYPOINTS);
        db.execSQL("delete from "+TABLE_BUS);
        db.execSQL("delete from "+TABLE_FEEDBACK);
        db.execSQL("delete from "+TABLE_SERVICE);
        db.execSQL("delete from "+TABLE_SERVICE_WAYPOINTS);
        db.execSQL("delete from "+TABLE_START_STOP);
        db.execSQL("delete from "+TABLE_REPORT);
        db.execSQL("delete from "+TABLE_RELATEDTO);
        db.execSQL("delete from "+TABLE_STUDENT_SERVICE);
        db.execSQL("delete from "+TABLE_LOCATION);
        db.execSQL("delete from "+TABLE_COMPLIANCE);
        db.execSQL("delete from "+TABLE_ANSWER_COMPLIANCE);
    }

    /**
     * LIMIT 1 caps the result, so this returns 1 when any start/stop row is unsent and 0 when all
     * are sent.
     */
    public int checkDataSynced() {
        String countQuery = "SELECT * FROM " + TABLE_START_STOP+" where "+dataUploadStatus+" = 'no' ORDER BY id DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    /**
     * Returns how many student rows carry this id, giving the same result as checkStudentLIST
     * through a raw query.
     */
    public int checkCurrentStudent(String studentId) {
        String countQuery = "SELECT * FROM " + TABLE_STUDENT+" where "+Student_ID+" = ?";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(studentId)});
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }
}
