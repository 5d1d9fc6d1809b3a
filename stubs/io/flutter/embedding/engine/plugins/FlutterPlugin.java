// Stand-in for Flutter's FlutterPlugin (v2 embedding): the engine attaches a plug-in through a
// binding that gives the application context, the messenger to the Dart side and the engine. There is
// no engine here: whoever hosts the plug-in builds the binding around its own BinaryMessenger, and
// the binding's FlutterEngine stands for the engine around that messenger.
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {

    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {

        private final FlutterEngine flutterEngine;

        public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
            this.flutterEngine = new FlutterEngine(applicationContext, binaryMessenger);
        }

        public Context getApplicationContext() {
            return flutterEngine.getApplicationContext();
        }

        public BinaryMessenger getBinaryMessenger() {
            return flutterEngine.getDartExecutor();
        }

        public FlutterEngine getFlutterEngine() {
            return flutterEngine;
        }
    }
}
