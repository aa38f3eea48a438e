package com.qihoo.videocloud.model;

/**
 * Stand-in for the video-cloud SDK's layout parameter of a remux (the SDK and its native
 * transcoder are not served by any registry). The project's code only hands lists of it to the
 * native transcoder, so it carries no fields of its own.
 */
public class RemuxLayoutParam {
}
