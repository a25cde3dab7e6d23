/*
 * Paged list of the user's meal packages with pull-to-refresh and load-more. initEvent fetches
 * page 1 at once, refresh fetches page 1 again, and load-more asks for the page after pageNo.
 * MainActivity can also trigger a refresh through its RefreshListener. The first successful reply
 * creates the MealAdapter with the parsed list and reads totalPage and packageListSize from it.
 * Later replies clear the list if pageNo is 1 and append otherwise. On failure the fragment shows
 * a toast, probes RESET_IP_ONE through parseIP and, for a failed later page, steps pageNo back.
 */
package com.evnoto.broadband.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evnoto.broadband.MainActivity;
import com.evnoto.broadband.R;
import com.evnoto.broadband.adapter.MealAdapter;
import com.evnoto.broadband.api.UrlAPI;
import com.evnoto.broadband.base.BaseFragment;
import com.evnoto.broadband.utils.LogUtil;
import com.evnoto.broadband.utils.ParseJsonUtil;
import com.evnoto.broadband.utils.SpUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyMealFragment extends BaseFragment {


    /**
     * Created empty in initData and replaced by the first parsed page. After that it is the
     * adapter's list, grown in place.
     */
    private List<Map<String, String>> mData;
    private ListView mListView;
    private MealAdapter mMealAdapter;
    private RefreshLayout refreshLayout;
    /**
     * The last page asked for. Refresh resets it to 1, load-more raises it before the request, and
     * a failed later page lowers it again.
     */
    private int pageNo = 1;
    /**
     * Set only from the first successful reply and added to the row count in the load-more check.
     */
    private int packageListSize;
    /**
     * Set only from the first successful reply and used as the bound in the load-more check.
     */
    private int totalPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_meal,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        mListView = view.findViewById(R.id.meal_listview_lv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
    }

    @Override
    protected void initData() {
        // Gives load-more a list to measure before any reply has arrived.
        mData = new ArrayList<>();
    }

    @Override
    protected void initEvent(View view) {
        //获取套餐信息
        getMyMealFromServer(1);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Page 1 is requested again. Once the adapter exists, its answer replaces the old
                // rows (see onSuccess), so a failed refresh keeps them.
                pageNo = 1;
                getMyMealFromServer(1);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Example: with 10 rows, packageListSize 0 and totalPage 25, 10 < 25 holds and
                // page 2 is fetched. Once the sum reaches totalPage, the gesture just ends without
                // a request.
                if (mData.size() + packageListSize < totalPage){
                    // Post-increment: with pageNo 1 the argument is 1 + 1 = 2, and pageNo becomes
                    // 2 before the reply, so onSuccess sees 2 and appends.
                    getMyMealFromServer(pageNo++ + 1);
                }else {
                    refreshlayout.finishLoadmore();
                }
            }
        });
        ((MainActivity) getActivity()).setRefreshListener(new MainActivity.RefreshListener() {
            @Override
            public void setRefreshListener() {
                // Starts the layout's own refresh, which ends up in the onRefresh listener above.
                refreshLayout.autoRefresh();
            }
        });

    }

    @Override
    protected void viewClick(View view) {

    }

    private void getMyMealFromServer(int pageNumber) {
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().GET_MEAL);
        params.addBodyParameter("userId", SpUtils.getInstance().getStringValue("userId"));
        params.addBodyParameter("usernm", SpUtils.getInstance().getStringValue("usernm"));
        // startPage is the 1-based page number. length asks for 10 rows per page.
        params.addBodyParameter("startPage",String.valueOf(pageNumber));
        params.addBodyParameter("length","10");
        // A cache age of 0 keeps a cached reply from answering for a page.
        params.setCacheMaxAge(0);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.printLOG(result);
                if (ParseJsonUtil.getReturnCodeForZero(result)){
                    // First success: the list, totalPage and packageListSize all come from this
                    // reply. A first reply that fails leaves the adapter null, so the next success
                    // takes this branch again.
                    if (mMealAdapter == null){
                        mData = ParseJsonUtil.parseJsonGetUserMeals(result);
                        totalPage = ParseJsonUtil.parseJsonTotalPage(result);
                        packageListSize = ParseJsonUtil.parseJsonGetUserPackageList(result);
                        mMealAdapter = new MealAdapter(mData, mContext);
                        mListView.setAdapter(mMealAdapter);
                    }else {
                        List<Map<String, String>> meals = ParseJsonUtil.parseJsonGetUserMeals(result);
                        // Later pages are appended to the list the adapter already holds; page 1
                        // (a refresh) replaces it.
                        if (pageNo == 1){
                            mData.clear();
                        }
                        mData.addAll(meals);
                        mMealAdapter.setList(mData);
                        mMealAdapter.notifyDataSetChanged();
                    }
                }else {
                    showToast(ParseJsonUtil.getErrorMsg(result));
                }
                // pageNo tells which gesture is pending, and that gesture is ended even when the
                // return code was an error.
                if (pageNo == 1){
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("获取套餐失败！");
                // Each failed meal request also probes RESET_IP_ONE, which stores the result under
                // whichHost.
                parseIP(UrlAPI.getInstance().RESET_IP_ONE);
                if (pageNo == 1){
                    // Passing false ends the refresh as a failed one. The rows already shown stay.
                    refreshLayout.finishRefresh(false);
                }else {
                    // The failed page is asked for again on the next load-more.
                    pageNo--;
                    refreshLayout.finishLoadmore();
                }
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
