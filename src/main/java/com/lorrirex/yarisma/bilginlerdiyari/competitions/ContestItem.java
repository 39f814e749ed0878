/*
 * Holds one ranking card: its type, its region and the first three places, each place given as
 * name, city, district and avatar. The fourteen strings arrive in that order from the constructor
 * and are read back through numbered getters.
 */
package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * One ranking card: type "0" is the whole country, any other type a region. For each of the
 * three places, cityN and districtN are shown as "city / district".
 */
public class ContestItem {

    String type;
    String region;
    /**
     * Place 1: name, city, district and avatar.
     */
    String name1;
    String city1;
    String district1;
    String avatar1;
    /**
     * Place 2, laid out like place 1.
     */
    String name2;
    String city2;
    String district2;
    String avatar2;
    /**
     * Place 3, laid out like place 1.
     */
    String name3;
    String city3;
    String district3;
    String avatar3;

    /**
     * All fourteen parameters are Strings, so a swapped city and district still compiles; for each
     * place the order is name, city, district, avatar.
     */
    public ContestItem(String type, String region, String name1, String city1, String district1, String avatar1, String name2, String city2, String district2, String avatar2, String name3, String city3, String district3, String avatar3) {
        this.type = type;
        this.region = region;
        this.name1 = name1;
        this.city1 = city1;
        this.district1 = district1;
        this.avatar1 = avatar1;
        this.name2 = name2;
        this.city2 = city2;
        this.district2 = district2;
        this.avatar2 = avatar2;
        this.name3 = name3;
        this.city3 = city3;
        this.district3 = district3;
        this.avatar3 = avatar3;
    }

    public String getType() {
        return type;
    }

    public String getRegion() {
        return region;
    }

    public String getName1() {
        return name1;
    }

    public String getCity1() {
        return city1;
    }

    public String getDistrict1() {
        return district1;
    }

    public String getAvatar1() {
        return avatar1;
    }

    public String getName2() {
        return name2;
    }

    public String getCity2() {
        return city2;
    }

    public String getDistrict2() {
        return district2;
    }

    public String getAvatar2() {
        return avatar2;
    }

    public String getName3() {
        return name3;
    }

    public String getCity3() {
        return city3;
    }

    public String getDistrict3() {
        return district3;
    }

    public String getAvatar3() {
        return avatar3;
    }
}
