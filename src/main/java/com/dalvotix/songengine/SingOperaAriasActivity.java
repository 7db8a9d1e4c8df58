package com.dalvotix.songengine;

import android.os.Bundle;

import com.karaoke.boomsing.R;
import com.dalvotix.ormlite.model.Accompaniment;

/**
 * Free singing: a solo recording with no accompaniment. A blank accompaniment under the free
 * singing title stands in for one, and the session plays silence in place of music.
 */
public class SingOperaAriasActivity extends SongSingSingleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Accompaniment blank = new Accompaniment();
        blank.setId("opera_arias");
        blank.setSongName(getString(R.string.sp_opera_arias));
        blank.setFilePath("");
        getIntent().putExtra("accompaniment", blank);
        getIntent().putExtra("recordType", "0");
        super.onCreate(savedInstanceState);
        if (presenter != null) {
            presenter.getAudioSession().setOperaArias(true);
        }
    }
}
