/*
 * Serializable set of operation kinds: NOP and two game-detail button clicks.
 */
package com.ralvoria.mary.enums;

import java.io.Serializable;

public enum OperationType implements Serializable
{
    NOP,
    GAME_DETAIL_REVIEW_BUTTON_CLICK,
    GAME_DETAIL_CHECKIN_BUTTON_CLICK,
}
