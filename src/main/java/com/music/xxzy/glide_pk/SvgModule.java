/*
 * Glide module that adds SVG support by registering a decoder and a transcoder, and leaves Glide's
 * default builder options as they are.
 */
package com.music.xxzy.glide_pk;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

/**
 * 在 manifest 中注册的 Glide 模块（没有注解处理器），让 as(PictureDrawable.class) 能加载 SVG。
 */
@SuppressWarnings("deprecation")
public class SvgModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 不改默认配置
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Together these form the chain InputStream to SVG via SvgDecoder, then SVG to
        // PictureDrawable via SvgDrawableTranscoder, used when a request asks for PictureDrawable.
        registry.register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .append(InputStream.class, SVG.class, new SvgDecoder());
    }
}
