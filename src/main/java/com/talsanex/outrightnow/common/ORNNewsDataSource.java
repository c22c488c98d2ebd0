/*
 * Shows a news cobrand's RSS feed as a table with one section. StartLoadingData records the view
 * with the usage tracker, creates a new ORNRssFeed, and asks the shared XML downloader to fill it
 * from the cobrand's RSS URL, with this object as the delegate. When the download finishes or
 * fails, the callback clears _requestId (a failure also keeps the error) and calls
 * notifyDataSetChanged so the table is rebuilt. The row count, cell building, view type and click
 * handling all pick between the same three states: the default cell, a single error row when the
 * feed is empty, or one row per article.
 */
package com.talsanex.outrightnow.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

// Gets data and such for the table view
//
public class ORNNewsDataSource extends ORNDataSource implements ORNXmlDownloader.XmlDownloadDelegate {

    private ORNAPINewsCobrand _newsCobrand = null;
    private ORNRssFeed _feed = null;

    public ORNNewsDataSource(Context context, ORNAPINewsCobrand newsCobrand) {
        super(context);
        _newsCobrand = newsCobrand;
        _requiresLocationToDisplay = false;
    }

    public ORNAPINewsCobrand GetNewsCobrand() {
        return _newsCobrand;
    }

    /**
     * Returns the id that the downloader gives for the new request, and the callbacks below
     * receive it as rid.
     */
    @Override
    int StartLoadingData() {
        // Track this usage
        ORNAPIUsageTracker.GetInstance().TrackUsage(ORNAPIUsageTracker.ORNAPIUsageTrackerType.NewsView, _newsCobrand.cobrandId.Value());

        // Each load parses into a new feed object, so the table never shows articles left over
        // from an earlier load while the new one is running.
        _feed = new ORNRssFeed();

        // Setup the download
        return ORNXmlDownloader.GetInstance().MakeRequest(_newsCobrand.rssUrl.Value(), _feed, this);
    }

    @Override
    void StartResortingData() {
        // Nothing needed here
    }

    @Override
    boolean CanFilter() {
        return false;
    }

    @Override
    boolean CanRefresh() {
        return true;
    }

    @Override
    void Refresh() {
        ReloadData();
    }

    @Override
    String GetTitle() {
        return _newsCobrand.name.Value();
    }

    /**
     * Uses the menu description when it is not empty; otherwise the cobrand name is formatted, so
     * a cobrand named "Daily" gives "News by Daily".
     */
    @Override
    String GetFullTitle() {
        return (_newsCobrand.menuDescription.Value().length() > 0) ? _newsCobrand.menuDescription.Value() : String.format("News by %s", _newsCobrand.name.Value());
    }

    @Override
    Bitmap GetTitleBitmap() {
        return _newsCobrand.titleBarImage;
    }

    @Override
    int GetNumTableSections() {
        return 1;
    }

    @Override
    int GetNumberOfRowsInSection(int section) {
        // A positive _requestId means a download is still running, and that gives one row.
        // Otherwise there is one row per parsed item, or one error row when there are none. For
        // example, 7 items give 7 rows and 0 items give 1 row.
        return (_requestId > 0) ? 1 : (_feed.mItems.GetValue().size() != 0) ? _feed.mItems.GetValue().size() : 1;
    }

    @Override
    boolean DoesSectionHaveHeader(int section) {
        return false;
    }

    @Override
    View GetViewForSectionHeader(int section, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    View GetViewForTableCell(int section, int row, View convertView, ViewGroup parent) {
        View cell = null;

        // The branch order must match GetViewTypeForTableCell: the default and error cells are
        // kViewTypeText, articles are kViewTypeNews.
        if (ShouldShowDefaultTableViewCell()) {
            cell = GetDefaultTableViewCell(convertView);
        } else if (_feed.mItems.GetValue().size() == 0) {
            cell = GetTextualCellView("Error loading articles...", convertView);
        } else {
            ORNRssFeedItem item = _feed.mItems.GetValue().get(row);
            cell = GetNewsCellView(item, convertView);
        }

        return cell;
    }

    /**
     * Uses the same conditions as GetViewForTableCell, so a recycled convertView always matches
     * the cell that will be built.
     */
    @Override
    int GetViewTypeForTableCell(int section, int row) {
        return (ShouldShowDefaultTableViewCell() || _feed.mItems.GetValue().size() == 0) ? kViewTypeText : kViewTypeNews;
    }

    @Override
    void HandleClick(int section, int row) {
        if (ShouldShowDefaultTableViewCell()) {
            HandleDefaultTableViewCellClick();
        } else {
            // Opens it in a browser
            if (_feed.mItems.GetValue().size() != 0) {
                ORNRssFeedItem item = _feed.mItems.GetValue().get(row);
                String url = item.mLink.Value();

                // Uri parsing or an activity that cannot be started, such as when no browser
                // handles the link, is reported to the user as a long toast instead of crashing.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    _mainActivityContext.startActivity(i);
                } catch (Exception ex) {
                    Toast.makeText(_mainActivityContext, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The parsed items are already in _feed, so clearing the pending id is enough to move the row
     * count from the loading row to the articles.
     */
    @Override
    public void XmlDownloadDidFinish(int rid, ORNXmlParsableObject obj) {
        _requestId = 0;

        // Refresh the table display
        notifyDataSetChanged();
    }

    /**
     * The error is kept for the base data source, and the empty feed then makes the table show the
     * "Error loading articles..." row.
     */
    @Override
    public void XmlDownloadDidFail(int rid, Exception error) {
        _requestError = error;
        _requestId = 0;

        // Refresh the table display
        notifyDataSetChanged();
    }
}
