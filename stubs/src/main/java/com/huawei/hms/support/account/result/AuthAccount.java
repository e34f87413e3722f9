// Stand-in for Huawei ID sign-in's signed-in account, as the sign-in screen returns it.
package com.huawei.hms.support.account.result;

import java.io.Serializable;

public class AuthAccount implements Serializable {
    private final String openId;
    private final String displayName;
    private final String avatarUri;

    public AuthAccount(String openId, String displayName, String avatarUri) {
        this.openId = openId;
        this.displayName = displayName;
        this.avatarUri = avatarUri;
    }

    public String getOpenId() {
        return openId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUriString() {
        return avatarUri;
    }
}
