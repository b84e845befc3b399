package onlysdk.framework.enumtype;

/**
 * Channel SDK types; OnlySDKAgent.getSDKType answers with an ordinal of this enum.
 */
public enum EnumSDKType {
    kSDKType_Iwan,
    kSDKType_Iwplay,
    kSDKType_Xduc
}
