package com.galvovex.apabikit.view;

/**
 * Outcome of a move check; E_OK means the move is allowed.
 */
public enum MoveResult {
    E_OK,
    /** Cannot move upward. */
    E_CANNOTMOVEUPWARD,
    /** Cannot move downward. */
    E_CANNOTMOVEDOWNWARD,
    /** Cannot move to the left. */
    E_CANNOTMOVELEFTWARD,
    /** Cannot move to the right. */
    E_CANNOTMOVERIGHTWARD,
    /** Unsupported operation.*/
    E_UNSUPPORTEDOPERATION
}
