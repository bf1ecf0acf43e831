/*
 * Holds one contact's fields as plain mutable properties with no checks or conversion. The
 * no-argument constructor followed by the setters fills it, and the getters return exactly what
 * was set.
 */
package com.brinero.addressbook.dom;

/**
 * A contact card, as DatabaseConnector reads it back from the database.
 */
public class Contact {
    /**
     * The id is kept as text, matching how DatabaseConnectorTest reads ids from cursors and passes
     * them back to DatabaseConnector.
     */
    private String id;
    private String name;
    private String phone;
    private String mail;
    private String street;
    private String city;
    private String job;
    private String note;
    /**
     * The photo array is stored and returned as the same reference, so changing it changes this
     * contact. It may be null, as when the tests save a card without a photo.
     */
    private byte[] photo;

    public Contact() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }
}
