package kd.hr.hbp.common.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the permission service's org-team result (teams by structure project). In the
 * stand-in host the current user has all orgs, so the team map stays empty.
 */
public class AuthorizedOrgTeamResult {
    private final boolean hasAllOrgPerm = true;
    private final Map<Long, List<Long>> hasPermOrgTeamMap = new HashMap<>();

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public Map<Long, List<Long>> getHasPermOrgTeamMap() {
        return hasPermOrgTeamMap;
    }
}
