package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the permission service's org result. In the stand-in host the current user has
 * all orgs, so the list of single permitted orgs stays empty.
 */
public class AuthorizedOrgResult {
    private final boolean hasAllOrgPerm = true;
    private final List<Long> hasPermOrgs = new ArrayList<>();

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
