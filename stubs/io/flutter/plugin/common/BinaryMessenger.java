// Stand-in for Flutter's BinaryMessenger, the link between Android and Dart. With no engine and no
// Dart, calls travel as MethodCall objects (no codec): the host implements this interface, keeps the
// handler set for each channel and receives what the plug-in sends.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Android to host: a call on the named channel. */
    void send(String channel, MethodCall call);

    /** Host to Android: the handler for calls arriving on the named channel (null removes it). */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
