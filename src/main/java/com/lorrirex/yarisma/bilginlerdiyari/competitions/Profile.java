package com.lorrirex.yarisma.bilginlerdiyari.competitions;

/**
 * Holds ten string slots. Getters exist only for info3 and info6 to info10. Outside this package,
 * info1, info2, info4 and info5 can be set but not read back.
 */
public class Profile {

    String info1;
    String info2;
    String info3;
    String info4;
    String info5;
    String info6;
    String info7;
    String info8;
    String info9;
    String info10;

    public String getInfo3() {
        return info3;
    }

    public void setInfo1(String info1) {
        this.info1 = info1;
    }

    public String getInfo6() {
        return info6;
    }

    public void setInfo2(String info2) {
        this.info2 = info2;
    }

    public String getInfo7() {
        return info7;
    }

    public void setInfo3(String info3) {
        this.info3 = info3;
    }

    public String getInfo8() {
        return info8;
    }

    public void setInfo4(String info4) {
        this.info4 = info4;
    }

    public String getInfo9() {
        return info9;
    }

    public void setInfo5(String info5) {
        this.info5 = info5;
    }

    public String getInfo10() {
        return info10;
    }

    public void setInfo6(String info6) {
        this.info6 = info6;
    }

    public void setInfo7(String info7) {
        this.info7 = info7;
    }

    public void setInfo8(String info8) {
        this.info8 = info8;
    }

    public void setInfo9(String info9) {
        this.info9 = info9;
    }

    public void setInfo10(String info10) {
        this.info10 = info10;
    }

    public String getStatus() {
        return info10;
    }
}
