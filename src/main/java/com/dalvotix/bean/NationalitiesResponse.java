/*
 * Extends BaseResponse with a nested NationalitieData payload that wraps an ArrayList of
 * Nationalitie items.
 */
package com.dalvotix.bean;

import java.util.ArrayList;

public class NationalitiesResponse extends BaseResponse {

    private NationalitieData data;

    public void setData(NationalitieData data) {
        this.data = data;
    }

    public NationalitieData getData() {
        return data;
    }

    /**
     * Static nested, so it can be built without a NationalitiesResponse instance. Its list is
     * stored by reference and stays null until set.
     */
    public static class NationalitieData {
        private ArrayList<Nationalitie> nationalities;

        public void setNationalities(ArrayList<Nationalitie> nationalities) {
            this.nationalities = nationalities;
        }

        public ArrayList<Nationalitie> getNationalities() {
            return nationalities;
        }

    }
}
