package me.zensanex.api.social;

/**
 * Invite channel codes. Here 0x03 is GMAIL, unlike 0x03 in ZensanexSocialType.
 */
public enum ZensanexSocialInviteType {
    SOCIAL_FB(0x01), SOCIAL_TW(0x02), SOCIAL_GMAIL(0x03), SOCIAL_GPLUS(0x04), SOCIAL_PHONE(0x05);
    private final int type;

    ZensanexSocialInviteType(int i) {
        type = i;
    }

    public int getType() {
        return type;
    }
}
