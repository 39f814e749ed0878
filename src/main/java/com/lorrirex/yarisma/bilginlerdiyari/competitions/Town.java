/*
 * Holds a district's id, its city's id and its name, all strings from the constructor; cityId
 * matches a City's id as text.
 */
package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * One town (district) of the registration lists; cityId ties it to a city. Id "0" is the
 * placeholder entry.
 */
public class Town {

    String id;
    String cityId;
    String name;

    public Town(String id, String cityId, String name) {
        this.id = id;
        this.cityId = cityId;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getCityId() {
        return cityId;
    }

    public String getName() {
        return name;
    }
}
