/*
 * Holds one user record decoded by Gson, including a nested Status object and a ProfileDetails
 * object that Gson builds from their own JSON objects. Boxed and Object fields stay null when
 * their keys are absent. Fields typed Object receive whatever JSON shape arrives: Gson yields a
 * String, a Double, a List, a map or null, so readers must check the runtime type before casting.
 * Accessors only read and write fields.
 */
package com.braledor.easy_net_seller.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserData {

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("lastname")
    @Expose
    private String lastname;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * Holds the id as a Long; APIService paths take ids as String, so callers convert it before
     * building a request.
     */
    @SerializedName("profile_id")
    @Expose
    private Long profileId;
    @SerializedName("balance")
    @Expose
    private String balance;
    @SerializedName("expiration")
    @Expose
    private String expiration;
    @SerializedName("last_online")
    @Expose
    private String lastOnline;
    @SerializedName("parent_id")
    @Expose
    private Long parentId;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * Typed Object, so a JSON number here comes back as a Double, for example 5 becomes 5.0, not a
     * Long.
     */
    @SerializedName("static_ip")
    @Expose
    private Object staticIp;
    /**
     * Kept as a number rather than a Boolean; a JSON true or false under this key would fail the
     * Long parse and abort decoding of the whole record.
     */
    @SerializedName("enabled")
    @Expose
    private Long enabled;
    @SerializedName("company")
    @Expose
    private Object company;
    @SerializedName("notes")
    @Expose
    private Object notes;
    @SerializedName("simultaneous_sessions")
    @Expose
    private Long simultaneousSessions;
    @SerializedName("address")
    @Expose
    private Object address;
    @SerializedName("n_row")
    @Expose
    private Long nRow;
    /**
     * Decoded as a nested Status object; if the key is absent this is null, so check it before
     * reading any of its flags.
     */
    @SerializedName("status")
    @Expose
    private Status status;
    @SerializedName("online_status")
    @Expose
    private Long onlineStatus;
    @SerializedName("parent_username")
    @Expose
    private String parentUsername;
    @SerializedName("profile_details")
    @Expose
    private ProfileDetails profileDetails;
    @SerializedName("daily_traffic_details")
    @Expose
    private Object dailyTrafficDetails;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Long getProfileId() {
        return profileId;
    }

    /**
     * Writes profileId; Gson fills fields directly and never calls this or any other setter during
     * decoding.
     */
    public void seProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getLastOnline() {
        return lastOnline;
    }

    public void setLastOnline(String lastOnline) {
        this.lastOnline = lastOnline;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Object getStaticIp() {
        return staticIp;
    }

    public void setStaticIp(Object staticIp) {
        this.staticIp = staticIp;
    }

    public Long getEnabled() {
        return enabled;
    }

    public void setEnabled(Long enabled) {
        this.enabled = enabled;
    }

    public Object getCompany() {
        return company;
    }

    public void setCompany(Object company) {
        this.company = company;
    }

    public Object getNotes() {
        return notes;
    }

    public void setNotes(Object notes) {
        this.notes = notes;
    }

    public Long getSimultaneousSessions() {
        return simultaneousSessions;
    }

    public void setSimultaneousSessions(Long simultaneousSessions) {
        this.simultaneousSessions = simultaneousSessions;
    }

    public Object getAddress() {
        return address;
    }

    public void setAddress(Object address) {
        this.address = address;
    }

    public Long getNRow() {
        return nRow;
    }

    public void setNRow(Long nRow) {
        this.nRow = nRow;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Long getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(Long onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getParentUsername() {
        return parentUsername;
    }

    public void setParentUsername(String parentUsername) {
        this.parentUsername = parentUsername;
    }

    public ProfileDetails getProfileDetails() {
        return profileDetails;
    }

    public void setProfileDetails(ProfileDetails profileDetails) {
        this.profileDetails = profileDetails;
    }

    public Object getDailyTrafficDetails() {
        return dailyTrafficDetails;
    }

    public void setDailyTrafficDetails(Object dailyTrafficDetails) {
        this.dailyTrafficDetails = dailyTrafficDetails;
    }

}
