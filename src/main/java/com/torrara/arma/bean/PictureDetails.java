/*
 * Plain holder for one picture's id, name, capture time, resolution, file size and storage, all
 * public fields without checks. toString lists every field, quoting the strings and also the
 * numeric file size.
 */
package com.torrara.arma.bean;

public class PictureDetails {

    public long picture_id;

    public String picture_name;

    public String picture_capturetime;

    public String picture_resolution;

    public long picture_filesize;

    public String picture_storage;

    @Override
    public String toString() {
        return "PictureDetails{" +
                "picture_id=" + picture_id +
                ", picture_name='" + picture_name + '\'' +
                ", picture_capturetime='" + picture_capturetime + '\'' +
                ", picture_resolution='" + picture_resolution + '\'' +
                ", picture_filesize='" + picture_filesize + '\'' +
                ", picture_storage='" + picture_storage + '\'' +
                '}';
    }
}
