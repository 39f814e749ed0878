package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * Holds twenty string slots with no validation. Setters store whatever they are given, null
 * included. Getters exist only for value1, value5, value7, value9 and value11 to value20. Outside
 * this package, value2, value3, value4, value6, value8 and value10 can be written but not read.
 */
public class Record {

    String value1;
    String value2;
    String value3;
    String value4;
    String value5;
    String value6;
    String value7;
    String value8;
    String value9;
    String value10;
    String value11;
    String value12;
    String value13;
    String value14;
    String value15;
    String value16;
    String value17;
    String value18;
    String value19;
    String value20;

    /**
     * Getters and setters are interleaved, so a getter's position says nothing about which setter
     * sits next to it.
     */
    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getValue5() {
        return value5;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getValue7() {
        return value7;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public String getValue9() {
        return value9;
    }

    public void setValue4(String value4) {
        this.value4 = value4;
    }

    public String getValue11() {
        return value11;
    }

    public void setValue5(String value5) {
        this.value5 = value5;
    }

    public String getValue12() {
        return value12;
    }

    public void setValue6(String value6) {
        this.value6 = value6;
    }

    public String getValue13() {
        return value13;
    }

    public void setValue7(String value7) {
        this.value7 = value7;
    }

    public String getValue14() {
        return value14;
    }

    public void setValue8(String value8) {
        this.value8 = value8;
    }

    public String getValue15() {
        return value15;
    }

    public void setValue9(String value9) {
        this.value9 = value9;
    }

    public String getValue16() {
        return value16;
    }

    public void setValue10(String value10) {
        this.value10 = value10;
    }

    public String getValue17() {
        return value17;
    }

    public void setValue11(String value11) {
        this.value11 = value11;
    }

    public String getValue18() {
        return value18;
    }

    public void setValue12(String value12) {
        this.value12 = value12;
    }

    public String getValue19() {
        return value19;
    }

    public void setValue13(String value13) {
        this.value13 = value13;
    }

    public String getValue20() {
        return value20;
    }

    public void setValue14(String value14) {
        this.value14 = value14;
    }

    public void setValue15(String value15) {
        this.value15 = value15;
    }

    public void setValue16(String value16) {
        this.value16 = value16;
    }

    public void setValue17(String value17) {
        this.value17 = value17;
    }

    public void setValue18(String value18) {
        this.value18 = value18;
    }

    public void setValue19(String value19) {
        this.value19 = value19;
    }

    public void setValue20(String value20) {
        this.value20 = value20;
    }

    // Named forms used by the database and the screens: valueN is the N-th column of tbyarismadetay.
    public void setId(String value1) {
        this.value1 = value1;
    }

    public void setCompetitionId(String value2) {
        this.value2 = value2;
    }

    public void setMemberNo(String value3) {
        this.value3 = value3;
    }

    public void setActionNo(String value4) {
        this.value4 = value4;
    }

    public void setQuestionNo(String value5) {
        this.value5 = value5;
    }

    public void setCategoryNo(String value6) {
        this.value6 = value6;
    }

    public void setCategoryName(String value7) {
        this.value7 = value7;
    }

    public void setSubCategoryNo(String value8) {
        this.value8 = value8;
    }

    public void setSubCategoryName(String value9) {
        this.value9 = value9;
    }

    public void setDetailNo(String value10) {
        this.value10 = value10;
    }

    public void setDetailName(String value11) {
        this.value11 = value11;
    }

    public void setQuestionText(String value12) {
        this.value12 = value12;
    }

    public void setOptions(String value13) {
        this.value13 = value13;
    }

    public void setAnswer(String value14) {
        this.value14 = value14;
    }

    public void setAnswerIndex(String value15) {
        this.value15 = value15;
    }

    public void setQuestionTime(String value16) {
        this.value16 = value16;
    }

    public void setPoints(String value17) {
        this.value17 = value17;
    }

    public void setImage(String value18) {
        this.value18 = value18;
    }

    public void setStatus(String value19) {
        this.value19 = value19;
    }

    public void setOrder(String value20) {
        this.value20 = value20;
    }

    public String getPoints() {
        return value17;
    }

    public String getDuration() {
        return value16;
    }

    public String getQuestionText() {
        return value12;
    }

    public String getAnswer() {
        return value14;
    }

    public String getCategory() {
        return value7;
    }

    public String getImageUrl() {
        return value18;
    }
}
