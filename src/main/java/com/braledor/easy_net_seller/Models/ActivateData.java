/*
 * Holds one activation record that Gson decodes from JSON, binding each field by @SerializedName
 * to the snake_case key the server sends. Every field is a boxed type or a String, so a key
 * missing from the response leaves its field null rather than zero, and callers must null-check
 * before unboxing. Money, traffic and duration values stay as the text received, while ids, counts
 * and points are Long. The getters and setters only read and write fields, with no conversion or
 * validation.
 */
package com.braledor.easy_net_seller.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivateData {

    @SerializedName("manager_balance")
    @Expose
    private String managerBalance;
    @SerializedName("user_expiration")
    @Expose
    private String userExpiration;
    /**
     * Gson's String adapter accepts a JSON number as well as a string here and keeps its text, so
     * any arithmetic on price, balance or VAT needs the caller to parse it first.
     */
    @SerializedName("unit_price")
    @Expose
    private String unitPrice;
    @SerializedName("profile_id")
    @Expose
    private Long profileId;
    @SerializedName("profile_name")
    @Expose
    private String profileName;
    @SerializedName("profile_duration")
    @Expose
    private String profileDuration;
    @SerializedName("profile_traffic")
    @Expose
    private String profileTraffic;
    @SerializedName("profile_dl_traffic")
    @Expose
    private String profileDlTraffic;
    @SerializedName("profile_ul_traffic")
    @Expose
    private String profileUlTraffic;
    @SerializedName("profile_description")
    @Expose
    private String profileDescription;
    @SerializedName("vat")
    @Expose
    private String vat;
    @SerializedName("username")
    @Expose
    private String username;
    /**
     * Gson reads a whole JSON number or numeric string into Long, but a fractional value such as
     * 2.5 fails the entire parse with a JsonSyntaxException, so these Long fields need whole
     * numbers from the server.
     */
    @SerializedName("units")
    @Expose
    private Long units;
    @SerializedName("required_amount")
    @Expose
    private String requiredAmount;
    /**
     * Two keys carry a required amount, required_amount as a String and n_required_amount as a
     * Long; they are stored independently and nothing here keeps them consistent.
     */
    @SerializedName("n_required_amount")
    @Expose
    private Long nRequiredAmount;
    @SerializedName("reward_points")
    @Expose
    private Long rewardPoints;
    @SerializedName("required_points")
    @Expose
    private Long requiredPoints;
    @SerializedName("reward_points_balance")
    @Expose
    private Long rewardPointsBalance;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public String getManagerBalance() {
        return managerBalance;
    }

    public void setManagerBalance(String managerBalance) {
        this.managerBalance = managerBalance;
    }

    public String getUserExpiration() {
        return userExpiration;
    }

    public void setUserExpiration(String userExpiration) {
        this.userExpiration = userExpiration;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getProfileDuration() {
        return profileDuration;
    }

    public void setProfileDuration(String profileDuration) {
        this.profileDuration = profileDuration;
    }

    public String getProfileTraffic() {
        return profileTraffic;
    }

    public void setProfileTraffic(String profileTraffic) {
        this.profileTraffic = profileTraffic;
    }

    public String getProfileDlTraffic() {
        return profileDlTraffic;
    }

    public void setProfileDlTraffic(String profileDlTraffic) {
        this.profileDlTraffic = profileDlTraffic;
    }

    public String getProfileUlTraffic() {
        return profileUlTraffic;
    }

    public void setProfileUlTraffic(String profileUlTraffic) {
        this.profileUlTraffic = profileUlTraffic;
    }

    public String getProfileDescription() {
        return profileDescription;
    }

    public void setProfileDescription(String profileDescription) {
        this.profileDescription = profileDescription;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public Long getUnits() {
        return units;
    }

    public void setUnits(Long units) {
        this.units = units;
    }

    public String getRequiredAmount() {
        return requiredAmount;
    }

    public void setRequiredAmount(String requiredAmount) {
        this.requiredAmount = requiredAmount;
    }

    public Long getNRequiredAmount() {
        return nRequiredAmount;
    }

    public void setNRequiredAmount(Long nRequiredAmount) {
        this.nRequiredAmount = nRequiredAmount;
    }

    public Long getRewardPoints() {
        return rewardPoints;
    }

    public void setRewardPoints(Long rewardPoints) {
        this.rewardPoints = rewardPoints;
    }

    public Long getRequiredPoints() {
        return requiredPoints;
    }

    public void setRequiredPoints(Long requiredPoints) {
        this.requiredPoints = requiredPoints;
    }

    public Long getRewardPointsBalance() {
        return rewardPointsBalance;
    }

    public void setRewardPointsBalance(Long rewardPointsBalance) {
        this.rewardPointsBalance = rewardPointsBalance;
    }

}
