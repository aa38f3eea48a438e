/*
 * Reuses FansScoreDataLoader's paging and callbacks, but sends the same arguments to the jinzhu
 * ranking request.
 */
package com.bralefen.fansgroup.fanslistnew.dataloader;

import com.bralefen.fansgroup.FansGroupManagerV2;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;

public class FansJinzhuDataLoader extends FansScoreDataLoader {

    @Override
    protected void requestData(ModelRequestListener listener) {
        FansGroupManagerV2.getJinzhuRank(UserUtilsLite.getUserId(), anchorId, groupId, rankType, offset, listener);
    }

}
