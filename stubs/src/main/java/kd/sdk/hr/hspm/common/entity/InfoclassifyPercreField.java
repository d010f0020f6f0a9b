package kd.sdk.hr.hspm.common.entity;

import java.util.Set;

/** Stand-in for the layout of one credential type: the front and back card images and the fields shown. */
public class InfoclassifyPercreField {
    private final String frontImage;
    private final String backImage;
    private final Set<String> fields;

    public InfoclassifyPercreField(String frontImage, String backImage, Set<String> fields) {
        this.frontImage = frontImage;
        this.backImage = backImage;
        this.fields = fields;
    }
}
