/*
 * Plain holder of a student's details as text, filled through setters. toString builds the row
 * text PickupFragment lists, and the id, waypoint name and position are what that screen reads
 * back.
 */
package com.selririo.conductor.Model;

/**
 * A student of the conductor's services; from a service query it also carries the pickup point
 * (waypoint name, position and arrival time).
 */
public class StudentModel {
    String StudentId;
    String Name;
    String ClassName;
    String School;
    String Age;
    String Gender;
    String PrimaryParent;
    String SecondaryParent;
    String PrimaryPhone;
    String SecondaryPhone;
    String StPhotopath;
    String PrimaryParentPhoto;
    String SecondaryparentPhoto;
    String Relation;
    String WayPointName;
    /**
     * Lat and Lon stay text and reach the map screen unparsed as intent extras.
     */
    String Lat;
    String Lon;
    String Arrival;
    String RecipientPhoto;

    /**
     * PickupFragment calls equals on this id, so it has to be set before the student reaches that
     * list.
     */
    public String getStudentId() {
        return StudentId;
    }

    public void setStudentId(String studentId) {
        StudentId = studentId;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    public void setSchool(String school) {
        School = school;
    }

    public void setAge(String age) {
        Age = age;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public void setPrimaryParent(String primaryParent) {
        PrimaryParent = primaryParent;
    }

    public void setSecondaryParent(String secondaryParent) {
        SecondaryParent = secondaryParent;
    }

    public void setPrimaryPhone(String primaryPhone) {
        PrimaryPhone = primaryPhone;
    }

    public void setSecondaryPhone(String secondaryPhone) {
        SecondaryPhone = secondaryPhone;
    }

    public void setStPhotopath(String stPhotopath) {
        StPhotopath = stPhotopath;
    }

    public void setPrimaryParentPhoto(String primaryParentPhoto) {
        PrimaryParentPhoto = primaryParentPhoto;
    }

    public void setSecondaryparentPhoto(String secondaryparentPhoto) {
        SecondaryparentPhoto = secondaryparentPhoto;
    }

    public void setRelation(String relation) {
        Relation = relation;
    }

    public String getWayPointName() {
        return WayPointName;
    }

    public void setWayPointName(String wayPointName) {
        WayPointName = wayPointName;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getLon() {
        return Lon;
    }

    public void setLon(String lon) {
        Lon = lon;
    }

    public void setArrival(String arrival) {
        Arrival = arrival;
    }

    public void setRecipientPhoto(String recipientPhoto) {
        RecipientPhoto = recipientPhoto;
    }

    @Override
    public String toString() {
        // Example: name "A", waypoint "W2" and arrival "06:30" give "A - W2 (06:30)"; a field
        // never set shows as "null".
        return Name + " - " + WayPointName + " (" + Arrival + ")";
    }
}
