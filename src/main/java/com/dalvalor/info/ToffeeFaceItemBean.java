package com.dalvalor.info;

import android.text.TextUtils;

import java.util.List;

/**
 * One faceu or gift material of the editor's list. Two items are the same material when their
 * id_ct (the id its resource is cached under) is the same.
 */
public class ToffeeFaceItemBean {
    private String id_ct;
    private List<String> category;

    public String getId_ct() {
        return id_ct;
    }

    public List<String> getCategory() {
        return category;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ToffeeFaceItemBean)) return false;
        return TextUtils.equals(id_ct, ((ToffeeFaceItemBean) o).id_ct);
    }

    @Override
    public int hashCode() {
        return id_ct == null ? 0 : id_ct.hashCode();
    }
}
