/*
 * Serializable holder for one work's id and description, its author, a hierarchy icon and name,
 * and a popularity count. No serialVersionUID is declared, so the JVM derives one from the class
 * shape, and adding or removing a field makes objects written earlier unreadable.
 */
package com.dalvotix.bean;

import java.io.Serializable;

public class ChorusJoinInfo implements Serializable{

    private String workId;
    private String workDescription;
    /**
     * Java serialization writes this field too, so the FollowAbleUser it holds must be
     * serializable at runtime or writing throws NotSerializableException.
     */
    private FollowAbleUser author;
    private String hierarchyIcon;
    private String hierarchyName;
    /**
     * popularity is a primitive int, so it reads 0 rather than null when never set.
     */
    private int popularity;

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getWorkDescription() {
        return workDescription;
    }

    public void setWorkDescription(String workDescription) {
        this.workDescription = workDescription;
    }

    public void setAuthor(FollowAbleUser author) {
        this.author = author;
    }

    public FollowAbleUser getAuthor() {
        return author;
    }

    public String getHierarchyIcon() {
        return hierarchyIcon;
    }

    public void setHierarchyIcon(String hierarchyIcon) {
        this.hierarchyIcon = hierarchyIcon;
    }

    public String getHierarchyName() {
        return hierarchyName;
    }

    public void setHierarchyName(String hierarchyName) {
        this.hierarchyName = hierarchyName;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }
}
