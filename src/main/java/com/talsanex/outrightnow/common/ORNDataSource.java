/*
 * Provides an abstract list adapter that flattens sectioned table data into the flat positions a
 * ListView uses, and reloads that data when the location it searches around changes. Subclasses
 * supply sections, rows, headers, cell views and click handling through the abstract hooks.
 * getCount, getItemViewType, getView and clickListener map a flat position back to a section and
 * row through GetSectionAndRowFromIndex. Location changes arrive as a local broadcast once
 * StartLocationUpdates has registered the receiver, and ReloadData and ResortData do nothing
 * before that call. Shared helpers build text, place, favorite and news rows, and skip rebinding a
 * recycled view whose tag already holds the same item.
 */
package com.talsanex.outrightnow.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsanex.outrightnow.ORNCobrandedApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.Set;

public abstract class ORNDataSource extends BaseAdapter {

    /**
     * View-type ids that subclasses return from GetViewTypeForTableCell. BaseAdapter requires
     * every returned id to be below getViewTypeCount, which reports kViewTypeCount, so a new type
     * needs kViewTypeCount raised with it.
     */
    protected static final int kViewTypeUnknown = 0;
    protected static final int kViewTypeText = 1;
    protected static final int kViewTypeSubtitle = 2;
    protected static final int kViewTypeValue = 3;
    protected static final int kViewTypeEventOrPlace = 4;
    protected static final int kViewTypeNews = 5;
    protected static final int kViewTypeCount = 6;

    /**
     * Set from outside through SetMainActivityContext and used where an activity must be started,
     * as in ORNFavoriteDataSource.HandleClick; it stays null until that setter is called.
     */
    protected Context _mainActivityContext;
    protected Context _applicationContext;
    /**
     * True only when no search location is set and the user has not set a location either, so the
     * data follows the device position.
     */
    protected boolean _usingActualLocation;
    /**
     * Id of the pending download, 0 when none. A positive value makes
     * ShouldShowDefaultTableViewCell true and the default cell read "Loading...".
     */
    protected int _requestId;
    /**
     * Cleared at the start of every reload; while set, the default cell shows its localized
     * message.
     */
    protected Exception _requestError;
    /**
     * Location the current data was loaded for. It holds the search location when one is set,
     * otherwise the user location, and it changes only on a reload, never on a resort.
     */
    protected Location _currentUserLocation;
    /**
     * Compared against Location.distanceTo, which is in meters, so the constructor's 2000 means
     * moves under 2 km only resort the data.
     */
    protected float _minorDistanceThreshold;
    protected boolean _requiresLocationToDisplay;
    protected boolean _requiresNetworkToDisplay;
    /**
     * Guards against registering the receiver twice, and gates ReloadData and ResortData.
     */
    private boolean _locationUpdatesStarted;
    protected LayoutInflater _inflater;
    enum SearchDateType {
        TodayAndTomorrow,
        ThisWeekend,
        Custom,
    };

    /**
     * Search options. Each setter except for the getters triggers a reload, and SetSearchLocation
     * goes through OnLocationChanged.
     */
    private ORNAPILocation _searchLocation;
    private int _searchDistance;
    private SearchDateType _searchDateType;
    private Date _searchStartDate;
    private Date _searchEndDate;
    private Set<Integer> _searchCategories;

    private boolean _internetOffline;

    private Date _dateRangeStart;
    private Date _dateRangeEnd;

    public void SetMainActivityContext(Context ctx) {
        _mainActivityContext = ctx;
    }

