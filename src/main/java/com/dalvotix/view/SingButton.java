/*
 * Button-like compound view: it inflates sing_button into itself, shows a label from a styleable
 * text attribute or setText, and can switch to a filled look. Clicks land on the inner root layout
 * and are forwarded to a SingButtonListener with that layout as the view argument.
 */
package com.dalvotix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.StyleableRes;

public class SingButton extends LinearLayout {

    private LinearLayout rootView;

    private TextView button;

    private SingButtonListener listener;

    public SingButton(Context context) {
        this(context, null);
    }

    public SingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.sing_button, this);
        button = (TextView) findViewById(R.id.button);
        rootView = (LinearLayout) findViewById(R.id.id_rootview);
        // The listener is attached to the inflated inner root, and the view passed to
        // onButtonClick is that inner layout, not this SingButton; nothing is reported until a
        // listener is set.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onButtonClick(rootView);
                }
            }
        });
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.StyleableAttrs.SingButton);
        // Attribute 0 is the label and attribute 1 the style; only the exact string "fill" gives
        // white text on the filled drawable, and any other or missing style keeps the layout's own
        // look.
        if (typedArray != null) {
            String text = typedArray.getString(0);
            String buttonStyle = typedArray.getString(1);
            if (text != null) {
                button.setText(text);
            }
            if(buttonStyle != null && buttonStyle.equals("fill")){
                button.setTextColor(context.getResources().getColor(R.color.white));
                button.setBackground(context.getResources().getDrawable(R.drawable.song_button_normal_fill));
            }
            typedArray.recycle();
        }
    }

    public void setText(String text) {
        button.setText(text);
    }

    public void setSingButtonListener(SingButtonListener listener){
        this.listener = listener;
    }
    public interface SingButtonListener{
        void onButtonClick(View view);
    }
}
