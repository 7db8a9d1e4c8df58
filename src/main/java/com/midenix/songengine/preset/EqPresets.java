/*
 * Maps a preset number to three groups of float-array settings and hands them to an
 * AudioProcessorParams, and separately writes one pitch value. applyEqPreset builds three fresh
 * maps on each call, fills all of them from one switch branch, then passes them to updateParams
 * under group ids 19, 21 and 18 in that order. setPitch builds its own one-entry map and passes it
 * under group 17. The class keeps no fields, so calls share nothing but the AudioProcessorParams
 * object they are given.
 */
package com.midenix.songengine.preset;

import com.midenix.songengine.processor.params.AudioParams.ByPass;
import com.midenix.songengine.processor.params.AudioParams.EQ_TYPE;
import com.midenix.songengine.processor.params.AudioParams.HIGHLOW;
import com.midenix.songengine.processor.params.AudioParams.METHOD_ORDER;
import com.midenix.songengine.processor.params.AudioProcessorParams;

import java.util.HashMap;

/**
 * Holds only static methods and no state. Every setting is written as a float array keyed by an
 * integer inside a map of Object values, so readers of these maps must cast back to float[].
 */
public class EqPresets {

    // Fills parameter groups 19, 21 and 18 with the settings of the given preset.
    public static void applyEqPreset(AudioProcessorParams audioProcessorParams, int audioEffect) {
        // Fresh on every call. Every branch puts keys 1, 2, 3, 6 and 7 here, so this map always
        // holds exactly five entries.
        HashMap<Integer, Object> micParams = new HashMap<>();
        // Every branch puts keys 0, 8, 9 and 1 here. All branches but case 1 also put keys 6 and
        // 7, so case 1 sends four entries and the rest send six.
        HashMap<Integer, Object> reverbParams = new HashMap<>();
        // Every branch fills this map with exactly three single-value entries.
        HashMap<Integer, Object> echoParams = new HashMap<>();
        // Cases 1 to 7 and 9 to 12 have their own branch. Each ends in break, so no branch runs
        // into the next. Any other value, including 0, 8, negatives and anything above 12, takes
        // the default branch.
        switch (audioEffect) {
            case 1:
                // Entries 1 to 3 share one layout: index 0 is a number from 250 to 8000 across the
                // branches, indexes 1 and 2 are two more numbers, index 3 is an EQ_TYPE value and
                // index 4 is a ByPass value. Here index 4 is DISABLE for entries 1 and 2 and
                // ENABLE for entry 3.
                micParams.put(1, new float[]{500, 3.5f, 10, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                micParams.put(2, new float[]{2500, 3.5f, 10, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                micParams.put(3, new float[]{8000, -3, 15, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                // Entries 6 and 7 use a different layout from entries 1 to 3: index 0 is the
                // METHOD_ORDER value, 1 is HIGHLOW, 2 is ByPass, 3 is a number and 4 is 1.5. Code
                // that reads or toggles bypass must use index 2 for these entries but index 4 for
                // entries 1 to 3.
                micParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.DISABLE.value, 100, 1.5f});
                micParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.DISABLE.value, 10000, 1.5f});
                // Keys 0, 8 and 9 of this map always hold one value each. Here they are 30, 50 and
                // 450.
                reverbParams.put(0, new float[]{30});
                reverbParams.put(8, new float[]{50});
                reverbParams.put(9, new float[]{450});
                // This is the only branch whose entry 1 in this map uses EQ_TYPE.LS; every other
                // branch uses PEQ. This branch also puts no entries 6 or 7 in this map.
                reverbParams.put(1, new float[]{500,3.5f,7.0f, EQ_TYPE.LS.value, ByPass.DISABLE.value});
                // Echo entries are put as 0, 2, 1 in every branch, each holding a single value.
                echoParams.put(0, new float[]{15});
                echoParams.put(2, new float[]{35});
                echoParams.put(1, new float[]{100});
                break;
            // Entry 2 here is the only use of EQ_TYPE.HS in the file.
            case 2:
                micParams.put(1, new float[]{1000, 2, 7, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                micParams.put(2, new float[]{4000, 4, 3, EQ_TYPE.HS.value, ByPass.DISABLE.value});
                micParams.put(3, new float[]{8000, -2.5f, 10, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                micParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.DISABLE.value, 100, 1.5f});
                micParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.DISABLE.value, 10000, 1.5f});
                reverbParams.put(0, new float[]{10});
                reverbParams.put(8, new float[]{150});
                reverbParams.put(9, new float[]{250});
                reverbParams.put(1, new float[]{2000,3.0f,7.0f, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                // In this map, entry 7 is the LOW one and entry 6 the HIGH one, both with 4000 at
                // index 3. They are put after entry 1 here but before it in later branches. Order
                // does not matter because a HashMap keeps one value per distinct key.
                reverbParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.ENABLE.value, 4000, 1.5f});
                reverbParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.ENABLE.value, 4000, 1.5f});
                echoParams.put(0, new float[]{10});
                echoParams.put(2, new float[]{70});
                echoParams.put(1, new float[]{200});
                break;
            // All five entries of the first map have ByPass DISABLE in this branch, as in case 12.
            case 3:
                micParams.put(1, new float[]{250, -3, 15, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                micParams.put(2, new float[]{1000, 2, 7, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                micParams.put(3, new float[]{8000, -3, 15, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                micParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.DISABLE.value, 100, 1.5f});
                micParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.DISABLE.value, 10000, 1.5f});
                reverbParams.put(0, new float[]{65});
                reverbParams.put(8, new float[]{32});
                reverbParams.put(9, new float[]{130});
                // This is the only branch where entry 7 of this map has ByPass DISABLE. Entries 6
                // and 1 are ENABLE.
                reverbParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.DISABLE.value, 4000, 1.5f});
                reverbParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.ENABLE.value, 4000, 1.5f});
                reverbParams.put(1, new float[]{2000,3.0f,7.0f, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                // These echo values match the default branch exactly, {0}, {1}, {0} for entries 0,
                // 2 and 1.
                echoParams.put(0, new float[]{0});
                echoParams.put(2, new float[]{1});
                echoParams.put(1, new float[]{0});
                break;
            // Entry 2 here uses EQ_TYPE.LS at 1000 with gain-like index 1 of 4. Entry 1 has a
            // negative index-1 value of -4.
            case 4:
                micParams.put(1, new float[]{500, -4, 7, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                micParams.put(2, new float[]{1000, 4, 7, EQ_TYPE.LS.value, ByPass.DISABLE.value});
                micParams.put(3, new float[]{8000, -3, 15, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                micParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.DISABLE.value, 100, 1.5f});
                micParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.DISABLE.value, 10000, 1.5f});
                reverbParams.put(0, new float[]{20});
                reverbParams.put(8, new float[]{50});
                reverbParams.put(9, new float[]{200});
                reverbParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.ENABLE.value, 4000, 1.5f});
                reverbParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.ENABLE.value, 4000, 1.5f});
                reverbParams.put(1, new float[]{2000,3.0f,7.0f, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                echoParams.put(0, new float[]{35});
                echoParams.put(2, new float[]{65});
                echoParams.put(1, new float[]{30});
                break;
            // Across all branches, this one holds the largest value for entry 8 of the second map,
            // 250, and for entry 1 of the echo map, 600.
            case 5:
                micParams.put(1, new float[]{1000, 2, 7, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                micParams.put(2, new float[]{2000, -5, 3, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                micParams.put(3, new float[]{8000, -3, 15, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                micParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.DISABLE.value, 100, 1.5f});
                micParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.DISABLE.value, 10000, 1.5f});
                reverbParams.put(0, new float[]{35});
                reverbParams.put(8, new float[]{250});
                reverbParams.put(9, new float[]{260});
                reverbParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.ENABLE.value, 4000, 1.5f});
                reverbParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.ENABLE.value, 4000, 1.5f});
                // Entry 1 here has index 1 of 4.0 and index 2 of 3.0, unlike the 3.0 and 7.0 used
                // in cases 2 to 4.
                reverbParams.put(1, new float[]{2000,4.0f,3.0f, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                echoParams.put(0, new float[]{10});
                echoParams.put(2, new float[]{10});
                echoParams.put(1, new float[]{600});
                break;
            // This is the only branch whose first-map entries 6 and 7 use 700 and 9000 at index 3.
            // Every other branch, default included, uses 100 and 10000.
            case 6:
                micParams.put(1, new float[]{1000, 2, 7, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                micParams.put(2, new float[]{2000, 3.5f, 4, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                micParams.put(3, new float[]{8000, -3, 15, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                // Index 3 changes from 100 to 700 here. Index 2, the ByPass position in this
                // layout, stays DISABLE.
                micParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.DISABLE.value, 700, 1.5f});
                micParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.DISABLE.value, 9000, 1.5f});
                reverbParams.put(0, new float[]{45});
                reverbParams.put(8, new float[]{100});
                reverbParams.put(9, new float[]{350});
                reverbParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.ENABLE.value, 4000, 1.5f});
                reverbParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.ENABLE.value, 4000, 1.5f});
                reverbParams.put(1, new float[]{2500,2.0f,4.0f, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                echoParams.put(0, new float[]{8});
                echoParams.put(2, new float[]{32});
                echoParams.put(1, new float[]{150});
                break;
            // Entry 6 of the second map is the only one in any branch with ByPass DISABLE. Its
            // index 3 is 2000, the value that cases 9 to 12 and default also use, against 4000 in
            // cases 2 to 6.
            case 7:
                micParams.put(1, new float[]{500, 3, 4, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                micParams.put(2, new float[]{1000, 2, 7, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                micParams.put(3, new float[]{8000, -3, 15, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                micParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.DISABLE.value, 100, 1.5f});
                micParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.DISABLE.value, 10000, 1.5f});
                reverbParams.put(0, new float[]{70});
                reverbParams.put(8, new float[]{40});
                reverbParams.put(9, new float[]{360});
                reverbParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.ENABLE.value, 4000, 1.5f});
                // HIGH filter entry with ByPass DISABLE at index 2 and 2000 at index 3.
                reverbParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.DISABLE.value, 2000, 1.5f});
                reverbParams.put(1, new float[]{2500,2.0f,4.0f, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                echoParams.put(0, new float[]{20});
                echoParams.put(2, new float[]{10});
                echoParams.put(1, new float[]{150});
                break;
            // Entries 1 of the first map and 6, 7 and 1 of the second map carry ByPass ENABLE in
            // this branch.
            case 9:
                micParams.put(1, new float[]{500, 3, 4, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                micParams.put(2, new float[]{2500, 3.5f, 10, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                micParams.put(3, new float[]{8000, 3.5f, 10, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                micParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.DISABLE.value, 100, 1.5f});
                micParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.DISABLE.value, 10000, 1.5f});
                reverbParams.put(0, new float[]{30});
                reverbParams.put(8, new float[]{20});
                reverbParams.put(9, new float[]{300});
                reverbParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.ENABLE.value, 4000, 1.5f});
                reverbParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.ENABLE.value, 2000, 1.5f});
                // Entry 1 here has -2.0 at index 1, the only negative index-1 value for this entry
                // in any branch. Its index 0 is 4000 rather than 2000 or 2500.
                reverbParams.put(1, new float[]{4000,-2.0f,4.0f, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                echoParams.put(0, new float[]{10});
                echoParams.put(2, new float[]{15});
                echoParams.put(1, new float[]{100});
                break;
            // Second-map entries here are identical to case 11's: 40, 50, 50 for keys 0, 8, 9, and
            // the same 6, 7 and 1 arrays.
            case 10:
                micParams.put(1, new float[]{500, 3, 4, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                micParams.put(2, new float[]{2000, 3, 7, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                micParams.put(3, new float[]{8000, 3.5f, 10, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                micParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.DISABLE.value, 100, 1.5f});
                micParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.DISABLE.value, 10000, 1.5f});
                reverbParams.put(0, new float[]{40});
                reverbParams.put(8, new float[]{50});
                reverbParams.put(9, new float[]{50});
                reverbParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.ENABLE.value, 4000, 1.5f});
                reverbParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.ENABLE.value, 2000, 1.5f});
                reverbParams.put(1, new float[]{2500,2.0f,4.0f, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                echoParams.put(0, new float[]{15});
                echoParams.put(2, new float[]{40});
                echoParams.put(1, new float[]{150});
                break;
            // Entry 1 of the first map uses EQ_TYPE.LS here. The first map and the echo map differ
            // from case 10, but the second map matches it.
            case 11:
                micParams.put(1, new float[]{500, 3, 7, EQ_TYPE.LS.value, ByPass.DISABLE.value});
                micParams.put(2, new float[]{4000, 4, 8, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                micParams.put(3, new float[]{8000, -2.5f, 10, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                micParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.DISABLE.value, 100, 1.5f});
                micParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.DISABLE.value, 10000, 1.5f});
                reverbParams.put(0, new float[]{40});
                reverbParams.put(8, new float[]{50});
                reverbParams.put(9, new float[]{50});
                reverbParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.ENABLE.value, 4000, 1.5f});
                reverbParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.ENABLE.value, 2000, 1.5f});
                // Identical to the entry 1 of cases 10 and 12 and the default branch: {2500, 2.0,
                // 4.0, PEQ, ENABLE}.
                reverbParams.put(1, new float[]{2500,2.0f,4.0f, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                echoParams.put(0, new float[]{25});
                echoParams.put(2, new float[]{40});
                echoParams.put(1, new float[]{180});
                break;
            // As in case 3, every first-map entry has ByPass DISABLE. The second-map values for
            // keys 0, 8 and 9 are 50, 110 and 200.
            case 12:
                micParams.put(1, new float[]{500, 3, 3, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                micParams.put(2, new float[]{4000, 4, 8, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                micParams.put(3, new float[]{8000, -2.5f, 10, EQ_TYPE.PEQ.value, ByPass.DISABLE.value});
                micParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.DISABLE.value, 100, 1.5f});
                micParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.DISABLE.value, 10000, 1.5f});
                reverbParams.put(0, new float[]{50});
                reverbParams.put(8, new float[]{110});
                reverbParams.put(9, new float[]{200});
                reverbParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.ENABLE.value, 4000, 1.5f});
                reverbParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.ENABLE.value, 2000, 1.5f});
                reverbParams.put(1, new float[]{2500,2.0f,4.0f, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                echoParams.put(0, new float[]{30});
                echoParams.put(2, new float[]{35});
                echoParams.put(1, new float[]{200});
                break;

            // Every ByPass value in this branch is ENABLE, entries 0, 8 and 9 of the second map
            // are 0 and the echo values are {0}, {1}, {0}. It needs no break because it is the
            // last branch.
            default:
                // Reached for 8, 0, negatives and values above 12. Its entries 1 to 3 still carry
                // full numeric settings, with only the ByPass values changed to ENABLE.
                micParams.put(1, new float[]{500, 3, 4, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                micParams.put(2, new float[]{1000, 2, 7, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                micParams.put(3, new float[]{8000, -3, 15, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                // In entries 6 and 7 ByPass sits at index 2, so ENABLE is written there, not at
                // index 4.
                micParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.ENABLE.value, 100, 1.5f});
                micParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.ENABLE.value, 10000, 1.5f});
                // Values of 0 here and {0}, {1}, {0} in the echo map make the default output for
                // these keys identical to case 3's echo map.
                reverbParams.put(0, new float[]{0});
                reverbParams.put(8, new float[]{0});
                reverbParams.put(9, new float[]{0});
                reverbParams.put(7, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.LOW.value, ByPass.ENABLE.value, 4000, 1.5f});
                reverbParams.put(6, new float[]{METHOD_ORDER.BUTTEROWRD_36DB.value, HIGHLOW.HIGH.value, ByPass.ENABLE.value, 2000, 1.5f});
                reverbParams.put(1, new float[]{2500,2.0f,4.0f, EQ_TYPE.PEQ.value, ByPass.ENABLE.value});
                echoParams.put(0, new float[]{0});
                echoParams.put(2, new float[]{1});
                echoParams.put(1, new float[]{0});
        }

        // Runs after the switch, so all three maps are complete before any is handed over. A null
        // audioProcessorParams throws NullPointerException here, after the maps are built, and
        // none of the three updates runs. If this call throws, the next two do not run either.
        audioProcessorParams.updateParams(19, micParams);
        // Second map goes to group 21, after group 19.
        audioProcessorParams.updateParams(21, reverbParams);
        // Echo map goes last, to group 18. Swapping the map passed to 21 or 18 would send settings
        // keyed 0, 8, 9 to the wrong group.
        audioProcessorParams.updateParams(18, echoParams);
    }

    /**
     * Writes only entry 6 of group 17, as a one-element array. semitones is an int widened to
     * float, which is exact up to 16,777,216; 16,777,217 becomes 16,777,216.
     */
    public static void setPitch(AudioProcessorParams audioProcessorParams, int semitones) {
        // Built fresh per call, so repeated calls never share the array passed to updateParams.
        HashMap<Integer, Object> pitchParams = new HashMap<>();
        // A negative int keeps its sign when widened, so -3 is stored as -3.0. No range check is
        // made.
        pitchParams.put(6, new float[]{semitones});
        // Only group 17 is touched, so pitch is written independently of the groups that
        // applyEqPreset writes.
        audioProcessorParams.updateParams(17, pitchParams);
    }
}
