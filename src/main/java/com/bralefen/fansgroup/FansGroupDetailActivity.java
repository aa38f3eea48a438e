/*
 * Shows a fans-group page as a full activity. It reads the group uid, name, owner name and source
 * from the launching intent, builds the shared fans_group_dialog layout inside its root, then
 * requests group info and switches between loading, error and content views. The order in onCreate
 * matters: readIntent fills groupName before initViews sets the title, and initViews must find the
 * three state views before showLoading touches them. Responses are parsed into ClubCardData and
 * handed to FansGroupDetailView, which calls back through onChanged to trigger a reload. After the
 * activity has been stopped, the next resume asks the detail view to refresh its content.
 */
package com.bralefen.fansgroup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.fansgroup.bean.ClubCardData;
import com.bralefen.fansgroup.view.FansGroupDetailView;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;

import org.json.JSONObject;

/**
 * 粉丝团主页
 */
public class FansGroupDetailActivity extends BaseActivity implements View.OnClickListener, FansGroupDetailView.FansGroupListener {
    /**
     * Intent extra keys read in readIntent; EXTRA_UID selects the group to request, and the others
     * shape the title, the title rule and the fallback owner name.
     */
    public static final String EXTRA_UID = "FansGroupUID";
    public static final String EXTRA_GROUP_SOURCE = "group_source";
    public static final String EXTRA_GROUP_NAME = "group_name";
    public static final String EXTRA_OWNER_NAME = "group_owner_name";


    TopBarView topBar;
    FansGroupDetailView detailView;

    private ViewError errorView;
    private ViewLoading loadingView;

    private String uid;
    private String groupName;
    String ownerName;
    int groupSource;

    /**
     * groupSource falls back to DEFAULT_GROUP_SOURCE when the extra is absent; only a value equal
     * to CLUB_GROUP_SOURCE lets the server's club name replace the title.
     */
    public static final int DEFAULT_GROUP_SOURCE = 591;
    public static final int CLUB_GROUP_SOURCE = 216;

    /**
     * Set in onStop and consumed in onResume, so the detail view refreshes only when returning
     * after the activity was hidden, not on the first resume after onCreate.
     */
    private boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        initViews();
        showLoading();
        loadData();
    }

    private void initViews() {
        setContentView(R.layout.fans_group_activity);
        ViewGroup root = (ViewGroup) findViewById(R.id.group_root);
        // Inflating the dialog layout into the root lets this page and FansGroupDialog use the
        // same detail, error, loading and reload views.
        LayoutInflater.from(this).inflate(R.layout.fans_group_dialog, root);

        detailView = (FansGroupDetailView) root.findViewById(R.id.fans_group_detail);
        detailView.setFansGroupListener(this);
        detailView.setFrom("personal");

        errorView = (ViewError) root.findViewById(R.id.fans_group_error);
        loadingView = (ViewLoading) root.findViewById(R.id.fans_group_loading);


        topBar = (TopBarView) root.findViewById(R.id.top_bar);
        topBar.setBackVisible(true);
        // An empty or missing group name falls back to the generic fans-group title string;
        // loadData may later overwrite it with the club name.
        topBar.titleView.setText(TextUtils.isEmpty(groupName) ? StringUtils.getString(R.string.fans_group_title) : groupName);
        topBar.rightImageView.setImageResource(R.drawable.fans_group_mission);
        topBar.rightImageView.setVisibility(View.VISIBLE);

        topBar.rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansGroupManager.getInstance().openMission("", "");
            }
        });
        // The reload button goes back to the loading state and requests again through onClick.
        root.findViewById(R.id.detail_reload).setOnClickListener(this);

    }

    private void readIntent() {
        // Any exception while reading extras is swallowed. Missing extras leave uid and ownerName
        // null, while groupName becomes an empty string when its extra is absent.
        try {
            Intent intent = getIntent();
            uid = intent.getStringExtra(EXTRA_UID);
            groupSource = intent.getIntExtra(EXTRA_GROUP_SOURCE, DEFAULT_GROUP_SOURCE);
            groupName = intent.hasExtra(EXTRA_GROUP_NAME) ? intent.getStringExtra(EXTRA_GROUP_NAME) : "";
            ownerName =intent.getStringExtra(EXTRA_OWNER_NAME);            
        } catch (Exception e) {
            //ignore
        }
    }

    private void loadData() {
        FansGroupManager.getInstance().requestFansGroupInfo(uid,new JsonRequestListener(){
            @Override
            public void onResponse(JSONObject response) {
                // Callbacks are dropped when Utils.isActivityInvalid reports this activity
                // unusable, so no views are touched after it goes away.
                if (Utils.isActivityInvalid(FansGroupDetailActivity.this)) return;
                // A null response or a null parse result leaves the current view state unchanged.
                if (response != null) {
                    try {
                        // If the response has no "data" object, optJSONObject returns null and
                        // toString throws, which the catch below turns into the error view.
                        ClubCardData data = JSONUtils.fromJson(ClubCardData.class, response.optJSONObject("data").toString());
                        if (data != null) {
                            showContent();
                            // When the club has no anchor info, an empty AuchorBean is inserted so
                            // the detail view gets an anchor object; its nickname comes from the
                            // owner-name extra if one was passed.
                            if(data.club != null && data.club.anchor_info == null) {
                                data.club.anchor_info = new AuchorBean();
                                if(!TextUtils.isEmpty(ownerName)) {
                                    data.club.anchor_info.nickname = ownerName;
                                }
                            }
                            detailView.bindData(data);
                            // Example: with groupSource 216 and a non-empty club_name, the title
                            // shows the club name; with the default 591 the intent name or the
                            // generic title stays.
                            if(data.club != null && !TextUtils.isEmpty(data.club.club_name) && groupSource == CLUB_GROUP_SOURCE) {
                                topBar.titleView.setText(data.club.club_name);
                            }
                        }
                    } catch (Exception e) {
                        showError();
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                if (Utils.isActivityInvalid(FansGroupDetailActivity.this)) return;
                showError();
            }
        });
    }

    /**
     * Each of these three helpers shows exactly one of the loading, error and detail views and
     * hides the other two.
     */
    final void showError() {
        loadingView.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }



    final void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        detailView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        detailView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.detail_reload) {
            showLoading();
            loadData();
        }
    }

    /**
     * Called by the detail view through FansGroupListener; it reloads without switching to the
     * loading view, so the current content stays visible until the new response arrives.
     */
    @Override
    public void onChanged() {
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (detailView != null && needRefresh) {
            detailView.refreshContent();
        }
        needRefresh = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        needRefresh = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
