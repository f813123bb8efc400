package com.weldario.multiphoto;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Loads an image (http(s):// or file:// URL) into an ImageView with Glide.
 */
public class GlideImageLoader {

    public interface LoadingComplateListener {
        void onLoadingComplete();
    }

    public static void displayImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext().getApplicationContext()).load(url).into(imageView);
    }

    /**
     * As displayImage; the listener hears when the image is in place. A failed load calls nothing.
     */
    public static void displayImageDialog(String url, ImageView imageView, final LoadingComplateListener listener) {
        Glide.with(imageView.getContext().getApplicationContext()).load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadingComplete();
                        }
                        return false;
                    }
                })
                .into(imageView);
    }
}
