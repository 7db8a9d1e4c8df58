/*
 * Fixed string codes for accompaniment status and type, advertisement placement type and recording
 * role. The accompaniment and record codes are digit strings, not ints, and the advertisement
 * codes are plain words.
 */
package com.dalvotix.ormlite;

public class ModelConsts {

    public static final String ACCOMPANIMENT_STATUS_AVAILABLE = "0";

    public static final String ACCOMPANIMENT_STATUS_DOWNLOADING = "1";

    public static final String ACCOMPANIMENT_TYPE_NORMAL = "0";

    public static final String ACCOMPANIMENT_TYPE_CHORUS = "1";

    public static final String ADVERTISEMENT_TYPE_FULL_SCREEN = "startup";

    public static final String ADVERTISEMENT_TYPE_POP_WINDOW = "mainpage";

    public static final String RECORD_TYPE_SINGLE = "0";
    public static final String RECORD_TYPE_INITIATOR = "1";
    public static final String RECORD_TYPE_PARTICIPANT = "2";

}
