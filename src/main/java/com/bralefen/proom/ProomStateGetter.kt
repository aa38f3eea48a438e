package com.bralefen.proom

import com.bralefen.bean.feed.PRoomBean

/**
 * The state of the party room (proom) that the user is in: the live room sets it while it joins,
 * links and leaves, and the gift panel, the chat and the requests read it. One state for the
 * process; [reset] clears it when the room is left for good.
 *
 * Business levels follow the feed's `business_level_1..3` ("live", "tpl", ...); a room business
 * that begins with "person" is a personal room, as in the feed beans.
 */
object ProomStateGetter {

    @JvmField
    var businessLevel1: String? = null

    @JvmField
    var businessLevel2: String? = null

    @JvmField
    var businessLevel3: String? = null

    /** Whether the link's encoder may adjust its QP while in a proom (a cloud switch). */
    @JvmField
    var enableQpAdjust: Boolean = false

    private var inProom = false
    private var proom = false
    private var partyRoom = false
    private var prLayout = false
    private var joined = false
    private var linked = false
    private var host = false
    private var living = false
    private var playing = false
    private var speaking = false
    private var personalPartyCreating = false
    private var personalPartyActive = false
    private var roomId: String? = null
    private var relateId: String? = null
    private var roomBusiness: String? = null
    private var roomName: String? = null
    private var roomNameTitle: String? = null

    /** Whether the room plays audio only (no video); kept with the room's other state. */
    private var voiceRoom: Boolean = false

    @JvmStatic
    fun isVoiceRoom(): Boolean = voiceRoom

    /** Whether the proom is of the new kind whose H5 plugins load by proom id. */
    private var newProom: Boolean = false

    @JvmStatic
    fun isNewProom(): Boolean = newProom

    /** Whether the user is on a mic and publishing a stream. */
    private var publishing: Boolean = false

    @JvmStatic
    fun isPublishing(): Boolean = publishing

    /** Whether the room keeps its state when the page is left (e.g. a floating window). */
    private var keepAlive: Boolean = false

    private var proomId: String? = null

    @JvmStatic
    fun getProomId(): String? = proomId

    private var publicRoomId: String? = null

    @JvmStatic
    fun getPublicRoomId(): String? = publicRoomId

    private var proomInfo: PRoomBean? = null

    @JvmStatic
    fun getProomInfo(): PRoomBean? = proomInfo

    /** The proom's state code as the server reports it (0: none). */
    private var state: Int = 0

    @JvmStatic
    fun getState(): Int = state

    /** The room's live state code as the server reports it (0: none). */
    private var roomState: Int = 0

    @JvmStatic
    fun getRoomState(): Int = roomState

    /** The upvote animation style of the room (0: the default). */
    private var upvoteStyle: Int = 0

    @JvmStatic
    fun getUpvoteStyle(): Int = upvoteStyle

    @JvmStatic
    fun getInstance(): ProomStateGetter = this

    @JvmStatic
    fun isInProom(): Boolean = inProom

    @JvmStatic
    fun setInProom(inProom: Boolean) {
        this.inProom = inProom
    }

    @JvmStatic
    fun isProom(): Boolean = proom

    @JvmStatic
    fun setProom(proom: Boolean) {
        this.proom = proom
    }

    @JvmStatic
    fun setPartyRoom(partyRoom: Boolean) {
        this.partyRoom = partyRoom
    }

    @JvmStatic
    fun setPRLayout(prLayout: Boolean) {
        this.prLayout = prLayout
    }

    @JvmStatic
    fun setJoined(joined: Boolean) {
        this.joined = joined
    }

    @JvmStatic
    fun setLinked(linked: Boolean) {
        this.linked = linked
    }

    @JvmStatic
    fun setHost(host: Boolean) {
        this.host = host
    }

    @JvmStatic
    fun setLiving(living: Boolean) {
        this.living = living
    }

