package com.bralefen.faceu;

import com.bralefen.live.bean.ItemData;

/** What puts a face effect on the link's own camera picture, and takes it off again. */
public interface ILiveFaceu {
    void setFaceu(ItemData data);

    void removeFaceu();
}
