/*
 * Extends a cobrand parsed from XML with logo, blurb-background, cap, inset and instruction
 * fields. The tag mapping also binds inherited fields such as cobrandId, titleBarImageUrl and
 * menuDescription. When parsing ends, each image URL whose bitmap is still null gets an
 * asynchronous download through Universal Image Loader, and the loaded bitmap is stored in the
 * matching field. Those bitmap fields stay null until a load completes, and stay null if it fails,
 * so readers must handle null. ORNAPIPlace, for example, shows a cobrand's name as text while its
 * small logo is missing.
 */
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

public class ORNAPIPlaceCobrand extends ORNAPICobrand {
    /**
     * Read only in EndXmlParsing: objects parsed while it is true never start their image loads,
     * and turning it back off later does not start them.
     */
    public static boolean sDisableImageDownloading = false;
    
	/**
	 * Set by the application at start; the image loader it initialises needs no context per call.
	 */
	public static Context applicationContext;
    /**
     * URL strings come from the XML; the downloaded bitmaps go into the separate Bitmap fields.
     */
    public ORNXmlParsableString smallLogoImageUrl = new ORNXmlParsableString();
    public Bitmap smallLogoImage;
    public ORNXmlParsableString blurbBackgroundImageUrl = new ORNXmlParsableString();
    public ORNXmlParsableString blurbBackgroundImageHalfUrl = new ORNXmlParsableString();
    /**
     * Cap and inset values are stored exactly as parsed; nothing here interprets or scales them.
     */
    public ORNXmlParsableInt blurbBackgroundLeftCap = new ORNXmlParsableInt();
    public ORNXmlParsableInt blurbBackgroundTopCap = new ORNXmlParsableInt();

    public ORNXmlParsableInt blurbBackgroundLeftInset = new ORNXmlParsableInt();
    public ORNXmlParsableInt blurbBackgroundRightInset = new ORNXmlParsableInt();
    public ORNXmlParsableInt blurbBackgroundTopInset = new ORNXmlParsableInt();
    public ORNXmlParsableInt blurbBackgroundBottomInset = new ORNXmlParsableInt();

    public ORNXmlParsableString instructionsTitle = new ORNXmlParsableString();
    public ORNXmlParsableString instructionsSubtitle = new ORNXmlParsableString();
    public ORNXmlParsableString instructionsURL = new ORNXmlParsableString();

    public Bitmap blurbBackgroundImage;
    public Bitmap blurbBackgroundImageHalf;
    
    public Bitmap titleBarImage;
    
    public int blurbBackgroundResId = -1;

