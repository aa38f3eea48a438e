// Stand-in for the recording and stream-pushing SDK's playing session (obfuscated class
// com.qihoo.biubiu.d.a), which the room's comment panel hands to its RecordManager; no registry
// serves the SDK. It holds nothing: the session gives no frames, so snapshots fail.
package com.qihoo.biubiu.d;

public class a {
}
