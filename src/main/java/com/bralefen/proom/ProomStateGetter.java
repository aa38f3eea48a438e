package com.bralefen.proom;

/**
 * Where the user is now: the room business of the party/voice room being watched, set when the
 * room is entered and cleared by reset.
 * (Written from another list with only the members the bean and push files need.)
 */
public class ProomStateGetter {

    private static final ProomStateGetter INSTANCE = new ProomStateGetter();

    private static volatile String roomBusiness;

    public static ProomStateGetter getInstance() {
        return INSTANCE;
    }

    public static void setRoomBusiness(String business) {
        roomBusiness = business;
    }

    public static String getRoomBusiness() {
        return roomBusiness;
    }

    public static void reset() {
        roomBusiness = null;
    }

    /**
     * True while a voice (party) room with a room business is being watched.
     */
    public boolean isVoiceRoom() {
        String business = roomBusiness;
        return business != null && !business.isEmpty();
    }
}
