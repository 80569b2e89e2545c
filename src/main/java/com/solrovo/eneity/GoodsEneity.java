/*
 * Holds one message's id, name, memo, image URL, address and distance as strings, set once in the
 * constructor and only read afterwards.
 */
package com.solrovo.eneity;

/**
 * A message as a list row shows it.
 */
public class GoodsEneity {
    private String id;
    private String name;
    private String memo;
    private String image_url;
    private String address;
    /**
     * Kept as text exactly as given to the constructor; nothing here parses or formats it.
     */
    private String distance;

    public GoodsEneity(String id, String name, String memo, String image_url, String address, String distance) {
        this.id = id;
        this.name = name;
        this.memo = memo;
        this.image_url = image_url;
        this.address = address;
        this.distance = distance;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMemo() {
        return memo;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }
}
