package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.List;

/**
 * A member of a user group and the roles it has there.
 */
public class UserGroupMemberV3 {

    private String id;
    private List<String> roles;

    public String getId() {
        return id;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
}
