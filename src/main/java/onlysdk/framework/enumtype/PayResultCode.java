package onlysdk.framework.enumtype;

/**
 * Results of a channel payment.
 */
public enum PayResultCode {
    kPaySuccess,
    kPayFail,
    kPayCancel,
    kPayOrderSuccess,
    kPayOrderFail,
    kPayAsynSmsSent,
    kPayRequestSubmitted
}
