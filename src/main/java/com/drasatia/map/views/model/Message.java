/*
 * Chat message model for the ChatKit list: it carries an id, text, author, creation time and
 * optional image and voice attachments. Text, time and attachments can be changed after
 * construction through setters. The creation Date is copied on the way in and on the way out, so
 * callers never share the stored instance.
 */
package com.drasatia.map.views.model;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

public class Message implements IMessage, MessageContentType.Image, MessageContentType {
    private String id;
    private String text;
    private Date createdAt;
    private User user;
    private Image image;
    private Voice voice;

    public Message(String id, User user, String text) {
        this(id, user, text, new Date());
    }

    public Message(String id, User user, String text, Date createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        // Stores a copy, so later changes to the caller's Date do not move this message's time; a
        // null createdAt throws NullPointerException here, and also in setCreatedAt.
        this.createdAt = (Date) createdAt.clone();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Date getCreatedAt() {
        return (Date) createdAt.clone();
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public String getImageUrl() {
        // With no Image attached this returns null rather than an empty string.
        return image == null ? null : image.url;
    }

    public Voice getVoice() {
        return voice;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = (Date) createdAt.clone();
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setVoice(Voice voice) {
        this.voice = voice;
    }

    /**
     * Fixed value: no field tracks delivery, so every message reports "Sent".
     */
    public String getStatus() {
        return "Sent";
    }

    public static class Image {

        private String url;

        public Image(String url) {
            this.url = url;
        }
    }

    public static class Voice {

        private String url;
        private int duration;

        public Voice(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }
    }
}
