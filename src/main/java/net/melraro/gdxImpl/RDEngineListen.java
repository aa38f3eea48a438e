package net.melraro.gdxImpl;

/** What a glTF scene context asks of its owner while it renders: the data of a message id (detection results). */
public interface RDEngineListen {
    byte[] getRequireMsg(int msgId);
}
