package com.fenrivex.filemanager.bean;

/**
 * A released version as the update service describes it: versionShort and build name it,
 * updated_at is its release time in seconds, install_url is where it is installed from.
 */
public class Updated {
	private String versionShort;
	private String build;
	private long updated_at;
	private String changelog;
	private String install_url;

	public String getVersionShort() {
		return versionShort;
	}

	public String getBuild() {
		return build;
	}

	public long getUpdated_at() {
		return updated_at;
	}

	public String getChangelog() {
		return changelog;
	}

	public String getInstall_url() {
		return install_url;
	}
}
