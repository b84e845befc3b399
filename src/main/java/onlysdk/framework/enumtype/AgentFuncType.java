package onlysdk.framework.enumtype;

/**
 * Agent-level functions a channel may take; the lifecycle calls are forwarded only when supported.
 */
public enum AgentFuncType {
    kAgentFuncTypeOnCreateHandle,
    kAgentFuncTypeOnStartHandle,
    kAgentFuncTypeOnRestartHandle,
    kAgentFuncTypeOnResumeHandle,
    kAgentFuncTypeOnPauseHandle,
    kAgentFuncTypeOnStopHandle,
    kAgentFuncTypeOnDestroyHandle,
    kAgentFuncTypeOnNewIntentHandle,
    kAgentFuncTypeOnActivityResultHandle,
    kAgentFuncTypeOnSaveInstanceStateHandle,
    kAgentFuncTypeOnWindowFocusChangedHandle,
    kAgentFuncTypeOnConfigurationChangedHandle,
    kAgentFuncTypeOnBackPressedHandle,
    kAgentFuncTypeonRequestPermissionsResultHandle,
    kAgentFuncTypeGameWillNotShowInSDKRun
}
