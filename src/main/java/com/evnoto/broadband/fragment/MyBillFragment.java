/*
 * Shows the signed-in user's bills in a pull-to-refresh list. initEvent starts the first POST at
 * once and wires each swipe to the same request. getBillFromServer sends the usernm and userId
 * stored in SpUtils. The first successful reply creates the BillAdapter, and later replies hand
 * the adapter a newly parsed list. Every outcome except cancellation stops the refresh spinner.
 */
package com.evnoto.broadband.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evnoto.broadband.R;
import com.evnoto.broadband.adapter.BillAdapter;
import com.evnoto.broadband.api.UrlAPI;
import com.evnoto.broadband.base.BaseFragment;
import com.evnoto.broadband.utils.LogUtil;
import com.evnoto.broadband.utils.ParseJsonUtil;
import com.evnoto.broadband.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyBillFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefresh;
    private ListView mListView;
    /**
     * Holds the rows of the latest parsed reply. Each success replaces it, so it is not
     * accumulated across refreshes.
     */
    private List<Map<String, String>> mBillData;
    /**
     * Stays null until the first successful reply. Its null state is what tells onSuccess whether
     * to build the list or to update it.
     */
    private BillAdapter mBillAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_bill,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        mSwipeRefresh = view.findViewById(R.id.swiperefreshlayout);
        mListView = view.findViewById(R.id.listview_lv);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent(View view) {
        // A non-null list exists before the first reply arrives. The first success then replaces
        // it with the parsed data.
        mBillData = new ArrayList<>();
        getBillFromServer();
        mSwipeRefresh.setColorSchemeResources(R.color.mainColor);
        // The spinner is turned on by hand for the first load, because that request starts before
        // any swipe. Every response, and onError, turns it off.
        mSwipeRefresh.setRefreshing(true);
        // Each pull repeats the full request, because the bill list has no paging.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBillFromServer();
            }
        });
    }

    @Override
    protected void viewClick(View view) {

    }

    private void getBillFromServer() {
        // The endpoint is the current host from UrlAPI joined to the GET_BILL path.
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().GET_BILL);
        params.addBodyParameter("usernm", SpUtils.getInstance().getStringValue("usernm"));
        params.addBodyParameter("userId", SpUtils.getInstance().getStringValue("userId"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.printLOG(result);
                // Only a return code of zero counts as success. Any other code is shown to the
                // user as the server's error message.
                if (ParseJsonUtil.getReturnCodeForZero(result)){
                    // First reply: the parsed list becomes the adapter's backing list and is
                    // attached to the ListView.
                    if (mBillAdapter == null){
                        mBillData = ParseJsonUtil.parseJsonGetUserBills(result);
                        mBillAdapter = new BillAdapter(mBillData, mContext);
                        mListView.setAdapter(mBillAdapter);
                        mSwipeRefresh.setRefreshing(false);
                    }else {
                        mBillData.clear();
                        // Later replies: a freshly parsed list is handed to the adapter through
                        // setList, and notifyDataSetChanged redraws the rows.
                        mBillData = ParseJsonUtil.parseJsonGetUserBills(result);
                        mBillAdapter.setList(mBillData);
                        mBillAdapter.notifyDataSetChanged();
                        mSwipeRefresh.setRefreshing(false);
                    }
                }else {
                    showToast(ParseJsonUtil.getErrorMsg(result));
                    mSwipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or parse failure: the old rows stay on screen and only the spinner
                // stops.
                showToast("获取账单失败!");
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
