/*
 * In-memory map of named boolean flags behind a lazily created shared instance; the constructor
 * seeds a fixed set of user and topic flag names as false, setFlag adds or overwrites any name,
 * and isFlagEnabled reads one back.
 */
package com.dalvotix.common.recommend;

import java.util.HashMap;
import java.util.Map;

public class FlagStore {
    public static FlagStore getInstance() {
        if (instance == null) {
            instance = new FlagStore();
        }
        return instance;
    }


    private Map<String, Boolean> flags = null;
    public static FlagStore instance;

    public FlagStore() {
        flags = new HashMap<String, Boolean>();
        flags.put("user_unregister_active", false);
        flags.put("user_new_nextday", false);
        flags.put("user_new_7day", false);
        flags.put("user_new_30day", false);
        flags.put("user_new_conversion", false);
        flags.put("user_active_sing", false);
        flags.put("user_active_listen", false);
        flags.put("topic_cover_of_day", false);
        flags.put("topic_new_song", false);
    }

    public void setFlag(String flagName, boolean flag) {
        if (flags != null)
            flags.put(flagName, flag);
    }

    public boolean isFlagEnabled(String flagName) {
        // Names never stored report false instead of failing when a missing entry is unboxed;
        // stored values are autoboxed primitives, so they are never null.
        if (flags.containsKey(flagName))
            return flags.get(flagName).booleanValue();
        else
            return false;
    }

}
