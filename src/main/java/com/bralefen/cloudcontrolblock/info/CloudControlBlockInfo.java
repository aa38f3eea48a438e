package com.bralefen.cloudcontrolblock.info;

/**
 * The room's cloud-control block notice, handed from the plugin page to the room as it came.
 */
public class CloudControlBlockInfo {
}
