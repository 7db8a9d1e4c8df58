/*
 * Reuses the following-works list to show the works of one sheet, identified by the sheetId
 * argument, along with the sheet's recommendation comment. The whole sheet comes from a single
 * request, made when the view is created and again on each onRefresh. An empty loadMore turns
 * paging off, and the adapter is switched to the worksheet type.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.WorkSheetData;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.community.adapter.FollowingWorkAdapter;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class WorkSheetFragment extends FollowingWorkListFragment {

    /**
     * Handle of the latest sheet request only; it is disposed in onDestroy after the parent's own
     * cleanup.
     */
    private Disposable loadDisposable;
    private String sheetId;
    private TextView recommendsText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing argument becomes an empty id, which loadSheet treats as nothing to load.
            sheetId = bundle.getString("sheetId", "");
        }
        // adapter must already exist when super.onCreate returns.
        adapter.setType(FollowingWorkAdapter.Type.WORKSHEET);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must exist in the inflated view, because showSheetComment writes to it.
        recommendsText = (TextView) view.findViewById(R.id.id_recommendsTv);
        loadSheet();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
    }

    @Override
    public void onRefresh() {
        loadSheet();
    }

    private void loadSheet() {
        statusView.showLoading();
        // Loading is shown before this check, so an empty id leaves the view in its loading state
        // and no request is made.
        if (sheetId == null || sheetId.isEmpty()) {
            return;
        }
        loadDisposable = ServiceManager.INS.getMideNixService().getWorkSheet(sheetId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<WorkSheetData>() {
                    @Override
                    public void onResponse(ServerResponse<WorkSheetData> response) throws Exception {
                        // A sheet with no works shows the empty state, but a non-zero code or an
                        // error shows content instead, keeping whatever list was there.
                        if (response.getCode() == 0) {
                            if (response.getData().getSheetBean().getWorks().size() > 0) {
                                statusView.showContent();
                                // The works are copied into a new list before being handed to the
                                // adapter.
                                adapter.setItems(new ArrayList(response.getData().getSheetBean().getWorks()));
                                adapter.notifyDataSetChanged();
                                showSheetComment(response.getData().getSheetBean().getComments());
                            } else {
                                statusView.showEmpty();
                            }
                        } else {
                            statusView.showContent();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        statusView.showContent();
                    }
                });
    }

    private void showSheetComment(String comment) {
        // An empty comment hides the text view; any other text is shown as given.
        if (comment.isEmpty()) {
            recommendsText.setVisibility(View.GONE);
        } else {
            recommendsText.setVisibility(View.VISIBLE);
            recommendsText.setText(comment);
        }
    }

    @Override
    public int getListLayoutId() {
        return R.layout.work_sheet_fragment;
    }

    /**
     * Left empty so the sheet never pages; every work comes from getWorkSheet.
     */
    @Override
    public void loadMore() {

    }

    @Override
    public String getSourceName() {
        return "workSheet";
    }
}
