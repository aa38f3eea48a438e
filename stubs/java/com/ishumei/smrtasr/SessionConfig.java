// Stand-in for the real-time speech recognition SDK's session settings (com.ishumei.smrtasr, not
// served by any registry). The app sets none of them; a session starts with the defaults.
package com.ishumei.smrtasr;

public class SessionConfig {
}
