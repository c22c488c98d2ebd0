package com.talsanex.outrightnow.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FakeBitmapDisplayer;

import org.xml.sax.Attributes;

/**
 * A cobrand for news, which adds an RSS URL. When parsing ends it also starts a download of its
 * title bar image.
 */
public class ORNAPINewsCobrand extends ORNAPICobrand {
    public ORNXmlParsableString rssUrl = new ORNXmlParsableString();

    // The title bar image, downloaded in the background once parsing of this cobrand ends.
    public Bitmap titleBarImage;

    // This setting allows image downloading to be disabled.
    public static boolean sDisableImageDownloading = false;

    /**
     * Returns the array of ORNXmlTagMapping objects for this class, which map the between the
     * object's instance variables and the XML data.
     */
    public ORNXmlTagMapping[] XmlTagMapping() {
        ORNXmlTagMapping[] mapping = {
                ORNXmlTagMapping.MakeTagMappingWithString("id", cobrandId),
                ORNXmlTagMapping.MakeTagMappingWithString("name", name),
                ORNXmlTagMapping.MakeTagMappingWithString("latitude", latitude),
                ORNXmlTagMapping.MakeTagMappingWithString("longitude", longitude),
                ORNXmlTagMapping.MakeTagMappingWithString("radius", radius),
                ORNXmlTagMapping.MakeTagMappingWithString("city", city),
                ORNXmlTagMapping.MakeTagMappingWithString("state", state),
                ORNXmlTagMapping.MakeTagMappingWithString("country", country),
                ORNXmlTagMapping.MakeTagMappingWithString("title_bar_image", titleBarImageUrl),
                ORNXmlTagMapping.MakeTagMappingWithString("menu_description", menuDescription),
                ORNXmlTagMapping.MakeTagMappingWithString("rss_url", rssUrl),
        };

        return mapping;
    }

    public void AppendString(String stringToAdd) {
        // We don't get strings except for the mapped object's instance variables, so we can just
        //  ignore this.
    }

    public void StartXmlParsing(Attributes attributes) {
        // We got the attributes for this tag, but we don't have any that we're interested in. Just ignore them.
    }

    public void EndXmlParsing() {
        // The options cache the image in memory and on disc. FakeBitmapDisplayer is used because
        // the bitmap goes to a field rather than to a view.
        if (sDisableImageDownloading == false) {
            // We got the tag values directly into the instance variables listed in the XmlTagMapping. We don't
            //  have anything else to do except kick off the background image download.

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .displayer(new FakeBitmapDisplayer())
                    .handler(new Handler(Looper.getMainLooper()))
                    .build();

            // ImageLoader must already have been initialised with a configuration before this
            // runs.
            ImageLoader imageLoader = ImageLoader.getInstance();

            // Queue up the download for title_bar_image, if we don't already have it.
            //  We don't bother to queue up the download if there's no URL for the title_bar_image.
            if ((titleBarImage == null) && (titleBarImageUrl.Value().length() > 0)) {
                // The load is asynchronous, so titleBarImage stays null until the download
                // completes, and stays null for good if it fails.
                imageLoader.loadImage(titleBarImageUrl.Value(), options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        titleBarImage = loadedImage;
                    }
                });
            }
        }
    }

    // Set by the application at start; the image loader it initialises needs no context per call.
    public static Context applicationContext;
}
