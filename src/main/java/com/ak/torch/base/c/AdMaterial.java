package com.ak.torch.base.c;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.base.log.AkLogger;
import com.ak.base.utils.JsonUtils;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.download.FileDownloader;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdMaterial {
	
	public AdMaterial(@NonNull JSONObject param) {
		this.original = param;
		try {
			// The copy is made through toString so the URL rewriting below changes only merged; if
			// re-parsing fails, merged starts empty and the original is still kept.
			this.merged = new JSONObject(param.toString());
		} catch (JSONException ex) {
			this.merged = new JSONObject();
		}
		cacheAsset(this.merged, "contentimg");
		cacheAsset(this.merged, "logo");
		cacheAsset(this.merged, "linkedimg");
		cacheAsset(this.merged, "video");
		cacheAsset(this.merged, "icon");
	}
	
	/**
	 * Asset lookup never runs here, because both objects start empty.
	 */
	public AdMaterial() {
		this.original = new JSONObject();
		this.merged = new JSONObject();
	}

	public final void setTitle(String value) {
		putValue("title", value);
	}

	public final String getTitle() {
		return this.merged.optString("title");
	}

	public final void setDesc(String value) {
		putValue("desc", value);
	}

	public final void setBtnText(String value) {
		putValue("btntext", value);
	}

	public final void setContentImg(String value) {
		putValue("contentimg", value);
		cacheAsset(this.merged, "contentimg");
	}

	public final String getContentImg() {
		return this.merged.optString("contentimg");
	}

	public final void setImgs(JSONArray value) {
		putValue("imgs", value);
		cacheAsset(this.merged, "imgs");
	}

	public final void setDuration(int value) {
		putValue("duration", Integer.valueOf(value));
	}

	public final int getDuration() {
		return this.merged.optInt("duration", 0);
	}

	public final void setLogo(String value) {
		putValue("logo", value);
		cacheAsset(this.merged, "logo");
	}

	public final void setWidth(int value) {
		// -1 means "no value" and leaves any earlier width in place; a width never set reads back
		// as 0.
		if(value != -1) {
			putValue("w", Integer.valueOf(value));
		}
	}

	public final int getWidth() {
		return this.merged.optInt("w");
	}

	public final void setHeight(int value) {
		if(value != -1) {
			putValue("h", Integer.valueOf(value));
		}
	}

	public final int getHeight() {
		return this.merged.optInt("h");
	}

	public final void setPlid(int value) {
		putValue("plid", Integer.valueOf(value));
	}

	public final void setVideo(String value) {
		putValue("video", value);
		cacheAsset(this.merged, "video");
	}

	public final void setExtText(String value) {
		putValue("ext_text", value);
	}

	/**
	 * Unlike the constructor, which also rewrites "icon", this setter stores the URL without
	 * looking for a local file.
	 */
	public final void setIcon(String value) {
		putValue("icon", value);
	}

	/**
	 * Both objects get the same raw value, so the original always keeps the remote URL even after
	 * merged is rewritten to a local path.
	 */
	private void putValue(String key, Object value) {
		JsonUtils.putSafely(this.original, key, value);
		JsonUtils.putSafely(this.merged, key, value);
	}
	
	@NonNull
	public final JSONObject toJson(boolean param) {
		// true returns the object with the URLs as given, and false returns the one with local
		// paths where found.
		return param ? this.original : this.merged;
	}

	// Replaces a remote asset url with the matching local file, if one was already downloaded.
	private static void cacheAsset(JSONObject material, String param) {
		try {
			String url = material.optString(param, "");
			if (TextUtils.isEmpty(url))
				return;
			if (url.startsWith("file://"))
				return;
			String fixedUrl = "";
			File[] files = new File(StoragePaths.getAdResDir()).listFiles();
			// listFiles gives null when the directory is missing or unreadable, and then the URL
			// stays remote.
			if (files != null) {
				for (File file : files) {
					if (FileDownloader.getInstance().isMatchingFile(file.getName(), url)) {
						fixedUrl = "file://" + file.getAbsolutePath();
						break;
					}
				}
			}
			// With no match the key is not touched, so the remote URL remains.
			if (!TextUtils.isEmpty(fixedUrl))
				material.put(param, fixedUrl);
		} catch (JSONException ex) {
			AkLogger.error(ex);
		}
	}

	/**
	 * The copy with local paths that toJson(false) returns; the constructor and the asset setters
	 * rewrite its URLs.
	 */
	private JSONObject merged;
	/**
	 * The values exactly as supplied, never rewritten; toJson(true) returns this object.
	 */
	private JSONObject original;
}
