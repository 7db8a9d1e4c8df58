/*
 * Describes one song category by cover, name and total count, plus optional language and style
 * ids. All of these are plain fields with getters and setters.
 */
package com.dalvotix.bean;

public class SongCategory {

    private String cover;
    private String languageId;
    private String styleId;
    private String name;
    /**
     * A primitive int, so it reads 0 if a setter never changes it after construction.
     */
    private int totalNum;

    /**
     * Only cover, name and totalNum are set here, so languageId and styleId stay null until their
     * setters run; there is no no-argument constructor.
     */
    public SongCategory(String cover, String name, int totalNum) {
        this.cover = cover;
        this.name = name;
        this.totalNum = totalNum;
    }


    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return this.cover;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public String getLanguageId() {
        return this.languageId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public String getStyleId() {
        return this.styleId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getTotalNum() {
        return this.totalNum;
    }


}
