/*
 * Lists the user's accompaniments, loaded through UserAccompanimentDao, with selection support.
 * Each row shows the song name and changes its content by accompaniment type: type "1" shows a
 * collab flag, a join label and the initiator line, while other types show artists, file size and
 * a sing label. A marker appears for entries not marked as from sync, and the button reports the
 * row to the listener.
 */
package com.dalvotix.ui.song.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.ormlite.dao.UserAccompanimentDao;
import com.dalvotix.ormlite.model.Accompaniment;
import com.dalvotix.ormlite.model.UserAccompaniment;
import com.dalvotix.ui.user.adapter.SelectableAdapter;
import com.dalvotix.utils.FormatUtil;
import com.dalvotix.view.SingButton;

import java.util.List;

public class UserAccompanimentAdapter extends BaseSongAdapter<UserAccompaniment, UserAccompanimentAdapter.AccompanimentViewHolder, UserAccompanimentAdapter.AccompanimentActionListener> {
    public UserAccompanimentAdapter(Context context) {
        super(context);
    }

    @Override
    public AccompanimentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AccompanimentViewHolder(LayoutInflater.from(context).inflate(R.layout.view_item_accompaniment, parent, false));
    }

    @Override
    public void onBindViewHolder(AccompanimentViewHolder holder, final int pos) {
        final UserAccompaniment userAccompaniment = getItem(pos);
        bindSelection(holder, userAccompaniment);
        final Accompaniment accompaniment = userAccompaniment.getAccompaniment();
        holder.nameText.setText(accompaniment.getSongName());
        // Only type "1" counts as collab; "0" or any other value shows the solo layout.
        boolean isCollab = accompaniment.getAccompanimentType().equals("1");
        if (isCollab) {
            holder.flagImage.setVisibility(View.VISIBLE);
            holder.joinButton.setText(context.getString(R.string.sp_join));
            holder.sizeText.setVisibility(View.GONE);
            // The initiator's name is put into the collab caption string.
            holder.authorText.setText(context.getString(R.string.sp_started_the_collab, accompaniment.getInitiatorName()));
        }
        else {
            holder.flagImage.setVisibility(View.GONE);
            holder.joinButton.setText(context.getString(R.string.sp_sing));
            holder.sizeText.setVisibility(View.VISIBLE);
            // File size is formatted for display and shown only for non-collab rows.
            holder.sizeText.setText(FormatUtil.formatFileSize(accompaniment.getFileSize()));
            holder.authorText.setText(accompaniment.getArtists());
        }
        // The marker is visible when getFromSync is false, and hidden for synced entries.
        boolean needCheck = !userAccompaniment.getFromSync();
        holder.checkedView.setVisibility(needCheck ? View.VISIBLE : View.GONE);
        // Rebound on each bind so the callback carries this row's entry after recycling.
        holder.joinButton.setSingButtonListener(new SingButton.SingButtonListener() {
            @Override
            public void onButtonClick(View buttonView) {
                if (listener != null) {
                    listener.onAccompanimentClick(userAccompaniment);
                }
            }
        });
    }

    @Override
    protected Integer getId(UserAccompaniment userAccompaniment) {
        return userAccompaniment.getId();
    }

    @Override
    public List<UserAccompaniment> loadItems() {
        // Reloads every entry that the DAO's query returns for this key; refresh assigns the
        // result to items.
        return UserAccompanimentDao.getInstance().query("user_id_common");
    }

    class AccompanimentViewHolder extends SelectableAdapter.SelectHolder {
        private TextView nameText;
        private TextView authorText;
        private TextView sizeText;
        private SingButton joinButton;
        private ImageView flagImage;
        private View checkedView;

        public AccompanimentViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.id_name);
            authorText = (TextView) itemView.findViewById(R.id.id_author);
            sizeText = (TextView) itemView.findViewById(R.id.id_size);
            joinButton = (SingButton) itemView.findViewById(R.id.id_singbtn);
            flagImage = (ImageView) itemView.findViewById(R.id.flag);
            checkedView = itemView.findViewById(R.id.checked);
        }
    }

    public interface AccompanimentActionListener extends SelectableAdapter.SelectionListener<UserAccompaniment>{
        void onAccompanimentClick(UserAccompaniment userAccompaniment);
    }
}
