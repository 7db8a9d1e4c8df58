package com.dalvotix.bean;

/**
 * Extends BaseResponse with a PickWorksData payload whose selections list holds the works.
 */
public class PickWorksResponse extends BaseResponse {

    private PickWorksData data;

    public void setData(PickWorksData data) {
        this.data = data;
    }

    public PickWorksData getData() {
        return data;
    }

}
