/*
 * Persists a user's registration (email, zip code, card id and contact id) in a private
 * SharedPreferences file. It also tracks whether the daily registration check has already run
 * today. registerUser and unRegisterUser write all four keys together with apply(), and
 * isUserRegistered requires all four to be present. The getters return an empty string when a key
 * is missing.
 */
package com.talsanex.outrightnow.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RegistrationManager {
    public static final String PREFERENCESFILE = "registrationFilev2";

    private Context _context;
    private SharedPreferences _registrationPreferences;

    private static String _checkedKey = "lassCheckDatev1";
    private String _emailKey = "emailv1";
    private String _zipCodeKey = "zipeCodev1";
    private String _cardIdKey = "cardIdv1";
    private String _constantContactIdKey = "constantContactIdv1";


    public RegistrationManager(Context context){
        _context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        _registrationPreferences = _context.getSharedPreferences(PREFERENCESFILE, 0);
    }

    public boolean isUserRegistered() throws Exception {
        // Returns true only when all four keys hold a value; after unRegisterUser every key is
        // gone and this returns false.
        return (_registrationPreferences.getString(_emailKey, null) != null
                && _registrationPreferences.getString(_cardIdKey, null) != null
                && _registrationPreferences.getString(_zipCodeKey, null) != null
                && _registrationPreferences.getString(_constantContactIdKey, null) != null);
    }

    public void registerUser(String email, String zipCode, String cardId, String constantContactId) {
        SharedPreferences.Editor editRegistrationInfo = _registrationPreferences.edit();
        editRegistrationInfo.putString(_emailKey, email);
        editRegistrationInfo.putString(_cardIdKey, cardId);
        editRegistrationInfo.putString(_constantContactIdKey, constantContactId);
        editRegistrationInfo.putString(_zipCodeKey, zipCode);

        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a later isUserRegistered sees the new values.
        editRegistrationInfo.apply();
    }

    public void unRegisterUser() {
        SharedPreferences.Editor editRegistrationInfo = _registrationPreferences.edit();
        // Passing null to putString removes the key.
        editRegistrationInfo.putString(_emailKey, null);
        editRegistrationInfo.putString(_cardIdKey, null);
        editRegistrationInfo.putString(_constantContactIdKey, null);
        editRegistrationInfo.putString(_zipCodeKey, null);

        editRegistrationInfo.apply();
    }

    public boolean isRegistrationCheckedToady() {
        String format = "dd/MM/yyyy";
        SimpleDateFormat dateFormater = new SimpleDateFormat(format);
        Date nowDate = new Date();
        Date lassCheckedDate = new Date();
        String now = "";
        try {
            now = dateFormater.format(nowDate);
            // Formatting today as dd/MM/yyyy and parsing it back drops the time of day, leaving
            // midnight. The default 1/1/1000 makes the very first call look stale.
            nowDate = dateFormater.parse(now);
            lassCheckedDate = dateFormater.parse(_registrationPreferences.getString(_checkedKey, "1/1/1000"));
        } catch (ParseException e) {
        }

        // The first call on a given day finds today's midnight after the stored day, saves today
        // and returns false. A later call that day compares equal dates, after() is false, and it
        // returns true.
        if (nowDate.after(lassCheckedDate)) {
            SharedPreferences.Editor editRegistrationInfo = _registrationPreferences.edit();
            editRegistrationInfo.putString(_checkedKey, now);
            editRegistrationInfo.apply();
            return false;
        }
        return true;
    }

    public String getEmail(){
        return _registrationPreferences.getString(_emailKey, "");
    }

    public String getMemberId(){
        return _registrationPreferences.getString(_cardIdKey, "");
    }

    public String getZipCode(){
        return _registrationPreferences.getString(_zipCodeKey, "");
    }

    public String getConstantContactId(){
        return _registrationPreferences.getString(_constantContactIdKey, "");
    }
}
