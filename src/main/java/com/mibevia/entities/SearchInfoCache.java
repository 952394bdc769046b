package com.mibevia.entities;

import java.io.Serializable;

/**
 * A search kept on a share: the media type, the folder under the share, its owner and how deep it looks.
 */
public class SearchInfoCache implements Serializable {
	Integer mediaType;
	String path;
	String username;
	String share;
	int depth;

	public SearchInfoCache(int mediaType, String path, String username, String share, int depth) {
		this.mediaType = mediaType;
		this.path = path;
		this.username = username;
		this.share = share;
		this.depth = depth;
	}

	public Integer getMediaType() {
		return mediaType;
	}

	public void setMediaType(Integer mediaType) {
		this.mediaType = mediaType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}
}
