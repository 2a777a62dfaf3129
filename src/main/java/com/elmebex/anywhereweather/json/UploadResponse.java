package com.elmebex.anywhereweather.json;

import com.google.api.client.util.Key;

/**
 * Answer to an avatar upload; file_path names the stored picture.
 */
public class UploadResponse {

	@Key
	String file_path;

	public String getFilePath() {
		return file_path;
	}
}
