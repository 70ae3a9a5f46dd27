/*
 * Picture list entry with id, content Uri, name, add time and media type, ordered newest first by
 * compareTo.
 */
package com.torrara.arma.bean;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.torrara.arma.Config;
import com.torrara.arma.helper.Helper;

public class PictureUri implements Comparable<PictureUri> {

	public long picture_id;

	public Uri picture_uri;

	public String picture_name;

	public long date_added;
	
	public Config.MediaType picture_type;

	@Override
	public int compareTo(@NonNull PictureUri another_uri) {
		// The branch follows this object's picture_type alone: PICTURE_LOCAL compares date_added,
		// any other type compares times parsed from the names; both put the larger value first and
		// return 0 on a tie.
		if (picture_type == Config.MediaType.PICTURE_LOCAL) {
			long result = this.date_added - another_uri.date_added;
			if (result > 0)
				return -1;
			else if (result < 0)
				return 1;
		} else {
			long parse_this_time = Helper.parse_cloud_time(this.picture_name);
			long parse_another_time = Helper.parse_cloud_time(another_uri.picture_name);
			long result = parse_this_time - parse_another_time;
			if (result > 0)
				return -1;
			else if (result < 0)
				return 1;
		}

		return 0;
	}
}
