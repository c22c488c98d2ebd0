/*
 * Supplies the branding settings that the shared ORNCobrand base reads: feature switches, share,
 * contact and about text, and a default set of news and place cobrands. GetDefaultCobrands builds
 * those defaults once by parsing the embedded XML string. It then swaps the first place entry's
 * and the first news entry's images for drawables bundled with the app. The result is cached in a
 * static field shared by every instance, so the resources used are those of the context held by
 * the instance that first calls it.
 */
package com.torterex.PrideCard;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talsanex.outrightnow.ORNCobrand;
import com.talsanex.outrightnow.common.ORNAPICobrands;
import com.talsanex.outrightnow.common.ORNAPINewsCobrand;
import com.talsanex.outrightnow.common.ORNAPIPlaceCobrand;
import com.talsanex.outrightnow.common.ORNXmlParser;

public class PrideCardCobrand extends ORNCobrand {

	/**
	 * Null until the first GetDefaultCobrands call; being static, it outlives any single instance,
	 * and every later call returns this same object.
	 */
	private static ORNAPICobrands sCobrands = null;

	/**
	 * Read only while building the default cobrands, to load drawable resources.
	 */
	private Context _applicationContext;

	public PrideCardCobrand(Context applicationContext) {
		_applicationContext = applicationContext;
	}
	
	@Override
	public int CobrandApplicationId() {
		return 6;
	}

	@Override
	public boolean SupportsEvents() {
		return false;
	}

	@Override
	public boolean SupportsPlaces() {
		return false;
	}

	@Override
	public boolean ShouldShowPlaceDescription() {
		return false;
	}

	@Override
	public String GetShareTextFormat() {
		// A format string with one %s slot, filled in by the caller when sharing.
		return "Getting my Sunset Pass discount at %s.\n(sent with the Sunset Pass App)";
	}

	@Override
	public String GetProductName() {
		return "Harbor Gazette Sunset Pass App";
	}

	@Override
	public String GetSupportEmail() {
		return "";
	}

	@Override
	public String GetContactUsURL() {
		return "http://harborgazette.example/contact/";
	}

	@Override
	public String GetContactUsText() {
		return "Please visit harborgazette.example for more information.";
	}

	@Override
	public String GetAboutURL() {
		return "http://harborgazette.example/about/";
	}

	@Override
	public ORNAPICobrands GetDefaultCobrands() {
		// The whole build runs only on the first call, so the resource images are attached once
		// and later calls just return the cache.
		if (sCobrands == null) {
			// Parse the bundled defaults with downloads off; images come from local resources instead
			ORNAPIPlaceCobrand.sDisableImageDownloading = true;
			ORNAPINewsCobrand.sDisableImageDownloading = true;
			sCobrands = new ORNAPICobrands();
			ORNXmlParser parser = new ORNXmlParser(sCobrands);
			parser.Parse(sCobrandXml.getBytes());
			// Only the first entry of each list receives local images, and the step is skipped
			// when the list is empty; the embedded XML defines exactly one place cobrand and one
			// news cobrand.
			if ( sCobrands.placeCobrands.GetValue().size() > 0) {
				ORNAPIPlaceCobrand placeCobrand = sCobrands.placeCobrands.GetValue().get(0);
				Drawable d = _applicationContext.getResources().getDrawable(R.drawable.pride_card_title_bar);
				// The cast requires the resource to decode as a BitmapDrawable; any other drawable
				// type would throw ClassCastException here.
				placeCobrand.titleBarImage = ((BitmapDrawable)d).getBitmap();
				d = _applicationContext.getResources().getDrawable(R.drawable.pride_card_small_logo);
				placeCobrand.smallLogoImage = ((BitmapDrawable)d).getBitmap();
				// The blurb background is stored as a resource id rather than a decoded bitmap,
				// unlike the title bar and logo.
				placeCobrand.blurbBackgroundResId = R.drawable.pride_card_blurb_background;
			}
			if ( sCobrands.newsCobrands.GetValue().size() > 0) {
				ORNAPINewsCobrand newsCobrand = sCobrands.newsCobrands.GetValue().get(0);
				Drawable d = _applicationContext.getResources().getDrawable(R.drawable.lgbtweeklylogo_titlebar);
				newsCobrand.titleBarImage = ((BitmapDrawable)d).getBitmap();
			}
			// The flags are static and shared by every cobrand object, so they are restored here
			// to let cobrands parsed later download their images again.
			ORNAPIPlaceCobrand.sDisableImageDownloading = false;
			ORNAPINewsCobrand.sDisableImageDownloading = false;
		}
		return sCobrands;
	}
	
	@Override
	public String GetAdMobPublisherId() {
		return "YOUR_ADMOB_PUBLISHER_ID";
	}
	
	/**
	 * Embedded defaults handed to ORNXmlParser: one news cobrand and one place cobrand, each with
	 * a location, radius and image URLs that the parse step does not download.
	 */
	private static String sCobrandXml = 	
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
			"<hash>" +
			"<news-cobrands type=\"array\">" +
			"<news_cobrand>" +
			"<id>1</id>" +
			"<name>Harbor Gazette</name>" +
			"<latitude>32.75155</latitude>" +
			"<longitude>-117.167645</longitude>" +
			"<radius>50.0</radius>" +
			"<rss_url>http://harborgazette.example/feed/</rss_url>" +
			"<city>San Diego</city>" +
			"<state>CA</state>" +
			"<country>US</country>" +
			"<title_bar_image>http://assets.example/news_cobrands/title_bar_images/000/000/001/original/gazette-titlebar.png?1341252558</title_bar_image>" +
			"<menu_description></menu_description>" +
			"</news_cobrand>" +
			"</news-cobrands>" +
			"<place-cobrands type=\"array\">" +
			"<place_cobrand>" +
			"<id>1</id>" +
			"<name>Sunset Pass</name>" +
			"<latitude>32.726967</latitude>" +
			"<longitude>-117.164709</longitude>" +
			"<radius>50.0</radius>" +
			"<city>San Diego</city>" +
			"<state>CA</state>" +
			"<country>US</country>" +
			"<title_bar_image>http://assets.example/place_cobrands/title_bar_images/000/000/001/original/sunset-pass-title-bar.png?1341543251</title_bar_image>" +
			"<small_logo_image>http://assets.example/place_cobrands/small_logo_images/000/000/001/original/sunset-pass-small-logo.png?1341542821</small_logo_image>" +
			"<blurb_background_image>http://assets.example/place_cobrands/blurb_background_images/000/000/001/original/sunset-pass-blurb-background.png?1341544473</blurb_background_image>" +
			"<blurb_background_image_half>http://assets.example/place_cobrands/blurb_background_images/000/000/001/half/sunset-pass-blurb-background.png?1341544473</blurb_background_image_half>" +
			"<blurb_background_left_cap>171</blurb_background_left_cap>" +
			"<blurb_background_top_cap>1</blurb_background_top_cap>" +
			"<blurb_background_left_inset>40</blurb_background_left_inset>" +
			"<blurb_background_right_inset>6</blurb_background_right_inset>" +
			"<blurb_background_top_inset>6</blurb_background_top_inset>" +
			"<blurb_background_bottom_inset>26</blurb_background_bottom_inset>" +
			"<menu_description>Sunset Pass Discounts</menu_description>" +
			"<instructions_title>What is Sunset Pass?</instructions_title>" +
			"<instructions_subtitle>Where do I get one?</instructions_subtitle>" +
			"<instructions_url>http://sunsetpass.example/pass/</instructions_url>" +
			"</place_cobrand>" +
			"</place-cobrands>" +
			"</hash>";
}
