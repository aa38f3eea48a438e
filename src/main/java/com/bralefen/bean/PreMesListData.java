package com.bralefen.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * Answer of the preset-greeting requests (list, add, replace): the envelope plus the presets
 * under "preMes" of its data.
 */
public class PreMesListData extends BaseBean {
    public List<PreMesData> preMes;
}
