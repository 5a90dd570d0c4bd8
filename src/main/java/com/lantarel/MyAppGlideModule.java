/*
 * Declares the app-wide Glide module; its empty body keeps the default settings.
 */
package com.lantarel;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {}
