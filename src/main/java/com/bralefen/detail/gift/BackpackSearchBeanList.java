package com.bralefen.detail.gift;

import java.util.List;

/**
 * One page of the proxy-sent list: its rows, the offset of the next page and whether more follow.
 * A missing offset or more flag stays null; the callers choose the fallback.
 */
public class BackpackSearchBeanList {
    private List<BackpackSearchBean> list;
    private Integer offset;
    private Boolean more;

    public List<BackpackSearchBean> getList() {
        return list;
    }

    public Integer getOffset() {
        return offset;
    }

    public Boolean getMore() {
        return more;
    }
}
