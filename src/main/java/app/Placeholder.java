/*
 * Declares an empty public class in the app package, with no members.
 */
package app;

public class Placeholder {}
