package com.ralrizo.plugins.baby_daybook_notifications;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The {@link com.bumptech.glide.module.AppGlideModule} implementation for this library.
 */
@GlideModule
public class GlideAppModule extends AppGlideModule {
}
