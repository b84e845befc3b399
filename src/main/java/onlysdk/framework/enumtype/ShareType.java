package onlysdk.framework.enumtype;

/**
 * Targets a share can go to; kShareTypeAll lets the user pick.
 */
public enum ShareType {
    kShareTypeAll,
    kShareTypeSinaWeibo,
    kShareTypeQQZone,
    kShareTypeWeixin,
    kShareTypeQQFriend,
    kShareTypeTecentWeibo,
    kShareTypeRenren,
    kShareTypeYixin,
    kShareTypeLineForText,
    kShareTypeLineForPic,
    kShareTypeFacebookForLink,
    kShareTypeFacebookForText,
    kShareTypeFacebookForPic
}
