/*
 * Wraps a list of accompaniments; the class never assigns the list, so it stays null unless it is
 * filled from outside.
 */
package com.dalvotix.bean;

import com.dalvotix.ormlite.model.Accompaniment;
import java.util.List;

public class AccompanimentList {
    private List<Accompaniment> accompaniments;

    public List<Accompaniment> getAccompaniments() {
        return accompaniments;
    }
}
