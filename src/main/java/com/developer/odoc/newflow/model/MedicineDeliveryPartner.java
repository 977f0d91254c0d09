package com.developer.odoc.newflow.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A medicine delivery or lab partner. type is "medicineDelivery" or "labVisit"; integrationType
 * ("oPharma", "oLab", "fileUpload", "urlBanner") decides how a request to it is made. Fees are
 * kept as the text the server sends. Serializable because PartnerPackage carries it in Bundles.
 */
public class MedicineDeliveryPartner implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("integrationType")
    private String integrationType;
    @SerializedName("contactNumber")
    private String contactNumber;
    @SerializedName("description")
    private String description;
    @SerializedName("summary")
    private String summary;
    @SerializedName("preConfirmationText")
    private String preConfirmationText;
    @SerializedName("linkUrl")
    private String linkUrl;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("standardDeliveryFee")
    private String standardDeliveryFee;
    @SerializedName("expressDeliveryFee")
    private String expressDeliveryFee;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getIntegrationType() {
        return integrationType;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public String getPreConfirmationText() {
        return preConfirmationText;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getStandardDeliveryFee() {
        return standardDeliveryFee;
    }

    public String getExpressDeliveryFee() {
        return expressDeliveryFee;
    }
}
