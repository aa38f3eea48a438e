package com.bralefen.imchat.model;

import com.lidroid.xutils.BaseBean;

/** The answer of WALLET/RED_PACKET_RULE: the red packet rules of a private chat (errno 0 when read). */
public class ImRedPacketRuleBean extends BaseBean {
}
