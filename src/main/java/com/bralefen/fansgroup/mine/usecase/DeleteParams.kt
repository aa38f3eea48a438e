/*
 * Argument type for DeleteAllExpireGroupsUseCase; it holds no data.
 */
package com.bralefen.fansgroup.mine.usecase

class DeleteParams
