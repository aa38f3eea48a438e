package com.bralefen.districtrank.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.adpter.ArrayListAdapter;
import com.bralefen.districtrank.adapter.DistrictRankListAdapter;
import com.bralefen.districtrank.bean.DistrictRankBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.HostLevelView;
import com.bralefen.views.TextViewWithFont;

public class RankItemHolder extends ArrayListAdapter.BaseViewHolder<DistrictRankBean> implements View.OnClickListener {
    protected ImageView rankBadge;
    protected TextViewWithFont rankText;
    private SimpleDraweeView avatarView;
    private TextViewWithFont liveText;
    private HostLevelView levelView;
    private TextView nicknameView;
    private TextView followersText;
    private TextView expText;

    private DistrictRankBean rankBean;

    public RankItemHolder(LayoutInflater inflater) {
        super(inflater);
        getView().setOnClickListener(this);
        rankBadge = (ImageView) findView(R.id.b1_);
        rankBadge.setVisibility(View.GONE);
        rankText = (TextViewWithFont) findView(R.id.dkb);
        avatarView = (SimpleDraweeView) findView(R.id.b26);
        avatarView.setBackgroundDrawable(null);
        liveText = (TextViewWithFont) findView(R.id.dk2);
        liveText.setVisibility(View.GONE);
        nicknameView = (TextView) findView(R.id.dkx);
        levelView = (HostLevelView) findView(R.id.bcn);
        followersText = (TextView) findView(R.id.dju);
        expText = (TextView) findView(R.id.djt);
    }

    @Override
    public void onClick(View view) {
        if (rankBean == null) {
            return;
        }
        startProfile(view.getContext(), rankBean.uid);
    }


    private void startProfile(Context context, String uid) {
        PersonalActivity.start(context, uid, "", 0);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void setModel(DistrictRankBean bean, int position) {
        rankBean = bean;
        if (position < 3) {
            rankBadge.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            if (position == 0) {
                rankBadge.setImageResource(R.drawable.bva);
            } else if (position == 1) {
                rankBadge.setImageResource(R.drawable.bvb);
            } else if (position == 2) {
                rankBadge.setImageResource(R.drawable.bvc);
            }
        } else {
            rankBadge.setVisibility(View.GONE);
            rankText.setVisibility(View.VISIBLE);
            rankText.setText(String.valueOf(position + 1));
        }
        avatarView.setBackgroundResource(bean.living ? R.drawable.d4 : 0);
        liveText.setVisibility(bean.living ? View.VISIBLE : View.GONE);
        FrescoImageLoader.getInstance().loadImage(this.avatarView, bean.avatar, "user_avatar");
        nicknameView.setText(bean.nickname);
        followersText.setText(StringUtils.getString(R.string.su, bean.followers));
        levelView.setLevel(bean.authorlevel);
        expText.setText(StringUtils.getString(R.string.st, NumberUtils.format(bean.authorexp)));
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq;
    }

    public void setCallback(DistrictRankListAdapter.DistrictRankItemCallback callback) {
    }
}
