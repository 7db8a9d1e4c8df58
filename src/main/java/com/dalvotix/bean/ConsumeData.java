/*
 * Bundles a parsed in-app purchase with its raw JSON string and signature, plus a validity flag
 * that changes only through setValid.
 */
package com.dalvotix.bean;

public class ConsumeData {
    private InappPurchaseData purchaseData;
    private String purchaseDataJsonString;
    private String inappDataSignature;
    /**
     * valid starts false, so a new object reports invalid until something calls setValid(true).
     */
    private boolean valid = false;

    /**
     * Stores the three arguments as given, without null checks or any comparison between them, and
     * leaves valid false.
     */
    public ConsumeData(InappPurchaseData purchaseData, String purchaseDataJsonString, String inappDataSignature) {
        this.purchaseData = purchaseData;
        this.purchaseDataJsonString = purchaseDataJsonString;
        this.inappDataSignature = inappDataSignature;
    }

    public InappPurchaseData getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(InappPurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getPurchaseDataJsonString() {
        return purchaseDataJsonString;
    }

    public void setPurchaseDataJsonString(String purchaseDataJsonString) {
        this.purchaseDataJsonString = purchaseDataJsonString;
    }

    public String getInappDataSignature() {
        return inappDataSignature;
    }

    public void setInappDataSignature(String inappDataSignature) {
        this.inappDataSignature = inappDataSignature;
    }

    /**
     * Returns only what the last setValid call stored. Nothing in this class derives it from the
     * JSON or the signature.
     */
    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
