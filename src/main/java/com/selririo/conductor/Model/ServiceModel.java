package com.selririo.conductor.Model;

/**
 * A bus service the conductor can run; the spinner shows its name.
 */
public class ServiceModel {
    String ServiceId;
    String ServiceName;
    String Towards;

    public ServiceModel(String ServiceId, String ServiceName, String Towards) {
        this.ServiceId = ServiceId;
        this.ServiceName = ServiceName;
        this.Towards = Towards;
    }

    public String getServiceId() {
        return ServiceId;
    }

    @Override
    public String toString() {
        return ServiceName;
    }
}
