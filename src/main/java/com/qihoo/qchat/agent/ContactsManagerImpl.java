package com.qihoo.qchat.agent;

/**
 * Contacts part of the chat SDK, made at login beside the other managers. Contacts themselves are
 * kept by the app (ContactManager), so it holds only the agent it belongs to.
 */
class ContactsManagerImpl {

    private final QChatAgent mQChatAgent;

    ContactsManagerImpl(QChatAgent agent) {
        mQChatAgent = agent;
    }
}
