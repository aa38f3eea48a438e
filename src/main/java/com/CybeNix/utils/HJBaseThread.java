package com.CybeNix.utils;

import com.utils.thread.BaseThreadEx;

/** The worker thread with a message queue of the inference and drawing code: BaseThreadEx under this module's name. */
public class HJBaseThread extends BaseThreadEx {
}