    private BroadcastReceiver _locationChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OnLocationChanged();
        }
    };

    /**
     * Keeps the application context rather than the one passed in. It defaults to a 2000 m
     * threshold, requires both a location and the network, and sets no category filter.
     */
    public ORNDataSource(Context context) {
        _searchCategories = null;
        _applicationContext = context.getApplicationContext();
        _minorDistanceThreshold = 2000.0f;
        _requiresLocationToDisplay = true;
        _requiresNetworkToDisplay = true;
        _inflater = (LayoutInflater)_applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Chooses between resorting and reloading. For example, if the stored location is A and the
     * new one is 1500 m away, the data is resorted and A is kept; at 2500 m, the new location is
     * stored and a reload starts. Because the stored location only moves on a reload, small steps
     * add up: three 900 m moves away from A resort twice, then reload once the total passes 2000
     * m.
     */
    private void OnLocationChanged() {
        _usingActualLocation = _searchLocation == null && !ORNLocation.GetInstance(_applicationContext).IsUserLocationSet();
        Location newLocation = null;
        if (_searchLocation != null) {
            newLocation = _searchLocation.GetLocation();
        } else {
            newLocation = ORNLocation.GetInstance(_applicationContext).GetUserLocation();
        }
        // If either location is null, the else branch runs, so the first fix, or a lost fix,
        // always reloads.
        if (_currentUserLocation != null && newLocation != null && _currentUserLocation.distanceTo(newLocation) < _minorDistanceThreshold) {
            ResortData();
        } else {
            _currentUserLocation = newLocation;
            ReloadData();
        }
    }

    /**
     * Calls OnLocationChanged right after registering, so the first load starts without waiting
     * for a broadcast. Repeated calls are ignored.
     */
    public void StartLocationUpdates() {
        if (!_locationUpdatesStarted) {
            _locationUpdatesStarted = true;
            LocalBroadcastManager.getInstance(_applicationContext).registerReceiver(_locationChangedReceiver, new IntentFilter(ORNLocation.LOCATION_CHANGED_NOTIFICATION));
            OnLocationChanged();
        }
    }

    /**
     * Cancels any pending request first, so only the newest request's id is kept.
     * notifyDataSetChanged lets the list show the default loading cell straight away.
     */
    void ReloadData() {
        if( _locationUpdatesStarted) {
            if (_requestId != 0) {
                ORNXmlDownloader.GetInstance().CancelRequest(_requestId);
                _requestId = 0;
            }
            _requestError = null;
            _requestId = StartLoadingData();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the id of the request it started, or 0 when nothing is pending; ReloadData stores
     * the id in _requestId.
     */
    abstract int StartLoadingData();

    void ResortData() {
        if (_locationUpdatesStarted) {
            StartResortingData();
            notifyDataSetChanged();
        }
    }

    /**
     * Called on small location moves to reorder the data already loaded, without a download.
     */
    abstract void StartResortingData();

    abstract boolean CanFilter();
    abstract boolean CanRefresh();
    abstract void Refresh();
    abstract String GetTitle();
    abstract String GetFullTitle();
    abstract Bitmap GetTitleBitmap();
    abstract int GetNumTableSections();
    abstract int GetNumberOfRowsInSection(int section);
    abstract boolean DoesSectionHaveHeader(int section);
    abstract View GetViewForSectionHeader(int section, View v, ViewGroup parent);
    abstract View GetViewForTableCell(int section, int row, View v, ViewGroup parent);
    abstract int GetViewTypeForTableCell(int section, int row);
    abstract void HandleClick(int section, int row);

    /**
     * && binds tighter than ||, so this is true when there is an error, when a location is
     * required and missing, or when a request is pending.
     */
    protected boolean ShouldShowDefaultTableViewCell() {
        return _requestError != null || _currentUserLocation == null && _requiresLocationToDisplay || _requestId > 0;
    }

    protected void HandleDefaultTableViewCellClick() {
    }

    /**
     * Inflates text_cell_view only when no recycled view is given; otherwise it just replaces the
     * text of the recycled view.
     */
    protected View GetTextualCellView( String str, View convertView) {
        View v = convertView;
        if (v == null) {
            v = _inflater.inflate(R.layout.text_cell_view, null);
        }
        TextView tv = (TextView)v.findViewById(R.id.textView);
        if (tv != null) {
            tv.setText(str);
        }
        return v;
    }

    protected View GetSubtitleCellView( String str1, String str2, View convertView) {
        View v = convertView;
        if (v == null) {
            v = _inflater.inflate(R.layout.two_line_text_cell_view, null);
        }
        TextView tv = (TextView)v.findViewById(R.id.text1View);
        if (tv != null) {
            tv.setText(str1);
        }
        tv = (TextView)v.findViewById(R.id.text2View);
        if (tv != null) {
            tv.setText(str2);
        }
        return v;
    }

    protected View GetMultiValueCellView( String str1, String str2, View convertView) {
        View v = convertView;
        if (v == null) {
            v = _inflater.inflate(R.layout.value_text_cell_view, null);
        }
        TextView tv = (TextView)v.findViewById(R.id.text1View);
        if (tv != null) {
            tv.setText(str1);
        }
        tv = (TextView)v.findViewById(R.id.text2View);
        if (tv != null) {
            tv.setText(str2);
        }
        return v;
    }

    /**
     * The tag stores the place last bound to this view, so a recycled view showing the same
     * placeId keeps its content and its image load. Returns null only if inflation fails.
     */
    protected View GetPlaceCellView( ORNAPIPlace place, ORNAPICobrand forCobrand, View convertView) {
        View v = convertView;
        if (v == null) {
            v = _inflater.inflate(R.layout.event_cell_view, null);
            if (v == null) {
                return null;
            }
        }

        ORNAPIPlace curPlace = (ORNAPIPlace)v.getTag();
        if( curPlace == null || curPlace.placeId.Value() != place.placeId.Value() ) {
            v.setTag(place);

            LinearLayout descriptionLayout = (LinearLayout) v.findViewById(R.id.descriptionLayout);
            if (descriptionLayout != null) {
                descriptionLayout.removeAllViews();
                int numEvents = place.GetNumEvents();
                // The event-count line appears only when there are events and the app's cobrand
                // supports events.
                if (numEvents > 0 && ORNCobrandedApp.appCobrand.SupportsEvents()) {
                    TextView cobrandTextView = new TextView(_applicationContext);
                    cobrandTextView.setTextSize(13);
                    cobrandTextView.setTextColor(Color.WHITE);
                    cobrandTextView.setText(String.format("%d events. ", numEvents));
                    cobrandTextView.setSingleLine(true);
                    descriptionLayout.addView(cobrandTextView);
                }
                String blurb = null;
                // A blurb specific to forCobrand takes priority. Without one, the place's cobrands
                // without images are listed, and nothing is added if that string is empty.
                if (forCobrand != null) {
                    blurb = place.GetCobrandBlurbForCobrand(forCobrand.cobrandId.Value());
                }

                if (blurb != null) {
                    TextView cobrandTextView = new TextView(_applicationContext);
                    cobrandTextView.setTextSize(13);
                    cobrandTextView.setTextColor(Color.WHITE);
                    cobrandTextView.setText(blurb);
                    cobrandTextView.setSingleLine(true);
                    descriptionLayout.addView(cobrandTextView);
                } else {
                    String cobrands = place.GetCobrandsWithoutImagesAsString();
                    if (cobrands.length() > 0) {
                        TextView cobrandTextView = new TextView(_applicationContext);
                        cobrandTextView.setTextSize(13);
                        cobrandTextView.setTextColor(Color.WHITE);
                        cobrandTextView.setText(cobrands);
                        cobrandTextView.setSingleLine(true);
                        descriptionLayout.addView(cobrandTextView);
                    }
                }
            }

            TextView tv = (TextView) v.findViewById(R.id.titleTextView);
            if (tv != null) {
                tv.setText(place.name.Value());
            }

            String categoryText = TextUtils.join(", ", place.categories.GetValue());
            TextView categoryView = (TextView) v.findViewById(R.id.categoriesTextView);
            if (categoryView != null) {
                categoryView.setText(categoryText);
            }

            ImageView imageView = (ImageView) v.findViewById(R.id.itemImage);
            if (imageView != null) {
                ImageLoader imageLoader = ImageLoader.getInstance();

                // Clearing the bitmap and cancelling the earlier task keep a recycled row from
                // showing, or later receiving, the previous place's image.
                imageView.setImageBitmap(null);
                imageLoader.cancelDisplayTask(imageView);
                ORNAPIImage image = place.GetPrimaryImage();
                if (image != null) {
                    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
                    imageLoader.displayImage(image.urlMedium.Value(), imageView, displayOptions);
                }
            }

            // Distance is measured from the device's actual location, not from a search location.
            Location mylocation = ORNLocation.GetInstance(_applicationContext).GetActualLocation();
            String distanceText = ORNAPIUtil.GetDistanceStringFrom(mylocation, place.GetLocation());
            tv = (TextView)v.findViewById(R.id.distanceTextView);
            if (tv != null) {
                tv.setText(distanceText);
            }
        }

        return v;
    }

    /**
     * Compares favorites by id and returns the view untouched on a match; a favorite left at the
     * default id of -1 matches any other with id -1.
     */
    protected View GetFavoriteCellView( ORNFavorite favItem, View convertView) {
        View v = convertView;
        if (v == null) {
            v = _inflater.inflate(R.layout.event_cell_view, null);
            if (v == null) {
                return null;
            }
        }

        ORNFavorite curPlace = (ORNFavorite)v.getTag();
        if( curPlace != null && curPlace.id == favItem.id) {
            return v;
        }
        else{
            //set favorite data to cellview ///////
            v.setTag(favItem);

            TextView  tv = (TextView) v.findViewById(R.id.titleTextView);
            if (tv != null) {
                tv.setText(favItem.name);
            }
            TextView categoryView = (TextView) v.findViewById(R.id.categoriesTextView);
            categoryView.setText(favItem.categories);

            ImageView imageView = (ImageView) v.findViewById(R.id.itemImage);
            if (imageView != null) {
                ImageLoader imageLoader = ImageLoader.getInstance();

                imageView.setImageBitmap(null);
                imageLoader.cancelDisplayTask(imageView);
                // The ORNFavorite constructor defaults imageUrl to an empty string, which means no
                // image is loaded.
                if( !"".equals(favItem.imageUrl)) {
                    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
                    imageLoader.displayImage(favItem.imageUrl, imageView, displayOptions);
                }
            }
            TextView distanceView = (TextView)v.findViewById(R.id.distanceTextView);
            distanceView.setText(favItem.distance);


            LinearLayout descriptionLayout = (LinearLayout) v.findViewById(R.id.descriptionLayout);
            if (descriptionLayout != null) {
                descriptionLayout.removeAllViews();
                TextView cobrandTextView = new TextView(_applicationContext);
                cobrandTextView.setTextSize(13);
                cobrandTextView.setTextColor(Color.WHITE);
                cobrandTextView.setText(favItem.description);
                cobrandTextView.setSingleLine(true);
                descriptionLayout.addView(cobrandTextView);
            }

            // end set data /////////////
        }

        return v;
    }

    /**
     * Compares items by reference, so an equal but separately parsed item still triggers a rebind.
     */
    protected View GetNewsCellView( ORNRssFeedItem rssFeedItem, View convertView) {
        View v = convertView;
        if (v == null) {
            v = _inflater.inflate(R.layout.news_cell_view, null);
            if (v == null) {
                return null;
            }
        }

        ORNRssFeedItem curItem = (ORNRssFeedItem) v.getTag();
        if (curItem != rssFeedItem) {
            v.setTag(rssFeedItem);

            TextView tv = (TextView) v.findViewById(R.id.titleTextView);
            if (tv != null) {
                tv.setText(rssFeedItem.mTitle.Value());
            }

            TextView timeView = (TextView) v.findViewById(R.id.timeTextView);
            if (timeView != null) {
                timeView.setText(rssFeedItem.mPubDate.Value());
            }

            ImageView imageView = (ImageView) v.findViewById(R.id.itemImage);
            if (imageView != null) {
                // setTranslationX exists only from API 11 (HONEYCOMB). The offsets are reset to 0
                // for recycled rows, then shifted left by the image width when there is no image,
                // so the text moves into the empty image slot.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    tv.setTranslationX(0);
                    timeView.setTranslationX(0);
                }
                ImageLoader imageLoader = ImageLoader.getInstance();

                imageView.setImageBitmap(null);
                imageLoader.cancelDisplayTask(imageView);
                String imageUrl = rssFeedItem.GetImageUrl();
                if (imageUrl != null) {
                    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
                    imageLoader.displayImage(imageUrl, imageView, displayOptions);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        tv.setTranslationX(-imageView.getWidth());
                        timeView.setTranslationX(-imageView.getWidth());
                    }
                }
            }
        }

        return v;
    }

    /**
     * Checks run in order. "Couldn't determine location." needs ORNLocation to have finished
     * waiting for its first fix, and a request error comes before "Acquiring location...". "Error
     * loading..." is shown only when none of the other cases apply.
     */
    protected View GetDefaultTableViewCell(View convertView)  {
        String name;
        if (!ORNLocation.GetInstance(_applicationContext).IsWaitingForInitialLocation() && _currentUserLocation == null && _requiresLocationToDisplay) {
            name = "Couldn't determine location.";
            return GetTextualCellView(name, convertView);
        } else if (_requestError != null) {
            return GetTextualCellView(_requestError.getLocalizedMessage(), convertView);
        } else if (_currentUserLocation == null && _requiresLocationToDisplay) {
            name = "Acquiring location...";
            return GetTextualCellView(name, convertView);
        } else if (_requestId > 0) {
            name = "Loading...";
            return GetTextualCellView(name, convertView);
        } else {
            name = "Error loading...";
            return GetTextualCellView( name, convertView);
        }
    }

    ORNAPILocation GetSearchLocation() {
        return _searchLocation;
    }

    /**
     * Passing null falls back to the user location on the next OnLocationChanged.
     */
    void SetSearchLocation(ORNAPILocation searchLocation) {
        _searchLocation = searchLocation;
        OnLocationChanged();
    }

    int GetSearchDistance() {
        return _searchDistance;
    }

    void SetSearchDistance(int searchDistance) {
        _searchDistance = searchDistance;
        ReloadData();
    }

    SearchDateType GetSearchDateType() {
        return _searchDateType;
    }

    Date GetSearchStartDate() {
        return _searchStartDate;
    }

    Date GetSearchEndDate() {
        return _searchEndDate;
    }

    /**
     * searchDateType is an ordinal: 0 TodayAndTomorrow, 1 ThisWeekend, 2 Custom. Any other value
     * throws ArrayIndexOutOfBoundsException before any field changes.
     */
    void SetSearchDateType(int searchDateType, Date searchStartDate, Date searchEndDate) {
        _searchDateType = SearchDateType.values()[searchDateType];
        _searchStartDate = searchStartDate;
        _searchEndDate = searchEndDate;
        ReloadData();
    }

    Set<Integer> GetSearchCategories() {
        return _searchCategories;
    }

    /**
     * Reloads only on a real change. Null to null does nothing, null to a set (or the reverse)
     * reloads, and an equal set does nothing. The caller's set is stored as given.
     */
    void SetSearchCategories(Set<Integer> searchCategories) {
        if (_searchCategories != null || searchCategories != null) {
            if (_searchCategories == null || searchCategories == null || !searchCategories.equals(_searchCategories)) {
                _searchCategories = searchCategories;
                ReloadData();
            }
        }
    }

    void SetupSearchOptions() {
        //nothing by default
    }

    void PrepareToDisplay() {
        if (!_locationUpdatesStarted) {
            StartLocationUpdates();
        }
    }

    /**
     * Unregisters the receiver but leaves _locationUpdatesStarted true, so later
     * StartLocationUpdates or PrepareToDisplay calls will not register it again.
     */
    void Reset() {
        LocalBroadcastManager.getInstance(_applicationContext).unregisterReceiver(_locationChangedReceiver);
    }

    @Override
    public int getCount() {
        // Counts every row plus one per section header. For example, a section with a header and 3
        // rows plus a section with 2 rows and no header gives 6.
        int numberSections = GetNumTableSections();
        int total = 0;
        for (int section = 0; section < numberSections; section++) {
            total += GetNumberOfRowsInSection(section);
            if (DoesSectionHaveHeader(section)) {
                total++;
            }
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Walks the sections, subtracting each header and row count from index until it falls inside
     * one. With section 0 having a header and 3 rows and section 1 having 2 rows and no header:
     * index 0 gives (0,-1) for the header, index 2 gives (0,1), and index 4 gives (1,0). A row of
     * -1 marks a header, and an index past the end gives (-1,-1).
     */
    private void GetSectionAndRowFromIndex(int index, int[] sectionAndRow) {
        int numberSections = GetNumTableSections();
        for (int section = 0; section < numberSections; section++) {
            if (DoesSectionHaveHeader(section)) {
                if (index == 0) {
                    sectionAndRow[0] = section;
                    sectionAndRow[1] = -1;
                    return;
                }
                index--;
            }
            int numberRows = GetNumberOfRowsInSection(section);
            if (index < numberRows) {
                sectionAndRow[0] = section;
                sectionAndRow[1] = index;
                return;
            }
            index -= numberRows;
        }
        sectionAndRow[0] = -1;
        sectionAndRow[1] = -1;
    }

    @Override
    public int getViewTypeCount() {
        return kViewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        int[] sectionAndRow = new int[2];
        GetSectionAndRowFromIndex(position, sectionAndRow);
        // For a header position, the row passed to GetViewTypeForTableCell is -1.
        if (sectionAndRow[0] != -1)
            return GetViewTypeForTableCell(sectionAndRow[0], sectionAndRow[1]);
        return kViewTypeUnknown;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] sectionAndRow = new int[2];
        GetSectionAndRowFromIndex(position, sectionAndRow);
        // An out-of-range position yields a null view.
        if (sectionAndRow[0] == -1)
            return null;
        if (sectionAndRow[1] == -1)
            return GetViewForSectionHeader(sectionAndRow[0], convertView, parent);
        return GetViewForTableCell(sectionAndRow[0], sectionAndRow[1], convertView, parent);
    }

    /**
     * Header and out-of-range positions reach HandleClick with a row of -1, and a section of -1 as
     * well when out of range.
     */
    public AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int[] sectionAndRow = new int[2];
            GetSectionAndRowFromIndex(position, sectionAndRow);
            HandleClick(sectionAndRow[0], sectionAndRow[1]);
        }
    };
}
