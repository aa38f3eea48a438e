package com.bralefen.me.nobilitysetting;

import android.os.Bundle;
import android.widget.ListView;

import com.bralefen.base.BaseActivity;

/**
 * The gift rank's hide list: one row a rank entry (NobilityGiftRankHiddenListAdapter), whose icon
 * hides or shows that user on the rank.
 */
public class NobilityGiftRankHiddenListActivity extends BaseActivity {

    private NobilityGiftRankHiddenListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new NobilityGiftRankHiddenListAdapter(this);
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    public NobilityGiftRankHiddenListAdapter getAdapter() {
        return adapter;
    }

    /** The server took a row's new hidden state: the page that opened this list hears of a change. */
    public void onHideStateChanged(RankInfoBean bean) {
        setResult(RESULT_OK);
    }
}
