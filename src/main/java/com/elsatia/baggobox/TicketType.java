package com.elsatia.baggobox;

import java.io.Serializable;

/**
 * Gson model of one ticket type from the server; the field names are the server's JSON keys.
 */
public class TicketType implements Serializable {
    private int id;
    private String name;
    private String price;
    private String image_url;
    private String description;
    private boolean is_active;

    public TicketType(int id, String name, String price, String image_url, String description, boolean is_active) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.image_url = image_url;
        this.description = description;
        this.is_active = is_active;
    }

    public String getName() { return name; }
    public String getPrice() { return price; }
    public String getImage_url() { return image_url; }
}
