/*
 * Shows a list of top works for one song, either collaborations or solos, inside a status view
 * that switches between loading, content, empty and error states. The host activity supplies the
 * data through showWorks and the reload action through a RetryListener. The "type" argument is
 * passed to the adapter and chooses which analytics event a row click logs. Row clicks open the
 * work detail page, join clicks open a chorus for the song, and author clicks open the user's home
 * page.
 */
package com.dalvotix.ui.song;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseFragment;
import com.dalvotix.bean.Song;
import com.dalvotix.bean.SongDetail;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.song.adapter.CollabWorkAdapter;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;

import java.util.List;

public class BestWorksFragment extends BaseFragment {
    private CollabWorkAdapter adapter;
    private RecyclerView recyclerView;
    private EasyStatusView statusView;
    private RetryListener retryListener;
    /**
     * Read from the arguments in onCreate; it is passed to the adapter and compared in
     * onWorkRowClicked.
     */
    private String type;
    /**
     * Set only by showWorks; the join handler reads its ids, so a join click depends on showWorks
     * having run first.
     */
    private Song song;
    public static String TYPE_BEST_COLLABS="best_collabs";
    public static String TYPE_BEST_SOLOS="best_solos";
    /**
     * When true, an empty list with no network shows a toast instead of the network error view.
     */
    private boolean useToast=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, type stays null and the equals call in onWorkRowClicked would throw. If
        // arguments exist but lack "type", it defaults to TYPE_BEST_COLLABS.
        Bundle arguments = getArguments();
        if (arguments != null)
            type = arguments.getString("type",TYPE_BEST_COLLABS);
        // Built in onCreate with no works, before any view exists, so showWorks and
        // updateNetworkStatus can use it at any later point.
        adapter = new CollabWorkAdapter(getContext(), null,type);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.collabs_works_fragment, viewGroup, false);
        statusView = ( EasyStatusView ) rootView.findViewById(R.id.esvlayout);
        recyclerView = ( RecyclerView ) rootView.findViewById(R.id.recyclerView);
        // Starts in the loading state. Retry and reload both go back to loading and call
        // retryListener; with no listener set they do nothing and the current state stays.
        statusView.showLoading();
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onRetry() {
                if (retryListener != null) {
                    statusView.showLoading();
                    retryListener.onRetry();
                }
            }

            @Override
            public void onReload() {
                if (retryListener != null) {
                    statusView.showLoading();
                    retryListener.onRetry();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new CollabWorkAdapter.CollabWorkListener() {
            @Override
            public void onJoinButtonClicked(SongDetail.BestCollabWork work) {
                // The chorus is opened with the song's music id, name and artists plus the clicked
                // work's id and its author's id, then the join and sing events are logged.
                SongNavigator.openChorus(getActivity(), song.getMusicId(),
                        song.getName(), song.getArtists(),
                        work.getWorkId(), work.getAuthor().getId());
                AnalyticsTracker.logEnumEvent("join_touch", LogEventConst.JoinLocation.locatioin, LogEventConst.JoinLocation.Tag.songDetail.tagName);
                AnalyticsTracker.logEvent("sing_total_touch");
            }

            @Override
            public void onAuthorClicked(User user) {
                CommonUtils.openUserHome(getActivity(), user);
            }

            @Override
            public void onWorkRowClicked(SongDetail.BestCollabWork work) {
                Bundle extrasBundle = new Bundle();
                extrasBundle.putString("workId", work.getWorkId());
                ActivityNavigator.startActivity(getActivity(), WorkDetailActivity.class, extrasBundle);

                // Any other type still opens the detail page but logs no event.
                if (type.equals(TYPE_BEST_COLLABS)){
                    AnalyticsTracker.logEvent("collab_top_list_touch");
                } else if (type.equals(TYPE_BEST_SOLOS)){
                    AnalyticsTracker.logEvent("solo_top_list_touch");
                }
            }
        });
        return rootView;
    }

    /**
     * An empty list shows the empty state and leaves the adapter unchanged; otherwise the works
     * replace the adapter's data and the content is shown.
     */
    public void showWorks(List<SongDetail.BestCollabWork> works,Song song) {
        this.song = song;
        if (works.size() == 0) {
            statusView.showEmpty();
        } else {
            if(adapter!=null){
                statusView.showContent();
                adapter.setWorks(works);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cases: with no items and no network, a toast appears if useToast is set, else the network
     * error view; with no items but a network, the error view appears only when toastError is
     * true. With items already shown, only a missing network has an effect, as a toast, so the
     * list stays visible.
     */
    public void updateNetworkStatus(boolean toastError) {
        if (adapter==null||getContext()==null)return;
        if (adapter.getItemCount()<=0){
            if(getContext()==null)
                return;
            if (!NetworkUtils.isNetworkConnected(getContext())){
                if (useToast){
                    NetworkDialogs.showNetworkToast(getContext());
                }else{
                    statusView.showNetworkError();
                }
            } else{
                if (toastError){
                    statusView.showError();
                }
            }
        } else{
            if (!NetworkUtils.isNetworkConnected(getContext())){
                NetworkDialogs.showNetworkToast(getContext());
            }
        }
    }

    /**
     * The host supplies the reload; the fragment only shows loading and delegates to it.
     */
    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setUseToast(boolean useToast) {
        this.useToast = useToast;
    }

    public interface RetryListener{
        void onRetry();
    }
}
