/*
 * A parcelable holder for a list of live-item beans and a url, which can split the full list into
 * consecutive pages of a fixed size for multi-page display. Callers fill webAppEntireList, call
 * processForMultiPage, then read wanMultiPageList.
 */
package com.bralefen.h5plugin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WebAppData implements Parcelable {

    public List<WebAppWatchLiveItemBean> webAppEntireList;

    public String url;

    /**
     * Splits webAppEntireList into pages in order; a null list or a page size of zero or less
     * leaves wanMultiPageList as it was.
     */
    public void processForMultiPage(int pageSize) {
        if (null != webAppEntireList && pageSize > 0) {
            // Ceiling division: 7 items with pageSize 3 gives 7/3 = 2 plus 1 for the remainder, so
            // 3 pages. Items 0–2 go to page 0, items 3–5 to page 1 and item 6 to page 2.
            int pageCount = webAppEntireList.size() / pageSize + (webAppEntireList.size() % pageSize == 0 ? 0 : 1);
            List<List<WebAppWatchLiveItemBean>> tempPageList = new ArrayList<>(pageCount);
            for (int i = 0; i < pageCount; i++) {
                tempPageList.add(new ArrayList<WebAppWatchLiveItemBean>());
            }
            for (int j = 0; j < webAppEntireList.size(); j++) {
                int pageIndex = j / pageSize;
                if (pageIndex >= 0 && pageIndex < tempPageList.size()) {
                    if (null == tempPageList.get(pageIndex)) {
                        tempPageList.add(new ArrayList<WebAppWatchLiveItemBean>());
                    }
                    tempPageList.get(pageIndex).add(webAppEntireList.get(j));
                } else {
                    return;
                }
            }
            // The field is replaced only after every item has been placed, so readers never see a
            // partly built result.
            wanMultiPageList = tempPageList;
        }
    }

    public List<List<WebAppWatchLiveItemBean>> wanMultiPageList = new ArrayList<>();//守望天前推荐多页数据，

    public static final Creator<WebAppData> CREATOR = new Creator<WebAppData>() {
        @Override
        public WebAppData createFromParcel(Parcel in) {
            return new WebAppData(in);
        }

        @Override
        public WebAppData[] newArray(int size) {
            return new WebAppData[size];
        }
    };

    public WebAppData() {
    }

    protected WebAppData(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
