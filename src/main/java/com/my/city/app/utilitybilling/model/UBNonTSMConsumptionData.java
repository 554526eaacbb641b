package com.my.city.app.utilitybilling.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The billed consumption of one month of a service without a smart meter. month is 1 to 12.
 */
public class UBNonTSMConsumptionData implements Serializable {
    private int year;
    private int month;
    private float amount;

    public UBNonTSMConsumptionData(int year, int month, float amount) {
        this.year = year;
        this.month = month;
        this.amount = amount;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public float getAmount() {
        return amount;
    }

    /** The first day of the month, at midnight. */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
