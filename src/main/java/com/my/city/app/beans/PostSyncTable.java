package com.my.city.app.beans;

/**
 * One queued offline request of the sync database (table PostSyncTable). keyValues is the JSON
 * array of key/value parts, mediaNames the JSON array of attached file names, zipPath the zip of
 * those files and zipKey the part name the zip is sent under.
 */
public class PostSyncTable {

    private String id;
    private String apiName;
    private String moduleName;
    private String keyValues;
    private String zipPath;
    private String zipKey;
    private String issueId;
    private String mediaNames;
    private String isSync;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getKeyValues() {
        return keyValues;
    }

    public void setKeyValues(String keyValues) {
        this.keyValues = keyValues;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getZipKey() {
        return zipKey;
    }

    public void setZipKey(String zipKey) {
        this.zipKey = zipKey;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setMediaNames(String mediaNames) {
        this.mediaNames = mediaNames;
    }

    public void setIsSync(String isSync) {
        this.isSync = isSync;
    }
}
