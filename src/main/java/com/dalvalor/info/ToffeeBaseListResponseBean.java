package com.dalvalor.info;

import java.util.List;

/** A list answer of the editor's material server: {"errno", "errmsg", "data": [...]}. */
public class ToffeeBaseListResponseBean<T> {
    public int errno;
    public String errmsg;
    public List<T> data;
}
