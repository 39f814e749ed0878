/*
 * Holds a city's id, its region's id and its name as strings, all three taken straight from the
 * constructor.
 */
package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * One city of the registration lists; regionId ties it to a region. Id "0" is the
 * placeholder entry.
 */
public class City {

    String id;
    String regionId;
    String name;

    public City(String id, String regionId, String name) {
        this.id = id;
        this.regionId = regionId;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getName() {
        return name;
    }
}
