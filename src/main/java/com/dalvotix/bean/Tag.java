/*
 * Bean for one tag: id, title, cover, description and join count. Only id and title can be set.
 */
package com.dalvotix.bean;

public class Tag {
    /**
     * The id is a boxed Integer and may be null, unlike joinCount, which is an int and reads 0
     * when absent.
     */
    private Integer id;
    private String title;
    private String cover;
    private String desc;
    private int joinCount;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public String getDesc() {
        return desc;
    }

    public int getJoinCount() {
        return joinCount;
    }
}
