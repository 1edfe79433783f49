package me.zensanex.api.social;

/**
 * Network codes overlap ZensanexSocialInviteType values, so never compare across enums.
 */
public enum ZensanexSocialType {
    SOCIAL_FB(0x01), SOCIAL_TW(0x02), SOCIAL_SMS(0x03), SOCIAL_TMBLR(0x04), SOCIAL_INSTAGRAM(0x05);
    private final int type;


    ZensanexSocialType(int i) {
        type = i;
    }

    public int getType() {
        return type;
    }
}
