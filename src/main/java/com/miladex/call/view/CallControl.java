/*
 * Lists the controls a call or preview screen can toggle or trigger.
 */
package com.miladex.call.view;

public enum CallControl {
    VIDEO, LONG_EXPOSURE, FLASH, NIGHT_VISION, AUDIO, MOTION_DETECTION, SOUND_DETECTION, HANGUP
}
