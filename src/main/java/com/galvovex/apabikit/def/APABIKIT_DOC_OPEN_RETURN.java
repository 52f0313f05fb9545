package com.galvovex.apabikit.def;

/**
 * SUCCESSFUL is ordinal 0; every other constant describes a failure or a not-yet-opened state.
 */
public enum APABIKIT_DOC_OPEN_RETURN {
    /// successful
    APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL,
    /// open failed
    APABIKIT_DOC_OPEN_RETURN_FAILED,
    /// encrypted file
    APABIKIT_DOC_OPEN_RETURN_SECURITY,
    /// DRM-protected file
    APABIKIT_DOC_OPEN_RETURN_DRM,
    /// unknown formation file, still unopened
    APABIKIT_DOC_OPEN_RETURN_UNSURPORTED,
    /// unknown exception
    APABIKIT_DOC_OPEN_RETURN_UNKNOWN,
    /// uninitialized, still unopened
    APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
}
