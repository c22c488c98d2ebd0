/*
 * Lists businesses near the current user location for a place cobrand (or for no cobrand, using
 * generic titles). StartLoadingData builds a request URL from the location, the search distance,
 * the result cap, the chosen categories and whether a user-chosen location is in use, then
 * downloads into a new ORNAPIPlaces. On success the places are sorted by distance into
 * _placesSorted, and an empty result raises the search distance one step. The row count,
 * GetViewForTableCell, GetViewTypeForTableCell and HandleClick must all apply the same layout.
 * With results, an optional instructions row comes first, then the places, then a summary row.
 * Without results, there are two message rows, plus instructions as row 2 when the cobrand has an
 * instructions title.
 */
package com.talsanex.outrightnow.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;
import java.util.Set;

// Gets data and such for the table view
//
public class ORNPlaceDataSource extends ORNDataSource implements ORNXmlDownloader.XmlDownloadDelegate {

    /**
     * May be null; the title, full title and bitmap getters then fall back to generic text or no
     * image.
     */
    private ORNAPIPlaceCobrand _placeCobrand = null;

    /**
     * The most places the server is asked to return; it is passed into the URL and echoed by the
     * summary row's "Showing closest" count.
     */
    private int _maxResults = 0;

    private ORNAPIPlaces _places = null;
    /**
     * Null until a download finishes, and also after a failure; the table code treats null the
     * same as an empty list.
     */
    private List<ORNAPIPlace> _placesSorted = null;

    public ORNPlaceDataSource(Context context, ORNAPIPlaceCobrand placeCobrand) {
        super(context);
        _placeCobrand = placeCobrand;
        // Sets the starting distance through the base class so that loading and widening both read
        // the same value with GetSearchDistance.
        SetSearchDistance(15000);
        _maxResults = 100;
    }

    public ORNAPIPlaceCobrand GetPlaceCobrand() {
        return _placeCobrand;
    }

    @Override
    int StartLoadingData() {
        int requestId = 0;

        // Load the options used with this search
        SetupSearchOptions();

        // Setup the download
        _places = new ORNAPIPlaces();
        // Clears the old sort so the table shows the no-results layout until the new download
        // finishes.
        _placesSorted = null;

        // Without a location no request is made and 0 is returned, leaving _places empty.
        if (_currentUserLocation != null) {
            Location location = _currentUserLocation;
            int distance = GetSearchDistance();
            int results = _maxResults;
            Set<Integer> categories = GetSearchCategories();
            // The flag sent to the server is the inverse of _usingActualLocation, so it is true
            // only when a user-chosen location replaces the device position.
            boolean usingUserLocation = !_usingActualLocation;

            String url = ORNAPIRequest.UrlForAllPlacesNear(location, distance, results, categories, usingUserLocation, _placeCobrand);
            requestId = ORNXmlDownloader.GetInstance().MakeRequest(url, _places, this);
        }

        return requestId;
    }

    @Override
    void StartResortingData() {
        // Sorts the places already downloaded again, for example after the location changes,
        // without a new download.
        _placesSorted = _places.GetPlacesSortedByDistanceFromCurrentLocation();
    }

    @Override
    boolean CanFilter() {
        return true;
    }

    @Override
    boolean CanRefresh() {
        return false;
    }

    @Override
    void Refresh() {
    }

    @Override
    String GetTitle() {
        return (_placeCobrand != null && _placeCobrand.name != null) ? _placeCobrand.name.Value() : "Businesses";
    }

    @Override
    String GetFullTitle() {
        return (_placeCobrand != null) ?
                ((_placeCobrand.menuDescription != null && _placeCobrand.menuDescription.Value().length() > 0) ?
                        _placeCobrand.menuDescription.Value() :
                        String.format("Businesses by %s", _placeCobrand.name.Value())) :
                "Nearby Businesses";
    }

    @Override
    Bitmap GetTitleBitmap() {
        return (_placeCobrand != null) ? _placeCobrand.titleBarImage : null;
    }

    @Override
    int GetNumTableSections() {
        return 1;
    }

    @Override
    int GetNumberOfRowsInSection(int section) {
        int numRows = 0;

        if (ShouldShowDefaultTableViewCell()) {
            numRows = 1;
        } else {
            // If we have results, add a cell for each one, offset by 1 if the instructions row needs to be added
            numRows = (_placesSorted != null) ? _placesSorted.size() : 0;

            // Either justify the message, or instructions, or both, vertically
            numRows++;
            // Ensures at least two rows when there are no places: the "Sorry, no businesses found"
            // row 0 and the coverage row 1. For example, 0 places give 0+1=1, which is raised to
            // 2, and to 3 with instructions. 5 places with instructions give 5+1+1=7:
            // instructions, 5 places and the summary.
            if (numRows == 1) ++numRows;
            if (_placeCobrand != null && _placeCobrand.instructionsTitle.Value() != null && _placeCobrand.instructionsTitle.Value().length() > 0) ++numRows;
        }

        return numRows;
    }

    @Override
    boolean DoesSectionHaveHeader(int section) {
        return false;
    }

    @Override
    View GetViewForSectionHeader(int section, View convertView, ViewGroup parent) {
        return null;
    }

    private View GetInstructionsCell(View convertView) {
        return GetSubtitleCellView(_placeCobrand.instructionsTitle.Value(), _placeCobrand.instructionsSubtitle.Value(), convertView);
    }

