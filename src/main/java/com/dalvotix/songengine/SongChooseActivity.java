/*
 * Reads a song's id, name and singers from the launching intent and offers two buttons. One hands
 * those values to SongNavigator.openSingle, the other to openCollab, each with null for the last
 * two arguments. Any choice, or the close icon, ends this screen.
 */
package com.dalvotix.songengine;

import android.os.Bundle;
import android.view.View;

import com.karaoke.boomsing.R;
import com.dalvotix.ui.song.SongNavigator;

/**
 * Asks how to sing the song in the extras ("song_engin_id", "song_engin_name",
 * "song_engin_singers"): solo, or starting a collab that others can join.
 */
public class SongChooseActivity extends ToolbarActivity implements View.OnClickListener {

    private String songId;
    private String songName;
    private String singers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        songId = getIntent().getStringExtra("song_engin_id");
        songName = getIntent().getStringExtra("song_engin_name");
        singers = getIntent().getStringExtra("song_engin_singers");
        setLeftIcon(R.drawable.song_close);
        setLeftClickListener(this);
        // The name extra may be absent, so an empty title is used in place of null.
        setTitle(songName != null ? songName : "");
        findViewById(R.id.id_solo).setOnClickListener(this);
        findViewById(R.id.id_start).setOnClickListener(this);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_song_choose;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_solo) {
            SongNavigator.openSingle(this, songId, songName, singers, null, null);
        } else if (v.getId() == R.id.id_start) {
            SongNavigator.openCollab(this, songId, songName, singers, null, null);
        }
        // Reached for every click, including the close icon, whose view matches neither id, so
        // this screen always closes after one tap.
        finish();
    }
}
