package com.bralefen.monitor.watch

/**
 * Milestones of an H5 load; Play reports the collected round when load_url_start is recorded.
 */
internal enum class LoadH5Event {
   get_fed_info_start,
   get_fed_info_end,
   sync_start_request_time,
   sync_receive_url_time,
   webview_init_start,
   webview_init_end,
   load_url_start;
}