    @Override
    View GetViewForTableCell(int section, int row, View convertView, ViewGroup parent) {
        View cell = null;

        if (_placesSorted != null && _placesSorted.size() > 0) {
            // If we have results, add a cell for each one, offset by 1 if the instructions row needs to be added
            if (_placeCobrand != null && _placeCobrand.instructionsTitle.Value() != null && _placeCobrand.instructionsTitle.Value().length() > 0) --row;

            if (row == -1) {
                // The instructions cell, linking to the cobrand's site
                cell = GetInstructionsCell(convertView);
            } else {
                // The index past the last place is the trailing summary row added by the extra ++
                // in GetNumberOfRowsInSection.
                if (row >= _placesSorted.size()) {
                    cell = GetSubtitleCellView(String.format("Showing closest %d businesses.", _placesSorted.size()), "Tap Filter to view more businesses.", convertView);
                } else {
                    ORNAPIPlace place = _placesSorted.get(row);
                    cell = GetPlaceCellView(place, _placeCobrand, convertView);
                }
            }
        } else {
            // Display a message with no data
            if (ShouldShowDefaultTableViewCell()) {
                cell = GetDefaultTableViewCell(convertView);
            } else if (row == 2 && _placeCobrand != null && _placeCobrand.instructionsTitle.Value() != null && _placeCobrand.instructionsTitle.Value().length() > 0) {
                cell = GetInstructionsCell(convertView);
            } else if (row == 0) {
                cell = GetSubtitleCellView("Sorry, no businesses found", "in the category(ies) selected.", convertView);
            } else {
                cell = GetSubtitleCellView("We're working to expand coverage.", "Check back soon or _email us your requests!", convertView);
            }
        }

        return cell;
    }

    @Override
    int GetViewTypeForTableCell(int section, int row) {
        // Types must agree with the cells built: text for the default cell, subtitle for messages
        // and instructions, event-or-place for a place.
        int type = kViewTypeSubtitle; // Loading or Complete message

        // The row is shifted exactly as in GetViewForTableCell, so the instructions and summary
        // rows report the subtitle type and only real places report the event-or-place type.
        if (_placesSorted != null && _placesSorted.size() > 0) {
            if (_placeCobrand != null && _placeCobrand.instructionsTitle.Value() != null && _placeCobrand.instructionsTitle.Value().length() > 0) --row;
            type = (row == -1 || row >= _placesSorted.size()) ? kViewTypeSubtitle : kViewTypeEventOrPlace;
        } else if (ShouldShowDefaultTableViewCell()) {
            type = kViewTypeText;
        }

        return type;
    }

    @Override
    public void HandleClick(int section, int row) {
        if (_placesSorted != null && _placesSorted.size() > 0) {
            if (_placeCobrand != null && _placeCobrand.instructionsTitle.Value() != null && _placeCobrand.instructionsTitle.Value().length() > 0) --row;

            // The instructions row opens the cobrand's instructions URL. Because this check
            // happens after the shift, it can only match when instructions exist.
            if (row == -1) {
                // The instructions cell, linking to the cobrand's site
                try {
                    String url = _placeCobrand.instructionsURL.Value();

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    _mainActivityContext.startActivity(i);
                } catch (Exception ex) {
                    Toast.makeText(_mainActivityContext, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

            } else if (row < _placesSorted.size()) {
                ORNAPIPlace place = _placesSorted.get(row);

                // Show the details of that place
                if (_mainActivityContext != null) {
                    Intent intent = new Intent(_mainActivityContext, ViewPlaceActivity.class);
                    intent.putExtra(ViewPlaceActivity.PLACE_EXTRA, place.placeId.Value());
                    _mainActivityContext.startActivity(intent);
                }
            }
        } else {
            if (ShouldShowDefaultTableViewCell()) {
                HandleDefaultTableViewCellClick();
            } else if (row == 2 && _placeCobrand != null && _placeCobrand.instructionsTitle.Value() != null && _placeCobrand.instructionsTitle.Value().length() > 0) {
                try {
                    String url = _placeCobrand.instructionsURL.Value();

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    _mainActivityContext.startActivity(i);
                } catch (Exception ex) {
                    Toast.makeText(_mainActivityContext, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void XmlDownloadDidFinish(int rid, ORNXmlParsableObject obj) {
        // Sorting here instead of in StartResortingData makes the results available as soon as the
        // download lands.
        _placesSorted = _places.GetPlacesSortedByDistanceFromCurrentLocation();
        _requestId = 0;

        // If we didn't find any results and we are not at the max search distance, widen the search distance
        int distance = GetSearchDistance();
        // Raises the distance to the next step only when nothing was found. For example, 0-4
        // becomes 5, 5-9 becomes 10, 10-24 becomes 25 and 25-49 becomes 50, while 50 or more is
        // left unchanged. A distance of 12 with no results becomes 25. The new value is only
        // stored here; it is used by the next StartLoadingData.
        if (_placesSorted.size() == 0 && distance < 50) {
            if (distance < 5)
                SetSearchDistance(5);
            else if (distance < 10)
                SetSearchDistance(10);
            else if (distance < 25)
                SetSearchDistance(25);
            else if (distance < 50)
                SetSearchDistance(50);
        }

        // Reload the data with this new info
        notifyDataSetChanged();
    }

    @Override
    public void XmlDownloadDidFail(int rid, Exception error) {
        _requestError = error;
        // Clearing the sorted list makes the table fall back to the no-results message rows.
        _placesSorted = null;
        _requestId = 0;

        // Refresh the table display
        notifyDataSetChanged();
    }
}
