/*
 * Options type passed to configure; it declares no properties.
 */
package com.bralefen.game.billiards

class BilliardsSessionOptions
