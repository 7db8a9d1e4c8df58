/*
 * Keeps one effect's parameter map keyed by integer, with a snapshot of the initial values and a
 * volatile change flag. setParams must run first; mergeParams then overwrites existing keys and
 * sets the flag, which stays until clearChanged, and getParams returns the live map or the
 * snapshot.
 */
package com.midenix.songengine.processor.params;

import java.io.Serializable;
import java.util.HashMap;

public abstract class AudioParams implements Serializable {
    /**
     * Each float value equals the constant's position, e.g. BASSEL_12DB is 5.
     */
    public enum METHOD_ORDER {
        BUTTEROWRD_6DB(0),
        BUTTEROWRD_12DB(1),
        BUTTEROWRD_24DB(2),
        BUTTEROWRD_36DB(3),
        BASSEL_6DB(4),
        BASSEL_12DB(5),
        BASSEL_24DB(6),
        BASSEL_36DB(7),
        LINKWITZ_12DB(8),
        LINKWITZ_24DB(9),
        LINKWITZ_36DB(10);

        public float value;

        METHOD_ORDER(float value){
            this.value = value;
        }
    }
    public enum EQ_TYPE {
        PEQ(0),
        LS(1),
        HS(2);

        public float value;

        EQ_TYPE(float value){
            this.value = value;
        }
    }

    public enum HIGHLOW {
        HIGH(1),
        LOW(0);

        public float value;

        HIGHLOW(float value){
            this.value = value;
        }
    }


    public enum ByPass {
        DISABLE(0),
        ENABLE(1);
        public float value;
        ByPass(float value) {
            this.value = value;
        }
    }
    protected volatile boolean isChanged = false;

    private HashMap<Integer, Object> updatingParams;
    private HashMap<Integer, Object> initialParams;

    private boolean disableEffect = false;


    public void setParams(HashMap<Integer, Object> params){
        this.updatingParams = params;
        // HashMap.clone is shallow: the snapshot shares the same float[] objects, but later put
        // calls on the live map replace entries without touching it.
        this.initialParams = (HashMap<Integer, Object>) params.clone();
    }

    public void mergeParams(HashMap<Integer, Object> params){
        if(params != null && params.size() != 0){
            boolean isParamsChanged = false;

            for(Integer key : params.keySet()){
                // Keys not already present are ignored, so merging cannot add new parameters.
                if(updatingParams.containsKey(key)){
                    // equals on float[] is reference identity, so a new array with the same
                    // numbers still counts as a change.
                    if(!params.get(key).equals(updatingParams.get(key))){
                        isParamsChanged = true;
                    }
                    updatingParams.put(key, params.get(key));
                }
            }

            // The flag is overwritten, not combined: a merge with no differing values sets it to
            // false.
            this.isChanged = isParamsChanged;
        }
    }

    public void clearChanged(){
        if(isChanged){
            isChanged = false;
        }
    }

    public HashMap<Integer, Object> getParams(){
        return disableEffect ? initialParams : updatingParams;
    }

}
