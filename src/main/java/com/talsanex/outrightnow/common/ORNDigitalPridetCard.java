/*
 * Shows the favorite places kept in the shared ORNAPIObjectCache list as one headerless section,
 * using the favorite row layout. It starts no download, never resorts, and ignores clicks.
 */
package com.talsanex.outrightnow.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ORNDigitalPridetCard extends ORNDataSource implements ORNXmlDownloader.XmlDownloadDelegate{
    public ORNDigitalPridetCard(Context context) {
        super(context);


    }

    @Override
    int StartLoadingData() {
        // Returning 0 leaves _requestId at 0, so the default cell never shows "Loading..." for
        // this source.
        return 0;
    }

    @Override
    void StartResortingData() {

    }

    @Override
    boolean CanFilter() {
        return false;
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
        return "Digital Pride Card";
    }

    @Override
    String GetFullTitle() {
        return "Digital Pride Card";
    }

    @Override
    Bitmap GetTitleBitmap() {
        return null;
    }

    @Override
    int GetNumTableSections() {
        return 1;
    }

    @Override
    int GetNumberOfRowsInSection(int section) {

        // Read on every call, so the row count follows the shared list as it is now.
        return ORNAPIObjectCache.GetInstance()._favoritePlaces.size();
    }

    @Override
    boolean DoesSectionHaveHeader(int section) {
        return false;
    }

    @Override
    View GetViewForSectionHeader(int section, View v, ViewGroup parent) {
        return null;
    }

    @Override
    View GetViewForTableCell(int section, int row, View v, ViewGroup parent) {
        // Rows index the shared list directly; the section is always 0 because there is one
        // section.
        ORNFavorite favItem = ORNAPIObjectCache.GetInstance()._favoritePlaces.get(row);
        return GetFavoriteCellView(favItem, v);
    }

    @Override
    int GetViewTypeForTableCell(int section, int row) {
        // Every row reports type 0, kViewTypeUnknown, so all rows share one recycling pool.
        return 0;
    }

    @Override
    void HandleClick(int section, int row) {

    }

    @Override
    public void XmlDownloadDidFinish(int rid, ORNXmlParsableObject obj) {

    }

    @Override
    public void XmlDownloadDidFail(int rid, Exception error) {
        Log.i("Downloading", "Failed");
    }
}
