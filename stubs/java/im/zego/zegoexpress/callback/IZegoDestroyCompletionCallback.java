// Stand-in for the Zego Express SDK (no registry serves it): the end of an engine's destruction.
package im.zego.zegoexpress.callback;

public interface IZegoDestroyCompletionCallback {
    void onDestroyCompletion();
}
