/*
 * Grid adapter for remote photos with an optional camera tile at position 0, an avatar badge and
 * selection limited to maxSelectCount. Selection state itself lives in SelectablePhotoAdapter;
 * selectPhoto applies the limit and single-select replacement, reports the predicted count to
 * OnSelectionChangeListener, and asks SelectionCallback to refresh, since the host may attach a
 * wrapping adapter. Taps on the camera tile go to cameraClickListener; taps on a photo either
 * toggle its selection when selection is enabled or go to photoClickListener. Thumbnails are
 * loaded with Glide as squares of screen width divided by the span count.
 */
package com.dalvotix.ui.user.album;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.Photo;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.view.photopicker.listener.PhotoItemClickListener;
import com.dalvotix.view.photopicker.utils.ActivityStateUtils;

import java.util.ArrayList;

public class PhotoPickerAdapter extends SelectablePhotoAdapter {
    private boolean showCamera;
    private boolean showAvatar;
    private int maxSelectCount;
    /**
     * autoSelectAvatar turns the feature on; avatarAutoSelected makes it fire at most once, so an
     * avatar the user deselects is not reselected when it is bound again.
     */
    private boolean autoSelectAvatar;
    private boolean avatarAutoSelected = false;

    /**
     * The list reference passed by the host; photo positions are shifted by one when the camera
     * tile is shown.
     */
    private ArrayList<Photo> photos;
    private LayoutInflater inflater;
    private RequestManager glideRequests;
    private Resources resources;
    /**
     * Side of each square thumbnail in pixels, set by calculateItemWidth.
     */
    private int itemWidth;
    private PhotoItemClickListener photoClickListener = null;
    private View.OnClickListener cameraClickListener = null;
    private OnSelectionChangeListener selectionListener = null;
    private SelectionCallback selectionCallback = null;
    private int spanCount = 3;

    /**
     * 照片被选中的时候的回调接口.
     */
    public interface OnSelectionChangeListener {
        /**
         * @param selectedCount 当前已选中的照片个数.
         */
        void onSelectionChanged(int position, Photo targetPhoto, int selectedCount);

        /**
         * Called instead of onSelectionChanged when a toggle would exceed maxSelectCount; the
         * selection is then left unchanged.
         */
        void onSelectionLimitReached();
    }

    /**
     * 选中状态刷新的回调接口.
     */
    public interface SelectionCallback {
        /**
         * Fired after single-select mode drops the previous selection, when the affected item is
         * unknown and everything must be redrawn.
         */
        void onSelectionCleared();

        /**
         * Fired after a successful toggle, with the position captured when the item was bound.
         */
        void onSelectionToggled(int position);
    }

