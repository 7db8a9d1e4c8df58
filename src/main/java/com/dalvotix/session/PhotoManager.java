/*
 * Keeps one shared gallery of photos along with paging flags. photos is the list that is shown and
 * edited, while photoHistory receives the same additions and removals and supplies getLastImageId
 * from its last entry. busy and hasMore are plain flags set by callers; the class itself changes
 * hasMore only in clear. Avatar state lives on each Photo: setAvatarById marks the photos whose id
 * matches and clears the rest.
 */
package com.dalvotix.session;

import com.dalvotix.bean.Photo;

import java.util.ArrayList;
import java.util.Iterator;

public class PhotoManager {

    private static PhotoManager instance = null;

    private ArrayList<Photo> photos = new ArrayList<Photo>();
    /**
     * Gets the same additions and removals as photos, but moveAvatarToFront reorders only photos,
     * so the two lists can differ in order.
     */
    private ArrayList<Photo> photoHistory = new ArrayList<Photo>();
    private boolean hasMore = true;
    private boolean busy = false;

    public static PhotoManager getInstance() {

        if(instance == null) {
            synchronized (PhotoManager.class) {
                if (instance == null) {
                    instance = new PhotoManager();
                }
            }
        }
        return instance;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void addPhotos(ArrayList<Photo> photos) {
        if(photos == null) {
            return;
        }
        this.photos.addAll(photos);
        this.photoHistory.addAll(photos);
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    /**
     * Because addPhotos appends and insertPhoto prepends, this is the last photo of the most
     * recently appended batch, and front inserts leave it unchanged while appended photos exist.
     * It returns null when the history is empty.
     */
    public String getLastImageId() {
        if(photoHistory == null) {
            return null;
        }
        if (photoHistory.size() > 0) {
            return photoHistory.get(photoHistory.size() - 1).getImageId();
        } else {
            return null;
        }
    }

    /**
     * New photos go to the front of both lists, so they change getLastImageId only when the lists
     * were empty.
     */
    public void insertPhoto(Photo photo) {
        this.photos.add(0, photo);
        this.photoHistory.add(0, photo);
    }

    /**
     * Rewrites the flag on every photo: matching ids get true and all others false, so an unknown
     * id leaves no avatar.
     */
    public void setAvatarById(String imageId) {
        if(photos == null) {
            return;
        }
        for ( int i = 0; i < photos.size(); i ++) {
            if (photos.get(i).getImageId().equals(imageId)) {
                photos.get(i).setIsAvatar(true);
            } else {
                photos.get(i).setIsAvatar(false);
            }
        }
    }

    /**
     * Returns the first photo marked as avatar, or null.
     */
    public Photo getAvatar() {
        if(photos == null) {
            return null;
        }
        for ( Photo photo : photos ) {
            if(photo.getIsAvatar())
                return photo;
        }
        return null;
    }

    /**
     * position indexes photos, not photoHistory. The matching history entry is found by image id,
     * and only its first match is removed. An out-of-range position throws before either list
     * changes.
     */
    public void removePhoto(int position) {
        if(photos == null) {
            return;
        }
        String imgId = photos.get(position).getImageId();
        if(photoHistory != null) {
            Iterator<Photo> iterator = photoHistory.iterator();
            while (iterator.hasNext()) {
                Photo photo = iterator.next();
                if ( photo.getImageId().equals(imgId))  {
                    photoHistory.remove(photo);
                    break;
                }
            }
        }
        photos.remove(position);
    }

    /**
     * If no photo is the avatar, or the avatar is already first, avatarIndex stays 0 and nothing moves.
     */
    public void moveAvatarToFront() {
        if(photos == null) {
            return;
        }
        int avatarIndex = 0;
        for ( int i = 0; i < photos.size(); i ++ ) {
            if (photos.get(i).getIsAvatar()) {
                avatarIndex = i;
                break;
            }
        }

        // For example, an avatar at index 3 is taken out and reinserted at 0, which shifts the
        // photos formerly at 0 to 2 up by one.
        if (avatarIndex != 0) {
            Photo avatar = photos.get(avatarIndex);
            photos.remove(avatarIndex);
            photos.add(0, avatar);
        }
    }

    /**
     * Resets hasMore to true but leaves busy unchanged.
     */
    public void clear() {
        photos.clear();
        photoHistory.clear();
        this.hasMore = true;
    }

    /**
     * Returns the first photo in photos with this id, or null.
     */
    public Photo getPhotoById(String imageId) {
        if(photos == null) {
            return null;
        }
        for ( Photo photo : photos){
            if(photo.getImageId().equals(imageId)) {
                return photo;
            }
        }
        return null;
    }

}
