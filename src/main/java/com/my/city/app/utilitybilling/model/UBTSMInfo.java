/*
 * Gathers the chart inputs of one service into one Serializable object with plain getters and
 * setters. Each String field starts as "" and the consumption list starts empty, so a fresh object
 * returns no null until a setter is given one.
 */
package com.my.city.app.utilitybilling.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the usage chart of a service needs: for a smart meter, the chart page (tsmHtml, a
 * MessageFormat pattern) and the keys its token is signed with; for any meter, the billed
 * consumption by month.
 */
public class UBTSMInfo implements Serializable {
    /**
     * The three credentials are only held here; nothing in this class signs or checks them.
     */
    private String clientId = "";
    private String appKey = "";
    private String appSecret = "";
    private String tsmHtml = "";
    /**
     * These three strings are stored as given, with no parsing here.
     */
    private String chartInfo = "";
    private String dataSeries = "";
    private String smartMeterInfo = "";
    private List<UBNonTSMConsumptionData> ubNonTSMConsumptionDataList = new ArrayList<>();

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getTsmHtml() {
        return tsmHtml;
    }

    public void setTsmHtml(String tsmHtml) {
        this.tsmHtml = tsmHtml;
    }

    public String getChartInfo() {
        return chartInfo;
    }

    public void setChartInfo(String chartInfo) {
        this.chartInfo = chartInfo;
    }

    public String getDataSeries() {
        return dataSeries;
    }

    public void setDataSeries(String dataSeries) {
        this.dataSeries = dataSeries;
    }

    public String getSmartMeterInfo() {
        return smartMeterInfo;
    }

    public void setSmartMeterInfo(String smartMeterInfo) {
        this.smartMeterInfo = smartMeterInfo;
    }

    /**
     * Returns the held list itself, not a copy, so adding to it changes this object's data.
     */
    public List<UBNonTSMConsumptionData> getUbNonTSMConsumptionDataList() {
        return ubNonTSMConsumptionDataList;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show here; passing null
     * replaces the empty default with null.
     */
    public void setUbNonTSMConsumptionDataList(List<UBNonTSMConsumptionData> list) {
        this.ubNonTSMConsumptionDataList = list;
    }
}
