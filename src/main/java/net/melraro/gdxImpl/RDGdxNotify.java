package net.melraro.gdxImpl;

/** The callbacks of the libGDX render manager and of its render instances. */
public class RDGdxNotify {
    /** The manager's listener: asks for detection data, gets messages and the end of an asynchronous render. */
    public interface LibGdxManagerListen {
        byte[] getDetectInfo(int index);

        void notifyMsg(int msgId, int ret, String msg);

        void notifyRenderComplete(Object userData);
    }

    /** An instance's listener: gets the load result and other messages of the named instance. */
    public interface LibGdxInstanceListen {
        void notifyMsg(String uniqueName, int msgId, int ret, String msg);
    }
}
