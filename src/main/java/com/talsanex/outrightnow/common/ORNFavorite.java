/*
 * Holds one favorite place as a plain serializable record. ORNFavoriteDataSource stores and loads
 * these with Java object serialization, and the favorite row view shows its name, categories,
 * description, distance and image.
 */
package com.talsanex.outrightnow.common;

import java.io.Serializable;

public class ORNFavorite implements Serializable {

    /**
     * Java serialization checks this value when reading, so changing it makes existing
     * Favorite.dat files fail to load.
     */
    private static final long serialVersionUID = 1L;

    public int          id;
    public String       name;
    public String    categories;
    public String    description;
    public String    distance;
    public String       imageUrl;
    public float       latitude;
    public float       longitude;
    public String       street;
    public String       city;
    public String       state;
    public String       country;
    public String       zip;
    public String       facebookLink;
    public String       googleLink;
    public String       website;
    public String       phone;
    public int          numEvents;

    /**
     * Starts with id -1, empty strings and zero numbers. An empty imageUrl makes the favorite row
     * skip image loading.
     */
    public ORNFavorite(){
        id = -1;
        name = "";
        categories ="";
        description = "";
        distance="";
        imageUrl= "";
        latitude = 0 ;
        longitude = 0;
        street ="";
        city ="";
        state  ="";
        country  ="";
        zip ="";
        facebookLink="";
        googleLink ="";
        website ="";
        phone ="";
        numEvents =0;
    }
}
