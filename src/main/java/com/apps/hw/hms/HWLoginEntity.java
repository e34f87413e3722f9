/*
 * Immutable holder for a signed-in account's open ID, display name and photo URL; it is
 * Serializable, so HuaWeiShared.setEntity can store it through Java object serialization.
 */
package com.apps.hw.hms;

import java.io.Serializable;

/**
 * 华为帐号登录信息（OpenID、昵称、头像URL）
 */
public class HWLoginEntity implements Serializable {
    private String openId;
    private String displayName;
    private String photoUrl;

    public HWLoginEntity(String openId, String displayName, String photoUrl) {
        this.openId = openId;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
