/*
 * Field and getter names keep the snake_case of the JSON they mirror, such as
 * getAddress_components.
 */
package com.dalvotix.bean;

import java.util.List;

/**
 * A geocoding reply: a status and the address components of each result.
 */
public class LocationGoogle {
    /**
     * A status string; this class does not interpret it, so callers compare it themselves.
     */
    private String status;
    private List<ResultsBean> results;

    public String getStatus() {
        return status;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        /**
         * Each result holds a list of components; an empty or null list means that result has no
         * components.
         */
        private List<AddressComponentsBean> address_components;

        public List<AddressComponentsBean> getAddress_components() {
            return address_components;
        }

        public static class AddressComponentsBean {
            private String long_name;
            private String short_name;
            /**
             * A component can have several types, so finding one by type means testing whether
             * this list contains it, not comparing against a single value.
             */
            private List<String> types;

            public String getLong_name() {
                return long_name;
            }

            public String getShort_name() {
                return short_name;
            }

            public List<String> getTypes() {
                return types;
            }
        }
    }
}
