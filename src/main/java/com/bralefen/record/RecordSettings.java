package com.bralefen.record;

import java.util.ArrayList;

/**
 * A live's stream settings as the prepare screen got them from the server: the room (sn), its
 * signature (sig), the play key, the relay, the push servers, and the place name shown.
 */
public class RecordSettings {
    public String location;
    public String sn;
    public String sig;
    public String playKey;
    public String relayId;
    public ArrayList servers;
}
