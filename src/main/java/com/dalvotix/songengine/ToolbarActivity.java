/*
 * Base class for activities whose screen is a shared shell layout with a top toolbar holding left
 * and right icon buttons and a title. getLayoutId supplies the shell. onCreate looks up the
 * toolbar views and inflates the layout a subclass names through getContentLayoutId into the
 * container view. The setters show and wire the toolbar buttons, title and background, using views
 * found in onCreate, so they must be called after it.
 */
package com.dalvotix.songengine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;

/**
 * 带有顶部工具条的Activity的基类
 */
public abstract class ToolbarActivity extends BaseActivity {

    ImageView leftButton;
    ImageView rightButton;
    TextView titleView;
    private ViewGroup toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = (FrameLayout)findViewById(R.id.container);
        leftButton = (ImageView)findViewById(R.id.left_btn);
        rightButton = (ImageView)findViewById(R.id.right_btn);
        titleView = (TextView)findViewById(R.id.title);
        // The title is null-checked here, but setTitle and setTitleColor assume it exists.
        if (titleView != null){
            titleView.setSelected(true);
        }
        toolbar = (ViewGroup)findViewById(R.id.toolbar);
        LayoutInflater inflater = LayoutInflater.from(this);
        // This runs inside a subclass's super.onCreate, before the rest of its onCreate body, so
        // getContentLayoutId must not depend on fields set there. attachToRoot true adds the
        // content directly into container.
        inflater.inflate(this.getContentLayoutId(), container, true);

    }

    public void setLeftIcon(int resId){
        leftButton.setImageResource(resId);
        // Setting an icon also makes its button visible.
        leftButton.setVisibility(View.VISIBLE);
    }


    public void setLeftClickListener(View.OnClickListener listener){
        leftButton.setOnClickListener(listener);
    }

    public void setRightIcon(int resId){
        rightButton.setImageResource(resId);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setRightClickListener(View.OnClickListener listener){
        rightButton.setOnClickListener(listener);
    }

    public void setTitle(String title){
        titleView.setText(title);

    }
    public void setTitleColor(int colorId){
        // colorId is a color resource id that is resolved here, not a color value.
        titleView.setTextColor(getResources().getColor(colorId));
    }


    public void setToolbarBackground(int drawableId){
        toolbar.setBackgroundResource(drawableId);
    }

    public abstract int getContentLayoutId();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_song_base;
    }
}
