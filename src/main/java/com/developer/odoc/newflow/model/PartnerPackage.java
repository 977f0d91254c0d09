/*
 * Describes one partner-offered package: its title, price text, type, partner, prescription link,
 * content and disclaimer, plus two groups of display text for before and after confirmation. It is
 * plain getter/setter state with no logic. Being Serializable lets the whole object, including
 * healthPartner, be written with Java serialization.
 */
package com.developer.odoc.newflow.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding or
 * removing fields changes it and makes earlier serialized instances unreadable.
 */
public class PartnerPackage implements Serializable {
    private int id;
    private String title;
    private String subTitle;
    /**
     * Price is free text here, unlike the long price in MedicineDeliveryRequest; nothing parses or
     * validates it.
     */
    private String price;
    private String type;
    /**
     * Serialized together with the package. MedicineDeliveryPartner must therefore be serializable
     * whenever this field is non-null, or writeObject throws NotSerializableException.
     */
    private MedicineDeliveryPartner healthPartner;
    private String prescriptionAttachmentUrl;

    private String packageContent;

    private String disclaimer;

    /**
     * The four preConfirmation fields and the four postConfirmation fields are independent
     * strings; none is derived from another.
     */
    private String preConfirmationTitle;

    private String preConfirmationNote;

    private String preConfirmationDescription;

    private String preConfirmationDisclaimer;

    private String postConfirmationTitle;

    private String postConfirmationRedirectMessage;

    private String postConfirmationDescription;

    private String postConfirmationLabContact;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPackageContent() {
        return packageContent;
    }

    public void setPackageContent(String packageContent) {
        this.packageContent = packageContent;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getPreConfirmationTitle() {
        return preConfirmationTitle;
    }

    public void setPreConfirmationTitle(String preConfirmationTitle) {
        this.preConfirmationTitle = preConfirmationTitle;
    }

    public String getPreConfirmationNote() {
        return preConfirmationNote;
    }

    public void setPreConfirmationNote(String preConfirmationNote) {
        this.preConfirmationNote = preConfirmationNote;
    }

    public String getPreConfirmationDescription() {
        return preConfirmationDescription;
    }

    public void setPreConfirmationDescription(String preConfirmationDescription) {
        this.preConfirmationDescription = preConfirmationDescription;
    }

    public String getPreConfirmationDisclaimer() {
        return preConfirmationDisclaimer;
    }

    public void setPreConfirmationDisclaimer(String preConfirmationDisclaimer) {
        this.preConfirmationDisclaimer = preConfirmationDisclaimer;
    }

    public String getPostConfirmationTitle() {
        return postConfirmationTitle;
    }

    public void setPostConfirmationTitle(String postConfirmationTitle) {
        this.postConfirmationTitle = postConfirmationTitle;
    }

    public String getPostConfirmationDescription() {
        return postConfirmationDescription;
    }

    /**
     * The setter is spelled setPostConfirmationDiscription while the getter uses Description, so
     * tooling that pairs accessors by name will not match them. Both act on
     * postConfirmationDescription.
     */
    public void setPostConfirmationDiscription(String postConfirmationDiscription) {
        this.postConfirmationDescription = postConfirmationDiscription;
    }

    public String getPostConfirmationRedirectMessage() {
        return postConfirmationRedirectMessage;
    }

    public void setPostConfirmationRedirectMessage(String postConfirmationRedirectMessage) {
        this.postConfirmationRedirectMessage = postConfirmationRedirectMessage;
    }

    public String getPostConfirmationLabContact() {
        return postConfirmationLabContact;
    }

    public void setPostConfirmationLabContact(String postConfirmationLabContact) {
        this.postConfirmationLabContact = postConfirmationLabContact;
    }

    /**
     * type is an unconstrained string; no constants for it are defined here.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MedicineDeliveryPartner getHealthPartner() {
        return healthPartner;
    }

    public void setHealthPartner(MedicineDeliveryPartner healthPartner) {
        this.healthPartner = healthPartner;
    }

    public String getPrescriptionAttachmentUrl() {
        return prescriptionAttachmentUrl;
    }

    public void setPrescriptionAttachmentUrl(String prescriptionAttachmentUrl) {
        this.prescriptionAttachmentUrl = prescriptionAttachmentUrl;
    }
}
