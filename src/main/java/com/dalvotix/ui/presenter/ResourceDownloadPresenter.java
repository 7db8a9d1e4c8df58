package com.dalvotix.ui.presenter;

import com.dalvotix.ormlite.dao.WorkDownloadDao;
import com.dalvotix.ormlite.model.WorkDownload;

/**
 * Downloads the media file of a WorkDownload. It uses the resource URL and path, and writes size,
 * progress and completion to the resource fields, saving each change through WorkDownloadDao.
 */
public class ResourceDownloadPresenter extends FileDownloadThread {

    public ResourceDownloadPresenter(WorkDownload downloadItem, DownloadListener listener) {
        super(downloadItem, listener);
        url = downloadItem.getResourceUrl();
        filePath = downloadItem.getResourceFilePath();
    }

    @Override
    protected void onContentLength(long contentLength) {
        download.setResourceFileSize(contentLength);
        WorkDownloadDao.getInstance().update(download);
    }

    @Override
    protected void saveProgress(long totalDownloadLength) {
        download.setResourceFileDownloadSize(totalDownloadLength);
        WorkDownloadDao.getInstance().update(download);
    }

    @Override
    protected void onFinished(boolean contentLengthMatch) {
        download.setResourceDownloaded(true);
        WorkDownloadDao.getInstance().update(download);
    }

    @Override
    protected void onRangeNotSatisfiable(long totalLength, boolean fileIsComplete) {
        download.setResourceFileSize(totalLength);
        download.setResourceDownloaded(fileIsComplete);
        WorkDownloadDao.getInstance().update(download);
    }
}
