/*
 * Reads a bundled text asset of name/value pairs and keeps the API key, access token and
 * contact-list id that the contact-service calls need. The constructor does all the reading, so
 * the values are ready once the object exists, and the setters let callers replace them
 * afterwards.
 */
package com.talsanex.outright.now.constantContact;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class ConstantContactsAccount {
    /**
     * Offset added to a numeric contact id to make a card number, so contact id 12 becomes card
     * 30012.
     */
    public static final int CARDIDSBASE = 30000;
    private String _apiKey = "";
    private String _accessToken = "";
    private String _contactListId = "";

    private String _constantContactsConfigFyle = "ConstantContactsConfig.txt";


    public ConstantContactsAccount(AssetManager assets) {

        InputStream istr = null;

        try {

            istr = assets.open(_constantContactsConfigFyle);

            String allText = AssetsFilesUtilities.loadTextFile(istr);

            // Splitting on runs of colons and semicolons turns text like "APIkey:k1;ListId:7" into
            // alternating names and values: APIkey, k1, ListId, 7.
            String[] lstAllText = allText.split("[:;]+");

            for (int i=0 ; i < lstAllText.length ; i++){
                // A name that follows a semicolon and a Windows line break keeps the CRLF at its
                // start, so both spellings are matched; the value is the next token, and i skips
                // past it.
                if (lstAllText[i].equals("APIkey") || lstAllText[i].equals("\r\nAPIkey")) {
                    setApiKey(lstAllText[i+1]);
                    i++;
                } else if (lstAllText[i].equals("AccessToken") || lstAllText[i].equals("\r\nAccessToken")) {
                        setAccessToken(lstAllText[i+1]);
                        i++;
                } else if (lstAllText[i].equals("ListId") || lstAllText[i].equals("\r\nListId")) {
                        setContactListId(lstAllText[i+1]);
                        i++;
                }
            }

        } catch (IOException e) {
            // a missing config file leaves the defaults in place
        } finally {
            // The stream is closed only when open succeeded, and a failed close is ignored.
            if (istr != null) {
                try {
                    istr.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

    }

    public String getApiKey() {
        return _apiKey;
    }

    public void setApiKey(String _apiKey) {
        this._apiKey = _apiKey;
    }

    public String getAccessToken() {
        return _accessToken;
    }

    public void setAccessToken(String _accessToken) {
        this._accessToken = _accessToken;
    }

    public String getContactListId() {
        return _contactListId;
    }

    public void setContactListId(String _contactListId_OutrightNOW_Contacts) {
        this._contactListId = _contactListId_OutrightNOW_Contacts;
    }
}
