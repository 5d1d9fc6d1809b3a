/*
 * Called from the helper's attach: initialize runs right after the channel handler is set, then
 * onMethodCall runs for each incoming call and must answer through result.
 */
package com.ralrizo.plugins.flutter_plugin_helper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The plug-in side of FlutterPluginHelperPlugin: set up once the channel is ready, then answer the
 * calls that arrive on it.
 */
public interface CallbackListener {

    void initialize();

    void onMethodCall(MethodCall call, MethodChannel.Result result);
}
