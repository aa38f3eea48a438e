package com.bralefen.wallet.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The anchor's pocket in a room's wallet answer ("account" of the data): the income that the room
 * shows.
 */
@Keep
public class PocketBean {

	@SerializedName(value = "display_income", alternate = {"displayIncome"})
	public long displayIncome;
}
