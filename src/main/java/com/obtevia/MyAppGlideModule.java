package com.obtevia;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide 图片框架 配置
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {}
