package com.qihoo.videocloud.model;

/** The player SDK's play status of one player, as the native core reports it (empty here). */
public class PlayerStatus {
}