	@Override
	public ORNXmlTagMapping[] XmlTagMapping() {
		ORNXmlTagMapping m1 = ORNXmlTagMapping.MakeTagMappingWithString("id", cobrandId);
		ORNXmlTagMapping m2 = ORNXmlTagMapping.MakeTagMappingWithString("name", name);
		ORNXmlTagMapping m3 = ORNXmlTagMapping.MakeTagMappingWithString("latitude", latitude);
		ORNXmlTagMapping m4 = ORNXmlTagMapping.MakeTagMappingWithString("longitude", longitude);
		ORNXmlTagMapping m5 = ORNXmlTagMapping.MakeTagMappingWithString("radius", radius);
		ORNXmlTagMapping m6 = ORNXmlTagMapping.MakeTagMappingWithString("city", city);
		ORNXmlTagMapping m7 = ORNXmlTagMapping.MakeTagMappingWithString("state", state);
		ORNXmlTagMapping m8 = ORNXmlTagMapping.MakeTagMappingWithString("country", country);
		ORNXmlTagMapping m9 = ORNXmlTagMapping.MakeTagMappingWithString("title_bar_image", titleBarImageUrl);
		ORNXmlTagMapping m10 = ORNXmlTagMapping.MakeTagMappingWithString("small_logo_image", smallLogoImageUrl);
		ORNXmlTagMapping m11 = ORNXmlTagMapping.MakeTagMappingWithString("blurb_background_image", blurbBackgroundImageUrl);
		ORNXmlTagMapping m12 = ORNXmlTagMapping.MakeTagMappingWithString("blurb_background_image_half", blurbBackgroundImageHalfUrl);
		ORNXmlTagMapping m13 = ORNXmlTagMapping.MakeTagMappingWithString("blurb_background_left_cap", blurbBackgroundLeftCap);
		ORNXmlTagMapping m14 = ORNXmlTagMapping.MakeTagMappingWithString("blurb_background_top_cap", blurbBackgroundTopCap);
		ORNXmlTagMapping m15 = ORNXmlTagMapping.MakeTagMappingWithString("blurb_background_left_inset", blurbBackgroundLeftInset);
		ORNXmlTagMapping m16 = ORNXmlTagMapping.MakeTagMappingWithString("blurb_background_right_inset", blurbBackgroundRightInset);
		ORNXmlTagMapping m17 = ORNXmlTagMapping.MakeTagMappingWithString("blurb_background_top_inset", blurbBackgroundTopInset);
		ORNXmlTagMapping m18 = ORNXmlTagMapping.MakeTagMappingWithString("blurb_background_bottom_inset", blurbBackgroundBottomInset);
		ORNXmlTagMapping m19 = ORNXmlTagMapping.MakeTagMappingWithString("menu_description", menuDescription);
		ORNXmlTagMapping m20 = ORNXmlTagMapping.MakeTagMappingWithString("instructions_title", instructionsTitle);
		ORNXmlTagMapping m21 = ORNXmlTagMapping.MakeTagMappingWithString("instructions_subtitle", instructionsSubtitle);
		ORNXmlTagMapping m22 = ORNXmlTagMapping.MakeTagMappingWithString("instructions_url", instructionsURL);
		ORNXmlTagMapping tagMappings[] = { m1, m2, m3, m4, m5, m6, m7, m8, m9, m10, m11, m12, m13, m14, m15, m16, m17, m18, m19, m20, m21, m22 };
		return tagMappings;
	}
	@Override
	public void AppendString(String string) {

	}
	@Override
	public void StartXmlParsing(Attributes attributes) {
		
	}
	@Override
	public void EndXmlParsing() {
	    if (!sDisableImageDownloading)
	    {
	        // Only the title bar request uses these options: memory and disc caching, plus
	        // FakeBitmapDisplayer so nothing is drawn into a view, and callbacks on the main thread
	        // (parsing runs in the background). The other three requests use
	        // the loader's defaults.
	        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	            .cacheInMemory()
	            .cacheOnDisc()
	            .displayer(new FakeBitmapDisplayer())
	            .handler(new Handler(Looper.getMainLooper()))
	            .build();
	
	        // ImageLoader.getInstance returns the library's shared loader, which must already be
	        // initialised with a configuration or loadImage fails.
	        ImageLoader imageLoader = ImageLoader.getInstance();
	
	        // Skips the load when a bitmap is already held, for example after a re-parse, or when
	        // the URL is empty; Value() must not be null.
	        if (titleBarImage == null && titleBarImageUrl.Value().length() > 0)
	        {
	            imageLoader.loadImage(titleBarImageUrl.Value(), displayOptions, new SimpleImageLoadingListener() { 
	
	                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	                {
	                    // A failed load calls no handler here, so titleBarImage stays null and a
	                    // later parse of the same object tries again.
	                    titleBarImage = loadedImage;
	                }
	            });
	        }
	
	        if (smallLogoImage == null && smallLogoImageUrl.Value().length() > 0)
	        {
	            // A failed or pending load leaves smallLogoImage null, which
	            // ORNAPIPlace.GetCobrandsWithoutImagesAsString treats as having no logo, so the
	            // cobrand name is shown as text.
	            imageLoader.loadImage(smallLogoImageUrl.Value(), new SimpleImageLoadingListener() { 
	
	                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	                {
	                    smallLogoImage = loadedImage;
	                }
	            });
	        }
	
	        if (blurbBackgroundImage == null && blurbBackgroundImageUrl.Value().length() > 0)
	        {
	            // Full-size blurb background; stays null until the load completes.
	            imageLoader.loadImage(blurbBackgroundImageUrl.Value(), new SimpleImageLoadingListener() { 
	
	                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	                {
	                    blurbBackgroundImage = loadedImage;
	                }
	            });
	        }
	
	        if (blurbBackgroundImageHalf == null && blurbBackgroundImageHalfUrl.Value().length() > 0)
	        {
	            // Half-size variant, loaded on its own, so either background can be present
	            // without the other.
	            imageLoader.loadImage(blurbBackgroundImageHalfUrl.Value(), new SimpleImageLoadingListener() { 
	
	                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	                {
	                    blurbBackgroundImageHalf = loadedImage;
	                }
	            });
	        }
	    }
	}
}
