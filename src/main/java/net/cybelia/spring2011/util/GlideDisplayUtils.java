/*
 * Loads images into ImageViews with Glide, passing the URL through NormalUtils.hostUrl on every
 * path; the shorter overloads fill in the default error and loading drawables.
 */
package net.cybelia.spring2011.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import net.cybelia.spring2011.R;

public class GlideDisplayUtils {

    public static void display(Context context, ImageView imageView, String url) {
        display(context, imageView, url, R.drawable.ic_image_default, R.drawable.ic_image_loading, 0, 0);
    }

    public static void display(Context context, ImageView imageView, String url, int error, int placeholder) {
        display(context, imageView, url, error, placeholder, 0, 0);
    }

    public static void display(Context context, ImageView imageView, String url, int error, int placeholder, int width, int height) {
        DrawableTypeRequest<String> request = Glide.with(context).load(NormalUtils.hostUrl(url));
        request.placeholder(placeholder);
        request.error(error);
        // Zero sizes, as the shorter overloads pass, leave sizing to Glide; the image is resized
        // and center-cropped only when both sizes are positive.
        if (width > 0 && height > 0) {
            request.override(width, height);
            request.centerCrop();
        }
        // Drops the fade from placeholder to image.
        request.dontAnimate();
        request.into(imageView);
    }

    public static void displayAsGif(Context context, ImageView imageView, String url) {
        displayAsGif(context, imageView, url, R.drawable.ic_image_default, R.drawable.ic_image_loading);
    }

    public static void displayAsGif(Context context, ImageView imageView, String url, int error, int placeholder) {
        Glide.with(context).load(NormalUtils.hostUrl(url))
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeholder)
                .error(error)
                .into(imageView);
    }
}
