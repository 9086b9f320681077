/**
 * Holds a single shared integer constant, LIMIT, set to 5.
 */
class Limits {
    static final int
    LIMIT=5;
}
