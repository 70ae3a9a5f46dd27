/*
 * Pairs a media item's content Uri with its File, both public and unset.
 */
package com.torrara.arma.bean;

import android.net.Uri;

import java.io.File;

public class MediaFile {
	
	public Uri uri;
	
	public File file;

}
