package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * One ranking card: type "0" is the whole country, any other type a region. For each of the
 * three places, scoreN and totalN carry the city and the district shown as "city / district".
 */
public class ContestItem {

    String type;
    String region;
    String name1;
    String score1;
    String total1;
    String avatar1;
    String name2;
    String score2;
    String total2;
    String avatar2;
    String name3;
    String score3;
    String total3;
    String avatar3;

    public ContestItem(String type, String region, String name1, String score1, String total1, String avatar1, String name2, String score2, String total2, String avatar2, String name3, String score3, String total3, String avatar3) {
        this.type = type;
        this.region = region;
        this.name1 = name1;
        this.score1 = score1;
        this.total1 = total1;
        this.avatar1 = avatar1;
        this.name2 = name2;
        this.score2 = score2;
        this.total2 = total2;
        this.avatar2 = avatar2;
        this.name3 = name3;
        this.score3 = score3;
        this.total3 = total3;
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

    public String getScore1() {
        return score1;
    }

    public String getTotal1() {
        return total1;
    }

    public String getAvatar1() {
        return avatar1;
    }

    public String getName2() {
        return name2;
    }

    public String getScore2() {
        return score2;
    }

    public String getTotal2() {
        return total2;
    }

    public String getAvatar2() {
        return avatar2;
    }

    public String getName3() {
        return name3;
    }

    public String getScore3() {
        return score3;
    }

    public String getTotal3() {
        return total3;
    }

    public String getAvatar3() {
        return avatar3;
    }
}
