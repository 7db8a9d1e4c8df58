package com.dalvotix.songengine.bean;

import java.io.Serializable;

/**
 * Where a song's accompaniment package is downloaded from, as the song download endpoint answers.
 */
public class SongDownloadInfo implements Serializable {

    public static class DownloadInfo implements Serializable {
        private String downloadUrl;
        private String cover;

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getCover() {
            return cover;
        }
    }
}
