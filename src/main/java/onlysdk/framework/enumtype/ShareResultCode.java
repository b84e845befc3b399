package onlysdk.framework.enumtype;

/**
 * Results of a share.
 */
public enum ShareResultCode {
    kShareSuccess,
    kShareFail
}
