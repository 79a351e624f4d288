/*
 * Snapshot of one service's live position together with conductor, vehicle and driver contact
 * details. The twelve-argument constructor is the only one declared, so every instance is filled
 * in one step and there is no empty instance. latitude and longitude are doubles and every other
 * field is a string; errorMessage is stored alongside the data fields in the same instance.
 * Setters can change single fields after construction.
 */
package com.selririo.conductor.Model;

public class LiveLocationModel {
    String ServiceId;
    String ConductorName;
    String ConductorMobile;
    String ConductorEmail;
    String VehicleNo;
    String DriverName;
    String DriverMobile;
    String DriverEmail;
    /**
     * Taken from the constructor argument with no range check, so any double is accepted.
     */
    double latitude;
    double longitude;
    /**
     * Kept as text; nothing here parses or validates the time format.
     */
    String LastUpdatetime;
    /**
     * Set like any other field; nothing here ties it to the data fields being empty or filled.
     */
    String errorMessage;

    public String getServiceId() {
        return ServiceId;
    }

    public void setServiceId(String serviceId) {
        ServiceId = serviceId;
    }

    public String getConductorName() {
        return ConductorName;
    }

    public void setConductorName(String conductorName) {
        ConductorName = conductorName;
    }

    public String getConductorMobile() {
        return ConductorMobile;
    }

    public void setConductorMobile(String conductorMobile) {
        ConductorMobile = conductorMobile;
    }

    public String getConductorEmail() {
        return ConductorEmail;
    }

    public void setConductorEmail(String conductorEmail) {
        ConductorEmail = conductorEmail;
    }

    public String getVehicleNo() {
        return VehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        VehicleNo = vehicleNo;
    }

    public String getDriverName() {
        return DriverName;
    }

    public void setDriverName(String driverName) {
        DriverName = driverName;
    }

    public String getDriverMobile() {
        return DriverMobile;
    }

    public void setDriverMobile(String driverMobile) {
        DriverMobile = driverMobile;
    }

    public String getDriverEmail() {
        return DriverEmail;
    }

    public void setDriverEmail(String driverEmail) {
        DriverEmail = driverEmail;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLastUpdatetime() {
        return LastUpdatetime;
    }

    public void setLastUpdatetime(String lastUpdatetime) {
        LastUpdatetime = lastUpdatetime;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    /**
     * Argument order matters: conductor name, mobile and email, then vehicle number, then driver
     * name, mobile and email, then latitude before longitude; swapping two arguments of the same
     * type still compiles.
     */
    public LiveLocationModel(String ServiceId,String ConductorName,String ConductorMobile,String ConductorEmail,String VehicleNo,String DriverName,String DriverMobile,String DriverEmail,double latitude,double longitude,String LastUpdatetime,String errorMessage){
        this.ServiceId=ServiceId;
        this.ConductorName=ConductorName;
        this.ConductorMobile=ConductorMobile;
        this.ConductorEmail=ConductorEmail;
        this.VehicleNo=VehicleNo;
        this.DriverName=DriverName;
        this.DriverMobile=DriverMobile;
        this.DriverEmail=DriverEmail;
        this.latitude=latitude;
        this.longitude=longitude;
        this.LastUpdatetime=LastUpdatetime;
        this.errorMessage=errorMessage;
    }

}
