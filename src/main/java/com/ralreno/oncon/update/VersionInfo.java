/*
 * Plain holder for the four strings the update server reports about its newest version; none of
 * them is parsed or checked.
 */
package com.ralreno.oncon.update;

/**
 * The newest version that the update server holds: its number, download address, date and notes.
 */
public class VersionInfo {
	private String version;
	private String updateUrl;
	private String versionDate;
	private String description;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * UpdateServiceOper.isUpdateEnable offers an update only when both this and the version are
	 * non-empty.
	 */
	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getVersionDate() {
		return versionDate;
	}

	public void setVersionDate(String versionDate) {
		this.versionDate = versionDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
