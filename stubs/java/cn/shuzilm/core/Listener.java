// Stand-in for the device-id SDK's callback (cn.shuzilm.core): told the query id once the SDK has one.
package cn.shuzilm.core;

public interface Listener {
    void handler(String id);
}
