package ch.evvarix.nfcapp.cloud.impl;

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
}
