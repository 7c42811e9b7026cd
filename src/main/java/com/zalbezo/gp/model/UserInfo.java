/*
 * Plain holder of profile fields, all kept as strings, filled through the setters or the public
 * fields directly; nothing here checks or converts a value, so a field never set stays null.
 */
package com.zalbezo.gp.model;

/**
 * Facebook profile sent to the Eyou server after a Facebook login.
 */
public class UserInfo {
    public String gameId;
    public String clientSecret;
    public String id;
    public String email;
    public String firstName;
    public String gender;
    public String lastName;
    public String link;
    public String locale;
    public String name;
    public String timezone;
    /**
     * verified is kept as text, not as a boolean, like every other field.
     */
    public String verified;
    public String updatedTime;

    public void setGameId(String gameId) { this.gameId = gameId; }
    public void setClientSecret(String clientSecret) { this.clientSecret = clientSecret; }
    public void setId(String id) { this.id = id; }
    public void setEmail(String email) { this.email = email; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public void setGender(String gender) { this.gender = gender; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public void setLink(String link) { this.link = link; }
    public void setLocale(String locale) { this.locale = locale; }
    public void setName(String name) { this.name = name; }
    public void setTimezone(String timezone) { this.timezone = timezone; }
    public void setVerified(String verified) { this.verified = verified; }
    public void setUpdatedTime(String updatedTime) { this.updatedTime = updatedTime; }

    /**
     * Prints only id, email, name and locale, so gameId, clientSecret and the other fields stay
     * out of the text; a null field prints as null.
     */
    @Override
    public String toString() {
        return "UserInfo{id=" + id + ", email=" + email + ", name=" + name + ", locale=" + locale + "}";
    }
}
