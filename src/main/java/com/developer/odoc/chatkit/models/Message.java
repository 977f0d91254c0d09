package com.developer.odoc.chatkit.models;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.io.File;
import java.util.Date;

/**
 * A bubble of the chat list. messageType is the chat type id (1 text, 2 image, 14 document, 5-7
 * files, others system rows); isReadDoctor is 0 sent, 1 delivered, 2 read. An image bubble has an
 * Image with the thumbnail link; the list shows it as an image only while that link is set.
 * file is the local copy of an attachment this device sent.
 */
public class Message implements IMessage, MessageContentType.Image {
    private final String id;
    private String text;
    private final User user;
    private final Date createdAt;
    private final int messageType;
    private final ChatConsultation chatConsultation;
    private Image image;
    private String fullImageUrl;
    private String documentUrl;
    private File file;
    private int isReadDoctor;

    public Message(String id, User user, String text, Date createdAt, int messageType, ChatConsultation chatConsultation) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.createdAt = createdAt;
        this.messageType = messageType;
        this.chatConsultation = chatConsultation;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public String getImageUrl() {
        return image == null ? null : image.url;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public int getMessageType() {
        return messageType;
    }

    public ChatConsultation getChatConsultation() {
        return chatConsultation;
    }

    public String getFullImageUrl() {
        return fullImageUrl;
    }

    public void setFullImageUrl(String fullImageUrl) {
        this.fullImageUrl = fullImageUrl;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getIsReadDoctor() {
        return isReadDoctor;
    }

    public void setIsReadDoctor(int isReadDoctor) {
        this.isReadDoctor = isReadDoctor;
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }
    }
}
