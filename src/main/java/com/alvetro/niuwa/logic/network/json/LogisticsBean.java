/*
 * Models a shipment tracking record: the shipper, its code, the tracking number, a hint, a time
 * string bound to the cts key, and an ordered list of trace events. Each field is private and
 * exposed through a matching getter and setter pair.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LogisticsBean implements Serializable {

    private String hint;
    private String shipper;
    private String logisticscode;
    /**
     * Bound to the JSON key cts; the getter and setter keep the ctsX name.
     */
    @SerializedName("cts")
    private String ctsX;
    private String shippercode; // 物流公司
    private ArrayList<TracesBean> traces;


    public String getShippercode() {
        return shippercode;
    }

    public void setShippercode(String shippercode) {
        this.shippercode = shippercode;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getShipper() {
        return shipper;
    }

    public void setShipper(String shipper) {
        this.shipper = shipper;
    }

    public String getLogisticscode() {
        return logisticscode;
    }

    public void setLogisticscode(String logisticscode) {
        this.logisticscode = logisticscode;
    }

    public String getCtsX() {
        return ctsX;
    }

    public void setCtsX(String ctsX) {
        this.ctsX = ctsX;
    }

    /**
     * Returns the stored list itself typed as List, while the setter accepts only an ArrayList.
     */
    public List<TracesBean> getTraces() {
        return traces;
    }

    public void setTraces(ArrayList<TracesBean> traces) {
        this.traces = traces;
    }

    public static class TracesBean implements Serializable {

        /**
         * The capitalized field names are kept, so the JSON keys must be AcceptTime and
         * AcceptStation exactly for the fields to be filled.
         */
        private String AcceptTime;
        private String AcceptStation;

        public String getAcceptTime() {
            return AcceptTime;
        }

        public void setAcceptTime(String AcceptTime) {
            this.AcceptTime = AcceptTime;
        }

        public String getAcceptStation() {
            return AcceptStation;
        }

        public void setAcceptStation(String AcceptStation) {
            this.AcceptStation = AcceptStation;
        }
    }
}
