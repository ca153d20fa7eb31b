package outils;

/**
 * Package-private class with no members.
 */
class CEFClosure {}
