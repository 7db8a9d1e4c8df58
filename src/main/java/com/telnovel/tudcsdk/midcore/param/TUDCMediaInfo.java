/*
 * Serializable record describing one media file transfer: its local path and name, remote and
 * thumbnail URLs, part counters, size, checksum, thumbnail dimensions and timeout. Two groups of
 * int constants classify it. Values 0 to 3 for the upload purpose go in upload_type, and values 0
 * to 3 for the media kind go in file_type. All fields are public, and nothing here validates them.
 */
package com.telnovel.tudcsdk.midcore.param;

import java.io.Serializable;

public class TUDCMediaInfo implements Serializable {
    /**
     * 上传文件类型
     */
    public static final int TELNOVEL_UPLOAD_UNKOWN = 0x0;
    public static final int TELNOVEL_UPLOAD_PROFILE_FILE = 0x1;
    public static final int TELNOVEL_UPLOAD_MESSAGE_FILE = 0x2;
    public static final int TELNOVEL_UPLOAD_SHARE_FILE = 0x3;
    public int _id;
    public String file_name;
    public String path;
    public String media_url;
    public String thumb_url;
    public int cur_part;
    public int len_part;
    public int total_part;
    /**
     * Declared as int, so a size above 2,147,483,647 cannot be represented.
     */
    public int file_size;
    public String file_md5;
    public int file_type;
    public int upload_type;
    public int cur_size;
    public int thumb_width;
    public int thumb_height;
    public int not_checksum;
    public String UUID;
    public int timeout;

    public static final int MEDIA_PICTURE_TYPE = 0;
    public static final int MEDIA_AUDIO_TYPE = 1;
    public static final int MEDIA_VIDEO_TYPE = 2;
    public static final int MEDIA_FILE_TYPE = 3;

    /**
     * Prints all eighteen instance fields in declaration order, and null strings appear as "null".
     */
    @Override
    public String toString() {
        return "TUDCMediaInfo [_id=" + _id + ", file_name=" + file_name + ", path=" + path + ", media_url="
                + media_url + ", thumb_url=" + thumb_url + ", cur_part=" + cur_part + ", len_part=" + len_part
                + ", total_part=" + total_part + ", file_size=" + file_size + ", file_md5=" + file_md5
                + ", file_type=" + file_type + ", upload_type=" + upload_type + ", cur_size=" + cur_size
                + ", thumb_width=" + thumb_width + ", thumb_height=" + thumb_height + ", not_checksum="
                + not_checksum + ", UUID=" + UUID +  ", timeout=" + timeout + "]";
    }

}
