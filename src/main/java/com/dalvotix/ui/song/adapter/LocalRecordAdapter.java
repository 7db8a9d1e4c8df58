/*
 * Lists local recordings from LocalRecordDao with selection support from the base adapter. Each
 * row shows a cover, a name, a type flag, the creation time and duration, and either an upload
 * button or an uploaded status. The upload button reports to the listener, which the base adapter
 * supplies.
 */
package com.dalvotix.ui.song.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.ormlite.dao.LocalRecordDao;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.songengine.utils.ScreenUtils;
import com.dalvotix.ui.user.adapter.SelectableAdapter;
import com.dalvotix.utils.MiscUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.List;

public class LocalRecordAdapter extends BaseSongAdapter<LocalRecord, LocalRecordAdapter.LocalRecordViewHolder, LocalRecordAdapter.LocalRecordListener> {
    public LocalRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public LocalRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocalRecordViewHolder(LayoutInflater.from(context).inflate(R.layout.song_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LocalRecordViewHolder holder, int position) {
        final LocalRecord localRecord = getItem(position);
        bindSelection(holder, localRecord);
        // A cover path loads only for non-opera records that have an accompaniment with a
        // non-empty path; every other case loads null, so Glide shows the placeholder and replaces
        // any image left in a recycled row.
        if (!localRecord.getOperaArias()) {
            if (localRecord.getAccompaniment() != null && ValidationUtils.isNonEmptyString(localRecord.getAccompaniment().getCoverPath())) {
                Glide.with(context)
                        .load(localRecord.getAccompaniment().getCoverPath())
                        .placeholder(R.drawable.cover_placeholder)
                        .into(holder.coverImage);
            }
            else {
                Glide.with(context)
                        .load((String) null)
                        .placeholder(R.drawable.cover_placeholder)
                        .into(holder.coverImage);
            }
        } else {
            Glide.with(context)
                    .load((String) null)
                    .placeholder(R.drawable.cover_placeholder)
                    .into(holder.coverImage);
        }
        // Non-opera records always show their record name; opera records use it when it is
        // non-empty and the opera label otherwise.
        if (!localRecord.getOperaArias() || ValidationUtils.isNonEmptyString(localRecord.getRecordName())) {
            holder.nameText.setText(localRecord.getRecordName());
        }
        else {
            holder.nameText.setText(context.getString(R.string.sp_opera_arias));
        }
        // Opera records get the freestyle flag, record type "0" hides the flag, and any other type
        // gets the collab flag.
        if (localRecord.getOperaArias()) {
            holder.flagImage.setVisibility(View.VISIBLE);
            holder.flagImage.setImageResource(R.drawable.flag_freestyle);
        } else if (localRecord.getRecordType().equals("0")) {
            holder.flagImage.setVisibility(View.GONE);
        } else {
            holder.flagImage.setVisibility(View.VISIBLE);
            holder.flagImage.setImageResource(R.drawable.flag_collab);
        }
        // Duration is divided by 1000 before formatting, so 95000 becomes 95.
        holder.recordTimeText.setText(context.getString(R.string.sp_record_appearance, MiscUtils.formatTimestamp(localRecord.getCreateTime()), ScreenUtils.formatTime(localRecord.getDuration() / 1000)));
        // Uploaded rows drop the click listener so that a recycled holder cannot upload an earlier
        // record; other rows bind a listener to this record.
        if (localRecord.getUploaded()) {
            holder.uploadButton.setVisibility(View.GONE);
            holder.uploadStatusText.setVisibility(View.VISIBLE);
            holder.uploadButton.setOnClickListener(null);
        } else {
            holder.uploadButton.setVisibility(View.VISIBLE);
            holder.uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null) {
                        listener.onUploadClicked(localRecord);
                    }
                }
            });
            holder.uploadStatusText.setVisibility(View.GONE);
        }
    }

    @Override
    protected Integer getId(LocalRecord localRecord) {
        return localRecord.getId();
    }

    @Override
    public List<LocalRecord> loadItems() {
        return LocalRecordDao.getInstance().query();
    }

    class LocalRecordViewHolder extends SelectableAdapter.SelectHolder {
        private TextView nameText;
        private TextView recordTimeText;
        private TextView uploadStatusText;
        private TextView uploadButton;
        private ImageView coverImage;
        private ImageView flagImage;

        public LocalRecordViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.id_name);
            recordTimeText = (TextView) itemView.findViewById(R.id.id_record_time);
            uploadStatusText = (TextView) itemView.findViewById(R.id.id_upload_text);
            uploadButton = (TextView) itemView.findViewById(R.id.id_uploadbtn);
            coverImage = (ImageView) itemView.findViewById(R.id.cover);
            flagImage = (ImageView) itemView.findViewById(R.id.flag);
        }
    }

    public interface LocalRecordListener extends SelectableAdapter.SelectionListener<LocalRecord> {
        void onUploadClicked(LocalRecord localRecord);
    }
}
