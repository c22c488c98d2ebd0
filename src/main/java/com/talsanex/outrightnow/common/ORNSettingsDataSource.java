/*
 * Builds a two-row settings table: "Contact Us", and "About This App" with the app's version name.
 * The constructor starts location updates and registers a local broadcast receiver for the object
 * cache's locations-updated notification, which reloads the table. The registration lasts until
 * Reset unregisters it. Clicking a row opens the app cobrand's contact or about URL in a browser
 * when that URL is not null. Nothing is downloaded: StartLoadingData starts no request and returns
 * 0.
 */
package com.talsanex.outrightnow.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talsanex.outrightnow.ORNCobrandedApp;

// Gets data and such for the settings table view
//
public class ORNSettingsDataSource extends ORNDataSource {

    public ORNSettingsDataSource(Context context) {
        super(context);

        // Settings options do not require a location to display
        _requiresLocationToDisplay = false;
        // Started here even though this table does not need a location to display.
        StartLocationUpdates();

        // Watch for location notifications
        LocalBroadcastManager.getInstance(_applicationContext).registerReceiver(_locationsUpdatedReceiver, new IntentFilter(ORNAPIObjectCache.LOCATIONS_UPDATED_NOTIFICATION));
    }

    @Override
    void Reset() {
        super.Reset();
        // Removes the receiver registered in the constructor; after Reset, location updates no
        // longer reload this table.
        LocalBroadcastManager.getInstance(_applicationContext).unregisterReceiver(_locationsUpdatedReceiver);
    }

    /**
     * Field initializers run before the constructor body that follows super, so this receiver
     * already exists when the constructor registers it.
     */
    private BroadcastReceiver _locationsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refresh the table contents
            ReloadData();
        }
    };

    @Override
    int StartLoadingData() {
        // Nothing needed here
        return 0;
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
        return false;
    }

    @Override
    void Refresh() {
    }

    @Override
    String GetTitle() {
        return "Settings";
    }

    @Override
    String GetFullTitle() {
        return "Settings";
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
        return 2;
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
        View view = null;

        if (ShouldShowDefaultTableViewCell()) {
            view = GetDefaultTableViewCell(convertView);
        } else {
            String primary = "";
            String secondary = "";

            if (row == 0) {
                primary = "Contact Us";
                secondary = "";
            } else if (row == 1) {
                primary = "About This App";

                try {
                    // Looks up this app's own package to read its version name. Any exception
                    // leaves the secondary text empty instead of failing the row.
                    PackageInfo pInfo = _applicationContext.getPackageManager().getPackageInfo(_applicationContext.getPackageName(), 0);
                    secondary = pInfo.versionName;
                } catch (Exception ex) {}
            }
            // Both rows use the multi-value cell, matching the value type reported by
            // GetViewTypeForTableCell.
            view = GetMultiValueCellView(primary, secondary, convertView);
        }

        return view;
    }

    @Override
    int GetViewTypeForTableCell(int section, int row) {
        // The default cell is a text row; the others are multi-value rows.
        return (ShouldShowDefaultTableViewCell()) ? kViewTypeText : kViewTypeValue;
    }

    @Override
    void HandleClick(int section, int row) {
        // Each row opens its URL only when the cobrand supplies one; a null URL makes the click do
        // nothing.
        if (row == 0) {
            String url = ORNCobrandedApp.appCobrand.GetContactUsURL();
            if (url != null) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    _mainActivityContext.startActivity(i);
                } catch (Exception ex) {
                    Toast.makeText(_mainActivityContext, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else if (row == 1) {
            String url = ORNCobrandedApp.appCobrand.GetAboutURL();
            if (url != null) {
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
}
