package com.my.city.app.utilitybilling.model;

import java.io.Serializable;

/**
 * The notification preferences of a utility account: the site's reminders and, when the account has the meter service, its usage alerts.
 */
public class UBNotificationInfo implements Serializable {
    private UBInsiteNotificationInfo insiteNotificationInfo;
    private UBTSMNotificationInfo tsmNotificationInfo;

    public UBInsiteNotificationInfo getInsiteNotificationInfo() {
        return insiteNotificationInfo;
    }

    public void setInsiteNotificationInfo(UBInsiteNotificationInfo insiteNotificationInfo) {
        this.insiteNotificationInfo = insiteNotificationInfo;
    }

    public UBTSMNotificationInfo getTsmNotificationInfo() {
        return tsmNotificationInfo;
    }

    public void setTsmNotificationInfo(UBTSMNotificationInfo tsmNotificationInfo) {
        this.tsmNotificationInfo = tsmNotificationInfo;
    }

    /** Whether the account has the meter service's usage alerts. */
    public boolean isTSMEnabled() {
        return tsmNotificationInfo != null;
    }

}
