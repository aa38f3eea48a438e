package com.qihoo.qchat.model;

/** A message body whose content is a file kept on the storage host: its address there. */
public abstract class FileMessageBody extends MessageBody {

    public abstract String getRemoteUrl();

    public abstract void setRemoteUrl(String remoteUrl);
}
