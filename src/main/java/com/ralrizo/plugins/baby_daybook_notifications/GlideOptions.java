package com.ralrizo.plugins.baby_daybook_notifications;

import com.bumptech.glide.request.RequestOptions;

/**
 * This library's {@link RequestOptions} type, the one {@link GlideRequests} keeps as its default
 * options.
 */
public final class GlideOptions extends RequestOptions {
}
