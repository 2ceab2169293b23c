/*
 * Bundles the two question lists that Gson reads from the "theory" and "action" JSON arrays.
 */
package com.renmebex.xzdc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GanQuestions {

    @SerializedName("theory")
    @Expose
    private List<GanTheory> ganTheory;

    @SerializedName("action")
    @Expose
    private List<GanAction> ganAction;

    public GanQuestions(List<GanTheory> ganTheory, List<GanAction> ganAction) {
        this.ganTheory = ganTheory;
        this.ganAction = ganAction;
    }

    /**
     * Both lists start null, and a JSON body without one of the keys leaves that list null, so
     * callers must check before iterating.
     */
    public GanQuestions() {
        this.ganTheory = null;
        this.ganAction = null;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show through this object.
     */
    public List<GanAction> getGanAction() {
        return ganAction;
    }

    public List<GanTheory> getGanTheory() {
        return ganTheory;
    }

    public void setGanAction(List<GanAction> ganAction) {
        this.ganAction = ganAction;
    }

    public void setGanTheory(List<GanTheory> ganTheory) {
        this.ganTheory = ganTheory;
    }
}
