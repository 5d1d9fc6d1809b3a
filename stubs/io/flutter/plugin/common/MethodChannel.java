// Stand-in for Flutter's MethodChannel: a named channel over a BinaryMessenger, carrying calls both
// ways as MethodCall objects.
package io.flutter.plugin.common;

public class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one incoming call. */
    public interface Result {
        /**
         * Flutter's Result also has error(code, message, details), which this stub lacks.
         */
        void success(Object result);

        void notImplemented();
    }
}
