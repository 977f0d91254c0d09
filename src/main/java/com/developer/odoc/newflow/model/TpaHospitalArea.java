/*
 * Pairs an area name with a check-mark flag. The single constructor sets both, and the setter lets
 * the flag be changed later without building a new object.
 */
package com.developer.odoc.newflow.model;

public class TpaHospitalArea {

    private String area;
    private boolean isCheckMarkVisible;

    public TpaHospitalArea(String area, boolean isCheckMarkVisible) {
        this.area = area;
        this.isCheckMarkVisible = isCheckMarkVisible;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public boolean isCheckMarkVisible() {
        return isCheckMarkVisible;
    }

    public void setCheckMarkVisible(boolean checkMarkVisible) {
        isCheckMarkVisible = checkMarkVisible;
    }
}
