package com.bralefen.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The answer of the preset-message requests (list, add, replace): the user's preset messages.
 */
public class PreMesListData extends BaseBean {
    public List<PreMesData> preMes;
}
