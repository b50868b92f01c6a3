/*
 * Returned by getUser and describes the signed-in user by id, name, email, roles and activation
 * state. Every field can be null when the response omits it.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.List;

/**
 * The signed-in user as the client API describes it.
 */
public class UserV3 {

    /**
     * The Boolean wrapper lets null mean the flag is absent, which a primitive would silently turn
     * into false.
     */
    private Boolean accountActivated;
    private String email;
    private String firstName;
    private String id;
    private String lastName;
    /**
     * The roles list is stored and returned as is, without copying, so changes made through either
     * reference are shared.
     */
    private List<String> roles;

    public Boolean getAccountActivated() {
        return accountActivated;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setAccountActivated(Boolean accountActivated) {
        this.accountActivated = accountActivated;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
}
