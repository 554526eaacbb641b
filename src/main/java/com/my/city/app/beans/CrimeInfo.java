/*
 * Groups the victims, offenders and witnesses of a crime report in three lists, each with a getter
 * and a setter that swaps a null list for a new empty one.
 */
package com.my.city.app.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The people of one crime report. The lists are never null.
 */
public class CrimeInfo implements Serializable {

    private List<Victim> victim_info = new ArrayList<>();
    private List<Offender> offender_info = new ArrayList<>();
    private List<Witness> witness_info = new ArrayList<>();

    public List<Victim> getVictim_info() {
        return victim_info;
    }

    public void setVictim_info(List<Victim> victim_info) {
        // A non-null list is kept by reference, so later changes made through the caller's list
        // show up here; null becomes an empty list so the getter never returns null.
        this.victim_info = victim_info != null ? victim_info : new ArrayList<Victim>();
    }

    public List<Offender> getOffender_info() {
        return offender_info;
    }

    public void setOffender_info(List<Offender> offender_info) {
        this.offender_info = offender_info != null ? offender_info : new ArrayList<Offender>();
    }

    public List<Witness> getWitness_info() {
        return witness_info;
    }

    public void setWitness_info(List<Witness> witness_info) {
        this.witness_info = witness_info != null ? witness_info : new ArrayList<Witness>();
    }
}
