/*
 * Builds one ORNFavorite for the requested place and drives the whole screen from it, so the text
 * views, the image and every button read _place. Favorite toggles that place's membership in the
 * object cache's shared favorites list, writes the list to storage, then relabels the button by
 * searching the list again.
 */
package com.talsanex.outrightnow.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsanex.outrightnow.ORNCobrandedApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows the details of one place, given by its id in the extra below. The place comes from the
 * object cache, or, for a favorite whose place is not cached (as in a new process), from the
 * favorite saved for it. Call, Map, Share and Favorite act on it; Back closes it.
 */
public class ViewPlaceActivity extends Activity {

    /**
     * The extra holds an int place id; onCreate reads it with -1 as the value when it is absent.
     */
    public static final String PLACE_EXTRA = "com.talsanex.outrightnow.common.ViewPlaceActivity.place";

    /**
     * Every field shown, as the favorite that the Favorite button saves.
     */
    private ORNFavorite _place;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_place);

        int placeId = getIntent().getIntExtra(PLACE_EXTRA, -1);
        // A cached place is converted afresh, so its distance is measured now, while a stored
        // favorite keeps the distance string it was saved with.
        ORNAPIPlace place = ORNAPIObjectCache.GetInstance().GetPlaceWithId(placeId);
        _place = (place != null) ? FavoriteForPlace(place) : FindFavorite(placeId);

        // The view is tracked under the requested id, whichever source supplied the fields.
        ORNAPIUsageTracker.GetInstance().TrackUsage(ORNAPIUsageTracker.ORNAPIUsageTrackerType.PlaceView, placeId);

        ((TextView) findViewById(R.id.titlebarTextView)).setText(_place.name);
        ((TextView) findViewById(R.id.titlebarDistanceTextView)).setText(_place.distance);
        ((TextView) findViewById(R.id.addressTextView)).setText(_place.street);
        ((TextView) findViewById(R.id.cityStateTextView)).setText(_place.state.length() > 0 ? String.format("%s, %s", _place.city, _place.state) : _place.city);
        ((TextView) findViewById(R.id.phoneTextView)).setText(_place.phone);
        ((TextView) findViewById(R.id.categoriesTextView)).setText(_place.categories);
        ((TextView) findViewById(R.id.urlTextView)).setText(_place.website);
        ((TextView) findViewById(R.id.descriptionTextView)).setText(_place.description);
        // An empty URL skips the loader, leaving the image view as the layout defines it.
        if (_place.imageUrl.length() > 0) {
            ImageLoader.getInstance().displayImage(_place.imageUrl, (ImageView) findViewById(R.id.itemImage));
        }

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.callButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer, for example with tel:619-555-0101, so no
                // call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + _place.phone)));
            }
        });

        findViewById(R.id.mapButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A geo URI of the form geo:32.72,-117.16 lets any map app show the point.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + _place.latitude + "," + _place.longitude)));
            }
        });

        findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The cobrand supplies the format and the place name fills its placeholder, giving
                // a text such as one ending "discount at Harbor Coffee."
                intent.putExtra(Intent.EXTRA_TEXT, String.format(ORNCobrandedApp.appCobrand.GetShareTextFormat(), _place.name));
                startActivity(intent);
            }
        });

        findViewById(R.id.favButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This is the cache's own list, edited in place, so every screen that reads
                // favorites sees the change.
                ArrayList<ORNFavorite> favorites = ORNAPIObjectCache.GetInstance()._favoritePlaces;
                // Lookup is by id because _place may be a fresh copy built from the cached place
                // rather than the instance stored in the list, so remove is handed the stored
                // entry itself.
                ORNFavorite favorite = FindFavorite(_place.id);
                if (favorite != null) {
                    favorites.remove(favorite);
                    ORNAPIUsageTracker.GetInstance().TrackUsage(ORNAPIUsageTracker.ORNAPIUsageTrackerType.UnsavedPlace, _place.id);
                } else {
                    favorites.add(_place);
                    ORNAPIUsageTracker.GetInstance().TrackUsage(ORNAPIUsageTracker.ORNAPIUsageTrackerType.SavedPlace, _place.id);
                }
                // Writing after every toggle keeps the saved file in step with the list, so a new
                // process reads back the same favorites.
                ORNFavoriteDataSource.writeFavoriteArrayToFile(getApplicationContext());
                UpdateFavoriteButton();
            }
        });
        // Sets the label once before any click, from whether the place is already saved.
        UpdateFavoriteButton();
    }

    /**
     * The label is recomputed from list membership rather than from a flag, so it stays right even
     * if the list changed elsewhere.
     */
    private void UpdateFavoriteButton() {
        ((Button) findViewById(R.id.favButton)).setText(FindFavorite(_place.id) != null ? "Unfavorite" : "Favorite");
    }

    /**
     * Returns the saved favorite with this place id, or null.
     */
    private ORNFavorite FindFavorite(int placeId) {
        // A linear scan, so if two entries share an id, the first one is the one found, removed or
        // shown.
        for (ORNFavorite favorite : ORNAPIObjectCache.GetInstance()._favoritePlaces) {
            if (favorite.id == placeId) {
                return favorite;
            }
        }
        return null;
    }

    /**
     * Copies every field the favorite keeps from the place; the distance is measured from the
     * device's actual location, as in the list.
     */
    private ORNFavorite FavoriteForPlace(ORNAPIPlace place) {
        ORNFavorite favorite = new ORNFavorite();
        // Fields of the place are unwrapped with Value() into plain fields of the favorite, which
        // is what gets written to storage.
        favorite.id = place.placeId.Value();
        favorite.name = place.name.Value();
        // The category list is flattened to one string, so Coffee and Tea become "Coffee, Tea".
        favorite.categories = TextUtils.join(", ", place.categories.GetValue());
        favorite.description = place.description.Value();
        favorite.distance = ORNAPIUtil.GetDistanceStringFrom(ORNLocation.GetInstance(this).GetActualLocation(), place.GetLocation());
        ORNAPIImage image = place.GetPrimaryImage();
        // Only the medium-size URL of the primary image is kept; with no primary image, imageUrl
        // is left untouched.
        if (image != null) {
            favorite.imageUrl = image.urlMedium.Value();
        }
        favorite.latitude = place.latitude.Value();
        favorite.longitude = place.longitude.Value();
        favorite.street = place.street.Value();
        favorite.city = place.city.Value();
        favorite.state = place.state.Value();
        favorite.country = place.country.Value();
        favorite.zip = place.zip.Value();
        favorite.facebookLink = place.facebookLink.Value();
        favorite.googleLink = place.googleLink.Value();
        favorite.website = place.website.Value();
        favorite.phone = place.phone.Value();
        favorite.numEvents = place.GetNumEvents();
        return favorite;
    }
}
