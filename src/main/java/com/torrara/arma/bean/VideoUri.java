/*
 * Video list entry with id, content Uri, name, add time and media type, ordered newest first by
 * compareTo.
 */
package com.torrara.arma.bean;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.torrara.arma.Config;
import com.torrara.arma.helper.Helper;

public class VideoUri implements Comparable<VideoUri> {

	public long video_id;
	
	public Uri video_uri;

	public String video_name;

	public long date_added;
	
	public Config.MediaType video_type;

	@Override
	public int compareTo(@NonNull VideoUri another_uri) {
		// The branch follows this object's video_type alone: VIDEO_LOCAL compares date_added, any
		// other type compares times parsed from the names; both put the larger value first and
		// return 0 on a tie.
		if (video_type == Config.MediaType.VIDEO_LOCAL) {
			long result = this.date_added - another_uri.date_added;
			if (result > 0)
				return -1;
			else if (result < 0)
				return 1;
		} else {
			long parse_this_time = Helper.parse_cloud_time(this.video_name);
			long parse_another_time = Helper.parse_cloud_time(another_uri.video_name);
			long result = parse_this_time - parse_another_time;
			if (result > 0)
				return -1;
			else if (result < 0)
				return 1;
		}

		return 0;
	}
}
