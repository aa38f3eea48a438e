package com.bralefen.bean;

/** Posted when an item of a feed list is deleted; the lists that show it take it out. */
public class DeleteBaseInfo {
}
