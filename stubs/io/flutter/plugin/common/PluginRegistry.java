// Stand-in for Flutter's PluginRegistry (v1 embedding): registrars handing plug-ins the context and
// the messenger, the new-intent listener, and the callback through which the host registers its
// plug-ins when there is no UI.
package io.flutter.plugin.common;

import android.content.Context;
import android.content.Intent;

public interface PluginRegistry {

    Registrar registrarFor(String pluginKey);

    interface Registrar {
        /**
         * Flutter's Registrar also offers activity() and listener registration, which this stub
         * lacks.
         */
        Context context();

        BinaryMessenger messenger();
    }

    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }

    interface PluginRegistrantCallback {
        void registerWith(PluginRegistry registry);
    }
}
