package kd.bos.entity;

/** Stand-in for the platform's query (report) entity type: a main entity type read through a query. */
public class QueryEntityType extends MainEntityType {
    public QueryEntityType(String name) {
        super(name);
    }
}
