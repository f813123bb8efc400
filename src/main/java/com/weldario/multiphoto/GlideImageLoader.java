package com.weldario.multiphoto;

import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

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
     * As displayImage, for a view not laid out yet (a dialog's, shown once the image is in): the
     * image is loaded at most screen-sized, put in the view, and then the listener hears of it.
     * A failed load calls nothing.
     */
    public static void displayImageDialog(String url, final ImageView imageView, final LoadingComplateListener listener) {
        DisplayMetrics dm = imageView.getResources().getDisplayMetrics();
        Glide.with(imageView.getContext().getApplicationContext()).load(url)
                .into(new SimpleTarget<GlideDrawable>(dm.widthPixels, dm.heightPixels) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageView.setImageDrawable(resource);
                        if (listener != null) {
                            listener.onLoadingComplete();
                        }
                    }
                });
    }
}
