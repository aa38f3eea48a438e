/*
 * A bottom dialog that lists a district's rank entries and pins the current user's own entry in a
 * separate container. reload stores the district and rank key and resets the title, list, footer
 * and pull-to-refresh state. It then calls requestRankList, which hides the pinned entry, shows
 * LoadingManager's loading view and fetches the list. A successful reply fills the adapter, adds a
 * footer for an empty list or for remaining places, and binds the user's entry. Failures and null
 * lists go to LoadingManager's error view, whose retry calls onRetry with the ids stored by the
 * last reload.
 */
package com.bralefen.districtrank.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.base.LoadingManager;
import com.bralefen.districtrank.adapter.DistrictRankListAdapter;
import com.bralefen.districtrank.bean.DistrictRankListBean;
import com.bralefen.districtrank.util.DistrictRankUtil;
import com.bralefen.districtrank.viewholder.MyRankItemHolder;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.listview.RefreshListView;
import com.qihoo.utils.NetworkUtils;

public class DistrictRankListDialog extends CustomBaseDialog implements LoadingManager.LoadingRetryCallback {

    private TextView titleText;
    private RefreshListView listView;
    private DistrictRankListAdapter adapter;
    private View footerView;
    private TextView footerText;
    private MyRankItemHolder myRankHolder;
    private ViewGroup myRankContainer;
    private LoadingManager loadingManager;
    private String districtId;
    private String rankKey;

    /**
     * The item callback goes to the adapter, which gives it to each row holder it creates. Loading
     * more stays disabled, and the footer and the pinned holder are inflated once here and reused
     * across reloads.
     */
    public DistrictRankListDialog(Context context, DistrictRankListAdapter.DistrictRankItemCallback callback) {
        super(context, R.style.s_);
        View rootView = LayoutInflater.from(context).inflate(R.layout.kl, null, false);
        setContentView(rootView);
        rootView.findViewById(R.id.cjt).setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.dkv);
        listView = (RefreshListView) rootView.findViewById(R.id.cbb);
        adapter = new DistrictRankListAdapter();
        adapter.setCallback(callback);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        footerView = LayoutInflater.from(context).inflate(R.layout.abc, null);
        footerText = (TextView) footerView.findViewById(R.id.d9p);
        myRankHolder = new MyRankItemHolder(LayoutInflater.from(context));
        // Found through the dialog instead of rootView, which works because setContentView ran
        // above. The holder's view is added to fill the container.
        myRankContainer = (ViewGroup) findViewById(R.id.a7_);
        myRankContainer.addView(myRankHolder.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingManager = new LoadingManager((ViewGroup) rootView.findViewById(R.id.bfg), this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cjt) {
            dismiss();
        }
    }

    @Override
    protected int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onRetry() {
        requestRankList(districtId, rankKey);
    }

    public void reload(String districtId, String rankKey, String districtName) {
        this.districtId = districtId;
        this.rankKey = rankKey;
        // A null or empty name falls back to string ca_ before it is put into the dc title.
        if (TextUtils.isEmpty(districtName)) {
            districtName = StringUtils.getString(R.string.ca_);
        }
        titleText.setText(StringUtils.getString(R.string.dc, districtName));
        // The old rows and footer are removed before the request, so a previous district's entries
        // are not shown while the new ones load.
        myRankContainer.setVisibility(View.GONE);
        adapter.clear();
        listView.removeFooterView(footerView);
        listView.stopRefresh();
        // The list shows its refreshing state, but pull-to-refresh stays off until a reply with a
        // list turns it back on.
        listView.setRefreshing(true);
        listView.setPullRefreshEnable(false);
        requestRankList(districtId, rankKey);
    }

    private void requestRankList(String districtId, String rankKey) {
        ModelRequestListener l = new ModelRequestListener<DistrictRankListBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, DistrictRankListBean bean) {
                LivingLog.d("DistrictRankListDialog", "setData:onFailure:errno:", errno, "msg:", msg);
                // An empty message becomes c7n, but when the network is not connected, clq
                // replaces any message.
                if (TextUtils.isEmpty(msg)) {
                    msg = StringUtils.getString(R.string.c7n);
                }
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                    msg = StringUtils.getString(R.string.clq);
                }
                loadingManager.hideLoading();
                loadingManager.showError(R.drawable.c07, msg);
            }

            @Override
            public void onResponse(DistrictRankListBean bean) {
                if (bean == null) {
                    // A null body goes through onFailure with errno -1 and message c8r, so it ends
                    // in the same error view.
                    onFailure(null, -1, StringUtils.getString(R.string.c8r), bean);
                    return;
                }
                LivingLog.d("DistrictRankListDialog", "setData:onResponse:data:", bean.data);
                // A location text from the server replaces the title set in reload.
                if (!TextUtils.isEmpty(bean.locationtext)) {
                    titleText.setText(bean.locationtext);
                }

                // A null list is treated as an error with text aup. In that case pull-to-refresh
                // stays disabled and the list keeps its refreshing state. An empty list instead
                // takes the normal path below with a footer.
                if (bean.list == null) {
                    loadingManager.hideLoading();
                    loadingManager.showError(R.drawable.c07, StringUtils.getString(R.string.aup));
                    return;
                } else {
                    loadingManager.hideLoading();
                }
                listView.stopRefresh();
                listView.setPullRefreshEnable(true);
                listView.setRefreshing(false);
                int size = Utils.getSize(bean.list);
                if (size == 0) {
                    footerText.setText(StringUtils.getString(R.string.aup));
                    listView.addFooterView(footerView);
                } else {
                    // the list shows up to 20 entries; the footer tells how many places are still open
                    int need = 20 - size;
                    footerText.setText(StringUtils.getString(R.string.so, need));
                    // For example, 15 entries give need 5 and the footer is added. With 20 or more
                    // entries need is zero or less, so no footer is added, although its text is
                    // still set.
                    if (need > 0) {
                        listView.addFooterView(footerView);
                    }
                }
                footerView.setVisibility(View.VISIBLE);
                // The user's entry is drawn with living set to false. The holder is told the list
                // size before it is bound at the user's own rank, myRank.
                if (bean.my != null) {
                    bean.my.living = false;
                    myRankHolder.setRankCount(size);
                    myRankHolder.setModel(bean.my, bean.my.myRank);
                }
                // The container is shown whether or not bean.my was present. Without it, the
                // holder keeps what it showed last.
                myRankContainer.setVisibility(View.VISIBLE);
                adapter.setItems(bean.list);
            }

            @Override
            public void onAsyncResponse(DistrictRankListBean response) {

            }
        };
        // Hidden again on every request, retries included, so it becomes visible again only after
        // a reply with a list.
        myRankContainer.setVisibility(View.GONE);
        loadingManager.showLoading();
        DistrictRankUtil.getRankList(districtId, rankKey, l);
    }
}
