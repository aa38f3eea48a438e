package com.bralefen.detail.refactor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class BaseStateBeanTest {

    @Test
    public void incomeOfAnOlderDayDoesNotReplaceTheNewerOne() {
        final List<Long> told = new ArrayList<>();
        BaseStateBean bean = new BaseStateBean();
        bean.setOnDataChangeListener(new BaseStateBean.OnDataChangeListener() {
            @Override
            public void onWatchesChange(int count) {
            }

            @Override
            public void onIncomeChange(long income) {
                told.add(income);
            }

            @Override
            public void onRefreshNeed() {
            }
        });

        bean.updateIncome(20261215L, 500L);
        bean.updateIncome(20261214L, 900L);

        assertEquals(500L, bean.mIncome);
        assertEquals(1, told.size());
    }
}
