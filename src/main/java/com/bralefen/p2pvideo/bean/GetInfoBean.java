package com.bralefen.p2pvideo.bean;

import java.io.Serializable;

/**
 * The answer of p2p/AUTHOR_DETAIL: an anchor's 1v1 detail. No caller reads a field of it yet, so
 * it holds none.
 */
public class GetInfoBean implements Serializable {
}
