package com.bralefen.districtrank.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.districtrank.bean.DistrictRankBean;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;

public class MyRankItemHolder extends RankItemHolder {

    private TextView scoreText;
    private int rankCount = 0;

    public MyRankItemHolder(LayoutInflater inflater) {
        super(inflater);
        scoreText = (TextView) findView(R.id.djp);
        scoreText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void setModel(DistrictRankBean bean, int position) {
        super.setModel(bean, position);
        boolean isRank20 = false;
        rankBadge.setVisibility(View.GONE);
        rankText.setVisibility(View.VISIBLE);
        if (bean.myRank <= 20 && bean.myRank > 0) {
            isRank20 = true;
        }
        rankText.setText(isRank20 ? String.valueOf(bean.myRank) : StringUtils.getString(R.string.ss));
        if (rankCount < 20) {
            bean.lessScore = 1;
        }
        if (!isRank20 && bean.lessScore <= 0) {
            bean.lessScore = 1;
        }
        String scoreString = isRank20 ? StringUtils.getString(R.string.sq, NumberUtils.format(bean.lessScore))
                : StringUtils.getString(R.string.sr, NumberUtils.format(bean.lessScore));
        if (bean.myRank == 1) {
            scoreString = StringUtils.getString(R.string.sn);
        }
        scoreText.setVisibility(View.VISIBLE);
        scoreText.setText(scoreString);
    }

    public void setRankCount(int rankCount) {
        this.rankCount = rankCount;
    }

    @Override
    public int getLayoutId() {
        return R.layout.nr;
    }
}
