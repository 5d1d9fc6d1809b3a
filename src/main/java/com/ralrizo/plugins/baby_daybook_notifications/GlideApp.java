/*
 * Gives this library its own typed entry point into Glide. One static retriever builds every
 * request manager as GlideRequests, and with() casts what the retriever returns.
 */
package com.ralrizo.plugins.baby_daybook_notifications;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

/**
 * Entry point of this library's Glide API: request managers built as {@link GlideRequests}, as the
 * factory Glide's annotation processor would generate for {@link GlideAppModule} does.
 */
public final class GlideApp {

    /**
     * Created once per class load and shared by all with() calls. The constructor reference serves
     * as the manager factory.
     */
    private static final RequestManagerRetriever retriever = new RequestManagerRetriever(GlideRequests::new);

    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) retriever.get(context);
    }
}
