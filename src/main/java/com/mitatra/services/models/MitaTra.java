package com.mitatra.services.models;

/**
 * One catalog entry: a category (ID, name, icon) or a sticker (ID, name, image, mask).
 */
public class MitaTra {
    private String name;
    private String InApp;
    private String icon;
    private String ID;
    private String image;
    private String mask;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInApp() {
        return InApp;
    }

    public void setInApp(String inApp) {
        InApp = inApp;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    /** True for an entry with the same ID. */
    public boolean compare(MitaTra other) {
        return other != null && ID != null && ID.equals(other.ID);
    }
}
