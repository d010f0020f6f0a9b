package kd.sihc.soebs.business.queryservice;

/**
 * 调研人员 db
 *
 */
public class ResearcherQueryService {
}
