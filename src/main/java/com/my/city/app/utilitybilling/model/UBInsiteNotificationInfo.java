package com.my.city.app.utilitybilling.model;

import java.io.Serializable;

/**
 * The utility site's own reminders of an account: e-mail bill reminders.
 */
public class UBInsiteNotificationInfo implements Serializable {
    private boolean enableEmail;

    public boolean isEnableEmail() {
        return enableEmail;
    }

    public void setEnableEmail(boolean enableEmail) {
        this.enableEmail = enableEmail;
    }


}
