// Stand-in for Flutter's FlutterEngine. There is no engine and no Dart here: it holds the
// application context and the host's BinaryMessenger, which stands for the engine's Dart executor.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {

    private final Context applicationContext;
    private final BinaryMessenger dartExecutor;

    public FlutterEngine(Context applicationContext, BinaryMessenger dartExecutor) {
        this.applicationContext = applicationContext;
        this.dartExecutor = dartExecutor;
    }

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }

    /** The stand-in's own: the context that the binding and ShimPluginRegistry's registrars hand on. */
    public Context getApplicationContext() {
        return applicationContext;
    }
}
