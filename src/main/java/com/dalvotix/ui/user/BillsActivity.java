/*
 * Shows the user's transaction list in pages of pageSize items. loadBills fetches the first page
 * with a null cursor and switches the status view between loading, content and empty.
 * loadMoreBills is triggered by the refresh layout's auto load-more; it passes the id of the last
 * bill the adapter holds as the cursor and appends the results. Pull-to-refresh is off, so the
 * first page loads once per activity. Every request's subscription goes into one
 * CompositeDisposable that onDestroy disposes.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.karaoke.boomsing.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.BillList;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.user.adapter.BillAdapter;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.TopBar;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.List;

public class BillsActivity extends BaseActivity implements View.OnClickListener {
    private EasyStatusView statusView;
    private RecyclerView billRecycler;
    private TwinklingRefreshLayout refreshLayout;
    private BillAdapter billAdapter;
    /**
     * Page size sent with each request; half of it is also the threshold below which paging stops.
     */
    private int pageSize = 20;
    /**
     * Collects every request subscription so onDestroy can cancel pending ones before the adapter
     * releases its context.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setLeftBtnImageRes(R.drawable.back);
        topBar.setLeftBtnClickListener(this);
        topBar.setTitleText(getString(R.string.transactions));
        statusView = (EasyStatusView) findViewById(R.id.easy_status_view);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        // Only the footer load-more path is used; pull-down refresh is disabled.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setAutoLoadMore(true);
        refreshLayout.setBottomView(new com.lcodecore.tkrefreshlayout.footer.LoadingView(this));
        refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadMoreBills();
            }
        });
        billRecycler = (RecyclerView) findViewById(R.id.bill_list);
        billRecycler.setLayoutManager(new LinearLayoutManager(this));
        billAdapter = new BillAdapter(this);
        billRecycler.setAdapter(billAdapter);
        loadBills();
    }

    private void loadBills() {
        statusView.showLoading();
        // The null cursor requests the first page.
        disposables.add(ServiceManager.INS.getMideNixService().getBillList(pageSize, null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<BillList>() {
                    @Override
                    protected void onResponse(ServerResponse<BillList> clientResponse) throws Exception {
                        // A non-zero code, an empty list and a network error all end in the same
                        // empty state.
                        if (clientResponse.getCode() == 0) {
                            List<BillList.Bill> bills = clientResponse.getData().getBills();
                            if (ValidationUtils.isNonEmptyCollection(bills)) {
                                statusView.showContent();
                                billAdapter.setBills(bills);
                                billAdapter.notifyDataSetChanged();
                            } else {
                                statusView.showEmpty();
                            }
                        } else {
                            statusView.showEmpty();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        statusView.showEmpty();
                    }
                }));
    }

    private void loadMoreBills() {
        // The cursor is the billId of the last bill in the adapter, so each request continues
        // after what is already shown.
        disposables.add(ServiceManager.INS.getMideNixService()
                .getBillList(pageSize, billAdapter.getBills().get(billAdapter.getBills().size() - 1).getBillId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<BillList>() {
                    @Override
                    protected void onResponse(ServerResponse<BillList> response) throws Exception {
                        // The footer is finished first so it stops spinning whatever the response
                        // holds.
                        refreshLayout.finishLoadmore();
                        if (response.getCode() == 0) {
                            List<BillList.Bill> bills = response.getData().getBills();
                            if (ValidationUtils.isNonEmptyCollection(bills)) {
                                billAdapter.addBills(bills);
                                billAdapter.notifyDataSetChanged();
                                // Paging stops when a page returns fewer than half of pageSize.
                                // For example, with pageSize 20, a page of 9 bills disables
                                // load-more, while a page of 10 keeps it on, since 20 / 2 is 10.
                                if (bills.size() < pageSize / 2) {
                                    refreshLayout.setEnableLoadmore(false);
                                }
                            } else {
                                // An empty page also ends paging, while a non-zero code leaves
                                // load-more enabled for another try.
                                refreshLayout.setEnableLoadmore(false);
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    // Errors only finish the footer, and load-more stays enabled.
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        refreshLayout.finishLoadmore();
                    }
                }));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_btn) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels in-flight requests so their callbacks no longer reach views after
        // destruction.
        disposables.dispose();
        billAdapter.releaseContext();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bill;
    }
}
