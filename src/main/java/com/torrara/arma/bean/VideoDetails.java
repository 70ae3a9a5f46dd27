/*
 * Plain holder for one video's id, name, duration, resolution, size, storage and time, all public
 * fields without checks.
 */
package com.torrara.arma.bean;

public class VideoDetails {

    public long video_id;

    public String video_name;

    public String video_duration;

    public String video_resolution;

    public long video_size;

    public String video_storage;

    public String video_time;

    @Override
    public String toString() {
        // video_time is left out of this text.
        return "VideoDetails{" +
                "video_id=" + video_id +
                ", video_name='" + video_name + '\'' +
                ", video_duration='" + video_duration + '\'' +
                ", video_resolution='" + video_resolution + '\'' +
                ", video_size=" + video_size +
                ", video_storage='" + video_storage + '\'' +
                '}';
    }
}
