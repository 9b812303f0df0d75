/*
 * Three match states: start match, searching and matching.
 */
package app.anchor.camera;

public enum MatchStatus {
    STARTMATCH, SEARCHING, MATCHING;
}
