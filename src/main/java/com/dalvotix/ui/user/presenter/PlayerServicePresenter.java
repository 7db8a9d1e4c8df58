/*
 * Binds to IjkMediaService when constructed and forwards the service's playback events to a
 * PlayerView. The control methods pass the stored binder to IjkMediaServiceHelper. serviceBinder
 * is set only in onServiceConnected, so until binding completes the controls receive null.
 * Subclasses react to the connection in onServiceBound, which runs after the listener is
 * registered. release removes that listener and unbinds.
 */
package com.dalvotix.ui.user.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalvotix.view.player.IjkMediaService;
import com.dalvotix.view.player.IjkMediaServiceHelper;

public abstract class PlayerServicePresenter {

    /**
     * Kept so that release can unbind the same connection it bound.
     */
    private ServiceConnection connection;
    protected PlayerView view;
    private Context context;

    /**
     * Null until onServiceConnected runs.
     */
    protected IjkMediaService.PlayerBinder serviceBinder;
    private IjkMediaService.PlaybackListener serviceListener;

    public void playPrevious() {
        IjkMediaServiceHelper.INS.playPrevious(serviceBinder);
    }

    public void playNext() {
        IjkMediaServiceHelper.INS.playNext(serviceBinder);
    }

    /**
     * Seeking uses a broadcast through the context rather than the binder, so it does not wait for
     * the bind. release sets that context to null.
     */
    public void playAt(int positionMs) {
        IjkMediaServiceHelper.INS.sendSeekBroadcast(context, positionMs);
    }

    public PlayerServicePresenter(Context context, PlayerView view) {
        this.context = context;
        this.view = view;
        this.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The cast holds only for the binder type that IjkMediaService returns.
                serviceBinder = (IjkMediaService.PlayerBinder) iBinder;

                serviceListener = new IjkMediaService.PlaybackListener() {

                    @Override
                    public void onPrepareStart(IjkMediaService.PlayItem item) {

                    }

                    @Override
                    public void onStartRequested(IjkMediaService.PlayItem item) {

                    }

                    @Override
                    public void onPrepared(IjkMediaService.PlayItem item) {
                        view.onTrackStarted(item, item.duration);
                    }

                    @Override
                    public void onProgress(IjkMediaService.PlayItem item) {
                        view.onProgress(item.position, item.duration);
                    }

                    @Override
                    public void onPause(IjkMediaService.PlayItem item) {
                        view.onPlaybackPaused();
                    }

                    @Override
                    public void onResume(IjkMediaService.PlayItem item) {
                        view.onPlaybackResumed();
                    }

                    @Override
                    public void onStop(IjkMediaService.PlayItem item) {
                        view.onPlaybackStopped();
                    }

                    @Override
                    public void onCompletion(IjkMediaService.PlayItem item) {
                        // Completion and stop both map to onPlaybackStopped, so the view cannot
                        // tell them apart.
                        view.onPlaybackStopped();
                    }

                    @Override
                    public void onError(IjkMediaService.PlayItem item) {

                    }

                    @Override
                    public void onPrepareTimeout() {

                    }
                };
                // The listener is registered before onServiceBound, so a subclass that reads the
                // current state there also receives every event that follows.
                serviceBinder.addListener(serviceListener);
                onServiceBound(serviceBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        // Binding is asynchronous; onServiceConnected runs later on the main thread.
        IjkMediaServiceHelper.INS.bindService(context, connection);
    }

    protected abstract void onServiceBound(IjkMediaService.PlayerBinder binder);

    public void pausePlayback() {
        IjkMediaServiceHelper.INS.pause(serviceBinder);
    }

    public void resumePlayback() {
        // Does the same as playCurrent: both call playOrder with the binder.
        IjkMediaServiceHelper.INS.playOrder(serviceBinder);
    }

    /**
     * The listener is removed first so that no more events reach the view, and only then is the
     * service unbound and the context cleared.
     */
    public void release() {
        if (serviceBinder != null && serviceListener != null) {
            serviceBinder.removeListener(serviceListener);
        }
        if (connection != null) {
            IjkMediaServiceHelper.INS.unbindService(context, connection);
        }
        this.context = null;
    }

    public void playCurrent() {
        IjkMediaServiceHelper.INS.playOrder(serviceBinder);
    }
}
