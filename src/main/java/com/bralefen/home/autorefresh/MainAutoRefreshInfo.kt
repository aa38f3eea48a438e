// Written for the build: the first commit lacks it. The event that asks the main screen's lists to
// refresh silently (the square subscribes to it).
package com.bralefen.home.autorefresh

class MainAutoRefreshInfo
