/*
 * Holds one cloud user as the app stores it: identity, names, roles, activation state, tokens and
 * last login time. It is filled either from a UserV3 or through the setters. Two users are equal
 * when their ids are, whatever their tokens or names.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.cloud.server.clientapi.v3.to.UserV3;

import java.util.Date;

/**
 * A signed-in cloud user with its tokens, stored in table CloudUser by CloudUserAdapter.
 */
public class CloudUser {
    private String id;
    private String accessToken;
    private String refreshToken;
    private Date lastLogin;
    private String email;
    private String lastName;
    private String firstName;
    private String roles;
    private Boolean isAccountActivated;

    public CloudUser() {
    }

    /**
     * Takes identity, names, roles (joined with commas) and activation from the client API's
     * user. Tokens and the login time are set by the caller.
     */
    public CloudUser(UserV3 user) {
        this.id = user.getId();
        this.email = user.getEmail();
        this.firstName = user.getFirstName();
        this.lastName = user.getLastName();
        // Roles become one comma-joined string. [ADMIN, USER] gives "ADMIN,USER", an empty list
        // gives an empty string, and a null list stays null.
        this.roles = user.getRoles() == null ? null : String.join(",", user.getRoles());
        // The field is a Boolean, so a null activation state stays possible.
        this.isAccountActivated = user.getAccountActivated();
    }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getAccessToken() { return accessToken; }

    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

    public String getRefreshToken() { return refreshToken; }

    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }

    public Date getLastLogin() { return lastLogin; }

    public void setLastLogin(Date lastLogin) { this.lastLogin = lastLogin; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getLastName() { return lastName; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public String getFirstName() { return firstName; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getRoles() { return roles; }

    public void setRoles(String roles) { this.roles = roles; }

    public Boolean isAccountActivated() { return isAccountActivated; }

    public void setAccountActivated(Boolean accountActivated) { this.isAccountActivated = accountActivated; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CloudUser that = (CloudUser) o;
        // Only the id decides equality. Two users that both lack an id are equal, so a hash set
        // holds at most one such user.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: the id's hash, or 0 when there is no id.
        return id != null ? id.hashCode() : 0;
    }
}
