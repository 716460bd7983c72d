package net.sollevo.fake.model;

import java.io.Serializable;

/**
 * One message of a chat, stored in the messages table and passed to the editor as the "message"
 * extra. The status code also picks the bubble: 1 or 2 received, 3 to 5 sent with its ticks, 11 the
 * time row; the type is 6 for a picture and 7 for text.
 */
public class Message implements Serializable {

    private int id, chatId, messageStatus, messageType;
    private String message, time, image;
    private boolean isReceived, isSend;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isReceived() {
        return isReceived;
    }

    public void setReceived(boolean received) {
        isReceived = received;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    @Override
    public String toString() {
        return "Message{" +
                "id=" + id +
                ", chatId=" + chatId +
                ", message='" + message + '\'' +
                ", time='" + time + '\'' +
                ", messageStatus=" + messageStatus +
                ", messageType=" + messageType +
                ", image='" + image + '\'' +
                ", isReceived=" + isReceived +
                ", isSend=" + isSend +
                '}';
    }
}
