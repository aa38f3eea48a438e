/*
 * Pages through a rank list like its parent loader, but sends each request through
 * FansGroupManagerV2.requestJinkuRank with the user, type and offset.
 */
package com.bralefen.fansgroup.grouplist.dataloader;

import com.bralefen.fansgroup.FansGroupManagerV2;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;

public class FansGroupJinkuDataLoader extends FansGroupScoreDataLoader {
	@Override
	protected void fetchRanks(ModelRequestListener request) {
		FansGroupManagerV2.requestJinkuRank(UserUtilsLite.getUserId(), this.type, this.offset, request);
	}
}
