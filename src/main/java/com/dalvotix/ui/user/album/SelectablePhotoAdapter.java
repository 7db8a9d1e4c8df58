/*
 * Keeps the selected photos of a RecyclerView adapter and the two item view types its subclasses
 * use. Selection is matched by image id, not by object, so a Photo reloaded from the server still
 * counts as selected. setSelectedPhotos keeps the caller's list itself and getSelectedPhotos
 * returns the live list, so later toggles change that same list.
 */
package com.dalvotix.ui.user.album;

import android.support.v7.widget.RecyclerView;

import com.dalvotix.bean.Photo;

import java.util.ArrayList;

public abstract class SelectablePhotoAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public static final int ITEM_TYPE_CAMERA = 100;
    public static final int ITEM_TYPE_PHOTO = 101;

    protected ArrayList<Photo> selectedPhotos = new ArrayList<>();

    /**
     * Builds the id list on every call, so each check is linear in the selection size.
     */
    public boolean isSelected(Photo photo) {
        return getSelectedImageIds().contains(photo.getImageId());
    }

    /**
     * Removes the stored instance with the same image id, or appends the given photo when none
     * matches.
     */
    public void toggleSelection(Photo photo) {
        Photo selected = null;

        for (Photo p: selectedPhotos) {
            if (p.getImageId().equals(photo.getImageId())) {
                selected = p;
                break;
            }
        }

        if (selected != null) {
            selectedPhotos.remove(selected);
        } else {
            selectedPhotos.add(photo);
        }
    }

    public void clearSelection() {
        selectedPhotos.clear();
    }

    public ArrayList<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }

    public void setSelectedPhotos(ArrayList<Photo> selectedPhotos) {
        this.selectedPhotos = selectedPhotos;
    }

    public ArrayList<String> getSelectedImageIds() {
        ArrayList<String> imageIds = new ArrayList<>();
        for (Photo photo: selectedPhotos) {
            imageIds.add(photo.getImageId());
        }
        return imageIds;
    }

    public ArrayList<String> getSelectedUrls() {
        ArrayList<String> urls = new ArrayList<>();
        for (Photo photo: selectedPhotos) {
            urls.add(photo.getUrl());
        }
        return urls;
    }
}
