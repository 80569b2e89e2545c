package com.solrovo.eneity;

/**
 * A category; flag "0" opens its list, any other flag the publish form.
 */
public class ClassEneity {
    private String id;
    private String url;
    private String name;
    private String flag;

    public ClassEneity(String id, String url, String name, String flag) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.flag = flag;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getFlag() {
        return flag;
    }
}
