/*
 * Loads the favorite places from Favorite.dat in the app cache directory into the shared
 * ORNAPIObjectCache list and shows them as one headerless section. The static writer saves that
 * same list in the format the reader expects. Clicking a row opens ViewPlaceActivity for the
 * favorite's id. No download is started.
 */
package com.talsanex.outrightnow.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class ORNFavoriteDataSource extends ORNDataSource implements ORNXmlDownloader.XmlDownloadDelegate {

    public ORNFavoriteDataSource(Context context) {
        super(context);
        // Reads from disk only when the shared list is empty, so favorites already in memory are
        // not replaced by the file's copy.
        if( ORNAPIObjectCache.GetInstance()._favoritePlaces.size()==0)
            readFavoriteArrayFromFile();
    }

    /**
     * Reads an int count, then that many ORNFavorite objects. The list is cleared only after the
     * count is read, so a missing file leaves it unchanged, while a failure partway keeps the
     * favorites read so far. Each failure is only printed.
     */
    public void readFavoriteArrayFromFile() {

        File file = getFavoriteFile(_applicationContext);
        // try-with-resources closes the file stream even when reading throws.
        try (FileInputStream fis = new FileInputStream(file)) {
            ObjectInputStream is = new ObjectInputStream(fis);
            int size = is.readInt();
            ORNAPIObjectCache.GetInstance()._favoritePlaces.clear();
            for (int i = 0; i < size; i++) {
                ORNFavorite favorite = (ORNFavorite) is.readObject();
                ORNAPIObjectCache.GetInstance()._favoritePlaces.add(favorite);
            }
            Log.d("Size", "Reading Finished : Size = " + ORNAPIObjectCache.GetInstance()._favoritePlaces.size());
            is.close();
        }catch(FileNotFoundException e) {
            e.printStackTrace();
        }catch(StreamCorruptedException e)
        {
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }catch(ClassNotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Favorite.dat in the cache directory, which both readFavoriteArrayFromFile and
     * writeFavoriteArrayToFile use.
     */
    private static File getFavoriteFile(Context context) {
        return new File(context.getCacheDir().getAbsoluteFile() + File.separator + "Favorite.dat");
    }

    /**
     * Writes the favorites in the format readFavoriteArrayFromFile reads: an int count, then that
     * many ORNFavorite objects. Exceptions are only printed.
     */
    public static void writeFavoriteArrayToFile(Context context) {

        File file = getFavoriteFile(context);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeInt(ORNAPIObjectCache.GetInstance()._favoritePlaces.size());
            for (ORNFavorite favorite : ORNAPIObjectCache.GetInstance()._favoritePlaces) {
                os.writeObject(favorite);
            }
            os.close();
        }catch(IOException e){
            e.printStackTrace();
        }
    }


    /**
     * Returning 0 leaves no pending request, since the favorites come from the file rather than a
     * download.
     */
    int StartLoadingData() {
        return 0;
    }

    void StartResortingData() {

    }

    boolean CanFilter() {
        return false;
    }

    boolean CanRefresh() {
        return false;
    }

    void Refresh() {

    }

    String GetTitle() {
        return "My Favorites";
    }

    String GetFullTitle() {
        return "My Favorites";
    }

    Bitmap GetTitleBitmap() {
        return null;
    }

    int GetNumTableSections() {
        return 1;
    }

    int GetNumberOfRowsInSection(int section) {

        // The row count follows the shared list on every call.
        return ORNAPIObjectCache.GetInstance()._favoritePlaces.size();
    }

    boolean DoesSectionHaveHeader(int section) {
        return false;
    }

    View GetViewForSectionHeader(int section, View v, ViewGroup parent) {
        return null;
    }

    int GetViewTypeForTableCell(int section, int row) {
        return 0;
    }

    @Override
    void HandleClick(int section, int row) {

        Intent i = new Intent(_mainActivityContext, ViewPlaceActivity.class);
        // Only the favorite's id is passed on, under ViewPlaceActivity.PLACE_EXTRA. This needs
        // SetMainActivityContext to have been called first.
        i.putExtra(ViewPlaceActivity.PLACE_EXTRA, ORNAPIObjectCache.GetInstance()._favoritePlaces.get(row).id);
        _mainActivityContext.startActivity(i);
    }

    View GetViewForTableCell(int section, int row, View v, ViewGroup parent) {
        ORNFavorite favItem = ORNAPIObjectCache.GetInstance()._favoritePlaces.get(row);
        return GetFavoriteCellView(favItem,v);
    }

    @Override
    public void XmlDownloadDidFinish(int rid, ORNXmlParsableObject obj) {

    }

    @Override
    public void XmlDownloadDidFail(int rid, Exception error) {
        Log.i("Downloading", "Failed");
    }
}
