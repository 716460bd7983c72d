package net.sollevo.fake.model;

import java.io.Serializable;

/**
 * One made-up call, stored in the calls table and passed between screens as the "call" extra.
 * The status is 12 for a made call, 13 for a missed one and 14 for a received one.
 */
public class Call implements Serializable {

    private int id, status;
    private String contactName, duration, contactImage, date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContactImage() {
        return contactImage;
    }

    public void setContactImage(String contactImage) {
        this.contactImage = contactImage;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "Call{" +
                "id=" + id +
                ", contactName='" + contactName + '\'' +
                ", duration='" + duration + '\'' +
                ", status=" + status +
                ", contactImage='" + contactImage + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}
