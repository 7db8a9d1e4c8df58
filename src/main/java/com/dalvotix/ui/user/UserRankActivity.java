/*
 * Base rank screen that reads "userId" and "avatar" from the launching intent. It picks the level
 * title by comparing userId with the logged-in user: "my rank" on a match, the other-user wording
 * otherwise. A missing or empty userId always gets the other-user wording. Subclasses fill in the
 * level views themselves.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.session.UserSession;
import com.dalvotix.view.LevelView;
import com.midenix.songengine.utils.ValidationUtils;

public abstract class UserRankActivity extends TopBarActivity {
    protected LevelView levelView;
    protected TextView levelName;
    protected ImageView levelIcon;
    protected TextView nextLevel;
    protected String userId;
    protected String avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        levelView = (LevelView) findViewById(R.id.level_view);
        levelName = (TextView) findViewById(R.id.level_name);
        levelIcon = (ImageView) findViewById(R.id.level_icon);
        nextLevel = (TextView) findViewById(R.id.next_level);

        userId = getIntent().getStringExtra("userId");
        avatar = getIntent().getStringExtra("avatar");

        if (ValidationUtils.isNonEmptyString(userId) && userId.equals(UserSession.getInstance().getUserId())) {
            levelName.setText(R.string.sp_my_rank);
        } else {
            levelName.setText(R.string.sp_the_rank);
        }
    }
}
