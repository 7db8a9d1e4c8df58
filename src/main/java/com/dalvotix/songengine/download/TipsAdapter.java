/*
 * Serves three tip strings as a long repeating list and advances it automatically. A Timer fires
 * every 3 s on a background thread, bumps the shared position and posts the scroll to the handler
 * thread. pauseAutoScroll only mutes the ticks, while destroy or reaching the last row stops the
 * timer.
 */
package com.dalvotix.songengine.download;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.utils.DisplayUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TipsAdapter extends BaseAdapter {
    private Context context;
    private String[] tips;
    private ListView listView;
    /**
     * Row the list was last advanced to; it is changed on the timer thread and read in the posted
     * runnable.
     */
    private int position;
    private Timer timer;
    private Handler handler;
    private boolean running = false;

    public TipsAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        handler = new Handler();
        tips = new String[]{
                context.getString(R.string.tips0),
                context.getString(R.string.tips1),
                context.getString(R.string.tips2),
        };
        this.position = 0;
    }

    // Repeats the tips so the list can keep scrolling
    @Override
    public int getCount() {
        // With three tips this gives 3000 rows, so at one row per 3 s the scrolling ends after
        // about 2.5 hours.
        return tips.length * 1000;
    }

    @Override
    public Object getItem(int position) {
        return getTip(position);
    }

    public String getTip(int position) {
        // Wraps the row onto the tips, e.g. row 7 maps to tips[1].
        return tips[position % tips.length];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tips, null);
            viewHolder.textView = convertView.findViewById(R.id.text);
            convertView.setTag(viewHolder);
        }
        viewHolder.textView.setText(getTip(position));
        return convertView;
    }

    public void startAutoScroll() {
        running = true;
        // A timer is created only if none exists, so calling this after a pause just re-enables
        // the existing timer.
        if (timer == null && tips != null && tips.length > 0) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (running) {
                        position++;
                        // Past the last row the timer cancels itself and scrolling stops for good
                        // until a new start.
                        if (position > getCount() - 1) {
                            cancelTimer();
                        } else {
                            try {
                                // TimerTask runs off the main thread, so the ListView calls are
                                // posted to the handler created in the constructor.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.smoothScrollBy(DisplayUtils.dpToPx(context, 80), 1000);
                                        listView.setSelection(position);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, 3000, 3000);
        }
    }

    public void pauseAutoScroll(){
        // The timer keeps firing while paused, but position does not advance.
        running = false;
    }

    public void destroy() {
        // Later startAutoScroll calls create a new timer that continues from the current position.
        cancelTimer();
    }

    private void cancelTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    private class ViewHolder {
        TextView textView;
    }
}
