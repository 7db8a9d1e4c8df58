package com.dalvotix.bean;

import com.dalvotix.ormlite.model.Announcement;

import java.util.ArrayList;

/**
 * Wraps an ArrayList of Announcement models. The setter keeps the caller's list by reference, so
 * later changes to that list show through the getter.
 */
public class AnnouncementData {
    private ArrayList<Announcement> announcements;

    public void setAnnouncements(ArrayList<Announcement> announcements) {
        this.announcements = announcements;
    }

    public ArrayList<Announcement> getAnnouncements() {
        return announcements;
    }
}
