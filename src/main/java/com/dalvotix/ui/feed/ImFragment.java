/*
 * Shows the conversation list in a RecyclerView driven by a ConversationAdapter, which also gets
 * the no-content, full-loading and no-network views to toggle. Resume, pause and destroy are
 * forwarded to the adapter. The fragment registers on the default EventBus in onCreate and
 * unregisters in onDestroy; between them each ConversationEvent is delivered on the main thread
 * and updates one conversation in the adapter.
 */
package com.dalvotix.ui.feed;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseFragment;
import com.dalvotix.event.ConversationEvent;
import com.dalvotix.im.ImAdapter;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.community.adapter.ConversationAdapter;
import com.midenix.songengine.utils.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * Created in onCreateView, after the bus registration in onCreate.
     */
    private ConversationAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the call in onDestroy() on the same instance. Both must stay in place together.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.conversation_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        View noNetworkContent = view.findViewById(R.id.no_network);
        noNetworkContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reconnects only for a logged-in user; the list view is refreshed either way.
                if(UserSession.getInstance().isLoggedIn()) {
                    ImAdapter.INS.connect();
                }
                // The field is read at click time, after onCreateView has assigned it below.
                adapter.refreshView();
            }
        });

        // The adapter gets the three state views so it can switch between them itself.
        adapter = new ConversationAdapter(getActivity(), view.findViewById(R.id.no_content),
                view.findViewById(R.id.full_loading), noNetworkContent);
        recyclerView.setAdapter(adapter);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        adapter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConversationEvent event) {
        adapter.updateConversation(event.getConversationId(), event.getMessage(), event.getTimestamp());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // Runs after the bus call above, which pairs with the one in onCreate(Bundle).
        adapter.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only logs the visibility change.
        LogUtils.debug("visiableToUser-inbox"  ,":"+isVisibleToUser  );
    }
}