    @JvmStatic
    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }

    @JvmStatic
    fun setSpeaking(speaking: Boolean) {
        this.speaking = speaking
    }

    @JvmStatic
    fun setPersonalPartyCreating(creating: Boolean) {
        personalPartyCreating = creating
    }

    @JvmStatic
    fun setPersonalPartyActive(active: Boolean) {
        personalPartyActive = active
    }

    @JvmStatic
    fun getRoomId(): String? = roomId

    @JvmStatic
    fun setRoomId(roomId: String?) {
        this.roomId = roomId
    }

    @JvmStatic
    fun setRelateId(relateId: String?) {
        this.relateId = relateId
    }

    /** The proom id when there is one, else the live's relate id. */
    @JvmStatic
    fun getCurrentProomId(): String? = if (!proomId.isNullOrEmpty()) proomId else relateId

    @JvmStatic
    fun getRoomBusiness(): String? = roomBusiness

    @JvmStatic
    fun setRoomBusiness(roomBusiness: String?) {
        this.roomBusiness = roomBusiness
    }

    @JvmStatic
    fun setRoomName(roomName: String?) {
        this.roomName = roomName
    }

    @JvmStatic
    fun setRoomNameTitle(roomNameTitle: String?) {
        this.roomNameTitle = roomNameTitle
    }

    @JvmStatic
    fun setBusinessLevels(level1: String?, level2: String?, level3: String?) {
        businessLevel1 = level1
        businessLevel2 = level2
        businessLevel3 = level3
    }

    /** The room is joined and active: in a proom, or a personal party that was opened. */
    @JvmStatic
    fun isActive(): Boolean = inProom || personalPartyActive

    @JvmStatic
    fun isProomActive(): Boolean = inProom && proom

    /** The user hosts (created) the room. */
    @JvmStatic
    fun isAnchor(): Boolean = inProom && host

    @JvmStatic
    fun isRoomOwner(): Boolean = host

    @JvmStatic
    fun isPersonalRoom(): Boolean = roomBusiness?.startsWith("person") == true

    @JvmStatic
    fun isPersonalMode(): Boolean = inProom && isPersonalRoom()

    @JvmStatic
    fun isSingleLive(): Boolean = !inProom

    @JvmStatic
    fun isProomMode(): Boolean = inProom && proom

    @JvmStatic
    fun isPartyMode(): Boolean = inProom && partyRoom

    @JvmStatic
    fun isLinkMode(): Boolean = inProom && linked

    /** All mics are shown in the public-room layout. */
    @JvmStatic
    fun isQuanMaiMode(): Boolean = inProom && prLayout

    @JvmStatic
    fun isStartingLive(): Boolean = personalPartyCreating

    /** A room that plays or speaks holds the audio, so no other audio may start. */
    @JvmStatic
    fun isAudioOccupied(): Boolean = inProom && (playing || speaking)

    @JvmStatic
    fun isYuezhan(): Boolean = roomBusiness?.contains("yuezhan") == true

    @JvmStatic
    fun isYuezhanFinished(): Boolean = isYuezhan() && !living

    /** A proom is a "live" business with a "tpl" (template) second level, as in LiveFeed. */
    @JvmStatic
    fun isProomBusiness(level1: String?, level2: String?): Boolean = level1 == "live" && level2 == "tpl"

    /** A proom's welcome room shows no heads in its search card. */
    @JvmStatic
    fun shouldHideHeads(level1: String?, level2: String?, level3: String?): Boolean =
        isProomBusiness(level1, level2) && level3 == "welcome"

    @JvmStatic
    fun isKeepAlive(): Boolean = keepAlive

    @JvmStatic
    fun reset() {
        inProom = false
        proom = false
        partyRoom = false
        prLayout = false
        joined = false
        linked = false
        host = false
        living = false
        playing = false
        speaking = false
        personalPartyCreating = false
        personalPartyActive = false
        voiceRoom = false
        newProom = false
        publishing = false
        roomId = null
        relateId = null
        proomId = null
        publicRoomId = null
        proomInfo = null
        state = 0
        roomState = 0
        roomBusiness = null
        roomName = null
        roomNameTitle = null
        setBusinessLevels(null, null, null)
    }
}
