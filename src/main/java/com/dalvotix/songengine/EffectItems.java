/*
 * Builds the fixed list of voice effect choices, each an EffectItem made of an effect index, a
 * normal icon, a selected icon and a name string. The list order, not the index, decides where
 * each effect appears. Studio, concert, club and hall come first, then indices 1 to 7, and the
 * no-effect item with index 8 is last. Each call returns a new list.
 */
package com.dalvotix.songengine;

import com.karaoke.boomsing.R;
import com.dalvotix.songengine.bean.EffectItem;

import java.util.ArrayList;

public class EffectItems {

    public static ArrayList<EffectItem> createEffectList(){
        // Index 8 is also the starting selectedEffectId in EffectAdapter.
        EffectItem none = new EffectItem(8,
                R.drawable.ic_sfx_original,
                R.drawable.ic_sfx_original_s,
                R.string.reverb_none);

        EffectItem pop = new EffectItem(1,
                R.drawable.ic_sfx_pop,
                R.drawable.ic_sfx_pop_s,
                R.string.reverb_pop);
        EffectItem rock = new EffectItem(2,
                R.drawable.ic_sfx_rock,
                R.drawable.ic_sfx_rock_s,
                R.string.reverb_rock);
        EffectItem hiphop = new EffectItem(3,
                R.drawable.ic_sfx_hiphop,
                R.drawable.ic_sfx_hiphop_s,
                R.string.reverb_hip_pop);
        EffectItem rb = new EffectItem(4,
                R.drawable.ic_sfx_rb,
                R.drawable.ic_sfx_rb_s,
                R.string.reverb_rb);
        EffectItem electronic = new EffectItem(5,
                R.drawable.ic_sfx_electronic,
                R.drawable.ic_sfx_electronic_s,
                R.string.reverb_electronic);
        EffectItem phonograph = new EffectItem(6,
                R.drawable.ic_sfx_phonograph,
                R.drawable.ic_sfx_phonograph_s,
                R.string.reverb_phonograph);
        EffectItem jazz = new EffectItem(7,
                R.drawable.ic_sfx_jazz,
                R.drawable.ic_sfx_jazz_s,
                R.string.reverb_jazz);
        EffectItem studio = new EffectItem(9,
                R.drawable.ic_sfx_studio,
                R.drawable.ic_sfx_studio_s,
                R.string.reverb_studio);
        EffectItem concert = new EffectItem(10,
                R.drawable.ic_sfx_club,
                R.drawable.ic_sfx_club_s,
                R.string.reverb_concert);
        EffectItem club = new EffectItem(11,
                R.drawable.ic_sfx_concert,
                R.drawable.ic_sfx_concert_s,
                R.string.reverb_club);
        EffectItem hall = new EffectItem(12,
                R.drawable.ic_sfx_hall,
                R.drawable.ic_sfx_hall_s,
                R.string.reverb_hall);
        // This add order sets the adapter positions, from studio at 0 to none at 11. No item's
        // position equals its effect index (studio is at 0 with index 9, none is at 11 with index
        // 8), so callers must map through getEffectIndex or selectById.
        final ArrayList<EffectItem> effectItems = new ArrayList<EffectItem>();
        effectItems.add(studio);
        effectItems.add(concert);
        effectItems.add(club);
        effectItems.add(hall);
        effectItems.add(pop);
        effectItems.add(rock);
        effectItems.add(hiphop);
        effectItems.add(rb);
        effectItems.add(electronic);
        effectItems.add(phonograph);
        effectItems.add(jazz);
        effectItems.add(none);

        return effectItems;
    }


}
