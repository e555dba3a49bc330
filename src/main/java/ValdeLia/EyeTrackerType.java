/*
 * Three fixed constants, one for each eyetracker kind, in declared order.
 */
package ValdeLia;

public enum EyeTrackerType {iView, Tobii, EyeLink}
