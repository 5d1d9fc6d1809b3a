package com.ralrizo.plugins.flutter_plugin_helper;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

/**
 * Owns a plug-in's method channel (named after the plug-in) for both embeddings: routes the calls
 * from Dart to the CallbackListener and carries the plug-in's calls back to Dart.
 */
public class FlutterPluginHelperPlugin {

    private static final String TAG = "FlutterPluginHelper";

    private final String mPluginName;
    private MethodChannel mChannel;
    private FlutterEngine mEngine;
    private PluginRegistry.PluginRegistrantCallback mRegistrantCallback;

    public FlutterPluginHelperPlugin(String pluginName) {
        mPluginName = pluginName;
    }

    /**
     * The host's callback that registers its plug-ins again when a call must go out while no engine
     * is attached (e.g. a broadcast receiver firing after the UI has gone).
     */
    public void setPluginRegistrantCallback(PluginRegistry.PluginRegistrantCallback callback) {
        mRegistrantCallback = callback;
    }

    /** v1 embedding registration. */
    public void registerWith(PluginRegistry.Registrar registrar, CallbackListener listener) {
        attach(registrar.messenger(), listener);
    }

    public void onPluginAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding, CallbackListener listener) {
        mEngine = binding.getFlutterEngine();
        attach(binding.getBinaryMessenger(), listener);
    }

    public void onPluginDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        if (mChannel != null) {
            mChannel.setMethodCallHandler(null);
            mChannel = null;
        }
    }

    /**
     * Sends a call to Dart. With no channel, the registrant callback registers the plug-ins headless
     * on the last engine's ShimPluginRegistry, which attaches a channel through registerWith; without
     * either the call is dropped.
     */
    public void invokeChannelMethod(Context context, String method, Map<String, Object> args) {
        if (mChannel == null && mRegistrantCallback != null && mEngine != null) {
            mRegistrantCallback.registerWith(new ShimPluginRegistry(mEngine));
        }
        if (mChannel == null) {
            Log.e(TAG, mPluginName + ": no engine to send " + method + " to");
            return;
        }
        mChannel.invokeMethod(method, args);
    }

    private void attach(BinaryMessenger messenger, CallbackListener listener) {
        mChannel = new MethodChannel(messenger, mPluginName);
        mChannel.setMethodCallHandler(listener::onMethodCall);
        listener.initialize();
    }
}
