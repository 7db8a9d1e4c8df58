/*
 * Serializable bean saying whether a user is verified, and listing names.
 */
package com.dalvotix.bean;

import java.io.Serializable;
import java.util.List;

public class VerifiedBean implements Serializable {
    private boolean verified;
    private List<String> names;

    public boolean isVerified() {
        return verified;
    }

    public List<String> getNames() {
        return names;
    }
}
