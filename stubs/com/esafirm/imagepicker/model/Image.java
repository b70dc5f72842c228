/*
 * Stand-in for com.esafirm.imagepicker.model.Image from the esafirm image picker library, which no
 * registry these machines reach serves. Written from this app's callers only: a picked image, with
 * its name and its file path, carried in the picker's result intent.
 */
package com.esafirm.imagepicker.model;

import java.io.Serializable;

public class Image implements Serializable {

    private final String name;
    private final String path;

    public Image(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
