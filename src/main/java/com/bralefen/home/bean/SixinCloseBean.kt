package com.bralefen.home.bean

/**
 * Marks that the user closed the private-message floating entry; FloatingDataManager keeps it
 * until its next reset.
 */
class SixinCloseBean
