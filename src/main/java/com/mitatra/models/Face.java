/*
 * Holds one face record: an image path, an integer mask that starts at 1, and a cropped image
 * path. It is built empty, from explicit values, or from JSON text or an already parsed JSON
 * object using the keys "path", "mask" and "croppedPath", and it is Serializable.
 */
package com.mitatra.models;

import java.io.Serializable;

import org.json.JSONObject;

public class Face implements Serializable {
    private String path;
    private int mask = 1;
    private String croppedPath;

    public Face() {
    }


    /**
     * Any parse failure or missing key is swallowed, so fields set before the failure keep their
     * values and later ones keep their defaults; for example {"path":"a","mask":3} sets path "a"
     * and mask 3 and leaves croppedPath null.
     */
    public Face(String val) {
        try {
            JSONObject jsonObject = new JSONObject(val);
            this.path = jsonObject.getString("path");
            this.mask = jsonObject.getInt("mask");
            this.croppedPath = jsonObject.getString("croppedPath");
        } catch (Exception e) {

        }
    }

    public Face(String path, int mask, String croppedPath) {
        this.path = path;
        this.mask = mask;
        this.croppedPath = croppedPath;
    }

    /**
     * Reads the same keys under the same failure rules as the String constructor, but from an
     * object that is already parsed.
     */
    public Face(JSONObject jsonObject) {
        try {
            this.path = jsonObject.getString("path");
            this.mask = jsonObject.getInt("mask");
            this.croppedPath = jsonObject.getString("croppedPath");
        } catch (Exception e) {

        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public String getCroppedPath() {
        return croppedPath;
    }

    public void setCroppedPath(String croppedPath) {
        this.croppedPath = croppedPath;
    }
}
