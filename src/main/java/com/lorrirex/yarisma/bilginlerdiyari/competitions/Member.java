/*
 * Holds one member as fifteen strings: number, name, age and gender, image, then region, city and
 * district, with city and district each given as a number and a name. Status, contest count,
 * points and level follow last. MemberAdapter reads the names and counts for display, while the
 * matching number fields are kept beside each name.
 */
package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * One member of this device's member list. status "0" means awaiting approval; levelNo is the
 * member's level group. gender is kept but never read.
 */
public class Member {

    String no;
    String name;
    String age;
    String gender;
    String image;
    String regionNo;
    String cityNo;
    /**
     * MemberAdapter joins cityName and districtName into one "city / district" line.
     */
    String cityName;
    String districtNo;
    String districtName;
    /**
     * Status is text, so comparing it with "0" needs equals.
     */
    String status;
    String contestCount;
    String points;
    String levelNo;
    String levelName;

    /**
     * All fifteen parameters are Strings, so a swap such as cityNo with cityName still compiles;
     * keep the order of the field list above.
     */
    public Member(String no, String name, String age, String gender, String image, String regionNo, String cityNo, String cityName, String districtNo, String districtName, String status, String contestCount, String points, String levelNo, String levelName) {
        this.no = no;
        this.name = name;
        this.age = age;
        this.gender = gender;
        this.image = image;
        this.regionNo = regionNo;
        this.cityNo = cityNo;
        this.cityName = cityName;
        this.districtNo = districtNo;
        this.districtName = districtName;
        this.status = status;
        this.contestCount = contestCount;
        this.points = points;
        this.levelNo = levelNo;
        this.levelName = levelName;
    }

    public String getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public String getAge() {
        return age;
    }

    public String getImage() {
        return image;
    }

    public String getRegionNo() {
        return regionNo;
    }

    public String getCityNo() {
        return cityNo;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistrictNo() {
        return districtNo;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getStatus() {
        return status;
    }

    public String getContestCount() {
        return contestCount;
    }

    public String getPoints() {
        return points;
    }

    public String getLevelNo() {
        return levelNo;
    }

    public String getLevelName() {
        return levelName;
    }
}
