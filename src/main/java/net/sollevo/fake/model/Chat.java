/*
 * Holds one chat-list entry as plain mutable fields: contact name, image and status, presence
 * flags, a message with its type, status and time, an unread count, a mute flag, a wallpaper and a
 * creation text. It has no logic beyond getters and setters. SQLiteOperations copies every field
 * to and from a row of the chats table, turning the booleans into integers on the way in and back
 * on the way out.
 */
package net.sollevo.fake.model;

import java.io.Serializable;

/**
 * Serializable lets a whole Chat go through Java serialization; with no serialVersionUID declared,
 * the default one is computed from the class shape.
 */
public class Chat implements Serializable {

    /**
     * id is the chats row _id, filled in by SQLiteOperations.insertChat after the insert; it is 0
     * on a new Chat until then, or -1 if the insert failed.
     */
    private int id, messageType, messageStatus;
    /**
     * cratedAt is spelled as in the column key SQLiteOperations writes and reads; time, lastSeen
     * and cratedAt are free text, and no format is checked here.
     */
    private String message, contactName, contactImage, time, lastSeen, chatStatus, chatWallpaper, cratedAt;
    /**
     * Kept as booleans here but persisted as integers through Util; isLastSeen is a flag, separate
     * from the lastSeen text.
     */
    private boolean isMute, isOnline, isTyping, isLastSeen;
    private int numberOfUnreadMessage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactImage() {
        return contactImage;
    }

    public void setContactImage(String contactImage) {
        this.contactImage = contactImage;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getNumberOfUnreadMessage() {
        return numberOfUnreadMessage;
    }

    public void setNumberOfUnreadMessage(int numberOfUnreadMessage) {
        this.numberOfUnreadMessage = numberOfUnreadMessage;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public String getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(String chatStatus) {
        this.chatStatus = chatStatus;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public boolean isTyping() {
        return isTyping;
    }

    public void setTyping(boolean typing) {
        isTyping = typing;
    }

    public boolean isLastSeen() {
        return isLastSeen;
    }

    /**
     * setLastSeen is overloaded: a boolean argument sets the isLastSeen flag, a String sets the
     * lastSeen text, so setLastSeen(true) and setLastSeen("5 min") change different fields.
     */
    public void setLastSeen(boolean lastSeen) {
        isLastSeen = lastSeen;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getCratedAt() {
        return cratedAt;
    }

    public void setCratedAt(String cratedAt) {
        this.cratedAt = cratedAt;
    }

    public String getChatWallpaper() {
        return chatWallpaper;
    }

    public void setChatWallpaper(String chatWallpaper) {
        this.chatWallpaper = chatWallpaper;
    }

    /**
     * Lists every field; string values appear in single quotes, and a null string prints as null.
     */
    @Override
    public String toString() {
        return "Chat{" +
                "id=" + id +
                ", message='" + message + '\'' +
                ", messageType=" + messageType +
                ", messageStatus=" + messageStatus +
                ", contactName='" + contactName + '\'' +
                ", contactImage='" + contactImage + '\'' +
                ", time='" + time + '\'' +
                ", isMute=" + isMute +
                ", isOnline=" + isOnline +
                ", isTyping=" + isTyping +
                ", isLastSeen=" + isLastSeen +
                ", numberOfUnreadMessage=" + numberOfUnreadMessage +
                ", lastSeen='" + lastSeen + '\'' +
                ", chatStatus='" + chatStatus + '\'' +
                ", chatWallpaper='" + chatWallpaper + '\'' +
                ", cratedAt='" + cratedAt + '\'' +
                '}';
    }
}
