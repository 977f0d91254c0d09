/*
 * Carries a quotation request's state and moves it between Android components as a Parcelable.
 * That state covers order and partner ids, a file URL, partner details, delivery fees, four
 * selection flags, delivery address and coordinates, a consultation id and a summary. The Parcel
 * constructor and writeToParcel form a pair that reads and writes the same 22 fields in the same
 * order. Any added field must go into both at the same position, or every later field is read from
 * the wrong place.
 */
package com.developer.odoc.newflow.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QuotationRequest implements Parcelable{

    private int id;
    private String orderId;
    /**
     * gen1Id and deliveryPartnerId are primitive ints, so an unset id is parceled and read back as
     * 0.
     */
    private int gen1Id;
    private int deliveryPartnerId;
    private String fileUrl;
    private String deliveryPartnerContactNumber;
    private String deliveryPartnerDescription;
    private String deliveryPartnerPreConfirmationText;
    private String deliveryPartnerName;
    private String deliveryPartnerType;
    private String deliveryPartnerIntegrationType;
    /**
     * Fees are kept as strings; nothing here converts them to numbers.
     */
    private String standardDeliveryFee;
    private String expressDeliveryFee;
    /**
     * The four flags are boxed Booleans that may be null. Unboxing a null one, as in if
     * (getPackageSelected()), throws NullPointerException.
     */
    private Boolean requestForResult;
    private Boolean packageSelected;
    private Boolean deliveryMethodsClicked;
    private Boolean standardDeliverySelected;
    private String deliveryAddress;
    private Double deliveryLocationLongitude;
    private Double deliveryLocationLatitude;
    private String consultationId;
    private String summary;

    /**
     * Builds an instance field by field through the setters; boxed fields start null and ints
     * start at 0.
     */
    public QuotationRequest() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. A Parcel carries no field names,
     * so a mismatch silently shifts values rather than failing.
     */
    public QuotationRequest(Parcel in) {
        id = in.readInt();
        orderId = in.readString();
        gen1Id = in.readInt();
        deliveryPartnerId = in.readInt();
        fileUrl = in.readString();
        deliveryPartnerContactNumber = in.readString();
        deliveryPartnerDescription = in.readString();
        deliveryPartnerPreConfirmationText = in.readString();
        deliveryPartnerName = in.readString();
        deliveryPartnerType = in.readString();
        deliveryPartnerIntegrationType = in.readString();
        standardDeliveryFee = in.readString();
        expressDeliveryFee = in.readString();
        // 0 = null, 1 = true, anything else = false
        byte tmpRequestForResult = in.readByte();
        requestForResult = tmpRequestForResult == 0 ? null : tmpRequestForResult == 1;
        // The flag bytes are read in their write order: requestForResult, packageSelected,
        // deliveryMethodsClicked, standardDeliverySelected.
        byte tmpPackageSelected = in.readByte();
        packageSelected = tmpPackageSelected == 0 ? null : tmpPackageSelected == 1;
        byte tmpDeliveryMethodsClicked = in.readByte();
        deliveryMethodsClicked = tmpDeliveryMethodsClicked == 0 ? null : tmpDeliveryMethodsClicked == 1;
        byte tmpStandardDeliverySelected = in.readByte();
        standardDeliverySelected = tmpStandardDeliverySelected == 0 ? null : tmpStandardDeliverySelected == 1;
        deliveryAddress = in.readString();
        // readDouble returns a primitive that is boxed here, so both coordinates are non-null
        // after unparceling.
        deliveryLocationLongitude = in.readDouble();
        deliveryLocationLatitude = in.readDouble();
        consultationId = in.readString();
        summary = in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name when rebuilding the object from a
     * Parcel; newArray supplies typed arrays.
     */
    public static final Creator<QuotationRequest> CREATOR = new Creator<QuotationRequest>() {
        @Override
        public QuotationRequest createFromParcel(Parcel in) {
            return new QuotationRequest(in);
        }

        @Override
        public QuotationRequest[] newArray(int size) {
            return new QuotationRequest[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getGen1Id() {
        return gen1Id;
    }

    public void setGen1Id(int gen1Id) {
        this.gen1Id = gen1Id;
    }

    public int getDeliveryPartnerId() {
        return deliveryPartnerId;
    }

    public void setDeliveryPartnerId(int deliveryPartnerId) {
        this.deliveryPartnerId = deliveryPartnerId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getDeliveryPartnerContactNumber() {
        return deliveryPartnerContactNumber;
    }

    public void setDeliveryPartnerContactNumber(String deliveryPartnerContactNumber) {
        this.deliveryPartnerContactNumber = deliveryPartnerContactNumber;
    }

    public String getDeliveryPartnerDescription() {
        return deliveryPartnerDescription;
    }

    public void setDeliveryPartnerDescription(String deliveryPartnerDescription) {
        this.deliveryPartnerDescription = deliveryPartnerDescription;
    }

    public String getDeliveryPartnerPreConfirmationText() {
        return deliveryPartnerPreConfirmationText;
    }

    public void setDeliveryPartnerPreConfirmationText(String deliveryPartnerPreConfirmationText) {
        this.deliveryPartnerPreConfirmationText = deliveryPartnerPreConfirmationText;
    }

    public String getDeliveryPartnerName() {
        return deliveryPartnerName;
    }

    public void setDeliveryPartnerName(String deliveryPartnerName) {
        this.deliveryPartnerName = deliveryPartnerName;
    }

    public String getDeliveryPartnerType() {
        return deliveryPartnerType;
    }

    public void setDeliveryPartnerType(String deliveryPartnerType) {
        this.deliveryPartnerType = deliveryPartnerType;
    }

    public String getDeliveryPartnerIntegrationType() {
        return deliveryPartnerIntegrationType;
    }

    public void setDeliveryPartnerIntegrationType(String deliveryPartnerIntegrationType) {
        this.deliveryPartnerIntegrationType = deliveryPartnerIntegrationType;
    }

    public String getStandardDeliveryFee() {
        return standardDeliveryFee;
    }

    public void setStandardDeliveryFee(String standardDeliveryFee) {
        this.standardDeliveryFee = standardDeliveryFee;
    }

    public String getExpressDeliveryFee() {
        return expressDeliveryFee;
    }

    public void setExpressDeliveryFee(String expressDeliveryFee) {
        this.expressDeliveryFee = expressDeliveryFee;
    }

    public Boolean getRequestForResult() {
        return requestForResult;
    }

    public void setRequestForResult(Boolean requestForResult) {
        this.requestForResult = requestForResult;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the layout that the Parcel constructor reads back.
        dest.writeInt(id);
        dest.writeString(orderId);
        dest.writeInt(gen1Id);
        dest.writeInt(deliveryPartnerId);
        dest.writeString(fileUrl);
        dest.writeString(deliveryPartnerContactNumber);
        dest.writeString(deliveryPartnerDescription);
        dest.writeString(deliveryPartnerPreConfirmationText);
        dest.writeString(deliveryPartnerName);
        dest.writeString(deliveryPartnerType);
        dest.writeString(deliveryPartnerIntegrationType);
        dest.writeString(standardDeliveryFee);
        dest.writeString(expressDeliveryFee);
        // Three-state encoding: null writes 0, true writes 1 and false writes 2. For example,
        // packageSelected = false is sent as byte 2 and decoded back to false.
        dest.writeByte((byte) (requestForResult == null ? 0 : requestForResult ? 1 : 2));
        dest.writeByte((byte) (packageSelected == null ? 0 : packageSelected ? 1 : 2));
        dest.writeByte((byte) (deliveryMethodsClicked == null ? 0 : deliveryMethodsClicked ? 1 : 2));
        dest.writeByte((byte) (standardDeliverySelected == null ? 0 : standardDeliverySelected ? 1 : 2));
        dest.writeString(deliveryAddress);
        // A Parcel double cannot be null, so a null coordinate is written as 0 and reads back as
        // 0.0 instead of null.
        dest.writeDouble(deliveryLocationLongitude == null ? 0 : deliveryLocationLongitude);
        dest.writeDouble(deliveryLocationLatitude == null ? 0 : deliveryLocationLatitude);
        dest.writeString(consultationId);
        // summary is the last value in the layout; a new field appended after it must also be read
        // after summary in the constructor.
        dest.writeString(summary);
    }

    public Boolean getPackageSelected() {
        return packageSelected;
    }

    public void setPackageSelected(Boolean packageSelected) {
        this.packageSelected = packageSelected;
    }

    public Double getDeliveryLocationLongitude() {
        return deliveryLocationLongitude;
    }

    public void setDeliveryLocationLongitude(Double deliveryLocationLongitude) {
        this.deliveryLocationLongitude = deliveryLocationLongitude;
    }

    public Double getDeliveryLocationLatitude() {
        return deliveryLocationLatitude;
    }

    public void setDeliveryLocationLatitude(Double deliveryLocationLatitude) {
        this.deliveryLocationLatitude = deliveryLocationLatitude;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public Boolean getStandardDeliverySelected() {
        return standardDeliverySelected;
    }

    public void setStandardDeliverySelected(Boolean standardDeliverySelected) {
        this.standardDeliverySelected = standardDeliverySelected;
    }

    public Boolean getDeliveryMethodsClicked() {
        return deliveryMethodsClicked;
    }

    public void setDeliveryMethodsClicked(Boolean deliveryMethodsClicked) {
        this.deliveryMethodsClicked = deliveryMethodsClicked;
    }

    public String getConsultationId() {
        return consultationId;
    }

    public void setConsultationId(String consultationId) {
        this.consultationId = consultationId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
