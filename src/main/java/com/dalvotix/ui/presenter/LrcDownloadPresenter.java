/*
 * Downloads a work's lyric file by running FileDownloadThread with the lyric URL and file path
 * taken from a WorkDownload record. Each hook writes the lyric size, progress or completion back
 * to that record and saves it through WorkDownloadDao.
 */
package com.dalvotix.ui.presenter;

import com.dalvotix.ormlite.dao.WorkDownloadDao;
import com.dalvotix.ormlite.model.WorkDownload;

public class LrcDownloadPresenter extends FileDownloadThread {

    public LrcDownloadPresenter(WorkDownload downloadItem, DownloadListener listener) {
        super(downloadItem, listener);
        url = downloadItem.getLrcUrl();
        filePath = downloadItem.getLrcFilePath();
    }

    @Override
    protected void onContentLength(long contentLength) {
        download.setLrcFileSize(contentLength);
        WorkDownloadDao.getInstance().update(download);
    }

    @Override
    protected void saveProgress(long totalDownloadLength) {
        download.setLrcFileDownloadSize(totalDownloadLength);
        WorkDownloadDao.getInstance().update(download);
    }

    /**
     * contentLengthMatch is not consulted; the lyric is marked downloaded either way.
     */
    @Override
    protected void onFinished(boolean contentLengthMatch) {
        download.setLrcDownloaded(true);
        WorkDownloadDao.getInstance().update(download);
    }

    /**
     * A range-not-satisfiable reply is taken as a complete file: the total length is stored and
     * the lyric is marked downloaded whatever fileIsComplete says.
     */
    @Override
    protected void onRangeNotSatisfiable(long totalLength, boolean fileIsComplete) {
        download.setLrcFileSize(totalLength);
        download.setLrcDownloaded(true);
        WorkDownloadDao.getInstance().update(download);
    }

}