    /**
     * 构造函数
     *
     * @param photos         图片集合
     * @param showCamera     是否显示拍照按钮
     * @param maxSelectCount 照片最大选择个数
     */
    public PhotoPickerAdapter(Context context, RequestManager glideRequests, ArrayList<Photo> photos, int spanCount, boolean showCamera, boolean showAvatar, int maxSelectCount, boolean autoSelectAvatar) {
        this.showCamera = showCamera;
        this.showAvatar = showAvatar;
        this.maxSelectCount = maxSelectCount;
        this.autoSelectAvatar = autoSelectAvatar;
        this.photos = photos;
        this.glideRequests = glideRequests;
        // Resources and the inflater are taken from the context once and kept for every bind.
        resources = context.getResources();
        calculateItemWidth(context, spanCount);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Lets the next bind of the avatar photo auto-select it again.
     */
    public void resetAvatarAutoSelect() {
        avatarAutoSelected = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createPhotoViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindPhotoViewHolder((PhotoViewHolder) holder, position);
    }

    /**
     * Both view types use the same layout; only the camera tile gets a centered icon and a click
     * handler, which reads cameraClickListener at click time so it may be set after holders exist.
     */
    public PhotoViewHolder createPhotoViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = inflater.inflate(R.layout.__picker_item_remote_photo, viewGroup, false);
        final PhotoViewHolder holder = new PhotoViewHolder(itemView);

        if (viewType == ITEM_TYPE_CAMERA) {
            holder.photoImage.setScaleType(ImageView.ScaleType.CENTER);
            holder.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cameraClickListener != null) {
                        cameraClickListener.onClick(view);
                    }
                }
            });
        }
        return holder;
    }

    public void bindPhotoViewHolder(final PhotoViewHolder holder, final int position) {
        if (getItemViewType(position) == ITEM_TYPE_PHOTO) {
            // Photo positions skip the camera tile, so with the camera shown position 1 is
            // photos[0].
            final Photo clickedPhoto = showCamera ? photos.get(position - 1) : photos.get(position);
            // Glide is not started for a context that is no longer alive.
            if (ActivityStateUtils.isContextAlive(holder.photoImage.getContext())) {
                glideRequests
                        .load(clickedPhoto.getUrl())
                        .dontTransform()
                        .crossFade()
                        .thumbnail(0.5f)
                        .override(itemWidth, itemWidth)
                        .placeholder(R.drawable.bitmap_square)
                        .error(R.drawable.bitmap_square)
                        .into(holder.photoImage);
            }

            // 头像标志
            if (showAvatar && clickedPhoto.getIsAvatar()) {
                holder.avatarBadge.setVisibility(View.VISIBLE);
            } else {
                holder.avatarBadge.setVisibility(View.GONE);
            }

            // 选中按钮
            if (maxSelectCount > 0) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                if (isSelected(clickedPhoto)) {
                    holder.selectIcon.setImageDrawable(resources.getDrawable(R.drawable.__picker_checkbox_marked));
                } else {
                    holder.selectIcon.setImageDrawable(resources.getDrawable(R.drawable.__picker_checkbox_n));
                }

                if (isSelected(clickedPhoto)) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                }

                // Auto-selection is tried once, on the first bind of an unselected avatar, and
                // only when one more fits: with max 1 and one photo already selected the count
                // would be 2, so nothing is selected and no later bind retries. The toggle skips
                // the listeners and callbacks, updating the icon directly.
                if (autoSelectAvatar && clickedPhoto.getIsAvatar()) {
                    if (!isSelected(clickedPhoto) && !avatarAutoSelected) {
                        avatarAutoSelected = true;
                        int curSelectSize = getSelectedPhotos().size();
                        curSelectSize = isSelected(clickedPhoto) ? (--curSelectSize) : (++curSelectSize);
                        if (maxSelectCount >= curSelectSize) {
                            toggleSelection(clickedPhoto);
                            holder.selectIcon.setImageDrawable(resources.getDrawable(R.drawable.__picker_checkbox_marked));
                        }
                    }
                }
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }

            // With selection enabled a photo tap is routed to the select icon, so both paths share
            // selectPhoto; otherwise the current adapter position is read at click time.
            holder.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (maxSelectCount > 0) {
                        holder.selectIcon.performClick();
                    } else if (photoClickListener != null) {
                        int index = holder.getAdapterPosition();
                        photoClickListener.onItemClick(view, index, showCamera);
                    }
                }
            });

            holder.selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the position from bind time along with the bound Photo.
                    selectPhoto(position, clickedPhoto, true);
                }
            });
        } else {
            holder.photoImage.setImageResource(R.drawable.__picker_camera);
            holder.selectIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 点击选中"选中"或者"取消选中"图片
     */
    public void selectPhoto(final int position, final Photo clickedPhoto, boolean notify) {
        // In single-select mode, tapping an unselected photo first clears the old one, so the new
        // photo replaces it instead of hitting the limit.
        if (maxSelectCount == 1 && !isSelected(clickedPhoto)) {
            clearSelection();
            if (notify && selectionCallback != null) {
                selectionCallback.onSelectionCleared();
            }
        }

        // Count the selection would have after the toggle: with max 3 and 3 selected, tapping a
        // new photo gives 4 and is refused, while tapping a selected one gives 2 and is allowed.
        final int selectedCount = isSelected(clickedPhoto) ? (getSelectedPhotos().size() - 1) : (getSelectedPhotos().size() + 1);

        boolean validation = true;
        if (selectedCount > maxSelectCount) {
            validation = false;
            if (selectionListener != null) {
                selectionListener.onSelectionLimitReached();
            }
        } else if (selectionListener != null) {
            selectionListener.onSelectionChanged(position, clickedPhoto, selectedCount);
        }

        // The listener has already heard the new count before the toggle takes effect; notify
        // false toggles without any refresh callback.
        if (validation) {
            toggleSelection(clickedPhoto);
            if (notify && selectionCallback != null) {
                selectionCallback.onSelectionToggled(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the camera tile when it is shown.
        int count = photos.size();
        if (showCamera) {
            count = count + 1;
        }
        return count;
    }

    /**
     * Photos only, without the camera tile; 0 when there is no list.
     */
    public int getPhotoCount() {
        return photos != null ? photos.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the camera tile, and only when it is shown.
        return (showCamera && position == 0) ? ITEM_TYPE_CAMERA : ITEM_TYPE_PHOTO;
    }

    private void calculateItemWidth(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        DensityUtils.dp2px(context, 13f);

        // Integer division of the screen width by the span count, e.g. 1080 px over 3 spans gives
        // 360 px tiles.
        itemWidth = widthPixels / spanCount;
    }

    public void setPhotoItemClickListener(PhotoItemClickListener listener) {
        this.photoClickListener = listener;
    }

    public void setCameraClickListener(View.OnClickListener onClickListener) {
        this.cameraClickListener = onClickListener;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    /**
     * Holds the thumbnail, the avatar badge and the selection icon of one grid cell.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoImage;
        private TextView avatarBadge;
        private ImageView selectIcon;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoImage = (ImageView) itemView.findViewById(R.id.iv_photo);
            avatarBadge = (TextView) itemView.findViewById(R.id.id_currentAvatar);
            selectIcon = (ImageView) itemView.findViewById(R.id.id_select);
        }
    }
}
